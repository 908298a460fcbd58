/*
 * Keeps a PGP keyring alongside two lists of PgpKeyHolder entries. keyEntries mirrors the
 * keyring's public keys and their subkeys, and refreshEntries rebuilds it after every add, update,
 * remove and reset. tempEntries holds the results of a filtered loadKeys search. pinnedKey is the
 * holder that addPinnedKey and updatePinnedKey write into the keyring. The Armor, ArmorHeaders and
 * ArmorBoundary settings are exposed as string properties and pushed onto the keyring before each
 * save to a stream, a file or bytes.
 */
package app.signing;

import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBInteger;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;

// PGP keyring manager with entry tracking and search
public final class PgpKeyringEditor extends ConfigPropertyHandler {

    // Editor state
    public boolean armor;
    /**
     * Copied into the keyring's armor headers only when it is non-null and non-empty at save time.
     * The empty string that reset leaves here therefore does not touch the keyring's current
     * headers.
     */
    public String armorHeaders;
    /**
     * Like armorHeaders, this is applied to the keyring only when it is non-null and non-empty at
     * save time.
     */
    public String armorBoundary;
    public PGPKeyringEvents owner;
    public TElPGPKeyring keyring;
    /**
     * Holds one holder per public key and one per subkey. refreshEntries keeps any existing holder
     * that still matches a keyring key and appends holders for new keys.
     */
    public final PgpKeyList keyEntries;
    /**
     * Filled by loadKeys, and emptied at the start of both loadKeys and refreshEntries.
     */
    public final PgpKeyList tempEntries;
    /**
     * Must be non-null, must hold a secret or public key, and must not be a subkey before
     * addPinnedKey or updatePinnedKey will act on it.
     */
    public PgpKeyHolder pinnedKey;

    // Locates a key in the keyring by comparison
    public int findKeyIndex(PgpKeyHolder key, TSBInteger outIndex) {
        int i;
        TElPGPCustomPublicKey publicKey;

        // An outIndex of -1 means no subkey was matched, which is also the value left for a
        // top-level match or no match at all.
        outIndex.value = -1;

        // Finds the public key to compare. For a secret holder this is the public part of its
        // secret key or secret subkey; otherwise it is the holder's own public key.
        if (key.hasSecretKey()) {
            if (key.isSubkey())
                publicKey = (key.customSecretKey instanceof TElPGPSecretSubkey ?
                    (TElPGPSecretSubkey) key.customSecretKey : null).getPublicKey();
            else
                publicKey = (key.customSecretKey instanceof TElPGPSecretKey ?
                    (TElPGPSecretKey) key.customSecretKey : null).getPublicKey();
        } else
            publicKey = key.customPublicKey;

        // For a subkey search, each keyring key's subkeys are scanned; the parent's index is
        // returned and the subkey position is stored in outIndex. Example: a match on subkey 2 of
        // public key 1 returns 1 with outIndex 2. A top-level match returns i and leaves outIndex
        // at -1.
        for (i = 0; i <= keyring.getPublicCount() - 1; i++)
            if (key.isSubkey()) {
                boolean found = false;
                int j;

                for (j = 0; j <= keyring.getPublicKeys(i).getSubkeyCount() - 1; j++)
                    if (publicKey.compare(keyring.getPublicKeys(i).getSubkey(j))) {
                        outIndex.value = j;
                        found = true;
                        break;
                    }

                if (found)
                    return i;
            } else {
                if (publicKey.compare(keyring.getPublicKeys(i)))
                    return i;
            }

        return -1;
    }

