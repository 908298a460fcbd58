/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package obnorix.SMIMECAdES;

public final class SMIMECAdESBBoxJava {
}
