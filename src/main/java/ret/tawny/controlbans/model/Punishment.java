/*
 * Immutable record of one punishment. It is built by PunishmentService when issuing, and by
 * SQLiteStorage when reading a row back. Its eleven fields map one to one, in order, onto the
 * columns of the punishments table.
 */
package ret.tawny.controlbans.model;

import java.util.UUID;

/**
 * One issued punishment as stored. Times are epoch milliseconds; expiryTime is -1 when it never
 * ends. targetIp is set for the IP types only, staffUuid and templateKey may be null.
 */
public class Punishment {
    /**
     * Primary key of the punishments table. Storing the same id twice makes the insert fail.
     */
    private final String id;
    private final PunishmentType type;
    private final UUID targetUuid;
    private final String targetName;
    private final String targetIp;
    private final String reason;
    private final UUID staffUuid;
    private final String staffName;
    private final long createdTime;
    /**
     * For temp types this is createdTime plus seconds × 1000: created at 1000000 for 60 seconds
     * gives 1060000. Storage treats -1, or any time after now, as still active.
     */
    private final long expiryTime;
    /**
     * PunishmentService passes null here for every punishment it issues.
     */
    private final String templateKey;

    public Punishment(String id, PunishmentType type, UUID targetUuid, String targetName, String targetIp, String reason,
                      UUID staffUuid, String staffName, long createdTime, long expiryTime, String templateKey) {
        this.id = id;
        this.type = type;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.targetIp = targetIp;
        this.reason = reason;
        this.staffUuid = staffUuid;
        this.staffName = staffName;
        this.createdTime = createdTime;
        this.expiryTime = expiryTime;
        this.templateKey = templateKey;
    }

    public String getId() {
        return id;
    }

    public PunishmentType getType() {
        return type;
    }

    public UUID getTargetUuid() {
        return targetUuid;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public String getReason() {
        return reason;
    }

    public UUID getStaffUuid() {
        return staffUuid;
    }

    public String getStaffName() {
        return staffName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getTemplateKey() {
        return templateKey;
    }
}
