package obnorix.LDAP;

import obnorix.Base.TElStringList;

/**
 * Helpers of the LDAP client unit.
 */
public final class SBLDAPSClient
{
	static long G_TickCounter = 0;

	public static final void tickCounter()
	{
		G_TickCounter++;
	}

	/**
	 * Appends the parts of source between separators to list[0] (created when null), each part
	 * with the characters in trimChars taken off both its ends. An empty source adds nothing.
	 */
	public static final void split(String source, char separator, char[] trimChars, TElStringList[] list)
	{
		if (list[0] == null)
			list[0] = new TElStringList();
		if (source == null || source.length() == 0)
			return;
		int start = 0;
		while (true)
		{
			int end = source.indexOf(separator, start);
			String part = source.substring(start, end < 0 ? source.length() : end);
			int b = 0;
			int e = part.length();
			while (b < e && isIn(part.charAt(b), trimChars))
				b++;
			while (e > b && isIn(part.charAt(e - 1), trimChars))
				e--;
			list[0].add(part.substring(b, e));
			if (end < 0)
				break;
			start = end + 1;
		}
	}

	static boolean isIn(char c, char[] chars)
	{
		for (char x : chars)
			if (x == c)
				return true;
		return false;
	}
}
