package app.signing;

/**
 * Marker interface.
 */
public interface DocumentMarker
{
}
