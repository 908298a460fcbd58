/*
 * Implements Elgamal encryption, decryption, signing and verification on top of
 * TElBuiltInPublicKeyCrypto as init, update and final sequences. Each Init call checks the key
 * material and empties FSpool. The Update calls append input to FSpool, except that signing and
 * verifying with FInputIsHash false feed it to FHashFunction. Each Final call turns the key
 * properties and gathered bytes into TLInt values, runs SBElgamal or the global async calculator,
 * and hands the encoded result to writeToOutput. The static create methods route construction
 * through an invoker that calls a named static method on a given class. Final calls read FSpool,
 * FSignature and FHashFunction as the matching Init left them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInElgamalPublicKeyCrypto extends TElBuiltInPublicKeyCrypto 
{
    /**
     * Created by signInit and verifyInit only when FInputIsHash is false. signFinal or verifyFinal
     * consumes and frees it, and Destroy frees it if it is still set.
     */
    TElBuiltInHashFunction FHashFunction;
	/**
	 * Copy of the encoded signature taken by verifyInit; verifyFinal decodes it into its r and s
	 * parts.
	 */
	byte[] FSignature;
	/**
	 * Input gathered by the Update methods and emptied by every Init method. The Final methods
	 * read it whole as ciphertext, plaintext or, when FInputIsHash is true, the ready-made hash.
	 */
	byte[] FSpool;
	/**
	 * Hash algorithm handed to TElBuiltInHashFunction when input is hashed here. The constructors
	 * and reset set it to 28929, and setHashAlgorithm overrides it.
	 */
	int FHashAlgorithm;

	static {
		fpc_init_typed_consts_helper();
	}
	
public TElBuiltInElgamalPublicKeyCrypto() {
	
	super();
	// Same default as the other constructors and reset, so every instance starts with the same
	// hash algorithm.
	FHashAlgorithm = 28929;
}

/**
 * Builds an invoker from c, the target method name and its parameter types, copies it into a blank
 * invoker and calls that. The instance therefore comes from whatever that static method returns
 * for the given class.
 */
public static TElBuiltInElgamalPublicKeyCrypto create(Class c) {
    CreateNoArgInvoker __fpc_virtualclassmethod_pv_t = new CreateNoArgInvoker();
    CreateNoArgInvoker __fpc_virtualclassmethod_pv_r = new CreateNoArgInvoker(
            c, "create__fpcvirtualclassmethod__", new Class[] {
                    Class.class});
    __fpc_virtualclassmethod_pv_r.fpcDeepCopy(__fpc_virtualclassmethod_pv_t);
    return __fpc_virtualclassmethod_pv_t.invoke();
}

/**
 * Target of create(Class); it ignores c and builds a plain instance.
 */
public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class c) {
    return new TElBuiltInElgamalPublicKeyCrypto();
}

public static boolean isAlgorithmSupported(Class c, int algorithm) {
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, algorithm);
}

public TElBuiltInElgamalPublicKeyCrypto(int algorithm) {
	super();
	// The check is made with getClass(), so the runtime class is asked. A rejected value is
	// formatted into the error message with code 88081.
	if (!isAlgorithmSupported(getClass(), algorithm)) {
		throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
	}
	FHashAlgorithm = 28929;
}

/**
 * Same invoker route as create(Class), with the int passed to the target method as its argument.
 */
public static TElBuiltInElgamalPublicKeyCrypto create(Class c, int algorithm) {
    CreateIntInvoker __fpc_virtualclassmethod_pv_t = new CreateIntInvoker();
    CreateIntInvoker __fpc_virtualclassmethod_pv_r = new CreateIntInvoker(
            c, "create__fpcvirtualclassmethod__", new Class[] {
                    Class.class, int.class});
    __fpc_virtualclassmethod_pv_r.fpcDeepCopy(__fpc_virtualclassmethod_pv_t);
    return __fpc_virtualclassmethod_pv_t.invoke(algorithm);
}

public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class c, int algorithm) {
    return new TElBuiltInElgamalPublicKeyCrypto(algorithm);
}

public static boolean isAlgorithmSupported(Class c, byte[] oid) {
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, oid);
}

public TElBuiltInElgamalPublicKeyCrypto(byte[] oid) {
	super();
	// An unsupported oid is reported in the message through its text form from
	// SBStrUtils.oidToStr.
	if (!isAlgorithmSupported(getClass(), oid)) {
		throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
	}
	FHashAlgorithm = 28929;
}

/**
 * Same invoker route as create(Class), with the oid bytes passed to the target method.
 */
