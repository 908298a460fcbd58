/*
 * Defines a subclass of EElPGPStreamException that adds no fields or logic of its own. Any handler
 * that catches EElPGPStreamException also catches this type, while a catch on this class singles
 * it out. Every constructor except the no-argument one passes its arguments unchanged to the
 * superclass constructor with the same parameter list. The overloads differ only in whether an
 * error code, a secondary code, a cause, or extra int, String, boolean or Object[] values come
 * with the message.
 */
package obnorix.PGP;

public class EElPGPCompressionStreamException extends EElPGPStreamException {
  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * These overloads carry both a primary and a secondary code, and the ones that follow add int or
   * String values after the message.
   */
  public EElPGPCompressionStreamException(int errorCode, int secondaryCode, String message) {
    super(errorCode, secondaryCode, message);
  }
  
  public EElPGPCompressionStreamException(int errorCode, int secondaryCode, String message, int arg1) {
    super(errorCode, secondaryCode, message, arg1);
  }
  
  public EElPGPCompressionStreamException(int errorCode, int secondaryCode, String message, int arg1, int arg2) {
    super(errorCode, secondaryCode, message, arg1, arg2);
  }
  
  public EElPGPCompressionStreamException(int errorCode, int secondaryCode, String message, int arg1, String arg2) {
    super(errorCode, secondaryCode, message, arg1, arg2);
  }
  
  public EElPGPCompressionStreamException(int errorCode, int secondaryCode, String message, String arg1) {
    super(errorCode, secondaryCode, message, arg1);
  }
  
  public EElPGPCompressionStreamException(int errorCode, int secondaryCode, String message, String arg1, String arg2) {
    super(errorCode, secondaryCode, message, arg1, arg2);
  }
  
  /**
   * These overloads carry a single error code, and the ones that follow add ints, Strings, a cause
   * or a flag after the message.
   */
  public EElPGPCompressionStreamException(int errorCode, String message) {
    super(errorCode, message);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, int arg1) {
    super(errorCode, message, arg1);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, int arg1, int arg2) {
    super(errorCode, message, arg1, arg2);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, int arg1, int arg2, int arg3) {
    super(errorCode, message, arg1, arg2, arg3);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, int arg1, int arg2, int arg3, int arg4) {
    super(errorCode, message, arg1, arg2, arg3, arg4);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, int arg1, String arg2) {
    super(errorCode, message, arg1, arg2);
  }
  
  /**
   * The cause is typed as Exception here, while the message-and-cause overload without a code
   * accepts any Throwable.
   */
  public EElPGPCompressionStreamException(int errorCode, String message, Exception cause) {
    super(errorCode, message, cause);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, String arg1) {
    super(errorCode, message, arg1);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, String arg1, int arg2) {
    super(errorCode, message, arg1, arg2);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, String arg1, int arg2, int arg3) {
    super(errorCode, message, arg1, arg2, arg3);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, String arg1, String arg2) {
    super(errorCode, message, arg1, arg2);
  }
  
  public EElPGPCompressionStreamException(int errorCode, String message, boolean flag) {
    super(errorCode, message, flag);
  }
  
  /**
   * Overloads without an error code take a message, a message with a cause or an argument array,
   * or only a cause.
   */
  public EElPGPCompressionStreamException(String message) {
    super(message);
  }
  
  public EElPGPCompressionStreamException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public EElPGPCompressionStreamException(String message, Object[] args) {
    super(message, args);
  }
  
  public EElPGPCompressionStreamException(Throwable cause) {
    super(cause);
  }
  
  /**
   * The body is empty, so only the implicit no-argument super() call runs.
   */
  public EElPGPCompressionStreamException() {}

  /**
   * This is the hook the static initializer calls; its body is empty.
   */
  public static void fpc_init_typed_consts_helper() {}
}
