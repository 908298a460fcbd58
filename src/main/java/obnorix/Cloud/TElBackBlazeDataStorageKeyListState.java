/*
 * Tracks paging for a key listing: the cursor is the next application key id, and completed() is
 * true only after a request has run and that id is null or empty. A fresh state therefore reports
 * false.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageKeyListState extends TSBBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	protected boolean FExecuted;
	protected String FNextApplicationKeyId;
	public TElBackBlazeDataStorageKeyListState() 
	{
		super();
		FNextApplicationKeyId = SBStrUtils.EmptyString;
		FExecuted = false;
	}

	public final boolean completed()
	{
		return FExecuted && (FNextApplicationKeyId == null || FNextApplicationKeyId.length() == 0);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void Destroy()
	{
		super.Destroy();
	}

}
