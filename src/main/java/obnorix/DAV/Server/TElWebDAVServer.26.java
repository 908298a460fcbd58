package obnorix.DAV.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.TElCardDavParamFilter;
import obnorix.DAV.TElCardDavPropFilter;
import obnorix.DAV.TElDirInfo;
import obnorix.DAV.TElDirInfoPropertiesList;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVFilter;
import obnorix.DAV.TElWebDAVTextMatchFilter;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.TElSSLCertificateType;
import obnorix.SSL.TElSSLCertificateTypeHandler;

public class TElWebDAVServer extends TElTransportControlBase {
    /**
     * Tests one CardDAV property filter against a vCard. A missing property yields IsNotDefined. A
     * present property with no sub-filters always matches. Otherwise the sub-filters are combined
     * by the filter's test mode.
     */
    public final boolean evaluateSubFilter(TElVCard value, TElCardDavPropFilter subFilter) {
        boolean result;
        TElDirInfoPropertiesList prop;
        int i;
        TElWebDAVFilter subSubFilter;
        boolean anyMatched;

        result = true;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 &&
            subFilter != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateSubFilter",
                "SubFilter Name: " + subFilter.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateSubFilter",
                "SubFilter Test: " + SBStrUtils.intToStr(subFilter.getTest().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateSubFilter",
                "SubFilter SubFilterCount: " + SBStrUtils.intToStr(subFilter.getSubFilterCount()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateSubFilter",
                "SubFilter IsNotDefined: " + SBUtils.sbBoolToStr(subFilter.getIsNotDefined()));
        }

        // The filter is dereferenced here without a null check, so the null guard on the debug
        // output above does not make a null filter acceptable.
        prop = value.getProperty(subFilter.getName());
        if (prop != null) {
            if (subFilter.getSubFilterCount() != 0) {
                // test ordinal 0: any sub-filter must match; ordinal 1: all sub-filters must match
                anyMatched = subFilter.getTest().fpcOrdinal() == 1;
                // In "any" mode the loop returns true on the first match, and in "all" mode it
                // returns false on the first failure. Reaching the end therefore means no early
                // exit fired, and the mode alone decides the result.
                for (i = 0; i < subFilter.getSubFilterCount(); i++) {
                    subSubFilter = subFilter.getSubFilters(i);
                    // Only text-match and param filters are handled. Any other sub-filter type
                    // throws, even when an earlier sub-filter has already decided nothing.
                    if (subSubFilter instanceof TElWebDAVTextMatchFilter) {
                        if (subFilter.getTest().fpcOrdinal() == 0) {
                            if (evaluateTextMatch(prop, (TElWebDAVTextMatchFilter)subSubFilter))
                                return result;
                        }
                        else 
                            if (subFilter.getTest().fpcOrdinal() == 1) {
                                if (!evaluateTextMatch(prop, (TElWebDAVTextMatchFilter)subSubFilter))
                                    return false;
                            }
                    }
                    else 
                        if (subSubFilter instanceof TElCardDavParamFilter) {
                            if (subFilter.getTest().fpcOrdinal() == 0) {
                                if (evaluateParamFilter(prop, (TElCardDavParamFilter)subSubFilter))
                                    return result;
                            }
                            else 
                                if (subFilter.getTest().fpcOrdinal() == 1) {
                                    if (!evaluateParamFilter(prop, (TElCardDavParamFilter)subSubFilter))
                                        return false;
                                }
                        }
                        else 
                            throw new EElWebDAVError("Filter type is not supported");
                }
                // anyMatched is false in "any" mode, because nothing matched, and true in "all"
                // mode, because nothing failed. For a test ordinal other than 0 or 1, no
                // sub-filter is evaluated and this yields false.
                result = anyMatched;
            }
            else {
                result = true;
            }
        }
        else {
            // The property is absent, so the filter matches only if it asks for the property to be
            // undefined.
            result = subFilter.getIsNotDefined();
        }

        return result;
    }

