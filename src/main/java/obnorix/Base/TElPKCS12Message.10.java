package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject {
  TElMemoryCertStorage FCertificates;
  TElMemoryCRLStorage FCRLs;
  int FLastKeyId;
  public final int saveAuthenticatedSafe(TElASN1ConstrainedTag ContentInfo,
      TElASN1ConstrainedTag MacData) {
    
    int error;
    byte[] enc=new byte[(0)];
    byte[] str=new byte[(0)];
    int i;
    TElASN1ConstrainedTag tmp;
    TElASN1ConstrainedTag authSafe;
    TElASN1ConstrainedTag subCI;
    TElASN1SimpleTag stag, ctag;
    int[] size=new int[]{0};
		byte[][] tmp1 = new byte[1][];
		ArrayHelper.fillWithEmpty(tmp1, 0);
		byte[][] tmp2 = new byte[1][];
		ArrayHelper.fillWithEmpty(tmp2, 0);
    try {
      // save the AuthenticatedSafe
      ContentInfo.setTagId((byte) 48);
      ctag = (TElASN1SimpleTag)ContentInfo.getField(ContentInfo.addField(false));
      ctag.setTagId((byte) 6);
      ctag.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA));
      authSafe = (TElASN1ConstrainedTag)ContentInfo.getField(ContentInfo.addField(true));
      authSafe.setTagId((byte)0xA0);
      stag = (TElASN1SimpleTag)authSafe.getField(authSafe.addField(false));
      stag.setTagId((byte) 4);
      subCI = TElASN1ConstrainedTag.createInstance();
      try {
		      tmp = subCI;
		      tmp.setTagId((byte) 48);
		      // prepare shrouded items ...
		      for (i = 0; i <= FCertificates.getCount() - 1; i++) {
		        //first, store the key
		        if (FCertificates.getCertificate(i).getPrivateKeyExists() &&
		            FCertificates.getCertificate(i).getPrivateKeyExtractable() &&
		            (FCertificates.getCertificate(i).getPublicKeyAlgorithm() != 6)) {
		          // A shrouded key bag is only written for a private key that exists and can be
		          // extracted. It is placed before its certificate bag.
		          enc = (byte[])ArrayHelper.setLength(enc, new byte[]{}, false, true);
		          // save the key
						  tmp1[0] = enc;
		          size[0] = 0;
		          // First pass with size 0 only asks for the needed length in size[0]. Its result
		          // is ignored; the second call fills the resized buffer, and only its error is
		          // checked.
		          saveShroudedKeyBag(tmp1, size, FCertificates.getCertificate(i));
		          enc = tmp1[0];
		          
		          //resize
		          enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		          // save the key
						  tmp1[0] = enc;
		          error = saveShroudedKeyBag(tmp1, size, FCertificates.getCertificate(i));
		          enc = tmp1[0];
		          
		          if (error != 0) {
		            return error;
		          }
		          enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		          // add the key to the list
		          ctag = (TElASN1SimpleTag)tmp.getField(tmp.addField(false));
		          // The bag bytes already carry their own encoding, so this child writes them
		          // without adding another header.
		          ctag.setWriteHeader(false);
		          ctag.setContent(SBBufferUtils.cloneArray(enc));
		        }
		        
		        //second, store the certificate
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[]{}, false, true);
		        // save the cert
						tmp1[0] = enc;
		        size[0] = 0;
		        saveCertBag(FCertificates.getCertificate(i).getCertificateBinary(),
		            tmp1, size);
		        enc = tmp1[0];
		        
		        //resize
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		        // save the cert
						tmp1[0] = enc;
		        error = saveCertBag(FCertificates.getCertificate(i).getCertificateBinary(), tmp1,
		            size);
		        enc = tmp1[0];
		        
		        if (error != 0) {
		          return error;
		        }
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		        // add the cert to the list
		        ctag = (TElASN1SimpleTag)tmp.getField(tmp.addField(false));
		        ctag.setWriteHeader(false);
		        ctag.setContent(SBBufferUtils.cloneArray(enc));
		        // Counts every certificate, whether or not its key was stored; CRLs below also
		        // count.
		        FLastKeyId++;
		      }
		      
		      //save the CRLs
		      for (i = 0; i <= FCRLs.getCount() - 1; i++) {
		        size[0] = 0;
		        // Sizes the CRL the same way as the bags: query the length, resize, then save.
		        FCRLs.getCRL(i).saveToBuffer(str, size);
		        
		        //resize
		        str = (byte[])ArrayHelper.setLength(str, new byte[size[0]], false, true);
		        
		        FCRLs.getCRL(i).saveToBuffer(str, size);
		        
		        //resize
		        str = (byte[])ArrayHelper.setLength(str, new byte[size[0]], false, true);
		        
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[]{}, false, true);
		        // save the crl
						tmp1[0] = enc;
		        size[0] = 0;
		        saveCRLBag(str, tmp1, size);
		        enc = tmp1[0];
		        
			      //resize
			      enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		        // save the crl
						tmp1[0] = enc;
		        error = saveCRLBag(str, tmp1, size);
		        enc = tmp1[0];
		        
		        if (error != 0) {
		          return error;
		        }
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		        // add the CRL to the list
		        ctag = (TElASN1SimpleTag)tmp.getField(tmp.addField(false));
		        ctag.setWriteHeader(false);
		        ctag.setContent(SBBufferUtils.cloneArray(enc));
		        FLastKeyId++;
		      }
		
		      // write authenticated safe to buffer
		      enc = (byte[])ArrayHelper.setLength(enc, new byte[]{}, false, true);
		      // save all the keys and certificates
		
					tmp1[0] = enc;
		      size[0] = 0;
		      subCI.saveToBuffer(tmp1, size);
		      enc = tmp1[0];
		      
		      //resize
		      enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		
		      // save all the keys and certificates
					tmp1[0] = enc;
		      subCI.saveToBuffer(tmp1, size);
		      enc = tmp1[0];
		      
		      enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
      } finally {
      	// subCI is freed here even on an early return. Its encoded bytes were copied into enc, so
      	// they stay usable afterwards.
      	Object[] tmp3 = new Object[] { subCI };
      	SBUtils.freeAndNil(tmp3);
      	subCI = (TElASN1ConstrainedTag) tmp3[0];
      }
      stag.setContent(SBBufferUtils.cloneArray(enc));
      
      // The MAC is computed over the same encoded bytes stored in the octet string.
      saveMACData(enc, MacData);
    } finally {
    	// Hands the working buffers back through the holders so they are released even after an
    	// early error return.
    	tmp1[0] = str;
    	tmp2[0] = enc;
			SBUtils.releaseArrays(tmp1, tmp2);
    }
    return 0;
  }
}
