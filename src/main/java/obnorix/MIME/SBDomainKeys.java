package obnorix.MIME;

import java.util.Date;

import obnorix.Base.SBEncoding;

/**
 * Helpers of the DomainKeys/DKIM unit (RFC 6376): the tag=value list of a signature field, the
 * relaxed whitespace form, signature times as seconds since 1970, and the identity checks.
 */
public final class SBDomainKeys
{
	/**
	 * The relaxed form of a line: line breaks of folding dropped, each run of spaces and tabs
	 * reduced to one space, and trailing whitespace removed.
	 */
	public static final String removeWhiteSpaces(String s)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		boolean space = false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\r' || c == '\n')
				continue;
			if (c == ' ' || c == '\t')
			{
				space = true;
				continue;
			}
			if (space)
				sb.append(' ');
			space = false;
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The value of tag in the field's tag list ("v=1; a=rsa-sha256; ..."), whitespace removed,
	 * or "" when the tag is absent.
	 */
	public static final String extractParamValue(TElMessageHeaderField field, String tag)
	{
		String body = field.getBody();
		if (body == null || body.length() == 0)
			body = field.getValue();
		if (body == null)
			return "";
		for (String item : body.split(";"))
		{
			int eq = item.indexOf('=');
			if (eq < 0)
				continue;
			if (item.substring(0, eq).trim().equalsIgnoreCase(tag))
				return item.substring(eq + 1).replaceAll("[ \t\r\n]", "");
		}
		return "";
	}

	/**
	 * Fills sig from the tags of a DKIM-Signature field. Returns 0 on success, 6 for an
	 * algorithm or canonicalization that is not supported and 9 when a required tag is missing.
	 */
	public static final int parseSignature(TElMessageHeaderField field, TElDKSignature sig)
	{
		String a = extractParamValue(field, "a").toLowerCase();
		String b = extractParamValue(field, "b");
		String s = extractParamValue(field, "s");
		if (a.length() == 0 || b.length() == 0 || s.length() == 0)
			return 9;
		if (a.equals("rsa-sha1"))
			sig.FDigestAlgorithm = 0;
		else if (a.equals("rsa-sha256"))
			sig.FDigestAlgorithm = 1;
		else
			return 6;
		sig.FSignatureAlgorithm = 0;
		String c = extractParamValue(field, "c").toLowerCase();
		String[] forms = c.length() == 0 ? new String[0] : c.split("/");
		short header = canonicalization(forms.length > 0 ? forms[0] : "simple");
		short body = canonicalization(forms.length > 1 ? forms[1] : "simple");
		if (header < 0 || body < 0)
			return 6;
		sig.FHCanonicalization = header;
		sig.FBCanonicalization = body;
		String q = extractParamValue(field, "q");
		if (q.length() != 0 && !q.equalsIgnoreCase("dns/txt"))
			return 6;
		sig.FQueryType = 0;
		sig.FSelector = s;
		sig.FHeaderFields = extractParamValue(field, "h");
		sig.FAddress = extractParamValue(field, "i");
		sig.FData = SBEncoding.base64DecodeArray(b);
		return 0;
	}

	static short canonicalization(String name)
	{
		if (name.equals("simple"))
			return 0;
		if (name.equals("relaxed"))
			return 1;
		return -1;
	}

	public static final int hexToInt(String s)
	{
		return (int) Long.parseLong(s.trim(), 16);
	}

	public static final boolean isNumeric(String s)
	{
		if (s == null || s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		return true;
	}

	public static final int getSecondsCount(Date date)
	{
		return (int) (date.getTime() / 1000L);
	}

	public static final Date getDateTimeFromSecondsCount(int seconds)
	{
		return new Date((seconds & 0xffffffffL) * 1000L);
	}

	/**
	 * Whether the domain of identity (the part after '@') is domain or, unless exact, one of
	 * its subdomains.
	 */
	public static final boolean sameDomainOrSubdomain(String domain, String identity, boolean exact)
	{
		String d = identity.substring(identity.lastIndexOf('@') + 1);
		if (d.equalsIgnoreCase(domain))
			return true;
		return !exact && d.toLowerCase().endsWith("." + domain.toLowerCase());
	}

	/**
	 * Whether the local part of identity matches the key granularity, in which one '*' stands
	 * for any run of characters. An empty granularity matches every identity.
	 */
	public static final boolean matchMail(String granularity, String identity)
	{
		if (granularity == null || granularity.length() == 0)
			return true;
		int at = identity.lastIndexOf('@');
		String local = at < 0 ? identity : identity.substring(0, at);
		int star = granularity.indexOf('*');
		if (star < 0)
			return granularity.equals(local);
		String head = granularity.substring(0, star);
		String tail = granularity.substring(star + 1);
		return local.length() >= head.length() + tail.length() && local.startsWith(head) && local.endsWith(tail);
	}
}
