/*
 * Declares a final class with no declared fields or methods.
 */
package obnorix.SAMLCommon;

public final class SAMLBBoxCommonJava
{
}
