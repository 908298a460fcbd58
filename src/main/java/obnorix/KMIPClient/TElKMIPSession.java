package obnorix.KMIPClient;

import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.BaseObject;
import app.crypto.support.StringHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPAttributeFactory;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPBooleanAttribute;
import obnorix.KMIPCommon.TElKMIPCertificateObject;
import obnorix.KMIPCommon.TElKMIPCommonAttribute;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIPCommon.TElKMIPCryptographicParameters;
import obnorix.KMIPCommon.TElKMIPDateTimeAttribute;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPEncoder;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPIntegerAttribute;
import obnorix.KMIPCommon.TElKMIPJSONEncoder;
import obnorix.KMIPCommon.TElKMIPLinkAttribute;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;
import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;
import obnorix.KMIPCommon.TElKMIPNode;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPObjectFactory;
import obnorix.KMIPCommon.TElKMIPObjectTypeAttribute;
import obnorix.KMIPCommon.TElKMIPPasswordCredential;
import obnorix.KMIPCommon.TElKMIPPrivateKeyObject;
import obnorix.KMIPCommon.TElKMIPPublicKeyObject;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPStringAttribute;
import obnorix.KMIPCommon.TElKMIPSymmetricKeyObject;
import obnorix.KMIPCommon.TElKMIPTTLVEncoder;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TElKMIPX509CertificateIssuerAttribute;
import obnorix.KMIPCommon.TElKMIPX509CertificateSubjectAttribute;
import obnorix.KMIPCommon.TElKMIPXMLEncoder;

public class TElKMIPSession extends BaseObject
{
  int FMajorProtocolVersion, FMinorProtocolVersion;
  String FPassword;
  String FUniqueIdentifier;
  String FErrorMessage;
  String FUserName;
  int[] FSupportedObjects;
  int[] FSupportedOperations;
  String FPublicUniqueIdentifier;
  String[] FUniqueIdentifiers;
  byte[] FData;
  byte[] FCorrelationValue;
  String[] FAttributeList;
  TElKMIPObject FKMIPObject;
  TElKMIPAttribute FKMIPAttribute;
  ArrayList FAttributes;
  boolean FIsSaveAttribute;
  int FVerifyResult;
  TSBKMIPCryptoEncoderType FEncoderType = TSBKMIPCryptoEncoderType.kcetTTLV;
  TElKMIPEncoder FEncoder = new TElKMIPTTLVEncoder();
  TSBKMIPCryptoTransportType FTransportType = TSBKMIPCryptoTransportType.kcttHTTP;
  TElKMIPTransport FTransport;
  TElKMIPClient FClient;

