package obnorix.KMIP.Server;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;

/**
 * Built-in KMIP server that keeps certificates and keys in FStorage and signs re-certified
 * certificates with FCACertificate. Without a CA certificate, a re-certify request is answered
 * with "Operation not supported".
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
	
	protected TElX509CertificateEx FCACertificate;

	/**
	 * Issues a new certificate for the key of an existing certificate object. AResponse ends as 0
	 * on success, or else holds the value returned by a failure response. Each failure branch
	 * writes AResponse before it returns.
	 */
	@Override
	public void doReCertify(TElKMIPReCertifyRequest ARequest, TSBInteger AResponse)
	{
		try
		{
		TSBInteger localResponse = new TSBInteger();
		TSBString resultUniqueIdentifier = new TSBString();
		TSBBoolean doProcess = new TSBBoolean();
		{
			TElDumper _dbg = SBDumper.Dumper;
			if ((_dbg != null) && (_dbg.getLevel().fpcOrdinal() != 0))
			{
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", "Execution of the request to renew an existing certificate for the same key pair");
				String[] idText = new String[1];
				ArrayHelper.initStringArray(idText, 0);
				idText[0] = "";
				ArrayHelper.concatInto("UniqueIdentifier: ", ARequest.getUniqueIdentifier(), idText);
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", idText[0]);
				String[] typeText = new String[1];
				ArrayHelper.initStringArray(typeText, 0);
				typeText[0] = "";
				ArrayHelper.concatInto("Certificate Request Type: ", SBStrUtils.intToStr(ARequest.getCertificateRequestType()), typeText);
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", typeText[0]);
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", "Certificate Request:");
				_dbg.writeBinary((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", ARequest.getCertificateRequest(), 0, (ARequest.getCertificateRequest() != null) ? ARequest.getCertificateRequest().length : 0);
				String[] offsetText = new String[1];
				ArrayHelper.initStringArray(offsetText, 0);
				offsetText[0] = "";
				ArrayHelper.concatInto("Offset: ", SBStrUtils.intToStr(ARequest.getOffset()), offsetText);
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoReCertify", 
								offsetText[0]);
				int listCount = ARequest.getTemplateAttribute().getCount();
				if (listCount <= 0) _dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
													"TElKMIPBuiltInServer", "DoReCertify", "Template Attributes: empty");
				else
				{
					_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
									"TElKMIPBuiltInServer", "DoReCertify", "Template Attributes:");
					listCount = ARequest.getTemplateAttribute().getCount() - 1;
					for (int attributeIndex = 0; attributeIndex <= listCount; attributeIndex++)
						SBKMIPAttributes.dumperKMIPAttribute((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
															"TElKMIPBuiltInServer", "DoReCertify", ARequest.getTemplateAttribute().tElKMIPAttributesList$Items$public$getter$832(attributeIndex));
				}
			}
		}
		// AResponse starts at 0 because later steps treat any non-zero value as a recorded
		// failure.
		TSBInteger.assign(0).fpcDeepCopy(AResponse);
		if (FCACertificate != null )
		{
			String objectUniqueIdentifier = ARequest.getUniqueIdentifier();
			// An empty identifier is replaced by FIDPlaceholder only when FCanUseIDPlaceholder is
			// set. If it is still empty, the request fails with code 1.
			if (((objectUniqueIdentifier == null) || (objectUniqueIdentifier.length() == 0)) && FCanUseIDPlaceholder )
				objectUniqueIdentifier = FIDPlaceholder;
			if ((objectUniqueIdentifier == null) || (objectUniqueIdentifier.length() == 0))
				TSBInteger.assign(failureResponse(ARequest.getOperation(), 1, "UniqueIdentifier is empty", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
			else
			{
				short[] objectType = { 0 };
				boolean[] objectArchived = { false };
				// findObject returns -1 when nothing matches, and fills the type and archived flag
				// through the one-element arrays.
				int objIndex = findObject(objectUniqueIdentifier, objectType, objectArchived);
				if (objIndex != -1)
				{
					if (!objectArchived[0])
					{
						boolean canBeRecertified = false;
						try {
							// Only an Object Type value of 1 is accepted for re-certification.
							canBeRecertified = (getIntegerAttributeValue(objectType[0], objIndex, "Object Type", 0) == 1);
						} catch (Throwable e) {
							// an object without a readable type cannot be re-certified
						}
						if (canBeRecertified)
						{
							// This method writes link 262 on the old object at the end of a
							// successful run. A non-empty 262 link means the object was already
							// re-certified, so a repeat run is refused with code 12.
							if (!SBStrUtils.stringIsEmpty(getLinkIdentifier(objectType[0], objIndex, 262)))
							{
								TSBInteger.assign(failureResponse(ARequest.getOperation(), 12, "Object specified is not able to be re-keyed", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
								return;
							}
							String privateKeyId = getLinkIdentifier(objectType[0], objIndex, 258);
							short[] privateKeyType = {0};
							boolean[] privateKeyArchived = {objectArchived[0]};
							// privateKeyIndex indexes FStorage keys and key IDs, while objIndex
							// indexes FStorage certificates.
							int privateKeyIndex = findObject(privateKeyId, privateKeyType, privateKeyArchived);
							if (privateKeyIndex != -1) {
								if (!privateKeyArchived[0]) {
									// A usage mask in the request template overrides the mask
									// stored on the old object.
									TElKMIPAttribute setAttr = ARequest.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
									int usageMask = (setAttr == null) ? getIntegerAttributeValue(objectType[0], objIndex, "Cryptographic Usage Mask", 0) 
											: ((TElKMIPCryptographicUsageMaskAttribute) setAttr).getValue();
									TElX509CertificateEx cert = new TElX509CertificateEx(null);
									try
									{
										TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(resultUniqueIdentifier);
										Date cnow = SBDateUtils.dateTimeNow();
										// The new certificate takes the key's ID as its object
										// group, which keeps it grouped with the key. An empty
										// group is generated before the certificate is stored.
										String resultObjectGroup = SBUtils.stringOfBytes(FStorage.getKeyIDs(privateKeyIndex));
										// Serial number and names are copied from the old
										// certificate. A certificate request may still replace the
										// subject later.
										cert.setSerialNumber(FStorage.getCertificates(objIndex).getSerialNumber());
										// Keep original certificate subject and issuer names
										cert.getIssuerRDN().loadFromDNString(FStorage.getCertificates(objIndex).getIssuerRDN().saveToDNString(), true);
										cert.getSubjectRDN().loadFromDNString(FStorage.getCertificates(objIndex).getSubjectRDN().saveToDNString(), true);
										setAttr = ARequest.getTemplateAttribute().getItemByName("Cryptographic Parameters", 0);
										if (setAttr != null)
											cert.setPreferredHashAlgorithm(SBKMIPCommon.hashAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute) setAttr).getHashAlgorithm()));
										SBKMIPCommon.setCertificateKeyUsage(usageMask, cert);
										Date startDate, finishDate;
										// With no positive offset, the old Activation and
										// Deactivation Dates are reused. A missing activation
										// falls back to now, and a missing deactivation falls back
										// to one year after ValidFrom.
										if (ARequest.getOffset() <= 0)
										{
											try
											{
												cert.setValidFrom(getDateTimeAttributeValue(objectType[0], objIndex, "Activation Date", 0));
											}
											catch (Throwable _e)
											{
												cert.setValidFrom(cnow);
											}
											try
											{
												cert.setValidTo(getDateTimeAttributeValue(objectType[0], objIndex, "Deactivation Date", 0));
											}
											catch (Throwable _e)
											{
												finishDate = cert.getValidFrom();
												cert.setValidTo(SBDateUtils.dateTimeAddYears(finishDate, 1));
											}
										}
										else
										{	
											// A positive offset needs the old Activation Date.
											// Without one, the request fails with code 11.
											try
											{
												startDate = getDateTimeAttributeValue(objectType[0], objIndex, "Activation Date", 0);
											}
											catch (Throwable _e)
											{
												TSBInteger.assign(failureResponse(ARequest.getOperation(), 11, 
														"An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key", 
														ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
												return;
											}
											// The new validity starts the given number of seconds
											// after now.
											cert.setValidFrom(SBDateUtils.dateTimeAddSeconds(cnow, ARequest.getOffset()));
											try
											{
												finishDate = getDateTimeAttributeValue(objectType[0], objIndex, "Deactivation Date", 0);
												// OA dates count days, so the old validity length
												// carries over. For example, activation at day 100
												// and deactivation at day 190, with a new start at
												// day 400, give ValidTo at day 490.
												double startOADate = SBDateUtils.dateTimeToOADate(startDate);
												// keep the original validity length, shifted to the new start
												cert.setValidTo(SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(cert.getValidFrom()) - 
														startOADate + SBDateUtils.dateTimeToOADate(finishDate)));
											}
											catch (Throwable _e)
											{
												finishDate = cert.getValidFrom();
												cert.setValidTo(SBDateUtils.dateTimeAddYears(finishDate, 1));
											}
										}
										TElCertificateRequest req = new TElCertificateRequest(null);
										int certIndex = -1;
										String errorMessage;
										try
										{
											byte[] certificateRequest = ARequest.getCertificateRequest();
											// Without a certificate request, the certificate
											// reuses the stored key material. PreserveKeyMaterial
											// is set before the key is assigned.
											if ((certificateRequest == null) || (certificateRequest.length <= 0))
											{
												cert.setPreserveKeyMaterial(true);
												{
													cert.setKeyMaterial((TElPublicKeyMaterial) FStorage.getKeys(privateKeyIndex));
												}
											}
											else
											{
												try
												{
													// Type 3 is parsed as PEM and type 2 as a binary
													// buffer. Types 1 and 4 are refused with code 5, and
													// any other type with code 7.
													switch (ARequest.getCertificateRequestType())
													{
														case 3:
															req.loadFromBufferPEM(ARequest.getCertificateRequest());
															break;
														case 2:
															req.loadFromBuffer(ARequest.getCertificateRequest());
															break;
														case 1:
															TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, "Operation not supported", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
															return;
														case 4:
															TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, "Operation not supported", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
															return;
														default:
															TSBInteger.assign(failureResponse(ARequest.getOperation(), 7, "Invalid certificate request type", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
															return;
													}
													// the request must carry the key of the linked key object
													{
														if (!FStorage.getKeys(privateKeyIndex).equals(req.getKeyMaterial(), true))
														{
															TSBInteger.assign(failureResponse(ARequest.getOperation(), 7, "Invalid certificate request key", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
															return;
														}
														else
														{
															// The request's subject and extensions replace the
															// values copied from the old certificate.
															cert.getSubjectRDN().assign(req.getSubject());
															cert.getExtensions().assign(req.getExtensions());
														}
													}
												}
												catch (Exception E)
												{
													// Any parse or key failure is reported with code 10
													// and the exception's message.
													TSBInteger.assign(failureResponse(ARequest.getOperation(), 10, E.getMessage(), ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
													return;
												}
											}
											// doProcess is cleared before the handler runs. A true
											// value afterwards ends the request with code 12.
											TSBBoolean.assign(false).fpcDeepCopy(doProcess);
											doBeforeReCertify(objectUniqueIdentifier, doProcess);
											if (TSBBoolean.assign(doProcess))
											{
												TSBInteger.assign(failureResponse(ARequest.getOperation(), 12, "Rejected by user", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
												return;
											}
											try
											{
												// With a request, the CA signs that request.
												// Otherwise the certificate is generated with its
												// own public key algorithm under FCACertificate.
												if ((ARequest.getCertificateRequest() != null) && (ARequest.getCertificateRequest().length > 0))
													FCACertificate.generate(req, cert, true);
												else
													cert.generate(FCACertificate, cert.getPublicKeyAlgorithm(), 0);
												if ((resultObjectGroup == null) || (resultObjectGroup.length() == 0))
													resultObjectGroup = generateObjectGroup();
												// add returns -1 when the certificate could not be
												// stored, which is recorded as code 10.
												certIndex = FStorage.add(cert, false, false, SBUtils.bytesOfString(resultObjectGroup));
												if (certIndex != -1)
												{
													resultObjectGroup = SBUtils.stringOfBytes(FStorage.getCertificateIDs(certIndex));
													errorMessage = "";
												}
												else
												{
													TSBInteger.assign(10).fpcDeepCopy(AResponse);
													errorMessage = "Error saving data";
												}
											}
											catch (Exception e)
											{
												TSBInteger.assign(10).fpcDeepCopy(AResponse);
												errorMessage = e.getMessage();
											}
											// localResponse starts as the generation result, so
											// doAfterReCertify sees it and may replace it. A
											// non-zero handler value takes precedence in the
											// failure reported below.
											AResponse.fpcDeepCopy(localResponse);
											doAfterReCertify(resultUniqueIdentifier, localResponse);
											if (TSBInteger.not_equal(AResponse, 0))
											{
												if (TSBInteger.not_equal(localResponse, 0))
													TSBInteger.assign(failureResponse(ARequest.getOperation(), TSBInteger.assign(localResponse), errorMessage, ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
												else
													failureResponse(ARequest.getOperation(), TSBInteger.assign(AResponse), errorMessage, ARequest.getUniqueID(), null);
												return;
											}
											// Generation succeeded, but the handler returned a
											// non-zero code, which becomes the response.
											if (TSBInteger.not_equal(localResponse, 0))
											{
												TSBInteger.assign(baseFailureResponse(ARequest.getOperation(), TSBInteger.assign(localResponse), ARequest.getUniqueID())).fpcDeepCopy(AResponse);
												return;
											}
										}
										finally
										{
											// req is freed on every path, including the early
											// returns inside the try.
											SBUtils.freeAndNil(new Object[] { req });
										}
										// Stops before any attribute or link is written if a
										// failure was recorded above.
										if (!TSBInteger.equal(AResponse, 0))
											return;
										try
										{
											saveRequestAtributes((short) 0, certIndex, ARequest.getTemplateAttribute());
											saveBaseObjectAttributes((short) 0, certIndex, TSBString.assign(resultUniqueIdentifier),
												resultObjectGroup, usageMask, cnow, FStorage.getCertificates(certIndex).getValidFrom(),
												FStorage.getCertificates(certIndex).getValidTo());
											// link new object
											addObjectLink((short) 0, certIndex, 263, objectUniqueIdentifier);
											addObjectLink((short) 0, certIndex, 258, privateKeyId);
											TElKMIPTemplateAttribute newAttrs = null;
											// Copies the old object's Name attributes by index
											// until the first missing or empty one. Only then are
											// the back-links written and the new attribute set
											// read. The loop ends only through the break.
											for (int i = 0; ; i++)
											{
												byte[] name = getAttributeValue((short) 0, objIndex, "Name", i);
												if ((name != null) && (name.length > 0))
													addObjectAttribute((short) 0, certIndex, "Name", name);
												else
												{
														// link old object
													addObjectLink((short) 0, objIndex, 262, TSBString.assign(resultUniqueIdentifier));
													
														// link private key
													addObjectLink((short) 0, privateKeyIndex, 257, TSBString.assign(resultUniqueIdentifier));
													// newAttrs is freed after reCertify, whether or not
													// reCertify throws.
													newAttrs = getAllObjectAttributes((short) 0, certIndex, null);
													break;
												}
											}
											try
											{
												reCertify(0, TSBString.assign(resultUniqueIdentifier), newAttrs, ARequest.getUniqueID(), null, null);
											}
											finally
											{
												SBUtils.freeAndNil(new Object[] { newAttrs });
											}
										}
										catch (Throwable e)
										{
											// If storing attributes or links fails, the new
											// certificate is removed from storage and the request
											// fails with code 256.
											if (certIndex >= 0)
												FStorage.remove(certIndex);
											TSBInteger.assign(failureResponse(ARequest.getOperation(), 256, "Error saving data", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
										}
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] { cert });
									}
									return;
								}
								else
								{
									TSBInteger.assign(failureResponse(ARequest.getOperation(), 13, "Object is archived", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
									return;
								}
							}
							else
							{
								TSBInteger.assign(failureResponse(ARequest.getOperation(), 1, "Object not found", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
								return;
							}
						}
						else
							TSBInteger.assign(failureResponse(ARequest.getOperation(), 12, "Object specified is not able to be re-keyed", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
					}
					else
						TSBInteger.assign(failureResponse(ARequest.getOperation(), 13, "Object is archived", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
				}
				else
					TSBInteger.assign(failureResponse(ARequest.getOperation(), 1, "Object not found", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
			}
		}
		else
			TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, "Operation not supported", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
		}
		catch (Throwable error)
		{
			throw rethrow$(error);
		}
	}
	
}
