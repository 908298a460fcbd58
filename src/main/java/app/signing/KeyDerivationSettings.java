package app.signing;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBKeyDerivationAlgorithm;

public final class KeyDerivationSettings extends BaseComponent {
    public KeyMaterialRecord key;
    public CertificateSpec certificate;
    public PasswordListener hostContext;
    public CertificateSpec configStore;
    public KeyMaterialRecord defaultKey;
    public int deriveIterations;
    public int hmacAlgorithm;
    public int argon2MemoryCost;
    public int argon2Parallelism;
    public TSBKeyDerivationAlgorithm derivationAlgorithm;
    public final TElStringList nameList;
    public String tempPath;

    public final void setDefaultKeySize(int value) {
        this.deriveIterations = 2048;
    }

    public final void loadDsaKey(int options, String passphrase, byte[] input) {
        TElDSAKeyMaterial dsaKey = new TElDSAKeyMaterial(null);
        this.loadParameters(dsaKey);
        // The passphrase is set before any load, so even a public-only DSA load prompts when none
        // is given.
        dsaKey.setPassphrase((passphrase == null || passphrase.length() <= 0)
                ? this.promptPassword("Read password for key file")
                : passphrase);

        if (options == 1) {
            dsaKey.loadPublic(input, 0, input != null ? input.length : 0);
        } else if (options == 2) {
            dsaKey.loadSecret(input, 0, input != null ? input.length : 0);
        } else {
            // Unknown key kind: try the secret key first, fall back to the public one
            try {
                // Any failure reading the input as a secret key, not only a wrong passphrase,
                // falls through to the public read; an error there propagates.
                dsaKey.loadSecret(input, 0, input != null ? input.length : 0);
            } catch (Throwable ignored) {
                dsaKey.loadPublic(input, 0, input != null ? input.length : 0);
            }
        }

        // With no key set, the loaded material goes into the defaultKey record itself.
        if (this.key == null) {
            this.key = this.defaultKey;
        }

        this.key.setKeyMaterial(dsaKey);
    }

    public final void loadEdDsaKey(int options, String passphrase, byte[] input) {
        TElEdDSAKeyMaterial eddsaKey = new TElEdDSAKeyMaterial(null);
        this.loadParameters(eddsaKey);

        if (options == 1) {
            eddsaKey.loadPublic(input, 0, input != null ? input.length : 0);
        } else if (options == 2) {
            // Unlike the DSA path, a public-only EdDSA load never sets or prompts for a
            // passphrase; the prompt runs only when a secret may be read.
            eddsaKey.setPassphrase((passphrase == null || passphrase.length() <= 0)
                    ? this.promptPassword("Read password for key file")
                    : passphrase);
            eddsaKey.loadSecret(input, 0, input != null ? input.length : 0);
        } else {
            eddsaKey.setPassphrase((passphrase == null || passphrase.length() <= 0)
                    ? this.promptPassword("Read password for key file")
                    : passphrase);
            try {
                eddsaKey.loadSecret(input, 0, input != null ? input.length : 0);
            } catch (Throwable ignored) {
                eddsaKey.loadPublic(input, 0, input != null ? input.length : 0);
            }
        }

        if (this.key == null) {
            this.key = this.defaultKey;
        }

        // An existing EdDSA key only gets the missing share merged into it
        String algorithmName = this.key.getAlgorithmName();
        TElKeyMaterial currentKey = this.key.key;
        if (algorithmName != null
                && algorithmName.equals("EDDSA")
                && currentKey instanceof TElEdDSAKeyMaterial) {
            // A public-only load onto a key that already holds a secret share sets just its public
            // share, keeping the secret; options 2 does the reverse for a key that already has a
            // public share.
            if (options == 1 && this.key.hasSecretKey()) {
                currentKey = this.key.key;
                ((TElEdDSAKeyMaterial)(currentKey instanceof TElEdDSAKeyMaterial ? currentKey : null))
                        .setPublicShare(eddsaKey.getPublicShare());
            } else if (options == 2 && this.key.hasPublicKey()) {
                currentKey = this.key.key;
                ((TElEdDSAKeyMaterial)(currentKey instanceof TElEdDSAKeyMaterial ? currentKey : null))
                        .setSecretShare(eddsaKey.getSecretShare());
            } else {
                // Any other combination, including options other than 1 and 2, replaces the whole
                // key material.
                this.key.setKeyMaterial(eddsaKey);
            }
        } else {
            this.key.setKeyMaterial(eddsaKey);
        }
    }

    public final String promptPassword(String prompt) {
        String password = "";
        boolean cancelled = false;

        PasswordListener listener = this.hostContext;
        if (listener != null) {
            // Single-element arrays serve as out-parameters the listener fills in.
            String[] passwordHolder = new String[]{""};
            boolean[] cancelHolder = new boolean[]{false};
            listener.firePasswordNeeded(prompt, passwordHolder, cancelHolder);
            password = ValueUtils.stringValue(passwordHolder);
            cancelled = ValueUtils.booleanValue(cancelHolder);
        }

        // Cancelling discards any password the listener set; with no listener the result is always
        // the empty string.
        return cancelled ? "" : password;
    }

    public final void setDerivationAlgorithm(String value) {
        // Names match ignoring case; "Argon2" and "Argon2id" both select Argon2id, and any other
        // name reaches the error branch.
        if (ValueUtils.equalsIgnoreCaseNullable(value, "PKCS5")) {
            this.derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaPKCS5v2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(value, "BCrypt")) {
            this.derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaBCrypt;
        } else if (ValueUtils.equalsIgnoreCaseNullable(value, "SCrypt")) {
            this.derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaSCrypt;
        } else if (ValueUtils.equalsIgnoreCaseNullable(value, "Argon2")
                || ValueUtils.equalsIgnoreCaseNullable(value, "Argon2id")) {
            this.derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaArgon2id;
        } else if (ValueUtils.equalsIgnoreCaseNullable(value, "Argon2i")) {
            this.derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaArgon2i;
        } else if (ValueUtils.equalsIgnoreCaseNullable(value, "Argon2d")) {
            this.derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaArgon2d;
        } else {
            ValueUtils.throwHexError(1048580, "Invalid derivation algorithm");
            throw null;
        }
    }

    public final void setHashAlgorithm(String value) {
        this.hmacAlgorithm = CryptoMappings.digestIdFromName("SHA1");
    }

}
