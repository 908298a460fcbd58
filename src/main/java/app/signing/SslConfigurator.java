/*
 * Configures ObnoRix socket and TLS clients from setting objects and from short command strings.
 * applyClientSettings first calls applyConnectionSettings for DNS, socket and proxy options, then
 * writes TLS settings. It then hands the cipher suite, curve and extension strings to
 * applyCipherSuites, applyEcCurves and applyExtensions. applySslSettings does only the TLS part,
 * on a bare TElSSLClient. The string parsers share one grammar: items are split on ';' (commas
 * also work for suites and curves), and a leading '-' disables while '+' enables. Every value is
 * written straight into the client, so a later call overrides an earlier one.
 */
package app.signing;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBSocket;
import obnorix.Base.SBStrUtils;
import obnorix.SSL.Client.TElBaseSocketClient;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TElSSLClient;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.TSBSSLFragmentLength;

/**
 * Turns textual TLS, DNS and proxy settings into calls on ObnoRix socket and SSL clients.
 * All members are static.
 */
public abstract class SslConfigurator {
    /**
     * Scans SSLCipherSuiteNames from index 0 to 241, comparing with SBStrUtils.stringEquals with
     * its flag set to true. It returns the index of the first match, and 0 when none matches.
     */
    public static int findCipherSuite(String name) {
        int idx = 0;
        while (!SBStrUtils.stringEquals(name, SBSSLConstants.SSLCipherSuiteNames[idx], true)) {
            idx++;
            // The same 242 bound limits the suite loops in applyCipherSuites.
            if (idx == 242) {
                // Not found
                return 0;
            }
        }
        // Found
        return idx;
    }

