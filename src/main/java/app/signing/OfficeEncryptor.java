/*
 * Encrypts an Office document that the base class opens. It picks an encryption handler from the
 * document's format and the configured encryption type, then writes the encrypted result to a
 * named file, to a caller's stream, or to an in-memory byte array. Settings live in public fields
 * that resetSettings, the setters and the string-keyed setProperty fill in; encryptDocument reads
 * them only when it runs. Within encryptDocument, the inherited openDocument supplies document and
 * documentStream, hooks run after opening and before encrypting, and a finally block closes and
 * clears both once the document is open. Notifications go to the owner only when it implements
 * OfficeEncryptorEvents.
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
import obnorix.Office.TElOfficeCustomEncryptionHandler;
import obnorix.Office.TElOfficeOpenXMLAgileEncryptionHandler;
import obnorix.Office.TElOfficeOpenXMLKeyEncryptor;
import obnorix.Office.TElOfficeOpenXMLPasswordKeyEncryptor;
import obnorix.Office.TElOfficeOpenXMLStandardEncryptionHandler;
import obnorix.Office.TElOpenOfficeEncryptionHandler;
import obnorix.Office.TSBOfficeDocumentFormat;

/**
 * Encrypts Office documents.
 */
public final class OfficeEncryptor extends OfficeDocumentStream {
	/**
	 * When non-empty, encryptDocument writes here; it cannot be combined with outputStream.
	 */
	public String outputFileName;
	public OutputStream outputStream;
	/**
	 * Set by encryptDocument only when neither an output file name nor an output stream is given;
	 * otherwise it is left as an empty array.
	 */
	public byte[] outputBytes;
	/**
	 * Ranges from 0 to 5. Zero skips the format check and uses each format's default handler.
	 * Types 1 and 2 need the binary format, 3 and 4 need OpenXML, and 5 needs OpenDocument.
	 */
	public int encryptionType;
	/**
	 * Zero means the handler should use its own default cipher identifier, chosen in
	 * encryptDocument.
	 */
	public int cipherAlgorithm;
	public String password;
	public boolean encryptDocumentProperties;
	public boolean hardenedKeyGeneration;
	/**
	 * Read only by the binary CryptoAPI RC4 handler.
	 */
	public int keyBits;
	/**
	 * Used by the OpenXML agile handler and its password key encryptor; spinCount below is used
	 * only by that key encryptor.
	 */
	public int hashAlgorithm;
	public int saltSize;
	/**
	 * The checksum and start-key algorithms below are passed only to the OpenDocument handler.
	 */
	public int checksumAlgorithm;
	public int startKeyAlgorithm;
	public int spinCount;
	public OfficeEncryptorEvents notifier;

	/**
	 * Initializes the OfficeEncryptor instance.
	 */
	public OfficeEncryptor(Object ownerObject, Object notifyObject) {
		super(ownerObject, notifyObject);
		// The notifier is set only when the owner implements OfficeEncryptorEvents. Otherwise no
		// notifications are sent.
		if (ownerObject instanceof OfficeEncryptorEvents) {
			this.notifier = (OfficeEncryptorEvents) ownerObject;
		}
		resetSettings();
		RetrieverRegistry.getInstance().ensureInitialized();
	}

	@Override
	public final void reset5() throws ClassNotFoundException {
		// Base state is reset first, then the encryption settings go back to their constructor
		// defaults.
		super.reset5();
		resetSettings();
	}

	/**
	 * Leaves outputBytes and notifier untouched. The defaults are a 128-bit key, a 16-byte salt,
	 * 100000 spins, and one identifier shared by the hash, checksum and start-key settings.
	 */
	public final void resetSettings() {
		this.outputFileName = "";
		this.outputStream = null;
		this.encryptionType = 0;
		this.cipherAlgorithm = 0;
		this.password = "";
		this.encryptDocumentProperties = true;
		this.hardenedKeyGeneration = true;
		this.keyBits = 128;
		this.saltSize = 16;
		this.spinCount = 100000;
		this.hashAlgorithm = 28932;
		this.checksumAlgorithm = 28932;
		this.startKeyAlgorithm = 28932;
	}

	/**
	 * Specifies the encryption type.
	 */
	public final void setEncryptionType(int value) {
		// Out-of-range values fall back to 0, so -1 or 7 is stored as 0 and 4 is stored as 4.
		this.encryptionType = value < 0 || value > 5 ? 0 : value;
	}

