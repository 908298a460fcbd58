/*
 * A processing unit that leaves the stack alone and returns -1 from every call. Instances come
 * from create, which looks up create__fpcvirtualclassmethod__ on the given class by reflection
 * through a VirtualClassMethodInvoker. It returns whatever that call yields, cast to this class.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsTerminalUnit extends TElSwSBaseProcessingUnit
{

    public SwsTerminalUnit()
    {
        super();
    }

    /* public virtual constructor ancestor */
    public static SwsTerminalUnit create(Class classType_)
    {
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

            public final SwsTerminalUnit invoke()
            {
                return ((SwsTerminalUnit)(invokeObjectFunc(new Object[]
                                                          {                               
                                                          })));
            }
        }

        Invoker invoker = new Invoker();
        Invoker __fpc_virtual_method_invoker__ = new Invoker(classType_, "create__fpcvirtualclassmethod__", new Class[]
                                                                                                                    {Class.class                                                                                                                         });
        __fpc_virtual_method_invoker__.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Ignores its class argument and returns a new plain instance.
     */
    public static SwsTerminalUnit create__fpcvirtualclassmethod__(Class classType_)
    {
        return new SwsTerminalUnit();
    }

    @Override
    public int process(ArrayList stack)
    {
        // The random probe unit also returns -1, so callers cannot tell the two apart by result
        // alone.
        return -1;
    }

    /**
     * The static initializer calls an empty helper, so loading the class has no side effect here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
