/*
 * Keeps a block as an opaque byte array, prefixed on the stream by a 16-bit count of eight-byte
 * entries. changeOffsets shifts stored offsets inside that array by a fixed delta. It treats the
 * blob as eight-byte entries and adds delta to the leading 32-bit value of selected entries,
 * skipping fixed positions. It acts only on blobs of at least 744 bytes and never touches bytes
 * from 1312 on. setBlob stores the result of SBBufferUtils.cloneArray rather than the argument,
 * while getBlob returns the stored array directly.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

class TElOfficeWordFIBRgFcLcb extends TElOfficeBinaryObject
{
    byte[] FBlob = new byte[0];

@Override
public void Destroy()
{
    byte[][] blobHolder = new byte[1][];
    ArrayHelper.initByteArrays(blobHolder, 0);
    blobHolder[0] = FBlob;
    SBUtils.releaseArray(blobHolder);
    FBlob = blobHolder[0];
    super.Destroy();
}

public byte[] getBlob()
{
    return FBlob;
}

@Override
public void loadFromStream(TElStream stream)
{
    if (stream == null)
        throw new EElOfficeReadError(733956, "No Stream Available");
    int len = readUInt16(stream) & 0xffff;
    // Example: a count of 93 gives 93 << 3 = 744 bytes, the smallest blob changeOffsets will
    // alter.
    FBlob = (byte[]) ArrayHelper.resize(FBlob, new byte[len << 3], false, true);
    int rd = stream.read(FBlob, 0, FBlob != null ? FBlob.length : 0);
    if ((FBlob != null ? FBlob.length : 0) != rd)
        throw new EElOfficeReadError(733954, "Failed to read value");
}

@Override
public void saveToStream(TElStream stream)
{
    if (stream == null)
        throw new EElOfficeWriteError(733956, "No Stream Available");
    // Divides the byte length by eight to get the entry count, so 744 bytes are written as 93.
    getBytes16(stream, (short)(((short)((FBlob != null ? FBlob.length : 0) >>> 3)) & 0xffff));
    stream.write(FBlob, 0, FBlob != null ? FBlob.length : 0);
}

public final void changeOffsets(int delta)
{
    // Smaller blobs are left unchanged.
    if (!(FBlob != null && FBlob.length >= 744))
        return;
    // The value at byte 8 is shifted even when it is zero or negative, unlike the entries in the
    // loop below.
    int offs = 8;
    int o = SBOfficeBinaryCore.bufferToInt32(FBlob, offs) + delta;
    // int32ToBuffer takes a holder so it may replace the array, and FBlob takes back whatever is
    // left in it.
    byte[][] blobHolder = new byte[1][];
    ArrayHelper.initByteArrays(blobHolder, 0);
    blobHolder[0] = FBlob;
    SBOfficeBinaryCore.int32ToBuffer(blobHolder, offs, o);
    FBlob = blobHolder[0];
    offs = 16;
    while (true)
    {
        // The loop runs only while offs + 8 is below the blob length, so for a 744-byte blob the
        // last offset visited is 728.
        if (!((getBlob() != null ? getBlob().length : 0) - 8 > offs))
            break;
        o = SBOfficeBinaryCore.bufferToInt32(FBlob, offs);
        // Only positive values are shifted; zero or negative entries stay as they are.
        if (o > 0)
        {
            byte[][] entryHolder = new byte[1][];
            ArrayHelper.initByteArrays(entryHolder, 0);
            entryHolder[0] = FBlob;
            SBOfficeBinaryCore.int32ToBuffer(entryHolder, offs, o + delta);
            FBlob = entryHolder[0];
        }
        offs += 8;
        // At the listed positions the walk skips one more entry (8 bytes) or two (16). For
        // example, arriving at 56 moves on to 64, so byte 56 is never adjusted.
        switch (offs)
        {
            case 56:
                offs += 8;
                break;
            case 112:
                offs += 8;
                break;
            case 160:
                offs += 8;
                break;
            case 200:
                offs += 16;
                break;
            case 360:
                offs += 8;
                break;
            case 392:
                offs += 8;
                break;
            case 552:
                offs += 8;
                break;
            case 696:
                offs += 8;
                break;
            case 864:
                offs += 8;
                break;
            case 1048:
                offs += 8;
                break;
            case 1160:
                offs += 8;
                break;
            case 272:
                offs += 16;
                break;
            case 304:
                offs += 16;
                break;
            default:
                // Entries from byte 1312 onward are never adjusted. Once offs reaches 1312 the
                // method returns here, and shorter blobs leave the loop earlier.
                if (offs >= 1312)
                    return;
                break;
        }
    }
}

public final void setBlob(byte[] value)
{
    FBlob = SBBufferUtils.cloneArray(value);
}


}
