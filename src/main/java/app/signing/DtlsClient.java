/*
 * Runs a DTLS client over a UDP-style socket and forwards its handshake, certificate, PSK, SRTP
 * and error events to an optional listener. connect builds the socket and DTLS engine, applies
 * settings, then pumps the handshake by calling dataAvailable whenever the socket can receive.
 * After the handshake, readData and readPlainData drive the same pump. The engine's callbacks pull
 * datagrams through tsbReceiveEventCallback, push records through tsbSendEventCallback, and append
 * decrypted or plain payloads to growable buffers that the read methods drain into lastRead. A
 * non-null dtlsClient marks a live connection; reset nulls it so connect can run again.
 */
package app.signing;

import obnorix.Base.EElSocketError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBSocket;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.SSL.Client.TElDTLSClient;
import obnorix.SSL.Client.TSBCertificateNeededExEvent;
import obnorix.SSL.Client.TSBCertificateStatusEvent;
import obnorix.SSL.Client.TSBClientKeyNeededEvent;
import obnorix.SSL.Client.TSBPlainDataEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSL.Client.TSBSSLCloseSessionEvent;
import obnorix.SSL.Client.TSBSSLInitSessionEvent;
import obnorix.SSL.Client.TSBSSLOpenSessionEvent;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLRemoteSignEvent;
import app.crypto.support.DestructibleObject;

public final class DtlsClient extends TlsClientEventHandler implements TSBDataEvent.Callback, TSBErrorEvent.Callback, TSBReceiveEvent.Callback, TSBSendEvent.Callback, TSBPlainDataEvent.Callback {
   /**
    * Non-null only between a successful start of connect and reset; connect refuses to run while
    * it is set.
    */
   public TElDTLSClient dtlsClient;
   /**
    * Set only when the constructor's sync object implements TlsClientListener; every event
    * forwarder checks it for null first.
    */
   public TlsClientListener listener;
   public TElSocket socket;
   /**
    * Bytes served to the engine before the socket is read again; tsbReceiveEventCallback consumes
    * them from the front.
    */
   public byte[] pendingRecvData;
   /**
    * Set in onExtensionsReceived when both sides agreed on SRTP, and read by onCiphersNegotiated
    * to decide whether to export key material.
    */
   public boolean srtpEnabled;
   public int datagramSize;
   public boolean splitLongData;
   public int retransmitInterval;
   public int srtpMasterKeyLen;
   public int srtpMasterSaltLen;
   /**
    * Becomes true on the first fatal error event and decides how shutdown closes the engine and
    * socket; only initDefaults sets it back to false, reset does not.
    */
   public boolean fatalError;
   /**
    * Decrypted application data; the array length is capacity and recvBufferLength is the number
    * of valid bytes at its start.
    */
   public byte[] recvBuffer;
   public int recvBufferLength;
   /**
    * Unprotected datagrams kept only in security mode 4; plainBufferLength counts the valid
    * prefix.
    */
   public byte[] plainBuffer;
   public int plainBufferLength;
   /**
    * Cleared by the receive callback when a socket read returns zero bytes, which ends the read
    * loops early.
    */
   public boolean dataPending;
   /**
    * Output of the last readData or readPlainData call; null when nothing was available.
    */
   public byte[] lastRead;

