/*
 * Edits one OpenPGP key held in memory: it loads or generates the key, keeps flat lists of its
 * subkeys, user IDs and signatures next to the library key objects, and writes the key back out.
 * Every load or generate path builds a TElPGPKeyring and hands it to importKeyring, which clears
 * the lists and rebuilds them from the keyring's first public key. Editing methods change the
 * library key first and then the matching list entry. Signing and revocation use signingKey and,
 * when the first attempt fails, ask eventListener for a passphrase and try once more. Output and
 * signing settings are plain fields, read and written by name through getProperty and setProperty
 * and restored by resetState.
 */
package app.signing;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPKeyFlagsSignatureSubpacket;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPreferredAEADCiphersuitesSignatureSubpacket;
import obnorix.PGP.TElPGPPreferredCompressionAlgorithmsSignatureSubpacket;
import obnorix.PGP.TElPGPPreferredHashAlgorithmsSignatureSubpacket;
import obnorix.PGP.TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPReasonForRevocationSignatureSubpacket;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.PGP.TElPGPSignature;
import obnorix.PGP.TElPGPSignatureSubpacket;
import obnorix.PGP.TElPGPUserID;
import obnorix.PGP.TSBPGPBeforeSignEvent;
import obnorix.PGP.TSBPGPProtectionType;
import obnorix.PGP.TSBPGPSignatureExtension;
import app.crypto.support.EventSender;

/**
 * Besides the property hooks inherited from ConfigPropertyHandler, the class acts as the
 * before-sign callback for keys made in createKey, which is how the SignatureHashAlgorithm setting
 * reaches signatures created during generation. Callers may set signingKey, pinnedKey and
 * eventListener directly, while the three lists are final and are emptied and refilled in place
 * rather than replaced.
 */
public final class PgpKeyEditor extends ConfigPropertyHandler implements TSBPGPBeforeSignEvent.Callback {
   /**
    * Assigned only when the owner implements KeyPassphraseListener. While it stays null, a failed
    * sign or revoke call is rethrown at once instead of prompting for a passphrase and retrying.
    */
   public KeyPassphraseListener eventListener;
   /**
    * The key being edited; null means nothing is loaded, and almost every editing, signing and
    * saving method checks this first and raises the 'No key provided' error. importKeyring
    * replaces it wholesale and clearKeys sets it back to null.
    */
   public PgpKeyHolder key;
   /**
    * Subkeys of key, kept in the same order as the library key's own subkey list. signSubkey and
    * revokeSubkey address both with one index, so every addition or removal has to touch both
    * together.
    */
   public final PgpKeyList subkeys;
   /**
    * User IDs of key, one entry per user ID. addUser checks names here for duplicates, and
    * removeUser compares them with signature labels.
    */
   public final PGPUserStore users;
   /**
    * Every signature on the key in one list. Each entry carries a label naming its owner: the
    * primary key ID for direct signatures, a subkey ID for subkey signatures, a user name for user
    * ID signatures. removeSignature, verifySignature, removeUser and removeSubkey2 find owners by
    * comparing these labels.
    */
   public final PgpSignatureList signatures;
   /**
    * Key that produces certifications, key signatures and revocations. Those methods require it to
    * have a secret part, while verifySignature also accepts a public-only key.
    */
   public PgpKeyHolder signingKey;
   /**
    * Armor header text and boundary reach the output keyring only when non-empty; an empty string
    * leaves whatever the keyring uses by itself.
    */
   public String armorHeaders;
   public String armorBoundary;
   /**
    * Creation time for new signatures as a date-time string read by ValueUtils.parseDateTime;
    * empty means the current UTC time at the moment of signing.
    */
   public String signatureCreationTime;
   /**
    * Passed to setExpirationTime on new signatures only when greater than zero; zero or a negative
    * value leaves signatures without an expiration.
    */
   public int signatureExpirationTime;
   public boolean armored;
   /**
    * Hash algorithm name that tsbpgpBeforeSignEventCallback forces onto signatures; empty leaves
    * the choice to the library.
    */
   public String hashAlgorithmName;
   /**
    * When true, saveKeyFile, saveKey and getKeyBytes write bare key material through
    * writeKeyMaterial instead of a keyring, so the armor settings play no part.
    */
   public boolean rawKeyFormat;
   /**
    * Chooses what the passphrase methods and raw export act on. For passphrase methods, -1 means
    * the primary key plus all subkeys, any other negative value the primary key alone, and 0 or
    * more a single subkey by position; raw export treats every negative value as the primary key.
    * Example: with two subkeys, -1 makes changePassphrase2 re-protect three keys, -2 only the
    * primary, 1 only the second subkey.
    */
   public int subkeyIndex;
   /**
    * Extra key that importPinnedKey merges into a keyring with the current key; it has to be a
    * primary key, not a subkey.
    */
   public PgpKeyHolder pinnedKey;

   public PgpKeyEditor(Object owner, Object context) {
      super(owner, context);
      if(owner instanceof KeyPassphraseListener) {
         this.eventListener = (KeyPassphraseListener)owner;
      }

      this.key = null;
      this.subkeys = new PgpKeyList();
      this.users = new PGPUserStore();
      this.signatures = new PgpSignatureList();
      this.signingKey = null;
      this.pinnedKey = null;
      // The lists are created before this call because resetState runs clearKeys, which empties
      // them; calling it earlier would dereference null list fields.
      this.resetState();
   }

   /**
    * Returns every setting to its default and drops the loaded key and its lists. subkeyIndex goes
    * back to -1, so passphrase operations again cover the primary key together with all subkeys.
    * Called from the constructor and from reset5.
    */
   public final void resetState() {
      this.clearKeys();
      this.signingKey = null;
      this.pinnedKey = null;
      this.armored = false;
      this.armorHeaders = "";
      this.armorBoundary = "";
      this.signatureCreationTime = "";
      this.signatureExpirationTime = 0;
      this.hashAlgorithmName = "";
      this.rawKeyFormat = false;
      this.subkeyIndex = -1;
   }

   public final PgpKeyHolder getKey() {
      return this.key;
   }

   /**
    * Adds a user ID to the loaded key and to users. The name must be non-empty and differ from
    * every existing name; a stored null user ID compares as an empty name, which a valid new name
    * can never equal.
    */
   public final void addUser(String name) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(ValueUtils.isNullOrEmpty(name)) {
            ValueUtils.throwHexError(1048577, "The user name is empty");
            throw null;
         }

         // Duplicates are found by a linear scan comparing each stored name with the new one
         // through SBStrUtils.stringEquals.
         int userCount = this.users.items.size();
         for(int i = 0; i < userCount; i++) {
            TElPGPUserID existing = ((PgpUserIdHolder)this.users.items.get(i)).userId;
            if(SBStrUtils.stringEquals(name, existing != null ? existing.getName() : "")) {
               ValueUtils.throwHexError(1048577, "The user with this name already exists");
               throw null;
            }
         }

