package obnorix.DAV.Server;

import runtime.ArrayHelper;
import runtime.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVACE;
import obnorix.DAV.TElWebDAVACLRestrictions;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * WebDAV server component.
 */
public class TElWebDAVServer extends TElTransportControlBase {
    protected TElWebDAVPrincipal FPrincipal;

    /**
     * Builds the DAV:acl property value: one DAV:ace child of element per entry returned by the
     * OnGetACL handler for this URL and the current principal.
     */
    public final void doAclReadValue(DestructibleObject ctx, String url, String ns,
                                     String name, int option, TSBString value,
                                     TElXMLDOMElement element, TSBBoolean success) {
        try {
            String[] __dbgStr = null;
            TElWebDAVACE ace = null;
            ArrayList aces = null;
            TElXMLDOMDocument document = null;
            TElXMLDOMElement aceElem = null;
            TElXMLDOMNode principalElem = null;
            TElXMLDOMElement childElem = null;
            short[] privileges = null;
            TElXMLDOMNode privilegeElem = null;
            int principalKind = 0;
            int i = 0;
            int i1 = 0;
            // set by the handler when the returned entries are to be freed here
            TSBBoolean writable = new TSBBoolean();
            // Debug output is built only when a dumper exists and its level is above the lowest
            // ordinal.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("URL: ", url, __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", __dbgStr[0]);
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("NS: ", ns, __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", __dbgStr[0]);
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("Name: ", name, __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", __dbgStr[0]);
            }
            // With no OnGetACL handler the property is reported as unavailable (success false)
            // instead of as an empty ACL.
            if (this.getACLOptions().getOnGetACL().method.target == null) {
                TSBBoolean.assign(false).fpcDeepCopy(success);
                return;
            }
            aces = new ArrayList();
            try {
                // Reset before the call so that a handler which never touches the flag keeps
                // ownership of the entries it added.
                TSBBoolean.assign(false).fpcDeepCopy(writable);
                this.getACLOptions().getOnGetACL().invoke(this, url, FPrincipal, aces, writable);
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (element.getOwnerDocument() != null) {
                        __dbgStr = new String[1];
                        ArrayHelper.resetString(__dbgStr, 0);
                        __dbgStr[0] = "";
                        ArrayHelper.concatStrings("Element OwnerDocument: ", element.getOwnerDocument().getInnerXML(), __dbgStr);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", __dbgStr[0]);
                    }
                }
                // All new nodes are created from the document that owns element so they can be
                // appended to it.
                document = element.getOwnerDocument();
                for (i = 0; i <= aces.getCount() - 1; i++) {
                    ace = (TElWebDAVACE)aces.getItem(i);
                    aceElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "ace"));
                    element.appendChild(aceElem);
                    // Ordinal 0 is rejected with an exception that aborts the whole read, so
                    // success is never set to true. The ace element for this entry is already
                    // attached by now.
                    if (ace.getPrincipalType().fpcOrdinal() == 0) {
                        throw new EElWebDAVServerError("Internal error");
                    }
                    // The same element holds the principal description either way; only its name
                    // changes with the invert flag.
                    principalElem = document.createElementNS("DAV:", ace.getInvert() ? this.appendPrefix("DAV:", "invert") : this.appendPrefix("DAV:", "principal"));
                    aceElem.appendChild(principalElem);
                    // kinds 1..5 name the principal directly, kinds 6..8 refer to it through a property
                    principalKind = ace.getPrincipalType().fpcOrdinal();
                    if (principalKind >= 1 && principalKind <= 5) {
                        if (principalKind == 1) {
                            childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "all"));
                        } else {
                            if (principalKind == 2) {
                                childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "authenticated"));
                            } else {
                                if (principalKind == 3) {
                                    childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "unauthenticated"));
                                } else {
                                    if (principalKind == 4) {
                                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "self"));
                                    } else {
                                        // Kind 5 carries the principal URL in the ACE value.
                                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "href"));
                                        childElem.setTextContent(ace.getValue());
                                    }
                                }
                            }
                        }
                        principalElem.appendChild(childElem);
                    } else {
                        // Kind 6 uses the ACE value as a property name, 7 and 8 use the fixed
                        // owner and group names. An ordinal above 8 leaves the principal element
                        // empty.
                        if (principalKind >= 6 && principalKind <= 8) {
                            childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "property"));
                            principalElem.appendChild(childElem);
                            if (principalKind == 6) {
                                childElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", ace.getValue())));
                            } else {
                                if (principalKind == 7) {
                                    childElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", "owner")));
                                } else {
                                    childElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", "group")));
                                }
                            }
                        }
                    }
                    if (ace.get_Inherited()) {
                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "inherited"));
                        aceElem.appendChild(childElem);
                    }
                    if (ace.get_Protected()) {
                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "protected"));
                        aceElem.appendChild(childElem);
                    }
                    privileges = SBWebDAVCommon.privilegesArray(ace.getGrant(), true, true, true);
                    // The grant element is created only for a non-empty list. The loop below
                    // appends to childElem, which then holds this grant element; for an empty list
                    // the loop never runs, so the earlier childElem is never touched.
                    if (privileges != null && privileges.length > 0) {
                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "grant"));
                        aceElem.appendChild(childElem);
                    }
                    for (i1 = 0; i1 <= (privileges != null ? privileges.length - 1 : -1); i1++) {
                        // Abstract privileges are not listed, so a grant made only of abstract
                        // privileges still produces an empty grant element.
                        if (!this.isPrivilegeAbstract(privileges[i1])) {
                            privilegeElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "privilege"));
                            childElem.appendChild(privilegeElem);
                            privilegeElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", SBWebDAVCommon.privilegeToStr(privileges[i1]))));
                        }
                    }
                    privileges = SBWebDAVCommon.privilegesArray(ace.getDeny(), true, true, true);
                    // Same rule as for grant: childElem is the deny element whenever the loop
                    // below runs.
                    if (privileges != null && privileges.length > 0) {
                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "deny"));
                        aceElem.appendChild(childElem);
                    }
                    for (i1 = 0; i1 <= (privileges != null ? privileges.length - 1 : -1); i1++) {
                        if (!this.isPrivilegeAbstract(privileges[i1])) {
                            privilegeElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "privilege"));
                            childElem.appendChild(privilegeElem);
                            privilegeElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", SBWebDAVCommon.privilegeToStr(privileges[i1]))));
                        }
                    }
                }
                TSBBoolean.assign(true).fpcDeepCopy(success);
            } finally {
                // Only the list is always freed here; the ACE objects inside it are freed only
                // when the handler set writable, otherwise they stay with the handler.
                if (TSBBoolean.assign(writable)) {
                    for (i = 0; i <= aces.getCount() - 1; i++) {
                        ((TElWebDAVACE)(aces.getItem(i))).Free();
                    }
                }
                {
                    Object[] __temp_freed1 = {aces};
                    SBUtils.freeAndNil(__temp_freed1);
                    aces = (ArrayList)__temp_freed1[0];
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from the calls above are passed on through rethrow, so callers
            // see the original exception.
            throw rethrow(undeclared);
        }
    }

    /**
     * Writes the DAV:acl-restrictions value. Without an OnGetACLRestrictions handler the default
     * restrictions object is still saved and success is set to true.
     */
    public final void doAclRestrictionsReadValue(DestructibleObject ctx, String url,
                                                 String ns, String name, int option,
                                                 TSBString value, TElXMLDOMElement element,
                                                 TSBBoolean success) {
        String[] __dbgStr = null;
        TElWebDAVACLRestrictions restrictions = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            __dbgStr = new String[1];
            ArrayHelper.resetString(__dbgStr, 0);
            __dbgStr[0] = "";
            ArrayHelper.concatStrings("URL: ", url, __dbgStr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", __dbgStr[0]);
            __dbgStr = new String[1];
            ArrayHelper.resetString(__dbgStr, 0);
            __dbgStr[0] = "";
            ArrayHelper.concatStrings("NS: ", ns, __dbgStr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", __dbgStr[0]);
            __dbgStr = new String[1];
            ArrayHelper.resetString(__dbgStr, 0);
            __dbgStr[0] = "";
            ArrayHelper.concatStrings("Name: ", name, __dbgStr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", __dbgStr[0]);
        }
        restrictions = new TElWebDAVACLRestrictions();
        try {
            if (this.getACLOptions().getOnGetACLRestrictions().method.target != null) {
                this.getACLOptions().getOnGetACLRestrictions().invoke(this, url, FPrincipal, restrictions);
            }
            restrictions.saveToXML(element);
            TSBBoolean.assign(true).fpcDeepCopy(success);
        } finally {
            {
                Object[] __temp_freed1 = {restrictions};
                SBUtils.freeAndNil(__temp_freed1);
                restrictions = (TElWebDAVACLRestrictions)__temp_freed1[0];
            }
        }
    }

    /**
     * ACL writes through this property handler are accepted and reported as successful without
     * storing anything.
     */
    public final void doAclWriteValue(DestructibleObject ctx, String url, String ns,
                                      String name, int option, String value,
                                      TSBBoolean success) {
        TSBBoolean.assign(true).fpcDeepCopy(success);
    }

    /**
     * <p>Handler called when reading addressbook-home-set property.</p>
     * @param url URL of the requested file
     * @param ns XML namespace of the requested property.
     * @param name XML name of the requested property.
     * @param element Pointer to the XML node of the property; one href element
     * is appended to it for each home set path.
     * @param success Set to TRUE once the property value has been written.
     */
    public final void doAddressBookHomeSetReadValue(DestructibleObject ctx,
                                                    String url, String ns, String name,
                                                    int option, TSBString value,
                                                    TElXMLDOMElement element,
                                                    TSBBoolean success) {
        TElStringList paths = null;
        TElXMLDOMDocument document = null;
        int i = 0;
        TElXMLDOMElement elem = null;
        paths = new TElStringList();
        try {
            // The backend fills paths for this URL. An empty list leaves element without children
            // but still counts as success.
            this.getACLOptions().getPrincipalBackend().getPrincipalAddressBookHomeSet(url, paths);
            document = element.getOwnerDocument();
            for (i = 0; i <= paths.getCount() - 1; i++) {
                elem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "href"));
                elem.setTextContent(paths.getString(i));
                element.appendChild(elem);
            }
        } finally {
            {
                Object[] __temp_freed1 = {paths};
                SBUtils.freeAndNil(__temp_freed1);
                paths = (TElStringList)__temp_freed1[0];
            }
        }
        // Set after the finally block, so an exception from the backend or the DOM leaves success
        // unchanged.
        TSBBoolean.assign(true).fpcDeepCopy(success);
    }

    /**
     * Fills the CardDAV address-data value for a REPORT. The resource must have content type
     * text/vcard, and request must be a TElWebDAVAddressBookRequest, otherwise the cast below
     * throws.
     */
    public final void doAddressDataReadValue(DestructibleObject ctx, String url,
                                             String ns, String name, int option,
                                             TSBString value, TElXMLDOMElement element,
                                             DestructibleObject request,
                                             TSBBoolean success) {
        try {
            String[] __dbgStr = null;
            TElStringList reducedProps = null;
            TElVCard vcard = null;
            TElWebDAVAddressBookRequest addressBookRequest = null;
            AddressDataVars vars = new AddressDataVars();
            TElMemoryStream strm = null;
            byte[] b = new byte[0];
            byte[][] toRelease = null;
            TSBString contentType = new TSBString();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("URL: ", url, __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", __dbgStr[0]);
            }
            // If the content type cannot be read, success keeps whatever doReadProperty left in it
            // and nothing else is done.
            this.doReadProperty(this, url, "DAV:", "getcontenttype", option, contentType, null, success);
            if (TSBBoolean.not(success)) {
                return;
            }
            // Anything that stringEquals does not match to text/vcard is treated as not an address
            // object, and success is false.
            if (!(SBStrUtils.stringEquals(TSBString.assign(contentType), "text/vcard"))) {
                TSBBoolean.assign(false).fpcDeepCopy(success);
                return;
            }
            vcard = new TElVCard();
            try {
                strm = new TElMemoryStream();
                try {
                    this.readAllFile(url, option, strm);
                    // readAllFile leaves the position at the end of the data; without the rewind
                    // the parser would see no input.
                    strm.setPosition((long)(0));
                    try {
                        vcard.loadFromStream(strm);
                    } catch (Exception e) {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", e);
                        }
                        TSBBoolean.assign(false).fpcDeepCopy(success);
                        return;
                    }
                } finally {
                    {
                        Object[] __temp_freed2 = {strm};
                        SBUtils.freeAndNil(__temp_freed2);
                        strm = (TElMemoryStream)__temp_freed2[0];
                    }
                }
                addressBookRequest = (TElWebDAVAddressBookRequest)(request);
                addressBookRequest.setEvaluationResult(this.evaluateFilter(vcard, addressBookRequest));
                // A card that does not match the filter still counts as success, and element stays
                // empty. The match result is kept on the request.
                if (!addressBookRequest.getEvaluationResult()) {
                    TSBBoolean.assign(true).fpcDeepCopy(success);
                } else {
                    // For a request without allprop only the requested vCard properties are kept
                    // in the output. The name list is freed as soon as it has been assigned.
                    if (!addressBookRequest.getAllProp()) {
                        reducedProps = preparePropNames(vars, addressBookRequest.getNames());
                        try {
                            vcard.getInclude().assign(reducedProps);
                        } finally {
                            {
                                Object[] __temp_freed3 = {reducedProps};
                                SBUtils.freeAndNil(__temp_freed3);
                                reducedProps = (TElStringList)__temp_freed3[0];
                            }
                        }
                    }
                    strm = new TElMemoryStream();
                    try {
                        vcard.saveToStream(strm);
                        strm.setPosition((long)(0));
                        // The buffer takes exactly the stream size, e.g. a 120-byte serialized
                        // card gives a 120-byte array. The size is cast to int.
                        b = (byte[])ArrayHelper.copyArray(b, new byte[(int)(SBStreams.streamSize(strm)) - 1 + 1], false, true);
                        strm.read(b, 0, b != null ? b.length : 0);
                    } finally {
                        {
                            Object[] __temp_freed4 = {strm};
                            SBUtils.freeAndNil(__temp_freed4);
                            strm = (TElMemoryStream)__temp_freed4[0];
                        }
                    }
                    // The serialized card is decoded as UTF-8 and stored as the element's text.
                    element.setTextContent(SBStrUtils.utf8ToStr(b));
                    toRelease = new byte[1][];
                    ArrayHelper.resetBytes(toRelease, 0);
                    toRelease[0] = b;
                    // The byte buffer is released once its content has been copied into the
                    // element text.
                    SBUtils.releaseArray(toRelease);
                }
            } finally {
                {
                    Object[] __temp_freed5 = {vcard};
                    SBUtils.freeAndNil(__temp_freed5);
                    vcard = (TElVCard)__temp_freed5[0];
                }
            }
            // The result is logged only after the card and streams are freed, and only when a
            // dumper is active.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (element != null) {
                    __dbgStr = new String[1];
                    ArrayHelper.resetString(__dbgStr, 0);
                    __dbgStr[0] = "";
                    ArrayHelper.concatStrings("Element TextContent: ", element.getTextContent(), __dbgStr);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", __dbgStr[0]);
                }
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", __dbgStr[0]);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

}
