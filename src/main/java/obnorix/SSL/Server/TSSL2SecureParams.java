/*
 * Holds an SSL2 connection's parameters: the session, challenge and connection IDs, a cipher
 * suite, the master key, the client and server MAC secrets, write keys and IVs, and a certificate
 * challenge. The byte array fields are null until fpcInitializeRec sets each to a new empty array.
 * fpcDeepCopy and clone share the byte arrays by reference but copy the cipher suite into a
 * separate object. cleanup passes every one of the eleven byte array fields through
 * SBUtils.releaseArray and stores back each result; it leaves CipherSuite alone.
 */
package obnorix.SSL.Server;

import app.crypto.support.Copyable;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public final class TSSL2SecureParams extends Copyable {
	public byte[] SessionID;
	public byte[] Challenge;
	public byte[] ConnectionID;
	/**
	 * fpcDeepCopy and clone never reassign this field; they copy into the existing instance, so
	 * each record keeps its own TSSLCipherSuite.
	 */
	public TSSLCipherSuite CipherSuite=new TSSLCipherSuite();
	public byte[] MasterKey;
	public byte[] ClientWriteMACSecret;
	public byte[] ServerWriteMACSecret;
	public byte[] ClientWriteKey;
	public byte[] ServerWriteKey;
	public byte[] ClientWriteIV;
	public byte[] ServerWriteIV;
	public byte[] CertificateChallenge;


	static {
		// Runs once when the class loads; the helper it calls has an empty body.
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(Copyable _dst) {
		// A _dst of another type throws ClassCastException here, and a null _dst throws
		// NullPointerException on the first write below.
		TSSL2SecureParams dst = ((TSSL2SecureParams)(_dst));
		// Arrays are copied by reference, so after this call both records share each array, and a
		// change to an array's contents through one is seen through the other.
		dst.SessionID = this.SessionID;
		dst.Challenge = this.Challenge;
		dst.ConnectionID = this.ConnectionID;
		// Copies into dst's existing suite instead of assigning this one, so later changes to
		// either suite object stay separate.
		this.CipherSuite.fpcDeepCopy( dst.CipherSuite);
		dst.MasterKey = this.MasterKey;
		dst.ClientWriteMACSecret = this.ClientWriteMACSecret;
		dst.ServerWriteMACSecret = this.ServerWriteMACSecret;
		dst.ClientWriteKey = this.ClientWriteKey;
		dst.ServerWriteKey = this.ServerWriteKey;
		dst.ClientWriteIV = this.ClientWriteIV;
		dst.ServerWriteIV = this.ServerWriteIV;
		dst.CertificateChallenge = this.CertificateChallenge;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// each array goes through a one-element holder so releaseArray can replace it
	public final void cleanup() {
		{byte[][] wrapSessionID = new byte[1][]; ArrayHelper.initElement(wrapSessionID, 0); wrapSessionID[0] = this.SessionID; SBUtils.releaseArray(wrapSessionID); this.SessionID = wrapSessionID[0]; }
		{byte[][] wrapChallenge = new byte[1][]; ArrayHelper.initElement(wrapChallenge, 0); wrapChallenge[0] = this.Challenge; SBUtils.releaseArray(wrapChallenge); this.Challenge = wrapChallenge[0]; }
		{byte[][] wrapConnectionID = new byte[1][]; ArrayHelper.initElement(wrapConnectionID, 0); wrapConnectionID[0] = this.ConnectionID; SBUtils.releaseArray(wrapConnectionID); this.ConnectionID = wrapConnectionID[0]; }
		{byte[][] wrapMasterKey = new byte[1][]; ArrayHelper.initElement(wrapMasterKey, 0); wrapMasterKey[0] = this.MasterKey; SBUtils.releaseArray(wrapMasterKey); this.MasterKey = wrapMasterKey[0]; }
		{byte[][] wrapClientWriteMACSecret = new byte[1][]; ArrayHelper.initElement(wrapClientWriteMACSecret, 0); wrapClientWriteMACSecret[0] = this.ClientWriteMACSecret; SBUtils.releaseArray(wrapClientWriteMACSecret); this.ClientWriteMACSecret = wrapClientWriteMACSecret[0]; }
		{byte[][] wrapServerWriteMACSecret = new byte[1][]; ArrayHelper.initElement(wrapServerWriteMACSecret, 0); wrapServerWriteMACSecret[0] = this.ServerWriteMACSecret; SBUtils.releaseArray(wrapServerWriteMACSecret); this.ServerWriteMACSecret = wrapServerWriteMACSecret[0]; }
		{byte[][] wrapClientWriteKey = new byte[1][]; ArrayHelper.initElement(wrapClientWriteKey, 0); wrapClientWriteKey[0] = this.ClientWriteKey; SBUtils.releaseArray(wrapClientWriteKey); this.ClientWriteKey = wrapClientWriteKey[0]; }
		{byte[][] wrapServerWriteKey = new byte[1][]; ArrayHelper.initElement(wrapServerWriteKey, 0); wrapServerWriteKey[0] = this.ServerWriteKey; SBUtils.releaseArray(wrapServerWriteKey); this.ServerWriteKey = wrapServerWriteKey[0]; }
		{byte[][] wrapClientWriteIV = new byte[1][]; ArrayHelper.initElement(wrapClientWriteIV, 0); wrapClientWriteIV[0] = this.ClientWriteIV; SBUtils.releaseArray(wrapClientWriteIV); this.ClientWriteIV = wrapClientWriteIV[0]; }
		{byte[][] wrapServerWriteIV = new byte[1][]; ArrayHelper.initElement(wrapServerWriteIV, 0); wrapServerWriteIV[0] = this.ServerWriteIV; SBUtils.releaseArray(wrapServerWriteIV); this.ServerWriteIV = wrapServerWriteIV[0]; }
		{byte[][] wrapCertificateChallenge = new byte[1][]; ArrayHelper.initElement(wrapCertificateChallenge, 0); wrapCertificateChallenge[0] = this.CertificateChallenge; SBUtils.releaseArray(wrapCertificateChallenge); this.CertificateChallenge = wrapCertificateChallenge[0]; }
	}

	@Override
	public final Object clone() {
		// The new record gets its own cipher suite from the field initializer, which the copy
		// below fills.
		TSSL2SecureParams result = new TSSL2SecureParams();
		// As in fpcDeepCopy, each byte array is shared, not duplicated, so the clone and this
		// record point at the same arrays.
		result.SessionID = this.SessionID;
		result.Challenge = this.Challenge;
		result.ConnectionID = this.ConnectionID;
		this.CipherSuite.fpcDeepCopy( result.CipherSuite);
		result.MasterKey = this.MasterKey;
		result.ClientWriteMACSecret = this.ClientWriteMACSecret;
		result.ServerWriteMACSecret = this.ServerWriteMACSecret;
		result.ClientWriteKey = this.ClientWriteKey;
		result.ServerWriteKey = this.ServerWriteKey;
		result.ClientWriteIV = this.ClientWriteIV;
		result.ServerWriteIV = this.ServerWriteIV;
		result.CertificateChallenge = this.CertificateChallenge;
		// The return type is Object to match clone, so callers cast back to TSSL2SecureParams.
		return result;
	}

	/**
	 * Gives every byte array field a new zero-length array, so code can read lengths without null
	 * checks; for example, MasterKey.length becomes 0. Only this record's fields are reassigned,
	 * so arrays that another record shares through a copy stay as they were, and CipherSuite is
	 * not touched.
	 */
	public final void fpcInitializeRec() {
		this.SessionID = new byte[0];
		this.Challenge = new byte[0];
		this.ConnectionID = new byte[0];
		this.MasterKey = new byte[0];
		this.ClientWriteMACSecret = new byte[0];
		this.ServerWriteMACSecret = new byte[0];
		this.ClientWriteKey = new byte[0];
		this.ServerWriteKey = new byte[0];
		this.ClientWriteIV = new byte[0];
		this.ServerWriteIV = new byte[0];
		this.CertificateChallenge = new byte[0];
	}


}
