/*
 * Holds one WebDAV property as a namespace and name pair with a string value, plus a status, a
 * description, an owned list of hrefs and an inited flag, all read and written through plain
 * accessors. TElWebDAVPropertyInfoList finds entries by namespace and name and frees them when it
 * is destroyed. clone_2 makes a copy, and Destroy releases the strings and frees the href list.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElWebDAVPropertyInfo extends DestructibleObject {
    protected String FNS;
    protected String FName;
    protected String FValue;
    protected String FStatus;
    protected TElStringList FHrefs;
    protected String FDescription;
    protected boolean FInited;

    public TElWebDAVPropertyInfo(String NS, String Name, String Value) {
        // Status and description start as empty strings and inited as false; the href list is
        // created here and owned by this object.
        FInited = false;
        FNS = NS;
        FName = Name;
        FValue = Value;
        FStatus = SBStrUtils.EmptyString;
        FHrefs = new TElStringList();
        FDescription = SBStrUtils.EmptyString;
    }

    /**
     * Leaves every field unset, including the href list.
     */
    public TElWebDAVPropertyInfo() {
    }

    /**
     * Returns the description.
     */
    public String getDescription() {
        return FDescription;
    }

    /**
     * Returns the list of hrefs.
     */
    public TElStringList getHrefs() {
        // Returns the owned list itself, so changes made through it show up in this object, and
        // the list is freed by Destroy.
        return FHrefs;
    }

    /**
     * Returns whether the property is inited.
     */
    public boolean getInited() {
        return FInited;
    }

    /**
     * Returns the namespace of the property.
     */
    public String getNS() {
        return FNS;
    }

    /**
     * Returns the property name.
     */
    public String getName() {
        return FName;
    }

    /**
     * Returns the status.
     */
    public String getStatus() {
        return FStatus;
    }

    /**
     * Returns the property value.
     */
    public String getValue() {
        return FValue;
    }

    /**
     * Sets the description.
     */
    public void setDescription(String value) {
        FDescription = value;
    }

    public void setInited(boolean value) {
        FInited = value;
    }

    public void setNS(String value) {
        FNS = value;
    }

    public void setName(String value) {
        FName = value;
    }

    /**
     * Sets the status.
     */
    public void setStatus(String value) {
        FStatus = value;
    }

    /**
     * Sets the value of the property.
     */
    public void setValue(String value) {
        FValue = value;
    }

    public final TElWebDAVPropertyInfo clone_2() {
        // Copies namespace, name, value, status and the hrefs into the copy's own new list;
        // description and inited are not carried over, so the copy has an empty description and
        // inited false.
        TElWebDAVPropertyInfo result = new TElWebDAVPropertyInfo(getNS(), getName(), getValue());
        result.FStatus = FStatus;
        result.FHrefs.assign(FHrefs);
        return result;
    }

    @Override
    public void Destroy() {
        // Releases the five strings one by one through releaseString, then frees the href list and
        // sets its field to null.
        String[] tempVar0 = new String[1];
        ArrayHelper.initStringArray(tempVar0, 0);
        tempVar0[0] = FNS;
        SBUtils.releaseString(tempVar0);
        FNS = tempVar0[0];
        String[] tempVar1 = new String[1];
        ArrayHelper.initStringArray(tempVar1, 0);
        tempVar1[0] = FName;
        SBUtils.releaseString(tempVar1);
        FName = tempVar1[0];
        String[] tempVar2 = new String[1];
        ArrayHelper.initStringArray(tempVar2, 0);
        tempVar2[0] = FValue;
        SBUtils.releaseString(tempVar2);
        FValue = tempVar2[0];
        String[] tempVar3 = new String[1];
        ArrayHelper.initStringArray(tempVar3, 0);
        tempVar3[0] = FStatus;
        SBUtils.releaseString(tempVar3);
        FStatus = tempVar3[0];
        String[] tempVar4 = new String[1];
        ArrayHelper.initStringArray(tempVar4, 0);
        tempVar4[0] = FDescription;
        SBUtils.releaseString(tempVar4);
        FDescription = tempVar4[0];
        Object[] tempVar5 = {FHrefs};
        SBUtils.freeAndNil(tempVar5);
        FHrefs = (TElStringList) tempVar5[0];
        super.Destroy();
    }


    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
