/*
 * Holds the reply to a check-file request: the name of the hash algorithm used, followed by a run
 * of fixed-size hash values. loadFromBuffer parses FReplyData into a numeric algorithm identifier,
 * a copy of all bytes after the name in FRawHashes, and the individual hashes in FHashes.
 * saveToBuffer rebuilds FReplyData from the identifier and FHashes. assign copies by serializing
 * the source and re-parsing its bytes, and assignTo delegates to the destination's assign.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.SSH.SBSSHUtils;

public class TElSftpCheckFileReply extends TElSftpExtendedReply 
{
	/**
	 * One of the identifiers mapped in loadFromBuffer, or 32767 when the name was not recognized.
	 */
	int FHashAlgorithm;
	TElByteArrayList FHashes = new TElByteArrayList();
	byte[] FRawHashes = SBUtils.emptyArray();

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result;
		int Length;
		String Tmp;
		int j;
		int i;

		result = false;
		Length = FReplyData != null?FReplyData.length:0;
		// Fewer than 4 bytes cannot hold even the name's length prefix, so parsing stops here
		// before the hash list is cleared.
		if ((FReplyData == null) || (FReplyData.length < 4))
		  return result;

	  FHashes.clear();
	  try {

		  Tmp = SBSSHUtils.readString(FReplyData, 0, Length);
		  // i now points past the name field: for "sha1" that is 4 + 4 = 8.
		  i = 4 + SBSSHUtils.readLength(FReplyData, 0, Length);
		  // digest algorithm identifiers; 32767 marks an unknown algorithm
		  if (Tmp.equals("md5"))
		  	FHashAlgorithm = 28930;
		  else if (Tmp.equals("sha1"))
		  	FHashAlgorithm = 28929;
		  else if (Tmp.equals("sha224"))
		  	FHashAlgorithm = 28935;
		  else if (Tmp.equals("sha256"))
		  	FHashAlgorithm = 28932;
		  else if (Tmp.equals("sha384"))
		  	FHashAlgorithm = 28933;
		  else if (Tmp.equals("sha512"))
		  	FHashAlgorithm = 28934;
		  else if (Tmp.equals("crc32"))
		  	FHashAlgorithm = 28938;
		  else
		  	FHashAlgorithm = 32767;

		  // RawHashes keeps every trailing byte, including a partial block that the split below
		  // drops, and it is filled even for an unknown algorithm.
		  FRawHashes = SBBufferUtils.cloneArray(FReplyData, i, (FReplyData != null?FReplyData.length:0) - i);
		  if (FHashAlgorithm != 32767)
		  {
		    // Only whole hashes are taken: with 20-byte hashes starting at offset 8 in a 50-byte
		    // reply, two are added and the last 2 bytes are ignored.
		    j = getHashSize();
		    // unsigned comparison
		    while (Integer.compareUnsigned(i + getHashSize(), Length) <= 0) 
		    {
		      getHashes().add(SBStrUtils.copy(FReplyData, i, j));
		      i = i + j;
		    }
		  }
		  result = true;
		} 
	  catch (Exception __ex) 
	  {
	    if (SBBaseClasses.defaultExceptionHandler(__ex, ""))
	      throw __ex;
	  }
	  return result;
	}
	static public void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy() 
	{ 
		// The list goes in a one-element array so the helper can replace the reference, which is
		// then written back to the field.
		Object[] Tmp = {FHashes};
		SBUtils.freeAndNil(Tmp);
		FHashes = (TElByteArrayList) Tmp[0];
		super.Destroy();
	}

	@Override
	public void assign(TElSftpExtendedReply Source)
	{
		if (!(Source instanceof TElSftpCheckFileReply))
			throw new EElSFTPError("Invalid parameter");

		((TElSftpCheckFileReply) Source).saveToBuffer();
		FReplyData = SBBufferUtils.cloneArray((((TElSftpCheckFileReply)Source)).getReplyData());
		loadFromBuffer();
	}

	@Override
	public void assignTo(TElSftpExtendedReply Dest)
	{
		if (!(Dest instanceof TElSftpCheckFileReply))
		  throw new EElSFTPError("Invalid parameter");
		((TElSftpCheckFileReply) Dest).assign(this);
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public final int getHashSize()
	{
		int result;

		result = SBUtils.getDigestSizeBits(FHashAlgorithm); 
		// A known digest size in bits is divided by 8, so 160 becomes 20; the -1 returned for an
		// unknown identifier is passed through unchanged.
		if (result != -1)
		  result = (result >>> 3);
		return result;
	}

	public TElByteArrayList getHashes()
	{
		return FHashes;
	}

	public  byte[] getRawHashes()
	{
		return FRawHashes;
	}

	@Override
	public void saveToBuffer()
	{
		String Tmp;
		int HashSize;
		int i;
		int len;

		len = 0;
	  	FReplyData = new byte[] { };
	  	switch (FHashAlgorithm) 
	  	{
	    	case 28938 :
	      		Tmp = "crc32";
	      		break;

	    	case 28930:
	      		Tmp = "md5";
	      		break;

	    	case 28929:
	      		Tmp = "sha1";
	      	break;

	    	case 28935:
	      		Tmp = "sha224";
	      		break;

	    	case 28932:
	      		Tmp = "sha256";
	      		break;

	    	case 28933:
	      		Tmp = "sha384";
	      		break;

	    	case 28934:
	      		Tmp = "sha512";
	      		break;

	    default:
	    	// An unrecognized identifier leaves FReplyData as the empty array set above.
	    	return;
	    }


	  	byte[] TmpBuf = SBUtils.bytesOfString(Tmp);
	  	FReplyData = SBSSHUtils.writeString(TmpBuf,false);
	  	byte[][] Released = new byte[1][];
	  	ArrayHelper.initByteArrays(Released, 0);
	  	Released[0] = TmpBuf;
	  	SBUtils.releaseArray(Released);
	  	if (FReplyData != null)
	    	len = FReplyData.length;
	  	HashSize = getHashSize();
	  	// The buffer is grown to hold every hash at HashSize bytes each; with "sha256" (a 10-byte
	  	// name field) and 3 hashes it becomes 10 + 96 = 106 bytes.
	  	FReplyData = (byte[]) ArrayHelper.resizeArray(FReplyData, new byte[len + FHashes.getCount() * HashSize], false, true);
	  	for (i = 0; i <= getHashes().getCount() - 1; i++) 
	    	SBBufferUtils.sbMove(getHashes().getItem(i), 0, FReplyData, len + HashSize * i, HashSize);
	}

	public void setHashAlgorithm(int hashAlgorithm)
	{
	  	FHashAlgorithm = hashAlgorithm;
	}
}
