/*
 * Holds the id and name of an enterprise record taken from a JSON object whose type field must say
 * enterprise. load leaves the record unchanged when given null and throws on any other type.
 * Destroy hands both strings to SBUtils.releaseString through single-element holders, then stores
 * back whatever the holders contain.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxEnterprise extends TSBBaseObject
{
  protected String FID;
  protected String FName;

  /**
   * Both fields start as the same empty string.
   */
  public TElBoxEnterprise()
  {
    super();
    FName = SBStrUtils.EmptyString;
    FID = FName;
  }

  @Override
  public void Destroy()
  {
    // releaseString takes an array so it can write a value back; the holder's content is copied
    // back into FID.
    String[] id = new String[1];
    ArrayHelper.initStringArray(id, 0);
    id[0] = FID;
    SBUtils.releaseString(id);
    FID = id[0];
    String[] name = new String[1];
    ArrayHelper.initStringArray(name, 0);
    name[0] = FName;
    SBUtils.releaseString(name);
    FName = name[0];
    super.Destroy();
  }

  public String getID()
  {
    return FID;
  }

  public String getName()
  {
    return FName;
  }

  /**
   * Throws EElBoxDataStorageError 129067 when type is missing or differs from "enterprise". The id
   * is read without a fallback, while name falls back to the empty string.
   */
  public final void load(TElJsonObject obj)
  {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && obj != null)
    {
      String internalObjectID = getInternalObjectID();
      String[] data = new String[1];
      ArrayHelper.initStringArray(data, 0);
      data[0] = "";
      ArrayHelper.concat("Data: ", obj.getText(), data);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "Cloud", "SBBoxDataStorage", "TElBoxEnterprise", "Load", data[0]);
    }
    if (obj != null)
    {
      String objType = obj.getStringValue("type", SBStrUtils.EmptyString);
      if (!SBStrUtils.stringEquals(objType, "enterprise"))
      {
        throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", objType, "enterprise");
      }
      String[] typeHolder = new String[1];
      ArrayHelper.initStringArray(typeHolder, 0);
      typeHolder[0] = objType;
      SBUtils.releaseString(typeHolder);
      FID = obj.getStringValue("id");
      FName = obj.getStringValue("name", SBStrUtils.EmptyString);
    }
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
