/*
 * Opens an encrypted Office document and identifies which of five encryption handler kinds is
 * attached to it. It then checks a password against that handler and writes the decrypted content
 * to a file, to a caller's stream or to an in-memory byte array. decrypt drives the whole run: it
 * calls the inherited openDocument and records the handler's parameters in public fields that
 * getProperty later reports. It loops on requestPassword until the password is accepted or the
 * listener gives up, and finally closes and clears the document and its stream. setDefaults resets
 * the options and runs from the constructor and reset5.
 */
package app.signing;

import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Office.TElOfficeBinaryRC4CryptoAPIEncryptionHandler;
import obnorix.Office.TElOfficeBinaryRC4EncryptionHandler;
import obnorix.Office.TElOfficeOpenXMLAgileEncryptionHandler;
import obnorix.Office.TElOfficeOpenXMLPasswordKeyEncryptor;
import obnorix.Office.TElOfficeOpenXMLStandardEncryptionHandler;
import obnorix.Office.TElOpenOfficeEncryptionHandler;

/**
 * Decrypts encrypted Office documents, asking the listener for a password when needed.
 */
public final class OfficeDecryptor extends OfficeDocumentStream
{
	public int saltSize;

	/**
	 * verifyAgilePassword overwrites this with the spin count of each password key encryptor it
	 * tries; otherwise it keeps the setDefaults value of 100000.
	 */
	public int spinCount;

	public int checksumAlgorithm;

	public int startKeyGenerationAlgorithm;

	public String outputFilename;

	public OutputStream outputStream;

	/**
	 * Filled only when neither outputFilename nor outputStream is set; decrypt replaces it at the
	 * start of every run, so an earlier result never survives a later call.
	 */
	public byte[] decryptedBytes;

	/**
	 * Read again after every listener request, so a handler sees whatever value is here when
	 * requestPassword returns; a null or empty value is never passed to a handler.
	 */
	public String password;

	/**
	 * Zero until decrypt identifies the handler, then 1 to 5 in the order the branches test:
	 * binary RC4, binary RC4 CryptoAPI, OpenXML standard, OpenXML agile, OpenOffice.
	 */
	public int encryptionType;

	public int encryptionAlgorithm;

	public boolean encryptDocumentProperties;

	public boolean hardenedKeyGeneration;

	public int keyLength;

	public int hashAlgorithm;

	public DocumentListener listener;

	@Override
	public final void setProperty(String key, String value)
	{
		super.setProperty(key, value);
	}

	// Asks the listener for a password; the result tells whether to give up when it is still invalid.
	public final boolean requestPassword()
	{
		final DocumentListener local_listener = listener;
		if (local_listener != null)
		{
			// Starts as true, so a listener that leaves the flag alone makes an invalid password
			// end the run at once.
			boolean[] z = {true};
			local_listener.fireDecryptionPasswordNeeded(z);
			return CoreUtils.unboxBoolean(z);
		}
		// Without a listener the answer is always to give up, so decrypt throws on the first
		// invalid password.
		return true;
	}