public static TElBuiltInElgamalPublicKeyCrypto create(Class c, byte[] oid) {
    CreateBytesInvoker __fpc_virtualclassmethod_pv_t = new CreateBytesInvoker();
    CreateBytesInvoker __fpc_virtualclassmethod_pv_r = new CreateBytesInvoker(
            c, "create__fpcvirtualclassmethod__", new Class[] {
                    Class.class, byte[].class});
    __fpc_virtualclassmethod_pv_r.fpcDeepCopy(__fpc_virtualclassmethod_pv_t);
    return __fpc_virtualclassmethod_pv_t.invoke(oid);
}

public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class c, byte[] oid) {
    return new TElBuiltInElgamalPublicKeyCrypto(oid);
}

/**
 * Empty; the static initializer calls it once when the class loads.
 */
public static void fpc_init_typed_consts_helper() 
{
}

public static String getDescription(Class c) {
    return TElBuiltInPublicKeyCrypto.getDescription(c);
}

/**
 * Returns fixed text, while getDescription(Class) delegates to the base class instead.
 */
public static String getDescription__fpcvirtualclassmethod__(Class c) {
    return "Implements Elgamal encryption and signing functions";
}

public static String getName(Class c) {
    return TElBuiltInPublicKeyCrypto.getName(c);
}

public static String getName__fpcvirtualclassmethod__(Class c) {
    return "Elgamal";
}

/**
 * Accepts only the single value 29699, the same value setKeyMaterial and estimateOutputSize demand
 * of a key's algorithm.
 */
public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, int algorithm) {
    return algorithm == 29699;
}

/**
 * Rejects every oid.
 */
public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, byte[] oid) {
    return false;
}

@Override
public void Destroy()  {

	// Frees a hash function left over from a sign or verify that was started but not finished,
	// then lets the base class clean up. The one-slot array lets freeAndNil replace the reference,
	// which is then stored back in the field.
	if (FHashFunction != null) {
		Object[] ref_hashFunction = new Object[] { FHashFunction };
		SBUtils.freeAndNil(ref_hashFunction);
		FHashFunction = (TElBuiltInHashFunction) ref_hashFunction[0];
	}
	super.Destroy();

}

