/*
 * One cache record: the DNS message, its lookup key copied from the message's first question, the
 * time it was added or last replaced, and the previous and next links of the cache's recency
 * queue. The cache orders its sorted list with compare and ages entries with isOlder.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

class TElDNSCacheEntry extends TSBBaseObject
{
	protected String FName;
	
	/**
	 * Stored as a short; every comparison masks it with 0xffff so that codes above 32767 order as
	 * unsigned, e.g. 0x8001 reads as 32769 rather than -32767.
	 */
	protected short FResourceCode;
	
	protected TElDNSMessage FValue;
	
	protected Date FAdded;
	
	protected TElDNSCacheEntry FEntryPrev;
	
	protected TElDNSCacheEntry FEntryNext;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElDNSCacheEntry(TElDNSMessage msg) {
		super();
		FResourceCode = (short)(msg.getQuestions().getItem(0).getResourceCode() & 0xffff);
		FName = msg.getQuestions().getItem(0).getName();
		FAdded = SBDateUtils.dateTimeUtcNow();
		FValue = msg;
	}
	
	/**
	 * Orders two entries by case-insensitive name and then by unsigned code, in the same direction
	 * as the instance compare.
	 */
	public static int compare(Class classType, TElDNSCacheEntry p1, TElDNSCacheEntry p2)
	{
		int result = SBStrUtils.stringCompareIgnoreCase(p1.getName(), p2.getName());
		if (result == 0)
		{
			if((p2.getResourceCode() & 0xffff) != (p1.getResourceCode() & 0xffff))
			{
				if ((p2.getResourceCode() & 0xffff) > (p1.getResourceCode() & 0xffff))
					result = -1;
				else
					result = 1;

			}

		}
		return result;
	}
	
	/**
	 * Compares this entry with a key and is negative when this entry sorts before it, by
	 * case-insensitive name and then by unsigned code. For equal names, entry code 1 against query
	 * 28 gives -1.
	 */
	public final int compare(String name, short query)
	{
		int code = query & 0xffff;
		int result = SBStrUtils.stringCompareIgnoreCase(FName, name);
		if (result == 0)
		{
			if ((FResourceCode & 0xffff) != code)
			{
				if ((FResourceCode & 0xffff) >= code)
					result = 1;
				else
					result = -1;

			}

		}
		return result;
	}
	
	public TElDNSCacheEntry() {}
	
	public static void fpc_init_typed_consts_helper() {}
	
	/**
	 * Frees the owned message and clears this entry's own links but leaves its neighbours
	 * untouched, so the entry must first be unlinked from the queue, as remove does.
	 */
	@Override
	public void Destroy() {
		String[] tmpFName = new String[1];
		ArrayHelper.initStrings(tmpFName, 0);
		tmpFName[0] = FName;
		SBUtils.releaseString(tmpFName);
		FName = tmpFName[0];
		Object[] tmpFValue = new Object[]{FValue}; 
		SBUtils.freeAndNil(tmpFValue);
		FValue = (TElDNSMessage)tmpFValue[0];
		FEntryNext = null;
		setPrev(null);
		super.Destroy();
	}
	
	public Date getAdded() {
		return FAdded;
	}
	
	public String getName() {
		return FName;
	}
	
	public TElDNSCacheEntry getNext() {
		return FEntryNext;
	}
	
	public TElDNSCacheEntry getPrev() {
		return FEntryPrev;
	}
	
	public short getResourceCode() {
		return (short)(FResourceCode & 0xffff);
	}
	
	public TElDNSMessage getValue() {
		return FValue;
	}
	
	/**
	 * True only for a positive delta once now is past FAdded plus delta seconds; an entry added at
	 * T with a delta of 120 becomes older just after T+120.
	 */
	public final boolean isOlder(int delta)
	{
		return delta > 0 && (SBDateUtils.dateTimeCompare(SBDateUtils.dateTimeUtcNow(), SBDateUtils.dateTimeAddSeconds(FAdded, delta)) > 0);
	}
	
	public void setAdded(Date value) {
		FAdded = value;
	}
	
	public void setNext(TElDNSCacheEntry value) {
		FEntryNext = value;
	}
	
	public void setPrev(TElDNSCacheEntry value) {
		FEntryPrev = value;
	}
	
	public void setValue(TElDNSMessage value) {
		FValue = value;
	}
	
}
