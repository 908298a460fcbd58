/*
 * Models one Box user account held by a storage object. load fills the profile fields from a
 * server JSON object, either replacing all values or merging into the current ones. Each setter
 * either sends a one-field JSON change to the storage right away or, between beginUpdate and
 * endUpdate, adds the field to the shared FUpdate object so endUpdate sends every field in one
 * userUpdate call. The setters never assign the local fields; they pass this object to the storage
 * along with the change. delete and removeFromEnterprise take this object out of the storage's
 * FUsers list, and any server call goes through getStorage, which throws once the storage link is
 * null.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Adds detailed profile fields, owned alias, membership and enterprise objects, and a
 * pending-change buffer to the base user info, which supplies FID, FName and FLogin.
 */
public class TElBoxUser extends TElBoxUserInfo
{
    /**
     * <p>
     *       Specifies the user's address.
     *     </p>
     */
    protected String FAddress;
    /**
     * <p>
     *       Specifies the user's avatar URL.
     *     </p>
     */
    protected String FAvatarURL;
    /**
     * <p>
     *       Determines whether the user can see other managed users.
     *     </p>
     */
    protected boolean FCanSeeManagedUsers;
    /**
     * <p>
     *       Specifies the date/time the user was created.
     *     </p>
     */
    protected Date FCreatedAt;
    /**
     * <p>
     *       Determines whether the user is exempt from device limits.
     *     </p>
     */
    protected boolean FIsExemptFromDeviceLimits;
    /**
     * <p>
     *       Determines whether the user is exempt from login verification.
     *     </p>
     */
    protected boolean FIsExemptFromLoginVerification;
    /**
     * <p>
     *       Determines whether the user can use Box Sync.
     *     </p>
     */
    protected boolean FIsSyncEnabled;
    /**
     * <p>
     *       Specifies the user's job title.
     *     </p>
     */
    protected String FJobTitle;
    /**
     * <p>
     *       Specifies the user's preferred language.
     *     </p>
     */
    protected String FLanguage;
    /**
     * <p>
     *       Specifies the maximum file size the user can upload.
     *     </p>
     */
    protected long FMaxUploadSize;
    /**
     * <p>
     *       Specifies the date/time the user was last modified.
     *     </p>
     */
    protected Date FModifiedAt;
    /**
     * <p>
     *       Specifies the user's phone number.
     *     </p>
     */
    protected String FPhone;
    /**
     * <p>
     *       Specifies the user's enterprise role.
     *     </p>
     */
    protected TSBBoxUserRole FRole;
    /**
     * <p>
     *       Specifies the user's storage space amount.
     *     </p>
     */
    protected long FSpaceAmount;
    /**
     * <p>
     *       Specifies the user's storage amount currently used.
     *     </p>
     */
    protected long FSpaceUsed;
    /**
     * <p>
     *       Specifies the user's account status.
     *     </p>
     */
    protected TSBBoxUserStatus FStatus;
    /**
     * <p>
     *       Refers to the storage that owns this object.
     *     </p>
     */
    protected TElBoxDataStorage FStorage;
    /**
     * <p>
     *       Contains email aliases of the current user.
     *     </p>
     */
    protected TElBoxUserEmailAliases FEmailAliases;
    /**
     * <p>
     *       Contains information about the user's enterprise.
     *     </p>
     */
    protected TElBoxEnterprise FEnterprise;
    /**
     * <p>
     *       Contains the list of group memberships of the current user.
     *     </p>
     */
    protected TElBoxGroupMemberships FMemberships;
    /* Pending changes collected between beginUpdate and endUpdate */
    protected TElJsonObject FUpdate;

