package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * A folder's sharing information: read-only, the parent shared folder, whether only traversal or
 * no access is allowed.
 */
public class TElDropboxFolderSharingInfo extends TSBBaseObject
{
	protected String FParentSharedFolderID = "";
	protected boolean FReadOnly, FTraverseOnly, FNoAccess;

	public final void reset()
	{
		FReadOnly = FTraverseOnly = FNoAccess = false;
		FParentSharedFolderID = "";
	}

	public final void assign(TElDropboxFolderSharingInfo source)
	{
		FReadOnly = source.FReadOnly;
		FTraverseOnly = source.FTraverseOnly;
		FNoAccess = source.FNoAccess;
		FParentSharedFolderID = source.FParentSharedFolderID;
	}

	/** Resets first, so a missing key gives false or an empty string. */
	public final void loadFromJSON(TElJsonObject json)
	{
		reset();
		FReadOnly = json.getBooleanValue("read_only", false);
		FParentSharedFolderID = json.getStringValue("parent_shared_folder_id", "");
		FTraverseOnly = json.getBooleanValue("traverse_only", false);
		FNoAccess = json.getBooleanValue("no_access", false);
	}

	public String getParentSharedFolderID() { return FParentSharedFolderID; }
	public boolean getReadOnly() { return FReadOnly; }
	public boolean getTraverseOnly() { return FTraverseOnly; }
	public boolean getNoAccess() { return FNoAccess; }
}