@Override
public void decryptFinal() 
{

	// Byte buffers are declared outside the try so the outer finally can release each of them,
	// including ones that were never filled.
	byte[] a = new byte[0];
	byte[] b = new byte[0];
	byte[] encrypted = new byte[0];
	byte[] modulus = new byte[0];
	byte[] dgst = new byte[0];
	byte[] priv = new byte[0];
	try 
	{
		// Each TLInt is created through a one-slot array because lCreate hands it back in that
		// slot.
		TLInt[] ref_message = new TLInt[1];
		SBMath.lCreate(ref_message);
		TLInt message = ref_message[0];
		TLInt[] ref_p = new TLInt[1];
		SBMath.lCreate(ref_p);
		TLInt p = ref_p[0];
		TLInt[] ref_g = new TLInt[1];
		SBMath.lCreate(ref_g);
		TLInt g = ref_g[0];
		TLInt[] ref_x = new TLInt[1];
		SBMath.lCreate(ref_x);
		TLInt x = ref_x[0];
		TLInt[] ref_ea = new TLInt[1];
		SBMath.lCreate(ref_ea);
		TLInt ea = ref_ea[0];
		TLInt[] ref_eb = new TLInt[1];
		SBMath.lCreate(ref_eb);
		TLInt eb = ref_eb[0];
		try 
		{
			// P, G and X are read from the key, with an empty array passed as the default value.
			modulus = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
			dgst = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
			priv = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
			
			ref_message = new TLInt[] { message };
			// The message TLInt is loaded from FSpool here, but decrypt is then given it as the
			// place for its result, and that result is what gets written out.
			SBMath.pointerToLInt(ref_message, FSpool);
			message = ref_message[0];
			ref_p = new TLInt[] { p };
			SBMath.pointerToLInt(ref_p, modulus);
			p = ref_p[0];
			ref_g = new TLInt[] { g };
			SBMath.pointerToLInt(ref_g, dgst);
			g = ref_g[0];
			ref_x = new TLInt[] { x };
			SBMath.pointerToLInt(ref_x, priv);
			x = ref_x[0];
			
			// the first pass only yields the sizes of both parts
			byte[][] ref_a = new byte[1][];
			ArrayHelper.initializeArray(ref_a, 0);
			ref_a[0] = a;
			int[] ref_a_len = new int[] { 0 };
			byte[][] ref_b = new byte[1][];
			ArrayHelper.initializeArray(ref_b, 0);
			ref_b[0] = b;
			int[] ref_b_len = new int[] { 0 };
			SBElgamal.decodeResult(FSpool, ref_a, ref_a_len, ref_b, ref_b_len);
			a = ref_a[0];
			b = ref_b[0];
			// Buffers are sized from the lengths the first pass reported; for example, parts of
			// 128 and 128 bytes give two 128-byte arrays.
			a = (byte[]) ArrayHelper.resizeArray(a, new byte[ref_a_len[0]], false, true);
			b = (byte[]) ArrayHelper.resizeArray(b, new byte[ref_b_len[0]], false, true);
			
			ref_a = new byte[1][];
			ArrayHelper.initializeArray(ref_a, 0);
			ref_a[0] = a;
			// The lengths from the first pass are carried into fresh slots for the second pass.
			ref_a_len = new int[] { ref_a_len[0] };
			ref_b = new byte[1][];
			ArrayHelper.initializeArray(ref_b, 0);
			ref_b[0] = b;
			ref_b_len = new int[] { ref_b_len[0] };
			// Only the second pass is checked. A malformed FSpool makes it return false, and
			// decryption stops with an error before any output is written.
			if (!SBElgamal.decodeResult(FSpool, ref_a, ref_a_len, ref_b, ref_b_len)) {
				throw new EElBuiltInCryptoProviderError("Invalid encrypted data");
			}
			a = ref_a[0];
			b = ref_b[0];
			
			ref_ea = new TLInt[] { ea };
			// Only the reported number of bytes of each part is converted, not the whole array.
			SBMath.pointerToLInt(ref_ea, a, ref_a_len[0]);
			ea = ref_ea[0];
			ref_eb = new TLInt[] { eb };
			SBMath.pointerToLInt(ref_eb, b, ref_b_len[0]);
			eb = ref_eb[0];
			
			SBElgamal.decrypt(p, g, x, ea, eb, message);
			// The output buffer holds four bytes per unit of message.Length; for example, Length
			// 32 gives 128 bytes. lIntToPointer gets the length slot, and the count it leaves
			// there is what is written.
			int[] ref_encrypted_len = new int[] { message.Length << 2 };
			encrypted = (byte[]) ArrayHelper.resizeArray(encrypted, new byte[ref_encrypted_len[0]], false, true);
			byte[][] ref_encrypted = new byte[1][];
			ArrayHelper.initializeArray(ref_encrypted, 0);
			ref_encrypted[0] = encrypted;
			SBMath.lIntToPointer(message, ref_encrypted, ref_encrypted_len);
			encrypted = ref_encrypted[0];
			writeToOutput(encrypted, 0, ref_encrypted_len[0]);
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] { message });
			SBMath.lDestroy(new TLInt[] { p });
			SBMath.lDestroy(new TLInt[] { g });
			SBMath.lDestroy(new TLInt[] { x });
			SBMath.lDestroy(new TLInt[] { ea });
			SBMath.lDestroy(new TLInt[] { eb });
		}
	}
	finally
	{
		// Runs even when decoding or decryption throws, so the key bytes in modulus, dgst and priv
		// and the intermediate buffers reach releaseArray on every path.
		byte[][] ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = a;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = b;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = encrypted;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = modulus;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = dgst;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = priv;
		SBUtils.releaseArray(ref_release);
	}
}

@Override
public void decryptInit() 
{
	// Decryption needs a secret key, so a null key or one without the secret part is rejected
	// before any input is accepted.
	if ((FKeyMaterial == null) || (!FKeyMaterial.getIsSecret())) {
		throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}
	// Starting a new operation discards input left over from an earlier one.
	FSpool = new byte[0];
}

@Override
public void decryptUpdate(byte[] buffer, int offset, int size) 
{
	// Appends size bytes from buffer at offset to the end of FSpool. For example, 10 spooled bytes
	// plus 6 new ones give a 16-byte FSpool with the new bytes at 10 to 15. A null FSpool counts
	// as empty.
	int oldLen = (FSpool != null) ? FSpool.length : 0;
	SBBufferUtils.sbMove(buffer, offset, FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[oldLen + size], false, true), oldLen, size);
}

