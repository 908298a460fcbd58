package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;

/**
 * Wraps a TElPKCS7Signer with the signed and unsigned CMS attributes built for it and the
 * validation data (certificates, CRLs, OCSP responses) attached to it.
 */
public class TElCMSSignature extends DestructibleObject {
    protected   TElPKCS7Signer FPKCS7Signer;
    protected   DestructibleObject FSubject;                     
    protected   boolean FDestroyPKCS7Signer;                
    protected   byte[] FContentType;
	protected   TElCMSSignaturePolicy FSignaturePolicy;
	protected   TElCMSSigningCertificate FSigningCertificate;
	protected   TElCMSContentHints FContentHints;
	protected   byte[] FContentIdentifier;
	protected   TElCMSContentReference FContentReference;
	protected   TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
	protected   TElCMSSignerLocation FSignerLocation;
	protected   TElCMSCertificateRefs FCertificateRefs;
    protected   TElCustomCertStorage FCertificateValues;  
    protected   TElCMSRevocationRefs FRevocationRefs;
	protected   ArrayList FCountersignatures;  
	protected   ArrayList FTimestamps;  
	protected   ArrayList FContentTimestamps;
	protected   ArrayList FValidationTimestamps; 
	protected   TElPKCS7Attributes FCustomSignedAttributes;
	protected   TElPKCS7Attributes FCustomUnsignedAttributes;
	protected   TElCMSRevocationValues FRevocationValues;
	protected   TElCMSSignerAttributes FSignerAttributes;
	protected   TElCMSSignaturePolicyStore FSignaturePolicyStore;
	protected   int FFingerprintAlgorithm;
    protected   TElCustomCertStorage FInternalCertStorage;
    protected   TElCustomCertStorage FInternalTrustedCertStorage;
    protected byte[] FMessageDigest;
    protected TElCustomCertStorage FValCertificates;  //  validation data
    protected TElMemoryCRLStorage FValCRLs;
    protected ArrayList FValOCSPs;


