/*
 * Caches DNS response messages keyed by the first question's name, compared case-insensitively,
 * and its resource code. Each entry is held twice: in FEntries, kept sorted so findEntry can
 * binary-search it, and in a doubly linked queue from FQueueHead to FQueueTail. add and find move
 * each entry they store or use to the tail, so eviction and age purging work from the head. add
 * and find run under FLock and purge entries past FValidSeconds first; with RespectTTL on, they
 * also reject or drop messages whose record TTLs have run out. disable and Destroy free the
 * entries, list and lock, and enable rebuilds them.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

/**
 
 Implements a simple caching layer where DNS query/response pairs are stored.
 
 */
public class TElDNSCache extends TSBBaseObject
{
	/**
	 * Least recently added or used entry; deleteOldest and purge take entries from here.
	 */
	protected DestructibleObject FQueueHead; // of DNSCacheEntry
	
	/**
	 * Most recently added or used entry; touch and add put entries here.
	 */
	protected DestructibleObject FQueueTail; // of DNSCacheEntry
	
	protected boolean FEnabled;
	
	/**
	 * Sorted by TElDNSCacheEntry.compare, so the index findEntry returns is both the match
	 * position and the insertion point.
	 */
	protected ArrayList FEntries;
	
	protected TElCriticalSection FLock;
	
	/**
	 * Upper bound on the entry count; add evicts one head entry when an insert goes past it.
	 */
	protected int FCapacity = 100;
	
	/**
	 * Maximum entry age in seconds used by purge; zero or less turns age purging off. enable
	 * resets it to 120.
	 */
	protected int FValidSeconds;
	
	protected boolean FRespectTTL = true;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Unlinks an entry from both the sorted list and the queue but does not free it; deleteOldest
	 * and find free it afterwards. The entry is located again by its key, so an entry that is not
	 * in the list keeps its links untouched.
	 */
	public final void remove(DestructibleObject entry)
	{
		if (entry != null)
		{
			TElDNSCacheEntry e = (TElDNSCacheEntry)entry;
			int[] pos = new int[1];
			if (findEntry(e.getName(), (short)(e.getResourceCode() & 0xffff), pos))
			{
				FEntries.removeAt(pos[0]);
				if (e.getNext() != null)
					e.getNext().setPrev(e.getPrev());
				if (e.getPrev() != null)
					e.getPrev().setNext(e.getNext());
				if (FQueueHead == e)
					FQueueHead = e.getNext();
				if (FQueueTail == e)
					FQueueTail = e.getPrev();
				e.setNext(null);
				e.setPrev(null);
			}
		}
	}
	
	/**
	 * Moves an entry to the queue tail by unlinking it and appending it, and does nothing if it is
	 * already the tail. Example: touch(A) on queue A-B-C first leaves B-C with head B, then gives
	 * B-C-A.
	 */
	public final void touch(DestructibleObject entry)
	{
		TElDNSCacheEntry h;

		if (FQueueTail != entry)
		{
			h = (TElDNSCacheEntry)entry;
			if (h.getNext() != null)
				h.getNext().setPrev(h.getPrev());
			if (h.getPrev() != null)
				h.getPrev().setNext(h.getNext());
			if (FQueueHead == entry)
				FQueueHead = h.getNext();
			if (FQueueTail != null)
				((TElDNSCacheEntry)FQueueTail).setNext(h);
			h.setPrev(((TElDNSCacheEntry)FQueueTail));
			h.setNext(null);
			FQueueTail = entry;
		}
	}
	
