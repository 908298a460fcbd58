package obnorix.DAV.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVACL;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.Client.TSBHTTPDynamicDataNeededEvent;
import obnorix.HTTP.Client.TSBHTTPRedirectionEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;

/**
 * WebDAV client layered over a TElHTTPSWebDAVClient, which must be assigned before any request
 * method or setBaseURL is called; otherwise they raise error 178435.
 */
public class TElWebDAVClient extends TSBBaseObject {

    protected String FBaseURL;
    protected String FOwner;
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected boolean FIncludeBackLinks;
    protected boolean FEncodeURL;
    protected boolean FAuthenticated;
    protected boolean FSupportsACL;
    protected TElWebDAVPrincipal FCurrentUserPrincipal;
    protected boolean FServerFeaturesDetected;
    protected TElStringList FAddressBookURLs;
    protected String FServerURL;
    protected boolean FAllowHashSignInURL;

    protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();

    protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();

    protected TSBDataEvent FOnData = new TSBDataEvent();

    protected boolean FUseOptionsForExistenceCheck;

    public final void readCurrentUserPrincipal(){
        int i;
        int j;
        TElWebDAVPropertyInfo prop;
        TElWebDAVPrincipalList principals;
        String URL;
        TElWebDAVObjectList objs;
        TElWebDAVStorageObject obj;
        prop = readProperty(FBaseURL,"current-user-principal");
        if (prop != null){
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop NS: " + prop.getNS());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Name: " + prop.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Value: " + prop.getValue());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Status: " + prop.getStatus());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Hrefs: " + SBStrUtils.intToStr(prop.getHrefs().getCount()));
                for (i = 0; i < prop.getHrefs().getCount(); i++){
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                            "DAVClient",
                            "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                            prop.getHrefs().getString(i));
                }
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),
                        "DAVClient",
                        "SBWebDAVClient","TElWebDAVClient","ReadCurrentUserPrincipal",
                        "Prop Description: " + prop.getDescription());
            }
            // Continues only when the value has no "unauthenticated" (a result below 1 is taken as
            // not found) and exactly one href is returned; otherwise the principal stays unset and
            // server features are not detected here.
            if ((SBStrUtils.stringIndexOf(prop.getValue(),"unauthenticated") < 1) && (prop.getHrefs().getCount()==1)){
                principals = new TElWebDAVPrincipalList();
                try{
                    listPrincipals(getFullURL(prop.getHrefs().getString(0)),principals, TSBWebDAVDepth.wddZero);
                    if (principals.getCount()==1){
                        // Cloned because the list and its items are freed in the finally block
                        // below.
                        FCurrentUserPrincipal = principals.getObject(0).clonePrincipal();
                        FAuthenticated = true;
                        for (i = 0; i < FCurrentUserPrincipal.getAddressbookHomeSet().getCount(); i++){
                            objs = new TElWebDAVObjectList();
                            try{
                                URL = getFullURL(FCurrentUserPrincipal.getAddressbookHomeSet().getString(i));
                                // Depth one returns the home set itself plus its direct children.
                                list(URL, objs, TSBWebDAVDepth.wddOne, false);
                                SBUtils.releaseString(new String[]{URL});
                                for (j = 0; j < objs.getCount(); j++){
                                    obj = objs.getObject(j);
                                    // Only child collections become address book URLs; plain
                                    // resources and back links are skipped.
                                    if ((obj.getCollection()) && (!obj.getBackLink()))
                                        FAddressBookURLs.add(obj.getFullURL());
                                }

                            } finally {
                                SBUtils.freeAndNil(new Object[]{objs});
                            }
                        }

                    }

                } finally {
                    SBUtils.freeAndNil(new Object[]{principals});
                }
                // Server feature detection runs once per client, however often the principal is
                // read again.
                if (!FServerFeaturesDetected){
                    detectServerFeatures();
                    FServerFeaturesDetected = true;
                }
            }

        }
    }
    public final void refreshLock(String URL,  TElWebDAVLock ALock) {
        TElMemoryStream HTTPResPayload ;
        String LockToken;
        int HTTPResult;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        HTTPResPayload = new TElMemoryStream();
        try
        {
            FHTTPSWebDAVClient.setOutputStream(HTTPResPayload);
            // The existing lock token goes in the If header so the server refreshes that lock
            // rather than creating a new one.
            LockToken = ALock.getToIfHeader();
            // The response body is collected only to be freed; success is judged by the status
            // code alone.
            HTTPResult = FHTTPSWebDAVClient.lock(urlEncodeInt(URL), LockToken, "", TSBWebDAVLockScope.wlsExclusive, TSBWebDAVDepth.wddInfinity, 0);
            if (!(SBWebDAVClient.httpSuccess(HTTPResult)))
                throw new EElWebDAVClientError(178441, HTTPResult, "HTTP error", HTTPResult);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{HTTPResPayload});
        }
    }

    public final void setAcl(String URL, TElWebDAVACL AACL) {
        TElWebDAVError WebDAVError;
        int i;
        TElStream payload;
        TElXMLDOMDocument Document;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        // Protected and inherited ACEs may not be sent.
        for (i = 0; i <= AACL.getCount() - 1; i++) {
            // The whole ACL is checked before any request, so one protected or inherited ACE stops
            // the call with nothing sent.
            if (AACL.getACE(i).get_Protected() || AACL.getACE(i).get_Inherited())
            {
                throw new EElWebDAVClientError(178440, "Protected and inherited ACEs can't be used in ACL change request");
            }
        }

        payload = new TElMemoryStream();
        WebDAVError = new TElWebDAVError();
        try
        {
            // Send request.
            FHTTPSWebDAVClient.setOutputStream(payload);
            // A non-200 status with a body is parsed as a DAV error element and raised as 178439.
            if ((FHTTPSWebDAVClient.acl(urlEncodeInt(URL), AACL) != 200) && (SBStreams.streamSize(payload) > 0)) {
                Document = new TElXMLDOMDocument();
                try {
                    // The HTTP client left the stream positioned at its end, so it is rewound
                    // before parsing.
                    payload.setPosition(0);
                    Document.loadFromStream(payload);
                    WebDAVError.loadFromXML(Document.getDocumentElement());
                } finally {
                    SBUtils.freeAndNil(new Object[]{Document});
                }
                throw new EElWebDAVClientError(178439, "Precondition failed: %s: %s", WebDAVError.getNS(), WebDAVError.getValue());
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{WebDAVError});
            SBUtils.freeAndNil(new Object[]{payload});
        }
    }


    public void setAllowHashSignInURL(boolean FValue){
        FAllowHashSignInURL = FValue;
    }

    public final void setBaseURL(String ABaseURL){
        String[] Scheme = {""};
        String[] User = {""};
        String[] Password = {""};
        String[] Host = {""};
        short[] Port = {(short) 0};
        String[] Path = {""};
        String[] Query = {""};
        String[] Fragment = {""};
        int PortValue;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        // Add a scheme when the URL has none.
        ABaseURL = SBStrUtils.stringTrim(ABaseURL);
        // The case-insensitive "http" prefix also matches "https"; with no scheme, SSLEnabled
        // decides which one is added.
        if (!(SBStrUtils.stringStartsWith(ABaseURL, "http", true)))
            if (FHTTPSWebDAVClient.getSSLEnabled()) {
                ABaseURL = "https://" + ABaseURL;
            } else {
                ABaseURL = "http://" + ABaseURL;
            }

        // Passed on before any request below, so requests from this call already use the setting.
        FHTTPSWebDAVClient.setAllowHashSignInURL(FAllowHashSignInURL);

        // The base URL is stored with a trailing slash so relative paths can be appended to it.
        FBaseURL = SBWebDAVClient.addSlash(ABaseURL);

        SBStrUtils.parseURL(FBaseURL, true, Scheme, User, Password, Host, Port, Path, Query, Fragment);
        // The port arrives as a signed short; masking restores the unsigned value, e.g. 65535
        // stored as -1 reads back as 65535.
        PortValue = Port[0] & 0xffff;
        FServerURL = Scheme[0] + "://" + Host[0];

        if (PortValue == 0)
        {
            if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(Scheme[0]), "https"))
                FServerURL = FServerURL + ":443";
        }
        else
            FServerURL = FServerURL + ":" + SBStrUtils.intToStr(PortValue);

        try
        {
            readBaseParameters();
        }
        catch (EObnoRixError acAccessDenied)
        {
            // Only authorization failures propagate; other library errors fall through to the ACL
            // check below.
            if (SBWebDAVClient.unauthorized(acAccessDenied))
                throw acAccessDenied;
        }
        catch (Exception e)
        {
            // Any other exception the handler does not rethrow still leads to reading the
            // principal, whether or not ACL support was detected.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
            readCurrentUserPrincipal();
            return;
        }

        // Read current user principal at last
        if (!(FSupportsACL))
            return;
        readCurrentUserPrincipal();
    }

    public void setEncodeURL(boolean FValue){
        FEncodeURL = FValue;
    }

    public final void setFileSystemAdapter(TElCustomFileSystemAdapter FValue){
        FFileSystemAdapter = FValue ;
    }

    public final void setHTTPSWebDAVClient(TElHTTPSWebDAVClient FValue){
        FHTTPSWebDAVClient = FValue ;
        // Redirections from the HTTP client are routed to this object's doRedirection, replacing
        // any handler set on that client.
        if (FValue != null)
            FValue.setOnRedirection(new TSBHTTPRedirectionEvent(this, "doRedirection", new Class[]{DestructibleObject.class, String.class, TSBString.class, TSBBoolean.class}));
    }

    public void setIncludeBackLinks(boolean FValue){
        FIncludeBackLinks = FValue;
    }

    public void setOnData(TSBDataEvent FValue){
        FValue.fpcDeepCopy(FOnData);
    }

    public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent FValue){
        FValue.fpcDeepCopy(FOnDynamicDataNeeded);
    }

    public void setOnRedirection( TSBHTTPRedirectionEvent FValue){
        FValue.fpcDeepCopy(FOnRedirection);
    }

    public void setOwner(String FValue){
        FOwner = FValue;
    }


    public void setUseOptionsForExistenceCheck(boolean FValue){
        FUseOptionsForExistenceCheck = FValue;
    }

    public final void supportedPrivilegeSet(String URL, TElWebDAVSupportedPrivilegeSet ASet) {
        TElWebDAVPropertyInfoList PropInfos;
        TElWebDAVPropertyInfo PropInfo;
        TElXMLDOMDocument Document;

        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

        PropInfos = new TElWebDAVPropertyInfoList();
        try
        {
            PropInfos.add(new TElWebDAVPropertyInfo("DAV:", "supported-privilege-set", ""));
            readProperties(URL, PropInfos);
            // Item 0 is the single property requested above; its status must pass before its value
            // is parsed.
            PropInfo = PropInfos.getItem(0);
            if (!(SBWebDAVCommon.checkStatusCode(PropInfo.getStatus())))
                throw new EElWebDAVClientError(178436, "Status code error: %s", PropInfo.getStatus());
            Document = new TElXMLDOMDocument();
            try
            {
                ASet.loadFromXML(SBXMLUtils.parseElementFromXMLString(PropInfo.getValue(), Document));
           }
            finally
            {
                SBUtils.freeAndNil(new Object[]{Document});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{PropInfos});
        }
    }

    public final String urlEncodeInt(String S) {
        String result;

        result = "";
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient",  "URLEncodeInt", "S: " + S);
        // With encoding off the URL is passed through unchanged; with it on, handling of '#'
        // follows FAllowHashSignInURL.
        if (FEncodeURL)
            result = SBWebDAVCommon.urlEncodeEx(S, FAllowHashSignInURL);
        else
            result = S;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient",  "URLEncodeInt", "Result: " + result);

        return result;
    }

}
