/*
 * Holds CMS signing settings on top of SignatureConfig and exposes them as named string
 * properties. isConfigProperty, getConfig and setConfig recognise ContentType plus nineteen CmsOpt
 * names, and pass any other name on to the superclass. Each CmsOpt name maps to one SBCMS bit,
 * written through setOptionFlag into the optionFlags/clearedFlags pair and read back through
 * isOptionSet. applyCmsOptions later hands each of those bits to a CmsSigningFlags helper bound to
 * a TElCMSSignature. Adding an option therefore means changing all four of these methods together.
 */
package app.signing;

import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCMSSignature;

public final class CmsOptions extends SignatureConfig {
    /**
     * minSize and maxSize start at 0 and 32767 in the constructor and are carried over by
     * copyFrom; none of the property names handled here reads or writes them.
     */
    public int minSize;
    public int maxSize;
    public String encoding;
    public String contentType;
    /**
     * Starts at 0 and is copied by copyFrom; no property name handled here touches it.
     */
    public int hashAlgorithm2;
    /**
     * Bits that were explicitly enabled through setOptionFlag; isOptionSet, and so getConfig,
     * looks only at this mask.
     */
    public int optionFlags;
    /**
     * Bits that were explicitly disabled; setOptionFlag moves a bit out of optionFlags whenever it
     * puts it here, so a bit found in neither mask was never set by name.
     */
    public int clearedFlags;
    /**
     * Both lists are created once in the constructor and never replaced; copyFrom fills them from
     * the source instead.
     */
    public final AttributeList signedAttributes;
    public final AttributeList unsignedAttributes;

    /**
     * Returns a fresh default instance, which generic CloneableState code can then fill through
     * copyFrom.
     */
    @Override
    public final CloneableState newInstance() {
        return new CmsOptions();
    }

