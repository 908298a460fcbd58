/*
 * Wraps a callback that takes the sender, a query string and an algorithm string and returns a
 * byte array, as a method pointer whose invoke returns that array.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSAMLRedirectBinderSign extends MethodPointer
{
    public interface Callback
    {
        public byte[] tsbsamlRedirectBinderSignCallback(EventSender sender, String query, String alg);
    }

    public TSBSAMLRedirectBinderSign()
    {
    }

    public TSBSAMLRedirectBinderSign(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLRedirectBinderSign(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLRedirectBinderSign(Callback callback)
    {
        super(callback, "tsbsamlRedirectBinderSignCallback",
            new Class[] {
                EventSender.class, 
                java.lang.String.class, 
                java.lang.String.class});
    }

    public final byte[] invoke(EventSender sender, String query, String alg)
    {
        // Casts the Object that invokeObjectFunc returns to byte[]; null passes the cast, and any
        // other non-array result throws ClassCastException.
        return (byte[])invokeObjectFunc(new Object[] {
                sender, 
                query,
                alg});
    }
}
