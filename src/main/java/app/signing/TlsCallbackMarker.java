package app.signing;

/** Marker interface. */
public interface TlsCallbackMarker {
}
