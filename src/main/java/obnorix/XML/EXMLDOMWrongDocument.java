/*
 * An EElXMLError subclass that only supplies constructors mirroring the superclass ones, plus an
 * empty static helper. Each constructor with parameters passes them through unchanged and in the
 * same order, and the no-argument constructor uses the implicit super(). No state is added. The
 * type itself is what separates this error from its siblings, so callers can catch or test for it
 * by class.
 */
package obnorix.XML;

public class EXMLDOMWrongDocument extends EElXMLError {

  public EXMLDOMWrongDocument(String message, Object[] args) {
    super(message, args);
  }

  /**
   * Runs a single time during class initialization and has no effect because the helper is empty.
   */
  static 
{
  fpc_init_typed_consts_helper();
}
  /**
   * Relies on the implicit super(), so EElXMLError must provide an accessible no-argument
   * constructor.
   */
  public EXMLDOMWrongDocument() {
    
    
  }
  
  public EXMLDOMWrongDocument(String msg) {
    super(msg);
    
  }
  
  public EXMLDOMWrongDocument(int code, String msg, boolean skip_stack) {
    super(code, msg, skip_stack);
    
  }
  
  public EXMLDOMWrongDocument(int code, String msg, Exception initErr) {
    super(code, msg, initErr);
    
  }
  
  public EXMLDOMWrongDocument(int code, String msg, String errString, int errOffset, int subCode) {
    super(code, msg, errString, errOffset, subCode);
    
  }
  
  public EXMLDOMWrongDocument(int code, String msg, String errString, int errOffset) {
    super(code, msg, errString, errOffset);
    
  }
  
  public EXMLDOMWrongDocument(int code, String msg, String errString) {
    super(code, msg, errString);
    
  }
  
  public EXMLDOMWrongDocument(int code, int subCode, String errString, int errOffset, String subject) {
    super(code, subCode, errString, errOffset, subject);
    
  }
  
  public EXMLDOMWrongDocument(int code, int subCode, String errString, int errOffset) {
    super(code, subCode, errString, errOffset);
    
  }
  
  public EXMLDOMWrongDocument(int code, int errPosition, String subject) {
    super(code, errPosition, subject);
    
  }
  
  public EXMLDOMWrongDocument(int code, int errPosition, String errString, String subject, String subject2) {
    super(code, errPosition, errString, subject, subject2);
    
  }
  
  public EXMLDOMWrongDocument(int code, int errPosition, String errString, String subject) {
    super(code, errPosition, errString, subject);
    
  }
  
  public EXMLDOMWrongDocument(int code, int errPosition, String errString, int num, int num2) {
    super(code, errPosition, errString, num, num2);
    
  }
  
  /**
   * Hands the cause to the superclass as is; this class stores nothing itself.
   */
  public EXMLDOMWrongDocument(Throwable th) {
    super(th);
    
  }
  
  public EXMLDOMWrongDocument(String message, Throwable th) {
    super(message, th);
    
  }
  
  public EXMLDOMWrongDocument(int _Code, String th, int param) {
    super(_Code, th, param);
    
  }
  
  public EXMLDOMWrongDocument(int _Code, String th, String subject, String subject2) {
    super(_Code, th, subject, subject2);
    
  }
  
  /**
   * th is the String message argument here, not a Throwable, despite its name.
   */
  public EXMLDOMWrongDocument(int _Code, String th) {
    super(_Code, th);
    
  }
  
  public EXMLDOMWrongDocument(int _Code, String th, int param, int param2, int param3) {
    super(_Code, th, param, param2, param3);
    
  }
  
  public EXMLDOMWrongDocument(int _Code, String th, int param, int param2) {
    super(_Code, th, param, param2);
    
  }
  
  public EXMLDOMWrongDocument(int _Code, String th, int param, String subject) {
    super(_Code, th, param, subject);
    
  }
  
  public EXMLDOMWrongDocument(int _Code, String th, int param, int param2, int param3, int param4) {
    super(_Code, th, param, param2, param3, param4);
    
  }
  
  /**
   * Empty method; the static block is the only caller in this class.
   */
  public static void fpc_init_typed_consts_helper()
{
}
  
}
