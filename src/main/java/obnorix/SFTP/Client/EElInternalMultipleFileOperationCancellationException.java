/*
 * Declares an exception that holds no state of its own: each constructor hands its arguments, in
 * order, to the EElSocketClientError constructor with the same parameter list. As a subclass it is
 * also caught by any handler for EElSocketClientError, so code that must treat it separately has
 * to catch it first.
 */
package obnorix.SFTP.Client;

import obnorix.SSL.Client.EElSocketClientError;

/**
 * An internal exception signalling the cancellation of a multiple file
 * operation.
 */
public class EElInternalMultipleFileOperationCancellationException extends EElSocketClientError
{
  /**
   * The implicit super() call requires EElSocketClientError to keep a no-argument constructor.
   */
  public EElInternalMultipleFileOperationCancellationException()
  {
  }

  public EElInternalMultipleFileOperationCancellationException(String Message)
  {
    super(Message);
  }

  /**
   * A call with a literal null second argument does not compile, since null fits both this
   * Object[] overload and the Throwable one; a cast picks one.
   */
  public EElInternalMultipleFileOperationCancellationException(
    String Message,
    Object[] Args)
  {
    super(Message, Args);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message)
  {
    super(Code, Message);
  }

  public EElInternalMultipleFileOperationCancellationException(String Message,
    Throwable InnerException)
  { 
    super(Message, InnerException);
  }

  public EElInternalMultipleFileOperationCancellationException(
    Throwable InnerException)
  { 
    super(InnerException);
  }

  /**
   * Has an empty body; the static initializer at the end of the class calls it once, when the
   * class is initialised.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * A literal null third argument matches both this overload and the String SBSubsystem one, so
   * the call is ambiguous until the null is cast.
   */
  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    Exception InnerException)
  {
    super(Code, Message, InnerException);
  }

  /**
   * DummyParameter is forwarded unchanged; a boolean third argument is the only thing that routes
   * a call here.
   */
  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    boolean DummyParameter)
  {
    super(Code, Message, DummyParameter);
  }

  /**
   * This overload and the five after it take SBError before Message; from (Code, Message, SBError)
   * on it comes after, so argument order alone selects the constructor.
   */
  public EElInternalMultipleFileOperationCancellationException(int Code,
    int SBError,
    String Message)
  {
    super(Code, SBError, Message);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    int SBError,
    String Message,
    int Param1)
  {
    super(Code, SBError, Message, Param1);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    int SBError,
    String Message,
    int Param1,
    int Param2)
  {
    super(Code, SBError, Message, Param1, Param2);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    int SBError,
    String Message,
    int Param1,
    String Param2)
  {
    super(Code, SBError, Message, Param1, Param2);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    int SBError,
    String Message,
    String Param1)
  {
    super(Code, SBError, Message, Param1);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    int SBError,
    String Message,
    String Param1,
    String Param2)
  {
    super(Code, SBError, Message, Param1, Param2);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    int SBError)
  {
    super(Code, Message, SBError);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    int SBError,
    int Param1)
  {
    super(Code, Message, SBError, Param1);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    int SBError,
    int Param1,
    int Param2)
  {
    super(Code, Message, SBError, Param1, Param2);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    int SBError,
    int Param1,
    int Param2,
    int Param3)
  {
    super(Code, Message, SBError, Param1, Param2, Param3);
  }

  /**
   * (Code, Message, 5, "x") lands here, while (Code, Message, "x", 5) reaches the (Code, Message,
   * SBSubsystem, SBError) overload instead.
   */
  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    int SBError,
    String Param1)
  {
    super(Code, Message, SBError, Param1);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    String SBSubsystem)
  {
    super(Code, Message, SBSubsystem);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    String SBSubsystem,
    int SBError)
  {
    super(Code, Message, SBSubsystem, SBError);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    String SBSubsystem,
    int SBError,
    int Param1)
  {
    super(Code, Message, SBSubsystem, SBError, Param1);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    String SBSubsystem,
    String Param1)
  {
    super(Code, Message, SBSubsystem, Param1);
  }

  public EElInternalMultipleFileOperationCancellationException(int Code,
    String Message,
    String SBSubsystem,
    String Param1,
    String Param2)
  {
    super(Code, Message, SBSubsystem, Param1, Param2);
  }

  static
  {
    EElInternalMultipleFileOperationCancellationException.fpc_init_typed_consts_helper();
  }
}
