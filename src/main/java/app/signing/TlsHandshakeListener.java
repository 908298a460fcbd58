/*
 * Callback taking a host name; abort is an array so that the handler can write a value back.
 */
package app.signing;

public interface TlsHandshakeListener {
	public abstract void onResult(String hostname, boolean[] abort);
}