    @Override
    public void Destroy()
    {
		Object[] holder;
		// The PKCS7 signer is freed only when this object owns it.
		if (FDestroyPKCS7Signer)
		{
			holder = new Object[] {FPKCS7Signer};
			// freeAndNil takes a one-slot array so it can clear the slot; reading the slot back
			// leaves the field null.
			SBUtils.freeAndNil(holder);
			FPKCS7Signer = (TElPKCS7Signer) holder[0];
		}

		holder = new Object[] {FSignaturePolicy};
		SBUtils.freeAndNil(holder);
		FSignaturePolicy = (TElCMSSignaturePolicy) holder[0];
		holder = new Object[] {FSigningCertificate};
		SBUtils.freeAndNil(holder);
		FSigningCertificate = (TElCMSSigningCertificate) holder[0];
		holder = new Object[] {FCustomSignedAttributes};
		SBUtils.freeAndNil(holder);
		FCustomSignedAttributes = (TElPKCS7Attributes) holder[0];
		holder = new Object[] {FCustomUnsignedAttributes};
		SBUtils.freeAndNil(holder);
		FCustomUnsignedAttributes = (TElPKCS7Attributes) holder[0];
		holder = new Object[] {FContentHints};
		SBUtils.freeAndNil(holder);
		FContentHints = (TElCMSContentHints) holder[0];
		holder = new Object[] {FContentReference};
		SBUtils.freeAndNil(holder);
		FContentReference = (TElCMSContentReference) holder[0];
		holder = new Object[] {FCommitmentTypeIndication};
		SBUtils.freeAndNil(holder);
		FCommitmentTypeIndication = (TElCMSCommitmentTypeIndication) holder[0];
		holder = new Object[] {FSignerLocation};
		SBUtils.freeAndNil(holder);
		FSignerLocation = (TElCMSSignerLocation) holder[0];
		holder = new Object[] {FCertificateRefs};
		SBUtils.freeAndNil(holder);
		FCertificateRefs = (TElCMSCertificateRefs) holder[0];
		holder = new Object[] {FCertificateValues};
		SBUtils.freeAndNil(holder);
		FCertificateValues = (TElCustomCertStorage) holder[0];
		holder = new Object[] {FRevocationRefs};
		SBUtils.freeAndNil(holder);
		FRevocationRefs = (TElCMSRevocationRefs) holder[0];
		holder = new Object[] {FRevocationValues};
		SBUtils.freeAndNil(holder);
		FRevocationValues = (TElCMSRevocationValues) holder[0];
		holder = new Object[] {FSignerAttributes};
		SBUtils.freeAndNil(holder);
		FSignerAttributes = (TElCMSSignerAttributes) holder[0];
		holder = new Object[] {FSignaturePolicyStore};
		SBUtils.freeAndNil(holder);
		FSignaturePolicyStore = (TElCMSSignaturePolicyStore) holder[0];

		// The lists are emptied first so their items are released before the lists themselves are
		// freed.
		clearTimestamps();
		clearValidationTimestamps();
		clearCountersignatures();
		holder = new Object[] {FTimestamps};
		SBUtils.freeAndNil(holder);
		FTimestamps = (ArrayList) holder[0];
		holder = new Object[] {FContentTimestamps};
		SBUtils.freeAndNil(holder);
		FContentTimestamps = (ArrayList) holder[0];
		holder = new Object[] {FCountersignatures};
		SBUtils.freeAndNil(holder);
		FCountersignatures = (ArrayList) holder[0];
		holder = new Object[] {FValidationTimestamps};
		SBUtils.freeAndNil(holder);
		FValidationTimestamps = (ArrayList) holder[0];
		holder = new Object[] {FValCertificates};
		SBUtils.freeAndNil(holder);
		FValCertificates = (TElCustomCertStorage) holder[0];
		holder = new Object[] {FValCRLs};
		SBUtils.freeAndNil(holder);
		FValCRLs = (TElMemoryCRLStorage) holder[0];
		holder = new Object[] {FValOCSPs};
		SBUtils.freeAndNil(holder);
		FValOCSPs = (ArrayList) holder[0];

        byte[][] contentTypeBuf = new byte[1][];
        ArrayHelper.initialize(contentTypeBuf, 0);
        contentTypeBuf[0] = FContentType;
        byte[][] contentIdentifierBuf = new byte[1][];
        ArrayHelper.initialize(contentIdentifierBuf, 0);
        contentIdentifierBuf[0] = FContentIdentifier;
        byte[][] messageDigestBuf = new byte[1][];
        ArrayHelper.initialize(messageDigestBuf, 0);
        messageDigestBuf[0] = FMessageDigest;
        // The byte fields are released through one-slot arrays, and the results are written back
        // to the fields.
        SBUtils.releaseArrays(contentTypeBuf, contentIdentifierBuf, messageDigestBuf);
        FContentType = contentTypeBuf[0];
        FContentIdentifier = contentIdentifierBuf[0];
        FMessageDigest = messageDigestBuf[0];

		// These references are only dropped, never freed here.
		FPKCS7Signer = null;
		FSubject = null;
		FInternalCertStorage = null;
		FInternalTrustedCertStorage = null;
		super.Destroy();
    }

