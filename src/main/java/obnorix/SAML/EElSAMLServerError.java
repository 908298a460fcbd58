/*
 * Exception type for SAML server errors, derived from EElTCPServerError. Each constructor passes
 * its arguments unchanged to the EElTCPServerError constructor with the same parameter list, so
 * code and message formatting follow that class. The static block calls an empty helper, so
 * loading the class changes no state.
 */
package obnorix.SAML;

import obnorix.Base.EElTCPServerError;

public class EElSAMLServerError extends EElTCPServerError
{
  static
  {
    // The helper has an empty body, so this call has no effect.
    fpc_init_typed_consts_helper();
  }

  public EElSAMLServerError(String Msg)
  {
    super(Msg);
  }

  public EElSAMLServerError(int Code, String Msg)
  {
    super(Code, Msg);
  }

  public EElSAMLServerError(int Code, String Msg, Exception anEx)
  {
    super(Code, Msg, anEx);
  }

  public EElSAMLServerError(String Msg, Object[] Args)
  {
    super(Msg, Args);
  }

  public EElSAMLServerError(int Code, String Msg, int Prm1)
  {
    super(Code, Msg, Prm1);
  }

  public EElSAMLServerError(int Code, String Msg, int Prm1, int Prm2)
  {
    super(Code, Msg, Prm1, Prm2);
  }

  public EElSAMLServerError(int Code, String Msg, int Prm1, int Prm2, int Prm3)
  {
    super(Code, Msg, Prm1, Prm2, Prm3);
  }

  public EElSAMLServerError(int Code, String Msg, int Prm1, String Prm2)
  {
    super(Code, Msg, Prm1, Prm2);
  }

  /**
   * Here the first integer precedes Msg, the reverse of the overloads above.
   */
  public EElSAMLServerError(int Code, int Prm1, String Msg)
  {
    super(Code, Prm1, Msg);
  }

  public EElSAMLServerError(int Code, int Prm1, String Msg, int Prm2)
  {
    super(Code, Prm1, Msg, Prm2);
  }

  public EElSAMLServerError(int Code, int Prm1, String Msg, int Prm2, int Prm3)
  {
    super(Code, Prm1, Msg, Prm2, Prm3);
  }

  public EElSAMLServerError(int Code, int Prm1, String Msg, int Prm2, String Prm3)
  {
    super(Code, Prm1, Msg, Prm2, Prm3);
  }

  public EElSAMLServerError(int Code, int Prm1, String Msg, String Prm2)
  {
    super(Code, Prm1, Msg, Prm2);
  }

  public EElSAMLServerError(int Code, int Prm1, String Msg, String Prm2, String Prm3)
  {
    super(Code, Prm1, Msg, Prm2, Prm3);
  }

  public EElSAMLServerError(int Code, String Msg, int Prm1, int Prm2, int Prm3, int Prm4)
  {
    super(Code, Msg, Prm1, Prm2, Prm3, Prm4);
  }

  public EElSAMLServerError(int Code, String Msg, String Prm1)
  {
    super(Code, Msg, Prm1);
  }

  public EElSAMLServerError(int Code, String Msg, boolean Prm1)
  {
    super(Code, Msg, Prm1);
  }

  public EElSAMLServerError(Throwable anEx)
  {
    super(anEx);
  }

  public EElSAMLServerError(String Msg, Throwable anEx)
  {
    super(Msg, anEx);
  }

  public EElSAMLServerError(int Code, String Msg, String Prm1, int Prm2)
  {
    super(Code, Msg, Prm1, Prm2);
  }

  public EElSAMLServerError(int Code, String Msg, String Prm1, String Prm2)
  {
    super(Code, Msg, Prm1, Prm2);
  }

  public EElSAMLServerError(int Code, String Msg, String Prm1, int Prm2, int Prm3)
  {
    super(Code, Msg, Prm1, Prm2, Prm3);
  }

  /**
   * No arguments are passed, so the superclass's no-argument constructor runs implicitly.
   */
  public EElSAMLServerError()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
