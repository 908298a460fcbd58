/*
 * Implements ConcatKDF key derivation for xenc11. It holds AlgorithmID, PartyUInfo and PartyVInfo,
 * optional SuppPubInfo and SuppPrivInfo byte strings, and a digest method URI. It reads and writes
 * these as hex attributes of a ConcatKDFParams child with a nested DigestMethod, after the base
 * class has handled the outer element and its Algorithm attribute. derive hashes a counter, the
 * secret and the joined info bytes once per block and joins the digests. The defaults are the
 * ConcatKDF algorithm URI and SHA-256.
 */
package obnorix.XML.Security;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLKeyInfoConcatKDFDerivationMethod extends TElXMLKeyInfoKeyDerivationMethod {

    /**
     * Each byte field is kept raw and stored as hex text in XML.
     */
    protected byte[] FAlgorithmID;
    protected byte[] FPartyUInfo;
    protected byte[] FPartyVInfo;
    protected byte[] FSuppPubInfo;
    protected byte[] FSuppPrivInfo;
    /**
     * Must be one of the four URIs that derive recognises; any other URI makes derive throw.
     */
    protected String FDigestMethod;

    public TElXMLKeyInfoConcatKDFDerivationMethod() {
        super();

        // Empty arrays let derive and saveToXML run before any load.
        FAlgorithmID = SBUtils.emptyArray();
        FPartyUInfo = SBUtils.emptyArray();
        FPartyVInfo = SBUtils.emptyArray();
        FSuppPubInfo = SBUtils.emptyArray();
        FSuppPrivInfo = SBUtils.emptyArray();
        FDigestMethod = "http://www.w3.org/2001/04/xmlenc#sha256";
        FAlgorithm = "http://www.w3.org/2009/xmlenc11#ConcatKDF";
    }

    @Override
    public void Destroy() {
        byte[][] algorithmIdHolder = new byte[][]{FAlgorithmID};
        SBUtils.releaseArray(algorithmIdHolder);
        FAlgorithmID = algorithmIdHolder[0];
        byte[][] partyUHolder = new byte[][]{FPartyUInfo};
        SBUtils.releaseArray(partyUHolder);
        FPartyUInfo = partyUHolder[0];
        byte[][] partyVHolder = new byte[][]{FPartyVInfo};
        SBUtils.releaseArray(partyVHolder);
        FPartyVInfo = partyVHolder[0];
        byte[][] suppPubHolder = new byte[][]{FSuppPubInfo};
        SBUtils.releaseArray(suppPubHolder);
        FSuppPubInfo = suppPubHolder[0];
        byte[][] suppPrivHolder = new byte[][]{FSuppPrivInfo};
        SBUtils.releaseArray(suppPrivHolder);
        FSuppPrivInfo = suppPrivHolder[0];
        String[] digestHolder = new String[]{FDigestMethod};
        SBUtils.releaseString(digestHolder);
        FDigestMethod = digestHolder[0];
        super.Destroy();
    }

    public byte[] getAlgorithmID() {
        return FAlgorithmID;
    }

    /**
     * The setters store the given array reference as is.
     */
    public void setAlgorithmID(byte[] value) {
        FAlgorithmID = value;
    }

    public String getDigestMethod() {
        return FDigestMethod;
    }

    public void setDigestMethod(String value) {
        FDigestMethod = value;
    }

    public byte[] getPartyUInfo() {
        return FPartyUInfo;
    }

    public void setPartyUInfo(byte[] value) {
        FPartyUInfo = value;
    }

    public byte[] getPartyVInfo() {
        return FPartyVInfo;
    }

    public void setPartyVInfo(byte[] value) {
        FPartyVInfo = value;
    }

    public byte[] getSuppPrivInfo() {
        return FSuppPrivInfo;
    }

    public void setSuppPrivInfo(byte[] value) {
        FSuppPrivInfo = value;
    }

    public byte[] getSuppPubInfo() {
        return FSuppPubInfo;
    }

    public void setSuppPubInfo(byte[] value) {
        FSuppPubInfo = value;
    }

    /**
     * keyLength is in bits, and the output is cut to keyLength/8 bytes. Example with SHA-256 and
     * keyLength 384: two blocks (ceil of 384/256) give 64 bytes, which are cut to 48. A keyLength
     * of 0 gives no blocks and an empty result.
     */
    @Override
    public byte[] derive(byte[] secret, int keyLength) {
        int digestAlg = 0;
        int diglen = 0;
        int l = 0;
        int i = 0;
        byte[] result;
        byte[] otherInfo;
        byte[] hash;
        byte[] counter = null;
        TElHashFunction hashFunc = null;

        result = new byte[0];
        // Each supported URI sets a hash identifier and a digest length in bits, and the digest
        // length sets how many blocks are needed.
        if (FDigestMethod.equals("http://www.w3.org/2000/09/xmldsig#sha1")) {
            digestAlg = 28929;
            diglen = 160;
        } else if (FDigestMethod.equals("http://www.w3.org/2001/04/xmlenc#sha256")) {
            digestAlg = 28932;
            diglen = 256;
        } else if (FDigestMethod.equals("http://www.w3.org/2001/04/xmldsig-more#sha384")) {
            digestAlg = 28933;
            diglen = 384;
        } else if (FDigestMethod.equals("http://www.w3.org/2001/04/xmlenc#sha512")) {
            digestAlg = 28934;
            diglen = 512;
        } else
            throw new EElXMLError(725763, "Hash algorithm not supported");
        // number of digest blocks needed for the requested key length in bits
        l = Double.valueOf(Math.ceil(keyLength / (double) diglen)).intValue();
        // otherInfo is AlgorithmID, PartyUInfo and PartyVInfo joined in that order, followed by
        // SuppPubInfo and SuppPrivInfo only when they are non-empty.
        otherInfo = SBBufferUtils.sbConcatArrays(FAlgorithmID, FPartyUInfo, FPartyVInfo);
        if ((FSuppPubInfo != null) && (FSuppPubInfo.length > 0))
            otherInfo = SBBufferUtils.sbConcatArrays(otherInfo, FSuppPubInfo);
        if ((FSuppPrivInfo != null) && (FSuppPrivInfo.length > 0))
            otherInfo = SBBufferUtils.sbConcatArrays(otherInfo, FSuppPrivInfo);
        //iterate
        hashFunc = new TElHashFunction(digestAlg, (TElCustomCryptoProvider) null);

        try {
            i = 1;
            for (int stop = l; i <= stop; i++) {
                // The counter is the 1-based block number as four big-endian bytes, so block 2 is
                // 00 00 00 02.
                counter = SBBufferUtils.getByteArrayFromDWordBE(i);
                // Reset before each block so that each digest covers only that block's counter,
                // secret and otherInfo.
                hashFunc.reset();
                hashFunc.update(counter);
                hashFunc.update(secret);
                hashFunc.update(otherInfo);
                hash = hashFunc.finish();
                result = SBBufferUtils.sbConcatArrays(result, hash);
                SBUtils.releaseArrays(new byte[][]{counter}, new byte[][]{hash});
            }
        } finally {
            // The hash function is freed even if hashing throws partway through.
            SBUtils.freeAndNil(new Object[]{hashFunc});
        }
        //truncate if needed
        if ((result != null ? result.length : 0) > keyLength / 8)
            result = SBStrUtils.sbCopy(result, 0, keyLength / 8);
        // Example with SHA-1 and keyLength 128: one 20-byte block was produced and cut to 16 bytes
        // above.
        return result;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElXMLDOMElement nodeToProcess = null;
        String attribute = null;

        // The base class loads Algorithm, and this loader accepts only the ConcatKDF URI.
        super.loadFromXML(element);
        if (!SBStrUtils.stringEquals(FAlgorithm, "http://www.w3.org/2009/xmlenc11#ConcatKDF"))
            throw new EElXMLError(725009, "Invalid XML element.");
        //check for concatKDF params
        nodeToProcess = SBXMLUtils.findElementByName(element,  "ConcatKDFParams",  "http://www.w3.org/2009/xmlenc11#");
        if (nodeToProcess == null)
            throw new EElXMLError(725009, "Invalid XML element.");
        //load algorithm ID
        attribute = nodeToProcess.getAttribStrings("AlgorithmID");
        if (SBStrUtils.stringIsEmpty(attribute))
            throw new EElXMLError(725009, "Invalid XML element.");
        FAlgorithmID = SBXMLSec.hexToArray(attribute);
        //load party UInfo
        attribute = nodeToProcess.getAttribStrings("PartyUInfo");
        if (SBStrUtils.stringIsEmpty(attribute))
            throw new EElXMLError(725009, "Invalid XML element.");
        FPartyUInfo = SBXMLSec.hexToArray(attribute);
        //load party VInfo
        attribute = nodeToProcess.getAttribStrings("PartyVInfo");
        if (SBStrUtils.stringIsEmpty(attribute))
            throw new EElXMLError(725009, "Invalid XML element.");
        FPartyVInfo = SBXMLSec.hexToArray(attribute);
        //load supp pub
        attribute = nodeToProcess.getAttribStrings("SuppPubInfo");
        // A missing supplementary attribute resets the field to empty, so a value from an earlier
        // load does not carry over into derive.
        if (!SBStrUtils.stringIsEmpty(attribute))
            FSuppPubInfo = SBXMLSec.hexToArray(attribute);
        else
            FSuppPubInfo = SBUtils.emptyArray();
        //load supp priv
        attribute = nodeToProcess.getAttribStrings("SuppPrivInfo");
        if (!SBStrUtils.stringIsEmpty(attribute))
            FSuppPrivInfo = SBXMLSec.hexToArray(attribute);
        else
            FSuppPrivInfo = SBUtils.emptyArray();
        //load digest method

        nodeToProcess = SBXMLUtils.findElementByName(nodeToProcess,  "DigestMethod",  "http://www.w3.org/2000/09/xmldsig#");

        // DigestMethod is searched for under ConcatKDFParams in the xmldsig namespace and is
        // required.
        if (nodeToProcess == null)
            throw new EElXMLError(725009, "Invalid XML element.");
        FDigestMethod = nodeToProcess.getAttribStrings("Algorithm");
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement concatNode = null;
        TElXMLDOMElement digestNode = null;

        // The base class builds the outer element, and ConcatKDFParams is attached with
        // appendChild rather than through the formatter.
        result = super.saveToXML(doc, formatter);
        concatNode = doc.createElementNS("http://www.w3.org/2009/xmlenc11#",  "ConcatKDFParams");

        result.appendChild(concatNode);
        // The three required attributes are always written, even when their arrays are empty.
        concatNode.setAttribute("AlgorithmID", SBXMLSec.arrayToHex(FAlgorithmID));
        concatNode.setAttribute("PartyUInfo", SBXMLSec.arrayToHex(FPartyUInfo));
        concatNode.setAttribute("PartyVInfo", SBXMLSec.arrayToHex(FPartyVInfo));
        if ((FSuppPubInfo != null) && (FSuppPubInfo.length > 0))
            concatNode.setAttribute("SuppPubInfo", SBXMLSec.arrayToHex(FSuppPubInfo));
        if ((FSuppPrivInfo != null) && (FSuppPrivInfo.length > 0))
            concatNode.setAttribute("SuppPrivInfo", SBXMLSec.arrayToHex(FSuppPrivInfo));

        digestNode = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",  "DigestMethod");

        concatNode.appendChild(digestNode);
        // Algorithm is always set, so a saved element has the DigestMethod that loadFromXML
        // requires.
        digestNode.setAttribute("Algorithm", FDigestMethod);
        return result;
    }

    static {
        initTypedConstants();
    }

    public static void initTypedConstants() {
    }

}
