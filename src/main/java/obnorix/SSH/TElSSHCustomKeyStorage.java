/*
 * Abstract base for SSH key storages. Subclasses implement adding, removing, finding and counting
 * keys, and loading or saving public keys through a file name, an InputStream or OutputStream, or
 * a TElStream. The class itself creates a shared resource in its constructor and frees it in
 * Destroy. It also holds a crypto provider manager, which it only stores and returns.
 */
package obnorix.SSH;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElSSHCustomKeyStorage extends TSBBaseObject
{
 	
	/**
	 * Owned by this storage: created in the constructor and freed in Destroy before the base class
	 * is destroyed.
	 */
	protected TElSharedResource FSharedResource;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	public abstract void add(TElSSHKey AKey) ;
	public abstract void clear() ;
	public abstract int getCount() ;
	
	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}
	
	public abstract TElSSHKey getKey(int Index) ;
	public abstract int indexOf(TElSSHKey AKey) ;
	
	public abstract int loadPublic(InputStream stream,int formats) ;
	
	public abstract int loadPublic(String FileName) ;
	
	public abstract int loadPublic(TElStream stream,int formats) ;
	
	public abstract void remove(int Index) ;
	public abstract int savePublic(OutputStream stream) throws IOException ;
	
	public abstract int savePublic(String FileName) ;
	public abstract int savePublic(TElStream stream) ;
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		// Stored as given, with no check or copy; null is accepted.
		FCryptoProviderManager = Value;
	}
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		Object[] tempVar0 = new Object[] {  FSharedResource  };
		SBUtils.freeAndNil(tempVar0);
		FSharedResource = (TElSharedResource)tempVar0[0];
		super.Destroy();
	}
	public TElSSHCustomKeyStorage()
	{
		super();
		FSharedResource = new TElSharedResource();
		
	}
	public static void fpc_init_typed_consts_helper()
	{
		// nothing to init so far
	}
}
