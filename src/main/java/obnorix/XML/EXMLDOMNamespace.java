/*
 * A separate error class under EElXMLError whose only members are constructors and an empty static
 * helper. Every constructor except the no-argument one forwards its arguments, in the same order,
 * to the superclass constructor of identical shape. This class therefore differs from its siblings
 * by type alone. That lets a handler distinguish it from other EElXMLError errors without
 * inspecting codes or messages.
 */
package obnorix.XML;

public class EXMLDOMNamespace extends EElXMLError {

  public EXMLDOMNamespace(String message, Object[] args) {
    super(message, args);
  }

  /**
   * Invoked once during class initialization; the helper does nothing, so this block has no side
   * effect.
   */
  static 
{
  fpc_init_typed_consts_helper();
}
  /**
   * Relies on the implicit super() call, so it compiles only while EElXMLError offers an
   * accessible no-argument constructor.
   */
  public EXMLDOMNamespace() {
    
    
  }
  
  public EXMLDOMNamespace(String msg) {
    super(msg);
    
  }
  
  public EXMLDOMNamespace(int code, String msg, boolean skip_stack) {
    super(code, msg, skip_stack);
    
  }
  
  /**
   * Only an Exception fits this overload; any other Throwable must go through the Throwable-taking
   * constructors.
   */
  public EXMLDOMNamespace(int code, String msg, Exception initErr) {
    super(code, msg, initErr);
    
  }
  
  public EXMLDOMNamespace(int code, String msg, String errString, int errOffset, int subCode) {
    super(code, msg, errString, errOffset, subCode);
    
  }
  
  public EXMLDOMNamespace(int code, String msg, String errString, int errOffset) {
    super(code, msg, errString, errOffset);
    
  }
  
  public EXMLDOMNamespace(int code, String msg, String errString) {
    super(code, msg, errString);
    
  }
  
  public EXMLDOMNamespace(int code, int subCode, String errString, int errOffset, String subject) {
    super(code, subCode, errString, errOffset, subject);
    
  }
  
  public EXMLDOMNamespace(int code, int subCode, String errString, int errOffset) {
    super(code, subCode, errString, errOffset);
    
  }
  
  public EXMLDOMNamespace(int code, int errPosition, String subject) {
    super(code, errPosition, subject);
    
  }
  
  public EXMLDOMNamespace(int code, int errPosition, String errString, String subject, String subject2) {
    super(code, errPosition, errString, subject, subject2);
    
  }
  
  public EXMLDOMNamespace(int code, int errPosition, String errString, String subject) {
    super(code, errPosition, errString, subject);
    
  }
  
  public EXMLDOMNamespace(int code, int errPosition, String errString, int num, int num2) {
    super(code, errPosition, errString, num, num2);
    
  }
  
  public EXMLDOMNamespace(Throwable th) {
    super(th);
    
  }
  
  public EXMLDOMNamespace(String message, Throwable th) {
    super(message, th);
    
  }
  
  public EXMLDOMNamespace(int _Code, String th, int param) {
    super(_Code, th, param);
    
  }
  
  public EXMLDOMNamespace(int _Code, String th, String subject, String subject2) {
    super(_Code, th, subject, subject2);
    
  }
  
  /**
   * The String parameter th occupies the position that other two-argument overloads call msg.
   */
  public EXMLDOMNamespace(int _Code, String th) {
    super(_Code, th);
    
  }
  
  public EXMLDOMNamespace(int _Code, String th, int param, int param2, int param3) {
    super(_Code, th, param, param2, param3);
    
  }
  
  public EXMLDOMNamespace(int _Code, String th, int param, int param2) {
    super(_Code, th, param, param2);
    
  }
  
  public EXMLDOMNamespace(int _Code, String th, int param, String subject) {
    super(_Code, th, param, subject);
    
  }
  
  public EXMLDOMNamespace(int _Code, String th, int param, int param2, int param3, int param4) {
    super(_Code, th, param, param2, param3, param4);
    
  }
  
  /**
   * Empty body, so calling it any number of times has no effect.
   */
  public static void fpc_init_typed_consts_helper()
{
}
  
}
