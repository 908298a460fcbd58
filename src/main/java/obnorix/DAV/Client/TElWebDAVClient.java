/*
 * Wraps an HTTPS WebDAV transport and turns its raw requests into WebDAV and CardDAV operations:
 * listing, property reads and patches, copy, move, delete, locks, ACLs, uploads and downloads.
 * Most request methods follow one path: check that FHTTPSWebDAVClient is set, URL-encode the
 * target with urlEncodeInt, point the transport's output stream at a temporary memory stream,
 * send, test the status code and parse any multistatus body. setBaseURL fixes FBaseURL and
 * FServerURL, probes the server's features and may then read the current principal. Report results
 * are walked with First, Next and Close calls that share a TElCardDavReportContext.
 */
package obnorix.DAV.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElCardDavFilter;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVACL;
import obnorix.DAV.TElWebDAVACLRestrictions;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPDynamicDataNeededEvent;
import obnorix.HTTP.Client.TSBHTTPRedirectionEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * Class implementing the WebDAV client.
 *
 * A WebDAV client layered on FHTTPSWebDAVClient. Overloads that take a storage object forward its
 * full URL, and usually its locks, to the URL-based form. Operations that talk to the server raise
 * 178435 if FHTTPSWebDAVClient is unset.
 *
 * WebDAV client layered over a TElHTTPSWebDAVClient, which must be assigned before any request
 * method or setBaseURL is called; otherwise they raise error 178435.
 *
 * Wraps a configured HTTPS WebDAV client and runs CardDAV and ACL REPORT requests. Results are
 * walked with First/Next/Close triples that share a TElCardDavReportContext holding the parsed
 * multistatus response and the index of the next response to read.
 */
public class TElWebDAVClient extends TSBBaseObject {
    /**
     * Scheme and host of the server, plus ':443' or an explicit port, built by setBaseURL;
     * getFullURL resolves paths that lack an http scheme against it, so it is empty until
     * setBaseURL has run.
     */
    protected String FServerURL;
    /**
     * Transport for the HTTP exchanges; request methods raise error 178435 while it is null, and
     * setHTTPSWebDAVClient hooks doRedirection into it.
     */
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    /**
     * Redirection handler supplied by the caller; doRedirection invokes it when its method is set
     * and otherwise follows the redirect itself. The accessors copy events in and out with
     * fpcDeepCopy rather than sharing this instance.
     */
    protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();
    /**
     * Handler copied onto the transport only for the duration of uploadDynamic, where it supplies
     * the request body.
     */
    protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
    /**
     * Handler copied onto the transport by downloadDynamic, so downloaded data reaches the caller
     * through the event instead of an output stream.
     */
    protected TSBDataEvent FOnData = new TSBDataEvent();
	/**
	 * Contains the name of the base URL of the WebDAV server.
	 **/
    protected String FBaseURL;
    /**
     * Default lock owner, used by lock only when its owner argument is empty.
     */
    protected String FOwner;
    /**
     * Slash-terminated URL of the last list call made with writeURL true; list(dest) reuses it and
     * falls back to FBaseURL while it is empty.
     */
    protected String FLastListedURL;
    /**
     * When false, list frees objects that report themselves as back links instead of adding them
     * to the result.
     */
    protected boolean FIncludeBackLinks;
    /**
     * Controls urlEncodeInt: true sends URLs through urlEncodeEx, false passes them on unchanged.
     */
    protected boolean FEncodeURL;
    /**
     * Adapter set by the caller; currentFSAdapter prefers it over FDefaultFSAdapter, and Destroy
     * frees it as well.
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Disk adapter created by the constructor and freed by Destroy; used whenever
     * FFileSystemAdapter is null.
     */
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	/**
	 * Set by detectServerFeatures when a DAV header carries the addressbook token; nothing in this
	 * class clears it again.
	 */
	protected boolean FSupportsAddressBook;
	/**
	 * Set by detectServerFeatures when a DAV header carries the extended-mkcol token.
	 */
	protected boolean FSupportsExtendedMkCol;
	/**
	 * Set by detectServerFeatures for the access-control token; setBaseURL reads the current
	 * principal on its normal path only when this is true.
	 */
	protected boolean FSupportsACL;
    /**
     * Set by readCurrentUserPrincipal once exactly one principal is found for the
     * current-user-principal href.
     */
    protected boolean FAuthenticated;
    /**
     * Clone of that principal, held by this client; null until readCurrentUserPrincipal finds
     * exactly one principal.
     */
    protected TElWebDAVPrincipal FCurrentUserPrincipal;
    /**
     * Records that detectServerFeatures has run, so readCurrentUserPrincipal doesn't run it a
     * second time.
     */
    protected boolean FServerFeaturesDetected;
    /**
     * Bit set of DAV compliance classes filled by detectServerFeatures; readBaseParameters zeroes
     * it before each OPTIONS probe.
     */
    protected short FSupportedClasses;
    /**
     * Full URLs of non-back-link collections found under the principal's address book home sets;
     * readCurrentUserPrincipal appends to it and never clears it.
     */
    protected TElStringList FAddressBookURLs;
    /**
     * Passed to urlEncodeEx by urlEncodeInt and to the transport by setBaseURL.
     */
    protected boolean FAllowHashSignInURL;
    /**
     * Switches fileExists and directoryExists from a HEAD request to an OPTIONS request.
     */
    protected boolean FUseOptionsForExistenceCheck;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Ends an ACL principal-prop-set walk by freeing the parsed multistatus response held in the
     * context and then the context itself. The argument is the context object that First placed in
     * its holder, not the holder; a null argument does nothing.
     */
    public final void aclPrincipalPropSetClose(DestructibleObject e) {
        TElCardDavReportContext o;
        if (e != null) {
            o = ((TElCardDavReportContext)(e));
            Object[] tempObj = new Object[1];
            tempObj[0] = o.Resp;
            SBUtils.freeAndNil(tempObj);
            tempObj = new Object[1];
            tempObj[0] = o;
            SBUtils.freeAndNil(tempObj);
            o = ((TElCardDavReportContext)(tempObj[0]));
        }
    }

    /**
     * Runs the ACL principal-property-set REPORT on the encoded principal URL and copies the first
     * multistatus response into props. A status other than 207 raises 178441. An empty multistatus
     * returns false and hands back no context; otherwise the holder e receives a new
     * TElCardDavReportContext whose Resp owns the parsed response and whose P is 1, so
     * aclPrincipalPropSetNext continues with the second response. Only entries already in props
     * are updated: each takes the status of its propstat, its text content and, when href children
     * exist, its hrefs.
     */
    public final boolean aclPrincipalPropSetFirst(TSBObject e, String principal, TElWebDAVPropertyInfoList props) {
        boolean result = false;
        String status = "";
        TElWebDAVMultistatusResponse resp;
        TElMemoryStream stream;
        int res;
        TElCardDavReportContext c;
        TElXMLDOMNode child;
        TElXMLDOMElement n;
        TElXMLDOMNode p_child;
        TElWebDAVPropertyInfo info1;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");         
        }

        // The REPORT body is written into this memory stream and parsed from position 0
        // afterwards; the stream is freed in finally, while resp passes to the context when
        // responses exist.
        stream = new TElMemoryStream();
        resp= new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(stream);

            res = FHTTPSWebDAVClient.aclPrincipalPropSetReport(urlEncodeInt(principal), props);
            if (res != 207) {
                throw new EElWebDAVClientError(178441, res, "HTTP error", res);
            }

            stream.setPosition(0L);
            resp.loadFromStream(stream);

            if (resp.getCount() == 0)
                result = false;
            else {
                // hand a new context back to the caller through the holder
                TSBObject.assign((Object) new TElCardDavReportContext()).fpcDeepCopy(e);
                // The holder now references the new context; reading it back through e.value lets
                // the response and cursor be stored in it.
                c = (TElCardDavReportContext) e.value;
                c.Resp = resp;
                c.P = 1;

                // Only the first response is parsed here; a response without propstat children
                // leaves props untouched yet still returns true.
                child = resp.getResponse(0).getFirstChild();
                while (child != null) {
                    // Each propstat pairs one status line with one prop element; a propstat
                    // missing either raises 178177, and properties under different propstats each
                    // take their own status.
                    if (child.getLocalName().equals("propstat")) {
                        n = (TElXMLDOMElement) SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "status");
                        if (n == null)
                            throw new EElWebDAVClientError(178177, "Invalid XML structure");
                        status = n.getTextContent();
                        n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)child, "prop");
                        if (n == null)
                            throw new EElWebDAVClientError(178177, "Invalid XML structure");

