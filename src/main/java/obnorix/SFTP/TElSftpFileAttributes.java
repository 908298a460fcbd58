/*
 * Holds one file's attribute set and converts it between in-memory fields and a flags-prefixed
 * binary attribute block whose layout depends on a protocol version number. An internal bit mask
 * in FIncludedAttributes records which fields are present. loadFromBuffer translates the wire
 * flags word into that mask and then reads fields in a fixed order. saveToBuffer walks the same
 * fields in the same order, rebuilds the wire flags and prepends them. Getters and setters read
 * and write the same package-private fields: the permission word feeds the mode-bit and file-type
 * accessors, and mask bit 512 decides whether the time getters use the sub-second fields or round
 * them away. ACE and extended-attribute entries live in two owned lists; removal, clearing and
 * Destroy free each entry before dropping it.
 */
package obnorix.SFTP;

import java.util.Date;

import app.crypto.support.ArrayDefaults;
import app.crypto.support.BaseObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSH.SBSSHUtils;

/**
 * Everything here works on the same flat fields. Callers set a field and also the matching bit in
 * the included-attributes mask; otherwise saveToBuffer skips the field, because every write block
 * is gated only by the mask.
 */
public class TElSftpFileAttributes extends BaseObject
{
  /**
   * Raw type code. Zero makes getFileType fall back to the 0xf000 bits of FPermissions;
   * getDirectory also treats a code of 2 as a directory.
   */
  byte FFileType;
  long FSize;
  long FAllocationSize;
  int FUID;
  int FGID;
  /**
   * The low 12 bits hold the bits tested by the boolean accessors, such as 256, 128 and 64. Bits
   * 0xf000 hold a type field that getFileType and getDirectory decode.
   */
  int FPermissions;
  /**
   * Seconds held as a 64-bit value. The cardinal setter zero-extends a 32-bit input; the Int64
   * setter stores the value unchanged.
   */
  long FATime;
  /**
   * Sub-second companion of FATime. It goes on the wire only when mask bit 512 is set. Otherwise
   * getATimeSeconds uses it only to round, treating it as unsigned against 500000000.
   */
  int FATimeMS;
  long FMTime;
  int FMTimeMS;
  long FCTime;
  int FCTimeMS;
  /**
   * This mask is separate from the wire flags. The loader maps wire bits onto it, for example wire
   * 8 becomes mask 64 in the newer layout, and the saver maps back. It starts at 0, so a fresh
   * object serializes as a flags word of 0 plus the type byte only.
   */
  int FIncludedAttributes = 0;
  /**
   * Owned list of TSBSftpACE entries. Every removal path here calls Free on an entry before taking
   * it out of the list.
   */
  ArrayList FACEs = new ArrayList();
  /**
   * Owned list of TSBSftpExtendedAttribute entries, managed the same way as FACEs.
   */
  ArrayList FExtendedAttributes = new ArrayList();
  byte[] FOwner;
  byte[] FGroup;
  /**
   * Written to the wire only for versions above 4. The companion FAttribBitsValid word is added
   * only above 5.
   */
  int FAttribBits;
  int FAttribBitsValid = 0;
  TSBSftpTextHint FTextHint;
  String FMimeType;
  int FLinkCount;
  String FUntranslatedName;
  long FCATime;
  int FCATimeMS;
  int FACLFlags = 0;

  @Override
  public void Destroy()
  {
    // The entries must be freed while the list still exists, so this call has to come before
    // freeAndNil on FACEs.
    clearACEs();
    // A one-element array stands in for a by-reference argument. The helper works on the slot, and
    // the field is then reassigned from whatever the slot holds afterwards.
    Object[] tmpObjectArray1 = new Object[] { FACEs };
    SBUtils.freeAndNil(tmpObjectArray1);
    FACEs = ((ArrayList)tmpObjectArray1[0]);
    // Extended attributes follow the same rule as ACEs: free the entries first, then free the
    // list.
    clearExtendedAttributes();

    Object[] tmpObjectArray2 = new Object[] { FExtendedAttributes };
    SBUtils.freeAndNil(tmpObjectArray2);
    FExtendedAttributes = ((ArrayList)tmpObjectArray2[0]);

    // initElement prepares the slot, which is then overwritten with the field so releaseArray acts
    // on FOwner itself.
    byte[][] tmpByteArray1 = new byte[1][];
    ArrayDefaults.initElement(tmpByteArray1, 0);
    tmpByteArray1[0] = FOwner;
    SBUtils.releaseArray(tmpByteArray1);
    FOwner = tmpByteArray1[0];

    byte[][] tmpByteArray2 = new byte[1][];
    ArrayDefaults.initElement(tmpByteArray2, 0);
    tmpByteArray2[0] = FGroup;
    SBUtils.releaseArray(tmpByteArray2);
    FGroup = tmpByteArray2[0];

    // The strings go through the same slot-and-reassign pattern as the byte arrays.
    String[] tmpStringArray1 = new String[1];
    ArrayDefaults.initStringElement(tmpStringArray1, 0);
    tmpStringArray1[0] = FMimeType;
    SBUtils.releaseString(tmpStringArray1);
    FMimeType = tmpStringArray1[0];

    String[] tmpStringArray2 = new String[1];
    ArrayDefaults.initStringElement(tmpStringArray2, 0);
    tmpStringArray2[0] = FUntranslatedName;
    SBUtils.releaseString(tmpStringArray2);
    FUntranslatedName = tmpStringArray2[0];

    // The base class is torn down last, after this object's own lists and buffers.
    super.Destroy();
  }

  /**
   * Appends a default entry and returns the index reported by add_2. Callers then fill the entry
   * through getACE(index), as copyTo does.
   */
  public final int addACE()
  {
    int result = 0;
    TSBSftpACE tmpACE1 = new TSBSftpACE();

    result = FACEs.add_2(tmpACE1);

    return result;
  }

  /**
   * Same pattern as addACE, for the extended-attribute list; loadFromBuffer fills the new entry
   * right after this call.
   */
  public final int addExtendedAttribute()
  {
    int result = 0;
    TSBSftpExtendedAttribute tmpExtendedAttribute1 = new TSBSftpExtendedAttribute();

    result = FExtendedAttributes.add_2(tmpExtendedAttribute1);

    return result;
  }

  /**
   * The count is captured before the loop. With an empty list stopvalue is -1, so no entry is
   * freed and only clear runs.
   */
  public final void clearACEs()
  {
    int tmp;
    int indexvar;
    int stopvalue;
    tmp = getACECount();
    indexvar = 0;
    stopvalue = tmp - 1;
    if (stopvalue >= indexvar)
      for (int idx = indexvar; idx <= stopvalue; idx++)
        ((TSBSftpACE)FACEs.getItem(idx)).Free();

    FACEs.clear();
  }

