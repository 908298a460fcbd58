/*
 * Public, logic-free holder of the S/MIME handler's working values (certificate storages, options,
 * charsets, body and Base64 streams, the current message part and handler references), extending
 * Copyable.
 */
package obnorix.SMIME;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomCertStorage;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElMessagePart;

final class SMimeCoreState  extends Copyable
{
  /**
   * Two slots; the SBSMIMECore merge helpers write only index 0 of such an array.
   */
  public TElCustomCertStorage[] CertStorages  = new TElCustomCertStorage[2];

  public short AOptions;

  public boolean bActivatePartHandlers;

  public String ACharset;

  public byte[] Tmp;

  public TAnsiStringMIMEStream msgBody;

  public TAnsiStringMIMEStream msgBody64;

  public TElBase64Stream smBase64Encoder;

  public String BodyCharset;

  public String HeaderCharset;

  public TElMessagePart fElMessagePart;

  public boolean bIsCertStorages;

  public boolean IgnoreBodyNativeCharset;

  public boolean IgnoreHeaderNativeCharset;

  public TElMessagePartHandlerSMime RootHandler;

  public TElMessagePartHandlerSMime self;

  /**
   * The seven hidden fields mirror the charset, Tmp, both body streams, bIsCertStorages, the
   * encoder and the message part, with the same types.
   */
  public String hiddenACharset;

  public byte[] hiddenTmp;

  public TAnsiStringMIMEStream hiddenmsgBody;

  public TAnsiStringMIMEStream hiddenmsgBody64;

  public boolean hiddenbIsCertStorages;

  public TElBase64Stream hiddensmBase64Encoder;

  public TElMessagePart hiddenfElMessagePart;

  public SMimeCoreState()
  {
  }
}
