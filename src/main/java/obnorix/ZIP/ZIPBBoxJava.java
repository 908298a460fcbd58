/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.ZIP;

public final class ZIPBBoxJava {
}
