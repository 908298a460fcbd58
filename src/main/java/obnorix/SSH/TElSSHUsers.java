/*
 * Keeps a list of SSH users on top of the generic user list, creating TElSSHUser entries for new,
 * added and inserted users. Universal users are converted by building an SSH user with the same
 * name and letting assign copy the key and base path. isValidSSHKey searches the list under lock,
 * matching first the name and then the key fingerprint.
 */
package obnorix.SSH;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

public class TElSSHUsers extends TElUsers
{

  public final void addSSHUser(String name, String password,
                               TElSSHKey key)
  {
    TElSSHUser.addUser(TElSSHUser.class, this, name, password, key);
  }
    
  public final void addSSHUser(String name, String password,
                               TElSSHKey key, String basePath)
  {
    TElSSHUser.addUser(TElSSHUser.class, this, name, password, key, basePath);
  }

  /**
   * Fetches entry num from the owning list and raises EElUserStorageError for any entry that is
   * not an SSH user.
   */
  public final static TElSSHUser getSSHUsers(SBSSHCommonUpdateUniversalUserNestedVars nestedVars,
                                             int num)
  {
    TElCustomUser user = nestedVars.owner.getUsers(num);
    if (!(user instanceof TElSSHUser))
      throw new EElUserStorageError("Invalid user class");
    else
      return ((TElSSHUser)(user));
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    ;
  }

  @Override
  public void addUniversalUser(TElUniversalUser usr)
  {
    TElSSHUser user = new TElSSHUser(usr.getName());
    user.assign(usr);
    addUser(user);
  }

  @Override
  public TElCustomUser doCreateNewUser()
  {
    return new TElSSHUser("");
  }

  @Override
  public void insertUniversalUser(int index, TElUniversalUser usr)
  {
    TElSSHUser user = new TElSSHUser(usr.getName());
    user.assign(usr);
    insertUser(index, user);
  }

  public final boolean isValidSSHKey(String username,
                                     TElSSHKey key)
  {
    boolean result = false;
    TElSSHUser usr = null;
    int i = 0;
    lock();
    try
    {
      // Several entries can share a name; the first one whose key matches returns true, and with
      // FUniqueUsernames set the search stops at the first name match.
      for (i = 0; i < FList.getCount(); i++)
      {
        if ((FList.getItem(i) instanceof TElSSHUser) &&
            SBStrUtils.stringEquals(((TElCustomUser)FList.getItem(i)).getName(), username, true))
        {
          usr = (TElSSHUser)FList.getItem(i);

          if (usr.isValidSSHKey(key))
          {
            result = true;
            return result;
          }

          if (FUniqueUsernames)
            break;
        }
      }

      return result;
    }
    finally
    {
      unlock();
    }        
  }

  /**
   * Replaces by deleting and then adding, so the new entry is built fresh from the given values
   * and gets an empty base path.
   */
  public final void updateSSHUser(String name,
                                  String password,
                                  TElSSHKey key)
  {
    deleteUser(name);
    addSSHUser(name, password, key);
  }

  @Override
  public void updateUniversalUser(int index, TElUniversalUser user)
  {
    SBSSHCommonUpdateUniversalUserNestedVars nestedVars;

    nestedVars = new SBSSHCommonUpdateUniversalUserNestedVars();
    nestedVars.owner = this;

    // The write lock is held while the entry is located and overwritten.
    writeLock();
    try
    {
      getSSHUsers(nestedVars, 
        index).assign(user);
    }
    finally
    {
      nestedVars.owner.unlock();
    }
  }
}
