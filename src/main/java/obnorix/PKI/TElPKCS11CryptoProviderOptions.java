/*
 * Holds the PKCS#11 provider's tunable switches, operation PIN and default RSA public exponent.
 * init sets the defaults and assign copies every setting from another instance of the same type.
 * The getter and setter pairs just read and write the matching field, except the exponent setter,
 * which stores a copy. Nothing here acts on the settings; it only stores and copies them.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElCustomCryptoProviderOptions;

/**
 * This class is responsible for advanced tweaking of PKCS#11 provider settings.
 */
public class TElPKCS11CryptoProviderOptions extends TElCustomCryptoProviderOptions
{
	protected boolean FUseForPublicKeyOperations;
	protected boolean FUseForSymmetricKeyOperations;
	protected boolean FUseForHashingOperations;
	protected boolean FUseForNonPrivateOperations;
	protected boolean FForceUseForIndirectHashingOperations;
	protected boolean FDelayedPublicKeyImport;
	protected boolean FThreadSafe;
	protected boolean FIgnoreReportedSupportedAlgorithms;
	protected boolean FNormalizeSourceLength;
	protected String FOperationPIN;
	/**
	 * Big-endian bytes; init sets the three bytes 01 00 01.
	 */
	protected byte[] FDefRSAPublicExponent;
	protected boolean FAutoDetectStructAlignment;
	protected boolean FCreatePublicKeyObjects;
	protected boolean FSmartKeyImport;


	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static{fpc_init_typed_consts_helper();}


	public boolean getForceUseForIndirectHashingOperations()
		{
			return FForceUseForIndirectHashingOperations;
		}
	public void setForceUseForIndirectHashingOperations(boolean Value)
		{
			FForceUseForIndirectHashingOperations = Value;
		}

	public boolean getAutoDetectStructAlignment()
		{
			return FAutoDetectStructAlignment;
		}
	public void setAutoDetectStructAlignment(boolean Value)
		{
			FAutoDetectStructAlignment = Value;
		}

	public boolean getCreatePublicKeyObjects()
		{
			return FCreatePublicKeyObjects;
		}
	public void setCreatePublicKeyObjects(boolean Value)
		{
			FCreatePublicKeyObjects = Value;
		}

	/**
	 * The default RSA public exponent as a big-endian byte array.
	 * By default it is 01 00 01 (65537 decimal).
	 */
    public byte[] getDefaultRSAPublicExponent()
    {
        return FDefRSAPublicExponent;
    }
	/**
	 * Stores a copy of Value, so later changes to the caller's array do not alter the option.
	 */
	public final void setDefaultRSAPublicExponent(byte[] Value)
	{
		FDefRSAPublicExponent = SBBufferUtils.cloneArray(Value);
	}

	public boolean getDelayedPublicKeyImport()
		{
			return FDelayedPublicKeyImport;
		}
	public void setDelayedPublicKeyImport(boolean Value)
		{
			FDelayedPublicKeyImport = Value;
		}

	public boolean getIgnoreReportedSupportedAlgorithms()
		{
			return FIgnoreReportedSupportedAlgorithms;
		}
	public void setIgnoreReportedSupportedAlgorithms(boolean Value)
		{
			FIgnoreReportedSupportedAlgorithms = Value;
		}

	public boolean getNormalizeSourceLength()
		{
			return FNormalizeSourceLength;
		}
	public void setNormalizeSourceLength(boolean Value)
		{
			FNormalizeSourceLength = Value;
		}

	public boolean getUseForNonPrivateOperations()
		{
			return FUseForNonPrivateOperations;
		}
	public void setUseForNonPrivateOperations(boolean Value)
		{
			FUseForNonPrivateOperations = Value;
		}

	public boolean getUseForHashingOperations()
		{
			return FUseForHashingOperations;
		}
	public void setUseForHashingOperations(boolean Value)
		{
			FUseForHashingOperations = Value;
		}

	public boolean getUseForSymmetricKeyOperations()
		{
			return FUseForSymmetricKeyOperations;
		}
	public void setUseForSymmetricKeyOperations(boolean Value)
		{
			FUseForSymmetricKeyOperations = Value;
		}

