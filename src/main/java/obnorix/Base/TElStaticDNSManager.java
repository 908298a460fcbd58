/*
 * Keeps a table of static host-to-address overrides, held as strings of the form
 * "domain=ipv4|ipv6" and sorted case-insensitively by domain so that find can binary-search it.
 * Setters check the input, then go through find or putEntry to replace an entry or insert it at
 * its sorted position. Getters and resolve read under a shared lock and split the stored value on
 * '|'. getText and setText convert the whole table to and from a JSON array of objects with
 * "domain", "ipv4" and "ipv6" keys. Locking is optional: with no lock, the lock methods do nothing
 * and the caller must serialise access.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElStaticDNSManager extends TSBBaseObject
{
	// Entries of the form "domain=ipv4|ipv6", kept ordered for find()
	protected TElStringList FEntries;
	/**
	 * Reader/writer lock that exists only when the object is built with withLock true; otherwise
	 * null, and lockToRead, lockToWrite and unlock do nothing.
	 */
	protected TElSharedResource FLock;

	static 
	{
		fpc_init_typed_consts_helper();
	}



	/**
	 * Passing false, as the no-argument constructor does, gives an unsynchronised instance.
	 */
	public TElStaticDNSManager(boolean withLock)
	{
		super();
		FEntries = new TElStringList();
		FLock = (withLock) ? new TElSharedResource() : null;
	}

	public TElStaticDNSManager()
	{
		this(false);
	}


	@Override
	public void Destroy()
	{
		// The global lock makes the check and the reset of the shared SBSocket reference one step,
		// so the global never keeps pointing at an instance that is being freed.
		SBUtils.acquireGlobalLock();
		if (this == SBSocket.G_StaticDNSManager)
			SBSocket.G_StaticDNSManager = null;
		SBUtils.releaseGlobalLock();
		{Object[] tempVar = new Object[]{ FLock}; SBUtils.freeAndNil(tempVar); FLock = (TElSharedResource)tempVar[0];}
		{Object[] tempVar = new Object[]{ FEntries}; SBUtils.freeAndNil(tempVar); FEntries = (TElStringList)tempVar[0];}
		super.Destroy();
	}

	/**
	 * Takes this instance's write lock first and then the source's read lock. A null source leaves
	 * this table empty.
	 */
	public final void assign(TElStaticDNSManager another)
	{
		lockToWrite();
		try
		{
			FEntries.clear();
			if (another != null)
			{
				another.lockToRead();
				try
				{
					FEntries.assign(another.FEntries);
				}
				finally
				{
					another.unlock();
				}
			}

		}
		finally
		{
			unlock();
		}
	}

	public final void clear()
	{
		lockToWrite();
		FEntries.clear();
		unlock();
	}

	/**
	 * Takes no lock itself; every caller in this class calls it while holding a read or write
	 * lock. Returns true on a case-insensitive match and puts the entry's position in index[0];
	 * otherwise puts the sorted insertion point there. Example: with names a.com and c.com,
	 * looking up b.com moves L to 1, then H to 0, so it returns false with index 1.
	 */
	public final boolean find(String domain, int[] index)
	{
		int L = 0;
		int H = FEntries.getCount() - 1;
		boolean neg = false;
		while (H >= L)
		{
			// The unsigned shift gives the right midpoint even if L + H overflows int.
			int I = (L + H) >>> 1;
			int C = SBStrUtils.stringCompareIgnoreCase(FEntries.name(I), domain);
			if (C < 0)
				L = I + 1;
			else
			{
				H = I - 1;
				// On a match the search keeps narrowing to the left, so L ends at the first
				// matching entry, not just any match.
				if (C == 0)
				{
					neg = true;
					L = I;
				}

			}

		}

		// L is the first position whose name is not less than domain, which is also where a new
		// entry must go to keep the list sorted.
		index[0] = L;
		return neg;
	}

	/**
	 * Returns the raw value part of the entry (one address, or "ipv4|ipv6"), or an empty string if
	 * the domain is absent.
	 */
	public final String getAddresses(String domain)
	{
		String result = SBStrUtils.EmptyString;
		lockToRead();
		try
		{
			boolean success = false;
			int index = 0;
			{int [] tempVar = new int[1]; success = find(domain, tempVar); index = tempVar[0];}
			if (success)
				result = FEntries.value(index);

		}
		finally
		{
			unlock();
		}

		return result;
	}

	/**
	 * Returns an empty string when the domain is missing or has no IPv4 part.
	 */
	public final String getIPv4(String domain)
	{
		String result = SBStrUtils.EmptyString;
		String[] a = new String[0];
		String addresses = "";
		boolean success = false;
		lockToRead();
		try
		{
			int index = 0;
			{int [] tempVar = new int[1]; success = find(domain, tempVar); index = tempVar[0];}
			if (success)
				addresses = FEntries.value(index);

		}
		finally
		{
			unlock();
		}

		// The value was copied under the lock, so splitting it afterwards keeps the lock held for
		// less time.
		if (success)
		{
			a = SBStrUtils.stringSplit(addresses, (char)'|', true);
			int tempVar2 = (a != null) ? (a.length - 1) : -1;
			// A single stored address may be either family, so it is returned only if it parses as
			// IPv4. With two parts, the first is always the IPv4 one, because the setters store
			// that order.
			if (tempVar2 == 0)
			{
				if (SBPunycode.isIPv4Address(a[0]))
					result = a[0];
			}
			else if (tempVar2 == 1)
				result = a[0];
			{String[] [] tempVar3 = new String[1][]; tempVar3[0] = a; SBUtils.releaseArray(tempVar3);}
		}

		return result;
	}

	/**
	 * Mirror of getIPv4. A lone address is returned only if it is IPv6, and with two parts the
	 * second one is returned.
	 */
	public final String getIPv6(String domain)
	{
		String result = SBStrUtils.EmptyString;
		String[] a = new String[0];
		String addresses = "";
		boolean success = false;
		lockToRead();
		try
		{
			int index = 0;
			{int [] tempVar = new int[1]; success = find(domain, tempVar); index = tempVar[0];}
			if (success)
				addresses = FEntries.value(index);

		}
		finally
		{
			unlock();
		}

		if (success)
		{
			a = SBStrUtils.stringSplit(addresses, (char)'|', true);
			int tempVar2 = (a != null) ? (a.length - 1) : -1;
			if (tempVar2 == 0)
			{
				if (SBPunycode.isIPv6Address(a[0]))
					result = a[0];
			}
			else if (tempVar2 == 1)
				result = a[1];
			{String[] [] tempVar3 = new String[1][]; tempVar3[0] = a; SBUtils.releaseArray(tempVar3);}
		}

		return result;
	}

	public final boolean getIsGlobal()
	{
		return this == SBSocket.G_StaticDNSManager;
	}

	/**
	 * Builds one JSON object per entry. A lone address is filed under "ipv4" or "ipv6" by its
	 * format. Values that split into neither one nor two parts are freed and left out.
	 */
	public final String getText()
	{
		String[] eps = new String[0];
		String domain = SBStrUtils.EmptyString;
		TElJsonArray entries = new TElJsonArray();
		try
		{
			lockToRead();
			try
			{
				for (int i = 0; i <= FEntries.getCount() - 1; i++)
				{
					domain = FEntries.name(i);
					eps = SBStrUtils.stringSplit(FEntries.value(i), (char)'|', true);
					TElJsonObject entry = new TElJsonObject();
					entry.setStringValue("domain", domain);
					int tempVar2 = (eps != null) ? (eps.length - 1) : -1;
					if (tempVar2 == 0)
					{
						if (SBPunycode.isIPv4Address(eps[0]))
							entry.setStringValue("ipv4", eps[0]);
						else
							entry.setStringValue("ipv6", eps[0]);
					}
					else if (tempVar2 == 1)
					{
						entry.setStringValue("ipv4", eps[0]);
						entry.setStringValue("ipv6", eps[1]);
					}
					else 
					{
						{Object[] tempVar3 = new Object[]{ entry}; SBUtils.freeAndNil(tempVar3); entry = (TElJsonObject)tempVar3[0];}
					}

					// entry is null here only when the part count was not one or two.
					if (entry != null)
						entries.append(entry);
				}

			}
			finally
			{
				unlock();
			}

			// write() produces the string before the finally block frees the array.
			return entries.write();
		}
		finally
		{
			{Object[] tempVar = new Object[]{ entries}; SBUtils.freeAndNil(tempVar); entries = (TElJsonArray)tempVar[0];}
		}

	}

	/**
	 * Each call must be paired with unlock, which callers do in a finally block.
	 */
	public final void lockToRead()
	{
		if (FLock != null)
			FLock.waitToRead();
	}

	public final void lockToWrite()
	{
		if (FLock != null)
			FLock.waitToWrite();
	}

	/**
	 * A domain that is not present leaves the table unchanged.
	 */
	public final void remove(String domain)
	{
		lockToWrite();
		try
		{
			boolean success = false;
			int index = 0;
			{int [] tempVar = new int[1]; success = find(domain, tempVar); index = tempVar[0];}
			if (success)
				FEntries.removeAt(index);

		}
		finally
		{
			unlock();
		}

	}

	/**
	 * "localhost" in any case maps to the loopback address of the requested family without looking
	 * at the table. Unknown domains give an empty string.
	 */
	public final String resolve(String domain, boolean ipv6)
	{
		String result = SBStrUtils.EmptyString;
		if (SBStrUtils.stringEqualsIgnoreCase(domain, "localhost"))
		{
			if (ipv6)
				result = "::1";
			else
				result = "127.0.0.1";
		}
		else if (ipv6)
			result = getIPv6(domain);
		else
			result = getIPv4(domain);
		return result;
	}

	public final void setAddresses(String domain, String addresses)
	{
		String[] a = new String[0];
		String ipv4 = SBStrUtils.EmptyString;
		String ipv6 = SBStrUtils.EmptyString;
		if (SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(domain)))
			throw new EElSocketError(96260, "Empty domain name");
		a = SBStrUtils.stringSplit(addresses, (char)'|', true);
		boolean tempVar = true;
		// tempVar2 is the number of parts minus one: 0 for one address, 1 for two, and -1 for a
		// null split.
		int tempVar2 = (a != null) ? (a.length - 1) : -1;
		if ((tempVar2 == 0) && SBPunycode.isIPv4Address(a[0]))
			ipv4 = a[0];
		else if ((tempVar2 == 0) && SBPunycode.isIPv6Address(a[0]))
			ipv6 = a[0];
		else if (tempVar2 == 0)
			throw new EElSocketError(96260, "Invalid IP address: %s", a[0]);
		else if ((tempVar2 == 1) && SBPunycode.isIPv4Address(a[0]))
		{
			ipv4 = a[0];
			if (SBPunycode.isIPv6Address(a[1]))
				ipv6 = a[1];
			else
				throw new EElSocketError(96260, "Invalid IP address: %s", a[1]);
		}
		else if ((tempVar2 == 1) && SBPunycode.isIPv6Address(a[0]))
		{
			ipv6 = a[0];
			if (SBPunycode.isIPv4Address(a[1]))
				ipv4 = a[1];
			else
				throw new EElSocketError(96260, "Invalid IP address: %s", a[1]);
		}
		else if (tempVar2 == 1)
			throw new EElSocketError(96260, "Invalid IP address: %s", a[0]);
		else 
			tempVar = false;
		// tempVar is false only when the part count was neither one nor two, so the whole input
		// string is reported.
		if (!(tempVar))
			throw new EElSocketError(96260, "Invalid IP address: %s", addresses);
		{String[] [] tempVar3 = new String[1][]; tempVar3[0] = a; SBUtils.releaseArray(tempVar3);}
		// Validation above ensures at least one of ipv4 and ipv6 is set by this point.
		String line = SBStrUtils.EmptyString;
		if (!SBStrUtils.stringIsEmpty(ipv4))
		{
			if (!SBStrUtils.stringIsEmpty(ipv6))
			{
				{String[] tempVar4 = new String[1]; tempVar4[0] = line; ArrayHelper.packStrings(tempVar4, new String[]{ domain, "=", ipv4, "|", ipv6}); line = tempVar4[0];};
			}
			else
			{
				{String[] tempVar5 = new String[1]; tempVar5[0] = line; ArrayHelper.packStrings(tempVar5, new String[]{ domain, "=", ipv4}); line = tempVar5[0];};
			}

		}
		else if (!SBStrUtils.stringIsEmpty(ipv6))
		{
			{String[] tempVar6 = new String[1]; tempVar6[0] = line; ArrayHelper.packStrings(tempVar6, new String[]{ domain, "=", ipv6}); line = tempVar6[0];};
		}
		else 
			return;
		lockToWrite();
		try
		{
			putEntry(domain, line);
		}
		finally
		{
			unlock();
		}
		SBUtils.releaseString(new String[]{ line});
	}

	/**
	 * Trims both arguments. Adds a new entry, or replaces only the IPv4 part of an existing one
	 * and keeps any IPv6 part. Existing values with more than two parts are left unchanged.
	 */
	public final void setIPv4(String domain, String address)
	{
		String[] a = new String[0];
		String d = SBStrUtils.EmptyString;
		String addr = SBStrUtils.EmptyString;
		d = SBStrUtils.stringTrim(domain);
		if (SBStrUtils.stringIsEmpty(d))
			throw new EElSocketError(96260, "Empty domain name");
		addr = SBStrUtils.stringTrim(address);
		if (!SBPunycode.isIPv4Address(addr))
			throw new EElSocketError(96260, "Invalid IP address: %s", addr);
		lockToWrite();
		try
		{
			boolean success = false;
			int index = 0;
			{int [] tempVar = new int[1]; success = find(d, tempVar); index = tempVar[0];}
			if (!success)
			{
				String[] tempVar2 = new String[1]; tempVar2[0] = ""; ArrayHelper.packStrings(tempVar2, new String[]{ d, "=", addr});FEntries.insert(index, tempVar2[0]);
			}
			else
			{
				a = SBStrUtils.stringSplit(FEntries.value(index), (char)'|', true);
				// A lone stored IPv6 address is kept as the second part. A lone IPv4 address is
				// overwritten.
				if ((a != null) ? (a.length - 1) == 0 : -1 == 0)
				{
					if (!SBPunycode.isIPv4Address(a[0]))
					{
						String[] tempVar3 = new String[1]; tempVar3[0] = ""; ArrayHelper.packStrings(tempVar3, new String[]{ d, "=", addr, "|", a[0]});FEntries.setString(index, tempVar3[0]);
					}
					else
					{
						String[] tempVar4 = new String[1]; tempVar4[0] = ""; ArrayHelper.packStrings(tempVar4, new String[]{ d, "=", addr});FEntries.setString(index, tempVar4[0]);
					}

				}
				else if ((a != null) ? (a.length - 1) == 1 : -1 == 1)
				{
					// The entry already holds a pair, so the stored IPv6 part a[1] is kept and the
					// IPv4 part is replaced.
					String[] tempVar5 = new String[1]; tempVar5[0] = ""; ArrayHelper.packStrings(tempVar5, new String[]{ d, "=", addr, "|", a[1]});FEntries.setString(index, tempVar5[0]);
				}

				{String[] [] tempVar6 = new String[1][]; tempVar6[0] = a; SBUtils.releaseArray(tempVar6);}
			}

		}
		finally
		{
			unlock();
		}

	}

	/**
	 * Mirror of setIPv4. Replaces or adds the IPv6 part and keeps any IPv4 part first.
	 */
	public final void setIPv6(String domain, String address)
	{
		String[] a = new String[0];
		String d = SBStrUtils.EmptyString;
		String addr = SBStrUtils.EmptyString;
		d = SBStrUtils.stringTrim(domain);
		if (SBStrUtils.stringIsEmpty(d))
			throw new EElSocketError(96260, "Empty domain name");
		addr = SBStrUtils.stringTrim(address);
		if (!SBPunycode.isIPv6Address(addr))
			throw new EElSocketError(96260, "Invalid IP address: %s", addr);
		lockToWrite();
		try
		{
			boolean success = false;
			int index = 0;
			{int [] tempVar = new int[1]; success = find(d, tempVar); index = tempVar[0];}
			if (!success)
			{
				String[] tempVar2 = new String[1]; tempVar2[0] = ""; ArrayHelper.packStrings(tempVar2, new String[]{ d, "=", addr});FEntries.insert(index, tempVar2[0]);
			}
			else
			{
				a = SBStrUtils.stringSplit(FEntries.value(index), (char)'|', true);
				if ((a != null) ? (a.length - 1) == 0 : -1 == 0)
				{
					if (!SBPunycode.isIPv6Address(a[0]))
					{
						String[] tempVar3 = new String[1]; tempVar3[0] = ""; ArrayHelper.packStrings(tempVar3, new String[]{ d, "=", a[0], "|", addr});FEntries.setString(index, tempVar3[0]);
					}
					else
					{
						String[] tempVar4 = new String[1]; tempVar4[0] = ""; ArrayHelper.packStrings(tempVar4, new String[]{ d, "=", addr});FEntries.setString(index, tempVar4[0]);
					}

				}
				else if ((a != null) ? (a.length - 1) == 1 : -1 == 1)
				{
					String[] tempVar5 = new String[1]; tempVar5[0] = ""; ArrayHelper.packStrings(tempVar5, new String[]{ d, "=", a[0], "|", addr});FEntries.setString(index, tempVar5[0]);
				}

				{String[] [] tempVar6 = new String[1][]; tempVar6[0] = a; SBUtils.releaseArray(tempVar6);}
			}

		}
		finally
		{
			unlock();
		}

	}

	/**
	 * Replaces the whole table. JSON that fails to parse, or is not an array, throws error 96275
	 * before the existing entries are touched.
	 */
	public final void setText(String newText)
	{
		String line = SBStrUtils.EmptyString;
		TElJsonArray ja = null;
		String domain = SBStrUtils.EmptyString;
		String ipv4 = SBStrUtils.EmptyString;
		String ipv6 = SBStrUtils.EmptyString;
		TElJsonObject e = null;
		TElJsonEntity jtemp;
		try
		{
			jtemp = TElJsonEntity.read(newText);
		}
		catch (Throwable ex)
		{
			throw new EElSocketError(96275, "Invalid static DNS rules");
		}

		// jtemp is freed here because the finally block below that would free it has not been
		// entered yet.
		if (!(jtemp instanceof TElJsonArray))
		{
			{Object[] tempVar = new Object[]{ jtemp}; SBUtils.freeAndNil(tempVar); jtemp = (TElJsonEntity)tempVar[0];}
			throw new EElSocketError(96275, "Invalid static DNS rules");
		}

		ja = (TElJsonArray)jtemp;
		try
		{
			lockToWrite();
			try
			{
				// The table is cleared before the loop. An empty array therefore leaves it empty,
				// and the early return still runs both finally blocks.
				FEntries.clear();
				if (ja.getLength() == 0)
					return;
				for (int i = 0; i <= ja.getLength() - 1; i++)
				{
					e = ja.getObjectIfExists(i);
					// Elements that are not objects, have no domain, or have neither address are
					// skipped quietly.
					if (e != null)
					{
						domain = e.getStringValue("domain", SBStrUtils.EmptyString);
						if (!SBStrUtils.stringIsEmpty(domain))
						{
							ipv4 = e.getStringValue("ipv4", SBStrUtils.EmptyString);
							ipv6 = e.getStringValue("ipv6", SBStrUtils.EmptyString);
							if (!SBStrUtils.stringIsEmpty(ipv4))
							{
								if (!SBStrUtils.stringIsEmpty(ipv6))
								{
									{String[] tempVar = new String[1]; tempVar[0] = line; ArrayHelper.packStrings(tempVar, new String[]{ domain, "=", ipv4, "|", ipv6}); line = tempVar[0];};
								}
								else
								{
									{String[] tempVar2 = new String[1]; tempVar2[0] = line; ArrayHelper.packStrings(tempVar2, new String[]{ domain, "=", ipv4}); line = tempVar2[0];};
								}

								// putEntry replaces an existing match, so when the array repeats a
								// domain, the later element wins.
								putEntry(domain, line);
							}
							else if (!SBStrUtils.stringIsEmpty(ipv6))
							{
								{String[] tempVar3 = new String[1]; tempVar3[0] = line; ArrayHelper.packStrings(tempVar3, new String[]{ domain, "=", ipv6}); line = tempVar3[0];};
								putEntry(domain, line);
							}

						}

					}

				}

			}
			finally
			{
				unlock();
			}

		}
		finally
		{
			{Object[] tempVar = new Object[]{ jtemp}; SBUtils.freeAndNil(tempVar); jtemp = (TElJsonEntity)tempVar[0];}
		}

	}

	/**
	 * The caller must hold the write lock. Replacing on a match and inserting at find's position
	 * otherwise keeps the list sorted, with one entry per case-insensitive domain.
	 */
	private void putEntry(String domain, String line)
	{
		int[] index = new int[1];
		if (find(domain, index))
			FEntries.setString(index[0], line);
		else
			FEntries.insert(index[0], line);
	}

	/**
	 * Releases whichever lock, read or write, was taken last.
	 */
	public final void unlock()
	{
		if (FLock != null)
			FLock.done();
	}



	public static void fpc_init_typed_consts_helper()
	{
	}

}
