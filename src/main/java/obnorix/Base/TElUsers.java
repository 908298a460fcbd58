/*
 * Keeps an in-memory list of user objects guarded by a shared reader/writer resource, and persists
 * that list to a password-protected file or stream. Saving writes a signature, a random 5-byte
 * seed and the user count, then each user's bytes encrypted with RC4 under a key derived from the
 * password and the seed. Loading reverses this: it clears the list, builds each user through the
 * OnCreateNewUser handler, and hands that user its decrypted bytes. The add, insert, delete, count
 * and get methods take the read or write side of the same resource. lock, writeLock and unlock let
 * a caller hold it across several calls, each paired with one unlock.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElUsers extends TSBBaseObject
{
	
	/**
	 * Four-byte scratch buffer shared by streamReadInt and streamWriteInt; both resize it to
	 * exactly 4 bytes before use.
	 */
	protected byte[] FIntBuffer;
	
	protected String FFileName;
	
	/**
	 * Reader/writer guard around FList: waitToRead or waitToWrite acquires it and done releases
	 * it, and each acquire in this class is matched by done in a finally block.
	 */
	protected TElSharedResource FAccess;
	
	/**
	 * Factory handler that loadFromStream relies on, through doCreateNewUser, to make one user
	 * object per stored record.
	 */
	protected TSBOnCreateNewUserEvent FOnCreateNewUser;
	
	/**
	 * Holds TElCustomUser objects; clear, deleteUser and deleteUserByIndex free a user when taking
	 * it out, lockUser does not.
	 */
	protected ArrayList FList;
	
	/**
	 * Used by the parameterless load, loadFromStream, save and saveToStream; the overloads they
	 * call throw EElUserStorageError while it is null or empty.
	 */
	protected String FFilePassword;
	
	protected boolean FAutoSave;
	
	/**
	 * When true, addUser and insertUser reject a name already present, and deleteUser and
	 * isValidPassword stop at the first name match.
	 */
	protected boolean FUniqueUsernames;
	
	public final void load()
	{
		load(getFileName(), getFilePassword());
	}
	
	public final void loadFromStream(TElStream inStream)
	{
		loadFromStream(inStream, getFilePassword());
	}
	
	public final void save()
	{
		save(getFileName(), getFilePassword());
	}
	
	public final void saveToStream(TElStream outStream)
	{
		saveToStream(outStream, getFilePassword());
	}
	
	/**
	 * If no file exists at aFileName the method returns without error and leaves the current users
	 * untouched; otherwise the stream is freed in finally even when loading throws.
	 */
	public final void load(String aFileName, String aPassword)
	{
		if (SBUtils.fileExists(aFileName))
		{
			TElFileStream tmpStream = new TElFileStream(aFileName, "r", false);
			try
			{
				loadFromStream(tmpStream, aPassword);
			}
			finally
			{
				Object[] o0 = {tmpStream};
				SBUtils.freeAndNil(o0);
				tmpStream = (TElFileStream) o0[0];
			}
		}
	}
	
	/**
	 * Expects the layout written by saveToStream: a little-endian int signature, a 5-byte seed, an
	 * int record count, then for each record an int length followed by that many encrypted bytes.
	 * The password and signature checks run before the write lock and clear, so an empty password
	 * or a wrong file leaves the existing users intact.
	 */
	public final void loadFromStream(TElStream inStream, String aPassword)
	{
		TRC4Context ctx = new TRC4Context();
		byte[] buf = new byte[0];
		byte[] blob = new byte[0];
		byte[] seed = new byte[0];
		int i;
		int sz;
		TElCustomUser curUser;
		if ((aPassword == null) || ((aPassword.length()) == 0))
			throw new EElUserStorageError("Can not load users data. FilePassword not set");
		int i0 = streamReadInt(inStream);
		// file signature
		if (i0 != 131330305)
			throw new EElUserStorageError("Invalid users file");
		// Everything from clear onward runs under the write lock, so readers never see a
		// half-loaded list.
		FAccess.waitToWrite();
		try
		{
			clear();
			// Starts at 1024 bytes and is grown when a record is larger, never shrunk, so later
			// smaller records reuse it.
			buf = (byte[]) ArrayHelper.setLength(buf, new byte[1024], false, true);
			seed = (byte[]) ArrayHelper.setLength(seed, new byte[5], false, true);
			byte[][] o1 = new byte[1][];
			ArrayHelper.initArrayElements(o1, 0);
			o1[0] = seed;
			SBStreams.streamRead(inStream, o1, 0, 5);
			seed = o1[0];
			// One RC4 context serves the whole file, so records must be decrypted in exactly the
			// order they were encrypted; reading them out of order would put every later record
			// out of step with the keystream.
			SBRC4.initialize(ctx, deriveKey(aPassword, seed));
			i0 = streamReadInt(inStream);
			// A count of 0 or less makes i1 negative and skips the loop, leaving the list empty;
			// for a count of 3, i runs 0, 1, 2.
			int i1 = i0 - 1;
			if (i1 >= 0)
			{
				i = -1;
				do
				{
					i++;
					sz = streamReadInt(inStream);
					if (((buf != null) ? buf.length : 0) < sz)
						buf = (byte[]) ArrayHelper.setLength(buf, new byte[sz], false, true);
					byte[][] o2 = new byte[1][];
					ArrayHelper.initArrayElements(o2, 0);
					o2[0] = buf;
					SBStreams.streamRead(inStream, o2, 0, sz);
					buf = o2[0];
					// Throws EElUserStorageError when no handler is set; users added before that
					// record stay in the list.
					curUser = doCreateNewUser();
					byte[][] o3 = new byte[1][];
					ArrayHelper.initArrayElements(o3, 0);
					o3[0] = blob;
					decryptBlob(ctx, buf, o3, sz);
					blob = o3[0];
					// buf and blob can be longer than sz after reuse, so sz tells setData how many
					// bytes are valid.
					curUser.setData(blob, sz);
					FList.add(curUser);
				}
				while (i1 > i);
			}
		}
		finally
		{
			FAccess.done();
		}
	}
	
	/**
	 * Saves the user storage to a specific file.
	 * @param aFileName The name of the file to save to.
	 * @param aPassword The password to encrypt storage with.
	 */
	public final void save(String aFileName, String aPassword)
	{
		// Opened with mode "rw"; the stream is freed in finally even when saving throws.
		TElFileStream tmpStream = new TElFileStream(aFileName, "rw", false);
		try
		{
			saveToStream(tmpStream, aPassword);
		}
		finally
		{
			Object[] o5 = {tmpStream};
			SBUtils.freeAndNil(o5);
			tmpStream = (TElFileStream) o5[0];
		}
	}
	
	/**
	 * A new random seed on each save gives a different derived key, and so different ciphertext,
	 * even for the same password and users. Users are written in list order under the read lock,
	 * and loadFromStream restores them in that order.
	 */
	public final void saveToStream(TElStream outStream, String aPassword)
	{
		TRC4Context ctx = new TRC4Context();
		byte[] ibuf = new byte[0];
		byte[] obuf = new byte[0];
		byte[] seed = new byte[0];
		int i;
		int sz;
		
		TElCustomUser currentUser;
		if ((aPassword == null) || ((aPassword.length()) == 0))
			throw new EElUserStorageError("Can not save users data. FilePassword not set");
		seed = (byte[]) ArrayHelper.setLength(seed, new byte[5], false, true);
		SBRandom.sbRndGenerate(seed, 0, 5);
		SBRC4.initialize(ctx, deriveKey(aPassword, seed));
		FAccess.waitToRead();
		try
		{
			// file signature
			streamWriteInt(outStream, 131330305);
			SBStreams.streamWrite(outStream, seed);
			// The count goes out before any record, so the list must not change during the loop;
			// the read lock held since waitToRead keeps writers out.
			streamWriteInt(outStream, FList.getCount());
			ibuf = (byte[]) ArrayHelper.setLength(ibuf, new byte[1024], false, true);
			obuf = (byte[]) ArrayHelper.setLength(obuf, new byte[1024], false, true);
			int i0 = (FList.getCount()) - 1;
			if (i0 >= 0)
			{
				i = -1;
				sz = 0;
				do
				{
					i++;
					currentUser = (TElCustomUser) FList.getItem(i);
					byte[][] o6 = new byte[1][];
					ArrayHelper.initArrayElements(o6, 0);
					o6[0] = ibuf;
					int[] o7 = {sz};
					currentUser.getData(o6, o7);
					ibuf = o6[0];
					sz = o7[0];
					// The sz reported by getData is treated as the length needed: when ibuf is
					// shorter, it is grown to sz and getData runs again on the same user so the
					// full data lands in the larger buffer.
					if (((ibuf != null) ? ibuf.length : 0) < sz)
					{
						ibuf = (byte[]) ArrayHelper.setLength(ibuf, new byte[sz], false, true);
						currentUser = (TElCustomUser) FList.getItem(i);
						byte[][] o8 = new byte[1][];
						ArrayHelper.initArrayElements(o8, 0);
						o8[0] = ibuf;
						int[] o9 = {sz};
						currentUser.getData(o8, o9);
						ibuf = o8[0];
						sz = o9[0];
						// After the retry, ibuf is trimmed to exactly sz bytes.
						ibuf = (byte[]) ArrayHelper.setLength(ibuf, new byte[sz], false, true);
					}
					streamWriteInt(outStream, sz);
					byte[][] o10 = new byte[1][];
					ArrayHelper.initArrayElements(o10, 0);
					o10[0] = obuf;
					// The shared context carries on from the previous record, matching the order
					// decryption follows in loadFromStream.
					encryptBlob(ctx, ibuf, o10, sz);
					obuf = o10[0];
					SBStreams.streamWrite(outStream, obuf, 0, sz);
				}
				while (i0 > i);
			}
		}
		finally
		{
			FAccess.done();
		}
	}
	
	/**
	 * clear frees each user first, then the list and the guard are freed; the guard goes last
	 * because clear still needs it.
	 */
	@Override
	public void Destroy()
	{
		clear();
		Object[] o11 = {FList};
		SBUtils.freeAndNil(o11);
		FList = (ArrayList) o11[0];
		Object[] o13 = {FAccess};
		SBUtils.freeAndNil(o13);
		FAccess = (TElSharedResource) o13[0];
		super.Destroy();
	}
	
	public void addUniversalUser(TElUniversalUser aUser)
	{
		// empty here; subclasses may override
	}
	
	/**
	 * The duplicate check runs before the write lock is taken, and FOwner is set before the add.
	 * When the check throws, nothing changes and aUser keeps its old owner.
	 */
	public final void addUser(TElCustomUser aUser)
	{
		if (FUniqueUsernames && userWithNameExist(aUser.getName()))
			throw new EElUserStorageError("User already exists");
		aUser.FOwner = this;
		this.writeLock();
		try
		{
			FList.add(aUser);
		}
		finally
		{
			this.unlock();
		}
	}
	
	/**
	 * Frees every user before emptying the list, so references obtained earlier through getUser
	 * must not be used after clear, loadFromStream or Destroy.
	 */
	public final void clear()
	{
		FAccess.waitToWrite();
		try
		{
			int i0 = (FList.getCount()) - 1;
			if (i0 >= 0)
			{
				int i = -1;
				do
				{
					i++;
					((TElCustomUser) FList.getItem(i)).Free();
				}
				while (i0 > i);
			}
			FList.clear();
		}
		finally
		{
			FAccess.done();
		}
	}
	
	/**
	 * Grows blob[0] to at least sz bytes when it is shorter and never shrinks it; the one-element
	 * array lets the caller receive a replaced array. Only the first sz bytes of buf are
	 * processed.
	 */
	public final void decryptBlob(TRC4Context ctx, byte[] buf, byte[][] blob, int sz)
	{
		if (((blob[0] != null) ? blob[0].length : 0) < sz)
			blob[0] = (byte[]) ArrayHelper.setLength(blob[0], new byte[sz], false, true);
		byte[][] o0 = new byte[1][];
		ArrayHelper.initArrayElements(o0, 0);
		o0[0] = blob[0];
		SBRC4.decrypt(ctx, buf, o0, sz);
		blob[0] = o0[0];
	}
	
	/**
	 * i moves on only when nothing is removed, because removeAt shifts the next user into slot i.
	 * With unique names on, the loop stops after the first match; otherwise every user with a
	 * matching name is freed and removed. No match is not an error.
	 */
	public final void deleteUser(String aUsername)
	{
		this.writeLock();
		try
		{
			int i = 0;
			while (true)
			{
				if (!((FList.getCount()) > i))
					break;
				if (SBStrUtils.stringEquals((((TElCustomUser) FList.getItem(i)).getName()), aUsername, true))
				{
					((TElCustomUser) FList.getItem(i)).Free();
					FList.removeAt(i);
					if (FUniqueUsernames)
						break;
				}
				else
				{
					i++;
				}
				
			}
		}
		finally
		{
			this.unlock();
		}
	}
	
	/**
	 * The user is freed before its slot is removed, so the caller must not use that object
	 * afterwards.
	 */
	public final void deleteUserByIndex(int index)
	{
		this.writeLock();
		try
		{
			((TElCustomUser) FList.getItem(index)).Free();
			FList.removeAt(index);
		}
		finally
		{
			this.unlock();
		}
	}
	
	/**
	 * Hashes the UTF-8 password bytes followed by the seed with SHA-1 and keeps the first 16 of
	 * the 20 digest bytes as the RC4 key. Example: password "abc" gives 3 bytes, and with a 5-byte
	 * seed that makes 8 input bytes; the 20-byte digest is cut to 16. The same password and seed
	 * always give the same key, which is why the seed is stored in the file.
	 */
	public final byte[] deriveKey(String password, byte[] seed)
	{
		TMessageDigest160 digest = new TMessageDigest160();
		byte[] buf;
		byte[] result = new byte[0];
		buf = SBStrUtils.strToUTF8(password);
		SBSHA.hashSHA1(SBBufferUtils.sbConcatArrays(buf, seed)).fpcDeepCopy(digest);
		result = (byte[]) ArrayHelper.setLength(result, new byte[16], false, true);
		buf = SBBufferUtils.digestToByteArray160(digest);
		SBBufferUtils.sbMove(buf, 0, result, 0, ((result != null) ? result.length : 0));
		return result;
	}
	
	/**
	 * Checks that the handler's method record has a target before invoking it. The constructor
	 * installs an empty handler, so this throws until setOnCreateNewUser supplies one. The method
	 * is public and non-final, so a subclass can override it to build users without a handler.
	 */
	public TElCustomUser doCreateNewUser()
	{
		if ((FOnCreateNewUser.method.method) == null)
			throw new EElUserStorageError("Can not create new user. Use OnCreateNewUser to create proper user class");
		return FOnCreateNewUser.invoke();
	}
	
	/**
	 * Same buffer handling as decryptBlob, but through SBRC4.encrypt; saveToStream calls it once
	 * per user with the one context for the whole file.
	 */
	public final void encryptBlob(TRC4Context ctx, byte[] buf, byte[][] blob, int sz)
	{
		if (((blob[0] != null) ? blob[0].length : 0) < sz)
			blob[0] = (byte[]) ArrayHelper.setLength(blob[0], new byte[sz], false, true);
		byte[][] o0 = new byte[1][];
		ArrayHelper.initArrayElements(o0, 0);
		o0[0] = blob[0];
		SBRC4.encrypt(ctx, buf, o0, sz);
		blob[0] = o0[0];
	}
	
	/**
	 * Read under the read lock; once the lock is released, the number can be outdated if another
	 * thread adds or removes users.
	 */
	public final int getCount()
	{
		int result = 0;
		FAccess.waitToRead();
		try
		{
			result = FList.getCount();
		}
		finally
		{
			FAccess.done();
		}
		return result;
	}
	
	public String getFileName()
	{
		return FFileName;
	}
	
	public String getFilePassword()
	{
		String result = null;
		result = FFilePassword;
		return result;
	}
	
	/**
	 * Returns a new TSBOnCreateNewUserEvent filled by fpcDeepCopy, not the stored field; to change
	 * the handler, call setOnCreateNewUser.
	 */
	public TSBOnCreateNewUserEvent getOnCreateNewUser()
	{
		TSBOnCreateNewUserEvent result = null;
		result = new TSBOnCreateNewUserEvent();
		FOnCreateNewUser.fpcDeepCopy(result);
		return result;
	}
	
	public boolean getUniqueUsernames()
	{
		boolean result = false;
		result = FUniqueUsernames;
		return result;
	}
	
	/**
	 * The lock covers only the lookup; the returned user stays in the list and can later be freed
	 * by clear or a delete.
	 */
	public final TElCustomUser getUser(int index)
	{
		TElCustomUser result = null;
		FAccess.waitToRead();
		try
		{
			result = (TElCustomUser) FList.getItem(index);
		}
		finally
		{
			FAccess.done();
		}
		return result;
	}
	
	public final TElCustomUser getUsers(int index)
	{
		TElCustomUser result = null;
		result = getUser(index);
		return result;
	}
	
	public void insertUniversalUser(int index, TElUniversalUser newUser)
	{
		// empty here; subclasses may override
	}
	
	/**
	 * Same duplicate rule and owner assignment as addUser, but the user goes in at index, and
	 * FAccess is taken directly, which is what writeLock does.
	 */
	public final void insertUser(int index, TElCustomUser newUser)
	{
		if (FUniqueUsernames && userWithNameExist(newUser.getName()))
			throw new EElUserStorageError("User already exists");
		newUser.FOwner = this;
		FAccess.waitToWrite();
		try
		{
			FList.insert(index, newUser);
		}
		finally
		{
			FAccess.done();
		}
	}
	
	/**
	 * Returns true at the first user whose name matches and whose isValidPassword accepts
	 * aPassword; the early return still runs finally, so the read lock is released. With unique
	 * names on, a failed password on the first match ends the search; otherwise other users of the
	 * same name are tried. An empty list gives false.
	 */
	public final boolean isValidPassword(String aUserId, String aPassword)
	{
		boolean result = false;
		this.lock();
		try
		{
			int i0 = (FList.getCount()) - 1;
			if (i0 >= 0)
			{
				int i = -1;
				do
				{
					i++;
					if (SBStrUtils.stringEquals((((TElCustomUser) FList.getItem(i)).getName()), aUserId, true))
					{
						if (((TElCustomUser) FList.getItem(i)).isValidPassword(aPassword))
						{
							result = true;
							return result;
						}
						if (FUniqueUsernames)
							break;
					}
				}
				while (i0 > i);
			}
		}
		finally
		{
			this.unlock();
		}
		return result;
	}
	
	/**
	 * Read side of FAccess; pair each lock or writeLock with exactly one unlock, as the callers
	 * here do in finally blocks.
	 */
	public final void lock()
	{
		FAccess.waitToRead();
	}
	
	/**
	 * Takes the user out of the list without freeing it and clears its owner. unlockUser puts it
	 * back through addUser, so it lands at the end of the list and the duplicate-name check
	 * applies again.
	 */
	public final void lockUser(TElCustomUser toLock)
	{
		FAccess.waitToWrite();
		try
		{
			FList.remove(toLock);
			toLock.FOwner = null;
		}
		finally
		{
			FAccess.done();
		}
	}
	
	public void setFileName(String value)
	{
		FFileName = value;
	}
	
	public void setFilePassword(String value)
	{
		FFilePassword = value;
	}
	
	/**
	 * Copies value into the existing FOnCreateNewUser rather than replacing the field; a null
	 * value throws NullPointerException.
	 */
	public void setOnCreateNewUser(TSBOnCreateNewUserEvent value)
	{
		value.fpcDeepCopy(FOnCreateNewUser);
	}
	
	public void setUniqueUsernames(boolean value)
	{
		FUniqueUsernames = value;
	}
	
	// reads a little-endian 32-bit integer
	public final int streamReadInt(TElStream stream)
	{
		int result = 0;
		int i;
		if ((FIntBuffer == null) || (FIntBuffer.length != 4))
			FIntBuffer = (byte[]) ArrayHelper.setLength(FIntBuffer, new byte[4], false, true);
		byte[][] o0 = new byte[1][];
		ArrayHelper.initArrayElements(o0, 0);
		o0[0] = FIntBuffer;
		SBStreams.streamRead(stream, o0, 0, 4);
		FIntBuffer = o0[0];
		// Example: bytes 01 02 00 00 give 1 + (2 << 8) = 513. A top byte of 0x80 or more sets the
		// sign bit, so such values come back negative.
		i = FIntBuffer[0] & 0xff;
		i = i + ((FIntBuffer[1] & 0xff) << 8);
		i = i + ((FIntBuffer[2] & 0xff) << 16);
		i = i + ((FIntBuffer[3] & 0xff) << 24);
		result = i;
		return result;
	}
	
	// writes a little-endian 32-bit integer
	public final void streamWriteInt(TElStream stream, int val)
	{
		if ((FIntBuffer == null) || (FIntBuffer.length != 4))
			FIntBuffer = (byte[]) ArrayHelper.setLength(FIntBuffer, new byte[4], false, true);
		// Example: 513 is written as 01 02 00 00; the mask and unsigned shift on the top byte let
		// negative values round-trip through streamReadInt.
		FIntBuffer[0] = (byte) (val & 0xff);
		FIntBuffer[1] = (byte) (((val & 0xff00) >>> 8 & 0xff));
		FIntBuffer[2] = (byte) (((val & 0xff0000) >>> 16 & 0xff));
		FIntBuffer[3] = (byte) (((val & 0xff000000) >>> 24 & 0xff));
		SBStreams.streamWrite(stream, FIntBuffer);
	}
	
	public final void unlock()
	{
		FAccess.done();
	}
	
	public final void unlockUser(TElCustomUser toUnlock)
	{
		addUser(toUnlock);
	}
	
	public void updateUniversalUser(int index, TElUniversalUser updatedValue)
	{
		// empty here; subclasses may override
	}
	
	/**
	 * Linear scan that takes no lock of its own; addUser and insertUser call it before acquiring
	 * the write lock. It uses the same stringEquals comparison as deleteUser and isValidPassword.
	 */
	public final boolean userWithNameExist(String aUserName)
	{
		boolean result = false;
		int i = 0;
		while (true)
		{
			if (!((FList.getCount()) > i))
				break;
			if (SBStrUtils.stringEquals((((TElCustomUser) FList.getItem(i)).getName()), aUserName, true))
			{
				result = true;
				break;
			}
			i++;
		}
		return result;
	}
	
	public final void writeLock()
	{
		FAccess.waitToWrite();
	}
	
	/**
	 * The handler starts empty, so loading any record fails in doCreateNewUser until one is set.
	 * FFilePassword starts null, so save throws until setFilePassword is called, and so does load
	 * when the file exists.
	 */
	public TElUsers()
	{
		super();
		FOnCreateNewUser = new TSBOnCreateNewUserEvent();
		FAccess = new TElSharedResource();
		FList = new ArrayList();
		FFileName = "Users.dat";
		FUniqueUsernames = false;
	}
}
