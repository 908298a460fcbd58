/*
 * A processing step that does no work: process leaves the data stack and the license record
 * untouched and returns 0x14, so the caller receives only that code.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsNoOpProcessingUnit extends TElSwSBaseProcessingUnit
{
    static { initTypedConsts(); }

    public SwsNoOpProcessingUnit() {}

    /**
     * Builds an invoker bound to cls and the method name, passes it to fpcDeepCopy with an empty
     * invoker as target, then returns that invoker's result cast to this type.
     */
    public static SwsNoOpProcessingUnit create(Class cls)
{
        SwsNoOpProcessingUnit.CreateInvoker invoker = new SwsNoOpProcessingUnit.CreateInvoker();
        (new SwsNoOpProcessingUnit.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static SwsNoOpProcessingUnit create__fpcvirtualclassmethod__(Class cls)
{
        return new SwsNoOpProcessingUnit();
    }
	
	public static void initTypedConsts()
	{
	}

    @Override
    public int process(ArrayList dataStack)
{
        return 0x14;
    }
	
	

    /**
     * Same shape as CreateInvoker; invoke passes no arguments and casts whatever invokeObjectFunc
     * returns.
     */
    public static final class CreateCaller extends VirtualClassMethodInvoker {
 public CreateCaller(MethodRecord methodRecord) {
 super(methodRecord);
 }
public CreateCaller(Object Sender, String procName, Class[] argTypes) {
super(Sender, procName, argTypes);
}
public CreateCaller() {}
public SwsNoOpProcessingUnit invoke() {
return (SwsNoOpProcessingUnit) (invokeObjectFunc(new Object[0]));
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
public SwsNoOpProcessingUnit invoke() {
return (SwsNoOpProcessingUnit) (invokeObjectFunc(new Object[0]));
}

};
}
