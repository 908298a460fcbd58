/*
 * Encrypts a message from a file, a stream or a byte array into a file, a stream or a byte array,
 * using a TElMessageEncryptor that the constructor and reset create. Callers fill the certificate
 * and attribute lists, the key and the input and output fields, and set named properties through
 * setProperty and getProperty, which route them to the encryptor or to tempPath. They then call
 * encrypt, which validates that setup and adjusts the algorithm for encryptionType. It then loads
 * certificates and attributes into the encryptor, opens both streams, runs the encryption and
 * closes the streams; with no output file or stream, the result lands in outputBytes.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;

public final class MessageEncryptionJob extends ConfigPropertyHandler
{
   /**
    * Created anew by reset, which the constructor runs, so setProperty, getProperty and encrypt
    * can use it right after construction.
    */
   public TElMessageEncryptor encryptor = null;
   public final CertificateList certificates = new CertificateList();
   public final AttributeList authAttributes = new AttributeList();
   public final AttributeList unauthAttributes = new AttributeList();
   /**
    * These are aliases for the two lists above, not copies: both names reach the same objects, and
    * reset clears them through the originals.
    */
   public final AttributeList authenticatedAttributes = authAttributes;
   public final AttributeList unauthenticatedAttributes = unauthAttributes;

   /**
    * Used only when encryptionType is 2, and encrypt rejects type 2 if this is null or empty;
    * reset leaves it unchanged, as it does inputBytes and outputBytes.
    */
   public byte[] symmetricKey;
   public String inputFileName;
   public String outputFileName;
   /**
    * At most one of inputFileName and inputStream may be set; when neither is set, inputBytes must
    * be non-empty.
    */
   public InputStream inputStream;
   public OutputStream outputStream;
   public byte[] inputBytes;
   /**
    * Emptied at the start of each encrypt and filled only when neither outputFileName nor
    * outputStream is set.
    */
   public byte[] outputBytes;
   /**
    * Types 1 and 3 encrypt for the certificates list and type 2 encrypts with symmetricKey; type 3
    * also forces an AEAD algorithm, and encrypt rejects 0.
    */
   public int encryptionType;
   /**
    * When set, streams supplied by the caller are buffered through temporary files in this path
    * instead of in memory.
    */
   public String tempPath;

   @Override
   public final void setProperty(String name, String value)
   {
      // Property names are compared without regard to case, and names not handled here go to the
      // base class.
      if (Utils.equalsIgnoreCase(name,"UseUndefSize")) {
         encryptor.setUseUndefSize(BooleanParser.parse(value));
      } else if (Utils.equalsIgnoreCase(name,"NoOuterContentInfo")) {
         // NoOuterContentInfo is kept as bit 2 of the encryption options, so only that bit
         // changes: options 5 become 7 when true, and 7 goes back to 5 when false.
         if (BooleanParser.parse(value)) {
            encryptor.setEncryptionOptions((short)(encryptor.getEncryptionOptions() | 2));
         } else {
            encryptor.setEncryptionOptions((short)(encryptor.getEncryptionOptions() & ~2));
         }
      } else if (Utils.equalsIgnoreCase(name,"UseOAEP")) {
         encryptor.setUseOAEP(BooleanParser.parse(value));
      } else if (Utils.equalsIgnoreCase(name,"OAEPHashAlgorithm")) {
         // The hash name is translated to the library id, and getProperty maps it back to a name.
         encryptor.setOAEPHashAlgorithm(CryptoMappings.hashIdFromName(value));
      } else if (Utils.equalsIgnoreCase(name,"TempPath")) {
         this.tempPath = value;
      } else {
         super.setProperty(name, value);
      }
   }

   public final void clearKeyBits(int bits)
   {
      encryptor.setBitsInKey(0);
   }

   public final void setDefaultEncryptionType(int type)
   {
      encryptionType = 1;
   }

   public final void clearInputFileName(String fileName)
   {
      inputFileName = "";
   }

   public final void clearOutputFileName(String fileName)
   {
      outputFileName = "";
   }

   @Override
   public final void reset5() throws ClassNotFoundException
   {
      super.reset5();
      reset();
   }

   public final void encrypt()
   {
      // Input must come from a file name, a stream or non-empty bytes; a file and a stream
      // together are rejected, while a stream set along with bytes wins below.
      if (Utils.isNullOrEmpty(inputFileName) && inputStream == null && (inputBytes == null || inputBytes.length == 0)) {
         Utils.raiseError(0x100002, "Neither input filename nor an input stream have been provided");
      }

      if (!Utils.isNullOrEmpty(inputFileName) && inputStream != null) {
         Utils.raiseError(0x100002, "Either input filename or input stream should be specified, but not both");
      }

      if (!Utils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) {
         Utils.raiseError(0x1B00001, "The input file does not exist");
      }

      // Output needs no presence check, because with neither a file nor a stream the result goes
      // to outputBytes.
      if (!Utils.isNullOrEmpty(outputFileName) && outputStream != null) {
         Utils.raiseError(0x100002, "Either output filename or output stream should be specified, but not both");
      }

      // The same message is raised for a missing certificate (types 1 and 3) and for a missing key
      // (type 2).
      if ((encryptionType == 1 || encryptionType == 3) && certificates.items.size() == 0) {
         Utils.raiseError(0x100002, "No encryption certificate or symmetric key provided");
      }

      if (encryptionType == 2 && (symmetricKey == null || symmetricKey.length == 0)) {
         Utils.raiseError(0x100002, "No encryption certificate or symmetric key provided");
      }

      boolean aead = false;
      // Type 3 always requires AEAD, type 1 uses AEAD only if the chosen algorithm already is one,
      // and type 2 keeps the algorithm as set.
      switch (encryptionType) {
         case 1 : {
            // Type 1 swaps this one id for another before use, the same swap that type 3 applies.
            if (encryptor.getAlgorithm() == 28708) {
               encryptor.setAlgorithm(29953);
            }

            if (SBConstants.isAEADAlgorithm(encryptor.getAlgorithm())) {
               aead = true;
            }

            break;
         }

         case 3 : {
            // this mode needs an AEAD algorithm, so plain ones are mapped to one
            if (!SBConstants.isAEADAlgorithm(encryptor.getAlgorithm())) {
               // Four non-AEAD ids have a fixed AEAD replacement, and any other non-AEAD id stops
               // with an error.
               if (encryptor.getAlgorithm() == 28677) {
                  encryptor.setAlgorithm(29954);
               } else if (encryptor.getAlgorithm() == 28678) {
                  encryptor.setAlgorithm(29955);
               } else if (encryptor.getAlgorithm() != 28679) {
                  if (encryptor.getAlgorithm() == 28708) {
                     encryptor.setAlgorithm(29953);
                  } else {
                     Utils.raiseError(0x100002, "Unsupported encryption algorithm");
                  }
               } else {
                  encryptor.setAlgorithm(29956);
               }
            }

            aead = true;
            break;
         }

         case 2 : {
            break;
         }

         case 0 : {
            Utils.raiseError(0x100002, "Unsupported encryption type");
            break;
         }
      }
      // Cleared before any stream is opened, so a failed run leaves no bytes from an earlier call.
      outputBytes = Utils.resizeBytes(0, null);

      // A new storage is built on each call from the current certificates list and attached only
      // for types 1 and 3, where validation has already ensured the list is not empty.
      TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
      if ((encryptionType == 1 || encryptionType == 3) && certificates.items.size() > 0) {
         for (int i = 0, u = (certificates.items.size() - 1); i <= u; i++) {
            storage.add(certificates.getEntry(i).certificate, false);
         }
         encryptor.setCertStorage(storage);
      }

      // Attribute lists reach the encryptor only on AEAD runs; other runs leave them unused.
      if (aead) {
         AttributeList.writeAttributes(authAttributes, encryptor.getAuthenticatedAttributes(), true, true);
         AttributeList.writeAttributes(unauthAttributes, encryptor.getUnauthenticatedAttributes(), false, true);
      }

      TElStream input;
      // Input precedence is the file name, then inputBytes when no stream is given, then the
      // stream, buffered in memory without tempPath or in a temporary file with it.
      if (!Utils.isNullOrEmpty(inputFileName)) {
         input = new TElFileStream(inputFileName, 66);
      } else if (inputStream == null) {
         input = CodeUtils.toMemoryStream(inputBytes);
      } else if (Utils.isNullOrEmpty(tempPath)) {
         input = new TElMemoryStream(inputStream);
      } else {
         input = new TElTempFileStream(tempPath, inputStream);
      }
      // The nested try blocks close output before input, and input is still closed if opening the
      // output throws.
      try {
         TElStream output;
         if (!Utils.isNullOrEmpty(outputFileName)) {
            output = new TElFileStream(outputFileName, 65);
         } else if (outputStream == null) {
            // With no output target, the result is written to memory and read back into
            // outputBytes after encryption.
            output = new TElMemoryStream();
         } else if (Utils.isNullOrEmpty(tempPath)) {
            output = new TElMemoryStream(null, outputStream);
         } else {
            output = new TElTempFileStream(tempPath, outputStream);
         }
         try {
            // Listeners receive the configured encryptor just before encryption, so changes they
            // make apply to this run.
            this.fireIntercept(0, "MessageEncryptor.BeforeEncrypt.MessageEncryptor", encryptor);
            int err = 0;
            // Type 2 encrypts with the key, while types 1 and 3 use the certificate storage
            // attached above.
            if (encryptionType == 2 && symmetricKey != null && symmetricKey.length > 0) {
               err = encryptor.encrypt(input, output, symmetricKey, 0);
            } else {
               if (encryptionType == 3) {
                  AttributeList.writeAttributes(authAttributes, encryptor.getAuthenticatedAttributes(), true, true);
                  AttributeList.writeAttributes(unauthAttributes, encryptor.getUnauthenticatedAttributes(), false, true);
               }
               err = encryptor.encrypt(input, output, 0);
            }
            // A non-zero result from the encryptor is raised under that same code.
            if (err != 0) {
               Utils.raiseError(err, "Failed to encrypt the file");
            }
            if (Utils.isNullOrEmpty(outputFileName) && outputStream == null) {
               outputBytes = CodeUtils.readAll(output);
            }
         } finally {
            output.close();
         }
      } finally {
         input.close();
      }
   }

   public final void useAes128(String name)
   {
      encryptor.setAlgorithm(CryptoMappings.symmetricAlgorithmIdFromName("AES128"));
   }

   /**
    * Restores the default state.
    */
   public final void reset()
   {
      // A new encryptor returns every encryptor-held setting, such as UseUndefSize, UseOAEP, the
      // options and the algorithm, to its own initial values, and encryptionType goes back to 1,
      // the certificate mode.
      encryptor = new TElMessageEncryptor(null);
      certificates.onClear();
      certificates.afterClear();
      authAttributes.onClear();
      authAttributes.afterClear();
      unauthAttributes.onClear();
      unauthAttributes.afterClear();
      inputFileName = "";
      outputFileName = "";
      inputStream = null;
      outputStream = null;
      tempPath = "";
      encryptionType = 1;
   }

   @Override
   public final String getProperty(String name)
   {
      if (Utils.equalsIgnoreCase(name,"UseUndefSize")) {
         // Booleans are returned as the strings True and False.
         return !encryptor.getUseUndefSize() ? "False" : "True";
      } else if (Utils.equalsIgnoreCase(name,"NoOuterContentInfo")) {
         return ((encryptor.getEncryptionOptions() & 2) != 2) ? "False" : "True";
      } else if (Utils.equalsIgnoreCase(name,"UseOAEP")) {
         return !encryptor.getUseOAEP() ? "False" : "True";
      } else if (Utils.equalsIgnoreCase(name,"OAEPHashAlgorithm")) {
         return CryptoMappings.hashAlgorithmNameFromId(encryptor.getOAEPHashAlgorithm());
      } else if (Utils.equalsIgnoreCase(name,"TempPath")) {
         return tempPath;
      } else {
         return super.getProperty(name);
      }
   }


   public MessageEncryptionJob(Object owner, Object context)
   {
      super(owner, context);
      // reset creates the encryptor and sets the default fields before the crypto provider
      // dependencies are initialised.
      reset();
      SBCryptoProviderDependencies.getInstance().ensureInitialization();
   }

}
