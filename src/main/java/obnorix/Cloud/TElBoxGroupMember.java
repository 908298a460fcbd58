/*
 * Represents one membership that links a user to a group, filled from a JSON object of type
 * "group_membership". The owning group supplies the data storage, and every server call goes
 * through getStorage, which fails when there is no owner. refresh and setRole send the membership
 * id to the storage's membership calls and reload this object from the JSON response. setRole also
 * forwards that response to the matching membership held by the user, so both copies agree. remove
 * deletes the membership on the server and then drops this object from the owner's member list.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxGroupMember extends TSBBaseObject
{
    protected String FID;
    protected TElBoxGroup FOwner;
    protected Date FJoinedAt;
    protected TSBBoxGroupRole FRole;
    protected String FUserID;
    protected String FUserLogin;
    protected String FUserName;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * This constructor sets no owner, so any call that needs getStorage throws.
     */
    public TElBoxGroupMember()
    {
        super();
    }

    public TElBoxGroupMember(TElBoxGroup AOwner)
    {
        super();
        FOwner = AOwner;
        FID = SBStrUtils.EmptyString;
        // Placeholder join date, used until a "created_at" value is parsed.
        FJoinedAt = SBDateUtils.emptyDateTime();
        FRole = TSBBoxGroupRole.bgrUnknown;
        FUserName = FUserID = FUserLogin = SBStrUtils.EmptyString;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        String[] ss = { FID };
        SBUtils.releaseString(ss);
        FID = ss[0];
        ss[0] = FUserID;
        SBUtils.releaseString(ss);
        FUserID = ss[0];
        ss[0] = FUserLogin;
        SBUtils.releaseString(ss);
        FUserLogin = ss[0];
        ss[0] = FUserName;
        SBUtils.releaseString(ss);
        FUserName = ss[0];
        FOwner = null;
        super.Destroy();
    }

    /**
     * FJoinedAt is left untouched here, so a non-update load that has no "created_at" keeps the
     * previous date.
     */
    public final void clear()
    {
        String[] ss = { FID };
        SBUtils.releaseString(ss);
        FID = SBStrUtils.EmptyString;
        ss[0] = FUserID;
        SBUtils.releaseString(ss);
        FUserID = SBStrUtils.EmptyString;
        ss[0] = FUserLogin;
        SBUtils.releaseString(ss);
        FUserLogin = SBStrUtils.EmptyString;
        ss[0] = FUserName;
        SBUtils.releaseString(ss);
        FUserName = SBStrUtils.EmptyString;
        FRole = TSBBoxGroupRole.bgrUnknown;
    }

    public String getID() {
        return FID;
    }

    public Date getJoinedAt() {
        return FJoinedAt;
    }

    public TSBBoxGroupRole getRole() {
        return FRole;
    }

    public final TElBoxDataStorage getStorage()
    {
        // Error 129043 is raised whenever this member was created without an owning group.
        if (FOwner == null)
            throw new EElBoxDataStorageError(129043, "Box data storage not found");

        return FOwner.getStorage();
    }

    public String getUserID() {
        return FUserID;
    }

    public String getUserLogin() {
        return FUserLogin;
    }

    public String getUserName() {
        return FUserName;
    }

    public final void load(TElJsonObject AData, boolean AUpdate)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (AData != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxGroupMember", "Load", "Data: " + AData.getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxGroupMember", "Load", "Update: " + SBUtils.sbBoolToStr(AUpdate));
        }

        if (!AUpdate)
            clear();

        if (AData != null)
        {
            // A type mismatch throws error 129067 before any field is changed.
            String type = AData.getStringValue("type", SBStrUtils.EmptyString);
            if (!SBStrUtils.stringEquals(type, "group_membership"))
                throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", type, "group_membership");
            SBUtils.releaseString(new String[] { type });

            FID = AData.getStringValue("id");

            // The type variable is reused for the role string. An empty or missing role keeps the
            // current role, and a role string that is not recognised maps to bgrUnknown through
            // the default argument.
            type = AData.getStringValue("role", SBStrUtils.EmptyString);
            if (!SBStrUtils.stringIsEmpty(type))
            {
                FRole = SBBoxDataStorage.strToGroupRoleDef(type, TSBBoxGroupRole.bgrUnknown);
                SBUtils.releaseString(new String[] { type });
            }

            type = AData.getStringValue("created_at", SBStrUtils.EmptyString);
            if (!SBStrUtils.stringIsEmpty(type))
            {
                FJoinedAt = SBBoxDataStorage.parseBoxDateTime(type);
                SBUtils.releaseString(new String[] { type });
            }

            // User fields are applied only when the nested object's own type is "user". Each field
            // falls back to its current value, so a partial update keeps the old login or name.
            TElJsonObject user = AData.getObjectIfExists("user");
            if ((user != null))
            {
                type = user.getStringValue("type", SBStrUtils.EmptyString);
                if (SBStrUtils.stringEquals(type, "user"))
                {
                    SBUtils.releaseString(new String[] { type });

                    FUserID = user.getStringValue("id", FUserID);
                    FUserLogin = user.getStringValue("login", FUserLogin);
                    FUserName = user.getStringValue("name", FUserName);
                }
            }
        }
    }

    /**
     * Finds the user by FUserID in the storage's user list, then this membership by FID in that
     * user's memberships, and reloads it in update mode. If either lookup returns -1, nothing
     * happens.
     */
    public final void notifyMembership(TElJsonObject AData)
    {
        TElBoxDataStorage storage = getStorage();
        int idx = storage.getUsers().indexOf(FUserID);
        if (idx >= 0)
        {
            TElBoxUser user = storage.getUsers().getItems(idx);
            idx = user.getMemberships().indexOf(FID);
            if (idx >= 0)
                user.getMemberships().getItems(idx).load(AData, true);
        }
    }

    public final void refresh()
    {
        // The response is freed in the finally block even when load throws.
        TElJsonObject response = getStorage().membershipGet(FID, SBStrUtils.EmptyString);
        try
        {
            load(response, true);
        }
        finally
        {
            Object[] os = { response };
            SBUtils.freeAndNil(os);
            response = (TElJsonObject)os[0];
        }
    }

    public final void remove()
    {
        // The server delete comes first, so if it throws, the local member list is unchanged.
        getStorage().membershipDelete(FID);
        FOwner.FMembers.remove(this);
    }

    public final void setRole(TSBBoxGroupRole ARole)
    {
        // The request carries only the "role" key, and the returned membership JSON is used to
        // reload both this object and the user's copy. The nested finally blocks free the response
        // and the request in every case.
        TElJsonObject request = new TElJsonObject();
        try
        {
            request.setStringValue("role", SBBoxDataStorage.groupRoleToStr(ARole));
            TElJsonObject response = getStorage().membershipUpdate(FID, request);
            try
            {
                load(response, true);
                notifyMembership(response);
            }
            finally
            {
                Object[] os = { response };
                SBUtils.freeAndNil(os);
                response = (TElJsonObject)os[0];
            }
        }
        finally
        {
            Object[] os = { request };
            SBUtils.freeAndNil(os);
            request = (TElJsonObject)os[0];
        }
    }
}