  /**
   * Frees every extended-attribute entry, then empties the list, in the same way as clearACEs.
   */
  public final void clearExtendedAttributes()
  {
    int tmp;
    int indexvar;
    int stopvalue;
    tmp = getExtendedAttributeCount();
    indexvar = 0;
    stopvalue = tmp - 1;
    if (stopvalue >= indexvar)
      for (int idx = indexvar; idx <= stopvalue; idx++)
        ((TSBSftpExtendedAttribute)FExtendedAttributes.getItem(idx)).Free();

    FExtendedAttributes.clear();
  }

  /**
   * A null target is ignored. Scalars, enum and String fields are assigned directly. The ACE and
   * extended-attribute lists in the target are emptied and rebuilt from fresh entries.
   */
  public final void copyTo(TElSftpFileAttributes attributes)
  {
    if (attributes != null)
    {
      attributes.FFileType = FFileType;
      attributes.FSize = FSize;
      attributes.FAllocationSize = FAllocationSize;
      attributes.FUID = FUID;
      attributes.FGID = FGID;
      attributes.FPermissions = FPermissions;
      attributes.FIncludedAttributes = FIncludedAttributes;
      // These are plain reference assignments, so both objects afterwards point at the same owner
      // and group byte arrays. An in-place change to one array shows through the other.
      attributes.FOwner = FOwner;
      attributes.FGroup = FGroup;
      attributes.FATime = FATime;
      attributes.FMTime = FMTime;
      attributes.FCTime = FCTime;
      attributes.FCATime = FCATime;
      attributes.FATimeMS = FATimeMS;
      attributes.FMTimeMS = FMTimeMS;
      attributes.FCTimeMS = FCTimeMS;
      attributes.FCATimeMS = FCATimeMS;
      attributes.FAttribBits = FAttribBits;
      attributes.FAttribBitsValid = FAttribBitsValid;
      attributes.FTextHint = FTextHint;
      attributes.FMimeType = FMimeType;
      attributes.FLinkCount = FLinkCount;
      attributes.FUntranslatedName = FUntranslatedName;
      // Clearing the target first, which frees its entries, keeps its old entries from staying
      // next to the copies.
      attributes.clearExtendedAttributes();
      attributes.clearACEs();
      int tmpACECount = getACECount();
      int i = 0;
      // The upper bound is count - 1; with zero ACEs the condition 0 <= -1 fails at once.
      for (int idx = i; idx <= tmpACECount - 1; idx++)
      {
        int index = attributes.addACE();
        attributes.getACE(index).FACEType = getACE(idx).FACEType;
        attributes.getACE(index).FACEFlags = getACE(idx).FACEFlags;
        attributes.getACE(index).FACEMask = getACE(idx).FACEMask;
        // The who bytes go through SBUtils.cloneArray instead of being assigned like FOwner.
        attributes.getACE(index).setWho(SBUtils.cloneArray(getACE(idx).FWho));
      }
      int tmpExtAttCount = getExtendedAttributeCount();
      i = 0;
      for (int idx = i; idx <= tmpExtAttCount - 1; idx++)
      {
        int index = attributes.addExtendedAttribute();
        // Type and data bytes are each passed through SBUtils.cloneArray before being stored in
        // the new entry.
        attributes.getExtendedAttribute(index).setExtType(SBUtils.cloneArray(getExtendedAttribute(idx).FExtType));
        attributes.getExtendedAttribute(index).setExtData(SBUtils.cloneArray(getExtendedAttribute(idx).FExtData));
      }
    }
  }

  /**
   * Returns null instead of throwing when the index is out of range. For example, index 3 with
   * three entries gives null.
   */
  public final TSBSftpACE getACE(int Index)
  {
    TSBSftpACE result = null;
    if ((Index >= 0) && (FACEs.getCount() > Index))
      result = (TSBSftpACE)FACEs.getItem(Index);
    return result;
  }

  public final int getACECount()
  {
    int result = 0;
    result = FACEs.getCount();
    return result;
  }

  public int getACLFlags()
  {
    int result = 0;
    result = FACLFlags;
    return result;
  }

  /**
   * Without mask bit 512 the sub-second value is folded into the seconds by rounding and then
   * dropped. For example, FATime 100 with FATimeMS 700000000 yields a Date built from 101 seconds
   * and 0.
   */
  public final Date getATime()
  {
    Date result = null;
    long ts = 0L;
    int tsms = 0;
    if (!isAttributeIncluded(512))
    {
      ts = getATimeSeconds();
      tsms = 0;
    }
    else
    {
      ts = FATime;
      tsms = FATimeMS;
    }
    // SBSftpCommon.encodeSFTPTime builds the Date from the chosen seconds and sub-second pair.
    result = SBSftpCommon.encodeSFTPTime(ts, tsms);
    return result;
  }

  /**
   * Narrowing keeps only the low 32 bits. A stored 4294967295 comes back as -1.
   */
  public final int getATimeCardinal()
  {
    int result = 0;
    result = (int)FATime;
    return result;
  }

  public long getATimeInt64()
  {
    long result = 0;
    result = FATime;
    return result;
  }

  public int getATimeMS()
  {
    int result = 0;
    result = FATimeMS;
    return result;
  }

  /**
   * Rounds to the nearest second using the sub-second field. For example, 10 with 500000000 gives
   * 11, and 10 with 499999999 stays 10.
   */
  public final long getATimeSeconds()
  {
    long result = 0;
    int tmpATimeMS = 0;
    result = FATime;
    tmpATimeMS = FATimeMS;
    // Flipping the sign bit makes a signed compare behave as unsigned, since -1647483648 equals
    // 500000000 - 2^31. Any negative FATimeMS therefore counts as a large unsigned value and
    // rounds up.
    if ((tmpATimeMS ^ 0x80000000) >= -1647483648 /* unsigned compare: sub-second part >= 500000000 */)
      result++;
    return result;
  }

  public long getAllocationSize()
  {
    long result = 0;
    result = FAllocationSize;
    return result;
  }

  public int getAttribBits()
  {
    int result = 0;
    result = FAttribBits;
    return result;
  }

  public int getAttribBitsValid()
  {
    int result = 0;
    result = FAttribBitsValid;
    return result;
  }

  /**
   * Uses the same seconds-or-sub-second choice as getATime, applied to the FCATime pair.
   */
  public final Date getCATime()
  {
    Date result = null;
    long ts = 0L;
    int tsms = 0;
    if (!isAttributeIncluded(512))
    {
      ts = getCATimeSeconds();
      tsms = 0;
    }
    else
    {
      ts = FCATime;
      tsms = FCATimeMS;
    }
    result = SBSftpCommon.encodeSFTPTime(ts, tsms);
    return result;
  }

  public final int getCATimeCardinal()
  {
    int result = 0;
    result = (int)FCATime;
    return result;
  }

  public long getCATimeInt64()
  {
    long result = 0;
    result = FCATime;
    return result;
  }

  public int getCATimeMS()
  {
    int result = 0;
    result = FCATimeMS;
    return result;
  }

  /**
   * Same rounding rule as getATimeSeconds, on FCATimeMS.
   */
  public final long getCATimeSeconds()
  {
    long result = 0;
    int tmpCATimeMS = 0;
    result = FCATime;
    tmpCATimeMS = FCATimeMS;
    if ((tmpCATimeMS ^ 0x80000000) >= -1647483648 /* unsigned compare: sub-second part >= 500000000 */)
      result++;
    return result;
  }