                        p_child = n.getFirstChild();
                        while (p_child != null) {
                            // Server properties with no entry of the same namespace and local name
                            // in props are skipped rather than added.
                            info1 = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                            if (info1 != null) {
                                info1.setStatus(status);
                                info1.setValue(((TElXMLDOMElement) (p_child)).getTextContent());
                                // hrefsToList runs only when a direct href child exists, so
                                // entries for properties without hrefs keep whatever their Hrefs
                                // list already held.
                                n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)p_child, "href");
                                if (n != null)
                                    SBWebDAVClient.hrefsToList((TElXMLDOMElement) p_child, info1.getHrefs(), true);
                            }
                            p_child = p_child.getNextSibling();
                        }
                    }
                    child = child.getNextSibling();
                } /*while*/
                result = true;
            }
        } finally {
            Object[] tempObj = new Object[1];
            tempObj[0] = stream;
            SBUtils.freeAndNil(tempObj);
            stream = ((TElMemoryStream)(tempObj[0]));

            String[] tmpString = new String[1];
            ArrayHelper.initStrings(tmpString, 0);
            tmpString[0] = status;
            SBUtils.releaseString(tmpString);
        }

        return result;

    }

    /**
     * Parses the next response of a walk begun by aclPrincipalPropSetFirst into props and advances
     * the cursor. It returns false without touching props once P reaches the response count: with
     * three responses, First reads index 0, two Next calls read 1 and 2, and the third Next
     * returns false. Values in props are overwritten on every call, so read them before calling
     * again. e must be the context object from First, not the holder.
     */
    public final boolean aclPrincipalPropSetNext(DestructibleObject e, TElWebDAVPropertyInfoList props) {
        boolean result;
        TElCardDavReportContext c;
        TElXMLDOMNode p_child;
        String status;
        TElXMLDOMElement elem;
        TElXMLDOMNode child;
        TElXMLDOMElement n;

        // The cursor is usable only while 0 <= P < count; the cast assumes e is the
        // TElCardDavReportContext from First.
        if (((TElCardDavReportContext)(e)).P >= 0 && ((TElCardDavReportContext)(e)).Resp.getCount() > ((TElCardDavReportContext)(e)).P)
            result = true;
        else
            result = false;

        if (result) {
            c = (TElCardDavReportContext) e;
            elem = null;
            status = "";
            // P is advanced before parsing, so a malformed response that raises 178177 is skipped
            // by the following call rather than retried.
            child = ((TElWebDAVMultistatusResponse)(((TElCardDavReportContext)(c)).Resp)).getResponse(((TElCardDavReportContext)(c)).P).getFirstChild();
            ((TElCardDavReportContext)(c)).P++;

            while (child!= null) {
                if (child.getLocalName().equals("propstat")) {
                    elem = (TElXMLDOMElement)child;
                    n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName(elem, "status");
                    if (n == null)
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    status = n.getTextContent();
                    n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName(elem, "prop");
                    if (n == null)
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");

                    p_child = n.getFirstChild();
                    while (p_child != null) {
                        TElWebDAVPropertyInfo info1 = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                        if (info1 != null) {
                            info1.setStatus(status);
                            info1.setValue(((TElXMLDOMElement)(p_child)).getTextContent());

                            n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)p_child, "href");
                            if (n != null)
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)p_child, info1.getHrefs(), true);
                        }

                        p_child = p_child.getNextSibling();
                    } // while
                } // if

                child = child.getNextSibling();
            } // while
        } // if

        return result;

    }

    /**
     * Frees the context's multistatus response and then the context created by
     * addressBookMultigetFirst; a null argument does nothing.
     */
    public final void addressBookMultigetClose(DestructibleObject e) {
        TElCardDavReportContext o;
        if (e != null) {
            o = ((TElCardDavReportContext)(e));
            Object[] tempObj = new Object[1];
            tempObj[0] = o.Resp;
            SBUtils.freeAndNil(tempObj);

            tempObj = new Object[1];
            tempObj[0] = o;
            SBUtils.freeAndNil(tempObj);
            o = ((TElCardDavReportContext)(tempObj[0]));
        }
    }

    /**
     * Sends a CardDAV addressbook REPORT for the given hrefs with no filter, a limit of 0, the
     * given time ranges, expand flag and depth, then copies the first multistatus response into
     * props. Anything but 207 raises 178441; an empty multistatus returns false with no context.
     * Otherwise the holder e receives a TElCardDavReportContext owning the response with P at 1
     * for addressBookMultigetNext. Unlike the ACL walk, a CardDAV address-data element missing
     * from props is added to it, so the card text is kept even when the caller didn't ask for it.
     */
    public final boolean addressBookMultigetFirst(TSBObject e, String calendarURL, TElWebDAVPropertyInfoList props, TElStringList hrefs, TElStringList timeRanges, boolean expandRepeating, TSBWebDAVDepth depth) {
        boolean result = false;
        String status = "";

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        TElMemoryStream stream = new TElMemoryStream();
        TElWebDAVMultistatusResponse resp = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(stream);
            int res = FHTTPSWebDAVClient.addressBookReport(urlEncodeInt(calendarURL), props, hrefs, (TElCardDavFilter)null, 0, timeRanges, expandRepeating, depth);
            if (res != 207) {
                throw new EElWebDAVClientError(178441, res, "HTTP error", res);
            }

            stream.setPosition(0L);
            resp.loadFromStream(stream);
            if (resp.getCount() == 0)
                result = false;
            else {
                // hand a new context back to the caller through the holder
                TSBObject.assign((Object) new TElCardDavReportContext()).fpcDeepCopy(e);
                TElCardDavReportContext c = (TElCardDavReportContext) e.value;
                c.Resp = resp;
                c.P = 1;
                // Only response 0 is parsed here; the remaining responses are left for
                // addressBookMultigetNext.
                TElXMLDOMNode child = resp.getResponse(0).getFirstChild();
                while (child!= null) {
                    if (child.getLocalName().equals("propstat")) {
                        TElXMLDOMElement n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)child, "status");
                        if (n == null) {
                            throw new EElWebDAVClientError(178177, "Invalid XML structure");
                        }

                        status = n.getTextContent();
                        n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)child, "prop");
                        if (n == null) {
                            throw new EElWebDAVClientError(178177, "Invalid XML structure");
                        }

                        TElXMLDOMNode p_child = n.getFirstChild();
                        while (p_child != null) {
                            TElWebDAVPropertyInfo info1 = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                            if (info1 == null) {
                                // Only carddav address-data is created on demand; other
                                // unrequested properties are ignored. Because the entry is added
                                // to the caller's own list, later Next calls with the same list
                                // find and update it.
                                if (SBStrUtils.stringEquals(p_child.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav") && SBStrUtils.stringEquals(p_child.getLocalName(), "address-data")) {
                                    info1 = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                                    if (info1 == null) {
                                        // The new entry gets the carddav namespace, the
                                        // address-data name and an empty initial value before
                                        // props takes it over with add.
                                        info1 = new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "address-data", "");
                                        props.add(info1);
                                    }

                                    info1.setStatus(status);
                                    info1.setValue(((TElXMLDOMElement)(p_child)).getTextContent());
                                }
                            }
                            else {
                                // Requested properties take the status, text content and, when
                                // present, hrefs; an address-data entry created above gets no href
                                // scan.
                                info1.setStatus(status);
                                info1.setValue(((TElXMLDOMElement)(p_child)).getTextContent());
                                n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)p_child, "href");
                                if (n != null) {
                                    SBWebDAVClient.hrefsToList((TElXMLDOMElement)p_child, info1.getHrefs(), true);
                                }
                            }

                            p_child = p_child.getNextSibling();
                        } // while p_child
                    } // if

                    child = child.getNextSibling();
                } // while child
                result = true;
            }
        } finally {
            Object[] tempObj = new Object[1];
            tempObj[0] = stream;
            SBUtils.freeAndNil(tempObj);
            stream = ((TElMemoryStream)(tempObj[0]));

            String[] tmpString = new String[1];
            ArrayHelper.initStrings(tmpString, 0);
            tmpString[0] = status;
            SBUtils.releaseString(tmpString);
        }

        return result;
    }

    /**
     * Advances a multiget walk: returns false once P has passed the last response, otherwise
     * parses response P into props and increments P. Only entries already in props are updated,
     * which includes any address-data entry that addressBookMultigetFirst appended.
     */
    public final boolean addressBookMultigetNext(DestructibleObject e, TElWebDAVPropertyInfoList props) {
        boolean result;
        TElCardDavReportContext c;
        TElXMLDOMNode p_child;
        
        TElXMLDOMElement elem;
        TElXMLDOMNode child;
        TElXMLDOMElement n;
        TElWebDAVPropertyInfo info;
        String status;

        if (((TElCardDavReportContext)(e)).P >= 0 && ((TElCardDavReportContext)(e)).Resp.getCount() > ((TElCardDavReportContext)(e)).P)
            result = true;
        else
            result = false;

        if (result) {
            c = ((TElCardDavReportContext)(e));
            elem = null;
            status = "";
            // P moves on before parsing, so a response that raises 178177 is skipped by the next
            // call.
            child = ((TElWebDAVMultistatusResponse)(c.Resp)).getResponse(c.P).getFirstChild();
            c.P++;
            while (child != null) {
                // Non-propstat children of the response, such as its href, are ignored; each
                // propstat must contain status and prop or 178177 is raised.
                if (child.getLocalName().equals("propstat")) {
                    elem = (TElXMLDOMElement)(child);
                    n  = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName(elem, "status");
                    if (n == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    status = n.getTextContent();
                    n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName(elem, "prop");
                    if (n == null)
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    p_child = n.getFirstChild();
                    while (p_child != null) {
                        info = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                        if (info != null) {
                            info.setStatus(status);
                            info.setValue(((TElXMLDOMElement)(p_child)).getTextContent());
                            n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)p_child, "href");
                            if (n != null) {
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)(p_child), info.getHrefs(), true);
                            }
                        }

                        p_child = p_child.getNextSibling();
                    } // while p_child
                } // if child
               
                
				child = child.getNextSibling();
            } // while child
        } // if parent
        
        return result;
    }

    /**
     * Frees the response and the context created by addressBookQueryFirst; a null argument does
     * nothing.
     */
    public final void addressBookQueryClose(DestructibleObject e) {
        TElCardDavReportContext o;

        if (e != null) {
            o = ((TElCardDavReportContext)(e));
            Object[] tempObj = new Object[1];
            tempObj[0] = o.Resp;
            SBUtils.freeAndNil(tempObj);

            tempObj = new Object[1];
            tempObj[0] = o;
            SBUtils.freeAndNil(tempObj);
            o = ((TElCardDavReportContext)(tempObj[0]));
        }
    }

    /**
     * Runs a CardDAV addressbook query REPORT with the given filter and limit, no time ranges and
     * depth TSBWebDAVDepth.wddOne whatever the depth argument holds, then parses the first
     * multistatus response into props. A non-207 status raises 178441; zero responses return false
     * and leave the holder unchanged. Otherwise the holder gets a context owning the response with
     * P = 1, and a missing carddav address-data entry is appended to props so the matching card's
     * text is kept.
     */
    public final boolean addressBookQueryFirst(TSBObject e, String addressBookURL, TElWebDAVPropertyInfoList props, TElStringList hrefs, TElCardDavFilter filter, int limit, boolean expandRepeating, TSBWebDAVDepth depth) {
        boolean result = false;
        String status = "";

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        TElMemoryStream stream = new TElMemoryStream();
        TElWebDAVMultistatusResponse resp = new TElWebDAVMultistatusResponse();

        try {
            FHTTPSWebDAVClient.setOutputStream(stream);
						
            // hrefs travel with the filter and limit, and null takes the place of the time range
            // list that the multiget variant sends.
            int res = FHTTPSWebDAVClient.addressBookReport(urlEncodeInt(addressBookURL), props, hrefs, filter, limit, (TElStringList)null, expandRepeating, TSBWebDAVDepth.wddOne);

            if (res != 207) {
            	throw new EElWebDAVClientError(178441, res, "HTTP error", res);
            }

            stream.setPosition(0L);
            resp.loadFromStream(stream);
            if (resp.getCount() == 0)
                result = false;
            else {
                // hand a new context back to the caller through the holder
                TSBObject.assign((Object) new TElCardDavReportContext()).fpcDeepCopy(e);
                TElCardDavReportContext c = (TElCardDavReportContext) e.value;
                c.Resp = resp;
                c.P = 1;

                TElXMLDOMNode child = resp.getResponse(0).getFirstChild();
                while (child!= null) {
                    if (child.getLocalName().equals("propstat")) {
                        TElXMLDOMElement n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(child), "status");
                        if (n == null) {
                        	throw new EElWebDAVClientError(178177, "Invalid XML structure");
                        }
                        status = n.getTextContent();
                        n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(child), "prop");
                        if (n == null) {
                        	throw new EElWebDAVClientError(178177, "Invalid XML structure");
                        }

                        TElXMLDOMNode p_child = n.getFirstChild();
                        while (p_child != null) {
                            TElWebDAVPropertyInfo info1 = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                            if (info1 == null) {
                                // Only the address-data property is created on demand; any other
                                // unrequested property is skipped.
                                if (SBStrUtils.stringEquals(p_child.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav") && SBStrUtils.stringEquals(p_child.getLocalName(), "address-data")) {
                                    info1 = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                                    if (info1 == null) {
                                        info1 = new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "address-data", "");
                                        props.add(info1);
                                    }

                                    info1.setStatus(status);
                                    info1.setValue(((TElXMLDOMElement)(p_child)).getTextContent());
                                }
                            }
                            else {
                                info1.setStatus(status);
                                info1.setValue(((TElXMLDOMElement)(p_child)).getTextContent());
                                n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(p_child), "href");
                                if (n != null) {
                                    SBWebDAVClient.hrefsToList((TElXMLDOMElement)(p_child), info1.getHrefs(), true);
                                }
                            }

                            p_child = p_child.getNextSibling();
                        }
                    }

                    child = child.getNextSibling();
                }

                // True means one response has been loaded into props; the caller then calls
                // addressBookQueryNext until it returns false and finishes with
                // addressBookQueryClose.
                result = true;
            }
        } finally {
            Object[] tempObj = new Object[1];
            tempObj[0] = stream;
            SBUtils.freeAndNil(tempObj);
            stream = ((TElMemoryStream)(tempObj[0]));

            String[] tmpString = new String[1];
            ArrayHelper.initStrings(tmpString, 0);
            tmpString[0] = status;
            SBUtils.releaseString(tmpString);
        }

        return result;

    }

    /**
     * Reads the next response of a query walk into props, moving P forward first; returns false
     * and changes nothing when P lies outside 0 to count minus 1. Existing entries are
     * overwritten, so each result must be consumed before the following call.
     */
    public final boolean addressBookQueryNext(DestructibleObject e, TElWebDAVPropertyInfoList props) {
        boolean result;
        TElCardDavReportContext c;
        TElXMLDOMNode p_child;
        TElXMLDOMNode child;

        if (((TElCardDavReportContext)(e)).P >= 0 && ((TElCardDavReportContext)(e)).Resp.getCount() > ((TElCardDavReportContext)(e)).P) {
            result = true;
        } else {
            result = false;
        }

        if (result) {
            c = ((TElCardDavReportContext)(e));
            child = ((TElWebDAVMultistatusResponse)(c.Resp)).getResponse(c.P).getFirstChild();
            c.P++;
            while (child != null) {
                if ((child.getLocalName().equals("propstat"))) {
                    //child is TElXMLDOMElement

                    TElXMLDOMElement elem = (((TElXMLDOMElement)(child)));
                    TElXMLDOMElement n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName(elem, "status");
                    if (n == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }

                    // The status is taken per propstat, so properties from different propstats of
                    // one response keep distinct statuses.
                    String status = n.getTextContent();
                    n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName(elem, "prop");
                    if (n == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }

                    p_child = n.getFirstChild();
                    while (p_child != null) {
                        TElWebDAVPropertyInfo info1 = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                        if (info1 != null) {
                            info1.setStatus(status);
                            info1.setValue(((TElXMLDOMElement)(p_child)).getTextContent());
                            n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(p_child), "href");
                            if (n != null) {
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)(p_child), info1.getHrefs(), true);
                            }
                        }

                        p_child = p_child.getNextSibling();
                    }
                }

                child = child.getNextSibling();
            }
        }

        return result;
    }


	/**
	 * Changes the properties of a resource.
	 * 
	 * @param url URL of the resource.
	 * @param propsToSet Properties to set.
	 * @param propsToRemove Properties to remove.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 **/
	public final void changeProperties(String url, TElWebDAVPropertyInfoList propsToSet, TElWebDAVPropertyInfoList propsToRemove,
			TElWebDAVLockList ifHeader) {
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		// A null lock list yields an empty If header string; otherwise getToIfHeader builds the
		// header from the list's lock tokens.
		String ifHeaderString = ifHeader == null ? "" : ifHeader.getToIfHeader();
		TElMemoryStream outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			// Only the HTTP code decides success; the response body collected in outputStream is
			// freed unread, so per-property failures inside a multistatus body are not reported
			// here.
			int code = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), propsToSet, propsToRemove, ifHeaderString);
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElMemoryStream) objectArray1[0];
		}
	}

	/**
	 * Allows an address book to be created which can be used to store contact 
	 * information.
	 * 
	 * @param url URL of the address book.
	 * @param resourceType Specifies the resource type to set on the collection.
	 * @param displayName Specifies the display name of the collection.
	 * @param description Specifies the description of the collection.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 **/
	public final void createAddressBook(String url, String resourceType, String displayName, String description, TElWebDAVLockList ifHeader) {
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		String ifHeaderString;
		if (ifHeader == null)
			ifHeaderString = "";
		else
			ifHeaderString = ifHeader.getToIfHeader();
		
		TElStream outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			// Sends an extended MKCOL with the resource type, display name and description; a code
			// httpSuccess rejects raises 178441 before any body is read.
			int code = FHTTPSWebDAVClient.mkColEx(urlEncodeInt(url), resourceType, displayName, description, ifHeaderString);
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
			
			// A non-empty reply must hold a DAV: mkcol-response with a propstat and a status, else
			// 178177; a status that checkStatusCode rejects raises 178441 with code 0 and the
			// status text, so an accepted HTTP code can still fail at the property level.
			if (SBStreams.streamSize(outputStream) > 0) {
				TElXMLDOMDocument doc = new TElXMLDOMDocument();
				try {
					outputStream.setPosition(0L);
					doc.loadFromStream(outputStream);
					TElXMLDOMElement el = SBXMLUtils.findElementByName(doc.getDocumentElement(), "mkcol-response", "DAV:");
					if (el == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					
					el = SBXMLUtils.findElementByName(el, "propstat", "DAV:");
					if (el == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					
					el = SBXMLUtils.findElementByName(el, "status", "DAV:");
					if (el == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					
					if (!SBWebDAVCommon.checkStatusCode(el.getTextContent()))
						throw new EElWebDAVClientError(178441, 0, "HTTP error: " + el.getTextContent());
				} finally {
					Object[] objectArray1 = new Object[] {doc};
					SBUtils.freeAndNil(objectArray1);
					doc = (TElXMLDOMDocument) objectArray1[0];
				}
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElStream) objectArray1[0];
			// The If header string is released together with the stream whether or not the request
			// failed.
			SBUtils.releaseString(new String[] {ifHeaderString});
		}
	}

	/**
	 * Creates a copy of a given resource.
	 * 
	 * @param sourceURL URL of the original resource.
	 * @param destURL URL that is going to point to the new instance of the resource.
	 * @param overwrite Overwrite flag passed with the copy request.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 * @param errorList Receives the per-resource errors of a multistatus response; may be null.
	 **/
	public final void copyObject(String sourceURL, String destURL, boolean overwrite, TElWebDAVLockList ifHeader, TElWebDAVErrorList errorList) {
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		String ifHeaderString = ifHeader == null ? "" : ifHeader.getToIfHeader();
		
		// The collection flag is computed from the unencoded source URL and sent with infinite
		// depth in the COPY request.
		boolean isCollection = SBWebDAVCommon.collectionURL(sourceURL);
		TElStream outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			int code = FHTTPSWebDAVClient.copy(urlEncodeInt(sourceURL), urlEncodeInt(destURL), TSBWebDAVDepth.wddInfinity, overwrite,
					isCollection, ifHeaderString);
			outputStream.setPosition(0L);
			// With a 207 and an error list, every multistatus response is wrapped as a
			// TElWebDAVErrorResponse; this runs before the success check, so the list is filled
			// before any exception from that check.
			if (code == 207 && errorList != null) {
				TElWebDAVMultistatusResponse responses = new TElWebDAVMultistatusResponse();
				responses.loadFromStream(outputStream);
				try {
					// The do-while covers 0 to count minus 1 and is skipped when count is 0: with
					// 3 responses fpcVar is 2 and indices 0, 1 and 2 are added.
					int fpcVar = responses.getCount() - 1;
					if (fpcVar >= 0) {
						int i = 0;
						do {
							errorList.add(new TElWebDAVErrorResponse(responses.getResponse(i)));
							if (i == fpcVar)
								break;
							i++;
						} while (true);
					}
				} finally {
					Object[] objectArray1 = new Object[] {responses};
					SBUtils.freeAndNil(objectArray1);
					responses = (TElWebDAVMultistatusResponse) objectArray1[0];
				}
			}
			
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElStream) objectArray1[0];
		}
	}

	/**
	 * This method is used to create a collection in the WebDAV client.
	 * 
	 * @param url URL for new collection.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 **/
	public final void createCollection(String url, TElWebDAVLockList ifHeader) {
		TElMemoryStream outputStream;
		String ifHeaderString;
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		if (ifHeader == null)
			ifHeaderString = "";
		else
			ifHeaderString = ifHeader.getToIfHeader();
		
		outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			// Issues a plain MKCOL; any code httpSuccess rejects raises 178441, and the reply body
			// is discarded.
			int code = FHTTPSWebDAVClient.mkCol(urlEncodeInt(url), ifHeaderString);
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElMemoryStream) objectArray1[0];
			SBUtils.releaseString(new String[] {ifHeaderString});
		}
	}

	/**
	 * Removes a collection or an object from the WebDAV server.
	 * 
	 * @param url URL of the WebDAV collection or object to be deleted.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 * @param errorList Receives the per-resource errors of a multistatus response; may be null.
	 **/
	public final void deleteObject(String url, TElWebDAVLockList ifHeader, TElWebDAVErrorList errorList) {
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		String ifHeaderString = ifHeader == null ? "" : ifHeader.getToIfHeader();
		
		TElStream outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			// DELETE with the If header; per-resource failures from a 207 reply are added to
			// errorList before the status check, as in copyObject.
			int code = FHTTPSWebDAVClient.delete(urlEncodeInt(url), ifHeaderString);
			outputStream.setPosition(0L);
			if (code == 207 && errorList != null) {
				TElWebDAVMultistatusResponse responses = new TElWebDAVMultistatusResponse();
				responses.loadFromStream(outputStream);
				try {
					int fpcVar = responses.getCount() - 1;
					if (fpcVar >= 0) {
						int i = 0;
						do {
							errorList.add(new TElWebDAVErrorResponse(responses.getResponse(i)));
							if (i == fpcVar)
								break;
							i++;
						} while (true);
					}
				} finally {
					Object[] objectArray1 = new Object[] {responses};
					SBUtils.freeAndNil(objectArray1);
					responses = (TElWebDAVMultistatusResponse) objectArray1[0];
				}
			}
			
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElStream) objectArray1[0];
		}
	}

	/**
	 * This method detects server features such as supported options.
	 **/
	public final void detectServerFeatures() {
		TElStringList davOpts = new TElStringList();
		
		try {
			// Reads the DAV headers of the transport's last response, so this is meant to run
			// right after a request such as the OPTIONS of readBaseParameters; with no DAV header
			// the loop below never runs and every flag stays as it was.
			FHTTPSWebDAVClient.getHeadersByName(FHTTPSWebDAVClient.getResponseHeaders(), "DAV", davOpts);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				StringBuilder message = new StringBuilder();
				message.append("Headers: ");
				message.append(SBStrUtils.intToStr(davOpts.getCount()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DetectServerFeatures", message.toString());
			}
			
			if (davOpts.getCount() > 0) {
				int fpcVar = davOpts.getCount() - 1;
				if (fpcVar >= 0) {
					int i = 0;
					do {
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DetectServerFeatures", davOpts.getString(i));
						}
						
						TElStringTokenizer sp = new TElStringTokenizer();
						try {
							TElStringList tokens = null;
							try {
								sp.setSourceString(davOpts.getString(i));
								sp.setReturnEmptyTokens(false);
								sp.setTrimSpaces(true);
								// Values are split on commas with spaces trimmed and empty tokens
								// dropped, so a header value of '1, 2, 3, addressbook' yields four
								// tokens.
								sp.setDelimiters(",");
								tokens = sp.getAll();
								int fpcVar1 = tokens.getCount() - 1;
								if (fpcVar1 >= 0) {
									int j = 0;
									do {
										// Compliance classes are kept as bit flags: class 1 = 1, class 2 = 2, class 3 = 4
										switch (tokens.getString(j)) {
											case "1": {
												FSupportedClasses |= 1;
												break;
											}
											case "2": {
												FSupportedClasses |= 2;
												break;
											}
											case "3": {
												FSupportedClasses |= 4;
												break;
											}
											// For that header FSupportedClasses ends as 1 | 2 | 4
											// = 7 and FSupportsAddressBook becomes true; unknown
											// tokens fall through, and flags are only ever set
											// here, never cleared.
											case "addressbook": {
												FSupportsAddressBook = true;
												break;
											}
											case "extended-mkcol": {
												FSupportsExtendedMkCol = true;
												break;
											}
											case "access-control": {
												FSupportsACL = true;
												break;
											}
										}
										
										if (j == fpcVar1)
											break;
										j++;
									} while (true);
								}
							} finally {
								Object[] objectArray1 = new Object[] {tokens};
								SBUtils.freeAndNil(objectArray1);
								tokens = (TElStringList) objectArray1[0];
							}
						} finally {
							Object[] objectArray1 = new Object[] {sp};
							SBUtils.freeAndNil(objectArray1);
							sp = (TElStringTokenizer) objectArray1[0];
						}
						
						if (i == fpcVar)
							break;
						i++;
					} while (true);
				}
			}
		} finally {
			Object[] objectArray1 = new Object[] {davOpts};
			SBUtils.freeAndNil(objectArray1);
			davOpts = (TElStringList) objectArray1[0];
		}
	}

	/**
	 * Redirection callback that setHTTPSWebDAVClient registers by name and parameter types, so
	 * renaming it or changing its signature stops redirections from reaching it. newURL and accept
	 * are holders read and written in place.
	 */
	public final void doRedirection(DestructibleObject sender, String originalURL, TSBString newURL, TSBBoolean accept) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			StringBuilder message = new StringBuilder();
			message.append("OldURL: ");
			message.append(originalURL);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", message.toString());
		}
		
		// Without a user handler the redirection is accepted and the base URL follows it
		if (FOnRedirection.method.method == null) {
			// addSlash keeps FBaseURL slash-terminated, and later calls that build on FBaseURL use
			// the redirected location.
			FBaseURL = SBWebDAVClient.addSlash(TSBString.assign(newURL));
			TSBBoolean.assign(true).fpcDeepCopy(accept);
		} else {
			// With a user handler it alone decides; FBaseURL keeps its old value and accept holds
			// whatever the handler wrote.
			FOnRedirection.invoke(this, originalURL, newURL, accept);
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TSBString tempVar1 = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", StringConcatHelper.concatTo("NewURL: ", newURL, tempVar1, tempVar1));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", "AllowRedirection: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
		}
	}

	/**
	 * Downloads resource and save data to a TElStream.
	 * 
	 * @param sourceURL WebDAV resource to download.
	 * @param output Output stream to save data into.
	 * @param mode Overwrite/append mode.
	 **/
	public final void downloadStream(String sourceURL, TElStream output, TSBFileTransferMode mode) {
		// An increment of -1 makes a resuming mode start from the current end of the output
		// stream.
		downloadStream(sourceURL, output, mode, -1L);
	}

	/**
	 * Downloads resource.
	 * 
	 * @param sourceURL WebDAV resource to download.
	 * @param localPath Local path where to save the downloaded resource.
	 **/
	public final void downloadFile(String sourceURL, String localPath) {
		// Overwrites by default; the four-argument overload adds a resume offset of -1.
		downloadFile(sourceURL, localPath, TSBFileTransferMode.ftmOverwrite);
	}

	/**
	 * Downloads a resource to a local file.
	 * 
	 * @param url URL of the object to download.
	 * @param localPath Path, including the file name, in which to save the downloaded object.
	 * @param overwrite Overwrite flag.
	 **/
	public final void download(String url, String localPath, boolean overwrite) {
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBWebDAVClient.tickCounter();
		}
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		TElFileStream f = null;
		try {
			// Without overwrite an existing local file ends the call silently, with no request and
			// no error; the existence check uses java.io.File directly, not currentFSAdapter.
			if (!overwrite)
			{
				if (new java.io.File(localPath).exists())
					return;
				f = new TElFileStream(localPath, "rw", false);
			}
			else
			{
				f = new TElFileStream(localPath, 65);
			}
			
			// The GET body streams straight into the file, so a failing code raises 178441 after
			// data may already be written; the file stream is freed in finally either way.
			FHTTPSWebDAVClient.setOutputStream(f);
			int code = FHTTPSWebDAVClient.get(urlEncodeInt(url));
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {f};
			SBUtils.freeAndNil(objectArray1);
			f = (TElFileStream) objectArray1[0];
		}
	}

	/**
	 * Downloads without an output stream: the data reaches the caller through a copy of the OnData
	 * event set on the transport. A non-empty If header built from ifHeader is added as a custom
	 * header for the GET.
	 */
	public final void downloadDynamic(String url, TElWebDAVLockList ifHeader) {
		String ifHeaderString;
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBWebDAVClient.tickCounter();
		}
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		if (ifHeader == null)
			ifHeaderString = SBStrUtils.EmptyString;
		else
			ifHeaderString = ifHeader.getToIfHeader();
		
		try {
			FHTTPSWebDAVClient.setOutputStream(null);
			FHTTPSWebDAVClient.setOnData(getOnData());
			if (!SBStrUtils.stringIsEmpty(ifHeaderString)) {
				TElStringList headers = FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
				headers.add("If: " + ifHeaderString);
			}
			
			int code = FHTTPSWebDAVClient.get(urlEncodeInt(url));
			// The transport's OnData is replaced by an empty event right after the GET and before
			// the status check, so later requests stop delivering data to the caller's handler.
			FHTTPSWebDAVClient.setOnData(new TSBDataEvent());
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			// Clearing in finally keeps the If header out of later requests, and it also removes
			// any other custom headers the transport held.
			FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
			SBUtils.releaseString(new String[] {ifHeaderString});
		}
	}

    /**
     * Returns the remote size in bytes. It first reads DAV:getcontentlength through readProperties
     * with depth zero; a property status rejected by checkStatusCode raises 178436. If the value
     * can't be parsed as a 64-bit integer and the default handler swallows the error, it falls
     * back to getFileSize2, which asks for Content-Length with HEAD, so the result can be -1 when
     * both sources fail.
     */
    public final long getFileSize(String AFileName) {
        long Result = 0;
        TElWebDAVPropertyInfoList PropertyList = null;
        long FS = 0;
        TElWebDAVPropertyInfo PI = null;
            SBWebDAVClientNestedVars nestedVars = new SBWebDAVClientNestedVars();
            nestedVars.self = this;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        PropertyList = new TElWebDAVPropertyInfoList();
        try {
            PI = new TElWebDAVPropertyInfo("DAV:", "getcontentlength", "");
            PropertyList.add(PI);
            nestedVars.self.readProperties(AFileName, PropertyList);
            // readProperties fills the single requested entry in place, so index 0 is that entry.
            PI = PropertyList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(PI.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", PI.getStatus());
            }
            try {
                FS = SBStrUtils.strToInt64(PI.getValue());
            } catch (Exception e) {
                // defaultExceptionHandler decides whether the parse error propagates; when it
                // returns false the size is marked -1 for the HEAD fallback.
                if (SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID())) {
                    throw e;
                }
                FS = -1;
            }

        } finally {
            Object[] os = {PropertyList};
            SBUtils.freeAndNil(os);
            PropertyList = (TElWebDAVPropertyInfoList) os[0];
        }
        // -1 marks a content length that could not be parsed
        if (FS == -1) {
            Result = getFileSize2(nestedVars, AFileName);
        } else {
            Result = FS;
        }
        return Result;
    }

    /**
     * Sends the two-argument depth-zero PROPFIND and appends one empty TElWebDAVPropertyInfo per
     * child of the first propstat's prop element, giving the names the server reports without
     * their values. A code httpSuccess rejects raises 178441; a multistatus with other than one
     * response, or without propstat or prop, raises 178177. Properties under any later propstat
     * are not listed.
     */
    public final void getSupportedProperties(String AResource, TElWebDAVPropertyInfoList AResultList) {
        TElStream FResp = null;
        TElWebDAVMultistatusResponse MR = null;
        int iStatus = 0;
        TElXMLDOMElement Node = null;
            TElXMLDOMElement Element1 = null;
            TElXMLDOMElement Element2 = null;
        TElXMLDOMNode Child = null;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        FResp = new TElMemoryStream();
        MR = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(FResp);
            iStatus = FHTTPSWebDAVClient.propFind(urlEncodeInt(AResource), TSBWebDAVDepth.wddZero);
            if (SBWebDAVClient.httpSuccess(iStatus)) {
                FResp.setPosition(0);
                MR.loadFromStream(FResp);
                // Exactly one response is expected because the request has depth zero.
                if (MR.getCount() != 1) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                Element1 = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) MR.getResponse(0), "propstat");
                if (Element1 == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                Element2 = SBXMLUtils.findChildElementByLocalName(Element1, "prop");
                if (Element2 == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                Node = Element2;
                Child = Node.getFirstChild();
                while (Child != null) {
                    // Each entry starts with an empty value; readSupportedProperties fills the
                    // values afterwards with readProperties.
                    AResultList.add(new TElWebDAVPropertyInfo(Child.getNamespaceURI(), Child.getLocalName(), ""));
                    Child = Child.getNextSibling();
                }
            } else {
                throw new EElWebDAVClientError(178441, iStatus, "HTTP error", iStatus);
            }
        } finally {
            Object[] os = {FResp};
            SBUtils.freeAndNil(os);
            FResp = (TElStream) os[0];
            Object[] os1 = {MR};
            SBUtils.freeAndNil(os1);
            MR = (TElWebDAVMultistatusResponse) os1[0];
        }
    }

    /**
     * Lists one level below the resource by default, updating FLastListedURL through the
     * four-argument overload.
     */
    public final void list(String AResource, TElWebDAVObjectList AList) {
        list(AResource, AList, TSBWebDAVDepth.wddOne);
    }

    /**
     * Requests a lock on the encoded resource with the given scope, depth and timeout, using
     * AOwner or, when it is empty, FOwner. The returned TElWebDAVLock records the unencoded
     * AResource and the owner actually sent; a failing HTTP code raises 178441 and no lock object
     * is made.
     */
    public final TElWebDAVLock lock(String AResource, String AOwner, TSBWebDAVLockScope AScope, TSBWebDAVDepth ADepth, int ATimeout) {
        TElWebDAVLock result = null;
        TElStream FResp = null;
        String ResultLockToken = "";
        int iStatus = 0;
        String FOwnerValue = "";

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        if (!SBStrUtils.stringIsEmpty(AOwner)) {
            FOwnerValue = AOwner;
        } else {
            FOwnerValue = FOwner;
        }
        FResp = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(FResp);
            iStatus = FHTTPSWebDAVClient.lock(urlEncodeInt(AResource), "", FOwnerValue, AScope, ADepth, ATimeout);
            if (SBWebDAVClient.httpSuccess(iStatus)) {
                // The Lock-Token header is preferred; the body is rewound and read by
                // readTokenFromXML only when that header is absent or empty.
                ResultLockToken = FHTTPSWebDAVClient.getHeaderByName(FHTTPSWebDAVClient.getResponseHeaders(), "Lock-Token");
                if (SBStrUtils.stringIsEmpty(ResultLockToken)) {
                    FResp.setPosition(0);
                    ResultLockToken = TElWebDAVLock.readTokenFromXML(FResp);
                }
                result = new TElWebDAVLock(AResource, FOwnerValue, AScope, ADepth, ATimeout, ResultLockToken);
            } else {
                throw new EElWebDAVClientError(178441, iStatus, "HTTP error", iStatus);
            }
        } finally {
            Object[] os = {FResp};
            SBUtils.freeAndNil(os);
            FResp = (TElStream) os[0];
        }
        return result;
    }

    /**
     * MOVE with infinite depth and the If header from ALockList; a 207 body becomes error
     * responses before the status check, so they are added even if the call then raises 178441.
     */
    public final void moveObject(String ASource, String ADest, boolean AOverwrite, TElWebDAVLockList ALockList, TElWebDAVErrorList AResultErrors) {
        TElStream FResp = null;
        TElWebDAVMultistatusResponse MR = null;
        int iStatus = 0;
        String FLockHeader = "";

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        if (ALockList == null) {
            FLockHeader = "";
        } else {
            FLockHeader = ALockList.getToIfHeader();
        }
        FResp = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(FResp);
            iStatus = FHTTPSWebDAVClient.move(urlEncodeInt(ASource), urlEncodeInt(ADest), TSBWebDAVDepth.wddInfinity, AOverwrite, FLockHeader);
            FResp.setPosition(0);
            if (iStatus == 207) {
                if (AResultErrors != null) {
                    MR = new TElWebDAVMultistatusResponse();
                    MR.loadFromStream(FResp);
                    try {
                        // With MR.getCount() of 0, stop is -1 and the loop body never runs.
                        for (int stop = MR.getCount() - 1, I = 0; I <= stop; I++) {
                            AResultErrors.add(new TElWebDAVErrorResponse(MR.getResponse(I)));
                        }
                    } finally {
                        Object[] os = {MR};
                        SBUtils.freeAndNil(os);
                        MR = (TElWebDAVMultistatusResponse) os[0];
                    }
                }
            }
            if (!SBWebDAVClient.httpSuccess(iStatus)) {
                throw new EElWebDAVClientError(178441, iStatus, "HTTP error", iStatus);
            }
        } finally {
            Object[] os = {FResp};
            SBUtils.freeAndNil(os);
            FResp = (TElStream) os[0];
        }
    }

    /**
     * Frees the context's response and then the context. It is needed even after
     * principalPropertySearchFirst returned false, because that method creates the context on
     * every 207 reply.
     */
    public final void principalPropertySearchClose(DestructibleObject AStatus) {
        TElCardDavReportContext Status = null;

        if (AStatus != null) {
            Status = (TElCardDavReportContext) (AStatus);
            Object[] os = {Status.Resp};
            SBUtils.freeAndNil(os);
            Object[] os1 = {Status};
            SBUtils.freeAndNil(os1);
            Status = (TElCardDavReportContext) os1[0];
        }
    }

    /**
     * Runs a principal-property-search REPORT over ARange, matching APropertyList and asking for
     * AProperties, and writes the first response's values into the matching entries of
     * AResultList; unknown properties are skipped. A status other than 207 raises 178441. On 207
     * the holder always receives a context owning the parsed response with P = 1, but true is
     * returned only when at least one response arrived.
     */
    public final boolean principalPropertySearchFirst(TSBObject AStatus, String ARange, TElWebDAVPropertyInfoList APropertyList, TElStringList AProperties, TElWebDAVPropertyInfoList AResultList, boolean ADepth) {
        boolean result = false;
        TElStream FResp = null;
        TElWebDAVMultistatusResponse Resp = null;
        String FStatus = "";
        int iStatus = 0;
        String LocalName = "";
            TElXMLDOMNode RespPart = null;
        TElXMLDOMElement StatusElement = null;
            TElXMLDOMElement PropElement = null;
        TElXMLDOMNode Prop = null;
            TElWebDAVPropertyInfo pi = null;

        FStatus = "";
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        FResp = new TElMemoryStream();
        Resp = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(FResp);
            iStatus = FHTTPSWebDAVClient.principalPropertySearchReport(urlEncodeInt(ARange), APropertyList, AProperties, AResultList, ADepth);
            if (iStatus == 207) {
                FResp.setPosition(0);
                Resp.loadFromStream(FResp);
                TSBObject.assign((Object) new TElCardDavReportContext()).fpcDeepCopy(AStatus);
                ((TElCardDavReportContext) AStatus.value).Resp = Resp;
                // the first response is read here; the search continues from the second one
                ((TElCardDavReportContext) AStatus.value).P = 1;
                // A 207 with no responses returns false yet leaves a context in the holder, which
                // principalPropertySearchClose must free.
                if (Resp.getCount() != 0) {
                    RespPart = Resp.getResponse(0).getFirstChild();
                    while (RespPart != null) {
                        LocalName = RespPart.getLocalName();
                        int count = ArrayHelper.count;
                        if (LocalName.equals("propstat")) {
                            StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(RespPart), "status");
                            if (StatusElement == null) {
                                throw new EElWebDAVClientError(178177, "Invalid XML structure");
                            }
                            FStatus = StatusElement.getTextContent();
                            PropElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(RespPart), "prop");
                            if (PropElement == null) {
                                throw new EElWebDAVClientError(178177, "Invalid XML structure");
                            }
                            Prop = PropElement.getFirstChild();
                            while (Prop != null) {
                                pi = AResultList.find(Prop.getNamespaceURI(), Prop.getLocalName());
                                if (pi != null) {
                                    pi.setStatus(FStatus);
                                    pi.setValue(((TElXMLDOMElement)(Prop)).getTextContent());
                                    if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(Prop), "href") != null) {
                                        SBWebDAVClient.hrefsToList((TElXMLDOMElement)(Prop), pi.getHrefs(), true);
                                    }
                                }
                                Prop = Prop.getNextSibling();
                            }
                        }
                        RespPart = RespPart.getNextSibling();
                    }
                    result = true;
                }
            } else {
                throw new EElWebDAVClientError(178441, iStatus, "HTTP error", iStatus);
            }
        } finally {
            Object[] os = {FResp};
            SBUtils.freeAndNil(os);
            FResp = (TElStream) os[0];
            String[] os1 = new String[1];
            ArrayHelper.resetItem(os1, 0);
            os1[0] = FStatus;
            SBUtils.releaseString(os1);
        }
        return result;
    }

    /**
     * Parses response P of the search into AResultList and advances P; returns false with no
     * change when P is negative or at least the response count. With two responses, First reads
     * index 0, the first Next reads index 1 and the second Next returns false.
     */
    public final boolean principalPropertySearchNext(DestructibleObject AStatus, TElWebDAVPropertyInfoList AResultList) {
        boolean result = false;
        TElCardDavReportContext Status = null;
            TElXMLDOMElement Element = null;
            TElXMLDOMNode Elem = null;
        String FStatus = "";
        TElXMLDOMElement PropElement = null;
        TElXMLDOMNode Prop = null;
        TElWebDAVPropertyInfo pi = null;

        result = false;
        Status = (TElCardDavReportContext) (AStatus);
        if ((Status.P < 0) || (Status.P >= Status.Resp.getCount())) {
            return result;
        }
        Elem = Status.Resp.getResponse(Status.P).getFirstChild();
        Status.P++;
        result = true;
        while (Elem != null) {
            String textConv = Elem.getLocalName();
            int count = ArrayHelper.count;
            if (textConv.equals("propstat")) {
                Element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(Elem), "status");
                if (Element == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                FStatus = Element.getTextContent();
                PropElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(Elem), "prop");
                if (PropElement == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                Prop = PropElement.getFirstChild();
                while (Prop != null) {
                    pi = AResultList.find(Prop.getNamespaceURI(), Prop.getLocalName());
                    if (pi != null) {
                        pi.setStatus(FStatus);
                        pi.setValue(((TElXMLDOMElement)(Prop)).getTextContent());
                        if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(Prop), "href") != null) {
                            SBWebDAVClient.hrefsToList((TElXMLDOMElement)(Prop), pi.getHrefs(), true);
                        }
                    }
                    Prop = Prop.getNextSibling();
                }
            }
            Elem = Elem.getNextSibling();
        }
        return result;
    }

    /**
     * Sends a depth-one PROPFIND with AResultList and the flag true, then records every property
     * of the first response, appending entries for ones that weren't requested. Only response 0 is
     * read, though depth one can return one response per child. A non-207 code raises 178441 and
     * an empty multistatus raises 178177.
     */
    public final void readAllProperties(String AResource, TElWebDAVPropertyInfoList AResultList) {
        TElStream FResp = null;
            TElWebDAVMultistatusResponse MR = null;
        int iStatus = 0;
            TElXMLDOMElement PropElement = null;
            TElXMLDOMNode Prop = null;
        TElXMLDOMElement StatusElement = null;
        String FProperty = "";
            TElXMLDOMNode CurrentProp = null;
            TElWebDAVPropertyInfo PropInfo = null;
        TElXMLDOMNode Response = null;
        String FStatus = "";

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        FResp = new TElMemoryStream();
        MR = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(FResp);
            iStatus = FHTTPSWebDAVClient.propFind(urlEncodeInt(AResource), AResultList, true, TSBWebDAVDepth.wddOne);
            // Only 207 is accepted here, whereas list and listPrincipals test the code with
            // httpSuccess.
            if (iStatus == 207) {
                FResp.setPosition(0);
                MR.loadFromStream(FResp);
                if (MR.getCount() != 0) {
                    Response = MR.getResponse(0).getFirstChild();
                    while (Response != null) {
                        FProperty = Response.getLocalName();
                        int count = ArrayHelper.count;
                        if (FProperty.equals("propstat")) {
                            StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(Response), "status");
                            if (StatusElement == null) {
                                throw new EElWebDAVClientError(178177, "Invalid XML structure");
                            }
                            FStatus = StatusElement.getTextContent();
                            PropElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(Response), "prop");
                            if (PropElement == null) {
                                throw new EElWebDAVClientError(178177, "Invalid XML structure");
                            }
                            Prop = PropElement.getFirstChild();
                            while (Prop != null) {
                                CurrentProp = Prop;
                                PropInfo = AResultList.find(CurrentProp.getNamespaceURI(), CurrentProp.getLocalName());
                                if (PropInfo == null) {
                                    PropInfo = new TElWebDAVPropertyInfo(CurrentProp.getNamespaceURI(), CurrentProp.getLocalName(), "");
                                    AResultList.add(PropInfo);
                                }
                                PropInfo.setStatus(FStatus);
                                PropInfo.setValue(((TElXMLDOMElement)(CurrentProp)).getTextContent());
                                // A value without text content falls back to the element's inner
                                // XML, so a resourcetype holding only a collection child keeps
                                // that child's markup instead of an empty string.
                                if ((PropInfo.getValue() == null) || (PropInfo.getValue().length() == 0)) {
                                    PropInfo.setValue(((TElXMLDOMElement)(CurrentProp)).getInnerXML());
                                }
                                if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(CurrentProp), "href") != null) {
                                    SBWebDAVClient.hrefsToList((TElXMLDOMElement)(CurrentProp), PropInfo.getHrefs(), true);
                                }
                                Prop = Prop.getNextSibling();
                            }
                        }
                        Response = Response.getNextSibling();
                    }
                } else {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
            } else {
                throw new EElWebDAVClientError(178441, iStatus, "HTTP error", iStatus);
            }
        } finally {
            Object[] os = {FResp};
            SBUtils.freeAndNil(os);
            FResp = (TElStream) os[0];
            Object[] os1 = {MR};
            SBUtils.freeAndNil(os1);
            MR = (TElWebDAVMultistatusResponse) os1[0];
        }
    }

    /**
     * Sends a depth-zero PROPFIND for the names in AResultList and fills the matching entries from
     * the first response; unrequested properties are ignored. An entry whose element has exactly
     * one text node child gets that text; any other shape, including an empty element or element
     * children, gets the element's outer XML. That is what lets getAcl, aclRestrictions and the
     * privilege-set methods parse the value back as XML. A non-207 code raises 178441 and zero
     * responses raise 178177.
     */
    public final void readProperties(String AResource, TElWebDAVPropertyInfoList AResultList) {
        TElStream FResp = null;
        TElWebDAVMultistatusResponse MR = null;
        String LocalName = "";
        int iStatus = 0;
            TElXMLDOMElement PropElement = null;
        TElXMLDOMNode Prop = null;
        TElWebDAVPropertyInfo PropInfo = null;
        TElXMLDOMElement StatusElement = null;
        TElXMLDOMNode CurrentProp = null;
        TElXMLDOMNode ResponsePart = null;
        String FStatus = "";

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        FResp = new TElMemoryStream();
        MR = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(FResp);
            iStatus = FHTTPSWebDAVClient.propFind(urlEncodeInt(AResource), AResultList, false, TSBWebDAVDepth.wddZero);
            if (iStatus == 207) {
                FResp.setPosition(0);
                MR.loadFromStream(FResp);
                if (MR.getCount() != 0) {
                    // Only response 0 is read, which at depth zero is the single response for
                    // AResource.
                    ResponsePart = MR.getResponse(0).getFirstChild();
                    while (ResponsePart != null) {
                        LocalName = ResponsePart.getLocalName();
                        int count = ArrayHelper.count;
                        if (LocalName.equals("propstat")) {
                            StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(ResponsePart), "status");
                            if (StatusElement == null) {
                                throw new EElWebDAVClientError(178177, "Invalid XML structure");
                            }
                            FStatus = StatusElement.getTextContent();
                            PropElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(ResponsePart), "prop");
                            if (PropElement == null) {
                                throw new EElWebDAVClientError(178177, "Invalid XML structure");
                            }
                            Prop = PropElement.getFirstChild();
                            while (Prop != null) {
                                CurrentProp = Prop;
                                PropInfo = AResultList.find(CurrentProp.getNamespaceURI(), CurrentProp.getLocalName());
                                if (PropInfo != null) {
                                    PropInfo.setStatus(FStatus);
                                    // a single text child gives its text, anything else the whole element's XML
                                    if (((TElXMLDOMElement)(CurrentProp)).getChildNodes().getLength() == 1) {
                                        // Node type 3 is the DOM text node type; a lone element
                                        // child, such as collection inside resourcetype, takes the
                                        // outer XML path, and getResourceType then searches that
                                        // text for 'collection'.
                                        if (((TElXMLDOMElement)(CurrentProp)).getChildNodes().getItem(0).getNodeType() == 3) {
                                            PropInfo.setValue(((TElXMLDOMElement)(CurrentProp)).getTextContent());
                                        } else {
                                            PropInfo.setValue(((TElXMLDOMElement)(CurrentProp)).getOuterXML());
                                        }
                                    } else {
                                        PropInfo.setValue(((TElXMLDOMElement)(CurrentProp)).getOuterXML());
                                    }
                                    if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)(CurrentProp), "href") != null) {
                                        SBWebDAVClient.hrefsToList((TElXMLDOMElement)(CurrentProp), PropInfo.getHrefs(), true);
                                    }
                                }
                                Prop = Prop.getNextSibling();
                            }
                        }
                        ResponsePart = ResponsePart.getNextSibling();
                    }
                } else {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
            } else {
                throw new EElWebDAVClientError(178441, iStatus, "HTTP error", iStatus);
            }
        } finally {
            Object[] os = {FResp};
            SBUtils.freeAndNil(os);
            FResp = (TElStream) os[0];
            Object[] os1 = {MR};
            SBUtils.freeAndNil(os1);
            MR = (TElWebDAVMultistatusResponse) os1[0];
        }
    }

    /**
     * Reads one property in the DAV: namespace only and returns a clone of its entry, which the
     * caller owns because the temporary list is freed. The status isn't checked here, so callers
     * must inspect getStatus of the clone themselves.
     */
    public final TElWebDAVPropertyInfo readProperty(String AResource, String AProperty) {
        TElWebDAVPropertyInfo result = null;
        TElWebDAVPropertyInfoList PropertyList = null;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        PropertyList = new TElWebDAVPropertyInfoList();
        try {
            PropertyList.add(new TElWebDAVPropertyInfo("DAV:", AProperty, ""));
            // readProperties fills the entry in place; getItem(0) is the only entry in the list.
            readProperties(AResource, PropertyList);
            result = PropertyList.getItem(0).clone_2();
        } finally {
            Object[] os = {PropertyList};
            SBUtils.freeAndNil(os);
            PropertyList = (TElWebDAVPropertyInfoList) os[0];
        }
        return result;
    }

    /**
     * Makes two requests: the first lists the property names the resource reports, the second
     * fetches their values into the same list, so AResultList gains one filled entry per reported
     * property after any entries it already held.
     */
    public final void readSupportedProperties(String AResource, TElWebDAVPropertyInfoList AResultList) {
        getSupportedProperties(AResource, AResultList);
        readProperties(AResource, AResultList);
    }

    /**
     * Uses the object's full URL and its own lock list as the source of the If header.
     */
    public final void changeProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList setProperties, TElWebDAVPropertyInfoList removeProperties) {
        changeProperties(storageObject.getFullURL(), setProperties, removeProperties, storageObject.getLocks());
    }

    public final void copyObject(TElWebDAVStorageObject source, TElWebDAVStorageObject destination, boolean overwrite, TElWebDAVErrorList errorList) {
        // The destination's locks, not the source's, supply the If header.
        copyObject(source.getFullURL(), destination.getFullURL(), overwrite, destination.getLocks(), errorList);
    }

    public final void createAddressBook(String url, String displayName, String description, TElWebDAVLockList lockList) {
        // Forwards to the five-argument string overload with 'en' as its fourth string argument.
        createAddressBook(url, displayName, description, "en", lockList);
    }

    /**
     * The parent must be a collection or 178433 is raised; the new URL is the parent's full URL
     * joined with key by ArrayHelper.concat, sent with the parent's locks.
     */
    public final void createCollection(TElWebDAVStorageObject storageObject, String key) {
        if (!storageObject.getCollection())
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");

        String[] s = new String[1];
        ArrayHelper.initArray(s, 0);
        s[0] = "";
        ArrayHelper.concat(storageObject.getFullURL(), key, s);
        createCollection(s[0], storageObject.getLocks());
    }

    public final void deleteObject(TElWebDAVStorageObject storageObject, TElWebDAVErrorList errorList) {
        deleteObject(storageObject.getFullURL(), storageObject.getLocks(), errorList);
    }

    public final void download(String url, TElStream target, int storestoreMode, long resumePosition) {
        // The int is forwarded as the length and resumePosition as the offset of the five-argument
        // download, with no lock list.
        download(url, target, storestoreMode, resumePosition, null);
    }

    /**
     * An explicit lock list replaces the object's own locks; null falls back to them.
     */
    public final void downloadDynamic(TElWebDAVStorageObject storageObject, TElWebDAVLockList lockList) {
        if (lockList == null)
            downloadDynamic(storageObject.getFullURL(), storageObject.getLocks());
        else
            downloadDynamic(storageObject.getFullURL(), lockList);
    }

    public final void downloadFile(String url, String path, TSBFileTransferMode mode) {
        // A resume offset of -1 means no explicit offset in the four-argument overload.
        downloadFile(url, path, mode, -1);
    }

    /**
     * Downloads url into destStream according to mode. Ordinal 2 appends by seeking to the end.
     * Ordinal 3 resumes: the remote size comes from getFileSize, a size of -1 raises 178437, the
     * offset is increment or, when increment is -1, the stream's current size, and an offset
     * beyond the stream length raises 178438. Other ordinals write from the stream's current
     * position.
     */
    public final void downloadStream(String url, TElStream destStream, TSBFileTransferMode mode, long increment) {
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            obnorix.DAV.Client.SBWebDAVClient.tickCounter();
        }

        long size = 0;
        long offset = 0;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        if (mode.fpcOrdinal() == 2)
            destStream.seek(0, obnorix.Base.TSBSeekOrigin.soFromEnd);
        else if (mode.fpcOrdinal() == 3) {
            // getFileSize may issue a PROPFIND and a HEAD before the GET below.
            size = getFileSize(url);
            if (size == -1) {
                throw new EElWebDAVClientError(178437, "Can not read file size");
            }

            if (increment == -1)
                offset = obnorix.Base.SBStreams.streamSize(destStream);
            else
                offset = increment;

            // The check uses getLength, so any offset up to the current length passes: a 500-byte
            // stream accepts offsets 0 to 500.
            if (destStream.getLength() < offset) {
                throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int) offset);
            }

            if (increment != -1)
                destStream.seek(increment, obnorix.Base.TSBSeekOrigin.soFromBeginning);
            else
                destStream.seek(0, obnorix.Base.TSBSeekOrigin.soFromEnd);
        }

        FHTTPSWebDAVClient.setOutputStream(destStream);

        // When resuming, request only the remaining part of the remote file
        if ((mode.fpcOrdinal() == 3) && (offset > 0)) {
            TElStringList customHeaders = FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
            String[] s = new String[1];
            ArrayHelper.initArray(s, 0);
            s[0] = "";
            {
                // Example: remote size 1000 and offset 400 give 'Range: bytes=400-999'; an offset
                // of 0 sends no Range header and fetches the whole file.
                String[] vararr = {"Range: bytes=", SBStrUtils.intToStr(offset), "-", SBStrUtils.intToStr(size - 1)};
                ArrayHelper.concatAll(s, vararr);
            }

            customHeaders.add(s[0]);
        }

        int code;
        try {
            code = FHTTPSWebDAVClient.get(urlEncodeInt(url));
        } finally {
            // Custom headers are cleared even when the GET throws, so the Range header never
            // reaches the next request.
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
        }
        if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
        }
    }

    /**
     * Wraps prop in a temporary remove list and sends PROPPATCH with null for the set list; only
     * the HTTP code is checked, the reply body is discarded.
     */
    public final void removeProperty(String url, TElWebDAVPropertyInfo prop, TElWebDAVLockList lockList) {
        String locks;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        if (lockList == null) {
            locks = "";
        } else {
            locks = lockList.getToIfHeader();
        }
        TElMemoryStream response = new TElMemoryStream();
        TElWebDAVPropertyInfoList remove = new TElWebDAVPropertyInfoList();
        try {
            remove.add(prop);
            FHTTPSWebDAVClient.setOutputStream(response);
            int code = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), null, remove, locks);

            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);

        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            {
                Object[] v = {remove};
                remove = null;
                SBUtils.freeAndNil(v);
                remove = (TElWebDAVPropertyInfoList) v[0];
            }
        }
    }

    /**
     * With symlink false the resource keeps its URL and only its DAV:displayname becomes newName.
     * With symlink true it is moved to its parent URL plus newName without overwrite, and an
     * EElWebDAVClientError whose getErrorCode is 403 is swallowed, so that case returns quietly.
     */
    public final void rename(String url, String newName, boolean symlink, TElWebDAVLockList lockList) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        if (symlink == false) {
            // The display name goes through setProperty, which sends the lock list as the If
            // header.
            TElWebDAVPropertyInfo prop = new TElWebDAVPropertyInfo("DAV:", "displayname", newName);
            setProperty(url, prop, lockList);

        } else {
            try {
                String parent = SBWebDAVCommon.urlExtractParent(url);
                String[] s = new String[1];
                ArrayHelper.initArray(s, 0);
                s[0] = "";
                ArrayHelper.concat(parent, newName, s);

                // The move sends no overwrite and collects no per-resource errors.
                moveObject(url, s[0], false, lockList, null);
            } catch (EElWebDAVClientError e) {
                if (e.getErrorCode() != 403) {
                    throw e;
                }
            }
        }
    }

    /**
     * Wraps prop in a temporary set list and sends PROPPATCH with null for the remove list; only
     * the HTTP code is checked.
     */
    public final void setProperty(String url, TElWebDAVPropertyInfo prop, TElWebDAVLockList lockList) {
        String locks;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        if (lockList == null) {
            locks = "";
        } else {
            locks = lockList.getToIfHeader();
        }
        TElMemoryStream response = new TElMemoryStream();
        TElWebDAVPropertyInfoList set = new TElWebDAVPropertyInfoList();
        try {
            set.add(prop);
            FHTTPSWebDAVClient.setOutputStream(response);
            int code = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), set, null, locks);
            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);
        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            {
                Object[] v = {set};
                set = null;
                SBUtils.freeAndNil(v);
                set = (TElWebDAVPropertyInfoList) v[0];
            }
        }
    }

    /**
     * Unlocks without collecting multistatus errors.
     */
    public final void unlock(String url, TElWebDAVLock lock) {
        unlock(url, lock, null);
    }

    /**
     * PUTs a local file opened read-only as a TElFileStream, bypassing currentFSAdapter. Unlike
     * copyObject, the status check comes first, so errorList is filled only after a successful
     * code of 207.
     */
    public final void upload(String localPath, String url, TElWebDAVLockList lockList, TElWebDAVErrorList errorList) {
        String locks;

        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            obnorix.DAV.Client.SBWebDAVClient.tickCounter();
        }

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        if (lockList == null) {
            locks = "";
        } else {
            locks = lockList.getToIfHeader();
        }
        // The file is opened before the try, so a failure to open raises before any request is
        // sent.
        TElFileStream file = new TElFileStream(localPath, "r", false);
        TElMemoryStream response = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(response);
            int code = FHTTPSWebDAVClient.put(urlEncodeInt(url), file, false, locks);

            response.setPosition(0);
            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code)) {
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);
            }

            if ((code == 207) && (errorList != null)) {
                TElWebDAVMultistatusResponse mr = new TElWebDAVMultistatusResponse();
                mr.loadFromStream(response);
                try {
                    int tmpIndex;
                    int stop;
                    tmpIndex = -1;
                    // tmpIndex starts at -1 and is incremented before use, so with stop 2 the loop
                    // adds responses 0, 1 and 2 and ends when tmpIndex reaches stop.
                    stop = mr.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            tmpIndex++;
                            errorList.add(new TElWebDAVErrorResponse(mr.getResponse(tmpIndex)));
                        } while (stop > tmpIndex);
                    }
                } finally {
                    {
                        Object[] v = {mr};
                        mr = null;
                        SBUtils.freeAndNil(v);
                        mr = (TElWebDAVMultistatusResponse) v[0];
                    }
                }
            }

        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            {
                Object[] v = {file};
                file = null;
                SBUtils.freeAndNil(v);
                file = (TElFileStream) v[0];
            }
        }
    }

    /**
     * Streams the PUT body from the caller's OnDynamicDataNeeded handler, copied onto the
     * transport just for this request, with contentLength passed on as given; the three-argument
     * overload passes -1. A non-empty If header goes in as a custom header.
     */
    public final void uploadDynamic(String url, long contentLength, TElWebDAVLockList lockList, TElWebDAVErrorList errorList) {
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            obnorix.DAV.Client.SBWebDAVClient.tickCounter();
        }

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        String locks;
        if (lockList == null) {
            locks = SBStrUtils.EmptyString;
        } else {
            locks = lockList.getToIfHeader();
        }

        TElMemoryStream response = new TElMemoryStream();
        try {
            if (!SBStrUtils.stringIsEmpty(locks)) {
                TElStringList customHeaders = FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
                String[] s = new String[1];
                ArrayHelper.initArray(s, 0);
                s[0] = "";
                ArrayHelper.concat("If: ", locks, s);

                customHeaders.add(s[0]);
            }

            FHTTPSWebDAVClient.setOutputStream(response);
            FHTTPSWebDAVClient.setOnDynamicDataNeeded(getOnDynamicDataNeeded());

            int code = FHTTPSWebDAVClient.put(urlEncodeInt(url), contentLength);
            // The transport handler is reset to an empty event right after the PUT returns, before
            // the status check.
            FHTTPSWebDAVClient.setOnDynamicDataNeeded(new TSBHTTPDynamicDataNeededEvent());

            response.setPosition(0);

            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);

            if ((code == 207) && (errorList != null)) {
                TElWebDAVMultistatusResponse mr = new TElWebDAVMultistatusResponse();
                mr.loadFromStream(response);
                try {
                    int tmpIndex;
                    int stop;
                    tmpIndex = -1;
                    stop = mr.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            tmpIndex++;
                            errorList.add(new TElWebDAVErrorResponse(mr.getResponse(tmpIndex)));
                        } while (stop > tmpIndex);
                    }
                } finally {
                    {
                        Object[] v = {mr};
                        mr = null;
                        SBUtils.freeAndNil(v);
                        mr = (TElWebDAVMultistatusResponse) v[0];
                    }
                }
            }
        } finally {
            // All custom headers, including the If header, are cleared in finally.
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            {
                String[] s = new String[1];
                ArrayHelper.initArray(s, 0);
                s[0] = locks;
                SBUtils.releaseString(s);
                locks = s[0];
            }
        }
    }

    /**
     * Opens the source through currentFSAdapter with 1 as the mode argument and deny-write
     * sharing, raises the adapter's error for a non-zero code, then hands the stream to
     * uploadStream and frees it afterwards.
     */
    public final void uploadFile(String sourceFileName, String url, TSBFileTransferMode mode, long increment, TElWebDAVLockList lockList, TElWebDAVErrorList errorList) {
        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        String destFile = sourceFileName;

        TElVFSOutputFileStream out2;
        out2 = new TElVFSOutputFileStream();
        int code;
        code = adapter.getFileStream(destFile, 1,
                obnorix.Base.TSBFileShareMode.ssmDenyWrite, out2);
        TElStream fileStream = out2.Stream;

        if (code != 0) {
            obnorix.Base.SBCustomFSAdapter.raiseVFSAdapterError(code, destFile);
        }

        try {
            uploadStream(fileStream, url, mode, increment, lockList, errorList);
        } finally {
            {
                Object[] v = {fileStream};
                fileStream = null;
                SBUtils.freeAndNil(v);
                fileStream = (TElStream) v[0];
            }
        }
    }

    /**
     * Uploads localData to url, letting the remote size decide between skipping, appending and
     * resuming. Ordinal 1 skips the upload when the remote size is known. Ordinal 2 sends the data
     * as a range starting at the remote size. Ordinal 3 uploads only when localData is longer than
     * the remote file, starting at increment or, when increment is -1, the remote size.
     */
    public final void uploadStream(TElStream localData, String url, TSBFileTransferMode mode, long increment, TElWebDAVLockList lockList, TElWebDAVErrorList errorList) {
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            obnorix.DAV.Client.SBWebDAVClient.tickCounter();
        }

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        String locks;
        if (lockList == null) {
            locks = "";
        } else {
            locks = lockList.getToIfHeader();
        }

        long remoteSize = 0;
        long offset = 0;
        boolean needsUpload = true;

        // The remote file's size decides whether to upload at all and from which offset
        if ((mode.fpcOrdinal() == 1) || (mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3)) {
            try {
                // getFileSize errors go to defaultExceptionHandler; when it returns false the size
                // becomes -1 and the upload proceeds in full.
                remoteSize = getFileSize(url);
            } catch (Exception e) {
                if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw e;
                remoteSize = -1;
            }

            // A size of -1 means unknown; every mode then uploads the whole stream from offset 0
            // with no Content-Range.
            if (remoteSize != -1) {
                if (mode.fpcOrdinal() == 1) {
                    offset = 0;
                    needsUpload = false;
                } else if (mode.fpcOrdinal() == 2) {
                    offset = remoteSize;
                    needsUpload = true;
                } else if (mode.fpcOrdinal() == 3) {
                    // Example: 1000 local bytes, a 400-byte remote file and increment -1 give
                    // needsUpload true and offset 400, and the stream is moved to 400; a local
                    // stream of 400 bytes or fewer skips the upload.
                    needsUpload = (localData.getLength() <= remoteSize) ? false : true;

                    if (increment == -1)
                        offset = remoteSize;
                    else
                        offset = increment;

                    if (remoteSize < offset) {
                        throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int) offset);
                    }

                    if (offset != 0)
                        localData.setPosition(offset);
                } else
                    needsUpload = true;
            } else
                needsUpload = true;
        }

        if (!needsUpload)
            return;

        // Content-Range is set only for a positive offset; ordinal 2 sends the whole stream after
        // the remote data, so 300 local bytes over a 500-byte remote file give start 500 and end
        // 799.
        if (offset > 0) {
            if (mode.fpcOrdinal() == 2) {
                FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(offset);
                FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(obnorix.Base.SBStreams.streamSize(localData) + offset - 1);
            } else if (mode.fpcOrdinal() == 3) {
                FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(offset);
                // Ordinal 3 sends only the part after the current position: with 1000 local bytes
                // positioned at 400, start is 400 and end 400 + 1000 - 400 - 1 = 999.
                FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(offset + obnorix.Base.SBStreams.streamSize(localData) - localData.getPosition() - 1);
            }
        }


        TElMemoryStream response = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(response);
            int code = FHTTPSWebDAVClient.put(urlEncodeInt(url), localData, false, locks);

            response.setPosition(0);
            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);

            if ((code == 207) && (errorList != null)) {
                TElWebDAVMultistatusResponse mr = new TElWebDAVMultistatusResponse();
                try {
                    mr.loadFromStream(response);
                    int tmpIndex;
                    int stop;
                    tmpIndex = -1;
                    stop = mr.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            tmpIndex++;
                            errorList.add(new TElWebDAVErrorResponse(mr.getResponse(tmpIndex)));
                        } while (stop > tmpIndex);
                    }
                } finally {
                    {
                        Object[] v = {mr};
                        mr = null;
                        SBUtils.freeAndNil(v);
                        mr = (TElWebDAVMultistatusResponse) v[0];
                    }
                }
            }

        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }

            // The range fields, including the full size, are reset to -1 in finally so the next
            // request carries no Content-Range.
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1);
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1);
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeFullSize(-1);
        }
    }

    /**
     * PUTs a vCard with content type text/vcard and a conditional header chosen from etag: an
     * empty etag sends If-None-Match: *, so the PUT applies only when no resource exists there,
     * while a non-empty one sends If-Match with that value. Multistatus errors are collected
     * before the status check. After success the ETag response header is written back into etag,
     * ready for the next If-Match update.
     */
    public final void uploadVCard(String url, TElStream localData, TSBString etag, TElWebDAVErrorList errorList, TElWebDAVLockList lockList) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        TElMemoryStream response = new TElMemoryStream();
        String locks = "";
        try {
            if (lockList != null) {
                locks = lockList.getToIfHeader();
            }
            FHTTPSWebDAVClient.setOutputStream(response);
            FHTTPSWebDAVClient.getRequestParameters().setContentType("text/vcard");

            if ((etag.value == null) || (etag.value.length() == 0))
                FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch("*");
            else
                FHTTPSWebDAVClient.getRequestParameters().setIfMatch(TSBString.assign(etag));

            int code = FHTTPSWebDAVClient.put(urlEncodeInt(url), localData, false, locks);

            response.setPosition(0);

            if ((code == 207) && (errorList != null)) {
                TElWebDAVMultistatusResponse mr = new TElWebDAVMultistatusResponse();
                mr.loadFromStream(response);
                try {
                    int tmpIndex;
                    int stop;
                    tmpIndex = -1;
                    stop = mr.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            tmpIndex++;
                            errorList.add(new TElWebDAVErrorResponse(mr.getResponse(tmpIndex)));
                        } while (stop > tmpIndex);
                    }
                } finally {
                    {
                        Object[] v = {mr};
                        mr = null;
                        SBUtils.freeAndNil(v);
                        mr = (TElWebDAVMultistatusResponse) v[0];
                    }
                }
            }

            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);

            TElHTTPSClient h = FHTTPSWebDAVClient;
            TSBString.assign(h.getHeaderByName(h.getResponseHeaders(), "ETag")).fpcDeepCopy(etag);
        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            // The conditional headers and content type are emptied in finally, so a later PUT is
            // neither conditional nor typed as a vCard.
            FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);
            FHTTPSWebDAVClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
            FHTTPSWebDAVClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            {
                String[] s = new String[1];
                ArrayHelper.initArray(s, 0);
                s[0] = locks;
                SBUtils.releaseString(s);
                locks = s[0];
            }
        }
    }

    /**
     * Forwards the object's full URL; the string overload holds the HEAD fallback.
     */
    public final long getFileSize(TElWebDAVStorageObject file) {
        long result;
        result = getFileSize(file.getFullURL());
        return result;
    }

    /**
     * Fills properties with names and values, the same as readSupportedProperties, not with names
     * only.
     */
    public final void getSupportedProperties(TElWebDAVStorageObject file, TElWebDAVPropertyInfoList properties) {
        readSupportedProperties(file.getFullURL(), properties);
    }

    public final void list(String URL, TElWebDAVObjectList dest, TSBWebDAVDepth searchDepth) {
        list(URL, dest, searchDepth, true);
    }

    public final TElWebDAVLock lock(TElWebDAVStorageObject file, String owner, TSBWebDAVLockScope lockScope, TSBWebDAVDepth lockDepth, int timeout) {
        TElWebDAVLock result;
        // No request is sent and null is returned when the object reports neither exclusive nor
        // shared lock support.
        result = (!file.getSupportsExclusiveLock() && !file.getSupportsSharedLock()) ? null : lock(file.getFullURL(), owner, lockScope, lockDepth, timeout);
        return result;
    }

    /**
     * A clone of the source's locks is merged with the destination's so the If header covers both
     * ends; the clone is freed after the move while the objects' own lists stay untouched.
     */
    public final void moveObject(TElWebDAVStorageObject fromFile, TElWebDAVStorageObject toFile, boolean replace, TElWebDAVErrorList errors) {
        TElWebDAVLockList locks;
        locks = fromFile.getLocks().clone_2();
        locks.merge(toFile.getLocks());
        try
          {
            moveObject(fromFile.getFullURL(), toFile.getFullURL(), replace, locks, errors);
          }
        finally
          {
            Object[] lockRef = { locks };
            SBUtils.freeAndNil(lockRef);
            locks = (TElWebDAVLockList)(lockRef[0]);
          }
    }

    public final TElWebDAVPropertyInfo readProperty(TElWebDAVStorageObject file, String name) {
        TElWebDAVPropertyInfo result;
        result = readProperty(file.getFullURL(), name);
        return result;
    }

    public final void readSupportedProperties(TElWebDAVStorageObject file, TElWebDAVPropertyInfoList properties) {
        readSupportedProperties(file.getFullURL(), properties);
    }

    public final void removeProperty(TElWebDAVStorageObject file, TElWebDAVPropertyInfo property) {
        removeProperty(file.getFullURL(), property, file.getLocks());
    }

    /**
     * The boolean is forwarded as rename's symlink flag: true moves the resource, false only sets
     * its display name.
     */
    public final void rename(TElWebDAVStorageObject sourceFile, String targetName, boolean overwrite) {
        rename(sourceFile.getFullURL(), targetName, overwrite, sourceFile.getLocks());
    }

    public final void setProperty(TElWebDAVStorageObject file, TElWebDAVPropertyInfo property) {
        setProperty(file.getFullURL(), property, file.getLocks());
    }

    /**
     * Sends UNLOCK with the string form of lock as its token argument. A 207 with an error list
     * fills the list; otherwise a 204 reply calls lock.unlock() on the local object. The status
     * check comes last, so a failing code raises 178441 after any errors were collected.
     */
    public final void unlock(String URL, TElWebDAVLock lock, TElWebDAVErrorList errors) {
        int status;
        TElStream stream;
        TElWebDAVMultistatusResponse r;
        int i;
        if (FHTTPSWebDAVClient == null)
          {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
          }
        stream = new TElMemoryStream();
        try
          {
            FHTTPSWebDAVClient.setOutputStream(stream);
            status = FHTTPSWebDAVClient.unlock(urlEncodeInt(URL), lock.toString());

            // handle server response
            stream.setPosition(0);
            // Without an error list a 207 falls into the else branch, where only 204 unlocks, so a
            // 207 reply never unlocks the local object.
            if ((status == 207) && (errors != null))
              {
                r = new TElWebDAVMultistatusResponse();
                r.loadFromStream(stream);
                try
                  {
                    for (i = 0; i <= r.getCount() - 1; i++)
                      errors.add(new TElWebDAVErrorResponse(r.getResponse(i)));
                  }
                finally
                  {
                    Object[] rRef = { r };
                    SBUtils.freeAndNil(rRef);
                    r = (TElWebDAVMultistatusResponse)(rRef[0]);
                  }
              }
            else
              {
                // lock successfully deleted, just release the lock
                // object
                if (status == 204)
                  {
                    lock.unlock();
                  }
              }

            // handle http error
            if (!(SBWebDAVClient.httpSuccess(status)))
              {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
              }
          }
        finally
          {
            Object[] stRef = { stream };
            SBUtils.freeAndNil(stRef);
            stream = (TElMemoryStream)(stRef[0]);
          }
    }

    /**
     * Targets FBaseURL joined with the file name part of sourceFile; since setBaseURL keeps
     * FBaseURL slash-terminated, docs/report.txt uploads as the base URL plus report.txt.
     */
    public final void upload(String sourceFile, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        String[] collURL = { "" };
        ArrayHelper.concat(FBaseURL, SBStrUtils.sbExtractFileName(sourceFile), collURL);
        upload(sourceFile, collURL[0], locks, errors);
    }

    public final void uploadDynamic(String targetURL, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        uploadDynamic(targetURL, -1L, locks, errors);
    }

    /**
     * An increment of -1 means no explicit resume offset in uploadFile.
     */
    public final void uploadFile(String filename, String targetURL, TSBFileTransferMode fileTransferMode, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        uploadFile(filename, targetURL, fileTransferMode, -1L, locks, errors);
    }

    public final void uploadStream(TElStream Stream, String targetURL, TSBFileTransferMode fileTransferMode, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        uploadStream(Stream, targetURL, fileTransferMode, -1L, locks, errors);
    }

    /**
     * Serializes the vCard into a memory stream, rewinds it and uploads it; outURL plays the etag
     * role of the stream overload, so its value on entry selects If-Match or If-None-Match and it
     * receives the new ETag.
     */
    public final void uploadVCard(String path, TElVCard vCard, TSBString outURL, TElWebDAVErrorList errors, TElWebDAVLockList locks) {
        TElStream st;
        st = new TElMemoryStream();
        try
          {
            vCard.saveToStream(st);
            st.setPosition(0);
            uploadVCard(path, st, outURL, errors, locks);
          }
        finally
          {
            Object[] stRef = { st };
            SBUtils.freeAndNil(stRef);
            st = (TElMemoryStream)(stRef[0]);
          }
    }

    public final void createAddressBook(TElWebDAVStorageObject targetCollection, String collectionName, String displayName, String description) {
        // 'en' fills the fifth string argument, language, of the storage-object overload.
        createAddressBook(targetCollection, collectionName, displayName, description, "en");
    }

    /**
     * GETs sourceFile into stream, optionally as a byte range. With an offset below 0 no Range
     * header is sent; otherwise len <= 0 asks for everything from offset, so offset 100 gives
     * 'bytes=100-', and a positive len asks for exactly len bytes, so offset 100 and len 50 give
     * 'bytes=100-149'. A non-empty If header from locks is added too, and all custom headers are
     * cleared in finally.
     */
    public final void download(String sourceFile, TElStream stream, int len, long offset, TElWebDAVLockList locks) {
        int i;
        String ifStr;

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
          {
            SBWebDAVClient.tickCounter();
          }

        if (FHTTPSWebDAVClient == null)
          {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
          }
        if (locks == null)
          {
            ifStr = SBStrUtils.EmptyString;
          }
        else
          {
            ifStr = locks.getToIfHeader();
          }

        // add Range header to the request if client wants the resume
        // feature
        if (offset > -1L)
          {
            if (len <= 0)
              {
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(new String("Range: bytes=") + SBStrUtils.intToStr(offset) + "-");
              }
            else
              {
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(new String("Range: bytes=") + SBStrUtils.intToStr(offset) + "-" + SBStrUtils.intToStr(offset + len - 1L));
              }
          }
        try
          {
            FHTTPSWebDAVClient.setOutputStream(stream);
            if (!(SBStrUtils.stringIsEmpty(ifStr)))
              {
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(new String("If: ") + ifStr);
              }

            i = FHTTPSWebDAVClient.get(urlEncodeInt(sourceFile));

            // handle http error
            if (!(SBWebDAVClient.httpSuccess(i)))
              {
                throw new EElWebDAVClientError(178441, i, "HTTP error", i);
              }
          }
        finally
          {
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
            String[] ifStrRef = { ifStr };
            SBUtils.releaseString(ifStrRef);
          }
    }

    /**
     * Chooses how to open destPath through currentFSAdapter by mode ordinal, then lets
     * downloadStream transfer with the same mode and offset. Ordinal 1 returns at once when the
     * file exists. When the file is missing, or the mode is neither 2 nor 3, it is opened with
     * mode argument 4. Ordinals 2 and 3 reopen an existing file with mode argument 10, and ordinal
     * 3 also rejects a resumeOffset larger than the file with 178438, freeing the stream first.
     */
    public final void downloadFile(String sourceURL, String destPath, TSBFileTransferMode fileTransferMode, long resumeOffset) {
        TElCustomFileSystemAdapter fsAdapter;
        TElVFSOutputFileStream fileStream;
        TElStream stream;
        int i;
        fsAdapter = currentFSAdapter();
        fileStream = new TElVFSOutputFileStream();
        // mode 1 keeps an existing file and downloads nothing
        if ((fileTransferMode.fpcOrdinal() == 1) && (fsAdapter.fileExists(destPath)))
          {
            return;
          }

        if (((fileTransferMode.fpcOrdinal() != 2) && (fileTransferMode.fpcOrdinal() != 3)) || !(fsAdapter.fileExists(destPath)))
          {
            // create file in the filesystem
            i = fsAdapter.getFileStream(destPath, 4, TSBFileShareMode.ssmDenyWrite, fileStream);
            stream = fileStream.Stream;
            if (i != 0)
              {
                SBCustomFSAdapter.raiseVFSAdapterError(i, destPath);
              }
          }
        else if (fileTransferMode.fpcOrdinal() == 2)
          {
            i = fsAdapter.getFileStream(destPath, 10, TSBFileShareMode.ssmDenyWrite, fileStream);
            stream = fileStream.Stream;
            if (i != 0)
              {
                SBCustomFSAdapter.raiseVFSAdapterError(i, destPath);
              }
          }
        else if (fileTransferMode.fpcOrdinal() == 3)
          {
            // resume: reopen the existing file and check the offset against its size
            i = fsAdapter.getFileStream(destPath, 10, TSBFileShareMode.ssmDenyWrite, fileStream);
            stream = fileStream.Stream;
            if (i != 0)
              {
                SBCustomFSAdapter.raiseVFSAdapterError(i, destPath);
              }
            // -1 means no explicit offset, so downloadStream resumes from the file's current size
            // instead.
            if ((resumeOffset != -1L) && (fsAdapter.fileGetSize(stream) < resumeOffset))
              {
                Object[] stRef = { stream };
                SBUtils.freeAndNil(stRef);
                stream = (TElStream)(stRef[0]);
                throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int) (resumeOffset));
              }
          }
        else
          {
            return;
          }
        try
          {
            downloadStream(sourceURL, stream, fileTransferMode, resumeOffset);
          }
        finally
          {
            Object[] stRef = { stream };
            SBUtils.freeAndNil(stRef);
            stream = (TElStream)(stRef[0]);
          }
    }

    /**
     * Sends a PROPFIND at searchDepth for the first ten standard DAV: property names, read from
     * indices 0 to 9 of WebDAVStandardProperties, and turns each response into a
     * TElWebDAVStorageObject bound to this client and URL. Objects whose readFromXML fails are
     * freed, as are back links when FIncludeBackLinks is false; the rest are appended to dest,
     * which then holds them. A code httpSuccess rejects raises 178441.
     */
    public final void list(String URL, TElWebDAVObjectList dest, TSBWebDAVDepth searchDepth, boolean writeURL) {
        TElStream stream;
        TElWebDAVMultistatusResponse response;
        TElWebDAVPropertyInfoList props;
        int responseCount;
        int i;
        TElWebDAVStorageObject obj;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("URL: ") + URL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("Depth: ") + SBStrUtils.intToStr(searchDepth.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("SaveLastURL: ") + SBUtils.sbBoolToStr(writeURL));
        }

        if (FHTTPSWebDAVClient == null)
          {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
          }
        stream = new TElMemoryStream();
        response = new TElWebDAVMultistatusResponse();
        props = new TElWebDAVPropertyInfoList();
        try
          {
            if (writeURL)
              {
                // Set before the request, so FLastListedURL changes even when the PROPFIND then
                // fails.
                FLastListedURL = SBWebDAVClient.addSlash(URL);
              }

            // generate the list of standard properties that we want to read for each node
            for (i = 0; i <= 9; i++)
              props.add(new TElWebDAVPropertyInfo("DAV:", SBWebDAVCommon.WebDAVStandardProperties[i], ""));

            // initiate the PROPFIND request to the remote end
            FHTTPSWebDAVClient.setOutputStream(stream);
            // Only those ten names are requested, with the third argument false as in
            // readProperties.
            i = FHTTPSWebDAVClient.propFind(urlEncodeInt(URL), props, false, searchDepth);

            // make sure that HTTP response is okay
            if (!(SBWebDAVClient.httpSuccess(i)))
              {
                throw new EElWebDAVClientError(178441, i, "HTTP error", i);
              }

            // extract the response from the stream
            stream.setPosition(0);
            response.loadFromStream(stream);

            // let's start seeking for available nodes
            responseCount = response.getCount() - 1;
            for (i = 0; i <= responseCount; i++)
              {
                // Each object gets the listed URL as its base; responses its readFromXML rejects
                // are freed at once.
                obj = new TElWebDAVStorageObject(this, URL);
                if (obj.readFromXML(response.getResponse(i)))
                  {
                    if ((FIncludeBackLinks) || (!obj.getBackLink()))
                      {
                        dest.add(obj);
                      }
                    else
                      {
                        Object[] objRef = { obj };
                        SBUtils.freeAndNil(objRef);
                        obj = (TElWebDAVStorageObject)(objRef[0]);
                      }
                  }
                else
                  {
                    Object[] objRef = { obj };
                    SBUtils.freeAndNil(objRef);
                    obj = (TElWebDAVStorageObject)(objRef[0]);
                  }
              }

          }
        finally
          {
            // stream, response and props are freed whether or not the request succeeds; objects
            // already added to dest stay there if a later step throws.
            Object[] stRef = { stream };
            SBUtils.freeAndNil(stRef);
            stream = (TElMemoryStream)(stRef[0]);
            Object[] responseRef = { response };
            SBUtils.freeAndNil(responseRef);
            response = (TElWebDAVMultistatusResponse)(responseRef[0]);
            Object[] propsRef = { props };
            SBUtils.freeAndNil(propsRef);
            props = (TElWebDAVPropertyInfoList)(propsRef[0]);
          }
        // The dump lists every object in dest, including any that were there before this call.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (dest != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("Objects: ") + SBStrUtils.intToStr(dest.getCount()));

                for (i = 0; i <= dest.getCount() - 1; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("URL: ") + dest.getObject(i).getURL());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("FullURL: ") + dest.getObject(i).getFullURL());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("DisplayName: ") + dest.getObject(i).getDisplayName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("ParentURL: ") + dest.getObject(i).getParentURL());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("CreationDate: ") + SBDateUtils.dateTimeToString(dest.getObject(i).getCreationDate()));
                }
            }
        }
    }

    public final void readAllProperties(TElWebDAVStorageObject sourceFile, TElWebDAVPropertyInfoList dest) {
        readAllProperties(sourceFile.getFullURL(), dest);
    }

    public final void readProperties(TElWebDAVStorageObject sourceFile, TElWebDAVPropertyInfoList dest) {
        readProperties(sourceFile.getFullURL(), dest);
    }

    /**
     * The target must be a collection or 178433 is raised; the file name of sourceFile is appended
     * to its full URL and its locks are sent.
     */
    public final void upload(String sourceFile, TElWebDAVStorageObject targetCollection, TElWebDAVErrorList errors) {
        if (!targetCollection.getCollection())
          {
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
          }
        String[] collURL = { "" };
        ArrayHelper.concat(targetCollection.getFullURL(), SBStrUtils.sbExtractFileName(sourceFile), collURL);
        upload(sourceFile, collURL[0], targetCollection.getLocks(), errors);
    }

    /**
     * urlLocks, when given, overrides the collection's own locks.
     */
    public final void uploadDynamic(TElWebDAVStorageObject targetCollection, long contentLength, TElWebDAVLockList urlLocks, TElWebDAVErrorList errors) {
        TElWebDAVLockList locks;
        locks = (urlLocks == null) ? targetCollection.getLocks() : urlLocks;
        uploadDynamic(targetCollection.getFullURL(), contentLength, locks, errors);
    }

    public final void uploadFile(String filename, String targetURL, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        uploadFile(filename, targetURL, TSBFileTransferMode.ftmOverwrite, -1L, locks, errors);
    }

    /**
     * The target must be a collection or 178433 is raised; the new URL is its full URL with
     * collectionName appended, and its locks go into the If header.
     */
    public final void createAddressBook(TElWebDAVStorageObject targetCollection, String collectionName, String displayName, String description, String language) {
        if (!targetCollection.getCollection())
          {
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
          }
        String[] collectionURL = { "" };
        ArrayHelper.concat(targetCollection.getFullURL(), collectionName, collectionURL);
        createAddressBook(collectionURL[0], displayName, description, language, targetCollection.getLocks());
    }

    /**
     * Refuses a collection with 178434 before any request is sent.
     */
    public final void download(TElWebDAVStorageObject sourceFile, String destPath, boolean overwrite) {
        if (sourceFile.getCollection())
          {
            throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
          }
        download(sourceFile.getFullURL(), destPath, overwrite);
    }

    /**
     * Re-lists the last URL listed with writeURL, or the base URL when there is none, at depth
     * one.
     */
    public final void list(TElWebDAVObjectList dest) {
        String URL;
        if (!(SBStrUtils.stringIsEmpty(FLastListedURL)))
          {
            URL = FLastListedURL;
          }
        else
          {
            URL = FBaseURL;
          }
        list(URL, dest);
    }

	/**
	 * PUTs stream to url, resuming at resumeFrom when it is 0 or more. A resumeFrom past the end
	 * of the stream raises 178438 before anything is sent; otherwise the stream is positioned
	 * there and Content-Range runs to the last byte, so a 1000-byte stream resumed at 600 sends
	 * bytes 600 to 999. With -1 neither the position nor Content-Range is touched. Errors are
	 * collected only after a successful 207, and the range fields are reset in finally.
	 */
	public final void upload( TElStream stream, String url, long resumeFrom,
  TElWebDAVLockList locks, TElWebDAVErrorList errors)
{
	int httpCode;
	TElMemoryStream responseStream;
	TElWebDAVMultistatusResponse multistatus;
	String ifHeader;
	
	if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
	{
		SBWebDAVClient.tickCounter();
	}
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	if (locks == null)
	{
		ifHeader = "";
	}
	else
	{
		ifHeader = locks.getToIfHeader();
	}
	
	if (SBStreams.streamSize(stream) < resumeFrom)
	{
		throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)resumeFrom);
	}
	
	if (resumeFrom > -1)
	{
		stream.setPosition(resumeFrom);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(resumeFrom);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(SBStreams.streamSize(stream) - 1);
	}
	
	responseStream = new TElMemoryStream();
	try
	{
		FHTTPSWebDAVClient.setOutputStream(responseStream);
		httpCode = FHTTPSWebDAVClient.put(urlEncodeInt(url), stream, false, ifHeader);
		responseStream.setPosition(0);
		if (!SBWebDAVClient.httpSuccess(httpCode))
		{
			throw new EElWebDAVClientError(178441,  httpCode, "HTTP error", httpCode);
		}
		
		if ((httpCode == 207) && (errors != null))
		{
			multistatus = new TElWebDAVMultistatusResponse();
			multistatus.loadFromStream(responseStream);
			try
			{
				for (int index = 0, index_to = multistatus.getCount() - 1; index <= index_to; index++)
				{
					errors.add(new TElWebDAVErrorResponse(multistatus.getResponse(index)));
				}
			}
			finally
			{
				Object[] objRef = {multistatus};
				SBUtils.freeAndNil(objRef);
			}
		}
	}
	finally
	{
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1);
		Object[] objRef = {responseStream};
		SBUtils.freeAndNil(objRef);
	}
}

