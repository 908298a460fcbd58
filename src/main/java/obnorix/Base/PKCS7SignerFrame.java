/*
 * Holds a signer object plus a byte buffer Buf and size Sz, and separate savedBuf and savedSz
 * fields.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class PKCS7SignerFrame extends Copyable {
	public byte[] Buf;
	public TElPKCS7Signer SignerInfo;
	public int Sz;
	public int savedSz;
	public byte[] savedBuf;

	public PKCS7SignerFrame() {}
}
