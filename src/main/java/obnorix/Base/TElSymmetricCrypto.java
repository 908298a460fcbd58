/*
 * Wraps a pluggable crypto provider to run symmetric encryption and decryption over byte arrays,
 * Java streams and TElStream objects, with optional Base64 on the input side, the output side or
 * both. Settings such as mode, padding, nonce, tag size and CCM sizes sit in fields until
 * initializeEncryption or initializeDecryption builds a provider context in FContext; after that
 * most getters and setters read and write that context instead. Every operation needs the order
 * initialize, any number of update calls, then one finalize call; the one-shot, stream and AEAD
 * methods drive that order themselves and report through doProgress, which can cancel. Output
 * sizes are settled by a sizing call with zero output length followed by a real call into a buffer
 * of that size. Static create, isAlgorithmSupported and getDefaultKeyAndBlockLengths entry points
 * build a nested invoker from the class passed in, a method name and parameter types, and call
 * through it.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds at most one provider context at a time in FContext; starting a new operation releases the
 * old context, and Destroy releases the last one, so a single instance must not run two operations
 * at once.
 */
public class TElSymmetricCrypto extends TElCustomCrypto {

  /**
   * Largest slice of associated data or ciphertext that decryptAEAD hands to decryptUpdate per
   * step, with a progress check after each slice; as a non-final static it applies to every
   * instance at once.
   */
  static int DECRYPT_AEAD_CHUNK_SIZE = 65536;
  /**
   * Slice size for the one-shot encrypt loop; an input of 150000 bytes is fed as 65536, 65536 and
   * 18928 bytes, with a progress check after each slice.
   */
  static int ENCRYPT_CHUNK_SIZE = 65536;
  /**
   * Slice size used by encryptAEAD for both the associated data and the plaintext loops.
   */
  static int ENCRYPT_AEAD_CHUNK_SIZE = 65536;

  /**
   * Only consulted while no context exists; each initialize call copies it into the context
   * property, and afterwards getCTRLittleEndian reads the context instead.
   */
  boolean FCTRLittleEndian;
  /**
   * Ordinal 1 turns on Base64 decoding of input through FInB64Ctx before the provider sees it;
   * init sets skeBinary, and any change takes effect on the update route immediately and on the
   * decoder state at the next initialize.
   */
  TSBSymmetricCryptoEncoding FInputEncoding;
  /**
   * Ordinal 1 makes results Base64 text through FOutB64Ctx, so every size estimate is scaled by
   * 4/3 rounded up to a whole quad.
   */
  TSBSymmetricCryptoEncoding FOutputEncoding;
  /**
   * Padding copied into each new context; estimatedOutputSize treats ordinals 1 and 2 as adding up
   * to one whole block when encrypting, ordinal 0 as adding nothing, and any other ordinal as an
   * error.
   */
  TSBSymmetricCipherPadding FPadding;
  /**
   * Callback consulted by doProgress; the accessors deep-copy into and out of this same object
   * rather than swapping the reference.
   */
  TSBProgressEvent FOnProgress = new TSBProgressEvent();
  /**
   * Base64 decoder state, reset by each initialize call and carried across update calls until a
   * finalize call drains it.
   */
  TSBBase64Context FInB64Ctx = new TSBBase64Context();
  /**
   * Base64 encoder state, reset by each initialize call; finalize flushes it, and its TailBytes
   * and TrailingEol fields feed the finalize size estimate.
   */
  TSBBase64Context FOutB64Ctx = new TSBBase64Context();
  /**
   * First choice in getSuitableCryptoProvider; when null the choice falls to the key material's
   * provider or to a manager's default.
   */
  TElCustomCryptoProvider FCryptoProvider;
  /**
   * Null until initializeEncryption or initializeDecryption; while set, padding, mode, nonce, tag
   * and CCM getters and setters go to it instead of to the fields.
   */
  TElCustomCryptoContext FContext;
  /**
   * Numeric algorithm id, used only when FAlgOID is empty; the OID and mode-only constructors set
   * it to 32767.
   */
  int FAlgID;
  /**
   * 32767 means no MAC; any other value is passed to the provider as the MAC algorithm context
   * parameter at initialize.
   */
  int FMACAlgorithm;
  /**
   * Compared by ordinal throughout: 5 to 8 send nonce and tag size, 6 also sends associated-data
   * and payload sizes, and 3 or 4 skip block rounding in estimatedOutputSize.
   */
  TSBSymmetricCryptoMode FMode;
  /**
   * When non-empty it takes priority over FAlgID in every provider lookup and context creation.
   */
  byte[] FAlgOID;
  /**
   * Sent as the AEAD nonce for mode ordinals 5 to 8 when a context is created.
   */
  byte[] FNonce;
  /**
   * Tag length sent to AEAD contexts, 16 by default; decryptAEAD subtracts it from and encryptAEAD
   * adds it to their size estimates.
   */
  int FTagSize;
  /**
   * Payload size for mode ordinal 6; it must be set before initialize, because initialize copies
   * it into the context parameters.
   */
  int FPayloadSize;
  /**
   * Associated-data size for mode ordinal 6, copied into the context parameters at initialize, so
   * it has to be set first.
   */
  int FAssociatedDataSize;
  /**
   * Restricts which key-material provider may be used and supplies the default provider when
   * FCryptoProvider is null.
   */
  TElCustomCryptoProviderManager FCryptoProviderManager;
  /**
   * Must be set before either initialize method, which passes its FCryptoKey to the provider; its
   * FProvider can also become the chosen provider.
   */
  TElSymmetricKeyMaterial FKeyMaterial;

  static {
    // Runs the empty helper declared near the end of the class when the class is loaded.
    fpc_init_typed_consts_helper();
  }

  /**
   * Leaves every field at its Java default: no mode, padding or encodings are set and init is not
   * called, so the setters must supply them before use.
   */
  public TElSymmetricCrypto() {}

  /**
   * Builds an invoker for the method named create__fpcvirtualclassmethod__ with these parameter
   * types, looked up against type rather than this class, deep-copies it into a fresh invoker and
   * calls it with the arguments.
   */
  public static TElSymmetricCrypto create(Class type, int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t426 invoker = new __fpc_virtualclassmethod_pv_t426();
    new __fpc_virtualclassmethod_pv_t426(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(algId, macAlgorithm, mode, provider);
  }

  /**
   * Lookup target of the four-argument create; Self is not used and the object comes from the
   * constructor taking a MAC algorithm.
   */
  public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class Self, int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    return new TElSymmetricCrypto(algId, macAlgorithm, mode, provider);
  }

