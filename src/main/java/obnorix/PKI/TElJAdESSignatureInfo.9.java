package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;

public class TElJAdESSignatureInfo extends DestructibleObject {
    protected String FEncodedSignature;

    /**
     * Adds one certificate-id entry per certificate in storage under etsiUParamName. Each entry
     * holds a digest made with hashAlgorithm, the URI reported by doStoreCertificate and, if
     * includeKeyId is set, an issuer/serial key id. A null or empty storage adds nothing.
     */
    public final void addCustomCertificateIds(String etsiUParamName, TElCustomCertStorage storage, int hashAlgorithm, boolean includeKeyId) {
        CertificateIdsNestedVars frame = new CertificateIdsNestedVars();
        frame.self = this;
        if (storage != null && storage.getCount() != 0) {
            TElJAdESCustomCertificateIds crefs = new TElJAdESCustomCertificateIds();
            try {
                {
                    int stop = storage.getCount() - 1;
                    int i = 0;
                    // With an empty storage, stop is -1 and this guard skips the do-while. Without
                    // it the body would run once with index 0.
                    if (i <= stop)
                    do {
                        {
                            TElX509Certificate cert = storage.getCertificate(i);
                            // single-element holder receives the URI under which the certificate was stored
                            String[] certUriHolder = new String[1];
                            ArrayHelper.initialize(certUriHolder, 0);
                            // The URI defaults to the empty string if doStoreCertificate leaves
                            // the holder unchanged.
                            certUriHolder[0] = "";
                            doStoreCertificate(frame, cert, certUriHolder);
                            String certUri = certUriHolder[0];
                            TElJAdESCertificateId crefId = new TElJAdESCertificateId();
                            try {
                                crefId.setDigestAlgorithm(hashAlgorithm);
                                crefId.setDigestValue(cert.getCertificateHash(hashAlgorithm));
                                if (includeKeyId)
                                    crefId.setKeyId(SBJAdES.saveIssuerSerialToBuffer(cert.getIssuerRDN(), cert.getSerialNumber()));
                                crefId.setURI(certUri);
                                crefs.add(crefId);
                            } catch (Throwable e) {
                                // Freed here only when the failure comes before crefs.add. After
                                // the add, crefs owns the id and frees it in the finally block.
                                SBUtils.freeAndNil(new Object[]{crefId});
                                throw e;
                            }
                        }
                    } while (i++ != stop);
                }
                if (!crefs.isEmpty())
                    appendUnprotectedEtsiParam(etsiUParamName, crefs.saveToJSON(FJAdESVersion));
            } finally {
                SBUtils.freeAndNil(new Object[]{crefs});
            }
        }
    }

    public final void addCustomCertificateValues(String etsiUParamName, TElCustomCertStorage storage) {
        if (storage != null && storage.getCount() != 0) {
            TElJAdESCustomCertificateValues cvals = new TElJAdESCustomCertificateValues();
            try {
                {
                    int stop = storage.getCount() - 1;
                    int i = 0;
                    if (i <= stop)
                    do {
                        {
                            TElJAdESCertificateValue cval = new TElJAdESCertificateValue();
                            // The value is added to cvals before it is filled, so if setting the
                            // certificate throws, freeing cvals disposes of it too.
                            cvals.add(cval);
                            cval.getX509Cert().setX509Certificate( storage.getCertificate(i));
                        }
                    } while (i++ != stop);
                }
                if (!cvals.isEmpty())
                    appendUnprotectedEtsiParam(etsiUParamName, cvals.saveToJSON(FJAdESVersion));
            } finally {
                SBUtils.freeAndNil(new Object[]{cvals});
            }
        }
    }

