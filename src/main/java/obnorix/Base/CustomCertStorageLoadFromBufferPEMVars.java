/*
 * Copyable holder for a byte buffer and its int Size, each of which has a hidden-prefixed twin.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CustomCertStorageLoadFromBufferPEMVars extends Copyable {
  public byte[] Buf, hiddenBuf;
  public int Size, hiddenSize;
  public CustomCertStorageLoadFromBufferPEMVars() {}
}
