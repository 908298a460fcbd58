/*
 * Holds paging state for listing one bucket's files. The bucket id, prefix, delimiter and
 * include-versions flag are fixed by the constructor, and a next file name and id form the cursor.
 * completed() needs FExecuted set and an empty or null next file name, so a fresh state reports
 * false even though its cursor is empty.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageListState extends TSBBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	protected String FBucketId;
	protected String FPrefix;
	protected String FDelimiter;
	protected boolean FIncludeVersions;
	protected boolean FExecuted;
	protected String FNextFileName;
	protected String FNextFileId;
	public TElBackBlazeDataStorageListState(String aBucketId, String aPrefix, String aDelimiter, boolean aIncludeVersions) 
	{
		super();
		FBucketId = aBucketId;
		FPrefix = aPrefix;
		FDelimiter = aDelimiter;
		FIncludeVersions = aIncludeVersions;
		FNextFileId = FNextFileName = SBStrUtils.EmptyString;
		FExecuted = false;
	}

	public final boolean completed()
	{
		return FExecuted && (FNextFileName == null || FNextFileName.length() == 0);
	}

	/**
	 * Leaves every string null and FExecuted false, so completed() stays false until FExecuted is
	 * set.
	 */
	public TElBackBlazeDataStorageListState() 
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void Destroy()
	{
		super.Destroy();
	}

}
