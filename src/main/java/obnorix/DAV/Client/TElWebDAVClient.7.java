package obnorix.DAV.Client;

import support.ArrayHelper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBFileType;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Client.TSBHTTPDynamicDataNeededEvent;
import obnorix.HTTP.Client.TSBHTTPRedirectionEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNodeList;

public class TElWebDAVClient extends TSBBaseObject {
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    protected short FSupportedClasses;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();
    protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
    protected String FBaseURL;
    protected String FOwner;
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected String FLastListedURL;
    protected boolean FIncludeBackLinks;
    protected String FServerURL;
    protected boolean FEncodeURL;
    protected boolean FAuthenticated;
    protected TElWebDAVPrincipal FCurrentUserPrincipal;
    protected boolean FServerFeaturesDetected;
    protected TElStringList FAddressBookURLs;
    protected boolean FAllowHashSignInURL;
    protected boolean FUseOptionsForExistenceCheck;

    public final void getAddressBookInfo(String url, TElCardDavAddressBookInfo info) {
        TElWebDAVPropertyInfoList props;
        TElWebDAVPropertyInfo prop;
        TElXMLDOMDocument xDoc;
        int i;
        TElCardDavSupportedAddressData sad;
        TElXMLDOMNodeList xBaseNodes;
        
        // Every request method that needs the HTTP transport checks for it first and throws 178435
        // when it is not set.
        if (FHTTPSWebDAVClient == null) {
        	throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        props = null;
        try {
        	props = new TElWebDAVPropertyInfoList();
            // All three CardDAV properties are requested in one readProperties call, and the
            // results are looked up by namespace and name.
            props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "addressbook-description", ""));	
        	props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "supported-address-data", ""));	
        	props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "max-resource-size", ""));
            
        	readProperties(url, props);	        

            // Each property is applied only if its own status succeeded. A failed property leaves
            // the matching field of info unchanged, and the other properties are still read.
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
                    xBaseNodes = SBXMLUtils.parseNodeListFromXMLString(prop.getValue(), xDoc);
                    if (xBaseNodes != null)
                    {
                  		// i starts at -1 because it is incremented before use. The loop therefore
                  		// visits items 0 to getLength() - 1 and runs no times on an empty list.
                  		i = -1;
                        while (i < xBaseNodes.getLength() - 1) {
                      		i++;
                            // node type 1 is an element node
                        	if ((xBaseNodes.getItem(i).getNodeType() == 1) && SBStrUtils.stringEquals(xBaseNodes.getItem(i).getLocalName(), "address-data-type")) {
                        		sad = new TElCardDavSupportedAddressData();
                        		sad.FContentType = ((TElXMLDOMElement)xBaseNodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type");
                        		sad.FVersion = ((TElXMLDOMElement)xBaseNodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "version");
                        		// Entries are appended without clearing the list, so repeated
                        		// calls with the same info accumulate duplicates.
                        		info.FSupportedAddressData.add(sad);
                        	}
                        }
                    }
            	}
            	finally {
            		// freeAndNil takes a one-element array so it can clear the reference. The
            		// local variable is then read back from the array, and the same pattern is
            		// used in every finally block here.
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

    public TElStringList getAddressBookURLs() {
        return FAddressBookURLs;
    }

    public boolean getAllowHashSignInURL() {
        return FAllowHashSignInURL;
    }

    public boolean getAuthenticated() {
        return FAuthenticated;
    }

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

    /**
     * Only the lowercased prefix is compared with "http", so both "http:" and "https:" URLs are
     * returned unchanged. Anything else, such as "/dav/a.txt", is resolved against FServerURL.
     */
    public final String getFullURL(String URL) {
        String result = null;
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
        // The lowercased prefix is released after use, whichever branch produced the result.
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
     * A deep copy is returned, so changing the returned event does not change the handler stored
     * in this client.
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

    public TSBHTTPRedirectionEvent getOnRedirection() {
        TSBHTTPRedirectionEvent result;
        result = new TSBHTTPRedirectionEvent();
        FOnRedirection.fpcDeepCopy(result);
        return result;
    }

    public String getOwner() {
        return FOwner;
    }

    public final TSBFileType getResourceType(String Path) {
        TSBFileType result;
        TElWebDAVPropertyInfoList props;
        TElWebDAVPropertyInfo v;
        // sftUnknown is only the starting value. Every path that returns sets sftFile or
        // sftDirectory, and a failed status throws 178436 instead.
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
                // A position below 1 counts as "collection" not being found. Any other
                // resourcetype value, including an empty one, gives sftFile.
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

    public short getSupportedClasses() {
        return FSupportedClasses;
    }

    public boolean getUseOptionsForExistenceCheck() {
        return FUseOptionsForExistenceCheck;
    }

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
                // Hrefs are appended to the caller's list, which is not cleared first. A
                // non-success status throws 178436 and reports that status.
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
            // The response body is written into this memory stream. It is rewound to 0 before
            // parsing, because writing leaves the position at the end.
            FHTTPSWebDAVClient.setOutputStream(input);
            // The URL is passed through urlEncodeInt before the PROPFIND, and Depth is forwarded
            // unchanged.
            retCode = FHTTPSWebDAVClient.propFind(urlEncodeInt(URL), PropList, false, Depth);
            
            if (SBWebDAVClient.httpSuccess(retCode)) {
        		input.setPosition(0);

        		Resp.loadFromStream(input);   
        		for (i = 0; i <= Resp.getCount() - 1; i++) {
        			principal = new TElWebDAVPrincipal();
        			// Responses that cannot be read as a principal are freed and skipped. Only the
        			// parsed principals are added to Principals, which keeps them after the stream
        			// and lists here are freed.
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
                // Hrefs are appended to the caller's list, which is not cleared first. A
                // non-success status throws 178436 and reports that status.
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
            // The URL is passed through urlEncodeInt. Prop and Props are forwarded as they are to
            // the principal-match report.
            retcode = FHTTPSWebDAVClient.aclPrincipalMatchReport(urlEncodeInt(URL), Prop, Props);
            // the report answers with 207 Multi-Status
            if (retcode == 207) {
                strm.setPosition(0);
                r.loadFromStream(strm);
                for (i = 0; i <= r.getCount() - 1; i++) {
                    // Each response gets its own storage object built for URL. Objects that fail
                    // readFromXML are freed, and the rest are appended to Files.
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
            // Only 200 is accepted here. principalMatch requires 207, and listPrincipals accepts
            // any status that httpSuccess allows.
            if (retcode == 200) {
                strm.setPosition(0);
                r.loadFromStream(strm);
                for (i = 0; i <= r.getCount() - 1; i++) {
                    TElXMLDOMElement prop = (TElXMLDOMElement)SBXMLUtils.findElementByName((TElXMLDOMElement)r.getResponse(i), "prop", "DAV:");
                    if (prop == null)
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");

                    // Each DAV:prop must hold exactly one child element, which names the
                    // searchable property. A missing prop, child or description throws 178177, and
                    // entries added to Props for earlier responses stay there.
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

    public final void readBaseParameters() {
        TElMemoryStream strm;
        int retcode;

        // The supported classes are cleared before the OPTIONS request, so a failed request leaves
        // them at 0.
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

            // This flag is set only after a successful OPTIONS and feature detection. An HTTP
            // error throws before it is reached.
            FServerFeaturesDetected = true;
        }
        finally {
            Object[] strmRef = {strm};
            SBUtils.freeAndNil(strmRef);
            strm = (TElMemoryStream)strmRef[0];
        }
    }

}
