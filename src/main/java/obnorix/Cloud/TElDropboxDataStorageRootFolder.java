/*
 * Represents the top of the storage tree: a folder whose lower-case and display paths are both "/"
 * and whose name is fixed.
 */
package obnorix.Cloud;

class TElDropboxDataStorageRootFolder extends TElDropboxDataStorageFolder
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElDropboxDataStorageRootFolder(TElDropboxDataStorage storage)
	{
		super(storage);
		// Path-based storage calls made on the root use this path.
		FPathLower = "/";
		FPathDisplay = "/";
		FName = "Dropbox";
	}

    public TElDropboxDataStorageRootFolder()
    {
    }
    
	public static void fpc_init_typed_consts_helper()
	{
		// No initialization required for the target language
	}
}