	public TElDNSCache() {
		super();
		// Enabling here gives every new cache the lock and list that the other methods depend on.
		enable();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void Destroy() {
		// a disabled cache has already released its entries and lock
		if (FEnabled) {
			FLock.acquire();
			try {
				clear();
				Object[] tmpFEntries = new Object[]{FEntries}; 
				SBUtils.freeAndNil(tmpFEntries);
				FEntries = (ArrayList)tmpFEntries[0];
			} finally {
				FLock.release();
				Object[] tmpFLock = new Object[]{FLock}; 
				SBUtils.freeAndNil(tmpFLock);
				FLock = (TElCriticalSection)tmpFLock[0];
			}
		}
		super.Destroy();
	}
	
	/**
	 * Returns false without storing when the cache is disabled or a TTL-checked record has a TTL
	 * of zero. Otherwise it returns true, including when the same message object is already
	 * stored.
	 */
	public final boolean add(TElDNSMessage msg)
	{
		boolean result = false;
		if (!FEnabled)
			return result;

		if (FRespectTTL)
		{
			// A response code ordinal of 1 selects the answer records for the TTL check; any other
			// code checks the authority records.
			if (msg.getResponseCode().fpcOrdinal() == 1)
			{
				for (int i = 0, stop = msg.getAnswers().getCount() - 1; i <= stop; i++)
				{
					if (msg.getAnswers().getItem(i).getTimeToLive() == 0)
						return result;
				}
			}
			else
			{
				for (int i = 0, stop = msg.getAuthorities().getCount() - 1; i <= stop; i++)
				{
					if (msg.getAuthorities().getItem(i).getTimeToLive() == 0)
						return result;
				}
			}
		}

		FLock.acquire();
		try
		{
			int[] pos = new int[1];
			// The key is the first question's name and resource code; other questions in the
			// message play no part in lookup.
			String name = msg.getQuestions().getItem(0).getName();
			int qcode = msg.getQuestions().getItem(0).getResourceCode() & 0xffff;
			boolean found = findEntry(name, (short)qcode, pos);

			if (!found)
			{
				TElDNSCacheEntry entry = new TElDNSCacheEntry(msg);
				// pos holds the sorted insertion point from findEntry, which keeps FEntries
				// ordered.
				FEntries.insert(pos[0], entry);
				entry.setPrev(((TElDNSCacheEntry)FQueueTail));
				if (FQueueHead == null)
					FQueueHead = entry;
				if (FQueueTail != null)
					((TElDNSCacheEntry)FQueueTail).setNext(entry);
				FQueueTail = entry;
				// Age purging runs before the capacity check, so expired entries go first and
				// deleteOldest then removes at most one more.
				purge();
				if (FEntries.getCount() > FCapacity)
					deleteOldest();
			}
			else
			{
				// update an existing entry
				TElDNSCacheEntry ce = (TElDNSCacheEntry)FEntries.getItem(pos[0]);
				TElDNSMessage oldMsg = ce.getValue();
				// Storing the same message object again changes nothing, since freeing oldMsg
				// would free the stored value.
				if (msg == oldMsg)
					;
				else
				{
					// The replacement restarts the entry's age and moves it to the tail; the old
					// message is then freed because the entry owned it.
					ce.setValue(msg);
					ce.setAdded(SBDateUtils.dateTimeUtcNow());
					touch(ce);
					Object[] tmpoldMsg = new Object[]{oldMsg}; 
					SBUtils.freeAndNil(tmpoldMsg);
					oldMsg = (TElDNSMessage)tmpoldMsg[0];
				} 
			}
		} finally {
			FLock.release();
		}
		result = true;
		return result;
	}
	
	/**
	 * Frees every entry and empties both the list and the queue. The queue pointers are dropped
	 * first because every linked entry is about to be freed.
	 */
	public final void clear()
	{
		if (!FEnabled)
			return;

		FLock.acquire();
		try
		{
			FQueueHead = null;
			FQueueTail = null;
			for (int i = FEntries.getCount() - 1; i >= 0; --i)
			{
				DestructibleObject p = (DestructibleObject)FEntries.getItem(i);
				if (p != null)
				{
					FEntries.setItem(i, null); // remove the item from the collection
					Object[] tmpp = new Object[]{p}; 
					SBUtils.freeAndNil(tmpp);
					p = (DestructibleObject)tmpp[0];
				}
			}
			FEntries.clear();
		} finally {
			FLock.release();
		}
	}
	
	/**
	 * Removes and frees the head entry and returns false when the queue is empty, which is what
	 * ends the shrinking loops in purge and setCapacity.
	 */
	public final boolean deleteOldest()
	{
		boolean result = (FQueueHead != null);
		if (result)
		{
			TElDNSCacheEntry tmp = ((TElDNSCacheEntry)FQueueHead);
			remove(tmp);
			Object[] tmpTmp = new Object[]{tmp}; 
			SBUtils.freeAndNil(tmpTmp);
			tmp = (TElDNSCacheEntry)tmpTmp[0];
		}
		return result;
	}
	
	/**
	 * Releases everything enable created and resets capacity to 100. FEnabled is false afterwards,
	 * so add, find, clear and purge return at once instead of touching the freed lock.
	 */
	public final void disable()
	{
		if (!FEnabled)
			return;

		FLock.acquire();
		try
		{
			clear();
			Object[] tmpFEntries = new Object[]{FEntries}; 
			SBUtils.freeAndNil(tmpFEntries);
			FEntries = (ArrayList)tmpFEntries[0];
			FCapacity = 100;
			FEnabled = false;
		} finally {
			FLock.release();
			Object[] tmpFLock = new Object[]{FLock}; 
			SBUtils.freeAndNil(tmpFLock);
			FLock = (TElCriticalSection)tmpFLock[0];
		}
	}
	
	/**
	 * Does nothing when already enabled, so existing entries survive a repeated call; otherwise
	 * the new list is presized to the current FCapacity.
	 */
	public final void enable()
	{
		if (!FEnabled)
		{
			FLock = new TElCriticalSection();
			FEntries = new ArrayList(FCapacity);
			FValidSeconds = 120;
			FEnabled = true;
		}
	}
	
	/**
	 * Returns the cached message for the key, or null when the cache is disabled or the entry is
	 * missing or expired. The returned message stays owned by its entry, which frees it when the
	 * entry is evicted, cleared or its message replaced.
	 */
	public final TElDNSMessage find(String name, TSBDNSResourceType query)
	{
		TElDNSMessage result = null;
		if (!FEnabled)
			return result;
		int qcode = SBDNSSECUtils.resourceTypeToCode(query) & 0xffff;
		FLock.acquire();
		try
		{
			purge();
			int[] pos = new int[1];
			boolean found = findEntry(name, (short)qcode, pos);

			if (found)
			{
				TElDNSCacheEntry ce = (TElDNSCacheEntry)FEntries.getItem(pos[0]);
				if (FRespectTTL)
				{
					if (ce.getValue().getResponseCode().fpcOrdinal() == 1)
					{
						for (int j = 0, stop = ce.getValue().getAnswers().getCount() - 1; j <= stop; j++)
						{
							// A record expires once the added time plus its TTL is before now: for
							// an entry added at time T with a record TTL of 30, any lookup after
							// T+30 seconds drops it. One expired record drops the whole entry.
							if (SBDateUtils.dateTimeBefore(SBDateUtils.dateTimeAddSeconds(ce.getAdded(), ce.getValue().getAnswers().getItem(j).getTimeToLive()), SBDateUtils.dateTimeUtcNow()))
							{
								remove(ce);
								Object[] tmpce = new Object[]{ce}; 
								SBUtils.freeAndNil(tmpce);
								ce = (TElDNSCacheEntry)tmpce[0];
								return result;
							}
						}
						touch(ce);
						result = ce.getValue();
					}
					else
					{
						for (int j = 0, stop = ce.getValue().getAuthorities().getCount() - 1; j <= stop; j++)
						{
							if (SBDateUtils.dateTimeBefore(SBDateUtils.dateTimeAddSeconds(ce.getAdded(), ce.getValue().getAuthorities().getItem(j).getTimeToLive()), SBDateUtils.dateTimeUtcNow()))
							{
								remove(ce);
								Object[] tmpce = new Object[]{ce}; 
								SBUtils.freeAndNil(tmpce);
								ce = (TElDNSCacheEntry)tmpce[0];
								return result;
							}
						}
						touch(ce);
						result = ce.getValue();
					}
				}
				else
				{
					touch(ce);
					result = ce.getValue();
				}

			}
		} finally {
			FLock.release();
		}
		return result;
	}
	
	/**
	 * Binary search that puts in pos[0] the lowest index whose entry is not less than the key, and
	 * returns true only if that entry matches. Example with keys a, b, c: searching b ends with
	 * pos 1 and true; searching bb ends with pos 2 and false, which is where add would insert it.
	 */
	public final boolean findEntry(String name, short query, int[] pos)
	{
		int code = query & 0xffff;
		boolean result = false;
		int l = 0;
		int h = FEntries.getCount() - 1;
		pos[0] = 0;
		int r;
		int i;
		while (h >= l)
		{
			i = (l + h) >>> 1;
			r = ((TElDNSCacheEntry)FEntries.getItem(i)).compare(name, (short)code);
			if (r < 0)
			{
				l = i + 1;
				continue;
			}
			h = i - 1;
			if (r == 0)
			{
				result = true;
				// On a match the search keeps narrowing to the left, so the first of any equal
				// keys is returned.
				l = i;
			}
		}
		pos[0] = l;
		return result;
	}
	
	public int getCapacity() {
		return FCapacity;
	}
	
	public boolean getEnabled() {
		return FEnabled;
	}
	
	public boolean getRespectTTL() {
		return FRespectTTL;
	}
	
	public int getValidSeconds() {
		return FValidSeconds;
	}
	
	/**
	 * Removes head entries while the head is older than FValidSeconds and stops at the first head
	 * that is not. Because touch reorders the queue without resetting the added time, an older
	 * entry further back stays until it reaches the head.
	 */
	public final void purge()
	{
		if (!FEnabled)
			return;

		FLock.acquire();
		try
		{
			if (FValidSeconds > 0)
			{
				while (FQueueHead != null && ((TElDNSCacheEntry)FQueueHead).isOlder(FValidSeconds))
				{
					deleteOldest();
				}
			}
		} finally {
			FLock.release();
		}
	}
	
	/**
	 * While the cache is disabled the value is only stored, with 0 read as 100. While it is
	 * enabled, a value below the current count evicts head entries until the count fits, and then
	 * the list is presized.
	 */
	public final void setCapacity(int value)
	{
		if (!FEnabled)
		{
			FCapacity = value != 0 ? value : 100;
			return;
		}

		FLock.acquire();
		try
		{
			if (FCapacity != value)
			{
				java.util.ArrayList p;
				if (FCapacity < value || FEntries.getCount() <= value)
					p = FEntries;
				else
				{
					while (FEntries.getCount() > value)
						deleteOldest();
					p = FEntries;
				} 
				p.ensureCapacity(value);
				FCapacity = value;
			}
		} finally {
			FLock.release();
		}
	}
	
	/**
	 * Switches only when the value changes; disabling frees all entries.
	 */
	public final void setEnabled(boolean Value)
	{
		if (FEnabled != Value)
		{
			if (!Value)
				disable();
			else
				enable();
		}
	}
	
	public void setRespectTTL(boolean value) {
		FRespectTTL = value;
	}
	
	public void setValidSeconds(int value) {
		FValidSeconds = value;
	}
	
}
