package obnorix.PKI;

import app.crypto.support.AnsiString;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBString;

public class TElJAdESSignatureInfo extends DestructibleObject {
    public final void internalSign(TElX509Certificate signingCertificate, TElCustomCertStorage chain, TElJAdESSignatureSettings settings) {
        try {
            InternalSignVars nested = new InternalSignVars();
            TSBString asyncParams = new TSBString();
            TSBJWSignAlgorithm algorithm = TSBJWSignAlgorithm.jwsalUnknown;
            ArrayList hashFuncs = null;
            nested.self = this;

            // The certificate and its private key are required only for local synchronous signing.
            // Remote and async modes may go ahead without a certificate.
            if ((!settings.getRemoteSigningMode() && !settings.FAsyncSigningMode)) {
                if ((signingCertificate == null)) {
                    throw new EElJAdESError(738572, "No certificate available.");
                }
                if ((!signingCertificate.getPrivateKeyExists())) {
                    throw new EElJAdESError(738577, "Private key not found");
                }
            }
            algorithm = settings.getAlgorithm();
            // When no algorithm is configured, one is derived from the certificate's public key
            // algorithm, hash setting and PSS flag. Without a certificate nothing can be derived,
            // so this fails.
            if ((algorithm.fpcOrdinal() == 0)) {
                if ((signingCertificate != null)) {
                    algorithm = SBJWCrypto.chooseJWSignAlgorithmByCertificateAlgorithm(signingCertificate.getPublicKeyAlgorithm(), settings.getHashAlgorithm(), settings.getUsePSS());
                }
                if ((algorithm.fpcOrdinal() == 0)) {
                    throw new EElJAdESError(738568, "Unknown signing algorithm");
                }
            }
            // These algorithm values are rejected in every mode, whether they were configured or
            // derived.
            if (((algorithm.fpcOrdinal() == 16) || (algorithm.fpcOrdinal() == 1) || (algorithm.fpcOrdinal() == 2) || (algorithm.fpcOrdinal() == 3))) {
                throw new EElJAdESError(738569, "Invalid signing algorithm");
            }
            // Async signing accepts only the twelve algorithms that the request-building branch
            // below maps to signature parameters, so anything else fails here before any
            // timestamping or hashing.
            if ((settings.FAsyncSigningMode && (algorithm.fpcOrdinal() != 4) && (algorithm.fpcOrdinal() != 5) && (algorithm.fpcOrdinal() != 6) && (algorithm.fpcOrdinal() != 10) && (algorithm.fpcOrdinal() != 11) && (algorithm.fpcOrdinal() != 12) && (algorithm.fpcOrdinal() != 7) && (algorithm.fpcOrdinal() != 8) && (algorithm.fpcOrdinal() != 9) && (algorithm.fpcOrdinal() != 13) && (algorithm.fpcOrdinal() != 14) && (algorithm.fpcOrdinal() != 15))) {
                throw new EElJAdESError(738569, "Invalid signing algorithm");
            }
            if (((settings.getSignedDataType().fpcOrdinal() == 0) && (nested.self.FOwner.getDataBase64() != settings.getDataBase64()) && nested.self.FOwner.detectDataBase64AndContent() && (nested.self.FOwner.getDataBase64() != settings.getDataBase64()))) {
                throw new EElJAdESError(738585, "Invalid DataBase64 value (b64 header parameter)");
            }
            // This writes to the caller's settings object, so the forced false value stays after
            // this call.
            if ((settings.getSignedDataType().fpcOrdinal() == 1)) {
                settings.setDataBase64(false);
            }
            byte[] signed = SBUtils.emptyArray();
            TElJsonObject hdr = new TElJsonObject();
            TElJsonArray crit = new TElJsonArray();
            TElJAdESTimestampContainer tsContainer = null;
            String signval;
            try {
                // Signed-data timestamps are taken before the header is built because their result
                // goes into the protected "adoTst" entry. The hash functions are freed even if
                // timestamping throws.
                if ((settings.FSignedDataTSPClients.getCount() <= 0)) {
                    tsContainer = null;
                } else {
                    tsContainer = new TElJAdESSignedDataTimestamps();
                    hashFuncs = new ArrayList();
                    try {
                        nested.self.addUniqueHashFuncs(settings.FSignedDataTSPClients, hashFuncs);
                        nested.self.feedSignedData(hashFuncs, settings.getSignedDataType(), settings.getSignedData(), settings.getDataBase64());
                        nested.self.performTimestamping(settings.FSignedDataTSPClients, hashFuncs, tsContainer);
                    } finally {
                        SBJAdES.clearHashFuncs(hashFuncs);
                        Object[] o = {hashFuncs};
                        SBUtils.freeAndNil(o);
                        hashFuncs = (ArrayList) o[0];
                    }
                }
                // The caller's protected header is copied first, and the entries below are written
                // on top of it.
                if ((settings.FProtectedHeader != null) && (settings.FProtectedHeader.getCount() > 0)) {
                    hdr.assign(settings.FProtectedHeader);
                }
                hdr.setStringValue("alg", SBJWCrypto.jwSignAlgorithmToString(algorithm));
                // "b64" is written and listed in "crit" whenever the payload is not
                // base64url-encoded, or when option bit 1 forces it, since JWS requires "b64" to
                // be critical.
                if (!settings.getDataBase64() || ((nested.self.FOwner.getJAdESOptions() & 1) > 0)) {
                    hdr.setBooleanValue("b64", settings.getDataBase64());
                    crit.append("b64");
                }
                // A custom key id takes precedence over the issuer-and-serial key id.
                if (!SBStrUtils.stringIsEmpty(settings.getCustomKeyId())) {
                    hdr.setStringValue("kid", settings.getCustomKeyId());
                } else if (settings.getSigningCertIncludeIssuerSerial() && (signingCertificate != null)) {
                    hdr.setStringValue("kid", SBEncoding.base64EncodeArray(SBJAdES.saveIssuerSerialToBuffer(signingCertificate.getIssuerRDN(), signingCertificate.getSerialNumber()), true));
                }

                SBJWCrypto.saveStringToJSON(hdr, "x5u", settings.getSigningCertURL());
                // "x5c" order is the signing certificate first, then the chain in storage order.
                if ((settings.getSigningCertIncludeValue() && (signingCertificate != null)) || (settings.getSigningChainIncludeValues() && (chain != null) && (chain.getCount() > 0))) {
                    final TElJsonArray x5cArray = new TElJsonArray();
                    hdr.setValue("x5c", x5cArray);
                    if (settings.getSigningCertIncludeValue() && (signingCertificate != null)) {
                        signed = signingCertificate.getCertificateBinary();
                        x5cArray.append(SBEncoding.base64EncodeArray(signed, false));
                    }
                    if (settings.getSigningChainIncludeValues() && (chain != null)) {
                        int last = chain.getCount() - 1;
                        for (int i = 0; i <= last; i++) {
                            signed = chain.getCertificate(i).getCertificateBinary();
                            x5cArray.append(SBEncoding.base64EncodeArray(signed, false));
                        }
                    }
                }
                if ((settings.getSigningCertIncludeThumbprint() && (signingCertificate != null)) || (settings.getSigningChainIncludeThumbprints() && (chain != null) && (chain.getCount() > 0))) {
                    int thumbsCount = 0;
                    if (settings.getSigningCertIncludeThumbprint() && (signingCertificate != null)) {
                        thumbsCount++;
                    }
                    if (settings.getSigningChainIncludeThumbprints() && (chain != null)) {
                        thumbsCount += chain.getCount();
                    }
                    // A single thumbprint goes into the header on its own, while two or more go
                    // into the critical "sigX5ts" array. For example, a certificate thumbprint
                    // plus a two-certificate chain gives three entries in "sigX5ts".
                    if ((thumbsCount == 1)) {
                        if (settings.getSigningCertIncludeThumbprint() && (signingCertificate != null)) {
                            addCertificateThumbprintToHeader(nested, hdr, crit, signingCertificate, settings.getSigningCertDigestAlgorithm());
                        } else {
                            // This branch is reached only when the one thumbprint comes from the
                            // chain, so the chain holds exactly one certificate here.
                            addCertificateThumbprintToHeader(nested, hdr, crit, chain.getCertificate(0), settings.getSigningChainDigestAlgorithm());
                        }
                    } else {
                        TElJsonArray sigX5ts = new TElJsonArray();
                        hdr.setValue("sigX5ts", sigX5ts);
                        if (settings.getSigningCertIncludeThumbprint() && (signingCertificate != null)) {
                            sigX5ts.append(createCertificateThumbprintObject(nested, signingCertificate, settings.getSigningCertDigestAlgorithm()));
                        }
                        if (settings.getSigningChainIncludeThumbprints() && (chain != null)) {
                            int last = chain.getCount() - 1;
                            for (int i = 0; i <= last; i++) {
                                sigX5ts.append(createCertificateThumbprintObject(nested, chain.getCertificate(i), settings.getSigningChainDigestAlgorithm()));
                            }
                        }
                        crit.append("sigX5ts");
                    }
                }
                SBJWCrypto.saveStringToJSON(hdr, "typ", settings.getObjectType());
                // An explicit content type wins. Otherwise, only for signed data type 0, the
                // owner's content type is used.
                if (!SBStrUtils.stringIsEmpty(settings.getContentType())) {
                    hdr.setStringValue("cty", settings.getContentType());
                } else if ((settings.getSignedDataType().fpcOrdinal() == 0)) {
                    SBJWCrypto.saveStringToJSON(hdr, "cty", nested.self.FOwner.getContentType());
                }
                // "sigT" is added and marked critical only when a claimed signing time is set.
                if (!SBDateUtils.isEmptyDateTime(settings.getClaimedSigningTime())) {
                    hdr.setStringValue("sigT", SBDateUtils.dateTimeToISO8601Time(settings.getClaimedSigningTime(), false));
                    crit.append("sigT");
                }
                if ((settings.FSignerCommitments != null) && !settings.FSignerCommitments.isEmpty()) {
                    hdr.setValue("srCms", settings.FSignerCommitments.saveToJSON(settings.getJAdESVersion()));
                    crit.append("srCms");
                }
                if ((settings.FProductionPlace != null) && !settings.FProductionPlace.isEmpty()) {
                    hdr.setValue("sigPl", settings.FProductionPlace.saveToJSON(settings.getJAdESVersion()));
                    crit.append("sigPl");
                }
                if ((settings.FSignerAttrs != null) && !settings.FSignerAttrs.isEmpty()) {
                    hdr.setValue("srAts", settings.FSignerAttrs.saveToJSON(settings.getJAdESVersion()));
                    crit.append("srAts");
                }
                if ((tsContainer != null) && !tsContainer.isEmpty()) {
                    hdr.setValue("adoTst", tsContainer.saveToJSON(settings.getJAdESVersion()));
                    crit.append("adoTst");
                }
                if ((settings.FPolicyId != null) && !settings.FPolicyId.isEmpty()) {
                    hdr.setValue("sigPId", settings.FPolicyId.saveToJSON(settings.getJAdESVersion()));
                    crit.append("sigPId");
                }
                if ((settings.FSignedData != null) && !settings.FSignedData.isEmpty()) {
                    hdr.setValue("sigD", settings.FSignedData.saveToJSON(settings.getJAdESVersion()));
                    crit.append("sigD");
                }
                // "crit" is written only when at least one critical parameter was added.
                if ((crit.getLength() > 0)) {
                    hdr.setArray("crit", crit);
                }
                // This is the base64url header segment of the signing input. The header must not
                // change after this point, or the signature would not cover it.
                signval = SBJWCrypto.base64UrlEncode(hdr.write());
            } finally {
                // The header objects and the timestamp container are freed and the certificate
                // byte buffer is released, on success and on error alike.
                Object[] o = {hdr};
                SBUtils.freeAndNil(o);
                hdr = (TElJsonObject) o[0];
                o[0] = crit;
                SBUtils.freeAndNil(o);
                crit = (TElJsonArray) o[0];
                o[0] = tsContainer;
                SBUtils.freeAndNil(o);
                tsContainer = (TElJAdESSignedDataTimestamps) o[0];
                byte[][] holder = new byte[1][];
                ArrayHelper.reset(holder, 0);
                holder[0] = signed;
                SBUtils.releaseArray(holder);
            }
            byte[] signingInput = null;
            TElRemoteSigningParams remSigningParams = null;
            byte[] signedbytes = SBUtils.emptyArray();
            String signedVal;
            // With remote signing and external hash calculation, the remote side receives the
            // unhashed "header.payload" input. In all other cases the digest is computed here.
            if (settings.getRemoteSigningMode() && ((settings.FRemoteSigningParams != null) && settings.FRemoteSigningParams.getExternalHashCalculation())) {
                // Signed data type 3 contributes no payload bytes, so the input is just "header.".
                if ((settings.getSignedDataType().fpcOrdinal() == 3)) {
                    signingInput = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(signval), SBUtils.bytesOfString(AnsiString.of(".")));
                } else {
                    signingInput = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(signval), SBUtils.bytesOfString(AnsiString.of(".")), getSignedDataBytes(nested, settings.getSignedDataType(), settings.getSignedData(), settings.getDataBase64()));
                }
            } else {
                // The hash algorithm is looked up by the signing algorithm's ordinal in
                // SBJAdES.SignAlgHashAlg.
                TElHashFunction hashObj = new TElHashFunction(SBJAdES.SignAlgHashAlg[algorithm.fpcOrdinal()], (TElCPParameters) null, nested.self.FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
                try {
                    byte[] headerBytes = SBUtils.bytesOfString(signval);
                    hashObj.update(headerBytes, 0, headerBytes == null ? 0 : headerBytes.length);
                    byte[][] holder = new byte[1][];
                    ArrayHelper.reset(holder, 0);
                    holder[0] = headerBytes;
                    SBUtils.releaseArray(holder);
                    // The "." separator sits between the header and payload segments of the JWS
                    // signing input.
                    hashObj.update(SBUtils.bytesOfString(AnsiString.of(".")), 0, 1);
                    // As in the remote case, data type 3 leaves the digest covering only
                    // "header.".
                    if ((settings.getSignedDataType().fpcOrdinal() != 3)) {
                        nested.self.feedSignedData(hashObj, settings.getSignedDataType(), settings.getSignedData(), settings.getDataBase64());
                    }
                    signingInput = hashObj.finish();
                } finally {
                    Object[] o = {hashObj};
                    SBUtils.freeAndNil(o);
                    hashObj = (TElHashFunction) o[0];
                }
            }
            if (!settings.getRemoteSigningMode()) {
                if (!settings.FAsyncSigningMode) {
                    signedVal = ((TElJWSignatureEx) nested.self.FOwner.FJWS).signCalcPub(signingInput, true, algorithm, signingCertificate);
                } else {
                    TElDCX509SignParameters csp = new TElDCX509SignParameters();
                    try {
                        // In async mode only a sign request is built here, and the signature
                        // itself is produced outside this call.
                        if (((algorithm.fpcOrdinal() == 4) || (algorithm.fpcOrdinal() == 5) || (algorithm.fpcOrdinal() == 6) || (algorithm.fpcOrdinal() == 10) || (algorithm.fpcOrdinal() == 11) || (algorithm.fpcOrdinal() == 12))) {
                            csp.setSignatureAlgorithm(29697);
                            csp.setUsePSS(settings.getUsePSS());
                            if (csp.getUsePSS()) {
                                csp.setFixedPSSParams(true);
                                if ((algorithm.fpcOrdinal() == 10)) {
                                    csp.setMGFAlgorithm(516);
                                    csp.setSaltSize(32);
                                } else if ((algorithm.fpcOrdinal() == 11)) {
                                    csp.setMGFAlgorithm(517);
                                    csp.setSaltSize(48);
                                } else if ((algorithm.fpcOrdinal() == 12)) {
                                    csp.setMGFAlgorithm(518);
                                    csp.setSaltSize(64);
                                }
                                csp.setTrailerField(1);
                            }
                        } else {
                            // These are the same algorithms that the remote branch treats as
                            // ECDSA, so a raw-format signature is requested.
                            if (((algorithm.fpcOrdinal() == 7) || (algorithm.fpcOrdinal() == 8) || (algorithm.fpcOrdinal() == 9) || (algorithm.fpcOrdinal() == 13) || (algorithm.fpcOrdinal() == 14) || (algorithm.fpcOrdinal() == 15))) {
                                csp.setSignatureAlgorithm(29702);
                                csp.setDSASignatureRawFormat(true);
                            }
                        }
                        // The request is stored in settings.FAsyncState, and the signature loaded
                        // below stays a placeholder until the async operation completes.
                        settings.FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", signingInput, SBJAdES.SignAlgHashAlg[algorithm.fpcOrdinal()], csp, false, settings.FAsyncUserData, settings.FAsyncParams, asyncParams);
                        // Placeholder signature value for asynchronous signing
                        signedVal = "aA==";
                    } finally {
                        Object[] o = {csp};
                        SBUtils.freeAndNil(o);
                        csp = (TElDCX509SignParameters) o[0];
                    }
                }
            } else {
                signedbytes = SBUtils.emptyArray();
                // The remote handler is invoked only when one is assigned. Without a handler the
                // result stays empty and the check below fails.
                if ((nested.self.FOwner.FOnRemoteSign.method.target != null)) {
                    signedbytes = (nested.self.FOwner.FOnRemoteSign.invoke(nested.self.FOwner, settings, signingCertificate, signingInput));
                }
                if (((signedbytes == null) || (signedbytes.length == 0))) {
                    throw new EElJAdESError(738576, "Remote signing failed");
                }
                // The remote result for these algorithms is converted to raw form using the curve
                // field size. The certificate's EC key size is preferred, then
                // RemoteSigningParams.ECDSAFieldBits, and if neither is available signing fails.
                if (((algorithm.fpcOrdinal() == 7) || (algorithm.fpcOrdinal() == 8) || (algorithm.fpcOrdinal() == 9) || (algorithm.fpcOrdinal() == 13) || (algorithm.fpcOrdinal() == 14) || (algorithm.fpcOrdinal() == 15))) {
                    int n = 0;
                    if (((signingCertificate != null) && ((signingCertificate.getKeyMaterial() instanceof TElECKeyMaterial)) && (((TElECKeyMaterial) signingCertificate.getKeyMaterial()).getFieldBits() > 0))) {
                        n = ((TElECKeyMaterial) signingCertificate.getKeyMaterial()).getFieldBits();
                    } else if (((remSigningParams = settings.FRemoteSigningParams) != null) && (remSigningParams.getECDSAFieldBits() > 0)) {
                        n = settings.FRemoteSigningParams.getECDSAFieldBits();
                    } else {
                        throw new EElJAdESError(738576, "Unknown elliptic curve field size for ECDSA signature. Use RemoteSigningParams.ECDSAFieldBits property.");
                    }
                    signedbytes = SBDSA.convertDSASignatureToRaw(signedbytes, n);
                }
                signedVal = SBJWCrypto.base64UrlEncodeBytes(signedbytes);
                byte[][] holder = new byte[1][];
                ArrayHelper.reset(holder, 0);
                holder[0] = signedbytes;
                SBUtils.releaseArray(holder);
            }
            // The signing input, which is either a digest or the full input, is released once the
            // signature value exists.
            byte[][] holder = new byte[1][];
            ArrayHelper.reset(holder, 0);
            holder[0] = signingInput;
            SBUtils.releaseArray(holder);
            // The header segment, signature value and unprotected header are loaded into this
            // object, so it reflects the new signature, including the async placeholder.
            nested.self.load(signval, signedVal, settings.FUnprotectedHeader);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
}
