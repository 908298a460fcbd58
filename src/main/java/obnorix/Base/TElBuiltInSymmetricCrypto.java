package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the built-in symmetric ciphers. The base class knows no algorithm; class-level queries
 * answer false or zero, and the algorithm-number and OID constructors always throw.
 *
 * Update and size-estimation logic for built-in symmetric block and stream ciphers,
 * plus key expansion hooks.
 *
 * Symmetric cipher engine that keeps per-operation chaining state: the CBC vector, the counter
 * byte order, and the GCM and OCB contexts.
 *
 * Block-mode decryption built on encryptBlock16/encryptBlock8 and decryptBlock16/decryptBlock8.
 * Output goes to OutBuf[0]. FVector, FBytesLeft, FAEADY and FGCMCtx carry over between calls, so
 * chunks of one stream must arrive in order.
 *
 * Block-mode encryption state: FVector is the feedback register or counter, and FBytesLeft counts
 * the keystream bytes still unused in the current block. FBytesLeft equal to FBlockSize means no
 * block is open. Results are written into the array Out[0].
 *
 * Common state for the built-in block cipher modes; the FOCB fields carry the OCB offsets,
 * checksum and sum from one call to the next.
 *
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

        /**
         * Boxes the algorithm number into the argument array and casts the object the bound method
         * returns to Boolean for the caller.
         */
        public final boolean invoke(int algorithm) {
            return (Boolean) invokeObjectFunc(new Object[]{algorithm});
        }
    }

    /**
     * Invoker for the class-level default-lengths query; the two int arrays are out-parameters
     * that the bound method fills at index 0.
     */
    public static final class DefaultLengthsInvoker extends VirtualClassMethodInvoker {
        public DefaultLengthsInvoker(MethodRecord record) {
            super(record);
        }

        public DefaultLengthsInvoker(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public DefaultLengthsInvoker() {}

        /**
         * Returns nothing; the results travel back through index 0 of keyLength and blockLength.
         */
        public final void invoke(int algorithm, int[] keyLength, int[] blockLength) {
            invokeObjectFunc(new Object[]{algorithm, keyLength, blockLength});
        }
    }

    /**
     * Invoker for the class-level constructor taking an algorithm number and a mode; the object
     * the bound method returns is cast to this base type.
     */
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
    /**
     * Largest input slice the one-shot encrypt hands to encryptUpdate per step; after each slice
     * the progress handler gets a chance to cancel. The field is static and not final, so a change
     * affects every instance.
     */
    static int CHUNK_SIZE = 65536;
    /**
     * Associated-data bytes counted by the update calls in mode 5; finalization requires it to
     * equal FAssociatedDataSize.
     */
    protected long FAEADASize;
    /**
     * First counter block of mode 5, built by initializeCCM; it is only used at finalization,
     * where its encryption masks the MAC into the tag.
     */
    protected byte[] FAEADCtr0;
    /**
     * Payload bytes counted by the update calls in mode 5. During decryption the trailing tag
     * bytes are counted too, so finalization expects FPayloadSize plus FTagSize.
     */
    protected long FAEADPSize;
    /**
     * Running CBC-MAC value of mode 5, one 16-byte block; it starts as the encryption of B0 and
     * ends xored with the encrypted FAEADCtr0 as the tag.
     */
    protected byte[] FAEADY;
    /**
     * Declared associated-data length for mode 5; initializeCCM encodes it into the B0 flags and
     * into a length prefix, and both finalizers compare it with FAEADASize.
     */
    protected long FAssociatedDataSize;
    /**
     * For the CFB and CTR routines, a value below FBlockSize marks an open block whose unused
     * keystream sits at the front of FVector (CFB) or at the end of FTail (CTR).
     */
    protected int FBytesLeft;
    protected byte[] FGCMH;
    /**
     * Nonce for modes 5, 6 and 8. Mode 5 accepts 7 to 13 bytes and mode 8 at most 15. Mode 6 takes
     * any length, and only a 12-byte nonce uses the direct counter path.
     */
    protected byte[] FNonce;
    /**
     * One-based index of the next OCB block in the current phase; its count of trailing zero bits
     * selects the FOCBLs entry xored into the offset. setAssociatedData(false) resets it to 1 for
     * the payload.
     */
    protected long FOCBBlockNum;
    /**
     * XOR of every payload plaintext block, plus the 0x80-marked final partial block; encrypted
     * into the OCB tag at finalization.
     */
    protected byte[] FOCBChecksum;
    /**
     * Offset chain for associated-data blocks, kept apart from FOCBOffset so both phases start
     * from their own values.
     */
    protected byte[] FOCBHashOffset;
    /**
     * Encryption of the zero block (L_*); used for a final partial block of payload or of
     * associated data.
     */
    protected byte[] FOCBLa;
    /**
     * Doubling of FOCBLa (L_$); xored into the checksum just before the tag is encrypted.
     */
    protected byte[] FOCBLd;
    /**
     * 64 consecutive 16-byte values, 1024 bytes; entry 0 is the doubling of FOCBLd and each later
     * entry doubles the one before. Block number i uses entry ntz(i).
     */
    protected byte[] FOCBLs;
    /**
     * Offset for payload blocks; each block xors in one FOCBLs entry, and a final partial block
     * xors in FOCBLa.
     */
    protected byte[] FOCBOffset;
    /**
     * XOR of the encrypted associated-data blocks; xored into the OCB tag.
     */
    protected byte[] FOCBSum;
    /**
     * With padding on, the most recent decrypted block is held here instead of being written out,
     * so finalizeDecryption can strip the padding from the true last block.
     */
    protected byte[] FPadBytes;
    /**
     * Declared payload length for mode 5; written big-endian into B0 and checked against the
     * counted bytes when encryption ends.
     */
    protected long FPayloadSize;
    /**
     * Input not yet processed. In block modes it is a partial block. During decryption in modes 5
     * and 6 it is all ciphertext plus the tag. In CTR it holds the keystream of an open block.
     * Right after initializeCCM it holds the encoded associated-data length.
     */
    protected byte[] FTail;
    /**
     * Filled from the key material IV at initialization; serves as CBC chaining value, CFB
     * register, CTR counter or the mode-5 data counter, and each routine stores its updated value
     * back here.
     */
    protected byte[] FVector;
    /**
     * GCM state: the hash subkey H0/H1 and its table, the running hash Y0/Y1, the initial counter
     * block in Ctr0/Ctr1, the current data counter as words IV0..IV3, and the byte counts
     * ASize/PSize.
     */
    protected TSBGCMContext FGCMCtx = new TSBGCMContext();
    /**
     * Bound by internalEncryptInit to one routine; every block-mode path of encryptUpdate and
     * finalizeEncryption goes through it, so initializeEncryption must run before any update.
     */
    protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
    /**
     * Bound by internalDecryptInit; also used by setAssociatedData to flush buffered associated
     * data during decryption.
     */
    protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
    /**
     * Progress handler; doProgress calls it only when a method is bound, and a handler that sets
     * its cancel flag stops the streaming and one-shot operations.
     */
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    /**
     * All dispatch uses the ordinal, bound as follows by the init routines: 1 ECB, 2 CBC, 3 CTR, 4
     * CFB, 5 CCM-style counter mode with CBC-MAC, 6 GCM, 7 no routine bound, 8 OCB. Stream ciphers
     * use ordinal 0.
     */
    protected TSBBuiltInSymmetricCryptoMode FMode;
    /**
     * Block length in bytes: 1 for stream ciphers. For block ciphers it is 0 until setKeyMaterial
     * takes it from the IV length, and only 8 and 16 have routines here.
     */
    protected int FBlockSize;
    /**
     * True while input counts as associated data rather than payload. initializeGCM and
     * initializeOCB set it; initializeCCM sets it only when a positive associated-data size was
     * declared.
     */
    protected boolean FAssociatedData;
    /**
     * Number of tag bytes written after the ciphertext or compared on decryption in modes 5, 6 and
     * 8.
     */
    protected int FTagSize;
    protected TElCustomCryptoKey FKeyMaterial;
    /**
     * Algorithm OID; the mode constructor sets it to the empty array.
     */
    protected byte[] FOID;
    protected int FKeySize;
    /**
     * Chooses how the CTR counter advances. Little-endian increments the first 32-bit word with
     * carry upward; big-endian increments byte 15 of the block with carry toward byte 0.
     */
    protected boolean FCTRLittleEndian;
    /**
     * Current operation; the initialize methods set it and the finalizers reset it to coNone.
     * setAssociatedData reads its ordinal to decide whether buffered associated data goes through
     * the encrypt or the decrypt routine.
     */
    protected TSBBuiltInSymmetricCryptoOperation FOperation;
    /**
     * Padding scheme by ordinal: 0 none, 1 every pad byte holds the pad length, 2 zero bytes with
     * the data length in the last byte, as addPadding builds them.
     */
    protected TSBBuiltInSymmetricCipherPadding FPadding;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field at its Java default, so FMode and FPadding stay null, unlike the mode
     * constructor, which fills them.
     */
    public TElBuiltInSymmetricCrypto() {}

    /**
     * Looks up the static create__fpcvirtualclassmethod__ with (Class, int, mode) parameters on
     * typeClass and copies that binding into the invoker with fpcDeepCopy. The call therefore
     * reaches the method of that name declared on typeClass, and falls back to the one here
     * otherwise.
     */
    public static TElBuiltInSymmetricCrypto create(Class typeClass, int algorithm,
            TSBBuiltInSymmetricCryptoMode mode) {
        FactoryInvoker invoker = new FactoryInvoker();
        new FactoryInvoker(typeClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(algorithm, mode);
    }

    /**
     * Base version; it always ends in the algorithm-number constructor.
     */
    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class typeClass,
            int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInSymmetricCrypto(algorithm, mode);
    }

    /**
     * Runs the class-level default-lengths query on typeClass. The caller's values are copied into
     * fresh one-element arrays and copied back only after a normal return, so a failing call
     * leaves the caller's arrays unchanged.
     */
    public static void getDefaultKeyAndBlockLengths(Class typeClass, int algorithm,
            int[] keyLength, int[] blockLength) {
        try {
            DefaultLengthsInvoker invoker = new DefaultLengthsInvoker();
            // The int-array class, needed twice so the parameter types match the (Class, int,
            // int[], int[]) signature of the target.
            Class intArrayClass = Class.forName("[I");
            Class intArrayClass2 = Class.forName("[I");
            Class[] paramTypes = {Class.class, int.class, intArrayClass, intArrayClass2};
            new DefaultLengthsInvoker(typeClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", paramTypes)
                    .fpcDeepCopy(invoker);
            int[] keyOut = {keyLength[0]};
            int[] blockOut = {blockLength[0]};
            invoker.invoke(algorithm, keyOut, blockOut);
            keyLength[0] = keyOut[0];
            blockLength[0] = blockOut[0];
        } catch (Throwable undeclared$) {
            // Any throwable, including the checked ones from forName or the reflective call,
            // leaves through rethrow unchanged.
            throw rethrow(undeclared$);
        }
    }

    /**
     * Base answer: 0 for both lengths.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class typeClass,
            int algorithm, int[] keyLength, int[] blockLength) {
        keyLength[0] = 0;
        blockLength[0] = 0;
    }

    /**
     * Dispatches by name with (Class, int) parameters; the base variant answers false for every
     * algorithm.
     */
    public static boolean isAlgorithmSupported(Class typeClass, int algorithm) {
        IsSupportedInvoker invoker = new IsSupportedInvoker();
        new IsSupportedInvoker(typeClass, "isAlgorithmSupported__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class}).fpcDeepCopy(invoker);
        return invoker.invoke(algorithm);
    }

    /**
     * Streams ciphertext from input to output in slices of at most 16384 bytes. count is the
     * number of bytes to read, and 0 means read until a read returns nothing. Each slice goes
     * through decryptUpdate and its output is written at once; finalizeDecryption then releases
     * held bytes. The progress handler runs before the first read, after every slice and after
     * finalization, and a cancel raises an error.
     */
    public final void decrypt(InputStream input, OutputStream output, int count) {
        try {
            // outHolder and tailHolder track which arrays the release code at the bottom must
            // clear; they are reassigned as the buffers change roles.
            byte[] outBuf = new byte[0];
            Object outHolder = outBuf;
            Object tailHolder = new byte[0];
            if (count == 0) {
                // With this bound the loop stops only when a read returns 0 or less.
                count = Integer.MAX_VALUE;
            }
            Throwable failure;
            // Each failure point records its exception and breaks to shared release code, which
            // releases the working buffers and rethrows, acting as a finally for every path.
            l1: {
                byte[] inBuf;
                try {
                    // For a block cipher in the modes with ordinal 1 or 2, count must be a whole
                    // number of blocks. The check is skipped for Integer.MAX_VALUE, the
                    // read-to-end bound; a partial final block is then caught at finalization.
                    if (!getIsStreamCipher() && count != Integer.MAX_VALUE && count % FBlockSize != 0
                            && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)) {
                        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                    }
                    // Allocates the 16384-byte input buffer.
                    inBuf = (byte[]) ArrayHelper.setLength(outHolder, new byte[16384], false, true);
                } catch (Throwable e1) {
                    failure = e1;
                    break l1;
                }
                l2: {
                    try {
                        // Allocates the 16384-byte output buffer.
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
                            // First progress report, with the total expected and 0 done; a cancel
                            // here stops before any input is read.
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
                            // A positive count means more bytes are wanted; at 0 the loop falls
                            // through to finalization.
                            if (count > 0) {
                                long remaining = count;
                                try {
                                    // Reads at most min(16384, bytes still wanted); a result of 0
                                    // or less also falls through to finalization.
                                    int readCount = SBStreams.streamReadAvailable(input, inBuf, 0,
                                            (int) SBUtils.min(16384L, remaining));
                                    if (readCount > 0) {
                                        count -= readCount;
                                        byte[][] holder = new byte[1][];
                                        ArrayHelper.initSlot(holder, 0);
                                        holder[0] = chunkOut;
                                        // Offers the full 16384 bytes of room; decryptUpdate
                                        // returns in outLen how much it produced, which can be
                                        // less than was read when bytes are held for a partial
                                        // block, padding or a tag.
                                        int[] outLen = {16384};
                                        decryptUpdate(inBuf, 0, readCount, holder, 0, outLen);
                                        chunkOut = holder[0];
                                        SBStreams.streamWrite(output, chunkOut, 0, outLen[0]);
                                        totalRead += readCount;
                                        // count has already been reduced by what was read, so
                                        // count + totalRead is the original total, and totalRead
                                        // is the part done.
                                        if (!doProgress(count + totalRead, totalRead)) {
                                            throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
                                        }
                                        continue;
                                    }
                                } catch (Throwable e1) {
                                    failure = e1;
                                    // On failure both buffers are moved into outBuf and tailHolder
                                    // so the shared release code clears both.
                                    outBuf = inBuf;
                                    outHolder = outBuf;
                                    tailHolder = chunkOut;
                                    break l1;
                                }
                            }
                            int[] outLen;
                            try {
                                byte[][] holder = new byte[1][];
                                outHolder = holder;
                                ArrayHelper.initSlot(holder, 0);
                                holder[0] = chunkOut;
                                outLen = new int[]{16384};
                                // Finalization may return the held last block minus padding, or in
                                // the authenticated modes the whole verified payload.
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
                                // A reported length of 0 or below writes nothing.
                                if (finalLen > 0) {
                                    SBStreams.streamWrite(output, outBuf, 0, finalLen);
                                }
                                long total = totalRead;
                                // The final report passes the bytes read as both total and done.
                                if (!doProgress(total, total)) {
                                    throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
                                }
                            } catch (Throwable e1) {
                                failure = e1;
                                break;
                            }
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initSlot(holder, 0);
                            holder[0] = inBuf;
                            // Normal exit: both buffers are released before returning.
                            SBUtils.releaseArray(holder);
                            byte[][] holder2 = new byte[1][];
                            ArrayHelper.initSlot(holder2, 0);
                            holder2[0] = outBuf;
                            SBUtils.releaseArray(holder2);
                            return;
                        }
                    }
                    tailHolder = outHolder;
                }
                outBuf = inBuf;
                outHolder = outBuf;
            }
            // Release path for every failure: the buffer in outBuf and the object in tailHolder
            // are released.
            byte[][] holder = new byte[1][];
            ArrayHelper.initSlot(holder, 0);
            holder[0] = outBuf;
            SBUtils.releaseArray(holder);
            byte[][] holder2 = new byte[1][];
            ArrayHelper.initSlot(holder2, 0);
            ((Object[]) holder2)[0] = tailHolder;
            SBUtils.releaseArray(holder2);
            // Rethrows the recorded failure after the release.
            throw failure;
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    /**
     * Reads input to its end in slices of up to 16384 bytes, encrypts each with encryptUpdate and
     * writes what it produces, then writes the output of finalizeEncryption. Unlike the stream
     * decrypt, it takes no byte count and calls no progress handler.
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
                    // count is fixed here, so the loop ends only when a read returns 0 or less.
                    count = Integer.MAX_VALUE;
                    // The mode rule from decrypt applies only to a bounded count, and only when
                    // the padding has ordinal 0. Reading to the end leaves it to finalization.
                    if (!isStreamCipher && count != Integer.MAX_VALUE && count % FBlockSize != 0 && FPadding.fpcOrdinal() == 0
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
                        initializeEncryption();
                    } catch (Throwable e1) {
                        failure = e1;
                        break l2;
                    }
                    int[] outLen;
                    try {
                        int readCount;
                        // Each pass subtracts the bytes just read from count.
                        for (; count > 0; count -= readCount) {
                            readCount = SBStreams.streamReadAvailable(input, inBuf, 0,
                                    (int) SBUtils.min(16384L, count));
                            if (readCount <= 0) {
                                break;
                            }
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initSlot(holder, 0);
                            holder[0] = outBuf;
                            // 16384 bytes of room suffice for 8- and 16-byte blocks: encryptUpdate
                            // emits whole blocks of tail plus input, the tail is shorter than one
                            // block, and 16384 is a multiple of both sizes.
                            int[] outLen1 = {16384};
                            encryptUpdate(inBuf, 0, readCount, holder, 0, outLen1);
                            outBuf = holder[0];
                            SBStreams.streamWrite(output, outBuf, 0, outLen1[0]);
                        }
                        byte[][] holder = new byte[1][];
                        ArrayHelper.initSlot(holder, 0);
                        holder[0] = outBuf;
                        // Finalization needs at most one padded block, or a partial block plus a
                        // tag, well within this room.
                        outLen = new int[]{16384};
                        finalizeEncryption(holder, 0, outLen);
                        outBuf = holder[0];
                    } catch (Throwable e1) {
                        failure = e1;
                        break l1;
                    }
                    try {
                        int finalLen = outLen[0];
                        // Only a positive final length is written.
                        if (finalLen > 0) {
                            SBStreams.streamWrite(output, outBuf, 0, finalLen);
                        }
                    } catch (Throwable e1) {
                        failure = e1;
                        break l2;
                    }
                    // Normal exit releases both buffers before returning.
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
            // Rethrows the recorded failure after both buffers are released.
            throw failure;
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    // Encrypts one 64-bit block split into its low and high 32-bit halves.
    public final void encryptBlock(long[] block) {
        int[] high = new int[1];
        int[] low = new int[1];
        long value = block[0];
        low[0] = (int) value;
        high[0] = (int) (value >>> 32);
        encryptBlock8(low, high);
        // The low half is masked to 32 unsigned bits, so a negative low word does not spread its
        // sign into the high half.
        block[0] = low[0] & 0xffffffffL | (high[0] & 0xffffffffL) << 32;
    }

    /**
     * Ends a decryption. On return newBufSize[0] holds the bytes written at newBufPointer, or -1
     * when mode 5, 6 or 8 rejects the tag, or mode 5 finds counted sizes that differ from the
     * declared ones. Stream ciphers and modes 3 and 4 have nothing left to emit. Modes 5, 6 and 8
     * decrypt the buffered final data and verify the tag, and the other block modes release the
     * held last block minus padding.
     */
    public void finalizeDecryption(byte[][] decrypted, int newBufPointer, int[] newBufSize)
    {
        // Scratch buffers, released in the finally block whichever branch returns.
        byte[] LTag = new byte[0];
        byte[] R = new byte[0];
        byte[] outTail = new byte[0];
        byte[] X = new byte[0];
        byte[] T = new byte[0];
        try {
        // Stream ciphers emit everything during the updates.
        if (getIsStreamCipher()) {
            newBufSize[0] = 0;
        } else if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4)) {
            // Modes 3 and 4 process any length at once; whatever FTail holds is keystream and is
            // dropped.
            FTail = new byte[0];
            newBufSize[0] = 0;
        } else if (FMode.fpcOrdinal() == 5/* counter mode with a CBC-MAC tag */) {
            // decryptUpdate only appends in this mode, so the tail is all ciphertext followed by
            // the tag; e.g. 37 buffered bytes with a 16-byte tag leave 21 payload bytes.
            int payloadLen = ((FTail != null) ? FTail.length : 0) - FTagSize;
            if ((decrypted[0] == null) || (decrypted[0].length == 0) || (newBufSize[0] == 0)) {
                // Size query: reports the payload length, or 1 when it is 0.
                if (payloadLen != 0) {
                    newBufSize[0] = payloadLen;
                    return;
                } else {
                    newBufSize[0] = 1;
                    return;
                }
            }

            // The counted associated-data bytes must equal the declared size, and the counted
            // payload, which includes the tag here, must equal the declared payload plus the tag.
            // Otherwise the result is -1 and nothing is decrypted.
            if ((FAssociatedDataSize != FAEADASize) || ((FPayloadSize + FTagSize) != FAEADPSize)) {
                newBufSize[0] = -1;
                return;
            }

            LTag = (byte[]) ArrayHelper.setLength(LTag, new byte[FTagSize], false, true);
            R = (byte[]) ArrayHelper.setLength(R, new byte[FBlockSize], false, true);
            // Saves the trailing tag before FTail is read as ciphertext.
            SBBufferUtils.sbMove(FTail, payloadLen, LTag, 0, FTagSize);
            // Whole-block part of the payload: 21 bytes with 16-byte blocks give 16.
            int filler = payloadLen - (payloadLen % FBlockSize);
            outTail = (byte[]) ArrayHelper.setLength(outTail, new byte[payloadLen], false, true);
            byte[][] refOut = new byte[1][];
            ArrayHelper.fillEmpty(refOut, 0);
            refOut[0] = outTail;
            // With FAssociatedData false the mode-5 routine decrypts these whole blocks and folds
            // each plaintext block into FAEADY.
            FInternalDecryptFunction.invoke(FTail, 0, refOut, 0, filler);
            outTail = refOut[0];
            // A final partial block is handled by hand, because the routine only takes whole
            // blocks.
            if ((payloadLen % FBlockSize) > 0) {
                byte[][] refR = new byte[1][];
                ArrayHelper.fillEmpty(refR, 0);
                refR[0] = R;
                // Keystream for the partial block is the encryption of the current counter
                // FVector.
                encryptBlockArr(FVector, refR);
                R = refR[0];
                // Each plaintext byte is ciphertext xor keystream; the same byte xored with FAEADY
                // goes into R, so R becomes Y xor the partial plaintext.
                for (int i_1 = 0; i_1 <= ((payloadLen % FBlockSize) - 1); i_1++) {
                    outTail[filler + i_1] = (byte) (FTail[filler + i_1] ^ R[i_1]);
                    R[i_1] = (byte) ((FAEADY[i_1]) ^ (outTail[filler + i_1]));
                }

                // The rest of R copies FAEADY, which equals xoring in zero padding.
                for (int i_2 = (payloadLen % FBlockSize); i_2 <= (FBlockSize - 1); i_2++) {
                    R[i_2] = (byte) (FAEADY[i_2]);
                }

                byte[][] refY = new byte[1][];
                ArrayHelper.fillEmpty(refY, 0);
                refY[0] = FAEADY;
                // FAEADY = E(R) completes the MAC over the zero-padded final block.
                encryptBlockArr(R, refY);
                FAEADY = refY[0];
            }

            byte[][] refR = new byte[1][];
            ArrayHelper.fillEmpty(refR, 0);
            refR[0] = R;
            // Encrypting FAEADCtr0 gives the mask that turns the MAC into the tag.
            encryptBlockArr(FAEADCtr0, refR);
            R = refR[0];
            for (int i_3 = 0; i_3 <= (FBlockSize - 1); i_3++) {
                FAEADY[i_3] = (byte) (FAEADY[i_3] ^ R[i_3]);
            }

            // Only the first FTagSize bytes of the masked MAC are compared with the received tag;
            // on a mismatch the result is -1 and no plaintext is written.
            if (!(SBBufferUtils.compareMem(FAEADY, 0, LTag, 0, FTagSize))) {
                newBufSize[0] = -1;
                return;
            }

            // Plaintext leaves only after the tag has matched.
            SBBufferUtils.sbMove(outTail, 0, decrypted[0], newBufPointer, payloadLen);
            newBufSize[0] = payloadLen;
            return;
        } else if (FMode.fpcOrdinal() == 6/* GCM */) {
            // As in mode 5, FTail holds all ciphertext followed by the tag.
            int payloadLen = ((FTail != null) ? FTail.length : 0) - FTagSize;
            if ((decrypted[0] == null) || (decrypted[0].length == 0) || (newBufSize[0] == 0)) {
                if (payloadLen != 0) {
                    newBufSize[0] = payloadLen;
                    return;
                } else {
                    newBufSize[0] = 1;
                    return;
                }
            }

            LTag = (byte[]) ArrayHelper.setLength(LTag, new byte[FTagSize], false, true);
            R = (byte[]) ArrayHelper.setLength(R, new byte[FBlockSize], false, true);
            // TagBlock takes the slot that T would have used; it holds the counter block first and
            // later the hash.
            byte[] TagBlock = (byte[]) ArrayHelper.setLength(T, new byte[FBlockSize], false, true);
            SBBufferUtils.sbMove(FTail, payloadLen, LTag, 0, FTagSize);
            // the tail is zero-padded up to a whole number of blocks
            int paddedLen = FBlockSize * IntMath.blockCount(payloadLen, FBlockSize, 1, FBlockSize);
            // Resizing to paddedLen keeps the payload; the zero fill below overwrites any tag
            // bytes left past payloadLen, which LTag already holds.
            FTail = (byte[]) ArrayHelper.setLength(FTail, new byte[paddedLen], false, true);
            for (int i_4 = payloadLen; i_4 <= paddedLen - 1; i_4++) {
                FTail[i_4] = 0;
            }
            outTail = (byte[]) ArrayHelper.setLength(outTail, new byte[paddedLen], false, true);
            byte[][] refOut = new byte[1][];
            ArrayHelper.fillEmpty(refOut, 0);
            refOut[0] = outTail;
            // With FAssociatedData false the GCM routine hashes each ciphertext block before
            // xoring it with the counter keystream, so the zero padding feeds GHASH while output
            // past payloadLen is never copied.
            FInternalDecryptFunction.invoke(FTail, 0, refOut, 0, paddedLen);
            outTail = refOut[0];

            TSBGCMContext context = FGCMCtx;
            // Sizes change from bytes to bits. PSize also counted the tag, so the tag size is
            // subtracted first: 40 bytes fed with a 16-byte tag give (40 - 16) * 8 = 192 bits.
            context.ASize <<= 3;
            context.PSize = (context.PSize - FTagSize) << 3;
            SBBufferUtils.writeInt64ToByteArrayBE(context.ASize, R, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.PSize, R, 8);
            // Hashes the length block: associated-data bits, then payload bits, each as a 64-bit
            // big-endian value.
            ghashUpdate(R);
            // Ctr0/Ctr1 hold the initial counter block; its encryption is xored with the final
            // hash to form the tag.
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr0, TagBlock, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr1, TagBlock, 8);
            byte[][] refR = new byte[1][];
            ArrayHelper.fillEmpty(refR, 0);
            refR[0] = R;
            encryptBlockArr(TagBlock, refR);
            R = refR[0];
            // The final hash, big-endian, is xored with the encrypted counter just below.
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, TagBlock, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, TagBlock, 8);
            for (int i_5 = 0; i_5 <= 15; i_5++) {
                TagBlock[i_5] = (byte) (R[i_5] ^ TagBlock[i_5]);
            }

            // Compares only FTagSize bytes; on a mismatch the result is -1 and no plaintext is
            // copied.
            if (!(SBBufferUtils.compareMem(TagBlock, 0, LTag, 0, FTagSize))) {
                newBufSize[0] = -1;
                return;
            }

            SBBufferUtils.sbMove(outTail, 0, decrypted[0], newBufPointer, payloadLen);
            newBufSize[0] = payloadLen;
            return;
        } else {
            // OCB keeps FTagSize bytes back during the updates, so FTail holds a final partial
            // block, possibly empty, followed by the tag.
            if (FMode.fpcOrdinal() == 8/* OCB */) {
                // Fewer buffered bytes than a tag gives -1.
                if ((((FTail != null) ? FTail.length : 0) - FTagSize) < 0) {
                    newBufSize[0] = -1;
                    return;
                }

                // Size query: reports the partial-block length, or 1 when there is none.
                if ((decrypted[0] == null) || (decrypted[0].length == 0) || (newBufSize[0] == 0)) {
                    if ((((FTail != null) ? FTail.length : 0) - FTagSize) != 0) {
                        newBufSize[0] = ((FTail != null) ? FTail.length : 0) - FTagSize;
                        return;
                    } else {
                        newBufSize[0] = 1;
                        return;
                    }
                }

                if (FAssociatedData) {
                    setAssociatedData(true);
                }

                LTag = (byte[]) ArrayHelper.setLength(LTag, new byte[FTagSize], false, true);
                SBBufferUtils.sbMove(FTail, ((FTail != null) ? FTail.length : 0) - FTagSize, LTag, 0, FTagSize);
                // Length of the final partial block, without the tag.
                int flength = ((FTail != null) ? FTail.length : 0) - FTagSize;
                byte[] P = new byte[0];
                if (flength > 0) {
                    // A final partial block must be shorter than one block, or the tag cannot be
                    // formed.
                    if (FBlockSize <= flength) {
                        throw new EElSymmetricCryptoError("Internal error");
                    }
                    for (int i_4 = 0; i_4 <= (FBlockSize - 1); i_4++) {
                        // Offset for the final partial block is Offset xor L_* (FOCBLa).
                        FOCBOffset[i_4] = (byte) (FOCBOffset[i_4] ^ FOCBLa[i_4]);
                    }
                    byte[][] refPad = new byte[1][];
                    ArrayHelper.fillEmpty(refPad, 0);
                    refPad[0] = (byte[]) ArrayHelper.setLength(X, new byte[FBlockSize], false, true);
                    // Pad = E(Offset); the partial ciphertext is xored with it, since a partial
                    // block never goes through the block decryption.
                    encryptBlockArr(FOCBOffset, refPad);
                    byte[] Pad = refPad[0];

                    P = (byte[]) ArrayHelper.setLength(P, new byte[flength], false, true);

                    for (int i_5 = 0; i_5 <= flength - 1; i_5++) {
                        // Recovered plaintext bytes are also folded into the checksum.
                        P[i_5] = (byte) (Pad[i_5] ^ FTail[i_5]);
                        FOCBChecksum[i_5] = (byte) (FOCBChecksum[i_5] ^ P[i_5]);
                    }

                    // The checksum also takes the 0x80 marker right after the partial plaintext,
                    // the same marker the encryption side adds.
                    FOCBChecksum[flength] = (byte) (FOCBChecksum[flength] ^ 0x80); //needs no testing in case FBlockSize == flength here, if FBlockSize < flength is an error anyway
                    for (int i_7 = flength + 1; i_7 <= FBlockSize - 1; i_7++) {
                        FOCBChecksum[i_7] = (byte) (FOCBChecksum[i_7]);
                    }
                }
                // Tag input is Checksum xor Offset xor L_$ (FOCBLd).
                for (int i_6 = 0; i_6 <= (FBlockSize - 1); i_6++) {
                    FOCBChecksum[i_6] = (byte) (FOCBChecksum[i_6] ^ FOCBOffset[i_6]);
                    FOCBChecksum[i_6] = (byte) (FOCBChecksum[i_6] ^ FOCBLd[i_6]);
                }

                byte[][] refTmp = new byte[1][];
                ArrayHelper.fillEmpty(refTmp, 0);
                refTmp[0] = (byte[]) ArrayHelper.setLength(T, new byte[FBlockSize], false, true);
                // Tag = E(that value) xor the associated-data sum FOCBSum.
                encryptBlockArr(FOCBChecksum, refTmp);
                byte[] Tmp = refTmp[0];
                for (int i_8 = 0; i_8 <= (FBlockSize - 1); i_8++) {
                    Tmp[i_8] = (byte) (Tmp[i_8] ^ FOCBSum[i_8]);
                }

                // Compares FTagSize bytes one at a time and returns -1 at the first difference.
                for (int i_9 = 0; i_9 <= FTagSize - 1; i_9++) {
                    if ((Tmp[i_9] & 0xff) != (LTag[i_9] & 0xff)) {
                        newBufSize[0] = -1;
                        return;
                    }
                }
                // Plaintext of the partial block is written only after the tag has matched.
                if (flength > 0) {
                    SBBufferUtils.sbMove(P, 0, decrypted[0], newBufPointer, flength);
                }
                newBufSize[0] = flength;
                // The operation ends only on success; a failed check returns earlier with
                // FOperation unchanged.
                FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                return;
            }
            // Leftover bytes in a padded mode, or in ordinals 1 and 2, mean the ciphertext was not
            // a whole number of blocks; with a real buffer this throws.
            if ((FTail != null) && (FTail.length > 0)
                    && ((FPadding.fpcOrdinal() != 0) || (FMode.fpcOrdinal() == 2) || (FMode.fpcOrdinal() == 1))) {
                // an unprocessed tail left in a padded or block-chained mode
                if ((decrypted[0] != null) && (decrypted[0].length != 0) && (newBufSize[0] != 0)) {
                    throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                }
                // In size-query mode the tail length is reported instead of throwing.
                if (((FTail != null) ? FTail.length : 0) != 0) {
                    newBufSize[0] = ((FTail != null) ? FTail.length : 0);
                    return;
                } else {
                    newBufSize[0] = 1;
                    return;
                }
            }
            // Padding on: the last block decrypted during the updates is in FPadBytes and has not
            // been written yet.
            if (FPadding.fpcOrdinal() != 0) {
                if (FPadBytes != null && FPadBytes.length > 0) {
                    int padLen;
                    if (FPadding.fpcOrdinal() == 0) {
                        padLen = FBlockSize;
                    } else if (FPadding.fpcOrdinal() == 1) {
                        // Padding 1 fills with the pad length, so the data length is the block
                        // size minus the last byte; a last byte of 4 with 16-byte blocks keeps 12
                        // bytes.
                        padLen = FBlockSize - (FPadBytes[FBlockSize - 1] & 0xFF);
                    } else if (FPadding.fpcOrdinal() == 2) {
                        // Padding 2 stores the data length itself in the last byte.
                        padLen = FPadBytes[FBlockSize - 1] & 0xFF;
                    } else {
                        throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
                    }
                    // A last byte that yields a length outside 0..FBlockSize is rejected.
                    if (padLen < 0 || padLen > FBlockSize) {
                        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                    }
                    // Size query: reports the data length, or 1 when it is 0.
                    if ((decrypted[0] == null || decrypted[0].length == 0 || newBufSize[0] == 0)) {
                        if (padLen != 0) {
                            newBufSize[0] = padLen;
                            return;
                        } else {
                            newBufSize[0] = 1;
                            return;
                        }
                    }
                    // The caller's room must hold the data part of the held block.
                    if (newBufSize[0] < padLen) {
                        throw new EElSymmetricCryptoError(88080, "Buffer too small");
                    }
                    newBufSize[0] = padLen;
                    // Writes the first padLen bytes of the held block, dropping the padding, and
                    // then empties FPadBytes.
                    SBBufferUtils.sbMove(FPadBytes, 0, decrypted[0], newBufPointer, padLen);
                    FPadBytes = new byte[] {};
                } else { //nothing to check
                    // No held block means no ciphertext reached the routine, so there is nothing
                    // to write.
                    newBufSize[0] = 0;
                }
            } else {
                // No padding and a leftover partial block: the block is zero-extended, decrypted
                // as a full block, and only its original length is written.
                if (FTail != null && FTail.length > 0) {
                    if ((decrypted[0] == null) || (decrypted[0].length == 0)) {
                        newBufSize[0] = ((FTail != null) ? FTail.length : 0);
                        return;
                    }
                    if (newBufSize[0] == 0) {
                        newBufSize[0] = ((FTail != null) ? FTail.length : 0);
                        return;
                    }
                    if (((FTail != null) ? FTail.length : 0) > newBufSize[0]) {
                        throw new EElSymmetricCryptoError(88080, "Buffer too small");
                    }
                    newBufSize[0] = ((FTail != null) ? FTail.length : 0);
                    // Extends FTail to one block; the added bytes come from the resize.
                    FTail = (byte[]) ArrayHelper.setLength(FTail, new byte[FBlockSize], false, true);
                    byte[][] refR = new byte[1][];
                    ArrayHelper.fillEmpty(refR, 0);
                    refR[0] = (byte[]) ArrayHelper.setLength(R, new byte[FBlockSize], false, true);
                    // Decrypts the extended block into R.
                    FInternalDecryptFunction.invoke(FTail, 0, refR, 0, FBlockSize);
                    R = refR[0];
                    SBBufferUtils.sbMove(R, 0, decrypted[0], newBufPointer, newBufSize[0]);
                } else {
                    newBufSize[0] = 0;
                }
            }
            // The block-mode branches end the operation here.
            FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
        }
        } catch (Throwable t) {
            throw rethrow(t);
        }
        finally {
            // Releases the scratch buffers whichever branch returned or threw.
            byte[][] refR = new byte[1][];
            ArrayHelper.fillEmpty(refR, 0);
            refR[0] = R;
            SBUtils.releaseArray(refR);
            byte[][] refTag = new byte[1][];
            ArrayHelper.fillEmpty(refTag, 0);
            refTag[0] = LTag;
            SBUtils.releaseArray(refTag);
            byte[][] refOut = new byte[1][];
            ArrayHelper.fillEmpty(refOut, 0);
            refOut[0] = outTail;
            SBUtils.releaseArray(refOut);
        }
    }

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
            // Mode 5 works only with 16-byte blocks.
            if (FBlockSize != 0x10)
                throw (new EElBuiltInCryptoProviderError(0x1580c, "Invalid cipher mode of operation"));
            FNonceLength = ((FNonce != null) ? FNonce.length : 0);
            // The nonce length n must be 7..13, which leaves 15 - n bytes, 2 to 8, for the payload
            // length in B0.
            if ((FNonceLength < 7) || (FNonceLength > 13))
                throw (new EElBuiltInCryptoProviderError(0x15806, "Invalid key material"));

            // The tag size must be a member of the set that stringToSet builds from the constant;
            // any other size throws.
            if (!(ArrayHelper.stringToSet("\u0aaa\u8000").get(FTagSize)))
                throw (new EElBuiltInCryptoProviderError(0x1580d, "Invalid property value"));
            // The 15 - n length bytes, counted in bits, must be no fewer than what bitCount
            // reports for the declared payload size. Minus binds tighter than the shift, so the
            // left side is (15 - n) * 8; with n = 13 only 16 bits remain.
            if (0xf - FNonceLength << 3 < SBCryptoProvBuiltInSym.bitCount(FPayloadSize))
                throw (new EElBuiltInCryptoProviderError(0x15824, "Invalid input block size"));

            B0 = (byte[])ArrayHelper.setLength(B0, new byte[0x10], false, true);
            // Flags byte: bits 3..5 hold (tag - 2) / 2 and bits 0..2 hold 14 - n. A 12-byte nonce
            // with a 16-byte tag gives (14 << 2) | 2 = 0x3A; bit 6 is added below when associated
            // data is declared.
            B0[0] = (byte)((FTagSize - 2 << 2 | 0xe - FNonceLength) & 0xff);
            // Last nonce index; it is used again for the counter block.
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
            // First byte after the nonce; bytes from here to 15 carry the payload length, and the
            // value is used again for the counter block.
            int i = FNonceLength + 1;
            // Byte 15 takes the payload size shifted by 0, byte 14 by 8, and so on, giving a
            // big-endian length field.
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
            // No declared associated data switches the associated-data phase off from the start.
            if (FAssociatedDataSize <= 0)
                FAssociatedData = false;
            else
            {
                // Bit 6 of the flags announces associated data.
                B0[0] = (byte)(((B0[0] & 0xff) | 0x40) & 0xff);
                FAssociatedData = true;
                // The length prefix goes into FTail so it is processed as the first
                // associated-data bytes: 2 bytes below 0xFF00, else 0xFF 0xFE and 4 bytes up to
                // 0xFFFFFFFF, else 0xFF 0xFF and 8 bytes.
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
            // The MAC starts from E(B0).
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
            // The counter block keeps only the low three bits of the B0 flags, that is 14 - n.
            FAEADCtr0[0] = (byte)((short)(7 & B0[0] & 0xff) & 0xff);
            index = -1;
            // count still holds the last nonce index, so the nonce lands in bytes 1..n again.
            if (count >= 0)
            {
                do
                {
                    index++;
                    FAEADCtr0[index + 1] = (byte)(FNonce[index] & 0xff);
                } while (count > index);
            }
            // Zeroes bytes n+1..15 of the counter. FNonceLength serves as the index here and no
            // longer holds the nonce length afterwards.
            if (i <= 0xf)
            {
                do
                {
                    FNonceLength++;
                    FAEADCtr0[FNonceLength] = 0;
                } while (FNonceLength < 0xf);
            }
            // FVector becomes a 16-byte counter for the data blocks.
            FVector = (byte[])ArrayHelper.setLength(FVector, new byte[0x10], false, true);
            holder = new byte[1][];
            ArrayHelper.initializeArray(holder, 0);
            holder[0] = FAEADCtr0;
            byte[][] counterHolder = holder;
            byte[][] holderCopy = new byte[1][];
            ArrayHelper.initializeArray(holderCopy, 0);
            holderCopy[0] = FVector;
            // ccmInc24 reads the counter block and writes FVector, which the data routines then
            // use as their running counter; FAEADCtr0 stays for the tag mask at finalization.
            SBCryptoProvBuiltInSym.ccmInc24(counterHolder, holderCopy);
            FAEADCtr0 = holder[0];
            FVector = holderCopy[0];
        }
        finally
        {
            // B0 is released on every exit, including the validation throws.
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
     * Block ciphers start with FBlockSize 0; setKeyMaterial later takes it from the IV length.
     * Stream ciphers get a block size of 1.
     */
    public TElBuiltInSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
    {
        super();
        if (!getIsStreamCipher())
        {
            // Ordinal 0 means no explicit mode for a block cipher and becomes cmCBC.
            FMode = (mode.fpcOrdinal() == 0) 
            ? TSBBuiltInSymmetricCryptoMode.cmCBC : mode;
            FBlockSize = 0;
        }
        else
        {
            // Stream ciphers ignore the requested mode.
            FMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
            FBlockSize = 1;
        }
        FAssociatedData = false;
        // The tag size copies the block size, which for a block cipher is still 0 here, so AEAD
        // use needs setTagSize.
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
	 * Dispatches to the class-level mode-only constructor on cref.
	 */
	public static TElBuiltInSymmetricCrypto create(Class cref, TSBBuiltInSymmetricCryptoMode mode)
    {
        ModeFactory vr = new ModeFactory();
        new ModeFactory(cref, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(vr);
        return vr.invoke(mode);
    }

    /**
     * Base version builds an instance through the mode constructor; getIsStreamCipher answers
     * false here, so it comes out as a block cipher.
     */
    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class cref, TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInSymmetricCrypto(mode);
    }

    /**
     * OID form of create; the base variant ends in the OID constructor, which throws for any OID.
     */
    public static TElBuiltInSymmetricCrypto create(Class cref, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
    {
        try
        {
            BytesModeFactory vr = new BytesModeFactory();
            new BytesModeFactory(cref, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(vr);
            return vr.invoke(oid, mode);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class cref, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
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
	 * Base answer for OID lookups: 0 and 0.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cref, byte[] oid, int[] keyLength, int[] blockLength)
    {
        int[] defaultKeyLength = new int[]{0};
        keyLength[0] = defaultKeyLength[0];
        int[] defaultBlockLength = new int[]{0};
        blockLength[0] = defaultBlockLength[0];
    }

    /**
     * One-shot decryption of a whole buffer: decryptUpdate on all the input in a single call, then
     * finalizeDecryption into the room left. On return outLength[0] is the update output plus the
     * final output.
     */
    public final void decrypt(byte[] input, int inOffset, int inLength, 
    byte[][] output, int outOffset, int[] outLength)
    {
        int l = 0;
        // Allowed when the cipher streams, the length is whole blocks, or the mode is neither 1
        // nor 2; && binds tighter than ||, so the last two tests form one condition.
        if (getIsStreamCipher() 
        || (inLength % FBlockSize == 0)
        || (FMode.fpcOrdinal() != 1)
         && (FMode.fpcOrdinal() != 2))
        {
            // For every padding this estimate equals the input length, so the caller must offer at
            // least as much room as the ciphertext.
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
            // Initialization comes after the size query, so a query leaves the object untouched.
            initializeDecryption();
            // Position right after the update output, where finalization writes.
            int[] FOutput = new int[]{outOffset};
            int[] updateLength = new int[]{outLength[0]};
            byte[][] holder = new byte[1][];
            ArrayHelper.initializeArray(holder, 0);
            holder[0] = output[0];
            decryptUpdate(input, inOffset, inLength, holder, outOffset, updateLength);
            output[0] = holder[0];
            l = updateLength[0];
            FOutput[0] = outOffset + l;
            // Room passed to finalization is what the update did not use.
            outLength[0] = outLength[0] - l;
            holder = new byte[1][];
            ArrayHelper.initializeArray(holder, 0);
            holder[0] = output[0];
            int[] finalLength = new int[]{outLength[0]};
            finalizeDecryption(holder, FOutput[0], finalLength);
            output[0] = holder[0];
            outLength[0] = finalLength[0];
            // Total = final bytes + update bytes; in modes 5 and 6 the update produces nothing, so
            // the total is the finalization result alone.
            outLength[0] = outLength[0] + l;
        }
        else
            throw new EElSymmetricCryptoError(88100, 
            "Invalid input block size");
    }

    /**
     * OID form of the default-lengths query; it copies the values through temporaries like the
     * algorithm form, but declares ClassNotFoundException instead of rethrowing.
     */
    public static void getDefaultKeyAndBlockLengths(Class cref, 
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

    /**
     * Base answer: no algorithm number is supported.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cref, int algoid)
    {
        return false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * One-shot encryption. The input goes to encryptUpdate in slices of CHUNK_SIZE, the progress
     * handler may cancel after each slice, and finalizeEncryption appends the tail, padding or
     * tag. On return outLength[0] holds all bytes written from outOffset.
     */
    public final void encrypt(byte[] input, int inOffset, int inLength, 
    byte[][] output, int outOffset, int[] outLength)
    {
        int l = 0;
        // Without padding, modes 1 and 2 need a whole number of blocks.
        if (!getIsStreamCipher() 
        && (inLength % FBlockSize != 0)
         && (FPadding.fpcOrdinal() == 0) 
        && ((FMode.fpcOrdinal() == 1) 
        || (FMode.fpcOrdinal() == 2)))
            throw new EElSymmetricCryptoError(88076, 
            "Invalid symmetric cipher padding");
        l = 0;
        // With padding 1 or 2 and 16-byte blocks, 30 input bytes need 32 bytes of room and 32
        // bytes need 48.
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
        // This local shadows the field and counts the input bytes not yet fed.
        int FOperation = inLength;
        int[] FOutput = new int[]{outOffset};
        // Loops while the handler does not cancel; progress is reported as total, then bytes done.
        do
        {
            // All input fed: finalization writes after the update output.
            if (FOperation <= 0)
            {
                byte[][] holder = new byte[1][];
                ArrayHelper.initializeArray(holder, 0);
                holder[0] = output[0];
                int[] finalLength = new int[]{outLength[0]};
                finalizeEncryption(holder, FOutput[0], finalLength);
                output[0] = holder[0];
                outLength[0] = finalLength[0];
                // Converts the final length into everything written since outOffset.
                outLength[0] = (outLength[0] + FOutput[0]) - outOffset;
                return;
            }
            FInputSize = (int)SBUtils.min((long)CHUNK_SIZE, (long)FOperation);
            // Passes the remaining room; encryptUpdate returns in it the bytes produced.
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
        // Reached only when the handler cancels mid-way; no finalization runs.
        throw new EElSymmetricCryptoError(88101, 
        "Operation interrupted by user");
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cref, int algoid, int keySize)
    {
        return false;
    }

    /**
     * Dispatches by name with (Class, int, int) parameters; the base variant answers false.
     */
    public static boolean isAlgorithmSupported(Class cref, int algoid, int keySize)
    {
        IntPairCheck vr = new IntPairCheck();
        new IntPairCheck(cref, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class}).fpcDeepCopy(vr);
        return vr.invoke(algoid, keySize);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cref, byte[] oid)
    {
        return false;
    }

    /**
     * Dispatches by name with (Class, byte[]) parameters; the base variant answers false.
     */
    public static boolean isAlgorithmSupported(Class cref, byte[] oid)
    {
        try
        {
            ByteArrayCheck vr = new ByteArrayCheck();
            new ByteArrayCheck(cref, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")}).fpcDeepCopy(vr);
            return vr.invoke(oid);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Treats the two longs as one 16-byte block: data supplies words 0 and 1 and key supplies
     * words 2 and 3, each split low word first, and the encrypted words come back the same way.
     * initializeGCM uses this to encrypt the zero block.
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
        // Low words are masked so their sign bits do not spill into the high halves.
        data[0] = (((localBlockHi & 0xffffffffL) << 32) | (localBlockLo & 0xffffffffL));
        key[0] = ((localKeyLo & 0xffffffffL) | ((localKeyHi & 0xffffffffL) << 32));
    }

    /**
     * Base answer: block cipher.
     */
    public static boolean streamCipher__fpcvirtualclassmethod__(Class cref)
    {
        return false;
    }

    /**
     * Dispatches by name with only the Class parameter.
     */
    public static boolean streamCipher(Class cref)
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

	/**
	 * Hands each buffer that may hold nonce, MAC, counter, tail, padding or OID bytes to
	 * releaseArray, stores back what the holder holds afterwards, then drops the key reference
	 * before the base teardown.
	 */
	@Override
	public void Destroy()
	{
		byte[][] tempRef_nonce = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_nonce, 0);
		tempRef_nonce[0] = FNonce;
		SBUtils.releaseArray(tempRef_nonce);
		FNonce = tempRef_nonce[0];
		byte[][] tempRef_gcmh = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_gcmh, 0);
		tempRef_gcmh[0] = FGCMH;
		SBUtils.releaseArray(tempRef_gcmh);
		FGCMH = tempRef_gcmh[0];
		byte[][] tempRef_aeady = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_aeady, 0);
		tempRef_aeady[0] = FAEADY;
		SBUtils.releaseArray(tempRef_aeady);
		FAEADY = tempRef_aeady[0];
		byte[][] tempRef_aeadctr0 = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_aeadctr0, 0);
		tempRef_aeadctr0[0] = FAEADCtr0;
		SBUtils.releaseArray(tempRef_aeadctr0);
		FAEADCtr0 = tempRef_aeadctr0[0];
		byte[][] tempRef_vector = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_vector, 0);
		tempRef_vector[0] = FVector;
		SBUtils.releaseArray(tempRef_vector);
		FVector = tempRef_vector[0];
		byte[][] tempRef_tail = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_tail, 0);
		tempRef_tail[0] = FTail;
		SBUtils.releaseArray(tempRef_tail);
		FTail = tempRef_tail[0];
		byte[][] tempRef_padBytes = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_padBytes, 0);
		tempRef_padBytes[0] = FPadBytes;
		SBUtils.releaseArray(tempRef_padBytes);
		FPadBytes = tempRef_padBytes[0];
		byte[][] tempRef_oid = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_oid, 0);
		tempRef_oid[0] = FOID;
		SBUtils.releaseArray(tempRef_oid);
		FOID = tempRef_oid[0];
		FKeyMaterial = null;
		super.Destroy();
	}

	
	/**
	 * Builds the final block for padded encryption from fewer than FBlockSize input bytes. With 12
	 * bytes and 16-byte blocks, padding 1 appends four bytes of 4, and padding 2 appends three
	 * zeros and a last byte of 12. Padding 0 returns the input bytes alone.
	 */
	public final byte[] addPadding(byte[] InpBuf, int Offset, int InpSize)
	{
		byte[] Result = new byte[0];
		// A whole block or more cannot be padded into one block.
		if (FBlockSize <= InpSize)
			throw new EElSymmetricCryptoError(88080, "Buffer too small");
		switch (FPadding.fpcOrdinal())
		{
			case 0:
			{
				// no padding
				Result = (byte[]) ArrayHelper.resize(Result, new byte[InpSize], false, true);
				if (InpSize > 0)
					SBBufferUtils.sbMove(InpBuf, Offset, Result, 0, InpSize);
				break;
			}
			case 2:
			{
				// zero bytes, the last byte holds the data length
				Result = (byte[]) ArrayHelper.resize(Result, new byte[FBlockSize], false, true);
				SBBufferUtils.sbMove(InpBuf, Offset, Result, 0, InpSize);
				// Runs i from InpSize to FBlockSize - 2; the last byte is set below.
				for (int i = InpSize - 1, stop = FBlockSize - 2; i++ < stop;)
					Result[i] = (byte)0;
				Result[FBlockSize - 1] = (byte)(InpSize & 0xFF);
				break;
			}
			case 1:
			{
				// every padding byte holds the padding length
				Result = (byte[]) ArrayHelper.resize(Result, new byte[FBlockSize], false, true);
				SBBufferUtils.sbMove(InpBuf, Offset, Result, 0, InpSize);
				// Runs i from InpSize to FBlockSize - 1; an empty input gives a whole block of
				// bytes equal to the block size.
				for (int i = InpSize - 1, stop = FBlockSize - 1; i++ < stop;)
					Result[i] = (byte)((FBlockSize - InpSize) & 0xFF);
				break;
			}
			default:
			{
				throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
			}

		}
		return Result;
	}

	/**
	 * Reads 8 bytes as two little-endian 32-bit words, so bytes 01 02 03 04 give 0x04030201. It
	 * always reads from index 0, so Buf needs at least 8 bytes.
	 */
	public final void blockToUInts8(byte[] Buf, int[] Buf0, int[] Buf1)
	{
		int UIntFromBytes_tmpVar = 0;
		Buf0[0] = 0;
		Buf1[0] = 0;
		UIntFromBytes_tmpVar = (int)Buf[1] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[0] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[2]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[3]) & 0xFF) << 24;
		Buf0[0] = UIntFromBytes_tmpVar;
		UIntFromBytes_tmpVar = (int)Buf[5] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[4] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[6]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[7]) & 0xFF) << 24;
		Buf1[0] = UIntFromBytes_tmpVar;
	}

	/**
	 * 16-byte form: four little-endian words from bytes 0..15.
	 */
	public final void blockToUints16(byte[] Buf, int[] Buf0, int[] Buf1, int[] Buf2, int[] Buf3)
	{
		int UIntFromBytes_tmpVar = 0;
		Buf0[0] = 0;
		Buf1[0] = 0;
		Buf2[0] = 0;
		Buf3[0] = 0;
		UIntFromBytes_tmpVar = (int)Buf[1] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[0] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[2]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[3]) & 0xFF) << 24;
		Buf0[0] = UIntFromBytes_tmpVar;
		UIntFromBytes_tmpVar = (int)Buf[5] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[4] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[6]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[7]) & 0xFF) << 24;
		Buf1[0] = UIntFromBytes_tmpVar;
		UIntFromBytes_tmpVar = (int)Buf[9] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[8] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[10]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[11]) & 0xFF) << 24;
		Buf2[0] = UIntFromBytes_tmpVar;
		UIntFromBytes_tmpVar = (int)Buf[13] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[12] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[14]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[15]) & 0xFF) << 24;
		Buf3[0] = UIntFromBytes_tmpVar;
	}

	/**
	 * Hook for the 8-byte block transform; the words arrive in the little-endian order that
	 * blockToUInts8 produces and are changed in place.
	 */
	public void encryptBlock8(int[] block0, int[] block1)
	{
		// implemented by descendant ciphers
	}


	public void encryptBlock16(int[] block0, int[] block1, int[] block2, int[] block3)
	{
		// implemented by descendant ciphers
	}

	public void decryptBlock8(int[] block0, int[] block1)
	{
		// implemented by descendant ciphers
	}


	public void decryptBlock16(int[] block0, int[] block1, int[] block2, int[] block3)
	{
		// implemented by descendant ciphers
	}

	/**
	 * Encrypts one block from src into dst[0], choosing the 8- or 16-byte transform by
	 * getBlockSize; for any other size dst[0] is left untouched. Both arrays are read and written
	 * from index 0.
	 */
	public final void encryptBlockArr(byte[] src, byte[][] dst)
	{
		if (getBlockSize() == 8)
		{
			int[] ui0 = new int[1];
			int[] tempRef_ui0 = new int[1];
			int[] tempRef_ui1 = new int[1];
			blockToUInts8(src, tempRef_ui0, tempRef_ui1);
			ui0[0] = tempRef_ui0[0];
			int[] ui1 = {tempRef_ui1[0]};
			encryptBlock8(ui0, ui1);
			uIntsToBlock8(ui0[0], ui1[0], dst[0]);
		}
		else if (getBlockSize() == 16)
		{
			int[] ui0 = new int[1];
			int[] tempRef_ui0 = new int[1];
			int[] tempRef_ui1 = new int[1];
			int[] tempRef_ui2 = new int[1];
			int[] tempRef_ui3 = new int[1];
			blockToUints16(src, tempRef_ui0, tempRef_ui1, tempRef_ui2, tempRef_ui3);
			ui0[0] = tempRef_ui0[0];
			int ui1Value = tempRef_ui1[0];
			int ui2Value = tempRef_ui2[0];
			int ui3Value = tempRef_ui3[0];
			int[] ui1 = {ui1Value};
			int[] ui2 = {ui2Value};
			int[] ui3 = {ui3Value};
			encryptBlock16(ui0, ui1, ui2, ui3);
			uIntsToBlock16(ui0[0], ui1[0], ui2[0], ui3[0], dst[0]);
		}
	}

	/**
	 * Decryption twin of encryptBlockArr; OCB decryption is the only caller.
	 */
	public final void decryptBlockArr(byte[] src, byte[][] dst)
	{
		if (getBlockSize() == 8)
        {
            int[] ui0 = new int[1];
            int[] tempRef_ui0 = new int[1];
            int[] tempRef_ui1 = new int[1];
            blockToUInts8(src, tempRef_ui0, tempRef_ui1);
            ui0[0] = tempRef_ui0[0];
            int[] ui1 = {tempRef_ui1[0]};
            decryptBlock8(ui0, ui1);
            uIntsToBlock8(ui0[0], ui1[0], dst[0]);
        }
        else if (getBlockSize() == 16)
        {
            int[] ui0 = new int[1];
            int[] tempRef_ui0 = new int[1];
            int[] tempRef_ui1 = new int[1];
            int[] tempRef_ui2 = new int[1];
            int[] tempRef_ui3 = new int[1];
            blockToUints16(src, tempRef_ui0, tempRef_ui1, tempRef_ui2, tempRef_ui3);
            ui0[0] = tempRef_ui0[0];
            int ui1Value = tempRef_ui1[0];
            int ui2Value = tempRef_ui2[0];
            int ui3Value = tempRef_ui3[0];
            int[] ui1 = {ui1Value};
            int[] ui2 = {ui2Value};
            int[] ui3 = {ui3Value};
            decryptBlock16(ui0, ui1, ui2, ui3);
            uIntsToBlock16(ui0[0], ui1[0], ui2[0], ui3[0], dst[0]);
        }
	}

	/**
	 * Hook for stream ciphers; encryptUpdate hands it each whole input slice at once.
	 */
	public void encryptStreamBlock(byte[] src, int srcOffset, byte[][] dst, int dstOffset, int size)
	{
		// implemented by descendant stream ciphers
	}

	public void decryptStreamBlock(byte[] src, int srcOffset, byte[][] dst, int dstOffset, int size)
	{
		// implemented by descendant stream ciphers
	}

	/**
	 * Decrypts one slice. It first works out how much this call may write and answers size queries
	 * with it, then dispatches. Stream ciphers and modes 3 and 4 pass everything through, modes 5
	 * and 6 only buffer, and mode 8 keeps the tag bytes back. The other block modes keep a partial
	 * block in FTail and, with padding, the last whole block in FPadBytes. dstSize[0] returns the
	 * bytes actually written, which can be less than the estimate.
	 */
	public final void decryptUpdate(byte[] src, int srcOffset, int srcSize, byte[][] dst, int dstOffset, int[] dstSize)
	{
		byte[] Dummy = new byte[0];

		// shortcut for empty input
		if (srcSize == 0)
		{
			dstSize[0] = 0;
			return;
		}
		int OutSize;
		// Estimate: all input for streaming modes, nothing for modes 5 and 6, and for mode 8 the
		// payload bytes that cannot be the tag.
		if (getIsStreamCipher() || FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
			OutSize = srcSize;
		else if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6)
			OutSize = 0;
		else if (FMode.fpcOrdinal() == 8)
		{
			if (!FAssociatedData)
			{
				// the trailing tag is never output
				OutSize = (FTail != null ? FTail.length : 0) + srcSize - FTagSize;
				if (OutSize < 0)
					OutSize = 0;
			}
			else
				OutSize = 0;
		}
		else
		{
			// Whole blocks of tail plus input: 5 + 40 bytes with 16-byte blocks give 32.
			int totalLen = (FTail != null ? FTail.length : 0) + srcSize;
			OutSize = totalLen - totalLen % FBlockSize;
		}
		// no output buffer given: report the required size only
		if (dst[0] == null || dst[0].length == 0 || dstSize[0] == 0)
		{
			if (OutSize != 0)
				dstSize[0] = OutSize;
			else
				dstSize[0] = 1;
			return;
		}
		// The check runs before any state changes, so a too-small buffer leaves the object
		// untouched.
		if (dstSize[0] < OutSize)
			throw new EElSymmetricCryptoError(88080, "Buffer too small");
		// number of processed bytes
		if (FMode.fpcOrdinal() == 5)
		{
			// Counts every byte, so during decryption the payload count includes the tag;
			// finalization checks for that.
			if (!FAssociatedData)
				FAEADPSize += srcSize;
			else
				FAEADASize += srcSize;
		}
		else if (FMode.fpcOrdinal() == 6)
		{
			if (!FAssociatedData)
				FGCMCtx.PSize += srcSize;
			else
				FGCMCtx.ASize += srcSize;
		}
		// Stream ciphers decrypt the whole slice directly.
		if (getIsStreamCipher())
		{
			byte[][] tempRef_dst = new byte[1][];
			ArrayHelper.fillEmpty(tempRef_dst, 0);
			tempRef_dst[0] = dst[0];
			decryptStreamBlock(src, srcOffset, tempRef_dst, dstOffset, srcSize);
			dst[0] = tempRef_dst[0];
			dstSize[0] = srcSize;
			return;
		}
		if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
		{
			// modes that process any amount of data directly
			TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
			byte[][] tempRef_dst = new byte[1][];
			ArrayHelper.fillEmpty(tempRef_dst, 0);
			tempRef_dst[0] = dst[0];
			tempVar.invoke(src, srcOffset, tempRef_dst, dstOffset, srcSize);
			dst[0] = tempRef_dst[0];
			dstSize[0] = srcSize;
			return;
		}
		if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6)
		{
			// appending to whatever was in FTail, processed in final
			byte[] tail = FTail;
			int tailLen = tail != null ? tail.length : 0;
			// Grows FTail by srcSize and appends the new bytes after the old ones.
			SBBufferUtils.sbMove(src, srcOffset, FTail = (byte[]) ArrayHelper.resize(tail, new byte[tailLen + srcSize], false, true),
					tailLen, srcSize);
			// no processed data at this point
			dstSize[0] = 0;
			return;
		}
		if (FMode.fpcOrdinal() == 8)
		{
			byte[] tail = FTail;
			int tailLen = tail != null ? tail.length : 0;
			int totalLen = tailLen + srcSize;
			// keep the tag bytes back while decrypting the payload
			int availLen = !FAssociatedData ? totalLen - FTagSize : totalLen;
			int blockSize = FBlockSize;
			// Whole blocks available: 34 bytes give 32.
			int BlockBytes = availLen / blockSize * blockSize;
			int ConsumedBytes;
			int ProducedBytes;
			// No buffered bytes: everything below comes straight from the input.
			if (tailLen <= 0)
			{
				ConsumedBytes = 0;
				ProducedBytes = 0;
			}
			else if (BlockBytes >= tailLen)
			{
				// completing the tail with input data
				int chunkLen = (tailLen / blockSize + 1) * blockSize;
				// With 16-byte blocks and tag, a 20-byte tail and 30 new bytes leave 34 available
				// and BlockBytes 32. The chunk is the 20 tail bytes plus 12 input bytes, 32 bytes
				// are decrypted, and 18 bytes stay buffered.
				byte[] chunk = (byte[]) ArrayHelper.resize(Dummy, new byte[chunkLen], false, true);
				SBBufferUtils.sbMove(FTail, 0, chunk, 0, tailLen);
				ConsumedBytes = chunkLen - tailLen;
				SBBufferUtils.sbMove(src, srcOffset, chunk, tailLen, ConsumedBytes);
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_dst = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_dst, 0);
				tempRef_dst[0] = dst[0];
				tempVar.invoke(chunk, 0, tempRef_dst, dstOffset, chunkLen);
				dst[0] = tempRef_dst[0];
				BlockBytes -= chunkLen;
				srcOffset += ConsumedBytes;
				dstOffset += chunkLen;
				// Associated data is hashed only, so it counts as consumed but not as produced.
				ProducedBytes = FAssociatedData ? 0 : chunkLen;
				FTail = new byte[0];
			}
			else
			{
				// the tail alone holds enough data
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_dst = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_dst, 0);
				tempRef_dst[0] = dst[0];
				// E.g. tail 20 and BlockBytes 16: the first 16 buffered bytes are decrypted and
				// the other 4 move to the front of FTail.
				tempVar.invoke(tail, 0, tempRef_dst, dstOffset, BlockBytes);
				dst[0] = tempRef_dst[0];
				dstOffset += BlockBytes;
				ProducedBytes = !FAssociatedData ? BlockBytes : 0;
				byte[] oldTail = FTail;
				int restLen = tailLen - BlockBytes;
				SBBufferUtils.sbMove(oldTail, BlockBytes, oldTail, 0, restLen);
				FTail = (byte[]) ArrayHelper.resize(FTail, new byte[restLen], false, true);
				ConsumedBytes = 0;
				BlockBytes = 0;
			}
			// Whole blocks left are taken directly from the input.
			if (BlockBytes > 0)
			{
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_dst = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_dst, 0);
				tempRef_dst[0] = dst[0];
				tempVar.invoke(src, srcOffset, tempRef_dst, dstOffset, BlockBytes);
				dst[0] = tempRef_dst[0];
				srcOffset += BlockBytes;
				if (!FAssociatedData)
					ProducedBytes += BlockBytes;
				ConsumedBytes += BlockBytes;
			}
			// the rest of the input goes to FTail
			byte[] restTail = FTail;
			// The input not consumed, which includes the possible tag bytes, is appended to FTail.
			int restTailLen;
			if (restTail != null)
				restTailLen = restTail.length;
			else
				restTailLen = 0;
			SBBufferUtils.sbMove(src, srcOffset,
					FTail = (byte[]) ArrayHelper.resize(restTail, new byte[restTailLen + srcSize - ConsumedBytes], false, true), restTailLen,
					srcSize - ConsumedBytes);
			// Bytes written, not the estimate.
			dstSize[0] = ProducedBytes;
			return;
		}
		// block modes
		byte[] tail = FTail;
		int tailLen;
		if (tail != null)
			tailLen = tail.length;
		else
			tailLen = 0;
		int totalLen = srcSize + tailLen;
		int blockSize = FBlockSize;
		int Round;
		int CoreProcessedBytes;
		// At least one whole block of tail plus input.
		if (totalLen >= blockSize)
		{
			// No tail: the trailing srcSize % blockSize bytes become the new tail, and Round whole
			// blocks are decrypted below from the input.
			if (tailLen <= 0)
			{
				Round = OutSize / blockSize;
				byte[] newTail = (byte[]) ArrayHelper.resize(tail, new byte[srcSize % blockSize], false, true);
				FTail = newTail;
				if (newTail != null && newTail.length > 0)
					SBBufferUtils.sbMove(src, FBlockSize * Round + srcOffset, newTail, 0, newTail.length);
				CoreProcessedBytes = 0;
			}
			else
			{
				// filling the tail up to a complete block
				byte[] newTail = FTail = (byte[]) ArrayHelper.resize(tail, new byte[blockSize], false, true);
				// Tail completion: with a 5-byte tail and 16-byte blocks, 11 input bytes finish
				// the block.
				int fillLen = FBlockSize - tailLen;
				SBBufferUtils.sbMove(src, srcOffset, newTail, tailLen, fillLen);
				// Without padding the completed block goes straight to the output.
				if (FPadding.fpcOrdinal() == 0)
				{
					TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
					byte[] fullTail = FTail;
					byte[][] tempRef_dst = new byte[1][];
					ArrayHelper.fillEmpty(tempRef_dst, 0);
					tempRef_dst[0] = dst[0];
					tempVar.invoke(fullTail, 0, tempRef_dst, dstOffset, FBlockSize);
					dst[0] = tempRef_dst[0];
					CoreProcessedBytes = FBlockSize;
				}
				else
				{
					// the last decrypted block is held back in FPadBytes
					// until it is known whether it carries the padding
					byte[] padBytes = FPadBytes;
					// A block held from an earlier call is written now, because another block
					// follows it.
					if (padBytes != null && padBytes.length > 0)
					{
						SBBufferUtils.sbMove(padBytes, 0, dst[0], dstOffset, FBlockSize);
						CoreProcessedBytes = FBlockSize;
					}
					else
					{
						FPadBytes = (byte[]) ArrayHelper.resize(padBytes, new byte[FBlockSize], false, true);
						CoreProcessedBytes = 0;
					}
					TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
					byte[] fullTail = FTail;
					byte[][] tempRef_pad = new byte[1][];
					ArrayHelper.fillEmpty(tempRef_pad, 0);
					tempRef_pad[0] = FPadBytes;
					// The completed block is decrypted into FPadBytes instead of the output.
					tempVar.invoke(fullTail, 0, tempRef_pad, 0, FBlockSize);
					FPadBytes = tempRef_pad[0];
				}
				srcOffset += fillLen;
				dstOffset += CoreProcessedBytes;
				int restLen = srcSize - fillLen;
				int restBlockSize = FBlockSize;
				// Input left after the fill: 40 - 11 = 29 bytes give Round 1 and a new 13-byte
				// tail.
				Round = restLen / restBlockSize;
				byte[] restTail = (byte[]) ArrayHelper.resize(FTail, new byte[restLen % restBlockSize], false, true);
				FTail = restTail;
				if (restTail != null && restTail.length > 0)
					SBBufferUtils.sbMove(src, FBlockSize * Round + srcOffset, restTail, 0, restTail.length);
			}
		}
		else
		{
			// not enough data for a block, simply adding it to FTail
			SBBufferUtils.sbMove(src, srcOffset,
					FTail = (byte[]) ArrayHelper.resize(tail, new byte[totalLen], false, true), tailLen, srcSize);
			CoreProcessedBytes = 0;
			Round = 0;
		}
		if (Round > 0)
		{
			// Without padding all Round blocks are written out.
			if (FPadding.fpcOrdinal() == 0)
			{
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_dst = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_dst, 0);
				tempRef_dst[0] = dst[0];
				tempVar.invoke(src, srcOffset, tempRef_dst, dstOffset, Round * FBlockSize);
				dst[0] = tempRef_dst[0];
				CoreProcessedBytes += Round * FBlockSize;
			}
			else
			{
				// With padding the held block goes out first, then all but the last new block, and
				// the last new block is decrypted into FPadBytes. E.g. 32 bytes in one call write
				// 16 and hold 16; a later 16-byte call writes the held 16 and holds the new one.
				byte[] padBytes = FPadBytes;
				if (padBytes != null && padBytes.length > 0)
				{
					SBBufferUtils.sbMove(padBytes, 0, dst[0], dstOffset, FBlockSize);
					int heldLen = FBlockSize;
					dstOffset += heldLen;
					CoreProcessedBytes += heldLen;
				}
				else
				{
					FPadBytes = (byte[]) ArrayHelper.resize(padBytes, new byte[FBlockSize], false, true);
				}
				if (Round > 1)
				{
					TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
					byte[][] tempRef_dst = new byte[1][];
					ArrayHelper.fillEmpty(tempRef_dst, 0);
					tempRef_dst[0] = dst[0];
					int directBlocks = Round - 1;
					tempVar.invoke(src, srcOffset, tempRef_dst, dstOffset, directBlocks * FBlockSize);
					dst[0] = tempRef_dst[0];
					int directLen = directBlocks * FBlockSize;
					srcOffset += directLen;
					CoreProcessedBytes = directLen + CoreProcessedBytes;
				}
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_pad = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_pad, 0);
				tempRef_pad[0] = FPadBytes;
				// The CBC chaining value in FVector advances through this call too, so the blocks
				// are decrypted in stream order even though one lands in FPadBytes.
				tempVar.invoke(src, srcOffset, tempRef_pad, 0, FBlockSize);
				FPadBytes = tempRef_pad[0];
			}
		}
		// Bytes written, including a released held block.
		dstSize[0] = CoreProcessedBytes;
	}

	/**
	 * Calls the progress handler, if one is bound, with this object and both counts; callers pass
	 * the total first and the bytes done second. Returns false when the handler set cancel, and
	 * true when no handler is bound.
	 */
	public final boolean doProgress(long current, long max)
	{
		boolean result = false;
		TSBBoolean cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		TSBProgressEvent event = FOnProgress;
		if (event.method.method != null)
			event.invoke(this, current, max, cancel);
		// Returns the inverse of the cancel flag.
		result = TSBBoolean.not(cancel);
		return result;
	}

    /**
     * Encrypts one slice and returns in outputSize[0] the bytes written. Stream ciphers and modes
     * 3 and 4 process all input. The other modes write whole blocks of tail plus input and keep
     * the remainder, shorter than one block, in FTail. While associated data is fed in modes 5, 6
     * and 8, blocks still go through the bound routine, which only hashes or MACs them, and the
     * reported length is 0.
     */
    public final void encryptUpdate(byte[] input, int offset, int count, byte[][] output, int outputOffset, int[] outputSize) {
        int n = 0;
        int resultingLength = 0;
        if (count == 0) {
            outputSize[0] = 0;
            return ;
        }

        // modes 3 and 4 are processed without block buffering
        if (getIsStreamCipher() || (FMode.fpcOrdinal() == 4) || (FMode.fpcOrdinal() == 3))
        {
            // Streaming modes write exactly as many bytes as they receive.
            resultingLength = count;
        }
        else 
        {       
            // Associated data produces no output in the authenticated modes.
            if (((FMode.fpcOrdinal() == 6) || (FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 8)) && FAssociatedData)
            {
                resultingLength = 0;
            }
            else 
            {
                n = count;
                if (FTail != null)
                    n = n + FTail.length;
                // E.g. a 5-byte tail plus 40 new bytes with 16-byte blocks give 32 bytes of output
                // and a 13-byte tail.
                resultingLength = n - (n % FBlockSize);
            }
        }

        boolean buffCheck = false;
        // Size query: no array, an empty array or a zero length.
        if ((output[0] == null) || (output[0].length == 0) || (outputSize[0] == 0))
            buffCheck = true;

        if (buffCheck)
        {
            if (resultingLength != 0)
                outputSize[0] = resultingLength;
            else 
                outputSize[0] = 1;
            return ;
        }      

        // The check runs before any state changes.
        if (outputSize[0] < resultingLength)
            throw new EElSymmetricCryptoError(88080, "Buffer too small");


        if (FMode.fpcOrdinal() == 5)
        {
            // AAD or plaintext
            if (!FAssociatedData)
                FAEADPSize = FAEADPSize + count;
            else    
                FAEADASize = FAEADASize + count;
        }
        else if (FMode.fpcOrdinal() == 6)
        {
            // GCM counts payload and associated-data bytes separately for the final length block.
            if (!FAssociatedData)
                FGCMCtx.PSize = FGCMCtx.PSize + count;
            else 
                FGCMCtx.ASize = FGCMCtx.ASize + count;
        }

        // Block modes buffer; modes 3 and 4 handle partial blocks internally.
        if (!getIsStreamCipher() && (FMode.fpcOrdinal() != 4) && (FMode.fpcOrdinal() != 3))
        {
            n = 0;
            if (FTail != null)
                n = FTail.length;
            // At least one whole block of tail plus input.
            if (n + count >= FBlockSize)
            {
                int blockCount = 0;
                if (n > 0)
                {
                    // using tail
                    FTail = (byte[])ArrayHelper.resize(FTail, new byte[FBlockSize], false, true);
                    // Completes the tail with FBlockSize - n input bytes and encrypts that block
                    // first, keeping the blocks in stream order.
                    SBBufferUtils.sbMove(input, offset, FTail, n, FBlockSize - n);
                    TSBSymmetricCryptoProcessingFunction tmpFunc = FInternalEncryptFunction;
                    byte[][] v7 = new byte[1][];
                    ArrayHelper.clear(v7, 0);
                    v7[0] = output[0];
                    tmpFunc.invoke(FTail, 0, v7, outputOffset, FBlockSize);
                    output[0] = v7[0];
                    offset = offset + FBlockSize - n;
                    outputOffset = outputOffset + FBlockSize;
                    // Whole blocks left after the fill: (40 - 16 + 5) / 16 = 1, and the remaining
                    // 13 bytes become the tail.
                    blockCount = (count - FBlockSize + n) / FBlockSize;
                    FTail = (byte[])ArrayHelper.resize(FTail, new byte[(count - FBlockSize + n) % FBlockSize], false, true);
                    // The new tail bytes follow the whole blocks, starting at offset + FBlockSize
                    // * blockCount.
                    if ((FTail != null) && (FTail.length > 0))
                        SBBufferUtils.sbMove(input, offset + FBlockSize * blockCount, FTail, 0, FTail != null ?  (int) FTail.length : 0);
                }
                else 
                {
                    // Without a tail, payload uses resultingLength; associated data, whose
                    // resultingLength is 0, counts whole input blocks directly.
                    if (!FAssociatedData)
                        blockCount = resultingLength / FBlockSize;
                    else 
                        blockCount = count / FBlockSize;
                    // The trailing partial block becomes the new tail.
                    FTail = (byte[])ArrayHelper.resize(FTail, new byte[count % FBlockSize], false, true);
                    if ((FTail != null) && (FTail.length > 0))
                        SBBufferUtils.sbMove(input, offset + FBlockSize * blockCount, FTail, 0, FTail != null ?  (int) FTail.length : 0);
                }

                if (blockCount > 0)
                {
                    TSBSymmetricCryptoProcessingFunction tmpFunc = FInternalEncryptFunction;
                    byte[][] v7 = new byte[1][];
                    ArrayHelper.clear(v7, 0);
                    v7[0] = output[0];
                    // Whole blocks from the input after the tail block.
                    tmpFunc.invoke(input, offset, v7, outputOffset, FBlockSize * blockCount);
                    output[0] = v7[0];
                }
            }
            else 
            {
                // Less than a block in total: the input is just appended.
                FTail = (byte[])ArrayHelper.resize(FTail, new byte[n + count], false, true);
                SBBufferUtils.sbMove(input, offset, FTail, n, count);
            }
        }
        else if (!getIsStreamCipher())
        {
            // Modes 3 and 4 take any length; FBytesLeft tracks the open block across calls.
            TSBSymmetricCryptoProcessingFunction tmpFunc = FInternalEncryptFunction;
            byte[][] v7 = new byte[1][];
            ArrayHelper.clear(v7, 0);
            v7[0] = output[0];
            tmpFunc.invoke(input, offset, v7, outputOffset, count);
            output[0] = v7[0];
        }
        else 
        {
            byte[][] v7 = new byte[1][];
            ArrayHelper.clear(v7, 0);
            v7[0] = output[0];
            // Stream ciphers transform the whole slice.
            encryptStreamBlock(input, offset, v7, outputOffset, count);
            output[0] = v7[0];
        }


        // Reports the precomputed length; for associated data it is 0 even though blocks were
        // processed.
        outputSize[0] = resultingLength;
    }

    /**
     * Output size used to check the caller's room for dataSize input bytes. With final_ and
     * padding 1 or 2, a whole block is added when the data is already block-aligned: 30 gives 32
     * and 32 gives 48 with 16-byte blocks. Unknown padding ordinals throw.
     */
    public final int estimatedOutputSize(int dataSize, boolean final_) {
        int result = 0;
        if (getIsStreamCipher() || (FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
        {
            result = dataSize;
        }
        else if (final_)
        {
            // Rounds up to the next block boundary, always adding at least one byte of padding.
            if ((FPadding.fpcOrdinal() == 1) || (FPadding.fpcOrdinal() == 2))
                result = dataSize + FBlockSize - dataSize % FBlockSize;
            else if (FPadding.fpcOrdinal() == 0)
                result = dataSize;
            else
                throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
        }
        else 
        {
            // Without final_ the estimate is the input length itself.
            if ((FPadding.fpcOrdinal() == 1) || (FPadding.fpcOrdinal() == 2) || (FPadding.fpcOrdinal() == 0))
                result = dataSize;
            else
                throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
        }


        return result;
    }

    /**
     * Base throws. initializeDecryption calls it for mode 8, whose decryption also needs the
     * forward transform, so a cipher must override it to decrypt in that mode.
     */
    public void expandSecondaryKeyForEncryption(){
        throw new EElSymmetricCryptoError(88076, "Unsupported feature");
    }

    /**
     * Hook for building the encryption key schedule; empty here.
     */
    public void expandKeyForEncryption(){
    }

    public void expandKeyForDecryption(){
    }

    /**
     * Ends an encryption. It writes the buffered bytes plus a tag in modes 5, 6 and 8, or one
     * padded block in padded modes, and resets FOperation to coNone. Size queries report the
     * needed length without writing.
     */
    public void finalizeEncryption(byte[][] outBuf, int outOffset, int[] outLen) {
        try {
            byte[] pt = new byte[0];
            byte[] tmp = new byte[0];
            try {
                byte[] x = SBUtils.emptyArray();
                // Stream ciphers emit everything during the updates.
                if (getIsStreamCipher()) {
                    outLen[0] = 0;
                } else if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
                    // Modes 3 and 4 have nothing left to write; leftover keystream is dropped.
                    FTail = new byte[0];
                    outLen[0] = 0;
                } else if (FMode.fpcOrdinal() == 6) {
                    // Needed room: the tag, plus the buffered partial block when payload was being
                    // fed.
                    int sz = FTagSize;
                    if (!FAssociatedData) {
                        byte[] ta = FTail;
                        sz = sz + (ta == null ? 0 : ta.length);
                    }
                    // without an output buffer only the required output length is reported
                    if (outBuf[0] == null || outBuf[0].length == 0 || outLen[0] == 0) {
                        if (sz != 0) {
                            outLen[0] = sz;
                        } else {
                            outLen[0] = 1;
                        }
                    } else {
                        byte[] t = FTail;
                        int len = 0;
                        if (t != null) {
                            len = t.length;
                        }
                        // A final partial block of len bytes (1..15) is encrypted with the current
                        // counter.
                        if (len > 0) {
                            FTail = (byte[]) ArrayHelper.resize(t, new byte[16], false, true);
                            pt = (byte[]) ArrayHelper.resize(pt, new byte[16], false, true);
                            // Zero-fills the rest of the 16-byte block.
                            if (len <= 15) {
                                int i = len - 1;
                                do {
                                    i++;
                                    FTail[i] = 0;
                                } while (i < 15);
                            }
                            if (!FAssociatedData) {
                                int[] w0 = new int[1];
                                int[] w1 = new int[1];
                                int[] w2 = new int[1];
                                int[] w3 = new int[1];
                                w0[0] = FGCMCtx.IV0;
                                w1[0] = FGCMCtx.IV1;
                                w2[0] = FGCMCtx.IV2;
                                w3[0] = FGCMCtx.IV3;
                                // Keystream for the partial block from the current counter words
                                // IV0..IV3.
                                encryptBlock16(w0, w1, w2, w3);
                                uIntsToBlock16(w0[0], w1[0], w2[0], w3[0], pt);
                                {
                                    int i = len - 1;
                                    if (i >= 0) {
                                        int j = -1;
                                        do {
                                            j++;
                                            FTail[j] = (byte) (FTail[j] ^ pt[j]);
                                        } while (j < i);
                                    }
                                }
                                // Writes the len ciphertext bytes, then zeroes the rest again so
                                // GHASH sees the ciphertext padded with zeros.
                                SBBufferUtils.sbMove(FTail, 0, outBuf[0], outOffset, len);
                                if (len <= 15) {
                                    int i = len - 1;
                                    do {
                                        i++;
                                        FTail[i] = 0;
                                    } while (i < 15);
                                }
                                ghashUpdate(FTail);
                            } else {
                                // Only associated data was buffered: the zero-padded block is
                                // hashed and nothing is output.
                                ghashUpdate(FTail);
                                len = 0;
                            }
                        } else {
                            len = 0;
                        }
                        pt = (byte[]) ArrayHelper.resize(pt, new byte[16], false, true);
                        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[16], false, true);
                        // Byte counts become bit counts for the length block.
                        FGCMCtx.ASize = (FGCMCtx.ASize << 3);
                        FGCMCtx.PSize = (FGCMCtx.PSize << 3);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.ASize, pt, 0);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.PSize, pt, 8);
                        ghashUpdate(pt);
                        // The initial counter block, whose encryption masks the hash.
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr0, tmp, 0);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr1, tmp, 8);
                        byte[][] holder = new byte[1][];
                        ArrayHelper.initArray(holder, 0);
                        holder[0] = pt;
                        encryptBlockArr(tmp, holder);
                        pt = holder[0];
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, tmp, 0);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, tmp, 8);
                        {
                            int i = 15;
                            int j = -1;
                            do {
                                j++;
                                tmp[j] = (byte) (tmp[j] ^ pt[j]);
                            } while (j < i);
                        }
                        // Tag = E(initial counter) xor the final hash; FTagSize bytes follow the
                        // ciphertext.
                        SBBufferUtils.sbMove(tmp, 0, outBuf[0], outOffset + len, FTagSize);
                        outLen[0] = len + FTagSize;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    }
                } else if (FMode.fpcOrdinal() == 5) {
                    // In mode 5 the counted sizes must match the declared ones exactly, because
                    // both were committed to B0 and the length prefix; a mismatch throws.
                    if (FAssociatedDataSize != FAEADASize || FPayloadSize != FAEADPSize) {
                        throw new EElBuiltInCryptoProviderError(88100, "Invalid input block size");
                    }
                    // Needed room, as in GCM: tag plus the buffered partial block in the payload
                    // phase.
                    int sz = FTagSize;
                    if (!FAssociatedData) {
                        sz = sz + (FTail == null ? 0 : FTail.length);
                    }
                    if (outBuf[0] == null || outBuf[0].length == 0 || outLen[0] == 0) {
                        if (sz != 0) {
                            outLen[0] = sz;
                        } else {
                            outLen[0] = 1;
                        }
                    } else {
                        byte[] t = FTail;
                        int tl;
                        if (t != null && t.length > 0) {
                            tl = t.length;
                            // The final partial block is zero-extended to 16 bytes.
                            FTail = (byte[]) ArrayHelper.resize(t, new byte[16], false, true);
                            pt = (byte[]) ArrayHelper.resize(pt, new byte[16], false, true);
                            {
                                int i = FBlockSize - 1;
                                if (i >= tl) {
                                    int j = tl - 1;
                                    do {
                                        j++;
                                        FTail[j] = 0;
                                    } while (i > j);
                                }
                            }
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initArray(holder, 0);
                            holder[0] = pt;
                            // With FAssociatedData false the mode-5 routine folds the zero-padded
                            // plaintext block into the MAC and encrypts it with the counter; only
                            // tl bytes of the result are output.
                            FInternalEncryptFunction.invoke(FTail, 0, holder, 0, FBlockSize);
                            pt = holder[0];
                            if (!FAssociatedData) {
                                SBBufferUtils.sbMove(pt, 0, outBuf[0], outOffset, tl);
                            } else {
                                // Associated data only: the routine MACs the padded block and
                                // nothing is output.
                                tl = 0;
                            }
                        } else {
                            tl = 0;
                        }
                        pt = (byte[]) ArrayHelper.resize(pt, new byte[16], false, true);
                        byte[][] ctrHolder = new byte[1][];
                        ArrayHelper.initArray(ctrHolder, 0);
                        ctrHolder[0] = pt;
                        // Tag = E(FAEADCtr0) xor the MAC; FTagSize bytes follow the ciphertext.
                        encryptBlockArr(FAEADCtr0, ctrHolder);
                        pt = ctrHolder[0];
                        {
                            int j = -1;
                            do {
                                j++;
                                FAEADY[j] = (byte) (pt[j] ^ FAEADY[j]);
                            } while (j < 15);
                        }
                        SBBufferUtils.sbMove(FAEADY, 0, outBuf[0], outOffset + tl, FTagSize);
                        outLen[0] = tl + FTagSize;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    }
                } else if (FMode.fpcOrdinal() == 8) {
                    int sz = FTagSize;
                    if (!FAssociatedData) {
                        sz = sz + (FTail == null ? 0 : FTail.length);
                    }
                    if (outBuf[0] == null || outBuf[0].length == 0 || outLen[0] == 0) {
                        if (sz != 0) {
                            outLen[0] = sz;
                        } else {
                            outLen[0] = 1;
                        }
                    } else {
                        // Ends the associated-data phase first, flushing a partial associated-data
                        // block into FOCBSum.
                        if (FAssociatedData) {
                            setAssociatedData(false);
                        }
                        // The payload tail left by encryptUpdate, shorter than one block.
                        int len = FTail == null ? 0 : FTail.length;
                        if (len <= 0) {
                            pt = new byte[0];
                        } else {
                            // A full block here means the update invariant did not hold.
                            if (FBlockSize <= len) {
                                throw new EElSymmetricCryptoError("Internal error");
                            }
                            {
                                int i = FBlockSize - 1;
                                if (i >= 0) {
                                    int j = -1;
                                    do {
                                        j++;
                                        // Offset for the partial block is Offset xor L_* (FOCBLa).
                                        FOCBOffset[j] = (byte) (FOCBOffset[j] ^ FOCBLa[j]);
                                    } while (i > j);
                                }
                            }
                            // Pad = E(Offset) is xored with the partial plaintext instead of block
                            // encryption.
                            byte[] pad = (byte[]) ArrayHelper.resize(x, new byte[FBlockSize], false, true);
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initArray(holder, 0);
                            holder[0] = pad;
                            encryptBlockArr(FOCBOffset, holder);
                            pad = holder[0];
                            pt = (byte[]) ArrayHelper.resize(pt, new byte[len], false, true);
                            {
                                // Ciphertext = Pad xor plaintext, and the checksum takes the
                                // plaintext.
                                int i = len - 1;
                                if (i >= 0) {
                                    int j = -1;
                                    do {
                                        j++;
                                        pt[j] = (byte) (pad[j] ^ FTail[j]);
                                        FOCBChecksum[j] = (byte) (FOCBChecksum[j] ^ FTail[j]);
                                    } while (i > j);
                                }
                            }
                            // 0x80 right after the partial data marks the end of the data in the
                            // checksum input.
                            FOCBChecksum[len] = (byte) (FOCBChecksum[len] ^ 0x80);
                            if (FBlockSize - 1 >= len + 1) {
                                int j = len;
                                do {
                                    j++;
                                    FOCBChecksum[j] = (byte) (FOCBChecksum[j] & 0xff);
                                } while (FBlockSize - 1 > j);
                            }
                        }
                        {
                            int i = FBlockSize - 1;
                            if (i >= 0) {
                                int j = -1;
                                do {
                                    j++;
                                    // Checksum xor Offset xor L_$ feeds the tag encryption.
                                    FOCBChecksum[j] = (byte) (FOCBLd[j] ^ (FOCBOffset[j] ^ FOCBChecksum[j]));
                                } while (i > j);
                            }
                        }
                        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[FBlockSize], false, true);
                        byte[][] tagHolder = new byte[1][];
                        ArrayHelper.initArray(tagHolder, 0);
                        tagHolder[0] = tmp;
                        encryptBlockArr(FOCBChecksum, tagHolder);
                        tmp = tagHolder[0];
                        {
                            int i = FBlockSize - 1;
                            if (i >= 0) {
                                int j = -1;
                                do {
                                    j++;
                                    // Tag = E(...) xor the associated-data sum.
                                    tmp[j] = (byte) (tmp[j] ^ FOCBSum[j]);
                                } while (i > j);
                            }
                        }
                        // The partial ciphertext comes first, then FTagSize tag bytes.
                        if (len > 0) {
                            SBBufferUtils.sbMove(pt, 0, outBuf[0], outOffset, len);
                        }
                        SBBufferUtils.sbMove(tmp, 0, outBuf[0], outOffset + len, FTagSize);
                        outLen[0] = len + FTagSize;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    }
                } else {
                    // Padded block modes: the tail, shorter than a block, becomes one padded block
                    // and goes through encryptUpdate, which writes exactly one block.
                    if (FPadding.fpcOrdinal() == 1 || FPadding.fpcOrdinal() == 2) {
                        if (outBuf[0] == null || outBuf[0].length == 0 || outLen[0] == 0) {
                            // Size query: always one block, since addPadding returns exactly
                            // FBlockSize bytes.
                            outLen[0] = getBlockSize();
                        } else {
                            byte[] t = FTail;
                            t = addPadding(t, 0, t == null ? 0 : t.length);
                            // FTail is emptied first so encryptUpdate sees the padded block alone
                            // and does not prepend the old tail.
                            FTail = new byte[0];
                            int len2 = t == null ? 0 : t.length;
                            byte[][] outHolder = new byte[1][];
                            ArrayHelper.initArray(outHolder, 0);
                            outHolder[0] = outBuf[0];
                            int[] lenHolder = {outLen[0]};
                            encryptUpdate(t, 0, len2, outHolder, outOffset, lenHolder);
                            outBuf[0] = outHolder[0];
                            outLen[0] = lenHolder[0];
                            FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                        }
                    } else {
                        byte[] t = FTail;
                        // Without padding, leftover bytes cannot be encrypted and throw.
                        if (t != null && t.length != 0) {
                            throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                        }
                        outLen[0] = 0;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    }
                }
            } finally {
                // Releases the scratch buffers on every exit.
                byte[][] ptHolder = new byte[1][];
                ArrayHelper.initArray(ptHolder, 0);
                ptHolder[0] = pt;
                SBUtils.releaseArray(ptHolder);
                byte[][] tmpHolder = new byte[1][];
                ArrayHelper.initArray(tmpHolder, 0);
                tmpHolder[0] = tmp;
                SBUtils.releaseArray(tmpHolder);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public boolean getAssociatedData() {
        return FAssociatedData;
    }

    public long getAssociatedDataSize() {
        return FAssociatedDataSize;
    }

    public int getBlockSize() {
        return FBlockSize;
    }

    public boolean getCTRLittleEndian() {
        return FCTRLittleEndian;
    }

    /**
     * Base class has no context properties and returns the given default.
     */
    public byte[] getContextProp(byte[] _property, byte[] _value) {
        return _value;
    }

    /**
     * Base answer: block cipher. Much of the dispatch in this class branches on this value.
     */
    public boolean getIsStreamCipher() {
        return false;
    }

    public TElCustomCryptoKey getKeyMaterial() {
        return FKeyMaterial;
    }

    public int getKeySize() {
        return FKeySize;
    }

    public TSBBuiltInSymmetricCryptoMode getMode() {
        TSBBuiltInSymmetricCryptoMode cmDefault = TSBBuiltInSymmetricCryptoMode.cmDefault;
        return FMode;
    }

    public byte[] getNonce() {
        return FNonce;
    }

    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent value = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(value);
        return value;
    }

    public TSBBuiltInSymmetricCipherPadding getPadding() {
        TSBBuiltInSymmetricCipherPadding cpNone = TSBBuiltInSymmetricCipherPadding.cpNone;
        return FPadding;
    }

    public long getPayloadSize() {
        return FPayloadSize;
    }

    public int getTagSize() {
        return FTagSize;
    }

    /**
     * Builds the 4-bit multiplication table for GHASH from H, with H0 high and H1 low. The
     * multiple for nibble value n sits at HTable[2n] (high) and HTable[2n + 1] (low). Nibble 8 is
     * H itself; nibbles 4, 2 and 1 each shift the previous one right by one bit, with a dropped
     * bit folded back through the reduction constant. The rest are xors of these, e.g. entry 3 =
     * entry 1 xor entry 2.
     */
    public final void ghashInit() {
        FGCMCtx.HTable[0] = 0;
        FGCMCtx.HTable[1] = 0;

        FGCMCtx.HTable[16] = FGCMCtx.H0;
        FGCMCtx.HTable[17] = FGCMCtx.H1;

        // 0xe100000000000000L is the GCM reduction polynomial
        long vh = ((FGCMCtx.H0 << 63) | (FGCMCtx.H1 >>> 1));
        // One-bit right shift of H across both words.
        long vl = (FGCMCtx.H0 >>> 1);
        // A bit shifted out of the low end is reduced by xoring the constant into the top word.
        if (((FGCMCtx.H1 & 0x1L) != 0)) {
            vl = (vl ^ 0xe100000000000000L);
        }
        FGCMCtx.HTable[8] = vl;
        FGCMCtx.HTable[9] = vh;

        // The same shift with reduction again, giving nibble 2 and then nibble 1.
        boolean carry = (vh & 0x1L) != 0;
        vh = ((vl << 63) | (vh >>> 1));
        vl = (vl >>> 1);
        if (carry) {
            vl = (vl ^ 0xe100000000000000L);
        }
        FGCMCtx.HTable[4] = vl;
        FGCMCtx.HTable[5] = vh;

        carry = (vh & 0x1L) != 0;
        vh = ((vl << 63) | (vh >>> 1));
        vl = (vl >>> 1);
        if (carry) {
            vl = (vl ^ 0xe100000000000000L);
        }
        FGCMCtx.HTable[2] = vl;
        FGCMCtx.HTable[3] = vh;

        // Entries 3, 5, 6 and 7 are xors of the single-bit entries.
        FGCMCtx.HTable[6] = FGCMCtx.HTable[2] ^ FGCMCtx.HTable[4];
        FGCMCtx.HTable[7] = FGCMCtx.HTable[3] ^ FGCMCtx.HTable[5];

        FGCMCtx.HTable[10] = FGCMCtx.HTable[8] ^ FGCMCtx.HTable[2];
        FGCMCtx.HTable[11] = FGCMCtx.HTable[9] ^ FGCMCtx.HTable[3];
        FGCMCtx.HTable[12] = FGCMCtx.HTable[8] ^ FGCMCtx.HTable[4];
        FGCMCtx.HTable[13] = FGCMCtx.HTable[9] ^ FGCMCtx.HTable[5];
        FGCMCtx.HTable[14] = FGCMCtx.HTable[8] ^ FGCMCtx.HTable[6];
        FGCMCtx.HTable[15] = FGCMCtx.HTable[9] ^ FGCMCtx.HTable[7];

        // Entries 9 to 15 add H to entries 1 to 7.
        FGCMCtx.HTable[18] = FGCMCtx.HTable[2] ^ FGCMCtx.H0;
        FGCMCtx.HTable[19] = FGCMCtx.HTable[3] ^ FGCMCtx.H1;
        FGCMCtx.HTable[20] = FGCMCtx.HTable[4] ^ FGCMCtx.H0;
        FGCMCtx.HTable[21] = FGCMCtx.HTable[5] ^ FGCMCtx.H1;
        FGCMCtx.HTable[22] = FGCMCtx.HTable[6] ^ FGCMCtx.H0;
        FGCMCtx.HTable[23] = FGCMCtx.HTable[7] ^ FGCMCtx.H1;
        FGCMCtx.HTable[24] = FGCMCtx.HTable[8] ^ FGCMCtx.H0;
        FGCMCtx.HTable[25] = FGCMCtx.HTable[9] ^ FGCMCtx.H1;
        FGCMCtx.HTable[26] = FGCMCtx.HTable[10] ^ FGCMCtx.H0;
        FGCMCtx.HTable[27] = FGCMCtx.HTable[11] ^ FGCMCtx.H1;
        FGCMCtx.HTable[28] = FGCMCtx.HTable[12] ^ FGCMCtx.H0;
        FGCMCtx.HTable[29] = FGCMCtx.HTable[13] ^ FGCMCtx.H1;
        FGCMCtx.HTable[30] = FGCMCtx.HTable[14] ^ FGCMCtx.H0;
        FGCMCtx.HTable[31] = FGCMCtx.HTable[15] ^ FGCMCtx.H1;
    }

    /**
     * Sets Y = (Y xor data) · H over 16 bytes of data, using the nibble table. Bytes are taken
     * from 15 down to 0; for each byte the low nibble is folded in and then the high nibble, and
     * each 4-bit shift is reduced through GCM_REM_BITS. data must hold at least 16 bytes, and the
     * result replaces Y0/Y1.
     */
    public final void ghashUpdate(byte[] data) {
        byte[] y = new byte[0];
        y = (byte[]) ArrayHelper.resize(y, new byte[16], false, true);

        // Current hash as big-endian bytes, so byte i lines up with data[i].
        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, y, 0);
        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, y, 8);

        int w3 = (data[15] & 0xff) ^ (y[15] & 0xff);

        // E.g. w3 = 0x5A: the low nibble 0xA selects entries 20/21 first, and the high nibble 5
        // selects entries 10/11 after the next shift.
        int pos = (w3 & 0xff) >>> 4;
        int posh = pos << 1;
        int posl = (w3 & 0x0f) << 1;

        long zh = FGCMCtx.HTable[posl];
        long zl = FGCMCtx.HTable[posl + 1];

        for (int i = 15; i >= 0; i--) {
            // The 4 bits about to drop off the low end choose the reduction value.
            byte lo = (byte) (zl & 0x0f);

            zl = (zl >>> 4) | (zh << 60);
            zh >>>= 4;
            // Shifts by one nibble, reduces, and adds the table entry for the high nibble of the
            // current byte.
            zh = (zh ^ (SBCryptoProvBuiltInSym.GCM_REM_BITS[lo])) ^ FGCMCtx.HTable[posh];
            zl = (zl ^ FGCMCtx.HTable[posh + 1]);

            // After byte 0's high nibble the product is complete.
            if (i == 0) {
                break;
            }

            // Next byte toward the front, xored with the matching hash byte.
            w3 = (data[i - 1] & 0xff) ^ (y[i - 1] & 0xff);

            pos = (w3 & 0x0f) << 1;

            long _zh = zh >>> 4;
            _zh = (_zh ^ (SBCryptoProvBuiltInSym.GCM_REM_BITS[(byte) (zl & 0x0f)])) ^ FGCMCtx.HTable[pos];
            long _zl = (zh << 60) | (zl >>> 4);
            _zl = (_zl ^ FGCMCtx.HTable[pos + 1]);
            zh = _zh;
            zl = _zl;

            pos = (w3 & 0xff) >>> 4;
            posh = pos << 1;
        }
        // Stores the new hash, high word first.
        FGCMCtx.Y0 = zh;
        FGCMCtx.Y1 = zl;
    }

    /**
     * Adds one to the 16-byte counter held as four little-endian words. Big-endian order writes
     * the words out as bytes, increments byte 15, and lets a 0xFF byte wrap to 0 and carry into
     * the byte before it, so ... 01 FF becomes ... 02 00; the bytes are then read back.
     * Little-endian order increments ctr0 and carries a wrap to 0 into ctr1, then ctr2, then ctr3.
     */
    public final void incrementCounter16(int[] ctr0, int[] ctr1, int[] ctr2, int[] ctr3) {
        byte[] Addr = new byte[0];
        byte[] buf;
        if (!FCTRLittleEndian) {
            int i;
            buf = new byte[16];
            buf = (byte[]) ArrayHelper.resizeArray(Addr, buf, false, true);
            // Word order and byte order match blockToUints16, so byte 15 is the top byte of ctr3.
            uIntsToBlock16(ctr0[0], ctr1[0], ctr2[0], ctr3[0], buf);
            i = 16;
            // big-endian increment with carry from the last byte
            do {
                i--;
                int a = i;
                // A 0xFF byte wraps to 0 and the loop moves to the byte before it; any other byte
                // is incremented and the loop stops.
                if (((buf[a] & 0xFF) == 255)) {
                    buf[a] = 0;
                } else {
                    int b = buf[a] & 0xFF;
                    b++;
                    b = b & 0xFF;
                    buf[a] = (byte) b;
                    break;
                }
            } while (i > 0);
            int[] ctr0_ = new int[1];
            int[] ctr1_ = new int[1];
            int[] ctr2_ = new int[1];
            int[] ctr3_ = new int[1];
            blockToUints16(buf, ctr0_, ctr1_, ctr2_, ctr3_);
            ctr0[0] = ctr0_[0];
            ctr1[0] = ctr1_[0];
            ctr2[0] = ctr2_[0];
            ctr3[0] = ctr3_[0];
            byte[][] buf_ = new byte[1][];
            ArrayHelper.initializeArray(buf_, 0);
            buf_[0] = buf;
            SBUtils.releaseArray(buf_);
        } else {
            // Pre-increment: a word that becomes 0 has wrapped and carries into the next word.
            boolean cond;
            cond = ++ctr0[0] == 0;
            if (cond) {
                cond = ++ctr1[0] == 0;
                if (cond) {
                    cond = ++ctr2[0] == 0;
                    if (cond) {
                        ctr3[0]++;
                    }
                }
            }
        }
    }

    /**
     * Same as incrementCounter16 for an 8-byte counter in two words.
     */
    public final void incrementCounter8(int[] ctr0, int[] ctr1) {
        byte[] Addr;
        int i;
        byte[] buf;
        Addr = new byte[0];
        if (!FCTRLittleEndian) {
            buf = new byte[8];
            buf = (byte[]) ArrayHelper.resizeArray(Addr, buf, false, true);
            uIntsToBlock8(ctr0[0], ctr1[0], buf);
            i = 8;
            // big-endian increment with carry from the last byte
            do {
                i--;
                if (((buf[i] & 0xFF) == 255)) {
                    buf[i] = 0;
                } else {
                    int b = buf[i] & 0xFF;
                    b++;
                    b = b & 0xFF;
                    buf[i] = (byte) b;
                    break;
                }
            } while (i > 0);
            int[] ctr0_ = new int[1];
            int[] ctr1_ = new int[1];
            blockToUInts8(buf, ctr0_, ctr1_);
            ctr0[0] = ctr0_[0];
            ctr1[0] = ctr1_[0];
            byte[][] buf_ = new byte[1][];
            ArrayHelper.initializeArray(buf_, 0);
            buf_[0] = buf;
            SBUtils.releaseArray(buf_);
        } else {
            int a;
            // Only 0xFFFFFFFF wraps; every other low word is just incremented.
            a = ctr0[0];
            // unsigned check for 0xFFFFFFFF: the low word wraps and carries into the high word
            if ((a ^ 0x80000000) >= 0x7FFFFFFF) {
                ctr0[0] = 0;
                ctr1[0]++;
            } else {
                ctr0[0] = a + 1;
            }
        }
    }

    /**
     * Resets per-operation state for decryption. FVector gets the key material IV, the tail and
     * pad buffers empty, and modes 3 and 4 start with no open keystream block. ECB and CBC (1, 2)
     * need the decryption key schedule, OCB needs both schedules, and the other modes run the
     * cipher forward only. FKeyMaterial must be set first.
     */
    public void initializeDecryption() {
        byte[] iv = FKeyMaterial.getIV();
        // FVector takes the IV length; an absent IV gives an empty vector.
        FVector = (byte[]) ArrayHelper.resizeArray(FVector, new byte[(iv != null) ? iv.length : 0], false, true);
        if ((FVector != null) && (FVector.length > 0))
            SBBufferUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null) ? FVector.length : 0);
        // FBytesLeft equal to the block size means the next byte starts a fresh keystream block.
        if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
            FBytesLeft = FBlockSize;
        FTail = new byte[0];
        FPadBytes = new byte[0];
        if ((FMode.fpcOrdinal() == 2) || (FMode.fpcOrdinal() == 1)) {
            expandKeyForDecryption();
        } else if (FMode.fpcOrdinal() == 8) {
            expandKeyForDecryption();
            expandSecondaryKeyForEncryption();
        } else {
            expandKeyForEncryption();
        }
        // Binds the decrypt routine and, for modes 5, 6 and 8, runs their setup, which needs the
        // expanded key.
        internalDecryptInit();
        FOperation = TSBBuiltInSymmetricCryptoOperation.coDecryption;
    }

    /**
     * Same reset for encryption; every mode uses the encryption key schedule. FPadBytes is left
     * alone because only decryption holds blocks back.
     */
    public void initializeEncryption() {
        byte[] iv = FKeyMaterial.getIV();
        FVector = (byte[]) ArrayHelper.resizeArray(FVector, new byte[(iv != null) ? iv.length : 0], false, true);
        if ((FVector != null) && (FVector.length > 0))
            SBBufferUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null) ? FVector.length : 0);
        FTail = new byte[0];
        if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
            FBytesLeft = FBlockSize;
        // Key expansion must precede internalEncryptInit, whose AEAD setup encrypts blocks.
        expandKeyForEncryption();
        internalEncryptInit();
        FOperation = TSBBuiltInSymmetricCryptoOperation.coEncryption;
    }

    /**
     * Sets up GCM for a 16-byte cipher. H = E(zero block), swapped into two big-endian longs, then
     * the GHASH table, the initial counter block in Ctr0/Ctr1, the first data counter in IV0..IV3,
     * zero sizes, and the associated-data phase.
     */
    public void initializeGCM() {
        byte[] b = new byte[0];
        long[] b1;
        long[] b2;
        int size, i;
        if (FBlockSize != 16)
            throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
        try {
            FGCMCtx.H0 = 0;
            FGCMCtx.H1 = 0;

            FGCMCtx.Y0 = 0;
            FGCMCtx.Y1 = 0;

            b1 = new long[]{0};
            b2 = new long[]{0};

            // The zero block encrypted gives the hash subkey H.
            encryptBlock(b1, b2);

            FGCMCtx.H0 = b1[0];
            FGCMCtx.H1 = b2[0];

            // swapInt64 turns each half into the big-endian order the GHASH code works in.
            FGCMCtx.H0 = SBUtils.swapInt64(FGCMCtx.H0);
            FGCMCtx.H1 = SBUtils.swapInt64(FGCMCtx.H1);

            ghashInit();

            // Any nonce length other than 12: the counter block is the GHASH of the nonce
            // zero-padded to whole blocks, followed by one more block whose last bytes give the
            // nonce length in bits.
            if ((FNonce == null) || (FNonce.length != 12)) {
                // nonce padded to a block boundary, followed by its bit length, hashed with GHASH
                size = ((FNonce != null) ? FNonce.length : 0) + 15;
                // Nonce length rounded up to 16 bytes; an 8-byte nonce gives 16, and b then has 32
                // bytes.
                size = (size >>> 4) << 4;
                b = (byte[]) ArrayHelper.resizeArray(b, new byte[size + 16], false, true);
                SBBufferUtils.sbMove(FNonce, 0, b, 0, (FNonce != null) ? FNonce.length : 0);
                // Zeroes from the end of the nonce through the end of b.
                i = size + 15;
                if (i >= ((FNonce != null) ? FNonce.length : 0))
                    for (int j = ((FNonce != null) ? FNonce.length : 0) - 1; i > j; b[j] = 0) {
                        j++;
                    }
                i = ((b != null) ? b.length : 0) - 1;
                // Writes the bit length from the last byte backward; an 8-byte nonce puts 64
                // (0x40) in the last byte.
                for (int j = ((FNonce != null) ? FNonce.length : 0) << 3; j > 0; j >>>= 8) {
                    b[i--] = (byte) (j & 0xFF);
                }
                // Hashes b one 16-byte block at a time, starting from Y = 0.
                i = 0;
                for (int ctr1 = ((b != null) ? b.length : 0) - 1; ctr1 > i; ) {
                    ghashUpdate(SBBufferUtils.cloneArray(b, i, 16));
                    i += 16;
                }
                // The hash becomes the initial counter block and Y is cleared for the real data.
                FGCMCtx.Ctr0 = FGCMCtx.Y0;
                FGCMCtx.Ctr1 = FGCMCtx.Y1;
                FGCMCtx.Y0 = 0;
                FGCMCtx.Y1 = 0;
            } else {
                // 12-byte nonce: the initial counter block is the nonce followed by 00 00 00 01.
                FGCMCtx.Ctr0 = SBBufferUtils.getInt64FromByteArrayBE(FNonce, 0);
                FGCMCtx.Ctr1 = (long)((int)(0x000000FF & ((int) FNonce[8] & 0x000000FF))) << 56 |
                        (long)((int)(0x000000FF & ((int) FNonce[9] & 0x000000FF))) << 48 |
                        (long)((int)(0x000000FF & ((int) FNonce[10] & 0x000000FF))) << 40 |
                        (long)((int)(0x000000FF & ((int) FNonce[11] & 0x000000FF))) << 32;
                FGCMCtx.Ctr1 |= 0x1;
            }

            // Splits the counter block into the four words the block transform takes; swapUInt32
            // reorders each word to match encryptBlock16's byte order.
            FGCMCtx.IV0 = SBUtils.swapUInt32((int) (FGCMCtx.Ctr0 >>> 32));
            FGCMCtx.IV1 = SBUtils.swapUInt32((int) FGCMCtx.Ctr0);
            FGCMCtx.IV2 = SBUtils.swapUInt32((int) (FGCMCtx.Ctr1 >>> 32));
            FGCMCtx.IV3 = SBUtils.swapUInt32((int) FGCMCtx.Ctr1);
            // The last word is incremented as a big-endian number, so the first data block uses
            // the initial counter plus one.
            FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);

            FGCMCtx.ASize = 0;
            FGCMCtx.PSize = 0;
            // Associated data comes first; setAssociatedData(false) starts the payload.
            FAssociatedData = true;
        } finally {
            byte[][] b_ = new byte[1][];
            ArrayHelper.initializeArray(b_, 0);
            b_[0] = b;
            SBUtils.releaseArray(b_);
        }
    }

    /**
     * Derives the OCB values for a 16-byte cipher: L_* = E(0), L_$ = double(L_*), L_0..L_63 by
     * repeated doubling, and the first offset from the nonce and tag length. The nonce may be up
     * to 15 bytes and the tag up to 16.
     */
    public void initializeOCB() {
        byte[] offs = new byte[0];
        byte[] z = new byte[0];
        byte[] ktop = new byte[0];
        byte[] buf;
        int s = 0, i, j;

        if (FBlockSize != 16)
            throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");

        if (((FNonce != null) ? FNonce.length : 0) > 15)
            throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");

        if (FTagSize > 16)
            throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");

        // An all-zero 16-byte block.
        buf = new byte[16];
        buf = (byte[]) ArrayHelper.resizeArray(offs, buf, false, true);
        SBBufferUtils.fillChar(buf, 0, (byte) (((buf != null) ? buf.length : 0) & 0xFF), 0);

        FOCBLa = (byte[]) ArrayHelper.resizeArray(FOCBLa, new byte[16], false, true);
        byte[][] offs_ = new byte[1][];
        ArrayHelper.initializeArray(offs_, 0);
        offs_[0] = FOCBLa;

        // L_* = E(zero block), kept in FOCBLa.
        encryptBlockArr(buf, offs_);
        FOCBLa = offs_[0];

        FOCBLd = (byte[]) ArrayHelper.resizeArray(FOCBLd, new byte[16], false, true);
        byte[] la_ = FOCBLa;
        byte[][] ld_ = new byte[1][];
        ArrayHelper.initializeArray(ld_, 0);
        ld_[0] = FOCBLd;
        // L_$ = double(L_*), kept in FOCBLd.
        ocbDouble16(la_, 0, ld_, 0);
        FOCBLd = ld_[0];

        // Room for 64 entries of 16 bytes.
        FOCBLs = (byte[]) ArrayHelper.resizeArray(FOCBLs, new byte[1024], false, true);
        byte[] ld_2 = FOCBLd;
        byte[][] ls_ = new byte[1][];
        ArrayHelper.initializeArray(ls_, 0);
        ls_[0] = FOCBLs;
        // Entry 0 = double(L_$).
        ocbDouble16(ld_2, 0, ls_, 0);
        FOCBLs = ls_[0];

        // Entry i+1 = double(entry i) at byte offset 16 * (i + 1); 63 passes fill entries 1 to 63.
        i = 0;
        while (true) {
            s = i;
            byte[] ls_2 = FOCBLs;
            byte[][] ls_3 = new byte[1][];
            ArrayHelper.initializeArray(ls_3, 0);
            ls_3[0] = FOCBLs;
            ocbDouble16(ls_2, s << 4, ls_3, (i + 1) << 4);
            FOCBLs = ls_3[0];
            if (++i >= 63)
                break;
        }
        // The associated-data sum starts at zero.
        FOCBSum = (byte[]) ArrayHelper.resizeArray(FOCBSum, new byte[16], false, true);
        SBBufferUtils.fillChar(FOCBSum, 0, (byte) 16, 0);

        FOCBHashOffset = (byte[]) ArrayHelper.resizeArray(FOCBHashOffset, new byte[16], false, true);
        SBBufferUtils.fillChar(FOCBHashOffset, 0, (byte) 16, 0);


        // Nonce block z starts as zeros.
        z = (byte[]) ArrayHelper.resizeArray(z, new byte[16], false, true);
        SBBufferUtils.fillChar(z, 0, (byte) (((z != null) ? z.length : 0) & 0xFF), 0);
        // The nonce is right-aligned in z; a 12-byte nonce sits at z[4..15].
        SBBufferUtils.sbMove(FNonce, 0, z, 16 - ((FNonce != null) ? FNonce.length : 0), (FNonce != null) ? FNonce.length : 0);

        // A 1 byte just before the nonce, at z[3] for a 12-byte nonce.
        z[15 - ((FNonce != null) ? FNonce.length : 0)] = 1;

        // Tag length in bits mod 128, shifted into the top seven bits of z[0]: a 12-byte tag gives
        // 96 << 1 = 0xC0, and a 16-byte tag gives 0.
        i = FTagSize << 3;
        i %= 128;
        i <<= 1;

        z[0] = (byte) ((z[0] & 0xFF) | i & 0xFF);

        // bottom = the low six bits of the last byte; those bits are cleared before encryption.
        int b = (z[15] & 0xFF);
        int bottom = 0x3F & b;
        z[15] = (byte) (b & 0xC0);

        ktop = (byte[]) ArrayHelper.resizeArray(ktop, new byte[16], false, true);
        byte[][] ktop_ = new byte[1][];
        ArrayHelper.initializeArray(ktop_, 0);
        ktop_[0] = ktop;
        // Ktop = E(z); the array is then grown to 24 bytes for the stretch.
        encryptBlockArr(z, ktop_);
        ktop = (byte[]) ArrayHelper.resizeArray(ktop_[0], new byte[24], false, true);
        // stretch: bytes 16..23 are Ktop[0..7] xor Ktop[1..8]
        i = -1;
        do {
            i++;
            ktop[16 + i] = (byte) ((ktop[i + 1] & 0xFF ^ ktop[i] & 0xFF) & 0xFF);
        } while (i < 7);

        // Offset_0 is the stretch shifted left by bottom bits, 16 bytes long.
        FOCBOffset = (byte[]) ArrayHelper.resizeArray(FOCBOffset, new byte[16], false, true);
        // Whole bytes first, then the remaining bits: bottom 11 starts at byte 1 and shifts by 3.
        j = bottom / 8;
        bottom %= 8;
        i = -1;

        do {
            int a = j++;
            // With a bit shift of 0, moving the next byte right by 8 leaves 0, so only ktop[a]
            // contributes.
            int b1 = (ktop[a + 1] & 0xFF) >>> (8 - bottom);
            FOCBOffset[++i] = (byte) ((b1 | (ktop[a] & 0xFF) << bottom) & 0xFF);
        } while (i < 15);

        FOCBChecksum = (byte[]) ArrayHelper.resizeArray(FOCBChecksum, new byte[16], false, true);
        SBBufferUtils.fillChar(FOCBChecksum, 0, (byte) (((FOCBChecksum != null) ? FOCBChecksum.length : 0) & 0xFF), 0);

        // OCB starts in the associated-data phase with block number 1.
        FAssociatedData = true;
        FOCBBlockNum = 1;
    }

    /**
     * CBC decryption of whole 16-byte blocks: plaintext = D(C_i) xor C_{i-1}, with C_0 taken from
     * FVector. FVector must be exactly one block. Bytes past the last whole block are ignored. On
     * exit FVector holds the last ciphertext block, so the next call continues the chain.
     */
    public void internalDecryptCBC16(byte[] src, int srcOffset, byte[][] dest, int destOffset, int dataLen) {
        int a, b, c, d, blocksCount, dataPointer, i, destPointer;
        if (((FVector != null) ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        // Only whole blocks; a partial block is the caller's concern.
        blocksCount = dataLen / FBlockSize;

        int[] v0 = new int[1];
        int[] v1 = new int[1];
        int[] v2 = new int[1];
        int[] v3 = new int[1];

        // Previous ciphertext block as four little-endian words.
        blockToUints16(FVector, v0, v1, v2, v3);

        a = v0[0];
        b = v1[0];
        c = v2[0];
        d = v3[0];

        i = -1;
        dataPointer = srcOffset;
        destPointer = destOffset;

        // srcOffset is reused as the last block index.
        srcOffset = blocksCount - 1;

        if (srcOffset >= 0) {
            do {
                i++;
                // Ciphertext words are kept unchanged for chaining before decryption changes the
                // copies.
                int i1 = (src[dataPointer + 1] & 0xFF) << 8 | (src[dataPointer] & 0xFF) | (src[dataPointer + 2] & 0xFF) << 16 | (src[dataPointer + 3] & 0xFF) << 24;
                int i2 = (src[dataPointer + 5] & 0xFF) << 8 | (src[dataPointer + 4] & 0xFF) | (src[dataPointer + 6] & 0xFF) << 16 | (src[dataPointer + 7] & 0xFF) << 24;
                int i3 = (src[dataPointer + 9] & 0xFF) << 8 | (src[dataPointer + 8] & 0xFF) | (src[dataPointer + 10] & 0xFF) << 16 | (src[dataPointer + 11] & 0xFF) << 24;
                int i4 = (src[dataPointer + 13] & 0xFF) << 8 | (src[dataPointer + 12] & 0xFF) | (src[dataPointer + 14] & 0xFF) << 16 | (src[dataPointer + 15] & 0xFF) << 24;

                int[] i1_ = new int[]{i1}, i2_ = new int[]{i2}, i3_ = new int[]{i3}, i4_ = new int[]{i4};
                decryptBlock16(i1_, i2_, i3_, i4_);

                // XOR with the previous ciphertext block gives the plaintext.
                int a1 = a ^ i1_[0];
                int a2 = b ^ i2_[0];
                int a3 = c ^ i3_[0];
                int a4 = d ^ i4_[0];
                dest[0][destPointer] = (byte) (a1 & 0xFF);
                dest[0][destPointer + 1] = (byte) (a1 >>> 8 & 0xFF);
                dest[0][destPointer + 2] = (byte) (a1 >>> 16 & 0xFF);
                dest[0][destPointer + 3] = (byte) (a1 >>> 24 & 0xFF);
                dest[0][destPointer + 4] = (byte) (a2 & 0xFF);
                dest[0][destPointer + 5] = (byte) (a2 >>> 8 & 0xFF);
                dest[0][destPointer + 6] = (byte) (a2 >>> 16 & 0xFF);
                dest[0][destPointer + 7] = (byte) (a2 >>> 24 & 0xFF);
                dest[0][destPointer + 8] = (byte) (a3 & 0xFF);
                dest[0][destPointer + 9] = (byte) (a3 >>> 8 & 0xFF);
                dest[0][destPointer + 10] = (byte) (a3 >>> 16 & 0xFF);
                dest[0][destPointer + 11] = (byte) (a3 >>> 24 & 0xFF);
                dest[0][destPointer + 12] = (byte) (a4 & 0xFF);
                dest[0][destPointer + 13] = (byte) (a4 >>> 8 & 0xFF);
                dest[0][destPointer + 14] = (byte) (a4 >>> 16 & 0xFF);
                dest[0][destPointer + 15] = (byte) (a4 >>> 24 & 0xFF);

                // the ciphertext block becomes the chaining value
                a = i1;
                b = i2;
                c = i3;
                d = i4;
                dataPointer += 16;
                destPointer += 16;
            } while (srcOffset > i);
        }

        // Stores the last ciphertext block as the next chaining value.
        uIntsToBlock16(a, b, c, d, FVector);
    }

    /**
     * 8-byte twin of internalDecryptCBC16, with two words per block.
     */
    public void internalDecryptCBC8(byte[] src, int srcOffset, byte[][] dest, int destOffset, int dataLen) {
        int a, b, c, d, blocksCount, dataPointer, i, destPointer;
        if (((FVector != null) ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        blocksCount = dataLen / FBlockSize;

        int[] u0_8 = new int[1];
        int[] u1_8 = new int[1];

        blockToUInts8(FVector, u0_8, u1_8);

        a = u0_8[0];
        b = u1_8[0];

        i = -1;
        dataPointer = srcOffset;
        destPointer = destOffset;
        srcOffset = blocksCount - 1;
        if (srcOffset >= 0) {
            do {
                i++;
                c = (src[dataPointer + 1] & 0xFF) << 8 | (src[dataPointer] & 0xFF) | (src[dataPointer + 2] & 0xFF) << 16 | (src[dataPointer + 3] & 0xFF) << 24;
                d = (src[dataPointer + 5] & 0xFF) << 8 | (src[dataPointer + 4] & 0xFF) | (src[dataPointer + 6] & 0xFF) << 16 | (src[dataPointer + 7] & 0xFF) << 24;

                int[] c_ = new int[]{c}, d_ = new int[]{d};
                decryptBlock8(c_, d_);

                int c_1 = a ^ c_[0];
                int d_1 = b ^ d_[0];
                dest[0][destPointer] = (byte) (c_1 & 0xFF);
                dest[0][destPointer + 1] = (byte) (c_1 >>> 8 & 0xFF);
                dest[0][destPointer + 2] = (byte) (c_1 >>> 16 & 0xFF);
                dest[0][destPointer + 3] = (byte) (c_1 >>> 24 & 0xFF);
                dest[0][destPointer + 4] = (byte) (d_1 & 0xFF);
                dest[0][destPointer + 5] = (byte) (d_1 >>> 8 & 0xFF);
                dest[0][destPointer + 6] = (byte) (d_1 >>> 16 & 0xFF);
                dest[0][destPointer + 7] = (byte) (d_1 >>> 24 & 0xFF);

                // the ciphertext block becomes the chaining value
                a = c;
                b = d;

                dataPointer += 8;
                destPointer += 8;
            } while (srcOffset > i);
        }
        // Stores the last ciphertext block as the next chaining value.
        uIntsToBlock8(a, b, FVector);
    }
	
	/**
	 * Mode-5 routine for decryption. Associated-data blocks are xored into FAEADY and encrypted
	 * (MAC only). Each payload block is xored with the keystream E(FVector), the plaintext is
	 * folded into FAEADY, and FVector advances through ccmInc24. Partial blocks are left to
	 * finalizeDecryption.
	 */
	public void internalDecryptCCM(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int i = 0;
		int i0 = 0;
		byte b = 0;
		byte[] ABlockBytes = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[FBlockSize], false, true);
		// Only whole blocks are processed.
		int blockCount = Size / FBlockSize;

		if (FAssociatedData)
		{				
			for (i = 0; i < blockCount ; i++)
			{
				for (i0 = 0; i0 < this.FBlockSize ; i0++)
				{
				    // Y xor associated-data block, then encrypted below.
				    ABlockBytes[i0] = (byte) ((Buf[BufOffset + i0] & 0xFF) ^ (FAEADY[i0] & 0xFF));
				}
				int[] AI0 = new int[1];
				int[] AI1 = new int[1];
				int[] AI2 = new int[1];
				int[] AI3 = new int[1];
				blockToUints16(ABlockBytes, AI0, AI1, AI2, AI3);
				BufOffset += FBlockSize;

				encryptBlock16(AI0, AI1, AI2, AI3);

				uIntsToBlock16(AI0[0], AI1[0], AI2[0], AI3[0], FAEADY);
			}
		}
		else
		{
			for (i = 0; i < blockCount  ; i++)
			{
				// keystream block from the current counter
				int[] AI0 = new int[1];
				int[] AI1 = new int[1];
				int[] AI2 = new int[1];
				int[] AI3 = new int[1];
				// The current counter goes through the block transform to give the keystream.
				blockToUints16(FVector, AI0, AI1, AI2, AI3);

				encryptBlock16(AI0, AI1, AI2, AI3);

				uIntsToBlock16(AI0[0], AI1[0], AI2[0], AI3[0], ABlockBytes);
				
				for (i0 = 0; i0 < FBlockSize  ; i0++)
				{
					b = (byte) ((Buf[BufOffset + i0] & 0xFF) ^ (ABlockBytes[i0] & 0xFF));
					OutBuf[0][OutBufOffset + i0] = b;
					// Prepares Y xor plaintext for the MAC step below.
					ABlockBytes[i0] = (byte) ((FAEADY[i0] & 0xFF) ^ (b & 0xFF));
				}
				BufOffset += FBlockSize;
				OutBufOffset += FBlockSize;

				// MAC over the recovered plaintext
				AI0 = new int[1];
				AI1 = new int[1];
				AI2 = new int[1];
				AI3 = new int[1];
				blockToUints16(ABlockBytes, AI0, AI1, AI2, AI3);

				// Y = E(Y xor plaintext).
				encryptBlock16(AI0, AI1, AI2, AI3);

				uIntsToBlock16(AI0[0], AI1[0], AI2[0], AI3[0], FAEADY);

				byte[][] counterIn = new byte[1][];
				ArrayHelper.initArray(counterIn, 0);
				counterIn[0] = FVector;
				byte[][] counterOut = new byte[1][];
				ArrayHelper.initArray(counterOut, 0);
				counterOut[0] = FVector;
				// Advances the counter for the next block.
				SBCryptoProvBuiltInSym.ccmInc24(counterIn, counterOut);
				FVector = counterOut[0];
			}
		}

		byte[][] byteArrayHolder = new byte[1][];
		ArrayHelper.initArray(byteArrayHolder, 0);
		byteArrayHolder[0] = ABlockBytes;
		SBUtils.releaseArray(byteArrayHolder);
	}
	
	/**
	 * CFB decryption for 16-byte blocks at byte granularity. First a block left open by the
	 * previous call is finished. Whole blocks then run with the previous ciphertext block as the
	 * register. A trailing partial block encrypts the register, uses its front bytes and leaves
	 * the rest open in FVector.
	 */
	public void internalDecryptCFB816(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size)
	{
		int i = 0;
		int i2 = 0;
		int j = Size;
		int k = 0;

		int len2 = 0;
			
		int n = FVector != null ? FVector.length : 0;
			
		// FVector must be exactly one block.
		if (n != FBlockSize)
		{
				throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
			
		n = FBytesLeft;
		len2 = FBlockSize;
				
		// Open block: FVector[0..FBytesLeft-1] is unused keystream. E.g. with FBytesLeft 11, 11
		// input bytes are decrypted with it; FVector then shifts left by 11 and takes those 11
		// ciphertext bytes at its end, so it holds the full ciphertext block, the next register.
		if (len2 > n)
		{
			i = (int) SBUtils.min((long) n, (long) j);
			
			for (i2 = 0; i2 < i ; i2++)
			{
			    OutBuf[0][OutBufOffset + i2] = (byte) ((Buf[BufOffset + i2] & 0xFF) ^ (FVector[i2] & 0xFF));
			}
			// Moves the unused part to the front of FVector.
			for (i2 = 0; i2 < FBlockSize - i  ; i2++)
			{
			    FVector[i2] = (byte) (FVector[i2 + i] & 0xFF);
			}
			// Appends the ciphertext bytes just consumed, taken from the input.
			for (i2 = FBlockSize - i   ; i2 < FBlockSize   ; i2++)
			{
			    FVector[i2] = (byte) (Buf[BufOffset + i2 + i - FBlockSize] & 0xFF);
			}
			FBytesLeft -= i;
			OutBufOffset += i;
			BufOffset += i;
			j -= i;
			
			// A finished block resets FBytesLeft to mean no open block.
			if (FBytesLeft == 0)
			{
				FBytesLeft =len2;
			}
		}
		
		int[] vec0 = new int[1];
		int[] vec1 = new int[1];
		int[] vec2 = new int[1];
		int[] vec3 = new int[1];
		// Register as four little-endian words.
		blockToUints16(FVector, vec0, vec1, vec2, vec3);
		int x0 = vec0[0];
		int x1 = vec1[0];
		int x2 = vec2[0];
		int x3 = vec3[0];

		// Whole blocks left in the input.
		i = j / FBlockSize;

		for (i2 = 0; i2 < i  ; i2++)
		{
			int[] AI0 = new int[] { x0 };
			int[] AI1 = new int[] { x1 };
			int[] AI2 = new int[] { x2 };
			int[] AI3 = new int[] { x3 };

			// Keystream = E(register).
			encryptBlock16(AI0, AI1, AI2, AI3);
			
			int AI00 = AI0[0];
			// The ciphertext block is read from the input as the next register before the output
			// is written.
			x0 = (int)((Buf[BufOffset]& 0xFF))  | (((int)((Buf[BufOffset + 1] & 0xFF)) << 8))
					| ((int)((Buf[BufOffset + 2] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 3] & 0xFF)) << 24);
			
			int AI11 = AI1[0];
			x1 = (int)((Buf[BufOffset + 4] & 0xFF)) | ((int)((Buf[BufOffset + 5] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 6] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 7] & 0xFF)) << 24);
			
			int AI22 = AI2[0];
			x2 = (int)((Buf[BufOffset + 8] & 0xFF)) | ((int)((Buf[BufOffset + 9] & 0xFF)) << 8)
					| ((int)((Buf[BufOffset + 10] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 11] & 0xFF)) << 24);
			
			int AI33 = AI3[0];
			x3 = (int)((Buf[BufOffset + 12] & 0xFF)) | ((int)((Buf[BufOffset + 13] & 0xFF)) << 8)
					| ((int)((Buf[BufOffset + 14] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 15] & 0xFF)) << 24);
			
			// Plaintext = keystream xor ciphertext.
			int y0 = AI00 ^ x0;
			int y1 = AI11 ^ x1;
			int y2 = AI22 ^ x2;
			int y3 = AI33 ^ x3;
			
			OutBuf[0][OutBufOffset] = (byte) (y0 & 0xFF);
			OutBuf[0][OutBufOffset + 1] = (byte) ((y0 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 2] = (byte) ((y0 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 3] = (byte) ((y0 >>> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 4] = (byte) (y1 & 0xFF);
			OutBuf[0][OutBufOffset + 5] = (byte) ((y1 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 6] = (byte) ((y1 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 7] = (byte) ((y1 >>> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 8] = (byte) (y2 & 0xFF);
			OutBuf[0][OutBufOffset + 9] = (byte) ((y2 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 10] = (byte) ((y2 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 11] = (byte) ((y2 >>> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 12] = (byte) (y3 & 0xFF);
			OutBuf[0][OutBufOffset + 13] = (byte) ((y3 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 14] = (byte) ((y3 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 15] = (byte) ((y3 >>> 24) & 0xFF);
			BufOffset += 16;
			OutBufOffset += 16;
		}
		
		// Bytes left after the whole blocks.
		i = j - FBlockSize * i;

		if (i <= 0)
		{
			// No partial block: FVector keeps the last ciphertext block as the register.
			uIntsToBlock16(x0, x1, x2, x3, FVector);
		}
		else
		{
			int[] AI0 = new int[] { x0 };
			int[] AI1 = new int[] { x1 };
			int[] AI2 = new int[] { x2 };
			int[] AI3 = new int[] { x3 };

			encryptBlock16(AI0, AI1, AI2, AI3);

			// Encrypts the register into FVector, uses its first i bytes, then shifts and appends
			// the i ciphertext bytes, so FBytesLeft - i bytes of keystream stay open.
			uIntsToBlock16(AI0[0], AI1[0], AI2[0], AI3[0], FVector);
			
			for (i2 = 0; i2 < i  ; i2++)
			{
			    OutBuf[0][OutBufOffset + i2] = (byte) ((Buf[BufOffset + i2] & 0xFF) ^ (FVector[i2] & 0xFF));
			}
			
			for (i2 = 0 ; i2 < FBlockSize - i  ; i2++)
			{
	            FVector[i2] = (byte)(FVector[i2 + i] & 0xFF);
			}
			for (k = FBlockSize - i; k < FBlockSize; k++)
			{
			    FVector[k] = (byte) (Buf[BufOffset + k + i - FBlockSize] & 0xFF);
			}
			
			// Counts down the open block; reaching 0 marks it finished.
			FBytesLeft -= i;
			if (FBytesLeft == 0)
			{
				FBytesLeft = FBlockSize;
			}
		}
	}

	/**
	 * 8-byte twin of internalDecryptCFB816, with the same register and FBytesLeft handling.
	 */
	public void internalDecryptCFB88(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int i = 0;
		int j = Size;
		int k = 0;
		int l = 0;
		int n = FVector!= null?FVector.length:0;
		if (n != FBlockSize)
		{
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		n = FBytesLeft;
		l = FBlockSize;			
		// Finishes a block left open by the previous call.
		if (l > n)
		{
			i = (int) SBUtils.min((long) n, (long) j);
			for (k = 0; k < i  ; k++)
			{
                OutBuf[0][OutBufOffset + k] = (byte) ((Buf[BufOffset + k] & 0xFF) ^ (FVector[k] & 0xFF));
			}
			for (k = 0; k < FBlockSize - i  ; k++)
			{
				FVector[k] = (byte) (FVector[k + i] & 0xFF);
			}
			for (k = FBlockSize - i   ; k < FBlockSize   ; k++)
			{
				FVector[k] = (byte) (Buf[BufOffset + k + i - FBlockSize] & 0xFF);
			}
			FBytesLeft -= i;
			OutBufOffset += i;
			BufOffset += i;
			j -= i;
			if (FBytesLeft == 0)
			{
				FBytesLeft =l;
			}
		}
		int[] vec0 = new int[1];
		int[] vec1 = new int[1];
		blockToUInts8(FVector, vec0, vec1);
		
		int AI0 = vec0[0];
		int AI1 = vec1[0];
		i = j / FBlockSize;
		for (l = 0; l < i  ; l++)
		{
			int i_[] = new int[]{0};
			i_[0] = AI0;
			int i_1[] = new int[]{0};
			i_1[0] = AI1;
			encryptBlock8(i_, i_1);
			AI0 = (int)((Buf[BufOffset + 0] & 0xFF)) | ((int)((Buf[BufOffset + 1] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 2] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 3] & 0xFF)) << 24);
			AI1 = (int)((Buf[BufOffset + 4] & 0xFF)) | ((int)((Buf[BufOffset + 5] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 6] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 7] & 0xFF)) << 24);
			int out0 = i_[0] ^ AI0;
			int out1 = i_1[0] ^ AI1;
			OutBuf[0][OutBufOffset] = (byte) (out0 & 0xFF);
			OutBuf[0][OutBufOffset + 1] = (byte) ((out0 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 2] = (byte) ((out0 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 3] = (byte) ((out0 >>> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 4] = (byte) (out1 & 0xFF);
			OutBuf[0][OutBufOffset + 5] = (byte) ((out1 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 6] = (byte) ((out1 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 7] = (byte) ((out1 >>> 24) & 0xFF);
			BufOffset += 8;
			OutBufOffset += 8;
		}
		// Bytes left after the whole blocks.
		i = j - FBlockSize * i;
		if (i <= 0)
		{
			uIntsToBlock8(AI0, AI1, FVector);
		}
		else
		{
			int i_[] = new int[]{0};
			i_[0] = AI0;
			int i_1[] = new int[]{0};
			i_1[0] = AI1;
			encryptBlock8(i_, i_1);
			uIntsToBlock8(i_[0], i_1[0], FVector);
	        for(k =0; k < i ; k++)
	        {
	        	OutBuf[0][OutBufOffset + k] = (byte)((Buf[BufOffset + k] & 0xFF) ^ (FVector[k] & 0xFF));
	        }
	        for(k = 0 ; k < FBlockSize - i ; k++)
	        {
	        	FVector[k] =(byte) (FVector[k + i] &0xFF);
	        }
	        for(k = FBlockSize - i ; k < FBlockSize; k++)
	        {
	        	FVector[k] = (byte) (Buf[BufOffset + k + i - FBlockSize] & 0xFF);
	        }
	        FBytesLeft -= i;
	        if(FBytesLeft == 0)
	        {
	        	FBytesLeft = FBlockSize;
	        }
		}
	}

	/**
	 * Decrypts each whole 16-byte block on its own, little-endian words in and out; no state is
	 * kept and trailing bytes are ignored.
	 */
	public void internalDecryptECB16(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int i = Size / FBlockSize;
		for (int l = 0; l < i  ; l++)
		{
			int i_ = (int)((Buf[BufOffset + 0] & 0xFF)) | ((int)((Buf[BufOffset + 1] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 2] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 3] & 0xFF)) << 24);
			int i_1 = (int)((Buf[BufOffset + 4] & 0xFF)) | ((int)((Buf[BufOffset + 5] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 6] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 7] & 0xFF)) << 24);
			int i_2 = (int)((Buf[BufOffset + 8] & 0xFF)) | ((int)((Buf[BufOffset + 9] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 10] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 11] & 0xFF)) << 24);
			int i_3 = (int)((Buf[BufOffset + 12] & 0xFF)) | ((int)((Buf[BufOffset + 13] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 14] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 15] & 0xFF)) << 24);
			BufOffset += 16;
			int i_array[] = new int[]{0};
			i_array[0] = i_;
			int i_array1[] = new int[]{0};
			i_array1[0] = i_1;
			int i_array2[] = new int[]{0};
			i_array2[0] = i_2;
			int i_array3[] = new int[]{0};
			i_array3[0] = i_3;
			decryptBlock16(i_array, i_array1, i_array2, i_array3);
			i_ = i_array[0];
			i_1 = i_array1[0];
			i_2 = i_array2[0];
			i_3 = i_array3[0];
			OutBuf[0][OutBufOffset + 0 ] = (byte) (i_ & 0xFF);
			OutBuf[0][OutBufOffset + 1 ]= (byte) ((i_ >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 2 ]= (byte) ((i_ >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 3 ]= (byte) ((i_ >> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 4 ]= (byte) (i_1 & 0xFF);
			OutBuf[0][OutBufOffset + 5 ]= (byte) ((i_1 >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 6 ]= (byte) ((i_1 >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 7 ]= (byte) ((i_1 >> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 8 ]= (byte) (i_2 & 0xFF);
			OutBuf[0][OutBufOffset + 9 ]= (byte) ((i_2 >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 10] = (byte) ((i_2 >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 11] = (byte) ((i_2 >> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 12] = (byte) (i_3 & 0xFF);
			OutBuf[0][OutBufOffset + 13] = (byte) ((i_3 >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 14] = (byte) ((i_3 >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 15] = (byte) ((i_3 >> 24) & 0xFF);
			OutBufOffset += 16;
		}
	
	}

	/**
	 * 8-byte twin of internalDecryptECB16.
	 */
	public void internalDecryptECB8(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int i = Size / FBlockSize;
		for (int l = 0; l < i  ; l++)
		{
			int i_ = (int)((Buf[BufOffset + 0] & 0xFF)) | ((int)((Buf[BufOffset + 1] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 2] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 3] & 0xFF)) << 24);
			int i_1 = (int)((Buf[BufOffset + 4] & 0xFF)) | ((int)((Buf[BufOffset + 5] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 6] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 7] & 0xFF)) << 24);
			BufOffset += 8;
			int i_array[] = new int[]{0};
			i_array[0] = i_;
			int i_array1[] = new int[]{0};
			i_array1[0] = i_1;
			decryptBlock8(i_array, i_array1);
			i_ = i_array[0];
			i_1 = i_array1[0];
			OutBuf[0][OutBufOffset + 0] = (byte) (i_ & 0xFF);
			OutBuf[0][OutBufOffset + 1] = (byte) ((i_ >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 2] = (byte) ((i_ >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 3] = (byte) ((i_ >> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 4] = (byte) (i_1 & 0xFF);
			OutBuf[0][OutBufOffset + 5] = (byte) ((i_1 >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 6] = (byte) ((i_1 >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 7] = (byte) ((i_1 >> 24) & 0xFF);
			OutBufOffset += 8;
		}
	}

	/**
	 * GCM routine for decryption. For each payload block the ciphertext is hashed first, then
	 * xored with E(counter), and the counter word IV3 is incremented big-endian. Associated-data
	 * blocks are only hashed. Only whole blocks are processed.
	 */
	public void internalDecryptGCM(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int l = 0;
		byte[] ABlockBytes = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[FBlockSize], false, true);
		int i = Size / FBlockSize;
		if (!FAssociatedData)
		{
			for (l = 0; l < i  ; l++)
			{
				SBBufferUtils.sbMove(Buf, BufOffset, ABlockBytes, 0, FBlockSize);
				// GHASH runs over ciphertext, so it is hashed before decryption.
				ghashUpdate(ABlockBytes);
				int i_ [] = new int[]{0};
				i_[0] = FGCMCtx.IV0;
				int i_1 [] = new int[]{0};
				i_1[0] = FGCMCtx.IV1;
				int i_2 [] = new int[]{0};
				i_2[0] = FGCMCtx.IV2;
				int i_3 [] = new int[]{0};
				i_3[0] = FGCMCtx.IV3;
				// Keystream from the current counter words.
				encryptBlock16(i_, i_1, i_2, i_3);
				uIntsToBlock16(i_[0], i_1[0], i_2[0], i_3[0], ABlockBytes);
				int len = FBlockSize;
				for (int n = 0; n < len  ;n++)
				{
					OutBuf[0][OutBufOffset + n] = (byte)((Buf[BufOffset + n] & 0xFF ) ^ (ABlockBytes[n] & 0xFF));
				}
				OutBufOffset = OutBufOffset + FBlockSize;
				BufOffset = BufOffset + FBlockSize;
				// big-endian increment of the counter word
				FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32((FGCMCtx.IV3))+1);
			}
		}
		else
		{
			// Associated data: hash only, no output.
			for (l = 0; l < i  ; l++)
			{
				SBBufferUtils.sbMove(Buf, BufOffset, ABlockBytes, 0, FBlockSize);
				ghashUpdate(ABlockBytes);
				BufOffset += 16;
			}
		}

		byte[][] byteArrayHolder = new byte[1][];
		ArrayHelper.initArray(byteArrayHolder, 0);
		byteArrayHolder[0] = ABlockBytes;
		SBUtils.releaseArray(byteArrayHolder);
	}


/// <summary>
/// Selects the internal decryption routine for the current mode and block size
/// </summary>
public final void internalDecryptInit() {
    try {
    // Stream ciphers bind nothing here. Mode 3 decrypts with the CTR encryption routine, because
    // CTR xors the same keystream both ways.
    if (!getIsStreamCipher()) {
        // Each routine is found by name with the (byte[], int, byte[][], int, int) signature and
        // copied into the field with fpcDeepCopy.
        if ((FMode.fpcOrdinal() == 1) && (FBlockSize == 8))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB8", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 1) && (FBlockSize == 16))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB16", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 2) && (FBlockSize == 8))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC8", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 2) && (FBlockSize == 16))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC16", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 4) && (FBlockSize == 8))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB88", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 4) && (FBlockSize == 16))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB816", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 3) && (FBlockSize == 8))
            new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 3) && (FBlockSize == 16))
            new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if (FMode.fpcOrdinal() == 8) {
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptOCB", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
            // OCB setup runs on every initialization, so the offsets restart from the nonce.
            initializeOCB();
        } else if (FMode.fpcOrdinal() == 5) {
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCCM", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
            // CCM setup runs after binding and validates the block size, nonce and tag.
            initializeCCM();
        } else if ((FMode.fpcOrdinal() == 6) && (FBlockSize == 16)) {
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptGCM", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
            // GCM setup needs the expanded key to derive H.
            initializeGCM();
        } else if (FMode.fpcOrdinal() == 7) {
            // this mode needs no decryption routine here
        } else if ((FMode.fpcOrdinal() == 0) && (getIsStreamCipher()))
            new TSBSymmetricCryptoProcessingFunction().fpcDeepCopy(FInternalDecryptFunction);
        else
            throw new EElSymmetricCryptoError((int) 0x1580c, "Invalid cipher mode of operation");
    }
    } catch (Throwable error) {
        throw rethrow(error);
    }
}

/// <summary>
/// Decrypts OCB data blocks, or hashes them when they are associated data
/// </summary>
    public void internalDecryptOCB(byte[] a, int aoff, byte[][] b, int boff, int len) {
        // Scratch arrays; both are released at the end.
        byte[] offset = new byte[0];
        byte[] checksum = new byte[0];

        // Only whole blocks; OCB decryptUpdate passes nothing else.
        int blockCount = len / FBlockSize;
        byte[] buffer = (byte[]) ArrayHelper.pickArray(offset, new byte[FBlockSize], false, true);
        byte[] encryptedChecksum = (byte[]) ArrayHelper.pickArray(checksum, new byte[FBlockSize], false, true);

        int i;
        if (!FAssociatedData) {
            i = 0;
            if (blockCount - 1 >= 0)
                do {
                    // Offset_i = Offset_{i-1} xor L_ntz(i); plaintext = Offset xor D(Offset xor
                    // C); the checksum takes the plaintext.
                    int ntz = ocbNtz(FOCBBlockNum);
                    // FOCBLs has entries 0 to 63 only.
                    if (ntz > 63)
                        throw new EElSymmetricCryptoError("Internal error");
                    int j = 0;
                    if (FBlockSize - 1 >= 0)
                        do {
                            FOCBOffset[j] = (byte) (FOCBOffset[j] ^ FOCBLs[ntz * FBlockSize + j]);
                            buffer[j] = (byte) (FOCBOffset[j] ^ a[aoff + i * FBlockSize + j]);
                            j++;
                        }
                        while (!((FBlockSize - 1) <= j - 1));
                    byte[][] decrypted = new byte[1][];
                    ArrayHelper.initArray(decrypted, 0);
                    decrypted[0] = encryptedChecksum;
                    // The one place where the block decryption is used.
                    decryptBlockArr(buffer, decrypted);
                    encryptedChecksum = decrypted[0];
                    j = 0;
                    if (FBlockSize - 1 >= 0)
                        do {
                            // Writes plaintext and folds it into the checksum in the same pass.
                            b[0][boff + i * FBlockSize + j] = (byte) (FOCBOffset[j] ^ encryptedChecksum[j]);
                            FOCBChecksum[j] = (byte) (FOCBChecksum[j] ^ b[0][boff + i * FBlockSize + j]);
                            j++;
                        }
                        while (!((FBlockSize - 1) <= j - 1));
                    // Next block number, so the next ntz picks the right entry.
                    FOCBBlockNum++;
                    i++;
                }
                while (!((blockCount - 1) <= i - 1));
        }
        else {
            if (blockCount - 1 >= 0) {
                i = 0;
                do {
                    byte[][] blockHolder = new byte[1][];
                    ArrayHelper.initArray(blockHolder, 0);
                    blockHolder[0] = buffer;
                    byte[][] chainHolder = new byte[1][];
                    ArrayHelper.initArray(chainHolder, 0);
                    chainHolder[0] = encryptedChecksum;
                    // Associated data is hashed into FOCBSum; the second buffer is only scratch.
                    ocbHashUpdate(a, aoff, blockHolder, chainHolder);
                    buffer = blockHolder[0];
                    encryptedChecksum = chainHolder[0];
                    aoff = aoff + FBlockSize;
                    i++;
                }
                while (!((blockCount - 1) <= i - 1));
            }
        }
        byte[][] bufferHolder = new byte[1][];
        ArrayHelper.initArray(bufferHolder, 0);
        bufferHolder[0] = buffer;
        SBUtils.releaseArray(bufferHolder);
        byte[][] checksumHolder = new byte[1][];
        ArrayHelper.initArray(checksumHolder, 0);
        checksumHolder[0] = encryptedChecksum;
        SBUtils.releaseArray(checksumHolder);
    }

/// <summary>
/// Updates the CCM authentication value and, unless the data is associated data, encrypts it in counter mode
/// </summary>
    public void internalEncryptCCM(byte[] a, int aoff, byte[][] b, int boff, int len) {
        byte[] encryptedI = new byte[0];
        // Only whole blocks are processed.
        int blockCount = len / FBlockSize;
        byte[] result = (byte[]) ArrayHelper.pickArray(encryptedI, new byte[FBlockSize], false, true);
        byte[] aeadData = FAEADY;

        int[] my0 = new int[1], my1 = new int[1], my2 = new int[1], my3 = new int[1];

        // Running MAC as four little-endian words.
        blockToUints16(aeadData, my0, my1, my2, my3);

        int y0 = my0[0];
        int y1 = my1[0];
        int y2 = my2[0];
        int y3 = my3[0];

        int i;
        if (blockCount - 1 >= 0) {
            i = 0;
            do {
                // CBC-MAC over every block, payload or associated data, before any encryption: Y =
                // E(Y xor block).
                y0 = y0 ^ ((int) a[aoff + i * 16] & 0xFF) ^ (((int) a[aoff + i * 16 + 1] & 0xFF) << 8) ^ (((int) a[aoff + i * 16 + 2] & 0xFF) << 16) ^ (((int) a[aoff + i * 16 + 3] & 0xFF) << 24);
                y1 = y1 ^ ((int) a[aoff + i * 16 + 4] & 0xFF) ^ (((int) a[aoff + i * 16 + 5] & 0xFF) << 8) ^ (((int) a[aoff + i * 16 + 6] & 0xFF) << 16) ^ (((int) a[aoff + i * 16 + 7] & 0xFF) << 24);
                y2 = y2 ^ ((int) a[aoff + i * 16 + 8] & 0xFF) ^ (((int) a[aoff + i * 16 + 9] & 0xFF) << 8) ^ (((int) a[aoff + i * 16 + 10] & 0xFF) << 16) ^ (((int) a[aoff + i * 16 + 11] & 0xFF) << 24);
                y3 = y3 ^ ((int) a[aoff + i * 16 + 12] & 0xFF) ^ (((int) a[aoff + i * 16 + 13] & 0xFF) << 8) ^ (((int) a[aoff + i * 16 + 14] & 0xFF) << 16) ^ (((int) a[aoff + i * 16 + 15] & 0xFF) << 24);

                int[] ey0 = new int[] { y0 }, ey1 = new int[] { y1 }, ey2 = new int[] { y2 }, ey3 = new int[] { y3 };

                encryptBlock16(ey0, ey1, ey2, ey3);

                y0 = ey0[0]; y1 = ey1[0]; y2 = ey2[0]; y3 = ey3[0];

                i++;
            }
            while (!((blockCount - 1) <= i - 1));
        }
        // Saves the MAC after all blocks.
        uIntsToBlock16(y0, y1, y2, y3, FAEADY);
        // Associated data stops here; payload is also encrypted with the counter.
        if (!FAssociatedData) {
            if (blockCount - 1 >= 0) {
                i = 0;
                do {

                    int s0 = 0;
                    int s1 = 0;
                    int s2 = 0;
                    int s3 = 0;

                    int[] ms0 = new int[] { s0 }, ms1 = new int[] { s1 }, ms2 = new int[] { s2 }, ms3 = new int[] { s3 };
                    
                    // Keystream = E(FVector) for this block; FVector advances after each block.
                    blockToUints16(FVector, ms0, ms1, ms2, ms3);
                    
                    s0 = ms0[0]; s1 = ms1[0]; s2 = ms2[0]; s3 = ms3[0];

                    int[] es0 = new int[] { s0 }, es1 = new int[] { s1 }, es2 = new int[] { s2 }, es3 = new int[] { s3 };

                    encryptBlock16(es0, es1, es2, es3);

                    s0 = es0[0]; s1 = es1[0]; s2 = es2[0]; s3 = es3[0];

                    // Keystream words are little-endian, so s0 & 0xFF is byte 0.
                    b[0][boff] = (byte) (a[aoff] ^ (s0 & 0xFF));
                    b[0][boff + 1] = (byte) (a[aoff + 1] ^ ((s0 >> 8) & 0xFF));
                    b[0][boff + 2] = (byte) (a[aoff + 2] ^ ((s0 >> 16) & 0xFF));
                    b[0][boff + 3] = (byte) (a[aoff + 3] ^ ((s0 >> 24) & 0xFF));
                    b[0][boff + 4] = (byte) (a[aoff + 4] ^ (s1 & 0xFF));
                    b[0][boff + 5] = (byte) (a[aoff + 5] ^ ((s1 >> 8) & 0xFF));
                    b[0][boff + 6] = (byte) (a[aoff + 6] ^ ((s1 >> 16) & 0xFF));
                    b[0][boff + 7] = (byte) (a[aoff + 7] ^ ((s1 >> 24) & 0xFF));
                    b[0][boff + 8] = (byte) (a[aoff + 8] ^ (s2 & 0xFF));
                    b[0][boff + 9] = (byte) (a[aoff + 9] ^ ((s2 >> 8) & 0xFF));
                    b[0][boff + 10] = (byte) (a[aoff + 10] ^ ((s2 >> 16) & 0xFF));
                    b[0][boff + 11] = (byte) (a[aoff + 11] ^ ((s2 >> 24) & 0xFF));
                    b[0][boff + 12] = (byte) (a[aoff + 12] ^ (s3 & 0xFF));
                    b[0][boff + 13] = (byte) (a[aoff + 13] ^ ((s3 >> 8) & 0xFF));
                    b[0][boff + 14] = (byte) (a[aoff + 14] ^ ((s3 >> 16) & 0xFF));
                    b[0][boff + 15] = (byte) (a[aoff + 15] ^ ((s3 >> 24) & 0xFF));

                    boff += 16;
                    aoff += 16;
                    byte[][] counterIn = new byte[1][];
                    ArrayHelper.initArray(counterIn, 0);
                    counterIn[0] = FVector;
                    byte[][] counterOut = new byte[1][];
                    ArrayHelper.initArray(counterOut, 0);
                    counterOut[0] = FVector;
                    // Advances the counter for the next block.
                    SBCryptoProvBuiltInSym.ccmInc24(counterIn, counterOut);
                    FVector = counterOut[0];
                    i++;
                }
                while (!((blockCount - 1) <= i - 1));
            }
        }
        byte[][] resultHolder = new byte[1][];
        ArrayHelper.initArray(resultHolder, 0);
        resultHolder[0] = result;
        SBUtils.releaseArray(resultHolder);
    }

/// <summary>
/// Encrypts 8-byte blocks in CBC mode
/// </summary>
    public void internalEncryptCBC8(byte[] a, int aoff, byte[][] b, int boff, int len) {
        // FVector must be exactly one block.
        if ((FVector != null ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError((int) 0x15806, "Invalid key material");

        // Only whole blocks are processed.
        int blockCount = len / FBlockSize;

        int[] v0 = new int[] { 0 };
        int[] v1 = new int[] { 0 };
        
        blockToUInts8(FVector, v0, v1);
        
        int iv0 = v0[0], iv1 = v1[0];

        int i;
        if (blockCount - 1 >= 0) {
            i = 0;
            do {
                // Plaintext words are xored into the chaining value and encrypted; the result is
                // both the output block and the next chaining value.
                iv0 = iv0 ^ (((int) a[aoff] & 0xFF) | (((int) a[aoff + 1] & 0xFF) << 8) | (((int) a[aoff + 2] & 0xFF) << 16) |
                    (((int) a[aoff + 3] & 0xFF) << 24));
                iv1 = iv1 ^ (((int) a[aoff + 4] & 0xFF) | (((int) a[aoff + 5] & 0xFF) << 8) | (((int) a[aoff + 6] & 0xFF) << 16) |
                    (((int) a[aoff + 7] & 0xFF) << 24));
                aoff += 8;
                
                int[] ive0 = new int[] { iv0 }, ive1 = new int[] { iv1 };
                
                encryptBlock8(ive0, ive1);
                
                iv0 = ive0[0]; iv1 = ive1[0];

                b[0][boff] = (byte) (iv0 & 0xFF);
                b[0][boff + 1] = (byte) ((iv0 >> 8) & 0xFF);
                b[0][boff + 2] = (byte) ((iv0 >> 16) & 0xFF);
                b[0][boff + 3] = (byte) ((iv0 >> 24) & 0xFF);
                b[0][boff + 4] = (byte) (iv1 & 0xFF);
                b[0][boff + 5] = (byte) ((iv1 >> 8) & 0xFF);
                b[0][boff + 6] = (byte) ((iv1 >> 16) & 0xFF);
                b[0][boff + 7] = (byte) ((iv1 >> 24) & 0xFF);
                boff += 8;

                i++;
            }
            while (!((blockCount - 1) <= i - 1));
        }
        // FVector keeps the last ciphertext block for the next call.
        uIntsToBlock8(iv0, iv1, FVector);
    }

/// <summary>
/// Encrypts 16-byte blocks in CBC mode
/// </summary>
    public void internalEncryptCBC16(byte[] a, int aoff, byte[][] b, int boff, int len) {
        // FVector must be exactly one block.
        if ((FVector != null ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError((int) 0x15806, "Invalid key material");

        int blockCount = len / FBlockSize;

        int[] w0 = new int[] { 0 }, w1 = new int[] { 0 }, w2 = new int[] { 0 }, w3 = new int[] { 0 };
        
        blockToUints16(FVector, w0, w1, w2, w3);
        
        int v0 = w0[0], v1 = w1[0], v2 = w2[0], v3 = w3[0];

        int i;
        if (blockCount - 1 >= 0) {
            i = 0;
            do {
                
                // Chaining value xor plaintext block, as four little-endian words.
                int[] iv0 = new int[] { v0 ^ (((int) a[aoff] & 0xFF) | (((int) a[aoff + 1] & 0xFF) << 8) | 
                    (((int) a[aoff + 2] & 0xFF) << 16) | (((int) a[aoff + 3] & 0xFF) << 24)) };
                int[] iv1 = new int[] { v1 ^ (((int) a[aoff + 4] & 0xFF) | (((int) a[aoff + 5] & 0xFF) << 8) | (((int) a[aoff + 6] & 0xFF) << 16) | 
                    (((int) a[aoff + 7] & 0xFF) << 24)) };
                int[] iv2 = new int[] { v2 ^ (((int) a[aoff + 8] & 0xFF) | (((int) a[aoff + 9] & 0xFF) << 8) | (((int) a[aoff + 10] & 0xFF) << 16) | 
                    (((int) a[aoff + 11] & 0xFF) << 24)) };
                int[] iv3 = new int[] { v3 ^ (((int) a[aoff + 12] & 0xFF) | (((int) a[aoff + 13] & 0xFF) << 8) | (((int) a[aoff + 14] & 0xFF) << 16) | 
                    (((int) a[aoff + 15] & 0xFF) << 24)) };
                
                encryptBlock16(iv0, iv1, iv2, iv3);
                
                v0 = iv0[0]; v1 = iv1[0]; v2 = iv2[0]; v3 = iv3[0];

                b[0][boff] = (byte) (v0 & 0xFF);
                b[0][boff + 1] = (byte) ((v0 >> 8) & 0xFF);
                b[0][boff + 2] = (byte) ((v0 >> 16) & 0xFF);
                b[0][boff + 3] = (byte) ((v0 >> 24) & 0xFF);
                b[0][boff + 4] = (byte) (v1 & 0xFF);
                b[0][boff + 5] = (byte) ((v1 >> 8) & 0xFF);
                b[0][boff + 6] = (byte) ((v1 >> 16) & 0xFF);
                b[0][boff + 7] = (byte) ((v1 >> 24) & 0xFF);
                b[0][boff + 8] = (byte) (v2 & 0xFF);
                b[0][boff + 9] = (byte) ((v2 >> 8) & 0xFF);
                b[0][boff + 10] = (byte) ((v2 >> 16) & 0xFF);
                b[0][boff + 11] = (byte) ((v2 >> 24) & 0xFF);
                b[0][boff + 12] = (byte) (v3 & 0xFF);
                b[0][boff + 13] = (byte) ((v3 >> 8) & 0xFF);
                b[0][boff + 14] = (byte) ((v3 >> 16) & 0xFF);
                b[0][boff + 15] = (byte) ((v3 >> 24) & 0xFF);

                aoff += 16;
                boff += 16;
                i++;
            }
            while (!((blockCount - 1) <= i - 1));
        }
        // FVector keeps the last ciphertext block for the next call.
        uIntsToBlock16(v0, v1, v2, v3, FVector);
    }

	/**
	 * CFB encryption for 16-byte blocks with the same stages as the decryption twin. The bytes
	 * appended to FVector come from the output here, because the ciphertext is what was written.
	 */
	public void internalEncryptCFB816(byte [] buff, int pos, byte [] [] Out, int OutBegin_Renamed, int Count) {
		int i ;
		byte c ;
		int blocks;
		int d0, d1, d2, d3, Count_Assert;

		int size = (FVector != null ? FVector.length : 0);

		if (size != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");

		// first use up the rest of the previously started block
		if (FBlockSize > FBytesLeft) {
			// Uses at most the open keystream bytes, fewer if the input is shorter.
			int tblocks = (int) SBUtils.min((long) FBytesLeft, (long) Count);
			for (i = 0; i <= tblocks - 1; i++) {
				c = buff[i + pos];

				Out[0][OutBegin_Renamed + i] = (byte)(((FVector[i] & 0xFF) ^ (c & 0xFF)) & 0xff);
			}

			// Moves the unused keystream to the front.
			for (i = 0; i <= FBlockSize - tblocks - 1; i++) {
				FVector[i] = (byte)((FVector[i + tblocks]) & 0xFF);
			}

			// The ciphertext bytes just written complete the register.
			for (i = FBlockSize - tblocks; i <= FBlockSize - 1; i++) {
				FVector[i] = (byte)((Out[0][OutBegin_Renamed + i + tblocks - FBlockSize]) & 0xFF);
			}

			FBytesLeft = FBytesLeft - tblocks;

			OutBegin_Renamed = OutBegin_Renamed + tblocks;
			pos = pos + tblocks;
			Count = Count - tblocks;

			// A finished block resets FBytesLeft to mean no open block.
			if (FBytesLeft == 0)
				FBytesLeft = FBlockSize;
		}

		int xd0Ref[] = new int[1];
		int xd1Ref[] = new int[1];
		int xd2Ref[] = new int[1];
		int xd3Ref[] = new int[1];	
		// Register as four little-endian words.
		blockToUints16(FVector, xd0Ref, xd1Ref, xd2Ref, xd3Ref);
		int xd0 = xd0Ref[0];
		int xd1 = xd1Ref[0];
		int xd2 = xd2Ref[0];
		int xd3 = xd3Ref[0];

		// Whole blocks left in the input.
		blocks = Count / FBlockSize;

		for (i = 0; i <= blocks - 1; i++) {
			d0 = xd0 ;
			d1 = xd1 ;
			d2 = xd2 ;
			d3 = xd3 ;
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			int yd2Ref[] = new int[1];
			int yd3Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			yd2Ref[0] = d2;
			yd3Ref[0] = d3;
			encryptBlock16(yd0Ref, yd1Ref, yd2Ref, yd3Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			d2 = yd2Ref[0];
			d3 = yd3Ref[0];
			// Ciphertext = E(register) xor plaintext, and it becomes the next register.
			yd0Ref[0] = (d0 ^ ((((buff[1 + pos] & 0xFF) << 8) | (buff[0 + pos] & 0xFF)) | (((buff[2 + pos] & 0xFF) << 16) | ((buff[3 + pos] & 0xFF) << 24))));
			xd0 = yd0Ref[0];
			yd1Ref[0] = (d1 ^ ((((buff[5 + pos] & 0xFF) << 8) | (buff[4 + pos] & 0xFF)) | (((buff[6 + pos] & 0xFF) << 16) | ((buff[7 + pos] & 0xFF) << 24))));
			xd1 = yd1Ref[0];
			yd2Ref[0] = (d2 ^ ((((buff[9 + pos] & 0xFF) << 8) | (buff[8 + pos] & 0xFF)) | (((buff[10 + pos] & 0xFF) << 16) | ((buff[11 + pos] & 0xFF) << 24))));
			xd2 = yd2Ref[0];
			yd3Ref[0] = (d3 ^ ((((buff[13 + pos] & 0xFF) << 8) | (buff[12 + pos] & 0xFF)) | (((buff[14 + pos] & 0xFF) << 16) | ((buff[15 + pos] & 0xFF) << 24))));
			xd3 = yd3Ref[0];

			// store the ciphertext little-endian at the output position
			Out[0][OutBegin_Renamed] = (byte)(xd0 & 0xFF);
			Out[0][OutBegin_Renamed + 1] = (byte)((xd0 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 2] = (byte)((xd0 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 3] = (byte)((xd0 >>> 24) & 0xFF);
			Out[0][OutBegin_Renamed + 4] = (byte)(xd1 & 0xFF);
			Out[0][OutBegin_Renamed + 5] = (byte)((xd1 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 6] = (byte)((xd1 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 7] = (byte)((xd1 >>> 24) & 0xFF);
			Out[0][OutBegin_Renamed + 8] = (byte)(xd2 & 0xFF);
			Out[0][OutBegin_Renamed + 9] = (byte)((xd2 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 10] = (byte)((xd2 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 11] = (byte)((xd2 >>> 24) & 0xFF);
			Out[0][OutBegin_Renamed + 12] = (byte)(xd3 & 0xFF);
			Out[0][OutBegin_Renamed + 13] = (byte)((xd3 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 14] = (byte)((xd3 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 15] = (byte)((xd3 >>> 24) & 0xFF);

			pos = pos + 16;
			OutBegin_Renamed = OutBegin_Renamed + 16;
		}

		// Bytes left after the whole blocks.
		Count_Assert = Count - blocks * FBlockSize;

		if (Count_Assert <= 0) {
			// No partial block: FVector keeps the last ciphertext block.
			uIntsToBlock16(xd0, xd1, xd2, xd3, FVector);
		}
		else {
			d0 = xd0 ;
			d1 = xd1 ;
			d2 = xd2 ;
			d3 = xd3 ;
				
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			int yd2Ref[] = new int[1];
			int yd3Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			yd2Ref[0] = d2;
			yd3Ref[0] = d3;
			// Keystream for the partial block; FVector takes it whole, and the unused bytes stay
			// open.
			encryptBlock16(yd0Ref, yd1Ref, yd2Ref, yd3Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			d2 = yd2Ref[0];
			d3 = yd3Ref[0];
			
			uIntsToBlock16(d0, d1, d2, d3, FVector);
			

			for (i = 0; i <= Count_Assert - 1; i++) {
				c = buff[i + pos];
				Out[0][OutBegin_Renamed + i] = (byte)((((FVector[i] & 0xFF) ^ (c & 0xFF))) & 0xff);
			}

			// Shifts out the used keystream and appends the new ciphertext bytes.
			for (i = 0; i <= FBlockSize - Count_Assert - 1; i++)
				FVector[i] = (byte)((FVector[i + Count_Assert]) & 0xFF);
			for (i = FBlockSize - Count_Assert; i <= FBlockSize - 1; i++)
				FVector[i] = (byte)((Out[0][OutBegin_Renamed + i + Count_Assert - FBlockSize]) & 0xFF);

			// Leaves FBlockSize - Count_Assert bytes open for the next call.
			FBytesLeft = FBytesLeft - Count_Assert;

			if (FBytesLeft == 0)
				FBytesLeft = FBlockSize;
		}
	}

	/**
	 * 8-byte twin of internalEncryptCFB816.
	 */
	public void internalEncryptCFB88(byte [] buff, int pos, byte [] [] Out, int OutBegin_Renamed, int Count) {
		int i ;
		byte c ;
		int blocks;

		int d0, d1, Count_Assert;

		int size = (FVector != null ? FVector.length : 0);

		if (size != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");

		// first use up the rest of the previously started block
		if (FBlockSize > FBytesLeft) {
			// Uses at most the open keystream bytes.
			int tblocks = (int) SBUtils.min((long) FBytesLeft, (long) Count);
			for (i = 0; i <= tblocks - 1; i++) {
				c = buff[i + pos];

				Out[0][OutBegin_Renamed + i] = (byte)(((FVector[i] & 0xFF) ^ (c & 0xFF)) & 0xff);
			}

			for (i = 0; i <= FBlockSize - tblocks - 1; i++) {
				FVector[i] = (byte)((FVector[i + tblocks]) & 0xFF);
			}

			for (i = FBlockSize - tblocks; i <= FBlockSize - 1; i++) {
				FVector[i] = (byte)((Out[0][OutBegin_Renamed + i + tblocks - FBlockSize]) & 0xFF);
			}


			FBytesLeft = FBytesLeft - tblocks;

			OutBegin_Renamed = OutBegin_Renamed + tblocks;
			pos = pos + tblocks;
			Count = Count - tblocks;

			if (FBytesLeft == 0)
				FBytesLeft = FBlockSize;
		}

		int xd0Ref[] = new int[1];
		int xd1Ref[] = new int[1];
		blockToUInts8(FVector, xd0Ref, xd1Ref);
		int xd0 = xd0Ref[0];
		int xd1 = xd1Ref[0];

		blocks = Count / FBlockSize;

		for (i = 0; i <= blocks - 1; i++) {
			d0 = xd0 ;
			d1 = xd1 ;
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			// Keystream = E(register).
			encryptBlock8(yd0Ref, yd1Ref);
			xd0 = yd0Ref[0];
			xd1 = yd1Ref[0];

			// Ciphertext = keystream xor plaintext, and it becomes the next register.
			yd0Ref[0] = (xd0 ^ ((((buff[1 + pos] & 0xFF) << 8) | (buff[0 + pos] & 0xFF)) | (((buff[2 + pos] & 0xFF) << 16) | ((buff[3 + pos] & 0xFF) << 24))));
			xd0 = yd0Ref[0];
			yd1Ref[0] = (xd1 ^ ((((buff[5 + pos] & 0xFF) << 8) | (buff[4 + pos] & 0xFF)) | (((buff[6 + pos] & 0xFF) << 16) | ((buff[7 + pos] & 0xFF) << 24))));
			xd1 = yd1Ref[0];

			// store the ciphertext little-endian at the output position
			Out[0][OutBegin_Renamed] = (byte)(xd0 & 0xFF);
			Out[0][OutBegin_Renamed + 1] = (byte)((xd0 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 2] = (byte)((xd0 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 3] = (byte)((xd0 >>> 24) & 0xFF);
			Out[0][OutBegin_Renamed + 4] = (byte)(xd1 & 0xFF);
			Out[0][OutBegin_Renamed + 5] = (byte)((xd1 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 6] = (byte)((xd1 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 7] = (byte)((xd1 >>> 24) & 0xFF);

			pos = pos + 8;
			OutBegin_Renamed = OutBegin_Renamed + 8;
		}

		// Bytes left after the whole blocks.
		Count_Assert = Count - blocks * FBlockSize;

		if (Count_Assert <= 0) {
			uIntsToBlock8(xd0, xd1, FVector);
		}
		else {
			d0 = xd0 ;
			d1 = xd1 ;
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			encryptBlock8(yd0Ref, yd1Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			// FVector takes the whole keystream block; its unused bytes stay open.
			uIntsToBlock8(d0, d1, FVector);

			for (i = 0; i <= Count_Assert - 1; i++) {
				c = buff[i + pos];
				Out[0][OutBegin_Renamed + i] = (byte)((((FVector[i] & 0xFF) ^ (c & 0xFF))) & 0xff);
			}

			for (i = 0; i <= FBlockSize - Count_Assert - 1; i++)
				FVector[i] = (byte)((FVector[i + Count_Assert]) & 0xFF);
			for (i = FBlockSize - Count_Assert; i <= FBlockSize - 1; i++)
				FVector[i] = (byte)((Out[0][OutBegin_Renamed + i + Count_Assert - FBlockSize]) & 0xFF);


			FBytesLeft = FBytesLeft - Count_Assert;

			if (FBytesLeft == 0)
				FBytesLeft = FBlockSize;
		}
	}

	/**
	 * Counter-mode keystream for 16-byte blocks, used for both directions. FVector is the counter,
	 * FTail keeps the keystream of an open block, and FBytesLeft counts its unused bytes. Open
	 * keystream is used up first, then whole blocks encrypt the counter and xor, then a partial
	 * block leaves its keystream in FTail. The counter is stored back into FVector at the end.
	 */
	public void internalEncryptCTR16(byte [] buff, int pos, byte [] [] Out, int OutBegin_Renamed, int Count) {
		int blocks;
		

		int size = (FVector != null ? FVector.length : 0);

		if (size != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");

		int xd0Ref[] = new int[1];
		int xd1Ref[] = new int[1];
		int xd2Ref[] = new int[1];
		int xd3Ref[] = new int[1];		
		// Counter as four little-endian words.
		blockToUints16(FVector, xd0Ref, xd1Ref, xd2Ref, xd3Ref);
		int xd0 = xd0Ref[0];
		int xd1 = xd1Ref[0];
		int xd2 = xd2Ref[0];
		int xd3 = xd3Ref[0];

		// first use up the keystream left in FTail
		if (FBlockSize > FBytesLeft) {
			int tblocks = (int) SBUtils.min((long) FBytesLeft, (long) Count);
			for (int i = 0; i <= tblocks - 1; i++) {				
				// Unused keystream starts at FBlockSize - FBytesLeft: with 16-byte blocks and 5
				// bytes left that is bytes 11 to 15.
				Out[0][OutBegin_Renamed + i] = (byte)(((FTail[FBlockSize - FBytesLeft + i] & 0xFF) ^ (buff[i + pos] & 0xFF)) & 0xff);
			}

			// The counter advances only when the open block is used up.
			FBytesLeft = FBytesLeft - tblocks;

			OutBegin_Renamed = OutBegin_Renamed + tblocks;
			pos = pos + tblocks;
			Count = Count - tblocks;

			if (FBytesLeft == 0) {
				// advance the counter; the xor with 0x80000000 makes the comparisons unsigned
				if (FCTRLittleEndian && ((xd0 ^ 0x80000000) < (0xFFFFFFFF ^ 0x80000000)))
					xd0++;
				else if (!FCTRLittleEndian && ((xd3 ^ 0x80000000) < (0xFF000000 ^ 0x80000000)))
					xd3 += 0x1000000;
				else
				{
					// Carry case: the fast paths cover only an increment that stays inside the
					// first word (little-endian) or inside byte 15, the top byte of xd3
					// (big-endian); everything else goes through incrementCounter16.
					int xd0Inc[] = new int[1];
					int xd1Inc[] = new int[1];
					int xd2Inc[] = new int[1];
					int xd3Inc[] = new int[1];
					xd0Inc[0] = xd0;
					xd1Inc[0] = xd1;
					xd2Inc[0] = xd2;
					xd3Inc[0] = xd3;
					incrementCounter16(xd0Inc, xd1Inc, xd2Inc, xd3Inc);
					xd0 = xd0Inc[0];
					xd1 = xd1Inc[0];
					xd2 = xd2Inc[0];
					xd3 = xd3Inc[0];
				}

				// No open block remains.
				FBytesLeft = FBlockSize;
			}
		}

		// Whole blocks left in the input.
		blocks = Count / FBlockSize;

		for (int i = 0; i <= blocks - 1; i++) {
			int d0 = xd0 ;
			int d1 = xd1 ;
			int d2 = xd2 ;
			int d3 = xd3;
			
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			int yd2Ref[] = new int[1];
			int yd3Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			yd2Ref[0] = d2;
			yd3Ref[0] = d3;
			// Keystream = E(counter).
			encryptBlock16(yd0Ref, yd1Ref, yd2Ref, yd3Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			d2 = yd2Ref[0];
			d3 = yd3Ref[0];
			

			// Each output byte is input xor the matching keystream byte, low byte of each word
			// first.
			Out[0][OutBegin_Renamed] = (byte)(((buff[pos + 0] & 0xFF) ^ ((d0)) & 0xFF) & 0xff);
			Out[0][OutBegin_Renamed + 1] = (byte)(((buff[pos + 1] & 0xFF) ^ (((d0) >>> 8) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 2] = (byte)(((buff[pos + 2] & 0xFF) ^ (((d0) >>> 16) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 3] = (byte)(((buff[pos + 3] & 0xFF) ^ (((d0) >>> 24))) & 0xff);

			Out[0][OutBegin_Renamed + 4] = (byte)(((buff[pos + 4] & 0xFF) ^ ((d1)) & 0xFF) & 0xff);
			Out[0][OutBegin_Renamed + 5] = (byte)(((buff[pos + 5] & 0xFF) ^ (((d1) >>> 8) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 6] = (byte)(((buff[pos + 6] & 0xFF) ^ (((d1) >>> 16) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 7] = (byte)(((buff[pos + 7] & 0xFF) ^ (((d1) >>> 24))) & 0xff);

			Out[0][OutBegin_Renamed + 8] = (byte)(((buff[pos + 8] & 0xFF) ^ ((d2)) & 0xFF) & 0xff);
			Out[0][OutBegin_Renamed + 9] = (byte)(((buff[pos + 9] & 0xFF) ^ (((d2) >>> 8) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 10] = (byte)(((buff[pos + 10] & 0xFF) ^ (((d2) >>> 16) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 11] = (byte)(((buff[pos + 11] & 0xFF) ^ (((d2) >>> 24))) & 0xff);

			Out[0][OutBegin_Renamed + 12] = (byte)(((buff[pos + 12] & 0xFF) ^ ((d3)) & 0xFF) & 0xff);
			Out[0][OutBegin_Renamed + 13] = (byte)(((buff[pos + 13] & 0xFF) ^ (((d3) >>> 8) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 14] = (byte)(((buff[pos + 14] & 0xFF) ^ (((d3) >>> 16) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 15] = (byte)(((buff[pos + 15] & 0xFF) ^ (((d3) >>> 24))) & 0xff);

			pos = pos + 16;
			OutBegin_Renamed = OutBegin_Renamed + 16;


			// The counter advances after each block with the same three-way choice.
			if (FCTRLittleEndian && ((xd0 ^ 0x80000000) < (0xFFFFFFFF ^ 0x80000000)))
				xd0++;
			else if (!FCTRLittleEndian && ((xd3 ^ 0x80000000) < (0xFF000000 ^ 0x80000000)))
				xd3 += 0x1000000;
			else
			{
				int xd0Inc[] = new int[1];
				int xd1Inc[] = new int[1];
				int xd2Inc[] = new int[1];
				int xd3Inc[] = new int[1];
				xd0Inc[0] = xd0;
				xd1Inc[0] = xd1;
				xd2Inc[0] = xd2;
				xd3Inc[0] = xd3;
				incrementCounter16(xd0Inc, xd1Inc, xd2Inc, xd3Inc);
				xd0 = xd0Inc[0];
				xd1 = xd1Inc[0];
				xd2 = xd2Inc[0];
				xd3 = xd3Inc[0];
			}
		}

		// Bytes left after the whole blocks.
		int Count_Assert = Count - blocks * FBlockSize;

		if (Count_Assert > 0) {
			int d0 = xd0 ;
			int d1 = xd1 ;
			int d2 = xd2 ;
			int d3 = xd3 ;
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			int yd2Ref[] = new int[1];
			int yd3Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			yd2Ref[0] = d2;
			yd3Ref[0] = d3;
			// Keystream for a block that stays open after this call.
			encryptBlock16(yd0Ref, yd1Ref, yd2Ref, yd3Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			d2 = yd2Ref[0];
			d3 = yd3Ref[0];
			
			// keep the keystream block in FTail for the next call
			uIntsToBlock16(d0, d1, d2, d3, FTail = (byte[])ArrayHelper.resize(FTail, new byte[FBlockSize], false, true));

			// Uses the first Count_Assert keystream bytes.
			for (int i = 0; i <= Count_Assert - 1; i++) {				
				Out[0][OutBegin_Renamed + i] = (byte)(((FTail[i] & 0xFF) ^ (buff[i + pos] & 0xFF)) & 0xff);
			}

			// E.g. 5 of 16 bytes used leaves 11 open; the counter has not advanced yet and will
			// when those are used.
			FBytesLeft =  FBlockSize - Count_Assert;

			if (FBytesLeft == 0) {
				if (FCTRLittleEndian && ((xd0 ^ 0x80000000) < (0xFFFFFFFF ^ 0x80000000)))
					xd0++;
				else if (!FCTRLittleEndian && ((xd3 ^ 0x80000000) < (0xFF000000 ^ 0x80000000)))
					xd3 += 0x1000000;
				else
				{
					int xd0Inc[] = new int[1];
					int xd1Inc[] = new int[1];
					int xd2Inc[] = new int[1];
					int xd3Inc[] = new int[1];
					xd0Inc[0] = xd0;
					xd1Inc[0] = xd1;
					xd2Inc[0] = xd2;
					xd3Inc[0] = xd3;
					incrementCounter16(xd0Inc, xd1Inc, xd2Inc, xd3Inc);
					xd0 = xd0Inc[0];
					xd1 = xd1Inc[0];
					xd2 = xd2Inc[0];
					xd3 = xd3Inc[0];
				}

				FBytesLeft = FBlockSize;
			}
		}

		// Stores the advanced counter for the next call.
		uIntsToBlock16(xd0, xd1, xd2, xd3, FVector);
	}

	/**
	 * 8-byte twin of internalEncryptCTR16, with the counter in two words and the keystream of an
	 * open block in FTail.
	 */
	public void internalEncryptCTR8(byte[] bufIn, int offset, byte[][] bufOut, int offsetOut, int count) {
		int v0 = 0;
		int v1 = 0;
		int s0 = 0;
		int s1 = 0;
		int i = 0;
		int a0 = 0;
		int i21 = 0;
		// FVector must be exactly one block.
		if ((FVector != null ? FVector.length : 0) != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		int[] StackTempInt1 = new int[1];
		int[] StackTempInt2 = new int[1];
		blockToUInts8(FVector, StackTempInt1, StackTempInt2);
		s0 = StackTempInt1[0];
		s1 = StackTempInt2[0];
		if (FBlockSize > FBytesLeft) {
			// Unused keystream starts at FBlockSize - FBytesLeft.
			for (i21 = 0, a0 = (int) (SBUtils.min(FBytesLeft, (long) count)); i21 <= a0 - 1; i21++) {
				bufOut[0][(offsetOut + i21)] = (byte) ((bufIn[offset +
						i21] & 0xFF) ^ (FTail[FBlockSize - FBytesLeft + i21] & 0xFF));
			}
			FBytesLeft -= a0;
			offsetOut += a0;
			offset += a0;
			count -= a0;
			// The decimal bounds below equal the hexadecimal ones of internalEncryptCTR16 after
			// the sign flip (0x7FFFFFFF and 0x7F000000), so the same three-way increment applies;
			// 1 << 31 is the sign bit.
			if (FBytesLeft == 0) {
				// up the ctr
				if (FCTRLittleEndian && ((s0 ^ 1 << 31) < 2147483647))
					s0++;
				else {
					if (!(FCTRLittleEndian) && ((s1 ^ 1 << 31) < 2130706432))
						s1 += 1 << 24;
					else {
						int[] StackTempInt3 = new int[1];
						StackTempInt3[0] = s0;
						int[] StackTempInt4 = new int[1];
						StackTempInt4[0] = s1;
						incrementCounter8(StackTempInt3, StackTempInt4);
						s0 = StackTempInt3[0];
						s1 = StackTempInt4[0];
					}
				}
				FBytesLeft = FBlockSize;
			}
		}
		// Whole blocks left in the input.
		for (i21 = 0, a0 = count / FBlockSize; i21 <= a0 - 1; i21++) {
			int[] StackTempInt3 = new int[1];
			StackTempInt3[0] = s0;
			int[] StackTempInt4 = new int[1];
			StackTempInt4[0] = s1;
			// Casting to byte keeps the low 8 bits, so the unmasked shifts below still give the
			// right keystream byte.
			encryptBlock8(StackTempInt3, StackTempInt4);
			v0 = StackTempInt3[0];
			v1 = StackTempInt4[0];
			// Unrolled cycle for v0 and v1
			bufOut[0][offsetOut] = (byte) ((bufIn[offset] & 0xFF) ^ v0);
			bufOut[0][offsetOut + 1] = (byte) ((bufIn[offset + 1] & 0xFF) ^ (v0 >>> 8));
			bufOut[0][offsetOut + 2] = (byte) ((bufIn[offset + 2] & 0xFF) ^ (v0 >>> 16));
			bufOut[0][offsetOut + 3] = (byte) ((bufIn[offset + 3] & 0xFF) ^ (v0 >>> 24));
			bufOut[0][offsetOut + 4] = (byte) ((bufIn[offset + 4] & 0xFF) ^ v1);
			bufOut[0][offsetOut + 5] = (byte) ((bufIn[offset + 5] & 0xFF) ^ (v1 >>> 8));
			bufOut[0][offsetOut + 6] = (byte) ((bufIn[offset + 6] & 0xFF) ^ (v1 >>> 16));
			bufOut[0][offsetOut + 7] = (byte) ((bufIn[offset + 7] & 0xFF) ^ (v1 >>> 24));
			offsetOut += 8;
			offset += 8;
			// up thee ctr
			if (FCTRLittleEndian && ((s0 ^ 1 << 31) < 2147483647))
				s0++;
			else {
				if (!(FCTRLittleEndian) && ((s1 ^ 1 << 31) < 2130706432))
					s1 += 1 << 24;
				else {
					int[] StackTempInt34 = new int[1];
					StackTempInt34[0] = s0;
					int[] StackTempInt43 = new int[1];
					StackTempInt43[0] = s1;
					incrementCounter8(StackTempInt34, StackTempInt43);
					s0 = StackTempInt34[0];
					s1 = StackTempInt43[0];
				}
			}
		}
		// Bytes left after the whole blocks.
		i = count - FBlockSize * (count / FBlockSize);
		if (i > 0) {
			int[] StackTempInt5 = new int[1];
			StackTempInt5[0] = s0;
			int[] StackTempInt6 = new int[1];
			StackTempInt6[0] = s1;
			encryptBlock8(StackTempInt5, StackTempInt6);
			v0 = StackTempInt5[0];
			v1 = StackTempInt6[0];
			{
				// The keystream block is kept in FTail for the next call.
				uIntsToBlock8(v0, v1, FTail = (byte[]) ArrayHelper.resizeArray(FTail, new byte[FBlockSize], false, true));
			}

			for (int i22 = 0; i22 <= i - 1; i22++)
				bufOut[0][offsetOut + i22] = (byte) ((FTail[i22] & 0xFF) ^
						(bufIn[offset + i22] & 0xFF));
			// Unused keystream bytes of the open block.
			FBytesLeft = FBlockSize - i;
			// up thee ctr
			if (FBytesLeft == 0) {
				if (FCTRLittleEndian && ((s0 ^ 1 << 31) < 2147483647))
					s0++;
				else {
					if (!(FCTRLittleEndian) && ((s1 ^ 1 << 31) < 2130706432))
						s1 += 1 << 24;
					else {
						int[] StackTempInt3 = new int[1];
						StackTempInt3[0] = s0;
						int[] StackTempInt4 = new int[1];
						StackTempInt4[0] = s1;
						incrementCounter8(StackTempInt3, StackTempInt4);
						s0 = StackTempInt3[0];
						s1 = StackTempInt4[0];
					}
				}
				FBytesLeft = FBlockSize;
			}
		}
		// Stores the advanced counter for the next call.
		uIntsToBlock8(s0, s1, FVector);
	}

	/**
	 * Encrypts each whole 16-byte block on its own, little-endian words in and out; no state is
	 * kept and trailing bytes are ignored.
	 */
	public void internalEncryptECB16(byte[] bufIn, int offset, byte[][] bufOut, int offsetOut, int count) {
		int i3 = 0;
		int v0 = 0;
		int v1 = 0;
		int v2 = 0;
		int v3 = 0;
		int a01 = 0;
		for (i3 = 0, a01 = count / FBlockSize - 1; i3 <= a01; i3++) {
			v0 = (bufIn[offset] & 0xFF) | (bufIn[offset + 1] & 0xFF) << 8;
			v0 |= (bufIn[offset + 2] & 0xFF) << 16;
			v0 |= (bufIn[offset + 3] & 0xFF) << 24;
			v1 = (bufIn[offset + 4] & 0xFF) | (bufIn[offset + 5] & 0xFF) << 8;
			v1 |= (bufIn[offset + 6] & 0xFF) << 16;
			v1 |= (bufIn[offset + 7] & 0xFF) << 24;
			v2 = (bufIn[offset + 8] & 0xFF) | (bufIn[offset + 9] & 0xFF) << 8;
			v2 |= (bufIn[offset + 10] & 0xFF) << 16;
			v2 |= (bufIn[offset + 11] & 0xFF) << 24;
			v3 = (bufIn[offset + 12] & 0xFF) | (bufIn[offset + 13] & 0xFF) << 8;
			v3 |= (bufIn[offset + 14] & 0xFF) << 16;
			v3 |= (bufIn[offset + 15] & 0xFF) << 24;
			offset += 16;
			int[] StackTempInt1 = new int[1];
			StackTempInt1[0] = v0;
			int[] StackTempInt2 = new int[1];
			StackTempInt2[0] = v1;
			int[] StackTempInt3 = new int[1];
			StackTempInt3[0] = v2;
			int[] StackTempInt4 = new int[1];
			StackTempInt4[0] = v3;
			encryptBlock16(StackTempInt1, StackTempInt2, StackTempInt3, StackTempInt4);
			v0 = StackTempInt1[0];
			v1 = StackTempInt2[0];
			v2 = StackTempInt3[0];
			v3 = StackTempInt4[0];
			bufOut[0][offsetOut] = (byte) (v0 & 0xFF);
			bufOut[0][offsetOut + 1] = (byte) ((v0 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 2] = (byte) ((v0 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 3] = (byte) ((v0 >>> 24) & 0xFF);
			bufOut[0][offsetOut + 4] = (byte) (v1 & 0xFF);
			bufOut[0][offsetOut + 5] = (byte) ((v1 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 6] = (byte) ((v1 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 7] = (byte) ((v1 >>> 24) & 0xFF);
			bufOut[0][offsetOut + 8] = (byte) (v2 & 0xFF);
			bufOut[0][offsetOut + 9] = (byte) ((v2 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 10] = (byte) ((v2 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 11] = (byte) ((v2 >>> 24) & 0xFF);
			bufOut[0][offsetOut + 12] = (byte) (v3 & 0xFF);
			bufOut[0][offsetOut + 13] = (byte) ((v3 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 14] = (byte) ((v3 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 15] = (byte) ((v3 >>> 24) & 0xFF);
			offsetOut += 16;
		}
	}

	/**
	 * 8-byte twin of internalEncryptECB16.
	 */
	public void internalEncryptECB8(byte[] bufIn, int offset, byte[][] bufOut, int offsetOut, int count) {
		int a00 = 0;
		int i2 = 0;
		int v0 = 0;
		int v1 = 0;
		for (i2 = 0, a00 = count / FBlockSize - 1; i2 <= a00; i2++) {
			v0 = (bufIn[offset] & 0xFF) | (bufIn[offset + 1] & 0xFF) << 8;
			v0 |= (bufIn[offset + 2] & 0xFF) << 16;
			v0 |= (bufIn[offset + 3] & 0xFF) << 24;
			v1 = (bufIn[offset + 4] & 0xFF) | (bufIn[offset + 5] & 0xFF) << 8;
			v1 |= (bufIn[offset + 6] & 0xFF) << 16;
			v1 |= (bufIn[offset + 7] & 0xFF) << 24;
			offset += 8;
			int[] StackTempInt1 = new int[1];
			StackTempInt1[0] = v0;
			int[] StackTempInt2 = new int[1];
			StackTempInt2[0] = v1;
			encryptBlock8(StackTempInt1, StackTempInt2);
			v0 = StackTempInt1[0];
			v1 = StackTempInt2[0];
			bufOut[0][offsetOut] = (byte) (v0 & 0xFF);
			bufOut[0][offsetOut + 1] = (byte) ((v0 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 2] = (byte) ((v0 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 3] = (byte) ((v0 >>> 24) & 0xFF);
			bufOut[0][offsetOut + 4] = (byte) (v1 & 0xFF);
			bufOut[0][offsetOut + 5] = (byte) ((v1 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 6] = (byte) ((v1 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 7] = (byte) ((v1 >>> 24) & 0xFF);
			offsetOut += 8;
		}
	}

	/**
	 * GCM routine for encryption. For each payload block the counter IV0..IV3 is encrypted and
	 * xored with the plaintext, the ciphertext is copied back for hashing, the counter is bumped
	 * big-endian and the ciphertext is hashed. Associated-data blocks are only hashed.
	 */
	public void internalEncryptGCM(byte[] bufIn, int offset, byte[][] bufOut, int offsetOut, int count) {
		int i2 = 0;
		int a00 = 0;

		int length = 0;
		byte[] tempBytes = new byte[0];
		// Only whole blocks are processed.
		length = count / FBlockSize;
		{
			tempBytes = (byte[]) ArrayHelper.resizeArray(tempBytes, new byte[FBlockSize], false, true);
		}
		if (!FAssociatedData) {
			for (i2 = 0, a00 = length - 1; i2 <= a00; i2++) {
				int[] StackTempInt1 = new int[1];
				int[] StackTempInt2 = new int[1];
				int[] StackTempInt3 = new int[1];
				int[] StackTempInt4 = new int[1];
				// The variables are filled in reverse, but IV0 is still passed first, so the
				// transform sees IV0..IV3 in order.
				StackTempInt4[0] = FGCMCtx.IV0;
				StackTempInt3[0] = FGCMCtx.IV1;
				StackTempInt2[0] = FGCMCtx.IV2;
				StackTempInt1[0] = FGCMCtx.IV3;
				encryptBlock16(StackTempInt4, StackTempInt3, StackTempInt2, StackTempInt1);
				uIntsToBlock16(StackTempInt4[0], StackTempInt3[0], StackTempInt2[0], StackTempInt1[0], tempBytes);
				for (int i20 = 0, a01 = FBlockSize - 1; i20 <= a01; i20++)
					bufOut[0][offsetOut + i20] = (byte) ((bufIn[offset +
							i20] & 0xFF) ^ (tempBytes[i20] & 0xFF));

				// GHASH must see ciphertext, so the output block is copied back before hashing.
				SBBufferUtils.sbMove(bufOut[0], offsetOut, tempBytes, 0, FBlockSize);
				offsetOut += FBlockSize;
				offset += FBlockSize;
				// Increments the last counter word as a big-endian number.
				FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
				ghashUpdate(tempBytes);
			}
		} else {
			// Associated data: hash only, no output.
			for (i2 = 0, a00 = length - 1; i2 <= a00; i2++) {
				SBBufferUtils.sbMove(bufIn, offset, tempBytes, 0, FBlockSize);
				ghashUpdate(tempBytes);
				offset += FBlockSize;
			}
		}
		byte[][] StackTempByte = new byte[1][];
		ArrayHelper.clearItem(StackTempByte, 0);
		StackTempByte[0] = tempBytes;
		SBUtils.releaseArray(StackTempByte);

	}

	public final void internalEncryptInit() {
		try {
			// Stream ciphers bind nothing; encryptUpdate calls encryptStreamBlock for them
			// directly.
			if (!getIsStreamCipher()) {
				// The processing routine is chosen by the mode's ordinal and the block size
				if ((FMode.fpcOrdinal() == 1) && (FBlockSize == 8)) {
					Class StackTempClassRef1 = Class.forName("[B");
					Class StackTempClassRef2 = Class.forName("[[B");
					new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB8", new Class[]{StackTempClassRef1, Integer.TYPE, StackTempClassRef2, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
				} else {
					if ((FMode.fpcOrdinal() == 1) && (FBlockSize == 16)) {
						Class StackTempClassRef3 = Class.forName("[B");
						Class StackTempClassRef4 = Class.forName("[[B");
						new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB16", new Class[]{StackTempClassRef3, Integer.TYPE, StackTempClassRef4, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
					} else {
						if ((FMode.fpcOrdinal() == 2) && (FBlockSize == 8)) {
							Class StackTempClassRef5 = Class.forName("[B");
							Class StackTempClassRef6 = Class.forName("[[B");
							new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC8", new Class[]{StackTempClassRef5, Integer.TYPE, StackTempClassRef6, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
						} else {
							if ((FMode.fpcOrdinal() == 2) && (FBlockSize == 16)) {
								Class StackTempClassRef7 = Class.forName("[B");
								Class StackTempClassRef8 = Class.forName("[[B");
								new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC16", new Class[]{StackTempClassRef7, Integer.TYPE, StackTempClassRef8, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
							} else {
								if ((FMode.fpcOrdinal() == 3) && (FBlockSize == 8)) {
									Class StackTempClassRef9 = Class.forName("[B");
									Class StackTempClassRef10 = Class.forName("[[B");
									new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[]{StackTempClassRef9, Integer.TYPE, StackTempClassRef10, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
								} else {
									if ((FMode.fpcOrdinal() == 3) && (FBlockSize == 16)) {
										Class StackTempClassRef11 = Class.forName("[B");
										Class StackTempClassRef12 = Class.forName("[[B");
										new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[]{StackTempClassRef11, Integer.TYPE, StackTempClassRef12, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
									} else {
										if ((FMode.fpcOrdinal() == 4) && (FBlockSize == 8)) {
											Class StackTempClassRef13 = Class.forName("[B");
											Class StackTempClassRef14 = Class.forName("[[B");
											new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB88", new Class[]{StackTempClassRef13, Integer.TYPE, StackTempClassRef14, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
										} else {
											if ((FMode.fpcOrdinal() == 4) && (FBlockSize == 16)) {
												Class StackTempClassRef15 = Class.forName("[B");
												Class StackTempClassRef16 = Class.forName("[[B");
												new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB816", new Class[]{StackTempClassRef15, Integer.TYPE, StackTempClassRef16, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
											} else {
												if ((FMode.fpcOrdinal() == 6) && (FBlockSize == 16)) {
													Class StackTempClassRef17 = Class.forName("[B");
													Class StackTempClassRef18 = Class.forName("[[B");
													new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptGCM", new Class[]{StackTempClassRef17, Integer.TYPE, StackTempClassRef18, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
													// GCM, OCB and CCM setup runs right after binding,
													// because it encrypts blocks and resets the AEAD
													// state.
													initializeGCM();
												} else {
													if (FMode.fpcOrdinal() == 8) {
														Class StackTempClassRef19 = Class.forName("[B");
														Class StackTempClassRef20 = Class.forName("[[B");
														new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptOCB", new Class[]{StackTempClassRef19, Integer.TYPE, StackTempClassRef20, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(
																FInternalEncryptFunction);
														initializeOCB();
													} else {
														if (FMode.fpcOrdinal() == 5) {
															Class StackTempClassRef21 = Class.forName("[B");
															Class StackTempClassRef22 = Class.forName("[[B");
															new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCCM", new Class[]{StackTempClassRef21, Integer.TYPE, StackTempClassRef22, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(
																	FInternalEncryptFunction);
															initializeCCM();
														} else{
															// this mode binds no processing function here
															if (FMode.fpcOrdinal() == 7)
															return;
														else
															throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
															}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

    /**
     * OCB routine for encryption. For each payload block: Offset_i = Offset_{i-1} xor L_ntz(i), C
     * = Offset xor E(P xor Offset), the checksum takes P, and the block number advances.
     * Associated data goes through ocbHashUpdate block by block.
     */
    public void internalEncryptOCB(byte[] InData, int InOffset, byte[][] OutData, int OutOffset, int InLength) {
        int blockCount;
        byte[] tmp = new byte[0];

        int i;
        int ntz;

        byte[] tmpOffset = new byte[0];

        // Only whole blocks; encryptUpdate keeps partial blocks in FTail.
        blockCount = InLength / FBlockSize;

        tmp = (byte[]) (ArrayHelper.resizeArray(tmp, new byte[FBlockSize], false, true));
        tmpOffset = (byte[]) (ArrayHelper.resizeArray(tmpOffset, new byte[FBlockSize], false, true));

        if (!FAssociatedData) {

            for (i = 0; i <= blockCount - 1; i++) {
                // FOCBLs has entries 0 to 63 only.
                ntz = ocbNtz(FOCBBlockNum);
                if (ntz <= 63) {
                    for (int j = 0; j <= FBlockSize - 1; j++) {
                        // Updates the offset, masks the plaintext and folds the plaintext into the
                        // checksum in one pass.
                        FOCBOffset[j] = (byte) ((FOCBOffset[j] & 0xff) ^ (FOCBLs[ntz * FBlockSize + j] & 0xff));
                        tmp[j] = (byte) ((FOCBOffset[j] & 0xff) ^ (InData[InOffset + i * FBlockSize + j] & 0xff));
                        FOCBChecksum[j] = (byte) ((FOCBChecksum[j] & 0xff) ^ (InData[InOffset + i * FBlockSize + j] & 0xff));
                    }
                    {
                        byte[][] tmpObj = new byte[1][];
                        ArrayHelper.initArray(tmpObj, 0);

                        tmpObj[0] = tmpOffset;
                        // E(P xor Offset).
                        encryptBlockArr(tmp, tmpObj);

                        tmpOffset = tmpObj[0];
                    }
                    for (int j = 0; j <= FBlockSize - 1; j++) {
                        // Ciphertext = E(P xor Offset) xor Offset.
                        OutData[0][OutOffset + i * FBlockSize + j] = (byte) ((tmpOffset[j] & 0xff) ^ (FOCBOffset[j] & 0xff));
                    }

                    // Next block number, so the next ntz picks the right entry.
                    FOCBBlockNum++;

                    continue;
                }
                throw new EElSymmetricCryptoError("Internal error");
            }
        } else {
            tmp = (byte[]) (ArrayHelper.resizeArray(tmp, new byte[FBlockSize], false, true));
            tmpOffset = (byte[]) (ArrayHelper.resizeArray(tmpOffset, new byte[FBlockSize], false, true));

            for (i = 0; i <= blockCount - 1; i++) {
                {
                    byte[][] tmpObj = new byte[1][];
                    ArrayHelper.initArray(tmpObj, 0);

                    tmpObj[0] = tmp;
                    byte[][] tmpObj0 = new byte[1][];
                    ArrayHelper.initArray(tmpObj0, 0);

                    tmpObj0[0] = tmpOffset;
                    // Hashes one associated-data block into FOCBSum.
                    ocbHashUpdate(InData, InOffset, tmpObj, tmpObj0);

                    tmp = tmpObj[0];
                    tmpOffset = tmpObj0[0];
                }
                InOffset += FBlockSize;
            }
        }
        {
            byte[][] tmpObj = new byte[1][];
            ArrayHelper.initArray(tmpObj, 0);

            tmpObj[0] = tmp;
            SBUtils.releaseArray(tmpObj);
        }
        {
            byte[][] tmpObj = new byte[1][];
            ArrayHelper.initArray(tmpObj, 0);

            tmpObj[0] = tmpOffset;
            SBUtils.releaseArray(tmpObj);
        }
    }

    /**
     * Doubles a 16-byte value in GF(2^128): shifts it left one bit across all bytes and, when the
     * top bit falls off, xors 135 (0x87) into the last byte. initializeOCB calls it on one array
     * with source and result 16 bytes apart, so they never overlap.
     */
    public final void ocbDouble16(byte[] Data, int Offset, byte[][] Res, int ResOffset) {

        byte carry;
        int i;

        // 1 when the top bit of the input block is set, else 0
        carry = (byte) (((Data[Offset] & 0xff) & 0x80) / 0x79);
        // Each byte takes its own bits shifted left plus the top bit of the next byte.
        for (i = 0; i <= 14; i++) {
            Res[0][ResOffset + i] = (byte) ((((Data[Offset + i] & 0xff) << 1) | ((Data[Offset + i + 1] & 0xff) >>> (8 - 1))) & 255);
        }

        // The last byte has no next byte to borrow from.
        Res[0][ResOffset + 15] = (byte) ((Data[Offset + 15] & 0xff) << 1 & 255);
        if (carry != 0) {

            Res[0][ResOffset + 15] = (byte) ((Res[0][ResOffset + 15] & 0xff) ^ 135);
        }
    }

    /**
     * <p>
     * Updates OCB hash value with the associated data.
     * </p>
     *
     * @param InData       the buffer containing the associated data
     * @param InOffset     start position in InData
     * @param Hash         buffer to hold the hash value
     * @param TemporaryBuf buffer for the temporary calculations
     */
    public final void ocbHashUpdate(byte[] InData, int InOffset, byte[][] Hash,
                               byte[][] TemporaryBuf) {

        int i;
        int Ntz;

        // Step for one associated-data block: HashOffset xor= L_ntz(block number), then Sum xor=
        // E(A xor HashOffset), then the block number advances. Hash[0] and TemporaryBuf[0] must
        // each hold a block.
        Ntz = ocbNtz(FOCBBlockNum);
        if (Ntz <= 63) {
            for (i = 0; i <= FBlockSize - 1; i++) {
                // Updates the hash offset and masks the input block in one pass.
                FOCBHashOffset[i] = (byte) ((FOCBHashOffset[i] & 0xff) ^ (FOCBLs[FBlockSize * Ntz + i] & 0xff));
                Hash[0][i] = (byte) ((FOCBHashOffset[i] & 0xff) ^ (InData[i + InOffset] & 0xff));
            }

            {
                byte[][] tmpObj = new byte[1][];
                ArrayHelper.initArray(tmpObj, 0);

                tmpObj[0] = TemporaryBuf[0];
                // E(A xor HashOffset) lands in TemporaryBuf[0].
                encryptBlockArr(Hash[0], tmpObj);

                TemporaryBuf[0] = tmpObj[0];
            }
            for (i = 0; i <= FBlockSize - 1; i++) {
                // Folds the encrypted block into the associated-data sum.
                FOCBSum[i] = (byte) ((FOCBSum[i] & 0xff) ^ (TemporaryBuf[0][i] & 0xff));
            }

            FOCBBlockNum++;
        } else {
            throw new EElSymmetricCryptoError("Internal error");
        }
    }

    /**
     * <p>
     * Calculates number of trailing zeros in the input parameter value.
     * </p>
     *
     * @param Value input value
     * @return number of trailing zeros
     */
    public final int ocbNtz(long Value) {
        int i;

        i = 0;
        // A zero input returns 0 instead of looping.
        if (Value != 0) {
            while ((Value & 1) == 0) {
                Value = Value >>> 1;

                i++;
            }
        }
        return i;
    }

    /**
     * Only the change from true to false does work. Buffered partial associated data is
     * zero-padded and pushed through the bound routine, which hashes or MACs it while
     * FAssociatedData is still true, and the payload phase starts at block number 1. Changing from
     * false to true throws, and repeating the current value changes nothing.
     */
    public final void setAssociatedData(boolean Value) {
        byte[] dummy = new byte[0];
        long i;
        int ntz = 0;

        // only the modes with ordinals 5, 6 and 8 (OCB) take associated data
        if (FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5 && FMode.fpcOrdinal() != 8) {
            throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
        }


        // Ends the associated-data phase.
        if ((FAssociatedData) && (!Value)) {

            // Nothing buffered means nothing to flush.
            if (FTail != null && FTail.length > 0) {
                if (FMode.fpcOrdinal() == 8) {
                    // For OCB a final partial associated-data block must use L_* instead of L_ntz,
                    // so L_* is written over entry ntz of FOCBLs for this one call and the saved
                    // entry is restored afterwards.
                    ntz = ocbNtz(FOCBBlockNum);
                    if (ntz <= 63) {
                        dummy = (byte[]) (ArrayHelper.resizeArray(dummy, new byte[FBlockSize], false, true));

                        SBBufferUtils.sbMove(FOCBLs, ntz * FBlockSize, dummy, 0, FBlockSize);
                        SBBufferUtils.sbMove(FOCBLa, 0, FOCBLs, ntz * FBlockSize, FBlockSize);
                    } else {
                        throw new EElSymmetricCryptoError("Internal error");
                    }
                }


                // Encryption: encryptUpdate keeps the tail shorter than one block, so one padded
                // block suffices.
                if (FOperation.fpcOrdinal() == 1) {

                    int oldLen = FTail != null ? FTail.length : 0;
                    int tlen = FBlockSize;
                    i = oldLen;
                    FTail = (byte[]) (ArrayHelper.resizeArray(FTail, new byte[tlen], false, true));

                    for (long j = i; j <= tlen - 1; j++) {
                        FTail[(int) (j)] = 0;
                    }

                    if (FMode.fpcOrdinal() == 8) {
                        // OCB marks the end of partial data with 0x80; the other modes keep plain
                        // zero padding.
                        if (FBlockSize > oldLen) {
                            FTail[oldLen] = (byte) 128;
                        }
                    }

                    {
                        byte[][] tmpObj = new byte[1][];
                        ArrayHelper.initArray(tmpObj, 0);

                        tmpObj[0] = FTail;
                        // The routine writes into FTail itself, and the result is dropped because
                        // associated data produces no output.
                        FInternalEncryptFunction.invoke(FTail, 0, tmpObj, 0, FBlockSize);
                    }
                    FTail = new byte[0];

                } else if (FOperation.fpcOrdinal() == 2) {

                    // Decryption: modes 5 and 6 buffer all associated data during the updates, so
                    // the tail may span several blocks and is padded to a whole number; 20 bytes
                    // with 16-byte blocks become 32.
                    int oldLen = FTail != null ? FTail.length : 0;
                    int oldTailLen;
                    oldTailLen = FTail != null ? FTail.length : 0;
                    // padded up to a whole number of blocks
                    int tlen = FBlockSize * ((oldTailLen + FBlockSize - 1) / FBlockSize);
                    i = oldLen;
                    FTail = (byte[]) (ArrayHelper.resizeArray(FTail, new byte[tlen], false, true));

                    for (long j = i; j <= tlen - 1; j++) {
                        FTail[(int) (j)] = 0;
                    }

                    if (FMode.fpcOrdinal() == 8) {
                        if (FBlockSize > oldLen) {
                            FTail[oldLen] = (byte) 128;
                        }
                    }

                    {
                        byte[][] tmpObj = new byte[1][];
                        ArrayHelper.initArray(tmpObj, 0);

                        tmpObj[0] = FTail;
                        // Hashes or MACs all padded blocks through the decrypt routine.
                        FInternalDecryptFunction.invoke(FTail, 0, tmpObj, 0, tlen);
                    }
                    FTail = new byte[0];

                }

                // Restores the FOCBLs entry replaced above.
                if (FMode.fpcOrdinal() == 8) {
                    SBBufferUtils.sbMove(dummy, 0, FOCBLs, ntz * FBlockSize, FBlockSize);
                }
            }

            FAssociatedData = false;

            // The payload phase counts blocks from 1 again.
            FOCBBlockNum = 1;
        } else if ((!FAssociatedData) && (Value)) {
            throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
        }
    }

    /**
     * Read only by mode 5, whose setup encodes it, so it must be set before initialization.
     */
    public void setAssociatedDataSize(long Value) {
        FAssociatedDataSize = Value;
    }

    //set endianness for CTR mode
    public void setCTRLittleEndian(boolean Value) {
        FCTRLittleEndian = Value;
    }

    /**
     * Base class stores no context properties.
     */
    public void setContextProp(byte[] Prop, byte[] Value) {
    }


    //key setting
    public void setKeyMaterial(TElCustomCryptoKey Value) {
        // Checks the key against the key size once one is known, and for block ciphers checks the
        // IV length and whether the mode can run without an IV. The first IV accepted fixes
        // FBlockSize, and the first non-empty key fixes FKeySize.
        if (FKeySize > 0) {
            if ((Value.getValue() != null ? Value.getValue().length : 0) != FKeySize) {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
        }

        if (!getIsStreamCipher()) {
            if (FBlockSize > 0) {
                // An IV of the wrong length throws; an empty IV passes this test and is judged by
                // the mode below.
                if (!((Value.getIV() != null ? Value.getIV().length : 0) == FBlockSize) && !((Value.getIV() == null || Value.getIV().length == 0))) {
                    throw new EElSymmetricCryptoError(88099, "Required IV not set in key material");
                }
            }


            // the modes with ordinals 0, 1, 5, 6 and 8 work without an IV
            int modeOrdinal = FMode.fpcOrdinal();
            if ((Value.getIV() == null || Value.getIV().length == 0)
                    && !(modeOrdinal <= 1 || modeOrdinal == 5 || modeOrdinal == 6 || modeOrdinal == 8)) {
                throw new EElSymmetricCryptoError(88099, "Required IV not set in key material");
            }
        }

        // Stored only after all checks pass.
        FKeyMaterial = Value;

        if (!getIsStreamCipher()) {
            if (Value.getIV() != null && Value.getIV().length > 0) {
                // The IV length becomes the block size; a block cipher created with FBlockSize 0
                // gets its size here.
                FBlockSize = Value.getIV() != null ? Value.getIV().length : 0;
            }
        }

        if (Value.getValue() != null && Value.getValue().length > 0) {
            // Later key material must match this length.
            FKeySize = Value.getValue() != null ? Value.getValue().length : 0;
        }
    }



    /**
     * Stores the result of cloneArray on the value; the GCM, CCM and OCB setup reads it at
     * initialization, so it must be set before.
     */
    public final void setNonce(byte[] Value) {
        FNonce = SBBufferUtils.cloneArray(Value);
    }


    public void setOnProgress(TSBProgressEvent Value) {
        Value.fpcDeepCopy(FOnProgress);
    }

    public void setPadding(TSBBuiltInSymmetricCipherPadding Value) {
        FPadding = Value;
    }

    /**
     * Read by mode 5 only, in B0 and in the size checks at finalization.
     */
    public void setPayloadSize(long Value) {
        FPayloadSize = Value;
    }

    /**
     * Used by modes 5, 6 and 8. Mode 8 accepts at most 16, mode 5 checks a fixed set, and all
     * three write or compare that many tag bytes.
     */
    public void setTagSize(int Value) {
        FTagSize = Value;
    }

    /**
     * Base class supports no context properties.
     */
    public boolean supportsContextProp(byte[] Prop) {
        boolean result = false;

        return result;
    }

    /**
     * Inverse of blockToUints16: writes the four words little-endian into Res[0..15], always from
     * index 0.
     */
    public final void uIntsToBlock16(int i0, int i1, int i2, int i3, byte[] Res) {

        Res[0] = (byte) (i0 & 255);
        Res[1] = (byte) ((i0 >>> 8) & 255);
        Res[2] = (byte) ((i0 >>> 16) & 255);
        Res[3] = (byte) ((i0 >>> 24) & 255);
        Res[4] = (byte) (i1 & 255);
        Res[5] = (byte) ((i1 >>> 8) & 255);
        Res[6] = (byte) ((i1 >>> 16) & 255);
        Res[7] = (byte) ((i1 >>> 24) & 255);
        Res[8] = (byte) (i2 & 255);
        Res[9] = (byte) ((i2 >>> 8) & 255);
        Res[10] = (byte) ((i2 >>> 16) & 255);
        Res[11] = (byte) ((i2 >>> 24) & 255);
        Res[12] = (byte) (i3 & 255);
        Res[13] = (byte) ((i3 >>> 8) & 255);
        Res[14] = (byte) ((i3 >>> 16) & 255);
        Res[15] = (byte) ((i3 >>> 24) & 255);
    }

    /**
     * Inverse of blockToUInts8 for Res[0..7].
     */
    public final void uIntsToBlock8(int i0, int i1, byte[] Res) {

        Res[0] = (byte) (i0 & 255);
        Res[1] = (byte) ((i0 >>> 8) & 255);
        Res[2] = (byte) ((i0 >>> 16) & 255);
        Res[3] = (byte) ((i0 >>> 24) & 255);
        Res[4] = (byte) (i1 & 255);
        Res[5] = (byte) ((i1 >>> 8) & 255);
        Res[6] = (byte) ((i1 >>> 16) & 255);
        Res[7] = (byte) ((i1 >>> 24) & 255);
    }

    /**
     * Invoker for a class-level method taking one byte array and returning a boolean.
     */
    public static final class BoolBytesInvoker extends VirtualClassMethodInvoker {
        public BoolBytesInvoker(MethodRecord p0) {
            super(p0);
        }

        public BoolBytesInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public BoolBytesInvoker() {
        }

        public final boolean invoke(byte[] Value) {
            return (Boolean) (invokeObjectFunc(new Object[]{Value}));
        }

    }

    /**
     * Invoker for a class-level method taking one int and returning a boolean.
     */
    public static final class BoolIntInvoker extends VirtualClassMethodInvoker {
        public BoolIntInvoker(MethodRecord p0) {
            super(p0);
        }

        public BoolIntInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public BoolIntInvoker() {
        }

        public final boolean invoke(int size) {
            return (Boolean) (invokeObjectFunc(new Object[]{size}));
        }

    }

    /**
     * Invoker for a class-level method with no arguments returning a boolean.
     */
    public static final class BoolInvoker extends VirtualClassMethodInvoker {
        public BoolInvoker(MethodRecord p0) {
            super(p0);
        }

        public BoolInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public BoolInvoker() {
        }

        public final boolean invoke() {
            return (Boolean) (invokeObjectFunc(new Object[]{}));
        }

    }

    /**
     * Invoker for a class-level method taking two ints and returning a boolean.
     */
    public static final class BoolIntIntInvoker extends VirtualClassMethodInvoker {
        public BoolIntIntInvoker(MethodRecord p0) {
            super(p0);
        }

        public BoolIntIntInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public BoolIntIntInvoker() {
        }

        public final boolean invoke(int SrcOffset, int DestOffset) {
            return (Boolean) (invokeObjectFunc(new Object[]{SrcOffset, DestOffset}));
        }

    }

    /**
     * Invoker for a class-level constructor taking a byte array and a mode.
     */
    public static final class CryptoFactoryBytesInvoker extends VirtualClassMethodInvoker {
        public CryptoFactoryBytesInvoker(MethodRecord p0) {
            super(p0);
        }

        public CryptoFactoryBytesInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public CryptoFactoryBytesInvoker() {
        }

        public final TElBuiltInSymmetricCrypto invoke(byte[] Key, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSymmetricCrypto) (invokeObjectFunc(new Object[]{Key, Mode}));
        }

    }

    /**
     * Invoker for a class-level constructor taking an int and a mode.
     */
    public static final class CryptoFactoryIntInvoker extends VirtualClassMethodInvoker {
        public CryptoFactoryIntInvoker(MethodRecord p0) {
            super(p0);
        }

        public CryptoFactoryIntInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public CryptoFactoryIntInvoker() {
        }

        public final TElBuiltInSymmetricCrypto invoke(int keySize, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSymmetricCrypto) (invokeObjectFunc(new Object[]{keySize, Mode}));
        }

    }

    /**
     * Invoker for a class-level constructor taking only a mode.
     */
    public static final class CryptoFactoryInvoker extends VirtualClassMethodInvoker {
        public CryptoFactoryInvoker(MethodRecord p0) {
            super(p0);
        }

        public CryptoFactoryInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public CryptoFactoryInvoker() {
        }

        public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSymmetricCrypto) (invokeObjectFunc(new Object[]{Mode}));
        }

    }

    /**
     * Invoker for a class-level method taking a byte array and two int arrays as out-parameters.
     */
    public static final class VoidBytesArraysInvoker extends VirtualClassMethodInvoker {
        public VoidBytesArraysInvoker(MethodRecord p0) {
            super(p0);
        }

        public VoidBytesArraysInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public VoidBytesArraysInvoker() {
        }

        public final void invoke(byte[] Value, int[] Array1, int[] Array2) {
            invokeObjectFunc(new Object[]{Value, Array1, Array2});
        }

    }

    /**
     * Invoker for a class-level method taking an int and two int arrays as out-parameters.
     */
    public static final class VoidIntArraysInvoker extends VirtualClassMethodInvoker {
        public VoidIntArraysInvoker(MethodRecord p0) {
            super(p0);
        }

        public VoidIntArraysInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public VoidIntArraysInvoker() {
        }

        public final void invoke(int index, int[] Array1, int[] Array2) {
            invokeObjectFunc(new Object[]{index, Array1, Array2});
        }

    }

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
