package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;

// Information about a JAdES signature, including the extraction of the certificates, CRLs and
// OCSP responses carried by the signature and its timestamps into the PKI cache.
public class TElJAdESSignatureInfo extends DestructibleObject
{
	ArrayList FUnprotectedEtsiParams;
	
	TElJAdESSignerAttrs FSignerAttrs;
	
	TElJAdESSigningCertInfo FSigningCertificateInfo;
	
	ArrayList FSignedDataTSPInfos;
	
	ArrayList FSignatureTSPInfos;
	
	ArrayList FRefsOnlyTSPInfos;
	
	ArrayList FSigAndRefsTSPInfos;
	
	ArrayList FArchiveTSPInfos;
	
	int[] FSignatureTSPParamIndexes;
	
	int[] FRefsOnlyTSPParamIndexes;
	
	TElMemoryCertStorage FCachedCertificates;
	
	int FExtractedCertificateCount;
	
	int FExtractedCertificateTSPCount;
	
	
	// Caches the signer certificate and the embedded certificates of every timestamp whose
	// last validation result is 0; AIndexes gives the parameter index for each timestamp.
	public static final void extractTimestampCertificates(PKICacheLoadState state, ArrayList AInfos, int[] AIndexes)
	{
		TElClientTSPInfo Info = null;
		TElX509Certificate Cert = null;
		
		int I = 0;
		int J = 0;
		int CertParamIndex = 0;
		int SignerCertIndex = 0;
		
		for (I = 0; I <= AInfos.getCount() - 1; I++)
		{
			// Timestamps that are null or whose last validation result is not 0 contribute no
			// certificates.
			Info = (TElClientTSPInfo) ((DestructibleObject) AInfos.getItem(I));
			if (Info == null || Info.getLastValidationResult() != 0)
			{
				continue;
			}
			
			// A missing or too-short index array gives -1 for this timestamp instead of reading
			// past the array.
			if ((AIndexes == null ? 0 : AIndexes.length) <= I)
			{
				CertParamIndex = -1;
			}
			else
			{
				CertParamIndex = AIndexes[I];
			}
			
			Cert = Info.getSignerCertificate();
			// The index returned for the signer certificate is passed for each certificate
			// embedded in the same timestamp. The signer itself is passed -1.
			SignerCertIndex = addCertifiedCert(state, Cert, -1, CertParamIndex);
			addUniqueCert(state, Cert);
			
			for (J = 0; J <= Info.getCertificates().getCount() - 1; J++)
			{
				Cert = Info.getCertificates().getCertificate(J);
				addCertifiedCert(state, Cert, SignerCertIndex, CertParamIndex);
				addUniqueCert(state, Cert);
			}
		}
	}
	
