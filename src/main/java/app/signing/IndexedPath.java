package app.signing;

public final class IndexedPath {
    public String index;
    public CertificateValidationHandler resolver;

    // Appends "[index]" to the base path when an index is set.
    public final String resolve(String base) {
        // With base "Items" and index "2", the path is "Items[2]". A null or empty index uses base
        // unchanged. resolver must be set.
        return (index == null || index.length() <= 0) ? resolver.getProperty(base) : resolver.getProperty(
                (base.concat("[").concat((index != null) ? index : "")).concat("]"));
    }
}
