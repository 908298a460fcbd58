package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import java.util.Date;

public class TElZipDosFileAttributes extends DestructibleObject
{

    /**
     * Bit flags: 1 read-only, 2 hidden, 4 system, 8 volume label, 16 directory, 32 archive.
     * Setters clear a flag by masking with its complement; for example, 223 clears 32.
     */
    protected byte FRawAttributes;
    /**
     * Holds the DOS date in the high 16 bits and the DOS time in the low 16 bits. getModTime
     * decodes it only while no modify time has been set.
     */
    protected int FRawLastMod;
    protected Date FNTFSModifyTime;
    protected boolean FNTFSModifyTimeAvailable;
    protected Date FNTFSAccessTime;
    protected boolean FNTFSAccessTimeAvailable;
    protected Date FNTFSCreateTime;
    protected boolean FNTFSCreateTimeAvailable;
    /**
    Last access time.

    Use this property to retrieve or set the last access time attribute of the item. 
    */
    public Date getAccessTime()
    {
        // Null until setAccessTime has been called.
        return FNTFSAccessTime;
    }

    /**
    Use this property to see if the access time has been set.
    */
    public boolean getAccessTimeAvailable()
    {
        return FNTFSAccessTimeAvailable;
    }

    /**
    Whether the Archive flag is set.
    */
    public final boolean getArchive()
    {
        return (short)((short)(java.lang.Byte.valueOf(FRawAttributes)&255)&32)!= 0;
    }

    /**
    Creation time.

    Use this property to retrieve or set the creation time attribute of the item. 
    */
    public Date getCreateTime()
    {
        return FNTFSCreateTime;
    }

    /**
    Use this property to see if the creation time has been set.
    */
    public boolean getCreateTimeAvailable()
    {
        return FNTFSCreateTimeAvailable;
    }

    /**
    Whether the Directory flag is set.

    Use this property to retrieve or define whether the current item represents a directory.
    */
    public final boolean getDirectory()
    {
        return (short)((short)(java.lang.Byte.valueOf(FRawAttributes)&255)&16)!= 0;
    }

    /**
    Whether the Hidden flag is set.

    Use this property to retrieve or define whether the current item is hidden.
    */
    public final boolean getHidden()
    {
        return (short)((short)(java.lang.Byte.valueOf(FRawAttributes)&255)&2)!= 0;
    }

    /**
    Last modification date.

    Returns the modification time that has been set if available; otherwise the time is decoded
    from the raw DOS date and time fields, with out-of-range parts clamped.
    */
    public final Date getModTime()
    {
        Date result;
        if (!FNTFSModifyTimeAvailable)
        {
            int calcLastModTime = FRawLastMod;
            {
                // The year is a 7-bit offset from 1980, giving 1980 to 2107. The month is clamped
                // to 1..12 and the day raised to at least 1. A day past the month's length is not
                // clamped and rolls over through Date's lenient fields. Seconds are stored halved,
                // so a field of 31 would give 62 and is clamped to 59.
                int x = 1980 +  (((calcLastModTime >> 25) & 0x7f));
                int y = ((calcLastModTime >> 21) & 0xf);
                // XOR with 0x80000000 turns this into an unsigned comparison. The masked values
                // are never negative, so it gives the same result as a plain comparison.
                if (( y ^ 0x80000000) < ( 1 ^ 0x80000000))
                {
                    y = 1;
                }
                if (( y ^ 0x80000000) > ( 12 ^ 0x80000000))
                {
                    y = 12;
                }
                int m = y;
                int d = ((calcLastModTime >> 16) & 0x1f);
                if (( d ^ 0x80000000) < ( 1 ^ 0x80000000))
                {
                    d = 1;
                }
                int h = ((calcLastModTime >> 11) & 0x1f);
                if (( h ^ 0x80000000) > ( 23 ^ 0x80000000))
                {
                    h = 23;
                }
                int mi = ((calcLastModTime >> 5) & 0x3f);
                if (( mi ^ 0x80000000) > ( 59 ^ 0x80000000))
                {
                    mi = 59;
                }
                int s = ((calcLastModTime & 0x1f) << 1);
                if (( s ^ 0x80000000) > ( 59 ^ 0x80000000))
                {
                    s = 59;
                }
                // Date takes the year minus 1900 and a zero-based month and reads the fields in
                // the local time zone. A raw value of 0 decodes to the first day of 1980 at
                // midnight.
                result = new Date(x - 1900, m - 1, d, h, mi, s);
            }
        }
        else
            result = FNTFSModifyTime;
        return result;
    }

