/*
 * Holds the shared settings and lifecycle of an SAML server that runs on top of the SSL server
 * base: endpoint URLs, cookie names, session limits, three certificate slots and a set of event
 * handlers. setURL parses the URL to fill the inherited FCommonName and FPort, and ensureKeysReady
 * then uses FCommonName as the subject of a self-signed certificate that fills any empty
 * certificate slot. Event handlers are never shared with callers; getters and setters copy them.
 * Metadata writing is left to subclasses through the abstract stream overload, which the file
 * overload wraps. Destroy releases the strings and owned objects before handing off to the base
 * teardown.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSLServer.TElSimpleSSLServer;

public abstract class TElSimpleSAMLServer extends TElSimpleSSLServer
{
    protected String FARS;
    protected TElSAMLMetadata FMetadata;
    protected String FURL;

    protected String FSLS;

    protected TElCustomCertStorage FSigningCertStorage;
    protected TElX509Certificate FSigningCertificate;
    protected TElX509Certificate FEncryptionCertificate;
    protected TElX509Certificate FMetaSigningCertificate;
    protected String FSessionCookieName;
    protected String FSAMLSessionCookieName;
    protected String FMetadataURL;
    protected boolean FSignMetadata;

    protected String FServerName;

    protected int FMaxIssueInstantTimeDiff;

    protected TSBSAMLAccessLevel FAccessLevel;

    protected int FSessionTTL;

    protected short FSLSBindings;

    protected short FARSBindings;

    protected TElCustomSessionManager FSessionMgr;

    /**
     * Every event field is created here and is never reassigned, so it is never null; the setters
     * copy into these instances instead of replacing them.
     */
    protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
    protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();

    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
    protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
    protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
    protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
    protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
    protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
    protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();

    /**
     * Releases the owned strings and objects, then tears down the base class; the base call comes
     * last so nothing above runs against a destroyed base.
     */
    @Override
    public void Destroy()
    {
        // Each helper takes a one-element array so it can replace the reference it was given; the
        // result is written back to the field so the field does not keep the old value.
        String[] urlHolder = new String[1];
        ArrayHelper.initArray(urlHolder, 0);
        urlHolder[0] = FURL;
        SBUtils.releaseString(urlHolder);
        FURL = urlHolder[0];
        String[] slsHolder = new String[1];
        ArrayHelper.initArray(slsHolder, 0);
        slsHolder[0] = FSLS;
        SBUtils.releaseString(slsHolder);
        FSLS = slsHolder[0];
        String[] sessionCookieHolder = new String[1];
        ArrayHelper.initArray(sessionCookieHolder, 0);
        sessionCookieHolder[0] = FSessionCookieName;
        SBUtils.releaseString(sessionCookieHolder);
        FSessionCookieName = sessionCookieHolder[0];
        String[] samlSessionCookieHolder = new String[1];
        ArrayHelper.initArray(samlSessionCookieHolder, 0);
        samlSessionCookieHolder[0] = FSAMLSessionCookieName;
        SBUtils.releaseString(samlSessionCookieHolder);
        FSAMLSessionCookieName = samlSessionCookieHolder[0];
        String[] metadataURLHolder = new String[1];
        ArrayHelper.initArray(metadataURLHolder, 0);
        metadataURLHolder[0] = FMetadataURL;
        SBUtils.releaseString(metadataURLHolder);
        FMetadataURL = metadataURLHolder[0];
        String[] serverNameHolder = new String[1];
        ArrayHelper.initArray(serverNameHolder, 0);
        serverNameHolder[0] = FServerName;
        SBUtils.releaseString(serverNameHolder);
        FServerName = serverNameHolder[0];

        // freeAndNil uses the same one-element-array pattern, so after each step the field holds
        // whatever the helper left in the slot.
        Object[] metadataHolder = {FMetadata};
        SBUtils.freeAndNil(metadataHolder);
        FMetadata = (TElSAMLMetadata) metadataHolder[0];
        Object[] signingHolder = {FSigningCertificate};
        SBUtils.freeAndNil(signingHolder);
        FSigningCertificate = (TElX509Certificate) signingHolder[0];
        Object[] encryptionHolder = {FEncryptionCertificate};
        SBUtils.freeAndNil(encryptionHolder);
        FEncryptionCertificate = (TElX509Certificate) encryptionHolder[0];
        Object[] metaSigningHolder = {FMetaSigningCertificate};
        SBUtils.freeAndNil(metaSigningHolder);
        FMetaSigningCertificate = (TElX509Certificate) metaSigningHolder[0];
        super.Destroy();
    }

    /**
     * Runs the base key setup first, then builds one self-signed certificate and puts it into
     * every certificate slot that is still null; slots that are already set are left untouched.
     */
    @Override
    public void ensureKeysReady()
    {
        TName Name = new TName();
        // The base keys are prepared before the SAML certificates are checked, so a failure in the
        // base stops here before any certificate is generated.
        super.ensureKeysReady();

        // A single certificate is generated only when at least one of the three slots is empty, so
        // a fully configured server never pays for key generation.
        if ((FSigningCertificate == null) || (FEncryptionCertificate == null) || (FMetaSigningCertificate == null))
        {
            TElX509CertificateEx cert = new TElX509CertificateEx(null);
            try
            {
                // Validity runs from now to one year later: a certificate made today expires on
                // the same day next year.
                cert.setValidFrom(SBUtils.dateTimeNow());
                cert.setValidTo(SBUtils.dateTimeAddYears(cert.getValidFrom(), 1));

                // FCommonName comes from setURL, so setURL must run before this method for the
                // generated subject to carry the server's host; otherwise it keeps whatever the
                // base class holds.
                Name.CommonName = FCommonName;
                Name.Country = "US";
                Name.Organization = "Sample Vendor";
                Name.EMailAddress = "contact@vendor.example";

                // Issuer and subject are the same name, which is what makes the certificate
                // self-signed.
                cert.setIssuer(Name);
                cert.setSubject(Name);

                cert.getExtensions().getKeyUsage().setKeyAgreement(true);
                cert.getExtensions().getKeyUsage().setDigitalSignature(true);
                cert.getExtensions().getKeyUsage().setKeyEncipherment(true);
                cert.getExtensions().getKeyUsage().setDataEncipherment(true);
                cert.getExtensions().getKeyUsage().setNonRepudiation(true);
                cert.getExtensions().getKeyUsage().setKeyCertSign(true);
                // The bit is ORed into the existing mask, so extensions the mask already marks as
                // included stay included.
                cert.getExtensions().setIncluded(cert.getExtensions().getIncluded() | 4);

                cert.generate(8, 64);
                // The same certificate object is passed to each empty slot, so a server that
                // starts with no certificates signs, encrypts and signs metadata with one key
                // pair.
                if (FSigningCertificate == null)
                    setSigningCertificate(cert);
                
                if (FEncryptionCertificate == null)
                    setEncryptionCertificate(cert);
                
                if (FMetaSigningCertificate == null)
                    setMetaSigningCertificate(cert);
            }
            finally
            {
                // The local certificate is released whether generation and assignment succeed or
                // throw; if generate throws, no slot is changed.
                Object[] certHolder = {cert};
                SBUtils.freeAndNil(certHolder);
                cert = (TElX509CertificateEx) certHolder[0];
            }

        }
    }

    /**
     * Sets defaults; FARS, FSLS, FMetadata, the certificates and the session manager stay null
     * until set, and FURL starts as the empty string rather than null.
     */
    public TElSimpleSAMLServer()
    {
        super();
        FURL = SBStrUtils.EmptyString;
        FSessionCookieName = "SBBSESSION";
        FSAMLSessionCookieName = "SBBSAMLSESSION";
        FMetadataURL = "/sp/metadata";
        FSignMetadata = false;
        FServerName = "ObnoRix SAML Server";
        // FMaxIssueInstantTimeDiff starts at 30000 and FSessionTTL at 2*60*60*1000 = 7,200,000,
        // which fits easily in an int.
        FMaxIssueInstantTimeDiff = 30000;
        FAccessLevel = TSBSAMLAccessLevel.salDomain;
        FSessionTTL = 2 * 60 * 60 * 1000;
        FSLSBindings = (short) 56;
        FARSBindings = (short) 2;
    }


    public TSBSAMLAccessLevel getAccessLevel()
    {
        return FAccessLevel;
    }

    /**
     * Returns null until setArtifactResolutionService is called, because the constructor leaves
     * the field unset.
     */
    public String getArtifactResolutionService()
    {
        return FARS;
    }

    public short getArtifactResolutionServiceBindings()
    {
        return FARSBindings;
    }

    public TElX509Certificate getEncryptionCertificate()
    {
        return FEncryptionCertificate;
    }

    public int getMaxIssueInstantTimeDiff()
    {
        return FMaxIssueInstantTimeDiff;
    }

    public TElX509Certificate getMetaSigningCertificate()
    {
        return FMetaSigningCertificate;
    }

    public String getMetadataURL()
    {
        return FMetadataURL;
    }

    /**
     * Returns a new event filled by a deep copy, so changing the returned object does not change
     * the handler this server uses; setOnBeforeBindingUse is needed to apply a change. The other
     * event getters follow the same pattern.
     */
    public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
    {
        TSBSAMLBeforeBindingUseEvent newEvent = new TSBSAMLBeforeBindingUseEvent();
        FOnBeforeBindingUse.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
    {
        TSBSAMLBeforeHTTPSClientUseEvent newEvent = new TSBSAMLBeforeHTTPSClientUseEvent();
        FOnBeforeHTTPSClientUse.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
    {
        TSBSAMLBeforeHTTPSServerUseEvent newEvent = new TSBSAMLBeforeHTTPSServerUseEvent();
        FOnBeforeHTTPSServerUse.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
    {
        TSBSAMLBindingXMLPreparedEvent newEvent = new TSBSAMLBindingXMLPreparedEvent();
        FOnBindingXMLPreparedEvent.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLLogoutEvent getOnLogout()
    {
        TSBSAMLLogoutEvent newEvent = new TSBSAMLLogoutEvent();
        FOnLogout.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared()
    {
        TSBSAMLMetadataPreparedEvent newEvent = new TSBSAMLMetadataPreparedEvent();
        FOnMetadataPrepared.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLRequestPreparedEvent getOnRequestPrepared()
    {
        TSBSAMLRequestPreparedEvent newEvent = new TSBSAMLRequestPreparedEvent();
        FOnRequestPrepared.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLRequestReceivedEvent getOnRequestReceived()
    {
        TSBSAMLRequestReceivedEvent newEvent = new TSBSAMLRequestReceivedEvent();
        FOnRequestReceived.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLResponderErrorEvent getOnResponderError()
    {
        TSBSAMLResponderErrorEvent newEvent = new TSBSAMLResponderErrorEvent();
        FOnResponderError.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLResponsePreparedEvent getOnResponsePrepared()
    {
        TSBSAMLResponsePreparedEvent newEvent = new TSBSAMLResponsePreparedEvent();
        FOnResponsePrepared.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLResponseReceivedEvent getOnResponseReceived()
    {
        TSBSAMLResponseReceivedEvent newEvent = new TSBSAMLResponseReceivedEvent();
        FOnResponseReceived.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode()
    {
        TSBSAMLResponseStatusCodeEvent newEvent = new TSBSAMLResponseStatusCodeEvent();
        FOnResponseStatusCode.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLSessionEvent getOnSessionCreate()
    {
        TSBSAMLSessionEvent newEvent = new TSBSAMLSessionEvent();
        FOnSessionCreate.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public TSBSAMLSessionEvent getOnSessionDestroy()
    {
        TSBSAMLSessionEvent newEvent = new TSBSAMLSessionEvent();
        FOnSessionDestroy.fpcDeepCopy(newEvent);
        return newEvent;
    }

    public String getSAMLSessionCookieName()
    {
        return FSAMLSessionCookieName;
    }

    public String getServerName()
    {
        return FServerName;
    }

    public String getSessionCookieName()
    {
        return FSessionCookieName;
    }

    /**
     * Returns the stored reference itself, not a copy, and null until setSessionManager is called.
     */
    public TElCustomSessionManager getSessionManager()
    {
        return FSessionMgr;
    }

    public int getSessionTTL()
    {
        return FSessionTTL;
    }

    public boolean getSignMetadata()
    {
        return FSignMetadata;
    }

    public TElCustomCertStorage getSigningCertStorage()
    {
        return FSigningCertStorage;
    }

    /**
     * Null until a certificate is set here or ensureKeysReady fills the slot.
     */
    public TElX509Certificate getSigningCertificate()
    {
        return FSigningCertificate;
    }

    public String getSingleLogoutService()
    {
        return FSLS;
    }

    public short getSingleLogoutServiceBindings()
    {
        return FSLSBindings;
    }

    /**
     * Returns exactly the string passed to setURL, unparsed; the parsed host and port live in the
     * inherited fields.
     */
    public String getURL()
    {
        return FURL;
    }

    /**
     * Opens the named file, passes it to the abstract stream overload, and releases the file
     * stream even if writing throws, so the file handle is not left open.
     */
    public final void saveMetadata(String fileName)
    {
        TElFileStream fs = new TElFileStream(fileName, "rw", false);
        try
        {
            saveMetadata(fs);
        }
        finally
        {
            Object[] streamHolder = {fs};
            SBUtils.freeAndNil(streamHolder);
            fs = (TElFileStream) streamHolder[0];
        }
    }

    /**
     * Subclasses decide the metadata content; the file overload above only supplies and closes the
     * stream.
     */
    public abstract void saveMetadata(TElStream stream);

    public void setAccessLevel(TSBSAMLAccessLevel value)
    {
        FAccessLevel = value;
    }

    public void setArtifactResolutionService(String value)
    {
        FARS = value;
    }

    /**
     * The current certificate goes in through a one-element array so
     * SBXMLSAMLCommon.setCertificate can replace or release it; the field takes whatever the
     * helper leaves there. setSigningCertificate and setMetaSigningCertificate work the same way.
     */
    public final void setEncryptionCertificate(TElX509Certificate value)
    {
        TElX509Certificate[] localValue = {FEncryptionCertificate};
        SBXMLSAMLCommon.setCertificate(localValue, value);
        FEncryptionCertificate = localValue[0];
    }

    public void setMaxIssueInstantTimeDiff(int value)
    {
        FMaxIssueInstantTimeDiff = value;
    }

    public final void setMetaSigningCertificate(TElX509Certificate value)
    {
        TElX509Certificate[] localValue = {FMetaSigningCertificate};
        SBXMLSAMLCommon.setCertificate(localValue, value);
        FMetaSigningCertificate = localValue[0];
    }

    public void setMetadataURL(String value)
    {
        FMetadataURL = value;
    }

    /**
     * Copies the handler into the existing field instead of storing the caller's object, so later
     * changes to value do not reach this server; a null value throws NullPointerException because
     * fpcDeepCopy is called on it. The other event setters behave the same way.
     */
    public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent value)
    {
        value.fpcDeepCopy(FOnBeforeBindingUse);
    }

    public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value)
    {
        value.fpcDeepCopy(FOnBeforeHTTPSClientUse);
    }

    public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent value)
    {
        value.fpcDeepCopy(FOnBeforeHTTPSServerUse);
    }

    public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent value)
    {
        value.fpcDeepCopy(FOnBindingXMLPreparedEvent);
    }

    public void setOnLogout(TSBSAMLLogoutEvent value)
    {
        value.fpcDeepCopy(FOnLogout);
    }

    public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent value)
    {
        value.fpcDeepCopy(FOnMetadataPrepared);
    }

    public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent value)
    {
        value.fpcDeepCopy(FOnRequestPrepared);
    }

    public void setOnRequestReceived(TSBSAMLRequestReceivedEvent value)
    {
        value.fpcDeepCopy(FOnRequestReceived);
    }

    public void setOnResponderError(TSBSAMLResponderErrorEvent value)
    {
        value.fpcDeepCopy(FOnResponderError);
    }

    public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent value)
    {
        value.fpcDeepCopy(FOnResponsePrepared);
    }

    public void setOnResponseReceived(TSBSAMLResponseReceivedEvent value)
    {
        value.fpcDeepCopy(FOnResponseReceived);
    }

    public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent value)
    {
        value.fpcDeepCopy(FOnResponseStatusCode);
    }

    public void setOnSessionCreate(TSBSAMLSessionEvent value)
    {
        value.fpcDeepCopy(FOnSessionCreate);
    }

    public void setOnSessionDestroy(TSBSAMLSessionEvent value)
    {
        value.fpcDeepCopy(FOnSessionDestroy);
    }

    public void setSAMLSessionCookieName(String value)
    {
        FSAMLSessionCookieName = value;
    }

    public void setServerName(String value)
    {
        FServerName = value;
    }

    public void setSessionCookieName(String value)
    {
        FSessionCookieName = value;
    }

    /**
     * Stores the caller's object by reference, with no copy and no release of a previous manager.
     */
    public void setSessionManager(TElCustomSessionManager value)
    {
        FSessionMgr = value;
    }

    public void setSessionTTL(int value)
    {
        FSessionTTL = value;
    }

    public void setSignMetadata(boolean value)
    {
        FSignMetadata = value;
    }

    public void setSigningCertStorage(TElCustomCertStorage value)
    {
        FSigningCertStorage = value;
    }

    public final void setSigningCertificate(TElX509Certificate value)
    {
        TElX509Certificate[] localValue = {FSigningCertificate};
        SBXMLSAMLCommon.setCertificate(localValue, value);
        FSigningCertificate = localValue[0];
    }

    public void setSingleLogoutService(String value)
    {
        FSLS = value;
    }

    public void setSingleLogoutServiceBindings(short value)
    {
        FSLSBindings = value;
    }

    /**
     * Splits the URL into its parts, keeps the host as the common name and the port as an int, and
     * stores the raw string as FURL.
     */
    public void setURL(String value)
    {
        TName uri = new TName();
        // Every out-parameter starts as an empty string or zero, so a part that parseURL does not
        // fill is still defined.
        String[] schemeHolder = new String[1];
        ArrayHelper.initArray(schemeHolder, 0);
        schemeHolder[0] = "";
        String[] userHolder = new String[1];
        ArrayHelper.initArray(userHolder, 0);
        userHolder[0] = "";
        String[] pwdHolder = new String[1];
        ArrayHelper.initArray(pwdHolder, 0);
        pwdHolder[0] = "";
        String[] hostHolder = new String[1];
        ArrayHelper.initArray(hostHolder, 0);
        hostHolder[0] = "";
        short[] portHolder = new short[1];
        portHolder[0] = (short)0;
        String[] pathHolder = new String[1];
        ArrayHelper.initArray(pathHolder, 0);
        pathHolder[0] = "";
        String[] searchHolder = new String[1];
        ArrayHelper.initArray(searchHolder, 0);
        searchHolder[0] = "";
        String[] hashHolder = new String[1];
        ArrayHelper.initArray(hashHolder, 0);
        hashHolder[0] = "";
        // Only the host and port results are used below; the scheme, user, password, path, query
        // and fragment are parsed and then dropped.
        SBStrUtils.parseURL(value, true, schemeHolder, userHolder, pwdHolder, hostHolder, portHolder, pathHolder, searchHolder, hashHolder);
        String schemeHost = hostHolder[0];
        // the port comes back as an unsigned 16-bit value
        int port = portHolder[0] & 0xffff;
        // This host becomes the subject common name of any certificate that ensureKeysReady
        // generates later.
        FCommonName = schemeHost;

        // FURL and FPort are assigned after parsing, so a parse that throws leaves both unchanged;
        // FCommonName, however, is set just before them.
        FURL = value;
        FPort = port;
    }
}
