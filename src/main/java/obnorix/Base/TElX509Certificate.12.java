package obnorix.Base;

public class TElX509Certificate extends TSBBaseObject
{

	
	// Loads certificate from the buffer in automatically-detected format.
	public final int loadFromBufferAuto(byte[] data, int offset, int length, String password)
		throws Exception
	{
		int FFormat = TElX509Certificate.detectCertFileFormat(data, offset, length);
		// result returned when the format is not recognized
		int FResult = 20489;

		// There is no default branch, so any detected format other than 1 to 4 returns 20489.
		switch (FFormat)
		{
			case 1:
			{
				try {
					loadFromBuffer(data, offset, length);		
					FResult = 0;
				}
				catch (Exception e)
				{
					// loadFromBuffer reports failure by throwing rather than by a result code.
					// When the handler declines to rethrow, FResult keeps 20489, so the caller
					// sees the unrecognized-format code.
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
						throw e;
				}
			}
			break;

			case 2:
			{
				FResult = loadFromBufferPEM(data, offset, length, password);
			}
			break;

			case 3:
			{
				FResult = loadFromBufferPFX(data, offset, length, password);
			}
			break;

			case 4:
			{
				FResult = loadFromBufferSPC(data, offset, length);
			}
			break;

		}

		return FResult;
	}


	// Loads certificate from file in automatically-detected format.
	public final int loadFromFileAuto(String filePath, String password)
	{
		int Result;
		TElFileStream Stream = new TElFileStream(filePath, 66);
		try
		{
			Result = loadFromStreamAuto(Stream, password, 0);
		}
		finally
		{
			// The stream is freed even when loading throws. freeAndNil takes a one-element array
			// so it can null the reference.
			Object[] refStream = {Stream};
			SBUtils.freeAndNil(refStream);
			Stream = (TElFileStream) refStream[0];
		}
		return Result;
	}


	// Loads private key for this certificate in automatically-detected format.
	public final int loadKeyFromBufferAuto(byte[] data, int offset, int length, String password)
		throws Exception
	{
		int FFormat = detectKeyFileFormat(data, offset, length, password);
		// result returned when the format is not recognized
		int FResult = 20489;

		switch (FFormat)
		{
			case 1:
			{
				try
				{
					loadKeyFromBuffer(data, offset, length);
					FResult = 0;
				}
				catch (Exception e)
				{
					// As in loadFromBufferAuto, an exception the handler swallows leaves 20489 as
					// the result.
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
						throw e;
				}
			}
			break;

			case 2:
			{
				FResult = loadKeyFromBufferPEM(data, offset, length, password);
			}
			break;

			case 3:
			{
				FResult = loadFromBufferPFX(data, offset, length, password);
			}
			break;

			case 4:
			{
				FResult = loadKeyFromBufferPVK(data, offset, length, password);
			}
			break;

			case 5:
			{
				FResult = loadKeyFromBufferNET(data, offset, length, password);
			}
			break;

			case 6:
			{
				FResult = loadKeyFromBufferPKCS8(data, offset, length, password);
			}
			break;

		}

		return FResult;

	}


	public final int loadKeyFromBufferNET(byte[] data, int offset, int length, String password)
	{
		return -1;
	}


}