         // One TElPGPUserID goes into the key, while the list entry gets a second new object
         // filled by assign, so the list and the key hold distinct user ID instances.
         TElPGPUserID userId = new TElPGPUserID();
         userId.setName(name);
         PgpUserIdHolder holder = new PgpUserIdHolder();
         holder.userId = null;
         holder.userId = new TElPGPUserID();
         holder.userId.assign(userId);
         this.users.appendItem(holder);
         // A key with a secret part keeps its user IDs on its public half, reached through
         // getPublicKey; a public-only key takes the user ID directly.
         if(this.key.hasSecretKey()) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey().addUserID(userId);
         } else {
            TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
            (customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null).addUserID(userId);
         }
      } catch (Throwable thrown) {
         // Any throwable, checked or not, passes through rethrowUnchecked unchanged, so the method
         // needs no throws clause.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Removes the user ID at index from the key and from users. Removal is refused while any listed
    * signature carries this user's name as its label. Example: a user named 'test' holding one
    * certification stays until that certification is removed with removeSignature.
    */
   public final void removeUser(int index) {
      if(this.key == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      if(index < 0 || index >= this.users.items.size()) {
         ValueUtils.throwHexError(1048577, "Invalid user index");
         throw null;
      }

      int signatureCount = this.signatures.items.size();
      for(int i = 0; i < signatureCount; i++) {
         String label = this.signatures.getAt(i).label;
         // The user entry is read again on every pass but is the same one each time; a null user
         // ID compares as an empty name.
         TElPGPUserID userId = ((PgpUserIdHolder)this.users.items.get(index)).userId;
         if(SBStrUtils.stringEquals(label, userId != null ? userId.getName() : "")) {
            ValueUtils.throwHexError(1048577, "Cannot remove users with an associated signature");
            throw null;
         }
      }

      TElPGPUserID userId = ((PgpUserIdHolder)this.users.items.get(index)).userId;
      // The key is changed before the list, so if removeUserID throws, the list entry at index is
      // still in place.
      if(this.key.hasSecretKey()) {
         TElPGPCustomSecretKey secret = this.key.customSecretKey;
         (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey().removeUserID(userId);
      } else {
         TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
         (customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null).removeUserID(userId);
      }

      this.users.deleteAt(index);
   }

   /**
    * Re-protects secret key material with a new passphrase, protection level, encryption algorithm
    * and hash algorithm, each converted from its level or name through PgpAlgorithmUtils.
    * subkeyIndex picks the target: the primary key for any negative value, plus every subkey for
    * -1, or a single subkey for 0 or more. The key must be loaded and hold a secret part.
    */
   public final void changeSubkeyProtection(int protectionLevel, String oldPassphrase, String newPassphrase, String encryptionAlgorithm, String hashAlgorithm) {
      if(this.key == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      if(!this.key.hasSecretKey()) {
         ValueUtils.throwHexError(27262980, "No secret key is available");
         throw null;
      }

      if(this.subkeyIndex < 0) {
         // The old passphrase is handed to the key first, because changeProtection itself receives
         // only the new one.
         this.key.customSecretKey.setPassphrase(oldPassphrase);
         this.key.customSecretKey.changeProtection(newPassphrase, PgpAlgorithmUtils.levelToProtection(protectionLevel), PgpAlgorithmUtils.symAlgToId(encryptionAlgorithm), PgpAlgorithmUtils.hashAlgToId(hashAlgorithm));
         // -1 means the primary key together with all its subkeys
         if(this.subkeyIndex == -1) {
            // With -1 each subkey is given the same old passphrase and the same new settings in
            // order; nothing is rolled back, so if a subkey call throws, the primary key and
            // earlier subkeys keep their new protection.
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            int subkeyCount = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getSubkeyCount();
            for(int i = 0; i < subkeyCount; i++) {
               TElPGPCustomSecretKey owner = this.key.customSecretKey;
               (owner instanceof TElPGPSecretKey ? (TElPGPSecretKey)owner : null).getSubkey(i).setPassphrase(oldPassphrase);
               TElPGPCustomSecretKey parent = this.key.customSecretKey;
               (parent instanceof TElPGPSecretKey ? (TElPGPSecretKey)parent : null).getSubkey(i).changeProtection(newPassphrase, PgpAlgorithmUtils.levelToProtection(protectionLevel), PgpAlgorithmUtils.symAlgToId(encryptionAlgorithm), PgpAlgorithmUtils.hashAlgToId(hashAlgorithm));
            }
         }
      } else {
         // The index is checked against the library key's own subkey count, not the subkeys list,
         // and an index past the end raises the same 'No key provided' error as a missing key.
         TElPGPCustomSecretKey secret = this.key.customSecretKey;
         if(this.subkeyIndex >= (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getSubkeyCount()) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         TElPGPCustomSecretKey owner = this.key.customSecretKey;
         (owner instanceof TElPGPSecretKey ? (TElPGPSecretKey)owner : null).getSubkey(this.subkeyIndex).setPassphrase(oldPassphrase);
         TElPGPCustomSecretKey parent = this.key.customSecretKey;
         (parent instanceof TElPGPSecretKey ? (TElPGPSecretKey)parent : null).getSubkey(this.subkeyIndex).changeProtection(newPassphrase, PgpAlgorithmUtils.levelToProtection(protectionLevel), PgpAlgorithmUtils.symAlgToId(encryptionAlgorithm), PgpAlgorithmUtils.hashAlgToId(hashAlgorithm));
      }
   }

   /**
    * Uses the same target selection as changeSubkeyProtection but only swaps the passphrase,
    * always with protection type ptNormal and without algorithm arguments.
    */
   public final void changePassphrase2(String oldPassphrase, String newPassphrase) {
      if(this.key == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      if(!this.key.hasSecretKey()) {
         ValueUtils.throwHexError(27262980, "No secret key is available");
         throw null;
      }

      if(this.subkeyIndex < 0) {
         this.key.customSecretKey.setPassphrase(oldPassphrase);
         this.key.customSecretKey.changePassphrase(newPassphrase, TSBPGPProtectionType.ptNormal);
         // -1 means the primary key together with all its subkeys
         if(this.subkeyIndex == -1) {
            // For -1 every subkey is re-keyed in order with the same old and new passphrases; a
            // throw partway leaves the earlier keys already changed.
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            int subkeyCount = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getSubkeyCount();
            for(int i = 0; i < subkeyCount; i++) {
               TElPGPCustomSecretKey owner = this.key.customSecretKey;
               (owner instanceof TElPGPSecretKey ? (TElPGPSecretKey)owner : null).getSubkey(i).setPassphrase(oldPassphrase);
               TElPGPCustomSecretKey parent = this.key.customSecretKey;
               (parent instanceof TElPGPSecretKey ? (TElPGPSecretKey)parent : null).getSubkey(i).changePassphrase(newPassphrase, TSBPGPProtectionType.ptNormal);
            }
         }
      } else {
         TElPGPCustomSecretKey secret = this.key.customSecretKey;
         if(this.subkeyIndex >= (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getSubkeyCount()) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         TElPGPCustomSecretKey owner = this.key.customSecretKey;
         (owner instanceof TElPGPSecretKey ? (TElPGPSecretKey)owner : null).getSubkey(this.subkeyIndex).setPassphrase(oldPassphrase);
         TElPGPCustomSecretKey parent = this.key.customSecretKey;
         (parent instanceof TElPGPSecretKey ? (TElPGPSecretKey)parent : null).getSubkey(this.subkeyIndex).changePassphrase(newPassphrase, TSBPGPProtectionType.ptNormal);
      }
   }

   /**
    * Checks a passphrase with ObnoRixHelper.checkPassphrase against the key or keys chosen by
    * subkeyIndex, under the same selection rules as the change methods. For -1 the result is true
    * only when the primary key and every subkey accept it.
    */
   public final boolean verifyPassphrase(String passphrase) {
      if(this.key == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      if(!this.key.hasSecretKey()) {
         ValueUtils.throwHexError(27262980, "No secret key is available");
         throw null;
      }

      boolean valid;
      if(this.subkeyIndex < 0) {
         valid = ObnoRixHelper.checkPassphrase(this.key.customSecretKey, passphrase);
         if(valid && this.subkeyIndex == -1) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            int subkeyCount = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getSubkeyCount();
            for(int i = 0; i < subkeyCount; i++) {
               // Once a check fails, valid stays false and later subkeys are skipped. Example: the
               // primary accepts, subkey 0 rejects, so subkey 1 is never tried and the result is
               // false.
               if(valid) {
                  TElPGPCustomSecretKey owner = this.key.customSecretKey;
                  valid = ObnoRixHelper.checkPassphrase((owner instanceof TElPGPSecretKey ? (TElPGPSecretKey)owner : null).getSubkey(i), passphrase);
               }
            }
         }
      } else {
         // A single subkey index outside the library's subkey range raises 'No key provided'
         // instead of returning false.
         TElPGPCustomSecretKey secret = this.key.customSecretKey;
         if(this.subkeyIndex >= (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getSubkeyCount()) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         TElPGPCustomSecretKey owner = this.key.customSecretKey;
         valid = ObnoRixHelper.checkPassphrase((owner instanceof TElPGPSecretKey ? (TElPGPSecretKey)owner : null).getSubkey(this.subkeyIndex), passphrase);
      }

      return valid;
   }

   /**
    * Generates a new secret key from a fixed menu of versions and two strength levels and loads it
    * in place of the current key. version must be 0, 3, 4, 5 or 6, strength 0 or 1, and the user
    * name non-empty; validTo, when given, must parse and lie in the future.
    */
   public final void createKey(int version, String userName, int strength, String validTo, String passphrase) {
      try {
         if(version != 0 && version != 3 && version != 4 && version != 5 && version != 6) {
            ValueUtils.throwHexError(1048577, "Unsupported version");
            throw null;
         }

         if(strength != 0 && strength != 1) {
            ValueUtils.throwHexError(1048577, "Unsupported strength");
            throw null;
         }

         if(ValueUtils.isNullOrEmpty(userName)) {
            ValueUtils.throwHexError(1048577, "The user name is empty");
            throw null;
         }

         int expirationDays;
         // Expiry is counted in days from now to validTo. The throw for a negative count is caught
         // by the catch below, which raises the same error again, so a past date and an
         // unparseable string end the same way. An empty validTo yields 0 days.
         if(!SBStrUtils.stringIsEmpty(validTo)) {
            try {
               expirationDays = SBPGPUtils.getExpirationTimeInDays(SBDateUtils.dateTimeUtcNow(), ValueUtils.parseDateTime(validTo));
               if(expirationDays < 0) {
                  ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
                  throw null;
               }
            } catch (Throwable error) {
               ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
               // throw null only ends the branch for the compiler, which lets expirationDays count
               // as definitely assigned after the try.
               throw null;
            }
         } else {
            expirationDays = 0;
         }

         TElPGPSecretKey secretKey = new TElPGPSecretKey();
         // Keys made here call back into this object before signing, so hashAlgorithmName can set
         // the hash of signatures created during generation; generateKey and addSubkey2 install no
         // such hook.
         secretKey.setOnBeforeSign(new TSBPGPBeforeSignEvent(this));
         // Version 3 uses the generate overload with one size and one algorithm id, sized 3072 for
         // strength 1 and 2048 otherwise. Versions 4 and 5 use the overload with two size and
         // algorithm-id pairs: 521 with 19 plus 3072 with 2 for strength 1, or 256 with 19 plus
         // 2048 with 2 for strength 0.
         switch(version) {
         case 3:
            if(strength == 1) {
               secretKey.generate(passphrase, 3072, 1, userName, (byte)version, expirationDays);
            } else {
               secretKey.generate(passphrase, 2048, 1, userName, (byte)version, expirationDays);
            }
            break;
         case 4:
         case 5:
            if(strength == 1) {
               secretKey.generate(passphrase, 521, 19, 3072, 2, userName, (byte)version, expirationDays);
            } else {
               secretKey.generate(passphrase, 256, 19, 2048, 2, userName, (byte)version, expirationDays);
            }
            break;
         case 0:
         case 6:
            // the default version produces a version 6 key
            if(strength == 1) {
               // Strength 1 passes 256 with id 27 and 256 with id 25; strength 0 reuses the
               // version 4 strength 0 sizes and ids but stamps version 6.
               secretKey.generate(passphrase, 256, 27, 256, 25, userName, (byte)6, expirationDays);
            } else {
               secretKey.generate(passphrase, 256, 19, 2048, 2, userName, (byte)6, expirationDays);
            }
            break;
         }

         // The new key travels through a keyring into importKeyring, the same path loading takes,
         // so key and all three lists are rebuilt the same way.
         TElPGPKeyring keyring = new TElPGPKeyring(null);
         keyring.addSecretKey(secretKey);
         this.importKeyring(keyring);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Generates a key from an algorithm name, optionally with a curve, and an explicit bit size,
    * then loads it in place of the current key. Unlike createKey it installs no before-sign hook
    * and, for version 0, picks the version from the algorithm id.
    */
   public final void generateKey(int version, int bits, String algorithm, String validTo, String passphrase) {
      try {
         if(version != 0 && version != 3 && version != 4 && version != 5 && version != 6) {
            ValueUtils.throwHexError(1048577, "Unsupported version");
            throw null;
         }

         int expirationDays;
         if(!SBStrUtils.stringIsEmpty(validTo)) {
            try {
               expirationDays = SBPGPUtils.getExpirationTimeInDays(SBDateUtils.dateTimeUtcNow(), ValueUtils.parseDateTime(validTo));
               if(expirationDays < 0) {
                  ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
                  throw null;
               }
            } catch (Throwable error) {
               ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
               throw null;
            }
         } else {
            expirationDays = 0;
         }

         // the algorithm may be given as "name:curve"
         String[] parts = ValueUtils.splitChar(algorithm, ':', true);
         String curve = "";
         int algorithmId;
         // Example: 'A:B' yields algorithm name A and curve B; a string without a colon yields one
         // part and leaves curve empty. Only when the split returns nothing is the whole string
         // looked up as the name.
         if(parts != null && parts.length > 0) {
            algorithmId = PgpAlgorithmUtils.publicKeyAlgToId(parts[0]);
            if(parts.length > 1) {
               curve = parts[1];
            }
         } else {
            algorithmId = PgpAlgorithmUtils.publicKeyAlgToId(algorithm);
         }

         // publicKeyAlgToId reports an unknown name as -1, which is rejected before any key object
         // is made.
         if(algorithmId == -1) {
            ValueUtils.throwHexError(1048577, "Unsupported key algorithm");
            throw null;
         }

         // Version 0 becomes 6 for algorithm ids 25 through 28 and 4 for every other id. Example:
         // id 27 gives version 6, id 19 gives version 4.
         if(version == 0) {
            version = algorithmId != 25 && algorithmId != 26 && algorithmId != 27 && algorithmId != 28 ? 4 : 6;
         }

         TElPGPSecretKey secretKey = new TElPGPSecretKey();
         // The curve is set on the key ahead of generate; an empty curve string skips the call.
         if(curve != null && curve.length() > 0) {
            secretKey.setCurve(PgpAlgorithmUtils.curveToId(curve));
         }

         // bits goes to generate unchecked, so any limit on it is enforced there.
         secretKey.generate(passphrase, bits, algorithmId, (byte)version, expirationDays);
         TElPGPKeyring keyring = new TElPGPKeyring(null);
         keyring.addSecretKey(secretKey);
         this.importKeyring(keyring);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Replaces the editor's state with the first public key in keyring and rebuilds subkeys, users
    * and signatures from it. A keyring without public keys leaves everything cleared and key null.
    * Signatures are appended in a fixed order: direct signatures on the primary key, then each
    * subkey's signatures, then each user ID's signatures.
    */
   public final void importKeyring(TElPGPKeyring keyring) {
      this.clearKeys();
      if(keyring.getPublicCount() > 0) {
         try {
            this.key = new PgpKeyHolder();
            this.key.loadPublicKey(keyring.getPublicKeys(0));
            TElPGPPublicKey publicKey;
            // The lists are read from the public view of the key: the secret key's public half
            // when one exists, otherwise the public key itself.
            if(this.key.hasSecretKey()) {
               TElPGPCustomSecretKey secret = this.key.customSecretKey;
               publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
            } else {
               TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
               publicKey = customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null;
            }

            int signatureCount = publicKey.getSignatureCount();
            for(int i = 0; i < signatureCount; i++) {
               PgpSignatureHolder holder = new PgpSignatureHolder();
               // Direct signatures get the primary key ID as their label.
               holder.setSignature(publicKey.getSignature(i), this.key.getKeyId(), false);
               this.signatures.appendItem(holder);
            }

            int subkeyCount = publicKey.getSubkeyCount();
            for(int i = 0; i < subkeyCount; i++) {
               PgpKeyHolder subkeyHolder = new PgpKeyHolder();
               // Subkey holders are appended in library order, which keeps subkeys index-aligned
               // with the key's own subkey list.
               subkeyHolder.loadPublicSubkey(publicKey.getSubkey(i), publicKey);
               this.subkeys.appendItem(subkeyHolder);
               int subkeySignatureCount = publicKey.getSubkey(i).getSignatureCount();
               for(int j = 0; j < subkeySignatureCount; j++) {
                  PgpSignatureHolder holder = new PgpSignatureHolder();
                  // Each subkey signature is labelled with that subkey's ID, which removeSubkey2
                  // checks before it allows removal.
                  holder.setSignature(publicKey.getSubkey(i).getSignature(j), subkeyHolder.getKeyId(), false);
                  this.signatures.appendItem(holder);
               }
            }

            int userCount = publicKey.getUserIDCount();
            for(int i = 0; i < userCount; i++) {
               PgpUserIdHolder userHolder = new PgpUserIdHolder();
               TElPGPUserID userId = publicKey.getUserID(i);
               // A null user ID from the key leaves the holder's userId null; otherwise the holder
               // gets its own object filled by assign.
               userHolder.userId = null;
               if(userId != null) {
                  userHolder.userId = new TElPGPUserID();
                  userHolder.userId.assign(userId);
               }

               this.users.appendItem(userHolder);
               int userSignatureCount = publicKey.getUserID(i).getSignatureCount();
               for(int j = 0; j < userSignatureCount; j++) {
                  PgpSignatureHolder holder = new PgpSignatureHolder();
                  TElPGPSignature signature = publicKey.getUserID(i).getSignature(j);
                  TElPGPUserID copy = userHolder.userId;
                  // User ID signatures take their label from the holder's user name, or an empty
                  // string when the holder has none.
                  holder.setSignature(signature, copy != null ? copy.getName() : "", false);
                  this.signatures.appendItem(holder);
               }
            }
         } catch (Throwable error) {
            this.clearKeys();
            throw error;
         }
      }
   }

   /**
    * Drops the key and empties the three lists in place; the list objects themselves are final and
    * stay the same.
    */
   public final void clearKeys() {
      this.key = null;
      this.subkeys.onClear();
      this.subkeys.clearElements();
      this.users.onClear();
      this.users.clearElements();
      this.signatures.onClear();
      this.signatures.clearElements();
   }

   /**
    * Builds a keyring from the current key, if any, followed by pinnedKey, and reloads through
    * importKeyring, which keeps only the keyring's first public key. pinnedKey must be set and be
    * a primary key; its secret part is preferred, and a pinned key with neither part raises
    * 'Invalid locked key'.
    */
   public final void importPinnedKey() {
      try {
         PgpKeyHolder pinned = this.pinnedKey;
         if(pinned == null) {
            ValueUtils.throwHexError(1048578, "This operation requires a key to be pinned");
            throw null;
         }

         if(pinned.isSubkey()) {
            ValueUtils.throwHexError(27262982, "The operation is not supported on a subkey");
            throw null;
         }

         TElPGPKeyring keyring = new TElPGPKeyring(null);
         if(this.key != null) {
            // The current key goes in first, in secret form when it has a secret part.
            if(this.key.hasSecretKey()) {
               TElPGPCustomSecretKey secret = this.key.customSecretKey;
               keyring.addSecretKey(secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null);
            } else {
               TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
               keyring.addPublicKey(customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null);
            }
         }

         TElPGPCustomSecretKey pinnedSecret = this.pinnedKey.customSecretKey;
         if(pinnedSecret != null) {
            keyring.addSecretKey(pinnedSecret instanceof TElPGPSecretKey ? (TElPGPSecretKey)pinnedSecret : null);
         } else {
            TElPGPCustomPublicKey pinnedPublic = this.pinnedKey.customPublicKey;
            if(pinnedPublic == null) {
               ValueUtils.throwHexError(27262978, "Invalid locked key");
               throw null;
            }

            keyring.addPublicKey(pinnedPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)pinnedPublic : null);
         }

         this.importKeyring(keyring);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Generates a new subkey and attaches it to the loaded key and to subkeys. The algorithm string
    * and validTo follow the same rules as generateKey. The subkey takes the primary key's version,
    * read from the secret part if present, else from the public part, and stays 0 if neither
    * exists.
    */
   public final void addSubkey2(String algorithm, int bits, String validTo, String passphrase) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         int version = 0;
         int expirationDays;
         if(!SBStrUtils.stringIsEmpty(validTo)) {
            try {
               expirationDays = SBPGPUtils.getExpirationTimeInDays(SBDateUtils.dateTimeUtcNow(), ValueUtils.parseDateTime(validTo));
               if(expirationDays < 0) {
                  ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
                  throw null;
               }
            } catch (Throwable error) {
               ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
               throw null;
            }
         } else {
            expirationDays = 0;
         }

         // the algorithm may be given as "name:curve"
         String[] parts = ValueUtils.splitChar(algorithm, ':', true);
         String curve = "";
         int algorithmId;
         if(parts != null && parts.length > 0) {
            algorithmId = PgpAlgorithmUtils.publicKeyAlgToId(parts[0]);
            if(parts.length > 1) {
               curve = parts[1];
            }
         } else {
            algorithmId = PgpAlgorithmUtils.publicKeyAlgToId(algorithm);
         }

         if(algorithmId == -1) {
            ValueUtils.throwHexError(1048577, "Unsupported key algorithm");
            throw null;
         }

         TElPGPSecretSubkey subkey = new TElPGPSecretSubkey();
         if(curve != null && curve.length() > 0) {
            subkey.setCurve(PgpAlgorithmUtils.curveToId(curve));
         }

         // the subkey gets the version of the primary key
         TElPGPCustomSecretKey primarySecret = this.key.customSecretKey;
         if(primarySecret != null) {
            version = primarySecret.getVersion();
         } else {
            TElPGPCustomPublicKey primaryPublic = this.key.customPublicKey;
            if(primaryPublic != null) {
               version = primaryPublic.getVersion();
            }
         }

         // The subkey is generated on its own before being attached, so a generation failure
         // leaves the key and the list untouched.
         subkey.generate(passphrase, bits, algorithmId, (byte)version, expirationDays);
         // With a secret primary the whole secret subkey is attached and the holder is built from
         // it; with a public-only primary only the subkey's public half is attached to the key and
         // loaded into the holder.
         if(this.key.hasSecretKey()) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).addSubkey(subkey);
            PgpKeyHolder holder = new PgpKeyHolder();
            TElPGPCustomSecretKey owner = this.key.customSecretKey;
            holder.loadSecretSubkey(subkey, owner instanceof TElPGPSecretKey ? (TElPGPSecretKey)owner : null);
            this.subkeys.appendItem(holder);
         } else {
            TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
            (customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null).addSubkey(subkey.getPublicKey());
            PgpKeyHolder holder = new PgpKeyHolder();
            TElPGPPublicSubkey publicSubkey = subkey.getPublicKey();
            TElPGPCustomPublicKey owner = this.key.customPublicKey;
            holder.loadPublicSubkey(publicSubkey, owner instanceof TElPGPPublicKey ? (TElPGPPublicKey)owner : null);
            this.subkeys.appendItem(holder);
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Removes the subkey at index from the key and from subkeys. Removal is refused while any
    * listed signature is labelled with this subkey's ID, which includes the subkey signatures
    * importKeyring reads, so those have to be removed first with removeSignature.
    */
   public final void removeSubkey2(int index) {
      if(this.key == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      if(index < 0 || index >= this.subkeys.items.size()) {
         ValueUtils.throwHexError(1048577, "Invalid subkey index");
         throw null;
      }

      int signatureCount = this.signatures.items.size();
      for(int i = 0; i < signatureCount; i++) {
         if(SBStrUtils.stringEquals(this.signatures.getAt(i).label, this.subkeys.getKey(index).getKeyId())) {
            ValueUtils.throwHexError(1048577, "Cannot remove subkeys with an associated signature");
            throw null;
         }
      }

      // The library subkey is found by compare against each of the key's subkeys and the first
      // match is removed; the list entry at index is deleted afterwards whether or not a match
      // turned up.
      if(this.key.hasSecretKey()) {
         TElPGPCustomSecretKey subkeySecret = this.subkeys.getKey(index).customSecretKey;
         TElPGPCustomSecretKey secretSubkey = subkeySecret instanceof TElPGPSecretSubkey ? (TElPGPSecretSubkey)subkeySecret : null;
         TElPGPCustomSecretKey secret = this.key.customSecretKey;
         int subkeyCount = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getSubkeyCount();
         for(int i = 0; i < subkeyCount; i++) {
            TElPGPCustomSecretKey owner = this.key.customSecretKey;
            if(secretSubkey.compare((owner instanceof TElPGPSecretKey ? (TElPGPSecretKey)owner : null).getSubkey(i))) {
               TElPGPCustomSecretKey parent = this.key.customSecretKey;
               (parent instanceof TElPGPSecretKey ? (TElPGPSecretKey)parent : null).removeSubkey(i);
               break;
            }
         }
      } else {
         // Public-only keys go through the same search over the public key's subkeys.
         TElPGPCustomPublicKey subkeyPublic = this.subkeys.getKey(index).customPublicKey;
         TElPGPCustomPublicKey publicSubkey = subkeyPublic instanceof TElPGPPublicSubkey ? (TElPGPPublicSubkey)subkeyPublic : null;
         TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
         int subkeyCount = (customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null).getSubkeyCount();
         for(int i = 0; i < subkeyCount; i++) {
            TElPGPCustomPublicKey owner = this.key.customPublicKey;
            if(publicSubkey.compare((owner instanceof TElPGPPublicKey ? (TElPGPPublicKey)owner : null).getSubkey(i))) {
               TElPGPCustomPublicKey parent = this.key.customPublicKey;
               (parent instanceof TElPGPPublicKey ? (TElPGPPublicKey)parent : null).removeSubkey(i);
               break;
            }
         }
      }

      this.subkeys.deleteAt(index);
   }

   /**
    * Removes the signature at index from whichever part of the key holds it and then from
    * signatures. The owner comes from the signature class and the entry's label: user ID classes
    * search users by name, subkey classes search subkeys by formatted key ID, and other classes
    * act on the primary key.
    */
   public final void removeSignature(int index) {
      if(this.key == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      if(index < 0 || index >= this.signatures.items.size()) {
         ValueUtils.throwHexError(1048577, "Signature index is out of bounds");
         throw null;
      }

      TElPGPSignature signature = this.signatures.getAt(index).signature;
      // target starts as the primary public key and serves as the fallback owner; it stays null
      // only when a public-only key is not a TElPGPPublicKey.
      TElPGPPublicKey publicKey = null;
      TElPGPCustomPublicKey target = null;
      if(this.key.hasSecretKey()) {
         TElPGPCustomSecretKey secret = this.key.customSecretKey;
         publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
         target = publicKey;
      } else {
         TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
         if(customPublic instanceof TElPGPPublicKey) {
            publicKey = (TElPGPPublicKey)customPublic;
            target = publicKey;
         }
      }

      int signatureClass = signature.getSignatureClass();
      // If no user name equals the label, nothing is removed from the key, but the list entry is
      // still deleted at the end.
      if(signatureClass == 16 || signatureClass == 17 || signatureClass == 18 || signatureClass == 19) {
         // user ID certification
         int userCount = publicKey.getUserIDCount();
         for(int i = 0; i < userCount; i++) {
            if(SBStrUtils.stringEquals(publicKey.getUserID(i).getName(), this.signatures.getAt(index).label)) {
               publicKey.getUserID(i).removeSignature(signature);
               break;
            }
         }
      } else if(signature.getSignatureClass() == 48) {
         // certification revocation: belongs to a user, a subkey or the key itself
         boolean userFound = false;
         int userCount = publicKey.getUserIDCount();
         for(int i = 0; i < userCount; i++) {
            if(SBStrUtils.stringEquals(publicKey.getUserID(i).getName(), this.signatures.getAt(index).label)) {
               publicKey.getUserID(i).removeSignature(signature);
               userFound = true;
               break;
            }
         }

         // With no matching user, the label is compared with each subkey ID formatted by
         // keyID2Str; if none matches, target is still the primary key and the signature comes off
         // it. Example: a class 48 signature labelled with the primary key ID matches no user or
         // subkey and so is removed from the primary key.
         if(!userFound) {
            int subkeyCount = publicKey.getSubkeyCount();
            for(int i = 0; i < subkeyCount; i++) {
               if(SBStrUtils.stringEquals(SBPGPUtils.keyID2Str(publicKey.getSubkey(i).keyID(), true), this.signatures.getAt(index).label)) {
                  target = publicKey.getSubkey(i);
                  break;
               }
            }

            target.removeSignature(signature);
         }
      } else {
         int otherClass = signature.getSignatureClass();
         // Classes 24 and 40 are removed from the subkey whose ID equals the label; every other
         // class comes off target, the primary key.
         if(otherClass == 24 || otherClass == 40) {
            // subkey binding or subkey revocation
            int subkeyCount = publicKey.getSubkeyCount();
            for(int i = 0; i < subkeyCount; i++) {
               if(SBStrUtils.stringEquals(SBPGPUtils.keyID2Str(publicKey.getSubkey(i).keyID(), true), this.signatures.getAt(index).label)) {
                  publicKey.getSubkey(i).removeSignature(signature);
                  break;
               }
            }
         } else {
            target.removeSignature(signature);
         }
      }

      // The list entry is deleted last, after the key has been changed.
      this.signatures.deleteAt(index);
   }

   /**
    * Certifies the user ID at index with signingKey and lists the new signature under that user's
    * name. certificationType must be 0 to 3 and is passed on unchanged; any other value is
    * rejected before any signing work starts.
    */
   public final void certifyUser(int index, String validTo, String hashAlgorithm, boolean primaryUser, int certificationType) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(this.signingKey == null) {
            ValueUtils.throwHexError(1048578, "No signing key provided");
            throw null;
         }

         if(!this.signingKey.hasSecretKey()) {
            ValueUtils.throwHexError(27262978, "Invalid signing key");
            throw null;
         }

         if(index < 0 || index >= this.users.items.size()) {
            ValueUtils.throwHexError(1048577, "Invalid user index");
            throw null;
         }

         int certification;
         switch(certificationType) {
         case 0:
            certification = 0;
            break;
         case 1:
            certification = 1;
            break;
         case 2:
            certification = 2;
            break;
         case 3:
            certification = 3;
            break;
         default:
            ValueUtils.throwHexError(1048577, "Invalid user certification type");
            throw null;
         }

         // Key expiration for the signature: with no validTo, the key's own expiry in days is
         // converted to seconds, and a key with 0 days adds none; with validTo, the seconds from
         // now to that date are used and a past date is rejected. One error message covers both
         // parse failures and past dates.
         int keyExpirationSeconds;
         if(SBStrUtils.stringIsEmpty(validTo)) {
            if(this.key.getExpires() > 0) {
               keyExpirationSeconds = SBPGPUtils.convertDaysToSeconds(this.key.getExpires());
            } else {
               keyExpirationSeconds = 0;
            }
         } else {
            try {
               keyExpirationSeconds = SBPGPUtils.getExpirationTimeInSeconds(SBDateUtils.dateTimeUtcNow(), ValueUtils.parseDateTime(validTo));
               if(keyExpirationSeconds < 0) {
                  ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
                  throw null;
               }
            } catch (Throwable error) {
               ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
               throw null;
            }
         }

         // An empty hash name becomes -1, meaning the hash is left to the library; a non-empty
         // unknown name is an error.
         int hashAlgorithmId;
         if(!SBStrUtils.stringIsEmpty(hashAlgorithm)) {
            hashAlgorithmId = PgpAlgorithmUtils.hashAlgToId(hashAlgorithm);
            if(hashAlgorithmId == -1) {
               ValueUtils.throwHexError(1048577, "Unsupported hash algorithm");
               throw null;
            }
         } else {
            hashAlgorithmId = -1;
         }

         TElPGPPublicKey publicKey;
         if(this.key.hasSecretKey()) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
         } else {
            TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
            publicKey = customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null;
         }

         // A set signatureCreationTime must parse; its parse error is not rewrapped and reaches
         // the caller through rethrowUnchecked.
         TElPGPSignature signature = new TElPGPSignature();
         signature.setCreationTime(!SBStrUtils.stringIsEmpty(this.signatureCreationTime) ? ValueUtils.parseDateTime(this.signatureCreationTime) : SBDateUtils.dateTimeUtcNow());
         if(this.signatureExpirationTime > 0) {
            signature.setExpirationTime(this.signatureExpirationTime);
         }

         if(keyExpirationSeconds > 0) {
            signature.setKeyExpirationTime(keyExpirationSeconds);
         }

         signature.setPrimaryUserID(primaryUser);
         if(hashAlgorithmId != -1) {
            signature.setHashAlgorithm(hashAlgorithmId);
         }

         // The first attempt uses whatever passphrase signingKey already holds. If it throws and a
         // listener exists, the listener gets the key ID, user name, a flag that is true for a
         // primary key, the current passphrase in a one-element array it may overwrite, and a
         // cancel flag; unless cancelled, the new passphrase is stored and signing runs once more,
         // and a second failure propagates.
         try {
            this.signingKey.customSecretKey.sign(publicKey, publicKey.getUserID(index), signature, certification);
         } catch (Throwable error) {
            // ask for the signing key passphrase and try once more
            if(this.eventListener == null) {
               throw error;
            }

            String[] passphrase = new String[]{this.signingKey.getPassphrase()};
            boolean[] cancel = new boolean[]{false};
            this.eventListener.fireKeyPassphraseNeeded(this.signingKey.getKeyId(), this.signingKey.getUserName(), !this.signingKey.isSubkey(), passphrase, cancel);
            if(ValueUtils.unpackBoolRef(cancel)) {
               throw error;
            }

            this.signingKey.setPassphrase(ValueUtils.unpackStringRef(passphrase));
            this.signingKey.customSecretKey.sign(publicKey, publicKey.getUserID(index), signature, certification);
         }

         // addSignature returns the signature's position on the user ID; the holder is built from
         // that stored signature and labelled with the user name, which removeSignature and
         // verifySignature match against.
         int signatureIndex = publicKey.getUserID(index).addSignature(signature);
         PgpSignatureHolder holder = new PgpSignatureHolder();
         holder.setSignature(publicKey.getUserID(index).getSignature(signatureIndex), publicKey.getUserID(index).getName(), false);
         this.signatures.appendItem(holder);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Writes the key to a file. In raw mode bare key material goes out through writeKeyMaterial;
    * otherwise the key is wrapped in a fresh keyring with the armor settings applied.
    */
   public final void saveKeyFile(String fileName, boolean secret) {
      try {
         if(ValueUtils.isNullOrEmpty(fileName)) {
            ValueUtils.throwHexError(1048577, "The filename is not set");
            throw null;
         }

         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(this.rawKeyFormat) {
            // The stream is closed in finally so the file handle is released even when writing
            // throws.
            FileOutputStream stream = new FileOutputStream(fileName);
            try {
               this.writeKeyMaterial(secret, stream);
            } finally {
               stream.close();
            }
         } else {
            TElPGPKeyring keyring = new TElPGPKeyring(null);
            if(this.key.hasSecretKey()) {
               TElPGPCustomSecretKey secretKey = this.key.customSecretKey;
               keyring.addSecretKey(secretKey instanceof TElPGPSecretKey ? (TElPGPSecretKey)secretKey : null);
            } else {
               TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
               keyring.addPublicKey(customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null);
            }

            String headers = this.armorHeaders;
            if(headers != null && headers.length() > 0) {
               keyring.getArmorHeaders().setText(this.armorHeaders);
            }

            String boundary = this.armorBoundary;
            if(boundary != null && boundary.length() > 0) {
               keyring.setArmorBoundary(this.armorBoundary);
            }

            // keyring.save takes the public target first and the secret target second; the target
            // not wanted is given an empty name.
            if(secret) {
               keyring.save("", fileName, this.armored);
            } else {
               keyring.save(fileName, "", this.armored);
            }
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Stream form of saveKeyFile with the same raw and keyring paths; the unwanted save target is
    * passed as null, and stream is not closed here, so the caller keeps ownership of it.
    */
   public final void saveKey(OutputStream stream, boolean secret) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(this.rawKeyFormat) {
            this.writeKeyMaterial(secret, stream);
         } else {
            TElPGPKeyring keyring = new TElPGPKeyring(null);
            if(this.key.hasSecretKey()) {
               TElPGPCustomSecretKey secretKey = this.key.customSecretKey;
               keyring.addSecretKey(secretKey instanceof TElPGPSecretKey ? (TElPGPSecretKey)secretKey : null);
            } else {
               TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
               keyring.addPublicKey(customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null);
            }

            String headers = this.armorHeaders;
            if(headers != null && headers.length() > 0) {
               keyring.getArmorHeaders().setText(this.armorHeaders);
            }

            String boundary = this.armorBoundary;
            if(boundary != null && boundary.length() > 0) {
               keyring.setArmorBoundary(this.armorBoundary);
            }

            if(secret) {
               keyring.save(null, stream, this.armored);
            } else {
               keyring.save(stream, null, this.armored);
            }
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Loads keys from stream into a keyring that already holds the current key, if any, and reloads
    * through importKeyring, which keeps only the keyring's first public key and rebuilds every
    * list from it.
    */
   public final void loadKeyring(InputStream stream) {
      try {
         TElPGPKeyring keyring = new TElPGPKeyring(null);
         if(this.key != null) {
            if(this.key.hasSecretKey()) {
               TElPGPCustomSecretKey secret = this.key.customSecretKey;
               keyring.addSecretKey(secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null);
            } else {
               TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
               keyring.addPublicKey(customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null);
            }
         }

         keyring.load(stream, null, false);
         this.importKeyring(keyring);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   public final void loadKeyringFile(String fileName) {
      try {
         // The existence check runs only for a non-empty name; an empty name goes straight to
         // keyring.load. The file is passed as the first source argument with an empty second one.
         if(!ValueUtils.isNullOrEmpty(fileName) && !SBUtils.fileExists(fileName)) {
            ValueUtils.throwHexError(27262977, "The keyring file does not exist or cannot be accessed");
            throw null;
         }

         TElPGPKeyring keyring = new TElPGPKeyring(null);
         if(this.key != null) {
            if(this.key.hasSecretKey()) {
               TElPGPCustomSecretKey secret = this.key.customSecretKey;
               keyring.addSecretKey(secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null);
            } else {
               TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
               keyring.addPublicKey(customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null);
            }
         }

         keyring.load(fileName, "", false);
         this.importKeyring(keyring);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Loads a key from a byte array; null or empty data is rejected before any state changes.
    */
   public final void loadKeyBytes(byte[] data) {
      try {
         if(data == null || data.length <= 0) {
            ValueUtils.throwHexError(1048577, "Key data is empty");
            throw null;
         }

         TElMemoryStream stream = new TElMemoryStream();
         stream.write(data, 0, data.length);
         // The memory stream is rewound after writing, otherwise load would start reading at its
         // end and find no data.
         stream.setPosition(0L);
         TElPGPKeyring keyring = new TElPGPKeyring(null);
         if(this.key != null) {
            if(this.key.hasSecretKey()) {
               TElPGPCustomSecretKey secret = this.key.customSecretKey;
               keyring.addSecretKey(secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null);
            } else {
               TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
               keyring.addPublicKey(customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null);
            }
         }

         keyring.load(stream, null, false);
         this.importKeyring(keyring);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Returns the key serialised in memory, raw or as a keyring according to rawKeyFormat. Asking
    * for secret output from a public-only key raises 'No key provided'.
    */
   public final byte[] getKeyBytes(boolean secret) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(secret && !this.key.hasSecretKey()) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         byte[] data;
         if(this.rawKeyFormat) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.writeKeyMaterial(secret, stream);
            data = stream.toByteArray();
         } else {
            TElPGPKeyring keyring = new TElPGPKeyring(null);
            TElMemoryStream stream = new TElMemoryStream();
            if(this.key.hasSecretKey()) {
               TElPGPCustomSecretKey secretKey = this.key.customSecretKey;
               keyring.addSecretKey(secretKey instanceof TElPGPSecretKey ? (TElPGPSecretKey)secretKey : null);
            } else {
               TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
               keyring.addPublicKey(customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null);
            }

            String headers = this.armorHeaders;
            if(headers != null && headers.length() > 0) {
               keyring.getArmorHeaders().setText(this.armorHeaders);
            }

            String boundary = this.armorBoundary;
            if(boundary != null && boundary.length() > 0) {
               keyring.setArmorBoundary(this.armorBoundary);
            }

            if(secret) {
               keyring.save(null, stream, this.armored);
            } else {
               keyring.save(stream, null, this.armored);
            }

            // The memory stream is rewound and its whole length copied into a new array; a zero
            // length asks read for no bytes.
            stream.setPosition(0L);
            data = ValueUtils.resizeBytes((int)stream.getLength(), (byte[])null);
            stream.read(data, 0, data != null ? data.length : 0);
         }

         return data;
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Writes bare key material rather than a keyring for the key chosen by subkeyIndex: any
    * negative value means the primary key, 0 or more a subkey from subkeys. Secret output needs a
    * secret part whose passphrase is currently valid; public output works from either part.
    */
   public final void writeKeyMaterial(boolean secret, OutputStream stream) {
      if(this.key == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      if(secret && !this.key.hasSecretKey()) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      // Example: with two subkeys, subkeyIndex 2 raises 'No key provided', 1 selects the second
      // subkey, and -1 or -2 select the primary key.
      if(this.subkeyIndex >= 0 && this.subkeyIndex >= this.subkeys.items.size()) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      TElPGPCustomPublicKey publicKey;
      TElPGPCustomSecretKey secretKey;
      if(this.subkeyIndex >= 0) {
         publicKey = this.subkeys.getKey(this.subkeyIndex).customPublicKey;
         secretKey = this.subkeys.getKey(this.subkeyIndex).customSecretKey;
      } else {
         publicKey = this.key.customPublicKey;
         secretKey = this.key.customSecretKey;
      }

      if(publicKey == null && secretKey == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      // Exporting secret values needs a secret part and a valid passphrase, so both are checked
      // before any material is exported or written.
      if(secret) {
         if(secretKey == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(!secretKey.passphraseValid()) {
            ValueUtils.throwHexError(1048578, "The key passphrase is not set or is invalid");
            throw null;
         }
      }

      TElPublicKeyMaterial material;
      // Public material comes from the public part when there is one, else it is exported from the
      // secret part with true.
      if(publicKey != null) {
         material = publicKey.exportKeyMaterial();
      } else {
         material = secretKey.exportKeyMaterial(true);
      }

      // For secret output the secret values are added into the same material object before
      // saveSecret writes it; public output writes the material as exported.
      if(secret) {
         secretKey.exportSecretKeyMaterial(material);
         material.saveSecret(stream);
      } else {
         material.savePublic(stream);
      }
   }

   /**
    * Turns on usage bits in the key flags subpacket of signature from a bit mask: 1 certify other
    * keys, 2 sign data, 4 encrypt data, 8 encrypt storage, 16 split key, 32 group key. Example:
    * flags 6 turns on sign data and encrypt data. A mask of zero or less leaves the signature
    * untouched, and bits worth 64 or more are ignored.
    */
   public static void setKeyFlags(TElPGPSignature signature, int flags) {
      if(flags > 0) {
         TSBPGPSignatureExtension keyFlags = TSBPGPSignatureExtension.seKeyFlags;
         // An existing key flags subpacket is reused rather than duplicated, and flags are only
         // ever switched on here, so bits already set stay set.
         if(signature.getExtensionCount(keyFlags) == 0) {
            signature.addExtension(keyFlags, true, false);
         }

         TElPGPSignatureSubpacket extension = signature.getExtensionByType(keyFlags, 0);
         TElPGPKeyFlagsSignatureSubpacket subpacket;
         if(!(extension instanceof TElPGPKeyFlagsSignatureSubpacket)) {
            subpacket = null;
         } else {
            subpacket = (TElPGPKeyFlagsSignatureSubpacket)extension;
         }

         if((flags & 1) != 0) {
            subpacket.setCertifyOtherKeys(true);
         }

         if((flags & 2) != 0) {
            subpacket.setSignData(true);
         }

         if((flags & 4) != 0) {
            subpacket.setEncryptData(true);
         }

         if((flags & 8) != 0) {
            subpacket.setEncryptStorage(true);
         }

         if((flags & 16) != 0) {
            subpacket.setSplitKey(true);
         }

         if((flags & 32) != 0) {
            subpacket.setGroupKey(true);
         }
      }
   }

   /**
    * Fills preference subpackets on signature from names separated by commas or semicolons. All
    * four preference subpackets are added up front, each name is sorted into one of them, and
    * those left empty are removed again, so only lists with entries remain. An empty string
    * changes nothing.
    */
   public static void setPreferences(TElPGPSignature signature, String preferences) {
      if(!SBStrUtils.stringIsEmpty(preferences)) {
         TElPGPSignatureSubpacket symmetricExtension = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.sePreferredSymAlg, true, false));
         TElPGPPreferredAEADCiphersuitesSignatureSubpacket aeadSubpacket = null;
         TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket symmetricSubpacket;
         if(!(symmetricExtension instanceof TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket)) {
            symmetricSubpacket = null;
         } else {
            symmetricSubpacket = (TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket)symmetricExtension;
         }

         TElPGPSignatureSubpacket hashExtension = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.sePreferredHashAlg, true, false));
         TElPGPPreferredHashAlgorithmsSignatureSubpacket hashSubpacket;
         if(!(hashExtension instanceof TElPGPPreferredHashAlgorithmsSignatureSubpacket)) {
            hashSubpacket = null;
         } else {
            hashSubpacket = (TElPGPPreferredHashAlgorithmsSignatureSubpacket)hashExtension;
         }

         TElPGPSignatureSubpacket compressionExtension = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.sePreferredComprAlg, true, false));
         TElPGPPreferredCompressionAlgorithmsSignatureSubpacket compressionSubpacket;
         if(!(compressionExtension instanceof TElPGPPreferredCompressionAlgorithmsSignatureSubpacket)) {
            compressionSubpacket = null;
         } else {
            compressionSubpacket = (TElPGPPreferredCompressionAlgorithmsSignatureSubpacket)compressionExtension;
         }

         TElPGPSignatureSubpacket aeadExtension = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.sePreferredAEADCiphersuites, true, false));
         if(aeadExtension instanceof TElPGPPreferredAEADCiphersuitesSignatureSubpacket) {
            aeadSubpacket = (TElPGPPreferredAEADCiphersuitesSignatureSubpacket)aeadExtension;
         }

         // each name is tried as a symmetric, hash, compression algorithm and finally as an AEAD ciphersuite ("cipher_mode")
         String[] names = ValueUtils.splitChar(SBStrUtils.stringReplace(preferences, ",", ";"), ';', true);
         int count;
         if(names != null) {
            count = names.length;
         } else {
            count = 0;
         }

         // The lookups run in a fixed order and the first match wins, so a name known both as a
         // symmetric algorithm and as something else counts only as symmetric. Names that match
         // nothing, including malformed ciphersuites, are dropped without error.
         for(int i = 0; i < count; i++) {
            int symmetricAlgorithm = SBPGPUtils.getSymmetricKeyAlgorithmByName(names[i]);
            if(symmetricAlgorithm != -1) {
               // Each match grows the list by one and fills the new last slot, so preferences keep
               // the order given. Example: two symmetric names give count 2 with the first name in
               // slot 0.
               symmetricSubpacket.setPreferredCount(symmetricSubpacket.getPreferredCount() + 1);
               symmetricSubpacket.setPreferred(symmetricSubpacket.getPreferredCount() - 1, (byte)symmetricAlgorithm);
            } else {
               int hashAlgorithm = SBPGPUtils.str2HashAlg(names[i]);
               if(hashAlgorithm != -1) {
                  hashSubpacket.setPreferredCount(hashSubpacket.getPreferredCount() + 1);
                  hashSubpacket.setPreferred(hashSubpacket.getPreferredCount() - 1, (byte)hashAlgorithm);
               } else {
                  int compressionAlgorithm = SBPGPUtils.str2ComprAlg(names[i]);
                  // str2ComprAlg reports an unknown name as 0, unlike the other lookups here,
                  // which use -1.
                  if(compressionAlgorithm != 0) {
                     compressionSubpacket.setPreferredCount(compressionSubpacket.getPreferredCount() + 1);
                     compressionSubpacket.setPreferred(compressionSubpacket.getPreferredCount() - 1, (byte)compressionAlgorithm);
                  } else if(SBStrUtils.stringIndexOf(names[i], ' ') >= 1 || SBStrUtils.stringIndexOf(names[i], '_') >= 1) {
                     // A ciphersuite is written with a space or underscore between cipher and
                     // mode; spaces become underscores, and the name must split into exactly two
                     // parts that are both recognized. Example: 'X_Y' and 'X Y' both give cipher X
                     // and mode Y, while 'X_Y_Z' is ignored.
                     String[] suite = ValueUtils.splitChar(SBStrUtils.stringReplace(names[i], " ", "_"), '_', true);
                     if(suite != null && suite.length == 2) {
                        int cipher = SBPGPUtils.getSymmetricKeyAlgorithmByName(suite[0]);
                        int aeadAlgorithm = SBPGPUtils.getAEADAlgorithmByName(suite[1]);
                        if(cipher != -1 && aeadAlgorithm != -1) {
                           aeadSubpacket.addCiphersuite(cipher, aeadAlgorithm);
                        }
                     }
                  }
               }
            }
         }

         // Subpackets with no entries are removed so the signature carries no empty preference
         // lists.
         if(symmetricSubpacket.getPreferredCount() == 0) {
            signature.removeExtension(TSBPGPSignatureExtension.sePreferredSymAlg, 0);
         }

         if(hashSubpacket.getPreferredCount() == 0) {
            signature.removeExtension(TSBPGPSignatureExtension.sePreferredHashAlg, 0);
         }

         if(compressionSubpacket.getPreferredCount() == 0) {
            signature.removeExtension(TSBPGPSignatureExtension.sePreferredComprAlg, 0);
         }

         if(aeadSubpacket.getCount() == 0) {
            signature.removeExtension(TSBPGPSignatureExtension.sePreferredAEADCiphersuites, 0);
         }
      }
   }

   /**
    * Adds a signature made by signingKey directly over the primary key, carrying key expiration,
    * preferences and key flags, and lists it under the primary key ID. Checks, expiry, hash name
    * and creation time follow the same rules as certifyUser.
    */
   public final void signKey(String validTo, String hashAlgorithm, String preferences, int keyFlags) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(this.signingKey == null) {
            ValueUtils.throwHexError(1048578, "No signing key provided");
            throw null;
         }

         if(!this.signingKey.hasSecretKey()) {
            ValueUtils.throwHexError(27262978, "Invalid signing key");
            throw null;
         }

         int keyExpirationSeconds;
         if(SBStrUtils.stringIsEmpty(validTo)) {
            if(this.key.getExpires() > 0) {
               keyExpirationSeconds = SBPGPUtils.convertDaysToSeconds(this.key.getExpires());
            } else {
               keyExpirationSeconds = 0;
            }
         } else {
            try {
               keyExpirationSeconds = SBPGPUtils.getExpirationTimeInSeconds(SBDateUtils.dateTimeUtcNow(), ValueUtils.parseDateTime(validTo));
               if(keyExpirationSeconds < 0) {
                  ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
                  throw null;
               }
            } catch (Throwable error) {
               ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
               throw null;
            }
         }

         int hashAlgorithmId;
         if(!SBStrUtils.stringIsEmpty(hashAlgorithm)) {
            hashAlgorithmId = PgpAlgorithmUtils.hashAlgToId(hashAlgorithm);
            if(hashAlgorithmId == -1) {
               ValueUtils.throwHexError(1048577, "Unsupported hash algorithm");
               throw null;
            }
         } else {
            hashAlgorithmId = -1;
         }

         TElPGPCustomPublicKey publicKey;
         if(this.key.hasSecretKey()) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
         } else {
            TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
            publicKey = customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null;
         }

         TElPGPSignature signature = new TElPGPSignature();
         signature.setCreationTime(!SBStrUtils.stringIsEmpty(this.signatureCreationTime) ? ValueUtils.parseDateTime(this.signatureCreationTime) : SBDateUtils.dateTimeUtcNow());
         if(this.signatureExpirationTime > 0) {
            signature.setExpirationTime(this.signatureExpirationTime);
         }

         if(keyExpirationSeconds > 0) {
            signature.setKeyExpirationTime(keyExpirationSeconds);
         }

         // Preferences, key flags and the hash are all placed on the signature before sign is
         // called, so they are present when it is produced.
         setPreferences(signature, preferences);
         setKeyFlags(signature, keyFlags);
         if(hashAlgorithmId != -1) {
            signature.setHashAlgorithm(hashAlgorithmId);
         }

         // Same passphrase retry as certifyUser: one prompt through eventListener, then a single
         // further attempt.
         try {
            this.signingKey.customSecretKey.sign(publicKey, signature, null);
         } catch (Throwable error) {
            // ask for the signing key passphrase and try once more
            if(this.eventListener == null) {
               throw error;
            }

            String[] passphrase = new String[]{this.signingKey.getPassphrase()};
            boolean[] cancel = new boolean[]{false};
            this.eventListener.fireKeyPassphraseNeeded(this.signingKey.getKeyId(), this.signingKey.getUserName(), !this.signingKey.isSubkey(), passphrase, cancel);
            if(ValueUtils.unpackBoolRef(cancel)) {
               throw error;
            }

            this.signingKey.setPassphrase(ValueUtils.unpackStringRef(passphrase));
            this.signingKey.customSecretKey.sign(publicKey, signature, null);
         }

         // The stored signature is listed under the primary key ID, the same label importKeyring
         // gives direct signatures.
         int signatureIndex = publicKey.addSignature(signature);
         PgpSignatureHolder holder = new PgpSignatureHolder();
         holder.setSignature(publicKey.getSignature(signatureIndex), this.key.getKeyId(), false);
         this.signatures.appendItem(holder);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Signs the subkey at index with signingKey, adding preferences, key flags and key expiration,
    * and lists the result under that subkey's ID. One index addresses both the library's subkey
    * list and subkeys, so the two must share order.
    */
   public final void signSubkey(int index, String validTo, String hashAlgorithm, String preferences, int keyFlags) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(this.signingKey == null) {
            ValueUtils.throwHexError(1048578, "No signing key provided");
            throw null;
         }

         if(!this.signingKey.hasSecretKey()) {
            ValueUtils.throwHexError(27262978, "Invalid signing key");
            throw null;
         }

         if(index < 0 || index >= this.subkeys.items.size()) {
            ValueUtils.throwHexError(1048577, "Invalid subkey index");
            throw null;
         }

         int keyExpirationSeconds;
         if(SBStrUtils.stringIsEmpty(validTo)) {
            if(this.key.getExpires() > 0) {
               keyExpirationSeconds = SBPGPUtils.convertDaysToSeconds(this.key.getExpires());
            } else {
               keyExpirationSeconds = 0;
            }
         } else {
            try {
               keyExpirationSeconds = SBPGPUtils.getExpirationTimeInSeconds(SBDateUtils.dateTimeUtcNow(), ValueUtils.parseDateTime(validTo));
               if(keyExpirationSeconds < 0) {
                  ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
                  throw null;
               }
            } catch (Throwable error) {
               ValueUtils.throwHexError(1048577, "Invalid valid to datetime value");
               throw null;
            }
         }

         int hashAlgorithmId;
         if(!SBStrUtils.stringIsEmpty(hashAlgorithm)) {
            hashAlgorithmId = PgpAlgorithmUtils.hashAlgToId(hashAlgorithm);
            if(hashAlgorithmId == -1) {
               ValueUtils.throwHexError(1048577, "Unsupported hash algorithm");
               throw null;
            }
         } else {
            hashAlgorithmId = -1;
         }

         TElPGPPublicKey publicKey;
         if(this.key.hasSecretKey()) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
         } else {
            TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
            publicKey = customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null;
         }

         TElPGPSignature signature = new TElPGPSignature();
         signature.setCreationTime(!SBStrUtils.stringIsEmpty(this.signatureCreationTime) ? ValueUtils.parseDateTime(this.signatureCreationTime) : SBDateUtils.dateTimeUtcNow());
         if(this.signatureExpirationTime > 0) {
            signature.setExpirationTime(this.signatureExpirationTime);
         }

         if(keyExpirationSeconds > 0) {
            signature.setKeyExpirationTime(keyExpirationSeconds);
         }

         setPreferences(signature, preferences);
         setKeyFlags(signature, keyFlags);
         if(hashAlgorithmId != -1) {
            signature.setHashAlgorithm(hashAlgorithmId);
         }

         try {
            this.signingKey.customSecretKey.sign(publicKey.getSubkey(index), signature, null);
         } catch (Throwable error) {
            // ask for the signing key passphrase and try once more
            if(this.eventListener == null) {
               throw error;
            }

            String[] passphrase = new String[]{this.signingKey.getPassphrase()};
            boolean[] cancel = new boolean[]{false};
            this.eventListener.fireKeyPassphraseNeeded(this.signingKey.getKeyId(), this.signingKey.getUserName(), !this.signingKey.isSubkey(), passphrase, cancel);
            if(ValueUtils.unpackBoolRef(cancel)) {
               throw error;
            }

            this.signingKey.setPassphrase(ValueUtils.unpackStringRef(passphrase));
            this.signingKey.customSecretKey.sign(publicKey.getSubkey(index), signature, null);
         }

         // The signature is stored on the library subkey, and its holder takes the label from the
         // subkeys entry at the same index.
         int signatureIndex = publicKey.getSubkey(index).addSignature(signature);
         PgpSignatureHolder holder = new PgpSignatureHolder();
         holder.setSignature(publicKey.getSubkey(index).getSignature(signatureIndex), this.subkeys.getKey(index).getKeyId(), false);
         this.signatures.appendItem(holder);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Checks the listed signature at index with the public half of signingKey and returns the
    * library's verdict. The verify call depends on the signature class and, for user and subkey
    * classes, on which user name or subkey ID equals the entry's label; when user ID or subkey
    * classes find no matching owner, the result is false.
    */
   public final boolean verifySignature(int index) {
      if(this.key == null) {
         ValueUtils.throwHexError(1048578, "No key provided");
         throw null;
      }

      if(this.signingKey == null) {
         ValueUtils.throwHexError(1048578, "No signing key provided");
         throw null;
      }

      if(this.signingKey.customPublicKey == null && this.signingKey.customSecretKey == null) {
         ValueUtils.throwHexError(27262978, "Invalid signing key");
         throw null;
      }

      if(index < 0 || index >= this.signatures.items.size()) {
         ValueUtils.throwHexError(1048577, "Signature index is out of bounds");
         throw null;
      }

      TElPGPPublicKey publicKey;
      if(this.key.hasSecretKey()) {
         TElPGPCustomSecretKey secret = this.key.customSecretKey;
         publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
      } else {
         TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
         publicKey = customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null;
      }

      // The verifying key is the public half of signingKey: taken from a primary secret key, from
      // a secret subkey, or the public key itself when no secret part exists.
      TElPGPCustomPublicKey verifyingKey;
      if(this.signingKey.hasSecretKey()) {
         if(!this.signingKey.isSubkey()) {
            TElPGPCustomSecretKey secret = this.signingKey.customSecretKey;
            verifyingKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
         } else {
            TElPGPCustomSecretKey secret = this.signingKey.customSecretKey;
            verifyingKey = (secret instanceof TElPGPSecretSubkey ? (TElPGPSecretSubkey)secret : null).getPublicKey();
         }
      } else {
         verifyingKey = this.signingKey.customPublicKey;
      }

      TElPGPSignature signature = this.signatures.getAt(index).signature;
      int signatureClass = signature.getSignatureClass();
      boolean result = false;
      // User ID certifications return straight from the loop on the first matching name and fall
      // through to false when none matches.
      if(signatureClass == 16 || signatureClass == 17 || signatureClass == 18 || signatureClass == 19) {
         // user ID certification
         int userCount = publicKey.getUserIDCount();
         for(int i = 0; i < userCount; i++) {
            if(SBStrUtils.stringEquals(publicKey.getUserID(i).getName(), this.signatures.getAt(index).label)) {
               return verifyingKey.verify(publicKey, publicKey.getUserID(i), signature);
            }
         }
      } else if(signature.getSignatureClass() == 48) {
         // certification revocation: belongs to a user, a subkey or the key itself
         boolean userFound = false;
         int userCount = publicKey.getUserIDCount();
         for(int i = 0; i < userCount; i++) {
            if(SBStrUtils.stringEquals(publicKey.getUserID(i).getName(), this.signatures.getAt(index).label)) {
               result = verifyingKey.revocationVerify(publicKey, publicKey.getUserID(i), signature);
               userFound = true;
               break;
            }
         }

         // A class 48 signature with no matching user is tried against the subkey whose ID equals
         // the label, and failing that against the primary key with directRevocationVerify.
         if(!userFound) {
            boolean subkeyFound = false;
            int subkeyCount = publicKey.getSubkeyCount();
            for(int i = 0; i < subkeyCount; i++) {
               if(SBStrUtils.stringEquals(SBPGPUtils.keyID2Str(publicKey.getSubkey(i).keyID(), true), this.signatures.getAt(index).label)) {
                  result = verifyingKey.directRevocationVerify(publicKey.getSubkey(i), signature);
                  subkeyFound = true;
                  break;
               }
            }

            if(!subkeyFound) {
               result = verifyingKey.directRevocationVerify(publicKey, signature);
            }
         }
      } else {
         int otherClass = signature.getSignatureClass();
         // Classes other than 24 and 40 are checked against the primary key; a timestamp signature
         // is verified from the signature alone, and any class not named here falls back to the
         // generic key verify.
         if(otherClass != 24 && otherClass != 40) {
            if(signature.getSignatureClass() == 31) {
               // direct key signature
               result = verifyingKey.directVerify(publicKey, signature);
            } else if(signature.getSignatureClass() == 32) {
               // key revocation
               result = verifyingKey.revocationVerify(publicKey, signature);
            } else if(signature.getSignatureClass() == 64) {
               // timestamp signature
               result = verifyingKey.verify(signature);
            } else {
               result = verifyingKey.verify(publicKey, signature);
            }
         } else {
            // subkey binding or subkey revocation
            int subkeyCount = publicKey.getSubkeyCount();
            for(int i = 0; i < subkeyCount; i++) {
               if(SBStrUtils.stringEquals(SBPGPUtils.keyID2Str(publicKey.getSubkey(i).keyID(), true), this.signatures.getAt(index).label)) {
                  // Class 24 goes to verify and class 40 to revocationVerify on the matching
                  // subkey; with no match, result stays false.
                  if(signature.getSignatureClass() == 24) {
                     return verifyingKey.verify(publicKey.getSubkey(i), signature);
                  }

                  return verifyingKey.revocationVerify(publicKey.getSubkey(i), signature);
               }
            }
         }
      }

      return result;
   }

   /**
    * Revokes the primary key with signingKey, attaching a reason-for-revocation subpacket holding
    * reasonCode (0 to 4, passed on unchanged) and comment, and lists the revocation under the
    * primary key ID. Unlike the signing methods, no key expiration, preferences, flags or hash
    * name are applied.
    */
   public final void revokeKey(int reasonCode, String comment) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(this.signingKey == null) {
            ValueUtils.throwHexError(1048578, "No signing key provided");
            throw null;
         }

         if(!this.signingKey.hasSecretKey()) {
            ValueUtils.throwHexError(27262978, "Invalid signing key");
            throw null;
         }

         int reason;
         switch(reasonCode) {
         case 0:
            reason = 0;
            break;
         case 1:
            reason = 1;
            break;
         case 2:
            reason = 2;
            break;
         case 3:
            reason = 3;
            break;
         case 4:
            reason = 4;
            break;
         default:
            ValueUtils.throwHexError(1048577, "Invalid reason for revocation");
            throw null;
         }

         TElPGPCustomPublicKey publicKey;
         if(this.key.hasSecretKey()) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
         } else {
            TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
            publicKey = customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null;
         }

         TElPGPSignature signature = new TElPGPSignature();
         signature.setCreationTime(!SBStrUtils.stringIsEmpty(this.signatureCreationTime) ? ValueUtils.parseDateTime(this.signatureCreationTime) : SBDateUtils.dateTimeUtcNow());
         if(this.signatureExpirationTime > 0) {
            signature.setExpirationTime(this.signatureExpirationTime);
         }

         // The reason subpacket is added and filled before revoke runs, so it is already on the
         // signature when the revocation is made.
         TElPGPSignatureSubpacket extension = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.seReasonForRevocation, true, false));
         (extension instanceof TElPGPReasonForRevocationSignatureSubpacket ? (TElPGPReasonForRevocationSignatureSubpacket)extension : null).setComment(comment);
         (extension instanceof TElPGPReasonForRevocationSignatureSubpacket ? (TElPGPReasonForRevocationSignatureSubpacket)extension : null).setReason(reason);

         try {
            this.signingKey.customSecretKey.revoke(publicKey, signature);
         } catch (Throwable error) {
            // ask for the signing key passphrase and try once more
            if(this.eventListener == null) {
               throw error;
            }

            String[] passphrase = new String[]{this.signingKey.getPassphrase()};
            boolean[] cancel = new boolean[]{false};
            this.eventListener.fireKeyPassphraseNeeded(this.signingKey.getKeyId(), this.signingKey.getUserName(), !this.signingKey.isSubkey(), passphrase, cancel);
            if(ValueUtils.unpackBoolRef(cancel)) {
               throw error;
            }

            this.signingKey.setPassphrase(ValueUtils.unpackStringRef(passphrase));
            this.signingKey.customSecretKey.revoke(publicKey, signature);
         }

         // The revocation is stored on the primary key and listed under its key ID, so
         // removeSignature and verifySignature treat it as a primary key signature.
         int signatureIndex = publicKey.addSignature(signature);
         PgpSignatureHolder holder = new PgpSignatureHolder();
         holder.setSignature(publicKey.getSignature(signatureIndex), this.key.getKeyId(), false);
         this.signatures.appendItem(holder);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Revokes the subkey at index the way revokeKey revokes the primary, storing the revocation on
    * the library subkey and labelling the list entry with the ID from the subkeys entry at the
    * same index.
    */
   public final void revokeSubkey(int index, int reasonCode, String comment) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(this.signingKey == null) {
            ValueUtils.throwHexError(1048578, "No signing key provided");
            throw null;
         }

         if(!this.signingKey.hasSecretKey()) {
            ValueUtils.throwHexError(27262978, "Invalid signing key");
            throw null;
         }

         if(index < 0 || index >= this.subkeys.items.size()) {
            ValueUtils.throwHexError(1048577, "Invalid subkey index");
            throw null;
         }

         int reason;
         switch(reasonCode) {
         case 0:
            reason = 0;
            break;
         case 1:
            reason = 1;
            break;
         case 2:
            reason = 2;
            break;
         case 3:
            reason = 3;
            break;
         case 4:
            reason = 4;
            break;
         default:
            ValueUtils.throwHexError(1048577, "Invalid reason for revocation");
            throw null;
         }

         TElPGPPublicKey publicKey;
         if(this.key.hasSecretKey()) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
         } else {
            TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
            publicKey = customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null;
         }

         TElPGPSignature signature = new TElPGPSignature();
         signature.setCreationTime(!SBStrUtils.stringIsEmpty(this.signatureCreationTime) ? ValueUtils.parseDateTime(this.signatureCreationTime) : SBDateUtils.dateTimeUtcNow());
         if(this.signatureExpirationTime > 0) {
            signature.setExpirationTime(this.signatureExpirationTime);
         }

         TElPGPSignatureSubpacket extension = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.seReasonForRevocation, true, false));
         (extension instanceof TElPGPReasonForRevocationSignatureSubpacket ? (TElPGPReasonForRevocationSignatureSubpacket)extension : null).setComment(comment);
         (extension instanceof TElPGPReasonForRevocationSignatureSubpacket ? (TElPGPReasonForRevocationSignatureSubpacket)extension : null).setReason(reason);

         try {
            this.signingKey.customSecretKey.revoke(publicKey.getSubkey(index), signature);
         } catch (Throwable error) {
            // ask for the signing key passphrase and try once more
            if(this.eventListener == null) {
               throw error;
            }

            String[] passphrase = new String[]{this.signingKey.getPassphrase()};
            boolean[] cancel = new boolean[]{false};
            this.eventListener.fireKeyPassphraseNeeded(this.signingKey.getKeyId(), this.signingKey.getUserName(), !this.signingKey.isSubkey(), passphrase, cancel);
            if(ValueUtils.unpackBoolRef(cancel)) {
               throw error;
            }

            this.signingKey.setPassphrase(ValueUtils.unpackStringRef(passphrase));
            this.signingKey.customSecretKey.revoke(publicKey.getSubkey(index), signature);
         }

         int signatureIndex = publicKey.getSubkey(index).addSignature(signature);
         PgpSignatureHolder holder = new PgpSignatureHolder();
         holder.setSignature(publicKey.getSubkey(index).getSignature(signatureIndex), this.subkeys.getKey(index).getKeyId(), false);
         this.signatures.appendItem(holder);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Revokes the user ID at index, storing the revocation on that user ID and listing it under the
    * user name; from then on removeUser refuses that user until the revocation is removed.
    */
   public final void revokeUser(int index, int reasonCode, String comment) {
      try {
         if(this.key == null) {
            ValueUtils.throwHexError(1048578, "No key provided");
            throw null;
         }

         if(this.signingKey == null) {
            ValueUtils.throwHexError(1048578, "No signing key provided");
            throw null;
         }

         if(!this.signingKey.hasSecretKey()) {
            ValueUtils.throwHexError(27262978, "Invalid signing key");
            throw null;
         }

         if(index < 0 || index >= this.users.items.size()) {
            ValueUtils.throwHexError(1048577, "Invalid user index");
            throw null;
         }

         int reason;
         switch(reasonCode) {
         case 0:
            reason = 0;
            break;
         case 1:
            reason = 1;
            break;
         case 2:
            reason = 2;
            break;
         case 3:
            reason = 3;
            break;
         case 4:
            reason = 4;
            break;
         default:
            ValueUtils.throwHexError(1048577, "Invalid reason for revocation");
            throw null;
         }

         TElPGPPublicKey publicKey;
         if(this.key.hasSecretKey()) {
            TElPGPCustomSecretKey secret = this.key.customSecretKey;
            publicKey = (secret instanceof TElPGPSecretKey ? (TElPGPSecretKey)secret : null).getPublicKey();
         } else {
            TElPGPCustomPublicKey customPublic = this.key.customPublicKey;
            publicKey = customPublic instanceof TElPGPPublicKey ? (TElPGPPublicKey)customPublic : null;
         }

         TElPGPSignature signature = new TElPGPSignature();
         signature.setCreationTime(!SBStrUtils.stringIsEmpty(this.signatureCreationTime) ? ValueUtils.parseDateTime(this.signatureCreationTime) : SBDateUtils.dateTimeUtcNow());
         if(this.signatureExpirationTime > 0) {
            signature.setExpirationTime(this.signatureExpirationTime);
         }

         TElPGPSignatureSubpacket extension = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.seReasonForRevocation, true, false));
         (extension instanceof TElPGPReasonForRevocationSignatureSubpacket ? (TElPGPReasonForRevocationSignatureSubpacket)extension : null).setComment(comment);
         (extension instanceof TElPGPReasonForRevocationSignatureSubpacket ? (TElPGPReasonForRevocationSignatureSubpacket)extension : null).setReason(reason);

         try {
            this.signingKey.customSecretKey.revoke(publicKey, publicKey.getUserID(index), signature, null);
         } catch (Throwable error) {
            // ask for the signing key passphrase and try once more
            if(this.eventListener == null) {
               throw error;
            }

            String[] passphrase = new String[]{this.signingKey.getPassphrase()};
            boolean[] cancel = new boolean[]{false};
            this.eventListener.fireKeyPassphraseNeeded(this.signingKey.getKeyId(), this.signingKey.getUserName(), !this.signingKey.isSubkey(), passphrase, cancel);
            if(ValueUtils.unpackBoolRef(cancel)) {
               throw error;
            }

            this.signingKey.setPassphrase(ValueUtils.unpackStringRef(passphrase));
            this.signingKey.customSecretKey.revoke(publicKey, publicKey.getUserID(index), signature, null);
         }

         int signatureIndex = publicKey.getUserID(index).addSignature(signature);
         PgpSignatureHolder holder = new PgpSignatureHolder();
         holder.setSignature(publicKey.getUserID(index).getSignature(signatureIndex), publicKey.getUserID(index).getName(), false);
         this.signatures.appendItem(holder);
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Runs the base reset first, then restores this editor's settings and clears the loaded key.
    */
   @Override
   public final void reset5() throws ClassNotFoundException {
      super.reset5();
      this.resetState();
   }

   /**
    * Called before the library signs with a key carrying this hook, which createKey installs. A
    * non-empty hashAlgorithmName overrides the hash of each such signature; an empty one leaves it
    * alone.
    */
   @Override
   public final void tsbpgpBeforeSignEventCallback(EventSender sender, TElPGPSignature signature, EventSender context) {
      String algorithmName = this.hashAlgorithmName;
      if(algorithmName != null && algorithmName.length() > 0) {
         signature.setHashAlgorithm(PgpAlgorithmUtils.hashAlgToId(this.hashAlgorithmName));
      }
   }

   /**
    * Reads settings by name. Booleans come back as 'True' or 'False' and numbers as decimal
    * strings. HashAlgorithm needs a loaded key with a secret part and is empty otherwise;
    * KeyHashAlgorithm reads the secret part when present, else the public part. Unknown names go
    * to the base class.
    */
   @Override
   public final String getProperty(String name) {
      if(SBStrUtils.stringEquals(name, "Armor", true)) {
         return !this.armored?"False":"True";
      } else if(SBStrUtils.stringEquals(name, "ArmorHeaders", true)) {
         return this.armorHeaders;
      } else if(SBStrUtils.stringEquals(name, "ArmorBoundary", true)) {
         return this.armorBoundary;
      } else if(SBStrUtils.stringEquals(name, "SignatureCreationTime", true)) {
         return this.signatureCreationTime;
      } else if(SBStrUtils.stringEquals(name, "SignatureExpirationTime", true)) {
         return Long.toString((long)this.signatureExpirationTime);
      } else if(SBStrUtils.stringEquals(name, "SignatureHashAlgorithm", true)) {
         return this.hashAlgorithmName;
      } else if(SBStrUtils.stringEquals(name, "HashAlgorithm", true)) {
         return this.key != null && this.key.hasSecretKey() ? PgpAlgorithmUtils.hashAlgToName(this.key.customSecretKey.getHashAlgorithm()) : "";
      } else if(SBStrUtils.stringEquals(name, "KeyHashAlgorithm", true)) {
         return this.key != null?(this.key.hasSecretKey()?PgpAlgorithmUtils.hashAlgToName(this.key.customSecretKey.getKeyHashAlgorithm()):PgpAlgorithmUtils.hashAlgToName(this.key.customPublicKey.getKeyHashAlgorithm())):"";
      } else if(SBStrUtils.stringEquals(name, "RawKeyFormat", true)) {
         return !this.rawKeyFormat?"False":"True";
      } else if(SBStrUtils.stringEquals(name, "SubkeyIndex", true)) {
         return Long.toString((long)this.subkeyIndex);
      } else {
         return super.getProperty(name);
      }
   }

   /**
    * Writes settings by name, passing unknown names to the base class. Armor falls back to false
    * on an unparseable value, whereas RawKeyFormat uses parseBoolean with no default.
    */
   @Override
   public final void setProperty(String name, String value) {
      if(SBStrUtils.stringEquals(name, "Armor", true)) {
         this.armored = TypeConverter.parseBooleanOrDefault(value, false);
      } else if(SBStrUtils.stringEquals(name, "ArmorHeaders", true)) {
         this.armorHeaders = value;
      } else if(SBStrUtils.stringEquals(name, "ArmorBoundary", true)) {
         this.armorBoundary = value;
      } else if(SBStrUtils.stringEquals(name, "SignatureCreationTime", true)) {
         this.signatureCreationTime = value;
      } else if(SBStrUtils.stringEquals(name, "SignatureExpirationTime", true)) {
         long parsed;
         try {
            parsed = ValueUtils.parseLongValue(value);
         } catch (Throwable error) {
            ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            throw null;
         }

         // The parsed long is narrowed to int by a cast that keeps the low 32 bits. Example:
         // '4294967295' becomes -1.
         this.signatureExpirationTime = (int)parsed;
      } else if(SBStrUtils.stringEquals(name, "SignatureHashAlgorithm", true)) {
         this.hashAlgorithmName = value;
      } else if(SBStrUtils.stringEquals(name, "RawKeyFormat", true)) {
         this.rawKeyFormat = TypeConverter.parseBoolean(value);
      } else if(SBStrUtils.stringEquals(name, "SubkeyIndex", true)) {
         long parsed;
         try {
            parsed = ValueUtils.parseLongValue(value);
         } catch (Throwable error) {
            ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            throw null;
         }

         // Same narrowing as SignatureExpirationTime: '4294967295' becomes -1, the primary key
         // plus all subkeys, and '4294967294' becomes -2, the primary key alone.
         this.subkeyIndex = (int)parsed;
      } else {
         super.setProperty(name, value);
      }
   }

   // lets checked exceptions pass through methods that do not declare them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at run time, so the original throwable is thrown as
      // it is. The RuntimeException return type lets callers write throw rethrowUnchecked(...),
      // which satisfies the compiler's flow analysis; the method never actually returns.
      throw (T)thrown;
   }
}
