package obnorix.DAV.Server;

import support.ArrayHelper;
import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;

public class TElWebDAVServer  extends TElTransportControlBase
{
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElWebDAVCustomLockList FGlobalLockList;
    protected TSBWebDAVBeforeRemoveResourceEvent FOnBeforeRemoveResource = new TSBWebDAVBeforeRemoveResourceEvent();
    protected TSBWebDAVAfterRemoveResourceEvent FOnAfterRemoveResource = new TSBWebDAVAfterRemoveResourceEvent();
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected String FRespXML;
    protected ArrayList FPropList = new ArrayList();

    /**
     * Linear search over FPropList: returns the first property whose namespace and name both match
     * exactly (case-sensitive), or null when none does.
     */
    public final TElWebDAVProperty getProperty(String nameSpace, String name)
    {
        int last = FPropList.getCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            String ns = ((TElWebDAVProperty) FPropList.getItem(i)).getNS();
            int mode = ArrayHelper.mode;
            if (ns.equals(nameSpace) && ((TElWebDAVProperty) FPropList.getItem(i)).getName().equals(name))
                return (TElWebDAVProperty) FPropList.getItem(i);
        }
        return null;
    }

    public final void processDeleteReq()
    {
        try
        {
            TSBBoolean isCollection = new TSBBoolean();
            TSBInteger tmpres = new TSBInteger();
            TSBInteger xerror = new TSBInteger();
            TSBInteger res = new TSBInteger();
            TSBWebDAVDepth defaultDepth = TSBWebDAVDepth.wddZero;
            TElDumper dumper = SBDumper.Dumper;
            String ifh = "";
            String pu;
            TElVFSEntryInformationList list;
            TElStringList UnlockedURLs;
            String xml;

            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                TElDumper logDumper = SBDumper.Dumper;
                String objectId = this.getInternalObjectID();
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), msg);
                logDumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessDeleteReq", msg[0]);
            }
            // xerror starts at 1 and FOnBeforeRemoveResource may change it: 3 refuses the request
            // and 2 makes the server delete without its own checks.
            TSBInteger.assign(1).fpcDeepCopy(xerror);
            if (FOnBeforeRemoveResource.method.b != null)
            {
                FOnBeforeRemoveResource.invoke(this, FCurrentRequest.getURL(), xerror);
                if (TSBInteger.equal(xerror, 3))
                {
                    doStatusCode(503);
                    // This return is outside the try below, so FOnAfterRemoveResource is not
                    // raised and 503 is sent directly.
                    return;
                }
            }

            try
            {
                // Existence, collection, privilege and lock checks are all skipped on this path;
                // only the result of resourceDelete decides between 400 and 204.
                if (TSBInteger.equal(xerror, 2))
                {
                    if (this.resourceDelete(FCurrentRequest.getURL(), TSBInteger.assign(xerror)) != 0)
                        TSBInteger.assign(400).fpcDeepCopy(res);
                    else
                        TSBInteger.assign(204).fpcDeepCopy(res);
                    return;
                }

                if (!resourceExists(FCurrentRequest.getURL(), isCollection))
                {
                    TSBInteger.assign(404).fpcDeepCopy(res);
                    return;
                }

                // Any URL reported as a collection is refused with 403 here, before the privilege
                // and lock steps.
                if (TSBBoolean.assign(isCollection))
                {
                    TSBInteger.assign(403).fpcDeepCopy(res);
                    return;
                }

                // removing a resource needs the unbind privilege on its parent
                pu = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
                // The unbind bit is checked only when doGetUserPrivileges returns true; a false
                // result lets the delete go ahead.
                if (this.doGetUserPrivileges(pu, tmpres) && TSBInteger.not_equal(TSBInteger.and(tmpres, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind))
                {
                    reportNeedPrivileges(pu, SBWebDAVServer.wdpUnbind);
                    return;
                }

                list = new TElVFSEntryInformationList();
                // res stays 0 until a later step sets it, so every early return below sends
                // whatever code was set just before it.
                TSBInteger.assign(0).fpcDeepCopy(res);
                UnlockedURLs = new TElStringList();
                try
                {
                    // For a resource-type ordinal other than 2 only the request URL is deleted;
                    // otherwise the whole subtree is collected first.
                    if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() != 2)
                        UnlockedURLs.add(FCurrentRequest.getURL());
                    else
                    {
                        TSBWebDAVDepth depth;
                        try
                        {
                            depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
                        }
                        catch (Exception ex)
                        {
                            // A Depth value that cannot be parsed falls back to wddInfinity unless
                            // the default handler asks for the exception to be rethrown.
                            if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
                                throw ex;
                            depth = TSBWebDAVDepth.wddInfinity;
                        }

                        // Only a depth with ordinal 2 is accepted for this kind of resource; any
                        // other depth ends the request with 400.
                        if (depth.fpcOrdinal() != 2)
                        {
                            TSBInteger.assign(400).fpcDeepCopy(res);
                            return;
                        }

                        UnlockedURLs.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()));
                        boolean failed;
                        try
                        {
                            // Recursive enumeration of every entry. Each entry URL is the request
                            // URL with a trailing slash plus the entry's full name, so request /a
                            // and file entry x gives /a/x. Directory entries also get a trailing
                            // slash, for example /a/d/.
                            if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", true, list) == 0)
                            {
                                int last = list.getCount() - 1;
                                for (int i = 0; i <= last; i++)
                                {
                                    String[] parts = new String[1];
                                    if (list.getItem(i).getFileType().fpcOrdinal() != 2)
                                    {
                                        ArrayHelper.initStrings(parts, 0);
                                        parts[0] = "";
                                        ArrayHelper.concat(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()), SBWebDAVCommon.urlFixSlashes(list.getItem(i).getFullName()), parts);
                                    }
                                    else
                                    {
                                        ArrayHelper.initStrings(parts, 0);
                                        parts[0] = "";
                                        String[] pieces = new String[3];
                                        ArrayHelper.initStrings(pieces, 0);
                                        pieces[0] = SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL());
                                        pieces[1] = SBWebDAVCommon.urlFixSlashes(list.getItem(i).getFullName());
                                        pieces[2] = "/";
                                        ArrayHelper.concatArray(parts, pieces);
                                    }
                                    xml = parts[0];

                                    UnlockedURLs.add(xml);
                                }
                                failed = false;
                            }
                            else
                            {
                                TSBInteger.assign(500).fpcDeepCopy(res);
                                failed = true;
                            }
                        }
                        finally
                        {
                            // list is freed whether enumeration succeeded or not, before the
                            // failure return below.
                            Object[] os = {list};
                            SBUtils.freeAndNil(os);
                            list = (TElVFSEntryInformationList) os[0];
                        }
                        if (failed)
                        {
                            return;
                        }
                        // The deletion order below is whatever TURLDeleteCompare defines, not the
                        // order of enumeration.
                        Collections.sort(UnlockedURLs, new TURLDeleteCompare());
                    }

                    if (FGlobalLockList != null)
                    {
                        ifh = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                        // Every enter(false) is paired with done() in the finally block, even if
                        // unlockURL throws.
                        FGlobalLockList.enter(false);
                        ArrayList GLLocked = null;
                        boolean unlocked;
                        try
                        {
                            String url = FCurrentRequest.getURL();
                            ArrayList[] lockedRef = new ArrayList[]{null};
                            TElWebDAVLock[] lockRef = new TElWebDAVLock[]{null};
                            int[] resRef = new int[]{res.value};
                            String[] xmlRef = new String[1];
                            ArrayHelper.initStrings(xmlRef, 0);
                            xmlRef[0] = FRespXML;
                            // unlockURL may set res and append to FRespXML through the one-element
                            // arrays, which are copied back right after the call.
                            unlocked = unlockURL(url, ifh, lockedRef, lockRef, resRef, xmlRef);
                            GLLocked = lockedRef[0];
                            res.value = resRef[0];
                            FRespXML = xmlRef[0];
                            if (!unlocked)
                            {
                                res.fpcDeepCopy(res);
                            }
                            else
                            {
                                // On success, locks from the returned list whose URL equals the
                                // request URL are dropped from the global lock list.
                                int last = GLLocked.getCount() - 1;
                                for (int i = 0; i <= last; i++)
                                {
                                    if (((TElWebDAVLock) GLLocked.getItem(i)).getURL().equals(FCurrentRequest.getURL()))
                                        FGlobalLockList.remove((TElWebDAVLock) GLLocked.getItem(i));
                                }
                            }
                        }
                        finally
                        {
                            FGlobalLockList.done();
                            Object[] os = {GLLocked};
                            SBUtils.freeAndNil(os);
                            GLLocked = (ArrayList) os[0];
                        }
                        // When unlocking fails, the response code is whatever unlockURL left in
                        // res.
                        if (!unlocked)
                            return;
                    }

                    int last = UnlockedURLs.getCount() - 1;
                    for (int i = 0; i <= last; i++)
                    {
                        TElWebDAVLock toRemove = urlLocked(UnlockedURLs.getString(i));
                        // A lock blocks deletion of this URL unless urlChild reports it as lying
                        // under the request URL. A blocked URL gets a 423 lock-token-submitted
                        // entry and is skipped, not deleted.
                        if ((toRemove != null) && !SBWebDAVCommon.urlChild(toRemove.getURL(), FCurrentRequest.getURL()))
                        {
                            String[] parts = new String[1];
                            ArrayHelper.initStrings(parts, 0);
                            parts[0] = FRespXML;
                            String[] pieces = new String[6];
                            ArrayHelper.initStrings(pieces, 0);
                            pieces[0] = FRespXML;
                            pieces[1] = "<d:response><d:href>";
                            pieces[2] = toRemove.getURL();
                            pieces[3] = "</d:href>";
                            pieces[4] = "<d:status>HTTP/1.1 423 Locked</d:status>";
                            pieces[5] = "<d:error><d:lock-token-submitted/></d:error></d:response>";
                            ArrayHelper.concatArray(parts, pieces);
                            FRespXML = parts[0];
                            continue;
                        }

                        // A failed delete adds a 500 entry for that URL but does not stop the
                        // remaining deletions.
                        if (resourceDelete(UnlockedURLs.getString(i), TSBInteger.assign(xerror)) != 0)
                        {
                            String[] parts = new String[1];
                            ArrayHelper.initStrings(parts, 0);
                            parts[0] = FRespXML;
                            String[] pieces = new String[5];
                            ArrayHelper.initStrings(pieces, 0);
                            pieces[0] = FRespXML;
                            pieces[1] = "<d:response><d:href>";
                            pieces[2] = UnlockedURLs.getString(i);
                            pieces[3] = "</d:href>";
                            pieces[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                            ArrayHelper.concatArray(parts, pieces);
                            FRespXML = parts[0];
                        }
                    }

                    // FRespXML may already hold text from unlockURL. Any collected entries turn
                    // the response into a 207 multistatus; with none, the reply is 204.
                    if ((FRespXML != null) && (FRespXML.length() > 0))
                    {
                        String[] parts = new String[1];
                        ArrayHelper.initStrings(parts, 0);
                        parts[0] = FRespXML;
                        String[] pieces = new String[3];
                        ArrayHelper.initStrings(pieces, 0);
                        pieces[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\">";
                        pieces[1] = FRespXML;
                        pieces[2] = "</d:multistatus>";
                        ArrayHelper.concatArray(parts, pieces);
                        FRespXML = parts[0];
                        TSBInteger.assign(207).fpcDeepCopy(res);
                    }
                    else
                        TSBInteger.assign(204).fpcDeepCopy(res);
                }
                finally
                {
                    Object[] os = {UnlockedURLs};
                    SBUtils.freeAndNil(os);
                    UnlockedURLs = (TElStringList) os[0];
                    String[] ifhRef = new String[1];
                    ArrayHelper.initStrings(ifhRef, 0);
                    ifhRef[0] = ifh;
                    SBUtils.releaseString(ifhRef);
                    String[] puRef = new String[1];
                    ArrayHelper.initStrings(puRef, 0);
                    puRef[0] = pu;
                    SBUtils.releaseString(puRef);
                }
            }
            finally
            {
                // Runs after every return inside the outer try, so the handler sees the final res
                // before doStatusCode sends it.
                if (FOnAfterRemoveResource.method.b != null)
                    FOnAfterRemoveResource.invoke(this, FCurrentRequest.getURL(), res);

                doStatusCode(TSBInteger.assign(res));
            }
        }
        catch (Throwable undeclared$)
        {
            // Checked exceptions are rethrown unchanged through rethrow$, so this method needs no
            // throws clause.
            throw rethrow$(undeclared$);
        }
    }
}
