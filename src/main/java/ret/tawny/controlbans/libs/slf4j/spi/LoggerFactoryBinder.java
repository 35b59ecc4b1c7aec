/*
 * Supplies a logger factory plus a string naming its class.
 */
package ret.tawny.controlbans.libs.slf4j.spi;

import ret.tawny.controlbans.libs.slf4j.ILoggerFactory;

public interface LoggerFactoryBinder {
   ILoggerFactory getLoggerFactory();

   String getLoggerFactoryClassStr();
}
