/*
 * Holds one PGP key, a primary key or a subkey, as copies made with assign. Each load method
 * starts with reset. The key goes into customSecretKey when secret material is present, otherwise
 * into customPublicKey. For a subkey with a known owner, secretKey or publicKey hold a copy of
 * that owner carrying just that subkey. copyFrom rebuilds through the same load methods. The
 * getters read the secret form first and fall back to the public form.
 */
package app.signing;

import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.PGP.TElPGPUserID;

public final class PgpKeyHolder extends app.signing.CloneableState
{
    /**
     * The held key when secret material is present; it may be a primary key or a subkey. The load
     * methods never set this together with customPublicKey.
     */
    public TElPGPCustomSecretKey customSecretKey;

    /**
     * The held key when only public material is present; it may be a primary key or a subkey.
     */
    public TElPGPCustomPublicKey customPublicKey;

    /**
     * Copy of the owning primary secret key, set only when a secret subkey was loaded with its
     * owner.
     */
    public TElPGPSecretKey secretKey;

    /**
     * Copy of the owning primary public key, set only when a public subkey was loaded with its
     * owner.
     */
    public TElPGPPublicKey publicKey;

    public PgpKeyHolder()
    {
        this.customSecretKey = null;
        this.customPublicKey = null;
        this.secretKey = null;
        this.publicKey = null;
    }

    @Override
    public app.signing.CloneableState newInstance()
    {
        return new PgpKeyHolder();
    }

    /**
     * Loads the keyring file through PgpKeyEditor and takes the key from getKey; if that key has a
     * secret part, the holder keeps the secret form.
     */
    public PgpKeyHolder(String fileName)
    {
        this();
        app.signing.PgpKeyEditor keyringHelper = new app.signing.PgpKeyEditor(null, null);

        keyringHelper.loadKeyringFile(fileName);
        this.loadPublicKey(keyringHelper.getKey());
    }

    /**
     * Has no effect unless a secret key is held.
     */
    public void setPassphrase(String value)
    {
        if (this.customSecretKey != null)
        {
            this.customSecretKey.setPassphrase(value);
        }
    }

