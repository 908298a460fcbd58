/*
 * Implements ConfigMarker; its constructor takes an SftpSessionClient and holds no fields.
 */
package app.signing;

public final class ProviderAdapter implements ConfigMarker {
    public ProviderAdapter(SftpSessionClient sftpWithStorage) {
    }
}
