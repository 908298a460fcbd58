/*
 * Checks counter-based one-time passwords on the server side, using one shared
 * TElHOTPPasswordGenerator. Each isPasswordValid overload first runs the license check. It then
 * loads a key, a password length and a counter into the generator, taken from a stored user found
 * by ID, from explicit arguments, or from a given user object. The generated password is compared
 * with the supplied one. If the exact counter fails, FDelta counters on each side are tried. The
 * generator is reconfigured on every call and keeps the settings of the last one; the counter is
 * only read here, never advanced.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElHOTPServer extends TElOTPServer {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Reused by all three isPasswordValid overloads; each constructor creates it with an empty key
	 * and length 0, and Destroy frees it.
	 */
	TElHOTPPasswordGenerator FHOTPPasswordGenerator;

	public TElHOTPServer(TSBBaseObject object) {
		super(object);
		
		byte[] KeySecret= SBUtils.emptyArray();
		FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(KeySecret, 0);
	}

	public final boolean isPasswordValid(String UserID, String Password) {
		boolean Found = false;
		int i = 0;
		int Counter = 0;
		boolean result;
		SBUtils.checkLicenseKey();
		
		// Throws when a license key is set but does not include package 1; with no key set, this
		// check lets the call through.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		// A missing storage and an empty storage are both errors, which also ensures the search
		// loop below has at least one index to visit and ends at Count - 1.
		if (FOTPUserStorage == null) {
			throw new EElOTPError("User storage is not set");
		}
		if (FOTPUserStorage.getCount() == 0) {
			throw new EElOTPError("User storage is empty");
		}
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		Found = false;
		{
			// Scans indices 0 to Count - 1 and stops at the first user whose ID matches and whose
			// class reports the name "HOTPUser"; a user with the same ID but another type is
			// skipped.
			int step = 1;
			int cnt = FOTPUserStorage.getCount() - 1;
			int i1 = 0 - step;
			while (i1 != cnt) {
				i1 += step;
				if ((FOTPUserStorage.getUser(i1).FUserID.equals(UserID)) && (
					(TElOTPUser.getName(FOTPUserStorage.getUser(i1).getClass()).equals("HOTPUser")))) {
					i = i1;
					Found = true;
					break;
				}
			}
		}
		if (Found) {
			// The generator takes the found user's length and key; the cast to TElHOTPUser relies
			// on the type-name check above.
			FHOTPPasswordGenerator.setPasswordLen(FOTPUserStorage.getUser(i).FPasswordLen);
			FHOTPPasswordGenerator.setKeySecret(FOTPUserStorage.getUser(i).FKeySecret);
			Counter = ((TElHOTPUser)FOTPUserStorage.getUser(i)).FCounter;
		} else {
			throw new EElOTPError("User is not found in storage");
		}
		// Search order for counter C and FDelta 2 is C, C+1, C-1, C+2, C-2; e.g. C = 1 tries 1, 2,
		// 0, 3 and skips -1, since negative counters would throw. A user whose counter is still -1
		// makes this first call throw EElOTPError.
		if (FHOTPPasswordGenerator.generatePassword(Counter).equals(Password)) {
			result = true;
		} else {
			// With FDelta 0 or less, only the exact counter is accepted.
			if (FDelta > 0) {
				for (i = 1; i <= FDelta; i++) {
					if (FHOTPPasswordGenerator.generatePassword(Counter + i).equals(Password)) {
						result = true;
						return result;
					}
					if (Counter - i >= 0) {
						if (FHOTPPasswordGenerator.generatePassword(Counter - i).equals(Password)) {
							result = true;
							return result;
						}
					}
				}
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * Same window check as the storage lookup, but key, length and counter come straight from the
	 * arguments and no storage is needed.
	 */
	public final boolean isPasswordValid(byte[] KeySecret, int PasswordLen, int Counter, String Password) {
		int i = 0;
		boolean result;
		SBUtils.checkLicenseKey();
		
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		FHOTPPasswordGenerator.setKeySecret(KeySecret);
		FHOTPPasswordGenerator.setPasswordLen(PasswordLen);
		if (FHOTPPasswordGenerator.generatePassword(Counter).equals(Password)) {
			result = true;
		} else {
			if (FDelta > 0) {
				for (i = 1; i <= FDelta; i++) {
					if (FHOTPPasswordGenerator.generatePassword(Counter + i).equals(Password)) {
						result = true;
						return result;
					}
					if (Counter - i >= 0) {
						if (FHOTPPasswordGenerator.generatePassword(Counter - i).equals(Password)) {
							result = true;
							return result;
						}
					}
				}
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * Uses the given user object directly, without consulting storage or checking its type name; a
	 * null user fails with a NullPointerException when its counter is read.
	 */
	public final boolean isPasswordValid(TElHOTPUser User, String Password) {
		boolean result;
		SBUtils.checkLicenseKey();
		
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		int i = 0;
		int Counter = 0;
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		Counter = User.FCounter;
		FHOTPPasswordGenerator.setKeySecret(User.FKeySecret);
		FHOTPPasswordGenerator.setPasswordLen(User.FPasswordLen);
		if (FHOTPPasswordGenerator.generatePassword(Counter).equals(Password)) {
			result = true;
		} else {
			if (FDelta > 0) {
				for (i = 1; i <= FDelta; i++) {
					if (FHOTPPasswordGenerator.generatePassword(Counter + i).equals(Password)) {
						result = true;
						return result;
					}
					if (Counter - i >= 0) {
						if (FHOTPPasswordGenerator.generatePassword(Counter - i).equals(Password)) {
							result = true;
							return result;
						}
					}
				}
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * Resolves create__fpcvirtualclassmethod__ on class c through CreateInvoker and invokes it
	 * with the storage, so a subclass passed as c can supply its own factory.
	 */
	static public TElHOTPServer create(Class c, TElOTPUserStorage UserStorage) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(c, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, TElOTPUserStorage.class}).fpcDeepCopy(invoker);
		return invoker.invoke(UserStorage);
	}
	
	static public TElHOTPServer create__fpcvirtualclassmethod__(Class c, TElOTPUserStorage UserStorage) {
		return new TElHOTPServer(UserStorage);
	}
	
	static public void fpc_init_typed_consts_helper() {
		
	}
	
	public TElHOTPServer() {
		super();
		
		byte[] KeySecret= SBUtils.emptyArray();
		FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(KeySecret, 0);
	}
	
	/**
	 * Passes the storage to the base constructor; the ID-based overload of isPasswordValid reads
	 * it through FOTPUserStorage.
	 */
	public TElHOTPServer(TElOTPUserStorage UserStorage) {
		super(UserStorage);
		
		byte[] KeySecret= SBUtils.emptyArray();
		FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(KeySecret, 0);
		
	}
	
	@Override
	public void Destroy() {
		// The generator is freed before the base teardown runs.
		Object[] generatorRef = {FHOTPPasswordGenerator};
		SBUtils.freeAndNil(generatorRef);
		FHOTPPasswordGenerator = (TElHOTPPasswordGenerator)generatorRef[0];
		super.Destroy();
	}

	// Calls create__fpcvirtualclassmethod__ on the class passed to create
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}

		public CreateInvoker() {
		}

		public final TElHOTPServer invoke(TElOTPUserStorage UserStorage) {
			return (TElHOTPServer)invokeObjectFunc(new Object[]{UserStorage});
		}
	}
}
