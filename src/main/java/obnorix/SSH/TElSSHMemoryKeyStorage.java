/*
 * Keeps SSH public keys in an in-memory list guarded by the inherited FSharedResource lock, with a
 * write lock for add, clear and remove and a read lock for count and lookup. Loading reads a whole
 * stream into a byte array, splits it into lines with readLine, parses each non-empty line as a
 * public key and stores a copy through add. Saving writes each stored key in OpenSSH format ended
 * by CRLF. The InputStream, OutputStream and file-name overloads wrap their source in a memory or
 * file stream and delegate to the TElStream versions, and keys in the list are freed on removal,
 * clear and Destroy.
 */
package obnorix.SSH;

import app.crypto.support.ArrayHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;

public class TElSSHMemoryKeyStorage extends TElSSHCustomKeyStorage {
	/**
	 * Holds the stored key copies; entries enter only through add and are freed when they leave
	 * the list.
	 */
	ArrayList FList = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// Skips leading CR/LF bytes, then returns the bytes up to the next CR/LF;
	// nRead[0] receives the total number of bytes consumed.
	public static final byte[] readLine(SBSSHKeyStorageLoadPublicNestedVars state, byte[] arrBuffer, int nOffset, int nRemaining, int[] nRead) {	
		int tmp = 0;
		
		nRead[0] = 0;
		
		// Leading CR and LF bytes are all skipped, so CRLF endings and blank lines do not yield
		// lines of their own; for the bytes \r\nAB\r this loop consumes 2 bytes.
		while (nRemaining > 0 && ((tmp = arrBuffer[nOffset] & 0xff) == 10 || tmp == 13)) {
			nOffset++;
			nRemaining--;
			nRead[0]++;
		}

		int nLen = 0;
		int nPos = nOffset;
		// Collects bytes up to the next CR or LF without consuming it; for \r\nAB\r nRead ends at
		// 4 and the trailing \r is skipped on the next call.
		while (nRemaining > 0 && (tmp = arrBuffer[nPos] & 0xff) != 10 && tmp != 13) {
			nLen++;
			nPos++;
			nRemaining--;
			nRead[0]++;
		}
		
		// return cloned buffer
		return SBBufferUtils.cloneArrayPtr(arrBuffer, nOffset, nLen);
	}


	@Override
	public void Destroy() {
		// clear runs first so every key in the list is freed before the list itself.
		clear();
		Object[] os = {FList};
		// freeAndNil takes an array slot so it can null it, and the slot is copied back into
		// FList.
		SBUtils.freeAndNil(os);
		FList = (ArrayList) os[0];
		super.Destroy();
	}

	@Override
	public void add(TElSSHKey pubkey) {		
		if (pubkey != null) {
			FSharedResource.waitToWrite();
			try {
				TSBObject tmpObj = new TSBObject();
				// The list receives the object left in tmpObj after pubkey.copy, not pubkey
				// itself, so the caller keeps and frees its own key, as loadPublic does.
				TElSSHKey tmpKey = pubkey.createObjectInstance();
				tmpKey.setCryptoProviderManager(FCryptoProviderManager);
				TSBObject.assign((Object) tmpKey).fpcDeepCopy(tmpObj);
				pubkey.copy(tmpObj);
				TElSSHKey k = (TElSSHKey)(tmpObj.value);
	            FList.add_2(k);
			} finally {
				FSharedResource.done();
			}
		}
	}

	@Override
	public void clear() {
		FSharedResource.waitToWrite();
		try {
			// Removes from the front one entry at a time so each key is freed after it leaves the
			// list; null entries are just dropped.
			while (FList.getCount() > 0) {
	
		        TElSSHKey k = (TElSSHKey)FList.getItem(0);
		        FList.removeAt(0);
		        if (k != null)
		        	SBUtils.freeAndNil(new Object[] {k});
			}
		} finally {
			FSharedResource.done();
		}
	}

	@Override
	public int getCount() {
		FSharedResource.waitToRead();
		try {
			return FList.getCount();
		} finally {
			FSharedResource.done();
		}
	}

	@Override
	public TElSSHKey getKey(int index) {
		FSharedResource.waitToRead();
		try {
			// An index at or past the count returns null instead of raising, and the returned key
			// stays owned by the list.
			if (FList.getCount() <= index)
				return null;
	
			return (TElSSHKey)FList.getItem(index);
		} finally {
			FSharedResource.done();
		}
	}

