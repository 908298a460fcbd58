package obnorix.DAV.Client;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVClient extends TSBBaseObject {
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    protected String FOwner;

    /**
     * Throws if no HTTPS WebDAV client is set, or if the server reports a failing status for the
     * length property.
     */
    public final long getFileSize(String AFileName) {
        long Result = 0;
        TElWebDAVPropertyInfoList PropertyList = null;
        long FS = 0;
        TElWebDAVPropertyInfo PI = null;
            GetFileSizeNestedVars nestedVars = new GetFileSizeNestedVars();
            nestedVars.self = this;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        PropertyList = new TElWebDAVPropertyInfoList();
        try {
            PI = new TElWebDAVPropertyInfo("DAV:", "getcontentlength", "");
            PropertyList.add(PI);
            nestedVars.self.readProperties(AFileName, PropertyList);
            // Item 0 is the getcontentlength entry added above. readProperties updates it in place
            // and never reorders the list.
            PI = PropertyList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(PI.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", PI.getStatus());
            }
            try {
                FS = SBStrUtils.strToInt64(PI.getValue());
            } catch (Exception e) {
                // The handler decides whether a parse failure propagates. When it returns true the
                // exception is rethrown; otherwise the size becomes -1 and the fallback below is
                // used.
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
            // PropertyList has already been freed at this point, so the fallback starts from
            // AFileName alone. A server value that parses to -1 takes this path as well.
            Result = getFileSize2(nestedVars, AFileName);
        } else {
            Result = FS;
        }
        return Result;
    }

    /**
     * Any status accepted by httpSuccess is parsed; every other status raises an HTTP error
     * carrying that code.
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
                // Depth zero should yield exactly one response. Anything else is treated as
                // malformed rather than being read partly.
                if (MR.getCount() != 1) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                // Only the first propstat of the response is read. Each child of its prop element
                // is appended to AResultList with an empty value, and the list is not cleared
                // first.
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
     * Lists the resource and its direct members (depth one).
     */
    public final void list(String AResource, TElWebDAVObjectList AList) {
        list(AResource, AList, TSBWebDAVDepth.wddOne);
    }

    public final TElWebDAVLock lock(String AResource, String AOwner, TSBWebDAVLockScope AScope, TSBWebDAVDepth ADepth, int ATimeout) {
        TElWebDAVLock result = null;
        TElStream FResp = null;
        String ResultLockToken = "";
        int iStatus = 0;
        String FOwnerValue = "";

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        // An empty AOwner falls back to the FOwner field for this request.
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
                ResultLockToken = FHTTPSWebDAVClient.getHeaderByName(FHTTPSWebDAVClient.getResponseHeaders(), "Lock-Token");
                // The token is taken from the Lock-Token header when present. Otherwise it is read
                // from the XML body, which is why the stream is rewound first.
                if (SBStrUtils.stringIsEmpty(ResultLockToken)) {
                    FResp.setPosition(0);
                    ResultLockToken = TElWebDAVLock.readTokenFromXML(FResp);
                }
                // The lock keeps the unencoded AResource and the owner actually sent. The caller
                // owns the returned object.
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
            // With no lock list the If header is sent empty; otherwise it is built from all tokens
            // in the list.
            FLockHeader = ALockList.getToIfHeader();
        }
        FResp = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(FResp);
            // Moves always use infinite depth. Both source and destination are URL-encoded here,
            // so callers pass them unencoded.
            iStatus = FHTTPSWebDAVClient.move(urlEncodeInt(ASource), urlEncodeInt(ADest), TSBWebDAVDepth.wddInfinity, AOverwrite, FLockHeader);
            // Rewound unconditionally so the multistatus body can be read from the start.
            FResp.setPosition(0);
            if (iStatus == 207) {
                // Per-resource errors of a 207 multistatus are collected only when a list is
                // given. They are appended before the status check below, so the caller keeps them
                // even if an exception follows.
                if (AResultErrors != null) {
                    MR = new TElWebDAVMultistatusResponse();
                    MR.loadFromStream(FResp);
                    try {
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

    public final void principalPropertySearchClose(DestructibleObject AStatus) {
        TElCardDavReportContext Status = null;

        // A null status is ignored. The response list is freed before the context that holds it.
        if (AStatus != null) {
            Status = (TElCardDavReportContext) (AStatus);
            Object[] os = {Status.Resp};
            SBUtils.freeAndNil(os);
            Object[] os1 = {Status};
            SBUtils.freeAndNil(os1);
            Status = (TElCardDavReportContext) os1[0];
        }
    }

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
                // On a 207 the parsed response list is not freed in the finally block below; it
                // moves into the context stored in AStatus, and principalPropertySearchClose
                // releases it. The context is created only on this path, so any other status
                // leaves AStatus untouched.
                TSBObject.assign((Object) new TElCardDavReportContext()).fpcDeepCopy(AStatus);
                ((TElCardDavReportContext) AStatus.value).Resp = Resp;
                // the first response is read here; the search continues from the second one
                ((TElCardDavReportContext) AStatus.value).P = 1;
                // Returns true only if the multistatus holds at least one response. Only response
                // 0 is parsed here; the rest are left for principalPropertySearchNext.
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
                                // Only properties already listed in AResultList are filled.
                                // Unknown ones in the reply are skipped, so the caller must add
                                // every wanted name beforehand.
                                pi = AResultList.find(Prop.getNamespaceURI(), Prop.getLocalName());
                                if (pi != null) {
                                    pi.setStatus(FStatus);
                                    pi.setValue(((TElXMLDOMElement)(Prop)).getTextContent());
                                    // Hrefs are collected in addition to the text value. They are
                                    // appended to the entry's list, which is not cleared.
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
            // FStatus is released here whether the search succeeded or threw.
            String[] os1 = new String[1];
            ArrayHelper.resetItem(os1, 0);
            os1[0] = FStatus;
            SBUtils.releaseString(os1);
        }
        return result;
    }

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
        // Returns false when the cursor is past the last response, but leaves the context alive.
        // The caller still has to call principalPropertySearchClose. AStatus must be the context
        // set up by principalPropertySearchFirst.
        if ((Status.P < 0) || (Status.P >= Status.Resp.getCount())) {
            return result;
        }
        Elem = Status.Resp.getResponse(Status.P).getFirstChild();
        // P is advanced before the response is parsed, so a structure error thrown below still
        // moves the cursor past the bad response. A later call then continues with the one after
        // it.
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
            // Depth one is requested, but only response 0 is parsed. Its properties are added to
            // AResultList when missing and overwritten when present.
            iStatus = FHTTPSWebDAVClient.propFind(urlEncodeInt(AResource), AResultList, true, TSBWebDAVDepth.wddOne);
            if (iStatus == 207) {
                FResp.setPosition(0);
                MR.loadFromStream(FResp);
                // Unlike the search methods, an empty multistatus is an error here.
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
                                // An empty text value falls back to the element's inner XML, so
                                // structured values such as nested elements are not lost.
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
            // Depth zero: only the named properties of AResource itself are asked for. Entries in
            // AResultList are updated in place, and properties not in the list are ignored.
            iStatus = FHTTPSWebDAVClient.propFind(urlEncodeInt(AResource), AResultList, false, TSBWebDAVDepth.wddZero);
            if (iStatus == 207) {
                FResp.setPosition(0);
                MR.loadFromStream(FResp);
                if (MR.getCount() != 0) {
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
                                        // Node type 3 is a DOM text node.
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

    public final TElWebDAVPropertyInfo readProperty(String AResource, String AProperty) {
        TElWebDAVPropertyInfo result = null;
        TElWebDAVPropertyInfoList PropertyList = null;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        PropertyList = new TElWebDAVPropertyInfoList();
        try {
            // The name is always placed in the DAV: namespace, so properties of other namespaces
            // cannot be read through this method.
            PropertyList.add(new TElWebDAVPropertyInfo("DAV:", AProperty, ""));
            readProperties(AResource, PropertyList);
            // A copy is returned because the list and its items are freed below. The caller owns
            // the result.
            result = PropertyList.getItem(0).clone();
        } finally {
            Object[] os = {PropertyList};
            SBUtils.freeAndNil(os);
            PropertyList = (TElWebDAVPropertyInfoList) os[0];
        }
        return result;
    }

    public final void readSupportedProperties(String AResource, TElWebDAVPropertyInfoList AResultList) {
        getSupportedProperties(AResource, AResultList);
        // Order matters. readProperties only fills entries already present in the list, so the
        // names have to be added first by getSupportedProperties.
        readProperties(AResource, AResultList);
    }
}