/**
 * Falls back to the object's locks when none are given; the URL overload then passes -1 as the
 * content length.
 */
public final void uploadDynamic( TElWebDAVStorageObject resource,
  TElWebDAVLockList locks, TElWebDAVErrorList errors)
{
	if (locks == null)
	{
		uploadDynamic(resource.getFullURL(), resource.getLocks(), errors);
	}
	else
	{
		uploadDynamic(resource.getFullURL(), locks, errors);
	}
}

/**
 * Only documents are accepted, else 178434; from goes to the URL overload as the length and count
 * as the offset, with no lock list.
 */
public final void download( TElWebDAVStorageObject resource, TElStream stream,
  int from, long count)
{
	if (resource.getCollection())
	{
		throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
	}
	
	download(resource.getFullURL(), stream, from, count, null);
}

/**
 * Anything but a collection raises 178433; a back-link object is listed through its parent URL
 * instead of its own.
 */
public final void list( TElWebDAVStorageObject resource, 
  TElWebDAVObjectList list)
{
	if (!resource.getCollection())
	{
		throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
	}
	
	if (!resource.getBackLink())
	{
		list(resource.getFullURL(), list);
	}
	else
	{
		list(resource.getParentURL(), list);
	}
}

/**
 * Only documents are accepted, else 178434; the object's locks go into the If header.
 */
