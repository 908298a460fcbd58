/*
 * Reads and writes a flags word, a TElOfficeEncryptionHeader and a trailing Unicode string, in
 * that order. Unlike V2 there is no size prefix, so the header loads through its single-argument
 * overload. That overload always reads the CSP name, and the trailing string starts wherever that
 * read ends. Destroy frees the header and releases the string.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfoV3 extends TElOfficeBinaryObject 
{ 
	TElOfficeEncryptionHeader FEncryptionHeader;
	String FEncryptionInfo;
	int FEncryptionHeaderFlags;

	static
		 {
		fpc_init_typed_consts_helper();
    }

 
public TElOfficeEncryptionInfoV3() 
{
			super();
			FEncryptionHeader = new TElOfficeEncryptionHeader();
			FEncryptionInfo = "";
			FEncryptionHeaderFlags = 0;
		
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public  void  Destroy()
 {
			Object[] au = new Object[1];
			au[0] = FEncryptionHeader;
			SBUtils.freeAndNil(au);
			FEncryptionHeader = (TElOfficeEncryptionHeader)(au[0]);
			String[] au2Data = new String[1];
			ArrayHelper.initStringArray(au2Data, 0);
			au2Data[0] = FEncryptionInfo;
			SBUtils.releaseString(au2Data);
			FEncryptionInfo = au2Data[0];
			super.Destroy();
		
}

public TElOfficeEncryptionHeader getEncryptionHeader() {
			return FEncryptionHeader;
	
}

public int getEncryptionHeaderFlags() {
			return FEncryptionHeaderFlags;
	
}

public String getEncryptionInfo() {
			return FEncryptionInfo;
	
}

@Override
public  void  loadFromStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			FEncryptionHeaderFlags = readUInt32(Stream);
			// With no size available, the header's CSP name read must consume exactly what its
			// saveToStream wrote, or the string below starts at the wrong place.
			FEncryptionHeader.loadFromStream(Stream);
			// This uses readUnicodeString, not the Ptr variant inside the header, and saveToStream
			// pairs it with writeUnicodeString.
			FEncryptionInfo = (String)(readUnicodeString(Stream));
		
}

@Override
public  void  saveToStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeWriteError(733956, "No Stream Available");
			}
			getBytes32(Stream, FEncryptionHeaderFlags);
			FEncryptionHeader.saveToStream(Stream);
			writeUnicodeString(Stream, FEncryptionInfo);
		
}

public void setEncryptionHeader(TElOfficeEncryptionHeader value) {
			FEncryptionHeader = value;
	
}

public void setEncryptionHeaderFlags(int value) {
			FEncryptionHeaderFlags = value;
	
}

public void setEncryptionInfo(String value) {
			FEncryptionInfo = value;
	
}

}
