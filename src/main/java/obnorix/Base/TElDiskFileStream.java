/*
 * A file stream that, when destroyed, hands itself to its disk file-system adapter to release its
 * handle before the base teardown.
 */
package obnorix.Base;

public class TElDiskFileStream extends TElFileStream
{

protected TElCustomFileSystemAdapter FAdapter;

public TElDiskFileStream(String Name, int Mode) {
	super(Name, Mode);
}

public TElDiskFileStream(String aFilesystemId, String Name, boolean CreateIfDoesntExist) {
	super(aFilesystemId, Name, CreateIfDoesntExist);
}

public TElDiskFileStream() {
	super();
}

@Override
public void Destroy() {
	// FAdapter is cast to TElDiskFileSystemAdapter, so it must be of that type whenever it is set.
	if (FAdapter != null) {
		((TElDiskFileSystemAdapter)(FAdapter)).releaseHandle(this);
	}
	super.Destroy();
}

}
