package obnorix.SMIME;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElSMIMEMessageVerifier;

/**
 * Holds the working verifier, certificate storage and error values, with a saved* copy of each.
 * parent points to an SMimeCoreState.
 */
final class SMimeVerifyState extends Copyable
{
  public int hiddeniErrCode;

  public TElSMIMEMessageVerifier hiddensMimeMsgVerifier;

  public TElCustomCertStorage hiddenvCertStorage;

  public short hiddenvErrors;

  public SMimeCoreState parent;

  public int iErrCode;

  public TElSMIMEMessageVerifier sMimeMsgVerifier;

  public TElCustomCertStorage vCertStorage;

  public short vErrors;

  public SMimeVerifyState()
  {
  }
}
