/*
 * A processing unit that works the stack and the random generator without producing a result.
 * process pushes a value from SBRandom.sbRndGenerate with the bound 65535, masked to its low 32
 * bits. It then pops one value back, discards it and returns -1. The stack depth is the same
 * afterwards, so callers see no leftover entry.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsRandomProbeUnit extends TElSwSBaseProcessingUnit
{

    public SwsRandomProbeUnit()
    {
        super();
    }

    /* public virtual constructor ancestor */
    public static SwsRandomProbeUnit create(Class classType_)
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

            public final SwsRandomProbeUnit invoke()
            {
                return ((SwsRandomProbeUnit)(invokeObjectFunc(new Object[]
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

    public static SwsRandomProbeUnit create__fpcvirtualclassmethod__(Class classType_)
    {
        return new SwsRandomProbeUnit();
    }

    @Override
    public int process(ArrayList stack)
    {
        {
            long t0 = 0;

            // The mask keeps the pushed integer within the unsigned 32-bit range, matching the
            // masked comparison in the identifier check.
            t0 = SBRandom.sbRndGenerate(65535) & 0xFFFFFFFFL;
            SBUtils.swSPushInteger(stack, t0);
        }

        {
            long t0 = 0;
            // The popped value goes into a local that leaves scope at once, so only the pop's
            // effect on the stack matters.
            t0 = (long) (SBUtils.swSPopInteger(stack));
        }

        return -1;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