    /**
     * Rebuilds from x's fields with the load methods, so this holder gets its own copies rather
     * than shared key objects.
     */
    @Override
    public void copyFrom(app.signing.CloneableState x)
    {
        TElPGPCustomSecretKey customSecret;
        if (x instanceof PgpKeyHolder)
        {
            this.reset();
            // The public part is loaded first; for a subkey, x.publicKey is passed as its owner.
            if (((PgpKeyHolder)x).customPublicKey != null)
            {
                if (((PgpKeyHolder)x).customPublicKey instanceof TElPGPPublicKey)
                {
                    this.loadPublicKey((TElPGPPublicKey)(((PgpKeyHolder)x).customPublicKey instanceof TElPGPPublicKey ? ((PgpKeyHolder)x).customPublicKey : null));
                }
                else
                {
                    // If customPublicKey is neither a primary key nor a public subkey, the cast
                    // gives null and loadPublicSubkey only resets.
                    this.loadPublicSubkey((TElPGPPublicSubkey)(((PgpKeyHolder)x).customPublicKey instanceof TElPGPPublicSubkey ? ((PgpKeyHolder)x).customPublicKey : null),
                            ((PgpKeyHolder)x).publicKey);
                }
            }

            // The secret part is loaded second and resets again, so when x has a secret key, that
            // form replaces any public form loaded above.
            if (((PgpKeyHolder)x).customSecretKey != null)
            {
                if (((PgpKeyHolder)x).customSecretKey instanceof TElPGPSecretKey)
                {
                    // Same path as the secret branch of loadPublicKey: a fresh TElPGPSecretKey
                    // filled by assign.
                    customSecret = ((app.signing.PgpKeyHolder)x).customSecretKey;
                    this.reset();
                    TElPGPSecretKey itm = (customSecret instanceof TElPGPSecretKey ? (TElPGPSecretKey)customSecret : null);
                    if (itm != null)
                    {
                        this.customSecretKey = new TElPGPSecretKey();
                        this.customSecretKey.assign(itm);
                    }
                }
                else
                {
                    this.loadSecretSubkey((TElPGPSecretSubkey)(((PgpKeyHolder)x).customSecretKey instanceof TElPGPSecretSubkey ? ((PgpKeyHolder)x).customSecretKey : null),
                        ((PgpKeyHolder)x).secretKey);
                }
            }
        }
        else
        {
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }

    /**
     * A null key leaves the holder empty; a key with an attached secret key is stored in its
     * secret form only.
     */
    public void loadPublicKey(TElPGPPublicKey key)
    {
        this.reset();
        if (key != null)
        {
            if (key.getSecretKey() != null)
            {
                TElPGPSecretKey secretKey = key.getSecretKey();
                this.reset();
                if (secretKey != null)
                {
                    this.customSecretKey = new TElPGPSecretKey();
                    this.customSecretKey.assign(secretKey);
                }
            }
            else
            {
                this.customPublicKey = new TElPGPPublicKey();
                this.customPublicKey.assign(key);
            }
        }
    }

    /**
     * Three outcomes are possible. With no owner and no secret, a lone copy of the public subkey
     * is kept. If either the owner or the subkey lacks a secret, the public form is kept under a
     * stripped owner copy. If both have secrets, or there is no owner and the subkey has a secret,
     * the secret form is loaded.
     */
    public void loadPublicSubkey(TElPGPPublicSubkey subkey, TElPGPPublicKey key)
    {
        this.reset();
        if (subkey != null)
        {
            TElPGPSecretSubkey ownerSecretKey;
            TElPGPSecretKey secretKey;
            if (key == null)
            {
                if (subkey.getSecretKey() == null)
                {
                    this.customPublicKey = new TElPGPPublicSubkey();
                    this.customPublicKey.assign(subkey);
                    return;
                }
                ownerSecretKey = subkey.getSecretKey();
                secretKey = null;
            }
            else
            {
                // Example: a public-only subkey with owner K makes publicKey a disabled copy of K
                // whose other subkeys are removed, with this subkey added. customPublicKey is then
                // that added entry, so getUserName can still read K's user IDs.
                if (subkey.getSecretKey() == null || key.getSecretKey() == null)
                {
                    this.publicKey = new TElPGPPublicKey();
                    this.publicKey.assign(key);
                    this.publicKey.setEnabled(false);

                    while (this.publicKey.getSubkeyCount() > 0)
                    {
                        this.publicKey.removeSubkey(0);
                    }

                    int index = this.publicKey.addSubkey(subkey);
                    this.customPublicKey = this.publicKey.getSubkey(index);
                    return;
                }

                ownerSecretKey = subkey.getSecretKey();
                secretKey = key.getSecretKey();
            }

            // secretKey is null when there was no owner, which makes loadSecretSubkey keep a lone
            // subkey copy.
            this.loadSecretSubkey(ownerSecretKey, secretKey);
        }
    }

    /**
     * Secret-side counterpart of loadPublicSubkey: with an owner, the subkey is held inside a
     * stripped, disabled owner copy; without one, as a lone copy.
     */
    public void loadSecretSubkey(TElPGPSecretSubkey subKey, TElPGPSecretKey mainKey)
    {
        this.reset();
        if (subKey != null)
        {
            if (mainKey != null)
            {
                this.secretKey = new TElPGPSecretKey();
                this.secretKey.assign(mainKey);
                this.secretKey.setEnabled(false);
                // Removing all existing subkeys leaves the owner copy with only the subkey added
                // next.
                while (this.secretKey.getSubkeyCount() > 0)
                {
                    this.secretKey.removeSubkey(0);
                }

                int index = this.secretKey.addSubkey(subKey);
                // customSecretKey is the entry read back at the index addSubkey reported, not the
                // subKey argument.
                this.customSecretKey = this.secretKey.getSubkey(index);
            }
            else
            {
                this.customSecretKey = new TElPGPSecretSubkey();
                this.customSecretKey.assign(subKey);
            }
        }
    }

    public void reset()
    {
        this.customSecretKey = null;
        this.customPublicKey = null;
        this.secretKey = null;
        this.publicKey = null;
    }

    /**
     * Uses the secret key's ID when present, then the public key's; an empty holder gives "".
     */
    public String getKeyId()
    {
        if (this.customSecretKey != null)
        {
            return SBPGPUtils.keyID2Str(this.customSecretKey.keyID(), true);
        }
        else
        {
            return this.customPublicKey != null ? SBPGPUtils.keyID2Str(this.customPublicKey.keyID(), true) : "";
        }
    }

    /**
     * Takes the first user ID, searching in order: the owner secret key's public key, the owner
     * public key, a primary customSecretKey, then a primary customPublicKey. A subkey held without
     * an owner has no user IDs here and gives "".
     */
    public String getUserName()
    {
        TElPGPUserID userID;
        if (this.secretKey != null && this.secretKey.getPublicKey().getUserIDCount() > 0)
        {
            userID = this.secretKey.getPublicKey().getUserID(0);
        }
        else if (this.publicKey != null && this.publicKey.getUserIDCount() > 0)
        {
            userID = this.publicKey.getUserID(0);
        }
        else if (this.customSecretKey instanceof TElPGPSecretKey && (customSecretKey instanceof TElPGPSecretKey ? (TElPGPSecretKey) customSecretKey : null).getPublicKey().getUserIDCount() > 0)
        {
            userID = (customSecretKey instanceof TElPGPSecretKey ? (TElPGPSecretKey) customSecretKey : null).getPublicKey().getUserID(0);
        }
        else if (this.customPublicKey instanceof TElPGPPublicKey && (customPublicKey instanceof TElPGPPublicKey ? (TElPGPPublicKey) customPublicKey : null).getUserIDCount() > 0)
        {
            userID = (this.customPublicKey instanceof TElPGPPublicKey ? (TElPGPPublicKey)this.customPublicKey : null).getUserID(0);
        }
        else
        {
            return "";
        }

        return userID.getName();
    }

    /**
     * 0 when the holder is empty.
     */
    public int getExpires()
    {
        return this.customSecretKey != null ? this.customSecretKey.getExpires() : (this.customPublicKey != null ? this.customPublicKey.getExpires() : 0);
    }

    public boolean hasSecretKey()
    {
        return this.customSecretKey != null;
    }

    public boolean isSubkey()
    {
        return (this.customSecretKey instanceof TElPGPSecretSubkey) || (this.customPublicKey instanceof TElPGPPublicSubkey);
    }

    /**
     * "" when no secret key is held.
     */
    public String getPassphrase()
    {
        return this.customSecretKey != null ? this.customSecretKey.getPassphrase() : "";
    }
}
