/*
 * Holds a user's id, login and name, read from a JSON object whose "type" must be "user". assign
 * and clone_2 copy the three fields, and clear resets them to empty strings. With Update false,
 * load clears first; with a null JSON it then returns without reading anything. With Update true,
 * a null JSON leaves the current values untouched.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxUserInfo extends TSBBaseObject
{
	protected String FID;
	protected String FLogin;
	protected String FName;

	static {
		fpc_init_typed_consts_helper();
	}

	public void assign(TElBoxUserInfo source)
	{
		// Clearing first means a null source leaves an empty info rather than the old values.
		clear();

		if (source == null)
			return;

		// Strings are immutable in Java, so sharing the references between the two objects is
		// enough.
		FID = source.FID;
		FLogin = source.FLogin;
		FName = source.FName;
	}

	public void clear()
	{
		String[] ss = new String[1];
		ArrayHelper.initStrings(ss, 0);
		ss[0] = FID;
		SBUtils.releaseString(ss);
		FID = ss[0];
		// Each field is set to the empty string after release, so the getters return empty strings
		// after clear.
		FID = SBStrUtils.EmptyString;

		String[] ss1 = new String[1];
		ArrayHelper.initStrings(ss1, 0);
		ss1[0] = FLogin;
		SBUtils.releaseString(ss1);
		FLogin = ss1[0];
		FLogin = SBStrUtils.EmptyString;

		String[] ss2 = new String[1];
		ArrayHelper.initStrings(ss2, 0);
		ss2[0] = FName;
		SBUtils.releaseString(ss2);
		FName = ss2[0];
		FName = SBStrUtils.EmptyString;
	}

	/**
	 * Builds a fresh instance and copies the fields into it through assign.
	 */
	public TElBoxUserInfo clone_2()
	{
		TElBoxUserInfo result;
		result = new TElBoxUserInfo();
		result.assign(this);
		return result;
	}

	public String getID()
	{
		return FID;
	}

	public String getLogin()
	{
		return FLogin;
	}

	public String getName()
	{
		return FName;
	}

	public void load(TElJsonObject JSON, boolean Update)
	{
		String _type;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			if (JSON != null) {
				String[] ss = new String[1];
				ArrayHelper.initStrings(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("Data: ", JSON.getText(), ss);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxUserInfo", "Load", ss[0]);
			}
			String[] ss = new String[1];
			ArrayHelper.initStrings(ss, 0);
			ss[0] = "";
			ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(Update), ss);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxUserInfo", "Load", ss[0]);
		}

		if (!Update)
			clear();

		// A null JSON is accepted: it is logged, cleared when Update is false, and then ignored.
		if (JSON == null)
			return;

		_type = JSON.getStringValue("type", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringEquals(_type, "user"))
			throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", _type, "user");
		String[] ss = new String[1];
		ArrayHelper.initStrings(ss, 0);
		ss[0] = _type;
		SBUtils.releaseString(ss);
		// The id and login are read with no default, but the name falls back to its current value,
		// which is empty after a clear.
		FID = JSON.getStringValue("id");
		FLogin = JSON.getStringValue("login");
		FName = JSON.getStringValue("name", FName);
	}

	public TElBoxUserInfo()
	{
		super();
		FID = SBStrUtils.EmptyString;
		FLogin = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Releases the strings but does not reset them to empty as clear does.
	 */
	@Override
	public  void Destroy()
	{
		String[] ss = new String[1];
		ArrayHelper.initStrings(ss, 0);
		ss[0] = FID;
		SBUtils.releaseString(ss);
		FID = ss[0];
		String[] ss1 = new String[1];
		ArrayHelper.initStrings(ss1, 0);
		ss1[0] = FLogin;
		SBUtils.releaseString(ss1);
		FLogin = ss1[0];
		String[] ss2 = new String[1];
		ArrayHelper.initStrings(ss2, 0);
		ss2[0] = FName;
		SBUtils.releaseString(ss2);
		FName = ss2[0];
		super.Destroy();
	}
} // class TElBoxUserInfo