public final void upload( TElStream stream, TElWebDAVStorageObject resource,
  long resumeFrom, TElWebDAVErrorList errors)
{
	if (resource.getCollection())
	{
		throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
	}
	
	upload(stream, resource.getFullURL(), resumeFrom, resource.getLocks(), errors);
}

public final void download( TElWebDAVStorageObject resource, TElStream stream,
  int from, long count, TElWebDAVLockList locks)
{
	if (resource.getCollection())
	{
		throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
	}
	
	download(resource.getFullURL(), stream, from, count, locks);
}

/**
 * PUTs dataLen bytes of data starting at dataOffset. When resumeFrom is 0 or more, Content-Range
 * covers resumeFrom to resumeFrom + dataLen - 1, so 512 bytes at 2048 are sent as 2048 to 2559; no
 * remote size is consulted. Multistatus errors are collected only after a successful code, and the
 * range fields are reset to -1 in finally.
 */
public final void upload( byte[] data, int dataOffset, int dataLen,
  String url, long resumeFrom, TElWebDAVLockList locks, TElWebDAVErrorList errors)
{
	int httpCode;
	TElMemoryStream responseStream;
	TElWebDAVMultistatusResponse multistatus;
	String ifHeader;
	
	if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
	{
		SBWebDAVClient.tickCounter();
	}
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	if (locks == null)
	{
		ifHeader = "";
	}
	else
	{
		ifHeader = locks.getToIfHeader();
	}
	
	if (resumeFrom > -1)
	{
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(resumeFrom);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(resumeFrom + dataLen - 1);
	}
	
	responseStream = new TElMemoryStream();
	try
	{
		FHTTPSWebDAVClient.setOutputStream(responseStream);
		httpCode = FHTTPSWebDAVClient.put(urlEncodeInt(url), data, dataOffset, dataLen, ifHeader);
		responseStream.setPosition(0);
		if (!SBWebDAVClient.httpSuccess(httpCode))
		{
			throw new EElWebDAVClientError(178441,  httpCode, "HTTP error", httpCode);
		}
		
		if ((httpCode == 207) && (errors != null))
		{
			multistatus = new TElWebDAVMultistatusResponse();
			multistatus.loadFromStream(responseStream);
			try
			{
				for (int index = 0, index_to = multistatus.getCount() - 1; index <= index_to; index++)
				{
					errors.add(new TElWebDAVErrorResponse(multistatus.getResponse(index)));
				}
			}
			finally
			{
				Object[] objRef = {multistatus};
				SBUtils.freeAndNil(objRef);
			}
		}
	}
	finally
	{
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1);
		Object[] objRef = {responseStream};
		SBUtils.freeAndNil(objRef);
	}
}

