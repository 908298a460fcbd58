package obnorix.DAV.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBObject;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.TElCardDavFilter;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Client.TSBHTTPDynamicDataNeededEvent;
import obnorix.HTTP.Client.TSBHTTPRedirectionEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Wraps a configured HTTPS WebDAV client and runs CardDAV and ACL REPORT requests. Results are
 * walked with First/Next/Close triples that share a TElCardDavReportContext holding the parsed
 * multistatus response and the index of the next response to read.
 */
public class TElWebDAVClient extends TSBBaseObject {
    protected String FServerURL;
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();
    protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected String FBaseURL;
    protected String FOwner;
    protected String FLastListedURL;
    protected boolean FIncludeBackLinks;
    protected boolean FEncodeURL;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	protected boolean FSupportsAddressBook;
	protected boolean FSupportsExtendedMkCol;
	protected boolean FSupportsACL;
    protected boolean FAuthenticated;
    protected TElWebDAVPrincipal FCurrentUserPrincipal;
    protected boolean FServerFeaturesDetected;
    protected short FSupportedClasses;
    protected TElStringList FAddressBookURLs;
    protected boolean FAllowHashSignInURL;
    protected boolean FUseOptionsForExistenceCheck;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Ends an aclPrincipalPropSet enumeration by freeing the context. A null context is accepted
     * and does nothing, so Close may be called even when First returned false.
     */
    public final void aclPrincipalPropSetClose(DestructibleObject e) {
        TElCardDavReportContext o;
        if (e != null) {
            o = ((TElCardDavReportContext)(e));
            Object[] tempObj = new Object[1];
            tempObj[0] = app.ui.theme.Resp;
            SBUtils.freeAndNil(tempObj);
            tempObj = new Object[1];
            tempObj[0] = o;
            SBUtils.freeAndNil(tempObj);
            o = ((TElCardDavReportContext)(tempObj[0]));
        }
    }