@Override
public void encryptFinal() 
{

	byte[] a = new byte[0];
	byte[] b = new byte[0];
	byte[] encoded = new byte[0];
	byte[] modulus = new byte[0];
	byte[] dgst = new byte[0];
	byte[] pub = new byte[0];
	try 
	{
		TLInt[] ref_message = new TLInt[1];
		SBMath.lCreate(ref_message);
		TLInt message = ref_message[0];
		TLInt[] ref_p = new TLInt[1];
		SBMath.lCreate(ref_p);
		TLInt p = ref_p[0];
		TLInt[] ref_g = new TLInt[1];
		SBMath.lCreate(ref_g);
		TLInt g = ref_g[0];
		TLInt[] ref_y = new TLInt[1];
		SBMath.lCreate(ref_y);
		TLInt y = ref_y[0];
		TLInt[] ref_ea = new TLInt[1];
		SBMath.lCreate(ref_ea);
		TLInt ea = ref_ea[0];
		TLInt[] ref_eb = new TLInt[1];
		SBMath.lCreate(ref_eb);
		TLInt eb = ref_eb[0];
		try 
		{
			// When the key carries a computation token, the global async calculator finishes the
			// encryption from that token and the message alone, and P, G and Y are not read.
			if ((getKeyMaterial() instanceof TElBuiltInElgamalCryptoKey) && (((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken != null)) 
			{
				try 
				{
					ref_message = new TLInt[] { message };
					SBMath.pointerToLInt(ref_message, FSpool);
					message = ref_message[0];
					SBPKIAsync.getGlobalAsyncCalculator().endElgamalEncryption(((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken, message, ea, eb);
				}
				finally{
				// The token is handled in finally, so this runs even if the async step throws. The
				// token is freed only when the key's FReleaseToken flag is set; otherwise it stays
				// on the key.
				TElBuiltInElgamalCryptoKey key = (TElBuiltInElgamalCryptoKey) getKeyMaterial();
				if (key.FReleaseToken) {
					Object[] ref_token = new Object[] { key.FToken };
					SBUtils.freeAndNil(ref_token);
					key.FToken = (TElPublicKeyComputationToken) ref_token[0];
				}
				}
			}
			else 
			{
				// Otherwise the two ciphertext parts are computed directly from the key's P, G and
				// Y properties.
				modulus = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
				dgst = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
				pub = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.emptyArray());
				ref_message = new TLInt[] { message };
				SBMath.pointerToLInt(ref_message, FSpool);
				message = ref_message[0];
				ref_p = new TLInt[] { p };
				SBMath.pointerToLInt(ref_p, modulus);
				p = ref_p[0];
				ref_g = new TLInt[] { g };
				SBMath.pointerToLInt(ref_g, dgst);
				g = ref_g[0];
				ref_y = new TLInt[] { y };
				SBMath.pointerToLInt(ref_y, pub);
				y = ref_y[0];
				SBElgamal.encrypt(message, p, g, y, ea, eb);
			}
			// Both branches leave the result in ea and eb, which become byte arrays of four bytes
			// per unit of Length before encoding.
			a = (byte[]) ArrayHelper.resizeArray(a, new byte[ea.Length << 2], false, true);
			b = (byte[]) ArrayHelper.resizeArray(b, new byte[eb.Length << 2], false, true);
			byte[][] ref_a = new byte[1][];
			ArrayHelper.initializeArray(ref_a, 0);
			ref_a[0] = a;
			SBMath.lIntToPointer(ea, ref_a);
			a = ref_a[0];
			byte[][] ref_b = new byte[1][];
			ArrayHelper.initializeArray(ref_b, 0);
			ref_b[0] = b;
			SBMath.lIntToPointer(eb, ref_b);
			b = ref_b[0];
			// the first pass only yields the encoded size
			byte[][] ref_encoded = new byte[1][];
			ArrayHelper.initializeArray(ref_encoded, 0);
			ref_encoded[0] = encoded;
			int[] ref_encoded_len = new int[] { 0 };
			SBElgamal.encodeResult(a, b, ref_encoded, ref_encoded_len);
			encoded = ref_encoded[0];
			encoded = (byte[]) ArrayHelper.resizeArray(encoded, new byte[ref_encoded_len[0]], false, true);
			ref_encoded = new byte[1][];
			ArrayHelper.initializeArray(ref_encoded, 0);
			ref_encoded[0] = encoded;
			ref_encoded_len = new int[] { ref_encoded_len[0] };
			// The second pass fills the buffer sized by the first, and the length it reports is
			// what gets written.
			SBElgamal.encodeResult(a, b, ref_encoded, ref_encoded_len);
			encoded = ref_encoded[0];
			writeToOutput(encoded, 0, ref_encoded_len[0]);
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] { message });
			SBMath.lDestroy(new TLInt[] { p });
			SBMath.lDestroy(new TLInt[] { g });
			SBMath.lDestroy(new TLInt[] { y });
			SBMath.lDestroy(new TLInt[] { ea });
			SBMath.lDestroy(new TLInt[] { eb });
		}
	}
	finally
	{
		byte[][] ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = a;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = b;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = encoded;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = modulus;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = dgst;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = pub;
		SBUtils.releaseArray(ref_release);
	}
}

@Override
public void encryptInit() 
{
	// Encryption needs a key with its public part.
	if ((FKeyMaterial == null) || (!FKeyMaterial.getIsPublic())) {
		throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}
	FSpool = new byte[0];
}

@Override
public void encryptUpdate(byte[] buffer, int offset, int size) 
{
	int oldLen = (FSpool != null) ? FSpool.length : 0;
	SBBufferUtils.sbMove(buffer, offset, FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[oldLen + size], false, true), oldLen, size);
}

