/*
 * Turns a counter into a password string by delegating to a TElHOTPPasswordGenerator that receives
 * the client's key secret and password length. getPassword checks the license first, then creates
 * the generator if it is missing and copies the client's settings onto it on every call. Destroy
 * frees the generator before the parent cleanup runs.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElHOTPClient extends TElOTPClient 
{
	TElHOTPPasswordGenerator FHOTPPasswordGenerator;
	/**
	 * The byte[] parameter type is looked up with Class.forName("[B"), which is why create
	 * declares ClassNotFoundException. The call is then passed to create__fpcvirtualclassmethod__
	 * on selfClass with KeySecret and PasswordLen.
	 */
	public static TElHOTPClient create(/* class */ Class selfClass, byte[] KeySecret, int PasswordLen) throws java.lang.ClassNotFoundException {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, Class.forName("[B"), int.class}).fpcDeepCopy(invoker);
		return invoker.invoke(KeySecret, PasswordLen);
	}
	
	public static TElHOTPClient create__fpcvirtualclassmethod__(/* class */ Class selfClass, byte[] KeySecret, int PasswordLen) {
		return new TElHOTPClient(KeySecret, PasswordLen);
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy() {
		Object[] ref = new Object[]{FHOTPPasswordGenerator};
		SBUtils.freeAndNil(ref);
		FHOTPPasswordGenerator = (TElHOTPPasswordGenerator)ref[0];
		super.Destroy();
	}
	
	public final String getPassword(int Counter) {
		String result = null;
		SBUtils.checkLicenseKey();
		// The package check applies only when a license key is set; when no key is set, this check
		// does not stop getPassword.
		if(SBUtils.swSLicenseKeySet())if(! SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		/* Seed the pseudorandom generator */
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		if (FHOTPPasswordGenerator == null)
			FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(FKeySecret, FPasswordLen);
		// The key and length are copied onto the generator on every call, so changes made to the
		// client after the generator was created still take effect.
		FHOTPPasswordGenerator.setKeySecret(FKeySecret);
		FHOTPPasswordGenerator.setPasswordLen(FPasswordLen);
		result = FHOTPPasswordGenerator.generatePassword(Counter);
		return result;
	}
	
	public TElHOTPClient(TSBBaseObject Owner) {
		super(Owner);
	}
	
	/**
	 * Only this constructor creates the password generator up front. The other constructors leave
	 * it null, and getPassword creates it on first use.
	 */
	public TElHOTPClient(byte[] KeySecret, int PasswordLen) {
		super(KeySecret, PasswordLen);
		// Only this constructor sets FHashAlgorithm; the other constructors keep whatever value
		// the parent gives it.
		FHashAlgorithm = 29441;
		FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(KeySecret, getPasswordLen());
	}
	
	public TElHOTPClient() {
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord record) {
			super(record);
		}
		
		public CreateInvoker(Object object, String name, Class<?>[] paramTypes) {
			super(object, name, paramTypes);
		}
		
		public CreateInvoker() {
		}
		
		public final TElHOTPClient invoke(byte[] KeySecret, int PasswordLen) {
			return (TElHOTPClient)invokeObjectFunc(new Object[]{KeySecret, PasswordLen});
		}
	}
}
