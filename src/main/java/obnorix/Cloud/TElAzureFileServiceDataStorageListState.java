/*
 * Holds the position of a paged listing: the share, directory, prefix and signature it was started
 * with. It also keeps a marker and an executed flag, which together tell whether more pages
 * remain.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElAzureFileServiceDataStorageListState extends TSBBaseObject
{
    public TElAzureFileServiceDataStorageListState(String shareName, String dirPath, String prefix, String sharedAccessSignature)
    {
        super();
        FShareName = shareName;
    
        FDirPath = dirPath;
        FPrefix = prefix;
        FSharedAccessSignature = sharedAccessSignature;
        FMarker = SBStrUtils.EmptyString;
        FExecuted = false;
    }

    public TElAzureFileServiceDataStorageListState()
    {
    }

    @Override
    public void Destroy() 
    {
		super.Destroy();
    }

    /**
     * True only when a request has run and left the marker empty. A fresh state (executed false)
     * gives false, and so does a state whose marker is non-empty after a page.
     */
    public final boolean completed()
    {
        return (FExecuted && SBStrUtils.stringIsEmpty(FMarker));
    }

    protected String FShareName;

    protected String FDirPath;

    protected String FPrefix;

    protected String FSharedAccessSignature;

    protected String FMarker;

    protected boolean FExecuted;

    static {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
