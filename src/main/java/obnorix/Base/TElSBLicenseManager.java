/*
 * Holds a license key string and the path it may be loaded from. Setting the path reads the whole
 * file into bytes, converts them to a string, passes that to setLicenseKey and then records the
 * path.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElSBLicenseManager extends TSBBaseObject {
 String FLicenseKey = "";
 String FLicenseKeyFile = "";

 static {
	 fpc_init_typed_consts_helper();
 }

 @Override
 public void Destroy()
 {


	 super.Destroy(); 
 }
 public String getLicenseKey(){ return FLicenseKey; 
}
 public String getLicenseKeyFile(){ return FLicenseKeyFile; 
}
 public final  void setLicenseKey(String value){ if (SBStrUtils.compareStr(value, FLicenseKey) != 0) 
	  {
	  if (value != null && value.length() >  0)
	  {
		  setLicenseKey(value);
	  }
	  FLicenseKey = value;
	  }
	 }
 public final  void setLicenseKeyFile(String value)
 {
	  byte[] content;
	  TElFileStream s;
	  content = new byte[0];
	  // Both setters act only when the new value differs, and a null or empty value is just stored
	  // without loading anything.
	  if (SBStrUtils.compareStr(value, FLicenseKeyFile) != 0) 
	  {
	  if (value != null && value.length() >  0)
	  {
	  s = new TElFileStream(value, 66);
	  try
	  {
		  // The buffer is sized to the whole stream so that a single read fills it.
		  content= (byte[])(
		      ArrayHelper.resizeArray(content, new byte[(int) SBStreams.streamSize(s)], false, true));
		  s.read(content, 0, content != null? content.length:0);
	  }
	  finally
	  {
	   {Object[] osbvar1 = {s};
	  SBUtils.freeAndNil(osbvar1);s = (TElFileStream) osbvar1[0];}
	  }
	  setLicenseKey(SBUtils.stringOfBytes(content));
	  }
	  FLicenseKeyFile = value;
	  }
 }
 public static void fpc_init_typed_consts_helper(){
 }
public TElSBLicenseManager() { super(); 
 }
 
}
