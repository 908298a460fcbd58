/*
 * Holds a salt, an encrypted verifier and its encrypted hash, and reads or writes them back to
 * back with no length prefixes. loadFromStream sizes each array to 16 bytes and fills it, failing
 * on a short read. saveToStream writes whatever lengths the arrays currently have, so values given
 * to the setters are emitted at their own length, even if that is not 16. The getters return the
 * stored arrays themselves.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfoV1 extends TElOfficeBinaryObject 
{ 
	byte[] FSalt;
	byte[] FEncryptedVerifier;
	byte[] FEncryptedVerifierHash;

	static
		 {
		fpc_init_typed_consts_helper();
    }

 
public TElOfficeEncryptionInfoV1() 
{
			super();
			FSalt = new byte[0];
			FEncryptedVerifier = new byte[0];
			FEncryptedVerifierHash = new byte[0];
		
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public  void  Destroy()
 {
			// Each array is released through a one-element holder so releaseArray can replace the
			// reference, and the result is stored back in the field.
			byte[][] au2Data = new byte[1][];
			ArrayHelper.initByteArrays(au2Data, 0);
			au2Data[0] = FSalt;
			SBUtils.releaseArray(au2Data);
			FSalt = au2Data[0];
			byte[][] au2Data1 = new byte[1][];
			ArrayHelper.initByteArrays(au2Data1, 0);
			au2Data1[0] = FEncryptedVerifier;
			SBUtils.releaseArray(au2Data1);
			FEncryptedVerifier = au2Data1[0];
			byte[][] au2Data2 = new byte[1][];
			ArrayHelper.initByteArrays(au2Data2, 0);
			au2Data2[0] = FEncryptedVerifierHash;
			SBUtils.releaseArray(au2Data2);
			FEncryptedVerifierHash = au2Data2[0];
			super.Destroy();
		
}

public byte[] getEncryptedVerifier() {
			return FEncryptedVerifier;
	
}

public byte[] getEncryptedVerifierHash() {
			return FEncryptedVerifierHash;
	
}

public byte[] getSalt() {
			return FSalt;
	
}

@Override
public  void  loadFromStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			// The field is resized to 16 bytes and filled. If, say, only 10 bytes remain, the read
			// returns fewer than 16 and loading stops with an error. The order salt, verifier,
			// hash must match saveToStream.
			if (Stream.read(FSalt = (byte[])(ArrayHelper.resizeArray(FSalt, (new byte[16]), false, true)), 0, 16) != 16)
			{
				throw new EElOfficeReadError(733954, "Failed to read value");
			}
			if (Stream.read(FEncryptedVerifier = (byte[])(ArrayHelper.resizeArray(FEncryptedVerifier, (new byte[16]), false, true)), 0, 16) != 16)
			{
				throw new EElOfficeReadError(733954, "Failed to read value");
			}
			if (Stream.read(FEncryptedVerifierHash = (byte[])(ArrayHelper.resizeArray(FEncryptedVerifierHash, (new byte[16]), false, true)), 0, 16) != 16)
			{
				throw new EElOfficeReadError(733954, "Failed to read value");
			}
		
}

@Override
public  void  saveToStream(TElStream Stream)
 {
			if (Stream == null)
			{
				throw new EElOfficeWriteError(733956, "No Stream Available");
			}
			// A null array is written with length 0.
			Stream.write(FSalt, 0, (FSalt == null ? 0 : FSalt.length));
			Stream.write(FEncryptedVerifier, 0, (FEncryptedVerifier == null ? 0 : FEncryptedVerifier.length));
			Stream.write(FEncryptedVerifierHash, 0, (FEncryptedVerifierHash == null ? 0 : FEncryptedVerifierHash.length));
		
}

public final void setEncryptedVerifier(byte[] value) {
			FEncryptedVerifier = (byte[])(SBBufferUtils.cloneArray(value));
	
}

public final void setEncryptedVerifierHash(byte[] value) {
			FEncryptedVerifierHash = (byte[])(SBBufferUtils.cloneArray(value));
	
}

public final void setSalt(byte[] value) {
			FSalt = (byte[])(SBBufferUtils.cloneArray(value));
	
}

}