  /**
   * Uses the same seconds-or-sub-second choice as getATime, applied to the FCTime pair.
   */
  public final Date getCTime()
  {
    Date result = null;
    long ts = 0L;
    int tsms = 0;
    if (!isAttributeIncluded(512))
    {
      ts = getCTimeSeconds();
      tsms = 0;
    }
    else
    {
      ts = FCTime;
      tsms = FCTimeMS;
    }
    result = SBSftpCommon.encodeSFTPTime(ts, tsms);
    return result;
  }

  public final int getCTimeCardinal()
  {
    int result = 0;
    result = (int)FCTime;
    return result;
  }

  public long getCTimeInt64()
  {
    long result = 0;
    result = FCTime;
    return result;
  }

  public int getCTimeMS()
  {
    int result = 0;
    result = FCTimeMS;
    return result;
  }

  public final long getCTimeSeconds()
  {
    long result = 0;
    int tmpCTimeMS = 0;
    result = FCTime;
    tmpCTimeMS = FCTimeMS;
    if ((tmpCTimeMS ^ 0x80000000) >= -1647483648 /* unsigned compare: sub-second part >= 500000000 */)
      result++;
    return result;
  }

  /**
   * Either source is enough: type bits 0x4000 in the permissions, or a type code of 2. So a
   * directory is reported even when one of the two is unset.
   */
  public final boolean getDirectory()
  {
    boolean result = false;
    result = (((FPermissions & 0xf000) == 0x4000) || ((FFileType & 0xff) == 2));
    return result;
  }

  public final TSBSftpExtendedAttribute getExtendedAttribute(int Index)
  {
    TSBSftpExtendedAttribute result = null;
    if ((Index >= 0) && (FExtendedAttributes.getCount() > Index))
      result = (TSBSftpExtendedAttribute)FExtendedAttributes.getItem(Index);
    return result;
  }

  public final int getExtendedAttributeCount()
  {
    int result = 0;
    result = FExtendedAttributes.getCount();
    return result;
  }

  /**
   * A nonzero type code decides the result directly. Only code 0 falls back to the permission type
   * bits. Codes 5 and above 9 match no case and give ftUnknown.
   */
  public final TSBSftpFileType getFileType()
  {
    TSBSftpFileType result;
    result = TSBSftpFileType.ftUnknown;
    {
      byte index = FFileType;
      switch ((0xff & index) & 0xff)
      {
        case 0:
        {
          {
            // Type bits below 0x1000, such as a permission word with no type field at all, leave
            // ftUnknown. This break exits the outer switch.
            if ((FPermissions & 0xf000) < 0x1000 /* FIFO */)
              break;
            // Type values not listed, for example 0xe000, match no inner case and leave ftUnknown.
            // The break that follows the inner switch ends case 0, so there is no fall-through
            // into case 1.
            switch ((FPermissions & 0xf000) & 0xffff)
            {
              case 0x1000:
              {
                result = TSBSftpFileType.ftFIFO;
                break;
              }
              case 0x2000:
              {
                result = TSBSftpFileType.ftCharDevice;
                break;
              }
              case 0x4000:
              {
                result = TSBSftpFileType.ftDirectory;
                break;
              }
              case 0x6000:
              {
                result = TSBSftpFileType.ftBlockDevice;
                break;
              }
              case 0x8000:
              {
                result = TSBSftpFileType.ftFile;
                break;
              }
              case 0xa000:
              {
                result = TSBSftpFileType.ftSymblink;
                break;
              }
              case 0xc000:
              {
                result = TSBSftpFileType.ftSocket;
                break;
              }
            }
            break;
          }
        }
        case 1:
        {
          {
            result = TSBSftpFileType.ftFile;
            break;
          }
        }
        case 2:
        {
          {
            result = TSBSftpFileType.ftDirectory;
            break;
          }
        }
        case 3:
        {
          {
            result = TSBSftpFileType.ftSymblink;
            break;
          }
        }
        case 4:
        {
          {
            result = TSBSftpFileType.ftSpecial;
            break;
          }
        }
        case 6:
        {
          {
            result = TSBSftpFileType.ftSocket;
            break;
          }
        }
        case 7:
        {
          {
            result = TSBSftpFileType.ftCharDevice;
            break;
          }
        }
        case 8:
        {
          {
            result = TSBSftpFileType.ftBlockDevice;
            break;
          }
        }
        case 9:
        {
          {
            result = TSBSftpFileType.ftFIFO;
            break;
          }
        }
      }
    }
    return result;
  }

  public byte getFileTypeByte()
  {
    byte result = 0;
    result = FFileType;
    return result;
  }

  public int getGID()
  {
    int result = 0;
    result = FGID;
    return result;
  }

  /**
   * Masking leaves 0 or 1024. After the sign flip, only a nonzero value compares greater than
   * Integer.MIN_VALUE, so the result is true exactly when the bit is set. Every permission getter
   * below uses this same test.
   */
  public final boolean getGIDBit()
  {
    boolean result = false;
    result = ((FPermissions & 1024) ^ 0x80000000) > -2147483648;
    return result;
  }

  public byte[] getGroup()
  {
    byte[] result = null;
    result = FGroup;
    return result;
  }

  public final boolean getGroupExecute()
  {
    boolean result = false;
    result = ((FPermissions & 8) ^ 0x80000000) > -2147483648;
    return result;
  }

  public final boolean getGroupRead()
  {
    boolean result = false;
    result = ((FPermissions & 32) ^ 0x80000000) > -2147483648;
    return result;
  }

  public final boolean getGroupWrite()
  {
    boolean result = false;
    result = ((FPermissions & 16) ^ 0x80000000) > -2147483648;
    return result;
  }

  public int getIncludedAttributes()
  {
    int result = 0;
    result = FIncludedAttributes;
    return result;
  }

  public int getLinkCount()
  {
    int result = 0;
    result = FLinkCount;
    return result;
  }

  public final Date getMTime()
  {
    Date result = null;
    long ts = 0L;
    int tsms = 0;
    if (!isAttributeIncluded(512))
    {
      ts = getMTimeSeconds();
      tsms = 0;
    }
    else
    {
      ts = FMTime;
      tsms = FMTimeMS;
    }
    result = SBSftpCommon.encodeSFTPTime(ts, tsms);
    return result;
  }

  public final int getMTimeCardinal()
  {
    int result = 0;
    result = (int)FMTime;
    return result;
  }

  public long getMTimeInt64()
  {
    long result = 0;
    result = FMTime;
    return result;
  }

  public int getMTimeMS()
  {
    int result = 0;
    result = FMTimeMS;
    return result;
  }

  public final long getMTimeSeconds()
  {
    long result = 0;
    result = FMTime;
    if ((FMTimeMS ^ 0x80000000) >= -1647483648 /* unsigned compare: sub-second part >= 500000000 */)
      result++;
    return result;
  }

  public String getMimeType()
  {
    String result = null;
    result = FMimeType;
    return result;
  }

