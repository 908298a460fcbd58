/*
 * Exception type for SAML components, derived from EObnoRixError. Loading the class runs a static
 * block whose only call is to an empty helper, so class loading changes no state. The overloads
 * differ only in where the code, message and extra parameters sit, and each super call keeps that
 * same order.
 */
package obnorix.SAML;

import obnorix.Base.EObnoRixError;

/**
 * Error type for SAML components. Every constructor passes its arguments unchanged to
 * EObnoRixError, so code and message formatting follow the base class.
 */
public class EElSAMLError extends EObnoRixError
{
  /**
   * The helper called here has an empty body, so this block has no effect.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElSAMLError(String Msg)
  {
    super(Msg);
  }

  public EElSAMLError(int Code, String Msg)
  {
    super(Code, Msg);
  }

  public EElSAMLError(int Code, String Msg, Exception anEx)
  {
    super(Code, Msg, anEx);
  }

  public EElSAMLError(String Msg, Object[] Args)
  {
    super(Msg, Args);
  }

  public EElSAMLError(int Code, String Msg, int Prm1)
  {
    super(Code, Msg, Prm1);
  }

  public EElSAMLError(int Code, String Msg, int Prm1, int Prm2)
  {
    super(Code, Msg, Prm1, Prm2);
  }

  public EElSAMLError(int Code, String Msg, int Prm1, int Prm2, int Prm3)
  {
    super(Code, Msg, Prm1, Prm2, Prm3);
  }

  public EElSAMLError(int Code, String Msg, int Prm1, String Prm2)
  {
    super(Code, Msg, Prm1, Prm2);
  }

  /**
   * In this group the first integer comes before Msg, unlike the overloads above where Msg is
   * second.
   */
  public EElSAMLError(int Code, int Prm1, String Msg)
  {
    super(Code, Prm1, Msg);
  }

  public EElSAMLError(int Code, int Prm1, String Msg, int Prm2)
  {
    super(Code, Prm1, Msg, Prm2);
  }

  public EElSAMLError(int Code, int Prm1, String Msg, int Prm2, int Prm3)
  {
    super(Code, Prm1, Msg, Prm2, Prm3);
  }

  public EElSAMLError(int Code, int Prm1, String Msg, int Prm2, String Prm3)
  {
    super(Code, Prm1, Msg, Prm2, Prm3);
  }

  public EElSAMLError(int Code, int Prm1, String Msg, String Prm2)
  {
    super(Code, Prm1, Msg, Prm2);
  }

  public EElSAMLError(int Code, int Prm1, String Msg, String Prm2, String Prm3)
  {
    super(Code, Prm1, Msg, Prm2, Prm3);
  }

  public EElSAMLError(int Code, String Msg, int Prm1, int Prm2, int Prm3, int Prm4)
  {
    super(Code, Msg, Prm1, Prm2, Prm3, Prm4);
  }

  public EElSAMLError(int Code, String Msg, String Prm1)
  {
    super(Code, Msg, Prm1);
  }

  public EElSAMLError(int Code, String Msg, boolean Prm1)
  {
    super(Code, Msg, Prm1);
  }

  /**
   * Only a throwable is given, with no code or message.
   */
  public EElSAMLError(Throwable anEx)
  {
    super(anEx);
  }

  public EElSAMLError(String Msg, Throwable anEx)
  {
    super(Msg, anEx);
  }

  public EElSAMLError(int Code, String Msg, String Prm1, int Prm2)
  {
    super(Code, Msg, Prm1, Prm2);
  }

  public EElSAMLError(int Code, String Msg, String Prm1, String Prm2)
  {
    super(Code, Msg, Prm1, Prm2);
  }

  public EElSAMLError(int Code, String Msg, String Prm1, int Prm2, int Prm3)
  {
    super(Code, Msg, Prm1, Prm2, Prm3);
  }

  /**
   * Nothing is passed on, so the superclass's no-argument constructor runs implicitly.
   */
  public EElSAMLError()
  {
  }

  /**
   * Empty body, so the static block's call to it does nothing.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
