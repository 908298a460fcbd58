/*
 * Holds the properties of one WebDAV resource. readFromXML fills them from a response element that
 * carries an href and, unless href-only mode is set, propstat blocks with dates, size, resource
 * type, active locks and supported lock kinds. getFullURL turns a server-relative href into an
 * absolute URL using the owning client's base URL. lock, both unlock overloads and getIfHeader use
 * that URL together with the shared lock list FLocks. FURL must be set, as readFromXML does,
 * before getFullURL, lock or unlock run, and the no-argument constructor leaves the client and the
 * lock list null.
 */
package obnorix.DAVClient;

import java.util.BitSet;
import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;
import app.crypto.support.IndexBitSet;
import app.crypto.support.TextTransform;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/* WebDAV storage object */
public class TElWebDAVStorageObject extends EventSender
{
	/* ---- Protected members ---- */
	protected 
		String FContentLanguage;
	protected 
		String FContentType;
	/**
	 * Creation and modification dates keep the value SBUtils.dateTimeFromOADate(0.0) returns
	 * whenever readFromXML finds no parsable date.
	 */
	protected 
		Date FCreationDate;
	protected 
		String FDisplayName;
	protected 
		String FETag;
	protected 
		Date FLastModified;
	protected 
		String FResourceType;
	/**
	 * Both lock-support flags start false and are raised only by readFromXML's supportedlock scan;
	 * lock() makes no server request while both are false.
	 */
	protected 
		boolean FSupportsExclusiveLock;
	protected 
		boolean FSupportsSharedLock;
	/**
	 * When this href starts with '/', getFullURL takes the scheme, credentials, host and port from
	 * the client's base URL; otherwise it is returned as is.
	 */
	protected 
		String FURL;
	protected 
		TElWebDAVClient FStorage;
	/**
	 * Set only when readFromXML finds a collection whose full URL matches the parent URL; the
	 * display name then becomes "..".
	 */
	protected 
		boolean FBackLink;
	/* Size of the object in bytes */
	protected 
		long FContentLength;
	/**
	 * Starts as the constructor argument and may be shortened by readFromXML after each successful
	 * property read.
	 */
	protected 
		String FParentURL;
	protected 
		boolean FIsCollection;
	protected 
		boolean FIsAddressBook;
	/**
	 * Owned by this object: Destroy releases it, and clone_2 gives the copy the result of
	 * FLocks.clone_2() instead of this reference. readFromXML appends discovered locks and lock()
	 * appends created ones; neither unlock overload removes entries.
	 */
	protected 
		TElWebDAVLockList FLocks ;
	/**
	 * When true, readFromXML reads only the href and skips every propstat property.
	 */
	protected 
		boolean FHrefOnly;
	
	static {
		// Runs the empty helper once when the class loads.
		fpc_init_typed_consts_helper();
	}
	
	/* Releases the lock */
	public final void unlock(int aItemIndex)
	{
		/* Set of the valid lock indices */
		int lastIndex = FLocks.getCount() - 1;
		BitSet indices = new IndexBitSet(lastIndex + 1);
		indices.set(0, lastIndex + 1);
		if (indices.get(aItemIndex)) {
			FStorage.unlock(getFullURL(), FLocks.getLockByIndex(aItemIndex));
		}
	}
	
	/* Constructor of the object */
	public TElWebDAVStorageObject()
	{
	}
	
	/* Constructor of the class */
	public TElWebDAVStorageObject(TElWebDAVClient aStorage, String aParentURL)
	{
		// Content length starts at -1 and stays there when the server reports no getcontentlength.
		super();
		FStorage = aStorage;
		FBackLink = false;
		FContentLength = -1;
		FParentURL = aParentURL;
		FIsCollection = false;
		FIsAddressBook = false;
		FLocks = new TElWebDAVLockList();
	}
	
	/**
	 * Unlike the two-argument constructor, this one also sets FHrefOnly; the collection and
	 * address-book flags keep Java's default of false.
	 */
	public TElWebDAVStorageObject(TElWebDAVClient aStorage, String aParentURL, boolean Prop_HrefOnly)
	{
		FStorage = aStorage;
		FBackLink = false;
		FContentLength = -1;
		FParentURL = aParentURL;
		FLocks = new TElWebDAVLockList();
		FHrefOnly = Prop_HrefOnly;
	}
	
