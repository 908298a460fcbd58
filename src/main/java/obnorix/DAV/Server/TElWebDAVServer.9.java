package obnorix.DAV.Server;

import support.ArrayHelper;
import support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server built on the transport control; it routes property reads and removals either to
 * user events or to the file system adapter, and forwards the transport's send, receive, SSL error
 * and renegotiation callbacks to its own events.
 */
public class TElWebDAVServer extends TElTransportControlBase {
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
    protected TSBWebDAVRemovePropertyEvent FOnRemoveProperty = new TSBWebDAVRemovePropertyEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();

    public final void doReceive(DestructibleObject Sender, byte[] Buffer, int Size, TSBInteger Written) {
        // Written is reset to 0 first, so with no OnReceive handler the call reports that no bytes
        // were taken.
        TSBInteger.assign(0).fpcDeepCopy(Written);
        if (FOnReceive.method.target != null) {
            FOnReceive.invoke(this, Buffer, Size, Written);
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", "Buffer:");
            // The trace dump covers Size bytes of Buffer, not its full length.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", Buffer, 0, Size);
            // the concatenation result is written into Msg[0]
            String[] Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat("Written: ", SBStrUtils.intToStr(Written.value), Msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", Msg[0]);
        }

    }

    public final void doRemoveProperty(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBBoolean Success) {
        TSBInteger Status = new TSBInteger();
        TSBBoolean IsResource = new TSBBoolean();

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("URL: ", URL, Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRemoveProperty", Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("NS: ", NS, Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRemoveProperty", Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("Name: ", Name, Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRemoveProperty", Msg[0]);
            }
            // Method 2 goes to the OnRemoveProperty event. Every other value goes to the file
            // system adapter.
            switch (Method) {
                case 2:
                    if (FOnRemoveProperty.method.target != null) {
                        TSBInteger.assign(0).fpcDeepCopy(Status);
                        FOnRemoveProperty.invoke(this, URL, NS, Name, Status);
                    } else {
                        TSBInteger.assign(103474).fpcDeepCopy(Status);
                    }
                    // Success is true only if the handler leaves Status at 0. With no handler,
                    // Status is 103474, so the removal just fails and nothing is thrown.
                    TSBBoolean.assign(TSBInteger.equal(Status, 0)).fpcDeepCopy(Success);
                    break;
                default:
                    resourceType(URL, IsResource);
                    // A resource fails at once, and the return skips the closing "Success:" log
                    // entry.
                    if (TSBBoolean.assign(IsResource)) {
                        TSBBoolean.assign(false).fpcDeepCopy(Success);
                        return;
                    }
                    else {
                        String[] TmpStr = new String[1];
                        ArrayHelper.initStrings(TmpStr,  0);
                        TmpStr[0] = "";
                        // The tag key wraps namespace and name, e.g. NS "DAV:" and Name "foo" give
                        // "<ns>DAV:</ns><name>foo</name>".
                        ArrayHelper.concatAll(TmpStr, new String []{"<ns>", NS, "</ns><name>", Name, "</name>"});
                        String Prop = TmpStr[0];
                        FFSAdapter.deleteFileTag(URL, Prop).fpcDeepCopy(Status);

                        TSBBoolean.assign(Status.value == 0).fpcDeepCopy(Success);
                        // The same status the event path uses for a missing handler, but here it
                        // raises an error instead of only reporting failure. Success is already
                        // false when the exception leaves, and the release of TmpStr below is
                        // skipped.
                        if (Status.value == 103474) {
                            throw new EElWebDAVServerError("FileSystemAdapter events are not set");
                        }
                        SBUtils.releaseString(TmpStr);

                    }
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRemoveProperty", Msg[0]);
            }

    }

    /**
     * Allow is passed through unchanged when no handler is set. Its value is logged after the
     * handler so the decision shows in the dump.
     */
    public final void doRenegotiationStart(DestructibleObject Sender, boolean Safe, TSBBoolean Allow) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat("Safe: ", SBUtils.sbBoolToStr(Safe), Msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRenegotiationStart", Msg[0]);
        }

        if (FOnRenegotiationStart.method.target != null) {
            FOnRenegotiationStart.invoke(this, Safe, Allow);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat("Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Allow)), Msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRenegotiationStart", Msg[0]);
        }
    }

    public final void doRequestBodyReceived(DestructibleObject Sender, TElHTTPServerRequestParams Request) throws Exception {
        // Stored before intBodyReceived runs, so the field refers to this request while the body
        // is processed.
        FCurrentRequest = Request;
        intBodyReceived();
    }

    public final void doRequestHeadersReceived(DestructibleObject Sender, TElHTTPServerRequestParams Request, TSBBoolean Process) {
        intProcessHeaders(Request, true, Process);
    }

    public final void doResourceTypeReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBString Value, TElXMLDOMElement XMLElement, TSBBoolean Success) {
        TSBBoolean IsPrincipal = new TSBBoolean();
        TSBBoolean IsCollection = new TSBBoolean();
        TSBBoolean IsCalendar = new TSBBoolean();
        TElXMLDOMDocument XMLDoc;
        TSBInteger Status = new TSBInteger();
        TSBFileType TmpResourceTypeVal = TSBFileType.sftUnknown;

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("URL: ", URL, Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoResourceTypeReadValue", Msg[0]);
                if (XMLElement.getOwnerDocument() != null) {
                    Msg = new String[1];
                    ArrayHelper.initStrings(Msg, 0);
                    Msg[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", XMLElement.getOwnerDocument().getInnerXML(), Msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoResourceTypeReadValue", Msg[0]);
                }
            }
            // All outputs start false, so every early return below reports failure.
            TSBBoolean.assign(false).fpcDeepCopy(Success);
            TSBBoolean.assign(false).fpcDeepCopy(IsPrincipal);
            TSBBoolean.assign(false).fpcDeepCopy(IsCollection);
            TSBBoolean.assign(false).fpcDeepCopy(IsCalendar);

            switch (Method) {
                case 2:
                    if (FOnReadProperty.method.target != null) {
                        TSBInteger.assign(0).fpcDeepCopy(Status);
                        FOnReadProperty.invoke(this, URL, NS, Name, Value, Status);
                    } else {
                        TSBInteger.assign(103474).fpcDeepCopy(Status);
                    }
                    // Any nonzero status, including the missing-handler value, returns with
                    // Success false and nothing appended.
                    if (Status.value != 0) {
                        return;
                    }

                    // Value is read only after the handler has filled it. On this path
                    // IsPrincipal, IsCollection and IsCalendar stay false.
                    TmpResourceTypeVal = SBWebDAVServer.webDAVStringToFileType(TSBString.assign(Value));

                    break;
                default:
                    TmpResourceTypeVal = resourceType(URL, IsPrincipal, IsCollection, IsCalendar);
            }
            // XMLElement must belong to a document. The logging above checks the owner document
            // for null, but here it is used without a check.
            XMLDoc = XMLElement.getOwnerDocument();
            // For file type ordinal 2, a DAV collection element is always added. Then IsCollection
            // adds a CardDAV addressbook element; otherwise IsCalendar adds a CalDAV calendar
            // element. At most one of the two is added.
            switch (TmpResourceTypeVal.fpcOrdinal()) {
                case 2:
                    XMLElement.appendChild(XMLDoc.createElementNS("DAV:", appendPrefix("DAV:", "collection")));
                    if (!TSBBoolean.assign(IsCollection)) {
                        if (TSBBoolean.assign(IsCalendar)) {
                            XMLElement.appendChild(XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "calendar")));
                        }
                    }
                    else {
                        XMLElement.appendChild(XMLDoc.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav", "addressbook")));
                    }
                    break;
                default:
                    // A principal element is only added on the adapter path, since only
                    // resourceType sets IsPrincipal.
                    if (TSBBoolean.assign(IsPrincipal)) {
                        XMLElement.appendChild(XMLDoc.createElementNS("DAV:", appendPrefix("DAV:", "principal")));
                    }
                }
                // Reached on both paths, even when no child element was appended.
                TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Details are logged before the handler runs, so they are recorded even if the handler throws.
     */
    public void doSSLError(DestructibleObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(ErrorCode), Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSSLError", Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("Fatal: ", SBUtils.sbBoolToStr(Fatal), Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSSLError", Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("Remote: ", SBUtils.sbBoolToStr(Remote), Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSSLError", Msg[0]);
            }
            if (FOnSSLError.method.target != null) {
                FOnSSLError.invoke(this, ErrorCode, Fatal, Remote);
            }
    }

