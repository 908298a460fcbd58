package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Base of the built-in symmetric ciphers. The base class knows no algorithm; class-level queries
 * answer false or zero, and the algorithm-number and OID constructors always throw.
 */
public class TElBuiltInSymmetricCrypto extends DestructibleObject
{
    /**
     * After initializeCCM this holds the counter block with its counter field zeroed.
     */
    protected byte[] FAEADCtr0;
    protected byte[] FAEADY;
    protected long FAssociatedDataSize;
    protected byte[] FNonce;
    protected long FPayloadSize;
    /**
     * After initializeCCM this holds the encoded associated-data length, which CCM places before
     * that data in the MAC input.
     */
    protected byte[] FTail;
    protected byte[] FVector;
    /**
     * encrypt splits input into pieces of at most this many bytes and calls doProgress between
     * them.
     */
    static int CHUNK_SIZE = 65536;
    protected TSBBuiltInSymmetricCryptoMode FMode;
    protected int FBlockSize;
    protected boolean FAssociatedData;
    protected int FTagSize;
    protected TElCustomCryptoKey FKeyMaterial;
    protected byte[] FOID;
    protected int FKeySize;
    protected boolean FCTRLittleEndian;
    protected TSBBuiltInSymmetricCryptoOperation FOperation;
    protected TSBBuiltInSymmetricCipherPadding FPadding;

    // Dispatches a class-level virtual method taking two ints and returning a boolean.
    public static final class IntPairCheck extends VirtualClassMethodInvoker
	{
		public IntPairCheck()
		{
			super();
		}

		public IntPairCheck(MethodRecord frame)
		{
			super(frame);
		}

