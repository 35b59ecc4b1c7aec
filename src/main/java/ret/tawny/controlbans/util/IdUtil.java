package ret.tawny.controlbans.util;

import java.security.SecureRandom;

public final class IdUtil {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private IdUtil() {
    }

    /**
     * Eight characters from A-Z and 0-9. Upper case only, because ids typed by players are
     * upper-cased before lookup.
     */
    public static String generatePunishmentId() {
        StringBuilder id = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            id.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return id.toString();
    }
}
