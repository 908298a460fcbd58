/*
 * Collects fixed English message texts as public static final String constants, listed in
 * alphabetical order of identifier. The class holds no state and no methods, so nothing here
 * checks a condition; each string only describes one. The texts cover attribute handling,
 * cryptographic parameters, key derivation, certificate requests, object types and lifecycle
 * states, date offsets, message parsing, permissions and server setup.
 */
package obnorix.KMIP.Server;

public final class SBKMIPServer {
  
  /**
   * Every constant here is a compile-time constant, so javac copies the text into each class that
   * reads it; changing a value needs those classes recompiled as well.
   */
  public static final String SApplicationNamespaceNotSupported         = "Application namespace not supported";
  /**
   * This and the next four texts all concern one attribute: already present, no matching instance,
   * read only, absent, or not supported for the object.
   */
  public static final String SAttributeAlreadyExists                   = "The specified attribute already exists";
  public static final String SAttributeInstanceNotExists               = "No matching attribute instance exists";
  public static final String SAttributeIsReadOnly                      = "Attribute is read only";
  public static final String SAttributeNotExists                       = "The specified attribute does not exist";
  public static final String SAttributeNotSupported                    = "Attribute is not supported for this object";
  /**
   * Only the wording ties this to an active server; no field in this class records whether a
   * server is running.
   */
  public static final String SCannotChangeActiveServer                 = "Cannot be changed while the server is active";
  public static final String SCryptographicFailure                     = "Cryptographic failure";
  public static final String SCryptographicParametersNotSet            = "Cryptographic parameters not set";
  /**
   * Describes a request that supplies derivation input twice, once as Derivation Data and once
   * through a Secret Data object.
   */
  public static final String SDerivationWithSecretData                 = "Ambiguous derivation data provided both with Derivation Data and Secret Data object";
  public static final String SDifferentObjectTypes                     = "Object type does not match type of cryptographic object provided";
  /**
   * Differs from SDuplicateName below: this text is about one Attribute Name repeated, while that
   * one is about another object already holding the same Name value.
   */
  public static final String SDuplicateAttributeName                   = "The same Attribute Name is present more than once";
  public static final String SDuplicateName                            = "Object with the same Name attribute value already exists";
  public static final String SEncodingOptionError                      = "Encoding option error";
  public static final String SErrorAuthentication                      = "Error checking authentication";
  /**
   * Covers repetition of a single field inside a message header, a batch item or a payload, unlike
   * the attribute-level duplicate texts above.
   */
  public static final String SErrorDuplicates                          = "The same field is contained in a header/batch item/payload more than once";
  public static final String SErrorParsing                             = "Message cannot be parsed";
  public static final String SFeatureNotSuported                       = "Feature not suported";
  public static final String SIllegalObjectType                        = "Object Type is not recognized";
  public static final String SIllegalOperation                         = "Illegal operation";
  public static final String SIllegalRevocationReason                  = "Revocation Reason is not recognized";
  public static final String SIncorrectObjectType                      = "Incorrect object type";
  public static final String SIncorrectParameters                      = "Incorrect parameters";
  public static final String SIndexOutOfBounds                         = "Index out of bounds";
  /**
   * These four texts separate certificate request problems (key, type) from derivation problems
   * (method, parameters).
   */
  public static final String SInvalidCertificateRequestKey             = "Invalid certificate request key";
  public static final String SInvalidCertificateRequestType            = "Invalid certificate request type";
  public static final String SInvalidDerivationMethod                  = "Invalid derivation method";
  public static final String SInvalidDerivationParameters              = "Invalid derivation parameters";
  public static final String SInvalidField                             = "Invalid field";
  public static final String SInvalidMessage                           = "Invalid message";
  public static final String SKeyCompressionTypeNotSupported           = "Key compression type not supported";
  public static final String SKeyFormatTypeNotSupported                = "Key format type not supported";
  public static final String SKeyValueNotPresent                       = "Key value not present";
  public static final String SMissingData                              = "Missing data";
  public static final String SNoOpeartionWithCorrelationValue          = "No outstanding operation with the specified Correlation Value exists";
  /**
   * Paired texts that compare the algorithm and the length recorded in public and private
   * attributes, one mismatch per constant.
   */
  public static final String SNotSamePublicPrivateCryptographicAlgorithm = "Cryptographic algorithm in public and private attributes not same";
  public static final String SNotSamePublicPrivateCryptographicLength  = "Cryptographic length in public and private attributes not same";
  /**
   * This and the next three "not set" texts sit beside SCryptographicParametersNotSet above; the
   * two parameter texts differ in wording, so pick by identifier.
   */
  public static final String SNotSetCertificatesValidate               = "Not set certificates for validate";
  public static final String SNotSetCryptographicAlgorithm             = "Cryptographic algorithm is not set";
  public static final String SNotSetCryptographicParameters            = "Cryptographic parameters is not set";
  public static final String SNotSetCryptographicUsageMask             = "Cryptographic usage mask is not set";
  /**
   * Texts from here through SObjectTypeNotRevoked describe why a given object cannot take part in
   * an operation: not found, wrong use, archive status, dates or lifecycle state.
   */
  public static final String SObjectAlreadyDestroyed                   = "Object exists, but has already been destroyed";
  public static final String SObjectCanNotDecrypt                      = "Object specified is not able to be used for decryption";
  public static final String SObjectCanNotDeriveKey                    = "Object cannot derive key";
  public static final String SObjectCanNotEncrypt                      = "Object specified is not able to be used for encryption";
  public static final String SObjectCanNotMAC                          = "Object specified is not able to be used for generate MAC";
  public static final String SObjectCanNotSign                         = "Object specified is not able to be used for signing";
  public static final String SObjectCanNotVerifyMAC                    = "Object specified is not able to be used for MAC verification";
  public static final String SObjectCanNotVerifySign                   = "Object specified is not able to be used for signature verification";
  public static final String SObjectIsAlreadyArchived                  = "Object is already archived";
  public static final String SObjectIsArchived                         = "Object is archived";
  public static final String SObjectIsNotArchived                      = "Object is not archived";
  public static final String SObjectIsNotCertificate                   = "Object is not certificate";
  public static final String SObjectNotCertified                       = "Object specified is not able to be certified";
  public static final String SObjectNotFound                           = "Object not found";
  public static final String SObjectNotReKeyed                         = "Object specified is not able to be re-keyed";
  public static final String SObjectProcessStartDateLess               = "Object Process Start Date is less than current date";
  public static final String SObjectProcessStopDateLess                = "Object Process Stop Date is greater than current date";
  public static final String SObjectStateNotActive                     = "Object is not in Active state";
  public static final String SObjectStateNotDeactivated                = "Objects with this state is not able to be deactivated";
  /**
   * Lists three states by name (Pre-Active, Deactivated, Compromised), in contrast with the
   * single-state texts for Active and Pre-Active around it.
   */
  public static final String SObjectStateNotDestroyed                  = "Object is not in Pre-Active, Deactivated or Compromised state";
  public static final String SObjectStateNotPreActive                  = "Object is not in Pre-Active state";
  public static final String SObjectStateNotSuitable                   = "Object state is not suitable for performing the operation";
  public static final String SObjectTypeNotActivated                   = "Objects of this type is not able to be activated";
  public static final String SObjectTypeNotRevoked                     = "Objects of this type is not able to be revoked";
  /**
   * The two Key texts name four date attributes (Activation, Process Start, Protect Stop,
   * Deactivation), while the two KeyPair texts name only Activation and Deactivation Date; choose
   * the variant whose list matches the attributes involved.
   */
  public static final String SOffsetValueWithIllegalAttributesKey      = "Offset field is not permitted to be specified at the same time as any of the Activation Date, Process Start Date, Protect Stop Date, or Deactivation Date attributes";
  public static final String SOffsetValueWithIllegalAttributesKeyPair  = "Offset field is not permitted to be specified at the same time as any of the Activation Date or Deactivation Date attributes";
  /**
   * Unlike the pair above, which reject an offset given together with explicit dates, these two
   * reject an offset when the existing key has no Activation Date to count from.
   */
  public static final String SOffsetValueWithoutActivationDateKey      = "An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key";
  public static final String SOffsetValueWithoutActivationDateKeyPair  = "An offset cannot be used to specify new Deactivation Date attribute value since no Activation Date has been specified for the existing key";
  public static final String SPermissionDenied                         = "Permission denied";
  public static final String SProtocolMajorVersionMismatch             = "Protocol major version mismatch";
  public static final String SRejectedByUser                           = "Rejected by user";
  public static final String SResponseTooLarge                         = "Response too large";
  public static final String SServerMustBeInitialized                  = "Server must be initialized";
  public static final String SServerReadOnly                           = "Storage is read-only";
  /**
   * The only text that names an event, OnAuthenticationValidate; nothing links this string to that
   * event, so renaming the event means editing this wording by hand.
   */
  public static final String SUnassignedValidationHandler              = "Authentication validation handler is not assigned. Please handle the OnAuthenticationValidate event and implement proper authentication validation code there.";
  /**
   * Covers an empty UniqueIdentifier, a separate case from the plain SObjectNotFound text.
   */
  public static final String SUniqueIdentifierEmpty                    = "UniqueIdentifier is empty";
}
