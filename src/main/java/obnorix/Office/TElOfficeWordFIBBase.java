/*
 * Maps thirteen fields to and from a stream in the same order for load and save: seven 16-bit
 * values, a 32-bit key, two single bytes and three 32-bit reserved values. FEnvr, FUnused and the
 * reserved fields have no accessors, but they are read and written back so their values carry
 * through a load followed by a save. The getters mask each value to its width, and the setters
 * store values without checks.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

class TElOfficeWordFIBBase extends TElOfficeBinaryObject
{
    /**
     * No getter or setter; it is kept so the byte read after FKey is written back.
     */
    byte FEnvr;
    short FFIB;
    short FFibBack;
    short FFlags;
    byte FFlags2;
    short FIdent;
    int FKey;
    short FLID;
    short FNext;
    int FReserved3;
    int FReserved5;
    int FReserved6;
    short FUnused;

public short getFIB()
{
    // On a short the mask leaves the value as it is. A caller that needs the unsigned number must
    // mask again, for example getFIB() & 0xffff.
    return (short)(FFIB & 0xffff);
}

public short getFibBack()
{
    return (short)(FFibBack & 0xffff);
}

public short getFlags()
{
    return (short)(FFlags & 0xffff);
}

public byte getFlags2()
{
    return (byte)(FFlags2 & 0xff);
}

public short getIdent()
{
    return (short)(FIdent & 0xffff);
}

public int getKey()
{
    return FKey;
}

public short getLID()
{
    return (short)(FLID & 0xffff);
}

public short getNext()
{
    return (short)(FNext & 0xffff);
}

@Override
public void loadFromStream(TElStream stream)
{
    if (stream == null)
        throw new EElOfficeReadError(733956, "No Stream Available");
    // The read order defines a 32-byte layout (7·2 + 4 + 2·1 + 3·4), and saveToStream emits the
    // same sequence.
    FIdent = (short)readUInt16(stream);
    FFIB = (short)readUInt16(stream);
    FUnused = (short)readUInt16(stream);
    FLID = (short)readUInt16(stream);
    FNext = (short)readUInt16(stream);
    FFlags = (short)readUInt16(stream);
    FFibBack = (short)readUInt16(stream);
    FKey = readUInt32(stream);
    FEnvr = (byte)readUInt8(stream);
    FFlags2 = (byte)readUInt8(stream);
    FReserved3 = readUInt32(stream);
    FReserved5 = readUInt32(stream);
    FReserved6 = readUInt32(stream);
}

@Override
public void saveToStream(TElStream stream)
{
    if (stream == null)
        throw new EElOfficeWriteError(733956, "No Stream Available");
    getBytes16(stream, FIdent);
    getBytes16(stream, FFIB);
    getBytes16(stream, FUnused);
    getBytes16(stream, FLID);
    getBytes16(stream, FNext);
    getBytes16(stream, FFlags);
    getBytes16(stream, FFibBack);
    getBytes32(stream, FKey);
    getBytes8(stream, FEnvr);
    getBytes8(stream, FFlags2);
    getBytes32(stream, FReserved3);
    getBytes32(stream, FReserved5);
    getBytes32(stream, FReserved6);
}

public void setFIB(short value)
{
    FFIB = value;
}

public void setFibBack(short value)
{
    FFibBack = value;
}

public void setFlags(short value)
{
    FFlags = value;
}

public void setFlags2(byte value)
{
    FFlags2 = value;
}

public void setIdent(short value)
{
    FIdent = value;
}

public void setKey(int value)
{
    FKey = value;
}

public void setLID(short value)
{
    FLID = value;
}

public void setNext(short value)
{
    FNext = value;
}


}