    /**
    Use this property to see if the modify time has been set.

    When this property is False, reading the modify time will result in getting the value decoded
    from the raw DOS date and time. When it is True, reading the modify time will
    yield exactly the value which has been set.
    */
    public boolean getModifyTimeAvailable()
    {
        return FNTFSModifyTimeAvailable;
    }

    /**
    Underlying byte representation of the DOS attributes.
    */
    public byte getRawAttributes()
    {
        // Values with bit 7 set come back as negative bytes.
        return java.lang.Byte.valueOf((byte)(java.lang.Byte.valueOf(FRawAttributes)&255));
    }

    /**
    Last modification date (in raw DOS format).

    <code>BITS 0-4        DAY</code>
    <code>BITS 5-8        MONTH</code>
    <code>BITS 9-15       YEAR SINCE 1980</code>
    */
    public final int getRawLastModDate()
    {
        // The unsigned shift keeps the date word non-negative even when a year offset of 64 or
        // more sets the sign bit.
        return FRawLastMod >>> 16;
    }

    /**
    Last modification time (in raw DOS format).

    <code>BITS 0-4        SECOND / 2</code>
    <code>BITS 5-10       MINUTE</code>
    <code>BITS 11-15      HOUR</code>
    */
    public final int getRawLastModTime()
    {
        return FRawLastMod & 0xFFFF;
    }

    /**
    Whether the ReadOnly flag is set.

    Use this property to retrieve or define whether the current item is read-only.
    */
    public final boolean getReadOnly()
    {
        return (short)((short)(java.lang.Byte.valueOf(FRawAttributes)&255)&1)!= 0;
    }

    /**
    Whether the System flag is set.

    Use this property to retrieve or define whether the current item is system-related.
    */
    public final boolean getSystem()
    {
        return (short)((short)(java.lang.Byte.valueOf(FRawAttributes)&255)&4)!= 0;
    }

    /**
    Whether the Volume Label flag is set.

    Use this property to retrieve or define whether the current item is volume label.
    */
    public final boolean getVolumeLabel()
    {
        return (short)((short)(java.lang.Byte.valueOf(FRawAttributes)&255)&8)!= 0;
    }

    /**
    Last access time.

    Use this property to retrieve or set the last access time attribute of the item. 
    */
    public final void setAccessTime(Date value)
    {
        FNTFSAccessTime = value;
        FNTFSAccessTimeAvailable = true;
    }

