package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class StackDigestCompareUnit extends TElSwSBaseProcessingUnit {

  public static StackDigestCompareUnit create(Class cls) {
    CreateInvoker _invoker = new CreateInvoker();
    CreateInvoker _bridge = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {java.lang.Class.class });
    ((VirtualClassMethodInvoker) _bridge).fpcDeepCopy(_invoker);
    return _invoker.invoke();
  }

  public static StackDigestCompareUnit create__fpcvirtualclassmethod__(Class cls) {
    StackDigestCompareUnit result = null;
    result = new StackDigestCompareUnit();
    return result;
  }

  public StackDigestCompareUnit(){
    super();
  }

  /* Replays the copied stack through a chain of processing units, each stage's
     result selecting the next unit, and compares the final digest with the expected one. */
  @Override
  public int process(ArrayList stack) {
    int result =0;
    ArrayList tmpStack = null;
    long[] intVals = new long[16];
    byte[] tmpDigest = new byte[0];
    int cmp = -1;
    int op = -1;
    int fp = -1;
    try {
      tmpStack = new ArrayList();
      SBUtils.swSCopyStack(stack, tmpStack);
      // The tick count goes onto the caller's stack alone, before anything is moved, so it sits
      // under every value this method pushes later.
      SBUtils.swSPushInteger(stack, SBDateUtils.getTickCount());
      // The copy must hold the digest on top, followed by sixteen integers. The first integer
      // popped lands in intVals[15] and the last in intVals[0].
      tmpDigest = SBUtils.swSPopByteArray(tmpStack);
      for (op = 0; op <= 15; ++op)
        intVals[15 - op] = SBUtils.swSPopInteger(tmpStack);
      // intVals[15] counts the byte arrays moved to the caller's stack. For example, 3 moves three
      // arrays and then pushes 3 ^ 0x2E = 45.
      for (fp = 0; fp <= (int)(intVals[15] - 1); ++fp)
        SBUtils.swSPushByteArray(stack, SBUtils.swSPopByteArray(tmpStack));
      SBUtils.swSPushInteger(stack, (intVals[15] ^ 0x2eL));
      op = 4;
      // Starting from unit 4, the inner call runs on the caller's stack and its returned code
      // picks the unit that runs on the copy. The outer result is kept in op for the next stage.
      op = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(op, stack), tmpStack);
      // A count of zero or less still moves one integer, while a positive count n moves n - 1. For
      // example, 3 moves two and 1 moves none; the count itself is pushed afterwards.
      if (intVals[14] <= 0) {
        SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      else {
        for (cmp = 0; cmp <= (int)(intVals[14] - 2); ++cmp)
          SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      SBUtils.swSPushInteger(stack, intVals[14]);
      if (intVals[12] <= 0) {
        SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      else {
        for (cmp = 0; cmp <= (int)(intVals[12] - 2); ++cmp)
          SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      SBUtils.swSPushInteger(stack, intVals[12]);
      op = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(op, stack), tmpStack);
      if (intVals[10] <= 0) {
        SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      else {
        for (cmp = 0; cmp <= (int)(intVals[10] - 2); ++cmp)
          SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      SBUtils.swSPushInteger(stack, intVals[10]);
      if (intVals[8] <= 0) {
        SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      else {
        for (cmp = 0; cmp <= (int)(intVals[8] - 2); ++cmp)
          SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      SBUtils.swSPushInteger(stack, intVals[8]);
      op = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(op, stack), tmpStack);
      // Four byte arrays are moved, each followed by one of intVals[6], [5], [4] and [3], in that
      // order.
      SBUtils.swSPushByteArray(stack, SBUtils.swSPopByteArray(tmpStack));
      SBUtils.swSPushInteger(stack, intVals[6]);
      SBUtils.swSPushByteArray(stack, SBUtils.swSPopByteArray(tmpStack));
      SBUtils.swSPushInteger(stack, intVals[5]);
      SBUtils.swSPushByteArray(stack, SBUtils.swSPopByteArray(tmpStack));
      SBUtils.swSPushInteger(stack, intVals[4]);
      SBUtils.swSPushByteArray(stack, SBUtils.swSPopByteArray(tmpStack));
      SBUtils.swSPushInteger(stack, intVals[3]);
      op = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(op, stack), tmpStack);
      // Unlike the earlier blocks, a count of zero or less here moves nothing.
      if (intVals[2] > 0) {
        for (cmp = 0; cmp <= (int)(intVals[2] - 2); ++cmp)
          SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      if (intVals[1] > 0) {
        for (cmp = 0; cmp <= (int)(intVals[1] - 2); ++cmp)
          SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      SBUtils.swSPushInteger(stack, intVals[2]);
      SBUtils.swSPushInteger(stack, intVals[1]);
      // Each pass moves two integers, so intVals[0] = 2 moves four, and zero or a negative count
      // moves none.
      for (cmp = 0; cmp <= (int)(intVals[0] - 1); ++cmp) {
        SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
        SBUtils.swSPushInteger(stack, SBUtils.swSPopInteger(tmpStack));
      }
      SBUtils.swSPushInteger(stack, intVals[0]);
      // The innermost of these six calls uses the caller's stack and the other five use the copy,
      // each taking the previous code as its unit.
      op = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(op, stack), tmpStack), tmpStack), tmpStack), tmpStack), tmpStack);
      // The array popped from the copy after the last stage must equal the digest read at the
      // start. A match returns the last code and a mismatch returns 3.
      if (SBBufferUtils.compareMem(SBUtils.swSPopByteArray(tmpStack), tmpDigest)) {
        result = op;
      }
      else {
        result = 3;
      }
    }
    finally
    {
      SBUtils.swSClearStack(tmpStack);
      // freeAndNil receives its target through a one-element array so that it can replace the
      // reference. Reading the slot back keeps tmpStack in step with what freeAndNil left.
      Object[] localTmpStack = {tmpStack};
      SBUtils.freeAndNil(localTmpStack);
      tmpStack = (ArrayList) localTmpStack[0];
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
    
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord _record){
      super(_record);
    }

    public CreateInvoker(Object forClass, String methodName, Class<?>[] parameters){
      super(forClass, methodName, parameters);
    }

    public CreateInvoker(){
      super();
    }

    public final StackDigestCompareUnit invoke() {
      return (StackDigestCompareUnit)invokeObjectFunc(new Object[] {});
    }
  }

  public static final class CreateInvokerCopy extends VirtualClassMethodInvoker {
    public CreateInvokerCopy(MethodRecord _record){
      super(_record);
    }

    public CreateInvokerCopy(Object forClass, String methodName, Class<?>[] parameters){
      super(forClass, methodName, parameters);
    }

    public CreateInvokerCopy(){
      super();
    }

    public final StackDigestCompareUnit invoke() {
      return (StackDigestCompareUnit)invokeObjectFunc(new Object[] {});
    }
  }
}
