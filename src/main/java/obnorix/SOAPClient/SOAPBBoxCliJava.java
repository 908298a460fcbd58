/*
 * Declares a final class in this package that has no members of its own.
 */
package obnorix.SOAPClient;

public final class SOAPBBoxCliJava {

}
