/*
 * Defines the constants of the compound-file layer and converts its two fixed on-disk records, a
 * 128-byte directory entry and a 512-byte header, between Java objects and little-endian byte
 * arrays. Each writer checks that the target has enough room and then stores fields at fixed
 * offsets. Each reader checks the source length, resets the output object with initialize() and
 * decodes the same offsets. The writers receive the buffer inside a one-element array along with
 * an offset into it. Every method passes its temporary 16-byte CLSID buffer to
 * SBUtils.releaseArray in a finally block, so this also happens when a field access throws.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

final public class SBCompoundFileBase
{
  /**
   * Object-type codes stored in the ObjectType byte of a directory entry, at offset 66.
   */
  public static final byte STGTY_INVALID = (byte)0;
  public static final byte STGTY_STORAGE = (byte)1;
  public static final byte STGTY_STREAM = (byte)2;
  public static final byte STGTY_LOCKBYTES = (byte)3;
  public static final byte STGTY_PROPERTY = (byte)4;
  public static final byte STGTY_ROOT = (byte)5;
  /**
   * Values for the ColorFlag byte at offset 67, which mark a directory entry red or black in the
   * tree formed by its left and right sibling links.
   */
  public static final byte DE_RED = (byte)0;
  public static final byte DE_BLACK = (byte)1;
  /**
   * Size in bytes of the header record that getByteArrayFromCompoundFileHeader writes and
   * getCompoundFileHeaderFromByteArray reads.
   */
  public static final short CFB_HEADER_SIZE = 512;
  /**
   * The value 128 does not fit a signed byte and wraps to -128, so code that reads this constant
   * must mask it, as in CFB_DIR_ENTRY_SIZE & 0xFF, to get 128. The converters below use the
   * literal 128 instead.
   */
  public static final byte CFB_DIR_ENTRY_SIZE = -128;
  /**
   * Error codes raised through EObnoRixError count up from this base, so
   * SB_CFB_ERROR_WRITE_FAILED_READONLY is base + 1 and SB_CFB_ERROR_OUTPUT_BUFFER_TOO_SMALL is
   * base + 2.
   */
  public static final int SB_CFB_ERROR_BASE = 734464;
  public static final int SB_CFB_ERROR_WRITE_FAILED_READONLY = 734465;
  public static final int SB_CFB_ERROR_OUTPUT_BUFFER_TOO_SMALL = 734466;
  public static final int SB_CFB_ERROR_INPUT_BUFFER_TOO_SMALL = 734467;
  public static final int SB_CFB_ERROR_DIFAT_READ_FAILED = 734468;
  public static final int SB_CFB_ERROR_DIFAT_WRITE_FAILED = 734469;
  public static final int SB_CFB_ERROR_FAT_SECTOR_READ_FAILED = 734470;
  public static final int SB_CFB_ERROR_FAT_SECTOR_WRITE_FAILED = 734471;
  public static final int SB_CFB_ERROR_FAT_READ_FAILED = 734472;
  public static final int SB_CFB_ERROR_FAT_WRITE_FAILED = 734473;
  public static final int SB_CFB_ERROR_MINI_FAT_SECTOR_READ_FAILED = 734474;
  public static final int SB_CFB_ERROR_MINI_FAT_SECTOR_WRITE_FAILED = 734475;
  public static final int SB_CFB_ERROR_MINI_FAT_READ_FAILED = 734476;
  public static final int SB_CFB_ERROR_MINI_FAT_WRITE_FAILED = 734477;
  public static final int SB_CFB_ERROR_SECTOR_WRITE_FAILED = 734478;
  public static final int SB_CFB_ERROR_FIRST_SECTOR_WRITE_FAILED = 734479;
  public static final int SB_CFB_ERROR_DIRECTORY_ENTRY_READ_FAILED = 734480;
  public static final int SB_CFB_ERROR_DIRECTORY_ENTRY_WRITE_FAILED = 734481;
  public static final int SB_CFB_ERROR_ROOT_ENTRY_READ_FAILED = 734482;
  public static final int SB_CFB_ERROR_ROOT_ENTRY_WRITE_FAILED = 734483;
  public static final int SB_CFB_ERROR_HEADER_READ_FAILED = 734484;
  public static final int SB_CFB_ERROR_HEADER_WRITE_FAILED = 734485;
  public static final int SB_CFB_ERROR_MINI_STREAM_READ_FAILED = 734486;
  public static final int SB_CFB_ERROR_MINI_STREAM_WRITE_FAILED = 734487;
  public static final int SB_CFB_ERROR_STREAM_READ_FAILED = 734488;
  public static final int SB_CFB_ERROR_STREAM_WRITE_FAILED = 734489;
  public static final int SB_CFB_ERROR_FAT_STREAM_RESIZE_FAILED = 734490;
  public static final int SB_CFB_ERROR_NO_STREAM_PARAMETER = 734494;
  public static final int SB_CFB_ERROR_FILE_TOO_SMALL = 734495;
  public static final int SB_CFB_ERROR_INVALID_FILE_SIGNATURE = 734496;
  public static final int SB_CFB_ERROR_UNSUPPORTED_FILE_VERSION = 734497;
  public static final int SB_CFB_ERROR_UNSUPPORTED_BYTE_ORDER = 734498;
  public static final int SB_CFB_ERROR_INVALID_SECTOR_SIZE = 734499;
  public static final int SB_CFB_ERROR_INVALID_MINI_SECTOR_SIZE = 734500;
  public static final int SB_CFB_ERROR_INVALID_NUMBER_OF_DIFAT_SECTORS = 734501;
  public static final int SB_CFB_ERROR_INVALID_NUMBER_OF_FAT_SECTORS = 734502;
  public static final int SB_CFB_ERROR_INVALID_NUMBER_OF_MINI_FAT_SECTORS = 734503;
  public static final int SB_CFB_ERROR_INVALID_NUMBER_OF_DIRECTORY_ENTRY_SECTORS = 734504;
  public static final int SB_CFB_ERROR_INVALID_OBJECT_TYPE_FOR_ROOT_ENTRY = 734505;
  public static final int SB_CFB_ERROR_INVALID_OBJECT_TYPE_FOR_DIRECTORY_ENTRY = 734506;
  public static final int SB_CFB_ERROR_SID_EXCEEDS_MAX = 734507;
  public static final int SB_CFB_ERROR_SID_ALREADY_IN_USE = 734508;
  public static final int SB_CFB_ERROR_SECTOR_EXCEEDS_MAX = 734509;
  public static final int SB_CFB_ERROR_CYCLIC_SECTOR = 734510;
  public static final int SB_CFB_ERROR_STREAM_NOT_FOUND = 734511;
  public static final int SB_CFB_ERROR_INVALID_STREAM_SIZE = 734512;
  public static final int SB_CFB_ERROR_STREAM_SIZE_MISMATCH = 734513;
  public static final int SB_CFB_ERROR_INVALID_DIRECTORY_ENTRY_NAME = 734514;
  public static final int SB_CFB_ERROR_DIRECTORY_ENTRY_NAME_EXISTS = 734515;
  public static final int SB_CFB_ERROR_SUB_STORAGE_NOT_FOUND = 734516;
  public static final int SB_CFB_ERROR_SUB_STORAGE_NON_EMPTY = 734517;
  public static final int SB_CFB_ERROR_ROOT_ENTRY_HAS_SIBLINGS = 734518;
  public static final int SB_CFB_ERROR_ROOT_ENTRY_NAME_CHANGE_FAILED = 734519;
  public static final int SB_CFB_ERROR_ROOT_ENTRY_CREATION_TIME_CHANGE_FAILED = 734520;
  public static final int SB_CFB_ERROR_ROOT_ENTRY_MODIFIED_TIME_CHANGE_FAILED = 734521;
  /**
   * A name is stored as 32 two-byte characters, so the Name field takes 32 * 2 = 64 bytes at the
   * start of a directory entry. SBCompoundFile.isValidDirectoryEntryName admits at most 31
   * characters.
   */
  public static final byte CFB_DIR_ENTRY_MAX_NAME_LENGTH = (byte)32;
  /**
   * These special sector numbers are held in signed ints: as unsigned 32-bit values FREESECT is
   * 0xFFFFFFFF and MAXREGSECT is 0xFFFFFFFA. Because they are negative here, a plain signed check
   * such as sector <= MAXREGSECT is false for every ordinary sector (5 <= -6 fails), so range
   * checks need an unsigned comparison.
   */
  public static final int FREESECT = (int)-1;
  public static final int ENDOFCHAIN = (int)-2;
  public static final int FATSECT = (int)-3;
  public static final int DIFSECT = (int)-4;
  public static final int MAXREGSECT = (int)-6;
  /**
   * Stream IDs use the same encoding: NOSTREAM (-1) marks an absent sibling or child link, and
   * MAXREGSID (-6) is the highest ordinary ID in unsigned terms.
   */
  public static final int NOSTREAM = (int)-1;
  public static final int MAXREGSID = (int)-6;
  
  /**
   * Serializes aInputRecord into aOutput[0] starting at rtl_aOutput. A null buffer counts as
   * length 0, so a null buffer, or one with fewer than rtl_aOutput + 128 bytes, raises
   * SB_CFB_ERROR_OUTPUT_BUFFER_TOO_SMALL before anything is written.
   */
  public static final void getByteArrayFromCompoundFileDirectoryEntry(TSBCompoundFileDirectoryEntry aInputRecord, byte[][] aOutput, int rtl_aOutput)
    {
      byte[] GUIDBytes = new byte[0];
      if ((aOutput[0] == null ? 0 : aOutput[0].length) < rtl_aOutput + 128) throw new EObnoRixError(SB_CFB_ERROR_OUTPUT_BUFFER_TOO_SMALL, "Output buffer too small");
      try {
        // Layout: Name fills bytes 0-63, NameLength sits at 64, ObjectType at 66, ColorFlag at 67,
        // the left, right and child IDs at 68, 72 and 76, and the CLSID at 80-95.
        SBBufferUtils.sbMove(aInputRecord.Name, 0, aOutput[0], rtl_aOutput + 0, CFB_DIR_ENTRY_MAX_NAME_LENGTH * 2);
        SBBufferUtils.writeWordToByteArrayLE((short)(aInputRecord.NameLength & 0xFFFF), aOutput[0], rtl_aOutput + 64);
        aOutput[0][rtl_aOutput + 66] = (byte)(aInputRecord.ObjectType & 0xFF);
        aOutput[0][rtl_aOutput + 67] = (byte)(aInputRecord.ColorFlag & 0xFF);
        SBBufferUtils.writeDWordToByteArrayLE(aInputRecord.LeftSiblingID, aOutput[0], rtl_aOutput + 68);
        SBBufferUtils.writeDWordToByteArrayLE(aInputRecord.RightSiblingID, aOutput[0], rtl_aOutput + 72);
        SBBufferUtils.writeDWordToByteArrayLE(aInputRecord.ChildID, aOutput[0], rtl_aOutput + 76);
        GUIDBytes = SBUtils.guidToByteArray(aInputRecord.CLSID);
        // Offsets past the CLSID are computed as a base plus the GUID array length. With 16 bytes,
        // StateBits lands at 80 + 16 = 96, the two times at 100 and 108, StartingSector at 116 and
        // StreamSize at 120. The 8 bytes of StreamSize end exactly at 128, the size the check
        // allowed for.
        SBBufferUtils.sbMove(GUIDBytes, 0, aOutput[0], rtl_aOutput + 80, GUIDBytes== null ? 0 : GUIDBytes.length);
        SBBufferUtils.writeDWordToByteArrayLE(aInputRecord.StateBits, aOutput[0], rtl_aOutput + 80 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeInt64ToByteArrayLE(aInputRecord.CreationTime, aOutput[0], rtl_aOutput + 84 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeInt64ToByteArrayLE(aInputRecord.ModifiedTime, aOutput[0], rtl_aOutput + 92 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputRecord.StartingSector, aOutput[0], rtl_aOutput + 100 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeInt64ToByteArrayLE(aInputRecord.StreamSize, aOutput[0], rtl_aOutput + 104 + (GUIDBytes== null ? 0 : GUIDBytes.length));
      }
      finally
      {
        // The GUID buffer is wrapped in a one-element array for releaseArray, and initByteArrays
        // prepares the slot before it is overwritten with that buffer.
        byte[][] tempVar = new byte[1][];
        ArrayHelper.initByteArrays(tempVar, 0);
        tempVar[0] = GUIDBytes;
        SBUtils.releaseArray(tempVar);
      }
      
    }
  /**
   * Serializes the header into aOutput[0] at rtl_aOutput, after checking for CFB_HEADER_SIZE (512)
   * bytes of room. A null buffer counts as length 0 and is rejected the same way.
   */
  public static final void getByteArrayFromCompoundFileHeader(TSBCompoundFileHeader aInputHeader, byte[][] aOutput, int rtl_aOutput)
    {
      byte[] GUIDBytes = new byte[0];
      if ((aOutput[0] == null ? 0 : aOutput[0].length) < rtl_aOutput + CFB_HEADER_SIZE) throw new EObnoRixError(SB_CFB_ERROR_OUTPUT_BUFFER_TOO_SMALL, "Output buffer too small");
      try {
        SBBufferUtils.sbMove(aInputHeader.Signature, 0, aOutput[0], rtl_aOutput + 0, 8);
        GUIDBytes = SBUtils.guidToByteArray(aInputHeader.CLSID);
        SBBufferUtils.sbMove(GUIDBytes, 0, aOutput[0], rtl_aOutput + 8, GUIDBytes== null ? 0 : GUIDBytes.length);
        // With the 16-byte CLSID at 8-23, the words MinorVersion through Reserved1 fall at 24, 26,
        // 28, 30, 32 and 34. The dwords Reserved2 through DIFATSectorsCount follow at 36 to 72 in
        // steps of 4.
        SBBufferUtils.writeWordToByteArrayLE((short)(aInputHeader.MinorVersion & 0xFFFF), aOutput[0], rtl_aOutput + 8 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeWordToByteArrayLE((short)(aInputHeader.MajorVersion & 0xFFFF), aOutput[0], rtl_aOutput + 10 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeWordToByteArrayLE((short)(aInputHeader.ByteOrder & 0xFFFF), aOutput[0], rtl_aOutput + 12 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeWordToByteArrayLE((short)(aInputHeader.SectorShift & 0xFFFF), aOutput[0], rtl_aOutput + 14 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeWordToByteArrayLE((short)(aInputHeader.MiniSectorShift & 0xFFFF), aOutput[0], rtl_aOutput + 16 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeWordToByteArrayLE((short)(aInputHeader.Reserved1 & 0xFFFF), aOutput[0], rtl_aOutput + 18 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.Reserved2, aOutput[0], rtl_aOutput + 20 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.DirectorySectorsCount, aOutput[0], rtl_aOutput + 24 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.FATSectorsCount, aOutput[0], rtl_aOutput + 28 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.FirstDirectorySector, aOutput[0], rtl_aOutput + 32 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.TransactionSignatureNumber, aOutput[0], rtl_aOutput + 36 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.MiniStreamCutoffSize, aOutput[0], rtl_aOutput + 40 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.FirstMiniFATSector, aOutput[0], rtl_aOutput + 44 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.MiniFATSectorsCount, aOutput[0], rtl_aOutput + 48 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.FirstDIFATSector, aOutput[0], rtl_aOutput + 52 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        SBBufferUtils.writeDWordToByteArrayLE(aInputHeader.DIFATSectorsCount, aOutput[0], rtl_aOutput + 56 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        // The DIFAT array fills the rest of the header: starting at 60 + 16 = 76, its 436 bytes
        // reach 512, which is room for 436 / 4 = 109 four-byte sector numbers. aInputHeader.DIFAT
        // must hold at least 436 bytes.
        SBBufferUtils.sbMove(aInputHeader.DIFAT, 0, aOutput[0], rtl_aOutput + 60 + (GUIDBytes== null ? 0 : GUIDBytes.length), 436);
      }
      finally
      {
        byte[][] tempVar = new byte[1][];
        ArrayHelper.initByteArrays(tempVar, 0);
        tempVar[0] = GUIDBytes;
        SBUtils.releaseArray(tempVar);
      }
      
    }
  /**
   * Decodes the 128-byte entry at aInputOffset into aOutput, using the same offsets as
   * getByteArrayFromCompoundFileDirectoryEntry. A null input counts as length 0, so with a
   * non-negative offset it is rejected with SB_CFB_ERROR_INPUT_BUFFER_TOO_SMALL.
   */
  public static final void getCompoundFileDirectoryEntryFromByteArray(byte[] aInput, int aInputOffset, TSBCompoundFileDirectoryEntry aOutput)
    {
      byte[] GUIDBytes = new byte[0];
      if ((aInput== null ? 0 : aInput.length) < aInputOffset + 128) throw new EObnoRixError(SB_CFB_ERROR_INPUT_BUFFER_TOO_SMALL, "Input buffer too small");
      try {
        // aOutput is reset first, and the Name copy that follows writes 64 bytes into its Name
        // array, which must therefore be at least that long.
        aOutput.initialize();
        SBBufferUtils.sbMove(aInput, aInputOffset, aOutput.Name, 0, CFB_DIR_ENTRY_MAX_NAME_LENGTH * 2);
        aOutput.NameLength = (short)(SBBufferUtils.getWordFromByteArrayLE(aInput, aInputOffset + 64) & 0xFFFF);
        aOutput.ObjectType = (byte)(aInput[aInputOffset + 66] & 0xFF);
        aOutput.ColorFlag = (byte)(aInput[aInputOffset + 67] & 0xFF);
        aOutput.LeftSiblingID = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 68);
        aOutput.RightSiblingID = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 72);
        aOutput.ChildID = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 76);
        // The empty GUID buffer is grown to 16 bytes so that exactly the CLSID at offsets 80-95 is
        // copied. The later offsets then start at 96, matching the writer.
        GUIDBytes = (byte[])ArrayHelper.resizeArray(GUIDBytes, new byte[16], false, true);
        SBBufferUtils.sbMove(aInput, aInputOffset + 80, GUIDBytes, 0, GUIDBytes== null ? 0 : GUIDBytes.length);
        aOutput.CLSID = SBUtils.bytesToGUID(GUIDBytes);
        aOutput.StateBits = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 80 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.CreationTime = SBBufferUtils.getInt64FromByteArrayLE(aInput, aInputOffset + 84 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.ModifiedTime = SBBufferUtils.getInt64FromByteArrayLE(aInput, aInputOffset + 92 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.StartingSector = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 100 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.StreamSize = SBBufferUtils.getInt64FromByteArrayLE(aInput, aInputOffset + 104 + (GUIDBytes== null ? 0 : GUIDBytes.length));
      }
      finally
      {
        byte[][] tempVar = new byte[1][];
        ArrayHelper.initByteArrays(tempVar, 0);
        tempVar[0] = GUIDBytes;
        SBUtils.releaseArray(tempVar);
      }
      
    }
  /**
   * Decodes a 512-byte header at aInputOffset into aOutput, mirroring
   * getByteArrayFromCompoundFileHeader field for field. The length check runs before initialize(),
   * so a rejected buffer leaves aOutput untouched.
   */
  public static final void getCompoundFileHeaderFromByteArray(byte[] aInput, int aInputOffset, TSBCompoundFileHeader aOutput)
    {
      byte[] GUIDBytes = new byte[0];
      if ((aInput== null ? 0 : aInput.length) < aInputOffset + CFB_HEADER_SIZE) throw new EObnoRixError(SB_CFB_ERROR_INPUT_BUFFER_TOO_SMALL, "Input buffer too small");
      try {
        aOutput.initialize();
        SBBufferUtils.sbMove(aInput, aInputOffset, aOutput.Signature, 0, 8);
        // The CLSID is read from offsets 8-23 into a fresh 16-byte buffer, which places the later
        // fields at 24 onward.
        GUIDBytes = (byte[])ArrayHelper.resizeArray(GUIDBytes, new byte[16], false, true);
        SBBufferUtils.sbMove(aInput, aInputOffset + 8, GUIDBytes, 0, GUIDBytes== null ? 0 : GUIDBytes.length);
        aOutput.CLSID = SBUtils.bytesToGUID(GUIDBytes);
        aOutput.MinorVersion = (short)(SBBufferUtils.getWordFromByteArrayLE(aInput, aInputOffset + 8 + (GUIDBytes== null ? 0 : GUIDBytes.length)) & 0xFFFF);
        aOutput.MajorVersion = (short)(SBBufferUtils.getWordFromByteArrayLE(aInput, aInputOffset + 10 + (GUIDBytes== null ? 0 : GUIDBytes.length)) & 0xFFFF);
        aOutput.ByteOrder = (short)(SBBufferUtils.getWordFromByteArrayLE(aInput, aInputOffset + 12 + (GUIDBytes== null ? 0 : GUIDBytes.length)) & 0xFFFF);
        aOutput.SectorShift = (short)(SBBufferUtils.getWordFromByteArrayLE(aInput, aInputOffset + 14 + (GUIDBytes== null ? 0 : GUIDBytes.length)) & 0xFFFF);
        aOutput.MiniSectorShift = (short)(SBBufferUtils.getWordFromByteArrayLE(aInput, aInputOffset + 16 + (GUIDBytes== null ? 0 : GUIDBytes.length)) & 0xFFFF);
        aOutput.Reserved1 = (short)(SBBufferUtils.getWordFromByteArrayLE(aInput, aInputOffset + 18 + (GUIDBytes== null ? 0 : GUIDBytes.length)) & 0xFFFF);
        aOutput.Reserved2 = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 20 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.DirectorySectorsCount = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 24 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.FATSectorsCount = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 28 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.FirstDirectorySector = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 32 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.TransactionSignatureNumber = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 36 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.MiniStreamCutoffSize = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 40 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.FirstMiniFATSector = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 44 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.MiniFATSectorsCount = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 48 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.FirstDIFATSector = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 52 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        aOutput.DIFATSectorsCount = SBBufferUtils.getDWordFromByteArrayLE(aInput, aInputOffset + 56 + (GUIDBytes== null ? 0 : GUIDBytes.length));
        // Copies the 109 DIFAT sector numbers as 436 raw bytes from offset 76 into aOutput.DIFAT,
        // without decoding them into ints.
        SBBufferUtils.sbMove(aInput, aInputOffset + 60 + (GUIDBytes== null ? 0 : GUIDBytes.length), aOutput.DIFAT, 0, 436);
      }
      finally
      {
        byte[][] tempVar = new byte[1][];
        ArrayHelper.initByteArrays(tempVar, 0);
        tempVar[0] = GUIDBytes;
        SBUtils.releaseArray(tempVar);
      }
      
    }
}
