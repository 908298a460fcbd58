package obnorix.DAV.Server;

import support.ArrayHelper;
import support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server whose property-read handlers fill a value either as plain text in Value or as
 * DAV:href children appended to Element, and report the outcome through Success.
 */
public class TElWebDAVServer extends TElTransportControlBase {

    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
    protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
    /**
     * doPrincipalURLReadValue looks up the principal by this name rather than by the requested
     * URL, so the result depends on who is logged in, not on the resource.
     */
    protected String FUsername = SBStrUtils.EmptyString;

    /**
     * Reports the owner of URL through the ACL options' OnReadOwner handler. With no handler,
     * Success is false and Value and Element are left untouched.
     */
    public final void doOwnerReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element,
            TSBBoolean Success) {
        // All tracing in this class runs only when a dumper exists and its level ordinal is
        // non-zero, so the string building is skipped when tracing is off.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("URL: ", URL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatInto("NS: ", NS, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatInto("Name: ", Name, msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", msg2[0]);
        }

        if (getACLOptions().getOnReadOwner().method.b == null) {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        } else {
            TElWebDAVPrincipalParam prParam = new TElWebDAVPrincipalParam();
            getACLOptions().getOnReadOwner().invoke(this, URL, prParam);
            TElWebDAVPrincipal pr = prParam.getValue();

            // A null Element means the caller wants plain text, so the URL goes into Value.
            // Otherwise it is wrapped in a DAV:href child and Value is not changed.
            if (Element == null) {
                TSBString.assign(pr.getURL()).fpcDeepCopy(Value);
            } else {
                TElXMLDOMElement E;
                E = Element.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
                E.setTextContent(pr.getURL());
                Element.appendChild(E);
            }

            TSBBoolean.assign(true).fpcDeepCopy(Success);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", StringConcatHelper.concatValue("Value: ", Value, tmp, tmp));
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", msg[0]);
        }
    }

    /**
     * Writes the address of the principal found at URL as one DAV:href child. Element is
     * dereferenced without a null check, so this handler is for XML-valued reads only.
     */
    public final void doPrincipalAddressReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element,
            TSBBoolean Success) {
        TElWebDAVPrincipal pr;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("URL: ", URL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalAddressReadValue", msg[0]);
        }

        pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(URL);
        if (pr != null) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (Element.getOwnerDocument() != null) {
                    String[] msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalAddressReadValue", msg[0]);
                }
            }

            TElXMLDOMElement NH;

            NH = Element.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
            NH.setTextContent(pr.getAddress());
            Element.appendChild(NH);

            TSBBoolean.assign(true).fpcDeepCopy(Success);
        } else {
            // An unknown principal URL fails the read and appends nothing to Element.
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        }
    }

    /**
     * Appends one DAV:href per path from the principal backend. An empty set still succeeds, with
     * no children.
     */
    public final void doPrincipalCollectionSetReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value,
            TElXMLDOMElement Element, TSBBoolean Success) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("URL: ", URL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalCollectionSetReadValue", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatInto("NS: ", NS, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalCollectionSetReadValue", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatInto("Name: ", Name, msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalCollectionSetReadValue", msg2[0]);
        }

        TElStringList paths;

        paths = new TElStringList();
        try {
            getACLOptions().getPrincipalBackend().getPrincipalCollectionSet(URL, paths);

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (Element.getOwnerDocument() != null) {
                    String[] msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalCollectionSetReadValue", msg[0]);
                }
            }

            TElXMLDOMDocument Doc;
            TElXMLDOMElement NH;
            {
                Doc = Element.getOwnerDocument();
                int stop = paths.getCount();
                for (int i = 0; i < stop; i++) {
                    NH = Doc.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    NH.setTextContent(paths.getString(i));
                    Element.appendChild(NH);
                }
            }
        } finally {
            Object[] holder = {paths};
            SBUtils.freeAndNil(holder);
        }

        TSBBoolean.assign(true).fpcDeepCopy(Success);
    }

    /**
     * Reports the current user's principal URL. The URL argument is ignored. A missing principal,
     * or one that is a group, fails the read.
     */
    public final void doPrincipalURLReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element,
            TSBBoolean Success) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("FUsername: ", FUsername, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalURLReadValue", msg[0]);
        }

        TElWebDAVPrincipal pr;
        pr = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);

        if ((pr != null) && !pr.getIsGroup()) {
            if (Element == null) {
                TSBString.assign(pr.getURL()).fpcDeepCopy(Value);
            } else {
                TElXMLDOMElement NH;
                NH = Element.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
                NH.setTextContent(pr.getURL());
                Element.appendChild(NH);
            }
            TSBBoolean.assign(true).fpcDeepCopy(Success);

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                TSBString tmp = new TSBString();
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalURLReadValue", StringConcatHelper.concatValue("Value: ", Value, tmp, tmp));
            }
        } else {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        }
    }

    /**
     * Reads quota-available through OnQueryQuota. With no handler, the largest long is reported,
     * so the space looks unlimited. Success is not assigned here.
     */
    public final void doQuotaAvailableReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value,
            TElXMLDOMElement Element, TSBBoolean Success) {
        TSBLong QuotaAvailable = new TSBLong();
        TSBLong QuotaUsed = new TSBLong();
        long available;

        if (FOnQueryQuota.method.b == null) {
            available = Long.MAX_VALUE;
        } else {
            // The handler fills both counters, but only the available one is used. Reading
            // quota-used as well invokes the handler a second time.
            FOnQueryQuota.invoke(this, QuotaAvailable, QuotaUsed);
            available = TSBLong.assign(QuotaAvailable);
        }

        TSBString.assign(SBStrUtils.intToStr(available)).fpcDeepCopy(Value);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoQuotaAvailableReadValue", StringConcatHelper.concatValue("Value: ", Value, tmp, tmp));
        }
    }

    /**
     * Counterpart of doQuotaAvailableReadValue. With no handler, usage is reported as "0".
     */
    public final void doQuotaUsedReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element,
            TSBBoolean Success) {
        TSBLong QuotaAvailable = new TSBLong();
        TSBLong QuotaUsed = new TSBLong();
        String used;

        if (FOnQueryQuota.method.b == null) {
            used = SBStrUtils.intToStr(0);
        } else {
            FOnQueryQuota.invoke(this, QuotaAvailable, QuotaUsed);
            used = SBStrUtils.intToStr(TSBLong.assign(QuotaUsed));
        }

        TSBString.assign(used).fpcDeepCopy(Value);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoQuotaUsedReadValue", StringConcatHelper.concatValue("Value: ", Value, tmp, tmp));
        }
    }

    /**
     * Dispatches a property read. rpt 2 goes to the OnReadProperty handler. Other values go to
     * file tags or to built-in principal properties, depending on resourceType.
     */
    public final void doReadProperty(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success) {
        TSBInteger ErrCode = new TSBInteger();
        TSBBoolean C = new TSBBoolean();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("URL: ", URL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatInto("NS: ", NS, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatInto("Name: ", Name, msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", msg2[0]);
        }

        if (rpt == 2) {
            if (FOnReadProperty.method.b == null) {
                // With no OnReadProperty handler, the error code is set to 103474 so the read
                // fails instead of returning an empty value.
                TSBInteger.assign(103474).fpcDeepCopy(ErrCode);
            } else {
                // ErrCode is cleared before the call, so a handler that does not touch it counts
                // as success.
                TSBInteger.assign(0).fpcDeepCopy(ErrCode);
                FOnReadProperty.invoke(this, URL, NS, Name, Value, ErrCode);
            }

            TSBBoolean.assign(TSBInteger.equal(ErrCode, 0)).fpcDeepCopy(Success);
        } else {
            // C selects the source of the value. False means the property is stored as a file tag.
            // True means it is served from the principal backend below.
            resourceType(URL, C);
            if (!TSBBoolean.assign(C)) {
                String[] propHolder = new String[1];
                ArrayHelper.initStrings(propHolder, 0);
                propHolder[0] = "";
                // The tag key joins namespace and name. For example, NS "DAV:" and Name
                // "displayname" give "<ns>DAV:</ns><name>displayname</name>".
                String[] parts = new String[5];
                ArrayHelper.initStrings(parts, 0);
                parts[0] = "<ns>";
                parts[1] = NS;
                parts[2] = "</ns><name>";
                parts[3] = Name;
                parts[4] = "</name>";
                ArrayHelper.concatAll(propHolder, parts);
                String Prop = propHolder[0];

                FFSAdapter.readFileTag(URL, Prop, Value).fpcDeepCopy(ErrCode);

                TSBBoolean.assign(TSBInteger.equal(ErrCode, 0)).fpcDeepCopy(Success);

                // 103474 from the adapter is raised as an exception instead of being reported as a
                // failed read. Success has already been set to false by then. Prop is then not
                // released.
                if (TSBInteger.equal(ErrCode, 103474)) {
                    throw new EElWebDAVServerError("FileSystemAdapter events are not set");
                }
                String[] released = new String[1];
                ArrayHelper.initStrings(released, 0);
                released[0] = Prop;
                SBUtils.releaseString(released);
            } else {
                {
                    // Success starts true, and each branch that cannot answer clears it. A new
                    // property branch must do the same on its own failure paths.
                    TSBBoolean.assign(true).fpcDeepCopy(Success);
                    if ((SBStrUtils.stringEquals(NS, "DAV:")) && (SBStrUtils.stringEquals(Name, "displayname"))) {
                        TElWebDAVPrincipal pr;
                        pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(URL);
                        if (pr != null) {
                            TSBString.assign(pr.getDisplayName()).fpcDeepCopy(Value);
                        } else {
                            TSBBoolean.assign(false).fpcDeepCopy(Success);
                        }
                    } else if (SBStrUtils.stringEquals(NS, "DAV:") && SBStrUtils.stringEquals(Name, "getcontentlanguage")) {
                        // Content language is reported as an empty value with Success still true,
                        // not as a missing property.
                        TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Value);
                    } else if (SBStrUtils.stringEquals(NS, "DAV:") && SBStrUtils.stringEquals(Name, "getcontenttype")) {
                        // Principal resources report a fixed content type and a length of "0",
                        // whatever the principal holds.
                        TSBString.assign("application/xml").fpcDeepCopy(Value);
                    } else if (SBStrUtils.stringEquals(NS, "DAV:") && SBStrUtils.stringEquals(Name, "getcontentlength")) {
                        TSBString.assign("0").fpcDeepCopy(Value);
                    } else if ((SBStrUtils.stringEquals(NS, "DAV:")) && (SBStrUtils.stringEquals(Name, "getetag"))) {
                        TElWebDAVPrincipal pr;
                        pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(URL);
                        if (pr != null) {
                            String etag;
                            etag = pr.getETag();
                            TSBString.assign(etag).fpcDeepCopy(Value);
                        } else {
                            TSBBoolean.assign(false).fpcDeepCopy(Success);
                        }
                    } else {
                        // Any other property on a principal resource, including non-DAV
                        // namespaces, is reported as not found.
                        TSBBoolean.assign(false).fpcDeepCopy(Success);
                    }
                }
            }
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", StringConcatHelper.concatValue("Value: ", Value, tmp, tmp));
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", msg[0]);
        }
    }

}
