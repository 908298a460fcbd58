/*
 * Manages HTTP server users as TElHTTPSUser entries and supplies the realm used to build their
 * digest HA1 values. Adding by name and password computes the HA1 with this list's realm. Adding a
 * universal user copies its salted password and HA1 as stored. Changing the realm affects only HA1
 * values computed afterwards.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

public class TElHTTPSUsers extends obnorix.Base.TElUsers 
{
	protected DestructibleObject FOwner;
	protected String FAuthRealm;

	
    public TElHTTPSUsers(DestructibleObject owner) {
		FOwner = owner;
		// Only this constructor sets the default realm; the no-argument one leaves it null.
		FAuthRealm = "ObnoRix";
	}

	public DestructibleObject getOwner() {
		return FOwner;
	}

	public TElHTTPSUsers() {
	}

	@Override
	public void Destroy() {
		FOwner = null;
		String[] TempString = {FAuthRealm};
		SBUtils.releaseString(TempString);
		FAuthRealm = TempString[0];

		super.Destroy();

	}

	public final void addHTTPSUser(String name, String password) {
		TElHTTPSUser newUser;
		newUser = new TElHTTPSUser(name);
		newUser.setPassword(password);
		// The user has no owner yet, so setPassword made the HA1 with an empty realm.
		newUser.FPasswordHA1 = TElDigestAuth.calcHA1(name, FAuthRealm, password);
		addUser(newUser);
	}

	@Override
	public void addUniversalUser(TElUniversalUser aUser) {
		TElHTTPSUser newUser;
		newUser = new TElHTTPSUser(aUser.getName());
		newUser.setHashedPassword(aUser.getSalt(), aUser.getPassword(), false);
		// Copied as stored rather than recomputed from this list's realm.
		newUser.FPasswordHA1 = aUser.getPasswordHA1();
		addUser(newUser);
	}

	@Override
	public TElCustomUser doCreateNewUser() {
		return new TElHTTPSUser("");
	}

	public String getAuthRealm() {
		return FAuthRealm;
	}

	public final TElHTTPSUser getHTTPSUsers(int index) {
		TElCustomUser Result = getUsers(index);
		// Thrown when the entry at index is a user of another class.
		if (!(Result instanceof TElHTTPSUser))
			throw new EElUserStorageError("Invalid user class");

		return (TElHTTPSUser) Result;
	}

	public void setAuthRealm(String value) {
		FAuthRealm = value;
	}

	public final void updateHTTPSUser(String name, String password) {
		// Replacing by delete-then-add recomputes the HA1 with the current realm.
		deleteUser(name);
		addHTTPSUser(name, password);
	}
}
