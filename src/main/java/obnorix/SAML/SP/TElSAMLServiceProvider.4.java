package obnorix.SAML.SP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLNameIDPolicyElement;
import obnorix.SAML.TSBSAMLAccessLevel;

public class TElSAMLServiceProvider extends obnorix.SAML.TElSAMLBaseProvider
{
	protected TElSAMLSPSession FCurrentSession;
	protected TElX509Certificate FIDPEncryptionCertificate;
	protected String FIDPEntityID;
	protected TElX509Certificate FIDPMetaSigningCertificate;
	protected TElX509Certificate FIDPSigningCertificate;
	protected TElPublicKeyMaterial FIDPSigningKey;
	protected TElSAMLMetadata FMetadata;
	protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
	protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected obnorix.HTTP.Server.TElHTTPSServer FHTTPSServer;
	protected int FSendBufferSize;
	protected TElStringList FProtectedResources;
	protected obnorix.Base.ArrayList FIDPSingleSignOnServices;
	protected obnorix.Base.ArrayList FIDPSingleLogoutServices;
	protected obnorix.Base.ArrayList FIDPArtifactResolutionServices;
	protected obnorix.Base.ArrayList FIDPAttributeQueryServices;
	protected String FACS;
	protected String FLogoutPage;
	protected String FRedirectOnLogoutPage;
	protected byte[] FIDPSourceID;
	protected String FArtifact;
	protected byte[] FSourceID;
	protected String FRequestedPath;
	protected boolean FAutoIDPSourceID;
	protected boolean FRedirectToSuppliedResource;
	protected TElStringList FIDPNameIDFormats;
	protected int FIDPNameIDFormatIndex;
	protected String FIDPPreferredNameIDFormat;
	protected short FPreferredIDPToSPBinding;
	protected short FACSBindings;
	protected String FRequireAuthnContextClass;
	protected boolean FSignAuthnRequests;
	protected boolean FSignLogoutRequests;
	protected boolean FSignArtifactResolveRequests;
	protected boolean FWantAssertionsSigned;
	protected boolean FIDPAllowCreateIdentifier;
	protected boolean FOwnMetadata;
	protected boolean FOwnLists;
	protected boolean FCacheMetadata;
	protected boolean FUseZeroIndexForDefaultServices;
	protected String FCurrentRequestBody;
	
	
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array as an out parameter; the field is read back so it
		// ends up null after the free.
		Object[] tempObject = new Object[] { FHTTPSServer };
		SBUtils.freeAndNil(tempObject);
		FHTTPSServer = (obnorix.HTTP.Server.TElHTTPSServer) tempObject[0];
		
		tempObject = new Object[] { FData };
		SBUtils.freeAndNil(tempObject);
		FData = (TElMemoryStream) tempObject[0];
		
		tempObject = new Object[] { FResponse };
		SBUtils.freeAndNil(tempObject);
		FResponse = (TElMemoryStream) tempObject[0];
		
		tempObject = new Object[] { FProtectedResources };
		SBUtils.freeAndNil(tempObject);
		FProtectedResources = (TElStringList) tempObject[0];
		
		tempObject = new Object[] { FIDPNameIDFormats };
		SBUtils.freeAndNil(tempObject);
		FIDPNameIDFormats = (TElStringList) tempObject[0];
		
		// Metadata is freed only when this provider owns it. Metadata supplied from outside with
		// FOwnMetadata false stays with the caller.
		if ( FMetadata != null && FOwnMetadata)
		{
			tempObject = new Object[] { FMetadata };
			SBUtils.freeAndNil(tempObject);
			FMetadata = (TElSAMLMetadata) tempObject[0];
		}
		
