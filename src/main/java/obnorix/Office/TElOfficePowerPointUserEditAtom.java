/*
 * Serializes a fixed sequence of fields: a 32-bit slide reference, a 16-bit version, two
 * single-byte version numbers, four 32-bit offsets or references, two 16-bit values and an
 * optional trailing 32-bit encryption-session reference. That gives 28 bytes without the last
 * field and 32 with it. The one-argument loadFromStream assumes 28 and so never reads the trailing
 * field, while the one-argument saveToStream always writes it. A caller that knows the real record
 * length should pass it to the two-argument overloads.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

class TElOfficePowerPointUserEditAtom extends TElOfficeBinaryObject
{
    int FDocPersistIdRef;
    int FEncryptSessionPersistIdRef;
    int FLastSlideIdRef;
    short FLastView;
    byte FMajorVersion;
    byte FMinorVersion;
    int FOffsetLastEdit;
    int FOffsetPersistDirectory;
    int FPersistIdSeed;
    /**
     * Has no accessor; it is held only so the 16-bit slot after FLastView is written back with the
     * value that was read.
     */
    short FUnused;
    short FVersion;

@Override
public void loadFromStream(TElStream stream)
{
    // Passing 28 covers exactly the fixed fields (4+2+1+1+4·4+2+2), so FEncryptSessionPersistIdRef
    // keeps whatever value it had before the call.
    loadFromStream(stream, 28);
}

@Override
public void saveToStream(TElStream stream)
{
    // Always emits the optional field, producing 32 bytes.
    saveToStream(stream, true);
}

public int getDocPersistIdRef()
{
    return FDocPersistIdRef;
}

public int getEncryptSessionPersistIdRef()
{
    return FEncryptSessionPersistIdRef;
}

public int getLastSlideIdRef()
{
    return FLastSlideIdRef;
}

public short getLastView()
{
    return (short)(FLastView & 0xffff);
}

public byte getMajorVersion()
{
    return (byte)(FMajorVersion & 0xff);
}

public byte getMinorVersion()
{
    return (byte)(FMinorVersion & 0xff);
}

public int getOffsetLastEdit()
{
    return FOffsetLastEdit;
}

public int getOffsetPersistDirectory()
{
    return FOffsetPersistDirectory;
}

public int getPersistIdSeed()
{
    return FPersistIdSeed;
}

public short getVersion()
{
    return (short)(FVersion & 0xffff);
}

public void setDocPersistIdRef(int value)
{
    FDocPersistIdRef = value;
}

public void setEncryptSessionPersistIdRef(int value)
{
    FEncryptSessionPersistIdRef = value;
}

public void setLastSlideIdRef(int value)
{
    FLastSlideIdRef = value;
}

public void setLastView(short value)
{
    FLastView = value;
}

public void setMajorVersion(byte value)
{
    FMajorVersion = value;
}

public void setMinorVersion(byte value)
{
    FMinorVersion = value;
}

public void setOffsetLastEdit(int value)
{
    FOffsetLastEdit = value;
}

public void setOffsetPersistDirectory(int value)
{
    FOffsetPersistDirectory = value;
}

public void setPersistIdSeed(int value)
{
    FPersistIdSeed = value;
}

public void setVersion(short value)
{
    FVersion = value;
}


// the record size is compared as an unsigned value
public final void loadFromStream(TElStream stream, int len)
{
if (stream == null)
    throw new EElOfficeReadError(733956, "No Stream Available");
// A length below 28 cannot hold the fixed fields. Because the comparison is unsigned, a negative
// int such as -1 counts as 0xFFFFFFFF and passes both this check and the 32-byte check below.
if (Integer.compareUnsigned(len, 28) < 0)
    throw new EElOfficeReadError(733976, "Invalid record size");
FLastSlideIdRef = readUInt32(stream);
FVersion = (short)readUInt16(stream);
FMinorVersion = (byte)readUInt8(stream);
FMajorVersion = (byte)readUInt8(stream);
FOffsetLastEdit = readUInt32(stream);
FOffsetPersistDirectory = readUInt32(stream);
FDocPersistIdRef = readUInt32(stream);
FPersistIdSeed = readUInt32(stream);
FLastView = (short)readUInt16(stream);
FUnused = (short)readUInt16(stream);
// Only a length of 32 or more carries the encryption reference. For lengths 28 to 31 the field is
// left untouched, and bytes past offset 32 are not consumed here.
if (Integer.compareUnsigned(len, 32) >= 0)
    FEncryptSessionPersistIdRef = readUInt32(stream);
}

/**
 * include chooses between 32 bytes (true) and 28 bytes (false). A reader only gets the last field
 * back if the len it passes is at least 32.
 */
public final void saveToStream(TElStream stream, boolean include)
{
    if (stream == null)
        throw new EElOfficeWriteError(733956, "No Stream Available");
    getBytes32(stream, FLastSlideIdRef);
    getBytes16(stream, FVersion);
    getBytes8(stream, FMinorVersion);
    getBytes8(stream, FMajorVersion);
    getBytes32(stream, FOffsetLastEdit);
    getBytes32(stream, FOffsetPersistDirectory);
    getBytes32(stream, FDocPersistIdRef);
    getBytes32(stream, FPersistIdSeed);
    getBytes16(stream, FLastView);
    getBytes16(stream, FUnused);
    if (include)
        getBytes32(stream, FEncryptSessionPersistIdRef);
}


}
