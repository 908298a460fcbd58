package obnorix.DAV.Server;

import support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.DAV.TElVCalendar;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase
{
    /**
     * <p>Fires the OnCiphersNegotiated event if a handler is assigned.</p>
     */
    public final void doCiphersNegotiated(final DestructibleObject sender) {
        if (FOnCiphersNegotiated.method.target != null) {
            FOnCiphersNegotiated.invoke(this);
        }
    }

    /**
     * <p>Marks the certificate as invalid by default and lets the OnCertificateValidate handler,
     * if assigned, override the validation result.</p>
     */
    public final void doCertificateValidate(final DestructibleObject sender, final TElX509Certificate certificate, 
            final TElX509CertificateValidateResult validateResult) {
        // Start from an invalid result with Reason 0, so a certificate is rejected unless an
        // OnCertificateValidate handler sets a different Validity; with no handler assigned, every
        // certificate fails.
        validateResult.Validity = TSBCertificateValidity.cvInvalid;
        validateResult.Reason = 0;
        if (FOnCertificateValidate.method.target != null) {
            FOnCertificateValidate.invoke(this, certificate, validateResult);
        }
    }

    /**
     * <p>Passes the client's CertificateURLs extension to the OnCertificateURLs handler, if assigned.</p>
     */
    public final void doCertificateURLs(final DestructibleObject sender,
                                        final TElClientCertURLsSSLExtension certUrlsExt,
                                        final TElMemoryCertStorage validatedCertsHashStore) {
        if (FOnCertificateURLs.method.target != null) {
            FOnCertificateURLs.invoke(this, certUrlsExt, validatedCertsHashStore);
        }
    }

    /**
     * <p>Logs the close reason and fires the OnCloseConnection handler, if assigned.</p>
     */
    public final void doCloseConnection(final DestructibleObject sender, final TSBCloseReason closeReason) {
        // Debug output is written only when a dumper exists and its level ordinal is not zero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCloseConnection", "CloseReason: " + SBStrUtils.intToStr(closeReason.fpcOrdinal()));
        }
        if (FOnCloseConnection.method.target != null) {
            FOnCloseConnection.invoke(this, closeReason);
        }
    }

    /**
     * <p>
     * Supplies currently executed request parameters
     * </p>
     */
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected boolean FSkipData;
    protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    /**
     * This stays empty until a user is set; lookups by an empty name behave like any other unknown
     * name.
     */
    protected String FUsername = SBStrUtils.EmptyString;

    /**
     * Fills the alternate URI set property with one DAV:href per alternate URI of the current
     * user's principal.
     */
    final public void doAltURISetReadValue(final DestructibleObject sender, final String url,
                                           final String namespace, final String name, final int id,
                                           TSBString status, final TElXMLDOMElement valueElement, TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAltURISetReadValue", "FUsername: " + FUsername);
        }
        // The principal is looked up by the authenticated username, not by the requested URL.
        TElWebDAVPrincipal principal = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
        // An unknown name or a group principal makes the property unavailable (result false).
        if (principal != null && !principal.getIsGroup()) {
            // The owner-document null check only guards the trace output; valueElement itself must
            // not be null.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && valueElement.getOwnerDocument() != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAltURISetReadValue", "Element OwnerDocument: " + valueElement.getOwnerDocument().getInnerXML());
            }
            TElXMLDOMDocument ownerDocument = valueElement.getOwnerDocument();
            // An empty alternate URI set still returns true, with no href children.
            for (int i = 0, last = principal.getAlternateURISet().getCount() - 1; i <= last; i++) {
                TElXMLDOMElement href = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                href.setTextContent(principal.getAlternateURISet().getString(i));
                valueElement.appendChild(href);
            }
            TSBBoolean.assign(true).fpcDeepCopy(result);
        } else {
            TSBBoolean.assign(false).fpcDeepCopy(result);
        }
    }

    /**
     * Reports the fixed set of CalDAV collations; it always succeeds.
     */
    final public void doCalSupportedCollationSetReadValue(final DestructibleObject sender,
                                                          final String url, final String namespace,
                                                          final String name, final int id,
                                                          TSBString status, final TElXMLDOMElement valueElement,
                                                          TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && valueElement.getOwnerDocument() != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalSupportedCollationSetReadValue", "Element OwnerDocument: " + valueElement.getOwnerDocument().getInnerXML());
        }

        TElXMLDOMDocument ownerDocument = valueElement.getOwnerDocument();

        // The three collations are always listed in this order: ascii-casemap, unicode-casemap,
        // octet.
        TElXMLDOMElement prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        prop.setTextContent("i;ascii-casemap");
        valueElement.appendChild(prop);

        prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        prop.setTextContent("i;unicode-casemap");
        valueElement.appendChild(prop);

        prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        prop.setTextContent("i;octet");
        valueElement.appendChild(prop);

        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    /**
     * Fills calendar-data with the resource serialised as text, filtered and trimmed to the
     * requested components.
     */
    final public void doCalendarDataReadValue(final DestructibleObject sender, final String url,
                                              final String namespace, final String name, final int id,
                                              TSBString status, final TElXMLDOMElement valueElement,
                                              DestructibleObject param, TSBBoolean result) {
        try {
            TSBString type = new TSBString();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", "URL: " + url);
            }
            doReadProperty(this, url, "DAV:", "getcontenttype", id, type, null, result);
            // If reading the content type fails, result stays false from doReadProperty and
            // nothing else is written.
            if (!TSBBoolean.not(result)) {
                // Only text/calendar resources are loaded; any other content type sets result to
                // false.
                if (SBStrUtils.stringEquals(TSBString.assign(type), "text/calendar")) {
                    TElVCalendar calendar = new TElVCalendar();
                    try {
                        TElMemoryStream ms = new TElMemoryStream();
                        try {
                            readAllFile(url, id, ms);
                            // Rewind after readAllFile so the parser reads from the first byte of
                            // the file.
                            ms.setPosition(0L);
                            try {
                                calendar.loadFromStream(ms);
                            } catch (Exception E) {
                                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", E);
                                }
                                // A parse failure sets result to false instead of throwing; the
                                // finally blocks still free the stream and the calendar.
                                TSBBoolean.assign(false).fpcDeepCopy(result);
                                return;
                            }
                        } finally {
                            Object[] os = {ms};
                            SBUtils.freeAndNil(os);
                        }

                        // The param must be a TElWebDAVCalendarRequest, or the cast throws
                        // ClassCastException.
                        TElWebDAVCalendarRequest ctx = ((TElWebDAVCalendarRequest) param);
                        ctx.setEvaluationResult(evaluateFilter(calendar, ctx));
                        // A calendar that fails the filter still returns true but leaves
                        // valueElement empty; the caller tells the two cases apart by the
                        // evaluation result stored on ctx.
                        if (!ctx.getEvaluationResult()) {
                            TSBBoolean.assign(true).fpcDeepCopy(result);
                            return;
                        }

                        TElStringList includeComps = new TElStringList();
                        try {
                            // With no comp element, or with allComp set, no include list is
                            // applied and the whole calendar is saved.
                            if ((ctx.getComp() != null) && !ctx.getComp().getAllComp()) {
                                buildCompPropList(ctx.getComp(), includeComps);
                                calendar.getInclude().assign(includeComps);
                            }
                        } finally {
                            Object[] os = {includeComps};
                            SBUtils.freeAndNil(os);
                        }

                        valueElement.setTextContent(calendar.saveToString());
                    } finally {
                        Object[] os = {calendar};
                        SBUtils.freeAndNil(os);
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            if (valueElement != null) {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", "Element TextContent: " + valueElement.getTextContent());
                            }
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
                        }
                    }
                    // This return skips the false result below, which is meant for non-calendar
                    // content types.
                    return;
                }
                TSBBoolean.assign(false).fpcDeepCopy(result);
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is passed through rethrow$ so the method needs no
            // throws clause.
            throw rethrow$(thrown);
        }
    }

    /**
     * Lists one DAV:href for each calendar home of the principal at the given URL.
     */
    final public void doCalendarHomeSetReadValue(final DestructibleObject sender, final String url,
                                                 final String namespace, final String name, final int id,
                                                 TSBString status, final TElXMLDOMElement valueElement,
                                                 TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarHomeSetReadValue", "URL: " + url);
            if (valueElement.getOwnerDocument() != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarHomeSetReadValue", "Element OwnerDocument: " + valueElement.getOwnerDocument().getInnerXML());
            }
        }

        TElStringList homes = new TElStringList();
        try {
            // Home collections are resolved from the request URL; an empty list still returns true
            // with an empty property.
            getACLOptions().getPrincipalBackend().getPrincipalCalendarHomeSet(url, homes);

            TElXMLDOMDocument ownerDocument = valueElement.getOwnerDocument();

            for (int i = 0, last = homes.getCount() - 1; i <= last; i++) {
                TElXMLDOMElement href = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                href.setTextContent(homes.getString(i));
                valueElement.appendChild(href);
            }
        } finally {
            Object[] os = {homes};
            SBUtils.freeAndNil(os);
        }

        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    final public void doCardSupportedCollationSetReadValue(final DestructibleObject sender,
                                                           final String url, final String namespace,
                                                           final String name, final int id,
                                                           TSBString status, final TElXMLDOMElement valueElement,
                                                           TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && valueElement.getOwnerDocument() != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCardSupportedCollationSetReadValue", "Element OwnerDocument: " + valueElement.getOwnerDocument().getInnerXML());
        }

        TElXMLDOMDocument ownerDocument = valueElement.getOwnerDocument();

        // This repeats the CalDAV collation list, but in the CardDAV namespace.
        TElXMLDOMElement prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        prop.setTextContent("i;ascii-casemap");
        valueElement.appendChild(prop);

        prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        prop.setTextContent("i;unicode-casemap");
        valueElement.appendChild(prop);

        prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        prop.setTextContent("i;octet");
        valueElement.appendChild(prop);

        TSBBoolean.assign(true).fpcDeepCopy(result);
    }


    /**
     * Runs once the request is authorized, deciding whether it is answered now or needs its body
     * first.
     */
    final public void doAfterAuthorization(final DestructibleObject sender,
                                           final TElHTTPServerRequestParams requestParams,
                                           TSBBoolean result) throws Exception {
        // Method ordinals 6 and 1 go through initProcessPutReq before any body is read; when it
        // returns false, the response is sent at once and the body of this request is not
        // processed.
        if (((FCurrentRequest.getMethod().fpcOrdinal() == 6) || (FCurrentRequest.getMethod().fpcOrdinal() == 1)) &&
            !initProcessPutReq()) {
            sendResponse();
            // This is set only on the early-response path, after sendResponse has been called.
            FSkipData = true;
            return;
        }

        // Only a request with no body (content length zero or less and not chunked) is processed
        // and answered here; a request with a body is neither processed nor answered by this
        // method.
        if ((!(FCurrentRequest.getContentLength() > 0) && !FCurrentRequest.getChunked())) {
            processRequest();

            sendResponse();
        }
    }

}