	public final void addCompleteValidationData(TElCustomCertStorage certificates, 
		TElMemoryCRLStorage CRLs, ArrayList /* of TElOCSPResponse */ OCSPs, boolean omitRevValues)
	{
		// Starts from empty, excluded revocation refs and values. They are marked included only
		// after the chain walk succeeds, so an error leaves them out.
		FRevocationRefs.clear();
		FRevocationValues.clear();
		FRevocationRefs.setIncluded(false);
		FRevocationValues.setIncluded(false);

		ArrayList certsList  = new ArrayList();
		ArrayList CRLSets  = new ArrayList();
		ArrayList OCSPSets  = new ArrayList();

		try
		{
			int i;
			{
				TElCertificateLookup cal = new TElCertificateLookup(null);
				try
				{
					cal.setOptions((short) 2);
					cal.getSubjectRDN().assign(getSigner().getIssuer());
					cal.setCriteria(2);
					i = certificates.findFirst(cal);
				}
				finally
				{
					Object[] holder = {cal};
					SBUtils.freeAndNil(holder);
				}
			}

			// No certificate in the storage has the signer's issuer as its subject, so there is
			// nowhere to start the chain.
			if (i < 0)
				throw new EElCMSError(9284, "Certificate chain is not complete");

			ArrayList tmpLst = new ArrayList();
			
			for (int j = 0; j <= CRLs.getCount() - 1; j++)
			{
				// CRLs from the signer's issuer cover the signer certificate itself; this list
				// fills slot 0 of CRLSets.
				if (SBRDN.compareRDN(CRLs.getCRL(j).getIssuer(), getSigner().getIssuer()))
					tmpLst.add_2(CRLs.getCRL(j));
			}

			CRLSets.add_2(tmpLst);

			ArrayList cList = new ArrayList();

			for (int j = 0; j <= OCSPs.getCount() - 1; j++)
			{
				// Matches OCSP responses holding an entry for the signer checked against the
				// issuer certificate found above; this list fills slot 0 of OCSPSets.
				if (((TElOCSPResponse) OCSPs.getItem(j)).findResponse(getSigner(), certificates.getCertificate(i)) >= 0)
					cList.add_2(OCSPs.getItem(j));
			}

			OCSPSets.add_2(cList);

			ArrayList uList  = new ArrayList();

			try
			{
				while (i >= 0)
				{
					// A certificate seen twice means the issuer links form a loop; throwing here
					// stops the walk from running forever.
					if (uList.indexOf(certificates.getCertificate(i)) >= 0)
						throw new EElCMSError(9283, "Bad certificate chain");

					certsList.add_2(certificates.getCertificate(i));
					uList.add_2(certificates.getCertificate(i));

					ArrayList cl = new ArrayList();

					for (int j = 0; j <= CRLs.getCount() - 1; j++)
					{
						if (SBRDN.compareRDN(CRLs.getCRL(j).getIssuer(), certificates.getCertificate(i).getIssuerRDN()))
							cl.add_2(CRLs.getCRL(j));
					}

					CRLSets.add_2(cl);

					int issuerIdx = certificates.getIssuerCertificate(certificates.getCertificate(i));

					TElX509Certificate issCert = null;

					if (issuerIdx >= 0)
						issCert = certificates.getCertificate(issuerIdx);

					cList = new ArrayList();

					for (int j = 0; j <= OCSPs.getCount() - 1; j++)
					{
						// issCert is null when the issuer of certificate i is not in the storage.
						if (((TElOCSPResponse) OCSPs.getItem(j)).findResponse(certificates.getCertificate(i), issCert) >= 0)
							cList.add_2(OCSPs.getItem(j));
					}

					OCSPSets.add_2(cList);

					// The walk ends at the self-signed root; i stays non-negative, so the
					// incomplete-chain check below passes.
					if (certificates.getCertificate(i).getSelfSigned())
						break;

					// issuerIdx is -1 when the issuer is not in the storage. The loop then exits
					// with i < 0 and raises the incomplete-chain error.
					i = issuerIdx;
				}

				// the chain has to end with a self-signed certificate
				if (i < 0)
					throw new EElCMSError(9284, "Certificate chain is not complete");
			}
			finally
			{
				Object[] holder = {uList};
				SBUtils.freeAndNil(holder);
			}

			FCertificateRefs.setIncluded(true);
			FRevocationRefs.setIncluded(true);

			// Revocation ref 0 belongs to the signer, with no matching cert ref; chain cert j then
			// gets cert ref j and revocation ref j + 1. For a chain of intermediate and root, that
			// gives 2 cert refs and 3 revocation refs.
			i = FRevocationRefs.add();
			FRevocationRefs.getRevocationRef(i).import_((ArrayList /* TElAbstractCRL */) CRLSets.getItem(0), (ArrayList) OCSPSets.getItem(0));

			for (int j = 0; j <= certsList.getCount() - 1; j++)
			{
				i = FCertificateRefs.add();
				FCertificateRefs.getCertID(i).import_((TElX509Certificate) certsList.getItem(j), 28929);

				i = FRevocationRefs.add();
				FRevocationRefs.getRevocationRef(i).import_((ArrayList /* TElAbstractCRL */) CRLSets.getItem(j + 1), (ArrayList) OCSPSets.getItem(j + 1));
			}

			// Only references are written; revocation values stay excluded from the reset above.
			if (omitRevValues)
				return;

			FRevocationValues.setIncluded(true);

			for (int j = 0; j <= certsList.getCount() - 1; j++)
			{
				final TElX509Certificate tempObj = (TElX509Certificate) (Object) certsList.getItem(j);
				FCertificateValues.add(tempObj, true);

				ArrayList l = (ArrayList /* TElAbstractCRL */) CRLSets.getItem(j);

				for (int k = 0; k <= l.getCount() - 1; k++)
					FRevocationValues.getCRL(FRevocationValues.addCRL()).assign((TElAbstractCRL) l.getItem(k));

				l = (ArrayList) OCSPSets.getItem(j);

				for (int k = 0; k <= l.getCount() - 1; k++)
					FRevocationValues.getOCSPResponse(FRevocationValues.addOCSPResponse()).assign((TElOCSPResponse) l.getItem(k));
			}
		}
		finally
		{
			Object[] holder = {certsList};
			SBUtils.freeAndNil(holder);
			holder = new Object[] {CRLSets};
			SBUtils.freeAndNil(holder);
			holder = new Object[] {OCSPSets};
			SBUtils.freeAndNil(holder);
		}
	}

