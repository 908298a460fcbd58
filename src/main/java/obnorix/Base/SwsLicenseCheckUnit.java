/*
 * Checks one value from the shared stack and records a second one on the license. process pops a
 * first integer: zero returns 23, and anything else sets bit 0x40 in the license's
 * FValidationFailures and returns 55. On both paths it then pops a second integer into FT1 and
 * stores the current tick count in FT2. Callers must therefore push two values, with the one to be
 * checked popped first. The license object is fetched once and used by both steps.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsLicenseCheckUnit extends TElSwSBaseProcessingUnit
{

    public SwsLicenseCheckUnit()
    {
        super();
    }

    /* public virtual constructor ancestor */
    public static SwsLicenseCheckUnit create(Class classType_)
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

            public final SwsLicenseCheckUnit invoke()
            {
                return ((SwsLicenseCheckUnit)(invokeObjectFunc(new Object[]
                                                              {                               
                                                              })));
            }
        }

        Invoker invoker = new Invoker();
        Invoker __fpc_virtual_method_invoker__ = new Invoker(classType_, "create__fpcvirtualclassmethod__", new Class[]
                                                                                                                        {Class.class                                                                                                                             });
        __fpc_virtual_method_invoker__.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static SwsLicenseCheckUnit create__fpcvirtualclassmethod__(Class classType_)
    {
        return new SwsLicenseCheckUnit();
    }

    @Override
    public int process(ArrayList stack)
    {
        int result = 0;
		TElSwSLicenseInformation license = SBUtils.swSGetLicense();
		if (SBUtils.swSPopInteger(stack) == 0L)
		{
			result = 23;
		}
		else
		{
			// ORing keeps failure bits set by other units, such as the 1 bit from the identifier
			// check.
			license.FValidationFailures |= 0x40L;
			result = 55;
		}

        {
            /* before return */
            {
                // Runs on either path of the check, so two entries leave the stack and FT1 and FT2
                // are refreshed even after a failure.
                long t0 = 0;
                t0 = (long) (SBUtils.swSPopInteger(stack));
                license.FT1 = t0;
                license.FT2 = SBDateUtils.getTickCount();
            }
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
