package ret.tawny.controlbans.libs.slf4j;

/**
 * Supplies markers; MarkerFactoryBinder hands one out.
 */
public interface IMarkerFactory {
}
