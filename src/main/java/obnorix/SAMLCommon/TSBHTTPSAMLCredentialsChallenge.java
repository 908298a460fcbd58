/*
 * Wraps a credentials-challenge callback as a method pointer. A Callback implementation is bound
 * to its method name and five parameter classes, and invoke passes its arguments on to
 * invokeObjectFunc as an Object array.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

public final class TSBHTTPSAMLCredentialsChallenge extends MethodPointer
{
    public interface Callback
    {
        public void tsbhttpsamlCredentialsChallengeCallback(EventSender sender, String address, byte[] origin, TSBString username, TElStringList password);
    }

    public TSBHTTPSAMLCredentialsChallenge()
    {
    }

    public TSBHTTPSAMLCredentialsChallenge(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBHTTPSAMLCredentialsChallenge(ClassTypeDescriptor info)
    {
        super(info);
    }

    /**
     * Class.forName("[B") gives the byte[] class for the origin parameter; forName declares
     * ClassNotFoundException, so this constructor must declare it too.
     */
    public TSBHTTPSAMLCredentialsChallenge(Callback callback) throws java.lang.ClassNotFoundException
    {
        super(callback, "tsbhttpsamlCredentialsChallengeCallback",
            new Class[] {
                EventSender.class, 
                java.lang.String.class, 
                Class.forName("[B"),
                TSBString.class, 
                TElStringList.class});
    }

    public final void invoke(EventSender sender, String address, byte[] origin, TSBString username, TElStringList password)
    {
        // Whatever invokeObjectFunc returns is dropped, to match the void callback.
        invokeObjectFunc(new Object[] {
                sender, 
                address,
                origin,
                username,
                password});
    }
}
