package obnorix.KMIP.Server;

import support.ArrayHelper;
import support.PdfSigner;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPCustomAttribute;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.PKI.TElX509CertificateEx;

public class TElKMIPBuiltInServer extends TElKMIPBaseServer 
{
	protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent(); 
	protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent(); 
	protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent(); 
	protected TSBKMIPBuiltInAfterGenerateKeyPairEvent FOnAfterGenerateKeyPair = new TSBKMIPBuiltInAfterGenerateKeyPairEvent(); 
	protected TSBKMIPBuiltInBeforeAddCertificateEvent FOnBeforeAddCertificate = new TSBKMIPBuiltInBeforeAddCertificateEvent(); 
	protected TSBKMIPBuiltInAfterAddCertificateEvent FOnAfterAddCertificate = new TSBKMIPBuiltInAfterAddCertificateEvent(); 
	protected TSBKMIPBuiltInBeforeAddKeyEvent FOnBeforeAddKey = new TSBKMIPBuiltInBeforeAddKeyEvent(); 
	protected TSBKMIPBuiltInAfterAddKeyEvent FOnAfterAddKey = new TSBKMIPBuiltInAfterAddKeyEvent(); 
	protected TSBKMIPBuiltInBeforeDeriveKeyEvent FOnBeforeDeriveKey = new TSBKMIPBuiltInBeforeDeriveKeyEvent(); 
	protected TSBKMIPBuiltInAfterDeriveKeyEvent FOnAfterDeriveKey = new TSBKMIPBuiltInAfterDeriveKeyEvent(); 
	protected TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent(); 
	protected TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent(); 
	protected TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent(); 
	protected TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent(); 
	protected TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent(); 
	protected TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new TSBKMIPBuiltInAfterRemoveObjectEvent(); 
	protected TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent(); 
	protected TSBKMIPBuiltInBeforeAddAttributeEvent FOnBeforeAddAttribute = new TSBKMIPBuiltInBeforeAddAttributeEvent(); 
	protected TSBKMIPBuiltInAfterAddAttributeEvent FOnAfterAddAttribute = new TSBKMIPBuiltInAfterAddAttributeEvent(); 
	protected TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent(); 
	protected TSBKMIPBuiltInAfterEncryptEvent FOnAfterEncrypt = new TSBKMIPBuiltInAfterEncryptEvent(); 
	protected TSBKMIPBuiltInBeforeDecryptEvent FOnBeforeDecrypt = new TSBKMIPBuiltInBeforeDecryptEvent(); 
	protected TSBKMIPBuiltInAfterDecryptEvent FOnAfterDecrypt = new TSBKMIPBuiltInAfterDecryptEvent(); 
	protected TSBKMIPBuiltInAfterSignEvent FOnAfterSign = new TSBKMIPBuiltInAfterSignEvent(); 
	protected TSBKMIPBuiltInAfterVerifyEvent FOnAfterVerify = new TSBKMIPBuiltInAfterVerifyEvent(); 
	protected TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent(); 
	protected TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent(); 
	protected TSBKMIPBuiltInAfterVerifyMACEvent FOnAfterVerifyMAC = new TSBKMIPBuiltInAfterVerifyMACEvent(); 
	protected TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent(); 
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null; 
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage(); 
	protected TElX509CertificateEx FCACertificate; 
	
