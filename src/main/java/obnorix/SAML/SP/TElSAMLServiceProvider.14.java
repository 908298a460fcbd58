package obnorix.SAML.SP;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLStatusResponseType;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElSAMLSPSession FCurrentSession;
    protected ArrayList FIDPSingleSignOnServices;
    protected ArrayList FIDPSingleLogoutServices;
    protected ArrayList FIDPArtifactResolutionServices;
    protected ArrayList FIDPAttributeQueryServices;
    protected String FACS;

    /**
     * An out-of-range index is ignored without error.
     */
    public final void removeIDPArtifactResolutionService(int AIndex)
    {
        if (((AIndex >= 0)) && (FIDPArtifactResolutionServices.getCount() > AIndex))
            FIDPArtifactResolutionServices.removeAt(AIndex);
    }

    public final void removeIDPAttributeQueryService(int AIndex)
    {
        if (((AIndex >= 0)) && (FIDPAttributeQueryServices.getCount() > AIndex))
            FIDPAttributeQueryServices.removeAt(AIndex);
    }

    public final void removeIDPSingleLogoutService(int AIndex)
    {
        if (((AIndex >= 0)) && (FIDPSingleLogoutServices.getCount() > AIndex))
            FIDPSingleLogoutServices.removeAt(AIndex);
    }

    public final void removeIDPSingleSignOnService(int AIndex)
    {
        if (((AIndex >= 0)) && (FIDPSingleSignOnServices.getCount() > AIndex))
            FIDPSingleSignOnServices.removeAt(AIndex);
    }

    public final void processResponse() throws ClassNotFoundException
    {
        String AEndpointURL;
        TElSAMLStatusResponseType[] ASAMLResponse = {null};
        int[] AStatusCode = {0};
        int AQueryPos;

        TElDumper dumper = SBDumper.Dumper;
        // Ordinal 0 is taken as logging disabled, so the URL is not dumped.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] s1 = new String[1];
            ArrayHelper.initStrings(s1, 0);
            s1[0] = "";
            ArrayHelper.concatPair("FCurrentRequest URL: ", FCurrentRequest.getURL(), s1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", s1[0]);
        }

        // Strip the query string, if any
        AQueryPos = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
        if (AQueryPos < 1)
            AEndpointURL = FCurrentRequest.getURL();
        else
            AEndpointURL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, AQueryPos - 1);

        // The endpoint may match FACS as is or after being composed with FURL. On a mismatch the
        // session stage is left unchanged and the request gets a 400.
        if ((!SBStrUtils.stringEquals(FACS, AEndpointURL)) && (!SBStrUtils.stringEquals(FACS, SBXMLSAMLCommon.composeEndpointURL(FURL, AEndpointURL))))
        {
            String[] s1 = new String[1];
            ArrayHelper.initStrings(s1, 0);
            s1[0] = "";
            String[] parts = new String[3];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = "Response received at a wrong endpoint (";
            parts[1] = AEndpointURL;
            parts[2] = ")";
            ArrayHelper.concatAll(s1, parts);
            reportError(749596, s1[0], true, false);
            setResponseStatus(400);
            return ;
        }

        // The stage advances only after the endpoint check passes.
        changeSessionStage(TSBSAMLSPStage.spsResponseReceived);

        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0))
        {
            String[] s1 = new String[1];
            ArrayHelper.initStrings(s1, 0);
            s1[0] = "";
            ArrayHelper.concatPair("FCurrentSession AuthnRequestID: ", FCurrentSession.getAuthnRequestID(), s1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", s1[0]);
        }

        // The session's AuthnRequestID is passed as the expected request ID, with the ACS composed
        // against FURL. Results come back through the one-element arrays.
        loadResponse(FCurrentSession.getAuthnRequestID(), SBXMLSAMLCommon.composeEndpointURL(FURL, FACS), SBUtils.emptyArray(), ASAMLResponse, AStatusCode);

        if ((ASAMLResponse[0] != null) && (ASAMLResponse[0] instanceof TElSAMLResponseElement))
        {
            TElSAMLResponseElement SAMLResponseElement = (TElSAMLResponseElement)ASAMLResponse[0];
            try
            {
                processAssertions(SAMLResponseElement);
            }
            finally
            {
                // This cleanup runs even if processAssertions throws. In that case the exception
                // propagates, so the stage change and supplyResource below are skipped.
                if (SAMLResponseElement.getTag() != null)
                {
                    Object[] tagHolder = {SAMLResponseElement.getTag()};
                    SBUtils.freeAndNil(tagHolder);
                }
                Object[] elementHolder = {SAMLResponseElement};
                SBUtils.freeAndNil(elementHolder);
            }
            changeSessionStage(TSBSAMLSPStage.spsResourceSupplied);

            supplyResource();
        }
        else if (AStatusCode[0] > (int) 0)
            setResponseStatus(AStatusCode[0]);
        else
            setResponseStatus(400);
    }
}