		// Each string goes through releaseString the same way and is read back into its field.
		String[] tempString = new String[1];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FURL;
		SBUtils.releaseString(tempString);
		FURL = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FACS;
		SBUtils.releaseString(tempString);
		FACS = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FSLS;
		SBUtils.releaseString(tempString);
		FSLS = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FARS;
		SBUtils.releaseString(tempString);
		FARS = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FLogoutPage;
		SBUtils.releaseString(tempString);
		FLogoutPage = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FSessionCookieName;
		SBUtils.releaseString(tempString);
		FSessionCookieName = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FSAMLSessionCookieName;
		SBUtils.releaseString(tempString);
		FSAMLSessionCookieName = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FRequireAuthnContextClass;
		SBUtils.releaseString(tempString);
		FRequireAuthnContextClass = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FArtifact;
		SBUtils.releaseString(tempString);
		FArtifact = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FIDPPreferredNameIDFormat;
		SBUtils.releaseString(tempString);
		FIDPPreferredNameIDFormat = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FRequestedPath;
		SBUtils.releaseString(tempString);
		FRequestedPath = tempString[0];
		
		byte[][] tempByteArray = new byte[1][];
		ArrayHelper.initByteArrays(tempByteArray, 0);
		tempByteArray[0] = FIDPSourceID;
		SBUtils.releaseArray(tempByteArray);
		FIDPSourceID = tempByteArray[0];
		
		ArrayHelper.initByteArrays(tempByteArray, 0);
		tempByteArray[0] = FSourceID;
		SBUtils.releaseArray(tempByteArray);
		FSourceID = tempByteArray[0];
		
		// Owned lists hold endpoint objects, so freeList has to run before the lists themselves
		// are freed below; otherwise the endpoints would be lost without being released. When
		// FOwnLists is false only the list containers are freed and the endpoints are left to
		// whoever supplied them.
		if (FOwnLists)
		{
			SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
			SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
			SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
			SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
		}
		
		tempObject = new Object[] { FIDPSingleSignOnServices };
		SBUtils.freeAndNil(tempObject);
		FIDPSingleSignOnServices = (obnorix.Base.ArrayList) tempObject[0];
		
		tempObject = new Object[] { FIDPSingleLogoutServices };
		SBUtils.freeAndNil(tempObject);
		FIDPSingleLogoutServices = (obnorix.Base.ArrayList) tempObject[0];
		
		tempObject = new Object[] { FIDPArtifactResolutionServices };
		SBUtils.freeAndNil(tempObject);
		FIDPArtifactResolutionServices = (obnorix.Base.ArrayList) tempObject[0];
		
		tempObject = new Object[] { FIDPAttributeQueryServices };
		SBUtils.freeAndNil(tempObject);
		FIDPAttributeQueryServices = (obnorix.Base.ArrayList) tempObject[0];
		
		tempObject = new Object[] { FIDPSigningKey };
		SBUtils.freeAndNil(tempObject);
		FIDPSigningKey = (TElPublicKeyMaterial) tempObject[0];
		
