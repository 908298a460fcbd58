/*
 * Encrypts and decrypts single package entries with a password. On write, each entry is
 * deflate-compressed, hashed over the compressed bytes (all of them or the first 1024), and then
 * encrypted with a symmetric cipher. On read, those steps run in reverse and the stored checksum
 * is verified. generateEncryptionKey builds the cipher key: it digests the UTF-8 password into a
 * start key, then stretches it with salted, iterated HMAC blocks using parameters from the
 * manifest entry's encryption data. loadFromManifest must run before isPasswordValid, because it
 * records the package and picks the entry that isPasswordValid trial-decrypts once and caches.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElOpenOfficeEncryptionHandler extends TElOpenOfficeCustomEncryptionHandler {
    /**
     * Default algorithm codes, written into new encryption data by generateEncryptionData;
     * loadFromManifest overwrites them from the chosen entry and setters validate them.
     */
    int FChecksumAlgorithm = 28932;
    int FEncryptionAlgorithm = 28688;
    int FStartKeyGenerationAlgorithm = 28929;
    /**
     * Encoded as UTF-8 in generateEncryptionStartKey; setPassword only accepts 1 to 255
     * characters.
     */
    String FPassword = "";
    
    /**
     * Cache for isPasswordValid; setPassword and reset clear both flags so the next check decrypts
     * again.
     */
    boolean FPasswordChecked = false;
    boolean FPasswordValid = false;
    
    /**
     * Set by loadFromManifest; isPasswordValid opens FFileEntryToCheck's stream from this package.
     */
    TElOpenOfficePackage FPackage = null;
    TElOpenOfficeXMLManifestFileEntry FFileEntryToCheck = null;

  /**
   * Output callback for the inflater in processData: UserData is state.Dest, so each inflated
   * chunk goes straight to the destination stream, and false is returned only when no destination
   * was given.
   */
  public final boolean handleZlibOutput(final byte[/* 0.. */] Buffer, final int Count, final DestructibleObject UserData) {
    boolean result = false;
    if (UserData != null) {
      ((TElStream) UserData).write(Buffer, 0, Count);
      result = true;
    } 
    return result;
  }

  public TElOpenOfficeEncryptionHandler() {
  }

  public TElOpenOfficeEncryptionHandler(TSBBaseObject AOwner) {
    super(AOwner);
  }

  /**
   * Finishes the running hash, so it may run only once per stream; the digest is released on both
   * branches before a mismatch raises EElOfficeSecurityError.
   */
  public static final void checkChecksum(final DecryptStreamState state) {
    byte[/* 0.. */] Checksum = state.HashFunc.finish();
    if (SBBufferUtils.compareMem(Checksum, state.FileEntry.getEncryptionData().getChecksum())) {
      byte[][] __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = Checksum;
      SBUtils.releaseArray(__releaseHelper);
    } else {
      byte[][] __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = Checksum;
      SBUtils.releaseArray(__releaseHelper);
      throw new EElOfficeSecurityError(733456, "Invalid checksum");
    }
  }

  /**
   * Hashes the decrypted, still-compressed bytes until BytesToHashLeft is used up, then inflates
   * them; e.g. with a 1024-byte budget and chunks of 600 and 600, the first hashes 600 (424 left),
   * the second hashes 424, reaches 0 and checks the checksum before that chunk is inflated, and
   * later chunks skip hashing.
   */
  public static final void processData(final DecryptStreamState state) {
    try {
      if (state.BytesToHashLeft > 0) {
        {
          int hashCount = (int)(SBUtils.min((long) state.OutSize, state.BytesToHashLeft));
          state.HashFunc.update(state.OutBuffer, (int) 0, hashCount);
          if ((state.BytesToHashLeft -= (long) hashCount) == 0) {
            checkChecksum(state);
          }
        }
      }
      // The callback is bound by reflection to handleZlibOutput(byte[], int, DestructibleObject)
      // on the handler; Class.forName can throw a checked exception, which is why the body sits in
      // a try.
      SBZlib.decompressEx(state.ZlibCtx, state.OutBuffer, state.OutSize, new TSBZLibOutputFunc(state.handler,
          "handleZlibOutput", new Class[] { Class.forName("[B"), int.class, DestructibleObject.class }), state.Dest);
    } catch (Throwable e) {
      // Passes any Throwable on unchanged instead of wrapping it.
      throw rethrow(e);
    }
  }

  /**
   * Fills an entry's encryption data for a new encryption: the key size is 24 or 32 for two of the
   * cipher codes and 16 otherwise, and the IV is 8 random bytes for the default cipher code and 16
   * otherwise.
   */
  public static final void generateEncryptionData(final EncryptStreamState state,
      TElOpenOfficeXMLManifestFileEntry FileEntry) {
    byte[/* 0.. */] b = new byte[0];
    int KeySize = 0;
    try {
      FileEntry.getEncryptionData().getAlgorithm().setAlgorithmName(SBOfficeSecurity
          .openOfficeEncryptionAlgorithmToString(state.handler.FEncryptionAlgorithm));
      switch (state.handler.FEncryptionAlgorithm) {
        case 28678:
              KeySize = 24;
              break;
        case 28679:
              KeySize = 32;
              break;
        default:
              KeySize = 16;
              break;
      }
      b = (byte[]) ArrayHelper.setLength(b,
          new byte/* 0.. */[(int) ((state.handler.FEncryptionAlgorithm == 28688) ? (8)
              : (16))],
          false, true);
      SBRandom.sbRndGenerate(b, ((b != null) ? (b.length) : (0)));
      FileEntry.getEncryptionData().getAlgorithm().setIV(b);
      FileEntry.getEncryptionData().getStartKeyGeneration().setStartKeyGenerationName(
          SBOfficeSecurity.openOfficeDigestAlgorithmToString(state.handler.FStartKeyGenerationAlgorithm));
      // The stored start-key size is 20 for this digest code and 32 for any other.
      if (state.handler.FStartKeyGenerationAlgorithm == 28929) {
        FileEntry.getEncryptionData().getStartKeyGeneration().setKeySize(20);
      } else {
        FileEntry.getEncryptionData().getStartKeyGeneration().setKeySize(32);
      }
      FileEntry.getEncryptionData().getKeyDerivation().setKeyDerivationName("PBKDF2");
      // Fixed 1024 iterations; generateEncryptionKey runs one HMAC plus 1023 more per 20-byte
      // block.
      FileEntry.getEncryptionData().getKeyDerivation().setIterationCount(1024);
      FileEntry.getEncryptionData().getKeyDerivation().setKeySize(KeySize);
      // A new array is started for the 16-byte random salt instead of reusing the one passed to
      // setIV.
      b = new byte[0];
      b = (byte[]) ArrayHelper.setLength(b, new byte[16], false, true);
      SBRandom.sbRndGenerate(b, ((b != null) ? (b.length) : (0)));
      FileEntry.getEncryptionData().getKeyDerivation().setSalt(b);
      FileEntry.getEncryptionData().setChecksumType(SBOfficeSecurity
          .openOfficeChecksumAlgorithmToString(state.handler.FChecksumAlgorithm, true));
    } finally {
      byte[][] __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = b;
      SBUtils.releaseArray(__releaseHelper);
    }
  }

  /**
   * Turns the password into the HMAC key for generateEncryptionKey: the UTF-8 bytes are digested
   * with the named algorithm and resized to the stored size when that size is positive; with an
   * empty name the raw UTF-8 bytes are returned unchanged.
   */
  public static final byte[] generateEncryptionStartKey(final KeyGenerationState state,
      TElOpenOfficeXMLManifestFileEntry FileEntry) {
    byte[/* 0.. */] result;
    result = SBStrUtils.strToUTF8(state.handler.FPassword);
    if (FileEntry.getEncryptionData().getStartKeyGeneration().getStartKeyGenerationName() != null && FileEntry
        .getEncryptionData().getStartKeyGeneration().getStartKeyGenerationName().length() > 0) {
      int algorithm = SBOfficeSecurity
          .openOfficeDigestStringToAlgorithm(FileEntry.getEncryptionData().getStartKeyGeneration()
              .getStartKeyGenerationName());
      TElHashFunction h = new TElHashFunction(algorithm, (TElCPParameters) null,
          state.handler.FCryptoProviderManager, (TElCustomCryptoProvider) null);
      try {
        h.update(result);
        result = h.finish();
      } finally {
        Object[] __freeList = new Object[] { h };
        SBUtils.freeAndNil(__freeList);
        h = (TElHashFunction)__freeList[0];
      }
      if (FileEntry.getEncryptionData().getStartKeyGeneration().getKeySize() > 0) {
        result = (byte[]) ArrayHelper.setLength(result,
            new byte/* 0.. */[FileEntry.getEncryptionData().getStartKeyGeneration().getKeySize()], false,
            true);
      }
    }
    return result;
  }

  /**
   * Builds an invoker for the Class-taking method create__fpcvirtualclassmethod__ on selfClass,
   * copies it into a fresh invoker and calls it with no arguments; the resolution of the target
   * method is done by VirtualClassMethodInvoker.
   */
  public static TElOpenOfficeEncryptionHandler create(
      Class selfClass) {
    TElOpenOfficeEncryptionHandler Result = null;
    CreateInvoker create__fpcvirtualclassmethod__ = new CreateInvoker();
    new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class })
        .fpcDeepCopy(create__fpcvirtualclassmethod__);
    Result = create__fpcvirtualclassmethod__.invoke();
    return Result;
  }

  /**
   * Base implementation: ignores selfClass and returns a plain handler.
   */
  public static TElOpenOfficeEncryptionHandler create__fpcvirtualclassmethod__(
        Class selfClass) {
    TElOpenOfficeEncryptionHandler Result = null;
    Result = new TElOpenOfficeEncryptionHandler();
    return Result;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  /**
   * Hands the password to SBUtils.releaseString and drops the package and entry references before
   * the base teardown.
   */
  @Override
  public void Destroy() {
    String[] __releaseHelper = new String[1/* 0.. */];
    ArrayHelper.initStrings(__releaseHelper, 0);
    __releaseHelper[0] = FPassword;
    SBUtils.releaseString(__releaseHelper, true);
    FPassword = __releaseHelper[0];
    FPackage = null;
    FFileEntryToCheck = null;
    super.Destroy();
  }

  /**
   * Reads the rest of Source, decrypts it in 16384-byte chunks, hashes and inflates each chunk
   * into Dest, then trims Dest to the entry's declared size.
   */
  @Override
  public void decryptStream(TElStream Source, TElStream Dest,
      TElOpenOfficeXMLManifestFileEntry FileEntry) {
    new TZlibContext();
    DecryptStreamState state = new DecryptStreamState();
    state.hiddenOutBuffer = new byte[0];
    byte[/* 0.. */] Buffer = new byte[0];
    state.hiddenHashFunc = null;
    state.hiddenBytesToHashLeft = 0L;
    state.hiddenOutSize = 0;
    TElSymmetricKeyMaterial Key;
    TElSymmetricCrypto Encryptor;
    int BytesRead;
    long SrcAvailSize;
    byte[][] __releaseHelper;
    Object[] __freeList;
    state.Dest = Dest;
    state.handler = this;
    state.FileEntry = FileEntry;
    // Rejects unencrypted entries before any buffer, cipher or inflater is set up.
    if (!FileEntry.getIsEncrypted()) {
      throw new EElOfficeSecurityError(733469, "File entry is not encrypted");
    }
    try {
      Buffer =
          (byte[]) ArrayHelper.setLength(Buffer, new byte/* 0 ..16383 */[16384], false, true);
      state.OutBuffer = (byte[]) ArrayHelper.setLength(state.OutBuffer,
          new byte/* 0.. */[16384], false, true);
      SrcAvailSize = SBStreams.streamBytesRemaining(Source);
      // Integer.MAX_VALUE serves as the budget for hashing the whole stream, while 1024 limits
      // hashing to the first 1024 decrypted bytes.
      if (!SBOfficeSecurity
          .openOfficeChecksumStringIs1K(state.FileEntry.getEncryptionData().getChecksumType())) {
        state.BytesToHashLeft = (long) Integer.MAX_VALUE;
      } else {
        state.BytesToHashLeft = 1024L;
      }
      SBZlib.initializeDecompressionEx(state.ZlibCtx, false);
      state.HashFunc = new TElHashFunction(
          SBOfficeSecurity
              .openOfficeChecksumStringToAlgorithm(state.FileEntry.getEncryptionData().getChecksumType()),
          (TElCPParameters) null, state.handler.FCryptoProviderManager, (TElCustomCryptoProvider) null);
      Key = new TElSymmetricKeyMaterial(state.handler.FCryptoProviderManager, null);
      // The cipher follows the entry's stored algorithm name, not FEncryptionAlgorithm.
      Encryptor = state.handler.getSymmetricCrypto(state.FileEntry);
      try {
        // The key comes from the current password; a wrong password is not rejected here but
        // surfaces later as a checksum mismatch.
        Key.setKey(state.handler.generateEncryptionKey(state.FileEntry));
        Key.setIV(state.FileEntry.getEncryptionData().getAlgorithm().getIV());
        Encryptor.setKeyMaterial(Key);
        Encryptor.initializeDecryption();
        while (SrcAvailSize > 0L) {
          BytesRead = Source.read(Buffer, 0, (int) SBUtils.min(16384L, SrcAvailSize));
          SrcAvailSize -= (long) BytesRead;
          // OutSize is reset to the buffer capacity before each call because the previous round
          // left the produced count in it.
          state.OutSize = 16384;
          __releaseHelper = new byte[1/* 0.. */][];
          ArrayHelper.initByteArrays(__releaseHelper, 0);
          // The one-slot holder lets the cipher replace OutBuffer, which is read back right after
          // the call.
          __releaseHelper[0] = state.OutBuffer;
          {
            int decrypted =
                Encryptor.decryptUpdate(Buffer, 0, BytesRead, __releaseHelper, 0, state.OutSize);
            state.OutBuffer = __releaseHelper[0];
            state.OutSize = decrypted;
            if (decrypted > 0) {
              processData(state);
            }
          }
        }
        // Finalizing flushes whatever the cipher still holds, and that output goes through the
        // same hash and inflate path.
        state.OutSize = 16384;
        __releaseHelper = new byte[1/* 0.. */][];
        ArrayHelper.initByteArrays(__releaseHelper, 0);
        __releaseHelper[0] = state.OutBuffer;
        {
          int finalized = Encryptor.finalizeDecryption(__releaseHelper, 0, state.OutSize);
          state.OutBuffer = __releaseHelper[0];
          state.OutSize = finalized;
          if (finalized > 0) {
            processData(state);
          }
          // data shorter than the checksummed part: verify what was hashed
          if (state.BytesToHashLeft > 0) {
            checkChecksum(state);
          }
        }
      } finally {
        // Cipher, key material, hash and inflater context are released whether or not decryption
        // or the checksum check failed.
        __freeList = new Object[] { Encryptor };
        SBUtils.freeAndNil(__freeList);
        Encryptor = (TElSymmetricCrypto)__freeList[0];
        __freeList = new Object[] { Key };
        SBUtils.freeAndNil(__freeList);
        Key = (TElSymmetricKeyMaterial)__freeList[0];
        __freeList = new Object[] { state.HashFunc };
        SBUtils.freeAndNil(__freeList);
        state.HashFunc = (TElHashFunction)__freeList[0];
        SBZlib.finalizeDecompressionEx(state.ZlibCtx);
      }
      // Dest must hold at least the declared size; e.g. declared 1200 with 1000 bytes inflated
      // throws, while declared 1000 with 1000 leaves Dest as is.
      if (state.FileEntry.getSize() > SBStreams.streamSize(state.Dest)) {
        throw new EElOfficeSecurityError(733457, "Invalid file entry size value");
      }
      // Moves the position back first so it does not lie past the new end after setLength
      // truncates.
      if (state.FileEntry.getSize() < state.Dest.getPosition()) {
        state.Dest.setPosition(state.FileEntry.getSize());
      }
      state.Dest.setLength(state.FileEntry.getSize());
    } finally {
      __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = Buffer;
      SBUtils.releaseArray(__releaseHelper);
      __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = state.OutBuffer;
      SBUtils.releaseArray(__releaseHelper);
      // Maybe was not assigned to __releaseHelper, so we re-assign
      state.OutBuffer = __releaseHelper[0];
    }
  }

  /**
   * Compresses Source chunk by chunk, hashes the compressed prefix, encrypts it into Dest, and
   * stores the checksum and plaintext size in the entry.
   */
  @Override
  public void encryptStream(TElStream Source, TElStream Dest,
      TElOpenOfficeXMLManifestFileEntry FileEntry) {
    EncryptStreamState state = new EncryptStreamState();
    TZlibContext zlibCtx = new TZlibContext();
    byte[/* 0.. */] outBuffer = new byte[0];
    byte[/* 0.. */] bytesRead = new byte[0];
    state.handler = this;
    {
      // Fresh IV, salt and algorithm names are generated only when the entry has no salt, so an
      // entry that already has one keeps its parameters.
      byte[/* 0.. */] salt = FileEntry.getEncryptionData().getKeyDerivation().getSalt();
      if (salt == null || salt.length == 0) {
        generateEncryptionData(state, FileEntry);
      }
    }
    byte[][] __releaseHelper;
    try {
      // The size stored is the plaintext byte count remaining in Source, cast to int.
      FileEntry.setSize((int) SBStreams.streamBytesRemaining(Source));
      // Both buffers are 16908 bytes, larger than the 16384-byte read chunk.
      outBuffer = (byte[]) ArrayHelper.setLength(outBuffer,
          new byte/* 0 ..16907 */[16908], false, true);
      bytesRead = (byte[]) ArrayHelper.setLength(bytesRead,
          new byte/* 0 ..16907 */[16908], false, true);
      long remaining = SBStreams.streamBytesRemaining(Source);
      long bytesToHashLeft;
      if (!SBOfficeSecurity
          .openOfficeChecksumStringIs1K(FileEntry.getEncryptionData().getChecksumType())) {
        bytesToHashLeft = (long) Integer.MAX_VALUE;
      } else {
        bytesToHashLeft = 1024L;
      }
      SBZlib.initializeCompressionEx(zlibCtx, 6);
      TElHashFunction hashFunc = new TElHashFunction(
          SBOfficeSecurity
              .openOfficeChecksumStringToAlgorithm(FileEntry.getEncryptionData().getChecksumType()),
          (TElCPParameters) null, state.handler.FCryptoProviderManager, (TElCustomCryptoProvider) null);
      TElSymmetricKeyMaterial key =
          new TElSymmetricKeyMaterial(state.handler.FCryptoProviderManager, null);
      TElSymmetricCrypto encryptor = state.handler.getSymmetricCrypto(FileEntry);
      try {
        key.setKey(state.handler.generateEncryptionKey(FileEntry));
        key.setIV(FileEntry.getEncryptionData().getAlgorithm().getIV());
        encryptor.setKeyMaterial(key);
        encryptor.initializeEncryption();
        // Each round reads plaintext into outBuffer, compresses it into bytesRead, hashes part of
        // bytesRead, then encrypts bytesRead back into outBuffer, which is free again once
        // compression has consumed it.
        while (remaining > 0L) {
          int readCount = Source.read(outBuffer, 0, (int) SBUtils.min(16384L, remaining));
          remaining -= (long) readCount;
          int compressedSize;
          if (bytesRead != null) {
            compressedSize = bytesRead.length;
          } else {
            compressedSize = 0;
          }
          __releaseHelper = new byte[1/* 0.. */][];
          ArrayHelper.initByteArrays(__releaseHelper, 0);
          __releaseHelper[0] = bytesRead;
          // Goes in as the capacity of bytesRead and comes back as the number of compressed bytes
          // produced.
          int[] sizeHolder = { compressedSize };
          SBZlib.compressEx(zlibCtx, outBuffer, readCount, __releaseHelper, sizeHolder, false);
          bytesRead = __releaseHelper[0];
          compressedSize = sizeHolder[0];
          if (bytesToHashLeft > 0L) {
            // The mask reads compressedSize as unsigned before it is capped by the remaining hash
            // budget.
            int hashCount = (int) SBUtils.min(compressedSize & 0xffffffffL, bytesToHashLeft);
            hashFunc.update(bytesRead, (int) 0, hashCount);
            bytesToHashLeft -= (long) hashCount;
          }
          int outSize;
          if (outBuffer != null) {
            outSize = outBuffer.length;
          } else {
            outSize = 0;
          }
          __releaseHelper = new byte[1/* 0.. */][];
          ArrayHelper.initByteArrays(__releaseHelper, 0);
          __releaseHelper[0] = outBuffer;
          int encrypted = encryptor.encryptUpdate(bytesRead, 0, compressedSize, __releaseHelper, 0, outSize);
          outBuffer = __releaseHelper[0];
          Dest.write(outBuffer, 0, encrypted);
        }
        // flush the compressor, then hash and encrypt its remaining output
        int compressedSize;
        if (bytesRead != null) {
          compressedSize = bytesRead.length;
        } else {
          compressedSize = 0;
        }
        __releaseHelper = new byte[1/* 0.. */][];
        ArrayHelper.initByteArrays(__releaseHelper, 0);
        __releaseHelper[0] = bytesRead;
        int[] sizeHolder = { compressedSize };
        SBZlib.finalizeCompressionEx(zlibCtx, __releaseHelper, sizeHolder);
        bytesRead = __releaseHelper[0];
        compressedSize = sizeHolder[0];
        if (bytesToHashLeft > 0L && compressedSize != 0) {
          hashFunc.update(bytesRead, (int) 0, (int) SBUtils.min(compressedSize & 0xffffffffL, bytesToHashLeft));
        }
        // The checksum is taken after the last compressed bytes are hashed and before the final
        // encryption, so it covers only compressed plaintext.
        FileEntry.getEncryptionData().setChecksum(hashFunc.finish());
        int outSize;
        if (outBuffer != null) {
          outSize = outBuffer.length;
        } else {
          outSize = 0;
        }
        __releaseHelper = new byte[1/* 0.. */][];
        ArrayHelper.initByteArrays(__releaseHelper, 0);
        __releaseHelper[0] = outBuffer;
        int encrypted = encryptor.encryptUpdate(bytesRead, 0, compressedSize, __releaseHelper, 0, outSize);
        outBuffer = __releaseHelper[0];
        Dest.write(outBuffer, 0, encrypted);
        if (outBuffer != null) {
          outSize = outBuffer.length;
        } else {
          outSize = 0;
        }
        __releaseHelper = new byte[1/* 0.. */][];
        ArrayHelper.initByteArrays(__releaseHelper, 0);
        __releaseHelper[0] = outBuffer;
        // Finalizing emits the cipher's last bytes, which are written only when there are any.
        int finalized = encryptor.finalizeEncryption(__releaseHelper, 0, outSize);
        outBuffer = __releaseHelper[0];
        if (finalized > 0) {
          Dest.write(outBuffer, 0, finalized);
        }
      } finally {
        Object[] __freeList = new Object[] { encryptor };
        SBUtils.freeAndNil(__freeList);
        encryptor = (TElSymmetricCrypto)__freeList[0];
        __freeList = new Object[] { key };
        SBUtils.freeAndNil(__freeList);
        key = (TElSymmetricKeyMaterial)__freeList[0];
        __freeList = new Object[] { hashFunc };
        SBUtils.freeAndNil(__freeList);
        hashFunc = (TElHashFunction)__freeList[0];
      }
    } finally {
      __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = outBuffer;
      SBUtils.releaseArray(__releaseHelper);
      __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = bytesRead;
      SBUtils.releaseArray(__releaseHelper);
    }
  }

  /**
   * Derives the cipher key in 20-byte blocks: each block HMACs salt plus a big-endian block
   * number, then re-HMACs IterationCount-1 times and XORs every output together; e.g. KeySize 16
   * takes 16 bytes of block 1, and KeySize 32 takes 20 bytes of block 1 and 12 of block 2.
   */
  public final byte[] generateEncryptionKey(TElOpenOfficeXMLManifestFileEntry FileEntry) {
    byte[/* 0.. */] Result = new byte[0];
    KeyGenerationState state = new KeyGenerationState();
    byte[/* 0.. */] Key = new byte[0];
    byte[/* 0.. */] MixedKey = new byte[0];
    byte[/* 0.. */] Current = new byte[0];
    int CurrentOffset;
    int BlockIndex;
    byte[][] __releaseHelper;
    state.handler = this;
    try {
      // Key is the HMAC key for every block; the salt and the block number vary per block.
      Key = generateEncryptionStartKey(state, FileEntry);
      Result = (byte[]) ArrayHelper.setLength(Result,
          new byte/* 0.. */[FileEntry.getEncryptionData().getKeyDerivation().getKeySize()], false,
          true);
      CurrentOffset = 0;
      BlockIndex = 1;
      // each block: HMAC over salt + block index, iterated and XOR-ed, yields up to 20 key bytes
      while (((Result == null) ? 0 : Result.length) > CurrentOffset) {
        byte[/* 0.. */] salt = FileEntry.getEncryptionData().getKeyDerivation().getSalt();
        int saltLength;
        if (salt != null) {
          saltLength = salt.length;
        } else {
          saltLength = 0;
        }
        // Current still holds the previous block's HMAC output, so it is resized to salt length
        // plus 4 and refilled.
        Current = (byte[]) ArrayHelper.setLength(Current,
            new byte/* 0.. */[saltLength + 4], false, true);
        SBBufferUtils.sbMove(FileEntry.getEncryptionData().getKeyDerivation().getSalt(),
            0, Current, 0, saltLength);
        SBBufferUtils.writeDWordToByteArrayBE(BlockIndex, Current, saltLength);
        TElHMACKeyMaterial hmacKey = new TElHMACKeyMaterial(null);
        hmacKey.setKey(Key);
        TElHashFunction hmac =
            new TElHashFunction(29441, hmacKey, state.handler.FCryptoProviderManager, null);
        try {
          hmac.update(Current);
          Current = hmac.finish();
          MixedKey = SBBufferUtils.cloneArray(Current);
          // With IterationCount 1 or less no extra rounds run and the block is the first HMAC
          // alone.
          int iterations = FileEntry.getEncryptionData().getKeyDerivation().getIterationCount() - 1;
          if (iterations >= 1) {
            int iteration = 0;
            do {
              iteration++;
              // reset clears the hash state but keeps the HMAC key, so each round hashes only the
              // previous output.
              hmac.reset();
              hmac.update(Current);
              Current = hmac.finish();
              int last = ((Current != null) ? Current.length : 0) - 1;
              for (int i = 0; i <= last; i++) {
                MixedKey[i] = (byte) (MixedKey[i] ^ Current[i]);
              }
            } while (iterations > iteration);
          }
        } finally {
          Object[] __freeList = new Object[] { hmac };
          SBUtils.freeAndNil(__freeList);
          hmac = (TElHashFunction)__freeList[0];
          __freeList = new Object[] { hmacKey };
          SBUtils.freeAndNil(__freeList);
          hmacKey = (TElHMACKeyMaterial)__freeList[0];
        }
        // Copies min(bytes left, 20), so the last block may be cut short.
        SBBufferUtils.sbMove(MixedKey, 0, Result, CurrentOffset,
            (int) SBUtils.min(((Result == null) ? 0 : Result.length) - CurrentOffset,
                20L));
        CurrentOffset += 20;
        BlockIndex++;
      }
    } finally {
      __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = MixedKey;
      SBUtils.releaseArray(__releaseHelper);
      __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = Key;
      SBUtils.releaseArray(__releaseHelper);
      __releaseHelper = new byte[1/* 0.. */][];
      ArrayHelper.initByteArrays(__releaseHelper, 0);
      __releaseHelper[0] = Current;
      SBUtils.releaseArray(__releaseHelper);
    }
    return Result;
  }

  public int getChecksumAlgorithm() {
    int Result = 0;
    Result = FChecksumAlgorithm;
    return Result;
  }

  public int getEncryptionAlgorithm() {
    int Result = 0;
    Result = FEncryptionAlgorithm;
    return Result;
  }

  @Override
  public String getName() {
    String Result = "";
    Result = "OpenOffice Encryption";
    return Result;
  }

  public String getPassword() {
    String Result = "";
    Result = FPassword;
    return Result;
  }

  public int getStartKeyGenerationAlgorithm() {
    int Result = 0;
    Result = FStartKeyGenerationAlgorithm;
    return Result;
  }

  /**
   * Returns a new cipher owned by the caller, who must free it; the default cipher code gets CFB8
   * without padding, and every other code gets CBC with PKCS5 padding.
   */
  public final TElSymmetricCrypto getSymmetricCrypto(TElOpenOfficeXMLManifestFileEntry FileEntry) {
    TElSymmetricCrypto Result = null;
    int algorithm;
    TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
    try {
      {
        factory.setCryptoProviderManager(FCryptoProviderManager);
        algorithm = SBOfficeSecurity
            .openOfficeEncryptionStringToAlgorithm(FileEntry.getEncryptionData().getAlgorithm().getAlgorithmName());
        if (algorithm != 28688) {
          {
            Result = factory.createInstance(algorithm, TSBSymmetricCryptoMode.cmCBC);
            Result.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
          }
        } else {
          {
            Result = factory.createInstance(algorithm, TSBSymmetricCryptoMode.cmCFB8);
            Result.setPadding(TSBSymmetricCipherPadding.cpNone);
          }
        }
      }
    } finally {
      Object[] __freeList = new Object[] { factory };
      SBUtils.freeAndNil(__freeList);
      factory = (TElSymmetricCryptoFactory)__freeList[0];
    }
    return Result;
  }

  /**
   * Only format ordinal 4 with version 1.0 is accepted; masking reads Major and Minor as unsigned
   * 16-bit values.
   */
  @Override
  public boolean isEncryptionVersionSupported(TSBOfficeVersion AVersion,
      TSBOfficeDocumentFormat AFormat) {
    boolean Result = false;
    Result = (AFormat.fpcOrdinal() == 4)
            && ((AVersion.Major & 0xffff) == 1) && ((AVersion.Minor & 0xffff) == 0);
    return Result;
  }

  /**
   * Trial-decrypts FFileEntryToCheck into a memory stream, and any exception counts as a wrong
   * password unless defaultExceptionHandler asks for it to be rethrown; the outcome is cached, but
   * with no entry to check false is returned without caching.
   */
  public final boolean isPasswordValid() {
    boolean Result = false;
    TElMemoryStream Dest;
    TElStream Source;
    Exception E;
    Object[] __freeList;
    if (!FPasswordChecked) {
      if (FFileEntryToCheck != null) {
        Source = FPackage.getStream(FFileEntryToCheck.getFullPath());
        Dest = new TElMemoryStream();
        try {
          try {
            {
              decryptStream(Source, Dest, FFileEntryToCheck);
              Result = true;
            }
          } catch (Exception e) {
            Result = false;
            E = e;
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
              throw e;
            }
          }
        } finally {
          __freeList = new Object[] { Dest };
          SBUtils.freeAndNil(__freeList);
          Dest = (TElMemoryStream)__freeList[0];
          // The entry stream is given back to the package even when decryption throws.
          FPackage.closeStream(Source);
        }
        FPasswordValid = Result;
        FPasswordChecked = true;
      } else {
        Result = false;
      }
    } else {
      Result = FPasswordValid;
    }
    return Result;
  }

  /**
   * Picks the entry for the password check and loads the handler's algorithm codes from it.
   */
  @Override
  public void loadFromManifest(TElOpenOfficeXMLManifest AManifest,
      TElOpenOfficePackage APackage) {
    FPackage = APackage;
    int checkedSize = 0;
    int lastIndex = AManifest.getCount() - 1;
    {
      int index = -1;
      if (lastIndex >= 0) {
        while (true) {
          // E.g. encrypted sizes 10, 300, 80, 5000: 10 is taken first, 300 replaces it since 10 <
          // 64, 80 replaces that as it is over 64 and smaller, and 5000 is skipped, leaving 80.
          index += 1;
          // prefer a small encrypted entry, but one larger than 64 bytes, for the password check
          if (AManifest.getFileEntry(index).getIsEncrypted()
              && ((FFileEntryToCheck == null)
            || ((checkedSize < 64) && (AManifest.getFileEntry(index).getSize() > checkedSize))
            || ((AManifest.getFileEntry(index).getSize() > 64) && (AManifest.getFileEntry(index).getSize() < checkedSize)))) {
            FFileEntryToCheck = AManifest.getFileEntry(index);
            checkedSize = AManifest.getFileEntry(index).getSize();
          }
          if (lastIndex <= index) {
            break;
          }
        }
      }
    }
    // These two codes are set before parsing, so they keep this value when no encrypted entry
    // exists or parsing throws; FStartKeyGenerationAlgorithm is not reset here.
    FEncryptionAlgorithm = 32767;
    FChecksumAlgorithm = 32767;
    if (FFileEntryToCheck != null) {
      try {
        FEncryptionAlgorithm = SBOfficeSecurity.openOfficeEncryptionStringToAlgorithm(FFileEntryToCheck.getEncryptionData().getAlgorithm().getAlgorithmName());
        FChecksumAlgorithm = SBOfficeSecurity.openOfficeChecksumStringToAlgorithm(FFileEntryToCheck.getEncryptionData().getChecksumType());
        FStartKeyGenerationAlgorithm = SBOfficeSecurity.openOfficeDigestStringToAlgorithm(FFileEntryToCheck.getEncryptionData().getStartKeyGeneration().getStartKeyGenerationName());
      } catch (Exception E) {
        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
          throw E;
        }
      }
    }
  }

  /**
   * Restores the default checksum and cipher codes and clears password and cache state;
   * FStartKeyGenerationAlgorithm keeps its value.
   */
  @Override
  public void reset() {
    FChecksumAlgorithm = 28932;
    FEncryptionAlgorithm = 28688;
    FPassword = "";
    FPasswordChecked = false;
    FPasswordValid = false;
    FPackage = null;
    FFileEntryToCheck = null;
  }

  /**
   * Setting the current value again is a no-op; any other value outside the two accepted codes
   * throws.
   */
  public final void setChecksumAlgorithm(int Value) {
    if (FChecksumAlgorithm != Value) {
      if (Value == 28929
          || Value == 28932) {
        FChecksumAlgorithm = Value;
      } else {
        throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%d)", Value);
      }
    }
  }

  /**
   * Accepts the four cipher codes handled by generateEncryptionData's key and IV sizing; any other
   * new value throws.
   */
  public final void setEncryptionAlgorithm(int Value) {
    if (FEncryptionAlgorithm != Value) {
      if (Value == 28688
          || Value == 28677
          || Value == 28678
          || Value == 28679) {
        FEncryptionAlgorithm = Value;
      } else {
        throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", Value);
      }
    }
  }

  /**
   * The length is counted in Java chars; a new password invalidates the cached check.
   */
  public final void setPassword(String Value) {
    if (Value == null || Value.length() <= 0) {
      throw new EElOfficeSecurityError(733466, "Password is too short");
    } else {
      if (Value != null && Value.length() > 255) {
        throw new EElOfficeSecurityError(733467, "Password is too long");
      }
    }
    FPassword = Value;
    FPasswordChecked = false;
    FPasswordValid = false;
  }

  /**
   * Accepts the same two digest codes as setChecksumAlgorithm.
   */
  public final void setStartKeyGenerationAlgorithm(int Value) {
    if (FStartKeyGenerationAlgorithm != Value) {
      if (Value == 28929
          || Value == 28932) {
        FStartKeyGenerationAlgorithm = Value;
      } else {
        throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%d)", Value);
      }
    }
  }

  /**
   * The cast to T is erased, so a checked exception escapes undeclared; the return type lets
   * callers write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Typed invoker for create: invoke calls the bound method with no arguments and casts its result
   * to the handler.
   */
  static public final class CreateInvoker

      extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord mdRec) {
      super(mdRec);
    }

    public CreateInvoker(Object target, String methodName, Class[] methodParamTypes) {
      super(target, methodName, methodParamTypes);
    }

    public CreateInvoker() {}

    public final TElOpenOfficeEncryptionHandler invoke() {
      return (TElOpenOfficeEncryptionHandler) invokeObjectFunc(new Object[] { });
    }
  }
}
