/*
 * Implements an 8-byte-block cipher on top of TElBuiltInSymmetricCrypto that accepts either the
 * algorithm code 28676 or an identifier equal in content to SB_OID_RC2_CBC. Key material that
 * passes setKeyMaterial (1 to 16 key bytes, IV empty or 8 bytes) is expanded by SBRC2.expandKey
 * into the 64-entry FKey table. The block encrypt and decrypt calls then read that table. Each
 * static create overload hands its arguments through a matching invoker to the
 * create__fpcvirtualclassmethod__ variant with the same parameters. The default key and block
 * lengths are 16 and 8.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInRC2SymmetricCrypto extends TElBuiltInSymmetricCrypto {
	/**
	 * Expanded key table filled by SBRC2.expandKey and read by every block operation; it holds
	 * nothing usable until one of the expand methods has run.
	 */
	protected short[] FKey;

	public TElBuiltInRC2SymmetricCrypto() {
		super();

		this.FKey = new short[64];
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Mode reaches the base class only for code 28676; any other code passes cmDefault and then
	 * raises 88081, because the check can only follow the super call.
	 */
	public TElBuiltInRC2SymmetricCrypto(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
		super((Algorithm == 28676) ? Mode
				: TSBBuiltInSymmetricCryptoMode.cmDefault);
		this.FKey = new short[64];

		if (Algorithm == 28676) {
			this.FKey = new short[64];
			this.FBlockSize = 8;
		} else {
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", Algorithm);
		}
	}

	/**
	 * Sets the block size without any algorithm check.
	 */
	public TElBuiltInRC2SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
		super(Mode);
		this.FKey = new short[64];
		this.FBlockSize = 8;
	}

	/**
	 * Resolves create__fpcvirtualclassmethod__ with the (Class, int, mode) signature for cls
	 * through an invoker and calls it.
	 */
	public static TElBuiltInRC2SymmetricCrypto create(
			Class cls, int Algorithm,
			TSBBuiltInSymmetricCryptoMode Mode) {
		RC2IntModeInvoker invoker = new RC2IntModeInvoker();
		new RC2IntModeInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class })
				.fpcDeepCopy(invoker);
		return invoker.invoke(Algorithm, Mode);
	}

	public static TElBuiltInRC2SymmetricCrypto create(
			Class cls,
			TSBBuiltInSymmetricCryptoMode Mode) {
		RC2ModeInvoker invoker = new RC2ModeInvoker();
		new RC2ModeInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class })
				.fpcDeepCopy(invoker);
		return invoker.invoke(Mode);
	}

	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(
			Class cls,
			TSBBuiltInSymmetricCryptoMode Mode) {
		TElBuiltInRC2SymmetricCrypto Result = null;
		Result = new TElBuiltInRC2SymmetricCrypto(Mode);
		return Result;
	}

	public static boolean isAlgorithmSupported(
			Class cls, int Algorithm) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, Algorithm);
	}

	public static boolean isAlgorithmSupported(
			Class cls, int Algorithm, int Mode) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, Algorithm, Mode);
	}

	public static boolean streamCipher(Class cls) {
		return TElBuiltInSymmetricCrypto.streamCipher(cls);
	}

	public static void getDefaultKeyAndBlockLengths(
			Class cls, int Algorithm, int[] KeyLen,
			int[] BlockLen) {
		// The base method writes into one-element copies, and the results are then copied back
		// into the caller's arrays.
		int[] temp0 = new int[] { KeyLen[0] };
		int[] temp1 = new int[] { BlockLen[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, Algorithm, temp0, temp1);
		KeyLen[0] = temp0[0];
		BlockLen[0] = temp1[0];
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public static final class RC2IntModeInvoker extends VirtualClassMethodInvoker {
		public RC2IntModeInvoker(MethodRecord methodRecord) {
			super(methodRecord);
		}

		public RC2IntModeInvoker(Object _methodSelf, String methodName, Class[] params) {
			super(_methodSelf, methodName, params);
		}

		public RC2IntModeInvoker() {
			super();
		}

		public final TElBuiltInRC2SymmetricCrypto invoke(int Algorithm,
				TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInRC2SymmetricCrypto) invokeObjectFunc(new Object[] { Algorithm, Mode });
		}
	}

	public static final class RC2ModeInvoker extends VirtualClassMethodInvoker {
		public RC2ModeInvoker(MethodRecord methodRecord) {
			super(methodRecord);
		}

		public RC2ModeInvoker(Object _methodSelf, String methodName, Class[] params) {
			super(_methodSelf, methodName, params);
		}

		public RC2ModeInvoker() {
			super();
		}

		public final TElBuiltInRC2SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInRC2SymmetricCrypto) invokeObjectFunc(new Object[] { Mode });
		}
	}

	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(
			Class cls, int Algorithm,
			TSBBuiltInSymmetricCryptoMode Mode) {
		TElBuiltInRC2SymmetricCrypto Result = null;
		Result = new TElBuiltInRC2SymmetricCrypto(Algorithm, Mode);
		return Result;
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
			Class cls, int Algorithm) {
		// Only the algorithm code is tested; the mode plays no part.
		boolean Result = false;
		Result = Algorithm == 28676;
		return Result;
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
			Class cls, int Algorithm, int Mode) {
		// Mode is ignored, so any mode is reported as supported for code 28676.
		boolean Result = false;
		Result = Algorithm == 28676;
		return Result;
	}

	public static boolean streamCipher__fpcvirtualclassmethod__(Class cls) {
		boolean Result = false;
		Result = TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
		return Result;
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
			Class cls, int Algorithm, int[] KeyLen,
			int[] BlockLen) {
		// Fixed at 16 and 8 whatever the algorithm code.
		KeyLen[0] = 16;
		BlockLen[0] = 8;
	}

	@Override
	public void decryptBlock8(int[] Buffer, int[] Index) {
		// SBRC2.decrypt works on one-element copies of Buffer and Index, and any changes it makes
		// are written back afterwards.
		int[] temp0 = new int[] { Buffer[0] };
		int[] temp1 = new int[] { Index[0] };
		SBRC2.decrypt(temp0, temp1, this.FKey);
		Buffer[0] = temp0[0];
		Index[0] = temp1[0];
	}

	@Override
	public void encryptBlock8(int[] Buffer, int[] Index) {
		int[] temp0 = new int[] { Buffer[0] };
		int[] temp1 = new int[] { Index[0] };
		SBRC2.encrypt(temp0, temp1, this.FKey);
		Buffer[0] = temp0[0];
		Index[0] = temp1[0];
	}

	@Override
	public void expandKeyForDecryption() {
		// Both directions use the same expansion, so either call leaves FKey ready for both;
		// FKeyMaterial must already be set.
		SBRC2.expandKey(this.FKeyMaterial.getValue(), this.FKey);
	}

	@Override
	public void expandKeyForEncryption() {
		SBRC2.expandKey(this.FKeyMaterial.getValue(), this.FKey);
	}

	@Override
	public void setKeyMaterial(TElCustomCryptoKey value) {
		// All checks run before the base setKeyMaterial, so rejected material is never stored.
		// Examples: a 5-byte key with no IV passes; a 17-byte key, an empty key or a 16-byte IV
		// raises 88070.
		byte[] IV = value.getIV();
		if (!(((IV != null ? IV.length : 0) == 0) || ((IV != null ? IV.length : 0) == 8))) {
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		byte[] KeyValue = value.getValue();
		if ((KeyValue == null) || (KeyValue.length < 1)) {
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		KeyValue = value.getValue();
		if ((KeyValue != null) && (KeyValue.length > 16)) {
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		super.setKeyMaterial(value);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
			Class cls, byte[] Algorithm) {
		boolean Result = false;
		// Matches by byte content, so any array with the same bytes as SB_OID_RC2_CBC is accepted.
		Result = SBBufferUtils.compareContent(Algorithm, SBConstants.SB_OID_RC2_CBC);
		return Result;
	}

	// Picks the mode passed to the base constructor; rejects modes other than default and CBC for the RC2 OID
	private static TSBBuiltInSymmetricCryptoMode selectMode(byte[] Algorithm,
			TSBBuiltInSymmetricCryptoMode Mode) {
		// For any other identifier, cmDefault is returned without looking at Mode, and the
		// constructor then rejects the identifier. For the RC2 identifier, ordinals 0 and 2 both
		// become cmCBC and every other ordinal raises 88076.
		TSBBuiltInSymmetricCryptoMode CurrentMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
		if (SBBufferUtils.compareContent(Algorithm, SBConstants.SB_OID_RC2_CBC)) {
			switch (Mode.fpcOrdinal()) {
				case 0:
				case 2:
					CurrentMode = TSBBuiltInSymmetricCryptoMode.cmCBC;
					break;
				default:
					throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
			}
		}
		return CurrentMode;
	}

	public TElBuiltInRC2SymmetricCrypto(byte[] Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
		// selectMode runs inside the super call, so a rejected mode fails before the base object
		// is built.
		super(selectMode(Algorithm, Mode));
		this.FKey = new short[64];

		if (SBBufferUtils.compareContent(Algorithm, SBConstants.SB_OID_RC2_CBC)) {
			this.FKey = new short[64];
			// Keeps the caller's array as the identifier, not a copy.
			this.FOID = Algorithm;
			this.FBlockSize = 8;
		} else {
			// The unsupported identifier is rendered in the message by SBStrUtils.oidToStr.
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)",
					SBStrUtils.oidToStr(Algorithm));
		}
	}

	public static TElBuiltInRC2SymmetricCrypto create(
			Class cls, byte[] Algorithm,
			TSBBuiltInSymmetricCryptoMode Mode) {
		RC2BytesModeInvoker invoker = new RC2BytesModeInvoker();
		// Resolves create__fpcvirtualclassmethod__ with the (Class, byte[], mode) signature for
		// cls and calls it with the identifier and mode.
		new RC2BytesModeInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class })
						.fpcDeepCopy(invoker);
		return invoker.invoke(Algorithm, Mode);
	}

	public static final class RC2BytesModeInvoker extends VirtualClassMethodInvoker {
		public RC2BytesModeInvoker(MethodRecord methodRecord) {
			super(methodRecord);
		}

		public RC2BytesModeInvoker(Object _methodSelf, String methodName, Class[] params) {
			super(_methodSelf, methodName, params);
		}

		public RC2BytesModeInvoker() {
			super();
		}

		public final TElBuiltInRC2SymmetricCrypto invoke(byte[] Algorithm,
				TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInRC2SymmetricCrypto) invokeObjectFunc(new Object[] { Algorithm, Mode });
		}
	}

	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(
			Class cls, byte[] Algorithm,
			TSBBuiltInSymmetricCryptoMode Mode) {
		TElBuiltInRC2SymmetricCrypto Result = null;
		Result = new TElBuiltInRC2SymmetricCrypto(Algorithm, Mode);
		return Result;
	}

	public static boolean isAlgorithmSupported(
			Class cls, byte[] Algorithm) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, Algorithm);
	}

	public static void getDefaultKeyAndBlockLengths(
			Class cls, byte[] Algorithm, int[] KeyLen,
			int[] BlockLen) throws ClassNotFoundException {
		// Same copy-in, copy-out pattern as the integer overload, passing the identifier instead
		// of a code.
		int[] temp0 = new int[] { KeyLen[0] };
		int[] temp1 = new int[] { BlockLen[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, Algorithm, temp0, temp1);
		KeyLen[0] = temp0[0];
		BlockLen[0] = temp1[0];
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
			Class cls, byte[] Algorithm, int[] KeyLen,
			int[] BlockLen) {
		// Fixed at 16 and 8 whatever identifier is given.
		KeyLen[0] = 16;
		BlockLen[0] = 8;
	}
}
