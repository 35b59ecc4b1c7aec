package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import ret.tawny.controlbans.model.LevelEntry;
import ret.tawny.controlbans.model.Punishment;
import ret.tawny.controlbans.model.PunishmentType;
import ret.tawny.controlbans.services.EscalationResolver;
import ret.tawny.controlbans.util.TimeUtil;

/**
 * The duration, level and escalation rules that punishments and escalation tracks rest on.
 */
class RulesTest {
    private static Punishment punishment(String reason, String templateKey, long created) {
        return new Punishment("ID", PunishmentType.MUTE, UUID.randomUUID(), "Bob", null, reason, null, "Alice", created, -1L, templateKey);
    }

    @Test
    void parseDurationReadsUnitsAndBareSecondsAndRefusesTheRest() {
        assertEquals(615600, TimeUtil.parseDuration("7d 3h"));
        assertEquals(8 * 86400 + 90, TimeUtil.parseDuration("1W1d1m30S"));
        assertEquals(7, TimeUtil.parseDuration(" 7 "));
        for (String bad : new String[]{"", "   ", "abc", "7x", "d7", "7d x", "7 d", "-5", "1.5h"}) {
            assertThrows(IllegalArgumentException.class, () -> TimeUtil.parseDuration(bad), bad);
        }
        assertThrows(IllegalArgumentException.class, () -> TimeUtil.parseDuration(null));
        assertEquals("1d 2h 30m", TimeUtil.formatDuration(95400));
        assertEquals("45s", TimeUtil.formatDuration(45));
        assertEquals("0s", TimeUtil.formatDuration(0));
    }

    @Test
    void levelEntryParse() {
        assertEquals(new LevelEntry(PunishmentType.MUTE, -1L, true, " Permanent"), LevelEntry.parse(" Permanent", PunishmentType.TEMPMUTE));
        assertEquals(new LevelEntry(PunishmentType.TEMPBAN, 604800L, false, "7d"), LevelEntry.parse("7d", PunishmentType.BAN));
        assertEquals(PunishmentType.KICK, LevelEntry.parse("7d", PunishmentType.KICK).type());
        assertEquals(new LevelEntry(PunishmentType.TEMPIPBAN, 615600L, false, "tempipban 7d 3h"),
                LevelEntry.parse("tempipban 7d 3h", PunishmentType.BAN));
        assertEquals(new LevelEntry(PunishmentType.WARN, -1L, true, "WARN"), LevelEntry.parse("WARN", PunishmentType.BAN));
        assertNull(LevelEntry.parse("  ", PunishmentType.BAN));
        assertThrows(IllegalArgumentException.class, () -> LevelEntry.parse("BAN 7d", PunishmentType.BAN));
        assertThrows(IllegalArgumentException.class, () -> LevelEntry.parse("TEMPMUTE", PunishmentType.BAN));
        assertThrows(IllegalArgumentException.class, () -> LevelEntry.parse("soon", PunishmentType.BAN));
    }

    @Test
    void trackMatcherChecksKeyThenMarkersThenNameThenKeywords() {
        Predicate<Punishment> matcher = EscalationResolver.trackMatcher("Spam", "Chat Spam", List.of(" ADS ", ""), true);
        assertTrue(matcher.test(punishment(null, "spam", 0)));
        assertTrue(matcher.test(punishment("again #spammer", null, 0)));
        assertTrue(matcher.test(punishment("SPAM: flooding", null, 0)));
        assertTrue(matcher.test(punishment("chat spam in lobby", null, 0)));
        assertTrue(matcher.test(punishment("posting ads", null, 0)));
        assertFalse(matcher.test(punishment("griefing", "grief", 0)));
        assertFalse(matcher.test(punishment("", null, 0)));
        assertFalse(EscalationResolver.trackMatcher("spam", null, List.of("ads"), false).test(punishment("posting ads", null, 0)));
    }

    @Test
    void priorOffensesCountFromTheCutoffOnAndLevelsClamp() {
        List<Punishment> history = List.of(punishment("#spam", null, 999), punishment("#spam", null, 1000),
                punishment("#spam", null, 2000), punishment("grief", null, 3000));
        Predicate<Punishment> spam = EscalationResolver.trackMatcher("spam", null, null, false);
        assertEquals(2, EscalationResolver.countPriorOffenses(history, 1000, spam));
        assertEquals(0, EscalationResolver.countPriorOffenses(null, 0, spam));
        assertEquals(5, EscalationResolver.clampLevel(7, 1, 5));
        assertEquals(1, EscalationResolver.clampLevel(0, 1, 5));
        assertEquals(3, EscalationResolver.clampLevel(3, 1, 5));
    }

    @Test
    void parseDurationSecondsTakesEveryLevelForm() {
        assertEquals(-1L, EscalationResolver.parseDurationSeconds(" PERMANENT "));
        assertEquals(-1L, EscalationResolver.parseDurationSeconds("BAN"));
        assertEquals(3600L, EscalationResolver.parseDurationSeconds("TEMPMUTE 1h"));
        assertEquals(604800L, EscalationResolver.parseDurationSeconds("7d"));
        assertEquals(7L, EscalationResolver.parseDurationSeconds("7"));
        assertThrows(IllegalArgumentException.class, () -> EscalationResolver.parseDurationSeconds("BAN 7d"));
        assertThrows(IllegalArgumentException.class, () -> EscalationResolver.parseDurationSeconds(null));
        assertFalse(EscalationResolver.isValidLevelValue(" "));
        assertThrows(IllegalArgumentException.class, () -> EscalationResolver.parseTemplateLevelOrThrow("spam", 2, "TEMPBAN", PunishmentType.BAN));
        assertEquals(PunishmentType.TEMPMUTE, EscalationResolver.parseTemplateLevelOrThrow("spam", 1, "1h", PunishmentType.MUTE).type());
        assertTrue(EscalationResolver.isEscalationApplicable(LevelEntry.parse("1h", PunishmentType.BAN)));
        assertFalse(EscalationResolver.isEscalationApplicable(LevelEntry.parse("KICK", PunishmentType.BAN)));
    }

    @Test
    void levelsSnapshotSortsTracksAndWarnsOfJunk() {
        Map<String, Object> levels = new LinkedHashMap<>();
        levels.put("1", "1h");
        levels.put(" -2 ", 7);
        levels.put("Spam", Map.of("1", "permanent", "x", "1h", "2", "forever"));
        levels.put("junk", "1d");
        levels.put("empty", null);
        Map<String, Object> nullLevel = new HashMap<>();
        nullLevel.put("3", null);
        levels.put("SPAM", nullLevel);
        List<String> warnings = new ArrayList<>();
        Map<String, Map<Integer, String>> tracks = EscalationResolver.parseLevelsSnapshot(levels, warnings::add);
        assertEquals(Map.of("default", Map.of(1, "1h", -2, "7"), "spam", Map.of(1, "permanent")), tracks);
        assertEquals(4, warnings.size(), warnings.toString());
        assertTrue(warnings.stream().anyMatch(w -> w.contains("junk entry 'junk'")));
        assertTrue(warnings.stream().anyMatch(w -> w.contains("non-numeric level key 'x'")));
        assertTrue(warnings.stream().anyMatch(w -> w.contains("Invalid level value 'forever'")));
        assertTrue(warnings.stream().anyMatch(w -> w.contains("null level value at track 'spam' level 3")));
        assertThrows(UnsupportedOperationException.class, () -> tracks.get("spam").put(9, "1h"));
    }
}
