/*
 * Supplies a marker factory plus a string naming its class.
 */
package ret.tawny.controlbans.libs.slf4j.spi;

import ret.tawny.controlbans.libs.slf4j.IMarkerFactory;

public interface MarkerFactoryBinder {
   IMarkerFactory getMarkerFactory();

   String getMarkerFactoryClassStr();
}
