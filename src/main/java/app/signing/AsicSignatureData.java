/*
 * Holds the details of one signature read from an ASiC container, on top of the XAdES properties
 * it inherits, plus a set of CMS option flags exposed as string configuration keys. loadSignature
 * fills the fields that every signature kind shares: type code, raw contents, its own file name
 * and the names of the files it covers. loadCAdESSignature and loadXAdESSignature call it first,
 * then add signer identity, signing time, digest algorithm and policy details from their
 * kind-specific entry. Each CmsOpt key is matched ignoring case in getConfig, setConfig and
 * isConfigProperty and maps to an SBCMS mask. setFlag stores that mask in the
 * enabledFlags/disabledFlags pair and isFlagSet reads it back; any other key goes to the base
 * class.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCCAdESSignatureEntry;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.ASiC.TElASiCXAdESSignatureEntry;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TSBSigPolicyQualifierType;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;

public final class AsicSignatureData extends XadesSignatureProperties
{
    /** names of the files covered by the signature */
    public final TElStringList fileNames = new TElStringList();
    
    public int signatureType = 0; // 0 - unknown, 1 - CAdES, 2 - XAdES, 3 - timestamp
    /**
     * The signature's own file name, taken from the signature object in loadSignature; the
     * fileName parameter of the load methods does not set it.
     */
    public String fileName = "";
    /**
     * Empty until loadCAdESSignature stores the CMS content-type OID here as a string;
     * loadXAdESSignature leaves it unchanged.
     */
    public String contentType = "";
    
    /**
     * Bits explicitly turned on and explicitly turned off through setFlag, which keeps the two
     * sets disjoint; a bit present in neither was never set.
     */
    public int enabledFlags = 0;
    public int disabledFlags = 0;

    public AsicSignatureData()
    {
    }

    /**
     * Returns a fresh AsicSignatureData with default field values and an empty fileNames list, not
     * a copy of this one.
     */
    @Override
    public final CloneableState newInstance()
    {
        return new AsicSignatureData();
    }

    @Override
    public final String getConfig(String key)
    {
        // Each CmsOpt key is compared ignoring case and answered as the string True or False from
        // isFlagSet. A bit that was never set reads False, the same as one explicitly disabled,
        // since disabledFlags is not consulted. The same key list appears in setConfig and
        // isConfigProperty and has to be kept in step with them.
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertMessageDigests"))
            return isFlagSet(SBCMS.csoInsertMessageDigests) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertSigningTime"))
            return isFlagSet(SBCMS.csoInsertSigningTime) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertContentType"))
            return isFlagSet(SBCMS.csoInsertContentType) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseGeneralizedTimeFormat"))
            return isFlagSet(SBCMS.csoUseGeneralizedTimeFormat) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIncludeCertToMessage"))
            return isFlagSet(SBCMS.csoIncludeCertToMessage) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIncludeCertToAttributes"))
            return isFlagSet(SBCMS.csoIncludeCertToAttributes) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptImzagerMIMCompatibility"))
            return isFlagSet(SBCMS.csoImzagerMIMCompatibility) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptForceSigningCertificateV2Usage"))
            return isFlagSet(SBCMS.csoForceSigningCertificateV2Usage) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptAnnexKArchiveTimestampV2Mode"))
            return isFlagSet(SBCMS.csoAnnexKArchiveTimestampV2Mode) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptDigitPADSSCompatibility"))
            return isFlagSet(SBCMS.csoDigitPADSSCompatibility) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptCompareRDNAsStrings"))
            return isFlagSet(SBCMS.csoCompareRDNAsStrings) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIgnoreDERReqInArchiveTimestamps"))
            return isFlagSet(SBCMS.csoIgnoreDERReqInArchiveTimestamps) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptSkipEnvContentInfoOnSigArchival"))
            return isFlagSet(SBCMS.csoSkipEnvContentInfoOnSigArchival) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseGenericSigAlgorithmOIDs"))
            return isFlagSet(SBCMS.csoUseGenericSigAlgorithmOIDs) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUsePlainContentForTimestampHashes"))
            return isFlagSet(SBCMS.csoUsePlainContentForTimestampHashes) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseATSHashIndexV1"))
            return isFlagSet(SBCMS.csoUseATSHashIndexV1) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptCheckATSHashIndexElements"))
            return isFlagSet(SBCMS.csoCheckATSHashIndexElements) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptDEREncodeContentForATSv2"))
            return isFlagSet(SBCMS.csoDEREncodeContentForATSv2) ? "True" : "False";
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseATSHashIndexV3"))
            return isFlagSet(SBCMS.csoUseATSHashIndexV3) ? "True" : "False";
        // Any key that is not one of the CmsOpt options above is answered by the base class.
        return super.getConfig(key);
    }

    /**
     * Records one option state: enabling adds the mask bits to enabledFlags and removes them from
     * disabledFlags, and disabling does the reverse. For example, starting from 0 and 0,
     * setFlag(4, true) gives enabledFlags 4 and disabledFlags 0, and a later setFlag(4, false)
     * gives 0 and 4. A mask with several bits moves all of them together.
     */
    public final void setFlag(int flagMask, boolean isEnabled)
    {
        if (isEnabled)
        {
            enabledFlags |= flagMask;
            disabledFlags &= ~flagMask;
        }
        else
        {
            disabledFlags |= flagMask;
            enabledFlags &= ~flagMask;
        }
    }

    @Override
    public final void setConfig(String key, String value)
    {
        // Left unassigned for unknown keys; the early return after the base call is what lets Java
        // accept its use in setFlag below.
        int flagMask;
        if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertMessageDigests"))
            flagMask = SBCMS.csoInsertMessageDigests;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertSigningTime"))
            flagMask = SBCMS.csoInsertSigningTime;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertContentType"))
            flagMask = SBCMS.csoInsertContentType;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseGeneralizedTimeFormat"))
            flagMask = SBCMS.csoUseGeneralizedTimeFormat;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIncludeCertToMessage"))
            flagMask = SBCMS.csoIncludeCertToMessage;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIncludeCertToAttributes"))
            flagMask = SBCMS.csoIncludeCertToAttributes;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptImzagerMIMCompatibility"))
            flagMask = SBCMS.csoImzagerMIMCompatibility;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptForceSigningCertificateV2Usage"))
            flagMask = SBCMS.csoForceSigningCertificateV2Usage;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptAnnexKArchiveTimestampV2Mode"))
            flagMask = SBCMS.csoAnnexKArchiveTimestampV2Mode;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptDigitPADSSCompatibility"))
            flagMask = SBCMS.csoDigitPADSSCompatibility;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptCompareRDNAsStrings"))
            flagMask = SBCMS.csoCompareRDNAsStrings;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIgnoreDERReqInArchiveTimestamps"))
            flagMask = SBCMS.csoIgnoreDERReqInArchiveTimestamps;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptSkipEnvContentInfoOnSigArchival"))
            flagMask = SBCMS.csoSkipEnvContentInfoOnSigArchival;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseGenericSigAlgorithmOIDs"))
            flagMask = SBCMS.csoUseGenericSigAlgorithmOIDs;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUsePlainContentForTimestampHashes"))
            flagMask = SBCMS.csoUsePlainContentForTimestampHashes;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseATSHashIndexV1"))
            flagMask = SBCMS.csoUseATSHashIndexV1;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptCheckATSHashIndexElements"))
            flagMask = SBCMS.csoCheckATSHashIndexElements;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptDEREncodeContentForATSv2"))
            flagMask = SBCMS.csoDEREncodeContentForATSv2;
        else if (ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseATSHashIndexV3"))
            flagMask = SBCMS.csoUseATSHashIndexV3;
        else
        {
            // Unknown keys go to the base class, and returning here keeps them from touching the
            // flag fields.
            super.setConfig(key, value);
            return;
        }
        // The value string is converted by TypeConverter.parseBoolean and applied, so setting a
        // key twice keeps only the last state.
        setFlag(flagMask, TypeConverter.parseBoolean(value));
    }

    @Override
    public final void copyFrom(CloneableState source)
    {
        // Only an AsicSignatureData source is accepted.
        if (!(source instanceof AsicSignatureData))
            ValueUtils.throwInvalidObjectType();
        // Copies every field declared here, then lets the base class copy its own. fileNames is
        // final, so it is refilled through assign on the existing list instead of having its
        // reference replaced.
        fileNames.assign((source instanceof AsicSignatureData ? (AsicSignatureData)source : (AsicSignatureData)null).fileNames);
        signatureType = (source instanceof AsicSignatureData ? (AsicSignatureData)source : (AsicSignatureData)null).signatureType;
        fileName = (source instanceof AsicSignatureData ? (AsicSignatureData)source : (AsicSignatureData)null).fileName;
        contentType = (source instanceof AsicSignatureData ? (AsicSignatureData)source : (AsicSignatureData)null).contentType;
        enabledFlags = (source instanceof AsicSignatureData ? (AsicSignatureData)source : (AsicSignatureData)null).enabledFlags;
        disabledFlags = (source instanceof AsicSignatureData ? (AsicSignatureData)source : (AsicSignatureData)null).disabledFlags;
        super.copyFrom(source);
    }

    /// <summary>Loads the signature into the settings.</summary>
    /// <param name="signature">The ASiC signature.</param>
    public final void loadCAdESSignature(TElASiCCAdESSignature signature, TElASiCCAdESSignatureEntry signatureEntry, String fileName)
    {
        // Runs the shared loading first, which sets signatureType, contents, fileName and
        // fileNames; the fileName argument only matters when the signature has no manifest.
        loadSignature(signature, fileName);
        // Signer fields are filled only when the entry has a CMS signature with a signer;
        // otherwise they keep their previous values, and hasTimestamps is not changed.
        if (signatureEntry.getSignature() != null && signatureEntry.getSignature().getSigner() != null)
        {
            // Identifies the signer certificate by issuer DN string, serial number and subject key
            // identifier.
            issuerDn = signatureEntry.getSignature().getSigner().getIssuer().saveToDNString();
            serialNumber = SBBufferUtils.cloneArray(signatureEntry.getSignature().getSigner().getSerialNumber());
            subjectKeyIdentifier = SBBufferUtils.cloneArray(signatureEntry.getSignature().getSigner().getSubjectKeyIdentifier());
            signingTime = signatureEntry.getSignature().getSigningTime();
            // Overwrites contentType with the content-type OID in string form.
            contentType = SBStrUtils.oidToStr(SBBufferUtils.cloneArray(signatureEntry.getSignature().getContentType()));
            // Algorithm identifiers from the library are turned into names through
            // CryptoMappings.digestNameOf, both for the signing digest and for the policy hash.
            digestAlgorithm = CryptoMappings.digestNameOf(signatureEntry.getSignature().getDigestAlgorithm());
            policyHash = SBBufferUtils.cloneArray(signatureEntry.getSignature().getSignaturePolicy().getPolicyHash().getHashValue());
            policyHashAlgorithm = CryptoMappings.digestNameOf(signatureEntry.getSignature().getSignaturePolicy().getPolicyHash().getHashAlgorithm());
            policyId = SBStrUtils.oidToStr(signatureEntry.getSignature().getSignaturePolicy().getPolicyIdentifier());
            
            int qualifierCount = signatureEntry.getSignature().getSignaturePolicy().getQualifierCount();
            // Scans every policy qualifier; when several of the same kind exist, the last URI
            // qualifier and the last user notice win.
            for (int i = 0; i < qualifierCount; i++)
            {
                if (signatureEntry.getSignature().getSignaturePolicy().getQualifier(i).getQualifierType() == TSBSigPolicyQualifierType.spqtURI)
                    policyUri = signatureEntry.getSignature().getSignaturePolicy().getQualifier(i).getURI();
                else if (signatureEntry.getSignature().getSignaturePolicy().getQualifier(i).getQualifierType() == TSBSigPolicyQualifierType.spqtUserNotice)
                {
                    explicitText = signatureEntry.getSignature().getSignaturePolicy().getQualifier(i).getExplicitText();
                    // noticeNumbers is resized to this qualifier's notice count and then filled
                    // from index 0, so with a count of 3 it ends up holding exactly those three
                    // numbers.
                    noticeNumbers = ValueUtils.resizeArray(noticeNumbers, signatureEntry.getSignature().getSignaturePolicy().getQualifier(i).getNoticeNumberCount());
                    int noticeNumberCount = signatureEntry.getSignature().getSignaturePolicy().getQualifier(i).getNoticeNumberCount();
                    for (int j = 0; j < noticeNumberCount; j++)
                        noticeNumbers[j] = signatureEntry.getSignature().getSignaturePolicy().getQualifier(i).getNoticeNumber(j);
                    organization = signatureEntry.getSignature().getSignaturePolicy().getQualifier(i).getOrganization();
                }
            }
            // True when the CMS signature carries at least one timestamp.
            hasTimestamps = signatureEntry.getSignature().getTimestampCount() > 0;
        }
    }

    /**
     * Fills the fields common to every ASiC signature kind, and both kind-specific loaders call it
     * first. fileNames is never cleared here, so names from earlier loads stay and only new ones
     * are appended.
     */
    public final void loadSignature(TElASiCSignature signature, String fileName)
    {
        // A null signature type is checked before the switch, because switching on a null enum
        // throws NullPointerException; it is recorded as 0, like any unlisted type.
        if (signature.getSignatureType() != null)
        {
            switch (signature.getSignatureType())
            {
                case astCAdES:
                    this.signatureType = 1;
                    break;
                case astXAdES:
                    this.signatureType = 2;
                    break;
                case astTimestamp:
                    this.signatureType = 3;
                    break;
                default:
                    this.signatureType = 0;
            }
        }
        else
            this.signatureType = 0;
        // Keeps the raw signature contents in the inherited contents field.
        this.contents = SBBufferUtils.cloneArray(signature.getContents());
        this.fileName = signature.getFileName();
        // With a manifest, each manifest reference that points at a container entry adds that
        // entry's file name, skipping names already in fileNames. Without one, a non-empty
        // fileName argument is added instead, also only if it is not yet present.
        if (signature.getManifest() != null)
        {
            int referenceCount = signature.getManifest().getReferenceCount();
            for (int i = 0; i < referenceCount; i++)
            {
                if (signature.getManifest().getReferences(i).getEntry() != null && fileNames.indexOf(signature.getManifest().getReferences(i).getEntry().getFileName()) < 0)
                    fileNames.add(signature.getManifest().getReferences(i).getEntry().getFileName());
            }
        }
        else if (!SBStrUtils.stringIsEmpty(fileName) && fileNames.indexOf(fileName) < 0)
            fileNames.add(fileName);
    }

    /// <summary>Loads the signature into the settings.</summary>
    /// <param name="signature">The ASiC signature.</param>
    public final void loadXAdESSignature(TElASiCXAdESSignature signature, TElASiCXAdESSignatureEntry signatureEntry, String fileName)
    {
        // Shared loading comes first; the entry's own references are then merged into fileNames
        // with the same duplicate check, so a file named both in the manifest and in the
        // references appears once.
        loadSignature(signature, fileName);
        int referenceCount = signatureEntry.getReferenceCount();
        for (int i = 0; i < referenceCount; i++)
        {
            if (signatureEntry.getReferences(i).getEntry() != null && fileNames.indexOf(signatureEntry.getReferences(i).getEntry().getFileName()) < 0)
                fileNames.add(signatureEntry.getReferences(i).getEntry().getFileName());
        }
        // Signer identity comes from the first X509Data item of the KeyInfo: its first
        // issuer/serial pair and its first subject key identifier. The loop stops at that first
        // X509Data item even if it holds neither, and later X509Data items are not read.
        if (signatureEntry.getVerifier() != null && signatureEntry.getVerifier().getSignature() != null && signatureEntry.getVerifier().getSignature().getKeyInfo() != null)
        {
            int keyInfoItemCount = signatureEntry.getVerifier().getSignature().getKeyInfo().getCount();
            for (int i = 0; i < keyInfoItemCount; i++)
            {
                if (signatureEntry.getVerifier().getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data)
                {
                    TElXMLKeyInfoX509Data keyInfoX509Data = signatureEntry.getVerifier().getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data)signatureEntry.getVerifier().getSignature().getKeyInfo().getItem(i) : (TElXMLKeyInfoX509Data)null;
                    if (keyInfoX509Data.getIssuerSerialCount() > 0)
                    {
                        issuerDn = keyInfoX509Data.getIssuerRDN(0).saveToDNString();
                        serialNumber = SBBufferUtils.cloneArray(keyInfoX509Data.getSerialNumber(0));
                    }
                    if (keyInfoX509Data.getSKICount() > 0)
                        subjectKeyIdentifier = SBBufferUtils.cloneArray(keyInfoX509Data.getSKI(0));
                    break;
                }
            }
        }
        // Signing time and policy details are read only when the XAdES processor is a
        // TElXAdESVerifier; the policy fields also need a policy identifier to be present.
        if (signatureEntry.getXAdESProcessor() instanceof TElXAdESVerifier)
        {
            signingTime = (signatureEntry.getXAdESProcessor() instanceof TElXAdESVerifier ? (TElXAdESVerifier)signatureEntry.getXAdESProcessor() : (TElXAdESVerifier)null).getSigningTime();
            if ((signatureEntry.getXAdESProcessor() instanceof TElXAdESVerifier ? (TElXAdESVerifier)signatureEntry.getXAdESProcessor() : (TElXAdESVerifier)null).getPolicyId() != null)
            {
                policyHash = SBBufferUtils.cloneArray((signatureEntry.getXAdESProcessor() instanceof TElXAdESVerifier ? (TElXAdESVerifier)signatureEntry.getXAdESProcessor() : (TElXAdESVerifier)null).getPolicyId().getSigPolicyHash().getDigestValue());
                // Unlike the CAdES path, the policy hash algorithm is stored as returned by
                // getDigestMethod, without going through CryptoMappings.
                policyHashAlgorithm = (signatureEntry.getXAdESProcessor() instanceof TElXAdESVerifier ? (TElXAdESVerifier)signatureEntry.getXAdESProcessor() : (TElXAdESVerifier)null).getPolicyId().getSigPolicyHash().getDigestMethod();
                policyId = (signatureEntry.getXAdESProcessor() instanceof TElXAdESVerifier ? (TElXAdESVerifier)signatureEntry.getXAdESProcessor() : (TElXAdESVerifier)null).getPolicyId().getSigPolicyId().getIdentifier();
                policyDescription = (signatureEntry.getXAdESProcessor() instanceof TElXAdESVerifier ? (TElXAdESVerifier)signatureEntry.getXAdESProcessor() : (TElXAdESVerifier)null).getPolicyId().getSigPolicyId().getDescription();
            }
        }
        // digestAlgorithm is set from the entry's hash algorithm on every call, whatever the
        // verifier checks above found.
        digestAlgorithm = CryptoMappings.digestNameOf(signatureEntry.getHashAlgorithm());
    }

    @Override
    public final boolean isConfigProperty(String key)
    {
        // Reports true for the base class keys and for the same CmsOpt keys that getConfig and
        // setConfig handle, matched ignoring case.
        return super.isConfigProperty(key) || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertMessageDigests") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertSigningTime") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptInsertContentType") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseGeneralizedTimeFormat") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIncludeCertToMessage") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIncludeCertToAttributes") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptImzagerMIMCompatibility") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptForceSigningCertificateV2Usage") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptAnnexKArchiveTimestampV2Mode") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptDigitPADSSCompatibility") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptCompareRDNAsStrings") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptIgnoreDERReqInArchiveTimestamps") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptSkipEnvContentInfoOnSigArchival") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseGenericSigAlgorithmOIDs") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUsePlainContentForTimestampHashes") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseATSHashIndexV1") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptCheckATSHashIndexElements") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptDEREncodeContentForATSv2") || ValueUtils.equalsIgnoreCaseNullable(key, "CmsOptUseATSHashIndexV3");
    }

    @Override
    public final void setLevel(int value)
    {
        // Accepts levels 0 through 28 inclusive; for example 28 passes, while -1 or 29 are
        // reported through ValueUtils.throwHexError.
        if (value < 0 || value > 28)
            ValueUtils.throwHexError(16777217, "Unsupported level");
        level = value;
    }

    public final boolean isFlagSet(int flagMask)
    {
        // True only when every bit of the mask is in enabledFlags; for example, enabledFlags 6
        // with mask 2 gives true, but with mask 3 gives false. disabledFlags plays no part.
        return (enabledFlags & flagMask) == flagMask;
    }

}
