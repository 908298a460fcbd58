/*
 * Manages a set of key materials kept in memory, in a file-backed storage or on a PKCS#11 token,
 * and keeps a list of records that mirrors the storage's keys. Opening splits a location into a
 * scheme and a path. For PKCS#11 it loads the module, picks a slot, opens a session, logs in and
 * builds a crypto provider from the option flags before wrapping it in a universal key storage.
 * Records and storage keys point at each other through their tags, and each import or delete ends
 * by resyncing the record list against the storage. Options, PIN, slot and per-slot token details
 * are read and written as string-named properties.
 */
package app.signing;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElJWKeySet;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElUniversalKeyStorage;
import obnorix.Base.TSBJWKeyType;
import obnorix.Base.TSBJWKeyUse;
import obnorix.PKI.EElPKCS11Error;
import obnorix.PKI.SBPKCS11Base;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11CryptoProviderOptions;
import obnorix.PKI.TElPKCS11Module;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TSBPKCS11ProcAccess;
import obnorix.PKI.TSBPKCS11TextEncodingMode;
import obnorix.PKI.TSBPKCS11ThreadingMode;
import obnorix.PKI.TSBPKCS11TokenAccessMode;

/**
 * Key storage kept in memory, in a file or on a PKCS#11 token.
 * PKCS#11 storages are opened from a pkcs11:// URL that names the module
 * and may carry the user, the PIN and slot, readonly, login and accessmode parameters.
 */
public final class Pkcs11KeyStorage extends BaseComponent {

    /**
     * Option flags for the PKCS#11 crypto provider; they are copied into the provider options only
     * in openPkcs11Module, so a change made after a module is open does not reach the current
     * provider.
     */
    public boolean useForHashingOperations;
    public boolean useForNonPrivateOperations;

    public boolean forceUseForIndirectHashingOperations;
    public boolean delayedPublicKeyImport;
    public boolean threadSafe;
    public boolean ignoreReportedSupportedAlgorithms;
    public boolean normalizeSourceLength;
    public boolean autoDetectStructAlignment;
    public boolean createPublicKeyObjects;
    public boolean smartKeyImport;
    public boolean storeKeys;
    public boolean autoGenerateKeyIDs;

    /**
     * The scheme text the storage was opened or created with, kept in its original case; loginUser
     * and logout compare it to "pkcs11" ignoring case.
     */
    public String storageType;

    /**
     * The full location string as passed to open or create, including any scheme and query.
     */
    public String storageLocation;
    /**
     * Set only by openPkcs11Module; it is null for memory and file storages, which makes the
     * PKCS#11-only operations fail in requirePkcs11Provider.
     */
    public TElPKCS11CryptoProvider cryptoProvider;

    /**
     * When non-empty, importFromStream buffers its input through a temporary file in this path
     * instead of in memory.
     */
    public String tempPath;

    /**
     * Fallback login PIN when the URL carries no password; it is also the old PIN passed to setPIN
     * by the PKCS11NewPIN property.
     */
    public String pin;

    /**
     * Upper bound on login calls per loginSession; the default is 1, and a value that fails to
     * parse also gives 1.
     */
    public int authAttempts;

    /**
     * Slot to use: -2 picks the first slot that holds a token, -1 loads the module without a
     * session, and 0 or more names a slot directly.
     */
    public int slotIndex;

    /**
     * Index of the slot whose session was opened, or -1 when no session is open.
     */
    public int activeSlot;

    /**
     * Raw value of the accessmode URL parameter, copied into the storageType of each record that
     * linkKeyEntry creates.
     */
    public String accessMode;

    /**
     * Applied to the session before each login attempt in loginSession.
     */
    public TSBPKCS11TextEncodingMode textEncodingMode;

    public boolean useForPublicKeyOperations;
    public boolean useForSymmetricKeyOperations;

    /**
     * Asked for a PIN during login; it is set automatically when the owner implements the listener
     * interface.
     */
    public PasswordNeededListener passwordListener;
    /**
     * Non-null exactly while the storage counts as open, because isOpen tests only this field.
     */
    public TElUniversalKeyStorage keyStorage;
    /**
     * One record per storage key, linked both ways through tags by linkKeyEntry and kept in step
     * with the storage by syncKeyEntries.
     */
    public final KeyMaterialRecordList keyEntries;
    /**
     * Cleared at the start of each open, import, delete and close.
     */
    public final KeyMaterialRecordList tempKeyEntries;
    public KeyMaterialRecord pendingEntry;

