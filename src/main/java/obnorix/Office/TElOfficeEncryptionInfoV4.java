/*
 * Stores an XML encryption descriptor as raw bytes, placed after a single 32-bit word that must
 * equal 64. loadFromStream checks that word and then takes every remaining byte of the stream as
 * the descriptor, so this must be the last thing read from its stream. saveToStream writes 64
 * followed by the bytes unchanged, and nothing here parses them.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfoV4 extends TElOfficeBinaryObject 
{ 
	byte[] FXmlEncryptionDescriptor;

	static
		 {
		fpc_init_typed_consts_helper();
    }

 
public TElOfficeEncryptionInfoV4() 
{
			super();
			FXmlEncryptionDescriptor = new byte[0];
		
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public  void  Destroy()
 {
			byte[][] au2Data = new byte[1][];
			ArrayHelper.initByteArrays(au2Data, 0);
			au2Data[0] = FXmlEncryptionDescriptor;
			SBUtils.releaseArray(au2Data);
			FXmlEncryptionDescriptor = au2Data[0];
			super.Destroy();
		
}

public byte[] getXmlEncryptionDescriptor() {
			return FXmlEncryptionDescriptor;
	
}

@Override
public  void  loadFromStream(TElStream Stream)
 {
			long count;
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			if (readUInt32(Stream) != 64)
			{
				throw new EElOfficeReadError(733957, "Invalid reserved value");
			}
			// the XML descriptor takes up the rest of the stream
			count = SBStreams.streamBytesRemaining(Stream);
			// The remaining count is masked to unsigned 32 bits and used as the buffer size. With
			// 1,000 bytes left, a 1,000-byte array is allocated, and any read returning fewer
			// bytes raises an error.
			if (Stream.read(FXmlEncryptionDescriptor = (byte[])(ArrayHelper.resizeArray(FXmlEncryptionDescriptor, (new byte[(int)((1L * (count & (long)(4294967295L))))]), false, true)), 0, (int)((1L * (count & (long)(4294967295L))))) != count)
			{
				throw new EElOfficeReadError(733954, "Failed to read value");
			}
		
}

@Override
public  void  saveToStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeWriteError(733956, "No Stream Available");
			}
			getBytes32(Stream, 64);
			// A null descriptor is written with length 0, leaving only the 64 word.
			Stream.write(FXmlEncryptionDescriptor, 0, (FXmlEncryptionDescriptor == null ? 0 : FXmlEncryptionDescriptor.length));
		
}

public final void setXmlEncryptionDescriptor(byte[] value) {
			FXmlEncryptionDescriptor = (byte[])(SBBufferUtils.cloneArray(value));
	
}

}
