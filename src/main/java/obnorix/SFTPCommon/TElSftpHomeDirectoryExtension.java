/*
 * Carries the home-directory extension, whose data holds one user name as an encoded SSH string.
 * Encoding and decoding use the inherited UTF-8 flag and remote-charset converters, so their
 * settings at call time decide how the name is handled.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpHomeDirectoryExtension extends TSBSftpExtendedAttribute
{
  String FUsername;

  @Override
  public void Destroy()
  {
    String[] usernameRef = new String[1];
    ArrayHelper.c(usernameRef, 0);
    usernameRef[0] = FUsername;
    SBUtils.releaseString(usernameRef);
    FUsername = usernameRef[0];
    super.Destroy();
  }

  @Override
  public void assign(TSBSftpExtendedAttribute source)
  {
    super.assign(source);
    if (!(source instanceof TElSftpHomeDirectoryExtension))
      throw new EElSFTPError("Invalid parameter");
    FUsername = ((source instanceof TElSftpHomeDirectoryExtension)?(TElSftpHomeDirectoryExtension)source:null).FUsername;
  }

  @Override
  public boolean loadFromBuffer()
  {
    boolean result;
    result = SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_HOME_DIRECTORY));
    if (!result)
      return result;
    try
    {
      // The data is unwrapped with readBuffer before decoding, and the temporary buffer is
      // released once the name has been taken.
      byte[] fields = SBSSHUtils.readBuffer(FExtData, 0, ((FExtData != null) ? (FExtData.length) : 0));
      FUsername = SBSSHCommon.sshDecodeString(fields, FUseUTF8, FRemoteEncodingToLocal);
      byte[][] fieldsRef = new byte[1][];
      ArrayHelper.b(fieldsRef, 0);
      fieldsRef[0] = fields;
      SBUtils.releaseArray(fieldsRef);
    }
    catch (Exception e)
    {
      // A failure while reading or decoding is rethrown if the default handler says so; otherwise
      // it becomes a false result.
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
    byte[] buf;
    FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_HOME_DIRECTORY);
    // Encoding uses the FromLocal converter, the reverse of the ToLocal one that loadFromBuffer
    // uses, and writeString then wraps the bytes for FExtData.
    buf = SBSSHCommon.sshEncodeString(FUsername, FUseUTF8, FRemoteEncodingFromLocal);
    FExtData = SBSSHUtils.writeString(buf, false);
    byte[][] bufRef = new byte[1][];
    ArrayHelper.b(bufRef, 0);
    bufRef[0] = buf;
    SBUtils.releaseArray(bufRef);
  }

  public String getUsername()
  {
    return FUsername;
  }

  public void setUsername(String value)
  {
    FUsername = value;
  }
}