@Override
public long estimateOutputSize(byte[] rawData, long rdSize, long rdItemSize, TSBBuiltInPublicKeyOperation operation) 
{
	// Rejects key material of any other algorithm before its size is used.
	if (getKeyMaterial().getAlgorithm() != 29699) {
		throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}
	// Modulus size in bytes from the key's bit count; for example, 1024 bits give 128.
	int modSize = getKeyMaterial().getBits() >>> 3;
	// For ordinal 0, an input item longer than the modulus is refused, such as 129 bytes against a
	// 128-byte modulus.
	if (operation.fpcOrdinal() == 0 && modSize < rdItemSize) {
		throw new EElBuiltInCryptoProviderError("Input too long");
	}
	switch(operation.fpcOrdinal())
	{
		case 0 :
		case 3 :
			// Ordinals 0 and 3 allow two modulus-sized values plus 16 bytes, e.g. 2 × 128 + 16 =
			// 272 for a 1024-bit key. Ordinal 1 returns the modulus size alone, and any other
			// ordinal returns 0.
			modSize = (modSize << 1) + 16;
			break;
		case 1 :
			break;
		default:
			return 0L;
	}
	return modSize;
}

public int getHashAlgorithm() 
{
	return FHashAlgorithm;
}

@Override
public boolean getSupportsEncryption() 
{
	return true;
}

@Override
public boolean getSupportsSigning() 
{
	return true;
}

@Override
public void reset() 
{
	super.reset();
	// After reset, input is taken as a ready hash, so signing and verifying spool it rather than
	// hash it until FInputIsHash is set otherwise.
	FInputIsHash = true;
	FHashAlgorithm = 28929;
}

public void setHashAlgorithm(int value) 
{
	FHashAlgorithm = value;
}

@Override
public void setKeyMaterial(TElCustomCryptoKey key) 
{
	// A null key fails on getAlgorithm, and any other algorithm value is refused. The key is
	// stored by reference; public or secret parts are checked later by decryptInit, encryptInit
	// and verifyInit.
	if (key.getAlgorithm() != 29699) {
		throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}
	FKeyMaterial = key;
}

