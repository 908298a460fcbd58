/*
 * Carries the filename-charset extension. saveToBuffer sets the type and turns the charset name
 * into the data with bytesOfString, and loadFromBuffer reads it back with stringOfBytes.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElSftpFilenameCharsetExtension extends TSBSftpExtendedAttribute
{
  String FCharset;

  @Override
  public void assign(TSBSftpExtendedAttribute source)
  {
    // Base fields are copied before the type check, so a source of another type has already
    // overwritten them when the error is thrown.
    super.assign(source);
    if (!(source instanceof TElSftpFilenameCharsetExtension))
      throw new EElSFTPError("Invalid parameter");
    FCharset = ((source instanceof TElSftpFilenameCharsetExtension)?(TElSftpFilenameCharsetExtension)source:null).FCharset;
  }

  @Override
  public boolean loadFromBuffer()
  {
    boolean result;
    // A different extension type returns false and leaves the charset unchanged.
    result = (SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_FILENAME_CHARSET)));
    if (!result)
    {
      return result;
    }
    FCharset = SBUtils.stringOfBytes(FExtData);
    return result;
  }

  @Override
  public void saveToBuffer()
  {
    FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_FILENAME_CHARSET);
    FExtData = SBUtils.bytesOfString(FCharset);
  }

  public String getCharset()
  {
    return FCharset;
  }

  public void setCharset(String value)
  {
    FCharset = value;
  }
}
