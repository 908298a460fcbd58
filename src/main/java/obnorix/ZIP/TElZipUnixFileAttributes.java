/*
 * Turns the 32-bit external attribute value of a Unix-made ZIP entry into typed file-type,
 * permission, time and owner properties. Every mode accessor goes through getMode and setMode,
 * which read or rewrite only the upper 16 bits of FRawAttributes, so each type or permission
 * setter is a read-modify-write that leaves the low 16 bits as they were. The times and owner ids
 * are separate fields, each paired with an availability flag. Only the matching setter turns a
 * flag on, and nothing here turns one off again.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import java.util.Date;

/**
 * Attributes of an entry made on a Unix host (host 3). The raw value is the central header's
 * external attributes: the Unix mode in the high 16 bits and the DOS attribute byte in the low
 * one. Times and owner ids come from the extensions and are marked available once set.
 */
public class TElZipUnixFileAttributes extends DestructibleObject
{
    private static final int S_IFMT = 0xF000;
    private static final int S_IFDIR = 0x4000;
    private static final int S_IFREG = 0x8000;

    protected int FRawAttributes;
    protected Date FModifyTime;
    protected boolean FModifyTimeAvailable;
    protected Date FAccessTime;
    protected boolean FAccessTimeAvailable;
    protected Date FCreateTime;
    protected boolean FCreateTimeAvailable;
    protected int FUID;
    protected int FGID;
    protected boolean FUIDAndGIDAvailable;

    /**
     * A new entry is a regular file with mode 0644.
     */
    public TElZipUnixFileAttributes()
    {
        super();
        // Worked value: S_IFREG | 0644 is 0x8000 | 0x1A4 = 0x81A4, and shifted up 16 bits that is
        // 0x81A40000. That value is negative as a Java int, but it still holds exactly 32 bits.
        // The low DOS byte starts at 0.
        FRawAttributes = (S_IFREG | 0644) << 16;
    }

    public int getRawAttributes() { return FRawAttributes; }
    public void setRawAttributes(int value) { FRawAttributes = value; }

    private int getMode()
    {
        // The mask keeps only the 16 mode bits, so the result is in 0..0xFFFF whatever the sign of
        // the raw value.
        return (FRawAttributes >>> 16) & 0xFFFF;
    }

    private void setMode(int mode)
    {
        // The mask stops a wider argument from spilling past 16 bits, and the low half is carried
        // over as it was. Example: mode 0x41ED over a raw value of 0x81A40010 gives 0x41ED0010.
        FRawAttributes = ((mode & 0xFFFF) << 16) | (FRawAttributes & 0xFFFF);
    }

    /**
     * The DOS attribute byte kept in the low bits, with the directory flag (16) following the
     * Unix file type.
     */
    public int getDOSAttributes()
    {
        // Only the low byte is taken; bits 8 to 15 of the raw value never appear here.
        int result = FRawAttributes & 0xFF;
        // The directory flag is only ORed in. A 16 already stored in the DOS byte stays set for
        // any file type, and a directory gets it even when the stored byte lacks it.
        if (getFileType() == TSBZipUnixFileType.uftDirectory)
            result |= 16;
        return result;
    }

    public TSBZipUnixFileType getFileType()
    {
        // Only the S_IFMT bits choose the type. Any value other than 0x8000 or 0x4000, such as
        // 0xA000, gives uftUnknown.
        switch (getMode() & S_IFMT)
        {
            case S_IFREG:
                return TSBZipUnixFileType.uftRegularFile;
            case S_IFDIR:
                return TSBZipUnixFileType.uftDirectory;
            default:
                return TSBZipUnixFileType.uftUnknown;
        }
    }

    public void setFileType(TSBZipUnixFileType value)
    {
        // uftUnknown writes 0 into the type bits instead of keeping the old type.
        int type = (value == TSBZipUnixFileType.uftDirectory) ? S_IFDIR
            : (value == TSBZipUnixFileType.uftRegularFile) ? S_IFREG : 0;
        // The old type bits are cleared before the new ones are ORed in, so the permissions
        // survive. Example: setting a directory over 0x81A4 gives 0x41A4.
        setMode((getMode() & ~S_IFMT) | type);
    }

    /**
     * The rwx bits for owner, group and others (mode & 0777).
     */
    public int getPermissions()
    {
        // Octal 0777 keeps the nine rwx bits; the setuid, setgid and sticky bits (07000) are left
        // out.
        return getMode() & 0777;
    }

    private boolean getBit(int bit) { return (getMode() & bit) != 0; }

    private void setBit(int bit, boolean value)
    {
        // Each call reads the whole current mode again, so several bit changes made one after
        // another build on each other.
        setMode(value ? (getMode() | bit) : (getMode() & ~bit));
    }

    public boolean getOwnerRead() { return getBit(0400); }
    public void setOwnerRead(boolean value) { setBit(0400, value); }
    public boolean getOwnerWrite() { return getBit(0200); }
    public void setOwnerWrite(boolean value) { setBit(0200, value); }
    public boolean getOwnerExecute() { return getBit(0100); }
    public void setOwnerExecute(boolean value) { setBit(0100, value); }
    public boolean getGroupRead() { return getBit(040); }
    public void setGroupRead(boolean value) { setBit(040, value); }
    public boolean getGroupWrite() { return getBit(020); }
    public void setGroupWrite(boolean value) { setBit(020, value); }
    public boolean getGroupExecute() { return getBit(010); }
    public void setGroupExecute(boolean value) { setBit(010, value); }
    public boolean getOtherRead() { return getBit(04); }
    public void setOtherRead(boolean value) { setBit(04, value); }
    public boolean getOtherWrite() { return getBit(02); }
    public void setOtherWrite(boolean value) { setBit(02, value); }
    public boolean getOtherExecute() { return getBit(01); }
    public void setOtherExecute(boolean value) { setBit(01, value); }

    public Date getModifyTime() { return FModifyTime; }
    public boolean getModifyTimeAvailable() { return FModifyTimeAvailable; }

    /**
     * The flag is set even for a null value; it records only that the setter was called.
     */
    public void setModifyTime(Date value)
    {
        FModifyTime = value;
        FModifyTimeAvailable = true;
    }

    public Date getAccessTime() { return FAccessTime; }
    public boolean getAccessTimeAvailable() { return FAccessTimeAvailable; }

    public void setAccessTime(Date value)
    {
        FAccessTime = value;
        FAccessTimeAvailable = true;
    }

    public Date getCreateTime() { return FCreateTime; }
    public boolean getCreateTimeAvailable() { return FCreateTimeAvailable; }

    public void setCreateTime(Date value)
    {
        FCreateTime = value;
        FCreateTimeAvailable = true;
    }

    public int getUID() { return FUID; }

    /**
     * Setting either id marks both as available, so after setUID alone the GID reads as an
     * available 0.
     */
    public void setUID(int value)
    {
        FUID = value;
        FUIDAndGIDAvailable = true;
    }

    public int getGID() { return FGID; }

    public void setGID(int value)
    {
        FGID = value;
        FUIDAndGIDAvailable = true;
    }

    public boolean getUIDAndGIDAvailable() { return FUIDAndGIDAvailable; }
}
