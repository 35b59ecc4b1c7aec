/*
 * Callback that lets an implementation receive a caller boundary class name.
 */
package ret.tawny.controlbans.libs.slf4j.spi;

public interface CallerBoundaryAware {
   void setCallerBoundary(String fqcn);
}