@Override
public void signFinal(byte[][] signature, int sigOffset, int[] sigSize) 
{
	byte[] hash = new byte[0];
	byte[] r = new byte[0];
	byte[] s = new byte[0];
	byte[] message = new byte[0];
	byte[] modulus = new byte[0];
	byte[] dgst = new byte[0];
	byte[] priv = new byte[0];
	try 
	{
		// FFinished makes the signature be computed once, and later calls skip straight to copying
		// the stored output.
		if (!FFinished) 
		{
			if (!FInputIsHash) 
			{
				// The hash is finished and the hash function freed at once, so it cannot be
				// finished twice.
				hash = FHashFunction.finish();
				Object[] ref_hashFunction = new Object[] { FHashFunction };
				SBUtils.freeAndNil(ref_hashFunction);
				FHashFunction = (TElBuiltInHashFunction) ref_hashFunction[0];
			}
			else 
			{
				// With FInputIsHash, the spooled input is copied unchanged as the hash; for
				// example, a 32-byte FSpool gives a 32-byte hash.
				hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[(FSpool != null) ? FSpool.length : 0], false, true);
				SBBufferUtils.sbMove(FSpool, 0, hash, 0, (hash != null) ? hash.length : 0);
			}
			TLInt[] ref_p = new TLInt[1];
			SBMath.lCreate(ref_p);
			TLInt p = ref_p[0];
			TLInt[] ref_g = new TLInt[1];
			SBMath.lCreate(ref_g);
			TLInt g = ref_g[0];
			TLInt[] ref_x = new TLInt[1];
			SBMath.lCreate(ref_x);
			TLInt x = ref_x[0];
			TLInt[] ref_lr = new TLInt[1];
			SBMath.lCreate(ref_lr);
			TLInt lr = ref_lr[0];
			TLInt[] ref_ls = new TLInt[1];
			SBMath.lCreate(ref_ls);
			TLInt ls = ref_ls[0];
			TLInt[] ref_m = new TLInt[1];
			SBMath.lCreate(ref_m);
			TLInt m = ref_m[0];
			try 
			{
				// With a token on the key, the async calculator produces the signature from the
				// token, X and the hash; P and G are not loaded on this path.
				if ((getKeyMaterial() instanceof TElBuiltInElgamalCryptoKey) && (((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken != null)) 
				{
					priv = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
					ref_x = new TLInt[] { x };
					SBMath.pointerToLInt(ref_x, priv);
					x = ref_x[0];
					ref_m = new TLInt[] { m };
					SBMath.pointerToLInt(ref_m, hash, 0, (hash != null) ? hash.length : 0);
					m = ref_m[0];
					try 
					{
						SBPKIAsync.getGlobalAsyncCalculator().endElgamalSigning(((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken, x, m, lr, ls);
					}
					finally{
					// As in encryptFinal, the token is freed after the attempt only if
					// FReleaseToken is set.
					TElBuiltInElgamalCryptoKey key = (TElBuiltInElgamalCryptoKey) getKeyMaterial();
					if (key.FReleaseToken) {
						Object[] ref_token = new Object[] { key.FToken };
						SBUtils.freeAndNil(ref_token);
						key.FToken = (TElPublicKeyComputationToken) ref_token[0];
					}
					}
				}
				else 
				{
					// Otherwise r and s are computed directly from the hash and the key's P, G and
					// X.
					modulus = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
					priv = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
					dgst = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
					ref_m = new TLInt[] { m };
					SBMath.pointerToLInt(ref_m, hash);
					m = ref_m[0];
					ref_p = new TLInt[] { p };
					SBMath.pointerToLInt(ref_p, modulus);
					p = ref_p[0];
					ref_g = new TLInt[] { g };
					SBMath.pointerToLInt(ref_g, dgst);
					g = ref_g[0];
					ref_x = new TLInt[] { x };
					SBMath.pointerToLInt(ref_x, priv);
					x = ref_x[0];
					SBElgamal.sign(m, p, g, x, lr, ls);
				}
				// r and s become byte arrays of four bytes per unit of Length, then are encoded
				// together by the same two-pass encodeResult used for encryption.
				r = (byte[]) ArrayHelper.resizeArray(r, new byte[lr.Length << 2], false, true);
				s = (byte[]) ArrayHelper.resizeArray(s, new byte[ls.Length << 2], false, true);
				byte[][] ref_r = new byte[1][];
				ArrayHelper.initializeArray(ref_r, 0);
				ref_r[0] = r;
				SBMath.lIntToPointer(lr, ref_r);
				r = ref_r[0];
				byte[][] ref_s = new byte[1][];
				ArrayHelper.initializeArray(ref_s, 0);
				ref_s[0] = s;
				SBMath.lIntToPointer(ls, ref_s);
				s = ref_s[0];
				// the first pass only yields the encoded size
				byte[][] ref_message = new byte[1][];
				ArrayHelper.initializeArray(ref_message, 0);
				ref_message[0] = message;
				int[] ref_message_len = new int[] { 0 };
				SBElgamal.encodeResult(r, s, ref_message, ref_message_len);
				message = ref_message[0];
				message = (byte[]) ArrayHelper.resizeArray(message, new byte[ref_message_len[0]], false, true);
				ref_message = new byte[1][];
				ArrayHelper.initializeArray(ref_message, 0);
				ref_message[0] = message;
				ref_message_len = new int[] { ref_message_len[0] };
				SBElgamal.encodeResult(r, s, ref_message, ref_message_len);
				message = ref_message[0];
				writeToOutput(message, 0, ref_message_len[0]);
			}
			finally
			{
				SBMath.lDestroy(new TLInt[] { p });
				SBMath.lDestroy(new TLInt[] { g });
				SBMath.lDestroy(new TLInt[] { x });
				SBMath.lDestroy(new TLInt[] { lr });
				SBMath.lDestroy(new TLInt[] { ls });
				SBMath.lDestroy(new TLInt[] { m });
			}
			// Set only after the signature has been produced and written; an exception skips it.
			FFinished = true;
		}
		// For non-stream output the caller's array slot decides the outcome: a null or empty
		// buffer only asks for the size, while a real buffer must have room.
		if (!FOutputIsStream) 
		{
			byte[] sigBuffer = signature[0];
			int outputLen = (FOutput != null) ? FOutput.length : 0;
			if ((sigBuffer != null) && (sigBuffer.length != 0)) 
			{
				// sigSize[0] holds the caller's capacity on entry and the signature length on
				// return. A 100-byte signature with capacity 80 throws; with capacity 120 it is
				// copied at sigOffset and sigSize[0] becomes 100.
				if (outputLen > sigSize[0]) {
					throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
				}
				sigSize[0] = outputLen;
				SBBufferUtils.sbMove(FOutput, 0, sigBuffer, sigOffset, outputLen);
			}
			else 
			{
				sigSize[0] = outputLen;
			}
		}
	}
	finally
	{
		// Releases every local buffer, including the private key bytes, whether signing succeeded
		// or threw.
		byte[][] ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = hash;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = r;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = s;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = message;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = modulus;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = dgst;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = priv;
		SBUtils.releaseArray(ref_release);
	}
}

@Override
public void signInit(boolean hashOperation) 
{
	// Only a null key is refused here.
	if (FKeyMaterial == null) {
		throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}
	FSpool = new byte[0];
	// A hash function is created only when input is raw data; otherwise input is spooled as the
	// hash itself.
	if (!FInputIsHash) {
		FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, null, null);
	}
}

@Override
public void signUpdate(byte[] buffer, int offset, int size) 
{
	// Raw input goes to the hash function, while ready-hash input is appended to FSpool as in
	// decryptUpdate.
	if (!FInputIsHash) {
		FHashFunction.update(buffer, offset, size);
	}
	else 
	{
		int oldLen = (FSpool != null) ? FSpool.length : 0;
		SBBufferUtils.sbMove(buffer, offset, FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[oldLen + size], false, true), oldLen, size);
	}
}

@Override
public int verifyFinal() 
{
	// 0 means the signature matched, and 1 means it failed to decode or did not verify. Exceptions
	// from key handling or hashing propagate instead.
	int result = 0;
	byte[] r = new byte[0];
	byte[] s = new byte[0];
	byte[] hash = new byte[0];
	byte[] modulus = new byte[0];
	byte[] dgst = new byte[0];
	byte[] pub = new byte[0];
	try 
	{
		// The hash is obtained as in signFinal, either finished from the hash function or copied
		// from FSpool.
		if (!FInputIsHash) 
		{
			hash = FHashFunction.finish();
			Object[] ref_hashFunction = new Object[] { FHashFunction };
			SBUtils.freeAndNil(ref_hashFunction);
			FHashFunction = (TElBuiltInHashFunction) ref_hashFunction[0];
		}
		else 
		{
			hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[(FSpool != null) ? FSpool.length : 0], false, true);
			SBBufferUtils.sbMove(FSpool, 0, hash, 0, (FSpool != null) ? FSpool.length : 0);
		}
		TLInt[] ref_m = new TLInt[1];
		SBMath.lCreate(ref_m);
		TLInt m = ref_m[0];
		TLInt[] ref_p = new TLInt[1];
		SBMath.lCreate(ref_p);
		TLInt p = ref_p[0];
		TLInt[] ref_g = new TLInt[1];
		SBMath.lCreate(ref_g);
		TLInt g = ref_g[0];
		TLInt[] ref_y = new TLInt[1];
		SBMath.lCreate(ref_y);
		TLInt y = ref_y[0];
		TLInt[] ref_lr = new TLInt[1];
		SBMath.lCreate(ref_lr);
		TLInt lr = ref_lr[0];
		TLInt[] ref_ls = new TLInt[1];
		SBMath.lCreate(ref_ls);
		TLInt ls = ref_ls[0];
		try 
		{
			// Only the public P, G and Y properties are needed to verify.
			modulus = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
			dgst = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
			pub = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.emptyArray());
			ref_p = new TLInt[] { p };
			SBMath.pointerToLInt(ref_p, modulus);
			p = ref_p[0];
			ref_g = new TLInt[] { g };
			SBMath.pointerToLInt(ref_g, dgst);
			g = ref_g[0];
			ref_y = new TLInt[] { y };
			SBMath.pointerToLInt(ref_y, pub);
			y = ref_y[0];
			// the first pass only yields the sizes of both parts
			byte[][] ref_r = new byte[1][];
			ArrayHelper.initializeArray(ref_r, 0);
			ref_r[0] = r;
			int[] ref_r_len = new int[] { 0 };
			byte[][] ref_s = new byte[1][];
			ArrayHelper.initializeArray(ref_s, 0);
			ref_s[0] = s;
			int[] ref_s_len = new int[] { 0 };
			SBElgamal.decodeResult(FSignature, ref_r, ref_r_len, ref_s, ref_s_len);
			r = ref_r[0];
			s = ref_s[0];
			r = (byte[]) ArrayHelper.resizeArray(r, new byte[ref_r_len[0]], false, true);
			s = (byte[]) ArrayHelper.resizeArray(s, new byte[ref_s_len[0]], false, true);
			ref_r = new byte[1][];
			ArrayHelper.initializeArray(ref_r, 0);
			ref_r[0] = r;
			ref_r_len = new int[] { ref_r_len[0] };
			ref_s = new byte[1][];
			ArrayHelper.initializeArray(ref_s, 0);
			ref_s[0] = s;
			ref_s_len = new int[] { ref_s_len[0] };
			// A signature that does not decode into two parts is reported as 1 rather than thrown,
			// unlike the error decryptFinal raises.
			boolean decoded = SBElgamal.decodeResult(FSignature, ref_r, ref_r_len, ref_s, ref_s_len);
			r = ref_r[0];
			s = ref_s[0];
			if (!decoded) {
				result = 1;
			}
			else 
			{
				ref_lr = new TLInt[] { lr };
				SBMath.pointerToLInt(ref_lr, r, ref_r_len[0]);
				lr = ref_lr[0];
				ref_ls = new TLInt[] { ls };
				SBMath.pointerToLInt(ref_ls, s, ref_s_len[0]);
				ls = ref_ls[0];
				ref_m = new TLInt[] { m };
				SBMath.pointerToLInt(ref_m, hash);
				m = ref_m[0];
				// Checks r and s against the hash with the key's P, G and Y.
				if (!SBElgamal.verify(m, p, g, y, lr, ls)) {
					result = 1;
				}
				else {
					result = 0;
				}
			}
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] { m });
			SBMath.lDestroy(new TLInt[] { p });
			SBMath.lDestroy(new TLInt[] { g });
			SBMath.lDestroy(new TLInt[] { y });
			SBMath.lDestroy(new TLInt[] { lr });
			SBMath.lDestroy(new TLInt[] { ls });
		}
	}
	finally
	{
		byte[][] ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = r;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = s;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = hash;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = modulus;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = dgst;
		SBUtils.releaseArray(ref_release);
		ref_release = new byte[1][];
		ArrayHelper.initializeArray(ref_release, 0);
		ref_release[0] = pub;
		SBUtils.releaseArray(ref_release);
	}
	return result;
}

