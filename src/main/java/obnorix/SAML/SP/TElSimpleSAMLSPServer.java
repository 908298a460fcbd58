/*
 * Runs a SAML service provider on top of TElSimpleSAMLServer. Almost every setting lives in a
 * TElSAMLServiceProvider that createProviderConfig builds and that sits in the inherited
 * FProviderConfig, so most accessors here just cast that field and forward. IdP metadata is read
 * into FMetadata, with a signature handler attached when a metadata signing certificate is set. SP
 * metadata is parsed into a temporary object, passed to the provider and freed. Each protocol
 * entry point builds a throwaway session thread for one connection id, takes its transport as the
 * provider, makes one call and frees the thread. Event handlers are stored and handed out as deep
 * copies.
 */
package obnorix.SAML.SP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSimpleSAMLServer;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLResourceCloseEvent;
import obnorix.SAML.TSBSAMLResourceOpenEvent;
import obnorix.SAML.TSBSAMLResourceReadEvent;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLResourceWriteEvent;
import obnorix.SAML.TSBSAMLResponderErrorEvent;

/**
 * Every cast of FProviderConfig, and of a session thread's transport, to TElSAMLServiceProvider
 * assumes the object really has that type. A subclass that overrides createProviderConfig,
 * createSessionThread or the thread's createTransport to return something else makes these casts
 * throw ClassCastException.
 */
public class TElSimpleSAMLSPServer extends TElSimpleSAMLServer 
{
  /**
   * Returned as is by getSPMetadata. Java leaves it null until something assigns it.
   */
  protected TElSAMLMetadata FSPMetadata;
  /**
   * Target of the provider's metadata-prepared event, which createProviderConfig binds by this
   * method's name and parameter classes. Renaming it or changing its parameters breaks that
   * binding. It raises the event again with this server as sender instead of the provider. Valid
   * is the same TSBBoolean object the provider passed, so a change the handler makes to it is
   * visible to the code that raised the event.
   */
  public final void handleMetadataPrepared(  DestructibleObject Sender, TElSAMLMetadata Metadata, TSBBoolean Valid) 
  {
    // Nothing is raised when no handler method is assigned, so an unhandled event leaves Valid as
    // the provider set it.
    if (FOnMetadataPrepared.method.method != null)
     {
      FOnMetadataPrepared.invoke(this, Metadata, Valid);
    }
  }

  /**
   * Handler slots are created when the server is built. The setters copy into them instead of
   * replacing the reference, so each slot stays non-null for the life of the server. The accessors
   * for the before-HTTPS-client-use and responder-error events go through the base class, not
   * through the fields declared for them here.
   */
  protected TSBSAMLResourceRequestedEvent FOnResourceRequested = new TSBSAMLResourceRequestedEvent();
  protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
  protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
  protected TSBSAMLResourceWriteEvent FOnResourceWrite = new TSBSAMLResourceWriteEvent();
  protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
  protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
  protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
  protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
  protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
  protected TSBSAMLSPAssertionReceivedEvent FOnAssertionReceived = new TSBSAMLSPAssertionReceivedEvent();
  protected TSBSAMLSPAuthnRequestPreparedEvent FOnAuthnRequestPrepared = new TSBSAMLSPAuthnRequestPreparedEvent();
  protected TSBSAMLSPLogoutRequestPreparedEvent FOnLogoutRequestPrepared = new TSBSAMLSPLogoutRequestPreparedEvent();
  protected TSBSAMLSPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLSPLogoutCompletedEvent();
  protected TSBSAMLSPLogoutResponseReceivedEvent FOnLogoutResponseReceived = new TSBSAMLSPLogoutResponseReceivedEvent();
  /**
   * Opens FileName with mode "r" and passes the stream to the stream overload. The stream is freed
   * in finally, so the file is released whether parsing succeeds or throws, and any exception
   * still reaches the caller.
   */
  public final void loadIDPMetadata(String FileName) 
  {
    TElFileStream fs = new TElFileStream(FileName, "r", false);
    try 
    {
      loadIDPMetadata(fs);
    }
     finally 
    {
      // freeAndNil takes a one-element array so it can change the slot. Copying o[0] back moves
      // whatever it left there into the local.
      Object[] o = {fs};
      SBUtils.freeAndNil(o);
      fs = ((TElFileStream) (o[0]));
    }
  }

  /**
   * Uses the same open, delegate and free steps as the IdP file overload, but for this provider's
   * own metadata.
   */
  public final void loadSPMetadata(String FileName) 
  {
    TElFileStream fs = new TElFileStream(FileName, "r", false);
    try 
    {
      loadSPMetadata(fs);
    }
     finally 
    {
      Object[] o = {fs};
      SBUtils.freeAndNil(o);
      fs = ((TElFileStream) (o[0]));
    }
  }

