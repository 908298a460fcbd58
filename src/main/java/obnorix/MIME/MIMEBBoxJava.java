/*
 * Declares an empty final class that has only Java's implicit public no-argument constructor.
 */
package obnorix.MIME;

public final class MIMEBBoxJava {
}
