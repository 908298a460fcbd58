/*
 * Declares an empty final class with only a public no-argument constructor.
 */
package obnorix.PGP.MIME;

public final class PGPMIMEBBoxJava
{

    public PGPMIMEBBoxJava()
    {
    }
}