  /**
   * Replaces FMetadata with a new metadata object before parsing, so the previous reference is
   * dropped even if loading then fails. On any failure FMetadata is freed, set to whatever
   * freeAndNil leaves in the slot, and the original exception is rethrown unchanged.
   */
  public final void loadIDPMetadata(TElStream Stream) 
  {
    FMetadata = new TElSAMLMetadata(true);
    try 
    {
      // The certificate getter is called twice, once to test and once to assign. The handler
      // therefore gets whatever the provider returns on the second call.
      if (((TElSAMLServiceProvider)this.FProviderConfig).getIDPMetaSigningCertificate() != null)
       {
        FMetadata.setHandler(new TElSAMLSignatureHandler());
        ((TElSAMLSignatureHandler) (FMetadata.getHandler())).setCertificate(((TElSAMLServiceProvider)this.FProviderConfig).getIDPMetaSigningCertificate());
      }
      // Parsing runs only after the optional handler is attached. Moving this line above the
      // handler setup would load the document before the certificate is in place.
      FMetadata.loadFromStream(Stream);
    }
     catch (java.lang.Throwable ee) 
    {
      // Freeing here keeps a partly loaded metadata object out of FMetadata. After a failed load,
      // callers see the cleared value, not partial data.
      Object[] o = {FMetadata};
      SBUtils.freeAndNil(o);
      FMetadata = ((TElSAMLMetadata) (o[0]));
      throw ee;
    }
  }

  /**
   * Parses into a local metadata object and passes it to configureFromSPMetadata on the provider.
   * The local object is freed in finally whether parsing or configuration throws, so nothing in
   * this class keeps it beyond the call, and FSPMetadata is not assigned.
   */
  public final void loadSPMetadata(TElStream Stream) 
  {
    TElSAMLMetadata mt = new TElSAMLMetadata(true);
    try 
    {
      mt.loadFromStream(Stream);
      ((TElSAMLServiceProvider)this.FProviderConfig).configureFromSPMetadata(mt);
    }
     finally 
    {
      Object[] o = {mt};
      SBUtils.freeAndNil(o);
      mt = ((TElSAMLMetadata) (o[0]));
    }
  }

  /**
   * Fills in the provider defaults. The four service paths all sit under /sp/, and the send buffer
   * is 1048576 bytes (1024 × 1024). Both source IDs start as empty arrays with AutoIDPSourceID on,
   * and every signing and signed-assertion flag starts off. The assertion consumer service accepts
   * 8 | 16 | 32, which is 56, and the preferred IdP-to-SP binding 16 is one of those bits. Callers
   * change any of these through the setters after construction.
   */
  public TElSimpleSAMLSPServer() 
  {
    // The lines that follow use FProviderConfig at once, so the base constructor must already have
    // set it to a TElSAMLServiceProvider, or the first cast fails.
    super();
    ((TElSAMLServiceProvider)this.FProviderConfig).setAssertionConsumerService("/sp/AssertionConsumerService");
    ((TElSAMLServiceProvider)this.FProviderConfig).setSingleLogoutService("/sp/SingleLogoutService");
    ((TElSAMLServiceProvider)this.FProviderConfig).setArtifactResolutionService("/sp/ArtifactResolutionService");
    ((TElSAMLServiceProvider)this.FProviderConfig).setLogoutPage("/sp/logout");
    ((TElSAMLServiceProvider)this.FProviderConfig).setSendBufferSize(1048576);
    ((TElSAMLServiceProvider)this.FProviderConfig).setServerName("ObnoRix SAML SP");
    ((TElSAMLServiceProvider)this.FProviderConfig).setRedirectOnLogoutPage(SBStrUtils.EmptyString);
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPSourceID(SBUtils.emptyArray());
    ((TElSAMLServiceProvider)this.FProviderConfig).setSourceID(SBUtils.emptyArray());
    ((TElSAMLServiceProvider)this.FProviderConfig).setAutoIDPSourceID(true);
    ((TElSAMLServiceProvider)this.FProviderConfig).setRedirectToSuppliedResource(true);
    ((TElSAMLServiceProvider)this.FProviderConfig).setPreferredIDPToSPBinding((short) 16);
    ((TElSAMLServiceProvider)this.FProviderConfig).setAssertionConsumerServiceBindings((short) (8 | 16 | 32));
    ((TElSAMLServiceProvider)this.FProviderConfig).setRequireAuthnContextClass(SBStrUtils.EmptyString);
    ((TElSAMLServiceProvider)this.FProviderConfig).setSignAuthnRequests(false);
    ((TElSAMLServiceProvider)this.FProviderConfig).setSignLogoutRequests(false);
    ((TElSAMLServiceProvider)this.FProviderConfig).setSignArtifactResolveRequests(false);
    ((TElSAMLServiceProvider)this.FProviderConfig).setWantAssertionsSigned(false);
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPAllowCreateIdentifier(true);
    ((TElSAMLServiceProvider)this.FProviderConfig).setUseZeroIndexForDefaultServices(false);
  }


