/*
 * Record of eleven byte arrays plus one cipher suite, with its fields starting out null.
 * fpcInitializeRec replaces each byte array with an empty one. fpcDeepCopy and clone share the
 * array references but copy the cipher suite field by field. cleanup passes each array through
 * SBUtils.releaseArray and keeps what it leaves behind. A copy therefore points at the same arrays
 * as its source but owns a separate cipher suite object.
 */
package obnorix.SSLServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.RecordBase;

import obnorix.Base.SBUtils;

public final class TSSL2SecureParams extends RecordBase {
	/**
	 * These are null until fpcInitializeRec runs, so code reading a freshly constructed record
	 * must allow for null.
	 */
	public byte[] SessionID = null;
	public byte[] Challenge = null;
	public byte[] ConnectionID = null;
	/**
	 * Created eagerly, so it is non-null right after construction, and neither fpcInitializeRec
	 * nor cleanup changes it.
	 */
	public TSSLCipherSuite CipherSuite = new TSSLCipherSuite();
	public byte[] MasterKey = null;
	public byte[] ClientWriteMACSecret = null;
	public byte[] ServerWriteMACSecret = null;
	public byte[] ClientWriteKey = null;
	public byte[] ServerWriteKey = null;
	public byte[] ClientWriteIV = null;
	public byte[] ServerWriteIV = null;
	public byte[] CertificateChallenge = null;

