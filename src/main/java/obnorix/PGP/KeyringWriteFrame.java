package obnorix.PGP;

import app.crypto.support.Copyable;

import obnorix.Base.TSBBoolean;

/**
 * Last is created with the frame, so it is never null; B and savedBytes start null.
 */
final class KeyringWriteFrame extends Copyable {
  public byte[] savedBytes;
  public int savedWritten;
  public TElPGPKeyring keyring;
  public byte[] B;
  public int Written;
  public TSBBoolean Last = new TSBBoolean();

  public KeyringWriteFrame() {}
}
