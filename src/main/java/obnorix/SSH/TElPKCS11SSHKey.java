/*
 * Represents an SSH key whose material lives in a PKCS#11 session, identified by a key ID and by
 * public and private object handles; it always reports itself as not extractable. update rebuilds
 * the derived fields (format, subject, comment and the RSA or DSA public values) from the session
 * objects and the key material, then regenerates the SSH blob. It therefore needs the session,
 * handles and material to be set before it runs. copy passes the session, ID and handles on to
 * another instance of this class.
 */
package obnorix.SSH;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TSBObject;
import obnorix.PKI.TElPKCS11Object;
import obnorix.PKI.TElPKCS11PrivateKeyObject;
import obnorix.PKI.TElPKCS11PublicKeyObject;
import obnorix.PKI.TElPKCS11SessionInfo;

public class TElPKCS11SSHKey extends TElSSHKey
{
 	
	protected TElPKCS11SessionInfo FSession;
	protected byte[] FKeyID;
	protected long FPubHandle;
	protected long FPrivHandle;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	public TElPKCS11SSHKey()
	{
		super();
		// Key material starts null, and Destroy frees it only when it has been set.
		FKeyMaterial = null;
	}
	public static void fpc_init_typed_consts_helper()
	{
		// nothing to init so far
	}
	
	@Override
	public void Destroy()
	{
		if (FKeyMaterial != null)
		{
			Object[] tempVar0 = new Object[] {  FKeyMaterial  };
			SBUtils.freeAndNil(tempVar0);
			FKeyMaterial = (TElPublicKeyMaterial)tempVar0[0];
		}
		byte[][] tempVar1 = new byte[][] { null };
		ArrayHelper.clear(tempVar1, 0);
		tempVar1[0] = FKeyID;
		SBUtils.releaseArray(tempVar1);
		FKeyID = tempVar1[0];
		super.Destroy();
	}
	@Override
	public void clear()
	{
		// Resets the PKCS#11 fields along with the base ones; a handle of 0 means update looks up
		// no object for it.
		super.clear();
		FSession = null;
		FKeyID = SBUtils.emptyArray();
		FPubHandle = 0;
		FPrivHandle = 0;
	}
	@Override
	public TElSSHKey clone()
	{
		TSBObject Dest = new TSBObject();
		TElPKCS11SSHKey result;
		result = new TElPKCS11SSHKey();
		TSBObject.assign((Object)result).fpcDeepCopy(Dest);
		this.copy(Dest);
		return result;
	}
	
	@Override
	public void copy(TSBObject Dest)
	{
		TElSSHKey Dst;
		
		if (Dest.value == null)
			Dest.value = new TElSSHKey();
		
		Dst = (TElSSHKey)Dest.value;
		// copy requires Dest.value to hold a TElPKCS11SSHKey; any other type raises
		// EElSSHKeyStorageError.
		if (!(Dst instanceof TElPKCS11SSHKey))
			throw new EElSSHKeyStorageError("Incompatible key object type");
		
		// Base fields are copied first; the destination then shares the same session reference and
		// the same key ID array (not a copy), and gets the handle values.
		super.copy(Dest);
		
		((TElPKCS11SSHKey)Dst).FSession = FSession;
		((TElPKCS11SSHKey)Dst).FKeyID = FKeyID;
		((TElPKCS11SSHKey)Dst).FPubHandle = FPubHandle;
		((TElPKCS11SSHKey)Dst).FPrivHandle = FPrivHandle;
	}
	
	@Override
	public TElSSHKey createObjectInstance()
	{
		TElPKCS11SSHKey result;
		result = new TElPKCS11SSHKey();
		return result;
	}
	
	@Override
	public boolean getIsExtractable()
	{
		boolean result;
		// Always false, whatever the session or handles hold.
		result = false;
		return result;
	}
	public byte[] getKeyID()
	{
		return FKeyID;
	}
	@Override
	public void intSetAlgorithm(int Value)
	{
		super.intSetAlgorithm(Value);
		
	}
	@Override
	public void intSetIsPrivate(boolean Value)
	{
		super.intSetIsPrivate(Value);
		
	}
	@Override
	public void intSetKeyMaterial(TElPublicKeyMaterial Value)
	{
		
		super.intSetKeyMaterial(Value);
		
	}
	
	public final void update()
	{
		TElPKCS11Object Obj;
		
		// These fields are reset first, so a zero handle or a handle that does not resolve to a
		// key object leaves the subject and comment empty.
		FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
		FSubject = SBUtils.emptyArray();
		FComment = SBUtils.emptyArray();
		
		if (FPubHandle != 0)
		{
			Obj = FSession.getObjectByHandle(FPubHandle);
			if (Obj instanceof TElPKCS11PublicKeyObject)
			{
				FSubject = ((TElPKCS11PublicKeyObject)Obj).getSubject();
				FComment = SBStrUtils.strToUTF8(((TElPKCS11PublicKeyObject)Obj).getObjectLabel());
			}
		}
		
		// The private key object is checked after the public one, so when both handles resolve,
		// its subject and label replace the public object's.
		if (FPrivHandle != 0)
		{
			Obj = FSession.getObjectByHandle(FPrivHandle);
			if (Obj instanceof TElPKCS11PrivateKeyObject)
			{
				FSubject = ((TElPKCS11PrivateKeyObject)Obj).getSubject();
				FComment = SBStrUtils.strToUTF8(((TElPKCS11PrivateKeyObject)Obj).getObjectLabel());
			}
		}
		
		// Only RSA and DSA material fill public values here; for any other material these fields
		// keep their previous contents.
		if (FKeyMaterial instanceof TElRSAKeyMaterial)
		{
			FRSAPublicExponent = SBBufferUtils.cloneArray(((TElRSAKeyMaterial)FKeyMaterial).getPublicExponent());
			FRSAPublicModulus = SBBufferUtils.cloneArray(((TElRSAKeyMaterial)FKeyMaterial).getPublicModulus());
		}
		else
		if (FKeyMaterial instanceof TElDSAKeyMaterial)
		{
			FDSSP = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)FKeyMaterial).getP());
			FDSSQ = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)FKeyMaterial).getQ());
			FDSSG = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)FKeyMaterial).getG());
			FDSSY = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)FKeyMaterial).getY());
		}
		
		// Runs last so the blob is built from the fields set above.
		regenerateSSHBlob();
	}

}
