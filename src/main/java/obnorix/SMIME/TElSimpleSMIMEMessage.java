/*
 * A MIME message that adds S/MIME signing and encryption at assembly time. doAssemble builds a
 * fresh TElMessagePartHandlerSMime, copies the options and the two certificate storages into it,
 * attaches it to the main part and then lets the parent assemble. The options object is owned
 * here: it is created with a back-reference to this message and freed in Destroy, while the
 * storages are kept as plain references.
 */
package obnorix.SMIME;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;

public class TElSimpleSMIMEMessage extends TElSimpleMIMEMessage
{
  protected TElSimpleSMIMEOptions FSMIMEOptions;

  protected TElCustomCertStorage FEncryptCertStorage;

  protected TElCustomCertStorage FSignCertStorage;

  public TElSimpleSMIMEMessage(TSBBaseObject Owner)
  {
    FSMIMEOptions = new TElSimpleSMIMEOptions();
    FSMIMEOptions.FMessage = this;
  }

  public TElSimpleSMIMEMessage()
  {
    this(null);
  }

  @Override
  public void Destroy()
  {
    {
      // The helper receives a one-element array so it can clear the reference; the field then
      // takes back whatever the helper left in slot 0.
      Object[] tempObject = new Object[1];
      tempObject[ 0] = FSMIMEOptions;
      SBUtils.freeAndNil(tempObject);
      FSMIMEOptions = (TElSimpleSMIMEOptions) tempObject[ 0];
    }
    super.Destroy();
  }

  @Override
  public int doAssemble(TElStream OutStream)
  {
    TElMessagePartHandlerSMime vFSMIMEHandler;
    TElMessage vMessage;
    vMessage = getMessage();
    // A new handler is built on every call and replaces whatever handler the main part had.
    vFSMIMEHandler =  new TElMessagePartHandlerSMime(null);
    vFSMIMEHandler.setCryptoProviderManager(FSMIMEOptions.getCryptoProviderManager());
    vFSMIMEHandler.setEncoderCryptCertStorage(FEncryptCertStorage);
    vFSMIMEHandler.setEncoderSignCertStorage(FSignCertStorage);
    vMessage.getMainPart().setMessagePartHandler(vFSMIMEHandler);
    vFSMIMEHandler.setEncoderIncludeIssuerCertificates(FSMIMEOptions.getIncludeIssuerCertificates());
    vFSMIMEHandler.setEncoderIgnoreCertAddress(FSMIMEOptions.FIgnoreCertAddress);
    // Signing settings are copied only when signing is requested, and encryption settings likewise
    // below; with neither flag the handler gets only the storages and the two options above.
    if (FSMIMEOptions.FSignMessage)
    {
      vFSMIMEHandler.setEncoderSigned(true);
      vFSMIMEHandler.setEncoderSignOnlyClearFormat(FSMIMEOptions.FSignOnlyClearFormat);
      vFSMIMEHandler.setEncoderMicalg(FSMIMEOptions.FMicalg);
      vFSMIMEHandler.setEncoderSignBeforeCrypt(FSMIMEOptions.fSignBeforeCrypt);
      vFSMIMEHandler.setEncoderSignTime(FSMIMEOptions.FSignTime);
      vFSMIMEHandler.setEncoderSignRootHeader(FSMIMEOptions.FSignRootHeader);
    }
    if (FSMIMEOptions.FEncryptMessage)
    {
      vFSMIMEHandler.setEncoderCrypted(true);
      vFSMIMEHandler.setEncoderCryptBitsInKey(FSMIMEOptions.FEncryptBitsInKey);
      vFSMIMEHandler.setEncoderCryptAlgorithm(FSMIMEOptions.FEncryptAlgorithm);
      vFSMIMEHandler.setEncoderAlignEncryptedKey(FSMIMEOptions.FAlignEncryptedKey);
    }
    return super.doAssemble(OutStream);
  }

  public TElCustomCertStorage getEncryptCertStorage()
  {
    return FEncryptCertStorage;
  }

  public TElSimpleSMIMEOptions getSMIMEOptions()
  {
    return FSMIMEOptions;
  }

  public TElCustomCertStorage getSignCertStorage()
  {
    return FSignCertStorage;
  }

  final public void setEncryptCertStorage(TElCustomCertStorage Value)
  {
    FEncryptCertStorage = Value;
  }

  /**
   * Copies values through assign rather than replacing the object, so the back-reference, the
   * crypto provider manager and the ignore-cert-address setting of the current options stay as
   * they were.
   */
  final public void setSMIMEOptions(TElSimpleSMIMEOptions Value)
  {
    FSMIMEOptions.assign(Value);
  }

  final public void setSignCertStorage(TElCustomCertStorage Value)
  {
    FSignCertStorage = Value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
