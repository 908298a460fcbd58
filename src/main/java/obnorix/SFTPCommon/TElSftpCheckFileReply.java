/*
 * Parses and builds the reply to a file-checksum request: a length-prefixed algorithm name
 * followed by back-to-back hash values of one fixed size. loadFromBuffer turns FReplyData into an
 * integer algorithm code, a copy of every byte after the name, and a list of whole hashes.
 * saveToBuffer rebuilds FReplyData from the code and that list. assign copies another reply by
 * serialising it and re-parsing the bytes here, so both directions must keep the same layout.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpCheckFileReply extends TElSftpExtendedReply  {
	/**
	 * Integer algorithm code, set from the name in loadFromBuffer or by setHashAlgorithm; 32767
	 * marks a name the parser did not recognise.
	 */
	int FHashAlgorithm;
	TElByteArrayList FHashes = new TElByteArrayList();
	byte[] FRawHashes = SBUtils.emptyArray();

	static {
		TElSftpCheckFileReply.fpc_init_typed_consts_helper();
	}

	/**
	 * Returns false without touching the hash list when the data is shorter than a 4-byte length
	 * prefix. It returns true even for an unrecognised name, in which case no hashes are split
	 * out.
	 */
	@Override
	public boolean loadFromBuffer() {
		boolean Result = false;
		int Remaining = 0;
		int hsize = 0;
		int Offset = 0;
		String s = "";
		int archsize = 0;
		archsize = (FReplyData != null ? FReplyData.length : 0);
		if (archsize < 4) {
			return Result;
		}
		FHashes.clear();
		try {
			Offset = 0;
			Remaining = archsize;
			s = SBSSHUtils.readString(FReplyData, Offset, Remaining);
			// Skips the 4-byte length plus the name bytes, so Offset now points at the first hash.
			Offset = Offset + 4 + SBSSHUtils.readLength(FReplyData, Offset, Remaining);
			long sel = 0;
			sel = ArrayHelper.compareStrings(s, "md5");
			if (sel == 0) {
				FHashAlgorithm = 28930;
			}
			else {
				long sel2 = 0;
				switch((String)s) {case "sha1": sel2 = 0; break; case "sha224": sel2 = 1; break; case "sha256": sel2 = 2; break; case "sha384": sel2 = 3; break; case "sha512": sel2 = 4; break; case "crc32": sel2 = 5; break; default: sel2 =  -1; break;}
				if (sel2 == 0) {
					FHashAlgorithm = 28929;
				}
				else if (sel2 == 1) {
					FHashAlgorithm = 28935;
				}
				else if (sel2 == 2) {
					FHashAlgorithm = 28932;
				}
				else if (sel2 == 3) {
					FHashAlgorithm = 28933;
				}
				else if (sel2 == 4) {
					FHashAlgorithm = 28934;
				}
				else if (sel2 == 5) {
					FHashAlgorithm = 28938;
				}
				else {
					FHashAlgorithm = 32767;
				}
			}
			Remaining = (FReplyData != null ? FReplyData.length : 0) - Offset;
			// Everything after the name, including any trailing partial hash, is kept here whether
			// or not the name was recognised.
			FRawHashes = SBUtils.cloneArray(FReplyData, Offset, Remaining);
			if (FHashAlgorithm != 32767) {
				hsize = getHashSize();
				// Example: with a 20-byte hash size and 50 bytes of data behind an 8-byte name
				// field, hashes are read at 8 and 28; the 2 bytes at 48 are short of a full hash
				// and stay only in the raw copy.
				int endIndex = archsize;
				// unsigned comparison: Offset + hash size <= endIndex
				while ((Offset + getHashSize() ^ 0x80000000) <= (endIndex ^ 0x80000000)) {
					getHashes().add(SBStrUtils.copy(FReplyData, Offset, hsize));
					Offset += hsize;
				}
			}
			Result = true;
		}
		catch (Exception e) {
			// defaultExceptionHandler decides whether the error propagates; if it does not, the
			// method reports failure through its false result.
			if (SBBaseClasses.defaultExceptionHandler(e)) {
				throw (RuntimeException)e;
			}
		}
		return Result;
	}


	public static  void fpc_init_typed_consts_helper() {
	}


	@Override
	public void Destroy() {
		// freeAndNil works on a one-element holder, and whatever it leaves there is written back
		// to the field.
		Object[] hashesHolder = {FHashes};
		SBUtils.freeAndNil(hashesHolder);
		FHashes = (TElByteArrayList)hashesHolder[0];
		super.Destroy();
	}

	@Override
	public void assign(TElSftpExtendedReply Source) {
		if (!(Source instanceof TElSftpCheckFileReply)) {
			throw new EElSFTPError("Invalid parameter");
		}
		((TElSftpCheckFileReply)Source).saveToBuffer();
		// The source's saveToBuffer call just before refreshes its FReplyData from its fields, so
		// the copy reflects its current hashes. An unsupported source code yields an empty buffer,
		// and loadFromBuffer then returns early, leaving this object's hashes and code as they
		// were.
		FReplyData = SBUtils.cloneArray(((TElSftpCheckFileReply)Source).getReplyData());
		loadFromBuffer();
	}

	@Override
	public void assignTo(TElSftpExtendedReply Dest) {
		if (!(Dest instanceof TElSftpCheckFileReply)) {
			throw new EElSFTPError("Invalid parameter");
		}
		((TElSftpCheckFileReply)Dest).assign(this);
	}

	public int getHashAlgorithm() {
		int Result = 0;
		Result = FHashAlgorithm;
		return Result;
	}

	/**
	 * Converts the digest size from bits to bytes, e.g. 256 bits gives 32; a -1 from
	 * getDigestSizeBits is passed through unchanged.
	 */
	public final int getHashSize() {
		int Result = 0;
		Result = SBUtils.getDigestSizeBits(FHashAlgorithm);
		if (Result != -1) {
			Result = Result >>> 3;
		}
		return Result;
	}

	public TElByteArrayList getHashes() {
		TElByteArrayList Result = null;
		Result = FHashes;
		return Result;
	}

	public byte[] getRawHashes() {
		byte[] Result = null;
		Result = FRawHashes;
		return Result;
	}

	@Override
	public void saveToBuffer() {
		String alg = "";
		int Remaining = 0;
		int hsize = 0;
		// Cleared first so an unsupported code leaves an empty buffer rather than old data.
		FReplyData = new byte[0];
		// Returns early for any code outside the seven that the mapping below can name.
		switch(FHashAlgorithm) {case 28929:; case 28930:; case 28932:; case 28933:; case 28934:; case 28935:; case 28938: break; default: return;}
		switch(FHashAlgorithm) {case 28929: alg = "sha1"; break; case 28930: alg = "md5"; break; case 28932: alg = "sha256"; break; case 28933: alg = "sha384"; break; case 28934: alg = "sha512"; break; case 28935: alg = "sha224"; break; case 28938: alg = "crc32"; break;}
		byte[] algorithm = SBUtils.bytesOfString(alg);
		// The name is written with its length prefix, matching the 4 + length step that
		// loadFromBuffer skips over.
		FReplyData = SBSSHUtils.writeString(algorithm, false);
		byte[][] algorithmHolder = new byte[1][];
		ArrayHelper.initByteArrays(algorithmHolder, 0);
		algorithmHolder[0] = algorithm;
		SBUtils.releaseArray(algorithmHolder);
		Remaining = (FReplyData != null ? FReplyData.length : 0);
		// Each hash goes at Remaining + I * hsize, e.g. a 10-byte name field and three 32-byte
		// hashes give a 106-byte buffer with the second hash at offset 42. Every list item must
		// hold at least hsize bytes.
		hsize = getHashSize();
		// grow the buffer, keeping the encoded algorithm name in front
		FReplyData = (byte[])ArrayHelper.resizeArray(FReplyData, new byte[FHashes.getCount() * hsize + Remaining], false, true);
		for(int I = 0, stop = getHashes().getCount() - 1; I <= stop; I++) {
			SBUtils.sbMove(getHashes().getItem(I), 0, FReplyData, I * hsize + Remaining, hsize);
		}
	}

	/**
	 * No range check: a code outside the seven named in saveToBuffer makes it produce an empty
	 * buffer.
	 */
	public void setHashAlgorithm(int Value) {
		FHashAlgorithm = Value;
	}
}
