package app.signing;

/**
 * Marker interface.
 */
public interface PluginMarker {
}