    /**
     * Both stores contribute to one revocation-references entry. Nothing is added when both are
     * null or empty.
     */
    public final void addCustomRevocationRefs(String etsiUParamName, TElCustomCRLStorage crlStore, TElOCSPResponseStorage ocspStore, int hashAlgorithm, boolean includeIssuer) {
        RevocationRefsNestedVars frame = new RevocationRefsNestedVars();
        frame.self = this;
        if ((crlStore != null && crlStore.getCount() != 0) || (ocspStore != null && ocspStore.getCount() != 0)) {
            TElJAdESCustomRevocationReferences refs = new TElJAdESCustomRevocationReferences();
            // A single hash function serves every CRL and OCSP reference. It is freed before refs
            // in the finally block.
            TElHashFunction hf = new TElHashFunction(hashAlgorithm, (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
            try {
                if (crlStore != null) {
                    {
                        int stop = crlStore.getCount() - 1;
                        int i = 0;
                        if (i <= stop)
                        do {
                            {
                                TElAbstractCRL crl = crlStore.getCRL(i);
                                String[] refUriHolder = new String[1];
                                ArrayHelper.initialize(refUriHolder, 0);
                                refUriHolder[0] = "";
                                doStoreCRL(frame, crl, refUriHolder);
                                String refUri = refUriHolder[0];
                                TElJAdESCRLReference crlRef = new TElJAdESCRLReference();
                                try {
                                    crlRef.setCRL(crlStore.getCRL(i), hashAlgorithm, hf);
                                    crlRef.getCRLId().setURI(refUri);
                                    refs.getCRLReferences().add(crlRef);
                                } catch (Throwable e) {
                                    SBUtils.freeAndNil(new Object[]{crlRef});
                                    throw e;
                                }
                            }
                        } while (i++ != stop);
                    }
                }
                if (ocspStore != null) {
                    {
                        int stop = ocspStore.getCount() - 1;
                        int i = 0;
                        if (i <= stop)
                        do {
                            {
                                TElOCSPResponse ocsp = ocspStore.getResponse(i);
                                String[] refUriHolder = new String[1];
                                ArrayHelper.initialize(refUriHolder, 0);
                                refUriHolder[0] = "";
                                doStoreOCSPResponse(frame, ocsp, refUriHolder);
                                String refUri = refUriHolder[0];
                                TElJAdESOCSPReference ocspRef = new TElJAdESOCSPReference();
                                try {
                                    ocspRef.setOCSPResponse(ocspStore.getResponse(i), includeIssuer, hashAlgorithm, hf);
                                    ocspRef.getOCSPId().setURI(refUri);
                                    refs.getOCSPReferences().add(ocspRef);
                                } catch (Throwable e) {
                                    SBUtils.freeAndNil(new Object[]{ocspRef});
                                    throw e;
                                }
                            }
                        } while (i++ != stop);
                    }
                }
                if (!refs.isEmpty())
                    appendUnprotectedEtsiParam(etsiUParamName, refs.saveToJSON(FJAdESVersion));
            } finally {
                SBUtils.freeAndNil(new Object[]{hf});
                SBUtils.freeAndNil(new Object[]{refs});
            }
        }
    }

    public final void addCustomRevocationValues(String etsiUParamName, TElCustomCRLStorage crlStore, TElOCSPResponseStorage ocspStore) {
        if ((crlStore != null && crlStore.getCount() != 0) || (ocspStore != null && ocspStore.getCount() != 0)) {
            TElJAdESCustomRevocationValues revvals = new TElJAdESRevocationValues();
            try {
                if (crlStore != null) {
                    {
                        int stop = crlStore.getCount() - 1;
                        int i = 0;
                        if (i <= stop)
                        do {
                            {
                                TElJAdESPKIObject obj = new TElJAdESPKIObject();
                                // Added before being filled, so a throwing setCRL still leaves the
                                // object owned by revvals.
                                revvals.getCRLValues().add(obj);
                                obj.setCRL(crlStore.getCRL(i));
                            }
                        } while (i++ != stop);
                    }
                }
                if (ocspStore != null) {
                    {
                        int stop = ocspStore.getCount() - 1;
                        int i = 0;
                        if (i <= stop)
                        do {
                            {
                                TElJAdESPKIObject obj = new TElJAdESPKIObject();
                                revvals.getOCSPValues().add(obj);
                                obj.setOCSPResponse(ocspStore.getResponse(i));
                            }
                        } while (i++ != stop);
                    }
                }
                if (!revvals.isEmpty())
                    appendUnprotectedEtsiParam(etsiUParamName, revvals.saveToJSON(FJAdESVersion));
            } finally {
                SBUtils.freeAndNil(new Object[]{revvals});
            }
        }
    }

    /**
     * Single-client form. The temporary list is freed whether or not timestamping throws.
     */
    public final int addRefsOnlyTimestamp(TElCustomTSPClient timestampClient) {
        ArrayList timestampClients = new ArrayList();
        try {
            timestampClients.add(timestampClient);
            return addRefsOnlyTimestamps(timestampClients);
        } finally {
            SBUtils.freeAndNil(new Object[]{timestampClients});
        }
    }

    public final int addRefsOnlyTimestamps(ArrayList timestampClients) {
        // Refs-only timestamps are refused when FEtsiUClearInstance is set. Only unsigned data is
        // fed, with no signature or dot.
        if (FEtsiUClearInstance)
            throw new EElJAdESError(738580, "Failed to add timestamp: no canonicalization method defined");
        TElJAdESTimestampContainer tstContainer = new TElJAdESRefsOnlyTimestamps();
        ArrayList hashFuncs = new ArrayList();
        int result;
        try {
            addUniqueHashFuncs(timestampClients, hashFuncs);
            feedUnsignedData(hashFuncs, false, -1);
            result = performTimestamping(timestampClients, hashFuncs, tstContainer);
            if (!tstContainer.isEmpty())
                appendUnprotectedEtsiParam("rfsTst", tstContainer.saveToJSON(FJAdESVersion));
        } finally {
            {
                // The hash functions made by addUniqueHashFuncs go to clearHashFuncs before the
                // list holding them is freed.
                SBJAdES.clearHashFuncs(hashFuncs);
                SBUtils.freeAndNil(new Object[]{hashFuncs});
                // The container can be freed here because only its saveToJSON output was appended.
                SBUtils.freeAndNil(new Object[]{tstContainer});
            }
        }
        return result;
    }

    public final void addRevocationValues(TElCustomCRLStorage crlStore, TElOCSPResponseStorage ocspStore) {
        addCustomRevocationValues("rVals", crlStore, ocspStore);
    }

    public final int addSigAndRefsTimestamp(TElCustomTSPClient timestampClient) {
        ArrayList timestampClients = new ArrayList();
        try {
            timestampClients.add(timestampClient);
            return addSigAndRefsTimestamps(timestampClients);
        } finally {
            SBUtils.freeAndNil(new Object[]{timestampClients});
        }
    }

    public final int addSigAndRefsTimestamps(ArrayList timestampClients) {
        // Like the refs-only variant, this timestamp kind is refused when FEtsiUClearInstance is
        // set. addSignatureTimestamps has no such check.
        if (FEtsiUClearInstance)
            throw new EElJAdESError(738580, "Failed to add timestamp: no canonicalization method defined");
        TElJAdESTimestampContainer tstContainer = new TElJAdESSigAndRefsTimestamps();
        ArrayList hashFuncs = new ArrayList();
        int result;
        try {
            addUniqueHashFuncs(timestampClients, hashFuncs);
            // Feed order decides the bytes being hashed: signature, then the dot, then unsigned
            // data. Reordering these calls changes every digest sent to the TSA.
            feedSignature(hashFuncs);
            feedDot(hashFuncs);
            feedUnsignedData(hashFuncs, false, -1);
            result = performTimestamping(timestampClients, hashFuncs, tstContainer);
            if (!tstContainer.isEmpty())
                appendUnprotectedEtsiParam("sigRTst", tstContainer.saveToJSON(FJAdESVersion));
        } finally {
            {
                SBJAdES.clearHashFuncs(hashFuncs);
                SBUtils.freeAndNil(new Object[]{hashFuncs});
                SBUtils.freeAndNil(new Object[]{tstContainer});
            }
        }
        return result;
    }

    public final int addSignatureTimestamp(TElCustomTSPClient timestampClient) {
        ArrayList timestampClients = new ArrayList();
        try {
            timestampClients.add(timestampClient);
            return addSignatureTimestamps(timestampClients);
        } finally {
            SBUtils.freeAndNil(new Object[]{timestampClients});
        }
    }

    /**
     * Only the signature is fed, so the timestamp does not depend on any unsigned data.
     */
    public final int addSignatureTimestamps(ArrayList timestampClients) {
        TElJAdESTimestampContainer tstContainer = new TElJAdESSignatureTimestamps();
        ArrayList hashFuncs = new ArrayList();
        int result;
        try {
            addUniqueHashFuncs(timestampClients, hashFuncs);
            feedSignature(hashFuncs);
            result = performTimestamping(timestampClients, hashFuncs, tstContainer);
            if (!tstContainer.isEmpty())
                appendUnprotectedEtsiParam("sigTst", tstContainer.saveToJSON(FJAdESVersion));
        } finally {
            {
                SBJAdES.clearHashFuncs(hashFuncs);
                SBUtils.freeAndNil(new Object[]{hashFuncs});
                SBUtils.freeAndNil(new Object[]{tstContainer});
            }
        }
        return result;
    }

    /**
     * Builds one hash function per distinct hash algorithm among the clients, in first-seen order.
     * For example, clients using algorithms A, B, A give two functions, A then B, and both A
     * clients share one digest. Existing entries in hashFuncs count as already present.
     */
    public final void addUniqueHashFuncs(ArrayList timestampClients, ArrayList hashFuncs) {
        {
            int stop = timestampClients.getCount() - 1;
            int i = 0;
            if (i <= stop)
            do {
                {
                    TElCustomTSPClient timestampClient = (TElCustomTSPClient) (timestampClients.getItem(i));
                    boolean hashFound = false;
                    {
                        int stop2 = hashFuncs.getCount() - 1;
                        int j = 0;
                        if (j <= stop2)
                        do {
                            {
                                // The break leaves only the inner search. The outer loop moves on
                                // to the next client.
                                if (timestampClient.getHashAlgorithm() == ((TElHashFunction) (hashFuncs.getItem(j))).getAlgorithm()) {
                                    hashFound = true;
                                    break;
                                }
                            }
                        } while (j++ != stop2);
                    }
                    if (!hashFound)
                        hashFuncs.add(new TElHashFunction(timestampClient.getHashAlgorithm(), (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null));
                }
            } while (i++ != stop);
        }
    }

    /**
     * Adds one single-key object {paramName: value} to the "etsiU" array of the unprotected
     * header, creating the header and the array when absent. Entries are only ever appended;
     * earlier entries keep their position.
     */
    public final void appendUnprotectedEtsiParam(String paramName, TElJsonEntity paramValue) {
        if (FUnprotectedHeader == null)
            FUnprotectedHeader = new TElJsonObject();
        TElJsonArray etsiUValues = null;
        etsiUValues = FUnprotectedHeader.getArrayIfExists("etsiU");
        if (etsiUValues == null) {
            etsiUValues = new TElJsonArray();
            FUnprotectedHeader.setValue("etsiU", etsiUValues);
        }
        TElJsonObject etsiUValue = new TElJsonObject();
        try {
            etsiUValue.setValue(paramName, paramValue);
            // plain JSON only for the first entry when option bit 2 is set; otherwise base64url-encoded
            boolean addPlainParam = etsiUValues.getLength() == 0 && ((FOwner.getJAdESOptions() & 2) > 0);
            // When the etsiU array keeps the JSON object itself, ownership passes to the array, so
            // the local is nulled to keep the finally block from freeing it. On the base64url path
            // only the encoded string is stored and the object is freed below.
            if (FEtsiUClearInstance || addPlainParam) {
                etsiUValues.append(etsiUValue);
                etsiUValue = null;
            } else
                etsiUValues.append(SBJWCrypto.base64UrlEncode(etsiUValue.write()));
            FUpdated = true;
        } finally {
            SBUtils.freeAndNil(new Object[]{etsiUValue});
        }
        // Runs after every append, so state read back from the etsiU array reflects the entry just
        // added.
        loadUnprotectedEtsiParams();
    }

    /**
     * Each item is nulled in the list before it is freed, so the list never holds a freed object.
     * The index and time arrays are reset together with the list.
     */
    public final void clearCertifiedCache() {
        {
            int stop = FCachedCertifiedRevs.getCount() - 1;
            int i = 0;
            if (i <= stop)
            do {
                {
                    DestructibleObject obj = (DestructibleObject) FCachedCertifiedRevs.getItem(i);
                    FCachedCertifiedRevs.setItem(i, null);
                    SBUtils.freeAndNil(new Object[]{obj});
                }
            } while (i++ != stop);
        }
        FCachedCertifiedRevs.clear();
        FCachedCertifiedRevIndexes = new int[0];
        FCachedCertifiedRevTimes = new Date[0];
    }

    /**
     * Counters and FCacheLoaded are reset along with the stores, so the cache reads as not loaded.
     * The certified cache is cleared last.
     */
    public final void clearPKICache() {
        FCachedOCSPResponses.clear();
        FCachedCRLs.clear();
        FCachedCertificates.clear();
        FCachedSigningCertificate = null;
        FExtractedCertificateCount = 0;
        FExtractedCertificateTSPCount = 0;
        FExtractedCertificateOCSPCount = 0;
        FExtractedCRLCount = 0;
        FExtractedOCSPResponseCount = 0;
        FCacheLoaded = false;
        clearCertifiedCache();
    }

    /**
     * Drops everything read from the unprotected etsiU parameters: the PKI cache, the parsed
     * params, countersignatures, all four timestamp-info lists and their param indexes. The
     * certified signing time and last archival time go back to the empty date.
     */
    public final void clearUnprotectedEtsiParams() {
        EtsiParamsNestedVars frame = new EtsiParamsNestedVars();
        frame.self = this;
        clearPKICache();
        {
            int stop = FUnprotectedEtsiParams.getCount() - 1;
            int i = 0;
            if (i <= stop)
            do {
                {
                    DestructibleObject obj = (DestructibleObject) FUnprotectedEtsiParams.getItem(i);
                    FUnprotectedEtsiParams.setItem(i, null);
                    SBUtils.freeAndNil(new Object[]{obj});
                }
            } while (i++ != stop);
        }
        FUnprotectedEtsiParams.clear();
        clearCountersignatures(frame);
        clearTSPInfos(frame, FSignatureTSPInfos);
        clearTSPInfos(frame, FRefsOnlyTSPInfos);
        clearTSPInfos(frame, FSigAndRefsTSPInfos);
        clearTSPInfos(frame, FArchiveTSPInfos);
        // The index arrays become zero-length, never null, so code iterating them stays valid
        // after clearing.
        FSignatureTSPParamIndexes = new int[0];
        FRefsOnlyTSPParamIndexes = new int[0];
        FSigAndRefsTSPParamIndexes = new int[0];
        FArchiveTSPParamIndexes = new int[0];
        FCertifiedSigningTime = SBDateUtils.emptyDateTime();
        FLastArchivalTime = SBDateUtils.emptyDateTime();
    }

    /**
     * Countersigns this signature and returns the number of countersignatures present before the
     * call. For example, with two existing countersignatures the result is 2.
     */
    public final int countersign(TElX509Certificate cert, TElCustomCertStorage certStorage, TElJAdESSignatureSettings settings) {
        TElJAdESSignatureInfo sigInfo = new TElJAdESSignatureInfo(FOwner);
        try {
            sigInfo.FOwnerSignature = this;
            // This writes to the caller's settings object, so the change outlives this call.
            settings.setDataBase64(true);
            sigInfo.internalSign(cert, certStorage, settings);
            int result = FCountersignatures.getCount();
            TElJsonObject countersignature = new TElJsonObject();
            try {
                // The countersignature's payload is this signature's encoded form.
                countersignature.setStringValue("payload", FEncodedSignature);
                sigInfo.saveToJSON(countersignature);
                appendUnprotectedEtsiParam("cSig", countersignature);
            } catch (Throwable e) {
                // Freed only on failure. On success appendUnprotectedEtsiParam either keeps the
                // object or frees it.
                SBUtils.freeAndNil(new Object[]{countersignature});
                throw e;
            }
            return result;
        } finally {
            SBUtils.freeAndNil(new Object[]{sigInfo});
        }
    }

    short FJAdESVersion;
    TElJAdESSignatureProcessor FOwner;
    TElJAdESSignatureInfo FOwnerSignature;
    ArrayList FCountersignatures;
    ArrayList FUnprotectedEtsiParams;
    TElJsonObject FUnprotectedHeader;
    ArrayList FSignatureTSPInfos;
    ArrayList FRefsOnlyTSPInfos;
    ArrayList FSigAndRefsTSPInfos;
    ArrayList FArchiveTSPInfos;
    int[] FSignatureTSPParamIndexes;
    int[] FRefsOnlyTSPParamIndexes;
    int[] FSigAndRefsTSPParamIndexes;
    int[] FArchiveTSPParamIndexes;
    TElMemoryCertStorage FCachedCertificates;
    TElMemoryCRLStorage FCachedCRLs;
    TElOCSPResponseStorage FCachedOCSPResponses;
    TElX509Certificate FCachedSigningCertificate;
    ArrayList FCachedCertifiedRevs;
    int[] FCachedCertifiedRevIndexes;
    Date[] FCachedCertifiedRevTimes;
    boolean FCacheLoaded;
    int FExtractedCertificateCount;
    int FExtractedCertificateTSPCount;
    int FExtractedCertificateOCSPCount;
    int FExtractedCRLCount;
    int FExtractedOCSPResponseCount;
    Date FCertifiedSigningTime;
    Date FLastArchivalTime;
    boolean FUpdated;
    boolean FEtsiUClearInstance;
}