	public final void addCompleteValidationDataItem(TElX509Certificate certificate, TElMemoryCRLStorage CRLs, ArrayList OCSPs, boolean omitRevValues)
	{
		FCertificateRefs.setIncluded(true);
		FRevocationRefs.setIncluded(true);

		FRevocationValues.setIncluded(!omitRevValues);

		// The first call must pass a null certificate, because the first revocation ref is the
		// signer's own and has no cert ref. Each later call adds one of each, so revocation refs
		// stay one ahead of cert refs.
		if (FCertificateRefs.getCertIDCount() == 0 && FRevocationRefs.getRefCount() == 0 && certificate != null)
			throw new EElCMSError(9224, "Empty certificate object is expected on the first call to this method");

		int i = FRevocationRefs.add();
		FRevocationRefs.getRevocationRef(i).import2(CRLs, OCSPs);

		if (certificate != null)
		{
			i = FCertificateRefs.add();
			FCertificateRefs.getCertID(i).import_(certificate, 28929);
		}

		if (omitRevValues)
			return;

		FRevocationValues.setIncluded(true);

		if (certificate != null)
			FCertificateValues.add(certificate, true);

		for (int j = 0; j <= CRLs.getCount() - 1; j++)
			FRevocationValues.getCRL(FRevocationValues.addCRL()).assign(CRLs.getCRL(j));

		for (int j = 0; j <= OCSPs.getCount() - 1; j++)
			FRevocationValues.getOCSPResponse(FRevocationValues.addOCSPResponse()).assign((TElOCSPResponse) OCSPs.getItem(j));
	}

