/*
 * Holds one record that describes an encrypted stream: an offset, a size, a 16-bit block value, an
 * 8-bit flags value and a name. loadFromStream reads these fields in a fixed order and checks the
 * stored name length against the name it actually read. saveToStream writes the same order and
 * derives the length byte from the current name. The getters and setters only store and return
 * fields, so a caller fills the object before saving or reads it after loading.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

class TElOfficeEncryptedStreamDescriptor extends TElOfficeBinaryObject 
{ 
	String FStreamName;
	int FStreamOffset;
	int FStreamSize;
	short FBlock;
	byte FFlags;

	static
		 {
		fpc_init_typed_consts_helper();
    }

 
public TElOfficeEncryptedStreamDescriptor() 
{
			super();
			FStreamName = "";
			FStreamOffset = 0;
			FStreamSize = 0;
			FBlock = 0;
			FFlags = 0;
		
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public  void  Destroy()
 {
			String[] au2Data = new String[1];
			ArrayHelper.initStringArray(au2Data, 0);
			au2Data[0] = FStreamName;
			// The name goes to SBUtils.releaseString inside a one-element holder so the helper can
			// replace the reference, and the result is written back to the field.
			SBUtils.releaseString(au2Data);
			FStreamName = au2Data[0];
			super.Destroy();
		
}

public short getBlock() {
			// The mask and the cast back to short keep the bit pattern, so a stored 0xFFFF still
			// comes back as -1 in Java's signed short.
			return (short)(1L * ((short)(FBlock) & (long)(65535)));
	
}

public byte getFlags() {
			return (byte)(1L * ((byte)(FFlags) & (long)(255)));
	
}

public String getStreamName() {
			return FStreamName;
	
}

public int getStreamOffset() {
			return FStreamOffset;
	
}

public int getStreamSize() {
			return FStreamSize;
	
}

@Override
public  void  loadFromStream(TElStream Stream)
 {
			int nameSize;
			String FStreamName2;
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			FStreamOffset = readUInt32(Stream);
			FStreamSize = readUInt32(Stream);
			FBlock = (short)(1L * ((short)(readUInt16(Stream)) & (long)(65535)));
			// The mask turns the byte into an unsigned count, so 0xC8 gives 200 rather than -56.
			nameSize = (int)(1L * ((byte)(readUInt8(Stream)) & (long)(255)));
			FFlags = (byte)(1L * ((byte)(readUInt8(Stream)) & (long)(255)));
			// This 32-bit value is read and discarded; saveToStream writes 0 in this slot.
			readUInt32(Stream);
			FStreamName2 = (String)(readUnicodeStringPtr(Stream));
			FStreamName = FStreamName2;
			// A null name counts as length 0; on a mismatch FStreamName has already been
			// overwritten with the name just read.
			if ((FStreamName2 == null ? 0 : FStreamName2.length()) != nameSize)
			{
				throw new EElOfficeStructureError(733966, "Invalid encrypted stream name length");
			}
		
}

@Override
public  void  saveToStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeWriteError(733956, "No Stream Available");
			}
			getBytes32(Stream, FStreamOffset);
			getBytes32(Stream, FStreamSize);
			getBytes16(Stream, (short)(FBlock));
			// The length is cast to one byte, so a 300-character name is written as 44, which a
			// later load would reject against the name it reads.
			getBytes8(Stream, (byte)((FStreamName == null ? 0 : FStreamName.length())));
			getBytes8(Stream, (byte)(FFlags));
			getBytes32(Stream, 0);
			writeUnicodeStringPtr(Stream, FStreamName);
		
}

public void setBlock(short value) {
			FBlock = (short)(1L * ((short)(value) & (long)(65535)));
	
}

public void setFlags(byte value) {
			FFlags = (byte)(1L * ((byte)(value) & (long)(255)));
	
}

public void setStreamName(String value) {
			FStreamName = value;
	
}

public void setStreamOffset(int value) {
			FStreamOffset = value;
	
}

public void setStreamSize(int value) {
			FStreamSize = value;
	
}

}
