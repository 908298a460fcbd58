/*
 * Final class with no members; it declares nothing to call.
 */
package obnorix.SMIME;

public final class SMIMEBBoxJava
{
}
