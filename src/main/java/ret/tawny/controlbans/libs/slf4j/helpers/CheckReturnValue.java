/*
 * Marker annotation for methods that is kept at runtime and listed in generated docs; it declares
 * no attributes.
 */
package ret.tawny.controlbans.libs.slf4j.helpers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckReturnValue {
}