	/**
	 * Resets the output file name.
	 */
	public final void clearOutputFileName(String name) {
		this.outputFileName = "";
	}

	/**
	 * Specifies the cipher algorithm.
	 */
	public final void setCipherAlgorithm(String value) {
		// A null, empty or "default" name (any case) stores 0. Any other name is mapped to an
		// identifier by CryptoMappings.
		this.cipherAlgorithm = value == null || value.length() == 0 || SBStrUtils.stringCompareIgnoreCase(value, "default") == 0 ? 0 : CryptoMappings.symmetricAlgorithmIdFromName(value);
	}

	/**
	 * Specifies the password.
	 */
	public final void setPassword(String value) {
		this.password = value;
	}

	/**
	 * Specifies encryption-related option.
	 */
	@Override
	public final void setProperty(String name, String value) {
		// Option names match case-insensitively. Any name not handled here goes to the base class,
		// so base options stay reachable through the same call.
		if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptDocumentProperties")) {
			this.encryptDocumentProperties = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration")) {
			this.hardenedKeyGeneration = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits")) {
			try {
				// Any failure while parsing becomes a format error that quotes the rejected text.
				this.keyBits = (int) ValueUtils.parseInt64(value);
			} catch (Throwable e) {
				ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[] {value});
			}
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "HashAlgorithm")) {
			try {
				// An empty or null value restores the default hash identifier. Any failure from
				// the mapping is reported as an unsupported hash algorithm.
				if (ValueUtils.isNullOrEmpty(value)) {
					this.hashAlgorithm = 28932;
				} else {
					this.hashAlgorithm = CryptoMappings.hashIdFromName(value);
				}
			} catch (Throwable e) {
				ValueUtils.throwHexError(1048580, "Unsupported hash algorithm");
			}
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "SaltSize")) {
			try {
				this.saltSize = (int) ValueUtils.parseInt64(value);
			} catch (Throwable e) {
				ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[] {value});
			}
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "SpinCount")) {
			try {
				this.spinCount = (int) ValueUtils.parseInt64(value);
			} catch (Throwable e) {
				ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[] {value});
			}
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "ChecksumAlgorithm")) {
			this.checksumAlgorithm = CryptoMappings.hashIdFromName(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "StartKeyGenerationAlgorithm")) {
			this.startKeyAlgorithm = CryptoMappings.hashIdFromName(value);
		} else {
			super.setProperty(name, value);
		}
	}

	/**
	 * Retrieves the specified option.
	 */
	@Override
	public final String getProperty(String name) {
		// Booleans come back as "True" or "False", numbers as decimal text, and algorithm
		// identifiers as names mapped back through CryptoMappings.
		String result;
		if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptDocumentProperties")) {
			result = !this.encryptDocumentProperties ? "False" : "True";
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration")) {
			result = !this.hardenedKeyGeneration ? "False" : "True";
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits")) {
			result = Long.toString(this.keyBits);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "HashAlgorithm")) {
			result = CryptoMappings.hashAlgorithmNameFromId(this.hashAlgorithm);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "SaltSize")) {
			result = Long.toString(this.saltSize);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "SpinCount")) {
			result = Long.toString(this.spinCount);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "ChecksumAlgorithm")) {
			result = CryptoMappings.hashAlgorithmNameFromId(this.checksumAlgorithm);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "StartKeyGenerationAlgorithm")) {
			result = CryptoMappings.hashAlgorithmNameFromId(this.startKeyAlgorithm);
		} else {
			result = super.getProperty(name);
		}
		return result;
	}

	/**
	 * Encrypts the specified document.
	 */
	public final void encryptDocument() {
		// Giving both a file name and a stream is rejected before the document is opened. Giving
		// neither is allowed and selects the outputBytes result.
		if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
			ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
		}
		// Clears the previous run's result, so outputBytes stays empty when this run writes to a
		// file or stream.
		this.outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
		// Opening happens before the try, so the cleanup in the outer finally runs only once a
		// document is open.
		openDocument();
		try {
			TElOfficeCustomEncryptionHandler handler;
			this.invokeHook(0, "OfficeEncryptor.AfterOpenDocument.OfficeDocument", this.document);
			if (this.notifier != null) {
				this.notifier.fireNotification("DocumentLoaded", "");
			}
			// An already-encrypted or non-encryptable document fails here, before any handler is
			// built.
			if (this.document.getIsEncrypted()) {
				ValueUtils.throwHexError(24117253, "The document is already encrypted");
			}
			if (!this.document.getEncryptable()) {
				ValueUtils.throwHexError(24117254, "The document cannot be encrypted");
			}
			// An explicit type is checked against the document format. Type 0 matches the default
			// branch and passes any format.
			switch (this.encryptionType) {
				case 1:
					if (this.document.getDocumentFormat() != TSBOfficeDocumentFormat.dfBinary) {
						ValueUtils.throwHexError(1048578, "Selected encryption type cannot be used with the document format");
					}
					break;
				case 2:
					if (this.document.getDocumentFormat() != TSBOfficeDocumentFormat.dfBinary) {
						ValueUtils.throwHexError(1048578, "Selected encryption type cannot be used with the document format");
					}
					break;
				case 3:
					if (this.document.getDocumentFormat() != TSBOfficeDocumentFormat.dfOpenXML) {
						ValueUtils.throwHexError(1048578, "Selected encryption type cannot be used with the document format");
					}
					break;
				case 4:
					if (this.document.getDocumentFormat() != TSBOfficeDocumentFormat.dfOpenXML) {
						ValueUtils.throwHexError(1048578, "Selected encryption type cannot be used with the document format");
					}
					break;
				case 5:
					if (this.document.getDocumentFormat() != TSBOfficeDocumentFormat.dfOpenDocument) {
						ValueUtils.throwHexError(1048578, "Selected encryption type cannot be used with the document format");
					}
					break;
				default:
					break;
			}
			// For binary documents, type 1 uses plain RC4 with only a password. Any other type (0
			// or 2) uses CryptoAPI RC4 with keyBits, document-property encryption and hardened key
			// generation.
			if (this.document.getDocumentFormat() == TSBOfficeDocumentFormat.dfBinary) {
				if (this.encryptionType == 1) {
					handler = new TElOfficeBinaryRC4EncryptionHandler(null);
					((TElOfficeBinaryRC4EncryptionHandler) handler).setPassword(this.password);
				} else {
					handler = new TElOfficeBinaryRC4CryptoAPIEncryptionHandler(null);
					((TElOfficeBinaryRC4CryptoAPIEncryptionHandler) handler).setKeyLength(this.keyBits);
					((TElOfficeBinaryRC4CryptoAPIEncryptionHandler) handler).setEncryptDocumentProperties(this.encryptDocumentProperties);
					((TElOfficeBinaryRC4CryptoAPIEncryptionHandler) handler).setHardenedKeyGeneration(this.hardenedKeyGeneration);
					((TElOfficeBinaryRC4CryptoAPIEncryptionHandler) handler).setPassword(this.password);
				}
			} else if (this.document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXML) {
				// For OpenXML documents, type 4 builds an agile handler. Types 0 and 3 take the
				// standard handler below.
				if (this.encryptionType == 4) {
					handler = new TElOfficeOpenXMLAgileEncryptionHandler(null);
					if (this.cipherAlgorithm == 0) {
						((TElOfficeOpenXMLAgileEncryptionHandler) handler).setCipherAlgorithm(28679);
					} else {
						((TElOfficeOpenXMLAgileEncryptionHandler) handler).setCipherAlgorithm(this.cipherAlgorithm);
					}
					((TElOfficeOpenXMLAgileEncryptionHandler) handler).setHashAlgorithm(this.hashAlgorithm);
					((TElOfficeOpenXMLAgileEncryptionHandler) handler).setSaltSize(this.saltSize);
					// The password key encryptor is added, then fetched back by index. Its cipher
					// is read from the handler after the default substitution, so both use the
					// same cipher, hash, spin count and salt size.
					int keyIndex = ((TElOfficeOpenXMLAgileEncryptionHandler) handler).addPasswordKeyEncryptor(this.password);
					TElOfficeOpenXMLKeyEncryptor encryptor = ((TElOfficeOpenXMLAgileEncryptionHandler) handler).getKeyEncryptor(keyIndex);
					((TElOfficeOpenXMLPasswordKeyEncryptor) (!(encryptor instanceof TElOfficeOpenXMLPasswordKeyEncryptor) ? null : (TElOfficeOpenXMLPasswordKeyEncryptor) encryptor)).setCipherAlgorithm(((TElOfficeOpenXMLAgileEncryptionHandler) handler).getCipherAlgorithm());
					((TElOfficeOpenXMLPasswordKeyEncryptor) (!(encryptor instanceof TElOfficeOpenXMLPasswordKeyEncryptor) ? null : (TElOfficeOpenXMLPasswordKeyEncryptor) encryptor)).setHashAlgorithm(this.hashAlgorithm);
					((TElOfficeOpenXMLPasswordKeyEncryptor) (!(encryptor instanceof TElOfficeOpenXMLPasswordKeyEncryptor) ? null : (TElOfficeOpenXMLPasswordKeyEncryptor) encryptor)).setSpinCount(this.spinCount);
					((TElOfficeOpenXMLPasswordKeyEncryptor) (!(encryptor instanceof TElOfficeOpenXMLPasswordKeyEncryptor) ? null : (TElOfficeOpenXMLPasswordKeyEncryptor) encryptor)).setSaltSize(this.saltSize);
				} else {
					handler = new TElOfficeOpenXMLStandardEncryptionHandler(null);
					if (this.cipherAlgorithm == 0) {
						((TElOfficeOpenXMLStandardEncryptionHandler) handler).setEncryptionAlgorithm(28679);
					} else {
						((TElOfficeOpenXMLStandardEncryptionHandler) handler).setEncryptionAlgorithm(this.cipherAlgorithm);
					}
					((TElOfficeOpenXMLStandardEncryptionHandler) handler).setPassword(this.password);
				}
			} else {
				// After the binary and OpenXML branches, only OpenDocument is accepted; any other
				// format throws before a handler is created.
				if (this.document.getDocumentFormat() != TSBOfficeDocumentFormat.dfOpenDocument) {
					ValueUtils.throwHexError(24117250, "Unsupported document format");
				}
				handler = new TElOpenOfficeEncryptionHandler(null);
				if (this.cipherAlgorithm == 0) {
					((TElOpenOfficeEncryptionHandler) handler).setEncryptionAlgorithm(28688);
				} else {
					((TElOpenOfficeEncryptionHandler) handler).setEncryptionAlgorithm(this.cipherAlgorithm);
				}
				((TElOpenOfficeEncryptionHandler) handler).setChecksumAlgorithm(this.checksumAlgorithm);
				((TElOpenOfficeEncryptionHandler) handler).setStartKeyGenerationAlgorithm(this.startKeyAlgorithm);
				((TElOpenOfficeEncryptionHandler) handler).setPassword(this.password);
			}
			// The handler is attached before the BeforeEncrypt hook, so the hook receives the
			// document already configured for encryption.
			this.document.setEncryptionHandler(handler);
			try {
				this.invokeHook(0, "OfficeEncryptor.BeforeEncrypt.OfficeDocument", this.document);
				// With no file name and no stream, the output goes to a memory stream whose
				// contents are copied into outputBytes. With a stream, the output is wrapped in a
				// memory stream, or in a temp-file stream when tempPath is set.
				if (ValueUtils.isNullOrEmpty(this.outputFileName)) {
					if (this.outputStream == null) {
						TElMemoryStream ms = new TElMemoryStream();
						try {
							this.document.encryptTo(ms);
							this.outputBytes = CodeUtils.readAll(ms);
						} finally {
							ms.close();
						}
					} else {
						TElStream es;
						if (ValueUtils.isNullOrEmpty(this.tempPath)) {
							es = new TElMemoryStream(null, this.outputStream);
						} else {
							es = new TElTempFileStream(this.tempPath, this.outputStream);
						}
						try {
							this.document.encryptTo(es);
						} finally {
							es.close();
						}
					}
				} else {
					TElStream fs2 = new TElFileStream(this.outputFileName, 65);
					try {
						this.document.encryptTo(fs2);
					} finally {
						fs2.close();
					}
				}
			} catch (Exception localException1) {
				// Any exception raised while encrypting or writing is passed on through
				// throwWrapped; the outer finally still runs.
				CodeUtils.throwWrapped(localException1);
			}
		} finally {
			// The nested finally clears document and documentStream even if close throws. The
			// stream is closed only when one was set.
			try {
				this.document.close();
			} finally {
				this.document = null;
				if (this.documentStream != null) {
					this.documentStream.close();
					this.documentStream = null;
				}
			}
		}
	}
}