    public final void doSend(DestructibleObject Sender, byte[] Buffer) {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSend", "Buffer:");
                // A null buffer is dumped as zero bytes, and the handler still gets the null.
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSend", Buffer, 0, (Buffer!=null) ? Buffer.length : 0);
            }

            if (FOnSend.method.target != null) {
                FOnSend.invoke(this, Buffer);
            }

    }

    /**
     * Reports success without touching any storage.
     */
    public final void doSuccessStubRemove(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBBoolean Success) {
        TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Reports success and discards Value.
     */
    public final void doSuccessStubWriteValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, String Value, TSBBoolean Success) {
        TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Always appends two address-data-type entries for text/vcard, version 3.0 then 4.0, and
     * reports success. URL, NS, Name, Method and Value are not read.
     */
    public final void doSupportedAddressDataReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBString Value, TElXMLDOMElement XMLElement, TSBBoolean Success) {
        TElXMLDOMDocument XMLDoc;
        TElXMLDOMElement TmpElem;

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (XMLElement.getOwnerDocument() != null) {
                    String[] Msg = new String[1];
                    ArrayHelper.initStrings(Msg, 0);
                    Msg[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", XMLElement.getOwnerDocument().getInnerXML(), Msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedAddressDataReadValue", Msg[0]);
                }
            }

            // As with the resource type, the element must have an owner document; it is not
            // checked outside logging.
            XMLDoc = XMLElement.getOwnerDocument();
            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("DAV:", "address-data-type"));
            TmpElem.setAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type", "text/vcard");
            TmpElem.setAttributeNS("urn:ietf:params:xml:ns:carddav", "version", "3.0");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("DAV:", "address-data-type"));
            TmpElem.setAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type", "text/vcard");
            TmpElem.setAttributeNS("urn:ietf:params:xml:ns:carddav", "version", "4.0");
            XMLElement.appendChild(TmpElem);
            TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Appends one CalDAV comp element per component, in the fixed order VEVENT, VTODO, VJOURNAL,
     * VFREEBUSY, VTIMEZONE, and always reports success.
     */
    public final void doSupportedCalendarComponentSetReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBString Value, TElXMLDOMElement XMLElement, TSBBoolean Success) {
        TElXMLDOMDocument XMLDoc;
        TElXMLDOMElement TmpElem;

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (XMLElement.getOwnerDocument() != null) {
                    String[] Msg = new String[1];
                    ArrayHelper.initStrings(Msg, 0);
                    Msg[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", XMLElement.getOwnerDocument().getInnerXML(), Msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedCalendarComponentSetReadValue", Msg[0]);
                }
            }

            XMLDoc = XMLElement.getOwnerDocument();
            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            // The name attribute is set without a namespace, unlike the attributes set in the
            // other read handlers.
            TmpElem.setAttribute("name", "VEVENT");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            TmpElem.setAttribute("name", "VTODO");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            TmpElem.setAttribute("name", "VJOURNAL");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            TmpElem.setAttribute("name", "VFREEBUSY");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            TmpElem.setAttribute("name", "VTIMEZONE");
            XMLElement.appendChild(TmpElem);
            TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Sets attributes on XMLElement itself rather than appending a child, so repeated calls
     * overwrite rather than add.
     */
    public final void doSupportedCalendarDataReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBString Value, TElXMLDOMElement XMLElement, TSBBoolean Success) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (XMLElement != null) {
                    String[] Msg = new String[1];
                    ArrayHelper.initStrings(Msg, 0);
                    Msg[0] = "";
                    ArrayHelper.concat("Element: ", XMLElement.getInnerXML(), Msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedCalendarDataReadValue", Msg[0]);
                }
            }
            // XMLElement must not be null here. The null check above only guards the log entry.
            XMLElement.setAttributeNS("urn:ietf:params:xml:ns:caldav", "content-type", "text/calendar");
            XMLElement.setAttributeNS("urn:ietf:params:xml:ns:caldav", "version", "2.0");
            TSBBoolean.assign(true).fpcDeepCopy(Success);

    }


}