		public IntPairCheck(Object instance, String methodName, Class<?>[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		public final boolean invoke(int keyLength, int blockLength)
		{
			return (Boolean)this.invokeObjectFunc(new Object[] {keyLength,blockLength});
		}
	}
	// Builds the CCM B0 block, the encoded associated-data length and the initial counter block.
	public void initializeCCM()
    {
        int FNonceLength = 0;
        byte[] B0 = new byte[0];
        try 
        {
            // CCM works only with a 16-byte block cipher, so any other block size is rejected
            // before any state is touched.
            if (FBlockSize != 0x10)
                throw (new EElBuiltInCryptoProviderError(0x1580c, "Invalid cipher mode of operation"));
            FNonceLength = ((FNonce != null) ? FNonce.length : 0);
            // The nonce is 7 to 13 bytes. That leaves 15 - N bytes (2 to 8) in B0 for the payload
            // length.
            if ((FNonceLength < 7) || (FNonceLength > 13))
                throw (new EElBuiltInCryptoProviderError(0x15806, "Invalid key material"));

            // The tag size must be a member of the set built from the string constant.
            if (!(ArrayHelper.stringToSet("\u0aaa\u8000").get(FTagSize)))
                throw (new EElBuiltInCryptoProviderError(0x1580d, "Invalid property value"));
            // The payload length must fit in the (15 - N) * 8 bits left after the nonce. For
            // example, a 13-byte nonce leaves 16 bits, so the payload must be under 65536 bytes.
            if (0xf - FNonceLength << 3 < SBCryptoProvBuiltInSym.bitCount(FPayloadSize))
                throw (new EElBuiltInCryptoProviderError(0x15824, "Invalid input block size"));

            B0 = (byte[])ArrayHelper.setLength(B0, new byte[0x10], false, true);
            // This is the B0 flags byte: (T - 2) << 2 carries the tag size and 14 - N carries the
            // length-field size. For example, T = 16 and N = 12 give 56 | 2 = 0x3A.
            B0[0] = (byte)((FTagSize - 2 << 2 | 0xe - FNonceLength) & 0xff);
            int count = FNonceLength - 1;
            int index = -1;
            if (count >= 0)
            {
                do
                {
                    index++;
                    B0[index + 1] = (byte)(FNonce[index] & 0xff);
                } 
                while (count > index);
            }
            // This writes the payload length big-endian into B0[N+1..15]. For example, N = 13 and
            // a payload of 300 give B0[14] = 0x01 and B0[15] = 0x2C.
            int i = FNonceLength + 1;
            if (i <= 0xf)
            {
                index = FNonceLength;
                do
                {
                    index++;
                    int shiftCount = 0xf - index << 3;
                    long interval = FPayloadSize;
                    long value = (long)interval >>> shiftCount;
                    B0[index] = (byte)((value) & 0xff);
                } while (index < 0xf);
            }
            // With no associated data, the Adata bit stays clear and FTail is left as it was.
            if (FAssociatedDataSize <= 0)
                FAssociatedData = false;
            else
            {
                // Bit 0x40 of the flags byte marks that associated data is present.
                B0[0] = (byte)(((B0[0] & 0xff) | 0x40) & 0xff);
                FAssociatedData = true;
                // The associated-data length is encoded in three sizes. Below 0xFF00 it takes 2
                // bytes. Up to 0xFFFFFFFF it is FF FE plus 4 bytes. Larger values are FF FF plus 8
                // bytes.
                if (FAssociatedDataSize >= 0xff00)
                {
                    if (FAssociatedDataSize > 0xffffffffL)
                    {
                        FTail = (byte[])ArrayHelper.setLength(FTail, new byte[10], false, true);
                        FTail[0] = (byte)255;
                        FTail[1] = (byte)255;
                        SBBufferUtils.writeInt64ToByteArrayBE(FAssociatedDataSize,
                        FTail, 2);
                    }
                    else
                    {
                        FTail = (byte[])ArrayHelper.setLength(FTail, new byte[6], false, true);
                        FTail[0] = (byte)255;
                        FTail[1] = (byte)254;
                        SBBufferUtils.writeDWordToByteArrayBE((int)FAssociatedDataSize,
                        FTail, 2);
                    }
                }
                else
                {
                    FTail = (byte[])ArrayHelper.setLength(FTail, new byte[2], false, true);
                    SBBufferUtils.writeWordToByteArrayBE((short)(FAssociatedDataSize & 0xffff),
                    FTail, 0);
                }
            }
            // FAEADY starts as E(B0), the first CBC-MAC value. The holder is read back because
            // encryptBlockArr may replace the array.
            FAEADY = (byte[])ArrayHelper.setLength(FAEADY, new byte[0x10], false, true);
            byte[][] holder = new byte[1][];
            ArrayHelper.initializeArray(holder, 0);
            holder[0] = FAEADY;
            {
                encryptBlockArr(B0, holder);
            }
            FAEADY = holder[0];
            FAEADCtr0 = (byte[])ArrayHelper.setLength(FAEADCtr0,
            new byte[0x10], false, true);
            // Masking with 7 keeps only the length-field bits. For example, 0x3A becomes 0x02, so
            // the counter block drops the Adata and tag-size bits.
            FAEADCtr0[0] = (byte)((short)(7 & B0[0] & 0xff) & 0xff);
            index = -1;
            if (count >= 0)
            {
                do
                {
                    index++;
                    FAEADCtr0[index + 1] = (byte)(FNonce[index] & 0xff);
                } while (count > index);
            }
            // The counter field of Ctr0 is zeroed. This loop reuses FNonceLength, which ends at
            // 15.
            if (i <= 0xf)
            {
                do
                {
                    FNonceLength++;
                    FAEADCtr0[FNonceLength] = 0;
                } while (FNonceLength < 0xf);
            }
            FVector = (byte[])ArrayHelper.setLength(FVector, new byte[0x10], false, true);
            holder = new byte[1][];
            ArrayHelper.initializeArray(holder, 0);
            holder[0] = FAEADCtr0;
            // Both holders are read back because ccmInc24 may replace either array.
            byte[][] counterHolder = holder;
            byte[][] holderCopy = new byte[1][];
            ArrayHelper.initializeArray(holderCopy, 0);
            holderCopy[0] = FVector;
            SBCryptoProvBuiltInSym.ccmInc24(counterHolder, holderCopy);
            FAEADCtr0 = holder[0];
            FVector = holderCopy[0];
        }
        finally
        {
            // B0 is passed to releaseArray on every exit, including the validation throws.
            byte[][] holder = new byte[1][];
            ArrayHelper.initializeArray(holder, 0);
            holder[0] = B0;
            SBUtils.releaseArray(holder);
        }
    }

    public TElBuiltInSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
    {
        throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", 
        algorithm);
    }