    /**
     * fpc_init_typed_consts_helper has an empty body, so this block does nothing when the class
     * loads.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field at its Java default and does not call clear, so FStorage, FEmailAliases
     * and FMemberships stay null on an instance built this way.
     */
    public TElBoxUser()
    {
    }
    /**
     * The alias and membership collections must exist before clear runs, because clear calls clear
     * on both of them in place and would dereference null otherwise.
     */
    public TElBoxUser(TElBoxDataStorage AStorage)
    {
        super();
        FStorage = AStorage;
        // Both collections receive this user as their owner, so they live and die with it and are
        // freed in Destroy.
        FEmailAliases = new TElBoxUserEmailAliases(this);
        FEnterprise = null;
        FMemberships = new TElBoxGroupMemberships(this);
        FUpdate = null;
        clear();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
    /**
     * Releases the five string fields, frees the owned alias, enterprise, membership and
     * pending-update objects, then unlinks the storage without freeing it, because the storage
     * owns this user. Base cleanup runs last.
     */
    @Override
    public void Destroy()
    {
        // The one-element array acts as a by-reference slot: releaseString works on the slot, and
        // whatever it leaves there is written back to the field.
        String[] AddressRef = new String[1];
        ArrayHelper.initStrings(AddressRef, 0);
        AddressRef[0] = FAddress;
        SBUtils.releaseString(AddressRef);
        FAddress = AddressRef[0];
        String[] AvatarURLRef = new String[1];
        ArrayHelper.initStrings(AvatarURLRef, 0);
        AvatarURLRef[0] = FAvatarURL;
        SBUtils.releaseString(AvatarURLRef);
        FAvatarURL = AvatarURLRef[0];
        String[] JobTitleRef = new String[1];
        ArrayHelper.initStrings(JobTitleRef, 0);
        JobTitleRef[0] = FJobTitle;
        SBUtils.releaseString(JobTitleRef);
        FJobTitle = JobTitleRef[0];
        String[] LanguageRef = new String[1];
        ArrayHelper.initStrings(LanguageRef, 0);
        LanguageRef[0] = FLanguage;
        SBUtils.releaseString(LanguageRef);
        FLanguage = LanguageRef[0];
        String[] PhoneRef = new String[1];
        ArrayHelper.initStrings(PhoneRef, 0);
        PhoneRef[0] = FPhone;
        SBUtils.releaseString(PhoneRef);
        FPhone = PhoneRef[0];
        // freeAndNil gets the object in a slot so it can change the reference; the cast copies the
        // resulting slot value back into the field.
        Object[] EmailAliasesRef = {FEmailAliases};
        SBUtils.freeAndNil(EmailAliasesRef);
        FEmailAliases = (TElBoxUserEmailAliases)EmailAliasesRef[0];
        Object[] EnterpriseRef = {FEnterprise};
        SBUtils.freeAndNil(EnterpriseRef);
        FEnterprise = (TElBoxEnterprise)EnterpriseRef[0];
        Object[] MembershipsRef = {FMemberships};
        SBUtils.freeAndNil(MembershipsRef);
        FMemberships = (TElBoxGroupMemberships)MembershipsRef[0];
        Object[] UpdateRef = {FUpdate};
        SBUtils.freeAndNil(UpdateRef);
        FUpdate = (TElJsonObject)UpdateRef[0];
        // Only the reference is dropped; the storage is not freed here.
        FStorage = null;
        super.Destroy();
    }
    /**
     * The TElBoxUser branch has an empty body, so the only copying done is what super.assign does.
     */
    @Override
    public void assign(TElBoxUserInfo Dest)
    {
        super.assign(Dest);
        if (Dest instanceof TElBoxUser)
        {
        }
    }
    /**
     * A second beginUpdate empties the existing buffer instead of nesting. For example,
     * beginUpdate, setPhone, beginUpdate, setJobTitle, endUpdate sends only job_title.
     */
    public final void beginUpdate()
    {
        // A non-null FUpdate is the flag that all setters check to decide between queuing a change
        // and sending it at once.
        if (FUpdate != null)
    
            FUpdate.clear();
        else
            FUpdate = new TElJsonObject();
    }
    /**
     * Resets every local field to empty, zero, false or Unknown. Because it also frees FUpdate,
     * calling clear during a batch discards any queued changes and later setters send immediately.
     */
    @Override
    public void clear()
    {
        FAddress = SBStrUtils.EmptyString;
        FAvatarURL = SBStrUtils.EmptyString;
        FCanSeeManagedUsers = false;
        FCreatedAt = SBDateUtils.emptyDateTime();
        FIsExemptFromDeviceLimits = false;
        FIsExemptFromLoginVerification = false;
        FIsSyncEnabled = false;
        FJobTitle = SBStrUtils.EmptyString;
        FLanguage = SBStrUtils.EmptyString;
        FMaxUploadSize = 0L;
        FModifiedAt = SBDateUtils.emptyDateTime();
        FPhone = SBStrUtils.EmptyString;
        FRole = TSBBoxUserRole.burUnknown;
        FSpaceAmount = 0L;
        FSpaceUsed = 0L;
        FStatus = TSBBoxUserStatus.busUnknown;
        // The collections are cleared in place, not reallocated, so references that callers got
        // from getEmailAliases or getMemberships stay valid.
        FEmailAliases.clear();
        FMemberships.clear();
        // The enterprise object is freed rather than reset; load creates a new one on demand when
        // data contains an enterprise entry.
        Object[] EnterpriseRef = {FEnterprise};
        SBUtils.freeAndNil(EnterpriseRef);
        FEnterprise = (TElBoxEnterprise)EnterpriseRef[0];
        Object[] UpdateRef = {FUpdate};
        SBUtils.freeAndNil(UpdateRef);
        FUpdate = (TElJsonObject)UpdateRef[0];
        // Base-class fields are reset last, after this class's own state.
        super.clear();
    }
    /**
     * The copy is tied to the same storage. Because assign copies only base-class state, the
     * detailed profile fields of the copy keep the values set by the constructor's clear.
     */
    @Override
    public TElBoxUserInfo clone()
    {
        TElBoxUserInfo result = null;
        result = new TElBoxUser(FStorage);
        result.assign(this);
        return result;
    }
    /**
     * <p>
     *       Call this method to delete an existing Box user account.
     *     </p>
     */
    public final void delete()
    {
        // The server deletion runs first through getStorage, which throws if the user is already
        // detached. If userDelete fails, the object stays in FUsers and stays linked.
        getStorage().userDelete(FID);
        // FStorage is known to be non-null here because getStorage just succeeded. After the link
        // is cleared, every server-calling method on this object throws error 129043.
        FStorage.FUsers.remove(this);
        FStorage = null;
    }
    /**
     * Does nothing when no batch is open. Otherwise it sends every queued field in one call.
     */
    public final void endUpdate()
    {
        if (FUpdate != null)
    
        {
            // If userUpdate throws, the buffer is not freed, so the batch stays open and later
            // setters keep queuing.
            getStorage().userUpdate(FID, FUpdate, this);
            // Freeing the buffer closes the batch, so later setters go back to sending each change
            // at once.
            Object[] UpdateRef = {FUpdate};
            SBUtils.freeAndNil(UpdateRef);
            FUpdate = (TElJsonObject)UpdateRef[0];
        }
    
    }
    /**
     * <p>
     *       Call this method to retrieve the user's address.
     *     </p>
     */
    public String getAddress()
    {
        String result = null;
        result = FAddress;
        return result;
    }
    /**
     * <p>
     *       Call this method to determine whether the user can see other managed users.
     *     </p>
     */
    public boolean getCanSeeManagedUsers()
    {
        boolean result = false;
        result = FCanSeeManagedUsers;
        return result;
    }
    /**
     * <p>
     *       Call this method to access information about user's email aliases.
     *     </p>
     */
    public TElBoxUserEmailAliases getEmailAliases()
    {
        TElBoxUserEmailAliases result = null;
        result = FEmailAliases;
        return result;
    }
    /**
     * <p>
     *       Call this method to retrieve information about the user's enterprise.
     *     </p>
     */
    public TElBoxEnterprise getEnterprise()
    {
        TElBoxEnterprise result = null;
        result = FEnterprise;
        return result;
    }
    /**
     * <p>
     *       Call this property to determine the unique Box user ID.
     *     </p>
     */
    @Override
    public String getID()
    {
        // Delegates unchanged to the base class, as getLogin and getName below also do.
        String result = null;
        result = super.getID();
        return result;
    }
    /**
     * <p>
     *       Call this method to determine whether the user is exempt from device limits.
     *     </p>
     */
    public boolean getIsExemptFromDeviceLimits()
    {
        boolean result = false;
        result = FIsExemptFromDeviceLimits;
        return result;
    }
    /**
     * <p>
     *       Call this method to determine whether the user is exempt from login verification.
     *     </p>
     */
    public boolean getIsExemptFromLoginVerification()
    {
        boolean result = false;
        result = FIsExemptFromLoginVerification;
        return result;
    }
    /**
     * <p>
     *       Call this method to determine whether the user can use Box Sync.
     *     </p>
     */
    public boolean getIsSyncEnabled()
    {
        boolean result = false;
        result = FIsSyncEnabled;
        return result;
    }
    /**
     * <p>
     *       Call this method to obtain the user's job title.
     *     </p>
     */
    public String getJobTitle()
    {
        String result = null;
        result = FJobTitle;
        return result;
    }
    /**
     * <p>
     *       Call this method to retrieve the user's preferred language.
     *     </p>
     */
    public String getLanguage()
    {
        String result = null;
        result = FLanguage;
        return result;
    }
    /**
     * <p>
     *       Call this method to obtain the user's login.
     *     </p>
     */
    @Override
    public String getLogin()
    {
        String result = null;
        result = super.getLogin();
        return result;
    }
    /**
     * <p>
     *       Call this method to access information about the user's group memberships.
     *     </p>
     */
    public TElBoxGroupMemberships getMemberships()
    {
        TElBoxGroupMemberships result = null;
        result = FMemberships;
        return result;
    }
    /**
     * <p>
     *       Call this method to obtain the user's display name.
     *     </p>
     */
    @Override
    public String getName()
    {
        String result = null;
        result = super.getName();
        return result;
    }
    /**
     * <p>
     *       Call this method to obtain the user's phone number.
     *     </p>
     */
    public String getPhone()
    {
        String result = null;
        result = FPhone;
        return result;
    }
    /**
     * <p>
     *       Call this method to obtain the user's enterprise role.
     *     </p>
     */
    public TSBBoxUserRole getRole()
    {
        TSBBoxUserRole result;
        result = TSBBoxUserRole.burUnknown;
        result = FRole;
        return result;
    }
    /**
     * <p>
     *       Call this method to determine the user's storage space amount.
     *     </p>
     */
    public long getSpaceAmount()
    {
        long result = 0L;
        result = FSpaceAmount;
        return result;
    }
    /**
     * <p>
     *       Call this method to determine the user's storage amount currently used.
     *     </p>
     */
    public long getSpaceUsed()
    {
        long result = 0L;
        result = FSpaceUsed;
        return result;
    }
    /**
     * <p>
     *       Call this method to determine the user's account status.
     *     </p>
     */
    public TSBBoxUserStatus getStatus()
    {
        TSBBoxUserStatus result;
        result = TSBBoxUserStatus.busUnknown;
        result = FStatus;
        return result;
    }
    /**
     * Every method that talks to the server reaches the storage through here, so a detached user
     * fails with a storage error instead of a null dereference.
     */
    public final TElBoxDataStorage getStorage()
    {
        TElBoxDataStorage result = null;
        // The link is null after delete or Destroy, and after the no-argument constructor.
        if (FStorage == null)
    
            throw new EElBoxDataStorageError(129043, "Box data storage not found");
        result = FStorage;
        return result;
    }
    @Override
    public void load(TElJsonObject AData, boolean AUpdate)
    {
        TElDumper Dumper = SBDumper.Dumper;
        // Logging is skipped when there is no dumper or when its level has ordinal 0. Otherwise
        // the incoming JSON text and the update flag are both written at debug detail.
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (AData != null)
            {
                TElDumper DataDumper = SBDumper.Dumper;
                TSBDumperDetailLevel DataLevel = TSBDumperDetailLevel.ddlDebug;
                String DataObjectID = getInternalObjectID();
                String[] DataMsg = new String[1];
                ArrayHelper.initStrings(DataMsg, 0);
                DataMsg[0] = "";
                // concat writes "Data: " followed by the JSON text into the array slot, which is
                // then passed as the log message.
                ArrayHelper.concat("Data: ", AData.getText(), DataMsg);
                DataDumper.writeString(DataLevel, DataObjectID, "Cloud", "SBBoxDataStorage", "TElBoxUser", "Load", DataMsg[0]);
            }
            TElDumper UpdateDumper = SBDumper.Dumper;
            TSBDumperDetailLevel UpdateLevel = TSBDumperDetailLevel.ddlDebug;
            String UpdateObjectID = getInternalObjectID();
            String[] UpdateMsg = new String[1];
            ArrayHelper.initStrings(UpdateMsg, 0);
            UpdateMsg[0] = "";
            ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(AUpdate), UpdateMsg);
            UpdateDumper.writeString(UpdateLevel, UpdateObjectID, "Cloud", "SBBoxDataStorage", "TElBoxUser", "Load", UpdateMsg[0]);
        }
        // A full load resets everything first. A merge keeps current values, and the getters below
        // use them as defaults.
        if (!AUpdate)
    
