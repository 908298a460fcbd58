/*
 * Builds a JAdES signature settings object from the public `options` and `signer` fields and the
 * `remoteSigning` flag, all of which must be set before `buildSettings` is called, since `options`
 * and `signer` are read without null checks. Hash algorithm names are turned into library ids
 * through `CryptoMappings.hashIdFromName`. Certificate, header and content-type settings are
 * always applied. The JAdES-specific block (version, signed data type, signing time, policy,
 * signer attributes) is applied only when `options.sigType` is not 1.
 */
package app.signing;

public final class JAdESSettingsBuilder
{
    public JadesSignatureOptions options;
    public JAdESSigner signer;
    public boolean remoteSigning;

    /**
     * Each call creates a new settings object, so repeated calls never share state with an earlier
     * result.
     */
    public final obnorix.PKI.TElJAdESSignatureSettings buildSettings()
    {
        obnorix.PKI.TElJAdESSignatureSettings settings = new obnorix.PKI.TElJAdESSignatureSettings();
        settings.setHashAlgorithm(CryptoMappings.hashIdFromName(options.hashAlgorithm));
        settings.setUsePSS(options.usePss);
        // Remote mode accepts only `asyncSignMethod` 0; any other value raises error 0x100002
        // before remote parameters are set. The signature type is always PKCS#1.
        if (remoteSigning)
        {
            if (signer.remoteParams.asyncSignMethod != 0)
            {
                ValueUtils.throwHexError(0x100002, "Unsupported async sign method");
            }

            settings.getRemoteSigningParams().setSignatureType(obnorix.Base.TSBRemoteSignatureType.rstPKCS1);
            settings.getRemoteSigningParams().setExternalHashCalculation(signer.remoteParams.externalHashCalculation);
            settings.setRemoteSigningMode(true);
        }
        settings.setSigningCertIncludeValue(signer.signCertIncludeValue);
        settings.setSigningCertIncludeThumbprint(signer.signCertIncludeThumbprint);
        settings.setSigningCertIncludeIssuerSerial(signer.signCertIncludeIssuerSerial);
        settings.setSigningChainIncludeValues(signer.signChainIncludeValue);
        settings.setSigningChainIncludeThumbprints(signer.signChainIncludeThumbprints);
        // An empty or null `thumbprintHashAlgorithm` falls back to the main hash algorithm set
        // above. The chain digest on the next line always copies the certificate digest, so the
        // two never differ.
        settings.setSigningCertDigestAlgorithm((ValueUtils.isNullOrEmpty(options.thumbprintHashAlgorithm)) ? settings.getHashAlgorithm() : CryptoMappings.hashIdFromName(options.thumbprintHashAlgorithm));
        settings.setSigningChainDigestAlgorithm(settings.getSigningCertDigestAlgorithm());
        settings.setSigningCertURL(options.certUrl);
        settings.setCustomKeyId(options.keyId);
        settings.setDataBase64(options.dataBase64);
        settings.setObjectType(options.format);

        // `sigId` supplies the content type; if it is null or empty, `signer.defaultContentType`
        // is used instead.
        settings.setContentType(options.sigId);
        if (ValueUtils.isNullOrEmpty(settings.getContentType()))
            settings.setContentType(signer.defaultContentType);

        // Header text is replaced only when non-empty text is given, so empty options leave the
        // library's headers as they are.
        if (!ValueUtils.isNullOrEmpty(options.protectedHeader))
            settings.getProtectedHeader().setText(options.protectedHeader);
        if (!ValueUtils.isNullOrEmpty(options.unprotectedHeader))
            settings.getUnprotectedHeader().setText(options.unprotectedHeader);

        // When `sigType` is any value but 1, `sigVersion` must be 1, or error 0x100004 is raised.
        if (options.sigType != 1)
        {
            if (options.sigVersion == 1)
            {
                settings.setJAdESVersion((short)1);
            }
            else
            {
                ValueUtils.throwHexError(0x100004, "Unsupported JAdES version");
            }

            // `sigFormat` 0–4 picks payload, HTTP headers, object id by URI, object id by URI
            // hash, or custom; any other value raises 0x100004. The starting value matches case 0.
            obnorix.PKI.TSBJAdESSignedDataType baseline64 = obnorix.PKI.TSBJAdESSignedDataType.jasdtPayload;
            switch (options.sigFormat)
            {
                case 0:
                    baseline64 = obnorix.PKI.TSBJAdESSignedDataType.jasdtPayload;
                    break;

                case 1:
                    baseline64 = obnorix.PKI.TSBJAdESSignedDataType.jasdtHttpHeaders;
                    break;

                case 2:
                    baseline64 = obnorix.PKI.TSBJAdESSignedDataType.jasdtObjectIdByURI;
                    break;

                case 3:
                    baseline64 = obnorix.PKI.TSBJAdESSignedDataType.jasdtObjectIdByURIHash;
                    break;

                case 4:
                    baseline64 = obnorix.PKI.TSBJAdESSignedDataType.jasdtCustom;
                    break;

                default:
                    ValueUtils.throwHexError(0x100004, "Unsupported JAdES signed data type");
                    break;
            }

            settings.setSignedDataType(baseline64);
            // The signed data object is filled from the JSON form of `options.sigData`.
            AdesJsonHelper.fromJson(settings.getSignedData(), AdesJsonHelper.jsonString(options.sigData));

            // A zero date in `signingTime` means "now": the current UTC time is claimed instead.
            settings.setClaimedSigningTime(ValueUtils.isZeroDate(options.signingTime) ? obnorix.Base.SBDateUtils.dateTimeUtcNow() : options.signingTime);
            AdesJsonHelper.fromJson(settings.getProductionPlace(), options.productionPlace);
            settings.getPolicyId().getId().setId(options.sigPolicyId);
            settings.getPolicyId().getId().setDescription(options.sigPolicyDescription);

            // A policy digest is set only when both an algorithm name and a non-empty hash are
            // present. Otherwise the policy carries no digest value.
            if (!ValueUtils.isNullOrEmpty(options.sigPolicyHashAlgorithm)
                    && options.sigPolicyHash != null
                    && options.sigPolicyHash.length > 0)
            {
                settings.getPolicyId().setDigestValue(obnorix.Base.SBBufferUtils.cloneArray(options.sigPolicyHash));
                settings.getPolicyId().setDigestAlgorithm(CryptoMappings.hashIdFromName(options.sigPolicyHashAlgorithm));
            }

            // The URI qualifier is added before the user-notice qualifier, so when both are
            // present the URI comes first in the qualifier list.
            if (!ValueUtils.isNullOrEmpty(options.sigPolicyUri))
            {
                obnorix.PKI.TElJAdESSigPolicyQualifier policyUri = new obnorix.PKI.TElJAdESSigPolicyQualifier();
                settings.getPolicyId().getSigPolicyQualifiers().add(policyUri);
                policyUri.setSPURI(options.sigPolicyUri);
            }

            // A user notice is added when any one of explicit text, organization or notice numbers
            // is present. All three are then set, including the empty ones.
            if (obnorix.Base.SBStrUtils.stringIsEmpty(options.sigPolicyExplicitText) == false
                    || obnorix.Base.SBStrUtils.stringIsEmpty(options.sigPolicyNoticeOrganization) == false
                    || options.noticeNumbers != null && options.noticeNumbers.length > 0)
            {
                obnorix.PKI.TElJAdESSigPolicyQualifier policyUserNotice = new obnorix.PKI.TElJAdESSigPolicyQualifier();
                settings.getPolicyId().getSigPolicyQualifiers().add(policyUserNotice);
                policyUserNotice.getSPUserNotice().setExplicitText(options.sigPolicyExplicitText);
                policyUserNotice.getSPUserNotice().getNoticeRef().setOrganization(options.sigPolicyNoticeOrganization);
                policyUserNotice.getSPUserNotice().getNoticeRef().setNoticeNumbers(options.noticeNumbers);
            }

            // Signer attributes and commitments are filled from the JSON form of their option
            // values.
            AdesJsonHelper.fromJson(settings.getSignerAttrs(), AdesJsonHelper.jsonString(options.signerAttrs));
            AdesJsonHelper.fromJson(settings.getSignerCommitments(), AdesJsonHelper.jsonString(options.signerCommitments));
        }
        return settings;
    }
}