/**
 * Rejects collections with 178434 and sends the object's own locks.
 */
public final void upload( byte[] data, int dataOffset, int dataLen,
  TElWebDAVStorageObject resource, long resumeFrom, TElWebDAVErrorList errors)
{
	if (resource.getCollection())
	{
		throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
	}

	upload(data, dataOffset, dataLen, resource.getFullURL(), resumeFrom, resource.getLocks(), errors);
}

/* Returns the Content-Length reported by a HEAD request for the resource, or -1 if none was sent. */
public final static long getFileSize2( final SBWebDAVClientNestedVars nestedVars, String fileName)
{
	long result;
	TElMemoryStream rs;
	int httpCode;
	String contentLength;
	String[] traceMessage;
	TElDumper dumper;
	
	dumper = SBDumper.Dumper;
	if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
	{
		traceMessage = new String[1];
		ArrayHelper.initStrings(traceMessage, 0);
		traceMessage[0] = "";
		ArrayHelper.concatStrings("URL: ", fileName, traceMessage);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.self.getInternalObjectID()
		, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "GetFileSize2", traceMessage[0]);
	}
	
	rs = new TElMemoryStream();
	try
	{
		// Being static, it reaches the transport and URL encoding only through nestedVars.self,
		// which getFileSize sets to the calling client.
		nestedVars.self.FHTTPSWebDAVClient.setOutputStream(rs);
		httpCode = nestedVars.self.FHTTPSWebDAVClient.head(nestedVars.self.urlEncodeInt(fileName));
		if (!SBWebDAVClient.httpSuccess(httpCode))
		{
			throw new EElWebDAVClientError(178441,  httpCode, "HTTP error", httpCode);
		}
	
		contentLength = nestedVars.self.FHTTPSWebDAVClient.getHeaderByName(nestedVars.self.FHTTPSWebDAVClient.getResponseHeaders(), "Content-Length");
		// The result stays -1 when the header is missing or empty, or when the parse error is
		// swallowed by the default handler.
		result = -1;
		if (!SBStrUtils.stringIsEmpty(contentLength))
		{
			try
			{
				result = SBStrUtils.strToInt64(contentLength);
			}
			catch(Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
			}
		}
	}
	finally
	{
		Object[] objRef = {rs};
		SBUtils.freeAndNil(objRef);
	}
	
	dumper = SBDumper.Dumper;
	if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
	{
		traceMessage = new String[1];
		ArrayHelper.initStrings(traceMessage, 0);
		traceMessage[0] = "";
		ArrayHelper.concatStrings("Result: ", SBStrUtils.intToStr(result), traceMessage);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.self.getInternalObjectID()
		, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "GetFileSize2", traceMessage[0]);
	}
	
	return result;
}

