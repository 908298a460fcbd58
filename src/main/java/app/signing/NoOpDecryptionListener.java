/*
 * Implements DecryptionListener with an empty body, declaring no members.
 */
package app.signing;

public final class NoOpDecryptionListener implements DecryptionListener {
}
