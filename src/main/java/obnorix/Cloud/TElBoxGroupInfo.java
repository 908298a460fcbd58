/*
 * Holds a group's identifier and name, read from a JSON object whose "type" field must be "group".
 * A plain load clears both fields first, while an update load keeps the current name when the key
 * is absent. Destroy and clear pass each string through SBUtils.releaseString before the field is
 * reset.
 */
package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxGroupInfo extends TSBBaseObject
{
    protected String FID;
    protected String FName;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBoxGroupInfo()
    {
        super();
        // Both fields start empty, so the getters return empty strings rather than null before any
        // load.
        FName = FID = SBStrUtils.EmptyString;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // The one-element array lets releaseString write back through it; the slot is copied back
        // into the field and then reused for the next string.
        String[] ss = { FID };
        SBUtils.releaseString(ss);
        FID = ss[0];
        ss[0] = FName;
        SBUtils.releaseString(ss);
        FName = ss[0];
        super.Destroy();
    }

    public void clear()
    {
        String[] ss = { FID };
        SBUtils.releaseString(ss);
        FID = SBStrUtils.EmptyString;
        ss[0] = FName;
        SBUtils.releaseString(ss);
        FName = SBStrUtils.EmptyString;
    }

    public String getID() {
        return FID;
    }

    public String getName() {
        return FName;
    }

    public void load(TElJsonObject AData, boolean AUpdate)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (AData != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxGroupInfo", "Load", "Data: " + AData.getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxGroupInfo", "Load", "Update: " + SBUtils.sbBoolToStr(AUpdate));
        }

        // In update mode the old values survive for missing keys; otherwise clear wipes them so
        // nothing from a previous load remains.
        if (!AUpdate)
            clear();

        if (AData != null)
        {
            String type = AData.getStringValue("type", SBStrUtils.EmptyString);
            // The type check runs before any field is assigned, so for example {"type":"user"}
            // throws error 129067 and leaves the fields as they were after the optional clear.
            if (!SBStrUtils.stringEquals(type, "group"))
                throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", type, "group");
            SBUtils.releaseString(new String[] { type });

            // "id" is read with no fallback, unlike "name", which defaults to the current FName.
            FID = AData.getStringValue("id");

            FName = AData.getStringValue("name", FName);
        }
    }
}
