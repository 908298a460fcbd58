/*
 * Records a text trace of certificate validation as indented lines in a string list. Each Begin
 * method writes its line and then raises FCurrentIndent, and the matching End method lowers it
 * before writing. Nested checks therefore appear indented under the step that started them, and
 * each End line lines up with its Begin. Every entry goes through lowLevelAddLogEntry. Validity
 * values and reason bit masks are turned into readable text by getValidityString and
 * getValidityReasonString.
 */
package obnorix.Base;

import java.util.Date;

public class TElX509CertificateValidatorLogger extends TSBBaseObject
{
	/**
	 * Owned by this logger: created in the constructor and freed in Destroy, and every entry is
	 * appended here.
	 */
	protected TElStringList FLog;
	/**
	 * Nesting depth for the next entry; Begin methods raise it by one and End methods lower it by
	 * one, so an End without its Begin takes it below zero.
	 */
	protected int FCurrentIndent;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can replace the reference it frees; the field
		// is then read back from that array.
		Object[] o = new Object[1];
		o[0] = FLog;
		SBUtils.freeAndNil(o);
		FLog = (TElStringList) o[0];
		super.Destroy();
	}
	
	public void addLogEntry(String text)
	{
		lowLevelAddLogEntry(FCurrentIndent, text);
	}

	public void certificateCRLRevocationCheckBegin(TElX509Certificate cert, Date moment)
	{
		lowLevelAddLogEntry(FCurrentIndent, "Starting certificate CRL check (CN=" + cert.getSubjectName().CommonName + ") (at " + SBDateUtils.dateTimeToString(moment) + ")");
		// Raised only after the entry is written, so the Begin line stays at the outer level and
		// entries logged during the check sit one level deeper.
		FCurrentIndent++;
	}

	public void certificateCRLRevocationCheckEnd(TElX509Certificate cert, TSBCertificateValidity validity, int reason, boolean crlFound)
	{
		// Lowered before writing so this line returns to the same level as the matching Begin
		// line.
		FCurrentIndent--;
		lowLevelAddLogEntry(FCurrentIndent, "CRL check completed for certificate (CN=" + cert.getSubjectName().CommonName + "), general validity: " + getValidityString(validity) + ", general reason: " + getValidityReasonString(reason) + ", CRL exists: " + SBCertValidator.boolToStr(crlFound, true));
	}

	public void certificateOCSPRevocationCheckBegin(TElX509Certificate cert, Date moment)
	{
		lowLevelAddLogEntry(FCurrentIndent, "Starting certificate OCSP check (CN=" + cert.getSubjectName().CommonName + ") (at " + SBDateUtils.dateTimeToString(moment) + ")");
		FCurrentIndent++;
	}
	
	public void certificateOCSPRevocationCheckEnd(TElX509Certificate cert, TSBCertificateValidity validity, int reason, boolean ocspFound)
	{
		FCurrentIndent--;
		lowLevelAddLogEntry(FCurrentIndent, "OCSP check completed for certificate (CN=" + cert.getSubjectName().CommonName + "), general validity: " + getValidityString(validity) + ", general reason: " + getValidityReasonString(reason) + ", OCSP exists: " + SBCertValidator.boolToStr(ocspFound, true));
	}

	public void certificateProcessingBegin(TElX509Certificate cert, TSBCertificateValidity startingValidity, 
		int startingReason)
	{
		lowLevelAddLogEntry(FCurrentIndent, "Starting certificate processing (" + SBCertValidator.getCertIdentifierForLogger(cert, true) + ")");
		FCurrentIndent++;
	}

	public void certificateProcessingEnd(TElX509Certificate cert, TSBCertificateValidity generalValidity, int generalReason)
	{
		FCurrentIndent--;
		lowLevelAddLogEntry(FCurrentIndent, "Certificate processing finished (" + SBCertValidator.getCertIdentifierForLogger(cert, true) + "), general validity: " + getValidityString(generalValidity) + ", general reason: " + getValidityReasonString(generalReason));
	}

	public void certificateValidationBegin(TElX509Certificate cert, TElX509Certificate trustedCert, 
		TSBCertificateValidity startingValidity, int startingReason)
	{
		// Certificate identifiers here are built with false as the second argument, while the
		// processing entries pass true.
		lowLevelAddLogEntry(FCurrentIndent, "Starting validation of certificate (" + SBCertValidator.getCertIdentifierForLogger(cert, false) + ") with CA certificate (" + SBCertValidator.getCertIdentifierForLogger(trustedCert, false) + "), starting validity: " + getValidityString(startingValidity) + ", starting reason: " + getValidityReasonString(startingReason));
		FCurrentIndent++;
	}
	
	public void certificateValidationEnd(TElX509Certificate cert, TElX509Certificate trustedCert, 
		TSBCertificateValidity generalValidity, int generalReason)
	{
		FCurrentIndent--;
		lowLevelAddLogEntry(FCurrentIndent, "Certificate validation finished (" + SBCertValidator.getCertIdentifierForLogger(cert, false) + ") with CA certificate (" + SBCertValidator.getCertIdentifierForLogger(trustedCert, false) + "), general validity: " + getValidityString(generalValidity) + ", general reason: " + getValidityReasonString(generalReason));
	}

	public void crlValidationBegin(TElAbstractCRL crl, Date moment)
	{
		String caName;        
		// The CRL issuer's common name, looked up by OID, is used as the CA name in the message.
		caName = crl.getIssuer().getFirstStringValueByOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
		lowLevelAddLogEntry(FCurrentIndent, "Starting CRL validation (CN=" + caName + ", this update=" + SBDateUtils.dateTimeToString(crl.getThisUpdate()) + ", next update: " + SBDateUtils.dateTimeToString(crl.getNextUpdate()) + ") (at " + SBDateUtils.dateTimeToString(moment) + ")");
		FCurrentIndent++;
	}
	
	public void crlValidationEnd(TElAbstractCRL crl, boolean result, int reason)
	{
		FCurrentIndent--;
		lowLevelAddLogEntry(FCurrentIndent, "CRL validation finished, result: " + SBCertValidator.boolToStr(result, true) + ", general reason: " + getValidityReasonString(reason));
	}

	/**
	 * Adds two spaces per level by looping from 0 to indent - 1; indent 3 gives six spaces, and
	 * for zero or a negative indent the loop never runs and the result is empty.
	 */
	public final String generateSpaces(int indent)
	{
		String res;
		int i, tv;
		
        res = "";
		tv = indent - 1;
		for (i = 0; i <= tv; i++)
		{
			res = res + "  ";
		}
		
		return res;
	}
	
	/**
	 * Returns the live list itself, so later entries and a reset are visible through the returned
	 * reference.
	 */
	public TElStringList getLog()
	{
		return FLog;
	}
	
	/**
	 * Turns a reason bit mask into comma-separated labels, tested in order from 0x1 up to 0x2000;
	 * bits outside those fourteen add nothing.
	 */
	public String getValidityReasonString(int reason)
	{
		String res;
		int tv;
		
		res = "";
		tv = 0;
		if ((reason & 1) == 1)
		{
			res = res + "bad data, ";
		}
		
		if ((reason & 2) == 2)
		{
			res = res + "revoked, ";
		}
		
		if ((reason & 4) == 4)
		{
			res = res + "not yet valid, ";
		}
		
		if ((reason & 8) == 8)
		{
			res = res + "expired, ";
		}
		
		if ((reason & 0x10) == 0x10)
		{
			res = res + "invalid signature, ";
		}
		
		if ((reason & 0x20) == 0x20)
		{
			res = res + "unknown CA, ";
		}
		
		if ((reason & 0x40) == 0x40)
		{
			res = res + "CA unauthorized, ";
		}
		
		if ((reason & 0x80) == 0x80)
		{
			res = res + "CRL not verified, ";
		}
		
		if ((reason & 0x100) == 0x100)
		{
			res = res + "OCSP not verified, ";
		}
		
		if ((reason & 0x200) == 0x200)
		{
			res = res + "identity mismatch, ";
		}
		
		if ((reason & 0x400) == 0x400)
		{
			res = res + "no key usage, ";
		}
		
		if ((reason & 0x800) == 0x800)
		{
			res = res + "blocked, ";
		}
		
		if ((reason & 0x1000) == 0x1000)
		{
			res = res + "failure, ";
		}
		
		if ((reason & 0x2000) == 0x2000)
		{
			res = res + "chain loop, ";
		}
		
		// Every label ends in ", ", and the substring requested starts at position 1 with length
		// tv - 2; for reason 0x0A the text "revoked, expired, " has 18 characters and 16 are kept,
		// giving "revoked, expired".
		if(res != null && res.length() > 0) {
			if(res != null) tv = res.length();
			res = SBStrUtils.stringSubstring(res, 1, tv - 2);
		}
		
		// A mask with none of the known bits set, including 0, is reported as NIL.
		if(res == null || res.length() == 0) {
			res = "NIL";
		}
				
		return res;
	}
	
	public String getValidityString(TSBCertificateValidity validity)
	{
		String res;
		
		// Ordinals 0 to 4 have their own labels, and any other ordinal gives UNKNOWN.
		switch (validity.fpcOrdinal())
		{
			case 0:
				res = "VALID";
				break;
			case 1:
				res = "SELF-SIGNED";
				break;
			case 2:
				res = "INVALID";
				break;
			case 3:
				res = "STORAGE ERROR";
				break;
			case 4:
				res = "CHAIN UNVALIDATED";
				break;
			default: 
				res = "UNKNOWN";
		}
		return res;
	}
	
	public void lowLevelAddLogEntry(int indent, String text)
	{
		// Every entry reaches the list through this method; callers pass the indent, so
		// addLogEntry writes at the current level without changing it.
		FLog.add(generateSpaces(indent) + text);
	}
	
	public void ocspValidationBegin(TElOCSPResponse response, Date moment)
	{
		String caName;
		
		// The responder's common name is read by OID from the name in the responder ID.
		caName = response.getResponderID().getName().getFirstStringValueByOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
		lowLevelAddLogEntry(FCurrentIndent, 
			"Starting OCSP validation (CN=" + caName + ", produced at=" + SBDateUtils.dateTimeToString(response.getProducedAt()) + 
			") (at " + SBDateUtils.dateTimeToString(moment) + ")");
		
		FCurrentIndent++;
	}
	
	public void ocspValidationEnd(TElOCSPResponse response, boolean result, TSBCertificateValidity generalValidity, int generalReason)
	{
		FCurrentIndent--;
		lowLevelAddLogEntry(FCurrentIndent, "OCSP validation finished, result: " + SBCertValidator.boolToStr(result, true) + ", general validity: " + getValidityString(generalValidity) + ", general reason: " + getValidityReasonString(generalReason));
	}
	
	/*
	* Resets the logger.
	*/
	public void reset()
	{
		// The indent returns to zero and the same list object is emptied rather than replaced, so
		// a reference obtained from getLog stays in use.
		FCurrentIndent = 0;
		FLog.clear();
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	public TElX509CertificateValidatorLogger() { 
		super();
		// Created here because every logging method writes into FLog through lowLevelAddLogEntry.
		FLog = new TElStringList();
		FCurrentIndent = 0;

	}
}
