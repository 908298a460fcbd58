package obnorix.Base;

public final class SBDCPKIConstants {

    /**
     * String keys from which the byte constants further down are built. They are package-private
     * and final, so only code in this package reads them directly and their text cannot change at
     * run time; the byte forms built from them are public.
     */
    static final String SB_OID_DC_CERTIFICATE_STR = 
	    "certificate@obnorix.com";
    
    static final String SB_OID_DC_SIGNING_CERTIFICATE_STR = 
	    "signing-certificate@obnorix.com";

    static final String SB_OID_DC_SIGNING_CERT_INFO_STR = 
	    "signing-cert-info@obnorix.com";

    static final String SB_OID_DC_REQUESTED_CERTIFICATES_STR = 
	    "requested-certificates@obnorix.com";

    /**
     * From here through SB_OID_DC_P7_CUSTOMOP_PFX_STR, each key's text starts with "dcp7",
     * matching the P7 part of its name. The SB_OID_DC_X509 keys further down start with "dcx509"
     * in the same way.
     */
    static final String SB_OID_DC_P7_SIGNING_TIME_STR = 
	    "dcp7signingtime@obnorix.com";

    static final String SB_OID_DC_P7_CONTENT_TYPE_STR = 
	    "dcp7contenttype@obnorix.com";

    static final String SB_OID_DC_P7_INCLUDE_CERTIFICATES_STR = 
	    "dcp7includecerts@obnorix.com";

    static final String SB_OID_DC_P7_INCLUDE_CHAIN_STR = 
	    "dcp7includechain@obnorix.com";

    static final String SB_OID_DC_P7_TIMESTAMP_STR = 
	    "dcp7timestamp@obnorix.com";

    static final String SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT_STR = 
	    "dcp7usegentimeformat@obnorix.com";

    static final String SB_OID_DC_P7_USE_UNDEF_SIZE_STR = 
	    "dcp7useundefsize@obnorix.com";

    static final String SB_OID_DC_P7_USE_PSS_STR = 
	    "dcp7usepss@obnorix.com";

    static final String SB_OID_DC_P7_SIGNED_ATTRIBUTES_STR = 
	    "dcp7signedattrs@obnorix.com";

    static final String SB_OID_DC_P7_UNSIGNED_ATTRIBUTES_STR = 
	    "dcp7unsignedattrs@obnorix.com";

    static final String SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS_STR = 
	    "dcp7insertmd@obnorix.com";

    static final String SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE_STR = 
	    "dcp7ignoretsfailure@obnorix.com";

    static final String SB_OID_DC_P7_NO_OUTER_CONTENT_INFO_STR = 
	    "dcp7noouterci@obnorix.com";

    static final String SB_OID_DC_P7_INSERT_SIGNING_TIME_STR = 
	    "dcp7insertsigningtime@obnorix.com";

    static final String SB_OID_DC_P7_INSERT_CONTENT_TYPE_STR = 
	    "dcp7insertct@obnorix.com";

    static final String SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR_STR = 
	    "dcp7insertsigningcert@obnorix.com";

    static final String SB_OID_DC_P7_FORCE_SIGNINGCERT_V2_STR = 
	    "dcp7forcesigningcertv2@obnorix.com";

    static final String SB_OID_DC_P7_INCLUDE_CRLS_STR = 
	    "dcp7includecrls@obnorix.com";

    static final String SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS_STR =
	    "dcp7includerevinfotoattrs@obnorix.com";

    static final String SB_OID_DC_P7_USE_IMPLICIT_CONTENT_STR = 
	    "dcp7useimplcontent@obnorix.com";

    static final String SB_OID_DC_P7_TIMESTAMP_SERVICE_ID_STR = 
	    "dcp7tssid@obnorix.com";

    static final String SB_OID_DC_P7_SGNDATA_VERSION_STR = 
	    "dcp7sgndataversion@obnorix.com";

    static final String SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM_STR = 
	    "dcp7tshashalg@obnorix.com";

    /**
     * Unlike the other keys, this string ends with a hyphen after the domain. That hyphen is part
     * of the text handed to the builder, so any edit to this string must keep it.
     */
    static final String SB_OID_DC_P7_CUSTOMOP_PFX_STR = 
	    "dcp7customop@obnorix.com-";

    static final String SB_OID_DC_X509_USE_PSS_STR = 
	    "dcx509usepss@obnorix.com";

    static final String SB_OID_DC_X509_FIXED_PSS_PARAMS_STR =
	    "dcx509fixedpssparams@obnorix.com";

    static final String SB_OID_DC_X509_PSS_SALT_SIZE_STR = 
	    "dcx509psssaltsize@obnorix.com";

    static final String SB_OID_DC_X509_PSS_TRAILER_FIELD_STR = 
	    "dcx509psstrailerfield@obnorix.com";

    static final String SB_OID_DC_X509_PSS_MGF_ALGORITHM_STR = 
	    "dcx509pssmgfalgorithm@obnorix.com";

