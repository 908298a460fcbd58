/*
 * Shared helpers for Authenticode signing code. They map digest algorithms between enum values,
 * numeric ids, OIDs and names, hash a byte buffer, convert 32-bit little-endian integers, copy
 * certificates between storages and register the module's error messages. The static initializer
 * builds the message table and fills the ordinal-indexed digestAlgorithms table. It then calls
 * internalInitialize, which sets the byte constants and registers the messages, so the message
 * table must be filled before that call. internalFinalize clears the three byte constants again,
 * and error code 9217 + i is described by ErrorDescriptions[i].
 */
package obnorix.PKI;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ByteArrayConstCopier;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBErrors;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;

/**
 * Every member is static, and the class's state is built once by the static initializer below when
 * the class is first used.
 */
public final class SBAuthenticode
{
    /**
     * Each internalInitialize call assigns this a fresh object.
     */
    static DestructibleObject AuthenticodeTagMark;
    /**
     * 1048576 bytes is 2^20, one mebibyte.
     */
    public static final int DefaultBufferSize = 1048576;
    static final String SAuthenticodeCancelled = "Operation cancelled";
    static final String SAuthenticodeCannotTimestamp = "Failed to generate a timestamp request";
    static final String SAuthenticodeFileNotOpen = "No PE file is currently open";
    static final String SAuthenticodeInvalidAlgorithm = "Invalid algorithm or unsupported algorithm";
    static final String SAuthenticodeInvalidArgument = "Invalid argument value";
    static final String SAuthenticodeInvalidContentType = "Invalid authenticode content type";
    static final String SAuthenticodeInvalidDigest = "Cannot get signed digest";
    static final String SAuthenticodeInvalidEXE = "The file is missing a correct MZ stamp and therefore is not a valid EXE file";
    /**
     * The two %d slots take, in order, the header offset and then the file size.
     */
    static final String SAuthenticodeInvalidHeaderOffset = "PE header offset %d is greater then file size %d";
    static final String SAuthenticodeInvalidPE = "The file is missing a correct PE stamp and therefore is not a valid PE file";
    static final String SAuthenticodeInvalidPEImageDataFlags = "PE image data flags are not supported";
    static final String SAuthenticodeInvalidPEImageDataOID = "Invalid PE image data OID";
    static final String SAuthenticodeInvalidPEImageDataStamp = "Invalid PE image stamp";
    static final String SAuthenticodeInvalidPEImageDataStructure = "Invalid PE image data structure";
    static final String SAuthenticodeInvalidSignatureParameters = "Signature parameters are invalid";
    static final String SAuthenticodeInvalidSignatureSize = "Actual signature size differs from the size stored in the signature metadata";
    static final String SAuthenticodeInvalidSignedData = "Invalid authenticode signed data";
    static final String SAuthenticodeInvalidStructure = "Invalid authenticode signed data structure";
    static final String SAuthenticodeInvalidTimestampResponse = "Invalid response from the timestamping server";
    static final String SAuthenticodeMagicNumberNotFound = "The magic number is missing, the signature must be corrupted";
    static final String SAuthenticodeNilSigningCertificate = "Signing certificate cannot be null/nil";
    static final String SAuthenticodeNoPendingTimestamp = "No pending timestamp; call StartTimestamp method first";
    static final String SAuthenticodeNoPrivateKey = "The signing certificate must have its private key available";
    static final String SAuthenticodeNoSignatures = "No authenticode signature";
    static final String SAuthenticodeSignatureCorrupted = "The inluded Authenticode block cannot be parsed correctly";
    static final String SAuthenticodeSignatureNotLast = "The authenticode block is not the last block in the executable, removing it is not safe";
    static final String SAuthenticodeSignatureTimestamped = "Cannot change a timestamped signature: remove the timestamp first";
    static final String SAuthenticodeSignatureTooSmall = "Signature section is too small, so it must be corrupted";
    static final String SAuthenticodeStreamTooSmall = "File is too small to contain a correct EXE";
    static final String SAuthenticodeUnknownStatement = "Statement types cannot include \"unknown\" values";
    /**
     * The error codes run from 9217 (FIRST) to 9230 (LAST), fourteen values with one per
     * ErrorDescriptions slot, and BASE sits one below FIRST. INVALID_ARGUMENT shares its value
     * with FIRST, and SIGNATURE_NOT_SUPPORTED shares its value with LAST.
     */
    public static final int SB_AUTHENTICODE_ERROR_BASE = 9216;
    public static final int SB_AUTHENTICODE_ERROR_CANCELLED = 9218;
    public static final int SB_AUTHENTICODE_ERROR_CANNOT_TIMESTAMP = 9227;
    public static final int SB_AUTHENTICODE_ERROR_FILE_NOT_OPEN = 9224;
    public static final int SB_AUTHENTICODE_ERROR_FILE_TOO_SMALL = 9219;
    public static final int SB_AUTHENTICODE_ERROR_FIRST = 9217;
    public static final int SB_AUTHENTICODE_ERROR_INVALID_ARGUMENT = 9217;
    public static final int SB_AUTHENTICODE_ERROR_INVALID_EXECUTABLE = 9220;
    public static final int SB_AUTHENTICODE_ERROR_INVALID_PE_FORMAT = 9221;
    public static final int SB_AUTHENTICODE_ERROR_INVALID_TIMESTAMP = 9228;
    public static final int SB_AUTHENTICODE_ERROR_LAST = 9230;
    public static final int SB_AUTHENTICODE_ERROR_NO_PENDING_TIMESTAMP = 9229;
    public static final int SB_AUTHENTICODE_ERROR_NO_SIGNATURES = 9222;
    public static final int SB_AUTHENTICODE_ERROR_SIGNATURE_CORRUPTED = 9223;
    public static final int SB_AUTHENTICODE_ERROR_SIGNATURE_NOT_LAST = 9225;
    public static final int SB_AUTHENTICODE_ERROR_SIGNATURE_NOT_SUPPORTED = 9230;
    public static final int SB_AUTHENTICODE_ERROR_SIGNATURE_TIMESTAMPED = 9226;

