/*
 * Generates one-time passwords from a secret key with the library's TOTP and HOTP clients. Key,
 * password length and start time are shared fields. resetDefaults sets an empty key, a length of 8
 * and an empty start time, and it runs at construction and in reset5, so a key must be set before
 * generating. Each generator checks the key and length, builds a new client per call, and passes
 * library failures through throwWrapped.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.PKI.TElHOTPClient;
import obnorix.PKI.TElTOTPClient;

public final class OtpGenerator extends ConfigPropertyHandler  {
	@Override
	public final void reset5() throws ClassNotFoundException {
		super.reset5();
		resetDefaults();
	}
    public final void resetDefaults()
    {
        secretKey = SBUtils.emptyArray();
        passwordLength = 8;
        startTime = SBDateUtils.emptyDateTime();
    }
	public byte[] secretKey;
	
	@Override
	public final void setProperty(String name, String value) {
		super.setProperty(name, value);
	}

	@Override
	public final String getProperty(String name) {
		return super.getProperty(name);
	}

	public int passwordLength;

	public Date startTime;
	
	public final void setPasswordLength(int value)
    {    
        passwordLength = value;
    }
    public final void resetTime(String v)
    {
        startTime = ValueUtils.parseDateTime("");
    }

	public OTPClientEvents listener;

	public final String generateTotp(int timeStep, String hashAlg)
	{
		if (secretKey == null || (secretKey).length == 0)
			ValueUtils.throwHexError(0x100002, "Key secret is empty");

		if (passwordLength <= 0)
			ValueUtils.throwHexError(0x100002, "The password length is not set or is negative");

		TElTOTPClient OTP = new TElTOTPClient(secretKey, passwordLength);
        Throwable error = null;
		String pass = null;
        try
        {
    		// The algorithm name is turned into the library's hash id. timeStep sets the interval
    		// length.
    		OTP.setHashAlgorithm(HashCodes.hashIdOf(hashAlg));
    		OTP.setTimeInterval(timeStep);
    		try
    		{
    			// With an empty start time the no-argument getPassword is used; otherwise the
    			// password is computed for startTime.
    			if (SBDateUtils.isEmptyDateTime(startTime))
    				pass = OTP.getPassword();
    			else
    				pass = OTP.getPassword(startTime);
    		}
    		catch (Exception ex)
    		{
    			CodeUtils.throwWrapped(ex);
    			pass = null;
    		}
        }
        catch (Throwable ex)
        {
        	// Catches every throwable, including the OperationException raised by throwWrapped, so
        	// that it can be rethrown unchanged below.
        	error = ex;
        }
		if (error != null) {
			throw sneakyThrow(error);
		}
		return pass;
	}

	public final String generateHotp(int counter)
	{        
		if (secretKey == null || (secretKey).length == 0)
			ValueUtils.throwHexError(0x100002, "Key secret is empty");

		if (passwordLength <= 0)
			ValueUtils.throwHexError(0x100002, "The password length is not set or is negative");

		TElHOTPClient OTP = new TElHOTPClient(secretKey, passwordLength);
        Throwable error = null;
		String pass = null;
        try
        {
	        try
	        {
	        	// For HOTP the password depends on the key, the length and this counter, so equal
	        	// inputs give the same password.
	        	pass = OTP.getPassword(counter);
	        }
	        catch (Exception ex)
	        {
	        	CodeUtils.throwWrapped(ex);
	    		pass = null;
	        }
        }
        catch (Throwable ex)
        {
        	error = ex;
        }
		if (error != null) {
			throw sneakyThrow(error);
		}
		return pass;
	}

	public OtpGenerator(Object initOwner, Object initListener) {
		super(initOwner, initListener);
		// listener is set only when the owner implements OTPClientEvents.
		if (initOwner instanceof OTPClientEvents) {
			listener = (OTPClientEvents)(initOwner instanceof OTPClientEvents ? (OTPClientEvents)initOwner : null);
		}
		resetDefaults();
        // The shared RetrieverRegistry instance is initialized after the defaults are set, on
        // every construction.
        RetrieverRegistry.getInstance().ensureInitialized();
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Same erased cast as in CodeUtils, which lets checked throwables leave generateTotp and
		// generateHotp undeclared.
		throw (T) thrown;
	}
}
