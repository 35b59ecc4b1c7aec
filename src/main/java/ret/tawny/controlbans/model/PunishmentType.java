package ret.tawny.controlbans.model;

public enum PunishmentType {
    BAN,
    TEMPBAN,
    MUTE,
    TEMPMUTE,
    KICK,
    WARN,
    VOICEMUTE,
    TEMPVOICEMUTE,
    IPBAN,
    TEMPIPBAN,
    IPMUTE,
    TEMPIPMUTE;

    /**
     * True for the five TEMP types, which carry an expiry.
     */
    public boolean isTemporary() {
        return name().startsWith("TEMP");
    }
}
