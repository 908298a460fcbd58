package obnorix.Cloud;

/**
 * Base for Dropbox storage objects. Each subclass decides how to test existence and how to reload
 * its own state.
 */
public abstract class TElDropboxDataStorageObject extends TElCustomDataStorageObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		// No initialization required for the target language
	}
	
	public abstract boolean exists();
	
	public abstract void refresh();
}
