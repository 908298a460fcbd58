package app.signing;

/**
 * Marker interface.
 */
public interface MarkerInterface2 { }
