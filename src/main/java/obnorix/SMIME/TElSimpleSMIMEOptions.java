/*
 * Settings bag for TElSimpleSMIMEMessage: doAssemble reads these fields and passes them to the
 * S/MIME handler's encoder setters. Setters store values without checks. Signing and encryption
 * both start off, so doAssemble copies no signing or encryption settings until one of them is
 * switched on.
 */
package obnorix.SMIME;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;

public class TElSimpleSMIMEOptions extends TSBBaseObject
{
  protected boolean FEncryptMessage;

  protected boolean FSignMessage;

  protected boolean FSignOnlyClearFormat;

  protected boolean FSignRootHeader;

  protected String FMicalg;

  protected int FEncryptAlgorithm;

  protected int FEncryptBitsInKey;

  protected boolean FIncludeIssuerCertificates;

  protected Date FSignTime;

  protected TElCustomCryptoProviderManager FCryptoProviderManager;

  protected boolean FAlignEncryptedKey;

  protected boolean FIgnoreCertAddress;

  protected TElSimpleSMIMEMessage FMessage;

  protected boolean fSignBeforeCrypt;

  /**
   * Copies every setting except the crypto provider manager, FIgnoreCertAddress and the FMessage
   * back-reference. A null argument throws NullPointerException at the first line, and FSignTime
   * ends up shared with the source, so changing that Date affects both objects.
   */
  public final void assign(TElSimpleSMIMEOptions Options)
  {
    this.fSignBeforeCrypt = Options.fSignBeforeCrypt;
    FEncryptMessage = Options.FEncryptMessage;
    FSignMessage = Options.FSignMessage;
    FSignOnlyClearFormat = Options.FSignOnlyClearFormat;
    FSignRootHeader = Options.FSignRootHeader;
    FMicalg = Options.FMicalg;
    FEncryptAlgorithm = Options.FEncryptAlgorithm;
    FEncryptBitsInKey = Options.FEncryptBitsInKey;
    FIncludeIssuerCertificates = Options.FIncludeIssuerCertificates;
    FSignTime = Options.FSignTime;
    FAlignEncryptedKey = Options.FAlignEncryptedKey;
  }

  public TElSimpleSMIMEOptions()
  {
    super();
    setCryptoProviderManager(null);
    FAlignEncryptedKey = false;
    FIgnoreCertAddress = false;
    // The algorithm number is passed unchanged to the handler's encryption algorithm setter, which
    // defines its meaning.
    FEncryptAlgorithm = 28675;
    FEncryptBitsInKey = 128;
    // Same text as SBSMIMECore.SMIME_STR_ALG_SHA1; setMicAlg later accepts any string, and
    // doAssemble sends it as the handler's micalg.
    FMicalg = "sha1";
    // Default for the sign-before-encrypt flag, which doAssemble passes to the handler only when
    // signing is enabled.
    fSignBeforeCrypt = true;
    FSignOnlyClearFormat = false;
  }

  @Override
  public void Destroy()
  {
    setCryptoProviderManager(null);
    {
      // FMicalg goes through a one-element array so the release helper can change it, and the
      // field then takes back the result.
      String[] tempObject = new String[1];
      ArrayHelper.initStringArray(tempObject, 0);
      tempObject[ 0] = FMicalg;
      SBUtils.releaseString(tempObject);
      FMicalg = tempObject[ 0];
    }
    super.Destroy();
  }

  public boolean getAlignEncryptedKey()
  {
    return FAlignEncryptedKey;
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager()
  {
    return FCryptoProviderManager;
  }

  public int getEncryptAlgorithm()
  {
    return FEncryptAlgorithm;
  }

  public int getEncryptBitsInKey()
  {
    return FEncryptBitsInKey;
  }

  public boolean getEncryptMessage()
  {
    return FEncryptMessage;
  }

  public boolean getIgnoreCertAddress()
  {
    return FIgnoreCertAddress;
  }

  public boolean getIncludeIssuerCertificates()
  {
    return FIncludeIssuerCertificates;
  }

  public String getMicAlg()
  {
    return FMicalg;
  }

  public boolean getSignBeforeCrypt()
  {
    return fSignBeforeCrypt;
  }

  public boolean getSignMessage()
  {
    return FSignMessage;
  }

  public boolean getSignOnlyClearFormat()
  {
    return FSignOnlyClearFormat;
  }

  public boolean getSignRootHeader()
  {
    return FSignRootHeader;
  }

  public Date getSignTime()
  {
    return FSignTime;
  }

  public void setAlignEncryptedKey(boolean Value)
  {
    FAlignEncryptedKey = Value;
  }

  final public void setCryptoProviderManager(TElCustomCryptoProviderManager
    Value)
  {
    FCryptoProviderManager = Value;
  }

  public void setEncryptAlgorithm(int Value)
  {
    FEncryptAlgorithm = Value;
  }

  public void setEncryptBitsInKey(int Value)
  {
    FEncryptBitsInKey = Value;
  }

  public void setEncryptMessage(boolean Value)
  {
    FEncryptMessage = Value;
  }

  public void setIgnoreCertAddress(boolean Value)
  {
    FIgnoreCertAddress = Value;
  }

  public void setIncludeIssuerCertificates(boolean Value)
  {
    FIncludeIssuerCertificates = Value;
  }

  /**
   * No check against the known digest names; an unknown value reaches the handler unchanged.
   */
  public void setMicAlg(String Value)
  {
    FMicalg = Value;
  }

  public void setSignBeforeCrypt(boolean Value)
  {
    fSignBeforeCrypt = Value;
  }

  public void setSignMessage(boolean Value)
  {
    FSignMessage = Value;
  }

  public void setSignOnlyClearFormat(boolean Value)
  {
    FSignOnlyClearFormat = Value;
  }

  public void setSignRootHeader(boolean Value)
  {
    FSignRootHeader = Value;
  }

  /**
   * Stores the reference itself, so later changes to the Date are seen here; null is accepted.
   */
  public void setSignTime(Date Value)
  {
    FSignTime = Value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
