/*
 * Encrypts a source stream lazily as it is read. Each constructor picks and initializes a cipher:
 * a block cipher with PKCS5 padding, a GOST 28147 cipher, or an AEAD cipher. read takes source
 * chunks, encrypts them and hands out the ciphertext, keeping whatever does not fit the caller's
 * buffer in a spool that the next read drains first. When the source runs out, the cipher is
 * finalized once, and for AEAD algorithms the tag is split off into FMac, which getMac and
 * handleMacNeeded expose. seek never moves anything; it only reports the expected total length or
 * the count delivered so far.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

class TElChunkedEncryptingStream extends TElStream {
    /**
     * The same size is used for the working buffer that read allocates on each call; the spool
     * also grows in steps of 32768 bytes.
     */
    static  int CHUNK_SIZE = 32768; // Chunk size to read.
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    TElSymmetricCrypto FCrypto;
    TElSymmetricKeyMaterial FKeyMaterial;
    TElStream FSourceStream;
    /**
     * Bytes consumed from the source so far; read never asks for more than FTotalIn minus this.
     */
    long FRead;
    /**
     * Ciphertext bytes handed to callers so far; seek reports it for origin ordinal 1 with offset
     * 0.
     */
    long FWritten;
    /**
     * Ciphertext produced but not yet delivered; only the first FSpoolSize bytes are valid, and
     * the rest is slack capacity.
     */
    byte[] FSpool;
    int FSpoolSize;
    /**
     * Empty until finalization, then holds the AEAD tag; non-AEAD ciphers leave it empty.
     */
    byte[] FMac;
    int FAlgorithm;
    /**
     * Number of plaintext bytes to encrypt, fixed at construction.
     */
    long FTotalIn;
    /**
     * Expected ciphertext length, returned by seek for origin ordinal 2 with offset 0.
     */
    long FTotalOut;
    /**
     * Set once finalizeEncryption has run, so read never calls it twice.
     */
    boolean FFinalized;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Copies the tag into Buffer at Offset, at most Count bytes, and stores the copied count in
     * Disposition; for example, Count 32 with a 16-byte tag copies 16. It throws while FMac is
     * still empty, which is the case before read has finalized an AEAD cipher.
     */
    public final void handleMacNeeded(DestructibleObject Sender, long Lba, byte[] Buffer, int Offset, int Count, TSBInteger Disposition) {
        if ((FMac == null) || (FMac != null ? FMac.length : 0) == 0) {
            throw new EElMessageError(8207, "Internal error");
        }
        TSBInteger.assign((int) SBUtils.min((long) Count, (long) (FMac != null ? FMac.length : 0))).fpcDeepCopy(Disposition);
        SBBufferUtils.sbMove(FMac, 0, Buffer, Offset, TSBInteger.assign(Disposition));
    }

    /**
     * Builds a block-cipher encryptor: algorithm 28673 keeps the factory's default mode, every
     * other code is forced into CBC, and padding is always PKCS5.
     */
    public TElChunkedEncryptingStream(TElStream Input, int Algorithm, byte[] Key, byte[] IV, int Size, TElCustomCryptoProviderManager _CryptoProviderManager) {
        super();
        TSBSymmetricCryptoMode cmDefault = TSBSymmetricCryptoMode.cmDefault;
        TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
        try {
            Factory.setCryptoProviderManager(_CryptoProviderManager);
            FCrypto = Factory.createInstance(Algorithm, (Algorithm == 28673) ? cmDefault : TSBSymmetricCryptoMode.cmCBC);
        } finally {
            Object[] __tempVar__0 = new Object[]{Factory};
            SBUtils.freeAndNil(__tempVar__0);
            Factory = (TElSymmetricCryptoFactory) __tempVar__0[0];
        }
        // A null from createInstance means the provider has no such algorithm.
        if (FCrypto == null) {
            throw new EElMessageError(8200, Algorithm, "Unsupported algorithm: %d", Algorithm);
        }

        FKeyMaterial = new TElSymmetricKeyMaterial(_CryptoProviderManager, null);
        byte[] __tempVar__1;
        __tempVar__1 = SBBufferUtils.cloneArray(Key);
        FKeyMaterial.setKey(__tempVar__1);
        byte[] __tempVar__2;
        __tempVar__2 = SBBufferUtils.cloneArray(IV);
        FKeyMaterial.setIV(__tempVar__2);
        FCrypto.setKeyMaterial(FKeyMaterial);
        FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
        // Key material and padding must be in place before initializeEncryption, and read relies
        // on this call having already run.
        FCrypto.initializeEncryption();

        FSourceStream = Input;
        FRead = 0;
        FWritten = 0;
        FSpool = SBUtils.emptyArray();
        FSpoolSize = 0;
        FMac = SBUtils.emptyArray();
        FAlgorithm = Algorithm;

        // A Size of 0 means everything left in Input; otherwise it is the smaller of Size and what
        // remains, so Size 500 with 300 bytes remaining gives 300.
        FTotalIn = (Size != 0) ? SBUtils.min(Size, SBStreams.streamBytesRemaining(Input)) : SBStreams.streamBytesRemaining(Input);
        // A block size of 0 or 1 is treated as a stream cipher, so the output length equals the
        // input length.
        if (FCrypto.getBlockSize() == 1 || FCrypto.getBlockSize() == 0) {
            FTotalOut = FTotalIn;
        } else
            FTotalOut = (FTotalIn / FCrypto.getBlockSize() + 1) * FCrypto.getBlockSize();
        FFinalized = false;
    }
    /**
     * Accepts only algorithm 28707, which builds a GOST 28147 cipher in CFB8 mode with the given
     * parameter set and key meshing. No padding is set, and CFB8 output matches input length, so
     * FTotalOut equals FTotalIn.
     */
    public TElChunkedEncryptingStream(TElStream Input, int Algorithm, byte[] Key, byte[] IV, byte[] ParamSet, int Size, TElCustomCryptoProviderManager _CryptoProviderManager) {
        super();
        if (Algorithm == 28707) {
            FCrypto = new TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode.cmCFB8, null);
            ((TElGOST28147SymmetricCrypto) FCrypto).setParamSet(ParamSet);
            ((TElGOST28147SymmetricCrypto) FCrypto).setUseKeyMeshing(true);
        } else {
            throw new EElMessageError(8200, Algorithm, "Unsupported algorithm: %d", Algorithm);
        }
        FKeyMaterial = new TElSymmetricKeyMaterial(_CryptoProviderManager, null);
        byte[] __tempVar__3;
        __tempVar__3 = SBBufferUtils.cloneArray(Key);
        FKeyMaterial.setKey(__tempVar__3);
        byte[] __tempVar__4;
        __tempVar__4 = SBBufferUtils.cloneArray(IV);
        FKeyMaterial.setIV(__tempVar__4);
        FCrypto.setKeyMaterial(FKeyMaterial);
        FCrypto.initializeEncryption();

        FSourceStream = Input;
        FRead = 0;
        FWritten = 0;
        FSpool = SBUtils.emptyArray();
        FSpoolSize = 0;
        FMac = SBUtils.emptyArray();
        FAlgorithm = Algorithm;

        FTotalIn = (Size != 0) ? SBUtils.min(Size, SBStreams.streamBytesRemaining(Input)) : SBStreams.streamBytesRemaining(Input);
        FTotalOut = FTotalIn;
        FFinalized = false;
    }
    /**
     * Builds an AEAD encryptor with no padding, a 16-byte tag and the given nonce, and rejects any
     * non-AEAD code. read moves the tag into FMac instead of the ciphertext stream, so FTotalOut
     * equals FTotalIn.
     */
    public TElChunkedEncryptingStream(byte[] AAD, TElStream Input, int Algorithm, byte[] Key, byte[] Nonce, int Size, TElCustomCryptoProviderManager _CryptoProviderManager) {
        super();
        byte[] Bytes = new byte[0];

        if (SBConstants.isAEADAlgorithm(Algorithm)) {
            TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
            try {
                Factory.setCryptoProviderManager(_CryptoProviderManager);
                FCrypto = SBMessages.getAEADCrypto(Factory, Algorithm);
            } finally {
                Object[] __tempVar__5 = new Object[]{Factory};
                SBUtils.freeAndNil(__tempVar__5);
                Factory = (TElSymmetricCryptoFactory) __tempVar__5[0];
            }
            if (FCrypto == null) {
                throw new EElMessageError(8200, Algorithm, "Unsupported algorithm: %d", Algorithm);
            }

        } else {
            throw new EElMessageError(8200, Algorithm, "Unsupported algorithm: %d", Algorithm);
        }
        FKeyMaterial = new TElSymmetricKeyMaterial(_CryptoProviderManager, null);
        byte[] __tempVar__6;
        __tempVar__6 = SBBufferUtils.cloneArray(Key);
        FKeyMaterial.setKey(__tempVar__6);

        FCrypto.setKeyMaterial(FKeyMaterial);
        FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        FCrypto.setTagSize(16);
        FCrypto.setNonce(Nonce);

        FSourceStream = Input;
        FRead = 0;
        FWritten = 0;
        FSpool = SBUtils.emptyArray();
        FSpoolSize = 0;
        FMac = SBUtils.emptyArray();
        FAlgorithm = Algorithm;

        FTotalIn = (Size != 0) ? SBUtils.min(Size, SBStreams.streamBytesRemaining(Input)) : SBStreams.streamBytesRemaining(Input);
        FTotalOut = FTotalIn;

        // In mode ordinal 6 the cipher needs both the associated-data length and the payload
        // length before initializeEncryption, so this block must stay ahead of that call; the
        // payload size is cast to int.
        if (FCrypto.getMode().fpcOrdinal() == 6) {
            FCrypto.setAssociatedDataSize(((AAD != null) ? AAD.length : 0));
            FCrypto.setPayloadSize((int) FTotalIn);
        }

        FCrypto.initializeEncryption();

        // ChaCha20-Poly1305 takes the AAD through setAAD instead of encryptUpdate.
        if (Algorithm != 29953) {
            // Non-empty AAD is fed through encryptUpdate while the cipher is still taking
            // associated data; setAssociatedData(false) then switches it to payload, so these two
            // steps must keep this order.
            if ((((AAD != null) ? AAD.length : 0) > 0)) {
                Bytes = (byte[]) ArrayHelper.setLength(Bytes, new byte[1], false, true);
                int __tempVar__7;
                __tempVar__7 = ((AAD != null) ? AAD.length : 0);
                byte[][] __tempVar__8;
                __tempVar__8 = new byte[1][];
                ArrayHelper.initElements(__tempVar__8, 0);
                __tempVar__8[0] = Bytes;
                FCrypto.encryptUpdate(AAD, 0, __tempVar__7, __tempVar__8, 0, 1);
            }
            FCrypto.setAssociatedData(false);
        } else {
            ((TElAEADChaCha20Poly1305SymmetricCrypto) FCrypto).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
            ((TElAEADChaCha20Poly1305SymmetricCrypto) FCrypto).setAAD(AAD);
        }

        FFinalized = false;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Leaves every field unset; no cipher, key or source is attached.
     */
    public TElChunkedEncryptingStream() {
        super();
    }

    @Override
    public void Destroy() {
        if (FCrypto != null) {
            Object[] __tempVar__9 = new Object[]{FCrypto};
            SBUtils.freeAndNil(__tempVar__9);
            FCrypto = (TElSymmetricCrypto) __tempVar__9[0];
        }
        if (FKeyMaterial != null) {
            Object[] __tempVar__10 = new Object[]{FKeyMaterial};
            SBUtils.freeAndNil(__tempVar__10);
            FKeyMaterial = (TElSymmetricKeyMaterial) __tempVar__10[0];
        }
        byte[][] __tempVar__11;
        __tempVar__11 = new byte[1][];
        ArrayHelper.initElements(__tempVar__11, 0);
        __tempVar__11[0] = FSpool;
        SBUtils.releaseArray(__tempVar__11);
        FSpool = __tempVar__11[0];
        byte[][] __tempVar__12;
        __tempVar__12 = new byte[1][];
        ArrayHelper.initElements(__tempVar__12, 0);
        __tempVar__12[0] = FMac;
        SBUtils.releaseArray(__tempVar__12);
        FMac = __tempVar__12[0];
        super.Destroy();
    }

    public byte[] getMac() {
        return FMac;
    }

    /**
     * Fills a new event object from FOnProgress through fpcDeepCopy and returns that object, not
     * the field itself.
     */
    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent OnProgress;
        OnProgress = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(OnProgress);
        return OnProgress;
    }

    @Override
    public int read(byte[] Block, int Offset, int Count) {
        byte[] _dummyBlock1 = new byte[16];
        TSBBoolean Cancel = new TSBBoolean();
        byte[] _dummyarr1 = new byte[0];
        byte[] Out = _dummyarr1;
        byte[] In;
        In = new byte[0];
        // A fresh CHUNK_SIZE buffer is allocated on each call and released before returning.
        In = (byte[]) ArrayHelper.setLength(In, new byte[CHUNK_SIZE], false, true);
        int BytesRead;
        int result = 0;
        // First of all, get data from spool
        BytesRead = readFromSpool(Block, Offset, Count);
        FWritten += BytesRead;
        Offset += BytesRead;
        Count -= BytesRead;
        result += BytesRead;
        // While we have some data to feed out...
        while ((Count > 0) || ((FSpoolSize == 0) && (!FFinalized))) {
            // Read a chunk from the original stream
            BytesRead = FSourceStream.read(In, 0, (int) SBUtils.min((long) ((In != null) ? In.length : 0), FTotalIn - FRead));
            FRead += BytesRead;

            // Inform about progress
            TSBBoolean.assign(false).fpcDeepCopy(Cancel);
            if (FOnProgress.method.method != null) {
                // The handler gets the total and consumed plaintext counts; setting Cancel aborts
                // the read with an exception.
                FOnProgress.invoke(this, (long) FTotalIn, (long) FRead, Cancel);
            }
            if (TSBBoolean.assign(Cancel)) {
                throw new EElMessageError(8213, "Cancelled by user");
            }

            // A read of zero or fewer bytes marks the end of the source.
            if (BytesRead <= 0)
                // If there is no more data -
            {
                if (!FFinalized)
                    // Finalize if you haven't
                {
                    // Finalization needs room for one padding block plus, for AEAD ciphers, the
                    // tag, for example 16 + 16 = 32.
                    int deltaSize = FCrypto.getBlockSize();
                    if (SBConstants.isAEADAlgorithm(FAlgorithm)) {
                        deltaSize += FCrypto.getTagSize();
                    }
                    Out = (byte[]) ArrayHelper.setLength(Out, new byte[deltaSize], false, true);
                    byte[][] __tempVar__14;
                    __tempVar__14 = new byte[1][];
                    ArrayHelper.initElements(__tempVar__14, 0);
                    __tempVar__14[0] = Out;
                    BytesRead = FCrypto.finalizeEncryption(__tempVar__14, 0, deltaSize);
                    Out = __tempVar__14[0];
                    if (SBConstants.isAEADAlgorithm(FAlgorithm)) {
                        if (FAlgorithm != 29953) // ChaCha20-Poly1305 hands out its tag through getTag
                        {
                            // The tag sits at the end of finalizeEncryption's output. It is copied
                            // into FMac and BytesRead is cut so that only the ciphertext before it
                            // reaches the caller; for example, 20 output bytes with a 16-byte tag
                            // leave 4 ciphertext bytes.
                            if (FCrypto.getTagSize() <= BytesRead) {
                                FMac = (byte[]) ArrayHelper.setLength(FMac, new byte[FCrypto.getTagSize()], false, true);
                                BytesRead -= FCrypto.getTagSize();
                                SBBufferUtils.sbMove(Out, BytesRead, FMac, 0, FCrypto.getTagSize());
                            }
                        } else {
                            // Copies the tag from getTag into a 16-byte scratch block, then copies
                            // its first getTagSize bytes into FMac.
                            ArrayHelper.copyArray(((TElAEADChaCha20Poly1305SymmetricCrypto) FCrypto).getTag(), _dummyBlock1);
                            FMac = (byte[]) ArrayHelper.setLength(FMac, new byte[FCrypto.getTagSize()], false, true);
                            int i = 0;
                            int iNext = 0;
                            for (iNext = 0; iNext <= FCrypto.getTagSize() - 1; iNext++) {
                                FMac[i] = (byte) (_dummyBlock1[i] & 0xFF);
                                i++;
                            }
                        }


                    }
                    FFinalized = true;
                } else {
                    // Already finalized, so this pass produces nothing new.
                    BytesRead = 0;
                }

            } else {
                // Otherwise, simply encrypt

                int deltaSize = 0;
                byte[][] __tempVar__15;
                __tempVar__15 = new byte[1][];
                ArrayHelper.initElements(__tempVar__15, 0);
                __tempVar__15[0] = Out;
                // The first call passes an output size of 0, and its return is taken as the size
                // to allocate; a return of 0 allocates one block instead. The second call does the
                // actual encryption into Out.
                deltaSize = FCrypto.encryptUpdate(In, 0, BytesRead, __tempVar__15, 0, 0);
                Out = __tempVar__15[0];
                if (deltaSize == 0) {
                    deltaSize = FCrypto.getBlockSize();
                }
                Out = (byte[]) ArrayHelper.setLength(Out, new byte[deltaSize], false, true);
                byte[][] __tempVar__16;
                __tempVar__16 = new byte[1][];
                ArrayHelper.initElements(__tempVar__16, 0);
                __tempVar__16[0] = Out;
                BytesRead = FCrypto.encryptUpdate(In, 0, BytesRead, __tempVar__16, 0, deltaSize);
                Out = __tempVar__16[0];
            }

            // Only what fits in the caller's buffer is copied; for example, 40 bytes produced with
            // Count 25 delivers 25 and spools 15.
            int DataToGo = (int) SBUtils.min((long) BytesRead, (long) Count);
            SBBufferUtils.sbMove(Out, 0, Block, Offset, DataToGo);
            Offset += DataToGo;
            FWritten += DataToGo;
            result += DataToGo;
            Count -= DataToGo;
            if (DataToGo < BytesRead) {
                writeToSpool(Out, DataToGo, BytesRead - DataToGo);
            }

            // Stop once the stream is finalized and nothing is left in the spool.
            if (FFinalized && (FSpoolSize == 0)) {
                break;
            }

        }
        byte[][] __tempVar__18;
        __tempVar__18 = new byte[1][];
        ArrayHelper.initElements(__tempVar__18, 0);
        __tempVar__18[0] = In;
        SBUtils.releaseArray(__tempVar__18);
        In = __tempVar__18[0];
        byte[][] __tempVar__19;
        __tempVar__19 = new byte[1][];
        ArrayHelper.initElements(__tempVar__19, 0);
        __tempVar__19[0] = Out;
        SBUtils.releaseArray(__tempVar__19);
        Out = __tempVar__19[0];
        return result;
    }

    /**
     * Moves up to Count bytes from the front of the spool to Block and returns the count moved, so
     * Count 10 with 25 spooled moves 10. The remaining bytes shift down to index 0, which keeps
     * the valid data at the spool's start.
     */
    public final int readFromSpool(byte[] Block, int Offset, int Count) {
        int DataToGo;
        int result = 0;
        DataToGo = (int) SBUtils.min((long) Count, (long) FSpoolSize);
        if (DataToGo != 0) {
            SBBufferUtils.sbMove(FSpool, 0, Block, Offset, DataToGo);
            FSpoolSize -= DataToGo;
            if (FSpoolSize > 0) {
                SBBufferUtils.sbMove(FSpool, DataToGo, FSpool, 0, FSpoolSize);
            }

        }
        result += DataToGo;
        return result;
    }

    @Override
    public long seek(long Offset, TSBSeekOrigin Origin) {
        long result = 0;
        if ((Origin.fpcOrdinal() == 2) && (Offset == 0)) {
            result = FTotalOut;
        } else {
            if ((Origin.fpcOrdinal() == 1) && (Offset == 0)) {
                result = FWritten;
            }

        }
        return result;
    }

    /**
     * Copies the given handler into FOnProgress through fpcDeepCopy.
     */
    public void setOnProgress(TSBProgressEvent NewValue) {
        NewValue.fpcDeepCopy(FOnProgress);
    }

    @Override
    public void write(byte[] Block, int Offset, int Count) {
        ;
    }

    /**
     * Appends Count bytes from Block at Offset after the valid spool contents, growing the array
     * only when they do not fit.
     */
    public final void writeToSpool(byte[] Block, int Offset, int Count) {
        int CurrentLen = (FSpool != null) ? FSpool.length : 0;
        if (FSpoolSize + Count > CurrentLen) {
            // Grow the spool to the next multiple of 32768 bytes
            CurrentLen = FSpoolSize + Count + 32767 & ~0x7fff;
            FSpool = (byte[]) ArrayHelper.setLength(FSpool, new byte[CurrentLen], false, true);
        }
        SBBufferUtils.sbMove(Block, Offset, FSpool, FSpoolSize, Count);
        FSpoolSize += Count;
    }
}
