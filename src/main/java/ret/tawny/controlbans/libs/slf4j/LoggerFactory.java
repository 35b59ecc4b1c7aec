package ret.tawny.controlbans.libs.slf4j;

import ret.tawny.controlbans.libs.slf4j.helpers.NOPLoggerFactory;

/**
 * Hands out loggers from the no-op factory, since no logging backend is bound.
 */
public final class LoggerFactory {
   private static final ILoggerFactory FACTORY = new NOPLoggerFactory();

   private LoggerFactory() {
   }

   public static Logger getLogger(String name) {
      return FACTORY.getLogger(name);
   }
}
