package obnorix.HTTPClient;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient {
   protected TSBObjectList FDataStreams = new TSBObjectList();
   protected TElHTTPRequestParams FRequestParameters;

   /**
    * Splits a parameter string into a name and a value, returning both through element 0 of the
    * given arrays and the found flag through valueExists.
    */
   public final void splitParam(String paramStr, String[] paramName, String[] paramValue, TSBBoolean valueExists) {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", "Param: " + paramStr);
      }

      String[] locParName = new String[]{""};
      String[] locParValue = new String[]{""};
      boolean hasParam = SBStrUtils.stringSplitPV(paramStr, locParName, locParValue);
      paramName[0] = locParName[0];
      paramValue[0] = locParValue[0];
      TSBBoolean.assign(hasParam).fpcDeepCopy(valueExists);
      // When no value part was found, the whole input becomes the name, so the name is never lost.
      if (TSBBoolean.not(valueExists)) {
         paramName[0] = paramStr;
      }

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", "ParamName: " + paramName[0]);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", "ParamValue: " + paramValue[0]);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", "ValueExists: " + SBUtils.sbBoolToStr(TSBBoolean.assign(valueExists)));
      }

   }

   /**
    * Performs a WebSocket upgrade over a separate client and returns the HTTP status, 101 on
    * success or -1 if the handshake fails or throws before a status is set.
    */
   public final int startWS(String url, TSBWebSocketClientSession session) {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "StartWS", "URL: " + url);
      }

      // A fresh client gets copies of this client's settings, so the upgrade headers added below
      // never end up in this instance's own request parameters.
      TElHTTPSClient cli = new TElHTTPSClient();
      int result = -1;
      TElWebSocketClient tunnel = null;

      try {
         cli.setCertStorage(this.getCertStorage());
         cli.setClientCertStorage(this.getClientCertStorage());
         cli.setCookieManager(this.getCookieManager());
         cli.getDNS().assign(this.getDNS());
         cli.setOnDNSKeyNeeded(this.getOnDNSKeyNeeded());
         cli.setOnDNSKeyValidate(this.getOnDNSKeyValidate());
         cli.setOnDNSResolve(this.getOnDNSResolve());
         cli.setAutoValidateCertificates(this.getAutoValidateCertificates());
         cli.setHTTPProxyAuthentication(this.getHTTPProxyAuthentication());
         cli.setHTTPProxyHost(this.getHTTPProxyHost());
         cli.setHTTPProxyPassword(this.getHTTPProxyPassword());
         cli.setHTTPProxyPort(this.getHTTPProxyPort());
         cli.setHTTPProxyUsername(this.getHTTPProxyUsername());
         cli.getHTTPProxyRequestHeaders().assign(this.getHTTPProxyRequestHeaders());
         cli.setUseHTTPProxy(this.getUseHTTPProxy());
         // Fixed to HTTP/1.1 whatever this client uses, because the Upgrade handshake is defined
         // on HTTP/1.1.
         cli.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
         cli.setLocalAddress(this.getLocalAddress());
         cli.setLocalPort(this.getLocalPort());
         cli.setMaxRedirections(this.getMaxRedirections());
         cli.setRenegotiationAttackPreventionMode(this.getRenegotiationAttackPreventionMode());
         cli.getRequestParameters().setUserAgent(this.getRequestParameters().getUserAgent());
         cli.getSocketBinding().assign(this.getSocketBinding());
         cli.setSocketTimeout(this.getSocketTimeout());
         cli.setSocksAuthentication(this.getSocksAuthentication());
         cli.setSocksPassword(this.getSocksPassword());
         cli.setSocksPort(this.getSocksPort());
         cli.setSocksResolveAddress(this.getSocksResolveAddress());
         cli.setSocksServer(this.getSocksServer());
         cli.setSocksUseIPv6(this.getSocksUseIPv6());
         cli.setSocksUserCode(this.getSocksUserCode());
         cli.setSocksVersion(this.getSocksVersion());
         cli.setUseSocks(this.getUseSocks());
         cli.setSSLEnabled(this.getSSLEnabled());
         cli.setSuppressRedirectionContent(this.getSuppressRedirectionContent());
         cli.setUseDigestAuth(this.getUseDigestAuth());
         cli.setUseIPv6(this.getUseIPv6());
         cli.setUseNTLMAuth(this.getUseNTLMAuth());
         cli.setVersions(this.getVersions());
         cli.setWebTunnelAddress(this.getWebTunnelAddress());
         cli.setWebTunnelAuthentication(this.getWebTunnelAuthentication());
         cli.setWebTunnelPassword(this.getWebTunnelPassword());
         cli.setWebTunnelPort(this.getWebTunnelPort());
         cli.getWebTunnelRequestHeaders().assign(this.getWebTunnelRequestHeaders());
         cli.setWebTunnelUserId(this.getWebTunnelUserId());
         cli.setUseWebTunneling(this.getUseWebTunneling());
         cli.setOnCertificateChoose(this.getOnCertificateChoose());
         cli.setOnCertificateNeededEx(this.getOnCertificateNeededEx());
         cli.setOnCertificateStatus(this.getOnCertificateStatus());
         cli.setOnCertificateValidate(this.getOnCertificateValidate());
         cli.setOnBeforeWebSocketClientUsed(this.getOnBeforeWebSocketClientUsed());
         cli.setOnWebSocketConnectionEstablished(this.getOnWebSocketConnectionEstablished());
         cli.setOnCertValidatorPrepared(this.getOnCertValidatorPrepared());
         cli.setOnCertValidatorFinished(this.getOnCertValidatorFinished());
         tunnel = new TElWebSocketClient();
         tunnel.setParentObject(cli);
         this.doBeforeWebSocketClientUsed(tunnel, cli);
         String wskey = TElWebSocketClient.createWebSocketKey(TElWebSocketClient.class);
         cli.getRequestParameters().setConnection("Upgrade");
         cli.getRequestParameters().getCustomHeaders().add("Upgrade: websocket");
         cli.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Version: 13");
         cli.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Key: " + wskey);
         // Protocol and extensions are read after the before-use callback, so values set there are
         // sent; empty or null values send no header.
         String protocol = tunnel.getProtocolStr();
         if ((protocol == null ? 0 : protocol.length()) > 0) {
            cli.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Protocol: " + protocol);
         }

         String extensions = tunnel.getExtensionsStr();
         if ((extensions == null ? 0 : extensions.length()) > 0) {
            cli.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Extensions: " + extensions);
         }

         // Any status other than 101, such as a plain 200, is returned unchanged but still leads
         // to the cleanup below.
         result = cli.get(url);
         if (result == 101) {
            String upgrade = TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Upgrade");
            String connection = TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Connection");
            // stringIndexOf is taken as matching when it returns 1 or more, so the tokens may
            // appear anywhere in the header values; both headers are compared in upper case.
            if (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(upgrade), "WEBSOCKET") >= 1 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(connection), "UPGRADE") >= 1) {
               String accept = TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Sec-WebSocket-Accept");
               // The accept value must match the one derived from the key sent in this request;
               // otherwise the handshake is rejected.
               if (SBStrUtils.stringEquals(accept, TElWebSocketBase.createWebSocketAccept(TElWebSocketClient.class, wskey))) {
                  tunnel.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Sec-WebSocket-Protocol"));
                  tunnel.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Sec-WebSocket-Extensions"));
                  // On success the session takes ownership of the tunnel and the client's socket,
                  // so neither is closed here.
                  tunnel.setControl(cli.getClient());
                  this.doWebSocketConnectionEstablished(tunnel);
                  session.WSClient = tunnel;
                  session.Socket = cli.getInternalSocket();
               } else {
                  // server did not confirm the handshake key
                  result = -1;
               }
            } else {
               // server did not switch to the websocket protocol
               result = -1;
            }
         }
      } finally {
         // the connection is kept only when the upgrade succeeded
         if (result != 101) {
            // Runs on every non-101 outcome, including exceptions, which leave result at -1, so a
            // failed upgrade never leaks the connection or the tunnel.
            cli.close(true);
            Object[] released = new Object[]{tunnel};
            SBUtils.freeAndNil(released);
            tunnel = (TElWebSocketClient)released[0];
         }
      }

      return result;
   }

   /**
    * Sends a request with no body and returns the status from performRequest.
    */
   public final int trace(String url) {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Trace", "URL: " + url);
      }

      // Clears streams left from an earlier request so none of their data is attached to this one.
      this.FDataStreams.clear();
      // Resets the content length so a value set for an earlier request is not reused.
      this.FRequestParameters.setContentLength(-1L);
      int result = this.performRequest(6, url);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Trace", "Result: " + SBStrUtils.intToStr(result));
      }

      return result;
   }
}
