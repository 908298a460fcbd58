package app.signing;

/**
 * Marker interface.
 */
public interface ComponentMarker { }
