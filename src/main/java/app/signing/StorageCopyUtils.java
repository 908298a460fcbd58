/*
 * Static helpers that move certificates, CRLs and OCSP responses between library storages and the
 * application's list types. The add methods wrap each library object in a holder and append it to
 * a list. The copy methods push list entries into a library storage. For certificates, a match
 * counts as a duplicate unless the incoming one brings a private key, keys are requested, and the
 * stored copy has none.
 */
package app.signing;

public abstract class StorageCopyUtils
{
    /**
     * Null certificates and zero-size certificates are ignored. With `ignoreDuplicates`, it
     * returns early on a match. Example: if `addKey` is true, the new certificate has a key and
     * the listed copy lacks one, the certificate is appended again and the list then holds both.
     */
    public static void addCertificate(obnorix.Base.TElX509Certificate certificate, CertificateSpecList list, boolean addKey, boolean ignoreDuplicates)
    {
        if (certificate == null) return;
        if (certificate.getCertificateSize() == 0) return;

        if (ignoreDuplicates)
        {
            int count = list.items.size();
            for (int i = 0; i < count; i++)
            {
                if (certificate.sameCertificate(list.getEntry(i).certificate))
                    if (!addKey || !certificate.getPrivateKeyExists() || list.getEntry(i).certificate.getPrivateKeyExists())
                        return;
            }
        }

        CertificateSpec spec = new CertificateSpec();
        spec.loadCertificate(certificate, addKey);
        list.appendItem(spec);
    }

    public static void addCertificatesFrom(obnorix.Base.TElCustomCertStorage store, CertificateSpecList list, boolean deleteCurrentList, boolean addKey)
    {
        // Clearing happens before the null check, so a null store with `deleteCurrentList` true
        // still empties the list. No duplicate check is made; only zero-size certificates are
        // skipped.
        if (deleteCurrentList) list.clearElements();
        if (store == null) return;

        int count = store.getCount();
        for (int i = 0; i < count; i++)
        {
            obnorix.Base.TElX509Certificate certificate = store.getCertificate(i);
            if (certificate.getCertificateSize() != 0)
            {
                CertificateSpec spec = new CertificateSpec();
                spec.loadCertificate(certificate, addKey);
                list.appendItem(spec);
            }
        }
    }

    public static void addChainCertificates(obnorix.Base.TElX509Certificate cert, CertificateSpecList list)
    {
        // The list is always cleared first. The certificate itself is added only when it has no
        // chain; otherwise each chain member is added, with no duplicate filtering.
        list.clearElements();
        if (cert == null) return;

        if (cert.getChain() == null)
            StorageCopyUtils.addCertificate(cert, list, false, false);
        else
        {
            int count = cert.getChain().getCount();
            for (int i = 0; i < count; i++)
            {
                obnorix.Base.TElX509Certificate certChain = cert.getChain().getCertificate(i);
                StorageCopyUtils.addCertificate(certChain, list, false, false);
            }
        }
    }

    public static void addCrlsFrom(obnorix.Base.TElMemoryCRLStorage store, CrlStore list)
    {
        // The list is not cleared; each CRL is assigned into a new `CrlHolder` and appended.
        if (store == null) return;

        int count = store.getCount();
        for (int i = 0; i < count; i++)
        {
            obnorix.Base.TElAbstractCRL crl = store.getCRL(i);
            CrlHolder ce = new CrlHolder();
            ce.crl.assign(crl);
            list.appendItem(ce);
        }
    }

    public static void addOcspResponses(obnorix.Base.ArrayList responses, OcspResponseList list)
    {
        if (responses == null) return;
        int count = responses.getCount();
        for (int i = 0; i < count; i++)
        {
            // Every item is cast to `TElOCSPResponse`; an item of another type throws
            // `ClassCastException` partway through, leaving earlier items appended.
            obnorix.Base.TElOCSPResponse ocspResponse = (obnorix.Base.TElOCSPResponse)responses.get(i);
            OcspResponseHolder ce = new OcspResponseHolder();
            ce.response.assign(ocspResponse);
            list.appendItem(ce);
        }
    }

    public static void copyCertificates(CertificateSpecList list, obnorix.Base.TElCustomCertStorage certStorage, boolean clear, boolean copyPrivateKeys, boolean checkDuplicates)
    {
        // Clearing happens before the null check, so a null list with `clear` true still empties
        // the storage.
        if (clear) certStorage.clear();
        if (list == null) return;

        int count = list.items.size();
        CERTLOOP:
        for (int i = 0; i < count; i++)
        {
            obnorix.Base.TElX509Certificate cert = list.getEntry(i).certificate;
            if (cert != null && cert.getCertificateSize() > 0)
            {
                if (checkDuplicates)
                {
                    // The count is re-read for each list entry, so entries added earlier in this
                    // loop are checked too, and duplicates within the list itself are skipped.
                    int storeCount = certStorage.getCount();
                    for (int j = 0; j < storeCount; j++)
                    {
                        obnorix.Base.TElX509Certificate certStored = certStorage.getCertificate(j);
                        if (cert.sameCertificate(certStored))
                            if (!copyPrivateKeys || !cert.getPrivateKeyExists() || certStored.getPrivateKeyExists())
                                continue CERTLOOP;
                    }
                }

                certStorage.add(cert, copyPrivateKeys);
            }
        }
    }

    public static void copyCrls(CrlStore list, obnorix.Base.TElCustomCRLStorage crlStorage, boolean clear)
    {
        if (clear) crlStorage.clear();
        if (list == null) return;

        // Every entry is added without null or size checks, unlike certificates.
        for (int i = 0, count = list.items.size(); i < count; i++)
        {
            obnorix.Base.TElAbstractCRL crl = list.getEntry(i).crl;
            crlStorage.add(crl);
        }
    }

    public static void copyOcspResponses(OcspResponseList responses, obnorix.Base.TElOCSPResponseStorage ocspStorage, boolean clear)
    {
        if (clear) ocspStorage.clear();
        if (responses == null) return;

        // Every entry is added as is, with no duplicate or empty check.
        for (int i = 0, count = responses.items.size(); i < count; i++)
        {
            obnorix.Base.TElOCSPResponse response = responses.getEntry(i).response;
            ocspStorage.add(response);
        }
    }
}
