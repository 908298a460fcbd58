/*
 * Carries the filename-translation-control extension, whose data is a single boolean flag written
 * by writeBoolean and read back by readBoolean.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpFilenameTranslationExtension extends TSBSftpExtendedAttribute
{
  boolean FDoTranslate;

  @Override
  public void assign(TSBSftpExtendedAttribute source)
  {
    // Base fields are copied before the source type is checked.
    super.assign(source);
    if (!(source instanceof TElSftpFilenameTranslationExtension))
      throw new EElSFTPError("Invalid parameter");
    FDoTranslate = ((source instanceof TElSftpFilenameTranslationExtension)?(TElSftpFilenameTranslationExtension)source:null).FDoTranslate;
  }

  @Override
  public boolean loadFromBuffer()
  {
    boolean result;
    // Loading needs both a matching type and at least one data byte; on false, FDoTranslate keeps
    // its old value.
    result = (SBUtils.compareContent(FExtType, TByteArrayConst.
      assign(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL)) && (((FExtData != null) ? (FExtData.length) : 0) > 0));
    if (!result)
      return result;
    // The flag is read from offset 0, and the data length bounds the read.
    FDoTranslate = SBSSHUtils.readBoolean(FExtData, 0, ((FExtData != null) ? (FExtData.length) : 0));
    return result;
  }

  @Override
  public void saveToBuffer()
  {
    FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL);
    FExtData = SBSSHUtils.writeBoolean(FDoTranslate);
  }

  public boolean getDoTranslate()
  {
    return FDoTranslate;
  }

  public void setDoTranslate(boolean value)
  {
    FDoTranslate = value;
  }
}