   @Override
   public final void setProperty(String name, String value) {
      // Names are matched case-insensitively; unknown names fall through to the base handler.
      if (ValueUtils.equalsIgnoreCaseNullable(name, "DatagramSize")) {
         try {
            // A parse failure is replaced by a formatted "Invalid Int32" error. The field is
            // stored first so the value also applies to the next connect, then pushed into a live
            // engine if there is one.
            this.datagramSize = (int)ValueUtils.parseLongValue(value);
         } catch (Throwable e) {
            ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
         }
         TElDTLSClient client = this.dtlsClient;
         if (client != null) {
            client.setDatagramSize(this.datagramSize);
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SplitLongData")) {
         this.splitLongData = TypeConverter.parseBoolean(value);
         TElDTLSClient client = this.dtlsClient;
         if (client != null) {
            client.setSplitLongData(this.splitLongData);
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "RetransmissionInterval")) {
         try {
            this.retransmitInterval = (int)ValueUtils.parseLongValue(value);
         } catch (Throwable e) {
            ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
         }
         TElDTLSClient client = this.dtlsClient;
         if (client != null) {
            // Zero disables the retransmission timer; any other value becomes the timer value and
            // enables it, the same rule connect applies.
            if (this.retransmitInterval == 0) {
               client.setUseRetransmissionTimer(false);
            } else {
               client.setTimerValue(this.retransmitInterval);
               this.dtlsClient.setUseRetransmissionTimer(true);
            }
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SrtpMasterKeyLen")) {
         try {
            // The SRTP lengths are only stored; they take effect when onCiphersNegotiated sizes
            // the exported key material.
            this.srtpMasterKeyLen = (int)ValueUtils.parseLongValue(value);
         } catch (Throwable e) {
            ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SrtpMasterSaltLen")) {
         try {
            this.srtpMasterSaltLen = (int)ValueUtils.parseLongValue(value);
         } catch (Throwable e) {
            ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
         }
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public final String getProperty(String name) {
      // MaxDataSize is read-only and comes from the live engine, reporting 0 when not connected;
      // SplitLongData is rendered as "True" or "False".
      return ValueUtils.equalsIgnoreCaseNullable(name, "DatagramSize") ? Long.toString((long)this.datagramSize) : (ValueUtils.equalsIgnoreCaseNullable(name, "MaxDataSize") ? Long.toString(this.dtlsClient == null ? 0L : (long)this.dtlsClient.getMaxDataSize()) : (ValueUtils.equalsIgnoreCaseNullable(name, "SplitLongData") ? (this.splitLongData ? "True" : "False") : (ValueUtils.equalsIgnoreCaseNullable(name, "RetransmissionInterval") ? Long.toString((long)this.retransmitInterval) : (ValueUtils.equalsIgnoreCaseNullable(name, "SrtpMasterKeyLen") ? Long.toString((long)this.srtpMasterKeyLen) : (ValueUtils.equalsIgnoreCaseNullable(name, "SrtpMasterSaltLen") ? Long.toString((long)this.srtpMasterSaltLen) : super.getProperty(name))))));
   }

   public DtlsClient(Object sync, Object older) {
      super(sync, older);
      // The sync object doubles as the listener when it implements the listener interface;
      // otherwise events are dropped.
      if (sync instanceof TlsClientListener) {
         this.listener = (TlsClientListener)sync;
      }

      this.dtlsClient = null;
      // Byte counters are registered in the shared CrestCallbacks before initDefaults, which also
      // calls shutdown; that call does nothing here because dtlsClient was just set to null.
      CrestCallbacks.setBytesSentCounter(new BytesSentCounter(this));
      CrestCallbacks.setBytesReceivedCounter(new DtlsBytesReceivedCounter(this));
      this.initDefaults();
   }

   public final void connect(String host, int port) {
      // Preconditions: a non-empty host and no existing connection, each reported with its own
      // error code.
      if (ValueUtils.isNullOrEmpty(host)) {
         ValueUtils.throwHexError(1048577, "No address specified");
      }

      if (this.dtlsClient != null) {
         ValueUtils.throwHexError(1048579, "The component is already connected");
      }

      // Buffers and SRTP state from any earlier session are cleared before a new engine is
      // created.
      this.recvBuffer = null;
      this.dataPending = false;
      this.recvBufferLength = 0;
      this.plainBufferLength = 0;
      this.srtpEnabled = false;
      this.socket = new TElSocket();
      this.socket.setSocketType(1);
      this.socket.setAddress(host);
      this.socket.setPort(port);
      this.dtlsClient = new TElDTLSClient();
      TElDTLSClient dtls = this.dtlsClient;
      // Engine options are copied from fields so values set through setProperty before connecting
      // take effect.
      this.dtlsClient.setAutoAdjustTimerValue(false);
      this.dtlsClient.setDatagramSize(this.datagramSize);
      this.dtlsClient.setSplitLongData(this.splitLongData);
      // Plain, unprotected data is accepted only in security mode 4, matching the buffering rule
      // in tsbPlainDataEventCallback.
      this.dtlsClient.setAllowPlainData(this.sessionConfig.mode == 4);
      if (this.retransmitInterval == 0) {
         this.dtlsClient.setUseRetransmissionTimer(false);
      } else {
         this.dtlsClient.setTimerValue(this.retransmitInterval);
         this.dtlsClient.setUseRetransmissionTimer(true);
      }

      // All engine events are routed back to this object; the handshake events go to the base
      // handler and the data, error, receive and send events to the callbacks below.
      dtls.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
      dtls.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
      dtls.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
      dtls.setOnKeyNeeded(new TSBClientKeyNeededEvent(this));
      dtls.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
      dtls.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this));
      dtls.setOnInitSession(new TSBSSLInitSessionEvent(this));
      dtls.setOnOpenSession(new TSBSSLOpenSessionEvent(this));
      dtls.setOnCloseSession(new TSBSSLCloseSessionEvent(this));
      dtls.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this));
      dtls.setOnCertificateStatus(new TSBCertificateStatusEvent(this));
      this.dtlsClient.setOnData(new TSBDataEvent(this));
      this.dtlsClient.setOnPlainData(new TSBPlainDataEvent(this));
      this.dtlsClient.setOnError(new TSBErrorEvent(this));
      this.dtlsClient.setOnReceive(new TSBReceiveEvent(this));
      this.dtlsClient.setOnSend(new TSBSendEvent(this));
      TElSocket socket = this.socket;
      SslConfigurator.applySslSettings(dtls, this.sessionConfig);
      // DNS and local binding settings are applied only when a DNS configuration exists.
      if (this.dnsConfig != null) {
         SocketSettings.assignServers(socket.getDNS().getServers(), this.dnsConfig.dnsServers);
         socket.getDNS().setPort((short)this.dnsConfig.dnsPort);
         socket.getDNS().setQueryTimeout(this.dnsConfig.dnsQueryTimeout);
         socket.getDNS().setTotalTimeout(this.dnsConfig.dnsTotalTimeout);
         int dnsMode = this.dnsConfig.dnsMode;
         // dnsMode 1 turns the resolver off; modes 2 and 3 turn it on, and mode 3 additionally
         // enables its security flag with a different allowed-status mask.
         if (dnsMode == 1) {
            socket.getDNS().setEnabled(false);
         } else if (dnsMode == 2 || dnsMode == 3) {
            socket.getDNS().setEnabled(true);
            if (dnsMode == 3) {
               socket.getDNS().setAllowStatuses((byte)8);
               socket.getDNS().setUseSecurity(true);
            } else {
               socket.getDNS().setAllowStatuses((byte)11);
               socket.getDNS().setUseSecurity(false);
            }

            // Static rules: 0 clears them, 1 uses the configured rule set, 2 uses the shared
            // static DNS manager; other values leave the resolver unchanged.
            int rulesMode = this.dnsConfig.dnsStaticRulesMode;
            if (rulesMode == 0) {
               socket.getDNS().setStaticRules(null);
            } else if (rulesMode == 1) {
               socket.getDNS().setStaticRules(this.dnsConfig.dnsStaticRules);
            } else if (rulesMode == 2) {
               socket.getDNS().setStaticRules(SBSocket.staticDNSManager());
            }
         }

         socket.getOutgoingLocalBinding().setLocalIntfAddress(this.dnsConfig.localAddress);
         socket.getOutgoingLocalBinding().setPort(this.dnsConfig.localPort);
         socket.setIncomingSpeedLimit(this.dnsConfig.incomingSpeedLimit);
         socket.setOutgoingSpeedLimit(this.dnsConfig.outgoingSpeedLimit);
         socket.setUseIPv6(this.dnsConfig.useIPv6);
      }

      // Remote signing mode 2 selects certificate index 0 and installs the remote-sign handler;
      // any other mode sets the index to -1 and installs none.
      if (this.tlsSettings.mode == 2) {
         dtls.getRemoteSigningParams().setCertificateIndex(0);
         dtls.setOnRemoteSign(new TSBSSLRemoteSignEvent(this));
      } else {
         dtls.getRemoteSigningParams().setCertificateIndex(-1);
      }

      // Certificate validation state is cleared so the new handshake starts from the first
      // certificate.
      this.certCursor = -1;
      this.validatedCertBuffer.clearElements();
      dtls.setClientCertStorage(this.clientCertStorage);
      this.flushCertStorages();
      // The DTLS layer is enabled only for security modes 0, 3 and 4; in other modes reconnect can
      // enable it later.
      dtls.setEnabled(this.sessionConfig.mode == 0 || this.sessionConfig.mode == 3 || this.sessionConfig.mode == 4);
      // Interception hooks receive the socket and engine after configuration but before binding,
      // so they can still change settings.
      this.fireIntercept(0, "DTLSClient.BeforeConnect.Socket", socket);
      this.fireIntercept(0, "DTLSClient.BeforeConnect.Client", this.dtlsClient);

      try {
         this.socket.bind(true);
         int configuredTimeout = this.dnsConfig.timeout;
         int timeout;
         // A configured timeout of 0 is passed to canReceive as -1; any other value is passed
         // unchanged.
         if (configuredTimeout == 0) {
            timeout = -1;
         } else {
            timeout = configuredTimeout;
         }

         // A cached session is resumed only when resumption is configured and the engine reports
         // it can resume; otherwise a full handshake starts.
         if (this.sessionConfig.resumable && this.dtlsClient.getCanResume()) {
            this.dtlsClient.resume();
         } else {
            this.dtlsClient.open();
         }

         // The handshake is driven synchronously: each readable datagram is handed to the engine
         // until it reports active, and one wait that ends without data aborts with a timeout.
         while(!this.dtlsClient.getActive()) {
            if (this.socket.canReceive(timeout)) {
               this.dtlsClient.dataAvailable();
            } else {
               throw new EElSocketError(96270, "Connection timeout");
            }
         }

         CrestCallbacks.setConnectionInfo(this.dtlsClient.getConnectionInfo());
         this.fireIntercept(0, "DTLSClient.AfterConnect.Socket", socket);
         this.fireIntercept(0, "DTLSClient.AfterConnect.Client", this.dtlsClient);
      } catch (Exception e) {
         this.dtlsClient.close(true);
         this.socket.close(true);
         this.reset();
         CodeUtils.throwWithMessage(e, "Connection failed");
      }
   }

   public final void reconnect() {
      // Acts only when the DTLS layer is disabled, as in modes other than 0, 3 and 4; it enables
      // the layer and runs a fresh handshake over the existing socket. Requires a prior successful
      // connect.
      if (!this.dtlsClient.getEnabled()) {
         try {
            this.dtlsClient.close(true);
            this.dtlsClient.setEnabled(true);
            this.dtlsClient.open();
            // Same timeout mapping and handshake loop as connect, but a failure here does not
            // reset the connection.
            int timeout = this.dnsConfig.timeout == 0 ? -1 : this.dnsConfig.timeout;

            while(!this.dtlsClient.getActive()) {
               if (this.socket.canReceive(timeout)) {
                  this.dtlsClient.dataAvailable();
               } else {
                  throw new EElSocketError(96270, "Connection timeout");
               }
            }

            CrestCallbacks.setConnectionInfo(this.dtlsClient.getConnectionInfo());
         } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "TLS connection error");
         }
      }
   }

   public final void shutdown() {
      if (this.dtlsClient != null) {
         try {
            try {
               // The fatal-error flag is passed to both close calls, so a session that saw a fatal
               // error closes with that flag set.
               this.dtlsClient.close(this.fatalError);
               this.socket.close(this.fatalError);
            } catch (Exception e) {
               CodeUtils.throwWrapped(e);
            }
         } finally {
            // reset runs in finally, so the client counts as disconnected even when closing
            // throws.
            this.reset();
         }
      }
   }

   public final void readData(int requestedSize, boolean wait) {
      // Reading requires an active engine; otherwise a "not connected" error is raised.
      if (this.dtlsClient != null && this.dtlsClient.getActive()) {
         this.lastRead = null;

         try {
            // dataPending is set before pumping; the receive callback clears it when a socket read
            // yields no bytes, which stops the loop.
            this.dataPending = true;
            int timeout;
            // Waiting reads use the configured timeout (0 mapped to -1); non-waiting reads poll
            // with 0.
            if (wait) {
               timeout = this.dnsConfig.timeout;
               if (timeout == 0) {
                  timeout = -1;
               }
            } else {
               timeout = 0;
            }

            // Keeps pumping until enough bytes are buffered. Without wait it stops once any data
            // is buffered. Example: requestedSize 100 with 40 bytes buffered loops only when wait
            // is true.
            while(requestedSize > this.recvBufferLength && this.dataPending && this.dtlsClient != null && (wait || this.recvBufferLength <= 0)) {
               if (this.socket.canReceive(timeout)) {
                  this.dtlsClient.dataAvailable();
               } else {
                  // Without wait, an empty poll leaves the loop quietly and clears dataPending;
                  // with wait, it raises a connection timeout.
                  if (!wait || this.recvBufferLength >= requestedSize) {
                     this.dataPending = wait;
                     break;
                  }

                  throw new EElSocketError(96270, "Connection timeout");
               }
            }

            if (this.recvBufferLength != 0) {
               // Example: 100 requested, 250 buffered: the first 100 bytes go to lastRead and the
               // remaining 150 move to the front. In this branch bytesRead equals requestedSize,
               // so subtracting either gives the same length.
               int bytesRead = SBUtils.min(requestedSize, this.recvBufferLength);
               this.lastRead = SBStrUtils.sbCopy(this.recvBuffer, 0, bytesRead);
               if (bytesRead == this.recvBufferLength) {
                  this.recvBufferLength = 0;
               } else {
                  SBBufferUtils.sbMove(this.recvBuffer, bytesRead, this.recvBuffer, 0, this.recvBufferLength - requestedSize);
                  this.recvBufferLength -= requestedSize;
               }
            }
         } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to receive data");
         }
      } else {
         ValueUtils.throwHexError(1048579, "The client is not connected");
      }

   }

   public final void readPlainData(int requestedSize, boolean wait) {
      // Unlike readData, this still works after the engine becomes inactive while plain bytes
      // remain buffered.
      if (this.dtlsClient != null && (this.dtlsClient.getActive() || this.plainBufferLength != 0)) {
         this.lastRead = null;

         try {
            this.dataPending = true;
            int timeout;
            if (wait) {
               timeout = this.dnsConfig.timeout;
               if (timeout == 0) {
                  timeout = -1;
               }
            } else {
               timeout = 0;
            }

            // Same pumping rules as readData, applied to plainBufferLength.
            while(requestedSize > this.plainBufferLength && this.dataPending && (wait || this.plainBufferLength <= 0) && this.dtlsClient != null) {
               if (this.socket.canReceive(timeout)) {
                  this.dtlsClient.dataAvailable();
               } else {
                  if (!wait || this.plainBufferLength >= requestedSize) {
                     this.dataPending = wait;
                     break;
                  }

                  throw new EElSocketError(96270, "Connection timeout");
               }
            }

            if (this.plainBufferLength != 0) {
               int bytesRead = SBUtils.min(requestedSize, this.plainBufferLength);
               // Returns up to requestedSize bytes from the front of plainBuffer and shifts the
               // rest down, as in readData.
               this.lastRead = ValueUtils.copyRange(this.plainBuffer, 0, bytesRead);
               if (bytesRead == this.plainBufferLength) {
                  this.plainBufferLength = 0;
               } else {
                  System.arraycopy(this.plainBuffer, bytesRead, this.plainBuffer, 0, this.plainBufferLength - requestedSize);
                  this.plainBufferLength -= requestedSize;
               }
            }
         } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to receive data");
         }
      } else {
         ValueUtils.throwHexError(1048579, "The client is not connected");
      }

   }

   public final void reset() {
      // Returns the object to its disconnected state; clearing dtlsClient is what lets connect run
      // again.
      this.lastRead = null;
      this.recvBuffer = null;
      this.plainBuffer = ValueUtils.resizeBytes(0, null);
      this.dataPending = false;
      this.recvBufferLength = 0;
      this.plainBufferLength = 0;
      this.srtpEnabled = false;
      this.validatedCertBuffer.reset();
      this.validatedCertBuffer.clearElements();
      // Handlers registered in the shared CrestCallbacks are removed together with per-session
      // data.
      CrestCallbacks.clearHandlers();
      this.clearSessionData();
      this.dtlsClient = null;
      this.socket = null;
   }

   @Override
   public final void resetSettings() throws ClassNotFoundException {
      // The base settings are restored first, then this class's DTLS defaults, which also close
      // any open connection.
      super.resetSettings();
      this.initDefaults();
   }

   public final void initDefaults() {
      // Defaults: security mode 4 with session reuse, a 10000 timeout, 1500-byte datagrams, no
      // retransmission timer, split long data, and SRTP key and salt lengths of 16 and 14.
      this.sessionConfig.setSecurityMode(4);
      this.sessionConfig.reuseSession = true;
      this.dnsConfig.timeout = 10000;
      this.datagramSize = 1500;
      this.fatalError = false;
      this.retransmitInterval = 0;
      this.splitLongData = true;
      this.srtpEnabled = false;
      this.srtpMasterKeyLen = 16;
      this.srtpMasterSaltLen = 14;
      this.plainBuffer = ValueUtils.resizeBytes(0, null);

      try {
         // Closing any previous connection is best effort so that resetting settings cannot fail
         // because of it.
         this.shutdown();
      } catch (Throwable e) {
         // errors while closing a previous connection are ignored
      }

   }

   @Override
   public final void endSession(String cipher) {
      if (this.listener != null) {
         this.listener.fireTLSShutdown(cipher);
      }

   }

   @Override
   public final void tsbDataEventCallback(DestructibleObject source, byte[] data) {
      // Appends decrypted data to recvBuffer, growing it to twice the incoming size plus the bytes
      // held. Example: empty buffer with 100 bytes in gives capacity 200; 150 more needs 250, so
      // capacity becomes 2*150+100 = 400.
      int inSize = data != null ? data.length : 0;
      int curSize = this.recvBuffer != null ? this.recvBuffer.length : 0;
      if (curSize < this.recvBufferLength + inSize) {
         this.recvBuffer = ValueUtils.resizeBytes(2 * inSize + this.recvBufferLength, this.recvBuffer);
      }

      SBBufferUtils.sbMove(data, 0, this.recvBuffer, this.recvBufferLength, inSize);
      this.recvBufferLength += inSize;
   }

   @Override
   public final void tsbErrorEventCallback(DestructibleObject source, int errorCode, boolean fatal, boolean remote) {
      // Fatal errors stay recorded after the callback; non-fatal ones are only forwarded.
      if (fatal) {
         this.fatalError = true;
      }

      if (this.listener != null) {
         this.listener.fireError(errorCode, fatal, remote, "");
      }

   }

   @Override
   public final void tsbPlainDataEventCallback(DestructibleObject source, byte[] data) {
      // Plain datagrams are buffered only in security mode 4 and dropped otherwise; growth follows
      // the same doubling rule as tsbDataEventCallback.
      if (this.sessionConfig.mode == 4) {
         int inSize = data != null ? data.length : 0;
         int curSize = this.plainBuffer != null ? this.plainBuffer.length : 0;
         if (curSize < this.plainBufferLength + inSize) {
            this.plainBuffer = ValueUtils.resizeBytes(2 * inSize + this.plainBufferLength, this.plainBuffer);
         }

         SBBufferUtils.sbMove(data, 0, this.plainBuffer, this.plainBufferLength, inSize);
         this.plainBufferLength += inSize;
      }
   }

   @Override
   public final void tsbReceiveEventCallback(DestructibleObject source, byte[] buff, int buffSize, TSBInteger bytesReceived) {
      TSBString remoteHost = new TSBString();
      TSBInteger remotePort = new TSBInteger();
      if (this.pendingRecvData != null && this.pendingRecvData.length > 0) {
         // Queued bytes are served first, up to buffSize. Example: 1000 queued with buffSize 600
         // copies 600 and keeps the remaining 400 for the next call.
         bytesReceived.value = SBUtils.min(buffSize, this.pendingRecvData != null ? this.pendingRecvData.length : 0);
         if (bytesReceived.value > 0) {
            SBBufferUtils.sbMove(this.pendingRecvData, 0, buff, 0, bytesReceived.value);
            this.pendingRecvData = ValueUtils.copyRange(this.pendingRecvData, bytesReceived.value, (this.pendingRecvData != null ? this.pendingRecvData.length : 0) - bytesReceived.value);
         }
      } else {
         try {
            bytesReceived.value = 0;
            remoteHost.value = "";
            remotePort.value = 0;
            // A non-zero result code becomes a socket error; a zero-length read clears dataPending
            // so the read loops end.
            int result = this.socket.receiveFrom(buff, buffSize, bytesReceived, remoteHost, remotePort);
            if (result != 0) {
               throw new EElSocketError(result, "Failed to receive data");
            }

            this.dataPending = bytesReceived.value != 0;
         } catch (Exception e) {
            CodeUtils.throwWrapped(e);
         }
      }

   }

   @Override
   public final void tsbSendEventCallback(DestructibleObject source, byte[] buff) {
      int buffSize = buff != null ? buff.length : 0;

      for(int leftToWrite = buffSize; leftToWrite > 0;) {
         try {
            // Writability is checked only when the configured timeout is positive; with 0 the send
            // is attempted directly.
            if (this.dnsConfig.timeout > 0 && !this.socket.canSend(this.dnsConfig.timeout)) {
               throw new EElSocketError(96270, "Connection timeout");
            }

            int[] sent = new int[]{0};
            // Each send starts at offset buffSize - leftToWrite. Example: a 1200-byte record where
            // the first send writes 1000 sends the last 200 from offset 1000.
            int result = this.socket.sendTo(buff, buffSize - leftToWrite, leftToWrite, sent, this.socket.getAddress(), (short)this.socket.getPort(), this.dnsConfig.timeout);
            if (result != 0) {
               throw new EElSocketError(result, "Failed to send data");
            }

            leftToWrite -= ValueUtils.firstInt(sent);
         } catch (Exception e) {
            CodeUtils.throwWrapped(e);
         }
      }

   }

   @Override
   public final void applyClientKeyHint(String hint, String identity) {
      if (this.listener != null) {
         this.listener.fireTLSPSK(hint, identity);
      }

   }

   @Override
   public final void handleSessionEstablished(String version, String suite, String clientRandom, byte[] sessionID, boolean[] success) {
      if (this.listener != null) {
         this.listener.fireTLSEstablished(version, suite, clientRandom, sessionID, success);
      }

   }

   @Override
   public final void handleRemoteSignResult(String dataHash, String algorithm, String signProtocol, String[] response) {
      if (this.listener != null) {
         this.listener.fireExternalSign("", dataHash, algorithm, signProtocol, response);
      }

   }

   @Override
   public final void validateChain(String subject, String issuer, boolean[] result) {
      if (this.listener != null) {
         this.listener.fireTLSCertValidate(subject, issuer, result);
      }

   }

   @Override
   public final void prepareSession(String cipher, boolean[] skip) {
      if (this.listener != null) {
         this.listener.fireTLSHandshake(cipher, skip);
      }

   }

   @Override
   public final void logEvent(String format, String eventInfo) {
      if (this.listener != null) {
         this.listener.fireNotification("TLSExtensions.PreSharedIdentityHint", eventInfo);
      }

   }

   @Override
   public final void setOcspStatus(String ocspResponses, String baseOcspStatus) {
      // Builds "responses;status", with a missing part left empty. Example: "R" and "good" give
      // "R;good"; a null first argument gives ";good".
      if (this.listener != null) {
         String delim = ";";
         if (ocspResponses != null) {
            delim = ocspResponses + delim;
         }

         String status = baseOcspStatus == null ? delim : delim + baseOcspStatus;
         this.listener.fireNotification("TLSExtensions.CertificateStatus", status);
      }

   }

   @Override
   public final void saveSessionData(String sessionID, String sessionData) {
      if (this.listener != null) {
         this.listener.fireTLSCertNeeded(sessionID, sessionData);
      }

   }

   @Override
   public final void onExtensionsReceived(DestructibleObject sender, TSBSSLExtensionDisposition disposition) {
      // Only extensions from ServerHello are examined; other dispositions are ignored.
      if (disposition == TSBSSLExtensionDisposition.tedServerHello) {
         String hint = this.dtlsClient.getPeerExtensions().getPSKIdentityHint();
         if (!ValueUtils.isNullOrEmpty(hint)) {
            // The PSK identity hint is stored in a shared static field even without a listener,
            // then announced as a notification and a PSK event carrying the remote host.
            CrestCallbacks.sharedIdentityHint = hint;
            if (this.listener != null) {
               this.listener.fireNotification("TLSExtensions.PreSharedIdentityHint", hint);
               this.listener.fireTLSPSK(this.dtlsClient.getRemoteHost(), hint);
            }
         }

         // SRTP counts as negotiated only if this side enabled it, the peer echoed it, and the
         // peer listed at least one protection profile; otherwise srtpEnabled is cleared.
         if (this.dtlsClient.getExtensions().getUseSRTP().getEnabled() && this.dtlsClient.getPeerExtensions().getUseSRTP().getEnabled() && this.dtlsClient.getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles() != null && this.dtlsClient.getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles().length > 0) {
            this.srtpEnabled = true;
            // Only the peer's first protection profile is reported. When an MKI is present the
            // notification becomes "profile:MKI", with the MKI bytes converted to a string.
            String profile = SBSSLCommon.getSRTPProfileNameByID(this.dtlsClient.getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles()[0]);
            if (this.dtlsClient.getPeerExtensions().getUseSRTP().getSrtpMKI() != null && this.dtlsClient.getPeerExtensions().getUseSRTP().getSrtpMKI().length > 0) {
               profile = profile == null ? ":" : profile + ":";
               byte[] mki = this.dtlsClient.getPeerExtensions().getUseSRTP().getSrtpMKI();
               byte[] mkiForLength = this.dtlsClient.getPeerExtensions().getUseSRTP().getSrtpMKI();
               int lenSRTPMKI = mkiForLength != null ? mkiForLength.length : 0;
               String srtpMKI = SBBufferUtils.binaryToString(mki, 0, lenSRTPMKI);
               if (srtpMKI != null) {
                  profile = profile + srtpMKI;
               }
            }

            if (this.listener != null) {
               this.listener.fireNotification("TLSExtensions.SRTP", profile);
            }
         } else {
            this.srtpEnabled = false;
         }
      }

   }

   @Override
   public final void onCiphersNegotiated(DestructibleObject sender) {
      if (this.srtpEnabled) {
         // Exports two keys and two salts, one of each per direction. With the defaults 16 and 14
         // that is 2*(16+14) = 60 bytes, exported with the DTLS-SRTP label and an empty context.
         int overallSize = 2 * (this.srtpMasterKeyLen + this.srtpMasterSaltLen);
         byte[] label = SBStrUtils.strToUTF8("EXTRACTOR-dtls_srtp");
         byte[] masterKeyMaterial = this.dtlsClient.generateExporter(label, SBUtils.emptyArray(), overallSize);
         if (this.listener != null) {
            int materialLength = masterKeyMaterial != null ? masterKeyMaterial.length : 0;
            // The exported material reaches the listener only as a hex-string notification;
            // nothing else here keeps it.
            this.listener.fireNotification("SRTPKeyMaterial", ValueUtils.toHex(masterKeyMaterial, materialLength));
         }
      }

   }
}
