/*
 * Fills the shared license record from a value list. process pops a timestamp byte array, another
 * byte array and an integer, in that order, and stores them on the object returned by
 * SBUtils.swSGetLicense. The static create method builds an instance through a
 * VirtualClassMethodInvoker bound by name on the class passed in.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class LicenseInfoReader extends TElSwSBaseProcessingUnit
{

  public LicenseInfoReader()
  {
  }

  public static LicenseInfoReader create__fpcvirtualclassmethod__(Class self)
  {
    return new LicenseInfoReader();
  }

  /**
   * Binds create__fpcvirtualclassmethod__ (taking one Class) on self, copies that binding into a
   * fresh CreateInvoker and invokes it; the result is cast, so anything but a LicenseInfoReader
   * coming back raises ClassCastException.
   */
  public static LicenseInfoReader create(Class self)
  {
        CreateInvoker __fpcsealedinvoker = new CreateInvoker();
        new CreateInvoker(self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__fpcsealedinvoker);

        return __fpcsealedinvoker.invoke();
  }

  public final static class CreateInvokerFirst extends VirtualClassMethodInvoker
  {

    public CreateInvokerFirst(MethodRecord __fpcdeepinvokerlist)
    {
      super(__fpcdeepinvokerlist);
    }

    public CreateInvokerFirst(Object вые, String name, Class[] parClss)
    {
      super(вые, name, parClss);
    }

    public CreateInvokerFirst()
    {
    }

    public final LicenseInfoReader invoke()
    {
      return (LicenseInfoReader) invokeObjectFunc(new Object[]{});
    }
  }

  public final static class CreateInvoker extends VirtualClassMethodInvoker
  {

    public CreateInvoker(MethodRecord __fpcdeepinvokerlist)
    {
      super(__fpcdeepinvokerlist);
    }

    public CreateInvoker(Object вые, String name, Class[] parClss)
    {
      super(вые, name, parClss);
    }

    public CreateInvoker()
    {
    }

    public final LicenseInfoReader invoke()
    {
      return (LicenseInfoReader) invokeObjectFunc(new Object[]{});
    }

  }

  public static void fpc_init_typed_consts_helper()
  {
  }


  @Override
	public int process(ArrayList values)
  {
    TElSwSLicenseInformation license = SBUtils.swSGetLicense();


    // The three pops consume the list in a fixed order, so swapping these lines would put each
    // value into the wrong field.
    license.FCreated = SBUtils.swSDecodeTimestamp(SBUtils.swSPopByteArray(values));
    license.FMagic = SBUtils.swSPopByteArray(values);
    license.FKeyVersion = (int)(SBUtils.swSPopInteger(values));

    // The same code is returned whatever was popped; an exception from a pop is not caught here
    // and escapes to the caller.
    return 49;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
