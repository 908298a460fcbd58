package obnorix.DAVServer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/**
 * Represents a generic principal but makes it possible to define the calendar home set and address book home set
 */
public class TElWebDAVInMemoryPrincipal extends TElWebDAVPrincipal
{
	protected TElStringList FAddressBookHomeSet;
	protected TElStringList FCalendarHomeSet;
	{
		FAddressBookHomeSet = new TElStringList();
		FCalendarHomeSet = new TElStringList();
	}
	@Override
	public void Destroy()
	{
		// Destroy frees both lists and nulls the fields; lists obtained from the getters must not
		// be used afterwards.
		Object[] calendarRef = {FCalendarHomeSet};
		SBUtils.freeAndNil(calendarRef);
		FCalendarHomeSet = (TElStringList) calendarRef[0];
		Object[] addressBookRef = {FAddressBookHomeSet};
		SBUtils.freeAndNil(addressBookRef);
		FAddressBookHomeSet = (TElStringList) addressBookRef[0];
		super.Destroy();
	}

	/**
	 * Contains URLs to address book collections belonging to this principal
	 */
	public TElStringList getAddressBookHomeSet()
	{
		return FAddressBookHomeSet;
	}

	/**
	 * Contains URLs to calendar collections belonging to this principal
	 */
	public TElStringList getCalendarHomeSet()
	{
		return FCalendarHomeSet;
	}


}
