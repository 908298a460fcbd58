/*
 * Holds LDAP wire constants (protocol-op tags, filter tags, result and error codes, message texts)
 * and static helpers that encode text search filters into ASN.1 tags and read the BER header of a
 * received message. putFilterList walks a filter string one parenthesised group at a time, using
 * findRightParen. For '&', '|' and '!' it opens a constructed tag and recurses; leaf filters go to
 * putSimpleFilter, which sends wildcard values to putSubstringFilter and splitValue. One-element
 * arrays act as by-reference parameters, read through element 0. getMessageLen, getMessageLenSize
 * and getMessageType decode the outer SEQUENCE header.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStringList;

/**
 * Has only static members; all state lives in the arguments of each call.
 */
public final class SBLDAPSCore {

  /// <summary>
  /// LDAP protocol version.
  /// </summary>
  
  public static final byte SB_LDAP_VERSION = 3;

  /// <summary>
  /// Unknown message identifier.
  /// </summary>
  
  public static final byte SB_LDAP_UNKNOWN = (byte)0xFF;
   // Request identifiers
   //
  /// <summary>
  /// Bind request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_BIND = (byte)0x60;
  /// <summary>
  /// LDAP Search Request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_SEARCH = (byte)0x63;
  /// <summary>
  /// Modify request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_MODIFY = (byte)0x66;
  /// <summary>
  /// Compare request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_COMPARE = (byte)0x6E;
  /// <summary>
  /// Modify DN request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_MODRDN = (byte)0x6C;
  /**
   * MODRDN, RENAME and MODDN are three names for the same Modify DN request tag 0x6C, so a switch
   * over these constants can list only one of them as a case label.
   */
  public static final byte SB_LDAP_REQ_RENAME = (byte)0x6C;
  public static final byte SB_LDAP_REQ_MODDN = (byte)0x6C;
  /// <summary>
  /// Extended request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_EXTENDED = (byte)0x77;
  /// <summary>
  /// Add request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_ADD = (byte)0x68;
  /// <summary>
  /// Abandon request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_ABANDON = (byte)0x50;
  /// <summary>
  /// Delete request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_DELETE = (byte)0x4A;
  /// <summary>
  /// Unbind request identifier.
  /// </summary>
  
  public static final byte SB_LDAP_REQ_UNBIND = (byte)0x42;
   // Resp identifiers
   //
  /// <summary>
  /// Bind response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_BIND = 0x61;
  /**
   * Tag of a search result reference, which a server can send during a search in place of an
   * entry.
   */
  public static final byte SB_LDAP_RES_SEARCH_REFERENCE = 0x73;
  /// <summary>
  /// Search entry response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_SEARCH_ENTRY = 0x64;
  /// <summary>
  /// LDAP Search result response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_SEARCH_RESULT = 0x65;
  /// <summary>
  /// Modify response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_MODIFY = 0x67;
  /// <summary>
  /// Add response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_ADD = 0x69;
  /// <summary>
  /// Delete response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_DELETE = 0x6B;
  /// <summary>
  /// Modify DN response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_MODRDN = 0x6D;
  /**
   * The same 0x6D response tag under three names, matching the three request aliases above.
   */
  public static final byte SB_LDAP_RES_RENAME = 0x6D;
  public static final byte SB_LDAP_RES_MODDN = 0x6D;
  /// <summary>
  /// Compare response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_COMPARE = 0x6F;
  /// <summary>
  /// Extended response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_EXTENDED = 0x78;
  /// <summary>
  /// Intermediate response identifier.
  /// </summary>
  
