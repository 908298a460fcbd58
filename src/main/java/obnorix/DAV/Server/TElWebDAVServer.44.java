package obnorix.DAV.Server;

import support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server control that keeps the registry of properties it serves. CardDAV, CalDAV, ACL,
 * quota and Win32 entries are added only when their options are on.
 */
public class TElWebDAVServer extends TElTransportControlBase
{

    /**
     * Quota event. The quota properties are registered only while a handler is assigned here at
     * the time setupStandardProperties runs.
     */
    protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();

    /**
     * Registered properties. The list owns its entries: setupStandardProperties frees every item
     * before clearing, so references to old entries must not be kept across that call.
     */
    protected ArrayList FPropList = new ArrayList();

    /**
     * When set, setupStandardProperties also registers the urn:schemas-microsoft-com: Win32
     * properties.
     */
    protected boolean FMSCompatible;

    /**
     * Rebuilds the property list from scratch, using the current option flags and handlers.
     * Changing FMSCompatible, the quota handler, or the ACL, CardDAV or CalDAV options later has
     * no effect on the list until this method is called again. Calling it twice gives the same
     * list, not duplicates, because the old entries are freed first.
     */
    public final void setupStandardProperties()
    {
        // Debug trace is written only when a dumper exists and its level ordinal is non-zero. The
        // dumper is read once into a local for the check.
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetupStandardProperties", "Setup standard properties");
        
        // The upper bound is taken once before the loop. That is correct only because the loop
        // frees items without removing them, so the count and the indices stay fixed until the
        // clear below.
        int lastIndex = FPropList.getCount() - 1;
        for (int i = 0; i <= lastIndex; i++)
        {
            // The entry is wrapped in a one-element array, which is the by-reference form
            // freeAndNil takes. The cast assumes the list holds only TElWebDAVProperty objects.
            Object[] freedItem = new Object[] { (TElWebDAVProperty) FPropList.getItem(i) };
            SBUtils.freeAndNil(freedItem);
        }
        // Clear only after every entry is freed. Clearing first would drop the references and
        // leave the objects unfreed. Not clearing would leave freed objects in the list.
        FPropList.clear();

        // One local is reused for every entry. Each object is handed to addProperty before the
        // local is reassigned, so the list is the only holder after this method returns.
        TElWebDAVProperty _Property;

        // Only displayname is marked searchable and given a description. Like the next three
        // entries, it gets no read, write or remove handler here.
        _Property = new TElWebDAVProperty(this, "DAV:", "displayname", true, false, false, false, false, false, false, true);
        _Property.setSearch(true);
        _Property.setDescription("Full name");
        this.addProperty(_Property);

        // These three are constructed the same way as displayname but without search or a
        // description.
        _Property = new TElWebDAVProperty(this, "DAV:", "getcontentlanguage", true, false, false, false, false, false, false, true);
        this.addProperty(_Property);
        _Property = new TElWebDAVProperty(this, "DAV:", "getcontenttype", true, false, false, false, false, false, false, true);
        this.addProperty(_Property);
        _Property = new TElWebDAVProperty(this, "DAV:", "getetag", true, false, false, false, false, false, false, true);
        this.addProperty(_Property);

        // From here on, entries built with a null first argument get their read, write and remove
        // handlers bound to this server by method name. Entries built with this as the first
        // argument get at most a read handler.
        _Property = new TElWebDAVProperty(null, "DAV:", "creationdate", true, true, false, false, false, false, false, false);
        // Each handler is located by its method name string together with the Class array of its
        // parameter types. The compiler does not check the name, so renaming one of these methods
        // or changing its parameters without updating the string here breaks the binding.
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCreationDateReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doCreationDateWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        // One shared remove handler serves every entry that has a remove handler, so changing its
        // behaviour affects all of them at once.
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        // Like creationdate, this entry has its own write handler rather than the shared write
        // stub.
        _Property = new TElWebDAVProperty(null, "DAV:", "getlastmodified", true, true, false, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doLastModifiedReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doLastModifiedWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        // From here on, most entries use the shared doSuccessStubWriteValue write handler. Only
        // creationdate, getlastmodified and acl have write handlers of their own.
        _Property = new TElWebDAVProperty(null, "DAV:", "getcontentlength", true, true, false, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doContentLengthReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        // The third flag is true here and false for the entries above. It follows the same pattern
        // as most of the ACL, CardDAV and CalDAV entries below.
        _Property = new TElWebDAVProperty(null, "DAV:", "resourcetype", true, true, true, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doResourceTypeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        _Property = new TElWebDAVProperty(null, "DAV:", "lockdiscovery", true, true, true, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doLockdiscoveryReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        _Property = new TElWebDAVProperty(null, "DAV:", "supportedlock", true, true, true, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedlockReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        // The four Win32 entries are read-only in the sense that only a read handler is set. No
        // write or remove handler is attached.
        if (FMSCompatible)
        {
            // Win32FileAttributes passes true as the first flag. The three Win32 time entries
            // below pass false, so these four are not interchangeable copies.
            _Property = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32FileAttributes", true, false, false, false, false, false, false, true);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32FileAttributesReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32CreationTime", false, false, false, false, false, false, false, true);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32CreationTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32LastAccessTime", false, false, false, false, false, false, false, true);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32LastAccessTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32LastModifiedTime", false, false, false, false, false, false, false, true);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32LastModifiedTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            this.addProperty(_Property);
        }

        // The check is on the handler itself. Assigning the quota event after this method has run
        // does not add the quota properties until it runs again.
        if (FOnQueryQuota.method.handler != null)
        {
            // The two quota entries differ only in name and read handler. Both use the shared
            // write and remove stubs.
            _Property = new TElWebDAVProperty(null, "DAV:", "quota-available-bytes", true, true, false, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doQuotaAvailableReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "quota-used-bytes", true, true, false, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doQuotaUsedReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
        }

        // Both conditions are required. With UseACL on but no principal backend set, none of the
        // ACL or principal properties are registered.
        if (this.getACLOptions().getUseACL() &&
            this.getACLOptions().getPrincipalBackend() != null)
        {
            // alternate-URI-set, principal-URL and the two group-member entries pass true as the
            // fifth flag. The later ACL entries pass false there.
            _Property = new TElWebDAVProperty(null, "DAV:", "alternate-URI-set", true, true, true, false, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAltURISetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            // principal-URL passes true for both the fourth and fifth flags. Among the ACL
            // entries, only this one does.
            _Property = new TElWebDAVProperty(null, "DAV:", "principal-URL", true, true, true, true, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalURLReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "DAV:", "group-member-set", true, true, true, false, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupMemberSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "DAV:", "group-membership", true, true, true, false, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupMembershipReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            // owner and group pass true as the fourth flag and false as the fifth, the reverse of
            // the group-member entries above.
            _Property = new TElWebDAVProperty(null, "DAV:", "owner", true, true, true, true, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doOwnerReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "group", true, true, true, true, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "current-user-privilege-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCurrentUserPrivilegeSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "DAV:", "supported-privilege-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedPrivilegeSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "DAV:", "acl-restrictions", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAclRestrictionsReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            // acl is the only entry in this block with its own write handler, doAclWriteValue.
            // Every other ACL entry uses the write stub.
            _Property = new TElWebDAVProperty(null, "DAV:", "acl", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAclReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doAclWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "inherited-acl-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doInheritedAclSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "principal-collection-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalCollectionSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "supported-report-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedReportSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // current-user-principal is the last entry of the ACL block. It is registered only
            // under the same two conditions as the rest of the block.
            _Property = new TElWebDAVProperty(null, "DAV:", "current-user-principal", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCurrentUserPrincipalReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

        }

        // CardDAV entries use the urn:ietf:params:xml:ns:carddav namespace. Two of their local
        // names, max-resource-size and supported-collation-set, also appear in the CalDAV block.
        // With both options on, both are registered, and they are told apart only by namespace.
        if (this.getCardDAVOptions().getUseCardDAV())
        {
            // Like displayname, this entry has no handlers attached here. It passes true as the
            // first CardDAV-block flag, the sixth argument.
            _Property = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:carddav", "addressbook-description", true, false, false, false, false, true, false, true);
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "supported-address-data", true, true, true, false, false, true, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedAddressDataReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // Shares its local name with the CalDAV max-resource-size entry but reads through a
            // separate handler, doMaxCardResourceSizeReadValue.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "max-resource-size", true, true, false, false, false, true, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxCardResourceSizeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // addressbook-home-set passes true for both the fourth and fifth flags and false for
            // the sixth, unlike the other CardDAV entries.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "addressbook-home-set", true, true, true, true, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAddressBookHomeSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // principal-address is built with this as the first argument yet still gets read,
            // write and remove handlers, unlike the other entries built that way.
            _Property = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:carddav", "principal-address", true, true, true, true, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalAddressReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // Sixth and seventh flags are both false here, although this entry sits in the CardDAV
            // block. Its CalDAV namesake sets the seventh flag.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "supported-collation-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCardSupportedCollationSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // The sixth flag is false here, like supported-collation-set above, unlike the other
            // CardDAV entries.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "address-data", true, true, true, false, false, false, false, false);
            // address-data uses the extended read event instead of the plain one. Its Class array
            // has an extra DestructibleObject parameter before the TSBBoolean, and the handler's
            // signature must match it.
            _Property.setOnReadExValue(new TSBWebDAVPropertyReadExValueEvent(this, "doAddressDataReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, DestructibleObject.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
        }

        // CalDAV entries use the urn:ietf:params:xml:ns:caldav namespace and mostly pass true as
        // the seventh flag, where the CardDAV entries pass true as the sixth.
        if (this.getCalDAVOptions().getUseCalDAV())
        {
            // Like the two similar entries in the CardDAV block, these two get no handlers here.
            _Property = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:caldav", "calendar-description", true, false, false, false, false, false, true, true);
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:caldav", "calendar-timezone", true, false, false, false, false, false, true, true);
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-calendar-data", true, true, true, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedCalendarDataReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-calendar-component-set", true, true, true, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedCalendarComponentSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // Shares its local name with the CardDAV max-resource-size entry but reads through
            // doMaxCalResourceSizeReadValue.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-resource-size", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxCalResourceSizeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // The handler names doMinDataTimeReadValue and doMaxDataTimeReadValue are bound by
            // string as written. They must match the method names exactly, whatever the property
            // names.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "min-date-time", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMinDataTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-date-time", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxDataTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-instances", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxInstancesReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-attendees-per-instance", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxAttendeesPerInstanceReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // calendar-home-set follows the flag pattern of the ACL principal entries, with the
            // fifth flag true, rather than the CalDAV pattern with the seventh flag true.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "calendar-home-set", true, true, true, false, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCalendarHomeSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // Shares its local name with the CardDAV supported-collation-set but reads through
            // doCalSupportedCollationSetReadValue, and sets the seventh flag where the CardDAV one
            // does not.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-collation-set", true, true, true, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCalSupportedCollationSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // calendar-data passes false as the seventh flag, unlike the other CalDAV entries with
            // handlers.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "calendar-data", true, true, true, false, false, false, false, false);
            // As with address-data, this uses the extended read event with the extra
            // DestructibleObject parameter in its Class array.
            _Property.setOnReadExValue(new TSBWebDAVPropertyReadExValueEvent(this, "doCalendarDataReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, DestructibleObject.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

        }

    }

}
