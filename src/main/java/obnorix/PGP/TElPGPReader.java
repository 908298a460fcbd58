/*
 * Decrypts PGP data and checks its signatures by pushing input through a chain of processing units
 * that grows as the data is read, then sends the recovered plaintext to streams or files chosen by
 * the caller. decryptAndVerify starts the chain with one unit and calls synchronize repeatedly.
 * Each pass reads up to 64 KiB of source into unit 0, drains every unit into the next one and,
 * when the last unit is atomic, writes its output to FDestStream. Units call back into this class
 * by method name: a new nested stream either appends another unit or, for literal and
 * cleartext-signed data, picks the destination. Hash and signature callbacks fill three hashing
 * pools and FSignatures, which are checked against FVerifyingKeys after the loop; tar payloads are
 * buffered and split into one output per member afterwards. verifyDetached uses the same pools and
 * verifySignature without the unit chain, and each run resets the per-run fields it uses at its
 * start.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.NestedVars;

import java.lang.reflect.Array;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElFileTarHeaderLow;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTarReaderLow;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBString;

public class TElPGPReader extends TSBBaseObject
{

	/**
	 * Target path used when input comes from a file (FFileInput is true); when it is empty, the
	 * OnRequestOutputFile handler is asked for a name.
	 */
	String FOutputFile;
	/**
	 * When set, literal and cleartext output in stream mode goes here; the reader sets FFreeOnExit
	 * to false for it, and Destroy only drops the reference.
	 */
	TElStream FOutputStream;
	String FPassphrase;
	/**
	 * Destroy does not free either keyring; their setters also push a new value into matching
	 * streams already running in the chain.
	 */
	TElPGPKeyring FDecryptingKeys;
	TElPGPKeyring FVerifyingKeys;

	/**
	 * Handler records; a handler counts as assigned only when its method.method is non-null, which
	 * is tested before every invoke in this class.
	 */
	TSBPGPArmoredEvent FOnArmored = new TSBPGPArmoredEvent();
	TNotifyEvent FOnCompressed = new TNotifyEvent();
	TSBPGPEncryptedEvent FOnEncrypted = new TSBPGPEncryptedEvent();
	TSBPGPCreateOutputStreamEvent FOnCreateOutputStream = new TSBPGPCreateOutputStreamEvent();
	TSBPGPRequestOutputFileEvent FOnRequestOutputFile = new TSBPGPRequestOutputFileEvent();
	TSBPGPSignedEvent FOnSigned = new TSBPGPSignedEvent();
	TSBPGPProgressEvent FOnProgress = new TSBPGPProgressEvent();
	TSBPGPPassphraseEvent FOnPassphrase = new TSBPGPPassphraseEvent();
	TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
	TSBPGPSignaturesEvent FOnSignatures = new TSBPGPSignaturesEvent();
	TSBPGPFileExtractionStartEvent FOnFileExtractionStart = new TSBPGPFileExtractionStartEvent();
	TSBPGPFileExtractionFinishEvent FOnFileExtractionFinish = new TSBPGPFileExtractionFinishEvent();
	TSBPGPMultipleFilesFoundEvent FOnMultipleFilesFound = new TSBPGPMultipleFilesFoundEvent();
	TSBPGPTemporaryStreamEvent FOnTemporaryStream = new TSBPGPTemporaryStreamEvent();
 
	/**
	 * When non-empty, streamKeyPassphrase answers secret-key passphrase requests from this value
	 * instead of calling FOnKeyPassphrase.
	 */
	TSBString FKeyPassphrase = new TSBString();

	protected TElStream FSourceStream;
	/**
	 * Where plaintext from the last unit is written during a run; while it is null that output is
	 * still read from the unit but dropped. It is cleared at the end of decryptAndVerify.
	 */
	protected TElStream FDestStream;
	/**
	 * Whether decryptAndVerify frees FDestStream when it ends: true for streams the reader opened
	 * itself, the handler's FreeOnFinish for handler-supplied ones, and false for FOutputStream.
	 */
	protected TSBBoolean FFreeOnExit = new TSBBoolean();
	/**
	 * Set by createTemporaryStream: true means FTempStream is freed after a run, false means it is
	 * only truncated and rewound so it can be reused.
	 */
	protected TSBBoolean FDestroyTempStream = new TSBBoolean();
	/**
	 * Input bytes still to read; -1 marks an unknown length, which synchronize handles by reading
	 * until a read returns nothing.
	 */
	protected long FBytesLeft;
	/**
	 * True while the literal data is a tar archive being buffered; once the loop ends,
	 * decryptAndVerify extracts each member from FDestStream.
	 */
	protected boolean FIsTarArchive;

	/**
	 * Units in data order: unit 0 gets the raw input, and each unit's output is written into the
	 * next one.
	 */
	ArrayList FProcessingUnits = new ArrayList();
	ArrayList FSignatures = new ArrayList();

	/**
	 * Digest contexts for binary signatures, for text signatures, and for text signatures hashed a
	 * second time with compMode on; the third pool gives text signatures that fail against the
	 * second pool another chance.
	 */
	TElPGPHashingPool FHashingPool = new TElPGPHashingPool();
	TElPGPHashingPool FTextHashingPool = new TElPGPHashingPool();
	TElPGPHashingPool FBuggyTextHashingPool = new TElPGPHashingPool();
	/**
	 * Adapter chosen through setFileSystemAdapter; when it is null, currentFSAdapter falls back to
	 * FDefaultFSAdapter.
	 */
	TElCustomFileSystemAdapter FFileSystemAdapter = null;
	TElCustomFileSystemAdapter FDefaultFSAdapter = new TElDiskFileSystemAdapter();
	boolean FFileInput = false;
	boolean FOutputFileOpened = false;
	/**
	 * Stays -1 until streamProcessingStart sees a decrypting stream, so -1 after a run means the
	 * data was not encrypted.
	 */
	int FEncryptionAlgorithm = -1;
	int FCompressionAlgorithm = 0;
	/**
	 * Bytes of input that unit 0 has processed or skipped, refreshed only on loop passes where the
	 * stop condition holds.
	 */
	long FProcessedLength = 0L;
	TSBPGPProtectionType FProtection = TSBPGPProtectionType.ptNone;
	TSBPGPMemoryConsumptionStrategy FMemoryConsumptionStrategy = TSBPGPMemoryConsumptionStrategy.mcsGreedy;
	
	/**
	 * Copied into each unit when the unit is created, as is FMemoryConsumptionStrategy.
	 */
	boolean FIgnoreDataPacketLengths = false;
	boolean FUndefInputLength = false;
	/**
	 * Sum of all source reads in the current run; it is the progress position when the input
	 * length is unknown.
	 */
	long FTotalRead;
	/**
	 * Name and time of the latest literal packet, passed to OnFileExtractionFinish after the loop.
	 */
	protected String FLastExtractedFilename = SBStrUtils.EmptyString;
	protected Date FLastExtractedTimestamp = SBDateUtils.emptyDateTime();
	/**
	 * Latest stream from createTemporaryStream; decryptAndVerify's finally either empties it or
	 * frees it.
	 */
	protected TElStream FTempStream = null;
	
	//------------------------------------------------------------------------

	public TElPGPReader()
	{
		this(null);
	}

	@Override
	public void Destroy()
	{
		clearProcessingUnits();
		// freeAndNil takes a one-element array so it can clear the slot, and the field is then
		// read back from it; every free in this class uses this pattern.
		Object[] units = { FProcessingUnits };
		SBUtils.freeAndNil(units);
		FProcessingUnits = (ArrayList)units[0];
		clearSignatures();
		Object[] sigs = { FSignatures };
		SBUtils.freeAndNil(sigs);
		FSignatures = (ArrayList)sigs[0];
		Object[] pool = { FHashingPool };
		SBUtils.freeAndNil(pool);
		FHashingPool = (TElPGPHashingPool)pool[0];
		Object[] textPool = { FTextHashingPool };
		SBUtils.freeAndNil(textPool);
		FTextHashingPool = (TElPGPHashingPool)textPool[0];
		Object[] buggyPool = { FBuggyTextHashingPool };
		SBUtils.freeAndNil(buggyPool);
		FBuggyTextHashingPool = (TElPGPHashingPool)buggyPool[0];
		Object[] defAdapter = { FDefaultFSAdapter };
		SBUtils.freeAndNil(defAdapter);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter)defAdapter[0];
		String[] outputFile = { FOutputFile };
		SBUtils.releaseString(outputFile);
		FOutputFile = outputFile[0];
		FDecryptingKeys = null;
		FVerifyingKeys = null;
		FOutputStream = null;
		FTempStream = null;
		String[] passphrase = { FPassphrase };
		SBUtils.releaseString(passphrase, true);
		FPassphrase = passphrase[0];
		String[] keyPassphrase = { FKeyPassphrase.value };
		SBUtils.releaseString(keyPassphrase, true);
		FKeyPassphrase.value = keyPassphrase[0];
		// The adapter assigned through setFileSystemAdapter is freed here as well, so the reader
		// owns it once it is assigned.
		Object[] adapter = { FFileSystemAdapter };
		SBUtils.freeAndNil(adapter);
		FFileSystemAdapter = (TElCustomFileSystemAdapter)adapter[0];
		super.Destroy();
	}

	public TElPGPReader(DestructibleObject owner)
	{
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}


	public final void clearProcessingUnits()
	{
		int I;
		{
			I = -1;
			int lastIndex=(FProcessingUnits.getCount() - 1);
			if (!(I>=lastIndex))
				do
				{
					++I;
					((TElPGPProcessingUnit)FProcessingUnits.getItem(I)).Free();
				}
				while (lastIndex>I);
		}
		FProcessingUnits.clear();
	}

	/**
	 * Same free-then-clear pattern for the collected signatures; the TElPGPSignature objects
	 * handed to OnSignatures are these very items, so they are freed at the start of the next run
	 * or in Destroy.
	 */
	public final void clearSignatures()
	{
		int I;
		{
			I = -1;
			int lastIndex=(FSignatures.getCount() - 1);
			if (!(I>=lastIndex))
				do
				{
					++I;
					((TElPGPSignature)FSignatures.getItem(I)).Free();
				}
				while (lastIndex>I);
		}
		FSignatures.clear();
	}

	/**
	 * Fired by a unit when it finishes. Unless the sender is not in the list or is the last unit,
	 * its remaining output is moved into the next unit in 64 KiB reads, and the next unit is then
	 * finalized so the end of data travels down the chain. For example, with 3 units a finish from
	 * unit 1 drains into unit 2, while a finish from unit 2 does nothing here.
	 */
	public final void processingUnitFinish(DestructibleObject sender)
	{
		byte[] buf = new byte[0];
		byte[] readBuf = new byte[0];
		int i;
		int i2;
		int copySize;

		i = FProcessingUnits.indexOf(sender);
		if ((i >= 0)  &&  (FProcessingUnits.getCount() - 1 > i))
		{
		    // read may replace the buffer through the one-element holder, so readBuf is refreshed
		    // after every call and the array released in finally is the current one.
		    readBuf = (byte[])ArrayHelper.resizeArray(buf, new byte[65536], false, true);
		    try 
		    {
		      do 
		      {
		        byte[][] readBuf2 = new byte[1][];
		        readBuf2[0] = readBuf;
		        // The loop ends when a read returns 0; on that last pass a zero-length write still
		        // goes to the next unit.
		        copySize = ((TElPGPProcessingUnit)FProcessingUnits.getItem(i)).read(readBuf2, 65536);
		        readBuf = readBuf2[0];
		
		        ((TElPGPProcessingUnit)FProcessingUnits.getItem( i + 1)).write(readBuf, 0, copySize);
		
		      } while ( !(copySize == 0) );

		    } finally {
		      byte[][] releaseBuf = new byte[1][];
		      releaseBuf[0] = readBuf;
		      SBUtils.releaseArray(releaseBuf);
		    }
		    i2 = i + 1;
		    ((TElPGPProcessingUnit)FProcessingUnits.getItem(i2)).nFinalize();
		}
	}

	public final void processingUnitHashAlgorithm(DestructibleObject sender, int pkt, int hashAlgorithm, byte signatureType, byte[] hashValue)
	{
		// hashAlgorithm is used as a pool selector: 0 registers pkt with hashValue in the binary
		// pool, 1 registers them in both text pools, and any other value is ignored.
		switch (hashAlgorithm)
		{
			case 0 :
				FHashingPool.add(pkt, hashValue, true);
				break;
	
			case 1 :
				FTextHashingPool.add(pkt, hashValue, true);
				// The two text pools get the same entry and differ only in compMode, so both hash
				// the same text and the verification code can try each.
				FTextHashingPool.setDataIsText(true);
				FTextHashingPool.setCompMode(false);
				FBuggyTextHashingPool.add(pkt, hashValue, true);
				FBuggyTextHashingPool.setDataIsText(true);
				FBuggyTextHashingPool.setCompMode(true);
				break;
		}
	}

	public final void processingUnitNewStream(DestructibleObject sender, TElPGPStream stream, TSBBoolean handled) throws ClassNotFoundException
	{
		// handled becomes true only for unenveloping and cleartext-verifying streams; every other
		// stream type leaves it false, which makes the last line append a new unit to take that
		// stream's output.
		TSBBoolean.assign((stream instanceof TElPGPUnenvelopingStream) || (stream instanceof TElPGPClearTextVerifyingStream)).fpcDeepCopy(handled);

		if ((stream instanceof TElPGPDecryptingStream))
		{
			((TElPGPDecryptingStream)stream).setKeyring(FDecryptingKeys);
			
			// The event objects bind to this reader's methods by name and parameter types, so
			// renaming streamPassphrase, streamKeyPassphrase, streamKeyIDs or
			// streamProcessingStart, or changing their parameters, breaks the binding.
			Class[] cls = { DestructibleObject.class, TSBString.class, TSBBoolean.class };
			((TElPGPDecryptingStream)stream).setOnPassphrase(new TSBPGPPassphraseEvent(this, "streamPassphrase", cls));
	
			Class[] cls1 = { DestructibleObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class };
			((TElPGPDecryptingStream)stream).setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(this, "streamKeyPassphrase", cls1));  
		  
			// "[[B" is the JVM class name of byte[][], which matches the second parameter of
			// streamKeyIDs.
			Class c = Class.forName("[[B");
			Class[] cls2 = { DestructibleObject.class, c };
			((TElPGPDecryptingStream)stream).setOnKeyIDs(new TSBPGPKeyIDsEvent(this, "streamKeyIDs", cls2));

			Class[] cls3 = { DestructibleObject.class };
			((TElPGPDecryptingStream)stream).setOnDecryptionStart(new TNotifyEvent(this, "streamProcessingStart", cls3));
		}
		else if ((stream instanceof TElPGPUnenvelopingStream))
		{
			((TElPGPUnenvelopingStream)stream).setHashingPool(FHashingPool);
			((TElPGPUnenvelopingStream)stream).setTextHashingPool(FTextHashingPool);
			((TElPGPUnenvelopingStream)stream).setBuggyTextHashingPool(FBuggyTextHashingPool);
	
			// The stream now shares the reader's three hashing pools, so literal data is hashed
			// into the contexts registered by processingUnitHashAlgorithm; its info event chooses
			// the destination in unenvelopingStreamInfo.
			Class[] cls3 = { DestructibleObject.class };
			((TElPGPUnenvelopingStream)stream).setOnInfo(new TNotifyEvent(this, "unenvelopingStreamInfo", cls3));
		}
		else if ((stream instanceof TElPGPDearmoringStream))
		{
			// Dearmoring info goes to streamInfo, which reports the armor boundary and headers
			// through OnArmored.
			Class[] cls3 = { DestructibleObject.class };
			((TElPGPDearmoringStream)stream).setOnInfo(new TNotifyEvent(this, "streamInfo", cls3));
		}
		else if ((stream instanceof TElPGPClearTextVerifyingStream))
		{
			// The cleartext verifying stream reports its signer IDs and results through
			// streamKeyIDs and streamSignatures, and it checks against the reader's verifying
			// keyring.
			Class c = Class.forName("[[B");
			Class[] cls = { DestructibleObject.class, c };
			((TElPGPClearTextVerifyingStream)stream).setOnKeyIDs(new TSBPGPKeyIDsEvent(this, "streamKeyIDs", cls));

			Class[] cls1 = { DestructibleObject.class, TElPGPSignature[].class, TSBPGPSignatureValidity[].class };
			((TElPGPClearTextVerifyingStream)stream).setOnSignatures(new TSBPGPSignaturesEvent(this, "streamSignatures", cls1));

			((TElPGPClearTextVerifyingStream)stream).setKeyring(FVerifyingKeys);

			// Stream mode: cleartext goes to FOutputStream, or else to the stream from
			// OnCreateOutputStream, called with an empty name and a zero date. With neither,
			// FDestStream stays null (its value at the start of a run) and synchronize drops the
			// output.
			if (!FFileInput)
			{
				if (FOutputStream == null)
				{
					if (FOnCreateOutputStream.method.method != null)
					{
						// The params object is freed in finally whatever the handler does, so its
						// Stream and FreeOnFinish are copied out first.
						TElPGPCreateStreamEventParams params = new TElPGPCreateStreamEventParams();
						try
						{
							params.Stream = null;
							params.FreeOnFinish = false;
					
							FOnCreateOutputStream.invoke(this, "", new Date(0L), params);
							FDestStream = params.Stream;
							TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
						}
						finally
						{
							Object[] paramsHolder = { params };
							SBUtils.freeAndNil(paramsHolder);
							params = (TElPGPCreateStreamEventParams)paramsHolder[0];
						}
					}
				}
				else
				{
					FDestStream = FOutputStream;
					TSBBoolean.assign(false).fpcDeepCopy(FFreeOnExit); 
				}
	
				((TElPGPClearTextVerifyingStream)stream).setTempStream(createTemporaryStream());
	
				// No name or time is recorded for cleartext output, so the last-extracted values
				// are reset. The temporary stream handed to the verifying stream just above is
				// emptied or freed by decryptAndVerify's finally.
				FLastExtractedFilename = SBStrUtils.EmptyString;
				FLastExtractedTimestamp = SBDateUtils.emptyDateTime();
	
				if (FOnFileExtractionStart.method.method != null)
					FOnFileExtractionStart.invoke(this, "", SBDateUtils.dateTimeFromOADate(0.0));
			}
			else
			{
				// File mode: FOutputFile is used, or else the name from OnRequestOutputFile; an
				// empty result leaves no destination. A named file is opened read-write and freed
				// at the end of the run.
				TSBString outputFile = new TSBString();
				TSBString.assign(FOutputFile).fpcDeepCopy(outputFile);
				if (SBStrUtils.sbLength(outputFile) == 0)
				{
					if (FOnRequestOutputFile.method.method != null)
						FOnRequestOutputFile.invoke(this, "", SBDateUtils.dateTimeFromOADate(0.0), outputFile);
				}
				if (SBStrUtils.sbLength(outputFile) > 0)
				{
					FDestStream = new TElFileStream(TSBString.assign(outputFile), "rw", false);
					TSBBoolean.assign(true).fpcDeepCopy(FFreeOnExit);
				}
	
				FLastExtractedFilename = SBStrUtils.EmptyString;
				FLastExtractedTimestamp = SBDateUtils.emptyDateTime();
	
				if (FOnFileExtractionStart.method.method != null)
					FOnFileExtractionStart.invoke(this, "", new Date(0L));
			}
		}
		else if ((stream instanceof TElPGPDecompressingStream))
		{
			Class[] cls3 = { DestructibleObject.class };
			((TElPGPDecompressingStream)stream).setOnDecompressionStart( new TNotifyEvent(this, "streamProcessingStart", cls3) );
	
			// The algorithm is read here as well as in streamProcessingStart, so
			// getCompressionAlgorithm already returns it inside OnCompressed.
			FCompressionAlgorithm = ((TElPGPDecompressingStream)stream).getAlgorithm();
			if (FOnCompressed.method.method !=null)
				FOnCompressed.invoke(this);
		}
	
		// The unit is appended inside the callback; synchronize rereads the unit count on every
		// pass, so it reaches the new unit on its next pass.
		if (TSBBoolean.not(handled)) FProcessingUnits.add_2(createProcessingUnit());
	}



	/**
	 * Each signature packet seen by a unit is wrapped and kept until decryptAndVerify verifies the
	 * whole list after the loop.
	 */
	public final void processingUnitSignature(DestructibleObject sender, TElPGPSignatureEntity signatureEntity)
	{
		FSignatures.add_2(new TElPGPSignature(signatureEntity));
	}

	/**
	 * Forwards a dearmoring stream's boundary and headers to OnArmored; any other sender is
	 * ignored.
	 */
	public final void streamInfo(DestructibleObject stream)
	{
	  if (stream instanceof TElPGPDearmoringStream)
	  {
	    if (FOnArmored.method.method != null)
	    {
	      FOnArmored.invoke(this, ((TElPGPDearmoringStream)stream).getBoundary(),
	      ((TElPGPDearmoringStream)stream).getHeaders());      
	    }
	  }  
	}

	/**
	 * Key IDs from a decrypting stream go to OnEncrypted together with its protection and
	 * symmetric-encryption flag; key IDs from a cleartext verifying stream go to OnSigned as
	 * cleartext signatures.
	 */
	public final void streamKeyIDs(DestructibleObject stream, byte[][] keyIDs)
	{
	  if (stream instanceof TElPGPDecryptingStream)
	  {
	    if (FOnEncrypted.method.method != null)
	    {
	      FOnEncrypted.invoke(this, keyIDs, ((TElPGPDecryptingStream)stream).getEncryptedProtection(),
	        ((TElPGPDecryptingStream)stream).getSymmetricallyEncrypted());
	    }
	  }
	  else if (stream instanceof TElPGPClearTextVerifyingStream)
	  {
	    if (FOnSigned.method.method != null)
	      FOnSigned.invoke(this, keyIDs, TSBPGPSignatureType.stCleartext);  
	  }
	}

	/**
	 * Answers a secret-key passphrase request: a stored FKeyPassphrase is copied into passphrase;
	 * otherwise FOnKeyPassphrase decides both passphrase and cancel.
	 */
	public final void streamKeyPassphrase(DestructibleObject sender, TElPGPCustomSecretKey key, TSBString passphrase, 
	  TSBBoolean cancel)
	{

	  if ((SBStrUtils.sbLength(FKeyPassphrase) > 0))
	  {
	    FKeyPassphrase.fpcDeepCopy(passphrase);
	  }
	  else if (FOnKeyPassphrase.method.method != null)
	  {
	    FOnKeyPassphrase.invoke(this, key, passphrase, cancel);
	    // Returning here keeps the handler's cancel value from being overwritten by the assignment
	    // below.
	    return;
	  }
	  // Reached on every path other than the handler call.
	  TSBBoolean.assign(true).fpcDeepCopy(cancel);
	}

	/**
	 * Same pattern for the message passphrase; a null or empty FPassphrase counts as missing.
	 */
	public final void streamPassphrase(DestructibleObject sender, TSBString passphrase, TSBBoolean cancel)
	{
		if ((FPassphrase != null)  &&  (FPassphrase.length() > 0))
		{
		    TSBString.assign(FPassphrase).fpcDeepCopy(passphrase);
		}
		else if (FOnPassphrase.method.method != null)
		{
			FOnPassphrase.invoke(this, passphrase, cancel);
			return;
		}
		TSBBoolean.assign(true).fpcDeepCopy(cancel);
	}

	/**
	 * Start hook shared by decrypting and decompressing streams; it records the values that
	 * getEncryptionAlgorithm, getProtection and getCompressionAlgorithm return.
	 */
	public final void streamProcessingStart(DestructibleObject sender)
	{
		if (sender instanceof TElPGPDecryptingStream)
		{
			FEncryptionAlgorithm = ((TElPGPDecryptingStream)sender).getAlgorithm();
			FProtection = ((TElPGPDecryptingStream)sender).getProtection();
		}
		else if (sender instanceof TElPGPDecompressingStream)
		{
			FCompressionAlgorithm = ((TElPGPDecompressingStream)sender).getAlgorithm();
		}
	}

	/**
	 * Passes cleartext signature results on in new arrays sized to the inputs, where a null input
	 * gives an empty array; the validities are set to svValid before the copy.
	 */
	public final void streamSignatures(DestructibleObject stream, TElPGPSignature[] signatures, TSBPGPSignatureValidity[] validities)
	{
		TElPGPSignature[] signArray = new TElPGPSignature[ signatures != null ? signatures.length : 0 ];
		TSBPGPSignatureValidity[] validArray = new TSBPGPSignatureValidity[ validities != null ? validities.length : 0];

		ArrayHelper.fillArray(validArray, 0, TSBPGPSignatureValidity.svValid);

		ArrayHelper.copyArray(signatures, signArray); 
		ArrayHelper.copyArray(validities, validArray); 
		
		if (FOnSignatures.method.method != null)
			FOnSignatures.invoke(this, signArray, validArray);
	}

	/**
	 * Picks where a literal packet goes, using its file name and timestamp. Stream mode prefers
	 * FOutputStream and then OnCreateOutputStream; file mode prefers FOutputFile and then
	 * OnRequestOutputFile. A name ending in .tar lets OnMultipleFilesFound decide on splitting: if
	 * dontTouchOutputStream stays true, the data is buffered and FIsTarArchive makes
	 * decryptAndVerify extract each member afterwards.
	 */
	public final void unenvelopingStreamInfo(DestructibleObject sender)
	{ 
		TSBBoolean dontTouchOutputStream = new TSBBoolean();
		TSBString outputFile = new TSBString();
		boolean notifyAndShift;

		// notifyAndShift decides whether OnFileExtractionStart fires; it stays false only in the
		// tar-buffering branch, where per-member events come from the later extraction.
		notifyAndShift = false;
		FIsTarArchive = false;
		TSBBoolean.assign(true).fpcDeepCopy(dontTouchOutputStream);

		if (!FFileInput)
		{
			if (FOutputStream == null)
			{
				// The extension is compared with its dot after lowercasing, so "DATA.TAR" counts
				// as a tar archive too.
				if (!SBStrUtils.lowerCase(SBStrUtils.sbExtractFileExt(((TElPGPUnenvelopingStream)sender).getFilename())).equals(".tar"))
				{
					if (FOnCreateOutputStream.method.method != null)
					{
						TElPGPCreateStreamEventParams params = new TElPGPCreateStreamEventParams();
						try
						{
							params.Stream = null;
							params.FreeOnFinish = false;

							FOnCreateOutputStream.invoke(this, ((TElPGPUnenvelopingStream)sender).getFilename(),
								((TElPGPUnenvelopingStream)sender).getTimestamp(), params);
							FDestStream = params.Stream;
							TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
						}
						finally
						{
							Object[] paramsHolder = { params };
							SBUtils.freeAndNil(paramsHolder);
							params = (TElPGPCreateStreamEventParams)paramsHolder[0];
						}
					}
					
					notifyAndShift = true;
				}
				else
				{
					// The flag starts as true, so with no handler the archive is split.
					TSBBoolean.assign(true).fpcDeepCopy(dontTouchOutputStream);

					if (FOnMultipleFilesFound.method.method != null)
						FOnMultipleFilesFound.invoke(this, ((TElPGPUnenvelopingStream)sender).getFilename(), dontTouchOutputStream);
					
					if (TSBBoolean.assign(dontTouchOutputStream))
					{
						FIsTarArchive = true;

						// do not notify
						FDestStream = null;
						// The buffer for the whole archive comes from OnTemporaryStream if that
						// handler supplies one; otherwise a reader-owned memory stream is used,
						// which keeps the whole archive in memory.
						if (FOnTemporaryStream.method.method != null)
						{
							TElPGPCreateStreamEventParams params = new TElPGPCreateStreamEventParams();
							try
							{
								params.Stream = null;
								params.FreeOnFinish = false;

								FOnTemporaryStream.invoke(this, params);
								FDestStream = params.Stream;
								TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
							}
							finally
							{
								Object[] paramsHolder = { params };
								SBUtils.freeAndNil(paramsHolder);
								params = (TElPGPCreateStreamEventParams)paramsHolder[0];
							}
						}

						if (FDestStream == null)
						{
							FDestStream = new TElMemoryStream();
							TSBBoolean.assign(true).fpcDeepCopy(FFreeOnExit);
						}
					}
					else
					{
						if (FOnCreateOutputStream.method.method != null)
						{
							TElPGPCreateStreamEventParams params_1 = new TElPGPCreateStreamEventParams();
							try
							{
								params_1.Stream = null;
								params_1.FreeOnFinish = false;

								FOnCreateOutputStream.invoke(this, ((TElPGPUnenvelopingStream)sender).getFilename(), 
									((TElPGPUnenvelopingStream)sender).getTimestamp(), params_1);
								FDestStream = params_1.Stream;
								TSBBoolean.assign(params_1.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
							}
							finally
							{
								Object[] paramsHolder = { params_1 };
								SBUtils.freeAndNil(paramsHolder);
								params_1 = (TElPGPCreateStreamEventParams)paramsHolder[0];
							}
						}

						notifyAndShift = true;
					}
				}
			}
			else
			{
				// The caller's stream is used as it is and never freed by the reader.
				FDestStream = FOutputStream;
				TSBBoolean.assign(false).fpcDeepCopy(FFreeOnExit);
				TSBBoolean.assign(true).fpcDeepCopy(dontTouchOutputStream);
				notifyAndShift = true;
			}

			// Recorded in every stream-mode branch; OnFileExtractionFinish reports these values
			// after the loop, but only outside tar mode.
			FLastExtractedFilename = ((TElPGPUnenvelopingStream)sender).getFilename();
			FLastExtractedTimestamp = SBDateUtils.dateTimeClone(((TElPGPUnenvelopingStream)sender).getTimestamp());

			if (!notifyAndShift)
				return;

			if (FOnFileExtractionStart.method.method != null)
				FOnFileExtractionStart.invoke(this, ((TElPGPUnenvelopingStream)sender).getFilename(), ((TElPGPUnenvelopingStream)sender).getTimestamp());
		}
		else
		{
			TSBString outputFile_1 = new TSBString();
			
			TSBString.assign(FOutputFile).fpcDeepCopy(outputFile_1);
			// Splitting is offered only when FOutputFile is empty; when FOutputFile is set, even a
			// tar archive is written to it whole.
			if (SBStrUtils.sbLength(outputFile_1) == 0)
			{
				if (SBStrUtils.lowerCase(SBStrUtils.sbExtractFileExt( ((TElPGPUnenvelopingStream)sender).getFilename()) ).equals(".tar"))
				{
					TSBBoolean.assign(true).fpcDeepCopy(dontTouchOutputStream);

					if (FOnMultipleFilesFound.method.method != null)
						FOnMultipleFilesFound.invoke(this ,((TElPGPUnenvelopingStream)sender).getFilename(), dontTouchOutputStream);

					if (TSBBoolean.assign(dontTouchOutputStream))
					{
						FIsTarArchive = true;
						FDestStream = null;
						if (FOnTemporaryStream.method.method != null)
						{
							TElPGPCreateStreamEventParams params_2 = new TElPGPCreateStreamEventParams();
							try
							{
								params_2.Stream = null;
								params_2.FreeOnFinish = false;

								FOnTemporaryStream.invoke(this, params_2);
								FDestStream = params_2.Stream;
								TSBBoolean.assign(params_2.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
							}
							finally
							{
								Object[] paramsHolder = { params_2 };
								SBUtils.freeAndNil(paramsHolder);
								params_2 = (TElPGPCreateStreamEventParams)paramsHolder[0];
							}
						}

						if (FDestStream == null)
						{
							FDestStream = new TElMemoryStream();
							TSBBoolean.assign(true).fpcDeepCopy(FFreeOnExit);
						}

						// Returns without opening a file or firing OnFileExtractionStart; each tar
						// member gets its own file during extraction.
						return;
					}
				}
			}

			// This writes into the outputFile declared at the top of the method; outputFile_1
			// served only the tar test above.
			TSBString.assign(FOutputFile).fpcDeepCopy(outputFile);
			if (SBStrUtils.sbLength(outputFile) == 0)
			{
				if (FOnRequestOutputFile.method.method != null)
				{
					FOnRequestOutputFile.invoke(this, ((TElPGPUnenvelopingStream)sender).getFilename(), 
						((TElPGPUnenvelopingStream)sender).getTimestamp(), outputFile);
				}
			}

			// If the name is still empty after asking, FDestStream keeps its earlier value and
			// this packet gets no new file.
			if (SBStrUtils.sbLength(outputFile) > 0)
			{
				FDestStream = new TElFileStream(TSBString.assign(outputFile), "rw", false);
				TSBBoolean.assign(true).fpcDeepCopy(FFreeOnExit);
			}

			FLastExtractedFilename = ((TElPGPUnenvelopingStream)sender).getFilename();
			FLastExtractedTimestamp = SBDateUtils.dateTimeClone(((TElPGPUnenvelopingStream)sender).getTimestamp());

			if (FOnFileExtractionStart.method.method != null)
					FOnFileExtractionStart.invoke(this, ((TElPGPUnenvelopingStream)sender).getFilename(), ((TElPGPUnenvelopingStream)sender).getTimestamp());
		}

	}

	/**
	 * Builds a unit wired to the four processingUnit* callbacks by name, and copies the current
	 * memory strategy and packet-length flag, so calling those setters mid-run affects only units
	 * created afterwards.
	 */
	public final TElPGPProcessingUnit createProcessingUnit()
	{
		try
		{
			TElPGPProcessingUnit result = new TElPGPProcessingUnit();
  
			Class[] cls = { DestructibleObject.class, TElPGPStream.class, TSBBoolean.class };
			result.setOnNewStream(new TSBPGPNewStreamEvent(this, "processingUnitNewStream", cls));
	
			Class[] cls2 = { DestructibleObject.class };
			result.setOnFinish(new TNotifyEvent(this, "processingUnitFinish", cls2));
	
			Class[] cls4 = { DestructibleObject.class, TElPGPSignatureEntity.class };
			result.setOnSignature(new TSBPGPSignatureEntityEvent(this, "processingUnitSignature", cls4));
	
			// "[B" is the JVM class name of byte[], which matches the hashValue parameter of
			// processingUnitHashAlgorithm.
			Class c = Class.forName("[B");
			Class[] cls5 = { DestructibleObject.class, int.class, int.class, byte.class, c };
			result.setOnHashAlgorithm(new TSBPGPHashAlgorithmEvent(this, "processingUnitHashAlgorithm", cls5));

			result.FMemoryConsumptionStrategy = FMemoryConsumptionStrategy;
			result.FIgnoreDataPacketLengths = FIgnoreDataPacketLengths;
			return result;
		}
		catch (Throwable o)
		{
			// Any failure, including the checked ClassNotFoundException from Class.forName, is
			// rethrown unchanged rather than wrapped.
			throw rethrow(o);
		}
	}

	/**
	 * The assigned adapter takes precedence; without one, the built-in disk adapter is used.
	 */
	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		TElCustomFileSystemAdapter result;
		result = FFileSystemAdapter;
		if (result == null)
			result = FDefaultFSAdapter;
		return result;
	}

	/**
	 * Decrypts, decompresses and verifies srcStream, sending plaintext by the rules in
	 * processingUnitNewStream and unenvelopingStreamInfo. orgSize caps the bytes read; 0 means
	 * read to the end of the stream, or, with FUndefInputLength, until a read returns nothing.
	 * Results arrive through events: OnSigned and OnSignatures after the loop, then per-member
	 * events for a tar archive.
	 */
	public final void decryptAndVerify(TElStream srcStream, long orgSize)
	{
		try
		{
		TSBBoolean cancel = new TSBBoolean();
		long position;
		long totalInput;
		TElFileTarHeaderLow currHeader = new TElFileTarHeaderLow();
		TElTarReaderLow tarReader;
		int i;
		TSBBoolean freeOStream = new TSBBoolean();
		TElStream oStream;
		TSBString outFileName = new TSBString();
		TElPGPSignature[] signaturesCopy = new TElPGPSignature[0];
		TSBPGPSignatureValidity[] validitiesCopy = new TSBPGPSignatureValidity[0];
		// Filling an empty array does nothing; both arrays are sized later, once the signature
		// count is known.
		ArrayHelper.fillArray(validitiesCopy, 0, TSBPGPSignatureValidity.svValid);
		byte[][] signers = new byte[0][];
		String curFile = "";
		int count;
		Date dt;
		boolean contNeeded;

		// Stops with EElLicenseError when a license key is set but does not include package 2.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) SBPGPUtils.tickCounter();

		SBRandom.sbRndSeed(SBUtils.emptyArray());

		// The fields outlive each call, so the per-run flags and the destination are reset here
		// first.
		FIsTarArchive = false;
 		TSBBoolean.assign(false).fpcDeepCopy(FDestroyTempStream);
		FDestStream = null;
		FSourceStream = srcStream;

		// For example, a 1000-byte stream at position 200 gives FBytesLeft 800, a nonzero orgSize
		// is taken as it is, and an unknown length gives -1.
		if (orgSize == 0)
		{
			if (FUndefInputLength)
			{
				FBytesLeft = -1; 
			}
			else
			{
				totalInput = SBStreams.streamPosition(srcStream);
				FBytesLeft = SBStreams.streamSize(FSourceStream) - totalInput;
			}
		}
		else
		{
			FBytesLeft = orgSize;
		}

		// Units and signatures left from an earlier run are freed before the new chain starts with
		// a single unit.
		clearProcessingUnits();
		clearSignatures();

		FEncryptionAlgorithm = -1;
		FCompressionAlgorithm = 0;
		FProtection = TSBPGPProtectionType.ptNone;

		FHashingPool.clear();
		FTextHashingPool.clear();
		FBuggyTextHashingPool.clear();

		FTotalRead = 0;
		FProcessingUnits.add_2(createProcessingUnit());

		try 
		{
		  try 
		  {
		    do 
		    {
		      // Each pass reads at most one 64 KiB block of source plus whatever the units can
		      // pass on; synchronize throws if a pass moves nothing while the length is known.
		      synchronize();
		      
		      contNeeded = true;
		      {
		        int lastIndex=(FProcessingUnits.getCount() - 1);
		        i = 0;
		        if (!(i>lastIndex))
		          do 
		          {
		            // contNeeded is true when every unit has finished; the last unit's flag is
		            // then ORed in, so in effect the loop ends once the last unit reports
		            // finished, or when the progress handler sets cancel.
		            contNeeded = contNeeded && ((TElPGPProcessingUnit)FProcessingUnits.getItem(i)).getFinished();
		            ++i;
		          } while (lastIndex>=i);
		      }

		      if (FProcessingUnits.getCount() > 0)
		      {
		        contNeeded = contNeeded || (( TElPGPProcessingUnit )( FProcessingUnits.getItem( FProcessingUnits.getCount() - 1 ) )).getFinished();
		        if (contNeeded)
		        {
		          // Input consumed counts both the bytes the first unit processed and the bytes it
		          // skipped.
		          FProcessedLength = ((TElPGPProcessingUnit)FProcessingUnits.getItem(0)).getProcessedLength() +
		            ((TElPGPProcessingUnit)FProcessingUnits.getItem(0)).getSkippedLength();
		        }
		      }

		      if (!FUndefInputLength)
		      {
		        // Progress is the position in the source against the end position: position 300
		        // with 500 bytes left reports 300 of 800. With an unknown length it reports
		        // FTotalRead against -1.
		        position = SBStreams.streamPosition(FSourceStream);
		        totalInput = FBytesLeft + position;
		      }
		      else
		      {
		        position = FTotalRead;
		        totalInput = -1;
		      }

		      doProgress(position, totalInput, cancel);
		    } while ( !TSBBoolean.or(contNeeded, cancel) );

		    // In tar mode the finish event fires for each member during extraction instead.
		    if (!FIsTarArchive)
		    {
		      if (FOnFileExtractionFinish.method.method != null)
		        FOnFileExtractionFinish.invoke(this, FLastExtractedFilename, FLastExtractedTimestamp);
		    }
		  } 
		  catch (Throwable e) 
		  {
		    // The chain is freed on both the failure path and the success path, before signatures
		    // are checked.
		    clearProcessingUnits();
		    throw e;
		  }
		  clearProcessingUnits();

		  if ((FSignatures.getCount() > 0))
		  {
		      // One 8-byte row per signature, filled with the signer key IDs passed to OnSigned.
		      byte[][] sigKeys = (byte[][])ArrayHelper.resizeMultiArray(signers,
		      	(byte[][])Array.newInstance(byte.class, new int[]{ FSignatures.getCount(), 8 }), false, 2, (char)66);
		      for (i = 0; i <= (FSignatures.getCount() - 1); i++)
		        ArrayHelper.copyBytes(((TElPGPSignature)FSignatures.getItem(i)).signerKeyID(), sigKeys[i]);

		      if (FOnSigned.method.method != null)
		         FOnSigned.invoke(this, sigKeys, TSBPGPSignatureType.stNormal);

		      signaturesCopy = (TElPGPSignature[])ArrayHelper.resizeArray(signaturesCopy, 
		      	new TElPGPSignature[FSignatures.getCount()], false, true);

		      TSBPGPSignatureValidity[] newValidities = new TSBPGPSignatureValidity[FSignatures.getCount()];
		      ArrayHelper.fillArray(newValidities, 0, TSBPGPSignatureValidity.svValid);

		      validitiesCopy = (TSBPGPSignatureValidity[])ArrayHelper.resizeArray(validitiesCopy, 
		      	newValidities, false, true);

		      {
		        int lastIndex=(FSignatures.getCount() - 1);
		        i = 0;
		        if (!(i>lastIndex))
		          do 
		          {
		            // Signatures that are not document signatures are reported as svCorrupted
		            // without any hashing.
		            if (!((TElPGPSignature)FSignatures.getItem(i)).isDocumentSignature())
		            {
		              signaturesCopy[i] = (TElPGPSignature)FSignatures.getItem(i);
		              validitiesCopy[i] = TSBPGPSignatureValidity.svCorrupted;
		            }
		            else
		            {
		              if (!((TElPGPSignature)FSignatures.getItem(i)).getIsTextSignature())
		              {
		                // The pool is searched by the signature's hash algorithm and salt; a
		                // negative index means no matching context was registered, which gives
		                // svUnknownAlgorithm.
		                count = FHashingPool.getContextByAlgorithm(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(), 
		                    ((TElPGPSignature)FSignatures.getItem(i)).getSalt());
			            if (count < 0)
			              validitiesCopy[i] = TSBPGPSignatureValidity.svUnknownAlgorithm;
			            else
			              validitiesCopy[i] = verifySignature( (TElPGPSignature)FSignatures.getItem(i) , FHashingPool.getHashFunctions(count));
		              }
		              else
		              {
		                count = FTextHashingPool.getContextByAlgorithm(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(),
		                  ((TElPGPSignature)FSignatures.getItem(i)).getSalt());
		                if (count < 0)
		                  validitiesCopy[i] = TSBPGPSignatureValidity.svUnknownAlgorithm;
		                else
		                  validitiesCopy[i] = verifySignature( (TElPGPSignature)FSignatures.getItem( i ), FTextHashingPool.getHashFunctions(count));

		                // The retry's result replaces the first one, including svUnknownAlgorithm
		                // when the third pool has no matching context.
		                if (validitiesCopy[i].fpcOrdinal() != 0)
		                {
		          		  // not valid yet: retry with the buggy text hashing mode
		                  count = FBuggyTextHashingPool.getContextByAlgorithm(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(), 
		                    ((TElPGPSignature)FSignatures.getItem(i)).getSalt());
		                  if (count < 0)
		                    validitiesCopy[i] = TSBPGPSignatureValidity.svUnknownAlgorithm;
		                  else
		                    validitiesCopy[i] = verifySignature( (TElPGPSignature)FSignatures.getItem( i ), FBuggyTextHashingPool.getHashFunctions(count));
		                }
		              }

		              signaturesCopy[i] = (TElPGPSignature)FSignatures.getItem(i);
		            }
		            ++i;
		          } while (lastIndex>=i);
		      }

		      if (FOnSignatures.method.method != null)
		        FOnSignatures.invoke(this, signaturesCopy, validitiesCopy);

		      ArrayHelper.fillArray(new TSBPGPSignatureValidity[0], 0, TSBPGPSignatureValidity.svValid);
		  }

		  // The buffered archive is read from the start of FDestStream, and each member goes to
		  // its own output.
		  if (FIsTarArchive)
		  {

		    SBStreams.setStreamPosition(FDestStream, 0);
		    tarReader = new TElTarReaderLow(FDestStream);

		    try
		    {
		      int lastIndex=(tarReader.getFilesCount() - 1);
		      i = 0;
		      if (!(i>lastIndex))
		        do 
		        {
		          try 
		          {
		            // A header error either propagates, when the default handler asks for that, or
		            // ends the extraction loop, leaving the later members unextracted.
		            tarReader.getFiles(i).fpcDeepCopy(currHeader);
		          }
		          catch (Exception e) 
		          {
		            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) 
		            {
		              throw e;
		            }
		            break;
		          }

		          curFile = currHeader.Name;
		          dt = currHeader.MTime;
		          // freeOStream starts as true for each member; only OnCreateOutputStream can turn
		          // it off, through FreeOnFinish.
		          TSBBoolean.assign(true).fpcDeepCopy(freeOStream);
		          oStream = null;
		  
		          // In file mode each member needs a name from OnRequestOutputFile, because
		          // FOutputFile is not consulted here; an empty name skips the member.
		          if (FFileInput)
		          {
		            TSBString.assign("").fpcDeepCopy(outFileName);
		            if (FOnRequestOutputFile.method.method != null)
		            {
		              FOnRequestOutputFile.invoke(this, curFile, dt, outFileName);
		            }
		  		
		            if (SBStrUtils.sbLength(outFileName) > 0)
		            {
		              oStream = new TElFileStream(TSBString.assign(outFileName), "rw", false);
		              TSBBoolean.assign(true).fpcDeepCopy(freeOStream);
		            }
		          }
		          else if (FOnCreateOutputStream.method.method != null)
		          {
		            TElPGPCreateStreamEventParams params_3 = new TElPGPCreateStreamEventParams();
		            try
		            {
		              params_3.Stream = null;
		              params_3.FreeOnFinish = false;

		              FOnCreateOutputStream.invoke(this, curFile, dt, params_3);

		              oStream = params_3.Stream;
		              TSBBoolean.assign(params_3.FreeOnFinish).fpcDeepCopy(freeOStream);
		            }
		            finally
		            {
		              Object[] paramsHolder = { params_3 };
		              SBUtils.freeAndNil(paramsHolder);
		              params_3 = (TElPGPCreateStreamEventParams)paramsHolder[0];
		            }
		          }

		          // A member with no output stream is skipped, and no start or finish event fires
		          // for it.
		          if (oStream != null)
		          {
				    if (FOnFileExtractionStart.method.method != null)
		              FOnFileExtractionStart.invoke(this, curFile, dt);
		            tarReader.extractToStream(i, oStream);

				    if (FOnFileExtractionFinish.method.method != null)
		              FOnFileExtractionFinish.invoke(this, curFile, dt);
		              
		            if (TSBBoolean.assign(freeOStream))
		            {
		              Object[] streamHolder = { oStream };
		              SBUtils.freeAndNil(streamHolder);
		              oStream = (TElStream)streamHolder[0];
		            }
		          }
		          ++i;
		        } while (lastIndex>=i);
		    }
		    finally
		    {
		      Object[] readerHolder = { tarReader };
		      SBUtils.freeAndNil(readerHolder);
		      tarReader = (TElTarReaderLow)readerHolder[0];
		    }
		  }
		}
		finally
		{
			String[] curFileHolder = { curFile };
			SBUtils.releaseString(curFileHolder);
			SBUtils.releaseString(outFileName);

			// FDestStream is freed only when the reader or a handler marked it as owned, then
			// always cleared so the next run starts with no destination.
			if (TSBBoolean.assign(FFreeOnExit))
			{
				Object[] destHolder = { FDestStream };
				SBUtils.freeAndNil(destHolder);
				FDestStream = (TElStream)destHolder[0];
			}
			FDestStream = null;
			// A handler-supplied temporary stream that is not to be destroyed is emptied and
			// rewound; the reader's own memory stream is freed.
			if (FTempStream != null)
			{
				if (!TSBBoolean.assign(FDestroyTempStream))
				{
					FTempStream.setLength(0);
					FTempStream.setPosition(0);
				}
				else
				{
					Object[] tempHolder = { FTempStream };
					SBUtils.freeAndNil(tempHolder);
					FTempStream = (TElStream)tempHolder[0];
				}
			}

			FIsTarArchive = false;
		}
		}
		catch (Throwable o)
		{
			throw rethrow(o);
		}
	}


	/**
	 * Opens inFileName through the current adapter with deny-write sharing and runs
	 * decryptAndVerify with the size taken from the stream; FFileInput sends outputs to files
	 * named by FOutputFile or OnRequestOutputFile. The opened stream and its wrapper are freed
	 * afterwards, and FFileInput is reset even when the run fails.
	 */
	public final void decryptAndVerifyFile(String inFileName)
	{
		TElCustomFileSystemAdapter fsAdapter;
		TElVFSOutputFileStream strm;
		TElStream inStream;
		int errCode;

		fsAdapter = currentFSAdapter();
		strm = new TElVFSOutputFileStream();

		strm.Stream = null;

		errCode = fsAdapter.getFileStream( inFileName, 1, TSBFileShareMode.ssmDenyWrite, strm);
		// A nonzero code is raised through raiseVFSAdapterError before any reader state changes.
		if (errCode != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(errCode, inFileName);

		inStream = strm.Stream;
		FSourceStream = inStream;

		FFileInput = true;
		FOutputFileOpened = false;

		try 
		{
		  decryptAndVerify(inStream, 0);
		} 
		finally 
		{
			Object[] strmHolder = { strm };
			SBUtils.freeAndNil(strmHolder);
			strm = (TElVFSOutputFileStream)strmHolder[0];
			Object[] sourceHolder = { FSourceStream };
			SBUtils.freeAndNil(sourceHolder);
			FSourceStream = (TElStream)sourceHolder[0];
		  FFileInput = false;
		}
		
	}

	/**
	 * cancel is reset before each call, so a handler must set it on each call where it wants to
	 * stop; without a handler it stays false.
	 */
	public final void doProgress(long totalOutput, long totalInput, TSBBoolean cancel)
	{
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		
		if (FOnProgress.method.method != null)
			FOnProgress.invoke(this, totalOutput, totalInput, cancel);
	}

	/**
	 * Each call overwrites FTempStream, so decryptAndVerify cleans up only the latest temporary
	 * stream.
	 */
	public final TElStream createTemporaryStream()
	{
		TElStream result = null;
		TSBBoolean.assign(false).fpcDeepCopy(FDestroyTempStream);
		if (FOnTemporaryStream.method.method != null)
		{ 
			TElPGPCreateStreamEventParams params = new TElPGPCreateStreamEventParams();  
	
			try
			{
				params.Stream = null;
				params.FreeOnFinish = false;
	
				FOnTemporaryStream.invoke(this, params);
				result = params.Stream;
				TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FDestroyTempStream);
			}
			finally
			{
				Object[] paramsHolder = { params };
				SBUtils.freeAndNil(paramsHolder);
				params = (TElPGPCreateStreamEventParams)paramsHolder[0];
			}
		}

		if (result == null)
		{
			result = new TElMemoryStream();
			TSBBoolean.assign(true).fpcDeepCopy(FDestroyTempStream);
		}

		FTempStream = result;

		return result;
	}

	public int getCompressionAlgorithm()
	{
	    return FCompressionAlgorithm;
	}


	public TElPGPKeyring getDecryptingKeys()
	{
		return FDecryptingKeys;
	}


	public int getEncryptionAlgorithm()
	{
	    return FEncryptionAlgorithm;
	}


	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		TElCustomFileSystemAdapter result;
		result = FFileSystemAdapter;
		return result;
	}


	public boolean getIgnoreDataPacketLengths()
	{
		return FIgnoreDataPacketLengths;
	}


 	/**
 	 * Returns a copy, so changing the result leaves the stored key passphrase unchanged.
 	 */
 	public TSBString getKeyPassphrase()
 	{
 		TSBString result = new TSBString();
 		FKeyPassphrase.fpcDeepCopy(result);
 		return result;
 	}

 	public TSBPGPMemoryConsumptionStrategy getMemoryConsumptionStrategy()
 	{
 		TSBPGPMemoryConsumptionStrategy result = TSBPGPMemoryConsumptionStrategy.mcsDefault;
 		result = FMemoryConsumptionStrategy;
 		return result;
 	}
 	

	/**
	 * The event getters return copies; changing a returned record does not change the stored
	 * handler, so use the matching setter.
	 */
	public TSBPGPArmoredEvent getOnArmored()
	{
	    TSBPGPArmoredEvent result = new TSBPGPArmoredEvent();
	    FOnArmored.fpcDeepCopy(result);  
	    return result;
	}


	public TNotifyEvent getOnCompressed()
	{
	    TNotifyEvent result = new TNotifyEvent();
	    FOnCompressed.fpcDeepCopy(result);
	    return  result;
	}


	public TSBPGPCreateOutputStreamEvent getOnCreateOutputStream()
	{
		TSBPGPCreateOutputStreamEvent result = new TSBPGPCreateOutputStreamEvent();
		FOnCreateOutputStream.fpcDeepCopy(result);
		return result;
	}


	public TSBPGPEncryptedEvent getOnEncrypted()
	{
		TSBPGPEncryptedEvent result = new TSBPGPEncryptedEvent();
		FOnEncrypted.fpcDeepCopy(result);
		return result;
	}


	public TSBPGPFileExtractionFinishEvent getOnFileExtractionFinish()
	{
		TSBPGPFileExtractionFinishEvent result = new TSBPGPFileExtractionFinishEvent();
		FOnFileExtractionFinish.fpcDeepCopy(result);
		return result;
	}


	public TSBPGPFileExtractionStartEvent getOnFileExtractionStart()
	{
		TSBPGPFileExtractionStartEvent result = new TSBPGPFileExtractionStartEvent();
		FOnFileExtractionStart.fpcDeepCopy(result);
		return result;
	}


	public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
	{
		TSBPGPKeyPassphraseEvent result = new TSBPGPKeyPassphraseEvent();
		FOnKeyPassphrase.fpcDeepCopy(result);
		return result;
	}


	public TSBPGPMultipleFilesFoundEvent getOnMultipleFilesFound()
	{
		TSBPGPMultipleFilesFoundEvent result = new TSBPGPMultipleFilesFoundEvent();
		FOnMultipleFilesFound.fpcDeepCopy(result);  
		return result;
	}


	public TSBPGPPassphraseEvent getOnPassphrase()
	{
		TSBPGPPassphraseEvent result = new TSBPGPPassphraseEvent();
		FOnPassphrase.fpcDeepCopy(result);  
		return result;
	}


	public TSBPGPProgressEvent getOnProgress()
	{
		TSBPGPProgressEvent result = new TSBPGPProgressEvent();
		FOnProgress.fpcDeepCopy(result);  
		return result;
	}


	public TSBPGPRequestOutputFileEvent getOnRequestOutputFile()
	{
		TSBPGPRequestOutputFileEvent result = new TSBPGPRequestOutputFileEvent();
		FOnRequestOutputFile.fpcDeepCopy(result);
		return result;
	}


	public TSBPGPSignaturesEvent getOnSignatures()
	{
		TSBPGPSignaturesEvent result = new TSBPGPSignaturesEvent();
		FOnSignatures.fpcDeepCopy(result);    
		return result;
	}
	

	public TSBPGPSignedEvent getOnSigned()
	{
		TSBPGPSignedEvent result = new TSBPGPSignedEvent();
		FOnSigned.fpcDeepCopy(result);
		return result;
	}


	public TSBPGPTemporaryStreamEvent getOnTemporaryStream()
	{
		TSBPGPTemporaryStreamEvent result = new TSBPGPTemporaryStreamEvent();
		FOnTemporaryStream.fpcDeepCopy(result);
		return result;
	}


	public String getOutputFile()
	{
	    return  FOutputFile;
	}


	public TElStream getOutputStream()
	{
	    return FOutputStream;
	}


	public String getPassphrase()
	{
	    return FPassphrase;
	}


	public long getProcessedLength()
	{
		return FProcessedLength;
	}

	public TSBPGPProtectionType getProtection()
	{
	    TSBPGPProtectionType result = TSBPGPProtectionType.ptNone;
	    result = FProtection;  
	    return  result;
	}


	public boolean getUndefInputLength()
	{
		return FUndefInputLength;
	}


	public TElPGPKeyring getVerifyingKeys()
	{
		return FVerifyingKeys;
	}


	/**
	 * Also swaps the keyring of any decrypting stream already in the chain, so a change made from
	 * an event handler during a run takes effect.
	 */
	public final void setDecryptingKeys(TElPGPKeyring Value)
	{
		int i;

		FDecryptingKeys = Value;

		{
			int lastIndex=(FProcessingUnits.getCount() - 1);
			i = 0;
			if (!(i>lastIndex))
				do 
				{
					if ((((TElPGPProcessingUnit)FProcessingUnits.getItem(i)).getStream() instanceof TElPGPDecryptingStream))
						((TElPGPDecryptingStream)(((TElPGPProcessingUnit)FProcessingUnits.getItem(i)).getStream())).setKeyring(Value);
					++i;
				} while (lastIndex>=i);
		}
	}


	/**
	 * Assigning an adapter hands it over to the reader, because Destroy frees it.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
	{
		FFileSystemAdapter = Value;
	}



	/**
	 * Read only when a unit is created, so the value applies to units created after the call.
	 */
	public void setIgnoreDataPacketLengths(boolean Value)
	{
		FIgnoreDataPacketLengths = Value;
	}


	public void setKeyPassphrase(TSBString Value)
	{
		Value.fpcDeepCopy(FKeyPassphrase);
	}


	public void setMemoryConsumptionStrategy(TSBPGPMemoryConsumptionStrategy value)
	{
		FMemoryConsumptionStrategy = value;
	}


	/**
	 * The setters copy the given record into the stored one rather than keeping the caller's
	 * object.
	 */
	public void setOnArmored(TSBPGPArmoredEvent ment)
	{
		ment.fpcDeepCopy(FOnArmored);
	}


	public void setOnCompressed(TNotifyEvent FOnCompressed_)
	{
	    FOnCompressed_.fpcDeepCopy(FOnCompressed);
	}


	public void setOnCreateOutputStream(TSBPGPCreateOutputStreamEvent createOutputStream)
	{
	    createOutputStream.fpcDeepCopy(FOnCreateOutputStream);
	}


	public void setOnEncrypted(TSBPGPEncryptedEvent FOnEncrypted_)
	{
	    FOnEncrypted_.fpcDeepCopy(FOnEncrypted);  
	}


	public void setOnFileExtractionFinish(TSBPGPFileExtractionFinishEvent event)
	{
	    event.fpcDeepCopy(FOnFileExtractionFinish);
	}


	public void setOnFileExtractionStart(TSBPGPFileExtractionStartEvent FOnFileExtractionStart_)
	{
	    FOnFileExtractionStart_.fpcDeepCopy(FOnFileExtractionStart);  
	}


	public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent FOnKeyPassphrase_)
	{
	    FOnKeyPassphrase_.fpcDeepCopy(FOnKeyPassphrase);
	}


	public void setOnMultipleFilesFound(TSBPGPMultipleFilesFoundEvent ment)
	{
	    ment.fpcDeepCopy(FOnMultipleFilesFound);
	}


	public void setOnPassphrase(TSBPGPPassphraseEvent FOnPassphrase_)
	{
	    FOnPassphrase_.fpcDeepCopy(FOnPassphrase);
	}


	public void setOnProgress(TSBPGPProgressEvent FOnProgress_)
	{
	    FOnProgress_.fpcDeepCopy(FOnProgress);
	}


	public void setOnRequestOutputFile(TSBPGPRequestOutputFileEvent FOnRequestOutputFile_)
	{
	    FOnRequestOutputFile_.fpcDeepCopy(FOnRequestOutputFile);
	}


	public void setOnSignatures(TSBPGPSignaturesEvent FOnSignatures_)
	{
	    FOnSignatures_.fpcDeepCopy(FOnSignatures);
	}


	public void setOnSigned(TSBPGPSignedEvent FOnSigned_)
	{
	    FOnSigned_.fpcDeepCopy(FOnSigned);
	}


	public void setOnTemporaryStream(TSBPGPTemporaryStreamEvent FOnTemporaryStream_)
	{
	    FOnTemporaryStream_.fpcDeepCopy(FOnTemporaryStream);
	}


	public void setOutputFile(String Value)
	{
	    FOutputFile = Value;
	}


	/**
	 * Used only in stream mode; the reader never frees it.
	 */
	public void setOutputStream(TElStream Value)
	{
	    FOutputStream = Value;
	}


	/**
	 * Kept as a plain String and scrubbed by Destroy; null and empty both mean OnPassphrase is
	 * asked.
	 */
	public void setPassphrase(String Value)
	{
	    FPassphrase = Value;
	}


	/**
	 * With true, a size of 0 is treated as unknown, and reading goes on until a read returns 0.
	 */
	public void setUndefInputLength(boolean value)
	{
		FUndefInputLength = value;
	}


	/**
	 * Also updates the keyring of cleartext verifying streams already in the chain.
	 */
	public final void setVerifyingKeys(TElPGPKeyring Value)
	{
		int i;

		FVerifyingKeys = Value;
	    {
			int lastIndex=(FProcessingUnits.getCount() - 1);
			i = 0;
			if (!(i>lastIndex))
				do 
				{
					if ((((TElPGPProcessingUnit)FProcessingUnits.getItem(i)).getStream() instanceof TElPGPClearTextVerifyingStream))
						((TElPGPClearTextVerifyingStream)(((TElPGPProcessingUnit)FProcessingUnits.getItem(i)).getStream())).setKeyring(Value);
					++i;
				} while (lastIndex>=i);
		}
	}

	/**
	 * One pump step of the chain. It reads one block of source into unit 0, finalizes unit 0 at
	 * the end of input, drains each unit into the next until it has nothing left, and copies an
	 * atomic last unit's output to FDestStream. It throws "Unexpected end of data" if the step
	 * moved nothing while the length is known.
	 */
	public final void synchronize()
	{
		int processed;
		int copySize;
		int i;
		boolean done;
		byte[] buf = new byte[0];
		byte[] readBuf;
		boolean respawnIncomplete;
		boolean wakeUpNeeded;

		if (FProcessingUnits.getCount() == 0)
			return;

		// A negative FBytesLeft means an unknown length, so block sizes are not capped by it and
		// it is not decremented.
		respawnIncomplete = FBytesLeft < 0;

		readBuf = (byte[])ArrayHelper.resizeArray(buf, new byte[65536], false, true);

		try 
		{
			// For example, with FBytesLeft 100000 the first read asks for 65536, leaving 34464;
			// the next asks for 34464, after which FBytesLeft is 0 and unit 0 is finalized.
			if (!respawnIncomplete)
				copySize = (int)(SBPGPUtils.min64(65536, FBytesLeft));
			else
				copySize = 65536;

			processed = FSourceStream.read(readBuf, 0, copySize);

			if (!respawnIncomplete)
				FBytesLeft = FBytesLeft - processed;

			// FTotalRead is counted in both modes; it is the progress position only when the
			// length is unknown.
			FTotalRead = FTotalRead + processed;

			((TElPGPProcessingUnit)FProcessingUnits.getItem(0)).write(readBuf, 0, processed);

			try
			{	
				// With an unknown length the first unit is finalized once a read returns nothing.
				// With a known length it is finalized once FBytesLeft reaches zero. If the default
				// handler swallows a finalize error, done is set and the call ends with "Unexpected
				// end of data".
				if (respawnIncomplete ? processed == 0 : FBytesLeft <= 0)
					((TElPGPProcessingUnit)FProcessingUnits.getItem(0)).nFinalize();
				// Cleared only when finalizing raised nothing or the step did not finalize.
				done = false;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) 
				{
					throw e;
				}
				
				done = true;
			}

			// Any byte read from the source or moved between units counts as progress for the
			// end-of-data check.
			wakeUpNeeded = processed != 0;

			{
				// Pairs run from unit 0 to the second-last unit, so data written into unit i+1 in
				// this pass moves further down in the same pass.
				int lastIndex=(FProcessingUnits.getCount() - 2);
				i = 0;
				if (!(i>lastIndex))
					do 
					{
						do
						{
							byte[][] readBuf2 = new byte[1][];
							readBuf2[0] = readBuf;
							// read can replace the buffer through the holder, so readBuf is
							// refreshed before the write.
							copySize = ((TElPGPProcessingUnit)FProcessingUnits.getItem(i)).read(readBuf2, 65536);
							readBuf = readBuf2[0];

							((TElPGPProcessingUnit)FProcessingUnits.getItem(i+1)).write(readBuf, 0, copySize);
						
							if (copySize>0)
								wakeUpNeeded = true;
						} while ( !(copySize == 0) );

						++i;
					} while (lastIndex>=i);
			}

			// Only an atomic last unit has its output taken here; otherwise nothing reaches
			// FDestStream in this pass.
			if (((TElPGPProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).getAtomic())
			{
				do
				{
					byte[][] readBuf2 = new byte[1][];
					readBuf2[0] = readBuf;
					copySize = ((TElPGPProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).read(readBuf2, 65536);
					readBuf = readBuf2[0];
					if (copySize>0)
						wakeUpNeeded = true;

		  			// With no destination the data is still read out and dropped, which keeps the
		  			// last unit moving.
		  			if (FDestStream != null)
		  				FDestStream.write(readBuf, 0, copySize);
				} while ( !(copySize == 0) );
	  		}
	  		
		} finally 
		{
			byte[][] releaseBuf = new byte[1][];
			releaseBuf[0] = readBuf;
			SBUtils.releaseArray(releaseBuf);
		}

		// For example, with a known length, FBytesLeft already 0 and no unit yielding data,
		// wakeUpNeeded stays false and the step throws; with an unknown length a quiet step is
		// allowed.
		if ((!wakeUpNeeded  &&  !respawnIncomplete)  ||  done)
		{
			throw  new EElPGPReaderException("Unexpected end of data");
		}
	}

	/**
	 * Checks detached signatures in signatureStream against the data in dataStream without the
	 * unit chain. Signature packets are loaded, dearmored first if needed, one hash context per
	 * algorithm and salt is registered in the matching pool, the data is hashed in 64 KiB blocks,
	 * and each signature is verified. A size of 0 is taken from the stream, or treated as unknown
	 * when FUndefInputLength is set.
	 */
	public final void verifyDetached(TElStream dataStream, TElStream signatureStream, long dataSize, long signatureStreamSize)
	{
	  try
	  {
	  int i;
	  int count;
	  TElPGPSignatureEntity currentEntity;
	  TElMemoryStream sigBuf;
	  TElMemoryStream sigBuf2;
	  byte[] buf = new byte[0];
	  byte[] data;
	  int processed;
	  int copySize;
	  byte[][] signers = new byte[0][];
	  boolean proceedTextSig;
	  boolean proceedNormalSig;
	  long sigSize;
	  NestedVars tempVars = new NestedVars();
	  TSBPGPSignatureValidity[] validities = new TSBPGPSignatureValidity[0];
	  ArrayHelper.fillArray(validities, 0, TSBPGPSignatureValidity.svValid);
	  TElPGPSignature[] signatures = new TElPGPSignature[0];

		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) SBPGPUtils.tickCounter();

		proceedNormalSig = false;
		proceedTextSig = false;

		// For example, a 2048-byte data stream at position 48 gives dataSize 2000.
		if (dataSize == 0)
		{
			if (!FUndefInputLength)
			{
				dataSize = SBStreams.streamPosition(dataStream);
				dataSize = SBStreams.streamSize(dataStream) - dataSize;
			}
			else
			{
				dataSize = -1;
			}
		}
	
		if (signatureStreamSize != 0)
		{
			sigSize = signatureStreamSize;
		}
		else
		{
			if (!FUndefInputLength)
			{
				sigSize = SBStreams.streamPosition(signatureStream);
				sigSize = SBStreams.streamSize(signatureStream) - sigSize;
			}
			else
			{
				sigSize = -1;
			}
		}
		
		FEncryptionAlgorithm = -1;
		FCompressionAlgorithm = 0;
		FProtection = TSBPGPProtectionType.ptNone;
		clearSignatures();

		sigBuf = new TElMemoryStream();
		// The signature is taken in one read into a buffer of sigSize bytes when the size is
		// known, or 65536 bytes otherwise, so at most the buffer's length is used.
		data = (byte[])ArrayHelper.resizeArray(buf, new byte[(sigSize >= 0) ? (int)(sigSize) : 65536], false, true);
		sigBuf.write(data, 0, signatureStream.read(data, 0, data != null ? data.length : 0));

		// a first byte without the packet tag bit means ASCII-armored signature data
		if ((data != null)  &&  (data.length > 0)  &&  ((data[0] & 0x80) == 0))
		{
			sigBuf2 = new TElMemoryStream();
			sigBuf.setPosition(0);
			try 
			{
				try 
				{
					dearmorSignatures(tempVars, sigBuf, sigBuf2, (int)(sigSize));
				} 
				finally 
				{
					Object[] sigBufHolder = { sigBuf };
					SBUtils.freeAndNil(sigBufHolder);
					sigBuf = (TElMemoryStream)sigBufHolder[0];
					byte[][] dataHolder = new byte[1][];
					dataHolder[0] = data;
					SBUtils.releaseArray(dataHolder);
				}
				// On success the dearmored buffer replaces sigBuf; on failure only sigBuf2 is
				// freed here, since the inner finally has already freed sigBuf.
				sigBuf = sigBuf2;
			}
			catch (Throwable e)
			{
				Object[] sigBuf2Holder = { sigBuf2 };
				SBUtils.freeAndNil(sigBuf2Holder);
				sigBuf2 = (TElMemoryStream)sigBuf2Holder[0];
				throw e;
			}
		}

		sigBuf.setPosition(0);
		currentEntity = new TElPGPSignatureEntity();
		try 
		{
			// Packets are parsed back to back until the buffer is used up; one reused entity feeds
			// each new TElPGPSignature, and signers grows by one 8-byte row per packet.
			while (sigBuf.getLength() > sigBuf.getPosition())
			{
				currentEntity.loadFromStream(sigBuf);
				FSignatures.add_2(new TElPGPSignature(currentEntity));
				signers = (byte[][])ArrayHelper.resizeMultiArray(signers,
					(byte[][])Array.newInstance(byte.class, new int[]{ signers.length + 1, 8 }), false, 2, (char)66);
				ArrayHelper.copyBytes(currentEntity.getKeyID(), signers[(signers != null ? signers.length : 0) - 1]);
			}
		}
		finally
		{
			Object[] sigBufHolder = { sigBuf };
			SBUtils.freeAndNil(sigBufHolder);
			sigBuf = (TElMemoryStream)sigBufHolder[0];
			Object[] entityHolder = { currentEntity };
			SBUtils.freeAndNil(entityHolder);
			currentEntity = (TElPGPSignatureEntity)entityHolder[0];
		}

		// OnSigned receives all signer IDs before any data is hashed.
		if (FOnSigned.method.method != null)
			FOnSigned.invoke(this, signers, TSBPGPSignatureType.stDetached);

		// No unit sets up the pools in this mode, so they are reset and flagged here: binary,
		// text, and text with compMode on.
		FHashingPool.clear();
		FTextHashingPool.clear();
		FBuggyTextHashingPool.clear();
		FHashingPool.setDataIsText(false);
		FTextHashingPool.setDataIsText(true);
		FTextHashingPool.setCompMode(false);
		FBuggyTextHashingPool.setDataIsText(true);
		FBuggyTextHashingPool.setCompMode(true);

		{
			int lastIndex=(FSignatures.getCount() - 1);
			i = 0;
			if (!(i>lastIndex))
				do 
				{
					// Each signature registers a context in the binary pool or in both text pools;
					// the proceed flags then skip hashing for kinds that are not present.
					if (!((TElPGPSignature)FSignatures.getItem(i)).getIsTextSignature())
					{
						FHashingPool.add(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(),
							((TElPGPSignature)FSignatures.getItem(i)).getSalt(), true);
						proceedNormalSig = true;
					}
					else
					{
						FTextHashingPool.add(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(),
							((TElPGPSignature)FSignatures.getItem(i)).getSalt(), true);
						FBuggyTextHashingPool.add(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(),
							((TElPGPSignature)FSignatures.getItem(i)).getSalt(), true);
						proceedTextSig = true;
					}
					++i;
				} while (lastIndex>=i);
		}
	
		data = (byte[])ArrayHelper.resizeArray(buf, new byte[65536], false, true);
		do
		{
			if (!FUndefInputLength)
				copySize = (int)(SBPGPUtils.min64(65536, dataSize));
			else
				copySize = 65536; 

			// Hashing stops on an empty read or once a known dataSize is used up; for example,
			// 70000 bytes are hashed as 65536 and then 4464.
			processed = dataStream.read(data, 0, copySize);

			if (processed == 0)
				break;
				
			if (proceedNormalSig)
				FHashingPool.update(data, 0, processed);
			if (proceedTextSig)
			{
				FTextHashingPool.update(data, 0, processed);
				FBuggyTextHashingPool.update(data, 0, processed);
			}

			if (!FUndefInputLength)
			{
				// The mask treats processed as an unsigned 32-bit count before it is subtracted.
				dataSize = dataSize - (processed & 0xffffffffL);
				if (dataSize <= 0) 
					break;
			}
			else
			{
				if (processed == 0)
				break;
			}
		} while (true);

		byte[][] dataHolder = new byte[1][];
		dataHolder[0] = data;
		SBUtils.releaseArray(dataHolder);

		// Each pool is finalized only if signatures of its kind were seen, which matches the
		// hashing above.
		if (proceedNormalSig)
			FHashingPool.nFinalize();
		if (proceedTextSig)
		{
			FTextHashingPool.nFinalize();
			FBuggyTextHashingPool.nFinalize();
		}

		signatures = (TElPGPSignature[])ArrayHelper.resizeArray(signatures, new TElPGPSignature[FSignatures.getCount()], false, true);
		TSBPGPSignatureValidity[] newValidities = new TSBPGPSignatureValidity[FSignatures.getCount()];
		ArrayHelper.fillArray(newValidities, 0, TSBPGPSignatureValidity.svValid);
		validities = (TSBPGPSignatureValidity[])ArrayHelper.resizeArray(validities, newValidities, false, true);

		{
			int lastIndex=(FSignatures.getCount() - 1);
			i = 0;
			if (!(i>lastIndex))
				do 
				{
					if (!((TElPGPSignature)FSignatures.getItem(i)).getIsTextSignature())
					{
						count = FHashingPool.getContextByAlgorithm(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(), 
							((TElPGPSignature)FSignatures.getItem(i)).getSalt());
						if (count < 0)
							validities[i] = TSBPGPSignatureValidity.svUnknownAlgorithm;
						else
							validities[i] = verifySignature( (TElPGPSignature)FSignatures.getItem(i), FHashingPool.getHashFunctions(count));

						signatures[i] = (TElPGPSignature)FSignatures.getItem(i);
					}
					else
					{
						count = FTextHashingPool.getContextByAlgorithm(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(), 
						((TElPGPSignature)FSignatures.getItem(i)).getSalt());
						if (count < 0)
							validities[i] = TSBPGPSignatureValidity.svUnknownAlgorithm;
						else
						{
							validities[i] = verifySignature( (TElPGPSignature)FSignatures.getItem(i),  FTextHashingPool.getHashFunctions(count));
							// Here the third-pool retry runs only for ordinal 1, and a missing
							// context in that pool keeps the first result; decryptAndVerify
							// retries on any nonzero ordinal.
							if (validities[i].fpcOrdinal() == 1)
							{
								count = FBuggyTextHashingPool.getContextByAlgorithm(((TElPGPSignature)FSignatures.getItem(i)).getHashAlgorithm(), 
								((TElPGPSignature)FSignatures.getItem(i)).getSalt());
								if (count >= 0)
									validities[i] = verifySignature( (TElPGPSignature)FSignatures.getItem(i), FBuggyTextHashingPool.getHashFunctions(count));
							}
						}

						signatures[i] = (TElPGPSignature)FSignatures.getItem(i);
					}
					++i;
				} while (lastIndex>=i);
		}

		if (FOnSignatures.method.method != null)
			FOnSignatures.invoke(this,signatures, validities);

		ArrayHelper.fillArray(new TSBPGPSignatureValidity[0], 0, TSBPGPSignatureValidity.svValid);
	  }
	  catch (Throwable o)
	  {
		throw rethrow(o);
	  }
	}

	/**
	 * Opens both files through the current adapter with deny-write sharing, then verifies with
	 * sizes taken from the streams; both streams and the wrapper are freed afterwards. If the
	 * signature file fails to open, the data stream is freed before the error is raised.
	 */
	public final void verifyDetachedFile(String inFileName, String sigFileName)
	{
		TElCustomFileSystemAdapter fsAdapter;
		TElVFSOutputFileStream strm;
		TElStream sigStream;
		int errCode;

		fsAdapter = currentFSAdapter();
		strm = new TElVFSOutputFileStream();
		strm.Stream = null;
		errCode = fsAdapter.getFileStream( inFileName, 1, TSBFileShareMode.ssmDenyWrite, strm);
		if (errCode != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(errCode, inFileName);

		FSourceStream = strm.Stream;

		// The wrapper is reused for the second open, so the data stream is first saved in
		// FSourceStream.
		strm.Stream = null;
		errCode = fsAdapter.getFileStream( sigFileName, 1, TSBFileShareMode.ssmDenyWrite, strm);
		if (errCode != 0)
		{
			Object[] sourceHolder = { FSourceStream };
			SBUtils.freeAndNil(sourceHolder);
			FSourceStream = (TElStream)sourceHolder[0];
			SBCustomFSAdapter.raiseVFSAdapterError(errCode, sigFileName);
		}

		sigStream = strm.Stream;

		FFileInput = true;

		try 
		{
		  verifyDetached(FSourceStream, sigStream, 0, 0);
		} 
		finally 
		{
			Object[] strmHolder = { strm };
			SBUtils.freeAndNil(strmHolder);
			strm = (TElVFSOutputFileStream)strmHolder[0];
			Object[] sourceHolder = { FSourceStream };
			SBUtils.freeAndNil(sourceHolder);
			FSourceStream = (TElStream)sourceHolder[0];
			Object[] sigHolder = { sigStream };
			SBUtils.freeAndNil(sigHolder);
			sigStream = (TElStream)sigHolder[0];
			FFileInput = false;
		}
	}

	/**
	 * Returns svNoKey when there is no verifying keyring or no key with the signer's 8-byte ID,
	 * svCorrupted when the key rejects the signature, and svValid otherwise.
	 */
	public final TSBPGPSignatureValidity verifySignature(TElPGPSignature signature, TElHashFunction hashFunction)
	{
		TSBPGPSignatureValidity result;
		byte[] keyID = new byte[8];
		TElPGPCustomPublicKey publicKey;
		TElFindPublicKeyByIDResult keyResult = new TElFindPublicKeyByIDResult();

		result = TSBPGPSignatureValidity.svValid;
		if (FVerifyingKeys == null)
			result = TSBPGPSignatureValidity.svNoKey;
		else
		{
			ArrayHelper.copyBytes(signature.signerKeyID(), keyID);
			FVerifyingKeys.findPublicKeyByID(keyID, 0).fpcDeepCopy(keyResult);

			publicKey = keyResult.Key;

			if (keyResult.Total > 0)
			{
				// The hash function is cloned for each check, so signatures sharing one pool
				// context each verify against their own copy.
				if (!publicKey.verify((TElHashFunction)hashFunction.clone(), signature))
					result = TSBPGPSignatureValidity.svCorrupted;         
			}
			else
				result = TSBPGPSignatureValidity.svNoKey;
		}

		return result;
	}

	/**
	 * Runs one dearmoring stream over size bytes of srcStream into destStream and frees that
	 * stream even when processing fails.
	 */
	public static final void dearmorSignatures(NestedVars __Self, TElStream srcStream, TElStream destStream, int size)
	{
		TElPGPStream dearmor;

		dearmor = new TElPGPDearmoringStream();

		try 
		{
		  dearmor.processStream( srcStream, destStream, size);
		} finally 
		{
		  Object[] dearmorHolder = { dearmor };
		  SBUtils.freeAndNil(dearmorHolder);
		  dearmor = (TElPGPStream)dearmorHolder[0];
		}
	}

	/**
	 * The generic T makes the compiler accept the cast without a checked-exception declaration, so
	 * any Throwable leaves unchanged; the RuntimeException return type only lets callers write
	 * throw rethrow(o).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T  {
		throw (T)e;
	}

}
