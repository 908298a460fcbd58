package obnorix.Cloud;

import obnorix.Base.TElStringList;

/**
* The class holds the parameters of a Dropbox acquire operation.
**/
class TElDropboxAcquireParams extends TElDropboxBaseParams
{
	protected boolean FIncludeMediaInfo;
	protected boolean FIncludeDeleted;
	protected boolean FIncludeHasExplicitSharedMembers;
	
	
	
	/**
	* Returns whether deleted files and folders are to be included.
	**/
	public boolean getIncludeDeleted()
	{
		return FIncludeDeleted;
	}
	
	/**
	* Returns whether the information on explicit shared members is to be included.
	**/
	public boolean getIncludeHasExplicitSharedMembers()
	{
		return FIncludeHasExplicitSharedMembers;
	}
	
	/**
	* Returns whether the media information is to be included.
	**/
	public boolean getIncludeMediaInfo()
	{
		return FIncludeMediaInfo;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * With this constructor the three include flags keep Java's default of false.
	 */
	public TElDropboxAcquireParams(String identifier, TSBDropboxDataStorageIdentifierType identifierType, TElStringList pars)
	{
		super(identifier, identifierType, pars);
	}
	
	/**
	 * The identifier, its type and pars go to the base class; the three flags are stored as given.
	 */
	public TElDropboxAcquireParams(String identifier, TSBDropboxDataStorageIdentifierType identifierType, boolean includeMediaInfo, boolean includeDeleted, boolean includeHasExplicitSharedMembers, TElStringList pars)
	{
		super(identifier, identifierType, pars);
		FIncludeMediaInfo = includeMediaInfo;
		FIncludeDeleted = includeDeleted;
		FIncludeHasExplicitSharedMembers = includeHasExplicitSharedMembers;
	}
	
	/**
	 * Leaves all fields, including the base ones, unset.
	 */
	public TElDropboxAcquireParams() {}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
