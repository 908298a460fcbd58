package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElCustomCertStorage.loadFromBufferPEM: the buffer and its size, scanned by
 * findNextMessage and nextFiveDashes.
 */
final class PemScanContext extends Copyable {

	public byte[] Buf, hiddenBuf;
	public int Size, hiddenSize;

	public PemScanContext() { }
}
