/*
 * Holds the name, parent ID and timestamps for creating a Box object, plus an FResult slot that
 * starts out empty.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxCreateParams extends TSBBaseObject
{

	protected String FName;

	protected String FParentID;

	protected Date FCreatedAt;

	protected Date FModifiedAt;

	/**
	 * Destroy only sets this to null and does not free the object it refers to.
	 */
	protected TElBoxDataStorageObject FResult;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBoxCreateParams(String AName, Date ACreatedAt, Date AModifiedAt, String AParentID)
	{
		FName = AName;
		FParentID = AParentID;
		// The dates are cloned, so later changes to the caller's Date objects do not reach these
		// parameters.
		FCreatedAt = SBDateUtils.dateTimeClone(ACreatedAt);
		FModifiedAt = SBDateUtils.dateTimeClone(AModifiedAt);
		FResult = null;
	}

	public TElBoxCreateParams()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		String[] __Name = new String[1];
		ArrayHelper.initString(__Name, 0);
		__Name[0] = FName;

		SBUtils.releaseString(__Name);
		FName = __Name[0];

		String[] __ParentID = new String[1];
		ArrayHelper.initString(__ParentID, 0);
		__ParentID[0] = FParentID;

		SBUtils.releaseString(__ParentID);
		FParentID = __ParentID[0];

		FResult = null;
		super.Destroy();
	}

	public Date getCreatedAt()
	{
		return FCreatedAt;
	}

	public Date getModifiedAt()
	{
		return FModifiedAt;
	}

	public String getName()
	{
		return FName;
	}

	public String getParentID()
	{
		return FParentID;
	}

}
