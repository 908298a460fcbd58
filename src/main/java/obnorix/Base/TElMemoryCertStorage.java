/*
 * Certificate list guarded by FSharedResource: add and remove take its write lock and set
 * FRebuildChains, and getCertificate takes its read lock. When FCloneCertificates is true, which
 * is the default, add stores a copy and Destroy frees every entry. Otherwise the caller's own
 * objects are stored and Destroy only detaches them.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElMemoryCertStorage extends TElCustomCertStorage {

	protected TSBObjectList FCertificateList;
	protected boolean FCloneCertificates;

	public TElMemoryCertStorage() {
		FCertificateList = new TSBObjectList();
		FCloneCertificates = true;
	}

	public TElMemoryCertStorage(TSBBaseObject owner) {
		FCertificateList = new TSBObjectList();
		FCloneCertificates = true;
	}

	/**
	 * Both class-method variants only forward to TElCustomCertStorage.
	 */
	public static boolean isReadOnly(Class AClass) {
		return TElCustomCertStorage.isReadOnly(AClass);
	}

	public static boolean isReadOnly__fpcvirtualclassmethod__(Class AClass) {
		return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(AClass);
	}

	/**
	 * Detaches entries from the front until the list is empty. The free decision reads the flag's
	 * current value, so switching setCloneCertificates after adds changes the outcome for every
	 * stored item.
	 */
	public void Destroy() {
		while (FCertificateList.getCount() > 0) {
			DestructibleObject Cert = (DestructibleObject) FCertificateList.getItem(0);
			FCertificateList.extract((DestructibleObject) FCertificateList.getItem(0));
			if (FCloneCertificates) {
				Object[] tempVar = {Cert};
				SBUtils.freeAndNil(tempVar);
			}
		}
		Object[] tempVar = {FCertificateList};
		SBUtils.freeAndNil(tempVar);
		FCertificateList = (TSBObjectList) tempVar[0];
		super.Destroy();
	}

	public void add(TElX509Certificate Certificate, boolean KeyMaterial) {
		if (Certificate == null) {
			return;
		}
		FRebuildChains = true;
		FSharedResource.waitToWrite();
		try {
			if (FCloneCertificates) {
				TElX509Certificate newCert = new TElX509Certificate(null);
				// KeyMaterial is passed on to clone, and the copy gets this storage's crypto
				// provider manager when one is set.
				Certificate.clone(newCert, KeyMaterial);
				if (FCryptoProviderManager != null) {
					newCert.setCryptoProviderManager(FCryptoProviderManager);
				}
				FCertificateList.add_2(newCert);
			} else {
				FCertificateList.add_2(Certificate);
			}
		} finally {
			FSharedResource.done();
		}
	}

	public TElX509Certificate getCertificate(int Index) {
		TElX509Certificate Result = null;
		FSharedResource.waitToRead();
		try {
			// Out-of-range indexes, negative ones included, return null instead of throwing.
			if ((Index >= 0) && (FCertificateList.getCount() > Index)) {
				Result = (TElX509Certificate) FCertificateList.getItem(Index);
			}
		} finally {
			FSharedResource.done();
		}
		return Result;
	}

	public TSBObjectList getCertificateList() {
		return FCertificateList;
	}

	public boolean getCloneCertificates() {
		return FCloneCertificates;
	}

	public int getCount() {
		return FCertificateList.getCount();
	}

	public void remove(int Index) {
		FSharedResource.waitToWrite();
		try {
			// The entry is dropped from the list without being freed, and FRebuildChains is set
			// even when Index is not below the count.
			if (FCertificateList.getCount() > Index) {
				TElX509Certificate certWasFound = (TElX509Certificate) FCertificateList.getItem(Index);
				FCertificateList.removeAt(Index);
			}
			FRebuildChains = true;
		} finally {
			FSharedResource.done();
		}
	}

	public void setCloneCertificates(boolean Value) {
		FCloneCertificates = Value;
	}


    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
    
}
