/*
 * An abstract certificate fetcher: supportsLocation tells whether a name or location is handled,
 * and retrieveCertificate fetches for a given certificate. Both constructors ignore their owner
 * argument.
 */
package obnorix.Base;

public abstract class TElCustomCertificateRetriever extends TSBBaseObject {

	public TElCustomCertificateRetriever() {
	}

	public TElCustomCertificateRetriever(TSBBaseObject owner) {
	}
	
    public static void fpc_init_typed_consts_helper() {
	}

	public abstract boolean supportsLocation(TSBGeneralName name, String location);

	public abstract TElX509Certificate retrieveCertificate(TElX509Certificate certificate, TSBGeneralName name, String location);

	@Override
	public void Destroy() {
		super.Destroy();
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
