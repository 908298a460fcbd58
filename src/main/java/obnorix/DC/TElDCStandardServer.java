/*
 * Acts as the server end of an exchange of serialized async states: it reads a state or a state
 * collection from a stream, builds a reply state for each contained request, and writes the
 * replies back to a stream. beginProcess parses and checks the incoming node, wraps it in a
 * TElDCServerRequest and raises the parameters event. endProcess runs internalProcessState on each
 * request, where operation-request messages are routed to the registered operation handlers in
 * list order and other messages are copied or turned into errors. process chains the two calls and
 * frees the request, while callers of the split form must call beginProcess first and free the
 * request themselves. The handler lists live on the server object and are shared by every call.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCAsyncStateCollection;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCDataMessage;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCErrorMessage;
import obnorix.Base.TElDCMessageMDCMessage;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCParametersMessage;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCStandardServer extends TSBBaseObject
{
  /**
   * Event holders are created once in the constructor and replaced only by copying into them in
   * the setters, so the field references never change.
   */
  protected TSBDCServerSignatureFoundEvent FOnSignatureFound;
  protected TSBDCServerSignatureHandlerNeededEvent FOnSignatureHandlerNeeded;
  protected TSBDCServerParametersReceivedEvent FOnParametersReceived;

  /**
   * Operation handlers in the order they were added; internalProcessState asks them in this order
   * and the first that accepts an operation wins.
   */
  protected ArrayList FOperationHandlers;
  protected TElDCAsyncState FState;

  protected TElDCServerSecurityParameters FSecurityParameters;
  /**
   * Request signature handlers kept by the add, get, remove and clear methods below, separate from
   * the operation handler list.
   */
  protected ArrayList FRequestSignatureHandlers;

  static
  {
    // The helper has an empty body, so this block only calls it.
    fpc_init_typed_consts_helper();
  }

  /**
   * Shorthand for beginProcess with a null source encoding, which is passed on unchanged to
   * node.loadFromStream.
   */
  public final TElDCServerRequest beginProcess(TElStream StreamIn)
  {
    TElDCServerRequest result;
    result = beginProcess(StreamIn, null);
    return result;
  }

  /**
   * Shorthand for endProcess with a null destination encoding, which is passed on unchanged to
   * node.saveToStream.
   */
  public final void endProcess(TElDCServerRequest request, TElStream StreamOut)
  {
    endProcess(request, StreamOut, null);
  }

  /**
   * Shorthand for process with both encodings null.
   */
  public final void process(TElStream StreamIn, TElStream StreamOut)
  {
    process(StreamIn, StreamOut, null, null);
  }

  public final TElDCServerRequest beginProcess(TElStream StreamIn, TElDCEncoding SourceEncoding)
  {
    TElDCServerRequest result;
    TElDCNode node;

    SBUtils.checkLicenseKey();
    // The license gate runs before any input is read, so a rejected key throws without touching
    // StreamIn.
    if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(26)))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

    SBRandom.sbRndSeed(SBUtils.emptyArray());
    node = new TElDCNode();
    try
    {
      // If parsing throws, the catch frees the half-built node and rethrows, so no node leaks from
      // a failed read.
      node.loadFromStream(StreamIn, 0, SourceEncoding);
    }
    catch (Throwable e)
    {
      // The one-element array lets freeAndNil replace the reference; reading senseless[0] back
      // keeps the local variable in step with what the call left there.
      Object[] senseless = new Object[1];
      senseless[0] = node;
      SBUtils.freeAndNil(senseless);
      node = (TElDCNode) (senseless[0]);
      throw e;
    }
    // The name check ignores case and accepts exactly two root names, a state collection or a
    // single state; for example a root named ObnoRixAsyncState passes, while any other name frees
    // the node and throws EElDCServerError.
    if ((SBStrUtils.compareStr(SBStrUtils.lowerCase(node.getName()), "obnorixasyncstatecollection") != 0) && (SBStrUtils.compareStr(SBStrUtils.lowerCase(node.getName()), "obnorixasyncstate") != 0))
    {
      Object[] senseless = new Object[1];
      senseless[0] = node;
      SBUtils.freeAndNil(senseless);
      node = (TElDCNode) (senseless[0]);
      throw new EElDCServerError("Unsupported state type");
    }

    // the request takes over the node
    result = new TElDCServerRequest(this, node);
    try
    {
      // If the request fails to start, the catch frees the request, which owns the node at this
      // point, so the node is not freed separately here.
      result.beginProcess();
    }
    catch (Throwable e)
    {
      Object[] senseless = new Object[1];
      senseless[0] = result;
      SBUtils.freeAndNil(senseless);
      result = (TElDCServerRequest) (senseless[0]);
      throw e;
    }
    // The parameters event fires only when a handler method is assigned and at least one parameter
    // was read, and only after the request started without error.
    if ((FOnParametersReceived.method.method != null) && (result.getParameters().getCount() > 0))
      this.FOnParametersReceived.invoke(this, result.getParameters());
    return result;
  }

  /**
   * Writes one reply state per request in the order the request lists them; the request itself is
   * neither freed nor changed here.
   */
  public final void endProcess(TElDCServerRequest request, TElStream StreamOut, TElDCEncoding DestEncoding)
  {
    TElDCAsyncState st;
    TElDCNode node;
    TElDCAsyncStateCollection stc;

    node = new TElDCNode();
    try
    {
      // Only a count of exactly one gives a bare single state; any other count, zero included,
      // gives a collection, so a request with no states produces an empty collection.
      if (request.getRequestCount() != 1)
      {
        stc = new TElDCAsyncStateCollection(true);
        try
        {
          int i = 0;
          // The loop runs i from 0 to getRequestCount() minus 1; stop_1 is fixed before the first
          // pass.
          for (int stop_1 = request.getRequestCount() - 1; stop_1 >= i; i++)
          {
            st = new TElDCAsyncState();
            try
            {
              // A failure here frees the reply state being built and rethrows; states already
              // added stay in stc, which the finally block frees along with the outer node.
              internalProcessState(request.getRequests(i).FInStateTrusted, st);
            }
            catch (Throwable e)
            {
              Object[] senseless = new Object[1];
              senseless[0] = st;
              SBUtils.freeAndNil(senseless);
              st = (TElDCAsyncState) (senseless[0]);
              throw e;
            }
            // A reply state joins the collection only after it was filled without error.
            stc.add(st, false);
          }

          // The collection is saved into the node before the finally frees stc, so the stream
          // write below only needs the node.
          stc.saveToNode(node);
        }
        finally
        {
          Object[] senseless = new Object[1];
          senseless[0] = stc;
          SBUtils.freeAndNil(senseless);
          stc = (TElDCAsyncStateCollection) (senseless[0]);
        }

        node.saveToStream(StreamOut, DestEncoding);
      }
      else
      {
        st = new TElDCAsyncState();
        try
        {
          internalProcessState(request.getRequests(0).FInStateTrusted, st);
          st.saveToNode(node);
          // This root name is one of the two that beginProcess accepts, once lower-cased, so a
          // single-state reply can be read back by beginProcess.
          node.setName("ObnoRixAsyncState");
          node.saveToStream(StreamOut, DestEncoding);
        }
        finally
        {
          Object[] senseless = new Object[1];
          senseless[0] = st;
          SBUtils.freeAndNil(senseless);
          st = (TElDCAsyncState) (senseless[0]);
        }

      }
    }
    finally
    {
      Object[] senseless = new Object[1];
      senseless[0] = node;
      SBUtils.freeAndNil(senseless);
      node = (TElDCNode) (senseless[0]);
    }

  }

  /**
   * Runs a whole round trip: parse and start the request, write the replies, then free the request
   * in a finally block even when endProcess throws.
   */
  public final void process(TElStream StreamIn, TElStream StreamOut, TElDCEncoding SourceEncoding, 
      TElDCEncoding DestEncoding)
  {
    TElDCServerRequest request;

    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(26)))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

    // beginProcess repeats the license check and raises the parameters event.
    request = beginProcess(StreamIn, SourceEncoding);
    try
    {
      endProcess(request, StreamOut, DestEncoding);
    }
    finally
    {
      Object[] senseless = new Object[1];
      senseless[0] = request;
      SBUtils.freeAndNil(senseless);
      request = (TElDCServerRequest) (senseless[0]);
    }

  }

  /**
   * Empty body; in this class only the static initializer calls it.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Creates every owned object up front, so the getters and handler methods can use the fields
   * without null checks.
   */
  public TElDCStandardServer()
  {
    super();
    FOnSignatureFound = new TSBDCServerSignatureFoundEvent();
    FOnSignatureHandlerNeeded = new TSBDCServerSignatureHandlerNeededEvent();
    FOnParametersReceived = new TSBDCServerParametersReceivedEvent();
    FOperationHandlers = new ArrayList();
    FState = new TElDCAsyncState();
    FSecurityParameters = new TElDCServerSecurityParameters();
    FRequestSignatureHandlers = new ArrayList();
  }

  @Override
  public void Destroy()
  {
    Object[] senseless = new Object[1];
    senseless[0] = FOperationHandlers;
    SBUtils.freeAndNil(senseless);
    FOperationHandlers = (ArrayList) (senseless[0]);
    senseless = new Object[1];
    senseless[0] = FState;
    SBUtils.freeAndNil(senseless);
    FState = (TElDCAsyncState) (senseless[0]);
    senseless = new Object[1];
    senseless[0] = FSecurityParameters;
    SBUtils.freeAndNil(senseless);
    FSecurityParameters = (TElDCServerSecurityParameters) (senseless[0]);
    senseless = new Object[1];
    senseless[0] = FRequestSignatureHandlers;
    SBUtils.freeAndNil(senseless);
    FRequestSignatureHandlers = (ArrayList) (senseless[0]);
    super.Destroy();

  }

  /**
   * Handler order matters: a handler added earlier is asked first, so it takes any operation it
   * also supports ahead of later ones.
   */
  public final int addOperationHandler(TElDCOperationHandler handler)
  {
    int result;
    // The result is whatever the list's add_2 returns for the new entry.
    result = this.FOperationHandlers.add_2(handler);
    return result;
  }

  public final int addRequestSignatureHandler(TElDCServerRequestSignatureHandler handler)
  {
    int result;
    result = this.FRequestSignatureHandlers.add_2(handler);
    return result;
  }

  public final void clearOperationHandlers()
  {
    this.FOperationHandlers.clear();
  }

  public final void clearRequestSignatureHandlers()
  {
    this.FRequestSignatureHandlers.clear();
  }

  public TSBDCServerParametersReceivedEvent getOnParametersReceived()
  {
    // Fills a fresh event object from the stored one and returns it, so the caller gets a separate
    // instance from the field.
    TSBDCServerParametersReceivedEvent result = new TSBDCServerParametersReceivedEvent();
    this.FOnParametersReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBDCServerSignatureFoundEvent getOnSignatureFound()
  {
    TSBDCServerSignatureFoundEvent result = new TSBDCServerSignatureFoundEvent();
    this.FOnSignatureFound.fpcDeepCopy(result);
    return result;
  }

  public TSBDCServerSignatureHandlerNeededEvent getOnSignatureHandlerNeeded()
  {
    TSBDCServerSignatureHandlerNeededEvent result = new TSBDCServerSignatureHandlerNeededEvent();
    this.FOnSignatureHandlerNeeded.fpcDeepCopy(result);
    return result;
  }

  public final TElDCOperationHandler getOperationHandler(int index)
  {
    TElDCOperationHandler result;
    result = (TElDCOperationHandler) this.FOperationHandlers.getItem(index);
    return result;
  }

  public final int getOperationHandlerCount()
  {
    int result;
    result = this.FOperationHandlers.getCount();
    return result;
  }

  public final TElDCServerRequestSignatureHandler getRequestSignatureHandler(int index)
  {
    TElDCServerRequestSignatureHandler result;
    result = (TElDCServerRequestSignatureHandler) this.FRequestSignatureHandlers.getItem(index);
    return result;
  }

  public final int getRequestSignatureHandlerCount()
  {
    int result;
    result = this.FRequestSignatureHandlers.getCount();
    return result;
  }

  /**
   * Returns the field itself, not a copy, so changes made by the caller act on the server's own
   * parameters.
   */
  public TElDCServerSecurityParameters getSecurityParameters()
  {
    TElDCServerSecurityParameters result;
    result = this.FSecurityParameters;
    return result;
  }

  /**
   * Builds OutState from InStateTrusted: the user data is cloned, each message is mapped in input
   * order to at most one reply message, and the state type and subtypes are set. For example, an
   * input holding an operation request that no handler supports, a parameters message and a data
   * message gives two replies: an error saying "Unsupported request type" and a copy of the data
   * message.
   */
  public final void internalProcessState(TElDCAsyncState InStateTrusted, TElDCAsyncState OutState)
  {
    int i;
    int j;
    TElDCErrorMessage err;
    boolean op_defined;
    TElDCBaseMessage rsp;
    String[] text;

    // The incoming state is logged only when a dumper exists, its level ordinal is not zero and
    // the state is not null; user data goes out at trace level, the other fields at debug level.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (InStateTrusted != null))
    {
      text = new String[1];
      ArrayHelper.clear(text, 0);
      text[0] = "";
      // concat writes the joined string into text[0], which is why a one-element array is used for
      // each log line.
      ArrayHelper.concat("StateIn StateType: ", InStateTrusted.getStateType(), text);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", text[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", "StateIn UserData:");
      // A null user data array is logged with length 0.
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", InStateTrusted.getUserData(), 0, InStateTrusted.getUserData() != null?InStateTrusted.getUserData().length:0);
      text = new String[1];
      ArrayHelper.clear(text, 0);
      text[0] = "";
      ArrayHelper.concat("StateIn Generator: ", InStateTrusted.getGenerator(), text);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", text[0]);
      text = new String[1];
      ArrayHelper.clear(text, 0);
      text[0] = "";
      ArrayHelper.concat("StateIn Messages Count: ", SBStrUtils.intToStr(InStateTrusted.getMessages().getCount()), text);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", text[0]);
    }

    // The user data is cloned, so later changes to either array leave the other unchanged.
    OutState.setUserData(SBBufferUtils.cloneArray(InStateTrusted.getUserData()));
    i = 0;
    for (int stop_1 = InStateTrusted.getMessages().getCount() - 1; stop_1 >= i; i++)
    {
      // The type tests run in this order, so a message that is an instance of more than one tested
      // type takes the first matching branch.
      if (InStateTrusted.getMessages().getMessage(i) instanceof TElDCOperationRequestMessage)
      {
        j = 0;
        op_defined = false;
        for (int stop_2 = this.getOperationHandlerCount() - 1; stop_2 >= j; j++)
          if (this.getOperationHandler(j).isOperationSupported(((TElDCOperationRequestMessage) InStateTrusted.getMessages().getMessage(i)).getOperation(), ((TElDCOperationRequestMessage) InStateTrusted.getMessages().getMessage(i)).getOperationID()))
          {
            rsp = this.getOperationHandler(j).process(((TElDCOperationRequestMessage) InStateTrusted.getMessages().getMessage(i)));
            // A handler may return null; the reply then becomes a base message built from the
            // request, so every handled request still gets exactly one reply.
            if (rsp == null)
              rsp = new TElDCBaseMessage(InStateTrusted.getMessages().getMessage(i));

            OutState.getMessages().add(rsp, false);
            op_defined = true;
            break;
          }

        if (!(op_defined))
        {
          // With no handler found, the reply is an error built from the request, with code 0 and
          // the text "Unsupported request type".
          err = new TElDCErrorMessage(InStateTrusted.getMessages().getMessage(i));
          err.setCode(0);
          err.setErrorMessage("Unsupported request type");
          OutState.getMessages().add(err, false);
          continue;
        }

      }
      else if (InStateTrusted.getMessages().getMessage(i) instanceof TElDCMessageMDCMessage)
      {
        // Message and data messages are echoed back as new objects filled by assign, not the input
        // instances.
        rsp = new TElDCMessageMDCMessage();
        rsp.assign(InStateTrusted.getMessages().getMessage(i));
        OutState.getMessages().add(rsp, false);
        continue;
      }
      else if (InStateTrusted.getMessages().getMessage(i) instanceof TElDCDataMessage)
      {
        rsp = new TElDCDataMessage();
        rsp.assign(InStateTrusted.getMessages().getMessage(i));
        OutState.getMessages().add(rsp, false);
        continue;
      }
      else if (InStateTrusted.getMessages().getMessage(i) instanceof TElDCParametersMessage)
      {
        // Parameters messages get no reply and do not appear in OutState.
        continue;
      }
      else if (InStateTrusted.getMessages().getMessage(i) instanceof TElDCBaseMessage)
      {
        rsp = new TElDCBaseMessage();
        rsp.assign(InStateTrusted.getMessages().getMessage(i));
        OutState.getMessages().add(rsp, false);
        continue;
      }
      else
      {
        // Anything that passes none of the type tests becomes an error with code 0 and the text
        // "Unexpected message".
        err = new TElDCErrorMessage(InStateTrusted.getMessages().getMessage(i));
        err.setCode(0);
        err.setErrorMessage("Unexpected message");
        OutState.getMessages().add(err, false);
        continue;
      }
    }

    // The reply type is always "standard", whatever the incoming state type was, while the
    // subtypes are copied from the input.
    OutState.setStateType("standard");
    OutState.getStateSubtypes().assign(InStateTrusted.getStateSubtypes());
    // Unlike the first logging block, this one has no null check on the state, since OutState has
    // been used throughout by this point.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      text = new String[1];
      ArrayHelper.clear(text, 0);
      text[0] = "";
      ArrayHelper.concat("StateOut StateType: ", OutState.getStateType(), text);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", text[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", "StateOut UserData:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", OutState.getUserData(), 0, OutState.getUserData() != null?OutState.getUserData().length:0);
      text = new String[1];
      ArrayHelper.clear(text, 0);
      text[0] = "";
      ArrayHelper.concat("StateOut Generator: ", OutState.getGenerator(), text);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", text[0]);
      text = new String[1];
      ArrayHelper.clear(text, 0);
      text[0] = "";
      ArrayHelper.concat("StateOut Messages Count: ", SBStrUtils.intToStr(OutState.getMessages().getCount()), text);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", text[0]);
    }

  }

  /**
   * removeAt shifts the lookup order that internalProcessState uses for any handlers after this
   * index.
   */
  public final void removeOperationHandler(int index)
  {
    this.FOperationHandlers.removeAt(index);
  }

  public final void removeRequestSignatureHandler(int index)
  {
    this.FRequestSignatureHandlers.removeAt(index);
  }

  public void setOnParametersReceived(TSBDCServerParametersReceivedEvent value)
  {
    // Copies the given event into the stored holder instead of keeping the caller's object, so
    // later changes to value do not reach the server.
    value.fpcDeepCopy(this.FOnParametersReceived);
  }

  public void setOnSignatureFound(TSBDCServerSignatureFoundEvent value)
  {
    value.fpcDeepCopy(this.FOnSignatureFound);
  }

  public void setOnSignatureHandlerNeeded(TSBDCServerSignatureHandlerNeededEvent value)
  {
    value.fpcDeepCopy(this.FOnSignatureHandlerNeeded);
  }

}
