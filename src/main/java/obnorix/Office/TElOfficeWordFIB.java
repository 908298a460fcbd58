/*
 * Reads and writes a block as a chain of parts: a base block, a count-prefixed array of 16-bit
 * entries (FFIBRgW), a count-prefixed array of 32-bit entries (FFIBRgLw), the FFIBRgFcLcb block
 * and a final count-prefixed array of 16-bit entries (FFIBRgCswNew). Each count gives entries
 * rather than bytes, so load multiplies it by 2 or 4 and save divides the byte length back. Both
 * sub-objects are created with the instance and returned directly by their getters, so edits made
 * through them show up in the next save. The arrays are kept as raw bytes with no per-entry
 * decoding.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

class TElOfficeWordFIB extends TElOfficeBinaryObject
{
    TElOfficeWordFIBBase FFIBBase = new  TElOfficeWordFIBBase();
    TElOfficeWordFIBRgFcLcb FFIBRgFcLcb = new  TElOfficeWordFIBRgFcLcb();
    byte[] FFIBRgW = new byte[0];
    byte[] FFIBRgLw = new byte[0];
    byte[] FFIBRgCswNew = new byte[0];

/**
 * Each sub-object and array goes through a one-slot holder so SBUtils.freeAndNil or releaseArray
 * can replace the reference. The field then takes whatever the holder holds, before the base class
 * is destroyed.
 */
@Override
public void Destroy()
{
    Object[] baseHolder = new Object[1];
    baseHolder[0] = FFIBBase;
    SBUtils.freeAndNil(baseHolder);
    FFIBBase = (TElOfficeWordFIBBase)baseHolder[0];
    Object[] fcLcbHolder = new Object[1];
    fcLcbHolder[0] = FFIBRgFcLcb;
    SBUtils.freeAndNil(fcLcbHolder);
    FFIBRgFcLcb = (TElOfficeWordFIBRgFcLcb)fcLcbHolder[0];
    byte[][] rgWHolder = new byte[1][];
    ArrayHelper.initByteArrays(rgWHolder, 0);
    rgWHolder[0] = FFIBRgW;
    SBUtils.releaseArray(rgWHolder);
    FFIBRgW = rgWHolder[0];
    byte[][] rgLwHolder = new byte[1][];
    ArrayHelper.initByteArrays(rgLwHolder, 0);
    rgLwHolder[0] = FFIBRgLw;
    SBUtils.releaseArray(rgLwHolder);
    FFIBRgLw = rgLwHolder[0];
    byte[][] rgCswNewHolder = new byte[1][];
    ArrayHelper.initByteArrays(rgCswNewHolder, 0);
    rgCswNewHolder[0] = FFIBRgCswNew;
    SBUtils.releaseArray(rgCswNewHolder);
    FFIBRgCswNew = rgCswNewHolder[0];
    super.Destroy();
}

public TElOfficeWordFIBBase getFIBBase()
{
    return FFIBBase;
}

public TElOfficeWordFIBRgFcLcb getFIBRgFcLcb()
{
    return FFIBRgFcLcb;
}

@Override
public void loadFromStream(TElStream stream)
{
if (stream == null)
    throw new EElOfficeReadError(733956, "No Stream Available");
FFIBBase.loadFromStream(stream);
// The count is masked to the range 0..65535. Shifting left by one turns it into bytes, for example
// 3 entries into 6 bytes.
int len = readUInt16(stream) & 0xffff;
FFIBRgW = (byte[]) ArrayHelper.resize(FFIBRgW, new byte[len << 1], false, true);
// A read that returns fewer bytes than the array length is treated as failure, with no retry for
// partial reads.
int rd = stream.read(FFIBRgW, 0, FFIBRgW != null ? FFIBRgW.length : 0);
if ((FFIBRgW != null ? FFIBRgW.length : 0) != rd)
    throw new EElOfficeReadError(733954, "Failed to read value");
len = readUInt16(stream) & 0xffff;
// These entries are four bytes each, so 2 entries become 8 bytes.
FFIBRgLw = (byte[]) ArrayHelper.resize(FFIBRgLw, new byte[len << 2], false, true);
rd = stream.read(FFIBRgLw, 0, FFIBRgLw != null ? FFIBRgLw.length : 0);
if ((FFIBRgLw != null ? FFIBRgLw.length : 0) != rd)
    throw new EElOfficeReadError(733954, "Failed to read value");
// The FcLcb block sits between the 32-bit array and the last 16-bit array, so this call order has
// to match saveToStream.
FFIBRgFcLcb.loadFromStream(stream);
len = readUInt16(stream) & 0xffff;
FFIBRgCswNew = (byte[]) ArrayHelper.resize(FFIBRgCswNew, new byte[len << 1], false, true);
rd = stream.read(FFIBRgCswNew, 0, FFIBRgCswNew != null ? FFIBRgCswNew.length : 0);
if ((FFIBRgCswNew != null ? FFIBRgCswNew.length : 0) != rd)
    throw new EElOfficeReadError(733954, "Failed to read value");
}

@Override
public void saveToStream(TElStream stream)
{
    if (stream == null)
        throw new EElOfficeWriteError(733956, "No Stream Available");
    FFIBBase.saveToStream(stream);
    // Halves the byte length back to an entry count (6 bytes give 3), which is then written into a
    // 16-bit field.
    getBytes16(stream, (short)(((short)((FFIBRgW != null ? FFIBRgW.length : 0) >>> 1)) & 0xffff));
    stream.write(FFIBRgW, 0, FFIBRgW != null ? FFIBRgW.length : 0);
    // Quarters the byte length, so 8 bytes are written as a count of 2.
    getBytes16(stream, (short)(((short)((FFIBRgLw != null ? FFIBRgLw.length : 0) >>> 2)) & 0xffff));
    stream.write(FFIBRgLw, 0, FFIBRgLw != null ? FFIBRgLw.length : 0);
    FFIBRgFcLcb.saveToStream(stream);
    getBytes16(stream, (short)(((short)((FFIBRgCswNew != null ? FFIBRgCswNew.length : 0) >>> 1)) & 0xffff));
    stream.write(FFIBRgCswNew, 0, FFIBRgCswNew != null ? FFIBRgCswNew.length : 0);
}


}
