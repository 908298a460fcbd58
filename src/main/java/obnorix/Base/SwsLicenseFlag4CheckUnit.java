/*
 * Checks one license token: process takes an integer from the shared data stack and compares it
 * with a value derived from SBUtils.G_SwSID, returning a step code on a match and otherwise
 * setting bit 0x4 in the shared license record's failure mask.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsLicenseFlag4CheckUnit extends TElSwSBaseProcessingUnit
{
    static { initTypedConsts(); }

    public SwsLicenseFlag4CheckUnit() {}

    /**
     * Builds an invoker bound to cls and the method name, passes it to fpcDeepCopy with an empty
     * invoker as target, then returns that invoker's result cast to this type.
     */
    public static SwsLicenseFlag4CheckUnit create(Class cls)
{
        SwsLicenseFlag4CheckUnit.CreateInvoker invoker = new SwsLicenseFlag4CheckUnit.CreateInvoker();
        (new SwsLicenseFlag4CheckUnit.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static SwsLicenseFlag4CheckUnit create__fpcvirtualclassmethod__(Class cls)
{
        return new SwsLicenseFlag4CheckUnit();
    }
	
	public static void initTypedConsts()
	{
	}

    @Override
    public int process(ArrayList dataStack)
{
        int Result;
        long w = 0;

        w = SBUtils.swSPopInteger(dataStack);
        // Only the low 32 bits of the XOR count; with G_SwSID equal to 0x1 the expected token is
        // 0x8B21 ^ 0x1 = 0x8B20.
        if (((0x8B21L ^ SBUtils.G_SwSID) & 0xFFFFFFFFL) == w)
            Result = 0xA;
        else
        {
            TElSwSLicenseInformation lci = SBUtils.swSGetLicense();
            // OR keeps failure bits recorded by other checks.
            lci.FValidationFailures = ((lci.FValidationFailures | (long) 0x4L));
            Result = 0x37;
        }

        return Result;
    }
	
	

    /**
     * Each invoke passes no arguments and casts the result.
     */
    public static final class CreateCaller extends VirtualClassMethodInvoker {
 public CreateCaller(MethodRecord methodRecord) {
 super(methodRecord);
 }
public CreateCaller(Object Sender, String procName, Class[] argTypes) {
super(Sender, procName, argTypes);
}
public CreateCaller() {}
public SwsLicenseFlag4CheckUnit invoke() {
return (SwsLicenseFlag4CheckUnit) (invokeObjectFunc(new Object[0]));
}

};
public static final class CreateInvoker extends VirtualClassMethodInvoker {
public CreateInvoker(MethodRecord methodRecord) {
super(methodRecord);
}
public CreateInvoker(Object Sender, String procName, Class[] argTypes) {
super(Sender, procName, argTypes);
}
public CreateInvoker() {}
public SwsLicenseFlag4CheckUnit invoke() {
return (SwsLicenseFlag4CheckUnit) (invokeObjectFunc(new Object[0]));
}

};
}
