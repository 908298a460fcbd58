/*
 * Loads a JSON Web Key string into the current key of the shared keyStore, with one method each
 * for symmetric (octet sequence), elliptic-curve and RSA keys. Each method parses the JSON with a
 * password, creates fresh key material of the matching kind and lets keyStore apply its parameters
 * to it. It then fills the material from the parsed key, installs it on keyStore.key and sets
 * keyId to the UTF-8 bytes of the key's ID. The password and keyStore fields must be set by the
 * caller before any load; the EC and RSA methods also take a mode that picks how the material is
 * written.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBJWKeyType;
import obnorix.Base.TSBJWKeyUse;

public final class JwkLoader
{
    public String password;
    public KeyDerivationSettings keyStore;

    public final void loadSymmetricKey(String jsonKey)
    {
        TElJWKey jwkey = new TElJWKey(null);

        // A non-empty password is used as given; a null or empty one makes keyStore prompt for it,
        // so the prompt appears only in that case. The same rule applies in loadEcKey and
        // loadRsaKey.
        jwkey.loadFromString(jsonKey, (password != null) &&
                        (password.length() > 0) ? password
                                        : keyStore.promptPassword("Read password for JSON file"),
                TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkOctetSequence);

        TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);

        keyStore.loadParameters(keyMaterial);
        jwkey.saveToKeyMaterial(keyMaterial, false);

        // With no current key, defaultKey becomes the current key and then receives the new
        // material, so the default key object itself is changed by the load.
        if (keyStore.key == null)
            keyStore.key = keyStore.defaultKey;

        keyStore.key.setKeyMaterial(keyMaterial);
        keyStore.key.keyId = ValueUtils.cloneBytes(SBStrUtils.strToUTF8(jwkey.getKeyID()));
    }

    public final void loadEcKey(String jsonKey, int loadMode)
    {
        TElJWKey jwkey = new TElJWKey(null);

        jwkey.loadFromString(jsonKey, (password != null) &&
                        (password.length() > 0) ? password
                                        : keyStore.promptPassword("Read password for JSON file"),
                TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkEllipticCurve);

        TElECKeyMaterial keyMaterial = new TElECKeyMaterial(null);

        keyStore.loadParameters(keyMaterial);

        // Mode 1 saves with the flag set, mode 2 without it; other modes try without it first
        if (loadMode == 1)
            jwkey.saveToKeyMaterial(keyMaterial, true);
        else
            if (loadMode == 2)
                jwkey.saveToKeyMaterial(keyMaterial, false);
            else
            {
                // Any Throwable from the first attempt, errors included, leads to exactly one
                // retry with the flag set; if the retry also fails, its exception reaches the
                // caller.
                try
                {
                    jwkey.saveToKeyMaterial(keyMaterial, false);
                }
                catch (Throwable e)
                {
                    jwkey.saveToKeyMaterial(keyMaterial, true);
                }
            }

        if (keyStore.key == null)
            keyStore.key = keyStore.defaultKey;

        keyStore.key.setKeyMaterial(keyMaterial);
        keyStore.key.keyId = ValueUtils.cloneBytes(SBStrUtils.strToUTF8(jwkey.getKeyID()));
    }

    public final void loadRsaKey(String jsonKey, int loadMode)
    {
        TElJWKey jwkey = new TElJWKey(null);

        jwkey.loadFromString(jsonKey, (password != null) &&
                        (password.length() > 0) ? password
                                        : keyStore.promptPassword("Read password for JSON file"),
                TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkRSA);

        TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial(null);

        keyStore.loadParameters(keyMaterial);

        // Mode 1 saves with the flag set, mode 2 without it; other modes try without it first
        if (loadMode == 1)
            jwkey.saveToKeyMaterial(keyMaterial, true);
        else
            if (loadMode == 2)
                jwkey.saveToKeyMaterial(keyMaterial, false);
            else
            {
                // Same fallback as in loadEcKey: any Throwable from the unflagged save triggers
                // one flagged retry.
                try
                {
                    jwkey.saveToKeyMaterial(keyMaterial, false);
                }
                catch (Throwable e)
                {
                    jwkey.saveToKeyMaterial(keyMaterial, true);
                }
            }

        if (keyStore.key == null)
            keyStore.key = keyStore.defaultKey;

        keyStore.key.setKeyMaterial(keyMaterial);
        keyStore.key.keyId = ValueUtils.cloneBytes(SBStrUtils.strToUTF8(jwkey.getKeyID()));
    }
}