    /**
     * Copies every CmsOptions field from another CmsOptions and then lets SignatureConfig copy its
     * own part; a null or differently typed source fails the pattern test and goes to
     * throwInvalidObjectType.
     */
    @Override
    public final void copyFrom(CloneableState other) {
        if (!(other instanceof CmsOptions cmsOptions))
            ValueUtils.throwInvalidObjectType();
        else {
            minSize = cmsOptions.minSize;
            maxSize = cmsOptions.maxSize;
            encoding = cmsOptions.encoding;
            contentType = cmsOptions.contentType;
            hashAlgorithm2 = cmsOptions.hashAlgorithm2;
            optionFlags = cmsOptions.optionFlags;
            clearedFlags = cmsOptions.clearedFlags;
            // The attribute fields are final, so their contents are copied through
            // AttributeList.copyFrom into this object's own lists rather than being shared with
            // the source.
            signedAttributes.copyFrom(cmsOptions.signedAttributes);
            unsignedAttributes.copyFrom(cmsOptions.unsignedAttributes);
            // The superclass part is copied last, after every field declared in this class.
            super.copyFrom(other);
        }
    }
    /**
     * Returns true for any name the superclass accepts, or for ContentType and the nineteen CmsOpt
     * names; this list must stay in step with the branches of getConfig and setConfig.
     */
    @Override
    public final boolean isConfigProperty(String propertyId) {
        return super.isConfigProperty(propertyId) ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "ContentType") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptInsertMessageDigests") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptInsertSigningTime") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptInsertContentType") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptUseGeneralizedTimeFormat") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptIncludeCertToMessage") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptIncludeCertToAttributes") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptImzagerMIMCompatibility") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptForceSigningCertificateV2Usage") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptAnnexKArchiveTimestampV2Mode") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptDigitPADSSCompatibility") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptCompareRDNAsStrings") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptIgnoreDERReqInArchiveTimestamps") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptSkipEnvContentInfoOnSigArchival") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptUseGenericSigAlgorithmOIDs") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptUsePlainContentForTimestampHashes") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptUseATSHashIndexV1") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptCheckATSHashIndexElements") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptDEREncodeContentForATSv2") ||
                ValueUtils.equalsIgnoreCaseNullable(propertyId, "CmsOptUseATSHashIndexV3");
    }

    /**
     * ContentType returns the stored string, and each CmsOpt name returns "True" or "False" from
     * isOptionSet on its SBCMS bit. Any other name is answered by SignatureConfig. A bit cleared
     * explicitly and a bit never touched both read "False", because clearedFlags is not consulted
     * here.
     */
    @Override
    public final String getConfig(String name) {
        String result;

        if (ValueUtils.equalsIgnoreCaseNullable(name, "ContentType"))
            result = contentType;
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertMessageDigests"))
            result = isOptionSet(SBCMS.csoInsertMessageDigests) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertSigningTime"))
            result = isOptionSet(SBCMS.csoInsertSigningTime) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertContentType"))
            result = isOptionSet(SBCMS.csoInsertContentType) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGeneralizedTimeFormat"))
            result = isOptionSet(SBCMS.csoUseGeneralizedTimeFormat) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToMessage"))
            result = isOptionSet(SBCMS.csoIncludeCertToMessage) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToAttributes"))
            result = isOptionSet(SBCMS.csoIncludeCertToAttributes) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptImzagerMIMCompatibility"))
            result = isOptionSet(SBCMS.csoImzagerMIMCompatibility) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptForceSigningCertificateV2Usage"))
            result = isOptionSet(SBCMS.csoForceSigningCertificateV2Usage) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptAnnexKArchiveTimestampV2Mode"))
            result = isOptionSet(SBCMS.csoAnnexKArchiveTimestampV2Mode) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptDigitPADSSCompatibility"))
            result = isOptionSet(SBCMS.csoDigitPADSSCompatibility) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptCompareRDNAsStrings"))
            result = isOptionSet(SBCMS.csoCompareRDNAsStrings) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptIgnoreDERReqInArchiveTimestamps"))
            result = isOptionSet(SBCMS.csoIgnoreDERReqInArchiveTimestamps) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptSkipEnvContentInfoOnSigArchival"))
            result = isOptionSet(SBCMS.csoSkipEnvContentInfoOnSigArchival) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGenericSigAlgorithmOIDs"))
            result = isOptionSet(SBCMS.csoUseGenericSigAlgorithmOIDs) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUsePlainContentForTimestampHashes"))
            result = isOptionSet(SBCMS.csoUsePlainContentForTimestampHashes) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV1"))
            result = isOptionSet(SBCMS.csoUseATSHashIndexV1) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptCheckATSHashIndexElements"))
            result = isOptionSet(SBCMS.csoCheckATSHashIndexElements) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptDEREncodeContentForATSv2"))
            result = isOptionSet(SBCMS.csoDEREncodeContentForATSv2) ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV3"))
            result = isOptionSet(SBCMS.csoUseATSHashIndexV3) ? "True" : "False";
        else
            result = super.getConfig(name);

        return result;
    }

    /**
     * Mirror of getConfig: ContentType is stored as given, and each CmsOpt value is parsed with
     * TypeConverter.parseBoolean and passed to setOptionFlag. A later getConfig therefore reports
     * the bit as "True" or "False", not the text that was passed in. Unknown names go to
     * SignatureConfig.
     */
    @Override
    public final void setConfig(String name, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "ContentType"))
            contentType = value;
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertMessageDigests"))
            setOptionFlag(SBCMS.csoInsertMessageDigests, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertSigningTime"))
            setOptionFlag(SBCMS.csoInsertSigningTime, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertContentType"))
            setOptionFlag(SBCMS.csoInsertContentType, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGeneralizedTimeFormat"))
            setOptionFlag(SBCMS.csoUseGeneralizedTimeFormat, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToMessage"))
            setOptionFlag(SBCMS.csoIncludeCertToMessage, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToAttributes"))
            setOptionFlag(SBCMS.csoIncludeCertToAttributes, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptImzagerMIMCompatibility"))
            setOptionFlag(SBCMS.csoImzagerMIMCompatibility, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptForceSigningCertificateV2Usage"))
            setOptionFlag(SBCMS.csoForceSigningCertificateV2Usage, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptAnnexKArchiveTimestampV2Mode"))
            setOptionFlag(SBCMS.csoAnnexKArchiveTimestampV2Mode, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptDigitPADSSCompatibility"))
            setOptionFlag(SBCMS.csoDigitPADSSCompatibility, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptCompareRDNAsStrings"))
            setOptionFlag(SBCMS.csoCompareRDNAsStrings, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptIgnoreDERReqInArchiveTimestamps"))
            setOptionFlag(SBCMS.csoIgnoreDERReqInArchiveTimestamps, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptSkipEnvContentInfoOnSigArchival"))
            setOptionFlag(SBCMS.csoSkipEnvContentInfoOnSigArchival, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGenericSigAlgorithmOIDs"))
            setOptionFlag(SBCMS.csoUseGenericSigAlgorithmOIDs, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUsePlainContentForTimestampHashes"))
            setOptionFlag(SBCMS.csoUsePlainContentForTimestampHashes, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV1"))
            setOptionFlag(SBCMS.csoUseATSHashIndexV1, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptCheckATSHashIndexElements"))
            setOptionFlag(SBCMS.csoCheckATSHashIndexElements, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptDEREncodeContentForATSv2"))
            setOptionFlag(SBCMS.csoDEREncodeContentForATSv2, TypeConverter.parseBoolean(value));
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV3"))
            setOptionFlag(SBCMS.csoUseATSHashIndexV3, TypeConverter.parseBoolean(value));
        else
            super.setConfig(name, value);
    }

        /**
         * Builds a CmsSigningFlags helper that holds this object and the target signature, then
         * calls applySigningFlags once for each of the nineteen SBCMS bits, in the same order
         * getConfig lists them. A null signature returns before any bit is applied.
         */
        public final void applyCmsOptions(TElCMSSignature signature) {
            CmsSigningFlags contextHelper = new CmsSigningFlags();
            contextHelper.options = this;
            contextHelper.signature = signature;
            if (signature == null) return;
            contextHelper.applySigningFlags(SBCMS.csoInsertMessageDigests);
            contextHelper.applySigningFlags(SBCMS.csoInsertSigningTime);
            contextHelper.applySigningFlags(SBCMS.csoInsertContentType);
            contextHelper.applySigningFlags(SBCMS.csoUseGeneralizedTimeFormat);
            contextHelper.applySigningFlags(SBCMS.csoIncludeCertToMessage);
            contextHelper.applySigningFlags(SBCMS.csoIncludeCertToAttributes);
            contextHelper.applySigningFlags(SBCMS.csoImzagerMIMCompatibility);
            contextHelper.applySigningFlags(SBCMS.csoForceSigningCertificateV2Usage);
            contextHelper.applySigningFlags(SBCMS.csoAnnexKArchiveTimestampV2Mode);
            contextHelper.applySigningFlags(SBCMS.csoDigitPADSSCompatibility);
            contextHelper.applySigningFlags(SBCMS.csoCompareRDNAsStrings);
            contextHelper.applySigningFlags(SBCMS.csoIgnoreDERReqInArchiveTimestamps);
            contextHelper.applySigningFlags(SBCMS.csoSkipEnvContentInfoOnSigArchival);
            contextHelper.applySigningFlags(SBCMS.csoUseGenericSigAlgorithmOIDs);
            contextHelper.applySigningFlags(SBCMS.csoUsePlainContentForTimestampHashes);
            contextHelper.applySigningFlags(SBCMS.csoUseATSHashIndexV1);
            contextHelper.applySigningFlags(SBCMS.csoCheckATSHashIndexElements);
            contextHelper.applySigningFlags(SBCMS.csoDEREncodeContentForATSv2);
            contextHelper.applySigningFlags(SBCMS.csoUseATSHashIndexV3);
        }

        /**
         * Records an explicit choice for a bit in exactly one of the two masks. Example with flag
         * 4, optionFlags 0 and clearedFlags 4: enabling gives optionFlags 4 and clearedFlags 0,
         * and disabling afterwards gives clearedFlags 4 and optionFlags 0.
         */
        public final void setOptionFlag(int flag, boolean enabled) {
            if (enabled) {
                optionFlags |= flag;
                clearedFlags &= ~flag;
            } else {
                clearedFlags |= flag;
                optionFlags &= ~flag;
            }
        }

        public final boolean isOptionSet(int flag) {
            // True only when every bit of flag is present, so a two-bit mask 6 reads false against
            // optionFlags 2, and a flag of 0 always reads true.
            return (optionFlags & flag) == flag;
        }

    /**
     * Starts with no option bit set or cleared, with an empty encoding and content type, and with
     * two fresh attribute lists.
     */
    public CmsOptions() {
        this.minSize = 0;
        this.maxSize = 32767;
        this.encoding = "";
        this.contentType = "";
        this.hashAlgorithm2 = 0;
        this.optionFlags = 0;
        this.clearedFlags = 0;
        this.signedAttributes = new AttributeList();
        this.unsignedAttributes = new AttributeList();
    }
}
