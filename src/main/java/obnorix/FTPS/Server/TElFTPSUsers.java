package obnorix.FTPS.Server;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

/**
 * A storage for FTPS users.
 *	
 */
public class TElFTPSUsers extends TElUsers 
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Create a new FTPS user with a specified name and password and insert it into this storage.
   * 
   * 
   * @param name User name to create.
   * @param password Password to create the user with.
   */
  public final void addFTPSUser(String name, String password)
  {
    TElFTPSUser.addUser(TElFTPSUser.class ,this, name, password);
  }

  /**
   * Create a new FTPS user with a specified name, password and home directory and insert it into this storage.
   * 
   * 
   * @param name User name to create.
   * @param password Password to create the user with.
   * @param basePath Home directory to assign to the user created.
   */
  public final void addFTPSUser(String name, String password, String basePath)
  {
    TElFTPSUser.addUser(TElFTPSUser.class ,this, name, password, basePath);
  }

  /**
   * Create a new FTPS user with a specified name, password, base home directory and speed limits and insert it into this storage.
   * 
   * 
   * @param name User name to create.
   * @param password Password to create the user with.
   * @param basePath Home directory to assign to the user created.
   * @param outgoingLimit Outgoing speed limit, in bytes per second, assigned to the user created.
   * @param incomingLimit Incoming speed limit, in bytes per second, assigned to the user created.
   */
  public final void addFTPSUser(String name, String password, String basePath,
      int outgoingLimit, int incomingLimit)
  {
    TElFTPSUser.addUser(TElFTPSUser.class ,this, name, password, basePath,
      outgoingLimit, incomingLimit);
  }

  /**
   * Create a new FTPS user from a {@link TElUniversalUser TElUniversalUser} object and insert it into this storage.
   * 
   * 
   * @param user The {@link TElUniversalUser TElUniversalUser} object  containing all required information to create the FTPS user.
   */
  @Override
  public void addUniversalUser(TElUniversalUser user)
  {
    TElFTPSUser newUser;
    newUser = new TElFTPSUser(user.getName());
    // The salt and password are taken over through setHashedPassword as stored, not passed to
    // setPassword.
    newUser.setHashedPassword(user.getSalt(), user.getPassword(), false);
    newUser.FBasePath = user.getBasePath();

    newUser.FOutgoingSpeedLimit = user.getOutgoingSpeedLimit();
    newUser.FIncomingSpeedLimit = user.getIncomingSpeedLimit();
    addUser(newUser);
  }

  @Override
  public TElCustomUser doCreateNewUser()
  {
    // Users created through this hook are always TElFTPSUser instances, as getFTPSUsers requires.
    // The name starts empty.
    return new TElFTPSUser("");
  }

  /**
   * Retrieves a user stored in this storage given its index.
   * 
   * <p>
   * Throws {@link EElUserStorageError} if the stored user is not an FTPS user.
   * 
   * 	
   * @param index Index of the user to retrieve.
   */
  public final TElFTPSUser getFTPSUsers(int index)
  {
    // A null from getUsers also fails the instanceof test and raises the error.
    TElCustomUser u = getUsers(index);
    if (!(u instanceof TElFTPSUser)) 
    	throw new EElUserStorageError("Invalid user class");
    return (TElFTPSUser)u;
  }

  /**
   * Create a new user from a {@link TElUniversalUser TElUniversalUser} object and insert it into this
   * storage at a specified position.
   * 
   * 	
   * @param index The position to insert the user at.
   * @param user The {@link TElUniversalUser TElUniversalUser} object  containing all required information to create the user.
   */
  @Override
  public void insertUniversalUser(int index, TElUniversalUser user)
  {
    TElFTPSUser newUser;
    newUser = new TElFTPSUser(user.getName());
    newUser.setHashedPassword(user.getSalt(), user.getPassword(), false);
    newUser.FBasePath = user.getBasePath();

    newUser.FOutgoingSpeedLimit = user.getOutgoingSpeedLimit();
    newUser.FIncomingSpeedLimit = user.getIncomingSpeedLimit();
    insertUser(index, newUser);
  }

  /**
   * Update password of an existing FTPS user, given its name.
   * 
   * 
   * @param name User name to update.
   * @param password New password to assign to the user.
   */
  public final void updateFTPSUser(String name, String password)
  {
    // Removing and re-adding puts the user at the end of the storage. The base path and speed
    // limits revert to their defaults. The two steps run as separate calls.
    deleteUser(name);
    addFTPSUser(name, password);
  }

  /**
   * Update password, home directory and speed limits of an existing FTPS user, given its index.
   * 
   * 
   * @param index Index of the user to update.
   * @param user The {@link TElUniversalUser TElUniversalUser} object  containing all required information to update the FTPS user.
   */
  @Override
  public void updateUniversalUser(int index, TElUniversalUser user)
  {
    // The write lock covers the lookup and every field change. finally releases it even when
    // getFTPSUsers throws for a non-FTPS user.
    writeLock();
    try
    {
	    TElFTPSUser u = getFTPSUsers(index);
	    u.setHashedPassword(user.getSalt(), user.getPassword(), true);
	    u.FBasePath = user.getBasePath();
	
	    u.FOutgoingSpeedLimit = user.getOutgoingSpeedLimit();
	    u.FIncomingSpeedLimit = user.getIncomingSpeedLimit();
    }
    finally
    {
    	unlock();
    }
  }


  public static void fpc_init_typed_consts_helper() 
  {
  }


}
