/*
 * Holds an end-user license header made of one identifier string, read and written with the base
 * class's UTF-8 string helpers. A null stream raises a read or write error.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEndUserLicenseHeader extends TElOfficeBinaryObject
{
  String FID_String;

public TElOfficeEndUserLicenseHeader()
{
  super();
  FID_String = "";
}

public void  Destroy() 
{
  String[] IDStringRef = {FID_String};
  SBUtils.releaseString(IDStringRef);
  FID_String = IDStringRef[0];
  super.Destroy();
}

public String  getID_String() 
{
  return FID_String;
}

public void  loadFromStream(TElStream Stream) 
{
  if (Stream == null)
    throw new EElOfficeReadError(733956, "No Stream Available");
  // Replaces the previous identifier outright and reads nothing further from the stream.
  FID_String = readUTF8String(Stream);
}

public void  saveToStream(TElStream Stream) 
{
  if (Stream == null)
    throw new EElOfficeWriteError(733956, "No Stream Available");
  writeUTF8String(Stream, FID_String);
}

public void  setID_String(String Value) 
{
  FID_String = Value;
}


}
