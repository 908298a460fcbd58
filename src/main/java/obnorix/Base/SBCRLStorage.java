/*
 * Keeps one shared TElCRLManager, created on demand under the global lock from SBUtils and
 * registered as a global object. The static block calls crlManagerAddRef, so the manager exists as
 * soon as the class loads. crlManagerRelease has an empty body, so calling it leaves the manager
 * in place. The file also defines the bit flags for CRL matching rules and the lookup options.
 */
package obnorix.Base;

public final class SBCRLStorage
{


	static TElCRLManager G_CRLManager = null;

	static
	{
		crlManagerAddRef();
	}

	private static final void SBCRLSTORAGE_$$_finalize()
	{
		crlManagerRelease();
	}

	public static final TElCRLManager crlManagerAddRef()
	{
		// This check is made without the lock; initializeCRLManager checks again under the lock,
		// so only one manager is created.
		if (G_CRLManager == null)
		{
			initializeCRLManager();
		}
		return G_CRLManager;
	}

	public static final void crlManagerRelease()
	{
	}

	public static final void initializeCRLManager()
	{
		SBUtils.acquireGlobalLock();
		try
		{
			if (G_CRLManager == null)
			{
				G_CRLManager = new TElCRLManager();
				SBUtils.registerGlobalObject(G_CRLManager);
			} 
		}
		finally
		{
			SBUtils.releaseGlobalLock();
		}

	}

	// a set of constants that specifies the CRL matching rule.

	public static final short clcIssuer = 0x1;

	/**
	 * Matching flags are distinct powers of two and can be ORed together, such as clcIssuer |
	 * clcNumber = 5.
	 */
	public static final short clcDistributionPoint = 0x2;

	public static final short clcNumber = 0x4;

	public static final short clcReason = 0x8;

	public static final short clcAuthorityKeyIdentifier = 0x10;

	public static final short clcBaseCRLNumber = 0x20;

	// CRL lookup options

	public static final short cloExactMatch = 1;

	public static final short cloMatchAll = 2;

}
