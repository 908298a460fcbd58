package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base symmetric cipher holding the per-operation state for the block modes and AEAD variants. The
 * static entry points take a subclass Class and dispatch by method name to that subclass's own
 * static variant.
 */
public class TElBuiltInSymmetricCrypto extends DestructibleObject {

    // Invokers that dispatch a class method, looked up by name, on the given class.
    public static final class IsSupportedInvoker extends VirtualClassMethodInvoker {
        public IsSupportedInvoker(MethodRecord record) {
            super(record);
        }

        public IsSupportedInvoker(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public IsSupportedInvoker() {}

        public final boolean invoke(int algorithm) {
            return (Boolean) invokeObjectFunc(new Object[]{algorithm});
        }
    }

    public static final class DefaultLengthsInvoker extends VirtualClassMethodInvoker {
        public DefaultLengthsInvoker(MethodRecord record) {
            super(record);
        }

        public DefaultLengthsInvoker(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public DefaultLengthsInvoker() {}

        public final void invoke(int algorithm, int[] keyLength, int[] blockLength) {
            invokeObjectFunc(new Object[]{algorithm, keyLength, blockLength});
        }
    }

    public static final class FactoryInvoker extends VirtualClassMethodInvoker {
        public FactoryInvoker(MethodRecord record) {
            super(record);
        }

        public FactoryInvoker(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public FactoryInvoker() {}

        public final TElBuiltInSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInSymmetricCrypto) invokeObjectFunc(new Object[]{algorithm, mode});
        }
    }
    static int CHUNK_SIZE = 65536;
    protected long FAEADASize;
    protected byte[] FAEADCtr0;
    protected long FAEADPSize;
    protected byte[] FAEADY;
    protected long FAssociatedDataSize;
    protected int FBytesLeft;
    protected byte[] FGCMH;
    protected byte[] FNonce;
    protected long FOCBBlockNum;
    protected byte[] FOCBChecksum;
    protected byte[] FOCBHashOffset;
    protected byte[] FOCBLa;
    protected byte[] FOCBLd;
    protected byte[] FOCBLs;
    protected byte[] FOCBOffset;
    protected byte[] FOCBSum;
    protected byte[] FPadBytes;
    protected long FPayloadSize;
    protected byte[] FTail;
    protected byte[] FVector;
    protected TSBGCMContext FGCMCtx = new TSBGCMContext();
    protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
    protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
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

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBuiltInSymmetricCrypto() {}

