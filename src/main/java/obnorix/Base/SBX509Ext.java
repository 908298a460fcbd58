package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBX509Ext 
{
	public static TByteArrayConst SB_CERT_OID_NETSCAPE_CERT_TYPE = new TByteArrayConst(), SB_CERT_OID_NETSCAPE_BASE_URL = new TByteArrayConst(), SB_CERT_OID_NETSCAPE_REVOKE_URL = new TByteArrayConst(), SB_CERT_OID_NETSCAPE_CA_REVOKE_URL = new TByteArrayConst(), SB_CERT_OID_NETSCAPE_RENEWAL_URL = new TByteArrayConst(), SB_CERT_OID_NETSCAPE_CA_POLICY = new TByteArrayConst(), SB_CERT_OID_NETSCAPE_SERVER_NAME = new TByteArrayConst(), SB_CERT_OID_NETSCAPE_COMMENT = new TByteArrayConst(), SB_CERT_OID_OCSP_NO_CHECK = new TByteArrayConst(), SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES = new TByteArrayConst(), SB_CERT_OID_SUBJECT_KEY_IDENTIFIER = new TByteArrayConst(), SB_CERT_OID_KEY_USAGE = new TByteArrayConst(), SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD = new TByteArrayConst(), SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst(), SB_CERT_OID_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst(), SB_CERT_OID_BASIC_CONSTRAINTS = new TByteArrayConst(), SB_CERT_OID_NAME_CONSTRAINTS = new TByteArrayConst(), SB_CERT_OID_CRL_DISTRIBUTION_POINTS = new TByteArrayConst(), SB_CERT_OID_CERTIFICATE_POLICIES = new TByteArrayConst(), SB_CERT_OID_POLICY_MAPPINGS = new TByteArrayConst(), SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER = new TByteArrayConst(), SB_CERT_OID_POLICY_CONSTRAINTS = new TByteArrayConst(), SB_CERT_OID_EXTENDED_KEY_USAGE = new TByteArrayConst(), SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS = new TByteArrayConst(), SB_CERT_OID_QUALIFIED_STATEMENTS = new TByteArrayConst(), SB_CERT_OID_QS_COMPLIANCE = new TByteArrayConst(), SB_CERT_OID_QS_LIMITVALUE = new TByteArrayConst(), SB_CERT_OID_QS_RETENTIONPERIOD = new TByteArrayConst(), SB_CERT_OID_QS_SSCD = new TByteArrayConst(), SB_CERT_OID_QS_PDS = new TByteArrayConst(), SB_CERT_OID_QS_TYPE = new TByteArrayConst(), SB_CERT_OID_QS_LEGISLATION = new TByteArrayConst(), SB_CERT_OID_QS_TR_CONFORMITY = new TByteArrayConst();
	static final String SInvalidCertificateExtension = "";
	static final String SNonCriticalExtensionMarkedAsCritical = "";
	static final String SInvalidTypeCast = "";
	public static final int cePrivateKeyUsagePeriod = 8, cePolicyMappings = 32, ceSubjectAlternativeName = 64, ceSubjectDirectoryAttributes = 8388608, ceIssuerAlternativeName = 128, ceBasicConstraints = 256, ceNameConstraints = 512, ceCRLDistributionPoints = 4096, ceCertificatePolicies = 16, ceAuthorityKeyIdentifier = 1, ceSubjectKeyIdentifier = 2, ceKeyUsage = 4, cePolicyConstraints = 1024, ceExtendedKeyUsage = 2048, ceAuthorityInformationAccess = 8192, ceQualifiedStatements = 33554432, ceNetscapeCertType = 16384, ceNetscapeBaseURL = 32768, ceNetscapeRevokeURL = 65536, ceNetscapeCARevokeURL = 131072, ceNetscapeCAPolicyURL = 524288, ceNetscapeRenewalURL = 262144, ceNetscapeServerName = 1048576, ceNetscapeComment = 2097152, ceCommonName = 4194304, ceOCSPNoCheck = 16777216;
	public static final short kuEncipherOnly = 128, kuDecipherOnly = 256, kuDigitalSignature = 1, kuNonRepudiation = 2, kuKeyEncipherment = 4, kuDataEncipherment = 8, kuKeyAgreement = 16, kuKeyCertSign = 32, kuCRLSign = 64;
	public static final short nsSSLClient = 1, nsSSLServer = 2, nsSMIME = 4, nsObjectSign = 8, nsSSLCA = 16, nsSMIMECA = 32, nsObjectSignCA = 64;
	public static final short rfUnspecified = 1, rfKeyCompromise = 2, rfCACompromise = 4, rfAffiliationChanged = 8, rfSuperseded = 16, rfCessationOfOperation = 32, rfCertificateHold = 64, rfObsolete1 = 128, rfRemoveFromCRL = 256, rfPrivilegeWithdrawn = 512, rfAACompromise = 1024, rfAllReasons = 1918;
	public static final short dppName = 1, dppReasonFlags = 4, dppCRLIssuer = 2;

	static final String 
		PEM_CERTIFICATE_BEGIN_LINE_STR= "", 
		PEM_CERTIFICATE_END_LINE_STR = "",
		PEM_CERTIFICATEX509_BEGIN_LINE_STR = "",
		PEM_CERTIFICATEX509_END_LINE_STR = "",
		PEM_BEGIN_LINE_STR = "",
		PEM_END_LINE_STR = "",
		PEM_RSA_PRIVATE_KEY_BEGIN_LINE_STR = "",
		PEM_RSA_PRIVATE_KEY_END_LINE_STR = "",
		PEM_DSA_PRIVATE_KEY_BEGIN_LINE_STR = "",
		PEM_DSA_PRIVATE_KEY_END_LINE_STR = "",
		PEM_DH_PRIVATE_KEY_BEGIN_LINE_STR = "",
		PEM_DH_PRIVATE_KEY_END_LINE_STR = "",
		PEM_EC_PRIVATE_KEY_BEGIN_LINE_STR = "",
		PEM_EC_PRIVATE_KEY_END_LINE_STR = "",
		PEM_EDDSA_PRIVATE_KEY_BEGIN_LINE_STR = "",
		PEM_EDDSA_PRIVATE_KEY_END_LINE_STR = "",
		PEM_PRIVATE_KEY_BEGIN_LINE_STR = "",
		PEM_PRIVATE_KEY_END_LINE_STR = "",
        PEM_EC_PARAMETERS_BEGIN_LINE_STR = "",
        PEM_EC_PARAMETERS_END_LINE_STR = "";


	public static TByteArrayConst PEM_CERTIFICATE_BEGIN_LINE = new TByteArrayConst(), PEM_CERTIFICATE_END_LINE = new TByteArrayConst(), PEM_CERTIFICATEX509_BEGIN_LINE = new TByteArrayConst(), PEM_CERTIFICATEX509_END_LINE = new TByteArrayConst(), PEM_BEGIN_LINE = new TByteArrayConst(), PEM_END_LINE = new TByteArrayConst(), PEM_RSA_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst(), PEM_RSA_PRIVATE_KEY_END_LINE = new TByteArrayConst(), PEM_DSA_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst(), PEM_DSA_PRIVATE_KEY_END_LINE = new TByteArrayConst(), PEM_DH_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst(), PEM_DH_PRIVATE_KEY_END_LINE = new TByteArrayConst(), PEM_EC_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst(), PEM_EC_PRIVATE_KEY_END_LINE = new TByteArrayConst(), PEM_EDDSA_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst(), PEM_EDDSA_PRIVATE_KEY_END_LINE = new TByteArrayConst(), PEM_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst(), PEM_PRIVATE_KEY_END_LINE = new TByteArrayConst(), PEM_EC_PARAMETERS_BEGIN_LINE = new TByteArrayConst(), PEM_EC_PARAMETERS_END_LINE = new TByteArrayConst(); 
	static final String 
        SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS_STR = "", 
        SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER_STR = "", 
        SB_CERT_OID_BASIC_CONSTRAINTS_STR = "", 
        SB_CERT_OID_CERTIFICATE_POLICIES_STR = "", 
        SB_CERT_OID_CRL_DISTRIBUTION_POINTS_STR = "", 
        SB_CERT_OID_EXTENDED_KEY_USAGE_STR = "", 
        SB_CERT_OID_ISSUER_ALTERNATIVE_NAME_STR = "", 
        SB_CERT_OID_KEY_USAGE_STR = "", SB_CERT_OID_NAME_CONSTRAINTS_STR = "", 
        SB_CERT_OID_NETSCAPE_BASE_URL_STR = "", 
        SB_CERT_OID_NETSCAPE_CA_POLICY_STR = "", 
        SB_CERT_OID_NETSCAPE_CA_REVOKE_URL_STR = "", 
        SB_CERT_OID_NETSCAPE_CERT_TYPE_STR = "", 
        SB_CERT_OID_NETSCAPE_COMMENT_STR = "", 
        SB_CERT_OID_NETSCAPE_RENEWAL_URL_STR = "", 
        SB_CERT_OID_NETSCAPE_REVOKE_URL_STR = "", 
        SB_CERT_OID_NETSCAPE_SERVER_NAME_STR = "", 
        SB_CERT_OID_OCSP_NO_CHECK_STR = "", 
        SB_CERT_OID_POLICY_CONSTRAINTS_STR = "", 
        SB_CERT_OID_POLICY_MAPPINGS_STR = "", 
        SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD_STR = "", 
        SB_CERT_OID_QS_COMPLIANCE_STR = "", 
        SB_CERT_OID_QS_LEGISLATION_STR = "", 
        SB_CERT_OID_QS_LIMITVALUE_STR = "", 
        SB_CERT_OID_QS_PDS_STR = "", 
        SB_CERT_OID_QS_RETENTIONPERIOD_STR = "", 
        SB_CERT_OID_QS_SSCD_STR = "", 
        SB_CERT_OID_QS_TR_CONFORMITY_STR = "", 
        SB_CERT_OID_QS_TYPE_STR = "",  
        SB_CERT_OID_QUALIFIED_STATEMENTS_STR = "", 
        SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME_STR = "", 
        SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES_STR = "", 
        SB_CERT_OID_SUBJECT_KEY_IDENTIFIER_STR = "";

	static 
	{
		internalInitialize();
	}

	public static final void internalInitialize() 
	{
		// Each step copies the constant built so far into its field and builds the next one
		TByteArrayConst value = ByteArrayConstFactory.createConst("\u0060\u0086\u0048\u0001\u0086\u00f8\u0042\u0001\u0001");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NETSCAPE_CERT_TYPE, "\u0060\u0086\u0048\u0001\u0086\u00f8\u0042\u0001\u0002");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NETSCAPE_BASE_URL, "\u0060\u0086\u0048\u0001\u0086\u00f8\u0042\u0001\u0003");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NETSCAPE_REVOKE_URL, "\u0060\u0086\u0048\u0001\u0086\u00f8\u0042\u0001\u0004");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NETSCAPE_CA_REVOKE_URL, "\u0060\u0086\u0048\u0001\u0086\u00f8\u0042\u0001\u0007");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NETSCAPE_RENEWAL_URL, "\u0060\u0086\u0048\u0001\u0086\u00f8\u0042\u0001\u0008");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NETSCAPE_CA_POLICY, "\u0060\u0086\u0048\u0001\u0086\u00f8\u0042\u0001\u000c");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NETSCAPE_SERVER_NAME, "\u0060\u0086\u0048\u0001\u0086\u00f8\u0042\u0001\r");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NETSCAPE_COMMENT, "\u002b\u0006\u0001\u0005\u0005\u0007\u0030\u0001\u0005");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_OCSP_NO_CHECK, "\u0055\u001d\u0009");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES, "\u0055\u001d\u000e");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_SUBJECT_KEY_IDENTIFIER, "\u0055\u001d\u000f");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_KEY_USAGE, "\u0055\u001d\u0010");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD, "\u0055\u001d\u0011");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME, "\u0055\u001d\u0012");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_ISSUER_ALTERNATIVE_NAME, "\u0055\u001d\u0013");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_BASIC_CONSTRAINTS, "\u0055\u001d\u001e");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_NAME_CONSTRAINTS, "\u0055\u001d\u001f");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_CRL_DISTRIBUTION_POINTS, "\u0055\u001d\u0020");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_CERTIFICATE_POLICIES, "\u0055\u001d\u0021");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_POLICY_MAPPINGS, "\u0055\u001d\u0023");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER, "\u0055\u001d\u0024");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_POLICY_CONSTRAINTS, "\u0055\u001d\u0025");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_EXTENDED_KEY_USAGE, "\u002b\u0006\u0001\u0005\u0005\u0007\u0001\u0001");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS, "\u002b\u0006\u0001\u0005\u0005\u0007\u0001\u0003");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QUALIFIED_STATEMENTS, "\u0004\u0000\u008e\u0046\u0001\u0001");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QS_COMPLIANCE, "\u0004\u0000\u008e\u0046\u0001\u0002");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QS_LIMITVALUE, "\u0004\u0000\u008e\u0046\u0001\u0003");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QS_RETENTIONPERIOD, "\u0004\u0000\u008e\u0046\u0001\u0004");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QS_SSCD, "\u0004\u0000\u008e\u0046\u0001\u0005");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QS_PDS, "\u0004\u0000\u008e\u0046\u0001\u0006");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QS_TYPE, "\u0004\u0000\u008e\u0046\u0001\u0007");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QS_LEGISLATION, "");

		value = ByteArrayConstCopier.copyAndCreateConst(value, SB_CERT_OID_QS_TR_CONFORMITY, "-----BEGIN CERTIFICATE-----");


		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_CERTIFICATE_BEGIN_LINE, "-----END CERTIFICATE-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_CERTIFICATE_END_LINE, "-----BEGIN X509 CERTIFICATE-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_CERTIFICATEX509_BEGIN_LINE, "-----END X509 CERTIFICATE-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_CERTIFICATEX509_END_LINE, "-----BEGIN");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_BEGIN_LINE, "-----END");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_END_LINE, "-----BEGIN RSA PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_RSA_PRIVATE_KEY_BEGIN_LINE, "-----END RSA PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_RSA_PRIVATE_KEY_END_LINE, "-----BEGIN DSA PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_DSA_PRIVATE_KEY_BEGIN_LINE, "-----END DSA PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_DSA_PRIVATE_KEY_END_LINE, "-----BEGIN DH PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_DH_PRIVATE_KEY_BEGIN_LINE, "-----END DH PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_DH_PRIVATE_KEY_END_LINE, "-----BEGIN EC PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_EC_PRIVATE_KEY_BEGIN_LINE, "-----END EC PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_EC_PRIVATE_KEY_END_LINE, "");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_EDDSA_PRIVATE_KEY_BEGIN_LINE, "");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_EDDSA_PRIVATE_KEY_END_LINE, "-----BEGIN PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_PRIVATE_KEY_BEGIN_LINE, "-----END PRIVATE KEY-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_PRIVATE_KEY_END_LINE, "-----BEGIN EC PARAMETERS-----");

		value = ByteArrayConstCopier.copyAndCreateConst(value, PEM_EC_PARAMETERS_BEGIN_LINE, "-----END EC PARAMETERS-----");

		value.fpcDeepCopy(PEM_EC_PARAMETERS_END_LINE);

	};

	private static final void SBX509EXT_$$_finalize_implicit() {
		return;
	}

	public static final void internalFinalize() 
	{
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_OCSP_NO_CHECK);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_KEY_USAGE);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QUALIFIED_STATEMENTS);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QS_COMPLIANCE);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QS_LIMITVALUE);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QS_RETENTIONPERIOD);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QS_SSCD);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QS_PDS);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QS_TYPE);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QS_LEGISLATION);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.SB_CERT_OID_QS_TR_CONFORMITY);      
        
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE);
		
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_CERTIFICATE_END_LINE);
		
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE);
		
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_CERTIFICATEX509_END_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_EDDSA_PRIVATE_KEY_BEGIN_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_EDDSA_PRIVATE_KEY_END_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_PRIVATE_KEY_END_LINE);
        
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_EC_PARAMETERS_BEGIN_LINE);
		
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(obnorix.Base.SBX509Ext.PEM_EC_PARAMETERS_END_LINE);

	}

	public static final byte[] ipAddressToOctets(String address) 
	{
		ArrayHelper.initStrings(new String[0], 0);
		byte[] result = SBUtils.emptyArray();
		if (SBStrUtils.stringIndexOf(address, (char)58) >= 1) 
		{
			String[] AElem = SBStrUtils.stringSplit(address, (char)58, false);
			int parts = 0;
			if (AElem != null) 
			{
				parts = AElem.length;
			}
			if (parts < 3 || parts > 8) 
			{
				return result;
			}
			byte[] AResult = (byte[])ArrayHelper.copyArray(new byte[0], new byte[16], false, true );

			// Leading groups, up to the first empty element
			int i = 0;
			int iStop = (parts - 1);
			boolean isToDo = false;
			int v = 0;
			int r = 0;
			boolean b = false;
			while (!(i > iStop))
			{
				isToDo = (!obnorix.Base.SBStrUtils.stringIsEmpty(AElem[i]));
				if (!isToDo) 
				{
					break;
				}
				int[] value = new int[1];
				b = tryStrToIPv6Elem(AElem[i], value);
				v = value[0];
				if (!b) 
				{
					byte[][] released = new byte[1][];
					ArrayHelper.initByteArrays(released, 0);
					released[0] = AResult;
					SBUtils.releaseArray(released);
					return result;
				}
				i++;
				AResult[r] = (byte)((v >>> 8) & 0xFF);
				r++;
				AResult[r] = (byte)(v & 0xFF);
				r++;
			}  //  while (i <= iStop)

			// An empty element was met: fill the trailing groups from the end
			if (!isToDo) 
			{
				int k = iStop;
				int j = 15;
				while (i < k) 
				{
					isToDo = (!obnorix.Base.SBStrUtils.stringIsEmpty(AElem[k]) || ((k != 1) && (k != iStop)));
					if (!(isToDo)) 
					{
						break;
					}
					int[] value = new int[1];
					b = tryStrToIPv6Elem(AElem[k], value);
					v = value[0];
					if (b) 
					{
						k--;
						AResult[j] = (byte)(v & 0xFF);
						j--;
						AResult[j] = (byte)((v >>> 8) & 0xFF);
						j--;
					}
					else 
					{
						byte[][] released = new byte[1][];
						ArrayHelper.initByteArrays(released, 0);
						released[0] = AResult;
						SBUtils.releaseArray(released);
						return result;
					}
				}
			}
			result = AResult;
		}
		else 
		{
			String[] AElem = SBStrUtils.stringSplit(address, (char)46, true);
			if (AElem == null || AElem.length != 4) 
			{
				return result;
			}
			// Exactly 4 parts expected
			byte[] AResult = (byte[])ArrayHelper.copyArray(new byte[0], new byte[4], false, true );
			boolean b = true;
			for (int i = 0; i <= 3 && b; i++)
			{
				byte[] value = new byte[1];
				b = tryStrToIPv4Elem(AElem[i], value);
				AResult[i] = (byte)(value[0] & 0xFF);
			}
			if (b) 
			{
				return AResult;
			}
			byte[][] released = new byte[1][];
			ArrayHelper.initByteArrays(released, 0);
			released[0] = AResult;
			SBUtils.releaseArray(released);
		}
		return result;
	}

	public static final String octetsToIPAddress(byte[] octets) 
	{
		String result = SBStrUtils.EmptyString;
		if (octets != null && octets.length == 4) 
		{
			StringBuilder b = new StringBuilder(15);
			for (int i = 0; i <= 3; i++)
			{
				if (i > 0) 
				{
					b.append((char)46);
				}
				b = b.append(Integer.valueOf(octets[i] & 0xFF).toString());
			}
			result = b.toString();
		}
		else 
		{
			if (octets != null && octets.length == 16) 
			{
				StringBuilder b = new StringBuilder();
				for (int i = 0; i <= 15; i++)
				{
					if (i > 0 && (i & 1) == 0) 
					{
						b.append((char)58);
					}
					if ((octets[i] & 0xFF) < 16) 
					{
						b.append((char)48);
					}
					b = b.append(Integer.toHexString(octets[i] & 0xFF).toUpperCase());
				}
				result = obnorix.Base.SBStrUtils.stringToUpper(b.toString());
			}
		}
		return result;
	} 
  
	public static final boolean tryStrToIPv4Elem(String A, byte[] B) 
	{ 
		B[0] = 0;
		int[] value = new int[1];
		boolean b = obnorix.Base.SBStrUtils.tryStrToInt(A, value);
		int i = value[0];
		b = (b && i >= 0 && i <= 255);
		if (b) 
		{
			B[0] = (byte)(i & 0xFF);
		}
		return b;
	} 

	public static final boolean tryStrToIPv6Elem(String A, int[] b) 
	{
		b[0] = 0;
		boolean result = false;
		
		int r = 0;
		boolean b1 = false;
		try 
		{
			r = Integer.parseInt(A, 16);
			b1 = true;
		}
		catch (Exception e) 
		{
			if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, "")) throw (RuntimeException)e;
			b1 = false;
		}
		result = (b1 && r >= 0 && r <= 65535);
		if (result) 
		{
			b[0] = r;
		}
		return result;
	}
}