    /**
     * Maps a digest-algorithm ordinal to a hash-algorithm id. It has eleven slots, indexed by
     * fpcOrdinal and filled by the static initializer.
     */
    static int [] digestAlgorithms = new int[11];

    /**
     * Fourteen messages whose order must match the error codes: slot i describes code 9217 + i, so
     * slot 0 describes 9217 and slot 13 describes 9230.
     */
    static AnsiString [] ErrorDescriptions;
    /**
     * These three byte constants are set by internalInitialize and cleared by internalFinalize.
     */
    static TByteArrayConst SB_AUTHENTICODE_PE_IMAGE_DATA_UNICODE_STAMP = new TByteArrayConst();
    static TByteArrayConst SB_AUTHENTICODE_PE_IMAGE_DATA_ASCII_STAMP = new TByteArrayConst();
    static TByteArrayConst SB_OID_TIMESTAMP_REQUEST = new TByteArrayConst();
    public static final TSBAuthenticodeDigestAlgorithm acMD5 = TSBAuthenticodeDigestAlgorithm.acdMD5;
    public static final TSBAuthenticodeDigestAlgorithm acSHA1 = TSBAuthenticodeDigestAlgorithm.acdSHA1;
    public static final TSBAuthenticodeDigestAlgorithm acSHA224 = TSBAuthenticodeDigestAlgorithm.acdSHA224;
    public static final TSBAuthenticodeDigestAlgorithm acSHA256 = TSBAuthenticodeDigestAlgorithm.acdSHA256;
    public static final TSBAuthenticodeDigestAlgorithm acSHA384 = TSBAuthenticodeDigestAlgorithm.acdSHA384;
    public static final TSBAuthenticodeDigestAlgorithm acSHA512 = TSBAuthenticodeDigestAlgorithm.acdSHA512;
    public static final TSBAuthenticodeDigestAlgorithm acSHA3_224 = TSBAuthenticodeDigestAlgorithm.acdSHA3_224;
    public static final TSBAuthenticodeDigestAlgorithm acSHA3_256 = TSBAuthenticodeDigestAlgorithm.acdSHA3_256;
    public static final TSBAuthenticodeDigestAlgorithm acSHA3_384 = TSBAuthenticodeDigestAlgorithm.acdSHA3_384;
    public static final TSBAuthenticodeDigestAlgorithm acSHA3_512 = TSBAuthenticodeDigestAlgorithm.acdSHA3_512;
    /**
     * The public name acPrivate stands for the enum's acsIndividual value.
     */
    public static final TSBAuthenticodeStatementType acPrivate = TSBAuthenticodeStatementType.acsIndividual;
    public static final TSBAuthenticodeStatementType acCommercial = TSBAuthenticodeStatementType.acsCommercial;

