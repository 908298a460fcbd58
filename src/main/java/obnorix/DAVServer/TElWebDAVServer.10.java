package obnorix.DAVServer;

import runtime.EventSender;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElVCalendar;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server control that answers the computed CalDAV and CardDAV properties and passes TLS and
 * connection events on to user handlers. Each read or write handler reports success through its
 * TSBBoolean result argument rather than a return value.
 */
public class TElWebDAVServer extends TElTransportControlBase {
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    protected String FUsername = SBStrUtils.EmptyString;

    /**
     * Lists the alternate URIs of the principal named by FUsername, which is the connected user
     * and not the principal at url. An unknown name or a group gives false. A user with no
     * alternate URIs gives true with an empty element.
     */
    public final void doAltURISetReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        TSBBoolean result) {
        // A dumper level with ordinal 0 turns logging off, so none of these strings are built
        // then.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "FUsername: ", FUsername);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAltURISetReadValue", 
                ss[0]);
        }
        TElWebDAVPrincipal Principal = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
        if (Principal != null && !(Principal.getIsGroup())) {
            // The owner document is checked before its XML is dumped, because trace logging must
            // not throw for a detached element.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element.getOwnerDocument() != null) {
                String[] ss = new String[1];
                ArrayHelper.clear(ss, 0);
                ss[0] = "";
                ArrayHelper.concat(ss, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAltURISetReadValue", 
                    ss[0]);
            }
            TElXMLDOMElement Ref = null;
            TElXMLDOMDocument doc = element.getOwnerDocument();
            // stop_ is count - 1, so an empty set runs no iterations.
            for (int i = 0, stop_ = Principal.getAlternateURISet().getCount() - 1; i <= stop_; i++) {
                Ref = doc.createElementNS("DAV:", this.appendPrefix("DAV:", "href"));
                Ref.setTextContent(Principal.getAlternateURISet().getString(i));
                element.appendChild(Ref);
            }
            TSBBoolean.assign(true).fpcDeepCopy(result);
        } else {
            TSBBoolean.assign(false).fpcDeepCopy(result);
        }
    }

    /**
     * Always answers the same three collations in a fixed order and reports true. The DAV request
     * itself is not examined.
     */
    public final void doCalSupportedCollationSetReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element.getOwnerDocument() != null) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalSupportedCollationSetReadValue", 
                ss[0]);
        }
        TElXMLDOMElement Ref = null;
        TElXMLDOMDocument doc = element.getOwnerDocument();
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:caldav", this.appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        Ref.setTextContent("i;ascii-casemap");
        element.appendChild(Ref);
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:caldav", this.appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        Ref.setTextContent("i;unicode-casemap");
        element.appendChild(Ref);
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:caldav", this.appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        Ref.setTextContent("i;octet");
        element.appendChild(Ref);
        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    /**
     * Fills a calendar-data element for the resource at url, filtered by the calendar request.
     * Precondition: requestSource must be a TElWebDAVCalendarRequest, or the cast below throws.
     * Outcomes: content type not "text/calendar" or unparsable data gives false; a filter miss
     * gives true with no text written; a filter hit gives the result of the content-type read with
     * the serialized calendar as text.
     */
    public final void doCalendarDataReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        EventSender requestSource, 
        TSBBoolean result) {
        TSBString mt = new TSBString();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", 
                ss[0]);
        }
        // Reuses the ordinary property read to get the content type; if it fails, its false result
        // is passed through unchanged.
        this.doReadProperty(this, url, "DAV:", "getcontenttype", mt, null, result);
        if (TSBBoolean.not(result)) {
            return;
        }
        if (!(SBStrUtils.stringEquals(TSBString.assign(mt), "text/calendar"))) {
            TSBBoolean.assign(false).fpcDeepCopy(result);
            return;
        }
        TElVCalendar cal = new TElVCalendar();
        try {
            boolean Fail = false;
            TElMemoryStream stream = new TElMemoryStream();
            try {
                this.readAllFile(url, stream);
                // Rewinds after the file is written into the stream so parsing starts at its first
                // byte.
                stream.setPosition(0L);
                try {
                    cal.loadFromStream(stream);
                } catch (java.lang.Exception e) {
                    // A parse failure is recorded in Fail so the filter step is skipped after the
                    // stream is freed.
                    Fail = true;
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", 
                            e);
                    }
                    TSBBoolean.assign(false).fpcDeepCopy(result);
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {stream});
            }
            if (!Fail) {
                TElWebDAVCalendarRequest Req = (TElWebDAVCalendarRequest) requestSource;
                Req.setEvaluationResult(this.evaluateFilter(cal, Req));
                if (Req.getEvaluationResult()) {
                    TElStringList list = new TElStringList();
                    try {
                        // A null component selector, or one that asks for all components, leaves
                        // the include list untouched so the whole calendar is emitted.
                        if (Req.getComp() != null && !Req.getComp().getAllComp()) {
                            this.buildCompPropList(Req.getComp(), list);
                            cal.getInclude().assign(list);
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[] {list});
                    }
                    element.setTextContent(cal.saveToString());
                } else {
                    // A resource that does not match the filter still counts as read, so the
                    // property is answered with no content rather than as a failure.
                    TSBBoolean.assign(true).fpcDeepCopy(result);
                }
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {cal});
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (element != null) {
                    String[] ss = new String[1];
                    ArrayHelper.clear(ss, 0);
                    ss[0] = "";
                    ArrayHelper.concat(ss, "Element TextContent: ", element.getTextContent());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", 
                        ss[0]);
                }
                String[] ss = new String[1];
                ArrayHelper.clear(ss, 0);
                ss[0] = "";
                ArrayHelper.concat(ss, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", 
                    ss[0]);
            }
        }
    }

    /**
     * Adds one DAV:href per calendar home of the principal at url. The result is always true, even
     * when the backend returns no homes.
     */
    public final void doCalendarHomeSetReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarHomeSetReadValue", 
                ss[0]);
            if (element.getOwnerDocument() != null) {
                String[] ss1 = new String[1];
                ArrayHelper.clear(ss1, 0);
                ss1[0] = "";
                ArrayHelper.concat(ss1, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarHomeSetReadValue", 
                    ss1[0]);
            }
        }
        TElStringList calSets = new TElStringList();
        try {
            getACLOptions().getPrincipalBackend().getPrincipalCalendarHomeSet(url, calSets);
            TElXMLDOMElement Ref = null;
            TElXMLDOMDocument doc = element.getOwnerDocument();
            for (int i = 0, stop_ = calSets.getCount() - 1; i <= stop_; i++) {
                Ref = doc.createElementNS("DAV:", this.appendPrefix("DAV:", "href"));
                Ref.setTextContent(calSets.getString(i));
                element.appendChild(Ref);
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {calSets});
        }
        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    /**
     * CardDAV counterpart of the calendar collation set: the same three collations under the
     * CardDAV namespace, always true.
     */
    public final void doCardSupportedCollationSetReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element.getOwnerDocument() != null) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCardSupportedCollationSetReadValue", 
                ss[0]);
        }
        TElXMLDOMElement Ref = null;
        TElXMLDOMDocument doc = element.getOwnerDocument();
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:carddav", this.appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        Ref.setTextContent("i;ascii-casemap");
        element.appendChild(Ref);
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:carddav", this.appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        Ref.setTextContent("i;unicode-casemap");
        element.appendChild(Ref);
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:carddav", this.appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        Ref.setTextContent("i;octet");
        element.appendChild(Ref);
        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    public final void doCertificateURLs(EventSender sender, TElClientCertURLsSSLExtension urls, TElMemoryCertStorage storage) {
        if (FOnCertificateURLs.method.handler != null) {
            FOnCertificateURLs.invoke(this, urls, storage);
        }
    }

    /**
     * Marks the certificate invalid with reason 0 before calling the handler. With no handler
     * attached, every client certificate is rejected; a handler must set Validity itself to accept
     * one.
     */
    public final void doCertificateValidate(EventSender sender, TElX509Certificate cert, TElX509CertificateValidateResult result) {
        result.Validity = TSBCertificateValidity.cvInvalid;
        result.Reason = 0;
        if (FOnCertificateValidate.method.handler != null) {
            FOnCertificateValidate.invoke(this, cert, result);
        }
    }

    public final void doCiphersNegotiated(EventSender sender) {
        if (FOnCiphersNegotiated.method.handler != null) {
            FOnCiphersNegotiated.invoke(this);
        }
    }

    /**
     * Logs the reason as its ordinal number, then forwards it to the handler if one is attached.
     */
    public final void doCloseConnection(EventSender sender, TSBCloseReason closeReason) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "CloseReason: ", SBStrUtils.intToStr(closeReason.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCloseConnection", 
                ss[0]);
        }
        if (FOnCloseConnection.method.handler != null) {
            FOnCloseConnection.invoke(this, closeReason);
        }
    }

    /**
     * Sets the creation date of the entry at url from an ISO time string. Success only when the
     * adapter returns 0. If the time string fails to convert, the exception leaves result
     * unchanged and skips the closing log, while Info is still freed.
     */
    public final void doCreationDateWriteValue(EventSender sender, String url, String namespace, String propertyName, String value, TSBBoolean result) {
        boolean Res = false;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", 
                ss[0]);
            String[] ss1 = new String[1];
            ArrayHelper.clear(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat(ss1, "Value: ", value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", 
                ss1[0]);
        }
        TElVFSEntryInformation Info = new TElVFSEntryInformation();
        try {
            Info.setDateCreated(SBWebDAVCommon.isoTimeToDateTime(value));
            Res = FFSAdapter.setEntryInformation(url, Info, 4) == 0;
            TSBBoolean.assign(Res).fpcDeepCopy(result);
        } finally {
            SBUtils.freeAndNil(new Object[] {Info});
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", 
                ss[0]);
        }
    }

}
