package obnorix.DAV.Server;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElWebDAVInMemoryPrincipal extends TElWebDAVPrincipal
{
	protected TElStringList FAddressBookHomeSet;
	protected TElStringList FCalendarHomeSet;
	
	/**
	 * Creates both home-set lists here. The object owns them, and callers fill them through the
	 * getters, which return the same list instances.
	 */
	public TElWebDAVInMemoryPrincipal()
	{
		FAddressBookHomeSet = new TElStringList();
		FCalendarHomeSet = new TElStringList();
	}
	
	
	/**
	 * Frees the calendar set, then the address book set, before the base class cleanup runs.
	 */
	@Override
	public void Destroy()
	{
		Object[] calendarHomeSetRef = {FCalendarHomeSet};
		SBUtils.freeAndNil(calendarHomeSetRef);
		FCalendarHomeSet = (TElStringList) calendarHomeSetRef[0];
		Object[] addressBookHomeSetRef = {FAddressBookHomeSet};
		SBUtils.freeAndNil(addressBookHomeSetRef);
		FAddressBookHomeSet = (TElStringList) addressBookHomeSetRef[0];
		
		super.Destroy();
	}
	
	public TElStringList getAddressBookHomeSet()
	{
		return FAddressBookHomeSet;
	}
	
	public TElStringList getCalendarHomeSet()
	{
		return FCalendarHomeSet;
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
