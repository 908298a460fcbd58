/*
 * Provides shared helpers and message texts for the AWS S3 data storage code. calculateStringHash
 * turns a string into bytes and digests it. copyStreamAndCalculateHashes reads a source stream in
 * 64 KiB blocks, optionally copying each block to a destination while feeding up to two hash
 * functions. It then restores the source position and returns the digests through one-element
 * array parameters. getNodeInnerXML extracts plain text from an XML node only when all its
 * children are text or entity references, and debug output goes to the global dumper only when its
 * level is not zero.
 */
package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMEntityReference;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLDOMText;

public final class SBAWSDataStorage {
    /**
     * The three option values are distinct powers of two (1, 2, 4), so they can share one bit mask
     * without overlapping.
     */
    public static int awsoptUseHeadRequests = 2;
    public static int awsoptDetailedList = 1;
    public static int awsoptLiberalBucketNaming = 4;
    static final String SAWSS3StorageNotFound = "AWS S3 data storage component not found";
    static final String SCanUseCRCCheckOnlyInPassthroughMode = "CRC check can be only used in passthrough mode";
    /**
     * Format arguments in order: an integer error code, then the message, request id and host id
     * strings.
     */
    static final String SOperationFailed = "Operation failed. Error code: %d, message: %s, request id: %s, host id: %s.";
    static final String SInvalidBucketName = "Invalid bucket name";
    static final String SInvalidKeyName = "Invalid key name";
    static final String SUnsupportedHashAlgorithm = "Unsupported hash algorithm";
    static final String SOperationInterruptedByUser = "Operation interrupted by user";
    static final String SUseDSRawReadBlockInstead = "Use DSRawReadBlock() method instead";
    static final String SListingHasBeenCompleted = "Listing has been completed by previous calls";
    static final String SBadNotificationConfiguration = "Bad notification configuration";
    static final String SBucketDoesNotExist = "Bucket does not exist";
    static final String SDisabledVersioningCannotBeSet = "\"Disabled\" versioning type cannot be applied to buckets";
    static final String SObjectAlreadyExists = "Object already exists";
    static final String SHTTPClientNotFound = "HTTP client not found";
    static final String SAttemptToAccessMetadataFilesInEmbMDMode = "An attempt to access external metadata objects was performed while in embedded metadata mode";
    static final String SHTTPRequestFailed = "HTTP request failed with code %d (%s)";
    static final String SHTTPRequestFailedEx = "HTTP request failed with code %d (%s)\r\n" + "Error code: %s\r\n" + "Message: %s";

    public final static byte[] calculateStringHash(int hashAlgorithm, String s) {
	byte[] result;
	TElHashFunction h;
	byte[] p;

	// A null provider is passed; which provider the hash function then uses is decided inside
	// TElHashFunction.
	h = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
	try {
	    p = SBUtils.bytesOfString(s);
	    // Guards a null byte array by passing a length of zero, so a null conversion result is
	    // hashed as no bytes.
	    h.update(p, 0, (p != null) ? (p.length) : (0));
	    result = h.finish();
	} finally {
	    // freeAndNil works on an array slot, so h is wrapped, freed, and read back from the slot.
	    Object[] _fbVarH_ = { h };
	    SBUtils.freeAndNil(_fbVarH_);
	    h = (TElHashFunction) (_fbVarH_[0]);
	}
	return result;
    }

