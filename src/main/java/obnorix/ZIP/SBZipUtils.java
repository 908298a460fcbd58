/*
 * Constants and helpers for reading and writing ZIP archive structures. The constants cover
 * numeric IDs for hashes, encryption, compression, extra fields, versions and host systems, plus
 * general-purpose flag bits and record signatures. The helpers do little-endian integer packing
 * and unpacking, turn IDs into display names, and translate IDs to and from another numbering. The
 * traditional ZIP password cipher is built on a caller-owned TSBZIPEncryptionContext whose
 * registers K0, K1 and K2 are the only state it carries: call zipInitializeEncryption, then
 * zipUpdateKeys with the password bytes, then zipEncrypt or zipDecrypt on successive chunks,
 * because each byte advances the keys. copyStreamPart moves byte ranges between or within
 * TElStream instances in 256 KiB chunks and handles overlap when source and target are the same
 * stream.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBCRC;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

/**
 * Final class with only static members, so everything is reached through the class name.
 */
public final class SBZipUtils {

	/**
	 * NONE and CRC32 fit in a byte, but the other hash IDs are 16-bit values above 0x7FFF, so as
	 * Java shorts they are negative (0x8004 reads as -32764); the mapping methods below therefore
	 * mask them with 0xFFFF before returning or comparing them.
	 */
	public static final byte ZIP_HASH_NONE = (byte) 0x00;
	public static final byte ZIP_HASH_CRC32 = (byte) 0x01;
	public static final short ZIP_HASH_MD5 = (short) 0x8003;
	public static final short ZIP_HASH_SHA1 = (short) 0x8004;
	public static final short ZIP_HASH_SHA256 = (short) 0x800c;
	public static final short ZIP_HASH_SHA384 = (short) 0x800d;
	public static final short ZIP_HASH_SHA512 = (short) 0x800e;
	public static final short ZIP_HASH_RIPEMD160 = (short) 0x8007;

	// Encryption methods
	public static final byte ZIP_ENCRYPTION_NONE = (byte) 0x00;
	/**
	 * The encryption IDs from 0x6601 to 0x6801 are all positive as shorts, so the switch
	 * statements below use them unmasked, unlike the hash IDs.
	 */
	public static final short ZIP_ENCRYPTION_DES = (short) 0x6601;
	public static final short ZIP_ENCRYPTION_RC2_OLD = (short) 0x6602;
	public static final short ZIP_ENCRYPTION_3DES168 = (short) 0x6603;
	public static final short ZIP_ENCRYPTION_3DES112 = (short) 0x6609;
	public static final short ZIP_ENCRYPTION_AES128 = (short) 0x660e;
	public static final short ZIP_ENCRYPTION_AES192 = (short) 0x660f;
	public static final short ZIP_ENCRYPTION_AES256 = (short) 0x6610;
	public static final short ZIP_ENCRYPTION_RC2_NEW = (short) 0x6702;
	public static final short ZIP_ENCRYPTION_RC4 = (short) 0x6801;
	/**
	 * As a short this is -1; zipEncryptionAlgorithmName matches it only in its masked form 0xFFFF
	 * (65535).
	 */
	public static final short ZIP_ENCRYPTION_UNKNOWN = -1;

	public static final short ZIP_ENCRYPTION_BLOWFISH = (short) 0x6720;
	public static final short ZIP_ENCRYPTION_TWOFISH = (short) 0x6721;