	/**
	 * Empty; called by the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/* Frees the resources occupied by the object */
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array, so FLocks is wrapped and then read back from the
		// slot after the call.
		Object [] tempObj = {FLocks};
		SBUtils.freeAndNil(tempObj);FLocks = (TElWebDAVLockList)tempObj[0];
		FParentURL = "";
	}
	
	/* Creates a clone of the current object */
	public TElWebDAVStorageObject clone_2()
	{
		TElWebDAVStorageObject __result;
		// The two-argument constructor builds a fresh lock list, which is released just below and
		// replaced by a clone of this object's list. Dates are assigned by reference, so both
		// objects hold the same Date instances.
		__result = new TElWebDAVStorageObject(FStorage, FParentURL);
		__result.FURL = FURL;
		__result.FCreationDate = FCreationDate;
		__result.FDisplayName = FDisplayName;
		__result.FContentLanguage = FContentLanguage;
		__result.FContentLength = FContentLength;
		__result.FContentType = FContentType;
		__result.FETag = FETag;
		__result.FLastModified = FLastModified;
		__result.FResourceType = FResourceType;
		__result.FIsCollection = FIsCollection;
		__result.FIsAddressBook = FIsAddressBook;
		__result.FSupportsExclusiveLock = FSupportsExclusiveLock;
		__result.FSupportsSharedLock = FSupportsSharedLock;
		__result.FBackLink = FBackLink;
		Object [] tempObj = {__result.FLocks};
		SBUtils.freeAndNil(tempObj);__result.FLocks = (TElWebDAVLockList)tempObj[0];
		__result.FLocks = FLocks.clone_2();
		__result.FHrefOnly = FHrefOnly;
		return __result;
	}
	
	/* Compares two WebDAV resource URLs */
	public final boolean compareURLs(String aURL1, String aURL2)
	{
		boolean __result;
		// parseURL returns its results through one-element arrays, one set per URL.
		String tmpURL1; String tmpURL2; String [] proto1 = new String[1]; String [] user1 = new String[1]; String [] passwd1 = new String[1]; String [] host1 = new String[1]; String [] path1 = new String[1]; String [] query1 = new String[1]; String [] frag1 = new String[1]; short [] port1 = new short[1]; String [] proto2 = new String[1]; String [] user2 = new String[1]; String [] passwd2 = new String[1]; String [] host2 = new String[1]; String [] path2 = new String[1]; String [] query2 = new String[1]; String [] frag2 = new String[1]; short [] port2 = new short[1]; boolean valid;
		tmpURL1 = "";
		tmpURL2 = "";
		/* Normalize the URLs */
		if (!SBStrUtils.stringEndsWith(aURL1, "/")) {
			tmpURL1 = aURL1;
		}
		else {
			// Only a URL that ends in '/' goes through stringRemove, with its full length as the
			// argument; any other URL is compared as given.
			tmpURL1 = SBStrUtils.stringRemove(aURL1, aURL1 == null ? 0 : aURL1.length());
		}
		if (!SBStrUtils.stringEndsWith(aURL2, "/")) {
			tmpURL2 = aURL2;
		}
		else {
			tmpURL2 = SBStrUtils.stringRemove(aURL2, aURL2 == null ? 0 : aURL2.length());
		}
		/* Split the URLs into components */
		proto1[0] = "";
		user1[0] = "";
		passwd1[0] = "";
		host1[0] = "";
		port1[0] = 0;
		path1[0] = "";
		query1[0] = "";
		frag1[0] = "";
		SBStrUtils.parseURL(tmpURL1, true, proto1, user1, passwd1, host1, port1, path1, query1, frag1);
		proto2[0] = "";
		user2[0] = "";
		passwd2[0] = "";
		host2[0] = "";
		port2[0] = 0;
		path2[0] = "";
		query2[0] = "";
		frag2[0] = "";
		SBStrUtils.parseURL(tmpURL2, true, proto2, user2, passwd2, host2, port2, path2, query2, frag2);
		/* Compare URL components */
		valid = SBStrUtils.stringEquals(proto1[0], proto2[0]) && SBStrUtils.stringEquals(host1[0], host2[0]) && port2[0] == port1[0] && SBStrUtils.stringEquals(query1[0], query2[0]) && SBStrUtils.stringEquals(path1[0], path2[0]) && SBStrUtils.stringEquals(frag1[0], frag2[0]);
		/* Release URL components */
		SBUtils.releaseString(proto1);
		SBUtils.releaseString(user1);
		SBUtils.releaseString(passwd1);
		SBUtils.releaseString(host1);
		SBUtils.releaseString(path1);
		SBUtils.releaseString(query1);
		SBUtils.releaseString(frag1);
		SBUtils.releaseString(proto2);
		SBUtils.releaseString(user2);
		SBUtils.releaseString(passwd2);
		SBUtils.releaseString(host2);
		SBUtils.releaseString(path2);
		SBUtils.releaseString(query2);
		SBUtils.releaseString(frag2);
		// Scheme, host, port, path, query and fragment must all match. User name and password are
		// parsed but not compared, so a URL with credentials matches the same URL without them.
		__result = valid;
		return __result;
	}
	
	/* Whether the object is the back link to the parent folder */
	public boolean getBackLink()
	{
		return FBackLink;
	}
	
	/* Is this object a collection resource? */
	public boolean getCollection()
	{
		return FIsCollection;
	}
	
	/* The name of the content language used in the body */
	public String getContentLanguage()
	{
		return FContentLanguage;
	}
	
	/* The size of the object */
	public long getContentLength()
	{
		return FContentLength;
	}
	
	/* The media type of the body of the object */
	public String getContentType()
	{
		return FContentType;
	}
	
	/* The creation date of the object */
	public Date getCreationDate()
	{
		return FCreationDate;
	}
	
	/* The display name of the object */
	public String getDisplayName()
	{
		return FDisplayName;
	}
	
	/* The entity tag that identifies the WebDAV resource */
	public String getETag()
	{
		return FETag;
	}
	
	/* The full URL of the resource */
	public final String getFullURL()
	{
		String __result;
		// FURL must be non-empty, because charAt(0) throws on an empty string.
		if (FURL.charAt(0) != '/') {
			__result = FURL;
		}
		else {
			String base; String [] proto = new String[1]; String [] user = new String[1]; String [] pass = new String[1]; String [] host = new String[1]; int port; String [] path = new String[1]; String [] par = new String[1]; String [] qs = new String[1]; short [] port2 = new short[1];
			base = FStorage.getBaseURL();
			proto[0] = "";
			user[0] = "";
			pass[0] = "";
			host[0] = "";
			port2[0] = 0;
			path[0] = "";
			qs[0] = "";
			par[0] = "";
			// Only the scheme, credentials, host and port come from the base URL; its path, query
			// and fragment are dropped and FURL becomes the whole path. For a base with host h,
			// port 8080 and path /dav/ and an FURL of /dav/a.txt, composeURL receives h, 8080 and
			// /dav/a.txt, not /dav/dav/a.txt.
			SBStrUtils.parseURL(base, true, proto, user, pass, host, port2, path, qs, par);
			// Masking with 0xFFFF reads the signed short as 0 to 65535. Port 40000, stored as
			// -25536, becomes 40000 before being narrowed back to short for composeURL.
			port = (int)(port2[0] & 0xFFFF & 0xFFFF);
			__result = SBStrUtils.composeURL(proto[0], user[0], pass[0], host[0], (short)port, FURL, "", "");
		}
		if (FIsCollection) {
			// Collections get a trailing slash through addSlash, whichever branch produced the
			// URL.
			__result = SBWebDAVClient.addSlash(__result);
		}
		return __result;
	}
	
	/* Gets the If HTTP headers from ordinary locks*/
	public final String getIfHeader(boolean aIncludeETag)
	{
		String __result;
		int i;
		int last;
		String [] item = new String[1];
		String [] total = new String[1];
		__result = "";
		// Each pass builds item[0] from "(", the lock's toString() text, an optional "[", ETag,
		// "]" part and ")". It then appends the item to the running result with no separator, so
		// an empty lock list gives an empty string.
		last = FLocks.getCount() - 1;
		i = -1;
		// Starting i at -1 and incrementing first visits indices 0 through last; an empty list
		// gives last = -1 and no passes.
		while ( i < last ) {
			i ++;
			item[0] = "";
			ArrayHelper.a(item, "(", FLocks.getLockByIndex(i).toString());
			if (aIncludeETag) {
				ArrayHelper.a(item, new String[] {item[0], "[", getETag(), "]"});
			}
			ArrayHelper.a(item, item[0], ")");
			total[0] = __result;
			ArrayHelper.a(total, __result, item[0]);
			__result = total[0];
		}
		return __result;
	}
	
	/* Is the object a CardDAV address book? */
	public boolean getIsAddressBook()
	{
		return FIsAddressBook;
	}
	
	/* The time/data when the object was last modified */
	public Date getLastModified()
	{
		return FLastModified;
	}
	
	/* List of the locks present on this object */
	public TElWebDAVLockList getLocks()
	{
		return FLocks;
	}
	
	/* The parent folder URL */
	public String getParentURL()
	{
		return FParentURL;
	}
	
	/* The resource type of the object */
	public String getResourceType()
	{
		return FResourceType;
	}
	
	/* The WebDAV client that hosts the object */
	public TElWebDAVClient getStorage()
	{
		return FStorage;
	}
	
	/* Support of the exclusive locks */
	public boolean getSupportsExclusiveLock()
	{
		return FSupportsExclusiveLock;
	}
	
	/* Support of shared locks */
	public boolean getSupportsSharedLock()
	{
		return FSupportsSharedLock;
	}
	
	/* URL of the resource */
	public String getURL()
	{
		return FURL;
	}
	
	/* Creates a lock on the resource */
	public final TElWebDAVLock lock(TSBWebDAVLockScope aScope, TSBWebDAVDepth aDepth, int aTimeout)
	{
		TElWebDAVLock __result;
		__result = null;
		// Returns null without a server request when readFromXML found no supported lock kind; the
		// requested scope itself is not checked against the matching flag.
		if (!FSupportsExclusiveLock && !FSupportsSharedLock) {
			return __result;
		}
		// The lock owner comes from the client, not from the caller.
		__result = FStorage.lock(getFullURL(), FStorage.getOwner(), aScope, aDepth, aTimeout);
		/* The lock has been created */
		if (__result != null) {
			// Only a lock the client returned is recorded, so unlock() and getIfHeader include it
			// afterwards.
			FLocks.add(__result);
		}
		return __result;
	}
	
	/* Reads the storage object from the XML representation of its properties */
	public boolean readFromXML(TElXMLDOMNode aNode)
	{
		boolean __result;
		__result = false;
		TElXMLDOMNode davprop; TElXMLDOMElement element; TElXMLDOMElement element2; TElXMLDOMElement element3; TElXMLDOMElement activelock; TElXMLDOMElement owner; TSBWebDAVLockScope scope; String owner_str;
		String token; String root; long timeout; TSBWebDAVDepth depth; TElWebDAVLock newlock; TElXMLDOMElement lockToken; TElXMLDOMElement lockRoot; TElXMLDOMElement hrefElement;
		scope = TSBWebDAVLockScope.wlsExclusive;
		depth = TSBWebDAVDepth.wddZero;
		TElDumper dumperRef = SBDumper.Dumper;
		// Trace text is built only when a dumper exists and its level ordinal is nonzero, so
		// getOuterXML is skipped otherwise.
		if (dumperRef != null && dumperRef.getLevel().fpcOrdinal() != 0) {
			String [] message = new String[1];
			message[0] = "";
			ArrayHelper.a(message, "Node: ", aNode.getOuterXML());
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlTrace,
				"DAVClient",
				"SBWebDAVClient",
				"TElWebDAVStorageObject",
				"ReadFromXML",
				message[0]
			);
		}
		// aNode is cast to an element. The href child is required in both modes, and a missing
		// href raises error 178177.
		element = (TElXMLDOMElement)(aNode);
		element3 = SBXMLUtils.findChildElementByLocalName(element, "href");
		if (element3 == null) {
			throw new EElWebDAVClientError(178177, "Invalid XML structure");
		}
		FURL = SBWebDAVClient.decodeXMLURL(element3.getTextContent());
		// In href-only mode the method returns true right after setting FURL, leaving every other
		// property as it was.
		if (!FHrefOnly) {
			davprop = SBXMLUtils.findChildElementByLocalName(element, "propstat");
			/* <propstat> not found */
			if (davprop == null) {
				throw new EElWebDAVClientError(178177, "Invalid XML structure");
			}
			// Walks propstat and its following siblings until one has a status that, uppercased,
			// starts with HTTP/1.1 200. If none qualifies, false is returned with FURL already
			// updated.
			while ( davprop != null ) {
				element2 = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(davprop), "status");
				if (element2 != null && SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(element2.getTextContent()), "HTTP/1.1 200")) {
					break;
				}
				davprop = davprop.getNextSibling();
			}
			if (davprop == null) {
				return __result;
			}
			element2 = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(davprop), "prop");
			if (element2 == null) {
				throw new EElWebDAVClientError(178177, "Invalid XML structure");
			}
			// This date acts as a not-parsed marker. The ISO parser is tried only when sbPos
			// reports the '-' at a position above 1, and the HTTP-date parser runs whenever the
			// marker is still in place, for instance after an ISO failure. Parse errors are
			// swallowed unless defaultExceptionHandler returns true, in which case they are
			// rethrown.
			FCreationDate = SBUtils.dateTimeFromOADate(0.0);
			element3 = SBXMLUtils.findChildElement(element2, "creationdate", "DAV:", "");
			if (element3 != null) {
				if (SBStrUtils.sbPos(TextTransform.a("-"), ArrayHelper.b(element3.getTextContent())) > 1) {
					try {
						FCreationDate = SBWebDAVCommon.isoTimeToDateTime(element3.getTextContent());
					}
					catch (Exception _e) {
						if (SBBaseClasses.defaultExceptionHandler(_e))
							throw _e;
					}
				}
				if (FCreationDate.compareTo(SBUtils.dateTimeFromOADate(0.0)) == 0) {
					try {
						FCreationDate = TElHTTPUtils.httpTimeToDateTime(element3.getTextContent());
					}
					catch (Exception _e) {
						if (SBBaseClasses.defaultExceptionHandler(_e))
							throw _e;
					}
				}
			}
			element3 = SBXMLUtils.findChildElement(element2, "displayname", "DAV:", "");
			/* Use the resource name from the URL as display name if the server skipped it */
			if (element3 == null) {
				FDisplayName = SBWebDAVCommon.urlExtractResourceName(FURL);
			}
			else {
				FDisplayName = element3.getTextContent();
			}
			element3 = SBXMLUtils.findChildElement(element2, "getcontentlanguage", "DAV:", "");
			// Language, type and ETag are overwritten only when their elements exist, so earlier
			// values survive when the server omits them.
			if (element3 != null) {
				FContentLanguage = element3.getTextContent();
			}
			element3 = SBXMLUtils.findChildElement(element2, "getcontentlength", "DAV:", "");
			if (element3 != null) {
				// A non-numeric length becomes error 178177, unless defaultExceptionHandler asks
				// for the original exception to be rethrown.
				try {
					FContentLength = (long)(SBStrUtils.strToInt64(element3.getTextContent()));
				}
				catch (Exception _e) {
					if (!SBBaseClasses.defaultExceptionHandler(_e)) {
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					}
					else {
						throw _e;
					}
				}
			}
			element3 = SBXMLUtils.findChildElement(element2, "getcontenttype", "DAV:", "");
			if (element3 != null) {
				FContentType = element3.getTextContent();
			}
			element3 = SBXMLUtils.findChildElement(element2, "getetag", "DAV:", "");
			if (element3 != null) {
				FETag = element3.getTextContent();
			}
			// Same two-stage parse as the creation date, with the same marker value.
			FLastModified = SBUtils.dateTimeFromOADate(0.0);
			element3 = SBXMLUtils.findChildElement(element2, "getlastmodified", "DAV:", "");
			if (element3 != null) {
				if (SBStrUtils.sbPos(TextTransform.a("-"), ArrayHelper.b(element3.getTextContent())) > 1) {
					try {
						FLastModified = SBWebDAVCommon.isoTimeToDateTime(element3.getTextContent());
					}
					catch (Exception _e) {
						if (SBBaseClasses.defaultExceptionHandler(_e))
							throw _e;
					}
				}
				if (FLastModified.compareTo(SBUtils.dateTimeFromOADate(0.0)) == 0) {
					try {
						FLastModified = TElHTTPUtils.httpTimeToDateTime(element3.getTextContent());
					}
					catch (Exception _e) {
						if (SBBaseClasses.defaultExceptionHandler(_e))
							throw _e;
					}
				}
			}
			element3 = SBXMLUtils.findChildElement(element2, "resourcetype", "DAV:", "");
			if (element3 != null) {
				// FResourceType keeps the raw inner XML. The collection test needs a collection
				// child in the DAV: namespace, and the address-book test needs an addressbook
				// child in the CardDAV namespace. Without resourcetype, all three are reset.
				FResourceType = element3.getInnerXML();
				if (SBXMLUtils.findChildElement(element3, "collection", "DAV:", "") == null) {
					FIsCollection = false;
				}
				else {
					FIsCollection = true;
				}
				if (SBXMLUtils.findChildElement(element3, "addressbook", "urn:ietf:params:xml:ns:carddav", "") != null) {
					FIsAddressBook = true;
				}
				else {
					FIsAddressBook = false;
				}
			}
			else {
				FResourceType = "";
				FIsCollection = false;
				FIsAddressBook = false;
			}
			element3 = SBXMLUtils.findChildElement(element2, "lockdiscovery", "DAV:", "");
			if (element3 != null) {
				davprop = element3.getFirstChild();
				/* Token and root keep their values from the previous lock entry */
				root = "";
				token = "";
				// Only children whose lowercased local name is activelock are read; others are
				// skipped by the sibling step at the loop end. Each lock needs lockscope holding
				// exclusive or shared, plus depth, owner and timeout, or error 178177 is raised.
				while ( davprop != null ) {
					if (ArrayHelper.a(SBStrUtils.lowerCase(davprop.getLocalName()), "activelock") == 0) {
						element = (TElXMLDOMElement)(davprop);
						activelock = SBXMLUtils.findChildElementByLocalName(element, "lockscope");
						if (activelock == null) {
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						}
						if (SBXMLUtils.findChildElementByLocalName(activelock, "exclusive") == null) {
							if (SBXMLUtils.findChildElementByLocalName(activelock, "shared") == null) {
								throw new EElWebDAVClientError(178177, "Invalid XML structure");
							}
							scope = TSBWebDAVLockScope.wlsShared;
						}
						else {
							scope = TSBWebDAVLockScope.wlsExclusive;
						}
						// Depth, owner and timeout are looked up under the parent of the
						// previously found child, which is the activelock element, so all three
						// are siblings of lockscope.
						activelock = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(activelock.getParentNode()), "depth");
						if (activelock == null) {
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						}
						try {
							depth = SBWebDAVCommon.strToDepth(activelock.getTextContent());
						}
						catch (Exception _e) {
							if (!SBBaseClasses.defaultExceptionHandler(_e)) {
								throw new EElWebDAVClientError(178177, "Invalid XML structure");
							}
							else {
								throw _e;
							}
						}
						/* Processing the <owner> node */
						activelock = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(activelock.getParentNode()), "owner");
						if (activelock == null) {
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						}
						owner = SBXMLUtils.findChildElementByLocalName(activelock, "href");
						if (owner == null) {
							// Without an href child, the owner is the element's whole text
							// content.
							owner_str = activelock.getTextContent();
						}
						else {
							owner_str = SBWebDAVClient.decodeXMLURL(owner.getTextContent());
						}
						/* Processing the <timeout> node */
						activelock = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(activelock.getParentNode()), "timeout");
						if (activelock == null) {
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						}
						try {
							timeout = TElWebDAVLock.stringToTimeout(activelock.getTextContent());
						}
						catch (Exception _e) {
							if (!SBBaseClasses.defaultExceptionHandler(_e)) {
								throw new EElWebDAVClientError(178177, "Invalid XML structure");
							}
							else {
								throw _e;
							}
						}
						/* Processing the <locktoken> node */
						davprop = activelock.getParentNode();
						activelock = (TElXMLDOMElement)(davprop);
						lockToken = SBXMLUtils.findChildElementByLocalName(activelock, "locktoken");
						if (lockToken != null) {
							hrefElement = SBXMLUtils.findChildElementByLocalName(lockToken, "href");
							if (hrefElement == null) {
								token = activelock.getTextContent();
							}
							else {
								token = SBWebDAVClient.decodeXMLURL(hrefElement.getTextContent());
							}
						}
						/* Processing the <lockroot> node */
						lockRoot = SBXMLUtils.findChildElementByLocalName(activelock, "lockroot");
						if (lockRoot != null) {
							hrefElement = SBXMLUtils.findChildElementByLocalName(lockRoot, "href");
							if (hrefElement == null) {
								throw new EElWebDAVClientError(178177, "Invalid XML structure");
							}
							root = SBWebDAVClient.decodeXMLURL(hrefElement.getTextContent());
						}
						// A lock with no lockroot and no earlier root is recorded against this
						// object's full URL, which relies on FURL having been set above.
						if (SBStrUtils.stringIsEmpty(root)) {
							root = getFullURL();
						}
						newlock = new TElWebDAVLock(root, owner_str, scope, depth, timeout, token);
						// Locks are appended to whatever FLocks already holds, so reading the same
						// element twice records its locks twice.
						FLocks.add(newlock);
					}
					davprop = davprop.getNextSibling();
				}
			}
			element3 = SBXMLUtils.findChildElement(element2, "supportedlock", "DAV:", "");
			// Each lockentry raises the flags from its lockscope child if present, otherwise from
			// the entry itself. Flags are never lowered inside the loop, so one entry supporting a
			// kind is enough. A missing or empty supportedlock clears both flags.
			if (element3 != null && element3.hasChildNodes()) {
				davprop = element3.getFirstChild();
				while ( davprop != null ) {
					if (ArrayHelper.a(SBStrUtils.lowerCase(davprop.getLocalName()), "lockentry") == 0) {
						element2 = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(davprop), "lockscope");
						if (element2 == null) {
							if (davprop.findNode("exclusive") != null) {
								FSupportsExclusiveLock = true;
							}
							if (davprop.findNode("shared") != null) {
								FSupportsSharedLock = true;
							}
						}
						else {
							if (element2.findNode("exclusive") != null) {
								FSupportsExclusiveLock = true;
							}
							if (element2.findNode("shared") != null) {
								FSupportsSharedLock = true;
							}
						}
					}
					davprop = davprop.getNextSibling();
				}
			}
			else {
				FSupportsExclusiveLock = false;
				FSupportsSharedLock = false;
			}
			// The back link is recognised through compareURLs, so a differing user name or
			// password does not prevent the match.
			if (FIsCollection && compareURLs(getFullURL(), FParentURL)) {
				FDisplayName = "..";
				FBackLink = true;
			}
			/* Cutting the last part of the URL */
			if (ArrayHelper.a(FParentURL, FStorage.getBaseURL()) != 0) {
				FParentURL = SBWebDAVCommon.urlExtractParent(FParentURL);
			}
		}
		__result = true;
		return __result;
	}
	
	/* Removes all locks created on the object */
	public final void unlock()
	{
		int i;
		int last;
		last = FLocks.getCount() - 1;
		i = -1;
		while ( i < last ) {
			i ++;
			// Each lock is released through the client with this object's full URL. The list is
			// not emptied, so getLocks and getIfHeader still report those locks afterwards.
			FStorage.unlock(getFullURL(), FLocks.getLockByIndex(i));
		}
	}
}