@Override
public void verifyInit(boolean hashOperation, byte[] signature, int sigOffset, int sigSize) 
{
	if (FKeyMaterial == null) {
		throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}
	// Verification needs the public part of the key.
	if (!FKeyMaterial.getIsPublic()) {
		throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}
	FSpool = new byte[0];
	// The bytes from sigOffset to sigOffset + sigSize are copied, so later changes to the caller's
	// array do not affect verifyFinal.
	FSignature = (byte[]) ArrayHelper.resizeArray(FSignature, new byte[sigSize], false, true);
	SBBufferUtils.sbMove(signature, sigOffset, FSignature, 0, sigSize);
	if (!FInputIsHash) {
		FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, null, null);
	}
}

@Override
public void verifyUpdate(byte[] buffer, int offset, int size) 
{
	if (!FInputIsHash) {
		FHashFunction.update(buffer, offset, size);
	}
	else 
	{
		int oldLen = (FSpool != null) ? FSpool.length : 0;
		SBBufferUtils.sbMove(buffer, offset, FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[oldLen + size], false, true), oldLen, size);
	}
}

@Override
public void writeToOutput(byte[] data, int offset, int count) 
{
	// Passes the range straight to the base class unchanged.
	super.writeToOutput(data, offset, count);
}

/**
 * Gives create(Class, byte[]) a typed result by passing the oid as the only argument and casting
 * what invokeObjectFunc returns.
 */