	// extensions:
	public static final short ZIP_EXTENSION_UNIX1 = (short) 0x5855;
	/**
	 * Extra-field header IDs: the small ones are declared as bytes and the rest as shorts, but all
	 * of them name 16-bit IDs.
	 */
	public static final short ZIP_EXTENSION_UNIX2 = (short) 0x7855;
	public static final byte ZIP_EXTENSION_PFS = (byte) 8; // description: PFS filter driver
	public static final byte ZIP_EXTENSION_OS2 = (byte) 9; // description: OS/2 Extra data field
	public static final byte ZIP_EXTENSION_NTFS = (byte) 0xa; // description: NTFS under MS Windows
	public static final byte ZIP_EXTENSION_UNIX = (byte) 0xd; // description: Unix
	public static final byte ZIP_EXTENSION_PATCH = (byte) 0xf; // description: Patch Descriptor
	public static final byte ZIP_EXTENSION_DESCRIPTORS = (byte) 0xe;
	public static final byte ZIP_EXTENSION_OPENVMS = (byte) 0xc; // description: OpenVMS
	public static final byte ZIP_EXTENSION_PKCS7_STORE = (byte) 0x14; // description: PKCS7 DER Signature Data Record
	public static final byte ZIP_EXTENSION_FILE_SIGNATURE = (byte) 0x15; // description: File Signature Record
	public static final byte ZIP_EXTENSION_CDIR_SIGNATURE = (byte) 0x16; // description: CD Signature Record
	public static final byte ZIP_EXTENSION_PKCS7_RECIPIENTS = (byte) 0x19; // description: PKCS7 DER Recipients Record
	public static final byte ZIP_EXTENSION_RECORD_MANAGEMENT = (byte) 0x18; // description: Record Management Controls
	public static final byte ZIP_EXTENSION_STRONG_ENCRYPTION = (byte) 0x17; // description: Strong Encryption Header
	public static final byte ZIP_EXTENSION_IBM_ATTRIBUTES = (byte) 0x65; // description: IBM S/390 Attributes - uncompressed
	public static final byte ZIP_EXTENSION_IBM_ATTRIBUTES_CMP = (byte) 0x66; // description: IBM S/390 attributes - compressed
	public static final short ZIP_EXTENSION_EXTENDED_TIMESTAMP = (short) 0x5455;
	public static final byte ZIP_EXTENSION_AV_INFO = (byte) 0x7;
	public static final short ZIP_EXTENSION_UTF8_FILE_NAME = (short) 0x7075;
	public static final short ZIP_EXTENSION_POSZIP_4690 = (short) 0x4690;
	public static final byte ZIP_EXTENSION_ZIP64 = (byte) 0x1;
	public static final short ZIP_EXTENSION_UID_GID = (short) 0x7875;
	public static final short ZIP_EXTENSION_WINZIP_AES = (short) 0x9901;

	// NTFS attribute tags
	public static final byte ZIP_NTFS_TAG1 = (byte) 0x01;

	// Encryption strength
	public static final byte ZIP_STRONG_ENCR_PASSWORD_NEEDED = (byte) 0x01;
	public static final byte ZIP_STRONG_ENCR_CERTIFICATE_NEEDED = (byte) 0x02;

	public static final short ZIP_STRONG_ENCR_USE_3DES = (short) 0x4000;
	public static final short ZIP_STRONG_ENCR_NO_OAEP = (short) 0x0100;

	// Compression methods
	public static final byte ZIP_COMPRESSION_STORED = 0;
	/**
	 * zipCompressionMethodName names every method number here except WINZIP_AES (99), which
	 * reaches its default branch.
	 */
	public static final byte ZIP_COMPRESSION_SHRUNK = 1;
	public static final byte ZIP_COMPRESSION_REDUCE_1 = 2; // description: Compress using compression factor 1
	public static final byte ZIP_COMPRESSION_REDUCE_2 = 3; // description: Compress using compression factor 2
	public static final byte ZIP_COMPRESSION_REDUCE_3 = 4; // description: Compress using compression factor 3
	public static final byte ZIP_COMPRESSION_REDUCE_4 = 5; // description: Compress using compression factor 4
	public static final byte ZIP_COMPRESSION_IMPLODE = 6;
	public static final byte ZIP_COMPRESSION_TOKENIZING = 7;
	public static final byte ZIP_COMPRESSION_DEFLATE = 8;
	public static final byte ZIP_COMPRESSION_DEFLATE64 = 9;
	public static final byte ZIP_COMPRESSION_TERSE_OLD = 10; // description: IBM TERSE (old)
	public static final byte ZIP_COMPRESSION_BZIP2 = 12; // description: BZIP2 compressor
	public static final byte ZIP_COMPRESSION_LZMA = 14; // description: LZMA
	public static final byte ZIP_COMPRESSION_TERSE_NEW = 18; // description: IBM TERSE (new)
	public static final byte ZIP_COMPRESSION_LZ77 = 19; // description: IBM LZ77 z architecture
	public static final byte ZIP_COMPRESSION_WAVPACK = 97; // description: WavPack
	public static final byte ZIP_COMPRESSION_PPMD_V1 = 98; // description: PPMD v1
	public static final byte ZIP_COMPRESSION_WINZIP_AES = 99; // description: WinZip AES encryption

	public static final short ZIP_COMPRESSION_UNKNOWN = -1; // description: unknown

