/*
 * Represents a PDF stream object: a dictionary plus a body that is either held in memory inside
 * FData, between the keywords stream and endstream, or left in the source stream svf at
 * FStreamOffset/FStreamSize and read on demand. FStreamLoaded selects between the two:
 * getStream/rStream parse the body out of FData or read it from svf, while getData and write
 * rebuild the serialized form from FData, the body and FEndData. When the file has a
 * decrypt-stream handler, reads go through it, and FDecryptingStream marks that call so that
 * getStream returns raw bytes and setStream/setOrigStream store into FOrigStream, which the caller
 * collects and then clears. getDecompressedStream and getFirstDecompressedBytes undo a FlateDecode
 * filter and an optional PNG predictor, collecting zlib output through handleZlibOutput into
 * FDecompressed.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElStream;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;


// ---------------------------------
// TElPDFStream
// ---------------------------------
// TElPDFDictionary + stream
// ---------------------------------

public class TElPDFStream extends TElPDFCpxObj
{
	
	/**
	 * Leaves every field at its Java default, including null arrays and FStreamLoaded false; the
	 * TElPDFFile constructor is the one that sets up empty arrays and the loaded state.
	 */
	public TElPDFStream()
	{
		super();
	}

	/**
	 * Chunk size write uses to copy bodies larger than this from svf to the output, so a large
	 * body is never held in memory whole.
	 */
	static int write$$385$BUFFER_SIZE = 8192;
	
	protected TElPDFDictionary fDict;
	/**
	 * Bytes that wStream places between the body and the endstream keyword.
	 */
	protected byte[] fCR2;



	/**
	 * Source stream holding the body when FStreamLoaded is false; every read here saves and
	 * restores its position.
	 */
	protected TElStream svf;
	
	
	
	/**
	 * Cache of decompressed output filled by handleZlibOutput; wStream and setData empty it so it
	 * cannot outlive the body it came from.
	 */
	protected byte[] FDecompressed;
	
	protected int[] FObjNumbers;
	protected int[] FObjOffsets;
	
	protected TElPDFObject[] FObjs;
	
	/**
	 * Trailing bytes appended after the body by getData and write when the body is read from svf.
	 */
	protected byte[] FEndData;
	/**
	 * Output of the decrypt handler; it only holds data while a handler call is in progress and is
	 * reset to empty afterwards.
	 */
	protected byte[] FOrigStream;
	
	/**
	 * True when the body lives inside FData, false when it must be read from svf at FStreamOffset
	 * for FStreamSize bytes.
	 */
	protected boolean FStreamLoaded;
	protected boolean FDecryptingStream; // flag that indicates that a data stream is being decrypted currently
	
	/**
	 * Upper bound on decompressed bytes for handleZlibOutput; zero means no limit.
	 */
	protected int FMaxSizeToDecompress;
	
	
	
	protected long FStreamOffset;
	protected long FStreamSize;
	
	public final byte[] getStream()
	{
		return rStream();
	}
	
	public final void setStream(byte[] value)
	{
		wStream(value);
	}
	
	/**
	 * Without a handler, or once the body is in FData, returns FOrigStream as is; otherwise reads
	 * the raw, undecrypted body from svf.
	 */
	public final byte[] getOrigStream()
	{
		if ((FFile.FOnDecryptStream.method.method == null) || FStreamLoaded)
			return FOrigStream;
		else
		{
			byte[] t = new byte[0];
			// The buffer is sized to the full body length, and streamReadAvailable returns how
			// many bytes it actually filled.
			t = (byte[])ArrayHelper.resizeArray(t, new byte[(int)FStreamSize], false, true);
			long old_pos;
			int r;
			old_pos = svf.getPosition();
			// The old position is saved and restored so that reading the body leaves the caller's
			// position in svf unchanged.
			svf.setPosition(FStreamOffset);
			byte[][] _refT = new byte[1][];
			ArrayHelper.initRefElement(_refT, 0);
			_refT[0] = t;
			r = SBStreams.streamReadAvailable(svf, _refT);
			t = _refT[0];
			svf.setPosition(old_pos);
			// ftypeerr is cleared only when the whole body was read; a short read still returns
			// the buffer.
			if (FStreamSize == r)
				ftypeerr = false;
			return t;
		}
	}
	
	/**
	 * Ignored while a decrypt handler call is in progress, so the handler cannot overwrite the
	 * FOrigStream it is filling through wStream.
	 */
	public final void setOrigStream(byte[] value)
	{
		if (!FDecryptingStream)
			FOrigStream = value;
	}


	/**
	 * Sets the parent back-link on the dictionary so it refers to this stream.
	 */
	public final void setDict(TElPDFDictionary value)
	{
		fDict = value;
		if (fDict != null)
			fDict.FParent = this;
	}
	
	public final void setCR2(byte[] value)
	{
		// Stores a copy, so later changes to the caller's array do not alter what wStream writes.
		fCR2 = SBBufferUtils.cloneArray(value);
	}

	public TElPDFStream(TElPDFFile FFile)
	{
		super(FFile);
		this.FFile = FFile;

		fDict = null;

		svf = null;

		fCR2 = new byte[0];
		FDecompressed = new byte[0];
		FObjNumbers = new int[0];
		FObjOffsets = new int [0];
		FObjs = new TElPDFObject[0];
		FEndData = new byte[0];
		FOrigStream = new byte[0];
		// A new stream starts as loaded, meaning its body is expected inside FData.
		FStreamLoaded = true;
		FDecryptingStream = false;
		
		FMaxSizeToDecompress = 0;
	}

	@Override
	public void Destroy()
	{
		
		// releaseArray receives each array through a one-element holder so it can replace the
		// reference, and the field is then reassigned from the holder; super.Destroy runs last,
		// after all the fields of this class are released.
		byte[][] _refCR2 = new byte[1][];
		ArrayHelper.initRefElement(_refCR2, 0);
		_refCR2[0] = fCR2;
		SBUtils.releaseArray(_refCR2);
		fCR2 = _refCR2[0];

		fDict = null;
		svf = null;
		byte[][] _refDecompressed = new byte[1][];
		ArrayHelper.initRefElement(_refDecompressed, 0);
		_refDecompressed[0] = FDecompressed;
		SBUtils.releaseArray(_refDecompressed);
		FDecompressed = _refDecompressed[0];
		int[][] _refObjNumbers = new int[1][];
		ArrayHelper.initRefElement(_refObjNumbers, 0);
		_refObjNumbers[0] = FObjNumbers;
		SBUtils.releaseArray(_refObjNumbers);
		FObjNumbers = _refObjNumbers[0];
		int[][] _refObjOffsets = new int[1][];
		ArrayHelper.initRefElement(_refObjOffsets, 0);
		_refObjOffsets[0] = FObjOffsets;
		SBUtils.releaseArray(_refObjOffsets);
		FObjOffsets = _refObjOffsets[0];
		FObjs = new TElPDFObject[0];
		
		byte[][] _refEndData = new byte[1][];
		ArrayHelper.initRefElement(_refEndData, 0);
		_refEndData[0] = FEndData;
		SBUtils.releaseArray(_refEndData);
		FEndData = _refEndData[0];
		
		byte[][] _refOrigStream = new byte[1][];
		ArrayHelper.initRefElement(_refOrigStream, 0);
		_refOrigStream[0] = FOrigStream;
		SBUtils.releaseArray(_refOrigStream);
		FOrigStream = _refOrigStream[0];
		super.Destroy();
	}
	
	
	@Override
	public TElPDFObject createCopy()
	{
		// Streams cannot be copied; every call throws.
		throw new EElPDFError(720897, "Failed to clone object");
	}
	
	@Override
	public byte[] getData()
	{
		// When loaded, FData already holds the full serialized form and is returned directly;
		// otherwise the result is FData, then the body, then FEndData.
		byte[] t = new byte[0];
		if (!FStreamLoaded)
		{
			if (svf == null)
				throw new EElPDFParseError(720898, "Invalid stream data");
			// Example: 20 header bytes, FStreamSize 100 and 11 end bytes give a 131-byte buffer,
			// with the body copied at offset 20 and FEndData at offset 120.
			t = (byte[])ArrayHelper.resizeArray(t, new byte[(int)(((FData != null) ? FData.length : 0) + FStreamSize + ((FEndData != null) ? FEndData.length : 0))], false, true);
			byte[][] _refT = new byte[1][];
			ArrayHelper.initRefElement(_refT, 0);
			_refT[0] = t;
			SBPDFCore.arrCpy(FData, 0, _refT, 0, (FData != null) ? FData.length : 0);
			t = _refT[0];
			{
				long old_pos;
				int r;
				if (FFile.getOnDecryptStream().method.method == null)
				{
					old_pos = svf.getPosition();
					svf.setPosition(FStreamOffset);
					byte[][] _refT2 = new byte[1][];
					ArrayHelper.initRefElement(_refT2, 0);
					_refT2[0] = t;
					r = SBStreams.streamReadAvailable(svf, _refT2, (FData != null) ? FData.length : 0, (int)FStreamSize);
					t = _refT2[0];
					svf.setPosition(old_pos);
					
					// A body shorter than FStreamSize means svf was truncated, so the data is
					// rejected rather than written with a gap.
					if (FStreamSize != r)
						throw new EElPDFParseError(720898, "Invalid stream data");
					
					byte[][] _refT3 = new byte[1][];
					ArrayHelper.initRefElement(_refT3, 0);
					_refT3[0] = t;
					SBPDFCore.arrCpy(FEndData, 0, _refT3, (int)(((FData != null) ? FData.length : 0) + FStreamSize), (FEndData != null) ? FEndData.length : 0);
					t = _refT3[0];
				}
				else
				{
					try {
						// The flag makes the handler's own getStream calls read raw bytes from svf
						// and its setStream calls land in FOrigStream, instead of calling the
						// handler again.
						FDecryptingStream = true;
						FFile.getOnDecryptStream().invoke(this);
						byte[][] _refT4 = new byte[1][];
						ArrayHelper.initRefElement(_refT4, 0);
						_refT4[0] = t;
						SBPDFCore.arrCpy(FOrigStream, 0, _refT4, (FData != null) ? FData.length : 0, (FOrigStream != null) ? FOrigStream.length : 0);
						t = _refT4[0];
						// The decrypted body may differ in length from FStreamSize, so the buffer
						// is resized to the actual length before FEndData is appended after it.
						t = (byte[])ArrayHelper.resizeArray(t, new byte[((FOrigStream != null) ? FOrigStream.length : 0) + ((FData != null) ? FData.length : 0) + ((FEndData != null) ? FEndData.length : 0)], false, true);
						byte[][] _refT5 = new byte[1][];
						ArrayHelper.initRefElement(_refT5, 0);
						_refT5[0] = t;
						SBPDFCore.arrCpy(FEndData, 0, _refT5, ((FOrigStream != null) ? FOrigStream.length : 0) + ((FData != null) ? FData.length : 0), (FEndData != null) ? FEndData.length : 0);
						t = _refT5[0];
						
					}
					finally {
						FDecryptingStream = false;
						// Cleared even if the handler throws, so decrypted bytes do not remain in
						// the object.
						FOrigStream = new byte[0];
					}
				}
			}
			return t;
		}
		else
			return FData;
	}
	
	/**
	 * Zlib output callback that appends each chunk of Size bytes to FDecompressed. With a limit of
	 * 1204, chunks of 1024 and 1024 stop the decompressor after the second chunk, leaving 2048
	 * bytes, of which callers use only the first 1204.
	 */
	public final boolean handleZlibOutput(byte[] Data, int Size, DestructibleObject Tag)
	{
		int oldLen = (FDecompressed != null) ? FDecompressed.length : 0;
		FDecompressed = (byte[])ArrayHelper.resizeArray(FDecompressed, new byte[oldLen + Size], false, true);
		SBBufferUtils.sbMove(Data, 0, FDecompressed, oldLen, Size);
		// returning false stops the decompressor once enough data has been produced
		if (FMaxSizeToDecompress != 0)
			if ((FDecompressed != null ? FDecompressed.length : 0) >= FMaxSizeToDecompress)
				return false;
		
		return true;
	}
	
	
	/**
	 * Returns at most F decoded bytes while decompressing only as much as needed. A non-empty
	 * FDecompressed is used as is; otherwise the compressed prefix is read, inflated up to a
	 * computed limit, PNG-decoded if a predictor is set, and cut to F bytes.
	 */
	public final byte[] getFirstDecompressedBytes(int F) throws ClassNotFoundException
	{
		
		try
		{
			PdfCoreGetFirstDecompressedBytesFrame __frame = new PdfCoreGetFirstDecompressedBytesFrame();
			TZlibContext p = new TZlibContext();
			__frame.owner = this;
			byte[] ret;
			
			String FormatName;
			if (FDecompressed != null && FDecompressed.length > 0)
			{
				return SBStrUtils.sbCopy(FDecompressed, 0, F);
			}
			
			// Filter may be a direct name, a reference, or an array; for an array only the first
			// filter is examined, after resolving a reference and taking item 0.
			FormatName = SBPDFCore.getNameObjectFromDictionary(getDict(), "Filter", "", false);
			if (FormatName == null || FormatName.length() == 0)
			{
				obnorix.PDF.TElPDFObject _robj = __frame.owner.getDict().getItemByName("Filter");
				if (_robj instanceof TElPDFRef)
				{
					if (((obnorix.PDF.TElPDFRef) _robj).getObj() == null)
						_robj = null;
					else
						_robj = ((obnorix.PDF.TElPDFRef) _robj).getObj().getObj();
				}
				if (_robj instanceof obnorix.PDF.TElPDFArray && ((obnorix.PDF.TElPDFArray) _robj).getCount() > 0L)
					_robj = ((obnorix.PDF.TElPDFArray) _robj).getItem(0L);
				if (_robj instanceof obnorix.PDF.TElPDFName)
					FormatName = ((obnorix.PDF.TElPDFName) _robj).getName();
			}
			
			// Only FlateDecode is decoded; any other filter, or none, returns the first F raw body
			// bytes unchanged.
			if (SBStrUtils.compareStr(FormatName, "FlateDecode") == 0)
			{
				obnorix.PDF.TElPDFDictionary Dict;
				int j;
				int predictor;
				int colors;
				int bitsPerComponent;
				int columns;
				
				try
				{
					Dict = SBPDFCore.getDictionaryObjectFromDictionary(__frame.owner.getDict(), "DecodeParms", false);
					if (Dict == null)
					{
						// Without DecodeParms, or with Predictor of 1 or less, the row parameters
						// default to one 8-bit colour per column and are not used.
						predictor = 1;
						colors = 1;
						bitsPerComponent = 8;
						columns = 1;
					}
					else
					{
						predictor = SBPDFCore.getIntObjectFromDictionary(Dict, "Predictor", 1, false);
						if (predictor <= 1)
						{
							colors = 1;
							bitsPerComponent = 8;
							columns = 1;
						}
						else
						{
							columns = SBPDFCore.getIntObjectFromDictionary(Dict, "Columns", 1, false);
							colors = SBPDFCore.getIntObjectFromDictionary(Dict, "Colors", 1, false);
							bitsPerComponent = SBPDFCore.getIntObjectFromDictionary(Dict, "BitsPerComponent", 8, false);
						}
					}
					
					if (predictor != 1)
					{
						// Bytes per row. Example: Colors 3, Columns 100, BitsPerComponent 8 gives
						// j = (2400 + 7) / 8 = 300; with F = 1000 that is ceil(1000 / 300) = 4
						// rows of 301 bytes each, so the limit is 1204.
						j = (colors * columns * bitsPerComponent + 7) / 8;
						// each predicted row is preceded by a filter byte
						__frame.owner.FMaxSizeToDecompress = ((F + j - 1) / j) * (j + 1);
					}
					else
						__frame.owner.FMaxSizeToDecompress = F;
					
					// The extra 128 compressed bytes leave room for zlib headers and poor
					// compression, so that the limit is usually reached; in the example this reads
					// up to 1332 bytes.
					byte[] input = loadFirstStreamBytes(__frame, __frame.owner.FMaxSizeToDecompress + 128);
					SBZlib.initializeDecompressionEx(p, true);
					try
					{
						try
						{
							// Class.forName("[B") names byte[], and together with int and
							// DestructibleObject it identifies the handleZlibOutput signature that
							// TSBZLibOutputFunc looks up on the owner.
							SBZlib.decompressEx(p, input, (input != null) ? input.length : 0,
								new TSBZLibOutputFunc(__frame.owner, "handleZlibOutput", new Class[] {Class.forName("[B"), Integer.TYPE, DestructibleObject.class}), null);
						}
						finally
						{
							SBZlib.finalizeDecompressionEx(p);
						}
					}
					catch (Exception __E)
					{
						// If defaultExceptionHandler returns false, the error is wrapped in an
						// EElPDFError that carries its message; otherwise the original exception
						// is rethrown.
						if (!SBBaseClasses.defaultExceptionHandler(__E, ""))
							throw new EElPDFError(720924, "Decompression error: %s", __E.getMessage());
						throw __E;
					}
					if (predictor != 1)
					{
						if (!SBPDFUtils.isPNGPredictor(predictor))
							throw new EElPDFError(720927, "Unsupported predictor algorithm: %d", predictor);
						// Decodes only up to the limit, because the decompressor can deliver a
						// whole chunk past it.
						__frame.owner.FDecompressed = SBPDFUtils.decodePNG(__frame.owner.FDecompressed, 0, (int)SBUtils.min((long)((__frame.owner.FDecompressed != null) ? __frame.owner.FDecompressed.length : 0), (long)__frame.owner.FMaxSizeToDecompress), columns, colors, bitsPerComponent);
					}
					
					ret = SBBufferUtils.cloneArray(__frame.owner.FDecompressed, 0, F);
				}
				finally
				{
					// The cache and limit are always reset because they hold only a partial
					// result; leaving them would make a later getDecompressedStream return this
					// prefix as the whole stream.
					__frame.owner.FDecompressed = SBUtils.emptyArray();
					__frame.owner.FMaxSizeToDecompress = 0;
				}
				
				
			}
			else
				ret = loadFirstStreamBytes(__frame, F);
			
			String[] _refFormatName = new String[1];
			ArrayHelper.initStringRef(_refFormatName, 0);
			_refFormatName[0] = FormatName;
			SBUtils.releaseString(_refFormatName);
			return ret;
		}
		catch (Throwable undeclared$)
		{
			// rethrow lets checked exceptions, such as ClassNotFoundException from Class.forName,
			// pass through without a throws clause.
			throw rethrow(undeclared$);
		}
	}

	/**
	 * Reads at most F raw body bytes for getFirstDecompressedBytes, working on __frame.owner. A
	 * loaded body, or an unloaded one that must go through the decrypt handler, is fetched in full
	 * with getStream and then cut; otherwise only min(FStreamSize, F) bytes are read from svf.
	 * With no svf, an unloaded stream yields an empty array.
	 */
	public static final byte[] loadFirstStreamBytes(PdfCoreGetFirstDecompressedBytesFrame __frame, int F)
	{
		byte[] t = new byte[0];
		if (!__frame.owner.FStreamLoaded)
		{
			if (__frame.owner.svf != null)
			{
				// During a handler call, or when there is no handler, the raw bytes in svf are
				// what is wanted, so they are read directly.
				if ((__frame.owner.FFile.getOnDecryptStream().method.method == null) || __frame.owner.FDecryptingStream)
				{
					long old_pos;
					int r;
					t = (byte[])ArrayHelper.resizeArray(t, new byte[(int)SBUtils.min(__frame.owner.FStreamSize, F)], false, true);
					old_pos = __frame.owner.svf.getPosition();
					__frame.owner.svf.setPosition(__frame.owner.FStreamOffset);
					byte[][] _refT = new byte[1][];
					ArrayHelper.initRefElement(_refT, 0);
					_refT[0] = t;
					r = SBStreams.streamReadAvailable(__frame.owner.svf, _refT);
					t = _refT[0];
					__frame.owner.svf.setPosition(old_pos);
					// Shrinks to the count actually read, so a truncated svf gives a shorter
					// result instead of trailing zero bytes.
					t = (byte[])ArrayHelper.resizeArray(t, new byte[r], false, true);
					
					
				}
				else{
					return SBBufferUtils.cloneArray(__frame.owner.getStream(), 0, F);
				}
			}
		}
		else{
			return SBBufferUtils.cloneArray(__frame.owner.getStream(), 0, F);
		}
		
		
		return t;
	}

	/**
	 * Returns the whole body with FlateDecode and any PNG predictor undone, keeping the result in
	 * FDecompressed so that later calls return it at once. For other filters it returns the
	 * encoded body from getStream, which is not cached.
	 */
	public final byte[] getDecompressedStream()
	{
		try
		{
			TZlibContext p = new TZlibContext();
			byte[] ret = FDecompressed;
			String FormatName;
			if (ret != null && ret.length > 0)
				return ret;
			
			FormatName = SBPDFCore.getNameObjectFromDictionary(getDict(), "Filter", "", false);
			if (FormatName == null || FormatName.length() == 0)
			{
				TElPDFObject _robj = getDict().getItemByName("Filter");
				if (_robj instanceof TElPDFRef)
				{
					if (((TElPDFRef) _robj).getObj() == null)
						_robj = null;
					else
						_robj = ((TElPDFRef) _robj).getObj().getObj();
				}
				if (_robj instanceof TElPDFArray && ((TElPDFArray) _robj).getCount() > 0L)
					_robj = ((TElPDFArray) _robj).getItem(0L);
				if (_robj instanceof TElPDFName)
					FormatName = ((TElPDFName) _robj).getName();
			}
			
			ret = getStream();
			if (SBStrUtils.compareStr(FormatName, "FlateDecode") == 0)
			{
				TElPDFDictionary Dict;
				int predictor;
				int colors;
				int bitsPerComponent;
				int columns;
				
				SBZlib.initializeDecompressionEx(p, true);
				try
				{
					try
					{
						// FMaxSizeToDecompress is zero here unless a call is in progress, so the
						// whole stream is inflated.
						SBZlib.decompressEx(p, ret, (ret != null) ? ret.length : 0,
							new TSBZLibOutputFunc(this, "handleZlibOutput", new Class[] {Class.forName("[B"), Integer.TYPE, DestructibleObject.class}), null);
					}
					finally
					{
						SBZlib.finalizeDecompressionEx(p);
					}
				}
				catch (Exception __E)
				{
					if (!SBBaseClasses.defaultExceptionHandler(__E, ""))
						throw new EElPDFError(720924, "Decompression error: %s", __E.getMessage());
					throw __E;
				}
				
				// DecodeParms are read after inflation, and the predictor output replaces
				// FDecompressed so the cache holds the final decoded bytes.
				Dict = SBPDFCore.getDictionaryObjectFromDictionary(getDict(), "DecodeParms", false);
				if (Dict == null)
				{
					predictor = 1;
					colors = 1;
					bitsPerComponent = 8;
					columns = 1;
				}
				else
				{
					predictor = SBPDFCore.getIntObjectFromDictionary(Dict, "Predictor", 1, false);
					if (predictor <= 1)
					{
						colors = 1;
						bitsPerComponent = 8;
						columns = 1;
					}
					else
					{
						columns = SBPDFCore.getIntObjectFromDictionary(Dict, "Columns", 1, false);
						colors = SBPDFCore.getIntObjectFromDictionary(Dict, "Colors", 1, false);
						bitsPerComponent = SBPDFCore.getIntObjectFromDictionary(Dict, "BitsPerComponent", 8, false);
					}
				}
				
				if (predictor != 1)
				{
					if (!SBPDFUtils.isPNGPredictor(predictor))
						throw new EElPDFError(720927, "Unsupported predictor algorithm: %d", predictor);
					FDecompressed = SBPDFUtils.decodePNG(FDecompressed, 0, (FDecompressed != null) ? FDecompressed.length : 0, columns, colors, bitsPerComponent);
				}
				ret = FDecompressed;
			}
			
			String[] _refFormatName = new String[1];
			ArrayHelper.initStringRef(_refFormatName, 0);
			_refFormatName[0] = FormatName;
			SBUtils.releaseString(_refFormatName);
			return ret;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow(undeclared$);
		}
	}

	public obnorix.PDF.TElPDFDictionary getDict()
	{
		return fDict;
	}
	
	/**
	 * Extracts the body and sets ftypeerr, which stays true on every path that fails to produce a
	 * valid body. For a loaded body, FData must hold stream, optional spaces, a CRLF/LF/CR line
	 * end, the body, an optional line end and endstream; 15 is the length of the two keywords
	 * together.
	 */
	public final byte[] rStream()
	{
		byte[] t = new byte[0];
		ftypeerr = true;
		if (FStreamLoaded)
		{
			int i;
			if (FData == null || FData.length < 15)
				return t;

			if (!SBBufferUtils.compareMem(FData, 0, obnorix.Base.SBUtils.bytesOfString("stream"), 0, 6))
				return t;
			
			i = 6;
			while ((FData.length > i) && (FData[i] == 32))
				i++;
			if (FData.length - i >= 9)
			{
				int jj;
				// Example: in "stream\r\nABC\r\nendstream" (22 bytes), i moves from 6 to 8, jj
				// starts at 13 and drops to 11 for the CRLF before endstream, giving the 3-byte
				// body ABC.
				if ((FData[i] == 13) && (FData[i + 1] == 10))
					i += 2;
				else if ((FData[i] == 10) || (FData[i] == 13))
					i++;
				if (FData.length - i < 9 || !SBBufferUtils.compareMem(FData, FData.length - 9, obnorix.Base.SBUtils.bytesOfString("endstream"), 0, 9))
					return t;
				jj = FData.length - 9;
				if ((FData[FData.length - 11] == 13) && (FData[FData.length - 10] == 10))
					jj -= 2;
				else if ((FData[FData.length - 10] == 13) || (FData[FData.length - 10] == 10))
					jj--;

				if (getDict() != null)
				{
					long LL;
					int DL;
					LL = jj - i;
					DL = obnorix.PDF.SBPDFCore.getIntObjectFromDictionary(getDict(), "Length", 0, false);
					// The Length entry can only lengthen the body, and only within FData; this
					// brings back body bytes that are themselves CR or LF and were trimmed as a
					// line end above.
					if (LL < DL && FData.length - i > DL)
						jj = i + DL;
				}

				// An empty body is valid, so it clears ftypeerr and returns an empty array.
				if (jj <= i)
				{
					t = new byte[0];
					ftypeerr = false;
					return t;
				}
				t = (byte[])ArrayHelper.resizeArray(t, new byte[jj - i], false, true);
				byte[][] _refT = new byte[1][];
				ArrayHelper.initRefElement(_refT, 0);
				_refT[0] = t;
				SBPDFCore.arrCpy(FData, i, _refT, 0, jj - i);
				t = _refT[0];
				ftypeerr = false;
			}
		}
		else
		{
			//load the stream

			if (svf == null)
				return t;
			// The body is supplied by the handler; the return value is taken before the finally
			// block runs, so resetting FOrigStream does not empty what is returned.
			if (FFile.getOnDecryptStream().method.method != null && !FDecryptingStream)
			{
				// If a stream decrypt event handler is assigned, it supplies
				// the stream data, which is returned immediately.
				try {
					FDecryptingStream = true;
					FFile.getOnDecryptStream().invoke(this);
					return FOrigStream;
				}
				finally {
					FDecryptingStream = false;
					FOrigStream = new byte[0];
				}
			}
			t = (byte[])ArrayHelper.resizeArray(t, new byte[(int)FStreamSize], false, true);
			long old_pos;
			int r;
			old_pos = svf.getPosition();
			svf.setPosition(FStreamOffset);
			byte[][] _refT = new byte[1][];
			ArrayHelper.initRefElement(_refT, 0);
			_refT[0] = t;
			r = SBStreams.streamReadAvailable(svf, _refT);
			t = _refT[0];
			svf.setPosition(old_pos);
			// A short read returns the partial buffer with ftypeerr still true.
			if (FStreamSize != r)
			{
				return t;
			}
			ftypeerr = false;
		}

		return t;
	}
	
	/**
	 * Replaces the body and makes the stream loaded. FData is rebuilt as stream, sp_before, body,
	 * fCR2 and endstream; the 15 extra bytes hold the two keywords. The Length entry is then set
	 * to the body length. During a handler call the value only goes to FOrigStream.
	 */
	public final void wStream(byte[] value)
	{
		if (!FDecryptingStream)
		{
			int p;
			TElPDFObject L;
			FStreamLoaded = true;
			FDecompressed = new byte[0];
			FData = (byte[])ArrayHelper.resizeArray(FData, new byte[((sp_before != null) ? sp_before.length : 0) + ((value != null) ? value.length : 0) + ((fCR2 != null) ? fCR2.length : 0) + 15 + 0], false, true);
			byte[][] _refFData = new byte[1][];
			ArrayHelper.initRefElement(_refFData, 0);
			_refFData[0] = FData;
			int _result = SBPDFCore.addB(_refFData, 0, obnorix.Base.SBUtils.bytesOfString("stream"));
			FData = _refFData[0];
			p = _result;
			byte[][] _refFData2 = new byte[1][];
			ArrayHelper.initRefElement(_refFData2, 0);
			_refFData2[0] = FData;
			int _result2 = SBPDFCore.addB(_refFData2, p, sp_before);
			FData = _refFData2[0];
			p = _result2;
			byte[][] _refFData3 = new byte[1][];
			ArrayHelper.initRefElement(_refFData3, 0);
			_refFData3[0] = FData;
			int _result3 = SBPDFCore.addB(_refFData3, p, value);
			FData = _refFData3[0];
			p = _result3;
			byte[][] _refFData4 = new byte[1][];
			ArrayHelper.initRefElement(_refFData4, 0);
			_refFData4[0] = FData;
			int _result4 = SBPDFCore.addB(_refFData4, p, fCR2);
			FData = _refFData4[0];
			p = _result4;
			byte[][] _refFData5 = new byte[1][];
			ArrayHelper.initRefElement(_refFData5, 0);
			_refFData5[0] = FData;
			SBPDFCore.addB(_refFData5, p, obnorix.Base.SBUtils.bytesOfString("endstream"));
			FData = _refFData5[0];

			int Len;
			Len = (value != null) ? value.length : 0;
			// A reference is followed to its target, calling xrefAdd on the referenced entry; a
			// missing entry is created. The final object must be a TElPDFReal, or the dictionary
			// is rejected.
			L = getDict().getItemByName("Length");
			if (L != null)
			{
				if (L instanceof TElPDFRef)
				{
					if (((TElPDFRef)L).getObj() != null)
					{
						((TElPDFRef)L).getObj().xrefAdd();
						L = ((TElPDFRef)L).getObj().getObj();
					}
				}
			}
			else
			{
				TElPDFReal t = new TElPDFReal(FFile);
				L = t;
				getDict().setItemByName("Length", L);
			}

			if (L instanceof TElPDFReal)
				((TElPDFReal)L).setIntValue(Len);
			else
				throw new EElPDFError(720899, "Invalid stream dictionary");
			getDict().setRender(true);
		}
		else
		{
			FOrigStream = value;
		}
	}
	
	@Override
	public void setData(byte[] value)
	{
		// Parsing right away refreshes ftypeerr for the new data; the body itself is discarded
		// here.
		super.setData(value);
		FStreamLoaded = true;
		FDecompressed = new byte[0];
		rStream();
	}
	
	@Override
	public void write(TElStream bs)
	{
		// Writes the dictionary and then the stream data. A loaded stream is written by the
		// superclass from FData; otherwise FData, the body and FEndData are written, and FOffset
		// and FSize record where and how many bytes, not counting sp_after.
		try
		{
			byte[] t = new byte[0];
			try
			{
				// A decrypted body can differ in length from the stored one, so it is fetched
				// first and Length is updated before the dictionary is written.
				if (!FStreamLoaded && FFile.getOnDecryptStream().method.method != null)
				{
					TElPDFObject L;
					try {
						FDecryptingStream = true;
						FFile.getOnDecryptStream().invoke(this);
						t = FOrigStream;
					}
					finally {
						FDecryptingStream = false;
						FOrigStream = new byte[0];
					}

					L = getDict().getItemByName("Length");
					{
						if (L != null)
						{
							if (L instanceof TElPDFRef)
							{
								if (((TElPDFRef)L).getObj() != null)
								{
									((TElPDFRef)L).getObj().xrefAdd();
									L = ((TElPDFRef)L).getObj().getObj();
								}
							}
						}
						else
						{
							TElPDFReal lengthObj = new TElPDFReal(FFile);
							L = lengthObj;
							getDict().setItemByName("Length", L);
						}

						if (L instanceof TElPDFReal)
							((TElPDFReal)L).setIntValue((t != null) ? t.length : 0);
						else
							throw new EElPDFError(720899, "Invalid stream dictionary");
						getDict().setRender(true);
					}
				}

				getDict().write(bs);

				if (!FStreamLoaded)
				{
					// refresh runs before FOffset and FSize are set, so those values describe the
					// data that is actually written.
					refresh();
					FOffset = bs.getPosition();

					obnorix.Base.SBStreams.streamWrite(bs, FData);
					FSize = (FData != null) ? FData.length : 0;
					int r;
					long ps;
					if (svf == null)
						throw new EElPDFParseError(720898, "Invalid stream data");

					if (FFile.getOnDecryptStream().method.method == null)
					{
						if (FStreamSize > write$$385$BUFFER_SIZE)
						{
							t = (byte[])ArrayHelper.resizeArray(t, new byte[write$$385$BUFFER_SIZE], false, true);
							ps = FStreamSize;
							{
								long old_pos;
								old_pos = svf.getPosition();
								svf.setPosition(FStreamOffset);
								// Copies in chunks until FStreamSize bytes are moved or svf ends.
								// Example: a 20000-byte body is copied as 8192, 8192 and 3616
								// bytes; if svf ends early, ps stays above zero and the write
								// fails.
								while (ps > 0 && obnorix.Base.SBStreams.streamSize(svf) > svf.getPosition())
								{
									byte[][] _refT = new byte[1][];
									ArrayHelper.initRefElement(_refT, 0);
									_refT[0] = t;
									r = obnorix.Base.SBStreams.streamReadAvailable(svf, _refT, 0, (int)SBUtils.min(ps, write$$385$BUFFER_SIZE));
									t = _refT[0];
									obnorix.Base.SBStreams.streamWrite(bs, t, 0, r);
									ps -= r;
								}
								svf.setPosition(old_pos);
								if (ps != 0)
									throw new EElPDFParseError(720898, "Invalid stream data");
								ps = FStreamSize;
							}
						}
						else
						{
							t = (byte[])ArrayHelper.resizeArray(t, new byte[(int)FStreamSize], false, true);
							{
								long old_pos;
								old_pos = svf.getPosition();
								svf.setPosition(FStreamOffset);
								byte[][] _refT = new byte[1][];
								ArrayHelper.initRefElement(_refT, 0);
								_refT[0] = t;
								r = obnorix.Base.SBStreams.streamReadAvailable(svf, _refT);
								t = _refT[0];
								svf.setPosition(old_pos);
								if (FStreamSize != r)
									throw new EElPDFParseError(720898, "Invalid stream data");
								obnorix.Base.SBStreams.streamWrite(bs, t);
								ps = (t != null) ? t.length : 0;
							}
						}
					}
					else
					{
						// t already holds the decrypted body fetched above.
						obnorix.Base.SBStreams.streamWrite(bs, t);
						ps = (t != null) ? t.length : 0;
					}

					FSize += ps;
					obnorix.Base.SBStreams.streamWrite(bs, FEndData);
					FSize += (FEndData != null) ? FEndData.length : 0;
					// Written after FSize is final, so FSize does not include these bytes.
					if (sp_after != null && sp_after.length > 0)
						obnorix.Base.SBStreams.streamWrite(bs, sp_after);
				}
				else
					super.write(bs);
			}
			finally
			{
				// t is released even when writing fails.
				byte[][] _refT = new byte[1][];
				ArrayHelper.initRefElement(_refT, 0);
				_refT[0] = t;
				SBUtils.releaseArray(_refT);
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow(undeclared$);
		}
	}

	/**
	 * Because T is inferred as an unchecked type at the call site, any Throwable, checked or not,
	 * passes through without a throws clause; callers write throw rethrow(e) so the compiler sees
	 * that the method does not return.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T
	{
		throw (T)ex;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
