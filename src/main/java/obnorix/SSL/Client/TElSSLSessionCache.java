/*
 * Keeps resumable TLS sessions keyed by server address, server name, port and session ID. They are
 * held in a sorted, case-insensitive string list whose objects are TElSSLSessionCacheEntry
 * instances with expiry times. store saves a client's session under its full key, and restore
 * finds an unexpired entry for the same server by key prefix and loads it into a client. Expired
 * entries are removed by purge, and also inside store once FPurgeAt has passed, via findAndPurge;
 * each of these removal paths resets FPurgeAt to now plus FPurgeInterval. clear, purge, restore
 * and store hold FLock, while findAndPurge does not take it and relies on its caller.
 */
package obnorix.SSL.Client;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/// <summary>
/// SSL session cache.
/// </summary>
public class TElSSLSessionCache extends TSBBaseObject 
{
	/**
	 * UTC time after which the next store also removes expired entries.
	 */
	protected Date FPurgeAt;
	
	/**
	 * Maps keys from composeID to owned entries; the cache frees an entry whenever it removes it.
	 */
	protected TElStringList FEntries;
	
	protected TElCriticalSection FLock;
	
	protected int FPurgeInterval;
	
	/// <summary>
	/// Number of seconds between purges.
	/// </summary>
	/// <remarks>
	/// SSL session cache checks for stale session entries at regular intervals while adding an entry.
	/// The stale entries are purged. This value defines the number of seconds between such purges.
	/// </remarks>
	public int getPurgeInterval()
	{
		return FPurgeInterval;
	}
	
	public TElSSLSessionCache()
	{
		super();
		FEntries = new TElStringList();
		// Sorting is required by the prefix scan in restore, and case-insensitivity matches the
		// lowercased keys.
		FEntries.setCaseSensitive(false);
		FEntries.setSorted(true);
		FLock = new TElCriticalSection();
		// With a default of 60 seconds, the first purge during store is due one minute after
		// construction.
		FPurgeInterval = 60;
		updatePurgeTime();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	@Override
	public void Destroy()
	{
		// Entries are freed first, while the lock still exists, and then the list and the lock.
		clear();
		Object[] tmp = { FEntries };
		SBUtils.freeAndNil(tmp);
		FEntries = (TElStringList) tmp[0];
		tmp[0] = FLock;
		SBUtils.freeAndNil(tmp);
		FLock = (TElCriticalSection) tmp[0];
		super.Destroy();
	}
	
	static { fpc_init_typed_consts_helper(); }

	public final void clear()
	{
		FLock.acquire();
		try
		{
			for (int i = 0, ubound = FEntries.getCount() - 1; i <= ubound; i++)
			{
				TElSSLSessionCacheEntry entry = (TElSSLSessionCacheEntry) FEntries.getObject(i);
				// The slot is cleared before the entry is freed so the list never holds a freed
				// object.
				FEntries.setObject(i, null);
				Object[] tmp = { entry };
				SBUtils.freeAndNil(tmp);
				entry = (TElSSLSessionCacheEntry) tmp[0];
			}
			FEntries.clear();
		}
		finally
		{
			FLock.release();
		}
	}
	
	/**
	 * Joins the parts with "|" and lowercases the result; for example, address "DNS.Example", name
	 * "dns" and port 853 give "dns.example|dns|853|" followed by the session ID text. Because the
	 * session ID comes last, keys for one server share everything before it, which restore uses as
	 * a prefix.
	 */
	public final String composeID(String serverAddress, String serverName, int serverPort, byte[] sessionId)
	{
		String[] result = new String[] { "" };
		ArrayHelper.concatStrings(result, new String[] {
				serverAddress, 
				"|",
				serverName, 
				"|", 
				SBStrUtils.intToStr(serverPort), 
				"|", 
				SBBufferUtils.binaryToString(sessionId) });
		return SBStrUtils.stringToLower(result[0]);
	}
	
	/**
	 * The caller must hold FLock. Walks the list once, freeing expired entries and storing in
	 * index[0] the position of the first live entry whose key equals id. The index advances only
	 * past kept entries, so a removal does not skip its neighbour, and later removals happen
	 * beyond the recorded position, so it stays valid. Example: [expired, A, expired, B] searched
	 * for B removes both expired entries and returns index 1.
	 */
	public final boolean findAndPurge(String id, int[] index)
	{
		boolean result = false;
		Date now = SBDateUtils.dateTimeUtcNow();
		
		int i = 0;
		while (FEntries.getCount() > i)
		{
			TElSSLSessionCacheEntry entry = (TElSSLSessionCacheEntry) FEntries.getObject(i);
			if (SBDateUtils.dateTimeAfter(now, entry.getExpiresAt()))
			{
				FEntries.setObject(i, null);
				FEntries.removeAt(i);
				Object[] tmp = { entry };
				SBUtils.freeAndNil(tmp);
				entry = (TElSSLSessionCacheEntry) tmp[0];
			}
			else
			{
				if (!result)
				{
					if (SBStrUtils.stringEqualsIgnoreCase(FEntries.getString(i), id))
					{
						index[0] = i;
						result = true;
					}
				}
				i++;
			}
		}
		updatePurgeTime();
		
		return result;
	}
	
	/**
	 * Performs the same removal walk as findAndPurge, without the search, under FLock.
	 */
	public final void purge()
	{
		FLock.acquire();
		try
		{
			Date now = SBDateUtils.dateTimeUtcNow();
			int i = 0;
			while (FEntries.getCount() > i)
			{
				TElSSLSessionCacheEntry entry = (TElSSLSessionCacheEntry) FEntries.getObject(i);
				if (SBDateUtils.dateTimeAfter(now, entry.getExpiresAt()))
				{
					FEntries.setObject(i, null);
					FEntries.removeAt(i);
					Object[] tmp = { entry };
					SBUtils.freeAndNil(tmp);
					entry = (TElSSLSessionCacheEntry) tmp[0];
				}
				else
				{
					i++;
				}
			}
			updatePurgeTime();
		}
		finally
		{
			FLock.release();
		}
	}
	
	/**
	 * Looks up by the server prefix only, so any cached session for that address, name and port
	 * can be reused; the first unexpired one in key order is loaded into client and true is
	 * returned. Expired matches are skipped here but not removed.
	 */
	public final boolean restore(String serverAddress, String serverName, int serverPort, TElCustomSimpleSSLClient client)
	{
		boolean result = false;
		String id = composeID(serverAddress, serverName, serverPort, SBUtils.emptyArray());

		FLock.acquire();
		try
		{
			if (FEntries.getCount() != 0)
			{
				int[] index = new int[1];
				FEntries.find(id, index);
				int i = index[0];
				Date now = SBDateUtils.dateTimeUtcNow();
				// The scan relies on the sorted list: keys with the prefix follow the position
				// that find reports.
				while (FEntries.getCount() > i && SBStrUtils.stringStartsWith(FEntries.getString(i), id))
				{
					TElSSLSessionCacheEntry entry = (TElSSLSessionCacheEntry) FEntries.getObject(i);
					if (SBDateUtils.dateTimeBefore(now, entry.getExpiresAt()))
					{
						client.loadFromCache(entry);
						result = true;
						return result;
					}
					i++;
				}
			}
		}
		finally
		{
			FLock.release();
			// The release runs on every exit path, including the early return.
			String[] tmp = new String[1];
			tmp[0] = id;
			SBUtils.releaseString(tmp);
		}
		
		return result;
	}
	
	/**
	 * Values of zero or below, and the current value, are ignored; a new value reschedules the
	 * next purge from now.
	 */
	public final void setPurgeInterval(int value)
	{
		if (value > 0 && value != FPurgeInterval)
		{
			FPurgeInterval = value;
			updatePurgeTime();
			if (SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeUtcNow(), FPurgeAt))
			{
				purge();
			}
		}
	}
	
