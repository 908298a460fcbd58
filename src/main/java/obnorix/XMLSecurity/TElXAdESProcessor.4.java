package obnorix.XMLSecurity;

import runtime.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNodeSet;

public abstract class TElXAdESProcessor extends TSBBaseObject {

    /**
     * Must be set before an archive timestamp (type 7 or 39) is added, since that walks every
     * reference.
     */
    protected TElXMLReferenceList FReferences = null;

    /**
     * Bits 0x01 to 0x40 set the seven flags of the full overload in order, and higher bits are
     * ignored. For example, aFlags = 0x05 turns on the first and third and leaves the rest off.
     */
    public final TSBXAdESValidity addValidationDataValues(TElX509Certificate aSigningCertificate,
            short aFlags, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = addValidationDataValues(aSigningCertificate,
                (short) (aFlags & 0x01) > 0,
                (short) (aFlags & 0x02) > 0,
                (short) (aFlags & 0x04) > 0,
                (short) (aFlags & 0x08) > 0,
                (short) (aFlags & 0x10) > 0,
                (short) (aFlags & 0x20) > 0,
                (short) (aFlags & 0x40) > 0, aFormatter);
        return result;
    }

	public final TSBXAdESValidity addValidationDataValues(
			TElX509Certificate aSigningCertificate, TElXMLCustomFormatter aFormatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		result = addValidationDataValues(aSigningCertificate, true, true, true,
				true, true, true, true, aFormatter);
		return result;
	}

	/**
	 * Passes a null certificate and formatter with every flag on.
	 */
	public final TSBXAdESValidity addValidationDataValues() {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		result = addValidationDataValues(null, true, true, true, true, true,
				true, true, null);
		return result;
	}

	/**
	 * addCRLs fills the second and sixth positions and addOCSPs the third and seventh; the other
	 * three are always true.
	 */
	public final TSBXAdESValidity addValidationDataValues(
			TElX509Certificate aSigningCertificate, boolean addCRLs,
			boolean addOCSPs, TElXMLCustomFormatter aFormatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		result = addValidationDataValues(aSigningCertificate, true,
				addCRLs, addOCSPs, true, addCRLs, addOCSPs, true,
				aFormatter);
		return result;
	}