	// Versions
	public static final byte ZIP_VERSION_1_0 = 10;
	/**
	 * Each version number encodes major*10+minor, so zipVersionStr turns 45 into "4.5".
	 */
	public static final byte ZIP_VERSION_1_1 = 11;
	public static final byte ZIP_VERSION_2_0 = 20;
	public static final byte ZIP_VERSION_2_1 = 21;
	public static final byte ZIP_VERSION_2_5 = 25;
	public static final byte ZIP_VERSION_2_7 = 27;
	public static final byte ZIP_VERSION_4_5 = 45;
	public static final byte ZIP_VERSION_4_6 = 46;
	public static final byte ZIP_VERSION_5_0 = 50;
	public static final byte ZIP_VERSION_5_1 = 51;
	public static final byte ZIP_VERSION_5_2 = 52;
	public static final byte ZIP_VERSION_6_1 = 61;
	public static final byte ZIP_VERSION_6_2 = 62;
	public static final byte ZIP_VERSION_6_3 = 63;

	//------------

	public static final byte ZIP_FILEATTR_MSDOS = 0;
	/**
	 * Host-system codes running from 0 to 0x13.
	 */
	public static final byte ZIP_FILEATTR_AMIGA = 1;
	public static final byte ZIP_FILEATTR_OpenVMS = 2;
	public static final byte ZIP_FILEATTR_UNIX = 3;
	public static final byte ZIP_FILEATTR_VM_CMS = 4; // description: VM/CMS
	public static final byte ZIP_FILEATTR_ATARI_ST = 5;
	public static final byte ZIP_FILEATTR_OS2_HPFS = 6;
	public static final byte ZIP_FILEATTR_MACINTOSH = 7;
	public static final byte ZIP_FILEATTR_ZSYSTEM = 8; // description: Z System 8-bit
	public static final byte ZIP_FILEATTR_CP_M = 9; // description: CP/M 8-bit
	public static final byte ZIP_FILEATTR_WIN_NTFS = 0xa;
	public static final byte ZIP_FILEATTR_MVS = 0xb;
	public static final byte ZIP_FILEATTR_VSE = 0xc;
	public static final byte ZIP_FILEATTR_ACORN_RISC = 0xd;
	public static final byte ZIP_FILEATTR_VFAT = 0xe; // description: VFAT file naming
	public static final byte ZIP_FILEATTR_ALT_MVS = 0xf;
	public static final byte ZIP_FILEATTR_BEOS = 0x10;
	public static final byte ZIP_FILEATTR_TANDEM = 0x11;
	public static final byte ZIP_FILEATTR_OS400 = 0x12;
	public static final byte ZIP_FILEATTR_OSX = 0x13;

	// Bit flags
	public static int ZIP_GENERAL_FLAG_ENCRYPTED = 0x0001;
	/**
	 * These flag fields are not final. Some of them share a bit whose meaning depends on the
	 * compression method: 0x02 is LZMA_EOS_USED, IMPLODE_8K_DICTIONARY and DEFLATE_MAXIMUM at
	 * once.
	 */
	public static int ZIP_GENERAL_FLAG_LZMA_EOS_USED = 0x02;
	public static int ZIP_GENERAL_FLAG_STRONG_ENCRYPTION = 0x0040;
	public static int ZIP_GENERAL_FLAG_DATA_DESCRIPTOR = 0x0008;
	public static int ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER = 0x2000;

	public static int ZIP_GENERAL_FLAG_IMPLODE_8K_DICTIONARY = 0x02;

	public static int ZIP_GENERAL_FLAG_IMPLODE_3_TREES = 0x04;
	public static int ZIP_GENERAL_FLAG_UTF8_FILENAMES = 0x800;

	public static int ZIP_GENERAL_FLAG_PATCHED_DATA = 0x20;
	public static int ZIP_GENERAL_FLAG_DEFLATE_NORMAL = 0;
	public static int ZIP_GENERAL_FLAG_DEFLATE_SUPER_FAST = 0x06;
	public static int ZIP_GENERAL_FLAG_DEFLATE_FAST = 0x04;
	public static int ZIP_GENERAL_FLAG_DEFLATE_MAXIMUM = 0x02;
	/**
	 * DEFLATE_MASK isolates bits 1 and 2, and the masked flag word equals NORMAL 0, MAXIMUM 2,
	 * FAST 4 or SUPER_FAST 6; for example, 0x0805 & 0x06 gives 4, which is FAST.
	 */
	public static int ZIP_GENERAL_FLAG_DEFLATE_MASK = 0x06;