	public final void addSigningCertificateAttribute(TElX509Certificate cert)
	{
		byte[] buf = new byte[0];
		byte[] dig = new byte[0];

		try
		{
			TElCMSSignerIdentifier certID = FSigningCertificate.getCertID(FSigningCertificate.addCertID());
			certID.FSerialNumber = SBX509.getOriginalSerialNumber(cert);
			certID.FHash.setHashAlgorithm(FFingerprintAlgorithm);

			// Algorithm 28929 gives an ESSCertID. Any other algorithm gives an OtherCertID unless
			// csoForceSigningCertificateV2Usage is set, which selects ESSCertIDV2.
			if (FFingerprintAlgorithm != 28929)
			{
				if ((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) != SBCMS.csoForceSigningCertificateV2Usage)
				{
					certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctOtherSigningCertificate);
				}
				else
				{
					certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
				}
			}
			else
			{
				certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
				FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
			}

			int size = 0;
            byte[][] sbbuf_buf = new byte[1][];
            ArrayHelper.initialize(sbbuf_buf, 0);
            sbbuf_buf[0] = buf;
            int[] sbbuf_size = new int[1];
            sbbuf_size[0] = size;
			// The first call uses an empty buffer to learn the needed size; the buffer is grown to
			// that size and the call repeated.
			cert.saveToBuffer(sbbuf_buf, sbbuf_size);
            buf = sbbuf_buf[0];
            size = sbbuf_size[0];
            buf = (byte[]) ArrayHelper.setLength(buf, new byte[size], false, true);
            sbbuf_buf = new byte[1][];
            ArrayHelper.initialize(sbbuf_buf, 0);
            sbbuf_buf[0] = buf;
            sbbuf_size[0] = size;
			cert.saveToBuffer(sbbuf_buf, sbbuf_size);
            size = sbbuf_size[0];
            buf = sbbuf_buf[0];

            // Trims the buffer to the size actually written by the second call.
            buf = (byte[]) ArrayHelper.setLength(buf, new byte[size], false, true);

            // calculate the hash
			TElHashFunction hasher = new TElHashFunction(certID.FHash.getHashAlgorithm(), (TElCustomCryptoProvider)null);
			try
			{
				hasher.update(buf, 0, size);
				dig = hasher.finish();
			}
			finally
			{
				Object[] holder = {hasher};
				SBUtils.freeAndNil(holder);
			}

            // Cloned because dig is released in the finally block below.
            certID.FHash.FHashValue = SBBufferUtils.cloneArray(dig);

			// The issuer is stored as one directory name copied from the certificate's issuer RDN.
			certID.FIssuer.add();
			certID.FIssuer.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
			certID.FIssuer.getName(0).getDirectoryName().assign(cert.getIssuerRDN());

			FSigningCertificate.setIncluded(true);
		}
		finally
		{
            byte[][] sbbuf_buf = new byte[1][];
            ArrayHelper.initialize(sbbuf_buf, 0);
            sbbuf_buf[0] = dig;
            SBUtils.releaseArray(sbbuf_buf);

            sbbuf_buf = new byte[1][];
            ArrayHelper.initialize(sbbuf_buf, 0);
            sbbuf_buf[0] = buf;
            SBUtils.releaseArray(sbbuf_buf);
		}
	}

	public final void addToDigest(TElHashFunction hasher, TElCMSContent content, boolean addEmpty)
	{
        byte[] contentBuf;
        contentBuf = new byte[0];
        byte[] rawContent = content.getRawContent();

        // Non-empty raw content is hashed in one step. Otherwise, or when addEmpty is set, the
        // content is streamed through a 64 KiB buffer.
        if (rawContent != null && rawContent.length > 0 && !addEmpty)
        {
            hasher.update(rawContent, 0, rawContent != null ? rawContent.length : 0);
        }
        else
        {
            try
		    {
                contentBuf = (byte[]) ArrayHelper.setLength(contentBuf, new byte[65536], false, true);
                int bytesRead = 0;
                long totalRead = 0;
                // Reads continue at offset totalRead until getSize() bytes are hashed. For 150000
                // bytes the reads are 65536, 65536 and 18928; a size of zero hashes nothing.
                while (content.getSize() > totalRead)
                {
                    bytesRead = content.read(contentBuf, 0, (contentBuf != null) ? contentBuf.length : 0, totalRead);
                    hasher.update(contentBuf, 0, bytesRead);
                    totalRead += bytesRead;
                    // A zero-byte read before the size is reached would otherwise loop forever, so
                    // it is raised as a data error.
                    if (bytesRead == 0)
                    {
                        throw new EElCMSError(9281, "Unexpected end of data");
                    }
                }
            }
            finally
            {
                byte[][] sbbuf_buf = new byte[1][];
                ArrayHelper.initialize(sbbuf_buf, 0);
                sbbuf_buf[0] = contentBuf;
                SBUtils.releaseArray(sbbuf_buf);
            }
        }
	}

}