    /**
     * Returns true if any sub-property value satisfies the match, then inverts that when
     * NegateCondition is set. An empty list gives false, or true when negated. An unknown match
     * type leaves every comparison false.
     */
    public final boolean evaluateTextMatch(TElDirInfoPropertiesList propList, TElWebDAVTextMatchFilter match) {
        boolean result;
        int i;
        TElWebDAVCollation collation;

        result = false;
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (propList != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch",
                    "PropList: " + SBStrUtils.intToStr(propList.getSubPropertyCount()));
                for (i = 0; i < propList.getSubPropertyCount(); i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch",
                        "Name: " + propList.getSubProperty(i).getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch",
                        "Value: " + propList.getSubProperty(i).getValue());
                }
            }
            if (match != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", 
                    "TextMatch Collation: " + SBStrUtils.intToStr(match.getCollation().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", 
                    "TextMatch MatchType: " + SBStrUtils.intToStr(match.getMatchType().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", 
                    "TextMatch Value: " + match.getValue());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", 
                    "TextMatch NegateCondition: " + SBUtils.sbBoolToStr(match.getNegateCondition()));
            }
        }
        
        // Any exception from building the collation or comparing values, including a null list or
        // match, is logged and turns into false. NegateCondition is not applied on that path.
        try {
            collation = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, match.getCollation());
            try {
                for (i = 0; i < propList.getSubPropertyCount(); i++) {
                    // match type ordinals: 0 equals, 1 contains, 2 starts with, 3 ends with
                    switch (match.getMatchType().fpcOrdinal()) {
                        case 0:
                            if (!result)
                                result = collation.equals(propList.getSubProperty(i).getValue(), match.getValue());
                            break;
                        case 1:
                            if (!result)
                                result = collation.indexOf(propList.getSubProperty(i).getValue(), match.getValue()) >= 1;
                            break;
                        case 2:
                            if (!result)
                                result = collation.startsWith(propList.getSubProperty(i).getValue(), match.getValue());
                            break;
                        case 3:
                            if (!result)
                                result = collation.endsWith(propList.getSubProperty(i).getValue(), match.getValue());
                            break;
                    }
                    // Stop at the first matching sub-property. The guards on result inside the
                    // switch only matter if this early exit is removed.
                    if (result)
                        break;
                }

                // Negation is applied after the whole list has been scanned. A negated match is
                // therefore true only when no sub-property matched.
                if (match.getNegateCondition()) {
                    if (!result)
                        result = true;
                    else 
                        result = false;
                }

            }
            finally {
                // The collation is released through a one-element array so that freeAndNil can
                // clear the reference. The local is then reset from the array.
                Object[] os = {collation};
                SBUtils.freeAndNil(os);
                collation = (TElWebDAVCollation) os[0];
            }
        }
        catch(Exception e) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", e);
            return false;
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch",
                "Result: " + SBUtils.sbBoolToStr(result));

        return result;
    }

    /**
     * Builds a lock token from 16 random bytes, laid out as UUID text (8-4-4-4-12 hex digits, 36
     * characters). Every hex digit comes from the random bytes.
     */
    public final String generateLockToken() {
        byte[] basis;
        int timeLow;
        int timeMid;
        int timeHi;
        int clockSeqHi;
        int clockSeq;
        int l0;
        int l1;
        int l2;
        int l3;
        int l4;
        int l5;
        String result;

        basis = new byte[16];
        SBRandom.sbRndGenerate(basis, 0, 16);

        // Bytes are read big-endian. For example, bytes 0 to 3 of 0x12 0x34 0x56 0x78 give timeLow
        // 0x12345678, which is written as "12345678".
        timeLow = ((basis[3] & 0xff) | ((basis[2] & 0xff) << 8) | ((basis[1] & 0xff) << 16) |
            ((basis[0] & 0xff) << 24));

        timeMid = ((basis[5] & 0xff) | ((basis[4] & 0xff) << 8)) & 0xffff;
        timeHi = ((basis[7] & 0xff) | ((basis[6] & 0xff) << 8)) & 0xffff;
        clockSeqHi = basis[8] & 0xff;
        // Bytes 8 and 9 form the fourth group. For example, 0xAB and 0xCD give 0xABCD, which
        // becomes "abcd" after the lowercase step below.
        clockSeq = ((basis[9] & 0xff) | (clockSeqHi << 8)) & 0xffff;

        // Bytes 10 to 15 are emitted one by one as two hex digits each, forming the final 12-digit
        // group.
        l0 = basis[10] & 0xff;
        l1 = basis[11] & 0xff;
        l2 = basis[12] & 0xff;
        l3 = basis[13] & 0xff;
        l4 = basis[14] & 0xff;
        l5 = basis[15] & 0xff;

        result = "";
        result += SBUtils.intToHex(timeLow, 8) + "-" +
                    SBUtils.intToHex(timeMid, 4) + "-" +
                    SBUtils.intToHex(timeHi, 4) + "-" +
                    SBUtils.intToHex(clockSeq, 4) + "-" +
                    SBUtils.intToHex(l0, 2) +
                    SBUtils.intToHex(l1, 2) +
                    SBUtils.intToHex(l2, 2) +
                    SBUtils.intToHex(l3, 2) +
                    SBUtils.intToHex(l4, 2) +
                    SBUtils.intToHex(l5, 2);
        // Lowercased so tokens have a single textual form, since intToHex's letter case is not
        // relied on here.
        result = SBStrUtils.lowerCase(result);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "GenerateLockToken",
                "Result: " + result);

        return result;
    }


    // Properties
    public TElWebDAVACLOptions getACLOptions() { return FACLOptions; }

    /**
     * The active state comes from the underlying HTTPS server rather than from a field of this
     * class.
     */
    @Override
    public boolean getActive() { return FHTTPSServer.getActive(); }

    public boolean getAllowInfinity() { return FAllowInfinity; }

    /**
     * Adds, not assigns, the number of ATTENDEE values found in this component and in every nested
     * section. The caller must set count[0] before the first call, and the array carries the
     * running total through the recursion.
     */
    public final void getAttendeeCount(TElDirInfo vCal, int[] count)
    {
        TElDirInfoPropertiesList props;

        props = vCal.getProperty("ATTENDEE");
        if (props != null)
            count[0] += props.getSubPropertyCount();

        // Recursion depth follows the nesting depth of sections in the parsed calendar data.
        for (int i = 0; i < vCal.getSectionCount(); i++)
            getAttendeeCount(vCal.getSection(i), count);
    }

    public final TSBAuthenticationLevel getAuthenticationLevel() {
        return FHTTPSServer.getSSLAuthenticationLevel();
    }

    public TElCalDAVOptions getCalDAVOptions() { return FCalDAVOptions; }

    public TElCardDAVOptions getCardDAVOptions() { return FCardDAVOptions; }

    public final TElCustomCertStorage getCertStorage() {
        return FHTTPSServer.getCertStorage();
    }

    public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certificateType) {
        return FHTTPSServer.getCertTypeHandler(certificateType);
    }

    public final boolean getClientAuthentication() {
        return FHTTPSServer.getSSLClientAuthentication();
    }

    public final TElCustomCertStorage getClientCertStorage() {
        return FHTTPSServer.getClientCertStorage();
    }


    public TElHTTPSServer getControl() { return FHTTPSServer; }

    public long getDefaultLockTimeout() { return FDefaultLockTimeout; }

    public boolean getDeleteWithProperties() { return FDeleteWithProperties; }

    public TElCustomFileSystemAdapter getFileSystemAdapter() { return FFSAdapter; }

    public final boolean getForceCertificateChain() {
        return FHTTPSServer.getSSLForceCertificateChain();
    }

    public TElWebDAVCustomLockList getGlobalLockList() { return FGlobalLockList; }

    public TElStringList getMIMETypesMap() { return FMIMETypesMap; }

    public boolean getMicrosoftCompatible() { return FMSCompatible; }

    /**
     * Each event getter returns a deep copy of the stored handler. Changing the returned object
     * does not change the handler this server invokes.
     */
    public TSBWebDAVAfterCopyResourceEvent getOnAfterCopyResource() {
        TSBWebDAVAfterCopyResourceEvent result = new TSBWebDAVAfterCopyResourceEvent();
        this.FOnAfterCopyResource.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterCreateCalendarEvent getOnAfterCreateCalendar() {
        TSBWebDAVAfterCreateCalendarEvent result = new TSBWebDAVAfterCreateCalendarEvent();
        this.FOnAfterCreateCalendar.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterCreateCollectionEvent getOnAfterCreateCollection() {
        TSBWebDAVAfterCreateCollectionEvent result = new TSBWebDAVAfterCreateCollectionEvent();
        this.FOnAfterCreateCollection.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterCustomRequestEvent getOnAfterCustomRequest() {
        TSBWebDAVAfterCustomRequestEvent result = new TSBWebDAVAfterCustomRequestEvent();
        this.FOnAfterCustomRequest.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterDownloadResourceEvent getOnAfterDownloadResource() {
        TSBWebDAVAfterDownloadResourceEvent result = new TSBWebDAVAfterDownloadResourceEvent();
        this.FOnAfterDownloadResource.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterLockResourceEvent getOnAfterLockResource() {
        TSBWebDAVAfterLockResourceEvent result = new TSBWebDAVAfterLockResourceEvent();
        this.FOnAfterLockResource.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterReadPropertiesEvent getOnAfterReadProperties() {
        TSBWebDAVAfterReadPropertiesEvent result = new TSBWebDAVAfterReadPropertiesEvent();
        this.FOnAfterReadProperties.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterRefreshLockEvent getOnAfterRefreshLock() {
        TSBWebDAVAfterRefreshLockEvent result = new TSBWebDAVAfterRefreshLockEvent();
        this.FOnAfterRefreshLock.fpcDeepCopy(result);
        return result;
    }

    protected TElCustomFileSystemAdapter FFSAdapter;

    protected TElWebDAVCustomLockList FGlobalLockList;

    /**
     * The event fields start as empty handler objects rather than null, so the getters can always
     * copy them.
     */
    protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();

    protected TSBWebDAVAfterLockResourceEvent FOnAfterLockResource = new TSBWebDAVAfterLockResourceEvent();

    protected TSBWebDAVAfterRefreshLockEvent FOnAfterRefreshLock = new TSBWebDAVAfterRefreshLockEvent();

    protected TSBWebDAVAfterCreateCollectionEvent FOnAfterCreateCollection = new TSBWebDAVAfterCreateCollectionEvent();

    protected TSBWebDAVAfterCreateCalendarEvent FOnAfterCreateCalendar = new TSBWebDAVAfterCreateCalendarEvent();

    protected TSBWebDAVAfterCopyResourceEvent FOnAfterCopyResource = new TSBWebDAVAfterCopyResourceEvent();

    protected TSBWebDAVAfterDownloadResourceEvent FOnAfterDownloadResource = new TSBWebDAVAfterDownloadResourceEvent();

    protected TSBWebDAVAfterReadPropertiesEvent FOnAfterReadProperties = new TSBWebDAVAfterReadPropertiesEvent();


    /**
     * The underlying HTTPS server.
     */
    protected TElHTTPSServer FHTTPSServer;

    /**
     * The list of MIME type mappings.
     */
    protected TElStringList FMIMETypesMap;

    /**
     * Defines default lock timeout.
     */
    protected long FDefaultLockTimeout;

    /**
     * Regulates whether infinity timeouts are allowed.
     */
    protected boolean FAllowInfinity;

    /**
     * Regulates whether Microsoft-compatible behaviour is used.
     */
    protected boolean FMSCompatible;

    /**
     * Defines whether properties should be deleted with resource.
     */
    protected boolean FDeleteWithProperties;

    /**
     * Defines the options for ACL support.
     */
    protected TElWebDAVACLOptions FACLOptions;

    /**
     * Defines the options for CardDAV support.
     */
    protected TElCardDAVOptions FCardDAVOptions;

    /**
     * Defines the options for CalDAV support.
     */
    protected TElCalDAVOptions FCalDAVOptions;
}
