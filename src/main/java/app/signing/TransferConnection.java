/*
 * Wraps a TElSimpleSSLClient as a TLS transport, and the rest of the class works through that
 * client. The constructor and reset5 build the client with createClient, connect configures and
 * opens it, and receive reads from it into receivedData. getTlsExtensions and getTlsPeerExtensions
 * render the client's own and the server's extension state as semicolon-separated text such as
 * "ems;cas(...);". The remaining overrides turn SSL callbacks into SecurityEventListener events,
 * and they do so only when the owner passed to the constructor implements that interface.
 */
package app.signing;

import obnorix.Base.EElSocketError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.SSL.Client.TElSSLClient;
import obnorix.SSL.Client.TElSimpleSSLClient;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLFragmentLength;
import app.crypto.support.DestructibleObject;

public final class TransferConnection extends TlsClientEventHandler implements TSBErrorEvent.Callback {

    /**
     * Set only in the constructor, and only when the owner is a SecurityEventListener. While it is
     * null, every forwarding method below does nothing.
     */
    public SecurityEventListener listener;

    // transport wraps a TLS connection
    public TElSimpleSSLClient client;
    /**
     * Result of the most recent receive call. It is replaced at the start of every call, so a
     * non-blocking call with no data pending, or a call that fails, does not leave bytes from an
     * earlier read in place.
     */
    public byte[] receivedData;

    /**
     * Receives raw data from the tunnel into {@link #receivedData}.
     *
     * @param maxBytes   Bytes count limit to receive.
     * @param isBlocking Whether to wait for incoming data.
     */
    public final void receive(final int maxBytes, final boolean isBlocking) {
        // Carries the buffer limit into receiveData, and its value afterwards is used as the
        // number of bytes to keep.
        final TSBInteger received = new TSBInteger();
        receivedData = ValueUtils.resizeBytes(0, (byte[])null);
        byte[] encodedBytes = ValueUtils.resizeBytes(maxBytes, (byte[])null);
        // For example, with maxBytes 4096 and 100 bytes arriving, the copy on the success path
        // keeps only the first 100 bytes of the buffer.
        received.value = maxBytes;
        try {
            // In non-blocking mode the client is read only when canReceive(0) reports data.
            // Otherwise the method returns with receivedData left as the value it was reset to.
            if (isBlocking || this.client.canReceive(0)) {
                this.client.receiveData(encodedBytes, received, isBlocking);
                receivedData = SBStrUtils.sbCopy(encodedBytes, 0, received.value);
            }
        } catch (EElSocketError e) {
            // Error code 96258 gets its own "Connection lost" message. The switch has no default,
            // so any other socket error code reaches the generic message below.
            switch(e.getErrorCode()) {
                case 96258:
                    // raise never returns
                    ErrorUtils.raise(e, "Connection lost");
                    throw null;
            }
            // Reached for every socket error code other than 96258.
            ErrorUtils.raise(e, "Failed to receive data");
            throw null;
        } catch (Exception e) {
            // Failures that are not socket errors are reported with the same generic message.
            ErrorUtils.raise(e, "Failed to receive data");
            throw null;
        }

    }

    /**
     * Builds a new client, registers this object's SSL event handlers on it, and routes its error
     * events to tsbErrorEventCallback. It is called from both the constructor and reset5, so a
     * reset replaces the client rather than reusing the old one.
     */
    public final void createClient() {
        client = new TElSimpleSSLClient();
        registerSslEvents(client);
        client.setOnError(new TSBErrorEvent(this));
    }

    public TransferConnection(final Object owner, final Object context) {
        // The owner and context go to the base handler. The owner is also kept here as the
        // listener when its type allows.
        super(owner, context);
        if (owner instanceof SecurityEventListener) {
            listener = (SecurityEventListener)owner;
        }

        // The client is built only after both CrestCallbacks handlers wrapping this object have
        // been registered.
        client = null;
        CrestCallbacks.registerFirst(new PrimaryEventHandler(this));
        CrestCallbacks.registerSecond(new SecondaryEventHandler(this));
        createClient();
    }