	@Override
	public int indexOf(TElSSHKey key) {
		int result;
		byte[] keyfp;
		byte[] keyfpSHA1;
		byte[] fp;
		byte[] fpSHA1;
		byte[][] tmpArr;
		
		boolean cond1;
		boolean cond2;

		result = -1;
		
		fp = new byte[0];
		fpSHA1 = new byte[0];
		
		// A match needs both the MD5 and the SHA-1 fingerprint to equal a stored key's; the first
		// such index is returned, or -1 if none match.
		keyfp = SBBufferUtils.digestToBinary128(key.getFingerprintMD5());
		keyfpSHA1 = SBBufferUtils.digestToBinary160(key.getFingerprintSHA1());
		
		// getCount and getKey each take the read lock on their own, so the lock is not held across
		// the whole scan.
		for (int i = 0, stop1 = getCount() - 1; i <= stop1; i++) {
            fp = SBBufferUtils.digestToBinary128(getKey(i).getFingerprintMD5());
            fpSHA1 = SBBufferUtils.digestToBinary160(getKey(i).getFingerprintSHA1());
            
			cond1 = SBBufferUtils.compareContent(keyfp, fp);
			cond2 = SBBufferUtils.compareContent(keyfpSHA1, fpSHA1);

			if (cond1 && cond2) {
				result = i;
				break;
			}
		}

		// wipe temporary buffers
		tmpArr = new byte[1][];
		ArrayHelper.initArrays(tmpArr, 0);
		tmpArr[0] = keyfp;
		SBUtils.releaseArray(tmpArr);
		tmpArr = new byte[1][];
		ArrayHelper.initArrays(tmpArr, 0);
		tmpArr[0] = keyfpSHA1;
		SBUtils.releaseArray(tmpArr);
		tmpArr = new byte[1][];
		ArrayHelper.initArrays(tmpArr, 0);
		tmpArr[0] = fp;
		SBUtils.releaseArray(tmpArr);
		tmpArr = new byte[1][];
		ArrayHelper.initArrays(tmpArr, 0);
		tmpArr[0] = fpSHA1;
		SBUtils.releaseArray(tmpArr);
		return result;
	}

	@Override
	public void remove(int index) {
		FSharedResource.waitToWrite();
		try {
			// An index at or past the count is ignored; a removed key is freed.
			if (FList.getCount() > index) {
	
		        TElSSHKey k = (TElSSHKey)FList.getItem(index);
		        FList.removeAt(index);
		        if (k != null)
		        	SBUtils.freeAndNil(new Object[] {k});
			}
		} finally {
			FSharedResource.done();
		}
	}

	@Override
	public int loadPublic(InputStream input, int size) {
		TElMemoryStream MemStream;

		// Loads with size 0, which reads every byte remaining in the memory stream.
		MemStream = new TElMemoryStream(input);
		try {
			return loadPublic(MemStream, 0);
		} finally {
			SBUtils.freeAndNil(new Object[] {MemStream});
		}
	}

	@Override
	public int savePublic(OutputStream output) throws IOException {
		int result;
		TElMemoryStream MemStream;

		MemStream = new TElMemoryStream();
		try {
			result = savePublic(MemStream);
			MemStream.setPosition(0L);
			// Only the first getSize bytes of the memory buffer are written to output.
			output.write(SBUtils.byteArrayToJByteArray(MemStream.getBuffer()), 0, (int)MemStream.getSize());
			return result;
		} finally {
			SBUtils.freeAndNil(new Object[] {MemStream});
		}
	}

	@Override
	public int loadPublic(String filename) {
		int result;
		result = 0;
		try {
			TElFileStream MemStream;
			MemStream = new TElFileStream(filename, "r", true);
			try {
				result = loadPublic(MemStream, 0);
			} finally {
				SBUtils.freeAndNil(new Object[] {MemStream});
			}
		}
		catch (Exception E) {
			// The exception is rethrown only if the default handler asks for it; otherwise the
			// result becomes 3331.
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			result = 3331;
		}
		return result;
	}

