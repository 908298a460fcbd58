/*
 * Holds one certificate together with its trust flag and the time it was certified; the list class
 * reads and updates the fields directly.
 */
package obnorix.Base;

import java.util.Date;

public class TElX509CACertificateListEntry extends TSBBaseObject {
	
	protected TElX509Certificate FCertificate;
	protected Date FCertifiedTime;
	protected boolean FTrusted;
	
	
	public TElX509CACertificateListEntry(TElX509Certificate Cert, boolean Trusted, Date CertifiedTime) {
		super();
		FCertificate = Cert;
		FTrusted = Trusted;
		FCertifiedTime = CertifiedTime;
	}
	
	/**
	 * Leaves the certificate and time null and the trust flag false.
	 */
	public TElX509CACertificateListEntry() {
		super();
	}
	
	public TElX509Certificate getCertificate() {
		return FCertificate;
	}
	
	public Date getCertifiedTime() {
		return FCertifiedTime;
	}
	
	public boolean getTrusted() {
		return FTrusted;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
}
