/*
 * Holds input stream state in public fields: a stream, a buffer with start index and size, a
 * count, and a data offset and size. It also has separate savedDataOffset and savedDataSize
 * fields.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class MessageStreamFrame extends Copyable {
	public long DataOffset;
	public long DataSize;
	public byte[] InBuffer;
	public long InCount;
	public int InSize;
	public int InStartIndex;
	public TElStream InStream;
	public long savedDataOffset;
	public long savedDataSize;

	public MessageStreamFrame() {}
}
