/*
 * Server side of a WebSocket link that sends and closes through a TElSSLServer control and refuses
 * unmasked incoming frames. The static create methods build a method pointer naming
 * create__fpcvirtualclassmethod__ on the given class, copy it into a fresh typed pointer and
 * invoke it, so the constructor that runs is picked by that lookup. Both constructors set mode 1,
 * which processMsg relies on. Sending and closing both pass through getServer, so both depend on
 * FControl being a TElSSLServer.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.HTTPCommon.EElWebSocketException;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.HTTPCommon.TElWebSocketMessage;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLServer.TElSSLServer;

public class TElWebSocketServer extends TElWebSocketBase
{
    public static TElWebSocketServer create(Class _cls)
    {
    	// The name and the Class[] here must match the one-argument
    	// create__fpcvirtualclassmethod__(Class) signature below, since the pointer is looked up
    	// by both.
    	TElWebSocketServer.CreatorPointer creatorPtr = new TElWebSocketServer.CreatorPointer();
    	(new TElWebSocketServer.CreatorPointer(_cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(creatorPtr);
    	return creatorPtr.invoke();
    }
    
   
    public static TElWebSocketServer create(Class _cls, TElSSLClass control)
    {
    	// Same lookup for the two-argument overload; control is the value handed to invoke and so
    	// reaches the new instance's constructor.
    	TElWebSocketServer.CreatorPointerWithControl creatorPtr = new TElWebSocketServer.CreatorPointerWithControl();
    	(new TElWebSocketServer.CreatorPointerWithControl(_cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSSLClass.class})).fpcDeepCopy(creatorPtr);
    	return creatorPtr.invoke(control);
   }
        
    
    /**
     * Lookup target for create(Class); _cls is not used and a plain TElWebSocketServer is
     * returned.
     */
    public static TElWebSocketServer create__fpcvirtualclassmethod__(Class _cls)
    {
        return new TElWebSocketServer();
    }
    
    public static TElWebSocketServer create__fpcvirtualclassmethod__(Class _cls, TElSSLClass control)
    {
        return new TElWebSocketServer(control);
    }
    
    
    public TElWebSocketServer()
    {
        super();
        // Mode 1 is the value processMsg tests, so a different mode here would turn off the
        // unmasked-frame check.
        setMode(1);
    }
    
    public TElWebSocketServer(TElSSLClass control)
    {
        super(control);
        setMode(1);
    }
    
    public final TElSSLServer getServer() 
    {
        // Guard for every send and close: a null control or one of another TElSSLClass type fails
        // instanceof and raises EElWebSocketException rather than a ClassCastException at the
        // cast.
        if (!(FControl instanceof TElSSLServer))
            throw new EElWebSocketException("Wrong control type. Must be an instance of TElSSLServer.");
        return (TElSSLServer)FControl;          
    }
    
    public static void fpc_init_typed_consts_helper()
    {
        
    }

    
    @Override
    public void intCloseControl(boolean writePending)
    {
        getServer().close(writePending);
    }
    
    @Override
    public void intDoSend(byte[] buffer)
    {
        getServer().sendData(buffer);
    }
    
    @Override
    public void processMsg(TElWebSocketMessage msg)
    {
        // A server must drop unmasked frames with protocol error 1002
        if ((getMode() == 1) && (!msg.getMask()))
            doCloseConnection(false, 1002);
        else
            super.processMsg(msg);
    }
    
    /**
     * Loading the class runs only the empty helper, so initialization has no other effect.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Typed wrapper whose invoke casts the pointer's result to TElWebSocketServer.
     */
    public final static class CreatorPointer extends MethodPointer
    {
        public CreatorPointer()
        {
        }
        
        public CreatorPointer(Object p, String methodName, Class[]  paramTypes)
        {
            super(p, methodName, paramTypes);
        }
        
        public CreatorPointer(ClassTypeDescriptor classType)
        {
            super(classType);
        }
        
        public final TElWebSocketServer invoke()
        {
            return (TElWebSocketServer) invokeObjectFunc(new Object[]{});
        }
    }
    
    
    /**
     * Variant of CreatorPointer whose invoke passes one TElSSLClass argument to the target.
     */
    public final static class CreatorPointerWithControl extends MethodPointer
    {
        public CreatorPointerWithControl()
        {
        }
        
        public CreatorPointerWithControl(Object p, String methodName, Class[]  paramTypes)
        {
            super(p, methodName, paramTypes);
        }
        
        public CreatorPointerWithControl(ClassTypeDescriptor classType)
        {
            super(classType);
        }
        
        public final TElWebSocketServer invoke(TElSSLClass control)
        {
            return (TElWebSocketServer) invokeObjectFunc(new Object[]{control});
        }
    }
    
}
