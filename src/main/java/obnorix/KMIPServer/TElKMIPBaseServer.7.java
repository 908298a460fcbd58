package obnorix.KMIPServer;
import helpers.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.TElKMIPCapabilityInformationList;
import obnorix.KMIPCommon.TElKMIPExtensionInformationList;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPProfileInformationList;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGParametersList;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPValidationInformationList;

/**
 * Base class for KMIP servers. It holds the response message that the operation methods fill with
 * batch items.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{  
  /**
   * Every call to query appends a new batch item here, so a single message can carry several
   * responses.
   */
  protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
  
  /**
   * Adds a single Query batch item to FResponseMessage, built from the given arguments, and
   * optionally dumps the arguments at debug level first. Array arguments may be null or empty, and
   * in that case they contribute no entries. The four list arguments are passed to assign as they
   * are given. The method throws through KMIPServerErrors when the built item reports that it is
   * not set. Because the method is final, subclasses cannot change how a Query response is
   * assembled.
   */
  public final void query(int resultStatus, int[] operations, int[] objectTypes, String vendorIdentification, String serverInformation, String[] applicationNamespaces, TElKMIPExtensionInformationList extensionInformations, int[] attestationTypes, TElKMIPRNGParametersList rNGParameters, TElKMIPProfileInformationList profileInformations, TElKMIPValidationInformationList validationInformations, TElKMIPCapabilityInformationList capabilityInformations, int[] clientRegistrationMethods, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    // One index variable is shared by every loop in the method, and each loop resets it before
    // use.
    int i;
    String[] msg;
    // The whole dump is skipped when no dumper is installed or its level has ordinal 0. Nothing in
    // this block changes the response message, so the batch item built below is the same either
    // way.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", "Creating response message with result for Query request");

      msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      // concat puts its joined result into msg[0]; the blank written there beforehand is replaced.
      ArrayHelper.concat(msg, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", msg[0]);

      // Every entry except the last is written with a trailing ", ", and then the last is added on
      // its own, so the line has no separator at the end. For example, operations {1, 2, 3} give
      // "Operations: 1, 2, 3", and {7} gives "Operations: 7". A null or zero-length array takes
      // the else branch and logs "empty".
      if ((operations != null ? operations.length : 0) > 0)
      {
        String s = "Operations: ";
        // The bound is length - 2, so this loop covers all entries but the last. A single entry
        // gives the bound -1, and the loop does not run.
        for (i = 0; i <= (operations != null ? operations.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = SBStrUtils.intToStr(operations[i]);
          parts[2] = ", ";
          // concatAll writes its result into msg[0], which is read back as the new prefix.
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        // The last index is length - 1. The enclosing check guarantees at least one entry, so the
        // index is never -1.
        ArrayHelper.concat(msg, s, SBStrUtils.intToStr(operations[(operations != null ? operations.length : 0) - 1]));
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Operations: empty");
      }
      if ((objectTypes != null ? objectTypes.length : 0) > 0)
      {
        String s = "ObjectTypes: ";
        for (i = 0; i <= (objectTypes != null ? objectTypes.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = SBStrUtils.intToStr(objectTypes[i]);
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        ArrayHelper.concat(msg, s, SBStrUtils.intToStr(objectTypes[(objectTypes != null ? objectTypes.length : 0) - 1]));
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "ObjectTypes: empty");
      }
      msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concat(msg, "Vendor Identification: ", vendorIdentification);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", msg[0]);
      msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concat(msg, "Server Information: ", serverInformation);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", msg[0]);
      // Namespaces are joined with the same ", " scheme as the numeric arrays, but the strings are
      // used directly without conversion.
      if ((applicationNamespaces != null ? applicationNamespaces.length : 0) > 0)
      {
        String s = "Application Namespaces: ";
        for (i = 0; i <= (applicationNamespaces != null ? applicationNamespaces.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = applicationNamespaces[i];
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        ArrayHelper.concat(msg, s, applicationNamespaces[(applicationNamespaces != null ? applicationNamespaces.length : 0) - 1]);
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Application Namespaces: empty");
      }
      // For list parameters, a null list and an empty list are both logged as "NULL". The array
      // parameters above log "empty" in the same case.
      if (extensionInformations != null && extensionInformations.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Extension Informations:");
        // Each entry is logged as separate lines with no index, so entries in the dump can be told
        // apart only by their order.
        for (i = 0; i <= extensionInformations.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Name: ", extensionInformations.get(i).getExtensionName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Tag: ", SBStrUtils.intToStr(extensionInformations.get(i).getExtensionTag()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Type: ", SBStrUtils.intToStr(extensionInformations.get(i).getExtensionType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Extension Informations: NULL");
      }

      // Attestation types are joined into a single line in the same way as operations.
      if ((attestationTypes != null ? attestationTypes.length : 0) > 0)
      {
        String s = "Attestation Types: ";
        for (i = 0; i <= (attestationTypes != null ? attestationTypes.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = SBStrUtils.intToStr(attestationTypes[i]);
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        ArrayHelper.concat(msg, s, SBStrUtils.intToStr(attestationTypes[(attestationTypes != null ? attestationTypes.length : 0) - 1]));
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Attestation Types: empty");
      }
      if (rNGParameters != null && rNGParameters.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "RNG Parameters:");
        // Each RNG parameter set produces eight lines. Boolean fields are rendered with
        // sbBoolToStr, and numeric fields with intToStr.
        for (i = 0; i <= rNGParameters.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "RNG Algorithm: ", SBStrUtils.intToStr(rNGParameters.get(i).getRNGAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Cryptographic Algorithm: ", SBStrUtils.intToStr(rNGParameters.get(i).getCryptographicAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Cryptographic Length: ", SBStrUtils.intToStr(rNGParameters.get(i).getCryptographicLength()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Hashing Algorithm: ", SBStrUtils.intToStr(rNGParameters.get(i).getHashingAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "DRBG Algorithm: ", SBStrUtils.intToStr(rNGParameters.get(i).getDRBGAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Recommended Curve: ", SBStrUtils.intToStr(rNGParameters.get(i).getRecommendedCurve()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "FIPS186 Variation: ", SBStrUtils.intToStr(rNGParameters.get(i).getFIPS186Variation()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Prediction Resistance: ", SBUtils.sbBoolToStr(rNGParameters.get(i).getPredictionResistance()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "RNG Parameters: NULL");
      }

      if (profileInformations != null && profileInformations.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Profile Informations:");
        // Profile name and server port are logged as numbers, while the server URI is logged as
        // the string it is.
        for (i = 0; i <= profileInformations.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Profile Name: ", SBStrUtils.intToStr(profileInformations.get(i).getProfileName()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Server URI: ", profileInformations.get(i).getServerURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Server Port: ", SBStrUtils.intToStr(profileInformations.get(i).getServerPort()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Profile Informations: NULL");
      }

      if (validationInformations != null && validationInformations.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Validation Informations:");
        // Each validation entry produces nine lines. Type, country, URIs and the certificate
        // identifier are logged as strings; the authority type, version numbers, type and level
        // are logged as numbers.
        for (i = 0; i <= validationInformations.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Authority Type: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationAuthorityType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Authority Country: ", validationInformations.get(i).getValidationAuthorityCountry());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Authority URI: ", validationInformations.get(i).getValidationAuthorityURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Version Major: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationVersionMajor()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Version Minor: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationVersionMinor()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Type: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Level: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationLevel()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Certificate Identifier: ", validationInformations.get(i).getValidationCertificateIdentifier());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Certificate URI: ", validationInformations.get(i).getValidationCertificateURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Vendor URI: ", validationInformations.get(i).getValidationVendorURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Validation Informations: NULL");
      }

      if (capabilityInformations != null && capabilityInformations.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Capability Informations:");
        // Each capability entry produces seven lines. The first three are boolean flags, and the
        // rest are numeric codes.
        for (i = 0; i <= capabilityInformations.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Streaming Capability: ", SBUtils.sbBoolToStr(capabilityInformations.get(i).getStreamingCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Asynchronous Capability: ", SBUtils.sbBoolToStr(capabilityInformations.get(i).getAsynchronousCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Attestation Capability: ", SBUtils.sbBoolToStr(capabilityInformations.get(i).getAttestationCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Unwrap Mode: ", SBStrUtils.intToStr(capabilityInformations.get(i).getUnwrapMode()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Destroy Action: ", SBStrUtils.intToStr(capabilityInformations.get(i).getDestroyAction()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Shredding Algorithm: ", SBStrUtils.intToStr(capabilityInformations.get(i).getShreddingAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "RNG Mode: ", SBStrUtils.intToStr(capabilityInformations.get(i).getRNGMode()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Capability Informations: NULL");
      }

      // Client registration methods are joined into a single line in the same way as operations.
      if ((clientRegistrationMethods != null ? clientRegistrationMethods.length : 0) > 0)
      {
        String s = "Client Registration Methods: ";
        for (i = 0; i <= (clientRegistrationMethods != null ? clientRegistrationMethods.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = SBStrUtils.intToStr(clientRegistrationMethods[i]);
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        ArrayHelper.concat(msg, s, SBStrUtils.intToStr(clientRegistrationMethods[(clientRegistrationMethods != null ? clientRegistrationMethods.length : 0) - 1]));
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Client Registration Methods: empty");
      }

      // The header line is always written. For a null ID the binary dump that follows gets length
      // 0.
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);

      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", "Asynchronous Correlation Value:");
      // A null correlation value is dumped with length 0 rather than skipped.
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    }
    // 24 is the KMIP Query operation code
    int itemIndex = FResponseMessage.addBatchItem(24, resultStatus);
    // The unique ID, message extension and correlation value are set through the base batch item
    // type. Only the query-specific fields below need the cast to TElKMIPQueryResponse, which
    // assumes addBatchItem(24, ...) returns an item of that subtype; any other type would throw
    // ClassCastException.
    FResponseMessage.BatchItems(itemIndex).setUniqueID(uniqueID);
    // A null array makes the upper bound -1, so the loop body never runs and the item gets no
    // entries from it. The same holds for the other array loops below.
    for (i = 0; i <= (operations != null ? operations.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).addOperation(operations[i]);
    }
    for (i = 0; i <= (objectTypes != null ? objectTypes.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).addObjectType(objectTypes[i]);
    }
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).setVendorIdentification(vendorIdentification);
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).setServerInformation(serverInformation);
    // Namespaces are added one by one to the item's namespace collection, in argument order.
    for (i = 0; i <= (applicationNamespaces != null ? applicationNamespaces.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getApplicationNamespaces().add(applicationNamespaces[i]);
    }
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getExtensionInformations().assign(extensionInformations);
    // Attestation types are added in argument order, and duplicates are added again as they are
    // given.
    for (i = 0; i <= (attestationTypes != null ? attestationTypes.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).addAttestationType(attestationTypes[i]);
    }
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getRNGParameters().assign(rNGParameters);
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getProfileInformations().assign(profileInformations);
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getValidationInformations().assign(validationInformations);
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getCapabilityInformations().assign(capabilityInformations);
    // Registration methods are added last among the array fields, in argument order.
    for (i = 0; i <= (clientRegistrationMethods != null ? clientRegistrationMethods.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).addClientRegistrationMethod(clientRegistrationMethods[i]);
    }
    // A null extension is skipped, so the item keeps whatever extension addBatchItem gave it
    // rather than being set to null.
    if (messageExtension != null)
      FResponseMessage.BatchItems(itemIndex).setMessageExtension(messageExtension);
    // Unlike the message extension, this value is assigned even when null.
    FResponseMessage.BatchItems(itemIndex).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    // The check runs only after every field has been assigned, so isSet judges the finished item;
    // by then the item is already in FResponseMessage, and createError is given both the message
    // and the index.
    if (!FResponseMessage.BatchItems(itemIndex).isSet())
      throw KMIPServerErrors.createError(FResponseMessage, itemIndex, "Required parameters are not specified");
  }
}
