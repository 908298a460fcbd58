/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.SFTPCommon;

public final class SFTPBBoxCommonJava {
}
