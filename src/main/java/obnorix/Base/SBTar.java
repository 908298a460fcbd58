/*
 * Packs TAR header fields to and from flat byte arrays at fixed offsets. fillItem gives every
 * field of an entry its width, and the byteTo methods copy as many bytes as each destination field
 * holds, so an entry should be filled before it is read into; a null field copies zero bytes. The
 * base record spans 257 bytes and the ustar extension 88, each ending where its last field ends.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

/*
 * Types and routines for in-memory handling of TAR data.
 */
public final class SBTar {
	/**
	 * Length of the base header record: LinkName starts at 157 and is 100 bytes wide, so 157 + 100
	 * = 257.
	 */
	public static final short BaseSize = (short)257;
	
    static final short TAR_BUFFER_SIZE = (short)10240;
    
    /**
     * Five letters and three spaces, eight characters in all, matching the 8-byte Magic field.
     */
    public static final String TarMagic = "ustar   ";
    
    /**
     * Length of the ustar extension: DevMinor starts at 80 and holds 8 bytes, so 80 + 8 = 88.
     */
    public static final byte UStarSize = (byte)88;
    
	public static final byte[] baseHeaderToByte(TElBaseTarHeaderLow header){
		// Fields are copied out of lowHeader, which header.fpcDeepCopy fills, not out of header
		// directly.
		TElBaseTarHeaderLow lowHeader = new TElBaseTarHeaderLow();
		header.fpcDeepCopy(lowHeader);
		// The target array passed to resize has 256 + 1 = 257 elements, the same as BaseSize; each
		// field is then written at its fixed offset.
		byte[] result = (byte[]) ArrayHelper.resize(new byte[0 ], new byte[256 + 1 ], false, true );
		SBBufferUtils.sbMove(lowHeader.Name, 0, result, 0, lowHeader.Name!=null?lowHeader.Name.length:0);
		// Hex and decimal offsets are mixed: 0x64 is 100, 0x6C is 108, 0x74 is 116, 0x7C is 124,
		// 0x94 is 148 and 0x9D is 157, so with the widths set in fillItem each field begins where
		// the one before it ends.
		SBBufferUtils.sbMove(lowHeader.Mode, 0, result, 0x64, lowHeader.Mode!=null?lowHeader.Mode.length:0);
		SBBufferUtils.sbMove(lowHeader.UID, 0, result, 0x6C, lowHeader.UID!=null?lowHeader.UID.length:0);
		SBBufferUtils.sbMove(lowHeader.GID, 0, result, 0x74, lowHeader.GID!=null?lowHeader.GID.length:0);
		SBBufferUtils.sbMove(lowHeader.Size, 0, result, 0x7C, lowHeader.Size!=null?lowHeader.Size.length:0);
		SBBufferUtils.sbMove(lowHeader.MTime, 0, result, 136, lowHeader.MTime!=null?lowHeader.MTime.length:0);
		SBBufferUtils.sbMove(lowHeader.CheckSum, 0, result, 0x94, lowHeader.CheckSum!=null?lowHeader.CheckSum.length:0);
		SBBufferUtils.sbMove(lowHeader.Link, 0, result, 156, lowHeader.Link !=null?lowHeader.Link .length:0);
		SBBufferUtils.sbMove(lowHeader.LinkName, 0, result, 0x9D, lowHeader.LinkName!=null?lowHeader.LinkName.length:0);
		return result;
	}
	
