package obnorix.KMIP.Server;

import java.util.Date;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIdentifierAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIssuerAttribute;
import obnorix.KMIP.TElKMIPX509CertificateSubjectAttribute;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;

/**
 * Built-in server that keeps certificates and keys in FStorage and signs new certificates with
 * FCACertificate.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
	/// <exclude/>
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
	/// <exclude/>
	protected TElX509CertificateEx FCACertificate;

	/// <exclude/>
	@Override
	public void doCertify(TElKMIPCertifyRequest request, TSBInteger resultCode)
	{
		try
		{
			Object[] a;
			TElCertificateRequest Req = null;
			TElX509CertificateEx Cert = null;

			String PrivateKeyObjID = "";
			String KeyObjID = "";
			String CertObjID = "";

			int KeyIndex = -1;
			TElKMIPAttribute attr;
			int UsageMask;
			TSBString CertID = new TSBString();

			TSBInteger SaveResult =  new TSBInteger();
			TSBBoolean NeedToReject =  new TSBBoolean();

			String ErrMsgSingle = "";

			//log dump request
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", "Execution of the request to generate a Certificate object for a public key");
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", ""+("UniqueIdentifier: "+request.getUniqueIdentifier()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", ""+("Certificate Request Type: "+SBStrUtils.intToStr(request.getCertificateRequestType())));
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", "Certificate Request:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", request.getCertificateRequest(), 0, (request.getCertificateRequest()!= null?request.getCertificateRequest().length:0));
				
				if (request.getTemplateAttribute().getCount() > 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", "Template Attributes:");
					for (int i = 0, stop1 = request.getTemplateAttribute().getCount() - 1; i <= stop1; i++)
					{
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", request.getTemplateAttribute().getItem(i));
					}
				}
				else
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", "Template Attributes: empty");
				}
				
			}

			// resultCode starts at 0 and every failure path overwrites it with a nonzero code.
			// Attributes are stored only while it is still 0.
			TSBInteger.assign(0).fpcDeepCopy(resultCode);
			// Without a CA certificate, certification is reported as unsupported with code 5.
			if (FCACertificate != null)
			{
				//check input
				attr = request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
				// Usage mask is mandatory. Without it the operation fails with code 1 and nothing
				// is generated.
				if (attr != null)
				{
					
					UsageMask = ((TElKMIPCryptographicUsageMaskAttribute)attr).getValue();
					
					//-----------------------------------------------------------------------------
					//get certificate certification request data
					//-----------------------------------------------------------------------------

					Cert = new TElX509CertificateEx(null);
					try 
					{
						// CertID is made first because the key identifiers, the after-generation
						// handler and the back-links all derive from it.
						TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(CertID);

						Date CertNow = SBDateUtils.dateTimeNow();

						//get template attributes
						attr = request.getTemplateAttribute().getItemByName("X.509 Certificate Identifier", 0);
						if (attr != null)
						{
							Cert.setSerialNumber(((TElKMIPX509CertificateIdentifierAttribute)attr).getCertificateSerialNumber());
						}

						attr = request.getTemplateAttribute().getItemByName("X.509 Certificate Issuer", 0);
						if (attr != null)
						{
							// Parse errors are swallowed, and the issuer name is left as it was.
							try 
							{
								Cert.getIssuerRDN().loadFromBuffer(((TElKMIPX509CertificateIssuerAttribute)attr).getIssuerDistinguishedName(), 0, (((TElKMIPX509CertificateIssuerAttribute)attr).getIssuerDistinguishedName()!= null?((TElKMIPX509CertificateIssuerAttribute)attr).getIssuerDistinguishedName().length:0), false);
							}
							catch (Throwable ee)
							{
								// an unparsable issuer name is ignored
							}
						}

						// NeedSubject becomes true only when a subject attribute parsed. In that
						// case no default common name is added for an existing key.
						boolean NeedSubject = false;
						attr = request.getTemplateAttribute().getItemByName("X.509 Certificate Subject", 0);
						if (attr != null)
						{
							try 
							{
								Cert.getSubjectRDN().loadFromBuffer(((TElKMIPX509CertificateSubjectAttribute)attr).getSubjectDistinguishedName(), 0, (((TElKMIPX509CertificateSubjectAttribute)attr).getSubjectDistinguishedName()!= null?((TElKMIPX509CertificateSubjectAttribute)attr).getSubjectDistinguishedName().length:0), false);
								NeedSubject = true;
							}
							catch (Throwable ee)
							{
								// an unparsable subject name is ignored
							}
						}

						attr = request.getTemplateAttribute().getItemByName("Cryptographic Parameters", 0);
						if (attr != null)
						{
							Cert.setPreferredHashAlgorithm(SBKMIPCommon.hashAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute)attr).getHashAlgorithm()));
						}

						SBKMIPCommon.setCertificateKeyUsage(UsageMask, Cert);

						Cert.setValidFrom(CertNow);
						// Validity runs one calendar year from CertNow.
						Cert.setValidTo(SBDateUtils.dateTimeAddYears(Cert.getValidFrom(), 1));

						// true when the key material comes from a certificate request and is stored with the certificate
						boolean KeyFromRequest = false;
						boolean CanGenerate = false;
						boolean CanStore = false;
						int CertIndex = -1;
						String CertGroup = "";

						Req = new TElCertificateRequest(null);
						try 
						{
							//if request contains certificate request
							if ((request.getCertificateRequest() != null) && (request.getCertificateRequest().length > 0))
							{
								attr = request.getTemplateAttribute().getItemByName("Object Group", 0);
								if (attr == null)
								{
									CertGroup = generateObjectGroup();
								}
								else
								{
									CertGroup = ((TElKMIPObjectGroupAttribute)attr).getValue();
								}
								// Both key IDs are generated from CertID before the request is
								// parsed. They exist even if parsing later fails.
								PrivateKeyObjID = generateUniqueIdentifier(TSBString.assign(CertID));
								KeyObjID = generateUniqueIdentifier(TSBString.assign(CertID));
								try
								{
									// Type 2 is read as a binary buffer and type 3 as PEM. The
									// request's subject and extensions replace any subject taken
									// from the template. Types 1 and 4 fail with code 5, and any
									// other type fails with code 7.
									switch (request.getCertificateRequestType())
									{
										case 2:
											//load request
											Req.loadFromBuffer(request.getCertificateRequest());
											Cert.getSubjectRDN().assign(Req.getSubject());
											Cert.getExtensions().assign(Req.getExtensions());
											CanGenerate = true;

											break;
										case 3:
											//load request
											Req.loadFromBufferPEM(request.getCertificateRequest());
											Cert.getSubjectRDN().assign(Req.getSubject());
											Cert.getExtensions().assign(Req.getExtensions());
											CanGenerate = true;

											break;
										case 1:
										case 4:
											//cannot process request
											TSBInteger.assign(failureResponse(request.getOperation(), 5, "Operation not supported", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
											break;
										default:
											//cannot process request
											TSBInteger.assign(failureResponse(request.getOperation(), 7, "Invalid certificate request type", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
									}
								}
								catch (Exception ee)
								{
									// A request that cannot be parsed yields code 10, and
									// CanGenerate stays false, so no certificate is produced.
									TSBInteger.assign(failureResponse(request.getOperation(), 10, ee.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
								}
								KeyFromRequest = true;
							}
							else
							{
								//find key object and put into cert
								KeyObjID = request.getUniqueIdentifier();
								// An empty UniqueIdentifier falls back to the ID placeholder only
								// when placeholders are enabled.
								if ((KeyObjID == null || KeyObjID.length() == 0) && FCanUseIDPlaceholder)
								{
									KeyObjID = FIDPlaceholder;
								}
								if (KeyObjID == null || KeyObjID.length() == 0)
								{
									TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
								}
								else
								{
									short[] FoundOT = new short[1];
									boolean[] FoundArchived = new boolean[1];
									// findObject returns -1 when nothing matches. The one-element
									// arrays carry the object type and archived flag back out.
									KeyIndex = findObject(KeyObjID, FoundOT, FoundArchived);
									if (KeyIndex == -1)
									{
										TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
									}
									else if (FoundArchived[0])
									{
										TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
									}
									else
									{ 
										boolean IsPublicKey;
										try
										{
											// Any error reading Object Type counts as not
											// certifiable, giving code 12. Only type 3 proceeds.
											IsPublicKey = getIntegerAttributeValue(FoundOT[0], KeyIndex, "Object Type", 0) == 3;
										}
										catch (Throwable ee)
										{
											IsPublicKey = false;
										}
										if (IsPublicKey)
										{
											//certificate subject/keyid generate from pubkey
											CertGroup = SBUtils.stringOfBytes(FStorage.getKeyIDs(KeyIndex));
											if (!NeedSubject)
											{
												// Without a template subject, the certificate gets
												// the common name "KMIP".
												Cert.getSubjectRDN().add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8("KMIP"), (byte)19);
											}
											// Certificate is built around the stored key material.
											// PrivateKeyObjID is cleared, so no private-key link
											// is added later.
											Cert.setPreserveKeyMaterial(true);
											Cert.setKeyMaterial((TElPublicKeyMaterial)FStorage.getKeys(KeyIndex));
											PrivateKeyObjID = "";
											CanGenerate = true;
										}
										else
										{
											TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be certified", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
										}
									}
								}
							}

							//add record
							if (CanGenerate)
							{
								TSBBoolean.assign(false).fpcDeepCopy(NeedToReject);
								// The default is to accept. The handler can veto by setting
								// NeedToReject, which returns code 12.
								doBeforeGenerateCertificate(request.getUniqueIdentifier(), Cert, null, NeedToReject);
								if (TSBBoolean.assign(NeedToReject))
								{
									TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
								}
								else
								{
									try
									{
										// With request bytes the CA signs the parsed request.
										// Otherwise the certificate carrying the stored key is
										// generated against the CA certificate.
										if (request.getCertificateRequest() != null && !(request.getCertificateRequest().length <= 0))
											FCACertificate.generate(Req, Cert, true);
										else
											Cert.generate(FCACertificate, Cert.getPublicKeyAlgorithm(), 0);
										// KeyFromRequest is passed for both flags, so key material
										// is stored with the certificate only when it came from a
										// certificate request. add returns -1 on failure, reported
										// as code 10.
										CertIndex = FStorage.add(Cert, KeyFromRequest, KeyFromRequest,
												SBUtils.bytesOfString(CertGroup));

										//store complete result
										if (CertIndex == -1)
										{
											TSBInteger.assign(10).fpcDeepCopy(resultCode);
											ErrMsgSingle = "Error saving data";
										}
										else
										{
											ErrMsgSingle = "";
										}
									}
									catch (Exception ee)
									{
										CertIndex = -1;
										TSBInteger.assign(10).fpcDeepCopy(resultCode);
										ErrMsgSingle = ee.getMessage();
									}

									// SaveResult starts as the generation outcome so
									// doAfterGenerateCertificate sees it and may change it. If
									// both stay 0, attributes are stored. If generation succeeded
									// but the handler returned nonzero, the handler's code becomes
									// the result. If both are nonzero, the handler's code is
									// returned with the generation message.
									resultCode.fpcDeepCopy(SaveResult);
									doAfterGenerateCertificate(CertID, SaveResult);

									if (!TSBInteger.not_equal(resultCode, 0))
									{
										if (!TSBInteger.not_equal(SaveResult, 0))
										{
											CanStore = true;
										}
										else
										{
											TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(SaveResult), request.getUniqueID())).fpcDeepCopy(resultCode);
										}
									}
									else if (!TSBInteger.not_equal(SaveResult, 0))
									{
										failureResponse(request.getOperation(), TSBInteger.assign(resultCode), ErrMsgSingle, request.getUniqueID(), null);
									}
									else
									{
										TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(SaveResult), ErrMsgSingle, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
									}
								}
							}
						}
						finally
						{
							// freeAndNil takes a one-element array so the local can be reset to
							// null.
							a = new Object[] {Req};
							SBUtils.freeAndNil(a);
							Req = (TElCertificateRequest)a[0];
						}

						//store attributes
						if (CanStore && TSBInteger.equal(resultCode, 0))
						{
							String CertStorageID = SBUtils.stringOfBytes(FStorage.getCertificateIDs(CertIndex));
							int FoundPublicKeyIndex;
							int FoundPrivateKeyIndex;
							if (KeyFromRequest)
							{
								FoundPrivateKeyIndex = -1;
								FoundPublicKeyIndex = -1;
								int StartIndex = 0;
								int FoundKeyIndex;
								// Walks the keys stored under the new certificate's ID, restarting
								// one past each hit, until both a secret and a public key are
								// found or none remain. A key flagged secret always takes the
								// private slot, even if it is also public.
								do 
								{
									FoundKeyIndex = FStorage.findKey(SBUtils.bytesOfString(CertStorageID), StartIndex);
									StartIndex = FoundKeyIndex + 1;
									if (FoundKeyIndex > -1 && FStorage.getKeys(FoundKeyIndex) instanceof TElPublicKeyMaterial)
									{
										if (((TElPublicKeyMaterial)FStorage.getKeys(FoundKeyIndex)).getSecretKey())
										{
											FoundPrivateKeyIndex = FoundKeyIndex;
										}
										else if (((TElPublicKeyMaterial)FStorage.getKeys(FoundKeyIndex)).getPublicKey() && !((TElPublicKeyMaterial)FStorage.getKeys(FoundKeyIndex)).getSecretKey())
										{
											FoundPublicKeyIndex = FoundKeyIndex;
										}
									}
								}while (FoundKeyIndex != -1 && (FoundPrivateKeyIndex == -1 || FoundPublicKeyIndex == -1));
							}
							else
							{
								// the existing public key gets linked to the new certificate
								FoundPublicKeyIndex = KeyIndex;
								FoundPrivateKeyIndex = -1;
							}

							try
							{
								// First argument 0 goes with certificate indices, 1 with key
								// indices.
								saveRequestAtributes((short)0, CertIndex, request.getTemplateAttribute());


								CertObjID = TSBString.assign(CertID);


								saveBaseObjectAttributes((short)0, CertIndex, CertObjID, CertStorageID, UsageMask, CertNow, FStorage.getCertificates(CertIndex).getValidFrom(), FStorage.getCertificates(CertIndex).getValidTo());
								if (!SBStrUtils.stringIsEmpty(KeyObjID))
								{
									// For request-supplied keys KeyObjID is a fresh identifier.
									// Otherwise it is the identifier the client named or the
									// placeholder.
									addObjectLink((short)0, CertIndex, 258, KeyObjID);
								}
								if (!SBStrUtils.stringIsEmpty(PrivateKeyObjID))
								{
									addObjectLink((short)0, CertIndex, 259, PrivateKeyObjID);
								}
								if (KeyFromRequest)
								{
									if (FoundPrivateKeyIndex >= 0)
									{
										saveRequestAtributes((short)1, FoundPrivateKeyIndex, request.getTemplateAttribute());


										saveBaseObjectAttributes((short)1, FoundPrivateKeyIndex, PrivateKeyObjID, CertStorageID, UsageMask, CertNow, FStorage.getCertificates(CertIndex).getValidFrom(), FStorage.getCertificates(CertIndex).getValidTo());
									}
									if (FoundPublicKeyIndex >= 0)
									{
										//request attributes
										saveRequestAtributes((short)1, FoundPublicKeyIndex, request.getTemplateAttribute());



										saveBaseObjectAttributes((short)1, FoundPublicKeyIndex, KeyObjID, CertStorageID, UsageMask, CertNow, FStorage.getCertificates(CertIndex).getValidFrom(), FStorage.getCertificates(CertIndex).getValidTo());
									}
								}
								// Back-links from each found key to the certificate ID.
								if (FoundPrivateKeyIndex >= 0)
								{
									addObjectLink((short)1, FoundPrivateKeyIndex, 257, TSBString.assign(CertID));
								}
								if (FoundPublicKeyIndex >= 0)
								{
									addObjectLink((short)1, FoundPublicKeyIndex, 257, TSBString.assign(CertID));
								}
								
								// All certificate attributes form the success response. They are
								// freed even if certify throws.
								TElKMIPTemplateAttribute InfoText = getAllObjectAttributes((short)0, CertIndex, null);
								try 
								{
									certify(0, TSBString.assign(CertID), InfoText, request.getUniqueID(), null, null);
								}
								finally
								{
									a = new Object[] {InfoText};
									SBUtils.freeAndNil(a);
									InfoText = (TElKMIPTemplateAttribute)a[0];
								}
							}
							catch (Throwable ee)
							{
								//restore original state
								if (CertIndex >= 0)
								{
									FStorage.remove(CertIndex);
								}
								if (KeyFromRequest)
								{
									if (FoundPrivateKeyIndex >= 0)
									{
										FStorage.removeKey(FoundPrivateKeyIndex);
									}
									if (FoundPublicKeyIndex >= 0)
									{
										FStorage.removeKey(FoundPublicKeyIndex);
									}
								}

								TSBInteger.assign(failureResponse(request.getOperation(), 256, "Error saving data", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
							}
						}
					}
					finally
					{
						a = new Object[] {Cert};
						SBUtils.freeAndNil(a);
						Cert = (TElX509CertificateEx)a[0];
					}
				}
				else
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 1, "Cryptographic usage mask is not set", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				}
			}
			else
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 5, "Operation not supported", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			}
		}
		catch (Throwable e)
		{
			// Any other throwable propagates to the caller unchanged in kind.
			throw rethrow$(e);
		}
	}
}
