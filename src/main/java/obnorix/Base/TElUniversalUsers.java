/*
 * A user list whose entries are TElUniversalUser objects, plus a list-wide auth realm. Users that
 * have no realm of their own fall back to that realm when their password is set. The add helpers
 * delegate to TElUniversalUser.addUser.
 */
package obnorix.Base;

public class TElUniversalUsers extends obnorix.Base.TElUsers {
	protected String FAuthRealm;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public final void addUniversalUser(String userName, String password) {
		TElUniversalUser.addUser(TElUniversalUser.class, this, userName, password);
	}
	
	public final void addUniversalUser(String userName, String password, String basePath) {
		TElUniversalUser.addUser(TElUniversalUser.class, this, userName, password, basePath);
	}
	
	public final void addUniversalUser(String userName, String password, String basePath, int outgoingLimit, int incomingLimit) {
		TElUniversalUser.addUser(TElUniversalUser.class, this, userName, password, basePath, outgoingLimit, incomingLimit);
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public obnorix.Base.TElCustomUser doCreateNewUser() {
		// New entries start with an empty name.
		return new TElUniversalUser("");
	}
	
	public String getAuthRealm() {
		String result_Ref;
		result_Ref = this.FAuthRealm;
		return result_Ref;
	}
	
	/**
	 * Throws EElUserStorageError when the entry at index is not a TElUniversalUser, including when
	 * it is null.
	 */
	public final TElUniversalUser getUniversalUsers(int index) {
		TElUniversalUser res_Ref;
		obnorix.Base.TElCustomUser baseUser = getUsers(index);
		if (!(baseUser instanceof TElUniversalUser)) {
			throw new EElUserStorageError("Invalid user class");
		}
		else {
			res_Ref = (TElUniversalUser)baseUser;
		}
		
		
		return res_Ref;
	}
	
	public void setAuthRealm(String newValue) {
		this.FAuthRealm = newValue;
	}
	
	/**
	 * The replacement is a fresh user built from name and password only, so the old entry's base
	 * path, limits, keys and other fields are not carried over.
	 */
	public final void updateUniversalUser(String userName, String password) {
		this.deleteUser(userName);
		addUniversalUser(userName, password);
	}
}
