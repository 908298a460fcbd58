/*
 * Holds the version info at the start of an encryption info structure and moves it to and from a
 * stream through readVersion and writeVersion. The getter returns a deep copy, while the setter
 * and loadFromStream deep-copy into the existing instance, so no outside reference to the field is
 * handed out or kept.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfo extends TElOfficeBinaryObject 
{ 
	TSBOfficeVersion FEncryptionVersionInfo;

	static
		 {
		fpc_init_typed_consts_helper();
    }

 
public TElOfficeEncryptionInfo() 
{
			super();
			FEncryptionVersionInfo = new TSBOfficeVersion();
		
}

public static void fpc_init_typed_consts_helper()
{
}

public TSBOfficeVersion getEncryptionVersionInfo() {
			TSBOfficeVersion result = new TSBOfficeVersion();
			FEncryptionVersionInfo.fpcDeepCopy(result);
			return result;
	
}

@Override
public  void  loadFromStream(TElStream Stream)
 {
			TSBOfficeVersion locOfficeVersion;
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			locOfficeVersion = readVersion(Stream);
			locOfficeVersion.fpcDeepCopy(FEncryptionVersionInfo);
		
}

@Override
public  void  saveToStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeWriteError(733956, "No Stream Available");
			}
			writeVersion(Stream, FEncryptionVersionInfo);
		
}

public void setEncryptionVersionInfo(TSBOfficeVersion value) {
			// A null value throws NullPointerException here, and the field stays unchanged.
			value.fpcDeepCopy(FEncryptionVersionInfo);
	
}

}