    static 
    {
        // This is filled before the internalInitialize call at the end of this block, because that
        // call registers these messages and would otherwise read empty slots.
        ErrorDescriptions = new AnsiString[14];
        ArrayHelper.initArray((Object[]) ErrorDescriptions, 0);
        ErrorDescriptions[0] = AnsiString.fromString(SAuthenticodeInvalidArgument);
        ErrorDescriptions[1] = AnsiString.fromString(SAuthenticodeCancelled);
        ErrorDescriptions[2] = AnsiString.fromString(SAuthenticodeStreamTooSmall);
        ErrorDescriptions[3] = AnsiString.fromString(SAuthenticodeInvalidEXE);
        ErrorDescriptions[4] = AnsiString.fromString(SAuthenticodeInvalidPE);
        ErrorDescriptions[5] = AnsiString.fromString(SAuthenticodeNoSignatures);
        ErrorDescriptions[6] = AnsiString.fromString(SAuthenticodeSignatureCorrupted);
        ErrorDescriptions[7] = AnsiString.fromString(SAuthenticodeFileNotOpen);
        ErrorDescriptions[8] = AnsiString.fromString(SAuthenticodeSignatureNotLast);
        ErrorDescriptions[9] = AnsiString.fromString(SAuthenticodeSignatureTimestamped);
        ErrorDescriptions[10] = AnsiString.fromString(SAuthenticodeCannotTimestamp);
        ErrorDescriptions[11] = AnsiString.fromString(SAuthenticodeInvalidTimestampResponse);
        ErrorDescriptions[12] = AnsiString.fromString(SAuthenticodeNoPendingTimestamp);
        ErrorDescriptions[13] = AnsiString.fromString(SAuthenticodeInvalidPEImageDataFlags);
        // These two fields are declared at the end of the class without initializers, so the
        // values set here stay. An initializer added to either declaration would run after this
        // block and overwrite them.
        G_TickCounter = 0;
        tickCounterMax = 16;
        ArrayHelper.loadIntArray("",digestAlgorithms,11);
        // The table's string is empty: each slot takes the hash algorithm of its digest OID.
        for (TSBAuthenticodeDigestAlgorithm algorithm : TSBAuthenticodeDigestAlgorithm.values())
        {
          // The test leaves any slot that is already nonzero after the load untouched. For
          // ordinals outside 1 to 10, getDigestAlgorithmOID hands the lookup an empty array.
          if (digestAlgorithms[algorithm.fpcOrdinal()] == 0)
            digestAlgorithms[algorithm.fpcOrdinal()] = SBConstants.getHashAlgorithmByOID(getDigestAlgorithmOID(algorithm));
        }
        // Runs last, once ErrorDescriptions and digestAlgorithms are ready, because it registers
        // the messages.
        internalInitialize();
    }
    