	//Signatures
	public static int ZIP_SIGNATURE_LOCAL_FILE_HEADER = 0x04034B50;
	/**
	 * These signatures are little-endian 32-bit values: bufferToUINT32 over the bytes 50 4B 03 04
	 * yields 0x04034B50, the local file header value.
	 */
	public static int ZIP_SIGNATURE_DATA_DESCRIPTOR = 0x08074B50;
	public static int ZIP_SIGNATURE_CENTRAL_FILE_HEADER = 0x02014B50;
	public static int ZIP_SIGNATURE_END_OF_CENTRAL_DIR = 0x06054B50;
	public static int ZIP_SIGNATURE_DIGITAL_SIGNATURE = 0x05054B50;
	public static int ZIP_SIGNATURE_ARCHIVE_EXTRA_DATA = 0x08064B50;

	public static int ZIP64_SIGNATURE_END_OF_CENTRAL_DIR = 0x06064B50;
	public static int ZIP64_SIGNATURE_END_OF_CENTRAL_DIR_LOCATOR = 0x07064B50;



	//------------------------------------------------------------------

	public static final void uint16ToBuffer(byte[][] buffer, int offset, int value) {
		// The byte[][] holder means the bytes go into buffer[0]. The low 16 bits are stored
		// little-endian, so 0x1234 at offset 2 puts 0x34 at index 2 and 0x12 at index 3; higher
		// bits are dropped, and offset+1 must lie inside the array.
		byte[] tmpa = buffer[0];
		tmpa[offset] = (byte) (value & 0xFF);
		tmpa[offset + 1] = (byte) ((value >>> 8) & 0xFF);
	}

	//------------------------------------------------------------------

	public static final void uint32ToBuffer(byte[][] buffer, int offset, int value) {
		// Writes four bytes, least significant first, so 0x04034B50 becomes 50 4B 03 04; with >>>,
		// a negative int writes its two's-complement bytes.
		byte[] tmpa = buffer[0];
		tmpa[offset] = (byte) (value & 0xFF);
		tmpa[offset + 1] = (byte) ((value >>> 8) & 0xFF);
		tmpa[offset + 2] = (byte) ((value >>> 16) & 0xFF);
		tmpa[offset + 3] = (byte) ((value >>> 24) & 0xFF);
	}

	//------------------------------------------------------------------

	public static final void uint64ToBuffer(byte[][] buffer, int offset, long value) {
		// Writes eight bytes, least significant first; a negative long writes its two's-complement
		// form, so the full 64-bit pattern round-trips through bufferToUINT64.
		byte[] tmpa = buffer[0];
		tmpa[offset] = (byte) (value & 0xFF);
		tmpa[offset + 1] = (byte) ((value >>> 8) & 0xFF);
		tmpa[offset + 2] = (byte) ((value >>> 16) & 0xFF);
		tmpa[offset + 3] = (byte) ((value >>> 24) & 0xFF);
		tmpa[offset + 4] = (byte) ((value >>> 32) & 0xFF);
		tmpa[offset + 5] = (byte) ((value >>> 40) & 0xFF);
		tmpa[offset + 6] = (byte) ((value >>> 48) & 0xFF);
		tmpa[offset + 7] = (byte) ((value >>> 56) & 0xFF);
	}

	//------------------------------------------------------------------

	public static final String ansiEncodingName() {
		// Returns a fixed charset name rather than the platform default, so the result is the same
		// on every machine.
		return "utf-8";
	}

	//------------------------------------------------------------------

	public static final String oemEncodingName() {
		// Fixed charset name for OEM text, spelled the way Java charset lookup accepts it.
		return "ibm437";
	}

	//------------------------------------------------------------------

