/*
 * Carries the space-available extension, whose data holds one path as an encoded SSH string; it is
 * encoded and decoded with the inherited UTF-8 flag and remote-charset converters.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpSpaceAvailableExtension extends TSBSftpExtendedAttribute
{
  String FPath;

  @Override
  public void Destroy()
  {
    String[] pathRef = new String[1];
    ArrayHelper.c(pathRef, 0);
    pathRef[0] = FPath;
    SBUtils.releaseString(pathRef);
    FPath = pathRef[0];
    super.Destroy();
  }

  @Override
  public void assign(TSBSftpExtendedAttribute source)
  {
    super.assign(source);
    if (!(source instanceof TElSftpSpaceAvailableExtension))
      throw new EElSFTPError("Invalid parameter");
    // Base fields are copied before the check above, so a wrong source type throws after they have
    // already been overwritten.
    FPath = ((TElSftpSpaceAvailableExtension)source).FPath;
  }

  @Override
  public boolean loadFromBuffer()
  {
    boolean result;
    byte[] buf;
    result = (SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE)));
    if (!result)
      return result;
    try
    {
      // The path comes from unwrapping the data with readBuffer and decoding it with the ToLocal
      // converter; the temporary buffer is released afterwards.
      buf = SBSSHUtils.readBuffer(FExtData, 0, ((FExtData != null) ? (FExtData.length) : 0));
      FPath = SBSSHCommon.sshDecodeString(buf, FUseUTF8, FRemoteEncodingToLocal);
      byte[][] bufRef = new byte[1][];
      ArrayHelper.b(bufRef, 0);
      bufRef[0] = buf;
      SBUtils.releaseArray(bufRef);
    }
    catch (Exception e)
    {
      // A read or decode failure is rethrown, or becomes a false result if the default handler
      // says not to rethrow.
      if (SBBaseClasses.defaultExceptionHandler(e))
        throw e;
      else
        result = false;
    }
    return result;
  }

  @Override
  public void saveToBuffer()
  {
    FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE);
    // The same two steps in reverse: encode with the FromLocal converter, then wrap with
    // writeString.
    FExtData = SBSSHUtils.writeString(SBSSHCommon.sshEncodeString(FPath, FUseUTF8, FRemoteEncodingFromLocal), false);
  }

  public String getPath()
  {
    return FPath;
  }

  public void setPath(String value)
  {
    FPath = value;
  }
}