    /**
     * Sends the report for the principal, parses the first multistatus response into props and
     * returns true. It returns false, and creates no context, when the server sends an empty
     * multistatus. Later responses are read with aclPrincipalPropSetNext.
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

        // This is checked before the stream and response are allocated, so this error path has
        // nothing to free.
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");         
        }

        stream = new TElMemoryStream();
        resp= new TElWebDAVMultistatusResponse();
        try {
            // The HTTP client writes the reply body into this in-memory stream, which is parsed
            // below.
            FHTTPSWebDAVClient.setOutputStream(stream);

            // The principal URL is encoded before it is sent.
            res = FHTTPSWebDAVClient.aclPrincipalPropSetReport(urlEncodeInt(principal), props);
            // Only 207 Multi-Status carries a body this code can parse. Any other status,
            // including other 2xx codes, becomes an error that carries the status code.
            if (res != 207) {
                throw new EElWebDAVClientError(178441, res, "HTTP error", res);
            }

            // Writing the body leaves the position at its end, so it is rewound before loading.
            stream.setPosition(0L);
            resp.loadFromStream(stream);

            if (resp.getCount() == 0)
                result = false;
            else {
                // hand a new context back to the caller through the holder
                TSBObject.assign((Object) new TElCardDavReportContext()).fpcDeepCopy(e);
                // The context keeps the parsed response, and P starts at 1 because response 0 is
                // consumed right here. The context is handed to the caller before parsing, so a
                // malformed first response still leaves one that Close must free.
                c = (TElCardDavReportContext) e.value;
                c.Resp = resp;
                c.P = 1;

                child = resp.getResponse(0).getFirstChild();
                while (child != null) {
                    // Only propstat children are read; href and other siblings of a response are
                    // skipped.
                    if (child.getLocalName().equals("propstat")) {
                        n = (TElXMLDOMElement) SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "status");
                        if (n == null)
                            throw new EElWebDAVClientError(178177, "Invalid XML structure");
                        // One status text applies to every property inside the same propstat. Each
                        // propstat must contain both status and prop, or the whole call fails.
                        status = n.getTextContent();
                        n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)child, "prop");
                        if (n == null)
                            throw new EElWebDAVClientError(178177, "Invalid XML structure");

                        p_child = n.getFirstChild();
                        while (p_child != null) {
                            // Only properties the caller listed in props are filled; anything else
                            // the server returns is ignored. Values overwrite whatever the
                            // previous response stored.
                            info1 = props.find(p_child.getNamespaceURI(), p_child.getLocalName());
                            if (info1 != null) {
                                info1.setStatus(status);
                                info1.setValue(((TElXMLDOMElement) (p_child)).getTextContent());
                                n = (TElXMLDOMElement)SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)p_child, "href");
                                // Properties such as principal or group sets carry href children;
                                // those are also copied into the entry's href list.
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
            // The stream is always freed, even on error. The parsed response is kept because the
            // context refers to it.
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
     * Reads the next multistatus response into props. It returns false once all responses have
     * been read. Each call overwrites values from the previous response, so read them before
     * calling again. e must be a context produced by the matching First call.
     */
    public final boolean aclPrincipalPropSetNext(DestructibleObject e, TElWebDAVPropertyInfoList props) {
        boolean result;
        TElCardDavReportContext c;
        TElXMLDOMNode p_child;
        String status;
        TElXMLDOMElement elem;
        TElXMLDOMNode child;
        TElXMLDOMElement n;

        // For example, with 3 responses P moves 1, 2, 3; the calls at P=1 and P=2 return true and
        // P=3 returns false.
        if (((TElCardDavReportContext)(e)).P >= 0 && ((TElCardDavReportContext)(e)).Resp.getCount() > ((TElCardDavReportContext)(e)).P)
            result = true;
        else
            result = false;

        if (result) {
            c = (TElCardDavReportContext) e;
            elem = null;
            status = "";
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
     * Ends an address-book multiget enumeration; a null context is ignored.
     */
    public final void addressBookMultigetClose(DestructibleObject e) {
        TElCardDavReportContext o;
        if (e != null) {
            o = ((TElCardDavReportContext)(e));
            Object[] tempObj = new Object[1];
            tempObj[0] = app.ui.theme.Resp;
            SBUtils.freeAndNil(tempObj);

            tempObj = new Object[1];
            tempObj[0] = o;
            SBUtils.freeAndNil(tempObj);
            o = ((TElCardDavReportContext)(tempObj[0]));
        }
    }

    /**
     * Runs an addressbook-multiget style REPORT for the given hrefs and parses the first response
     * into props. The rules for 207, empty results, context and cleanup are the same as in
     * aclPrincipalPropSetFirst.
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
            // No filter and a zero limit are sent; the hrefs list selects the resources.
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
                            // A CardDAV address-data element is captured even if the caller did
                            // not ask for it: an entry is appended to props, so the vCard text is
                            // available from the caller's list afterwards. Other unrequested
                            // properties are ignored.
                            if (info1 == null) {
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
     * Reads the next multiget response. Unlike First, it never adds entries to props, so
     * address-data is filled only if props already contains it. Passing the same list that First
     * added it to is enough.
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
            child = ((TElWebDAVMultistatusResponse)(c.Resp)).getResponse(c.P).getFirstChild();
            c.P++;
            while (child != null) {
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
     * Ends an address-book query enumeration; a null context is ignored.
     */
    public final void addressBookQueryClose(DestructibleObject e) {
        TElCardDavReportContext o;

        if (e != null) {
            o = ((TElCardDavReportContext)(e));
            Object[] tempObj = new Object[1];
            tempObj[0] = app.ui.theme.Resp;
            SBUtils.freeAndNil(tempObj);

            tempObj = new Object[1];
            tempObj[0] = o;
            SBUtils.freeAndNil(tempObj);
            o = ((TElCardDavReportContext)(tempObj[0]));
        }
    }

    /**
     * Runs an addressbook-query REPORT with the given filter and limit and parses the first
     * response into props. It follows the same 207, empty-result, context and cleanup rules as the
     * other First methods.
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
						
            // No time ranges are sent. The filter and limit are passed through unchanged.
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
                                // As in the multiget, an unrequested address-data element is added
                                // to props so the card body is not lost.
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
     * Reads the next address-book query response into props and advances the context. It returns
     * false when none remain. Only entries already present in props are updated.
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

}
