/*
 * Checked exception that carries only a message and no cause.
 */
package core;

public class CertificateLoadException extends Exception {
    public CertificateLoadException(String message) {
        super(message);
    }
}
