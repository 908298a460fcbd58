/*
 * Exposes an OAuth 2 client that runs over its own HTTPS client as string-keyed properties and
 * named actions, and forwards TLS, error, browser-launch and wait events to an optional listener.
 * The constructor builds the certificate and parameter lists and then calls initClients, which
 * creates both clients and wires the HTTPS client, the server certificate store and the event
 * callbacks into the OAuth client. Before authorize or CompleteAuthorization, applyConfiguration
 * pushes certificates, TLS and HTTP settings, custom parameters and local-server cipher suites
 * into the clients. After the call, the certificate storages are cleared whether it succeeded or
 * not. reset5 rebuilds both clients from scratch.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBOAuth2PKCEMode;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TElSimpleOAuth2Client;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;
import obnorix.HTTP.Client.TSBSimpleOAuth2LaunchBrowserEvent;
import obnorix.HTTP.Client.TSBSimpleOAuth2WaitEvent;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.TSBSSLPredefinedConfiguration;
import app.crypto.support.DestructibleObject;

public final class OAuthBridge extends TlsClientEventHandler implements TSBErrorEvent.Callback, TSBSimpleOAuth2LaunchBrowserEvent.Callback, TSBSimpleOAuth2WaitEvent.Callback {

  /**
   * Set only when the constructor's first argument implements OAuthEventListener; every forwarding
   * callback checks it for null and otherwise does nothing.
   */
  public OAuthEventListener listener;
  public TElHTTPSClient httpClient;
  public TElSimpleOAuth2Client oauthClient;
  /**
   * Configured certificate list; applyConfiguration copies it into serverCerts, which is the store
   * the OAuth client was given in initClients.
   */
  public final CertificateSpecList certificates;
  public final TElMemoryCertStorage serverCerts;
  public final NameValuePairList customParams;
  /**
   * Raw suite text kept as set; it is parsed only in applyConfiguration, and initClients resets it
   * to empty.
   */
  public String localCipherSuites;

  @Override
  public final String setAttributes(String attrPropString, NameValuePairList attrList) {
    super.setAttributes(attrPropString, attrList);
    return null;
  }

  @Override
  public final String executeAction(String actionName, String actionParams) {
    try {
      if (ValueUtils.equalsIgnoreCaseNullable(actionName, "StartAuthorization")) {
        applyCustomParams();
        return oauthClient.startAuthorization();
      }

      if (ValueUtils.equalsIgnoreCaseNullable(actionName, "CompleteAuthorization")) {
        applyConfiguration();
        Throwable error;
        try {
          oauthClient.completeAuthorization(actionParams);
          error = null;
        } catch (Throwable t) {
          error = t;
        }
        // Runs before a completion error is rethrown, so the storages are cleared on failure as
        // well as on success.
        clearCertStorages();

        if (error != null) {
          throw error;
        }

        return "";
      }

      return super.executeAction(actionName, actionParams);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public final void saveSessionData(String context, String block) {
    if (listener != null) {
      listener.fireTLSCertNeeded(context, block);
    }
  }

  @Override
  public final void endSession(String hostname) {
    if (listener != null) {
      listener.fireTLSShutdown(hostname);
    }
  }

  /**
   * Clears the certificate list, server store and custom parameters before creating new clients,
   * so a reset keeps none of them; the HTTPS client is built first because the OAuth client is
   * handed it.
   */
  public final void initClients() {
    certificates.onClear();
    certificates.clearElements();
    serverCerts.clear();
    customParams.onClear();
    customParams.clearElements();

    httpClient = new TElHTTPSClient();
    httpClient.setRequestCompressionGZip(false);
    registerSslEvents(httpClient);
    httpClient.setOnError(new TSBErrorEvent(this));

    oauthClient = new TElSimpleOAuth2Client();
    oauthClient.setAutoRefresh(true);
    oauthClient.setHttpClient(httpClient);
    oauthClient.setServerCerts(serverCerts);
    oauthClient.setOnLaunchBrowser(new TSBSimpleOAuth2LaunchBrowserEvent(this));
    oauthClient.setOnWait(new TSBSimpleOAuth2WaitEvent(this));
    localCipherSuites = "";
  }

  /**
   * A non-empty list only sets or overwrites each name on the client; the client's parameters are
   * cleared only when the list is empty.
   */
  public final void applyCustomParams() {
    if (customParams.items.size() == 0) {
      oauthClient.clearCustomParams();
    } else {
      final int count = customParams.items.size();
      for (int index = 0; index < count; ++index) {
        NameValuePair item = customParams.getAttribute(index);
        oauthClient.setCustomParam(item.key, item.value);
      }
    }
  }

  /**
   * Applies configuration, fires the before-authorize hooks for both clients, then calls the OAuth
   * client's authorize; an Exception from it goes through CodeUtils.throwWrapped, and whatever is
   * thrown is kept until the storages are cleared, then rethrown.
   */
  public final boolean authorize() {
    applyConfiguration();
    notifyIntercept(0, "OAuthClient.BeforeAuthorize.SimpleOAuth2Client", oauthClient);
    notifyIntercept(0, "OAuthClient.BeforeAuthorize.HTTPSClient", httpClient);
    boolean[] result = new boolean[]{false};
    boolean callOk = true;
    Throwable error = null;

    try {
      try {
        result[0] = oauthClient.authorize();
      } catch (Exception e) {
        CodeUtils.throwWrapped(e);
      }
    } catch (Throwable t) {
      callOk = false;
      error = t;
    }

    // The post-authorize hook runs only when the authorize call itself succeeded
    if (callOk) {
      try {
        notifyIntercept(0, "OAuthClient.AfterAuthorize.SimpleOAuth2Client", oauthClient);
      } catch (Throwable t2) {
        error = t2;
      }
    }

    // Cleared on every path, including when authorize or the after-hook failed.
    clearCertStorages();

    if (error != null) {
      throw sneakyThrow(error);
    }

    return result[0];
  }

  public final void clearScope(String value) {
    oauthClient.setScope("");
  }

  public final void clearState(String value) {
    oauthClient.setState("");
  }

  /**
   * A null or empty value clears the success response; any other value replaces its text.
   */
  public final void setSuccessResponseText(String value) {
    if (ValueUtils.isNullOrEmpty(value)) {
      oauthClient.getSuccessResponse().clear();
    } else {
      oauthClient.getSuccessResponse().setText(value);
    }
  }

  @Override
  public final void tsbErrorEventCallback(DestructibleObject sender, int errorCode, boolean warning, boolean remote) {
    if (listener != null) {
      listener.fireError(errorCode, "");
    }
  }

  @Override
  public final void tsbSimpleOAuth2LaunchBrowserEventCallback(DestructibleObject sender, String url) {
    if (listener != null) {
      boolean[] closeFlag = new boolean[]{false};
      listener.fireLaunchBrowser(url, closeFlag);
      ValueUtils.unpackBoolRef(closeFlag);
    }
  }

  @Override
  public final void tsbSimpleOAuth2WaitEventCallback(DestructibleObject sender, int pollIntervalMs, TSBBoolean shouldCancel) {
    if (listener == null) {
      return;
    }

    boolean[] cancelFlag = new boolean[]{shouldCancel.value};
    listener.fireWait(pollIntervalMs, cancelFlag);
    shouldCancel.value = ValueUtils.unpackBoolRef(cancelFlag);
  }

  /**
   * Indices 0 through 6 map to the grant types in the order listed, so 3 selects client
   * credentials; any other index raises an error with code 1048580.
   */
  public final void setGrantTypeByIndex(int index) {
    switch (index) {
      case 0 -> oauthClient.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
      case 1 -> oauthClient.setGrantType(TSBOAuth2GrantType.oauthImplicit);
      case 2 -> oauthClient.setGrantType(TSBOAuth2GrantType.oauthResourceOwnerPassword);
      case 3 -> oauthClient.setGrantType(TSBOAuth2GrantType.oauthClientCredentials);
      case 4 -> oauthClient.setGrantType(TSBOAuth2GrantType.oidcHybridIdToken);
      case 5 -> oauthClient.setGrantType(TSBOAuth2GrantType.oidcHybridToken);
      case 6 -> oauthClient.setGrantType(TSBOAuth2GrantType.oidcHybridAll);
      default -> ValueUtils.raiseError(1048580, "Unsupported OAuth grant type");
    }
  }

  public final void setRequestTimeout(int value) {
    oauthClient.setTimeout(value);
  }

  @Override
  public final void applyClientKeyHint(String hintName, String hintValue) {
    if (listener != null) {
      listener.fireTLSPSK(hintName, hintValue);
    }
  }

  /**
   * Order matters: certificates are copied and flushed before the TLS client is configured, then
   * HTTP settings and custom parameters are applied, and cipher suites on the OAuth client's local
   * server come last.
   */
  public final void applyConfiguration() {
    StorageCopyUtils.copyCertificates(certificates, serverCerts, true, true, false);
    flushCertStorages();

    configureClient((TElCustomSimpleSSLClient) httpClient);
    applyHttpSettings(httpClient);
    applyCustomParams();

    // Suite list: names separated by ',' or ';'; a leading '-' disables a suite,
    // "all" toggles every suite, and enabled suites get descending priorities
    String[] cipherSuites = SBStrUtils.stringSplit(SBStrUtils.stringReplace(localCipherSuites, ",", ";"), ';', true);
    // A null split result counts as zero entries, so no suite is touched.
    final int suiteCount = (cipherSuites != null) ? cipherSuites.length : 0;
    if (suiteCount - 1 >= 0) {
      int priority = 10_000;
      int index = 0;

      while (true) {
        String suite = cipherSuites[index];
        // Character code 45 is '-', the disable marker; any other first character leaves the entry
        // enabled.
        boolean enabled = suite.charAt(0) != 45;

        // A leading '-' (45) or '+' (43) is stripped before matching, so "+NameA" and "NameA"
        // behave the same.
        if (suite.charAt(0) == 45 || suite.charAt(0) == 43) {
          suite = SBStrUtils.stringRemove(suite, 1, 1);
        }

        // Only the exact lowercase "all" switches indices 0 through 241 together, to the entry's
        // enabled state.
        if (suite != null && suite.equals("all")) {
          int cipherIndex = 0;
          do {
            oauthClient.setServerCipherSuite((short) cipherIndex, enabled);
          } while (++cipherIndex != 242);
        }

        int suiteId = 0;
        boolean matched = false;
        // Linear search over suite indices 0 through 241 stops at the first matching name; an
        // unmatched name changes nothing, and the priority drops by one only for each enabled
        // match.
        while (true) {
          if (SBStrUtils.stringEquals(suite, SBSSLConstants.SSLCipherSuiteNames[suiteId], true)) {
            matched = true;
            oauthClient.setServerCipherSuite((short) suiteId, enabled);
            if (enabled) {
              oauthClient.setServerCipherSuitePriority((short) suiteId, priority);
              --priority;
            }
          }

          if (matched || ++suiteId == 242) {
            break;
          }
        }

        if (++index == suiteCount) {
          break;
        }
      }
    }
  }

  public final void clearUsername(String value) {
    oauthClient.setUsername("");
  }

  public final void clearGrantTypeString(String value) {
    oauthClient.setGrantTypeString("");
  }

  @Override
  public final void setProperty(String propName, String propValue) {
    if (ValueUtils.equalsIgnoreCaseNullable(propName, "CacheControl")) {
      oauthClient.setCacheControl(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "PKCEMode")) {
      // "plain" selects plain PKCE, "s256" or "sha256" selects S256, and any other value selects
      // none.
      oauthClient.setPKCEMode(
        SBStrUtils.stringEqualsIgnoreCase(propValue, "plain")
          ? TSBOAuth2PKCEMode.pkcePlain
          : SBStrUtils.stringEqualsIgnoreCase(propValue, "s256") || SBStrUtils.stringEqualsIgnoreCase(propValue, "sha256")
            ? TSBOAuth2PKCEMode.pkceS256
            : TSBOAuth2PKCEMode.pkceNone
      );
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "GrantTypeString")) {
      oauthClient.setGrantTypeString(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "EncodeScope")) {
      // EncodeScope owns option bit 1 and AddOpenIDScope bit 2; masking with -2 clears only bit 1,
      // so options 3 with EncodeScope false becomes 2.
      oauthClient.setOptions(TypeConverter.parseBoolean(propValue) ? oauthClient.getOptions() | 1 : oauthClient.getOptions() & -2);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "AddOpenIDScope")) {
      oauthClient.setOptions(TypeConverter.parseBoolean(propValue) ? oauthClient.getOptions() | 2 : oauthClient.getOptions() & -3);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "ListenURL")) {
      oauthClient.setListenURL(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "LocalServerBaseConfiguration")) {
      int mode;
      try {
        mode = (int) ValueUtils.parseLongValue(propValue);
      } catch (Throwable ignored) {
        ValueUtils.formatMessage("Invalid Int32 value (%s)", new Object[]{propValue});
        throw null;
      }

      // Values 0 through 3 select default, compatible, comprehensive-insecure and highly-secure;
      // any other value raises an error with code 1048580.
      switch (mode) {
        case 0:
          oauthClient.setServerConfiguration(TSBSSLPredefinedConfiguration.spcDefault);
          break;
        case 1:
          oauthClient.setServerConfiguration(TSBSSLPredefinedConfiguration.spcCompatible);
          break;
        case 2:
          oauthClient.setServerConfiguration(TSBSSLPredefinedConfiguration.spcComprehensiveInsecure);
          break;
        case 3:
          oauthClient.setServerConfiguration(TSBSSLPredefinedConfiguration.spcHighlySecure);
          break;
        default:
          ValueUtils.raiseError(1048580, "Unsupported base TLS configuration");
          break;
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "LocalServerCiphersuites")) {
      // Only stored here; the suites take effect at the next applyConfiguration.
      localCipherSuites = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "LocalServerVersions")) {
      int flags;
      try {
        flags = (int) ValueUtils.parseLongValue(propValue);
      } catch (Throwable ignored) {
        ValueUtils.formatMessage("Invalid Int32 value (%s)", new Object[]{propValue});
        throw null;
      }

      // Only the six low bits 1 through 32 are copied, so 76 (64+8+4) becomes 12 and higher bits
      // are dropped.
      int versions = 0;
      if ((flags & 1) != 0) {
        versions |= 1;
      }
      if ((flags & 2) != 0) {
        versions |= 2;
      }
      if ((flags & 4) != 0) {
        versions |= 4;
      }
      if ((flags & 8) != 0) {
        versions |= 8;
      }
      if ((flags & 16) != 0) {
        versions |= 16;
      }
      if ((flags & 32) != 0) {
        versions |= 32;
      }

      oauthClient.setServerVersions((short) versions);
    } else {
      super.setProperty(propName, propValue);
    }
  }

  public final void clearRefreshToken(String value) {
    oauthClient.setRefreshToken("");
  }

  /**
   * Indices 0 through 3 map to the keep-alive policies in the order listed; any other index raises
   * an error.
   */
  public final void setKeepAlivePolicyByIndex(int index) {
    switch (index) {
      case 0 -> httpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapStandardDefined);
      case 1 -> httpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
      case 2 -> httpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapRelyOnServer);
      case 3 -> httpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled);
      default -> ValueUtils.raiseError(1048580, "Unsupported keep-alive policy");
    }
  }

  @Override
  public final void reset5() throws ClassNotFoundException {
    super.reset5();
    initClients();
  }

  public final void clearPassword(String value) {
    oauthClient.setPassword("");
  }

  public final void clearRedirectURL(String value) {
    oauthClient.setRedirectURL("");
  }

  @Override
  public final void handleSessionEstablished(String peer, String chain, String subject, byte[] sessionId, boolean[] decision) {
    if (listener != null) {
      listener.fireTLSEstablished(peer, chain, subject, sessionId, decision);
    }
  }

  @Override
  public final void handleRemoteSignResult(String peer, String algorithm, String detail, String[] signature) {
    if (listener != null) {
      // Forwarded with an empty first argument; the other values pass through in order.
      listener.fireExternalSign("", peer, algorithm, detail, signature);
    }
  }

  @Override
  public final void setOcspStatus(String host, String status) {
  }

  @Override
  public final void validateChain(String chain, String certDer, boolean[] accepted) {
    if (listener != null) {
      listener.fireTLSCertValidate(chain, certDer, accepted);
    }
  }

  @Override
  public final void prepareSession(String hostname, boolean[] allow) {
    if (listener != null) {
      listener.fireTLSHandshake(hostname, allow);
    }
  }

  public final void enableAutoRefresh(boolean value) {
    oauthClient.setAutoRefresh(true);
  }

  public final void clearAuthURL(String value) {
    oauthClient.setAuthURL("");
  }

  public final void clearClientID(String value) {
    oauthClient.setClientID("");
  }

  public final void clearClientSecret(String value) {
    oauthClient.setClientSecret("");
  }

  public final void setFailureResponseText(String value) {
    if (ValueUtils.isNullOrEmpty(value)) {
      oauthClient.getFailureResponse().clear();
    } else {
      oauthClient.getFailureResponse().setText(value);
    }
  }

  public final void clearTokenURL(String value) {
    oauthClient.setTokenURL("");
  }

  @Override
  public final String getProperty(String propName) {
    String prop;
    if (ValueUtils.equalsIgnoreCaseNullable(propName, "CacheControl")) {
      prop = oauthClient.getCacheControl();
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDToken")) {
      prop = oauthClient.getIDToken();
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "PKCEMode")) {
      prop = "";
      TSBOAuth2PKCEMode mode = oauthClient.getPKCEMode();
      if (mode != null) {
        if (mode == TSBOAuth2PKCEMode.pkceNone) {
          prop = "none";
        } else if (mode == TSBOAuth2PKCEMode.pkcePlain) {
          prop = "plain";
        } else if (mode == TSBOAuth2PKCEMode.pkceS256) {
          prop = "s256";
        }
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "GrantTypeString")) {
      prop = oauthClient.getGrantTypeString();
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "EncodeScope")) {
      // Returns the literal strings "True" or "False" from option bit 1.
      return (oauthClient.getOptions() & 1) == 1 ? "True" : "False";
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "AddOpenIDScope")) {
      return (oauthClient.getOptions() & 2) == 2 ? "True" : "False";
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "ListenURL")) {
      return oauthClient.getListenURL();
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "LocalServerBaseConfiguration")) {
      TSBSSLPredefinedConfiguration config = oauthClient.getServerConfiguration();
      int mode = 0;
      if (config != null && config != TSBSSLPredefinedConfiguration.spcDefault) {
        if (config == TSBSSLPredefinedConfiguration.spcCompatible) {
          mode = 1;
        } else if (config == TSBSSLPredefinedConfiguration.spcComprehensiveInsecure) {
          mode = 2;
        } else if (config == TSBSSLPredefinedConfiguration.spcHighlySecure) {
          mode = 3;
        }
      }

      return Long.toString(mode);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "LocalServerCiphersuites")) {
      return localCipherSuites;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "LocalServerVersions")) {
      return Long.toString(oauthClient.getServerVersions());
    } else {
      prop = super.getProperty(propName);
    }

    return prop;
  }

  /**
   * The lists are built before initClients because it clears them; the two byte counters are
   * registered with CrestCallbacks, and p1 reaches only the base constructor.
   */
  public OAuthBridge(Object p0, Object p1) {
    super(p0, p1);
    certificates = new CertificateSpecList();
    serverCerts = new TElMemoryCertStorage();
    customParams = new NameValuePairList();
    CrestCallbacks.registerSentCounter(new OAuthBytesSentCounter(this));
    CrestCallbacks.registerReceivedCounter(new OAuthBytesReceivedCounter(this));

    if (p0 instanceof OAuthEventListener) {
      listener = (OAuthEventListener) p0;
    }

    httpClient = null;
    oauthClient = null;
    initClients();
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The type parameter is inferred as an unchecked type at each call site, so callers can write
    // "throw sneakyThrow(t)" without declaring checked exceptions.
    throw (T) thrown;
  }
}
