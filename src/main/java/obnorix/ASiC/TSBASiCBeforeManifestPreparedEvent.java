/*
 * Wraps a handler that takes a sender and a TElOpenDocumentXMLManifest, so that it can be stored
 * and called through VirtualClassMethodInvoker. invoke packs both arguments into an object array
 * for invokeObjectFunc.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBASiCBeforeManifestPreparedEvent extends VirtualClassMethodInvoker 
{
    public void invoke(DestructibleObject Sender, TElOpenDocumentXMLManifest XMLManifest) {
        invokeObjectFunc(new Object[] {Sender, XMLManifest});
    }

    public TSBASiCBeforeManifestPreparedEvent() {
    }

    public TSBASiCBeforeManifestPreparedEvent(Object data, String code, Class[] declaredTypes) {
        super(data, code, declaredTypes);
    }

    public TSBASiCBeforeManifestPreparedEvent(MethodRecord record) {
        super(record);
    }

    public TSBASiCBeforeManifestPreparedEvent(Callback callback) {
        super();
        // The callback's method is looked up by this name string and these parameter types, which
        // must match the Callback interface exactly. The record is then deep-copied against this
        // invoker's own method field.
        MethodRecord newRecord = new VirtualClassMethodInvoker(callback, "tsbaSiCBeforeManifestPreparedEventCallback",
                new Class[] { DestructibleObject.class, TElOpenDocumentXMLManifest.class }).method;
        newRecord.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbaSiCBeforeManifestPreparedEventCallback(DestructibleObject sender, TElOpenDocumentXMLManifest xmlManifest);
    }
}
