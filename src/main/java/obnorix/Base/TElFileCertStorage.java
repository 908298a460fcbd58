/*
 * Keeps X.509 certificates in memory and persists them to a single file: a PFX blob when a
 * password is set, PKCS#7 otherwise. Loading is lazy. getCount, getCertificate, remove, validate
 * and save call loadFromFile while FLoaded is false, and FLoaded then stops the file from being
 * read twice. Every save rewrites the whole file from FCertificateList through saveToFile, and
 * flags in FSaveOptions decide when saves happen on their own. List changes take FSharedResource's
 * write lock, and getCertificate reads under its read lock.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Implements a simple file-based storage for certificates.
 */
public class TElFileCertStorage extends TElCustomCertStorage {
    /**
     * Path of the backing file. When it is null or empty, saveToFile writes nothing, and
     * loadFromFile leaves FLoaded false whenever stringIsEmpty reports the name empty.
     */
    String FFileName;

    TSBObjectList FCertificateList = new TSBObjectList();

    /**
     * True once the file has been parsed into the list, or the storage was declared empty.
     * setFileName and reload clear it so the next access reads the file again.
     */
    boolean FLoaded = false;

    /**
     * Ordinal 0 makes setAccessType and setFileName load the file at once. Other values leave
     * loading to the first read.
     */
    TSBFileCertStorageAccessType FAccessType = TSBFileCertStorageAccessType.csatOnDemand;

    /**
     * Bit mask. 1 saves in Destroy, 2 saves the old file before setFileName switches to a new one,
     * and 4 saves after every add, remove or clear.
     */
    short FSaveOptions = 0;

    /**
     * A non-empty value selects PFX for both loading and saving. Null or empty selects PKCS#7.
     */
    String FPassword = SBStrUtils.EmptyString;

