/*
 * Base for SSH authentication handlers: subclasses supply the signature, key blob and
 * key-selection logic, while this class links each handler to a container. setSSHClass keeps that
 * link two-way by removing the handler from its old container and adding it to the new one.
 * doKeyValidate and getSSH2Params both go through the container's control, so a container must be
 * set before either is called.
 */
package obnorix.SSH;

import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public abstract class TElSSHAuthHandler extends TSBBaseObject
{
 	
	protected IElSSHAuthHandlerContainer FSSHClass;

	public abstract byte[] calculateServerSignature(TElSSHKey Key,byte[] SessionID) ;
	
	public final void doKeyValidate(TElSSHKey Key, TSBBoolean isOK)
	{
		FSSHClass.getControl().doKeyValidate(Key, isOK);
	}
	
	public abstract int findKeyByAlgorithm(TElSSHCustomKeyStorage KeyStorage,int Algorithms) ;
	public abstract int getAlgorithmFromClientKexDHReply(byte[] a_Packet) ;
	public abstract byte[] getKeyBlob(TElSSHKey Key) ;
	
	public final TSSH2Params getSSH2Params()
	{
		TSSH2Params result = new TSSH2Params();
		// Returns a deep copy, so changes to the result do not reach the control's SSH2
		// parameters.
		FSSHClass.getControl().FSSH2Params.fpcDeepCopy(result);
		return result;
	}
	
	public IElSSHAuthHandlerContainer getSSHClass()
	{
		return FSSHClass;
	}
	public abstract int hashAlgFromKey(TElSSHKey Key) ;
	public abstract TElSSHKey keyBlobToKey(String Algorithm,byte[] Blob) ;
	
	public abstract boolean serverValidateClientSignature(byte[] Signature,byte[] keyblob,byte[] text,
		byte[] session_id,TSBBoolean isOK) ;
	
	public final void setSSHClass(IElSSHAuthHandlerContainer Value)
	{
		// Setting the same container again does nothing, so the handler is never added to a
		// container twice.
		if (FSSHClass != Value)
		{
			if (FSSHClass != null)
				FSSHClass.removeAuthHandler(this);
			
			FSSHClass = Value;
			
			if (FSSHClass != null)
				FSSHClass.addAuthHandler(this);
		}
	}
	
	public abstract boolean validateServerSignature(int keyAlg,byte[] Signature,byte[] KeyBlob,byte[] data,int dwSize,int[] dwKeyAlg,String[] cSignerCertId) ;
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
		// nothing to init so far
	}
}
