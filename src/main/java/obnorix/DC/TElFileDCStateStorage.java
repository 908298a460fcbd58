/*
 * Keeps signing-state data as files under a storage root, reached through a pluggable file-system
 * adapter. createStreamForPreSignedData opens a new randomly named file and records its path and
 * stream in FStreamInfos. The caller then either calls closePreSignedStream, which moves that file
 * to root + id + ".pre", or discardPreSignedStream, which deletes it; both find the stream by
 * reference. openPreSignedStream and deletePreSignedStream work on the ".pre" file by id alone.
 * Every file operation and every change to the stream list runs under the write lock of FCS.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;

public class TElFileDCStateStorage extends TElCustomDCStateStorage 
{
	/**
	 * Optional adapter supplied by the caller; while it is null, currentFSAdapter falls back to
	 * FDefaultFSAdapter.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null;
	/**
	 * Disk adapter used when no adapter is set; Destroy frees this one but never an adapter set
	 * through setFileSystemAdapter.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter = new TElDiskFileSystemAdapter();
	
	/**
	 * Directory prefix for all files; a missing trailing separator is added on each call, so
	 * "/var/dc" and "/var/dc/" give the same paths.
	 */
	protected String FStorageRoot = "";
	/**
	 * Each public operation takes this with waitToWrite and releases it with done in a finally
	 * block, so file work and list changes never interleave.
	 */
	protected TElSharedResource FCS = new TElSharedResource();
	/**
	 * Holds one TElFileDCStateStorageStreamInfo per stream made by createStreamForPreSignedData
	 * and not yet closed or discarded, pairing the temp file path with its stream.
	 */
	protected ArrayList FStreamInfos = new ArrayList();
	
	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}
	
	final public void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	}
	
	public String getStorageRoot()
	{
		return FStorageRoot;
	}
	
	public void setStorageRoot(String value)
	{
		FStorageRoot = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Resolved on every call, so a change through setFileSystemAdapter takes effect on the next
	 * operation.
	 */
	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		TElCustomFileSystemAdapter result;
		if ( FFileSystemAdapter == null)
		{
			result = FDefaultFSAdapter;
		}
		else
		{
			result = FFileSystemAdapter;
		}
		return result;
	}
	
	/**
	 * Checks both separators the adapter accepts, which keeps every ".pre" file directly inside
	 * the storage root; a null name yields false.
	 */
	private static boolean containsPathSeparator(String name, TElCustomFileSystemAdapter fsAdapter)
	{
		return name != null && (name.contains(String.valueOf(fsAdapter.getPathSeparator())) || name.contains(String.valueOf(fsAdapter.getPathSeparator2())));
	}
	
	/**
	 * Builds "temp_", then the tick count as eight hex digits, then the 12 random bytes rendered
	 * by binaryToString; the cast to int keeps only the low 32 bits of the tick count. Uniqueness
	 * is not checked here: createStreamForPreSignedData tests each name against existing files and
	 * retries.
	 */
	public final String generateTempName()
	{
		String result;
		byte[] rnd = (byte[]) ArrayHelper.resize(new byte[0], new byte[12], false, true);
		SBRandom.sbRndGenerate(rnd, 0, rnd != null ? rnd.length : 0);
		
		// the string helpers write their result into the first slot of the holder array
		String[] resultHolder = new String[] { "" };
		ArrayHelper.concat(resultHolder, new String[] { "temp_", SBUtils.intToHex((int) SBDateUtils.getTickCount(), 8), SBBufferUtils.binaryToString(rnd) });
		result = resultHolder[0];
		
		return result;
	}
	
	/**
	 * The stream is matched by reference, so only a stream returned by
	 * createStreamForPreSignedData is accepted; one from openPreSignedStream throws error 131140.
	 */
	@Override
	public void closePreSignedStream(TElStream AStream, String AStreamId)
	{
		FCS.waitToWrite();
		try
		{
			int index;
			String filePath = "";
			
			index = -1;
			for (int i = 0, stop_ = FStreamInfos.getCount() - 1; i <= stop_; i ++)
			{
				if ( ((TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(i)).FStream == AStream)
				{
					index = i;
					break;
				}
			}
			if (index < 0)
				throw new EElDCStateStorageError(131140, "Bad temporary stream object");
			
			TElFileDCStateStorageStreamInfo info = ((TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(index));
			try
			{
				// The entry is removed and the stream freed before the id and target are checked,
				// so if a later check throws, the caller's stream is already released and the temp
				// file stays at info.FPath.
				FStreamInfos.removeAt(index);

				TElCustomFileSystemAdapter fsAdapter = null;

				{
					Object[] os = { AStream };
					SBUtils.freeAndNil(os);
					AStream = (TElStream) os[0];
				}

				fsAdapter = currentFSAdapter();
				
				// Reported with the same code, 131141, as a failed move.
				if (containsPathSeparator(AStreamId, fsAdapter))
					throw new EElDCStateStorageError(131141, "Failed to rename file: {0}");
				
				// Example: root "/data/dc" with separator '/' becomes "/data/dc/", and id "a1"
				// then gives "/data/dc/a1.pre".
				String s0 = FStorageRoot;
				if ( !(SBStrUtils.stringEndsWith(s0, String.valueOf(fsAdapter.getPathSeparator()))) && !(SBStrUtils.stringEndsWith(s0, String.valueOf(fsAdapter.getPathSeparator2()))))
				{
					String[] rootHolder = new String[] { s0 };
					ArrayHelper.appendTo(s0, String.valueOf(fsAdapter.getPathSeparator()), rootHolder);
					s0 = rootHolder[0];
				}
				
				String[] pathHolder = new String[] { s0 };
				ArrayHelper.concat(pathHolder, new String[] { s0, AStreamId, ".pre" });
				filePath = pathHolder[0];

				// An existing ".pre" file is never overwritten, so each id can be used only once
				// until its file is deleted.
				if (fsAdapter.fileExists(filePath))
					throw new EElDCStateStorageError(131142, "File already exists");

				// A nonzero result from fileMove means the move failed.
				if (fsAdapter.fileMove(info.FPath, filePath) != 0)
					throw new EElDCStateStorageError(131141, "Failed to rename file: {0}");
			}
			finally
			{
				// Runs on success and failure alike, so the entry is always freed once it has left
				// the list.
				Object[] os = { info };
				SBUtils.freeAndNil(os);
				info = (TElFileDCStateStorageStreamInfo) os[0];
			}
		}
		finally
		{
			FCS.done();
		}
	}
	
	/**
	 * The returned stream must later be passed to closePreSignedStream or discardPreSignedStream,
	 * which find the entry by this exact stream reference.
	 */
	@Override
	public TElStream createStreamForPreSignedData()
	{
		TElStream result = null;

		FCS.waitToWrite();
		try
		{
			TElFileDCStateStorageStreamInfo info = null;
			TElCustomFileSystemAdapter fsAdapter;
			String path = "";
			int trCount = 0;
			// fs is an out-parameter holder: getFileStream stores the opened stream in fs.Stream,
			// and only the holder is freed in the finally block while the stream itself is
			// returned.
			TElVFSOutputFileStream fs = new TElVFSOutputFileStream();

			{
				try
				{
					fsAdapter = currentFSAdapter();

					fs.Stream = null;

					String s0 = FStorageRoot;
					if ( !(SBStrUtils.stringEndsWith(s0, String.valueOf(fsAdapter.getPathSeparator()))) && !(SBStrUtils.stringEndsWith(s0, String.valueOf(fsAdapter.getPathSeparator2()))))
					{
						String[] rootHolder = new String[] { s0 };
						ArrayHelper.appendTo(s0, String.valueOf(fsAdapter.getPathSeparator()), rootHolder);
						s0 = rootHolder[0];
					}

					// Each pass puts root + a new temp name into path. trCount counts names that
					// already exist; the 25th collision makes trCount 25, which exceeds
					// MAX_ATTEMPT_COUNT of 24 and throws.
					while (true)
					{
						String[] pathHolder = new String[] { path };
						ArrayHelper.appendTo(s0, generateTempName(), pathHolder);
						path = pathHolder[0];

						if ( !(fsAdapter.fileExists(path)))
							break;

						trCount ++;

						if (MAX_ATTEMPT_COUNT < trCount)
							throw new EElDCStateStorageError(131138, "Could not pick a random name for temporary file");
					}

					fs.Stream = null;

					// Opened with mode 4 and exclusive sharing; on a nonzero result the method
					// throws and nothing is added to FStreamInfos.
					if (fsAdapter.getFileStream(path, 4, TSBFileShareMode.ssmExclusive, fs) != 0)
						throw new EElDCStateStorageError(131139, "Could not create a temporary stream: {0}");

					result = fs.Stream;
				}
				finally
				{
					Object[] os = { fs };
					SBUtils.freeAndNil(os);
					fs = (TElVFSOutputFileStream) os[0];
				}

			}
			// Registered only after the open has succeeded.
			info = new TElFileDCStateStorageStreamInfo(path, result);
			FStreamInfos.add_2(info);
		}
		finally
		{
			FCS.done();
		}

		return result;
	}
	
	/**
	 * Deletes root + id + ".pre"; an id containing a path separator is reported as not found, the
	 * same as a missing file.
	 */
	@Override
	public void deletePreSignedStream(String AStreamId)
	{
		FCS.waitToWrite();
		try
		{
			String filePath = "";
			TElCustomFileSystemAdapter fsAdapter = currentFSAdapter();
				
			if (containsPathSeparator(AStreamId, fsAdapter))
				throw new EElDCStateStorageError(131144, "File not found");
				
			String s0 = FStorageRoot;
			if ( !(SBStrUtils.stringEndsWith(s0, String.valueOf(fsAdapter.getPathSeparator()))) && !(SBStrUtils.stringEndsWith(s0, String.valueOf(fsAdapter.getPathSeparator2()))))
			{
				String[] rootHolder = new String[] { s0 };
				ArrayHelper.appendTo(s0, String.valueOf(fsAdapter.getPathSeparator()), rootHolder);
				s0 = rootHolder[0];
			}

			String[] pathHolder = new String[] { s0 };
			ArrayHelper.concat(pathHolder, new String[] { s0, AStreamId, ".pre" });
			filePath = pathHolder[0];

			if ( !(fsAdapter.fileExists(filePath)))
				throw new EElDCStateStorageError(131144, "File not found");

			if (fsAdapter.fileDelete(filePath) != 0)
				throw new EElDCStateStorageError(131143, "Failed to delete file: {0}");
		}
		finally
		{
			FCS.done();
		}
	}
	
	/**
	 * Opens an existing ".pre" file with mode 1 and ssmNone sharing. The stream is not added to
	 * FStreamInfos, so closePreSignedStream and discardPreSignedStream reject it.
	 */
	@Override
	public TElStream openPreSignedStream(String AStreamId)
	{
		TElStream result = null;

		FCS.waitToWrite();
		try
		{
			TElCustomFileSystemAdapter fsAdapter = currentFSAdapter();
			TElVFSOutputFileStream fs = null;
		
			try
			{
				fs = new TElVFSOutputFileStream();
				fs.Stream = null;

				if (containsPathSeparator(AStreamId, fsAdapter))
					throw new EElDCStateStorageError(131144, "File not found");

				String filePath = "";
				String s0 = FStorageRoot;
				if ( !(SBStrUtils.stringEndsWith(s0, String.valueOf(fsAdapter.getPathSeparator()))) && !(SBStrUtils.stringEndsWith(s0, String.valueOf(fsAdapter.getPathSeparator2()))))
				{
					String[] rootHolder = new String[] { s0 };
					ArrayHelper.appendTo(s0, String.valueOf(fsAdapter.getPathSeparator()), rootHolder);
					s0 = rootHolder[0];
				}
				
				String[] pathHolder = new String[] { s0 };
				ArrayHelper.concat(pathHolder, new String[] { s0, AStreamId, ".pre" });
				filePath = pathHolder[0];

				if ( !(fsAdapter.fileExists(filePath)))
					throw new EElDCStateStorageError(131144, "File not found");

				fs.Stream = null;
				if (fsAdapter.getFileStream(filePath, 1, TSBFileShareMode.ssmNone, fs) != 0)
					throw new EElDCStateStorageError(131145, "Could not open state file: {0}");

				result = fs.Stream;
			}
			finally
			{
				Object[] os = { fs };
				SBUtils.freeAndNil(os);
				fs = (TElVFSOutputFileStream) os[0];
			}
		}
		finally
		{
			FCS.done();
		}

		return result;
	}
	
	/**
	 * Same lookup as closePreSignedStream, but the temp file at info.FPath is deleted instead of
	 * moved; the entry and stream are released even when the delete fails.
	 */
	@Override
	public void discardPreSignedStream(TElStream AStream)
	{
		FCS.waitToWrite();
		try
		{
			int index;
			TElCustomFileSystemAdapter fsAdapter;
			index = -1;
			for (int i = 0, stop_ = FStreamInfos.getCount() - 1; i <= stop_; i ++)
				if ( ((TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(i)).FStream == AStream)
				{
					index = i;
					break;
				}
			if (index < 0)
				throw new EElDCStateStorageError(131140, "Bad temporary stream object");
			
			TElFileDCStateStorageStreamInfo info = ((TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(index));
			try
			{
				FStreamInfos.removeAt(index);

				fsAdapter = null;

				{
					Object[] os = { AStream };
					SBUtils.freeAndNil(os);
					AStream = (TElStream) os[0];
				}

				fsAdapter = currentFSAdapter();
				if (fsAdapter.fileDelete(info.FPath) != 0)
					throw new EElDCStateStorageError(131143, "Failed to delete file: {0}");
			}
			finally
			{
				Object[] os = { info };
				SBUtils.freeAndNil(os);
				info = (TElFileDCStateStorageStreamInfo) os[0];
			}
		}
		finally
		{
			FCS.done();
		}
	}
	
	/**
	 * Frees every tracked entry, then the lock and the default adapter, and only then the base
	 * class. It does not take FCS and deletes no temp files left on disk.
	 */
	@Override
	public void Destroy()
	{
		for (int i = 0, stop_ = FStreamInfos.getCount() - 1; i <= stop_; i ++)
		{
			TElFileDCStateStorageStreamInfo o = (TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(i);
			// The slot is nulled before its entry is freed.
			FStreamInfos.setItem(i, null);
			Object[] os = { o };
			SBUtils.freeAndNil(os);
			o = (TElFileDCStateStorageStreamInfo) os[0];
		}
		FStreamInfos.clear();
		Object[] csHolder = { FCS };
		SBUtils.freeAndNil(csHolder);
		FCS = (TElSharedResource) csHolder[0];
		Object[] adapterHolder = { FDefaultFSAdapter };
		SBUtils.freeAndNil(adapterHolder);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter) adapterHolder[0];

		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Retry bound for temp names; createStreamForPreSignedData throws once the collision count
	 * exceeds it.
	 */
	static int MAX_ATTEMPT_COUNT = 24;

}