    /**
     * A block cipher given ordinal 0 gets CBC, and its block size starts at 0. A stream cipher is
     * forced to cmDefault with a block size of 1. The tag size defaults to the block size.
     */
    public TElBuiltInSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
    {
        super();
        if (!getIsStreamCipher())
        {
            FMode = (mode.fpcOrdinal() == 0) 
            ? TSBBuiltInSymmetricCryptoMode.cmCBC : mode;
            FBlockSize = 0;
        }
        else
        {
            FMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
            FBlockSize = 1;
        }
        FAssociatedData = false;
        FTagSize = FBlockSize;
        FKeyMaterial = null;
        FOID = SBUtils.emptyArray();
        FKeySize = 0;
        FCTRLittleEndian = false;
        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
        FPadding = TSBBuiltInSymmetricCipherPadding.cpNone;
    }

    public TElBuiltInSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
    {
        throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", 
        SBStrUtils.oidToStr(oid));
    }

    // Dispatches a class-level virtual method taking a byte array and returning a boolean.
    public static final class ByteArrayCheck extends VirtualClassMethodInvoker
	{
		public ByteArrayCheck()
		{
			super();
		}

		public ByteArrayCheck(MethodRecord frame)
		{
			super(frame);
		}

		public ByteArrayCheck(Object instance, String methodName, Class<?>[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		public final boolean invoke(byte[] oid)
		{
			return (Boolean)this.invokeObjectFunc(new Object[] {oid});
		}
	}
	/**
	 * Dispatches through the class-level virtual method, so the override on cref decides which
	 * object is built.
	 */
	public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cref, TSBBuiltInSymmetricCryptoMode mode)
    {
        ModeFactory vr = new ModeFactory();
        new ModeFactory(cref, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(vr);
        return vr.invoke(mode);
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cref, TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInSymmetricCrypto(mode);
    }

    /**
     * Errors from Class.forName and from the invoked method are rethrown through rethrow$.
     */
    public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cref, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
    {
        try
        {
            BytesModeFactory vr = new BytesModeFactory();
            new BytesModeFactory(cref, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(vr);
            return vr.invoke(oid, mode);
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cref, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInSymmetricCrypto(oid, mode);
    }

    // Dispatches a class-level virtual constructor taking an OID and a mode.
    public static final class BytesModeFactory extends VirtualClassMethodInvoker
	{
		public BytesModeFactory()
		{
			super();
		}

		public BytesModeFactory(MethodRecord frame)
		{
			super(frame);
		}

		public BytesModeFactory(Object instance, String methodName, Class<?>[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		public final TElBuiltInSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInSymmetricCrypto)this.invokeObjectFunc(new Object[] {oid, mode});
		}
	}
	// Dispatches a class-level virtual constructor taking a mode.
	public static final class ModeFactory extends VirtualClassMethodInvoker
	{
		public ModeFactory()
		{
			super();
		}

		public ModeFactory(MethodRecord frame)
		{
			super(frame);
		}

		public ModeFactory(Object instance, String methodName, Class<?>[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInSymmetricCrypto)this.invokeObjectFunc(new Object[] {mode});
		}
	}
	/**
	 * The base class reports 0 for both the key length and the block length.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cref, byte[] oid, int[] keyLength, int[] blockLength)
    {
        int[] defaultKeyLength = new int[]{0};
        keyLength[0] = defaultKeyLength[0];
        int[] defaultBlockLength = new int[]{0};
        blockLength[0] = defaultBlockLength[0];
    }

    /**
     * Whole blocks are required only in modes of ordinal 1 or 2, unless the cipher is a stream
     * cipher. An empty output buffer or a zero outLength makes this a size query. The query
     * reports the estimate, or 1 when the estimate is 0, and decrypts nothing.
     */
    public final void decrypt(byte[] input, int inOffset, int inLength, 
    byte[][] output, int outOffset, int[] outLength)
    {
        int l = 0;
        if (getIsStreamCipher() 
        || (inLength % FBlockSize == 0)
        || (FMode.fpcOrdinal() != 1)
         && (FMode.fpcOrdinal() != 2))
        {
            int sz = estimatedOutputSize(inLength, false);
            if (((output[0] == null) || (output[0].length == 0))
             || (outLength[0] == 0))
            {
                if (sz != 0)
                    outLength[0] = sz;
                else
                    outLength[0] = 1;
                return;
            }
            if (outLength[0] < sz)
                throw new EElSymmetricCryptoError(88080, "Buffer too small");
            // On entry outLength holds the capacity. The update output and the finalize output are
            // added together, so 32 bytes from the update plus 16 from finalize report 48.
            initializeDecryption();
            int[] FOutput = new int[]{outOffset};
            int[] updateLength = new int[]{outLength[0]};
            byte[][] holder = new byte[1][];
            ArrayHelper.initializeArray(holder, 0);
            holder[0] = output[0];
            decryptUpdate(input, inOffset, inLength, holder, outOffset, updateLength);
            output[0] = holder[0];
            l = updateLength[0];
            FOutput[0] = outOffset + l;
            outLength[0] = outLength[0] - l;
            holder = new byte[1][];
            ArrayHelper.initializeArray(holder, 0);
            holder[0] = output[0];
            int[] finalLength = new int[]{outLength[0]};
            finalizeDecryption(holder, FOutput[0], finalLength);
            output[0] = holder[0];
            outLength[0] = finalLength[0];
            outLength[0] = outLength[0] + l;
        }
        else
            throw new EElSymmetricCryptoError(88100, 
            "Invalid input block size");
    }

    /**
     * The lengths are copied into fresh arrays around the dispatch and then written back to the
     * caller's arrays.
     */
    public static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cref, 
    byte[] oid, int[] keyLength, int[] blockLength) throws 
    ClassNotFoundException
    {
        DefaultLengthsCall vr = new DefaultLengthsCall();
        new DefaultLengthsCall(cref, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Class.forName("[B"), Class.forName("[I"), Class.forName("[I")}).fpcDeepCopy(vr);
        int[] keyLengthCopy = new int[]{keyLength[0]};
        int[] blockLengthCopy = new int[]{blockLength[0]};
        vr.invoke(oid, keyLengthCopy, blockLengthCopy);
        keyLength[0] = keyLengthCopy[0];
        blockLength[0] = blockLengthCopy[0];
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cref, int algoid)
    {
        return false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Padding ordinal 0 with ordinal-1 or ordinal-2 modes accepts only whole blocks. A size query
     * works the same way as in decrypt.
     */
    public final void encrypt(byte[] input, int inOffset, int inLength, 
    byte[][] output, int outOffset, int[] outLength)
    {
        int l = 0;
        if (!getIsStreamCipher() 
        && (inLength % FBlockSize != 0)
         && (FPadding.fpcOrdinal() == 0) 
        && ((FMode.fpcOrdinal() == 1) 
        || (FMode.fpcOrdinal() == 2)))
            throw new EElSymmetricCryptoError(88076, 
            "Invalid symmetric cipher padding");
        l = 0;
        int sz = estimatedOutputSize(inLength, true);
        if (((output[0] == null) || (output[0].length == 0))
         || (outLength[0] == 0))
        {
            if (sz != 0)
                outLength[0] = sz;
            else
                outLength[0] = 1;
            return;
        }
        if (outLength[0] < sz)
            throw new EElSymmetricCryptoError(88080, "Buffer too small");
        initializeEncryption();
        int FInputSize = 0;
        // This local shadows the field and counts the input bytes still to encrypt.
        int FOperation = inLength;
        int[] FOutput = new int[]{outOffset};
        // The input is fed in pieces of at most CHUNK_SIZE bytes. For example, 70000 bytes go in
        // as 65536 and then 4464. Empty input goes straight to finalize without a progress call.
        do
        {
            if (FOperation <= 0)
            {
                byte[][] holder = new byte[1][];
                ArrayHelper.initializeArray(holder, 0);
                holder[0] = output[0];
                int[] finalLength = new int[]{outLength[0]};
                finalizeEncryption(holder, FOutput[0], finalLength);
                output[0] = holder[0];
                outLength[0] = finalLength[0];
                // The reported length is the finalize output plus everything written since
                // outOffset.
                outLength[0] = (outLength[0] + FOutput[0]) - outOffset;
                return;
            }
            FInputSize = (int)SBUtils.min((long)CHUNK_SIZE, (long)FOperation);
            // This carries the remaining output capacity in and the bytes written for the chunk
            // out.
            int[] FInputOffset = new int[]{outLength[0]};
            byte[][] chunkHolder = new byte[1][];
            ArrayHelper.initializeArray(chunkHolder, 0);
            chunkHolder[0] = output[0];
            encryptUpdate(input, inOffset, 
            FInputSize, chunkHolder, FOutput[0], FInputOffset);
            output[0] = chunkHolder[0];
            l = FInputOffset[0];
            inOffset += FInputSize;
            FOutput[0] += l;
            FOperation -= FInputSize;
            outLength[0] = outLength[0] - l;
        } 
        while (doProgress(inLength, inLength - FOperation));
        throw new EElSymmetricCryptoError(88101, 
        "Operation interrupted by user");
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cref, int algoid, int keySize)
    {
        return false;
    }

    public static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cref, int algoid, int keySize)
    {
        IntPairCheck vr = new IntPairCheck();
        new IntPairCheck(cref, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class}).fpcDeepCopy(vr);
        return vr.invoke(algoid, keySize);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cref, byte[] oid)
    {
        return false;
    }