	public static final void byteToBaseHeader(byte[] header , TElBaseTarHeaderLow baseHeader){
		// Reads from index 0 of header, so the array must hold the base record at its start; the
		// count is each destination field's length, so bytes beyond a short field are not copied.
		SBBufferUtils.sbMove(header, 0, baseHeader.Name, 0, baseHeader.Name!=null?baseHeader.Name.length:0);
		SBBufferUtils.sbMove(header, 100, baseHeader.Mode, 0, baseHeader.Mode!=null?baseHeader.Mode.length:0);
		SBBufferUtils.sbMove(header, 108, baseHeader.UID, 0, baseHeader.UID!=null?baseHeader.UID.length:0);
		SBBufferUtils.sbMove(header, 116, baseHeader.GID, 0, baseHeader.GID!=null?baseHeader.GID.length:0);
		SBBufferUtils.sbMove(header, 0x7C, baseHeader.Size, 0, baseHeader.Size!=null?baseHeader.Size.length:0);
		SBBufferUtils.sbMove(header, 0x88, baseHeader.MTime, 0, baseHeader.MTime!=null?baseHeader.MTime.length:0);
		SBBufferUtils.sbMove(header, 0x94, baseHeader.CheckSum, 0, baseHeader.CheckSum!=null?baseHeader.CheckSum.length:0);
		SBBufferUtils.sbMove(header, 156, baseHeader.Link, 0, baseHeader.Link!=null?baseHeader.Link.length:0);
		SBBufferUtils.sbMove(header, 157, baseHeader.LinkName, 0, baseHeader.LinkName!=null?baseHeader.LinkName.length:0);
	}
	

	
	public static final byte[] uStarHeaderToByte(TElUStarTarHeaderLow header){
		TElUStarTarHeaderLow lowHeader = new TElUStarTarHeaderLow();
		header.fpcDeepCopy(lowHeader);
		// The target array has UStarSize elements, 88 bytes; the offsets 0x28 and 0x48 are 40 and
		// 72.
		byte[] result = (byte[]) ArrayHelper.resize(new byte[0  ], new byte[ SBTar.UStarSize ], false, true );
		SBBufferUtils.sbMove(lowHeader.Magic, 0, result, 0, lowHeader.Magic!=null?lowHeader.Magic.length:0);
		SBBufferUtils.sbMove(lowHeader.UName, 0, result, 8, lowHeader.UName!=null?lowHeader.UName.length:0);
		SBBufferUtils.sbMove(lowHeader.GName, 0, result, 0x28, lowHeader.GName!=null?lowHeader.GName.length:0);
		SBBufferUtils.sbMove(lowHeader.DevMajor, 0, result, 0x48, lowHeader.DevMajor!=null?lowHeader.DevMajor.length:0);
		SBBufferUtils.sbMove(lowHeader.DevMinor, 0, result, 80, lowHeader.DevMinor!=null?lowHeader.DevMinor.length:0);
		return result;
	}
	

	
	public static final void   byteToUStarHeader(byte[]  header , TElUStarTarHeaderLow ustarHeader){
		// Offsets count from index 0 of header, so the array must begin with the Magic field, not
		// with the base record.
		SBBufferUtils.sbMove(header, 0, ustarHeader.Magic, 0, ustarHeader.Magic!=null?ustarHeader.Magic.length:0);
		SBBufferUtils.sbMove(header, 8, ustarHeader.UName, 0, ustarHeader.UName!=null?ustarHeader.UName.length:0);
		SBBufferUtils.sbMove(header, 0x28, ustarHeader.GName, 0, ustarHeader.GName!=null?ustarHeader.GName.length:0);
		SBBufferUtils.sbMove(header, 0x48, ustarHeader.DevMajor, 0, ustarHeader.DevMajor!=null?ustarHeader.DevMajor.length:0);
		SBBufferUtils.sbMove(header, 80, ustarHeader.DevMinor, 0, ustarHeader.DevMinor!=null?ustarHeader.DevMinor.length:0);
	}
	
	
	
	
	
	
	public static final void fillItem(TElTarEntryLow  item){
		// Gives each field its width: base fields sum to 100+8+8+8+12+12+8+1+100 = 257 and ustar
		// fields to 8+32+32+8+8 = 88, matching the offsets used by the conversion methods.
		item.Base.Name = (byte[])ArrayHelper.resize(item.Base.Name, new byte[100], false, true );
		item.Base.Mode = (byte[])ArrayHelper.resize(item.Base.Mode, new byte[8], false, true );
		item.Base.UID = (byte[])ArrayHelper.resize(item.Base.UID, new byte[8], false, true );
		item.Base.GID = (byte[])ArrayHelper.resize(item.Base.GID, new byte[8], false, true );
		item.Base.Size = (byte[])ArrayHelper.resize(item.Base.Size, new byte[12], false, true );
		item.Base.MTime = (byte[])ArrayHelper.resize(item.Base.MTime, new byte[12], false, true );
		item.Base.CheckSum = (byte[])ArrayHelper.resize(item.Base.CheckSum, new byte[8], false, true );
		item.Base.Link = (byte[])ArrayHelper.resize(item.Base.Link, new byte[1], false, true );
		item.Base.LinkName = (byte[])ArrayHelper.resize(item.Base.LinkName, new byte[100], false, true );
		item.UStar.Magic = (byte[])ArrayHelper.resize(item.UStar.Magic, new byte[8], false, true );
		item.UStar.UName = (byte[])ArrayHelper.resize(item.UStar.UName, new byte[32], false, true );
		item.UStar.GName = (byte[])ArrayHelper.resize(item.UStar.GName, new byte[32], false, true );
		item.UStar.DevMajor = (byte[])ArrayHelper.resize(item.UStar.DevMajor, new byte[8], false, true );
		item.UStar.DevMinor = (byte[])ArrayHelper.resize(item.UStar.DevMinor, new byte[8], false, true );
	}
	
	
	
	public static final void internalInitialize(){
	}
	
	public static final void internalFinalize(){
	}

	static{
		internalInitialize();	}
}