    /**
     * Parses a list such as '+mfl(1024);-ems;*srvname(host)'. Each item is a prefix, a command
     * name and an optional argument in parentheses. '+' enables, '-' disables, '*' only applies
     * the argument, and an item with any other first character is skipped. Null or empty input
     * changes nothing. A malformed srtp or appproto item returns at once, so the items after it
     * are not applied.
     */
    public static void applyExtensions(TElSSLClient client, String extensions) {
        if ((extensions == null) || (extensions.length() == 0))
            return;

        String[] coll = SBStrUtils.stringSplit(extensions, ';', true);
        if (coll == null)
            return;

        for (String cmd : coll) {
            boolean enable, disable;
            enable = false;
            disable = false;

            if (cmd.charAt(0) == '-') {
                disable = true;
            } else if (cmd.charAt(0) == '+') {
                enable = true;
            } else if (cmd.charAt(0) != '*') {
                continue;
            }

            // SBStrUtils positions are 1-based here, so starting at 2 drops the prefix character.
            // Likewise parpos is the 1-based position of '(', and 0 when there is none.
            cmd = SBStrUtils.stringSubstring(cmd, 2);
            String args;
            int parpos = SBStrUtils.stringIndexOf(cmd, '(');

            // Trace for '+mfl(512)': after the prefix, cmd is 'mfl(512)' and parpos is 4. args
            // becomes '(512)', then '512)', then '512', and cmd becomes its first 3 characters,
            // 'mfl'. Without a closing parenthesis, args keeps everything after '('.
            if (parpos >= 1) {
                args = SBStrUtils.stringSubstring(cmd, parpos);

                if (SBStrUtils.stringStartsWith(args, "(")) {
                    args = SBStrUtils.stringSubstring(args, 2);
                }

                if (SBStrUtils.stringEndsWith(args, ")")) {
                    args = SBStrUtils.stringSubstring(args, 1, args.length() - 1);
                }

                cmd = SBStrUtils.stringSubstring(cmd, 1, parpos - 1);
            } else {
                args = "";
            }

            // Only the command name is lowered; args keep their original case.
            cmd = SBStrUtils.stringToLower(cmd);

            if (SBStrUtils.stringEquals(cmd, "mfl")) {
                if (enable) {
                    client.getExtensions().getMaxFragmentLength().setEnabled(true);
                } else if (disable) {
                    client.getExtensions().getMaxFragmentLength().setEnabled(false);
                }

                // '*mfl(2048)' changes only the length. Values other than 512, 1024, 2048 and 4096
                // are ignored and leave the previous length in place.
                if (args != null && args.length() > 0) {
                    if (SBStrUtils.stringEquals(args, "512")) {
                        client.getExtensions().getMaxFragmentLength().
                                setMaxLength(TSBSSLFragmentLength.fl512);
                    } else if (SBStrUtils.stringEquals(args, "1024")) {
                        client.getExtensions().getMaxFragmentLength().
                                setMaxLength(TSBSSLFragmentLength.fl1024);
                    } else if (SBStrUtils.stringEquals(args, "2048")) {
                        client.getExtensions().getMaxFragmentLength().
                                setMaxLength(TSBSSLFragmentLength.fl2048);
                    } else if (SBStrUtils.stringEquals(args, "4096")) {
                        client.getExtensions().getMaxFragmentLength().
                                setMaxLength(TSBSSLFragmentLength.fl4096);
                    }
                }
            } else if (SBStrUtils.stringEquals(cmd, "srvname")) {
                // Without a name, '+' or '*' clears the list and sets option bit 16, while '-'
                // clears the list and that bit. With a name, bit 16 is cleared and the extension
                // is switched on before the list is edited.
                if (ValueUtils.isNullOrEmpty(args)) {
                    client.getExtensions().getServerName().clear();
                    client.setOptions((short) (!disable ? client.getOptions() | 16 : client.getOptions() & ~16));
                } else {
                    client.setOptions((short) (client.getOptions() & ~16));
                    client.getExtensions().getServerName().setEnabled(true);

                    // '*srvname(host)' replaces the whole list with that one name, while
                    // '+srvname(host)' adds to it.
                    if (!enable && !disable) {
                        client.getExtensions().getServerName().clear();
                    }

                    if (!disable) {
                        int idx = -1;
                        int idx_max = client.getExtensions().getServerName().getCount();

                        for (int i = 0; i < idx_max; i++) {
                            if (SBStrUtils.stringEqualsIgnoreCase(client.getExtensions().getServerName().getName(i).getName(), args)) {
                                idx = i;
                                break;
                            }
                        }

                        // A name already present, compared case-insensitively, is not added a
                        // second time.
                        if (idx < 0) {
                            idx = client.getExtensions().getServerName().add();
                            client.getExtensions().getServerName().getName(idx).setName(args);
                        }
                    } else {
                        // '-srvname(host)' removes only the first case-insensitive match and
                        // leaves the extension enabled.
                        int idx = -1;
                        int idx_max = client.getExtensions().getServerName().getCount();

                        for (int i = 0; i < idx_max; i++) {
                            if (SBStrUtils.stringEqualsIgnoreCase(client.getExtensions().getServerName().getName(i).getName(), args)) {
                                idx = i;
                                break;
                            }
                        }

                        if (idx >= 0)
                            client.getExtensions().getServerName().remove(idx);
                    }
                }
            } else if (SBStrUtils.stringEquals(cmd, "stateless")) {
                // stateless, ems and certstatus change only on '+' or '-'; '*' leaves them as they
                // are.
                if (enable) {
                    client.getExtensions().setStatelessTLS(true);
                } else if (disable) {
                    client.getExtensions().setStatelessTLS(false);
                }
            } else if (SBStrUtils.stringEquals(cmd, "ems")) {
                if (enable) {
                    client.setUseExtendedMasterSecret(true);
                } else if (disable) {
                    client.setUseExtendedMasterSecret(false);
                }
            } else if (SBStrUtils.stringEquals(cmd, "pskmodes")) {
                // Both '+' and '*' enable PSK modes. With an argument, both mode flags are reset
                // and then only the modes named in it are set. For example,
                // '+pskmodes(pskwithdhe)' gives PSKOnly false and PSKWithDHE true. The >= 1 tests
                // read 1-based positions, where 0 means not found.
                if (!disable) {
                    client.getExtensions().getPSKExchangeModes().setEnabled(true);
                    if (args != null && args.length() > 0) {
                        client.getExtensions().getPSKExchangeModes().setPSKOnly(false);
                        client.getExtensions().getPSKExchangeModes().setPSKWithDHE(false);

                        if (SBStrUtils.stringIndexOf(args, "pskonly") >= 1)
                            client.getExtensions().getPSKExchangeModes().setPSKOnly(true);

                        if (SBStrUtils.stringIndexOf(args, "pskwithdhe") >= 1)
                            client.getExtensions().getPSKExchangeModes().setPSKWithDHE(true);
                    }
                } else if (disable) {
                    client.getExtensions().getPSKExchangeModes().setEnabled(false);
                }

            } else if (SBStrUtils.stringEquals(cmd, "srtp")) {
                // Only '+' configures SRTP; '-' and '*' both disable it. The argument is a
                // colon-separated list of profiles ending in a hex MKI, so at least two parts are
                // needed.
                if (enable) {
                    String[] profiles = SBStrUtils.stringSplit(args, ':', false);
                    // Returning here ends the whole method, so the items after this one are not
                    // applied.
                    if (profiles == null || profiles.length < 2)
                        return;

                    client.getExtensions().getUseSRTP().clear();
                    // the last item is the MKI, the rest are profiles
                    for (int i = 0; i < profiles.length - 1; i++) {
                        // Each part is matched by name against profile IDs 1, 2, 5 and 6,
                        // otherwise parsed as an integer. Text that is neither gives -1 and is
                        // skipped.
                        int profile = -1;
                        if (SBStrUtils.stringCompareIgnoreCase(profiles[i], SBSSLCommon.getSRTPProfileNameByID(1)) == 0)
                            profile = 1;
                        else if (SBStrUtils.stringCompareIgnoreCase(profiles[i], SBSSLCommon.getSRTPProfileNameByID(2)) == 0)
                            profile = 2;
                        else if (SBStrUtils.stringCompareIgnoreCase(profiles[i], SBSSLCommon.getSRTPProfileNameByID(5)) == 0)
                            profile = 5;
                        else if (SBStrUtils.stringCompareIgnoreCase(profiles[i], SBSSLCommon.getSRTPProfileNameByID(6)) == 0)
                            profile = 6;
                        else
                            profile = SBStrUtils.strToIntDef(profiles[i], -1);

                        if (profile != -1)
                            client.getExtensions().getUseSRTP().addProfile(profile);
                    }
                    // The MKI and the enabled flag are set even when no profile was recognised.
                    client.getExtensions().getUseSRTP().setSrtpMKI(ValueUtils.hexToBytes(profiles[profiles.length - 1]));
                    client.getExtensions().getUseSRTP().setEnabled(true);
                } else {
                    client.getExtensions().getUseSRTP().setEnabled(false);
                }

            } else if (SBStrUtils.stringEquals(cmd, "appproto")) {
                // Only '+' writes the protocol list, replacing it with each colon-separated name
                // as UTF-8 bytes, in the given order; '-' and '*' disable the extension.
                if (enable) {

                    String[] protocols = SBStrUtils.stringSplit(args, ':', false);
                    // As with srtp, an empty split result ends the whole method.
                    if (protocols == null || protocols.length < 1)
                        return;

                    client.getExtensions().getAppLayerProtocolNegotiation().clear();
                    for (int i = 0; i < protocols.length; i++) {
                        client.getExtensions().getAppLayerProtocolNegotiation().getProtocolList().add(SBStrUtils.strToUTF8(protocols[i]));
                    }
                    client.getExtensions().getAppLayerProtocolNegotiation().setEnabled(true);
                } else {
                    client.getExtensions().getAppLayerProtocolNegotiation().setEnabled(false);
                }
            } else if (SBStrUtils.stringEquals(cmd, "certstatus")) {
                if (enable) {
                    client.getExtensions().getCertificateStatus().setEnabled(true);
                } else if (disable) {
                    client.getExtensions().getCertificateStatus().setEnabled(false);
                }
            } else if (SBStrUtils.stringEquals(cmd, "cas")) {
                // Only '+' touches the authority list. '*cas(...)' does nothing, and '+cas'
                // without an argument only enables the extension and keeps the current list.
                if (enable) {

                    client.getExtensions().getCertificateAuthorities().setEnabled(true);

                    if (args != null && args.length() > 0) {
                        client.getExtensions().getCertificateAuthorities().clear();

                        // Authorities are separated by '|', and each one is a distinguished name
                        // given either as text or hex-encoded.
                        String[] casrc = SBStrUtils.stringSplit(args, '|', false);

                        for (int i = 0; i < (casrc != null ? casrc.length : 0); i++) {
                            {

                                byte[] caBytes = SBStrUtils.strToUTF8(casrc[i]);
                                // Hex input is decoded to bytes and then read as UTF-8; if that
                                // conversion throws, casrc[i] keeps its original text.
                                if (SBEncoding.isBase16Sequence(caBytes, 0, caBytes != null ? caBytes.length : 0)) {
                                    caBytes = SBEncoding.base16DecodeString(casrc[i]);
                                    try {
                                        casrc[i] = SBStrUtils.utf8ToStr(caBytes);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                            // The entry is added before parsing, so a name that fails to load is
                            // removed again rather than left as a blank authority.
                            int certsidx = client.getExtensions().getCertificateAuthorities().add();
                            try {
                                client.getExtensions().getCertificateAuthorities().getAuthorities(certsidx).loadFromDNString(casrc[i], true);
                            } catch (Throwable ignored) {
                                client.getExtensions().getCertificateAuthorities().remove(certsidx);
                            }
                        }
                    }
                } else if (disable) {
                    client.getExtensions().getCertificateAuthorities().setEnabled(false);
                }
            }
        }
    }

    /**
     * Copies NetworkSettings into the DNS resolver and socket options, then applies the proxy
     * settings; either argument may be null to leave that part untouched. For example,
     * network.proxyHost supplies the DNS server list and network.writeTimeout selects the DNS
     * mode.
     */
    public static void applyConnectionSettings(TElBaseSocketClient client, NetworkSettings network, ProxySettingsData proxy) {
        if (network != null) {
            NetworkSettings.splitInto(client.getDNS().getServers(), network.proxyHost);
            client.getDNS().setPort((short) (short) network.proxyPort);
            client.getDNS().setQueryTimeout(network.connectTimeout);
            client.getDNS().setTotalTimeout(network.readTimeout);
            // writeTimeout 1 turns DNS off. 2 turns it on with allow-status 11 and
            // setUseSecurity(false). 3 turns it on with allow-status 8 and setUseSecurity(true).
            // Any other value leaves the enabled state and static rules as they were.
            switch (network.writeTimeout) {
                case 1: {
                    client.getDNS().setEnabled(false);
                }
                break;

                case 2: {
                    client.getDNS().setEnabled(true);
                    client.getDNS().setAllowStatuses((byte) 11);
                    client.getDNS().setUseSecurity(false);

                    // dnsMode picks the static rules: 0 gives none, 1 the manager carried in
                    // network, and 2 the shared SBSocket.staticDNSManager(). Any other value keeps
                    // the current rules.
                    switch (network.dnsMode) {
                        case 0: {
                            client.getDNS().setStaticRules(null);
                        }
                        break;

                        case 1: {
                            client.getDNS().setStaticRules(network.dnsManager);
                        }
                        break;

                        case 2: {
                            client.getDNS().setStaticRules(SBSocket.staticDNSManager());
                        }
                        break;
                    }
                }
                break;

                case 3: {
                    client.getDNS().setEnabled(true);
                    client.getDNS().setAllowStatuses((byte) 8);
                    client.getDNS().setUseSecurity(true);

                    switch (network.dnsMode) {
                        case 0: {
                            client.getDNS().setStaticRules(null);
                        }
                        break;

                        case 1: {
                            client.getDNS().setStaticRules(network.dnsManager);
                        }
                        break;

                        case 2: {
                            client.getDNS().setStaticRules(SBSocket.staticDNSManager());
                        }
                        break;
                    }
                }
            }


            client.setSocketTimeout(network.timeout);
            client.setLocalAddress(network.host);
            client.setLocalPort(network.retries);
            client.setIncomingSpeedLimit(network.cacheTtl);
            client.setOutgoingSpeedLimit(network.maxConnections);
            client.setUseIPv6(network.useProxy);
        }

        if (proxy != null) {
            // Every SOCKS and web tunnel setting is reset first. So flags 0, 4, 5, 6 or any other
            // unlisted value leave the client with no proxy, and switching proxy kinds drops old
            // credentials.
            client.setUseSocks(false);
            client.setSocksUserCode("");
            client.setSocksPassword("");
            client.setSocksServer("");
            client.setSocksPort(0);
            client.setSocksAuthentication(0);
            client.setSocksUseIPv6(false);
            client.setUseWebTunneling(false);
            client.setWebTunnelUserId("");
            client.setWebTunnelPassword("");
            client.setWebTunnelAddress("");
            client.setWebTunnelPort(0);
            client.getWebTunnelRequestHeaders().setText("");
            client.getWebTunnelResponseHeaders().setText("");
            client.setWebTunnelAuthentication(0);

            switch (proxy.flags) {
                case 0: {
                    // No change
                }
                break;

                // Flags 1 and 2 both use SOCKS and differ only in the version written below: 0 for
                // flag 1 and 1 for flag 2.
                case 1:
                case 2: {
                    // Apply SOCKS4/SOCKS5
                    client.setUseSocks(true);

                    client.setSocksUserCode(proxy.subject);
                    client.setSocksPassword(proxy.issuer);

                    client.setSocksResolveAddress(false);


                    client.setSocksServer(proxy.name);
                    client.setSocksPort(proxy.type);
                    client.setSocksUseIPv6(proxy.critical);

                    // validity 0 or 1 is passed on as the SOCKS authentication. Any other value
                    // goes to ValueUtils.throwError, which is reached after SOCKS is switched on
                    // and its server and credentials are written.
                    switch (proxy.validity) {
                        case 0: {
                            client.setSocksAuthentication(0);
                        }
                        break;

                        case 1: {
                            client.setSocksAuthentication(1);
                        }
                        break;

                        default:
                            ValueUtils.throwError("The specified authentication type is not supported by SOCKS");
                    }

                    if (proxy.flags == 1) {
                        client.setSocksVersion(0);
                    } else {
                        client.setSocksVersion(1);
                    }
                }
                break;


                // The HTTP tunnel takes validity unchecked as its authentication value and
                // proxy.value as the request header text; response headers are cleared.
                case 3: {
                    // Apply HTTP
                    client.setUseWebTunneling(true);
                    client.setWebTunnelAddress(proxy.name);
                    client.setWebTunnelPassword(proxy.issuer);
                    client.setWebTunnelPort(proxy.type);
                    client.setWebTunnelUserId(proxy.subject);
                    client.getWebTunnelRequestHeaders().setText(proxy.value);
                    client.getWebTunnelResponseHeaders().setText("");
                    client.setWebTunnelAuthentication(proxy.validity);
                }
                break;

                case 4:
                case 5:
                case 6:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * Runs applyConnectionSettings, then applies the TLS settings when sslSettings is not null.
     * The cipher suite, curve and extension strings go to the inner TElSSLClient returned by
     * getClient(). configure runs before the other setters, so the preset is written first and
     * each later setter writes over it.
     */
    public static void applyClientSettings(TElCustomSimpleSSLClient client, NetworkSettings network, ProxySettingsData proxy, SslConfigBase sslSettings) {
        applyConnectionSettings(client, network, proxy);

        if (sslSettings != null) {
            client.configure(sslSettings.predefinedConfig);
            client.setVersions((short) sslSettings.versions);
            client.setUseSSLSessionResumption(sslSettings.useCompression);
            client.setForceResumeIfDestinationChanges(sslSettings.useExtendedMaster);
            client.setUseExtendedMasterSecret(sslSettings.useSni);
            client.setSSLOptions((short) sslSettings.options);
            client.setRenegotiationAttackPreventionMode(sslSettings.renegotiationMode);
            client.setAutoValidateCertificates(sslSettings.verifyPeer);

            applyCipherSuites(client.getClient(), sslSettings.cipherSuites);
            applyEcCurves(client.getClient(), sslSettings.ecCurves);

            // alpnProtocols is parsed with the applyExtensions command grammar, so it can carry
            // any of those commands; an empty string skips this step.
            if (sslSettings.alpnProtocols != null && sslSettings.alpnProtocols.length() > 0)
                applyExtensions(client.getClient(), sslSettings.alpnProtocols);

            client.setTLSSessionGroup(sslSettings.serverName);
            client.setTLSSessionLifetime(sslSettings.timeout);
        }
    }

    /**
     * Enables or disables suites by name from a list separated by ';' or ','. A '+' or '-' prefix
     * picks the state, and no prefix means enable. Each enabled named suite gets a priority
     * counting down from 10000 in list order. So '-all,+A,+B' disables every suite, then enables A
     * at 10000 and B at 9999. Unknown names are ignored.
     */
    public static void applyCipherSuites(TElSSLClient client, String ciphersuites) {
        ciphersuites = SBStrUtils.stringReplace(ciphersuites, ",", ";");

        String[] coll = SBStrUtils.stringSplit(ciphersuites, ';', true);
        if (coll == null)
            return;
        int priority = 10000;

        for (String cmd : coll) {
            boolean enable = true;

            if (cmd.charAt(0) == '-') {
                enable = false;
            }

            if (cmd.charAt(0) == '-' || cmd.charAt(0) == '+') {
                cmd = SBStrUtils.stringRemove(cmd, 1, 1);
            }

            // 'all' is compared case-sensitively and sets every index from 0 to 241 without
            // touching priorities; the named lookup below still runs for it.
            if (cmd != null && cmd.equals("all")) {
                for (int i = 0; i < 242; i++) {
                    client.setCipherSuite((short) i, enable);
                }
            }

            for (int i = 0; i < 242; i++) {
                if (SBStrUtils.stringEquals(cmd, SBSSLConstants.SSLCipherSuiteNames[i], true)) {
                    client.setCipherSuite((short) i, enable);

                    // Disabling a suite does not use up a priority value.
                    if (enable) {
                        client.setCipherSuitePriority((short) i, priority);
                        priority--;
                    }

                    break;
                }
            }
        }
    }

    /**
     * Does the same TLS setup as applyClientSettings, but on a bare TElSSLClient. Options go
     * through setOptions. Session resumption, forced resumption on a destination change, and the
     * session group and lifetime are not set. A null sslSettings changes nothing.
     */
    public static void applySslSettings(TElSSLClient client, SslConfigBase sslSettings) {
        if (sslSettings != null) {
            client.configure(sslSettings.predefinedConfig);
            client.setVersions((short) sslSettings.versions);
            client.setUseExtendedMasterSecret(sslSettings.useSni);
            client.setOptions((short) sslSettings.options);
            client.setRenegotiationAttackPreventionMode(sslSettings.renegotiationMode);
            client.setAutoValidateCertificates(sslSettings.verifyPeer);

            applyCipherSuites(client, sslSettings.cipherSuites);
            applyEcCurves(client, sslSettings.ecCurves);
        }

        if (sslSettings != null && sslSettings.alpnProtocols != null && sslSettings.alpnProtocols.length() > 0)
            applyExtensions(client, sslSettings.alpnProtocols);
    }

    /**
     * Follows the same prefix and separator rules as applyCipherSuites, but for
     * SSLEllipticCurvesNames indices 1 to 30 and without priorities. 'all' sets every index in
     * that range, and index 0 is never changed.
     */
    public static void applyEcCurves(TElSSLClient client, String curves) {
        curves = SBStrUtils.stringReplace(curves, ",", ";");

        String[] coll = SBStrUtils.stringSplit(curves, ';', true);
        if (coll == null)
            return;

        for (String cmd : coll) {
            boolean enable = true;

            if (cmd.charAt(0) == '-') {
                enable = false;
            }

            if (cmd.charAt(0) == '-' || cmd.charAt(0) == '+') {
                cmd = SBStrUtils.stringRemove(cmd, 1, 1);
            }

            if (cmd != null && cmd.equals("all")) {
                for (int i = 1; i < 31; i++) {
                    client.setECCurves(i, enable);
                }
            }

            for (int i = 1; i < 31; i++) {
                if (SBStrUtils.stringEquals(cmd, SBSSLConstants.SSLEllipticCurvesNames[i], true)) {
                    client.setECCurves(i, enable);
                    break;
                }
            }
        }
    }
}
