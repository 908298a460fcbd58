/*
 * Static helpers for a WebDAV server: message and header strings, privilege bit flags with name
 * mapping, checks for request ranges, and lock token lookup. The single privileges are fixed bits,
 * while the composite masks wdpRead, wdpWrite and wdpAll are shared mutable statics that stay 0
 * until initialize runs. privilegeToStr, strToPrivilege and privilegesArray all read these
 * statics, so initialize must come first. The range checks read only the request parameters and
 * the given size.
 */
package obnorix.DAVServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.HTTPServer.TElHTTPServerRequestParams;

public final class SBWebDAVServer
{
    public static final String SSerializeName = "WebDAVBlackbox";

    public static final String SSerializeNS = "http://www.obnorix.com/";

    public static final String SServerName = "WebDAV Server";

    public static final String SReadCurrentUserPrivilegeSetProperty = "Read current user privilege set property";

    public static final String SWriteACL = "Write ACL";

    public static final String SReadACL = "Read ACL";

    public static final String SBind = "Bind";

    public static final String SUnbind = "Unbind";

    public static final String SUnlockResource = "Unlock resource";

    public static final String SWriteProperties = "Write properties";

    public static final String SWriteResourceContent = "Write resource content";

    public static final String SReadAnyObject = "Read any object";

    public static final String SWriteAnyObject = "Write any object";

    public static final String SAnyOperation = "Any operation";

    public static final String SXMLContentType = "application/xml";

    public static final String SDirContentType = "httpd/unix-directory";

    public static final String SLockTokenPrefix = "opaquelocktoken";

    public static final String SMsHeader = "MS-Author-Via: DAV";

    public static final String SDAV1Header = "DAV: 1,3";

    public static final String SDAV12Header = "DAV: 1,2,3";

    public static final String SExtendedMkColHeader = "DAV: extended-mkcol";

    public static final String SCardDAVHeader = ",addressbook";

    public static final String SCalDAVHeader = ",calendar-access";

    public static final String SAllowCalDAVHeader = ",MKCALENDAR";

    public static final String SAllowACLHeader = ",REPORT,ACL";

    public static final String SACLHeader = ",access-control";

    public static final String SAllowHeader = "Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK";

    public static final String SLangEn = "en";

    /**
     * Single privileges are distinct bits: WriteProps 1, WriteContent 2, WriteACL 4, Bind 8,
     * Unbind 16, ReadACL 32, ReadCurrUserPrivilegeSet 64, Unlock 128, with CalReadFreeBusy 256
     * below.
     */
    public static short wdpBind = 8;

    public static short wdpUnbind = 16;

    public static short wdpReadACL = 32;

    public static short wdpReadCurrUserPrivilegeSet = 64;

    public static short wdpUnlock = 128;

    /**
     * Stays 0 until internalInitialize runs; after that it is 64|32|256 = 352.
     */
    public static short wdpRead;

    /**
     * After internalInitialize it is 2|1|4|8|16 = 31.
     */
    public static short wdpWrite;

    public static short wdpWriteProps = 1;

    public static short wdpWriteContent = 2;

    public static short wdpWriteACL = 4;

    /**
     * After internalInitialize it is 31|352|128 = 511, the union of every single bit.
     */
    public static short wdpAll;

    /**
     * Has no name in privilegeToStr or strToPrivilege; it takes part only through wdpRead.
     */
    public static final short wdpCalReadFreeBusy = 256;

    public SBWebDAVServer()
    {
    }

    public static final boolean checkContentRange(TElHTTPServerRequestParams Params)
    {
        boolean result = false;
        result = true;
        // A start of -1 or less means no Content-Range was sent, which counts as valid.
        if (Params.getContentRangeStart() <= -1)
            return result;
        if (Params.getContentRangeStart() > Params.getContentRangeEnd())
        {
            result = false;
            return result;
        }
        // A negative full size means the size is unknown, so any ordered range passes; otherwise
        // the end must lie inside it, e.g. 0-99 of 100 passes while 0-100 of 100 fails.
        if ((Params.getContentRangeEnd() < Params.getContentRangeFullSize()) || (Params.getContentRangeFullSize() < 0))
            result = true;
        else
            result = false;
        return result;
    }

