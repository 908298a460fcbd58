/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.XML.Security;

public final class XMLBBoxSecJava
{
}
