/*
 * Reads and writes one certificate-info record of a binary signature: signer and issuer names,
 * expiry and signing times, a hash algorithm id, and four byte blobs (signature, encoded
 * certificate, serial number, issuer blob). The record is a fixed header of counts and lengths,
 * followed by the variable parts in the same order. loadFromStream and saveToStream mirror each
 * other field for field. Times pass through swapTimeEncoding in both directions, and the
 * signature's byte order is reversed on both read and write, so the fields hold one form and the
 * stream the other. Destroy releases each string and buffer through a reference holder before the
 * parent runs.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

public class TElOfficeCertificateInfo extends TElOfficeBinaryObject 
{
    
	String FSignerName = "";
	String FIssuerName = "";
    byte[] FSignature = new byte[0];
    byte[] FEncodedCertificate = new byte[0];
	byte[] FIssuerBlob = new byte[0];
	byte[] FSerialNumber = new byte[0];
	/**
	 * Holds the value after swapTimeEncoding has been applied on load; saveToStream applies it
	 * again before writing.
	 */
	long FExpireTime;
    long FSignTime;
    int FAlgIDHash;

    static {
        fpc_init_typed_consts_helper();
    }
    
	public int getAlgIDHash() {
        return FAlgIDHash;
    }
    
	public byte[] getEncodedCertificate() {
        return FEncodedCertificate;
    }
    
	public long getExpireTime() {
        return FExpireTime;
    }
    
	public byte[] getIssuerBlob() {
        return FIssuerBlob;
    }
    
	public String getIssuerName() {
        return FIssuerName;
    }

    public byte[] getSerialNumber() {
        return FSerialNumber;
    }

    public long getSignTime() {
        return FSignTime;
    }

    public byte[] getSignature() {
        return FSignature;
    }

    public String getSignerName() {
        return FSignerName;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
    	// Each block parks the field in a one-element holder so releaseString or releaseArray can
    	// replace it, then stores the result back. Each block touches only its own field, so their
    	// order does not matter.
    	String[] FSignerName_copy = new String[1];
    	ArrayHelper.clearStringRef(FSignerName_copy, 0);
        FSignerName_copy[0] = FSignerName;
        obnorix.Base.SBUtils.releaseString(FSignerName_copy);
        FSignerName = FSignerName_copy[0];
    	
        String[] FIssuerName_copy = new String[1];
    	ArrayHelper.clearStringRef(FIssuerName_copy, 0);
        FIssuerName_copy[0] = FIssuerName;
        obnorix.Base.SBUtils.releaseString(FIssuerName_copy);
        FIssuerName = FIssuerName_copy[0];
    	
        byte[][] FSignature_copy = new byte[1][];
        ArrayHelper.clearArrayRef(FSignature_copy, 0);
        FSignature_copy[0] = FSignature;
        obnorix.Base.SBUtils.releaseArray(FSignature_copy);
        FSignature = FSignature_copy[0];

        byte[][] FEncodedCertificate_copy = new byte[1][];
        ArrayHelper.clearArrayRef(FEncodedCertificate_copy, 0);
        FEncodedCertificate_copy[0] = FEncodedCertificate;
        obnorix.Base.SBUtils.releaseArray(FEncodedCertificate_copy);
        FEncodedCertificate = FEncodedCertificate_copy[0];
    	
        byte[][] FIssuerBlob_copy = new byte[1][];
        ArrayHelper.clearArrayRef(FIssuerBlob_copy, 0);
        FIssuerBlob_copy[0] = FIssuerBlob;
        obnorix.Base.SBUtils.releaseArray(FIssuerBlob_copy);
        FIssuerBlob = FIssuerBlob_copy[0];
    	
        byte[][] FSerialNumber_copy = new byte[1][];
        ArrayHelper.clearArrayRef(FSerialNumber_copy, 0);
        FSerialNumber_copy[0] = FSerialNumber;
        obnorix.Base.SBUtils.releaseArray(FSerialNumber_copy);
        FSerialNumber = FSerialNumber_copy[0];
    	super.Destroy();
    }
    
    public void setAlgIDHash(int Value) {
                FAlgIDHash = Value;
    }
    
    public final void setEncodedCertificate(byte[] Value) {
                FEncodedCertificate = obnorix.Base.SBBufferUtils.cloneArray(Value);
    }
    
    public void setExpireTime(long Value) {
                FExpireTime = Value;
    }
    
    public final void setIssuerBlob(byte[] Value) {
                FIssuerBlob = obnorix.Base.SBBufferUtils.cloneArray(Value);
    }
    
    public void setIssuerName(String Value) {
    	FIssuerName = Value;
    }
    
    public final void setSerialNumber(byte[] Value) {
                FSerialNumber = obnorix.Base.SBBufferUtils.cloneArray(Value);
    }
    
    public void setSignTime(long Value) {
                FSignTime = Value;
    }
   
    public final void setSignature(byte[] Value) {
                FSignature = obnorix.Base.SBBufferUtils.cloneArray(Value);
    }
    
    public void setSignerName(String Value) {
    	FSignerName = Value;
    }
    
    /** A length of data still to come in the stream; one longer than what is left is a read error. */
    private int readDataLength(obnorix.Base.TElStream Stream)
    {
        // The uint32 is masked into a long so values of 2^31 and above stay positive. Each length
        // is checked on its own against the bytes left at this point, even though later header
        // fields and the other blobs still follow; e.g. a length of 120 with 100 bytes left
        // throws.
        long Length = readUInt32(Stream) & (long)0xFFFFFFFFL;
        if (Length > Stream.getSize() - Stream.getPosition())
            throw new EElOfficeReadError(0xB3302, "Failed to read value");
        return (int)Length;
    }

    @Override
    public void loadFromStream(obnorix.Base.TElStream Stream)
    {
        long SignerNameLen = 0;
        long IssuerNameLen = 0;
    
        if (Stream == null)
            throw new EElOfficeReadError(0xB3304, "No Stream Available");
        // The two name counts are kept until the strings themselves are read, and are then
        // compared with their character lengths.
        SignerNameLen = readInt32(Stream);
        IssuerNameLen = readInt32(Stream);
        FExpireTime = readInt64(Stream);
        FSignTime = readInt64(Stream);
        FExpireTime = SBOfficeBinaryCore.swapTimeEncoding(FExpireTime);
        FSignTime = SBOfficeBinaryCore.swapTimeEncoding(FSignTime);
        FAlgIDHash = (int)readInt32(Stream);
        // The buffers are sized here from the header, but their bytes are read only after both
        // names, because the blob data follows the whole header and the strings in the stream.
        FSignature = ((byte[])ArrayHelper.resizeArray(FSignature, new byte[readDataLength(Stream)], false, true));
        FEncodedCertificate = ((byte[])ArrayHelper.resizeArray(FEncodedCertificate, new byte[readDataLength(Stream)], false, true));
        // A nonzero reserved field after the first two lengths is reported as a version error,
        // unlike the later reserved field, which reports a reserved-value error.
        int reserved1 = (int)readUInt32(Stream);
        if (reserved1 != 0)
            throw new EElOfficeReadError(0xB3310, "Invalid CertificateInfo version");
        FSerialNumber = ((byte[])ArrayHelper.resizeArray(FSerialNumber, new byte[readDataLength(Stream)], false, true));
        FIssuerBlob = ((byte[])ArrayHelper.resizeArray(FIssuerBlob, new byte[readDataLength(Stream)], false, true));
        reserved1 = (int)readUInt32(Stream);
        if (reserved1 != 0)
            throw new EElOfficeReadError(0xB3305, "Invalid reserved value");
        FSignerName = readUnicodeStringPtr(Stream);
        // A null string counts as length 0, so a header count of 0 accepts it; a 4-character name
        // against a count of 5 throws 0xB3311.
        if (((FSignerName != null) ? FSignerName.length() : 0) != (int)SignerNameLen)
            throw new EElOfficeReadError(0xB3311, "Invalid CertificateInfo signer name length");
        FIssuerName = readUnicodeStringPtr(Stream);
        if (((FIssuerName != null) ? FIssuerName.length() : 0) != (int)IssuerNameLen)
            throw new EElOfficeReadError(0xB3312, "Invalid CertificateInfo issuer name length");
        // Each blob must be read in full; a short read, such as 30 of 32 bytes, throws 0xB3302
        // rather than keeping partial data.
        if (((FSignature != null) ? FSignature.length : 0) != (int)Stream.read(FSignature, 0, (FSignature != null) ? FSignature.length : 0))
            throw new EElOfficeReadError(0xB3302, "Failed to read value");
        // Reversed right after reading, so the field holds the opposite byte order from the
        // stream, matching the reversal in saveToStream.
        FSignature = SBOfficeBinaryCore.reverseBuffer(FSignature);
        if (((FEncodedCertificate != null) ? FEncodedCertificate.length : 0) != (int)Stream.read(FEncodedCertificate, 0, (FEncodedCertificate != null) ? FEncodedCertificate.length : 0))
            throw new EElOfficeReadError(0xB3302, "Failed to read value");
        if (((FSerialNumber != null) ? FSerialNumber.length : 0) != (int)Stream.read(FSerialNumber, 0, (FSerialNumber != null) ? FSerialNumber.length : 0))
            throw new EElOfficeReadError(0xB3302, "Failed to read value");
        if (((FIssuerBlob != null) ? FIssuerBlob.length : 0) != (int)Stream.read(FIssuerBlob, 0, (FIssuerBlob != null) ? FIssuerBlob.length : 0))
            throw new EElOfficeReadError(0xB3302, "Failed to read value");
    }

    @Override
    public void saveToStream(obnorix.Base.TElStream Stream)
    {
        byte[] Signature = null;
    
        if (Stream == null)
            throw new EElOfficeWriteError(0xB3304, "No Stream Available");
        // The header order here must match loadFromStream exactly: name counts, two times, hash
        // id, signature and certificate lengths, a zero, serial and issuer-blob lengths, then
        // another zero.
        getBytes32(Stream, ((FSignerName != null) ?  FSignerName.length() : 0));
        getBytes32(Stream, ((FIssuerName != null) ?  FIssuerName.length() : 0));
        writeInt64(Stream, SBOfficeBinaryCore.swapTimeEncoding(FExpireTime));
        writeInt64(Stream, SBOfficeBinaryCore.swapTimeEncoding(FSignTime));
        writeInt32(Stream, FAlgIDHash);
        getBytes32(Stream, ((FSignature != null) ? FSignature.length : 0));
        getBytes32(Stream, ((FEncodedCertificate != null) ? FEncodedCertificate.length : 0));
        getBytes32(Stream, 0);
        getBytes32(Stream,((FSerialNumber != null) ? FSerialNumber.length : 0));
        getBytes32(Stream, ((FIssuerBlob != null) ? FIssuerBlob.length : 0));
        getBytes32(Stream, 0);
        writeUnicodeStringPtr(Stream, FSignerName);
        writeUnicodeStringPtr(Stream, FIssuerName);
        // The reversed result goes to a local, so FSignature itself is not reassigned, and the
        // finally block releases that local even if a write fails.
        Signature = SBOfficeBinaryCore.reverseBuffer(FSignature);
        try
        {
            Stream.write(Signature, 0, (Signature != null) ? Signature.length : 0);
            Stream.write(FEncodedCertificate, 0, (FEncodedCertificate != null) ? FEncodedCertificate.length : 0);
            Stream.write(FSerialNumber, 0, (FSerialNumber != null) ? FSerialNumber.length : 0);
            Stream.write(FIssuerBlob, 0, (FIssuerBlob != null) ? FIssuerBlob.length : 0);
        }
        finally
        {
        	byte[][] Signature_copy = new byte[1][];
            ArrayHelper.clearArrayRef(Signature_copy, 0);
            Signature_copy[0] = Signature;
            obnorix.Base.SBUtils.releaseArray(Signature_copy);
        }
    }
    
}
