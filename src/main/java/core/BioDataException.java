/*
 * Checked exception that carries only a message and no cause.
 */
package core;

public class BioDataException extends Exception {
    public BioDataException(String message) {
        super(message);
    }
}