public static final class CreateBytesInvoker extends VirtualClassMethodInvoker {
    public CreateBytesInvoker(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public CreateBytesInvoker(Object target, String methodName, Class[] parameterTypes) {
        super(target, methodName, parameterTypes);
    }

    public CreateBytesInvoker() {
        super();
    }

    public final TElBuiltInElgamalPublicKeyCrypto invoke(byte[] oid) {
        return (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(new Object[] {oid});
    }
}

/**
 * Same role for create(Class, int); the int is boxed into the argument array.
 */
public static final class CreateIntInvoker extends VirtualClassMethodInvoker {
    public CreateIntInvoker(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public CreateIntInvoker(Object target, String methodName, Class[] parameterTypes) {
        super(target, methodName, parameterTypes);
    }

    public CreateIntInvoker() {
        super();
    }

    public final TElBuiltInElgamalPublicKeyCrypto invoke(int algorithm) {
        return (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(new Object[] {algorithm});
    }
}

/**
 * Same role for create(Class), with an empty argument array.
 */
public static final class CreateNoArgInvoker extends VirtualClassMethodInvoker {
    public CreateNoArgInvoker(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public CreateNoArgInvoker(Object target, String methodName, Class[] parameterTypes) {
        super(target, methodName, parameterTypes);
    }

    public CreateNoArgInvoker() {
        super();
    }

    public final TElBuiltInElgamalPublicKeyCrypto invoke() {
        return (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(new Object[0]);
    }
}

}
