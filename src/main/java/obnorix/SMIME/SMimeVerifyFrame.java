package obnorix.SMIME;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElSMIMEMessageVerifier;

/**
 * Holds the working verifier, certificate storage and error values, with a saved* copy of each.
 * parentFrame points to an SMimeEncodeFrame.
 */
final class SMimeVerifyFrame extends Copyable
{
  public int savedErrCode;

  public TElSMIMEMessageVerifier savedMimeMsgVerifier;

  public TElCustomCertStorage savedCertStorage;

  public short savedErrors;

  public SMimeEncodeFrame parentFrame;

  public int iErrCode;

  public TElSMIMEMessageVerifier sMimeMsgVerifier;

  public TElCustomCertStorage vCertStorage;

  public short vErrors;

  public SMimeVerifyFrame()
  {
  }
}
