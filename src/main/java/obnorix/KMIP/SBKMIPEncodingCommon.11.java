package obnorix.KMIP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Holds the tag constants and the lookup from a tag's name to its byte value. The class is final,
 * and every member in it is static, so it is used without an instance.
 */
public final class SBKMIPEncodingCommon {
  /**
   * These fields are public, static and not final, so any code can replace one. tagValueByName
   * reads the field on every call, so a replacement changes the bytes returned for that name from
   * then on. Each field starts as a TByteArrayConst built with the no-argument constructor.
   */
  public static TByteArrayConst SB_KMIP_TAG_ACTIVATION_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_APPLICATION_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_APPLICATION_NAMESPACE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ARCHIVE_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_INDEX = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_AUTHENTICATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BATCH_COUNT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BATCH_ITEM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BATCH_ORDER_OPTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CONTACT_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CRITICALITY_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CRT_COEFFICIENT = new TByteArrayConst();

  /**
   * Returns the tag bytes for a tag name. Each candidate is written in spaced form, passed through
   * camelCaseIfNeed with the caller's flag, and compared with SBStrUtils.stringEquals. When
   * camelCase is set, the caller must pass the converted form rather than the spaced one. The
   * search is a linear scan over 247 names in two chains of 194 and 53. The last name of the
   * second chain is reached only after 246 failed comparisons, each with its own camelCaseIfNeed
   * call. A name in neither chain never produces a return value; it raises EElKMIPError.
   */
  public static final byte[] tagValueByName(String name, boolean camelCase) {
    // Starts as an empty array so that a name missing from the first chain reaches the fallback
    // check with a zero-length result rather than null.
    byte[] bytes = SBUtils.emptyArray();
    // The labeled block lets an unmatched name skip the assign_2 call with break lookup. That
    // leaves bytes as the empty array it started with, and that empty result, not a separate flag,
    // is what sends the lookup on to the second chain.
    lookup: {
      // tag is left unassigned on purpose. Every branch below either assigns it or leaves the
      // block with break lookup, so Java's definite-assignment check accepts the read at the
      // assign_2 call. A new branch that does neither will not compile.
      TByteArrayConst tag;
      // The first matching branch wins, so a name listed a second time further down, in either
      // chain, would never be reached and its tag would never be returned. The spaced strings are
      // the form callers depend on in both modes, so editing one changes what every caller must
      // pass for that tag.
      if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Activation Date", camelCase)))
        tag = SB_KMIP_TAG_ACTIVATION_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Application Data", camelCase)))
        tag = SB_KMIP_TAG_APPLICATION_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Application Namespace", camelCase)))
        tag = SB_KMIP_TAG_APPLICATION_NAMESPACE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Application Specific Information", camelCase)))
        tag = SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Archive Date", camelCase)))
        tag = SB_KMIP_TAG_ARCHIVE_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Asynchronous Correlation Value", camelCase)))
        tag = SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Asynchronous Indicator", camelCase)))
        tag = SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attribute", camelCase)))
        tag = SB_KMIP_TAG_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attribute Index", camelCase)))
        tag = SB_KMIP_TAG_ATTRIBUTE_INDEX;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attribute Name", camelCase)))
        tag = SB_KMIP_TAG_ATTRIBUTE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attribute Value", camelCase)))
        tag = SB_KMIP_TAG_ATTRIBUTE_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Authentication", camelCase)))
        tag = SB_KMIP_TAG_AUTHENTICATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Batch Count", camelCase)))
        tag = SB_KMIP_TAG_BATCH_COUNT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Batch Error Continuation Option", camelCase)))
        tag = SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Batch Item", camelCase)))
        tag = SB_KMIP_TAG_BATCH_ITEM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Batch Order Option", camelCase)))
        tag = SB_KMIP_TAG_BATCH_ORDER_OPTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Block Cipher Mode", camelCase)))
        tag = SB_KMIP_TAG_BLOCK_CIPHER_MODE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cancellation Result", camelCase)))
        tag = SB_KMIP_TAG_CANCELLATION_RESULT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Identifier", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Issuer", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_ISSUER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Issuer Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Issuer Distinguished Name", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Request", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_REQUEST;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Request Type", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Subject", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_SUBJECT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Subject Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Subject Distinguished Name", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Type", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Value", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Common Template Attribute", camelCase)))
        tag = SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Compromise  Date", camelCase)))
        tag = SB_KMIP_TAG_COMPROMISE_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Compromise Occurrence Date", camelCase)))
        tag = SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Contact Information", camelCase)))
        tag = SB_KMIP_TAG_CONTACT_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Credential", camelCase)))
        tag = SB_KMIP_TAG_CREDENTIAL;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Credential Type", camelCase)))
        tag = SB_KMIP_TAG_CREDENTIAL_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Credential Value", camelCase)))
        tag = SB_KMIP_TAG_CREDENTIAL_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Criticality Indicator", camelCase)))
        tag = SB_KMIP_TAG_CRITICALITY_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("CRT Coefficient", camelCase)))
        tag = SB_KMIP_TAG_CRT_COEFFICIENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Algorithm", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Domain Parameters", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Length", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Parameters", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Cryptographic Usage Mask", camelCase)))
        tag = SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Custom Attribute", camelCase)))
        tag = SB_KMIP_TAG_CUSTOM_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("D", camelCase)))
        tag = SB_KMIP_TAG_D;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Deactivation Date", camelCase)))
        tag = SB_KMIP_TAG_DEACTIVATION_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Derivation Data", camelCase)))
        tag = SB_KMIP_TAG_DERIVATION_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Derivation Method", camelCase)))
        tag = SB_KMIP_TAG_DERIVATION_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Derivation Parameters", camelCase)))
        tag = SB_KMIP_TAG_DERIVATION_PARAMETERS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Destroy Date", camelCase)))
        tag = SB_KMIP_TAG_DESTROY_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Digest", camelCase)))
        tag = SB_KMIP_TAG_DIGEST;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Digest Value", camelCase)))
        tag = SB_KMIP_TAG_DIGEST_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Encryption Key Information", camelCase)))
        tag = SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("G", camelCase)))
        tag = SB_KMIP_TAG_G;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Hashing Algorithm", camelCase)))
        tag = SB_KMIP_TAG_HASH_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Initial Date", camelCase)))
        tag = SB_KMIP_TAG_INITIAL_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Initialization Vector", camelCase)))
        tag = SB_KMIP_TAG_INITIALIZATION_VECTOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Issuer", camelCase)))
        tag = SB_KMIP_TAG_ISSUER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Iteration Count", camelCase)))
        tag = SB_KMIP_TAG_ITERATION_COUNT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("IV/Counter/Nonce", camelCase)))
        tag = SB_KMIP_TAG_IVCOUNTERNONCE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("J", camelCase)))
        tag = SB_KMIP_TAG_J;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key", camelCase)))
        tag = SB_KMIP_TAG_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Block", camelCase)))
        tag = SB_KMIP_TAG_KEY_BLOCK;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Compression Type", camelCase)))
        tag = SB_KMIP_TAG_KEY_COMPRESSION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Format Type", camelCase)))
        tag = SB_KMIP_TAG_KEY_FORMAT_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Material", camelCase)))
        tag = SB_KMIP_TAG_KEY_MATERIAL;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Part Identifier", camelCase)))
        tag = SB_KMIP_TAG_KEY_PART_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Wrapping Data", camelCase)))
        tag = SB_KMIP_TAG_KEY_WRAPPING_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Wrapping Specification", camelCase)))
        tag = SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Last Change Date", camelCase)))
        tag = SB_KMIP_TAG_LAST_CHANGE_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Lease Time", camelCase)))
        tag = SB_KMIP_TAG_LEASE_TIME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Link", camelCase)))
        tag = SB_KMIP_TAG_LINK;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Link Type", camelCase)))
        tag = SB_KMIP_TAG_LINK_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Linked Object Identifier", camelCase)))
        tag = SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("MAC/Signature", camelCase)))
        tag = SB_KMIP_TAG_MACSIGNATURE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("MAC/Signature Key Information", camelCase)))
        tag = SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Maximum Items", camelCase)))
        tag = SB_KMIP_TAG_MAXIMUM_ITEMS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Maximum Response Size", camelCase)))
        tag = SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Message Extension", camelCase)))
        tag = SB_KMIP_TAG_MESSAGE_EXTENSION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Modulus", camelCase)))
        tag = SB_KMIP_TAG_MODULUS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Name", camelCase)))
        tag = SB_KMIP_TAG_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Name Type", camelCase)))
        tag = SB_KMIP_TAG_NAME_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Name Value", camelCase)))
        tag = SB_KMIP_TAG_NAME_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Object Group", camelCase)))
        tag = SB_KMIP_TAG_OBJECT_GROUP;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Object Type", camelCase)))
        tag = SB_KMIP_TAG_OBJECT_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Offset", camelCase)))
        tag = SB_KMIP_TAG_OFFSET;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Opaque Data Type", camelCase)))
        tag = SB_KMIP_TAG_OPAQUE_DATA_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Opaque Data Value", camelCase)))
        tag = SB_KMIP_TAG_OPAQUE_DATA_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Opaque Object", camelCase)))
        tag = SB_KMIP_TAG_OPAQUE_OBJECT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Operation", camelCase)))
        tag = SB_KMIP_TAG_OPERATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Operation Policy Name", camelCase)))
        tag = SB_KMIP_TAG_OPERATION_POLICY_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("P", camelCase)))
        tag = SB_KMIP_TAG_P;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Padding Method", camelCase)))
        tag = SB_KMIP_TAG_PADDING_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Prime Exponent P", camelCase)))
        tag = SB_KMIP_TAG_PRIME_EXPONENT_P;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Prime Exponent Q", camelCase)))
        tag = SB_KMIP_TAG_PRIME_EXPONENT_Q;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Prime Field Size", camelCase)))
        tag = SB_KMIP_TAG_PRIME_FIELD_SIZE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Private Exponent", camelCase)))
        tag = SB_KMIP_TAG_PRIVATE_EXPONENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Private Key", camelCase)))
        tag = SB_KMIP_TAG_PRIVATE_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Private Key Template Attribute", camelCase)))
        tag = SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Private Key Unique Identifier", camelCase)))
        tag = SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Process Start Date", camelCase)))
        tag = SB_KMIP_TAG_PROCESS_START_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Protect Stop Date", camelCase)))
        tag = SB_KMIP_TAG_PROTECT_STOP_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Protocol Version", camelCase)))
        tag = SB_KMIP_TAG_PROTOCOL_VERSION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Protocol Version Major", camelCase)))
        tag = SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Protocol Version Minor", camelCase)))
        tag = SB_KMIP_TAG_PROTOCOL_VERSION_MINOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Public Exponent", camelCase)))
        tag = SB_KMIP_TAG_PUBLIC_EXPONENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Public Key", camelCase)))
        tag = SB_KMIP_TAG_PUBLIC_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Public Key Template Attribute", camelCase)))
        tag = SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Public Key Unique Identifier", camelCase)))
        tag = SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Put Function", camelCase)))
        tag = SB_KMIP_TAG_PUT_FUNCTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Q", camelCase)))
        tag = SB_KMIP_TAG_Q;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Q String", camelCase)))
        tag = SB_KMIP_TAG_Q_STRING;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Qlength", camelCase)))
        tag = SB_KMIP_TAG_QLENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Query Function", camelCase)))
        tag = SB_KMIP_TAG_QUERY_FUNCTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Recommended Curve", camelCase)))
        tag = SB_KMIP_TAG_RECOMMENDED_CURVE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Replaced Unique Identifier", camelCase)))
        tag = SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Request Header", camelCase)))
        tag = SB_KMIP_TAG_REQUEST_HEADER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Request Message", camelCase)))
        tag = SB_KMIP_TAG_REQUEST_MESSAGE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Request Payload", camelCase)))
        tag = SB_KMIP_TAG_REQUEST_PAYLOAD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Response Header", camelCase)))
        tag = SB_KMIP_TAG_RESPONSE_HEADER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Response Message", camelCase)))
        tag = SB_KMIP_TAG_RESPONSE_MESSAGE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Response Payload", camelCase)))
        tag = SB_KMIP_TAG_RESPONSE_PAYLOAD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Result Message", camelCase)))
        tag = SB_KMIP_TAG_RESULT_MESSAGE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Result Reason", camelCase)))
        tag = SB_KMIP_TAG_RESULT_REASON;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Result Status", camelCase)))
        tag = SB_KMIP_TAG_RESULT_STATUS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Revocation Message", camelCase)))
        tag = SB_KMIP_TAG_REVOCATION_MESSAGE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Revocation Reason", camelCase)))
        tag = SB_KMIP_TAG_REVOCATION_REASON;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Revocation Reason Code", camelCase)))
        tag = SB_KMIP_TAG_REVOCATION_REASON_CODE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Role Type", camelCase)))
        tag = SB_KMIP_TAG_KEY_ROLE_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Salt", camelCase)))
        tag = SB_KMIP_TAG_SALT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Secret Data", camelCase)))
        tag = SB_KMIP_TAG_SECRET_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Secret Data Type", camelCase)))
        tag = SB_KMIP_TAG_SECRET_DATA_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Serial Number", camelCase)))
        tag = SB_KMIP_TAG_SERIAL_NUMBER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Server Information", camelCase)))
        tag = SB_KMIP_TAG_SERVER_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Split Key", camelCase)))
        tag = SB_KMIP_TAG_SPLIT_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Split Key Method", camelCase)))
        tag = SB_KMIP_TAG_SPLIT_KEY_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Split Key Parts", camelCase)))
        tag = SB_KMIP_TAG_SPLIT_KEY_PARTS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Split Key Threshold", camelCase)))
        tag = SB_KMIP_TAG_SPLIT_KEY_THRESHOLD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("State", camelCase)))
        tag = SB_KMIP_TAG_STATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Storage Status Mask", camelCase)))
        tag = SB_KMIP_TAG_STORAGE_STATUS_MASK;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Symmetric Key", camelCase)))
        tag = SB_KMIP_TAG_SYMMETRIC_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Template", camelCase)))
        tag = SB_KMIP_TAG_TEMPLATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Template Attribute", camelCase)))
        tag = SB_KMIP_TAG_TEMPLATE_ATTRIBUTE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Time Stamp", camelCase)))
        tag = SB_KMIP_TAG_TIME_STAMP;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Unique Batch Item ID", camelCase)))
        tag = SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Unique Identifier", camelCase)))
        tag = SB_KMIP_TAG_UNIQUE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Usage Limits", camelCase)))
        tag = SB_KMIP_TAG_USAGE_LIMITS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Usage Limits Count", camelCase)))
        tag = SB_KMIP_TAG_USAGE_LIMITS_COUNT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Usage Limits Total", camelCase)))
        tag = SB_KMIP_TAG_USAGE_LIMITS_TOTAL;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Usage Limits Unit", camelCase)))
        tag = SB_KMIP_TAG_USAGE_LIMITS_UNIT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Username", camelCase)))
        tag = SB_KMIP_TAG_USERNAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validity Date", camelCase)))
        tag = SB_KMIP_TAG_VALIDITY_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validity Indicator", camelCase)))
        tag = SB_KMIP_TAG_VALIDITY_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Vendor Extension", camelCase)))
        tag = SB_KMIP_TAG_VENDOR_EXTENSION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Vendor Identification", camelCase)))
        tag = SB_KMIP_TAG_VENDOR_IDENTIFICATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Wrapping Method", camelCase)))
        tag = SB_KMIP_TAG_WRAPPING_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("X", camelCase)))
        tag = SB_KMIP_TAG_X;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Y", camelCase)))
        tag = SB_KMIP_TAG_Y;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Password", camelCase)))
        tag = SB_KMIP_TAG_PASSWORD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Device Identifier", camelCase)))
        tag = SB_KMIP_TAG_DEVICE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Encoding Option", camelCase)))
        tag = SB_KMIP_TAG_ENCODING_OPTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Extension Information", camelCase)))
        tag = SB_KMIP_TAG_EXTENSION_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Extension Name", camelCase)))
        tag = SB_KMIP_TAG_EXTENSION_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Extension Tag", camelCase)))
        tag = SB_KMIP_TAG_EXTENSION_TAG;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Extension Type", camelCase)))
        tag = SB_KMIP_TAG_EXTENSION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Fresh", camelCase)))
        tag = SB_KMIP_TAG_FRESH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Machine Identifier", camelCase)))
        tag = SB_KMIP_TAG_MACHINE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Media Identifier", camelCase)))
        tag = SB_KMIP_TAG_MEDIA_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Network Identifier", camelCase)))
        tag = SB_KMIP_TAG_NETWORK_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Object Group Member", camelCase)))
        tag = SB_KMIP_TAG_OBJECT_GROUP_MEMBER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Length", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Digital Signature Algorithm", camelCase)))
        tag = SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Certificate Serial Number", camelCase)))
        tag = SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Device Serial Number", camelCase)))
        tag = SB_KMIP_TAG_DEVICE_SERIAL_NUMBER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Issuer Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Issuer Distinguished Name", camelCase)))
        tag = SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Subject Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Subject Distinguished Name", camelCase)))
        tag = SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("X.509 Certificate Identifier", camelCase)))
        tag = SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("X.509 Certificate Issuer", camelCase)))
        tag = SB_KMIP_TAG_X509_CERTIFICATE_ISSUER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("X.509 Certificate Subject", camelCase)))
        tag = SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value Location", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE_LOCATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value Location Value", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value Location Type", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Key Value Present", camelCase)))
        tag = SB_KMIP_TAG_KEY_VALUE_PRESENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Original Creation Date", camelCase)))
        tag = SB_KMIP_TAG_ORIGINAL_CREATION_DATE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("PGP Key", camelCase)))
        tag = SB_KMIP_TAG_PGP_KEY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("PGP Key Version", camelCase)))
        tag = SB_KMIP_TAG_PGP_KEY_VERSION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Alternative Name", camelCase)))
        tag = SB_KMIP_TAG_ALTERNATIVE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Alternative Name Value", camelCase)))
        tag = SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Alternative Name Type", camelCase)))
        tag = SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Data", camelCase)))
        tag = SB_KMIP_TAG_DATA;
      else
        break lookup;

      // Reached only through a matching branch of the first chain. assign_2 turns the matched
      // constant into the array handed back, and that array is what the fallback check inspects
      // next.
      bytes = TByteArrayConst.assign_2(tag);
    }

    // The fallback is keyed on the bytes, not on whether a name matched. A name found in the first
    // chain whose tag constant yields null or an empty array from assign_2 also lands here. No
    // name appears in both chains, so such a name then ends at the "Unknown Tag Name" error.
    if (bytes == null || bytes.length == 0) { // not found above: try the remaining tag names
      // Same definite-assignment pattern as the first chain, except the final else throws, so tag
      // is always set when the assign_2 call below runs. New names belong before that final else;
      // a name added to neither chain keeps raising the error.
      TByteArrayConst tag;
      // Uses the same camelCase flag as the first chain, so a name must be given in the same form
      // here as it would be for a first-chain tag.
      if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Signature Data", camelCase)))
        tag = SB_KMIP_TAG_SIGNATURE_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Data Length", camelCase)))
        tag = SB_KMIP_TAG_DATA_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Random IV", camelCase)))
        tag = SB_KMIP_TAG_RANDOM_IV;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("MAC Data", camelCase)))
        tag = SB_KMIP_TAG_MAC_DATA;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Type", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Nonce", camelCase)))
        tag = SB_KMIP_TAG_NONCE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Nonce ID", camelCase)))
        tag = SB_KMIP_TAG_NONCE_ID;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Nonce Value", camelCase)))
        tag = SB_KMIP_TAG_NONCE_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Measurement", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_MEASUREMENT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Assertion", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_ASSERTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("IV Length", camelCase)))
        tag = SB_KMIP_TAG_IV_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Tag Length", camelCase)))
        tag = SB_KMIP_TAG_TAG_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Fixed Field Length", camelCase)))
        tag = SB_KMIP_TAG_FIXED_FIELD_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Counter Length", camelCase)))
        tag = SB_KMIP_TAG_COUNTER_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Initial Counter Value", camelCase)))
        tag = SB_KMIP_TAG_INITIAL_COUNTER_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Invocation Field Length", camelCase)))
        tag = SB_KMIP_TAG_INVOCATION_FIELD_LENGTH;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Capable Indicator", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Offset Items", camelCase)))
        tag = SB_KMIP_TAG_OFFSET_ITEMS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Located Items", camelCase)))
        tag = SB_KMIP_TAG_LOCATED_ITEMS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Correlation Value", camelCase)))
        tag = SB_KMIP_TAG_CORRELATION_VALUE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Init Indicator", camelCase)))
        tag = SB_KMIP_TAG_INIT_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Final Indicator", camelCase)))
        tag = SB_KMIP_TAG_FINAL_INDICATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("RNG Parameters", camelCase)))
        tag = SB_KMIP_TAG_RNG_PARAMETERS;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("RNG Algorithm", camelCase)))
        tag = SB_KMIP_TAG_RNG_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("DRBG Algorithm", camelCase)))
        tag = SB_KMIP_TAG_DRBG_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("FIPS186 Variation", camelCase)))
        tag = SB_KMIP_TAG_FIPS186_VARIATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Prediction Resistance", camelCase)))
        tag = SB_KMIP_TAG_PREDICTION_RESISTANCE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Random Number Generator", camelCase)))
        tag = SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Information", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Authority Type", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Authority Country", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Authority URI", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_AUTHORITY_URI;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Version Major", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_VERSION_MAJOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Version Minor", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_VERSION_MINOR;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Type", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_TYPE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Level", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_LEVEL;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Certificate Identifier", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Certificate URI", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Vendor URI", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_VENDOR_URI;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Validation Profile", camelCase)))
        tag = SB_KMIP_TAG_VALIDATION_PROFILE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Profile Information", camelCase)))
        tag = SB_KMIP_TAG_PROFILE_INFORMATION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Profile Name", camelCase)))
        tag = SB_KMIP_TAG_PROFILE_NAME;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Server URI", camelCase)))
        tag = SB_KMIP_TAG_SERVER_URI;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Server Port", camelCase)))
        tag = SB_KMIP_TAG_SERVER_PORT;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Streaming Capability", camelCase)))
        tag = SB_KMIP_TAG_STREAMING_CAPABILITY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Asynchronous Capability", camelCase)))
        tag = SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Attestation Capability", camelCase)))
        tag = SB_KMIP_TAG_ATTESTATION_CAPABILITY;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Unwrap Mode", camelCase)))
        tag = SB_KMIP_TAG_UNWRAP_MODE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Destroy Action", camelCase)))
        tag = SB_KMIP_TAG_DESTROY_ACTION;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Shredding Algorithm", camelCase)))
        tag = SB_KMIP_TAG_SHREDDING_ALGORITHM;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("RNG Mode", camelCase)))
        tag = SB_KMIP_TAG_RNG_MODE;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Client Registration Method", camelCase)))
        tag = SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD;
      else if (SBStrUtils.stringEquals(name, camelCaseIfNeed("Capability Information", camelCase)))
        tag = SB_KMIP_TAG_CAPABILITY_INFORMATION;
      else
        throw new EElKMIPError("Unknown Tag Name");

      // Runs only after a match in this chain. Unlike the first chain's result, this one is not
      // checked again, so whatever assign_2 yields here is returned as it is, even when it is
      // empty.
      bytes = TByteArrayConst.assign_2(tag);
    }

    // Holds either the first chain's bytes or the second chain's. A name found in neither has
    // already thrown before this point.
    return bytes;
  }

}
