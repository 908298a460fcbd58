/*
 * Reads and writes an encryption header: flags, algorithm and hash identifiers, key size, provider
 * type and a CSP name string, with zero-valued slots between them. There are two load paths. The
 * single-argument override always reads the name. The overload that takes a size uses it to decide
 * whether a name is present and to check that parsing ends exactly at the header's end.
 * saveToStream always writes the name, and TElOfficeEncryptionInfoV2 measures the bytes this
 * produces to patch in the header size.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionHeader extends TElOfficeBinaryObject 
{ 
	int FFlags;
	int FAlgID;
	int FAlgIDHash;
	int FKeySize;
	int FProviderType;
	String FCSPName = "";

	static
		 {
		fpc_init_typed_consts_helper();
    }

 
@Override
public void loadFromStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			FFlags = readUInt32(Stream);
			// The second word must be zero; saveToStream writes 0 here.
			if (readUInt32(Stream) != 0)
			{
				throw new EElOfficeReadError(733963, "Invalid EncryptionHeader size extra value");
			}
			FAlgID = readInt32(Stream);
			FAlgIDHash = readInt32(Stream);
			FKeySize = readUInt32(Stream);
			FProviderType = readUInt32(Stream);
			// This value is read and ignored, and saveToStream writes 0 in its place.
			readUInt32(Stream);
			if (readUInt32(Stream) != 0)
			{
				throw new EElOfficeReadError(733957, "Invalid reserved value");
			}
			FCSPName = (String)(readUnicodeStringPtr(Stream));
		
}

public final void loadFromStream(TElStream Stream, int size)
 {
			long headerEndPos;
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			// The size is widened as unsigned, so 0xFFFFFFFF puts the end 4294967295 bytes ahead
			// rather than one byte behind.
			headerEndPos = (1L * (size & (long)(4294967295L))) + Stream.getPosition();
			FFlags = readUInt32(Stream);
			if (readUInt32(Stream) != 0)
			{
				throw new EElOfficeReadError(733963, "Invalid EncryptionHeader size extra value");
			}
			FAlgID = readInt32(Stream);
			FAlgIDHash = readInt32(Stream);
			FKeySize = readUInt32(Stream);
			FProviderType = readUInt32(Stream);
			readUInt32(Stream);
			if (readUInt32(Stream) != 0)
			{
				throw new EElOfficeReadError(733957, "Invalid reserved value");
			}
			// the CSP name is optional and present only if the header has bytes left
			if (Stream.getPosition() != headerEndPos)
			{
				FCSPName = (String)(readUnicodeStringPtr(Stream));
				// A name that stops short of, or runs past, the declared end is rejected.
				if (Stream.getPosition() != headerEndPos)
				{
					throw new EElOfficeReadError(733964, "Invalid EncryptionHeader length");
				}
			}
			else
			{
				// Resetting the name keeps a value from an earlier load from surviving a header
				// that has no name.
				FCSPName = "";
			}
		
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public  void  Destroy()
 {
			String[] au2Data = new String[1];
			ArrayHelper.initStringArray(au2Data, 0);
			au2Data[0] = FCSPName;
			SBUtils.releaseString(au2Data);
			FCSPName = au2Data[0];
			super.Destroy();
		
}

public int getAlgID() {
			return FAlgID;
	
}

public int getAlgIDHash() {
			return FAlgIDHash;
	
}

public String getCSPName() {
			return FCSPName;
	
}

public int getFlags() {
			return FFlags;
	
}

public int getKeySize() {
			return FKeySize;
	
}

public int getProviderType() {
			return FProviderType;
	
}

@Override
public  void  saveToStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeWriteError(733956, "No Stream Available");
			}
			getBytes32(Stream, FFlags);
			getBytes32(Stream, 0);
			// The algorithm identifiers are written signed, matching readInt32 in both load paths.
			writeInt32(Stream, FAlgID);
			writeInt32(Stream, FAlgIDHash);
			getBytes32(Stream, FKeySize);
			getBytes32(Stream, FProviderType);
			// These two zero words fill the ignored slot and the reserved slot that the loaders
			// check for zero.
			getBytes32(Stream, 0);
			getBytes32(Stream, 0);
			writeUnicodeStringPtr(Stream, getCSPName());
		
}

public void setAlgID(int value) {
			FAlgID = value;
	
}

public void setAlgIDHash(int value) {
			FAlgIDHash = value;
	
}

public void setCSPName(String value) {
			FCSPName = value;
	
}

public void setFlags(int value) {
			FFlags = value;
	
}

public void setKeySize(int value) {
			FKeySize = value;
	
}

public void setProviderType(int value) {
			FProviderType = value;
	
}

}
