/*
 * Contract for looking up a Logger instance by its name.
 */
package ret.tawny.controlbans.libs.slf4j;

public interface ILoggerFactory {
   Logger getLogger(String name);
}
