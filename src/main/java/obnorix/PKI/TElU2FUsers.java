package obnorix.PKI;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElUsers;

public class TElU2FUsers extends TElUsers
{

  static
  {
    TElU2FUsers.fpc_init_typed_consts_helper();
  }

  /**
   * This single FAccess guards every user and key list whose FOwner points at this collection.
   */
  protected TElSharedResource FAccess;

  public final void addU2FUser(String name, String password)
  {
    TElU2FUser.addUser(this, name, password);
  }

  /**
  *  Creates and returns a new instance of TElU2FUser object.
  * 
  *  @return An instance of TElU2FUser object.
  **/
  @Override
  public TElCustomUser doCreateNewUser()
  {
    TElU2FUser result = null;
    // The new user gets an empty name and this collection as owner, so its data access locks
    // through FAccess.
    result = new TElU2FUser("");
    ((TElU2FUser)result).FOwner = this;
    return result;
  }

  /**
  *  Returns a u2f user at a specified index.
  * 
  *  @param Index Zero based index of a u2f user.
  **/
  public final TElU2FUser getU2FUsers(int Index)
  {
    TElU2FUser result = null;
    TElCustomUser user = getUsers(Index);
    // Any entry that is not a TElU2FUser, including null, raises EElUserStorageError with code
    // 141324.
    if (user instanceof TElU2FUser)
      result = (TElU2FUser)user;
    else
      throw new EElUserStorageError(141324, "Invalid user class");
    return result;
  }

  public final TElU2FUser getU2FUsersItem(int index)
  {
    return getU2FUsers(index);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    // FAccess is freed before the inherited teardown.
    Object[] accessRef = new Object[] { FAccess };
    SBUtils.freeAndNil(accessRef);
    FAccess = (TElSharedResource)accessRef[0];
    super.Destroy();
    return;
  }

  public TElU2FUsers()
  {
    super();
    FAccess = new TElSharedResource();
  }

}
