/*
 * Keeps one shared TElCertificateRetrieverManager, created on first need under the global lock
 * from SBUtils and registered as a global object. The static block calls
 * certificateRetrieverManagerAddRef, so the manager exists once the class loads, and the release
 * method has an empty body. Error codes are built as facility + flag + offset.
 */
package obnorix.Base;

public final class SBCertRetriever
{

	public static final int ERROR_FACILITY_CERT_RETRIEVER = 110592;

	public static final short ERROR_CERT_RETRIEVER_ERROR_FLAG = 0x00000800;

	/**
	 * For example, 110592 + 0x800 (2048) + 0x05 = 112645, and the no-reply code below is 112646.
	 */
	public static final int SB_CERT_RETRIEVER_ERROR_NO_PARAMETERS = (ERROR_FACILITY_CERT_RETRIEVER + ERROR_CERT_RETRIEVER_ERROR_FLAG) + 0x05;
	public static final int SB_CERT_RETRIEVER_ERROR_NO_REPLY = (ERROR_FACILITY_CERT_RETRIEVER + ERROR_CERT_RETRIEVER_ERROR_FLAG) + 0x06;

	static TElCertificateRetrieverManager G_CertificateRetrieverManager = null;

	static
	{
		certificateRetrieverManagerAddRef();
	}

	private static final void SBCERTRETRIEVER_$$_finalize()
	{
		certificateRetrieverManagerRelease();
	}

	public static final TElCertificateRetrieverManager certificateRetrieverManagerAddRef()
	{
		// The check outside the lock skips locking once the manager exists; the check under the
		// lock stops a second manager from being created.
		if (G_CertificateRetrieverManager == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_CertificateRetrieverManager == null)
				{
					G_CertificateRetrieverManager = new TElCertificateRetrieverManager();
					SBUtils.registerGlobalObject(G_CertificateRetrieverManager);
				} 
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}

		}
		return G_CertificateRetrieverManager;
	}

	public static final void certificateRetrieverManagerRelease()
	{
	}

}
