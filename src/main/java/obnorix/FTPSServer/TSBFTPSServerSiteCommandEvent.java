/*
 * Wraps a SITE command handler as a MethodPointer so the server can hold it and call it later. The
 * target comes from a Callback, or from an object, a method name and argument types. invoke then
 * passes the command, a status holder and a text holder to that target in one array.
 */
package obnorix.FTPSServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * A handler for SITE command.
 */
public final class TSBFTPSServerSiteCommandEvent extends MethodPointer {
    public interface Callback {
        void tsbftpsServerSiteCommandEventCallback(EventSender sender, String command, 
                 TSBInteger status, TSBString text);
    }
    
    public TSBFTPSServerSiteCommandEvent() {
        super();
    }
    
    public TSBFTPSServerSiteCommandEvent(Object object, String method, Class[] argTypes) {
        super(object, method, argTypes);
    }
    
    public TSBFTPSServerSiteCommandEvent(ClassTypeDescriptor cls) {
        super(cls);
    }
    
    public TSBFTPSServerSiteCommandEvent(Callback callback)  {
        // bind a temporary pointer to the callback and copy its method into this one
        new MethodPointer(callback, 
              "tsbftpsServerSiteCommandEventCallback", 
              new Class[]{EventSender.class, String.class, TSBInteger.class, TSBString.class})
                .method.fpcDeepCopy(method);
    }

    /**
     * The argument order here must match the Class array given in the Callback constructor. status
     * and text are passed as the caller's own objects, so any value the handler sets on them is
     * what the caller sees.
     */
    public final void invoke(EventSender sender, String command, TSBInteger status, TSBString text) {
        this.invokeObjectFunc(new Object[]{sender, command, status, text});
    }

}
