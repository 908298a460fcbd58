/*
 * Keeps an ordered list of OpenStack Swift accounts, each created on the storage given to the
 * list's constructor. addAccount builds an account from the given fields and appends it, while
 * getCount and getAccount read the list by position. Destroy clears the entries and then frees the
 * list object itself.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageAccountList extends TSBBaseObject 
{
    /**
     * Holds the accounts in the order they were added.
     */
    protected ArrayList FAccounts;

    protected TElOpenStackSwiftDataStorage FStorage;

    public TElOpenStackSwiftDataStorageAccountList(TElOpenStackSwiftDataStorage AStorage) 
    {
        FAccounts = new ArrayList();
        FStorage = AStorage;
    }

    public TElOpenStackSwiftDataStorageAccountList()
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
        // Entries are cleared before the list object is freed.
        clear();
        Object[] accountsRef = {FAccounts};
        SBUtils.freeAndNil(accountsRef);
        FAccounts = (ArrayList) accountsRef[0];
        super.Destroy();
    }

    public final void addAccount(String AId, String AName, String ADescription, boolean AEnabled, String ADomainId, String AParentId)
    {
        TElOpenStackSwiftDataStorageAccount acc;
        // Starts as null so the catch block has a defined value to free if the constructor itself
        // throws.
        acc = null;
        try 
        {
            acc = new TElOpenStackSwiftDataStorageAccount(FStorage, AId, AName, ADescription, AEnabled, ADomainId, AParentId);
            FAccounts.add_2(acc);
        }
        catch(Throwable e) 
        {
            Object[] accRef = {acc};
            SBUtils.freeAndNil(accRef);
            acc = (TElOpenStackSwiftDataStorageAccount) accRef[0];
        }
    }

    public final void clear()
    {
        FAccounts.clear();
    }

    public final TElOpenStackSwiftDataStorageAccount getAccount(int Index)
    {
        // Index is not checked here; it goes straight to the list, and entries keep their
        // insertion order.
        return (TElOpenStackSwiftDataStorageAccount)FAccounts.getItem(Index);
    }

    public final int getCount()
    {
        return FAccounts.getCount();
    }
}