    static final String SB_OID_DC_X509_SIGNATURE_ALGORITHM_STR = 
	    "dcx509signaturealgorithm@obnorix.com";

    static final String SB_OID_DC_X509_DSA_SIGNATURE_RAW_FORMAT_STR = 
	    "dcx509dsasignaturerawformat@obnorix.com";

    /**
     * The last key in the chain in internalInitialize. Its constant is the outermost result there
     * and is deep-copied into SB_OID_DC_REQ_DATA instead of passing through a copier call.
     */
    static final String SB_OID_DC_REQ_DATA_STR =
	    "dcrd@obnorix.com";

    /**
     * Each public constant starts as its own empty TByteArrayConst. internalInitialize fills it in
     * place and internalFinalize clears it in place. The field is not final, but nothing in this
     * class assigns it a different object after this declaration, so references taken early stay
     * valid.
     */
    public static TByteArrayConst SB_OID_DC_CERTIFICATE = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_SIGNING_CERTIFICATE = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_SIGNING_CERT_INFO = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_REQUESTED_CERTIFICATES = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_SIGNING_TIME = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_CONTENT_TYPE = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_INCLUDE_CERTIFICATES = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_INCLUDE_CHAIN = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_TIMESTAMP = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_USE_UNDEF_SIZE = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_USE_PSS = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_SIGNED_ATTRIBUTES = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_UNSIGNED_ATTRIBUTES = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS =
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_INSERT_CONTENT_TYPE = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_FORCE_SIGNINGCERT_V2 = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_INCLUDE_CRLS = 
	    new TByteArrayConst();
    
    public static TByteArrayConst SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_NO_OUTER_CONTENT_INFO =
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_INSERT_SIGNING_TIME =
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_USE_IMPLICIT_CONTENT = 
	    new TByteArrayConst();
    
    public static TByteArrayConst SB_OID_DC_P7_TIMESTAMP_SERVICE_ID = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM =
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_SGNDATA_VERSION = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_P7_CUSTOMOP_PFX =
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_X509_USE_PSS = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_X509_FIXED_PSS_PARAMS = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_X509_PSS_SALT_SIZE = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_X509_PSS_TRAILER_FIELD = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_X509_PSS_MGF_ALGORITHM = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_X509_SIGNATURE_ALGORITHM = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_X509_DSA_SIGNATURE_RAW_FORMAT = 
	    new TByteArrayConst();

    public static TByteArrayConst SB_OID_DC_REQ_DATA = 
	    new TByteArrayConst();

    static {
	// Runs once, when the class is initialized. Java runs static initializers in textual order, so
	// the fields declared above already hold their empty objects here. Moving this block above
	// those declarations would leave the fields null when internalInitialize copies into them.
	internalInitialize();
    }

