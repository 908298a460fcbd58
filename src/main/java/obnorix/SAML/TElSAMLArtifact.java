/*
 * Holds a SAML artifact of four big-endian parts (a 2-byte type code, a 2-byte endpoint index, a
 * 20-byte source ID and a 20-byte message handle) and converts it to and from Base64 text.
 * initialize fills the two 20-byte parts and leaves the type code and endpoint index unchanged.
 * saveToBuffer writes the same 44-byte layout that loadFromBuffer expects.
 */
package obnorix.SAML;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElSAMLArtifact extends TSBBaseObject
{
    short FTypeCode;

    public short getTypeCode()
    {
        return (short)(FTypeCode & 0xffff);
    }

    short FEndPointIndex;

    public short getEndPointIndex()
    {
        return (short)(FEndPointIndex & 0xffff);
    }

    public void setEndPointIndex(short value)
    {
        (this).FEndPointIndex = (short)(value & 0xffff);
    }

    byte[] FSourceID;

    public byte[] getSourceID()
    {
        return FSourceID;
    }

    public final void setSourceID(byte[] value)
    {
        // Null or any length other than 20 raises EElSAMLError, which keeps this part at the size
        // the 44-byte layout needs.
        if (value == null || value.length != 20)
            throw new EElSAMLError("Artifact part must be 20 bytes long");
        
        FSourceID = SBStrUtils.sbCopy(value);
    }

    byte[] FMessageHandle;

    public byte[] getMessageHandle()
    {
        return FMessageHandle;
    }

    public final void setMessageHandle(byte[] value)
    {
        if (value == null || value.length != 20)
            throw new EElSAMLError("Artifact part must be 20 bytes long");
        
        FMessageHandle = SBStrUtils.sbCopy(value);
    }

    /**
     * This is the source ID followed by the message handle, which gives 40 bytes once both are
     * set; after construction, both are empty arrays.
     */
    public final byte[] getRemainingArtifact()
    {
        return SBBufferUtils.sbConcatArrays(FSourceID, FMessageHandle);
    }

    public final void initialize(String beat)
    {
        byte[] b2 = SBStrUtils.strToUTF8(beat);
        // The source ID is a digest of the UTF-8 bytes of the string, so the same string always
        // gives the same source ID.
        FSourceID = TElHashFunction.hash(TElHashFunction.class, 28929, b2, 0, (b2 != null) ? b2.length : 0);
        SBUtils.releaseArray(new byte[][] { b2 });
        // the message handle is 20 random bytes
        b2 = new byte[20];
        SBRandom.sbRndGenerate(b2, 0, (b2 != null) ? b2.length : 0);
        FMessageHandle = b2;
    }

    public final void loadFromBuffer(byte[] buffer)
    {
        String s = SBUtils.stringOfBytes(buffer);
        byte[] b1 = SBEncoding.base64DecodeArray(s);
        SBUtils.releaseString(new String[] { s });
        // The buffer is accepted only if it decodes to exactly 44 bytes: 2 for the type code, 2
        // for the endpoint index, 20 for the source ID and 20 for the message handle. For example,
        // leading bytes 0x00 0x04 give type code 4.
        if (b1 == null || b1.length != 44)
            throw new EElSAMLError("Wrong artifact format");
        
        byte[] arr = SBStrUtils.sbCopy(b1, 0, 2);
        byte[] arr1 = SBStrUtils.sbCopy(b1, 2, 2);
        (this).FTypeCode = (short)(SBBufferUtils.getWordFromByteArrayBE(arr, 0) & 0xffff);
        (this).FEndPointIndex = (short)(SBBufferUtils.getWordFromByteArrayBE(arr1, 0) & 0xffff);
        (this).FSourceID = SBStrUtils.sbCopy(b1, 4, 20);
        (this).FMessageHandle = SBStrUtils.sbCopy(b1, 24, 20);
        SBUtils.releaseArrays(new byte[][] { b1 }, new byte[][] { arr }, new byte[][] { arr1 });
    }

    public final void saveToBuffer(byte[] buffer, TSBInteger bufferSize)
    {
        byte[] arr0 = SBBufferUtils.getByteArrayFromWordBE((short)(FTypeCode & 0xffff));
        byte[] arr1 = SBBufferUtils.getByteArrayFromWordBE((short)(0xffff & FEndPointIndex));
        byte[] arr2 = getRemainingArtifact();
        byte[] arr = SBBufferUtils.sbConcatArrays(arr0, arr1, arr2);
        SBUtils.releaseArrays(new byte[][] { arr0 }, new byte[][] { arr1 }, new byte[][] { arr2 });
        String s = SBEncoding.base64EncodeArray(arr, false);
        SBUtils.releaseArray(new byte[][] { arr });
        arr = SBUtils.bytesOfString(s);
        SBUtils.releaseString(new String[] { s });
        // If bufferSize is smaller than the encoded length, nothing is copied and bufferSize is
        // set to the length needed, so the caller can retry with a large enough buffer. Otherwise
        // the text is copied and bufferSize is set to the length written.
        if (TSBInteger.lower(bufferSize, (arr != null) ? arr.length : 0))
        {
            TSBInteger.assign((arr != null) ? arr.length : 0).fpcDeepCopy(bufferSize);
            SBUtils.releaseArray(new byte[][] { arr });
        }
        else
        {
            SBBufferUtils.sbMove(arr, 0, buffer, 0, (arr != null) ? arr.length : 0);
            TSBInteger.assign((arr != null) ? arr.length : 0).fpcDeepCopy(bufferSize);
        }
    }


    public TElSAMLArtifact()
    {
        super();
        // The type code defaults to 4. loadFromBuffer overwrites it, but initialize does not.
        FTypeCode = 4;
        FEndPointIndex = 0;
        FSourceID = SBUtils.emptyArray();
        FMessageHandle = SBUtils.emptyArray();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }



    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Each field is passed in a one-element array so that releaseArray can return a
        // replacement reference, which is then stored back into the field.
        byte[][] sourceRef = new byte[][] { FSourceID };
        SBUtils.releaseArray(sourceRef);
        FSourceID = sourceRef[0];
        byte[][] handleRef = new byte[][] { FMessageHandle };
        SBUtils.releaseArray(handleRef);
        FMessageHandle = handleRef[0];
    }
}
