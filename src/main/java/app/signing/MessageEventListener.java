/*
 * Adds callbacks for a loaded message and for resolving and validating each indexed reference.
 */
package app.signing;

public interface MessageEventListener extends EventListener3 {
    void fireMessageLoaded(boolean[] shouldContinue);

    void fireResolveReference(int index, String referenceUri);

    void fireReferenceValidated(int index, String referenceUri, String digestAlgorithm, String digestValue, boolean valid);
}