            clear();
        if (AData != null)
    
        {
            // A missing "type" key yields the empty string, which fails the check below. With
            // AUpdate false, the object has already been cleared when the exception is thrown.
            String S = AData.getStringValue("type", SBStrUtils.EmptyString);
            if (!SBStrUtils.stringEquals(S, "user"))
        
                throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", 
                    S, "user");
            // Releases the type string through a one-element slot, as Destroy does. The slot is
            // not written back, and S is reassigned below.
            String[] SRef = new String[1];
            ArrayHelper.initStrings(SRef, 0);
            SRef[0] = S;
            SBUtils.releaseString(SRef);
            // The id lookup has no fallback value, unlike the other string fields.
            FID = AData.getStringValue("id");
            // Passing the current value as the default gives merge semantics. For example, with
            // AUpdate true and data holding only type, id and phone, FName, FLogin and the other
            // profile fields keep their values and only FPhone changes.
            FName = AData.getStringValue("name", FName);
            FLogin = AData.getStringValue("login", FLogin);
            // The dates are parsed only when the text is non-empty, so a missing date keeps the
            // current value, which after clear is emptyDateTime.
            S = AData.getStringValue("created_at", SBStrUtils.EmptyString);
            if (!SBStrUtils.stringIsEmpty(S))
        
