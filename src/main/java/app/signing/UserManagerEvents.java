package app.signing;

/** Marker interface. */
public interface UserManagerEvents {
}
