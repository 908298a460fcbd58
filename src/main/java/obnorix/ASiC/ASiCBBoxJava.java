/*
 * Declares an empty final class with no fields or methods of its own.
 */
package obnorix.ASiC;

public final class ASiCBBoxJava {
}
