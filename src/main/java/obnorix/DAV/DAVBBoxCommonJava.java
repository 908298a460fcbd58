/*
 * Declares an empty final class that has no fields or methods.
 */
package obnorix.DAV;

public final class DAVBBoxCommonJava {

}
