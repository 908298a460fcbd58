package obnorix.PKI;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;

public class TElJAdESSignatureInfo extends DestructibleObject {
    TElJAdESSignatureProcessor FOwner;
    TElJAdESSignerAttrs FSignerAttrs;

    Date FCertifiedSigningTime;

    TSBCertificateValidity FLastCertificateValidity;

    int FLastCertificateValidityReason;

    TSBJAdESValidity FLastValidity;

    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate certificate, boolean storeCertificates, boolean storeCRLs, boolean storeOcspResponses, boolean recreateCertificates, boolean recreateCRLs, boolean recreateOcspResponses, int refMode, boolean allowDuplicates, boolean allowDuplicateCRLs) {
        TSBJAdESValidity jasvInvalid;
        TSBCertificateValidity cvOk;
        TSBJAdESValidity certValidity;
        TElX509Certificate signingCert;
        TElMemoryCertStorage certStorage;
        TElMemoryCRLStorage crlStorage;
        TElOCSPResponseStorage ocspStorage;
        int i;
        int i1;
        TSBCertificateValidity lValidity = TSBCertificateValidity.cvChainUnvalidated;
        int lReason = 0;

        TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
        jasvInvalid = TSBJAdESValidity.jasvInvalid;
        cvOk = TSBCertificateValidity.cvOk;

        result = TSBJAdESValidity.jasvIncomplete;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;

        // With nothing to store, the method returns jasvIncomplete before loading the cache or
        // looking up a signing certificate. FLastCertificateValidity is still reset to
        // cvChainUnvalidated.
        if (!storeCertificates && !storeCRLs && !storeOcspResponses)
            return result;

        loadPKICache();

        if (certificate != null) {
            signingCert = certificate;
        } else {
            signingCert = getSigningCertificate();
            if (signingCert == null)
                throw new EElJAdESError(738572, "Signing certificate not found");
        }

        if (!storeCertificates) {
            certStorage = null;
        } else {
            certStorage = new TElMemoryCertStorage(null);
        }
        if (!storeCRLs) {
            crlStorage = null;
        } else {
            crlStorage = new TElMemoryCRLStorage();
        }
        if (!storeOcspResponses) {
            ocspStorage = null;
        } else {
            ocspStorage = new TElOCSPResponseStorage();
        }
        try {
            int[] lMinTstTime = new int[] { 0 };
            // Timestamps are revalidated only when the last signature validity is not ordinal 2.
            // The minimum timestamp time written into lMinTstTime is not used here.
            if (FLastValidity.fpcOrdinal() != 2)
                internalValidateTimestamps(null, null, null, lMinTstTime);

            result = validateCertificateAndCollectRevocationInfo(signingCert, FCertifiedSigningTime, certStorage, crlStorage, ocspStorage);
            // Ordinal 2 is the only outcome that lets the method go on by default. With
            // IgnoreChainValidationErrors set, references are still added for a failed chain, and
            // the failed result is what gets returned.
            if ((result.fpcOrdinal() != 2) && !FOwner.getIgnoreChainValidationErrors()) {
                return result;
            }

            // add references
            if (certStorage != null)
                addCertificateIds(certStorage, refMode, allowDuplicates);
            addRevocationRefs(crlStorage, ocspStorage, refMode, allowDuplicateCRLs);

            // With no certified attributes, or no recreate flag set, the references from the
            // signing-certificate pass are final.
            if (FSignerAttrs.isEmpty() || (FSignerAttrs.getCertified().getCount() <= 0) || (!recreateCertificates && !recreateCRLs && !recreateOcspResponses))
                return result;

            // The storages are freed through one-element arrays so the locals come back from
            // freeAndNil as null. A storage whose recreate flag is false stays null, so the
            // attribute pass collects nothing of that kind.
            Object[] os = { certStorage };
            SBUtils.freeAndNil(os);
            certStorage = (TElMemoryCertStorage) os[0];
            Object[] os1 = { crlStorage };
            SBUtils.freeAndNil(os1);
            crlStorage = (TElMemoryCRLStorage) os1[0];
            Object[] os2 = { ocspStorage };
            SBUtils.freeAndNil(os2);
            ocspStorage = (TElOCSPResponseStorage) os2[0];

            if (recreateCertificates) {
                certStorage = new TElMemoryCertStorage(null);
            }
            if (recreateCRLs) {
                crlStorage = new TElMemoryCRLStorage();
            }
            if (recreateOcspResponses) {
                ocspStorage = new TElOCSPResponseStorage();
            }

            // add attribute references
            i = FSignerAttrs.getCertified().getCount() - 1;
            if (i >= 0) {
                i1 = -1;
                while (true) {
                    i1++;
                    // The accumulated validity and reason are saved before the call, which may
                    // overwrite the fields. Lines 142-143 merge them back, so the worst validity
                    // and the OR of all reason bits survive across the signer and every attribute.
                    lValidity = FLastCertificateValidity;
                    lReason = FLastCertificateValidityReason;

                    TElX509Certificate tmpCert = FSignerAttrs.getCertified().getItem(i1).getX509AttrCert().getX509Certificate();
                    try {
                        certValidity = validateCertificateAndCollectRevocationInfo(tmpCert, FCertifiedSigningTime, certStorage, crlStorage, ocspStorage);

                        // The result can only get worse. Ordinal 1 downgrades only a result of
                        // ordinal 2, while ordinal 0 forces jasvInvalid whatever came before.
                        if ((certValidity.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
                            result = TSBJAdESValidity.jasvIncomplete;
                        else if (certValidity.fpcOrdinal() == 0)
                            result = TSBJAdESValidity.jasvInvalid;

                        if ((result.fpcOrdinal() != 2) && !FOwner.getIgnoreChainValidationErrors()) {
                            return result;
                        }

                        FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(FLastCertificateValidity, lValidity);
                        FLastCertificateValidityReason |= lReason;

                        // remove same certificates from certStorage
                        if (certStorage != null) {
                            // The attribute's own certificate is taken out, so only the
                            // certificates gathered for its chain end up in the attribute
                            // references.
                            int lCertIndex = certStorage.indexOf(tmpCert);
                            if (lCertIndex >= 0)
                                certStorage.remove(lCertIndex);
                        }
                    } finally {
                        // The extracted certificate is freed on every path, including the early
                        // return above, because a new instance is fetched for each attribute.
                        SBUtils.freeAndNil(new Object[] { tmpCert });
                    }

                    if (i <= i1)
                        break;
                }
            }

            if (certStorage != null)
                addAttributeCertificateIds(certStorage, refMode, allowDuplicates);
            addAttributeRevocationRefs(crlStorage, ocspStorage, refMode, allowDuplicateCRLs);
        } finally {
            SBUtils.freeAndNil(new Object[] { ocspStorage });
            SBUtils.freeAndNil(new Object[] { crlStorage });
            SBUtils.freeAndNil(new Object[] { certStorage });
        }
        return result;
    }

    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate certificate, boolean storeCRLs, boolean storeOcspResponses) {
        TSBJAdESValidity jasvInvalid = TSBJAdESValidity.jasvInvalid;
        // This shorthand always stores certificates and recreates the same kinds it stores. It
        // removes duplicates of certificates, CRLs and OCSP responses.
        return addValidationDataValues(certificate, true, storeCRLs, storeOcspResponses, true, storeCRLs, storeOcspResponses, false, false, false);
    }

    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate certificate, boolean storeCertificates, boolean storeCRLs, boolean storeOcspResponses, boolean recreateCertificates, boolean recreateCRLs, boolean recreateOcspResponses, boolean allowDuplicates, boolean allowDuplicateCRLs, boolean allowDuplicateOcspResponses) {
        ValidationDataValuesVars Vars = new ValidationDataValuesVars();
        TSBJAdESValidity jasvInvalid;
        TSBJAdESValidity certValidity;
        TElX509Certificate signingCert;
        TElMemoryCertStorage certStorage;
        TElMemoryCRLStorage crlStorage;
        TElOCSPResponseStorage ocspStorage;
        TSBCertificateValidity lValidity;
        int lReason;
        TElX509Certificate tmpCert;
        int lCertIndex;
        int i;
        int i1;

        TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
        jasvInvalid = TSBJAdESValidity.jasvInvalid;

        TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
        // The duplicate-removal helpers are static and reach this instance's caches only through
        // Vars.self.
        Vars.self = this;

        result = TSBJAdESValidity.jasvIncomplete;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
        if (!storeCertificates && !storeCRLs && !storeOcspResponses) {
            return result;
        }
        loadPKICache();
        if (certificate != null) {
            signingCert = certificate;
        } else {

            signingCert = Vars.self.getSigningCertificate();
            if (signingCert == null) {
                throw new EElJAdESError(738572, "Signing certificate not found");
            }
        }
        if (!storeCertificates) {
            certStorage = null;
        } else {
            certStorage = new TElMemoryCertStorage(null);
        }
        if (!storeCRLs) {
            crlStorage = null;
        } else {
            crlStorage = new TElMemoryCRLStorage();
        }
        if (!storeOcspResponses) {
            ocspStorage = null;
        } else {
            ocspStorage = new TElOCSPResponseStorage();
        }
        try {
            if (Vars.self.FLastValidity.fpcOrdinal() != 2) {
                Vars.self.internalValidateTimestamps(null, null, null, new int[] { 0 });
            }

            result = Vars.self.validateCertificateAndCollectRevocationInfo(signingCert, Vars.self.FCertifiedSigningTime, certStorage, crlStorage, ocspStorage);
            if ((result.fpcOrdinal() != 2) && !Vars.self.FOwner.getIgnoreChainValidationErrors()) {
                return result;
            }
            if (certStorage != null) {
                if (!allowDuplicates) {
                    // Certificates already among the extracted entries of the cache are dropped,
                    // so values already in the signature are not stored again.
                    removeDuplicateCertificates(Vars, certStorage);
                }
                Vars.self.addCertificateValues(certStorage);
            }
            if (crlStorage != null) {
                if (!allowDuplicateCRLs) {
                    removeDuplicateCRLs(Vars, crlStorage);
                }
            }
            if (ocspStorage != null) {
                if (!allowDuplicateOcspResponses) {
                    removeDuplicateOCSPResponses(Vars, ocspStorage);
                }
            }

            Vars.self.addRevocationValues(crlStorage, ocspStorage);

            // As in addValidationDataRefs, values from the signing-certificate pass are final when
            // there is nothing to recreate for certified attributes.
            if (Vars.self.FSignerAttrs.isEmpty() || (Vars.self.FSignerAttrs.getCertified().getCount() <= 0) || (!recreateCertificates && !recreateCRLs && !recreateOcspResponses))
                return result;

            Object[] os = { certStorage };
            SBUtils.freeAndNil(os);
            certStorage = (TElMemoryCertStorage) os[0];
            Object[] os1 = { crlStorage };
            SBUtils.freeAndNil(os1);
            crlStorage = (TElMemoryCRLStorage) os1[0];
            Object[] os2 = { ocspStorage };
            SBUtils.freeAndNil(os2);
            ocspStorage = (TElOCSPResponseStorage) os2[0];

            if (recreateCertificates) {
                certStorage = new TElMemoryCertStorage(null);
            }
            if (recreateCRLs) {
                crlStorage = new TElMemoryCRLStorage();
            }
            if (recreateOcspResponses) {
                ocspStorage = new TElOCSPResponseStorage();
            }

            i = Vars.self.FSignerAttrs.getCertified().getCount() - 1;
            if (i >= 0) {
                i1 = -1;
                // This runs once per certified attribute, from index 0 up to count-1.
                do {
                    i1++;
                    lValidity = Vars.self.FLastCertificateValidity;
                    lReason = Vars.self.FLastCertificateValidityReason;

                    tmpCert = Vars.self.FSignerAttrs.getCertified().getItem(i1).getX509AttrCert().getX509Certificate();
                    try {
                        certValidity = Vars.self.validateCertificateAndCollectRevocationInfo(tmpCert, Vars.self.FCertifiedSigningTime, certStorage, crlStorage, ocspStorage);

                        if ((certValidity.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
                            result = TSBJAdESValidity.jasvIncomplete;
                        else if (certValidity.fpcOrdinal() == 0)
                            result = jasvInvalid;

                        if ((result.fpcOrdinal() != 2) && !Vars.self.FOwner.getIgnoreChainValidationErrors()) {
                            return result;
                        }

                        Vars.self.FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(Vars.self.FLastCertificateValidity, lValidity);
                        // Reason bits only accumulate, so a reason seen for any certificate is
                        // kept.
                        Vars.self.FLastCertificateValidityReason |= lReason;
                        if (certStorage != null) {
                            lCertIndex = certStorage.indexOf(tmpCert);
                            if (lCertIndex >= 0)
                                certStorage.remove(lCertIndex);
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[] { tmpCert });
                    }

                    if (i <= i1)
                        break;
                } while (true);
            }
            // Duplicates are removed again after the attribute pass, because the recreated
            // storages start empty and may pick up certificates already in the signature.
            if (certStorage != null) {
                if (!allowDuplicates) {
                    removeDuplicateCertificates(Vars, certStorage);
                }
                Vars.self.addAttributeCertificateValues(certStorage);
            }
            if (crlStorage != null) {
                if (!allowDuplicateCRLs) {
                    removeDuplicateCRLs(Vars, crlStorage);
                }
            }
            if (ocspStorage != null) {
                if (!allowDuplicateOcspResponses) {
                    removeDuplicateOCSPResponses(Vars, ocspStorage);
                }
            }
            Vars.self.addAttributeRevocationValues(crlStorage, ocspStorage);
        } finally {
            SBUtils.freeAndNil(new Object[] { ocspStorage });
            SBUtils.freeAndNil(new Object[] { crlStorage });
            SBUtils.freeAndNil(new Object[] { certStorage });
        }
        return result;
    }

    public static final void doStoreCertificate(CustomCertificateIdsVars Vars, TElX509Certificate certificate, String[] result) {
        // Without an assigned handler the result is the empty string. The value goes back through
        // the single slot of the result array.
        result[0] = SBStrUtils.EmptyString;
        if (Vars.self.FOwner.FOnStoreCertificate.method.target != null) {
            result[0] = Vars.self.FOwner.FOnStoreCertificate.invoke(Vars.self.FOwner, Vars.self, certificate);
        }
    }

    public static final void doStoreCRL(CustomRevocationRefsVars Vars, TElAbstractCRL crl, String[] result) {
        result[0] = SBStrUtils.EmptyString;
        if (Vars.self.FOwner.FOnStoreCRL.method.target != null) {
            result[0] = Vars.self.FOwner.FOnStoreCRL.invoke(Vars.self.FOwner, Vars.self, crl);
        }
    }

    public static final void doStoreOCSPResponse(CustomRevocationRefsVars Vars, TElOCSPResponse response, String[] result) {
        result[0] = SBStrUtils.EmptyString;
        if (Vars.self.FOwner.FOnStoreOCSPResponse.method.target != null) {
            result[0] = Vars.self.FOwner.FOnStoreOCSPResponse.invoke(Vars.self.FOwner, Vars.self, response);
        }
    }

    public static final void extractTimestampSignerCerts(TimestampValidationDataVars Vars, TElMemoryCertStorage certStorage, ArrayList usedTimestamps) {
        TElX509Certificate tmpCert;
        int i;
        int i1;
        TElClientTSPInfo lInfo;

        // Each timestamp's signer certificate is added at most once. Timestamps without a signer
        // certificate are skipped.
        i = usedTimestamps.getCount() - 1;
        if (i >= 0) {
            i1 = -1;
            do {
                i1++;
                lInfo = (TElClientTSPInfo) usedTimestamps.getItem(i1);
                tmpCert = lInfo.getSignerCertificate();
                if (tmpCert != null) {
                    if (!certStorage.contains(tmpCert))
                        certStorage.add(tmpCert, true);
                }

                if (i <= i1)
                    break;
            } while (true);
        }
    }

    /**
     * The loop runs from the last index down to 0, so a removal never shifts an entry that has not
     * been checked yet. An empty storage skips the loop.
     */
    public static final void removeDuplicateCRLs(TimestampValidationDataVars Vars, TElCustomCRLStorage CRLs) {
        int i;
        int crlIdx;

        i = CRLs.getCount();
        if (i - 1 >= 0) {
            do {
                i--;
                crlIdx = Vars.self.FCachedCRLs.indexOf(CRLs.getCRL(i));
                // Only cache indexes below FExtractedCRLCount count as duplicates. A CRL matched
                // beyond that count is kept. For example, with a count of 3, a match at index 2 is
                // removed and a match at index 3 is kept.
                if ((crlIdx >= 0) && (crlIdx < Vars.self.FExtractedCRLCount)) {
                    CRLs.remove(i);
                }

            } while (i > 0);
        }
    }

    public static final void removeDuplicateCertificates(TimestampValidationDataVars Vars, TElCustomCertStorage certificates) {
        int i;
        int certIdx;

        i = certificates.getCount();
        if (i - 1 >= 0) {
            do {
                i--;

                certIdx = Vars.self.FCachedCertificates.indexOf(certificates.getCertificate(i));
                // Only matches inside the first FExtractedCertificateCount cache entries are
                // removed. Later cache entries do not count as duplicates.
                if ((certIdx >= 0) && (certIdx < Vars.self.FExtractedCertificateCount)) {
                    certificates.remove(i);
                }

            } while (i > 0);
        }
    }

    public static final void removeDuplicateOCSPResponses(TimestampValidationDataVars Vars, TElOCSPResponseStorage OCSPResponses) {
        int i;
        int respIdx;

        i = OCSPResponses.getCount();
        if (i - 1 >= 0) {
            do {
                i--;

                respIdx = Vars.self.FCachedOCSPResponses.indexOf(OCSPResponses.getResponse(i));
                // Only matches inside the first FExtractedOCSPResponseCount cache entries are
                // removed. Traversal is backward for the same index-shift reason.
                if ((respIdx >= 0) && (respIdx < Vars.self.FExtractedOCSPResponseCount)) {
                    OCSPResponses.remove(i);
                }

            } while (i > 0);
        }
    }

    public static final void removeDuplicateCRLs(ValidationDataValuesVars Vars, TElCustomCRLStorage CRLs) {
        int idx;
        int i;

        i = CRLs.getCount();
        if (i - 1 >= 0) {
            do {
                i--;
                // The same rule as the timestamp overload applies, reading the caches through
                // ValidationDataValuesVars.
                idx = Vars.self.FCachedCRLs.indexOf(CRLs.getCRL(i));
                if ((idx >= 0) && (idx < Vars.self.FExtractedCRLCount))
                    CRLs.remove(i);
            } while (i > 0);
        }
    }

    public static final void removeDuplicateCertificates(ValidationDataValuesVars Vars, TElCustomCertStorage certificates) {
        int idx;
        int i;

        i = certificates.getCount();
        if (i - 1 >= 0) {
            do {
                i--;
                // Removal runs backward from the last index, so removing entry i leaves the
                // unvisited lower indexes in place.
                idx = Vars.self.FCachedCertificates.indexOf(certificates.getCertificate(i));
                if ((idx >= 0) && (idx < Vars.self.FExtractedCertificateCount))
                    certificates.remove(i);
            } while (i > 0);
        }
    }
}
