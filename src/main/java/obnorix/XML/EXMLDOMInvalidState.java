/*
 * An EElXMLError subtype that adds no fields or behaviour, only a set of constructors. Apart from
 * the no-argument one, each constructor hands its parameters, unchanged and in order, to the
 * EElXMLError constructor with the matching parameter list. The stored code, message and cause are
 * whatever the superclass makes of them. The separate type lets handlers react to this condition
 * specifically through its class.
 */
package obnorix.XML;

public class EXMLDOMInvalidState extends EElXMLError {

  public EXMLDOMInvalidState(String message, Object[] args) {
    super(message, args);
  }

  /**
   * Executes once at class initialization and calls a method with an empty body, so it has no
   * observable effect.
   */
  static 
{
  fpc_init_typed_consts_helper();
}
  /**
   * The compiler adds an implicit super() call, which ties this constructor to an accessible
   * no-argument constructor existing in EElXMLError.
   */
  public EXMLDOMInvalidState() {
    
    
  }
  
  public EXMLDOMInvalidState(String msg) {
    super(msg);
    
  }
  
  public EXMLDOMInvalidState(int code, String msg, boolean skip_stack) {
    super(code, msg, skip_stack);
    
  }
  
  public EXMLDOMInvalidState(int code, String msg, Exception initErr) {
    super(code, msg, initErr);
    
  }
  
  public EXMLDOMInvalidState(int code, String msg, String errString, int errOffset, int subCode) {
    super(code, msg, errString, errOffset, subCode);
    
  }
  
  public EXMLDOMInvalidState(int code, String msg, String errString, int errOffset) {
    super(code, msg, errString, errOffset);
    
  }
  
  public EXMLDOMInvalidState(int code, String msg, String errString) {
    super(code, msg, errString);
    
  }
  
  public EXMLDOMInvalidState(int code, int subCode, String errString, int errOffset, String subject) {
    super(code, subCode, errString, errOffset, subject);
    
  }
  
  public EXMLDOMInvalidState(int code, int subCode, String errString, int errOffset) {
    super(code, subCode, errString, errOffset);
    
  }
  
  public EXMLDOMInvalidState(int code, int errPosition, String subject) {
    super(code, errPosition, subject);
    
  }
  
  public EXMLDOMInvalidState(int code, int errPosition, String errString, String subject, String subject2) {
    super(code, errPosition, errString, subject, subject2);
    
  }
  
  public EXMLDOMInvalidState(int code, int errPosition, String errString, String subject) {
    super(code, errPosition, errString, subject);
    
  }
  
  public EXMLDOMInvalidState(int code, int errPosition, String errString, int num, int num2) {
    super(code, errPosition, errString, num, num2);
    
  }
  
  /**
   * The given Throwable is passed up as is; this class keeps no reference of its own to it.
   */
  public EXMLDOMInvalidState(Throwable th) {
    super(th);
    
  }
  
  public EXMLDOMInvalidState(String message, Throwable th) {
    super(message, th);
    
  }
  
  /**
   * th is the String argument, sitting in the slot that the other code-first overloads name msg.
   */
  public EXMLDOMInvalidState(int _Code, String th, int param) {
    super(_Code, th, param);
    
  }
  
  public EXMLDOMInvalidState(int _Code, String th, String subject, String subject2) {
    super(_Code, th, subject, subject2);
    
  }
  
  public EXMLDOMInvalidState(int _Code, String th) {
    super(_Code, th);
    
  }
  
  public EXMLDOMInvalidState(int _Code, String th, int param, int param2, int param3) {
    super(_Code, th, param, param2, param3);
    
  }
  
  public EXMLDOMInvalidState(int _Code, String th, int param, int param2) {
    super(_Code, th, param, param2);
    
  }
  
  public EXMLDOMInvalidState(int _Code, String th, int param, String subject) {
    super(_Code, th, param, subject);
    
  }
  
  public EXMLDOMInvalidState(int _Code, String th, int param, int param2, int param3, int param4) {
    super(_Code, th, param, param2, param3, param4);
    
  }
  
  /**
   * Has an empty body; the static block is its only caller within this class.
   */
  public static void fpc_init_typed_consts_helper()
{
}
  
}
