/*
 * Parses one escalation level string into a punishment type, a duration, a permanent flag and the
 * untouched input. parse accepts three shapes: the word permanent, a type token with or without a
 * duration, or a bare duration. The two static converters map a type between its temporary and
 * permanent variants.
 */
package ret.tawny.controlbans.model;

import ret.tawny.controlbans.util.TimeUtil;

public record LevelEntry(PunishmentType type, long durationSeconds, boolean permanent, String rawValue) {
    public static LevelEntry parse(String raw, PunishmentType baseType) {
        // Null or blank input gives null rather than an exception, so callers must handle that.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String trimmed = raw.trim();
        if (trimmed.equalsIgnoreCase("permanent")) {
            // Permanent entries use -1 as the duration; for example, 'permanent' with base
            // TEMPMUTE becomes MUTE, -1, true.
            return new LevelEntry(toPermanent(baseType), -1L, true, raw);
        }
        // Splits only at the first run of whitespace, so 'TEMPBAN 7 d' gives the token TEMPBAN and
        // the rest '7 d'.
        String[] parts = trimmed.split("\\s+", 2);
        PunishmentType explicitType = tryParseType(parts[0]);
        if (explicitType != null) {
            if (parts.length > 1) {
                String durPart = parts[1].trim();
                // A type whose isTemporary() is false cannot take a duration, so 'BAN 7d' is
                // rejected.
                if (!explicitType.isTemporary()) {
                    throw new IllegalArgumentException("Permanent type '" + parts[0] + "' must not carry a duration ('" + raw + "'). Use '" + parts[0] + "' alone or a temporary type (e.g. TEMPBAN " + durPart + ").");
                }
                long duration = TimeUtil.parseDuration(durPart);
                return new LevelEntry(explicitType, duration, false, raw);
            }
            if (explicitType.isTemporary()) {
                throw new IllegalArgumentException("Temporary type '" + parts[0] + "' requires a duration ('" + raw + "'). Example: '" + parts[0] + " 7d'.");
            }
            return new LevelEntry(explicitType, -1L, true, raw);
        }
        // No type token found — pure duration
        long duration = TimeUtil.parseDuration(trimmed);
        // A bare duration forces a temporary type: base BAN gives TEMPBAN, while a base that
        // toTemporary does not map, such as WARN, stays as it is.
        PunishmentType effectiveType = baseType.isTemporary() ? baseType : toTemporary(baseType);
        return new LevelEntry(effectiveType, duration, false, raw);
    }

    private static PunishmentType tryParseType(String token) {
        try {
            // Matching ignores case; a token that is not a constant name, like '7d', makes valueOf
            // throw and gives null.
            return PunishmentType.valueOf(token.toUpperCase());
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static PunishmentType toPermanent(PunishmentType type) {
        return switch (type) {
            case TEMPBAN -> PunishmentType.BAN;
            case TEMPMUTE -> PunishmentType.MUTE;
            case TEMPVOICEMUTE -> PunishmentType.VOICEMUTE;
            case TEMPIPBAN -> PunishmentType.IPBAN;
            case TEMPIPMUTE -> PunishmentType.IPMUTE;
            default -> type;
        };
    }

    public static PunishmentType toTemporary(PunishmentType type) {
        return switch (type) {
            case BAN -> PunishmentType.TEMPBAN;
            case MUTE -> PunishmentType.TEMPMUTE;
            case VOICEMUTE -> PunishmentType.TEMPVOICEMUTE;
            case IPBAN -> PunishmentType.TEMPIPBAN;
            case IPMUTE -> PunishmentType.TEMPIPMUTE;
            default -> type;
        };
    }
}
