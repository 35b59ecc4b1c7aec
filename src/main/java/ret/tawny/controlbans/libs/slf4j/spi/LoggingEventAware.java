/*
 * Accepts a whole LoggingEvent object to be logged in one call.
 */
package ret.tawny.controlbans.libs.slf4j.spi;

import ret.tawny.controlbans.libs.slf4j.event.LoggingEvent;

public interface LoggingEventAware {
   void log(LoggingEvent event);
}
