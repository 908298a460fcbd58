package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject {
	TElMemoryCertStorage FCertificates;
	TElMemoryCRLStorage FCRLs;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	String FPassword;
	int FCertEncryptionAlgorithm;
	int FKeyEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	int FPBES2EncryptionAlgorithm;
	int FPBES2HashAlgorithm;
	int FIterations;
	boolean FCheckFormatOnly;
	boolean FUseEmptyPasswordWorkaround;


	/**
	 * Two-call size protocol: if outputLength[0] is too small, it is set to the needed size and
	 * false is returned with nothing written. Call again with a buffer that large. On success
	 * outputLength[0] holds the bytes written. Password is used directly as the key bytes.
	 */
	public final boolean encryptContent(byte[] Input, byte[][] Output, int[] outputLength, int Algorithm,
			byte[] Password, byte[] IV) {
		boolean result;
		int inputLength;
		int blockLength; 
		byte[][] buffer;
		TElSymmetricKeyMaterial keymat;
		TElSymmetricCrypto cipher; 
		int cnt;

		result = false;

		if (Input != null)
			inputLength = Input.length;
		else
			inputLength = 0;
		// The IV length serves as the block length. With no IV there is no padding, so the output
		// is as long as the input.
		if (IV != null)
			blockLength = IV.length;
		else
			blockLength = 0;
		// padded output needs room for one more block than the whole blocks of input
		if (blockLength != 0) {
			// E.g. 20 input bytes with an 8-byte IV: (20/8+1)*8 = 24. 16 bytes also gives 24,
			// since a full padding block is added.
			cnt = ((inputLength) / (blockLength) + 1) * blockLength;

			if (cnt > outputLength[0]) {
				outputLength[0] = cnt;
				return result;
			}
		}
		else
			if (outputLength[0] < inputLength) {
				outputLength[0] = inputLength;
				return result;
			}

		// Codes below 29185 and codes not listed in the switch both return false.
		if (Algorithm < 29185) {
			// unsupported algorithm 
			return result;
		}

		cipher = null;

		switch (Algorithm) {
			case 29187 :
				cipher = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			case 29188 :
				cipher = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			case 29189 :
				cipher = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			case 29185 :
				cipher = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
				break;
			case 29186 :
				cipher = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
				break;
		}
		if (cipher == null)
			// unsupported algorithm 
			return result;

		keymat = new TElSymmetricKeyMaterial(null);
		try {
			keymat.setKey(Password);
			keymat.setIV(IV);
			cipher.setKeyMaterial(keymat);
			cipher.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			// The wrapper lets the cipher hand back a different array, which is then copied to
			// Output[0].
			buffer = new byte[1][];
			ArrayHelper.initialize(buffer,0);
			buffer[0] = Output[0];
			cnt = cipher.encrypt(Input, 0, inputLength, buffer, 0, outputLength[0]);
			Output[0] = buffer[0];
			outputLength[0] = cnt;
			result = true;
		} catch (Exception e) {
			// The exception is rethrown only when the default handler asks; otherwise it is
			// reported as false.
			if (SBBaseClasses.defaultExceptionHandler(e, "")) {
				throw e;
			} else {
				result = false;
			}

		}

		SBUtils.freeAndNil(new Object[] {cipher});

		SBUtils.freeAndNil(new Object[] {keymat});
		return result;
	}


	public int getCRLEncryptionAlgorithm() {
		return FCRLEncryptionAlgorithm;
	}

	public TElMemoryCRLStorage getCRLs() {
		return FCRLs;
	}

	public int getCertEncryptionAlgorithm() {
		return FCertEncryptionAlgorithm;
	}

	public TElMemoryCertStorage getCertificates() {
		return FCertificates;
	}

	public boolean getCheckFormatOnly() {
		return FCheckFormatOnly;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}

	public int getIterations() {
		return FIterations;
	}

	/**
	 * Returns false and leaves both outputs untouched for unlisted codes. An IV length of 0 means
	 * no IV, so encryptContent skips padding.
	 */
	public final boolean getKeyAndIVLengths(int Algorithm, int[] keyLength, int[] IVLength) {
		boolean result;

		result = false;
		if (Algorithm < 29185)
			return result;

		switch (Algorithm) {
			case 29187 :
				keyLength[0] = 24;
				IVLength[0] = 8;
				result = true;
				break;
			case 29188 :
				keyLength[0] = 16;
				IVLength[0] = 8;
				result = true;
				break;
			case 29189 :
				keyLength[0] = 5;
				IVLength[0] = 8;
				result = true;
				break;
			case 29185 :
				keyLength[0] = 16;
				IVLength[0] = 0;
				result = true;
				break;
			case 29186 :
				keyLength[0] = 5;
				IVLength[0] = 0;
				result = true;
				break;
			case 29250 :
				keyLength[0] = 16;
				IVLength[0] = 16;
				result = true;
				break;
		}
		return result;
	}

	public int getKeyEncryptionAlgorithm() {
		return FKeyEncryptionAlgorithm;
	}

	public int getPBES2EncryptionAlgorithm() {
		return FPBES2EncryptionAlgorithm;
	}

	public int getPBES2HashAlgorithm() {
		return FPBES2HashAlgorithm;
	}

	public final String getPassword() {
		return FPassword;
	}

	public boolean getUseEmptyPasswordWorkaround() {
		return FUseEmptyPasswordWorkaround;
	}



}
