package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElMessageSigner.internalCompleteAsyncSignPKCS7: the input (buffer or stream, with
 * start, size and count) and where processPreSignedBlob found the pre-signed content in it.
 */
final class PreSignedBlobContext extends Copyable {

	public byte[] InBuffer;
	public int InStartIndex, InSize;
	public TElStream InStream;
	public long InCount;
	public long DataOffset, DataSize, hiddenDataOffset, hiddenDataSize;

	public PreSignedBlobContext() { }
}
