package obnorix.PGP;

import app.crypto.support.Copyable;

import obnorix.Base.TSBBoolean;

/**
 * Last is created with the frame, so it is never null; B and hiddenBuffer start null.
 */
final class LoadState extends Copyable {
  public byte[] hiddenBuffer;
  public int hiddenWritten;
  public TElPGPKeyring keyring;
  public byte[] B;
  public int Written;
  public TSBBoolean Last = new TSBBoolean();

  public LoadState() {}
}
