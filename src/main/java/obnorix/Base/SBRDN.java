package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBRDN
{
	static final String SWrongRdnValue = "";

	static final byte NullCharsCount = -42;
	static int[] NullChars = new int[214];
	static final byte SpaceCharsCount = 24;
	static int[] SpaceChars = new int[24];

	public static boolean IgnoreTagsWhenComparingRDNs;

//	RDNs are equal only if both contain the same OIDs with equal normalized string values,
//	so differently encoded instances of logically equal RDNs compare as equal.
	public static final boolean compareRDNAsStrings(TElRelativeDistinguishedName rdn1, TElRelativeDistinguishedName rdn2)
	{
		if (rdn2.getCount() != rdn1.getCount())
			return false;
		else
		{
			for (int i = 0, stop = rdn1.getCount() - 1; i <= stop; i++)
			{
				boolean found = false;

				byte[] oid1 = rdn1.getOID(i);
				String value1 = getNormalizedRDNStringValue(rdn1, i);

				for (int j = 0, stop1 = rdn2.getCount() - 1; j <= stop1; j++)
				{
					byte[] oid2 = rdn2.getOID(j);
					if (!SBBufferUtils.compareMem(oid2, oid1))
						continue;

					String value2 = getNormalizedRDNStringValue(rdn2, j);
					if (value2.equals(value1))
					{
						found = true;
						break;
					}
				}

				if (!found)
					return false;
			}

			return true;
		}
	}

	// Like compareRDNAsStrings, but every value of rdn1 only has to be found in rdn2;
	// the value counts of both RDNs are not compared.
	public static final boolean nonstrictCompareRDNAsStrings(TElRelativeDistinguishedName rdn1, TElRelativeDistinguishedName rdn2)
	{
		for (int i = 0, stop = rdn1.getCount() - 1; i <= stop; i++)
		{
			boolean found = false;

			byte[] oid1 = rdn1.getOID(i);
			String value1 = getNormalizedRDNStringValue(rdn1, i);

			for (int j = 0, stop1 = rdn2.getCount() - 1; j <= stop1; j++)
			{
				byte[] oid2 = rdn2.getOID(j);
				if (!SBBufferUtils.compareMem(oid2, oid1))
					continue;

				String value2 = getNormalizedRDNStringValue(rdn2, j);
				if (value2.equals(value1))
				{
					found = true;
					break;
				}
			}

			if (!found)
				return false;
		}

		return true;
	}

//	this function makes RDNs equal only if both contain the same OIDs and the same values
//	IMPORTANT: raw values are compared. If you expect slightly different instances of logically
//	equal RDNs, you must use the compareRDNAsStrings function.
	public static final boolean compareRDN(TElRelativeDistinguishedName rdn1, TElRelativeDistinguishedName rdn2)
	{
		if (rdn2.getCount() != rdn1.getCount())
			return false;
		else
		{
			for (int i = 0, stop = rdn1.getCount() - 1; i <= stop; i++) {
				boolean found = false;

				byte[] oid1 = rdn1.getOID(i);
				byte[] value1 = rdn1.getValue(i);
				int tag1 = rdn1.getTag(i) & 0xFF;

				for (int j = 0, stop1 = rdn2.getCount() - 1; j <= stop1; j++)
				{
					byte[] oid2 = rdn2.getOID(j);
					if (!SBBufferUtils.compareMem(oid2, oid1))
						continue;

					byte[] value2 = rdn2.getValue(j);

					if (!SBBufferUtils.compareMem(value2, value1))
						continue;

					if (!((rdn2.getTag(j) & 0xFF) == tag1) && !IgnoreTagsWhenComparingRDNs)
						continue;

					found = true;
					break;
				}

				if (!found)
					return false;
			}

			return true;
		}
	}

	public static final String getNormalizedRDNStringValue(TElRelativeDistinguishedName rdn, int index)
	{
		if (SBStrUtils.stringIsEmpty(rdn.getNormValue(index)))
			rdn.setNormValue(index, getRDNStringValue(rdn, index));

		return rdn.getNormValue(index);
	}

	public static final String getRDNStringValue(TElRelativeDistinguishedName rdn, int index)
	{
		return SBASN1Tree.asn1ReadString(rdn.getValue(index), rdn.getTag(index) & 0xFF);
	}

	// Like compareRDN, but every value of rdn1 only has to be found in rdn2;
	// the value counts of both RDNs are not compared.
	public static final boolean nonstrictCompareRDN(TElRelativeDistinguishedName rdn1, TElRelativeDistinguishedName rdn2)
	{
		for (int i = 0, stop = rdn1.getCount() - 1; i <= stop; i++)
		{
			boolean found = false;

			byte[] oid1 = rdn1.getOID(i);
			byte[] value1 = rdn1.getValue(i);
			int tag1 = rdn1.getTag(i) & 0xFF;

			for (int j = 0, stop1 = rdn2.getCount() - 1; j <= stop1; j++) {
				byte[] oid2 = rdn2.getOID(j);
				if (!SBBufferUtils.compareMem(oid2, oid1))
					continue;

				byte[] value2 = rdn2.getValue(j);

				if (!SBBufferUtils.compareMem(value2, value1))
					continue;

				if (!((rdn2.getTag(j) & 0xFF) == tag1) && !IgnoreTagsWhenComparingRDNs)
					continue;

				found = true;
				break;
			}

			if (!found)
				return false;
		}

		return true;
	}

	// Leading and trailing whitespace and control characters are written as \XX hex escapes,
	// special characters get a preceding backslash.
	public static final String rdnEncodeSpecialCharacters(String s)
	{
		int f = 0;

		int s1_len = s == null ? 0 : s.length();
		for (int fi = 0, stop = s1_len - 1; fi <= stop; fi++)
		{
			if (s.charAt(fi) > ' ')
				break;

			f++;
		}

		int l = 0;
		int s2_len = s == null ? 0 : s.length();
		for (int li = 0, stop1 = s2_len - 1; li <= stop1; li++)
		{
			if (s.charAt(s2_len - 1 - li) > ' ')
				break;

			l++;
		}

		StringBuilder ret = new StringBuilder();
		for (int i = 0, stop = (s == null ? 0 : s.length()) - 1; i <= stop; i++)
		{
			if ((i < f) || ((s == null ? 0 : s.length()) - (i + 1) < l) || (s.charAt(i) < 32))
			{
			}
			else
			{
				if ((i == 0) && (s.charAt(i) == '#') || ((s.charAt(i) == '=') || ((s.charAt(i) == ',') || ((s.charAt(i) == '+') || ((s.charAt(i) == '<') || ((s.charAt(i) == '>') || ((s.charAt(i) == '\\') || ((s.charAt(i) == ';') || (s.charAt(i) == '\"')))))))))
					ret.append('\\');
				ret.append(s.charAt(i));
				continue;
			}

			ret.append('\\').append(SBUtils.intToHex(s.charAt(i), 2));
		}

		return ret.toString();
	}

	static {
		ArrayHelper.decodeIntArray("", NullChars, 214);
		ArrayHelper.decodeIntArray("", SpaceChars, 24);
	}
}