  public static final byte SB_LDAP_RES_INTERMEDIATE = 0x79;
   // Filter tags
   //
  public static final byte LDAP_FILTER_AND = (byte)0xA0;
  public static final byte LDAP_FILTER_OR = (byte)0xA1;
  public static final byte LDAP_FILTER_NOT = (byte)0xA2;
  public static final byte LDAP_FILTER_EQUALITY = (byte)0xA3;
  public static final byte LDAP_FILTER_SUBSTRINGS = (byte)0xA4;
  public static final byte LDAP_FILTER_GE = (byte)0xA5;
  public static final byte LDAP_FILTER_LE = (byte)0xA6;
  /**
   * Primitive, unlike the filter-choice tags around it: putSimpleFilter stores the attribute name
   * directly as its content.
   */
  public static final byte LDAP_FILTER_PRESENT = (byte)0x87;
  public static final byte LDAP_FILTER_APPROX = (byte)0xA8;
  public static final byte LDAP_FILTER_EXT = (byte)0xA9;
  /**
   * Context tags for the parts inside an extensible-match filter.
   */
  public static final byte LDAP_FILTER_EXT_OID = (byte)0x81;
  public static final byte LDAP_FILTER_EXT_TYPE = (byte)0x82;
  public static final byte LDAP_FILTER_EXT_VALUE = (byte)0x83;
  public static final byte LDAP_FILTER_EXT_DNATTRS = (byte)0x84;
  /**
   * Tags for the parts of a substrings filter; putSubstringFilter picks one by where the part sits
   * in the split value.
   */
  public static final byte LDAP_SUBSTRING_INITIAL = (byte)0x80;
  public static final byte LDAP_SUBSTRING_ANY = (byte)0x81;
  public static final byte LDAP_SUBSTRING_FINAL = (byte)0x82;
  public static final String SSASLError = "SASL error";
  /**
   * The filter helpers append the caught exception's message to this text through
   * ArrayHelper.concat when they wrap an error.
   */
  public static final String SInternalError = "Internal error: %s";
  public static final String SInvalidLdapUrl = "Invalid LDAP URL %s";
  public static final String SWrongResponse = "Wrong server response message";
  public static final String SWrongMessageError = "Wrong message content";
  public static final String SWrongParameter = "Invalid function parameter";
  public static final String SBindError = "Bind operation failed";
  public static final String SServerError = "Server returned error %d";
  public static final String SCustomFilter = "---";
  public static final String SInvalidFilterSequence = "Invalid filters sequence";
  public static final String SInvalidFilterString = "Invalid filter string";
   // Result identifiers
   //
  public static final byte SB_LDAP_RESULT_SUCCESS = 0;
  public static final byte SB_LDAP_RESULT_OPERATIONS_ERROR = 1;
  public static final byte SB_LDAP_RESULT_PROTOCOL_ERROR = 2;
  public static final byte SB_LDAP_RESULT_TIME_LIMIT = 3;
  public static final byte SB_LDAP_RESULT_SIZE_LIMIT = 4;
  public static final byte SB_LDAP_RESULT_COMPARE_FALSE = 5;
  public static final byte SB_LDAP_RESULT_COMPARE_TRUE = 6;
  public static final byte SB_LDAP_RESULT_AUTH_METHOD_NOT_SUPPORTED = 7;
  public static final byte SB_LDAP_RESULT_STRONGER_AUTH_REQUIRED = 8;
  public static final byte SB_LDAP_RESULT_REFERRAL = 10;
  public static final byte SB_LDAP_RESULT_ADMIN_LIMIT = 11;
  public static final byte SB_LDAP_RESULT_UNAVALIABLE_CRITICAL_EXTENSION = 12;
  public static final byte SB_LDAP_RESULT_CONFIDENTIALITY_REQUIRED = 13;
  public static final byte SB_LDAP_RESULT_SASL_BIND_IN_PROGRESS = 14;
  public static final byte SB_LDAP_RESULT_NO_SUCH_ATTRIBUTE = 16;
  public static final byte SB_LDAP_RESULT_UNDEFINED_ATTRIBUTE_TYPE = 17;
  public static final byte SB_LDAP_RESULT_INAPPROPRIATE_MATCHING = 18;
  public static final byte SB_LDAP_RESULT_CONSTRAINT_VIOLATION = 19;
  public static final byte SB_LDAP_RESULT_ATTRIBUTE_OR_VALUE_EXISTS = 20;
  public static final byte SB_LDAP_RESULT_INVALID_ATTRIBUTE_SYNTAX = 21;
  public static final byte SB_LDAP_RESULT_NO_SUCH_OBJECT = 32;
  public static final byte SB_LDAP_RESULT_ALIAS_PROBLEM = 33;
  public static final byte SB_LDAP_RESULT_INVALID_DN_SYNTAX = 34;
  public static final byte SB_LDAP_RESULT_ALIAS_DEREFERENCING_PROBLEM = 36;
  public static final byte SB_LDAP_RESULT_INAPPROPRIATE_AUTHENTICATION = 48;
  public static final byte SB_LDAP_RESULT_INVALID_CREDENTIALS = 49;
  public static final byte SB_LDAP_RESULT_INSUFFICIENT_ACCESS_RIGHTS = 50;
  public static final byte SB_LDAP_RESULT_BUSY = 51;
  public static final byte SB_LDAP_RESULT_UNAVAILABLE = 52;
  public static final byte SB_LDAP_RESULT_UNWILLING_TO_PERFORM = 53;
  public static final byte SB_LDAP_RESULT_LOOP_DETECT = 54;
  public static final byte SB_LDAP_RESULT_NAMING_VIOLATION = 64;
  public static final byte SB_LDAP_RESULT_OBJECT_CLASS_VIOLATION = 65;
  public static final byte SB_LDAP_RESULT_NOT_ALLOWED_ON_NON_LEAF = 66;
  public static final byte SB_LDAP_RESULT_NOT_ALLOWED_ON_RDN = 67;
  public static final byte SB_LDAP_RESULT_ENTRY_ALREADY_EXISTS = 68;
  public static final byte SB_LDAP_RESULT_OBJECT_CLASS_MODS_PROHIBITED = 69;
  public static final byte SB_LDAP_RESULT_AFFECTS_MULTIPLE_DSAS = 71;
  public static final byte SB_LDAP_RESULT_OTHER = 80;
   // Error identifiers
   //
  public static final byte SB_LDAP_ERROR_INTERNAL = 81;
  public static final byte SB_LDAP_ERROR_WRONG_MESSAGE = 82;
  public static final byte SB_LDAP_ERROR_WRONG_RESPONSE = 83;
  public static final byte SB_LDAP_ERROR_WRONG_LDAP_URL = 84;
  public static final byte SB_LDAP_ERROR_SERVER_ERROR = 85;
  public static final byte SB_LDAP_ERROR_AUTH_ERROR = 86;
   // Source identifiers
   //
  public static final byte SB_LDAP_SOURCE_BIND = 1;
  public static final byte SB_LDAP_SOURCE_SEARCH = 2;
  public static final byte SB_LDAP_SOURCE_SEARCH_FILTER = 3;
  public static final byte SB_LDAP_SOURCE_FILTER_SEQUENCE = 4;
  public static final byte SB_LDAP_SOURCE_GET_RESPONSE = 5;
  public static final byte SB_LDAP_SOURCE_SASL = 6;
  public static final byte SB_LDAP_SOURCE_DELETE = 8;
  public static final byte SB_LDAP_SOURCE_ADD = 9;
  public static final byte SB_LDAP_SOURCE_MODIFY = 10;

