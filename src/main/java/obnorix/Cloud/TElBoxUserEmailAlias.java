/*
 * Holds one email alias of a user, filled from a JSON object whose "type" must be "email_alias".
 * Server actions such as delete and makePrimary go through the storage reached via the owning
 * user, so they need a non-null owner; getStorage throws otherwise. With Update false, load first
 * resets the id, email and confirmed flag, so keys missing from the JSON fall back to that reset
 * state. With Update true the current values stay as defaults. Deleting removes the alias from the
 * owner's alias list and detaches it from the owner.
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

public class TElBoxUserEmailAlias extends TSBBaseObject
{
	protected TElBoxUser FOwner;
	protected String FID;
	protected String FEmail;
	protected boolean FIsConfirmed;

	static {
		fpc_init_typed_consts_helper();
	}

	public final void delete()
	{
		  // The server call runs first, so if it throws, the alias stays in the owner's list and
		  // keeps its owner.
		  getStorage().userEmailAliasDelete(FOwner.getID(), FID);
		  // Reaches straight into the owner's alias list, so that list must already be loaded when
		  // delete is called.
		  FOwner.FEmailAliases.FList.remove(this);
		  // Once detached, getStorage throws and getIsPrimary returns false.
		  FOwner = null;
	}

	public String getEmail()
	{
		  return FEmail;
	}

	public String getID()
	{
		  return FID;
	}

	public boolean getIsConfirmed()
	{
		  return FIsConfirmed;
	}

	public final boolean getIsPrimary()
	{
		  // An alias is primary when its email matches the owner's login; a detached alias is
		  // never primary.
		  return (FOwner != null) && SBStrUtils.stringEquals(FEmail, FOwner.getLogin(), true);
	}

	public TElBoxUser getOwner()
	{
		  return FOwner;
	}

	public final TElBoxDataStorage getStorage()
	{
		  if (FOwner == null)
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		  return FOwner.getStorage();
	}

	public final void load(TElJsonObject JSON, boolean Update)
	{
		  String _type;
		  TElDumper dumper = SBDumper.Dumper;
		  // Debug lines are written only when a dumper exists and its level ordinal is nonzero.
		  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			if (JSON != null) {
			  String[] ss = new String[1];
			  ArrayHelper.initStrings(ss, 0);
			  ss[0] = "";
			  ArrayHelper.concat("Data: ", JSON.getText(), ss);
			  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxUserEmailAlias", "Load", ss[0]);
			}
			String[] ss = new String[1];
			ArrayHelper.initStrings(ss, 0);
			ss[0] = "";
			ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(Update), ss);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxUserEmailAlias", "Load", ss[0]);
		  }

		  if (!Update) {
			String[] ss = new String[1];
			ArrayHelper.initStrings(ss, 0);
			ss[0] = FID;
			SBUtils.releaseString(ss);
			FID = ss[0];
			String[] ss1 = new String[1];
			ArrayHelper.initStrings(ss1, 0);
			ss1[0] = FEmail;
			SBUtils.releaseString(ss1);
			FEmail = ss1[0];
			FIsConfirmed = false;
		  }
		  _type = JSON.getStringValue("type", SBStrUtils.EmptyString);
		  if (!SBStrUtils.stringEquals(_type, "email_alias"))
			throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", _type, "email_alias");
		  String[] ss = new String[1];
		  ArrayHelper.initStrings(ss, 0);
		  ss[0] = _type;
		  SBUtils.releaseString(ss);
		  // The id is read with no default, while email and the confirmed flag fall back to their
		  // current values. A partial update therefore keeps the existing email and flag.
		  FID = JSON.getStringValue("id");
		  FEmail = JSON.getStringValue("email", FEmail);
		  FIsConfirmed = JSON.getBooleanValue("is_confirmed", FIsConfirmed);
	}

	public final void makePrimary()
	{
		  TElJsonObject jo;
		  jo = new TElJsonObject();
		  try {
			// The update patch carries only "login", set to this alias's email; getIsPrimary
			// compares against the owner's login.
			jo.setStringValue("login", FEmail);
			getStorage().userUpdate(FOwner.getID(), jo, FOwner);
		  } finally {
			// The request object is freed even when the update throws.
			Object[] os = {jo};
			SBUtils.freeAndNil(os);
		  }
	}

	public TElBoxUserEmailAlias(TElBoxUser Owner)
	{
		super();
		FID = SBStrUtils.EmptyString;
		FEmail = SBStrUtils.EmptyString;
		FIsConfirmed = false;
		FOwner = Owner;
	}

	/**
	 * Leaves the fields at Java defaults (null strings, no owner), unlike the owner constructor,
	 * which sets empty strings.
	 */
	public TElBoxUserEmailAlias()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public  void Destroy()
	{
		String[] ss = new String[1];
		ArrayHelper.initStrings(ss, 0);
		ss[0] = FEmail;
		SBUtils.releaseString(ss);
		FEmail = ss[0];
		String[] ss1 = new String[1];
		ArrayHelper.initStrings(ss1, 0);
		ss1[0] = FID;
		SBUtils.releaseString(ss1);
		FID = ss1[0];
		super.Destroy();
	}
} // class TElBoxUserEmailAlias
