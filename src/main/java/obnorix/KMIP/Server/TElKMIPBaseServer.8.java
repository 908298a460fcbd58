package obnorix.KMIP.Server;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.TElKMIPCapabilityInformationList;
import obnorix.KMIP.TElKMIPExtensionInformationList;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPProfileInformationList;
import obnorix.KMIP.TElKMIPQueryResponse;
import obnorix.KMIP.TElKMIPRNGParametersList;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPValidationInformationList;

/**
 * Abstract base for KMIP server classes; it collects response batch items in FResponseMessage and
 * checks that each added item has its required parameters.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
	/**
	 * Every call to query adds one batch item to this message rather than replacing its contents,
	 * so items from several calls collect here.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

    /**
     * Logs every argument when a dumper is active, then adds a Query batch item to
     * FResponseMessage with the result status and all the given fields. Null arrays add nothing.
     * Throws the error from ResponseErrorFactory if the finished item reports that it is not set.
     */
    public final void query(int AResultStatus, int[] AOperations,
    				   int[] AObjectTypes, String AVendorIdentification,
    				   String AServerInformation, String[] AApplicationNamespaces,
    				   TElKMIPExtensionInformationList AExtensionInformations,
    				   int[] AAttestationTypes, TElKMIPRNGParametersList ARNGParameters,
    				   TElKMIPProfileInformationList AProfileInformations,
    				   TElKMIPValidationInformationList AValidationInformations,
    				   TElKMIPCapabilityInformationList ACapabilityInformations,
    				   int[] AClientRegistrationMethods, byte[] AUniqueID,
    				   TElKMIPMessageExtension AMessageExtension,
    				   byte[] AAsynchronousCorrelationValue)
    {
    	// Logging runs only when a dumper exists and its level ordinal is not 0. The response is
    	// built after this block whatever the dumper state, so nothing in the logging may change
    	// the arguments.
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	    {
	        SBDumper.Dumper.
	            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	            		"Creating response message with result for Query request");
	        // ArrayHelper.concat returns its result in the one-element array s1, so s1[0] holds
	        // the text to write after each call.
	        String[] s1 = new String[1];
	        ArrayHelper.initStrings(s1, 0);
	        s1[0] = "";
	        ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(AResultStatus), s1);
	        SBDumper.Dumper.
	        	writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        			"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        			s1[0]);
	        
	        // A null array and a zero-length array both log "Operations: empty". The join below
	        // needs at least one element because it reads the last one after the loop.
	        if (AOperations != null && AOperations.length > 0)
	        {
	        	String s2 = "Operations: ";
            	// i is declared outside the loop so that afterwards it indexes the last element.
            	// With one element the loop body never runs and i stays 0.
            	int i;
            	// all items but the last are followed by a separator
            	for (i = 0; i <= AOperations.length - 2; i++)
            	{
            		// A new holder is made on each pass; s2 carries the text built so far into the
            		// next pass.
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = SBStrUtils.intToStr(AOperations[i]);
            		parts[2] = ", ";
            		// Joins prefix, value and separator into s1[0]. For {5, 7, 9} s2 becomes
            		// "Operations: 5, " and then "Operations: 5, 7, ".
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	// Adds the last element without a trailing separator, so {5, 7, 9} gives
            	// "Operations: 5, 7, 9".
            	ArrayHelper.concat(s2, SBStrUtils.intToStr(AOperations[i]), s1);
	            SBDumper.Dumper.
	            	writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	            			"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	            			s1[0]);
	        }
	        else
	        {
            	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Operations: empty");
	        }
	        
	        // Uses the same join as Operations: null or empty logs "ObjectTypes: empty", otherwise
	        // values are separated by ", ".
	        if (AObjectTypes != null && AObjectTypes.length > 0)
	        {
	        	String s2 = "ObjectTypes: ";
            	// After the loop i indexes the last object type, which is appended without a
            	// separator.
            	int i;
            	for (i = 0; i <= AObjectTypes.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = SBStrUtils.intToStr(AObjectTypes[i]);
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	ArrayHelper.concat(s2, SBStrUtils.intToStr(AObjectTypes[i]), s1);
	            SBDumper.Dumper.
		            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		            		s1[0]);
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"ObjectTypes: empty");
	        }
	        
	        s1 = new String[1];
	        ArrayHelper.initStrings(s1, 0);
	        s1[0] = "";
	        // Logged as given; no null check is made on the vendor string before concatenation.
	        ArrayHelper.concat("Vendor Identification: ", AVendorIdentification, s1);
	        SBDumper.Dumper.
	            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	            		s1[0]);
	        
	        s1 = new String[1];
	        ArrayHelper.initStrings(s1, 0);
	        s1[0] = "";
	        ArrayHelper.concat("Server Information: ", AServerInformation, s1);
	        SBDumper.Dumper.
		        writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        		s1[0]);
	        
	        
	        // Namespaces are strings and are joined as they are, without intToStr. Null or empty
	        // logs "empty".
	        if (AApplicationNamespaces != null && AApplicationNamespaces.length > 0)
	        {
	        	String s2 = "Application Namespaces: ";
            	// As above, i is left on the last namespace for the final unseparated append.
            	int i;
            	for (i = 0; i <= AApplicationNamespaces.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = AApplicationNamespaces[i];
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	ArrayHelper.concat(s2, AApplicationNamespaces[i], s1);
	            SBDumper.Dumper.
		            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		            		s1[0]);
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Application Namespaces: empty");
	        }
	        
	        // For the list arguments, both null and a zero count log "NULL", while the array
	        // arguments log "empty". Anything that reads this output needs to know about this
	        // difference.
	        if (AExtensionInformations != null && AExtensionInformations.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"Extension Informations:");
	        	// Each extension is written as three lines (Name, Tag, Type) with no index, so
	        	// only the order of lines ties them to an item.
	        	for (int i = 0; i <= AExtensionInformations.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	                ArrayHelper.concat("Name: ", AExtensionInformations.getItem(i).getExtensionName(), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Tag: ", SBStrUtils.intToStr(AExtensionInformations.getItem(i).getExtensionTag()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Type: ", SBStrUtils.intToStr(AExtensionInformations.getItem(i).getExtensionType()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Extension Informations: NULL");
	        }
	        
	        
	        // Attestation types use the same join as Operations.
	        if (AAttestationTypes != null && AAttestationTypes.length > 0)
	        {
	        	String s2 = "Attestation Types: ";
            	// i ends on the last attestation type.
            	int i;
            	for (i = 0; i <= AAttestationTypes.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = SBStrUtils.intToStr(AAttestationTypes[i]);
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	ArrayHelper.concat(s2, SBStrUtils.intToStr(AAttestationTypes[i]), s1);
	            SBDumper.Dumper.
		            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		            		s1[0]);
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Attestation Types: empty");
	        }
	        
	        
	        // Each RNG parameter set is written as seven lines in a fixed order, from RNG
	        // Algorithm to Prediction Resistance.
	        if (ARNGParameters != null && ARNGParameters.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"RNG Parameters:");
	        	for (int i = 0; i <= ARNGParameters.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	        		ArrayHelper.concat("RNG Algorithm: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getRNGAlgorithm()), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Cryptographic Algorithm: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getCryptographicAlgorithm()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Cryptographic Length: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getCryptographicLength()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Hash Algorithm: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getHashAlgorithm()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("DRBG Algorithm: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getDRBGAlgorithm()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Recommended Curve: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getRecommendedCurve()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("FIPS186 Variation: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getFIPS186Variation()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                // Prediction Resistance is a boolean and goes through sbBoolToStr, not
	                // intToStr.
	                ArrayHelper.concat("Prediction Resistance: ", SBUtils.sbBoolToStr(ARNGParameters.getItem(i).getPredictionResistance()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"RNG Parameters: NULL");
	        }
	        
	        
	        // Each profile is written as three lines: name, server URI and port.
	        if (AProfileInformations != null && AProfileInformations.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"Profile Informations:");
	        	for (int i = 0; i <= AProfileInformations.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	        		ArrayHelper.concat("Profile Name: ", SBStrUtils.intToStr(AProfileInformations.getItem(i).getProfileName()), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Server URI: ", AProfileInformations.getItem(i).getServerURI(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Server Port: ", SBStrUtils.intToStr(AProfileInformations.getItem(i).getServerPort()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Profile Informations: NULL");
	        }
	        
	        
	        // Each validation entry is written as ten lines in a fixed order; the URI and
	        // identifier fields are strings and are concatenated without conversion.
	        if (AValidationInformations != null && AValidationInformations.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"Validation Informations:");
	        	for (int i = 0; i <= AValidationInformations.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	        		ArrayHelper.concat("Authority Type: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationAuthorityType()), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Authority Country: ", AValidationInformations.getItem(i).getValidationAuthorityCountry(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Authority URI: ", AValidationInformations.getItem(i).getValidationAuthorityURI(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Version Major: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationVersionMajor()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Version Minor: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationVersionMinor()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Type: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationType()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Level: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationLevel()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Certificate Identifier: ", AValidationInformations.getItem(i).getValidationCertificateIdentifier(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Certificate URI: ", AValidationInformations.getItem(i).getValidationCertificateURI(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Vendor URI: ", AValidationInformations.getItem(i).getValidationVendorURI(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Validation Informations: NULL");
	        }
	        
	        
	        // The first three capability fields are booleans (sbBoolToStr); the remaining four are
	        // integers.
	        if (ACapabilityInformations != null && ACapabilityInformations.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"Capability Informations:");
	        	for (int i = 0; i <= ACapabilityInformations.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	        		ArrayHelper.concat("Streaming Capability: ", SBUtils.sbBoolToStr(ACapabilityInformations.getItem(i).getStreamingCapability()), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Asynchronous Capability: ", SBUtils.sbBoolToStr(ACapabilityInformations.getItem(i).getAsynchronousCapability()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Attestation Capability: ", SBUtils.sbBoolToStr(ACapabilityInformations.getItem(i).getAttestationCapability()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Unwrap Mode: ", SBStrUtils.intToStr(ACapabilityInformations.getItem(i).getUnwrapMode()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Destroy Action: ", SBStrUtils.intToStr(ACapabilityInformations.getItem(i).getDestroyAction()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Shredding Algorithm: ", SBStrUtils.intToStr(ACapabilityInformations.getItem(i).getShreddingAlgorithm()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("RNG Mode: ", SBStrUtils.intToStr(ACapabilityInformations.getItem(i).getRNGMode()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Capability Informations: NULL");
	        }
	        
	        
	        // Client registration methods use the same join as Operations; null or empty logs
	        // "empty".
	        if (AClientRegistrationMethods != null && AClientRegistrationMethods.length > 0)
	        {
	        	String s2 = "Client Registration Methods: ";
            	// i ends on the last method for the final append.
            	int i;
            	for (i = 0; i <= AClientRegistrationMethods.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = SBStrUtils.intToStr(AClientRegistrationMethods[i]);
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	ArrayHelper.concat(s2, SBStrUtils.intToStr(AClientRegistrationMethods[i]), s1);
	            SBDumper.Dumper.
		            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		            		s1[0]);
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Client Registration Methods: empty");
	        }
	        
	        
    	    SBDumper.Dumper.
                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
                		"UniqueID:");
    	    // A null UniqueID is dumped with length 0 instead of dereferencing the array.
    	    SBDumper.Dumper.
                writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", 
                		AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
    	    SBDumper.Dumper.
            	writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            			"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            			"Asynchronous Correlation Value:");
    	    // The same null-to-length-0 guard applies to the correlation value.
    	    SBDumper.Dumper.
    	    	writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
    	    			"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
    	    			AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
	    }	       

	    // 24 is the KMIP Query operation
	    int index = FResponseMessage.addBatchItem(24, AResultStatus);
	    // UniqueID is set through the generic batch item before any cast and is passed as given,
	    // including null.
	    FResponseMessage.getBatchItem(index).setUniqueID(AUniqueID);

	    // A null array gives an upper bound of 0 - 1 = -1, so the loop runs zero times. Without
	    // this guard, .length on null would throw.
	    for (int i = 0; i <= (AOperations != null ? AOperations.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).addOperation(AOperations[i]);

	    // Null object types add nothing, through the same bound trick as above.
	    for (int i = 0; i <= (AObjectTypes != null ? AObjectTypes.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).addObjectType(AObjectTypes[i]);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).setVendorIdentification(AVendorIdentification);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).setServerInformation(AServerInformation);

	    // Namespaces are added one by one to the item's own list, not by replacing the list.
	    for (int i = 0; i <= (AApplicationNamespaces != null ? AApplicationNamespaces.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getApplicationNamespaces().add(AApplicationNamespaces[i]);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getExtensionInformations().assign(AExtensionInformations);

	    // Attestation types are added one at a time; null adds nothing.
	    for (int i = 0; i <= (AAttestationTypes != null ? AAttestationTypes.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).addAttestationType(AAttestationTypes[i]);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getRNGParameters().assign(ARNGParameters);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getProfileInformations().assign(AProfileInformations);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getValidationInformations().assign(AValidationInformations);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getCapabilityInformations().assign(ACapabilityInformations);

	    // Client registration methods follow the same null-tolerant loop.
	    for (int i = 0; i <= (AClientRegistrationMethods != null ? AClientRegistrationMethods.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).addClientRegistrationMethod(AClientRegistrationMethods[i]);

	    // A null extension leaves the item's message extension as it is; only a non-null value is
	    // set.
	    if (AMessageExtension != null)
	        FResponseMessage.getBatchItem(index).setMessageExtension(AMessageExtension);

	    // Unlike the message extension, the correlation value is set unconditionally, null
	    // included.
	    FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

	    // This check runs only after every field has been filled in, so it sees the complete item.
	    // The error is built from the message and this item's index.
	    if (!(FResponseMessage.getBatchItem(index).isSet()))
		{
	        /*raise*/ throw ResponseErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
	    }
    }

     
}