	public final void decrypt()
	{
		// Setting both outputs is rejected before the document is opened; setting neither sends
		// the result to decryptedBytes.
		if (!CoreUtils.isNullOrEmpty(outputFilename) && outputStream != null)
			CoreUtils.throwOperationError(1048578, "Either output filename or output stream should be specified, but not both");

		this.decryptedBytes = CoreUtils.resizeBytes(0, null);

		TElOfficeBinaryRC4EncryptionHandler rc4h;

		TElOfficeBinaryRC4CryptoAPIEncryptionHandler rc4cah;

		TElOfficeOpenXMLStandardEncryptionHandler xmlsh;

		TElOfficeOpenXMLAgileEncryptionHandler xmlah;

		TElOpenOfficeEncryptionHandler ooeh;

		// Sets the inherited document and documentStream fields used below; the outer finally
		// closes and nulls both, so every call opens the source afresh.
		openDocument();
		try
		{
			traceStep(0, "OfficeDecryptor.AfterOpenDocument.OfficeDocument", document);
			if (listener != null)
				listener.fireNotification("DocumentLoaded", "");

			if (!document.getIsEncrypted())
				CoreUtils.throwOperationError(24117255, "The document is not encrypted");
			if (document.getEncryptionHandler() == null)
				CoreUtils.throwOperationError(24117256, "Unsupported encryption type");

			// autodetect encryption type:
			if (document.getEncryptionHandler() instanceof TElOfficeBinaryRC4EncryptionHandler)
			{
				rc4h = document.getEncryptionHandler() instanceof TElOfficeBinaryRC4EncryptionHandler ? (TElOfficeBinaryRC4EncryptionHandler) (document.getEncryptionHandler()) : null;
				// Both binary RC4 branches record this same fixed algorithm code instead of
				// reading one from the handler.
				encryptionAlgorithm = 28673;
				encryptionType = 1;
				boolean passwordValid = false;

				// A preset password is tried once before any listener request; an empty one goes
				// straight to the loop.
				if ((password != null) && (password.length() > 0))
				{
					rc4h.setPassword(password);
					passwordValid = rc4h.isPasswordValid();
				}

				// Trace with no listener and a wrong preset password: passwordValid is false,
				// requestPassword returns true, the same password fails again, and yesNo being
				// true throws Invalid password. A listener that sets the flag to false keeps the
				// loop asking.
				while (!passwordValid)
				{
					boolean yesNo = requestPassword();
					if ((password != null) && (password.length() > 0))
					{
						rc4h.setPassword(password);
						passwordValid = rc4h.isPasswordValid();
					}

					if ((!passwordValid) && yesNo)
						CoreUtils.throwOperationError(24117257, "Invalid password");
				}
			}
			else if (document.getEncryptionHandler() instanceof TElOfficeBinaryRC4CryptoAPIEncryptionHandler)
			{
				rc4cah = document.getEncryptionHandler() instanceof TElOfficeBinaryRC4CryptoAPIEncryptionHandler ? (TElOfficeBinaryRC4CryptoAPIEncryptionHandler) (document.getEncryptionHandler()) : null;
				encryptionAlgorithm = 28673;
				encryptionType = 2;
				keyLength = rc4cah.getKeyLength();
				encryptDocumentProperties = rc4cah.getEncryptDocumentProperties();
				hardenedKeyGeneration = rc4cah.getHardenedKeyGeneration();
				boolean passwordValid = false;

				if ((password != null) && (password.length() > 0))
				{
					rc4cah.setPassword(password);
					passwordValid = rc4cah.isPasswordValid();
				}

				while (!passwordValid)
				{
					boolean yesNo = requestPassword();
					if ((password != null) && (password.length() > 0))
					{
						rc4cah.setPassword(password);
						passwordValid = rc4cah.isPasswordValid();
					}

					if ((!passwordValid) && yesNo)
						CoreUtils.throwOperationError(24117257, "Invalid password");
				}
			}
			else if (document.getEncryptionHandler() instanceof TElOfficeOpenXMLStandardEncryptionHandler)
			{
				xmlsh = document.getEncryptionHandler() instanceof TElOfficeOpenXMLStandardEncryptionHandler ? (TElOfficeOpenXMLStandardEncryptionHandler) (document.getEncryptionHandler()) : null;
				encryptionAlgorithm = xmlsh.getEncryptionAlgorithm();
				boolean passwordValid = false;

				encryptionType = 3;
				if ((password != null) && (password.length() > 0))
				{
					xmlsh.setPassword(password);
					passwordValid = xmlsh.isPasswordValid();
				}

				while (!passwordValid)
				{
					boolean yesNo = requestPassword();
					if ((password != null) && (password.length() > 0))
					{
						xmlsh.setPassword(password);
						passwordValid = xmlsh.isPasswordValid();
					}

					if ((!passwordValid) && yesNo)
						CoreUtils.throwOperationError(24117257, "Invalid password");
				}
			}
			else if (document.getEncryptionHandler() instanceof TElOfficeOpenXMLAgileEncryptionHandler)
			{
				xmlah = document.getEncryptionHandler() instanceof TElOfficeOpenXMLAgileEncryptionHandler ? (TElOfficeOpenXMLAgileEncryptionHandler) (document.getEncryptionHandler()) : null;
				encryptionAlgorithm = xmlah.getCipherAlgorithm();
				boolean passwordValid = false;

				encryptionType = 4;
				hashAlgorithm = xmlah.getHashAlgorithm();
				saltSize = xmlah.getSaltSize();
				// Agile documents are checked through their key encryptors rather than the handler
				// itself.
				passwordValid = verifyAgilePassword(xmlah);

				while (!passwordValid)
				{
					boolean yesNo = requestPassword();

					passwordValid = verifyAgilePassword(xmlah);

					if ((!passwordValid) && yesNo)
						CoreUtils.throwOperationError(24117257, "Invalid password");
				}
			}
			else if (document.getEncryptionHandler() instanceof TElOpenOfficeEncryptionHandler)
			{
				ooeh = document.getEncryptionHandler() instanceof TElOpenOfficeEncryptionHandler ? (TElOpenOfficeEncryptionHandler) (document.getEncryptionHandler()) : null;
				encryptionAlgorithm = ooeh.getEncryptionAlgorithm();
				boolean passwordValid = false;

				encryptionType = 5;
				checksumAlgorithm = ooeh.getChecksumAlgorithm();
				startKeyGenerationAlgorithm = ooeh.getStartKeyGenerationAlgorithm();
				if ((password != null) && (password.length() > 0))
				{
					ooeh.setPassword(password);
					passwordValid = ooeh.isPasswordValid();
				}

				while (!passwordValid)
				{
					boolean yesNo = requestPassword();
					if ((password != null) && (password.length() > 0))
					{
						ooeh.setPassword(password);
						passwordValid = ooeh.isPasswordValid();
					}

					if ((!passwordValid) && yesNo)
						CoreUtils.throwOperationError(24117257, "Invalid password");
				}
			}
			else
				CoreUtils.throwOperationError(24117256, "Unsupported encryption type");

			// Only failures during decryption are wrapped here; the type and password errors above
			// are thrown before this try starts.
			try
			{
				// decrypt
				traceStep(0, "OfficeDecryptor.BeforeDecrypt.OfficeDocument", document);
				if (CoreUtils.isNullOrEmpty(outputFilename))
				{
					if (outputStream == null)
					{
						// Buffers the whole plaintext in memory, then copies it into
						// decryptedBytes before the stream is closed.
						TElMemoryStream memStream = new TElMemoryStream();
						try
						{
							document.decryptTo(memStream);
							decryptedBytes = InteropUtils.readAll(memStream);
						}
						finally
						{
							memStream.close();
						}
					}
					else
					{
						TElStream stream;
						// The caller's stream is wrapped in a memory stream, or in a temp file
						// stream under tempPath when one is set.
						if (CoreUtils.isNullOrEmpty(tempPath))
							stream = new TElMemoryStream(null, outputStream);
						else
							stream = new TElTempFileStream(tempPath, outputStream);
						try
						{
							document.decryptTo(stream);
						}
						finally
						{
							stream.close();
						}
					}
				}
				else
				{
					String filename = outputFilename;
					// Reached only when outputStream is null, since the check at the top forbids
					// setting both targets.
					TElStream stream = new TElFileStream(filename, 65);
					try
					{
						document.decryptTo(stream);
					}
					finally
					{
						stream.close();
					}
				}
			}
			catch (Exception ex)
			{
				throw InteropUtils.wrapHresultError(ex);
			}
		}
		finally
		{
			// Nested finally, so the document reference and documentStream are cleared even when
			// document.close throws.
			try
			{
				document.close();
			}
			finally
			{
				document = null;
				if (documentStream != null)
				{
					documentStream.close();
					documentStream = null;
				}
			}
		}
	}

