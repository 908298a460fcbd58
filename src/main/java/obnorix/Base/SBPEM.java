/*
 * Reads and writes PEM-armoured data. decode locates the BEGIN line and takes its label as the
 * type. When a Proc-Type header opens the body it parses the DEK-Info cipher name and hex IV,
 * derives a key from the passphrase with deriveKey and decrypts; otherwise it only base64-decodes.
 * encodeEx does the reverse: it optionally encrypts with a random IV, writes the Proc-Type and
 * DEK-Info headers, base64-encodes and wraps the result between BEGIN and END lines carrying the
 * same label. The holder-based and boolean overloads copy their arguments into one-element arrays
 * and delegate, and raisePEMError turns decode's int status into an exception.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
 * All members are static, and the only shared state is the byte constants set up at class load.
 */
final public class SBPEM {
  /**
   * The four error codes are consecutive from 7425, which raisePEMError relies on when it
   * subtracts 7425 to choose the message.
   */
  static public final int PEM_DECODE_RESULT_OK = 0;
  static public final int PEM_DECODE_RESULT_INVALID_FORMAT = 7425;
  static public final int PEM_DECODE_RESULT_INVALID_PASSPHRASE = 7426;
  static public final int PEM_DECODE_RESULT_NOT_ENOUGH_SPACE = 7427;
  static public final int PEM_DECODE_RESULT_UNKNOWN_CIPHER = 7428;
  /**
   * Messages that raisePEMError pairs with the matching status codes.
   */
  final static String sInvalidPEMFormat = "Invalid file format (possibly not a PEM?)";
  final static String sUnknownCipher = "Unsupported data encryption method";
  final static String sIncorrectPassphrase = "Incorrect password";
  final static String sNotEnoughBufferSpace = "Not enough buffer space";
  final static String PEM_END_CERTIFICATE_LINE_STR = "-----END CERTIFICATE-----";
  final static String PEM_BEGIN_CERTIFICATE_LINE_STR = "-----BEGIN CERTIFICATE-----";

  /**
   * Filled by internalInitialize at class load and emptied by internalFinalize.
   */
  public static TByteArrayConst PEM_BEGIN_CERTIFICATE_LINE = new TByteArrayConst();
  public static TByteArrayConst PEM_END_CERTIFICATE_LINE = new TByteArrayConst();

  /**
   * Marker that decode's header loop searches for to find the DEK-Info line; it is populated at
   * class load.
   */
  static TByteArrayConst PEM_BUFFER_DEK_INFO = new TByteArrayConst();
  /**
   * Eleven characters long, the exact prefix length that isPEMSequence compares.
   */
  static String pemBeginStr = "-----BEGIN ";
  