            {
                FCreatedAt = SBBoxDataStorage.parseBoxDateTime(S);
                String[] CreatedRef = new String[1];
                ArrayHelper.initStrings(CreatedRef, 0);
                CreatedRef[0] = S;
                SBUtils.releaseString(CreatedRef);
            }
        
            S = AData.getStringValue("modified_at", SBStrUtils.EmptyString);
            if (!SBStrUtils.stringIsEmpty(S))
        
            {
                FModifiedAt = SBBoxDataStorage.parseBoxDateTime(S);
                String[] ModifiedRef = new String[1];
                ArrayHelper.initStrings(ModifiedRef, 0);
                ModifiedRef[0] = S;
                SBUtils.releaseString(ModifiedRef);
            }
        
            FLanguage = AData.getStringValue("language", FLanguage);
            // Sizes are read as integers into long fields, with the current value as fallback.
            FSpaceAmount = AData.getIntegerValue("space_amount", FSpaceAmount);
            FSpaceUsed = AData.getIntegerValue("space_used", FSpaceUsed);
            FMaxUploadSize = AData.getIntegerValue("max_upload_size", FMaxUploadSize);
            // Unlike the neighbouring fields, the current status is not passed as the fallback. A
            // missing status is mapped from the empty string with busUnknown as default even
            // during a merge, and the role below works the same way.
            FStatus = SBBoxDataStorage.strToUserStatusDef(AData.getStringValue("status", SBStrUtils.EmptyString), TSBBoxUserStatus.busUnknown);
            FJobTitle = AData.getStringValue("job_title", FJobTitle);
            FPhone = AData.getStringValue("phone", FPhone);
            FAddress = AData.getStringValue("address", FAddress);
            FAvatarURL = AData.getStringValue("avatar_url", FAvatarURL);
            FRole = SBBoxDataStorage.strToUserRoleDef(AData.getStringValue("role", SBStrUtils.EmptyString), TSBBoxUserRole.burUnknown);
            FCanSeeManagedUsers = AData.getBooleanValue("can_see_managed_users", FCanSeeManagedUsers);
            FIsSyncEnabled = AData.getBooleanValue("is_sync_enabled", FIsSyncEnabled);
            FIsExemptFromDeviceLimits = AData.getBooleanValue("is_exempt_from_device_limits", FIsExemptFromDeviceLimits);
            FIsExemptFromLoginVerification = AData.getBooleanValue("is_exempt_from_login_verification", FIsExemptFromLoginVerification);
            // The enterprise object is reused when it exists. When the key is absent, it is freed
            // on a full load but kept on a merge.
            TElJsonObject O = AData.getObjectIfExists("enterprise");
            if (O != null)
        
