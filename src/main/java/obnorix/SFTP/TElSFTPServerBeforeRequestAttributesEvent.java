/*
 * Wraps the handler consulted before the SFTP server answers an attribute request, given the
 * sender, the path, a boolean attrOnly and a TSBInteger error code. invoke packs the four into an
 * Object array for the inherited invokeObjectFunc, while the Callback constructor binds an
 * implementation by method name.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRequestAttributesEvent extends VirtualClassMethodInvoker {

	public TElSFTPServerBeforeRequestAttributesEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String path, boolean attrOnly, TSBInteger errorCode) 
	{
		invokeObjectFunc(new Object[] { sender, path, attrOnly, errorCode } );
	}
	
	public TElSFTPServerBeforeRequestAttributesEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	

    public static interface Callback { 
        void tElSFTPServerBeforeRequestAttributesEventCallback(DestructibleObject sender,String path,boolean attrOnly,TSBInteger errorCode);
    }

    public TElSFTPServerBeforeRequestAttributesEvent(Callback callback)
    {
        // boolean.class names the primitive parameter type of the Callback method; Boolean.class
        // would describe a different signature.
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerBeforeRequestAttributesEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		boolean.class,
        		TSBInteger.class
        });
        proxy.method.fpcDeepCopy(method);
    }		 

    public TElSFTPServerBeforeRequestAttributesEvent() {}

}
