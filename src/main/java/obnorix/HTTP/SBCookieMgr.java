package obnorix.HTTP;

import app.crypto.support.StringHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * Holder of the global HTTP cookie manager and the cookie format and
 * property constants.
 */
public final class SBCookieMgr {

	/**
	 * Global cookie manager.
	 */
	public static TElCookieManager GlobalCookies;

    /**
     * The cookie adheres to the Netscape cookie format.
     */
    public static final byte cfNetscape = 1;
    /**
     * The cookie adheres to the RFC 2109 format.
     */
    public static final byte cfRFC2109 = 2;
    /**
     * The cookie adheres to the RFC 2965 format.
     */
    public static final byte cfRFC2965 = 3;
    /**
     * The cookie adheres to the RFC 6265 format.
     */
    public static final byte cfRFC6265 = 4;
    /**
     * The cookie belongs to no known format.
     */
    public static final byte cfUndefined = 0;

	/**
	 * A client-side cookie attribute.
	 */
	public static final short cpComment = 1;
	/**
	 * A client-side cookie attribute.
	 */
	public static final short cpCommentURL = 2;
	/**
	 * A client-side cookie attribute.
	 */
	public static final short cpDiscard = 8;
	/**
	 * A client-side cookie attribute.
	 */
	public static final short cpDomain = 16;
    /**
     * A client-side cookie attribute.
     */
    public static final short cpExpires = 4;
    /**
     * A client-side cookie attribute.
     */
    public static final short cpFormat = 2048;
	/**
	 * A client-side cookie attribute.
	 */
	public static final short cpPath = 32;
    /**
     * A client-side cookie attribute.
     */
	public static final short cpPort = 64;
	/**
	 * A client-side cookie attribute.
	 */
	public static final short cpSecure = 128;
	/**
	 * A client-side cookie attribute.
	 */
	public static final short cpVersion = 256;

    /**
     * The attribute values are distinct single bits from 1 through 2048, so each attribute has its
     * own bit.
     */
    public static final short cpHostOnly = 512;

    public static final short cpHttpOnly = 1024;

	static {
		// GlobalCookies exists as soon as the class loads, so callers need no separate setup step.
		internalInitialize();
	}

	/**
	 * Returns true if host equals domain, or if domain is a suffix of host,
	 * treating the period as an atomic marker (e.g.,
	 * domainsMatch('www.foo.com', 'foo.com.', false) returns false, while
	 * domainsMatch('www.foo.com', '.foo.com', false) returns true).
	 * A host without a period after its first two characters gets ".local"
	 * appended before matching.
	 * 
	 * @param host
	 *            host part of a URL
	 * @param domain
	 *            cookie domain
	 * @param ignoreLeadingDot
	 *            when false, a domain without a leading period is matched
	 *            as if it had one
	 * @return True when the domains match
	 */
	public static final boolean domainsMatch(String host, String domain, boolean ignoreLeadingDot) {
		boolean result;
		// A null or empty domain never matches, and this check also keeps charAt(0) below from
		// failing.
		if (domain == null || domain.length() == 0) {
			result = false; 
		}
		else {
			int l;
			int i;
			String suffix;

			if ((domain.charAt(0) == '.') || ignoreLeadingDot) {
				suffix = domain;
			}
			else {
				String[] parts = new String[1];
				StringHelper.initArray(parts, 0);
				parts[0] = "";
				StringHelper.concat(".", domain, parts);
				suffix = parts[0];
			}

			// For example, host "intranet" has no period and becomes "intranet.local" before every
			// comparison below, including the exact one.
			if ((host != null) && (host.length() > 2) && (SBStrUtils.stringIndexOf(SBStrUtils.stringSubstring(host, 2, ((host == null) ? 0 : host.length()) - 2), '.') < 1)) {
				String[] parts = new String[1];
				StringHelper.initArray(parts, 0);
				parts[0] = "";
				StringHelper.concat(host, ".local", parts);
				host = parts[0];
			}

			// The exact match compares against domain, not suffix, and ignores case.
			if (SBStrUtils.stringToLower(host).equals(SBStrUtils.stringToLower(domain))) {
				result = true;
			}
			else if ((domain.charAt(0) != '.') && (ignoreLeadingDot)) {
				result = false;
			}
			else {
				i = SBStrUtils.stringIndexOf(SBStrUtils.stringToUpper(host), SBStrUtils.stringToUpper(suffix));
				l = (suffix == null) ? 0 : suffix.length();
				result = (i > 0) && (((host == null) ? 0 : host.length()) - l + 1 == i);
			}
		}
		return result;
	}

	/**
	 * Unit finalization: disposes of the globals.
	 */
	private static void finalizeCookieMgr() {
		internalFinalize();
	}

	/**
	 * Disposes of the library globals.
	 */
	public static final void internalFinalize() {
		{
			// freeAndNil gets a one-element array so it can replace the reference. Copying
			// holder[0] back stores the outcome in GlobalCookies.
			Object[] holder = {GlobalCookies};
			SBUtils.freeAndNil(holder);
			GlobalCookies = (TElCookieManager) holder[0];
		}
	}

	/**
	 * Initializes the library globals.
	 */
	public static final void internalInitialize() {
		GlobalCookies = new TElCookieManager();
	}

}
