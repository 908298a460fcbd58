/*
 * Manages a single key record for a configurable crypto component. It imports keys from bytes or
 * streams in several encodings and algorithms, generates or password-derives new keys, exports
 * them as PEM, JSON Web Key or binary data, and reads or writes named key parameters. Most import
 * and generate paths follow one pattern: build a fresh key material object, apply the queued
 * entries of pendingParameters through loadParameters, load the bytes, and only then install the
 * result into key, falling back to defaultKey when key is null. When a passphrase is needed and
 * none is given, promptPassword asks hostContext. setParameter calls made while no key material is
 * loaded are queued as name=hex text and applied to materials loaded afterwards, while
 * setProperty, getProperty and reset manage the derivation settings that deriveKey reads.
 */
package app.signing;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.SBStreams;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSymmetricCrypto;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPEM;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBKeyDerivationAlgorithm;
import java.io.OutputStream;
import java.io.InputStream;

/**
 * Holds the key record and derivation settings this handler works with. getKeyProperty exposes the
 * parameters of the current key material by name, as strings.
 *
 * Holds the key that exportKey writes and importKey2 fills. defaultKey stands in whenever key is
 * still null at import time.
 *
 * Maps a named key parameter, given as text, onto the matching setter of a key material object,
 * parsing the text as Int32, byte array or boolean as the setter needs.
 */
public final class KeyDerivationSettings extends ConfigPropertyHandler {
    /**
     * The record that the load, generate, derive and export methods work on. The loaders replace a
     * null value with defaultKey before installing material, and reset points it back at
     * defaultKey, so new material usually lands in the shared default record.
     */
    public KeyMaterialRecord key;
    /**
     * Target of exportKeyToCertificate, which copies key material into this certificate's own key
     * material; reset sets it to null.
     */
    public CertificateSpec certificate;
    /**
     * Source of interactive passwords for promptPassword. The constructor sets it only when its
     * context argument implements PasswordListener; otherwise it stays null and every prompt
     * yields an empty string.
     */
    public PasswordListener hostContext;
    public CertificateSpec configStore;
    /**
     * Created once in the constructor and cleared in place by reset, so any code holding this same
     * record sees the clear. Loaders install material here whenever key was null.
     */
    public KeyMaterialRecord defaultKey;
    /**
     * Iteration count passed to both derivation branches of deriveKey. Set through the
     * DeriveIterations property; reset restores it from
     * SBSymmetricCrypto.G_DefDeriveKeyIterations.
     */
    public int deriveIterations;
    /**
     * Digest id passed to deriveKey. setProperty stores whatever digestIdFromName returns for the
     * HMACAlgorithm value, and getProperty turns it back into a name with
     * digestAlgorithmNameFromId.
     */
    public int hmacAlgorithm;
    /**
     * Copied into the global SBSymmetricCrypto.G_Argon2MemoryCost only for the duration of a
     * non-PKCS5 deriveKey call.
     */
    public int argon2MemoryCost;
    /**
     * Copied into the global SBSymmetricCrypto.G_Argon2Parallelism only for the duration of a
     * non-PKCS5 deriveKey call.
     */
    public int argon2Parallelism;
    /**
     * Chooses the deriveKey branch: kdaPKCS5v2 uses the instance deriveKey of the symmetric
     * material, and every other value goes through the static deriveKeyMaterial with the Argon2
     * globals swapped in.
     */
    public TSBKeyDerivationAlgorithm derivationAlgorithm;
    public final TElStringList nameList;
    /**
     * When null or empty, exportKey and importKeyFromStream buffer data in a TElMemoryStream;
     * otherwise they use a TElTempFileStream created with this path.
     */
    public String tempPath;

    public final void setDefaultKeySize(int value) {
        this.deriveIterations = 2048;
    }

    /**
     * Reads DSA key bytes into a new material object and installs it. options 1 reads a public
     * key, 2 a secret key, and any other value tries secret first and then public. The record is
     * changed only after a load succeeds, so a failed call leaves key as it was.
     */
    public final void loadDsaKey(int options, String passphrase, byte[] input) {
        TElDSAKeyMaterial dsaKey = new TElDSAKeyMaterial(null);
        this.loadParameters(dsaKey);
        // The passphrase is settled before the key kind is looked at, so a null or empty
        // passphrase asks hostContext even when only a public key will be read. A cancelled prompt
        // gives an empty string.
        dsaKey.setPassphrase((passphrase == null || passphrase.length() <= 0)
                ? this.promptPassword("Read password for key file")
                : passphrase);

        if (options == 1) {
            // A null input is passed with length 0 rather than dereferenced.
            dsaKey.loadPublic(input, 0, input != null ? input.length : 0);
        } else if (options == 2) {
            dsaKey.loadSecret(input, 0, input != null ? input.length : 0);
        } else {
            // Unknown key kind: try the secret key first, fall back to the public one
            try {
                dsaKey.loadSecret(input, 0, input != null ? input.length : 0);
            } catch (Throwable ignored) {
                // If the public load fails too, its exception leaves the method and the first
                // failure is discarded.
                dsaKey.loadPublic(input, 0, input != null ? input.length : 0);
            }
        }

        // Falling back here means the loaded material goes into the shared defaultKey record.
        if (this.key == null) {
            this.key = this.defaultKey;
        }

        // Replaces whatever material the record held, whatever its algorithm.
        this.key.setKeyMaterial(dsaKey);
    }

