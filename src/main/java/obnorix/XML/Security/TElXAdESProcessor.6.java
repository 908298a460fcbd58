package obnorix.XML.Security;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;

/**
 * Base for XAdES processing. It holds the signature's XAdES version and form, its qualifying
 * properties and key info, and the validity of the last certificate chain checked, and it adds
 * validation data for the signature, certified signer roles and timestamps.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject
{
	protected Date FValidationMoment = SBDateUtils.emptyDateTime();
	protected boolean FIgnoreChainValidationErrors = false;
	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;
	protected TElXMLSignerRole FSignerRole = null;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected TElXMLKeyInfo FKeyInfo = null;
	protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
	protected int FLastCertificateValidityReason = 0;
	
	/**
	 * Adds validation data references for the signature.
	 * @param cert Certificate to collect validation data for; the signing certificate is used if null.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate cert, boolean saveCRLs, boolean saveOCSPs, short addUnsignedSignatureProps, boolean includeCrlOcspUrlRefs, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		// Certificates are always saved, and the attribute-authority flags copy saveCRLs and
		// saveOCSPs, so signer-role data follows the same CRL and OCSP choice as the signing
		// chain.
		returnValue = addValidationDataRefs(cert, true, saveCRLs, saveOCSPs, true, saveCRLs, saveOCSPs, addUnsignedSignatureProps, includeCrlOcspUrlRefs, formatter);
		
		return returnValue;
	}

	/**
	 * Adds validation data values for the signature.
	 * @param cert Certificate to collect validation data for; the signing certificate is used if null.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate cert, boolean saveCRLs, boolean saveOCSPs, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		// Like the overload above, it always saves certificates and passes excludeKeyInfoCerts as
		// true, so certificates already in KeyInfo stay in the written values.
		returnValue = addValidationDataValues(cert, true, saveCRLs, saveOCSPs, true, saveCRLs, saveOCSPs, true, formatter);
		
		return returnValue;
	}

	/**
	 * Adds validation data to the individual data object, all data objects and signature timestamps.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addTimestampValidationData(TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		// Only individual, all-data and signature timestamps are selected; refs-only, sig-and-refs
		// and archive timestamps are left alone.
		returnValue = addTimestampValidationData(true, true, true, false, false, false, formatter);
		
		return returnValue;
	}

	/**
	 * Adds validation data references for the signature.
	 * @param cert Certificate to collect validation data for; the signing certificate is used if null.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate cert, boolean saveCertificates, boolean saveCRLs, boolean saveOCSPs, boolean saveAttrCertificates, boolean saveAttrCRLs, boolean saveAttrOCSPs, short addUnsignedSignatureProps, boolean includeCrlOcspUrlRefs, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		TSBCertificateValidity regularSigVal = TSBCertificateValidity.cvOk;

		// If no save flag is set, the method returns xsvIncomplete without touching the signature.
		returnValue = TSBXAdESValidity.xsvIncomplete;

		// The validity is reset on each call, so it never carries over from an earlier operation.
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		
		if ((saveCertificates || saveCRLs) || saveOCSPs)
		{
			// References cannot be added once the signature's form is above form code 5; the
			// values variant allows forms up to 7.
			if ( SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) )
			{

				 throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
			}
			if ( FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			{

				throw new EElXMLAdESError(726285,"QualifyingProperties object not found (or signature is not calculated).");
			}
			loadPKICache();
			TElX509Certificate signCert = null;
			if (cert != null)
			{
				signCert = cert;
			}
			else
			{
				signCert = getSignerCertificate();
				if (signCert == null)
				{
					throw new EElXMLAdESError(726284,  "Signing certificate not found");
				}
			}

			
			TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
			// A null storage tells the collector not to gather that kind of revocation data.
			TElMemoryCRLStorage crlStorage = null;
			if (!saveCRLs)
				crlStorage = null;
			else
				crlStorage = new TElMemoryCRLStorage();
			ArrayList revInfoStorage = null;
			if (!saveOCSPs)
				revInfoStorage = null;
			else
				revInfoStorage = new ArrayList();
			try
			{
				returnValue = validateCertificateAndCollectRevocationInfo(signCert, FValidationMoment, certStorage, crlStorage, revInfoStorage);

				// When FIgnoreChainValidationErrors is set, data is written even for an invalid or
				// incomplete chain, and the poor result is still returned.
				if (returnValue == TSBXAdESValidity.xsvValid || FIgnoreChainValidationErrors)
				{
					// The signing certificate itself is dropped from the collected chain before
					// the certificate references are written.
					int certIndex = certStorage.indexOf(signCert);
					if (certIndex >= 0)
					{
						certStorage.remove(certIndex);
					}
					if (saveCertificates)
					{
						addCompleteCertificateRefs(certStorage, addUnsignedSignatureProps, formatter);
					}
					// This runs even when saveCertificates is false, and even when both storages
					// are null because neither CRLs nor OCSPs were requested.
					addCompleteRevocationRefs(crlStorage, revInfoStorage, addUnsignedSignatureProps, includeCrlOcspUrlRefs, formatter);
		
					// Signer-role data is added for any version other than 1 here, but only for
					// version 3 and above when adding values.
					if (FXAdESVersion != 1)
					{

						if (!FSignerRole.isEmpty() && FSignerRole.getCertifiedRoles().getCount() > 0 && (saveAttrCertificates || saveAttrCRLs || saveAttrOCSPs))
						{
							// collect validation data for the certified signer roles
							certStorage.clear();
							if (crlStorage != null)
							{
								crlStorage.clear();
							}
							// The storages are reshaped for the attribute flags. A CRL storage is
							// created here if saveAttrCRLs is set while saveCRLs was not.
							if (!saveAttrCRLs)
							{
								Object[] crlStorageObj = {crlStorage}; SBUtils.freeAndNil(crlStorageObj); crlStorage = (TElMemoryCRLStorage) crlStorageObj[0];
							}
							else if (crlStorage == null)
							{
								crlStorage = new TElMemoryCRLStorage();
							}
							// The list owns its OCSP responses, so each is freed before the list
							// is cleared.
							if (revInfoStorage != null)
							{
								for (int j = 0, jEnd = (revInfoStorage.getCount() - 1); j <= jEnd; j++)
								{
									((TElOCSPResponse)revInfoStorage.getItem(j)).Free();
									revInfoStorage.setItem(j, null);
								}
								revInfoStorage.clear();
							}
							if (!saveAttrOCSPs)
							{
								Object[] revInfoStorageObj = {revInfoStorage}; SBUtils.freeAndNil(revInfoStorageObj); revInfoStorage = (ArrayList) revInfoStorageObj[0];
							}
							else if (revInfoStorage == null)
							{
								revInfoStorage = new ArrayList();
							}
							for (int i = 0, tmpForEnd = (FSignerRole.getCertifiedRoles().getCount() - 1); i <= tmpForEnd; i++)
							{

								// Validation overwrites the last chain validity, so the earlier
								// value is saved and merged back afterwards. The stored validity
								// is then the worst seen across all chains, and the reason flags
								// are OR-ed together.
								TSBCertificateValidity prevChainVal = FLastCertificateValidity;
								int prevChainReason = FLastCertificateValidityReason;
								
								TSBXAdESValidity certValid = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), FValidationMoment, certStorage, crlStorage, revInfoStorage);
								// Incomplete only lowers a Valid result, and Invalid always
								// replaces it, so the result can only get worse across roles.
								if (certValid == TSBXAdESValidity.xsvIncomplete && returnValue == TSBXAdESValidity.xsvValid)
								{

									returnValue = TSBXAdESValidity.xsvIncomplete;
								}
								else if (certValid == TSBXAdESValidity.xsvInvalid)
								{

									returnValue = TSBXAdESValidity.xsvInvalid;
								}

								if (!(returnValue == TSBXAdESValidity.xsvValid || FIgnoreChainValidationErrors))
								{

									// The early return still runs the finally block, so the
									// storages and responses are freed and nothing is written for
									// the remaining roles.
									return returnValue;
								}

								FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, prevChainVal);
								FLastCertificateValidityReason = FLastCertificateValidityReason | prevChainReason;
								
								// Exclude signer role cert from AttrAuthoritiesCerts
								certIndex = certStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
								if (certIndex >= 0)
								{
									certStorage.remove(certIndex);
								}
							}
							if (saveAttrCertificates)
							{
								addAttributeCertificateRefs(certStorage, addUnsignedSignatureProps, formatter);
							}
							addAttributeRevocationRefs(crlStorage, revInfoStorage, addUnsignedSignatureProps, includeCrlOcspUrlRefs, formatter);
						}
					}
				}
			} finally {
				// Cleanup runs on every path, including exceptions and early returns. OCSP
				// responses are freed one by one before the list and storages are released.
				if (revInfoStorage != null)
				{
					for (int j = 0, jEnd = (revInfoStorage.getCount() - 1); j <= jEnd; j++)
					{
						((TElOCSPResponse)revInfoStorage.getItem(j)).Free();
						revInfoStorage.setItem(j, null);
					}
					revInfoStorage.clear();
				}
				// freeAndNil takes a one-element array so it can null the reference; the local is
				// read back from the array.
				Object[] revInfoStorageObj1 = {revInfoStorage}; SBUtils.freeAndNil(revInfoStorageObj1); revInfoStorage = (ArrayList) revInfoStorageObj1[0];
				Object[] crlStorageObj = {crlStorage}; SBUtils.freeAndNil(crlStorageObj); crlStorage = (TElMemoryCRLStorage) crlStorageObj[0];
				Object[] certStorageObj = {certStorage}; SBUtils.freeAndNil(certStorageObj); certStorage = (TElMemoryCertStorage) certStorageObj[0];
			}
		}

		return returnValue;
	}

	/**
	 * Adds validation data values for the signature.
	 * @param cert Certificate to collect validation data for; the signing certificate is used if null.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate cert, boolean saveCertificates, boolean saveCRLs, boolean saveOCSPs, boolean saveAttrCertificates, boolean saveAttrCRLs, boolean saveAttrOCSPs, boolean excludeKeyInfoCerts, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		TSBCertificateValidity regularSigVal = TSBCertificateValidity.cvOk;

		returnValue = TSBXAdESValidity.xsvIncomplete;

		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		
		if (saveCertificates || saveCRLs || saveOCSPs)
		{
			if ( SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7) )
			{

				 throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
			}
			if ( FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			{

				throw new EElXMLAdESError(726285,"QualifyingProperties object not found (or signature is not calculated).");
			}
			loadPKICache();
			TElX509Certificate signCert = null;
			if (cert != null)
			{
				signCert = cert;
			}
			else
			{
				signCert = getSignerCertificate();
				if (signCert == null)
				{
					throw new EElXMLAdESError(726284,  "Signing certificate not found");
				}
			}

			TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
			TElMemoryCRLStorage crlStorage = null;
			if (!saveCRLs)
				crlStorage = null;
			else
				crlStorage = new TElMemoryCRLStorage();
			ArrayList revInfoStorage = null;
			if (!saveOCSPs)
				revInfoStorage = null;
			else
				revInfoStorage = new ArrayList();
			try
			{
				returnValue = validateCertificateAndCollectRevocationInfo(signCert, FValidationMoment, certStorage, crlStorage, revInfoStorage);

				// Unlike the references variant, the signing certificate is not removed here, so
				// it goes into the certificate values.
				if (returnValue == TSBXAdESValidity.xsvValid || FIgnoreChainValidationErrors)
				{
					if (saveCertificates)
					{
						// Certificates already present in KeyInfo are removed only when
						// excludeKeyInfoCerts is false.
						if (!excludeKeyInfoCerts && FKeyInfo != null)
						{
							// The loop runs backwards so a removal does not shift entries that
							// have not been checked yet.
							for (int j = (certStorage.getCount() - 1); j >= 0; j--)
							{
								if (FKeyInfo.isCertificatePresent(certStorage.getCertificate(j)))
								{
									certStorage.remove(j);
								}
							}
						}
						addCertificateValues(certStorage, formatter);
					}
					addRevocationValues(crlStorage, revInfoStorage, formatter);
		
					if (FXAdESVersion >= 3)
					{
						if (!FSignerRole.isEmpty() && FSignerRole.getCertifiedRoles().getCount() > 0 && (saveAttrCertificates || saveAttrCRLs || saveAttrOCSPs))
						{
							// collect validation data for the certified signer roles
							certStorage.clear();
							if (crlStorage != null)
							{
								crlStorage.clear();
							}
							if (!saveAttrCRLs)
							{
								Object[] crlStorageObj = {crlStorage}; SBUtils.freeAndNil(crlStorageObj); crlStorage = (TElMemoryCRLStorage) crlStorageObj[0];
							}
							else if (crlStorage == null)
							{
								crlStorage = new TElMemoryCRLStorage();
							}
							if (revInfoStorage != null)
							{
								for (int j = 0, jEnd = (revInfoStorage.getCount() - 1); j <= jEnd; j++)
								{
									((TElOCSPResponse)revInfoStorage.getItem(j)).Free();
									revInfoStorage.setItem(j, null);
								}
								revInfoStorage.clear();
							}
							if (!saveAttrOCSPs)
							{
								Object[] revInfoStorageObj = {revInfoStorage}; SBUtils.freeAndNil(revInfoStorageObj); revInfoStorage = (ArrayList) revInfoStorageObj[0];
							}
							else if (revInfoStorage == null)
							{
								revInfoStorage = new ArrayList();
							}
							for (int i = 0, tmpForEnd = (FSignerRole.getCertifiedRoles().getCount() - 1); i <= tmpForEnd; i++)
							{

								TSBCertificateValidity prevChainVal = FLastCertificateValidity;
								int prevChainReason = FLastCertificateValidityReason;
								
								TSBXAdESValidity certValid = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), FValidationMoment, certStorage, crlStorage, revInfoStorage);
								if (certValid == TSBXAdESValidity.xsvIncomplete && returnValue == TSBXAdESValidity.xsvValid)
								{

									returnValue = TSBXAdESValidity.xsvIncomplete;
								}
								else if (certValid == TSBXAdESValidity.xsvInvalid)
								{

									returnValue = TSBXAdESValidity.xsvInvalid;
								}

								if (!(returnValue == TSBXAdESValidity.xsvValid || FIgnoreChainValidationErrors))
								{

									return returnValue;
								}

								FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, prevChainVal);
								FLastCertificateValidityReason = FLastCertificateValidityReason | prevChainReason;
								
								// Exclude signer role cert from AttrAuthoritiesCerts
								int certIndex = certStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
								if (certIndex >= 0)
								{
									certStorage.remove(certIndex);
								}
							}
							if (saveAttrCertificates)
							{
								addAttrAuthoritiesCertValues(certStorage, formatter);
							}
							addAttributeRevocationValues(crlStorage, revInfoStorage, formatter);
						}
					}
				}

			} finally {
				if (revInfoStorage != null)
				{
					for (int j = 0, jEnd = (revInfoStorage.getCount() - 1); j <= jEnd; j++)
					{
						((TElOCSPResponse)revInfoStorage.getItem(j)).Free();
						revInfoStorage.setItem(j, null);
					}
					revInfoStorage.clear();
				}
				Object[] revInfoStorageObj1 = {revInfoStorage}; SBUtils.freeAndNil(revInfoStorageObj1); revInfoStorage = (ArrayList) revInfoStorageObj1[0];
				Object[] crlStorageObj = {crlStorage}; SBUtils.freeAndNil(crlStorageObj); crlStorage = (TElMemoryCRLStorage) crlStorageObj[0];
				Object[] certStorageObj = {certStorage}; SBUtils.freeAndNil(certStorageObj); certStorage = (TElMemoryCertStorage) certStorageObj[0];
			}
		}

		return returnValue;
	}

	/**
	 * Adds timestamp validation data to an appropriate timestamp.
	 * @param timestampSelectors Specifies which timestamps to add new validation data to.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public final TSBXAdESValidity addTimestampValidationData(short timestampSelectors, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvInvalid;
		
		// Bit 1 selects individual, 2 all-data, 4 signature, 8 refs-only, 16 sig-and-refs and 32
		// archive timestamps. For example, 5 selects individual and signature timestamps only.
		returnValue = addTimestampValidationData((short)((timestampSelectors) & (1)) > 0, (short)((timestampSelectors) & (2)) > 0, (short)((timestampSelectors) & (4)) > 0, (short)((timestampSelectors) & (8)) > 0, (short)((timestampSelectors) & (16)) > 0, (short)((timestampSelectors) & (32)) > 0, formatter);
		
		return returnValue;
	}

	/**
	 * Adds timestamp validation data to an appropriate timestamp.
	 * @param includeIndividual Specifies whether it is necessary to add validation data to individual object timestamps.
	 * @param includeAllData Specifies whether it is necessary to add validation data to all data timestamps.
	 * @param includeSignature Specifies whether it is necessary to add validation data to signature timestamps.
	 * @param includeRefsOnly Specifies whether it is necessary to add validation data to refs-only timestamps.
	 * @param includeSigAndRefs Specifies whether it is necessary to add validation data to signature and references timestamps.
	 * @param includeArchive Specifies whether it is necessary to add validation data to archive timestamps.
	 * @param formatter Formatter used to incorporate validation data.
	 * @return Indicates whether validation data was successfully added.
	 */
	public TSBXAdESValidity addTimestampValidationData(boolean includeIndividual, boolean includeAllData, boolean includeSignature, boolean includeRefsOnly, boolean includeSigAndRefs, boolean includeArchive, TElXMLCustomFormatter formatter)
	{
		TSBXAdESValidity returnValue = TSBXAdESValidity.xsvIncomplete;
		
		TElXMLUnsignedSignatureProperties usp = null;
		ArrayList timestamps = null;

		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		
		// Only the first three flags start any work. A call with only refs-only, sig-and-refs or
		// archive set returns xsvIncomplete and changes nothing.
		if (includeIndividual || includeAllData || includeSignature)
		{
			timestamps = new ArrayList();
			try
			{
				usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
				// Every timestamp kind is loaded whatever the flags are; the overload called below
				// decides from the flags which ones get data.
				loadTimestampInfos(timestamps,  FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps());
				loadTimestampInfos(timestamps,  FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps());
				loadTimestampInfos(timestamps, usp.getSignatureTimestamps());
				loadTimestampInfos(timestamps, usp.getRefsOnlyTimestamps());
				loadTimestampInfos(timestamps, usp.getRefsOnlyTimestampsV2());
				loadTimestampInfos(timestamps, usp.getSigAndRefsTimestamps());
				loadTimestampInfos(timestamps, usp.getSigAndRefsTimestampsV2());
				loadTimestampInfos(timestamps, usp.getArchiveTimestamps());
				loadTimestampInfos(timestamps, usp.getArchiveTimestampsV141());

				returnValue = addTimestampValidationData(timestamps, "", includeIndividual, includeAllData, includeSignature, includeRefsOnly, includeSigAndRefs, includeArchive, formatter);

			} finally {
				// The list owns the loaded TSP infos, so each is freed here, even when loading or
				// adding fails.
				for (int j = 0, jEnd = (timestamps.getCount() - 1); j <= jEnd; j++)
				{
					((TElClientTSPInfo)timestamps.getItem(j)).Free();
					timestamps.setItem(j, null);
				}
				Object[] timestampsObj = {timestamps}; SBUtils.freeAndNil(timestampsObj); timestamps = (ArrayList) timestampsObj[0];
			}
		}
		else
		{
			returnValue = TSBXAdESValidity.xsvIncomplete;
		}

		return returnValue;
	}

	/**
	 * Adds the given validation data for a timestamp.
	 * @param certStorage Certificates to be added.
	 * @param crlStorage CRLs to be added.
	 * @param ocspResponses OCSP Responses to be added.
	 * @param formatter Formatter used to incorporate validation data.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, ArrayList ocspResponses, TElXMLCustomFormatter formatter)
	{
		addTimestampValidationData(certStorage, crlStorage, ocspResponses, "", formatter);
	}

	/**
	 * Adds the given validation data for a timestamp.
	 * @param certStorage Certificates to be added.
	 * @param crlStorage CRLs to be added.
	 * @param ocspResponses OCSP Responses to be added.
	 * @param timestampURI Target timestamp.
	 * @param formatter Formatter used to incorporate validation data.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, ArrayList ocspResponses, String timestampURI, TElXMLCustomFormatter formatter)
	{
		TElXMLTimeStampValidationData tsvd = null;

		// With nothing to add, the call does nothing: no version check, no element and no version
		// change.
		if (certStorage != null && certStorage.getCount() != 0 || crlStorage != null && crlStorage.getCount() != 0 || ocspResponses != null && ocspResponses.getCount() != 0)
		{
			// Timestamp validation data needs version 3 or later. Version 3 is raised to 4, and
			// that change stays on this processor for all later operations.
			if (FXAdESVersion < 3)
				 throw new EElXMLAdESError(726273, "Invalid XAdES version");
			if (FXAdESVersion == 3)
			{
				FXAdESVersion = 4;
			}
			// The unsigned signature properties must exist before the new element is added to
			// their list.
			ensureUnsignedSignatureProperties(formatter);
	
			tsvd = new TElXMLTimeStampValidationData(FXAdESVersion);
			FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(tsvd);
	
			// A null or empty URI leaves the element without a URI.
			if (timestampURI != null && timestampURI.length() > 0)
			{
				tsvd.setURI(timestampURI);
			}

			if (certStorage != null)
			{
				TElXMLCertificateValues cv = tsvd.getCertificateValues();
				for (int j = 0, jEnd = (certStorage.getCount() - 1); j <= jEnd; j++)
				{
					cv.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(j), FXAdESVersion);
				}
			}
	
			// The revocation values container is requested even when no CRLs or OCSP responses are
			// given.
			TElXMLRevocationValues rv = tsvd.getRevocationValues();
			if (crlStorage != null)
			{
				for (int j = 0, jEnd = (crlStorage.getCount() - 1); j <= jEnd; j++)
				{
					rv.getCRLValues().addCRL(crlStorage.getCRL(j), FXAdESVersion);
				}
			}
			if (ocspResponses != null)
			{
				for (int j = 0, jEnd = (ocspResponses.getCount() - 1); j <= jEnd; j++)
				{
					TElOCSPResponse ocspResp = (TElOCSPResponse) ocspResponses.getItem(j);
					rv.getOCSPValues().addOCSPResponse(ocspResp, FXAdESVersion);
				}
			}
	
			// The property is appended to the XML first and the unsigned properties are reloaded
			// afterwards, so the in-memory objects match what was written.
			appendUnsignedSignatureProperty(tsvd, formatter);
			reloadUnsignedSignatureProperties();
		}
	}

}