    /**
     * The nested calls are evaluated from the inside out. The innermost createConst builds a
     * constant from SB_OID_DC_CERTIFICATE_STR. The next call out stores it in
     * SB_OID_DC_CERTIFICATE and returns one built from SB_OID_DC_SIGNING_CERTIFICATE_STR, and so
     * on. The outermost result is finally deep-copied into SB_OID_DC_REQ_DATA. Each field
     * therefore gets the constant built from the string named in the argument pair just before it.
     * Adding an entry needs both a new wrapper call at the top and a field-and-string pair at the
     * matching depth.
     */
    public static final void internalInitialize() {
	// Each step copies the previously built constant into its field
	// and builds the next constant from its string.
	ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstCopier.copyAndCreateConst(
		ByteArrayConstFactory.createConst(SB_OID_DC_CERTIFICATE_STR),
			SB_OID_DC_CERTIFICATE, SB_OID_DC_SIGNING_CERTIFICATE_STR),
			SB_OID_DC_SIGNING_CERTIFICATE, SB_OID_DC_SIGNING_CERT_INFO_STR),
			SB_OID_DC_SIGNING_CERT_INFO, SB_OID_DC_REQUESTED_CERTIFICATES_STR),
			SB_OID_DC_REQUESTED_CERTIFICATES, SB_OID_DC_P7_SIGNING_TIME_STR),
			SB_OID_DC_P7_SIGNING_TIME, SB_OID_DC_P7_CONTENT_TYPE_STR),
			SB_OID_DC_P7_CONTENT_TYPE, SB_OID_DC_P7_INCLUDE_CERTIFICATES_STR),
			SB_OID_DC_P7_INCLUDE_CERTIFICATES, SB_OID_DC_P7_INCLUDE_CHAIN_STR),
			SB_OID_DC_P7_INCLUDE_CHAIN, SB_OID_DC_P7_TIMESTAMP_STR),
			SB_OID_DC_P7_TIMESTAMP, SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT_STR),
			SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT, SB_OID_DC_P7_USE_UNDEF_SIZE_STR),
			SB_OID_DC_P7_USE_UNDEF_SIZE, SB_OID_DC_P7_USE_PSS_STR),
			SB_OID_DC_P7_USE_PSS, SB_OID_DC_P7_SIGNED_ATTRIBUTES_STR),
			SB_OID_DC_P7_SIGNED_ATTRIBUTES, SB_OID_DC_P7_UNSIGNED_ATTRIBUTES_STR),
			SB_OID_DC_P7_UNSIGNED_ATTRIBUTES, SB_OID_DC_P7_UNSIGNED_ATTRIBUTES_STR),
			SB_OID_DC_P7_UNSIGNED_ATTRIBUTES, SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS_STR),
			SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS, SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE_STR),
			SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE, SB_OID_DC_P7_NO_OUTER_CONTENT_INFO_STR),
			SB_OID_DC_P7_NO_OUTER_CONTENT_INFO, SB_OID_DC_P7_INSERT_SIGNING_TIME_STR),
			SB_OID_DC_P7_INSERT_SIGNING_TIME, SB_OID_DC_P7_INSERT_CONTENT_TYPE_STR),
			SB_OID_DC_P7_INSERT_CONTENT_TYPE, SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR_STR),
			SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR, SB_OID_DC_P7_FORCE_SIGNINGCERT_V2_STR),
			SB_OID_DC_P7_FORCE_SIGNINGCERT_V2, SB_OID_DC_P7_INCLUDE_CRLS_STR),
			SB_OID_DC_P7_INCLUDE_CRLS, SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS_STR),
			SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS, SB_OID_DC_P7_USE_IMPLICIT_CONTENT_STR),
			SB_OID_DC_P7_USE_IMPLICIT_CONTENT, SB_OID_DC_P7_TIMESTAMP_SERVICE_ID_STR),
			SB_OID_DC_P7_TIMESTAMP_SERVICE_ID, SB_OID_DC_P7_SGNDATA_VERSION_STR),
			SB_OID_DC_P7_SGNDATA_VERSION, SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM_STR),
			SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM, SB_OID_DC_P7_CUSTOMOP_PFX_STR),
			SB_OID_DC_P7_CUSTOMOP_PFX, SB_OID_DC_X509_USE_PSS_STR),
			SB_OID_DC_X509_USE_PSS, SB_OID_DC_X509_FIXED_PSS_PARAMS_STR),
			SB_OID_DC_X509_FIXED_PSS_PARAMS, SB_OID_DC_X509_PSS_SALT_SIZE_STR),
			SB_OID_DC_X509_PSS_SALT_SIZE, SB_OID_DC_X509_PSS_TRAILER_FIELD_STR),
			SB_OID_DC_X509_PSS_TRAILER_FIELD, SB_OID_DC_X509_PSS_MGF_ALGORITHM_STR),
			SB_OID_DC_X509_PSS_MGF_ALGORITHM, SB_OID_DC_X509_SIGNATURE_ALGORITHM_STR),
			SB_OID_DC_X509_SIGNATURE_ALGORITHM, SB_OID_DC_X509_DSA_SIGNATURE_RAW_FORMAT_STR),
			SB_OID_DC_X509_DSA_SIGNATURE_RAW_FORMAT, SB_OID_DC_REQ_DATA_STR).fpcDeepCopy(SB_OID_DC_REQ_DATA);

    }

    /**
     * Has an empty body, so calling it changes no state.
     */
    private static final void finalizeImplicit() {
    }

    /**
     * Clears the constants in place instead of replacing them. Because each target keeps its
     * identity, code that already holds one of these objects sees the emptied value. A later call
     * to internalInitialize writes into these same objects again.
     */
    public static final void internalFinalize() {
	// TByteArrayConst.assign builds a constant from a null array, and fpcDeepCopy copies that
	// state into the existing field object. The same two-step pattern repeats for each field
	// below, one statement per target.
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_CERTIFICATE);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_SIGNING_CERTIFICATE);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_SIGNING_CERT_INFO);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_REQUESTED_CERTIFICATES);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_SIGNING_TIME);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_CONTENT_TYPE);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_INCLUDE_CERTIFICATES);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_INCLUDE_CHAIN);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_TIMESTAMP);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_USE_UNDEF_SIZE);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_USE_PSS);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_SIGNED_ATTRIBUTES);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_UNSIGNED_ATTRIBUTES);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_UNSIGNED_ATTRIBUTES);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_NO_OUTER_CONTENT_INFO);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_INSERT_SIGNING_TIME);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_INSERT_CONTENT_TYPE);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_FORCE_SIGNINGCERT_V2);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_INCLUDE_CRLS);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_USE_IMPLICIT_CONTENT);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_TIMESTAMP_SERVICE_ID);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_SGNDATA_VERSION);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_P7_CUSTOMOP_PFX);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_X509_USE_PSS);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_X509_FIXED_PSS_PARAMS);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_X509_PSS_SALT_SIZE);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_X509_PSS_TRAILER_FIELD);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_X509_PSS_MGF_ALGORITHM);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_X509_SIGNATURE_ALGORITHM);
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_X509_DSA_SIGNATURE_RAW_FORMAT);
	// SB_OID_DC_REQ_DATA is cleared last, matching its place as the outermost target of the chain
	// in internalInitialize.
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_REQ_DATA);
    }
}
