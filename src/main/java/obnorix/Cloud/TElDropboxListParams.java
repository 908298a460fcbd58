package obnorix.Cloud;

import obnorix.Base.TElStringList;

/**
 * A Dropbox folder listing: whether it descends into subfolders and how many entries a page
 * holds (-1 leaves it to the service), besides what an acquire includes.
 */
class TElDropboxListParams extends TElDropboxAcquireParams
{
	protected boolean FRecursive;
	protected int FFileLimit;

	public TElDropboxListParams(String identifier, TSBDropboxDataStorageIdentifierType identifierType, boolean recursive, int fileLimit, boolean includeMediaInfo, boolean includeDeleted, boolean includeHasExplicitSharedMembers, TElStringList pars)
	{
		super(identifier, identifierType, includeMediaInfo, includeDeleted, includeHasExplicitSharedMembers, pars);
		FRecursive = recursive;
		FFileLimit = fileLimit;
	}

	public boolean getRecursive() { return FRecursive; }
	public int getFileLimit() { return FFileLimit; }
}
