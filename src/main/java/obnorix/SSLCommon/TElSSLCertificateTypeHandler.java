package obnorix.SSLCommon;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TSBBaseObject;

/**
 * Base for handlers of one certificate type. A handler registers itself with at most one container
 * through setSSLClass.
 */
public abstract class TElSSLCertificateTypeHandler extends TSBBaseObject
{
	protected int FKeyIndex;
	protected IElSSLCertificateHandlerContainer FSSLClass;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
     Initializes typed constants; this class has none.
     */ 
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
     Returns the type of certificate handled by the handler.
     */ 
	public abstract TElSSLCertificateType getCertificateType();
	
	/**
     The number of key materials handled by the handler.
     */ 
	public abstract int getKeyCount() ;
	
	/**
     The index of the key material used for authentication.
     */ 
	public int getKeyIndex() 
	{ 
		return FKeyIndex; 
	}
	
	/**
     Returns the key material used for authentication.
     */ 
	public abstract TElKeyMaterial getKeyMaterial();
	
	/**
     Returns the public key algorithm.
     */ 
	public abstract int getPublicKeyAlgorithm();
	
	/**
     Returns the size of the public key.
     */ 
	public abstract int getPublicKeySize();
	
	/**
     Pointer to the TElSSlClass instance.
     */ 
	public IElSSLCertificateHandlerContainer getSSLClass()
	{
		return FSSLClass;
	}
	
	/**
     Sets the index of the key material to be used for authentication.
     */ 
	public void setKeyIndex(int Value)
	{
		FKeyIndex = Value;
	}
	
	/**
     Pointer to the TElSSlClass instance.
     */ 
	public final void setSSLClass(IElSSLCertificateHandlerContainer value)
	{
		// Assigning the current container again does nothing. The old container drops this handler
		// before the field changes, and the new one is told only afterwards, so no container keeps
		// a handler that points elsewhere. Passing null only detaches.
		if (FSSLClass != value)
		{
			if (FSSLClass != null) {
				FSSLClass.removeCertTypeHandler(this);
			}

			FSSLClass = value;

			if (FSSLClass != null) {
				FSSLClass.addCertTypeHandler(this);
			}
		}
	}
	
	/**
     Validates the peer's key material.
     */ 
	public abstract boolean validateRemoteCert(byte []Data, int DataLen);
	
	/**
     Creates key materials to pass to the peer, if required.
     */ 
	public abstract int getDataForRemote(int CurrentState, TSBKeyExchangeAlgorithm KeyExchAlgorithm, 
		byte [][]Data, int Capacity);
	
	/**
     Extracts key materials from the peer message.
     */ 
	public abstract void getRemoteKeyMaterial(byte []Data, int CurrentState, int [] PKType,
		int [] PKWYCount, TElKeyMaterial [] KeyMaterial);
}