  static {
    // Runs once when the class loads, so the search constants are populated before any decode
    // call.
    internalInitialize();
  };
    /**
     * OutLength carries the caller's capacity in and the decoded length out, and Type receives the
     * header label; both are copied back whatever status the inner decode returns.
     */
    final public static int decode(byte[] Input, byte[] Output,  String Passphrase, TSBInteger OutLength, TSBString Type) {
      int RetVal;
      byte [][] Output_ = new byte [1][];
      ArrayHelper.initByteArrays(Output_, 0);
      Output_[0] = Output;
      int [] OutLength_ = new int [] {OutLength.value};
      String [] Type_ = new String [1];
      ArrayHelper.initStrings(Type_, 0);
      Type_[0] = Type.value;
      RetVal = decode(Input, Output_, Passphrase, OutLength_, Type_);
      OutLength.value = OutLength_[0];
      Type.value = Type_[0];
      return RetVal;
    }
    /**
     * OutLength is read before the call and written after it, so on a false result it holds
     * whatever length encodeEx left there, such as the size it needed.
     */
    final public static boolean encode(byte[] Input, byte[] Output,  TSBInteger OutLength, String Header, boolean Encrypt, String Passphrase) {
      boolean RetVal;
      byte [][] Output_ = new byte [1][];
      ArrayHelper.initByteArrays(Output_, 0);
      Output_[0] = Output;
      int [] OutLength_;
      OutLength_ = new int [] {OutLength.value};
      RetVal = encode(Input, Output_, OutLength_, Header, Encrypt, Passphrase);
      OutLength.value = OutLength_[0];
      return RetVal;
    }
    /**
     * Fixes the mode to cmCBC and copies both the array and the length back, so with OutLength[0]
     * = -1 the caller receives the array that encodeEx allocates.
     */
    final public static boolean encodeEx(byte[] Input, byte[][] Output, int[] OutLength, String Header, int Algorithm, String Passphrase) {
      boolean RetVal;
      byte [][] Output_ = new byte [1][];
      ArrayHelper.initByteArrays(Output_, 0);
      Output_[0] = Output[0];
      int [] OutLength_ = new int [1];
      OutLength_ = new int [] {OutLength[0]};
      RetVal = encodeEx(Input, Output_, OutLength_, Header, Algorithm, TSBSymmetricCryptoMode.cmCBC, Passphrase);
      Output[0] = Output_[0];
      OutLength[0] = OutLength_[0];
      return RetVal;
    }
    final public static void internalInitialize() {
      // The calls are nested so that each one receives the previous constant, a target field and
      // the next string; "DEK-Info:", the begin line and the end line land in the three fields in
      // that order.
      ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst("DEK-Info:"), PEM_BUFFER_DEK_INFO, "-----BEGIN CERTIFICATE-----"), PEM_BEGIN_CERTIFICATE_LINE, "-----END CERTIFICATE-----").fpcDeepCopy(PEM_END_CERTIFICATE_LINE);
    }
    /**
     * Returns one of the PEM_DECODE_RESULT codes. On entry OutLength[0] is the capacity for the
     * decoded bytes; on success it holds the final length and Output[0] is resized to exactly that
     * length. Type[0] receives the text between the BEGIN marker and the dashes that follow it.
     * Every temporary array, the derived key included, is released in the finally block on every
     * exit.
     */
    final public static int decode(byte[] Input, byte[][] Output, String Passphrase, int[] OutLength, String[] Type) {
      int Result = 0;
      byte[] IV = new byte[0];
      byte[] Key = new byte[0];
      byte[] TrimmedInput = new byte[0];
      byte[] CurLine = new byte[0];
      byte[] Prev = new byte[0];
      byte[] Buffer = new byte[0];
      byte[] TempBuffer2 = new byte[0];
      try {
        int FiveDashesIndex = -1;
        int MarkerFollowPos = -1;
        {
          int InLen = Input != null ? Input.length : 0;
          // Works on a copy, so the slicing below leaves the caller's Input untouched; a null
          // Input becomes an empty copy, fails the search and returns INVALID_FORMAT.
          TrimmedInput = (byte[]) ArrayHelper.resizeArray(TrimmedInput, new byte[InLen], false, true);
          SBBufferUtils.sbMove(Input, 0, TrimmedInput, 0, InLen);
          FiveDashesIndex = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.BeginLineByteArray), TrimmedInput, 0);
        }
        if (FiveDashesIndex >= 0) {
          // The dashes are searched only after the BEGIN marker, so the bytes between the two
          // become the type label.
          MarkerFollowPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.FiveDashesByteArray), TrimmedInput, FiveDashesIndex + SBUtils.constLength(SBConstants.BeginLineByteArray));
        } else {
          Result = PEM_DECODE_RESULT_INVALID_FORMAT;
          return Result;
        }
        if (MarkerFollowPos >= 0) {
          // count the whitespace that follows the closing dashes of the header line
          int toSkip = 0;
          // Example: if the closing dashes are followed by CR, LF and then data, toSkip ends at 2
          // and the remainder starts at the first data byte.
          for (int k = MarkerFollowPos + SBUtils.constLength(SBConstants.FiveDashesByteArray); k <= (TrimmedInput != null ? (TrimmedInput.length - 1) : -1); k++) { 
            // Only CR, LF, space and tab count as whitespace; the first other byte stops the
            // count.
            if (((((((int)(TrimmedInput[k]))))&0xFF) == 13) || ((((((int)(TrimmedInput[k]))))&0xFF) == 10) || ((((((int)(TrimmedInput[k]))))&0xFF) == 32) || ((((((int)(TrimmedInput[k]))))&0xFF) == 9)) { 
              toSkip++;
            } else {
              break;
            }

          }
          // The label must be taken before TrimmedInput is replaced on the next line, because the
          // indexes refer to the unsliced copy.
          Type[0] = SBUtils.stringOfBytes(SBStrUtils.sbCopy(TrimmedInput, FiveDashesIndex + SBUtils.constLength(SBConstants.BeginLineByteArray), MarkerFollowPos - FiveDashesIndex - SBUtils.constLength(SBConstants.BeginLineByteArray)));
          TrimmedInput = SBStrUtils.sbCopy(TrimmedInput, (MarkerFollowPos + SBUtils.constLength(SBConstants.FiveDashesByteArray) + toSkip), TrimmedInput != null ? TrimmedInput.length : 0);
        } else {
          Result = PEM_DECODE_RESULT_INVALID_FORMAT;
          return Result;
        }
        // sbPos gives -1 when the text is absent. Any position other than 0, whether absent or
        // further down, therefore selects the plain base64 path, and only a Proc-Type at the very
        // start of the remainder selects the encrypted path.
        if (SBStrUtils.sbPos(SBUtils.bytesOfString("Proc-Type"), TrimmedInput, 0) != 0) {
          int EncLen = -1;
          // The body ends where the end marker begins, and the LF form is tried before the CR
          // form. If neither is found, Buffer stays empty and an empty body is decoded.
          EncLen = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFEndLineByteArray), TrimmedInput, 0);
          if (EncLen < 0) {
            EncLen = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CREndLineByteArray), TrimmedInput, 0);
          }
          if (EncLen >= 0) {
            Buffer = (byte[]) ArrayHelper.resizeArray(Buffer, new byte[EncLen], false, true);
            SBBufferUtils.sbMove(TrimmedInput, 0, Buffer, 0, EncLen);
          }
          {
            // Decodes straight into the caller's Output, with OutLength as the capacity. Status 3
            // maps to NOT_ENOUGH_SPACE and every other non-zero status to INVALID_FORMAT. Output
            // is resized to the reported length before the status is checked.
            int st = SBEncoding.base64Decode(Buffer, Output, OutLength, true);
            Output[0] = (byte[]) ArrayHelper.resizeArray(Output[0], new byte[OutLength[0]], false, true);
            switch (st) {
              case 0: {
                break;
              }
              case 3: {
                Result = PEM_DECODE_RESULT_NOT_ENOUGH_SPACE;
                return Result;
              }
              default: {
                Result = PEM_DECODE_RESULT_INVALID_FORMAT;
                return Result;
              }
            }
          }
        } else {
          int EncLen = -1;
          int BodyPos = -1;
          // BodyPos marks the blank line between the encryption headers and the body. The
          // separators are tried in this order, so a CRCRLFCRCRLF separator is found before its
          // CRLFCRLF tail could match.
          BodyPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRCRLFCRCRLFByteArray), TrimmedInput, 0);
          if (BodyPos < 0) {
            BodyPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFLFByteArray), TrimmedInput, 0);
            if (BodyPos < 0) {
              BodyPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), TrimmedInput, 0);
            }
          }
          // CurLine now holds only the header block that comes before the blank line.
          CurLine = SBBufferUtils.cloneArray(TrimmedInput, 0, BodyPos);
          // drop the header lines that precede the DEK-Info line
          do {
            {
              // Three cases are handled here. If DEK-Info is further in, everything through the
              // first LF is dropped and the loop repeats. If DEK-Info is absent (-1), the result
              // is INVALID_FORMAT. If DEK-Info is at position 0, CurLine is cut at its next LF, if
              // any, and the loop ends.
              if (SBStrUtils.sbPos(TByteArrayConst.assign(PEM_BUFFER_DEK_INFO), CurLine, 0) > 0) { 
                Prev = CurLine;
                CurLine = SBBufferUtils.cloneArray(Prev, SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFByteArray), Prev, 0) + 1, Prev != null ? Prev.length : 0);
                {
                  byte[][] s1 = new byte[1][];
                  ArrayHelper.initByteArrays(s1, 0);
                  s1[0] = Prev;
                  SBUtils.releaseArray(s1);
                  Prev = s1[0];
                }
                continue;
              } else if (SBStrUtils.sbPos(TByteArrayConst.assign(PEM_BUFFER_DEK_INFO), CurLine, 0) != 0) { 
                Result = PEM_DECODE_RESULT_INVALID_FORMAT;
                return Result;
              }
              int LinePos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFByteArray), CurLine, 0);
              if (LinePos >= 0) { 
                Prev = CurLine;
                CurLine = SBBufferUtils.cloneArray(Prev, 0, LinePos);
                {
                  byte[][] s1 = new byte[1][];
                  ArrayHelper.initByteArrays(s1, 0);
                  s1[0] = Prev;
                  SBUtils.releaseArray(s1);
                  Prev = s1[0];
                }
              }
              break;
            }

          } while(true);
          {
            Prev = CurLine;
            // Drops everything up to and including the first space, which turns a line such as
            // "DEK-Info: AES-128-CBC,<hex>" into "AES-128-CBC,<hex>".
            CurLine = SBBufferUtils.cloneArray(Prev, SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), Prev, 0) + 1);
            byte[][] s1 = new byte[1][];
            ArrayHelper.initByteArrays(s1, 0);
            s1[0] = Prev;
            SBUtils.releaseArray(s1);
            Prev = s1[0];
          }
          int Algorithm = 0;
          TSBSymmetricCryptoMode Mode = TSBSymmetricCryptoMode.cmCBC;
          // The text before the comma names the cipher, and only an exact match is accepted.
          // DES-EDE3-CFB is the only name that selects cmCFB8; an unlisted name returns
          // UNKNOWN_CIPHER.
          int ColPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CommaByteArray), CurLine, 0);
          Prev = SBBufferUtils.cloneArray(CurLine, 0, ColPos);
          if (SBBufferUtils.compareContent(SBUtils.bytesOfString("DES-CBC"), Prev)) { 
            Algorithm = 28674;
            Mode = TSBSymmetricCryptoMode.cmCBC;
          } else if (SBBufferUtils.compareContent(SBUtils.bytesOfString("DES-EDE3-CBC"), Prev)) { 
            Algorithm = 28675;
            Mode = TSBSymmetricCryptoMode.cmCBC;
          } else if (SBBufferUtils.compareContent(SBUtils.bytesOfString("DES-EDE3-CFB"), Prev)) { 
            Algorithm = 28675;
            Mode = TSBSymmetricCryptoMode.cmCFB8;
          } else if (SBBufferUtils.compareContent(SBUtils.bytesOfString("AES-128-CBC"), Prev)) { 
            Algorithm = 28677;
            Mode = TSBSymmetricCryptoMode.cmCBC;
          } else if (SBBufferUtils.compareContent(SBUtils.bytesOfString("AES-192-CBC"), Prev)) { 
            Algorithm = 28678;
            Mode = TSBSymmetricCryptoMode.cmCBC;
          } else if (SBBufferUtils.compareContent(SBUtils.bytesOfString("AES-256-CBC"), Prev)) { 
            Algorithm = 28679;
            Mode = TSBSymmetricCryptoMode.cmCBC;
          } else {
            Result = PEM_DECODE_RESULT_UNKNOWN_CIPHER;
            return Result;
          }
          // Everything after the comma is read as hex. An odd-length string yields an empty IV,
          // which the block-size check below rejects as INVALID_FORMAT.
          Prev = SBBufferUtils.cloneArray(CurLine, ColPos + 1);
          IV = hexBufferToBuffer(Prev);
          {
            byte[][] s1 = new byte[1][];
            ArrayHelper.initByteArrays(s1, 0);
            s1[0] = Prev;
            SBUtils.releaseArray(s1);
            Prev = s1[0];
          }
          // The ciphertext buffer takes the caller's capacity from OutLength[0], so the decoded
          // ciphertext has to fit that stated capacity; otherwise status 3 gives NOT_ENOUGH_SPACE.
          TempBuffer2 = (byte[]) ArrayHelper.resizeArray(TempBuffer2, new byte[OutLength[0]], false, true);
          {
            EncLen = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFEndLineByteArray), TrimmedInput, 0);
            if (EncLen < 0) {
              EncLen = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CREndLineByteArray), TrimmedInput, 0);
            }
          }
          if (EncLen >= 0) {
            // Counts from two bytes past the separator start up to the end marker. Example: an
            // LFLF separator at 40 and an end marker at 100 copy the 58 bytes from 42 to 99.
            int BodyLen = EncLen - BodyPos - 2;
            Buffer = (byte[]) ArrayHelper.resizeArray(Buffer, new byte[BodyLen], false, true);
            SBBufferUtils.sbMove(TrimmedInput, BodyPos + 2, Buffer, 0, BodyLen);
          }
          {
            byte[][] s1 = new byte[1][];
            ArrayHelper.initByteArrays(s1, 0);
            s1[0] = TempBuffer2;
            // Status 1 is listed on its own here but gives INVALID_FORMAT, the same as the default
            // branch.
            int st = SBEncoding.base64Decode(Buffer, s1, OutLength);
            TempBuffer2 = s1[0];
            switch (st) {
              case 0: {
                break;
              }
              case 1: {
                Result = PEM_DECODE_RESULT_INVALID_FORMAT;
                return Result;
              }
              case 3: {
                Result = PEM_DECODE_RESULT_NOT_ENOUGH_SPACE;
                return Result;
              }
              default: {
                Result = PEM_DECODE_RESULT_INVALID_FORMAT;
                return Result;
              }
            }
          }
          // Output is sized to the decoded ciphertext length; i passes that room to decrypt and is
          // then replaced by the count decrypt returns.
          Output[0] = (byte[]) ArrayHelper.resizeArray(Output[0], new byte[OutLength[0]], false, true);
          int i = OutLength[0];
          TElSymmetricCrypto Crypto = null;
          {
            TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
            // If createInstance throws, defaultExceptionHandler decides whether the exception
            // propagates; otherwise the cipher is reported as UNKNOWN_CIPHER. The factory is freed
            // on both paths.
            try  {
              Crypto = fact.createInstance(Algorithm, Mode);
            }
            catch (Exception e)  {
              if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
              }
              Result = PEM_DECODE_RESULT_UNKNOWN_CIPHER;
              return Result;
            }
            finally {
              {
                Object[] obj = new Object[] {fact};
                SBUtils.freeAndNil(obj);
                fact = (TElSymmetricCryptoFactory) obj[0];
              }
            }
          }
          int bs;
          {
            TElSymmetricKeyMaterial KeyMat = new TElSymmetricKeyMaterial(null);
            try  {
              {
                // The key comes from the passphrase salted with the IV, by the same deriveKey call
                // that encodeEx makes, so the same passphrase and IV reproduce the key. An IV
                // whose length differs from the block size is rejected after derivation.
                Key = deriveKey(SBUtils.bytesOfString(Passphrase), IV, Crypto.getKeySize());
                bs = Crypto.getBlockSize();
                if ((IV != null ? IV.length : 0) != bs) {
                  Result = PEM_DECODE_RESULT_INVALID_FORMAT;
                  return Result;
                }
                KeyMat.setKey(Key);
                KeyMat.setIV(IV);
                Crypto.setKeyMaterial(KeyMat);
                // Padding is off, so decrypt returns every block. In CBC mode the padding is
                // stripped by hand below, and CFB output is kept whole.
                Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                int decLen = OutLength[0];
                // decLen is the number of ciphertext bytes to read. The return value replaces i as
                // the count of plaintext bytes written to Output.
                i = Crypto.decrypt(TempBuffer2, 0, decLen, Output, 0, i);
              }
            }
            finally {
              {
                // The cipher and the key material are freed whether decrypt returns or throws.
                Object[] obj = new Object[] {Crypto};
                SBUtils.freeAndNil(obj);
                Crypto = (TElSymmetricCrypto) obj[0];
                obj = new Object[] {KeyMat};
                SBUtils.freeAndNil(obj);
                KeyMat = (TElSymmetricKeyMaterial) obj[0];
              }
            }
          }
          // Ordinal 2 is the mode chosen above for the -CBC names, and every other mode keeps all
          // i decrypted bytes.
          if (Mode.fpcOrdinal() != 2) {
            OutLength[0] = i;
          } else {
            // in CBC mode the last decrypted byte holds the padding length
            int PaddingLen = ((((int)(Output[0][i - 1])))&0xFF);
            // A padding byte larger than the block size is reported as a wrong passphrase.
            // Example: with block size 16 and i = 48, a last byte of 5 leaves 43 bytes, a last
            // byte of 0 keeps all 48, and 200 returns INVALID_PASSPHRASE.
            if (PaddingLen > bs) {
              Result = PEM_DECODE_RESULT_INVALID_PASSPHRASE;
              return Result;
            }
            Output[0] = (byte[]) ArrayHelper.resizeArray(Output[0], new byte[((OutLength[0] = i - PaddingLen))], false, true);
          }
          int len = OutLength[0];
          if (len < 0) {
            Result = PEM_DECODE_RESULT_INVALID_PASSPHRASE;
            return Result;
          }
        }
        Result = PEM_DECODE_RESULT_OK;
        return Result;
      }
      finally {
        {
          byte[][] obj = new byte[][] {IV};
          SBUtils.releaseArray(obj);
          IV = obj[0];
          obj = new byte[][] {Key};
          SBUtils.releaseArray(obj);
          Key = obj[0];
          obj = new byte[][] {TrimmedInput};
          SBUtils.releaseArray(obj);
          TrimmedInput = obj[0];
          obj = new byte[][] {CurLine};
          SBUtils.releaseArray(obj);
          CurLine = obj[0];
          obj = new byte[][] {Prev};
          SBUtils.releaseArray(obj);
          Prev = obj[0];
          obj = new byte[][] {TempBuffer2};
          SBUtils.releaseArray(obj);
          TempBuffer2 = obj[0];
          obj = new byte[][] {Buffer};
          SBUtils.releaseArray(obj);
          Buffer = obj[0];
        }
      }
    }
    /**
     * Encrypt selects 28675, the constant decode uses for DES-EDE3-CBC, while false selects 28682,
     * which encodeEx treats as no encryption. Either way the six-argument encodeEx fixes the mode
     * to cmCBC, and Output and OutLength are copied back afterwards.
     */
    final public static boolean encode(byte[] Input, byte[][] Output, int[] OutLength, String Header, boolean Encrypt, String Passphrase) {
      boolean RetVal;
      int Algorithm = 0;
      if (Encrypt) {
        Algorithm = 28675;
      } else {
        Algorithm = 28682;
      }
      byte[][] TempOut = new byte[1][];
      ArrayHelper.initByteArrays(TempOut, 0);
      TempOut[0] = Output[0];
      int[] TempOutLength = new int[1];
      TempOutLength = new int[] {OutLength[0]};
      RetVal = encodeEx(Input, TempOut, TempOutLength, Header, Algorithm, Passphrase);
      Output[0] = TempOut[0];
      OutLength[0] = TempOutLength[0];
      return RetVal;
    }
    /**
     * Writes the opening line, the optional encryption headers, the base64 body and the closing
     * line into Output[0]. An OutLength[0] of -1 allocates an array of exact size, and a value at
     * least the needed size writes into the existing array. A smaller value writes nothing and
     * returns false with OutLength[0] set to the size required, so the caller can retry. An
     * unsupported algorithm and mode pair returns false with OutLength[0] = 0.
     */
    final public static boolean encodeEx(byte[] Input, byte[][] Output, int[] OutLength, String Header, int Algorithm, TSBSymmetricCryptoMode Mode, String Passphrase) {
      boolean Result = false;
      byte[] TempResult = new byte[0];
      byte[] BufStr = new byte[0];
      byte[] IV = new byte[0];
      byte[] Key = SBUtils.emptyArray();
      byte[] Param3 = SBUtils.emptyArray();
      byte[] Param2 = SBUtils.emptyArray();
      try {
        // Ordinal 0 is treated as unset and replaced by cmCBC.
        if (Mode.fpcOrdinal() == 0) {
          Mode = TSBSymmetricCryptoMode.cmCBC;
        }
        if (Algorithm == 28682) {
          // the data is stored without encryption
          TempResult = (byte[]) ArrayHelper.resizeArray(TempResult, new byte[(Input != null ? Input.length : 0)], false, true);
          SBBufferUtils.sbMove(Input, 0, TempResult, 0, TempResult != null ? TempResult.length : 0);
          // With an empty Param2, no Proc-Type or DEK-Info lines are written before the body.
          Param2 = new byte[0];
        } else {
          String DEKStr = "";
          // Only ordinals 2 and 4 pass. Ordinal 2 needs one of the five listed algorithm
          // constants. Ordinal 4 names DES-EDE3-CFB for 28675 and leaves DEKStr empty for any
          // other algorithm, which is still encrypted.
          switch (Mode.fpcOrdinal()) {
            case 0x2: {
              switch (Algorithm) {
                case 28674: {
                  DEKStr = "DEK-Info: DES-CBC,";
                  break;
                }
                case 28675: {
                  DEKStr = "DEK-Info: DES-EDE3-CBC,";
                  break;
                }
                case 28677: {
                  DEKStr = "DEK-Info: AES-128-CBC,";
                  break;
                }
                case 28678: {
                  DEKStr = "DEK-Info: AES-192-CBC,";
                  break;
                }
                case 28679: {
                  DEKStr = "DEK-Info: AES-256-CBC,";
                  break;
                }
                default: {
                  OutLength[0] = 0;
                  Result = false;
                  return Result;
                }
              }
              break;
            }
            case 0x4: {
              if (Algorithm == 28675) {
                DEKStr = "DEK-Info: DES-EDE3-CFB,";
              } else {
                DEKStr = "";
              }
              break;
            }
            default: {
              OutLength[0] = 0;
              Result = false;
              return Result;
            }
          }
          TElSymmetricCrypto Crypto = null;
          {
            TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
            try  {
              Crypto = fact.createInstance(Algorithm, Mode);
            }
            catch (Exception E)  {
              if (SBBaseClasses.defaultExceptionHandler(E, "")) {
                throw E;
              }
              OutLength[0] = 0;
              Result = false;
              return Result;
            }
            finally {
              {
                Object[] obj = new Object[] {fact};
                SBUtils.freeAndNil(obj);
                fact = (TElSymmetricCryptoFactory) obj[0];
              }
            }
          }
          {
            // A fresh random one-block IV is drawn on each call and also serves as the salt for
            // deriveKey, so the same input and passphrase give different ciphertext each time.
            IV = (byte[]) ArrayHelper.resizeArray(IV, new byte[Crypto.getBlockSize()], false, true);
            SBRandom.sbRndGenerate(IV, 0, IV != null ? IV.length : 0);
            Key = deriveKey(SBUtils.bytesOfString(Passphrase), IV, Crypto.getKeySize());
            TElSymmetricKeyMaterial KeyMat = new TElSymmetricKeyMaterial(null);
            KeyMat.setKey(Key);
            KeyMat.setIV(IV);
            Crypto.setKeyMaterial(KeyMat);
            // PKCS5 padding in ordinal 2 produces the final padding-length byte that decode
            // strips; the other modes are unpadded.
            if (Mode.fpcOrdinal() == 2) {
              Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
            } else {
              Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
            }
            try  {
              // the first call only reports the size of the encrypted data
              byte[][] s1 = new byte[1][];
              ArrayHelper.initByteArrays(s1, 0);
              s1[0] = TempResult;
              int l = Crypto.encrypt(Input, 0, Input != null ? Input.length : 0, s1, 0, 0);
              TempResult = s1[0];
              TempResult = (byte[]) ArrayHelper.resizeArray(TempResult, new byte[(l)], false, true);
              {
                byte[][] s2 = new byte[1][];
                ArrayHelper.initByteArrays(s2, 0);
                s2[0] = TempResult;
                // The second call writes into the buffer sized by the first, and the array is then
                // trimmed to the length that call returns.
                l = Crypto.encrypt(Input, 0, (Input != null ? Input.length : 0), s2, 0, l);
                TempResult = s2[0];
                TempResult = (byte[]) ArrayHelper.resizeArray(TempResult, new byte[(l)], false, true);
              }
            }
            finally {
              {
                Object[] obj = new Object[] {Crypto};
                SBUtils.freeAndNil(obj);
                Crypto = (TElSymmetricCrypto) obj[0];
                obj = new Object[] {KeyMat};
                SBUtils.freeAndNil(obj);
                KeyMat = (TElSymmetricKeyMaterial) obj[0];
              }
            }
            {
              // The header block is the Proc-Type line, the DEK-Info prefix, the IV as two hex
              // digits per byte and then a CRLFCRLF separator, one of those decode searches for.
              // Example: an 8-byte IV adds 16 hex digits after the comma.
              Param2 = SBUtils.bytesOfString("Proc-Type: 4,ENCRYPTED\r\n");
              Param3 = SBUtils.bytesOfString(DEKStr);
              byte[] TempStr2 = SBBufferUtils.sbConcatArrays(Param2, Param3);
              {
                byte[][] s1 = new byte[1][];
                ArrayHelper.initByteArrays(s1, 0);
                s1[0] = Param2;
                SBUtils.releaseArray(s1);
                Param2 = s1[0];
              }
              {
                byte[][] s1 = new byte[1][];
                ArrayHelper.initByteArrays(s1, 0);
                s1[0] = Param3;
                SBUtils.releaseArray(s1);
                Param3 = s1[0];
              }
              {
                // Each pass appends one byte's two hex digits and releases the previous partial
                // string.
                for (int i = 0; i <= (IV != null ? IV.length : 0) - 1; i++) { 
                  Param3 = SBUtils.bytesOfString(SBUtils.intToHex(IV[i] & 0xFF, 2));
                  byte[] TempStr3 = SBBufferUtils.sbConcatArrays(TempStr2, Param3);
                  {
                    byte[][] s1 = new byte[1][];
                    ArrayHelper.initByteArrays(s1, 0);
                    s1[0] = TempStr2;
                    SBUtils.releaseArray(s1);
                    TempStr2 = s1[0];
                  }
                  {
                    byte[][] s1 = new byte[1][];
                    ArrayHelper.initByteArrays(s1, 0);
                    s1[0] = Param3;
                    SBUtils.releaseArray(s1);
                    Param3 = s1[0];
                  }
                  TempStr2 = TempStr3;
                }

              }
              Param2 = SBBufferUtils.sbConcatArrays(TempStr2, TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray));
              {
                byte[][] s1 = new byte[1][];
                ArrayHelper.initByteArrays(s1, 0);
                s1[0] = TempStr2;
                SBUtils.releaseArray(s1);
                TempStr2 = s1[0];
              }
            }
          }
        }
        {
          // the first call only reports the size of the encoded data
          byte[][] s1 = new byte[1][];
          ArrayHelper.initByteArrays(s1, 0);
          s1[0] = BufStr;
          int[] l = new int[1];
          l = new int[] {0};
          SBEncoding.base64Encode(TempResult, s1, l, true);
          BufStr = s1[0];
          BufStr = (byte[]) ArrayHelper.resizeArray(BufStr, new byte[(l[0])], false, true);
          {
            byte[][] s2 = new byte[1][];
            ArrayHelper.initByteArrays(s2, 0);
            s2[0] = BufStr;
            int[] l2 = new int[] {
                l[0]
            };
            // The second call uses the size from the first as its capacity. If it reports failure,
            // the method falls through and returns false with OutLength unchanged.
            boolean Encoded = SBEncoding.base64Encode(TempResult, s2, l2, true);
            BufStr = s2[0];
            if (Encoded) { 
              BufStr = (byte[]) ArrayHelper.resizeArray(BufStr, new byte[(l2[0])], false, true);
              Param3 = SBUtils.bytesOfString(Header);
              // TempStr1 is the opening line followed by the encryption headers, if any. TempStr2
              // is the closing part built from CR, the LF end-line constant, the header text,
              // dashes and CRLF, so the same Header labels both ends.
              byte[] TempStr1 = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray), Param3, TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), TByteArrayConst.assign_2(SBConstants.CRLFByteArray), Param2);
              {
                byte[][] s3 = new byte[1][];
                ArrayHelper.initByteArrays(s3, 0);
                s3[0] = Param3;
                SBUtils.releaseArray(s3);
                Param3 = s3[0];
              }
              Param3 = SBUtils.bytesOfString(Header);
              byte[] TempStr2 = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.CRByteArray), TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), Param3, TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
              {
                byte[][] s3 = new byte[1][];
                ArrayHelper.initByteArrays(s3, 0);
                s3[0] = Param3;
                SBUtils.releaseArray(s3);
                Param3 = s3[0];
              }
              // Example: a 30-byte opening part, a 31-byte closing part and 100 base64 bytes give
              // a TotalLen of 161.
              int TotalLen = (TempStr1 != null ? TempStr1.length : 0) + (TempStr2 != null ? TempStr2.length : 0) + l2[0];
              // an OutLength of -1 lets the output buffer be allocated here
              if (OutLength[0] >= TotalLen || (OutLength[0] == -1)) { 
                if (OutLength[0] == -1) {
                  Output[0] = (byte[]) ArrayHelper.resizeArray(Output[0], new byte[TotalLen], false, true);
                }
                // The pieces are copied in order: the opening part, then the base64 body, then the
                // closing part.
                SBBufferUtils.sbMove(TempStr1, 0, Output[0], 0, TempStr1 != null ? TempStr1.length : 0);
                SBBufferUtils.sbMove(BufStr, 0, Output[0], (TempStr1 != null ? TempStr1.length : 0), BufStr != null ? BufStr.length : 0);
                SBBufferUtils.sbMove(TempStr2, 0, Output[0], (TempStr1 != null ? TempStr1.length : 0) + (BufStr != null ? BufStr.length : 0), TempStr2 != null ? TempStr2.length : 0);
                OutLength[0] = TotalLen;
                Result = true;
                return Result;
              } else { 
                // Nothing is written; only the required size is reported, and false is returned
                // below.
                OutLength[0] = TotalLen;
              }
            }
          }
        }
        Result = false;
        return Result;
      }
      finally {
        {
          byte[][] obj = new byte[][] {TempResult};
          SBUtils.releaseArray(obj);
          TempResult = obj[0];
          obj = new byte[][] {BufStr};
          SBUtils.releaseArray(obj);
          BufStr = obj[0];
          obj = new byte[][] {Key};
          SBUtils.releaseArray(obj);
          Key = obj[0];
          obj = new byte[][] {IV};
          SBUtils.releaseArray(obj);
          IV = obj[0];
        }
      }
    }
    /**
     * Maps '0'..'9' to 0..9 by subtracting 48 and 'A'..'F' to 10..15 by subtracting 55; any other
     * byte, lowercase letters included, counts as 0. Left becomes the high nibble, so '3' and 'F'
     * give 0x3F, which is 63.
     */
    final public static byte hexBytesToSym(HexNestedVars HexNestedVars, byte Left, byte Right) {
      byte result;
      byte b1 = 0;
      byte b2 = 0;
      if ((((((int)(Left)))&0xFF) >= 65 ) && (((((int)(Left)))&0xFF) <= 70 )) {
        b1 = (byte)((((((int)(Left)))&0xFF) - 55&0xFF));
      } else {
        if ((((((int)(Left)))&0xFF) >= 48 ) && (((((int)(Left)))&0xFF) <= 57 )) {
          b1 = (byte)((((((int)(Left)))&0xFF) - 48&0xFF));
        } else {
          b1 = 0;
        }
      }
      if ((((((int)(Right)))&0xFF) >= 65 ) && (((((int)(Right)))&0xFF) <= 70 )) {
        b2 = (byte)((((((int)(Right)))&0xFF) - 55&0xFF));
      } else {
        if ((((((int)(Right)))&0xFF) >= 48 ) && (((((int)(Right)))&0xFF) <= 57 )) {
          b2 = (byte)((((((int)(Right)))&0xFF) - 48&0xFF));
        } else {
          b2 = 0;
        }
      }
      result = (byte)((((((int)((byte)((((b1&0xFF) << 4))&0xFF) | b2&0xFF)))&0xFF)));
      return result;
    }
    private static void finalizeImplicit() {
    }
    /**
     * Fills KeySize bytes by chaining hashes. Each round hashes the previous digest (none in the
     * first round), the passphrase and the first 8 IV bytes, then copies digest bytes until the
     * key is full. Example: were the digest 20 bytes, a KeySize of 32 would take two rounds,
     * filling bytes 0..19 and then 20..31. A KeySize of 0 returns an empty array without hashing.
     */
    final public static byte[] deriveKey(byte[] Passphrase, byte[] IV, int KeySize) {
      byte[] i = new byte[0];
      TElHashFunction Hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
      i = (byte[]) ArrayHelper.resizeArray(i, new byte[KeySize], false, true);
      byte[] Digest = new byte[0];
      try {
        {
          int b = 0;
          while (KeySize > b) {
            // each round hashes the previous digest, the passphrase and the salt
            if ((Digest != null ? Digest.length : 0) > 0) {
              Hash.update(Digest, 0, Digest != null ? Digest.length : 0);
            }
            Hash.update(Passphrase, 0, Passphrase != null ? Passphrase.length : 0);
            if (((IV != null) && ((IV != null ? IV.length : 0) > 0))) {
              // Only the first 8 IV bytes serve as salt, even when the IV is a longer block.
              Hash.update(IV, 0, 8);
            }
            Digest = Hash.finish();
            // The reset lets the same hash object begin the next round from a clean state.
            Hash.reset();
            for (int a = 0; KeySize > b && (Digest != null ? Digest.length : 0) > a; a++, b++) { 
              i[b] = (byte)(((((int)(Digest[a])))&0xFF));
            }

          }

        }
        {
          Object[] obj = new Object[] {Hash};
          SBUtils.freeAndNil(obj);
          Hash = (TElHashFunction) obj[0];
        }
        return i;
      }
      finally {
        {
          byte[][] s = new byte[][] {Digest};
          SBUtils.releaseArray(s);
          Digest = s[0];
        }
      }
    }
    /**
     * Two hex characters make one byte, so "0A1B" gives {0x0A, 0x1B}. An odd length yields an
     * empty array, and null or empty input yields a zero-length array.
     */
    final public static byte[] hexBufferToBuffer(byte[] HexBuf) {
      byte[] result;
      HexNestedVars HexNestedVars = new HexNestedVars();
      result = new byte[0];
      if ((HexBuf != null ? HexBuf.length : 0) % 2 == 0) { 
        result = (byte[]) ArrayHelper.resizeArray(result, new byte[((HexBuf != null ? HexBuf.length : 0) >>> 1)], false, true);
        int i = 0;
        {
          while ((result != null ? result.length : 0) - 1 >= i) {
            result[i] = (byte)(((((int)(hexBytesToSym(HexNestedVars, (byte)(((((int)(HexBuf[i * 2]))))&0xFF), (byte)(((((int)(HexBuf[(i * 2 + 1)]))))&0xFF)))))&0xFF));
            i++;
          }

        }
      } else { 
        result = SBUtils.emptyArray();
      }
      return result;
    }
    /**
     * Replaces the three constants with empty copies, undoing internalInitialize.
     */
    final public static void internalFinalize() {
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(PEM_BUFFER_DEK_INFO);
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(PEM_BEGIN_CERTIFICATE_LINE);
      TByteArrayConst.assign((byte[]) null).fpcDeepCopy(PEM_END_CERTIFICATE_LINE);
    }
    /**
     * Checks len bytes from offset as base64 text. CR and LF are skipped, at most two '=' are
     * allowed, alphabet characters are allowed only before any '=', and zero bytes only after one.
     * Any other byte, such as a space or tab, gives false, and an empty range gives true. Example:
     * "QQ==" passes, while "QQ=A" fails at the A.
     */
    final public static boolean isBase64Sequence(byte[] data, int offset, int len) {
      boolean result;
      int padCount = 0;
      result = true;
      for (int b = 0; b <= (len - 1); b++) { 
        char c;
        c = (char)(((((int)(data[offset + b]))))&0xFF);
        if (c == 0) { 
          // zero bytes are only accepted after the padding
          if (padCount > 0) {
            continue;
          }
          result = false;
          return result;
        }
        char CR = (char)('\r');
        if (c == CR) { 
          continue;
        }
        char LF = (char)('\n');
        if (c == LF) { 
          continue;
        }
        if (c == '=') { 
          if (padCount >= 2) {
            result = false;
            return result;
          }
          padCount++;
          continue;
        }
        if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')) || (c == '+') || (c == '/')) { 
          // no data characters may follow the padding
          if (padCount == 0) {
            continue;
          }
        }
        result = false;
        return result;
      }

      return result;
    }
    /**
     * Applies the isBase64Sequence rules to two-byte characters whose second byte must be zero,
     * stepping two bytes at a time. The result starts false and becomes true only when the whole
     * range passes.
     */
    final public static boolean isBase64UnicodeSequence(byte[] data, int offset, int len) {
      boolean result;
      int padCount = 0;
      result = false;
      for (int b = 0; b <= (len - 1); b += 2) { 
        if (data[offset + b + 1] != 0) { 
          return result;
        }
        char c;
        c = (char)(((((int)(data[offset + b]))))&0xFF);
        if (c == 0) { 
          // zero characters are only accepted after the padding
          if (padCount > 0) {
            continue;
          }
          return result;
        }
        char CR = (char)('\r');
        if (c == CR) { 
          continue;
        }
        char LF = (char)('\n');
        if (c == LF) { 
          continue;
        }
        if (c == '=') { 
          if (padCount >= 2) {
            return result;
          }
          padCount++;
          continue;
        }
        if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')) || (c == '+') || (c == '/')) { 
          // no data characters may follow the padding
          if (padCount == 0) {
            continue;
          }
        }
        return result;
      }

      result = true;
      return result;
    }
    /**
     * True only when the first 11 bytes equal "-----BEGIN ". Data shorter than 11 bytes, or
     * starting with whitespace, gives false.
     */
    final public static boolean isPEMSequence(byte[] data) {
      boolean result;
      byte[] bytes = SBUtils.emptyArray();
      result = false;
      try  {
        {
          if ((data != null ? data.length : 0) >= 11) { 
            bytes = SBUtils.bytesOfString(pemBeginStr);
            result = SBBufferUtils.compareMem(bytes, 0, data, 0, 11);
          }
        }
      }
      finally {
        {
          byte[][] s = new byte[][] {bytes};
          SBUtils.releaseArray(s);
          bytes = s[0];
        }
      }
      return result;
    }
    /**
     * Turns a decode status into an EElPEMError carrying the same code. Example: 7427 minus 7425
     * is 2, which throws the not-enough-space error. OK (0), values below 7425 and values above
     * 7428 return without throwing.
     */
    final public static void raisePEMError(int status) {
      if (status >= PEM_DECODE_RESULT_INVALID_FORMAT) { 
        status = status - PEM_DECODE_RESULT_INVALID_FORMAT;
        switch (status) {
          case 0: {
            throw new EElPEMError(PEM_DECODE_RESULT_INVALID_FORMAT, sInvalidPEMFormat);
          }
          case 1: {
            throw new EElPEMError(PEM_DECODE_RESULT_INVALID_PASSPHRASE, sIncorrectPassphrase);
          }
          case 2: {
            throw new EElPEMError(PEM_DECODE_RESULT_NOT_ENOUGH_SPACE, sNotEnoughBufferSpace);
          }
          case 3: {
            throw new EElPEMError(PEM_DECODE_RESULT_UNKNOWN_CIPHER, sUnknownCipher);
          }
        }
      }
    }
}