  public final boolean getOtherExecute()
  {
    boolean result = false;
    result = ((FPermissions & 1) ^ 0x80000000) > -2147483648;
    return result;
  }

  public final boolean getOtherRead()
  {
    boolean result = false;
    result = ((FPermissions & 4) ^ 0x80000000) > -2147483648;
    return result;
  }

  public final boolean getOtherWrite()
  {
    boolean result = false;
    result = ((FPermissions & 2) ^ 0x80000000) > -2147483648;
    return result;
  }

  public byte[] getOwner()
  {
    byte[] result = null;
    result = FOwner;
    return result;
  }

  public int getPermissions()
  {
    int result = 0;
    result = FPermissions;
    return result;
  }

  public long getSize()
  {
    long result = 0;
    result = FSize;
    return result;
  }

  public final boolean getStickyBit()
  {
    boolean result = false;
    result = ((FPermissions & 512) ^ 0x80000000) > -2147483648;
    return result;
  }

  /**
   * The first assignment is always replaced, so this returns FTextHint as stored. That is null
   * until it is set or loaded.
   */
  public TSBSftpTextHint getTextHint()
  {
    TSBSftpTextHint result;
    result = TSBSftpTextHint.thKnownText;
    result = FTextHint;
    return result;
  }

  public int getUID()
  {
    int result = 0;
    result = FUID;
    return result;
  }

  public final boolean getUIDBit()
  {
    boolean result = false;
    result = ((FPermissions & 2048) ^ 0x80000000) > -2147483648;
    return result;
  }

  public String getUntranslatedName()
  {
    String result = null;
    result = FUntranslatedName;
    return result;
  }

  public final boolean getUserExecute()
  {
    boolean result = false;
    result = ((FPermissions & 64) ^ 0x80000000) > -2147483648;
    return result;
  }

  public final boolean getUserRead()
  {
    boolean result = false;
    result = ((FPermissions & 256) ^ 0x80000000) > -2147483648;
    return result;
  }

  public final boolean getUserWrite()
  {
    boolean result = false;
    result = ((FPermissions & 128) ^ 0x80000000) > -2147483648;
    return result;
  }

  /**
   * Every bit of the argument must be present. isAttributeIncluded(8 + 16) is true only when both
   * 8 and 16 are set in the mask.
   */
  public final boolean isAttributeIncluded(int Attribute)
  {
    boolean result = false;
    result = ((getIncludedAttributes() & Attribute) == (Attribute));
    return result;
  }

