/*
 * A processing unit whose step leaves the stack untouched and returns the fixed code 69. Instances
 * come from create. It builds a VirtualClassMethodInvoker bound to the given class and the name
 * create__fpcvirtualclassmethod__, passes it to fpcDeepCopy with a blank invoker, and invokes the
 * blank one with no arguments.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsFixedResultUnit extends TElSwSBaseProcessingUnit
{

    public SwsFixedResultUnit()
    {
        super();
    }

    /* public virtual constructor ancestor */
    public static SwsFixedResultUnit create(Class classType_)
    {
        // Local invoker whose invoke casts the reflective result to this class, so a call that
        // yields another type fails with a ClassCastException.
        final class Invoker extends VirtualClassMethodInvoker
        {
            public Invoker(MethodRecord __methodRecord)
            {
                super(__methodRecord);
            }

            public Invoker(Object instance, String methodName, Class[] parameterTypes)
            {
                super(instance, methodName, parameterTypes);
            }

            public Invoker()
            {
            }

            public final SwsFixedResultUnit invoke()
            {
                return ((SwsFixedResultUnit)(invokeObjectFunc(new Object[]
                                                             {                               
                                                             })));
            }
        }

        Invoker invoker = new Invoker();
        Invoker __fpc_virtual_method_invoker__ = new Invoker(classType_, "create__fpcvirtualclassmethod__", new Class[]
                                                                                                                       {Class.class                                                                                                                            });
        __fpc_virtual_method_invoker__.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Target of the reflective lookup; it ignores the class argument and returns a plain instance.
     */
    public static SwsFixedResultUnit create__fpcvirtualclassmethod__(Class classType_)
    {
        return new SwsFixedResultUnit();
    }

    @Override
    public int process(ArrayList stack)
    {
        return 69;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
