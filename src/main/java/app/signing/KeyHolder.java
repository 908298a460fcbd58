/*
 * Holds one SSH key. Each loading constructor reads the key through a fresh SshKeyManager from a
 * stream, a file or a byte range, using an empty passphrase when none is given, and then stores it
 * through setKey. newInstance and copyFrom let the CloneableState base create and fill copies, and
 * copyFrom also goes through setKey.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.SSH.TElSSHKey;

public final class KeyHolder extends CloneableState {

	/**
	 * Only the no-argument constructor keeps this fresh key; every loading constructor replaces it
	 * through setKey.
	 */
	public TElSSHKey key = new TElSSHKey();

	public KeyHolder() {
	}

	@Override
	public final CloneableState newInstance() {
		return new KeyHolder();
	}

	@Override
	public final void copyFrom(CloneableState x) {
		if (!(x instanceof KeyHolder)) {
			ValueUtils.raiseTypeMismatch();
			// Runs only if raiseTypeMismatch returns, and then throws a NullPointerException.
			throw null;
		}
		setKey(((KeyHolder) x).key);
	}

	public KeyHolder(InputStream inputStream) {
		final SshKeyManager keyManager = new SshKeyManager(null, null);
		keyManager.loadKeyFromStream(inputStream, "");
		setKey(keyManager.getKeyWrapper());
	}

	public KeyHolder(InputStream inputStream, String passphrase) {
		final SshKeyManager loader = new SshKeyManager(null, null);
		loader.loadKeyFromStream(inputStream, passphrase);
		setKey(loader.getKeyWrapper());
	}

	public KeyHolder(String fileName) {
		final SshKeyManager loader = new SshKeyManager(null, null);
		loader.loadKeyFromFile(fileName, "");
		setKey(loader.getKeyWrapper());
	}

	/**
	 * Stores the result of x.clone_2() and not x itself; a null x fails on that call.
	 */
	public final void setKey(TElSSHKey x) {
		if (key != null)
			key = null;
		key = x.clone_2();
	}

	public KeyHolder(String fileName, String passphrase) {
		final SshKeyManager loader = new SshKeyManager(null, null);
		loader.loadKeyFromFile(fileName, passphrase);
		setKey(loader.getKeyWrapper());
	}

	public KeyHolder(byte[] blob, int blobOffset, int blobLength) {
		final SshKeyManager keyManager = new SshKeyManager(null, null);
		// Passes the manager only the blobLength bytes that start at blobOffset, not the whole
		// array.
		keyManager.loadKeyFromBytes(SBBufferUtils.cloneArrayPtr(blob, blobOffset, blobLength), "");
		setKey(keyManager.getKeyWrapper());
	}

	public KeyHolder(byte[] blob, int blobOffset, int blobLength, String passphrase) {
		final SshKeyManager keyManager = new SshKeyManager(null, null);
		keyManager.loadKeyFromBytes(SBBufferUtils.cloneArrayPtr(blob, blobOffset, blobLength), passphrase);
		setKey(keyManager.getKeyWrapper());
	}

}