    public final static void copyStreamAndCalculateHashes(TElStream source, long sz, TElStream dest, int hashAlgorithm1,
	    int hashAlgorithm2, byte[][] hash1_, byte[][] hash2_) {
	int szUndefined;
	long totalRead;
	TElHashFunction h1;
	TElHashFunction h2;
	TSBDumperDetailLevel level = null;
	byte[] buf;
	long read, startPosition;
	int bytesToRead;
	byte[][] _H_Ar = new byte[1][];
	try {
	    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
		if (source != null) {
		    SBDumper.Dumper.writeString(level = TSBDumperDetailLevel.ddlTrace, "", "Cloud", "SBAWSDataStorage", "",
			    "CopyStreamAndCalculateHashes", "Source stream:");
		    SBDumper.Dumper.writeBinary(level, "", "Cloud", "SBAWSDataStorage", "", "CopyStreamAndCalculateHashes",
			    source);
		}
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "",
			"CopyStreamAndCalculateHashes", "Count: " + SBStrUtils.intToStr(sz));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "",
			"CopyStreamAndCalculateHashes", "HashAlg1: " + SBStrUtils.intToStr(hashAlgorithm1));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "",
			"CopyStreamAndCalculateHashes", "HashAlg2: " + SBStrUtils.intToStr(hashAlgorithm2));
	    }
	    // Outputs are set to empty first, so a skipped algorithm or a later exception leaves an
	    // empty array rather than a stale value.
	    hash1_[0] = SBUtils.emptyArray();
	    hash2_[0] = SBUtils.emptyArray();
	    // Any sz of zero or less means the length is unknown; reading then continues until
	    // source.read returns 0.
	    szUndefined = (sz > 0) ? (0) : (1);
	    if (szUndefined != 0)
		sz = 0;
	    // 32767 means that no hash is to be calculated
	    h1 = (hashAlgorithm1 != 32767) ? (new TElHashFunction(hashAlgorithm1, (TElCustomCryptoProvider) null)) : (null);
	    h2 = null;
	    try {
		// h2 is created inside the try that guards h1, so h1 is still freed if this constructor
		// throws.
		h2 = (hashAlgorithm2 != 32767) ? (new TElHashFunction(hashAlgorithm2, (TElCustomCryptoProvider) null))
			: (null);
		try {
		    startPosition = source.getPosition();
		    try {
			totalRead = 0;
			buf = new byte[65536];
			try {
			    while (true) {
				// With a known size each request is capped at the bytes left. For sz = 100000 the
				// first read asks for 65536 and the second for min(65536, 34464) = 34464, after
				// which totalRead equals sz and the loop ends.
				if (szUndefined != 0)
				    bytesToRead = (int) 65536L;
				else
				    bytesToRead = (int) SBUtils.min(65536L, sz - totalRead);
				read = source.read(buf, 0, bytesToRead);
				totalRead += read;
				if (read > 0) {
				    if (h1 != null)
					h1.update(buf, 0, (int) read);
				    if (h2 != null)
					h2.update(buf, 0, (int) read);
				    if (dest != null)
					dest.write(buf, 0, (int) read);
				}
				// A zero-byte read also ends the loop, so a source shorter than sz stops early and
				// the digests cover only what was read.
				if (((szUndefined == 0) && (sz == totalRead)) || (read == 0))
				    break;
			    }
			} finally {
			    _H_Ar[0] = buf;
			    SBUtils.releaseArray(_H_Ar);
			    buf = _H_Ar[0];
			}
		    } finally {
			// The source position is restored even when reading or writing throws, leaving the
			// source where the caller had it.
			source.setPosition(startPosition);
		    }
		    // h2 is finished before its finally frees it, and h1 is finished only after h2 is
		    // freed; each digest must be taken before its owner is released.
		    if (h2 != null)
			hash2_[0] = h2.finish();
		} finally {
		    Object[] _fbVarH2_ = { h2 };
		    SBUtils.freeAndNil(_fbVarH2_);
		    h2 = (TElHashFunction) (_fbVarH2_[0]);
		}
		if (h1 != null)
		    hash1_[0] = h1.finish();
	    } finally {
		Object[] _fbVarH1_ = { h1 };
		SBUtils.freeAndNil(_fbVarH1_);
		h1 = (TElHashFunction) (_fbVarH1_[0]);
	    }
	    // Hash dumps run only after both functions are freed and the outputs are filled.
	    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "",
			"CopyStreamAndCalculateHashes", "Hash1:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "",
			"CopyStreamAndCalculateHashes", hash1_[0], 0,
			(((hash1_[0]) != null) ? ((hash1_[0]).length) : (0)));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "",
			"CopyStreamAndCalculateHashes", "Hash2:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBAWSDataStorage", "",
			"CopyStreamAndCalculateHashes", hash2_[0], 0,
			(((hash2_[0]) != null) ? ((hash2_[0]).length) : (0)));
	    }
	} catch (Throwable thrown) {
	    // Rethrows the original throwable as is; sneakyThrow only hides checked types from the
	    // compiler.
	    throw sneakyThrow(thrown);
	}
    }

    /**
     * Returns an empty string for a null node or when any child is not a text or entity reference
     * node; for example, an element holding a nested element yields "".
     */
    public final static String getNodeInnerXML(TElXMLDOMNode node) {
	String s;

	s = "";
	if (node != null) {
	    if ((node.getChildNodes() != null) && (node.getChildNodes().getLength() > 0)) {
		for (int stop_ = (node.getChildNodes().getLength() - 1), i2 = 0; i2 <= stop_; i2++) {
		    if (!(((node.getChildNodes().getItem(i2) instanceof TElXMLDOMText))
			    || ((node.getChildNodes().getItem(i2) instanceof TElXMLDOMEntityReference)))) {
			return s;
		    }
		}
	    }
	    // Elements use their full text content; other node kinds get the values of their text and
	    // entity reference children joined in order.
	    if (node instanceof TElXMLDOMElement) {
		s = ((TElXMLDOMElement) node).getTextContent();
	    } else {
		if ((node.getChildNodes() != null) && (node.getChildNodes().getLength() > 0)) {
		    for (int stop_ = (node.getChildNodes().getLength() - 1), i2 = 0; i2 <= stop_; i2++) {
			if (((node.getChildNodes().getItem(i2) instanceof TElXMLDOMText))
				|| ((node.getChildNodes().getItem(i2) instanceof TElXMLDOMEntityReference))) {
			    s = s + node.getChildNodes().getItem(i2).getNodeValue();
			}
		    }
		}
	    }
	}
	return s;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
