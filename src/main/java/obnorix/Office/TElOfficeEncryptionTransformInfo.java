/*
 * Reads and writes a transform record: a UTF-8 encryption name, a block size, a cipher mode and a
 * trailing word that must be 4. Load and save use the same order, and save always writes 4 in the
 * last slot, so a saved record passes the load check. The getters and setters expose the three
 * values without validation.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionTransformInfo extends TElOfficeBinaryObject 
{ 
	String FEncryptionName;
	int FEncryptionBlockSize;
	int FCipherMode;

	static
		 {
		fpc_init_typed_consts_helper();
    }

 
public TElOfficeEncryptionTransformInfo() 
{
			super();
			FEncryptionName = "";
			FEncryptionBlockSize = 0;
			FCipherMode = 0;
		
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public  void  Destroy()
 {
			// The name is released through a one-element holder and written back before the base
			// class is destroyed.
			String[] au2Data = new String[1];
			ArrayHelper.initStringArray(au2Data, 0);
			au2Data[0] = FEncryptionName;
			SBUtils.releaseString(au2Data);
			FEncryptionName = au2Data[0];
			super.Destroy();
		
}

public int getCipherMode() {
			return FCipherMode;
	
}

public int getEncryptionBlockSize() {
			return FEncryptionBlockSize;
	
}

public String getEncryptionName() {
			return FEncryptionName;
	
}

@Override
public  void  loadFromStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			FEncryptionName = (String)(readUTF8String(Stream));
			FEncryptionBlockSize = readUInt32(Stream);
			FCipherMode = readUInt32(Stream);
			// By the time this check fails, the name, block size and mode already hold the newly
			// read values.
			if (readUInt32(Stream) != 4)
			{
				throw new EElOfficeReadError(733957, "Invalid reserved value");
			}
		
}

@Override
public  void  saveToStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeWriteError(733956, "No Stream Available");
			}
			writeUTF8String(Stream, FEncryptionName);
			getBytes32(Stream, FEncryptionBlockSize);
			getBytes32(Stream, FCipherMode);
			getBytes32(Stream, 4);
		
}

public void setCipherMode(int value) {
			FCipherMode = value;
	
}

public void setEncryptionBlockSize(int value) {
			FEncryptionBlockSize = value;
	
}

public void setEncryptionName(String value) {
			FEncryptionName = value;
	
}

}