/**
 * Starts with URL encoding on, back links included, empty strings, a fresh disk adapter and
 * address-book URL list, and no principal; FHTTPSWebDAVClient stays null, so request methods raise
 * 178435 until setHTTPSWebDAVClient is called.
 */
public TElWebDAVClient()
{
	FEncodeURL = true;
	FIncludeBackLinks = true;
	FOwner = SBStrUtils.EmptyString;
	FBaseURL = SBStrUtils.EmptyString;
	FLastListedURL = SBStrUtils.EmptyString;
	FDefaultFSAdapter = new TElDiskFileSystemAdapter();
	FAuthenticated = false;
	FCurrentUserPrincipal = null;
	FServerFeaturesDetected = false;
	FAddressBookURLs = new TElStringList();
	FAllowHashSignInURL = false;
	FUseOptionsForExistenceCheck = false;
}

/**
 * Frees both adapters, so an adapter given to setFileSystemAdapter is freed with this client and
 * must not be freed again by its owner; the string fields are released and FAddressBookURLs freed
 * before the base class runs.
 */
@Override
public void Destroy()
{
	Object[] objRef;
	String[] strRef;
	
	objRef = new Object[]{FDefaultFSAdapter};
	SBUtils.freeAndNil(objRef);
	FDefaultFSAdapter = (TElCustomFileSystemAdapter)objRef[0];
	objRef = new Object[]{FFileSystemAdapter};
	SBUtils.freeAndNil(objRef);
	FFileSystemAdapter = (TElCustomFileSystemAdapter)objRef[0];
	
	strRef = new String[1];
	ArrayHelper.initStrings(strRef, 0);
	strRef[0] = FBaseURL;
	SBUtils.releaseString(strRef);
	FBaseURL = strRef[0];
	strRef = new String[1];
	ArrayHelper.initStrings(strRef, 0);
	strRef[0] = FOwner;
	SBUtils.releaseString(strRef);
	FOwner = strRef[0];
	strRef = new String[1];
	ArrayHelper.initStrings(strRef, 0);
	strRef[0] = FLastListedURL;
	SBUtils.releaseString(strRef);
	FLastListedURL = strRef[0];
	
	objRef = new Object[]{FAddressBookURLs};
	SBUtils.freeAndNil(objRef);
	FAddressBookURLs = (TElStringList)objRef[0];
	super.Destroy();
}

