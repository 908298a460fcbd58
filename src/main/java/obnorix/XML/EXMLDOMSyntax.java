/*
 * An error type extending EElXMLError with no fields and no methods beyond an empty static helper.
 * Its constructors cover the same parameter lists as the superclass. Every constructor with
 * arguments forwards them unchanged and in order, while the no-argument one depends on the
 * implicit super(). Distinguishing this condition therefore relies on its class, for example a
 * catch clause naming this type.
 */
package obnorix.XML;

public class EXMLDOMSyntax extends EElXMLError {

  public EXMLDOMSyntax(String message, Object[] args) {
    super(message, args);
  }

  /**
   * Runs once when the class is initialized; the called helper is empty.
   */
  static 
{
  fpc_init_typed_consts_helper();
}
  /**
   * The implicit super() requires an accessible no-argument constructor in EElXMLError.
   */
  public EXMLDOMSyntax() {
    
    
  }
  
  public EXMLDOMSyntax(String msg) {
    super(msg);
    
  }
  
  public EXMLDOMSyntax(int code, String msg, boolean skip_stack) {
    super(code, msg, skip_stack);
    
  }
  
  public EXMLDOMSyntax(int code, String msg, Exception initErr) {
    super(code, msg, initErr);
    
  }
  
  /**
   * Like every parameterized constructor here, this passes its five arguments to super in the
   * order received, with no checks.
   */
  public EXMLDOMSyntax(int code, String msg, String errString, int errOffset, int subCode) {
    super(code, msg, errString, errOffset, subCode);
    
  }
  
  public EXMLDOMSyntax(int code, String msg, String errString, int errOffset) {
    super(code, msg, errString, errOffset);
    
  }
  
  public EXMLDOMSyntax(int code, String msg, String errString) {
    super(code, msg, errString);
    
  }
  
  public EXMLDOMSyntax(int code, int subCode, String errString, int errOffset, String subject) {
    super(code, subCode, errString, errOffset, subject);
    
  }
  
  public EXMLDOMSyntax(int code, int subCode, String errString, int errOffset) {
    super(code, subCode, errString, errOffset);
    
  }
  
  public EXMLDOMSyntax(int code, int errPosition, String subject) {
    super(code, errPosition, subject);
    
  }
  
  public EXMLDOMSyntax(int code, int errPosition, String errString, String subject, String subject2) {
    super(code, errPosition, errString, subject, subject2);
    
  }
  
  public EXMLDOMSyntax(int code, int errPosition, String errString, String subject) {
    super(code, errPosition, errString, subject);
    
  }
  
  public EXMLDOMSyntax(int code, int errPosition, String errString, int num, int num2) {
    super(code, errPosition, errString, num, num2);
    
  }
  
  public EXMLDOMSyntax(Throwable th) {
    super(th);
    
  }
  
  public EXMLDOMSyntax(String message, Throwable th) {
    super(message, th);
    
  }
  
  public EXMLDOMSyntax(int _Code, String th, int param) {
    super(_Code, th, param);
    
  }
  
  public EXMLDOMSyntax(int _Code, String th, String subject, String subject2) {
    super(_Code, th, subject, subject2);
    
  }
  
  /**
   * The second parameter, though named th, is the String message slot of this overload.
   */
  public EXMLDOMSyntax(int _Code, String th) {
    super(_Code, th);
    
  }
  
  public EXMLDOMSyntax(int _Code, String th, int param, int param2, int param3) {
    super(_Code, th, param, param2, param3);
    
  }
  
  public EXMLDOMSyntax(int _Code, String th, int param, int param2) {
    super(_Code, th, param, param2);
    
  }
  
  public EXMLDOMSyntax(int _Code, String th, int param, String subject) {
    super(_Code, th, param, subject);
    
  }
  
  public EXMLDOMSyntax(int _Code, String th, int param, int param2, int param3, int param4) {
    super(_Code, th, param, param2, param3, param4);
    
  }
  
  /**
   * Empty body: nothing runs beyond the call itself.
   */
  public static void fpc_init_typed_consts_helper()
{
}
  
}
