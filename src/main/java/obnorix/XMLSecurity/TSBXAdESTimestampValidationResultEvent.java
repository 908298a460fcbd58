/*
 * Lets a caller fire a six-argument event to a method bound by name and types, by a descriptor, or
 * through a Callback. The event carries a sender, a TElClientTSPInfo, an index, a boolean, a
 * TSBCertificateValidity and an int.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TSBCertificateValidity;

public final class TSBXAdESTimestampValidationResultEvent extends MethodPointer {

  public TSBXAdESTimestampValidationResultEvent() {}
  public TSBXAdESTimestampValidationResultEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESTimestampValidationResultEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The Class array uses int.class and boolean.class for the primitive parameters, matching the
   * Callback method rather than Integer or Boolean.
   */
  public TSBXAdESTimestampValidationResultEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESTimestampValidationResultEventCallback", new Class[] { EventSender.class, TElClientTSPInfo.class, int.class, boolean.class, TSBCertificateValidity.class, int.class } ).method.fpcDeepCopy( method );
  }

  /**
   * idx, trusted and validityDetails are boxed when they are placed in the array.
   */
  public final void invoke(EventSender sender, TElClientTSPInfo tst, int idx, boolean trusted, TSBCertificateValidity tstCertValidity, int validityDetails) {
    invokeObjectFunc( new Object[] { sender, tst, idx, trusted, tstCertValidity, validityDetails } );
  }

  public interface Callback {
    void tsbxAdESTimestampValidationResultEventCallback(EventSender sender, TElClientTSPInfo tst, int idx, boolean trusted, TSBCertificateValidity tstCertValidity, int validityDetails);
  }

}
