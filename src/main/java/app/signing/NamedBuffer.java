/*
 * Stores a named message payload in its own new array of len bytes filled by ValueUtils.copyBytes,
 * with an index and prev/next links that start null.
 */
package app.signing;

public final class NamedBuffer extends MessageBase {
  public final String name;

  public final byte[] data;

  public NamedBuffer prev;

  public final int index;

  public NamedBuffer next;

  public NamedBuffer(int opcode, String messageName, byte[] buf, int len) {
    name = messageName;
    data = new byte[len];
    ValueUtils.copyBytes(buf, data, len);
    prev = null;
    index = opcode;
    next = null;
  }

}
