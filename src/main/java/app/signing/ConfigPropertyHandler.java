/*
 * Maps named configuration properties onto process-wide library settings, the global logging
 * dumper and a few per-instance fields, and turns action command strings into name/value lists.
 * executeCommand splits a semicolon-separated parameter string and hands the result to runAction,
 * while applySetting sends "name=value" text to setProperty and a bare name to getProperty.
 * setProperty and getProperty walk the same case-insensitive chain of names, so each name accepted
 * by the setter can be read back, and getProperty also has the read-only ProductVersion. Many
 * names write static fields or library singletons, so their effect is shared by every instance in
 * the process, not held by this object. Per-instance state (cookie mode, list delimiter, code
 * page, tag and the first recorded exception) is seeded by the constructor and initDefaults, and
 * partly reset by resetState.
 */
package app.signing;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBCertValidator;
import obnorix.Base.SBCryptoProvBuiltInEx;
import obnorix.Base.SBDNSSEC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBOCSPClient;
import obnorix.Base.SBPublicKeyCrypto;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSocket;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBSymmetricCrypto;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltInCryptoProviderOptions;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBDumperFlushMode;
import obnorix.Base.TSBDumperRotationMode;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBHardwareCryptoUsePolicy;
import obnorix.HTTP.Client.SBHTTPSClient;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.SBCookieMgr;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.Server.SBSSLServer;

// Base class for actions and property accessors.
public abstract class ConfigPropertyHandler extends MessageBase {
  // First exception recorded during an operation.
  public OperationException pendingException;
  // Runtime flag for the current session.
  public boolean sessionFlag;
  // Selected cookie persistence mode.
  public int cookieCachingMode;
  // Delimiter used when serializing list values.
  public String listDelimiter;
  // Owning object; receives intercept events when it is a SupercoreListener.
  public final Object host;
  // Secondary object supplied at construction.
  public final Object context;
  // Encoding value exposed by the CodePage property.
  public int codePage;
  // Free-form user tag exposed by the Tag property.
  public String tag;
  // Listener receiving low-level SuperCore events.
  public SupercoreListener eventHost;
  
  /**
   * Starts with code page 0, an empty tag and the session flag cleared. When host implements
   * SupercoreListener it also becomes the target that fireIntercept notifies. initDefaults runs
   * last so the cookie mode and list delimiter are already set before resetState is ever called.
   */
  public ConfigPropertyHandler(Object host, Object context) {
    this.host = host;
    this.context = context;
    this.codePage = 0;
    this.sessionFlag = false;
    this.tag = "";
    if (host instanceof SupercoreListener) {
      eventHost = (SupercoreListener) host;
    }
    initDefaults();
  }
  
  /**
   * Default handler that rejects any action name by throwing an OperationException with a fixed
   * code. Within this class it is reached through executeCommand, which passes the action name
   * already trimmed.
   */
  public String runAction(String name, NameValuePairList attrs) {
    throw new OperationException(1048577, "Unsupported action", null);
  }
  /**
   * Parses param as "name=value" entries separated by ';' and then runs the trimmed action through
   * runAction, returning its text. For example "a = 1;b=x=y;flag" yields the pairs ("a", " 1"),
   * ("b", "x=y") and ("", "flag").
   */
  public String executeCommand(String action, String param) {
          try
          {
          		NameValuePairList parameters = new NameValuePairList();
          		// A null or empty param still calls runAction, just with an empty parameter list.
          		if (!ValueUtils.isNullOrEmpty(param))
          		{
          			String[] pairs = ValueUtils.splitChar(param, ';', true);
          			int i = 0;

          			// This check guards the do-while, so a null or empty pairs array adds nothing;
          			// otherwise the loop visits each entry once, in order.
          			if (i < (pairs != null ? (int)pairs.length : 0))
          			{
          				do
          				{
          					String nv = pairs[i];
          					// Only the first "=" splits an entry, so a value may itself contain
          					// "=", as in "b=x=y".
          					int p = ValueUtils.indexOfString(nv, "=");

          					// An entry with no "=" becomes a pair with an empty name and the whole
          					// entry as its value. Names are trimmed but values keep their spaces,
          					// so "a = 1" stores the value " 1".
          					if (p < 0)
          						parameters.add(new NameValuePair("", nv));
          					else
          						parameters.add(new NameValuePair(ValueUtils.trimNullable(ValueUtils.substringRange(0, p, nv)), ValueUtils.substringFrom(p + 1, nv)));
          				}
          				while (++i != (pairs != null ? (int)pairs.length : 0));
          			}
          		}

          		String r = runAction(ValueUtils.trimNullable(action), parameters);
          		return r;
          }
          catch (OperationException oe)
          {
          	// OperationException is rethrown unchanged so its code and message reach the caller as
          	// thrown.
          	throw oe;
          }
          catch (Exception ex)
          {
          	// Any other failure is passed to ErrorUtils together with the "Operation failed"
          	// message.
          	ErrorUtils.throwWithMessage(ex, "Operation failed");
          }
	return null;
  }
// Clears the per-session runtime flag.
  public final void clearFlag() {
    sessionFlag = false;
  }

