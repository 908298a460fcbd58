package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Buf and Size each have a hidden twin, and Buf starts null.
 */
final class CustomCertStorageVars184 extends Copyable {
  public byte[] Buf, hiddenBuf;
  public int Size, hiddenSize;
  public CustomCertStorageVars184() {}
}
