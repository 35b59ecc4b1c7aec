/*
 * Contract for a named, serializable marker that can hold references to other markers, be
 * iterated, and be tested for containment by marker or by name.
 */
package ret.tawny.controlbans.libs.slf4j;

import java.io.Serializable;
import java.util.Iterator;

public interface Marker extends Serializable {
   String ANY_MARKER = "*";
   String ANY_NON_NULL_MARKER = "+";

   String getName();

   void add(Marker reference);

   boolean remove(Marker reference);

   @Deprecated
   boolean hasChildren();

   boolean hasReferences();

   Iterator<Marker> iterator();

   boolean contains(Marker other);

   boolean contains(String name);

   boolean equals(Object o);

   int hashCode();
}
