/*
 * Empty implementation of PgpMarker that adds no members of its own.
 */
package app.signing;

public final class DefaultPgpMarker implements PgpMarker {}
