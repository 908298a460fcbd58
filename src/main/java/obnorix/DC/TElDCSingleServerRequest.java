/*
 * Handles one request on the server side: it takes in an incoming async state, decides which of
 * its messages can be trusted, and gathers the request's parameters from those messages. Both
 * beginProcess overloads fill FInState and then call preprocessState. preprocessState asks the
 * owner's signature-found event which signature messages to accept and checks each accepted one
 * through validateSignature, which copies the verified target messages into FInStateTrusted.
 * Trusted parameter and operation-request messages then fill FParameters, FSigningCertInfo and
 * FRequestedCertificates, which callers read through the getters. Destroy frees the objects this
 * instance owns.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCParametersMessage;
import obnorix.Base.TElDCSigMessageSortComparer;
import obnorix.Base.TElDCSignatureMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;

// Handles one client request received by the server.
public class TElDCSingleServerRequest extends TSBBaseObject
{
 /**
  * Receives the name/value pairs copied from each trusted parameters message; created by the owner
  * constructor and freed in Destroy.
  */
 protected TElRelativeDistinguishedName FParameters;
 /**
  * The state being processed: either the caller's object or one cloned or loaded here, as recorded
  * in FOwnsState.
  */
 protected TElDCAsyncState FInState;
 /**
  * True only when FInState was cloned or loaded by this instance, so Destroy frees it; false when
  * it is the caller's object, which Destroy leaves alone.
  */
 protected boolean FOwnsState;
 /**
  * Supplies the events, signature handlers and security parameters; Destroy does not free it.
  */
 protected TElDCStandardServer FOwner;
 /**
  * Gets the messages that passed signature checks, or every message when an unsigned request is
  * allowed; Destroy always frees it.
  */
 protected TElDCAsyncState FInStateTrusted;
 /**
  * Defaults to rcoSigningOnly in the owner constructor and is overwritten by each trusted
  * operation request, so the last one processed wins.
  */
 protected TSBDCRequestedCertificatesOption FRequestedCertificates;
 protected TElRelativeDistinguishedName FSigningCertInfo;

 /**
  * Frees FInState only when this instance owns it, then the three objects it always owns, and only
  * then the base. Each freeAndNil call gets a one-element array so it can change the slot, which
  * is then read back into the field.
  */
 @Override
 public void Destroy()
 {
  if ((FInState != null) && (FOwnsState)){
    Object[] TempObj = new Object[] {FInState};
    SBUtils.freeAndNil(TempObj);
    FInState = (TElDCAsyncState)TempObj[0];
  }
  Object[] TempObj2 = new Object[] {FParameters};
  SBUtils.freeAndNil(TempObj2);
  FParameters = (TElRelativeDistinguishedName)TempObj2[0];

  Object[] TempObj3 = new Object[] {FInStateTrusted};
  SBUtils.freeAndNil(TempObj3);
  FInStateTrusted = (TElDCAsyncState)TempObj3[0];

  Object[] TempObj4 = new Object[] {FSigningCertInfo};
  SBUtils.freeAndNil(TempObj4);
  FSigningCertInfo = (TElRelativeDistinguishedName)TempObj4[0];

  super.Destroy();
 }

 /**
  * Called from preprocessState once for each trusted operation request. Only the logging block
  * checks message for null, so callers must pass a non-null message.
  */
 public final void extractKnownRequestParameters(TElDCOperationRequestMessage message)
 {
  // Logging runs only when a dumper is set and its level ordinal is nonzero; null source or
  // hash-algorithm bytes are written with length 0.
  if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (message != null))
  {
    String[] ss = new String[1];
    ArrayHelper.initStrings(ss, 0);
    ss[0] = "";
    ArrayHelper.concat("Msg Operation: ", SBStrUtils.intToStr(message.getOperation().fpcOrdinal()), ss);
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", ss[0]);
    String[] ss1 = new String[1];
    ArrayHelper.initStrings(ss1, 0);
    ss1[0] = "";
    ArrayHelper.concat("Msg OperationID: ", message.getOperationID(), ss1);
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", ss1[0]);
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", "Msg Source:");
    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", message.getSource(), 0, (message.getSource() != null) ? message.getSource().length : (0));
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", "Msg HashAlgorithm:");
    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", message.getHashAlgorithm(), 0, (message.getHashAlgorithm() != null) ? message.getHashAlgorithm().length : (0));
    String[] ss2 = new String[1];
    ArrayHelper.initStrings(ss2, 0);
    ss2[0] = "";
    ArrayHelper.concat("Msg TransactionID: ", message.getTransactionID(), ss2);
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", ss2[0]);
  }
  // assign is called on the existing object, so the field keeps the same instance that an earlier
  // getSigningCertInfo call returned.
  FSigningCertInfo.assign(message.getSigningCertInfo());
  FRequestedCertificates = message.getRequestedCertificates();
 }

 /**
  * Holds only what preprocessState has copied in from trusted parameters messages.
  */
 public TElRelativeDistinguishedName getParameters()
 {
  return FParameters;
 }

 public TSBDCRequestedCertificatesOption getRequestedCertificates()
 {
  return FRequestedCertificates;
 }

 public TElRelativeDistinguishedName getSigningCertInfo()
 {
  return FSigningCertInfo;
 }

 /**
  * Needs an instance built with the owner constructor and a non-null FInState, because the null
  * check at the top guards only the log line. FOwner is used on every path: by the event when
  * signatures exist, or by the require-signature check when none are accepted.
  */
 public final void preprocessState()
 {
  TSBBoolean accepted = new TSBBoolean(); 
  int i;
  int sigCount;
  ArrayList sigMessages = new ArrayList();
  try
  {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (FInState != null))
    {
      String[] ss = new String[1];
      ArrayHelper.initStrings(ss, 0);
      ss[0] = "";
      ArrayHelper.concat("FInState Messages Count: ", SBStrUtils.intToStr(FInState.getMessages().getCount()), ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss[0]);
    }
    // Signed request or not?
    sigCount = 0;
    // Every signature message, accepted or not, stays in FInState. Only the accepted ones are
    // queued for checking.
    for (i=0; i<=FInState.getMessages().getCount()-1; i++)
    {
      if (FInState.getMessages().getMessage(i) instanceof TElDCSignatureMessage)
      {
        // Resets accepted to true before each event, so a signature is kept unless the handler
        // clears the flag, and one rejection does not carry over to the next signature.
        TSBBoolean.assign(true).fpcDeepCopy(accepted);
        if (FOwner.FOnSignatureFound.method.method != null) FOwner.FOnSignatureFound.invoke(this,((TElDCSignatureMessage)FInState.getMessages().getMessage(i)).getSignatureType(),((TElDCSignatureMessage)FInState.getMessages().getMessage(i)).getSignatureParams(),accepted);
        if (TSBBoolean.assign(accepted) == true)
        {
          sigMessages.add_2(FInState.getMessages().getMessage(i));
          sigCount ++;
        }
      }
    }
    // Retrieve trusted messages from the state.
    // Every accepted signature is validated; only a failure
    // of the last one is raised.
    FInStateTrusted.assign(FInState, false);
    // Example: three accepted signatures where the first fails and the other two pass. Nothing is
    // raised, and the trusted state holds the targets of the second and third. If only the third
    // fails, its error is raised even though the earlier targets were already added.
    if (sigCount > 0)
    {
      for (i=0; i<=sigMessages.getCount()-1; i++)
      {
        try
        {
          validateSignature((TElDCSignatureMessage)(sigMessages.getItem(i)), FInStateTrusted);
        }
        catch (Throwable e)
        {
          // Failures of earlier signatures are swallowed here, so their targets are simply not
          // marked trusted.
          if (i == sigMessages.getCount() - 1)
            throw e; // Raise up the last exception
        }
      }
    }
    else
    {
      // sigCount is also 0 when the event rejected every signature, so with RequireSignature set
      // such a request fails just as an unsigned one does.
      if (FOwner.getSecurityParameters().getRequireSignature())
        throw (new EElDCServerError("Unsigned request received"));
      // No signatures are present
      // but they are not required;
      // Consider all messages to be trusted.
      for (i=0; i<=FInState.getMessages().getCount()-1; i++)
        FInStateTrusted.getMessages().add(FInState.getMessages().getMessage(i), true);
    }
    // Walks the trusted messages in order, so a later parameters message is copied into
    // FParameters after an earlier one.
    for (i=0; i<=FInStateTrusted.getMessages().getCount()-1; i++)
    {
      if ((FInStateTrusted.getMessages().getMessage(i)) instanceof TElDCParametersMessage)
        ((TElDCParametersMessage)FInStateTrusted.getMessages().getMessage(i)).getPars().copyTo(FParameters);
      else
        if ((FInStateTrusted.getMessages().getMessage(i)) instanceof TElDCOperationRequestMessage)
          extractKnownRequestParameters((TElDCOperationRequestMessage)FInStateTrusted.getMessages().getMessage(i));
    }
  } finally
  {
    // Frees the temporary list whether or not a check threw.
    Object[] TempObj5 = new Object[] {sigMessages};
    SBUtils.freeAndNil(TempObj5);
    sigMessages = (ArrayList)TempObj5[0];
  }
 }

 /**
  * Finds a handler for the signature type and collects the target messages by ID from FInState,
  * not from state. It hashes them in sorted order with the algorithm named in the signature
  * parameters and hands the digest to the handler. Only if that call returns are the targets added
  * to state. It raises EElDCServerError for an unknown target, a missing hash algorithm or a
  * missing handler.
  */
 public final void validateSignature(TElDCSignatureMessage message, TElDCAsyncState state)
 {
  TElDCServerRequestSignatureHandler handler = null; 
  int i;
  int j;
  int algo;
  ArrayList targetMessages = new ArrayList();
  try
  {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (message != null))
    {
      String[] ss = new String[1];
      ArrayHelper.initStrings(ss, 0);
      ss[0] = "";
      ArrayHelper.concat("SigMsg SignatureType: ", message.getSignatureType(), ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", ss[0]);
      String[] ss1 = new String[1];
      ArrayHelper.initStrings(ss1, 0);
      ss1[0] = "";
      ArrayHelper.concat("SigMsg Signature: ", SBBufferUtils.binaryToString(message.getSignature()), ss1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", ss1[0]);
      String[] ss2 = new String[1];
      ArrayHelper.initStrings(ss2, 0);
      ss2[0] = "";
      ArrayHelper.concat("SigMsg SignatureParams: ", SBStrUtils.intToStr(message.getSignatureParams().getCount()), ss2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", ss2[0]);
      for (i=0; i<=message.getSignatureParams().getCount()-1; i++)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", message.getSignatureParams().getString(i));
      String[] ss3 = new String[1];
      ArrayHelper.initStrings(ss3, 0);
      ss3[0] = "";
      ArrayHelper.concat("SigMsg Targets: ", SBStrUtils.intToStr(message.getTargets().getCount()), ss3);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", ss3[0]);
      for (i=0; i<=message.getTargets().getCount()-1; i++)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", message.getTargets().getString(i));
    }
    handler = null;
    // Takes the first registered handler whose name equals the signature type; the event below is
    // asked only when none matches.
    for (i=0; i<=FOwner.getRequestSignatureHandlerCount()-1; i++)
    {
      if (SBStrUtils.stringEquals(FOwner.getRequestSignatureHandler(i).getName(),message.getSignatureType()))
      {
        handler = FOwner.getRequestSignatureHandler(i);
        break;
      }
    }
    if (handler == null)
    {
      if (FOwner.FOnSignatureHandlerNeeded.method.method != null)
      {
        // The one-element array lets the event supply a handler; if it leaves the slot null, the
        // request fails as an unsupported format.
        TElDCServerRequestSignatureHandler[] handlers = new TElDCServerRequestSignatureHandler[] {handler};
        FOwner.FOnSignatureHandlerNeeded.invoke(FOwner,message.getSignatureType(),message.getSignatureParams(),handlers);
        handler = handlers[0];
      }
    }
    if (handler != null)
    {
      // Lookup appropriate messages for the signature
      for (i=0; i<=message.getTargets().getCount()-1; i++)
      {
        boolean found = false;
        // Every message whose ID matches is added, so a duplicated ID contributes twice. Example:
        // targets "a" and "b" over messages a, b and c yield [a, b], and c stays untrusted.
        for (j=0; j<=FInState.getMessages().getCount()-1; j++)
        {
          if (SBStrUtils.stringEquals(FInState.getMessages().getMessage(j).getID(),message.getTargets().getString(i)))
          {
            found = true;
            targetMessages.add_2(FInState.getMessages().getMessage(j));
          }
        }
        if (!found)
          throw (new EElDCServerError("Bad signature target"));
      }
      // 32767 marks an unknown algorithm
      algo = 32767;
      // Lookup algorithm to use
      for (i=0; i<=message.getSignatureParams().getCount()-1; i++)
      {
        // Only the first hash-algorithm parameter is used: the loop breaks after it even when its
        // conversion failed.
        if (SBStrUtils.stringEquals(message.getSignatureParams().name(i),SBDC.SB_DC_SIGPARAM_HASHALG))
        {
          try
          {
            algo = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(message.getSignatureParams().value(i)), false);
          }
          catch (Exception e)
          {
            // If the default handler declines to rethrow, algo keeps its unknown marker and the
            // request ends with "Unsupported hash algorithm".
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
              throw rethrowUnchecked(e);
          }
          break;
        }
      }
      if ((algo != 32767))
      {
        TElDCSigMessageSortComparer cmp = new TElDCSigMessageSortComparer();
        try
        {
          // Sorting makes the digest follow the comparer's order rather than the order in which
          // the targets were listed.
          Collections.sort(targetMessages, cmp);
        }
        finally
        {
          Object[] TempObj6 = new Object[] {cmp};
          SBUtils.freeAndNil(TempObj6);
          TElDCSigMessageSortComparer cmp_tmp6 = (TElDCSigMessageSortComparer)TempObj6[0];
        }
        byte[] hashBuf;
        byte[] idBuf;
        TElHashFunction hash = new TElHashFunction(algo, (TElCustomCryptoProvider)null);
        try
        {
          // Now hash every signed message
          TElMemoryStream msgStream = new TElMemoryStream();
          try {

            for (i=0; i<=targetMessages.getCount()-1; i++)
            {
              // Truncates the stream before each message, so each encoding is read back on its own
              // and not appended to the previous one.
              msgStream.setLength(0L);
              ((TElDCBaseMessage)targetMessages.getItem(i)).saveToStream(msgStream, SBDCCanonEnc.dcCanonEncoding(), "");
              // Each message adds its ID as UTF-8 to the hash first, then its canonical encoding.
              idBuf = SBStrUtils.strToUTF8(((TElDCBaseMessage)targetMessages.getItem(i)).getID());
              hash.update(idBuf);
              // Buffer sized to hold the encoded message
              hashBuf = (byte[])(ArrayHelper.resizeArray(idBuf, new byte[(int)SBStreams.streamSize(msgStream)], false, true));
              msgStream.setPosition(0);
              msgStream.read(hashBuf, 0, hashBuf!=null ? hashBuf.length : 0);
              hash.update(hashBuf);
            }
          } finally
          {
            Object[] TempObj7 = new Object[] {msgStream};
            SBUtils.freeAndNil(TempObj7);
            msgStream = (TElMemoryStream)TempObj7[0];
          }
          // hashBuf is reused for the final digest that goes to the handler.
          hashBuf = hash.finish();
        }
        finally
        {
          Object[] TempObj8 = new Object[] {hash};
          SBUtils.freeAndNil(TempObj8);
          hash = (TElHashFunction)TempObj8[0];
        }
        // Pass everything to the signature handler
        handler.validateSignature(message.getSignature(), hashBuf, algo, message.getSignatureParams());
        for (i=0; i<=targetMessages.getCount()-1; i++)
          state.getMessages().add((TElDCBaseMessage)targetMessages.getItem(i), true);
      }
      else
      {
        throw (new EElDCServerError("Unsupported hash algorithm"));
      }
    }
    else
    {
      throw (new EElDCServerError(SBStrUtils.format("Unsupported signature format ({0})", new Object[] {message.getSignatureType()})));
    }
    // Logs the trusted state after a successful check, under the BeginProcess label.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (state != null))
    {
      String[] ss4 = new String[1];
      ArrayHelper.initStrings(ss4, 0);
      ss4[0] = "";
      ArrayHelper.concat("TrustedState StateType: ", state.getStateType(), ss4);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss4[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", "TrustedState UserData:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", state.getUserData(), 0, (state.getUserData() != null) ? state.getUserData().length : (0));
      String[] ss5 = new String[1];
      ArrayHelper.initStrings(ss5, 0);
      ss5[0] = "";
      ArrayHelper.concat("TrustedState Generator: ", state.getGenerator(), ss5);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss5[0]);
    }
  } finally
  {
    Object[] TempObj9 = new Object[] {targetMessages};
    SBUtils.freeAndNil(TempObj9);
    targetMessages = (ArrayList)TempObj9[0];
  }
 }

 /**
  * With CloneState false, the caller's state is used directly and stays the caller's to free. With
  * true, a clone is owned and freed by Destroy. Either way preprocessState then runs, and its
  * errors reach the caller.
  */
 public final void beginProcess(TElDCAsyncState state, boolean CloneState)
 {
  if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
  {
    if (state != null)
    {
      String[] ss = new String[1];
      ArrayHelper.initStrings(ss, 0);
      ss[0] = "";
      ArrayHelper.concat("State StateType: ", state.getStateType(), ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", "State UserData:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", state.getUserData(), 0, (state.getUserData() != null) ? state.getUserData().length : (0));
      String[] ss1 = new String[1];
      ArrayHelper.initStrings(ss1, 0);
      ss1[0] = "";
      ArrayHelper.concat("State Generator: ", state.getGenerator(), ss1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss1[0]);
    }
    String[] ss2 = new String[1];
    ArrayHelper.initStrings(ss2, 0);
    ss2[0] = "";
    ArrayHelper.concat("CloneState: ", SBUtils.sbBoolToStr(CloneState), ss2);
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss2[0]);
  }
  if (!CloneState)
  {
    FInState = state;
    FOwnsState = false;
  } else
  {
    FInState = new TElDCAsyncState();
    try
    {
      FInState = state.clone_2();
      FOwnsState = true;
    } catch (Throwable Err0)
    {
      // On a failed clone, FInState is freed and the error rethrown, so preprocessState never runs
      // on a partial state.
      Object[] TempObj10 = new Object[] {FInState};
      SBUtils.freeAndNil(TempObj10);
      FInState = (TElDCAsyncState)TempObj10[0];
      throw Err0;
    }
  }
  preprocessState();
 }

 /**
  * Creates the three objects that Destroy always frees and starts with no input state.
  */
 public TElDCSingleServerRequest(TElDCStandardServer owner)
 {
  super();
  FParameters = new TElRelativeDistinguishedName();
  FInState = null;
  FOwnsState = false;
  FOwner = owner;
  FInStateTrusted = new TElDCAsyncState();
  FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoSigningOnly;
  FSigningCertInfo = new TElRelativeDistinguishedName();
 }
 
 /**
  * Leaves every field at its Java default, including a null FOwner and null owned objects.
  */
 public TElDCSingleServerRequest()
 {
  super();
 }
 /**
  * Builds an owned state from the node tree, so Destroy frees it; if loading fails, the new state
  * is freed and the error rethrown before preprocessing.
  */
 public final void beginProcess(TElDCNode root)
 {
  if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (root != null))
  {
    String[] ss = new String[1];
    ArrayHelper.initStrings(ss, 0);
    ss[0] = "";
    ArrayHelper.concat("Root Name: ", root.getName(), ss);
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss[0]);
    String[] ss1 = new String[1];
    ArrayHelper.initStrings(ss1, 0);
    ss1[0] = "";
    ArrayHelper.concat("Root Value: ", root.getValue(), ss1);
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss1[0]);
    String[] ss2 = new String[1];
    ArrayHelper.initStrings(ss2, 0);
    ss2[0] = "";
    ArrayHelper.concat("Root NodeCount: ", SBStrUtils.intToStr(root.getNodeCount()), ss2);
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss2[0]);
  }
  FInState = new TElDCAsyncState();
  try
  {
    FInState.loadFromNode(root);
    FOwnsState = true;
  } catch (Throwable Err0)
  {
    Object[] TempObj11 = new Object[] {FInState};
    SBUtils.freeAndNil(TempObj11);
    FInState = (TElDCAsyncState)TempObj11[0];
    throw Err0;
  }
  preprocessState();
 }

/**
 * Because of erasure the cast to T is unchecked, so a checked exception can be thrown without
 * being declared. The RuntimeException return type lets callers write throw rethrowUnchecked(e).
 */
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
    throw (T) t;
}

  /**
   * Runs the helper once when the class loads; its body is empty, so loading has no further
   * effect.
   */
  static
  {
    fpc_init_typed_consts_helper ();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }

}
