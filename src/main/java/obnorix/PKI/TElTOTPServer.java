package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Validates time-based passwords with one generator per server. Every check overwrites that
 * generator's key, length, interval and hash algorithm before generating, so checks on the same
 * instance must not overlap.
 */
public class TElTOTPServer extends TElOTPServer 
{
	static
	{
		TElTOTPServer.fpc_init_typed_consts_helper();
	}
	public static TElTOTPServer create(Class typeClass, TElOTPUserStorage Storage)
	{
		TElTOTPServer.CreateInvoker invoker = new TElTOTPServer.CreateInvoker();
		// resolve the virtual constructor of the given class and copy it into the invoker
		new TElTOTPServer.CreateInvoker(typeClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElOTPUserStorage.class }).fpcDeepCopy(invoker);
		return invoker.invoke( Storage); 
	}
	
	public static TElTOTPServer create__fpcvirtualclassmethod__(Class selfClass, TElOTPUserStorage Storage)
	{
		return new TElTOTPServer(Storage); 
	}
	
	TElTOTPPasswordGenerator FTOTPPasswordGenerator;

	
			
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public TElTOTPServer(TSBBaseObject object)
	{
		super(object);
		byte[] dummy = SBUtils.emptyArray();
		this.FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(dummy, 0);
	}
	
	public TElTOTPServer(TElOTPUserStorage Storage)
	{
		super(Storage);
		byte[] dummy = SBUtils.emptyArray();
		// The empty key and zero length are placeholders that every check replaces before
		// generating.
		this.FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(dummy, 0);
	}
	
	public TElTOTPServer()
	{
		byte[] dummy = SBUtils.emptyArray();
		this.FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(dummy, 0);
	}
	
	@Override
	public void Destroy() 
	{
		super.Destroy();
	}
	
	
	
	/**
	 *  Checks if password is valid. 
	 */
	public final boolean isPasswordValid(String Username, String Password) 
	{
		// Uses the current UTC time, matching the generator's UTC reading of the date fields.
		return this.isPasswordValid(Username, Password, SBDateUtils.utcNow());
	}
	
	/**
	 *  Checks if password is valid. 
	 */
	public final boolean isPasswordValid(String Username, String Password, Date AExpectedTime) 
	{
		boolean result = false;
		int I = 0, DeltaTime = 0;
		
		// The license is checked before storage is touched. A key that is set but lacks package 1
		// throws EElLicenseError.
		SBUtils.checkLicenseKey();
        if (!SBUtils.swSLicenseKeySet() || SBUtils.swSPackageIncluded(1))
        {
            // this will be called if the component has been properly licensed and the corresponding package is included into the key
            //
        }
        else
        {
            // this will be called if the key has been recognized as valid, however, it contains no mention of the invoked method, 
            // or lacks the information about the method's package.
            //
            // if you believe that you have a valid license, check if you are using valid license keys in your project.
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        
        if (this.FOTPUserStorage != null)
        {
        	if (this.FOTPUserStorage.getCount() == 0)
        	{
	        	// An empty storage throws instead of returning false.
	        	throw new EElOTPError("User storage is empty");
       		}
       		else
       		{
       			SBRandom.sbRndSeed(SBUtils.emptyArray());
        		result = false;
        		DeltaTime = 0;
								
        		for (I = 0; I <= this.FOTPUserStorage.getCount() - 1; I++)
        		{
        			// User IDs are compared exactly, case included, and only entries whose type
        			// name is "TOTPUser" count. The first such entry decides the result; later
        			// entries with the same ID are never tried.
        			if ((this.FOTPUserStorage.getUser(I).FUserID.equals(Username)) && (TElOTPUser.getName(this.FOTPUserStorage.getUser(I).getClass()).equals("TOTPUser")))
        			{
        				this.FTOTPPasswordGenerator.setPasswordLen(this.FOTPUserStorage.getUser(I).FPasswordLen);
						this.FTOTPPasswordGenerator.setKeySecret(this.FOTPUserStorage.getUser(I).FKeySecret);
						// These casts rely on the type-name check above.
						this.FTOTPPasswordGenerator.setTimeInterval(((TElTOTPUser)this.FOTPUserStorage.getUser(I)).FTimeInterval);
						this.FTOTPPasswordGenerator.setHashAlgorithm(((TElTOTPUser)this.FOTPUserStorage.getUser(I)).FHashAlgorithm);
						result = this.FTOTPPasswordGenerator.generatePassword(AExpectedTime).equals(Password);
						// Tolerance window. Offsets of +1 and -1 steps are tried, then +2 and -2,
						// up to FDelta steps. With FDelta 2 and a 30-second interval, the times
						// tried are 0, +30, -30, +60 and -60 seconds, so at most 2*FDelta+1
						// passwords are generated.
						if (!result && (this.FDelta > 0) && (this.FDelta >= 1))
						{
							do
							{
								DeltaTime++;
								if (this.FTOTPPasswordGenerator.generatePassword(SBDateUtils.dateTimeAddSeconds(AExpectedTime, DeltaTime * this.FTOTPPasswordGenerator.getTimeInterval())).equals(Password))
								{
									result = true;
									break;
								}
								if (this.FTOTPPasswordGenerator.generatePassword(SBDateUtils.dateTimeAddSeconds(AExpectedTime, -DeltaTime * this.FTOTPPasswordGenerator.getTimeInterval())).equals(Password))
								{
									result = true;
									break;
								}
							}
							while (!(this.FDelta <= DeltaTime));
						}
						return result;
        			}
        		}
        		// Reached when no entry matches both the ID and the TOTP type, including an ID
        		// that belongs to another user type; this throws rather than returning false.
        		throw new EElOTPError("User is not found in storage");
       		}
        }
		else
		{
			throw new EElOTPError("User storage is not set");
		}
		
	}
	
	/**
	 *  Checks if one time password is valid. 
	 */
	public final boolean isPasswordValid(TElTOTPUser User, String Password) 
	{
		return this.isPasswordValid(User, Password, SBDateUtils.utcNow());
	}
	
	/**
	 *  Checks if one time password is valid. 
	 */
	public final boolean isPasswordValid(TElTOTPUser User, String Password, Date AExpectedTime) 
	{
		// A null User throws NullPointerException here.
		return this.isPasswordValid(User.FKeySecret, User.FPasswordLen, User.FTimeInterval, User.FHashAlgorithm, Password, AExpectedTime);
	}
	
	/**
	 *  Checks if one time password is valid. 
	 */
	public final boolean isPasswordValid(byte KeySecret[], int PasswordLen, int TimeInterval, int AHashAlgorithm, String Password, Date AExpectedTime) 
	{
		boolean result = false;
		int DeltaTime = 0;
		
		SBUtils.checkLicenseKey();
        if (!SBUtils.swSLicenseKeySet() || SBUtils.swSPackageIncluded(1))
        {
            // this will be called if the component has been properly licensed and the corresponding package is included into the key
            //
        }
        else
        {
            // this will be called if the key has been recognized as valid, however, it contains no mention of the invoked method, 
            // or lacks the information about the method's package.
            //
            // if you believe that you have a valid license, check if you are using valid license keys in your project.
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

		SBRandom.sbRndSeed(SBUtils.emptyArray());		
		result = false;
		DeltaTime = 0;
								
		FTOTPPasswordGenerator.setKeySecret(KeySecret);
		FTOTPPasswordGenerator.setPasswordLen(PasswordLen);
		FTOTPPasswordGenerator.setTimeInterval(TimeInterval);
		FTOTPPasswordGenerator.setHashAlgorithm(AHashAlgorithm);
		result = FTOTPPasswordGenerator.generatePassword(AExpectedTime).equals(Password);
		if (!result && (FDelta > 0) && (FDelta >= 1))
		{
			do
			{
				DeltaTime++;
				if (FTOTPPasswordGenerator.generatePassword(SBDateUtils.dateTimeAddSeconds(AExpectedTime, DeltaTime * FTOTPPasswordGenerator.getTimeInterval())).equals(Password))
				{
					result = true;
					break;
				}
				if (FTOTPPasswordGenerator.generatePassword(SBDateUtils.dateTimeAddSeconds(AExpectedTime, -DeltaTime * FTOTPPasswordGenerator.getTimeInterval())).equals(Password))
				{
					result = true;
					break;
				}
			}
			while (!(FDelta <= DeltaTime));
		}
		return result;
		
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateInvoker(Object classType, String methodName, Class[] parametersTypes)
		{
			super(classType, methodName, parametersTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		public final TElTOTPServer invoke(TElOTPUserStorage Storage)
		{
			return (TElTOTPServer)invokeObjectFunc(new Object[]{ Storage });
		}
		
	}

}