    // Rebuilds key entries from current keyring
    public void refreshEntries() {
        int i;

        // Search results are dropped on every refresh, so tempEntries never outlives a keyring
        // change.
        tempEntries.onClear();
        tempEntries.clearElements();

        // With no keyring there is nothing to mirror, so all entries are cleared.
        if (keyring == null) {
            keyEntries.clearElements();
            return;
        }

        if (keyring.getPublicCount() > 0) {
            TSBInteger idx = new TSBInteger();

            // First pass: prunes entries whose key is no longer in the keyring. i advances only
            // when an entry is kept, because deleteAt moves the next entry into slot i. Example:
            // with entries [A,B,C] and B gone, A is kept (i=1), B is deleted, C moves to slot 1
            // and is checked next.
            for (i = 0; i < keyEntries.items.size(); ) {
                if (findKeyIndex(keyEntries.getKey(i), idx) > -1)
                    ++i;
                else
                    keyEntries.deleteAt(i);
            }

            // Second pass: reloads an existing holder in place when its key is already listed,
            // otherwise appends a new holder. Every subkey gets its own entry, loaded together
            // with its parent key.
            for (i = 0; i <= keyring.getPublicCount() - 1; i++) {
                int idx2 = indexOfEntry(keyring.getPublicKeys(i));
                if (idx2 > -1)
                    keyEntries.getKey(idx2).loadPublicKey(keyring.getPublicKeys(i));
                else {
                    PgpKeyHolder pk = new PgpKeyHolder();
                    pk.loadPublicKey(keyring.getPublicKeys(i));
                    keyEntries.appendItem(pk);
                }

                for (int j = 0; j <= keyring.getPublicKeys(i).getSubkeyCount() - 1; j++) {
                    idx2 = indexOfEntry(keyring.getPublicKeys(i).getSubkey(j));
                    if (idx2 > -1)
                        keyEntries.getKey(idx2).loadPublicSubkey(keyring.getPublicKeys(i).getSubkey(j),
                            keyring.getPublicKeys(i));
                    else {
                        PgpKeyHolder pk = new PgpKeyHolder();
                        pk.loadPublicSubkey(keyring.getPublicKeys(i).getSubkey(j), keyring.getPublicKeys(i));
                        keyEntries.appendItem(pk);
                    }
                }
            }
        } else
            keyEntries.clearElements();
    }

    // Sets a property by name
    @Override
    public void setProperty(String propertyName, String value) {
        // Any name other than the three armor settings is passed to the base class. An Armor value
        // that cannot be parsed becomes false.
        if (SBStrUtils.stringEquals(propertyName, "Armor", true))
            armor = TypeConverter.parseBooleanOrDefault(value, false);
        else if (SBStrUtils.stringEquals(propertyName, "ArmorHeaders", true))
            armorHeaders = value;
        else if (SBStrUtils.stringEquals(propertyName, "ArmorBoundary", true))
            armorBoundary = value;
        else
            super.setProperty(propertyName, value);
    }

    // Gets a property by name
    @Override
    public String getProperty(String propertyName) {
        // Armor is reported as the strings "True" or "False".
        if (SBStrUtils.stringEquals(propertyName, "Armor", true))
            return armor ? "True" : "False";
        else if (SBStrUtils.stringEquals(propertyName, "ArmorHeaders", true))
            return armorHeaders;
        else if (SBStrUtils.stringEquals(propertyName, "ArmorBoundary", true))
            return armorBoundary;
        else
            return super.getProperty(propertyName);
    }

    // Adds the pinned key to keyring and refreshes
    public void addPinnedKey() {
        // Checks in order that a key is pinned, that it holds a secret or public key, and that it
        // is not a subkey.
        if (pinnedKey == null)
            ValueUtils.throwHexError(1048578, "This operation requires a key to be pinned");
        else if ((pinnedKey.customSecretKey == null) && (pinnedKey.customPublicKey == null))
            ValueUtils.throwHexError(27262978, "Invalid locked key");
        else if (pinnedKey.isSubkey())
            ValueUtils.throwHexError(27262982, "The operation is not supported on a subkey");
        
        // A pinned secret key goes in through addSecretKey, a public-only one through
        // addPublicKey. The refresh that follows adds entries for the new key and its subkeys.
        if (pinnedKey.hasSecretKey())
            keyring.addSecretKey(pinnedKey.customSecretKey instanceof TElPGPSecretKey ? 
                (TElPGPSecretKey) pinnedKey.customSecretKey : null);
        else
            keyring.addPublicKey(pinnedKey.customPublicKey instanceof TElPGPPublicKey ? 
                (TElPGPPublicKey) pinnedKey.customPublicKey : null);

        refreshEntries();
    }