    /**
     * Maps a numeric id to the enum by exact match. Any id below 28929 returns acdUnknown at once.
     * Ids in the range with no branch, such as 28931 or 28936 to 28942, and every id above 28946
     * also end as acdUnknown. For example, 28932 gives acdSHA256 and 28930 gives acdMD5.
     */
    public static final TSBAuthenticodeDigestAlgorithm getAuthenticodeDigestAlgorithm(int id)
    {
        TSBAuthenticodeDigestAlgorithm result;
        result = TSBAuthenticodeDigestAlgorithm.acdUnknown;
        if (id < 28929)
          return result;
        if (id == 28929)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA1;
        }
        else if (id == 28930)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdMD5;
        }
        else if (id == 28932)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA256;
        }
        else if (id == 28933)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA384;
        }
        else if (id == 28934)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA512;
        }
        else if (id == 28935)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA224;
        }
        else if (id == 28943)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA3_224;
        }
        else if (id == 28944)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA3_384;
        }
        else if (id == 28945)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA3_512;
        }
        else if (id == 28946)
        {
          result = TSBAuthenticodeDigestAlgorithm.acdSHA3_256;
        }
        return result;
    }

    /**
     * Sets the three byte constants, creates a new tag object and registers the error messages.
     * Registration reads ErrorDescriptions, which the static initializer fills before calling
     * this.
     */
    public static final void internalInitialize()
    {
        // The calls are nested, so the unicode stamp is handled first and the ascii stamp second,
        // and the final result is deep-copied into SB_OID_TIMESTAMP_REQUEST.
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst(""), SB_AUTHENTICODE_PE_IMAGE_DATA_UNICODE_STAMP,
                "<<<Obsolete>>>"), SB_AUTHENTICODE_PE_IMAGE_DATA_ASCII_STAMP,
                "").fpcDeepCopy(SB_OID_TIMESTAMP_REQUEST);
        AuthenticodeTagMark = new DestructibleObject();
        registerErrors();
    }

    /**
     * Compares the OID bytes against each known digest OID in turn and returns the first match. An
     * OID that matches none of them, including an empty one, returns acdUnknown.
     */
    public static final TSBAuthenticodeDigestAlgorithm getAuthenticodeDigestAlgorithm(byte[] oid)
    {
        TSBAuthenticodeDigestAlgorithm ad;
        ad = TSBAuthenticodeDigestAlgorithm.acdUnknown;
        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdMD5;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA1;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA224))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA224;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA256))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA256;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA384))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA384;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA512))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA512;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_224))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA3_224;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_256))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA3_256;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_384))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA3_384;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_512))
        {
          ad = TSBAuthenticodeDigestAlgorithm.acdSHA3_512;
        }
        else
          ad = TSBAuthenticodeDigestAlgorithm.acdUnknown;
        return ad;
    }

    private static final void finalizeImplicit()
    {
    }

    /**
     * Reads four bytes from startIndex as a little-endian 32-bit value, and the & 0xff masks stop
     * each byte from sign-extending. For example, bytes 78 56 34 12 (hex) give 0x12345678. The
     * result is a signed int, so a last byte of 0x80 or more gives a negative number. startIndex +
     * 3 must lie within the array.
     */
    public static final int bytesToUInt32(byte[] bytes, int startIndex)
    {
        int result;
        result =
        	(bytes[startIndex] & 0xff)
        	| ((bytes[startIndex + 1] & 0xff) <<  +  8)
        	| ((bytes[startIndex + 2] & 0xff) <<  + 16)
        	| ((bytes[startIndex + 3] & 0xff) <<  + 24);
        return result;
    }

    /**
     * Adds each certificate of src to dst, from index 0 to count − 1. If either storage is null,
     * nothing is copied and no error is raised.
     */
    public static final void copyCertificates(TElCustomCertStorage src, TElCustomCertStorage dst)
    {
        int I;
        int LoweredHigh;

        if ((src != null) && (dst != null))
        {
          for (LoweredHigh = src.getCount() - 1, I = 0; I <= LoweredHigh; I++)
          {
            dst.add(src.getCertificate(I), true);
          }
        }
    }

    /**
     * Goes through the digestAlgorithms table to a hash id, then asks SBConstants for that id's
     * name.
     */
    public static final String getAuthenticodeDigestAlgorithmName(TSBAuthenticodeDigestAlgorithm algorithm)
    {
        return SBConstants.getAlgorithmNameByAlgorithm(getDigestAlgorithm(algorithm));
    }

    /**
     * A plain table lookup by ordinal, so the static initializer must have filled the table first.
     */
    public static final int getDigestAlgorithm(TSBAuthenticodeDigestAlgorithm value)
    {
        return digestAlgorithms[value.fpcOrdinal()];
    }

    /**
     * Ordinals 1 to 10 map in order to MD5, SHA1, SHA-224, SHA-256, SHA-384, SHA-512, SHA3-224,
     * SHA3-256, SHA3-384 and SHA3-512. Any other ordinal returns an empty array straight from the
     * default branch.
     */
    public static final byte[] getDigestAlgorithmOID(TSBAuthenticodeDigestAlgorithm da)
    {
        TByteArrayConst result;

        switch (da.fpcOrdinal())
        {
          case 1:
            result = SBConstants.SB_OID_MD5;
            break;
          case 2:
            result = SBConstants.SB_OID_SHA1;
            break;
          case 3:
            result = SBConstants.SB_OID_SHA224;
            break;
          case 4:
            result = SBConstants.SB_OID_SHA256;
            break;
          case 5:
            result = SBConstants.SB_OID_SHA384;
            break;
          case 6:
            result = SBConstants.SB_OID_SHA512;
            break;
          case 7:
            result = SBConstants.SB_OID_SHA3_224;
            break;
          case 8:
            result = SBConstants.SB_OID_SHA3_256;
            break;
          case 9:
            result = SBConstants.SB_OID_SHA3_384;
            break;
          case 10:
            result = SBConstants.SB_OID_SHA3_512;
            break;
          default:
            return SBUtils.emptyArray();
        }
        return TByteArrayConst.assign_2(result);
    }

    /**
     * Builds a fourteen-entry String array with one entry per ErrorDescriptions slot, in the same
     * order, so index i still matches error code 9217 + i.
     */
    public static final String[] getErrorDescriptions()
    {
        String[] tmp;
        String[] result;
        int I;
        int LoweredHigh;

        result = new String[0];
        ArrayHelper.initStringArray(result, 0);
        tmp = new String[14];
        ArrayHelper.initStringArray(tmp, 0);
        // Grows the empty result to the fourteen-slot size of tmp, and the loop bound below is
        // taken from the result's length.
        result = (String[]) ArrayHelper.resizeArray(result, tmp, false, true);
        for (LoweredHigh = ((null == result) ? 0 : result.length) - 1, I = 0; I <= LoweredHigh; I++)
        {
          result[I] = ArrayHelper.ansiToString(ErrorDescriptions[I]);
        }
        return result;
    }

    /**
     * Ordinal 1 gives the individual key-purpose OID and ordinal 2 the commercial one. Every other
     * ordinal returns an empty array.
     */
    public static final byte[] getStatementTypeOID(TSBAuthenticodeStatementType st)
    {
        TByteArrayConst result;

        switch (st.fpcOrdinal())
        {
          case 1:
            result = SBConstants.SB_OID_SPC_INDIVIDUAL_SP_KEY_PURPOSE;
            break;
          case 2:
            result = SBConstants.SB_OID_SPC_COMMERCIAL_SP_KEY_PURPOSE;
            break;
          default:
            return SBUtils.emptyArray();
        }
        return SBBufferUtils.cloneArray(result);
    }

    /**
     * Hashes the whole buffer in one pass with the given algorithm id and no explicit crypto
     * provider. A null or empty buffer skips update, so the result is the digest of zero bytes.
     * The finally block hands the hash object to freeAndNil whether finish returns or throws.
     */
    public static final byte[] hashBuffer(int algorithm, byte[] buffer)
    {
        byte[] result;
        TElHashFunction hashFunction = new TElHashFunction(algorithm, (TElCustomCryptoProvider) null);
        try
        {
            int length = (buffer != null) ? buffer.length : 0;
            if (length != 0)
            {
                hashFunction.update(buffer, 0, length);
            }
            result = hashFunction.finish();
            return result;
        }
        finally
        {
            Object[] holder = {hashFunction};
            SBUtils.freeAndNil(holder);
        }
    }

    /**
     * The outer array is a one-slot holder, so the caller finds the resized array, of length
     * value, in array[0].
     */
    public static final void hfaSetLength(TElHashFunction[] [] array, int value)
    {
        array[0] = (TElHashFunction[]) ArrayHelper.resizeArray(array[0], new TElHashFunction[value], false, true);
    }

    /**
     * Clears the three byte constants set by internalInitialize. It does not touch the error
     * registration or AuthenticodeTagMark.
     */
    public static final void internalFinalize()
    {
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_AUTHENTICODE_PE_IMAGE_DATA_UNICODE_STAMP);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_AUTHENTICODE_PE_IMAGE_DATA_ASCII_STAMP);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_TIMESTAMP_REQUEST);
    }

    /**
     * Registers the fourteen messages against codes 9217 to 9230. The number of strings and the
     * width of the code range are kept equal, so a new code needs a new message at the matching
     * index.
     */
    public static final void registerErrors()
    {
        String[] strings;
        String[][] tmp;

        strings = new String[0];
        ArrayHelper.initStringArray(strings, 0);
        strings = SBAuthenticode.getErrorDescriptions();
        SBErrors.registerErrors(strings, SBAuthenticode.SB_AUTHENTICODE_ERROR_FIRST, SBAuthenticode.SB_AUTHENTICODE_ERROR_LAST);
        // The strings are wrapped in a one-element holder so that releaseArray can take them after
        // registration.
        tmp = new String[1][];
        ArrayHelper.initNestedArray(tmp, 0);
        tmp[0] = strings;
        SBUtils.releaseArray(tmp);
    }

    /**
     * Adds one to the shared counter. tickCounterMax, which the static initializer sets to 16, is
     * not consulted here.
     */
    public static final void tickCounter()
    {
        G_TickCounter++;
    }

    /**
     * The inverse of bytesToUInt32: it writes value low byte first, so 0x12345678 gives 78 56 34
     * 12 (hex). The unsigned shift and & 0xff keep each byte to eight bits, so negative values
     * round-trip too.
     */
    public static final byte[] uInt32ToBytes(int value)
    {
        byte[] result;

        result = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
        result[0] = (byte) (value & 255);
        result[1] = (byte) (value >>>  + 8 & 0xff);
        result[2] = (byte) (value >>> + 16 & 0xff);
        result[3] = (byte) (value >>> + 24 & 0xff);
        return result;
    }

    /**
     * Both fields are set by the static initializer, to 0 and 16.
     */
    static long G_TickCounter;
    static int tickCounterMax;
}