	@Override
	public int savePublic(String filename) {
		int result;
		result = 0;
		try {
			TElFileStream MemStream;
			MemStream = new TElFileStream(filename, "rw", false);
			try {
				result = savePublic(MemStream);
			} finally {
				SBUtils.freeAndNil(new Object[] {MemStream});
			}
		} catch (Exception E) {
			// Same handling as in loading: rethrow if the handler asks, else return 3331.
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			} 
			result = 3331;
		}
		return result;
	}

	@Override
	public int loadPublic(TElStream stream, int size) {
		int res;
		int loadRes;
		byte[] Buffer;
		byte[] line;
		byte[][] tmpArr;
		TElSSHKey key;
		byte[] tmpStorage = new byte[0];
		byte[] tmpBuf = new byte[0];
		SBSSHKeyStorageLoadPublicNestedVars state = new SBSSHKeyStorageLoadPublicNestedVars();

		// A size of 0 means read all bytes remaining in the stream; otherwise exactly size bytes
		// are allocated and requested.
		tmpBuf = (byte[])ArrayHelper.resize(tmpStorage, new byte[(size == 0) ? (int)SBStreams.streamBytesRemaining(stream) : size], false, true);
			
		stream.read(tmpBuf, 0, tmpBuf != null ? tmpBuf.length : 0);
		Buffer = (byte[])(tmpBuf);
			
		res = 0;
		line = new byte[0];
		int nPos = 0;
		int nWritten = 0;
		while (nPos < (Buffer != null ? Buffer.length : 0)) {
			int[] i_nRead = new int[] {nWritten};
			
			// nPos advances by everything readLine consumed, line breaks included; while bytes
			// remain at least one is consumed, so the loop always ends.
			line = readLine(state, Buffer, nPos, (Buffer != null ? Buffer.length : 0) - nPos, i_nRead);
			nWritten = i_nRead[0];
			i_nRead = null;
			nPos += nWritten;
			
			if (line == null || line.length <= 0)
				continue;
	
	        try {
	        	key = new TElSSHKey();
	        	try {
					key.setCryptoProviderManager(FCryptoProviderManager);
		        	// A line that fails to parse does not stop loading; the last non-zero parse
		        	// result is returned, or 0 if every line loaded, and since add stores its own
		        	// copy the parsed key is always freed here.
		        	loadRes = key.loadPublicKey(line, line.length);
					if (loadRes != 0)
						res = loadRes;
					else
						add(key);
	        	} finally {
	        		SBUtils.freeAndNil(new Object[] {key});
	        	}
	        } catch (Exception E) {
				// Exceptions from one line are swallowed unless the handler asks for a rethrow,
				// and loading continues with the next line.
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					throw E;
	        }
		}

		tmpArr = new byte[1][];
		ArrayHelper.initArrays(tmpArr, 0);
		tmpArr[0] = Buffer;
		SBUtils.releaseArray(tmpArr);
		tmpArr = new byte[1][];
		ArrayHelper.initArrays(tmpArr, 0);
		tmpArr[0] = line;
		SBUtils.releaseArray(tmpArr);
		return res;
	}


	@Override
	public int savePublic(TElStream stream) {
		TSBInteger l;
		int i;
		int stop;
		TElSSHKey key;
		byte[] buf;
		byte[][] tmpArr;
		l = new TSBInteger();
		buf = new byte[0];
		for (i = 0, stop = getCount() - 1; i <= stop; i++) {
	        key = this.getKey(i);
			// A clone is used so switching to kfOpenSSH leaves the stored key's format unchanged.
			key = key.clone_2(); 
			try {
		        key.setKeyFormat(TSBSSHKeyFormat.kfOpenSSH);
				TSBInteger.assign(0).fpcDeepCopy(l);
		        // first call only reports the required size in l
		        key.savePublicKey(buf, l, TSBEOLMarker.emCRLF);
		        // The buffer is grown to the size the first call reported; the second call fills
		        // it, and l bytes are written only when it returns 0.
		        buf = (byte[])(ArrayHelper.resize(buf, new byte[TSBInteger.assign(l)], false, true));
		        if (key.savePublicKey(buf, l, TSBEOLMarker.emCRLF) == 0) {
		            stream.write(buf, 0, TSBInteger.assign(l));
		        }
			} finally {
				SBUtils.freeAndNil(new Object[] {key});
			}
		}
		tmpArr = new byte[1][];
		ArrayHelper.initArrays(tmpArr, 0);
		tmpArr[0] = buf;
		SBUtils.releaseArray(tmpArr);
		// Always returns 0; keys whose second save call fails are skipped without changing the
		// result.
		return 0;
	}
}