		tempObject = new Object[] { FIDPSigningCertificate };
		SBUtils.freeAndNil(tempObject);
		FIDPSigningCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FIDPEncryptionCertificate };
		SBUtils.freeAndNil(tempObject);
		FIDPEncryptionCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FIDPMetaSigningCertificate };
		SBUtils.freeAndNil(tempObject);
		FIDPMetaSigningCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FSigningCertificate };
		SBUtils.freeAndNil(tempObject);
		FSigningCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FEncryptionCertificate };
		SBUtils.freeAndNil(tempObject);
		FEncryptionCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FMetaSigningCertificate };
		SBUtils.freeAndNil(tempObject);
		FMetaSigningCertificate = (TElX509Certificate) tempObject[0];
		
		// The base destructor runs last because this method has already released base fields such
		// as FURL, FSLS and FSigningCertificate, and they must still be in place when that
		// happens.
		super.Destroy();
	}
	
	public TElSAMLServiceProvider() {
		try {
		
		FHTTPSServer = new obnorix.HTTP.Server.TElHTTPSServer();
		// With this set to false, the server does not send an automatic forbidden response.
		FHTTPSServer.setSendForbiddenAuto(false);
		// The send buffer is 1048576 bytes, which is 1 MiB.
		FSendBufferSize = 1048576;
		FServerName = "ObnoRix SAML SP";
		
		// The parameter type arrays must match the handler method signatures exactly, because each
		// handler is found by name and these types. A mismatch breaks the lookup for that event.
		Class[] arrE = new Class[3];
		arrE[0] = DestructibleObject.class;
		arrE[1] = obnorix.HTTP.Server.TElHTTPServerRequestParams.class;
		arrE[2] = TSBBoolean.class;
		FHTTPSServer.setOnRequestHeadersReceived(new obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", arrE));
		
		arrE = new Class[2];
		arrE[0] = DestructibleObject.class;
		// "[B" is the JVM name of byte[].
		arrE[1] = Class.forName("[B");
		FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", arrE));
		
		arrE = new Class[2];
		arrE[0] = DestructibleObject.class;
		arrE[1] = obnorix.HTTP.Server.TElHTTPServerRequestParams.class;
		FHTTPSServer.setOnRequestBodyReceived(new obnorix.HTTP.Server.TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", arrE));
		
		arrE = new Class[2];
		arrE[0] = DestructibleObject.class;
		arrE[1] = Class.forName("[B");
		FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", arrE));
		
		arrE = new Class[4];
		arrE[0] = DestructibleObject.class;
		arrE[1] = Class.forName("[B");
		arrE[2] = int.class;
		arrE[3] = TSBInteger.class;
		FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", arrE));
		
		arrE = new Class[1];
		arrE[0] = DestructibleObject.class;
		FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", arrE));
		
		arrE = new Class[4];
		arrE[0] = DestructibleObject.class;
		arrE[1] = int.class;
		arrE[2] = boolean.class;
		arrE[3] = boolean.class;
		FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", arrE));
		
		arrE = new Class[2];
		arrE[0] = DestructibleObject.class;
		arrE[1] = TSBCloseReason.class;
		FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", arrE));
		
		// SSL mode off means the embedded server serves plain HTTP by default.
		FHTTPSServer.setSSLMode(false);
		
		FProtectedResources = new TElStringList();
		
		FIDPSingleSignOnServices = new obnorix.Base.ArrayList();
		FIDPSingleLogoutServices = new obnorix.Base.ArrayList();
		FIDPArtifactResolutionServices = new obnorix.Base.ArrayList();
		FIDPAttributeQueryServices = new obnorix.Base.ArrayList();
		FACS = "/sp/AssertionConsumerService";
		FSLS = "/sp/SingleLogoutService";
		FARS = "/sp/ArtifactResolutionService";
		FLogoutPage = "/sp/logout";
		FMetadataURL = "/sp/metadata";
		FRedirectOnLogoutPage = SBStrUtils.EmptyString;
		FIDPSourceID = SBUtils.emptyArray();
		FArtifact = SBStrUtils.EmptyString;
		FSourceID = SBUtils.emptyArray();
		FRequestedPath = SBStrUtils.EmptyString;
		FAutoIDPSourceID = true;
		FRedirectToSuppliedResource = true;
		FURL = SBStrUtils.EmptyString;
		
		FSessionCookieName = "SBBSESSION";
		FSAMLSessionCookieName = "SBBSAMLSESSION";
		FIDPNameIDFormats = new TElStringList();
		// The format list, its index of 0 and the preferred format all start as transient, so
		// chooseNameIDFormat picks the same value before any configuration.
		FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		FIDPNameIDFormatIndex = 0;
		FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		FPreferredIDPToSPBinding = 16;
		FAccessLevel = TSBSAMLAccessLevel.salDomain;
		FSessionTTL = 7200000;
		FMaxIssueInstantTimeDiff = 30000;
		FSLSBindings = 56;
		FACSBindings = 56;
		FARSBindings = 2;
		FRequireAuthnContextClass = SBStrUtils.EmptyString;
		FSignMetadata = false;
		FSignAuthnRequests = false;
		FSignLogoutRequests = false;
		FSignArtifactResolveRequests = false;
		FWantAssertionsSigned = false;
		FIDPAllowCreateIdentifier = true;
		FOwnMetadata = false;
		// The endpoint lists are created here, so by default this provider owns them and Destroy
		// frees their contents.
		FOwnLists = true;
		FCacheMetadata = true;
		FUseZeroIndexForDefaultServices = false;
		FCurrentRequestBody = "";
		
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	/**
	 * The endpoint is appended with no duplicate or null check. The returned value is the result
	 * of the list's add.
	 */
	public final int addIDPArtifactResolutionService(obnorix.SAML.TElSAMLEndpoint endpoint)
	{
		return FIDPArtifactResolutionServices.add(endpoint);
	}
	
	public final int addIDPAttributeQueryService(obnorix.SAML.TElSAMLEndpoint endpoint)
	{
		return FIDPAttributeQueryServices.add(endpoint);
	}
	
	public final int addIDPSingleLogoutService(obnorix.SAML.TElSAMLEndpoint endpoint)
	{
		return FIDPSingleLogoutServices.add(endpoint);
	}
	
	public final int addIDPSingleSignOnService(obnorix.SAML.TElSAMLEndpoint endpoint)
	{
		return FIDPSingleSignOnServices.add(endpoint);
	}
	
	/**
	 * The source ID is derived from FIDPEntityID only when automatic mode is on and no ID is set
	 * yet. An ID that was set explicitly or computed earlier is never overwritten here.
	 */
	public final void calculateIDPSourceID()
	{
		if ((FAutoIDPSourceID) && (FIDPSourceID == null || FIDPSourceID.length == 0))
		{
			FIDPSourceID = SBXMLSAMLCommon.calculateSourceID(FIDPEntityID);
		}
		
		TElDumper dumper = null;
		
		// A level ordinal of 0 turns dumping off. Logging only happens when a dumper is installed
		// and enabled.
		if ((dumper = SBDumper.Dumper) != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID"
				, "FIDPSourceID:");
			dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID"
				, FIDPSourceID, 0, (FIDPSourceID != null ? FIDPSourceID.length : 0));
		}
	}
	
	/**
	 * FCurrentSession must be set before calling this method, because it is dereferenced
	 * unconditionally.
	 */
	public final void changeSessionStage(TSBSAMLSPStage stage)
	{
		TElDumper dumper = null;
		
		if ((dumper = SBDumper.Dumper) != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempString = new String[1];
			
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concat("Stage: ", SBStrUtils.intToStr(stage.fpcOrdinal()), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChangeSessionStage"
				, tempString[0]);
		}
		
		// The stage is stored before the event fires, so the handler already sees the new stage on
		// the session.
		FCurrentSession.setStage(stage);
		
		// The event is invoked only when a handler is assigned.
		if (FOnChangeSessionStage.method.b != null)
		{
			FOnChangeSessionStage.invoke(this, FCurrentSession, stage);
		}
	}
	
	/**
	 * The default format comes from the configured list at FIDPNameIDFormatIndex. When the list is
	 * empty or the index is negative, it falls back to the transient format.
	 */
	public final void chooseNameIDFormat(TElSAMLNameIDPolicyElement nameIDPolicy)
	{
		if (FIDPNameIDFormats.getCount() > 0 && FIDPNameIDFormatIndex >= 0)
		{
			nameIDPolicy.setFormat(FIDPNameIDFormats.getString(FIDPNameIDFormatIndex));
		}
		else
		{
			nameIDPolicy.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		}
		
		// The handler runs after the default format is applied, so it can override the format or
		// any other policy field.
		if (FOnChooseNameIDPolicy.method.b != null)
		{
			FOnChooseNameIDPolicy.invoke(this, FCurrentSession, nameIDPolicy);
		}
		
		TElDumper dumper = null;
		
		// Logging happens after the handler runs, so the dumped values are the ones that were
		// finally chosen.
		if ((dumper = SBDumper.Dumper) != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempString = new String[1];
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			
			ArrayHelper.concat("NameIDPolicy Format: ", nameIDPolicy.getFormat(), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat"
				, tempString[0]);
			
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concat("NameIDPolicy SPNameQualifier: ", nameIDPolicy.getSPNameQualifier(), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat"
				, tempString[0]);
			
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concat("NameIDPolicy AllowCreate: ", SBUtils.sbBoolToStr(nameIDPolicy.getAllowCreate()), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat"
				, tempString[0]);
			
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concat("NameIDPolicy UseAllowCreate: ", SBUtils.sbBoolToStr(nameIDPolicy.getUseAllowCreate()), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat"
				, tempString[0]);
		}
	}
	
	
}