	public static final void internalExtractAllCRLs(PKICacheLoadState state)
	{
		TElJAdESCustomRevocationValues CRLs = null;
		TElJAdESTimestampValidationData TSValData = null;
		TElJAdESCustomRevocationReferences Refs = null;
		
		String URL = "";
		TElAbstractCRL CRL = null;
		int I = 0;
		int J = 0;
		int CertParamIndex = 0;
		
		for (I = 0; I <= state.self.FUnprotectedEtsiParams.getCount() - 1; I++)
		{
			// Only these three parameter types are handled; any other parameter is passed over.
			if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomRevocationValues)
			{
				CRLs = (TElJAdESCustomRevocationValues) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
				// The chain restarts at -1 for each parameter: every call receives the index
				// returned by the previous call for the same parameter.
				CertParamIndex = -1;
				for (J = 0; J <= CRLs.getCRLValues().getCount() - 1; J++)
				{
					// Empty entries are skipped and do not advance the chain.
					if (CRLs.getCRLValues().getObject(J).isEmpty())
					{
						continue;
					}
					
					CRL = CRLs.getCRLValues().getObject(J).getCRL();
					// The CRL built from the entry is freed even if adding it throws. freeAndNil
					// clears the array slot, so reading it back leaves the local null.
					try
					{
						CertParamIndex = addCertifiedCRL(state, CRL, CertParamIndex, I);
						
						addUniqueCRL(state, CRL);
					}
					finally
					{
						Object[] os = {CRL};
						SBUtils.freeAndNil(os);
						CRL = (TElAbstractCRL) os[0];
					}
				}
			}
			else
			{
				if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESTimestampValidationData)
				{
					TSValData = (TElJAdESTimestampValidationData) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
					CRLs = TSValData.getRevocationValues();
					CertParamIndex = -1;
					for (J = 0; J <= CRLs.getCRLValues().getCount() - 1; J++)
					{
						if (CRLs.getCRLValues().getObject(J).isEmpty())
						{
							continue;
						}
						
						CRL = CRLs.getCRLValues().getObject(J).getCRL();
						try
						{
							CertParamIndex = addCertifiedCRL(state, CRL, CertParamIndex, I);
							
							addUniqueCRL(state, CRL);
						}
						finally
						{
							Object[] os = {CRL};
							SBUtils.freeAndNil(os);
							CRL = (TElAbstractCRL) os[0];
						}
					}
				}
				else
				{
					if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomRevocationReferences)
					{
						Refs = (TElJAdESCustomRevocationReferences) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
						CertParamIndex = -1;
						for (J = 0; J <= Refs.getCRLReferences().getCount() - 1; J++)
						{
							URL = Refs.getCRLReferences().getItem(J).getCRLId().getURI();
							// The retrieval may replace the CRL through the one-element array, and
							// the result is added as certified under parameter I.
							TElAbstractCRL[] CRLRef = {CRL};
							doRetrieveCRL(state, URL, Refs.getCRLReferences().getItem(J), CRLRef);
							CRL = CRLRef[0];
							CertParamIndex = addCertifiedCRL(state, CRL, CertParamIndex, I);
						}
					}
				}
			}
		}
		
		state.self.FExtractedCRLCount = state.self.FCachedCRLs.getCount();
	}
	
	/**
	 * Loads certificates from the signing certificate info, the certified signer attributes and
	 * the unprotected ETSI parameters, then from the timestamps. Non-timestamp and timestamp
	 * certificates are counted separately.
	 */
	public static final void internalExtractAllCertificates(PKICacheLoadState state)
	{
		TElJAdESCustomCertificateValues Certs = null;
		TElJAdESTimestampValidationData TSValData = null;
		TElJAdESCustomCertificateIds Ids = null;
		
		TElX509Certificate Cert = null;
		TElCertificateLookup Lookup = null;
		int I = 0;
		int J = 0;
		int CertParamIndex = 0;
		String s = "";
		
		if (state.self.FSigningCertificateInfo != null)
		{
			// The certificate list may be null or empty; both skip this block.
			if ((state.self.FSigningCertificateInfo.getCertificates() != null) && (state.self.FSigningCertificateInfo.getCertificates().getCount() > 0))
			{
				CertParamIndex = -1;
				for (I = 0; I <= state.self.FSigningCertificateInfo.getCertificates().getCount() - 1; I++)
				{
					Cert = state.self.FSigningCertificateInfo.getCertificates().getCertificate(I);
					CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, -1);
					addUniqueCert(state, Cert);
				}
			}
			
			if (state.self.FSigningCertificateInfo.getDigestCount() > 0)
			{
				for (I = 0; I <= state.self.FSigningCertificateInfo.getDigestCount() - 1; I++)
				{
					// One lookup per stored digest, freed in the finally block whether or not the
					// callback throws.
					Lookup = new TElCertificateLookup(null);
					try
					{
						Lookup.setCriteria(4096);
						Lookup.setOptions((short) 7);
						Lookup.setCertificateHash(state.self.FSigningCertificateInfo.getDigestValues(I));
						Lookup.setCertificateHashAlgorithm(state.self.FSigningCertificateInfo.getDigestAlgorithms(I));
						TElX509Certificate[] CertRef = {Cert};
						state.self.doCertificateNeeded(Lookup, CertRef);
						Cert = CertRef[0];
					}
					finally
					{
						Object[] os = {Lookup};
						SBUtils.freeAndNil(os);
						Lookup = (TElCertificateLookup) os[0];
					}
				}
			}
			
			// Issuer and serial lookup runs only when bit value 4 is set in getIncluded.
			if ((short)(state.self.FSigningCertificateInfo.getIncluded() & 4) > 0)
			{
				Lookup = new TElCertificateLookup(null);
				try
				{
					Lookup.setCriteria(1025);
					Lookup.setOptions((short) 7);
					Lookup.getIssuerRDN().assign(state.self.FSigningCertificateInfo.getIssuerRDN());
					// The lookup receives its own copy of the serial number bytes.
					Lookup.setSerialNumber(SBBufferUtils.cloneArray(state.self.FSigningCertificateInfo.getSerialNumber()));
					TElX509Certificate[] CertRef = {Cert};
					state.self.doCertificateNeeded(Lookup, CertRef);
					Cert = CertRef[0];
				}
				finally
				{
					Object[] os = {Lookup};
					SBUtils.freeAndNil(os);
					Lookup = (TElCertificateLookup) os[0];
				}
			}
			
			s = state.self.FSigningCertificateInfo.getURL();
			// Retrieval by URL is attempted only for a non-empty URL.
			if (!SBStrUtils.stringIsEmpty(s))
			{
				TElX509Certificate[] CertRef = {Cert};
				state.self.doRetrieveCertificate(s, null, CertRef);
				Cert = CertRef[0];
			}
		}
		if (state.self.FSignerAttrs != null && !state.self.FSignerAttrs.getCertified().isEmpty())
		{
			CertParamIndex = -1;
			
			for (I = 0; I <= state.self.FSignerAttrs.getCertified().getCount() - 1; I++)
			{
				if (state.self.FSignerAttrs.getCertified().getItem(I).getX509AttrCert().isEmpty())
				{
					continue;
				}
				
				Cert = state.self.FSignerAttrs.getCertified().getItem(I).getX509AttrCert().getX509Certificate();
				try
				{
					CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, -1);
					
					addUniqueCert(state, Cert);
				}
				finally
				{
					// The certificate taken from the attribute is freed after it has been added,
					// even on an exception.
					Object[] os = {Cert};
					SBUtils.freeAndNil(os);
					Cert = (TElX509Certificate) os[0];
				}
			}
		}
		
		for (I = 0; I <= state.self.FUnprotectedEtsiParams.getCount() - 1; I++)
		{
			if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomCertificateValues)
			{
				Certs = (TElJAdESCustomCertificateValues) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
				CertParamIndex = -1;
				for (J = 0; J <= Certs.getCount() - 1; J++)
				{
					if (Certs.getItem(J).getX509Cert().isEmpty())
					{
						continue;
					}
					
					Cert = Certs.getItem(J).getX509Cert().getX509Certificate();
					try
					{
						CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
						
						addUniqueCert(state, Cert);
					}
					finally
					{
						Object[] os = {Cert};
						SBUtils.freeAndNil(os);
						Cert = (TElX509Certificate) os[0];
					}
				}
			}
			else
			{
				if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESTimestampValidationData)
				{
					TSValData = (TElJAdESTimestampValidationData) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
					Certs = TSValData.getCertificateValues();
					CertParamIndex = -1;
					for (J = 0; J <= Certs.getCount() - 1; J++)
					{
						if (Certs.getItem(J).getX509Cert().isEmpty())
						{
							continue;
						}
						
						Cert = Certs.getItem(J).getX509Cert().getX509Certificate();
						try
						{
							CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
							
							addUniqueCert(state, Cert);
						}
						finally
						{
							Object[] os = {Cert};
							SBUtils.freeAndNil(os);
							Cert = (TElX509Certificate) os[0];
						}
					}
				}
				else
				{
					if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomCertificateIds)
					{
						Ids = (TElJAdESCustomCertificateIds) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
						CertParamIndex = -1;
						for (J = 0; J <= Ids.getCount() - 1; J++)
						{
							// The retrieval may replace the certificate through the one-element
							// array before it is added under parameter I.
							TElX509Certificate[] CertRef = {Cert};
							state.self.doRetrieveCertificate(Ids.getItem(J).getURI(), Ids.getItem(J), CertRef);
							Cert = CertRef[0];
							CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
						}
					}
				}
			}
		}
		
		// Taken before any timestamp certificate is added, so the difference below counts only
		// timestamp certificates. For example, 5 here and 8 at the end gives 3.
		state.self.FExtractedCertificateCount = state.self.FCachedCertificates.getCount();
		
		// With a null index array every signed-data timestamp gets parameter index -1.
		extractTimestampCertificates(state, state.self.FSignedDataTSPInfos, null);
		extractTimestampCertificates(state, state.self.FSignatureTSPInfos, state.self.FSignatureTSPParamIndexes);
		extractTimestampCertificates(state, state.self.FRefsOnlyTSPInfos, state.self.FRefsOnlyTSPParamIndexes);
		extractTimestampCertificates(state, state.self.FSigAndRefsTSPInfos, state.self.FRefsOnlyTSPParamIndexes);
		extractTimestampCertificates(state, state.self.FArchiveTSPInfos, state.self.FRefsOnlyTSPParamIndexes);
		state.self.FExtractedCertificateTSPCount = state.self.FCachedCertificates.getCount() - state.self.FExtractedCertificateCount;
	}
	
	/**
	 * Walks the unprotected ETSI parameters and adds every OCSP response, plus the certificates
	 * embedded in each response. FExtractedOCSPResponseCount records the cache size afterwards.
	 */
	public static final void internalExtractAllOCSPResponses(PKICacheLoadState state)
	{
		TElJAdESCustomRevocationValues OCSPs = null;
		TElJAdESTimestampValidationData TSValData = null;
		TElJAdESCustomRevocationReferences Refs = null;
		String URL = "";
		TElOCSPResponse Resp = null;
		TElX509Certificate Cert = null;
		int I = 0;
		int J = 0;
		int K = 0;
		int ParamIndex = 0;
		int CertParamIndex = 0;
		
		for (I = 0; I <= state.self.FUnprotectedEtsiParams.getCount() - 1; I++)
		{
			if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomRevocationValues)
			{
				OCSPs = (TElJAdESCustomRevocationValues) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
				// Responses and their embedded certificates keep separate chains, both restarting
				// at -1 for each parameter.
				ParamIndex = -1;
				CertParamIndex = -1;
				for (J = 0; J <= OCSPs.getOCSPValues().getCount() - 1; J++)
				{
					if (OCSPs.getOCSPValues().getObject(J).isEmpty())
					{
						continue;
					}
					
					Resp = OCSPs.getOCSPValues().getObject(J).getOCSPResponse();
					try
					{
						ParamIndex = addCertifiedOCSP(state, Resp, ParamIndex, I);
						
						addUniqueOCSP(state, Resp);
						
						// Embedded certificates are added while the response is still alive; the
						// finally block frees it afterwards.
						for (K = 0; K <= Resp.getCertificates().getCount() - 1; K++)
						{
							Cert = Resp.getCertificates().getCertificate(K);
							CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
							addUniqueCert(state, Cert);
						}
					}
					finally
					{
						Object[] os = {Resp};
						SBUtils.freeAndNil(os);
						Resp = (TElOCSPResponse) os[0];
					}
				}
			}
			else
			{
				if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESTimestampValidationData)
				{
					TSValData = (TElJAdESTimestampValidationData) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
					OCSPs = TSValData.getRevocationValues();
					ParamIndex = -1;
					CertParamIndex = -1;
					for (J = 0; J <= OCSPs.getOCSPValues().getCount() - 1; J++)
					{
						if (OCSPs.getOCSPValues().getObject(J).isEmpty())
						{
							continue;
						}
						
						Resp = OCSPs.getOCSPValues().getObject(J).getOCSPResponse();
						try
						{
							ParamIndex = addCertifiedOCSP(state, Resp, ParamIndex, I);
							
							addUniqueOCSP(state, Resp);
							
							for (K = 0; K <= Resp.getCertificates().getCount() - 1; K++)
							{
								Cert = Resp.getCertificates().getCertificate(K);
								CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
								addUniqueCert(state, Cert);
							}
						}
						finally
						{
							Object[] os = {Resp};
							SBUtils.freeAndNil(os);
							Resp = (TElOCSPResponse) os[0];
						}
					}
				}
				else
				{
					if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomRevocationReferences)
					{
						Refs = (TElJAdESCustomRevocationReferences) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
						ParamIndex = -1;
						CertParamIndex = -1;
						for (J = 0; J <= Refs.getOCSPReferences().getCount() - 1; J++)
						{
							URL = Refs.getOCSPReferences().getItem(J).getOCSPId().getURI();
							TElOCSPResponse[] RespRef = {Resp};
							doRetrieveOCSPResponse(state, URL, Refs.getOCSPReferences().getItem(J), RespRef);
							Resp = RespRef[0];
							// A failed retrieval leaves the response null, and nothing is added
							// for that reference.
							if (Resp != null)
							{
								ParamIndex = addCertifiedOCSP(state, Resp, ParamIndex, I);
								for (K = 0; K <= Resp.getCertificates().getCount() - 1; K++)
								{
									Cert = Resp.getCertificates().getCertificate(K);
									CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
									addUniqueCert(state, Cert);
								}
							}
						}
					}
				}
			}
		}
		
		state.self.FExtractedOCSPResponseCount = state.self.FCachedOCSPResponses.getCount();
	}
	
}
