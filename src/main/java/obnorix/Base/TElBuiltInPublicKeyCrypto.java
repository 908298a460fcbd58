/*
 * Drives public-key encrypt, decrypt, sign and verify from one place. Each public final method
 * checks capability and key, resets per-call state through prepareForOperation, then runs an Init,
 * Update, Final sequence of overridable hooks; in this class every hook throws an
 * unsupported-operation error. Stream variants feed input in chunks of at most 4096 bytes and
 * point FOutputStream at the caller's stream. Array variants use a size-query protocol and copy
 * the accumulated FOutput into the caller's array. writeToOutput is the shared sink, and
 * FOutputIsStream decides where it sends bytes, while class-level queries and factories go through
 * small invoker classes keyed on a Class argument, a method name and parameter types.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInPublicKeyCrypto extends DestructibleObject
{
	/**
	 * Cleared by Destroy; the base class otherwise neither sets nor reads it.
	 */
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Reset to false by prepareForOperation and reset; nothing in the base class sets it to true.
	 */
	protected boolean FFinished;
	protected boolean FInputIsHash;
	/**
	 * Key used by every public operation: encrypt and verify paths require getIsPublic, decrypt
	 * and sign paths require getIsSecret, and all of them throw error 88098 when it is null.
	 */
	protected TElCustomCryptoKey FKeyMaterial;
	/**
	 * Collects output when FOutputIsStream is false; array-based encrypt, decrypt and verify copy
	 * it to the caller after their Final step.
	 */
	protected byte[] FOutput;
	/**
	 * Chooses writeToOutput's target: true sends bytes to FOutputStream, false appends them to
	 * FOutput.
	 */
	protected boolean FOutputIsStream;
	protected TElStream FOutputStream;
	/**
	 * Defaults to hcupAuto and is only stored and returned by this class.
	 */
	protected TSBHardwareCryptoUsePolicy FHardwareCryptoUsePolicy = TSBHardwareCryptoUsePolicy.hcupAuto;

	static
	{
		// Runs once when the class is loaded; the helper it calls has an empty body here.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper around the no-argument create lookup, so that invoke returns the result
	 * already cast to this class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public CreateInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public CreateInvoker()
		{
		}

		public final TElBuiltInPublicKeyCrypto invoke()
		{
			return (TElBuiltInPublicKeyCrypto) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Does not call new directly; it resolves create__fpcvirtualclassmethod__ through an invoker
	 * keyed on vclass, that method name and a single Class parameter, then calls it.
	 */
	public static TElBuiltInPublicKeyCrypto create(Class vclass)
	{
		CreateInvoker method = new CreateInvoker();
		// A second invoker bound to vclass is built and passed to fpcDeepCopy with method as the
		// target; method is the one invoked afterwards.
		new CreateInvoker(vclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}

	/**
	 * Base factory body: returns a plain instance built by the no-argument constructor.
	 */
	public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class vclass)
	{
		TElBuiltInPublicKeyCrypto result;
		result = new TElBuiltInPublicKeyCrypto();
		return result;
	}

	public static final class IsAlgorithmSupportedIntInvoker extends VirtualClassMethodInvoker
	{
		public IsAlgorithmSupportedIntInvoker(MethodRecord record)
		{
			super(record);
		}

		public IsAlgorithmSupportedIntInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public IsAlgorithmSupportedIntInvoker()
		{
		}

		public final boolean invoke(int AAlgorithm)
		{
			return (boolean) invokeObjectFunc(new Object[]{AAlgorithm});
		}
	}

	/**
	 * Class-level support check for an integer algorithm code, resolved on vclass with parameter
	 * types Class and int.
	 */
	public static boolean isAlgorithmSupported(Class vclass, int AAlgorithm)
	{
		IsAlgorithmSupportedIntInvoker method = new IsAlgorithmSupportedIntInvoker();
		new IsAlgorithmSupportedIntInvoker(vclass, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(method);
		return method.invoke(AAlgorithm);
	}

	/**
	 * Base answer is false for every code.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class vclass, int AAlgorithm)
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Decrypts ALength bytes from AInput into AOutput, where an ALength of 0 means everything left
	 * in AInput. It needs encryption support and a secret key, and the decryptFinal in the finally
	 * block runs even when a read or decryptUpdate throws.
	 */
	public final void decrypt(TElStream AInput, TElStream AOutput, int ALength)
	{
		byte[] Buffer = new byte[0];
		if (!getSupportsEncryption())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsSecret())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
		}

		// Gives Buffer a 4096-byte array, which caps each chunk; with ALength 10000 and full
		// reads, decryptUpdate gets 4096, 4096 and then 1808 bytes.
		Buffer = (byte[]) ArrayHelper.setLength(Buffer, new byte[4096], false, true);

		// Must come before FOutputStream and FOutputIsStream are set below, because it resets
		// both; in the other order writeToOutput would fill FOutput instead of AOutput.
		prepareForOperation();

		if (ALength == 0)
		{
			// An ALength of 0 is replaced by the count of bytes still available in AInput.
			ALength = (int) SBStreams.streamBytesRemaining(AInput);
		}

		// The returned estimate is discarded on the stream path; only the call itself and any
		// error it throws take effect.
		estimateOutputSize(null, 0, ALength, TSBBuiltInPublicKeyOperation.pkoDecrypt);
		// From here on, writeToOutput sends every produced byte to AOutput instead of collecting
		// it in FOutput.
		FOutputStream = AOutput;
		FOutputIsStream = true;
		decryptInit();
		try
		{
			// A read of zero bytes means the input has ended and stops the loop.
			while (ALength > 0)
			{
				byte[][] localArray1 = new byte[1][];
				ArrayHelper.initElements(localArray1, 0);
				localArray1[0] = Buffer;
				// Asks for no more than the smaller of the buffer size and the bytes still wanted,
				// so the loop never reads past ALength. The one-slot array lets the read replace
				// the buffer, which is why Buffer is read back after the call.
				int BytesRead = SBStreams.streamReadAvailable(AInput, localArray1, 0, (int) SBUtils.min((long) (Buffer != null ? Buffer.length : 0), (long) ALength));
				Buffer = localArray1[0];
				if (BytesRead <= 0)
				{
					break;
				}
				decryptUpdate(Buffer, 0, BytesRead);
				// ALength counts down to zero, and the loop ends there or on a non-positive read.
				ALength -= BytesRead;
			}
		}
		finally
		{
			// Runs on normal exit and on exception alike, closing the operation that decryptInit
			// opened.
			decryptFinal();
		}
	}

	/**
	 * Overridable step; the base throws error 88067, as does every Init, Update and Final hook in
	 * this class.
	 */
	public void decryptFinal()
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	public void decryptInit()
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	public void decryptUpdate(byte[] Input, int InputOffset, int InputSize)
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	/**
	 * Same chunked flow as stream decrypt, but it requires a public key and drives the encrypt
	 * hooks.
	 */
	public final void encrypt(TElStream AInput, TElStream AOutput, int ALength)
	{
		byte[] Buffer = new byte[0];
		if (!getSupportsEncryption())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Public key not found");
		}

		Buffer = (byte[]) ArrayHelper.setLength(Buffer, new byte[4096], false, true);

		prepareForOperation();

		if (ALength == 0)
		{
			ALength = (int) SBStreams.streamBytesRemaining(AInput);
		}

		// Estimated as an encryption; the result is discarded here too.
		estimateOutputSize(null, 0, ALength, TSBBuiltInPublicKeyOperation.pkoEncrypt);
		FOutputStream = AOutput;
		FOutputIsStream = true;
		encryptInit();
		try
		{
			while (ALength > 0)
			{
				byte[][] localArray1 = new byte[1][];
				ArrayHelper.initElements(localArray1, 0);
				localArray1[0] = Buffer;
				int BytesRead = SBStreams.streamReadAvailable(AInput, localArray1, 0, (int) SBUtils.min((long) (Buffer != null ? Buffer.length : 0), (long) ALength));
				Buffer = localArray1[0];
				if (BytesRead <= 0)
				{
					break;
				}
				encryptUpdate(Buffer, 0, BytesRead);
				ALength -= BytesRead;
			}
		}
		finally
		{
			// Always runs after the loop, including when encryptUpdate throws.
			encryptFinal();
		}
	}

	public void encryptFinal()
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	public void encryptInit()
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	public void encryptUpdate(byte[] Input, int InputOffset, int InputSize)
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	/**
	 * Convenience overload that passes an empty buffer, offset 0 and the given size as InputLen.
	 */
	public long estimateOutputSize(long AInputSize, TSBBuiltInPublicKeyOperation AOperation)
	{
		return estimateOutputSize(new byte[0], 0, AInputSize, AOperation);
	}

	/**
	 * Array operations use the result as the required output size; stream operations call it and
	 * discard the result. The base throws 88067.
	 */
	public long estimateOutputSize(byte[] AInputBuffer, long AInputSize, long InputLen, TSBBuiltInPublicKeyOperation AOperation)
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	/**
	 * Signs data read from AInput; signInit(false) selects non-detached mode, whereas signDetached
	 * passes true. Output reaches AOutput through writeToOutput.
	 */
	public final void sign(TElStream AInput, TElStream AOutput, int ALength)
	{
		byte[] Buffer = new byte[0];
		if (!getSupportsSigning())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsSecret())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
		}

		Buffer = (byte[]) ArrayHelper.setLength(Buffer, new byte[4096], false, true);

		prepareForOperation();

		if (ALength == 0)
		{
			ALength = (int) SBStreams.streamBytesRemaining(AInput);
		}

		estimateOutputSize(null, 0, ALength, TSBBuiltInPublicKeyOperation.pkoSign);
		FOutputStream = AOutput;
		FOutputIsStream = true;
		signInit(false);
		try
		{
			while (ALength > 0)
			{
				byte[][] localArray1 = new byte[1][];
				ArrayHelper.initElements(localArray1, 0);
				localArray1[0] = Buffer;
				int BytesRead = SBStreams.streamReadAvailable(AInput, localArray1, 0, (int) SBUtils.min((long) (Buffer != null ? Buffer.length : 0), (long) ALength));
				Buffer = localArray1[0];
				if (BytesRead <= 0)
				{
					break;
				}
				signUpdate(Buffer, 0, BytesRead);
				ALength -= BytesRead;
			}
		}
		finally
		{
			// signFinal gets a holder around an empty array, offset 0 and a size of 0. Nothing it
			// returns through them is used here, and with FOutputIsStream true anything it passes
			// to writeToOutput goes to AOutput.
			byte[] localArray2 = SBUtils.emptyArray();
			byte[][] localArray3 = new byte[1][];
			ArrayHelper.initElements(localArray3, 0);
			localArray3[0] = localArray2;
			signFinal(localArray3, 0, new int[1]);
		}
	}

	/**
	 * Identical to stream sign except for the pkoSignDetached estimate and signInit(true).
	 */
	public final void signDetached(TElStream AInput, TElStream AOutput, int ALength)
	{
		byte[] Buffer = new byte[0];
		if (!getSupportsSigning())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsSecret())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
		}

		Buffer = (byte[]) ArrayHelper.setLength(Buffer, new byte[4096], false, true);

		prepareForOperation();

		if (ALength == 0)
		{
			ALength = (int) SBStreams.streamBytesRemaining(AInput);
		}

		estimateOutputSize(null, 0, ALength, TSBBuiltInPublicKeyOperation.pkoSignDetached);
		FOutputStream = AOutput;
		FOutputIsStream = true;
		signInit(true);
		try
		{
			while (ALength > 0)
			{
				byte[][] localArray1 = new byte[1][];
				ArrayHelper.initElements(localArray1, 0);
				localArray1[0] = Buffer;
				int BytesRead = SBStreams.streamReadAvailable(AInput, localArray1, 0, (int) SBUtils.min((long) (Buffer != null ? Buffer.length : 0), (long) ALength));
				Buffer = localArray1[0];
				if (BytesRead <= 0)
				{
					break;
				}
				signUpdate(Buffer, 0, BytesRead);
				ALength -= BytesRead;
			}
		}
		finally
		{
			byte[] localArray2 = SBUtils.emptyArray();
			byte[][] localArray3 = new byte[1][];
			ArrayHelper.initElements(localArray3, 0);
			localArray3[0] = localArray2;
			signFinal(localArray3, 0, new int[1]);
		}
	}

	/**
	 * Final signing step; the one-slot array and size array let an implementation replace the
	 * output array and report its size back.
	 */
	public void signFinal(byte[][] pOutput, int Offset, int[] pOutputSize)
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	public void signInit(boolean Detached)
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	public void signUpdate(byte[] Input, int InputOffset, int InputSize)
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	/**
	 * Verifies data read from AInput and returns verifyFinal's integer result; bytes passed to
	 * writeToOutput during verification go to AOutput.
	 */
	public final int verify(TElStream AInput, TElStream AOutput, int ALength)
	{
		int result;
		byte[] Buffer = new byte[0];
		if (!getSupportsSigning())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Public key not found");
		}

		Buffer = (byte[]) ArrayHelper.setLength(Buffer, new byte[4096], false, true);

		prepareForOperation();

		if (ALength == 0)
		{
			ALength = (int) SBStreams.streamBytesRemaining(AInput);
		}

		estimateOutputSize(null, 0, ALength, TSBBuiltInPublicKeyOperation.pkoVerify);
		FOutputStream = AOutput;
		FOutputIsStream = true;
		// Non-detached mode carries no separate signature, so null, 0 and 0 are passed.
		verifyInit(false, null, 0, 0);
		try
		{
			while (ALength > 0)
			{
				byte[][] localArray1 = new byte[1][];
				ArrayHelper.initElements(localArray1, 0);
				localArray1[0] = Buffer;
				int BytesRead = SBStreams.streamReadAvailable(AInput, localArray1, 0, (int) SBUtils.min((long) (Buffer != null ? Buffer.length : 0), (long) ALength));
				Buffer = localArray1[0];
				if (BytesRead <= 0)
				{
					break;
				}
				verifyUpdate(Buffer, 0, BytesRead);
				ALength -= BytesRead;
			}
		}
		finally
		{
			// Assigned in finally, so the result always comes from verifyFinal. If the loop threw
			// and verifyFinal returns normally, the loop's exception still propagates under Java's
			// finally rules.
			result = verifyFinal();
		}
		return result;
	}

	/**
	 * Detached verification: the signature comes from ASignature and the signed data from AInput.
	 * AOffset is used as the number of signature bytes to read, with 0 meaning all that remain in
	 * ASignature.
	 */
	public final int verifyDetached(TElStream AInput, TElStream ASignature, int ALength, int AOffset)
	{
		int result;
		byte[] Buffer = new byte[0];
		byte[] Temp = new byte[0];
		if (!getSupportsSigning())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Public key not found");
		}

		Buffer = (byte[]) ArrayHelper.setLength(Buffer, new byte[4096], false, true);

		prepareForOperation();

		if (ALength == 0)
		{
			ALength = (int) SBStreams.streamBytesRemaining(AInput);
		}

		if (AOffset == 0)
		{
			AOffset = (int) SBStreams.streamBytesRemaining(ASignature);
		}

		// Temp is sized to the signature length, for example 64 bytes for an AOffset of 64, and is
		// filled by a single streamRead call.
		Temp = (byte[]) ArrayHelper.setLength(Temp, new byte[AOffset], false, true);
		byte[][] localArray1 = new byte[1][];
		ArrayHelper.initElements(localArray1, 0);
		localArray1[0] = Temp;
		SBStreams.streamRead(ASignature, localArray1, 0, AOffset);
		Temp = localArray1[0];
		// The whole signature is handed to verifyInit as an array before any data is fed to
		// verifyUpdate.
		verifyInit(true, Temp, 0, AOffset);
		try
		{
			while (ALength > 0)
			{
				byte[][] localArray2 = new byte[1][];
				ArrayHelper.initElements(localArray2, 0);
				localArray2[0] = Buffer;
				int BytesRead = SBStreams.streamReadAvailable(AInput, localArray2, 0, (int) SBUtils.min((long) (Buffer != null ? Buffer.length : 0), (long) ALength));
				Buffer = localArray2[0];
				if (BytesRead <= 0)
				{
					break;
				}
				verifyUpdate(Buffer, 0, BytesRead);
				ALength -= BytesRead;
			}
		}
		finally
		{
			result = verifyFinal();
		}
		return result;
	}

	/**
	 * Returns an integer status from the verify hooks; the public verify methods pass it on
	 * unchanged.
	 */
	public int verifyFinal()
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	/**
	 * Detached selects whether Signature, SignatureOffset and SignatureSize carry a separate
	 * signature; non-detached callers pass null, 0 and 0.
	 */
	public void verifyInit(boolean Detached, byte[] Signature, int SignatureOffset, int SignatureSize)
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	public void verifyUpdate(byte[] Input, int InputOffset, int InputSize)
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	public static final class IsAlgorithmSupportedBytesInvoker extends VirtualClassMethodInvoker
	{
		public IsAlgorithmSupportedBytesInvoker(MethodRecord record)
		{
			super(record);
		}

		public IsAlgorithmSupportedBytesInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public IsAlgorithmSupportedBytesInvoker()
		{
		}

		public final boolean invoke(byte[] AAlgorithmID)
		{
			return (boolean) invokeObjectFunc(new Object[]{AAlgorithmID});
		}
	}

	/**
	 * Byte-array form of the class-level support check, dispatched the same way as the int form.
	 */
	public static boolean isAlgorithmSupported(Class vclass, byte[] AAlgorithmID)
	{
		IsAlgorithmSupportedBytesInvoker method = new IsAlgorithmSupportedBytesInvoker();
		// byte[].class makes the lookup match the byte[] overload and not the int one.
		new IsAlgorithmSupportedBytesInvoker(vclass, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class}).fpcDeepCopy(method);
		return method.invoke(AAlgorithmID);
	}

	/**
	 * Base answer is false for every identifier.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class vclass, byte[] AAlgorithmID)
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Uses a two-call size protocol through pOutputSize[0]. A value of 0 only asks for the
	 * required size, a value at least the estimate runs the operation, and anything in between
	 * throws Buffer too small. For an estimate of 256: 0 sets pOutputSize[0] to 256, 100 throws,
	 * and 512 decrypts and then reports the real length.
	 */
	public final void decrypt(byte[] Input, int InputOffset, int InputSize, byte[][] pOutput, int OutOffset, int[] pOutputSize)
	{
		int RequiredSize = 0;
		int AvailableSize = 0;
		if (!getSupportsEncryption())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsSecret())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
		}

		prepareForOperation();

		// The estimate is narrowed to int before the comparison.
		RequiredSize = (int) estimateOutputSize(Input, InputOffset, InputSize, TSBBuiltInPublicKeyOperation.pkoDecrypt);
		AvailableSize = pOutputSize[0];
		// With an estimate of 0 and a caller value of 0, this branch wins over the size-query
		// branch below, so the operation runs.
		if (AvailableSize >= RequiredSize)
		{
			decryptInit();
			try
			{
				decryptUpdate(Input, InputOffset, InputSize);
			}
			finally
			{
				decryptFinal();
			}

			// Checked before the copy, so sbMove never writes more than the caller said it had
			// room for; output larger than the declared space surfaces as error 88080.
			if ((FOutput != null ? FOutput.length : 0) > pOutputSize[0])
			{
				throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");
			}

			// pOutputSize[0] now holds the real output length, which can be smaller than the
			// estimate.
			pOutputSize[0] = FOutput != null ? FOutput.length : 0;
			SBBufferUtils.sbMove(FOutput, 0, pOutput[0], OutOffset, FOutput != null ? FOutput.length : 0);
		}
		else if (AvailableSize == 0)
		{
			// Size query only: nothing is decrypted and pOutput is left untouched.
			pOutputSize[0] = RequiredSize;
		}
		else 
		{
			throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
		}

	}

	/**
	 * Same size protocol as array decrypt, but with a public-key requirement and the encrypt
	 * hooks.
	 */
	public final void encrypt(byte[] Input, int InputOffset, int InputSize, byte[][] pOutput, int OutOffset, int[] pOutputSize)
	{
		int RequiredSize = 0;
		int AvailableSize = 0;
		if (!getSupportsEncryption())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Public key not found");
		}

		prepareForOperation();

		RequiredSize = (int) estimateOutputSize(Input, InputOffset, InputSize, TSBBuiltInPublicKeyOperation.pkoEncrypt);
		AvailableSize = pOutputSize[0];
		if (AvailableSize >= RequiredSize)
		{
			encryptInit();
			try
			{
				encryptUpdate(Input, InputOffset, InputSize);
			}
			finally
			{
				encryptFinal();
			}

			if ((FOutput != null ? FOutput.length : 0) > pOutputSize[0])
			{
				throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");
			}

			pOutputSize[0] = FOutput != null ? FOutput.length : 0;
			SBBufferUtils.sbMove(FOutput, 0, pOutput[0], OutOffset, FOutput != null ? FOutput.length : 0);
		}
		else if (AvailableSize == 0)
		{
			pOutputSize[0] = RequiredSize;
		}
		else 
		{
			throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
		}

	}

	/**
	 * Array signing with the same size protocol; the signature comes from signFinal writing
	 * through the pOutput and pOutputSize holders, not from a copy of FOutput.
	 */
	public final void sign(byte[] Input, int InputOffset, int InputSize, byte[][] pOutput, int OutOffset, int[] pOutputSize)
	{
		int RequiredSize = 0;
		int AvailableSize = 0;
		if (!getSupportsSigning())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsSecret())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
		}

		prepareForOperation();

		RequiredSize = (int) estimateOutputSize(Input, InputOffset, InputSize, TSBBuiltInPublicKeyOperation.pkoSign);
		AvailableSize = pOutputSize[0];
		if (AvailableSize >= RequiredSize)
		{
			signInit(false);
			try
			{
				signUpdate(Input, InputOffset, InputSize);
			}
			catch (Throwable e)
			{
				// On failure signFinal still runs on copies of the caller's holders, their values
				// are written back, and the original throwable is then rethrown.
				byte[][] localArray1 = new byte[1][];
				ArrayHelper.initElements(localArray1, 0);
				localArray1[0] = pOutput[0];
				int[] localArray2 = new int[1];
				localArray2[0] = pOutputSize[0];
				signFinal(localArray1, OutOffset, localArray2);
				pOutput[0] = localArray1[0];
				pOutputSize[0] = localArray2[0];
				throw e;
			}

			// Fresh one-slot holders let signFinal replace the output array and its size; both are
			// copied back into the caller's pOutput and pOutputSize.
			byte[][] localArray3 = new byte[1][];
			ArrayHelper.initElements(localArray3, 0);
			localArray3[0] = pOutput[0];
			int[] localArray4 = new int[1];
			localArray4[0] = pOutputSize[0];
			signFinal(localArray3, OutOffset, localArray4);
			pOutput[0] = localArray3[0];
			pOutputSize[0] = localArray4[0];
			// If FOutput ends up longer than the size signFinal reported, the call fails with
			// error 88080.
			if ((FOutput != null ? FOutput.length : 0) > pOutputSize[0])
			{
				throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");
			}

		}
		else if (AvailableSize == 0)
		{
			pOutputSize[0] = RequiredSize;
		}
		else 
		{
			throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
		}

	}

	/**
	 * Detached counterpart of array sign, differing only in the estimate operation and in
	 * signInit(true).
	 */
	public final void signDetached(byte[] Input, int InputOffset, int InputSize, byte[][] pOutput, int OutOffset, int[] pOutputSize)
	{
		int RequiredSize = 0;
		int AvailableSize = 0;
		if (!getSupportsSigning())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsSecret())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
		}

		prepareForOperation();

		RequiredSize = (int) estimateOutputSize(Input, InputOffset, InputSize, TSBBuiltInPublicKeyOperation.pkoSignDetached);
		AvailableSize = pOutputSize[0];
		if (AvailableSize >= RequiredSize)
		{
			signInit(true);
			try
			{
				signUpdate(Input, InputOffset, InputSize);
			}
			catch (Throwable e)
			{
				byte[][] localArray1 = new byte[1][];
				ArrayHelper.initElements(localArray1, 0);
				localArray1[0] = pOutput[0];
				int[] localArray2 = new int[1];
				localArray2[0] = pOutputSize[0];
				signFinal(localArray1, OutOffset, localArray2);
				pOutput[0] = localArray1[0];
				pOutputSize[0] = localArray2[0];
				throw e;
			}

			byte[][] localArray3 = new byte[1][];
			ArrayHelper.initElements(localArray3, 0);
			localArray3[0] = pOutput[0];
			int[] localArray4 = new int[1];
			localArray4[0] = pOutputSize[0];
			signFinal(localArray3, OutOffset, localArray4);
			pOutput[0] = localArray3[0];
			pOutputSize[0] = localArray4[0];
			if ((FOutput != null ? FOutput.length : 0) > pOutputSize[0])
			{
				throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");
			}

		}
		else if (AvailableSize == 0)
		{
			pOutputSize[0] = RequiredSize;
		}
		else 
		{
			throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
		}

	}

	/**
	 * Array verification: verifyFinal's result is returned, and any bytes collected in FOutput are
	 * copied to pOutput[0] at OutOffset.
	 */
	public final int verify(byte[] Input, int InputOffset, int InputSize, byte[][] pOutput, int OutOffset, int[] pOutputSize)
	{
		int result;
		int RequiredSize = 0;
		int AvailableSize = 0;
		if (!getSupportsSigning())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Public key not found");
		}

		prepareForOperation();

		RequiredSize = (int) estimateOutputSize(Input, InputOffset, InputSize, TSBBuiltInPublicKeyOperation.pkoVerify);
		AvailableSize = pOutputSize[0];
		if (AvailableSize >= RequiredSize)
		{
			verifyInit(false, null, 0, 0);
			try
			{
				verifyUpdate(Input, InputOffset, InputSize);
			}
			finally
			{
				// Set in finally, so result is always assigned on the path that reaches the size
				// check below.
				result = verifyFinal();
			}

			if ((FOutput != null ? FOutput.length : 0) > pOutputSize[0])
			{
				throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");
			}

			pOutputSize[0] = FOutput != null ? FOutput.length : 0;
			SBBufferUtils.sbMove(FOutput, 0, pOutput[0], OutOffset, FOutput != null ? FOutput.length : 0);
		}
		else if (AvailableSize == 0)
		{
			pOutputSize[0] = RequiredSize;
			// In the size-query case no verification runs, and the method returns 3 instead of a
			// verifyFinal result.
			result = 3;
		}
		else 
		{
			throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
		}

		return result;
	}

	/**
	 * Calls verifyInit with the signature first, then one verifyUpdate over the data, and returns
	 * verifyFinal's result.
	 */
	public final int verifyDetached(byte[] Input, int InputOffset, int InputSize, byte[] Signature, int SignatureOffset, int SignatureSize)
	{
		int result;
		if (!getSupportsSigning())
		{
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}

		if ((FKeyMaterial == null) || !FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError(88098, "Public key not found");
		}

		verifyInit(true, Signature, SignatureOffset, SignatureSize);
		try
		{
			verifyUpdate(Input, InputOffset, InputSize);
		}
		finally
		{
			result = verifyFinal();
		}
		return result;
	}

	public static final class CreateFromIntInvoker extends VirtualClassMethodInvoker
	{
		public CreateFromIntInvoker(MethodRecord record)
		{
			super(record);
		}

		public CreateFromIntInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public CreateFromIntInvoker()
		{
		}

		public final TElBuiltInPublicKeyCrypto invoke(int AAlgorithm)
		{
			return (TElBuiltInPublicKeyCrypto) invokeObjectFunc(new Object[]{AAlgorithm});
		}
	}

	/**
	 * Class-level factory taking an integer algorithm code, resolved on vclass with parameter
	 * types Class and int.
	 */
	public static TElBuiltInPublicKeyCrypto create(Class vclass, int AAlgorithm)
	{
		CreateFromIntInvoker method = new CreateFromIntInvoker();
		new CreateFromIntInvoker(vclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(method);
		return method.invoke(AAlgorithm);
	}

	/**
	 * Base factory body: builds an instance through the int constructor.
	 */
	public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class vclass, int AAlgorithm)
	{
		TElBuiltInPublicKeyCrypto result;
		result = new TElBuiltInPublicKeyCrypto(AAlgorithm);
		return result;
	}

	/**
	 * Calls the superclass constructor and sets no field from AAlgorithm.
	 */
	public TElBuiltInPublicKeyCrypto(int AAlgorithm)
	{
		super();
	}

	/**
	 * Clears the same four fields as prepareForOperation, giving FOutput a new empty array.
	 */
	public void reset()
	{
		FOutput = new byte[0];
		FOutputStream = null;
		FOutputIsStream = false;
		FFinished = false;
	}

	public static final class CreateFromBytesInvoker extends VirtualClassMethodInvoker
	{
		public CreateFromBytesInvoker(MethodRecord record)
		{
			super(record);
		}

		public CreateFromBytesInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public CreateFromBytesInvoker()
		{
		}

		public final TElBuiltInPublicKeyCrypto invoke(byte[] AAlgorithmID)
		{
			return (TElBuiltInPublicKeyCrypto) invokeObjectFunc(new Object[]{AAlgorithmID});
		}
	}

	public static TElBuiltInPublicKeyCrypto create(Class vclass, byte[] AAlgorithmID)
		throws ClassNotFoundException
	{
		CreateFromBytesInvoker method = new CreateFromBytesInvoker();
		// Class.forName with the JVM name [B resolves to byte[], which selects the byte[]
		// overload; that call is why the method declares ClassNotFoundException.
		new CreateFromBytesInvoker(vclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")}).fpcDeepCopy(method);
		return method.invoke(AAlgorithmID);
	}

	/**
	 * Base factory body: builds an instance through the byte[] constructor.
	 */
	public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class vclass, byte[] AAlgorithmID)
	{
		TElBuiltInPublicKeyCrypto result;
		result = new TElBuiltInPublicKeyCrypto(AAlgorithmID);
		return result;
	}

	public TElBuiltInPublicKeyCrypto(byte[] AAlgorithmID)
	{
		super();
	}

	/**
	 * Builds a key object of the class chosen by AAlgType, passing only AProvider to its
	 * constructor.
	 */
	public static TElCustomCryptoKey createKeyObject(Class vclass, TElCustomCryptoProvider AProvider, int AAlgType, int AFlags, byte[] AModulus, byte[] AExponent, TElCPParameters AParameters)
	{
		TElCustomCryptoKey result;
		result = null;
		// Each case maps one numeric code to one key class; for example 29697 gives a
		// TElBuiltInRSACryptoKey and 29707 a TElBuiltInEdDSACryptoKey.
		switch (AAlgType)
		{
			case 29697 :
			{
				result = new TElBuiltInRSACryptoKey(AProvider);
				break;
			}
			case 29698 :
			{
				result = new TElBuiltInDSACryptoKey(AProvider);
				break;
			}
			case 29699 :
			{
				result = new TElBuiltInElgamalCryptoKey(AProvider);
				break;
			}
			case 29703 :
			{
				result = new TElBuiltInDHCryptoKey(AProvider);
				break;
			}
			case 29700 :
			{
				result = new TElBuiltInGOST341094CryptoKey(AProvider);
				break;
			}
			case 29706 :
			{
				result = new TElBuiltInGOST34102001CryptoKey(AProvider);
				break;
			}
			case 29701 :
			{
				result = new TElBuiltInECCryptoKey(AProvider);
				break;
			}
			case 29707 :
			{
				result = new TElBuiltInEdDSACryptoKey(AProvider);
				break;
			}
		}
		// Null for any AAlgType not listed, so callers must handle a null result.
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static final class GetDescriptionInvoker extends VirtualClassMethodInvoker
	{
		public GetDescriptionInvoker(MethodRecord record)
		{
			super(record);
		}

		public GetDescriptionInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public GetDescriptionInvoker()
		{
		}

		public final String invoke()
		{
			return (String) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Returns a class-level description string, using the same invoker dispatch on vclass.
	 */
	public static String getDescription(Class vclass)
	{
		GetDescriptionInvoker method = new GetDescriptionInvoker();
		new GetDescriptionInvoker(vclass, "getDescription__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}

	public static String getDescription__fpcvirtualclassmethod__(Class vclass)
	{
		String result;
		result = "Base class for public key encryption. Do not instantiate.";
		return result;
	}

	public static final class GetNameInvoker extends VirtualClassMethodInvoker
	{
		public GetNameInvoker(MethodRecord record)
		{
			super(record);
		}

		public GetNameInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public GetNameInvoker()
		{
		}

		public final String invoke()
		{
			return (String) invokeObjectFunc(new Object[0]);
		}
	}

	public static String getName(Class vclass)
	{
		GetNameInvoker method = new GetNameInvoker();
		new GetNameInvoker(vclass, "getName__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}

	/**
	 * The base name is the literal Empty.
	 */
	public static String getName__fpcvirtualclassmethod__(Class vclass)
	{
		String result;
		result = "Empty";
		return result;
	}

	public TSBHardwareCryptoUsePolicy getHardwareCryptoUsePolicy()
	{
		TSBHardwareCryptoUsePolicy result = TSBHardwareCryptoUsePolicy.hcupAuto;
		result = FHardwareCryptoUsePolicy;
		return result;
	}

	public boolean getInputIsHash()
	{
		boolean result;
		result = FInputIsHash;
		return result;
	}

	public TElCustomCryptoKey getKeyMaterial()
	{
		TElCustomCryptoKey result;
		result = FKeyMaterial;
		return result;
	}

	/**
	 * Capability gate checked first by every encrypt and decrypt call; because the base throws
	 * 88067 here, those calls fail before the key check on an instance that does not override it.
	 */
	public boolean getSupportsEncryption()
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	/**
	 * Checked first by every sign and verify call; the base throws 88067, so those calls fail at
	 * this point unless it is overridden.
	 */
	public boolean getSupportsSigning()
	{
		throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

	}

	/**
	 * Resets per-operation state at the start of the public operations that call it, so FOutput
	 * from an earlier call is dropped rather than appended to.
	 */
	public void prepareForOperation()
	{
		FOutput = new byte[0];
		FOutputStream = null;
		FOutputIsStream = false;
		FFinished = false;
	}

	public void setHardwareCryptoUsePolicy(TSBHardwareCryptoUsePolicy value)
	{
		FHardwareCryptoUsePolicy = value;
	}

	public void setInputIsHash(boolean value)
	{
		FInputIsHash = value;
	}

	public void setKeyMaterial(TElCustomCryptoKey value)
	{
		FKeyMaterial = value;
	}

	/**
	 * Shared sink for hook output: in array mode it grows FOutput by DataSize and copies Data into
	 * the new tail; in stream mode it writes straight to FOutputStream.
	 */
	public void writeToOutput(byte[] Data, int DataOffset, int DataSize)
	{
		if (!FOutputIsStream)
		{
			// Java evaluates arguments left to right, so FOutput is reassigned to the longer array
			// before the destination offset reads its length. With 10 bytes already held and a
			// DataSize of 6, the array grows to 16 and the copy starts at offset 10.
			SBBufferUtils.sbMove(Data, DataOffset, FOutput = (byte[]) ArrayHelper.setLength(FOutput, new byte[(FOutput != null ? FOutput.length : 0) + DataSize], false, true), FOutput != null ? FOutput.length - DataSize : 0, DataSize);
		}
		else 
		{
			// No buffering: each call writes DataSize bytes, starting at DataOffset, straight to
			// the stream.
			SBStreams.streamWrite(FOutputStream, Data, DataOffset, DataSize);
		}

	}

	@Override
	public void Destroy()
	{
		// The one-slot holder lets releaseArray replace the array, and the result is stored back
		// into FOutput.
		byte[][] localArray1 = new byte[1][];
		ArrayHelper.initElements(localArray1, 0);
		localArray1[0] = FOutput;
		SBUtils.releaseArray(localArray1);
		FOutput = localArray1[0];
		FKeyMaterial = null;
		FOutputStream = null;
		FCryptoProvider = null;
		// This class's fields are cleared first, so the superclass teardown runs last.
		super.Destroy();
	}

	/**
	 * Used by the base create__fpcvirtualclassmethod__(Class) factory body.
	 */
	public TElBuiltInPublicKeyCrypto()
	{
		super();
	}

}
