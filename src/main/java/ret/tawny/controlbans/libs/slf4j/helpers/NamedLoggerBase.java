/*
 * Base for loggers that carry a name and can be serialized; on deserialization, readResolve swaps
 * the object that was read for whatever LoggerFactory returns for the same name.
 */
package ret.tawny.controlbans.libs.slf4j.helpers;

import java.io.ObjectStreamException;
import java.io.Serializable;

import ret.tawny.controlbans.libs.slf4j.Logger;
import ret.tawny.controlbans.libs.slf4j.LoggerFactory;

abstract class NamedLoggerBase implements Logger, Serializable {
   private static final long serialVersionUID = 7535258609338176893L;
   protected String name;

   public String getName() {
      return this.name;
   }

   protected Object readResolve() throws ObjectStreamException {
      return LoggerFactory.getLogger(this.getName());
   }
}
