/*
 * Static helpers for escalating punishments on repeat offenses. trackMatcher builds a predicate
 * that decides whether a past punishment belongs to a template's track, countPriorOffenses applies
 * it to a history inside a time window, and clampLevel bounds the resulting level.
 * parseLevelsSnapshot turns a raw config section into immutable per-track level maps, checking
 * each value through parseDurationSeconds, and parseTemplateLevelOrThrow turns a stored value into
 * a LevelEntry. The log helpers format one-line diagnostics.
 */
package ret.tawny.controlbans.services;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;

import ret.tawny.controlbans.model.LevelEntry;
import ret.tawny.controlbans.model.Punishment;
import ret.tawny.controlbans.model.PunishmentType;
import ret.tawny.controlbans.util.TimeUtil;

public final class EscalationResolver {
    private EscalationResolver() {
    }

    /**
     * A null history counts as zero offenses. The cutoff is inclusive: with cutoffMs 1000, a
     * punishment created at 1000 counts and one created at 999 does not.
     */
    public static long countPriorOffenses(List<Punishment> history, long cutoffMs, Predicate<Punishment> trackMatcher) {
        if (history == null) {
            return 0L;
        }
        return history.stream().filter(trackMatcher).filter(p -> p.getCreatedTime() >= cutoffMs).count();
    }

    /**
     * Bounds a level to the configured range; for example, with range 1..5, a level of 7 gives 5
     * and a level of 0 gives 1.
     */
    public static int clampLevel(int selectedLevel, int lowestLevel, int highestLevel) {
        if (selectedLevel < lowestLevel) {
            return lowestLevel;
        }
        if (selectedLevel > highestLevel) {
            return highestLevel;
        }
        return selectedLevel;
    }