  /**
   * Encodes one leaf filter given without its parentheses, such as "cn=a" or "age>=5", as a child
   * of parentTag[0]. The character just before '=' picks the match kind. A plain equality value of
   * "*" becomes a presence test, and any other value holding '*' becomes a substrings filter.
   */
  public static final void putSimpleFilter(TElASN1ConstrainedTag[] parentTag, String AFilterString) {
    String filterType;
    
    TElASN1SimpleTag nextField;
    TElASN1SimpleTag nextSimpleTag;
    TElASN1ConstrainedTag nextConstrainedTag;
    int typeIdx;
    String attribute;
    String value;
    // typeIdx is a 1-based position, since the substring calls below start at 1, so charAt(typeIdx
    // - 2) reads the character just before '='. A position below 1 is rejected.
    typeIdx = SBStrUtils.stringIndexOf(AFilterString, (char)0x3D);
    if (typeIdx < 1) {
      throw new EElLDAPSFilterError("Invalid filter string");
    }
    // Takes everything after '=': for "cn=a", typeIdx is 3 and the call yields 1 character from
    // position 4, "a".
    value = SBStrUtils.stringSubstring(AFilterString, typeIdx + 1, ((AFilterString == null) ? (0) : (AFilterString.length())) - typeIdx);
    // For "age<=5" the operator sits at typeIdx - 1, so the attribute takes only typeIdx - 2
    // characters, "age".
    if (AFilterString.charAt(typeIdx - 2) == '<') {
      attribute = SBStrUtils.stringSubstring(AFilterString, 1, typeIdx - 2);
    } else {
      // Any other character before '=' belongs to the attribute name, which then runs up to
      // typeIdx - 1. After '>', '~' or ':', that operator character is left out.
      if (((new String(new char[] {AFilterString.charAt(typeIdx - 2)})).length() != 0) &&
        AFilterString.charAt(typeIdx - 2) != '>' &&
        AFilterString.charAt(typeIdx - 2) != '~' &&
        AFilterString.charAt(typeIdx - 2) != ':') {
        attribute = SBStrUtils.stringSubstring(AFilterString,1, typeIdx - 1);
      } else {
        attribute = SBStrUtils.stringSubstring(AFilterString,1, typeIdx - 2);
      }
    }
    // Both sides must be non-empty, so "cn=" or "<=5" is rejected here.
    if ((attribute == null) || (attribute.length()== 0)||
      (value == null) || (value.length()== 0)) {
      throw new EElLDAPSFilterError("Invalid filter string");
    }
    // Reads the same operator character again to name the match kind; a plain '=' falls through to
    // the default branch.
    switch (AFilterString.charAt(typeIdx - 2)) {
      case ':':
        // extensible match filters are not supported
        throw new EElLDAPSFilterError("Not implemented");
      case '<':
        filterType = "less_or_equal";
        break;
      case '>':
        filterType = "greater_or_equal";
        break;
      case '~':
        filterType = "approx";
        break;
      default:
        // A value of exactly "*" means presence. Otherwise a '*' at position 1 or later makes it a
        // substrings filter, e.g. "cn=ab*" or "cn=*b".
        if (value.equals("*")) {
          filterType = "exists";
        } else {
          if (SBStrUtils.stringIndexOf(value,(char)0x2A) < 1) {
            filterType = "equal";
          } else {
            filterType = "substring";
          }
        }
    }
    // Substrings filters build their own tag tree and do their own error wrapping, so this returns
    // before the try block below.
    if (filterType.equals("substring")) { // substrings
      putSubstringFilter(parentTag, LDAP_FILTER_SUBSTRINGS, attribute, value);
      return;
    }
    try {
      if (filterType.equals("exists")) { // present
        // Presence is a primitive tag whose content is the attribute name alone, with no value.
        nextSimpleTag = (TElASN1SimpleTag)
          ((parentTag[0].getField(parentTag[0].addField(false))));
        nextSimpleTag.setTagId(LDAP_FILTER_PRESENT);
        nextSimpleTag.setContent(SBUtils.bytesOfString(attribute));
      } else if (filterType.equals("equal")||
        filterType.equals("approx")||
          filterType.equals("greater_or_equal") ||
          filterType.equals("less_or_equal")) { // equality_match
        // Equality, approximate, >= and <= share one shape: a constructed tag holding two OCTET
        // STRING (tag 4) children, the attribute first and then the value.
        nextConstrainedTag = (TElASN1ConstrainedTag)
          ((parentTag[0].getField(parentTag[0].addField(true))));
        if (filterType.equals("equal")) {
          nextConstrainedTag.setTagId(LDAP_FILTER_EQUALITY);
        } else if (filterType.equals("approx")) {
          nextConstrainedTag.setTagId(LDAP_FILTER_APPROX);
        }else if (filterType.equals("greater_or_equal")) {
          nextConstrainedTag.setTagId(LDAP_FILTER_GE);
        } else if (filterType.equals("less_or_equal")) {
          nextConstrainedTag.setTagId(LDAP_FILTER_LE);
        }
        nextField = (TElASN1SimpleTag)
          ((nextConstrainedTag.getField(nextConstrainedTag.addField(false))));
        nextField.setTagId((byte)4);
        nextField.setContent(SBUtils.bytesOfString(attribute));
        nextField = (TElASN1SimpleTag)
         ((nextConstrainedTag.getField(nextConstrainedTag.addField(false))));
        nextField.setTagId((byte)4);
        // The value is written as UTF-8, while the attribute name goes through bytesOfString.
        nextField.setContent(SBStrUtils.strToUTF8(value));
      }
    } catch (Exception ex) {
      // An exception that defaultExceptionHandler accepts is rethrown unchanged. Any other is
      // wrapped into a filter error whose text starts with SInternalError.
      if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
        throw ex;
      }
      String[] _local = new String[1];
      ArrayHelper.initString(_local, 0);
      _local[0] = "";
      ArrayHelper.concat(SInternalError, ex.getMessage(), _local);
      throw new EElLDAPSFilterError(_local[0]);
    }
  }

  /**
   * Adds a substrings filter under parentTag[0]: a constructed tag with id tagValue, holding the
   * attribute name ADestination as an OCTET STRING and a SEQUENCE of the literal parts of ASource.
   * For "ab*cd*ef" the sequence gets initial "ab", any "cd" and final "ef".
   */
  public static final void putSubstringFilter(TElASN1ConstrainedTag[] parentTag, int tagValue, String ADestination, String ASource) {
    TElStringList valList;
    TElASN1SimpleTag nextFieldSimpleTag;
    TElASN1ConstrainedTag nextFieldConstrainedTag;
    String tempValue;
    try {
      nextFieldConstrainedTag = (TElASN1ConstrainedTag)
        (parentTag[0].getField(parentTag[0].addField(true)));
      nextFieldConstrainedTag.setTagId((byte)tagValue);
      nextFieldSimpleTag = (TElASN1SimpleTag)
        ((nextFieldConstrainedTag.getField(nextFieldConstrainedTag.addField(false))));
      nextFieldSimpleTag.setTagId((byte)4);
      nextFieldSimpleTag.setContent(SBUtils.bytesOfString(ADestination));
      nextFieldConstrainedTag =  (TElASN1ConstrainedTag)
       ((nextFieldConstrainedTag.getField(nextFieldConstrainedTag.addField(true))));
      // 48 is 0x30, the SEQUENCE tag. The variable now points at this inner tag, so every part
      // below is added inside it rather than into the outer filter tag.
      nextFieldConstrainedTag.setTagId((byte)48);
      valList = null;
      try {
        valList = new TElStringList();
        TElStringList[] _ts = {valList};
        // splitValue fills the list through element 0 of the array, so the list is read back from
        // _ts afterwards.
        splitValue(_ts, ASource);
        valList =_ts[0];
        tempValue = "";
        // '*' items only mark boundaries. Literal items are tagged by index: 0 is initial, the
        // last index is final, and anything between is any. For "*cd*" the list is "*", "cd", "*",
        // so "cd" at index 1 becomes an any part.
        for (int i = 0; i <valList.getCount();i++) {
          if (!valList.getString(i).equals("*")) {
            nextFieldSimpleTag =(TElASN1SimpleTag)
             ((nextFieldConstrainedTag.getField(nextFieldConstrainedTag.addField(false))));
            if (i == 0) {
              nextFieldSimpleTag.setTagId(LDAP_SUBSTRING_INITIAL);
            } else if (valList.getCount() - 1 <= i) {
              nextFieldSimpleTag.setTagId(LDAP_SUBSTRING_FINAL);
            } else {
              nextFieldSimpleTag.setTagId(LDAP_SUBSTRING_ANY);
            }
            nextFieldSimpleTag.setContent(SBStrUtils.strToUTF8(valList.getString(i)));
          } else if (tempValue.equals("*")) {
            // two wildcards in a row produce an empty "any" part
            nextFieldSimpleTag = (TElASN1SimpleTag)
             ((nextFieldConstrainedTag.getField(nextFieldConstrainedTag.addField(false))));
            nextFieldSimpleTag.setTagId(LDAP_SUBSTRING_ANY);
            nextFieldSimpleTag.setContent(SBUtils.emptyArray());
          }
          // tempValue keeps the previous item, so two adjacent '*' items can be detected on the
          // next pass.
          tempValue = valList.getString(i);
        }
      } finally
      {
        // freeAndNil takes an Object array so it can clear the reference. The list is released
        // whether or not encoding threw.
        Object[] _to = {valList};
        SBUtils.freeAndNil(_to);
        valList = (TElStringList)_to[0];
      }
    } catch (Exception ex) {
      if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
        throw ex;
      }
      String[] _local = new String[1];
      ArrayHelper.initString(_local, 0);
      _local[0] = "";
      ArrayHelper.concat(SInternalError, ex.getMessage(), _local);
      throw new EElLDAPSFilterError(_local[0]);
    }
  }

  /**
   * Splits ASource into runs of non-'*' characters and single "*" items, appended in order to
   * vals[0], which the caller must have created. "ab**c" gives "ab", "*", "*", "c"; a null or
   * empty source adds nothing.
   */
  public static final void splitValue(TElStringList[] vals, String ASource) {
    String tempValue;
    int valIdx;
    boolean continueFlag;
    tempValue = "";
    if (((ASource == null) ? (0) : (ASource.length())) < 1) {
      return;
    }
    valIdx = 0;
    continueFlag = true;
    while (continueFlag) {
      if (ASource.charAt(valIdx) != '*') {
        String[] _ts = new String[1];
        ArrayHelper.initString(_ts, 0);
        _ts[0] = tempValue;
        // Appends the current character to the run being collected.
        ArrayHelper.concat(tempValue, new String(new char[] {ASource.charAt(valIdx)}), _ts);
        tempValue = _ts[0];
      } else {
        // A '*' first closes any pending run, so empty runs are never added to the list.
        if ((tempValue != null)&&
          (tempValue.length() != 0)) {
          vals[0].add(tempValue);
          tempValue = "";
        }
        vals[0].add("*");
      }
      valIdx ++;
      // The loop ends only here, once valIdx passes the last character; continueFlag stays true
      // throughout.
      if (((ASource == null) ? (0) : (ASource.length())) <= valIdx) {
        break;
      }
    }
    // Flushes a run left after the last '*', e.g. "cd" in "ab*cd".
    if ((tempValue != null)&&
      (tempValue.length() != 0)) {
      vals[0].add(tempValue);
    }
  }

  /**
   * Wraps one raw value in a new partial attribute named AText for the given modify operation.
   */
  public static final TElLDAPPartialAttribute attrFromBuffer(String AText, byte[] AValue, TSBLDAPModifyOperation AOperation) {
    TElLDAPPartialAttribute result;
    result = new TElLDAPPartialAttribute(AText, AOperation);
    result.add(AValue);
    return result;
  }

  /**
   * Same as attrFromBuffer, but first converts the string value to bytes with bytesOfString.
   */
  public static final TElLDAPPartialAttribute attrFromString(String AText, String AValue, TSBLDAPModifyOperation AOperation) {
    TElLDAPPartialAttribute result;
    result = new TElLDAPPartialAttribute(AText, AOperation);
    result.add(SBUtils.bytesOfString(AValue));
    return result;
  }

  /**
   * Returns the 1-based position of the ')' that closes a '(' just before AStartIndex, which is
   * also 1-based. Depth starts at 1, rises with each '(' and falls with each ')'. For "(cn=a)"
   * with a start of 2 it stops at the last ')' and returns 6. A start past the end, or no matching
   * ')', throws a filter error.
   */
  public static final int findRightParen(String AString, int AStartIndex) {
    int result;
    int i;
    int counter;
    if (((AString == null) ? (0) : (AString.length())) < AStartIndex) {
      throw new EElLDAPSFilterError("Invalid filter string");
    }
    counter = 1;
    // Converts the 1-based start to a 0-based index for charAt.
    i = AStartIndex - 1;
    do {
      if (AString.charAt(i) == '(') {
        counter ++;
      } else if (AString.charAt(i) == ')') {
        counter --;
      }
      if (counter == 0) {
        result = i + 1;
        return result;
      }
      i++;
    } while (!(((AString == null) ? (0) : (AString.length())) <= i));
    throw new EElLDAPSFilterError("Invalid filter string");
  }

  /**
   * Computes the full size of a BER SEQUENCE message, header included, from its first bytes in
   * buffer[0]. bufsize must be 2 to 6 and the first byte 0x30. A length byte up to 128 is the
   * content length itself, so 30 05 gives 7. Bytes 0x81 to 0x84 mean 1 to 4 big-endian length
   * bytes follow, so 30 82 01 00 gives 256 + 4 = 260.
   */
  public static final int getMessageLen(byte[][] buffer, int bufsize) {
    int result;
    result = -1;
    if (((bufsize - 2 >= 0)&& (4 >= bufsize - 2))&&
      ((buffer[0][0] & 0xFF) == 0x30)) {
      // constructed seq
      if ((buffer[0][1]& 0xFF) <= 132) {
        if ((buffer[0][1] & 0xFF) <= 128) {
          result = (buffer[0][1]&0xFF) + 2;
        } else {
          // Subtracting 128 leaves the count of length bytes, 1 to 4 here, since the byte was
          // checked to lie between 129 and 132.
          switch ((((buffer[0][1] & 0xFF) - 128)&0xFF)) {
            case (byte)0x01: { // len encoded in one byte
              // Each long form needs all of its length bytes present in the buffer before they are
              // read; a short buffer throws instead.
              if (bufsize < 3) {
                throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE,
                  SWrongMessageError);
              }
              result = ((buffer[0][2] & 0xFF)) + 3;
            }
            break;
            case (byte)0x02: { // len encoded in two bytes
              if (bufsize < 4) {
                throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE,
                  SWrongMessageError);
              }
              result = ((((((buffer[0][2] & 0xFF)) << 8) | ((buffer[0][3] & 0xFF)))) + 4);
            }
            break;
            case (byte)0x03: {// len encoded in three bytes
              if (bufsize < 5) {
                throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE,
                  SWrongMessageError);
              }
              result =(((((((buffer[0][2] & 0xFF)) << 16) | (((buffer[0][3] & 0xFF)) << 8)) | ((buffer[0][4] & 0xFF)))) + 5);
            }
            break;
            case (byte)0x04: {// len encoded in four bytes
              if (bufsize < 6) {
                throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE,
                  SWrongMessageError);
              }
              result =((((((((buffer[0][2] & 0xFF)) << 24) | (((buffer[0][3] & 0xFF)) << 16)) | (((buffer[0][4] & 0xFF)) << 8)) | ((buffer[0][5] & 0xFF)))) + 6);
            }
            break;
            default:{
              result = -1;
            } return result;
          }
        }
      }
    }
    // Failed header checks leave result at -1 and end in EElLDAPSClientError with
    // SB_LDAP_ERROR_WRONG_MESSAGE.
    if (result == -1) {
      throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
    }
    return result;
  }

  /**
   * Returns how many bytes the length field of the outer SEQUENCE takes: 1 for the short form, or
   * 1 plus the count of following bytes for 0x81 to 0x84, so 30 82 ... gives 3. Unlike
   * getMessageLen, it needs only a bufsize of at least 2 and does not check that the long-form
   * bytes are present.
   */
  public static final int getMessageLenSize(byte[][] buffer, int bufsize) {
    int result;
    result =-1;
    if ((bufsize >= 2)&&
      ((buffer[0][0] & 0xFF) == (byte)0x30)) {
      // constructed seq
      if ((buffer[0][1]&0xFF) <= 132) {
        if ((buffer[0][1] & 0xFF) <= 128) {
          result = 1;
        } else {
          switch ((((buffer[0][1] & 0xFF) - 128)&0xFF)) {
            case (byte)0x01: { // len encoded in one byte
              result = 2;
            }
            break;
            case (byte)0x02: { // len encoded in two bytes
              result = 3;
            }
            break;
            case (byte)0x03: {// len encoded in three bytes
              result = 4;
            }
            break;
            case (byte)0x04: {// len encoded in four bytes
              result = 5;
            }
            break;
            default:{
            result = -1;
            }
            return result;
          }
        }
      }
    }
    if (result == -1) {
      throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
    }
    return result;
  }

  /**
   * Returns the protocol-op tag byte of an LDAP message, which follows the SEQUENCE header and the
   * messageID. For 30 0C 02 01 05 61, the length field takes 1 byte and the messageID length byte
   * sits at offset 3. The tag at 3 + 1 + 1 = 5 is then 0x61, SB_LDAP_RES_BIND.
   */
  public static final int getMessageType(byte[][] ABuffer,int ASize) {
    int result;
    int ltype;
    byte[][] tempBuffer = new byte[1][];
    ArrayHelper.initBytes(tempBuffer, 0);
    // The temporary array holds the same byte array, so getMessageLenSize reads the caller's
    // bytes, and element 0 is copied back afterwards.
    tempBuffer[0] = ABuffer[0];
    // Skips the 0x30 byte, the length field and the messageID's INTEGER tag, landing on the
    // messageID length byte.
    ltype = getMessageLenSize(tempBuffer, ASize) + 2;
    ABuffer[0] = tempBuffer[0];
    if (ltype > ASize) {
      throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE,SWrongMessageError);
    }
    // Treats that byte as a short-form length and jumps past the messageID content to the next
    // tag.
    ltype += (ABuffer[0][ltype] & 0xFF) + 1;
    if (ltype > ASize) {
      throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE,SWrongMessageError);
    }
    result = ABuffer[0][ltype] & 0xFF;
    return result;
  }

  /**
   * Maps a hex digit to 0 to 15 by subtracting a base from its character code, e.g. 'B' (66) - 55
   * = 11 and 'b' (98) - 87 = 11. Any other character gives -1.
   */
  public static final int hex2Value(char c) {
    if (isDigit(c)) {
      return (int)c - 48;
    }
    if (isHexUpper(c)) {
      return (int)c - 55;
    }
    if (isHexLower(c)) {
      return (int)c - 87;
    }
    return -1;
  }

  public static final boolean isAlnum(char c) {
    boolean result;
    result = isAlpha(c) || isDigit(c);
    return result;
  }

  public static final boolean isAlpha(char c) {
    boolean result;
    result = isLower(c) || isUpper(c);
    return result;
  }

  /**
   * Like the other range checks here, this compares only the low byte of c, so a character above
   * U+00FF whose low byte falls in the range also passes.
   */
  public static final boolean isDigit(char c) {
    boolean result;
    result = ((c & 0xFF) >= 48) && ((c & 0xFF) <= 57);
    return result;
  }

  public static final boolean isHex(char c) {
    boolean result;
    result = isDigit(c) || isHexLower(c) || isHexUpper(c);
    return result;
  }

  public static final boolean isHexLower(char c) {
    boolean result;
    result = ((c & 0xFF) >= 97) && ((c & 0xFF) <= 102);
    return result;
  }

  public static final boolean isHexUpper(char c) {
    boolean result;
    result = ((c & 0xFF) >= 65) && ((c & 0xFF) <= 70);
    return result;
  }

  /**
   * True for a letter, a digit or a hyphen (code 45).
   */
  public static final boolean isLdh(char c) {
    boolean result;
    result = isAlnum(c) || c == 45;
    return result;
  }

  public static final boolean isLower(char c) {
    boolean result;
    result = ((c & 0xFF) >= 97) && ((c & 0xFF) <= 122);
    return result;
  }

  /**
   * Counts only space, CR and LF as white space; tab is not included.
   */
  public static final boolean isSpace(char c) {
    boolean result;
    result = (c == 32) || (c == 13) || (c == 10);
    return result;
  }

  public static final boolean isUpper(char c) {
    boolean result;
    result = ((c & 0xFF) >= 65) && ((c & 0xFF) <= 90);
    return result;
  }

  /**
   * Encodes a filter string such as "(&(cn=a)(sn=b))" under parentTag[0]. Each top-level
   * parenthesised group is cut out with findRightParen. A group starting with '&', '|' or '!' gets
   * a constructed tag of that type, and its remainder is encoded recursively inside that tag. A
   * group starting with a letter or digit is a leaf for putSimpleFilter; characters outside
   * parentheses are skipped.
   */
  public static final void putFilterList(TElASN1ConstrainedTag[] parentTag, String AFilterString) {
    int i;
    String seg;
    TElASN1ConstrainedTag seqTag;
    int seqType;
    boolean continueFlag;
    seg = "";
    i = 1;
    continueFlag = true;
    // i is a 1-based position, hence charAt(i - 1).
    while (continueFlag = (((AFilterString == null) ? (0) : (AFilterString.length())) >= i)) {
      if (AFilterString.charAt(i - 1) == '(') {
        int segStart = i + 1;
        // segLength counts the characters strictly between the parentheses. For "(cn=a)" at i = 1,
        // findRightParen returns 6, giving 4 characters, "cn=a".
        int segLength = findRightParen(AFilterString, segStart) - i - 1;
        seg = SBStrUtils.stringSubstring(AFilterString, segStart, segLength);
        // Moves i onto the closing ')', which the next pass steps over.
        i = i + segLength + 1;
      } else if (AFilterString.charAt(i - 1) == ')') {
        i ++;
        continue;
      } else {
        // skip characters between sub-filters
        i ++;
        continue;
      }
      // Only the first character decides between a compound filter and a leaf; any other leading
      // character throws.
      if (!isAlnum(seg.charAt(0))) {
        switch (seg.charAt(0)) {
          case '&': {
            seqType =LDAP_FILTER_AND;
          }
          break;
          case '|':{
            seqType=LDAP_FILTER_OR;
          }
          break;
          case '!': {
            seqType=LDAP_FILTER_NOT;
          }
          break;
          default:
            throw new EElLDAPSFilterError("Invalid filter string");
        }
        try {
          seqTag = (TElASN1ConstrainedTag)
           ((parentTag[0].getField(parentTag[0].addField(true))));
          seqTag.setTagId((byte)seqType);
        } catch (Exception ex) {
          if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
            throw ex;
          }
          String[] _local = new String[1];
          ArrayHelper.initString(_local, 0);
          _local[0] = "";
          ArrayHelper.concat(SInternalError, ex.getMessage(), _local);
          throw new EElLDAPSFilterError(_local[0]);
        }
        // Drops the operator, so the remainder, e.g. "(cn=a)(sn=b)", is parsed as a list of
        // children of seqTag.
        seg = SBStrUtils.stringRemove(seg,1, 1);
        putFilterList(new TElASN1ConstrainedTag[] {seqTag}, seg);
      } else {
        putSimpleFilter(parentTag, seg);
      }
    }
    String[] _ts = new String[1];
    ArrayHelper.initString(_ts, 0);
    _ts[0] = seg;
    SBUtils.releaseString(_ts);
  }

}