/**
 * Reads DAV:acl-restrictions through readProperties, which stores element-valued properties as
 * outer XML, then parses that text into a temporary document and loads the restrictions from its
 * element. A property status rejected by checkStatusCode raises 178436 before parsing.
 */
public final void aclRestrictions( String resourceURL,
  TElWebDAVACLRestrictions aclRestrictions)
{
	TElWebDAVPropertyInfo propertyInfo;
	TElWebDAVPropertyInfoList requestedProperties;
	TElXMLDOMDocument xml;
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	requestedProperties = new TElWebDAVPropertyInfoList();
	try
	{
		requestedProperties.add(new TElWebDAVPropertyInfo("DAV:", "acl-restrictions", ""));
		readProperties(resourceURL, requestedProperties);
		propertyInfo = requestedProperties.getItem(0);
		if (!SBWebDAVCommon.checkStatusCode(propertyInfo.getStatus()))
		{
			throw new EElWebDAVClientError(178436, "Status code error: %s", propertyInfo.getStatus());
		}
	
		// The document owns the parsed element and is freed right after loadFromXML, so the
		// restrictions must take what they need during that call.
		xml = new TElXMLDOMDocument();
		try
		{
			aclRestrictions.loadFromXML(SBXMLUtils.parseElementFromXMLString(propertyInfo.getValue(), xml));
		}
		finally
		{
			Object[] objRef = {xml};
			SBUtils.freeAndNil(objRef);
		}
	}
	finally
	{
		Object[] objRef = {requestedProperties};
		SBUtils.freeAndNil(objRef);
	}
}

/**
 * Passes cancellation to the transport; an exception from it propagates only when
 * defaultExceptionHandler says so.
 */
public final void cancelRequest()
{
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	try
	{
		FHTTPSWebDAVClient.cancelRequest();
	}
	catch(Exception e)
	{
		if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
		{
			throw e;
		}
	}
}

/**
 * Returns the caller's adapter when set, else the constructor's disk adapter; downloadFile and
 * uploadFile go through it, while download and upload with a local path use file streams directly.
 */
public final TElCustomFileSystemAdapter currentFSAdapter()
{
	TElCustomFileSystemAdapter result;
	
	if (FFileSystemAdapter != null)
	{
		result = FFileSystemAdapter;
	}
	else
	{
		result = FDefaultFSAdapter;
	}
	return result;
}

/**
 * Loads DAV:current-user-privilege-set the same way as getAcl and writes the value computed by
 * TElWebDAVPrivilegeSet into the privileges holder; the set object and the property list are freed
 * afterwards.
 */
public final void currentUserPrivilegeSet( String resourceURL,
  TSBInteger privileges)
{
	TElWebDAVPropertyInfo propertyInfo;
	TElWebDAVPropertyInfoList requestedProperties;
	TElXMLDOMDocument xml;
	TElWebDAVPrivilegeSet uncPrivilegeSet;
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	requestedProperties = new TElWebDAVPropertyInfoList();
	uncPrivilegeSet = new TElWebDAVPrivilegeSet();
	try
	{
		requestedProperties.add(new TElWebDAVPropertyInfo("DAV:", "current-user-privilege-set", ""));
		readProperties(resourceURL, requestedProperties);
		propertyInfo = requestedProperties.getItem(0);
		if (!SBWebDAVCommon.checkStatusCode(propertyInfo.getStatus()))
		{
			throw new EElWebDAVClientError(178436, "Status code error: %s", propertyInfo.getStatus());
		}
	
		xml = new TElXMLDOMDocument();
		try
		{
			uncPrivilegeSet.loadFromXML(SBXMLUtils.parseElementFromXMLString(propertyInfo.getValue(), xml));
			TSBInteger.assign(uncPrivilegeSet.getValue()).fpcDeepCopy(privileges);
		}
		finally
		{
			Object[] objRef = {xml};
			SBUtils.freeAndNil(objRef);
		}
	}
	finally
	{
		Object[] setRef = {uncPrivilegeSet};
		SBUtils.freeAndNil(setRef);
		Object[] listRef = {requestedProperties};
		SBUtils.freeAndNil(listRef);
	}
}

/**
 * Probes resourcePath as given, without urlEncodeInt, using HEAD or, when
 * FUseOptionsForExistenceCheck is set, OPTIONS. A 200 leads to a second request through
 * getResourceType, and the result is true only when that type has ordinal 2.
 */
public final boolean directoryExists( String resourcePath)
{
	boolean result;
	int httpCode;
	
	TSBFileType resourceType;
	
	resourceType = TSBFileType.sftUnknown;
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	resourceType = TSBFileType.sftUnknown;
	if (!FUseOptionsForExistenceCheck)
	{
		httpCode = FHTTPSWebDAVClient.head(resourcePath);
	}
	else
	{
		httpCode = FHTTPSWebDAVClient.options(resourcePath);
	}
	
	// Only an exact 200 counts: 204, 207 or a redirect code returns false without the property
	// check.
	if (httpCode == 200)
	{
		resourceType = getResourceType(resourcePath);
	}
	
	result = (httpCode == 200) && (resourceType.fpcOrdinal() == 2);
	return result;
}

/**
 * Downloads the whole resource, with length 0 and offset -1 so no Range header is sent, into
 * memory, parses it into a new TElVCard and stores it in vcard.Value, leaving the card to the
 * caller.
 */
public final void downloadVCard( String url, TSBVCardReference vcard,
  TElWebDAVLockList locks)
{
	TElMemoryStream ms;
	
	ms = new TElMemoryStream();
	try
	{
		download(url, ms, 0, -1, locks);
		ms.setPosition(0);

		TElVCard vcard1 = new TElVCard();
		vcard1.loadFromStream(ms);
		vcard.Value = vcard1;
	}
	finally
	{
		Object[] objRef = {ms};
		SBUtils.freeAndNil(objRef);
	}
}

/**
 * Same probe as directoryExists, but the result is true only when the resource type has ordinal 1.
 */
public final boolean fileExists( String resourcePath)
{
	boolean result;
	int httpCode;
	
	TSBFileType resourceType;
	
	resourceType = TSBFileType.sftUnknown;
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	resourceType = TSBFileType.sftUnknown;
	if (!FUseOptionsForExistenceCheck)
	{
		httpCode = FHTTPSWebDAVClient.head(resourcePath);
	}
	else
	{
		httpCode = FHTTPSWebDAVClient.options(resourcePath);
	}
	
	if (httpCode == 200)
	{
		resourceType = getResourceType(resourcePath);
	}
	
	result = (httpCode == 200) && (resourceType.fpcOrdinal() == 1);
	return result;
}

/**
 * Reads DAV:acl through readProperties and loads resourceACL from the outer XML the value holds; a
 * failing property status raises 178436.
 */
