package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.TElGeneralName;
import obnorix.Base.TElTSPInfo;

/**
 * Extends TElTSPInfo with a hash algorithm identifier and overrides the accuracy, nonce, TSA name
 * and time accessors. Each override simply forwards to the base implementation. The hash algorithm
 * has a getter but no setter here, so it keeps its default of zero unless code with access to the
 * protected field assigns it. Instances are made through create, which dispatches to the creation
 * method of the class passed in.
 */
public class TElServerTSPInfo extends TElTSPInfo {

    /**
     * The field is protected, so subclasses or classes in this package must set it.
     */
    protected int FHashAlgorithm;

    public TElServerTSPInfo() {
        super();
    }

    @Override
    public int getAccuracyMicro() {
        return super.getAccuracyMicro();
    }

    @Override
    public int getAccuracyMilli() {
        return super.getAccuracyMilli();
    }

    @Override
    public int getAccuracySec() {
        return super.getAccuracySec();
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    @Override
    public byte[] getNonce() {
        return super.getNonce();
    }

    @Override
    public TElGeneralName getTSAName() {
        return super.getTSAName();
    }

    @Override
    public Date getTime() {
        return super.getTime();
    }

    @Override
    public void setAccuracyMicro(int Value) {
        super.setAccuracyMicro(Value);
    }

    @Override
    public void setAccuracyMilli(int Value) {
        super.setAccuracyMilli(Value);
    }

    @Override
    public void setAccuracySec(int Value) {
        super.setAccuracySec(Value);
    }

    @Override
    public void setTime(Date Value) {
        super.setTime(Value);
    }

    /**
     * A blank invoker receives a copy of one bound to create__fpcvirtualclassmethod__ on cls, and
     * calling it runs that class's creation method.
     */
    public static TElServerTSPInfo create(Class cls) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElServerTSPInfo create__fpcvirtualclassmethod__(Class cls) {
        return new TElServerTSPInfo();
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord target) {
            super(target);
        }


        public CreateInvoker(java.lang.Object target, String methodName, java.lang.Class[] argClasses) {
            super(target, methodName, argClasses);
        }

        public CreateInvoker() {
        }


        /**
         * Runs the bound creation method with no arguments and casts the result to
         * TElServerTSPInfo.
         */
        public final TElServerTSPInfo invoke() {
            return (TElServerTSPInfo) invokeObjectFunc(new Object[] {});
        }
    }


    static public void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
