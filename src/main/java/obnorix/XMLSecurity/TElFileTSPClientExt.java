/*
 * Extends TElFileTSPClient with processReplyExt. That method calls the inherited processReply
 * through fresh one-element holder arrays, then copies the status, failure info, signing time and
 * status string into the caller's arrays. It also offers create(Class), which binds a
 * VirtualClassMethod to create__fpcvirtualclassmethod__ looked up on the given class and invokes
 * it to obtain an instance.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBaseObject;

class TElFileTSPClientExt extends obnorix.Base.TElFileTSPClient
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElFileTSPClientExt() {}

    public TElFileTSPClientExt(TSBBaseObject aOwner)
    {
        super(aOwner);
    }

    /**
     * Calls processReply and passes its var parameters through.
     */
    public final int processReplyExt(byte[] response, int[] status,
        int[] failureInfo, byte[][] signingTime, String[] statusString)
    {
        int Result;
        // All four outputs are reset first. If processReply throws, the caller's arrays therefore
        // hold null or zero rather than stale values.
        signingTime[0]  = null;
        statusString[0] = null;
        status[0]       = 0;
        failureInfo[0]  = 0;

        // Local holders keep processReply from writing into the caller's arrays directly; their
        // contents reach the caller only on a normal return.
        int[] statusHolder = new int[1];
        int[] failureInfoHolder = new int[1];
        byte[][] signingTimeHolder = new byte[1][];
        ArrayHelper.clearElement(signingTimeHolder, 0);
        String[] statusStringHolder = new String[1];
        ArrayHelper.clearElement(statusStringHolder, 0);

        // The return value of processReply is passed through unchanged.
        Result = processReply(response, statusHolder, failureInfoHolder, signingTimeHolder, statusStringHolder);
        status[0] = statusHolder[0];
        failureInfo[0] = failureInfoHolder[0];
        signingTime[0] = signingTimeHolder[0];
        statusString[0] = statusStringHolder[0];

        return Result;
    }


    public static TElFileTSPClientExt create__fpcvirtualclassmethod__(
        Class clazz)
    {
        return new TElFileTSPClientExt();
    }

    public static TElFileTSPClientExt create(Class clazz)
    {
        obnorix.XMLSecurity.TElFileTSPClientExt.VirtualClassMethod method;

        method = new obnorix.XMLSecurity.TElFileTSPClientExt.VirtualClassMethod();
        // The handler is resolved by name and parameter types against clazz, then copied into
        // method through fpcDeepCopy.
        new obnorix.XMLSecurity.TElFileTSPClientExt.VirtualClassMethod(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
        obnorix.XMLSecurity.TElFileTSPClientExt Result;
        Result = method.invoke();
        return Result;
    }


    public static final class VirtualClassMethod extends MethodPointer
    {
        public VirtualClassMethod()
        {
        }

        public VirtualClassMethod(ClassTypeDescriptor descriptor)
        {
            super(descriptor);
        }

        public VirtualClassMethod(Object self, String handler, Class[] paramTypes)
        {
            super(self, handler, paramTypes);
        }

        public final obnorix.XMLSecurity.TElFileTSPClientExt invoke()
        {
            // The handler's result is cast to TElFileTSPClientExt, so a handler returning any
            // other type fails with ClassCastException.
            return ((obnorix.XMLSecurity.TElFileTSPClientExt)(invokeObjectFunc(new Object[0])));
        }
    }


    // --- Typed constants ---

    public static void fpc_init_typed_consts_helper()
    {
    }
}