  /**
   * Text containing "=" is an assignment and anything else a query: "LogLevel=debug" calls
   * setProperty("LogLevel", "debug") and returns an empty string, while "LogLevel" returns
   * getProperty's text. As in executeCommand, the split is at the first "=" and only the name is
   * trimmed.
   */
  public final String applySetting(String itemSrc) {
    String item = itemSrc;
    String name, value;
    int p = ValueUtils.indexOfString(item, "=");
    if (p >= 0) {
      name = ValueUtils.trimNullable(ValueUtils.substringRange(0, p, item));
      value =  ValueUtils.substringFrom(p + 1, item);
      // set property
      setProperty(name, value);
      return "";
    }
    else {  // get property
      name = ValueUtils.trimNullable(item);
      return getProperty(name);
    }
  }

  // Parses a 32-bit integer setting, reporting malformed input as an error.
  private static int parseInt32(String value) {
    long l = 0;
    try {
      l = ValueUtils.parseLong(value);
    } catch (Throwable ex) {
      ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
    }
    // The parsed long is narrowed with an int cast, so 4294967297 comes back as 1.
    return (int) l;
  }

  /**
   * Compares name case-insensitively against a fixed chain of known settings and stores value in
   * the first match; a name outside the chain is passed to ValueUtils.throwError. Boolean settings
   * go through TypeConverter.parseBoolean, numeric ones through parseInt32, and enumerated ones
   * compare the text with fixed keywords. Most targets are static fields or library singletons, so
   * a change here reaches every instance and client in the process.
   */
  public void setProperty(String name, String value) {
    if (ValueUtils.equalsIgnoreCaseNullable(name, "UseSharedSystemStorages"))
      SBCertValidator.G_UseSharedSystemStorages = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "IgnoreExpiredMSCTLSigningCert"))
      SBCertValidator.G_IgnoreExpiredMSCTLSigningCert = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseLegacyAdESValidation"))
      SBCertValidator.G_UseLegacyAdESValidation = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "CheckKeyIntegrityBeforeUse"))
      SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseSystemRandom"))
      SBRandom.G_UseSystemRandom = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseInternalRandom"))
      SBRandom.G_UseInternalRandom = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "DefDeriveKeyIterations"))
      SBSymmetricCrypto.G_DefDeriveKeyIterations = parseInt32(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "EnableClientSideSSLFFDHE"))
      SBSSLCommon.sslEnvironment().setEnableClientSideFFDHE(TypeConverter.parseBoolean(value));
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "MaxASN1BufferLength"))
      SBASN1Tree.G_MaxASN1BufferLength = parseInt32(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "MaxASN1TreeDepth"))
      SBASN1Tree.G_MaxASN1TreeDepth = parseInt32(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "ASN1UseGlobalTagCache"))
      SBASN1Tree.G_ASN1UseGlobalTagCache = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "ListDelimiter"))
        listDelimiter = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "ServerSSLDHKeyLength"))
      SBSSLServer.G_SSLDHKeyLength = parseInt32(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "HardwareCryptoUsePolicy")) {
      // Text other than auto, enable or disable returns without changing anything, while
      // HttpVersion and the log enumerations throw on a bad keyword.
      TSBHardwareCryptoUsePolicy policy;
      if (SBStrUtils.stringEquals(value, "auto", true))
        policy = TSBHardwareCryptoUsePolicy.hcupAuto;
      else if (SBStrUtils.stringEquals(value, "enable", true))
        policy = TSBHardwareCryptoUsePolicy.hcupEnable;
      else if (SBStrUtils.stringEquals(value, "disable", true))
        policy = TSBHardwareCryptoUsePolicy.hcupDisable;
      else
        return;
      // The policy is held by the built-in crypto provider's options, so the options object is
      // cast to the built-in options type to reach its setter.
      TElCustomCryptoProviderOptions options = SBCryptoProvBuiltInEx.builtInCryptoProviderEx().getOptions();
      TElBuiltInCryptoProviderOptions builtInOptions = options instanceof TElBuiltInCryptoProviderOptions ? (TElBuiltInCryptoProviderOptions) options : null;
      builtInOptions.setHardwareCryptoUsePolicy(policy);
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "HttpUserAgent"))
      SBHTTPSClient.httpSetUserAgent(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "HttpVersion")) {
      TSBHTTPVersion v;
      // Only "1.0" and "1.1" are accepted; any other text throws the invalid-value
      // OperationException before the global HTTP version is touched.
      if (ValueUtils.equalsIgnoreCaseNullable(value, "1.0"))
        v = TSBHTTPVersion.hvHTTP10;
      else if (ValueUtils.equalsIgnoreCaseNullable(value, "1.1"))
        v = TSBHTTPVersion.hvHTTP11;
      else throw new OperationException(1048580, "Invalid value", null);

      SBHTTPSClient.httpSetVersion(v);
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "CookieCaching"))
      setCookieCachingMode(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "GlobalCookies")) {
      // With no global cookie manager the value is ignored. Otherwise the text is converted to
      // bytes, written to a memory stream and loaded from it; getProperty runs the reverse path,
      // saving the store to a stream and turning the bytes back into text.
      if (SBCookieMgr.GlobalCookies != null) {
        byte[] buf = SBUtils.bytesOfString(value);
        TElMemoryStream ms = new TElMemoryStream();
        SBStreams.streamWrite(ms, buf);
        // Writing leaves the stream position after the data, so it is set back to 0 before
        // loadFromStream reads.
        SBStreams.setStreamPosition(ms, 0L);
        try {
        SBCookieMgr.GlobalCookies.loadFromStream(ms);
        } catch (Exception e) {
          ErrorUtils.throwWrapped(e);
        }
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogFile"))
      SBDumper.Dumper.setDumpFile(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogDestination")) {
      if (SBDumper.Dumper != null) {
        try {
          // Accepts ';' or ',' as separators and lowercases the list. All four destinations are
          // switched off before parsing, so the value replaces the previous set: "File; Console"
          // leaves only file and console on, and an empty value or "none" leaves all four off.
          String c = ValueUtils.toLowerNullable(ValueUtils.trimNullable(SBStrUtils.stringReplace(value, ";", ",")));
          SBDumper.Dumper.setDumpToFile(false);
          SBDumper.Dumper.setDumpToConsole(false);
          SBDumper.Dumper.setDumpToSystemLog(false);
          SBDumper.Dumper.setDumpToDebugger(false);
          if (!ValueUtils.isNullOrEmpty(c) && !SBStrUtils.stringEquals(c, "none", true)) {
            String[] vs = SBStrUtils.stringSplit(c, ',', true);
            // Each token is trimmed and matched; an unknown token throws, destinations enabled by
            // earlier tokens stay on, and the catch below passes the error to
            // ErrorUtils.throwWrapped.
            for (int i = 0, size = vs != null ? (int)vs.length : 0; i < size; i++) {
              String s = ValueUtils.trimNullable(vs[i]);
              if (SBStrUtils.stringEquals(s, "file", true))
                SBDumper.Dumper.setDumpToFile(true);
              else if (SBStrUtils.stringEquals(s, "console", true))
                SBDumper.Dumper.setDumpToConsole(true);
              else if (SBStrUtils.stringEquals(s, "systemlog", true))
                SBDumper.Dumper.setDumpToSystemLog(true);
              else if (SBStrUtils.stringEquals(s, "debugger", true))
                SBDumper.Dumper.setDumpToDebugger(true);
              else throw new OperationException(1048580, "Invalid value", null);
            }
          }
        } catch (Exception e) {
          ErrorUtils.throwWrapped(e);
        }
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogDetails")) {
      if (SBDumper.Dumper != null) {
        try {
          // Same clearing pattern as LogDestination: all ten include flags are reset before the
          // value is applied, so "time,level" leaves just those two on.
          String c = ValueUtils.toLowerNullable(ValueUtils.trimNullable(SBStrUtils.stringReplace(value, ";", ",")));
          SBDumper.Dumper.setIncludeTime(false);
          SBDumper.Dumper.setIncludeLevel(false);
          SBDumper.Dumper.setIncludePackage(false);
          SBDumper.Dumper.setIncludeModule(false);
          SBDumper.Dumper.setIncludeClass(false);
          SBDumper.Dumper.setIncludeMethod(false);
          SBDumper.Dumper.setIncludeThreadID(false);
          SBDumper.Dumper.setIncludeObjectID(false);
          SBDumper.Dumper.setIncludeContentType(false);
          SBDumper.Dumper.setIncludeContent(false);
          // The value is already lowercased, so "NONE" and "All" match here too; "all" turns on
          // all ten flags.
          if (ValueUtils.isNullOrEmpty(c) || SBStrUtils.stringEquals(c, "none"))
            ;
          else if (SBStrUtils.stringEquals(c, "all")) {
            SBDumper.Dumper.setIncludeTime(true);
            SBDumper.Dumper.setIncludeLevel(true);
            SBDumper.Dumper.setIncludePackage(true);
            SBDumper.Dumper.setIncludeModule(true);
            SBDumper.Dumper.setIncludeClass(true);
            SBDumper.Dumper.setIncludeMethod(true);
            SBDumper.Dumper.setIncludeThreadID(true);
            SBDumper.Dumper.setIncludeObjectID(true);
            SBDumper.Dumper.setIncludeContentType(true);
            SBDumper.Dumper.setIncludeContent(true);
          }
          else {
          	// Tokens are handled one at a time; an unknown one throws after earlier flags were
          	// set, and the catch below wraps the error.
          	String[] vs = SBStrUtils.stringSplit(c, ',', true);
              for (int i = 0, size = vs != null ? (int)vs.length : 0; i < size; i++) {
                String s = ValueUtils.trimNullable(vs[i]);
                if (SBStrUtils.stringEquals(s, "time", true))
                  SBDumper.Dumper.setIncludeTime(true);
                else if (SBStrUtils.stringEquals(s, "level", true))
                  SBDumper.Dumper.setIncludeLevel(true);
                else if (SBStrUtils.stringEquals(s, "package", true))
                  SBDumper.Dumper.setIncludePackage(true);
                else if (SBStrUtils.stringEquals(s, "module", true))
                  SBDumper.Dumper.setIncludeModule(true);
                else if (SBStrUtils.stringEquals(s, "class", true))
                  SBDumper.Dumper.setIncludeClass(true);
                else if (SBStrUtils.stringEquals(s, "method", true))
                  SBDumper.Dumper.setIncludeMethod(true);
                else if (SBStrUtils.stringEquals(s, "threadid", true))
                  SBDumper.Dumper.setIncludeThreadID(true);
                else if (SBStrUtils.stringEquals(s, "objectid", true))
                  SBDumper.Dumper.setIncludeObjectID(true);
                else if (SBStrUtils.stringEquals(s, "contenttype", true))
                  SBDumper.Dumper.setIncludeContentType(true);
                else if (SBStrUtils.stringEquals(s, "content", true))
                  SBDumper.Dumper.setIncludeContent(true);
                else throw new OperationException(1048580, "Invalid value", null);
              }
          }
        } catch (Exception e) {
          ErrorUtils.throwWrapped(e);
        }
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogLevel")) {
      if (SBDumper.Dumper != null) {
        // An empty value and "none" both select no logging; any other word outside fatal, error,
        // warning, info, debug and trace throws. Nothing changes when the global dumper is absent.
        String c = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
        if (ValueUtils.isNullOrEmpty(c) || SBStrUtils.stringEquals(c, "none", true))
          SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlNone);
        else if (SBStrUtils.stringEquals(c, "fatal", true))
          SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlFatal);
        else if (SBStrUtils.stringEquals(c, "error", true))
          SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlError);
        else if (SBStrUtils.stringEquals(c, "warning", true))
          SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlWarning);
        else if (SBStrUtils.stringEquals(c, "info", true))
          SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlInfo);
        else if (SBStrUtils.stringEquals(c, "debug", true))
          SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlDebug);
        else if (SBStrUtils.stringEquals(c, "trace", true))
          SBDumper.Dumper.setLevel(TSBDumperDetailLevel.ddlTrace);
        else throw new OperationException(1048580, "Invalid value", null);
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogRotationMode")) {
      if (SBDumper.Dumper != null) {
        String c = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
        // An empty value and "none" select no rotation; only deleteolder and keepolder name other
        // modes.
        if (ValueUtils.isNullOrEmpty(c) || SBStrUtils.stringEquals(c, "none", true))
          SBDumper.Dumper.setRotationMode(TSBDumperRotationMode.drmNoRotation);
        else if (SBStrUtils.stringEquals(c, "deleteolder", true))
          SBDumper.Dumper.setRotationMode(TSBDumperRotationMode.drmDeleteOlder);
        else if (SBStrUtils.stringEquals(c, "keepolder", true))
          SBDumper.Dumper.setRotationMode(TSBDumperRotationMode.drmKeepOlder);
        else throw new OperationException(1048580, "Invalid value", null);
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogFlushMode")) {
      if (SBDumper.Dumper != null) {
        String c = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
        // "none" or an empty value selects manual flushing, which getProperty later reports back
        // as "none".
        if (ValueUtils.isNullOrEmpty(c) || SBStrUtils.stringEquals(c, "none", true))
          SBDumper.Dumper.setFlushMode(TSBDumperFlushMode.dfmManual);
        else if (SBStrUtils.stringEquals(c, "immediate", true))
          SBDumper.Dumper.setFlushMode(TSBDumperFlushMode.dfmImmediateFlush);
        else if (SBStrUtils.stringEquals(c, "maxcount", true))
          SBDumper.Dumper.setFlushMode(TSBDumperFlushMode.dfmUponReachingMaxCount);
        else throw new OperationException(1048580, "Invalid value", null);
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogMaxEventCount")) {
      // Malformed text is reported through parseInt32's Int32 error; without a dumper the value is
      // not stored.
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null)
        dumper.setMaxEventCount(parseInt32(value));
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogFilters")) {
      if (SBDumper.Dumper != null) {
        try {
          // The filter list is cleared first, so the value replaces all filters and an empty value
          // leaves none. Entries are stored trimmed and lowercased: "Foo; Bar" stores "foo" and
          // "bar".
          String c = ValueUtils.toLowerNullable(ValueUtils.trimNullable(SBStrUtils.stringReplace(value, ";", ",")));
          SBDumper.Dumper.getFilters().clear();
          if (!ValueUtils.isNullOrEmpty(c))
          {
          	String[] vs = SBStrUtils.stringSplit(c, ',', true);
              for (int i = 0, size = vs != null ? (int)vs.length : 0; i < size; i++)
              {
                String s = ValueUtils.trimNullable(vs[i]);
                SBDumper.Dumper.getFilters().add(s);
              }
            
          }
        } catch (Exception e) {
          ErrorUtils.throwWrapped(e);
        }
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "OCSPHashAlgorithm"))
      SBOCSPClient.setOCSPHashAlgorithm(CryptoMappings.hashIdFromName(value));
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseOwnDNSResolver"))
      SBSocket.G_UseOwnDNSResolver = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "DNSLocalSuffix"))
      SBDNSSEC.G_DNSLocalSuffix = value;
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "OldClientSideRSAFallback"))
      SBSSHCommon.G_OldClientSideRSAFallback = TypeConverter.parseBoolean(value);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "CodePage")) {
      // Unlike parseInt32, parse failures are swallowed here: unparsable text sets the code page
      // to 0 instead of throwing.
      int cp = 0;
      try { cp = (int) ValueUtils.parseLong(value); } catch (Throwable ex) {}
      this.codePage = cp;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "Tag"))
      tag = value;
    else
      ValueUtils.throwError(name != null ? "Unknown config property name: " + name : "Unknown config property name: ");

  }
  
  /**
   * Accepts "off" (0) and "global" (2), ignoring case; any other text throws the invalid-value
   * OperationException and keeps the current mode. getProperty can also report a mode 1 as
   * "local", which this setter does not assign.
   */
  public void setCookieCachingMode(String value) {
    if (SBStrUtils.stringEqualsIgnoreCase(value, "off"))
      cookieCachingMode = 0;
    else if (SBStrUtils.stringEqualsIgnoreCase(value, "global"))
      cookieCachingMode = 2;
    else throw new OperationException(1048580, "Invalid value", null);    
  }
  
  /**
   * Returns the session flag, cookie mode and list delimiter to their defaults; codePage, tag and
   * pendingException keep their values.
   */
  public void resetState() throws ClassNotFoundException {
    sessionFlag = false;
    cookieCachingMode = 0;
    listDelimiter = ";";
  }

  /**
   * In global mode (2) the client gets the process-wide cookie manager; in any other mode it is
   * given null as its cookie manager.
   */
  public void applyCookieManager(TElHTTPSClient client) {
  // Do nothing if no http client is provided
  if (client == null)
    return;
  
  // Set cookie manager
  client.setCookieManager(cookieCachingMode == 2 ? SBCookieMgr.GlobalCookies : null);
}
  /**
   * Declared final, so the call made from the constructor runs this code and cannot be replaced by
   * an override.
   */
  public final void initDefaults() {
    cookieCachingMode = 0;
    listDelimiter = ";";
  }

  /**
   * Returns the named setting as text through the same case-insensitive chain as setProperty.
   * Booleans come back as "True" or "False" and numbers in decimal; an unknown name is passed to
   * ValueUtils.throwError, and result stays "" when a branch finds no source object.
   */
  public String getProperty(String name) {
    String result = "";
    if (ValueUtils.equalsIgnoreCaseNullable(name, "UseSharedSystemStorages"))
      result = SBCertValidator.G_UseSharedSystemStorages ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "IgnoreExpiredMSCTLSigningCert"))
      result = SBCertValidator.G_IgnoreExpiredMSCTLSigningCert ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseLegacyAdESValidation"))
      result = SBCertValidator.G_UseLegacyAdESValidation ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "CheckKeyIntegrityBeforeUse"))
      result = SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseSystemRandom"))
      result = SBRandom.G_UseSystemRandom ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseInternalRandom"))
      result = SBRandom.G_UseInternalRandom ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "DefDeriveKeyIterations"))
      result = Long.toString(SBSymmetricCrypto.G_DefDeriveKeyIterations);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "EnableClientSideSSLFFDHE"))
      result = SBSSLCommon.sslEnvironment().getEnableClientSideFFDHE() ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "MaxASN1BufferLength"))
      result = Long.toString(SBASN1Tree.G_MaxASN1BufferLength);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "MaxASN1TreeDepth"))
      result = Long.toString(SBASN1Tree.G_MaxASN1TreeDepth);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "ASN1UseGlobalTagCache"))
      result = SBASN1Tree.G_ASN1UseGlobalTagCache ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "ListDelimiter"))
      result = listDelimiter;
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "ServerSSLDHKeyLength"))
      result = Long.toString(SBSSLServer.G_SSLDHKeyLength);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "HardwareCryptoUsePolicy")) {
      TElCustomCryptoProviderOptions options = SBCryptoProvBuiltInEx.builtInCryptoProviderEx().getOptions();
      // A null policy and any unlisted value both give an empty string; the three known policies
      // give the same keywords setProperty accepts.
      TSBHardwareCryptoUsePolicy v = (options instanceof TElBuiltInCryptoProviderOptions ? (TElBuiltInCryptoProviderOptions) options : null).getHardwareCryptoUsePolicy();
      if (v == null)
        result = "";
      else if (v == TSBHardwareCryptoUsePolicy.hcupAuto)
        result = "auto";
      else if (v == TSBHardwareCryptoUsePolicy.hcupEnable)
        result = "enable";
      else if (v == TSBHardwareCryptoUsePolicy.hcupDisable)
        result = "disable";
      else
        result = "";
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "HttpUserAgent"))
      result = SBHTTPSClient.httpGetUserAgent();
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "HttpVersion"))
      result = SBHTTPSClient.httpGetVersion() == TSBHTTPVersion.hvHTTP10 ? "1.0" : "1.1";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "CookieCaching")) {
      // Maps the stored number back to its keyword; an unexpected number yields an empty string.
      switch (cookieCachingMode) {
        case 0: result = "off"; break;
        case 1: result = "local"; break;
        case 2: result = "global"; break;
        default: result = ""; break;
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "GlobalCookies")) {
      // Without a global cookie store the result stays empty; otherwise the store is saved to a
      // memory stream and its bytes are turned back into a string.
      if (SBCookieMgr.GlobalCookies != null) {
        TElMemoryStream ms = new TElMemoryStream();
        byte[] bytes = null;
        SBCookieMgr.GlobalCookies.saveToStream(ms);
        bytes = SBStreams.streamReadAll(ms);
        result = SBUtils.stringOfBytes(bytes);
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogFile"))
      result = SBDumper.Dumper.getDumpFile();
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogDestination")) {
      TElDumper dumper = SBDumper.Dumper;
      // Builds a comma-joined list in a fixed order, file, console, systemlog, debugger, adding a
      // comma only once result is non-empty: console and debugger on gives "console,debugger".
      // Commas are used even if the value was set with semicolons.
      if (dumper != null) {
        if (dumper.getDumpToFile())
          result = "file";
        if (SBDumper.Dumper.getDumpToConsole()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "console";
        }
        if (SBDumper.Dumper.getDumpToSystemLog()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "systemlog";
        }
        if (SBDumper.Dumper.getDumpToDebugger()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "debugger";
        }
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogDetails")) {
      TElDumper dumper = SBDumper.Dumper;
      // Same joining scheme over the ten include flags in setProperty's order; with all flags on
      // it lists the ten names rather than "all", and with none on it returns "".
      if (dumper != null) {
        if (dumper.getIncludeTime())
          result = "time";
        if (SBDumper.Dumper.getIncludeLevel()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "level";
        }
        if (SBDumper.Dumper.getIncludePackage()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "package";
        }
        if (SBDumper.Dumper.getIncludeModule()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "module";
        }
        if (SBDumper.Dumper.getIncludeClass()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "class";
        }
        if (SBDumper.Dumper.getIncludeMethod()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "method";
        }
        if (SBDumper.Dumper.getIncludeThreadID()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "threadid";
        }
        if (SBDumper.Dumper.getIncludeObjectID()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "objectid";
        }
        if (SBDumper.Dumper.getIncludeContentType()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "contenttype";
        }
        if (SBDumper.Dumper.getIncludeContent()) {
          if (!ValueUtils.isNullOrEmpty(result))
            result += ",";
          result += "content";
        }
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogLevel")) {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null) {
        TSBDumperDetailLevel level = dumper.getLevel();
        // A null level, ddlNone or any unlisted level reads as "none", as does a missing dumper.
        if (level == null)
          result = "none";
        else if (level == TSBDumperDetailLevel.ddlFatal)
          result = "fatal";
        else if (level == TSBDumperDetailLevel.ddlError)
          result = "error";
        else if (level == TSBDumperDetailLevel.ddlWarning)
          result = "warning";
        else if (level == TSBDumperDetailLevel.ddlInfo)
          result = "info";
        else if (level == TSBDumperDetailLevel.ddlDebug)
          result = "debug";
        else if (level == TSBDumperDetailLevel.ddlTrace)
          result = "trace";
        else
          result = "none";
      }
      else
        result = "none";
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogRotationMode")) {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null) {
        // As with LogLevel, a null or unlisted mode and a missing dumper all report "none".
        TSBDumperRotationMode mode = dumper.getRotationMode();
        if (mode == null)
          result = "none";
        else if (mode == TSBDumperRotationMode.drmDeleteOlder)
          result = "deleteolder";
        else if (mode == TSBDumperRotationMode.drmKeepOlder)
          result = "keepolder";
        else
          result = "none";
      }
      else
        result = "none";
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogFlushMode")) {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null) {
        // Manual flushing falls to the final else and reads as "none", matching the keyword
        // setProperty maps to it.
        TSBDumperFlushMode mode = dumper.getFlushMode();
        if (mode == null)
          result = "none";
        else if (mode == TSBDumperFlushMode.dfmImmediateFlush)
          result = "immediate";
        else if (mode == TSBDumperFlushMode.dfmUponReachingMaxCount)
          result = "maxcount";
        else
          result = "none";
      }
      else
        result = "none";
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogMaxEventCount"))
      result = Long.toString(SBDumper.Dumper != null ? SBDumper.Dumper.getMaxEventCount() : 0);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "LogFilters")) {
      TElDumper dumper = SBDumper.Dumper;
      // With no dumper or an empty list the result is "".
      if (dumper == null || dumper.getFilters().getCount() == 0)
        result = "";
      else {
        // Starts from the first filter and adds a comma before each later one, so n filters always
        // give n - 1 commas; a null entry adds only its comma, so filters "a", null, "b" give
        // "a,,b".
        result = SBDumper.Dumper.getFilters().getString(0);
        for (int i = 1, size = SBDumper.Dumper.getFilters().getCount(); i < size; i++) {
          result = result != null ? result + "," : ",";
          String s = SBDumper.Dumper.getFilters().getString(i);
          if (s != null)
            result += s;
        }
      }
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "OCSPHashAlgorithm"))
      result = CryptoMappings.hashAlgorithmNameFromId(SBOCSPClient.getOCSPHashAlgorithm());
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseOwnDNSResolver"))
      result = SBSocket.G_UseOwnDNSResolver ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "ProductVersion"))
      result = "24.0.8970.0";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "DNSLocalSuffix"))
      result = SBDNSSEC.G_DNSLocalSuffix;
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "OldClientSideRSAFallback"))
      result = SBSSHCommon.G_OldClientSideRSAFallback ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "CodePage"))
      result = Long.toString(this.codePage);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "Tag"))
      result = tag;
    else
      ValueUtils.throwError(name != null ? "Unknown config property name: " + name : "Unknown config property name: ");
    return result;
  }
  
  /**
   * Keeps only the first exception: later calls are ignored while pendingException is non-null,
   * and nothing in this class clears it, resetState included.
   */
  public final void recordException(OperationException e) {
    if (pendingException == null) {
      pendingException = e;
    }
  }
  
  public final void fireIntercept(int event, String arg1, Object arg2) {
    // The field is copied to a local so the null check and the call use the same reference; with
    // no listener the event is dropped without error.
    SupercoreListener eventHost = this.eventHost;
    if (eventHost != null) {
      eventHost.fireSupercoreIntercept(event, arg1, arg2);
    }
  }  
}
