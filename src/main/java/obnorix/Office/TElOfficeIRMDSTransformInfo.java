/*
 * Reads and writes a transform-info record of three parts in a fixed order: a transform info
 * header, an extensibility header and an XrML license string in UTF-8. The constructor creates
 * both header objects, which this class owns and frees in Destroy. Loading and saving pass the
 * same stream to each part in turn, so each part continues where the previous one stopped.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeIRMDSTransformInfo extends TElOfficeBinaryObject
{
  TElOfficeTransformInfoHeader  FTransformInfoHeader;
  TElOfficeExtensibilityHeader  FExtensibilityHeader;
  String                        FXrMLLicense;

public TElOfficeIRMDSTransformInfo()
{
  super();
  FTransformInfoHeader = new TElOfficeTransformInfoHeader();
  FExtensibilityHeader = new TElOfficeExtensibilityHeader();
  FXrMLLicense = "";
}

public void  Destroy() 
{
  Object[] TransformInfoHeaderRef = {FTransformInfoHeader};
  SBUtils.freeAndNil(TransformInfoHeaderRef);
  FTransformInfoHeader = (TElOfficeTransformInfoHeader) TransformInfoHeaderRef[0];
  Object[] ExtensibilityHeaderRef = {FExtensibilityHeader};
  SBUtils.freeAndNil(ExtensibilityHeaderRef);
  FExtensibilityHeader = (TElOfficeExtensibilityHeader) ExtensibilityHeaderRef[0];
  String[] XrMLLicenseRef = {FXrMLLicense};
  SBUtils.releaseString(XrMLLicenseRef);
  FXrMLLicense = XrMLLicenseRef[0];
  super.Destroy();
}

/**
 * Returns the owned instance, which callers change in place; Destroy frees it.
 */
public TElOfficeExtensibilityHeader  getExtensibilityHeader() 
{
  return FExtensibilityHeader;
}

public TElOfficeTransformInfoHeader  getTransformInfoHeader() 
{
  return FTransformInfoHeader;
}

public String  getXrMLLicense() 
{
  return FXrMLLicense;
}

public void  loadFromStream(TElStream Stream) 
{
  if (Stream == null)
    throw new EElOfficeReadError(733956, "No Stream Available");
  // This order must match saveToStream; changing it would read header bytes as the license.
  FTransformInfoHeader.loadFromStream(Stream);
  FExtensibilityHeader.loadFromStream(Stream);
  FXrMLLicense = readUTF8String(Stream);
}

public void  saveToStream(TElStream Stream) 
{
  if (Stream == null)
    throw new EElOfficeWriteError(733956, "No Stream Available");
  FTransformInfoHeader.saveToStream(Stream);
  FExtensibilityHeader.saveToStream(Stream);
  writeUTF8String(Stream, FXrMLLicense);
}

public void  setXrMLLicense(String Value) 
{
  FXrMLLicense = Value;
}


}