  /**
   * Returns the number of bytes consumed, so a caller can keep parsing after the block. Len is
   * passed to the SBSSHUtils readers as the limit. Versions up to 3 use the older layout; all
   * higher versions use the layout with a type byte.
   */
  public final int loadFromBuffer(byte[] Buffer, int Len, int Version)
  {
    try
    {
      int result = 0;
      int pos = 0;
      int cnt = 0;
      int idx = 0;
      byte[] tmpBuffer1 = null;
      int tmpLength = 0;

      result = 0;
      pos = 0;
      tmpLength = Len;
      if (Version <= 3)
      {
        // The first four bytes are the wire flags word; every field that follows is present only
        // if its flag bit is set.
        cnt = SBSSHUtils.readLength(Buffer, pos, tmpLength);
        pos = pos + 4;
        // Only extended attributes are reset on this path; the ACE list is left as it was.
        setIncludedAttributes(0);
        clearExtendedAttributes();
        if ((cnt & 1) == 1)
          setIncludedAttributes(getIncludedAttributes() | (1));
        // One wire bit covers both ids, so mask bits 8 and 16 are always set together here.
        if ((cnt & 2) == 2)
          setIncludedAttributes(getIncludedAttributes() | (8 + 16));
        if ((cnt & 4) == 4)
          setIncludedAttributes(getIncludedAttributes() | (32));
        // One wire bit covers both times, which are then read atime first, mtime second.
        if ((cnt & 8) == 8)
          setIncludedAttributes(getIncludedAttributes() | (64 + 128));
        if ((cnt & 0x80000000) == 0x80000000 /* 2147483648 */)
          setIncludedAttributes(getIncludedAttributes() | (4096));
        if (isAttributeIncluded(1))
        {
          // Each field is read only when its mask bit is set, and pos advances by its fixed width:
          // 8 bytes for the size, 4 for each id and for the permissions.
          setSize(SBSSHUtils.readUINT64(Buffer, pos, tmpLength));
          pos = pos + 8;
        }
        if (isAttributeIncluded(8))
        {
          setUID(SBSSHUtils.readLength(Buffer, pos, tmpLength));
          pos = pos + 4;
        }
        if (isAttributeIncluded(16))
        {
          setGID(SBSSHUtils.readLength(Buffer, pos, tmpLength));
          pos = pos + 4;
        }
        if (isAttributeIncluded(32))
        {
          setPermissions(SBSSHUtils.readLength(Buffer, pos, tmpLength));
          pos = pos + 4;
        }
        if (isAttributeIncluded(64))
        {
          // This layout carries 32-bit seconds only. The sub-second part is zeroed, and the
          // cardinal setter zero-extends, so a raw -1 becomes 4294967295.
          setATimeMS(0);
          setATimeCardinal(SBSSHUtils.readLength(Buffer, pos, tmpLength));
          pos = pos + 4;
        }
        if (isAttributeIncluded(128))
        {
          setMTimeMS(0);
          setMTimeCardinal(SBSSHUtils.readLength(Buffer, pos, tmpLength));
          pos = pos + 4;
        }
        if (isAttributeIncluded(4096))
        {
          // A count, then that many length-prefixed type and data strings. pos advances by 4 plus
          // each decoded length, with null counted as 0.
          cnt = SBSSHUtils.readLength(Buffer, pos, tmpLength);
          pos = pos + 4;
          {
            int tmp = cnt - 1;
            idx = 0;
            // The do-while runs cnt times when cnt is at least 1. For cnt = 2, tmp is 1, idx goes
            // 0, 1, 2, and the loop stops when idx - 1 equals tmp. For cnt = 0 the guard skips it.
            if (tmp >= idx)
              do
              {
                int index = addExtendedAttribute();
                getExtendedAttribute(index).setExtType(SBSSHUtils.readBuffer(Buffer, pos, tmpLength));
                pos = pos + (4 + (getExtendedAttribute(index).getExtType() != null ? getExtendedAttribute(index).getExtType().length : 0));
                getExtendedAttribute(index).setExtData(SBSSHUtils.readBuffer(Buffer, pos, tmpLength));
                pos = pos + (4 + (getExtendedAttribute(index).getExtData() != null ? getExtendedAttribute(index).getExtData().length : 0));
                idx++;
              } while (tmp != idx - 1);
          }
        }
      }
      else
      {
        cnt = SBSSHUtils.readLength(Buffer, pos, tmpLength);
        pos = pos + 4;
        // This path resets both lists and the mask before translating the flags.
        clearExtendedAttributes();
        clearACEs();
        setIncludedAttributes(0);
        if ((cnt & 1) == 1)
          setIncludedAttributes(getIncludedAttributes() | (1));
        // Wire bit 128 turns on both the owner and group mask bits. Wire 256 becomes mask 512,
        // which gates every sub-second field below.
        if ((cnt & 128) == 128)
          setIncludedAttributes(getIncludedAttributes() | (2 + 4));
        if ((cnt & 4) == 4)
          setIncludedAttributes(getIncludedAttributes() | (32));
        if ((cnt & 256) == 256)
          setIncludedAttributes(getIncludedAttributes() | (512));
        if ((cnt & 8) == 8)
          setIncludedAttributes(getIncludedAttributes() | (64));
        if ((cnt & 16) == 16)
          setIncludedAttributes(getIncludedAttributes() | (256));
        if ((cnt & 32) == 32)
          setIncludedAttributes(getIncludedAttributes() | (128));
        if ((cnt & 64) == 64)
          setIncludedAttributes(getIncludedAttributes() | (2048));
        // Below version 5 this bit is silently dropped, so the attribute-bits block is not read.
        if ((Version < 5) && ((cnt & 512) == 512))
          cnt = cnt & ~512;
        if ((cnt & 0x200) == 0x200 /* 512 */)
        {
          if (Version < 5)
            throw new EElSFTPError("Invalid Packet");
          else
            setIncludedAttributes(getIncludedAttributes() | (1024));
        }
        // Each of these five flags needs version 6. On an older version the first one met throws
        // EElSFTPError, and the later flags are not translated.
        if ((cnt & 0x8000) == 0x8000 /* 32768 */)
        {
          if (Version < 6)
            throw new EElSFTPError("Invalid Packet");
          else
            setIncludedAttributes(getIncludedAttributes() | (8192));
        }
        if ((cnt & 0x800) == 0x800 /* 2048 */)
        {
          if (Version < 6)
            throw new EElSFTPError("Invalid Packet");
          else
            setIncludedAttributes(getIncludedAttributes() | (32768));
        }
        if ((cnt & 0x1000) == 0x1000 /* 4096 */)
        {
          if (Version < 6)
            throw new EElSFTPError("Invalid Packet");
          else
            setIncludedAttributes(getIncludedAttributes() | (65536));
        }
        if ((cnt & 0x2000) == 0x2000 /* 8192 */)
        {
          if (Version < 6)
            throw new EElSFTPError("Invalid Packet");
          else
            setIncludedAttributes(getIncludedAttributes() | (131072));
        }
        if ((cnt & 0x4000) == 0x4000 /* 16384 */)
        {
          if (Version < 6)
            throw new EElSFTPError("Invalid Packet");
          else
            setIncludedAttributes(getIncludedAttributes() | (262144));
        }
        if ((cnt & 0x80000000) == 0x80000000 /* 2147483648 */)
          setIncludedAttributes(getIncludedAttributes() | (4096));
        // The allocation-size flag is accepted for every version above 3, with no version check.
        if ((cnt & 0x400) == 0x400 /* 1024 */)
          setIncludedAttributes(getIncludedAttributes() | (16384));
        // The type byte comes right after the flags word and is read as one raw byte at pos.
        setFileTypeByte((byte)Buffer[pos]);
        pos++;
        if (isAttributeIncluded(1))
        {
          setSize(SBSSHUtils.readUINT64(Buffer, pos, tmpLength));
          pos = pos + 8;
        }
        if (isAttributeIncluded(16384))
        {
          setAllocationSize(SBSSHUtils.readUINT64(Buffer, pos, tmpLength));
          pos = pos + 8;
        }
        if (isAttributeIncluded(2))
        {
          setOwner(SBSSHUtils.readBuffer(Buffer, pos, tmpLength));
          pos = pos + (4 + (getOwner() != null ? getOwner().length : 0));
        }
        if (isAttributeIncluded(4))
        {
          setGroup(SBSSHUtils.readBuffer(Buffer, pos, tmpLength));
          pos = pos + (4 + (getGroup() != null ? getGroup().length : 0));
        }
        if (isAttributeIncluded(32))
        {
          setPermissions(SBSSHUtils.readLength(Buffer, pos, tmpLength));
          pos = pos + 4;
        }
        // The time fields follow in this order: atime, ctime (mask 256), mtime (mask 128), then
        // create time (mask 8192). Each is 8 bytes of seconds, followed by a 4-byte sub-second
        // word only when mask 512 is set. saveToBuffer writes them in the same order.
        if (isAttributeIncluded(64))
        {
          setATimeInt64(SBSSHUtils.readUINT64(Buffer, pos, tmpLength));
          pos = pos + 8;
          if (!isAttributeIncluded(512))
            setATimeMS(0);
          else
          {
            setATimeMS(SBSSHUtils.readLength(Buffer, pos, tmpLength));
            pos = pos + 4;
          }
        }
        if (isAttributeIncluded(256))
        {
          setCTimeInt64(SBSSHUtils.readUINT64(Buffer, pos, tmpLength));
          pos = pos + 8;
          if (!isAttributeIncluded(512))
            setCTimeMS(0);
          else
          {
            setCTimeMS(SBSSHUtils.readLength(Buffer, pos, tmpLength));
            pos = pos + 4;
          }
        }
        if (isAttributeIncluded(128))
        {
          setMTimeInt64(SBSSHUtils.readUINT64(Buffer, pos, tmpLength));
          pos = pos + 8;
          if (!isAttributeIncluded(512))
            setMTimeMS(0);
          else
          {
            setMTimeMS(SBSSHUtils.readLength(Buffer, pos, tmpLength));
            pos = pos + 4;
          }
        }
        if (isAttributeIncluded(8192))
        {
          setCATimeInt64(SBSSHUtils.readUINT64(Buffer, pos, tmpLength));
          pos = pos + 8;
          if (!isAttributeIncluded(512))
            setCATimeMS(0);
          else
          {
            setCATimeMS(SBSSHUtils.readLength(Buffer, pos, tmpLength));
            pos = pos + 4;
          }
        }
        if (isAttributeIncluded(2048))
        {
          // The ACL arrives as one length-prefixed string, and pos moves past it before any
          // parsing. A failure inside readACL therefore cannot shift the position of the later
          // fields.
          tmpBuffer1 = SBSSHUtils.readBuffer(Buffer, pos, tmpLength);
          pos = pos + (4 + (tmpBuffer1 != null ? tmpBuffer1.length : 0));
          // An empty ACL string is skipped without calling readACL.
          if ((tmpBuffer1 != null ? tmpBuffer1.length : 0) > 0)
          {
            try
            {
              try
              {
                SBSftpCommon.readACL(this, tmpBuffer1);
              }
              finally
              {
                // The temporary ACL buffer is released whether readACL succeeds or throws.
                byte[][] tmpByteArray1 = new byte[1][];
                ArrayDefaults.initElement(tmpByteArray1, 0);
                tmpByteArray1[0] = tmpBuffer1;
                SBUtils.releaseArray(tmpByteArray1);
              }
            }
            catch (Exception e)
            {
              // The exception is written out only when a global dumper exists and its level
              // ordinal is nonzero. In every case it is swallowed and loading continues with the
              // next field.
              TElDumper dumper = SBDumper.Dumper;
              if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SFTPCommon", "SBSftpCommon", "TElSFTPFileAttributes", "LoadFromBuffer", e);
            }
          }
        }
        if (isAttributeIncluded(1024))
        {
          setAttribBits(SBSSHUtils.readLength(Buffer, pos, tmpLength));
          pos = pos + 4;
          // The second 4-byte word is present only above version 5, matching the rule in
          // saveToBuffer.
          if (Version > 5)
          {
            setAttribBitsValid(SBSSHUtils.readLength(Buffer, pos, tmpLength));
            pos = pos + 4;
          }
        }
        if (isAttributeIncluded(32768))
        {
          // The text hint is a single raw byte converted through byteToTextHint.
          setTextHint(SBSftpCommon.byteToTextHint((byte)Buffer[pos]));
          pos = pos + 1;
        }
        if (isAttributeIncluded(65536))
        {
          setMimeType(SBUtils.stringOfBytes(SBSSHUtils.readBuffer(Buffer, pos, tmpLength)));
          // pos advances by 4 plus the length prefix read again at the same position, rather than
          // the length of the decoded string.
          pos = pos + (4 + SBSSHUtils.readLength(Buffer, pos, tmpLength));
        }
        if (isAttributeIncluded(131072))
        {
          setLinkCount(SBSSHUtils.readLength(Buffer, pos, tmpLength));
          pos = pos + 4;
        }
        if (isAttributeIncluded(262144))
        {
          setUntranslatedName(SBUtils.stringOfBytes(SBSSHUtils.readBuffer(Buffer, pos, tmpLength)));
          pos = pos + (4 + SBSSHUtils.readLength(Buffer, pos, tmpLength));
        }
        if (isAttributeIncluded(4096))
        {
          cnt = SBSSHUtils.readLength(Buffer, pos, tmpLength);
          pos = pos + 4;
          {
            int tmp = cnt - 1;
            idx = 0;
            if (tmp >= idx)
              do
              {
                int index = addExtendedAttribute();
                getExtendedAttribute(index).setExtType(SBSSHUtils.readBuffer(Buffer, pos, tmpLength));
                pos = pos + (4 + (getExtendedAttribute(index).getExtType() != null ? getExtendedAttribute(index).getExtType().length : 0));
                getExtendedAttribute(index).setExtData(SBSSHUtils.readBuffer(Buffer, pos, tmpLength));
                pos = pos + (4 + (getExtendedAttribute(index).getExtData() != null ? getExtendedAttribute(index).getExtData().length : 0));
                idx++;
              } while (tmp != idx - 1);
          }
        }
      }
      // pos has reached the end of the last field read, which is the consumed byte count.
      result = pos;
      return result;
    }
    catch (Throwable t)
    {
      // Any throwable, checked ones included, passes through unchanged and is not wrapped.
      throw rethrowUnchecked(t);
    }
  }

