package obnorix.XMLSecurity;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject
{
	protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
	protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
	protected TSBXAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse = new TSBXAdESRetrieveOCSPResponseEvent();
	/**
	 * Shared cache for doRetrieveOCSPResponse. Entries added there are objects created by this
	 * class.
	 */
	protected ArrayList FCachedOCSPResponses = new ArrayList();
	protected boolean FForceCompleteChainValidation = true;
	protected boolean FIgnoreChainValidationErrors = false;
	protected boolean FOfflineMode = false;
	protected int FGracePeriod = 0;
	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;
	protected TElX509CertificateValidator FCertificateValidator = null;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected TElXMLKeyInfo FKeyInfo = null;
	/**
	 * Starts as unvalidated until a chain validation result is recorded.
	 */
	protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
	protected int FLastCertificateValidityReason = 0;
	protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
	protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
	protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
	protected TElXMLSignerRole FSignerRole = null;
	protected TElCustomCertStorage FSigningCertificates = null;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	
	/**
	 * Returns a cached response matching ocspRef, otherwise asks the retrieve handler and caches a
	 * copy of its answer. response[0] stays null when there is no handler or the handler returns
	 * null.
	 */
	public final void doRetrieveOCSPResponse(String context, TElXMLOCSPRef ocspRef,
		TElOCSPResponse[] response)
	{
		
		int i;
		int index = -1;
		TSBBoolean releaseObj = new TSBBoolean();
		response[0] = null;
		// The cache is loaded before the lookup so earlier stored responses can be matched without
		// calling the handler.
		loadPKICache();
		for (i = 0; i <= FCachedOCSPResponses.getCount() - 1; i++)
		{
			if (ocspRef.isMatch((TElOCSPResponse)FCachedOCSPResponses.getItem(i)))
			{
				response[0] = (TElOCSPResponse)FCachedOCSPResponses.getItem(i);
				return;
			}
		}
		if (FOnRetrieveOCSPResponse.method.b != null)
		{
            TElXAdESRetrieveOCSPResponseEventParams Params = new TElXAdESRetrieveOCSPResponseEventParams();
			TElOCSPResponse retrieved;
			try
			{
				Params.OCSPResponse = null;
				Params.ReleaseObj = false;
				FOnRetrieveOCSPResponse.invoke(this, context, ocspRef, Params);
				retrieved = Params.OCSPResponse;
				// ReleaseObj is copied out here because the params object is freed in the finally
				// block before the flag is read.
				TSBBoolean.assign(Params.ReleaseObj).fpcDeepCopy(releaseObj);
			}
			finally
			{
				// Params is freed even when the handler throws.
				Object[] paramsRef = {Params};
				SBUtils.freeAndNil(paramsRef);
			}
			if (retrieved != null)
			{
				// A handler result is accepted only if it matches the reference; otherwise error
				// 726290 is thrown and nothing is cached.
				if (!ocspRef.isMatch(retrieved))
					throw new EElXMLAdESError(726290, "Retrieved OCSP response does not match specified OCSPRef.");
				for (i = 0; i <= FCachedOCSPResponses.getCount() - 1; i++)
				{
					if (retrieved.equalsTo((TElOCSPResponse)FCachedOCSPResponses.getItem(i)))
					{
						index = i;
						break;
					}
				}
				// A response equal to one already cached is returned from the cache instead of
				// being added twice.
				if (index >= 0)
					response[0] = (TElOCSPResponse)FCachedOCSPResponses.getItem(index);
				else
				{
					// The cache gets its own new object filled by assign, rather than the
					// handler's instance, so the cached entry stays valid after that instance is
					// freed below.
					response[0] = new TElOCSPResponse();
					FCachedOCSPResponses.add(response[0]);
					response[0].assign(retrieved);
				}
				// The handler's object is freed only when the handler set ReleaseObj; otherwise
				// the handler keeps ownership of it.
				if (TSBBoolean.assign(releaseObj))
				{
					Object[] retrievedRef = {retrieved};
					SBUtils.freeAndNil(retrievedRef);
				}
			}
		}
	}
	
	public final void doStoreOCSPResponse(TElOCSPResponse response, String[] uri)
	{
		

		// The URI is empty when no store handler is set.
		uri[0] = SBXMLDefs.EmptyXMLString;
		if (FOnStoreOCSPResponse.method.b != null)
		{
			uri[0] = FOnStoreOCSPResponse.invoke(this, response);
		}
	}
	
	public final void doStoreCertificate(TElX509Certificate certificate, String[] uri)
	{
		

		// The URI is empty when no store handler is set.
		uri[0] = SBXMLDefs.EmptyXMLString;
		if (FOnStoreCertificate.method.b != null)
		{
			uri[0] = FOnStoreCertificate.invoke(this, certificate);
		}
	}
	
	public final void doStoreCRL(TElAbstractCRL crl, String[] uri)
	{
		
		
		// The URI is empty when no store handler is set.
		uri[0] = SBXMLDefs.EmptyXMLString;
		if (FOnStoreCRL.method.b != null)
		{
			uri[0] = FOnStoreCRL.invoke(this, crl);
		}
	}
	
	/**
	 * Creates UnsignedProperties and then UnsignedSignatureProperties where missing, parent first,
	 * because the child is inserted under the parent's XML element. Existing elements are left
	 * untouched.
	 */
	public final void ensureUnsignedSignatureProperties(TElXMLCustomFormatter formatter)
	{
		
		
		// Unsigned properties can only be added under an existing QualifyingProperties element, so
		// this throws 726285 before any change is made.
		if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null))
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		
		if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
		{
			TElXMLDOMDocument ownerDoc = FQualifyingProperties.getXMLElement().getOwnerDocument();
			if (FQualifyingProperties.getUnsignedProperties().getXMLElement() == null)
			{
				// The formatter is reinitialised on the element that receives the new child before
				// insertion.
				reInitFormatter(formatter, FQualifyingProperties.getXMLElement());
				TElXMLDOMNode lastChild = FQualifyingProperties.getXMLElement().getLastChild();
				// a trailing whitespace-only text node (type 3) gets the new element inserted before it
				if ((lastChild == null) || (lastChild.getNodeType() != 3) || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(lastChild.getNodeValue())))
				{
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getXMLElement(), FQualifyingProperties.getUnsignedProperties(), ownerDoc);
				}
				else
				{
					TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getXMLElement(), lastChild, FQualifyingProperties.getUnsignedProperties(), ownerDoc);
				}
			}
			
			// Checked again because only the parent may have been missing; the child may already
			// exist.
			if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
			{
				reInitFormatter(formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement());
				TElXMLDOMNode lastChild = FQualifyingProperties.getUnsignedProperties().getXMLElement().getLastChild();
				if ((lastChild == null) || (lastChild.getNodeType() != 3) ||
						!SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(lastChild.getNodeValue())))
				{
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(),
						FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), ownerDoc);
				}
				else
				{
					TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(),
						lastChild, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), ownerDoc);
				}
			}
		}
	}

    /**
     * Adds CRLs from revocation values (form code 7 and up) and revocation references (form code 5
     * and up). Attribute variants are included only for some XAdES versions, and time-stamp
     * validation data only from version 4. Nothing is added when there are no qualifying
     * properties.
     */
    public final void extractAllCRLs(TElCustomCRLStorage crls)
	{
		

		CRLExtractState o = new CRLExtractState();
		o.owner = this;
		o.CRLs = crls;

		if (FQualifyingProperties != null)
		{
			// collect CRLs from UnsignedProperties
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
			{
				addRevocationValues(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
				if (o.owner.FXAdESVersion >= 3)
					addRevocationValues(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
			}

			if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 5))
			{
				addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
				// Attribute refs are read for every version except 1, while attribute values above
				// need version 3 or later.
				if (o.owner.FXAdESVersion != 1)
					addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}

			if (o.owner.FXAdESVersion >= 4)
			{
				TElXMLTimeStampValidationDataList list = o.owner.getTimeStampValidationDataList();
				int i;
				for ( i = 0; i <= list.getCount() - 1; i++)
					addRevocationValues(o, list.getTimeStampValidationData(i).getRevocationValues());
			}
		}
	}

    /**
     * Collects certificates from KeyInfo, the signing certificates, certified signer roles and the
     * unsigned properties. A certificate already in certs is not added again.
     */
    public void extractAllCertificates(TElCustomCertStorage certs)
    {
        CertExtractState o = new CertExtractState();
        o.Certs = certs;
        o.owner = this;

        if (FKeyInfo != null)
            FKeyInfo.extractAllCertificates(certs);

        if (o.owner.FSigningCertificates != null)
        {
            for (int i = 0; i <= o.owner.FSigningCertificates.getCount() - 1; i++)
            {
                TElX509Certificate c = o.owner.FSigningCertificates.getCertificate(i);
                if (o.Certs.indexOf(c) < 0)
                    o.Certs.add(c, true);
            }
        }

        if ((o.owner.FSignerRole != null) && (!o.owner.FSignerRole.isEmpty()))
        {
            try {
                for (int i = 0; i <= o.owner.FSignerRole.getCertifiedRoles().getCount() - 1; i++) {
                    TElX509Certificate c = o.owner.FSignerRole.getCertifiedRoles().getCertificate(i);
                    if (o.Certs.indexOf(c) < 0)
                        o.Certs.add(c, true);
                }
            } catch (java.lang.Exception e)
            {
                // A failure while reading certified roles is rethrown only when the default
                // handler asks for it; otherwise the remaining sources are still collected.
                if (SBBaseClasses.defaultExceptionHandler(e))
                    throw e;
            }
        }

        // collect certs from UnsignedProperties
        if (o.owner.FQualifyingProperties != null)
        {
            if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 7))
            {
                addCertificateValues(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues());
                if (o.owner.FXAdESVersion >= 3)
                    addCertificateValues(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues());
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 5))
            {
                // Extended forms keep their references in the V2 elements, so only one of the two
                // reference lists is read for a given form.
                if (!SBXMLAdES.isExtendedXAdESForm(o.owner.FXAdESForm))
                    addCertificateRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs());
                else
                    addCertificateRefsV2(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2());

                if (o.owner.FXAdESVersion != 1)
                {
                    if (!SBXMLAdES.isExtendedXAdESForm(o.owner.FXAdESForm))
                        addCertificateRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs());
                    else
                        addCertificateRefsV2(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2());
                }
            }

            if (o.owner.FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList list = o.owner.getTimeStampValidationDataList();
                int i;
                for (i = 0; i <= list.getCount() - 1; i++)
                    addCertificateValues(o, list.getTimeStampValidationData(i).getCertificateValues());
            }
        }
    }

    /**
     * Collects OCSP responses from the same places that extractAllCRLs reads, but into a plain
     * list.
     */
    public final void extractAllOCSPResponses(ArrayList ocspResponses)
	{
		

		OCSPExtractState o = new OCSPExtractState();
		o.owner = this;
		o.OCSPResponses = ocspResponses;
		
		if (FQualifyingProperties != null)
		{
			// collect OCSP responses from UnsignedProperties
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
			{
				addRevocationValues(o, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
				if (FXAdESVersion >= 3)
					addRevocationValues(o, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
			}
			
			if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 5))
			{
				addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (o.owner.FXAdESVersion != 1)
					addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}

			if (o.owner.FXAdESVersion >= 4)
			{
				TElXMLTimeStampValidationDataList list = o.owner.getTimeStampValidationDataList();
				int i;
				for ( i = 0; i <= list.getCount() - 1; i++)
					addRevocationValues(o, list.getTimeStampValidationData(i).getRevocationValues());
			}
		}
	}

    /**
     * Same collection as the list overload, written into an OCSP response storage.
     */
    public final void extractAllOCSPResponses(TElOCSPResponseStorage storage)
    {
        OCSPStorageExtractState o = new OCSPStorageExtractState();
        o.OCSPResponses = storage;
        o.owner = this;

        if (FQualifyingProperties != null)
        {
            // collect OCSP responses from UnsignedProperties
            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
            {
                addRevocationValues(o, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
                if (FXAdESVersion >= 3)
                    addRevocationValues(o, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 5))
            {
                addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
                if (o.owner.FXAdESVersion != 1)
                    addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
            }

            if (o.owner.FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList list = o.owner.getTimeStampValidationDataList();
                int i;
                for (i = 0; i <= list.getCount() - 1; i++)
                    addRevocationValues(o, list.getTimeStampValidationData(i).getRevocationValues());
            }
        }
    }

    public TElX509CertificateValidator getCertificateValidator()
    {
        return FCertificateValidator;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    public boolean getForceCompleteChainValidation()
    {
        return FForceCompleteChainValidation;
    }

    public int getGracePeriod()
    {
        return FGracePeriod;
    }

    public boolean getIgnoreChainValidationErrors()
    {
        return FIgnoreChainValidationErrors;
    }

    public TSBCertificateValidity getLastCertificateValidity()
    {
        TSBCertificateValidity result = TSBCertificateValidity.cvOk;
        result = FLastCertificateValidity;
        return result;
    }

    public int getLastCertificateValidityReason()
    {
        return FLastCertificateValidityReason;
    }

    public boolean getOfflineMode()
    {
        return FOfflineMode;
    }

    public TSBXAdESAfterCertificateValidateEvent getOnAfterCertificateValidate()
    {
        // Returns a deep copy, so the stored handler field itself is never handed out.
        TSBXAdESAfterCertificateValidateEvent result = new TSBXAdESAfterCertificateValidateEvent();
        FOnAfterCertificateValidate.fpcDeepCopy(result);
        return result;
    }

    public TSBXAdESBeforeCertificateValidateEvent getOnBeforeCertificateValidate()
    {
        // Returns a deep copy, so the stored handler field itself is never handed out.
        TSBXAdESBeforeCertificateValidateEvent result = new TSBXAdESBeforeCertificateValidateEvent();
        FOnBeforeCertificateValidate.fpcDeepCopy(result);
        return result;
    }
}
