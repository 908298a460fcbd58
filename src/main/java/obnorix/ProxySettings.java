/*
 * Presents one ProxySettingsData record as proxy configuration: address, port, proxy type,
 * authentication kind, credentials, header and body strings, and an IPv6 flag. Each property maps
 * onto one fixed field of the record. Setters turn OperationException into ObnoRixException. clone
 * fills a fresh record of the same kind, so the clone stops sharing state with the original.
 */
package obnorix;

import app.signing.ProxySettingsData;
import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.ValueUtils;

/**
 * Exposes the fields of one ProxySettingsData record under proxy names. Every getter and setter
 * reads or writes that record directly, so two wrappers over one record see each other's changes.
 */
public class ProxySettings implements Cloneable {

  /* members */
  private ProxySettingsData nativeSettings = null;

  /* constants */
  public static final int cptNone = 0;
  /**
   * The cpt values are proxy types; getResponseBody treats flags equal to 3, which is
   * cptWebTunnel, as a special case.
   */
  public static final int cptSocks4 = 1;
  public static final int cptSocks5 = 2;
  public static final int cptWebTunnel = 3;
  public static final int cptHTTP = 4;
  /**
   * The pat values, 0 to 3, are the only numbers setAuthentication accepts.
   */
  public static final int patNoAuthentication = 0;
  public static final int patBasic = 1;
  public static final int patDigest = 2;
  public static final int patNTLM = 3;

  /* constructors */
  public ProxySettings() {
    // A new record used only by this wrapper until getNativeSettings hands it out.
    nativeSettings = new ProxySettingsData();
  }

  public ProxySettings(ProxySettingsData _nativeSettings) {
    // The record is adopted as given, not copied. A null here makes every later getter and setter
    // fail with NullPointerException.
    nativeSettings = _nativeSettings;
  }

  /* props */
  public String getAddress() {
    // Mapping used by every accessor: address to name, authentication to validity, password to
    // issuer, port to type, proxy type to flags, request headers to serialNumber, response body to
    // value, response headers to algorithm, IPv6 to critical, username to subject. Code that reads
    // the record directly must use these field names.
    return nativeSettings.name;
  }

  public int getAuthentication() {
    return nativeSettings.validity;
  }

  public String getPassword()  {
    return nativeSettings.issuer;
  }

  public int getPort()  {
    return nativeSettings.type;
  }

  public int getProxyType()  {
    return nativeSettings.flags;
  }

  public String getRequestHeaders()  {
    return nativeSettings.serialNumber;
  }

  public String getResponseBody()  {
    // The body is hidden while flags is 3. For example, after setProxyType(cptWebTunnel) this
    // returns "" even though value still holds the text from setResponseBody. The text shows again
    // once the type changes.
    return (nativeSettings.flags != 3 ? nativeSettings.value : "");
  }

  public String getResponseHeaders()  {
    return nativeSettings.algorithm;
  }

  public boolean getUseIPv6()  {
    return nativeSettings.critical;
  }

  public String getUsername()  {
    return nativeSettings.subject;
  }

  public void setAddress(String s) throws ObnoRixException {
    try {
      nativeSettings.name = s;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthentication(int v) {
    try {
      try {
        // Each case stores the number it received, so the switch only checks the range. Values 0
        // to 3 are written, and any other value, such as 7, reaches throwHexError and leaves
        // validity as it was.
        switch (v)
        {
        case (patNoAuthentication):
          nativeSettings.validity = 0;
          break;
        case patBasic:
          nativeSettings.validity = 1;
          break;
        case patDigest:
          nativeSettings.validity = 2;
          break;
        case patNTLM:
          nativeSettings.validity = 3;
          break;
        default:
          ValueUtils.throwHexError(0x00100004, "Unsupported authentication type");
        }
      } catch (OperationException ex) {
        throw new ObnoRixException(ex);
      }
    } catch (Throwable undeclared) {
      // This method declares no checked exception, so rethrow$ passes the ObnoRixException,
      // or any other throwable, to the caller unchanged.
      throw rethrow$(undeclared);
    }
  }

  public void setPassword(String s) throws ObnoRixException {
    try {
      nativeSettings.issuer = s;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setPort(int t) throws ObnoRixException {
    try {
      // The port is stored as given, with no range check here.
      nativeSettings.type = t;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setProxyType(int proxyType) throws ObnoRixException {
    try {
      // No check against the cpt constants is made here, unlike the check in setAuthentication.
      nativeSettings.flags = proxyType;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setRequestHeaders(String s) throws ObnoRixException {
    try {
      nativeSettings.serialNumber = s;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setResponseBody(String s) throws ObnoRixException {
    try {
      nativeSettings.value = s;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setResponseHeaders(String s) throws ObnoRixException {
    try {
      nativeSettings.algorithm = s;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setUseIPv6(boolean b) throws ObnoRixException {
    try {
      nativeSettings.critical = b;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setUsername(String s) throws ObnoRixException {
    try {
      nativeSettings.subject = s;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  @Override
  public Object clone() {
    // newInstance followed by copyFrom produces a separate record object, so later setters on the
    // clone write to that object, not to this one.
    CloneableState xs = nativeSettings.newInstance();
    xs.copyFrom(nativeSettings);
    ProxySettingsData newxs = (ProxySettingsData) xs;
    return new ProxySettings(newxs);
  }


  /**
   * Returns the live record. ProxySettingsList uses it to store a wrapper's record in its backing
   * list.
   */
  public ProxySettingsData getNativeSettings() {
    return nativeSettings;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown unchanged and no
    // value is ever returned. The RuntimeException return type exists only so callers can write
    // throw rethrow$(...).
    throw (T) thrown;
  }

}