    /**
     * Resolves "create__fpcvirtualclassmethod__" on typeClass, so a subclass that declares a
     * static method of that name supplies the instance. The base variant returns a plain
     * TElBuiltInSymmetricCrypto.
     */
    public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> typeClass, int algorithm,
            TSBBuiltInSymmetricCryptoMode mode) {
        FactoryInvoker invoker = new FactoryInvoker();
        new FactoryInvoker(typeClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(algorithm, mode);
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> typeClass,
            int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInSymmetricCrypto(algorithm, mode);
    }

    public static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> typeClass, int algorithm,
            int[] keyLength, int[] blockLength) {
        try {
            DefaultLengthsInvoker invoker = new DefaultLengthsInvoker();
            // "[I" is the JVM name of int[], so both entries match the int[] parameters of the
            // target method.
            Class intArrayClass = Class.forName("[I");
            Class intArrayClass2 = Class.forName("[I");
            Class[] paramTypes = {Class.class, int.class, intArrayClass, intArrayClass2};
            new DefaultLengthsInvoker(typeClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", paramTypes)
                    .fpcDeepCopy(invoker);
            // The target sees fresh one-element copies, and the results are written back only
            // after it returns without error. Both arrays must have at least one element, or this
            // line throws.
            int[] keyOut = {keyLength[0]};
            int[] blockOut = {blockLength[0]};
            invoker.invoke(algorithm, keyOut, blockOut);
            keyLength[0] = keyOut[0];
            blockLength[0] = blockOut[0];
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> typeClass,
            int algorithm, int[] keyLength, int[] blockLength) {
        // The base class reports 0 for both lengths, whatever the algorithm.
        keyLength[0] = 0;
        blockLength[0] = 0;
    }

    /**
     * Uses the same by-name dispatch as create, so the answer comes from whichever static variant
     * typeClass resolves.
     */
    public static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> typeClass, int algorithm) {
        IsSupportedInvoker invoker = new IsSupportedInvoker();
        new IsSupportedInvoker(typeClass, "isAlgorithmSupported__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class}).fpcDeepCopy(invoker);
        return invoker.invoke(algorithm);
    }

    public final void decrypt(InputStream input, OutputStream output, int count) {
        try {
            byte[] outBuf = new byte[0];
            Object outHolder = outBuf;
            Object tailHolder = new byte[0];
            // A count of 0 means read until the input ends. Integer.MAX_VALUE serves as that upper
            // bound.
            if (count == 0) {
                count = Integer.MAX_VALUE;
            }
            Throwable failure;
            l1: {
                byte[] inBuf;
                try {
                    // For a block cipher in the modes with ordinal 1 or 2, count must be a whole
                    // number of blocks. This check sees count after 0 has become
                    // Integer.MAX_VALUE. For example, with FBlockSize 16, 2147483647 % 16 is 15.
                    if (!getIsStreamCipher() && count % FBlockSize != 0
                            && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)) {
                        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                    }
                    inBuf = (byte[]) ArrayHelper.setLength(outHolder, new byte[16384], false, true);
                } catch (Throwable e1) {
                    failure = e1;
                    break l1;
                }
                l2: {
                    try {
                        outBuf = (byte[]) ArrayHelper.setLength(tailHolder, new byte[16384], false, true);
                        outHolder = outBuf;
                    } catch (Throwable e1) {
                        failure = e1;
                        break l2;
                    }
                    l3: {
                        byte[] chunkOut;
                        int totalRead;
                        try {
                            initializeDecryption();
                            // The first progress call reports (count, 0). A false result aborts
                            // with error 88101 before any input is read.
                            if (!doProgress(count, 0)) {
                                throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
                            }
                            chunkOut = outBuf;
                            totalRead = 0;
                        } catch (Throwable e1) {
                            failure = e1;
                            break l3;
                        }
                        while (true) {
                            if (count > 0) {
                                long remaining = count;
                                try {
                                    int readCount = SBStreams.streamReadAvailable(input, inBuf, 0,
                                            (int) SBUtils.min(16384L, remaining));
                                    if (readCount > 0) {
                                        count -= readCount;
                                        byte[][] holder = new byte[1][];
                                        ArrayHelper.initSlot(holder, 0);
                                        holder[0] = chunkOut;
                                        // The 16384 passed in is the output capacity.
                                        // decryptUpdate may swap the buffer through holder and
                                        // sets the byte count it produced. chunkOut picks up any
                                        // new buffer so later chunks reuse it.
                                        int[] outLen = {16384};
                                        decryptUpdate(inBuf, 0, readCount, holder, 0, outLen);
                                        chunkOut = holder[0];
                                        SBStreams.streamWrite(output, chunkOut, 0, outLen[0]);
                                        totalRead += readCount;
                                        // count has already been reduced, so count + totalRead
                                        // stays the original total. For example, after 20000 of
                                        // 50000 bytes, the call reports (50000, 20000).
                                        if (!doProgress(count + totalRead, totalRead)) {
                                            throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
                                        }
                                        continue;
                                    }
                                } catch (Throwable e1) {
                                    failure = e1;
                                    // These lines repoint the holders so that the cleanup after l1
                                    // releases inBuf and the current output buffer before the
                                    // failure is rethrown.
                                    outBuf = inBuf;
                                    outHolder = outBuf;
                                    tailHolder = chunkOut;
                                    break l1;
                                }
                            }
                            // Reached once count hits 0 or a read returns no data. Any output
                            // buffered inside the cipher is flushed here, exactly once.
                            int[] outLen;
                            try {
                                byte[][] holder = new byte[1][];
                                outHolder = holder;
                                ArrayHelper.initSlot(holder, 0);
                                holder[0] = chunkOut;
                                outLen = new int[]{16384};
                                finalizeDecryption(holder, 0, outLen);
                                outBuf = holder[0];
                                outHolder = outBuf;
                            } catch (Throwable e1) {
                                failure = e1;
                                outBuf = inBuf;
                                outHolder = outBuf;
                                tailHolder = chunkOut;
                                break l1;
                            }
                            try {
                                int finalLen = outLen[0];
                                if (finalLen > 0) {
                                    SBStreams.streamWrite(output, outBuf, 0, finalLen);
                                }
                                long total = totalRead;
                                if (!doProgress(total, total)) {
                                    throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
                                }
                            } catch (Throwable e1) {
                                failure = e1;
                                // Leaving the loop falls through to the assignments below, which
                                // hand outBuf and inBuf to the shared cleanup.
                                break;
                            }
                            // On success both work buffers are released here and the method
                            // returns before the failure path runs.
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initSlot(holder, 0);
                            holder[0] = inBuf;
                            SBUtils.releaseArray(holder);
                            byte[][] holder2 = new byte[1][];
                            ArrayHelper.initSlot(holder2, 0);
                            holder2[0] = outBuf;
                            SBUtils.releaseArray(holder2);
                            return;
                        }
                    }
                    // When l3 is left early, the output buffer moves into tailHolder and inBuf
                    // into outBuf, so both are released below.
                    tailHolder = outHolder;
                }
                outBuf = inBuf;
                outHolder = outBuf;
            }
            byte[][] holder = new byte[1][];
            ArrayHelper.initSlot(holder, 0);
            holder[0] = outBuf;
            SBUtils.releaseArray(holder);
            byte[][] holder2 = new byte[1][];
            ArrayHelper.initSlot(holder2, 0);
            ((Object[]) holder2)[0] = tailHolder;
            SBUtils.releaseArray(holder2);
            // The buffers are released before the first recorded failure is thrown. Any throwable
            // raised later is lost.
            throw failure;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Encrypts until the input ends. Integer.MAX_VALUE is the upper bound on bytes read.
     */
    public final void encrypt(InputStream input, OutputStream output) {
        try {
            byte[] inBuf = new byte[0];
            byte[] outBuf = new byte[0];
            Throwable failure;
            l1: {
                int count;
                try {
                    boolean isStreamCipher = getIsStreamCipher();
                    count = Integer.MAX_VALUE;
                    // The mode rule from decrypt applies here to Integer.MAX_VALUE, and only when
                    // the padding has ordinal 0.
                    if (!isStreamCipher && Integer.MAX_VALUE % FBlockSize != 0 && FPadding.fpcOrdinal() == 0
                            && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)) {
                        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                    }
                    inBuf = (byte[]) ArrayHelper.setLength(inBuf, new byte[16384], false, true);
                } catch (Throwable e1) {
                    failure = e1;
                    break l1;
                }
                l2: {
                    try {
                        outBuf = (byte[]) ArrayHelper.setLength(outBuf, new byte[16384], false, true);
                        // If initialization fails, both 16384-byte buffers are still released
                        // before the error propagates.
                        initializeEncryption();
                    } catch (Throwable e1) {
                        failure = e1;
                        break l2;
                    }
                    int[] outLen;
                    try {
                        int readCount;
                        for (; count > 0; count -= readCount) {
                            readCount = SBStreams.streamReadAvailable(input, inBuf, 0,
                                    (int) SBUtils.min(16384L, count));
                            // A read of zero or fewer bytes is taken as end of input and moves
                            // straight to finalization.
                            if (readCount <= 0) {
                                break;
                            }
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initSlot(holder, 0);
                            holder[0] = outBuf;
                            int[] outLen1 = {16384};
                            encryptUpdate(inBuf, 0, readCount, holder, 0, outLen1);
                            outBuf = holder[0];
                            SBStreams.streamWrite(output, outBuf, 0, outLen1[0]);
                        }
                        byte[][] holder = new byte[1][];
                        ArrayHelper.initSlot(holder, 0);
                        holder[0] = outBuf;
                        outLen = new int[]{16384};
                        // Emits whatever the cipher still holds, including any padding, into at
                        // most 16384 bytes of outBuf.
                        finalizeEncryption(holder, 0, outLen);
                        outBuf = holder[0];
                    } catch (Throwable e1) {
                        failure = e1;
                        break l1;
                    }
                    try {
                        int finalLen = outLen[0];
                        if (finalLen > 0) {
                            SBStreams.streamWrite(output, outBuf, 0, finalLen);
                        }
                    } catch (Throwable e1) {
                        failure = e1;
                        // A failed final write jumps to the same cleanup as other failures, so
                        // both buffers are released either way.
                        break l2;
                    }
                    byte[][] holder = new byte[1][];
                    ArrayHelper.initSlot(holder, 0);
                    holder[0] = inBuf;
                    SBUtils.releaseArray(holder);
                    byte[][] holder2 = new byte[1][];
                    ArrayHelper.initSlot(holder2, 0);
                    holder2[0] = outBuf;
                    SBUtils.releaseArray(holder2);
                    return;
                }
            }
            byte[][] holder = new byte[1][];
            ArrayHelper.initSlot(holder, 0);
            holder[0] = inBuf;
            SBUtils.releaseArray(holder);
            byte[][] holder2 = new byte[1][];
            ArrayHelper.initSlot(holder2, 0);
            holder2[0] = outBuf;
            SBUtils.releaseArray(holder2);
            throw failure;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Encrypts one 64-bit block split into its low and high 32-bit halves.
    public final void encryptBlock(long[] block) {
        int[] high = new int[1];
        int[] low = new int[1];
        long value = block[0];
        low[0] = (int) value;
        // The unsigned shift gives the high half without copying the sign bit down.
        high[0] = (int) (value >>> 32);
        encryptBlock8(low, high);
        // Masking each half with 0xffffffffL stops sign extension. Without it, a low half of
        // 0xFFFFFFFF (int -1) would set all 64 bits and wipe out the high half.
        block[0] = low[0] & 0xffffffffL | (high[0] & 0xffffffffL) << 32;
    }
}
