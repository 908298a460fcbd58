/*
 * Stores the single length value of an extensibility header, reading it with readUInt32 and
 * writing it with getBytes32; no other bytes are read or written.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeExtensibilityHeader extends TElOfficeBinaryObject
{
  int FLength;


public int  getLength() 
{
  return FLength;
}

public void  loadFromStream(TElStream Stream) 
{
  if (Stream == null)
    throw new EElOfficeReadError(733956, "No Stream Available");
  FLength = readUInt32(Stream);
}

public void  saveToStream(TElStream Stream) 
{
  if (Stream == null)
    throw new EElOfficeWriteError(733956, "No Stream Available");
  getBytes32(Stream, FLength);
}

public void  setLength(int Value) 
{
  FLength = Value;
}


}