    /**
     * Resets the base state first and then replaces the client, so the next connect uses a client
     * that createClient has freshly set up.
     */
    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        createClient();
    }

    /**
     * Stores the text in sessionConfig.alpnProtocols and applies it to the underlying client.
     * getTlsExtensions returns this stored text unchanged whenever it is not empty.
     */
    @Override
    public final void setTlsExtensions(String value) {
        sessionConfig.alpnProtocols = value;
        SslConfigurator.applyExtensions(client.getClient(), value);
    }

    /**
     * Returns the text stored by setTlsExtensions if there is any. Otherwise it builds a
     * description from the client's current extension settings, one entry per enabled extension,
     * each entry ending in ";".
     */
    @Override
    public final String getTlsExtensions() {
        String result = "";
        if (sessionConfig.alpnProtocols != null) {
            result = sessionConfig.alpnProtocols;
        }

        // From here on the text is rebuilt from the client. Entries are appended in a fixed order:
        // mfl, srvname, stateless, ems, pskmodes, srtp, appproto, certstatus and cas.
        if (result.length() == 0) {
            result = "";
            final TElSSLClient sslClient = client.getClient();
            // Collects certificate authority names for the cas entry. It starts empty so that a
            // zero-count list still yields "cas();".
            String cas = "";

            String value;
            // The configured maximum fragment length maps to one of four sizes, for example
            // "mfl(1024);". A missing or unrecognised length gives "mfl(UNK);".
            if (sslClient.getExtensions().getMaxFragmentLength().getEnabled()) {
                value = "";
                final TSBSSLFragmentLength fl = sslClient.getExtensions().getMaxFragmentLength().getMaxLength();
                if (fl != null) {
                    if (fl == TSBSSLFragmentLength.fl512) {
                        value = "mfl(512);";
                    } else if (fl == TSBSSLFragmentLength.fl1024) {
                        value = "mfl(1024);";
                    } else if (fl == TSBSSLFragmentLength.fl2048) {
                        value = "mfl(2048);";
                    } else if (fl == TSBSSLFragmentLength.fl4096) {
                        value = "mfl(4096);";
                    } else {
                        value = "mfl(UNK);";
                    }
                } else {
                    value = "mfl(UNK);";
                }

                // This is always the first entry, so it replaces the empty result instead of being
                // added to it.
                result = "".concat(value);
            }

            // Server names are joined with single spaces, for example names "a" and "b" give
            // "srvname(a b);". With a count of zero the value stays null and the entry is
            // "srvname();".
            if (sslClient.getExtensions().getServerName().getEnabled()) {
                value = null;
                int count = sslClient.getExtensions().getServerName().getCount();
                if (count - 1 >= 0) {
                    int index = 0;

                    do {
                        // While the text gathered so far is null or empty, the next name replaces
                        // it. So names "" and "b" give "b", not " b".
                        if (ValueUtils.isNullOrEmpty(value)) {
                            value = sslClient.getExtensions().getServerName().getName(index).getName();
                        } else {
                            String separated = " ";
                            if (value != null) {
                                separated = value.concat(" ");
                            }

                            String name = sslClient.getExtensions().getServerName().getName(index).getName();
                            if (name == null) {
                                value = separated;
                            } else {
                                value = separated.concat(name);
                            }
                        }
                    } while(++index != count);
                }

                String prefix = "srvname(";
                if (result != null) {
                    prefix = result.concat("srvname(");
                }

                if (value == null) {
                    value = prefix;
                } else {
                    value = prefix.concat(value);
                }

                result = value.concat(");");
            }

            // Flag-only extensions add a bare keyword with no parentheses.
            if (sslClient.getExtensions().getStatelessTLS()) {
                if (result == null) {
                    result = "stateless;";
                } else {
                    result = result.concat("stateless;");
                }
            }

            if (sslClient.getExtensions().getExtendedMasterSecret().getEnabled()) {
                if (result == null) {
                    result = "ems;";
                } else {
                    result = result.concat("ems;");
                }
            }

            // PSK exchange modes are joined with ":" only when both are set, giving
            // "pskmodes(pskonly:pskwithdhe);". With neither set the entry is "pskmodes();".
            if (sslClient.getExtensions().getPSKExchangeModes().getEnabled()) {
                value = "";
                if (sslClient.getExtensions().getPSKExchangeModes().getPSKOnly()) {
                    value = value.concat("pskonly");
                }

                if (sslClient.getExtensions().getPSKExchangeModes().getPSKWithDHE()) {
                    if (value != null && value.length() > 0) {
                        value = value.concat(":");
                    }

                    if (value == null) {
                        value = "pskwithdhe";
                    } else {
                        value = value.concat("pskwithdhe");
                    }
                }

                String prefix = "pskmodes(";
                if (result != null) {
                    prefix = result.concat("pskmodes(");
                }

                if (value == null) {
                    value = prefix;
                } else {
                    value = prefix.concat(value);
                }

                result = value.concat(");");
            }

            // SRTP protection profiles are listed by name, each followed by ":", including the
            // last one. The MKI text is then appended directly, so profiles P1 and P2 with an MKI
            // give "srtp(P1:P2:<MKI text>);".
            if (sslClient.getExtensions().getUseSRTP().getEnabled()) {
                int profileCount = 0;
                int[] profiles = sslClient.getExtensions().getUseSRTP().getSrtpProtectionProfiles();
                if (profiles != null) {
                    profileCount = profiles.length;
                }

                value = "";
                if (profileCount - 1 >= 0) {
                    int index = 0;

                    do {
                        // The profile array is fetched again on each pass. profileCount, taken
                        // from the first fetch, bounds the loop.
                        String profileName = SBSSLCommon.getSRTPProfileNameByID(sslClient.getExtensions().getUseSRTP().getSrtpProtectionProfiles()[index]);
                        if (value == null) {
                            value = profileName;
                        } else if (profileName != null) {
                            value = value.concat(profileName);
                        }

                        if (value == null) {
                            value = ":";
                        } else {
                            value = value.concat(":");
                        }
                    } while(++index != profileCount);
                }

                byte[] mki = sslClient.getExtensions().getUseSRTP().getSrtpMKI();
                // The MKI is added only when it is non-empty, and ValueUtils.toHex is given its
                // length.
                if (mki != null && mki.length > 0) {
                    byte[] mkiData = sslClient.getExtensions().getUseSRTP().getSrtpMKI();
                    byte[] mkiForLength = sslClient.getExtensions().getUseSRTP().getSrtpMKI();
                    String hex = ValueUtils.toHex(mkiData, mkiForLength != null ? mkiForLength.length : 0);
                    if (value == null) {
                        value = hex;
                    } else {
                        value = value.concat(hex);
                    }
                }

                String prefix = "srtp(";
                if (result != null) {
                    prefix = result.concat("srtp(");
                }

                if (value == null) {
                    value = prefix;
                } else {
                    value = prefix.concat(value);
                }

                result = value.concat(");");
            }

            // ALPN protocol names are decoded from UTF-8 and joined with ":", with no separator
            // after the last one.
            if (sslClient.getExtensions().getAppLayerProtocolNegotiation().getEnabled()) {
                value = "";
                int count = sslClient.getExtensions().getAppLayerProtocolNegotiation().getProtocolList().getCount();
                if (count - 1 >= 0) {
                    int index = 0;

                    do {
                        // A name that fails to decode is skipped, but its separator is still
                        // added. So "h2", an undecodable item and "http/1.1" give "h2::http/1.1".
                        try {
                            String protocol = SBStrUtils.utf8ToStr(sslClient.getExtensions().getAppLayerProtocolNegotiation().getProtocolList().getItem(index));
                            if (value == null) {
                                value = protocol;
                            } else if (protocol != null) {
                                value = value.concat(protocol);
                            }
                        } catch (Throwable ignored) {
                            // protocol names that cannot be decoded are skipped
                        }

                        if (index != sslClient.getExtensions().getAppLayerProtocolNegotiation().getProtocolList().getCount() - 1) {
                            if (value == null) {
                                value = ":";
                            } else {
                                value = value.concat(":");
                            }
                        }
                    } while(++index != count);
                }

                String prefix = "appproto(";
                if (result != null) {
                    prefix = result.concat("appproto(");
                }

                if (value == null) {
                    value = prefix;
                } else {
                    value = prefix.concat(value);
                }

                result = value.concat(");");
            }

            // Only whether certificate status is enabled is reported here, with no response data.
            // The peer version below lists the OCSP responses.
            if (sslClient.getExtensions().getCertificateStatus().getEnabled()) {
                if (result == null) {
                    result = "certstatus;";
                } else {
                    result = result.concat("certstatus;");
                }
            }

            // Authority distinguished names are joined with "|", with no separator after the last
            // one, for example "cas(DN1|DN2);".
            if (sslClient.getExtensions().getCertificateAuthorities().getEnabled()) {
                int count = sslClient.getExtensions().getCertificateAuthorities().getCount();
                if (count - 1 >= 0) {
                    int index = 0;

                    do {
                        String dn = sslClient.getExtensions().getCertificateAuthorities().getAuthorities(index).saveToDNString();
                        if (cas == null) {
                            cas = dn;
                        } else if (dn != null) {
                            cas = cas.concat(dn);
                        }

                        if (index != sslClient.getExtensions().getCertificateAuthorities().getCount() - 1) {
                            if (cas == null) {
                                cas = "|";
                            } else {
                                cas = cas.concat("|");
                            }
                        }
                    } while(++index != count);
                }

                String prefix = "cas(";
                if (result != null) {
                    prefix = result.concat("cas(");
                }

                if (cas == null) {
                    cas = prefix;
                } else {
                    cas = prefix.concat(cas);
                }

                result = cas.concat(");");
            }

            // The substring step is applied only to non-empty text. If nothing is stored and no
            // extension is enabled, the method returns the empty string.
            if (result != null && result.length() > 0) {
                result = SBStrUtils.stringSubstring(result, 1, result.length() - 1);
            }
        }

        return result;
    }

    /**
     * Describes the extensions the server sent, using the same entry format as getTlsExtensions.
     * There is no stored override here: the text is always built from the client's peer
     * extensions, in a fixed order from ecpoints through oidfilters.
     */
    @Override
    public final String getTlsPeerExtensions() {
        String result = "";
        final TElSSLClient sslClient = client.getClient();
        String value;
        if (sslClient.getPeerExtensions().getECPoints().getEnabled()) {
            result = result.concat("ecpoints;");
        }

        if (sslClient.getPeerExtensions().getRenegotiationInfo().getEnabled()) {
            if (result == null) {
                result = "reninfo;";
            } else {
                result = result.concat("reninfo;");
            }
        }

        // The peer's maximum fragment length is rendered in the same shape as the client's own,
        // for example "mfl(2048);", or "mfl(UNK);" when it is missing or unrecognised.
        if (sslClient.getPeerExtensions().getMaxFragmentLength().getEnabled()) {
            final TSBSSLFragmentLength fl = sslClient.getPeerExtensions().getMaxFragmentLength().getMaxLength();
            if (fl != null) {
                if (fl == TSBSSLFragmentLength.fl512) {
                    value = "512";
                } else if (fl == TSBSSLFragmentLength.fl1024) {
                    value = "1024";
                } else if (fl == TSBSSLFragmentLength.fl2048) {
                    value = "2048";
                } else if (fl == TSBSSLFragmentLength.fl4096) {
                    value = "4096";
                } else {
                    value = "UNK";
                }
            } else {
                value = "UNK";
            }

            String prefix = "mfl(";
            if (result != null) {
                prefix = result.concat("mfl(");
            }

            String withLength;
            if (prefix == null) {
                withLength = value;
            } else {
                withLength = prefix.concat(value);
            }

            if (withLength == null) {
                result = ");";
            } else {
                result = withLength.concat(");");
            }
        }

        if (sslClient.getPeerExtensions().getStrictCertRequest()) {
            if (result == null) {
                result = "strictcert;";
            } else {
                result = result.concat("strictcert;");
            }
        }

        if (sslClient.getPeerExtensions().getPreSharedKey().getEnabled()) {
            if (result == null) {
                result = "psk;";
            } else {
                result = result.concat("psk;");
            }
        }

        if (sslClient.getPeerExtensions().getKeyShare().getEnabled()) {
            if (result == null) {
                result = "keyshare;";
            } else {
                result = result.concat("keyshare;");
            }
        }

        // The server's certificate authority names are joined with "|". The value starts as null,
        // so a zero count gives "cas();".
        if (sslClient.getPeerExtensions().getCertificateAuthorities().getEnabled()) {
            value = null;
            int count = sslClient.getPeerExtensions().getCertificateAuthorities().getCount();
            if (count - 1 >= 0) {
                int index = 0;

                do {
                    String dn = sslClient.getPeerExtensions().getCertificateAuthorities().getAuthorities(index).saveToDNString();
                    if (value == null) {
                        value = dn;
                    } else if (dn != null) {
                        value = value.concat(dn);
                    }

                    if (index != sslClient.getPeerExtensions().getCertificateAuthorities().getCount() - 1) {
                        if (value == null) {
                            value = "|";
                        } else {
                            value = value.concat("|");
                        }
                    }
                } while(++index != count);
            }

            String prefix = "cas(";
            if (result != null) {
                prefix = result.concat("cas(");
            }

            if (value == null) {
                value = prefix;
            } else {
                value = prefix.concat(value);
            }

            result = value.concat(");");
        }

        // Each OCSP response the server sent is converted to text with
        // SBBufferUtils.binaryToString, and the results are joined with ":" inside
        // "certstatus(...);". With no responses the entry is "certstatus();".
        if (sslClient.getPeerExtensions().getCertificateStatus().getEnabled()) {
            value = "";
            int count = sslClient.getPeerExtensions().getCertificateStatus().getOCSPResponseCount();
            if (count - 1 >= 0) {
                int index = 0;

                do {
                    String response = SBBufferUtils.binaryToString(sslClient.getPeerExtensions().getCertificateStatus().getOCSPResponses(index));
                    if (value == null) {
                        value = response;
                    } else if (response != null) {
                        value = value.concat(response);
                    }

                    if (index != sslClient.getPeerExtensions().getCertificateStatus().getOCSPResponseCount() - 1) {
                        if (value == null) {
                            value = ":";
                        } else {
                            value = value.concat(":");
                        }
                    }
                } while(++index != count);
            }

            String prefix = "certstatus(";
            if (result != null) {
                prefix = result.concat("certstatus(");
            }

            if (value == null) {
                value = prefix;
            } else {
                value = prefix.concat(value);
            }

            result = value.concat(");");
        }

        if (sslClient.getPeerExtensions().getTruncatedHMAC().getEnabled()) {
            if (result == null) {
                result = "trunchmac;";
            } else {
                result = result.concat("trunchmac;");
            }
        }

        if (sslClient.getPeerExtensions().getECCurves().getEnabled()) {
            if (result == null) {
                result = "eccurves;";
            } else {
                result = result.concat("eccurves;");
            }
        }

        if (sslClient.getPeerExtensions().getStatelessTLS()) {
            if (result == null) {
                result = "stateless;";
            } else {
                result = result.concat("stateless;");
            }
        }

        if (sslClient.getPeerExtensions().getCertHashTypes().getEnabled()) {
            if (result == null) {
                result = "hashtypes;";
            } else {
                result = result.concat("hashtypes;");
            }
        }

        if (sslClient.getPeerExtensions().getHeartbeat().getEnabled()) {
            if (result == null) {
                result = "heartbeat;";
            } else {
                result = result.concat("heartbeat;");
            }
        }

        if (sslClient.getPeerExtensions().getSignatureAlgorithms().getEnabled()) {
            if (result == null) {
                result = "sigalgs;";
            } else {
                result = result.concat("sigalgs;");
            }
        }

        if (sslClient.getPeerExtensions().getSRP().getEnabled()) {
            if (result == null) {
                result = "srp;";
            } else {
                result = result.concat("srp;");
            }
        }

        if (sslClient.getPeerExtensions().getExtendedMasterSecret().getEnabled()) {
            if (result == null) {
                result = "ems;";
            } else {
                result = result.concat("ems;");
            }
        }

        if (sslClient.getPeerExtensions().getSupportedVersions().getEnabled()) {
            if (result == null) {
                result = "versions;";
            } else {
                result = result.concat("versions;");
            }
        }

        if (sslClient.getPeerExtensions().getCookie().getEnabled()) {
            if (result == null) {
                result = "cookie;";
            } else {
                result = result.concat("cookie;");
            }
        }

        if (sslClient.getPeerExtensions().getAppLayerProtocolNegotiation().getEnabled()) {
            if (result == null) {
                result = "appproto;";
            } else {
                result = result.concat("appproto;");
            }
        }

        if (sslClient.getPeerExtensions().getOIDFilters().getEnabled()) {
            if (result == null) {
                result = "oidfilters;";
            } else {
                result = result.concat("oidfilters;");
            }
        }

        // The same trailing step as in getTlsExtensions, skipped when no peer extension is
        // enabled, so the result is then the empty string.
        if (result != null && result.length() > 0) {
            result = SBStrUtils.stringSubstring(result, 1, result.length() - 1);
        }

        return result;
    }

    /**
     * Opens the TLS connection.
     *
     * @param address       Address to connect to.
     * @param port          Port to connect to.
     */
    public final void connect(final String address, final int port) {
        // An empty or null address is rejected with error 1048577 before the client is touched.
        if (ValueUtils.isNullOrEmpty(address)) {
            // throwHexError never returns
            ValueUtils.throwHexError(1048577, "No address specified");
            throw null;
        }

        // Certificate storages are flushed and the client is configured on every connect, before
        // the session is opened.
        flushCertStorages();
        configureClient(this.client);
        SslConfigBase sessionConfig = super.sessionConfig;
        // A protocolMode of 0 is replaced by 3 and written back to sessionConfig, so later calls
        // see 3.
        if (sessionConfig.protocolMode == 0) {
            sessionConfig.protocolMode = 3;
        }

        // Mode 1 turns the client's enabled setting off, and any other mode turns it on. For
        // example, mode 0 becomes 3 above, which leaves the client enabled.
        client.setEnabled(sessionConfig.protocolMode != 1);
        // Observers get the client through notifyStage before any address or port is set.
        notifyStage(0, "TLSClient.BeforeOpenSession.TLSClient", client);

        try {
            client.setAddress(address);
            client.setPort(port);
            client.open();
            // Only when info.flags is 3 are the web tunnel response headers and body copied into
            // info after opening.
            if (info.flags == 3) {
                info.algorithm = client.getWebTunnelResponseHeaders().getText();
                info.value = client.getWebTunnelResponseBody();
            }

            // The connection info is recorded only after open returns without an exception.
            CrestCallbacks.recordConnection(client.getConnectionInfo());
        } catch (Exception e) {
            // Any exception from setting the address or port, opening, or recording is reported as
            // "Connection failed".
            ErrorUtils.raise(e, "Connection failed");
            throw null;
        }
    }

    /**
     * Acts only on extensions from the ServerHello. A non-empty PSK identity hint there is kept in
     * CrestCallbacks.pskIdentityHint, and it is stored even when there is no listener.
     */
    @Override
    public final void onExtensionsReceived(final DestructibleObject sender, final TSBSSLExtensionDisposition disposition) {
        if (disposition == TSBSSLExtensionDisposition.tedServerHello) {
            final TElCustomSSLExtensions peerExtensions = client.getPeerExtensions();
            final String pskIdentityHint = (peerExtensions instanceof TElServerSSLExtensions ? (TElServerSSLExtensions)peerExtensions : null).getPSKIdentityHint();
            if (!ValueUtils.isNullOrEmpty(pskIdentityHint)) {
                CrestCallbacks.pskIdentityHint = pskIdentityHint;
                if (listener != null) {
                    // The listener gets both a notification and a TLS PSK event naming the
                    // sender's remote endpoint.
                    listener.fireNotification("TLSExtensions.PreSharedIdentityHint", pskIdentityHint);
                    listener.fireTLSPSK(ConnectionInfo.getRemoteEndpoint(sender), pskIdentityHint);
                }
            }
        }

    }

    /**
     * Forwards the client's error code and its fatal and remote flags with an empty message.
     * createClient registers this method as the client's error handler.
     */
    @Override
    public final void tsbErrorEventCallback(final DestructibleObject sender, final int errorCode, final boolean fatal, final boolean remote) {
        if (listener != null) {
            listener.fireError(errorCode, fatal, remote, "");
        }

    }

    /**
     * Passes the identity and hint straight to fireTLSPSK.
     */
    @Override
    public final void applyClientKeyHint(final String identity, final String hint) {
        if (listener != null) {
            listener.fireTLSPSK(identity, hint);
        }

    }

    /**
     * The source argument is not used. The hint is sent under the same notification key that
     * onExtensionsReceived uses.
     */
    @Override
    public final void logEvent(final String source, final String hint) {
        if (listener != null) {
            listener.fireNotification("TLSExtensions.PreSharedIdentityHint", hint);
        }

    }

    /**
     * Passes the issuer and serial to the listener's fireTLSCertNeeded.
     */
    @Override
    public final void saveSessionData(final String issuer, final String serial) {
        if (listener != null) {
            listener.fireTLSCertNeeded(issuer, serial);
        }

    }

    /**
     * The abort array is passed through unchanged, so whatever the listener writes into it is what
     * the caller sees.
     */
    @Override
    public final void handleSessionEstablished(final String host, final String address, final String cipherSuite, final byte[] data, final boolean[] abort) {
        if (listener != null) {
            listener.fireTLSEstablished(host, address, cipherSuite, data, abort);
        }

    }

    /**
     * The first argument of fireExternalSign is always empty here. signedData is the array in
     * which the listener can return its result.
     */
    @Override
    public final void handleRemoteSignResult(final String operation, final String hashAlgorithm, final String data, final String[] signedData) {
        if (listener != null) {
            listener.fireExternalSign("", operation, hashAlgorithm, data, signedData);
        }

    }

    @Override
    public final void endSession(final String message) {
        if (listener != null) {
            listener.fireTLSShutdown(message);
        }

    }

    /**
     * The accept array is passed through, so the listener's decision reaches the caller.
     */
    @Override
    public final void validateChain(final String address, final String details, final boolean[] accept) {
        if (listener != null) {
            listener.fireTLSCertValidate(address, details, accept);
        }

    }

    /**
     * The listener can set the abort array's element to influence the handshake caller.
     */
    @Override
    public final void prepareSession(final String address, final boolean[] abort) {
        if (listener != null) {
            listener.fireTLSHandshake(address, abort);
        }

    }

    @Override
    public final void setProperty(final String name, final String value) {
        super.setProperty(name, value);
    }

    @Override
    public final String getProperty(final String name) {
        return super.getProperty(name);
    }

    /**
     * Sends the name and value joined by ";" under "TLSExtensions.CertificateStatus". For example,
     * name "a" and value "b" give "a;b". A null name gives ";b" and a null value gives "a;".
     * Nothing is built when there is no listener.
     */
    @Override
    public final void setOcspStatus(String name, String value) {
        if (this.listener != null) {
            String tmp = ";";
            if (name != null) {
                tmp = name.concat(";");
            }

            if (value == null) {
                value = tmp;
            } else {
                value = tmp.concat(value);
            }

            this.listener.fireNotification("TLSExtensions.CertificateStatus", value);
        }
    }
}
