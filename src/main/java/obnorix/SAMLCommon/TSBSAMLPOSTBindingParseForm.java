/*
 * Wraps a form-parsing callback as a method pointer. It takes the sender, a form name and a form
 * value as strings, and three TSBString objects named request, relayState and signature. invoke
 * passes all six on to invokeObjectFunc in that order.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBString;

public final class TSBSAMLPOSTBindingParseForm extends MethodPointer
{
    public interface Callback
    {
        /**
         * The callback name is spelled tsbsamlpostBindingParseFormCallback, with post in lower
         * case, and the constructor passes exactly this spelling.
         */
        public void tsbsamlpostBindingParseFormCallback(EventSender sender, String formName, String formValue, TSBString request, TSBString relayState, TSBString signature);
    }

    public TSBSAMLPOSTBindingParseForm()
    {
    }

    public TSBSAMLPOSTBindingParseForm(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLPOSTBindingParseForm(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLPOSTBindingParseForm(Callback callback)
    {
        super(callback, "tsbsamlpostBindingParseFormCallback",
            new Class[] {
                EventSender.class, 
                java.lang.String.class, 
                java.lang.String.class, 
                TSBString.class, 
                TSBString.class, 
                TSBString.class});
    }

    public final void invoke(EventSender sender, String formName, String formValue, TSBString request, TSBString relayState, TSBString signature)
    {
        // None of these arguments is primitive, so nothing is boxed; the three TSBString objects
        // are passed as given.
        invokeObjectFunc(new Object[] {
                sender, 
                formName,
                formValue,
                request,
                relayState,
                signature});
    }
}
