package obnorix.DAVServer;

import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVACE;
import obnorix.DAVCommon.TElWebDAVACLRestrictions;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVServer extends TElTransportControlBase {
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElWebDAVPrincipal FPrincipal;
    protected boolean FSkipData;

    /**
     * Fills node with one DAV:ace element per entry returned by the OnGetACL handler. Without a
     * handler, found is false and node is not changed.
     */
    public final void doAclReadValue(EventSender Sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean found) {
        try {
            TSBBoolean Pending = new TSBBoolean();
            ArrayList ACLValue = null;
            TElXMLDOMDocument Doc = null;
            TElXMLDOMElement El = null;
            TElXMLDOMNode Ace = null;
            TElXMLDOMElement PrincipalNode = null;
            int I = 0;
            short[] PrivilegeArray;
            String s = "";

            // Request details are logged only when a dumper exists and its level is not zero.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                s = (("URL: ") + url);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", s);
                s = (("NS: ") + ns);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", s);
                s = (("Name: ") + name);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", s);
            }
            if (getACLOptions().getOnGetACL().method.target != null) {
                ACLValue = new ArrayList();
                try {
                    // Pending is reset before the handler runs, so entries are freed only if the
                    // handler asks for it.
                    TSBBoolean.assign(false).fpcDeepCopy(Pending);
                    getACLOptions().getOnGetACL().invoke(this,url,FPrincipal,ACLValue,Pending);
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (node.getOwnerDocument() != null)) {
                        s = (("Element OwnerDocument: ") + node.getOwnerDocument().getInnerXML());
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", s);
                    }
                    // Doc is dereferenced only when the handler returned at least one entry.
                    Doc = node.getOwnerDocument();
                    I = -1;
                    int stop = ACLValue.getCount() - 1;
                    if (stop >= 0) do {
                        ;
                        I = I + 1;
                        Ace = Doc.createElementNS("DAV:", appendPrefix("DAV:", "ace"));
                        node.appendChild(Ace);
                        {
                            TElXMLDOMNode Principal = null;
                            // Principal type ordinal 0 is rejected. The ace element is already
                            // attached to node when this throws, so partial output remains in the
                            // document.
                            if ((((TElWebDAVACE)ACLValue.getItem(I)).getPrincipalType()).fpcOrdinal() == 0) {
                                throw new EElWebDAVServerError("Internal error");
                            } else {
                                // Inverted entries wrap the principal in DAV:invert instead of
                                // DAV:principal.
                                if (!(((TElWebDAVACE)ACLValue.getItem(I)).getInvert())) {
                                    Principal = Doc.createElementNS("DAV:", appendPrefix("DAV:", "principal"));
                                } else {
                                    Principal = Doc.createElementNS("DAV:", appendPrefix("DAV:", "invert"));
                                }
                            }
                            Ace.appendChild(Principal);
                            // The content of the principal element depends on the principal type
                            {
                                int caseSelector = ((((TElWebDAVACE)ACLValue.getItem(I)).getPrincipalType()).fpcOrdinal()
                                        );

                                if ((caseSelector == 1)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "all"));
                                    Principal.appendChild(PrincipalNode);
                                } else if ((caseSelector == 2)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "authenticated"));
                                    Principal.appendChild(PrincipalNode);
                                } else if ((caseSelector == 3)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "unauthenticated"));
                                    Principal.appendChild(PrincipalNode);
                                } else if ((caseSelector == 4)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "self"));
                                    Principal.appendChild(PrincipalNode);
                                } else if ((caseSelector == 5)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                                    PrincipalNode.setTextContent(((TElWebDAVACE)ACLValue.getItem(I)).getValue());
                                    Principal.appendChild(PrincipalNode);
                                } else if ((((caseSelector == 6)||(caseSelector == 7)||(caseSelector == 8)))) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "property"));
                                    Principal.appendChild(PrincipalNode);
                                    String propName;
                                    if ((caseSelector == 6)) {
                                        propName = ((TElWebDAVACE)ACLValue.getItem(I)).getValue();
                                    } else if ((caseSelector == 7)) {
                                        propName = (("owner"));
                                    } else {
                                        propName = (("group"));
                                    }
                                    PrincipalNode.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", propName)));
                                }
                            }
                        }
                        // The inherited and protected markers follow the principal inside the same
                        // ace element.
                        if (((TElWebDAVACE)ACLValue.getItem(I)).get_Inherited() == true) {
                            El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "inherited"));
                            Ace.appendChild(El);
                        }
                        if (((TElWebDAVACE)ACLValue.getItem(I)).get_Protected() == true) {
                            El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "protected"));
                            Ace.appendChild(El);
                        }
                        if (true) {
                            PrivilegeArray = SBWebDAVServer.privilegesArray((((TElWebDAVACE)ACLValue.getItem(I)).getGrant()), true, true, true);
                            // stop1 is -1 for a null or empty array, and then no grant element is
                            // written.
                            int stop1 = ((PrivilegeArray != null) ? PrivilegeArray.length : 0) - 1;
                            if (stop1 >= 0) do {
                                ;
                                if (stop1 >= 0) {
                                    El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "grant"));
                                    Ace.appendChild(El);
                                    int J = -1;
                                    int stop2 = ((PrivilegeArray != null) ? PrivilegeArray.length : 0) - 1;
                                    if (stop2 >= 0) do {
                                        ;
                                        J = J + 1;
                                        // The grant element is already appended, so it stays empty
                                        // if every privilege in the array is abstract.
                                        if ((isPrivilegeAbstract(PrivilegeArray[J])) == false) {
                                            PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                                            El.appendChild(PrincipalNode);
                                            PrincipalNode.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", SBWebDAVServer.privilegeToStr(((short) PrivilegeArray[J])))));
                                        }
                                    } while (stop2 > J);
                                }
                            } while (false);
                            if (true) {
                                PrivilegeArray = SBWebDAVServer.privilegesArray((((TElWebDAVACE)ACLValue.getItem(I)).getDeny()), true, true, true);
                                int stop3 = ((PrivilegeArray != null) ? PrivilegeArray.length : 0) - 1;
                                if (stop3 >= 0) do {
                                    ;
                                    if (stop3 >= 0) {
                                        El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "deny"));
                                        Ace.appendChild(El);
                                        int K = -1;
                                        int stop4 = ((PrivilegeArray != null) ? PrivilegeArray.length : 0) - 1;
                                        if (stop4 >= 0) do {
                                            ;
                                            K = K + 1;
                                            if ((isPrivilegeAbstract(PrivilegeArray[K])) == false) {
                                                PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                                                El.appendChild(PrincipalNode);
                                                PrincipalNode.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", SBWebDAVServer.privilegeToStr(((short) PrivilegeArray[K])))));
                                            }
                                        } while (stop4 > K);
                                    }
                                } while (false);
                            }
                        }
                    } while (stop > I);
                    // found becomes true only after every entry is written. It is also true for an
                    // empty list. An exception leaves it unchanged.
                    TSBBoolean.assign(true).fpcDeepCopy(found);
                } finally {
                    // Pending is set only by the OnGetACL handler. When it is true, the entries
                    // belong to this method and are freed here. When it stays false, the entries
                    // are left to the handler and only the list itself is freed.
                    if (TSBBoolean.assign(Pending)) {
                        int L = -1;
                        int stop5 = ACLValue.getCount() - 1;
                        if (stop5 >= 0) do {
                            ;
                            L = L + 1;
                            ((TElWebDAVACE)ACLValue.getItem(L)).Free();
                        } while (stop5 > L);
                    }
                    // freeAndNil goes through a one-element array so the local reference is
                    // cleared as well.
                    Object[] ArrayH5Temp = {ACLValue};
                    SBUtils.freeAndNil(ArrayH5Temp);
                    ACLValue = (ArrayList) ArrayH5Temp[0];
                }
            } else {
                TSBBoolean.assign(false).fpcDeepCopy(found);
            }
            return;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Writes the ACL restrictions for url into node, using the OnGetACLRestrictions handler when
     * one is assigned.
     */
    public final void doAclRestrictionsReadValue(EventSender Sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean found) {
        String s = "";
        TElWebDAVACLRestrictions Restrictions = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            s = (("URL: ") + url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", s);
            s = (("NS: ") + ns);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", s);
            s = (("Name: ") + name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", s);
        }
        // Restrictions are created even without a handler, so default restrictions are always
        // written and found is true.
        Restrictions = new TElWebDAVACLRestrictions();
        try {
            if (getACLOptions().getOnGetACLRestrictions().method.target != null) {
                getACLOptions().getOnGetACLRestrictions().invoke(this,url,FPrincipal,Restrictions);
            }
            Restrictions.saveToXML(node);
            TSBBoolean.assign(true).fpcDeepCopy(found);
        } finally {
            Object[] ArrayTemp = {Restrictions};
            SBUtils.freeAndNil(ArrayTemp);
            Restrictions = (TElWebDAVACLRestrictions) ArrayTemp[0];
        }
        return;
    }

    /**
     * The value is not stored here. saved is always set to true.
     */
    public final void doAclWriteValue(EventSender Sender, String url, String ns, String name, String value, TSBBoolean saved) {
        TSBBoolean.assign(true).fpcDeepCopy(saved);
        return;
    }

    /**
     * Lists the principal's address book home set as DAV:href children of node.
     */
    public final void doAddressBookHomeSetReadValue(EventSender Sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean found) {
        TElStringList PrincipalAddrBookHome = null;
        PrincipalAddrBookHome = new TElStringList();
        try {
            getACLOptions().getPrincipalBackend().getPrincipalAddressBookHomeSet(url,PrincipalAddrBookHome);
            TElXMLDOMDocument Doc = node.getOwnerDocument();
            TElXMLDOMElement El = null;
            int J = -1;
            int stop = PrincipalAddrBookHome.getCount() - 1;
            if (stop >= 0) do {
                ;
                J = J + 1;
                // Each home set entry becomes one DAV:href child of node.
                El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                El.setTextContent((((String)PrincipalAddrBookHome.getString(J))));
                node.appendChild(El);
            } while (stop > J);
        } finally {
            Object[] ArrayTemp = {PrincipalAddrBookHome};
            SBUtils.freeAndNil(ArrayTemp);
            PrincipalAddrBookHome = (TElStringList) ArrayTemp[0];
        }
        // found is set after the list is freed. An empty home set still reports found with no href
        // children.
        TSBBoolean.assign(true).fpcDeepCopy(found);
        return;
    }

    /**
     * Writes the vCard at url, filtered and reduced to the requested properties, as the text of
     * node. This happens only for resources whose content type is exactly text/vcard.
     */
    public final void doAddressDataReadValue(EventSender Sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, EventSender requestHolder, TSBBoolean found) {
        try {
            AddressDataReadValueNestedVars nestedVars = new AddressDataReadValueNestedVars();
            String s = "";
            TElVCard card = null;
            TElMemoryStream vcardStream = null;
            byte[] binData = new byte[0];
            TSBString ctype = new TSBString();
            // set only when the vCard could be loaded; the filter and the final log depend on it
            boolean loaded = false;
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                s = (("URL: ") + url);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", s);
            }
            // found doubles as the result of the getcontenttype lookup. If that lookup fails,
            // found stays false, the node is left untouched and the method returns.
            doReadProperty(this, url, "DAV:", "getcontenttype", ctype,null, found);
            if (!TSBBoolean.not(found)) {
                if (SBStrUtils.stringEquals((TSBString.assign(ctype)), "text/vcard")) {
                    card = new TElVCard();
                    try {
                        vcardStream = new TElMemoryStream();
                        try {
                            readAllFile(url, vcardStream);
                            // The stream is rewound so the vCard is parsed from its first byte.
                            vcardStream.setPosition(0L);
                            try {
                                card.loadFromStream(vcardStream);
                                loaded = true;
                            } catch (Exception e) {
                                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", e);
                                }
                                TSBBoolean.assign(false).fpcDeepCopy(found);
                            }
                        } finally {
                            Object[] ArrayTemp2 = {vcardStream};
                            SBUtils.freeAndNil(ArrayTemp2);
                            vcardStream = (TElMemoryStream) ArrayTemp2[0];
                        }
                        if (loaded) {
                            // requestHolder must be a TElWebDAVAddressBookRequest, or the cast
                            // throws.
                            TElWebDAVAddressBookRequest req = (TElWebDAVAddressBookRequest)requestHolder;
                            req.setEvaluationResult(evaluateFilter(card,(TElWebDAVAddressBookRequest)requestHolder));
                            // A card rejected by the filter still reports found as true, with the
                            // node left empty. The outcome is kept in the request's evaluation
                            // result.
                            if (!req.getEvaluationResult()) {
                                TSBBoolean.assign(true).fpcDeepCopy(found);
                            } else {
                                // Unless all properties were requested, only the requested names
                                // are kept in the card's include list before it is saved.
                                if (!req.getAllProp()) {
                                    TElStringList includeList = addressDataPreparePropNames(nestedVars, req.getNames());
                                    try {
                                        card.getInclude().assign(includeList);
                                    } finally {
                                        Object[] ArrayTemp = {includeList};
                                        SBUtils.freeAndNil(ArrayTemp);
                                        includeList = (TElStringList) ArrayTemp[0];
                                    }
                                }
                                TElMemoryStream vcardBufStream = new TElMemoryStream();
                                try {
                                    card.saveToStream(vcardBufStream);
                                    vcardBufStream.setPosition(0L);
                                    // The buffer is sized from the stream length cast to int, and
                                    // the whole serialized card is read in one call.
                                    binData = (byte[])ArrayHelper.setLength(binData, new byte[((int) vcardBufStream.getLength())], false, true);
                                    vcardBufStream.read(binData, 0, (binData != null ? binData.length : 0));
                                } finally {
                                    Object[] ArrayTemp1 = {vcardBufStream};
                                    SBUtils.freeAndNil(ArrayTemp1);
                                    vcardBufStream = (TElMemoryStream) ArrayTemp1[0];
                                }
                                // The serialized card is decoded as UTF-8 into the element text.
                                node.setTextContent(SBStrUtils.utf8ToStr(binData));
                                SBUtils.releaseArray(new byte[][] {binData});
                            }
                        }
                    } finally {
                        Object[] ArrayTemp3 = {card};
                        SBUtils.freeAndNil(ArrayTemp3);
                        card = (TElVCard) ArrayTemp3[0];
                    }
                    // A card that failed to parse has already set found to false, so the summary
                    // log is skipped.
                    if (!loaded) {
                        return;
                    }
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        if (node != null) {
                            s = (("Element TextContent: ") + node.getTextContent());
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", s);
                        }
                        s = (("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(found)));
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", s);
                    }
                } else {
                    // Any other content type reports the property as not found.
                    TSBBoolean.assign(false).fpcDeepCopy(found);
                }
            }
            return;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs after authorization and either answers the request at once or leaves it for body
     * handling.
     */
    public final void doAfterAuthorization(EventSender Sender, TElHTTPServerRequestParams Request, TSBBoolean KeepConnection) throws Exception {
        // The extra setup applies only to the two request methods with ordinals 6 and 1.
        if ((((FCurrentRequest.getMethod()).fpcOrdinal() == 6)||((FCurrentRequest.getMethod()).fpcOrdinal() == 1))) {
            // If initProcessPutReq fails, the error response goes out now, and FSkipData marks any
            // incoming body data to be skipped.
            if (!(initProcessPutReq())) {
                sendResponse();
                FSkipData = true;
                return;
            }
        }
        // A content length of zero or less without chunked encoding means no body follows, so the
        // request is processed and answered at once. Requests with a body are not processed here.
        if (!(FCurrentRequest.getContentLength() > 0) && !(FCurrentRequest.getChunked())) {
            processRequest();
            sendResponse();
        }
        return;
    }

}