    // Updates the pinned key in the keyring and refreshes
    public void updatePinnedKey() {
        int i;

        if (pinnedKey == null)
            ValueUtils.throwHexError(1048578, "This operation requires a key to be pinned");
        else if ((pinnedKey.customSecretKey == null) && (pinnedKey.customPublicKey == null))
            ValueUtils.throwHexError(27262978, "Invalid locked key");
        else if (pinnedKey.isSubkey())
            ValueUtils.throwHexError(27262982, "The operation is not supported on a subkey");

        // i stays -1 for a subkey, so that case ends in the "Key not found" error.
        i = -1;

        if (!pinnedKey.isSubkey()) {
            if (pinnedKey.hasSecretKey()) {
                // Searches the secret keys linearly. If the loop runs off the end, i equals the
                // count and is reset to -1. Example: with 3 secret keys and no match, i ends at 3,
                // which is above 2, so i becomes -1.
                for (i = 0; i <= keyring.getSecretCount() - 1; i++)
                    if (pinnedKey.customSecretKey.compare(keyring.getSecretKeys(i)))
                        break;
                // Not found
                if (i > keyring.getSecretCount() - 1)
                    i = -1;
            } else {
                for (i = 0; i <= keyring.getPublicCount() - 1; i++)
                    if (pinnedKey.customPublicKey.compare(keyring.getPublicKeys(i)))
                        break;
                // Not found
                if (i > keyring.getPublicCount() - 1)
                    i = -1;
            }
        }

        // The matched keyring key is assigned from the pinned key rather than replaced, so the
        // keyring keeps its own object.
        if (i > -1) {
            if (pinnedKey.hasSecretKey())
                keyring.getSecretKeys(i).assign(pinnedKey.customSecretKey);
            else
                keyring.getPublicKeys(i).assign(pinnedKey.customPublicKey);
        } else
            ValueUtils.throwHexError(27262978, "Key not found in keyring");

        refreshEntries();
    }

    // Resets the editor state
    public void reset() {
        // Clearing the keyring first makes refreshEntries see zero public keys and empty
        // keyEntries.
        keyring.clear();
        refreshEntries();
        armor = false;
        armorHeaders = "";
        armorBoundary = "";
    }

    // Finds the index of a key entry by public key comparison
    public int indexOfEntry(TElPGPCustomPublicKey item) {
        // Uses the same public-key derivation as findKeyIndex, but runs it over keyEntries.
        // Top-level keys and subkeys can both match here, because each has its own entry; the
        // first match wins.
        for (int i = 0; i <= keyEntries.items.size() - 1; i++) {
            TElPGPCustomPublicKey pubKey;

            if (keyEntries.getKey(i).hasSecretKey()) {
                if (keyEntries.getKey(i).isSubkey())
                    pubKey = (keyEntries.getKey(i).customSecretKey instanceof TElPGPSecretSubkey ?
                        (TElPGPSecretSubkey) keyEntries.getKey(i).customSecretKey : null).getPublicKey();
                else
                    pubKey = (keyEntries.getKey(i).customSecretKey instanceof TElPGPSecretKey ?
                        (TElPGPSecretKey) keyEntries.getKey(i).customSecretKey : null).getPublicKey();
            } else
                pubKey = keyEntries.getKey(i).customPublicKey;

            if (pubKey.compare(item))
                return i;
        }

        return -1;
    }

    // Saves the keyring to an output stream
    public void saveToStream(OutputStream stream, boolean collectionMode) {
        // Armor settings are pushed onto the keyring before it is written. collectionMode only
        // decides which save argument receives the stream: the second in collection mode, the
        // first otherwise, with null in the other.
        if (stream == null)
            ValueUtils.throwHexError(1048577, "No output stream provided");

        if ((armorHeaders != null) && (armorHeaders.length() > 0))
            keyring.getArmorHeaders().setText(armorHeaders);

        if ((armorBoundary != null) && (armorBoundary.length() > 0))
            keyring.setArmorBoundary(armorBoundary);

        if (collectionMode)
            keyring.save(null, stream, armor);
        else
            keyring.save(stream, null, armor);
    }

    // Saves the keyring to a file
    public void saveToFile(String fileName, boolean collectionMode) {
        if (ValueUtils.isNullOrEmpty(fileName))
            ValueUtils.throwHexError(1048577, "The filename is not set");

        if ((armorHeaders != null) && (armorHeaders.length() > 0))
            keyring.getArmorHeaders().setText(armorHeaders);

        if ((armorBoundary != null) && (armorBoundary.length() > 0))
            keyring.setArmorBoundary(armorBoundary);

        // Same argument placement as saveToStream, with an empty string instead of null in the
        // unused slot.
        if (collectionMode)
            keyring.save("", fileName, armor);
        else
            keyring.save(fileName, "", armor);
    }