    public static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cref, byte[] oid)
    {
        try
        {
            ByteArrayCheck vr = new ByteArrayCheck();
            new ByteArrayCheck(cref, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")}).fpcDeepCopy(vr);
            return vr.invoke(oid);
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

    /**
     * The 64-bit block and key are split into 32-bit halves for encryptBlock16, and both are
     * rebuilt afterwards. The key is written back as well. The 0xffffffffL masks keep a negative
     * low half from sign-extending over the high half.
     */
    public final void encryptBlock(long[] data, long[] key)
    {
        int[] blocklo = new int[1];
        blocklo[0] = (int)data[0];
        int[] blockhi = new int[1];
        blockhi[0] = (int)(data[0] >>> 32);
        int[] keylo = new int[1];
        keylo[0] = (int)key[0];
        int[] keyhi = new int[1];
        keyhi[0] = (int)(key[0] >>> 32);
        encryptBlock16(blocklo, blockhi, keylo, keyhi);
        int localBlockLo = blocklo[0];
        int localBlockHi = blockhi[0];
        int localKeyLo = keylo[0];
        int localKeyHi = keyhi[0];
        data[0] = (((localBlockHi & 0xffffffffL) << 32) | (localBlockLo & 0xffffffffL));
        key[0] = ((localKeyLo & 0xffffffffL) | ((localKeyHi & 0xffffffffL) << 32));
    }

    public static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cref)
    {
        return false;
    }

    public static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> cref)
    {
        NoArgCheck vr = new NoArgCheck();
        new NoArgCheck(cref, "streamCipher__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(vr);
        return vr.invoke();
    }

    // Dispatches a class-level virtual method without arguments returning a boolean.
    public static final class NoArgCheck extends VirtualClassMethodInvoker
	{
		public NoArgCheck()
		{
			super();
		}

		public NoArgCheck(MethodRecord frame)
		{
			super(frame);
		}

		public NoArgCheck(Object instance, String methodName, Class<?>[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		public final boolean invoke()
		{
			return (Boolean)this.invokeObjectFunc(new Object[] {});
		}
	}
	// Dispatches the class-level query for default key and block lengths.
	public static final class DefaultLengthsCall extends VirtualClassMethodInvoker
	{
		public DefaultLengthsCall()
		{
			super();
		}

		public DefaultLengthsCall(MethodRecord frame)
		{
			super(frame);
		}

		public DefaultLengthsCall(Object instance, String methodName, Class<?>[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		public final void invoke(byte[] oid, int[] keyLength, int[] blockLength)
		{
			this.invokeObjectFunc(new Object[] {oid,keyLength,blockLength});
		}
	}
}
