/*
 * Holds the download and preview flags of a shared link and fills them from a JSON object. A link
 * creates it with itself as owner, and load either resets both flags or merges into them depending
 * on the update flag. assign and clone copy both flags, and clone keeps the same owner.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxSharedLinkPermissions extends DestructibleObject
{
    
    
    
    protected TElBoxSharedLink FOwner;
    protected boolean FCanDownload;
    protected boolean FCanPreview;
   
    /**
     * Calls clear, although the Java defaults are already false.
     */
    public   TElBoxSharedLinkPermissions(TElBoxSharedLink AOwner)
    {
        super();
        FOwner = AOwner;
        clear();
    }
    
    public   TElBoxSharedLinkPermissions()
    {
        super();
    }
    
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    
    /**
     * A null argument clears both flags instead of leaving them unchanged.
     */
    public final  void  assign(TElBoxSharedLinkPermissions AValue)
    {
      if (AValue != null)
      {
        FCanDownload = AValue.FCanDownload;
        FCanPreview = AValue.FCanPreview;
      }
      else
        clear();
    }
    
    
    public final  void  clear()
    {
      FCanDownload = false;
      FCanPreview = false;
    }
    
    
    public final  TElBoxSharedLinkPermissions  clone()
    {
        TElBoxSharedLinkPermissions Result = new TElBoxSharedLinkPermissions(FOwner);
        Result.assign(TElBoxSharedLinkPermissions.this);
      return Result;
    }
    
    
    public  boolean  getCanDownload()
    {
        boolean Result = false;
      Result = FCanDownload;
      return Result;
    }
    
    
    public  boolean  getCanPreview()
    {
        boolean Result = false;
      Result = FCanPreview;
      return Result;
    }
    
    
    /**
     * Without AUpdate both flags are reset first, so a missing key yields false. With AUpdate a
     * missing key keeps the current flag, for example can_preview stays true when only
     * can_download is present.
     */
    public final  void  load(TElJsonObject AData, boolean AUpdate)
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        if (AData != null)
        {
          String[] tmp = new String[1];
          ArrayHelper.prepare(tmp, 0);
          tmp[0] = "";
          ArrayHelper.concat("Data: ", AData.getText(), tmp);
          // An empty string is passed as the object ID here, where the link's own load passes
          // getInternalObjectID.
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "TElBoxSharedLinkPermissions", "Load", tmp[0]);
        }
        {
          String[] tmp = new String[1];
          ArrayHelper.prepare(tmp, 0);
          tmp[0] = "";
          ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(AUpdate), tmp);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "TElBoxSharedLinkPermissions", "Load", tmp[0]);
        }
      }
      if (!AUpdate)
        clear();
      FCanDownload = AData.getBooleanValue("can_download", FCanDownload);
      FCanPreview = AData.getBooleanValue("can_preview", FCanPreview);
    }
}
