package obnorix.SAML.IDP;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLArtifactResponseElement;
import obnorix.SAML.TElSAMLAttributeQueryElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSecurityHandler;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusCodeElement;
import obnorix.SAML.TElSAMLStatusElement;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLPOSTBindingMode;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {

	/**
	 * The session being answered, read by createResponse for the request, binding, destination and
	 * relay state.
	 */
	protected TElSAMLIDPSession FCurrentSession;

	/**
	 * Body of the outgoing HTTP reply. createResponse only appends to it.
	 */
	protected TElMemoryStream FResponse = new TElMemoryStream();

	// SourceID that we use to generate artifacts.
	protected byte[] FSourceID;

	// Attribute list.
	protected ArrayList FAttrList;

	// Certificate storage handed to the response signature handler.
	protected TElCustomCertStorage FCertStorage;

	// Whether to sign the response.
	protected boolean FSignResponse;

	// XML returned in the ArtifactResponse to an ArtifactResolve request.
	protected String FArtifact;

	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();

	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();

	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();

	protected TSBSAMLIdPLogoutResponsePreparedEvent
		FOnLogoutResponsePrepared = new TSBSAMLIdPLogoutResponsePreparedEvent();

	/**
	 * HTTP response whose status, headers and Location are filled in by createResponse.
	 */
	protected TElHTTPServerResponseParams FCurrentResponse;

	/**
	 * Set when a reply is a failure, meaning a non-success status or an empty message.
	 */
	protected boolean FDestroySession;

	/**
	 * Builds the reply for FCurrentSession and writes it to FResponse through the session's
	 * binding. FCurrentSession and FCurrentResponse must both be set, because every path reads the
	 * binding and sets the HTTP status. EmptyResponse sends an empty message with no status
	 * element and always yields srprSAMLError.
	 */
	public final TSBSAMLRequestProcessingResult createResponse(String StatusCode, String SubStatusCode, boolean EmptyResponse) {
		try
		{
			TElXMLDOMDocument xDoc = null;
			TElSAMLStatusResponseType Res = null;
			TSBSAMLRequestProcessingResult Result;
			TElXMLDOMElement Tmp;
			int i;
			TSBString Content = new TSBString();
			byte Buffer[];
			TSBBoolean Error = new TSBBoolean();
			TSBInteger BufSize = new TSBInteger();
			TElSAMLArtifact artifact = null;
			byte ArtBuffer[];
			TElSAMLRedirectBinding tmpRedir = null;
			TElSAMLPOSTBinding tmpPOST = null;
			TElSAMLRedirectBinding tmpBinding;
			TElSAMLSOAPBinding tmpSOAP;
			String DataToSend;
			TElMemoryStream tmpMS = null;
			TElSAMLSignatureHandler SigHandler = null;
			String tmpStr = "";
			byte Origin[];
			boolean ReleaseData = true;

			Buffer = SBUtils.emptyArray();
			Result = TSBSAMLRequestProcessingResult.srprUnknown;

			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
					)( "StatusCode: " + StatusCode ) );

			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
					)( "SubStatusCode: " + SubStatusCode ) );

			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
					)( "FCurrentSession ResponseLocation: " + FCurrentSession.getResponseLocation() ) );

			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
					)( "FCurrentSession IdPSSO: " + SBUtils.sbBoolToStr( FCurrentSession.getIdPSSO() ) ) );

			try
			{
				if ( !EmptyResponse )
				{
					// Error is true only when StatusCode is the Success URN. A false value marks
					// the session for destruction and later selects srprSAMLError.
					TSBBoolean.assign( SBStrUtils.stringEquals( StatusCode, "urn:oasis:names:tc:SAML:2.0:status:Success" ) ).fpcDeepCopy( Error );
					if ( !TSBBoolean.assign( Error ) )
						FDestroySession = true;

					// Only IdP-initiated SSO has no request to answer. It always gets a Response
					// element, and InResponseTo is set only when a request exists.
					if ( !FCurrentSession.getIdPSSO() )
						Res = TElSAMLStatusResponseType.createByRequest( TElSAMLStatusResponseType.class, FCurrentSession.getRequest() );
					else
						Res = new TElSAMLResponseElement();

					Res.setVersion( "2.0" );
					Res.setID( SBXMLSAMLCore.generateID() );
					Res.setIssueInstant( SBXMLSAMLCore.currentDateTime() );
					Res.setDestination( FCurrentSession.getResponseLocation() );
					if ( !FCurrentSession.getIdPSSO() )
						Res.setInResponseTo( FCurrentSession.getRequest().getID() );

					// Fill in the Issuer.
					Res.setIssuer( new TElSAMLIssuerElement() );
					Res.getIssuer().setValue( getServerURL() );
					Res.getIssuer().setFormat( SBStrUtils.EmptyString );

					// Fill in statuses.
					Res.setStatus( new TElSAMLStatusElement() );
					Res.getStatus().setStatusCode( new TElSAMLStatusCodeElement() );
					Res.getStatus().getStatusCode().setValue( StatusCode );
					Res.getStatus().getStatusCode().setSubValue( SubStatusCode );

					// Add response assertions.
					if ( TSBBoolean.assign( Error ) )
						if ( FCurrentSession.getIdPSSO() || ( FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement ) )
							generateAssertions( (TElSAMLResponseElement)(TElSAMLStatusResponseType)Res );
						else if ( FCurrentSession.getRequest() instanceof TElSAMLArtifactResolveElement )
						{
							// The stored XML is attached to the ArtifactResponse and then
							// released.
							Tmp = SBXMLUtils.parseElementFromXMLString( FArtifact, null );
							((TElSAMLArtifactResponseElement)(TElSAMLStatusResponseType)Res).setOptional( Tmp );
							String[] Str_arrvar = new String[1];
							Str_arrvar[0] = (String)FArtifact; SBUtils.releaseString(Str_arrvar); FArtifact = (String)Str_arrvar[0];
						}
						else if ( FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement )
							generateAssertions( (TElSAMLResponseElement)(TElSAMLStatusResponseType)Res );
						else if ( ( FCurrentSession.getRequest() instanceof TElSAMLLogoutRequestElement ) && ( Res instanceof TElSAMLLogoutResponseElement ) )
							if ( FOnLogoutResponsePrepared.method.callback != null )
								FOnLogoutResponsePrepared.invoke( this, (TElSAMLLogoutResponseElement)(TElSAMLStatusResponseType)Res );

					// Make a signature (if requested); the Redirect binding (8) is not signed here.
					if ( FSignResponse && ( FCurrentSession.getBinding() != 8 ) && ( FSigningCertificate != null ) )
					{
						// This handler is freed in the finally block only while Res still holds a
						// handler.
						SigHandler = new TElSAMLSignatureHandler();
						Res.setSigned( true );
						Res.setHandler( SigHandler );
						((TElSAMLSignatureHandler)(TElSAMLSecurityHandler)Res.getHandler()).setCertificate( FSigningCertificate );
						((TElSAMLSignatureHandler)(TElSAMLSecurityHandler)Res.getHandler()).setCertStorage( FCertStorage );
						// The prepared event runs after the certificate and storage are set, so it
						// sees the final handler configuration.
						doSignatureHandlerPrepared( (TElSAMLSignatureHandler)(TElSAMLSecurityHandler)Res.getHandler(), false );
					}

					// Fire event to modify the Response before actually sending it to the client.
					if ( FOnResponsePrepared.method.callback != null )
						FOnResponsePrepared.invoke( this, Res );
				}
				else
				{
					// An empty reply counts as a failure, so the session is destroyed below.
					TSBBoolean.assign( false ).fpcDeepCopy( Error );
				}

				// Compose the reply.
				xDoc = new TElXMLDOMDocument();
				if ( !EmptyResponse )
				{
					xDoc.appendChild( Res.saveToXML( xDoc ) );
					// This canonical text is what FOnSAMLMessagePrepared receives and may replace.
					TSBString.assign( xDoc.getDocumentElement().getOuterXMLCanonical( (short)1 ) ).fpcDeepCopy( Content );
				}
				else
				{
					TSBString.assign( "" ).fpcDeepCopy( Content );
				}

				// The snapshot lets a changed Content from the event be detected.
				DataToSend = TSBString.assign( Content );
				if (FOnSAMLMessagePrepared.method.callback != null)
					FOnSAMLMessagePrepared.invoke( this,
					FCurrentSession.getRequest(), Res, Content, Error);
				// Reload the document if the event handler replaced the message.
				if ( TSBBoolean.and( Error, !SBStrUtils.stringEquals( TSBString.assign( Content ), DataToSend ) ) )
				{
					// The document is reloaded only on a success path when the handler changed the
					// text, so the bindings send the handler's version.
					Origin = SBStrUtils.strToUTF8( TSBString.assign( Content ) );
					Object[] tempVar2 = new Object[1];
					tempVar2[0] = xDoc;
					// The old document is freed before xDoc is pointed at the replacement.
					SBUtils.freeAndNil(tempVar2);
					xDoc = (TElXMLDOMDocument)tempVar2[0];
					xDoc = new TElXMLDOMDocument();
					tmpMS = new TElMemoryStream();
					try
					{
						tmpMS.write( Origin, 0, Origin != null ? Origin.length : 0 );
						tmpMS.setPosition( 0 );
						xDoc.loadFromStream( tmpMS, true, (short)0 );
					}
					catch (Exception e)
					{
						reportError( 749595,
									( "The returned document is not a valid SAML message: " + e.getMessage() ),
									true, false );
						Res.getStatus().getStatusCode().setValue( "urn:oasis:names:tc:SAML:2.0:status:Responder" );
						Res.getStatus().getStatusCode().setSubValue( "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported" );
						TSBBoolean.assign( false ).fpcDeepCopy( Error );
					}
				}

				// A failure status, an empty reply or an unparsable replacement all end here and
				// destroy the session.
				if ( !TSBBoolean.assign( Error ) )
				{
					Result = TSBSAMLRequestProcessingResult.srprSAMLError;
					FDestroySession = true;
				}
				else
					Result = TSBSAMLRequestProcessingResult.srprSAMLMessage;

				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
						)( "FCurrentSession Binding: " + SBStrUtils.intToStr( FCurrentSession.getBinding() ) ) );

				// Now, dispatch the response to user.
				switch ( FCurrentSession.getBinding() )
				{
					// Binding values are 8 Redirect, 16 POST, 32 Artifact and 2 SOAP; any other
					// value is answered with 401.
					case 8: // Redirect binding
					{
						tmpRedir = new TElSAMLRedirectBinding();
						try
						{
							tmpRedir.setOnXMLPrepared( FOnBindingXMLPrepared );
							tmpRedir.setURL( FCurrentSession.getResponseLocation() );
							tmpRedir.setRelayState( FCurrentSession.getRelayState() );
							// The Redirect binding carries its own signature made with
							// FSigningKey. For that reason the XML signature step above skips
							// binding 8.
							if ( FSignResponse )
							{
								tmpRedir.setKeyMaterial( FSigningKey );
								tmpRedir.setForceSign( true );
							}

							if ( FOnBeforeBindingUse.method.callback != null )
								FOnBeforeBindingUse.invoke( this, tmpRedir, TSBSAMLBindingMode.sbmOutgoingResponse );

							// The check runs after FOnBeforeBindingUse, because the handler may
							// supply or clear the key material.
							if ( !FSignResponse || ( tmpRedir.getKeyMaterial() != null ) )
							{
								// For Redirect, saveResponse returns the full target URL. The URL
								// goes to the body and to the Location header of the 302.
								tmpStr = tmpRedir.saveResponse( xDoc );
								Buffer = SBStrUtils.strToUTF8( tmpStr );
								FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );

								if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
									obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
										)( "Res: " + tmpStr ) );

								setResponseStatus(302);
								FCurrentResponse.setLocation( tmpStr );
							}
							else
							{
								reportError( 749584, "Configuration incomplete: No signing key provided for Redirect binding", true, false );
								Result = TSBSAMLRequestProcessingResult.srprTransportError;
								Buffer = SBStrUtils.strToUTF8( "Configuration incomplete: No signing key provided for Redirect binding" );
								FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );
								FResponse.setPosition( 0 );
								setResponseStatus(500);
								FCurrentResponse.setContentType( "text/plain" );
								// The error text stays unreleased in Buffer, and FResponse is
								// rewound so the text can be read from the start.
								ReleaseData = false;
							}
						}
						finally
						{
							Object[] tempVar3 = new Object[1];
							tempVar3[0] = tmpRedir;
							SBUtils.freeAndNil(tempVar3);
							tmpRedir = (TElSAMLRedirectBinding)tempVar3[0];
						}
						break;
					}
					case 16: // POST binding
					{
						tmpPOST = new TElSAMLPOSTBinding();
						try
						{
							tmpPOST.setOnXMLPrepared( FOnBindingXMLPrepared );
							tmpPOST.setURL( FCurrentSession.getResponseLocation() );
							tmpPOST.setMode( TSBSAMLPOSTBindingMode.spmServer );
							tmpPOST.setRelayState( FCurrentSession.getRelayState() );

							if ( FOnBeforeBindingUse.method.callback != null )
								FOnBeforeBindingUse.invoke( this, tmpPOST, TSBSAMLBindingMode.sbmOutgoingResponse );

							// For POST, the returned text is an HTML page that is served with
							// status 200.
							tmpStr = tmpPOST.saveResponse( xDoc );
							Buffer = SBStrUtils.strToUTF8( tmpStr );

							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
									)( "Res: " + tmpStr ) );

							FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );

							FCurrentResponse.setContentType("text/html");
							setResponseStatus(200);
						}
						finally
						{
							Object[] tempVar4 = new Object[1];
							tempVar4[0] = tmpPOST;
							SBUtils.freeAndNil(tempVar4);
							tmpPOST = (TElSAMLPOSTBinding)tempVar4[0];
						}
						break;
					}
					case 32: // Artifact binding
					{
						if ( FArtifactStorage != null )
						{
							artifact = new TElSAMLArtifact();
							try
							{
								// The artifact names this provider's endpoint so the recipient
								// knows where to send ArtifactResolve.
								artifact.initialize( SBXMLSAMLCommon.composeEndpointURL( FURL, FMetadataURL ) );
								artifact.setEndPointIndex( (short)1 );
								// An empty FSourceID leaves the SourceID as initialize set it.
								if ( !(FSourceID == null || FSourceID.length == 0) )
									artifact.setSourceID( FSourceID );

								// First call only reports the needed buffer size.
								TSBInteger.assign( 0 ).fpcDeepCopy( BufSize );
								ArtBuffer = SBUtils.emptyArray();
								artifact.saveToBuffer( ArtBuffer, BufSize );
								ArtBuffer = (byte[]) ArrayHelper.resizeArray( ArtBuffer, new byte[TSBInteger.assign(BufSize)], false, true );
								artifact.saveToBuffer( ArtBuffer, BufSize );

								// A Redirect binding is used only to build the URL that carries
								// the artifact.
								tmpBinding = new TElSAMLRedirectBinding();
								try
								{
									tmpBinding.setOnXMLPrepared( FOnBindingXMLPrepared );
									tmpBinding.setURL( FCurrentSession.getResponseLocation() );
									tmpBinding.setRelayState( FCurrentSession.getRelayState() );

									if ( FOnBeforeBindingUse.method.callback != null )
										FOnBeforeBindingUse.invoke( this, tmpBinding, TSBSAMLBindingMode.sbmOutgoingResponse );

									tmpStr = tmpBinding.saveArtifact( ArtBuffer );
									byte[][] Buffer1 = new byte[1][];
									ArrayHelper.initArrays(Buffer1,0);
									Buffer1[0]=ArtBuffer;
									// ArtBuffer is released once it is encoded into tmpStr.
									SBUtils.releaseArray(Buffer1);

									if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
										obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
											)( "Res: " + tmpStr ) );

									// The full document is stored under the artifact's message
									// handle before the redirect goes out, so an ArtifactResolve
									// can find it.
									FArtifactStorage.add( artifact.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr( xDoc ) );

									setResponseStatus(302);
									FCurrentResponse.setLocation( tmpStr );
								}
								finally
								{
									Object[] tempVar5 = new Object[1];
									tempVar5[0] = tmpBinding;
									SBUtils.freeAndNil(tempVar5);
									tmpBinding = (TElSAMLRedirectBinding)tempVar5[0];
								}
							}
							finally
							{
								Object[] tempVar6 = new Object[1];
								tempVar6[0] = artifact;
								SBUtils.freeAndNil(tempVar6);
								artifact = (TElSAMLArtifact)tempVar6[0];
							}
							// The break is reached only with a storage present. Without one,
							// control falls through to the configuration error below.
							break;
						}

						reportError( 749584, "Configuration incomplete: artifact storage component is not assigned", true, false );
						Result = TSBSAMLRequestProcessingResult.srprTransportError;
						Buffer = SBStrUtils.strToUTF8( "Configuration incomplete: artifact storage component is not assigned" );
						FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );
						FResponse.setPosition( 0 );
						setResponseStatus(500);
						FCurrentResponse.setContentType( "text/plain" );
						ReleaseData = false;
						break;
					}
					case 2: // SOAP binding
					{
						tmpSOAP = new TElSAMLSOAPBinding();
						try
						{
							tmpSOAP.setOnXMLPrepared( FOnBindingXMLPrepared );

							if ( FOnBeforeBindingUse.method.callback != null )
								FOnBeforeBindingUse.invoke( this, tmpSOAP, TSBSAMLBindingMode.sbmOutgoingResponse );

							tmpStr = tmpSOAP.saveResponse( xDoc );
							Buffer = SBStrUtils.strToUTF8( tmpStr );

							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
									)( "Res: " + tmpStr ) );

							FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );

							// These headers stop caches from keeping the SOAP response.
							FCurrentResponse.getCustomHeaders().add( "Cache-Control: no-cache, no-store, must-revalidate, private" );
							FCurrentResponse.getCustomHeaders().add( "Pragma: no-cache" );
							FCurrentResponse.setContentType( "application/soap+xml; charset=utf-8" );
							setResponseStatus(200);
						}
						finally
						{
							Object[] tempVar7 = new Object[1];
							tempVar7[0] = tmpSOAP;
							SBUtils.freeAndNil(tempVar7);
							tmpSOAP = (TElSAMLSOAPBinding)tempVar7[0];
						}
						break;
					}
					default:
					{
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
								)( "No valid response destination could be established, returning an error message" ) );

						reportError( 749583, "Could not find a valid destination for the request", true, false );
						Result = TSBSAMLRequestProcessingResult.srprTransportError;
						Buffer = SBStrUtils.strToUTF8( "Invalid SAML request: unknown destination" );
						FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );
						FResponse.setPosition( 0 );
						// An unknown binding value is answered with 401 and a plain-text
						// explanation.
						setResponseStatus(401);
						FCurrentResponse.setContentType( "text/plain" );
					}
				}

				// Release the data of a response that was sent.
				if ( ReleaseData )
				{
					String[] tmpStrArr = new String[1];
					tmpStrArr[0] = tmpStr;
					SBUtils.releaseString(tmpStrArr);
					byte[][] tmpBufArr = new byte[1][];
					ArrayHelper.initArrays(tmpBufArr,0);
					tmpBufArr[0] = Buffer;
					SBUtils.releaseArray(tmpBufArr);
				}
			}
			finally
			{
				// Cleanup runs on every path, including exceptions thrown by event handlers or
				// bindings.
				Object[] tempVar8 = new Object[1];
				tempVar8[0] = xDoc;
				SBUtils.freeAndNil(tempVar8);
				xDoc = (TElXMLDOMDocument)tempVar8[0];
				Object[] tempVar9 = new Object[1];
				tempVar9[0] = tmpMS;
				SBUtils.freeAndNil(tempVar9);
				tmpMS = (TElMemoryStream)tempVar9[0];
				if (Res!= null)
				{
					// SigHandler is freed only when Res still has a handler. If an event handler
					// removed it, SigHandler is not freed here.
					if ( Res.getHandler() != null )
					{
						Object[] tempVar11 = new Object[1];
						tempVar11[0] = SigHandler;
						SBUtils.freeAndNil(tempVar11);
						SigHandler = (TElSAMLSignatureHandler)tempVar11[0];
					}
					if ( Res instanceof TElSAMLResponseElement )
					{
						// Handlers attached to assertions are freed with Res.
						for ( i = 0; i <= ((TElSAMLResponseElement)(TElSAMLStatusResponseType)Res).getAssertionCount() - 1; i++)
						{
							if ( !(((TElSAMLResponseElement)(TElSAMLStatusResponseType)Res).getAssertion(i).getHandler() == null))
							{
								Object[] tempVar12 = new Object[1];
								tempVar12[0] = ((TElSAMLResponseElement)(TElSAMLStatusResponseType)Res).getAssertion( i).getHandler();
								SBUtils.freeAndNil(tempVar12);
							}
						}
					}
					Object[] tempVar13 = new Object[1];
					tempVar13[0] = Res;
					SBUtils.freeAndNil(tempVar13);
					Res = (TElSAMLStatusResponseType)tempVar13[0];
				}
				// FAttrList is freed after every call, so attributes must be supplied again for
				// each response.
				if (!(FAttrList == null))
				{
					SBXMLSAMLCore.freeList(FAttrList);
					Object[] tempVar14 = new Object[1];
					tempVar14[0] = FAttrList;
					SBUtils.freeAndNil(tempVar14);
					FAttrList = (ArrayList)tempVar14[0];
				}
			}

			return Result;
		}
		catch (Throwable ex)
		{
			// Any Throwable, checked ones included, is passed through rethrow$.
			throw rethrow$(ex);
		}
	}
}