    /**
    Whether the Archive flag is set.
    */
    public final void setArchive(boolean value)
    {
        if (!value)
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)&223));
        }
        else
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)|32));
        }
    }

    /**
    Creation time.

    Use this property to retrieve or set the creation time attribute of the item. 
    */
    public final void setCreateTime(Date value)
    {
        FNTFSCreateTime = value;
        FNTFSCreateTimeAvailable = true;
    }

    /**
    Whether the Directory flag is set.

    Use this property to retrieve or define whether the current item represents a directory.
    */
    public final void setDirectory(boolean value)
    {
        if (!value)
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)&239));
        }
        else
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)|16));
        }
    }

    /**
    Whether the Hidden flag is set.

    Use this property to retrieve or define whether the current item is hidden.
    */
    public final void setHidden(boolean value)
    {
        if (!value)
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)&253));
        }
        else
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)|2));
        }
    }

    /**
    Last modification date.

    Sets the modification time and encodes it into the raw DOS date and time fields;
    the year is clamped to the range 1980..2107 and seconds to 59 for the raw value.
    */
    public final void setModTime(Date value)
    {
        // Date getters keep month, day, hour and minute within their bit widths, so only year and
        // seconds are clamped. For example, 13:45:31 packs as 13<<11 | 45<<5 | 15 = 0x6DAF, and
        // the odd second is lost.
        int y = ((value.getYear() + 1900) & 0xFFFF);
        int m = ((value.getMonth() + 1) & 0xFFFF);
        int d = (value.getDate() & 0xFFFF);
        int h = (value.getHours() & 0xFFFF);
        int mi = (value.getMinutes() & 0xFFFF);
        int s = (value.getSeconds() & 0xFFFF);
        if (s > 59)
        {
            s = 59;
        }
        FRawLastMod = 0;
        if (y < 1980)
        {
            y = 1980;
        }
        if (y > 2107)
        {
            y = 2107;
        }
        FRawLastMod = ((y - 1980) << 25) | (m << 21) | (d << 16) | (h << 11) | (mi << 5) | (s >>> 1);
        // The exact Date is kept, so getModTime returns it even where the raw fields clamped it or
        // dropped an odd second.
        FNTFSModifyTime = value;
        FNTFSModifyTimeAvailable = true;
    }

    /**
    Underlying byte representation of the DOS attributes.
    */
    public void setRawAttributes(byte value)
    {
        FRawAttributes = java.lang.Byte.valueOf((byte)(value&255));
    }

    /**
    Last modification date (in raw DOS format).

    <code>BITS 0-4        DAY</code>
    <code>BITS 5-8        MONTH</code>
    <code>BITS 9-15       YEAR SINCE 1980</code>
    */
    public final void setRawLastModDate(int value)
    {
        // Keeps the time word; only the low 16 bits of value survive the shift. Neither raw setter
        // clears the modify-time flag, so getModTime keeps returning a Date set earlier.
        FRawLastMod = (FRawLastMod & 0xFFFF) | (value << 16);
    }

    /**
    Last modification time (in raw DOS format).

    <code>BITS 0-4        SECOND / 2</code>
    <code>BITS 5-10       MINUTE</code>
    <code>BITS 11-15      HOUR</code>
    */
    public final void setRawLastModTime(int value)
    {
        // Replaces only the time word and leaves the date word as it was.
        FRawLastMod = (FRawLastMod & 0xFFFF0000) | (value & 0xFFFF);
    }

    /**
    Whether the ReadOnly flag is set.

    Use this property to retrieve or define whether the current item is read-only.
    */
    public final void setReadOnly(boolean value)
    {
        if (!value)
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)&254));
        }
        else
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)|1));
        }
    }

    /**
    Whether the System flag is set.

    Use this property to retrieve or define whether the current item is system-related.
    */
    public final void setSystem(boolean value)
    {
        if (!value)
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)&251));
        }
        else
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)|4));
        }
    }

    /**
    Whether the Volume Label flag is set.

    Use this property to retrieve or define whether the current item is volume label.
    */
    public final void setVolumeLabel(boolean value)
    {
        if (!value)
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)&247));
        }
        else
        {
            FRawAttributes = java.lang.Byte.valueOf((byte)((java.lang.Byte.valueOf(FRawAttributes)&255)|8));
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElZipDosFileAttributes()
    {
        super();

        // Starts with no flags and a zero raw stamp, which decodes to the earliest DOS date.
        FRawAttributes = 0;
        FRawLastMod = 0;
        FNTFSModifyTimeAvailable = false;
        FNTFSAccessTimeAvailable = false;
        FNTFSCreateTimeAvailable = false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
