/*
 * Holds an SSH key backed by PGP public and secret key objects. Each import copies the given key
 * into an object owned here, created on first use, then sets the inherited algorithm, format and
 * private flag from it. clear drops both PGP objects after the base reset. copy extends the base
 * copy by pushing those objects into another instance of this class.
 */
package obnorix.PGP.SSH;

import obnorix.Base.TSBObject;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TSBSSHKeyFormat;

public class TElSSHPGPKey extends TElSSHKey	 
{
	
	protected TElPGPPublicKey FPGPPublicKey;
	protected TElPGPSecretKey FPGPSecretKey;
	
	public final void importPGPPublicKey(TElPGPPublicKey key)
	{
		if (FPGPPublicKey == null)
			FPGPPublicKey = new TElPGPPublicKey();
		key.assignTo(FPGPPublicKey);
		// PGP algorithm 17 sets FAlgorithm to 1; every other id sets 0.
		if (FPGPPublicKey.getPublicKeyAlgorithm() != 17)
			FAlgorithm = 0;
		else
			FAlgorithm = 1;
		FKeyFormat = TSBSSHKeyFormat.kfPGP;
		if (FPGPSecretKey == null)
			FIsPrivate = false;
		else
			FIsPrivate = true;
	}
	
	public final void importPGPSecretKey(TElPGPSecretKey key)
	{
		if (FPGPSecretKey == null)
			FPGPSecretKey = new TElPGPSecretKey();
		key.assignTo(FPGPSecretKey);
		if (FPGPSecretKey.getPublicKeyAlgorithm() != 17)
			FAlgorithm = 0;
		else
			FAlgorithm = 1;
		FKeyFormat = TSBSSHKeyFormat.kfPGP;
		// FPGPSecretKey was assigned just above, so this branch always sets FIsPrivate to true.
		if (FPGPSecretKey == null)
			FIsPrivate = false;
		else
			FIsPrivate = true;
	}
	
	public void clear()
	{
		super.clear();
		FPGPPublicKey = null;
		FPGPSecretKey = null;
	}
	
	public void copy(TSBObject dest)
	{
		super.copy(dest);
		// Keys are copied only into a destination of this class. When this side holds no key, the
		// destination's own key is left as it was.
		if (dest.value instanceof TElSSHPGPKey)
		{
			if (FPGPPublicKey != null)
			{
				if (((TElSSHPGPKey)(dest.value)).FPGPPublicKey == null)
					((TElSSHPGPKey)(dest.value)).FPGPPublicKey = new TElPGPPublicKey();
				FPGPPublicKey.assignTo(((TElSSHPGPKey)(dest.value)).FPGPPublicKey);
			}
			if (FPGPSecretKey != null)
			{
				if (((TElSSHPGPKey)(dest.value)).FPGPSecretKey == null)
					((TElSSHPGPKey)(dest.value)).FPGPSecretKey = new TElPGPSecretKey();
				FPGPSecretKey.assignTo(((TElSSHPGPKey)(dest.value)).FPGPSecretKey);
			}
		}
	}
	
	public TElPGPPublicKey getPGPPublicKey()
	{
		return FPGPPublicKey;
	} 
	
	public TElPGPSecretKey getPGPSecretKey()
	{
		return FPGPSecretKey;
	} 
	
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
}