    /**
     * Adds a timestamp of the given type to the unsigned signature properties and returns the
     * timestamp call's result, where 0 means success. Types 1, 2/64, 3/65 and 7/39 map to the
     * element names set below. Throws EElXMLAdESError when the signature's form is higher than the
     * type allows.
     */
    public final int addUnsignedPropertiesTimestamp(TElCustomTSPClient aTSPClient, int aTimestampType, TElXMLCustomFormatter aFormatter) {
        int result = 0;
        boolean failed = false;
        String name = "";
        // Type 1 is refused once the form is above 4, and types 2, 3, 64 and 65 once it is above
        // 6.
        if (aTimestampType == 1) {
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 4))
            	throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }
        if ((aTimestampType == 2) || (aTimestampType == 64) || (aTimestampType == 3) || (aTimestampType == 65)) {
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 6))
            	throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }
        // Must come first, since the next statement reads the unsigned signature properties
        // through FQualifyingProperties.
        ensureUnsignedSignatureProperties(aFormatter);
        // Type 7 becomes 39 for version 4 or an extended form, and types 2 and 3 become 64 and 65
        // in an extended form. This runs after the form checks above, which already treat each
        // pair alike, and before the version is raised.
        if ((aTimestampType == 7) && ((FXAdESVersion == 4) || SBXMLAdES.isExtendedXAdESForm(FXAdESForm)))
            aTimestampType = 39;
        if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (aTimestampType == 2))
            aTimestampType = 64;
        if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (aTimestampType == 3))
            aTimestampType = 65;
        // Archive type 39 and the V2 types 64 and 65 switch this processor to version 4, so the
        // version switch below and every later call on this object take the version 4 path.
        if ((aTimestampType == 39) || (aTimestampType == 64) || (aTimestampType == 65))
            FXAdESVersion = 4;

        TElXMLNodeSet unsignedObjects = getUnsignedObjectsForTimestamping(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), null, aTimestampType);
        try {
            switch (aTimestampType) {
                case 1: {
                    name = "SignatureTimeStamp";
                    break;
                }
                case 2: {
                    name = "RefsOnlyTimeStamp";
                    break;
                }
                case 3: {
                    name = "SigAndRefsTimeStamp";
                    break;
                }
                case 7:
                case 39: {
                    name = "ArchiveTimeStamp";
                    break;
                }
                case 64: {
                    name = "RefsOnlyTimeStampV2";
                    break;
                }
                case 65: {
                    name = "SigAndRefsTimeStampV2";
                    break;
                }
                default: {
                    name = "";
                    break;
                }
            }

            // Version 2 uses Include elements, version 1 HashDataInfo elements, and versions 3 and
            // 4 the generic timestamp. The version here may already have been raised to 4 above.
            switch (FXAdESVersion) {
                case 2: {
                    TElXMLTimestamp_v1_2_2 timestampTemp = new TElXMLTimestamp_v1_2_2(FXAdESVersion, name);
                    try {
                        timestampTemp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);

                        // Only a type 7 that was not turned into 39 reaches here. Each signature
                        // reference is covered as "#" plus its ID.
                        if (aTimestampType == 7) {
                            int i;
                            TElXMLInclude inc;
                            for (i = 0; i <= FReferences.getCount() - 1; i++) {
                                inc = new TElXMLInclude(FXAdESVersion);
                                inc.setReferencedData(true);
                                String[] uri = new String[1];
                                ArrayHelper.clearItem(uri, 0);
                                uri[0] = "";
                                ArrayHelper.concat(uri, "#", FReferences.getReference(i).getID());
                                inc.setURI(uri[0]);
                                inc.setURIReference(FReferences.getReference(i));
                                timestampTemp.getIncludes().add(inc);
                            }
                        }
                        TElXMLInclude inc;
                        int i;
                        for (i = 0; i <= unsignedObjects.getCount() - 1; i++) {
                            inc = new TElXMLInclude(FXAdESVersion);
                            TElXMLDOMElement artificialNode = (TElXMLDOMElement) unsignedObjects.getNode(i);
                            String id = artificialNode.getAttribStrings("Id");
                            // An unsigned object without an Id gets a random one, written into the
                            // document, so the include can point to it; for example, Id 123 gives
                            // URI "#123".
                            if (id == null || id.length() == 0)
                                artificialNode.setAttribStrings("Id", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL));

                            String[] uri = new String[1];
                            ArrayHelper.clearItem(uri, 0);
                            uri[0] = "";
                            ArrayHelper.concat(uri, "#", artificialNode.getAttribStrings("Id"));
                            inc.setURI(uri[0]);
                            inc.setURINode(artificialNode);
                            timestampTemp.getIncludes().add(inc);
                        }
                        result = timestampTemp.timestamp(aTSPClient, FCryptoProviderManager, null);
                        // Only a zero result appends the property. Any other result leaves the
                        // properties unchanged and sets failed, so no reload follows.
                        if (result == 0) {
                            appendUnsignedSignatureProperty(timestampTemp, aFormatter);
                        } else {
                            failed = true;
                        }
                    } finally {
                        Object[] os = {timestampTemp};
                        SBUtils.freeAndNil(os);
                        timestampTemp = (TElXMLTimestamp_v1_2_2) os[0];
                    }
                    break;
                }
                case 1: {
                    TElXMLTimestamp timestamp = new TElXMLTimestamp(FXAdESVersion, name);
                    try {

                        if (aTimestampType == 7) {
                            int i;
                            TElXMLHashDataInfo hdi;
                            for (i = 0; i <= FReferences.getCount() - 1; i++) {
                                hdi = new TElXMLHashDataInfo(FXAdESVersion);
                                // The chain made by the constructor is freed before the
                                // reference's chain, cloned under this version's XAdES namespace,
                                // takes its place.
                                hdi.getTransformChain().Free();
                                hdi.setTransformChain(FReferences.getReference(i).getTransformChain().cloneTransforms(SBXMLAdES.getXAdESNamespaceURI(FXAdESVersion)));
                                hdi.setURI(FReferences.getReference(i).getURI());
                                hdi.setURIData(FReferences.getReference(i).getURIData());
                                hdi.setURINode(FReferences.getReference(i).getURINode());
                                timestamp.getHashDataInfos().add(hdi);
                            }
                        }
                        int i;
                        TElXMLHashDataInfo hdi;
                        for (i = 0; i <= unsignedObjects.getCount() - 1; i++) {
                            hdi = new TElXMLHashDataInfo(FXAdESVersion);
                            TElXMLDOMElement artificialNode = (TElXMLDOMElement) unsignedObjects.getNode(i);
                            String id = artificialNode.getAttribStrings("Id");
                            if (id == null || id.length() == 0)
                                artificialNode.setAttribStrings("Id", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL));

                            String[] uri = new String[1];
                            ArrayHelper.clearItem(uri, 0);
                            uri[0] = "";
                            ArrayHelper.concat(uri, "#", artificialNode.getAttribStrings("Id"));
                            hdi.setURI(uri[0]);
                            hdi.setURINode(artificialNode);
                            timestamp.getHashDataInfos().add(hdi);
                        }
                        result = timestamp.timestamp(aTSPClient, FCryptoProviderManager, null);
                        if (result == 0) {
                            appendUnsignedSignatureProperty(timestamp, aFormatter);
                        } else {
                            failed = true;
                        }
                    } finally {
                        Object[] os = {timestamp};
                        SBUtils.freeAndNil(os);
                        timestamp = (TElXMLTimestamp) os[0];
                    }
                    break;
                }
                case 3:
                case 4: {
                    TElXMLGenericTimestamp timestampTemp;
                    // The mask keeps the low three bits, so both archive types match: 7 & 0x07 = 7
                    // and 39 & 0x07 = 7. For 64 the mask gives 0 and for 65 it gives 1, so those
                    // two are matched by value.
                    if ((FXAdESVersion == 4) && (((aTimestampType & 0x07) == 0x07) || (aTimestampType == 64) || (aTimestampType == 65))) {
                        timestampTemp = new TElXMLGenericTimestamp((short) 4, name, true);
                    } else {
                        timestampTemp = new TElXMLGenericTimestamp(FXAdESVersion, name);
                    }
                    try {
                        timestampTemp.setCryptoProviderManager(FCryptoProviderManager);

                        timestampTemp.getTSPClients().add(aTSPClient);
                        timestampTemp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);

                        // For archive types the signature references are added before the unsigned
                        // objects.
                        if ((aTimestampType & 0x07) == 0x07) {
                            for (int i = 0; i <= FReferences.getCount() - 1; i++) {
                                timestampTemp.addTimestampData(FReferences.getReference(i));
                            }
                        }
                        for (int i = 0; i <= unsignedObjects.getCount() - 1; i++) {
                            timestampTemp.addTimestampData(unsignedObjects.getNode(i));
                        }
                        result = timestampTemp.timestamp();
                        if (result == 0) {
                            appendUnsignedSignatureProperty(timestampTemp, aFormatter);
                        } else {
                            failed = true;
                        }
                    } finally {
                        Object[] os = {timestampTemp};
                        SBUtils.freeAndNil(os);
                        timestampTemp = (TElXMLGenericTimestamp)os[0];
                    }
                    break;
                }
            }
        } finally {
            // The node set is freed here and each timestamp object in its own finally, so both are
            // released even when the TSP call throws.
            Object[] os = {unsignedObjects};
            SBUtils.freeAndNil(os);
            unsignedObjects = (TElXMLNodeSet) os[0];
            String[] nameHolder = new String[1];
            ArrayHelper.clearItem(nameHolder, 0);
            nameHolder[0] = name;
            SBUtils.releaseString(nameHolder);
        }
        // Reload follows only a successful append; an exception skips it as well, since it sits
        // outside the finally.
        if (!failed) {
            reloadUnsignedSignatureProperties();
        }

        return result;
    }

	protected short FTimestampCanonicalizationMethod = 1;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;

	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	protected boolean FIgnoreChainValidationErrors = false;

	protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;

	protected int FLastCertificateValidityReason = 0;

    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate aSigningCertificate, boolean addCertificates, boolean addCRLs, boolean addOCSPs, boolean attrCertificates, boolean attrCRLs, boolean addAttrOCSPs, short aXAdESForm, boolean obsolete, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = TSBXAdESValidity.xsvIncomplete;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;

        TElMemoryCertStorage certStorage;
        TElMemoryCRLStorage crlStorage;
        ArrayList ocspStorage;
        int i = 0;
        int lastCertificateValidityReason;
        TSBCertificateValidity lastCertificateValidity;
        // With none of the three signer flags set, nothing is done and xsvIncomplete is returned,
        // even when attribute flags are set.
        if (addCertificates || addCRLs || addOCSPs) {
            if(SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            }
            if(FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
                throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
            }
            loadPKICache();
            // A null certificate falls back to getSignerCertificate; if that also gives null, the
            // call throws.
            if (aSigningCertificate == null) {
                aSigningCertificate = getSignerCertificate();
                if (aSigningCertificate == null) {
                    throw new EElXMLAdESError(726284, "Signing certificate not found");
                }
            }
            certStorage = new TElMemoryCertStorage(null);
            
            // CRL and OCSP storages exist only when requested; otherwise null is passed on.
            crlStorage = (addCRLs) ? new TElMemoryCRLStorage() : null;
            
            ocspStorage = (addOCSPs) ? new ArrayList() : null;
            
            try {
                result = validateCertificateAndCollectRevocationInfo(aSigningCertificate, certStorage, crlStorage, ocspStorage);
                // Ordinal 2 is the only result that lets refs be written, unless
                // FIgnoreChainValidationErrors is set, in which case they are written whatever the
                // chain result.
                if ((result.fpcOrdinal() == 2) || FIgnoreChainValidationErrors) {
                    //Remove signing certificate from storage to avoid adding it second time
                    i = certStorage.indexOf(aSigningCertificate);
                    if (i >= 0) {
                        certStorage.remove(i);
                    }
                    if (addCertificates) {
                        addCompleteCertificateRefs(certStorage, aXAdESForm, aFormatter);
                    }
                    // Called even when neither CRLs nor OCSPs were requested, with the null
                    // storages.
                    addCompleteRevocationRefs(crlStorage, ocspStorage, aXAdESForm, obsolete, aFormatter);
                    // Attribute refs need a version other than 1, a non-empty signer role with at
                    // least one certified role, and at least one attribute flag. The storages are
                    // emptied first so the signer's chain data gathered above is not repeated in
                    // them.
                    if ((FXAdESVersion != 1) && !FSignerRole.isEmpty() && (FSignerRole.getCertifiedRoles().getCount() > 0) && (attrCertificates || attrCRLs || addAttrOCSPs)) {
                        certStorage.clear();
                        if (crlStorage != null)
                        	crlStorage.clear();
                        // A storage not wanted for attribute refs is freed to null, and a wanted
                        // one is created if the signer pass did not make it.
                        if (!attrCRLs) {
                            Object[] os = {crlStorage};
                            SBUtils.freeAndNil(os);
                            crlStorage = (TElMemoryCRLStorage) os[0];
                        } else {
                            if (crlStorage == null)
                                crlStorage = new TElMemoryCRLStorage();
                        }
                        // Each OCSP response is freed and its slot set to null before the list is
                        // cleared, so none is carried into the role certificate pass.
                        if (ocspStorage != null) {
                            for (i = 0; i <= ocspStorage.getCount() - 1; i++) {
                                ((TElOCSPResponse)ocspStorage.getItem(i)).Free();
                                ocspStorage.setItem(i, null);
                            }
                            ocspStorage.clear();
                        }
                        if (!addAttrOCSPs) {
                            Object[] os = {ocspStorage};
                            SBUtils.freeAndNil(os);
                            ocspStorage = (ArrayList) os[0];
                        } else {
                            if (ocspStorage == null)
                                ocspStorage = new ArrayList();
                        }

                        for (i = 0; i <= FSignerRole.getCertifiedRoles().getCount() - 1; i++) {
                            // The validity fields are saved before each call and merged after it,
                            // so the signer and all role certificates together leave the worst
                            // validity and the union of reason bits.
                            lastCertificateValidity = FLastCertificateValidity;
                            lastCertificateValidityReason = FLastCertificateValidityReason;
                            TSBXAdESValidity validationResult = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), certStorage, crlStorage, ocspStorage);
                            if ((validationResult.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
                                result = TSBXAdESValidity.xsvIncomplete;

                            if (validationResult.fpcOrdinal() == 0)
                                result = TSBXAdESValidity.xsvInvalid;

                            if ((result.fpcOrdinal() == 2) || FIgnoreChainValidationErrors) {
                                // choose worst validation result
                                FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, lastCertificateValidity);
                                FLastCertificateValidityReason |= lastCertificateValidityReason;
                                // The role certificate is removed so it is not referenced again
                                // among the attribute certificate refs, as was done for the
                                // signing certificate.
                                int roleIndex = certStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
                                if (roleIndex >= 0) {
                                    certStorage.remove(roleIndex);
                                }
                            } else {
                                // The finally block still runs, so the storages are freed and no
                                // attribute refs are written. Without
                                // FIgnoreChainValidationErrors, the first role certificate that
                                // drops result below ordinal 2 ends the method.
                                return result;
                            }
                        }

                        if (attrCertificates) {
                            addAttributeCertificateRefs(certStorage, aXAdESForm, aFormatter);
                        }
                        addAttributeRevocationRefs(crlStorage, ocspStorage, aXAdESForm, obsolete, aFormatter);
                    }
                }
            } finally {
            	// Runs on the early return and on exceptions too: OCSP responses are freed one by
            	// one, then all three storages.
            	if (ocspStorage != null) {
                    for (i = 0; i <= ocspStorage.getCount() - 1; i++) {
                        ((TElOCSPResponse)ocspStorage.getItem(i)).Free();
                        ocspStorage.setItem(i, null);
                    }
                    ocspStorage.clear();
            	}
            	Object[] os = {ocspStorage};
            	SBUtils.freeAndNil(os);
            	ocspStorage = (ArrayList) os[0];
            	Object[] os1 = {crlStorage};
            	SBUtils.freeAndNil(os1);
            	crlStorage = (TElMemoryCRLStorage) os1[0];
            	Object[] os2 = {certStorage};
            	SBUtils.freeAndNil(os2);
            	certStorage = (TElMemoryCertStorage) os2[0];
            }
        }
        return result;
    }

    /**
     * The signer certificate is looked up, all data is added, form 1 is used, obsolete is on and
     * there is no formatter.
     */
    public final TSBXAdESValidity addValidationDataRefs() {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = addValidationDataRefs(null, true, true, true, true, true, true, (short) 1, true, null);
        return result;
    }

    /**
     * Bits 0x01 to 0x20 set the signer and attribute flags in parameter order, and 0x40 sets
     * obsolete. For example, 0x47 asks for signer certificates, CRLs and OCSPs, no attribute data,
     * and obsolete.
     */
    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate aSigningCertificate, short aFlags, short aXAdESForm, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = addValidationDataRefs(aSigningCertificate,
                (short) (aFlags & 0x01) > 0,
                (short) (aFlags & 0x02) > 0,
                (short) (aFlags & 0x04) > 0,
                (short) (aFlags & 0x08) > 0,
                (short) (aFlags & 0x10) > 0,
                (short) (aFlags & 0x20) > 0,
                aXAdESForm,
                (short) (aFlags & 0x40) > 0, aFormatter);
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate aSigningCertificate, short aXAdESForm, boolean obsolete, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = addValidationDataRefs(aSigningCertificate, true, true, true, true, true, true, aXAdESForm, obsolete, aFormatter);
        return result;
    }

    /**
     * The same CRL and OCSP choice applies to both the signer and the attribute data, and
     * certificates are always added for both.
     */
    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate aSigningCertificate, boolean addCRLs, boolean addOCSPs, short aXAdESForm, boolean obsolete, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = addValidationDataRefs(aSigningCertificate, true, addCRLs, addOCSPs, true, addCRLs, addOCSPs, aXAdESForm, obsolete, aFormatter);
        return result;
    }

	protected TElXMLSignerRole FSignerRole = null;
	/**
	 * Starts at 1 and is raised to 4 by archive or V2 timestamps.
	 */
	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;

}
