/*
 * In-memory CRL list that owns what it holds: add stores a clone, and remove, clear and Destroy
 * free the CRLs they drop. Writes take FSharedResource's write lock and indexOf takes its read
 * lock, while getCRL and getCount read the list without locking. Any begin call must be matched by
 * its end call, because endRead and endWrite both just call done.
 */
package obnorix.Base;

public class TElMemoryCRLStorage extends TElCustomCRLStorage {

	protected ArrayList				FList = new ArrayList();
	protected TElSharedResource		FSharedResource = new TElSharedResource();

	public TElMemoryCRLStorage() {
		super();
	}

	public TElMemoryCRLStorage(TSBBaseObject owner) {
		super();
	}

	public void Destroy() {
		clear();
		Object[] tempVar = {FList};
		SBUtils.freeAndNil(tempVar);
		FList = (ArrayList) tempVar[0];
		Object[] tempVar1 = {FSharedResource};
		SBUtils.freeAndNil(tempVar1);
		FSharedResource = (TElSharedResource) tempVar1[0];
		super.Destroy();
	}

	/**
	 * A null CRL adds nothing and returns 0. If locking or adding throws, the clone is freed and
	 * the error rethrown, so a failed add leaves no stray copy.
	 */
	public int add(TElAbstractCRL CRL) {
		int Result = 0;
		if (CRL == null) {
			return Result;
		}
		TElAbstractCRL crl_ = CRL.clone_2();
		try {
			beginWrite();
			try {
				Result = FList.add_2(crl_);
			} finally {
				endWrite();
			}
		} catch (Throwable const_leobjfreeandnil) {
			Object[] tempVar = {crl_};
			SBUtils.freeAndNil(tempVar);
			crl_ = (TElAbstractCRL) tempVar[0];
			throw const_leobjfreeandnil;
		}
		return Result;
	}

	public void beginRead() {
		FSharedResource.waitToRead();
	}

	public void beginWrite() {
		FSharedResource.waitToWrite();
	}

	public void clear() {
		beginWrite();
		try {
			for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++) {
				TElAbstractCRL crl = (TElAbstractCRL) FList.getItem(i);
				Object[] tempVar = {crl};
				SBUtils.freeAndNil(tempVar);
				crl = (TElAbstractCRL) tempVar[0];
			}
			FList.clear();
		} finally {
			endWrite();
		}
	}

	public void endRead() {
		FSharedResource.done();
	}

	public void endWrite() {
		FSharedResource.done();
	}

	public TElAbstractCRL getCRL(int Index) {
		return (TElAbstractCRL) FList.getItem(Index);
	}

	public int getCount() {
		return FList.getCount();
	}

	public int indexOf(TElAbstractCRL CRL) {
		int Result = 0;
		FSharedResource.waitToRead();
		try {
			Result = -1;
			// Returns -1 when no stored CRL matches through sameCRL(CRL, true).
			for (int i = 0, stop = getCount() - 1; i <= stop; i++) {
				if (getCRL(i).sameCRL(CRL, true)) {
					Result = i;
					break;
				}
			}
		} finally {
			FSharedResource.done();
		}
		return Result;
	}

	/**
	 * Keeps the first of each group of equal CRLs. k advances only when nothing was removed,
	 * because remove shifts the next item into slot k. For example, [A,B,A,A] becomes [A,B] while
	 * i is 0, and then the outer loop ends.
	 */
	public final void purify() {
		for (int i = 0; i < getCount() - 1; i++) {
			int k = i + 1;
			while(k < getCount()) { 
				if (getCRL(k).equals(getCRL(i))) {
					remove(k);
				} else {
					k++;
				}
			}
		}
	}

	public void remove(int Index) {
		beginWrite();
		try {
			TElAbstractCRL crl = (TElAbstractCRL) FList.getItem(Index);
			Object[] tempVar = {crl};
			SBUtils.freeAndNil(tempVar);
			crl = (TElAbstractCRL) tempVar[0];
			FList.removeAt(Index);
		} finally {
			endWrite();
		}
	}




    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
