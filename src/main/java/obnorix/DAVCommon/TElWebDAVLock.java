/*
 * Represents one WebDAV write lock: a target URL, owner, scope, depth, timeout in seconds and
 * opaque token, plus an absolute expiry instant taken from the clock at construction or refresh.
 * Locks are built by the constructor or by loadFromXML from a parent of an activelock element, and
 * are written back through toXML or saveToXML, which report the remaining lifetime from getTTL
 * rather than the original timeout. getHeaderValue and getIfHeader format the token for request
 * headers. locksURL, compatibleWith and conflictsWith compare locks by scope and depth, and
 * beginUse and endUse form a claim flag that callers must pair.
 */
package obnorix.DAVCommon;

import java.util.Date;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVLock extends EventSender
{
	protected String FURL;
	protected String FOwner;
	protected TSBWebDAVLockScope  FScope;
	protected TSBWebDAVDepth  FDepth;
	/**
	 * Requested lifetime in seconds as passed to the constructor; refresh moves the expiry but
	 * leaves this value unchanged.
	 */
	protected long FTimeout;
	protected String FToken;
	/**
	 * Sticky flag: it is set by unlock or by the first getUnlocked call after expiry and is never
	 * cleared again, not even by refresh.
	 */
	protected boolean FUnlocked;
	protected boolean FInUse;
	/**
	 * Absolute expiry instant, compared with the current UTC time in whole Unix seconds by getTTL
	 * and getUnlocked.
	 */
	protected Date FUnlockTime;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final EventSender clone_2()
	{
		EventSender result = null;
		TElWebDAVLock lock;
		// The constructor computes a fresh expiry from now, so the original's unlock time is
		// copied over it below; the unlocked flag is not copied and starts false in the copy.
		lock = new TElWebDAVLock(FURL, FOwner, FScope, FDepth, FTimeout, FToken);
		lock.FInUse = FInUse;
		lock.FUnlockTime = FUnlockTime;
		result = lock;
		return result;
	}

	public final boolean compatibleWith(TElWebDAVLock Sender)
	{
		boolean result = false;
		// True only when both locks are shared; an exclusive scope on either side makes them
		// incompatible.
		result = (FScope.fpcOrdinal() == TSBWebDAVLockScope.wlsShared.fpcOrdinal()) && (Sender.getScope().fpcOrdinal() == TSBWebDAVLockScope.wlsShared.fpcOrdinal());
		return result;
	}

	public final boolean conflictsWith(TElWebDAVLock Sender)
	{
		boolean result = false;
		// Only the other lock's scope and coverage matter here: it conflicts when it is exclusive
		// and its URL and depth cover this lock's URL, whatever this lock's own scope is.
		result = (Sender.getScope().fpcOrdinal() == TSBWebDAVLockScope.wlsExclusive.fpcOrdinal()) && Sender.locksURL(FURL);
		return result;
	}

	public final void endUse()
	{
		FInUse = false;
	}

	/**
	 * Returns the value of the lock's Depth property.
	 */
	public TSBWebDAVDepth getDepth()
	{
		TSBWebDAVDepth result;
result = TSBWebDAVDepth.wddZero;
		result = FDepth;
		return result;
	}

	/**
	 * Returns the lock's HTTP header value.
	 *
	 * <p>The token is enclosed in angle brackets unless it already starts with one.</p>
	 */
	public final String getHeaderValue()
	{
		String result;
		// Example: token abc gives <abc>, while token <abc> is returned unchanged.
		if (!(SBStrUtils.stringStartsWith(FToken, "<")))
		{
			String[] ss = {""};
			ArrayHelper.concatAll(ss, new String[] {"<", FToken, ">"});
			result = ss[0];
		}
		else
			result = FToken;
		return result;
	}

	/**
	 * Builds the parenthesised If header form: abc gives (<abc>), and <abc> also gives (<abc>).
	 */
	public final String getIfHeader()
	{
		String result;
		String[] ss = {""};
		if (!(SBStrUtils.stringStartsWith(FToken, "<")))
			ArrayHelper.concatAll(ss, new String[] {"(<", FToken, ">)"});
		else
			ArrayHelper.concatAll(ss, new String[] {"(", FToken, ")"});
		result = ss[0];
		return result;
	}

	/**
	 * Returns a Boolean value indicating if the lock is already used by another operation.
	 *
	 * <p>If <b>True</b> the lock is used by another operation; <b>False</b> otherwise.</p>
	 */
	public boolean getInUse()
	{
		boolean result;
		result = FInUse;
		return result;
	}

	public String getOwner()
	{
		String result;
		result = FOwner;
		return result;
	}

	/**
	 * Returns the lock's scope.
	 */
	public TSBWebDAVLockScope  getScope()
	{
		TSBWebDAVLockScope  result;
result = TSBWebDAVLockScope.wlsExclusive;
		result = FScope;
		return result;
	}

	public final long getTTL()
	{
		long result = 0;
		long Now;
		Now = SBUtils.dateTimeToUnixTime(SBUtils.utcNow());
		// Seconds left until expiry, clamped at zero so an expired lock reports 0 rather than a
		// negative number.
		result = SBUtils.dateTimeToUnixTime(FUnlockTime) - Now;
		if (result < 0)
			result = 0;
		return result;
	}

	/**
	 * Returns the timeout value (in seconds) of the lock.
	 */
	public long getTimeout()
	{
		long result;
		result = FTimeout;
		return result;
	}

	/**
	 * Returns exactly the same text as getIfHeader.
	 */
	public final String getToIfHeader()
	{
		String result;
		result = getIfHeader();
		return result;
	}

	/**
	 * Returns the lock's opaque token.
	 */
	public String getToken()
	{
		String result;
		result = FToken;
		return result;
	}

	/**
	 * Returns the lock's target object URL.
	 */
	public String getURL()
	{
		String result;
		result = FURL;
		return result;
	}

	/**
	 * Expiration time for the lock.
	 */
	public Date getUnlockTime()
	{
		Date result;
		result = FUnlockTime;
		return result;
	}

	/**
	 * Returns if the lock has been unlocked or has expired.
	 *
	 * <p>If this function returns True, the lock may not be used.</p>
	 */
	public final boolean getUnlocked()
	{
		boolean result = false;
		long Now;
		Now = SBUtils.dateTimeToUnixTime(SBUtils.utcNow());
		// The comparison uses whole Unix seconds, so a lock is treated as expired once its unlock
		// second is reached.
		if (SBUtils.dateTimeToUnixTime(FUnlockTime) - Now <= 0)
			FUnlocked = true;
		result = FUnlocked;
		return result;
	}

	public final boolean locksURL(String URL)
	{
		boolean result = false;
		// Depth zero covers only the lock's own path, and infinity also covers any child path; the
		// constructor accepts only these two depths, and any other value throws here.
		if (FDepth.fpcOrdinal() == TSBWebDAVDepth.wddZero.fpcOrdinal())
			result = SBWebDAVCommon.urlComparePaths(FURL, URL);
		else
			if (FDepth.fpcOrdinal() == TSBWebDAVDepth.wddInfinity.fpcOrdinal())
				result = SBWebDAVCommon.urlComparePaths(FURL, URL) || SBWebDAVCommon.urlChild(FURL, URL);
			else
				throw new EElWebDAVError("Internal error");
		return result;
	}

	public final void refresh(long timeout)
	{
		long Now;
		// Moves the expiry to now plus the given seconds; FTimeout keeps its original value and
		// FUnlocked is not reset.
		Now = SBUtils.dateTimeToUnixTime(SBUtils.utcNow());
		FUnlockTime = SBUtils.unixTimeToDateTime(Now + timeout);
	}

	public final void saveToXML(TElXMLDOMDocument Doc, TElXMLDOMNode Node, boolean fullInfo, boolean encodeURL)
	{
		TElXMLDOMElement lockEl = null;
		// The new element takes the parent node's namespace prefix, and the extra URL encoding
		// flag is always passed as false from here.
		lockEl = SBXMLUtils.parseElementFromXMLString(toXML(fullInfo, Node.getPrefix(), encodeURL, false), Doc);
		Node.appendChild(lockEl);
	}

	@Override
	public String toString()
	{
		String result;
		result = getHeaderValue();
		return result;
	}

	public final String toXML(boolean fullInfo, String nsPrefix, boolean encodeURL, boolean urlEncodeFlag)
	{
		String result = SBStrUtils.EmptyString;
		String token;
		String status;
		String URL;
		URL = FURL;
		// urlEncodeFlag only matters when encodeURL is true.
		if (encodeURL)
			URL = SBWebDAVCommon.urlEncodeEx(URL, urlEncodeFlag);
		if ((nsPrefix == null ? 0 : nsPrefix.length()) > 0)
		{
			String[] ss = {""};
			// Without fullInfo the locktoken href is left empty, so the token itself is not
			// written out.
			if (fullInfo == false)
				ArrayHelper.concatAll(ss, new String[] {"<", nsPrefix, ":locktoken><", nsPrefix, ":href></", nsPrefix, ":href></", nsPrefix, ":locktoken>"});
			else
				ArrayHelper.concatAll(ss, new String[] {"<", nsPrefix, ":locktoken><", nsPrefix, ":href>", FToken, "</", nsPrefix, ":href></", nsPrefix, ":locktoken>"});
			token = ss[0];
			String[] ss1 = {""};
			// The timeout comes from the remaining TTL, not from FTimeout; the long is cast to
			// int, and a TTL of 0 is written as Infinite by timeoutToString.
			ArrayHelper.concatAll(ss1, new String[] {
				"<", nsPrefix, ":activelock><", nsPrefix, ":locktype><", nsPrefix, ":write/></", nsPrefix, ":locktype>",
				"<", nsPrefix, ":lockscope><", nsPrefix, ":", SBWebDAVCommon.scopeToStr(FScope), "/></", nsPrefix, ":lockscope>",
				"<", nsPrefix, ":depth>", SBWebDAVCommon.depthToStr(FDepth), "</", nsPrefix, ":depth>",
				"<", nsPrefix, ":owner>", "<", nsPrefix, ":href>", FOwner, "</", nsPrefix, ":href>", "</", nsPrefix, ":owner>",
				"<", nsPrefix, ":timeout>", timeoutToString((int) getTTL()), "</", nsPrefix, ":timeout>",
				token,
				"<", nsPrefix, ":lockroot><", nsPrefix, ":href>", URL, "</", nsPrefix, ":href></", nsPrefix, ":lockroot>",
				"</", nsPrefix, ":activelock>"});
			status = ss1[0];
		}
		else
		{
			// With no prefix the same structure is built with unqualified element names.
			if (fullInfo == false)
				token = "<locktoken><href></href></locktoken>";
			else
			{
				String[] ss = {""};
				ArrayHelper.concatAll(ss, new String[] {"<locktoken><href>", FToken, "</href></locktoken>"});
				token = ss[0];
			}
			String[] ss = {""};
			ArrayHelper.concatAll(ss, new String[] {
				"<activelock><locktype><write/></locktype><lockscope><", SBWebDAVCommon.scopeToStr(FScope), "/></lockscope>",
				"<depth>", SBWebDAVCommon.depthToStr(FDepth), "</depth>",
				"<owner><href>", FOwner, "</href></owner>",
				"<timeout>", timeoutToString((int) getTTL()), "</timeout>",
				token,
				"<lockroot><href>", URL, "</href></lockroot>",
				"</activelock>"});
			status = ss[0];
		}
		result = status;
		return result;
	}

	/**
	 * Marks the lock as unlocked.
	 */
	public final void unlock()
	{
		// After this call getUnlocked returns true for the rest of the object's life.
		FUnlocked = true;
	}

	/**
	 * Claims the lock for one operation: returns true and sets the flag only if it was free, while
	 * false means another user holds it until endUse.
	 */
	public final boolean beginUse()
	{
		boolean result = false;
		if (!(FInUse))
		{
			result = true;
			FInUse = true;
		}
		else
			result = false;
		return result;
	}

	/**
	 * Loads information about a WebDAV lock from an XML structure.
	 *
	 * <p>Fills in the object URL, owner, lock scope, lock depth, time period, and the lock token from the
	 * specified element.</p>
	 */
	public static TElWebDAVLock loadFromXML(TElXMLDOMElement Node)
	{
		TElWebDAVLock result = null;
		TElXMLDOMElement activeLockEl;
		TElXMLDOMElement tmpEl;
		TElXMLDOMElement lockRootEl;
		TElXMLDOMElement lockTokenEl;
		String lockTokenStr;
		TElXMLDOMElement lockScopeEl;
		TSBWebDAVLockScope wlsScope = TSBWebDAVLockScope.wlsExclusive;
		TElXMLDOMElement depthEl;
		TSBWebDAVDepth wddDepth = TSBWebDAVDepth.wddZero;
		TElXMLDOMElement timeoutEl;
		long timeout;
		String lockURL;
		String owner;
		// Node must be the parent of activelock, not activelock itself; each missing required
		// child raises the same structure error.
		activeLockEl = SBXMLUtils.findChildElementByLocalName(Node, "activelock");
		if (activeLockEl == null)
			throw new EElWebDAVError(178178, "Invalid serialized XML structure");
		// lockroot
		lockRootEl = SBXMLUtils.findChildElementByLocalName(activeLockEl, "lockroot");
		if (lockRootEl == null)
			throw new EElWebDAVError(178178, "Invalid serialized XML structure");
		tmpEl = SBXMLUtils.findChildElementByLocalName(lockRootEl, "href");
		if (tmpEl == null)
			throw new EElWebDAVError(178178, "Invalid serialized XML structure");
		lockURL = tmpEl.getInnerXML();
		// owner
		lockRootEl = SBXMLUtils.findChildElementByLocalName(activeLockEl, "owner");
		if (lockRootEl == null)
			throw new EElWebDAVError(178178, "Invalid serialized XML structure");
		tmpEl = SBXMLUtils.findChildElementByLocalName(lockRootEl, "href");
		if (tmpEl != null)
			owner = tmpEl.getInnerXML();
		else
			owner = lockRootEl.getInnerXML();
		// locktoken
		lockTokenEl = SBXMLUtils.findChildElementByLocalName(activeLockEl, "locktoken");
		if (lockTokenEl == null)
			throw new EElWebDAVError(178178, "Invalid serialized XML structure");
		tmpEl = SBXMLUtils.findChildElementByLocalName(lockTokenEl, "href");
		if (tmpEl != null)
			lockTokenStr = tmpEl.getInnerXML();
		else
			lockTokenStr = lockTokenEl.getInnerXML();
		// lockscope
		lockScopeEl = SBXMLUtils.findChildElementByLocalName(activeLockEl, "lockscope");
		if (lockScopeEl == null)
			throw new EElWebDAVError(178178, "Invalid serialized XML structure");
		// Scope and depth are parsed from the element's raw inner XML, including any child markup.
		wlsScope = SBWebDAVCommon.strToScope(lockScopeEl.getInnerXML());
		// depth
		depthEl = SBXMLUtils.findChildElementByLocalName(activeLockEl, "depth");
		if (depthEl == null)
			throw new EElWebDAVError(178178, "Invalid serialized XML structure");
		wddDepth = SBWebDAVCommon.strToDepth(depthEl.getInnerXML());
		// timeout
		timeoutEl = SBXMLUtils.findChildElementByLocalName(activeLockEl, "timeout");
		if (timeoutEl == null)
			throw new EElWebDAVError(178178, "Invalid serialized XML structure");
		// Only the timeout text is restored, so the new lock's expiry counts from the moment of
		// loading, not from when it was saved.
		timeout = stringToTimeout(timeoutEl.getInnerXML());
		result = new TElWebDAVLock(lockURL, owner, wlsScope, wddDepth, timeout, lockTokenStr);
		return result;
	}

	public static String readTokenFromXML(TElStream Stream)
	{
		String result = SBStrUtils.EmptyString;
		TElXMLDOMDocument Doc = new TElXMLDOMDocument();
		try
		{
			Doc.loadFromStream(Stream);
			if (!(Doc.hasChildNodes()))
				throw new EElWebDAVError(178177, "Invalid XML structure");
			// The path runs from the document element to lockdiscovery, activelock, locktoken and
			// then an optional href; any missing step throws.
			TElXMLDOMElement ld = SBXMLUtils.findChildElementByLocalName(Doc.getDocumentElement(), "lockdiscovery");
			if (ld == null)
				throw new EElWebDAVError(178177, "Invalid XML structure");
			TElXMLDOMElement al = SBXMLUtils.findChildElementByLocalName(ld, "activelock");
			if (al == null)
				throw new EElWebDAVError(178177, "Invalid XML structure");
			TElXMLDOMElement tel = SBXMLUtils.findChildElementByLocalName(al, "locktoken");
			if (tel == null)
				throw new EElWebDAVError(178177, "Invalid XML structure");
			TElXMLDOMElement href = SBXMLUtils.findChildElementByLocalName(tel, "href");
			if (href != null)
				result = href.getInnerXML();
			else
				result = tel.getInnerXML();
		}
		finally
		{
			// The document is freed whether parsing succeeds or throws.
			Object[] os = {Doc};
			SBUtils.freeAndNil(os);
			Doc = (TElXMLDOMDocument) os[0];
		}
		return result;
	}

	public static long stringToTimeout(String s)
	{
		long result = 0;
		try
		{
			s = SBStrUtils.lowerCase(s);
			// When stringIndexOf reports infinite or infinity at index 1 or more in the
			// lower-cased text, a fixed large value is used; otherwise the text after the first
			// hyphen is parsed, so Second-3600 gives 3600.
			if ((SBStrUtils.stringIndexOf(s, "infinite") >= 1) || (SBStrUtils.stringIndexOf(s, "infinity") >= 1))
				result = 4100000000L;
			else
				result = SBStrUtils.strToInt64(SBStrUtils.stringSubstring(s, SBStrUtils.stringIndexOf(s, '-') + 1));
		}
		catch (Exception Ex)
		{
			// A parse failure becomes an Invalid timeout error unless the default handler returns
			// true, in which case the original exception is rethrown.
			if (!SBBaseClasses.defaultExceptionHandler(Ex))
				throw new EElWebDAVError(178691, "Invalid timeout");
			else
				throw Ex;
		}
		return result;
	}

	public static String timeoutToString(int Value)
	{
		String result = SBStrUtils.EmptyString;
		// Zero or a negative value gives Infinite; 3600 gives Second-3600.
		if (Value > 0)
		{
			String[] ss = {""};
			ArrayHelper.concatPair(ss, "Second-", SBStrUtils.intToStr(Value));
			result = ss[0];
		}
		else
			result = "Infinite";
		return result;
	}

	/**
	 * Leaves every field unset, including depth and scope, which locksURL and the comparison
	 * methods read.
	 */
	public TElWebDAVLock()
	{
		super();
	}

	/**
	 * Constructs an instance of TElWebDAVLock.
	 */
	public TElWebDAVLock(String aURL, String AOwner, TSBWebDAVLockScope  aScope, TSBWebDAVDepth  aDepth, long aTimeout, String aToken)
	{
		super();
		// Only depth zero or infinity is accepted; locksURL relies on this.
		if ((aDepth.fpcOrdinal() != TSBWebDAVDepth.wddZero.fpcOrdinal()) && (aDepth.fpcOrdinal() != TSBWebDAVDepth.wddInfinity.fpcOrdinal()))
			throw new EElWebDAVError(178689, "Invalid depth parameter");
		FURL = aURL;
		FOwner = AOwner;
		FScope = aScope;
		FDepth = aDepth;
		FTimeout = aTimeout;
		FToken = aToken;
		FUnlocked = false;
		FInUse = false;
		long Now;
		Now = SBUtils.dateTimeToUnixTime(SBUtils.utcNow());
		// Expiry is now plus aTimeout seconds in Unix time.
		FUnlockTime = SBUtils.unixTimeToDateTime(FTimeout + Now);
	}

	@Override
	public void Destroy()
	{
		FURL = "";
		FOwner = "";
		FToken = "";
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
