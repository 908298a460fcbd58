/*
 * Event wrapper for a callback that receives a sender and a prepared TElXMLSigner and returns a
 * TElXMLSigner. invoke packs both arguments into an array, hands it to invokeObjectFunc and casts
 * the result back.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.TElXMLSigner;

public final class TSBSAMLXMLSignerPreparedEvent extends VirtualClassMethodInvoker {

    public static interface Callback {
        TElXMLSigner tsbsamlxmlSignerPreparedEventCallback(DestructibleObject sender, TElXMLSigner args);
    }


    public final TElXMLSigner invoke(DestructibleObject sender, TElXMLSigner args) {
        return (TElXMLSigner)invokeObjectFunc(new Object[]{sender, args});
    }






    public TSBSAMLXMLSignerPreparedEvent(MethodRecord method)  { super(method); }
    public TSBSAMLXMLSignerPreparedEvent(Object objectTarget, String objectMethodName, Class[] paramTypes)  { super(objectTarget, objectMethodName, paramTypes); }
    public TSBSAMLXMLSignerPreparedEvent() { }


/**
 * Builds a temporary invoker bound by name and parameter types to the callback method, then copies
 * its method record into this event.
 */
public TSBSAMLXMLSignerPreparedEvent(Callback target)
        { (new VirtualClassMethodInvoker(target, "tsbsamlxmlSignerPreparedEventCallback", new Class[]{DestructibleObject.class, TElXMLSigner.class})).method.fpcDeepCopy(this.method); }}
