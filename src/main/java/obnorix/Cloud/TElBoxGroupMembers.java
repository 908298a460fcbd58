/*
 * Keeps the members of one group and loads them lazily. FList stays null until getCount or getItem
 * calls refresh, which fetches the group's memberships and rebuilds the list. Existing member
 * objects are reused when their id matches, and the rest are freed. add creates a membership on
 * the server and records it both here and in the user's memberships, while addMember builds a
 * member from JSON. remove only detaches a member from the list.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxGroupMembers extends TSBBaseObject
{
    protected TElBoxGroup FOwner;
    protected ArrayList FList;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBoxGroupMembers()
    {
        super();
    }

    public TElBoxGroupMembers(TElBoxGroup AOwner)
    {
        super();
        FOwner = AOwner;
        // A null FList means the members have not been loaded yet; getCount and getItem test for
        // this.
        FList = null;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // clear frees each member before the list object itself is freed.
        clear();
        Object[] os = { FList };
        SBUtils.freeAndNil(os);
        FList = (ArrayList)os[0];
        FOwner = null;
        super.Destroy();
    }

    /**
     * Builds a request of the form {"user":{"id":...},"group":{"id":...}}. The server's membership
     * JSON is freed only after both the group list and the user's list have loaded from it.
     */
    public final TElBoxGroupMember add(TElBoxUser AUser)
    {
        TElBoxGroupMember member = null;
        TElJsonObject request = new TElJsonObject();
        try
        {
            TElJsonObject userObj = new TElJsonObject();
            request.setValue("user", userObj);
            userObj.setStringValue("id", AUser.getID());
            TElJsonObject groupObj = new TElJsonObject();
            request.setValue("group", groupObj);
            groupObj.setStringValue("id", FOwner.getID());

            TElJsonObject membership = getStorage().membershipCreate(request, SBStrUtils.EmptyString);
            try
            {
                // The member is added through addMember and also through the user's memberships,
                // so each list holds its own object built from the same JSON.
                member = addMember(membership);
                // update membership of user
                AUser.getMemberships().addMembership(membership);
            }
            finally
            {
                Object[] os = { membership };
                SBUtils.freeAndNil(os);
                membership = (TElJsonObject)os[0];
            }
        }
        finally
        {
            Object[] os = { request };
            SBUtils.freeAndNil(os);
            request = (TElJsonObject)os[0];
        }
        return member;
    }

    /**
     * If load throws, the new member is freed and the exception is rethrown, so a partly loaded
     * member never enters the list. Because FList is created here when it is null, calling
     * addMember before the first read leaves a non-null list, and getCount will then not refresh.
     */
    public final TElBoxGroupMember addMember(TElJsonObject AData)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AData != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxGroupMembers", "AddMember", "Data: " + AData.getText());
        TElBoxGroupMember member = new TElBoxGroupMember(FOwner);
        try
        {
            member.load(AData, false);
            if (FList == null)
                FList = new ArrayList();
            FList.add(member);
        }
        catch (java.lang.Throwable t)
        {
            Object[] os = { member };
            SBUtils.freeAndNil(os);
            throw t;
        }
        return member;
    }

    public final void clear()
    {
        if (FList != null)
        {
            // Each slot is set to null before its member is freed, so the list never refers to a
            // freed object. The list object itself is kept, only emptied.
            for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
            {
                TElBoxGroupMember member = (TElBoxGroupMember)FList.getItem(i);
                if (member != null)
                {
                    FList.setItem(i, null);
                    Object[] os = { member };
                    SBUtils.freeAndNil(os);
                    member = (TElBoxGroupMember)os[0];
                }
            }
            FList.clear();
        }
    }

    public final int getCount()
    {
        // The first access fetches from the server. A successful refresh always leaves FList
        // non-null, but if refresh throws, FList stays null.
        if (FList == null)
            refresh();
        return FList.getCount();
    }

    public final TElBoxGroupMember getItem(int AIndex)
    {
        if (FList == null)
            refresh();
        return (TElBoxGroupMember)FList.getItem(AIndex);
    }

    public final TElBoxGroupMember getItems(int AIndex)
    {
        return getItem(AIndex);
    }

    public final TElBoxDataStorage getStorage()
    {
        if (FOwner == null)
            throw new EElBoxDataStorageError(129043, "Box data storage not found");

        return FOwner.getStorage();
    }

    /**
     * Does not trigger a refresh: it returns -1 when nothing is loaded, and otherwise the first
     * index whose member id matches.
     */
    public final int indexOf(String AID)
    {
        if (FList != null && FList.getCount() != 0)
            for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
            {
                TElBoxGroupMember member = (TElBoxGroupMember)FList.getItem(i);
                if (member != null && SBStrUtils.stringEquals(member.getID(), AID))
                    return i;
            }

        return -1;
    }

    public final void refresh()
    {
        TElJsonObject response = getStorage().membershipListByGroup(FOwner.getID(), SBStrUtils.EmptyString);
        try
        {
            TElJsonArray entries = response.getArrayIfExists("entries");
            // A response without "entries" throws error 129069 before FList is touched.
            if (entries == null)
                throw new EElBoxDataStorageError(129069, "Invalid server response received");

            // An empty response clears an existing list. When FList is still null, the else branch
            // runs and installs an empty list, so later calls do not fetch again.
            if (FList != null && entries.getLength() == 0)
                clear();
            else
            {
                ArrayList lst = new ArrayList();
                lst.ensureCapacity(entries.getLength());
                for (int i = 0, stop = entries.getLength() - 1; i <= stop; i++)
                {
                    // Entries that are not objects, have a type other than "group_membership", or
                    // have an empty id are skipped.
                    TElJsonObject entry = entries.getObjectIfExists(i);
                    if (entry != null)
                    {
                        String type = entry.getStringValue("type", SBStrUtils.EmptyString);
                        if (SBStrUtils.stringEquals(type, "group_membership"))
                        {
                            String id = entry.getStringValue("id", SBStrUtils.EmptyString);
                            if (!SBStrUtils.stringIsEmpty(id))
                            {
                                int idx = -1;
                                TElBoxGroupMember groupMember;
                                if (FList != null)
                                    idx = indexOf(id);
                                if (idx >= 0)
                                {
                                    // update existing member
                                    groupMember = (TElBoxGroupMember)FList.getItem(idx);
                                    // The slot is set to null before the reload so that the
                                    // clear() after the loop does not free an object that has
                                    // moved into lst.
                                    FList.setItem(idx, null);
                                    try
                                    {
                                        groupMember.load(entry, true);
                                    }
                                    catch (java.lang.Exception e)
                                    {
                                        // When defaultExceptionHandler returns true the exception
                                        // is rethrown; otherwise the member is freed and this
                                        // entry is skipped.
                                        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                                            throw e;
                                        Object[] os = { groupMember };
                                        SBUtils.freeAndNil(os);
                                        continue;
                                    }
                                }
                                else
                                {
                                    // create new
                                    groupMember = new TElBoxGroupMember(FOwner);
                                    try
                                    {
                                        groupMember.load(entry, false);
                                    }
                                    catch (java.lang.Exception e)
                                    {
                                        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                                            throw e;
                                        Object[] os = { groupMember };
                                        SBUtils.freeAndNil(os);
                                        continue;
                                    }
                                }
                                // The new list follows the order of the server response.
                                lst.add(groupMember);
                            }
                        }
                    }
                }

                // clear frees only the old members whose slots were not set to null, that is,
                // those missing from the response. For example, with old [A,B] and a response of
                // [B,C], B is reused, C is created, A is freed, and FList becomes [B,C].
                clear();
                Object[] os = { FList };
                SBUtils.freeAndNil(os);
                FList = lst;
            }
        }
        finally
        {
            Object[] os = { response };
            SBUtils.freeAndNil(os);
            response = (TElJsonObject)os[0];
        }
    }

    /**
     * Removes only the reference without freeing the member, and does nothing when the list is not
     * loaded.
     */
    public final void remove(TElBoxGroupMember member)
    {
        if (FList != null)
            FList.remove(member);
    }
}
