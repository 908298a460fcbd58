/*
 * Combines a header-flags word, a length-prefixed TElOfficeEncryptionHeader and a
 * TElOfficeEncryptionVerifier into one record. Loading reads the flags and the header size, then
 * passes that size to the header's sized overload so it can detect the optional name and check the
 * boundary. The verifier then loads from where the header stopped. Saving writes a zero
 * placeholder, writes the header, measures how far the stream moved, seeks back to patch the size,
 * and then moves past the header to write the verifier. Destroy frees the current header and
 * verifier.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfoV2 extends TElOfficeBinaryObject 
{ 
	TElOfficeEncryptionHeader FEncryptionHeader;
	TElOfficeEncryptionVerifier FEncryptionVerifier;
	int FEncryptionHeaderFlags;

	static
		 {
		fpc_init_typed_consts_helper();
    }

 
public TElOfficeEncryptionInfoV2() 
{
			super();
			FEncryptionHeader = new TElOfficeEncryptionHeader();
			FEncryptionVerifier = new TElOfficeEncryptionVerifier();
			FEncryptionHeaderFlags = 0;
		
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public  void  Destroy()
 {
			Object[] au = new Object[1];
			au[0] = FEncryptionHeader;
			SBUtils.freeAndNil(au);
			FEncryptionHeader = (TElOfficeEncryptionHeader)(au[0]);
			Object[] au2 = new Object[1];
			au2[0] = FEncryptionVerifier;
			SBUtils.freeAndNil(au2);
			FEncryptionVerifier = (TElOfficeEncryptionVerifier)(au2[0]);
			super.Destroy();
		
}

public TElOfficeEncryptionHeader getEncryptionHeader() {
			return FEncryptionHeader;
	
}

public int getEncryptionHeaderFlags() {
			return FEncryptionHeaderFlags;
	
}

public TElOfficeEncryptionVerifier getEncryptionVerifier() {
			return FEncryptionVerifier;
	
}

@Override
public  void  loadFromStream(TElStream Stream)
 {
			int size;
			if (Stream == null)
			{
				throw new EElOfficeReadError(733956, "No Stream Available");
			}
			FEncryptionHeaderFlags = readUInt32(Stream);
			size = readUInt32(Stream);
			// The sized overload is required here, because only it checks that the header ends
			// exactly where the size says.
			FEncryptionHeader.loadFromStream(Stream, size);
			FEncryptionVerifier.loadFromStream(Stream);
		
}

@Override
public  void  saveToStream(TElStream Stream)
 {
			long hdrPos;
			long pos;
			int hdrSize;
			if (Stream == null)
			{
				throw new EElOfficeWriteError(733956, "No Stream Available");
			}
			getBytes32(Stream, FEncryptionHeaderFlags);
			// placeholder for the header size, patched once the header is written
			getBytes32(Stream, 0);
			// hdrPos is where the header starts, directly after the 4-byte placeholder.
			hdrPos = Stream.getPosition();
			FEncryptionHeader.saveToStream(Stream);
			hdrSize = (int)(Stream.getPosition() - hdrPos);
			// The stream must support repositioning so the writer can step back 4 bytes to the
			// placeholder.
			Stream.setPosition(hdrPos - 4L);
			getBytes32(Stream, hdrSize);
			// After the patch the position is back at hdrPos, so adding hdrSize returns to the
			// header's end. For example, a header at 8 that is 40 bytes long is patched at 4, and
			// the writer then seeks to 48.
			pos = (1L * (hdrSize & (long)(4294967295L))) + Stream.getPosition();
			Stream.setPosition(pos);
			FEncryptionVerifier.saveToStream(Stream);
		
}

public void setEncryptionHeader(TElOfficeEncryptionHeader value) {
			FEncryptionHeader = value;
	
}

public void setEncryptionHeaderFlags(int value) {
			FEncryptionHeaderFlags = value;
	
}

public void setEncryptionVerifier(TElOfficeEncryptionVerifier value) {
			FEncryptionVerifier = value;
	
}

}
