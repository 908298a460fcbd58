/*
 * Holds the fixed English message texts for errors raised by the Office document code, covering
 * package parts and streams, compound storage entries, encryption headers and keys, passwords and
 * digital signatures. Each message is a public static final String with no behaviour around it, so
 * a caller reads the field directly instead of building its own text. Every constant whose name
 * begins with SF contains java.util.Formatter placeholders (%s for text, %d for integers) that
 * need arguments filled in. Every constant whose name begins with SOffice contains no % sign and
 * can be shown as it stands.
 */
package obnorix.Office;

/**
 * The class is final and holds only static fields, so it is never subclassed and needs no
 * instance. Each field is a String constant initialised with a literal, so the Java compiler
 * copies the text into every class that reads it. After a message is edited, every class that uses
 * it must be recompiled, or that class keeps showing the old text.
 */
public final class SBOfficeResources {
    /**
     * Takes two %s arguments in order: the first fills the parentheses and the second the braces,
     * so swapping them swaps where each value appears. With String.format, too few arguments throw
     * MissingFormatArgumentException, while extra arguments are silently ignored.
     */
    public static final String SFOfficeCannotCreatePartExists = "Cannot create part (%s) the part {%s} already exists";
    /**
     * The %d conversion accepts only integral values such as Integer or Long. Passing a String to
     * it through String.format throws IllegalFormatConversionException, which would replace the
     * intended error with a formatting error.
     */
    public static final String SFOfficeCertificateLoadFailedFromAsyncState = "Failed to load certificate from async state: %d";
    public static final String SFOfficeDuplicatePart = "Duplicate part (%s)";
    public static final String SFOfficeIndexOutOfBounds = "Index out of bounds (%d)";
    public static final String SFOfficeInvalidLogicalItemSuffixName = "Invalid suffix name for a logical item (%s)";
    public static final String SFOfficePackageEntryNotFound = "Package entry not found (%s)";
    public static final String SFOfficePackagePartNotFound = "Package part not found (%s)";
    public static final String SFOfficeStreamExists = "The stream already exists (%s)";
    /**
     * Paired with the Str constant below, which uses the same wording. This one's %d wants an
     * integer algorithm identifier and the other's %s takes text, so pick the constant that
     * matches the argument's type to avoid a conversion exception when formatting.
     */
    public static final String SFOfficeUnsupportedAlgorithmInt = "Unsupported algorithm (%d)";
    public static final String SFOfficeUnsupportedAlgorithmStr = "Unsupported algorithm (%s)";
    /**
     * Same Int/Str split as the algorithm pair above, for hash algorithms: an int argument goes
     * with this constant and a String with the next one.
     */
    public static final String SFOfficeUnsupportedHashAlgorithmInt = "Unsupported hash algorithm (%d)";
    public static final String SFOfficeUnsupportedHashAlgorithmStr = "Unsupported hash algorithm (%s)";
    /**
     * Every constant from here to the end of the class contains no % sign, so the text can be
     * passed on unchanged. No argument can be substituted into any of them.
     */
    public static final String SOfficeBadAsyncState = "Bad asynchronous operation state";
    /**
     * This and the signature messages that follow separate two states: a signature handler
     * attached to a document, and a signature already calculated. Once a signature is calculated,
     * the texts report attaching, detaching, signing again and changing properties, signed parts
     * or signed entries as refused. Validation is reported as refused in the opposite state,
     * before the signature is calculated.
     */
    public static final String SOfficeCannotAttachSignature = "Cannot attach (signature already attached)";
    public static final String SOfficeCannotAttachSignatureCalculated = "Cannot attach (signature already calculated)";
    public static final String SOfficeCannotChangeEncryptionHandler = "Cannot change encryption handler";
    public static final String SOfficeCannotCompleteAsyncSignNoSignature = "Cannot complete async sign (no signature)";
    public static final String SOfficeCannotDetachSignatureCalculated = "Cannot detach (signature already calculated)";
    public static final String SOfficeCannotEmbedCertificateIntoSignedPartAfterSigning = "Cannot embed certificate into a signed part after signing";
    /**
     * The encryption messages report that encryption is refused for a document that is already
     * encrypted or already signed. Once a document is encrypted, the texts report the handler
     * properties and key encryptors as locked.
     */
    public static final String SOfficeCannotEncryptEncryptedDocument = "Cannot encrypt encrypted document";
    public static final String SOfficeCannotEncryptSignedDocument = "Cannot encrypt signed document";
    public static final String SOfficeCannotModifyCalcPropsSignedSpreadsheet = "Cannot modify calculation properties for signed spreadsheet";
    public static final String SOfficeCannotModifyEncryptionHandlerProperties = "Cannot modify encryption handler properties (document already encrypted)";
    public static final String SOfficeCannotModifyKeyEncryptors = "Cannot modify key encryptors (document already encrypted)";
    public static final String SOfficeCannotModifySignatureProperties = "Cannot modify signature properties (signature already calculated)";
    public static final String SOfficeCannotModifySignedEntries = "Cannot modify signed entries (signature already calculated)";
    public static final String SOfficeCannotModifySignedParts = "Cannot modify signed parts (signature already calculated)";
    /**
     * These four texts report signing as refused for an encrypted or protected document, for a
     * shared workbook, or a second time after a signature is already calculated.
     */
    public static final String SOfficeCannotSignEncryptedDocument = "Cannot sign encrypted document";
    public static final String SOfficeCannotSignProtectedDocument = "Cannot sign protected document";
    public static final String SOfficeCannotSignSharedWorkbook = "Cannot sign shared workbook";
    public static final String SOfficeCannotSignSignatureCalculated = "Cannot sign (signature already calculated)";
    public static final String SOfficeCannotValidateSignatureNotCalculated = "Cannot validate (signature is not calculated)";
    /**
     * Several messages name a required stream or entry that was not found, and each message names
     * only one item. The DataSpaces texts distinguish storage entries from stream entries, so the
     * wording tells which kind of compound-file item was missing.
     */
    public static final String SOfficeContentTypesStreamNotFound = "Content Types stream not found";
    public static final String SOfficeDataIntegrityError = "Data integrity error";
    public static final String SOfficeDataSpaceInfoEntryNotFound = "DataSpaceInfo storage entry not found";
    public static final String SOfficeDataSpaceMapEntryNotFound = "DataSpaceMap stream entry not found";
    /**
     * Each \\ in these literals is one backslash in the runtime text, so the message shows the
     * path as DataSpaces, TransformInfo and StrongEncryptionTransform separated by single
     * backslashes.
     */
    public static final String SOfficeDataSpacesStrongEncryptionTransformNotFound = "DataSpaces\\TransformInfo\\StrongEncryptionTransform storage entry not found";
    public static final String SOfficeDataSpacesStrongEncryptionTransformPrimaryNotFound = "DataSpaces\\TransformInfo\\StrongEncryptionTransform\\Primary stream entry not found";
    public static final String SOfficeDataSpacesTransformInfoEntryNotFound = "DataSpaces\\TransformInfo storage entry not found";
    public static final String SOfficeDataSpacesVersionEntryNotFound = "DataSpaces\\Version stream entry not found";
    public static final String SOfficeDocumentNotEncrypted = "Document is not encrypted";
    public static final String SOfficeDocumentNotOpened = "Document is not opened";
    public static final String SOfficeEncryptedPackageEntryNotFound = "EncryptedPackage stream entry not found";
    public static final String SOfficeEncryptionHandlerCannotEncryptDocument = "Cannot encrypt document using this encryption handler";
    public static final String SOfficeEncryptionInfoEntryNotFound = "EncryptionInfo stream entry not found";
    /**
     * The four read-only messages differ on two axes, part versus part stream and create versus
     * delete. Choosing the exact one tells the reader which operation was blocked.
     */
    public static final String SOfficeFailedToCreatePartReadOnly = "Failed to create part (package is read-only)";
    public static final String SOfficeFailedToCreatePartStreamReadOnly = "Failed to create part stream (package is read-only)";
    public static final String SOfficeFailedToDeletePartReadOnly = "Failed to delete part (package is read-only)";
    public static final String SOfficeFailedToDeletePartStreamReadOnly = "Failed to delete part stream (package is read-only)";
    /**
     * These messages report a failed read or write of data or a value. The EncryptedPackage pair
     * names the data size field specifically, with separate texts for the read direction and the
     * write direction.
     */
    public static final String SOfficeFailedToGetInterleavedPartStream = "Failed to get interleaved part stream";
    public static final String SOfficeFailedToOpenStreamForWriting = "Failed to open part stream for writing";
    public static final String SOfficeFailedToReadData = "Failed to read data";
    public static final String SOfficeFailedToReadDataSizeEncryptedPackage = "Failed to read data size from EncryptedPackage";
    public static final String SOfficeFailedToReadValue = "Failed to read value";
    public static final String SOfficeFailedToWriteDataSizeEncryptedPackage = "Failed to write data size to EncryptedPackage";
    public static final String SOfficeFailedToWriteValue = "Failed to write value";
    public static final String SOfficeFileEntryNotEncrypted = "File entry is not encrypted";
    public static final String SOfficeFixedDocumentPartNotFound = "Fixed Document part not found";
    public static final String SOfficeFixedDocumentSequencePartNotFound = "Fixed Document Sequence part not found";
    /**
     * From here on, the Invalid messages report a value or record rejected as malformed. Each one
     * names the rejected record or field, for example the EncryptionHeader length, flags or size
     * extra value, so the text alone points at what failed the check.
     */
    public static final String SOfficeInsufficientData = "Insufficient data";
    public static final String SOfficeInvalidBlockSize = "Invalid block size";
    public static final String SOfficeInvalidCertStoreCertificateGroupSize = "Invalid CertStoreCertificateGroup size";
    public static final String SOfficeInvalidCertificateInfoIssuerNameLength = "Invalid CertificateInfo issuer name length";
    public static final String SOfficeInvalidCertificateInfoSignerNameLength = "Invalid CertificateInfo signer name length";
    public static final String SOfficeInvalidCertificateInfoSize = "Invalid CertificateInfo size";
    public static final String SOfficeInvalidCertificateInfoVersion = "Invalid CertificateInfo version";
    public static final String SOfficeInvalidChecksum = "Invalid checksum";
    public static final String SOfficeInvalidCipherMode = "Invalid cipher mode";
    public static final String SOfficeInvalidCurrentUserStreamSize = "Invalid Current User stream size";
    public static final String SOfficeInvalidDataSpaceDefinitionHeaderLength = "Invalid DataSpacesDefinition header length";
    public static final String SOfficeInvalidDataSpaceDefinitionTransformReferenceEntry = "Invalid DataSpaceDefinition TransformReference entry";
    public static final String SOfficeInvalidDataSpaceMapEntryLength = "Invalid DataSpacesMapEntry length";
    public static final String SOfficeInvalidDataSpaceMapHeaderLength = "Invalid DataSpacesMap header length";
    public static final String SOfficeInvalidDataSpacesFeatureIdentifier = "Invalid DataSpaces feature identifier";
    public static final String SOfficeInvalidDataSpacesReaderVersion = "Invalid DataSpaces reader version";
    public static final String SOfficeInvalidDocSigSerializedCertStoreFileType = "Invalid DocSigSerializedCertStore file type";
    public static final String SOfficeInvalidDocSigSerializedCertStoreVersion = "Invalid DocSigSerializedCertStore version";
    public static final String SOfficeInvalidDocumentFormat = "Invalid document format";
    public static final String SOfficeInvalidDocumentType = "Invalid document type";
    /**
     * The encryption texts name the part of the encryption metadata that was rejected: stream
     * size, algorithm, key size, handler, header fields, verifier salt or hash sizes.
     */
    public static final String SOfficeInvalidEncryptedPackageStreamSizeValue = "Invalid EncryptedPackage stream size value";
    public static final String SOfficeInvalidEncryptedStreamNameLength = "Invalid encrypted stream name length";
    public static final String SOfficeInvalidEncryptionAlgorithm = "Invalid encryption algorithm";
    public static final String SOfficeInvalidEncryptionAlgorithmKeySize = "Invalid encryption algorithm key size";
    public static final String SOfficeInvalidEncryptionHandler = "Invalid encryption handler";
    public static final String SOfficeInvalidEncryptionHeaderFlags = "Invalid EncryptionHeader flags";
    public static final String SOfficeInvalidEncryptionHeaderLength = "Invalid EncryptionHeader length";
    public static final String SOfficeInvalidEncryptionHeaderSizeExtra = "Invalid EncryptionHeader size extra value";
    public static final String SOfficeInvalidEncryptionStream = "Invalid encryption stream";
    public static final String SOfficeInvalidEncryptionVerifierSaltSize = "Invalid EncryptionVerifier salt size";
    public static final String SOfficeInvalidEndElementMarkerEntry = "Invalid EndElementMarkerEntry";
    public static final String SOfficeInvalidFileEntrySizeValue = "Invalid file entry size value";
    public static final String SOfficeInvalidHMACKeySize = "Invalid HMAC key size";
    public static final String SOfficeInvalidHashAlgorithm = "Invalid hash algorithm";
    public static final String SOfficeInvalidHashSize = "Invalid hash size";
    public static final String SOfficeInvalidIntermediateCertificatesStoreSize = "Invalid IntermediateCertificatesStore size";
    public static final String SOfficeInvalidKeyEncryptorXMLElement = "Invalid key encryptor XML element";
    public static final String SOfficeInvalidKeyLength = "Invalid key length";
    public static final String SOfficeInvalidOfficeArtBStoreContainerFileBlock = "Invalid OfficeArtBStoreContainerFileBlock";
    public static final String SOfficeInvalidPackageObjectElement = "Invalid package-specific Object element";
    public static final String SOfficeInvalidPackagePartContentType = "Invalid package part content type";
    public static final String SOfficeInvalidParamValue = "Invalid parameter value";
    /**
     * SOfficeInvalidPassword reports a password that was rejected. SOfficePasswordTooLong and
     * SOfficePasswordTooShort further down report only its length.
     */
    public static final String SOfficeInvalidPassword = "Invalid password";
    public static final String SOfficeInvalidPersistDirectoryAtom = "Invalid PersistDirectoryAtom";
    public static final String SOfficeInvalidPersistDirectoryEntry = "Invalid PersistDirectoryEntry";
    public static final String SOfficeInvalidRecordSize = "Invalid record size";
    public static final String SOfficeInvalidReservedValue = "Invalid reserved value";
    public static final String SOfficeInvalidSaltSize = "Invalid salt size";
    public static final String SOfficeInvalidSignatureDefinitionPart = "Invalid Signature Definitions part";
    public static final String SOfficeInvalidSignatureHandler = "Invalid signature handler";
    public static final String SOfficeInvalidSpinCount = "Invalid spin count";
    public static final String SOfficeInvalidTransformInPackageManifestElement = "Invalid transform in package-specific Manifest element";
    public static final String SOfficeInvalidTransformInfoHeader = "Invalid TransformInfoHeader";
    public static final String SOfficeInvalidTransformInfoHeaderTransformLength = "Invalid TransformInfoHeader transform length";
    public static final String SOfficeInvalidUserEditAtom = "Invalid UserEditAtom";
    public static final String SOfficeInvalidVerifierHashSize = "Invalid verifier hash size";
    public static final String SOfficeInvalidXMLElement = "Invalid XML element";
    /**
     * These messages report a required stream or part that could not be located, such as the
     * manifest, the MIME media type stream, the signature origin part, or the fixed document parts
     * above.
     */
    public static final String SOfficeManifestStreamNotFound = "Manifest stream not found";
    public static final String SOfficeMimetypeStreamNotFound = "MIME Media Type stream not found";
    /**
     * These No messages report an absent object, such as a certificate, key data, a package part,
     * relationships, a signature definition, a signed entry or part, a stream, or an XML document
     * or element. They do not report a malformed one.
     */
    public static final String SOfficeNoCertificate = "No certificate";
    public static final String SOfficeNoKeyData = "No key data";
    public static final String SOfficeNoOfficeDocumentPart = "No office document part";
    public static final String SOfficeNoPackagePartAvailable = "No package part available";
    public static final String SOfficeNoRelationships = "No relationsips";
    public static final String SOfficeNoSignatureDefinitionAvailable = "No signature definition available";
    public static final String SOfficeNoSignedEntryAvailable = "No signed entry available";
    public static final String SOfficeNoSignedPartAvailable = "No signed part available";
    public static final String SOfficeNoStreamAvailable = "No Stream Available";
    public static final String SOfficeNoXMLDocumentAvailable = "No XML document available";
    public static final String SOfficeNoXMLElementAvailable = "No XML element available";
    public static final String SOfficeNothingToSign = "Nothing to sign";
    public static final String SOfficeOriginPartNotFound = "Digital Signature Origin part not found";
    public static final String SOfficePackageDirectoryNotExists = "The package directory does not exists";
    public static final String SOfficePackageObjectElementNotFound = "The package-specific Object element not found";
    public static final String SOfficePackageSignatureCorrupted = "Package signature corrupted";
    public static final String SOfficePasswordTooLong = "Password is too long";
    public static final String SOfficePasswordTooShort = "Password is too short";
    public static final String SOfficePositiveIntegerExpected = "A positive integer is expected";
    /**
     * These two texts form a pair for a security handler lookup: registering one that is already
     * present, and asking for one that is not present.
     */
    public static final String SOfficeSecurityHandlerAlreadyRegistered = "Security handler already registered";
    public static final String SOfficeSecurityHandlerNotFound = "Security handler not found";
    /**
     * Each of these messages reports only that a text field is too long and carries no limit
     * value, so the length limit is not stated in the text.
     */
    public static final String SOfficeSignatureCommentsStringTooLong = "Signature comments string is too long";
    public static final String SOfficeSignatureHandlerNotAttached = "The signature handler is not attached to a document";
    public static final String SOfficeSignatureInfoV1RequiredElementMissing = "Required element is missing (in SignatureInfoV1 element)";
    public static final String SOfficeSignatureProviderURLStringTooLong = "Signature provider url string is too long";
    public static final String SOfficeSignatureTextStringTooLong = "Signature text string is too long";
    /**
     * These messages report that a signed entry, signed part or signed relationship part already
     * exists. The next two report a handler or signed part that is not attached.
     */
    public static final String SOfficeSignedEntryExists = "Signed entry already exists";
    public static final String SOfficeSignedPartExists = "Signed part already exists";
    public static final String SOfficeSignedPartNotAttached = "The signed part is not attached to a signature handler";
    public static final String SOfficeSignedRelPartExists = "Signed relationship part already exists";
    public static final String SOfficeStrongEncryptionDataSpaceEntryNotFound = "StrongEncryptionDataSpace stream entry not found";
    /**
     * These Unsupported texts report input that is recognised but not handled: an auto increment
     * parameter value, a canonicalization method, an OfficeArt block, or an operation on the
     * current document format.
     */
    public static final String SOfficeUnsupportedAutoIncrementParameterValue = "Unsupported auto increment parameter value";
    public static final String SOfficeUnsupportedCanonicalizationMethod = "Unsupported canonicalization method";
    public static final String SOfficeUnsupportedOfficeArtBStoreContainerFileBlock = "Unsupported OfficeArtBStoreContainerFileBlock";
    public static final String SOfficeUnsupportedOperationDocumentFormat = "Operation is not supported for this document format";
    public static final String SOfficeVersionStringTooLong = "Version string is too long";
    public static final String SOfficeWorkbookBOFRecordNotFound = "Workbook BOF record not found";
}