public final void getAcl( String resourceURL, TElWebDAVACL resourceACL)
{
	TElWebDAVPropertyInfo propertyInfo;
	TElWebDAVPropertyInfoList requestedProperties;
	TElXMLDOMDocument xml;
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	requestedProperties = new TElWebDAVPropertyInfoList();
	try
	{
		requestedProperties.add(new TElWebDAVPropertyInfo("DAV:", "acl", ""));
		readProperties(resourceURL, requestedProperties);
		propertyInfo = requestedProperties.getItem(0);
		if (!SBWebDAVCommon.checkStatusCode(propertyInfo.getStatus()))
		{
			throw new EElWebDAVClientError(178436, "Status code error: %s", propertyInfo.getStatus());
		}
	
		xml = new TElXMLDOMDocument();
		try
		{
			resourceACL.loadFromXML(SBXMLUtils.parseElementFromXMLString(propertyInfo.getValue(), xml));
		}
		finally
		{
			Object[] objRef = {xml};
			SBUtils.freeAndNil(objRef);
		}
	}
	finally
	{
		Object[] objRef = {requestedProperties};
		SBUtils.freeAndNil(objRef);
	}
}

    /**
     * Reads three CardDAV properties in one depth-zero PROPFIND and copies each into info only
     * when its own status passes checkStatusCode, so a server lacking one of them still fills the
     * others.
     */
    public final void getAddressBookInfo(String url, TElCardDavAddressBookInfo info) {
        TElWebDAVPropertyInfoList props;
        TElWebDAVPropertyInfo prop;
        TElXMLDOMDocument xDoc;
        int i;
        TElCardDavSupportedAddressData sad;
        TElXMLDOMNodeList xBaseNodes;
        
        if (FHTTPSWebDAVClient == null) {
        	throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        props = null;
        try {
        	props = new TElWebDAVPropertyInfoList();
            props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "addressbook-description", ""));	
        	props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "supported-address-data", ""));	
        	props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "max-resource-size", ""));
            
        	readProperties(url, props);	        

            prop = props.find("urn:ietf:params:xml:ns:carddav", "addressbook-description");
            if (SBWebDAVCommon.checkStatusCode(prop.getStatus()))
            	info.FDescription = prop.getValue();
            
            prop = props.find("urn:ietf:params:xml:ns:carddav", "max-resource-size");
            if (SBWebDAVCommon.checkStatusCode(prop.getStatus()))
            	info.FMaxResourceSize = SBStrUtils.strToInt(prop.getValue());
            
            prop = props.find("urn:ietf:params:xml:ns:carddav", "supported-address-data");
            if (SBWebDAVCommon.checkStatusCode(prop.getStatus())) {
            	xDoc = new TElXMLDOMDocument();
            	try {
                    // The value, stored by readProperties as outer XML, is parsed as a node list;
                    // each element named address-data-type adds one TElCardDavSupportedAddressData
                    // with its carddav content-type and version attributes.
                    xBaseNodes = SBXMLUtils.parseNodeListFromXMLString(prop.getValue(), xDoc);
                    if (xBaseNodes != null)
                    {
                  		i = -1;
                        // i starts at -1 and is incremented first, so the loop covers indices 0 to
                        // getLength() - 1.
                        while (i < xBaseNodes.getLength() - 1) {
                      		i++;
                            // node type 1 is an element node
                        	if ((xBaseNodes.getItem(i).getNodeType() == 1) && SBStrUtils.stringEquals(xBaseNodes.getItem(i).getLocalName(), "address-data-type")) {
                        		sad = new TElCardDavSupportedAddressData();
                        		sad.FContentType = ((TElXMLDOMElement)xBaseNodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type");
                        		sad.FVersion = ((TElXMLDOMElement)xBaseNodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "version");
                        		info.FSupportedAddressData.add(sad);
                        	}
                        }
                    }
            	}
            	finally {
            		Object[] docRef = {xDoc};
            		SBUtils.freeAndNil(docRef);
            		xDoc = (TElXMLDOMDocument)docRef[0];
            	}
        	}
        }
        finally {
        	Object[] propsRef = {props};
        	SBUtils.freeAndNil(propsRef);
        	props = (TElWebDAVPropertyInfoList)propsRef[0];
        }
    }

    /**
     * Returns the live list, not a copy; readCurrentUserPrincipal appends to it.
     */
    public TElStringList getAddressBookURLs() {
        return FAddressBookURLs;
    }

    public boolean getAllowHashSignInURL() {
        return FAllowHashSignInURL;
    }

    public boolean getAuthenticated() {
        return FAuthenticated;
    }

    /**
     * Slash-terminated after setBaseURL or a redirection followed by doRedirection.
     */
    public String getBaseURL() {
        return FBaseURL;
    }

    public TElWebDAVPrincipal getCurrentUserPrincipal() {
        return FCurrentUserPrincipal;
    }

    public boolean getEncodeURL() {
        return FEncodeURL;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFileSystemAdapter;
    }

    public final String getFullURL(String URL) {
        String result = null;
        // Lowercases stringSubstring(URL, 1, 4) and compares it with http; anything else is
        // combined with FServerURL by resolveAgainst, so results depend on setBaseURL having run.
        String res = SBStrUtils.stringToLower(SBStrUtils.stringSubstring(URL, 1, 4));
        // URLs without an http(s) scheme are resolved against the server URL
        if (!SBStrUtils.stringEquals(res, "http")) {
            String[] resOut;
            resOut = new String[1];
            ArrayHelper.initArray(resOut, 0);
            resOut[0] = "";
            ArrayHelper.resolveAgainst(this.FServerURL, URL, resOut);
            result = resOut[0];
        }
        else
            result = URL;
        String[] resRelease = new String[1];
        ArrayHelper.initArray(resRelease, 0);
        resRelease[0] = res;
        SBUtils.releaseString(resRelease);
        return result;
    }

    public TElHTTPSWebDAVClient getHTTPSWebDAVClient() {
        return FHTTPSWebDAVClient;
    }

    public boolean getIncludeBackLinks() {
        return FIncludeBackLinks;
    }

    public String getLastListedURL() {
        return FLastListedURL;
    }

    /**
     * Returns a copy, so changing the returned event doesn't alter FOnData; setOnData copies the
     * other way.
     */
    public TSBDataEvent getOnData() {
        TSBDataEvent result;
        result = new TSBDataEvent();
        FOnData.fpcDeepCopy(result);
        return result;
    }

    public TSBHTTPDynamicDataNeededEvent getOnDynamicDataNeeded() {
        TSBHTTPDynamicDataNeededEvent result;
        result = new TSBHTTPDynamicDataNeededEvent();
        FOnDynamicDataNeeded.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy of the caller's handler; the transport's own redirection event points at
     * doRedirection, not at this handler.
     */
    public TSBHTTPRedirectionEvent getOnRedirection() {
        TSBHTTPRedirectionEvent result;
        result = new TSBHTTPRedirectionEvent();
        FOnRedirection.fpcDeepCopy(result);
        return result;
    }

    public String getOwner() {
        return FOwner;
    }

    /**
     * Reads DAV:resourcetype and reports sftDirectory when its value contains 'collection', an
     * index below 1 being taken as absent, otherwise sftFile. Because readProperties stores
     * element-valued properties as outer XML, the collection child's tag appears in the value
     * text. A failing property status raises 178436.
     */
    public final TSBFileType getResourceType(String Path) {
        TSBFileType result;
        TElWebDAVPropertyInfoList props;
        TElWebDAVPropertyInfo v;
        result = TSBFileType.sftUnknown;
        props = null;
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        try {
            props = new TElWebDAVPropertyInfoList();
            props.add(new TElWebDAVPropertyInfo("DAV:", "resourcetype", ""));
            readProperties(Path, props);
            v = props.getItem(0);
            if (SBWebDAVCommon.checkStatusCode(v.getStatus())) {
                if (SBStrUtils.stringIndexOf(v.getValue(), "collection") < 1)
                    result = TSBFileType.sftFile;
                else
                    result = TSBFileType.sftDirectory;
            } else
                throw new EElWebDAVClientError(178436, "Status code error: %s", v.getStatus());
        }
        finally {
            Object[] propsRef = {props};
            SBUtils.freeAndNil(propsRef);
            props = (TElWebDAVPropertyInfoList)propsRef[0];
        }
        return result;
    }

    /**
     * Test it with a mask, such as (getSupportedClasses() & 2) != 0; the value is 0 until
     * readBaseParameters has run.
     */
    public short getSupportedClasses() {
        return FSupportedClasses;
    }

    public boolean getUseOptionsForExistenceCheck() {
        return FUseOptionsForExistenceCheck;
    }

    /**
     * Appends the hrefs of DAV:inherited-acl-set to sets; readProperties collects them because the
     * property has href children. A failing status raises 178436.
     */
    public final void inheritedAclSet(String url, TElStringList sets) {
        TElWebDAVPropertyInfoList props;
        TElWebDAVPropertyInfo pi;
        int i;
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        props = null;
        try {
            props = new TElWebDAVPropertyInfoList();
            props.add(new TElWebDAVPropertyInfo("DAV:", "inherited-acl-set", ""));
            readProperties(url, props);
            pi = props.getItem(0);
            if (SBWebDAVCommon.checkStatusCode(pi.getStatus())) {
                for (i = 0; i <= pi.getHrefs().getCount() - 1; i++) {
                    sets.add(pi.getHrefs().getString(i));
                }
            } else
                throw new EElWebDAVClientError(178436, "Status code error: %s", pi.getStatus());
        }
        finally {
            Object[] propsRef = {props};
            SBUtils.freeAndNil(propsRef);
            props = (TElWebDAVPropertyInfoList)propsRef[0];
        }
    }

    /**
     * PROPFINDs eight principal properties at Depth and adds a TElWebDAVPrincipal to Principals
     * for each response readFromXML accepts; rejected ones are freed. A code httpSuccess rejects
     * raises 178441.
     */
    public final void listPrincipals(String URL, TElWebDAVPrincipalList Principals, TSBWebDAVDepth Depth) {
        TElStream input;
        TElWebDAVMultistatusResponse Resp;
        int retCode;
        TElWebDAVPrincipal principal;
        TElWebDAVPropertyInfoList PropList;
        int i;
        
        if (FHTTPSWebDAVClient == null)
        	throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        principal = null;
        PropList = null;
        Resp = null;
        input = null;
        try {
      	    input = new TElMemoryStream();
            Resp = new TElWebDAVMultistatusResponse();
            PropList = new TElWebDAVPropertyInfoList();
            PropList.add(new TElWebDAVPropertyInfo("DAV:", "displayname", ""));
            PropList.add(new TElWebDAVPropertyInfo("DAV:", "resourcetype", ""));
            PropList.add(new TElWebDAVPropertyInfo("DAV:", "alternate-URI-set", ""));
            PropList.add(new TElWebDAVPropertyInfo("DAV:", "principal-URL", ""));
            PropList.add(new TElWebDAVPropertyInfo("DAV:", "group-member-set", ""));
            PropList.add(new TElWebDAVPropertyInfo("DAV:", "group-membership", ""));
            PropList.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "principal-address", ""));
            PropList.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "addressbook-home-set", ""));
            FHTTPSWebDAVClient.setOutputStream(input);
            retCode = FHTTPSWebDAVClient.propFind(urlEncodeInt(URL), PropList, false, Depth);
            
            if (SBWebDAVClient.httpSuccess(retCode)) {
        		input.setPosition(0);

        		Resp.loadFromStream(input);   
        		for (i = 0; i <= Resp.getCount() - 1; i++) {
        			principal = new TElWebDAVPrincipal();
        			if (!principal.readFromXML(Resp.getResponse(i))) {
        				Object[] principalRef = {principal};
        				SBUtils.freeAndNil(principalRef);
        				principal = (TElWebDAVPrincipal)principalRef[0];
        			}
        			else
        				Principals.add(principal);
        		}
            } else
        		throw new EElWebDAVClientError(178441, retCode, "HTTP error", retCode);
        } 
        finally {
        	Object[] inputRef = {input};
        	SBUtils.freeAndNil(inputRef);
        	input = (TElMemoryStream)inputRef[0];
        	Object[] respRef = {Resp};
        	SBUtils.freeAndNil(respRef);
        	Resp = (TElWebDAVMultistatusResponse)respRef[0];
        	Object[] propListRef = {PropList};
        	SBUtils.freeAndNil(propListRef);
        	PropList = (TElWebDAVPropertyInfoList)propListRef[0];
        }
    }

    /**
     * Appends the hrefs of DAV:principal-collection-set to sets; a failing property status raises
     * 178436.
     */
    public final void principalCollectionSet(String url, TElStringList sets) {
        TElWebDAVPropertyInfoList props;
        TElWebDAVPropertyInfo pi;
        int i;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        props = null;
        try {
            props = new TElWebDAVPropertyInfoList();
            props.add(new TElWebDAVPropertyInfo("DAV:", "principal-collection-set", ""));
            readProperties(url, props);
            pi = props.getItem(0);
            if (SBWebDAVCommon.checkStatusCode(pi.getStatus())) {
                for (i = 0; i <= pi.getHrefs().getCount() - 1; i++) {
                    sets.add(pi.getHrefs().getString(i));
                }
            } else
                throw new EElWebDAVClientError(178436, "Status code error: %s", pi.getStatus());
        }
        finally {
            Object[] propsRef = {props};
            SBUtils.freeAndNil(propsRef);
            props = (TElWebDAVPropertyInfoList)propsRef[0];
        }
    }

    /**
     * Runs the ACL principal-match REPORT and accepts only 207; each response readFromXML accepts
     * becomes a TElWebDAVStorageObject built with true as its third constructor argument and is
     * appended to Files.
     */
    public final void principalMatch(String URL, TElWebDAVPropertyInfo Prop, TElWebDAVPropertyInfoList Props, TElWebDAVObjectList Files) {
        TElStream strm;
        TElWebDAVMultistatusResponse r;
        int retcode;
        int i;
        TElWebDAVStorageObject o;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        o = null;
        r = null;
        strm = null;
        try {
            strm = new TElMemoryStream();
            r = new TElWebDAVMultistatusResponse();
            FHTTPSWebDAVClient.setOutputStream(strm);
            retcode = FHTTPSWebDAVClient.aclPrincipalMatchReport(urlEncodeInt(URL), Prop, Props);
            // the report answers with 207 Multi-Status
            if (retcode == 207) {
                strm.setPosition(0);
                r.loadFromStream(strm);
                for (i = 0; i <= r.getCount() - 1; i++) {
                    o = new TElWebDAVStorageObject(this, URL, true);
                    if (!o.readFromXML(r.getResponse(i))) {
                        Object[] objectRef = {o};
                        SBUtils.freeAndNil(objectRef);
                        o = (TElWebDAVStorageObject)objectRef[0];
                    }
                    else
                        Files.add(o);
                }
            } else
                throw new EElWebDAVClientError(178441, retcode, "HTTP error", retcode);
        }
        finally {
            Object[] strmRef = {strm};
            SBUtils.freeAndNil(strmRef);
            strm = (TElMemoryStream)strmRef[0];
        }
    }

    /**
     * Runs the principal-search-property-set REPORT, which succeeds only with 200, not 207. Each
     * parsed response must hold a DAV:prop with a single child element and a DAV:description, else
     * 178177; one entry named after that child and carrying the description text is added to Props
     * per response.
     */
    public final void principalSearchPropertySet(String URL, TElWebDAVPropertyInfoList Props) {
        TElStream strm;
        TElWebDAVPrincipalSearchPropertySetResponse r;
        int retcode;
        int i;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        r = null;
        strm = null;
        try {
            strm = new TElMemoryStream();
            r = new TElWebDAVPrincipalSearchPropertySetResponse();
            FHTTPSWebDAVClient.setOutputStream(strm);
            retcode = FHTTPSWebDAVClient.principalSearchPropertySetReport(urlEncodeInt(URL));
            if (retcode == 200) {
                strm.setPosition(0);
                r.loadFromStream(strm);
                for (i = 0; i <= r.getCount() - 1; i++) {
                    // singleChildElement must yield the sole child element of prop, which names
                    // the searchable property.
                    TElXMLDOMElement prop = (TElXMLDOMElement)SBXMLUtils.findElementByName((TElXMLDOMElement)r.getResponse(i), "prop", "DAV:");
                    if (prop == null)
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");

                    TElXMLDOMElement prop1 = SBWebDAVCommon.singleChildElement(prop);
                    if (prop1 == null)
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");

                    TElXMLDOMElement description = (TElXMLDOMElement)SBXMLUtils.findElementByName((TElXMLDOMElement)r.getResponse(i), "description", "DAV:");
                    if (description == null)
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");

                    TElWebDAVPropertyInfo st = new TElWebDAVPropertyInfo(prop1.getNamespaceURI(), prop1.getLocalName(), "");
                    st.setDescription(description.getTextContent());
                    Props.add(st);
                }
            } else
                throw new EElWebDAVClientError(178441, retcode,
                		"HTTP error", retcode);
        }
        finally {
            Object[] strmRef = {strm};
            SBUtils.freeAndNil(strmRef);
            strm = (TElMemoryStream)strmRef[0];
        }
    }

    /**
     * Zeroes FSupportedClasses, sends OPTIONS to FBaseURL as given, and on success parses the DAV
     * headers of that reply with detectServerFeatures; FServerFeaturesDetected is set only when no
     * exception occurred. setBaseURL checks the transport for null before calling it.
     */
    public final void readBaseParameters() {
        TElMemoryStream strm;
        int retcode;

        FSupportedClasses = 0;
        strm = null;
        try {
            strm = new TElMemoryStream();
            FHTTPSWebDAVClient.setOutputStream(strm);
            retcode = FHTTPSWebDAVClient.options(FBaseURL);
            if (SBWebDAVClient.httpSuccess(retcode))
                detectServerFeatures();
            else
                throw new EElWebDAVClientError(178441, retcode, "HTTP error", retcode);

            FServerFeaturesDetected = true;
        }
        finally {
            Object[] strmRef = {strm};
            SBUtils.freeAndNil(strmRef);
            strm = (TElMemoryStream)strmRef[0];
        }
    }

    /**
     * Discovers the current principal and its address books. It reads DAV:current-user-principal
     * of FBaseURL; when the value lacks 'unauthenticated' and exactly one href is present, that
     * principal is listed at depth zero. Exactly one result makes a clone the current principal,
     * sets FAuthenticated, and lists each address book home set at depth one without touching
     * FLastListedURL, appending non-back-link collections to FAddressBookURLs. Server features are
     * detected afterwards if not done yet.
     */
    public final void readCurrentUserPrincipal(){
        int i;
        int j;
        TElWebDAVPropertyInfo prop;
        TElWebDAVPrincipalList principals;
        String URL;
        TElWebDAVObjectList objs;
        TElWebDAVStorageObject obj;
        prop = readProperty(FBaseURL,"current-user-principal");
        if (prop != null){
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop NS: " + prop.getNS());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Name: " + prop.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Value: " + prop.getValue());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Status: " + prop.getStatus());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Hrefs: " + SBStrUtils.intToStr(prop.getHrefs().getCount()));
                for (i = 0; i < prop.getHrefs().getCount(); i++){
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                            "DAVClient",
                            "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                            prop.getHrefs().getString(i));
                }
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Description: " + prop.getDescription());
            }
            // With zero hrefs or several, nothing further happens and FAuthenticated keeps its old
            // value.
            if ((SBStrUtils.stringIndexOf(prop.getValue(),"unauthenticated") < 1) && (prop.getHrefs().getCount()==1)){
                principals = new TElWebDAVPrincipalList();
                try{
                    // getFullURL turns the href path into an absolute URL against FServerURL
                    // before it is listed.
                    listPrincipals(getFullURL(prop.getHrefs().getString(0)),principals, TSBWebDAVDepth.wddZero);
                    if (principals.getCount()==1){
                        // The clone survives the freeing of principals in finally, which disposes
                        // of the list's own object.
                        FCurrentUserPrincipal = principals.getObject(0).clone_2();
                        FAuthenticated = true;
                        for (i = 0; i < FCurrentUserPrincipal.getAddressbookHomeSet().getCount(); i++){
                            objs = new TElWebDAVObjectList();
                            try{
                                URL = getFullURL(FCurrentUserPrincipal.getAddressbookHomeSet().getString(i));
                                list(URL, objs, TSBWebDAVDepth.wddOne, false);
                                SBUtils.releaseString(new String[]{URL});
                                for (j = 0; j < objs.getCount(); j++){
                                    obj = objs.getObject(j);
                                    if ((obj.getCollection()) && (!obj.getBackLink()))
                                        FAddressBookURLs.add(obj.getFullURL());
                                }

                            } finally {
                                SBUtils.freeAndNil(new Object[]{objs});
                            }
                        }

                    }

                } finally {
                    SBUtils.freeAndNil(new Object[]{principals});
                }
                // detectServerFeatures reads the headers of whichever request ran last here, the
                // home-set PROPFIND or the principal lookup.
                if (!FServerFeaturesDetected){
                    detectServerFeatures();
                    FServerFeaturesDetected = true;
                }
            }

        }
    }
    /**
     * Resends LOCK with the lock's If-header form as the token argument, an empty owner, exclusive
     * scope, infinite depth and timeout 0; only the HTTP code is checked and the response body is
     * discarded.
     */
    public final void refreshLock(String URL,  TElWebDAVLock ALock) {
        TElMemoryStream HTTPResPayload ;
        String LockToken;
        int HTTPResult;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        HTTPResPayload = new TElMemoryStream();
        try
        {
            FHTTPSWebDAVClient.setOutputStream(HTTPResPayload);
            LockToken = ALock.getToIfHeader();
            HTTPResult = FHTTPSWebDAVClient.lock(urlEncodeInt(URL), LockToken, "", TSBWebDAVLockScope.wlsExclusive, TSBWebDAVDepth.wddInfinity, 0);
            if (!(SBWebDAVClient.httpSuccess(HTTPResult)))
                throw new EElWebDAVClientError(178441, HTTPResult, "HTTP error", HTTPResult);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{HTTPResPayload});
        }
    }

    /**
     * Sends the ACL to the encoded URL after checking every ACE locally, so a rejected ACL raises
     * 178440 before any request. A failure reply is reported either as a DAV precondition error
     * parsed from its body or as a plain HTTP error.
     */
    public final void setAcl(String URL, TElWebDAVACL AACL) {
        TElWebDAVError WebDAVError;
        int i;
        TElStream payload;
        TElXMLDOMDocument Document;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        // Protected and inherited ACEs may not be sent.
        for (i = 0; i <= AACL.getCount() - 1; i++) {
            if (AACL.getACE(i).get_Protected() || AACL.getACE(i).get_Inherited())
            {
                throw new EElWebDAVClientError(178440, "Protected and inherited ACEs can't be used in ACL change request");
            }
        }

        payload = new TElMemoryStream();
        WebDAVError = new TElWebDAVError();
        try
        {
            // Send request.
            FHTTPSWebDAVClient.setOutputStream(payload);
            int code = FHTTPSWebDAVClient.acl(urlEncodeInt(URL), AACL);
            // A non-200 code with a body is read as a DAV error element and raises 178439 with its
            // namespace and value, even if httpSuccess would accept the code; a non-200 reply with
            // an empty body is left to the httpSuccess check below.
            if ((code != 200) && (SBStreams.streamSize(payload) > 0)) {
                Document = new TElXMLDOMDocument();
                try {
                    payload.setPosition(0);
                    Document.loadFromStream(payload);
                    WebDAVError.loadFromXML(Document.getDocumentElement());
                } finally {
                    SBUtils.freeAndNil(new Object[]{Document});
                }
                throw new EElWebDAVClientError(178439, "Precondition failed: %s: %s", WebDAVError.getNS(), WebDAVError.getValue());
            }
            if (!SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{WebDAVError});
            SBUtils.freeAndNil(new Object[]{payload});
        }
    }


    public void setAllowHashSignInURL(boolean FValue){
        FAllowHashSignInURL = FValue;
    }

    public final void setBaseURL(String ABaseURL){
        String[] Scheme = {""};
        String[] User = {""};
        String[] Password = {""};
        String[] Host = {""};
        short[] Port = {(short) 0};
        String[] Path = {""};
        String[] Query = {""};
        String[] Fragment = {""};
        int PortValue;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        // Add a scheme when the URL has none.
        ABaseURL = SBStrUtils.stringTrim(ABaseURL);
        if (!(SBStrUtils.stringStartsWith(ABaseURL, "http", true)))
            if (FHTTPSWebDAVClient.getSSLEnabled()) {
                ABaseURL = "https://" + ABaseURL;
            } else {
                ABaseURL = "http://" + ABaseURL;
            }

        FHTTPSWebDAVClient.setAllowHashSignInURL(FAllowHashSignInURL);

        // addSlash keeps FBaseURL slash-terminated, which upload(sourceFile, locks, errors) needs
        // when it appends a file name.
        FBaseURL = SBWebDAVClient.addSlash(ABaseURL);

        SBStrUtils.parseURL(FBaseURL, true, Scheme, User, Password, Host, Port, Path, Query, Fragment);
        // The port arrives as a signed short, so masking with 0xffff recovers ports above 32767: a
        // stored -1 becomes 65535.
        PortValue = Port[0] & 0xffff;
        FServerURL = Scheme[0] + "://" + Host[0];

        if (PortValue == 0)
        {
            if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(Scheme[0]), "https"))
                FServerURL = FServerURL + ":443";
        }
        else
            FServerURL = FServerURL + ":" + SBStrUtils.intToStr(PortValue);

        try
        {
            readBaseParameters();
        }
        catch (EObnoRixError acAccessDenied)
        {
            if (SBWebDAVClient.unauthorized(acAccessDenied))
                throw acAccessDenied;
        }
        catch (Exception e)
        {
            // Other exceptions go to defaultExceptionHandler; when it doesn't rethrow, the current
            // principal is read regardless of FSupportsACL and the method returns.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
            readCurrentUserPrincipal();
            return;
        }

        // Read current user principal at last
        if (!(FSupportsACL))
            return;
        readCurrentUserPrincipal();
    }

    public void setEncodeURL(boolean FValue){
        FEncodeURL = FValue;
    }

    /**
     * Destroy frees this adapter, so the client takes ownership; a previous adapter is replaced
     * without being freed.
     */
    public final void setFileSystemAdapter(TElCustomFileSystemAdapter FValue){
        FFileSystemAdapter = FValue ;
    }

    /**
     * Stores the transport and routes its redirections to doRedirection, found by name and the
     * four parameter classes, so that signature must stay as declared. Passing null clears the
     * transport without touching the old one's handler.
     */
    public final void setHTTPSWebDAVClient(TElHTTPSWebDAVClient FValue){
        FHTTPSWebDAVClient = FValue ;
        if (FValue != null)
            FValue.setOnRedirection(new TSBHTTPRedirectionEvent(this, "doRedirection", new Class[]{DestructibleObject.class, String.class, TSBString.class, TSBBoolean.class}));
    }

    public void setIncludeBackLinks(boolean FValue){
        FIncludeBackLinks = FValue;
    }

    /**
     * Copies the caller's event into FOnData; downloadDynamic later copies it onto the transport.
     */
    public void setOnData(TSBDataEvent FValue){
        FValue.fpcDeepCopy(FOnData);
    }

    public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent FValue){
        FValue.fpcDeepCopy(FOnDynamicDataNeeded);
    }

    public void setOnRedirection( TSBHTTPRedirectionEvent FValue){
        FValue.fpcDeepCopy(FOnRedirection);
    }

    /**
     * Used by lock only when its owner argument is empty.
     */
    public void setOwner(String FValue){
        FOwner = FValue;
    }


    public void setUseOptionsForExistenceCheck(boolean FValue){
        FUseOptionsForExistenceCheck = FValue;
    }

    /**
     * Reads DAV:supported-privilege-set and loads ASet from its outer XML; a failing property
     * status raises 178436.
     */
    public final void supportedPrivilegeSet(String URL, TElWebDAVSupportedPrivilegeSet ASet) {
        TElWebDAVPropertyInfoList PropInfos;
        TElWebDAVPropertyInfo PropInfo;
        TElXMLDOMDocument Document;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        PropInfos = new TElWebDAVPropertyInfoList();
        try
        {
            PropInfos.add(new TElWebDAVPropertyInfo("DAV:", "supported-privilege-set", ""));
            readProperties(URL, PropInfos);
            PropInfo = PropInfos.getItem(0);
            if (!(SBWebDAVCommon.checkStatusCode(PropInfo.getStatus())))
                throw new EElWebDAVClientError(178436, "Status code error: %s", PropInfo.getStatus());
            Document = new TElXMLDOMDocument();
            try
            {
                ASet.loadFromXML(SBXMLUtils.parseElementFromXMLString(PropInfo.getValue(), Document));
           }
            finally
            {
                SBUtils.freeAndNil(new Object[]{Document});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{PropInfos});
        }
    }

    /**
     * Most request methods pass their URL through here; with FEncodeURL true it goes through
     * urlEncodeEx with FAllowHashSignInURL, otherwise it is returned unchanged. fileExists,
     * directoryExists and readBaseParameters send their URLs without it.
     */
    public final String urlEncodeInt(String S) {
        String result;

        result = "";
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient",  "URLEncodeInt", "S: " + S);
        if (FEncodeURL)
            result = SBWebDAVCommon.urlEncodeEx(S, FAllowHashSignInURL);
        else
            result = S;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient",  "URLEncodeInt", "Result: " + result);

        return result;
    }
}
