/*
 * A distinct error type derived from EElXMLError that adds no fields or logic of its own. Each
 * constructor with parameters calls the superclass constructor with the same parameter list,
 * passing its arguments in the same order. What gets stored and reported is therefore decided
 * entirely by EElXMLError. Having its own class lets calling code single this condition out by
 * type, for example with a dedicated catch clause or an instanceof test.
 */
package obnorix.XML;

public class EXMLDOMInvalidModification extends EElXMLError {

  public EXMLDOMInvalidModification(String message, Object[] args) {
    super(message, args);
  }

  /**
   * Runs once when the class is initialized; the helper it calls has an empty body, so loading the
   * class has no further effect.
   */
  static 
{
  fpc_init_typed_consts_helper();
}
  /**
   * With no explicit super call, Java inserts super(), so EElXMLError must keep an accessible
   * no-argument constructor or this constructor stops compiling.
   */
  public EXMLDOMInvalidModification() {
    
    
  }
  
  public EXMLDOMInvalidModification(String msg) {
    super(msg);
    
  }
  
  public EXMLDOMInvalidModification(int code, String msg, boolean skip_stack) {
    super(code, msg, skip_stack);
    
  }
  
  public EXMLDOMInvalidModification(int code, String msg, Exception initErr) {
    super(code, msg, initErr);
    
  }
  
  public EXMLDOMInvalidModification(int code, String msg, String errString, int errOffset, int subCode) {
    super(code, msg, errString, errOffset, subCode);
    
  }
  
  public EXMLDOMInvalidModification(int code, String msg, String errString, int errOffset) {
    super(code, msg, errString, errOffset);
    
  }
  
  public EXMLDOMInvalidModification(int code, String msg, String errString) {
    super(code, msg, errString);
    
  }
  
  public EXMLDOMInvalidModification(int code, int subCode, String errString, int errOffset, String subject) {
    super(code, subCode, errString, errOffset, subject);
    
  }
  
  public EXMLDOMInvalidModification(int code, int subCode, String errString, int errOffset) {
    super(code, subCode, errString, errOffset);
    
  }
  
  public EXMLDOMInvalidModification(int code, int errPosition, String subject) {
    super(code, errPosition, subject);
    
  }
  
  public EXMLDOMInvalidModification(int code, int errPosition, String errString, String subject, String subject2) {
    super(code, errPosition, errString, subject, subject2);
    
  }
  
  public EXMLDOMInvalidModification(int code, int errPosition, String errString, String subject) {
    super(code, errPosition, errString, subject);
    
  }
  
  public EXMLDOMInvalidModification(int code, int errPosition, String errString, int num, int num2) {
    super(code, errPosition, errString, num, num2);
    
  }
  
  public EXMLDOMInvalidModification(Throwable th) {
    super(th);
    
  }
  
  public EXMLDOMInvalidModification(String message, Throwable th) {
    super(message, th);
    
  }
  
  /**
   * Despite its name, th is a String here, passed in the slot that the other code-first overloads
   * call msg.
   */
  public EXMLDOMInvalidModification(int _Code, String th, int param) {
    super(_Code, th, param);
    
  }
  
  public EXMLDOMInvalidModification(int _Code, String th, String subject, String subject2) {
    super(_Code, th, subject, subject2);
    
  }
  
  public EXMLDOMInvalidModification(int _Code, String th) {
    super(_Code, th);
    
  }
  
  public EXMLDOMInvalidModification(int _Code, String th, int param, int param2, int param3) {
    super(_Code, th, param, param2, param3);
    
  }
  
  public EXMLDOMInvalidModification(int _Code, String th, int param, int param2) {
    super(_Code, th, param, param2);
    
  }
  
  public EXMLDOMInvalidModification(int _Code, String th, int param, String subject) {
    super(_Code, th, param, subject);
    
  }
  
  public EXMLDOMInvalidModification(int _Code, String th, int param, int param2, int param3, int param4) {
    super(_Code, th, param, param2, param3, param4);
    
  }
  
  /**
   * Public and static with an empty body, so a further call from elsewhere changes nothing.
   */
  public static void fpc_init_typed_consts_helper()
{
}
  
}
