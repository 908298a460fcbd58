/*
 * Reads and writes an eight-byte header made of a 16-bit word, a 16-bit type and a 32-bit length.
 * The first word packs the version into its low four bits and the instance into the upper twelve.
 * Load and save use the same order, and the setters store values unchecked.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

class TElOfficePowerPointRecordHeader extends TElOfficeBinaryObject
{
    short FRecordInstance;
    int FRecordLength;
    short FRecordType;
    byte FRecordVersion;

public short getRecordInstance()
{
    return (short)(FRecordInstance & 0xffff);
}

public int getRecordLength()
{
    return FRecordLength;
}

public short getRecordType()
{
    return (short)(FRecordType & 0xffff);
}

public byte getRecordVersion()
{
    return (byte)(FRecordVersion & 0xff);
}

@Override
public void loadFromStream(TElStream stream)
{
    if (stream == null)
        throw new EElOfficeReadError(733956, "No Stream Available");
    short fld1;
    fld1 = (short)readUInt16(stream);
    FRecordVersion = (byte) (fld1  & 15);
    // Masking to 0xFFFF before the unsigned shift keeps a negative short from smearing sign bits.
    // For example, the word 0x0F3A yields version 0xA and instance 0x0F3.
    FRecordInstance = (short)((fld1 & 0xFFFF)  >>> 4);
    FRecordType = (short)readUInt16(stream);
    FRecordLength = readUInt32(stream);
}

@Override
public void saveToStream(TElStream stream)
{
    if (stream == null)
        throw new EElOfficeWriteError(733956, "No Stream Available");
    // Only the low four bits of the version are kept. An instance above 0x0FFF loses its top bits
    // when shifted left by four and cast to short: 0x1234 is stored as 0x234.
    getBytes16(stream, (short) ((short)((short) (FRecordVersion & 0xff) & 15) | (short) ((short) (FRecordInstance & 0xFFFF)  << 4)));
    getBytes16(stream, FRecordType);
    getBytes32(stream, FRecordLength);
}

public void setRecordInstance(short value)
{
    FRecordInstance = value;
}

public void setRecordLength(int value)
{
    FRecordLength = value;
}

public void setRecordType(short value)
{
    FRecordType = value;
}

public void setRecordVersion(byte value)
{
    FRecordVersion = value;
}


}
