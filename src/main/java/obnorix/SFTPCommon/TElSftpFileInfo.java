/*
 * Describes one remote directory entry: a short name, a long name, a path, and an attributes
 * object that each instance creates for itself and frees in Destroy.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TElSftpFileInfo extends EventSender
{
  /**
   * Strings are copied by reference, but the attributes are copied into the destination's own
   * attributes object, so the two entries keep separate attribute objects.
   */
  public final void copyTo(TElSftpFileInfo dest)
  {
    dest.FName = FName;
    dest.FLongName = FLongName;
    dest.FPath = FPath;
    FAttributes.copyTo(dest.getAttributes());
  }

  @Override
  public void Destroy()
  {
    Object[] attributesRef = {FAttributes};
    SBUtils.freeAndNil(attributesRef);
    FAttributes = (TElSftpFileAttributes)attributesRef[0];
    String[] nameRef = new String[1];
    ArrayHelper.c(nameRef, 0);
    nameRef[0] = FName;
    SBUtils.releaseString(nameRef);
    FName = nameRef[0];
    String[] longNameRef = new String[1];
    ArrayHelper.c(longNameRef, 0);
    longNameRef[0] = FLongName;
    SBUtils.releaseString(longNameRef);
    FLongName = longNameRef[0];
    super.Destroy();
  }

  public TElSftpFileAttributes getAttributes()
  {
    return FAttributes;
  }

  public String getLongName()
  {
    return FLongName;
  }

  public String getName()
  {
    return FName;
  }

  public String getPath()
  {
    return FPath;
  }

  public void setLongName(String value)
  {
    FLongName = value;
  }

  public void setName(String value)
  {
    FName = value;
  }

  public void setPath(String value)
  {
    FPath = value;
  }

  String FName = "";
  String FLongName = "";
  /**
   * Unlike the two name fields, the path starts out null.
   */
  String FPath;
  TElSftpFileAttributes FAttributes = new TElSftpFileAttributes();
}
