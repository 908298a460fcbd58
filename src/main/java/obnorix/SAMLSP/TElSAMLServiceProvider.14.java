package obnorix.SAMLSP;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLServiceProvider extends obnorix.Base.TElTransportControlBase
{
	protected obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent();
	
	protected obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent();

	protected obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent(); 


	/**
	 * Sends the request to the endpoint from getIDPAQS over SOAP and returns the parsed response.
	 * Returns null when there is no endpoint or when the HTTP status fails the check below. On
	 * success the caller owns the returned result.
	 */
	public final TElSAMLRequestResult sendRequest(obnorix.SAMLCommon.TElSAMLRequestAbstractType request)
	{
		try
		{
			TElSAMLRequestResult result;
			TElSAMLEndpoint endpoint;
			String message;
			TElXMLDOMDocument xdoc;
			TElSAMLSOAPBinding b;
			TElHTTPSClient client;
			int l;
			String soap;
			TElStream stream;
			TElSAMLStatusResponseType r;
			TElXMLDOMDocument xdoc2;

			result = null;
			endpoint = getIDPAQS((short)2);
			if (endpoint == null) 
				return result;

			xdoc = new TElXMLDOMDocument();
			try
			{
				// The document is freed as soon as the binding has turned it into text, so only
				// the message string lives on.
				xdoc.appendChild(request.saveToXML(xdoc));

				b = new TElSAMLSOAPBinding();
				try
				{
					b.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
					// The hook runs only when a handler is assigned. The mode lets the handler
					// tell this outgoing use apart from the incoming one below.
					if (FOnBeforeBindingUse.method.code != null)
						FOnBeforeBindingUse.invoke(this, b, obnorix.SAMLCommon.TSBSAMLBindingMode.sbmOutgoingRequest);
					message = b.saveRequest(xdoc);

				}
				finally
				{
					Object[] __temp_0 = {b};
					obnorix.Base.SBUtils.freeAndNil(__temp_0);
					b = (TElSAMLSOAPBinding)__temp_0[0];
				}

			}
			finally
			{
				Object[] __temp_1 = {xdoc};
				obnorix.Base.SBUtils.freeAndNil(__temp_1);
				xdoc = (TElXMLDOMDocument)__temp_1[0];
			}

			client = new TElHTTPSClient();
			try
			{
				stream = new TElMemoryStream();
				try
				{
					// The handler is bound by method name through reflection, so renaming
					// doCertificateValidate breaks certificate checks.
					client.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, obnorix.Base.TElX509Certificate.class, obnorix.Base.TElX509CertificateValidateResult.class}));
					client.setOutputStream(stream);
					client.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
					client.getRequestHeaders().add("Cache-Control: no-cache, no-store");
					client.getRequestHeaders().add("Pragma: no-cache");
					client.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
					if (FOnBeforeHTTPSClientUse.method.code != null)
						FOnBeforeHTTPSClientUse.invoke(this, client);

					l = client.post(endpoint.getLocation(), message);
					// the request text is no longer needed once it has been sent
					{String[] __temp_9 = new String[1]; ArrayHelper.clearStringAt(__temp_9, 0); __temp_9[0] = message; SBUtils.releaseString(__temp_9);}
					// Integer division passes any status from 200 to 399: 200/200 = 1 and 399/200
					// = 1, but 404/200 = 2 and 199/200 = 0. An early return still runs the finally
					// blocks that free the stream and client.
					if ((l / 200) != 1)
						return result;

					b = new TElSAMLSOAPBinding();
					try
					{
						b.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
						if (FOnBeforeBindingUse.method.code != null)
							FOnBeforeBindingUse.invoke(this, b, obnorix.SAMLCommon.TSBSAMLBindingMode.sbmIncomingResponse);
						// The client left the stream positioned after the body, so it must be
						// rewound before reading.
						stream.setPosition(0L);
						soap = obnorix.SAMLCommon.SBXMLSAMLCore.streamToStr(stream);
						// The message now holds the content taken out of the SOAP response, not
						// the sent request.
						message = b.loadResponse(soap);
						{String[] __temp_10 = new String[1]; ArrayHelper.clearStringAt(__temp_10, 0); __temp_10[0] = soap; SBUtils.releaseString(__temp_10);}

					}
					finally
					{
						Object[] __temp_2 = {b};
						obnorix.Base.SBUtils.freeAndNil(__temp_2);
						b = (TElSAMLSOAPBinding)__temp_2[0];
					}

				}
				finally
				{
					Object[] __temp_3 = {stream};
					obnorix.Base.SBUtils.freeAndNil(__temp_3);
					stream = (TElStream)__temp_3[0];
				}

			}
			finally
			{
				Object[] __temp_4 = {client};
				obnorix.Base.SBUtils.freeAndNil(__temp_4);
				client = (TElHTTPSClient)__temp_4[0];
			}

			xdoc2 = new TElXMLDOMDocument();
			r = null;
			try
			{
				stream = new TElMemoryStream();
				try
				{
					byte[] b0 = obnorix.Base.SBUtils.bytesOfString(message);
					stream.write(b0, 0, b0 != null ? b0.length : 0);
					// Rewound so that loadFromStream reads from the first byte.
					stream.setPosition(0L);
					{byte[][] __temp_11 = new byte[1][]; ArrayHelper.clearBytesAt(__temp_11, 0); __temp_11[0] = b0; SBUtils.releaseArray(__temp_11);}
					{String[] __temp_12 = new String[1]; ArrayHelper.clearStringAt(__temp_12, 0); __temp_12[0] = message; SBUtils.releaseString(__temp_12);}
					xdoc2.loadFromStream(stream);
					// The response object is created from the request.
					r = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, request);
					r.loadFromXML(xdoc2.getDocumentElement());
					result = new TElSAMLRequestResult(xdoc2, r);
				}
				catch (Throwable e)
				{
					result = null;
					throw e;
				}
				finally
				{
					Object[] __temp_5 = {stream};
					obnorix.Base.SBUtils.freeAndNil(__temp_5);
					stream = (TElStream)__temp_5[0];
				}
			}
			catch (Throwable e)
			{
				// on success the result owns the document and the response; they are released only on failure
				Object[] __temp_6 = {r};
				obnorix.Base.SBUtils.freeAndNil(__temp_6);
				r = (TElSAMLStatusResponseType)__temp_6[0];
				Object[] __temp_7 = {xdoc2};
				obnorix.Base.SBUtils.freeAndNil(__temp_7);
				xdoc2 = (TElXMLDOMDocument)__temp_7[0];
				Object[] __temp_8 = {result};
				obnorix.Base.SBUtils.freeAndNil(__temp_8);
				result = (TElSAMLRequestResult)__temp_8[0];
				throw e;
			}

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}

	}


 }