	/**
	 * Resets the output targets, the password and the encryption parameters; getProperty reports
	 * these values until a decrypt records the handler's own.
	 */
	public final void setDefaults()
	{
		outputFilename = "";
		outputStream = null;
		encryptionType = 0;
		encryptionAlgorithm = 0;
		password = "";
		encryptDocumentProperties = true;
		hardenedKeyGeneration = true;
		keyLength = 128;
		saltSize = 16;
		spinCount = 100000;
		hashAlgorithm = 28932;
		checksumAlgorithm = 28932;
		startKeyGenerationAlgorithm = 28932;
	}

	/**
	 * Returns false without touching the handler when the password is null or empty. Otherwise it
	 * tries each password key encryptor in index order, storing its spin count first and stopping
	 * at the first that accepts. With two such encryptors where only the second accepts, spinCount
	 * ends as the second one's value.
	 */
	public final boolean verifyAgilePassword(TElOfficeOpenXMLAgileEncryptionHandler handler)
	{
		boolean passwordValid = false;
		if ((password != null) && (password.length() > 0))
		{
			int keyEncryptorCount = handler.getKeyEncryptorCount();
			for (int i = 0; i <= keyEncryptorCount - 1; i++)
				if (handler.getKeyEncryptor(i) instanceof TElOfficeOpenXMLPasswordKeyEncryptor)
				{
					TElOfficeOpenXMLPasswordKeyEncryptor passwordEncryptor = handler.getKeyEncryptor(i) instanceof TElOfficeOpenXMLPasswordKeyEncryptor ? (TElOfficeOpenXMLPasswordKeyEncryptor) (handler.getKeyEncryptor(i)) : null;
					spinCount = passwordEncryptor.getSpinCount();
					passwordEncryptor.setPassword(password);
					passwordValid = passwordEncryptor.isPasswordValid();
					if (passwordValid)
						break;
				}
		}

		return passwordValid;
	}

