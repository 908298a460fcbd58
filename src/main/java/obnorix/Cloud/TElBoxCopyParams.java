/*
 * Carries the destination ID, new name and field list for a Box copy request, and releases all
 * three strings in Destroy.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxCopyParams extends TSBBaseObject
{

	protected String FDestID;

	protected String FFields;

	protected String FNewName;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The arguments come in the order destination, new name, fields, which differs from the order
	 * the fields are declared in.
	 */
	public TElBoxCopyParams(String ADestID, String ANewName, String AFields)
	{
		FDestID = ADestID;
		FFields = AFields;
		FNewName = ANewName;
	}

	public TElBoxCopyParams()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		String[] __DestID = new String[1];
		ArrayHelper.initString(__DestID, 0);
		__DestID[0] = FDestID;

		SBUtils.releaseString(__DestID);
		FDestID = __DestID[0];

		String[] __Fields = new String[1];
		ArrayHelper.initString(__Fields, 0);
		__Fields[0] = FFields;

		SBUtils.releaseString(__Fields);
		FFields = __Fields[0];

		String[] __NewName = new String[1];
		ArrayHelper.initString(__NewName, 0);
		__NewName[0] = FNewName;

		SBUtils.releaseString(__NewName);
		FNewName = __NewName[0];

		super.Destroy();
	}

	public String getDestID()
	{
		return FDestID;
	}

	public String getFields()
	{
		return FFields;
	}

	public String getNewName()
	{
		return FNewName;
	}

}
