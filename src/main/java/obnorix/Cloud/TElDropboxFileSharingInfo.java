/*
 * Holds the sharing details of one file (a read-only flag, the parent shared folder ID and who
 * last modified it), filled from a JSON object or copied from another instance; reset gives every
 * field its empty default.
 */
package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/*
* Information about a file's sharing information.
*/
public class TElDropboxFileSharingInfo extends TSBBaseObject {

	protected String FParentSharedFolderID, FModifiedBy;
	protected boolean FReadOnly;

	/*
	 * A simple constructor
	 */
	public TElDropboxFileSharingInfo() {
		super();
		reset();
	}

	public final void reset() {
		FReadOnly = false;
		FParentSharedFolderID = FModifiedBy = "";
	}

	@Override
	public void Destroy() {
			super.Destroy();
	}

	public final void loadFromJSON(TElJsonObject json) {
		reset();
		// Any key absent from the JSON falls back to false or an empty string.
		FReadOnly = json.getBooleanValue("read_only", false);
		FParentSharedFolderID = json.getStringValue("parent_shared_folder_id", "");
		FModifiedBy = json.getStringValue("modified_by", "");
	}

	public final void assign(TElDropboxFileSharingInfo source) {
		// The source must not be null.
		FReadOnly = source.FReadOnly;
		FParentSharedFolderID = source.FParentSharedFolderID;
		FModifiedBy = source.FModifiedBy;
	}

	public String getModifiedBy(){
		return this.FModifiedBy;
	}
	public String getParentSharedFolderID(){
		return this.FParentSharedFolderID;
	}
	public boolean getReadOnly(){
		return this.FReadOnly;
	}
}
