package ret.tawny.controlbans.libs.slf4j.event;

/**
 * One complete log statement, as LoggingEventAware loggers take it.
 */
public interface LoggingEvent {
}
