/*
 * Holds the profile of a Google Drive user: display name, the "me" flag, permission ID, photo link
 * and email address. load fills these fields from a JSON object whose "kind" is absent, empty or
 * "drive#user". It either resets the fields first or merges onto their current values. assign and
 * clone copy the fields one by one, with clear as the fallback for a null source, and Destroy
 * releases the four strings before the base teardown.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveUser extends TSBBaseObject
{
  protected String FDisplayName;

  protected boolean FIsMe;

  protected String FPermissionID;

  protected String FPhotoLink;

  protected String FEmailAddress;

  public TElGoogleDriveUser()
  {
    super();
    FDisplayName = SBStrUtils.EmptyString;
    FIsMe = false;
    FPermissionID = SBStrUtils.EmptyString;
    FPhotoLink = SBStrUtils.EmptyString;
    FEmailAddress = SBStrUtils.EmptyString;
  }

  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Each string goes through a one-element array so SBUtils.releaseString can replace the value,
   * which is then written back to the field.
   */
  @Override
  public void Destroy()
  {
    String[] t = new String[1];
    ArrayHelper.initString(t, 0);
    t[0] = FDisplayName;
    SBUtils.releaseString(t);
    FDisplayName = t[0];
    t = new String[1];
    ArrayHelper.initString(t, 0);
    t[0] = FPermissionID;
    SBUtils.releaseString(t);
    FPermissionID = t[0];
    t = new String[1];
    ArrayHelper.initString(t, 0);
    t[0] = FPhotoLink;
    SBUtils.releaseString(t);
    FPhotoLink = t[0];
    t = new String[1];
    ArrayHelper.initString(t, 0);
    t[0] = FEmailAddress;
    SBUtils.releaseString(t);
    FEmailAddress = t[0];
    super.Destroy();
  }

  /**
   * A null source resets every field to its default instead of throwing, so assign(null) behaves
   * like clear().
   */
  public final void assign(TElGoogleDriveUser source)
  {
    if (source != null)
    {
      FDisplayName = (source.FDisplayName);
      FIsMe = source.FIsMe;
      FPermissionID = (source.FPermissionID);
      FPhotoLink = (source.FPhotoLink);
      FEmailAddress = (source.FEmailAddress);
    }
    else
    {
      clear();
    }
  }

  public final void clear()
  {
    FDisplayName = SBStrUtils.EmptyString;
    FIsMe = false;
    FPermissionID = SBStrUtils.EmptyString;
    FPhotoLink = SBStrUtils.EmptyString;
    FEmailAddress = SBStrUtils.EmptyString;
  }

  /**
   * The copy starts from the default constructor and takes every field through assign, so the
   * strings are shared references.
   */
  public final TElGoogleDriveUser clone()
  {
    TElGoogleDriveUser result = new TElGoogleDriveUser();
    result.assign(this);
    return result;
  }

  public String getDisplayName()
  {
    return FDisplayName;
  }

  public String getEmailAddress()
  {
    return FEmailAddress;
  }

  public boolean getIsMe()
  {
    return FIsMe;
  }

  public String getPermissionID()
  {
    return FPermissionID;
  }

  public String getPhotoLink()
  {
    return FPhotoLink;
  }

  /**
   * With update false the object is cleared first, so keys missing from data end up empty or
   * false. With update true a missing key keeps its current value, because each current field is
   * passed as the default.
   */
  public final void load(TElJsonObject data, boolean update)
  {
    // Tracing runs only when a dumper is installed and its level ordinal is not zero, so
    // data.getText() is evaluated only in that case.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String[] dataText = new String[1];
      ArrayHelper.initString(dataText, 0);
      dataText[0] = "";
      ArrayHelper.concat("Data: ", data.getText(), dataText);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveUser", "Load", dataText[0]);
      String[] updateText = new String[1];
      ArrayHelper.initString(updateText, 0);
      updateText[0] = "";
      ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(update), updateText);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveUser", "Load", updateText[0]);
    }
    if (!update)
    {
      clear();
    }
    String kind = data.getStringValue("kind", SBStrUtils.EmptyString);
    // A missing or empty kind is accepted. Any other value, e.g. "drive#file", throws before a
    // field is read, but when update is false the clear above has already run.
    if ((!SBStrUtils.stringIsEmpty(kind)) && (!SBStrUtils.stringEquals(kind, "drive#user")))
    {
      throw new EElGoogleDriveDataStorageError(
        129067, 
        "Unexpected object kind: \"%s\"; expected: \"%s\"", 
        kind, 
        "drive#user");
    }
    FDisplayName = data.getStringValue("displayName", FDisplayName);
    FIsMe = data.getBooleanValue("me", FIsMe);
    FPermissionID = data.getStringValue("permissionId", FPermissionID);
    FPhotoLink = data.getStringValue("photoLink", FPhotoLink);
    FEmailAddress = data.getStringValue("emailAddress", FEmailAddress);
  }

  public void setEmailAddress(String value)
  {
    FEmailAddress = value;
  }
}
