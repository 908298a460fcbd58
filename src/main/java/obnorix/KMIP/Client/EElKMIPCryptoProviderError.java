/*
 * Defines the KMIP-specific crypto provider exception as a thin subclass of
 * EElCryptoProviderError. Each constructor passes its arguments unchanged to the superclass
 * constructor of the same shape, so the base type handles message formatting, codes and causes.
 * Callers pick an overload by giving an optional integer kind, an optional integer code and a
 * message. These are followed by format parameters of int, String or boolean type, by an argument
 * array, or by a cause.
 */
package obnorix.KMIP.Client;

import obnorix.Base.EElCryptoProviderError;

public class EElKMIPCryptoProviderError extends EElCryptoProviderError
{
  /**
   * Runs the static helper when the class loads; its body is empty, so loading sets up no
   * constants.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElKMIPCryptoProviderError(int kind, int code, String message)
  {
    super(kind,code,message);
  }

  public EElKMIPCryptoProviderError(int kind, int code, String message, int param0)
  {
    super(kind,code,message,param0);
  }

  public EElKMIPCryptoProviderError(int kind, int code, String message, int param0, int param1)
  {
    super(kind,code,message,param0,param1);
  }

  public EElKMIPCryptoProviderError(int kind, int code, String message, int param0, String param1)
  {
    super(kind,code,message,param0,param1);
  }

  public EElKMIPCryptoProviderError(int kind, int code, String message, String param0)
  {
    super(kind,code,message,param0);
  }

  public EElKMIPCryptoProviderError(int kind, int code, String message, String param0, String param1)
  {
    super(kind,code,message,param0,param1);
  }

  public EElKMIPCryptoProviderError(int kind, String message)
  {
    super(kind,message);
  }

  public EElKMIPCryptoProviderError(int kind, String message, int param0)
  {
    super(kind,message,param0);
  }

  public EElKMIPCryptoProviderError(int kind, String message, int param0, int param1)
  {
    super(kind,message,param0,param1);
  }

  public EElKMIPCryptoProviderError(int kind, String message, int param0, int param1, int param2)
  {
    super(kind,message,param0,param1,param2);
  }

  public EElKMIPCryptoProviderError(int kind, String message, int param0, int param1, int param2, int param3)
  {
    super(kind,message,param0,param1,param2,param3);
  }

  public EElKMIPCryptoProviderError(int kind, String message, int param0, String param1)
  {
    super(kind,message,param0,param1);
  }

  /**
   * Accepts only an Exception as the cause alongside a kind, so a cause that is an Error must go
   * through the Throwable-taking overloads, which take no kind.
   */
  public EElKMIPCryptoProviderError(int kind, String message, Exception inner)
  {
    super(kind,message,inner);
  }

  public EElKMIPCryptoProviderError(int kind, String message, String param0)
  {
    super(kind,message,param0);
  }

  public EElKMIPCryptoProviderError(int kind, String message, String param0, int param1
    )
  {
    super(kind,message,param0,param1);
  }

  public EElKMIPCryptoProviderError(int kind, String message, String param0, int param1, int param2)
  {
    super(kind,message,param0,param1,param2);
  }

  public EElKMIPCryptoProviderError(int kind, String message, String param0, String param1)
  {
    super(kind,message,param0,param1);
  }

  public EElKMIPCryptoProviderError(int kind, String message, boolean param0)
  {
    super(kind,message,param0);
  }

  public EElKMIPCryptoProviderError(String message)
  {
    super(message);
  }

  public EElKMIPCryptoProviderError(String message, Throwable inner)
  {
    super(message,inner);
  }

  public EElKMIPCryptoProviderError(String message, Object []args)
  {
    super(message,args);
  }

  public EElKMIPCryptoProviderError(Throwable cause)
  {
    super(cause);
  }

  public EElKMIPCryptoProviderError()
  {
    super();
  }

  /**
   * Has an empty body, so the call from the static initializer has no effect.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * A literal null passed as the third argument after a kind and a message does not compile,
   * because the Exception, String and Object[] overloads all match; cast the null to pick one.
   */
  public EElKMIPCryptoProviderError(int kind, String message, Object[] args)
  {
    super(kind,message,args);
  }

  public EElKMIPCryptoProviderError(int kind, int code, String message, Object[] args)
  {
    super(kind,code,message,args);
  }
} // EElKMIPCryptoProviderError
