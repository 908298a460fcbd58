/*
 * Holds HTTP users as TElHTTPSUser entries together with each user's HA1 digest value, computed
 * from the name, a realm and the password. The realm belongs to the list: addHTTPSUser() computes
 * a user's HA1 with it, while addUniversalUser() copies an existing HA1 unchanged.
 * updateHTTPSUser() replaces a user by deleting and re-adding it, which recomputes the HA1.
 */
package obnorix.HTTPServer;

import app.crypto.support.EventSender;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

public class TElHTTPSUsers extends TElUsers
{
	protected EventSender FOwner;
	protected String FAuthRealm;
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * This constructor sets neither owner nor realm, unlike the one below.
	 */
	public TElHTTPSUsers()
	{
		super();
	}
	
	public TElHTTPSUsers(EventSender AOwner)
	{
		super();
		FOwner = AOwner;
		// setAuthRealm() only replaces this field and does not recompute the HA1 of users already
		// stored.
		FAuthRealm = "ObnoRix";
	}
	
	@Override
	public void Destroy()
	{
		String[] realm = new String[] { FAuthRealm };
		SBUtils.releaseString(realm);
		FAuthRealm = realm[0];
		FOwner = null;
		super.Destroy();
	}
	
	public final void addHTTPSUser(String Name, String Password)
	{
		TElHTTPSUser user;
		user = new TElHTTPSUser(Name);
		// setPassword() runs before addUser(), while the user has no owner, so the HA1 is made
		// again with this list's realm.
		user.setPassword(Password);
		user.FPasswordHA1 = obnorix.HTTP.Server.TElDigestAuth.calcHA1(Name, FAuthRealm, Password);
		addUser(user);
	}
	
	@Override
	public void addUniversalUser(TElUniversalUser user)
	{
		TElHTTPSUser newUser;
		newUser = new TElHTTPSUser(user.getName());
		
		newUser.setHashedPassword(user.getSalt(), user.getPassword(), false);
		
		// The HA1 is copied, not recomputed, so it keeps whatever realm the source user was hashed
		// with.
		newUser.FPasswordHA1 = user.getPasswordHA1();
		addUser(newUser);
	}
	
	@Override
	public TElCustomUser doCreateNewUser()
	{
		TElCustomUser result;
		result = new TElHTTPSUser("");
		return result;
	}
	
	public final TElHTTPSUser findHTTPSUser(String Name)
	{
		TElHTTPSUser result;
		TElCustomUser user;
		user = findUser(Name);
		// A stored user of another class gives null here, whereas getHTTPSUsers() throws for the
		// same case.
		if (user instanceof TElHTTPSUser)
			result = (TElHTTPSUser) user;
		else
			result = null;
		return result;
	}
	
	public String getAuthRealm()
	{
		return FAuthRealm;
	}
	
	public final TElHTTPSUser getHTTPSUsers(int Index)
	{
		TElHTTPSUser result;
		TElCustomUser user;
		user = getUsers(Index);
		if (user instanceof TElHTTPSUser)
			result = (TElHTTPSUser) user;
		else
			throw new EElUserStorageError("Invalid user class");
		return result;
	}
	
	public EventSender getOwner()
	{
		return FOwner;
	}
	
	public void setAuthRealm(String Value)
	{
		FAuthRealm = Value;
	}
	
	public final void updateHTTPSUser(String Name, String Password)
	{
		// Deleting first means the re-added user gets a fresh HA1 for the current realm.
		deleteUser(Name);
		addHTTPSUser(Name, Password);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
