/*
 * Copies license details from the shared data stack into the global license record: process takes
 * two byte arrays, decodes the first as UTF-8 into the licensee name and keeps the second as the
 * serial number, then returns 0x16 whatever they contain.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsLicenseInfoStoreUnit extends TElSwSBaseProcessingUnit
{
    static { initTypedConsts(); }

    public SwsLicenseInfoStoreUnit() {}

    /**
     * Builds an invoker bound to cls and the method name, passes it to fpcDeepCopy with an empty
     * invoker as target, then returns that invoker's result.
     */
    public static SwsLicenseInfoStoreUnit create(Class cls)
{
        SwsLicenseInfoStoreUnit.CreateInvoker invoker = new SwsLicenseInfoStoreUnit.CreateInvoker();
        (new SwsLicenseInfoStoreUnit.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static SwsLicenseInfoStoreUnit create__fpcvirtualclassmethod__(Class cls)
{
        return new SwsLicenseInfoStoreUnit();
    }
	
	public static void initTypedConsts()
	{
	}

    @Override
    public int process(ArrayList dataStack)
{
        TElSwSLicenseInformation lic = SBUtils.swSGetLicense();
        // Order matters: the array taken first becomes the licensee and the next one the serial
        // number, so swapping them would store the serial as a name.
        lic.FLicensee = SBStrUtils.utf8ToStr(SBUtils.swSPopByteArray(dataStack));
        // The serial is kept as raw bytes, with no decoding.
        lic.FSerialNumber = SBUtils.swSPopByteArray(dataStack);

        return 0x16;
    }
	
	

    public static final class CreateCaller extends VirtualClassMethodInvoker {
 public CreateCaller(MethodRecord methodRecord) {
 super(methodRecord);
 }
public CreateCaller(Object Sender, String procName, Class[] argTypes) {
super(Sender, procName, argTypes);
}
public CreateCaller() {}
public SwsLicenseInfoStoreUnit invoke() {
return (SwsLicenseInfoStoreUnit) (invokeObjectFunc(new Object[0]));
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
public SwsLicenseInfoStoreUnit invoke() {
return (SwsLicenseInfoStoreUnit) (invokeObjectFunc(new Object[0]));
}

};
}
