package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
 * Helper class for manipulating SASL mechanisms.
 */
public class TElSASLMechanisms extends TSBBaseObject
{
	/**
	 * Mechanism list, stored as name=priority entries.
	 */
	protected TElStringList FList;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Find index of specified item in the server-supported mechanisms list.
	 * This routine is used in {@link #getSuitable(String[] ) } method.
	 *
	 * @param context Search context holding the server-supported SASL mechanisms.
	 * @param name Mechanism name.
	 * @return Index in the array, or -1 if the mechanism is not there.
	 */
	public static final int getIndexInServerSupported(SaslSearchContext context, String name)
	{
		int result;
		int i, ii;

		result = -1;
		// A null or empty server list makes ii -1, so the method returns -1 without looping. Names
		// are compared ignoring case.
		ii = ((context.ServerSupported != null) ? ((context.ServerSupported.length) ) : (0)) - 1;
		if (ii < 0) 
			return result;
		
		for (i = 0; i <= ii; ++i) 
			if (SBStrUtils.stringEqualsIgnoreCase(name, context.ServerSupported[i]))
			{
				result = i;
				break;
			}

		return result;
	}

	public TElSASLMechanisms()
	{
		super();
		FList = new TElStringList();
		// Lookups by name ignore case, so "plain" and "PLAIN" refer to the same entry.
		FList.setCaseSensitive(false);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {

        {Object[] t=new Object[1]; t[0]=FList; SBUtils.freeAndNil(t); FList=(TElStringList)t[0];}
		super.Destroy();
	}

	/**
	 * Removes all mechanisms from the list.
	 */
	public final void clear()
	{
		FList.clear();
	}

	/**
	 * Ensures that given mechanism is supported by the provider.
	 *
	 * @param mechanism Mechanism name.
	 * @param raiseException If true, then exception is raised when the desired mechanism is not supported.<br/>
	 *        Otherwise the method returns boolean status.
	 * @return True if the mechanism is supported, false otherwise.
	 * @throws EElSASLError
	 */
	public final boolean ensureSupported(String mechanism, boolean raiseException)
	{
		boolean result;
		TElSASLClient sc;

		// A client is created only to probe support and is freed at once. A null result from the
		// factory means the mechanism is unsupported.
		sc = SBSASL.createSASLClient(mechanism);
		result = sc != null;
        {Object[] t=new Object[1]; t[0]=sc; SBUtils.freeAndNil(t); sc=(TElSASLClient)t[0];}
		if (raiseException && !result)
			throw new EElSASLError(
				47706, "Mechanism \"%s\" is not supported", mechanism);
		return result;
	}

	/**
	 * Retrieves information about mechanism and its priority within the list.
	 *
	 * @param index Mechanism index.
	 * @param name Mechanism name (without priority part).
	 * @param priority Mechanism priority.
	 */
	public final void getAt(int index, String[] name, int[] priority)
	{
		String s;
		String[] n;
		String[] val;

		name[0] = null;
		priority[0] = 0;
		s = FList.getString(index);
		n = new String[1];
		ArrayHelper.fillEmptyStrings(n, 0);
		val = new String[1];
		ArrayHelper.fillEmptyStrings(val, 0);
		// For the entry "PLAIN=-2" this yields name PLAIN and priority -2, keeping the sign.
		SBStrUtils.stringSplitPV(s, n, val);
		name[0] = n[0];
		priority[0] = SBStrUtils.strToInt(val[0]);
	}

	/**
	 * Shows whether the list is empty.
	 *
	 * @return A boolean value indicating whether any mechanisms are available on the list.
	 */
	public final boolean getEmpty()
	{
		return FList.getCount() == 0;
	}

	/**
	 * Shows whether the mechanism is available on the list.
	 *
	 * @param mechanism Mechanism name.
	 * @return A boolean value indicating whether the mechanism is enabled.
	 */
	public final boolean getEnabled(String mechanism)
	{
		boolean result;
		int i;

		result = false;
		// A negative stored priority marks a disabled mechanism, so only values above 0 count as
		// enabled. A missing or non-numeric value reads as 0.
		i = FList.indexOfName(mechanism);
		if (i >= 0)
			result = SBStrUtils.strToIntDef(FList.value(i), 0) > 0;
		return result;
	}

	/**
	 * Retrieves mechanism priority.
	 *
	 * @param mechanism Mechanism name.
	 * @return Mechanism priority.<br/>
	 *         If mechanism is not in the list, returns 0.
	 */
	public final int getPriority(String mechanism)
	{
		int result;

		result = SBStrUtils.strToIntDef(FList.value(mechanism), 0);
		// Disabled entries store the priority negated, so the magnitude is reported in either
		// state; -3 gives 3.
		if (result < 0)
			result = -(result);
		return result;
	}

	/**
	 * Retrieves a supported mechanism with the highest priority.
	 *
	 * @param serverSupported Mechanisms supported by server.
	 * @return If suitable mechanism is found, then its name is returned.<br/>
	 *         If no suitable mechanisms were found, returns empty string.
	 */
	public final String getSuitable(String[] serverSupported)
	{
		String result;
		SaslSearchContext ctx;
		int bestPriority;
		int bestIndexInServerSupported;
		int i, ii;
		String name;
		int priority;
		int indexInServerSupported;
		String[] nameOut;
		int[] priorityOut;

		ctx = new SaslSearchContext();
		ctx.ServerSupported = serverSupported;
		if (FList.getCount() == 0 || ctx.ServerSupported == null || ctx.ServerSupported.length == 0)
			return "";
		
		result = SBStrUtils.EmptyString;
		// Starting at 1 skips every entry below 1, so disabled and zero-priority entries are never
		// chosen.
		bestPriority = 1;
		// This starts one past the last valid index, so the first match found at the best priority
		// always replaces it.
		bestIndexInServerSupported = ((ctx.ServerSupported != null) ? ((ctx.ServerSupported.length) ) : (0));
		ii = FList.getCount() - 1;
		if (ii >= 0) 
			for (i = 0; i <= ii; ++i)
			{
				nameOut = new String[1];
				ArrayHelper.fillEmptyStrings(nameOut, 0);
				priorityOut = new int[1];
				getAt(i, nameOut, priorityOut);
				name = nameOut[0];
				priority = priorityOut[0];
				if (bestPriority > priority)
					continue;
				
				indexInServerSupported = getIndexInServerSupported(ctx, name);
				if (indexInServerSupported < 0)
					continue;
				
				if (bestPriority < priority)
				{
					bestPriority = priority;
					bestIndexInServerSupported = indexInServerSupported;
					result = name;
				}
				else
					if (bestPriority == priority)
						if (bestIndexInServerSupported > indexInServerSupported)
						{
							// Ties go to the mechanism the server lists first. With PLAIN=2 and
							// SCRAM-SHA-1=2 and a server list of SCRAM-SHA-1, PLAIN, SCRAM-SHA-1
							// at index 0 is chosen.
							bestIndexInServerSupported = indexInServerSupported;
							result = name;
						}
			}
		return result;
	}

	/**
	 * Retrieves mechanism list in text form.
	 *
	 * @return Mechanism list in text form.
	 */
	public final String getText()
	{
		String result;
		StringBuilder sb;
		int i, ii;

		result = SBStrUtils.EmptyString;
		if (FList.getCount() == 0)
			return result;
		
		sb = new StringBuilder();
		ii = FList.getCount() - 1;
		if (ii >= 0) 
			for (i = 0; i <= ii; ++i)
			{
				// Entries are separated by single spaces and keep the name=priority form, disabled
				// ones included.
				if (i != 0)
					sb.append((char)(32));
				sb.append(FList.getString(i));
			}
		result = sb.toString();

		return result;
	}

	/**
	 * Enables or disables the specified mechanism.
	 *
	 * @param mechanism Mechanism name.
	 * @param value Mechanism status.
	 */
	public final void setEnabled(String mechanism, boolean value)
	{
		int i, priority;

		i = FList.indexOfName(mechanism);
		if (i >= 0)
		{
			priority = SBStrUtils.strToIntDef(FList.value(i), 0);
			// The mechanism is already in the requested state, so nothing changes.
			if ((priority > 0 && value) ||
				(priority < 0 && !value))
				return ;
			// The entry is replaced rather than edited. Its magnitude is kept and only the sign
			// flips.
			FList.removeAt(i);
			if (priority > 0 && !value)
				FList.add("" + mechanism + "=" + SBStrUtils.intToStr(-(priority)) + "");
			else
				if (priority < 0 && value)
				{
					// Re-enabling checks support and throws if the mechanism is unavailable;
					// disabling needs no check.
					ensureSupported(mechanism, true);
					FList.add("" + mechanism + "=" + SBStrUtils.intToStr(-(priority)) + "");
				}
		}
		else
			if (value)
			{
				// A mechanism new to the list starts at priority 1, the lowest that getSuitable
				// accepts. Disabling an absent name does nothing.
				ensureSupported(mechanism, true);
				FList.add("" + mechanism + "=1");
			}
	}

	/**
	 * Sets the mechanism priority; a disabled mechanism stays disabled.
	 *
	 * @param mechanism Mechanism name.
	 * @param value Mechanism priority.
	 */
	public final void setPriority(String mechanism, int value)
	{
		int i;
		int priority;

		// An unsupported mechanism is ignored here without error, unlike in setEnabled.
		if (ensureSupported(mechanism, false))
		{
			if (value <= 0)
				throw new EElSASLError(
					47707, "Mechanism priority must be greater than 0");
			i = FList.indexOfName(mechanism);
			if (i >= 0)
			{
				priority = SBStrUtils.strToIntDef(FList.value(i), 0);
				if (value == priority)
					return ;
				FList.removeAt(i);
				// A disabled entry stays disabled because the new priority is stored negated.
				if (priority <= 0)
					FList.add("" + mechanism + "=" + SBStrUtils.intToStr(-(value)) + "");
				else
					FList.add("" + mechanism + "=" + SBStrUtils.intToStr(value) + "");
			}
			else
				FList.add("" + mechanism + "=" + SBStrUtils.intToStr(value) + "");
		}
	}
}
