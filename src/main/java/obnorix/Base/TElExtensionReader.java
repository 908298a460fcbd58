package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.DestructibleObject;

public class TElExtensionReader extends DestructibleObject
{
  TElCertificateExtensions FCertificateExtensions;

  boolean FStrictMode;

  public TElExtensionReader(TElCertificateExtensions Extensions, boolean StrictMode)
  {
    super();
    FCertificateExtensions = Extensions;
    FStrictMode = StrictMode;
  }

  public TElExtensionReader()
  {
    super();
  }

  public TElCertificateExtensions getExtensions()
  {
    return FCertificateExtensions;
  }

  public final void parseExtension(byte[] OID, boolean Critical, byte[] Value)
  {
    TElCustomExtension ext = null;
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS) || SBBufferUtils.compareContent(OID, SBUtils.createByteArrayConst(AnsiString.fromString("U\u001d\n"))))
    {
      ext = FCertificateExtensions.getBasicConstraints();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 256);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER) || SBBufferUtils.compareContent(OID, SBUtils.createByteArrayConst(AnsiString.fromString("U\u001d\u0001"))))
    {
      ext = FCertificateExtensions.getAuthorityKeyIdentifier();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 1);
      if (FStrictMode && Critical)
        throw new EElCertificateError("Non-critical extension is marked as critical");
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER))
    {
      ext = FCertificateExtensions.getSubjectKeyIdentifier();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 2);
      if (FStrictMode && Critical)
        throw new EElCertificateError("Non-critical extension is marked as critical");
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_KEY_USAGE))
    {
      ext = FCertificateExtensions.getKeyUsage();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 4);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD))
    {
      ext = FCertificateExtensions.getPrivateKeyUsagePeriod();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 8);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES))
    {
      ext = FCertificateExtensions.getCertificatePolicies();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 16);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS))
    {
      ext = FCertificateExtensions.getPolicyMappings();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x20);
      if (FStrictMode && Critical)
        throw new EElCertificateError("Non-critical extension is marked as critical");
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS))
    {
      ext = FCertificateExtensions.getPolicyConstraints();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 1024);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE))
    {
      ext = FCertificateExtensions.getExtendedKeyUsage();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 2048);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS))
    {
      ext = FCertificateExtensions.getAuthorityInformationAccess();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x2000);
      if (FStrictMode && Critical)
        throw new EElCertificateError("Non-critical extension is marked as critical");
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS))
    {
      ext = FCertificateExtensions.getNameConstraints();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 512);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS))
    {
      ext = FCertificateExtensions.getCRLDistributionPoints();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 4096);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME))
    {
      ext = FCertificateExtensions.getIssuerAlternativeName();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 128);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME))
    {
      ext = FCertificateExtensions.getSubjectAlternativeName();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 64);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE))
    {
      ext = FCertificateExtensions.getNetscapeCertType();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 16384);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL))
    {
      ext = FCertificateExtensions.getNetscapeBaseURL();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 32768);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL))
    {
      ext = FCertificateExtensions.getNetscapeRevokeURL();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 65536);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL))
    {
      ext = FCertificateExtensions.getNetscapeCARevokeURL();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 131072);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL))
    {
      ext = FCertificateExtensions.getNetscapeRenewalURL();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 262144);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY))
    {
      ext = FCertificateExtensions.getNetscapeCAPolicy();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 524288);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME))
    {
      ext = FCertificateExtensions.getNetscapeServerName();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 1048576);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT))
    {
      ext = FCertificateExtensions.getNetscapeComment();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 2097152);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBConstants.SB_CERT_OID_COMMON_NAME))
    {
      ext = FCertificateExtensions.getCommonName();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 4194304);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES))
    {
      ext = FCertificateExtensions.getSubjectDirectoryAttributes();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 8388608);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_OCSP_NO_CHECK))
    {
      ext = FCertificateExtensions.getOCSPNoCheck();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 16777216);
    }
    else
    if (SBBufferUtils.compareContent(OID, SBX509Ext.SB_CERT_OID_QUALIFIED_STATEMENTS))
    {
      ext = FCertificateExtensions.getQualifiedStatements();
      FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 33554432);
    }
    else
    {
      ext = new TElCustomExtension();
      FCertificateExtensions.FOtherList.add_2(ext);
    }
    if (ext != null)
    {
      ext.setCritical(Critical);
      try
      {
        ext.setValue(Value);
      }
      catch (Exception e)
      {
        if (SBBaseClasses.defaultExceptionHandler(e,""))
          throw e;
        if (Critical && FStrictMode)
          throw e;
      }
      ext.setOID(OID);
    }
  }

  public final void parseExtensions(byte[] Value, int Offset, int Size)
  {
    TElASN1ConstrainedTag asn = null;
    if (Size != 0)
    {
      asn = new TElASN1ConstrainedTag();
      try
      {
        if ((asn.loadFromBufferSingle(Value, Offset, Size) > 0) && (asn.getCount() > 0) && asn.getField(0).getIsConstrained())
        {
          TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)asn.getField(0);
          for (int i = 0; i <= seq.getCount() - 1; i++)
          {
            // 0x30: SEQUENCE
            if (seq.getField(i).checkType((byte)48, true))
            {
              TElASN1ConstrainedTag subAsn = (TElASN1ConstrainedTag)seq.getField(i);
              // 0x06: OBJECT IDENTIFIER, 0x04: OCTET STRING
              if ((subAsn.getCount() >= 2) && (subAsn.getCount() <= 3) && subAsn.getField(0).checkType((byte)6, false) && subAsn.getField(subAsn.getCount() - 1).checkType((byte)4, false))
              {
                boolean critical = false;
                if (subAsn.getCount() != 2)
                  critical = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)subAsn.getField(1));
                parseExtension(((TElASN1SimpleTag)subAsn.getField(0)).getContent(), critical, ((TElASN1SimpleTag)subAsn.getField(subAsn.getCount() - 1)).getContent());
              }
            }
          }
        }
      }
      finally
      {
        Object[] ref = {asn};
        SBUtils.freeAndNil(ref);
        asn = (TElASN1ConstrainedTag)ref[0];
      }
    }
  }


  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
