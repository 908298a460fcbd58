/*
 * Keeps a list of user credentials and moves it to and from TElUniversalUsers containers through
 * streams, files, byte arrays, hex text and per-user data. authRealm, useSaltedPasswords, tempPath
 * and the list's uniqueNames are exposed as named properties and applied when users are created or
 * loaded. Every add and load writes to userList. currentList is only ever assigned userList here
 * and is re-pointed at it wherever it is found null. checkCredentials matches a user name plus a
 * byte value against the stored secrets.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUniversalUsers;

public final class UserStore extends ConfigPropertyHandler {
	public UserManagerEvents callback;

	public String authRealm;

	public boolean useSaltedPasswords;

	public String tempPath;

	/**
	 * The list every add and load method writes to; it is final, so reset clears it rather than
	 * replacing it.
	 */
	public final UserCollection userList;

	/**
	 * getUserData reads users from this list while the other methods write to userList, so both
	 * must refer to the same list.
	 */
	public UserCollection currentList;

	public UserStore(final Object host, final Object config) {
		super(host, config);
		// callback stays null unless the host is a UserManagerEvents.
		if (host instanceof UserManagerEvents) callback = (UserManagerEvents) host;
		userList = new UserCollection();
		currentList = userList;
		resetState();
	}

	@Override()
	public final void reset() throws ClassNotFoundException {
		super.reset();
		resetState();
	}

	/**
	 * Clears the users and restores the defaults: salted passwords on, with empty temp path and
	 * realm. reset runs it after the base reset.
	 */
	public final void resetState() {
		AuthHelper.clearState(userList);
		useSaltedPasswords = true;
		tempPath = "";
		authRealm = "";
	}

	@Override()
	public final void setProperty(final String name, final String value) {
		// Names are compared ignoring case, and any unmatched name falls through to the base
		// handler.
		if (SBStrUtils.stringEquals(name, "UniqueUsernames", true)) {
			userList.setUniqueNames(TypeConverter.parseBoolean(value));
		} else if (SBStrUtils.stringEquals(name, "UseSaltedPasswords", true)) {
			useSaltedPasswords = TypeConverter.parseBoolean(value);
		} else if (SBStrUtils.stringEquals(name, "TempPath", true)) {
			tempPath = value;
		} else if (SBStrUtils.stringEquals(name, "AuthRealm", true)) {
			authRealm = value;
		} else {
			super.setProperty(name, value);
		}
	}

	@Override()
	public final String getProperty(final String name) {
		String value;

		if (SBStrUtils.stringEquals(name, "UniqueUsernames", true)) {
			// Booleans are reported as "True" or "False".
			value = userList.uniqueNames ? "True" : "False";
		} else if (SBStrUtils.stringEquals(name, "UseSaltedPasswords", true)) {
			value = useSaltedPasswords ? "True" : "False";
		} else if (SBStrUtils.stringEquals(name, "TempPath", true)) {
			value = tempPath;
		} else if (SBStrUtils.stringEquals(name, "AuthRealm", true)) {
			value = authRealm;
		} else {
			value = super.getProperty(name);
		}

		return value;
	}

	public final int addUser(final String name) {
		UserCredentials src;
		UserCollection owner;

		if (currentList == null) {
			AuthHelper.clearState(userList);
			currentList = userList;
		}

		src = new UserCredentials();
		// A new user takes the salting and realm settings in force when it is created.
		src.user.setUseSaltedPasswords(useSaltedPasswords);
		src.user.setAuthRealm(authRealm);
		owner = src.owner;
		// a user that already belongs to a list may only be renamed if that list allows it
		if (owner != null && !owner.namesEditable) ValueUtils.throwHexError(1048584, "Cannot change username");
		src.user.setName(name);
		return userList.add(src);
	}

	public final void loadUsers(final InputStream stream, final String password, final boolean clearExisting) {
		TElStream instream;
		TElUniversalUsers uu;
		int count;
		Throwable cause;
		UserCredentials nu;
		TElCustomUser user;

		if (clearExisting) {
			AuthHelper.clearState(userList);
		}

		if (currentList == null) {
			currentList = userList;
		}

		// With no tempPath the input goes through a memory stream; otherwise it goes through a
		// temporary-file stream under tempPath.
		if (SBStrUtils.stringIsEmpty(tempPath)) {
			instream = new TElMemoryStream(stream);
		} else {
			instream = new TElTempFileStream(tempPath, stream);
		}

		uu = new TElUniversalUsers();

		try {
			// The container gets the uniqueness and realm settings before it loads, so both apply
			// while entries are read.
			uu.setUniqueUsernames(userList.uniqueNames);
			uu.setAuthRealm(authRealm);
			uu.loadFromStream(instream, password);
			count = uu.getCount();

			for (int i = 0; i <= count - 1; i++) {
				// Only TElUniversalUser entries are copied, and other user types are skipped.
				if ((uu.getUsers(i) instanceof TElUniversalUser)) {
					nu = new UserCredentials();
					user = uu.getUsers(i);
					nu.setUser((!(user instanceof TElUniversalUser) ? null : (TElUniversalUser) user));
					userList.add(nu);
				}
			}

			cause = null;
		} catch (final Throwable localCause) {
			// The failure is held so the input stream is closed before it is rethrown.
			cause = localCause;
		}

		instream.close();
		if (cause != null) throw sneakyThrow(cause);
	}

	public final void loadUsersFromFile(final String fileName, final String password, final boolean clearExisting) {
		TElUniversalUsers uu;
		int count;

		if (clearExisting) {
			AuthHelper.clearState(userList);
		}

		if (currentList == null) {
			currentList = userList;
		}

		uu = new TElUniversalUsers();

		try {
			uu.setUniqueUsernames(userList.uniqueNames);
			uu.setAuthRealm(authRealm);
			// This variant loads by file name and password set on the container, with no stream
			// for this class to close.
			uu.setFileName(fileName);
			uu.setFilePassword(password);
			uu.load();
			count = uu.getCount();

			for (int i = 0; i <= count - 1; i++) {
				if ((uu.getUsers(i) instanceof TElUniversalUser)) {
					final UserCredentials nu;
					final TElCustomUser user;

					nu = new UserCredentials();
					user = uu.getUsers(i);
					nu.setUser((!(user instanceof TElUniversalUser) ? null : (TElUniversalUser) user));
					userList.add(nu);
				}
			}
		} catch (final Throwable cause) {
			throw sneakyThrow(cause);
		}
	}

	public final void loadUsersFromBytes(final String password, final byte[] buffer, final boolean clearExisting) {
		TElMemoryStream ms;
		TElUniversalUsers uu;
		Throwable cause;
		int count;

		if (clearExisting) {
			AuthHelper.clearState(userList);
		}

		if (currentList == null) {
			currentList = userList;
		}

		ms = new TElMemoryStream();

		try {
			// A null buffer writes zero bytes. The position is reset to 0 so the container reads
			// from the start.
			ms.write(buffer, 0, buffer != null ? buffer.length : 0);
			ms.setPosition(0L);
			uu = new TElUniversalUsers();

			try {
				uu.setUniqueUsernames(userList.uniqueNames);
				// The password is set on the container rather than passed to loadFromStream.
				uu.setFilePassword(password);
				uu.setAuthRealm(authRealm);
				uu.loadFromStream(ms);
				count = uu.getCount();

				for (int i = 0; i <= count - 1; i++) {
					if ((uu.getUsers(i) instanceof TElUniversalUser)) {
						final UserCredentials nu;
						final TElCustomUser user;

						nu = new UserCredentials();
						user = uu.getUsers(i);
						nu.setUser((!(user instanceof TElUniversalUser) ? null : (TElUniversalUser) user));
						userList.add(nu);
					}
				}

				cause = null;
			} catch (final Throwable localCause) {
				cause = localCause;
			}

			if (cause != null) throw sneakyThrow(cause);
		} catch (final Throwable cause2) {
			throw sneakyThrow(cause2);
		}
	}

	public final void saveUsers(final OutputStream stream, final String password) {
		Throwable cause;
		TElStream outStream;
		TElUniversalUsers uu;

		// currentList only gates the save; the exported users always come from userList.
		if (currentList == null) ValueUtils.throwHexError(1048578, "The user list is empty");
		if (SBStrUtils.stringIsEmpty(tempPath)) outStream = new TElMemoryStream(null, stream);
		else outStream = new TElTempFileStream(tempPath, stream);
		uu = new TElUniversalUsers();

		try {
			uu.setAuthRealm(authRealm);
			userList.exportTo(uu);
			uu.saveToStream(outStream, password);
			cause = null;
		} catch (final Throwable localCause) {
			cause = localCause;
		}

		// The output stream is closed before any held failure is rethrown.
		outStream.close();
		if (cause != null) throw sneakyThrow(cause);
	}

	public final byte[] exportUsers(final String password) {
		TElUniversalUsers uu;
		byte[] result;
		Throwable cause, cause2;
		TElMemoryStream ms;

		if (currentList == null) ValueUtils.throwHexError(1048578, "The user list is empty");
		uu = new TElUniversalUsers();
		result = null;

		try {
			uu.setAuthRealm(authRealm);
			userList.exportTo(uu);
			ms = new TElMemoryStream();

			try {
				uu.setFilePassword(password);
				uu.saveToStream(ms, password);
				// Rewinding is needed before reading back. result is sized to the whole stream
				// length, so the read copies every saved byte.
				ms.setPosition(0L);
				result = ValueUtils.resizeBytes((int) (ms.getLength()), result);
				ms.read(result, 0, result != null ? result.length : 0);
				cause2 = null;
			} catch (final Throwable localCause) {
				cause2 = localCause;
			}

			if (cause2 != null) throw sneakyThrow(cause2);
			cause = null;
		} catch (final Throwable localCause) {
			cause = localCause;
		}

		if (cause != null) throw sneakyThrow(cause);
		return result;
	}

	public final String getUserData(final int index) {
		final byte[][] userData;
		final int[] dataLen;

		if (currentList == null) ValueUtils.throwHexError(1048578, "The user list is empty");

		// The bounds come from currentList's underlying items, viewed through a LockableList cast.
		if (index < 0 || index >= ((LockableList) (Object) currentList).items.size()) {
			ValueUtils.throwIndexError(index, "User index is out of bounds");
		}

		userData = ValueUtils.resizeByteRows((byte[][]) null);
		userData[0] = ValueUtils.resizeBytes((int) (0), userData[0]);
		dataLen = ValueUtils.resizeInts((int[]) null, 1);
		dataLen[0] = 0;
		// the first call only reports the required length
		currentList.getUser(index).user.getData(userData, dataLen);
		// The buffer is resized to the reported length and the second call fills it. For example,
		// if 40 is reported, a 40-byte buffer is filled and those 40 bytes are turned into a
		// string.
		userData[0] = ValueUtils.resizeBytes((int) (dataLen[0]), userData[0]);
		currentList.getUser(index).user.getData(userData, dataLen);
		return SBBufferUtils.binaryToString(userData[0], 0, dataLen[0]);
	}

	public final int addUserFromData(final String data) {
		TElUniversalUser user;
		byte[] userBytes;
		Throwable cause;
		UserCredentials src;
		int result;

		if (currentList == null) {
			currentList = userList;
		}

		// The hex text is decoded to bytes before any user is built.
		userBytes = ValueUtils.hexToBytes(data);
		result = 0;
		user = new TElUniversalUser();

		try {
			user.setAuthRealm(authRealm);

			try {
				user.setData(userBytes, userBytes != null ? userBytes.length : 0);
			} catch (final Throwable localCause) {
				// Any setData failure is replaced by an "Invalid user data" error, and the
				// original cause is not kept.
				ValueUtils.throwHexError(1048577, "Invalid user data");
			}

			src = new UserCredentials();
			src.setUser(user);
			result = userList.add(src);
			cause = null;
		} catch (final Throwable localCause) {
			cause = localCause;
		}

		if (cause != null) throw sneakyThrow(cause);
		return result;
	}

	public final boolean checkCredentials(final String userName, final byte[] hash) {
		int count;
		byte[] keySecret;
		byte[] sshKey;
		byte[] cert;

		// Only userList is searched, with a case-insensitive name match. A user matches through
		// any non-empty key secret, SSH key or certificate equal to hash. Empty stored values are
		// skipped, and false is returned when no entry matches.
		count = userList.items.size();

		for (int i = 0; i <= count - 1; i++) {
			if (!ValueUtils.equalsIgnoreCaseNullable(userList.getUser(i).user.getName(), userName)) continue;
			keySecret = userList.getUser(i).user.getKeySecret();
			if (keySecret != null && keySecret.length > 0 && SBBufferUtils.compareMem(userList.getUser(i).user.getKeySecret(), hash)) return true;
			sshKey = userList.getUser(i).user.getSSHKey();
			if (sshKey != null && sshKey.length > 0 && SBBufferUtils.compareMem(userList.getUser(i).user.getSSHKey(), hash)) return true;
			cert = userList.getUser(i).user.getCert();
			if (cert != null && cert.length > 0 && SBBufferUtils.compareMem(userList.getUser(i).user.getCert(), hash)) return true;
		}

		return false;
	}

	// Rethrows any throwable without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
