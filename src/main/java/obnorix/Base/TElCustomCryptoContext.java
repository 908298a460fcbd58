/*
 * Declares the abstract contract for a crypto operation context: subclasses report and change the
 * algorithm class, algorithm, mode, padding, and key, block and digest sizes, hold named
 * byte-array properties, estimate output size and clone themselves for a pipeline parameter set.
 * The only state kept here is FProvider, which getCryptoProvider and getProvider both return
 * unchanged.
 */
package obnorix.Base;

public abstract class  TElCustomCryptoContext extends TSBBaseObject
{
    /**
     * This class never assigns it, so both getters return null unless a subclass sets it.
     */
    protected TElCustomCryptoProvider FProvider;
    public abstract long estimateOutputSize(long InputSize);

    public abstract int getAlgorithmClass();
    public abstract int getAlgorithm();
    public abstract int getMode();
    public abstract int getPadding();
    public abstract int getKeySize();
    public abstract int getBlockSize();
    public abstract int getDigestSize();
    public abstract byte[] getContextProp(byte[]  aName, byte[]  aDefault);

    public static void fpc_init_typed_consts_helper()
	{
	}

    public TElCustomCryptoProvider getCryptoProvider() {   return FProvider; }

    public abstract void setContextProp(byte[]  aName, byte[]  AValue);
    public abstract void setPadding(int aValue);
    public abstract void setMode(int aValue);
    public abstract void setKeySize(int aValue);
    public abstract void setBlockSize(int aValue);
    public abstract void setDigestSize(int aValue);

    public abstract TElCustomCryptoContext clone(TElCPParameters APipelineParams);

	public TElCustomCryptoProvider getProvider()
	{
		return FProvider;
	}

    static {
        fpc_init_typed_consts_helper();
    }
    
}