  /**
   * Indexes out of range are ignored. A valid entry is freed first and then removed, so later
   * entries shift down by one.
   */
  public final void removeACE(int Index)
  {
    if ((Index >= 0) && (FACEs.getCount() > Index))
    {
      ((TSBSftpACE)FACEs.getItem(Index)).Free();
      FACEs.removeAt(Index);
    }
  }

  /**
   * Same bounds rule and free-then-remove order as removeACE.
   */
  public final void removeExtendedAttribute(int Index)
  {
    if ((Index >= 0) && (FExtendedAttributes.getCount() > Index))
    {
      ((TSBSftpExtendedAttribute)FExtendedAttributes.getItem(Index)).Free();
      FExtendedAttributes.removeAt(Index);
    }
  }

  /**
   * The body is built first while the wire flags are collected in tmp. The flags word is prepended
   * only at the end. Fields appear in the order that loadFromBuffer reads them.
   */
  public final byte[] saveToBuffer(int Version)
  {
    byte[] result = null;
    byte[] res = null;
    int tmp = 0;
    int i = 0;
    byte[] mt = null;
    byte[] mtt = null;

    res = new byte[0];
    tmp = 0;
    if (Version <= 3)
    {
      if (!isAttributeIncluded(1))
        tmp = tmp | (0);
      else
      {
        mt = SBUtils.getBytes64(getSize());
        res = SBUtils.sbConcatArrays(res, mt);
        tmp = tmp | (1);
      }
      // If either id bit is set, both ids are written under one flag. An id that was never set is
      // written as whatever its field holds, 0 on a fresh object.
      if ((isAttributeIncluded(8)) || (isAttributeIncluded(16)))
      {
        mt = SBUtils.getBytes32(getUID());
        mtt = SBUtils.getBytes32(getGID());
        res = SBUtils.sbConcatArrays(res, mt, mtt);
        tmp = tmp | (2);
      }
      if (isAttributeIncluded(32))
      {
        mt = SBUtils.getBytes32(getPermissions());
        res = SBUtils.sbConcatArrays(res, mt);
        tmp = tmp | (4);
      }
      // Either time bit causes both times to be written, as rounded seconds narrowed to 32 bits.
      if ((isAttributeIncluded(64)) || (isAttributeIncluded(128)))
      {
        mt = SBUtils.getBytes32((int)getATimeSeconds());
        mtt = SBUtils.getBytes32((int)getMTimeSeconds());
        res = SBUtils.sbConcatArrays(res, mt, mtt);
        tmp = tmp | (8);
      }
      if (isAttributeIncluded(4096))
      {
        tmp = tmp | (0x80000000 /* 2147483648 */);
        mt = SBUtils.getBytes32(getExtendedAttributeCount());
        res = SBUtils.sbConcatArrays(res, mt);
        {
          int tmpCount = getExtendedAttributeCount();
          i = 0;
          // Same do-while shape as in loading: it runs once for each entry and is skipped when the
          // count is 0.
          if (tmpCount - 1 >= i)
            do
            {
              mt = SBSSHUtils.writeString(getExtendedAttribute(i).getExtType(), false);
              mtt = SBSSHUtils.writeString(getExtendedAttribute(i).getExtData(), false);
              res = SBUtils.sbConcatArrays(res, mt, mtt);
              i++;
            } while (tmpCount - 1 != i - 1);
        }
      }
    }
    else
    {
      // The newer layout always starts its body with the type byte, whatever the mask holds.
      mt = SBUtils.getByteArrayFromByte((byte)getFileTypeByte());
      res = SBUtils.sbConcatArrays(res, mt);
      if (!isAttributeIncluded(1))
        tmp = tmp | (0);
      else
      {
        mt = SBUtils.getBytes64(getSize());
        res = SBUtils.sbConcatArrays(res, mt);
        tmp = tmp | (1);
      }
      // Allocation size is written only above version 5, even though loadFromBuffer accepts its
      // flag from version 4 on.
      if ((Version > 5) && (isAttributeIncluded(16384)))
      {
        mt = SBUtils.getBytes64(getAllocationSize());
        res = SBUtils.sbConcatArrays(res, mt);
        tmp = tmp | (0x400 /* 1024 */);
      }
      // Either owner or group triggers both strings under a single wire bit, 128, matching how the
      // loader sets both mask bits.
      if ((isAttributeIncluded(4)) || (isAttributeIncluded(2)))
      {
        mt = SBSSHUtils.writeString(getOwner(), false);
        mtt = SBSSHUtils.writeString(getGroup(), false);
        res = SBUtils.sbConcatArrays(res, mt, mtt);
        tmp = tmp | (128 /* 0x80 */);
      }
      if (isAttributeIncluded(32))
      {
        // Bit 0x4000 is cleared before writing. For example, 0x41ED goes out as 0x01ED.
        mt = SBUtils.getBytes32(getPermissions() & ~0x4000);
        res = SBUtils.sbConcatArrays(res, mt);
        tmp = tmp | (4);
      }
      // This flag is set before the times so that it covers every sub-second word appended below.
      if (isAttributeIncluded(512))
        tmp = tmp | (256 /* 0x100 */);
      if (isAttributeIncluded(64))
      {
        tmp = tmp | (8);
        if (!isAttributeIncluded(512))
        {
          mt = SBUtils.getBytes64(getATimeSeconds());
          res = SBUtils.sbConcatArrays(res, mt);
        }
        else
        {
          // With sub-seconds, only the low 32 bits of the stored seconds are written,
          // zero-extended to 64 bits, followed by a 4-byte sub-second word. Without them, the
          // rounded 64-bit seconds are written alone.
          mt = SBUtils.getBytes64((long)getATimeCardinal() & 4294967295L);
          mtt = SBUtils.getBytes32(getATimeMS());
          res = SBUtils.sbConcatArrays(res, mt, mtt);
        }
      }
      if (isAttributeIncluded(256))
      {
        tmp = tmp | (16);
        if (!isAttributeIncluded(512))
        {
          mt = SBUtils.getBytes64(getCTimeSeconds());
          res = SBUtils.sbConcatArrays(res, mt);
        }
        else
        {
          mt = SBUtils.getBytes64(getCTimeCardinal() & 4294967295L);
          mtt = SBUtils.getBytes32(getCTimeMS());
          res = SBUtils.sbConcatArrays(res, mt, mtt);
        }
      }
      if (isAttributeIncluded(128))
      {
        tmp = tmp | (32);
        if (!isAttributeIncluded(512))
        {
          mt = SBUtils.getBytes64(getMTimeSeconds());
          res = SBUtils.sbConcatArrays(res, mt);
        }
        else
        {
          mt = SBUtils.getBytes64(getMTimeCardinal() & 4294967295L);
          mtt = SBUtils.getBytes32(getMTimeMS());
          res = SBUtils.sbConcatArrays(res, mt, mtt);
        }
      }
      // Create time goes out only above version 5, in the same two forms as the other times.
      if ((Version > 5) && (isAttributeIncluded(8192)))
      {
        tmp = tmp | (0x8000 /* 32768 */);
        if (!isAttributeIncluded(512))
        {
          mt = SBUtils.getBytes64(getCATimeSeconds());
          res = SBUtils.sbConcatArrays(res, mt);
        }
        else
        {
          mt = SBUtils.getBytes64(getCATimeCardinal() & 4294967295L);
          mtt = SBUtils.getBytes32(getCATimeMS());
          res = SBUtils.sbConcatArrays(res, mt, mtt);
        }
      }
      if (isAttributeIncluded(2048))
      {
        tmp = tmp | (64);
        // The ACL is serialized by SBSftpCommon.writeACL and wrapped as one length-prefixed
        // string, which is how loadFromBuffer reads it back.
        mt = SBSSHUtils.writeString(SBSftpCommon.writeACL(this), false);
        res = SBUtils.sbConcatArrays(res, mt);
      }
      // Attribute bits are written above version 4, and the second word only above version 5,
      // matching the loader.
      if ((Version > 4) && (isAttributeIncluded(1024)))
      {
        tmp = tmp | (512);
        mt = SBUtils.getBytes32(getAttribBits());
        res = SBUtils.sbConcatArrays(res, mt);
        if (Version > 5)
        {
          mtt = SBUtils.getBytes32(getAttribBitsValid());
          res = SBUtils.sbConcatArrays(res, mtt);
        }
      }
      if ((Version > 5) && (isAttributeIncluded(32768)))
      {
        tmp = tmp | (0x800 /* 2048 */);
        mt = SBUtils.getByteArrayFromByte((byte)SBSftpCommon.textHintToByte(getTextHint()));
        res = SBUtils.sbConcatArrays(res, mt);
      }
      if ((Version > 5) && (isAttributeIncluded(65536)))
      {
        tmp = tmp | (0x1000 /* 4096 */);
        // The MIME type string is turned into bytes and then length-prefixed, the same way the
        // untranslated name is written below.
        mt = SBUtils.bytesOfString(getMimeType());
        mtt = SBSSHUtils.writeString(mt, false);
        res = SBUtils.sbConcatArrays(res, mtt);
      }
      if ((Version > 5) && (isAttributeIncluded(131072)))
      {
        tmp = tmp | (0x2000 /* 8192 */);
        mt = SBUtils.getBytes32(getLinkCount());
        res = SBUtils.sbConcatArrays(res, mt);
      }
      if ((Version > 5) && (isAttributeIncluded(262144)))
      {
        tmp = tmp | (0x4000 /* 16384 */);
        mt = SBUtils.bytesOfString(getUntranslatedName());
        mtt = SBSSHUtils.writeString(mt, false);
        res = SBUtils.sbConcatArrays(res, mtt);
      }
      if (isAttributeIncluded(4096))
      {
        tmp = tmp | (0x80000000 /* 2147483648 */);
        mt = SBUtils.getBytes32(getExtendedAttributeCount());
        res = SBUtils.sbConcatArrays(res, mt);
        {
          int tmpCount = getExtendedAttributeCount();
          i = 0;
          if (tmpCount - 1 >= i)
            do
            {
              mt = SBSSHUtils.writeString(getExtendedAttribute(i).getExtType(), false);
              mtt = SBSSHUtils.writeString(getExtendedAttribute(i).getExtData(), false);
              res = SBUtils.sbConcatArrays(res, mt, mtt);
              i++;
            } while (tmpCount - 1 != i - 1);
        }
      }
    }
    // The flags word can only be built once every block has ORed in its bit, so it is placed in
    // front of the body last.
    mtt = SBUtils.getBytes32(tmp);
    result = SBUtils.sbConcatArrays(mtt, res);
    return result;
  }

