/*
 * Declares a callback receiving a purpose string plus mutable password and cancel arrays.
 */
package app.signing;

public interface PasswordNeededListener {
   void firePasswordNeeded(String neededFor, String[] password, boolean[] cancel);
}
