/*
 * Holds the settings of an Office XML signature-info block, together with signature id, part name,
 * line index and sign and expiry times, and exposes them as named string settings on top of those
 * of the parent class. getConfig and setConfig compare the name against each local key with
 * equalsIgnoreCaseNullable, convert the value (hex text for images, integers, formatted dates) and
 * hand unknown names to the parent. isConfigProperty accepts the same seventeen keys, so a new key
 * must be added in all three places. copyFrom copies all local state before the parent's.
 */
package app.signing;

import static app.signing.ValueUtils.equalsIgnoreCaseNullable;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Office.TElOfficeXMLSignatureInfoV1;

public final class SignatureInfoProperties extends XadesSignatureProperties {

  /**
   * Returned by getFlags and carried over by copyFrom, but not reachable through any configuration
   * key.
   */
  public int flags = 0;
  public final OfficeSignedPartStore extras;

  /**
   * Visible, locked and modified are only copied between instances here; no configuration key
   * reads or writes them.
   */
  public boolean visible = true;

  public boolean locked = false;

  public boolean modified = false;

  /**
   * Starts as the library's empty date and is read or written only through the ExpireTime key.
   */
  public Date expireTime = SBDateUtils.emptyDateTime();

  /**
   * Owned for the instance's lifetime; since the field is final, copyFrom transfers content into
   * it with assign instead of replacing it.
   */
  public final TElOfficeXMLSignatureInfoV1 signatureInfo = new TElOfficeXMLSignatureInfoV1();

  public String signatureId2;
  public String partName;
  public int lineIndex;

  public SignatureInfoProperties() {

    // Included is switched on at construction, so a fresh instance reports SignatureInfoIncluded
    // as True.
    signatureInfo.setIncluded(true);

    // The default "#auto" is returned verbatim by the SignatureId key until set.
    signatureId2 = "#auto";
    partName = "";
    // Stays -1 until SignatureLineIndex is set.
    lineIndex = -1;

    // The final extras store must be created here, and copyFrom later fills it from another
    // instance.
    extras = new OfficeSignedPartStore();
  }

  @Override
  public CloneableState newInstance() {
    // Returns a default-state instance that copyFrom can then fill.
    return new SignatureInfoProperties();
  }

  @Override
  public String getConfig(String configName) {

    // Keys are tested in order and the first match returns, so a local key hides any parent key
    // with the same name.
    if (equalsIgnoreCaseNullable(configName, "SignatureInfoIncluded")) {
      return signatureInfo.getIncluded() ? "True" : "False";
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoText")) {
      return signatureInfo.getSignatureText();
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoComments")) {
      return signatureInfo.getSignatureComments();
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSigner")) {
      return signatureInfo.getDelegateSuggestedSigner();
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSigner2")) {
      return signatureInfo.getDelegateSuggestedSigner2();
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSignerEmail")) {
      return signatureInfo.getDelegateSuggestedSignerEmail();
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoImage")) {
      var buffer = signatureInfo.getSignatureImage();
      // A null image is passed on with length 0, so buffer.length is never read on null.
      var len = buffer != null ? buffer.length : 0;
      return ValueUtils.toHex(buffer, len);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoValidLnImage")) {
      var buffer = signatureInfo.getValidSignatureLnImage();
      var len = buffer != null ? buffer.length : 0;
      return ValueUtils.toHex(buffer, len);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoInvalidLnImage")) {
      var buffer = signatureInfo.getInvalidSignatureLnImage();
      var len = buffer != null ? buffer.length : 0;
      return ValueUtils.toHex(buffer, len);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoSignatureType")) {
      var type = signatureInfo.getSignatureType();
      // The type number is returned in decimal, for example 2 as "2".
      return Long.toString(type);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoAddress1")) {
      // Both address keys go through the nested object returned by getSignatureInfoV2.
      return signatureInfo.getSignatureInfoV2().getAddress1();
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoAddress2")) {
      return signatureInfo.getSignatureInfoV2().getAddress2();
    } else if (equalsIgnoreCaseNullable(configName, "SignatureId")) {
      return signatureId2;
    } else if (equalsIgnoreCaseNullable(configName, "SignaturePartName")) {
      return partName;
    } else if (equalsIgnoreCaseNullable(configName, "SignatureLineIndex")) {
      var index = lineIndex;
      return Long.toString(index);
    } else if (equalsIgnoreCaseNullable(configName, "SignTime")) {
      // signTime belongs to the parent class but is formatted here like expireTime.
      return ValueUtils.formatDateTime(signTime);
    } else if (equalsIgnoreCaseNullable(configName, "ExpireTime")) {
      return ValueUtils.formatDateTime(expireTime);
    } else {
      return super.getConfig(configName);
    }
  }

  public int getFlags() {
    return flags;
  }