  public void setACLFlags(int value)
  {
    FACLFlags = value;
  }

  /**
   * The one-element arrays are seeded with the current values, and decodeSFTPTime writes the new
   * seconds and sub-second values back into them.
   */
  public final void setATime(Date value)
  {
    long[] tms = new long[] { FATime };
    int[] tmsms = new int[] { FATimeMS };
    SBSftpCommon.decodeSFTPTime(value, tms, tmsms);
    FATime = tms[0];
    FATimeMS = tmsms[0];
  }

  /**
   * Zero-extends the input: -1 is stored as 4294967295, not as a negative long.
   */
  public final void setATimeCardinal(int value)
  {
    FATime = value & 0x00000000FFFFFFFFL;
  }

  public void setATimeInt64(long value)
  {
    FATime = value;
  }

  public void setATimeMS(int value)
  {
    FATimeMS = value;
  }

  public void setAllocationSize(long value)
  {
    FAllocationSize = value;
  }

  public void setAttribBits(int value)
  {
    FAttribBits = value;
  }

  public void setAttribBitsValid(int value)
  {
    FAttribBitsValid = value;
  }

  public final void setCATime(Date value)
  {
    long[] tms = new long[] { FCATime };
    int[] tmsms = new int[] { FCATimeMS };
    SBSftpCommon.decodeSFTPTime(value, tms, tmsms);
    FCATime = tms[0];
    FCATimeMS = tmsms[0];
  }

