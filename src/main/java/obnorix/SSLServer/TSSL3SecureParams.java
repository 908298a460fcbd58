/*
 * Record of twelve byte arrays and two cipher suites, a current one and a Prev one, with the same
 * lifecycle as TSSL2SecureParams. Fields start null, and fpcInitializeRec gives each byte array an
 * empty array. fpcDeepCopy and clone share the array references but copy both suites value by
 * value. cleanup runs each array through SBUtils.releaseArray and keeps whatever comes back.
 */
package obnorix.SSLServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.RecordBase;

import obnorix.Base.SBUtils;

public final class TSSL3SecureParams extends RecordBase {
	/**
	 * This is null until fpcInitializeRec runs, and the same holds for each byte array below.
	 */
	public byte[] ClientRandom = null;
	public byte[] ServerRandom = null;
	public byte[] SessionID = null;
	public byte[] MasterSecret = null;
	public byte[] ClientWriteMACSecret = null;
	public byte[] ServerWriteMACSecret = null;
	public byte[] PrevClientWriteMACSecret = null;
	public byte[] PrevServerWriteMACSecret = null;
	public byte[] ClientWriteKey = null;
	public byte[] ServerWriteKey = null;
	public byte[] ClientWriteIV = null;
	public byte[] ServerWriteIV = null;
	/**
	 * Both suites are created at construction, and neither fpcInitializeRec nor cleanup touches
	 * them.
	 */
	public TSSLCipherSuite PrevCipherSuite = new TSSLCipherSuite();
	public TSSLCipherSuite CipherSuite = new TSSLCipherSuite();

    /**
     * PrevCipherSuite and CipherSuite keep whatever values they hold, and only the twelve arrays
     * are reset to zero length.
     */
    public final void fpcInitializeRec() {
		ClientRandom = new byte[0];
		ServerRandom = new byte[0];
		SessionID = new byte[0];
		MasterSecret = new byte[0];
		ClientWriteMACSecret = new byte[0];
		ServerWriteMACSecret = new byte[0];
		PrevClientWriteMACSecret = new byte[0];
		PrevServerWriteMACSecret = new byte[0];
		ClientWriteKey = new byte[0];
		ServerWriteKey = new byte[0];
		ClientWriteIV = new byte[0];
		ServerWriteIV = new byte[0];
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	@Override
    public final void fpcDeepCopy(RecordBase dest) {
		// Casting dest to TSSL3SecureParams throws ClassCastException for any other record type,
		// and each suite copy needs dest's suite to be non-null.
		TSSL3SecureParams src = this;
		((TSSL3SecureParams)dest).ClientRandom = ClientRandom;
		((TSSL3SecureParams)dest).ServerRandom = ServerRandom;
		((TSSL3SecureParams)dest).SessionID = SessionID;
		// The values are copied into dest's own suite objects, so dest keeps separate suites whose
		// fields equal the source's.
		src.PrevCipherSuite.fpcDeepCopy(((TSSL3SecureParams)dest).PrevCipherSuite);
		src.CipherSuite.fpcDeepCopy(((TSSL3SecureParams)dest).CipherSuite);
		((TSSL3SecureParams)dest).MasterSecret = MasterSecret;
		((TSSL3SecureParams)dest).ClientWriteMACSecret = ClientWriteMACSecret;
		((TSSL3SecureParams)dest).ServerWriteMACSecret = ServerWriteMACSecret;
		((TSSL3SecureParams)dest).PrevClientWriteMACSecret = PrevClientWriteMACSecret;
		((TSSL3SecureParams)dest).PrevServerWriteMACSecret = PrevServerWriteMACSecret;
		((TSSL3SecureParams)dest).ClientWriteKey = ClientWriteKey;
		((TSSL3SecureParams)dest).ServerWriteKey = ServerWriteKey;
		((TSSL3SecureParams)dest).ClientWriteIV = ClientWriteIV;
		((TSSL3SecureParams)dest).ServerWriteIV = ServerWriteIV;
	}

	@Override
    public final Object clone() {
		// The fresh record's suites come from field initializers and then receive the copied
		// values, while its arrays are the source's own.
		TSSL3SecureParams dest = new TSSL3SecureParams();
		TSSL3SecureParams src = this;
		dest.ClientRandom = ClientRandom;
		dest.ServerRandom = ServerRandom;
		dest.SessionID = SessionID;
		src.PrevCipherSuite.fpcDeepCopy(dest.PrevCipherSuite);
		src.CipherSuite.fpcDeepCopy(dest.CipherSuite);
		dest.MasterSecret = MasterSecret;
		dest.ClientWriteMACSecret = ClientWriteMACSecret;
		dest.ServerWriteMACSecret = ServerWriteMACSecret;
		dest.PrevClientWriteMACSecret = PrevClientWriteMACSecret;
		dest.PrevServerWriteMACSecret = PrevServerWriteMACSecret;
		dest.ClientWriteKey = ClientWriteKey;
		dest.ServerWriteKey = ServerWriteKey;
		dest.ClientWriteIV = ClientWriteIV;
		dest.ServerWriteIV = ServerWriteIV;
        return dest;
    }


    /**
     * Each block hands one field to releaseArray in a single-slot holder and stores slot 0 back,
     * letting the callee replace the reference. initArray runs before the field is placed, so
     * whatever it leaves in slot 0 is overwritten.
     */
    public final void cleanup() {
		byte[][] arrayClientRandom = new byte[1][];
		ArrayHelper.initArray(arrayClientRandom, 0);
		arrayClientRandom[0] = ClientRandom;
		SBUtils.releaseArray(arrayClientRandom);
		ClientRandom = arrayClientRandom[0];

		byte[][] arrayServerRandom = new byte[1][];
		ArrayHelper.initArray(arrayServerRandom, 0);
		arrayServerRandom[0] = ServerRandom;
		SBUtils.releaseArray(arrayServerRandom);
		ServerRandom = arrayServerRandom[0];

		byte[][] arraySessionID = new byte[1][];
		ArrayHelper.initArray(arraySessionID, 0);
		arraySessionID[0] = SessionID;
		SBUtils.releaseArray(arraySessionID);
		SessionID = arraySessionID[0];

		byte[][] arrayMasterSecret = new byte[1][];
		ArrayHelper.initArray(arrayMasterSecret, 0);
		arrayMasterSecret[0] = MasterSecret;
		SBUtils.releaseArray(arrayMasterSecret);
		MasterSecret = arrayMasterSecret[0];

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

		// The Prev MAC secrets are released the same way as the current ones, and neither cipher
		// suite goes through releaseArray.
		byte[][] arrayPrevClientWriteMACSecret = new byte[1][];
		ArrayHelper.initArray(arrayPrevClientWriteMACSecret, 0);
		arrayPrevClientWriteMACSecret[0] = PrevClientWriteMACSecret;
		SBUtils.releaseArray(arrayPrevClientWriteMACSecret);
		PrevClientWriteMACSecret = arrayPrevClientWriteMACSecret[0];

		byte[][] arrayPrevServerWriteMACSecret = new byte[1][];
		ArrayHelper.initArray(arrayPrevServerWriteMACSecret, 0);
		arrayPrevServerWriteMACSecret[0] = PrevServerWriteMACSecret;
		SBUtils.releaseArray(arrayPrevServerWriteMACSecret);
		PrevServerWriteMACSecret = arrayPrevServerWriteMACSecret[0];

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
		// ServerWriteIV is the last of the twelve arrays, so after this block each byte-array
		// field holds what releaseArray left in its holder.
		ServerWriteIV = arrayServerWriteIV[0];

    }

}
