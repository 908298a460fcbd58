/*
 * Implements the client side of a length-prefixed public-key management protocol that runs over an
 * SSH subsystem tunnel. setTunnel hooks the tunnel's open, close and error callbacks. On open,
 * handleTunnelOpen takes the channel, hooks its data callbacks and sends a version request, and
 * parseVersion negotiates the version and fires OnOpenConnection. Incoming bytes collect in
 * FInBuffer, analyzeBuffer cuts them into packets, and parseOnTransportLayer dispatches each
 * packet by its leading command name to the version, status, publickey and attribute parsers,
 * which report through the event fields. The add, remove, list and listAttributes requests share
 * the FProcessingRequest busy flag: each refuses to start while it is set and sets it before
 * sending, and only a version or status reply clears it.
 */
package obnorix.SSH.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSH.EElSSHPublicKeyError;
import obnorix.SSH.SBSSHUtils;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHPublicKeyAttributes;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TElSubsystemSSHTunnel;
import obnorix.SSH.TSBSSHPublicKeyAttributeEvent;
import obnorix.SSH.TSBSSHPublicKeyErrorEvent;
import obnorix.SSH.TSBSSHPublicKeyPublicKeyEvent;
import obnorix.SSH.TSBSSHPublicKeyStatusEvent;
import obnorix.SSH.TSSHChannelCloseEvent;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;

public class TElSSHPublicKeyClient extends TSBBaseObject  
{
	  /**
	   * Negotiated protocol version, the smaller of local and remote; it stays 0 until a version
	   * reply arrives, so add sends no attribute block and listAttributes refuses before then.
	   */
	  int FActualVersion;
	  TElSubsystemSSHTunnel FTunnel;
	  TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	  TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	  TSBSSHPublicKeyErrorEvent FOnError = new TSBSSHPublicKeyErrorEvent();
	  TSBSSHPublicKeyAttributeEvent FOnAttribute = new TSBSSHPublicKeyAttributeEvent();
	  TSBSSHPublicKeyPublicKeyEvent FOnPublicKey = new TSBSSHPublicKeyPublicKeyEvent();
	  TSBSSHPublicKeyStatusEvent FOnStatus = new TSBSSHPublicKeyStatusEvent();
	  /**
	   * Largest accepted packet payload; analyzeBuffer rejects any length prefix above it, and
	   * FInBuffer is sized from it.
	   */
	  int FPubKeyBufferSize = 0x4000;
	  /**
	   * Scratch buffer for outgoing packets; sendOnTransportLayer uses only its first four bytes,
	   * for the length header.
	   */
	  byte[] FOutBuffer;
	  /**
	   * Reassembly buffer for received bytes, holding one four-byte header plus at most
	   * FPubKeyBufferSize payload bytes.
	   */
	  byte[] FInBuffer;
	  /**
	   * Number of valid bytes at the start of FInBuffer; new data is appended here and consumed
	   * packets are shifted out from the front.
	   */
	  int FInBufferIndex;
	  /**
	   * Version number announced by the server, or -1 until its version reply is parsed.
	   */
	  int FRemoteVersion;
	  int FLocalVersion;
	  boolean FActive;
	  TElSSHTunnelConnection FTunnelConnection;
	  /**
	   * Busy flag: set when a request or status is sent and cleared by parseVersion or
	   * parseStatus, so a second request before the reply throws "Component is busy".
	   */
	  boolean FProcessingRequest;
	  String FSubsystem;

	  static
	  {
		 fpc_init_typed_consts_helper();
	  }
	  
	  /**
	   * Tunnel-level close only marks the client inactive and fires OnCloseConnection; no error is
	   * reported.
	   */
	  public final void handleTunnelClose(DestructibleObject Sender, TElSSHTunnelConnection Connection)
	  {
		 doCloseConnection();
	  }

	  /**
	   * Channel close reports error 110 before the close event, so OnError handlers see the cause
	   * first.
	   */
	  public final void handleTunnelConnectionClose(DestructibleObject Sender, TSSHCloseType ClosedFrom)
	  {
		 doError((int)((int)110L),("Connection closed by lower level protocol"));
		 doCloseConnection();
	  }

