/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.SAML.IDP;

public final class SAMLBBoxIDPJava {
}
