package ret.tawny.controlbans.libs.slf4j.helpers;

/**
 * The logger that discards everything. There is one shared instance.
 */
public class NOPLogger extends NamedLoggerBase {
   private static final long serialVersionUID = -517220405410904473L;
   public static final NOPLogger NOP_LOGGER = new NOPLogger();

   protected NOPLogger() {
      this.name = "NOP";
   }
}
