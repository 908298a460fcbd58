/*
 * Event wrapper for a callback that receives a sender and a prepared TElXMLVerifier and returns a
 * TElXMLVerifier. invoke packs both arguments into an array, hands it to invokeObjectFunc and
 * casts the result back.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.TElXMLVerifier;

public final class TSBSAMLXMLVerifierPreparedEvent extends VirtualClassMethodInvoker {

    public static interface Callback {
        TElXMLVerifier tsbsamlxmlVerifierPreparedEventCallback(DestructibleObject sender, TElXMLVerifier args);
    }


    public final TElXMLVerifier invoke(DestructibleObject sender, TElXMLVerifier args) {
        return (TElXMLVerifier)invokeObjectFunc(new Object[]{sender, args});
    }






    public TSBSAMLXMLVerifierPreparedEvent(MethodRecord method)  { super(method); }
    public TSBSAMLXMLVerifierPreparedEvent(Object objectTarget, String objectMethodName, Class[] paramTypes)  { super(objectTarget, objectMethodName, paramTypes); }
    public TSBSAMLXMLVerifierPreparedEvent() { }


/**
 * Builds a temporary invoker bound by name and parameter types to the callback method, then copies
 * its method record into this event.
 */
public TSBSAMLXMLVerifierPreparedEvent(Callback target)
        { (new VirtualClassMethodInvoker(target, "tsbsamlxmlVerifierPreparedEventCallback", new Class[]{DestructibleObject.class, TElXMLVerifier.class})).method.fpcDeepCopy(this.method); }}
