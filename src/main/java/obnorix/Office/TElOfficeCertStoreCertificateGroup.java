/*
 * Holds one certificate entry from a serialized certificate store: an encoding type and the
 * certificate bytes. loadFromStream walks 12-byte headers (id, encoding type, size) and skips
 * unrelated entries until it finds the certificate element or the end marker. saveToStream writes
 * back only the certificate element, in the same header-then-data form. Destroy releases the byte
 * buffer before the parent's teardown runs.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

public class TElOfficeCertStoreCertificateGroup extends TElOfficeBinaryObject 
{
    
	byte[] FCertificateData = new byte[0];
    
	int FEncodingType;
   
    static {
        fpc_init_typed_consts_helper();
    }
    
	public byte[] getCertificateData() {
        return FCertificateData;
    }
    
	public int getEncodingType() {
        return FEncodingType;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
    	// The one-element array is a reference holder, so releaseArray can replace the value it
    	// holds; the result is then stored back into the field.
    	byte[][] FCertificateData_copy = new byte[1][];
        ArrayHelper.clearArrayRef(FCertificateData_copy, 0);
        FCertificateData_copy[0] = FCertificateData;
        obnorix.Base.SBUtils.releaseArray(FCertificateData_copy);
        FCertificateData = FCertificateData_copy[0];
        super.Destroy();
    }
    
    public final void setCertificateData(byte[] Value) {
                FCertificateData = obnorix.Base.SBBufferUtils.cloneArray(Value);
    }
    
    public void setEncodingType(int Value) {
                FEncodingType = Value;
    }
    
    @Override
    public void loadFromStream(obnorix.Base.TElStream Stream)
    {
        long Offset = 0;
        int Version = 0;
        int EncodingType = 0;
        int Size = 0;
    
        if (Stream == null)
            throw new EElOfficeReadError(0xB3304, "No Stream Available");
        // skip property entries until the certificate element (0x20) or the end marker (0)
        do {
            Offset = Stream.getPosition();
            Version = (int)readUInt32(Stream);
            EncodingType = (int)readUInt32(Stream);
            Size = (int)readUInt32(Stream);
            if ((Version == 0x20) || (Version == 0))
                break;
            // Size is taken as unsigned, so a header value with the top bit set still moves the
            // stream forward; e.g. header (5, 0, 16) read at position 100 leaves the stream at
            // 112, and this line jumps to 128.
            Stream.setPosition(Stream.getPosition() + ((long)Size & 0xffffffffL));
        }
        while (true);
        if (Version == 0)
            Stream.setPosition(Offset);
        else
        {
            FEncodingType = EncodingType;
            FCertificateData = readLengthPrefixedBytes(Stream, Size);
        }
    }

    @Override
    public void saveToStream(obnorix.Base.TElStream Stream)
    {
        if (Stream == null)
            throw new EElOfficeWriteError(0xB3304, "No Stream Available");
        getBytes32(Stream, 0x20);
        getBytes32(Stream, FEncodingType);
        getBytes32(Stream, (FCertificateData != null) ? FCertificateData.length : 0);
        Stream.write(FCertificateData, 0, (FCertificateData != null) ? FCertificateData.length : 0);
    }
    
}
