/*
 * An abstract CRL collection. Subclasses supply add, remove, indexOf and clear, and must override
 * getCount and getCRL, which otherwise throw. The begin/end read and write hooks are empty here,
 * for subclasses to lock in. exportTo and findMatchingCRLs iterate through those hooks, and
 * findFirst hands the search to the lookup object. When FEnabled is false, both searches find
 * nothing.
 */
package obnorix.Base;

public abstract class TElCustomCRLStorage extends TSBBaseObject {
	/**
	 * When false, findFirst returns -1 and findMatchingCRLs leaves the list untouched.
	 */
	protected boolean FEnabled = true;
	
	/**
	 * The owner argument is ignored.
	 */
	public TElCustomCRLStorage(TSBBaseObject owner) {
	}

	public TElCustomCRLStorage() {
	}
	
    public static void fpc_init_typed_consts_helper() {
	}

	public abstract int indexOf(TElAbstractCRL crl);

	public abstract int add(TElAbstractCRL crl);

	public abstract void remove(int index);

	public void beginRead() 
	{
	}

	public void beginWrite() 
	{
	}

	public void endRead() 
	{
	}

	public void endWrite() 
	{
	}

	public abstract void clear();

	/**
	 * Throws an unchecked "Not implemented" unless overridden, so exportTo and findMatchingCRLs
	 * need subclasses that override it.
	 */
	public int getCount() {
		try {
			throw new Exception("Not implemented");
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	public TElAbstractCRL getCRL(int indx) {
		try {
			throw new Exception("Not implemented");
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Copies CRLs into another storage under this storage's read hooks. Whether duplicates end up
	 * there depends on the target's add, and its return value is ignored.
	 */
	public final void exportTo(TElCustomCRLStorage storage) 
	{
		beginRead();

		try {
			for (int i = 0, _b = getCount() - 1; i <= _b; i++) 
			{
				storage.add(getCRL(i));
			}
		} finally {
			endRead();
		}
	}

	public final int findFirst(TElCRLLookup lookup) 
	{
		if (FEnabled) 
		{
			// Resetting the last index to -1 makes the lookup start from the first CRL.
			lookup.FLastIndex = -1;
			return findNext(lookup);
		} 
		else
		{
			return -1;
		}
	}

	/**
	 * Appends every CRL that matches the certificate and distribution point. If the point names
	 * CRL issuers, the first directory name must equal the CRL issuer and the CRL must carry an
	 * issuing distribution point. Otherwise the certificate's issuer must equal the CRL issuer. A
	 * match can then be narrowed by the CRL's own distribution point names.
	 */
	public final void findMatchingCRLs(TElX509Certificate certificate, TElDistributionPoint point, ArrayList list) 
	{
		boolean isMatch;

		if (FEnabled) 
		{
			beginRead();

			try {
				for (int i = 0, _b = getCount() - 1; i <= _b; i++) 
				{
					TElAbstractCRL crl = getCRL(i);

					if (point.getCRLIssuer() != null && point.getCRLIssuer().getCount() > 0) 
					{
						int j = point.getCRLIssuer().findNameByType(TSBGeneralName.gnDirectoryName, 0);
						isMatch = j != (-1) && SBRDN.compareRDN(crl.getIssuer(), point.getCRLIssuer().getName(j).getDirectoryName()) && crl.getExtensions().getIssuingDistributionPoint() != null;
					} 
					else
					{
						isMatch = SBRDN.compareRDN(certificate.getIssuerRDN(), crl.getIssuer());
					}

					if (isMatch && crl.getExtensions().getIssuingDistributionPoint() != null)
					{
						if (!crl.getExtensions().getIssuingDistributionPoint().getOnlyContainsAttributeCerts()) 
						{
							// Example: getIncluded 3 gives 3 & 1 = 1, so the point name is
							// compared; getIncluded 2 gives 0, so the point's CRL issuer names are
							// compared.
							if (crl.getExtensions().getIssuingDistributionPoint().getDistributionPoint().getCount() > 0 && (short)(point.getIncluded() & 1) == 1) 
							{
								isMatch = crl.getExtensions().getIssuingDistributionPoint().getDistributionPoint().hasCommon(point.getName());
							}
							else if (crl.getExtensions().getIssuingDistributionPoint().getDistributionPoint().getCount() > 0 && (short)(point.getIncluded() & 1) != 1) 
							{
								isMatch = crl.getExtensions().getIssuingDistributionPoint().getDistributionPoint().hasCommon(point.getCRLIssuer());
							}
						}
					}

					if (isMatch) 
					{
						list.add_2(crl);
					}
				}
			} finally {
				endRead();
			}
		}
	}

	public final int findNext(TElCRLLookup lookup) 
	{
		// The lookup object advances its own position through this storage.
		return lookup.findNext(this);
	}

	// lets checked exceptions pass through methods that do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
