/*
 * Produces numeric one-time passwords from a shared secret and a moving counter. The int overload
 * turns the counter into an 8-byte block and hands it to the byte overload. The byte overload keys
 * a hash with FKeySecret through HMAC key material, then truncates the digest to a 31-bit number.
 * It renders that number as a decimal string of FPasswordLen digits, padded with zeros. The key
 * and the length must both be set, through the two-argument constructor or the setters, before any
 * password can be made; the hash algorithm is fixed at construction.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElHOTPPasswordGenerator extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}

	protected byte[] FKeySecret;
	protected int FPasswordLen;
	/**
	 * Algorithm identifier passed to TElHashFunction; both constructors set the same value and no
	 * setter changes it.
	 */
	protected int FHashAlgorithm;

	/**
	 * Negative counters are rejected; a valid counter is formatted as 16 hex digits and decoded to
	 * eight bytes, so counter 5 ends in the byte 0x05.
	 */
	public String generatePassword(int Counter) {
		if (Counter < 0) {
			throw new EElOTPError("Counter value is incorrect");
		}
		return generatePassword(SBEncoding.base16DecodeString(SBUtils.intToHex(Counter, 16)));
	}
	
	/**
	 * Accepts 1 to 8 bytes of counter data; empty, null or longer input throws before any hashing
	 * starts, as do a missing key or a length of 0 or less.
	 */
	public String generatePassword(byte[] HashedData) {
		int i = 0;
		long l1 = 0;
		short b = 0;
		TElHMACKeyMaterial KeyMaterial = null;
		TElHashFunction HF = null;
		byte[] nonceBytes = new byte[0];
		byte[] code = new byte[0];
		String result;
		if (FKeySecret == null || FKeySecret.length == 0) {
			throw new EElOTPError("Key secret is not set");
		}
		if (FPasswordLen <= 0) {
			throw new EElOTPError("Password length is not set");
		}
		if (HashedData == null || HashedData.length == 0) {
			throw new EElOTPError("Hashed data is empty");
		}
		if (HashedData != null && HashedData.length > 8) {
			throw new EElOTPError("Hashed data is too long");
		}
		// Builds a zeroed 8-byte block so shorter input is padded on the left with zero bytes;
		// e.g. {0x01, 0x02} becomes 00 00 00 00 00 00 01 02.
		nonceBytes = (byte[])ArrayHelper.ensureArray(nonceBytes, new byte[8], false, true);
		for (int ziNonceBytes = 0; ziNonceBytes <= 7; ziNonceBytes++) {
			nonceBytes[ziNonceBytes] = 0;
		}
		// the data is right-aligned in the 8-byte block
		for (int ziHashedData = 0; ziHashedData <= (HashedData != null ? HashedData.length : 0) - 1; ziHashedData++) {
			nonceBytes[(8 - HashedData.length) + ziHashedData] = (byte)(HashedData[ziHashedData] & 255);
		}
		// Key material and hash function are freed in nested finally blocks, so both are released
		// even when hashing or truncation throws.
		KeyMaterial = new TElHMACKeyMaterial(null);
		try {
			KeyMaterial.setKey(FKeySecret);
			HF = new TElHashFunction(FHashAlgorithm, KeyMaterial);
			try {
				HF.reset();
				HF.update(nonceBytes, 0, nonceBytes.length);
				code = HF.finish();
				// dynamic truncation: the low nibble of the last byte selects the offset
				b = (short)((short)(code[(code != null ? code.length : 0) - 1] & 255) & 15);
				// Masking the first selected byte with 127 drops its top bit, so the four bytes
				// form a non-negative value below 2^31 that fits an int. E.g. a last digest byte
				// of 0x5A gives offset 10 and reads bytes 10 to 13; the offset can reach 15, so
				// the digest must be at least 19 bytes long.
				l1 = (long)(((short)((short)(code[b] & 255) & 127)) << 24);
				l1 = l1 + (int)(((int)(code[b + 1] & 255)) << 16);
				l1 = l1 + (int)(((int)(code[b + 2] & 255)) << 8);
				l1 = l1 + (int)(code[b + 3] & 255);
				// For length 6 the value is reduced modulo 1,000,000; lengths of 10 or more skip
				// the reduction and keep the full 31-bit value, which has at most 10 digits.
				if (FPasswordLen < 10)
				{
					i = (int)(Math.pow(10, FPasswordLen));
					l1 = l1 % i;
				}
				result = SBStrUtils.intToStr((int)(l1));
				// Zeros are put in front until the string reaches FPasswordLen; e.g. value 1234
				// with length 6 yields "001234".
				while ((result == null ? 0 : result.length()) < FPasswordLen) {
					String[] padded = new String[1];
					ArrayHelper.initStringElement(padded, 0);
					padded[0] = result;
					ArrayHelper.concatInto("0", result, padded);
					result = padded[0];
				}
			} finally {
				// The digest buffer is released only here, after the result string has been built
				// from it.
				Object[] hashFunctionRef = {HF};
				SBUtils.freeAndNil(hashFunctionRef);
				HF = (TElHashFunction)hashFunctionRef[0];
				byte[][] codeRef = new byte[1][];
				ArrayHelper.initBytesElement(codeRef, 0);
				codeRef[0] = code;
				SBUtils.releaseArray(codeRef);
			}
		} finally {
			Object[] keyMaterialRef = {KeyMaterial};
			SBUtils.freeAndNil(keyMaterialRef);
			KeyMaterial = (TElHMACKeyMaterial)keyMaterialRef[0];
		}
		return result;
	}
	
	/**
	 * Dispatches through CreateInvoker to the create__fpcvirtualclassmethod__ found on class c, so
	 * a subclass passed as c can supply its own factory; "[B" is the JVM name of byte[].
	 */
	static public TElHOTPPasswordGenerator create(Class c, byte[] KeySecret, int PasswordLen) throws ClassNotFoundException {
		CreateInvoker invoker = new CreateInvoker();
		Class byteArrayClass = Class.forName("[B");
		Class[] params = {Class.class, byteArrayClass, int.class};
		new CreateInvoker(c, "create__fpcvirtualclassmethod__", params).fpcDeepCopy(invoker);
		return invoker.invoke(KeySecret, PasswordLen);
	}
	
	static public TElHOTPPasswordGenerator create__fpcvirtualclassmethod__(Class c, byte[] KeySecret, int PasswordLen) {
		return new TElHOTPPasswordGenerator(KeySecret, PasswordLen);
	}
	
	static public void fpc_init_typed_consts_helper() {
		
	}
	
	/**
	 * Leaves the key empty and the length 0, so generatePassword throws until both are set.
	 */
	public TElHOTPPasswordGenerator() {
		super();
		
		FKeySecret = SBUtils.emptyArray();
		FPasswordLen = 0;
		FHashAlgorithm = 29441;
		
	}
	
	public TElHOTPPasswordGenerator(byte[] KeySecret, int PasswordLen) {
		super();
		
		FKeySecret = SBBufferUtils.cloneArray(KeySecret);
		FPasswordLen = PasswordLen;
		FHashAlgorithm = 29441;
		
	}
	
	@Override
	public void Destroy() {
		byte[][] keySecretRef = new byte[1][];
		ArrayHelper.initBytesElement(keySecretRef, 0);
		keySecretRef[0] = FKeySecret;
		SBUtils.releaseArray(keySecretRef);
		FKeySecret = keySecretRef[0];
		super.Destroy();
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller reach the generator.
	 */
	public final byte[] getKeySecret() {
		return FKeySecret;
	}
	
	public int getPasswordLen() {
		return FPasswordLen;
	}
	
	public final void setKeySecret(byte[] Value) {
		FKeySecret = SBBufferUtils.cloneArray(Value);
	}
	
	public void setPasswordLen(int Value) {
		FPasswordLen = Value;
	}

	// Calls create__fpcvirtualclassmethod__ on the class passed to create
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}

		public CreateInvoker() {
		}

		public final TElHOTPPasswordGenerator invoke(byte[] KeySecret, int PasswordLen) {
			return (TElHOTPPasswordGenerator)invokeObjectFunc(new Object[]{KeySecret, PasswordLen});
		}
	}
}