	public static final byte[] reverseBuffer(byte[] data) {
		int i;
		// The output is sized to data's length, or 0 when data is null, so null and empty input
		// both give an empty array; each index reads from the mirrored position, turning {1,2,3}
		// into {3,2,1}.
		byte[] p1 = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[data != null ? data.length : 0], false, true);
		if (data != null) {
			for (i = 0; i <= (data.length - 1); i++)
				p1[i] = (byte) ((data[(data.length - i - 1)]) & 0xff);
		}
		return p1;
	}

	//------------------------------------------------------------------

	public static final void copyStreamPart(
			TElStream source, long fromPos, TElStream target, long toPos, long size) {
		// A single 262144-byte (256 KiB) scratch buffer bounds every read and write, so each pass
		// moves at most that much.
		byte[] p = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[262144], false, true);
		int block;
		int toRead;
		// This is a reference comparison. Distinct streams copy straight through after one seek
		// each, while a single stream needs the overlap handling below because reads and writes
		// share one position.
		if (target != source) {
			source.seek(fromPos, TSBSeekOrigin.soFromBeginning);
			target.seek(toPos, TSBSeekOrigin.soFromBeginning);
			do {
				// The loop stops when size reaches 0 or a read returns 0 bytes, so a source that
				// ends early copies fewer bytes than size.
				if (size <= 0)
					break;
				toRead = (int) (SBUtils.min(size, 262144L));
				block = source.read(p, 0, toRead);
				target.write(p, 0, block);
				size -= block;
			} while (block != 0);
		} else {
			// On one stream with the target before the source, copying front to back is enough,
			// because each chunk is read before any write can reach it; both seeks are redone
			// every pass because the position is shared. When toPos equals fromPos, neither branch
			// runs and nothing is copied.
			if (toPos < fromPos) {
				// moving data to the beginning of an interval
				do {
					if (size <= 0)
						break;
					toRead = ((int) (SBUtils.min(size, 262144L)));
					source.seek(fromPos, TSBSeekOrigin.soFromBeginning);
					block = source.read(p, 0, toRead);
					target.seek(toPos, TSBSeekOrigin.soFromBeginning);
					target.write(p, 0, block);
					size -= block;
					fromPos += block;
					toPos += block;
				} while (block != 0);
			} else if (toPos > fromPos) {
				// moving data to the end of an interval
				toPos += size;
				// On one stream with the target after the source, both positions start at the
				// range ends and chunks move back to front, so no source byte is overwritten
				// before it is read. For example, with size 300000, fromPos 0 and toPos 1000, the
				// first pass reads 262144 bytes at 37856 and writes them at 38856; the second
				// reads the remaining 37856 at 0 and writes them at 1000.
				fromPos += size;
				do {
					if (size <= 0)
						break;
					toRead = (int) (SBUtils.min(size, 262144L));
					// Reads the chunk that ends at fromPos, so the copy walks toward the start of
					// the range.
					source.seek(fromPos - toRead, TSBSeekOrigin.soFromBeginning);
					block = source.read(p, 0, toRead);
					toPos -= block;
					target.seek(toPos, TSBSeekOrigin.soFromBeginning);
					target.write(p, 0, block);
					fromPos -= block;
					size -= block;
				} while (block != 0);
			}
		}
	}

	//------------------------------------------------------------------

	public static final int bufferToUINT16(byte[] buf, int offset) {
		// Little-endian 16-bit read; masking each byte with 0xFF stops sign extension, so the
		// bytes FF FF give 65535, not -1.
		return ((buf[offset + 1] & 0xFF) << 8) | (buf[offset] & 0xFF);
	}

	//------------------------------------------------------------------

	public static final int bufferToUINT32(byte[] buf, int offset) {
		// Little-endian 32-bit read returned as an int, so results at or above 0x80000000 come out
		// negative and callers needing the unsigned value must widen with & 0xFFFFFFFFL; the bytes
		// 50 4B 03 04 give 0x04034B50.
		return ((buf[offset + 1] & 0xFF) << 8) | (buf[offset] & 0xFF) | ((buf[offset + 2] & 0xFF) << 16) |
				((buf[offset + 3] & 0xFF) << 24);
	}

	//------------------------------------------------------------------

	public static final long bufferToUINT64(byte[] buf, int offset) {
		// Each byte is widened to long before shifting; without the cast, shifts of 32 or more
		// would wrap within int, since Java masks int shift counts to five bits. A set top bit
		// gives a negative long.
		return ((((long) buf[offset + 1] & 0xFF) << 8) | ((long) buf[offset] & 0xFF) | (((long) buf[offset + 2] & 0xFF) << 16) |
				(((long) buf[offset + 3] & 0xFF) << 24) | (((long) buf[offset + 4] & 0xFF) << 32) | (((long) buf[offset + 5] & 0xFF) << 40) |
				(((long) buf[offset + 6] & 0xFF) << 48) | (((long) buf[offset + 7] & 0xFF) << 56));
	}

	//------------------------------------------------------------------

	public static final int sbbHashAlgorithmToZip(int algorithm) {
		// Maps an external code to an unsigned ZIP hash ID, masking so that SHA1 returns 32772
		// (0x8004) rather than -32764; unmatched codes return ZIP_HASH_NONE (0), and no input
		// yields ZIP_HASH_CRC32.
		switch (algorithm) {
			case 28929:
				return ZIP_HASH_SHA1 & 0xFFFF;
			case 28930:
				return ZIP_HASH_MD5 & 0xFFFF;
			case 28932:
				return ZIP_HASH_SHA256 & 0xFFFF;
			case 28933:
				return ZIP_HASH_SHA384 & 0xFFFF;
			case 28934:
				return ZIP_HASH_SHA512 & 0xFFFF;
			case 28937:
				return ZIP_HASH_RIPEMD160 & 0xFFFF;
			default:
				return ZIP_HASH_NONE;
		}
	}

	//------------------------------------------------------------------

	public static final int zipHashAlgorithmToSBB(int algorithm) {
		// This is the inverse of sbbHashAlgorithmToZip, and its labels are masked constants. The
		// argument must therefore be the unsigned 16-bit ID (32772), not a sign-extended short
		// (-32764); the short form falls to the default 32767, as do NONE and CRC32.
		switch (algorithm) {
			case ZIP_HASH_SHA1 & 0xFFFF:
				return 28929;
			case ZIP_HASH_SHA256 & 0xFFFF:
				return 28932;
			case ZIP_HASH_SHA384 & 0xFFFF:
				return 28933;
			case ZIP_HASH_SHA512 & 0xFFFF:
				return 28934;
			case ZIP_HASH_RIPEMD160 & 0xFFFF:
				return 28937;
			case ZIP_HASH_MD5 & 0xFFFF:
				return 28930;
			default:
				return 32767;
		}
	}

	//------------------------------------------------------------------

	public static final int zipSymmetricAlgorithmToSBB(int algorithm) {
		// The mapping is many-to-one: both 3DES IDs give 28675 and both RC2 IDs give 28676, so the
		// variant cannot be recovered afterwards; NONE and unmatched IDs give 32767.
		switch (algorithm) {
			case ZIP_ENCRYPTION_DES:
				return 28674;
			case ZIP_ENCRYPTION_3DES168:
				return 28675;
			case ZIP_ENCRYPTION_3DES112:
				return 28675;
			case ZIP_ENCRYPTION_RC2_OLD:
			case ZIP_ENCRYPTION_RC2_NEW:
				return 28676;
			case ZIP_ENCRYPTION_AES128:
				return 28677;
			case ZIP_ENCRYPTION_AES192:
				return 28678;
			case ZIP_ENCRYPTION_AES256:
				return 28679;
			case ZIP_ENCRYPTION_BLOWFISH:
				return 28688;
			case ZIP_ENCRYPTION_TWOFISH:
				return 28689;
			case ZIP_ENCRYPTION_RC4:
				return 28673;
			default:
				return 32767;
		}

	}

	//------------------------------------------------------------------


	public static final int zipCipherDefaultKeySize(int ciphername) {
		// Returns the default key length in bits. The 3DES IDs return 168 and 112, matching the
		// first figure in their zipEncryptionAlgorithmName text; NONE and unmatched IDs give
		// 32767.
		switch (ciphername) {
			case ZIP_ENCRYPTION_DES:
				return 64;
			case ZIP_ENCRYPTION_3DES168:
				return 168;
			case ZIP_ENCRYPTION_3DES112:
				return 112;
			case ZIP_ENCRYPTION_RC2_NEW:
				return 40;
			case ZIP_ENCRYPTION_RC2_OLD:
				return 40;
			case ZIP_ENCRYPTION_RC4:
				return 128;
			case ZIP_ENCRYPTION_AES128:
				return 128;
			case ZIP_ENCRYPTION_AES192:
				return 192;
			case ZIP_ENCRYPTION_AES256:
				return 256;
			case ZIP_ENCRYPTION_BLOWFISH:
				return 128;
			case ZIP_ENCRYPTION_TWOFISH:
				return 128;
			default:
				return 32767;
		}
	}

	//------------------------------------------------------------------


	public static final int zipCipherIVSize(int ciphername) {
		// Returns the IV length in bytes: 8 for DES, 3DES, RC2 and Blowfish; 16 for AES and
		// Twofish; 0 for RC4, NONE and anything unmatched. A result of 0 therefore does not show
		// whether the ID was recognised.
		switch (ciphername) {
			case ZIP_ENCRYPTION_DES:
				return 8;
			case ZIP_ENCRYPTION_3DES168:
				return 8;
			case ZIP_ENCRYPTION_3DES112:
				return 8;
			case ZIP_ENCRYPTION_RC2_NEW:
				return 8;
			case ZIP_ENCRYPTION_RC2_OLD:
				return 8;
			case ZIP_ENCRYPTION_RC4:
				return 0;
			case ZIP_ENCRYPTION_AES128:
				return 16;
			case ZIP_ENCRYPTION_AES192:
				return 16;
			case ZIP_ENCRYPTION_AES256:
				return 16;
			case ZIP_ENCRYPTION_BLOWFISH:
				return 8;
			case ZIP_ENCRYPTION_TWOFISH:
				return 16;
			case ZIP_ENCRYPTION_NONE:
				return 0;
			default:
				return 0;
		}
	}

	//------------------------------------------------------------------

	public static final String zipEncryptionAlgorithmName(int ciphername) {
		// The UNKNOWN label here is 0xFFFF (65535), so -1 passed as a sign-extended int misses it.
		// It then reaches the default, which formats the argument widened to unsigned 32 bits
		// (4294967295 for -1).
		switch (ciphername) {
			case ZIP_ENCRYPTION_DES:
				return "DES";
			case ZIP_ENCRYPTION_3DES168:
				return "3DES-168 (192)";
			case ZIP_ENCRYPTION_3DES112:
				return "3DES-112 (128)";
			case ZIP_ENCRYPTION_RC2_NEW:
				return "RC2 (new)";
			case ZIP_ENCRYPTION_RC2_OLD:
				return "RC2 (old)";
			case ZIP_ENCRYPTION_RC4:
				return "RC4";
			case ZIP_ENCRYPTION_AES128:
				return "AES128";
			case ZIP_ENCRYPTION_AES192:
				return "AES192";
			case ZIP_ENCRYPTION_AES256:
				return "AES256";
			case ZIP_ENCRYPTION_BLOWFISH:
				return "Blowfish";
			case ZIP_ENCRYPTION_TWOFISH:
				return "Twofish";
			case ZIP_ENCRYPTION_NONE:
				return "none";
			case ZIP_ENCRYPTION_UNKNOWN & 0xFFFF:
				return "unknown";
			default:
				return "Unknown (" + SBStrUtils.intToStr(ciphername & ((0xffffffffL))) + ")";
		}
	}

	//------------------------------------------------------------------

	public static final String zipCompressionMethodName(int method) {
		// Unlisted numbers, such as 11 or ZIP_COMPRESSION_WINZIP_AES (99), reach the default,
		// which puts the number in parentheses.
		switch (method) {
			case ZIP_COMPRESSION_STORED:
				return "Stored";
			case ZIP_COMPRESSION_SHRUNK:
				return "Shrunk";
			case ZIP_COMPRESSION_REDUCE_1:
				return "Reduce (1)";
			case ZIP_COMPRESSION_REDUCE_2:
				return "Reduce (2)";
			case ZIP_COMPRESSION_REDUCE_3:
				return "Reduce (3)";
			case ZIP_COMPRESSION_REDUCE_4:
				return "Reduce (4)";
			case ZIP_COMPRESSION_IMPLODE:
				return "Implode";
			case ZIP_COMPRESSION_TOKENIZING:
				return "Tokenizing";
			case ZIP_COMPRESSION_DEFLATE:
				return "Deflate";
			case ZIP_COMPRESSION_DEFLATE64:
				return "Deflate64";
			case ZIP_COMPRESSION_TERSE_OLD:
				return "Terse (old)";
			case ZIP_COMPRESSION_BZIP2:
				return "BZip2";
			case ZIP_COMPRESSION_LZMA:
				return "LZMA";
			case ZIP_COMPRESSION_TERSE_NEW:
				return "Terse (new)";
			case ZIP_COMPRESSION_LZ77:
				return "LZ77";
			case ZIP_COMPRESSION_WAVPACK:
				return "WavPack";
			case ZIP_COMPRESSION_PPMD_V1:
				return "PPMD v1";
			default:
				return "Unknown (" + SBStrUtils.intToStr(method & ((0xffffffffL))) + ")";
		}
	}

	//------------------------------------------------------------------

	public static final String zipVersionStr(int value) {
		// The major digit is the low byte divided by 10 and the minor digit is the whole value mod
		// 10, so 45 gives "4.5" and 63 gives "6.3"; for values 0 to 255 this decodes
		// major*10+minor.
		return "" + SBStrUtils.intToStr((int) ((value & 0xff & 0xffffffffL) / (10 & 0xffffffffL)) & 0xffffffffL) + "." + SBStrUtils.intToStr((int) ((value & 0xffffffffL) % 10L) & 0xffffffffL);
	}

	//------------------------------------------------------------------

	public static final void zipInitializeEncryption(TSBZIPEncryptionContext ctx) {
		// These are the fixed starting values of the three key registers, before zipUpdateKeys
		// mixes in password bytes. The encrypting and decrypting sides must both start here, or
		// their keystreams diverge.
		ctx.K0 = 0x12345678;
		ctx.K1 = 0x23456789;
		ctx.K2 = 0x34567890;
	}

	//------------------------------------------------------------------

	public static final void zipEncrypt(TSBZIPEncryptionContext ctx, byte[] Src, int Offset, int Len, byte[][] Dest, int destOffset) {
		byte CipherByte;
		int tmpi;
		int[] CRC32Table = SBCRC.CRC32Table;
		int i;
		for (i = 0; i <= Len - 1; i++) {
			// Derives the keystream byte from the low 16 bits of K2: with K2 low bits 0x0102, temp
			// is 0x0102 and temp^1 is 0x0103, and 258*259 = 0x10506, so the byte is 0x05; when the
			// low bits are 0, the byte is 0 and the plaintext passes through unchanged.
			int temp = (ctx.K2 & 0xFFFF) | 2;
			// The cipher byte is the plaintext XOR the keystream byte, and it goes into Dest[0]
			// because Dest is a holder array.
			CipherByte = (byte) ((((temp * (temp ^ 1)) >>> 8) ^ Src[Offset + i] & 0xff) & 0xFF);
			// encrypt
			Dest[0][destOffset + i] = CipherByte;
			// update keys with the plain byte
			CipherByte = (byte) (Src[Offset + i] & 0xFF);
			// The keys advance with the plaintext byte, not the cipher byte, which keeps
			// zipDecrypt (fed the plaintext it recovers) in step; CipherByte is sign-extended
			// here, but the & 0xFF index uses only its low byte.
			tmpi = ctx.K0 ^ CipherByte;
			ctx.K0 = CRC32Table[tmpi & 0xFF] ^ (ctx.K0 >>> 8);
			// Java int arithmetic wraps modulo 2^32, which gives the 32-bit multiply-add; K1 takes
			// in only the low byte of K0.
			ctx.K1 = (ctx.K1 + (int) (ctx.K0 & 0xFF)) * 0x08088405 + 0x00000001;
			// The unsigned shift yields the top byte of K1 as 0 to 255, which feeds one table step
			// into K2.
			tmpi = ctx.K1 >>> 24;
			ctx.K2 = CRC32Table[(ctx.K2 ^ tmpi) & 0xFF] ^ (ctx.K2 >>> 8);
		}
	}

	//------------------------------------------------------------------

	public static final void zipDecrypt(TSBZIPEncryptionContext ctx, byte[] Src, int Offset, int Len, byte[][] Dest, int destOffset) {
		// decrypt data
		byte CipherByte;
		int tmp;
		int[] CRC32Table = SBCRC.CRC32Table;
		int i;
		for (i = 0; i <= Len - 1; i++) {
			// The keystream byte is computed exactly as in zipEncrypt, so the same ctx state
			// undoes the XOR.
			int temp = (ctx.K2 & 0xFFFF) | 2;
			CipherByte = (byte) ((Src[Offset + i] & 0xFF ^ ((temp * (temp ^ 1)) >>> 8)) & 0xFF);
			// decrypt
			Dest[0][destOffset + i] = CipherByte;
			// update keys
			tmp = ctx.K0 ^ (CipherByte & 0xFF);
			ctx.K0 = CRC32Table[tmp & 0xFF] ^ (ctx.K0 >>> 8);
			ctx.K1 = (ctx.K1 + (int) (ctx.K0 & 0xFF)) * 0x08088405 + 0x00000001;
			tmp = ctx.K1 >>> 24;
			ctx.K2 = CRC32Table[(tmp ^ ctx.K2) & 0xFF] ^ (ctx.K2 >>> 8);
		}

	}

	//------------------------------------------------------------------

	public static final void zipUpdateKeys(TSBZIPEncryptionContext ctx, byte[] pwd, int pwdOffset, int len) {
		int i, tmp;
		int[] CRC32Table = SBCRC.CRC32Table;
		// Runs the same key update as the cipher for each password byte, but writes no output; len
		// 0 leaves ctx unchanged. The final state depends on every byte and its order, so it must
		// follow zipInitializeEncryption and come before any zipEncrypt or zipDecrypt.
		for (i = 0; i <= len - 1; i++) {
			tmp = ctx.K0 ^ ((int) pwd[pwdOffset + i] & 0xff);
			ctx.K0 = CRC32Table[tmp & 0xFF] ^ (ctx.K0 >>> 8);
			ctx.K1 = (ctx.K1 + (int) (ctx.K0 & 0xFF)) * 0x08088405 + 0x00000001;
			tmp = ctx.K1 >>> 24;
			ctx.K2 = CRC32Table[(ctx.K2 ^ tmp) & 0xFF] ^ (ctx.K2 >>> 8);
		}
	}

	//------------------------------------------------------------------

}