	public final int objectCount(short objectKind) 
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper. getLevel().fpcOrdinal() != 0)) 
		{
			String[] senderState = new String[1]; 
			ArrayHelper.init(senderState, 0); 
			senderState[0] = ""; 
			ArrayHelper.concat("Object Kind: ", SBStrUtils.intToStr((int) (objectKind)), senderState); 
			SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"ObjectCount" ,senderState[0]); 
		}
		int result = 0; 
		if ((objectKind < 0)) 
		{
			result = FStorage. getObjectCount(); 
		}
		else
		{
			if ((objectKind == 0)) 
			{
				result = FStorage. getCount(); 
			}
			else
			{
				if ((objectKind == 1)) 
				{
					result = FStorage. getKeyCount(); 
				}
				else
				{
					result = FStorage. getObjectCount(); 
				}
			}
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper. getLevel().fpcOrdinal() != 0)) 
		{
			String[] senderState = new String[1]; 
			ArrayHelper.init(senderState, 0); 
			senderState[0] = ""; 
			ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), senderState); 
			SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"ObjectCount" ,senderState[0]); 
		}
		return result; 
	} 
	
	@Override
	public TElKMIPResponseMessage process(TElKMIPRequestMessage request) 
	{
		return super. process(request); 
	} 
	
	public final void removeCustomAttributeName(short objectKind, int index, String name) 
	{
		TElStringList customNames = getObjectCustomAttributeNames(objectKind, index); 
		try 
		{
			int pos = customNames. indexOf(name); 
			if ((pos >= 0)) 
			{
				customNames. removeAt(pos); 
				String[] senderState1 = new String[1]; 
				String S = ""; 
				int i = 0; 
				int stop = (customNames. getCount() - 1); 
				if ((i <= stop)) 
				{
					do 
					{
						ArrayHelper.init(senderState1, 0); 
						senderState1[0] = S; 
						String[] parts = new String[3]; 
						ArrayHelper.init(parts, 0); 
						parts[0] = S; 
						parts[1] = customNames. getString(i); 
						parts[2] = ";"; 
						ArrayHelper.concatAll(senderState1, parts); 
						S = senderState1[0]; 
						if ((stop == i)) 
						{
							break ; 
						}
						++i; 
					}
					while ( !(false) ); 
				}
				setAttributeValue(objectKind, index, "Custom Attribute List",0,SBUtils.bytesOfString(S)); 
			}
		}
		finally
		{
			Object __tempObject0[] = new Object[]{customNames}; 
			SBUtils.freeAndNil(__tempObject0); 
			customNames = (TElStringList)(__tempObject0[0]); 
		}
	} 
	
	public final boolean saveBaseObjectAttributes(short objectKind, int rec, String uniqueID, String objectGroup, int usageMask, Date initialDate, Date activationDate, Date deactivationDate) 
	{
		if ((rec >= 0)) 
		{
			try 
			{
				int state; 
				setAttributeValue(objectKind, rec, "Unique Identifier", 0, SBUtils.bytesOfString(uniqueID)); 
				setAttributeValue(objectKind, rec, "Object Group", 0, SBUtils.bytesOfString(objectGroup)); 
				setAttributeValue(objectKind, rec, "Cryptographic Usage Mask", 0, setIntegerValue(usageMask)); 
				setAttributeValue(objectKind, rec, "Initial Date", 0, setDateTimeValue(initialDate)); 
				setAttributeValue(objectKind, rec, "Last Change Date", 0, setDateTimeValue(initialDate)); 
				if ((!(SBDateUtils.isEmptyDateTime(activationDate)))) 
				{
					setAttributeValue(objectKind, rec, "Activation Date", 0, setDateTimeValue(activationDate)); 
					if ((SBDateUtils.dateTimeAfter(activationDate, initialDate))) 
					{
						state = 1; 
					}
					else
					{
						state = 2; 
					}
				}
				else
				{
					state = 1; 
				}
				if ((!(SBDateUtils.isEmptyDateTime(deactivationDate)))) 
				{
					setAttributeValue(objectKind, rec, "Deactivation Date", 0, setDateTimeValue(deactivationDate)); 
					if ((!(SBDateUtils.dateTimeAfter(deactivationDate, initialDate)))) 
					{
						state = 3; 
					}
				}
				setAttributeValue(objectKind, rec, "State", 0, setIntegerValue(state)); 
				setAttributeValue(objectKind, rec, "Fresh", 0, setBooleanValue(true)); 
			} 
			catch (Throwable __exception) 
			{
			}
		}
		return false; 
	} 
	
	public final boolean saveRequestAtributes(short objectKind, int rec, TElKMIPAttributesList attributes) 
	{
		boolean result = false; 
		if ((rec >= 0)) 
		{
			try 
			{
				String customAttrs = ""; 
				int i = 0; 
				int stop = (attributes. getCount() - 1); 
				if ((i <= stop)) 
				{
					do 
					{
						if ( !(attributes.getItem(i).getReadOnly()) ) 
						{
							int max = getAttributeMaxIndex(objectKind, rec, attributes.getItem(i).getName()); 
							int index = (max + 1); 
							String tname = attributes.getItem(i).getName(); 
							if (((attributes.getItem(i).getMultiple()) || (max == -1))) 
							{
								setAttributeValue(objectKind, rec, tname, index, attributeToByteArray(attributes.getItem(i))); 
								if ((attributes.getItem(i) instanceof TElKMIPCustomAttribute)) 
								{
									String[] senderState2 = new String[1]; 
									ArrayHelper.init(senderState2, 0); 
									senderState2[0] = customAttrs; 
									String[] parts = new String[3]; 
									ArrayHelper.init(parts, 0); 
									parts[0] = customAttrs; 
									parts[1] = tname; 
									parts[2] = ";"; 
									ArrayHelper.concatAll(senderState2, parts); 
									customAttrs = senderState2[0]; 
								}
							}
						}
						if ((stop == i)) 
						{
							break ; 
						}
						++i; 
					}
					while ( !(false) ); 
				}
				if ((!(SBStrUtils.stringIsEmpty(customAttrs)))) 
				{
					setAttributeValue(objectKind, rec, "Custom Attribute List", 0, SBUtils.bytesOfString(customAttrs)); 
				}
				result = true; 
			} 
			catch (Throwable __exception) 
			{
			}
		}
		return result; 
	} 
	
	public final void setAttributeValue(short objectKind, int index, String attributeName, int attributeIndex, byte[] value) 
	{
		{
			if (((SBDumper.Dumper != null) && (SBDumper.Dumper. getLevel().fpcOrdinal() != 0))) 
			{
				String[] senderState3 = new String[1]; 
				ArrayHelper.init(senderState3, 0); 
				senderState3[0] = ""; 
				ArrayHelper.concat("Object Kind: ", SBStrUtils.intToStr((int) (objectKind)), senderState3); 
				SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,senderState3[0]); 
				String[] senderState4 = new String[1]; 
				ArrayHelper.init(senderState4, 0); 
				senderState4[0] = ""; 
				ArrayHelper.concat("Index: ", SBStrUtils.intToStr(index), senderState4); 
				SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,senderState4[0]); 
				String[] senderState5 = new String[1]; 
				ArrayHelper.init(senderState5, 0); 
				senderState5[0] = ""; 
				ArrayHelper.concat("Attribute Name: ", attributeName, senderState5); 
				SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,senderState5[0]); 
				SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,"Attribute Value:"); 
				SBDumper.Dumper. writeBinary(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,value, 0, (value != null) ? value.length : 0); 
			}
		}
		byte[] aname = storageAttributeName(attributeName, attributeIndex); 
		// 0: certificate storage, 1: key storage, anything else: generic objects
		if ((objectKind < 0)) 
		{
			FStorage. setObjectAttribute(index, aname, value, false); 
		}
		else
		{
			if ((objectKind == 0)) 
			{
				FStorage. setCertAttribute(index, aname, value, false); 
			}
			else
			{
				if ((objectKind == 1)) 
				{
					FStorage. setKeyAttribute(index, aname, value, false); 
				}
				else
				{
					FStorage. setObjectAttribute(index, aname, value, false); 
				}
			}
		}
	} 
	
	public final byte[] setBooleanValue(boolean B) 
	{
		return SBUtils.bytesOfString((B) ? PdfSigner.convert("\u0001") : PdfSigner.convert("\u0000")); 
	} 
	
	public final void setCACertificate(TElX509CertificateEx value) 
	{
		if ((FCACertificate != value)) 
		{
			Object __tempObject1[] = new Object[]{FCACertificate}; 
			SBUtils.freeAndNil(__tempObject1); 
			FCACertificate = (TElX509CertificateEx)(__tempObject1[0]); 
			FCACertificate = new TElX509CertificateEx(null); 
			value. clone(FCACertificate, true); 
		}
	} 
	
	public final byte[] setDateTimeValue(Date value) 
	{
		return SBBufferUtils.getByteArrayFromInt64BE(SBDateUtils.dateTimeToUnixTime(value)); 
	} 
	
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) 
	{
		FFileSystemAdapter = value; 
	} 
	
	public final byte[] setIntegerValue(int value) 
	{
		return SBBufferUtils.getByteArrayFromDWordBE(value); 
	} 
	
	public void setOnAfterAddAttribute(TSBKMIPBuiltInAfterAddAttributeEvent value) 
	{
		value. fpcDeepCopy(FOnAfterAddAttribute); 
	} 
	
	public void setOnAfterAddCertificate(TSBKMIPBuiltInAfterAddCertificateEvent value) 
	{
		value. fpcDeepCopy(FOnAfterAddCertificate); 
	} 
	
	public void setOnAfterAddKey(TSBKMIPBuiltInAfterAddKeyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterAddKey); 
	} 
	
	public void setOnAfterDecrypt(TSBKMIPBuiltInAfterDecryptEvent value) 
	{
		value. fpcDeepCopy(FOnAfterDecrypt); 
	} 
	
	public void setOnAfterDeriveKey(TSBKMIPBuiltInAfterDeriveKeyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterDeriveKey); 
	} 
	
	public void setOnAfterEncrypt(TSBKMIPBuiltInAfterEncryptEvent value) 
	{
		value. fpcDeepCopy(FOnAfterEncrypt); 
	} 
	
	public void setOnAfterGenerateCertificate(TSBKMIPBuiltInAfterGenerateCertificateEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGenerateCertificate); 
	} 
	
	public void setOnAfterGenerateKey(TSBKMIPBuiltInAfterGenerateKeyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGenerateKey); 
	} 
	
	public void setOnAfterGenerateKeyPair(TSBKMIPBuiltInAfterGenerateKeyPairEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGenerateKeyPair); 
	} 
	
	public void setOnAfterGetAttributes(TSBKMIPBuiltInAfterGetAttributesEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGetAttributes); 
	} 
	
	public void setOnAfterGetObject(TSBKMIPBuiltInAfterGetObjectEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGetObject); 
	} 
	
	public void setOnAfterHash(TSBKMIPBuiltInAfterHashEvent value) 
	{
		value. fpcDeepCopy(FOnAfterHash); 
	} 
	
	public void setOnAfterList(TSBKMIPBuiltInAfterListEvent value) 
	{
		value. fpcDeepCopy(FOnAfterList); 
	} 
	
	public void setOnAfterMAC(TSBKMIPBuiltInAfterMACEvent value) 
	{
		value. fpcDeepCopy(FOnAfterMAC); 
	} 
	
	public void setOnAfterModifyAttribute(TSBKMIPBuiltInAfterModifyAttributeEvent value) 
	{
		value. fpcDeepCopy(FOnAfterModifyAttribute); 
	} 
	
	public void setOnAfterObtainLease(TSBKMIPBuiltInAfterObtainLeaseEvent value) 
	{
		value. fpcDeepCopy(FOnAfterObtainLease); 
	} 
	
	public void setOnAfterReCertify(TSBKMIPBuiltInAfterReCertifyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterReCertify); 
	} 
	
	public void setOnAfterRekey(TSBKMIPBuiltInAfterRekeyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterRekey); 
	} 
	
	public void setOnAfterRekeyKeyPair(TSBKMIPBuiltInAfterRekeyKeyPairEvent value) 
	{
		value. fpcDeepCopy(FOnAfterRekeyKeyPair); 
	} 
	
	public void setOnAfterRemoveObject(TSBKMIPBuiltInAfterRemoveObjectEvent value) 
	{
		value. fpcDeepCopy(FOnAfterRemoveObject); 
	} 
	
	public void setOnAfterSign(TSBKMIPBuiltInAfterSignEvent value) 
	{
		value. fpcDeepCopy(FOnAfterSign); 
	} 
	
	public void setOnAfterVerify(TSBKMIPBuiltInAfterVerifyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterVerify); 
	} 
	
	public void setOnAfterVerifyMAC(TSBKMIPBuiltInAfterVerifyMACEvent value) 
	{
		value. fpcDeepCopy(FOnAfterVerifyMAC); 
	} 
	
	public void setOnAuthenticationValidate(TSBKMIPAuthenticationValidateEvent value) 
	{
		value. fpcDeepCopy(FOnAuthenticationValidate); 
	} 
	
	public void setOnBeforeAddAttribute(TSBKMIPBuiltInBeforeAddAttributeEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeAddAttribute); 
	} 
	
	public void setOnBeforeAddCertificate(TSBKMIPBuiltInBeforeAddCertificateEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeAddCertificate); 
	} 
	
	public void setOnBeforeAddKey(TSBKMIPBuiltInBeforeAddKeyEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeAddKey); 
	} 
	
	public void setOnBeforeDecrypt(TSBKMIPBuiltInBeforeDecryptEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeDecrypt); 
	} 
	
	public void setOnBeforeDeriveKey(TSBKMIPBuiltInBeforeDeriveKeyEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeDeriveKey); 
	} 
	
	public void setOnBeforeEncrypt(TSBKMIPBuiltInBeforeEncryptEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeEncrypt); 
	} 
	
	public void setOnBeforeGenerateCertificate(TSBKMIPBuiltInBeforeGenerateCertificateEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGenerateCertificate); 
	} 
	
	public void setOnBeforeGenerateKey(TSBKMIPBuiltInBeforeGenerateKeyEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGenerateKey); 
	} 
	
	public void setOnBeforeGenerateKeyPair(TSBKMIPBuiltInBeforeGenerateKeyPairEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGenerateKeyPair); 
	} 
	
	public void setOnBeforeGetAttributes(TSBKMIPBuiltInBeforeGetAttributesEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGetAttributes); 
	} 
	
	public void setOnBeforeGetObject(TSBKMIPBuiltInBeforeGetObjectEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGetObject); 
	} 
	

}
