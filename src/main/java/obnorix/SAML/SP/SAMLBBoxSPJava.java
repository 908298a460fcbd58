/*
 * An empty final class whose only member is a no-argument constructor.
 */
package obnorix.SAML.SP;

public final class SAMLBBoxSPJava {
   public SAMLBBoxSPJava() {
   }
}
