/*
 * Holds the identifier, name, ETag and modification time for a write and hands them back unchanged
 * through getters. The no-argument constructor leaves every field null. Destroy passes each of the
 * three strings through SBUtils.releaseString before the base class is destroyed.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxWriteParams extends TSBBaseObject
{
	/**
	 * @exclude
	 */
	protected String FID;
	/**
	 * @exclude
	 */
	protected String FName;
	/**
	 * @exclude
	 */
	protected String FETag;
	/**
	 * @exclude
	 */
	protected java.util.Date FModifiedAt;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBoxWriteParams(String Id, String Name, String ETag, java.util.Date ModifiedAt)
	{
		super();
		FID = Id;
		FName = Name;
		FETag = ETag;
		// The date goes through SBDateUtils.dateTimeClone, while the strings are assigned
		// directly.
		FModifiedAt = SBDateUtils.dateTimeClone(ModifiedAt);
	}

	public TElBoxWriteParams()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// releaseString takes its argument through a one-slot array, and whatever the call leaves
		// in the slot is written back to the field.
		String[] __refSBStr0 = new String[1];
		ArrayHelper.clearStringSlot(__refSBStr0, 0);
		__refSBStr0[0] = FID;
		SBUtils.releaseString(__refSBStr0);
		FID = __refSBStr0[0];
		String[] __refSBStr1 = new String[1];
		ArrayHelper.clearStringSlot(__refSBStr1, 0);
		__refSBStr1[0] = FName;
		SBUtils.releaseString(__refSBStr1);
		FName = __refSBStr1[0];
		String[] __refSBStr2 = new String[1];
		ArrayHelper.clearStringSlot(__refSBStr2, 0);
		__refSBStr2[0] = FETag;
		SBUtils.releaseString(__refSBStr2);
		FETag = __refSBStr2[0];
		super.Destroy();
	}

	public String getETag()
	{
		return FETag;
	}

	public String getID()
	{
		return FID;
	}

	public java.util.Date getModifiedAt()
	{
		return FModifiedAt;
	}

	public String getName()
	{
		return FName;
	}
}