    /**
     * Empties the list and marks it loaded before saving, so the file is written with no
     * certificates and is not read back on the next access. If defaultExceptionHandler does not
     * claim a failure, a generic EElCertStorageError is thrown; otherwise the original exception
     * is rethrown.
     */
    public final void createEmptyStorage() {
        internalClear();
        try {
            FLoaded = true;
            saveToFile(FFileName);
        } catch (Exception E) {
            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                throw new EElCertStorageError("Unable to mount file storage");
            } else {
                throw E;
            }
        }
    }

    /**
     * Detaches items from index 0 until none remain. Unlike Destroy, it does not pass them to
     * freeAndNil.
     */
    public final void internalClear() {
        FSharedResource.waitToWrite();
        try {
            while (FCertificateList.getCount() > 0) {
                FCertificateList.extract((DestructibleObject) (FCertificateList.getItem(0)));
            }
        } finally {
            FSharedResource.done();
        }
    }

    /**
     * Reads the whole file into memory and hands it to the PFX or PKCS#7 parser. A nonzero parser
     * code becomes an EElCertStorageError that carries the code. Any Throwable, including I/O
     * errors, is rethrown unchecked.
     */
    public final void loadFromFile() {
        try {
            if (!SBStrUtils.stringIsEmpty(FFileName)) {
                if (!FLoaded) {
                    byte[] Buffer = new byte[0];
                    RandomAccessFile f = null;
                    try {
                        f = new RandomAccessFile(FFileName, "r");
                        // The buffer is sized to the full file length, cast to int.
                        Buffer = (byte[]) ArrayHelper.setLength(Buffer, new byte[(int) f.length()], false, true);
                        f.read(Buffer, 0, Buffer.length);
                        if ((FPassword != null) && (FPassword.length() > 0)) {
                            int R = loadFromBufferPFX(SBUtils.jByteArrayToByteArray(Buffer), FPassword);
                            if (R != 0) {
                                throw new EElCertStorageError(R, "Unable to mount file storage");
                            }
                        } else {
                            int R = loadFromBufferPKCS7(SBUtils.jByteArrayToByteArray(Buffer));
                            if (R != 0) {
                                throw new EElCertStorageError(R, "Unable to mount file storage");
                            }
                        }
                    } finally {
                        if (f != null) {
                            f.close();
                        }
                    }
                }
                // Reached only if parsing succeeded or the storage was already loaded, because the
                // throws above skip it.
                FLoaded = true;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Discards the in-memory certificates and forces a fresh read. If nothing was loaded yet, it
     * is just loadFromFile.
     */
    public final void reload() {
        if (FLoaded) {
            internalClear();
            FLoaded = false;
        }
        loadFromFile();
    }

    /**
     * Loads the file first so its certificates are merged into the list rather than overwritten.
     * If loading fails and the handler returns false, the exception is swallowed, FLoaded is
     * forced true, and the current list is written over the unreadable file.
     */
    public final void save() {
        try {
            if (!FLoaded) {
                loadFromFile();
            }
        } catch (Exception E) {
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                throw E;
            }
            FLoaded = true;
        }
        if (FLoaded) {
            saveToFile(FFileName);
        }
    }

    /**
     * Serializes in two passes. A zero-length buffer makes the first call report the needed size
     * in L; the buffer is then resized and filled. PKCS#7 success is the returned boolean, PFX
     * success is a return code of 0, and on failure the file is left untouched.
     */
    public final void saveToFile(String filename) {
        try {
            TSBInteger L = new TSBInteger();
            byte[] B = new byte[0];
            boolean result = false;
            if ((filename == null) || (filename.length() == 0)) {
                return;
            }
            TSBInteger.assign(0).fpcDeepCopy(L);
            B = (byte[]) ArrayHelper.setLength(B, new byte[TSBInteger.assign(L)], false, true);
            // the first call only reports the required buffer size in L
            if ((FPassword == null) || (FPassword.length() <= 0)) {
                saveToBufferPKCS7(B, L);
                B = (byte[]) ArrayHelper.setLength(B, new byte[TSBInteger.assign(L)], false, true);
                result = saveToBufferPKCS7(B, L);
            } else {
                saveToBufferPFX(B, 0, L, FPassword);
                B = (byte[]) ArrayHelper.setLength(B, new byte[TSBInteger.assign(L)], false, true);
                int r = saveToBufferPFX(B, 0, L, FPassword);
                result = r == 0;
            }
            if (result) {
                RandomAccessFile f = null;
                try {
                    // Trims B to the length the second call reported in L.
                    B = (byte[]) ArrayHelper.setLength(B, new byte[TSBInteger.assign(L)], false, true);
                    f = new RandomAccessFile(filename, "rw");
                    // Truncates first so a shorter blob leaves no tail of the previous contents.
                    f.setLength(0L);
                    f.write(SBUtils.byteArrayToJByteArray(B));
                } finally {
                    if (f != null) {
                        f.close();
                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Sets the type of access to the file storage.
     */
    public final void setAccessType(TSBFileCertStorageAccessType value) {
        // Setting the current value does nothing. Switching to ordinal 0 loads immediately unless
        // already loaded.
        if (value.fpcOrdinal() != FAccessType.fpcOrdinal()) {
            FAccessType = value;
            if (FAccessType.fpcOrdinal() == 0) {
                if (!FLoaded) {
                    loadFromFile();
                }
            }
        }
    }

    /**
     * The file name of the file storage.
     * Set this property to the name of the file that will store certificates. If the file does not
     * exist, it will be created.
     */
    public final void setFileName(String value) {
        // A name that compareStr finds equal to the current one changes nothing. Otherwise the old
        // file is saved (bit 2) before the list is cleared, so its certificates reach disk before
        // they are dropped.
        if (0 != SBStrUtils.compareStr(value, FFileName)) {
            if ((FSaveOptions & 2) == 2) {
                if ((FFileName != null && (FFileName.length() > 0))) {
                    save();
                }
            }
            internalClear();
            FFileName = value;
            FLoaded = false;
            // createEmptyStorage sets FLoaded, so in on-demand mode the new empty file is not read
            // back. With ordinal 0, reload below clears that flag and reads it anyway.
            if (!SBUtils.fileExists(value)) {
                createEmptyStorage();
            }
            if (FAccessType.fpcOrdinal() == 0) {
                reload();
            }
        }
    }

    public TElFileCertStorage() {
    }

    public TElFileCertStorage(TSBBaseObject der_owner) {
    }

    /**
     * Saves first, while the list still holds the certificates. It then frees each certificate and
     * the list itself under the write lock, and passes the password to releaseString before the
     * base teardown.
     */
    @Override
    public void Destroy() {
        TElX509Certificate curCert;
        if ((FSaveOptions & 1) == 1) {
            save();
        }
        FSharedResource.waitToWrite();
        try {
            while (FCertificateList.getCount() > 0) {
                Object[] certHolder = {((TElX509Certificate) FCertificateList.extract((DestructibleObject) (FCertificateList.getItem(0))))};
                SBUtils.freeAndNil(certHolder);
                curCert = ((TElX509Certificate) certHolder[0]);
            }
            {
                Object[] listHolder = {FCertificateList};
                SBUtils.freeAndNil(listHolder);
                FCertificateList = ((TSBObjectList) listHolder[0]);
            }
        } finally {
            FSharedResource.done();
        }
        String[] passwordHolder = new String[1];
        ArrayHelper.initStringArray(passwordHolder, 0);
        passwordHolder[0] = FPassword;
        SBUtils.releaseString(passwordHolder);
        FPassword = passwordHolder[0];
        super.Destroy();
    }

    /**
     * Stores a clone, so the caller keeps its own object, and the clone takes the storage's crypto
     * provider manager when one is set. A null cert does nothing and triggers no save.
     */
    @Override
    public void add(TElX509Certificate cert, boolean ReferenceOnly) {
        if (cert != null) {
            FRebuildChains = true;
            {
                TElX509Certificate newCert = new TElX509Certificate(null);
                cert.clone(newCert, true);
                TElCustomCryptoProviderManager manager = FCryptoProviderManager;
                if (manager != null) {
                    newCert.setCryptoProviderManager(manager);
                }
                FSharedResource.waitToWrite();
                try {
                    FCertificateList.add_2(newCert);
                } finally {
                    FSharedResource.done();
                }
            }
            if ((FSaveOptions & 4) == 4) {
                save();
            }
        }
    }

    /**
     * Saving here with bit 4 while loaded writes a file with no certificates.
     */
    @Override
    public void clear() {
        internalClear();
        if ((FSaveOptions & 4) == 4) {
            save();
        }
    }

    public TSBFileCertStorageAccessType getAccessType() {
        return FAccessType;
    }

    /**
     * Loads lazily. An Index at or past the count gives null rather than an exception, and a found
     * certificate is the stored object itself.
     */
    @Override
    public TElX509Certificate getCertificate(int Index) {
        TElX509Certificate result = null;
        {
            if (!FLoaded) {
                loadFromFile();
            }
            FSharedResource.waitToRead();
            try {
                if (FCertificateList.getCount() <= Index) {
                    result = null;
                } else {
                    result = ((TElX509Certificate) FCertificateList.getItem(Index));
                }
                return result;
            } finally {
                FSharedResource.done();
            }
        }
    }

    /**
     * Loads lazily, then reads the count without taking the read lock.
     */
    @Override
    public int getCount() {
        int result = 0;
        {
            if (!FLoaded) {
                loadFromFile();
            }
            result = FCertificateList.getCount();
        }
        return result;
    }

    public String getFileName() {
        return FFileName;
    }

    public String getPassword() {
        return FPassword;
    }

    public short getSaveOptions() {
        return FSaveOptions;
    }

    /**
     * An Index that is negative, or at or past the count, returns silently with no save. The range
     * check uses the read lock, which is released before the write lock is taken for removal.
     */
    @Override
    public void remove(int Index) {
        if (!FLoaded) {
            loadFromFile();
        }
        FSharedResource.waitToRead();
        if ((FCertificateList.getCount() <= Index) || (Index < 0)) {
            FSharedResource.done();
            return;
        }
        FSharedResource.done();
        FSharedResource.waitToWrite();
        try {
            {
                TElX509Certificate crt = null;
                crt = ((TElX509Certificate) FCertificateList.getItem(Index));
                FCertificateList.removeAt(Index);
            }
            FRebuildChains = true;
        } finally {
            FSharedResource.done();
        }
        if ((FSaveOptions & 4) == 4) {
            save();
        }
    }

    /**
     * The result starts as invalid with Reason 1 and is replaced by the base validation only when
     * the file is loaded. With an empty file name, loading never sets FLoaded, so the invalid
     * result is returned.
     */
    @Override
    public TElCertificateValidityInfo validate(TElX509Certificate cert, boolean returnChain, Date valTime) {
        TElCertificateValidityInfo result = new TElCertificateValidityInfo();
        result.Validity = TSBCertificateValidity.cvInvalid;
        result.Reason = 1;
        if (!FLoaded) {
            loadFromFile();
        }
        if (FLoaded) {
            super.validate(cert, returnChain, valTime).fpcDeepCopy(result);
        }
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The password used to protect the file with.
     * If you do not set this property, the file will be stored unencrypted.
     */
    public void setPassword(String value) {
        // Takes effect at the next load or save; already loaded certificates are not re-read.
        FPassword = value;
    }

    /**
     * Determines when the certificate storage saves its data to the file.
     */
    public void setSaveOptions(short value) {
        FSaveOptions = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static boolean isReadOnly(Class type_) {
        return TElCustomCertStorage.isReadOnly(type_);
    }

    public static boolean isReadOnly__fpcvirtualclassmethod__(Class type_) {
        return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(type_);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
