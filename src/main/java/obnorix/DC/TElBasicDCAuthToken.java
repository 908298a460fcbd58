/*
 * Holds a basic authentication token made of three parts: the bytes to be signed, a hash algorithm
 * OID and a signature. The parts are filled either by compose from caller values or by loadFromTag
 * from a three-field ASN.1 tag. saveToTag writes them back as three appended fields in the same
 * order. clear resets all three parts to empty arrays.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBAuthResult;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElBasicDCAuthToken extends TElDCAuthToken
{
    /**
     * Filled by compose from caller data, or by loadFromTag with the serialized first field.
     * saveToTag writes it back as the content of the first field.
     */
    protected byte[] FTBS = new byte[0];
    /**
     * Stores an OID, not the numeric hash identifier that compose receives.
     */
    protected byte[] FHashAlgorithm = new byte[0];
    protected byte[] FSignature = new byte[0];

	        public static byte[] getAuthTokenOID(Class __fpcClassType)
        {
        	return TElDCAuthToken.getAuthTokenOID(__fpcClassType);
        	}
        
                    
        public static byte[] getAuthTokenOID__fpcvirtualclassmethod__(Class __fpcClassType)
        {
            return SBUtils.bytesOfString("TODO: Replace with valid OID");
        }
    

	
                    public void Destroy() /*override*/ 
            {
            	super.Destroy();
                    }
    
                    /**
             * Clear the data
             */
            public void clear() /*override*/
            {
                // Empty arrays rather than null, so a saveToTag after clear still appends three
                // fields, each with empty content.
                FTBS = new byte[0];
                FHashAlgorithm = new byte[0];
                FSignature = new byte[0];
            }
            
            /**
             * Set the token data, hash algorithm and signature
             */
            public final void compose(byte[] aData, int aHashAlg, byte[] aSignature)
            {
                FTBS = SBBufferUtils.cloneArray(aData);
                // The numeric algorithm is turned into its OID here, so the field holds the same
                // form that loadFromTag reads and saveToTag writes.
                FHashAlgorithm = SBConstants.getOIDByHashAlgorithm(aHashAlg);
                FSignature = SBBufferUtils.cloneArray(aSignature);
            }
            
            /**
             * Load auth token from supplied value
             */
            public void loadFromTag(TElASN1ConstrainedTag tag) /*override*/
            {
                TSBInteger ip;
                byte[] tmpP, tmpP2;
                TElASN1CustomTag tmpTag;
                int res;
                byte[] tmpUsages;
                byte[][] hashAlgRef;
                byte[][] usagesRef;
                byte[][] releaseRef;
                ip = new TSBInteger();
                tmpP = new byte[0];
            
                // Accepts exactly three fields: two of type 48 (SEQUENCE) checked with true, then
                // type 4 (OCTET STRING) checked with false. Any other shape throws error 4358
                // before any part is changed.
                if ((tag.getCount() != 3) || (!tag.getField(0).checkType((byte)48, true)) || (!tag.getField(1).checkType((byte)48, true)) || (!tag.getField(2).checkType((byte)4, false)))
                    throw new EElDCAuthTokenError(4358, "Invalid auth token");
            
                // Two passes are used. The first saveToBuffer, given an empty buffer with ip at 0,
                // leaves the needed size in ip. The buffer is then resized to that size, and the
                // second call fills it and leaves the written length in ip.
                TSBInteger.assign(0).fpcDeepCopy(ip);
                tag.getField(0).saveToBuffer(tmpP, ip);
                tmpP = (byte[])ArrayHelper.copyArray(tmpP, new byte[TSBInteger.assign(ip)], false, true);
                tag.getField(0).saveToBuffer(tmpP, ip);
            
                // Trims to the length written by the second pass, so no unused tail bytes are
                // kept.
                FTBS = SBBufferUtils.cloneArray((byte[])ArrayHelper.copyArray(tmpP, new byte[TSBInteger.assign(ip)], false, true));
            
                tmpUsages = SBUtils.emptyArray();
                tmpTag = tag.getField(1);
                // one-element holders act as by-reference arguments
                hashAlgRef = new byte[1][];
                ArrayHelper.initArray(hashAlgRef, 0);
                hashAlgRef[0] = FHashAlgorithm;
                usagesRef = new byte[1][];
                ArrayHelper.initArray(usagesRef, 0);
                usagesRef[0] = tmpUsages;
                // Only the hash algorithm OID is kept. The parameters that come back in usagesRef
                // are dropped.
                res = SBPKCS7Utils.processAlgorithmIdentifier(tmpTag, hashAlgRef, usagesRef, false);
                // FHashAlgorithm is replaced before res is checked. On a failed parse, the method
                // throws with FTBS and FHashAlgorithm already replaced and FSignature unchanged.
                FHashAlgorithm = hashAlgRef[0];
                tmpUsages = usagesRef[0];
                if (res != 0)
                    throw new EElDCAuthTokenError(4358, "Invalid auth token");
            
                // The signature is the raw content of the OCTET STRING. The intermediate array is
                // released once FSignature holds its own copy.
                tmpP2 = SBBufferUtils.cloneArray(((TElASN1SimpleTag)tag.getField(2)).getContent());
                FSignature = SBBufferUtils.cloneArray(tmpP2);
                releaseRef = new byte[1][];
                ArrayHelper.initArray(releaseRef, 0);
                releaseRef[0] = tmpP2;
                SBUtils.releaseArray(releaseRef);
            }
            
            /**
             * Save auth token to the supplied tag
             */
            public void saveToTag(TElASN1ConstrainedTag tag) /*override*/
            {
                TElASN1SimpleTag tmpSimpleTag;
                TElASN1ConstrainedTag tmpConstrainedTag;
            
                // Fields are appended with addField, so the tag should start empty. Any existing
                // fields would come first, and loadFromTag's count of three would then reject the
                // result.
                tmpSimpleTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
                tmpSimpleTag.setTagId((byte)48);
                tmpSimpleTag.setContent(SBBufferUtils.cloneArray(FTBS));
            
                tmpConstrainedTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
                tmpConstrainedTag.setTagId((byte)48);
                // Writes the hash OID with empty parameters, which matches loadFromTag discarding
                // the parameters it reads.
                SBPKCS7Utils.saveAlgorithmIdentifier(tmpConstrainedTag, FHashAlgorithm, SBUtils.emptyArray(), (byte)0, true);
            
                tmpSimpleTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
                tmpSimpleTag.setTagId((byte)4);
                tmpSimpleTag.setContent(SBBufferUtils.cloneArray(FSignature));
            }

        public TSBAuthResult validate() /*override*/
        {
            return TSBAuthResult.arFailure;
        }

	/**
	 * Runs once when the class loads; the helper it calls has an empty body.
	 */
	static
        {
            fpc_init_typed_consts_helper();
        }
    
        public static void fpc_init_typed_consts_helper() 
        {
    	}
}
