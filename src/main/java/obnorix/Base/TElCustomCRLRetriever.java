/*
 * An abstract CRL fetcher: supports tells whether a name or URL is handled, and getCRL fetches the
 * list for a certificate and its issuer.
 */
package obnorix.Base;

public abstract class TElCustomCRLRetriever extends TSBBaseObject {

    public static void fpc_init_typed_consts_helper() {
	}

	public abstract boolean supports(TSBGeneralName name, String url);

	public abstract TElAbstractCRL getCRL(TElX509Certificate certificate, TElX509Certificate issuerCert, TSBGeneralName name, String url);

	static {
		fpc_init_typed_consts_helper();
	}
}
