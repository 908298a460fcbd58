/*
 * Holds a stored item's name, secured flag, raw size, optional security handler and tag object.
 * Destroy frees the handler through SBUtils.freeAndNil, so the object owns whatever handler
 * FHandler refers to. assign and clone carry over only the name, secured flag and raw size.
 * addToList and hideInList act on a TElDataStorageObjectList that the caller passes in.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElCustomDataStorageObject extends TSBBaseObject
{
	protected TElCustomDataStorageSecurityHandler FHandler;
	protected String FName;
	protected boolean FSecured;
	protected DestructibleObject FTagObj;
	protected long FRawSize;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCustomDataStorageObject()
	{
		super();
		FName = "";
		// The raw size starts at -1 rather than 0 and stays there until it is assigned or copied
		// from another object.
		FRawSize = -1L;
		FHandler = null;
		FSecured = false;
	}
	
	public final DestructibleObject getTagObject()
	{
		return FTagObj;
	}
	
	public final void setTagObject(DestructibleObject value)
	{
		FTagObj = value;
	}
	
	public final DestructibleObject tElCustomDataStorageObject$Tag$public$getter$264()
	{
		return getTagObject();
	}
	
	public final void tElCustomDataStorageObject$Tag$public$setter$265(DestructibleObject value)
	{
		setTagObject(value);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil receives a one-element array so it can clear the slot, and reading oo[0] back
		// stores that result in FHandler.
		Object[] oo = new Object[1];
		oo[0] = FHandler;
		SBUtils.freeAndNil(oo);
		FHandler = (TElCustomDataStorageSecurityHandler)oo[0];
		super.Destroy();
	}
	
	public final void addToList(TElDataStorageObjectList List)
	{
		List.add(this);
	}
	
	/**
	 * The handler and tag object are left unchanged, so after assign this object may still point
	 * to a different handler than Source.
	 */
	public void assign(TElCustomDataStorageObject Source)
	{
		FName = Source.getName();
		FSecured = Source.FSecured;
		FRawSize = Source.FRawSize;
	}
	
	public TElCustomDataStorageObject clone()
	{
		TElCustomDataStorageObject Result = null;
		// Always builds a base TElCustomDataStorageObject, even when called on a subclass, and
		// leaves its handler and tag null.
		Result = new TElCustomDataStorageObject();
		Result.FName = FName;
		Result.FSecured = FSecured;
		Result.FRawSize = FRawSize;
		return Result;
	}
	
	public TElCustomDataStorageSecurityHandler getHandler()
	{
		TElCustomDataStorageSecurityHandler Result = null;
		Result = FHandler;
		return Result;
	}
	
	public String getName()
	{
		String Result = null;
		Result = FName;
		return Result;
	}
	
	public long getRawSize()
	{
		long Result = 0L;
		Result = FRawSize;
		return Result;
	}
	
	public boolean getSecured()
	{
		boolean Result = false;
		Result = FSecured;
		return Result;
	}
	
	public final void hideInList(TElDataStorageObjectList List)
	{
		// Looks this object up in the list's FList by index; if it is absent, indexOf gives -1 and
		// the list is not changed.
		int id = List.FList.indexOf(this);
		if (id >= 0)
		{
			List.hide(id);
		}
	}
	
}
