package obnorix.SAML.SP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 *  The <b>TElSAMLServiceProvider</b> class implements SAML Service Provider functionality.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

    /**
     *  Sends a SAML request and receives a response.
     *  @param ARequest A SAML request object.
     * @return The request result holding the response document and the parsed status response,
     * or null if the IDP has no suitable endpoint or the HTTP status is not 2xx.
     * <p></p>
     * The request is serialized with the SOAP binding and posted over HTTPS to the IDP endpoint
     * returned by getIDPAQS.
     */
    public final TElSAMLRequestResult sendRequest(TElSAMLRequestAbstractType ARequest) 
    {
        try
        {
        TElXMLDOMDocument reqDoc = null;
        String req = "";
        String rsp = "";
        TElHTTPSClient client = null;
        TElSAMLBinding binding = null;
        TElSAMLEndpoint endpoint = null;
        TElSAMLStatusResponseType samlResponse = null;
        TElXMLDOMDocument xmlResponse = null;
        TElSAMLRequestResult result = null;
        boolean fault;
        TElMemoryStream memStrm = null;
        String tmpStr = "";
        byte[] tmp = null;

        result = null;
        fault = true;
        rsp = "";
        client = null;
        // With no endpoint, null is returned before anything is allocated.
        endpoint = getIDPAQS((short)2);
        if (null == endpoint)
            return result;

        xmlResponse = null;
        samlResponse = null;

        reqDoc = new TElXMLDOMDocument();
        try
        {
            reqDoc.appendChild(ARequest.saveToXML(reqDoc));

            binding = new TElSAMLSOAPBinding();
            try
            {
                ((TElSAMLSOAPBinding)binding).setOnXMLPrepared(FOnBindingXMLPrepared);

                // The handler runs before saveRequest, so whatever it sets on the binding shapes
                // the outgoing text.
                if (FOnBeforeBindingUse.method.target != null)
                    FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                req = ((TElSAMLSOAPBinding)binding).saveRequest(reqDoc);
            }
            finally
            {
                // The helper frees the object through a one-element array so it can null the slot,
                // and the local is then reassigned from that slot.
                Object[] tempObject = {binding};
                SBUtils.freeAndNil(tempObject);
                binding = (TElSAMLBinding)tempObject[0];
            }
        }
        finally
        {
            // The request document is freed whether or not serialization succeeded; only the
            // serialized text in req is needed from here on.
            Object[] tempObject2 = {reqDoc};
            SBUtils.freeAndNil(tempObject2);
            reqDoc = (TElXMLDOMDocument)tempObject2[0];
        }

        client = new TElHTTPSClient();
        try
        {
            memStrm = new TElMemoryStream();
            try
            {
                // Server certificate checks go to this object's doCertificateValidate, looked up
                // by name and parameter types, so renaming that method or changing its signature
                // breaks the lookup.
                client.setOnCertificateValidate(
                        new TSBCertificateValidateEvent(this, "doCertificateValidate",
                                new Class[] {
                                        DestructibleObject.class,
                                        TElX509Certificate.class,
                                        TElX509CertificateValidateResult.class
                                }));

                // The response body is written into memStrm, which is read back once the post
                // returns.
                client.setOutputStream(memStrm);

                client.getRequestHeaders().add(STR1);
                client.getRequestHeaders().add(STR5);
                client.getRequestHeaders().add(STR2);

                client.getRequestParameters().setContentType(STR4);

                // The handler runs after the default headers and content type are set, so it can
                // see or replace them before the post.
                if (FOnBeforeHTTPSClientUse.method.target != null)
                    FOnBeforeHTTPSClientUse.invoke(this, client);

                int res = client.post(endpoint.getLocation(), req);

                // The request text is released as soon as it has been sent.
                String[] reqRef = new String[1];
                ArrayHelper.clearStringAt(reqRef, 0);
                reqRef[0] = req;
                SBUtils.releaseString(reqRef);
                // Integer division means any status from 200 to 399 gives 1 and goes on, so
                // 204/200 = 1 is read as a response while 404/200 = 2 returns null.
                if ((res / 200) != 1)
                    return result;

                binding = new TElSAMLSOAPBinding();
                try
                {
                    ((TElSAMLSOAPBinding)binding).setOnXMLReceived(FOnBindingXMLReceived);
                    if (FOnBeforeBindingUse.method.target != null)
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);

                    // The client left the position at the end of what it wrote, so it is rewound
                    // before reading.
                    memStrm.setPosition(0);
                    tmpStr = SBXMLSAMLCore.streamToStr(memStrm);
                    rsp = ((TElSAMLSOAPBinding)binding).loadResponse(tmpStr);
                    String[] tmpStrRef = new String[1];
                    ArrayHelper.clearStringAt(tmpStrRef, 0);
                    tmpStrRef[0] = tmpStr;
                    SBUtils.releaseString(tmpStrRef);
                } finally 
                {
                    Object[] tempObject3 = {binding};
                    SBUtils.freeAndNil(tempObject3); // To prevent memory leaks.
                    binding = (TElSAMLBinding)tempObject3[0];
                }
                fault = false;
            } finally 
            {
                // The stream is freed before the client that wrote into it.
                Object[] tempObject4 = {memStrm};
                SBUtils.freeAndNil(tempObject4);
                memStrm = (TElMemoryStream)tempObject4[0];
            }
        } 
        finally 
        {
            Object[] tempObject9 = {client};
            SBUtils.freeAndNil(tempObject9);
            client = (TElHTTPSClient)tempObject9[0];
        }

        if (fault)
            return result;

        xmlResponse = new TElXMLDOMDocument();
        try
        {
            memStrm = new TElMemoryStream();
            try
            {
                // The response text is re-encoded as UTF-8 for the XML parser; a null array writes
                // zero bytes.
                tmp = SBStrUtils.strToUTF8(rsp);
                memStrm.write(tmp, 0, (tmp != null ? tmp.length : 0));
                memStrm.setPosition(0);
                byte[][] tmpRef = new byte[1][];
                ArrayHelper.clearBytesAt(tmpRef, 0);
                tmpRef[0] = tmp;
                SBUtils.releaseArray(tmpRef);
                String[] rspRef = new String[1];
                ArrayHelper.clearStringAt(rspRef, 0);
                rspRef[0] = rsp;
                SBUtils.releaseString(rspRef);
                xmlResponse.loadFromStream(memStrm);
                // The response object is created from the request, so its type follows the request
                // that was sent.
                samlResponse = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, ARequest);

                samlResponse.loadFromXML(xmlResponse.getDocumentElement());
                result = new TElSAMLRequestResult(xmlResponse, samlResponse);
            } 
            finally 
            {
                Object[] tempObject5 = {memStrm};
                SBUtils.freeAndNil(tempObject5);
                memStrm = (TElMemoryStream)tempObject5[0];
            }
        }
        catch (Throwable e)
        {
            // On success the document and the response are owned by the result.
            Object[] tempObject6 = {samlResponse};
            SBUtils.freeAndNil(tempObject6);
            samlResponse = (TElSAMLStatusResponseType)tempObject6[0];

            Object[] tempObject7 = {xmlResponse};
            SBUtils.freeAndNil(tempObject7);
            xmlResponse = (TElXMLDOMDocument)tempObject7[0];

            // result is still null unless the result constructor finished before the exception.
            Object[] tempObject8 = {result};
            SBUtils.freeAndNil(tempObject8);
            result = (TElSAMLRequestResult)tempObject8[0];
            throw e;
        }

        return result;
        }
        catch (Throwable undeclared$)
        {
            // Any Throwable, checked ones included, passes through rethrow$, so the method
            // declares no throws clause.
            throw rethrow$(undeclared$);
        }
    }

    private static final String STR1 = "SOAPAction: http://www.oasis-open.org/committees/security" ;
    private static final String STR2 = "Pragma: no-cache" ;
    private static final String STR4 = "application/soap+xml; charset=utf-8" ;
    private static final String STR5 = "Cache-Control: no-cache, no-store" ;
}
