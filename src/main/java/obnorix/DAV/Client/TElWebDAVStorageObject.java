/*
 * Models one resource from a WebDAV multistatus response: readFromXML fills its properties,
 * lock-support flags and active locks from a DAV:response element, then fixes up the parent URL.
 * The owning TElWebDAVClient supplies the base URL used to expand path-only hrefs in getFullURL,
 * and it performs the lock and unlock requests issued by lock and unlock. Locks are kept in
 * FLocks, which lock appends to and getIfHeader turns into If-header text. compareURLs decides
 * whether a parsed collection is the folder being listed, which makes it a ".." back link.
 */
package obnorix.DAV.Client;

import app.crypto.support.AnsiString;
import app.crypto.support.AlgorithmBitSet;
import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import java.util.BitSet;
import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVStorageObject extends DestructibleObject
{

	protected String FContentLanguage;
	protected String FContentType;
	protected Date FCreationDate;
	protected String FDisplayName;
	protected String FETag;
	protected Date FLastModified;
	protected String FResourceType;
	protected boolean FSupportsExclusiveLock;
	protected boolean FSupportsSharedLock;
	/**
	 * Decoded href of the resource, either absolute or a path starting with '/'; getFullURL
	 * expands the path form against the storage base URL.
	 */
	protected String FURL;
	protected TElWebDAVClient FStorage;
	/**
	 * True only for a collection whose full URL matches the URL it was listed from, i.e. the
	 * listed folder itself shown as "..".
	 */
	protected boolean FBackLink;
	/**
	 * -1 means the server sent no usable getcontentlength value; readFromXML overwrites it only
	 * for a non-empty value.
	 */
	protected long FContentLength;
	/**
	 * Starts as the URL the listing was requested for; readFromXML may replace it with that URL's
	 * parent once parsing succeeds.
	 */
	protected String FParentURL;
	protected boolean FIsCollection;
	protected boolean FIsAddressBook;
	/**
	 * Owned by this object: Destroy frees it and clone replaces the copy's list with a clone of
	 * this one.
	 */
	protected TElWebDAVLockList FLocks;
	/**
	 * When set, readFromXML stops right after reading the href and leaves every other property at
	 * its initial value.
	 */
	protected boolean FHrefOnly;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Content length starts at -1 so an absent getcontentlength property reads as unknown rather
	 * than zero.
	 */
	public TElWebDAVStorageObject(TElWebDAVClient storage, String storageURL)
	{
		FStorage = storage;
		FBackLink = false;
		FContentLength = -1;
		FParentURL = storageURL;
		FIsCollection = false;
		FIsAddressBook = false;
		FLocks = new TElWebDAVLockList();
	}

	/**
	 * Returns false only when no propstat carries an "HTTP/1.1 200" status, and in that case only
	 * FURL has been updated. A missing href, propstat or prop, or a malformed lock entry, raises
	 * EElWebDAVClientError instead. Properties are read from the first successful propstat only.
	 */
	public boolean readFromXML(TElXMLDOMNode node)
	{
		TElXMLDOMElement elem;
		TElXMLDOMNode lpnode;
		TElXMLDOMElement dnode;
		TElXMLDOMNode snode;
		TElXMLDOMElement xmlEl;
		TElXMLDOMNode childNode;
		TElXMLDOMElement chnode;
		TElWebDAVLock newLock;
		TElXMLDOMElement l;
		TElXMLDOMElement chnodeOwner;
		TElXMLDOMElement ownerTag;
		String owner;
		TElXMLDOMElement timeoutTag;

		TElXMLDOMElement locktokenTag;
		long lockTimeout;
		String lockToken;
		TSBWebDAVDepth depth;
		TSBWebDAVLockScope lockScope;
		TElXMLDOMElement lockrootTag;
		String lockRoot;
		Date defaultDate;
		TElDumper dumper;

		boolean resultBool;
		TSBWebDAVLockScope lvLockscopeTypeLocalShadowVar;
		TSBWebDAVDepth lvLdepthTypeLocalShadowVar;
		resultBool = false;
		lvLockscopeTypeLocalShadowVar = TSBWebDAVLockScope.wlsExclusive;
		lvLdepthTypeLocalShadowVar = TSBWebDAVDepth.wddZero;

		dumper = SBDumper.Dumper;
		// Traces the raw node only when a dumper exists and its level ordinal is non-zero, so
		// building the outer XML string is skipped otherwise.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("Node: ", node.getOuterXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DAVClient", "SBWebDAVClient", "TElWebDAVStorageObject", "ReadFromXML", message[0]);
		}
		// The cast assumes the caller passes a DAV:response element; a non-element node would fail
		// here.
		elem = (TElXMLDOMElement)  node;
		xmlEl = SBXMLUtils.findChildElementByLocalName(elem, "href");
		if (xmlEl == null)
			throw new EElWebDAVClientError(178177, "Invalid XML structure");
		// The href is decoded before storage, so FURL and everything derived from it (display
		// name, full URL) work on the decoded form.
		FURL = SBWebDAVClient.decodeXMLURL(xmlEl.getTextContent());

		if (FHrefOnly)
		{
			// Not much left to do
			resultBool = true;
			return resultBool;
		}

		lpnode = SBXMLUtils.findChildElementByLocalName(elem, "propstat");
		if (lpnode == null)
			throw new EElWebDAVClientError(178177, "Invalid XML structure");

		// Skip all nodes with status that is not HTTP/1.1 200
		while (lpnode != null)
		{
			// The loop walks forward from the first propstat and stops at the first one whose
			// status text, uppercased, begins with "HTTP/1.1 200"; properties under 404 or other
			// statuses are ignored.
			dnode = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)  lpnode, "status");
			if (dnode != null)
			{
				if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(dnode.getTextContent()), "HTTP/1.1 200"))
				{
					break;
				}
			}
			lpnode = lpnode.getNextSibling();
		}

		if (lpnode == null)
		{
			resultBool = false;
			return resultBool;
		}

		elem = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)  lpnode, "prop");
		if (elem == null)
			throw new EElWebDAVClientError(178177, "Invalid XML structure");

		// The OLE date for 0 acts as the "not parsed" marker: each date field is reset to it, and
		// a date still equal to it after the ISO attempt triggers the HTTP-date fallback.
		defaultDate = SBDateUtils.dateTimeFromOADate(0);
		FCreationDate = defaultDate;
		xmlEl = SBXMLUtils.findChildElement(elem, "creationdate", "DAV:", "");
		if (xmlEl != null)
		{
			// First try ISO8601
			if (SBStrUtils.sbPos(AnsiString.fromString("-"), ArrayHelper.bytesOf(xmlEl.getTextContent())) > 1)
				try
				{
					// The ISO 8601 attempt runs only when sbPos finds a '-' past the first
					// position, since HTTP dates such as "Sun, 06 Nov 1994 08:49:37 GMT" have no
					// dash while ISO dates such as "1994-11-06T08:49:37Z" do.
					FCreationDate = SBWebDAVCommon.isoTimeToDateTime(xmlEl.getTextContent());
				}
				catch (java.lang.Exception e)
				{
					// A parse failure is swallowed unless defaultExceptionHandler returns true,
					// leaving the marker date so the HTTP format is tried next.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
				}

			// Also reached when the ISO parser returned the marker value itself, so a creationdate
			// is always given a second chance as an HTTP date.
			if (FCreationDate.compareTo(defaultDate) == 0)
				try
				{
					FCreationDate = TElHTTPUtils.httpTimeToDateTime(xmlEl.getTextContent());
				}
				catch (java.lang.Exception eee)
				{
					if (SBBaseClasses.defaultExceptionHandler(eee, ""))
						throw eee;
				}

		}

		// Without a displayname property the last segment of the decoded URL is used, so every
		// successfully parsed object has a display name.
		xmlEl = SBXMLUtils.findChildElement(elem, "displayname", "DAV:", "");
		if (xmlEl == null)
			FDisplayName = SBWebDAVCommon.urlExtractResourceName(FURL);
		else FDisplayName = xmlEl.getTextContent();

		xmlEl = SBXMLUtils.findChildElement(elem, "getcontentlanguage", "DAV:", "");
		if (xmlEl != null)
			FContentLanguage = xmlEl.getTextContent();

		xmlEl = SBXMLUtils.findChildElement(elem, "getcontentlength", "DAV:", "");
		if (xmlEl != null)
			try
			{
				// An empty or absent text value keeps the -1 "unknown" length; a non-numeric value
				// becomes an "Invalid XML structure" error unless the default handler asks for a
				// rethrow.
				if (xmlEl.getTextContent() != null && xmlEl.getTextContent().length() > 0)
					FContentLength = SBStrUtils.strToInt64(xmlEl.getTextContent());
			}
			catch (java.lang.Exception ee)
			{
				if (SBBaseClasses.defaultExceptionHandler(ee, ""))
					throw ee;
				else throw new EElWebDAVClientError(178177, "Invalid XML structure");
			}


		xmlEl = SBXMLUtils.findChildElement(elem, "getcontenttype", "DAV:", "");
		if (xmlEl != null)
			FContentType = xmlEl.getTextContent();

		xmlEl = SBXMLUtils.findChildElement(elem, "getetag", "DAV:", "");
		if (xmlEl != null)
			FETag = xmlEl.getTextContent();

		// getlastmodified goes through the same ISO-then-HTTP sequence as creationdate, with the
		// same marker default.
		FLastModified = defaultDate;
		xmlEl = SBXMLUtils.findChildElement(elem, "getlastmodified", "DAV:", "");
		if (xmlEl != null)
		{
			// First try ISO8601
			if (SBStrUtils.sbPos(AnsiString.fromString("-"), ArrayHelper.bytesOf(xmlEl.getTextContent())) > 1)
				try
				{
					FLastModified = SBWebDAVCommon.isoTimeToDateTime(xmlEl.getTextContent());
				}
				catch (java.lang.Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
				}

			if (FLastModified.compareTo(defaultDate) == 0)
				try
				{
					FLastModified = TElHTTPUtils.httpTimeToDateTime(xmlEl.getTextContent());
				}
				catch (java.lang.Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
				}

		}

		xmlEl = SBXMLUtils.findChildElement(elem, "resourcetype", "DAV:", "");
		if (xmlEl != null)
		{
			// The raw inner XML is kept as the resource type string, while the collection and
			// CardDAV addressbook flags are read from child elements by namespace.
			FResourceType = xmlEl.getInnerXML();
			if (SBXMLUtils.findChildElement(xmlEl, "collection", "DAV:", "") == null)
				FIsCollection = false;
			else FIsCollection = true;
			if (SBXMLUtils.findChildElement(xmlEl, "addressbook", "urn:ietf:params:xml:ns:carddav", "") != null)
				FIsAddressBook = true;
			else FIsAddressBook = false;
		}
		else
		{
			FResourceType = "";
			FIsCollection = false;
			FIsAddressBook = false;
		}

		xmlEl = SBXMLUtils.findChildElement(elem, "lockdiscovery", "DAV:", "");
		if (xmlEl != null)
		{
			// These defaults are set once before the loop, so a later activelock without a
			// locktoken or lockroot keeps the value read from an earlier one.
			childNode = xmlEl.getFirstChild();
			lockTimeout = 0;
			lockToken = "";
			owner = "";
			depth = TSBWebDAVDepth.wddZero;
			lockScope = TSBWebDAVLockScope.wlsExclusive;
			lockRoot = "";
			while (childNode != null)
			{
				if (SBStrUtils.lowerCase(childNode.getLocalName()).equals("activelock"))
				{
					// Each activelock must carry lockscope, depth, owner and timeout; a missing
					// one, or a scope that is neither exclusive nor shared, raises "Invalid XML
					// structure".
					chnode = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)  childNode, "lockscope");
					if (chnode == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					if (SBXMLUtils.findChildElementByLocalName(chnode, "exclusive") != null)
						lockScope = TSBWebDAVLockScope.wlsExclusive;
					else if (SBXMLUtils.findChildElementByLocalName(chnode, "shared") != null)
						lockScope = TSBWebDAVLockScope.wlsShared;
					else throw new EElWebDAVClientError(178177, "Invalid XML structure");

					// Siblings are looked up through the parent of the previous element, which is
					// the current activelock, so each search stays inside one lock entry.
					chnode = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)  chnode.getParentNode(), "depth");
					if (chnode == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					try
					{
						depth = SBWebDAVCommon.strToDepth(chnode.getTextContent());
					}
					catch (java.lang.Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
						else throw new EElWebDAVClientError(178177, "Invalid XML structure");
					}

					// An owner given as an href child is URL-decoded; any other owner content is
					// taken as its plain text.
					chnodeOwner = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)  chnode.getParentNode(), "owner");
					if (chnodeOwner == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					// The owner may be given as an href child or as plain text
					ownerTag = SBXMLUtils.findChildElementByLocalName(chnodeOwner, "href");
					if (ownerTag == null)
						owner = chnodeOwner.getTextContent();
					else owner = SBWebDAVClient.decodeXMLURL(ownerTag.getTextContent());

					// The timeout text is converted by TElWebDAVLock.stringToTimeout; a conversion
					// failure becomes an "Invalid XML structure" error unless the default handler
					// rethrows it.
					timeoutTag = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)  chnodeOwner.getParentNode(), "timeout");
					if (timeoutTag == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					try
					{
						lockTimeout = TElWebDAVLock.stringToTimeout(timeoutTag.getTextContent());
					}
					catch (java.lang.Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
						else throw new EElWebDAVClientError(178177, "Invalid XML structure");
					}


					// The locktoken is optional and may also be an href child or plain text, like
					// the owner.
					l = (TElXMLDOMElement) timeoutTag.getParentNode();
					locktokenTag = SBXMLUtils.findChildElementByLocalName(l, "locktoken");
					if (locktokenTag != null)
					{
						chnode = SBXMLUtils.findChildElementByLocalName(locktokenTag, "href");
						if (chnode == null)
							lockToken = locktokenTag.getTextContent();
						else lockToken = SBWebDAVClient.decodeXMLURL(chnode.getTextContent());
					}

					chnode = SBXMLUtils.findChildElementByLocalName(l, "lockroot");
					if (chnode != null)
					{
						lockrootTag = SBXMLUtils.findChildElementByLocalName(chnode, "href");
						if (lockrootTag == null)
							throw new EElWebDAVClientError(178177, "Invalid XML structure");
						lockRoot = SBWebDAVClient.decodeXMLURL(lockrootTag.getTextContent());
					}
					// A lock with no lockroot element is rooted at this resource's full URL.
					if (SBStrUtils.stringIsEmpty(lockRoot))
						lockRoot = this.getFullURL();

					// Every activelock found becomes a lock object appended to FLocks.
					newLock = new TElWebDAVLock(lockRoot, owner, lockScope, depth, lockTimeout, lockToken);
					FLocks.add(newLock);
				}
				childNode = childNode.getNextSibling();
			} // while
		}

		xmlEl = SBXMLUtils.findChildElement(elem, "supportedlock", "DAV:", "");
		// The support flags are only ever set to true inside this branch, so each keeps its
		// earlier value unless some lockentry mentions that scope.
		if (xmlEl != null && xmlEl.hasChildNodes())
		{
			childNode = xmlEl.getFirstChild();
			while (childNode != null)
			{
				if (SBStrUtils.lowerCase(childNode.getLocalName()).equals("lockentry"))
				{
					// A lockentry without a lockscope child is searched directly for exclusive or
					// shared nodes, which lets looser server layouts still be recognised.
					snode = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)  childNode, "lockscope");
					if (snode == null)
					{
						if (childNode.findNode("exclusive") != null)
							FSupportsExclusiveLock = true;
						if (childNode.findNode("shared") != null)
							FSupportsSharedLock = true;
					}
					else
					{
						if (snode.findNode("exclusive") != null)
							FSupportsExclusiveLock = true;
						if (snode.findNode("shared") != null)
							FSupportsSharedLock = true;
					}
				}
				childNode = childNode.getNextSibling();
			}
		}
		else
		{
			// A missing or empty supportedlock property means lock() will not send any LOCK
			// request for this object.
			FSupportsExclusiveLock = false; // The resource does not support locking
			FSupportsSharedLock = false; // The resource does not support locking
		}

		// Set up back link
		if (FIsCollection && (this.compareURLs(this.getFullURL(), FParentURL)))
		{
			FDisplayName = "..";
			FBackLink = true;
		}

		if (FParentURL.equals(FStorage.getBaseURL()))
			resultBool = true;
		else
		{
			FParentURL = SBWebDAVCommon.urlExtractParent(FParentURL);
			resultBool = true;
		}
		return resultBool;
	}

	/**
	 * Sends one unlock request per held lock, in list order, each against this object's full URL.
	 */
	public final void unlock()
	{
		int i;
		int lastIndex;
		// The bound is computed once before the loop; with an empty list lastIndex is -1 and the
		// loop body never runs.
		lastIndex = FLocks.getCount() - 1;
		for (i = 0; i <= lastIndex; i++)
			FStorage.unlock(this.getFullURL(), FLocks.getLockByIndex(i));
	}

	/**
	 * Indexes outside 0..count-1 are not set in the bit set, so a too-large index is ignored
	 * rather than passed to the storage.
	 */
	public final void unlock(int lockIndex)
	{
		// Valid indexes are kept in a set
		int lastIndex = FLocks.getCount() - 1;
		// Bits 0 through lastIndex are set, e.g. 3 locks give the set {0,1,2}; an empty lock list
		// gives an empty set and nothing is unlocked.
		BitSet validIndexes = new AlgorithmBitSet(lastIndex + 1);
		validIndexes.set(0, lastIndex + 1);
		if (validIndexes.get(lockIndex))
			FStorage.unlock(this.getFullURL(), FLocks.getLockByIndex(lockIndex));
	}

	public TElWebDAVStorageObject()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Unlike the two-argument constructor this one records hrefOnly, which makes readFromXML stop
	 * after the href; the collection and addressbook flags keep their default false.
	 */
	public TElWebDAVStorageObject(TElWebDAVClient storage, String storageURL, boolean hrefOnly)
	{
		FStorage = storage;
		FBackLink = false;
		FContentLength = -1;
		FParentURL = storageURL;
		FLocks = new TElWebDAVLockList();
		FHrefOnly = hrefOnly;
	}

	/**
	 * Frees the owned lock list and clears the parent URL; the storage client is not released
	 * because this object does not own it.
	 */
	@Override
	public void Destroy()
	{
		Object[] locksRef = { FLocks };
		SBUtils.freeAndNil(locksRef);
		FLocks = (TElWebDAVLockList) locksRef[0];
		FParentURL = "";
	}

	/**
	 * Copies each property field and deep-copies the lock list; the storage reference is shared
	 * with the original.
	 */
	public TElWebDAVStorageObject clone()
	{
		TElWebDAVStorageObject newObject;

		newObject = new TElWebDAVStorageObject(FStorage, FParentURL);
		newObject.FURL = FURL;
		newObject.FCreationDate = FCreationDate;
		newObject.FDisplayName = FDisplayName;
		newObject.FContentLanguage = FContentLanguage;
		newObject.FContentLength = FContentLength;
		newObject.FContentType = FContentType;
		newObject.FETag = FETag;
		newObject.FLastModified = FLastModified;
		newObject.FResourceType = FResourceType;
		newObject.FIsCollection = FIsCollection;
		newObject.FIsAddressBook = FIsAddressBook;
		newObject.FSupportsExclusiveLock = FSupportsExclusiveLock;
		newObject.FSupportsSharedLock = FSupportsSharedLock;
		newObject.FBackLink = FBackLink;
		// The lock list made by the constructor is freed first so the copy owns only the cloned
		// list assigned next.
		Object[] locksRef = { newObject.FLocks };
		SBUtils.freeAndNil(locksRef);
		newObject.FLocks = (TElWebDAVLockList) locksRef[0];
		newObject.FLocks = FLocks.clone_2();
		newObject.FHrefOnly = FHrefOnly;
		return newObject;
	}

	/**
	 * Two URLs are equal when protocol, host, port, path, query and fragment all match after one
	 * trailing slash is removed from each; user name and password are parsed but not compared.
	 */
	public final boolean compareURLs(String u1, String u2)
	{
		String url1;
		String url2;
		boolean res;
		String protocol1;
		String user1;
		String password1;
		String host1;
		String path1;
		String query1;
		String fragment1;
		short port1;
		String protocol2;
		String user2;
		String password2;
		String host2;
		String path2;
		String query2;
		String fragment2;
		short port2;
		String[] released;

		url1 = u1;
		if (SBStrUtils.stringEndsWith(url1, "/"))
			url1 = SBStrUtils.stringRemove(url1, url1 == null ? 0 : url1.length());
		url2 = u2;
		if (SBStrUtils.stringEndsWith(url2, "/"))
			url2 = SBStrUtils.stringRemove(url2, url2 == null ? 0 : url2.length());

		String[] protocol1Ref = new String[1];
		ArrayHelper.initStrings(protocol1Ref, 0);
		protocol1Ref[0] = "";
		String[] user1Ref = new String[1];
		ArrayHelper.initStrings(user1Ref, 0);
		user1Ref[0] = "";
		String[] password1Ref = new String[1];
		ArrayHelper.initStrings(password1Ref, 0);
		password1Ref[0] = "";
		String[] host1Ref = new String[1];
		ArrayHelper.initStrings(host1Ref, 0);
		host1Ref[0] = "";
		short[] port1Ref = { 0 };
		String[] path1Ref = new String[1];
		ArrayHelper.initStrings(path1Ref, 0);
		path1Ref[0] = "";
		String[] query1Ref = new String[1];
		ArrayHelper.initStrings(query1Ref, 0);
		query1Ref[0] = "";
		String[] fragment1Ref = new String[1];
		ArrayHelper.initStrings(fragment1Ref, 0);
		fragment1Ref[0] = "";
		// parseURL returns its parts through one-element arrays, which are then unpacked into
		// locals.
		SBStrUtils.parseURL(url1, true, protocol1Ref, user1Ref, password1Ref, host1Ref, port1Ref, path1Ref, query1Ref, fragment1Ref);
		protocol1 = protocol1Ref[0];
		user1 = user1Ref[0];
		password1 = password1Ref[0];
		host1 = host1Ref[0];
		port1 = port1Ref[0];
		path1 = path1Ref[0];
		query1 = query1Ref[0];
		fragment1 = fragment1Ref[0];

		String[] protocol2Ref = new String[1];
		ArrayHelper.initStrings(protocol2Ref, 0);
		protocol2Ref[0] = "";
		String[] user2Ref = new String[1];
		ArrayHelper.initStrings(user2Ref, 0);
		user2Ref[0] = "";
		String[] password2Ref = new String[1];
		ArrayHelper.initStrings(password2Ref, 0);
		password2Ref[0] = "";
		String[] host2Ref = new String[1];
		ArrayHelper.initStrings(host2Ref, 0);
		host2Ref[0] = "";
		short[] port2Ref = { 0 };
		String[] path2Ref = new String[1];
		ArrayHelper.initStrings(path2Ref, 0);
		path2Ref[0] = "";
		String[] query2Ref = new String[1];
		ArrayHelper.initStrings(query2Ref, 0);
		query2Ref[0] = "";
		String[] fragment2Ref = new String[1];
		ArrayHelper.initStrings(fragment2Ref, 0);
		fragment2Ref[0] = "";
		SBStrUtils.parseURL(url2, true, protocol2Ref, user2Ref, password2Ref, host2Ref, port2Ref, path2Ref, query2Ref, fragment2Ref);
		protocol2 = protocol2Ref[0];
		user2 = user2Ref[0];
		password2 = password2Ref[0];
		host2 = host2Ref[0];
		port2 = port2Ref[0];
		path2 = path2Ref[0];
		query2 = query2Ref[0];
		fragment2 = fragment2Ref[0];

		// Port values come from parseURL for both sides, so a URL with an explicit port and one
		// without it match only if parseURL yields the same number for both.
		if (SBStrUtils.stringEquals(protocol1, protocol2) && SBStrUtils.stringEquals(host1, host2) && port2 == port1 && SBStrUtils.stringEquals(path1, path2) && SBStrUtils.stringEquals(query1, query2) && SBStrUtils.stringEquals(fragment1, fragment2))
			res = true;
		else
					res = false;

		// Each parsed component string is handed to SBUtils.releaseString after the result is
		// known.
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = protocol1;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = user1;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = password1;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = host1;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = path1;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = query1;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = fragment1;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = protocol2;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = user2;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = password2;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = host2;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = path2;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = query2;
		SBUtils.releaseString(released);
		released = new String[1];
		ArrayHelper.initStrings(released, 0);
		released[0] = fragment2;
		SBUtils.releaseString(released);
		return res;
	}

	public boolean getBackLink()
	{
		return FBackLink;
	}

	public boolean getCollection()
	{
		return FIsCollection;
	}

	public String getContentLanguage()
	{
		return FContentLanguage;
	}

	public long getContentLength()
	{
		return FContentLength;
	}

	public String getContentType()
	{
		return FContentType;
	}

	public Date getCreationDate()
	{
		return FCreationDate;
	}

	public String getDisplayName()
	{
		return FDisplayName;
	}

	public String getETag()
	{
		return FETag;
	}

	/**
	 * Required because FURL can be a path only.
	 */
	public final String getFullURL()
	{
		String fullURL;
		String BaseURL;
		// Assumes FURL is non-empty; a value starting with '/' is a server-relative path that
		// needs the base URL's scheme and authority.
		if (FURL.charAt(0) != '/')
			fullURL = FURL;
		else
		{
			BaseURL = FStorage.getBaseURL();
			String[] protocolRef = new String[1];
			ArrayHelper.initStrings(protocolRef, 0);
			protocolRef[0] = "";
			String[] userRef = new String[1];
			ArrayHelper.initStrings(userRef, 0);
			userRef[0] = "";
			String[] passwordRef = new String[1];
			ArrayHelper.initStrings(passwordRef, 0);
			passwordRef[0] = "";
			String[] hostRef = new String[1];
			ArrayHelper.initStrings(hostRef, 0);
			hostRef[0] = "";
			short[] portRef = { 0 };
			String[] pathRef = new String[1];
			ArrayHelper.initStrings(pathRef, 0);
			pathRef[0] = "";
			String[] queryRef = new String[1];
			ArrayHelper.initStrings(queryRef, 0);
			queryRef[0] = "";
			String[] fragmentRef = new String[1];
			ArrayHelper.initStrings(fragmentRef, 0);
			fragmentRef[0] = "";
			SBStrUtils.parseURL(BaseURL, true, protocolRef, userRef, passwordRef, hostRef, portRef, pathRef, queryRef, fragmentRef);
			fullURL = SBStrUtils.composeURL(protocolRef[0], userRef[0], passwordRef[0], hostRef[0], portRef[0], FURL, "", "");
		}

		// Collections always get a trailing slash so their URLs match the form used when listing
		// and comparing folders.
		if (FIsCollection)
			fullURL = SBWebDAVClient.addSlash(fullURL);
		return fullURL;
	}

	/**
	 * Builds If-header text with one parenthesised group per held lock, optionally followed by the
	 * ETag in brackets, e.g. two locks with ETag give "(<lock1>[etag])(<lock2>[etag])"; an empty
	 * lock list yields "".
	 */
	public final String getIfHeader(boolean UseETag)
	{
		String result;
		String lockPart;
		int i;
		int lastIndex;
		result = "";
		lockPart = "";
		lastIndex = FLocks.getCount() - 1;
		// Each pass rebuilds lockPart from "(" plus the lock's string form, so only the
		// accumulated result carries earlier locks.
		for (i = 0; i <= lastIndex; i++)
		{
			String[] opened = new String[1];
			ArrayHelper.initStrings(opened, 0);
			opened[0] = lockPart;
			ArrayHelper.concat("(", FLocks.getLockByIndex(i).toString(), opened);
			lockPart = opened[0];
			// The ETag is read through getETag on every pass, so all groups carry the same tag.
			if (UseETag)
			{
				String[] withETag = new String[1];
				ArrayHelper.initStrings(withETag, 0);
				withETag[0] = lockPart;
				String[] pieces = new String[4];
				ArrayHelper.initStrings(pieces, 0);
				pieces[0] = lockPart;
				pieces[1] = "[";
				pieces[2] = this.getETag();
				pieces[3] = "]";
				ArrayHelper.concatAll(withETag, pieces);
				lockPart = withETag[0];
			}
			String[] closed = new String[1];
			ArrayHelper.initStrings(closed, 0);
			closed[0] = lockPart;
			ArrayHelper.concat(lockPart, ")", closed);
			lockPart = closed[0];
			String[] joined = new String[1];
			ArrayHelper.initStrings(joined, 0);
			joined[0] = result;
			ArrayHelper.concat(result, lockPart, joined);
			result = joined[0];
		}
		return result;
	}

	public boolean getIsAddressBook()
	{
		return FIsAddressBook;
	}

	public Date getLastModified()
	{
		return FLastModified;
	}

	/**
	 * Returns the owned list itself, so changes made by callers affect this object and
	 * getIfHeader.
	 */
	public TElWebDAVLockList getLocks()
	{
		return FLocks;
	}

	public String getParentURL()
	{
		return FParentURL;
	}

	public String getResourceType()
	{
		return FResourceType;
	}

	public TElWebDAVClient getStorage()
	{
		return FStorage;
	}

	public boolean getSupportsExclusiveLock()
	{
		return FSupportsExclusiveLock;
	}

	public boolean getSupportsSharedLock()
	{
		return FSupportsSharedLock;
	}

	public String getURL()
	{
		return FURL;
	}

	/**
	 * Sends a LOCK request only when the server advertised at least one supported lock scope;
	 * otherwise returns null without contacting the server.
	 */
	public final TElWebDAVLock lock(TSBWebDAVLockScope lockScope, TSBWebDAVDepth Depth, int timeout)
	{
		TElWebDAVLock result;

		// The owner string comes from the storage client, and the lock targets this object's full
		// URL, which includes the trailing slash for collections.
		if (FSupportsExclusiveLock || FSupportsSharedLock)
			result = FStorage.lock(this.getFullURL(), FStorage.getOwner(), lockScope, Depth, timeout);
		else result = null;
		// A granted lock is recorded locally so later unlock and getIfHeader calls include it.
		if (result != null)
			FLocks.add(result);
		return result;
	}
}
