/*
 * Holds a transform description that is serialized in this order: a leading 32-bit length, a type
 * code, an ID string, a name string, then the reader, updater and writer versions. On save the
 * length slot is written as zero and then back-patched once the ID is out, so it covers the slot
 * itself, the type and the ID, but not the name or versions. On load that length is read and
 * discarded. The version getters return a new TSBOfficeVersion filled by fpcDeepCopy, and the
 * setters fill the stored object from the argument rather than keeping the argument reference.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeTransformInfoHeader extends TElOfficeBinaryObject
{
    TSBOfficeVersion FWriterVersion = new  TSBOfficeVersion();
    TSBOfficeVersion FUpdaterVersion = new  TSBOfficeVersion();
    TSBOfficeVersion FReaderVersion = new  TSBOfficeVersion();
    String FTransformID = "";
    String FTransformName = "";
    int FTransformType = 0;

/**
 * Each string goes through a one-slot holder so SBUtils.releaseString can replace it. The field
 * then takes whatever the holder contains, before the base class is destroyed.
 */
@Override
public void Destroy()
{
    String[] idHolder = new String[1];
    ArrayHelper.initStrings(idHolder, 0);
    idHolder[0] = FTransformID;
    SBUtils.releaseString(idHolder);
    FTransformID = idHolder[0];
    String[] nameHolder = new String[1];
    ArrayHelper.initStrings(nameHolder, 0);
    nameHolder[0] = FTransformName;
    SBUtils.releaseString(nameHolder);
    FTransformName = nameHolder[0];
    super.Destroy();
}

public TSBOfficeVersion getReaderVersion()
{
    TSBOfficeVersion result = new  TSBOfficeVersion();
    FReaderVersion.fpcDeepCopy(result);
    return result;
}

public String getTransformID()
{
    return FTransformID;
}

public String getTransformName()
{
    return FTransformName;
}

public int getTransformType()
{
    return FTransformType;
}

public TSBOfficeVersion getUpdaterVersion()
{
    TSBOfficeVersion result = new  TSBOfficeVersion();
    FUpdaterVersion.fpcDeepCopy(result);
    return result;
}

public TSBOfficeVersion getWriterVersion()
{
    TSBOfficeVersion result = new  TSBOfficeVersion();
    FWriterVersion.fpcDeepCopy(result);
    return result;
}

@Override
public void loadFromStream(TElStream stream)
{
    if (stream == null)
        throw new EElOfficeReadError(733956, "No Stream Available");

    // The leading length is discarded, and the fields are read in sequence whatever its value.
    readUInt32(stream);
    FTransformType = readUInt32(stream);
    FTransformID = readUnicodeString(stream);
    FTransformName = readUnicodeString(stream);
    readVersion(stream).fpcDeepCopy(FReaderVersion);
    readVersion(stream).fpcDeepCopy(FUpdaterVersion);
    readVersion(stream).fpcDeepCopy(FWriterVersion);
}

@Override
public void saveToStream(TElStream stream)
{
if (stream == null)
    throw new EElOfficeWriteError(733956, "No Stream Available");
// The start is remembered so the zero placeholder written next can be overwritten with the real
// size.
long ms = stream.getPosition();
getBytes32(stream, 0);
getBytes32(stream, FTransformType);
writeUnicodeString(stream, FTransformID);
long me = stream.getPosition();
stream.setPosition(ms);
// Example: with a start at 100 and the ID ending at 130, the patched value is 30.
getBytes32(stream, (int)(me - ms));
// Returning to the end position makes the name follow the ID instead of overwriting it.
stream.setPosition(me);
writeUnicodeString(stream, FTransformName);
writeVersion(stream, FReaderVersion);
writeVersion(stream, FUpdaterVersion);
writeVersion(stream, FWriterVersion);
}

public void setReaderVersion(TSBOfficeVersion value)
{
    // A null value throws NullPointerException, because fpcDeepCopy is called on it.
    value.fpcDeepCopy(FReaderVersion);
}

public void setTransformID(String value)
{
    FTransformID = value;
}

public void setTransformName(String value)
{
    FTransformName = value;
}

public void setTransformType(int value)
{
    FTransformType = value;
}

public void setUpdaterVersion(TSBOfficeVersion value)
{
    value.fpcDeepCopy(FUpdaterVersion);
}

public void setWriterVersion(TSBOfficeVersion value)
{
    value.fpcDeepCopy(FWriterVersion);
}


}
