/*
 * Event object carrying host, version and ciphersuite strings and a connectionId byte array, all
 * null by default, plus an abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorTLSEstablishedEvent extends EventObject {

	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;

	public CertificateValidatorTLSEstablishedEvent(Object src) {
		super(src);
	}
}
