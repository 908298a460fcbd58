package obnorix.Cloud;

import obnorix.Base.TElStringList;

/**
 * A Dropbox copy: the source path (or, empty, a copy reference instead), the destination path,
 * whether a shared folder may be copied and whether a clashing name is changed.
 */
class TElDropboxObjectCopyParams extends TElDropboxBaseParams
{
	protected String FDestPath;
	protected String FCopyRef;
	protected boolean FAllowSharedFolder;
	protected boolean FAutoRename;

	public TElDropboxObjectCopyParams(String sourcePath, String destPath, String copyRef, boolean allowSharedFolder, boolean autoRename, TElStringList pars)
	{
		super(sourcePath, TSBDropboxDataStorageIdentifierType.ditPath, pars);
		FDestPath = destPath;
		FCopyRef = copyRef;
		FAllowSharedFolder = allowSharedFolder;
		FAutoRename = autoRename;
	}

	public String getDestPath() { return FDestPath; }
	public String getCopyRef() { return FCopyRef; }
	public boolean getAllowSharedFolder() { return FAllowSharedFolder; }
	public boolean getAutoRename() { return FAutoRename; }
}
