/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.SOAP.Client;

public final class SOAPBBoxCliJava
{
}
