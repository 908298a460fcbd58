/*
 * Models one OpenStack Swift account: its identity fields plus the authorization token and expiry
 * used to reach it. refreshToken asks the owning storage for a new token, passing the storage's
 * credentials and this account's id, and stores both the token and its expiry. It does this when
 * forced, when the token is empty, or when the token has expired. assign copies every field except
 * the storage link, clear empties them, and clone_2 builds a copy on the same storage. getStorage
 * throws when the account has no storage.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageAccount extends TSBBaseObject
{
    protected TElOpenStackSwiftDataStorage FStorage;

    protected String FId;

    protected String FName;

    protected String FDescription;

    protected boolean FEnabled;

    protected String FDomainId;

    protected String FParentId;

    /**
     * Empty until refreshToken obtains a token.
     */
    protected String FAuthorizationToken;

    /**
     * Starts as the empty date; refreshToken compares it against the current UTC time.
     */
    protected Date FTokenExpiresAt;

    public TElOpenStackSwiftDataStorageAccount(TElOpenStackSwiftDataStorage AStorage, String AId, String AName, String ADescription, boolean AEnabled, String ADomainId, String AParentId)
    {
        FStorage = AStorage;
        FId = AId;
        FName = AName;
        FDescription = ADescription;
        FEnabled = AEnabled;
        FDomainId = ADomainId;
        FParentId = AParentId;
        // An empty token makes the first refreshToken call authorize even without AForce.
        FAuthorizationToken = SBStrUtils.EmptyString;
        FTokenExpiresAt = SBDateUtils.emptyDateTime();
    }

    public TElOpenStackSwiftDataStorageAccount()
    {
        
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * FStorage is not copied, so the target keeps its own storage link.
     */
    public final void assign(TElOpenStackSwiftDataStorageAccount AAccount)
    {
        FId = AAccount.getId();
        FName = AAccount.getName();
        FDescription = AAccount.getDescription();
        FEnabled = AAccount.getEnabled();
        FDomainId = AAccount.getDomainId();
        FParentId = AAccount.getParentId();
        FAuthorizationToken = AAccount.getAuthorizationToken();
        // The Date reference is shared with AAccount, not duplicated.
        FTokenExpiresAt = AAccount.getTokenExpiresAt();
    }

    public final void clear()
    {
        String emptyStr = SBStrUtils.EmptyString;
        FId = emptyStr;
        FName = emptyStr;
        FDescription = emptyStr;
        FEnabled = false;
        FDomainId = emptyStr;
        FParentId = emptyStr;
        FAuthorizationToken = emptyStr;
        // FStorage is kept, so refreshToken can still reach the storage after a clear.
        FTokenExpiresAt = SBDateUtils.emptyDateTime();
    }

    public final TElOpenStackSwiftDataStorageAccount clone_2()
    {
        // The constructor carries over the identity fields, and assign then adds the token and
        // expiry.
        TElOpenStackSwiftDataStorageAccount acc = new TElOpenStackSwiftDataStorageAccount(FStorage, getId(), getName(), getDescription(), getEnabled(), getDomainId(), getParentId());
        acc.assign(this);
        return acc;
    }

    public String getAuthorizationToken()
    {
        return FAuthorizationToken;
    }

    public String getDescription()
    {
        return FDescription;
    }

    public String getDomainId()
    {
        return FDomainId;
    }

    public boolean getEnabled()
    {
        return FEnabled;
    }

    public String getId()
    {
        return FId;
    }

    public String getName()
    {
        return FName;
    }

    public String getParentId()
    {
        return FParentId;
    }

    public final TElOpenStackSwiftDataStorage getStorage()
    {
        if (FStorage == null)
            throw new EElOpenStackSwiftDataStorageError(129043, "OpenStackSwift data storage component not found");
        return FStorage;
    }

    public Date getTokenExpiresAt()
    {
        return FTokenExpiresAt;
    }

    public final void refreshToken(boolean AForce)
    {
        // Renewal happens when AForce is set, when no token is held, or when the expiry is already
        // in the past; for example, an expiry five minutes before now triggers a new token.
        if ((AForce) || ((SBStrUtils.stringIsEmpty(FAuthorizationToken)) || 
                (SBDateUtils.dateTimeBefore(FTokenExpiresAt, SBDateUtils.dateTimeUtcNow()))))
        {
            // internalAutorize takes the expiry in a one-slot array and writes the new expiry into
            // it. Both fields change only after the call returns, so if it throws, the old token
            // and expiry stay as they were.
            Date expiresAt[] = {FTokenExpiresAt};            
            // All credentials come from the storage; FId is passed as this account's id.
            String authToken = getStorage().internalAutorize(getStorage().getTokenId(), getStorage().getUserId(), getStorage().getUserName(), 
                    getStorage().getDomainId(), getStorage().getDomainName(), getStorage().getPassword(), FId, expiresAt);
            FTokenExpiresAt = expiresAt[0];
            FAuthorizationToken = authToken;
        }
    }
}