	public final void store(String serverAddress, String serverName, int serverPort, TElCustomSimpleSSLClient client, int ttl)
	{
		int intRef;
		boolean boolRef;
		int[] refInt;
		TElSSLSessionCacheEntry entry;
		byte[] sid = client.getSessionID();
		String id = composeID(serverAddress, serverName, serverPort, sid);
		byte[][] tmp = new byte[1][];
		// The key is built before the session ID array is released.
		tmp[0] = sid;
		SBUtils.releaseArray(tmp);
		
		FLock.acquire();
		try
		{
			// Before FPurgeAt a plain sorted lookup is enough; afterwards findAndPurge searches
			// and drops expired entries in the same pass.
			if (!SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeUtcNow(), FPurgeAt))
			{
				refInt = new int[1];
				boolRef = FEntries.find(id, refInt); intRef = refInt[0];
			}
			else
			{
				refInt = new int[1];
				intRef = 0;
				refInt[0] = intRef;
				boolRef = findAndPurge(id, refInt); intRef = refInt[0];
			}
			// For a new key, a fresh entry with the given ttl is filled from the client and added;
			// an existing entry is overwritten from the client and its expiry refreshed with ttl.
			if (!boolRef)
			{
				entry = new TElSSLSessionCacheEntry(ttl);
				client.saveToCache(entry);
				FEntries.addObject(id, entry);
			}
			else
			{
				entry = (TElSSLSessionCacheEntry) FEntries.getObject(intRef);
				client.saveToCache(entry);
				entry.update(ttl);
			}
		}
		finally
		{
			FLock.release();
			String[] idRef = new String[1];
			idRef[0] = id;
			SBUtils.releaseString(idRef);
		}
	}
	
	public final void updatePurgeTime()
	{
		FPurgeAt = SBDateUtils.dateTimeAddSeconds(SBDateUtils.dateTimeUtcNow(), FPurgeInterval);
	}	
}
