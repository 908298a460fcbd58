/*
 * Carries a share name, a path and a shared access signature, set together by the three-argument
 * constructor and read back through getters; the no-argument constructor leaves all three null.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

class TElAzureFileServiceBaseParams extends TSBBaseObject
{
    public TElAzureFileServiceBaseParams(String ShareName, String APath, String ASharedAccessSignature)
    {
        super();
        FShareName = ShareName;
        FPath = APath;
        FSharedAccessSignature = ASharedAccessSignature;
    }

    public TElAzureFileServiceBaseParams()
    {
    }

	public String getPath()
	{
		return FPath;
	}

	public String getShareName()
	{
		return FShareName;
	}

	public String getSharedAccessSignature()
	{
		return FSharedAccessSignature;
	}

	protected String FShareName;

	protected String FPath;

	protected String FSharedAccessSignature;

    static {
        // The helper called here has an empty body, so loading the class runs no extra setup.
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
