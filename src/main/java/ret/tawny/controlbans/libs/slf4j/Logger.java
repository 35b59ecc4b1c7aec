package ret.tawny.controlbans.libs.slf4j;

/**
 * A named logger.
 */
public interface Logger {
   String getName();
}
