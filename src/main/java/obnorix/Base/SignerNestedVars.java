package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of SBPKCS7.processSignerInfo: the signer being filled and the scratch buffer its archival
 * encoding is saved through.
 */
final class SignerNestedVars extends Copyable {

	public TElPKCS7Signer SignerInfo;
	public byte[] Buf, hiddenBuffer;
	public int Sz, hiddenSize;

	public SignerNestedVars() { }
}
