/*
 * Declares a final class with no declared members, so it cannot be subclassed and holds no state.
 */
package obnorix.Base;

public final class SBOCSPStorage {

}