    public static final boolean checkRange(TElHTTPServerRequestParams Params, long PropSize)
    {
        boolean result = false;
        result = true;
        // Only the first requested range is checked; a request with no ranges is valid.
        if (Params.getAcceptRanges().getRangeCount() > 0)
        {
            long lStart = 0;
            long lEnd = 0;
            lStart = Params.getAcceptRanges().getRangeStart(0);
            lEnd = Params.getAcceptRanges().getRangeEnd(0);
            // With PropSize 100, 0-99 passes while 50-100 and 100-120 fail; bounds of 0 skip the
            // size tests, so 0-0 passes even when PropSize is 0.
            if (((lStart == -2) && (lEnd == -2)) || ((lEnd > 0) && (lEnd >= PropSize)) || ((lStart > 0) && (lStart >= PropSize)) || ((lStart >= 0) && (lEnd >= 0) && (lStart > lEnd)))
            {
                result = false;
                return result;
            }
        }
        return result;
    }

    public static final boolean contentRangePresent(TElHTTPServerRequestParams Params)
    {
        return Params.getContentRangeStart() > -1;
    }

    public static final boolean emptyLockToken(String Value)
    {
        boolean result = false;
        // Null gives length 0 here, which also keeps equals from being called on null; the literal
        // (<>) also counts as empty.
        result = (((Value == null ? 0 : Value.length()) == 0) || Value.equals("(<>)"));
        return result;
    }

    public static final TElWebDAVLock findLockInList(ArrayList ALocks, String AToken)
    {
        TElWebDAVLock result = null;
        long I = 0;
        // Linear scan that returns the first lock whose token compares equal, so duplicates
        // resolve to the earliest; an empty list or no match gives null.
        if (ALocks.getCount() - 1 >= 0)
            for (I = 0; I <= ALocks.getCount() - 1; I++)
                if (ArrayHelper.compareStrings(((TElWebDAVLock)ALocks.getItem((int)I)).getToken(), AToken) == 0)
                {
                    result = (TElWebDAVLock)ALocks.getItem((int)I);
                    break;
                }
        return result;
    }

    public static final void initialize()
    {
        // Must run before the composite masks are used by name mapping or privilegesArray.
        internalInitialize();
    }

    public static final int slashCount(String AStr)
    {
        int result = 0;
        long I = 0;
        result = 0;
        // Null or empty gives 0; otherwise each '/' counts, so "/a/b/" gives 3.
        if ((AStr == null ? 0 : AStr.length()) < 1)
            return result;
        for (I = 1; I <= (AStr == null ? 0 : AStr.length()); I++)
            if (AStr.charAt((int)I - 1) == '/')
                result++;
        return result;
    }

    public static final String privilegeToStr(short APriv)
    {
        // Only exact values match, so mixed sets such as 3, or the lone 256 flag, reach the throw;
        // before initialize, 0 maps to "read" because the composites are still 0.
        if (APriv == wdpWriteProps)
            return "write-properties";
        if (APriv == wdpWriteContent)
            return "write-content";
        if (APriv == wdpWriteACL)
            return "write-acl";
        if (APriv == wdpBind)
            return "bind";
        if (APriv == wdpUnbind)
            return "unbind";
        if (APriv == wdpReadACL)
            return "read-acl";
        if (APriv == wdpReadCurrUserPrivilegeSet)
            return "read-current-user-privilege-set";
        if (APriv == wdpUnlock)
            return "unlock";
        if (APriv == wdpRead)
            return "read";
        if (APriv == wdpWrite)
            return "write";
        if (APriv == wdpAll)
            return "all";
        throw new EElWebDAVError("Internal error");
    }

    public static final boolean rangePresent(TElHTTPServerRequestParams Params)
    {
        return Params.getAcceptRanges().getRangeCount() > 0;
    }

    public static final void internalInitialize()
    {
        wdpRead = (short)(wdpReadCurrUserPrivilegeSet | wdpReadACL | (short)(wdpCalReadFreeBusy));
        wdpWrite = (short)(wdpWriteContent | wdpWriteProps | (short)(wdpWriteACL) | (short)(wdpBind) | (short)(wdpUnbind));
        // wdpAll is built from wdpRead and wdpWrite, so those two lines must run first.
        wdpAll = (short)(wdpWrite | (short)(wdpRead) | (short)(wdpUnlock));
    }