	public boolean getUseForPublicKeyOperations()
		{
			return FUseForPublicKeyOperations;
		}
	public void setUseForPublicKeyOperations(boolean Value)
		{
			FUseForPublicKeyOperations = Value;
		}

	public String getOperationPIN()
		{
			return FOperationPIN;
		}
	public void setOperationPIN(String Value)
		{
			FOperationPIN = Value;
		}

	public boolean getSmartKeyImport()
		{
			return FSmartKeyImport;
		}
	public void setSmartKeyImport(boolean Value)
		{
			FSmartKeyImport = Value;
		}

	public boolean getThreadSafe()
		{
			return FThreadSafe;
		}
	public void setThreadSafe(boolean Value)
		{
			FThreadSafe = Value;
		}

	@Override
	public void init()
	{
		super.init();
		FUseForPublicKeyOperations = true;
		FUseForSymmetricKeyOperations = false;
		FUseForHashingOperations = false;
		FUseForNonPrivateOperations = false;
		FForceUseForIndirectHashingOperations = false;
		FDelayedPublicKeyImport = true;
		FThreadSafe = false;
		FIgnoreReportedSupportedAlgorithms = false;
		FNormalizeSourceLength = true;
		FOperationPIN = "";
		// Resizing to exactly three bytes before filling keeps the array at length 3 even if init
		// runs on an instance that already holds a longer exponent.
		FDefRSAPublicExponent = (byte[])ArrayHelper.resizeArray(FDefRSAPublicExponent, new byte[3], false, true);
		FDefRSAPublicExponent[0] = (byte)(1);
		FDefRSAPublicExponent[1] = 0;
		FDefRSAPublicExponent[2] = 1;
		FAutoDetectStructAlignment = false;
		FCreatePublicKeyObjects = true;
		FSmartKeyImport = true;
	}

	@Override
	public void assign(TElCustomCryptoProviderOptions Value)
	{
			super.assign(Value);
			if (Value instanceof TElPKCS11CryptoProviderOptions)
			{
				FUseForPublicKeyOperations = ((TElPKCS11CryptoProviderOptions)Value).FUseForPublicKeyOperations;
				FUseForSymmetricKeyOperations = ((TElPKCS11CryptoProviderOptions)Value).FUseForSymmetricKeyOperations;
				FUseForHashingOperations = ((TElPKCS11CryptoProviderOptions)Value).FUseForHashingOperations;
				FUseForNonPrivateOperations = ((TElPKCS11CryptoProviderOptions)Value).FUseForNonPrivateOperations;
				FForceUseForIndirectHashingOperations = ((TElPKCS11CryptoProviderOptions)Value).FForceUseForIndirectHashingOperations;
				FDelayedPublicKeyImport = ((TElPKCS11CryptoProviderOptions)Value).FDelayedPublicKeyImport;
				FThreadSafe = ((TElPKCS11CryptoProviderOptions)Value).FThreadSafe;
				FIgnoreReportedSupportedAlgorithms = ((TElPKCS11CryptoProviderOptions)Value).FIgnoreReportedSupportedAlgorithms;
				FNormalizeSourceLength = ((TElPKCS11CryptoProviderOptions)Value).FNormalizeSourceLength;
				FOperationPIN = ((TElPKCS11CryptoProviderOptions)Value).FOperationPIN;
				// Cloned so the two options objects never share one exponent array; the PIN string
				// can be shared because Java strings are immutable.
				FDefRSAPublicExponent = SBBufferUtils.cloneArray(((TElPKCS11CryptoProviderOptions)Value).FDefRSAPublicExponent);
				FAutoDetectStructAlignment = ((TElPKCS11CryptoProviderOptions)Value).FAutoDetectStructAlignment;
				FCreatePublicKeyObjects = ((TElPKCS11CryptoProviderOptions)Value).FCreatePublicKeyObjects;
				FSmartKeyImport = ((TElPKCS11CryptoProviderOptions)Value).FSmartKeyImport;
			}
	}
	
}
