/*
 * Typed MethodPointer for an OAuth2 grant-type query handler, bound through the inherited
 * constructors or from a Callback listener. invoke forwards the sender, a client ID, a grant type
 * and a TSBBoolean in the order Callback declares.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBOAuth2GrantTypeRequestedEvent extends MethodPointer
{
    public TSBOAuth2GrantTypeRequestedEvent()
    {
    }
    
    public TSBOAuth2GrantTypeRequestedEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBOAuth2GrantTypeRequestedEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBOAuth2GrantTypeRequestedEvent(Callback listener)
    {
        // Resolves the listener's callback by name and the four Callback parameter types, both
        // strings in order, then copies that method into this object's method field.
        new MethodPointer(listener, "tsboAuth2GrantTypeRequestedEventCallback", new Class[]{EventSender.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, String clientID, String grantType, TSBBoolean isSupported)
    {
        // isSupported is passed as the caller's own TSBBoolean object rather than a copied
        // primitive.
        invokeObjectFunc(new Object[]{sender, clientID, grantType, isSupported});
    }
    
    public static interface Callback
    {
        public void tsboAuth2GrantTypeRequestedEventCallback(EventSender sender, String clientID, String grantType, TSBBoolean isSupported);
    }
    
}