    /**
     * The first flag adds the composites read, write and unlock, the second adds read-acl and
     * read-current-user-privilege-set, and the third adds the five single write bits, in that
     * order. For 511 with all three flags the result is 352, 31, 128, 32, 64, 1, 2, 4, 8, 16; for
     * 96 with only the second flag it is 32, 64.
     */
    public static final short[] privilegesArray(short APrivileges, boolean AIncludeAuzReadGroups,
            boolean AIncludeAuzWriteGroups, boolean AIncludeAuzCustomGroups)
    {
        // room for every single privilege; trimmed to the used length at the end
        short[] lPrivsTempArray = (short[])ArrayHelper.copyArray(new short[0], new short[10], false, true);
        // Ten slots fit the at most 3 + 2 + 5 entries the three groups can add.
        int Idx = 0;
        if (!AIncludeAuzReadGroups)
            Idx = 0;
        else
        {
            // A composite is added only when all its bits are set, e.g. 96 lacks 256, so wdpRead
            // is skipped; before initialize the mask is 0 and this test passes for any input.
            if ((short)(APrivileges & wdpRead) == wdpRead)
            {
                lPrivsTempArray[Idx] = wdpRead;
                Idx++;
            }
            if ((short)(APrivileges & wdpWrite) == wdpWrite)
            {
                lPrivsTempArray[Idx] = wdpWrite;
                Idx++;
            }
            if ((short)(APrivileges & wdpUnlock) == wdpUnlock)
            {
                lPrivsTempArray[Idx] = wdpUnlock;
                Idx++;
            }
        }
        if (AIncludeAuzWriteGroups)
        {
            if ((short)(APrivileges & wdpReadACL) == wdpReadACL)
            {
                lPrivsTempArray[Idx] = wdpReadACL;
                Idx++;
            }
            if ((short)(APrivileges & wdpReadCurrUserPrivilegeSet) == wdpReadCurrUserPrivilegeSet)
            {
                lPrivsTempArray[Idx] = wdpReadCurrUserPrivilegeSet;
                Idx++;
            }
        }
        if (AIncludeAuzCustomGroups)
        {
            if ((short)(APrivileges & wdpWriteProps) == wdpWriteProps)
            {
                lPrivsTempArray[Idx] = wdpWriteProps;
                Idx++;
            }
            if ((short)(APrivileges & wdpWriteContent) == wdpWriteContent)
            {
                lPrivsTempArray[Idx] = wdpWriteContent;
                Idx++;
            }
            if ((short)(APrivileges & wdpWriteACL) == wdpWriteACL)
            {
                lPrivsTempArray[Idx] = wdpWriteACL;
                Idx++;
            }
            if ((short)(APrivileges & wdpBind) == wdpBind)
            {
                lPrivsTempArray[Idx] = wdpBind;
                Idx++;
            }
            if ((short)(APrivileges & wdpUnbind) == wdpUnbind)
            {
                lPrivsTempArray[Idx] = wdpUnbind;
                Idx++;
            }
        }
        return (short[])ArrayHelper.copyArray(lPrivsTempArray, new short[Idx], false, true);
    }

    public static final short strToPrivilege(String APriv)
    {
        // Inverse of privilegeToStr for the names it produces; any other string throws, and the
        // composite names give 0 until initialize has run.
        if (SBStrUtils.stringEquals(APriv, "write-properties"))
            return wdpWriteProps;
        if (SBStrUtils.stringEquals(APriv, "write-content"))
            return wdpWriteContent;
        if (SBStrUtils.stringEquals(APriv, "write-acl"))
            return wdpWriteACL;
        if (SBStrUtils.stringEquals(APriv, "bind"))
            return wdpBind;
        if (SBStrUtils.stringEquals(APriv, "unbind"))
            return wdpUnbind;
        if (SBStrUtils.stringEquals(APriv, "read-acl"))
            return wdpReadACL;
        if (SBStrUtils.stringEquals(APriv, "read-current-user-privilege-set"))
            return wdpReadCurrUserPrivilegeSet;
        if (SBStrUtils.stringEquals(APriv, "unlock"))
            return wdpUnlock;
        if (SBStrUtils.stringEquals(APriv, "read"))
            return wdpRead;
        if (SBStrUtils.stringEquals(APriv, "write"))
            return wdpWrite;
        if (SBStrUtils.stringEquals(APriv, "all"))
            return wdpAll;
        throw new EElWebDAVError("Internal error");
    }

}
