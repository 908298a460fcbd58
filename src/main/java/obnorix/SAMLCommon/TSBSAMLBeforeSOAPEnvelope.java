/*
 * Wraps a callback that receives the sender and a TElXMLSOAPMessage as a method pointer, and
 * invoke passes both on to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.XMLSecurity.TElXMLSOAPMessage;

public final class TSBSAMLBeforeSOAPEnvelope extends MethodPointer
{
    public interface Callback
    {
        public void tsbsamlBeforeSOAPEnvelopeCallback(EventSender sender, TElXMLSOAPMessage msg);
    }

    public TSBSAMLBeforeSOAPEnvelope()
    {
    }

    public TSBSAMLBeforeSOAPEnvelope(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLBeforeSOAPEnvelope(ClassTypeDescriptor info)
    {
        super(info);
    }

    /**
     * The method name and parameter classes given here are those of the single Callback method, so
     * they must change whenever that method changes.
     */
    public TSBSAMLBeforeSOAPEnvelope(Callback callback)
    {
        super(callback, "tsbsamlBeforeSOAPEnvelopeCallback",
            new Class[] {
                EventSender.class, 
                TElXMLSOAPMessage.class});
    }

    public final void invoke(EventSender sender, TElXMLSOAPMessage msg)
    {
        invokeObjectFunc(new Object[] {
                sender, 
                msg});
    }
}