	  /**
	   * Appends the received bytes to FInBuffer in pieces no larger than its free space, running
	   * analyzeBuffer after each piece so that complete packets are removed and room is made for
	   * the rest. For example, with 16000 bytes already buffered and 1000 arriving, 388 bytes are
	   * copied first, then the remainder after parsing frees space.
	   */
	  public final void handleTunnelConnectionData(DestructibleObject Sender, byte[] Data)
	  {
		 int FastCopyDataVar2 = 0;
		 if (Data != null)
		 {
			FastCopyDataVar2 = (int)Data.length;
		 }

		 // An empty delivery still re-runs analyzeBuffer over what is already buffered.
		 if (FastCopyDataVar2 == 0)
		 {
			analyzeBuffer();
			return;
		 }

		 int DataOffset = 0;
		 while (DataOffset < FastCopyDataVar2)
		 {
			int Chunk = Math.min(FastCopyDataVar2 - DataOffset, FInBuffer.length - FInBufferIndex);
			// Zero free space after parsing means the buffered bytes never form a complete packet,
			// so the channel is reported as invalid and closed rather than looping forever.
			if (Chunk <= 0)
			{
				doError((int)((int)6L),"Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}

			SBBufferUtils.sbMove(Data, DataOffset, FInBuffer, FInBufferIndex, Chunk);

			FInBufferIndex = (int)(FInBufferIndex + Chunk);
			DataOffset = DataOffset + Chunk;
			analyzeBuffer();
		 }
	  } 

	  /**
	   * The channel's error code is not passed on; every channel error is reported as code 2 with
	   * a fixed text.
	   */
	  public final void handleTunnelConnectionError(DestructibleObject Sender, int ErrorCode)
	  {
		 doError((int)((int)2L),("Tunnel Error"));
		 doCloseConnection();
	  }

	  /**
	   * Extended data bytes are not buffered; only the bytes already held in FInBuffer are
	   * re-examined.
	   */
	  public final void handleTunnelConnectionExtendedData(DestructibleObject Sender, byte[] Data)
	  {
		 analyzeBuffer();
	  }

	  /**
	   * Builds the text "Tunnel Error [n]" from the tunnel's code (code 5 gives "Tunnel Error
	   * [5]") and reports it as error 2 before closing.
	   */
	  public final void handleTunnelError(DestructibleObject Sender, int ErrorCode, DestructibleObject ErrorInfo)
	  {
		 String[] FastFuncArg0 = new String[1];
		 String[] FastFuncArg2 = new String[3];
		 ArrayHelper.initElement(FastFuncArg0, 0);
		 FastFuncArg0[0] = ("");
		 ArrayHelper.initElement(FastFuncArg2, 0);
		 FastFuncArg2[0] = ("Tunnel Error [");
		 FastFuncArg2[1] = (SBStrUtils.intToStr(ErrorCode));
		 FastFuncArg2[2] = ("]");
		 // concatStrings writes the joined string into the one-element result array, which is why
		 // a holder array is used.
		 ArrayHelper.concatStrings(FastFuncArg0, FastFuncArg2);
		 doError((int)((int)2L), FastFuncArg0[0]);
		 doCloseConnection();
	  } 

	  /**
	   * Called when the subsystem channel opens; the version request goes out only after the
	   * channel's handlers are in place, so the reply cannot arrive unhandled.
	   */
	  public final void handleTunnelOpen(DestructibleObject Sender, TElSSHTunnelConnection Connection) throws ClassNotFoundException
	  {
		 
		// The cast requires the tunnel to deliver a TElSSHClientTunnelConnection; any other
		// connection type throws ClassCastException here.
		FTunnelConnection = (TElSSHClientTunnelConnection) Connection;
		// Each handler is identified by its name string and parameter classes ("[B" is the class
		// of byte[]), so these must match the handler methods declared in this class exactly.
		FTunnelConnection.setOnData(new TSSHDataEvent(this, "handleTunnelConnectionData", new Class[]{DestructibleObject.class, Class.forName("[B")}));
		FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new Class[]{DestructibleObject.class, Class.forName("[B")}));
		FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[]{DestructibleObject.class, int.class}));
		FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[]{DestructibleObject.class, TSSHCloseType.class}));
		sendVersion();
	  }

	  /**
	   * Each packet starts with an SSH string naming the command. The bytes after that string are
	   * copied into a fresh array and handed to the matching parser; an unknown command is
	   * answered with status 8.
	   */
	  public final void parseOnTransportLayer(byte[] Data, int DataLength)
	  {
		 String Command = "";
		 byte[] PreparedData = new byte[0];
		 int Pos = 0;
		 int FastZeroStr0 = 0;
		 int FastCopyDataVar2 = 0;

		 try 
		{
			Command = SBSSHUtils.readString(Data, 0, DataLength);

			 if ((Command == null)) 
			{
				FastZeroStr0 = (int)((int)0L);
			}
			else
			{
				FastZeroStr0 = (int)Command.length();
			}
			// Skips the four-byte length prefix plus the command text; "status" gives Pos 10.
			Pos = (int)(4 + FastZeroStr0);
			DataLength = (int)(DataLength - Pos);
			// DataLength now counts only the bytes after the command string.
			PreparedData = (byte[]) ArrayHelper.assignArray(PreparedData, new byte[(int)DataLength], false, true);

			SBBufferUtils.sbMove(Data, Pos, PreparedData, 0, DataLength);
			FastCopyDataVar2 = (int)DataLength;

			if (Command.equals("version")) 
			{
				parseVersion(PreparedData, (int)FastCopyDataVar2);
			}
			else if (Command.equals("status")) 
			{
				parseStatus(PreparedData, (int)FastCopyDataVar2);
			}
			else if (Command.equals("publickey")) 
			{
				parsePublicKey(PreparedData, (int)FastCopyDataVar2);
			}
			else if (Command.equals("attribute")) 
			{
				parseAttribute(PreparedData, (int)FastCopyDataVar2);
			}
			else
			{
				// Sending a status also sets the busy flag, which stays set until the server sends
				// a status or version reply.
				sendStatus((int)((int)8L), ("")+"", "");
			}
		}
		finally
		{
			 
			// The release helper takes a one-element holder so it can replace the caller's
			// reference, and the result is written back.
			byte[][] PreparedDataByteArray = new byte[1][];
			ArrayHelper.initArrayElement(PreparedDataByteArray, 0);
			PreparedDataByteArray[0] = PreparedData;
			SBUtils.releaseArray(PreparedDataByteArray);
			PreparedData = PreparedDataByteArray[0];
			
		}
	  } 

	  
	  public TElSSHPublicKeyClient()
	  {
		 super();
		 
		 // Only four header bytes of this buffer are ever written.
		 FOutBuffer = (byte[]) ArrayHelper.assignArray(FOutBuffer, new byte[0x4000], false, true);
		 // Field initializers run before this body, so FPubKeyBufferSize is already 0x4000 and the
		 // buffer gets 16388 bytes: header plus largest payload.
		 FInBuffer = (byte[]) ArrayHelper.assignArray(FInBuffer, new byte[FPubKeyBufferSize + 4], false, true);
		 // -1 marks that no version reply has been received yet.
		 FRemoteVersion = -1;
		 FLocalVersion = 2;
		 FActive = false;
		 FProcessingRequest = false;
		 FSubsystem = "publickey";
	  } 

	  public static void fpc_init_typed_consts_helper()
	  {
	  }

	  /**
	   * Releases both buffers and the subsystem name through the helper routines before the base
	   * cleanup; the client is not usable afterwards.
	   */
	  @Override
	  public void Destroy()
	  {
		  byte[][] tempArray = new byte[1][];
		  
		  ArrayHelper.initArrayElement(tempArray, 0);
		  tempArray[0] = FOutBuffer;
		  SBUtils.releaseArray(tempArray);
		  FOutBuffer = tempArray[0];
		  
		  ArrayHelper.initArrayElement(tempArray, 0);
		  tempArray[0] = FInBuffer;
		  SBUtils.releaseArray(tempArray);
		  FInBuffer = tempArray[0];
		  
		  String[] tempStrArray = new String[1];
		  ArrayHelper.initElement(tempStrArray, 0);
		  tempStrArray[0] = FSubsystem;
		  SBUtils.releaseString(tempStrArray);
		  FSubsystem = tempStrArray[0];
		  
		  super.Destroy();
	  } 

	  /**
	   * Sends an "add" request for the key's public blob with its comment. In version 2 an
	   * overwrite flag and attribute list follow, each attribute as name, value and mandatory
	   * flag; version 1 inserts an extra empty string after the command. Invalid keys throw before
	   * the busy flag is set, so a failed call leaves the client free.
	   */
	  public final void add(TElSSHKey Key, TElSSHPublicKeyAttributes Attributes, boolean Overwrite)
	  {
		 int i = 0;
		 TSBInteger BlobSize = new TSBInteger();
		 TSBString Comment = new TSBString();
		 byte[] Data = new byte[0];
		 byte[] PublicKey = new byte[0];
		 byte[] Packet = new byte[0];

		 if (FProcessingRequest) 
		{
			throw new EElSSHPublicKeyError("Component is busy");
		}

		 try
		{
			 // Below version 2, including before negotiation, no overwrite flag or attributes are
			 // sent at all.
			 if (FActualVersion < 2) 
			{
				Data = new byte[0];
			}
			else if ((Attributes == null)) 
			{
				// With no attributes the block is the overwrite flag followed by a big-endian
				// count of 0.
				Data = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeBoolean(Overwrite), SBBufferUtils.getByteArrayFromDWordBE(0));
				
			}
			else
			{
			  Data = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeBoolean(Overwrite), SBBufferUtils.getByteArrayFromDWordBE(Attributes.getCount()));
			  
				for(i=0; i<=(Attributes.getCount() - 1); i++)
				{
					Data = SBBufferUtils.sbConcatArrays(Data, SBSSHUtils.writeString(SBUtils.bytesOfString(Attributes.getAttrName(i)), false), SBSSHUtils.writeString(SBUtils.bytesOfString(Attributes.getAttrValue(i)), false), SBSSHUtils.writeBoolean(Attributes.getAttrMandatory(i)));
					
				}
			}
			 // BlobSize is reset to 0 so the first savePublicKeyToBlob call, given an empty
			 // buffer, only reports the size it needs.
			 TSBInteger.assign(0).fpcDeepCopy(BlobSize);
			
			Key.savePublicKeyToBlob(Comment, PublicKey, 0, BlobSize);
			PublicKey = (byte[]) ArrayHelper.assignArray(PublicKey, new byte[(int)TSBInteger.assign(BlobSize)], false, true);

			 // The second call fills the buffer sized from the first; a nonzero result means the
			 // key cannot be written as a public blob.
			 if(Key.savePublicKeyToBlob(Comment, PublicKey, 0, BlobSize) != 0)
			{
				throw new EElSSHPublicKeyError("Invalid public key");
			}
			PublicKey = (byte[]) ArrayHelper.assignArray(PublicKey, new byte[(int)TSBInteger.assign(BlobSize)], false, true);
		  	
		  	 // Only version 1 carries the extra empty string field after the "add" command.
		  	 if (FActualVersion != 1) 
		  	{
		  		Packet = SBUtils.emptyArray();
		  	} 
		  	else
		  	{
		  		Packet = SBSSHUtils.writeString(SBUtils.emptyArray(), false);
		  	}
		  
		  	 // Set just before sending, after every check that can throw has passed.
		  	 FProcessingRequest = true;
		  	
		  	sendOnTransportLayer(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("add"), false), Packet, SBSSHUtils.writeString(SBUtils.bytesOfString(TSBString.assign(Comment)), false), SBSSHUtils.writeString(PublicKey, false), Data));
		  	
		 } 
		finally
		{
			byte[][] tempArray = new byte[1][];
			  
			ArrayHelper.initArrayElement(tempArray, 0);
		  	tempArray[0] = Data;
		  	SBUtils.releaseArray(tempArray);
		  	Data = tempArray[0];
		  	
			ArrayHelper.initArrayElement(tempArray, 0);
		  	tempArray[0] = PublicKey;
		  	SBUtils.releaseArray(tempArray);
		  	PublicKey = tempArray[0];
		  	
			ArrayHelper.initArrayElement(tempArray, 0);
		  	tempArray[0] = Packet;
		  	SBUtils.releaseArray(tempArray);
		  	Packet = tempArray[0];
		}
	  }

	  /**
	   * Extracts every complete packet from FInBuffer. Each packet is a four-byte big-endian
	   * payload length followed by the payload. Example: with 17 bytes buffered and a header
	   * giving 10, the 10 payload bytes are parsed, the trailing 3 bytes move to the front and
	   * FInBufferIndex becomes 3, which ends the loop because fewer than 4 bytes remain.
	   */
	  public final void analyzeBuffer()
	  {
		 int PacketLength = 0;
		 byte[] Data = new byte[0];
		 int v2 = 0/*unsigned*/;

		 while(FInBufferIndex >= 4)
		{
			// Assembles bytes 0 to 3 as a big-endian 32-bit length; the terms are ORed in a
			// different order but land in the same bit positions.
			PacketLength =  (((FInBuffer[3] & 0xFF) | ((FInBuffer[1] & 0xFF) << 16)) | ((FInBuffer[0] & 0xFF) << 24)| ((FInBuffer[2] & 0xFF) << 8));
			 // XOR with 0x80000000 makes this an unsigned comparison, so a header with the top bit
			 // set counts as huge rather than negative and is rejected like any length above
			 // 16384.
			 if(((FPubKeyBufferSize ^ (int)0x80000000) < (PacketLength ^ (int)0x80000000)))
			{
				doError((int)((int)6L),"Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				break;
			}
			v2 = (PacketLength + 4);

			 // Unsigned check that the whole payload is already buffered; otherwise the loop waits
			 // for more data.
			 if(((FInBufferIndex - 4 ^ (int)0x80000000) >= (PacketLength ^ (int)0x80000000)))
			{
				Data = (byte[]) ArrayHelper.assignArray(Data, new byte[(int)PacketLength], false, true);
				SBBufferUtils.sbMove(FInBuffer, 4, Data, 0, PacketLength);
				parseOnTransportLayer(Data, (int)PacketLength);
				// Shifts the bytes after this packet to the start of the buffer before the index
				// is reduced by header plus payload.
				SBBufferUtils.sbMove(FInBuffer, v2, FInBuffer, 0, FInBufferIndex - PacketLength - 4);
				
				byte[][] tempArray = new byte[1][];
				
				ArrayHelper.initArrayElement(tempArray, 0);
				tempArray[0] = Data;
				SBUtils.releaseArray(tempArray);
				Data = tempArray[0];
				
				FInBufferIndex = (int)(FInBufferIndex - v2);
				
			}
			else
			{
				break;
			}
		}
	  } 

	  /**
	   * Only clears the active flag and fires OnCloseConnection; callers that must also drop the
	   * channel call close on it themselves.
	   */
	  public final void doCloseConnection()
	  {
		 FActive = false;
		 TNotifyEvent tempCloseConnection = FOnCloseConnection;
		 
		 if (tempCloseConnection.method.method != null) {
			 tempCloseConnection.invoke(this);
		 }
	  } 

	  /**
	   * Errors are silently dropped when no OnError handler is assigned.
	   */
	  public final void doError(int ErrorCode, String Text)
	  {
		TSBSSHPublicKeyErrorEvent tempError = FOnError;
		 if(tempError.method.method != null) tempError.invoke(this,(int)ErrorCode, Text);
	  } 

	  public final void doOpenConnection()
	  {
		 FActive = true;
		 
		 TNotifyEvent tempOpenConnection = FOnOpenConnection;
		 
		 if(tempOpenConnection.method.method != null) {
			 tempOpenConnection.invoke(this);
		 }
	  } 
	  
	  /**
	   * Copies the first DataLength bytes into a new array and sends that through the channel, so
	   * callers can pass a larger buffer such as FOutBuffer; FTunnelConnection must already be set
	   * by handleTunnelOpen.
	   */
	  public final void doSend(byte[] Data, int DataLength)
	  {
		  
		byte[] PreparedData = (byte[]) ArrayHelper.assignArray(new byte[0], new byte[(int)DataLength], false, true);
		SBBufferUtils.sbMove(Data, 0, PreparedData, 0, DataLength);

		try
		{
			FTunnelConnection.sendData(PreparedData);
		}
		finally
		{
			byte[][] tempArray = new byte[1][];
			
			ArrayHelper.initArrayElement(tempArray, 0);
			tempArray[0] = PreparedData;
			SBUtils.releaseArray(tempArray);
			PreparedData = tempArray[0];
		}
	  } 

	  /**
	   * True only after a successful version exchange and while a channel is attached.
	   */
	  public final boolean getActive()
	  {
		  return FActive && (FTunnelConnection != null);
		  
	  } 

	  /**
	   * Event getters return a copy of the stored handler, so changing the returned object does
	   * not change what the client calls; the setters likewise copy into the stored field.
	   */
	  public TSBSSHPublicKeyAttributeEvent getOnAttribute()
	  {
		  TSBSSHPublicKeyAttributeEvent temp = new TSBSSHPublicKeyAttributeEvent();
		  FOnAttribute.fpcDeepCopy(temp);
		  return temp;
		  
	  } 

	  public TNotifyEvent getOnCloseConnection()
	  {
		  TNotifyEvent temp = new TNotifyEvent();
		  FOnCloseConnection.fpcDeepCopy(temp);
		  return temp;
		  
	  } 

	  public TSBSSHPublicKeyErrorEvent getOnError()
	  {
		  TSBSSHPublicKeyErrorEvent temp = new TSBSSHPublicKeyErrorEvent();
		  FOnError.fpcDeepCopy(temp);
		  return temp;
		  
	  } 

	  public TNotifyEvent getOnOpenConnection()
	  {
		  TNotifyEvent temp = new TNotifyEvent();
		  FOnOpenConnection.fpcDeepCopy(temp);
		  return temp;
		  
	  } 

	  public TSBSSHPublicKeyPublicKeyEvent getOnPublicKey()
	  {
		  TSBSSHPublicKeyPublicKeyEvent temp = new TSBSSHPublicKeyPublicKeyEvent();
		  FOnPublicKey.fpcDeepCopy(temp);
		  return temp;
		  
	  } 

	  public TSBSSHPublicKeyStatusEvent getOnStatus()
	  {
		  TSBSSHPublicKeyStatusEvent temp = new TSBSSHPublicKeyStatusEvent();
		  FOnStatus.fpcDeepCopy(temp);
		  return temp;
		  
		 
	  } 

	  public int getRemoteVersion()
	  {
		 return FRemoteVersion;
	  } 

	  public String getSubsystem()
	  {
		 return FSubsystem;
	  } 

	  public final TElSubsystemSSHTunnel getTunnel()
	  {
		 return FTunnel;
	  } 

	  public int getVersion()
	  {
		 return FActualVersion;
	  } 

	  /**
	   * Sends "list"; the busy flag stays set until the server's status reply is parsed.
	   */
	  public final void list()
	  {
		 if (FProcessingRequest) 
		{
			throw new EElSSHPublicKeyError("Component is busy");
		}
		 FProcessingRequest = true;
		sendOnTransportLayer(SBSSHUtils.writeString(SBUtils.bytesOfString("list"), false));
		
	  } 

	  /**
	   * Attribute listing exists only from version 2, so it also throws before negotiation, while
	   * FActualVersion is 0.
	   */
	  public final void listAttributes()
	  {
		 if (FProcessingRequest) 
		{
			throw new EElSSHPublicKeyError("Component is busy");
		}

		 if (FActualVersion < 2) 
		{
			throw new EElSSHPublicKeyError("Unsupported by protocol version");
		}
		 FProcessingRequest = true;

		 sendOnTransportLayer(SBSSHUtils.writeString(SBUtils.bytesOfString("listattributes"), false));
	  }

	  /**
	   * Reads an attribute name string followed by its mandatory flag at offset 4 plus the name
	   * length. A parse failure either rethrows, as decided by the default handler, or answers
	   * with status 7 and fires no event.
	   */
	  public final void parseAttribute(byte[] Data, int DataLength)
	  {
		 String AttrName = "";
		 boolean AttrMandatory;
		 int Pos = 0;
		 int FastZeroStr0 = 0;
		 long v6;

		 try 
		{
			AttrName = SBSSHUtils.readString(Data, Pos, DataLength);

			 if ((AttrName == null)) 
			{
				FastZeroStr0 = (int)(0);
			}
			else
			{
				v6 =(long) AttrName.length();
				FastZeroStr0 = (int)(v6);
			}

			// The name's four-byte length prefix plus its text; a name "comment" puts the flag at
			// offset 11.
			Pos = (int)(4 + FastZeroStr0);
			AttrMandatory = SBSSHUtils.readBoolean(Data, Pos, DataLength);

		} 
		catch(Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) 
			{
				throw E;
			}
			sendStatus((int)((int)7L),("")+"", "");
			return;
		} 

		// The handler is called outside the try block, so exceptions it throws are not turned into
		// a status 7 reply.
		TSBSSHPublicKeyAttributeEvent tempAttribute = FOnAttribute;
		if(tempAttribute.method.method != null)tempAttribute.invoke(this, AttrName, AttrMandatory);
	  }

	  /**
	   * Decodes one key record: in version 1 a comment string, then the algorithm name, the key
	   * blob and, from version 2, a big-endian attribute count with name and value pairs. Each
	   * field advances Offset by 4 plus its length; a 7-character algorithm at offset 0 moves it
	   * to 11, and a 279-byte blob then to 294, where the count is read. The key and attribute
	   * objects go through freeAndNil after the OnPublicKey handler returns, so a handler that
	   * needs them later must copy them.
	   */
	  public final void parsePublicKey(byte[] Data, int DataLength)
	  {
		 
		TElSSHPublicKeyAttributes Attributes = null;
		 String PublicKeyComment = "";
		 String SSHPublicKeyAlgorithm = "";
		 TElSSHKey AKey = null;
		 String PublicKeyBlob = "";
		 String AttrName = "";
		 String AttrValue = "";
		 int RetCode = 0;
		 int Offset = 0;
		 int AttrCount = 0;
		 int i = 0;

		 try 
		{
			 Attributes = new TElSSHPublicKeyAttributes();

			 AKey = new TElSSHKey();

			 try 
			{
				// Only version 1 records start with a comment; in version 2 the comment stays
				// empty.
				if (FActualVersion == 1) 
				{
					
					PublicKeyComment = SBSSHUtils.readString(Data, Offset, DataLength);

					if (PublicKeyComment ==  null) 
					{
						Offset = (int)(4);
					}
					else
					{
						Offset =(int) (4 + PublicKeyComment.length());
					}
				}
				SSHPublicKeyAlgorithm = SBSSHUtils.readString(Data, Offset, DataLength);

				 int FastZeroStr0 = 0;
				 if ((SSHPublicKeyAlgorithm == null)) 
				{
					FastZeroStr0 =(int) (0);
				}
				else
				{
					FastZeroStr0 = (int)SSHPublicKeyAlgorithm.length();
				}

				Offset = (int)(4 + FastZeroStr0 + Offset);
					
				
				PublicKeyBlob = SBSSHUtils.readString(Data, Offset, DataLength);

				 if ((PublicKeyBlob == null)) 
				{
					FastZeroStr0 = (int)(0);
				}
				else
				{
					FastZeroStr0 = (int)PublicKeyBlob.length();
				}

				Offset =(int)( 4 + FastZeroStr0 + Offset);

				if (FActualVersion >= 2) 
				{
					// The attribute count is a raw four-byte value, so its field advances Offset
					// by exactly 4.
					AttrCount = SBSSHUtils.readLength(Data, Offset, DataLength);
					Offset = (int)(Offset + 4);

					for(i=0; i<=(AttrCount - 1); i++)
					{
						
						AttrName = SBSSHUtils.readString(Data, Offset, DataLength);

						 if ((AttrName == null)) 
						{
							FastZeroStr0 = (int)(0);
						}
						else
						{
							FastZeroStr0 = (int)AttrName.length();
						}

						Offset = (int)(Offset + FastZeroStr0 + 4);

						AttrValue = SBSSHUtils.readString(Data, Offset, DataLength);

						Attributes.add(AttrName, AttrValue, false);

						 if ((AttrValue == null)) 
						{
							FastZeroStr0 = (int)(0);
						}
						else
						{
							FastZeroStr0 = (int)AttrValue.length();
						}

						Offset = (int)(Offset + FastZeroStr0 + 4);
						
					}
				}
				
				// The blob string is turned back into bytes and loaded under the algorithm name; a
				// nonzero result is reported through OnError with that result as the code.
				RetCode = AKey.loadPublicKeyFromBlob(SSHPublicKeyAlgorithm, SBUtils.bytesOfString(PublicKeyBlob), 0,(PublicKeyBlob == null) ? 0 : PublicKeyBlob.length());

				 if ((RetCode == 0)) 
				{
					AKey.setComment(PublicKeyComment);
					 TSBSSHPublicKeyPublicKeyEvent tempPublicKey = FOnPublicKey;
					 
					 // The handler is called only when the blob loaded successfully, after the
					 // comment is copied onto the key.
					 if(tempPublicKey.method.method != null) tempPublicKey.invoke(this, AKey, Attributes);
					
				}
				else
				{
					doError((int)((int)RetCode), ("Invalid public key"));
				}

			}
			finally
			{
			    // Runs even when parsing or the handler throws, so both objects are always handed
			    // to freeAndNil and the strings released.
			    Object[] tempObjArray = new Object[1];
			    
			    tempObjArray[0] = Attributes;
			    SBUtils.freeAndNil(tempObjArray);
			    Attributes = (TElSSHPublicKeyAttributes)tempObjArray[0];
			    
			    tempObjArray[0]	= AKey;
			    SBUtils.freeAndNil(tempObjArray);
			    AKey = (TElSSHKey)tempObjArray[0];
			    
			    String[] tempStrArray = new String[1];
			    
			    ArrayHelper.initElement(tempStrArray, 0);
			    tempStrArray[0] = SSHPublicKeyAlgorithm;
			    SBUtils.releaseString(tempStrArray);
			    SSHPublicKeyAlgorithm = tempStrArray[0];
			    
			    ArrayHelper.initElement(tempStrArray, 0);
			    tempStrArray[0] = PublicKeyBlob;
			    SBUtils.releaseString(tempStrArray);
			    PublicKeyBlob = tempStrArray[0];
			    
			    ArrayHelper.initElement(tempStrArray, 0);
			    tempStrArray[0] = AttrName;
			    SBUtils.releaseString(tempStrArray);
			    AttrName = tempStrArray[0];
			    
			    ArrayHelper.initElement(tempStrArray, 0);
			    tempStrArray[0] = AttrValue;
			    SBUtils.releaseString(tempStrArray);
			    AttrValue = tempStrArray[0];
			    
			    ArrayHelper.initElement(tempStrArray, 0);
			    tempStrArray[0] = PublicKeyComment;
			    SBUtils.releaseString(tempStrArray);
			    PublicKeyComment = tempStrArray[0];
			    
			}
		} 
		catch(Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) 
			{
				throw E;
			}
			sendStatus((int)((int)7L), ("")+"", "");
		} 

	  } 

	  /**
	   * Reads a big-endian status code, a description string starting at offset 4 and a reserved
	   * string after it, then reports all three through OnStatus.
	   */
	  public final void parseStatus(byte[] Data, int DataLength)
	  {
		 int StatusCode = 0/*unsigned*/;
		 String Description = "";
		 String Reserved = "";
		 int FastZeroStr0 = 0;
		 int Pos = 0;

		 try 
		{
			// Cleared before parsing, so even a malformed status reply ends the pending request.
			FProcessingRequest = false;
			StatusCode = SBSSHUtils.readLength(Data, 0, DataLength);
			Description = SBSSHUtils.readString(Data, 4, DataLength);

			if ((Description == null)) 
			{
				FastZeroStr0 = (int)(0);
			}
			else
			{
				FastZeroStr0 = (int)Description.length();
			}
			// 4 bytes of status code plus 4 bytes of the description's length prefix plus its
			// text.
			Pos = (int)(8 + FastZeroStr0);
			Reserved = SBSSHUtils.readString(Data, Pos, DataLength);
		} 
		catch(Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) 
			{
				throw E;
			}
			sendStatus((int)((int)7L),("")+"", "");
			return;
		} 

		TSBSSHPublicKeyStatusEvent tempStatus = FOnStatus;
		if(tempStatus.method.method != null)tempStatus.invoke(this, (int)(StatusCode), Description, Reserved);
		
	  }

	  /**
	   * Reads the server's four-byte version and settles on the smaller of it and the local
	   * version 2; a server offering 5 yields 2. A result outside 1 and 2, such as 0 from a server
	   * offering 0, is answered with status 3, reported as error 108 and the channel is closed.
	   */
	  public final void parseVersion(byte[] Data, int DataLength)
	  {
		 FProcessingRequest = false;

		 try 
		{
			FRemoteVersion = SBSSHUtils.readLength(Data, 0, DataLength);
			 
			} 
		catch(Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) 
			{
				throw E;
			}
			sendStatus((int)((int)7L),("")+"", "");
			return;
		} 
		// Comparing as long avoids any overflow when the remote value is large.
		FActualVersion = (int)SBUtils.min((long)FLocalVersion, (long)FRemoteVersion);

		 // only versions 1 and 2 are accepted
		 if (((FActualVersion - 1 ^ (int)0x80000000) >= (2 ^ (int)0x80000000))) 
		{
			// The status is sent before the channel is closed so the server can see why.
			sendStatus((int)((int)3L), ("Implementation supports only versions 1 and 2")+"", "");
			doError((int)((int)108L), ("Unsupported Protocol Version"));
			doCloseConnection();
			FTunnelConnection.close(false);
		}
		else
		{
			// Same steps as doOpenConnection: mark the client active, then fire OnOpenConnection
			// if assigned.
			FActive = true;
			
			TNotifyEvent tempOpenConnection = FOnOpenConnection;
			if (tempOpenConnection.method.method != null) 
			{
					tempOpenConnection.invoke(this);
			}
		}
	  } 

	  /**
	   * Sends a "remove" request carrying the key's comment and public blob, which are built with
	   * the same two-call size query used by add. An invalid key throws before the busy flag is
	   * set.
	   */
	  public final void remove(TElSSHKey Key)
	  {
		 TSBInteger EpBlobSize = new TSBInteger();
		 TSBInteger BlobSize = EpBlobSize;
		 TSBString Comment = new TSBString();
		 byte[] PublicKey = new byte[0];
		 int RetCode = 0;

		 
		if (FProcessingRequest) 
		{
			throw new EElSSHPublicKeyError(("Component is busy"));
		}

		try
		{
			// BlobSize starts at 0 so the first call, given an empty array, only reports the
			// needed size.
			TSBInteger.assign(0).fpcDeepCopy(BlobSize);

			Key.savePublicKeyToBlob(Comment,PublicKey,0,BlobSize);
			PublicKey = (byte[]) ArrayHelper.assignArray(PublicKey, new byte[TSBInteger.assign(BlobSize)], false, true);

			RetCode = Key.savePublicKeyToBlob(Comment, PublicKey, 0, BlobSize);
			PublicKey = (byte[]) ArrayHelper.assignArray(PublicKey, new byte[TSBInteger.assign(BlobSize)], false, true);

			 if (RetCode != 0) 
			{
				throw new EElSSHPublicKeyError("Invalid public key");
			}

			// Set only after the key has been written without error.
			FProcessingRequest = true;
			sendOnTransportLayer(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("remove"), false), SBSSHUtils.writeString(SBUtils.bytesOfString(TSBString.assign(Comment)), false), SBSSHUtils.writeString(PublicKey, false)));
			
		} 
		finally
		{
			byte[][] tempArray = new byte[1][];
			ArrayHelper.initArrayElement(tempArray, 0);
			tempArray[0] = PublicKey;
			SBUtils.releaseArray(tempArray);
			PublicKey = tempArray[0];
		}
	  } 

	  /**
	   * Frames a payload as a four-byte big-endian length followed by the bytes, sent as two
	   * separate channel writes; a 300-byte payload is preceded by 00 00 01 2C. A null payload is
	   * sent as length 0.
	   */
	  public final void sendOnTransportLayer(byte[] Data)
	  {
		 int Length = 0;
		 int FastZeroStr0 = 0;

		 if ((Data != null)) 
		{
			FastZeroStr0 = (int)Data.length;
		}
		else
		{
			FastZeroStr0 = (int)(0);
		}
		Length = (int)FastZeroStr0;

		FOutBuffer[0] = (byte)((Length >>> 24) & 0xFF/*unsigned*/);
		FOutBuffer[1] = (byte)((Length >>> 16) & 0xFF/*unsigned*/);
		FOutBuffer[2] = (byte)((Length >>> 8) & 0xFF/*unsigned*/);
		FOutBuffer[3] = (byte)(Length & 0xFF/*unsigned*/);
		
		// The header goes out from the shared FOutBuffer before the payload.
		doSend(FOutBuffer, 4);
		

		 if ((Data != null)) 
		{
			FastZeroStr0 = (int)Data.length;
		}
		else
		{
			FastZeroStr0 = (int)(0);
		}

		doSend(Data, (int)FastZeroStr0);

	  }

	  /**
	   * Builds a "status" message: command string, four-byte big-endian code, description and
	   * reserved strings.
	   */
	  public final void sendStatus(int Code, String Description, String Reserved)
	  {
		 // Marks the client busy, like any request; only a later status or version reply clears
		 // it.
		 FProcessingRequest = true;
		 sendOnTransportLayer(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("status"), false), SBBufferUtils.getByteArrayFromDWordBE(Code), SBSSHUtils.writeString(SBUtils.bytesOfString(Description), false), SBSSHUtils.writeString(SBUtils.bytesOfString(Reserved), false)));
		 
	  }

	  /**
	   * Starts the exchange by announcing version 2; the busy flag blocks requests until the reply
	   * is parsed.
	   */
	  public final void sendVersion()
	  {
		 FProcessingRequest = true;
		 // A literal 2 is sent here rather than FLocalVersion, so changing one does not change the
		 // other.
		 sendOnTransportLayer(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("version"), false), SBBufferUtils.getByteArrayFromDWordBE(2)));
		 
	  } 

	  /**
	   * Copies the given handler into the stored event object; value must not be null.
	   */
	  public void setOnAttribute(TSBSSHPublicKeyAttributeEvent value)
	  {
		  value.fpcDeepCopy(FOnAttribute);
		  
	  } 

	  public void setOnCloseConnection(TNotifyEvent value)
	  {
		  value.fpcDeepCopy(FOnCloseConnection);
		  
	  } 

	  public void setOnError(TSBSSHPublicKeyErrorEvent value)
	  {
		 value.fpcDeepCopy(FOnError);
	  } 

	  public void setOnOpenConnection(TNotifyEvent value)
	  {
		 value.fpcDeepCopy(FOnOpenConnection);
	  } 

	  public void setOnPublicKey(TSBSSHPublicKeyPublicKeyEvent value)
	  {
		 value.fpcDeepCopy(FOnPublicKey);
	  } 

	  public void setOnStatus(TSBSSHPublicKeyStatusEvent value)
	  {
		  value.fpcDeepCopy(FOnStatus);
		  
	  } 

	  /**
	   * Keeps the name for a tunnel set later and forwards it at once if a tunnel is already
	   * attached.
	   */
	  public final void setSubsystem(String value)
	  {
		 FSubsystem = value;

		 if (FTunnel != null) 
		{
			FTunnel.setSubsystem(value);
		}
	  } 

	  /**
	   * Attaches the client to a subsystem tunnel, which must not be null, by registering handlers
	   * for its open, close and error events and passing the stored subsystem name. The tunnel
	   * must be set before it opens, because the version exchange starts from handleTunnelOpen.
	   */
	  public final void setTunnel(TElSubsystemSSHTunnel value)
	  { 
		 FTunnel = value;
		 // Handlers are looked up by name and parameter classes, so these must match
		 // handleTunnelOpen, handleTunnelClose and handleTunnelError.
		 value.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
		 FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
		 FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{DestructibleObject.class, int.class, DestructibleObject.class}));
		 FTunnel.setSubsystem(FSubsystem);
	  } 
}
