package obnorix.KMIPCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Holds the tag constants for this encoding and the lookup that turns a tag's display name into
 * its tag bytes. The constants are what the lookup hands back, so their contents decide both the
 * result and whether a name counts as found.
 */
public final class SBKMIPEncodingCommon {

  /**
   * Each constant below is returned by tagValueByName when its name matches. The lookup treats a
   * zero-length result as "not found", so a constant whose bytes are empty at lookup time cannot
   * be told apart from a miss.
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
   * Maps a display name to its tag bytes by walking two if/else chains in turn. Matching is
   * whole-string equality, so names that share a prefix, such as "Attribute" and "Attribute
   * Index", never shadow each other. Order inside a chain only matters for an exact duplicate,
   * where the earlier entry wins. Every branch recomputes its converted literal, so an unknown
   * name costs one conversion and one comparison per entry in both chains.
   */
  public static final byte[] tagValueByName(String TagName,
      boolean SupportsCamelCase) {
    // Starting empty is what lets the check after the first chain read a zero length as "no entry
    // there matched".
    byte[] tagValueByName = SBUtils.emptyArray();

    // Only the literal goes through camelCaseIfNeed; TagName is compared exactly as given. The
    // caller must therefore already pass the name in the form that SupportsCamelCase selects. The
    // one flag applies to every entry, so a single call cannot accept both spellings of a name.
    if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Activation Date", SupportsCamelCase))) {
      // Entries are tested from the top, and the first exact match ends the chain. Moving an entry
      // changes nothing unless the same literal appears twice.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ACTIVATION_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Application Data", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_APPLICATION_DATA);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Application Namespace", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_APPLICATION_NAMESPACE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Application Specific Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Archive Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ARCHIVE_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Asynchronous Correlation Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Asynchronous Indicator", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Attribute", SupportsCamelCase))) {
      // "Attribute" is also the start of "Attribute Index", "Attribute Name" and "Attribute Value"
      // below. Exact equality keeps them apart, which is why the shorter name can safely come
      // first.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Attribute Index", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_INDEX);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Attribute Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Attribute Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTRIBUTE_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Authentication", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_AUTHENTICATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Batch Count", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_COUNT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Batch Error Continuation Option", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Batch Item", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_ITEM);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Batch Order Option", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_BATCH_ORDER_OPTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Block Cipher Mode", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_BLOCK_CIPHER_MODE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cancellation Result", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CANCELLATION_RESULT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Issuer", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Issuer Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Issuer Distinguished Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Request", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_REQUEST);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Request Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Subject", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Subject Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Subject Distinguished Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Common Template Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Compromise  Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_COMPROMISE_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Compromise Occurrence Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Contact Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CONTACT_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Credential", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Credential Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Credential Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CREDENTIAL_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Criticality Indicator", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRITICALITY_INDICATOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("CRT Coefficient", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CRT_COEFFICIENT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Algorithm", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Domain Parameters", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Length", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Parameters", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Cryptographic Usage Mask", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Custom Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CUSTOM_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("D", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_D);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Deactivation Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DEACTIVATION_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Derivation Data", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DERIVATION_DATA);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Derivation Method", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DERIVATION_METHOD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Derivation Parameters", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_DERIVATION_PARAMETERS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Destroy Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DESTROY_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Digest", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DIGEST);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Digest Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DIGEST_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Encryption Key Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("G", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_G);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Hashing Algorithm", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_HASHING_ALGORITHM);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Initial Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_INITIAL_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Initialization Vector", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_INITIALIZATION_VECTOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Issuer", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ISSUER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Iteration Count", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ITERATION_COUNT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("IV/Counter/Nonce", SupportsCamelCase))) {
      // The literal keeps its slashes while the constant's name drops them. The accepted spelling
      // is whatever camelCaseIfNeed makes of "IV/Counter/Nonce", not the constant's name.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_IVCOUNTERNONCE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("J", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_J);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key", SupportsCamelCase))) {
      // "Key" comes before "Key Block", "Key Value" and the other "Key ..." names. Only exact
      // equality stops those longer names from landing on this tag.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Block", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_BLOCK);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Compression Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_COMPRESSION_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Format Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_FORMAT_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Material", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_MATERIAL);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Part Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_PART_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Wrapping Data", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_WRAPPING_DATA);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Wrapping Specification", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Last Change Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LAST_CHANGE_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Lease Time", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LEASE_TIME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Link", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LINK);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Link Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LINK_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Linked Object Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("MAC/Signature", SupportsCamelCase))) {
      // "MAC/Signature" is tested before "MAC/Signature Key Information". A prefix test here would
      // route the longer name to the shorter tag; exact equality does not.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MACSIGNATURE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("MAC/Signature Key Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Maximum Items", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MAXIMUM_ITEMS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Maximum Response Size", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Message Extension", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MESSAGE_EXTENSION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Modulus", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MODULUS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Name", SupportsCamelCase))) {
      // "Name" is tested before "Name Type" and "Name Value". With exact matching, each of the
      // three gets its own tag regardless of order.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Name Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NAME_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Name Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NAME_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Object Group", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OBJECT_GROUP);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Object Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OBJECT_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Offset", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OFFSET);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Opaque Data Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_DATA_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Opaque Data Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_DATA_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Opaque Object", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPAQUE_OBJECT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Operation", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPERATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Operation Policy Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OPERATION_POLICY_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("P", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_P);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Padding Method", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PADDING_METHOD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Prime Exponent P", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_EXPONENT_P);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Prime Exponent Q", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_EXPONENT_Q);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Prime Field Size", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIME_FIELD_SIZE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Private Exponent", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIVATE_EXPONENT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Private Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PRIVATE_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Private Key Template Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Private Key Unique Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Process Start Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROCESS_START_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Protect Stop Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROTECT_STOP_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Protocol Version", SupportsCamelCase))) {
      // "Protocol Version" precedes its Major and Minor forms. This is correct only while matching
      // stays exact; a startsWith test would send both longer names to this tag.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROTOCOL_VERSION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Protocol Version Major", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Protocol Version Minor", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Public Exponent", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PUBLIC_EXPONENT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Public Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PUBLIC_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Public Key Template Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Public Key Unique Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Put Function", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PUT_FUNCTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Q", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_Q);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Q String", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_Q_STRING);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Qlength", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_QLENGTH);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Query Function", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_QUERY_FUNCTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Recommended Curve", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RECOMMENDED_CURVE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Replaced Unique Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Request Header", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_HEADER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Request Message", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_MESSAGE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Request Payload", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REQUEST_PAYLOAD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Response Header", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_HEADER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Response Message", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_MESSAGE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Response Payload", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESPONSE_PAYLOAD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Result Message", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_MESSAGE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Result Reason", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_REASON);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Result Status", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RESULT_STATUS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Revocation Message", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REVOCATION_MESSAGE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Revocation Reason", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_REVOCATION_REASON);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Revocation Reason Code", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_REVOCATION_REASON_CODE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Role Type", SupportsCamelCase))) {
      // This entry sits out of alphabetical order. Because order only matters for exact
      // duplicates, its position has no effect on results.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_ROLE_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Salt", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SALT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Secret Data", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SECRET_DATA);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Secret Data Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SECRET_DATA_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Serial Number", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SERIAL_NUMBER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Server Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Split Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Split Key Method", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY_METHOD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Split Key Parts", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SPLIT_KEY_PARTS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Split Key Threshold", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("State", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_STATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Storage Status Mask", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_STORAGE_STATUS_MASK);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Symmetric Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SYMMETRIC_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Template", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_TEMPLATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Template Attribute", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Time Stamp", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_TIME_STAMP);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Unique Batch Item ID", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Unique Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_UNIQUE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Usage Limits", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Usage Limits Count", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_COUNT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Usage Limits Total", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_TOTAL);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Usage Limits Unit", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USAGE_LIMITS_UNIT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Username", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_USERNAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Validity Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDITY_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Validity Indicator", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDITY_INDICATOR);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Vendor Extension", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VENDOR_EXTENSION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Vendor Identification", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_VENDOR_IDENTIFICATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Wrapping Method", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_WRAPPING_METHOD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("X", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_X);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Y", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_Y);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Password", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PASSWORD);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Device Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DEVICE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Encoding Option", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ENCODING_OPTION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Extension Information", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_EXTENSION_INFORMATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Extension Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Extension Tag", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_TAG);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Extension Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_EXTENSION_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Fresh", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_FRESH);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Machine Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MACHINE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Media Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MEDIA_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Network Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NETWORK_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Object Group Member", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_OBJECT_GROUP_MEMBER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Length", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CERTIFICATE_LENGTH);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Digital Signature Algorithm", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Certificate Serial Number", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Device Serial Number", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Issuer Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Issuer Distinguished Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Subject Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Subject Distinguished Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("X.509 Certificate Identifier", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("X.509 Certificate Issuer", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("X.509 Certificate Subject", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value Location", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value Location Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value Location Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Key Value Present", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_KEY_VALUE_PRESENT);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Original Creation Date", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ORIGINAL_CREATION_DATE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("PGP Key", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PGP_KEY);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("PGP Key Version", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PGP_KEY_VERSION);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Alternative Name", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Alternative Name Value", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Alternative Name Type", SupportsCamelCase))) {
      tagValueByName = TByteArrayConst
          .assign_2(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE);
    } else if (SBStrUtils.stringEquals(TagName,
        camelCaseIfNeed("Data", SupportsCamelCase))) {
      // "Data" closes the first chain. "Data Length", "Signature Data" and "MAC Data" are in the
      // second chain, which is only searched when nothing here matched. So a name in that chain
      // always pays for a full pass over this one first.
      tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DATA);
    }

    // Names not matched above are looked up in the second table; an unknown name throws.
    if (((tagValueByName != null ? tagValueByName.length : 0)) == 0) {
      // A name listed in both chains is reachable here only if its first-chain constant is empty;
      // otherwise this copy is never used. A new name can go in either chain, but it must appear
      // exactly once to get a predictable tag.
      if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Signature Data", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SIGNATURE_DATA);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Data Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DATA_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Random IV", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RANDOM_IV);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("MAC Data", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_MAC_DATA);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Type", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_TYPE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Nonce", SupportsCamelCase))) {
        // "Nonce" is tested before "Nonce ID" and "Nonce Value". Exact equality still gives each
        // of the three its own tag.
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Nonce ID", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE_ID);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Nonce Value", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_NONCE_VALUE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Measurement", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_ATTESTATION_MEASUREMENT);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Assertion", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_ATTESTATION_ASSERTION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("IV Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_IV_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Tag Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_TAG_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Fixed Field Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_FIXED_FIELD_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Counter Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_COUNTER_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Initial Counter Value", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_INITIAL_COUNTER_VALUE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Invocation Field Length", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Capable Indicator", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Offset Items", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_OFFSET_ITEMS);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Located Items", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_LOCATED_ITEMS);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Correlation Value", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CORRELATION_VALUE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Init Indicator", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_INIT_INDICATOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Final Indicator", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_FINAL_INDICATOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("RNG Parameters", SupportsCamelCase))) {
        // "RNG Parameters", "RNG Algorithm" and "RNG Mode" differ only after the shared word.
        // Matching the whole string is what keeps them distinct.
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_PARAMETERS);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("RNG Algorithm", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_ALGORITHM);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("DRBG Algorithm", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DRBG_ALGORITHM);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("FIPS186 Variation", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_FIPS186_VARIATION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Prediction Resistance", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PREDICTION_RESISTANCE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Random Number Generator", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Information", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_INFORMATION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Authority Type", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Authority Country", SupportsCamelCase))) {
        // The three "Validation Authority ..." names share a two-word start and differ only in the
        // last word. They stay distinct because the whole converted literal must equal TagName.
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Authority URI", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Version Major", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Version Minor", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_VERSION_MINOR);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Type", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_TYPE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Level", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_LEVEL);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Certificate Identifier", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Certificate URI", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Vendor URI", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_VENDOR_URI);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Validation Profile", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_VALIDATION_PROFILE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Profile Information", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROFILE_INFORMATION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Profile Name", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_PROFILE_NAME);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Server URI", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_URI);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Server Port", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SERVER_PORT);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Streaming Capability", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_STREAMING_CAPABILITY);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Asynchronous Capability", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Attestation Capability", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_ATTESTATION_CAPABILITY);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Unwrap Mode", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_UNWRAP_MODE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Destroy Action", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_DESTROY_ACTION);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Shredding Algorithm", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_SHREDDING_ALGORITHM);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("RNG Mode", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_RNG_MODE);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Client Registration Method", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst
            .assign_2(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD);
      } else if (SBStrUtils.stringEquals(TagName,
          camelCaseIfNeed("Capability Information", SupportsCamelCase))) {
        tagValueByName = TByteArrayConst.assign_2(SB_KMIP_TAG_CAPABILITY_INFORMATION);
      } else {
        // An unknown name never comes back as an empty array; this exception is the only not-found
        // signal. The message does not carry the rejected name, so a caller that needs it for
        // diagnostics must add it. Reaching this line means all 53 entries of this chain were also
        // compared and failed.
        throw new EElKMIPError("Unknown Tag Name");
      }
    }

    // By this point the value is the matched constant's assign_2 result. It is non-empty unless
    // the matched constant itself was empty, which can only happen for a second-chain entry.
    return tagValueByName;
  }
}
