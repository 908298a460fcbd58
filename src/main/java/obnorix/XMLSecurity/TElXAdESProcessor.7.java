package obnorix.XMLSecurity;

import java.util.Collections;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

abstract public class TElXAdESProcessor extends TSBBaseObject
{
	protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
	protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
	protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
	protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
	protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
	protected TElCustomCertStorage FTrustedCertificates = null;
	protected TElX509Certificate FCachedSignerCertificate = null;
	protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
	protected short FTimestampCanonicalizationMethod = 1;
	protected short FXAdESVersion = 1;
	protected TElCustomCertStorage FSigningCertificates = null;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected TElXMLDOMElement FSignedInfoElement = null;
	protected TElXMLDOMElement FSignatureValueElement = null;
	protected TElXMLKeyInfo FKeyInfo = null;
	protected TElXMLReferenceList FReferences = null;
	protected Object FObjects = null;

	/**
	 * Each event getter returns a deep copy, so changes to the returned event do not alter the
	 * stored handler.
	 */
	public TSBXAdESBeforeSaveUnsignedPropertyEvent getOnBeforeSaveUnsignedProperty()
	{
		TSBXAdESBeforeSaveUnsignedPropertyEvent localVar = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
		FOnBeforeSaveUnsignedProperty.fpcDeepCopy(localVar);
		return localVar;
	}
	public TSBXAdESCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBXAdESCertificateNeededEvent localVar = new TSBXAdESCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(localVar);
		return localVar;
	}
	public TSBXAdESStoreCRLEvent getOnStoreCRL()
	{
		TSBXAdESStoreCRLEvent localVar = new TSBXAdESStoreCRLEvent();
		FOnStoreCRL.fpcDeepCopy(localVar);
		return localVar;
	}
	public TSBXAdESStoreCertificateEvent getOnStoreCertificate()
	{
		TSBXAdESStoreCertificateEvent localVar = new TSBXAdESStoreCertificateEvent();
		FOnStoreCertificate.fpcDeepCopy(localVar);
		return localVar;
	}
	public TSBXAdESStoreOCSPResponseEvent getOnStoreOCSPResponse()
	{
		TSBXAdESStoreOCSPResponseEvent localVar = new TSBXAdESStoreOCSPResponseEvent();
		FOnStoreOCSPResponse.fpcDeepCopy(localVar);
		return localVar;
	}
	public final TElX509Certificate getSignerCertificate()
	{
		try
		{
			TElX509Certificate Result = null;
			int i = 0;
			int j = 0;
			TElCertificateLookup lkup = null;
			TElX509Certificate cert = null;
			TElMemoryCertStorage certs = null;
			// Once a signer is cached, later calls return it without any lookup or event.
			if (FCachedSignerCertificate == null)
			{
				// Explicit signing certificates take precedence over the IDs stored in the signed
				// properties.
				if (FSigningCertificates == null || FSigningCertificates.getCount() <= 0 || FSigningCertificates.getChainCount() <= 0)
				{
					// With no qualifying properties and no signing certificates, nothing is cached
					// and null is returned.
					if (FQualifyingProperties != null)
					{
						TElXMLCertIDList cl = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
						TElXMLCertIDListV2 cl2 = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificateV2();
						certs = new TElMemoryCertStorage(null);
						try 
						{
							for (i = 0; i <= cl.getCount() - 1; i++)
							{
								try 
								{
									lkup = new TElCertificateLookup(null);
									try 
									{
										lkup.setCriteria(5121);
										lkup.setOptions((short)7);
										lkup.setCertificateHash(cl.getCertID(i).getCertDigest().getDigestValue());
										lkup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(cl.getCertID(i).getCertDigest().getDigestMethod())));
										lkup.getIssuerRDN().assign(cl.getCertID(i).getIssuerSerial().getIssuerRDN());
										lkup.setSerialNumber(cl.getCertID(i).getIssuerSerial().getSerialNumber());
										TElX509Certificate[] tempOutParam = new TElX509Certificate[] {cert};
										doCertificateNeeded(lkup, tempOutParam);
										cert = tempOutParam[0];
										if (cert == null)
										{
											// If nothing matches, the lookup is retried with
											// criteria 4096, which is the criteria used for V2
											// IDs. The issuer and serial set above stay on the
											// lookup object.
											lkup.setCriteria(4096);
											TElX509Certificate[] tempOutParam2 = new TElX509Certificate[] {cert};
											doCertificateNeeded(lkup, tempOutParam2);
											cert = tempOutParam2[0];
										}
										if (cert != null)
										{
											certs.add(cert, true);
										}
									}
									finally
									{
										Object[] tempVar = new Object[] {lkup};
										SBUtils.freeAndNil(tempVar);
										lkup = (TElCertificateLookup)tempVar[0];
									}
								}
								catch (Exception e)
								{
									// A failed lookup for one cert ID is rethrown only when the
									// default handler returns true. Otherwise the loop goes on
									// with the next ID.
									if (SBBaseClasses.defaultExceptionHandler(e))
										throw e;
								}
							}
							for (j = 0; j <= cl2.getCount() - 1; j++)
							{
								try 
								{
									lkup = new TElCertificateLookup(null);
									try 
									{
										lkup.setCriteria(4096);
										lkup.setOptions((short)7);
										lkup.setCertificateHash(cl2.getCertID(j).getCertDigest().getDigestValue());
										lkup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(cl2.getCertID(j).getCertDigest().getDigestMethod())));
										TElX509Certificate[] tempOutParam3 = new TElX509Certificate[] {cert};
										doCertificateNeeded(lkup, tempOutParam3);
										cert = tempOutParam3[0];
										if (cert != null)
										{
											certs.add(cert, true);
										}
									}
									finally
									{
										Object[] tempVar2 = new Object[] {lkup};
										SBUtils.freeAndNil(tempVar2);
										lkup = (TElCertificateLookup)tempVar2[0];
									}
								}
								catch (Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e))
										throw e;
								}
							}
							// KeyInfo and the verifier's signer certificate are used only when
							// both cert ID lists are empty and nothing has been found.
							if (cl.getCount() == 0 && cl2.getCount() == 0 && (certs.getCount() == 0 || certs.getChainCount() == 0))
							{
								certs.clear();
								if (this instanceof TElXAdESVerifier && ((TElXAdESVerifier)this).FVerifier != null && ((TElXAdESVerifier)this).FVerifier instanceof TElXMLVerifier)
								{
									TElXMLVerifier v = (TElXMLVerifier)(((TElXAdESVerifier)this).FVerifier);
									// The verifier's certificate is added only if
									// FCachedCertificates does not already contain it.
									if (v.getSignerCertificate() != null && !FCachedCertificates.contains(v.getSignerCertificate()))
									{
										certs.add(v.getSignerCertificate(), true);
									}
								}
								if (FKeyInfo != null)
								{
									FKeyInfo.extractAllCertificates(certs);
								}
							}
							if (certs.getCount() > 0 && certs.getChainCount() > 0)
							{
								cert = certs.getCertificate(certs.getChain(0));
								// The signer is cached only if the first chain's certificate is
								// also in FCachedCertificates, matched by SHA-1 hash. Otherwise
								// null is returned and the whole search runs again on the next
								// call.
								i = FCachedCertificates.findByHashSHA1(cert.getHashSHA1());
								if (i >= 0)
								{
									FCachedSignerCertificate = FCachedCertificates.getCertificate(i);
								}
							}
						}
						finally
						{
							// The cached signer comes from FCachedCertificates, not from certs, so
							// it stays valid after certs is freed here.
							Object[] tempVar3 = new Object[] {certs};
							SBUtils.freeAndNil(tempVar3);
							certs = (TElMemoryCertStorage)tempVar3[0];
						}
					}
				}
				else
				{
					// The signing certificate given explicitly is returned without being cached
					return FSigningCertificates.getCertificate(FSigningCertificates.getChain(0));
				}
			}
			Result = FCachedSignerCertificate;
			return Result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Returns null when no qualifying properties are loaded.
	 */
	public TElXMLTimeStampValidationDataList getTimeStampValidationDataList()
	{
		TElXMLTimeStampValidationDataList result = null;
		if (FQualifyingProperties == null)
		{
			result = null;
		}
		else 
		{
			result = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList();
		}
		return result;
	}
	
	public short getTimestampCanonicalizationMethod()
	{
		return FTimestampCanonicalizationMethod;
	}
	
	public TElCustomCertStorage getTrustedCertificates()
	{
		return FTrustedCertificates;
	}
	
	/*
	 * Forms the node set to be covered by a new timestamp. The unsigned property elements selected
	 * by the <code>what</code> flags are taken from the given {@link TElXMLUnsignedSignatureProperties}.<p><p>
	 * 
	 * The target timestamp (passed via <code>timestamp</code> parameter) is used to extract the position
	 * of the timestamp in the list of unsigned properties: only the elements that precede it are covered.
	 * If timestamp is not specified or not attached to the signature yet, all selected elements
	 * available in unsigned properties are returned.<p><p>
	 * 
	 * The unsigned property elements are sorted in numeric ascending order by <code>RelativeIndex</code>
	 * property of the respective elements. Depending on the flags, signature-related elements
	 * (SignedInfo, SignatureValue, KeyInfo, objects or signed properties) are put in front of them.
	 */
	public final TElXMLNodeSet getUnsignedObjectsForTimestamping(TElXMLUnsignedSignatureProperties unsignedProperties, TElXMLGenericTimestamp timestamp, int what)
	{
		TElXMLNodeSet result = null;
		int i = 0;
		TElXMLDOMNode el = null;
		int maxIndex = 0;
		// With no attached timestamp every element passes the index check. The strict "<" checks
		// below also keep the target timestamp itself out of its own coverage.
		maxIndex = Integer.MAX_VALUE;
		if (timestamp != null && timestamp.getXMLElement() != null)
		{
			maxIndex = timestamp.getXMLElement().getRelativeIndex();
		}
		ArrayList attrNodes = new ArrayList();
		// Signature timestamps are added only when flag 1 is combined with another flag. A value
		// of exactly 1 adds no unsigned elements, and the result then holds only SignatureValue.
		if ((what & 1) > 0 && what > 1)
		{
			for (i = 0; i <= unsignedProperties.getSignatureTimestamps().getCount() - 1; i++)
			{
				el = unsignedProperties.getSignatureTimestamps().getTimestamp(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
		}
		if ((what & 2) > 0)
		{
		    el = unsignedProperties.getCompleteCertificateRefs().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getCompleteRevocationRefs().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
			// Attribute certificate and revocation refs are included for every version value
			// except 1.
			if (FXAdESVersion != (short)1)
			{
			    el = unsignedProperties.getAttributeCertificateRefs().getXMLElement();
			    if (el != null && el.getRelativeIndex() < maxIndex)
			    {
			    	attrNodes.add_2(el);
			    }
			    el = unsignedProperties.getAttributeRevocationRefs().getXMLElement();
			    if (el != null && el.getRelativeIndex() < maxIndex)
			    {
			    	attrNodes.add_2(el);
			    }
			}
		}
		if ((what & 64) > 0)
		{
		    el = unsignedProperties.getCompleteCertificateRefsV2().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    // Flag 64 takes the same revocation reference elements as flag 2. Only the certificate
		    // reference elements have V2 getters.
		    el = unsignedProperties.getCompleteRevocationRefs().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getAttributeCertificateRefsV2().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getAttributeRevocationRefs().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		}
		if ((what & 4) > 0)
		{
			for (i = 0; i <= unsignedProperties.getCounterSignatures().getCount() - 1; i++)
			{
				el = unsignedProperties.getCounterSignatures().getCounterSignature(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
			for (i = 0; i <= unsignedProperties.getSigAndRefsTimestamps().getCount() - 1; i++)
			{
				el = unsignedProperties.getSigAndRefsTimestamps().getTimestamp(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
			for (i = 0; i <= unsignedProperties.getRefsOnlyTimestamps().getCount() - 1; i++)
			{
				el = unsignedProperties.getRefsOnlyTimestamps().getTimestamp(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
			// V2 timestamp lists are included only when the version value is 4.
			if (FXAdESVersion == (short)4)
			{
				for (i = 0; i <= unsignedProperties.getSigAndRefsTimestampsV2().getCount() - 1; i++)
				{
					el = unsignedProperties.getSigAndRefsTimestampsV2().getTimestamp(i).getXMLElement();
					if (el != null && el.getRelativeIndex() < maxIndex)
					{
						attrNodes.add_2(el);
					}
				}
				for (i = 0; i <= unsignedProperties.getRefsOnlyTimestampsV2().getCount() - 1; i++)
				{
					el = unsignedProperties.getRefsOnlyTimestampsV2().getTimestamp(i).getXMLElement();
					if (el != null && el.getRelativeIndex() < maxIndex)
					{
						attrNodes.add_2(el);
					}
				}
			}
		    el = unsignedProperties.getCertificateValues().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getRevocationValues().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
			// Attribute authority values are included only for version values 3 and 4.
			if (FXAdESVersion == (short)3 || FXAdESVersion == (short)4)
			{
			    el = unsignedProperties.getAttrAuthoritiesCertValues().getXMLElement();
			    if (el != null && el.getRelativeIndex() < maxIndex)
			    {
			    	attrNodes.add_2(el);
			    }
			    el = unsignedProperties.getAttributeRevocationValues().getXMLElement();
			    if (el != null && el.getRelativeIndex() < maxIndex)
			    {
			    	attrNodes.add_2(el);
			    }
			}
			for (i = 0; i <= unsignedProperties.getArchiveTimestamps().getCount() - 1; i++)
			{
				el = unsignedProperties.getArchiveTimestamps().getTimestamp(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
			// Validation data and V1.4.1 archive timestamps need both version value 4 and flag 32.
			if (FXAdESVersion == (short)4 && (what & 32) > 0)
			{
				for (i = 0; i <= unsignedProperties.getTimeStampValidationDataList().getCount() - 1; i++)
				{
					el = unsignedProperties.getTimeStampValidationDataList().getTimeStampValidationData(i).getXMLElement();
					if (el != null && el.getRelativeIndex() < maxIndex)
					{
						attrNodes.add_2(el);
					}
				}
				for (i = 0; i <= unsignedProperties.getArchiveTimestampsV141().getCount() - 1; i++)
				{
					el = unsignedProperties.getArchiveTimestampsV141().getTimestamp(i).getXMLElement();
					if (el != null && el.getRelativeIndex() < maxIndex)
					{
						attrNodes.add_2(el);
					}
				}
			}
		}
		// The flag blocks collect elements grouped by kind, not in document order. Sorting by
		// RelativeIndex restores document order, e.g. indexes 5, 2, 7 become 2, 5, 7.
		Collections.sort(attrNodes, new TXMLElementSortByRelativeIndex());
		result = new TElXMLNodeSet(false);
		for (i = 0; i <= attrNodes.getCount() - 1; i++)
		{
			result.add((TElXMLDOMElement)attrNodes.getItem(i));
		}
		Object[] tempVar = new Object[] {attrNodes};
		SBUtils.freeAndNil(tempVar);
		attrNodes = (ArrayList)tempVar[0];
		// SignedInfo and the other signature parts are prepended only when flags 1, 2 and 4 are
		// all set. Otherwise flag 1 alone puts just SignatureValue in front.
		if ((what & 7) != 7)
		{
			if ((what & 1) > 0)
			{
				result.insert(0, FSignatureValueElement);
			}
		}
		else
		{
			// SignedInfo, SignatureValue and KeyInfo take positions 0, 1 and 2, ahead of the
			// sorted unsigned elements. Unreferenced Objects are appended after them.
			result.insert(0, FSignedInfoElement);
			if (FXAdESVersion != (short)1)
			{
				result.insert(1, FSignatureValueElement);
				if (FKeyInfo != null && FKeyInfo.getXMLElement() != null)
				{
					result.insert(2, FKeyInfo.getXMLElement());
				}
				for (i = 0; i <= ((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getCount() - 1; i++)
				{
					// The Object element that holds QualifyingProperties is never added here.
					if (((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getXMLElement() != FQualifyingProperties.getXMLElement().getParentNode())
					{
						boolean isOfficeObject = false;
						// Objects referenced by the signature are skipped unless XAdES 1.4.1 validation data is requested
						if (FXAdESVersion != (short)4 || (what & 32) <= 0)
						{
							// An Object counts as referenced when a reference's URI node is that
							// element, or when the reference URI equals "#" plus the object ID.
							// For example, ID "obj1" matches URI "#obj1".
							for (int j = 0; j <= FReferences.getCount() - 1; j++)
							{
								if (((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getXMLElement() == FReferences.getReference(j).getURINode())
								{
									isOfficeObject = true;
									break;
								}
								String id = ((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getID();
								// A null or empty ID skips the URI comparison, so such an object
								// can match only by URI node.
								if ((id == null ? 0 : id.length()) > 0)
								{
									String uri = FReferences.getReference(j).getURI();
									String[] idRef = new String[1];
									ArrayHelper.clearElement(idRef, 0);
									idRef[0] = "";
									ArrayHelper.concatenate(idRef, "#", ((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getID());
									if (ArrayHelper.compareStrings(uri, idRef[0]) == 0)
									{
										isOfficeObject = true;
										break;
									}
								}
							}
						}
						if (!isOfficeObject)
						{
							result.add(((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getXMLElement());
						}
					}
				}
			}
			else
			{
				// Each following insert goes to position 1, so the last one inserted ends up
				// first. The final order is SignedInfo, SignedSignatureProperties,
				// SignedDataObjectProperties, SignatureValue, then the sorted unsigned elements.
				result.insert(1, FSignatureValueElement);
				if (FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement() != null)
				{
					result.insert(1, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement());
				}
				if (FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement() != null)
				{
					result.insert(1, FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement());
				}
			}
		}
		return result;
	}
}
