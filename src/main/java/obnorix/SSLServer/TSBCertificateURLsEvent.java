/*
 * Wraps a callback that receives the client certificate URL extension together with a certificate
 * storage. The pointer can target a named method, a class descriptor or an object implementing
 * Callback, and invoke passes the three arguments in order and ignores any result.
 */
package obnorix.SSLServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;

public final class TSBCertificateURLsEvent extends MethodPointer {
    
    
    public interface Callback  {
        void            tsbCertificateURLsEventCallback(EventSender sender, TElClientCertURLsSSLExtension URLs,TElMemoryCertStorage Storage);
  
        
    }

    public TSBCertificateURLsEvent() {
        
    }

    public TSBCertificateURLsEvent(Object name, String routineName, Class[] params) {
        super(name, routineName, params);
    }

    public TSBCertificateURLsEvent(ClassTypeDescriptor desc) {
        super(desc);
    }

    /**
     * Binds the Callback's interface method by name and parameter types, then deep-copies that
     * target into this pointer's own method field.
     */
    public TSBCertificateURLsEvent(Callback _obj) {
        MethodPointer __callback = new MethodPointer(_obj, "tsbCertificateURLsEventCallback", new Class[] {EventSender.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class});
        __callback.method.fpcDeepCopy(method);
    }

    public final void  invoke(EventSender sender, TElClientCertURLsSSLExtension URLs, TElMemoryCertStorage Storage) 
    {
        invokeObjectFunc(new Object[] {sender, URLs, Storage});
        
    }
    
}
