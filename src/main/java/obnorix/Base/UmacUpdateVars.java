package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElUMAC.update shared with its nested updateNh: the caller's buffer, its start offset
 * and the owning UMAC.
 */
final class UmacUpdateVars extends Copyable {
  public int StartIndex;
  public byte[] In_Buf;
  public TElUMAC self;
  public UmacUpdateVars() {}
}
