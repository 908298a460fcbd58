/*
 * Holds an SSL3 connection's parameters: the client and server randoms, the session ID, a previous
 * and a current cipher suite, the master secret, current and previous MAC secrets for each side,
 * and the write keys and IVs. The byte array fields are null until fpcInitializeRec gives each a
 * new empty array. fpcDeepCopy and clone share the twelve byte arrays by reference, but they copy
 * both cipher suites into the destination's own objects. cleanup passes each of the twelve byte
 * array fields through SBUtils.releaseArray and stores back the result; it does not touch either
 * cipher suite.
 */
package obnorix.SSL.Server;

import app.crypto.support.Copyable;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public final class TSSL3SecureParams extends Copyable {
	public byte[] ClientRandom;
	public byte[] ServerRandom;
	public byte[] SessionID;
	/**
	 * Both suites are created with the record, and the copy methods never reassign them; they fill
	 * them in place, so records never share a suite object.
	 */
	public TSSLCipherSuite PrevCipherSuite=new TSSLCipherSuite();
	public TSSLCipherSuite CipherSuite=new TSSLCipherSuite();
	public byte[] MasterSecret;
	public byte[] ClientWriteMACSecret;
	public byte[] ServerWriteMACSecret;
	public byte[] PrevClientWriteMACSecret;
	public byte[] PrevServerWriteMACSecret;
	public byte[] ClientWriteKey;
	public byte[] ServerWriteKey;
	public byte[] ClientWriteIV;
	public byte[] ServerWriteIV;


	static {
		// Runs once when the class loads; the helper it calls is empty.
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(Copyable _dst) {
		// A destination of another type throws ClassCastException, and a null one throws
		// NullPointerException at the first field write.
		TSSL3SecureParams dst = ((TSSL3SecureParams)(_dst));
		// Byte arrays are assigned by reference, so source and destination share them afterward;
		// writing into ClientRandom's bytes through either record changes what the other sees.
		dst.ClientRandom = this.ClientRandom;
		dst.ServerRandom = this.ServerRandom;
		dst.SessionID = this.SessionID;
		// The previous suite is copied before the current one; each goes into the destination's
		// existing object and not by reference.
		this.PrevCipherSuite.fpcDeepCopy( dst.PrevCipherSuite);
		this.CipherSuite.fpcDeepCopy( dst.CipherSuite);
		// Secrets, keys and IVs, both current and previous, are shared in the same way, so neither
		// record holds a separate copy of its key material.
		dst.MasterSecret = this.MasterSecret;
		dst.ClientWriteMACSecret = this.ClientWriteMACSecret;
		dst.ServerWriteMACSecret = this.ServerWriteMACSecret;
		dst.PrevClientWriteMACSecret = this.PrevClientWriteMACSecret;
		dst.PrevServerWriteMACSecret = this.PrevServerWriteMACSecret;
		dst.ClientWriteKey = this.ClientWriteKey;
		dst.ServerWriteKey = this.ServerWriteKey;
		dst.ClientWriteIV = this.ClientWriteIV;
		dst.ServerWriteIV = this.ServerWriteIV;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// each array goes through a one-element holder so releaseArray can replace it
	public final void cleanup() {
		{byte[][] wrapClientRandom = new byte[1][]; ArrayHelper.initElement(wrapClientRandom, 0); wrapClientRandom[0] = this.ClientRandom; SBUtils.releaseArray(wrapClientRandom); this.ClientRandom = wrapClientRandom[0]; }
		{byte[][] wrapServerRandom = new byte[1][]; ArrayHelper.initElement(wrapServerRandom, 0); wrapServerRandom[0] = this.ServerRandom; SBUtils.releaseArray(wrapServerRandom); this.ServerRandom = wrapServerRandom[0]; }
		{byte[][] wrapSessionID = new byte[1][]; ArrayHelper.initElement(wrapSessionID, 0); wrapSessionID[0] = this.SessionID; SBUtils.releaseArray(wrapSessionID); this.SessionID = wrapSessionID[0]; }
		{byte[][] wrapMasterSecret = new byte[1][]; ArrayHelper.initElement(wrapMasterSecret, 0); wrapMasterSecret[0] = this.MasterSecret; SBUtils.releaseArray(wrapMasterSecret); this.MasterSecret = wrapMasterSecret[0]; }
		{byte[][] wrapClientWriteMACSecret = new byte[1][]; ArrayHelper.initElement(wrapClientWriteMACSecret, 0); wrapClientWriteMACSecret[0] = this.ClientWriteMACSecret; SBUtils.releaseArray(wrapClientWriteMACSecret); this.ClientWriteMACSecret = wrapClientWriteMACSecret[0]; }
		{byte[][] wrapServerWriteMACSecret = new byte[1][]; ArrayHelper.initElement(wrapServerWriteMACSecret, 0); wrapServerWriteMACSecret[0] = this.ServerWriteMACSecret; SBUtils.releaseArray(wrapServerWriteMACSecret); this.ServerWriteMACSecret = wrapServerWriteMACSecret[0]; }
		{byte[][] wrapPrevClientWriteMACSecret = new byte[1][]; ArrayHelper.initElement(wrapPrevClientWriteMACSecret, 0); wrapPrevClientWriteMACSecret[0] = this.PrevClientWriteMACSecret; SBUtils.releaseArray(wrapPrevClientWriteMACSecret); this.PrevClientWriteMACSecret = wrapPrevClientWriteMACSecret[0]; }
		{byte[][] wrapPrevServerWriteMACSecret = new byte[1][]; ArrayHelper.initElement(wrapPrevServerWriteMACSecret, 0); wrapPrevServerWriteMACSecret[0] = this.PrevServerWriteMACSecret; SBUtils.releaseArray(wrapPrevServerWriteMACSecret); this.PrevServerWriteMACSecret = wrapPrevServerWriteMACSecret[0]; }
		{byte[][] wrapClientWriteKey = new byte[1][]; ArrayHelper.initElement(wrapClientWriteKey, 0); wrapClientWriteKey[0] = this.ClientWriteKey; SBUtils.releaseArray(wrapClientWriteKey); this.ClientWriteKey = wrapClientWriteKey[0]; }
		{byte[][] wrapServerWriteKey = new byte[1][]; ArrayHelper.initElement(wrapServerWriteKey, 0); wrapServerWriteKey[0] = this.ServerWriteKey; SBUtils.releaseArray(wrapServerWriteKey); this.ServerWriteKey = wrapServerWriteKey[0]; }
		{byte[][] wrapClientWriteIV = new byte[1][]; ArrayHelper.initElement(wrapClientWriteIV, 0); wrapClientWriteIV[0] = this.ClientWriteIV; SBUtils.releaseArray(wrapClientWriteIV); this.ClientWriteIV = wrapClientWriteIV[0]; }
		{byte[][] wrapServerWriteIV = new byte[1][]; ArrayHelper.initElement(wrapServerWriteIV, 0); wrapServerWriteIV[0] = this.ServerWriteIV; SBUtils.releaseArray(wrapServerWriteIV); this.ServerWriteIV = wrapServerWriteIV[0]; }
	}

	@Override
	public final Object clone() {
		// The new record's field initializers supply fresh PrevCipherSuite and CipherSuite objects
		// for the two suite copies below to fill.
		TSSL3SecureParams result = new TSSL3SecureParams();
		// Each array is shared with this record, exactly as fpcDeepCopy does, rather than
		// duplicated.
		result.ClientRandom = this.ClientRandom;
		result.ServerRandom = this.ServerRandom;
		result.SessionID = this.SessionID;
		// Both suites are copied into the clone's own objects, so changing a suite on the clone
		// leaves this record's suites unchanged.
		this.PrevCipherSuite.fpcDeepCopy( result.PrevCipherSuite);
		this.CipherSuite.fpcDeepCopy( result.CipherSuite);
		result.MasterSecret = this.MasterSecret;
		result.ClientWriteMACSecret = this.ClientWriteMACSecret;
		result.ServerWriteMACSecret = this.ServerWriteMACSecret;
		result.PrevClientWriteMACSecret = this.PrevClientWriteMACSecret;
		result.PrevServerWriteMACSecret = this.PrevServerWriteMACSecret;
		result.ClientWriteKey = this.ClientWriteKey;
		result.ServerWriteKey = this.ServerWriteKey;
		result.ClientWriteIV = this.ClientWriteIV;
		result.ServerWriteIV = this.ServerWriteIV;
		// Returned as Object to match clone, so callers must cast to TSSL3SecureParams.
		return result;
	}

	/**
	 * Sets all twelve byte array fields to new zero-length arrays, so after this call
	 * ClientRandom.length and the rest read 0 instead of throwing on null. Arrays that another
	 * record holds through an earlier copy keep their contents, since only this record's
	 * references change, and neither cipher suite is touched.
	 */
	public final void fpcInitializeRec() {
		this.ClientRandom = new byte[0];
		this.ServerRandom = new byte[0];
		this.SessionID = new byte[0];
		this.MasterSecret = new byte[0];
		this.ClientWriteMACSecret = new byte[0];
		this.ServerWriteMACSecret = new byte[0];
		this.PrevClientWriteMACSecret = new byte[0];
		this.PrevServerWriteMACSecret = new byte[0];
		this.ClientWriteKey = new byte[0];
		this.ServerWriteKey = new byte[0];
		this.ClientWriteIV = new byte[0];
		this.ServerWriteIV = new byte[0];
	}


}
