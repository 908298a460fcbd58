/*
 * Holds one shared-link record and fills it from a JSON object, owning a nested permissions
 * object. load either rebuilds the record or merges into it, depending on its update flag, and
 * hands the "permissions" sub-object to the nested object's own load with the same flag. assign
 * and clone make deep copies: the date is copied through dateTimeClone and a fresh permissions
 * object is built. clear and Destroy both release the three strings and the permissions object;
 * clear then resets everything to defaults.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxSharedLink extends TSBBaseObject
{
    
    
    
    /**
     * Owner given at construction; assign never copies it, and clone passes it to the new
     * instance, so a clone shares this owner.
     */
    protected TElBoxDataStorageObject FOwner;
    protected TSBBoxSharedLinkAccess FAccess;
    protected long FDownloadCount;
    protected String FDownloadUrl;
    protected boolean FIsPasswordEnabled;
    /**
     * Owned by this link: created on demand in load or assign and released in clear and Destroy,
     * so it may be null.
     */
    protected TElBoxSharedLinkPermissions FPermissions;
    protected long FPreviewCount;
    protected java.util.Date FUnsharedAt;
    protected String FUrl;
    protected String FVanityUrl;
   
    /**
     * Leaves every field at its Java default (null strings and access), unlike the owner
     * constructor, which sets empty strings and bslUnknown.
     */
    public   TElBoxSharedLink()
    {
        super();
    }
    
    public   TElBoxSharedLink(TElBoxDataStorageObject AOwner)
    {
        super();
        FOwner = AOwner;
        FAccess = TSBBoxSharedLinkAccess.bslUnknown;
        FDownloadCount = 0L;
        FDownloadUrl = SBStrUtils.EmptyString;
        FIsPasswordEnabled = false;
        FPermissions = null;
        FPreviewCount = 0L;
        FUnsharedAt = SBDateUtils.emptyDateTime();
        FVanityUrl = FUrl = SBStrUtils.EmptyString;
    }
    
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    
    /**
     * Each field is sent through a one-element array so the helper can replace the reference, and
     * the result is written back to the field.
     */
    @Override public void Destroy()
    {
      {
        String[] tmp = new String[1];
        ArrayHelper.prepare(tmp, 0);
        tmp[0] = FDownloadUrl;
        SBUtils.releaseString(tmp);
        FDownloadUrl = tmp[0];
      }
      {
        String[] tmp = new String[1];
        ArrayHelper.prepare(tmp, 0);
        tmp[0] = FUrl;
        SBUtils.releaseString(tmp);
        FUrl = tmp[0];
      }
      {
        String[] tmp = new String[1];
        ArrayHelper.prepare(tmp, 0);
        tmp[0] = FVanityUrl;
        SBUtils.releaseString(tmp);
        FVanityUrl = tmp[0];
      }
      {
        Object tmp[] = {FPermissions};
        SBUtils.freeAndNil(tmp);
        FPermissions = (TElBoxSharedLinkPermissions)tmp[0];
      }
        super.Destroy();
    }
    
    
    /**
     * Clears first, so a null argument leaves this link in its cleared state. The permissions are
     * copied into a new object owned by this link rather than shared with the source.
     */
    public final  void  assign(TElBoxSharedLink AValue)
    {
      clear();
      if (AValue != null)
      {
        FAccess = AValue.FAccess;
        FDownloadCount = AValue.FDownloadCount;
        FDownloadUrl = AValue.FDownloadUrl;
        FIsPasswordEnabled = AValue.FIsPasswordEnabled;
        FPreviewCount = AValue.FPreviewCount;
        FUnsharedAt = SBDateUtils.dateTimeClone(AValue.FUnsharedAt);
        FUrl = AValue.FUrl;
        FVanityUrl = AValue.FVanityUrl;
        if (AValue.FPermissions != null)
        {
          FPermissions = new TElBoxSharedLinkPermissions(TElBoxSharedLink.this);
          FPermissions.assign(AValue.FPermissions);
        }
      }
    }
    
    
    /**
     * Each string is released through the helper and then set to the empty string, so the fields
     * never stay null after a clear.
     */
    public final  void  clear()
    {
      FAccess = TSBBoxSharedLinkAccess.bslUnknown;
      FDownloadCount = 0;
      FIsPasswordEnabled = false;
      FPreviewCount = 0;
      FUnsharedAt = SBDateUtils.emptyDateTime();
      {
        String[] tmp = new String[1];
        ArrayHelper.prepare(tmp, 0);
        tmp[0] = FDownloadUrl;
        SBUtils.releaseString(tmp);
        FDownloadUrl = tmp[0];
      }
      FDownloadUrl = SBStrUtils.EmptyString;
      {
        String[] tmp = new String[1];
        ArrayHelper.prepare(tmp, 0);
        tmp[0] = FUrl;
        SBUtils.releaseString(tmp);
        FUrl = tmp[0];
      }
      FUrl = SBStrUtils.EmptyString;
      {
        String[] tmp = new String[1];
        ArrayHelper.prepare(tmp, 0);
        tmp[0] = FVanityUrl;
        SBUtils.releaseString(tmp);
        FVanityUrl = tmp[0];
      }
      FVanityUrl = SBStrUtils.EmptyString;
      {
        // The permissions object is released rather than reset, leaving the field as freeAndNil
        // returns it.
        Object tmp[] = {FPermissions};
        SBUtils.freeAndNil(tmp);
        FPermissions = (TElBoxSharedLinkPermissions)tmp[0];
      }
    }
    
    
    public final  TElBoxSharedLink  clone()
    {
        TElBoxSharedLink Result = new TElBoxSharedLink(FOwner);
        Result.assign(TElBoxSharedLink.this);
      return Result;
    }
    
    
    public  TSBBoxSharedLinkAccess  getAccess()
    {
        TSBBoxSharedLinkAccess Result = TSBBoxSharedLinkAccess.bslUnknown;
      Result = FAccess;
      return Result;
    }
    
    
    public  long  getDownloadCount()
    {
        long Result = 0L;
      Result = FDownloadCount;
      return Result;
    }
    
    
    public  String  getDownloadURL()
    {
        String Result = null;
      Result = FDownloadUrl;
      return Result;
    }
    
    
    public  boolean  getIsPasswordEnabled()
    {
        boolean Result = false;
      Result = FIsPasswordEnabled;
      return Result;
    }
    
    
    /**
     * Returns the owned permissions object itself, which is null when none was loaded or assigned.
     */
    public  TElBoxSharedLinkPermissions  getPermissions()
    {
        TElBoxSharedLinkPermissions Result = null;
      Result = FPermissions;
      return Result;
    }
    
    
    public  long  getPreviewCount()
    {
        long Result = 0L;
      Result = FPreviewCount;
      return Result;
    }
    
    
    public  String  getURL()
    {
        String Result = null;
      Result = FUrl;
      return Result;
    }
    
    
    /**
     * Returns the stored Date itself, whereas assign copies it through dateTimeClone.
     */
    public  java.util.Date  getUnsharedAt()
    {
        java.util.Date Result = null;
      Result = FUnsharedAt;
      return Result;
    }
    
    
    public  String  getVanityURL()
    {
        String Result = null;
      Result = FVanityUrl;
      return Result;
    }
    
    
    /**
     * Without AUpdate the record is cleared first, so keys missing from AData get defaults. With
     * AUpdate each current value is the fallback, so missing keys keep it: given {"url":"u"},
     * FDownloadUrl keeps its old value when updating and becomes empty otherwise.
     */
    public final  void  load(TElJsonObject AData, boolean AUpdate)
    {
      // Debug output of the input text and the flag is written only when a dumper exists and its
      // level ordinal is nonzero.
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        if (AData != null)
        {
          String[] tmp = new String[1];
          ArrayHelper.prepare(tmp, 0);
          tmp[0] = "";
          ArrayHelper.concat("Data: ", AData.getText(), tmp);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxSharedLink", "Load", tmp[0]);
        }
        {
          String[] tmp = new String[1];
          ArrayHelper.prepare(tmp, 0);
          tmp[0] = "";
          ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(AUpdate), tmp);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxSharedLink", "Load", tmp[0]);
        }
      }
      if (!AUpdate)
        clear();
      FUrl = AData.getStringValue("url", FUrl);
      FDownloadUrl = AData.getStringValue("download_url", FDownloadUrl);
      FVanityUrl = AData.getStringValue("vanity_url", FVanityUrl);
      FIsPasswordEnabled = AData.getBooleanValue("is_password_enabled", FIsPasswordEnabled);
      // The fallback here is an empty string, not the current value, so FUnsharedAt is replaced by
      // the parse result even when AUpdate is true.
      FUnsharedAt = SBBoxDataStorage.parseBoxDateTime(AData.getStringValue("unshared_at", SBStrUtils.EmptyString));
      FDownloadCount = AData.getIntegerValue("download_count", FDownloadCount);
      FPreviewCount = AData.getIntegerValue("preview_count", FPreviewCount);
      // An unrecognised or missing access string falls back to the current FAccess.
      FAccess = SBBoxDataStorage.strToAccessDef(AData.getStringValue("access", SBStrUtils.EmptyString), FAccess);
      TElJsonObject lTempData = AData.getObjectIfExists("permissions");
      // With no "permissions" key, a full load releases the old permissions and an update keeps
      // them.
      if (lTempData == null)
      {
        if (!AUpdate)
        {
          {
            Object tmp[] = {FPermissions};
            SBUtils.freeAndNil(tmp);
            FPermissions = (TElBoxSharedLinkPermissions)tmp[0];
          }
        }
      }
      else
      {
        // Created on first use so that an update fills the existing object instead of replacing
        // it.
        if (FPermissions == null)
          FPermissions = new TElBoxSharedLinkPermissions(TElBoxSharedLink.this);
        FPermissions.load(lTempData, AUpdate);
      }
    }
}