  public final void setCATimeCardinal(int value)
  {
    FCATime = value & 0x00000000FFFFFFFFL;
  }

  public void setCATimeInt64(long value)
  {
    FCATime = value;
  }

  public void setCATimeMS(int value)
  {
    FCATimeMS = value;
  }

  public final void setCTime(Date value)
  {
    long[] tms = new long[] { FCTime };
    int[] tmsms = new int[] { FCTimeMS };
    SBSftpCommon.decodeSFTPTime(value, tms, tmsms);
    FCTime = tms[0];
    FCTimeMS = tmsms[0];
  }

  public final void setCTimeCardinal(int value)
  {
    FCTime = value & 0x00000000FFFFFFFFL;
  }

  public void setCTimeInt64(long value)
  {
    FCTime = value;
  }

  public void setCTimeMS(int value)
  {
    FCTimeMS = value;
  }

  /**
   * Sets the type code and ORs in the matching type bits without clearing earlier ones.
   * Permissions already holding 0x8000 become 0xC000 after setDirectory(true).
   */
  public final void setDirectory(boolean value)
  {
    if (!value)
    {
      FFileType = 1;
      FPermissions = FPermissions | 0x8000;
    }
    else
    {
      FFileType = 2;
      FPermissions = FPermissions | 0x4000;
    }
  }

  /**
   * Each ordinal from 0 to 8 is written as ordinal + 1, and any other ordinal also writes 5.
   * getFileType maps code 5 back to ftUnknown.
   */
  public final void setFileType(TSBSftpFileType value)
  {
    switch (value.fpcOrdinal())
    {
      case 0:
      {
        {
          FFileType = (byte)0x01 /* ftFile */;
          break;
        }
      }
      case 1:
      {
        {
          FFileType = (byte)0x02 /* ftDirectory */;
          break;
        }
      }
      case 2:
      {
        {
          FFileType = (byte)0x03 /* ftSymblink */;
          break;
        }
      }
      case 3:
      {
        {
          FFileType = (byte)0x04 /* ftSpecial */;
          break;
        }
      }
      case 4:
      {
        {
          FFileType = (byte)0x05;
          break;
        }
      }
      case 5:
      {
        {
          FFileType = (byte)0x06 /* ftSocket */;
          break;
        }
      }
      case 6:
      {
        {
          FFileType = (byte)0x07 /* ftCharDevice */;
          break;
        }
      }
      case 7:
      {
        {
          FFileType = (byte)0x08 /* ftBlockDevice */;
          break;
        }
      }
      case 8:
      {
        {
          FFileType = (byte)0x09 /* ftFIFO */;
          break;
        }
      }
      default:
      {
        FFileType = (byte)0x05;
        break;
      }
    }
  }

  public void setFileTypeByte(byte value)
  {
    FFileType = ((byte)((0xff & value) & 0xff));
  }

  public void setGID(int value)
  {
    FGID = value;
  }

  /**
   * Only bit 1024 changes; the other permission bits keep their values. Every boolean permission
   * setter below follows this clear-or-set pattern on its own bit.
   */
  public final void setGIDBit(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~1024 /* 0x400 */);
    else
      FPermissions = FPermissions | (1024);
  }

  public void setGroup(byte[] value)
  {
    FGroup = value;
  }

  public final void setGroupExecute(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~8 /* 0x08 */);
    else
      FPermissions = FPermissions | (8);
  }

  public final void setGroupRead(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~32 /* 0x20 */);
    else
      FPermissions = FPermissions | (32);
  }

  public final void setGroupWrite(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~16 /* 0x10 */);
    else
      FPermissions = FPermissions | (16);
  }

  public void setIncludedAttributes(int value)
  {
    FIncludedAttributes = value;
  }

  public void setLinkCount(int value)
  {
    FLinkCount = value;
  }

  public final void setMTime(Date value)
  {
    long[] tms = new long[] { FMTime };
    int[] tmsms = new int[] { FMTimeMS };
    SBSftpCommon.decodeSFTPTime(value, tms, tmsms);
    FMTime = tms[0];
    FMTimeMS = tmsms[0];
  }

  public final void setMTimeCardinal(int value)
  {
    FMTime = value & 0x00000000FFFFFFFFL;
  }

  public void setMTimeInt64(long value)
  {
    FMTime = value;
  }

  public void setMTimeMS(int value)
  {
    FMTimeMS = value;
  }

  public void setMimeType(String value)
  {
    FMimeType = value;
  }

  public final void setOtherExecute(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~1 /* 0x01 */);
    else
      FPermissions = FPermissions | (1);
  }

  public final void setOtherRead(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~4 /* 0x04 */);
    else
      FPermissions = FPermissions | (4);
  }

  public final void setOtherWrite(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~2 /* 0x02 */);
    else
      FPermissions = FPermissions | (2);
  }

  public void setOwner(byte[] value)
  {
    FOwner = value;
  }

  public void setPermissions(int value)
  {
    FPermissions = value;
  }

  public void setSize(long value)
  {
    FSize = value;
  }

  public final void setStickyBit(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~512 /* 0x200 */);
    else
      FPermissions = FPermissions | (512);
  }

  public void setTextHint(TSBSftpTextHint value)
  {
    FTextHint = value;
  }

  public void setUID(int value)
  {
    FUID = value;
  }

  public final void setUIDBit(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~2048 /* 0x800 */);
    else
      FPermissions = FPermissions | (2048);
  }

  public void setUntranslatedName(String value)
  {
    FUntranslatedName = value;
  }

  public final void setUserExecute(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~64 /* 0x40 */);
    else
      FPermissions = FPermissions | (64);
  }

  public final void setUserRead(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~256 /* 0x100 */);
    else
      FPermissions = FPermissions | (256);
  }

  public final void setUserWrite(boolean value)
  {
    if (!value)
      FPermissions = FPermissions & (~128 /* 0x80 */);
    else
      FPermissions = FPermissions | (128);
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // Generic erasure makes this cast a no-op at run time, so the original throwable is thrown as
    // is. The declared return type only lets callers write throw before the call.
    throw (T)thrown;
  }

}
