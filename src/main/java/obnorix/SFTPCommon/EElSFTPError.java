/*
 * Exception type for the SFTP code, built on EObnoRixError. Its constructors mirror the parent's
 * overloads: a plain message, a message with format arguments, a cause, and a numeric code with an
 * optional context code and one to four int, String, boolean or Exception parameters. Each
 * constructor does its work through a single super call, so code and message handling live in the
 * parent.
 */
package obnorix.SFTPCommon;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the SFTP classes. Every constructor passes its arguments straight to
 * EObnoRixError, so all code and message handling happens there.
 */
public class EElSFTPError extends EObnoRixError {
  static {
    // Runs once, when the class is loaded. The helper it calls has an empty body, so loading does
    // nothing further here.
    fpc_init_typed_consts_helper();
  }
  /**
   * Relies on the implicit no-argument EObnoRixError constructor, so no message or code is set by
   * this class.
   */
  public EElSFTPError() 
  {
    
  }
  public EElSFTPError(String Message) 
  {
    super(Message);
    
  }
  public EElSFTPError(String Message, Object[] Args) 
  {
    // Args are handed to the parent together with Message; how they are combined is decided by
    // EObnoRixError.
    super(Message, Args);
    
  }
  public EElSFTPError(String Message, Throwable Cause) 
  {
    super(Message, Cause);
    
  }
  public EElSFTPError(Throwable Cause) 
  {
    super(Cause);
    
  }
  public EElSFTPError(int Code, int ContextCode, String Message) 
  {
    // ContextCode travels beside Code as a separate int, and both reach the parent unchanged and
    // in this order.
    super(Code, ContextCode, Message);
    
  }
  public EElSFTPError(int Code, int ContextCode, String Message, int _param) 
  {
    super(Code, ContextCode, Message, _param);
    
  }
  public EElSFTPError(int Code, int ContextCode, String Message, int _param, int _param2) 
  {
    super(Code, ContextCode, Message, _param, _param2);
    
  }
  public EElSFTPError(int Code, int ContextCode, String Message, int _param, String _param2) 
  {
    super(Code, ContextCode, Message, _param, _param2);
    
  }
  public EElSFTPError(int Code, int ContextCode, String Message, String _param) 
  {
    super(Code, ContextCode, Message, _param);
    
  }
  public EElSFTPError(int Code, int ContextCode, String Message, String _param, String _param2) 
  {
    super(Code, ContextCode, Message, _param, _param2);
    
  }
  public EElSFTPError(int Code, String Message) 
  {
    super(Code, Message);
    
  }
  public EElSFTPError(int Code, String Message, byte _param) 
  {
    super(Code, Message);
    
  }
  public EElSFTPError(int Code, String Message, int _param) 
  {
    super(Code, Message, _param);
    
  }
  public EElSFTPError(int Code, String Message, int _param, int _param2) 
  {
    super(Code, Message, _param, _param2);
    
  }
  public EElSFTPError(int Code, String Message, int _param, int _param2, int _param3) 
  {
    super(Code, Message, _param, _param2, _param3);
    
  }
  public EElSFTPError(int Code, String Message, int _param, int _param2, int _param3, int _param4) 
  {
    super(Code, Message, _param, _param2, _param3, _param4);
    
  }
  public EElSFTPError(int Code, String Message, int _param, String _param2) 
  {
    super(Code, Message, _param, _param2);
    
  }
  public EElSFTPError(int Code, String Message, Exception _param) 
  {
    super(Code, Message, _param);
    
  }
  public EElSFTPError(int Code, String Message, String _param) 
  {
    super(Code, Message, _param);
    
  }
  public EElSFTPError(int Code, String Message, String _param, int _param2) 
  {
    super(Code, Message, _param, _param2);
    
  }
  public EElSFTPError(int Code, String Message, String _param, int _param2, int _param3) 
  {
    super(Code, Message, _param, _param2, _param3);
    
  }
  public EElSFTPError(int Code, String Message, String _param, String _param2) 
  {
    super(Code, Message, _param, _param2);
    
  }
  public EElSFTPError(int Code, String Message, boolean _param) 
  {
    super(Code, Message, _param);
    
  }

  /**
   * Public and static, so other code can also call it directly; either way it does nothing.
   */
  public static void fpc_init_typed_consts_helper() 
  {
  }
}
