package app.signing;

/**
 * Extends LoadListener without adding any callbacks of its own.
 */
public interface SignEventsExt extends LoadListener {
}