    /**
     * Creates the lists before calling resetState, because resetState clears both lists and would
     * fail on null fields.
     */
    public Pkcs11KeyStorage(Object owner, Object managerTag) {
        super(owner, managerTag);
        // An owner that can supply PINs becomes the listener without any extra wiring.
        if (owner instanceof PasswordNeededListener) {
            this.passwordListener = (PasswordNeededListener) owner;
        }
        this.keyStorage = null;
        this.keyEntries = new KeyMaterialRecordList();
        this.tempKeyEntries = new KeyMaterialRecordList();
        this.pendingEntry = null;
        resetState();
        // Makes sure the shared registry is set up before any storage is opened through this
        // component.
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    /**
     * Opens the storage at the given location: memory, a file path or a pkcs11:// URL.
     */
    public final void openStorageModuleSession(String location) {
        int dotSlash;
        String locationScheme;
        String path;

        // A second open is refused, so the caller must close the current storage first.
        if (isOpen()) {
            ValueUtils.throwError(1048579, "The storage is already open");
        }

        // Drops the slot and access mode left by an earlier PKCS#11 session, so a memory or file
        // storage does not report stale values.
        this.activeSlot = -1;
        this.accessMode = "";
        clearTempKeys();

        // A null or empty location means a new in-memory storage.
        if (ValueUtils.isNullOrEmpty(location)) {
            locationScheme = "memory";
            path = "";
        } else {
            dotSlash = SBStrUtils.stringIndexOf(location, "://");
            // A marker at position 1, as in "://x", gives an empty scheme, which the next branch
            // treats as memory.
            if (dotSlash >= 1) {
                locationScheme = SBStrUtils.stringSubstring(location, 1, dotSlash - 1);
                path = SBStrUtils.stringSubstring(location, dotSlash + 3);
            } else {
                // A location without "://" is taken as a plain file path.
                path = location;
                locationScheme = "file";
            }
        }

        if (SBStrUtils.stringCompareIgnoreCase(locationScheme, "memory") == 0 || SBStrUtils.stringCompareIgnoreCase(locationScheme, "") == 0) {
            this.keyStorage = new TElUniversalKeyStorage();
            this.keyStorage.open();
        } else if (SBStrUtils.stringCompareIgnoreCase(locationScheme, "file") == 0) {
            this.keyStorage = new TElUniversalKeyStorage();
            try {
                // A file that cannot be opened leaves the field null, so the storage stays closed,
                // and the error is rethrown with a message.
                this.keyStorage.open(path);
            } catch (Exception e) {
                this.keyStorage = null;
                CodeUtils.throwWithMessage(e, "Failed to open the key storage");
            }
        } else if (SBStrUtils.stringCompareIgnoreCase(locationScheme, "pkcs11") == 0) {
            // Only the part after "://" is passed on; openPkcs11Module adds the scheme back before
            // it parses the URL.
            openPkcs11Module(path);
        } else {
            ValueUtils.throwError(28311561, "Unsupported storage location");
        }

        // Builds the record list from whatever keys the newly opened storage already holds.
        reloadKeys();
        // The type and location are recorded only after the open and the key load succeed, so a
        // failure leaves them unchanged.
        this.storageType = locationScheme;
        this.storageLocation = location;
    }

    /**
     * Creates a new storage in memory or in the given file.
     */
    public final void createStorage(String type, String location) {
        // Creating a storage also opens it, so the same guard as for opening applies.
        if (isOpen()) {
            ValueUtils.throwError(1048579, "The storage is already open");
        }

        // An empty type counts as memory, the same as when a storage is opened.
        if (SBStrUtils.stringCompareIgnoreCase(type, "memory") == 0 || SBStrUtils.stringCompareIgnoreCase(type, "") == 0) {
            this.keyStorage = new TElUniversalKeyStorage();
            this.keyStorage.createNew(false);
        } else {
            // Every type other than memory, empty and file is rejected, so a new PKCS#11 storage
            // cannot be created here.
            if (SBStrUtils.stringCompareIgnoreCase(type, "file") != 0) {
                ValueUtils.throwError(28311561, "Unsupported storage location");
            }
            this.keyStorage = new TElUniversalKeyStorage();
            // The true flag asks for a file-backed storage at the given location; memory storages
            // pass false and no location.
            this.keyStorage.createNew(true, location);
        }

        reloadKeys();
        this.storageType = type;
        this.storageLocation = location;
    }

    /**
     * Drops the storage and resets all settings to their defaults.
     */
    public final void resetState() {
        // Both record lists are emptied before the storage reference is dropped.
        clearTempKeys();
        this.keyEntries.onClear();
        this.keyEntries.clearElements();

        this.keyStorage = null;
        this.cryptoProvider = null;

        if ((pendingEntry != null) && (pendingEntry != null)) {
            pendingEntry = null;
        }

        // Separator placed between slot descriptions by getSlotDescriptions.
        this.separator = "\r\n";
        this.authAttempts = 1;
        this.pin = "";
        // Resets to automatic slot choice: the first slot that holds a token.
        this.slotIndex = -2;
        this.activeSlot = -1;
        this.textEncodingMode = TSBPKCS11TextEncodingMode.temStandard;

        // Defaults for the provider flags; a reset after opening affects only the next module that
        // is opened.
        this.useForPublicKeyOperations = true;
        this.useForSymmetricKeyOperations = true;
        this.useForHashingOperations = false;
        this.useForNonPrivateOperations = false;
        this.forceUseForIndirectHashingOperations = false;
        this.delayedPublicKeyImport = true;
        this.threadSafe = false;
        this.ignoreReportedSupportedAlgorithms = false;
        this.normalizeSourceLength = true;
        this.autoDetectStructAlignment = false;
        this.createPublicKeyObjects = true;
        this.smartKeyImport = true;
        this.storeKeys = false;
        this.autoGenerateKeyIDs = true;
    }

    /**
     * onClear runs before the elements are removed, the same order used for the main record list.
     */
    public final void clearTempKeys() {
        tempKeyEntries.onClear();
        tempKeyEntries.clearElements();
    }

    /**
     * Rebuilds the records from scratch: the list is emptied, then one linked record is made for
     * each storage key in index order, so record i matches key i right after a reload.
     */
    public final void reloadKeys() {
        int i;

        this.keyEntries.onClear();
        this.keyEntries.clearElements();

        // A storage that holds no keys skips the loop and leaves the record list empty.
        i = this.keyStorage.getKeyCount();
        if (i - 1 >= 0) {
            int i3 = 0;
            do {
                linkKeyEntry(i3);
                i3++;
            } while (i3 != i);
        }
    }

    /**
     * Drops entries whose key left the storage and adds entries for keys not yet listed.
     */
    public final void syncKeyEntries() {
        // Keys and records are matched by object identity through tags, not by key ID.
        int i;
        int j;
        int cnt;

        i = 0;
        // First pass: removes each record whose tagged key is no longer in the storage. The index
        // advances only when a record is kept, because a deletion shifts the next record into the
        // same slot.
        while (i < this.keyEntries.items.size()) {
            // The record's key tag holds the storage key object that linkKeyEntry attached to it.
            Object tag = this.keyEntries.getItem(i).key.getTag();
            j = 0;
            cnt = this.keyStorage.getKeyCount();
            if (cnt - 1 >= 0) {
                int i6 = 0;
                do {
                    if (tag == this.keyStorage.getKeys(i6)) {
                        j = 1;
                        break;
                    }
                    i6++;
                } while (i6 != cnt);
            }
            // No storage key matched the tag, so the record is dropped.
            if (j == 0) {
                this.keyEntries.deleteAt(i);
            } else {
                i++;
            }
        }

        // Second pass: links a new record for each storage key that no record points at, such as
        // keys added by an import. Records added here go to the end of the list, so record order
        // may differ from storage order after a sync.
        cnt = this.keyStorage.getKeyCount();
        if (cnt - 1 >= 0) {
            int i5 = 0;
            do {
                j = 0;
                i = this.keyEntries.items.size();
                if (i - 1 >= 0) {
                    int i6 = 0;
                    do {
                        if (this.keyEntries.getItem(i6).key.getTag() == this.keyStorage.getKeys(i5)) {
                            j = 1;
                            break;
                        }
                        i6++;
                    } while (i6 != i);
                }
                if (j == 0) {
                    linkKeyEntry(i5);
                }
                i5++;
            } while (i5 != cnt);
        }
    }

    /**
     * Creates a record for the storage key at the given index and links the two both ways.
     * syncKeyEntries and deleteKey find the storage key through the record's tag, and
     * addKeyMaterial finds unlinked keys by their null tag.
     */
    public final void linkKeyEntry(int index) {
        int rec;
        KeyMaterialRecord rec0;

        rec0 = new KeyMaterialRecord();
        // Every record made while a PKCS#11 storage is open carries the session's access mode
        // text.
        rec0.storageType = this.accessMode;
        rec0.setKeyMaterial(this.keyStorage.getKeys(index));
        rec = this.keyEntries.appendItem(rec0);
        // The record keeps its own key object but tags it with the storage's key object, so
        // identity comparisons can find the storage entry.
        this.keyEntries.getItem(rec).key.setTag(this.keyStorage.getKeys(index));
        // Tagging the storage key marks it as linked; addKeyMaterial treats a key with a null tag
        // as not yet having a record.
        this.keyStorage.getKeys(index).setTag(this.keyEntries.getItem(rec));
    }

    /**
     * Loads the module named by a URL, opens a session and logs in when asked, then builds the
     * PKCS#11 provider and storage from the current option fields. The query is read twice: slot,
     * readonly and login are needed before a session exists, and accessmode is applied to the
     * session once it is open.
     */
    public final void openPkcs11Module(String url) {
        String user;
        String password;
        String path;
        String query;
        String loginPin;
        int i;
        String[] queryParts;
        String[] paramName;
        String[] paramValue;
        Long userType;
        TElPKCS11Module module;
        TElPKCS11SessionInfo sessionInfo;
        boolean logIn;
        boolean readOnly;
        boolean isWindows;
        int useSlot;
        short[] port;
        String[] scheme;
        String[] username;
        String[] password0;
        String[] hostname0;
        String[] dllPath0;
        String[] anchor;
        String[] query0;

        port = new short[]{0};
        scheme = new String[]{""};
        username = new String[]{""};
        password0 = new String[]{""};
        hostname0 = new String[]{""};
        dllPath0 = new String[]{""};
        anchor = new String[]{""};
        query0 = new String[]{""};
        if (url != null) {
            url = "pkcs11://" + url;
        } else {
            url = "pkcs11://";
        }

        // Results come back through one-element arrays; the host and port are unpacked but not
        // used, and the module path comes from the path part.
        SBStrUtils.parseURL(url, true, scheme, username, password0, hostname0, port, dllPath0, anchor, query0);
        user = ValueUtils.unpackStringRef(username);
        password = ValueUtils.unpackStringRef(password0);
        ValueUtils.unpackStringRef(hostname0);
        ValueUtils.unpackShortRef(port);
        path = ValueUtils.unpackStringRef(dllPath0);
        query = ValueUtils.unpackStringRef(query0);

        // An empty user or "user" gives login type 1, which is the normal user in the PKCS#11
        // standard.
        if ((user != null) && (user.equals("")) || (user != null) && (user.equals("user"))) {
            userType = 1L;
        } else {
            // "so" and "admin" both give type 0, the security officer; any other user name is
            // rejected.
            if (!((user != null) && (user.equals("so")) || (user != null) && (user.equals("admin")))) {
                ValueUtils.throwError(28311560, user != null ? "Unsupported user: ".concat(user) : "Unsupported user: ");
            }
            userType = 0L;
        }

        // Each open starts from automatic slot choice, with read-only and login on, unless the
        // query overrides them.
        this.slotIndex = -2;
        logIn = true;
        readOnly = true;
        // The parser may return the query with its leading '?', which is removed before the query
        // is split.
        if (SBStrUtils.stringStartsWith(query, "?")) {
            query = SBStrUtils.stringSubstring(query, 2);
        }

        // The query is split on '&'. A null result gives a count of zero and no parameters.
        queryParts = SBStrUtils.stringSplit(query, '&', true);
        if (queryParts != null) {
            i = queryParts.length;
        } else {
            i = 0;
        }
        if (i - 1 >= 0) {
            int i5 = 0;
            do {
                paramName = new String[]{""};
                paramValue = new String[]{""};
                // A part without '=' is kept as a bare name with an empty value.
                if (!SBStrUtils.stringSplitPV(queryParts[i5], paramName, paramValue, '=')) {
                    paramName[0] = queryParts[i5];
                    paramValue[0] = "";
                }

                if ((paramName[0] != null) && (paramName[0].equals("slot"))) {
                    // A value that is not a number falls back to -2, automatic choice. For example
                    // "slot=1" selects slot 1, and "slot=x" picks the first slot with a token.
                    this.slotIndex = SBStrUtils.strToIntDef(paramValue[0], -2);
                } else if ((paramName[0] != null) && (paramName[0].equals("readonly"))) {
                    // Only a numeric 0 makes the session read-write; "readonly=no" does not parse,
                    // so it defaults to 1 and the session stays read-only.
                    readOnly = SBStrUtils.strToIntDef(paramValue[0], 1) != 0;
                } else if ((paramName[0] != null) && (paramName[0].equals("login")) && (SBStrUtils.stringCompareIgnoreCase(paramValue[0], "no") == 0 || SBStrUtils.stringCompareIgnoreCase(paramValue[0], "0") == 0)) {
                    logIn = false;
                }
                i5++;
            } while (i5 != i);
        }
        // Slot -1 means the module is used without a session
        if (slotIndex == -1) {
            useSlot = 0;
            logIn = false;
        } else {
            useSlot = 1;
        }

        // The OS check decides whether path cleanup for drive-letter paths is needed.
        isWindows = false;
        try {
            isWindows = System.getProperty("os.name").startsWith("Windows");
        } catch (Throwable t) {
            // The OS name is unavailable; the path is left as it is
        }
        // On Windows a URL path such as "/C:/lib/p11.dll" keeps its leading slash, which is
        // removed so the path can be opened as a file.
        if (isWindows && (path != null) && (path.length() > 0)) {
            path = SBStrUtils.pathNormalizeSlashes(path);
            if ((path.charAt(0) == '/') || (path.charAt(0) == '\\')) {
                path = SBStrUtils.stringSubstring(path, 2);
            }
        }

        // A single trailing slash or backslash is removed: "lib/p11.so/" becomes "lib/p11.so".
        if ((path != null) && (path.length() > 0)) {
            if (((path != null) ? ((path.length() > 0) ? path.charAt(path.length() - 1) : 0) : 0) == '/' || path.charAt(path.length() - 1) == '\\') {
                path = SBStrUtils.stringSubstring(path, 1, path.length() - 1);
            }
        }

        // The path is first tried as given, then URL-decoded, so a path written with "%20" for
        // spaces still finds the file.
        if (!ValueUtils.isExistingFile(path)) {
            path = SBEncoding.urlDecode(path, false);
            if (!ValueUtils.isExistingFile(path)) {
                ValueUtils.throwError(28311576, "The module has not been found");
            }
        }

        // A null module is treated the same as a missing file.
        module = SBPKCS11Base.ModuleList.loadModule(path, TSBPKCS11ProcAccess.ppaAuto, TSBPKCS11ThreadingMode.ptmDefault, false, true, false, true);
        if (module == null) {
            ValueUtils.throwError(28311576, "The module has not been found");
        }

        // Try-finally to unload module
        try {
            // A session is opened only when the slot is not -1.
            if (useSlot != 0) {
                sessionInfo = openSession(module, readOnly);
                if (sessionInfo != null) {
                    // The access mode can be applied only after the session exists, which is why
                    // the query parts are scanned again here.
                    if (queryParts != null) {
                        i = queryParts.length;
                    } else {
                        i = 0;
                    }

                    if (i - 1 >= 0) {
                        int i5 = 0;
                        do {
                            paramName = new String[]{""};
                            paramValue = new String[]{""};
                            if (!SBStrUtils.stringSplitPV(queryParts[i5], paramName, paramValue, '=')) {
                                paramName[0] = queryParts[i5];
                                paramValue[0] = "";
                            }

                            // "full" (in any case) selects full token access; any other value
                            // selects compatible mode, and the raw text is kept for the records.
                            if ((paramName[0] != null) && (paramName[0].equals("accessmode"))) {
                                sessionInfo.setTokenAccessMode(SBStrUtils.stringCompareIgnoreCase(paramValue[0], "full") == 0 ? TSBPKCS11TokenAccessMode.tamFull : TSBPKCS11TokenAccessMode.tamCompatible);
                                this.accessMode = paramValue[0];
                            }
                            i5++;
                        } while (i5 != i);
                    }
                }
            } else {
                // Slot -1 gives a provider with no session, so login and the storage open below
                // are both skipped.
                this.activeSlot = -1;
                sessionInfo = null;
            }

            // A password in the URL takes priority over the stored PIN. If both are empty,
            // loginSession asks the listener.
            if (logIn) {
                if ((sessionInfo != null)) {
                    if ((password != null) && (password.length() > 0)) {
                        loginPin = password;
                    } else {
                        loginPin = this.pin;
                    }
                    loginSession(sessionInfo, userType, loginPin);
                }
            }

            // A fresh provider gets a copy of every option flag, so flags changed later through
            // properties apply only to the next open.
            this.cryptoProvider = new TElPKCS11CryptoProvider();
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setUseForPublicKeyOperations(this.useForPublicKeyOperations);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setUseForSymmetricKeyOperations(this.useForSymmetricKeyOperations);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setUseForHashingOperations(this.useForHashingOperations);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setUseForNonPrivateOperations(this.useForNonPrivateOperations);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setForceUseForIndirectHashingOperations(this.forceUseForIndirectHashingOperations);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setDelayedPublicKeyImport(this.delayedPublicKeyImport);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setThreadSafe(this.threadSafe);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setIgnoreReportedSupportedAlgorithms(this.ignoreReportedSupportedAlgorithms);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setNormalizeSourceLength(this.normalizeSourceLength);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setAutoDetectStructAlignment(this.autoDetectStructAlignment);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setCreatePublicKeyObjects(this.createPublicKeyObjects);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setSmartKeyImport(this.smartKeyImport);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setStoreKeys(this.storeKeys);
            ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setAutoGenerateKeyIDs(this.autoGenerateKeyIDs);
            // The module path is passed as UTF-8 bytes and the session handle as a 64-bit buffer,
            // so the provider works on the module and session opened above.
            this.cryptoProvider.setProviderProp(SBCryptoProv.SB_PROVPROP_DLL_PATH.Data, SBStrUtils.strToUTF8(path));
            if (sessionInfo != null) {
                this.cryptoProvider.setProviderProp(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE.Data, SBCryptoProvUtils.getBufferFromInt64(sessionInfo.getHandle()));
            }

            this.keyStorage = new TElUniversalKeyStorage();
            this.keyStorage.setCryptoProvider(this.cryptoProvider);
            // Without a session the storage object is created but not opened, yet the non-null
            // field still makes isOpen report true.
            if (sessionInfo != null) {
                this.keyStorage.open();
            }
        } catch (OperationException e) {
            this.keyStorage = null;
            throw e;
        } catch (Exception e) {
            this.keyStorage = null;
            CodeUtils.throwWithMessage(e, "Failed to open the key storage");
        } finally {
            SBPKCS11Base.ModuleList.unloadModule(module);
        }
    }

    /**
     * Opens a session on the configured slot, or on the first slot holding a token when the slot is automatic.
     */
    public final TElPKCS11SessionInfo openSession(TElPKCS11Module module, boolean readOnly) {
        int idx;
        int cnt;
        TElPKCS11SessionInfo sessionInfo;
        int i2;

        // idx stays -1 when no slot matches, which raises the not-found error below.
        idx = -1;
        cnt = module.getSlotCount();
        if (cnt - 1 >= 0) {
            i2 = 0;
            do {
                // In automatic mode (-2) the first slot that holds a token wins; otherwise only
                // the slot with the matching index is chosen. For example, with slot 0 empty and
                // slot 1 holding a token, automatic mode picks 1.
                if ((slotIndex == -2) && (module.getSlot(i2).getTokenPresent()) || (slotIndex == i2)) {
                    idx = i2;
                    break;
                }
                i2++;
            } while (i2 != cnt);
        }
        // An explicit slot index past the slot count, or a chosen slot with no token, raises the
        // same error.
        if ((idx == -1) || !module.getSlot(idx).getTokenPresent()) {
            ValueUtils.throwError(28311559, "The slot has not been found or is empty");
        }

        // activeSlot is recorded only after the session opens, so a failed open leaves the earlier
        // value.
        sessionInfo = module.openSessionEx(idx, readOnly, null, false);
        this.activeSlot = idx;
        return sessionInfo;
    }

    /**
     * user 0 only opens a session and refuses if one already exists; 1 logs in as normal user
     * (type 1); 2 logs in as security officer (type 0). Any other value opens or reuses a session
     * without logging in.
     */
    public final void loginUser(int user, String pin, boolean readOnly) {
        TElPKCS11SessionInfo sessionInfo;

        // Login applies only to storages opened with the pkcs11 scheme.
        if (!((SBStrUtils.stringCompareIgnoreCase(this.storageType, "pkcs11") == 0))) {
            ValueUtils.throwError(28311577, "The storage type does not support this feature");
        }

        requirePkcs11Provider();

        // Asking only for a session fails when one already exists.
        if (user == 0) {
            if (this.cryptoProvider.getModule().getSessionCount() > 0) {
                ValueUtils.throwError(1048579, "Session already open");
            }
        }

        // With no session, the storage is closed, a new session is opened and its handle given to
        // the provider, then the storage is reopened so it works through the new session.
        if (this.cryptoProvider.getModule().getSessionCount() == 0) {
            try {
                // A failure to close is ignored, since the storage is reopened right after.
                this.keyStorage.close();
            } catch (Throwable t) {
                // Ignore
            }

            sessionInfo = openSession(this.cryptoProvider.getModule(), readOnly);
            this.cryptoProvider.setProviderProp(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE.Data, SBCryptoProvUtils.getBufferFromInt64(sessionInfo.getHandle()));
            this.keyStorage.open();
        } else {
            // An existing session is reused; only the module's first session is ever used.
            sessionInfo = this.cryptoProvider.getModule().getSession(0);
        }

        if (user == 1) {
            loginSession(sessionInfo, 1L, pin);
        }

        if (user == 2) {
            loginSession(sessionInfo, Long.valueOf(0), pin);
        }
    }

    /**
     * Logs in, asking the listener for the PIN when none is given and after each rejected attempt.
     */
    public final void loginSession(TElPKCS11SessionInfo sessionInfo, Long userFlag, String pinValue) {
        // Each failed login that returns a listed rejection code costs one attempt. The PIN is
        // asked for before the first attempt only when none was given, and before every later
        // attempt. For example, with authAttempts 3 and a wrong PIN, login is tried three times
        // with two prompts and the last error code is thrown; with authAttempts 0 or less no login
        // call is made and the method returns without error.
        int lastErrorCode;
        int result;
        int auth;

        lastErrorCode = 0;
        result = 0;
        auth = 0;
        // The encoding mode must be set before login, since it affects how the PIN text is passed
        // to the token.
        sessionInfo.setTextEncodingMode(this.textEncodingMode);
        while (true) {
            // Running out of attempts turns the last recorded error code into the result that is
            // checked after the loop.
            if (auth >= this.authAttempts) {
                result = lastErrorCode;
                break;
            }
            if (((pinValue == null) || (pinValue.length() == 0)) && (auth == 0) || (auth > 0)) {
                String enteredPin;
                boolean cancelled;
                // Without a listener, each prompt yields an empty PIN instead of failing.
                if (this.passwordListener != null) {
                    String[] pinValue0 = new String[]{""};
                    boolean[] cancel = new boolean[]{false};
                    this.passwordListener.firePasswordNeeded("PKCS#11 session PIN", pinValue0, cancel);
                    enteredPin = ValueUtils.unpackStringRef(pinValue0);
                    cancelled = ValueUtils.unpackBoolRef(cancel);
                } else {
                    cancelled = false;
                    enteredPin = "";
                }
                // Cancelling in the listener ends the login at once with an error, whatever
                // attempts remain.
                if (cancelled) {
                    ValueUtils.throwError(1048582, "Cancelled by the user");
                }
                pinValue = cancelled ? "" : enteredPin;
            }

            try {
                sessionInfo.login(userFlag, pinValue);
            } catch (EElPKCS11Error e) {
                lastErrorCode = e.getErrorCode();
                // These three codes count as a rejected attempt and retry the loop; any code other
                // than 256 is rethrown at once.
                if (e.getErrorCode() == -96 || e.getErrorCode() == -95 || e.getErrorCode() == 257) {
                    auth++;
                    continue;
                }
                if (e.getErrorCode() != 256) {
                    throw e;
                }
                result = lastErrorCode;  // CKR_USER_ALREADY_LOGGED_IN
            } catch (Exception e) {
                throw e;
            }
            break;
        }

        // Only 0 (success) and 256 pass; any other result, including the last rejection once
        // attempts run out, raises an error that carries that code.
        if (!((result == 0) || (result == 256))) {
            ValueUtils.throwError(result, "Failed to sign in to the storage");
        }
    }

    /**
     * Logs out the module's first session and, when asked, closes it as well. After a close,
     * loginUser will open a new session.
     */
    public final void logout(boolean closeSession) {
        TElPKCS11SessionInfo sessionInfo;

        if (!((SBStrUtils.stringCompareIgnoreCase(this.storageType, "pkcs11") == 0))) {
            ValueUtils.throwError(28311577, "The storage type does not support this feature");
        }

        requirePkcs11Provider();

        // Logging out needs an existing session; unlike loginUser, it does not open one.
        if (this.cryptoProvider.getModule().getSessionCount() == 0) {
            ValueUtils.throwError(1048579, "No active session available");
        }

        sessionInfo = this.cryptoProvider.getModule().getSession(0);
        sessionInfo.logout();
        if (closeSession) {
            this.cryptoProvider.getModule().closeSession(sessionInfo);
        }
    }

    /**
     * Closing requires an open storage. Changes are saved first only when commit is true, then the
     * storage is closed and all state tied to it is dropped.
     */
    public final void closeStorage(boolean commit) {
        if (!(isOpen())) {
            ValueUtils.throwError(1048579, "The storage is not opened");
        }
        try {
            // Commit must come before close, since the storage cannot be written after it is
            // closed.
            if (commit) {
                this.keyStorage.commit();
            }
            this.keyStorage.close();
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to close the key storage");
        }
        // The record lists, provider and active slot are reset so that a later open starts clean.
        try {
            clearTempKeys();
            this.keyEntries.onClear();
            this.keyEntries.clearElements();
            this.keyStorage = null;
            this.cryptoProvider = null;
            this.activeSlot = -1;
        } finally {
            this.keyStorage = null;
        }
    }

    /**
     * Imports one key from a byte buffer. Format 4 data with no private-key password is tried
     * first as a JWK set, and it falls back to the single-key import only when that fails.
     */
    public final void importFromBytes(byte[] data, int format, String privPwd, String password, String label, int saltLen, String algName) {
        KeyDerivationSettings settings;

        if (!(isOpen())) {
            ValueUtils.throwError(1048579, "The storage is not opened");
        }

        clearTempKeys();

        // Without a password, format 4 data is first tried as a JWK set
        if (format != 4 || !SBStrUtils.stringIsEmpty(privPwd) || !importJwkSet(SBStrUtils.utf8ToStr(data))) {
            settings = new KeyDerivationSettings(null, null);
            settings.importKey(data, format, privPwd, password, label, saltLen, algName);

            // The imported key is taken from the settings object after importKey fills it in.
            TElKeyMaterial key = settings.key.key;

            // Adds the key to the storage and links it, then the sync picks up any other storage
            // keys that still have no record.
            addKeyMaterial(key);
            syncKeyEntries();
        }
    }

    /**
     * Same flow as the byte import, but the stream can be read only once. When a JWK attempt is
     * made the data is buffered first, and those bytes are reused for the fallback import.
     */
    public final void importFromStream(InputStream stream, int format, String privPwd, String password, String label, int saltLen, String algName) {
        KeyDerivationSettings settings;

        if (!(isOpen())) {
            ValueUtils.throwError(1048579, "The storage is not opened");
        }

        clearTempKeys();

        // Stays null unless the JWK branch runs; the null then selects reading straight from the
        // stream below.
        byte[] rawData = null;
        // Without a password, format 4 data is first tried as a JWK set
        if (format == 4 && SBStrUtils.stringIsEmpty(privPwd)) {
            TElStream tempStream;
            // With no temp path the input is buffered in memory; otherwise it goes through a
            // temporary file in that path.
            if (ValueUtils.isNullOrEmpty(tempPath)) {
                tempStream = new TElMemoryStream(stream);
            } else {
                tempStream = new TElTempFileStream(tempPath, stream);
            }

            String data;
            try {
                // The stream is read from its current position to the end, and the buffer is
                // closed even when reading fails.
                rawData = SBStreams.streamReadAllFromCurrentPosition(tempStream);
                data = SBStrUtils.utf8ToStr(rawData);
            } finally {
                tempStream.close();
            }

            // A successful JWK import has already added and synced the keys, so nothing else runs.
            if (importJwkSet(data)) {
                return;
            }
        }

        settings = new KeyDerivationSettings(null, null);
        // The buffered bytes replace the stream, which the JWK attempt has already consumed.
        if (rawData != null) {
            settings.importKey(rawData, format, privPwd, password, label, saltLen, algName);
        } else {
            settings.importKeyFromStream(stream, format, privPwd, password, label, saltLen, algName);
        }

        TElKeyMaterial key = settings.key.key;

        addKeyMaterial(key);
        syncKeyEntries();
    }

    /**
     * Same flow as the byte import, but the file is read in full for the JWK attempt, then opened
     * again for the single-key import if that attempt fails.
     */
    public final void importFromFile(String filename, int format, String privPwd, String password, String label, int saltLen, String algName) {
        String data;
        KeyDerivationSettings settings;

        if (!(isOpen())) {
            ValueUtils.throwError(1048579, "The storage is not opened");
        }

        clearTempKeys();

        // Without a password, format 4 data is first tried as a JWK set
        if (format == 4 && SBStrUtils.stringIsEmpty(privPwd)) {
            // The file is read whole as UTF-8 text and the stream is closed even when reading
            // fails.
            TElFileStream fileStream = new TElFileStream(filename, 0x42);
            try {
                data = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(fileStream));
            } finally {
                fileStream.close();
            }

            if (importJwkSet(data)) {
                return;
            }
        }

        settings = new KeyDerivationSettings(null, null);

        try {
            // A second, separate stream is opened here, so the JWK read above has no effect on
            // this import.
            InputStream stream = new FileInputStream(filename);
            try {
                settings.importKeyFromStream(stream, format, privPwd, password, label, saltLen, algName);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // An IOException from opening or closing the file is thrown unchanged, without being
            // declared.
            throw sneakyThrow(e);
        }

        TElKeyMaterial key = settings.key.key;

        addKeyMaterial(key);
        syncKeyEntries();
    }

    /**
     * Returns true only when the text parses as a key set that holds at least one key. Each key is
     * turned into RSA, EC or symmetric key material by its type and then added, and any exception
     * makes the method return false.
     */
    public final boolean importJwkSet(String data) {
        TElJWKeySet keySet = new TElJWKeySet(null);
        TElKeyMaterial key;
        boolean success;

        success = false;
        try {
            // The empty string and unknown key use are passed to the loader with the text; an
            // empty set gives false without adding anything.
            keySet.loadFromString(data, "", TSBJWKeyUse.jwuseUnknown);
            if (keySet.getCount() > 0) {
                int aCnt = keySet.getCount();
                if (aCnt - 1 >= 0) {
                    int i2 = 0;
                    do {
                        // Any key type other than RSA and elliptic curve is loaded as symmetric
                        // key material.
                        if (keySet.getKey(i2).getKeyType() == TSBJWKeyType.jwkRSA) {
                            key = new TElRSAKeyMaterial(null);
                        } else if (keySet.getKey(i2).getKeyType() == TSBJWKeyType.jwkEllipticCurve) {
                            key = new TElECKeyMaterial(null);
                        } else {
                            key = new TElSymmetricKeyMaterial(null);
                        }
                        // The JWK's contents are written into the new key material before it is
                        // added to the storage.
                        keySet.getKey(i2).saveToKeyMaterial(key, false);
                        addKeyMaterial(key);
                        i2++;
                    } while (i2 != aCnt);
                }
                // Success is set before the sync, so a sync failure caught below still returns
                // true.
                success = true;
                syncKeyEntries();
            }
        } catch (Throwable t) {
            // Not a JWK set
        }

        return success;
    }

    /**
     * Adds the key and also links an earlier unlinked key with the same key ID.
     */
    public final void addKeyMaterial(TElKeyMaterial key) {
        // Adds the key and links its record. For a key that holds both public and secret parts, it
        // also links the nearest earlier storage key with the same key ID that has no record yet.
        int recIdx;
        int mtchIdx;
        int i2;

        // The storage returns the new key's index, which the link and the backward scan below both
        // rely on.
        recIdx = this.keyStorage.addKey(key, true, key.getKeyID());
        linkKeyEntry(recIdx);
        mtchIdx = -1;

        // The backward search runs only for public-key material that reports both a public and a
        // secret part.
        if ((key instanceof TElPublicKeyMaterial)) {
            if (((TElPublicKeyMaterial) key).getPublicKey()) {
                if (((TElPublicKeyMaterial) key).getSecretKey()) {
                    if (recIdx >= 0) {
                        // The scan starts at the new key itself, but linkKeyEntry has just tagged
                        // it, so the null-tag test passes over it. The scan then walks down to
                        // index 0.
                        i2 = recIdx;
                        do {
                            // A null tag means the storage key has no record yet; among those,
                            // only an equal key ID is a match.
                            if (this.keyStorage.getKeys(i2).getTag() == null) {
                                if (SBBufferUtils.compareMem(this.keyStorage.getKeys(recIdx).getKeyID(), this.keyStorage.getKeys(i2).getKeyID())) {
                                    mtchIdx = i2;
                                    break;
                                }
                            }
                            i2--;
                        } while (i2 != -1);
                    }
                }
            }
        }

        // At most one extra key is linked, the one found nearest below the new key.
        if (mtchIdx != -1) {
            linkKeyEntry(mtchIdx);
        }
    }

    /**
     * Open means only that a storage object is held; for a PKCS#11 module without a session this
     * is true even though the storage was not opened.
     */
    public final boolean isOpen() {
        return this.keyStorage != null;
    }

    /**
     * Runs three checks in order: a storage is open, the provider is the PKCS#11 one, and that
     * provider has a module. Memory and file storages fail the second check, since their provider
     * is null.
     */
    public final void requirePkcs11Provider() {
        if (this.keyStorage == null) {
            ValueUtils.throwError(1048579, "The storage is not opened");
        }

        if (!((this.cryptoProvider instanceof TElPKCS11CryptoProvider))) {
            ValueUtils.throwError(28311577, "The storage type does not support this feature");
        }

        if (this.cryptoProvider.getModule() == null) {
            ValueUtils.throwError(1048579, "The storage is not opened");
        }
    }

    /**
     * Removes the storage key that the record at this index is linked to, removes the record even
     * if the storage removal fails, then resyncs the lists.
     */
    public final void deleteKey(int index) {
        int k;

        if (!(isOpen())) {
            ValueUtils.throwError(1048579, "The storage is not opened");
        }

        // The index is checked against the storage key count, but it is used to look up a record.
        if ((index < 0) || (index >= this.keyStorage.getKeyCount())) {
            ValueUtils.throwIndexError(index, "Certificate index is out of bounds");
        }

        clearTempKeys();

        // The record's tag gives the storage key object, which is found by identity rather than by
        // index because records and keys may be in different orders.
        Object tag = this.keyEntries.getItem(index).key.getTag();
        try {
            k = this.keyStorage.getKeyCount();
            if (k - 1 >= 0) {
                int i3 = 0;
                do {
                    if (this.keyStorage.getKeys(i3) == tag) {
                        this.keyStorage.removeKey(i3);
                        break;
                    }
                    i3++;
                } while (i3 != k);
            }
        } finally {
            // Deleting the record before the sync means the sync cannot link the record again if
            // the key removal failed.
            this.keyEntries.deleteAt(index);
        }

        syncKeyEntries();
    }

    /**
     * Joins the descriptions of all module slots with the separator, for example "A", "B" and "C"
     * with "\r\n" give "A\r\nB\r\nC". Memory and file storages, or a module with no slots, give an
     * empty string.
     */
    public final String getSlotDescriptions() {
        String result;

        if (!(isOpen())) {
            ValueUtils.throwError(1048579, "The storage is not opened");
        }

        if ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) && this.cryptoProvider.getModule().getSlotCount() > 0) {
            result = this.cryptoProvider.getModule().getSlot(0).getSlotDescription();
            int slotCnt = this.cryptoProvider.getModule().getSlotCount();
            if (1 <= slotCnt - 1) {
                int i3 = 1;
                do {
                    // The separator goes before each description after the first, so there is none
                    // at the start or the end.
                    String tail = this.separator;
                    if (result == null) {
                        result = tail;
                    } else if (tail != null) {
                        result += tail;
                    }
                    tail = this.cryptoProvider.getModule().getSlot(i3).getSlotDescription();
                    if (result == null) {
                        result = tail;
                    } else if (tail != null) {
                        result += tail;
                    }
                    i3++;
                } while (i3 != slotCnt);
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Clears the base component's state first, then this class's storage, lists and settings.
     */
    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();

        resetState();
    }

    /**
     * Unknown names go to the base class. Provider flags set here take effect only at the next
     * module open, while the PIN also reaches the open provider at once.
     */
    @Override
    public final void setProperty(String name, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            this.tempPath = value;
            return;
        }
        // A value that does not parse leaves one attempt instead of throwing.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "AuthAttempts")) {
            try {
                this.authAttempts = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable t) {
                this.authAttempts = 1;
            }
            return;
        }
        // Sets the user PIN through the module's first session, which must already exist; failures
        // are rethrown with a message.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11NewUserPIN")) {
            requirePkcs11Provider();

