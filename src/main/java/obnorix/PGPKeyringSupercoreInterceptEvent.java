/*
 * Carries the operation code, parameter string and handle from an editor intercept callback.
 */
package obnorix;

public class PGPKeyringSupercoreInterceptEvent extends java.util.EventObject {
    public int opId = 0;

    public String id = null;

    public Object obj = null;

    public PGPKeyringSupercoreInterceptEvent( Object source )
    {
        super( source );
    }
}