            {
                // The enterprise object is created only on demand, so getEnterprise can return
                // null.
                if (FEnterprise == null)
            
                    FEnterprise = new TElBoxEnterprise();
                FEnterprise.load(O);
            }
            else
            if (!AUpdate)
        
            {
                // The key is absent and this is a full load, so the enterprise object is released.
                Object[] EnterpriseRef = {FEnterprise};
                SBUtils.freeAndNil(EnterpriseRef);
                FEnterprise = (TElBoxEnterprise)EnterpriseRef[0];
            }
        }
    
    }
    /**
     * <p>
     *       Call this method to reload the user object.
     *     </p>
     *
     * @param AFullLoad Determines whether to load full user object data.
     */
    public final void refresh(boolean AFullLoad)
    {
        // clear also discards any open update batch, and it empties the collections before the
        // server data arrives through userGet, which receives this object.
        clear();
        // An empty field list is passed for the short load. The full load names each field
        // explicitly in a comma-separated list.
        if (!AFullLoad)
    
            getStorage().userGet(FID, SBStrUtils.EmptyString, this);
        else
            getStorage().userGet(FID, "name,login,created_at,modified_at,language,space_amount,space_used,max_upload_size,status,job_title,phone,address,avatar_url,role,tracking_codes,can_see_managed_users,is_sync_enabled,is_exempt_from_device_limits,is_exempt_from_login_verification,enterprise", 
                this);
    }
    /**
     * <p>
     *       Call this method to remove a user from the enterprise.
     *     </p>
     *
     * @param ANotify Specifies the value sent as the notify parameter of the request.
     */
    public final void removeFromEnterprise(boolean ANotify)
    {
        // Sends a PUT whose JSON body sets enterprise to null, then merges the returned user data
        // into this object. The request stream is freed in the outer finally block even if the PUT
        // throws.
        TElMemoryStream S = new TElMemoryStream();
        TElJsonObject O;
        try
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                TElJsonValue Value = new TElJsonValue();
                Value.setIsNull(true);
                // A JSON value flagged as null makes the body {"enterprise":null} rather than
                // omitting the key.
                JSON.setValue("enterprise", Value);
                JSON.write(S);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
            // The notify flag is appended directly to the composed URL. With ANotify true, the
            // text "notify=true" is added to the end of what userComposeUrl returns.
            StringBuilder SB = new StringBuilder(getStorage().userComposeUrl(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString));
            SB.append("notify");
            SB.append('=');
            SB.append(ANotify ? "true" : "false");
            String URL = SB.toString();
            Object[] SBRef = {SB};
            SBUtils.freeAndNil(SBRef);
            SB = (StringBuilder)SBRef[0];
            TElJsonObject[] ResultObj = new TElJsonObject[1];
            // JSON.write left the stream position at its end, so it is rewound to 0 for performPut
            // to read the body.
            SBStreams.setStreamPosition(S, 0L);
            // FStorage is non-null here because getStorage succeeded above. The parsed response,
            // if any, comes back in the one-element ResultObj slot.
            FStorage.performPut(URL, SBStrUtils.EmptyString, S, "application/json", false, ResultObj);
            O = ResultObj[0];
        }
        finally
        {
            Object[] StreamRef = {S};
            SBUtils.freeAndNil(StreamRef);
            S = (TElMemoryStream)StreamRef[0];
        }
        // Runs only after a successful PUT. Unlike delete, FStorage is kept, so this object can
        // still make server calls although it is no longer in FUsers.
        FStorage.FUsers.remove(this);
        if (O != null)
        {
            try
            {
                // The response is merged with AUpdate true, so fields absent from it keep their
                // values. The response object is freed afterwards even if load throws.
                load(O, true);
            }
            finally
            {
                Object[] ResultRef = {O};
                SBUtils.freeAndNil(ResultRef);
                O = (TElJsonObject)ResultRef[0];
            }
        }
    }
    /**
     * <p>
     *       Call this method to require user to change their password when they next log in.
     *     </p>
     */
    public final void requestPasswordReset()
    {
        TElJsonObject JSON = new TElJsonObject();
        try
    
        {
            // This change is always sent at once with its own userUpdate call, even while a batch
            // opened by beginUpdate is pending.
            JSON.setBooleanValue("is_password_reset_required", true);
            getStorage().userUpdate(FID, JSON, this);
        }
        finally
        {
            Object[] JSONRef = {JSON};
            SBUtils.freeAndNil(JSONRef);
            JSON = (TElJsonObject)JSONRef[0];
        }
        
    }
    public final void setAddress(String Value)
    {
        // Outside a batch, a one-field JSON object is sent through userUpdate and freed in
        // finally. Inside a batch, the field is only added to FUpdate. This pattern repeats in
        // each setter below, and none of them assigns the local field.
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                // Value is passed through as given, with no check on empty or null.
                JSON.setStringValue("address", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setStringValue("address", Value);
    }
    /**
     * Sends or queues the can_see_managed_users boolean, following the same immediate-or-batched
     * pattern as setAddress.
     */
    public final void setCanSeeManagedUsers(boolean Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setBooleanValue("can_see_managed_users", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setBooleanValue("can_see_managed_users", Value);
    }
    /**
     * Sends or queues is_exempt_from_device_limits, with the same pattern.
     */
    public final void setIsExemptFromDeviceLimits(boolean Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setBooleanValue("is_exempt_from_device_limits", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setBooleanValue("is_exempt_from_device_limits", Value);
    }
    /**
     * Sends or queues is_exempt_from_login_verification, with the same pattern.
     */
    public final void setIsExemptFromLoginVerification(boolean Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setBooleanValue("is_exempt_from_login_verification", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setBooleanValue("is_exempt_from_login_verification", Value);
    }
    /**
     * Sends or queues is_sync_enabled, with the same pattern.
     */
    public final void setIsSyncEnabled(boolean Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setBooleanValue("is_sync_enabled", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setBooleanValue("is_sync_enabled", Value);
    }
    /**
     * Sends or queues job_title as a string, with the same pattern.
     */
    public final void setJobTitle(String Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setStringValue("job_title", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setStringValue("job_title", Value);
    }
    /**
     * Sends or queues language, with the same pattern.
     */
    public final void setLanguage(String Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setStringValue("language", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setStringValue("language", Value);
    }
    /**
     * Sends or queues name, with the same pattern. Reading it back goes through the base-class
     * getName.
     */
    public final void setName(String Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setStringValue("name", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setStringValue("name", Value);
    }
    /**
     * Sends or queues phone, with the same pattern.
     */
    public final void setPhone(String Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setStringValue("phone", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setStringValue("phone", Value);
    }
    public final void setRole(TSBBoxUserRole Value)
    {
        // The enum is turned into its text form once, before branching, so the immediate and
        // batched paths send the same string.
        String S = SBBoxDataStorage.userRoleToStr(Value);
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setStringValue("role", S);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setStringValue("role", S);
    }
    /**
     * Sends or queues space_amount as an integer JSON value, with the same pattern.
     */
    public final void setSpaceAmount(long Value)
    {
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setIntegerValue("space_amount", Value);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setIntegerValue("space_amount", Value);
    }
    public final void setStatus(TSBBoxUserStatus Value)
    {
        // The status is converted to text before branching, as in setRole, so both paths send the
        // same string.
        String S = SBBoxDataStorage.userStatusToStr(Value);
        if (FUpdate == null)
    
        {
            TElJsonObject JSON = new TElJsonObject();
            try
        
            {
                JSON.setStringValue("status", S);
                getStorage().userUpdate(FID, JSON, this);
            }
            finally
        
            {
                Object[] JSONRef = {JSON};
                SBUtils.freeAndNil(JSONRef);
                JSON = (TElJsonObject)JSONRef[0];
            }
        
        }
        else
            FUpdate.setStringValue("status", S);
    }
}
