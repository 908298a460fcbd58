/*
 * Empty final class with no fields or methods.
 */
package obnorix.SMIME.CAdES;

public final class SMIMECAdESBBoxJava
{
}
