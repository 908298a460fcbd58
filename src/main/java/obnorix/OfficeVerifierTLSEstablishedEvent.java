package obnorix;

/**
 * Describes a finished TLS handshake. connectionId is a raw byte array; abort starts false.
 */
public class OfficeVerifierTLSEstablishedEvent extends java.util.EventObject {
	/**
	 * Server host.
	 */
	public String host;
	/**
	 * Version of the protocol being established.
	 */
	public String version;
	/**
	 * The name of the ciphersuite being used.
	 */
	public String ciphersuite;
	/**
	 * Identifier of the connection.
	 */
	public byte[] connectionId;
	/**
	 * Set this parameter to True to close the connection.
	 */
	public boolean abort;

	public OfficeVerifierTLSEstablishedEvent(Object source) {
		super(source);

		host = null;
		version = null;
		ciphersuite = null;
		connectionId = null;
		abort = false;
	}
}