  @Override
  public void setConfig(String configName, String configVal) {
    if (equalsIgnoreCaseNullable(configName, "SignatureInfoIncluded")) {
      var included = BoolUtils.parseBoolean(configVal);
      signatureInfo.setIncluded(included);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoText")) {
      signatureInfo.setSignatureText(configVal);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoComments")) {
      signatureInfo.setSignatureComments(configVal);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSigner")) {
      signatureInfo.setDelegateSuggestedSigner(configVal);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSigner2")) {
      signatureInfo.setDelegateSuggestedSigner2(configVal);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSignerEmail")) {
      signatureInfo.setDelegateSuggestedSignerEmail(configVal);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoImage")) {
      byte[] hex;
      try {
        // Bad hex text is reported with the value quoted, for example "Invalid Byte Array value
        // [zz]".
        hex = ValueUtils.hexToBytes(configVal);
      } catch (Throwable e) {
        ValueUtils.raiseError("Invalid Byte Array value [%s]", new Object[] {configVal});
        // raiseError reports the failure; the throw ends the branch so hex is definitely assigned
        // below.
        throw null;
      }
      signatureInfo.setSignatureImage(hex);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoValidLnImage")) {
      byte[] hex;
      try {
        hex = ValueUtils.hexToBytes(configVal);
      } catch (Throwable e) {
        ValueUtils.raiseError("Invalid Byte Array value [%s]", new Object[] {configVal});
        throw null;
      }
      signatureInfo.setValidSignatureLnImage(hex);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoInvalidLnImage")) {
      byte[] hex;
      try {
        hex = ValueUtils.hexToBytes(configVal);
      } catch (Throwable e) {
        ValueUtils.raiseError("Invalid Byte Array value [%s]", new Object[] {configVal});
        throw null;
      }
      signatureInfo.setInvalidSignatureLnImage(hex);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoSignatureType")) {
      int number;
      try {
        // The parsed long is narrowed to int, so an out-of-range value wraps; for example
        // 4294967298 becomes 2.
        number = (int) ValueUtils.parseLongValue(configVal);
      } catch (Throwable e) {
        ValueUtils.raiseError("Invalid Int32 value (%s)", new Object[] {configVal});
        throw null;
      }
      signatureInfo.setSignatureType(number);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoAddress1")) {
      signatureInfo.getSignatureInfoV2().setAddress1(configVal);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureInfoAddress2")) {
      signatureInfo.getSignatureInfoV2().setAddress2(configVal);
    } else if (equalsIgnoreCaseNullable(configName, "SignatureId")) {
      signatureId2 = configVal;
    } else if (equalsIgnoreCaseNullable(configName, "SignaturePartName")) {
      partName = configVal;
    } else if (equalsIgnoreCaseNullable(configName, "SignatureLineIndex")) {
      int number;
      try {
        // Same parse-and-narrow rule as the signature type, with the same error text on failure.
        number = (int) ValueUtils.parseLongValue(configVal);
      } catch (Throwable e) {
        ValueUtils.raiseError("Invalid Int32 value (%s)", new Object[] {configVal});
        throw null;
      }
      lineIndex = number;
    } else if (equalsIgnoreCaseNullable(configName, "SignTime")) {
      // Both time keys parse with the same routine that getConfig's formatter pairs with.
      signTime = ValueUtils.parseDateTime(configVal);
    } else if (equalsIgnoreCaseNullable(configName, "ExpireTime")) {
      expireTime = ValueUtils.parseDateTime(configVal);
    } else {
      super.setConfig(configName, configVal);
    }
  }

  @Override
  public void copyFrom(CloneableState left) {

    // Null fails this test too, so unlike PopCapabilities a null source raises a type mismatch
    // instead of resetting.
    if (!(left instanceof SignatureInfoProperties)) {
      ValueUtils.raiseTypeMismatch();
      throw null;
    }
    var right = (SignatureInfoProperties) left;

    flags = right.flags;
    visible = right.visible;
    locked = right.locked;
    modified = right.modified;
    // The Date object is shared by reference with the source, not duplicated.
    expireTime = right.expireTime;
    signatureInfo.assign(right.signatureInfo);
    signatureId2 = right.signatureId2;
    partName = right.partName;
    lineIndex = right.lineIndex;

    extras.copyFrom(right.extras);

    // Parent state is copied last, after all local fields.
    super.copyFrom(right);
  }

  @Override
  public boolean isConfigProperty(String configName) {
    // Parent keys are checked first, and local keys only when the parent does not claim the name.
    if (super.isConfigProperty(configName)) return true;
    else return resolveIsConfigProperty(configName);
  }

  private static boolean resolveIsConfigProperty(String configName) {
    return equalsIgnoreCaseNullable(configName, "SignatureInfoIncluded")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoText")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoComments")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSigner")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSigner2")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoDelegateSuggestedSignerEmail")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoImage")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoValidLnImage")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoInvalidLnImage")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoSignatureType")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoAddress1")
        || equalsIgnoreCaseNullable(configName, "SignatureInfoAddress2")
        || equalsIgnoreCaseNullable(configName, "SignatureId")
        || equalsIgnoreCaseNullable(configName, "SignaturePartName")
        || equalsIgnoreCaseNullable(configName, "SignatureLineIndex")
        || equalsIgnoreCaseNullable(configName, "SignTime")
        || equalsIgnoreCaseNullable(configName, "ExpireTime");
  }
}
