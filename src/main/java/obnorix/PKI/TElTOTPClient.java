/*
 * Produces time-based one-time passwords by pushing the client's key secret, password length, hash
 * algorithm and time interval into a TElTOTPPasswordGenerator and asking it for the password at a
 * given moment. The no-argument getPassword uses the current UTC time. Every generation first
 * passes the license check, and Destroy frees the generator. create dispatches by reflection to
 * create__fpcvirtualclassmethod__ on the given class, which here builds a client from a key secret
 * and a length.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElTOTPClient extends TElOTPClient
{
    protected int FTimeInterval;
    /**
     * Reused across calls; it stays null until the first getPassword when the client was not built
     * from a key secret.
     */
    TElTOTPPasswordGenerator FTOTPPasswordGenerator;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public final String getPassword()
    {
        String result = "";
        result = getPassword(SBDateUtils.utcNow());
        return result;
    }
    
    @Override
    public void Destroy()
    {
        // Frees the generator through a one-slot array and reads the slot back, so the field
        // reflects what freeAndNil leaves there.
        Object[] os = {FTOTPPasswordGenerator};
        SBUtils.freeAndNil(os);
        FTOTPPasswordGenerator = (TElTOTPPasswordGenerator) os[0];
        super.Destroy();
    }
    
    public final String getPassword(Date ParamDateTime)
    {
        String result = "";
        // A license key that is set but does not include the checked package makes generation fail
        // with EElLicenseError before any password is computed.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(0x01))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        // All current settings are pushed into the generator on every call, so setter changes take
        // effect on the next password. Only the KeySecret constructor creates the generator up
        // front; for the other constructors it is created here on first use.
        if (FTOTPPasswordGenerator == null)
            FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(FKeySecret, FPasswordLen);
        FTOTPPasswordGenerator.setKeySecret(FKeySecret);
        FTOTPPasswordGenerator.setPasswordLen(FPasswordLen);
        FTOTPPasswordGenerator.setHashAlgorithm(FHashAlgorithm);
        FTOTPPasswordGenerator.setTimeInterval(FTimeInterval);
        result = FTOTPPasswordGenerator.generatePassword(ParamDateTime);
        return result;
    }
    
    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }
    
    public int getTimeInterval()
    {
        return FTimeInterval;
    }
    
    public void setHashAlgorithm(int Value)
    {
        FHashAlgorithm = Value;
    }
    
    public void setTimeInterval(int Value)
    {
        FTimeInterval = Value;
    }
    
    //  Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElTOTPClient create(Class _self, byte[] KeySecret, int PasswordLen) throws ClassNotFoundException
    {
        CreateInvoker Invoker = new CreateInvoker();
        // Class.forName("[B") yields the byte[] class, so the reflective lookup matches the
        // (Class, byte[], int) signature; this lookup is why create declares
        // ClassNotFoundException.
        Class ByteArrayClass = Class.forName("[B");
        new CreateInvoker(_self, "create__fpcvirtualclassmethod__", 
        new Class[]{Class.class, ByteArrayClass, int.class}).fpcDeepCopy(Invoker);
        return Invoker.invoke(KeySecret, PasswordLen);
    }
    public static TElTOTPClient create__fpcvirtualclassmethod__(
    Class _self, byte[] KeySecret, int PasswordLen)
    {
        TElTOTPClient result = null;
        result = new TElTOTPClient(KeySecret, PasswordLen);
        return result;
    }
    
    //  Initialization
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Does not create the generator; getPassword does that on first use.
     */
    public TElTOTPClient()
    {
    }
    
    public TElTOTPClient(TSBBaseObject AOwner)
    {
        super(AOwner);
    }
    
    public TElTOTPClient(byte[] KeySecret, int PasswordLen)
    {
        super(KeySecret, PasswordLen);
        // These defaults are set only by this constructor: the hash algorithm code and an interval
        // of 30. Both are pushed into the generator on each getPassword and can be changed through
        // the setters.
        FHashAlgorithm = 29441;
        FTimeInterval = 30;
        FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(KeySecret, PasswordLen);
    }
    
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord Method)
        {
            super(Method);
        }
        
        public CreateInvoker(Object Target, String MethodName, Class[] ParamTypes)
        {
            super(Target, MethodName, ParamTypes);
        }
        
        public CreateInvoker()
        {
        }
        
        public final TElTOTPClient invoke(byte[] KeySecret, int PasswordLen)
        {
            return (TElTOTPClient) invokeObjectFunc(new Object[]{KeySecret, PasswordLen});
        }
    }
}