            if (this.cryptoProvider.getModule().getSessionCount() < 1) {
                ValueUtils.throwError(1048579, "No active session available");
            }

            try {
                this.cryptoProvider.getModule().getSession(0).initPIN(value);
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Operation failed");
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11PIN")) {
            // The PIN is always stored, even with no open storage, so that a later open can use it
            // as the login fallback.
            this.pin = value;

            // The new PIN is also set as the operation PIN in the provider's options and in the
            // first session's own provider, so it applies without reopening.
            if (((this.cryptoProvider instanceof TElPKCS11CryptoProvider))) {
                ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getOptions()).setOperationPIN(this.pin);
            }
            if (this.keyStorage != null) {
                if ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) && this.cryptoProvider.getModule().getSessionCount() > 0) {
                    if (this.cryptoProvider.getModule().getSession(0).getCryptoProvider() instanceof TElPKCS11CryptoProvider) {
                        ((TElPKCS11CryptoProviderOptions) this.cryptoProvider.getModule().getSession(0).getCryptoProvider().getOptions()).setOperationPIN(this.pin);
                    }
                }
            }
            return;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11NewPIN")) {
            requirePkcs11Provider();

            if (this.cryptoProvider.getModule().getSessionCount() < 1) {
                ValueUtils.throwError(1048579, "No active session available");
            }

            try {
                // The stored PIN is used as the old one, so PKCS11PIN must hold the current PIN
                // before this property is set.
                this.cryptoProvider.getModule().getSession(0).setPIN(this.pin, value);
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Operation failed");
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11TextEncodingMode")) {
            // Matching ignores case; "standard", "ansi" and "smart" are the only accepted values.
            name = SBStrUtils.stringToLower(value);
            if (SBStrUtils.stringEquals(name, "standard")) {
                this.textEncodingMode = TSBPKCS11TextEncodingMode.temStandard;
            } else if (SBStrUtils.stringEquals(name, "ansi")) {
                this.textEncodingMode = TSBPKCS11TextEncodingMode.temANSI;
            } else if (SBStrUtils.stringEquals(name, "smart")) {
                this.textEncodingMode = TSBPKCS11TextEncodingMode.temSmart;
            } else {
                // An unknown value is ignored and the current mode is kept.
                return;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11Slot")) {
            // Empty or "auto" gives automatic choice; a value that is not a number also gives -2.
            if (ValueUtils.isNullOrEmpty(value) || ValueUtils.equalsIgnoreCaseNullable(value, "auto")) {
                this.slotIndex = -2;
            } else {
                this.slotIndex = SBStrUtils.strToIntDef(value, -2);
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11UseForPublicKeyOperations")) {
            // Boolean options are parsed from text by the type converter and take effect at the
            // next module open.
            this.useForPublicKeyOperations = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11UseForSymmetricKeyOperations")) {
            this.useForSymmetricKeyOperations = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11UseForHashingOperations")) {
            this.useForHashingOperations = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11UseForNonPrivateOperations")) {
            this.useForNonPrivateOperations = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11ForceUseForIndirectHashingOperations")) {
            this.forceUseForIndirectHashingOperations = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11DelayedPublicKeyImport")) {
            this.delayedPublicKeyImport = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11ThreadSafe")) {
            this.threadSafe = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11IgnoreReportedSupportedAlgorithms")) {
            this.ignoreReportedSupportedAlgorithms = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11NormalizeSourceLength")) {
            this.normalizeSourceLength = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11AutoDetectStructAlignment")) {
            this.autoDetectStructAlignment = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11CreatePublicKeyObjects")) {
            this.createPublicKeyObjects = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11SmartKeyImport")) {
            this.smartKeyImport = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11StoreKeys")) {
            this.storeKeys = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PKCS11AutoGenerateKeyIDs")) {
            this.autoGenerateKeyIDs = TypeConverter.parseBoolean(value);
        } else {
            // Names not handled here, which include every unknown name, are passed to the base
            // class.
            super.setProperty(name, value);
        }
    }

    /**
     * Slot queries such as "PKCS11SlotTokenLabel[1]" need an index of 0 or more and a PKCS#11
     * storage with a module. Boolean options come back as "True" or "False", and other names go to
     * the base class.
     */
    @Override
    public final String getProperty(String name) {
        String nameRoot;
        String[] nameParts;
        int nameIdx;
        int i;

        // Names may carry a slot index in brackets
        nameParts = ValueUtils.splitBracketPair(name);

        // A name that does not split into exactly two parts returns an empty string without
        // reaching the base class.
        if (nameParts.length != 2) {
            return "";
        }
        nameIdx = -1;
        // An empty or non-numeric bracket value leaves the index at -1, so none of the indexed
        // slot queries below match.
        if (nameParts[1] != null && nameParts[1].length() > 0) {
            nameRoot = nameParts[0];
            nameIdx = SBStrUtils.strToIntDef(nameParts[1], -1);
        } else {
            nameRoot = nameParts[0];
        }

        // This check compares the full name ignoring case, while the checks below compare the
        // root.
        if (SBStrUtils.stringEquals(name, "TempPath", true)) {
            return this.tempPath;
        }
        if (SBStrUtils.stringEquals(nameRoot, "AuthAttempts", true)) {
            return String.valueOf(this.authAttempts);
        }
        // The slot count comes from the loaded module, so it needs an open PKCS#11 storage.
        if (SBStrUtils.stringEquals(nameRoot, "PKCS11SlotCount", true)) {
            requirePkcs11Provider();
            i = (((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount());
            return String.valueOf(i);
        }
        if (SBStrUtils.stringEquals(nameRoot, "PKCS11ActiveSlot", true)) {
            requirePkcs11Provider();

            // Returns -1 when the module was opened without a session.
            return String.valueOf(this.activeSlot);
        }
        // The new PINs can only be written, so reading them returns an empty string once the
        // provider checks pass.
        if (SBStrUtils.stringEquals(nameRoot, "PKCS11NewUserPIN", true)) {
            requirePkcs11Provider();

            return "";
        }
        // Returns the stored PIN, which may have come from the property or stayed empty.
        if (SBStrUtils.stringEquals(nameRoot, "PKCS11PIN", true)) {
            requirePkcs11Provider();

            return this.pin;
        }
        if (SBStrUtils.stringEquals(nameRoot, "PKCS11NewPIN", true)) {
            requirePkcs11Provider();

            return "";
        }
        // Maps the mode back to the same lower-case words that setProperty accepts.
        if (SBStrUtils.stringEquals(nameRoot, "PKCS11TextEncodingMode", true)) {
            TSBPKCS11TextEncodingMode mode = this.textEncodingMode;
            if (mode == TSBPKCS11TextEncodingMode.temStandard) {
                return "standard";
            }
            if (mode == TSBPKCS11TextEncodingMode.temANSI) {
                return "ansi";
            }
            if (mode == TSBPKCS11TextEncodingMode.temSmart) {
                return "smart";
            }
            return "";
        }
        // -2 is shown as "auto", the same word setProperty accepts for automatic choice.
        if (SBStrUtils.stringEquals(nameRoot, "PKCS11Slot", true)) {
            if (this.slotIndex != -2) {
                return String.valueOf(this.slotIndex);
            } else {
                return "auto";
            }
        }
        // Indexed slot queries match the root by prefix and check the index against the module's
        // slot count before the slot is read.
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotLoggedIn")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            // Each slot flag comes back as "True" or "False"; text fields are returned as the
            // module reports them.
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getLoggedIn() ? "True" : "False";
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotPinNeeded")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).pinNeeded() ? "True" : "False";
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotReadOnly")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getReadOnly() ? "True" : "False";
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotVendorID")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getSlotManufacturerID();
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotDescription")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getSlotDescription();
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotTokenPresent")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getTokenPresent() ? "True" : "False";
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotTokenVendorID")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getTokenManufacturerID();
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotTokenLabel")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getTokenLabel();
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotTokenModel")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getTokenModel();
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotTokenSerial")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            return (this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getTokenSerial();
        }
        if ((nameIdx >= 0) && SBStrUtils.stringStartsWith(nameRoot, "PKCS11SlotTokenFlags")) {
            requirePkcs11Provider();
            if (nameIdx < 0) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            if (nameIdx >= ((this.cryptoProvider instanceof TElPKCS11CryptoProvider) ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlotCount()) {
                ValueUtils.throwError(28311559, "The slot has not been found or is empty");
            }
            // The token flags come back as a decimal number.
            return String.valueOf((this.cryptoProvider instanceof TElPKCS11CryptoProvider ? (TElPKCS11CryptoProvider) this.cryptoProvider : null).getModule().getSlot(nameIdx).getTokenFlags());
        }
        // Each provider flag comes back as "True" or "False" from the stored field, not from the
        // live provider.
        if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11UseForPublicKeyOperations")) {
            if (!this.useForPublicKeyOperations) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11UseForSymmetricKeyOperations")) {
            if (!this.useForSymmetricKeyOperations) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11UseForHashingOperations")) {
            if (!this.useForHashingOperations) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11UseForNonPrivateOperations")) {
            if (!this.useForNonPrivateOperations) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11ForceUseForIndirectHashingOperations")) {
            if (!this.forceUseForIndirectHashingOperations) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11DelayedPublicKeyImport")) {
            if (!this.delayedPublicKeyImport) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11ThreadSafe")) {
            if (!this.threadSafe) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11IgnoreReportedSupportedAlgorithms")) {
            if (!this.ignoreReportedSupportedAlgorithms) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11NormalizeSourceLength")) {
            if (!this.normalizeSourceLength) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11AutoDetectStructAlignment")) {
            if (!this.autoDetectStructAlignment) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11CreatePublicKeyObjects")) {
            if (!this.createPublicKeyObjects) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11SmartKeyImport")) {
            if (!this.smartKeyImport) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11StoreKeys")) {
            if (!this.storeKeys) {
                return "False";
            } else {
                return "True";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(nameRoot, "PKCS11AutoGenerateKeyIDs")) {
            if (!this.autoGenerateKeyIDs) {
                return "False";
            } else {
                return "True";
            }
        } else {
            // Any name not matched above, including a slot query without a valid index, is handled
            // by the base class.
            return super.getProperty(name);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure makes this cast unchecked, so a checked exception leaves without
        // being declared; the return type lets callers write "throw sneakyThrow(e)" so the
        // compiler knows the method ends there.
        throw (T) thrown;
    }
}
