/*
 * Defines a separate exception type under EElSocketClientError that adds no fields or behaviour:
 * each constructor passes its arguments straight to the superclass constructor with the same
 * signature. Code that catches EElSocketClientError also receives it, so a handler meant only for
 * this type must come before such a catch.
 */
package obnorix.SFTP.Client;

import obnorix.SSL.Client.EElSocketClientError;

public class EElSFTPTimeout extends EElSocketClientError
{
  /**
   * Depends on EElSocketClientError providing a no-argument constructor, which Java calls
   * implicitly here.
   */
  public EElSFTPTimeout()
  {
  }

  public EElSFTPTimeout(String Message)
  {
    super(Message);
  }

  /**
   * Passing a literal null as Args makes the call ambiguous with the Throwable overload, so
   * callers cast it, for example (Object[]) null.
   */
  public EElSFTPTimeout(String Message,
    Object[] Args)
  {
    super(Message, Args);
  }

  public EElSFTPTimeout(int Code,
    String Message)
  {
    super(Code, Message);
  }

  public EElSFTPTimeout(String Message,
    Throwable InnerException)
  { 
    super(Message, InnerException);
  }

  public EElSFTPTimeout(Throwable InnerException)
  { 
    super(InnerException);
  }

  /**
   * Has an empty body; the static block calls it during class initialisation.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * A bare null third argument matches both this overload and the String SBSubsystem one, which
   * the compiler rejects; a cast resolves it.
   */
  public EElSFTPTimeout(int Code,
    String Message,
    Exception InnerException)
  {
    super(Code, Message, InnerException);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    boolean DummyParameter)
  {
    super(Code, Message, DummyParameter);
  }

  /**
   * Two families differ only in where SBError sits: before Message in this one and the next five,
   * after Message from (Code, Message, SBError) on.
   */
  public EElSFTPTimeout(int Code,
    int SBError,
    String Message)
  {
    super(Code, SBError, Message);
  }

  public EElSFTPTimeout(int Code,
    int SBError,
    String Message,
    int Param1)
  {
    super(Code, SBError, Message, Param1);
  }

  public EElSFTPTimeout(int Code,
    int SBError,
    String Message,
    int Param1,
    int Param2)
  {
    super(Code, SBError, Message, Param1, Param2);
  }

  public EElSFTPTimeout(int Code,
    int SBError,
    String Message,
    int Param1,
    String Param2)
  {
    super(Code, SBError, Message, Param1, Param2);
  }

  public EElSFTPTimeout(int Code,
    int SBError,
    String Message,
    String Param1)
  {
    super(Code, SBError, Message, Param1);
  }

  public EElSFTPTimeout(int Code,
    int SBError,
    String Message,
    String Param1,
    String Param2)
  {
    super(Code, SBError, Message, Param1, Param2);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    int SBError)
  {
    super(Code, Message, SBError);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    int SBError,
    int Param1)
  {
    super(Code, Message, SBError, Param1);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    int SBError,
    int Param1,
    int Param2)
  {
    super(Code, Message, SBError, Param1, Param2);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    int SBError,
    int Param1,
    int Param2,
    int Param3)
  {
    super(Code, Message, SBError, Param1, Param2, Param3);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    int SBError,
    String Param1)
  {
    super(Code, Message, SBError, Param1);
  }

  /**
   * A String third argument selects this family; an int third argument goes to the SBError family
   * above instead.
   */
  public EElSFTPTimeout(int Code,
    String Message,
    String SBSubsystem)
  {
    super(Code, Message, SBSubsystem);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    String SBSubsystem,
    int SBError)
  {
    super(Code, Message, SBSubsystem, SBError);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    String SBSubsystem,
    int SBError,
    int Param1)
  {
    super(Code, Message, SBSubsystem, SBError, Param1);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    String SBSubsystem,
    String Param1)
  {
    super(Code, Message, SBSubsystem, Param1);
  }

  public EElSFTPTimeout(int Code,
    String Message,
    String SBSubsystem,
    String Param1,
    String Param2)
  {
    super(Code, Message, SBSubsystem, Param1, Param2);
  }

  static
  {
    EElSFTPTimeout.fpc_init_typed_consts_helper();
  }
}
