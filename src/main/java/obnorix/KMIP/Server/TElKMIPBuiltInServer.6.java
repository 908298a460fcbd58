package obnorix.KMIP.Server;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPActivationDateAttribute;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCryptographicDomainParametersAttribute;
import obnorix.KMIP.TElKMIPCryptographicLengthAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPDeactivationDateAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/**
 * KMIP server that generates key pairs into its own TElUniversalCertStorage and registers each
 * half as a managed object.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer{
    protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

    @Override
    public void doCreateKeyPair(final TElKMIPCreateKeyPairRequest request, TSBInteger error) {
        TSBString publicKeyUid = new TSBString();
        TSBString privateKeyUid = new TSBString();
        TSBInteger publicKeyAlgorithm = new TSBInteger();
        TSBInteger keyLength = new TSBInteger();
        TSBInteger curve = new TSBInteger();
        TSBInteger tempResultCode = new TSBInteger();
        TSBBoolean rejectedByUser = new TSBBoolean();

        int privIndex = -1, pubIndex = -1;
        int cnt = -1, cnt2 = -1;

        TElDumper dumper = SBDumper.Dumper;
        // Nothing is dumped unless a dumper exists and its level is nonzero.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "Execution of the request to generate a new public/private key pair and register the two corresponding new Managed Cryptographic Objects");
          if (request.getCommonTemplateAttribute().getCount() <= 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "Common Template Attributes: empty");
          else
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "Common Template Attributes:");
            // Each do-while visits indexes 0 to Count-1. The guard keeps it from running on an
            // empty list.
            if (request.getCommonTemplateAttribute().getCount() - 1 >= 0)
            {
              cnt2 = -1;
              do 
              {
                cnt2++;
                SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", request.getCommonTemplateAttribute().tElKMIPAttributesList$Items$public$getter$832(cnt2));

              } while (!(cnt2 >= request.getCommonTemplateAttribute().getCount() - 1));
            }
          }
          if (request.getPrivateKeyTemplateAttribute().getCount() <= 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "PrivateKey Template Attributes: empty");
          else
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "PrivateKey Template Attributes:");
            if (request.getPrivateKeyTemplateAttribute().getCount() - 1 >= 0)
            {
              cnt2 = -1;
              do 
              {
                cnt2++;
                SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", request.getPrivateKeyTemplateAttribute().tElKMIPAttributesList$Items$public$getter$832(cnt2));

              } while (!(cnt2 >= request.getPrivateKeyTemplateAttribute().getCount() - 1));
            }
          }
          if (request.getPublicKeyTemplateAttribute().getCount() <= 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "PublicKey Template Attributes: empty");
          else
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "PublicKey Template Attributes:");
            if (request.getPublicKeyTemplateAttribute().getCount() - 1 >= 0)
            {
              cnt2 = -1;
              do 
              {
                cnt2++;
                SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", request.getPublicKeyTemplateAttribute().tElKMIPAttributesList$Items$public$getter$832(cnt2));

              } while (!(cnt2 >= request.getPublicKeyTemplateAttribute().getCount() - 1));
            }
          }
        }

        // error starts at 0, and every later check treats 0 as success.
        TSBInteger.assign(0).fpcDeepCopy(error);

             // generate unique ids for public key/private key; they are used as the Unique Identifiers of the corresponding Managed Cryptographic Objects

        TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(publicKeyUid);

        TSBString.assign(generateUniqueIdentifier(TSBString.assign(publicKeyUid))).fpcDeepCopy(privateKeyUid);

        Date now = SBDateUtils.dateTimeNow();

             //extract and check common attributes: Cryptographic Usage Mask, Cryptographic Algorithm, Cryptographic Length

        TElKMIPAttribute attr = request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        // The key's own template wins over the common one, so the two keys can carry different
        // usage masks. A mask missing from both fails the request with code 1.
        if (attr == null)
        {
          attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
          if (attr == null)
          {
            TSBInteger.assign(failureResponse(request.getOperation(),
        1, "Cryptographic usage mask is not set", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
            return;
          }
        }
        int publicKeyUsageMask = ((TElKMIPCryptographicUsageMaskAttribute)attr).getValue();

        attr = request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        if (attr == null)
        {
          attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
          if (attr == null)
          {
            TSBInteger.assign(failureResponse(request.getOperation(),
        1, "Cryptographic usage mask is not set", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
            return;
          }
        }
        int privateKeyUsageMask = ((TElKMIPCryptographicUsageMaskAttribute)attr).getValue();

        // The common template takes precedence for the algorithm. Only when it is absent is the
        // public template required, and the private one, if present, must match it. An algorithm
        // given only in the private template fails with code 1.
        attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
        int algorithm;
        if (attr == null)
        {
          attr = request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
          if (attr == null)
          {
            TSBInteger.assign(failureResponse(request.getOperation(),
        1, "Cryptographic algorithm is not set", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
            return;
          }
          algorithm = ((TElKMIPCryptographicAlgorithmAttribute)attr).getValue();

          attr = request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
          if (attr != null && ((TElKMIPCryptographicAlgorithmAttribute)attr).getValue() != algorithm)
          {
            TSBInteger.assign(failureResponse(request.getOperation(),
        7, "Cryptographic algorithm in public and private attributes not same", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
            return;
          }
        }
        else
          algorithm = ((TElKMIPCryptographicAlgorithmAttribute)attr).getValue();

        // Zero means no length was given. A length set only in the private template is ignored,
        // and the default below applies.
        TSBInteger.assign(0).fpcDeepCopy(keyLength);
        attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Length", 0);
        if (attr == null)
        {
          attr = request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Length", 0);
          if (attr != null)
          {
            TSBInteger.assign(((TElKMIPCryptographicLengthAttribute)attr).getValue()).fpcDeepCopy(keyLength);

            attr = request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Length", 0);
            if (attr != null)
              if (TSBInteger.not_equal(keyLength, ((TElKMIPCryptographicLengthAttribute)attr).getValue()))
              {
                TSBInteger.assign(failureResponse(request.getOperation(),
        7, "Cryptographic length in public and private attributes not same", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
                return;
              }
          }
        }
        else
          TSBInteger.assign(((TElKMIPCryptographicLengthAttribute)attr).getValue()).fpcDeepCopy(keyLength);

             // fetch dates

        Date activationDate;
        Date deactivationDate;
        // Dates are taken only from the common template. Activation defaults to the request time
        // and deactivation to an empty date.
        attr = request.getCommonTemplateAttribute().getItemByName("Activation Date", 0);
        if (attr == null)
          activationDate = now;
        else
          activationDate = ((TElKMIPActivationDateAttribute)attr).getValue();

        attr = request.getCommonTemplateAttribute().getItemByName("Deactivation Date", 0);
        if (attr == null)
          deactivationDate = SBDateUtils.emptyDateTime();
        else
          deactivationDate = ((TElKMIPDeactivationDateAttribute)attr).getValue();

        String objectGroup;
        attr = request.getCommonTemplateAttribute().getItemByName("Object Group", 0);
        // Without an Object Group a new one is generated. Either way it is passed to createKey as
        // the new key's ID.
        if (attr == null)
          objectGroup = generateObjectGroup();
        else
          objectGroup = ((TElKMIPObjectGroupAttribute)attr).getValue();

             //known KMIP algorithms are mapped to SBB-known algorithms for internal use

        TSBInteger.assign(SBKMIPCommon.publicKeyAlgorithmFromKMIP(algorithm)).fpcDeepCopy(publicKeyAlgorithm);
        if (!TSBInteger.not_equal(publicKeyAlgorithm, 32767))
        {
          TSBInteger.assign(failureResponse(request.getOperation(),
        7, "Illegal algorithm for public key", request.getUniqueID(), null)).fpcDeepCopy(error);
          return;
        }

             // elliptic-curve algorithms take their curve from the domain parameters
        if (algorithm == 6 || 
   algorithm == 14 || 
    algorithm == 26)
        {
          // The curve is a setting of the shared storage, so it is reset on every request for
          // these algorithms. -1 is stored when no domain parameters are given.
          attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Domain Parameters", 0);
          if (attr == null)
            FStorage.setDefaultECCurve(-1);
          else
            FStorage.setDefaultECCurve(SBKMIPCommon.ellipticCurveFromKMIP(((TElKMIPCryptographicDomainParametersAttribute)attr).getRecommendedCurve()));
        }
        // With no length given, algorithms 6, 14 and 26 default to 521 and all others to 2048.
        if (TSBInteger.equal(keyLength, 0))
        {
          if (algorithm == 6 || 
     algorithm == 14 || 
     algorithm == 26)
            TSBInteger.assign(521).fpcDeepCopy(keyLength);
          else
            TSBInteger.assign(2048).fpcDeepCopy(keyLength);
        }
        // For algorithms other than 6, 14 and 26 the curve is not set by this request, so the
        // handler sees whatever default curve the shared storage already held.
        TSBInteger.assign(FStorage.getDefaultECCurve()).fpcDeepCopy(curve);
        TSBBoolean.assign(false).fpcDeepCopy(rejectedByUser);

        // Algorithm, length and curve are passed as holders, so whatever they contain after the
        // call is what the key is generated with. The curve is also written back as the storage
        // default.
        doBeforeGenerateKeyPair(publicKeyAlgorithm,
        keyLength,
        curve,
        rejectedByUser);

        // A rejection returns code 12 before anything is generated, and the after-generation
        // handler is not called.
        if (TSBBoolean.assign(rejectedByUser))
        {
          TSBInteger.assign(failureResponse(request.getOperation(),
        12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(error);
          return;
        }
        else
          FStorage.setDefaultECCurve(TSBInteger.assign(curve));

        String errMsg = "";
        try
        {
          try 
          {
            cnt = FStorage.createKey(TSBInteger.assign(publicKeyAlgorithm),
        TSBInteger.assign(keyLength),
        SBUtils.bytesOfString(objectGroup));

            // From here objectGroup holds the ID the storage gave the new key. It is both the
            // search key below and the group saved with both objects.
            objectGroup = SBUtils.stringOfBytes(FStorage.getKeys(cnt).getKeyID());
             // search for public/private key; public/private key has the same keyID
            cnt2 = 0;
            pubIndex = -1;
            privIndex = -1;
            do 
            {
              cnt = FStorage.findKey(SBUtils.bytesOfString(objectGroup), cnt2);
              cnt2 = cnt + 1;
              if (cnt > -1 && (FStorage.getKeys(cnt) instanceof TElPublicKeyMaterial))
              {
                if (((TElPublicKeyMaterial)FStorage.getKeys(cnt)).getSecretKey())
                  privIndex = cnt;
                else
                  if (((TElPublicKeyMaterial)FStorage.getKeys(cnt)).getPublicKey() && !((TElPublicKeyMaterial)FStorage.getKeys(cnt)).getSecretKey())
                    pubIndex = cnt;
              }
              if (cnt == -1 || privIndex != -1 && pubIndex != -1)
              {
                if (privIndex == -1 || pubIndex == -1)
                {
                  TSBInteger.assign(10).fpcDeepCopy(error);
                  errMsg = "Illegal algorithm for public key";
                }
                break;
              }
            } while (!(false));
          }
          catch (java.lang.Exception e)
          {
            // Any exception from generation or the scan becomes code 10 carrying its message.
            TSBInteger.assign(10).fpcDeepCopy(error);
            errMsg = e.getMessage();
          }
        }
        finally
        {
          // The after-generation handler gets a copy of the code and may change it. If generation
          // succeeded, a nonzero handler code turns into a failure response. If generation failed,
          // a nonzero handler code replaces the failure, but a zero one cannot clear it: error
          // keeps the generation code.
          error.fpcDeepCopy(tempResultCode);
          doAfterGenerateKeyPair(privateKeyUid, publicKeyUid, tempResultCode);
          if (!TSBInteger.not_equal(error, 0))
          {
            if (TSBInteger.not_equal(tempResultCode, 0))
            {
              TSBInteger.assign(baseFailureResponse(request.getOperation(),
          TSBInteger.assign(tempResultCode), request.getUniqueID())).fpcDeepCopy(error);
            }
          }
          else
          {
            if (TSBInteger.not_equal(tempResultCode, 0))
              TSBInteger.assign(failureResponse(request.getOperation(),
          TSBInteger.assign(tempResultCode), errMsg, 
                request.getUniqueID(), null)).fpcDeepCopy(error);
            else
              failureResponse(request.getOperation(),
          TSBInteger.assign(error), errMsg, 
                request.getUniqueID(), null);
          }
        }

        // Any nonzero code ends the request here, before either object is stored.
        if (!TSBInteger.equal(error, 0))
          return;
             // store the objects
        try 
        {
          saveRequestAtributes((short) 1, privIndex, request.getCommonTemplateAttribute());
          saveRequestAtributes((short) 1, privIndex, request.getPrivateKeyTemplateAttribute());

          saveBaseObjectAttributes((short) 1, privIndex, TSBString.assign(privateKeyUid),
        objectGroup, privateKeyUsageMask, now, activationDate, deactivationDate);

          // Each object is linked to the other's unique identifier: the private key with type 258,
          // the public key with type 259.
          addObjectLink((short) 1, privIndex,
        258, TSBString.assign(publicKeyUid));

          saveRequestAtributes((short) 1, pubIndex, request.getCommonTemplateAttribute());
          saveRequestAtributes((short) 1, pubIndex, request.getPublicKeyTemplateAttribute());
          saveBaseObjectAttributes((short) 1, pubIndex, TSBString.assign(publicKeyUid),
        objectGroup, publicKeyUsageMask, now, activationDate, deactivationDate);

          addObjectLink((short) 1, pubIndex,
        259, TSBString.assign(privateKeyUid));

             //extract attributes from private and public templates

          TElKMIPTemplateAttribute privObjAttrs = getAllObjectAttributes((short) 1, privIndex, null);
          TElKMIPTemplateAttribute pubObjAttrs = getAllObjectAttributes((short) 1, pubIndex, null);
          try 
          {
            createKeyPair(0, TSBString.assign(privateKeyUid), TSBString.assign(publicKeyUid),
        privObjAttrs, pubObjAttrs, 
              request.getUniqueID(), null, null);
          }
          finally
          {
            Object[] privHolder = {privObjAttrs};
            SBUtils.freeAndNil(privHolder);
            Object[] pubHolder = {pubObjAttrs};
            SBUtils.freeAndNil(pubHolder);
          }
          // Returning here keeps the keys. Only a failure while storing reaches the removal below.
          return;
        }
        catch (Throwable e)
        {
          // any failure while storing falls through to the cleanup below
        }
        // Any failure while storing removes whichever keys were found and answers with code 256.
        if (privIndex >= 0)
          FStorage.removeKey(privIndex);
        if (pubIndex >= 0)
          FStorage.removeKey(pubIndex);
        TSBInteger.assign(failureResponse(request.getOperation(),
        256, "Error saving data", 
              request.getUniqueID(), null)).fpcDeepCopy(error);

    }
}
