package obnorix.DAVServer;

import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMElement;

/**
 * The WebDAV server keeps its property table in FPropList and rebuilds it from the current option
 * values in setupStandardProperties.
 */
public class TElWebDAVServer extends obnorix.Base.TElTransportControlBase{

    /**
     * Only whether this event's method target is null is checked here. It decides whether the
     * quota properties are registered on the next rebuild.
     */
    protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
    /**
     * Entries here are freed by setupStandardProperties, so the list is treated as owning them.
     */
    protected ArrayList FPropList = new ArrayList();
    /**
     * Read only by setupStandardProperties. Changing it adds or drops the Win32 properties only on
     * the next rebuild.
     */
    protected boolean FMSCompatible;


    /**
     * Rebuilds the property table from scratch. Every entry in FPropList is freed and the list is
     * emptied. Then the core DAV set is registered, followed by the optional Microsoft, quota,
     * access control, CardDAV and CalDAV groups. Each group's condition is read once, at this
     * point. Nothing held in FPropList before the call survives it. Changing FMSCompatible, the
     * quota handler or the ACL, CardDAV or CalDAV options therefore has no effect on the table
     * until this method runs again.
     */
    public final void setupStandardProperties()
    {
        TElWebDAVProperty PropObject = null;
        // The null test must come first, because getLevel is called on the dumper itself. With a
        // dumper installed but a level ordinal of 0, no debug line is written.
        if ( obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
        {
            obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetupStandardProperties", "Setup standard properties");
        }

        // Free the previously registered properties
        int I = 0;
        // Nothing in the loop shrinks the list, so every index from 0 to count minus 1 is visited.
        // An empty list skips the loop entirely.
        for ( I = 0; I <= FPropList.getCount() - 1; I++ )
        {
            {
              // The cast requires every entry to be a TElWebDAVProperty. Any other object makes it
              // throw ClassCastException, and the method stops before the list is cleared or
              // anything is registered.
              Object TempObj = (TElWebDAVProperty)FPropList.getItem(I);
              // The one-element array is the by-reference slot that freeAndNil takes. Passing
              // TempObj alone would give it no slot to reset.
              Object[] TempArr = { TempObj };
              obnorix.Base.SBUtils.freeAndNil(TempArr);
               PropObject = (TElWebDAVProperty)TempArr[ 0 ];
            }
        }
        // This clear is needed after the loop. freeAndNil only receives the temporary array, never
        // the list, so the list still holds every freed object until it is cleared here. Without
        // the clear, the new entries would be added next to freed ones.
        FPropList.clear();

        //***************** core DAV properties ******************

        // Full name
        PropObject = new TElWebDAVProperty(this, "DAV:", "displayname", true, false, false, false, false, false, false, true);
        // displayname is the only property in this method marked with setSearch.
        PropObject.setSearch(true);
        PropObject.setDescription("Full name");
        addProperty(PropObject);

        // The first four core properties are built with the server as first argument and the last
        // flag true. They get no read, write or remove handler here, unlike the entries built with
        // null below.
        PropObject = new TElWebDAVProperty(this, "DAV:", "getcontentlanguage", true, false, false, false, false, false, false, true);
        addProperty(PropObject);
        PropObject = new TElWebDAVProperty(this, "DAV:", "getcontenttype", true, false, false, false, false, false, false, true);
        addProperty(PropObject);
        PropObject = new TElWebDAVProperty(this, "DAV:", "getetag", true, false, false, false, false, false, false, true);
        addProperty(PropObject);

        // Date of creation
        PropObject = new TElWebDAVProperty(null, "DAV:", "creationdate", true, true, false, false, false, false, false, false);
        // Each handler is named by a method-name string plus a Class[] that must match that
        // method's parameter list exactly. Read handlers take EventSender, three Strings, a
        // TSBString, a TElXMLDOMElement and a TSBBoolean. Write handlers take EventSender, four
        // Strings and a TSBBoolean. Remove handlers take EventSender, three Strings and a
        // TSBBoolean. Renaming a do* method or changing its parameters means changing every string
        // and array that names it. creationdate and getlastmodified are the only core entries with
        // their own write handlers.
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCreationDateReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doCreationDateWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        // doSuccessStubRemove is the remove handler for every property in this method that has
        // one. A change to it affects all of them at once.
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        //  Last modification date
        PropObject = new TElWebDAVProperty(null, "DAV:", "getlastmodified", true, true, false, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doLastModifiedReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doLastModifiedWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        // Resource length
        PropObject = new TElWebDAVProperty(null, "DAV:", "getcontentlength", true, true, false, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doContentLengthReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        // Resource type
        PropObject = new TElWebDAVProperty(null, "DAV:", "resourcetype", true, true, true, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doResourceTypeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        // Resource lock discovery
        PropObject = new TElWebDAVProperty(null, "DAV:", "lockdiscovery", true, true, true, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doLockdiscoveryReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        // Supported lock types
        PropObject = new TElWebDAVProperty(null, "DAV:", "supportedlock", true, true, true, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedlockReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        //***************** Microsoft properties ******************

        if ( FMSCompatible )
        {
            // The Win32 group is registered only when FMSCompatible is set. Each of its entries
            // gets a read handler but no write or remove handler. Win32FileAttributes differs from
            // the three time entries in its first boolean argument: true versus false.
            PropObject = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32FileAttributes", true, false, false, false, false, false, false, true);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32FileAttributesReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            addProperty(PropObject);
            PropObject = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32CreationTime", false, false, false, false, false, false, false, true);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32CreationTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            addProperty(PropObject);
            PropObject = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32LastAccessTime", false, false, false, false, false, false, false, true);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32LastAccessTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            addProperty(PropObject);
            PropObject = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32LastModifiedTime", false, false, false, false, false, false, false, true);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32LastModifiedTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            addProperty(PropObject);
        }

        //***************** Quota extension ******************
        if ( FOnQueryQuota.method.target != null )
        {
            // The quota pair is registered only when FOnQueryQuota has a handler with a non-null
            // target at the moment this method runs. Assigning a handler later adds neither
            // property until the method is called again.
            PropObject = new TElWebDAVProperty(null, "DAV:", "quota-available-bytes", true, true, false, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doQuotaAvailableReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "quota-used-bytes", true, true, false, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doQuotaUsedReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);
        }

        //***************** Access Control properties ******************
        if ( getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend() != null )
        {
            // The access control group needs both UseACL and a non-null principal backend. With
            // UseACL on but no backend, none of these fourteen properties is registered.
            PropObject = new TElWebDAVProperty(null, "DAV:", "alternate-URI-set", true, true, true, false, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAltURISetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "principal-URL", true, true, true, true, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalURLReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "group-member-set", true, true, true, false, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupMemberSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "group-membership", true, true, true, false, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupMembershipReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "owner", true, true, true, true, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doOwnerReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "group", true, true, true, true, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "current-user-privilege-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCurrentUserPrivilegeSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "supported-privilege-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedPrivilegeSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "acl-restrictions", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAclRestrictionsReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "acl", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAclReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            // acl is the only property in the access control group with its own write handler,
            // doAclWriteValue. The other thirteen route writes to doSuccessStubWriteValue.
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doAclWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "inherited-acl-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doInheritedAclSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "principal-collection-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalCollectionSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "supported-report-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedReportSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "current-user-principal", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCurrentUserPrincipalReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);
        }

        //***************** CardDAV properties ******************
        if ( getCardDAVOptions().getUseCardDAV() )
        {
            // addressbook-description is added without handlers and without going through
            // PropObject, which keeps pointing at the previous entry.
            addProperty(new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:carddav", "addressbook-description", true, false, false, false, false, true, false, true));

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "supported-address-data", true, true, true, false, false, true, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedAddressDataReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            // max-resource-size and supported-collation-set also appear in the CalDAV block under
            // the same local names. With both options on, both entries are registered, differing
            // in namespace and read handler.
            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "max-resource-size", true, true, false, false, false, true, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxCardResourceSizeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "addressbook-home-set", true, true, true, true, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAddressBookHomeSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            // principal-address is the one handler-bearing CardDAV entry built with the server as
            // first argument rather than null.
            PropObject = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:carddav", "principal-address", true, true, true, true, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalAddressReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "supported-collation-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCardSupportedCollationSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "address-data", true, true, true, false, false, false, false, false);
            // address-data is bound through setOnReadExValue instead of setOnReadValue. Its
            // Class[] carries an extra EventSender before the TSBBoolean, so
            // doAddressDataReadValue must declare that longer parameter list. The plain read
            // signature will not match it.
            PropObject.setOnReadExValue(new TSBWebDAVPropertyReadExValueEvent(this, "doAddressDataReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, EventSender.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);
        }

        //***************** CalDAV properties ******************
        if ( getCalDAVOptions().getUseCalDAV() )
        {
            // calendar-description and calendar-timezone are added without handlers, the same way
            // as addressbook-description.
            addProperty(new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:caldav", "calendar-description", true, false, false, false, false, false, true, true));
            addProperty(new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:caldav", "calendar-timezone", true, false, false, false, false, false, true, true));

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-calendar-data", true, true, true, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedCalendarDataReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-calendar-component-set", true, true, true, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedCalendarComponentSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-resource-size", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxCalResourceSizeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "min-date-time", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMinDataTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-date-time", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxDataTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-instances", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxInstancesReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-attendees-per-instance", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxAttendeesPerInstanceReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "calendar-home-set", true, true, true, false, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCalendarHomeSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            // The CalDAV collation entry reads through doCalSupportedCollationSetReadValue. This
            // is a different method from the CardDAV entry's doCardSupportedCollationSetReadValue,
            // so the two can answer differently.
            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-collation-set", true, true, true, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCalSupportedCollationSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "calendar-data", true, true, true, false, false, false, false, false);
            // calendar-data uses the same extended read binding as address-data, with the extra
            // EventSender before the TSBBoolean. doCalendarDataReadValue must declare that longer
            // parameter list.
            PropObject.setOnReadExValue(new TSBWebDAVPropertyReadExValueEvent(this, "doCalendarDataReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, EventSender.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);
        }
    }



}
