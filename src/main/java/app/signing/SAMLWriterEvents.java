/*
 * Empty marker interface that declares no callbacks for implementers to provide.
 */
package app.signing;

public interface SAMLWriterEvents {
}
