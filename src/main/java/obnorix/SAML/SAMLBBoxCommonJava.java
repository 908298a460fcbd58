/*
 * A final class with no fields, methods or declared constructors.
 */
package obnorix.SAML;

public final class SAMLBBoxCommonJava
{
}