    /**
     * Like loadDsaKey, but the passphrase is requested only when a secret key may be read, and a
     * partial key can be merged into an EdDSA key already held by the record instead of replacing
     * it.
     */
    public final void loadEdDsaKey(int options, String passphrase, byte[] input) {
        TElEdDSAKeyMaterial eddsaKey = new TElEdDSAKeyMaterial(null);
        this.loadParameters(eddsaKey);

        if (options == 1) {
            // Public-only load: no passphrase is set and hostContext is not asked.
            eddsaKey.loadPublic(input, 0, input != null ? input.length : 0);
        } else if (options == 2) {
            // Secret loads need the passphrase, so it is resolved here just before loadSecret.
            eddsaKey.setPassphrase((passphrase == null || passphrase.length() <= 0)
                    ? this.promptPassword("Read password for key file")
                    : passphrase);
            eddsaKey.loadSecret(input, 0, input != null ? input.length : 0);
        } else {
            // With an unknown key kind the passphrase is resolved first because the secret attempt
            // comes before the public fallback.
            eddsaKey.setPassphrase((passphrase == null || passphrase.length() <= 0)
                    ? this.promptPassword("Read password for key file")
                    : passphrase);
            try {
                // A failure here falls through to the public loader; only the public loader's
                // failure leaves the method.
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
        // The merge needs both the record's algorithm name to equal "EDDSA" exactly, case
        // included, and its material to be an EdDSA object; otherwise the new material replaces
        // the old one.
        if (algorithmName != null
                && algorithmName.equals("EDDSA")
                && currentKey instanceof TElEdDSAKeyMaterial) {
            // Example: the record holds an EdDSA key with a secret part and a public file is read
            // with options 1; only the new public share is copied in, and the existing secret
            // share stays.
            if (options == 1 && this.key.hasSecretKey()) {
                currentKey = this.key.key;
                ((TElEdDSAKeyMaterial)(currentKey instanceof TElEdDSAKeyMaterial ? currentKey : null))
                        .setPublicShare(eddsaKey.getPublicShare());
            } else if (options == 2 && this.key.hasPublicKey()) {
                // The reverse case: a record with a public part receives just the newly read
                // secret share.
                currentKey = this.key.key;
                ((TElEdDSAKeyMaterial)(currentKey instanceof TElEdDSAKeyMaterial ? currentKey : null))
                        .setSecretShare(eddsaKey.getSecretShare());
            } else {
                // Any other combination, including options 0 or a record lacking the needed part,
                // installs the freshly read material whole.
                this.key.setKeyMaterial(eddsaKey);
            }
        } else {
            this.key.setKeyMaterial(eddsaKey);
        }
    }

    /**
     * Asks hostContext through firePasswordNeeded and returns the entered text, or an empty string
     * when there is no listener or the user cancelled. Loaders and exporters call it only when the
     * caller supplied no password.
     */
    public final String promptPassword(String prompt) {
        String password = "";
        boolean cancelled = false;

        PasswordListener listener = this.hostContext;
        if (listener != null) {
            // One-element arrays act as out-parameters: the listener writes the password and the
            // cancel flag into them.
            String[] passwordHolder = new String[]{""};
            boolean[] cancelHolder = new boolean[]{false};
            listener.firePasswordNeeded(prompt, passwordHolder, cancelHolder);
            password = ValueUtils.stringValue(passwordHolder);
            cancelled = ValueUtils.booleanValue(cancelHolder);
        }

        // Cancel overrides any text the listener returned.
        return cancelled ? "" : password;
    }

    /**
     * Maps a case-insensitive algorithm name onto the enum. "Argon2" and "Argon2id" give the same
     * value, so getDerivationAlgorithmName reads either back as "Argon2id". Any other value raises
     * error 1048580, which equals 0x100004, and the field keeps its previous value.
     */
    public final void setDerivationAlgorithm(String value) {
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
            // throw null ends the branch for the compiler after the error call.
            throw null;
        }
    }

    public final void setHashAlgorithm(String value) {
        this.hmacAlgorithm = CryptoMappings.digestIdFromName("SHA1");
    }


  /*
   * Returns the named property of the current key material as a string.
   * Byte array values are passed to ValueUtils.toHex together with their length.
   */
  public final String getKeyProperty(String name)
    {
      // Every lookup needs loaded material; without it the call fails with 0x100002 before the
      // name is examined.
      if ((this.key == null) || (this.key.getKeyMaterial() == null))
      {
          ValueUtils.throwHexError(0x100002, "No key provided");
          throw null;
      }
      // Handle, PubHandle and Label are checked before the material type, so they apply to any key
      // kind. They read properties of the backing crypto key and return an empty string when the
      // material has none.
      if (SBStrUtils.stringEquals(name, "Handle", true))
      {
          if (this.key.getKeyMaterial().getCryptoKey() == null)
            return "";
          // The property bytes are read as a 64-bit integer from offset 0 and printed in decimal.
          return Long.toString(SBCryptoProvUtils.getInt64PropFromBuffer(this.key.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE.Data, SBUtils.emptyArray()), 0));
      }
      else
        if (SBStrUtils.stringEquals(name, "PubHandle", true))
        {
            if (this.key.getKeyMaterial().getCryptoKey() == null)
              return "";
            return Long.toString(SBCryptoProvUtils.getInt64PropFromBuffer(this.key.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE.Data, SBUtils.emptyArray()), 0));
        }
        else
          if (SBStrUtils.stringEquals(name, "Label", true))
          {
              // The label bytes are decoded as UTF-8.
              if (this.key.getKeyMaterial().getCryptoKey() != null)
                return SBStrUtils.utf8ToStr(this.key.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL.Data, SBUtils.emptyArray()));
              else
                return "";
          }
          else if (this.key.getKeyMaterial() instanceof TElPublicKeyMaterial)
          {
              // Public-key material is dispatched on its concrete class, and each class accepts
              // its own set of names. Example: "X" works for DSA, EC, DH, ElGamal, SRP and GOST94
              // material but raises 0x100004 for RSA, EdDSA or GOST2001.
              if (this.key.getKeyMaterial() instanceof TElRSAKeyMaterial)
              {
                  // Results follow one convention: integers come back as decimal text via
                  // Long.toString, flags as "True" or "False", and byte arrays as the text made by
                  // ValueUtils.toHex.
                  if (SBStrUtils.stringEquals(name, "StrLabel", true))
                    return ((TElRSAKeyMaterial) this.key.getKeyMaterial()).getStrLabel();
                  else
                    if (SBStrUtils.stringEquals(name, "SaltSize", true))
                      return Long.toString(((TElRSAKeyMaterial) this.key.getKeyMaterial()).getSaltSize());
                    else
                      if (SBStrUtils.stringEquals(name, "MGFAlgorithm", true))
                        return Long.toString(((TElRSAKeyMaterial) this.key.getKeyMaterial()).getMGFAlgorithm());
                      else
                        if (SBStrUtils.stringEquals(name, "TrailerField", true))
                          return Long.toString(((TElRSAKeyMaterial) this.key.getKeyMaterial()).getTrailerField());
                        else
                          if (SBStrUtils.stringEquals(name, "RawPublicKey", true))
                            if (((TElRSAKeyMaterial) this.key.getKeyMaterial()).getRawPublicKey())
                              return "True";
                            else
                              return "False";
                          else
                            if (SBStrUtils.stringEquals(name, "PublicModulus", true))
                            {
                                byte[] publicModulus = ((TElRSAKeyMaterial) this.key.getKeyMaterial()).getPublicModulus();
                                // A null modulus is passed with length 0 instead of being
                                // dereferenced; every byte-array branch below repeats this guard.
                                return ValueUtils.toHex(publicModulus, publicModulus != null ? publicModulus.length : 0);
                            }
                            else
                              if (SBStrUtils.stringEquals(name, "PublicExponent", true))
                              {
                                  byte[] publicExponent = ((TElRSAKeyMaterial) this.key.getKeyMaterial()).getPublicExponent();
                                  return ValueUtils.toHex(publicExponent, publicExponent != null ? publicExponent.length : 0);
                              }
                              else
                                if (SBStrUtils.stringEquals(name, "PrivateExponent", true))
                                {
                                    byte[] privateExponent = ((TElRSAKeyMaterial) this.key.getKeyMaterial()).getPrivateExponent();
                                    return ValueUtils.toHex(privateExponent, privateExponent != null ? privateExponent.length : 0);
                                }
                                else
                                {
                                    // An RSA key reached with any other name fails here.
                                    ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                                    throw null;
                                }
              }
              else if (this.key.getKeyMaterial() instanceof TElDSAKeyMaterial)
              {
                  // DSA exposes its validation flag plus the byte values P, Q, G, Y and X.
                  if (SBStrUtils.stringEquals(name, "StrictKeyValidation", true))
                    if (((TElDSAKeyMaterial) this.key.getKeyMaterial()).getStrictKeyValidation())
                      return "True";
                    else
                      return "False";
                  else
                    if (SBStrUtils.stringEquals(name, "P", true))
                    {
                        byte[] p = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getP();
                        return ValueUtils.toHex(p, p != null ? p.length : 0);
                    }
                    else
                      if (SBStrUtils.stringEquals(name, "Q", true))
                      {
                          byte[] q = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getQ();
                          return ValueUtils.toHex(q, q != null ? q.length : 0);
                      }
                      else
                        if (SBStrUtils.stringEquals(name, "G", true))
                        {
                            byte[] g = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getG();
                            return ValueUtils.toHex(g, g != null ? g.length : 0);
                        }
                        else if (SBStrUtils.stringEquals(name, "Y", true))
                        {
                            byte[] y = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getY();
                            return ValueUtils.toHex(y, y != null ? y.length : 0);
                        }
                        else if (SBStrUtils.stringEquals(name, "X", true))
                        {
                            byte[] x = ((TElDSAKeyMaterial) this.key.getKeyMaterial()).getX();
                            return ValueUtils.toHex(x, x != null ? x.length : 0);
                        }
                        else
                        {
                            ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                            throw null;
                        }
              }
              else if (this.key.getKeyMaterial() instanceof TElECKeyMaterial)
              {
                  // EC exposes point-format flags, numeric field and curve values as decimal text,
                  // and byte values such as D, N, the point coordinates and the curve OID.
                  if (SBStrUtils.stringEquals(name, "CompressPoints", true))
                    if (((TElECKeyMaterial) this.key.getKeyMaterial()).getCompressPoints())
                      return "True";
                    else
                      return "False";
                  else
                    if (SBStrUtils.stringEquals(name, "HybridPoints", true))
                      if (((TElECKeyMaterial) this.key.getKeyMaterial()).getHybridPoints())
                        return "True";
                      else
                        return "False";
                    else
                      if (SBStrUtils.stringEquals(name, "FieldType", true))
                        return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getFieldType());
                      else
                        if (SBStrUtils.stringEquals(name, "Field", true))
                          return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getField());
                        else
                          if (SBStrUtils.stringEquals(name, "FieldBits", true))
                            return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getFieldBits());
                          else
                            if (SBStrUtils.stringEquals(name, "M", true))
                              return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getM());
                            else
                              if (SBStrUtils.stringEquals(name, "K1", true))
                                return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getK1());
                              else
                                if (SBStrUtils.stringEquals(name, "K2", true))
                                  return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getK2());
                                else
                                  if (SBStrUtils.stringEquals(name, "K3", true))
                                    return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getK3());
                                  else
                                    if (SBStrUtils.stringEquals(name, "K4", true))
                                      return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getK4());
                                    else
                                      if (SBStrUtils.stringEquals(name, "D", true))
                                      {
                                          byte[] d = ((TElECKeyMaterial) this.key.getKeyMaterial()).getD();
                                          return ValueUtils.toHex(d, d != null ? d.length : 0);
                                      }
                                      else
                                        if (SBStrUtils.stringEquals(name, "N", true))
                                        {
                                            byte[] n = ((TElECKeyMaterial) this.key.getKeyMaterial()).getN();
                                            return ValueUtils.toHex(n, n != null ? n.length : 0);
                                        }
                                        else
                                          if (SBStrUtils.stringEquals(name, "H", true))
                                            return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getH());
                                          else
                                            if (SBStrUtils.stringEquals(name, "A", true))
                                            {
                                                byte[] a = ((TElECKeyMaterial) this.key.getKeyMaterial()).getA();
                                                return ValueUtils.toHex(a, a != null ? a.length : 0);
                                            }
                                            else
                                              if (SBStrUtils.stringEquals(name, "B", true))
                                              {
                                                  byte[] b = ((TElECKeyMaterial) this.key.getKeyMaterial()).getB();
                                                  return ValueUtils.toHex(b, b != null ? b.length : 0);
                                              }
                                              else
                                                if (SBStrUtils.stringEquals(name, "X", true))
                                                {
                                                    byte[] x = ((TElECKeyMaterial) this.key.getKeyMaterial()).getX();
                                                    return ValueUtils.toHex(x, x != null ? x.length : 0);
                                                }
                                                else
                                                  if (SBStrUtils.stringEquals(name, "Y", true))
                                                  {
                                                      byte[] y = ((TElECKeyMaterial) this.key.getKeyMaterial()).getY();
                                                      return ValueUtils.toHex(y, y != null ? y.length : 0);
                                                  }
                                                  else
                                                    if (SBStrUtils.stringEquals(name, "Q", true))
                                                    {
                                                        byte[] q = ((TElECKeyMaterial) this.key.getKeyMaterial()).getQ();
                                                        return ValueUtils.toHex(q, q != null ? q.length : 0);
                                                    }
                                                    else
                                                      if (SBStrUtils.stringEquals(name, "QX", true))
                                                      {
                                                          byte[] qx = ((TElECKeyMaterial) this.key.getKeyMaterial()).getQX();
                                                          return ValueUtils.toHex(qx, qx != null ? qx.length : 0);
                                                      }
                                                      else
                                                        if (SBStrUtils.stringEquals(name, "QY", true))
                                                        {
                                                            byte[] qy = ((TElECKeyMaterial) this.key.getKeyMaterial()).getQY();
                                                            return ValueUtils.toHex(qy, qy != null ? qy.length : 0);
                                                        }
                                                        else
                                                          if (SBStrUtils.stringEquals(name, "Base", true))
                                                          {
                                                              byte[] base = ((TElECKeyMaterial) this.key.getKeyMaterial()).getBase();
                                                              return ValueUtils.toHex(base, base != null ? base.length : 0);
                                                          }
                                                          else
                                                            if (SBStrUtils.stringEquals(name, "P", true))
                                                            {
                                                                byte[] p = ((TElECKeyMaterial) this.key.getKeyMaterial()).getP();
                                                                return ValueUtils.toHex(p, p != null ? p.length : 0);
                                                            }
                                                            else
                                                              if (SBStrUtils.stringEquals(name, "Curve", true))
                                                                return Long.toString(((TElECKeyMaterial) this.key.getKeyMaterial()).getCurve());
                                                              else
                                                                if (SBStrUtils.stringEquals(name, "CurveOID", true))
                                                                {
                                                                    byte[] curveOID = ((TElECKeyMaterial) this.key.getKeyMaterial()).getCurveOID();
                                                                    return ValueUtils.toHex(curveOID, curveOID != null ? curveOID.length : 0);
                                                                }
                                                                else
                                                                  if (SBStrUtils.stringEquals(name, "Seed", true))
                                                                  {
                                                                      byte[] seed = ((TElECKeyMaterial) this.key.getKeyMaterial()).getSeed();
                                                                      return ValueUtils.toHex(seed, seed != null ? seed.length : 0);
                                                                  }
                                                                  else
                                                                  {
                                                                      // The EC branch ends here for any name not matched
                                                                      // above.
                                                                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                                                                      throw null;
                                                                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElDHKeyMaterial)
              {
                  // DH exposes P, G, X, Y, the peer's Y and the PreserveGroupParameters flag.
                  if (SBStrUtils.stringEquals(name, "P", true))
                  {
                      byte[] p = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getP();
                      return ValueUtils.toHex(p, p != null ? p.length : 0);
                  }
                  else
                    if (SBStrUtils.stringEquals(name, "G", true))
                    {
                        byte[] g = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getG();
                        return ValueUtils.toHex(g, g != null ? g.length : 0);
                    }
                    else
                      if (SBStrUtils.stringEquals(name, "X", true))
                      {
                          byte[] x = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getX();
                          return ValueUtils.toHex(x, x != null ? x.length : 0);
                      }
                      else
                        if (SBStrUtils.stringEquals(name, "Y", true))
                        {
                            byte[] y = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getY();
                            return ValueUtils.toHex(y, y != null ? y.length : 0);
                        }
                        else
                          if (SBStrUtils.stringEquals(name, "PeerY", true))
                          {
                              byte[] peerY = ((TElDHKeyMaterial) this.key.getKeyMaterial()).getPeerY();
                              return ValueUtils.toHex(peerY, peerY != null ? peerY.length : 0);
                          }
                          else
                            if (SBStrUtils.stringEquals(name, "PreserveGroupParameters", true))
                              if (((TElDHKeyMaterial) this.key.getKeyMaterial()).getPreserveGroupParameters())
                                return "True";
                              else
                                return "False";
                            else
                            {
                                ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                                throw null;
                            }
              }
              else if (this.key.getKeyMaterial() instanceof TElElGamalKeyMaterial)
              {
                  // ElGamal exposes only P, G, X and Y.
                  if (SBStrUtils.stringEquals(name, "P", true))
                  {
                      byte[] p = ((TElElGamalKeyMaterial) this.key.getKeyMaterial()).getP();
                      return ValueUtils.toHex(p, p != null ? p.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "G", true))
                  {
                      byte[] g = ((TElElGamalKeyMaterial) this.key.getKeyMaterial()).getG();
                      return ValueUtils.toHex(g, g != null ? g.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "X", true))
                  {
                      byte[] x = ((TElElGamalKeyMaterial) this.key.getKeyMaterial()).getX();
                      return ValueUtils.toHex(x, x != null ? x.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "Y", true))
                  {
                      byte[] y = ((TElElGamalKeyMaterial) this.key.getKeyMaterial()).getY();
                      return ValueUtils.toHex(y, y != null ? y.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElSRPKeyMaterial)
              {
                  // SRP exposes its byte values only; none of its names return numbers or flags.
                  if (SBStrUtils.stringEquals(name, "Salt", true))
                  {
                      byte[] salt = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getSalt();
                      return ValueUtils.toHex(salt, salt != null ? salt.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "N", true))
                  {
                      byte[] n = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getN();
                      return ValueUtils.toHex(n, n != null ? n.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "G", true))
                  {
                      byte[] g = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getG();
                      return ValueUtils.toHex(g, g != null ? g.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "X", true))
                  {
                      byte[] x = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getX();
                      return ValueUtils.toHex(x, x != null ? x.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "A", true))
                  {
                      byte[] a = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getA();
                      return ValueUtils.toHex(a, a != null ? a.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "A_small", true) || SBStrUtils.stringEquals(name, "Asmall", true))
                  {
                      // "A_small" and "Asmall" both reach this getter, and the same pairing holds
                      // for "B_small" and "Bsmall".
                      byte[] aSmall = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getA_small();
                      return ValueUtils.toHex(aSmall, aSmall != null ? aSmall.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "K", true))
                  {
                      byte[] k = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getK();
                      return ValueUtils.toHex(k, k != null ? k.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "B", true))
                  {
                      byte[] b = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getB();
                      return ValueUtils.toHex(b, b != null ? b.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "B_small", true) || SBStrUtils.stringEquals(name, "Bsmall", true))
                  {
                      byte[] bSmall = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getB_small();
                      return ValueUtils.toHex(bSmall, bSmall != null ? bSmall.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "V", true))
                  {
                      byte[] v = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getV();
                      return ValueUtils.toHex(v, v != null ? v.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "U", true))
                  {
                      byte[] u = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getU();
                      return ValueUtils.toHex(u, u != null ? u.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "S", true))
                  {
                      byte[] s = ((TElSRPKeyMaterial) this.key.getKeyMaterial()).getS();
                      return ValueUtils.toHex(s, s != null ? s.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElEdDSAKeyMaterial)
              {
                  // EdDSA exposes its two shares, which are the same values loadEdDsaKey merges.
                  if (SBStrUtils.stringEquals(name, "PublicShare", true))
                  {
                      byte[] publicShare = ((TElEdDSAKeyMaterial) this.key.getKeyMaterial()).getPublicShare();
                      return ValueUtils.toHex(publicShare, publicShare != null ? publicShare.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "SecretShare", true))
                  {
                      byte[] secretShare = ((TElEdDSAKeyMaterial) this.key.getKeyMaterial()).getSecretShare();
                      return ValueUtils.toHex(secretShare, secretShare != null ? secretShare.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElGOST94KeyMaterial)
              {
                  // GOST94 exposes its group values and three parameter-set byte arrays.
                  if (SBStrUtils.stringEquals(name, "P", true))
                  {
                      byte[] p = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getP();
                      return ValueUtils.toHex(p, p != null ? p.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "Q", true))
                  {
                      byte[] q = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getQ();
                      return ValueUtils.toHex(q, q != null ? q.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "A", true))
                  {
                      byte[] a = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getA();
                      return ValueUtils.toHex(a, a != null ? a.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "Y", true))
                  {
                      byte[] y = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getY();
                      return ValueUtils.toHex(y, y != null ? y.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "X", true))
                  {
                      byte[] x = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getX();
                      return ValueUtils.toHex(x, x != null ? x.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "ParamSet", true))
                  {
                      byte[] paramSet = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getParamSet();
                      return ValueUtils.toHex(paramSet, paramSet != null ? paramSet.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "DigestParamSet", true))
                  {
                      byte[] digestParamSet = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getDigestParamSet();
                      return ValueUtils.toHex(digestParamSet, digestParamSet != null ? digestParamSet.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "EncryptionParamSet", true))
                  {
                      byte[] encryptionParamSet = ((TElGOST94KeyMaterial) this.key.getKeyMaterial()).getEncryptionParamSet();
                      return ValueUtils.toHex(encryptionParamSet, encryptionParamSet != null ? encryptionParamSet.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else if (this.key.getKeyMaterial() instanceof TElGOST2001KeyMaterial)
              {
                  // GOST2001 exposes Q, D and the three parameter sets.
                  if (SBStrUtils.stringEquals(name, "Q", true))
                  {
                      byte[] q = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getQ();
                      return ValueUtils.toHex(q, q != null ? q.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "D", true))
                  {
                      byte[] d = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getD();
                      return ValueUtils.toHex(d, d != null ? d.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "ParamSet", true))
                  {
                      byte[] paramSet = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getParamSet();
                      return ValueUtils.toHex(paramSet, paramSet != null ? paramSet.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "DigestParamSet", true))
                  {
                      byte[] digestParamSet = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getDigestParamSet();
                      return ValueUtils.toHex(digestParamSet, digestParamSet != null ? digestParamSet.length : 0);
                  }
                  else if (SBStrUtils.stringEquals(name, "EncryptionParamSet", true))
                  {
                      byte[] encryptionParamSet = ((TElGOST2001KeyMaterial) this.key.getKeyMaterial()).getEncryptionParamSet();
                      return ValueUtils.toHex(encryptionParamSet, encryptionParamSet != null ? encryptionParamSet.length : 0);
                  }
                  else
                  {
                      ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                      throw null;
                  }
              }
              else
              {
                  // Public material of any class not listed above fails with 0x100002, the same
                  // code used when no key is loaded.
                  ValueUtils.throwHexError(0x100002, "Unsupported key type");
                  throw null;
              }
          }
          else if (this.key.getKeyMaterial() instanceof TElSymmetricKeyMaterial)
          {
              // Symmetric material exposes only its IV.
              if (SBStrUtils.stringEquals(name, "IV", true))
              {
                  byte[] iv = ((TElSymmetricKeyMaterial) this.key.getKeyMaterial()).getIV();
                  return ValueUtils.toHex(iv, iv != null ? iv.length : 0);
              }
              else
              {
                  ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                  throw null;
              }
          }
          else if (this.key.getKeyMaterial() instanceof TElHMACKeyMaterial)
          {
              // HMAC material exposes only its nonce.
              if (SBStrUtils.stringEquals(name, "Nonce", true))
              {
                  byte[] nonce = ((TElHMACKeyMaterial) this.key.getKeyMaterial()).getNonce();
                  return ValueUtils.toHex(nonce, nonce != null ? nonce.length : 0);
              }
              else
              {
                  ValueUtils.throwHexError(0x100004, "Unsupported key parameter");
                  throw null;
              }
          }
          else
          {
              // Material that is neither public, symmetric nor HMAC fails with 0x100002.
              ValueUtils.throwHexError(0x100002, "Unsupported key type");
              throw null;
          }
    }

    /**
     * Writes the key to stream: format 4 as a JSON Web Key, 3 as PEM for RSA, DSA or EdDSA, and
     * any other value as binary data. keyType 1 forces the public part, 2 the secret part, and
     * other values export the secret part only when no public part exists.
     */
    public final void exportKey(int format, OutputStream stream, int keyType, String password) {
        // The check runs before the keyType switch, so a missing key is reported ahead of any
        // part-specific error.
        if (key == null || key.keyMaterial == null) {
            CommonUtils.throwHexError(0x100002, "No key provided");
            return;
        }

        boolean shallSecKey;

        switch (keyType) {
            case 1: // public key
                // A public export needs a public part on the record; otherwise it fails with
                // 0x100002.
                if (!key.hasPublicKey()) {
                    CommonUtils.throwHexError(0x100002, "No public key is available");
                    return;
                }
                shallSecKey = false;
                break;
            case 2: // secret key; symmetric and HMAC keys count as secret
                // Symmetric and HMAC material pass this check even when hasSecretKey reports
                // false.
                if (!key.hasSecretKey()) {
                    TElKeyMaterial keyMaterial = key.keyMaterial;
                    if (!(keyMaterial instanceof TElSymmetricKeyMaterial) && !(keyMaterial instanceof TElHMACKeyMaterial)) {
                        CommonUtils.throwHexError(0x100002, "No secret key is available");
                        return;
                    }
                }
                shallSecKey = true;
                break;
            default:
                // Example: for a key pair, keyType 0 exports only the public part; material
                // without a public part is exported as secret.
                shallSecKey = !key.hasPublicKey();
                break;
        }

        try {
            if (format == 4) { // JSON Web Key
                TElJWKey jwk = new TElJWKey(null);
                jwk.loadFromKeyMaterial(key.keyMaterial);
                TElStream innerStream;
                // The JSON text goes through an intermediate stream created over the output
                // stream: in memory when tempPath is empty, otherwise a temp file stream using
                // tempPath.
                if (CommonUtils.isNullOrEmpty(tempPath)) {
                    innerStream = new TElMemoryStream(null, stream);
                } else {
                    innerStream = new TElTempFileStream(tempPath, stream);
                }

                try {
                    // Only secret exports ask for a password when none is given; public exports
                    // pass null to saveToString.
                    if (password == null
                            || password.length() <= 0) {
                        if (shallSecKey) {
                            password = promptPassword("Write password for JSON file");
                        } else {
                            password = null;
                        }
                    }

                    // saveToString receives !shallSecKey as its second argument, true for
                    // public-only output, and the returned text is written as UTF-8 bytes.
                    SBStreams.streamWrite(innerStream,
                            SBStrUtils.strToUTF8(jwk.saveToString(password, !shallSecKey, false)));
                } finally {
                    // Closed in finally so the intermediate stream is closed even when saving or
                    // writing fails.
                    innerStream.close();
                }
            } else {
                if (format == 3) { // PEM
                    if (key.keyMaterial instanceof TElRSAKeyMaterial) {
                        TElRSAKeyMaterial keyMaterial = (TElRSAKeyMaterial) key.keyMaterial;
                        try {
                            // The PEM flag is switched on the shared material only for this call
                            // and cleared in finally, so later DER exports from the same object
                            // are not PEM-encoded.
                            keyMaterial.setPEMEncode(true);
                            if (password == null
                                    || password.length() <= 0) {
                                if (shallSecKey) {
                                    password = promptPassword("Write password for PEM file");
                                } else {
                                    password = null;
                                }
                            }

                            // The passphrase stays set on the material after the method returns.
                            keyMaterial.setPassphrase(password);
                            if (shallSecKey) {
                                keyMaterial.saveSecret(stream);
                            } else {
                                keyMaterial.savePublic(stream);
                            }
                        } finally {
                            keyMaterial.setPEMEncode(false);
                        }
                    } else if (key.keyMaterial instanceof TElDSAKeyMaterial) {
                        TElDSAKeyMaterial keyMaterial = (TElDSAKeyMaterial) key.keyMaterial;
                        try {
                            keyMaterial.setPEMEncode(true);
                            if (password == null
                                    || password.length() <= 0) {
                                if (shallSecKey) {
                                    password = promptPassword("Write password for PEM file");
                                } else {
                                    password = null;
                                }
                            }

                            keyMaterial.setPassphrase(password);
                            if (shallSecKey) {
                                keyMaterial.saveSecret(stream);
                            } else {
                                keyMaterial.savePublic(stream);
                            }
                        } finally {
                            keyMaterial.setPEMEncode(false);
                        }
                    } else if (key.keyMaterial instanceof TElEdDSAKeyMaterial) {
                        TElEdDSAKeyMaterial keyMaterial = (TElEdDSAKeyMaterial) key.keyMaterial;
                        try {
                            keyMaterial.setPEMEncode(true);
                            // EdDSA also needs ASN encoding for PEM output; the finally block
                            // resets only the PEM flag, so ASN encoding stays on.
                            keyMaterial.setASNEncode(true);
                            if (password == null
                                    || password.length() <= 0) {
                                if (shallSecKey) {
                                    password = promptPassword("Write password for PEM file");
                                } else {
                                    password = null;
                                }
                            }

                            keyMaterial.setPassphrase(password);
                            if (shallSecKey) {
                                keyMaterial.saveSecret(stream);
                            } else {
                                keyMaterial.savePublic(stream);
                            }
                        } finally {
                            keyMaterial.setPEMEncode(false);
                        }
                    } else {
                        // PEM output is supported only for RSA, DSA and EdDSA material; any other
                        // class fails with 0x100004.
                        CommonUtils.throwHexError(0x100004, "Unsupported key file format");
                    }
                } else {
                    // binary output: raw HMAC key, serialized symmetric key or DER-encoded key
                    if (key.keyMaterial instanceof TElHMACKeyMaterial) {
                        TElStream innerStream;
                        if (CommonUtils.isNullOrEmpty(tempPath)) {
                            innerStream = new TElMemoryStream(null, stream);
                        } else {
                            innerStream = new TElTempFileStream(tempPath, stream);
                        }

                        try {
                            // HMAC keys are written as their raw key bytes through the same
                            // intermediate stream as JSON; no password is involved.
                            SBStreams.streamWrite(innerStream, ((TElHMACKeyMaterial) key.keyMaterial).getKey());
                        } finally {
                            innerStream.close();
                        }
                    } else if (key.keyMaterial instanceof TElSymmetricKeyMaterial) {
                        ((TElSymmetricKeyMaterial) key.keyMaterial).save(stream);
                    } else {
                        // Other materials are written through saveSecret or savePublic, and only a
                        // secret export prompts for a password when none is given.
                        if (password == null
                                || password.length() <= 0) {
                            if (shallSecKey) {
                                password = promptPassword("Write password for DER file");
                            } else {
                                password = null;
                            }
                        }

                        // Only RSA, DSA and EdDSA material receive the passphrase; other public
                        // materials are saved without one being set here.
                        if (key.keyMaterial instanceof TElRSAKeyMaterial) {
                            TElRSAKeyMaterial keyMaterial = (TElRSAKeyMaterial) key.keyMaterial;
                            keyMaterial.setPassphrase(password);
                        } else if (key.keyMaterial instanceof TElDSAKeyMaterial) {
                            TElDSAKeyMaterial keyMaterial = (TElDSAKeyMaterial) key.keyMaterial;
                            keyMaterial.setPassphrase(password);
                        } else if (key.keyMaterial instanceof TElEdDSAKeyMaterial) {
                            TElEdDSAKeyMaterial keyMaterial = (TElEdDSAKeyMaterial) key.keyMaterial;
                            keyMaterial.setPassphrase(password);
                            // Forces plain ASN encoding so a PEM flag left on the object cannot
                            // change the binary output.
                            TElEdDSAKeyMaterial keyMaterial2 = (TElEdDSAKeyMaterial) key.keyMaterial;
                            keyMaterial2.setPEMEncode(false);
                            TElEdDSAKeyMaterial keyMaterial3 = (TElEdDSAKeyMaterial) key.keyMaterial;
                            keyMaterial3.setASNEncode(true);
                        }

                        // shallSecKey picks saveSecret or savePublic, as in the PEM branch.
                        if (shallSecKey) {
                            TElPublicKeyMaterial keyMaterial = (TElPublicKeyMaterial) key.keyMaterial;
                            keyMaterial.saveSecret(stream);
                        } else {
                            TElPublicKeyMaterial keyMaterial = (TElPublicKeyMaterial) key.keyMaterial;
                            keyMaterial.savePublic(stream);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any Exception from the export steps is rethrown with the message "Failed to export a
            // key".
            ExceptionUtils.throwWithMessage(e, "Failed to export a key");
        }
    }

    /**
     * Loads raw key bytes for the algorithm named by address. An empty address tries loaders in
     * turn; a symmetric algorithm name builds symmetric material; a public-key name dispatches by
     * id; a digest or hash name builds an HMAC key. name is used as the curve name for EC keys.
     */
    public final void importKey2(String address, String name, byte[] input, String cspName, String password, int keyType) {
        boolean loaded = false;
        if (SBStrUtils.stringIsEmpty(address)) {
            // no algorithm given: try each loader in turn
            try {
                // Each trial loader installs material only after loading succeeds, so a failed
                // attempt leaves key unchanged. With an empty password the RSA, EC and DSA
                // attempts may each prompt hostContext separately.
                loadRsaKey(keyType, password, input);
                loaded = true;
            } catch (Throwable e) {
            }

            if (!loaded) {
                try {
                    // name goes to loadEcKey as the curve name.
                    loadEcKey(input, name, keyType, password);
                    loaded = true;
                } catch (Throwable e2) {
                }
            }

            if (!loaded) {
                try {
                    loadDsaKey(keyType, password, input);
                    loaded = true;
                } catch (Throwable e3) {
                }
            }

            if (!loaded) {
                try {
                    loadSrpKey(input, keyType);
                    loaded = true;
                } catch (Throwable e4) {
                }
            }

            if (!loaded) {
                // When every loader failed, their exceptions are discarded and a single 0x100004
                // "Invalid key data" error is raised.
                CommonUtils.throwHexError(0x100004, "Invalid key data");
            }
        } else {
            // 32767 means the name is not recognized
            int alg = CryptoMappings.symmetricAlgorithmIdFromName(address);
            if (alg != 32767) {
                // Pending parameters are applied before the bytes are loaded.
                TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(alg, null);
                loadParameters(keyMaterial);
                try {
                    // First tries the input as serialized symmetric key data; the catch below
                    // accepts it as raw key bytes instead.
                    keyMaterial.load(input, 0, input != null ? input.length : 0);
                } catch (Throwable e) {
                    // not a serialized key: accept the data as a raw key if its size suits the algorithm
                    int minSize;
                    int maxSize;
                    // Sizes are byte counts of the input. Example: id 28674 accepts exactly 8
                    // bytes, 28688 accepts 4 to 56, and an id not listed accepts 1 to 56.
                    switch (alg) {
                        case 28673:
                            minSize = 1;
                            maxSize = 32;
                            break;
                        case 28674:
                            minSize = 8;
                            maxSize = 8;
                            break;
                        case 28675:
                        case 28678:
                            minSize = 24;
                            maxSize = 24;
                            break;
                        case 28676:
                            minSize = 1;
                            maxSize = 16;
                            break;
                        case 28677:
                        case 28691:
                        case 28692:
                            minSize = 16;
                            maxSize = 16;
                            break;
                        case 28679:
                            minSize = 32;
                            maxSize = 32;
                            break;
                        case 28688:
                            minSize = 4;
                            maxSize = 56;
                            break;
                        case 28689:
                        case 28690:
                        case 28693:
                            minSize = 16;
                            maxSize = 32;
                            break;
                        case 28706:
                            minSize = 1;
                            maxSize = 256;
                            break;
                        default:
                            minSize = 1;
                            maxSize = 56;
                            break;
                    }

                    // A null input gives size 0, below every minimum in the table, so it always
                    // ends in a rethrow.
                    int size = input != null ? input.length : 0;
                    if (size < minSize || size > maxSize) {
                        // Out-of-range data rethrows the original load failure, not a size error.
                        throw e;
                    }

                    // The raw bytes become the key as given.
                    keyMaterial.setKey(input);
                }

                if (key == null) {
                    key = defaultKey;
                }

                key.setKeyMaterial(keyMaterial);
            } else {
                int entityAlg = CryptoMappings.keyAlgorithmIdFromName(address);
                if (entityAlg != 32767) {
                    // RSA, DSA, EC, SRP and EdDSA ids reuse the shared loaders; the GOST94, DH and
                    // GOST2001 ids are loaded inline below with the same secret-then-public
                    // pattern.
                    switch (entityAlg) {
                        case 29697:
                            loadRsaKey(keyType, password, input);
                            break;
                        case 29698:
                            loadDsaKey(keyType, password, input);
                            break;
                        case 29700: {
                            // The inline loaders set no passphrase, so password is not used for
                            // these three types.
                            TElGOST94KeyMaterial keyMaterial = new TElGOST94KeyMaterial(null);
                            loadParameters(keyMaterial);
                            if (keyType == 1) {
                                keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                            } else if (keyType == 2) {
                                keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                            } else {
                                // key type not given: try the secret key first, then the public one
                                try {
                                    keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                                } catch (Throwable e) {
                                    keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                                }
                            }

                            if (key == null) {
                                key = defaultKey;
                            }

                            key.setKeyMaterial(keyMaterial);
                            break;
                        }
                        // All three ids share loadEcKey and differ only in the curve name passed
                        // as name.
                        case 29701:
                        case 29702:
                        case 29705:
                            loadEcKey(input, name, keyType, password);
                            break;
                        case 29703: {
                            TElDHKeyMaterial keyMaterial = new TElDHKeyMaterial(null);
                            loadParameters(keyMaterial);
                            if (keyType == 1) {
                                keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                            } else if (keyType == 2) {
                                keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                            } else {
                                // key type not given: try the secret key first, then the public one
                                try {
                                    keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                                } catch (Throwable e) {
                                    keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                                }
                            }

                            if (key == null) {
                                key = defaultKey;
                            }

                            key.setKeyMaterial(keyMaterial);
                            break;
                        }
                        case 29704:
                            loadSrpKey(input, keyType);
                            break;
                        case 29706: {
                            TElGOST2001KeyMaterial keyMaterial = new TElGOST2001KeyMaterial(null);
                            loadParameters(keyMaterial);
                            if (keyType == 1) {
                                keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                            } else if (keyType == 2) {
                                keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                            } else {
                                // key type not given: try the secret key first, then the public one
                                try {
                                    keyMaterial.loadSecret(input, 0, input != null ? input.length : 0);
                                } catch (Throwable e) {
                                    keyMaterial.loadPublic(input, 0, input != null ? input.length : 0);
                                }
                            }

                            if (key == null) {
                                key = defaultKey;
                            }

                            key.setKeyMaterial(keyMaterial);
                            break;
                        }
                        case 29707:
                            loadEdDsaKey(keyType, password, input);
                            break;
                        default:
                            // A recognized key algorithm without a loader here fails with
                            // 0x100004.
                            CommonUtils.throwHexError(0x100004, "Unsupported key algorithm");

                    }
                } else {
                    // A name that is neither a symmetric nor a key algorithm is tried as a digest
                    // name and then as a hash name.
                    int digestId = CryptoMappings.digestIdFromName(address);
                    if (digestId == 32767) {
                        digestId = CryptoMappings.hashIdFromName(address);
                    }

                    if (digestId != 32767) {
                        TElHMACKeyMaterial keyMaterial3 = new TElHMACKeyMaterial(null);
                        loadParameters(keyMaterial3);
                        // The input becomes the HMAC key as it is, with no size check, parsing or
                        // passphrase.
                        keyMaterial3.setKey(input);
                        if (key == null) {
                            key = defaultKey;
                        }

                        key.setKeyMaterial(keyMaterial3);
                    } else {
                        // A name matching none of the lookups fails with 0x100004.
                        CommonUtils.throwHexError(0x100004, "Unsupported key algorithm");
                    }
                }
            }
        }
    }
    public CertificateRecord defaultCertificate;
    /**
     * Cleared by reset.
     */
    public final TElStringList valueList;

    /**
     * Returns the object to its starting state: an empty defaultKey as the current key, no
     * certificate, and derivation settings from the library defaults. pendingParameters is not
     * cleared, so queued parameters survive a reset.
     */
    public final void reset() {
        // Cleared in place, so any alias of this record sees the empty state too.
        defaultKey.clear();
        key = defaultKey;
        certificate = null;
        valueList.clear();
        // The global defaults are read at the moment reset runs; later changes to the globals do
        // not reach this object until the next reset.
        deriveIterations = SBSymmetricCrypto.G_DefDeriveKeyIterations;
        derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaPKCS5v2;
        hmacAlgorithm = 29441;
        argon2MemoryCost = SBSymmetricCrypto.G_Argon2MemoryCost;
        argon2Parallelism = SBSymmetricCrypto.G_Argon2Parallelism;
    }

    /**
     * Copies the record's key material into the key material of certificate. Both must be present;
     * either absence fails with 1048578, which equals 0x100002.
     */
    public final void exportKeyToCertificate() {
        if (this.key != null && this.key.key != null) {
            // The certificate is checked only after the key is known to be present; a missing key
            // skips to the error at the end.
            if (this.certificate == null || this.certificate.certificate == null || this.certificate.certificate.getKeyMaterial() == null) {
                ValueUtils.throwHexError(1048578, "No certificate provided");
                throw null;
            }
            try {
                // The certificate's own key material object receives the data through assign;
                // this.key itself is not changed.
                this.certificate.certificate.getKeyMaterial().assign(this.key.key);
                return;
            } catch (Exception e) {
                // Failures in assign are rethrown with the message "Failed to export a key".
                CodeUtils.throwWithMessage(e, "Failed to export a key");
                throw null;
            }
        }
        ValueUtils.throwHexError(1048578, "No key provided");
        throw null;
    }

    /**
     * Inverse of setDerivationAlgorithm, used by getProperty. A null field or an enum value not
     * listed gives "Unknown".
     */
    public final String getDerivationAlgorithmName() {
        TSBKeyDerivationAlgorithm algorithm = this.derivationAlgorithm;
        if (algorithm != null) {
            if (algorithm == TSBKeyDerivationAlgorithm.kdaPKCS5v2) {
                return "PKCS5";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaBCrypt) {
                return "BCrypt";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaSCrypt) {
                return "SCrypt";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2d) {
                return "Argon2d";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2i) {
                return "Argon2i";
            }
            if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2id) {
                return "Argon2id";
            }
        }
        return "Unknown";
    }

    @Override
    public final void initialize() throws ClassNotFoundException {
        super.initialize();
        // The parent's setup runs before initializeKeys.
        initializeKeys();
    }

    /**
     * Derives a symmetric key of keyBits bits from password and salt with the current algorithm,
     * iteration count, digest and Argon2 settings, then installs it into key. The record is
     * changed only after derivation succeeds.
     */
    public final void deriveKey(int keyBits, String password, String salt) {
        try {
            if (key == null) {
                key = defaultKey;
            }
            // a "hex:" prefix marks a hex-encoded salt
            byte[] saltBytes;
            // The prefix counts only at position 0. Example: "hex:0A0B" decodes the text "0A0B" as
            // hex, while "salt" or "myhex:01" are taken as UTF-8 text.
            if (ValueUtils.indexOf(salt, "hex:") == 0) {
                saltBytes = ValueUtils.hexToBytes(ValueUtils.substring(4, salt));
            } else {
                saltBytes = SBStrUtils.strToUTF8(salt);
            }
            TElSymmetricKeyMaterial material = new TElSymmetricKeyMaterial(null);
            try {
                TSBKeyDerivationAlgorithm algorithm = this.derivationAlgorithm;
                if (algorithm == TSBKeyDerivationAlgorithm.kdaPKCS5v2) {
                    // PKCS5v2 derives in place on the material using deriveIterations and
                    // hmacAlgorithm.
                    material.deriveKey(keyBits, password, saltBytes, deriveIterations, hmacAlgorithm);
                } else {
                    // Argon2 settings are global; swap in ours for the call and restore them afterwards
                    int savedMemoryCost = SBSymmetricCrypto.G_Argon2MemoryCost;
                    int savedParallelism = SBSymmetricCrypto.G_Argon2Parallelism;
                    SBSymmetricCrypto.G_Argon2MemoryCost = this.argon2MemoryCost;
                    SBSymmetricCrypto.G_Argon2Parallelism = argon2Parallelism;
                    try {
                        // BCrypt and SCrypt also go through this branch, so the Argon2 globals are
                        // swapped for them as well.
                        material.setKey(TElSymmetricKeyMaterial.deriveKeyMaterial(keyBits, password, saltBytes, deriveIterations, algorithm, hmacAlgorithm));
                    } finally {
                        // The finally block restores the globals even when derivation throws.
                        SBSymmetricCrypto.G_Argon2MemoryCost = savedMemoryCost;
                        SBSymmetricCrypto.G_Argon2Parallelism = savedParallelism;
                    }
                }
                // Reached only after a successful derivation.
                key.setKeyMaterial(material);
            } catch (Exception e) {
                // Exceptions from derivation or installation are rethrown with the message "Failed
                // to generate a key".
                CodeUtils.throwWithMessage(e, "Failed to generate a key");
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Imports a key from JSON text through JwkLoader. keyData is decoded as UTF-8; a symmetric
     * algorithm name loads a symmetric key, RSA and EC ids load those types with flags, any other
     * non-empty name fails, and an empty name tries RSA, EC and symmetric in turn.
     */
    public final void importKey(int flags, String keyFormat, String keyPassword, byte[] keyData) {
        JwkLoader jwkLoader = new JwkLoader();
        jwkLoader.password = keyPassword;
        // The loader is handed this object and the password before any load runs.
        jwkLoader.keyStore = this;
        String keyString = SBStrUtils.utf8ToStr(keyData);
        // The symmetric check comes first; the matched name itself is not passed to the loader.
        if (CryptoMappings.symmetricAlgorithmIdFromName(keyFormat) != 32767) {
            jwkLoader.loadSymmetricKey(keyString);
            return;
        }
        int keyAlgorithmId = CryptoMappings.keyAlgorithmIdFromName(keyFormat);
        if (keyAlgorithmId == 29697) {
            jwkLoader.loadRsaKey(keyString, flags);
        } else if (keyAlgorithmId == 29701 || keyAlgorithmId == 29702 || keyAlgorithmId == 29705) {
            jwkLoader.loadEcKey(keyString, flags);
        } else if (!SBStrUtils.stringIsEmpty(keyFormat)) {
            // 1048580 equals 0x100004, the same code used elsewhere for unsupported algorithms.
            ValueUtils.throwHexError(1048580, "Unsupported key algorithm");
            throw null;
        } else {
            // no algorithm given: try RSA, then EC, then a symmetric key
            boolean canLoadKey;
            try {
                jwkLoader.loadRsaKey(keyString, flags);
                canLoadKey = false;
            } catch (Throwable th) {
                canLoadKey = true;
            }
            if (canLoadKey) {
                boolean canLoadKey2 = true;
                try {
                    jwkLoader.loadEcKey(keyString, flags);
                    canLoadKey2 = false;
                } catch (Throwable th2) {
                }
                // The symmetric attempt runs only when EC also failed; its failure replaces all
                // earlier errors with 1048580 "Invalid key data".
                if (canLoadKey2) {
                    try {
                        jwkLoader.loadSymmetricKey(keyString);
                    } catch (Throwable th3) {
                        ValueUtils.throwHexError(1048580, "Invalid key data");
                        throw null;
                    }
                }
            }
        }
    }

    /**
     * Reads RSA key bytes into new material and installs it. keyOwner 2 reads only a secret key, 1
     * only a public key, and other values try secret first and then public. The record changes
     * only after a load succeeds.
     */
    public final void loadRsaKey(int keyOwner, String password, byte[] keyData) {
        try {
            TElRSAKeyMaterial material = new TElRSAKeyMaterial(null);
            loadParameters(material);
            // The passphrase is resolved before the key kind is checked, so an empty one prompts
            // hostContext even for a public-only load.
            material.setPassphrase(password == null || password.length() <= 0 ? promptPassword("Read password for key file") : password);
            if (keyOwner == 2) {
                material.loadSecret(keyData, 0, keyData != null ? keyData.length : 0);
            } else {
                boolean loaded = false;
                // keyOwner 1 skips the secret attempt.
                if (keyOwner != 1) {
                    try {
                        material.loadSecret(keyData, 0, keyData != null ? keyData.length : 0);
                        loaded = true;
                    } catch (Throwable th) {
                    }
                }
                if (!loaded) {
                    try {
                        material.loadPublic(keyData, 0, keyData != null ? keyData.length : 0);
                    } catch (Throwable th) {
                        // retry with the other public key encoding
                        material.setRawPublicKey(!material.getRawPublicKey());
                        // The flipped RawPublicKey setting stays on the installed material when
                        // this retry succeeds. Example: with the flag false and data in the other
                        // encoding, the first attempt fails, the flag becomes true and the second
                        // attempt reads the key. A second failure leaves the method.
                        material.loadPublic(keyData, 0, keyData != null ? keyData.length : 0);
                    }
                }
            }
            if (key == null) {
                key = defaultKey;
            }
            key.setKeyMaterial(material);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads every byte from the stream's current position, buffered in memory or in a temp file
     * depending on tempPath, and hands them to the seven-argument importKey along with the
     * remaining arguments.
     */
    public final void importKeyFromStream(InputStream stream, int keyOwner, String keyAlgorithm, String curve, String keyFormat, int keyLocation, String keyLabel) {
        try {
            TElStream tempStream;
            if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                tempStream = new TElMemoryStream(stream);
            } else {
                tempStream = new TElTempFileStream(this.tempPath, stream);
            }
            byte[] keyData;
            try {
                keyData = SBStreams.streamReadAllFromCurrentPosition(tempStream);
            } finally {
                // The intermediate stream is closed before importKey runs, whether or not reading
                // succeeded.
                tempStream.close();
            }
            importKey(keyData, keyOwner, keyAlgorithm, curve, keyFormat, keyLocation, keyLabel);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Handles the derivation and buffering settings by case-insensitive name and passes every
     * other name to the parent handler.
     */
    @Override
    public final void setProperty(String propertyName, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DeriveIterations")) {
            try {
                // The value is parsed as a long and narrowed to int, so numbers beyond the int
                // range wrap. Example: 4294967297 is stored as 1.
                this.deriveIterations = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                // A value that cannot be parsed fails with a message quoting the value; the field
                // keeps its previous value.
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DerivationAlgorithm")) {
            // An unknown algorithm name fails inside setDerivationAlgorithm and leaves the
            // previous setting.
            setDerivationAlgorithm(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "HMACAlgorithm")) {
            this.hmacAlgorithm = CryptoMappings.digestIdFromName(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "Argon2MemoryCost")) {
            try {
                this.argon2MemoryCost = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e2) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "Argon2Parallelism")) {
            try {
                this.argon2Parallelism = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e3) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath")) {
            // Stored as given; null or empty selects memory buffering in exportKey and
            // importKeyFromStream.
            this.tempPath = value;
        } else {
            super.setProperty(propertyName, value);
        }
    }

    /**
     * Creates a new key and installs it into key. A symmetric algorithm name generates symmetric
     * material; a public-key algorithm id generates that key type, setting the curve from curve
     * for EC ids; a digest or hash name produces a random HMAC key.
     */
    public final void generateKey(String keyAlgorithm, String curve, String keyFormat, int keyLength) {
        try {
            // The fallback happens before generation, so even a failed call leaves key pointing at
            // defaultKey.
            if (this.key == null) {
                this.key = this.defaultKey;
            }
            int cryptoId = CryptoMappings.symmetricAlgorithmIdFromName(keyAlgorithm);
            if (cryptoId != 32767) {
                TElSymmetricKeyMaterial key = new TElSymmetricKeyMaterial(null);
                loadParameters(key);
                try {
                    // Pending parameters are applied before the algorithm is set and the key
                    // generated.
                    key.setAlgorithm(cryptoId);
                    key.generate(keyLength);
                    this.key.setKeyMaterial(key);
                } catch (Exception e) {
                    // Generation failures are rethrown with the message "Failed to generate a
                    // key".
                    CodeUtils.throwWithMessage(e, "Failed to generate a key");
                    throw null;
                }
            } else {
                int keyAlgorithmId = CryptoMappings.keyAlgorithmIdFromName(keyAlgorithm);
                if (keyAlgorithmId == 32767) {
                    int digestAlgorithmId = CryptoMappings.digestIdFromName(keyAlgorithm);
                    if (digestAlgorithmId == 32767) {
                        digestAlgorithmId = CryptoMappings.hashIdFromName(keyAlgorithm);
                    }
                    if (digestAlgorithmId == 32767) {
                        // 1048580 equals 0x100004; it is raised when the name is none of
                        // symmetric, public-key, digest or hash.
                        ValueUtils.throwHexError(1048580, "Unsupported key algorithm");
                        throw null;
                    }
                    TElHMACKeyMaterial key2 = new TElHMACKeyMaterial(null);
                    loadParameters(key2);
                    try {
                        // The HMAC key is a buffer sized by keyLength, filled with random bytes
                        // from SBRandom.
                        byte[] keyValue = ValueUtils.resizeBytes(keyLength, (byte[]) null);
                        SBRandom.sbRndGenerate(keyValue, 0, keyValue != null ? keyValue.length : 0);
                        key2.setKey(keyValue);
                        this.key.setKeyMaterial(key2);
                    } catch (Exception e2) {
                        CodeUtils.throwWithMessage(e2, "Failed to generate a key");
                        throw null;
                    }
                } else {
                    TElPublicKeyMaterial publicKey;
                    // Each known id maps to its material class; only the EC ids take curve,
                    // converted to a curve id by keyAlgorithmTableIdByName.
                    switch (keyAlgorithmId) {
                        case 29697:
                            publicKey = new TElRSAKeyMaterial(null);
                            break;
                        case 29698:
                            publicKey = new TElDSAKeyMaterial(null);
                            break;
                        case 29699:
                            publicKey = new TElElGamalKeyMaterial(null);
                            break;
                        case 29700:
                            publicKey = new TElGOST94KeyMaterial(null);
                            break;
                        case 29701:
                        case 29702:
                        case 29705:
                            TElECKeyMaterial ecKey = new TElECKeyMaterial(null);
                            publicKey = ecKey;
                            ecKey.setCurve(CryptoMappings.keyAlgorithmTableIdByName(curve));
                            break;
                        case 29703:
                            publicKey = new TElDHKeyMaterial(null);
                            break;
                        case 29704:
                            publicKey = new TElSRPKeyMaterial(null);
                            break;
                        case 29706:
                            publicKey = new TElGOST2001KeyMaterial(null);
                            break;
                        case 29707:
                            publicKey = new TElEdDSAKeyMaterial(null);
                            break;
                        default:
                            publicKey = null;
                            break;
                    }
                    // Pending parameters are applied to the new object before generate runs.
                    loadParameters(publicKey);
                    try {
                        publicKey.generate(keyLength);
                        this.key.setKeyMaterial(publicKey);
                    } catch (Exception e3) {
                        // Generation failures are rethrown with the message "Failed to generate a
                        // key".
                        CodeUtils.throwWithMessage(e3, "Failed to generate a key");
                        throw null;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Imports key bytes for a named public-key algorithm: RSA, DSA and EdDSA ids use their
     * loaders, two EC ids go to importKeyFromBytes with curve, and an empty name tries RSA and
     * then DSA. Any other non-empty name fails with 1048580.
     */
    public final void importKey(String keyAlgorithm, String curve, byte[] keyData, String keyFormat, String password, int keyOwner) {
        int keyAlgorithmId = CryptoMappings.keyAlgorithmIdFromName(keyAlgorithm);
        if (keyAlgorithmId == 29697) {
            loadRsaKey(keyOwner, password, keyData);
        } else if (keyAlgorithmId == 29698) {
            loadDsaKey(keyOwner, password, keyData);
        } else if (keyAlgorithmId == 29707) {
            loadEdDsaKey(keyOwner, password, keyData);
        } else if (keyAlgorithmId == 29702 || keyAlgorithmId == 29701) {
            importKeyFromBytes(keyData, curve, keyOwner, password);
        } else {
            if (!SBStrUtils.stringIsEmpty(keyAlgorithm)) {
                ValueUtils.throwHexError(1048580, "Unsupported key algorithm");
                throw null;
            }
            // no algorithm given: try RSA, then DSA
            boolean loaded = false;
            // The RSA attempt installs nothing when it fails, so the DSA attempt starts from the
            // same record.
            try {
                loadRsaKey(keyOwner, password, keyData);
                loaded = true;
            } catch (Throwable e) {
            }
            if (!loaded) {
                try {
                    loadDsaKey(keyOwner, password, keyData);
                } catch (Throwable e) {
                    // Only the DSA failure is reported, as 1048580 "Invalid key data"; the RSA
                    // error is discarded.
                    ValueUtils.throwHexError(1048580, "Invalid key data");
                    throw null;
                }
            }
        }
    }

    /**
     * Source certificate for importCertificateKey.
     */
    public CertificateSpec certificateSpec;

    public int keyDerivationIterations;
    public TSBKeyDerivationAlgorithm keyDerivationAlgorithm;
    public int hashAlgorithm;
    public String keyDerivationSalt;

    /**
     * Record used by importCertificateKey when key is null, instead of defaultKey.
     */
    public KeyMaterialRecord internalKey;

    public CertificateSpec internalCertificateSpec;

    // Key parameters stored as "name=hex" while no key material is loaded
    public final TElStringList pendingParameters;

    /**
     * Sets a byte-array key parameter. With no material loaded the value is queued in
     * pendingParameters as name=hex text; otherwise it is written to the current material, which
     * must have the matching type and name.
     */
    public final void setParameter(String name, byte[] value) {
        if (key == null || key.keyMaterial == null) {
            TElStringList elStringList = pendingParameters;
            // A null name gives an entry with an empty name, which loadParameters passes on and
            // which setKeyParameter then ignores for the listed key types.
            String prefix = name != null ? name.concat("=") : "=";
            String hex = ValueUtils.toHex(value, value != null ? value.length : 0);
            // Entries are appended, not replaced; loadParameters applies them in order, so the
            // last value queued for a name wins. Example: "P" is queued as "P=" followed by the
            // toHex text of the value.
            elStringList.add(prefix != null ? prefix.concat(hex) : hex);
            return;
        }

        // With material loaded only byte-array parameters can be set here; flags and numbers are
        // reached only through setKeyParameter while parameters are pending.
        TElKeyMaterial material = key.keyMaterial;

        if (material instanceof TElPublicKeyMaterial) {
            // RSA material has no byte parameter settable through this path, so every name fails.
            if (material instanceof TElRSAKeyMaterial) {
                ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
            } else if (material instanceof TElDSAKeyMaterial) {
                // Each value is copied with cloneArray, so later changes to the caller's array do
                // not reach the key.
                if (SBStrUtils.stringEquals(name, "P", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setP(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Q", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setQ(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "G", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setG(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Y", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    ((TElDSAKeyMaterial) key.keyMaterial).setX(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElECKeyMaterial) {
                // EC accepts its byte values here; the numeric and flag parameters readable
                // through getKeyProperty are not settable by this method.
                if (SBStrUtils.stringEquals(name, "D", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setD(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "N", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setN(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "A", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setA(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "B", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setB(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Y", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Q", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setQ(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "QX", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setQX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "QY", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setQY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Base", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setBase(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "P", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setP(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "CurveOID", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setCurveOID(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Seed", true)) {
                    ((TElECKeyMaterial) key.keyMaterial).setSeed(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElDHKeyMaterial) {
                if (SBStrUtils.stringEquals(name, "P", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setP(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "G", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setG(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Y", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "PeerY", true)) {
                    ((TElDHKeyMaterial) key.keyMaterial).setPeerY(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElElGamalKeyMaterial) {
                if (SBStrUtils.stringEquals(name, "P", true)) {
                    ((TElElGamalKeyMaterial) key.keyMaterial).setP(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "G", true)) {
                    ((TElElGamalKeyMaterial) key.keyMaterial).setG(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    ((TElElGamalKeyMaterial) key.keyMaterial).setX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "Y", true)) {
                    ((TElElGamalKeyMaterial) key.keyMaterial).setY(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElSRPKeyMaterial) {
                // SRP material rejects every name on this path, although getKeyProperty can read
                // its values.
                ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
            } else if (material instanceof TElEdDSAKeyMaterial) {
                if (SBStrUtils.stringEquals(name, "PublicShare", true)) {
                    ((TElEdDSAKeyMaterial) key.keyMaterial).setPublicShare(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "SecretShare", true)) {
                    ((TElEdDSAKeyMaterial) key.keyMaterial).setSecretShare(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElGOST94KeyMaterial) {
                // GOST94 accepts Y, X and the three parameter sets, but not the P, Q and A values
                // getKeyProperty reads.
                if (SBStrUtils.stringEquals(name, "Y", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setY(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "X", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setX(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "ParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setParamSet(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "DigestParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setDigestParamSet(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "EncryptionParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST94KeyMaterial casted = (current instanceof TElGOST94KeyMaterial) ? (TElGOST94KeyMaterial) current : null;
                    casted.setEncryptionParamSet(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else if (material instanceof TElGOST2001KeyMaterial) {
                if (SBStrUtils.stringEquals(name, "Q", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setQ(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "D", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setD(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "ParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setParamSet(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "DigestParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setDigestParamSet(SBBufferUtils.cloneArray(value));
                } else if (SBStrUtils.stringEquals(name, "EncryptionParamSet", true)) {
                    TElKeyMaterial current = key.keyMaterial;
                    TElGOST2001KeyMaterial casted = (current instanceof TElGOST2001KeyMaterial) ? (TElGOST2001KeyMaterial) current : null;
                    casted.setEncryptionParamSet(SBBufferUtils.cloneArray(value));
                } else {
                    ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
                }
            } else {
                // Public material of an unlisted class fails with 0x100002.
                ValueUtils.throwHexError(0x00100002, "Unsupported key type");
            }
        } else if (material instanceof TElSymmetricKeyMaterial) {
            // Symmetric material accepts only IV.
            if (SBStrUtils.stringEquals(name, "IV", true)) {
                TElKeyMaterial current = key.keyMaterial;
                TElSymmetricKeyMaterial casted = (current instanceof TElSymmetricKeyMaterial) ? (TElSymmetricKeyMaterial) current : null;
                casted.setIV(SBBufferUtils.cloneArray(value));
            } else {
                ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
            }
        } else if (material instanceof TElHMACKeyMaterial) {
            // HMAC material accepts only Nonce.
            if (SBStrUtils.stringEquals(name, "Nonce", true)) {
                TElKeyMaterial current = key.keyMaterial;
                TElHMACKeyMaterial casted = (current instanceof TElHMACKeyMaterial) ? (TElHMACKeyMaterial) current : null;
                casted.setNonce(SBBufferUtils.cloneArray(value));
            } else {
                ValueUtils.throwHexError(0x00100004, "Unsupported key parameter");
            }
        } else {
            // Material that is neither public, symmetric nor HMAC fails with 0x100002.
            ValueUtils.throwHexError(0x00100002, "Unsupported key type");
        }
    }

    /**
     * Installs the key material of certificateSpec's certificate into key. A null key is replaced
     * with internalKey here, not defaultKey, and a missing certificate or certificate key fails
     * with 0x100002.
     */
    public final void importCertificateKey() {
        if (key == null) {
            key = internalKey;
        }

        TElX509Certificate certificate = certificateSpec != null ? certificateSpec.certificate : null;
        if (certificate == null || certificate.getKeyMaterial() == null) {
            ValueUtils.throwHexError(0x00100002, "No certificate provided");
            return;
        }

        try {
            key.setKeyMaterial(certificateSpec.certificate.getKeyMaterial());
        } catch (Exception e) {
            // Failures while installing are rethrown with the message "Failed to import a key".
            CodeUtils.throwWithMessage(e, "Failed to import a key");
        }
    }


    /**
     * Applies every queued name=hex entry to keyMaterial through setKeyParameter with unknown
     * names ignored, so entries that do not fit the material's type are skipped. The queue is not
     * cleared, so the same entries reach every material loaded later. Example: a queued "X" entry
     * is applied to DSA material and ignored by RSA material.
     */
    public final void loadParameters(TElKeyMaterial keyMaterial) {
        try {
            int count = pendingParameters.getCount();
            for (int i = 0; i < count; ++i) {
                String text = pendingParameters.getString(i);
                int index = ValueUtils.indexOfString(text, "=");
                // Entries without "=" are skipped rather than treated as errors.
                if (index < 0) {
                    continue;
                }

                String keyName = ValueUtils.substringRange(0, index, text);
                String keyValueHex = ValueUtils.substringFrom(index + 1, text);
                // The text after "=" is handed over as a string; setKeyParameter converts it to
                // bytes, a number or a flag as the named setter needs, so a bad value fails here
                // and stops the loading material.
                setKeyParameter(keyMaterial, keyName, keyValueHex, true);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

	// Parses an Int32 key parameter value; a value that cannot be parsed raises an error.
	private static long readInt32(String value) {
	    try {
	        // The result is a long; every caller narrows it to int.
	        return ParamUtils.parseInt32(value);
	    } catch (Throwable e) {
	        ParamUtils.formatError("Invalid Int32 value (%s)", new Object[]{value});
	        // formatError always throws
	        throw null;
	    }
	}

	// Parses a byte array key parameter value; a value that cannot be parsed raises an error.
	private static byte[] readBytes(String value) {
	    try {
	        // Converts the hex text stored by setParameter back into bytes.
	        return ParamUtils.hexToBytes(value);
	    } catch (Throwable e) {
	        ParamUtils.formatError("Invalid Byte Array value [%s]", new Object[]{value});
	        // formatError always throws
	        throw null;
	    }
	}

	// Sets a named parameter on the key material; unknown parameters are ignored when accNotErrorForUnknown is set.
	public static void setKeyParameter(TElKeyMaterial key, String keyParameter, String value, boolean accNotErrorForUnknown) {
	    // Values are converted per setter: text as given, flags through
	    // TypeConverter.parseBoolean, numbers through readInt32 and byte arrays through readBytes.
	    // A material of an unlisted type raises an error even when unknown names are to be
	    // ignored.
	    if (key instanceof TElPublicKeyMaterial) {
	        if (key instanceof TElRSAKeyMaterial) {
	            // RSA takes only text, numeric and flag parameters; no byte-array name is
	            // accepted.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "StrLabel")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setStrLabel(value);
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "SaltSize")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setSaltSize((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "MGFAlgorithm")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setMGFAlgorithm((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "TrailerField")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setTrailerField((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "RawPublicKey")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setRawPublicKey(TypeConverter.parseBoolean(value));
	            } else {
	                // With the flag set, an unknown name is silently skipped; this is the mode
	                // loadParameters uses.
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElDSAKeyMaterial) {
	            // DSA takes its validation flag and its five byte values.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "StrictKeyValidation")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setStrictKeyValidation(TypeConverter.parseBoolean(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "P")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setP(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Q")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setQ(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "G")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setG(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setX(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElECKeyMaterial) {
	            // EC takes point-format flags, numeric field and curve values, and byte values
	            // including the curve OID and seed.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "CompressPoints")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setCompressPoints(TypeConverter.parseBoolean(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "HybridPoints")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setHybridPoints(TypeConverter.parseBoolean(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "FieldType")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setFieldType((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "M")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setM((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "K1")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setK1((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "K2")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setK2((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "K3")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setK3((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "K4")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setK4((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "D")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setD(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "N")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setN(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "H")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setH((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "A")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setA(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "B")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setB(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Q")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setQ(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "QX")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setQX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "QY")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setQY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Base")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setBase(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "P")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setP(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Curve")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setCurve((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "CurveOID")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setCurveOID(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Seed")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setSeed(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElDHKeyMaterial) {
	            // DH takes its byte values and the PreserveGroupParameters flag.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "P")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setP(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "G")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setG(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "PeerY")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setPeerY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "PreserveGroupParameters")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setPreserveGroupParameters(TypeConverter.parseBoolean(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElElGamalKeyMaterial) {
	            // ElGamal takes P, G, X and Y.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "P")) {
	                ((key instanceof TElElGamalKeyMaterial ? (TElElGamalKeyMaterial)key : null)).setP(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "G")) {
	                ((key instanceof TElElGamalKeyMaterial ? (TElElGamalKeyMaterial)key : null)).setG(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElElGamalKeyMaterial ? (TElElGamalKeyMaterial)key : null)).setX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElElGamalKeyMaterial ? (TElElGamalKeyMaterial)key : null)).setY(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElSRPKeyMaterial ) {
				// SRP takes no parameter at all; every name is unknown for it.
				if (!accNotErrorForUnknown) {
					ParamUtils.raiseError(0x100004, "Unsupported key parameter");
					throw null;
				}
			}
			else if (key instanceof TElEdDSAKeyMaterial) {
	            // EdDSA takes its public and secret shares.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "PublicShare")) {
	                ((key instanceof TElEdDSAKeyMaterial ? (TElEdDSAKeyMaterial)key : null)).setPublicShare(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "SecretShare")) {
	                ((key instanceof TElEdDSAKeyMaterial ? (TElEdDSAKeyMaterial)key : null)).setSecretShare(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElGOST94KeyMaterial) {
	            // GOST94 takes Y, X and its three parameter sets.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "ParamSet")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setParamSet(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "DigestParamSet")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setDigestParamSet(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "EncryptionParamSet")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setEncryptionParamSet(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElGOST2001KeyMaterial) {
	            // GOST2001 takes Q, D and its three parameter sets.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Q")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setQ(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "D")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setD(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "ParamSet")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setParamSet(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "DigestParamSet")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setDigestParamSet(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "EncryptionParamSet")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setEncryptionParamSet(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else {
	            // An unlisted public material type always raises, regardless of
	            // accNotErrorForUnknown.
	            ParamUtils.raiseError(0x100002, "Unsupported key type");
	            throw null;
	        }

	    } else if (key instanceof TElSymmetricKeyMaterial) {
	        // Symmetric material takes only IV.
	        if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "IV")) {
	            ((key instanceof TElSymmetricKeyMaterial ? (TElSymmetricKeyMaterial)key : null)).setIV(readBytes(value));
	        } else {
	            if (!accNotErrorForUnknown) {
	                ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                throw null;
	            }
	        }
	    } else if (key instanceof TElHMACKeyMaterial) {
	        // HMAC material takes only Nonce.
	        if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Nonce")) {
	            ((key instanceof TElHMACKeyMaterial ? (TElHMACKeyMaterial)key : null)).setNonce(readBytes(value));
	        } else {
	            if (!accNotErrorForUnknown) {
	                ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                throw null;
	            }
	        }
	    } else {
	        // Any other material type always raises, regardless of accNotErrorForUnknown.
	        ParamUtils.raiseError(0x100002, "Unsupported key type");
	        throw null;
	    }
	}

	/**
	 * Imports key data by format code, matching exportKey's numbering: 2 goes to importDerKey, 3
	 * to importPemKey, 4 to importKeyData, and other values sniff the data. Only Exception is
	 * caught and rethrown as "Failed to import a key", so Errors pass through unchanged.
	 */
	public final void importKey(byte[] data, int format, String oid, String password, String password2, int keyType, String keyPassword)
	{
		switch (format)
		{
			case 2:
			{
			try {
				importDerKey(oid, password, data, password2, keyPassword, keyType);
			} catch(Exception ex) {
				CodeUtils.throwWithMessage(ex, "Failed to import a key");
			}
			}
			break;
			case 3:
			try {
				importPemKey(oid, password, data, password2, keyPassword, keyType);
			} catch(Exception ex) {
				CodeUtils.throwWithMessage(ex, "Failed to import a key");
			}
			break;
			case 4:
			try {
				importKeyData(keyType, oid, keyPassword, data);
			} catch(Exception ex) {
				CodeUtils.throwWithMessage(ex, "Failed to import a key");
			}
			break;
			default:
			// Data recognized as PEM goes only to the PEM importer; its failure is reported
			// without trying the other importers.
			if (SBPEM.isPEMSequence(data)) {
				try {
					importPemKey(oid, password, data, password2, keyPassword, keyType);
				} catch(Exception ex) {
					CodeUtils.throwWithMessage(ex, "Failed to import a key");
				}
			}
			else
			{
				boolean imported = false;
				try {
					// Non-PEM data tries the DER importer and then importKeyData, discarding each
					// failure.
					importDerKey(oid, password, data, password2, keyPassword, keyType);
					imported = true;
				} catch (Throwable ignored0) {}
				if (!imported) {
					try {
						importKeyData(keyType, oid, keyPassword, data);
						imported = true;
					} catch (Throwable ignored1) {}
				}
				if (!imported) {
					// Both importers failed; the original errors are replaced with 1048580
					// "Invalid key data".
					ValueUtils.throwHexError(1048580, "Invalid key data");
				}
			}
			break;
		}
	}

	/**
	 * Reads EC key bytes for the curve named by oid into new material and installs it. format 1
	 * reads public, 2 secret, and other values try secret and then public; the record changes only
	 * after a load succeeds.
	 */
	public final void loadEcKey(byte[] data, String oid, int format, String password) {
		try {
			TElECKeyMaterial keyMat = new TElECKeyMaterial(null);
			loadParameters((TElKeyMaterial) keyMat);
			if ((password == null) || (password.length() <= 0)) {
				// Prompts whenever the password is empty, even for a public-only load.
				password = promptPassword("Read password for key file");
			}
			keyMat.setPassphrase(password);
			// The curve is set before loading, after any queued parameters were applied.
			keyMat.setCurve(CryptoMappings.keyAlgorithmTableIdByName(oid));
			switch(format) {
				case 1:
					keyMat.loadPublic(data, 0, (data != null ? data.length : 0));
					break;
				case 2:
					keyMat.loadSecret(data, 0, (data != null ? data.length : 0));
					break;
				default:
				try {
					keyMat.loadSecret(data, 0, (data != null ? data.length : 0));
				} catch (Throwable t1) {
					// A failure here leaves the method; the secret attempt's error is discarded.
					keyMat.loadPublic(data, 0, (data != null ? data.length : 0));
				}
				break;
			}
		
			if (key == null) {
				key = defaultKey;
			}
			key.setKeyMaterial((TElKeyMaterial) keyMat);
		} catch (Throwable currentExc) {
			throw rethrowUnchecked(currentExc);
		}
	}

	/**
	 * Returns the key as bytes, following the same format and key-part rules as the stream
	 * exportKey: 3 PEM for RSA, DSA or EdDSA, 4 JSON Web Key, and other values binary.
	 */
	public final byte[] exportKey(int format, int keyType, String password) {
		try {
			if ((key == null) || (key.key == null)) {
				// A missing key or missing material fails with 1048578, which equals 0x100002.
				ValueUtils.throwHexError(1048578, "No key provided");
			}
			// true when only the public part is exported
			boolean exportPublic = false;
			switch(keyType) {
			case 1:
				if (!key.hasPublicKey())
					ValueUtils.throwHexError(1048578, "No public key is available");
				exportPublic = true;
				break;
			case 2:
				// Symmetric and HMAC material count as secret even when hasSecretKey reports
				// false.
				if (!key.hasSecretKey() && !(key.key instanceof TElSymmetricKeyMaterial || key.key instanceof TElHMACKeyMaterial))
					ValueUtils.throwHexError(1048578, "No secret key is available");
				break;
			default:
				// As in the stream version, the public part is preferred whenever one exists.
				if (key.hasPublicKey()) exportPublic = true;
				break;
			}
		
			try {
				byte[] arr = null;
				switch(format) {
					case 3:
						if (key.key instanceof TElRSAKeyMaterial || key.key instanceof TElDSAKeyMaterial || key.key instanceof TElEdDSAKeyMaterial) {
							try {
								// PEM encoding is switched on for this call only and switched off
								// again in the finally block.
								if (key.key instanceof TElRSAKeyMaterial) ((TElRSAKeyMaterial) key.key).setPEMEncode(true);
								else if (key.key instanceof TElDSAKeyMaterial) ((TElDSAKeyMaterial) key.key).setPEMEncode(true);
								else if (key.key instanceof TElEdDSAKeyMaterial) {
									TElEdDSAKeyMaterial edKey = (TElEdDSAKeyMaterial) key.key;
									edKey.setPEMEncode(true);
									// EdDSA also needs ASN encoding for PEM; it is not reset
									// afterwards.
									edKey.setASNEncode(true);
								}
								// Only secret exports prompt for a password when none is given.
								if ((password == null) || (password.length() <= 0)) {
									password = (exportPublic ? null : promptPassword("Write password for PEM file"));
								}
								if(key.key instanceof TElRSAKeyMaterial) {
									((TElRSAKeyMaterial) key.key).setPassphrase(password);
								} else if (key.key instanceof TElDSAKeyMaterial) {
									((TElDSAKeyMaterial) key.key).setPassphrase(password);
								} else if(key.key instanceof TElEdDSAKeyMaterial) {
									TElEdDSAKeyMaterial edKey = (TElEdDSAKeyMaterial) key.key;
									edKey.setPassphrase(password);
								}
								if (!exportPublic)
									arr = ((TElPublicKeyMaterial) key.key).saveSecret();
								else
									arr = ((TElPublicKeyMaterial) key.key).savePublic();
							}
							finally {
								// Only the PEM flag is restored; the passphrase set above stays on
								// the material.
								if(key.key instanceof TElRSAKeyMaterial) ((TElRSAKeyMaterial) key.key).setPEMEncode(false);
								else if (key.key instanceof TElDSAKeyMaterial) ((TElDSAKeyMaterial) key.key).setPEMEncode(false);
								else if(key.key instanceof TElEdDSAKeyMaterial) ((TElEdDSAKeyMaterial) key.key).setPEMEncode(false);
							}
						} else {
							// Other material types fail with 1048580 for PEM output.
							ValueUtils.throwHexError(1048580, "Unsupported key file format");
						}
					break;
					case 4:
					{
					TElJWKey jwk = new TElJWKey(null);
					jwk.loadFromKeyMaterial(key.key);
					// Only a secret JSON export prompts for a password when none is given.
					if ((password == null) || (password.length() <= 0)) {
						password = (!exportPublic ? promptPassword("Write password for JSON file") : null);
					}
				
					// The saveToString result is returned as UTF-8 bytes; exportPublic chooses
					// public-only output.
					arr = SBStrUtils.strToUTF8(jwk.saveToString(password, exportPublic, false));
					}
					break;
					default:
					if (key.key instanceof TElHMACKeyMaterial) {
						// HMAC keys are returned as their raw key bytes.
						arr = ((TElHMACKeyMaterial) key.key).getKey();
					} else	if (key.key instanceof TElSymmetricKeyMaterial) {
						// The first save call, given no buffer, supplies the size used for the
						// buffer filled by the second call.
						int size = ((TElSymmetricKeyMaterial) key.key).save(null, 0, 0);
						byte[] buf = ValueUtils.resizeArray(size, (byte[]) null);
						((TElSymmetricKeyMaterial) key.key).save(buf, 0, size);
						// A copy of the filled buffer is returned.
						arr = SBBufferUtils.cloneArray(buf);
					} else
					{
					// Other materials are saved in DER form, prompting only for secret exports
					// when no password is given.
					if ((password == null) || (password.length() <= 0)) {
						password = (exportPublic ? null : promptPassword("Write password for DER file"));
					}
					if(key.key instanceof TElRSAKeyMaterial) ((TElRSAKeyMaterial) key.key).setPassphrase(password);
					else if(key.key instanceof TElDSAKeyMaterial) ((TElDSAKeyMaterial) key.key).setPassphrase(password);
					else if(key.key instanceof TElEdDSAKeyMaterial) {
						TElEdDSAKeyMaterial edKey = (TElEdDSAKeyMaterial) key.key;
						edKey.setPassphrase(password);
						// Forces plain ASN encoding so an earlier PEM setting on the object cannot
						// affect the binary output.
						edKey.setPEMEncode(false);
						edKey.setASNEncode(true);
					}
					if (!exportPublic)
						arr = ((TElPublicKeyMaterial) key.key).saveSecret();
					else
						arr = ((TElPublicKeyMaterial) key.key).savePublic();
					}
					break;
				}
				return arr;
			
			} catch (Exception currentExc) {
				// Export failures are rethrown with the message "Failed to export a key".
				CodeUtils.throwWithMessage(currentExc, "Failed to export a key");
				return null;
			}
		} catch (Throwable currentExc) {
			throw rethrowUnchecked(currentExc);
		}
	}

	@Override
	public final String getProperty(String name) {
		// Mirrors setProperty. Numbers come back in decimal, and the algorithm settings come back
		// as names. Example: after setting DerivationAlgorithm to "Argon2" this returns
		// "Argon2id".
		if (ValueUtils.equalsIgnoreCaseNullable(name, "DeriveIterations"))
			return Long.toString(deriveIterations);
		if (ValueUtils.equalsIgnoreCaseNullable(name, "DerivationAlgorithm"))
			return getDerivationAlgorithmName();
		if (ValueUtils.equalsIgnoreCaseNullable(name, "HMACAlgorithm"))
			return CryptoMappings.digestAlgorithmNameFromId(hmacAlgorithm);
		if (ValueUtils.equalsIgnoreCaseNullable(name, "Argon2MemoryCost"))
			return Long.toString(argon2MemoryCost);
		if (ValueUtils.equalsIgnoreCaseNullable(name, "Argon2Parallelism"))
			return Long.toString(argon2Parallelism);
		if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath"))
			return tempPath;
		// Names not handled here are passed to the parent handler.
		return super.getProperty(name);
	}

	/**
	 * Reads SRP key bytes into new material and installs it: format 1 reads public, 2 secret, and
	 * other values try secret and then public. No passphrase is used, and the record changes only
	 * after a load succeeds.
	 */
	public final void loadSrpKey(byte[] data, int format) {
		try {
			TElSRPKeyMaterial keyMat = new TElSRPKeyMaterial(null);
			loadParameters((TElKeyMaterial) keyMat);
			switch(format) {
				case 1:
					keyMat.loadPublic(data, 0, (data != null ? data.length : 0));
					break;
				case 2:
					keyMat.loadSecret(data, 0, (data != null ? data.length : 0));
					break;
				default:
				try {
					keyMat.loadSecret(data, 0, (data != null ? data.length : 0));
				} catch (Throwable t1) {
					// A failure here leaves the method; the secret attempt's error is discarded.
					keyMat.loadPublic(data, 0, (data != null ? data.length : 0));
				}
				break;
			}
		
			if (key == null) {
				key = defaultKey;
			}
			key.setKeyMaterial((TElKeyMaterial) keyMat);
		} catch (Throwable currentExc) {
			throw rethrowUnchecked(currentExc);
		}
	}

	public KeyDerivationSettings(Object context, Object parent) {
		super(context, parent);
		// Only a context that implements PasswordListener can answer password prompts.
		if (context instanceof PasswordListener) {
			this.hostContext = (PasswordListener) context;
		}
		// The records and lists must exist before reset, which clears defaultKey and valueList.
		defaultKey = new KeyMaterialRecord();
		configStore = new CertificateSpec();
		nameList = new TElStringList();
		valueList = new TElStringList();
		// The pending queue starts empty; reset does not touch it afterwards.
		pendingParameters = new TElStringList();
		// reset sets key to defaultKey and loads the derivation defaults.
		reset();
		RetrieverRegistry.getInstance().ensureInitialized();
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the original throwable is thrown
		// unchanged, checked exceptions included. The RuntimeException return type lets callers
		// write "throw rethrowUnchecked(...)" so the compiler sees the branch end.
		throw (T) thrown;
	}
}
