/*
 * Declares an EElXMLError subclass consisting only of pass-through constructors and an empty
 * static helper. Each constructor that takes parameters delegates straight to the superclass
 * constructor with the same parameter list, so no argument is validated or altered on the way. The
 * class adds meaning only through its type, which lets code separate this case from sibling errors
 * by class.
 */
package obnorix.XML;

public class EXMLDOMNotSupported extends EElXMLError {

  /**
   * The argument array goes up as the same reference along with the message; this class neither
   * reads nor checks it.
   */
  public EXMLDOMNotSupported(String message, Object[] args) {
    super(message, args);
  }

  /**
   * Executed once at class initialization; because the helper is empty, initialization has no
   * extra effect.
   */
  static 
{
  fpc_init_typed_consts_helper();
}
  /**
   * Compiles only because EElXMLError has an accessible no-argument constructor, which the
   * implicit super() call targets.
   */
  public EXMLDOMNotSupported() {
    
    
  }
  
  public EXMLDOMNotSupported(String msg) {
    super(msg);
    
  }
  
  public EXMLDOMNotSupported(int code, String msg, boolean skip_stack) {
    super(code, msg, skip_stack);
    
  }
  
  public EXMLDOMNotSupported(int code, String msg, Exception initErr) {
    super(code, msg, initErr);
    
  }
  
  public EXMLDOMNotSupported(int code, String msg, String errString, int errOffset, int subCode) {
    super(code, msg, errString, errOffset, subCode);
    
  }
  
  public EXMLDOMNotSupported(int code, String msg, String errString, int errOffset) {
    super(code, msg, errString, errOffset);
    
  }
  
  public EXMLDOMNotSupported(int code, String msg, String errString) {
    super(code, msg, errString);
    
  }
  
  public EXMLDOMNotSupported(int code, int subCode, String errString, int errOffset, String subject) {
    super(code, subCode, errString, errOffset, subject);
    
  }
  
  public EXMLDOMNotSupported(int code, int subCode, String errString, int errOffset) {
    super(code, subCode, errString, errOffset);
    
  }
  
  public EXMLDOMNotSupported(int code, int errPosition, String subject) {
    super(code, errPosition, subject);
    
  }
  
  public EXMLDOMNotSupported(int code, int errPosition, String errString, String subject, String subject2) {
    super(code, errPosition, errString, subject, subject2);
    
  }
  
  public EXMLDOMNotSupported(int code, int errPosition, String errString, String subject) {
    super(code, errPosition, errString, subject);
    
  }
  
  public EXMLDOMNotSupported(int code, int errPosition, String errString, int num, int num2) {
    super(code, errPosition, errString, num, num2);
    
  }
  
  public EXMLDOMNotSupported(Throwable th) {
    super(th);
    
  }
  
  public EXMLDOMNotSupported(String message, Throwable th) {
    super(message, th);
    
  }
  
  /**
   * th is a String despite its name, and param is the extra int passed after it.
   */
  public EXMLDOMNotSupported(int _Code, String th, int param) {
    super(_Code, th, param);
    
  }
  
  public EXMLDOMNotSupported(int _Code, String th, String subject, String subject2) {
    super(_Code, th, subject, subject2);
    
  }
  
  public EXMLDOMNotSupported(int _Code, String th) {
    super(_Code, th);
    
  }
  
  public EXMLDOMNotSupported(int _Code, String th, int param, int param2, int param3) {
    super(_Code, th, param, param2, param3);
    
  }
  
  public EXMLDOMNotSupported(int _Code, String th, int param, int param2) {
    super(_Code, th, param, param2);
    
  }
  
  public EXMLDOMNotSupported(int _Code, String th, int param, String subject) {
    super(_Code, th, param, subject);
    
  }
  
  public EXMLDOMNotSupported(int _Code, String th, int param, int param2, int param3, int param4) {
    super(_Code, th, param, param2, param3, param4);
    
  }
  
  /**
   * Does nothing; it is public and static, so outside calls are possible but have no effect.
   */
  public static void fpc_init_typed_consts_helper()
{
}
  
}