    // Loads keys from the keyring with filter and limits
    public void loadKeys(String filter, boolean secretOnly, int maxCount) {
        int i;

        // Each search replaces the previous results instead of adding to them.
        tempEntries.onClear();
        tempEntries.clearElements();

        ArrayList keys = new ArrayList();
        // Lists the keyring's keys that match filter; the first argument passed is false.
        keyring.listKeys(false, filter, keys);

        for (i = 0; i <= keys.getCount() - 1; i++) {
            // A secret key is stored as a fresh TElPGPSecretKey assigned from the listed one, so
            // the entry does not hold the keyring's own object.
            if (keys.get(i) instanceof TElPGPSecretKey) {
                PgpKeyHolder pk = new PgpKeyHolder();
                TElPGPSecretKey secretKey = keys.get(i) instanceof TElPGPSecretKey ?
                    (TElPGPSecretKey) keys.get(i) : null;
                pk.clear();
                // Store a copy of the secret key
                if (secretKey != null) {
                    TElPGPSecretKey copy = new TElPGPSecretKey();
                    pk.customSecretKey = copy;
                    copy.assign(secretKey);
                }

                tempEntries.appendItem(pk);
                // A maxCount of 0 or less means no limit. Once the limit is reached, break leaves
                // the outer loop. Example: with maxCount 2, the search stops right after the
                // second entry is appended.
                if ((maxCount > 0) && (tempEntries.items.size() >= maxCount))
                    break;
            }

            // Public keys are collected only when secretOnly is false.
            if (!secretOnly) {
                if (keys.get(i) instanceof TElPGPPublicKey) {
                    PgpKeyHolder pk = new PgpKeyHolder();
                    pk.loadPublicKey(keys.get(i) instanceof TElPGPPublicKey ? 
                        (TElPGPPublicKey) keys.get(i) : null);

                    tempEntries.appendItem(pk);
                    if ((maxCount > 0) && (tempEntries.items.size() >= maxCount))
                        break;
                }
            }
        }
    }

    // Saves the keyring to a byte array
    public byte[] saveToBytes(boolean collectionMode) {
        // Writes the keyring into a memory stream, rewinds it to position 0, sizes an array to the
        // stream length and reads the whole stream into it. The length is cast to int.
        byte[] result = null;
        TElMemoryStream ms = new TElMemoryStream();

        if ((armorHeaders != null) && (armorHeaders.length() > 0))
            keyring.getArmorHeaders().setText(armorHeaders);

        if ((armorBoundary != null) && (armorBoundary.length() > 0))
            keyring.setArmorBoundary(armorBoundary);

        if (collectionMode)
            keyring.save(null, ms, armor);
        else
            keyring.save(ms, null, armor);

        ms.setPosition(0);
        result = ValueUtils.resizeBytes((int) ms.getLength(), null);

        // A null result is read with a count of zero.
        ms.read(result, 0, (result != null) ? result.length : 0);

        return result;
    }

    // Constructor
    public PgpKeyringEditor(Object owner, Object world) {
        super(owner, world);

        // owner is kept only when it is a PGPKeyringEvents; otherwise the field stays null.
        if (owner instanceof PGPKeyringEvents)
            this.owner = (PGPKeyringEvents) owner;

        // The keyring and both lists are created before reset runs, because reset clears the
        // keyring and refreshes keyEntries.
        keyring = new TElPGPKeyring(null);
        keyEntries = new PgpKeyList();
        tempEntries = new PgpKeyList();
        pinnedKey = null;

        reset();
    }

    // Resets the editor state (field reset)
    @Override
    public void reset5() throws ClassNotFoundException {
        // Runs the base reset first, then clears this editor's keyring, entries and armor
        // settings.
        super.reset5();
        reset();
    }

    // Removes the given key from the keyring
    public void removePinnedKey(PgpKeyHolder key) {
        // Removes the key passed as the argument, not pinnedKey. When the key is not found, only
        // the refresh runs.
        TSBInteger subkeyIdx = new TSBInteger();
        int idx = findKeyIndex(key, subkeyIdx);
        if (idx > -1) {
            // Removes a matched subkey through the parent's secret key when one is attached,
            // otherwise through the public key. A top-level match removes the whole public key
            // with true as the second argument.
            if ((subkeyIdx.value) > -1) {
                if (keyring.getPublicKeys(idx).getSecretKey() != null)
                    keyring.getPublicKeys(idx).getSecretKey().removeSubkey(subkeyIdx.value);
                else
                    keyring.getPublicKeys(idx).removeSubkey(subkeyIdx.value);
            } else
                keyring.removePublicKey(idx, true);
        }

        refreshEntries();
    }
}
