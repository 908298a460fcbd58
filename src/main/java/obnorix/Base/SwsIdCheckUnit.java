/*
 * Checks an identifier taken from the shared stack against a value derived from SBUtils.G_SwSID.
 * process pops one integer and compares it with G_SwSID XORed with 0x9111, kept to its low 32
 * bits. A match returns 62. A mismatch sets bit 1 of the license's FValidationFailures and returns
 * 55. Creation follows the same reflective create path as the other processing units.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsIdCheckUnit extends TElSwSBaseProcessingUnit
{

    public SwsIdCheckUnit()
    {
        super();
    }

    /* public virtual constructor ancestor */
    public static SwsIdCheckUnit create(Class classType_)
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

            public final SwsIdCheckUnit invoke()
            {
                return ((SwsIdCheckUnit)(invokeObjectFunc(new Object[]
                                                         {                               
                                                         })));
            }
        }

        Invoker invoker = new Invoker();
        Invoker __fpc_virtual_method_invoker__ = new Invoker(classType_, "create__fpcvirtualclassmethod__", new Class[]
                                                                                                                      {Class.class                                                                                                                           });
        __fpc_virtual_method_invoker__.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static SwsIdCheckUnit create__fpcvirtualclassmethod__(Class classType_)
    {
        return new SwsIdCheckUnit();
    }

    @Override
    public int process(ArrayList stack)
    {
        long t0 = 0;
        int result;


		t0 = SBUtils.swSPopInteger(stack);
		// The mask compares against the unsigned 32-bit form, so a popped value outside
		// 0..0xFFFFFFFF never matches; for example, a G_SwSID of 0x1234 expects 0x8325.
		if (((SBUtils.G_SwSID ^ 0x9111) & 0xFFFFFFFFL) == t0)
        {
			result = 62;
        }
		else
		{
			// The flag is ORed in, so earlier failure bits are kept and repeated failures leave
			// the field unchanged.
			SBUtils.swSGetLicense().FValidationFailures |= 1L;
			result = 55;
		}

        return result;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
