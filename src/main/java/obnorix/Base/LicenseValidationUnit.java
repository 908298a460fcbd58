package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

class LicenseValidationUnit extends TElSwSBaseProcessingUnit {

  public static LicenseValidationUnit create(Class cls) {
    CreateInvoker _invoker = new CreateInvoker();
    CreateInvoker _bridge = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {java.lang.Class.class });
    ((VirtualClassMethodInvoker) _bridge).fpcDeepCopy(_invoker);
    return _invoker.invoke();
  }

  public static LicenseValidationUnit create__fpcvirtualclassmethod__(Class cls) {
    LicenseValidationUnit result = null;
    result = new LicenseValidationUnit();
    return result;
  }

  public LicenseValidationUnit(){
    super();
  }

  @Override
  public int process(ArrayList stack) {
    int result =0;
    TElSwSLicenseInformation licInfo = null;
    long ticksElapsed = 0L;
    String versionStr = "";
    int ver = 0;
    int rem = 0;
    licInfo = SBUtils.swSGetLicense();
    // tickDiff returns an int, and masking with 0xffffffffL reads it as unsigned. A difference of
    // -1 therefore becomes 4294967295, well above a normal timeout.
    ticksElapsed = (SBDateUtils.tickDiff((int)licInfo.FT1, (int)licInfo.FT2) & 0xffffffffL);
    // The elapsed ticks must not exceed SwSTimeoutMillis and no validation failure may be
    // recorded; if either test fails the result is 55.
    if ((SBUtils.SwSTimeoutMillis >= ticksElapsed) && (licInfo.FValidationFailures == 0)) {
      versionStr = "";
      // strToIntDef gives -1 when the text cannot be parsed. The version must appear in the
      // included list and be absent from the excluded list, otherwise the result is 63.
      ver = SBStrUtils.strToIntDef("24", -1);
      if ((licInfo.FIncludedVersions.firstIndexOf(ver) >= 0) && (licInfo.FExcludedVersions.firstIndexOf(ver) < 0)) {
        // Edition 3 or edition 0 must be included and neither may be excluded, otherwise the
        // result is 8. For example, included {0} with excluded {3} still gives 8.
        if (((licInfo.FIncludedEditions.firstIndexOf(3) >= 0) || (licInfo.FIncludedEditions.firstIndexOf(0) >= 0)) && (licInfo.FExcludedEditions.firstIndexOf(3) < 0) && (licInfo.FExcludedEditions.firstIndexOf(0) < 0)) {
          Date now = SBDateUtils.dateTimeUtcNow();
          // An empty bound is skipped. The result is 24 when the start time lies after now or the
          // end time lies before now.
          if ((!SBDateUtils.isEmptyDateTime(licInfo.FUseFromTime) && SBDateUtils.dateTimeAfter(licInfo.FUseFromTime, now)) || (!SBDateUtils.isEmptyDateTime(licInfo.FUseToTime) && SBDateUtils.dateTimeBefore(licInfo.FUseToTime, now))) {
            result = 24;
          }
          else {
            // The cached time is set before the executables check, so it is updated even when the
            // result is 36.
            licInfo.FCachedBuiltTime = SBDateUtils.utcNow();
            if (((TElByteArrayList)licInfo.FExecutables).getCount() <= 0) {
              result = 36;
            }
            else {
              // Each entry is decoded from UTF-8 into versionStr, overwriting the one before. Only
              // an empty list yields 36; any non-empty list yields 13.
              for (rem = 0; rem <= (int)(((TElByteArrayList)licInfo.FExecutables).getCount() - 1); ++rem)
                versionStr = SBStrUtils.utf8ToStr(((TElByteArrayList)licInfo.FExecutables).getItem(rem));
              result = 13;
            }
          }
        }
        else {
          result = 8;
        }
      }
      else {
        result = 63;
      }
    }
    else {
      result = 55;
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

    public final LicenseValidationUnit invoke() {
      return (LicenseValidationUnit)invokeObjectFunc(new Object[] {});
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

    public final LicenseValidationUnit invoke() {
      return (LicenseValidationUnit)invokeObjectFunc(new Object[] {});
    }
  }
}
