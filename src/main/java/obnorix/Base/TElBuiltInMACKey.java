/*
 * Holds a MAC key for the built-in provider as a byte value plus an optional nonce that is exposed
 * as the IV. The value is treated as the key's public part: import, export, equality and bit size
 * all work on FValue, while the secret-side methods store or return nothing. A key gets its value
 * from importPublic, from setValue, from generate filling random bytes, or from clone copying both
 * arrays. Destroy releases both arrays before the base teardown runs.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInMACKey extends TElBuiltInCryptoKey {
	/**
	 * Key bytes; getBits reports their length times eight, and reset replaces them with an empty
	 * array.
	 */
	protected byte[] FValue;
	/**
	 * Nonce returned by getIV and set through setIV; reset leaves it unchanged.
	 */
	protected byte[] FNonce;

	public TElBuiltInMACKey(TElCustomCryptoProvider CryptoProvider) {
		super(CryptoProvider);
	}

	public TElBuiltInMACKey() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Builds an invoker from cls, the method name and its parameter types, copies it into the
	 * empty invoker with fpcDeepCopy, and calls it with the provider, so the
	 * create__fpcvirtualclassmethod__ resolved for cls does the construction.
	 */
	public static TElBuiltInMACKey create(Class cls,
			TElCustomCryptoProvider CryptoProvider) {
		MACKeyInvoker invoker = new MACKeyInvoker();
		new MACKeyInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
		return invoker.invoke(CryptoProvider);
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public static final class MACKeyInvoker extends VirtualClassMethodInvoker {
		public MACKeyInvoker(MethodRecord methodRecord) {
			super(methodRecord);
		}

		public MACKeyInvoker(Object _methodSelf, String methodName, Class[] params) {
			super(_methodSelf, methodName, params);
		}

		public MACKeyInvoker() {
			super();
		}

		public final TElBuiltInMACKey invoke(TElCustomCryptoProvider CryptoProvider) {
			return (TElBuiltInMACKey) invokeObjectFunc(new Object[] { CryptoProvider });
		}
	}

	public static TElBuiltInMACKey create__fpcvirtualclassmethod__(
			Class cls, TElCustomCryptoProvider CryptoProvider) {
		TElBuiltInMACKey Result = null;
		Result = new TElBuiltInMACKey(CryptoProvider);
		return Result;
	}

	@Override
	public void Destroy() {
		// Each array is put into a one-element holder for SBUtils.releaseArray, and the field then
		// takes whatever the holder contains afterwards; the base Destroy runs last.
		byte[][] temp0 = new byte[1][];
		ArrayHelper.clearElement(temp0, 0);
		temp0[0] = this.FValue;
		SBUtils.releaseArray(temp0);
		this.FValue = temp0[0];
		byte[][] temp1 = new byte[1][];
		ArrayHelper.clearElement(temp1, 0);
		temp1[0] = this.FNonce;
		SBUtils.releaseArray(temp1);
		this.FNonce = temp1[0];
		super.Destroy();
	}

	@Override
	public void clearPublic() {
		this.reset();
	}

	@Override
	public void clearSecret() {

	}

	@Override
	public TElCustomCryptoKey clone(TElCPParameters Params) {
		TElCustomCryptoKey Result = null;
		// Only a built-in provider is accepted; any other provider ends in error 88084 before
		// anything is copied.
		if (!(this.FCryptoProvider instanceof TElBuiltInCryptoProvider)) {
			throw new EElBuiltInCryptoProviderError(88084, "Unsupported crypto provider");
		}
		// The value goes through setValue, which clones it again, and the nonce is cloned
		// directly, so the copy shares no array with this key.
		Result = new TElBuiltInMACKey(this.FCryptoProvider);
		((TElBuiltInMACKey) Result).setValue(SBBufferUtils.cloneArray(this.FValue));
		((TElBuiltInMACKey) Result).FNonce = SBBufferUtils.cloneArray(this.FNonce);
		return Result;
	}

	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters Params) {
		TElCustomCryptoKey Result = null;
		Result = this.clone(Params);
		return Result;
	}

	@Override
	public boolean equals(TElCustomCryptoKey SecondKey, boolean PublicOnly, TElCPParameters Params) {
		boolean Result = false;
		byte[] V1 = new byte[0];
		try {
			// Keys with different algorithm codes compare unequal. For a match, both the value and
			// the nonce must have equal lengths, with null counted as length zero, and equal
			// bytes.
			if (SecondKey.getAlgorithm() == this.getAlgorithm()) {
				V1 = new byte[0];
				V1 = ((TElBuiltInMACKey) SecondKey).getValue();
				Result = ((V1 != null ? V1.length : 0) == (this.FValue != null ? this.FValue.length
						: 0) && SBBufferUtils.compareMem(this.FValue, 0, V1, 0,
						this.FValue != null ? this.FValue.length : 0));
				V1 = ((TElBuiltInMACKey) SecondKey).FNonce;
				Result = Result
						&& ((V1 != null ? V1.length : 0) == (this.FNonce != null ? this.FNonce.length
								: 0) && SBBufferUtils.compareMem(this.FNonce, 0, V1, 0,
								this.FNonce != null ? this.FNonce.length : 0));
			}
			return Result;
		} finally {
			byte[][] temp0 = new byte[1][];
			ArrayHelper.clearElement(temp0, 0);
			temp0[0] = V1;
			SBUtils.releaseArray(temp0);
		}
	}

	@Override
	public void exportPublic(byte[][] Buffer, int Index, int[] Size, TElCPParameters Params) {
		// With Size zero or an empty buffer, only the needed length is returned. For a 32-byte
		// value: Size 0 gives 32, Size 16 with a non-empty buffer raises 88080, and Size 40 sets
		// Size to 32 and copies 32 bytes starting at Index.
		if ((Size[0] == 0) || (Buffer[0] == null || Buffer[0].length == 0)) {
			Size[0] = this.FValue != null ? this.FValue.length : 0;
		} else if (Size[0] < (this.FValue != null ? this.FValue.length : 0)) {
			throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
		} else {
			Size[0] = this.FValue != null ? this.FValue.length : 0;
			SBBufferUtils.sbMove(this.FValue, 0, Buffer[0], Index, this.FValue != null ? this.FValue.length : 0);
		}
	}

	@Override
	public void exportSecret(byte[][] Buffer, int Index, int[] Size, TElCPParameters Params) {
		// Nothing is held as secret, so the reported size is always zero.
		Size[0] = 0;
	}

	@Override
	public void generate(int Bits, TElCPParameters Params, TSBProgressFunc AProgressFunc,
			DestructibleObject AuxData) {
		ProgressFuncCloner.cloneProgressFunc(AProgressFunc);
		// The byte count rounds positive Bits up to whole bytes: 128 gives 16 and 129 gives 17,
		// for which getBits then reports 136. The whole array is then overwritten with random
		// bytes.
		this.FValue = (byte[]) ArrayHelper.resize(this.FValue, new byte[(((Bits - 1) >>> 3) + 1)], false, true);
		SBRandom.sbRndGenerate(this.FValue, 0, this.FValue != null ? this.FValue.length : 0);
	}

	@Override
	public boolean matches(TElCustomCryptoKey Key, TElCPParameters Params) {
		boolean Result = false;
		// PublicOnly is passed as false, so a match needs equal value and nonce.
		Result = this.equals(Key, false, Params);
		return Result;
	}

	@Override
	public int getAlgorithm() {
		int Result = 0;
		Result = 0;
		return Result;
	}

	@Override
	public int getBits() {
		int Result = 0;
		Result = (this.FValue != null ? this.FValue.length : 0) << 3;
		return Result;
	}

	@Override
	public TElCustomCryptoKeyContainer getKeyContainer() {
		TElCustomCryptoKeyContainer Result = null;
		Result = null;
		return Result;
	}

	@Override
	public byte[] getKeyProp(byte[] Name, byte[] Default) {
		byte[] Result = null;
		Result = super.getKeyProp(Name, Default);
		return Result;
	}

	@Override
	public int getMode() {
		int Result = 0;
		Result = 0;
		return Result;
	}

	@Override
	public byte[] getValue() {
		byte[] Result = null;
		// Returns the stored array itself, whereas setValue stores a copy.
		Result = this.FValue;
		return Result;
	}

	@Override
	public boolean getIsPublic() {
		boolean Result = false;
		Result = true;
		return Result;
	}

	@Override
	public boolean getIsSecret() {
		boolean Result = false;
		Result = false;
		return Result;
	}

	@Override
	public boolean getIsPersistent() {
		boolean Result = false;
		Result = false;
		return Result;
	}

	@Override
	public boolean getIsValid() {
		boolean Result = false;
		Result = true;
		return Result;
	}

	@Override
	public boolean getIsExportable() {
		boolean Result = false;
		Result = true;
		return Result;
	}

	@Override
	public void importPublic(byte[] Buffer, int Index, int Size, TElCPParameters Params) {
		// FValue is sized to exactly Size bytes and filled from Buffer starting at Index.
		this.FValue = (byte[]) ArrayHelper.resize(this.FValue, new byte[Size], false, true);
		SBBufferUtils.sbMove(Buffer, Index, this.FValue, 0, Size);
	}

	@Override
	public void importSecret(byte[] Buffer, int Index, int Size, TElCPParameters Params) {

	}

	@Override
	public void reset() {
		super.reset();
		this.FValue = new byte[0];
	}

	@Override
	public void setKeyProp(byte[] Name, byte[] Value) {
		super.setKeyProp(Name, Value);
	}

	@Override
	public void setMode(int Mode) {

	}

	@Override
	public void setValue(byte[] Value) {
		this.FValue = SBBufferUtils.cloneArray(Value);
	}

	@Override
	public void changeAlgorithm(int Algorithm) {

	}

	@Override
	public byte[] getIV() {
		byte[] Result = null;
		Result = this.FNonce;
		return Result;
	}

	@Override
	public void setIV(byte[] IV) {
		// Stores a copy, so later changes to the caller's array do not reach the key.
		this.FNonce = SBBufferUtils.cloneArray(IV);
	}
}
