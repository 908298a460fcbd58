/*
 * An error type extending EElXMLError that carries no state of its own. Its constructors mirror
 * the superclass signatures one for one, and each parameterized constructor calls super with
 * exactly the arguments it received. The no-argument constructor relies on the implicit super().
 * Because the class is distinct, callers can recognise this condition by its type rather than by
 * fields set in the base class.
 */
package obnorix.XML;

public class EXMLDOMNotFound extends EElXMLError {

  public EXMLDOMNotFound(String message, Object[] args) {
    super(message, args);
  }

  /**
   * Runs a single time when the class is first initialized and calls a method with an empty body.
   */
  static 
{
  fpc_init_typed_consts_helper();
}
  /**
   * Java adds super() here, so this depends on EElXMLError keeping an accessible no-argument
   * constructor.
   */
  public EXMLDOMNotFound() {
    
    
  }
  
  public EXMLDOMNotFound(String msg) {
    super(msg);
    
  }
  
  /**
   * The boolean is forwarded without being read here; whatever effect it has is up to EElXMLError.
   */
  public EXMLDOMNotFound(int code, String msg, boolean skip_stack) {
    super(code, msg, skip_stack);
    
  }
  
  public EXMLDOMNotFound(int code, String msg, Exception initErr) {
    super(code, msg, initErr);
    
  }
  
  public EXMLDOMNotFound(int code, String msg, String errString, int errOffset, int subCode) {
    super(code, msg, errString, errOffset, subCode);
    
  }
  
  public EXMLDOMNotFound(int code, String msg, String errString, int errOffset) {
    super(code, msg, errString, errOffset);
    
  }
  
  public EXMLDOMNotFound(int code, String msg, String errString) {
    super(code, msg, errString);
    
  }
  
  public EXMLDOMNotFound(int code, int subCode, String errString, int errOffset, String subject) {
    super(code, subCode, errString, errOffset, subject);
    
  }
  
  public EXMLDOMNotFound(int code, int subCode, String errString, int errOffset) {
    super(code, subCode, errString, errOffset);
    
  }
  
  public EXMLDOMNotFound(int code, int errPosition, String subject) {
    super(code, errPosition, subject);
    
  }
  
  public EXMLDOMNotFound(int code, int errPosition, String errString, String subject, String subject2) {
    super(code, errPosition, errString, subject, subject2);
    
  }
  
  public EXMLDOMNotFound(int code, int errPosition, String errString, String subject) {
    super(code, errPosition, errString, subject);
    
  }
  
  public EXMLDOMNotFound(int code, int errPosition, String errString, int num, int num2) {
    super(code, errPosition, errString, num, num2);
    
  }
  
  public EXMLDOMNotFound(Throwable th) {
    super(th);
    
  }
  
  /**
   * Both the message and the cause go to the superclass as given, with nothing checked or changed
   * here.
   */
  public EXMLDOMNotFound(String message, Throwable th) {
    super(message, th);
    
  }
  
  public EXMLDOMNotFound(int _Code, String th, int param) {
    super(_Code, th, param);
    
  }
  
  public EXMLDOMNotFound(int _Code, String th, String subject, String subject2) {
    super(_Code, th, subject, subject2);
    
  }
  
  public EXMLDOMNotFound(int _Code, String th) {
    super(_Code, th);
    
  }
  
  public EXMLDOMNotFound(int _Code, String th, int param, int param2, int param3) {
    super(_Code, th, param, param2, param3);
    
  }
  
  public EXMLDOMNotFound(int _Code, String th, int param, int param2) {
    super(_Code, th, param, param2);
    
  }
  
  public EXMLDOMNotFound(int _Code, String th, int param, String subject) {
    super(_Code, th, param, subject);
    
  }
  
  public EXMLDOMNotFound(int _Code, String th, int param, int param2, int param3, int param4) {
    super(_Code, th, param, param2, param3, param4);
    
  }
  
  /**
   * Its empty body means the static initializer above has nothing to do.
   */
  public static void fpc_init_typed_consts_helper()
{
}
  
}
