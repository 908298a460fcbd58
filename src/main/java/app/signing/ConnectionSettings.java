/*
 * Keeps a snapshot of one SSL/TLS connection's negotiated parameters, together with descriptive
 * data (id, title, position, host names, times) and two lists of timestamped client and server
 * items. loadFromConnectionInfo fills the handshake fields from a library connection-info object.
 * reset returns most fields to empty defaults, and copyFrom takes another instance's values.
 * getVersionName turns the stored version code into a display string. Both constructors run reset
 * first, so fields are defined before any load.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBBufferUtils;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSignatureAlgorithm;

public final class ConnectionSettings extends AssignableObject {
   public String cipherSuiteName;
   public TSBEncryptAlgorithm encryptAlgorithm;
   public TSBKeyExchangeAlgorithm keyExchangeAlgorithm;
   public TSBSignatureAlgorithm signatureAlgorithm;
   public TSBDigestAlgorithm digestAlgorithm;
   /**
    * Protocol version code; getVersionName names 1, 2, 4, 8, 16 and 32, reset stores 4, and a load
    * with null info stores 1.
    */
   public short version;
   public boolean exportable;
   public int symmetricKeyBits;
   public int publicKeyBits;
   public int keyExchangeKeyBits;
   public int symmetricBlockSize;
   public boolean aeadCipher;
   /**
    * Set through SBBufferUtils.cloneArray or Utils.cloneBytes in loads and copies rather than by
    * plain assignment.
    */
   public byte[] sessionId;
   public boolean resumedSession;
   public boolean connectionEstablished;
   public boolean pfsCipher;
   public boolean clientAuthenticated;
   public boolean encrypted;
   public boolean serverAuthenticated;
   public boolean secureConnection;
   public String namedCurveName;
   public String label;
   /**
    * bufferSize and sequenceNumber are set only by copyFrom in this class; reset and
    * loadFromConnectionInfo leave them unchanged.
    */
   public int bufferSize;
   public int sequenceNumber;
   public long startTime;
   public long endTime;
   public String hostName;
   public String serverName;
   public long uniqueId;
   public String title;
   public int position;
   /**
    * Both item lists stay null until the first add call, and neither reset nor copyFrom touches
    * them.
    */
   public ArrayList clientItems;
   public ArrayList serverItems;

   public ConnectionSettings() {
      this.reset();
   }

   @Override
   public final void copyFrom(AssignableObject other) {
      ConnectionSettings source = null;
      if(other instanceof ConnectionSettings) {
         source = (ConnectionSettings)other;
      } else {
         Utils.throwInvalidObjectType();
      }

      this.cipherSuiteName = source.cipherSuiteName;
      this.encryptAlgorithm = source.encryptAlgorithm;
      this.keyExchangeAlgorithm = source.keyExchangeAlgorithm;
      this.signatureAlgorithm = source.signatureAlgorithm;
      this.digestAlgorithm = source.digestAlgorithm;
      this.version = (short)source.version;
      this.exportable = source.exportable;
      this.symmetricKeyBits = source.symmetricKeyBits;
      this.publicKeyBits = source.publicKeyBits;
      this.keyExchangeKeyBits = source.keyExchangeKeyBits;
      this.symmetricBlockSize = source.symmetricBlockSize;
      this.aeadCipher = source.aeadCipher;
      // Only sessionId goes through a helper; strings and enum values are plain assignments, so
      // both objects refer to the same instances.
      this.sessionId = Utils.cloneBytes(source.sessionId);
      this.resumedSession = source.resumedSession;
      this.connectionEstablished = source.connectionEstablished;
      this.pfsCipher = source.pfsCipher;
      this.clientAuthenticated = source.clientAuthenticated;
      this.encrypted = source.encrypted;
      this.serverAuthenticated = source.serverAuthenticated;
      this.secureConnection = source.secureConnection;
      this.namedCurveName = source.namedCurveName;
      this.label = source.label;
      this.bufferSize = source.bufferSize;
      this.sequenceNumber = source.sequenceNumber;
      this.startTime = source.startTime;
      this.endTime = source.endTime;
      this.hostName = source.hostName;
      this.serverName = source.serverName;
      this.uniqueId = source.uniqueId;
      this.title = source.title;
      this.position = source.position;
   }

   /**
    * Sets algorithms to their NULL members and version to 4, which getVersionName shows as TLS 1.
    * bufferSize, sequenceNumber and both item lists keep their values.
    */
   public final void reset() {
      this.encryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
      this.keyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
      this.signatureAlgorithm = TSBSignatureAlgorithm.saNull;
      this.digestAlgorithm = TSBDigestAlgorithm.daNULL;
      this.version = (short)4;
      this.label = "";
      this.cipherSuiteName = "";
      this.namedCurveName = "";
      this.hostName = "";
      this.exportable = false;
      this.symmetricKeyBits = 0;
      this.publicKeyBits = 0;
      this.keyExchangeKeyBits = 0;
      this.symmetricBlockSize = 0;
      this.aeadCipher = false;
      this.sessionId = Utils.resizeBytes(0, (byte[])null);
      this.resumedSession = false;
      this.connectionEstablished = false;
      this.pfsCipher = false;
      this.clientAuthenticated = false;
      this.encrypted = false;
      this.serverAuthenticated = false;
      this.secureConnection = false;
      this.startTime = 0L;
      this.endTime = 0L;
      this.hostName = "";
      this.serverName = "";
      this.uniqueId = 0L;
      this.title = "";
      this.position = 0;
   }

   public ConnectionSettings(long uniqueId, int position, String title) {
      this.reset();
      this.uniqueId = uniqueId;
      this.title = title;
      this.position = position;
   }

   /**
    * Appends in call order; java.util.ArrayList accepts duplicates and null, so both are stored as
    * given.
    */
   public final void addClientItem(Timestamped item) {
      if(this.clientItems == null) {
         this.clientItems = new ArrayList();
      }

      this.clientItems.add(item);
   }

   /**
    * With null info the handshake fields are cleared, uniqueId is zeroed and version becomes 1
    * (shown as SSL 2), not the 4 that reset uses. Neither branch touches label, title, hostName,
    * serverName, encrypted or the times.
    */
   public final void loadFromConnectionInfo(TElSSLConnectionInfo info) {
      String curveName = "";

      try {
         if(info != null) {
            this.cipherSuiteName = info.getCipherSuiteName();
            this.encryptAlgorithm = info.getEncryptionAlgorithm();
            this.keyExchangeAlgorithm = info.getKeyExchangeAlgorithm();
            this.signatureAlgorithm = info.getSignatureAlgorithm();
            this.digestAlgorithm = info.getDigestAlgorithm();
            this.version = (short)((short)info.getVersion());
            this.exportable = info.getExportable();
            this.symmetricKeyBits = info.getSymmetricKeyBits();
            this.publicKeyBits = info.getPublicKeyBits();
            this.keyExchangeKeyBits = info.getKeyExchangeKeyBits();
            this.symmetricBlockSize = info.getSymmetricBlockSize();
            this.aeadCipher = info.getAEADCipher();
            this.sessionId = SBBufferUtils.cloneArray(SBBufferUtils.cloneArray(info.getSessionID()));
            this.resumedSession = info.getResumedSession();
            this.connectionEstablished = info.getConnectionEstablished();
            this.pfsCipher = info.getPFSCipher();
            this.clientAuthenticated = info.getClientAuthenticated();
            this.serverAuthenticated = info.getServerAuthenticated();
            this.secureConnection = info.getSecureConnection();
            curveName = info.getNamedECCurveName();
         } else {
            this.uniqueId = 0L;
            this.cipherSuiteName = "";
            this.encryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
            this.keyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
            this.signatureAlgorithm = TSBSignatureAlgorithm.saNull;
            this.digestAlgorithm = TSBDigestAlgorithm.daNULL;
            this.version = (short)((short)1);
            this.exportable = false;
            this.symmetricKeyBits = 0;
            this.publicKeyBits = 0;
            this.keyExchangeKeyBits = 0;
            this.symmetricBlockSize = 0;
            this.aeadCipher = false;
            this.sessionId = SBBufferUtils.cloneArray(Utils.resizeBytes(0, (byte[])null));
            this.resumedSession = false;
            this.connectionEstablished = false;
            this.pfsCipher = false;
            this.clientAuthenticated = false;
            this.serverAuthenticated = false;
            this.secureConnection = false;
         }

         // The curve name is written only after every getter has succeeded. If a getter throws,
         // the catch swallows it: fields read before the failure keep their new values, and
         // namedCurveName keeps its old one.
         this.namedCurveName = curveName;
      } catch (Throwable ex) {
         // Errors while reading the connection info are ignored
      }
   }

   public final void addServerItem(Timestamped item) {
      if(this.serverItems == null) {
         this.serverItems = new ArrayList();
      }

      this.serverItems.add(item);
   }

   /**
    * Works through offset = version - 1: 1 gives SSL 2, 2 gives SSL 3, 4 gives TLS 1, 8 TLS 1.1,
    * 16 TLS 1.2 and 32 TLS 1.3. Any other code, such as 0 or 64, falls through to TLS 1.2.
    */
   public final String getVersionName() {
      short versionCode = this.version;
      int offset = versionCode - 1;
      if(offset == 0) {
         return "SSL 2";
      } else if(offset == 1) {
         return "SSL 3";
      } else if(offset != 3 && versionCode != 1) {
         if(versionCode == 2) {
            return "SSL 3";
         } else if(versionCode == 4) {
            return "TLS 1";
         } else if(versionCode == 8) {
            return "TLS 1.1";
         } else if(versionCode == 16) {
            return "TLS 1.2";
         } else {
            return versionCode == 32?"TLS 1.3":"TLS 1.2";
         }
      } else {
         return "TLS 1";
      }
   }
}
