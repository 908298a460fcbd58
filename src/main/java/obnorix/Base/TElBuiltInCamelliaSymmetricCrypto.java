/*
 * Implements the Camellia cipher on 16-byte blocks, with keys of 16, 24 or 32 bytes picked by an
 * integer algorithm code or an OID byte array. The constructors fix FKeySize and FBlockSize and
 * reject unknown codes or OIDs after the superclass constructor has run. The static create
 * overloads look up create__fpcvirtualclassmethod__ on a caller-supplied class through a typed
 * invoker, and that method calls the matching constructor. setKeyMaterial checks IV and key
 * lengths before handing the key to the superclass. The expandKeyFor methods then fill FKey from
 * FKeyMaterial, and the block methods read FKey, so expansion has to come before any block call.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Built-in Camellia block cipher with a 16-byte block and 128, 192 or 256-bit keys.
 */
class TElBuiltInCamelliaSymmetricCrypto extends TElBuiltInSymmetricCrypto 
{
	/**
	 * Holds the expanded key schedule. Each constructor allocates it, the expandKeyFor methods
	 * fill it, and the block methods read it.
	 */
	protected TSBCamelliaExpandedKey FKey;

	static {
		// The helper has an empty body, so class loading does no extra work here.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Only allocates the key schedule; this constructor sets neither FKeySize nor FBlockSize.
	 */
	public TElBuiltInCamelliaSymmetricCrypto()
	{
		FKey = new TSBCamelliaExpandedKey();
	}

	// Dispatches to the matching create__fpcvirtualclassmethod__ overload of the given class.
	public static TElBuiltInCamelliaSymmetricCrypto create(Class fpcvirtualrefparamcls,
			int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		// The empty invoker receives, by fpcDeepCopy, an invoker bound to the given class, the
		// method name and the (Class, int, mode) signature, and invoke then passes the algorithm
		// and the mode.
		__fpc_virtualclassmethod_pv_t1244 fpcVCM = new __fpc_virtualclassmethod_pv_t1244();
		new __fpc_virtualclassmethod_pv_t1244(fpcvirtualrefparamcls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(fpcVCM);
		return fpcVCM.invoke(algorithm, mode);
	}

	public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(final Class 
						fpcvirtualrefparamcls, int algorithm, final TSBBuiltInSymmetricCryptoMode mode) 
	{
		// The class argument is ignored; the object is always built by the (int, mode)
		// constructor.
		return new TElBuiltInCamelliaSymmetricCrypto(algorithm, mode);
	}

	public static void getDefaultKeyAndBlockLengths(Class fpcvirtualrefparamcls,
			int algorithm, final int[] keyLength, final int[] blockLength) {
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(fpcvirtualrefparamcls, algorithm, keyLength, blockLength);
	}

	// Algorithm codes 28697, 28698 and 28699 select 128, 192 and 256-bit keys.
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(final Class 
						fpcvirtualrefparamcls, int algorithm, final int[] keyLength, final int[] blockLength) 
	{
		// For example, 28698 gives keyLength 24 and blockLength 16. Any other code gives 0,
		// including 28690, which isAlgorithmSupported still accepts.
		switch (algorithm) {
		case 28697:
			keyLength[0] = 16;
			break;
		case 28698:
			keyLength[0] = 24;
			break;
		case 28699:
			keyLength[0] = 32;
			break;
		default:
			keyLength[0] = 0;
			break;
		}
		// Set after the switch, so the block length is 16 even for unknown codes.
		blockLength[0] = 16;
	}

	public static boolean isAlgorithmSupported(Class fpcvirtualrefparamcls, int algorithm) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(fpcvirtualrefparamcls, algorithm);
	}

	public TElBuiltInCamelliaSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
		// An unsupported algorithm is initialised with the default mode before it is rejected.
		super(isAlgorithmSupported__fpcvirtualclassmethod__(TElBuiltInCamelliaSymmetricCrypto.class, algorithm)
				? mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
		FKey = new TSBCamelliaExpandedKey();
		// Key sizes are in bytes. 28690 is supported but leaves FKeySize at 0, so the block
		// methods pass false for the key-size flag.
		if (algorithm == 28690) {
			FKeySize = 0;
			FBlockSize = 16;
		} else if (algorithm == 28697) {
			FBlockSize = 16;
			FKeySize = 16;
		} else if (algorithm == 28698) {
			FBlockSize = 16;
			FKeySize = 24;
		} else if (algorithm == 28699) {
			FBlockSize = 16;
			FKeySize = 32;
		} else
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
	}

	public static TElBuiltInCamelliaSymmetricCrypto create(Class fpcvirtualrefparamcls,
			TSBBuiltInSymmetricCryptoMode mode)
	{
		// Same invoker pattern as the (int, mode) overload, but with the (Class, mode) signature
		// and only the mode as argument.
		__fpc_virtualclassmethod_pv_t1264 fpcVCM = new __fpc_virtualclassmethod_pv_t1264();
		new __fpc_virtualclassmethod_pv_t1264(fpcvirtualrefparamcls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(fpcVCM);
		return fpcVCM.invoke(mode);
	}

	public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(final Class 
						fpcvirtualrefparamcls, final TSBBuiltInSymmetricCryptoMode mode) 
	{
		// Uses the mode-only constructor, so the key size stays 0.
		return new TElBuiltInCamelliaSymmetricCrypto(mode);
	}

	public static void getDefaultKeyAndBlockLengths(Class fpcvirtualrefparamcls,
			byte[] oid, final int[] keyLength, final int[] blockLength) throws ClassNotFoundException {
		// Unlike the int overload, this one declares ClassNotFoundException.
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(fpcvirtualrefparamcls, oid, keyLength, blockLength);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(final Class 
						fpcvirtualrefparamcls, byte[] oid, final int[] keyLength, final int[] blockLength) {
		// OIDs are compared by content. The 192-bit OID gives keyLength 24; an unknown or
		// unmatched OID gives 0, and blockLength is 16 in every case.
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA128_CBC))
			keyLength[0] = 16;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA192_CBC))
			keyLength[0] = 24;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA256_CBC))
			keyLength[0] = 32;
		else
			keyLength[0] = 0;

		blockLength[0] = 16;
	}

	public static boolean isAlgorithmSupported(Class fpcvirtualrefparamcls,
			int algorithm, int variant) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(fpcvirtualrefparamcls, algorithm, variant);
	}
	
	public TElBuiltInCamelliaSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) 
	{
		// The mode goes to the superclass unchecked, unlike the OID constructor, which forces CBC.
		super(mode);
		FKey = new TSBCamelliaExpandedKey();
		FKeySize = 0;
		FBlockSize = 16;
	}

	public static TElBuiltInCamelliaSymmetricCrypto create(Class fpcvirtualrefparamcls,
			byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		// Same invoker pattern, with the (Class, byte[], mode) signature and the OID and mode as
		// arguments.
		__fpc_virtualclassmethod_pv_t1254 fpcVCM = new __fpc_virtualclassmethod_pv_t1254();
		new __fpc_virtualclassmethod_pv_t1254(fpcvirtualrefparamcls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(fpcVCM);
		return fpcVCM.invoke(oid, mode);
	}

	public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(final Class 
						fpcvirtualrefparamcls, byte[] oid, final TSBBuiltInSymmetricCryptoMode mode) 
	{
		return new TElBuiltInCamelliaSymmetricCrypto(oid, mode);
	}

	public static boolean isAlgorithmSupported(Class fpcvirtualrefparamcls, byte[] oid) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(fpcvirtualrefparamcls, oid);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(final Class 
						fpcvirtualrefparamcls, byte[] oid) {
		// True only for the three CBC OIDs, so the OID path accepts CBC variants alone.
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA128_CBC)
				|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA192_CBC)
				|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA256_CBC);
	}
	
	public TElBuiltInCamelliaSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) 
	{
		// The mode check has to run inside the super argument because Java requires the superclass
		// constructor call to come first; an invalid mode therefore throws before the superclass
		// is built.
		super(checkedOIDMode(oid, mode));
		FKey = new TSBCamelliaExpandedKey();
		int keySize;
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA128_CBC))
			keySize = 16;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA192_CBC))
			keySize = 24;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA256_CBC))
			keySize = 32;
		else
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
		
		// Stores the caller's array reference itself, so later changes to that array show through
		// FOID.
		FOID = oid;
		FBlockSize = 16;
		FKeySize = keySize;
	}

	// A known OID accepts only the modes with ordinals 0 and 2 and always runs in CBC mode;
	// an unknown OID is initialised with the default mode before it is rejected.
	private static TSBBuiltInSymmetricCryptoMode checkedOIDMode(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		// Unknown OIDs pass through with cmDefault so that the constructor body can throw 88081
		// with the OID text.
		if (!isAlgorithmSupported__fpcvirtualclassmethod__(TElBuiltInCamelliaSymmetricCrypto.class, oid))
			return TSBBuiltInSymmetricCryptoMode.cmDefault;
		// For example, ordinal 1 throws 88076, while ordinal 0 or 2 both become cmCBC.
		int ordinal = mode.fpcOrdinal();
		if (ordinal != 0 && ordinal != 2)
			throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
		return TSBBuiltInSymmetricCryptoMode.cmCBC;
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(final Class 
						fpcvirtualrefparamcls, int algorithm) {
		// Accepts exactly four codes; any other value returns false.
		return ((algorithm == 28690)
				|| (algorithm == 28697)
				|| (algorithm == 28698)
				|| (algorithm == 28699));
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(final Class 
						fpcvirtualrefparamcls, int algorithm, int variant) {
		// The variant argument is ignored, so the result matches the two-argument overload.
		return ((algorithm == 28690)
				|| (algorithm == 28697)
				|| (algorithm == 28698)
				|| (algorithm == 28699));
	}

	public static boolean streamCipher(Class fpcvirtualrefparamcls) {
		// No Camellia-specific answer is given; the superclass result stands.
		return TElBuiltInSymmetricCrypto.streamCipher(fpcvirtualrefparamcls);
	}

	public static boolean streamCipher__fpcvirtualclassmethod__(Class fpcvirtualrefparamcls) {
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(fpcvirtualrefparamcls);
	}
	
	// Decryption runs the same block routine on the key expanded for decryption.
	@Override
	public void decryptBlock16(final int[] x0, final int[] x1, final int[] x2, final int[] x3) 
	{
		// The flag is true for 24- and 32-byte keys and false for 16-byte keys and for a size of
		// 0. For example, FKeySize 24 passes true.
		SBCamellia.encryptBlock(x0, x1, x2,
				x3, FKey, FKeySize > 16);
	}

	@Override
	public void encryptBlock16(final int[] x0, final int[] x1, final int[] x2, final int[] x3) 
	{
		SBCamellia.encryptBlock(x0, x1, x2,
				x3, FKey, FKeySize > 16);
	}

	@Override
	public void expandKeyForDecryption() 
	{
		// FKeyMaterial is the key that setKeyMaterial passed to the superclass, so this call only
		// works after a key has been set.
		SBCamellia.expandKeyForDecryption(FKeyMaterial.getValue(),
				FKey);
	}

	@Override
	public void expandKeyForEncryption() 
	{
		SBCamellia.expandKeyForEncryption(FKeyMaterial.getValue(),
				FKey);
	}

	@Override
	public void setKeyMaterial(final TElCustomCryptoKey value) 
	{
		int lv;
		// A null IV counts as length 0 and is accepted.
		byte[] iv = value.getIV();
		if (iv != null) {
			lv = iv.length;
		} else
			lv = 0;
		// An IV of any length other than 0 or 16 is rejected; for example, a 12-byte IV throws
		// 88070.
		if ((lv != 0) && (lv != 16)) {
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		byte[] keyValue = value.getValue();
		if (keyValue != null) {
			lv = keyValue.length;
		} else
			lv = 0;
		// A null key counts as length 0 and throws. A 20-byte key also throws. Both checks run
		// before super.setKeyMaterial, so rejected material is never stored.
		if ((lv == 16) || (lv == 24) || (lv == 32)) {
			super.setKeyMaterial(value);
		} else {
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
	}

	/**
	 * Typed wrapper around the reflective invoker. invoke boxes the int with Integer.valueOf,
	 * passes it together with the mode, and casts the returned object.
	 */
	public static final class __fpc_virtualclassmethod_pv_t1244 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t1244(MethodRecord fpcmr) {
			super(fpcmr);
		}
	
		public __fpc_virtualclassmethod_pv_t1244(java.lang.Object instance, java.lang.String fpcmethodname,
				java.lang.Class[] fpcparamtypes) {
			super(instance, fpcmethodname, fpcparamtypes);
		}
	
		public __fpc_virtualclassmethod_pv_t1244() {
		}
	
		public final TElBuiltInCamelliaSymmetricCrypto invoke(final int algorithm, final TSBBuiltInSymmetricCryptoMode mode) {
			return (TElBuiltInCamelliaSymmetricCrypto) invokeObjectFunc(
					new java.lang.Object[] { java.lang.Integer.valueOf(algorithm), mode });
		}
	}

	/**
	 * Same wrapper for the (byte[], mode) signature, passing the OID array as it is.
	 */
	public static final class __fpc_virtualclassmethod_pv_t1254 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t1254(MethodRecord fpcmr) {
			super(fpcmr);
		}
	
		public __fpc_virtualclassmethod_pv_t1254(java.lang.Object instance, java.lang.String fpcmethodname,
				java.lang.Class[] fpcparamtypes) {
			super(instance, fpcmethodname, fpcparamtypes);
		}
	
		public __fpc_virtualclassmethod_pv_t1254() {
		}
	
		public final TElBuiltInCamelliaSymmetricCrypto invoke(final byte[] oid, final TSBBuiltInSymmetricCryptoMode mode) {
			return (TElBuiltInCamelliaSymmetricCrypto) invokeObjectFunc(new java.lang.Object[] { oid, mode });
		}
	}

	/**
	 * Same wrapper for the mode-only signature.
	 */
	public static final class __fpc_virtualclassmethod_pv_t1264 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t1264(MethodRecord fpcmr) {
			super(fpcmr);
		}
	
		public __fpc_virtualclassmethod_pv_t1264(java.lang.Object instance, java.lang.String fpcmethodname,
				java.lang.Class[] fpcparamtypes) {
			super(instance, fpcmethodname, fpcparamtypes);
		}
	
		public __fpc_virtualclassmethod_pv_t1264() {
		}
	
		public final TElBuiltInCamelliaSymmetricCrypto invoke(final TSBBuiltInSymmetricCryptoMode mode) {
			return (TElBuiltInCamelliaSymmetricCrypto) invokeObjectFunc(new java.lang.Object[] { mode });
		}
	}
}
