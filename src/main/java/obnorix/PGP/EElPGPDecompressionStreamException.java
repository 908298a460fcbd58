/*
 * Defines a subclass of EElPGPStreamException that adds no fields or logic. Handlers catching
 * EElPGPStreamException therefore also receive it, while a catch on this exact class separates it
 * from its siblings. Every constructor except the no-argument one passes its arguments unchanged
 * to the superclass constructor with the same parameter list. The overloads vary only in the
 * extras that come with the message: a primary code, a secondary code, a cause, or added int,
 * String, boolean or Object[] values.
 */
package obnorix.PGP;

public class EElPGPDecompressionStreamException extends EElPGPStreamException {
  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Overloads with both a primary and a secondary code; the ones that follow add int or String
   * values after the message.
   */
  public EElPGPDecompressionStreamException(int errorCode, int secondaryCode, String message) {
    super(errorCode, secondaryCode, message);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, int secondaryCode, String message, int arg1) {
    super(errorCode, secondaryCode, message, arg1);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, int secondaryCode, String message, int arg1, int arg2) {
    super(errorCode, secondaryCode, message, arg1, arg2);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, int secondaryCode, String message, int arg1, String arg2) {
    super(errorCode, secondaryCode, message, arg1, arg2);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, int secondaryCode, String message, String arg1) {
    super(errorCode, secondaryCode, message, arg1);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, int secondaryCode, String message, String arg1, String arg2) {
    super(errorCode, secondaryCode, message, arg1, arg2);
  }
  
  /**
   * Overloads with a single error code; the ones that follow add ints, Strings, a cause or a flag.
   */
  public EElPGPDecompressionStreamException(int errorCode, String message) {
    super(errorCode, message);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, int arg1) {
    super(errorCode, message, arg1);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, int arg1, int arg2) {
    super(errorCode, message, arg1, arg2);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, int arg1, int arg2, int arg3) {
    super(errorCode, message, arg1, arg2, arg3);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, int arg1, int arg2, int arg3, int arg4) {
    super(errorCode, message, arg1, arg2, arg3, arg4);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, int arg1, String arg2) {
    super(errorCode, message, arg1, arg2);
  }
  
  /**
   * The cause is typed as Exception here, unlike the code-free message-and-cause overload, which
   * takes any Throwable.
   */
  public EElPGPDecompressionStreamException(int errorCode, String message, Exception cause) {
    super(errorCode, message, cause);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, String arg1) {
    super(errorCode, message, arg1);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, String arg1, int arg2) {
    super(errorCode, message, arg1, arg2);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, String arg1, int arg2, int arg3) {
    super(errorCode, message, arg1, arg2, arg3);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, String arg1, String arg2) {
    super(errorCode, message, arg1, arg2);
  }
  
  public EElPGPDecompressionStreamException(int errorCode, String message, boolean flag) {
    super(errorCode, message, flag);
  }
  
  /**
   * Overloads without an error code take a message, a message with a cause or an argument array,
   * or only a cause.
   */
  public EElPGPDecompressionStreamException(String message) {
    super(message);
  }
  
  public EElPGPDecompressionStreamException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public EElPGPDecompressionStreamException(String message, Object[] args) {
    super(message, args);
  }
  
  public EElPGPDecompressionStreamException(Throwable cause) {
    super(cause);
  }
  
  /**
   * The body is empty, so only the implicit super() call runs.
   */
  public EElPGPDecompressionStreamException() {}

  /**
   * This is the hook the static initializer calls; its body is empty.
   */
  public static void fpc_init_typed_consts_helper() {}
}