    /**
     * Gives each byte array its own zero-length array, so length checks work without null tests.
     * The cipher suite keeps its current values.
     */
    public final void fpcInitializeRec() {
		SessionID = new byte[0];
		Challenge = new byte[0];
		ConnectionID = new byte[0];
		MasterKey = new byte[0];
		ClientWriteMACSecret = new byte[0];
		ServerWriteMACSecret = new byte[0];
		ClientWriteKey = new byte[0];
		ServerWriteKey = new byte[0];
		ClientWriteIV = new byte[0];
		ServerWriteIV = new byte[0];
		CertificateChallenge = new byte[0];
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	@Override
    public final void fpcDeepCopy(RecordBase dest) {
		// dest must be a TSSL2SecureParams with a non-null CipherSuite. Otherwise the casts throw
		// ClassCastException or the suite copy throws NullPointerException.
		TSSL2SecureParams src = this;
		((TSSL2SecureParams)dest).SessionID = SessionID;
		((TSSL2SecureParams)dest).Challenge = Challenge;
		((TSSL2SecureParams)dest).ConnectionID = ConnectionID;
		// The suite's values go into dest's existing suite object rather than sharing it, so later
		// edits to one suite do not show in the other, while the arrays around it are shared
		// references.
		src.CipherSuite.fpcDeepCopy(((TSSL2SecureParams)dest).CipherSuite);
		((TSSL2SecureParams)dest).MasterKey = MasterKey;
		((TSSL2SecureParams)dest).ClientWriteMACSecret = ClientWriteMACSecret;
		((TSSL2SecureParams)dest).ServerWriteMACSecret = ServerWriteMACSecret;
		((TSSL2SecureParams)dest).ClientWriteKey = ClientWriteKey;
		((TSSL2SecureParams)dest).ServerWriteKey = ServerWriteKey;
		((TSSL2SecureParams)dest).ClientWriteIV = ClientWriteIV;
		((TSSL2SecureParams)dest).ServerWriteIV = ServerWriteIV;
		((TSSL2SecureParams)dest).CertificateChallenge = CertificateChallenge;
	}

	@Override
    public final Object clone() {
		// The new record already has its own CipherSuite from the field initializer, and that
		// object receives the copied values below.
		TSSL2SecureParams dest = new TSSL2SecureParams();
		TSSL2SecureParams src = this;
		// Array references are shared, not duplicated, so changing bytes inside the clone's
		// SessionID also changes them in the source.
		dest.SessionID = SessionID;
		dest.Challenge = Challenge;
		dest.ConnectionID = ConnectionID;
		src.CipherSuite.fpcDeepCopy(dest.CipherSuite);
		dest.MasterKey = MasterKey;
		dest.ClientWriteMACSecret = ClientWriteMACSecret;
		dest.ServerWriteMACSecret = ServerWriteMACSecret;
		dest.ClientWriteKey = ClientWriteKey;
		dest.ServerWriteKey = ServerWriteKey;
		dest.ClientWriteIV = ClientWriteIV;
		dest.ServerWriteIV = ServerWriteIV;
		dest.CertificateChallenge = CertificateChallenge;
        return dest;
    }


    /**
     * Each block wraps one field in a single-slot byte[][] holder so releaseArray can replace the
     * reference, then writes slot 0 back. If releaseArray leaves null there, the field becomes
     * null.
     */
    public final void cleanup() {
		byte[][] arraySessionID = new byte[1][];
		// initArray runs before slot 0 is filled, so the field reference placed next overwrites
		// whatever it put there.
		ArrayHelper.initArray(arraySessionID, 0);
		arraySessionID[0] = SessionID;
		SBUtils.releaseArray(arraySessionID);
		SessionID = arraySessionID[0];

		byte[][] arrayChallenge = new byte[1][];
		ArrayHelper.initArray(arrayChallenge, 0);
		arrayChallenge[0] = Challenge;
		SBUtils.releaseArray(arrayChallenge);
		Challenge = arrayChallenge[0];

		byte[][] arrayConnectionID = new byte[1][];
		ArrayHelper.initArray(arrayConnectionID, 0);
		arrayConnectionID[0] = ConnectionID;
		SBUtils.releaseArray(arrayConnectionID);
		ConnectionID = arrayConnectionID[0];

		byte[][] arrayMasterKey = new byte[1][];
		ArrayHelper.initArray(arrayMasterKey, 0);
		arrayMasterKey[0] = MasterKey;
		SBUtils.releaseArray(arrayMasterKey);
		MasterKey = arrayMasterKey[0];

		byte[][] arrayClientWriteMACSecret = new byte[1][];
		ArrayHelper.initArray(arrayClientWriteMACSecret, 0);
		arrayClientWriteMACSecret[0] = ClientWriteMACSecret;
		SBUtils.releaseArray(arrayClientWriteMACSecret);
		ClientWriteMACSecret = arrayClientWriteMACSecret[0];

		byte[][] arrayServerWriteMACSecret = new byte[1][];
		ArrayHelper.initArray(arrayServerWriteMACSecret, 0);
		arrayServerWriteMACSecret[0] = ServerWriteMACSecret;
		SBUtils.releaseArray(arrayServerWriteMACSecret);
		ServerWriteMACSecret = arrayServerWriteMACSecret[0];

		byte[][] arrayClientWriteKey = new byte[1][];
		ArrayHelper.initArray(arrayClientWriteKey, 0);
		arrayClientWriteKey[0] = ClientWriteKey;
		SBUtils.releaseArray(arrayClientWriteKey);
		ClientWriteKey = arrayClientWriteKey[0];

		byte[][] arrayServerWriteKey = new byte[1][];
		ArrayHelper.initArray(arrayServerWriteKey, 0);
		arrayServerWriteKey[0] = ServerWriteKey;
		SBUtils.releaseArray(arrayServerWriteKey);
		ServerWriteKey = arrayServerWriteKey[0];

		byte[][] arrayClientWriteIV = new byte[1][];
		ArrayHelper.initArray(arrayClientWriteIV, 0);
		arrayClientWriteIV[0] = ClientWriteIV;
		SBUtils.releaseArray(arrayClientWriteIV);
		ClientWriteIV = arrayClientWriteIV[0];

		byte[][] arrayServerWriteIV = new byte[1][];
		ArrayHelper.initArray(arrayServerWriteIV, 0);
		arrayServerWriteIV[0] = ServerWriteIV;
		SBUtils.releaseArray(arrayServerWriteIV);
		ServerWriteIV = arrayServerWriteIV[0];

		byte[][] arrayCertificateChallenge = new byte[1][];
		ArrayHelper.initArray(arrayCertificateChallenge, 0);
		arrayCertificateChallenge[0] = CertificateChallenge;
		SBUtils.releaseArray(arrayCertificateChallenge);
		CertificateChallenge = arrayCertificateChallenge[0];

    }

}