  /**
   * Builds an invoker for the matching getDefaultKeyAndBlockLengths target on type and forwards
   * the arguments; kl is filled in place, nothing is returned.
   */
  public static void getDefaultKeyAndBlockLengths(Class type, int algId, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t316 invoker = new __fpc_virtualclassmethod_pv_t316();
    new __fpc_virtualclassmethod_pv_t316(type, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    invoker.invoke(algId, kl, provider);
  }

  /**
   * Fills kl in place; a null provider is replaced by one the default manager picks for algId with
   * mode 0, and both lengths are read from property buffers as integers with 0 given as the
   * default.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class Self, int algId, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProvider provider) {
    TElCustomCryptoProvider prov;
    prov = provider;
    if (prov == null) prov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider3(algId, 0);
    kl.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algId, 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
    kl.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algId, 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
  }

  /**
   * Builds an invoker for the matching isAlgorithmSupported target on type and returns its Boolean
   * result.
   */
  public static boolean isAlgorithmSupported(Class type, int algId, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t300 invoker = new __fpc_virtualclassmethod_pv_t300();
    new __fpc_virtualclassmethod_pv_t300(type, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(algId, provider);
  }

  /**
   * Asks the given provider, or the default manager when provider is null, whether algId is
   * supported with mode 0.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class Self, int algId, TElCustomCryptoProvider provider) {
    return (provider != null) ? provider.isAlgorithmSupported(algId, 0) : SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algId, 0);
  }

  /**
   * Returns only the estimate when outLength is 0, leaving the context untouched; otherwise throws
   * if the estimate exceeds outLength, then runs initialize, one update over the whole input and
   * finalize. Finalize writes right after the update output: if update writes 48 bytes at
   * outOffset 10 with outLength 64, finalize gets offset 58 and 16 bytes of room, and the result
   * is 48 plus what finalize returns.
   */
  public final int decrypt(byte[] inBuf, int inOffset, int inLength, byte[][] outBuf, int outOffset, int outLength) {
    int result = estimatedOutputSize(inLength, false);
    if (outLength != 0) {
      if (result > outLength)
        throw new EElSymmetricCryptoError("Output buffer too small");
      initializeDecryption();
      // single-element holders pass arrays and sizes by reference
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      // The update call may replace the array, so the caller's holder is refreshed from outRef
      // before finalize reads it.
      outRef[0] = outBuf[0];
      int updated = decryptUpdate(inBuf, inOffset, inLength, outRef, outOffset, outLength);
      outBuf[0] = outRef[0];
      byte[][] finalRef = new byte[1][];
      ArrayHelper.fillEmpty(finalRef, 0);
      finalRef[0] = outBuf[0];
      // Offset and room both move past the update output, so finalize cannot overwrite it.
      int finalized = finalizeDecryption(finalRef, outOffset + updated, outLength - updated);
      outBuf[0] = finalRef[0];
      result = updated + finalized;
    }
    return result;
  }

  /**
   * Chooses one of three routes: both encodings binary, or mode ordinal 5 or 6 while the context
   * reports associated-data input, go straight to the provider; otherwise Base64 is decoded before
   * and/or encoded after decryption through a scratch buffer. On the Base64 route an empty output
   * array or outLength 0 returns a size estimate and decrypts nothing.
   */
  public final int decryptUpdate(byte[] inBuf, int inOffset, int inLength, byte[][] outBuf, int outOffset, int outLength) {
    byte[] decodedBuf = new byte[0];
    byte[] tmpBuf = new byte[0];
    int result;
    if (FInputEncoding.fpcOrdinal() != 1 && FOutputEncoding.fpcOrdinal() != 1) {
      TElCustomCryptoProvider prov = getSuitableCryptoProvider();
      TElCustomCryptoContext context = FContext;
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      outRef[0] = outBuf[0];
      int[] outSize = {outLength};
      // The provider sets outSize to the count it wrote, and that count is the result.
      prov.decryptUpdate(context, inBuf, inOffset, inLength, outRef, outOffset, outSize, null, new TSBProgressFunc(), null);
      outBuf[0] = outRef[0];
      result = outSize[0];
    } else if (FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5 || !getAssociatedData()) {
      int decodedLen;
      if (FInputEncoding.fpcOrdinal() != 1) {
        decodedLen = inLength;
      } else {
        // Upper bound on the bytes Base64 text decodes to: 100 characters give (103 * 3) / 4 = 77,
        // above the 75 bytes those characters can hold.
        decodedLen = (inLength + 3) * 3 / 4;
      }
      TElCustomCryptoProvider prov = getSuitableCryptoProvider();
      TElCustomCryptoContext context = FContext;
      byte[][] sizeRef = new byte[1][];
      ArrayHelper.fillEmpty(sizeRef, 0);
      sizeRef[0] = tmpBuf;
      int[] sizeOut = {0};
      // Sizing request with zero output capacity; the count the provider reports becomes the first
      // estimate.
      prov.decryptUpdate(context, decodedBuf, 0, decodedLen, sizeRef, 0, sizeOut, null, new TSBProgressFunc(), null);
      byte[] sizeBuf = sizeRef[0];
      result = sizeOut[0];
      // Scales a byte count to Base64 characters, rounding up to whole quads: 64 bytes give (66 /
      // 3) << 2 = 88.
      if (FOutputEncoding.fpcOrdinal() == 1) {
        result += 2;
        result = result / 3 << 2;
      }
      byte[] target = outBuf[0];
      // Real work only when the caller supplied both a non-empty array and a non-zero length;
      // otherwise the estimate above is returned.
      if (target != null && target.length != 0 && outLength != 0) {
        if (result > outLength)
          throw new EElSymmetricCryptoError("Output buffer too small");
        // Scratch buffer of outLength bytes; decryption writes here at offset 0 and only then is
        // the data copied or encoded into outBuf at outOffset.
        byte[] plainBuf = (byte[]) ArrayHelper.resize(sizeBuf, new byte[outLength], false, true);
        byte[] processed;
        if (FInputEncoding.fpcOrdinal() != 1) {
          TElCustomCryptoProvider prov1 = getSuitableCryptoProvider();
          TElCustomCryptoContext context1 = FContext;
          byte[][] plainRef = new byte[1][];
          ArrayHelper.fillEmpty(plainRef, 0);
          plainRef[0] = plainBuf;
          int[] plainSize = {outLength};
          // Binary input goes to the provider unchanged, with the full outLength offered as room.
          prov1.decryptUpdate(context1, inBuf, inOffset, inLength, plainRef, 0, plainSize, null, new TSBProgressFunc(), null);
          processed = plainRef[0];
          result = plainSize[0];
        } else {
          // Base64 input is decoded first through FInB64Ctx, which keeps its state between calls;
          // a false return throws before the provider sees anything.
          byte[] decoded = (byte[]) ArrayHelper.resize(decodedBuf, new byte[decodedLen], false, true);
          if (decodedLen > 0) {
            TSBBase64Context b64Context = FInB64Ctx;
            byte[][] decodedRef = new byte[1][];
            ArrayHelper.fillEmpty(decodedRef, 0);
            decodedRef[0] = decoded;
            int[] decodedSize = {decodedLen};
            boolean decodedOk = SBEncoding.b64Decode(b64Context, inBuf, inOffset, inLength, decodedRef, 0, decodedSize);
            decoded = decodedRef[0];
            decodedLen = decodedSize[0];
            if (!decodedOk)
              throw new EElSymmetricCryptoError("Invalid Base64 encoding");
          }
          TElCustomCryptoProvider prov1 = getSuitableCryptoProvider();
          TElCustomCryptoContext context1 = FContext;
          byte[][] plainRef = new byte[1][];
          ArrayHelper.fillEmpty(plainRef, 0);
          plainRef[0] = plainBuf;
          int[] plainSize = {outLength};
          // Only the decodedLen bytes actually produced by the decoder are decrypted.
          prov1.decryptUpdate(context1, decoded, 0, decodedLen, plainRef, 0, plainSize, null, new TSBProgressFunc(), null);
          processed = plainRef[0];
          result = plainSize[0];
        }
        // Binary output copies result bytes to outOffset; Base64 output encodes them and the
        // result becomes the character count written.
        if (FOutputEncoding.fpcOrdinal() != 1) {
          SBBufferUtils.sbMove(processed, 0, outBuf[0], outOffset, result);
        } else {
          TSBBase64Context b64Context = FOutB64Ctx;
          byte[][] outRef = new byte[1][];
          ArrayHelper.fillEmpty(outRef, 0);
          outRef[0] = outBuf[0];
          int[] outSize = {outLength};
          SBEncoding.b64Encode(b64Context, processed, 0, result, outRef, outOffset, outSize);
          outBuf[0] = outRef[0];
          result = outSize[0];
        }
      }
    } else {
      // Associated data goes to the provider raw at the caller's offset, whatever the encodings.
      TElCustomCryptoProvider prov = getSuitableCryptoProvider();
      TElCustomCryptoContext context = FContext;
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      outRef[0] = outBuf[0];
      int[] outSize = {outLength};
      prov.decryptUpdate(context, inBuf, inOffset, inLength, outRef, outOffset, outSize, null, new TSBProgressFunc(), null);
      outBuf[0] = outRef[0];
      result = outSize[0];
    }
    return result;
  }

  /**
   * Same sizing contract as decrypt, but the input is fed in ENCRYPT_CHUNK_SIZE slices; each
   * slice's output lands after the previous one and outLength shrinks by what was written, so
   * finalize only sees the room left. Cancelling through the progress callback throws instead of
   * returning.
   */
  public final int encrypt(byte[] inBuf, int inOffset, int inLength, byte[][] outBuf, int outOffset, int outLength) {
    int result = estimatedOutputSize(inLength, true);
    if (outLength != 0) {
      if (result > outLength)
        throw new EElSymmetricCryptoError("Output buffer too small");
      initializeEncryption();
      int outPos = outOffset;
      int remaining = inLength;
      do {
        // Loop exit: finalize writes after the last slice and the result is the whole span from
        // outOffset, e.g. 99984 bytes from the slices plus 32 from finalize give 100016.
        if (remaining <= 0) {
          byte[][] outRef = new byte[1][];
          ArrayHelper.fillEmpty(outRef, 0);
          outRef[0] = outBuf[0];
          int finalized = finalizeEncryption(outRef, outPos, outLength);
          outBuf[0] = outRef[0];
          return outPos + finalized - outOffset;
        }
        // The last slice is the remainder: with 70000 bytes left after none were fed, slices are
        // 65536 then 4464.
        int chunkSize = (int) SBUtils.min((long) ENCRYPT_CHUNK_SIZE, (long) remaining);
        byte[][] outRef = new byte[1][];
        ArrayHelper.fillEmpty(outRef, 0);
        outRef[0] = outBuf[0];
        int written = encryptUpdate(inBuf, inOffset, chunkSize, outRef, outPos, outLength);
        outBuf[0] = outRef[0];
        inOffset += chunkSize;
        outPos += written;
        remaining -= chunkSize;
        outLength -= written;
      } while (doProgress(inLength, inLength - remaining));
      // Reached only when doProgress answers false, which means the progress handler set its
      // cancel flag.
      throw new EElSymmetricCryptoError("Operation interrupted by user");
    }
    return result;
  }

  /**
   * Mirrors decryptUpdate for encryption with the same three routes; on the Base64 route the size
   * estimate comes from estimatedOutputSize instead of a provider query, and an empty array or
   * outLength 0 returns only that estimate.
   */
  public final int encryptUpdate(byte[] inBuf, int inOffset, int inLength, byte[][] outBuf, int outOffset, int outLength) {
    byte[] decodedBuf = new byte[0];
    byte[] tmpBuf = new byte[0];
    int result;
    if (FInputEncoding.fpcOrdinal() != 1 && FOutputEncoding.fpcOrdinal() != 1) {
      TElCustomCryptoProvider prov = getSuitableCryptoProvider();
      TElCustomCryptoContext context = FContext;
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      outRef[0] = outBuf[0];
      int[] outSize = {outLength};
      prov.encryptUpdate(context, inBuf, inOffset, inLength, outRef, outOffset, outSize, null, new TSBProgressFunc(), null);
      outBuf[0] = outRef[0];
      result = outSize[0];
    } else if (FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5 || !getAssociatedData()) {
      // The estimate already covers Base64 input decoding, a padding block and Base64 output
      // growth.
      result = estimatedOutputSize(inLength, true);
      byte[] target = outBuf[0];
      if (target != null && target.length != 0 && outLength != 0) {
        if (result > outLength)
          throw new EElSymmetricCryptoError("Output buffer too small");
        // Scratch ciphertext buffer of outLength bytes; encryption writes here at offset 0 before
        // the copy or encoding into outBuf.
        byte[] cipherBuf = (byte[]) ArrayHelper.resize(tmpBuf, new byte[outLength], false, true);
        byte[] processed;
        if (FInputEncoding.fpcOrdinal() != 1) {
          TElCustomCryptoProvider prov = getSuitableCryptoProvider();
          TElCustomCryptoContext context = FContext;
          byte[][] cipherRef = new byte[1][];
          ArrayHelper.fillEmpty(cipherRef, 0);
          cipherRef[0] = cipherBuf;
          int[] cipherSize = {outLength};
          prov.encryptUpdate(context, inBuf, inOffset, inLength, cipherRef, 0, cipherSize, null, new TSBProgressFunc(), null);
          processed = cipherRef[0];
          result = cipherSize[0];
        } else {
          // The first decode passes zero capacity to learn how many bytes the pending Base64 input
          // yields; the array is then sized and the same input decoded for real.
          TSBBase64Context b64Context = FInB64Ctx;
          byte[][] sizeRef = new byte[1][];
          ArrayHelper.fillEmpty(sizeRef, 0);
          sizeRef[0] = decodedBuf;
          int[] sizeOut = {0};
          SBEncoding.b64Decode(b64Context, inBuf, inOffset, inLength, sizeRef, 0, sizeOut);
          byte[] sizeBuf = sizeRef[0];
          int decodedLen = sizeOut[0];
          byte[] decoded = (byte[]) ArrayHelper.resize(sizeBuf, new byte[decodedLen], false, true);
          if (decodedLen > 0) {
            TSBBase64Context b64Context1 = FInB64Ctx;
            byte[][] decodedRef = new byte[1][];
            ArrayHelper.fillEmpty(decodedRef, 0);
            decodedRef[0] = decoded;
            int[] decodedSize = {decodedLen};
            boolean decodedOk = SBEncoding.b64Decode(b64Context1, inBuf, inOffset, inLength, decodedRef, 0, decodedSize);
            decoded = decodedRef[0];
            decodedLen = decodedSize[0];
            // A false decoder result aborts with an error before anything is encrypted.
            if (!decodedOk)
              throw new EElSymmetricCryptoError("Invalid Base64 encoding");
          }
          TElCustomCryptoProvider prov = getSuitableCryptoProvider();
          TElCustomCryptoContext context = FContext;
          byte[][] cipherRef = new byte[1][];
          ArrayHelper.fillEmpty(cipherRef, 0);
          cipherRef[0] = cipherBuf;
          int[] cipherSize = {outLength};
          prov.encryptUpdate(context, decoded, 0, decodedLen, cipherRef, 0, cipherSize, null, new TSBProgressFunc(), null);
          processed = cipherRef[0];
          result = cipherSize[0];
        }
        // Binary output copies result bytes to outOffset; Base64 output encodes them and the
        // character count becomes the result.
        if (FOutputEncoding.fpcOrdinal() != 1) {
          SBBufferUtils.sbMove(processed, 0, outBuf[0], outOffset, result);
        } else {
          TSBBase64Context b64Context = FOutB64Ctx;
          byte[][] outRef = new byte[1][];
          ArrayHelper.fillEmpty(outRef, 0);
          outRef[0] = outBuf[0];
          int[] outSize = {outLength};
          SBEncoding.b64Encode(b64Context, processed, 0, result, outRef, outOffset, outSize);
          outBuf[0] = outRef[0];
          result = outSize[0];
        }
      }
    } else {
      // Associated data is passed to the provider raw at the caller's offset, without Base64
      // handling.
      TElCustomCryptoProvider prov = getSuitableCryptoProvider();
      TElCustomCryptoContext context = FContext;
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      outRef[0] = outBuf[0];
      int[] outSize = {outLength};
      prov.encryptUpdate(context, inBuf, inOffset, inLength, outRef, outOffset, outSize, null, new TSBProgressFunc(), null);
      outBuf[0] = outRef[0];
      result = outSize[0];
    }
    return result;
  }

  /**
   * Drains the provider and any Base64 state. With a non-empty outBuf and non-zero outLength it
   * writes output and returns its length; otherwise it returns a size estimate, which is how
   * finalizeDecryption() learns how much to allocate. decryptAEAD treats a result of -1 as failed
   * authentication.
   */
  public int finalizeDecryption(byte[][] outBuf, int outOffset, int outLength) {
    int finalSize = 0;
    byte[] finalBuf = new byte[0];
    byte[] decodedBuf = new byte[0];
    byte[] plainBuf = new byte[0];
    int result;
    if (FInputEncoding.fpcOrdinal() != 1 && FOutputEncoding.fpcOrdinal() != 1) {
      // Binary route: the provider finishes into a scratch buffer, copied to outBuf only when
      // outBuf is non-empty, so a sizing call still returns the provider's reported length.
      byte[] buf = (byte[]) ArrayHelper.resize(finalBuf, new byte[outLength], false, true);
      TElCustomCryptoProvider prov = getSuitableCryptoProvider();
      TElCustomCryptoContext context = FContext;
      byte[][] bufRef = new byte[1][];
      ArrayHelper.fillEmpty(bufRef, 0);
      bufRef[0] = buf;
      int[] bufSize = {outLength};
      prov.decryptFinal(context, bufRef, 0, bufSize, null, new TSBProgressFunc(), null);
      byte[] processed = bufRef[0];
      result = bufSize[0];
      byte[] target = outBuf[0];
      if (target != null && target.length > 0)
        SBBufferUtils.sbMove(processed, 0, target, outOffset, result);
    } else {
      int decodedLen;
      // For Base64 input, finalizing the decoder with zero capacity reports how many decoded bytes
      // are still pending.
      if (FInputEncoding.fpcOrdinal() != 1) {
        decodedLen = 0;
      } else {
        TSBBase64Context b64Context = FInB64Ctx;
        byte[][] decodedRef = new byte[1][];
        ArrayHelper.fillEmpty(decodedRef, 0);
        decodedRef[0] = decodedBuf;
        int[] decodedSize = {0};
        SBEncoding.b64FinalizeDecoding(b64Context, decodedRef, 0, decodedSize);
        decodedBuf = decodedRef[0];
        decodedLen = decodedSize[0];
      }
      byte[] target = outBuf[0];
      // Work path; the else branch further down only estimates.
      if (target != null && target.length != 0 && outLength != 0) {
        int updated;
        if (FInputEncoding.fpcOrdinal() == 1) {
          byte[] decoded = (byte[]) ArrayHelper.resize(decodedBuf, new byte[decodedLen], false, true);
          TSBBase64Context b64Context = FInB64Ctx;
          byte[][] decodedRef = new byte[1][];
          ArrayHelper.fillEmpty(decodedRef, 0);
          decodedRef[0] = decoded;
          int[] decodedSize = {decodedLen};
          // Finalizes the decoder for real; any bytes it yields are decrypted through an update
          // call before decryptFinal.
          boolean decodedOk = SBEncoding.b64FinalizeDecoding(b64Context, decodedRef, 0, decodedSize);
          byte[] tail = decodedRef[0];
          int tailLen = decodedSize[0];
          if (!decodedOk)
            throw new EElSymmetricCryptoError("Invalid Base64 encoding");
          if (tailLen > 0) {
            byte[] buf = (byte[]) ArrayHelper.resize(plainBuf, new byte[outLength], false, true);
            TElCustomCryptoProvider prov = getSuitableCryptoProvider();
            TElCustomCryptoContext context = FContext;
            byte[][] bufRef = new byte[1][];
            ArrayHelper.fillEmpty(bufRef, 0);
            bufRef[0] = buf;
            int[] bufSize = {outLength};
            prov.decryptUpdate(context, tail, 0, tailLen, bufRef, 0, bufSize, null, new TSBProgressFunc(), null);
            plainBuf = bufRef[0];
            updated = bufSize[0];
          } else {
            updated = 0;
          }
        } else {
          updated = 0;
        }
        byte[] buf = (byte[]) ArrayHelper.resize(plainBuf, new byte[outLength], false, true);
        TElCustomCryptoProvider prov = getSuitableCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] bufRef = new byte[1][];
        ArrayHelper.fillEmpty(bufRef, 0);
        bufRef[0] = buf;
        int[] bufSize = {outLength};
        // decryptFinal writes at offset updated, after the tail plaintext, so the scratch buffer
        // holds updated + finalLen bytes in order.
        prov.decryptFinal(context, bufRef, updated, bufSize, null, new TSBProgressFunc(), null);
        byte[] processed = bufRef[0];
        int finalLen = bufSize[0];
        // Binary output copies both parts to outOffset in one move.
        if (FOutputEncoding.fpcOrdinal() != 1) {
          result = updated + finalLen;
          SBBufferUtils.sbMove(processed, 0, outBuf[0], outOffset, result);
        } else {
          TSBBase64Context b64Context = FOutB64Ctx;
          byte[][] outRef = new byte[1][];
          ArrayHelper.fillEmpty(outRef, 0);
          outRef[0] = outBuf[0];
          int[] tailSize = new int[1];
          int[] encodedSize = {outLength};
          // Base64 output encodes all plaintext, then flushes the encoder into the room left: with
          // outLength 100 and 28 characters encoded, 72 are offered for the flush and the result
          // adds what the flush used.
          SBEncoding.b64Encode(b64Context, processed, 0, updated + finalLen, outRef, outOffset, encodedSize);
          outBuf[0] = outRef[0];
          int encoded = encodedSize[0];
          tailSize[0] = outLength - encoded;
          TSBBase64Context b64Context1 = FOutB64Ctx;
          byte[][] tailRef = new byte[1][];
          ArrayHelper.fillEmpty(tailRef, 0);
          tailRef[0] = outBuf[0];
          SBEncoding.b64FinalizeEncoding(b64Context1, tailRef, outOffset + encoded, tailSize);
          outBuf[0] = tailRef[0];
          result = encoded + tailSize[0];
        }
      } else {
        // Sizing path: pending decoded bytes plus the final output, scaled for Base64 output with
        // room for the encoder's leftovers.
        int updated;
        if (decodedLen <= 0) {
          updated = 0;
        } else if (FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5) {
          TElCustomCryptoProvider prov = getSuitableCryptoProvider();
          TElCustomCryptoContext context = FContext;
          byte[][] bufRef = new byte[1][];
          ArrayHelper.fillEmpty(bufRef, 0);
          bufRef[0] = plainBuf;
          int[] bufSize = {0};
          prov.decryptUpdate(context, decodedBuf, 0, decodedLen, bufRef, 0, bufSize, null, new TSBProgressFunc(), null);
          plainBuf = bufRef[0];
          updated = bufSize[0];
        } else {
          updated = 3;
        }
        // Mode ordinals 3 and 4 skip the final-size query, so their estimate counts only the
        // pending bytes.
        if (FMode.fpcOrdinal() != 3 && FMode.fpcOrdinal() != 4) {
          TElCustomCryptoProvider prov = getSuitableCryptoProvider();
          TElCustomCryptoContext context = FContext;
          byte[][] bufRef = new byte[1][];
          ArrayHelper.fillEmpty(bufRef, 0);
          bufRef[0] = plainBuf;
          int[] bufSize = {0};
          prov.decryptFinal(context, bufRef, 0, bufSize, null, new TSBProgressFunc(), null);
          finalSize = bufSize[0];
        }
        result = updated + finalSize;
        // Example: 20 bytes become (22 / 3) << 2 = 28 characters, plus 4 when the encoder still
        // holds tail bytes and plus EOLSize when a trailing line break is due.
        if (FOutputEncoding.fpcOrdinal() == 1) {
          result += 2;
          result = result / 3 << 2;
          TSBBase64Context b64Context = FOutB64Ctx;
          if (b64Context.TailBytes > 0)
            result += 4;
          if (b64Context.TrailingEol)
            result += b64Context.EOLSize;
        }
      }
    }
    return result;
  }

  /**
   * Encryption counterpart of finalizeDecryption with the same work and sizing paths; here the
   * sizing path always queries encryptFinal and encrypts any pending decoded input regardless of
   * mode.
   */
  public int finalizeEncryption(byte[][] outBuf, int outOffset, int outLength) {
    byte[] finalBuf = new byte[0];
    byte[] decodedBuf = new byte[0];
    byte[] cipherBuf = new byte[0];
    int result;
    if (FInputEncoding.fpcOrdinal() != 1 && FOutputEncoding.fpcOrdinal() != 1) {
      // Binary route: the final block goes to a scratch buffer and is copied only into a non-empty
      // outBuf, so the sizing call still gets the provider's count.
      byte[] buf = (byte[]) ArrayHelper.resize(finalBuf, new byte[outLength], false, true);
      TElCustomCryptoProvider prov = getSuitableCryptoProvider();
      TElCustomCryptoContext context = FContext;
      byte[][] bufRef = new byte[1][];
      ArrayHelper.fillEmpty(bufRef, 0);
      bufRef[0] = buf;
      int[] bufSize = {outLength};
      prov.encryptFinal(context, bufRef, 0, bufSize, null, new TSBProgressFunc(), null);
      byte[] processed = bufRef[0];
      result = bufSize[0];
      byte[] target = outBuf[0];
      if (target != null && target.length > 0)
        SBBufferUtils.sbMove(processed, 0, target, outOffset, result);
    } else {
      int decodedLen;
      // For Base64 input, a zero-capacity decoder finalize reports how many decoded bytes remain
      // to be encrypted.
      if (FInputEncoding.fpcOrdinal() != 1) {
        decodedLen = 0;
      } else {
        TSBBase64Context b64Context = FInB64Ctx;
        byte[][] decodedRef = new byte[1][];
        ArrayHelper.fillEmpty(decodedRef, 0);
        decodedRef[0] = decodedBuf;
        int[] decodedSize = {0};
        SBEncoding.b64FinalizeDecoding(b64Context, decodedRef, 0, decodedSize);
        decodedBuf = decodedRef[0];
        decodedLen = decodedSize[0];
      }
      byte[] target = outBuf[0];
      if (target != null && target.length != 0 && outLength != 0) {
        int updated;
        if (FInputEncoding.fpcOrdinal() == 1) {
          byte[] decoded = (byte[]) ArrayHelper.resize(decodedBuf, new byte[decodedLen], false, true);
          TSBBase64Context b64Context = FInB64Ctx;
          byte[][] decodedRef = new byte[1][];
          ArrayHelper.fillEmpty(decodedRef, 0);
          decodedRef[0] = decoded;
          int[] decodedSize = {decodedLen};
          // Real decoder finalize; any leftover plaintext is encrypted through an update before
          // encryptFinal.
          boolean decodedOk = SBEncoding.b64FinalizeDecoding(b64Context, decodedRef, 0, decodedSize);
          byte[] tail = decodedRef[0];
          int tailLen = decodedSize[0];
          if (!decodedOk)
            throw new EElSymmetricCryptoError("Invalid Base64 encoding");
          if (tailLen > 0) {
            byte[] buf = (byte[]) ArrayHelper.resize(cipherBuf, new byte[outLength], false, true);
            TElCustomCryptoProvider prov = getSuitableCryptoProvider();
            TElCustomCryptoContext context = FContext;
            byte[][] bufRef = new byte[1][];
            ArrayHelper.fillEmpty(bufRef, 0);
            bufRef[0] = buf;
            int[] bufSize = {outLength};
            prov.encryptUpdate(context, tail, 0, tailLen, bufRef, 0, bufSize, null, new TSBProgressFunc(), null);
            cipherBuf = bufRef[0];
            updated = bufSize[0];
          } else {
            updated = 0;
          }
        } else {
          updated = 0;
        }
        byte[] buf = (byte[]) ArrayHelper.resize(cipherBuf, new byte[outLength], false, true);
        TElCustomCryptoProvider prov = getSuitableCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] bufRef = new byte[1][];
        ArrayHelper.fillEmpty(bufRef, 0);
        bufRef[0] = buf;
        int[] bufSize = {outLength};
        // encryptFinal appends at offset updated, after the ciphertext from the leftover bytes.
        prov.encryptFinal(context, bufRef, updated, bufSize, null, new TSBProgressFunc(), null);
        byte[] processed = bufRef[0];
        int finalLen = bufSize[0];
        if (FOutputEncoding.fpcOrdinal() != 1) {
          result = updated + finalLen;
          SBBufferUtils.sbMove(processed, 0, outBuf[0], outOffset, result);
        } else {
          TSBBase64Context b64Context = FOutB64Ctx;
          byte[][] outRef = new byte[1][];
          ArrayHelper.fillEmpty(outRef, 0);
          outRef[0] = outBuf[0];
          int[] tailSize = new int[1];
          int[] encodedSize = {outLength};
          // Encodes the whole ciphertext, then flushes the encoder into outLength minus the
          // characters already written.
          SBEncoding.b64Encode(b64Context, processed, 0, updated + finalLen, outRef, outOffset, encodedSize);
          outBuf[0] = outRef[0];
          int encoded = encodedSize[0];
          tailSize[0] = outLength - encoded;
          TSBBase64Context b64Context1 = FOutB64Ctx;
          byte[][] tailRef = new byte[1][];
          ArrayHelper.fillEmpty(tailRef, 0);
          tailRef[0] = outBuf[0];
          SBEncoding.b64FinalizeEncoding(b64Context1, tailRef, outOffset + encoded, tailSize);
          outBuf[0] = tailRef[0];
          result = encoded + tailSize[0];
        }
      } else {
        // Sizing path: counts ciphertext for pending decoded input plus the final block.
        int updated;
        if (decodedLen <= 0) {
          updated = 0;
        } else {
          TElCustomCryptoProvider prov = getSuitableCryptoProvider();
          TElCustomCryptoContext context = FContext;
          byte[][] bufRef = new byte[1][];
          ArrayHelper.fillEmpty(bufRef, 0);
          bufRef[0] = cipherBuf;
          int[] bufSize = {0};
          prov.encryptUpdate(context, decodedBuf, 0, decodedLen, bufRef, 0, bufSize, null, new TSBProgressFunc(), null);
          cipherBuf = bufRef[0];
          updated = bufSize[0];
        }
        TElCustomCryptoProvider prov = getSuitableCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] bufRef = new byte[1][];
        ArrayHelper.fillEmpty(bufRef, 0);
        bufRef[0] = cipherBuf;
        int[] bufSize = {0};
        prov.encryptFinal(context, bufRef, 0, bufSize, null, new TSBProgressFunc(), null);
        result = bufSize[0] + updated;
        // Same Base64 scaling as decryption: 32 bytes become (34 / 3) << 2 = 44 characters, plus 4
        // for pending encoder bytes and EOLSize for a trailing line break.
        if (FOutputEncoding.fpcOrdinal() == 1) {
          result += 2;
          result = result / 3 << 2;
          TSBBase64Context b64Context = FOutB64Ctx;
          if (b64Context.TailBytes > 0)
            result += 4;
          if (b64Context.TrailingEol)
            result += b64Context.EOLSize;
        }
      }
    }
    return result;
  }

  /**
   * The provider is stored before the support check because getSuitableCryptoProvider reads it;
   * key material is still null here, so the check goes to this provider or the default manager's
   * default provider.
   */
  public TElSymmetricCrypto(int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    FCryptoProvider = provider;
    // Support is checked for algId together with the converted mode; an unsupported pair throws
    // before the algorithm fields are set.
    if (!getSuitableCryptoProvider().isAlgorithmSupported(algId, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[]{Integer.valueOf(algId)}));
    FContext = null;
    FAlgID = algId;
    FMACAlgorithm = macAlgorithm;
    FMode = mode;
    FAlgOID = SBUtils.emptyArray();
    FNonce = SBUtils.emptyArray();
    // Defaults: 16-byte tag and zero CCM sizes until the setters change them.
    FTagSize = 16;
    FPayloadSize = 0;
    FAssociatedDataSize = 0;
    // init sets padding, CTR endianness and both encodings, so those setters only matter when
    // called after construction.
    init();
  }

  /**
   * Builds an invoker for the create target taking a manager and forwards all five arguments to
   * it.
   */
  public static TElSymmetricCrypto create(Class type, int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t436 invoker = new __fpc_virtualclassmethod_pv_t436();
    new __fpc_virtualclassmethod_pv_t436(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(algId, macAlgorithm, mode, manager, provider);
  }

  /**
   * Lookup target; Self is unused and the object comes from the constructor taking MAC algorithm,
   * manager and provider.
   */
  public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class Self, int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    return new TElSymmetricCrypto(algId, macAlgorithm, mode, manager, provider);
  }

  /**
   * Builds an invoker for the manager-aware getDefaultKeyAndBlockLengths target on type and
   * forwards the arguments.
   */
  public static void getDefaultKeyAndBlockLengths(Class type, int algId, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t348 invoker = new __fpc_virtualclassmethod_pv_t348();
    new __fpc_virtualclassmethod_pv_t348(type, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    invoker.invoke(algId, kl, manager, provider);
  }

  /**
   * Like the provider-only version, but a null provider is chosen by manager, or by the default
   * manager when manager is null too.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class Self, int algId, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    TElCustomCryptoProvider prov;
    prov = provider;
    if (prov == null)
      prov = (manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : manager).getSuitableProvider3(algId, 0);
    kl.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algId, 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
    kl.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algId, 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
  }

  /**
   * Builds an invoker for the manager-aware isAlgorithmSupported target and returns its Boolean
   * result.
   */
  public static boolean isAlgorithmSupported(Class type, int algId, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t332 invoker = new __fpc_virtualclassmethod_pv_t332();
    new __fpc_virtualclassmethod_pv_t332(type, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(algId, manager, provider);
  }

  /**
   * Precedence is provider, then manager, then the default manager; each is asked with mode 0.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class Self, int algId, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    return (provider != null) ? provider.isAlgorithmSupported(algId, 0)
        : (manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : manager).isAlgorithmSupported(algId, 0);
  }

  /**
   * Reads input in 16384-byte pieces until count bytes are consumed or read returns 0 or less,
   * decrypting each piece and writing its output at once, then writes the finalize output.
   * Progress is reported before, after each piece and at the end, and a cancel throws. Checked
   * exceptions from the streams leave through rethrow unchanged.
   */
  public final void decrypt(InputStream input, OutputStream output, int count) {
    try {
      byte[] inBuf = new byte[0];
      byte[] outBuf = new byte[0];
      byte[] readBuf = new byte[0];
      long streamRemaining;
      // count 0 means no limit other than 2147483647 bytes; any other count caps the bytes read.
      if (count != 0) {
        streamRemaining = count;
      } else {
        streamRemaining = 2147483647L;
      }
      int outBufSize;
      // calculate the output buffer size to be sufficient to process any input
      if (FInputEncoding.fpcOrdinal() != 1 && FOutputEncoding.fpcOrdinal() != 1) {
        outBufSize = 16384;
      } else {
        outBufSize = estimatedOutputSize(16384, false);
      }
      inBuf = (byte[]) ArrayHelper.resize(inBuf, new byte[16384], false, true);
      outBuf = (byte[]) ArrayHelper.resize(outBuf, new byte[outBufSize], false, true);
      readBuf = (byte[]) ArrayHelper.resize(readBuf, new byte[16384], false, true);
      initializeDecryption();
      // The first report has position 0 and the requested total; a cancel here happens before any
      // input is read.
      if (!doProgress(streamRemaining, 0L))
        throw new EElSymmetricCryptoError("Operation interrupted by user");
      long done = 0L;
      while (streamRemaining > 0L) {
        // Never asks for more than the bytes still allowed, so the last read may be short.
        int bytesRead = input.read(readBuf, 0, (int) SBUtils.min(16384L, streamRemaining));
        if (bytesRead <= 0)
          break;
        // The piece is copied into inBuf so readBuf is refilled freely on the next pass.
        SBBufferUtils.sbMove(readBuf, 0, inBuf, 0, bytesRead, false);
        long readLen = bytesRead;
        streamRemaining -= readLen;
        byte[][] outRef = new byte[1][];
        ArrayHelper.fillEmpty(outRef, 0);
        outRef[0] = outBuf;
        int written = decryptUpdate(inBuf, 0, bytesRead, outRef, 0, outBufSize);
        outBuf = outRef[0];
        SBStreams.streamWrite(output, outBuf, 0, written);
        done += readLen;
        // Remaining plus done stays equal to the starting total, so the handler sees a fixed
        // maximum until the loop ends.
        if (!doProgress(streamRemaining + done, done))
          throw new EElSymmetricCryptoError("Operation interrupted by user");
      }
      // output the tail data (if any)
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      outRef[0] = outBuf;
      // Finalize reuses the same output buffer with its full size, since the last piece's output
      // has already been written.
      int finalized = finalizeDecryption(outRef, 0, outBufSize);
      byte[] tailBuf = outRef[0];
      if (finalized > 0)
        SBStreams.streamWrite(output, tailBuf, 0, finalized);
      // The closing report passes done as both maximum and position, which marks completion even
      // when count was larger than the stream.
      if (!doProgress(done, done))
        throw new EElSymmetricCryptoError("Operation interrupted by user");
    } catch (Throwable thrown) {
      // Any Throwable, checked or not, is thrown again as it is; nothing is wrapped.
      throw rethrow(thrown);
    }
  }

  /**
   * Runs decryptUpdate twice over the same input: first with an empty array and length 0 to learn
   * a size, then into an array of that size; the returned array is trimmed to the bytes written.
   */
  public final byte[] decryptUpdate(byte[] inBuf, int inOffset, int inLength) {
    byte[] outBuf = new byte[0];
    byte[][] sizeRef = new byte[1][];
    ArrayHelper.fillEmpty(sizeRef, 0);
    sizeRef[0] = outBuf;
    int size = decryptUpdate(inBuf, inOffset, inLength, sizeRef, 0, 0);
    byte[] sized = (byte[]) ArrayHelper.resize(sizeRef[0], new byte[size], false, true);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.fillEmpty(resultRef, 0);
    resultRef[0] = sized;
    // The second pass gets exactly the size the first pass returned as its room.
    int written = decryptUpdate(inBuf, inOffset, inLength, resultRef, 0, size);
    return (byte[]) ArrayHelper.resize(resultRef[0], new byte[written], false, true);
  }

  /**
   * Encrypts everything readable from input, with no count limit besides 2147483647 bytes, writing
   * each piece's output immediately and the finalize output last; checked stream exceptions leave
   * through rethrow.
   */
  public final void encrypt(InputStream input, OutputStream output) {
    try {
      byte[] inBuf = new byte[0];
      byte[] outBuf = new byte[0];
      byte[] readBuf = new byte[0];
      int bufSize;
      // calculate the output buffer size to be sufficient to process any input
      if (FInputEncoding.fpcOrdinal() != 1 && FOutputEncoding.fpcOrdinal() != 1) {
        bufSize = 16384;
      } else {
        bufSize = estimatedOutputSize(16384, true);
      }
      inBuf = (byte[]) ArrayHelper.resize(inBuf, new byte[16384], false, true);
      outBuf = (byte[]) ArrayHelper.resize(outBuf, new byte[bufSize], false, true);
      readBuf = (byte[]) ArrayHelper.resize(readBuf, new byte[16384], false, true);
      // now, encrypt in streaming mode
      initializeEncryption();
      // The total starts at 2147483647 because the input length is unknown; the first progress
      // report uses that figure.
      long streamRemaining = 2147483647L;
      if (!doProgress(2147483647L, 0L))
        throw new EElSymmetricCryptoError("Operation interrupted by user");
      long done = 0L;
      while (streamRemaining > 0L) {
        // Stops when read returns 0 or less, which covers end of stream.
        int bytesRead = input.read(readBuf, 0, (int) SBUtils.min(16384L, streamRemaining));
        if (bytesRead <= 0)
          break;
        SBBufferUtils.sbMove(readBuf, 0, inBuf, 0, bytesRead, false);
        long readLen = bytesRead;
        streamRemaining -= readLen;
        byte[][] outRef = new byte[1][];
        ArrayHelper.fillEmpty(outRef, 0);
        outRef[0] = outBuf;
        int written = encryptUpdate(inBuf, 0, bytesRead, outRef, 0, bufSize);
        outBuf = outRef[0];
        // write to output stream
        SBStreams.streamWrite(output, outBuf, 0, written);
        done += readLen;
        // Remaining plus done stays at the starting total, so the handler sees a fixed maximum.
        if (!doProgress(streamRemaining + done, done))
          throw new EElSymmetricCryptoError("Operation interrupted by user");
      }
      // output the tail data (if any)
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      outRef[0] = outBuf;
      // Finalize gets the whole output buffer, which is free again after the last write.
      int finalized = finalizeEncryption(outRef, 0, bufSize);
      byte[] tailBuf = outRef[0];
      if (finalized > 0)
        SBStreams.streamWrite(output, tailBuf, 0, finalized);
      if (!doProgress(done, done))
        throw new EElSymmetricCryptoError("Operation interrupted by user");
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Two-pass wrapper over encryptUpdate: a call with an empty array and length 0 yields the size,
   * a second call fills an array of that size, and the result is trimmed to what was written.
   */
  public final byte[] encryptUpdate(byte[] inBuf, int inOffset, int inLength) {
    byte[] outBuf = new byte[0];
    byte[][] sizeRef = new byte[1][];
    ArrayHelper.fillEmpty(sizeRef, 0);
    sizeRef[0] = outBuf;
    int size = encryptUpdate(inBuf, inOffset, inLength, sizeRef, 0, 0);
    byte[] sized = (byte[]) ArrayHelper.resize(sizeRef[0], new byte[size], false, true);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.fillEmpty(resultRef, 0);
    resultRef[0] = sized;
    int written = encryptUpdate(inBuf, inOffset, inLength, resultRef, 0, size);
    return (byte[]) ArrayHelper.resize(resultRef[0], new byte[written], false, true);
  }

  /**
   * Two-pass wrapper: a call with an empty array and length 0 returns the size, then a real call
   * writes into that many bytes; a negative count from either pass throws, and the result is
   * trimmed to the second count.
   */
  public final byte[] finalizeDecryption() {
    byte[] tmpBuf = new byte[0];
    int rc;
    byte[][] sizeRef = new byte[1][];
    ArrayHelper.fillEmpty(sizeRef, 0);
    sizeRef[0] = tmpBuf;
    rc = finalizeDecryption(sizeRef, 0, 0);
    tmpBuf = sizeRef[0];
    // A negative size means the provider or decoder failed, so nothing is allocated.
    if (rc < 0)
      throw new EElSymmetricCryptoError("Encryption/Decryption failed");
    tmpBuf = (byte[]) ArrayHelper.resize(tmpBuf, new byte[rc], false, true);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.fillEmpty(resultRef, 0);
    resultRef[0] = tmpBuf;
    rc = finalizeDecryption(resultRef, 0, rc);
    tmpBuf = resultRef[0];
    if (rc < 0)
      throw new EElSymmetricCryptoError("Encryption/Decryption failed");
    return (byte[]) ArrayHelper.resize(tmpBuf, new byte[rc], false, true);
  }

  /**
   * Two-pass wrapper over finalizeEncryption with the same size-then-write order and the same
   * negative-count check.
   */
  public final byte[] finalizeEncryption() {
    byte[] tmpBuf = new byte[0];
    int rc;
    byte[][] sizeRef = new byte[1][];
    ArrayHelper.fillEmpty(sizeRef, 0);
    sizeRef[0] = tmpBuf;
    rc = finalizeEncryption(sizeRef, 0, 0);
    tmpBuf = sizeRef[0];
    if (rc < 0)
      throw new EElSymmetricCryptoError("Encryption/Decryption failed");
    tmpBuf = (byte[]) ArrayHelper.resize(tmpBuf, new byte[rc], false, true);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.fillEmpty(resultRef, 0);
    resultRef[0] = tmpBuf;
    rc = finalizeEncryption(resultRef, 0, rc);
    tmpBuf = resultRef[0];
    if (rc < 0)
      throw new EElSymmetricCryptoError("Encryption/Decryption failed");
    return (byte[]) ArrayHelper.resize(tmpBuf, new byte[rc], false, true);
  }

  /**
   * Manager and provider are both stored before the support check, because
   * getSuitableCryptoProvider reads them; with no provider set, the manager's default provider
   * answers.
   */
  public TElSymmetricCrypto(int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    FCryptoProvider = provider;
    FCryptoProviderManager = manager;
    if (!getSuitableCryptoProvider().isAlgorithmSupported(algId, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[]{Integer.valueOf(algId)}));
    FContext = null;
    FAlgID = algId;
    FMACAlgorithm = macAlgorithm;
    FMode = mode;
    FAlgOID = SBUtils.emptyArray();
    FNonce = SBUtils.emptyArray();
    FTagSize = 16;
    FPayloadSize = 0;
    FAssociatedDataSize = 0;
    init();
  }

  /**
   * Builds an invoker for the create target without MAC algorithm and forwards algId, mode and
   * provider.
   */
  public static TElSymmetricCrypto create(Class type, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t366 invoker = new __fpc_virtualclassmethod_pv_t366();
    new __fpc_virtualclassmethod_pv_t366(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(algId, mode, provider);
  }

  /**
   * Lookup target; Self is unused and the object comes from the constructor without MAC algorithm,
   * so no MAC is configured.
   */
  public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class Self, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    return new TElSymmetricCrypto(algId, mode, provider);
  }

  /**
   * Builds an invoker for the OID form of getDefaultKeyAndBlockLengths; Class.forName with "[B"
   * gives the class of byte[] as the parameter type and is why ClassNotFoundException is declared.
   */
  public static void getDefaultKeyAndBlockLengths(Class type, byte[] algOID, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    __fpc_virtualclassmethod_pv_t324 invoker = new __fpc_virtualclassmethod_pv_t324();
    Class byteArrayClass = Class.forName("[B");
    Class[] argTypes = {Class.class, byteArrayClass, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProvider.class};
    new __fpc_virtualclassmethod_pv_t324(type, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(invoker);
    invoker.invoke(algOID, kl, provider);
  }

  /**
   * OID form: lookups pass an empty parameter array and mode 0, and a null provider is picked by
   * the default manager for the OID.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class Self, byte[] algOID, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProvider provider) {
    TElCustomCryptoProvider prov;
    prov = provider;
    if (prov == null)
      prov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider4(algOID, SBUtils.emptyArray(), 0);
    kl.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algOID, SBUtils.emptyArray(), 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
    kl.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algOID, SBUtils.emptyArray(), 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
  }

  /**
   * Builds an invoker for the OID form of isAlgorithmSupported, using the byte[] class as the
   * parameter type.
   */
  public static boolean isAlgorithmSupported(Class type, byte[] algOID, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    __fpc_virtualclassmethod_pv_t308 invoker = new __fpc_virtualclassmethod_pv_t308();
    Class byteArrayClass = Class.forName("[B");
    Class[] argTypes = {Class.class, byteArrayClass, TElCustomCryptoProvider.class};
    new __fpc_virtualclassmethod_pv_t308(type, "isAlgorithmSupported__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(invoker);
    return invoker.invoke(algOID, provider);
  }

  /**
   * Asks the given provider, or the default manager when provider is null, about the OID with
   * empty parameters and mode 0.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class Self, byte[] algOID, TElCustomCryptoProvider provider) {
    return (provider != null) ? provider.isAlgorithmSupported(algOID, SBUtils.emptyArray(), 0)
        : SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algOID, SBUtils.emptyArray(), 0);
  }

  /**
   * Works from the number of bytes input reports as remaining, capped by count when count is
   * non-zero, so the total is known before the loop. Each pass reads up to 16384 bytes, decrypts
   * and writes; once the remaining count reaches zero, finalize output is written and the method
   * returns. A cancel from doProgress throws.
   */
  public final void decrypt(TElStream input, TElStream output, int count) {
    byte[] inBuf = new byte[0];
    byte[] outBuf = new byte[0];
    long streamRemaining;
    // determine the input stream size
    if (count != 0) {
      // With count 1000 and 600 bytes left in the stream, 600 bytes are processed.
      streamRemaining = SBUtils.min(count, SBStreams.streamBytesRemaining(input));
    } else {
      streamRemaining = SBStreams.streamBytesRemaining(input);
    }
    int outBufSize;
    // calculate the output buffer size to be sufficient to process any input
    if (FInputEncoding.fpcOrdinal() != 1 && FOutputEncoding.fpcOrdinal() != 1) {
      outBufSize = 16384;
    } else {
      outBufSize = estimatedOutputSize(16384, false);
    }
    inBuf = (byte[]) ArrayHelper.resize(inBuf, new byte[16384], false, true);
    outBuf = (byte[]) ArrayHelper.resize(outBuf, new byte[outBufSize], false, true);
    initializeDecryption();
    if (!doProgress(streamRemaining, 0L))
      throw new EElSymmetricCryptoError("Operation interrupted by user");
    long done = 0L;
    do {
      // The remaining count is checked at the top, so an empty input goes straight to finalize.
      if (streamRemaining <= 0L) {
        // output the tail data (if any)
        byte[][] outRef = new byte[1][];
        ArrayHelper.fillEmpty(outRef, 0);
        outRef[0] = outBuf;
        int finalized = finalizeDecryption(outRef, 0, outBufSize);
        byte[] tailBuf = outRef[0];
        if (finalized > 0)
          output.write(tailBuf, 0, finalized);
        if (!doProgress(done, done))
          throw new EElSymmetricCryptoError("Operation interrupted by user");
        return;
      }
      // The read size is taken from what remains, so the last read asks for the exact leftover.
      int bytesRead = input.read(inBuf, 0, (int) SBUtils.min(16384L, streamRemaining));
      long readLen = bytesRead;
      streamRemaining -= readLen;
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      outRef[0] = outBuf;
      int written = decryptUpdate(inBuf, 0, bytesRead, outRef, 0, outBufSize);
      outBuf = outRef[0];
      // output the chunk produced
      output.write(outBuf, 0, written);
      done += readLen;
    } while (doProgress(streamRemaining + done, done));
    // Reached only when a progress report after a piece answers false.
    throw new EElSymmetricCryptoError("Operation interrupted by user");
  }

  /**
   * Single pass into a caller-sized buffer of outSize bytes, trimmed to the count written; on the
   * Base64 route a positive outSize below the estimate throws.
   */
  public final byte[] decryptUpdate(byte[] inBuf, int inOffset, int inLength, int outSize) {
    byte[] result = (byte[]) ArrayHelper.resize(new byte[0], new byte[outSize], false, true);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.fillEmpty(resultRef, 0);
    resultRef[0] = result;
    int written = decryptUpdate(inBuf, inOffset, inLength, resultRef, 0, outSize);
    return (byte[]) ArrayHelper.resize(resultRef[0], new byte[written], false, true);
  }

  /**
   * Encrypts the bytes input reports as remaining, in 16384-byte pieces, writing each piece's
   * output and then the finalize output; the remaining count drives the loop, and a cancel from
   * doProgress throws.
   */
  public final void encrypt(TElStream input, TElStream output) {
    byte[] inBuf = new byte[0];
    byte[] outBuf = new byte[0];
    // determine the input stream size
    long streamRemaining = SBStreams.streamBytesRemaining(input);
    int bufSize;
    // calculate the output buffer size to be sufficient to process any input
    if (FInputEncoding.fpcOrdinal() != 1 && FOutputEncoding.fpcOrdinal() != 1) {
      bufSize = 16384;
    } else {
      // With Base64 on either side the buffer must hold the expanded output of a full 16384-byte
      // piece, so the estimate is used.
      bufSize = estimatedOutputSize(16384, true);
    }
    inBuf = (byte[]) ArrayHelper.resize(inBuf, new byte[16384], false, true);
    outBuf = (byte[]) ArrayHelper.resize(outBuf, new byte[bufSize], false, true);
    // now, encrypt in the streaming mode
    initializeEncryption();
    if (!doProgress(streamRemaining, 0L))
      throw new EElSymmetricCryptoError("Operation interrupted by user");
    long done = 0L;
    do {
      if (streamRemaining <= 0L) {
        // output the tail data (if any)
        byte[][] outRef = new byte[1][];
        ArrayHelper.fillEmpty(outRef, 0);
        outRef[0] = outBuf;
        int finalized = finalizeEncryption(outRef, 0, bufSize);
        byte[] tailBuf = outRef[0];
        if (finalized > 0)
          output.write(tailBuf, 0, finalized);
        if (!doProgress(done, done))
          throw new EElSymmetricCryptoError("Operation interrupted by user");
        return;
      }
      // Reads at most the remaining count, so the last piece is the leftover.
      int bytesRead = input.read(inBuf, 0, (int) SBUtils.min(16384L, streamRemaining));
      long readLen = bytesRead;
      streamRemaining -= readLen;
      byte[][] outRef = new byte[1][];
      ArrayHelper.fillEmpty(outRef, 0);
      outRef[0] = outBuf;
      int written = encryptUpdate(inBuf, 0, bytesRead, outRef, 0, bufSize);
      outBuf = outRef[0];
      // write to output stream
      output.write(outBuf, 0, written);
      done += readLen;
    } while (doProgress(streamRemaining + done, done));
    // Reached only when the progress handler cancels after a piece.
    throw new EElSymmetricCryptoError("Operation interrupted by user");
  }

  /**
   * Single pass into a buffer of outSize bytes chosen by the caller, trimmed to the bytes written.
   */
  public final byte[] encryptUpdate(byte[] inBuf, int inOffset, int inLength, int outSize) {
    byte[] result = (byte[]) ArrayHelper.resize(new byte[0], new byte[outSize], false, true);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.fillEmpty(resultRef, 0);
    resultRef[0] = result;
    int written = encryptUpdate(inBuf, inOffset, inLength, resultRef, 0, outSize);
    return (byte[]) ArrayHelper.resize(resultRef[0], new byte[written], false, true);
  }

  /**
   * Single finalize into outSize bytes; outSize 0 takes the sizing path, so the returned length is
   * an estimate and nothing is written.
   */
  public byte[] finalizeDecryption(int outSize) {
    byte[] tmpbuf = (byte[]) ArrayHelper.resize(new byte[0], new byte[outSize], false, true);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.fillEmpty(resultRef, 0);
    resultRef[0] = tmpbuf;
    int rc = finalizeDecryption(resultRef, 0, outSize);
    return (byte[]) ArrayHelper.resize(resultRef[0], new byte[rc], false, true);
  }

  /**
   * Single finalize into outSize bytes; as with decryption, outSize 0 yields only the size
   * estimate.
   */
  public byte[] finalizeEncryption(int outSize) {
    byte[] tmpbuf = (byte[]) ArrayHelper.resize(new byte[0], new byte[outSize], false, true);
    byte[][] resultRef = new byte[1][];
    ArrayHelper.fillEmpty(resultRef, 0);
    resultRef[0] = tmpbuf;
    int rc = finalizeEncryption(resultRef, 0, outSize);
    return (byte[]) ArrayHelper.resize(resultRef[0], new byte[rc], false, true);
  }

  /**
   * Same checks and defaults as the constructor taking a MAC algorithm, but FMACAlgorithm is
   * 32767, so initialize never sends a MAC parameter.
   */
  public TElSymmetricCrypto(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    FCryptoProvider = provider;
    if (!getSuitableCryptoProvider().isAlgorithmSupported(algId, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[]{Integer.valueOf(algId)}));
    FContext = null;
    FAlgID = algId;
    FMACAlgorithm = 32767;
    FMode = mode;
    FAlgOID = SBUtils.emptyArray();
    FNonce = SBUtils.emptyArray();
    FTagSize = 16;
    FPayloadSize = 0;
    FAssociatedDataSize = 0;
    init();
  }

  /**
   * Builds an invoker for the manager-aware create target without MAC algorithm and forwards the
   * arguments.
   */
  public static TElSymmetricCrypto create(Class type, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t396 invoker = new __fpc_virtualclassmethod_pv_t396();
    new __fpc_virtualclassmethod_pv_t396(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(algId, mode, manager, provider);
  }

  /**
   * Lookup target; Self is unused and the object comes from the manager-aware constructor without
   * MAC algorithm.
   */
  public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class Self, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    return new TElSymmetricCrypto(algId, mode, manager, provider);
  }

  public static byte[] decrypt(Class type, int algId, byte[] key, byte[] IV, TSBSymmetricCryptoMode mode, byte[] Value) {
    // A null Value counts as zero length; the call always passes TElSymmetricCrypto.class, which
    // the eight-argument form does not use.
    int valueLength = Value != null ? Value.length : 0;
    return decrypt(TElSymmetricCrypto.class, algId, key, IV, mode, Value, 0, valueLength);
  }

  public static byte[] encrypt(Class type, int algId, byte[] key, byte[] IV, TSBSymmetricCryptoMode mode, byte[] Value) {
    // A null Value counts as zero length before the offset form runs.
    int valueLength = Value != null ? Value.length : 0;
    return encrypt(TElSymmetricCrypto.class, algId, key, IV, mode, Value, 0, valueLength);
  }

  /**
   * Builds an invoker for the manager-aware OID form of getDefaultKeyAndBlockLengths, with byte[]
   * as the OID parameter type.
   */
  public static void getDefaultKeyAndBlockLengths(Class type, byte[] algOID, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    __fpc_virtualclassmethod_pv_t356 invoker = new __fpc_virtualclassmethod_pv_t356();
    Class byteArrayClass = Class.forName("[B");
    Class[] argTypes = {Class.class, byteArrayClass, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class};
    new __fpc_virtualclassmethod_pv_t356(type, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(invoker);
    invoker.invoke(algOID, kl, manager, provider);
  }

  /**
   * A null provider is chosen by manager, or by the default manager when manager is null, for the
   * OID with empty parameters and mode 0.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class Self, byte[] algOID, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    TElCustomCryptoProvider prov;
    prov = provider;
    if (prov == null)
      prov = (manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : manager).getSuitableProvider4(algOID, SBUtils.emptyArray(), 0);
    kl.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algOID, SBUtils.emptyArray(), 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
    kl.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algOID, SBUtils.emptyArray(), 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
  }

  /**
   * Builds an invoker for the manager-aware OID form of isAlgorithmSupported and returns its
   * Boolean result.
   */
  public static boolean isAlgorithmSupported(Class type, byte[] algOID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    __fpc_virtualclassmethod_pv_t340 invoker = new __fpc_virtualclassmethod_pv_t340();
    Class byteArrayClass = Class.forName("[B");
    Class[] argTypes = {Class.class, byteArrayClass, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class};
    new __fpc_virtualclassmethod_pv_t340(type, "isAlgorithmSupported__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(invoker);
    return invoker.invoke(algOID, manager, provider);
  }

  /**
   * Precedence is provider, then manager, then the default manager, each asked about the OID with
   * empty parameters and mode 0.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class Self, byte[] algOID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    return (provider != null) ? provider.isAlgorithmSupported(algOID, SBUtils.emptyArray(), 0)
        : manager == null
        ? SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algOID, SBUtils.emptyArray(), 0)
        : manager.isAlgorithmSupported(algOID, SBUtils.emptyArray(), 0);
  }

  /**
   * Stores manager and provider before the support check; FMACAlgorithm is 32767, so no MAC
   * parameter is ever sent.
   */
  public TElSymmetricCrypto(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    FCryptoProvider = provider;
    FCryptoProviderManager = manager;
    if (!getSuitableCryptoProvider().isAlgorithmSupported(algId, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[]{Integer.valueOf(algId)}));
    FContext = null;
    FAlgID = algId;
    FMACAlgorithm = 32767;
    FMode = mode;
    FAlgOID = SBUtils.emptyArray();
    FNonce = SBUtils.emptyArray();
    FTagSize = 16;
    FPayloadSize = 0;
    FAssociatedDataSize = 0;
    init();
  }

  /**
   * Builds an invoker for the mode-only create target and forwards mode and provider.
   */
  public static TElSymmetricCrypto create(Class type, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t386 invoker = new __fpc_virtualclassmethod_pv_t386();
    new __fpc_virtualclassmethod_pv_t386(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(mode, provider);
  }

  /**
   * Lookup target; the object comes from the mode-only constructor, which has no algorithm id or
   * OID set.
   */
  public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class Self, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    return new TElSymmetricCrypto(mode, provider);
  }

  /**
   * Creates a factory, a key material holder and a cipher from algId and mode, loads key and IV,
   * then runs decrypt twice: once with length 0 for the size and once into an array of that size.
   * Nested finally blocks free the cipher, then the key material, then the factory, even when
   * decryption throws.
   */
  public static byte[] decrypt(Class Self, int algId, byte[] key, byte[] IV, TSBSymmetricCryptoMode mode, byte[] Value, int offset, int valueLength) {
    byte[] result;
    TElSymmetricCrypto crypto;
    byte[] tmp;
    TElSymmetricCryptoFactory factory;
    TElSymmetricKeyMaterial keyMaterial;

    tmp = SBUtils.emptyArray();

    factory = new TElSymmetricCryptoFactory();
    try {
      keyMaterial = new TElSymmetricKeyMaterial(null);
      try {
        crypto = factory.createInstance(algId, mode);
        try {
          keyMaterial.setKey(key);
          keyMaterial.setIV(IV);
          // The cipher takes the key material by reference, which is why the cipher is freed
          // before the key material.
          crypto.setKeyMaterial(keyMaterial);

          byte[][] sizeRef = new byte[1][];
          ArrayHelper.fillEmpty(sizeRef, 0);
          sizeRef[0] = tmp;
          // Sizing pass: with outLength 0 decrypt returns its estimate and does not initialize.
          int size = crypto.decrypt(Value, offset, valueLength, sizeRef, 0, 0);
          byte[] sized = (byte[]) ArrayHelper.resize(sizeRef[0], new byte[size], false, true);

          byte[][] resultRef = new byte[1][];
          ArrayHelper.fillEmpty(resultRef, 0);
          resultRef[0] = sized;
          int written = crypto.decrypt(Value, offset, valueLength, resultRef, 0, size);
          // The estimate can exceed the real plaintext, for example when padding is removed, so
          // the array is trimmed to the bytes written.
          result = (byte[]) ArrayHelper.resize(resultRef[0], new byte[written], false, true);
        } finally {
          Object[] holder = {crypto};
          SBUtils.freeAndNil(holder);
        }
      } finally {
        Object[] holder = {keyMaterial};
        SBUtils.freeAndNil(holder);
      }
    } finally {
      Object[] holder = {factory};
      SBUtils.freeAndNil(holder);
    }
    return result;
  }

  /**
   * Encryption counterpart of the static decrypt helper: same objects, same two calls to encrypt
   * and the same reverse-order cleanup in finally blocks.
   */
  public static byte[] encrypt(Class Self, int algId, byte[] key, byte[] IV, TSBSymmetricCryptoMode mode, byte[] Value, int offset, int valueLength) {
    byte[] result;
    TElSymmetricCrypto crypto;
    byte[] tmp;
    TElSymmetricCryptoFactory factory;
    TElSymmetricKeyMaterial keyMaterial;

    tmp = SBUtils.emptyArray();

    factory = new TElSymmetricCryptoFactory();
    try {
      keyMaterial = new TElSymmetricKeyMaterial(null);
      try {
        crypto = factory.createInstance(algId, mode);
        try {
          keyMaterial.setKey(key);
          keyMaterial.setIV(IV);
          crypto.setKeyMaterial(keyMaterial);

          byte[][] sizeRef = new byte[1][];
          ArrayHelper.fillEmpty(sizeRef, 0);
          sizeRef[0] = tmp;
          // Sizing pass: returns the estimate only, including a padding block for block modes.
          int size = crypto.encrypt(Value, offset, valueLength, sizeRef, 0, 0);
          byte[] sized = (byte[]) ArrayHelper.resize(sizeRef[0], new byte[size], false, true);

          byte[][] resultRef = new byte[1][];
          ArrayHelper.fillEmpty(resultRef, 0);
          resultRef[0] = sized;
          int written = crypto.encrypt(Value, offset, valueLength, resultRef, 0, size);
          // Trimmed to the real ciphertext length, which can be below the estimate.
          result = (byte[]) ArrayHelper.resize(resultRef[0], new byte[written], false, true);
        } finally {
          Object[] holder = {crypto};
          SBUtils.freeAndNil(holder);
        }
      } finally {
        Object[] holder = {keyMaterial};
        SBUtils.freeAndNil(holder);
      }
    } finally {
      Object[] holder = {factory};
      SBUtils.freeAndNil(holder);
    }
    return result;
  }

  /**
   * Sets no algorithm: FAlgID is 32767 and FAlgOID is empty, and no support check is made. A
   * stream cipher always gets cmDefault, a block cipher with mode ordinal 0 gets cmCBC, and any
   * other mode is kept; getIsStreamCipher is not final, so a subclass can answer it.
   */
  public TElSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    FCryptoProvider = provider;
    if (!getIsStreamCipher()) {
      if (mode.fpcOrdinal() == 0)
        mode = TSBSymmetricCryptoMode.cmCBC;
    } else {
      mode = TSBSymmetricCryptoMode.cmDefault;
    }
    FMode = mode;
    FContext = null;
    // Key material starts as null, so setKeyMaterial must be called before either initialize
    // method.
    FKeyMaterial = null;
    FAlgOID = SBUtils.emptyArray();
    FMACAlgorithm = 32767;
    FAlgID = 32767;
    FNonce = SBUtils.emptyArray();
    FTagSize = 16;
    FPayloadSize = 0;
    FAssociatedDataSize = 0;
    init();
  }

  /**
   * Builds an invoker for the manager-aware mode-only create target and forwards mode, manager and
   * provider.
   */
  public static TElSymmetricCrypto create(Class type, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t416 invoker = new __fpc_virtualclassmethod_pv_t416();
    new __fpc_virtualclassmethod_pv_t416(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(mode, manager, provider);
  }

  /**
   * Lookup target; the object comes from the manager-aware mode-only constructor.
   */
  public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class Self, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    return new TElSymmetricCrypto(mode, manager, provider);
  }

  /**
   * Same mode rules and defaults as the provider-only mode constructor, with the manager stored
   * first so the stream-cipher query can use it.
   */
  public TElSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    FCryptoProvider = provider;
    FCryptoProviderManager = manager;
    if (!getIsStreamCipher()) {
      if (mode.fpcOrdinal() == 0)
        mode = TSBSymmetricCryptoMode.cmCBC;
    } else {
      mode = TSBSymmetricCryptoMode.cmDefault;
    }
    FMode = mode;
    FContext = null;
    FKeyMaterial = null;
    FAlgOID = SBUtils.emptyArray();
    FMACAlgorithm = 32767;
    FAlgID = 32767;
    FNonce = SBUtils.emptyArray();
    FTagSize = 16;
    FPayloadSize = 0;
    FAssociatedDataSize = 0;
    init();
  }

  /**
   * Builds an invoker for the OID form of create, with byte[] as the OID parameter type.
   */
  public static TElSymmetricCrypto create(Class type, byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    __fpc_virtualclassmethod_pv_t376 invoker = new __fpc_virtualclassmethod_pv_t376();
    Class byteArrayClass = Class.forName("[B");
    Class[] argTypes = {Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class};
    new __fpc_virtualclassmethod_pv_t376(type, "create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(invoker);
    return invoker.invoke(algOID, mode, provider);
  }

  /**
   * Lookup target; the object comes from the OID constructor.
   */
  public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class Self, byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    return new TElSymmetricCrypto(algOID, mode, provider);
  }

  /**
   * Checks support for the OID with empty parameters and the converted mode, and puts the OID as
   * text into the error message. FAlgID becomes 32767 and FAlgOID holds the caller's array
   * reference, which from then on selects the OID path everywhere.
   */
  public TElSymmetricCrypto(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    FCryptoProvider = provider;
    if (!getSuitableCryptoProvider().isAlgorithmSupported(algOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(algOID)}));
    FContext = null;
    FAlgID = 32767;
    FMACAlgorithm = 32767;
    FMode = mode;
    FAlgOID = algOID;
    FNonce = SBUtils.emptyArray();
    FTagSize = 16;
    FPayloadSize = 0;
    FAssociatedDataSize = 0;
    init();
  }

  /**
   * Builds an invoker for the manager-aware OID form of create and forwards all four arguments.
   */
  public static TElSymmetricCrypto create(Class type, byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    __fpc_virtualclassmethod_pv_t406 invoker = new __fpc_virtualclassmethod_pv_t406();
    Class byteArrayClass = Class.forName("[B");
    Class[] argTypes = {Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class};
    new __fpc_virtualclassmethod_pv_t406(type, "create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(invoker);
    return invoker.invoke(algOID, mode, manager, provider);
  }

  /**
   * Lookup target; the object comes from the manager-aware OID constructor.
   */
  public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class Self, byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    return new TElSymmetricCrypto(algOID, mode, manager, provider);
  }

  /**
   * Like the provider-only OID constructor, with the manager stored first so the support check can
   * use it.
   */
  public TElSymmetricCrypto(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    FCryptoProvider = provider;
    FCryptoProviderManager = manager;
    if (!getSuitableCryptoProvider().isAlgorithmSupported(algOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(algOID)}));
    FContext = null;
    FAlgID = 32767;
    FMACAlgorithm = 32767;
    FMode = mode;
    FAlgOID = algOID;
    FNonce = SBUtils.emptyArray();
    FTagSize = 16;
    FPayloadSize = 0;
    FAssociatedDataSize = 0;
    init();
  }

  /**
   * Empty; the static initialiser calls it when the class is loaded.
   */
  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void Destroy() {
    // Releases the context through the provider that created it and keeps whatever the provider
    // leaves in the holder; a context without a provider is left as it is.
    TElCustomCryptoContext context = FContext;
    if (context != null && context.getCryptoProvider() != null) {
      TElCustomCryptoProvider prov = FContext.getCryptoProvider();
      TElCustomCryptoContext[] contexts = {FContext};
      prov.releaseCryptoContext(contexts);
      FContext = contexts[0];
    }
    byte[][] oidRef = new byte[1][];
    ArrayHelper.fillEmpty(oidRef, 0);
    oidRef[0] = FAlgOID;
    byte[][] nonceRef = new byte[1][];
    ArrayHelper.fillEmpty(nonceRef, 0);
    nonceRef[0] = FNonce;
    // The OID and nonce arrays go to releaseArrays through holders and the fields take back what
    // is left, before the base class cleans up.
    SBUtils.releaseArrays(oidRef, nonceRef);
    FAlgOID = oidRef[0];
    FNonce = nonceRef[0];
    super.Destroy();
  }

  /**
   * Decrypts associated data plus ciphertext in one call for mode ordinals 5 to 8. With outLength
   * 0 it returns only the plaintext estimate; otherwise it sets CCM sizes when needed,
   * initializes, feeds the associated data in slices, clears the associated-data flag, feeds the
   * ciphertext in slices and finalizes. A finalize result of -1 throws an authentication error.
   */
  public int decryptAEAD(byte[] AD, int ADOffset, int ADLength, byte[] inBuf, int inOffset, int inLength, byte[][] outBuf, int outOffset, int outLength) {
    byte[] tmpbuf = new byte[0];
    if (FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5 && FMode.fpcOrdinal() != 8 && FMode.fpcOrdinal() != 7)
      throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
    int result;
    if (FOutputEncoding.fpcOrdinal() != 1 && FInputEncoding.fpcOrdinal() != 1) {
      // Binary on both sides: 116 bytes with a 16-byte tag give a 100-byte estimate.
      result = inLength - FTagSize;
    } else {
      // Base64 input of 160 characters counts as 120 bytes, so 104 after the tag; Base64 output
      // then turns 104 into (106 / 3) << 2 = 140.
      if (FInputEncoding.fpcOrdinal() != 0)
        result = inLength * 3 / 4 - FTagSize;
      else
        result = inLength - FTagSize;
      if (FOutputEncoding.fpcOrdinal() == 1)
        result = (result + 2) / 3 << 2;
    }
    // Input shorter than the tag would give a negative size, so it is clamped to 0.
    if (result < 0)
      result = 0;
    if (outLength != 0) {
      if (result > outLength)
        throw new EElSymmetricCryptoError("Output buffer too small");
      // Mode ordinal 6 needs both sizes before initialize, which copies them into the context
      // parameters.
      if (FMode.fpcOrdinal() == 6) {
        setAssociatedDataSize(ADLength);
        // With Base64 on either side, the estimate becomes the payload size only while the current
        // payload size is negative; with binary data the exact inLength minus tag size is used and
        // also replaces result.
        if (FOutputEncoding.fpcOrdinal() == 1 || FInputEncoding.fpcOrdinal() == 1) {
          if (getPayloadSize() < 0)
            setPayloadSize(result);
        } else {
          result = inLength - getTagSize();
          setPayloadSize(result);
        }
      }
      initializeDecryption();
      // Progress runs over associated data and ciphertext together, so the ciphertext loop starts
      // at the associated-data length.
      int totalSize = ADLength + inLength;
      if (ADLength > 0) {
        // Associated data is pushed through a one-byte scratch buffer whose content is discarded;
        // each update's return becomes the room offered for the next slice.
        byte[] adOut = (byte[]) ArrayHelper.resize(tmpbuf, new byte[1], false, true);
        int adOutSize = 1;
        while (ADLength > 0) {
          int chunkSize = (int) SBUtils.min((long) DECRYPT_AEAD_CHUNK_SIZE, (long) ADLength);
          byte[][] adRef = new byte[1][];
          ArrayHelper.fillEmpty(adRef, 0);
          adRef[0] = adOut;
          adOutSize = decryptUpdate(AD, ADOffset, chunkSize, adRef, 0, adOutSize);
          adOut = adRef[0];
          ADOffset += chunkSize;
          ADLength -= chunkSize;
          if (!doProgress(totalSize, totalSize - ADLength))
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
      }
      // Switches the context from associated data to payload before any ciphertext is fed; with
      // mode ordinal 5 or 6 this also brings the update calls back onto the Base64 route when
      // Base64 is set.
      setAssociatedData(false);
      int outPos = outOffset;
      do {
        if (inLength <= 0) {
          // Finalize gets at least 1 byte of room, because with 0 it would take its sizing path
          // and write nothing.
          int finalLength = outLength == 0 ? 1 : outLength;
          byte[][] outRef = new byte[1][];
          ArrayHelper.fillEmpty(outRef, 0);
          outRef[0] = outBuf[0];
          int finalized = finalizeDecryption(outRef, outPos, finalLength);
          outBuf[0] = outRef[0];
          // -1 from finalize is the authentication failure signal; any other count is added to the
          // span written.
          if (finalized == -1)
            throw new EElSymmetricCryptoError("Data authentication failed. Encrypted data may have been corrupted or altered.");
          return outPos + finalized - outOffset;
        }
        // Ciphertext slices are written one after another from outOffset, with outLength shrinking
        // by each slice's output.
        int chunkSize = (int) SBUtils.min((long) DECRYPT_AEAD_CHUNK_SIZE, (long) inLength);
        byte[][] outRef = new byte[1][];
        ArrayHelper.fillEmpty(outRef, 0);
        outRef[0] = outBuf[0];
        int written = decryptUpdate(inBuf, inOffset, chunkSize, outRef, outPos, outLength);
        outBuf[0] = outRef[0];
        inOffset += chunkSize;
        outPos += written;
        inLength -= chunkSize;
        outLength -= written;
      } while (doProgress(totalSize, totalSize - inLength));
      // Reached only when the progress handler cancels during the ciphertext loop.
      throw new EElSymmetricCryptoError("Operation interrupted by user");
    }
    return result;
  }

  /**
   * Returns true to continue. The cancel flag starts false and is passed to the handler, which may
   * set it; with no handler method assigned the answer is always true.
   */
  public final boolean doProgress(long max, long position) {
    TSBBoolean cancel = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(cancel);
    TSBProgressEvent event = FOnProgress;
    if (event.method.method != null)
      event.invoke(this, max, position, cancel);
    return TSBBoolean.not(cancel);
  }

  /**
   * Accepts mode ordinals 5, 6 and 8 only. The estimate is input plus tag: 100 bytes with a
   * 16-byte tag give 116, and with Base64 output (118 / 3) << 2 = 156; Base64 input counts
   * (inLength + 3) * 3 / 4 bytes. With outLength 0 only the estimate is returned.
   */
  public int encryptAEAD(byte[] AD, int ADOffset, int ADLength, byte[] inBuf, int inOffset, int inLength, byte[][] outBuf, int outOffset, int outLength) {
    byte[] tmpbuf = new byte[0];
    if (FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5 && FMode.fpcOrdinal() != 8)
      throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
    int result;
    if (FOutputEncoding.fpcOrdinal() != 1 && FInputEncoding.fpcOrdinal() != 1) {
      result = FTagSize + inLength;
    } else {
      if (FInputEncoding.fpcOrdinal() != 0) {
        int decodedLen = (inLength + 3) * 3 / 4;
        result = FTagSize + decodedLen;
      } else {
        result = FTagSize + inLength;
      }
      if (FOutputEncoding.fpcOrdinal() == 1) {
        result += 2;
        result = result / 3 << 2;
      }
    }
    if (outLength != 0) {
      if (result > outLength)
        throw new EElSymmetricCryptoError("Output buffer too small");
      // For mode ordinal 6 the payload size is inLength as given, set before initialize copies it
      // into the context.
      if (FMode.fpcOrdinal() == 6) {
        setAssociatedDataSize(ADLength);
        setPayloadSize(inLength);
      }
      initializeEncryption();
      int totalSize = ADLength + inLength;
      if (ADLength > 0) {
        // One-byte scratch buffer for associated data; its content is discarded and each update's
        // return becomes the next room.
        byte[] adOut = (byte[]) ArrayHelper.resize(tmpbuf, new byte[1], false, true);
        int adOutSize = 1;
        while (ADLength > 0) {
          int chunkSize = (int) SBUtils.min((long) ENCRYPT_AEAD_CHUNK_SIZE, (long) ADLength);
          byte[][] adRef = new byte[1][];
          ArrayHelper.fillEmpty(adRef, 0);
          adRef[0] = adOut;
          adOutSize = encryptUpdate(AD, ADOffset, chunkSize, adRef, 0, adOutSize);
          adOut = adRef[0];
          ADOffset += chunkSize;
          ADLength -= chunkSize;
          if (!doProgress(totalSize, totalSize - ADLength))
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
      }
      // Switches the context to payload input before the plaintext slices are fed.
      setAssociatedData(false);
      int outPos = outOffset;
      do {
        if (inLength <= 0) {
          byte[][] outRef = new byte[1][];
          ArrayHelper.fillEmpty(outRef, 0);
          outRef[0] = outBuf[0];
          // Finalize writes after the last slice with the room still left, and the result is the
          // span from outOffset.
          int finalized = finalizeEncryption(outRef, outPos, outLength);
          outBuf[0] = outRef[0];
          return outPos + finalized - outOffset;
        }
        int chunkSize = (int) SBUtils.min((long) ENCRYPT_AEAD_CHUNK_SIZE, (long) inLength);
        byte[][] outRef = new byte[1][];
        ArrayHelper.fillEmpty(outRef, 0);
        outRef[0] = outBuf[0];
        // Each plaintext slice's ciphertext is written at outPos, which then moves past it.
        int written = encryptUpdate(inBuf, inOffset, chunkSize, outRef, outPos, outLength);
        outBuf[0] = outRef[0];
        inOffset += chunkSize;
        outPos += written;
        inLength -= chunkSize;
        outLength -= written;
      } while (doProgress(totalSize, totalSize - inLength));
      // Reached only when the progress handler cancels during the plaintext loop.
      throw new EElSymmetricCryptoError("Operation interrupted by user");
    }
    return result;
  }

  /**
   * Upper-bound output size for inLength input bytes or characters: decode Base64 input, add a
   * padding block for block ciphers when encrypting, then encode for Base64 output. Example: 100
   * Base64 characters give 77 bytes; with a 16-byte block and padding ordinal 1, 77 + 16 - 13 =
   * 80; Base64 output makes (82 / 3) << 2 = 108.
   */
  public final int estimatedOutputSize(int inLength, boolean encrypting) {
    // Any input encoding other than ordinal 0 is treated as Base64 here.
    if (FInputEncoding.fpcOrdinal() != 0) {
      inLength += 3;
      inLength = inLength * 3 / 4;
    }
    try {
      // Stream ciphers and mode ordinals 3 and 4 keep the length unchanged.
      if (!getIsStreamCipher() && FMode.fpcOrdinal() != 4 && FMode.fpcOrdinal() != 3) {
        TElCustomCryptoContext context = FContext;
        int blockLen;
        // The block length comes from the live context when there is one, otherwise from the
        // provider's block-size property by OID or id with mode 0.
        if (context == null) {
          byte[] algOID = FAlgOID;
          if (algOID != null && algOID.length > 0)
            blockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, SBUtils.emptyArray(), 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
          else
            blockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        } else {
          blockLen = context.getBlockSize();
        }
        if (encrypting) {
          // Padding ordinals 1 and 2 always add bytes: an exact multiple such as 64 grows by a
          // whole block to 80.
          if (getPadding().fpcOrdinal() == 1 || getPadding().fpcOrdinal() == 2)
            inLength = inLength + blockLen - inLength % blockLen;
          else
          if (getPadding().fpcOrdinal() != 0)
            throw new EElSymmetricCryptoError("Internal exception");
        } else {
          // Decryption only validates the padding ordinal; the estimate is not reduced for padding
          // that will be removed.
          if (getPadding().fpcOrdinal() != 1 && getPadding().fpcOrdinal() != 2 && getPadding().fpcOrdinal() != 0)
            throw new EElSymmetricCryptoError("Internal exception");
        }
      }
    } finally {
      // Base64 output scaling runs in the finally block; 16 bytes give (18 / 3) << 2 = 24
      // characters.
      if (FOutputEncoding.fpcOrdinal() == 1) {
        inLength += 2;
        inLength = inLength / 3 << 2;
      }
    }
    return inLength;
  }

  public int getAlgID() {
    return FAlgID;
  }

  /**
   * Reads the associated-data flag from the context; with no context it is false, so the update
   * methods only skip Base64 for associated data after initialize.
   */
  public final boolean getAssociatedData() {
    boolean result;
    if (FContext != null)
      result = SBCryptoProvUtils.getBoolFromBuffer(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA), null), false);
    else
      result = false;
    return result;
  }

  /**
   * Reads the context's value once a context exists; before that it returns the field that
   * initialize will send.
   */
  public final int getAssociatedDataSize() {
    int result = 0;
    if (FContext != null)
      result = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), null), 0);
    else
      result = FAssociatedDataSize;
    return result;
  }

  /**
   * Unlike estimatedOutputSize, the provider lookup passes the converted mode, so modes can answer
   * differently here.
   */
  public final int getBlockSize() {
    int result = 0;
    byte[] algParams = SBUtils.emptyArray();
    if (FContext == null)
      if (FAlgOID != null && FAlgOID.length > 0)
        result = SBCryptoProvUtils.getIntegerPropFromBuffer(getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, algParams, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
      else
        result = SBCryptoProvUtils.getIntegerPropFromBuffer(getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
    else
      result = FContext.getBlockSize();
    return result;
  }

  /**
   * Reads the context property when a context exists, else the stored field.
   */
  public final boolean getCTRLittleEndian() {
    boolean result = false;
    if (FContext != null)
      result = SBCryptoProvUtils.getBoolFromBuffer(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), null), false);
    else
      result = FCTRLittleEndian;
    return result;
  }

  public TElCustomCryptoProvider getCryptoProvider() {
    return FCryptoProvider;
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager() {
    return FCryptoProviderManager;
  }

  public TSBSymmetricCryptoEncoding getInputEncoding() {
    return FInputEncoding;
  }

  /**
   * Delegates to getNetIsStreamCipher; both are overridable, so a subclass can answer for either.
   */
  public boolean getIsStreamCipher() {
    return getNetIsStreamCipher();
  }

  public TElSymmetricKeyMaterial getKeyMaterial() {
    return FKeyMaterial;
  }

  /**
   * Default key size from the provider by OID or id with the converted mode, or the context's key
   * size once one exists.
   */
  public final int getKeySize() {
    int result = 0;
    byte[] algParams = SBUtils.emptyArray();
    if (FContext == null)
      if (FAlgOID != null && FAlgOID.length > 0)
        result = SBCryptoProvUtils.getIntegerPropFromBuffer(getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, algParams, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
      else
        result = SBCryptoProvUtils.getIntegerPropFromBuffer(getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
    else
      result = FContext.getKeySize();
    return result;
  }

  public int getMACAlgorithm() {
    return FMACAlgorithm;
  }

  /**
   * With a context, reports the context's own mode converted back, rather than FMode.
   */
  public final TSBSymmetricCryptoMode getMode() {
    TSBSymmetricCryptoMode result = TSBSymmetricCryptoMode.cmDefault;
    result = (FContext == null) ? FMode : SBSymmetricCrypto.convertSymmetricCryptoMode(FContext.getMode());
    return result;
  }

  /**
   * Algorithm class 2 counts as a stream cipher; the class comes from the context when present,
   * else from the provider by OID or id.
   */
  public boolean getNetIsStreamCipher() {
    boolean result = false;
    if (FContext != null) {
      if (FContext.getAlgorithmClass() == 2)
        result = true;
    } else {
      if (FAlgOID != null && FAlgOID.length > 0) {
        if (getSuitableCryptoProvider().getAlgorithmClass(FAlgOID, SBUtils.emptyArray()) == 2)
          result = true;
      } else if (getSuitableCryptoProvider().getAlgorithmClass(FAlgID) == 2)
        result = true;
    }
    return result;
  }

  /**
   * After initialize, returns the context's nonce property rather than the stored FNonce.
   */
  public final byte[] getNonce() {
    byte[] result = null;
    if (FContext == null)
      result = FNonce;
    else
      result = FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), null);
    return result;
  }

  /**
   * Returns a deep copy, so changing it does not change this object; setOnProgress is the way to
   * install a handler.
   */
  public TSBProgressEvent getOnProgress() {
    TSBProgressEvent result;
    result = new TSBProgressEvent();
    FOnProgress.fpcDeepCopy(result);
    return result;
  }

  public TSBSymmetricCryptoEncoding getOutputEncoding() {
    return FOutputEncoding;
  }

  /**
   * Reports the context's padding converted back when a context exists, otherwise FPadding.
   */
  public final TSBSymmetricCipherPadding getPadding() {
    TSBSymmetricCipherPadding result = TSBSymmetricCipherPadding.cpNone;
    result = (FContext == null) ? FPadding : SBSymmetricCrypto.convertSymmetricCipherPadding(FContext.getPadding());
    return result;
  }

  /**
   * Reads the payload size from the context once one exists, otherwise the stored field.
   */
  public final int getPayloadSize() {
    int result = 0;
    if (FContext != null)
      result = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), null), 0);
    else
      result = FPayloadSize;
    return result;
  }

  /**
   * Precedence: an explicit provider wins; with no manager, the key material's provider is next
   * and then the default manager's default; with a manager, the key material's provider is used
   * only if the manager allows it, else the manager's default.
   */
  public TElCustomCryptoProvider getSuitableCryptoProvider() {
    TElCustomCryptoProvider result;
    result = FCryptoProvider;
    if (result == null) {
      if (FCryptoProviderManager == null) {
        if (FKeyMaterial != null && FKeyMaterial.FProvider != null)
          result = FKeyMaterial.FProvider;
        else
          result = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
      } else
      if (FKeyMaterial != null && FKeyMaterial.FProvider != null && FCryptoProviderManager.isProviderAllowed(FKeyMaterial.FProvider))
        result = FKeyMaterial.FProvider;
      else
        result = FCryptoProviderManager.getDefaultCryptoProvider();
    }
    return result;
  }

  /**
   * Reads the tag size from the context once one exists, otherwise FTagSize.
   */
  public final int getTagSize() {
    int result = 0;
    if (FContext != null)
      result = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), null), 0);
    else
      result = FTagSize;
    return result;
  }

  /**
   * Resets padding to PKCS5, CTR little-endian to false and both encodings to binary; every
   * constructor except the empty one ends with this call.
   */
  public void init() {
    FPadding = TSBSymmetricCipherPadding.cpPKCS5;
    FCTRLittleEndian = false;
    FInputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
    FOutputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
  }

  /**
   * Creates a decryption context from the key material and the stored settings, releasing any
   * earlier context first, then applies padding, CTR endianness and fresh Base64 state. Must run
   * before decryptUpdate or finalizeDecryption.
   */
  public void initializeDecryption() {
    TElCPParameters parms;
    // if FContext has already been instantiated earlier, release it now
    if (FContext != null && FContext.getCryptoProvider() != null) {
      TElCustomCryptoProvider prov = FContext.getCryptoProvider();
      TElCustomCryptoContext[] contexts = {FContext};
      prov.releaseCryptoContext(contexts);
      FContext = contexts[0];
    }
    // Checked after the old context is released, so a failure here leaves FContext in whatever
    // state the release left it.
    if (FKeyMaterial == null)
      throw new EElSymmetricCryptoError("Key material is not set");
    parms = new TElCPParameters();
    try {
      // Mode ordinals 5 to 8 send nonce and tag size; ordinal 6 also sends the associated-data and
      // payload sizes, so those must be set first.
      if (FMode.fpcOrdinal() == 6 || FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 8 || FMode.fpcOrdinal() == 7) {
        parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), FNonce, (byte) 0);
        parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(FTagSize), (byte) 0);
        if (FMode.fpcOrdinal() == 6) {
          parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(FAssociatedDataSize), (byte) 0);
          parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(FPayloadSize), (byte) 0);
        }
      }
      // Only the RC4 subclass can ask for keystream bytes to be skipped, and only a positive count
      // is sent.
      if (this instanceof TElRC4SymmetricCrypto && ((TElRC4SymmetricCrypto) this).getSkipKeystreamBytes() > 0)
        parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBCryptoProvUtils.getBufferFromInteger(((TElRC4SymmetricCrypto) this).getSkipKeystreamBytes()), (byte) 0);
      if (FMACAlgorithm != 32767)
        parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_MACALGORITHM), SBCryptoProvUtils.getBufferFromInteger(FMACAlgorithm), (byte) 0);
      // A non-empty OID selects the OID form; otherwise FAlgID is used.
      FContext = FAlgOID != null && FAlgOID.length != 0 ?
        getSuitableCryptoProvider().decryptInit(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, parms, new TSBProgressFunc(), null) :
        getSuitableCryptoProvider().decryptInit(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, parms, new TSBProgressFunc(), null);
    } finally {
      // The parameter list is freed even if context creation throws.
      Object[] holder = {parms};
      SBUtils.freeAndNil(holder);
    }
    // Padding and CTR endianness come from the fields, so values set only on an earlier context
    // are not carried over.
    FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
    FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(FCTRLittleEndian));
    // Base64 state is reset only for the sides that use it, so every operation starts with empty
    // coder contexts.
    if (FInputEncoding.fpcOrdinal() == 1)
      SBEncoding.b64InitializeDecoding(FInB64Ctx);
    if (FOutputEncoding.fpcOrdinal() == 1)
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
  }

  /**
   * Encryption counterpart of initializeDecryption: same release, key check, parameter set and
   * post-creation settings, with encryptInit creating the context.
   */
  public void initializeEncryption() {
    TElCPParameters parms;
    // if FContext has already been instantiated earlier, release it now
    if (FContext != null && FContext.getCryptoProvider() != null) {
      TElCustomCryptoProvider prov = FContext.getCryptoProvider();
      TElCustomCryptoContext[] contexts = {FContext};
      prov.releaseCryptoContext(contexts);
      FContext = contexts[0];
    }
    if (FKeyMaterial == null)
      throw new EElSymmetricCryptoError("Key material is not set");
    parms = new TElCPParameters();
    try {
      // AEAD modes 5 to 8 send nonce and tag size, and ordinal 6 adds the CCM sizes.
      if (FMode.fpcOrdinal() == 6 || FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 8 || FMode.fpcOrdinal() == 7) {
        parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), FNonce, (byte) 0);
        parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(FTagSize), (byte) 0);
        if (FMode.fpcOrdinal() == 6) {
          parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(FAssociatedDataSize), (byte) 0);
          parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(FPayloadSize), (byte) 0);
        }
      }
      if (this instanceof TElRC4SymmetricCrypto && ((TElRC4SymmetricCrypto) this).getSkipKeystreamBytes() > 0)
        parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBCryptoProvUtils.getBufferFromInteger(((TElRC4SymmetricCrypto) this).getSkipKeystreamBytes()), (byte) 0);
      if (FMACAlgorithm != 32767)
        parms.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_MACALGORITHM), SBCryptoProvUtils.getBufferFromInteger(FMACAlgorithm), (byte) 0);
      // OID path when FAlgOID is non-empty, id path otherwise.
      FContext = FAlgOID != null && FAlgOID.length != 0 ?
        getSuitableCryptoProvider().encryptInit(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, parms, new TSBProgressFunc(), null) :
        getSuitableCryptoProvider().encryptInit(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, parms, new TSBProgressFunc(), null);
    } finally {
      Object[] holder = {parms};
      SBUtils.freeAndNil(holder);
    }
    FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
    FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(FCTRLittleEndian));
    // Base64 input is decoded before encryption, so the decoder is reset here as well as the
    // output encoder.
    if (FInputEncoding.fpcOrdinal() == 1)
      SBEncoding.b64InitializeDecoding(FInB64Ctx);
    if (FOutputEncoding.fpcOrdinal() == 1)
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
  }

  /**
   * Has no effect before initialize, since the flag exists only as a context property.
   */
  public final void setAssociatedData(boolean value) {
    if (FContext != null)
      FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA), SBCryptoProvUtils.getBufferFromBool(value));
  }

  /**
   * Stored in the field for the next initialize and pushed to a live context as well.
   */
  public final void setAssociatedDataSize(int value) {
    FAssociatedDataSize = value;
    if (FContext != null)
      FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(value));
  }

  /**
   * Writes to only one place: the field before initialize, the context after; a value set on a
   * context is lost at the next initialize.
   */
  public final void setCTRLittleEndian(boolean value) {
    if (FContext == null)
      FCTRLittleEndian = value;
    else
      FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(value));
  }

  public void setCryptoProvider(TElCustomCryptoProvider value) {
    FCryptoProvider = value;
  }

  public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
    FCryptoProviderManager = value;
  }

  public void setInputEncoding(TSBSymmetricCryptoEncoding value) {
    FInputEncoding = value;
  }

  /**
   * Stored by reference; the key material also takes part in provider choice through its
   * FProvider.
   */
  public void setKeyMaterial(TElSymmetricKeyMaterial value) {
    FKeyMaterial = value;
  }

  /**
   * Stores a clone of value, while a live context receives value itself.
   */
  public final void setNonce(byte[] value) {
    FNonce = SBBufferUtils.cloneArray(value);
    if (FContext != null)
      FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), value);
  }

  public void setOnProgress(TSBProgressEvent value) {
    // Copies value into the existing FOnProgress object rather than keeping the caller's object.
    value.fpcDeepCopy(FOnProgress);
  }

  public void setOutputEncoding(TSBSymmetricCryptoEncoding value) {
    FOutputEncoding = value;
  }

  /**
   * Before initialize the field changes; afterwards only the context does, and the next initialize
   * reapplies FPadding.
   */
  public final void setPadding(TSBSymmetricCipherPadding value) {
    if (FContext == null)
      FPadding = value;
    else
      FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(value));
  }

  /**
   * Kept in the field for the next initialize and pushed to a live context.
   */
  public final void setPayloadSize(int value) {
    FPayloadSize = value;
    if (FContext != null)
      FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(value));
  }

  /**
   * Kept in the field and pushed to a live context, so getTagSize sees it either way.
   */
  public final void setTagSize(int value) {
    FTagSize = value;
    if (FContext != null)
      FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(value));
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked, so the original object is thrown as it is; the RuntimeException
    // return type lets callers write throw rethrow(thrown).
    throw (T) thrown;
  }

  /**
   * Typed wrapper for the int form of isAlgorithmSupported: packs algId and provider into an
   * Object array and casts the result to Boolean.
   */
  public static final class __fpc_virtualclassmethod_pv_t300 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t300(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t300(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t300() {}
    public final boolean invoke(int algId, TElCustomCryptoProvider provider) { return (Boolean) invokeObjectFunc(new Object[]{algId, provider}); }
  }

  /**
   * Typed wrapper for the OID form of isAlgorithmSupported with a provider.
   */
  public static final class __fpc_virtualclassmethod_pv_t308 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t308(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t308(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t308() {}
    public final boolean invoke(byte[] algOID, TElCustomCryptoProvider provider) { return (Boolean) invokeObjectFunc(new Object[]{algOID, provider}); }
  }

  /**
   * Typed wrapper for the id form of getDefaultKeyAndBlockLengths; the result is ignored because
   * the target fills kl.
   */
  public static final class __fpc_virtualclassmethod_pv_t316 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t316(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t316(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t316() {}
    public final void invoke(int algId, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProvider provider) { invokeObjectFunc(new Object[]{algId, kl, provider}); }
  }

  /**
   * Typed wrapper for the OID form of getDefaultKeyAndBlockLengths with a provider; kl is filled
   * by the target.
   */
  public static final class __fpc_virtualclassmethod_pv_t324 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t324(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t324(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t324() {}
    public final void invoke(byte[] algOID, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProvider provider) { invokeObjectFunc(new Object[]{algOID, kl, provider}); }
  }

  /**
   * Typed wrapper for the manager-aware id form of isAlgorithmSupported.
   */
  public static final class __fpc_virtualclassmethod_pv_t332 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t332(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t332(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t332() {}
    public final boolean invoke(int algId, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) { return (Boolean) invokeObjectFunc(new Object[]{algId, manager, provider}); }
  }

  /**
   * Typed wrapper for the manager-aware OID form of isAlgorithmSupported.
   */
  public static final class __fpc_virtualclassmethod_pv_t340 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t340(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t340(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t340() {}
    public final boolean invoke(byte[] algOID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) { return (Boolean) invokeObjectFunc(new Object[]{algOID, manager, provider}); }
  }

  /**
   * Typed wrapper for the manager-aware id form of getDefaultKeyAndBlockLengths.
   */
  public static final class __fpc_virtualclassmethod_pv_t348 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t348(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t348(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t348() {}
    public final void invoke(int algId, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) { invokeObjectFunc(new Object[]{algId, kl, manager, provider}); }
  }

  /**
   * Typed wrapper for the manager-aware OID form of getDefaultKeyAndBlockLengths.
   */
  public static final class __fpc_virtualclassmethod_pv_t356 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t356(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t356(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t356() {}
    public final void invoke(byte[] algOID, TElSymmetricKeyAndBlockLengths kl, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) { invokeObjectFunc(new Object[]{algOID, kl, manager, provider}); }
  }

  /**
   * Typed wrapper for create by id and mode; the result is cast back to TElSymmetricCrypto.
   */
  public static final class __fpc_virtualclassmethod_pv_t366 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t366(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t366(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t366() {}
    public final TElSymmetricCrypto invoke(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) { return (TElSymmetricCrypto) invokeObjectFunc(new Object[]{algId, mode, provider}); }
  }

  /**
   * Typed wrapper for create by OID and mode with a provider.
   */
  public static final class __fpc_virtualclassmethod_pv_t376 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t376(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t376(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t376() {}
    public final TElSymmetricCrypto invoke(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) { return (TElSymmetricCrypto) invokeObjectFunc(new Object[]{algOID, mode, provider}); }
  }

  /**
   * Typed wrapper for the mode-only create with a provider.
   */
  public static final class __fpc_virtualclassmethod_pv_t386 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t386(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t386(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t386() {}
    public final TElSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) { return (TElSymmetricCrypto) invokeObjectFunc(new Object[]{mode, provider}); }
  }

  /**
   * Typed wrapper for create by id and mode with manager and provider.
   */
  public static final class __fpc_virtualclassmethod_pv_t396 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t396(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t396(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t396() {}
    public final TElSymmetricCrypto invoke(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) { return (TElSymmetricCrypto) invokeObjectFunc(new Object[]{algId, mode, manager, provider}); }
  }

  /**
   * Typed wrapper for create by OID and mode with manager and provider.
   */
  public static final class __fpc_virtualclassmethod_pv_t406 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t406(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t406(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t406() {}
    public final TElSymmetricCrypto invoke(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) { return (TElSymmetricCrypto) invokeObjectFunc(new Object[]{algOID, mode, manager, provider}); }
  }

  /**
   * Typed wrapper for the mode-only create with manager and provider.
   */
  public static final class __fpc_virtualclassmethod_pv_t416 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t416(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t416(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t416() {}
    public final TElSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) { return (TElSymmetricCrypto) invokeObjectFunc(new Object[]{mode, manager, provider}); }
  }

  /**
   * Typed wrapper for create by id, MAC algorithm and mode with a provider.
   */
  public static final class __fpc_virtualclassmethod_pv_t426 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t426(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t426(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t426() {}
    public final TElSymmetricCrypto invoke(int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) { return (TElSymmetricCrypto) invokeObjectFunc(new Object[]{algId, macAlgorithm, mode, provider}); }
  }

  /**
   * Typed wrapper for create by id, MAC algorithm and mode with manager and provider.
   */
  public static final class __fpc_virtualclassmethod_pv_t436 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t436(MethodRecord rec) { super(rec); }
    public __fpc_virtualclassmethod_pv_t436(Object __fpcvcmOwner, String __fpcvcmName, Class[] __fpcvcmArgTypes) { super(__fpcvcmOwner, __fpcvcmName, __fpcvcmArgTypes); }
    public __fpc_virtualclassmethod_pv_t436() {}
    public final TElSymmetricCrypto invoke(int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) { return (TElSymmetricCrypto) invokeObjectFunc(new Object[]{algId, macAlgorithm, mode, manager, provider}); }
  }
}
