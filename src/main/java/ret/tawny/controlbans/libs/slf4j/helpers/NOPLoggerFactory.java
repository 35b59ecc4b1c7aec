/*
 * Factory that ignores the requested name and always hands back the one shared
 * NOPLogger.NOP_LOGGER.
 */
package ret.tawny.controlbans.libs.slf4j.helpers;

import ret.tawny.controlbans.libs.slf4j.ILoggerFactory;
import ret.tawny.controlbans.libs.slf4j.Logger;

public class NOPLoggerFactory implements ILoggerFactory {
   public Logger getLogger(String name) {
      return NOPLogger.NOP_LOGGER;
   }
}