  /**
   * Adds no teardown of its own and leaves all cleanup to the base class.
   */
  @Override
  public void Destroy() 
  {
    super.Destroy();
  }

  /**
   * Each add method passes Value straight to the provider and returns the provider's int
   * unchanged. The matching remove, get and count methods work on the same provider lists.
   */
  public final int addIDPArtifactResolutionService(TElSAMLEndpoint Value) 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).addIDPArtifactResolutionService(Value);
    return Result;
  }

  public final int addIDPAttributeQueryService(TElSAMLEndpoint Value) 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).addIDPAttributeQueryService(Value);
    return Result;
  }

  public final int addIDPSingleLogoutService(TElSAMLEndpoint Value) 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).addIDPSingleLogoutService(Value);
    return Result;
  }

  public final int addIDPSingleSignOnService(TElSAMLEndpoint Value) 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).addIDPSingleSignOnService(Value);
    return Result;
  }

  /**
   * Builds the provider and binds its metadata-prepared event to handleMetadataPrepared on this
   * server. The binding uses the method name plus the classes DestructibleObject, TElSAMLMetadata
   * and TSBBoolean, and these must stay in step with that method's exact signature.
   */
  @Override
  public TElSAMLBaseProvider createProviderConfig() 
  {
    TElSAMLBaseProvider Result;
    Result = new TElSAMLServiceProvider();
    ((TElSAMLServiceProvider) (Result)).setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this, "handleMetadataPrepared", new Class[] {DestructibleObject.class, TElSAMLMetadata.class, TSBBoolean.class}));
    return Result;
  }

  /**
   * The initiate and process methods cast this result to TElSimpleSAMLSPServerSessionThread inside
   * their inner try. An override that returns another type therefore fails with
   * ClassCastException, and that exception goes to handleException before any SAML work is done.
   */
  @Override
  public TElTCPServerClientThread createSessionThread() 
  {
    TElTCPServerClientThread Result;
    Result = new TElSimpleSAMLSPServerSessionThread();
    return Result;
  }

  /**
   * getAssertionConsumerService calls this method, so both names always return the same provider
   * value.
   */
  public final String getACS() 
  {
    String Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getAssertionConsumerService();
    return Result;
  }

  /**
   * Returns the binding bit set, which defaults to 56 (8 | 16 | 32) from the constructor.
   * getAssertionConsumerServiceBindings is an alias for it.
   */
  public final short getACSBindings() 
  {
    short Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getAssertionConsumerServiceBindings();
    return Result;
  }

  public final String getAssertionConsumerService() 
  {
    String Result;
    Result = this.getACS();
    return Result;
  }

  public final short getAssertionConsumerServiceBindings() 
  {
    short Result;
    Result = this.getACSBindings();
    return Result;
  }

  public final TElSAMLCustomOneTimeUseCache getAssertionsOneTimeUseCache() 
  {
    TElSAMLCustomOneTimeUseCache Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getAssertionsOneTimeUseCache();
    return Result;
  }

  public final boolean getAutoIDPSourceID() 
  {
    boolean Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getAutoIDPSourceID();
    return Result;
  }

  public final boolean getIDPAllowCreateIdentifier() 
  {
    boolean Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPAllowCreateIdentifier();
    return Result;
  }

  /**
   * Index is passed to the provider's plural-named getter without any check here.
   * getIDPArtifactResolutionServices below just calls this method.
   */
  public final TElSAMLEndpoint getIDPArtifactResolutionService(int Index) 
  {
    TElSAMLEndpoint Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPArtifactResolutionServices(Index);
    return Result;
  }

  public final int getIDPArtifactResolutionServiceCount() 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPArtifactResolutionServiceCount();
    return Result;
  }

  public final TElSAMLEndpoint getIDPArtifactResolutionServices(int Index) 
  {
    TElSAMLEndpoint Result;
    Result = this.getIDPArtifactResolutionService(Index);
    return Result;
  }

  /**
   * Index is passed through unchecked, like the artifact resolution getter. The plural form below
   * is an alias.
   */
  public final TElSAMLEndpoint getIDPAttributeQueryService(int Index) 
  {
    TElSAMLEndpoint Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPAttributeQueryServices(Index);
    return Result;
  }

  public final int getIDPAttributeQueryServiceCount() 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPAttributeQueryServiceCount();
    return Result;
  }

  public final TElSAMLEndpoint getIDPAttributeQueryServices(int Index) 
  {
    TElSAMLEndpoint Result;
    Result = this.getIDPAttributeQueryService(Index);
    return Result;
  }

  public final TElX509Certificate getIDPEncryptionCertificate() 
  {
    TElX509Certificate Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPEncryptionCertificate();
    return Result;
  }

  public final String getIDPEntityID() 
  {
    String Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPEntityID();
    return Result;
  }

  public final TElX509Certificate getIDPMetaSigningCertificate() 
  {
    TElX509Certificate Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPMetaSigningCertificate();
    return Result;
  }

  public final int getIDPNameIDFormatIndex() 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPNameIDFormatIndex();
    return Result;
  }

  public final TElStringList getIDPNameIDFormats() 
  {
    TElStringList Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPNameIDFormats();
    return Result;
  }

  public final String getIDPPreferredNameIDFormat() 
  {
    String Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPPreferredNameIDFormat();
    return Result;
  }

  public final TElX509Certificate getIDPSigningCertificate() 
  {
    TElX509Certificate Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPSigningCertificate();
    return Result;
  }

  public final TElPublicKeyMaterial getIDPSigningKey() 
  {
    TElPublicKeyMaterial Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPSigningKey();
    return Result;
  }

  /**
   * Index is passed through unchecked. getIDPSingleLogoutServices is an alias for this method.
   */
  public final TElSAMLEndpoint getIDPSingleLogoutService(int Index) 
  {
    TElSAMLEndpoint Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPSingleLogoutServices(Index);
    return Result;
  }

  public final int getIDPSingleLogoutServiceCount() 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPSingleLogoutServiceCount();
    return Result;
  }

  public final TElSAMLEndpoint getIDPSingleLogoutServices(int Index) 
  {
    TElSAMLEndpoint Result;
    Result = this.getIDPSingleLogoutService(Index);
    return Result;
  }

  /**
   * Index is passed through unchecked. getIDPSingleSignOnServices is an alias for this method.
   */
  public final TElSAMLEndpoint getIDPSingleSignOnService(int Index) 
  {
    TElSAMLEndpoint Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPSingleSignOnServices(Index);
    return Result;
  }

  public final int getIDPSingleSignOnServiceCount() 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPSingleSignOnServiceCount();
    return Result;
  }

  public final TElSAMLEndpoint getIDPSingleSignOnServices(int Index) 
  {
    TElSAMLEndpoint Result;
    Result = this.getIDPSingleSignOnService(Index);
    return Result;
  }

  /**
   * Starts as the empty array set in the constructor, with AutoIDPSourceID on.
   */
  public final byte[] getIDPSourceID() 
  {
    byte[] Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIDPSourceID();
    return Result;
  }

  public final String getIssuer() 
  {
    String Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getIssuer();
    return Result;
  }

  public final String getLogoutPage() 
  {
    String Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getLogoutPage();
    return Result;
  }

  /**
   * Reads the metadata through the provider, not through the FMetadata field that loadIDPMetadata
   * assigns on this server.
   */
  public final TElSAMLMetadata getMetadata() 
  {
    TElSAMLMetadata Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getMetadata();
    return Result;
  }

  /**
   * Returns a new event object filled by deep copy, so changing it does not alter the stored
   * handler. To install a change, pass the edited object to the matching setter.
   */
  public TSBSAMLSPAssertionReceivedEvent getOnAssertionReceived() 
  {
    TSBSAMLSPAssertionReceivedEvent Result = new TSBSAMLSPAssertionReceivedEvent();
    FOnAssertionReceived.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLSPAuthnRequestPreparedEvent getOnAuthnRequestPrepared() 
  {
    TSBSAMLSPAuthnRequestPreparedEvent Result = new TSBSAMLSPAuthnRequestPreparedEvent();
    FOnAuthnRequestPrepared.fpcDeepCopy(Result);
    return Result;
  }

  /**
   * Copies the handler held by the base class into a new object, so a change to the returned value
   * does not reach the server.
   */
  @Override
  public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse() 
  {
    TSBSAMLBeforeHTTPSClientUseEvent Result = new TSBSAMLBeforeHTTPSClientUseEvent();
    super.getOnBeforeHTTPSClientUse().fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLChangeSPSessionStageEvent getOnChangeSessionStage() 
  {
    TSBSAMLChangeSPSessionStageEvent Result = new TSBSAMLChangeSPSessionStageEvent();
    FOnChangeSessionStage.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataIDPDescriptor() 
  {
    TSBSAMLChooseMetadataDescriptorEvent Result = new TSBSAMLChooseMetadataDescriptorEvent();
    FOnChooseMetadataIDPDescriptor.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLChooseNameIDPolicyEvent getOnChooseNameIDPolicy() 
  {
    TSBSAMLChooseNameIDPolicyEvent Result = new TSBSAMLChooseNameIDPolicyEvent();
    FOnChooseNameIDPolicy.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLSPLogoutCompletedEvent getOnLogoutCompleted() 
  {
    TSBSAMLSPLogoutCompletedEvent Result = new TSBSAMLSPLogoutCompletedEvent();
    FOnLogoutCompleted.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLSPLogoutRequestPreparedEvent getOnLogoutRequestPrepared() 
  {
    TSBSAMLSPLogoutRequestPreparedEvent Result = new TSBSAMLSPLogoutRequestPreparedEvent();
    FOnLogoutRequestPrepared.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLSPLogoutResponseReceivedEvent getOnLogoutResponseReceived() 
  {
    TSBSAMLSPLogoutResponseReceivedEvent Result = new TSBSAMLSPLogoutResponseReceivedEvent();
    FOnLogoutResponseReceived.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLResourceCloseEvent getOnResourceClose() 
  {
    TSBSAMLResourceCloseEvent Result = new TSBSAMLResourceCloseEvent();
    FOnResourceClose.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLResourceOpenEvent getOnResourceOpen() 
  {
    TSBSAMLResourceOpenEvent Result = new TSBSAMLResourceOpenEvent();
    FOnResourceOpen.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLResourceReadEvent getOnResourceRead() 
  {
    TSBSAMLResourceReadEvent Result = new TSBSAMLResourceReadEvent();
    FOnResourceRead.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLResourceRequestedEvent getOnResourceRequested() 
  {
    TSBSAMLResourceRequestedEvent Result = new TSBSAMLResourceRequestedEvent();
    FOnResourceRequested.fpcDeepCopy(Result);
    return Result;
  }

  public TSBSAMLResourceWriteEvent getOnResourceWrite() 
  {
    TSBSAMLResourceWriteEvent Result = new TSBSAMLResourceWriteEvent();
    FOnResourceWrite.fpcDeepCopy(Result);
    return Result;
  }

  /**
   * Like the before-HTTPS-client-use getter, this deep-copies the handler kept by the base class.
   */
  @Override
  public TSBSAMLResponderErrorEvent getOnResponderError() 
  {
    TSBSAMLResponderErrorEvent Result = new TSBSAMLResponderErrorEvent();
    super.getOnResponderError().fpcDeepCopy(Result);
    return Result;
  }

  public final short getPreferredIDPToSPBinding() 
  {
    short Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getPreferredIDPToSPBinding();
    return Result;
  }

  public final TElStringList getProtectedResources() 
  {
    TElStringList Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getProtectedResources();
    return Result;
  }

  public final String getRedirectOnLogoutPage() 
  {
    String Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getRedirectOnLogoutPage();
    return Result;
  }

  public final boolean getRedirectToSuppliedResource() 
  {
    boolean Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getRedirectToSuppliedResource();
    return Result;
  }

  /**
   * Returns the field itself, not a copy, so a caller holds the same object this server holds.
   */
  public final TElSAMLMetadata getSPMetadata() 
  {
    TElSAMLMetadata Result;
    Result = FSPMetadata;
    return Result;
  }

  /**
   * Defaults to 1048576 bytes from the constructor.
   */
  public final int getSendBufferSize() 
  {
    int Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getSendBufferSize();
    return Result;
  }

  public final boolean getSignArtifactResolveRequests() 
  {
    boolean Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getSignArtifactResolveRequests();
    return Result;
  }

  public final boolean getSignAuthnRequests() 
  {
    boolean Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getSignAuthnRequests();
    return Result;
  }

  public final boolean getSignLogoutRequests() 
  {
    boolean Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getSignLogoutRequests();
    return Result;
  }

  public final byte[] getSourceID() 
  {
    byte[] Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getSourceID();
    return Result;
  }

  public final boolean getUseZeroIndexForDefaultServices() 
  {
    boolean Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getUseZeroIndexForDefaultServices();
    return Result;
  }

  public final boolean getWantAssertionsSigned() 
  {
    boolean Result;
    Result = ((TElSAMLServiceProvider)this.FProviderConfig).getWantAssertionsSigned();
    return Result;
  }

  /**
   * Runs one SP-initiated sign-on step for connection E through a throwaway session thread. The
   * thread gets this server as owner and E as its id, creates a transport that serves as the
   * provider, is set up, and then the provider's initiateAuth builds the outgoing message.
   * OutMessage must have at least one element. Its first slot is read before the call and
   * overwritten only when the call completes.
   */
  public final TSBSAMLRequestProcessingResult initiateAuth(long E, TSBString IDPServiceIndex, int NameIDFormat, String DesiredAssertionConsumerServiceName, String RelayState, byte[][] OutMessage, TSBBoolean ConsumerIsMobile) 
  {
    TSBSAMLRequestProcessingResult Result = null;
    // This default is what the caller gets if the provider call never completes.
    Result = TSBSAMLRequestProcessingResult.srprUnknown;
    // A new thread object is made for each call, so nothing from an earlier call's thread is
    // reused here.
    TElTCPServerClientThread t = createSessionThread();
    try 
    {
      // These two calls sit outside the inner try. An exception from either skips handleException
      // and propagates once the finally has freed the thread.
      t.setOwner(this);
      t.setConnectionId(E);
      try 
      {
        // createTransport runs before setup. The transport is cast to TElSAMLServiceProvider
        // below, so the session thread must build it as one.
        TElTransportControlBase tr = ((TElSimpleSAMLSPServerSessionThread) (t)).createTransport();
        ((TElSimpleSAMLSPServerSessionThread) (t)).setup();
        // the output buffer is passed through a temporary holder and copied back
        byte[][] msg = new byte[1][];
        ArrayHelper.initArray(msg, 0);
        // The holder starts with the caller's current value so the provider receives it. If the
        // provider call throws, the copy back is skipped and OutMessage[0] keeps this original
        // value.
        msg[0] = OutMessage[0];
        Result = ((TElSAMLServiceProvider) (tr)).initiateAuth(IDPServiceIndex, NameIDFormat, DesiredAssertionConsumerServiceName, RelayState, msg, ConsumerIsMobile);
        OutMessage[0] = msg[0];
      }
       catch (java.lang.Exception ee) 
      {
        // When handleException returns normally, Result is still srprUnknown, because Result is
        // only assigned when the provider call completes.
        handleException(ee);
      }

    }
     finally 
    {
      // Freed in finally, so the thread is released on every path, including when handleException
      // throws.
      Object[] o = {t};
      SBUtils.freeAndNil(o);
      t = ((TElTCPServerClientThread) (o[0]));
    }
    return Result;
  }

  /**
   * Follows the same per-call thread pattern as initiateAuth. IDPSLOIndex, NameIDFormat,
   * SessionIndex and RelayState go straight to the provider's initiateLogout. OutMessage follows
   * the same copy-in and copy-back rule, and the result falls back to srprUnknown the same way.
   */
  public final TSBSAMLRequestProcessingResult initiateLogout(long E, TSBString IDPSLOIndex, int NameIDFormat, String DesiredAssertionConsumerServiceName, String SessionIndex, String RelayState, byte[][] OutMessage, TSBBoolean ConsumerIsMobile) 
  {
    TSBSAMLRequestProcessingResult Result = null;
    Result = TSBSAMLRequestProcessingResult.srprUnknown;
    TElTCPServerClientThread t = createSessionThread();
    try 
    {
      t.setOwner(this);
      t.setConnectionId(E);
      try 
      {
        TElTransportControlBase tr = ((TElSimpleSAMLSPServerSessionThread) (t)).createTransport();
        ((TElSimpleSAMLSPServerSessionThread) (t)).setup();
        byte[][] msg = new byte[1][];
        ArrayHelper.initArray(msg, 0);
        // As in initiateAuth, OutMessage[0] is left unchanged if the provider call throws.
        msg[0] = OutMessage[0];
        Result = ((TElSAMLServiceProvider) (tr)).initiateLogout(IDPSLOIndex, NameIDFormat, DesiredAssertionConsumerServiceName, SessionIndex, RelayState, msg, ConsumerIsMobile);
        OutMessage[0] = msg[0];
      }
       catch (java.lang.Exception ee) 
      {
        handleException(ee);
      }

    }
     finally 
    {
      Object[] o = {t};
      SBUtils.freeAndNil(o);
      t = ((TElTCPServerClientThread) (o[0]));
    }
    return Result;
  }

  /**
   * Follows the same per-call thread pattern and hands AssertionRef and the received Value to the
   * provider's processAssertion. Any reply comes back through Response[0], so Response needs at
   * least one element. If an exception is handled, the caller gets srprUnknown and Response[0]
   * keeps its old value.
   */
  public final TSBSAMLRequestProcessingResult processAssertion(long E, TSBString AssertionRef, byte[] Value, byte[][] Response, TSBBoolean ConsumerIsMobile) 
  {
    TSBSAMLRequestProcessingResult Result = null;
    Result = TSBSAMLRequestProcessingResult.srprUnknown;
    TElTCPServerClientThread t = createSessionThread();
    try 
    {
      t.setOwner(this);
      t.setConnectionId(E);
      try 
      {
        TElTransportControlBase tr = ((TElSimpleSAMLSPServerSessionThread) (t)).createTransport();
        ((TElSimpleSAMLSPServerSessionThread) (t)).setup();
        byte[][] resp = new byte[1][];
        ArrayHelper.initArray(resp, 0);
        // Seeds the holder with the caller's current reply slot, so a failed call leaves
        // Response[0] as it was.
        resp[0] = Response[0];
        Result = ((TElSAMLServiceProvider) (tr)).processAssertion(AssertionRef, Value, resp, ConsumerIsMobile);
        Response[0] = resp[0];
      }
       catch (java.lang.Exception ee) 
      {
        handleException(ee);
      }

    }
     finally 
    {
      Object[] o = {t};
      SBUtils.freeAndNil(o);
      t = ((TElTCPServerClientThread) (o[0]));
    }
    return Result;
  }

  /**
   * Follows the same per-call pattern but has no out parameter: the bytes the provider returns are
   * the result. If an exception is handled, the caller gets the zero-length array created here. An
   * empty result can therefore mean either no output or a handled failure.
   */
  public final byte[] processGenericRequest(long connectionId, byte[] value) 
  {
    byte[] result = new byte[0];
    TElTCPServerClientThread t = createSessionThread();
    try 
    {
      t.setOwner(this);
      t.setConnectionId(connectionId);
      try 
      {
        TElTransportControlBase tr = ((TElSimpleSAMLSPServerSessionThread) (t)).createTransport();
        ((TElSimpleSAMLSPServerSessionThread) (t)).setup();
        result = ((TElSAMLServiceProvider) (tr)).processGenericRequest(value);
      }
       catch (java.lang.Exception ee) 
      {
        handleException(ee);
      }

    }
     finally 
    {
      Object[] o = {t};
      SBUtils.freeAndNil(o);
      t = ((TElTCPServerClientThread) (o[0]));
    }
    return result;
  }

  /**
   * Handles an incoming logout message. Query and Value go to the provider's processLogoutRequest,
   * and its reply is copied into Response[0]. The result and Response follow the same fallback
   * rules as processAssertion.
   */
  public final TSBSAMLRequestProcessingResult processLogoutRequest(long E, TSBString Query, byte[] Value, byte[][] Response, TSBBoolean ConsumerIsMobile) 
  {
    TSBSAMLRequestProcessingResult Result = null;
    Result = TSBSAMLRequestProcessingResult.srprUnknown;
    TElTCPServerClientThread t = createSessionThread();
    try 
    {
      t.setOwner(this);
      t.setConnectionId(E);
      try 
      {
        TElTransportControlBase tr = ((TElSimpleSAMLSPServerSessionThread) (t)).createTransport();
        ((TElSimpleSAMLSPServerSessionThread) (t)).setup();
        byte[][] resp = new byte[1][];
        ArrayHelper.initArray(resp, 0);
        // Seeds the holder with the caller's current slot, so Response[0] is left unchanged when
        // the provider call throws.
        resp[0] = Response[0];
        Result = ((TElSAMLServiceProvider) (tr)).processLogoutRequest(Query, Value, resp, ConsumerIsMobile);
        Response[0] = resp[0];
      }
       catch (java.lang.Exception ee) 
      {
        handleException(ee);
      }

    }
     finally 
    {
      Object[] o = {t};
      SBUtils.freeAndNil(o);
      t = ((TElTCPServerClientThread) (o[0]));
    }
    return Result;
  }

  /**
   * Index goes straight to the provider, and no check is made here. The remove methods that follow
   * work the same way on the other IdP endpoint lists.
   */
  public final void removeIDPArtifactResolutionService(int Index) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).removeIDPArtifactResolutionService(Index);
  }

  public final void removeIDPAttributeQueryService(int Index) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).removeIDPAttributeQueryService(Index);
  }

  public final void removeIDPSingleLogoutService(int Index) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).removeIDPSingleLogoutService(Index);
  }

  public final void removeIDPSingleSignOnService(int Index) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).removeIDPSingleSignOnService(Index);
  }

  /**
   * Turns a false return from the provider into an EElSAMLSPError with code 749570, so callers
   * only need to handle exceptions. Anything already written to Stream before the failure is not
   * undone here.
   */
  @Override
  public void saveMetadata(TElStream Stream) 
  {
    if (!((TElSAMLServiceProvider)this.FProviderConfig).saveMetadata(Stream))
     throw new EElSAMLSPError(749570,"Failed to save the SP metadata");
  }

  /**
   * setAssertionConsumerService calls this method, so both names change the same provider value.
   */
  public final void setACS(String Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setAssertionConsumerService(Value);
  }

  /**
   * Value is a bit set, and the constructor default is 8 | 16 | 32, which is 56.
   */
  public final void setACSBindings(short Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setAssertionConsumerServiceBindings(Value);
  }

  public final void setAssertionConsumerService(String Value) 
  {
    this.setACS(Value);
  }

  public final void setAssertionConsumerServiceBindings(short Value) 
  {
    this.setACSBindings(Value);
  }

  public final void setAssertionsOneTimeUseCache(TElSAMLCustomOneTimeUseCache Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setAssertionsOneTimeUseCache(Value);
  }

  public final void setAutoIDPSourceID(boolean Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setAutoIDPSourceID(Value);
  }

  public final void setIDPAllowCreateIdentifier(boolean Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPAllowCreateIdentifier(Value);
  }

  public final void setIDPEncryptionCertificate(TElX509Certificate Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPEncryptionCertificate(Value);
  }

  public final void setIDPEntityID(String Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPEntityID(Value);
  }

  public final void setIDPMetaSigningCertificate(TElX509Certificate Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPMetaSigningCertificate(Value);
  }

  public final void setIDPNameIDFormatIndex(int Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPNameIDFormatIndex(Value);
  }

  public final void setIDPPreferredNameIDFormat(String Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPPreferredNameIDFormat(Value);
  }

  public final void setIDPSigningCertificate(TElX509Certificate Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPSigningCertificate(Value);
  }

  public final void setIDPSigningKey(TElPublicKeyMaterial Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPSigningKey(Value);
  }

  public final void setIDPSourceID(byte[] Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIDPSourceID(Value);
  }

  public final void setIssuer(String Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setIssuer(Value);
  }

  public final void setLogoutPage(String Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setLogoutPage(Value);
  }

  public final void setMetadata(TElSAMLMetadata Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setMetadata(Value);
  }

  /**
   * Copies the contents of value into the existing slot instead of keeping the caller's object, so
   * later changes to value do not reach this server. A null value throws NullPointerException,
   * because the copy is called on it. The other event setters that copy into a field here behave
   * the same way.
   */
  public void setOnAssertionReceived(TSBSAMLSPAssertionReceivedEvent value) 
  {
    value.fpcDeepCopy(FOnAssertionReceived);
  }

  public void setOnAuthnRequestPrepared(TSBSAMLSPAuthnRequestPreparedEvent value) 
  {
    value.fpcDeepCopy(FOnAuthnRequestPrepared);
  }

  /**
   * The handler goes to the base class's setter, which is where getOnBeforeHTTPSClientUse reads it
   * back from.
   */
  @Override
  public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value) 
  {
    super.setOnBeforeHTTPSClientUse(value);
  }

  public void setOnChangeSessionStage(TSBSAMLChangeSPSessionStageEvent value) 
  {
    value.fpcDeepCopy(FOnChangeSessionStage);
  }

  public void setOnChooseMetadataIDPDescriptor(TSBSAMLChooseMetadataDescriptorEvent value) 
  {
    value.fpcDeepCopy(FOnChooseMetadataIDPDescriptor);
  }

  public void setOnChooseNameIDPolicy(TSBSAMLChooseNameIDPolicyEvent value) 
  {
    value.fpcDeepCopy(FOnChooseNameIDPolicy);
  }

  public void setOnLogoutCompleted(TSBSAMLSPLogoutCompletedEvent value) 
  {
    value.fpcDeepCopy(FOnLogoutCompleted);
  }

  public void setOnLogoutRequestPrepared(TSBSAMLSPLogoutRequestPreparedEvent value) 
  {
    value.fpcDeepCopy(FOnLogoutRequestPrepared);
  }

  public void setOnLogoutResponseReceived(TSBSAMLSPLogoutResponseReceivedEvent value) 
  {
    value.fpcDeepCopy(FOnLogoutResponseReceived);
  }

  public void setOnResourceClose(TSBSAMLResourceCloseEvent value) 
  {
    value.fpcDeepCopy(FOnResourceClose);
  }

  public void setOnResourceOpen(TSBSAMLResourceOpenEvent value) 
  {
    value.fpcDeepCopy(FOnResourceOpen);
  }

  public void setOnResourceRead(TSBSAMLResourceReadEvent value) 
  {
    value.fpcDeepCopy(FOnResourceRead);
  }

  public void setOnResourceRequested(TSBSAMLResourceRequestedEvent value) 
  {
    value.fpcDeepCopy(FOnResourceRequested);
  }

  public void setOnResourceWrite(TSBSAMLResourceWriteEvent value) 
  {
    value.fpcDeepCopy(FOnResourceWrite);
  }

  /**
   * Like the before-HTTPS-client-use setter, this stores the handler in the base class, where
   * getOnResponderError reads it.
   */
  @Override
  public void setOnResponderError(TSBSAMLResponderErrorEvent value) 
  {
    super.setOnResponderError(value);
  }

  /**
   * Defaults to 16, which is one of the bits in the assertion consumer service bindings default of
   * 56.
   */
  public final void setPreferredIDPToSPBinding(short Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setPreferredIDPToSPBinding(Value);
  }

  public final void setRedirectOnLogoutPage(String Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setRedirectOnLogoutPage(Value);
  }

  public final void setRedirectToSuppliedResource(boolean Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setRedirectToSuppliedResource(Value);
  }

  /**
   * Defaults to 1048576 bytes. No range check is done here, so a zero or negative value reaches
   * the provider as given.
   */
  public final void setSendBufferSize(int value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setSendBufferSize(value);
  }

  public final void setSignArtifactResolveRequests(boolean Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setSignArtifactResolveRequests(Value);
  }

  public final void setSignAuthnRequests(boolean Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setSignAuthnRequests(Value);
  }

  public final void setSignLogoutRequests(boolean Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setSignLogoutRequests(Value);
  }

  /**
   * Starts as the empty array set in the constructor.
   */
  public final void setSourceID(byte[] Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setSourceID(Value);
  }

  public final void setUseZeroIndexForDefaultServices(boolean Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setUseZeroIndexForDefaultServices(Value);
  }

  /**
   * Starts as false from the constructor, like the three request-signing flags.
   */
  public final void setWantAssertionsSigned(boolean Value) 
  {
    ((TElSAMLServiceProvider)this.FProviderConfig).setWantAssertionsSigned(Value);
  }

  /**
   * This hook does nothing. It runs once from the static initializer when the class is loaded.
   */
  public static void fpc_init_typed_consts_helper()
   {
  }

  /**
   * Runs when the class is initialized, before any instance is created.
   */
  static
   {
    fpc_init_typed_consts_helper();
  }

}
