/*
 * Carries the newline extension. It accepts both the standard type name and a vendor variant when
 * loading, but it always saves under the standard name, with the newline bytes as raw data.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpNewlineExtension extends TSBSftpExtendedAttribute
{
  byte[] FNewline;

  @Override
  public void assign(TSBSftpExtendedAttribute source)
  {
    super.assign(source);
    if (!(source instanceof TElSftpNewlineExtension))
      throw new EElSFTPError("Invalid parameter");
    // The newline array is shared with the source, not cloned.
    FNewline = ((source instanceof TElSftpNewlineExtension)?(TElSftpNewlineExtension)source:null).FNewline;
  }

  @Override
  public boolean loadFromBuffer()
  {
    boolean result;
    result = true;
    // For the vendor variant, data 0D 0A starts with a non-zero byte and is kept as it is, while
    // data starting with 00 is unwrapped by readBuffer.
    if (SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE)))
    {
      FNewline = FExtData;
    }
    else if (SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE)))
    {
      // data starting with a zero byte is a length-prefixed buffer
      if (((FExtData != null) ? (FExtData.length) : 0) <= 0 || (0xFF & FExtData[0] & 0xff) != 0)
        FNewline = FExtData;
      else
        FNewline = SBSSHUtils.readBuffer(FExtData, 0, ((FExtData != null) ? (FExtData.length) : 0));
    }
    else
    {
      // An unknown type clears the newline to an empty array and returns false.
      FNewline = SBUtils.emptyArray();
      result = false;
    }

    return result;
  }

  @Override
  public void saveToBuffer()
  {
    FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_NEWLINE);
    FExtData = FNewline;
  }

  public byte[] getNewline()
  {
    return FNewline;
  }

  public void setNewline(byte[] value)
  {
    FNewline = value;
  }
}
