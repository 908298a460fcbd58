/*
 * Client side of the OTP classes, set up with a key secret and a password length either through
 * its constructors or through create. create dispatches by class to a static factory method, which
 * calls the byte-array constructor. That constructor takes the secret through cloneArray, while
 * the no-argument constructor starts from an empty secret and a zero length. Destroy releases the
 * secret before the base cleanup runs.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOTPClient extends TElOTPClass {
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object target, String name, Class[] parameterTypes) {
			super(target, name, parameterTypes);
		}

		public CreateInvoker() {
		}

		public final TElOTPClient invoke(byte[] k, int plen) {
			return (TElOTPClient)invokeObjectFunc(new Object[] {k, plen});
        }
    }
    // Dispatches to the create__fpcvirtualclassmethod__ of the given class
    public static TElOTPClient create(Class c, byte[] k, int plen) throws ClassNotFoundException {
        TElOTPClient.CreateInvoker inv = new TElOTPClient.CreateInvoker();
        // Class.forName("[B") is the byte[] class; the lookup lists Class, byte[] and int in this
        // order to match the signature of create__fpcvirtualclassmethod__.
        Class[] cs = {Class.class, Class.forName("[B"), Integer.TYPE};
        new CreateInvoker(c, "create__fpcvirtualclassmethod__", cs).fpcDeepCopy(inv);
        return inv.invoke(k, plen);
    }
    public static TElOTPClient create__fpcvirtualclassmethod__(Class cl, byte[] k, int plen) { 
        return new TElOTPClient(k, plen);
    }

    static {
      fpc_init_typed_consts_helper();
    }

	public TElOTPClient() {
		super();
        FKeySecret = obnorix.Base.SBUtils.emptyArray();
        FPasswordLen = 0;
	}

	/**
	 * Unlike the no-argument constructor, this one leaves FKeySecret null.
	 */
	public TElOTPClient(TSBBaseObject Owner) {
		super(Owner);
	}

	public TElOTPClient(byte[] k, int plen) {
        FKeySecret = SBBufferUtils.cloneArray(k);
        FPasswordLen = plen;
	}

	public static void fpc_init_typed_consts_helper() {
	}
    protected int FHashAlgorithm;
  
    @Override
    public void Destroy() {
      // releaseArray works on a one-element holder so it can replace the slot; the field is read
      // back from the holder afterwards.
      byte[][] Dt0newDim1 = new byte[1][];
      ArrayHelper.initElements(Dt0newDim1, 0);
      Dt0newDim1[0] = FKeySecret; 
      byte[][] SBUtils_unit1 = Dt0newDim1;
      SBUtils.releaseArray(SBUtils_unit1);
      FKeySecret = Dt0newDim1[0]; 
      super.Destroy();
    }
  
    public int getPasswordLen() {
      int result;
      result = FPasswordLen;
      return result;
    }
  
    @Override
    public byte[] getKeySecret() {
      byte[] result;
      result = super.getKeySecret();
      return result;
    }
  
    /**
     * Any int is accepted here, including zero or negative values; nothing checks the range.
     */
    public void setPasswordLen(int value) {
      FPasswordLen = value;
    }
  
    @Override
    public void setKeySecret(byte[] value) {
      super.setKeySecret(value);
    }
}
