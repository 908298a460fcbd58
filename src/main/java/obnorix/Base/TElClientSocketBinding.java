/*
 * Adds a local port range, FPortRangeFrom to FPortRangeTo, on top of the base socket binding.
 * Instances come from create, which routes through a CreateInvoker bound to selfClass and the
 * static method create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElClientSocketBinding extends TElCustomSocketBinding {
    protected int FPortRangeFrom = 0;
    protected int FPortRangeTo = 0;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds an invoker for selfClass and create__fpcvirtualclassmethod__(Class), copies it into a
     * fresh invoker through fpcDeepCopy, and returns its result cast to this type.
     */
    public static TElClientSocketBinding create(Class selfClass) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[]{
            Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElClientSocketBinding create__fpcvirtualclassmethod__(Class selfClass) {
        return new TElClientSocketBinding();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElClientSocketBinding() {
        super();
    }

    @Override
    public void assign(TElCustomSocketBinding Source) {
        super.assign(Source);
        if (Source instanceof TElClientSocketBinding) {
            FPortRangeFrom = ((TElClientSocketBinding) Source).FPortRangeFrom;
            FPortRangeTo = ((TElClientSocketBinding) Source).FPortRangeTo;
        }
    }

    public int getPortRangeFrom() {
        return FPortRangeFrom;
    }

    public int getPortRangeTo() {
        return FPortRangeTo;
    }

    /**
     * Stores the value as given; nothing compares it with FPortRangeTo.
     */
    public void setPortRangeFrom(int NewValue) {
        FPortRangeFrom = NewValue;
    }

    public void setPortRangeTo(int NewValue) {
        FPortRangeTo = NewValue;
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {

        public CreateInvoker(MethodRecord publicMethod) {
            super(publicMethod);
        }

        public CreateInvoker(Object owner, String methodName, Class[] methodArgTypes) {
            super(owner, methodName, methodArgTypes);
        }

        public CreateInvoker() {
        }

        /**
         * Calls the bound method with an empty argument array and casts the returned object.
         */
        public final TElClientSocketBinding invoke() {
            return (TElClientSocketBinding) invokeObjectFunc(new Object[]{});
        }
    }

}
