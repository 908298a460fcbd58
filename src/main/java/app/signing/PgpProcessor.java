/*
 * Wraps a PGP writer to sign, encrypt, encrypt-and-sign or clear-text sign one input (a file, a
 * stream or a byte array) or every file under a folder, sending the result to a file, a stream or
 * an in-memory byte array. Each operation validates the input and output settings, opens both
 * streams, rebuilds the public and secret keyrings from the two key entry lists in prepareWriter,
 * runs the writer and then deletes any temporary files it created. The writer calls back into this
 * object for passphrases, progress and temporary streams, and those callbacks forward to an
 * optional listener taken from the constructor's key argument. resetState builds a new writer and
 * clears all keys, inputs and outputs, so writer settings made through the property or setter
 * methods must be applied after a reset and before the operation.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBString;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCreateStreamEventParams;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.PGP.TElPGPWriter;
import obnorix.PGP.TSBPGPEncryptionType;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;
import obnorix.PGP.TSBPGPProgressEvent;
import obnorix.PGP.TSBPGPSignBufferingMethod;
import obnorix.PGP.TSBPGPTemporaryStreamEvent;
import app.crypto.support.EventSender;

public final class PgpProcessor extends ConfigPropertyHandler implements TSBPGPKeyPassphraseEvent.Callback, TSBPGPProgressEvent.Callback, TSBPGPTemporaryStreamEvent.Callback {
    /**
     * Null unless the constructor's key argument implements the listener interface; while null,
     * passphrase requests are left unanswered and progress is not reported.
     */
    public PassphraseProgressListener progressListener;
    /**
     * Prompts allowed per key before the request is skipped; 0 means no limit, and resetState sets
     * it to 3.
     */
    public int passwordAttempts;
    /**
     * Text ID of the key last asked for; a change of ID restarts the attempt count, and
     * prepareWriter sets it to "" so each operation starts fresh.
     */
    public String lastKeyId;
    /**
     * Prompts left for lastKeyId; it can go below zero when passwordAttempts is 0, where the limit
     * is then not checked.
     */
    public int remainingAttempts;
    /**
     * Key entries used for encryption (publicEntries) and signing (secretEntries); prepareWriter
     * reads these two fields directly.
     */
    public final PgpKeyList publicEntries;
    public final PgpKeyList secretEntries;
    /**
     * Both active lists start as the very same objects as publicEntries and secretEntries.
     */
    public PgpKeyList activePublicEntries;
    public PgpKeyList activeSecretEntries;
    /**
     * Created once and reused: prepareWriter clears and refills them, and resetState links them to
     * each new writer as its encrypting and signing keys.
     */
    public final TElPGPKeyring publicKeyring;
    public final TElPGPKeyring secretKeyring;
    /**
     * Paths of temporary files made by the temporary-stream callback; each operation deletes the
     * listed files in its final cleanup.
     */
    public final TElStringList tempFileNames;
    public final ExternalCryptoData options;
    /**
     * Replaced by resetState, so every writer setting and passphrase is lost on reset.
     */
    public TElPGPWriter writer;
    /**
     * Read only when no input file name is set and no input stream is given.
     */
    public byte[] inputBytes;
    public String inputFileName;
    /**
     * True only when the current operation reads from inputBytes; it makes the temporary-stream
     * callback use memory instead of files. Each operation resets it to false before
     * openInputStream may set it.
     */
    public boolean inputFromBytes;
    public InputStream inputStream;
    /**
     * Filled with the writer's output only when neither outputFileName nor outputStream is set;
     * cleared at the start of each operation.
     */
    public byte[] outputBytes;
    public String outputFileName;
    public OutputStream outputStream;
    /**
     * Folder for temporary files; when empty, caller streams are wrapped in memory streams
     * instead.
     */
    public String tempPath;
    public String literalName;

    public PgpProcessor(Object key, Object wrapper) {
        super(key, wrapper);
        // The same key object doubles as the passphrase and progress listener when it implements
        // that interface.
        if (key instanceof PassphraseProgressListener) {
            progressListener = (PassphraseProgressListener) key;
        }
        publicEntries = new PgpKeyList();
        secretEntries = new PgpKeyList();
        activePublicEntries = publicEntries;
        activeSecretEntries = secretEntries;
        publicKeyring = new TElPGPKeyring(null);
        secretKeyring = new TElPGPKeyring(null);
        options = new ExternalCryptoData();
        tempFileNames = new TElStringList();
        // resetState right below creates the writer and registers the callbacks on it.
        writer = null;
        resetState();
    }

    /**
     * Fails when no input is given at all (no file name, no stream and no non-empty byte array) or
     * when both a file name and a stream are set; a byte array next to either one passes, and
     * openInputStream then uses the file name first, then the stream, then the bytes.
     */
    public void checkInput() {
        if (ValueUtils.isNullOrEmpty(inputFileName) && inputStream == null && (inputBytes == null || inputBytes.length == 0)) {
            ValueUtils.throwHexError(0x100002, "Neither input filename nor an input stream have been provided");
        } else if (!ValueUtils.isNullOrEmpty(inputFileName) && (inputStream != null)) {
            ValueUtils.throwHexError(0x100002, "Either input filename or input stream should be specified, but not both");
        }
    }

    /**
     * Having neither output target is allowed: the result then goes to a memory stream and is
     * copied into outputBytes.
     */
    public void checkOutput() {
        if (!ValueUtils.isNullOrEmpty(outputFileName) && (outputStream != null)) {
            ValueUtils.throwHexError(0x100002, "Either output filename or output stream should be specified, but not both");
        }
    }

    /**
     * Lists the regular-file entries reported for the inputFileName folder, each as the folder
     * path plus the entry's name. A missing folder fails, and a nonzero enumeration result is
     * raised as the error code.
     */
    public TElStringList collectInputFiles() {
        TElStringList result = new TElStringList();
        try {
            TElDiskFileSystemAdapter diskAdapter = new TElDiskFileSystemAdapter();
            TElVFSEntryInformationList drList = new TElVFSEntryInformationList();
            if (!diskAdapter.directoryExists(inputFileName)) {
                ValueUtils.throwHexError(0x1A00001, "The source folder does not exist");
            }
            int res = diskAdapter.enumDirectoryEntries(inputFileName, "*", true, drList);
            if (res != 0) {
                ValueUtils.throwHexError(res, "Failed to enumerate directory");
            }
            // Adds the adapter's primary separator unless the path already ends with either
            // separator, so "in" and "in/" both give the prefix "in/" when the primary separator
            // is "/".
            String absPath = inputFileName;
            if ((absPath != null && absPath.length() > 0) &&
                    !SBStrUtils.stringEndsWith(absPath, Character.toString(diskAdapter.getPathSeparator())) &&
                    !SBStrUtils.stringEndsWith(absPath, Character.toString(diskAdapter.getPathSeparator2()))) {
                absPath = absPath.concat(Character.toString(diskAdapter.getPathSeparator()));
            }
            int count = drList.getCount();
            int i = 0;
            // The guard skips the do-while on an empty listing, since its body runs before the
            // test.
            if (count - 1 >= 0) {
                do {
                    // Folders and other entry types are left out; only files reach the writer.
                    if (drList.getItem(i).getFileType() == TSBFileType.sftFile) {
                        String fileName = drList.getItem(i).getFullName();
                        if (absPath != null) {
                            // a missing entry name leaves just the folder path
                            fileName = (fileName == null) ? absPath : absPath.concat(fileName);
                        }
                        result.add(fileName);
                    }
                    i = (i + 1);
                } while (i != count);
            }
        } catch (Exception e0) {
            // On any failure the partial list is dropped and the exception is rethrown wrapped.
            result = null;
            CodeUtils.throwWrapped(e0);
        }
        return result;
    }

    public TElStream openInputStream() {
        TElStream result;
        if (!ValueUtils.isNullOrEmpty(inputFileName)) {
            // A named file that is not on disk is reported here rather than when the stream opens.
            if (!SBUtils.fileExists(inputFileName)) {
                ValueUtils.throwHexError(0x1B00001, "The input file does not exist");
            }
            result = new TElFileStream(inputFileName, 66);
        } else {
            if (inputStream == null) {
                // Reached only without a file name and without a stream, so checkInput has already
                // ensured the bytes are non-empty.
                result = CodeUtils.toMemoryStream(inputBytes);
                // Marks byte-array input so temporary streams made during this operation stay in
                // memory.
                inputFromBytes = true;
            } else result = ValueUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
        }
        return result;
    }

    public TElStream openOutputStream() {
        TElStream result;
        if (!ValueUtils.isNullOrEmpty(outputFileName)) {
            result = new TElFileStream(outputFileName, 65);
        } else {
            // With no file name and no stream the result lands in a new memory stream, which the
            // operation reads back into outputBytes before closing it.
            if (outputStream == null) {
                result = new TElMemoryStream();
            } else result = ValueUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream)
                    : new TElTempFileStream(tempPath, outputStream);
        }
        return result;
    }

    @Override
    public void tsbpgpKeyPassphraseEventCallback(EventSender sender, TElPGPCustomSecretKey key, TSBString passphrase, TSBBoolean skip) {
        // Without a listener the passphrase and skip holders are left as the writer passed them.
        if (progressListener != null) {
            String keyId = SBPGPUtils.keyID2Str(key.keyID(), true);
            // Compared ignoring case; a new key ID gets a fresh budget of passwordAttempts
            // prompts.
            if (!SBStrUtils.stringEquals(lastKeyId, keyId, true)) {
                lastKeyId = keyId;
                remainingAttempts = passwordAttempts;
            }

            // Example with passwordAttempts 3: calls for one key see 3, 2 and 1 and go on, leaving
            // 0; the fourth call skips the key without asking. With 0 every call asks.
            if ((passwordAttempts == 0) || (remainingAttempts > 0)) {
                --remainingAttempts;
            } else {
                skip.value = true;
                return;
            }
            // Display name: for a primary secret key, the first user ID of its public key; for a
            // secret subkey, the first user ID of its parent's public key; otherwise empty.
            boolean isSecretKey = key instanceof TElPGPSecretKey;
            String displayName;
            if (isSecretKey && ((isSecretKey ? (TElPGPSecretKey) key : null).getPublicKey() != null) &&
                    ((isSecretKey ? (TElPGPSecretKey) key : null).getPublicKey().getUserIDCount() > 0)) {
                displayName = (isSecretKey ? (TElPGPSecretKey) key : null).getPublicKey().getUserID(0).getName();
            } else {
                boolean isSecretSubkey = key instanceof TElPGPSecretSubkey;
                if ((isSecretSubkey && ((isSecretSubkey ? (TElPGPSecretSubkey) key : null).getSupkey() != null)) &&
                        ((isSecretSubkey ? (TElPGPSecretSubkey) key : null).getSupkey().getPublicKey() != null) &&
                        ((isSecretSubkey ? (TElPGPSecretSubkey) key : null).getSupkey().getPublicKey().getUserIDCount() > 0)) {
                    TElPGPPublicKey publicKey = (isSecretSubkey ? (TElPGPSecretSubkey) key : null).getSupkey().getPublicKey();
                    displayName = publicKey.getUserID(0).getName();
                } else {
                    displayName = "";
                }
            }
            String keyIdStr = keyId;
            // True only for primary secret keys, so subkeys are reported with false.
            boolean isSecret = isSecretKey;
            // One-element arrays act as in/out arguments; the listener's passphrase and skip
            // choice are copied back into the writer's holders.
            String[] passphraseRef = new String[]{passphrase.value};
            boolean[] skipFlagRef = new boolean[]{skip.value};
            progressListener.fireKeyPassphraseNeeded(keyIdStr, displayName, isSecret, passphraseRef, skipFlagRef);
            passphrase.value = ValueUtils.unpackStringRef(passphraseRef);
            skip.value = ValueUtils.unpackBoolRef(skipFlagRef);
        }
    }

    @Override
    public void tsbpgpProgressEventCallback(EventSender sender, long current, long total, TSBBoolean skip) {
        // Read once into a local so the null check and the call use the same listener; a cancel
        // flag set by the listener is returned to the writer as skip.
        PassphraseProgressListener listener = progressListener;
        if (listener != null) {
            boolean[] cancelRef = new boolean[]{skip.value};
            listener.fireProgress(current, total, cancelRef);
            skip.value = ValueUtils.unpackBoolRef(cancelRef);
        }
    }

    @Override
    public void tsbpgpTemporaryStreamEventCallback(EventSender sender, TElPGPCreateStreamEventParams eventParams) {
        // Byte-array input gets a memory stream; otherwise the first of temp.tar, temp1.tar,
        // temp2.tar and so on that is not yet in tempPath, e.g. with temp.tar and temp1.tar
        // present it creates temp2.tar.
        if (inputFromBytes) {
            eventParams.Stream = new TElMemoryStream();
        } else {
            String fileName = SBStrUtils.pathConcatenate(tempPath, "temp.tar");
            int i = 0;
            while (SBUtils.fileExists(fileName)) {
                i = (i + 1);
                fileName = SBStrUtils.pathConcatenate(tempPath, "temp" + Integer.toString(i) + ".tar");
            }
            // Recorded so the operation's final cleanup deletes the file even when the writer
            // fails.
            tempFileNames.add(fileName);
            eventParams.Stream = new TElFileStream(fileName, 65);
        }
        eventParams.FreeOnFinish = true;
    }

    public void disableArmor(boolean value) {
        writer.setArmor(false);
    }

    public void disableCompression(boolean value) {
        writer.setCompress(false);
    }

    public void disableTextInput(boolean value) {
        writer.setInputIsText(false);
    }

    /**
     * Names match ignoring case and unknown names go to the inherited handler; boolean settings
     * come back as "True" or "False".
     */
    @Override
    public String getProperty(String name) {
        String result;
        boolean res = ValueUtils.equalsIgnoreCaseNullable(name, "SignBufferingMethod");
        if (res) {
            TSBPGPSignBufferingMethod variant = writer.getSignBufferingMethod();
            // "0" when the writer buffers signatures in a temporary stream, "1" for any other
            // method, matching setProperty where 0 selects the temporary stream and any other
            // number selects rewinding.
            boolean flag = variant != TSBPGPSignBufferingMethod.sbmTemporaryStream;
            result = Long.toString(flag ? 1 : 0);
        } else {
            res = ValueUtils.equalsIgnoreCaseNullable(name, "UseOldPackets");
            if (res) {
                if (!writer.getUseOldPackets()) {
                    result = "False";
                } else result = "True";
            } else {
                res = ValueUtils.equalsIgnoreCaseNullable(name, "UseNewFeatures");
                if (res) {
                    if (!writer.getUseNewFeatures()) {
                        result = "False";
                    } else result = "True";
                } else {
                    res = ValueUtils.equalsIgnoreCaseNullable(name, "TextCompatibilityMode");
                    if (res) {
                        if (!writer.getTextCompatibilityMode()) {
                            result = "False";
                        } else result = "True";
                    } else {
                        res = ValueUtils.equalsIgnoreCaseNullable(name, "UndefInputLength");
                        if (res) {
                            if (!writer.getUndefInputLength()) {
                                result = "False";
                            } else result = "True";
                        } else {
                            res = ValueUtils.equalsIgnoreCaseNullable(name, "PreserveFilePaths");
                            if (res) {
                                if (!writer.getPreserveFilePaths()) {
                                    result = "False";
                                } else result = "True";
                            } else {
                                res = ValueUtils.equalsIgnoreCaseNullable(name, "TempPath");
                                if (res) {
                                    // TempPath and PasswordAttempts live on this object, not on
                                    // the writer, and keep their values until resetState.
                                    result = tempPath;
                                } else {
                                    res = ValueUtils.equalsIgnoreCaseNullable(name, "PasswordAttempts");
                                    if (res) {
                                        result = Long.toString(passwordAttempts);
                                    } else
                                        result = super.getProperty(name);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void setProperty(String name, String value) {
        // Writer-backed settings apply to the current writer only and are lost when resetState
        // builds a new one.
        boolean res = ValueUtils.equalsIgnoreCaseNullable(name, "SignBufferingMethod");
        if (res) {
            long tempInt = 0;
            try {
                // Non-numeric text becomes a format error that names the value.
                tempInt = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
            }
            // Example: "0" selects temporary-stream buffering; "1" or "5" select rewinding, and
            // getProperty then reports "1".
            writer.setSignBufferingMethod(((int) tempInt != 0) ? TSBPGPSignBufferingMethod.sbmRewind : TSBPGPSignBufferingMethod.sbmTemporaryStream);
        } else {
            res = ValueUtils.equalsIgnoreCaseNullable(name, "UseOldPackets");
            if (res) {
                boolean tempBool = TypeConverter.parseBoolean(value);
                writer.setUseOldPackets(tempBool);
            } else {
                res = ValueUtils.equalsIgnoreCaseNullable(name, "UseNewFeatures");
                if (res) {
                    boolean tempBool = TypeConverter.parseBoolean(value);
                    writer.setUseNewFeatures(tempBool);
                } else {
                    res = ValueUtils.equalsIgnoreCaseNullable(name, "TextCompatibilityMode");
                    if (res) {
                        boolean tempBool = TypeConverter.parseBoolean(value);
                        writer.setTextCompatibilityMode(tempBool);
                    } else {
                        res = ValueUtils.equalsIgnoreCaseNullable(name, "UndefInputLength");
                        if (res) {
                            boolean tempBool = TypeConverter.parseBoolean(value);
                            writer.setUndefInputLength(tempBool);
                        } else {
                            res = ValueUtils.equalsIgnoreCaseNullable(name, "PreserveFilePaths");
                            if (res) {
                                boolean tempBool = TypeConverter.parseBoolean(value);
                                writer.setPreserveFilePaths(tempBool);
                            } else {
                                res = ValueUtils.equalsIgnoreCaseNullable(name, "TempPath");
                                if (res) {
                                    tempPath = value;
                                } else {
                                    res = ValueUtils.equalsIgnoreCaseNullable(name, "PasswordAttempts");
                                    if (res) {
                                        long tempInt = 0;
                                        try {
                                            tempInt = ValueUtils.parseLongValue(value);
                                        } catch (Throwable e) {
                                            ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                                        }
                                        // 0 removes the prompt limit in the passphrase callback.
                                        passwordAttempts = (int) tempInt;
                                    } else super.setProperty(name, value);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void reset5() throws ClassNotFoundException {
        // The inherited reset runs first, then this object's keys, inputs, outputs and writer are
        // cleared.
        super.reset5();
        resetState();
    }

    public void resetCompressionLevel(int value) {
        writer.setCompressionLevel(0);
    }

    public void setNoProtection(int value) {
        writer.setProtection(PgpAlgorithmUtils.levelToProtection(0));
    }

    /**
     * Leaves the object as after construction: empty key lists and keyrings, no input or output,
     * an empty temp path, three password attempts and a brand-new writer.
     */
    public void resetState() {
        PgpKeyList publicList = publicEntries;
        publicList.onClear();
        publicList.clearElements();
        PgpKeyList secretList = secretEntries;
        secretList.onClear();
        secretList.clearElements();
        publicKeyring.clear();
        secretKeyring.clear();
        tempFileNames.clear();
        options.resetFields();
        // The new writer is linked to the shared keyrings, so prepareWriter only has to refill
        // them.
        writer = new TElPGPWriter(null);
        writer.setEncryptingKeys(publicKeyring);
        writer.setSigningKeys(secretKeyring);
        // All three writer events come back to this object, which is why it implements the three
        // callback interfaces.
        writer.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(this));
        writer.setOnProgress(new TSBPGPProgressEvent(this));
        writer.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this));
        tempPath = "";
        literalName = "";
        passwordAttempts = 3;
        inputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
        inputFileName = "";
        inputStream = null;
        outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
        outputFileName = "";
        outputStream = null;
    }

    /**
     * Rebuilds both keyrings from the entry lists, marks which keys and subkeys in them may be
     * used, then picks the encryption type. Each operation calls it after opening its streams and
     * before the writer runs.
     */
    public void prepareWriter() {
        LocalHelper collector = new LocalHelper();
        collector.owner = this;

        // Restarts the per-key prompt count for this operation.
        lastKeyId = "";
        publicKeyring.clear();
        secretKeyring.clear();
        collector.allKeyIds = new TElStringList();
        int count = publicEntries.items.size();
        for (int i = 0; i < count; i = i + 1) {
            // Entries with no key, or with a disabled key, are skipped; when an entry has a secret
            // key, that key's enabled flag is the one checked.
            if ((publicEntries.getKey(i).customPublicKey == null) && (publicEntries.getKey(i).customSecretKey == null)) {
                continue;
            }
            if (publicEntries.getKey(i).customSecretKey != null) {
                if (!publicEntries.getKey(i).customSecretKey.getEnabled()) {
                    continue;
                }
            } else {
                if (!publicEntries.getKey(i).customPublicKey.getEnabled()) {
                    continue;
                }
            }
            // For a primary entry the key added is the public part of its secret key if it has
            // one, else its public key; for a subkey entry it is the public key reached through
            // its secretKey field, else its publicKey field.
            TElPGPPublicKey cpk = null;
            if (!publicEntries.getKey(i).isSubkey()) {
                if (publicEntries.getKey(i).hasSecretKey()) {
                    cpk = ((publicEntries.getKey(i).customSecretKey instanceof TElPGPSecretKey) ? (TElPGPSecretKey) publicEntries.getKey(i).customSecretKey : null).getPublicKey();
                } else {
                    boolean res = publicEntries.getKey(i).customPublicKey instanceof TElPGPPublicKey;
                    cpk = (res ? (TElPGPPublicKey) publicEntries.getKey(i).customPublicKey : null);
                }
            } else if (publicEntries.getKey(i).secretKey != null) {
                cpk = publicEntries.getKey(i).secretKey.getPublicKey();
            } else if (publicEntries.getKey(i).publicKey != null) {
                cpk = publicEntries.getKey(i).publicKey;
            }

            if (cpk != null) {
                publicKeyring.addPublicKey(cpk);

                // The entry's own ID is recorded once, so a subkey entry can later enable just
                // that subkey inside the key added for it.
                int searchIndex = collector.allKeyIds.indexOf(publicEntries.getKey(i).getKeyId());
                if (searchIndex < 0) {
                    collector.allKeyIds.add(publicEntries.getKey(i).getKeyId());
                }
            }
        }

        collector.enabledKeyFound = false;
        count = publicKeyring.getPublicCount();
        // Enables only keys and subkeys whose IDs were recorded and disables the rest; each
        // matched ID is removed, so one ID enables at most one key object. Example: entries for
        // primary key A and for subkey S of key B leave A enabled, B disabled and S enabled.
        // Matching needs getKeyId text to equal the keyID2Str form.
        for (int i = 0; i < count; i = i + 1) {
            TElPGPCustomPublicKey cpk = publicKeyring.getPublicKeys(i);
            String keyIdStr = SBPGPUtils.keyID2Str(cpk.keyID(), true);
            int searchIndex = collector.allKeyIds.indexOf(keyIdStr);
            if (searchIndex >= 0) {
                cpk.setEnabled(true);

                collector.allKeyIds.removeAt(searchIndex);

                collector.enabledKeyFound = true;
            } else {
                cpk.setEnabled(false);
            }

            int subCount = publicKeyring.getPublicKeys(i).getSubkeyCount();
            for (int j = 0; j < subCount; j = j + 1) {
                TElPGPCustomPublicKey csk = publicKeyring.getPublicKeys(i).getSubkey(j);
                String subkeyIdStr = SBPGPUtils.keyID2Str(csk.keyID(), true);
                int subkeySearchIndex = collector.allKeyIds.indexOf(subkeyIdStr);
                if (subkeySearchIndex >= 0) {
                    csk.setEnabled(true);
                    collector.allKeyIds.removeAt(subkeySearchIndex);
                    collector.enabledKeyFound = true;
                } else {
                    csk.setEnabled(false);
                }
            }
        }
        // The ID list is emptied here and reused for the signing keys.
        collector.allKeyIds.clear();

        count = secretEntries.items.size();
        for (int i = 0; i < count; i = i + 1) {
            // Only entries with an enabled secret key count; a primary secret key is added as is,
            // any other only through the entry's secretKey field.
            if ((secretEntries.getKey(i).customSecretKey == null) || !secretEntries.getKey(i).customSecretKey.getEnabled()) {
                continue;
            }

            if (secretEntries.getKey(i).customSecretKey instanceof TElPGPSecretKey) {
                secretKeyring.addSecretKey(
                        (secretEntries.getKey(i).customSecretKey instanceof TElPGPSecretKey) ? (TElPGPSecretKey) secretEntries.getKey(i).customSecretKey : null);
            } else {
                if (secretEntries.getKey(i).secretKey == null) {
                    continue;
                }
                secretKeyring.addSecretKey(secretEntries.getKey(i).secretKey);
            }

            int searchIndex = collector.allKeyIds.indexOf(secretEntries.getKey(i).getKeyId());
            if (searchIndex < 0) {
                collector.allKeyIds.add(secretEntries.getKey(i).getKeyId());
            }
        }

        // Each signing key and each of its subkeys is passed to the helper's collect, which works
        // with the IDs recorded just above.
        count = secretKeyring.getSecretCount();
        for (int i = 0; i < count; i = i + 1) {
            collector.collect(secretKeyring.getSecretKeys(i));
            int subCount = secretKeyring.getSecretKeys(i).getSubkeyCount();
            for (int j = 0; j < subCount; j = j + 1) {
                collector.collect(secretKeyring.getSecretKeys(i).getSubkey(j));
            }
        }

        TSBPGPEncryptionType encryptionType;
        TElPGPWriter writerObj;
        // Example: an enabled key found plus passphrase "pw" gives etBoth; an enabled key found
        // with no passphrase or "" gives etPublicKey; with enabledKeyFound false the result is
        // etPassphrase whatever the passphrase.
        if (collector.enabledKeyFound) {
            String passwordCheck = "";
            if (writer.getPassphrases().getCount() > 0) {
                passwordCheck = writer.getPassphrases().getString(0);
            }
            if ((passwordCheck == null) || !passwordCheck.equals("")) {
                writerObj = writer;
                encryptionType = TSBPGPEncryptionType.etBoth;
            } else {
                writerObj = writer;
                encryptionType = TSBPGPEncryptionType.etPublicKey;
            }
        } else {
            writerObj = writer;
            encryptionType = TSBPGPEncryptionType.etPassphrase;
        }
        writerObj.setEncryptionType(encryptionType);
        // The inherited intercept hook sees the writer only once keys and encryption type are
        // fully set.
        fireIntercept(0, "PGPWriter.AfterPrepareWriter.PGPWriter", writer);
    }

    public void setSymmetricAlgorithmAes(String value) {
        writer.setSymmetricKeyAlgorithm(PgpAlgorithmUtils.symAlgToId("AES128"));
    }

    public void setHashAlgorithm(String value) {
        writer.setHashAlgorithm(PgpAlgorithmUtils.hashAlgToId(""));
    }

    public void setCompressionAlgorithm(String value) {
        // ZIP = 1, Zlib = 2, Bzip2 = 3, anything else = 0
        int algorithm;
        if (SBStrUtils.stringEquals(value, "ZIP", true)) {
            algorithm = 1;
        } else if (SBStrUtils.stringEquals(value, "Zlib", true)) {
            algorithm = 2;
        } else if (SBStrUtils.stringEquals(value, "Bzip2", true)) {
            algorithm = 3;
        } else {
            algorithm = 0;
        }
        writer.setCompressionAlgorithm(algorithm);
    }

    public void clearArmorBoundary(String value) {
        writer.setArmorBoundary("");
    }

    public void clearArmorHeaders(String value) {
        writer.getArmorHeaders().setText("");
    }

    /**
     * Keeps a single passphrase in slot 0, replacing it rather than appending; prepareWriter reads
     * that slot to choose the encryption type.
     */
    public void setPassphrase(String value) {
        if (writer.getPassphrases().getCount() > 0) {
            writer.getPassphrases().setString(0, value);
        } else {
            writer.getPassphrases().add(value);
        }
    }

    public void setTimestampNow(String value) {
        writer.setTimestamp(ValueUtils.parseDateTime(""));
    }

    public void clearFilename(String value) {
        writer.setFilename("");
    }

    public void clearInputName(String value) {
        inputFileName = "";
    }

    public void clearLiteralName(String value) {
        literalName = "";
    }

    public void clearOutputName(String value) {
        outputFileName = "";
    }

    /**
     * A folder input passes its listed files to signFiles under the name "files.tar"; any other
     * input signs a single stream, detached when detach is true.
     */
    public void signData(boolean detach) {
        TElStream input = null;
        // Cleared first so a failed run leaves no output from an earlier run.
        outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
        inputFromBytes = false;
        checkInput();
        checkOutput();
        TElStringList filesToProcess = null;
        // Only an existing folder takes the multi-file route; a missing path or a plain file goes
        // to openInputStream, which reports a missing file.
        if (ValueUtils.isNullOrEmpty(inputFileName) || !SBUtils.directoryExists(inputFileName)) {
            input = openInputStream();
        } else {
            filesToProcess = collectInputFiles();
        }
        TElStream output = null;
        try {
            output = openOutputStream();
            try {
                // Keyrings and encryption type are rebuilt on every run from the current entries
                // and passphrase.
                prepareWriter();
                try {
                    if (filesToProcess == null) {
                        // The writer may call back for temporary streams here, with inputFromBytes
                        // already set by openInputStream.
                        writer.sign(input, output, detach, 0);
                    } else {
                        writer.signFiles(filesToProcess, null, "files.tar", output);
                    }
                } catch (Exception e) {
                    // Writer failures are rethrown with a message naming the operation.
                    CodeUtils.throwWithMessage(e, "Failed to sign data");
                }
                // Read back before the inner finally closes the memory stream.
                if (ValueUtils.isNullOrEmpty(outputFileName) && (outputStream == null)) {
                    outputBytes = CodeUtils.readAll(output);
                }
            } finally {
                output.close();
            }
        } finally {
            // Runs even on failure; in folder mode no input stream was opened, so none is closed.
            PdfUtils.deleteListedFiles(tempFileNames);
            if (filesToProcess == null) {
                if (input != null) {
                    input.close();
                }
            }
        }
    }

    /**
     * Same flow as signData but encrypting; the encryption type chosen in prepareWriter decides
     * between keys, passphrase or both.
     */
    public void encryptData() {
        TElStream input = null;
        outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
        inputFromBytes = false;
        checkInput();
        checkOutput();
        TElStringList filesToProcess = null;
        if (ValueUtils.isNullOrEmpty(inputFileName) || !SBUtils.directoryExists(inputFileName)) {
            input = openInputStream();
        } else {
            filesToProcess = collectInputFiles();
        }
        TElStream output = null;
        try {
            output = openOutputStream();
            try {
                prepareWriter();
                try {
                    if (filesToProcess == null) {
                        writer.encrypt(input, output, 0);
                    } else {
                        writer.encryptFiles(filesToProcess, null, "files.tar", output);
                    }
                } catch (Exception e) {
                    CodeUtils.throwWithMessage(e, "Failed to encrypt data");
                }
                if (ValueUtils.isNullOrEmpty(outputFileName) && (outputStream == null)) {
                    outputBytes = CodeUtils.readAll(output);
                }
            } finally {
                output.close();
            }
        } finally {
            PdfUtils.deleteListedFiles(tempFileNames);
            if (filesToProcess == null) {
                if (input != null) {
                    input.close();
                }
            }
        }
    }

    /**
     * Same flow for clear-text signing, but with no folder route: the input is always opened as
     * one stream.
     */
    public void clearTextSignData() {
        TElStream input = null;
        outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
        inputFromBytes = false;
        checkInput();
        checkOutput();
        input = openInputStream();
        try {
            TElStream output = null;
            output = openOutputStream();
            try {
                prepareWriter();
                try {
                    writer.clearTextSign(input, output, 0);
                } catch (Exception e) {
                    CodeUtils.throwWithMessage(e, "Failed to sign data");
                }
                if (ValueUtils.isNullOrEmpty(outputFileName) && (outputStream == null)) {
                    outputBytes = CodeUtils.readAll(output);
                }
            } finally {
                output.close();
            }
        } finally {
            PdfUtils.deleteListedFiles(tempFileNames);
            // input is always set here, because openInputStream either returned a stream or threw
            // before the try began.
            input.close();
        }
    }

    /**
     * Encrypts and signs in one writer call, with the same folder handling, output capture and
     * cleanup as signData.
     */
    public void encryptAndSignData() {
        TElStream input = null;
        outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
        inputFromBytes = false;
        checkInput();
        checkOutput();
        TElStringList filesToProcess = null;
        if (ValueUtils.isNullOrEmpty(inputFileName) || !SBUtils.directoryExists(inputFileName)) {
            input = openInputStream();
        } else {
            filesToProcess = collectInputFiles();
        }
        TElStream output = null;
        try {
            output = openOutputStream();
            try {
                prepareWriter();
                try {
                    if (filesToProcess == null) {
                        writer.encryptAndSign(input, output, 0);
                    } else {
                        writer.encryptAndSignFiles(filesToProcess, null, "files.tar", output);
                    }
                } catch (Exception e) {
                    CodeUtils.throwWithMessage(e, "Failed to encrypt and sign data");
                }
                if (ValueUtils.isNullOrEmpty(outputFileName) && (outputStream == null)) {
                    outputBytes = CodeUtils.readAll(output);
                }
            } finally {
                output.close();
            }
        } finally {
            PdfUtils.deleteListedFiles(tempFileNames);
            if (filesToProcess == null) {
                if (input != null) {
                    input.close();
                }
            }
        }
    }
}
