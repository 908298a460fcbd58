/*
 * Adapts a PairConsumer to an AuthenticodeVerifier by passing each received string pair to
 * notifyCertNeeded.
 */
package app.signing;

public final class LoggerAdapter implements app.signing.PairConsumer {

    public final app.signing.AuthenticodeVerifier logger;

    @Override
    public final void accept(final String s, final String s2) {
        this.logger.notifyCertNeeded(s, s2);
    }

    public LoggerAdapter(final app.signing.AuthenticodeVerifier logger) {
        this.logger = logger;
    }
}