	/**
	 * Reports the parameters recorded by the last decrypt, or the setDefaults values before one:
	 * numbers as decimal strings, algorithm codes as names from AlgorithmUtils. Any other key goes
	 * to the base class; for example, right after setDefaults RC4KeyBits gives 128.
	 */
	@Override
	public final String getProperty(String key)
	{
		if (SBStrUtils.stringEquals(key, "EncryptDocumentProperties", true))
			return encryptDocumentProperties ? "True" : "False";
		else if (SBStrUtils.stringEquals(key, "HardenedKeyGeneration", true))
			return hardenedKeyGeneration ? "True" : "False";
		else if (SBStrUtils.stringEquals(key, "RC4KeyBits", true))
			return Long.toString(keyLength);
		else if (SBStrUtils.stringEquals(key, "HashAlgorithm", true))
			return AlgorithmUtils.getHashAlgorithmName(hashAlgorithm);
		else if (SBStrUtils.stringEquals(key, "SaltSize", true))
			return Long.toString(saltSize);
		else if (SBStrUtils.stringEquals(key, "SpinCount", true))
			return Long.toString(spinCount);
		else if (SBStrUtils.stringEquals(key, "ChecksumAlgorithm", true))
			return AlgorithmUtils.getHashAlgorithmName(checksumAlgorithm);
		else if (SBStrUtils.stringEquals(key, "StartKeyGenerationAlgorithm", true))
			return AlgorithmUtils.getHashAlgorithmName(startKeyGenerationAlgorithm);

		return super.getProperty(key);
	}

	/**
	 * Empties the password, so the next decrypt starts with no preset one and must get it from the
	 * listener.
	 */
	public final void clearPassword(String prop)
	{
		password = "";
	}

	/**
	 * An owner that implements DocumentListener becomes the listener; without one, password
	 * requests go unanswered and an invalid password fails at once.
	 */
	public OfficeDecryptor(Object ownerObject, Object errorMessageOwner)
	{
		super(ownerObject, errorMessageOwner);
		if (ownerObject instanceof DocumentListener)
			this.listener = (DocumentListener) ownerObject;
		setDefaults();
		RetrieverRegistry.getInstance().ensureInitialized();
	}

	/**
	 * Defaults are restored after the base reset, so the password and the encryption parameters
	 * from an earlier run are cleared.
	 */
	@Override
	public final void reset5() throws ClassNotFoundException
	{
		super.reset5();
		setDefaults();
	}

	/**
	 * Empties the output filename, so the next decrypt writes to outputStream or, without one, to
	 * decryptedBytes.
	 */
	public final void clearFilename(String propertyName)
	{
		outputFilename = "";
	}
}