  @Override
  public void Destroy()
  {
  	Object[] tempObj = new Object[]{FClient};
	  SBUtils.freeAndNil(tempObj);
    FClient = (TElKMIPClient)tempObj[0];
    tempObj = new Object[]{FTransport};
    SBUtils.freeAndNil(tempObj);
    FTransport = (TElKMIPTransport)tempObj[0];
    tempObj = new Object[]{FEncoder};
    SBUtils.freeAndNil(tempObj);
    FEncoder = (TElKMIPEncoder)tempObj[0];
    clearAttributes();
    tempObj = new Object[]{FAttributes};
    SBUtils.freeAndNil(tempObj);
    FAttributes = (ArrayList)tempObj[0];
    int[][] tempArray1 = new int[][]{FSupportedObjects};
    SBUtils.releaseArray(tempArray1);
    FSupportedObjects = tempArray1[0];
    tempArray1 = new int[][]{FSupportedOperations};
    SBUtils.releaseArray(tempArray1);
    FSupportedOperations = tempArray1[0];
    String[][] tempArray2 = new String[][]{FAttributeList};
    SBUtils.releaseArray(tempArray2);
    FAttributeList = tempArray2[0];
    if (FKMIPObject != null)
    {
      tempObj = new Object[]{FKMIPObject};
      SBUtils.freeAndNil(tempObj);
      FKMIPObject = (TElKMIPObject)tempObj[0];
    }
    if (FKMIPAttribute != null)
    {
      tempObj = new Object[]{FKMIPAttribute};
      SBUtils.freeAndNil(tempObj);
      FKMIPAttribute = (TElKMIPAttribute)tempObj[0];
    }
    super.Destroy();
  }
  public final void addEditAttribute(String ObjectUniqueIdentifier, byte[] AttributeName, byte[] AttributeValue)
  {
    initRequest();
    FClient.getAttributeList(ObjectUniqueIdentifier, null);
    sendRequest();
    if (SBStrUtils.stringIsEmpty(FErrorMessage))
    {
    	String TempAttributeName = SBUtils.stringOfBytes(AttributeName);
      TElKMIPAttribute Attribute = attributeFromByteArray(TempAttributeName, AttributeValue,0);
      try
      {
        if (Attribute == null)
        {
          FErrorMessage = "Unsupported attribute";
        }
        else
        {
          boolean AddFlag = true;
          for (int i = 0; i<(FAttributeList != null ? FAttributeList.length : 0); i++)
          {
            if (SBStrUtils.stringEquals(TempAttributeName, FAttributeList[i]))
            {
              AddFlag = false;
              break;
            }
          }
          initRequest();
          if (!AddFlag)
          {
            FClient.modifyAttribute(Attribute, ObjectUniqueIdentifier, null);
          }
          else
          {
            FClient.addAttribute(Attribute, ObjectUniqueIdentifier, null);
          }
          sendRequest();
        }
      }
      finally
      {
        Object[] tempObj = new Object[]{Attribute};
        SBUtils.freeAndNil(tempObj);
        Attribute = (TElKMIPAttribute)tempObj[0];
      }
    }
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
  }
  public final void assign(TElKMIPSession Source)
  {
    setEncoderType(Source.getEncoderType());
    setTransportType(Source.getTransportType());
    setServerHost(Source.getServerHost());
    setServerPort(Source.getServerPort());
    FMajorProtocolVersion = Source.getMajorProtocolVersion();
    FMinorProtocolVersion = Source.getMinorProtocolVersion();
    FUserName = Source.getUserName();
    FPassword = Source.getPassword();
  }
  public final TElKMIPAttribute attributeFromByteArray(String AttributeName, byte AttributeData[], int Index)
  {
	  TElKMIPAttribute Result = null;
    if ((AttributeData != null ? AttributeData.length : 0)== 0)
    {
    	Result = null;
    }
    	else
    	{
      TElKMIPAttributeFactory Factory = new TElKMIPAttributeFactory();
      try
      {
        Result = Factory.createInstance(AttributeName);
        try
        {
          if (Result instanceof TElKMIPStringAttribute)
          {
            ((TElKMIPStringAttribute)Result).setValue(SBUtils.stringOfBytes(AttributeData));
          }
          else if (Result instanceof TElKMIPIntegerAttribute)
          {
            ((TElKMIPIntegerAttribute)Result).setValue(getIntegerValue(AttributeData));
          }
          else if (Result instanceof TElKMIPDateTimeAttribute)
          {
            ((TElKMIPDateTimeAttribute)Result).setValue(getDateTimeValue(AttributeData));
          }
          else if (Result instanceof TElKMIPBooleanAttribute)
          {
            ((TElKMIPBooleanAttribute)Result).setValue(getBooleanValue(AttributeData));
          }
          else if (Result instanceof TElKMIPCommonAttribute)
          {
            ((TElKMIPCommonAttribute)Result).setValue(SBUtils.stringOfBytes(AttributeData));
          }
          else
          {
            TElKMIPNode Node = new TElKMIPNode();
            TElKMIPTTLVEncoder Encoder = new TElKMIPTTLVEncoder();
            try
            {
              Encoder.decode(AttributeData, Node);
              Result.loadFromNode(Node);
            }
            finally
            {
              Object[] tempObj = new Object[]{Node};
              SBUtils.freeAndNil(tempObj);
              Node = (TElKMIPNode)tempObj[0];
              tempObj = new Object[]{Encoder};
              SBUtils.freeAndNil(tempObj);
              Encoder = (TElKMIPTTLVEncoder)tempObj[0];
            }
          }
          Result.setIndex(Index);
        }
        catch (java.lang.Throwable e)
        {
        	Object[] tempObj = new Object[]{Result};
          SBUtils.freeAndNil(tempObj);
          Result = (TElKMIPAttribute)tempObj[0];
        }
      }
      	finally
      {
        Object[] tempObj = new Object[]{Factory};
        SBUtils.freeAndNil(tempObj);
        Factory = (TElKMIPAttributeFactory)tempObj[0];
      }
    }
    return Result;
  }
  public final byte[] attributeValueAsByteArray(TElKMIPAttribute Attribute)
  {
    byte[] Result;
    Result = new byte[0];
    String s;
    if (Attribute instanceof TElKMIPStringAttribute)
    {
      Result = null;
      s =  ((TElKMIPStringAttribute)Attribute).getValue();
      Result = SBUtils.bytesOfString(s);
    }
    else if (Attribute instanceof TElKMIPIntegerAttribute)
    {
      Result = setIntegerValue( ((TElKMIPIntegerAttribute)Attribute).getValue());
    }
    else if (Attribute instanceof TElKMIPDateTimeAttribute)
    {
      Result = setDateTimeValue( ((TElKMIPDateTimeAttribute)Attribute).getValue());
    }
    else if (Attribute instanceof TElKMIPBooleanAttribute)
    {
      Result = setBooleanValue( ((TElKMIPBooleanAttribute)Attribute).getValue());
    }
    else if (Attribute instanceof TElKMIPCommonAttribute)
    {
      Result = null;
      s = ((TElKMIPCommonAttribute)Attribute).getValue();
      Result = SBUtils.bytesOfString(s);
    }
    else
    {
      TElKMIPNode Node = new TElKMIPNode();
      TElKMIPTTLVEncoder Encoder = new TElKMIPTTLVEncoder();
      try
      {
        Attribute.saveToNode(Node, false);
        byte[][] tempArray1 = new byte[1][];
        ArrayHelper.initArrays(tempArray1, 0);
        tempArray1[0] = Result;
        Encoder.encode(Node, tempArray1);
        Result = tempArray1[0];
      }
      finally
      {
      	Object[] tempObj = new Object[]{Node};
        SBUtils.freeAndNil(tempObj);
        Node = (TElKMIPNode)tempObj[0];
        tempObj = new Object[]{Encoder};
        SBUtils.freeAndNil(tempObj);
        Encoder = (TElKMIPTTLVEncoder)tempObj[0];
      }
    }
    return Result;
  }
  public final void clearAttributes()
  {
    for (int i = 0; i<=FAttributes.getCount() - 1; i++)
    {
      ((TElKMIPCryptoKeyContainerObjectContext)(FAttributes.getItem(i))).Free();
    }
    FAttributes.clear();
  }
  public final void createKey(int Algorithm, int BitsInKey, String[] UniqueIdentifier)
  {
    UniqueIdentifier[0] = "";
    TElKMIPTemplateAttribute Template = new TElKMIPTemplateAttribute();
    try
    {
      Template.addCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(Algorithm));
      if (BitsInKey > 0)
      {
        Template.addCryptographicLength(BitsInKey);
      }
      Template.addCryptographicUsageMask(911);
      initRequest();
      FClient.createObject(2, Template, null);
      sendRequest();
    }
    finally
    {
      Object[] tempObj = new Object[]{Template};
      SBUtils.freeAndNil(tempObj);
      Template = (TElKMIPTemplateAttribute)tempObj[0];
    }
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    UniqueIdentifier[0] = FUniqueIdentifier;
  }
  public final void createKeyLink(String UniqueIdentifier, String PublicKeyUniqueIdentifier)
  {
    TElKMIPLinkAttribute Link = new TElKMIPLinkAttribute(259, UniqueIdentifier, 0);
    try
    {
      TElKMIPLinkAttribute PublicLink = new TElKMIPLinkAttribute(258, PublicKeyUniqueIdentifier, 0);
      try
      {
        initRequest();
        FClient.addAttribute(PublicLink, UniqueIdentifier, null);
        FClient.addAttribute(Link, PublicKeyUniqueIdentifier, null);
        sendRequest();
        if (!SBStrUtils.stringIsEmpty(FErrorMessage))
          throw new EElKMIPCryptoProviderError(FErrorMessage);
      }
      finally
      {
      	Object[] tempObj = new Object[]{PublicLink};
        SBUtils.freeAndNil(tempObj);
        PublicLink = (TElKMIPLinkAttribute)tempObj[0];
      }
    }
    finally
    {
    	Object[] tempObj = new Object[]{Link};
      SBUtils.freeAndNil(tempObj);
      Link = (TElKMIPLinkAttribute)tempObj[0];
    }
  }
  public final void createKeyPair(int Algorithm, int BitsInKey, int Curve, String[] PrivateUniqueIdentifier, String[] PublicUniqueIdentifier)
  {
    PrivateUniqueIdentifier[0] = "";
    PublicUniqueIdentifier[0] = "";
    TElKMIPTemplateAttribute Template = new TElKMIPTemplateAttribute();
    try
    {
      Template.addCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(Algorithm));
      if (BitsInKey > 0)
      {
        Template.addCryptographicLength(BitsInKey);
      }
      int DomainValue = SBKMIPCommon.kmipEllipticCurve(Curve);
      if (DomainValue != -1)
      {
        Template.addCryptographicDomainParameters(0, DomainValue);
      }
      Template.addCryptographicUsageMask(911);
      initRequest();
      FClient.createKeyPair(Template, null, null, null);
      sendRequest();
    }
    finally
    {
    	Object[] tempObj = new Object[]{Template};
      SBUtils.freeAndNil(tempObj);
      Template = (TElKMIPTemplateAttribute)tempObj[0];
    }
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
    PrivateUniqueIdentifier[0] = FUniqueIdentifier;
    PublicUniqueIdentifier[0] = FPublicUniqueIdentifier;
  }
  public final void deactivateObjectIfActive(String UniqueIdentifier)
  {
    if (getIntegerValue(
      getAttributeValue(UniqueIdentifier, SBUtils.bytesOfString("State"), setIntegerValue(0)))
       == 2)
        addEditAttribute(UniqueIdentifier, SBUtils.bytesOfString("Deactivation Date"), setDateTimeValue(SBUtils.dateTimeAddMinutes(SBUtils.dateTimeUtcNow(), -1)));
  }
  public final byte[] decrypt(String UniqueIdentifier, byte[] Input)
  {
    byte[] Result = null;
    TElKMIPCryptographicParameters Params = new TElKMIPCryptographicParameters();
    try
    {
      initRequest();
      FClient.decrypt(UniqueIdentifier, Params, Input, null, null, false, false, null);
      sendRequest();
    }
    finally
    {
      Object[] tempObj = new Object[]{Params};
      SBUtils.freeAndNil(tempObj);
      Params = (TElKMIPCryptographicParameters)tempObj[0];
    }
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = FData;
    return Result;
  }
  public final byte[] decryptFinal(String UniqueIdentifier, byte[] CorrelationValue)
  {
    byte[] Result = null;
    initRequest();
    FClient.decrypt(UniqueIdentifier, null, null, null, CorrelationValue, false, true, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = FData;
    return Result;
  }
  public final byte[] decryptInit(String UniqueIdentifier, int Mode, int Padding, byte[] IV, int AuthTagLength)
  {
    byte[] Result = null;
    TElKMIPCryptographicParameters Params = new TElKMIPCryptographicParameters();
    try
    {
      int KMIPMode = SBCryptoProvKMIP.kmipMode(Mode);
      if (KMIPMode != -1)
      {
        Params.setBlockCipherMode(KMIPMode);
      }
      int KMIPPadding = SBCryptoProvKMIP.kmipPadding(Padding);
      if (KMIPPadding != -1)
      {
        Params.setPaddingMethod(KMIPPadding);
      }
      Params.setTagLength(AuthTagLength);
      initRequest();
      FClient.decrypt(UniqueIdentifier, Params, null, IV, null, true, false, null);
      sendRequest();
      if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      {
        throw new EElKMIPCryptoProviderError(FErrorMessage);
      }
      Result = FCorrelationValue;
    }
    finally
    {
      Object[] tempObj = new Object[]{Params};
      SBUtils.freeAndNil(tempObj);
      Params = (TElKMIPCryptographicParameters)tempObj[0];
    }
    return Result;
  }
  public final void decryptUpdate(String UniqueIdentifier, byte[] Input, byte[] CorrelationValue)
  {
    initRequest();
    FClient.decrypt(UniqueIdentifier, null, Input, null, CorrelationValue, false, false, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
  }
  public final void destroyKeyPair(String PrivateUniqueIdentifier, String PublicUniqueIdentifier)
  {
    initRequest();
    FClient.destroyObject(PrivateUniqueIdentifier, null);
    FClient.destroyObject(PublicUniqueIdentifier, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
  }
  public final void destroyObject(String UniqueIdentifier)
  {
    initRequest();
    FClient.destroyObject(UniqueIdentifier, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
  }
  public final void doAddAttributeCompleted(BaseObject Sender, TElKMIPAddAttributeResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
  }
  public final void doCreateKeyPairCompleted(BaseObject Sender, TElKMIPCreateKeyPairResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      FUniqueIdentifier = Response.getPrivateKeyUniqueIdentifier();
      FPublicUniqueIdentifier = Response.getPublicKeyUniqueIdentifier();
    }
  }
  public final void doCreateObjectCompleted(BaseObject Sender, TElKMIPCreateResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
      FUniqueIdentifier = Response.getUniqueIdentifier();
  }
  public final void doDecryptCompleted(BaseObject Sender, TElKMIPDecryptResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      FCorrelationValue = SBUtils.cloneArray(Response.getCorrelationValue());
      FData = SBUtils.cloneArray(Response.getData());
    }
  }
  public final void doDestroyCompleted(BaseObject Sender, TElKMIPDestroyResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
  }
  public final void doEncryptCompleted(BaseObject Sender, TElKMIPEncryptResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      FCorrelationValue = SBUtils.cloneArray(Response.getCorrelationValue());
      FData = SBUtils.cloneArray(Response.getData());
    }
  }
  public final void doGetAttributeListCompleted(BaseObject Sender, TElKMIPGetAttributeListResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      String[] tempArray = new String[ Response.getAttributeNamesCount()];
      ArrayHelper.initStrings(tempArray, 0);
      FAttributeList = (String[])ArrayHelper.resizeArray(FAttributeList, tempArray, false, true);
      for (int i = 0; i<=Response.getAttributeNamesCount() - 1; i++)
      {
    	  String Temp = Response.getAttributeName(i);
        FAttributeList[i] = Temp;
      }
    }
  }
  public final void doGetAttributesCompleted(BaseObject Sender, TElKMIPGetAttributesResponse Response)
  {
    byte[] CurrentID = new byte[0];
    TSBKMIPCryptoObjectType CurrentType = TSBKMIPCryptoObjectType.cotSymKey;
    byte[] Subject, Issuer;
    TElStringList Links;
    if (FKMIPAttribute != null)
    {
    	Object[] tempObj = new Object[]{FKMIPAttribute};
      SBUtils.freeAndNil(tempObj);
      FKMIPAttribute = (TElKMIPAttribute)tempObj[0];
    }
    if (Response.getResultStatus() != 0)
    {
      FErrorMessage = Response.getResultMessage();
    }
    else
    {
      if (Response.getAttributes().getCount() > 0)
      {
        if (!FIsSaveAttribute)
        {
          CurrentType = TSBKMIPCryptoObjectType.cotUnknown;
          Subject = SBUtils.emptyArray();
          Issuer = SBUtils.emptyArray();
          Links = new TElStringList();
          try
          {
            for (int i = 0; i<=Response.getAttributes().getCount() - 1; i++)
            {
              if (Response.getAttributes().getItem(i) instanceof TElKMIPObjectTypeAttribute)
              {
            	  int Type = ((TElKMIPObjectTypeAttribute)Response.getAttributes().getItem(i)).getValue();
                switch (Type)
                {
                case 1:
                  CurrentType = TSBKMIPCryptoObjectType.cotCert; break;
                case 2:
                  CurrentType = TSBKMIPCryptoObjectType.cotSymKey; break;
                case 3:
                  CurrentType = TSBKMIPCryptoObjectType.cotPubKey; break;
                case 4:
                  CurrentType = TSBKMIPCryptoObjectType.cotPrivKey; break;
                default:
                  CurrentType = TSBKMIPCryptoObjectType.cotData; break;
                }
              }
              if (Response.getAttributes().getItem(i) instanceof TElKMIPCommonAttribute)
              {
                if (SBStrUtils.stringEquals( ((TElKMIPCommonAttribute)Response.getAttributes().getItem(i)).getName(), SBUtils.stringOfBytes(SBCryptoProv.SB_KEYPROP_ID)))
                {
                  CurrentID = SBUtils.cloneArray(SBUtils.bytesOfString(((TElKMIPCommonAttribute)Response.getAttributes().getItem(i)).getValue()));
                }
              }
              if (Response.getAttributes().getItem(i) instanceof TElKMIPX509CertificateSubjectAttribute)
              {
                Subject = SBUtils.cloneArray(((TElKMIPX509CertificateSubjectAttribute)Response.getAttributes().getItem(i)).getSubjectDistinguishedName());
              }
              if (Response.getAttributes().getItem(i) instanceof TElKMIPX509CertificateIssuerAttribute)
              {
                Issuer = SBUtils.cloneArray(((TElKMIPX509CertificateIssuerAttribute)Response.getAttributes().getItem(i)).getIssuerDistinguishedName());
              }
              if (Response.getAttributes().getItem(i) instanceof TElKMIPLinkAttribute)
              {
                if ( ((TElKMIPLinkAttribute)Response.getAttributes().getItem(i)).getLinkType() == 257
                      || ((TElKMIPLinkAttribute)Response.getAttributes().getItem(i)).getLinkType() == 258
                      || ((TElKMIPLinkAttribute)Response.getAttributes().getItem(i)).getLinkType() == 259
                  )
                  Links.add(((TElKMIPLinkAttribute)Response.getAttributes().getItem(i)).getObjectIdentifier());
              }
            }
            FAttributes.add_2(new TElKMIPCryptoKeyContainerObjectContext(Response.getUniqueIdentifier(), CurrentType, CurrentID, Subject, Issuer, Links));
          }
          finally
          {
        	  Object[] linksObj = new Object[]{Links};
            SBUtils.freeAndNil(linksObj);
            Links = (TElStringList)linksObj[0];
          }
        }
        else
        {
          TElKMIPAttributeFactory Factory = new TElKMIPAttributeFactory();
          try
          {
            FKMIPAttribute = Factory.createInstance(Response.getAttributes().getItem(0));
            FKMIPAttribute.assign(Response.getAttributes().getItem(0));
          }
          finally
          {
          	Object[] factoryObj = new Object[]{Factory};
            SBUtils.freeAndNil(factoryObj);
            Factory = (TElKMIPAttributeFactory)factoryObj[0];
          }
        }
      }
    }
  }
  public final void doGetCompleted(BaseObject Sender, TElKMIPGetResponse Response)
  {
    if (FKMIPObject != null)
    {
        Object[] tempObj = new Object[]{FKMIPObject};
        SBUtils.freeAndNil(tempObj);
        FKMIPObject = (TElKMIPObject)tempObj[0];
    }
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      TElKMIPObjectFactory Factory = new TElKMIPObjectFactory();
      try
      {
         try
         {
            FKMIPObject = Factory.createInstance(Response.getReturnedObject());
            FKMIPObject.assign(Response.getReturnedObject());
         }
         catch (java.lang.Exception e)
         {
            TElDumper Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            {
              SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "KMIPClient", "SBCryptoProvKMIP",
                      "TElKMIPSession", "DoGetCompleted", e);
            }
            FErrorMessage = e.getMessage();
         }
      }
      finally
      {
        Object[] tempObj = new Object[]{Factory};
        SBUtils.freeAndNil(tempObj);
        Factory = (TElKMIPObjectFactory)tempObj[0];
      }
    }
  }
  public final void doGetResponse(BaseObject Sender, TElStream Stream)
  {
    TElKMIPResponseMessage Message = new TElKMIPResponseMessage();
    TElKMIPNode Node = new TElKMIPNode();
    try
    {
      Stream.setPosition(0L);
      FEncoder.decode(Stream, Node);
      Message.loadFromNode(Node, true);
      FClient.processResponse(Message);
    }
     catch (java.lang.Exception e)
     {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "KMIPClient", "SBCryptoProvKMIP",
                  "TElKMIPSession", "DoGetResponse", e);
        }
             FErrorMessage = e.getMessage();
     }
    finally
    {
      Object[] tempObj= new Object[]{Message};
      SBUtils.freeAndNil(tempObj);
      Message = (TElKMIPResponseMessage)tempObj[0];
      tempObj = new Object[]{Node};
      SBUtils.freeAndNil(tempObj);
      Node = (TElKMIPNode)tempObj[0];
    }
  }
  public final void doHashCompleted(BaseObject Sender, TElKMIPHashResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      FCorrelationValue = SBUtils.cloneArray(Response.getCorrelationValue());
      FData = SBUtils.cloneArray(Response.getData());
    }
  }
  public final void doLocateCompleted(BaseObject Sender, TElKMIPLocateResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      String[] tempArray = new String[ Response.getUniqueIdentifiersCount()];
      ArrayHelper.initStrings(tempArray, 0);
      FUniqueIdentifiers = (String[])ArrayHelper.resizeArray(FUniqueIdentifiers, tempArray, false, true);
      if (Response.getUniqueIdentifiersCount() <= 0)
      {
        FUniqueIdentifier = "";
      }
      else
      {
        FUniqueIdentifier = Response.getUniqueIdentifier(0);
        for (int i = 0; i<=Response.getUniqueIdentifiersCount() - 1; i++)
        {
          String UniqueIdentifier = Response.getUniqueIdentifier(i);
          FUniqueIdentifiers[i] = UniqueIdentifier;
        }
      }
    }
  }
  public final void doMACCompleted(BaseObject Sender, TElKMIPMACResponse Response)
  {
    if (Response.getResultStatus() != 0)
    {
      FErrorMessage = Response.getResultMessage();
    }
    else
    {
      FCorrelationValue = SBUtils.cloneArray(Response.getCorrelationValue());
      FData = SBUtils.cloneArray(Response.getMACData());
    }
  }
  public final void doMessageFailed(BaseObject Sender, TElKMIPMessageFailedResponse Response)
  {
    FErrorMessage = Response.getResultMessage();
  }
  public final void doModifyAttributeCompleted(BaseObject Sender, TElKMIPModifyAttributeResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
  }
  public final void doQueryCompleted(BaseObject Sender, TElKMIPQueryResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      int[] tempArray1;
      int[] tempArray2;
      if (Response.getObjectTypeCount() > 0)
      {
        tempArray1 = new int[Response.getObjectTypeCount()];
        FSupportedObjects = (int[])ArrayHelper.resizeArray(FSupportedObjects, tempArray1, false, true);
        for (int i = 0; i<=Response.getObjectTypeCount() - 1; i++)
        {
          int ObjectType = Response.getObjectType(i);
          FSupportedObjects[i] = ObjectType;   
        }
      }
      if (Response.getOperationCount() > 0)
      {
        tempArray2 = new int[Response.getOperationCount()];
        FSupportedOperations = (int[])ArrayHelper.resizeArray(FSupportedOperations, tempArray2, false, true);
        for (int i = 0; i<=Response.getOperationCount() - 1; i++)
        {
          int Operation  = Response.getOperation(i);
          FSupportedOperations[i] = Operation;
        }
      }
    }
  }
  public final void doRNGRetrieveCompleted(BaseObject Sender, TElKMIPRNGRetrieveResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      FData = SBUtils.cloneArray(Response.getData());
    }
  }
  public final void doRNGSeedCompleted(BaseObject Sender, TElKMIPRNGSeedResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
  }
  public final void doRegisterObjectCompleted(BaseObject Sender, TElKMIPRegisterResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
      FUniqueIdentifier = Response.getUniqueIdentifier();
  }
  public final void doSignCompleted(BaseObject Sender, TElKMIPSignResponse Response)
  {
    if (Response.getResultStatus() != 0)
      FErrorMessage = Response.getResultMessage();
    else
    {
      FCorrelationValue = SBUtils.cloneArray(Response.getCorrelationValue());
      FData = SBUtils.cloneArray(Response.getSignatureData());
    }
  }
  public final void doSignatureVerifyCompleted(BaseObject Sender, TElKMIPSignatureVerifyResponse Response)
  {
    int Result;
    if (Response.getResultStatus() != 0)
    {
      FErrorMessage = Response.getResultMessage();
      if (Response.getResultReason() == 1)
        Result = 2;
      else
        Result = 3;
    }
    else
    {
      FCorrelationValue = SBUtils.cloneArray(Response.getCorrelationValue());
      FData = SBUtils.cloneArray(Response.getData());
      // maps the server's validity indicator to the session's verification result
      switch (Response.getValidityIndicator())
      {
        case 1: Result = 0; break;
        case 2: Result = 1; break;
        default: Result = 3; break;
      }
    }
    FVerifyResult = Result;
  }
  public final byte[] encrypt(String UniqueIdentifier, byte[] Input)
  {
    byte[] Result = null;
    TElKMIPCryptographicParameters Params = new TElKMIPCryptographicParameters();
    try
    {
      initRequest();
      FClient.encrypt(UniqueIdentifier, Params, Input, null, null, false, false, null);
      sendRequest();
    }
    finally
    {
    	Object[] paramObj = new Object[]{Params};
      SBUtils.freeAndNil(paramObj);
      Params = (TElKMIPCryptographicParameters)paramObj[0];
    }
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = FData;
    return Result;
  }
  public final byte[] encryptFinal(String UniqueIdentifier, byte[] CorrelationValue)
  {
    byte[] Result = null;
    initRequest();
    FClient.encrypt(UniqueIdentifier, null, null, null, CorrelationValue, false, true, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = FData;
    return Result;
  }
  public final byte[] encryptInit(String UniqueIdentifier, int Mode, int Padding, byte[] IV, int AuthTagLength)
  {
    byte[] Result = null;
    TElKMIPCryptographicParameters Params = new TElKMIPCryptographicParameters();
    try
    {
      int KMIPMode = SBCryptoProvKMIP.kmipMode(Mode);
      if (KMIPMode != -1)
      {
        Params.setBlockCipherMode(KMIPMode);
      }
      int KMIPPadding = SBCryptoProvKMIP.kmipPadding(Padding);
      if (KMIPPadding != -1)
      {
        Params.setPaddingMethod(KMIPPadding);
      }
      Params.setTagLength(AuthTagLength);
      initRequest();
      FClient.encrypt(UniqueIdentifier, Params, null, IV, null, true, false, null);
      sendRequest();
      if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      {
        throw new EElKMIPCryptoProviderError(FErrorMessage);
      }
      Result = FCorrelationValue;
    }
    finally
    {
    	Object[] paramObj = new Object[]{Params};
      SBUtils.freeAndNil(paramObj);
      Params = (TElKMIPCryptographicParameters)paramObj[0];
    }
    return Result;
  }
  public final void encryptUpdate(String UniqueIdentifier, byte[] Input, byte[] CorrelationValue)
  {
    initRequest();
    FClient.encrypt(UniqueIdentifier, null, Input, null, CorrelationValue, false, false, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
        throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
  }
  public final String findAssociatedKey(String UniqueIdentifier, boolean Private)
  {
    String Result = "";
    TElKMIPAttributesList LocateParams = new TElKMIPAttributesList();
    try
    {
      if (!Private)
        LocateParams.addLink(258, UniqueIdentifier, 0);
      else
        LocateParams.addLink(259, UniqueIdentifier, 0);
      initRequest();
      FClient.locate(LocateParams, 1, 0, 1, 0, null);
      sendRequest();
      if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      {
        Result = "";
      }
      else
        Result = FUniqueIdentifier;
    }
    finally
    {
      Object[] tempObj = new Object[]{LocateParams};
      SBUtils.freeAndNil(tempObj);
      LocateParams = (TElKMIPAttributesList)tempObj[0];
    }
    return Result;
  }
  public final byte[] getAttributeValue(String UniqueIdentifier, byte[] AttributeName, byte[] DefaultValue)
  {
    String[] tempArray = new String[0];
    ArrayHelper.initStrings(tempArray, 0);
    String[] AttributesArray = tempArray;
    FIsSaveAttribute = true;
    initRequest();
    tempArray = new String[1];
    ArrayHelper.initStrings(tempArray, 0);
    tempArray = (String[])ArrayHelper.resizeArray(AttributesArray, tempArray, false, true);
    tempArray[0] = SBUtils.stringOfBytes(AttributeName);
    FClient.getAttributes(UniqueIdentifier, tempArray, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
    byte[] Result = FKMIPAttribute != null ? attributeValueAsByteArray(FKMIPAttribute) : DefaultValue;
    return Result;
  }
  public final boolean getBooleanValue(byte[] ByteArray)
  {
    boolean Result = SBUtils.compareContent(ByteArray, SBUtils.bytesOfString(StringHelper.convert("\u0001")));
    return Result;
  }
  public final Date getDateTimeValue(byte[] ByteArray)
  {
	  Date Result;
    if ((ByteArray != null ? ByteArray.length : 0)!= 8)
    {
      throw new EElKMIPError("Invalid DateTime value");
    }
    else
    {
      long UnixTimeStamp = SBUtils.getInt64BEFromByteArray(ByteArray, 0);
      Result = SBUtils.unixTimeToDateTime(UnixTimeStamp);
    }
    return Result;
  }
  public TSBKMIPCryptoEncoderType getEncoderType()
  {
	  TSBKMIPCryptoEncoderType Result = TSBKMIPCryptoEncoderType.kcetTTLV;
    Result = FEncoderType;
    return Result;
  }
  public final int getIntegerValue(byte ByteArray[])
  {
    int Result;
    if ((ByteArray != null ? ByteArray.length : 0) != 4)
    {
      throw new EElKMIPError("Invalid integer value");
    }
    else
    {
      Result = ((ByteArray[1] & 0xFF) & 0xFF) << 16 | (((ByteArray[0] & 0xFF) & 0xFF) << 24) |
              (((ByteArray[2] & 0xFF) & 0xFF) << 8) | ((ByteArray[3] & 0xFF) & 0xFF);
    }
    return Result;
  }
  public final int getKeyAlgorithm(String UniqueIdentifier)
  {
    int Result;
    TSBInteger hashTypeInt = new TSBInteger();
    String[] tempArray = new String[0];
    ArrayHelper.initStrings(tempArray, 0);
    String[] AttributesArray = tempArray;
    FIsSaveAttribute = true;
    initRequest();
    tempArray = new String[1];
    ArrayHelper.initStrings(tempArray, 0);
    tempArray = (String[])ArrayHelper.resizeArray(AttributesArray, tempArray, false, true);
    tempArray[0] = "Cryptographic Algorithm";
    FClient.getAttributes(UniqueIdentifier, tempArray, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = 0x7FFF;
    if (FKMIPAttribute != null)
    {
      if (FKMIPAttribute instanceof TElKMIPCryptographicAlgorithmAttribute)
      {
        Result = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP( ((TElKMIPCryptographicAlgorithmAttribute)FKMIPAttribute).getValue(), hashTypeInt);
        if (Result == 0x7FFF)
        {
          Result = SBKMIPCommon.publicKeyAlgorithmFromKMIP( ((TElKMIPCryptographicAlgorithmAttribute)FKMIPAttribute).getValue());
        }
      }
    }
    return Result;
  }
  public int getMajorProtocolVersion()
  {
	  int Result = 0;
    Result = FMajorProtocolVersion;
    return Result;
  }
  public int getMinorProtocolVersion()
  {
	  int Result = 0;
    Result = FMinorProtocolVersion;
    return Result;
  }
  public String getPassword()
  {
	  String Result = null;
    Result = FPassword;
    return Result;
  }
  public final String getServerHost()
  {
	  String Result = null;
    Result = FTransport.getHost();
    return Result;
  }
  public final int getServerPort()
  {
	  int Result = 0;
    Result = FTransport.getPort();
    return Result;
  }
  public TSBKMIPCryptoTransportType getTransportType()
  {
	  TSBKMIPCryptoTransportType Result = TSBKMIPCryptoTransportType.kcttHTTP;
    Result = FTransportType;
    return Result;
  }
  public String getUserName()
  {
	  String Result = null;
    Result = FUserName;
    return Result;
  }
  public final byte[] hashFinal(String UniqueIdentifier, int HashAlgorithm, byte CorrelationValue[])
  {
    byte[] Result = null;
    initRequest();
    if (!SBConstants.isHashAlgorithm(HashAlgorithm))
      FClient.mac(UniqueIdentifier, null, null, CorrelationValue, false, true, null);
    else
      FClient.hash(null, null, CorrelationValue, false, true, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = FData;
    return Result;
  }
  public final byte[] hashInit(String UniqueIdentifier, int HashAlgorithm)
  {
    byte[] Result = null;
    TElKMIPCryptographicParameters Params = new TElKMIPCryptographicParameters();
    try
    {
      initRequest();
      if (!SBConstants.isHashAlgorithm(HashAlgorithm))
      {
        Params.setCryptographicAlgorithm(SBKMIPCommon.kmiphmacAlgorithm(HashAlgorithm));
        FClient.mac(UniqueIdentifier, Params, null, null, true, false, null);
      }
      else
      {
        Params.setHashingAlgorithm(SBKMIPCommon.kmipHashAlgorithm(HashAlgorithm));
        FClient.hash(Params, null, null, true, false, null);
      }
      sendRequest();
      if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      {
        throw new EElKMIPCryptoProviderError(FErrorMessage);
      }
      Result = FCorrelationValue;
    }
    finally
    {
    	Object[] paramObj = new Object[]{Params};
      SBUtils.freeAndNil(paramObj);
      Params = (TElKMIPCryptographicParameters)paramObj[0];
    }
    return Result;
  }
  public final void hashUpdate(String UniqueIdentifier, int HashAlgorithm, byte[] InputData, byte[] CorrelationValue)
  {
    initRequest();
    if (!SBConstants.isHashAlgorithm(HashAlgorithm))
    {
      FClient.mac(UniqueIdentifier, null, InputData, CorrelationValue, false, false, null);
    }
    else
    {
      FClient.hash(null, InputData, CorrelationValue, false, false, null);
    }
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
  }
  public final void initRequest()
  {
    FClient.initRequest(FMajorProtocolVersion, FMinorProtocolVersion, false, false, 2, false);
    if (!SBStrUtils.stringIsEmpty(FUserName))
    {
      TElKMIPPasswordCredential aAuth = new TElKMIPPasswordCredential(FUserName, FPassword);
      try
      {
        FClient.addAuthentication(aAuth);
      }
      finally
      {
      	Object[] tempObj = new Object[]{aAuth};
        SBUtils.freeAndNil(tempObj);
        aAuth = (TElKMIPPasswordCredential)tempObj[0];
      }
    }
  }
  public final byte[] randomGenerate(int Size)
  {
	  byte[] Result = null;
    initRequest();
    FClient.rngRetrieve(Size, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = FData;
    return Result;
  }
  public final void randomSeed(byte[] Value)
  {
    initRequest();
    FClient.rngSeed(Value, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
  }
  public final TElKMIPObject readKey(String UniqueIdentifier, int Algorithm, boolean ReadPublic)
  {
    initRequest();
    // the second argument selects the key format of the public or the private part
    switch (Algorithm)
    {
      case 29697:
        FClient.getObject(UniqueIdentifier, ReadPublic ? 11 : 10, null, null);
      break;
      case 29698:
        FClient.getObject(UniqueIdentifier, ReadPublic ? 9 : 8, null, null);
      break;
      case 29701:
      case 29702:
        FClient.getObject(UniqueIdentifier, ReadPublic ? 21 : 20, null, null);
      break;
      default:
        if (!SBConstants.isSymmetricKeyAlgorithm(Algorithm))
          throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
        FClient.getObject(UniqueIdentifier, 7, null, null);
      break;
    }
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    return FKMIPObject;
  }
  public final TElKMIPObject readObject(String UniqueIdentifier)
  {
    initRequest();
    FClient.getObject(UniqueIdentifier, null, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
    return FKMIPObject;
  }
  public final int[] readSupportedObjects(boolean Refresh)
  {
	  int[] Result = null;
    if (!Refresh && (FSupportedObjects != null ? FSupportedObjects.length : 0) != 0)
    {
      Result = SBUtils.cloneArray(FSupportedObjects);
    }
    else
    {
      initRequest();
      FClient.query(new int[]{2}, null);
      sendRequest();
      if (!SBStrUtils.stringIsEmpty(FErrorMessage))
        throw new EElKMIPCryptoProviderError(FErrorMessage);
      Result = SBUtils.cloneArray(FSupportedObjects);
    }
    return Result;
  }
  public final int[] readSupportedOperations(boolean Refresh)
  {
	  int[] Result = null;
    if (!Refresh && (FSupportedOperations != null ? FSupportedOperations.length : 0) != 0)
    {
      Result = SBUtils.cloneArray(FSupportedOperations);
    }
    else
    {
      initRequest();
      FClient.query(new int[]{1}, null);
      sendRequest();
      if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      {
        throw new EElKMIPCryptoProviderError(FErrorMessage);
      }
      Result = SBUtils.cloneArray(FSupportedOperations);
    }
    return Result;
  }
  public final TElKMIPObject readUnknownTypeKey(String UniqueIdentifier)
  {
    TElKMIPObject Result = null;
    initRequest();
    FClient.getObject(UniqueIdentifier, null, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
    if ((FKMIPObject instanceof TElKMIPSymmetricKeyObject))
    {
      Result = readKey(UniqueIdentifier, 28706, false);
    }
    else if ((FKMIPObject instanceof TElKMIPPublicKeyObject))
    {
      Result = readKey(UniqueIdentifier, SBKMIPCommon.publicKeyAlgorithmFromKMIP(( (TElKMIPPublicKeyObject)FKMIPObject).getKeyBlock().getCryptographicAlgorithm()), true);
    }
    else if ((FKMIPObject instanceof TElKMIPPrivateKeyObject))
    {
      Result = readKey(UniqueIdentifier, SBKMIPCommon.publicKeyAlgorithmFromKMIP(( (TElKMIPPrivateKeyObject)FKMIPObject).getKeyBlock().getCryptographicAlgorithm()), false);
    }
    else
    {
      throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
    }
    return Result;
  }
  public final int refreshObjectList(ArrayList Info)
  {
    int Result = 0;
    String[] tempArray = new String[0];
    ArrayHelper.initStrings(tempArray, 0);
    String[] AttributesArray = tempArray;
    FIsSaveAttribute = false;
    clearAttributes();
    initRequest();
    FClient.locate(null, 0, 0, 1, 0, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = (FUniqueIdentifiers != null ? FUniqueIdentifiers.length : 0);
    if ((Result > 0) && Info != null)
    {
      tempArray = new String[5];
      ArrayHelper.initStrings(tempArray, 0);
      tempArray = (String[])ArrayHelper.resizeArray(AttributesArray, tempArray, false, true);
      tempArray[0] = "Object Type";
      tempArray[1] = "X.509 Certificate Subject";
      tempArray[2] = "X.509 Certificate Issuer";
      tempArray[3] = "Link";
      tempArray[4] = SBUtils.stringOfBytes(SBCryptoProv.SB_KEYPROP_ID);
      initRequest();
      for (int i = 0; i<=Result - 1; i++)
      {
        FClient.getAttributes(FUniqueIdentifiers[i], tempArray, null);
      }
      sendRequest();
      if (!SBStrUtils.stringIsEmpty(FErrorMessage))
        throw new EElKMIPCryptoProviderError(FErrorMessage);
      for (int i = 0; i<=FAttributes.getCount() - 1; i++)
      {
    	  TElKMIPCryptoKeyContainerObjectContext Context = (TElKMIPCryptoKeyContainerObjectContext)(FAttributes.getItem(i));
        Info.add_2(new TElKMIPCryptoKeyContainerObjectContext(
                    Context.getUniqueIdentifier(),
                      Context.getObjectType(),
                      Context.getKeyID(),
                      Context.getSubject(),
                      Context.getIssuer(),
                      Context.getLinks()
        ));
      }
    }
    return Result;
  }
  public final void registerObject(TElKMIPObject AObject, byte KeyID[], String[] UniqueIdentifier)
  {
    UniqueIdentifier[0] = "";
    int ObjectType;
    if (AObject instanceof TElKMIPSymmetricKeyObject)
    	ObjectType = 2;
    else if (AObject instanceof TElKMIPPublicKeyObject)
    	ObjectType = 3;
    else if ((AObject instanceof TElKMIPPrivateKeyObject))
    	ObjectType = 4;
    else if ((AObject instanceof TElKMIPCertificateObject))
    	ObjectType = 1;
    else
      return;
    TElKMIPTemplateAttribute Template = new TElKMIPTemplateAttribute();
    try
    {
      Template.addCryptographicUsageMask(911);
      if ((KeyID != null ? KeyID.length : 0)>0)
      {
        Template.addCommonAttribute(SBUtils.stringOfBytes(SBCryptoProv.SB_KEYPROP_ID), SBUtils.stringOfBytes(KeyID));
      }
      initRequest();
      FClient.registerObject(ObjectType, AObject, Template, null);
      sendRequest();
    }
    finally
    {
    	Object[] templObj = new Object[]{Template};
      SBUtils.freeAndNil(templObj);
      Template = (TElKMIPTemplateAttribute)templObj[0];
    }
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
    UniqueIdentifier[0] = FUniqueIdentifier;
  }
  public final void sendRequest()
  {
    FErrorMessage = "";
    TElKMIPRequestMessage RequestMessage = FClient.completeRequest();
    try
    {
      TElKMIPNode Node = new TElKMIPNode();
      try
      {
        TElMemoryStream Output = new TElMemoryStream();
        try
        {
          RequestMessage.saveToNode(Node);
          FEncoder.encode(Node, Output);
          FTransport.performRequest(Output);
        }
        catch (java.lang.Exception e)
        {
          TElDumper Dumper = SBDumper.Dumper;
          if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
          {
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "KMIPClient", "SBCryptoProvKMIP",
                    "TElKMIPSession", "SendRequest", e);
          }
          FErrorMessage = e.getMessage();
        }
        finally
        {
        	Object[] tempObj = new Object[]{Output};
          SBUtils.freeAndNil(tempObj);
          Output = (TElMemoryStream)tempObj[0];
        }
      }
      finally
      {
      	Object[] nodeObj = new Object[]{Node};
        SBUtils.freeAndNil(nodeObj);
        Node = (TElKMIPNode)nodeObj[0];
      }
    }
    finally
    {
    	Object[] reqMgsObj = new Object[]{RequestMessage};
      SBUtils.freeAndNil(reqMgsObj);
      RequestMessage = (TElKMIPRequestMessage)reqMgsObj[0];
    }
  }
  public final byte[] setBooleanValue(boolean AttributeValue)
  {
    byte[]Result = SBUtils.bytesOfString(StringHelper.convert(AttributeValue ? "\u0001" : "\0"));
    return Result;
  }
  public final byte[] setDateTimeValue(Date AttributeValue)
  {
    long UnixTimeStamp = SBUtils.dateTimeToUnixTime(AttributeValue);
    byte[] Result = SBUtils.getBytes64(UnixTimeStamp);
    return Result;
  }
  public final void setEncoderType(TSBKMIPCryptoEncoderType Value)
  {
    if (Value.fpcOrdinal() != FEncoderType.fpcOrdinal())
    {
      Object[] tempObj = new Object[]{FEncoder};
      SBUtils.freeAndNil(tempObj);
      FEncoder = (TElKMIPEncoder)tempObj[0];
      FEncoderType = Value;
      switch (Value.fpcOrdinal())
      {
        case 1:
          FEncoder = new TElKMIPXMLEncoder();
        break;
        case 2:
          FEncoder = new TElKMIPJSONEncoder();
        break;
        default:
          // any other type falls back to the TTLV encoder
          FEncoderType = TSBKMIPCryptoEncoderType.kcetTTLV;
          FEncoder = new TElKMIPTTLVEncoder();
        break;
      }
    }
  }
  public final byte[] setIntegerValue(int AttributeValue)
  {
	  byte[] Result = SBUtils.getBytes32(AttributeValue);
    return Result;
  }
  public void setMajorProtocolVersion(int Value)
  {
    FMajorProtocolVersion = Value;
  }
  public void setMinorProtocolVersion(int Value)
  {
    FMinorProtocolVersion = Value;
  }
  public void setPassword(String Value)
  {
    FPassword = Value;
  }
  public final void setServerHost(String Value)
  {
    if (!SBStrUtils.stringEquals(Value, FTransport.getHost()))
    {
      FTransport.setHost(Value);
      FSupportedObjects = new int[0];
      FSupportedOperations = new int[0];
    }
  }
  public final void setServerPort(int Value)
  {
    if (FTransport.getPort() != Value)
    {
      FTransport.setPort(Value);
      FSupportedObjects = new int[0];
      FSupportedOperations = new int[0];
    }
  }
  public final void setTransportType(TSBKMIPCryptoTransportType Value)
  {
    if (Value.fpcOrdinal() != FTransportType.fpcOrdinal())
    {
      String Host;
      int Port;
      Host = FTransport.getHost();
      Port = FTransport.getPort();
      Object[] tempObj = new Object[]{FTransport};
      SBUtils.freeAndNil(tempObj);
      FTransport = (TElKMIPTransport)tempObj[0];
      // only the HTTP transport is available
      FTransportType = TSBKMIPCryptoTransportType.kcttHTTP;
      FTransport = new TElKMIPHTTPTransport();
      FTransport.setOnGetResponse(new TSBKMIPGetResponseEvent(this, "doGetResponse", new Class[]{BaseObject.class, TElStream.class}));
      FTransport.setHost(Host);
      FTransport.setPort(Port);
    }
  }
  public void setUserName(String Value)
  {
    FUserName = Value;
  }
  public final byte[] signFinal(String UniqueIdentifier, byte[] CorrelationValue)
  {
    byte[] Result = null;
    initRequest();
    FClient.sign(UniqueIdentifier, null, null, CorrelationValue, false, true, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    Result = FData;
    return Result;
  }
  public final byte[] signInit(String UniqueIdentifier, int Algorithm, int HashAlgorithm)
  {
    byte[] Result = null;
    TElKMIPCryptographicParameters Params = new TElKMIPCryptographicParameters();
    try
    {
      Params.setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(Algorithm));
      Params.setHashingAlgorithm(SBKMIPCommon.kmipHashAlgorithm(HashAlgorithm));
      initRequest();
      FClient.sign(UniqueIdentifier, Params, null, null, true, false, null);
      sendRequest();
      if (!SBStrUtils.stringIsEmpty(FErrorMessage))
      {
        throw new EElKMIPCryptoProviderError(FErrorMessage);
      }
      Result = FCorrelationValue;
    }
    finally
    {
    	Object[] tempObj = new Object[]{Params};
      SBUtils.freeAndNil(tempObj);
      Params = (TElKMIPCryptographicParameters)tempObj[0];
    }
    return Result;
  }
  public final void signUpdate(String UniqueIdentifier, byte[] Input, byte[] CorrelationValue)
  {
    initRequest();
    FClient.sign(UniqueIdentifier, null, Input, CorrelationValue, false, false, null);
    sendRequest();
    if (!SBStrUtils.stringIsEmpty(FErrorMessage))
    {
      throw new EElKMIPCryptoProviderError(FErrorMessage);
    }
  }
  public final int verify(String UniqueIdentifier, int Algorithm, int HashAlgorithm, byte[] Input, byte[] hash)
  {
    int Result;
    TElKMIPCryptographicParameters Params = new TElKMIPCryptographicParameters();
    try
    {
      Params.setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(Algorithm));
      Params.setHashingAlgorithm(SBKMIPCommon.kmipHashAlgorithm(HashAlgorithm));
      initRequest();
      FClient.signatureVerify(UniqueIdentifier, Params, Input, hash, null, false, false, null);
      FVerifyResult = 3;
      sendRequest();
      Result = FVerifyResult;
    }
    finally
    {
    	Object[] tempObj = new Object[]{Params};
      SBUtils.freeAndNil(tempObj);
      Params = (TElKMIPCryptographicParameters)tempObj[0];
    }
    return Result;
  }

  public TElKMIPSession()
  {
    super();
    FTransport = new TElKMIPHTTPTransport();
    FTransport.setOnGetResponse(new TSBKMIPGetResponseEvent(this, "doGetResponse", new Class[]{BaseObject.class, TElStream.class}));
    FClient = new TElKMIPClient();
    FClient.setOnMessageFailed(new TSBKMIPMessageFailedEvent(this, "doMessageFailed", new Class[]{BaseObject.class, TElKMIPMessageFailedResponse.class}));
    FClient.setOnCreateObjectCompleted(new TSBKMIPCreateObjectCompletedEvent(this, "doCreateObjectCompleted", new Class[]{BaseObject.class, TElKMIPCreateResponse.class}));
    FClient.setOnCreateKeyPairCompleted(new TSBKMIPCreateKeyPairCompletedEvent(this, "doCreateKeyPairCompleted", new Class[]{BaseObject.class, TElKMIPCreateKeyPairResponse.class}));
    FClient.setOnRegisterObjectCompleted(new TSBKMIPRegisterObjectCompletedEvent(this, "doRegisterObjectCompleted", new Class[]{BaseObject.class, TElKMIPRegisterResponse.class}));
    FClient.setOnQueryCompleted(new TSBKMIPQueryCompletedEvent(this, "doQueryCompleted", new Class[]{BaseObject.class, TElKMIPQueryResponse.class}));
    FClient.setOnGetObjectCompleted(new TSBKMIPGetObjectCompletedEvent(this, "doGetCompleted", new Class[]{BaseObject.class, TElKMIPGetResponse.class}));
    FClient.setOnEncryptCompleted(new TSBKMIPEncryptCompletedEvent(this, "doEncryptCompleted", new Class[]{BaseObject.class, TElKMIPEncryptResponse.class}));
    FClient.setOnDecryptCompleted(new TSBKMIPDecryptCompletedEvent(this, "doDecryptCompleted", new Class[]{BaseObject.class, TElKMIPDecryptResponse.class}));
    FClient.setOnSignCompleted(new TSBKMIPSignCompletedEvent(this, "doSignCompleted", new Class[]{BaseObject.class, TElKMIPSignResponse.class}));
    FClient.setOnSignatureVerifyCompleted(new TSBKMIPSignatureVerifyCompletedEvent(this, "doSignatureVerifyCompleted", new Class[]{BaseObject.class, TElKMIPSignatureVerifyResponse.class}));
    FClient.setOnDestroyObjectCompleted(new TSBKMIPDestroyObjectCompletedEvent(this, "doDestroyCompleted", new Class[]{BaseObject.class, TElKMIPDestroyResponse.class}));
    FClient.setOnGetAttributeListCompleted(new TSBKMIPGetAttributeListCompletedEvent(this, "doGetAttributeListCompleted", new Class[]{BaseObject.class, TElKMIPGetAttributeListResponse.class}));
    FClient.setOnGetAttributesCompleted(new TSBKMIPGetAttributesCompletedEvent(this, "doGetAttributesCompleted", new Class[]{BaseObject.class, TElKMIPGetAttributesResponse.class}));
    FClient.setOnAddAttributeCompleted(new TSBKMIPAddAttributeCompletedEvent(this, "doAddAttributeCompleted", new Class[]{BaseObject.class, TElKMIPAddAttributeResponse.class}));
    FClient.setOnModifyAttributeCompleted(new TSBKMIPModifyAttributeCompletedEvent(this, "doModifyAttributeCompleted", new Class[]{BaseObject.class, TElKMIPModifyAttributeResponse.class}));
    FClient.setOnLocateCompleted(new TSBKMIPLocateCompletedEvent(this, "doLocateCompleted", new Class[]{BaseObject.class, TElKMIPLocateResponse.class}));
    FClient.setOnHashCompleted(new TSBKMIPHashCompletedEvent(this, "doHashCompleted", new Class[]{BaseObject.class, TElKMIPHashResponse.class}));
    FClient.setOnMACCompleted(new TSBKMIPMACCompletedEvent(this, "doMACCompleted", new Class[]{BaseObject.class, TElKMIPMACResponse.class}));
    FClient.setOnRNGSeedCompleted(new TSBKMIPRNGSeedCompletedEvent(this, "doRNGSeedCompleted", new Class[]{BaseObject.class, TElKMIPRNGSeedResponse.class}));
    FClient.setOnRNGRetrieveCompleted(new TSBKMIPRNGRetrieveCompletedEvent(this, "doRNGRetrieveCompleted", new Class[]{BaseObject.class, TElKMIPRNGRetrieveResponse.class}));

    FMajorProtocolVersion = 1;
    FMinorProtocolVersion = 3;
    FUserName = "anonymous";
    FPassword = "";
    FUniqueIdentifier = "";
    FPublicUniqueIdentifier = "";
    FErrorMessage = "";
    FSupportedObjects = new int[0];
    FSupportedOperations = new int[0];
    String[] tempArray = new String[0];
    ArrayHelper.initStrings(tempArray, 0);
    FAttributeList = tempArray;
    FAttributes = new ArrayList();
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