    public static Predicate<Punishment> trackMatcher(String templateKey, String cleanDisplayName, List<String> keywords, boolean useKeywords) {
        // templateKey must be non-null. The marker strings are built once; for key 'Spam' they are
        // 'spam:' and '#spam'.
        String lowerKey = templateKey.toLowerCase();
        String prefixMatch = lowerKey + ":";
        String hashMatch = "#" + lowerKey;
        // Checks run in order and the first hit wins: the stored template key (ignoring case),
        // then '#key' or 'key:' in the reason, then the display name, then keywords. A punishment
        // with no reason can match only through its stored key.
        return p -> {
            String storedTrack = p.getTemplateKey();
            if (storedTrack != null && storedTrack.equalsIgnoreCase(templateKey)) {
                return true;
            }
            String pReason = p.getReason();
            if (pReason == null || pReason.isEmpty()) {
                return false;
            }
            String lowerReason = pReason.toLowerCase();
            if (lowerReason.contains(hashMatch)) {
                return true;
            }
            if (lowerReason.contains(prefixMatch)) {
                return true;
            }
            if (cleanDisplayName != null && !cleanDisplayName.isEmpty() && lowerReason.contains(cleanDisplayName.toLowerCase())) {
                return true;
            }
            boolean hasExplicitTrackMarker = lowerReason.contains(hashMatch) || lowerReason.contains(prefixMatch);
            // Keywords are used only when enabled; each one is trimmed and lowercased, null or
            // blank ones are skipped, and a single substring hit is enough, so 'ad' also matches
            // 'bad'.
            if (useKeywords && keywords != null && !hasExplicitTrackMarker) {
                for (String keyword : keywords) {
                    if (keyword == null || keyword.isBlank() || !lowerReason.contains(keyword.toLowerCase().trim())) continue;
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Returns -1 for a permanent value and otherwise the duration from LevelEntry or TimeUtil;
     * null is rejected outright.
     */
    public static long parseDurationSeconds(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Level value is null");
        }
        String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("permanent")) {
            return -1L;
        }
        try {
            // Using TEMPBAN as the base type lets the typed forms parse: 'MUTE' alone gives -1,
            // while 'TEMPMUTE 1h' and a bare '7d' give their durations. Blank input makes parse
            // return null and falls through.
            LevelEntry entry = LevelEntry.parse(trimmed, PunishmentType.TEMPBAN);
            if (entry != null) {
                return entry.permanent() ? -1L : entry.durationSeconds();
            }
        }
        catch (Exception exception) {
            // fall back to a plain duration string
        }
        // Reached when LevelEntry rejects the value, such as 'BAN 7d'; any exception thrown here
        // goes to the caller.
        return TimeUtil.parseDuration(trimmed);
    }

    public static boolean isValidLevelValue(String value) {
        // A value is valid when parseDurationSeconds returns without throwing; the parsed number
        // itself is thrown away.
        if (value == null || value.isBlank()) {
            return false;
        }
        try {
            parseDurationSeconds(value);
            return true;
        }
        catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isEscalationApplicable(LevelEntry entry) {
        // WARN and KICK never escalate, and a null entry counts as not applicable.
        return entry != null && entry.type() != PunishmentType.WARN && entry.type() != PunishmentType.KICK;
    }

    public static LevelEntry parseTemplateLevelOrThrow(String templateKey, int level, String levelValue, PunishmentType baseType) {
        // Null and blank values both fail, the blank case because parse returns null. Every
        // failure message names the template and the level, and any parse error is kept as the
        // cause.
        if (levelValue == null) {
            throw new IllegalArgumentException("Escalation level " + level + " for template '" + templateKey + "' is misconfigured: missing value");
        }
        LevelEntry entry;
        try {
            entry = LevelEntry.parse(levelValue, baseType);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Escalation level " + level + " for template '" + templateKey + "' is misconfigured: " + levelValue, e);
        }
        if (entry == null) {
            throw new IllegalArgumentException("Escalation level " + level + " for template '" + templateKey + "' is misconfigured: " + levelValue);
        }
        return entry;
    }

    public static Map<String, Map<Integer, String>> parseLevelsSnapshot(Map<String, Object> levelsSectionValues, Consumer<String> warnConsumer) {
        // Builds mutable maps first, then wraps each track and the outer map as unmodifiable
        // views, so callers cannot change the snapshot.
        HashMap<String, Map<Integer, String>> tracks = new HashMap<>();
        if (levelsSectionValues != null) {
            for (Map.Entry<String, Object> entry : levelsSectionValues.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Numeric keys directly under the section, negative ones included, form the
                // 'default' track; for example, {'1': '1d', 'spam': {'2': 'TEMPMUTE 1h'}} gives
                // default {1='1d'} and spam {2='TEMPMUTE 1h'}.
                if (key != null && key.trim().matches("-?\\d+")) {
                    addLevel(tracks, "default", key, value, warnConsumer);
                    continue;
                }
                if (value instanceof Map<?, ?> sub) {
                    // Track names are lowercased, so 'Spam' and 'spam' merge into one track, and a
                    // repeated level number keeps whichever value is added last.
                    String trackKey = key.toLowerCase();
                    for (Map.Entry<?, ?> levelEntry : sub.entrySet()) {
                        addLevel(tracks, trackKey, String.valueOf(levelEntry.getKey()), levelEntry.getValue(), warnConsumer);
                    }
                    continue;
                }
                // Null values are skipped without a warning; any other entry that is neither a map
                // nor a numeric key is reported and skipped.
                if (value == null) continue;
                warnConsumer.accept("[Escalation] Ignoring junk entry '" + key + "' under escalation.levels (expected a track section or a numeric level key)");
            }
        }
        HashMap<String, Map<Integer, String>> frozen = new HashMap<>();
        for (Map.Entry<String, Map<Integer, String>> entry : tracks.entrySet()) {
            frozen.put(entry.getKey(), Collections.unmodifiableMap(entry.getValue()));
        }
        return Collections.unmodifiableMap(frozen);
    }

    /**
     * @param warnConsumer receives human-readable warning strings for invalid entries
     */
    private static void addLevel(Map<String, Map<Integer, String>> tracks, String trackKey, String levelKey, Object value, Consumer<String> warnConsumer) {
        int levelNum;
        try {
            // Leading and trailing spaces are allowed; any other non-integer key is reported and
            // dropped instead of failing the whole snapshot.
            levelNum = Integer.parseInt(levelKey.trim());
        }
        catch (NumberFormatException e) {
            warnConsumer.accept("[Escalation] Ignoring non-numeric level key '" + levelKey + "' in escalation track '" + trackKey + "'");
            return;
        }
        if (value == null) {
            warnConsumer.accept("[Escalation] Ignoring null level value at track '" + trackKey + "' level " + levelNum);
            return;
        }
        String strValue = value.toString();
        if (!isValidLevelValue(strValue)) {
            warnConsumer.accept("[Escalation] Invalid level value '" + strValue + "' at track '" + trackKey + "' level " + levelNum + " — expected a duration string (e.g. \"7d\"), \"permanent\", or \"TYPE duration\". Skipping.");
            return;
        }
        // Stores the value's original string rather than a parsed duration; a later entry with the
        // same track and level replaces an earlier one.
        tracks.computeIfAbsent(trackKey, k -> new HashMap<>()).put(levelNum, strValue);
    }

    public static void logEscalation(Logger logger, String source, String uuid, String track, long priorCount, int selectedLevel, String levelValue, PunishmentType resolvedType, long resolvedDuration) {
        // A duration of -1 prints as 'permanent' and any other value prints with an 's' suffix,
        // for example '3600s'; a null level value prints as 'null'.
        String msg = "[" + source + "] UUID=" + uuid + " track=" + track + " priorCount=" + priorCount + " selectedLevel=" + selectedLevel + " levelValue=" + (levelValue != null ? levelValue : "null") + " type=" + resolvedType + " duration=" + (resolvedDuration == -1L ? "permanent" : resolvedDuration + "s");
        // Logged at FINE, so it shows only when the logger allows that level.
        logger.fine(msg);
    }

    public static void logFallback(Logger logger, String source, String uuid, String track, long priorCount, int selectedLevel, String reason) {
        logger.fine("[" + source + "] UUID=" + uuid + " track=" + track + " priorCount=" + priorCount + " selectedLevel=" + selectedLevel + " fallback=" + reason);
    }

    public static void logFallbackInfo(Logger logger, String source, String uuid, String track, long priorCount, int selectedLevel, String reason, boolean debug) {
        String msg = "[" + source + "] UUID=" + uuid + " track=" + track + " priorCount=" + priorCount + " selectedLevel=" + selectedLevel + " fallback=" + reason;
        // The debug flag raises the fallback message to INFO; otherwise it stays at FINE, the same
        // as logFallback.
        if (debug) {
            logger.info(msg);
        } else {
            logger.fine(msg);
        }
    }
}
