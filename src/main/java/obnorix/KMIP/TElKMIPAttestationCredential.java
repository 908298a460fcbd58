/*
 * Holds an attestation credential made of a nonce, an attestation type limited to 1..3, and
 * optional measurement and assertion byte arrays, and converts it to and from a credential node
 * tree. loadFromNode checks the node's credential type against the one set at construction, then
 * reads the fields from the credential-value child. saveToNode writes the credential type, then a
 * credential-value node with the nonce and the other fields. Byte arrays are cloned when they come
 * in through setters, the full constructor or loading, while the getters return the stored arrays;
 * the nonce object is released in Destroy.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAttestationCredential extends TElKMIPCredential {
   protected int FAttestationType;
   protected TElKMIPNonce FNonce;
   protected byte[] FAttestationMeasurement;
   protected byte[] FAttestationAssertion;

   public TElKMIPAttestationCredential() {
      super(3); 
      // The nonce must exist before clear runs, because clear calls FNonce.clear.
      this.FNonce = new TElKMIPNonce(null, null);
      this.clear();
   }

   /**
    * clear() is not called here.
    */
   public TElKMIPAttestationCredential(int aCredentialType) {
      // Without clear, the attestation type stays 0 and both byte arrays stay null, so isSet is
      // false until a type in 1..3 is assigned.
      super(aCredentialType);
      this.FNonce = new TElKMIPNonce(null, null);
   }

   public TElKMIPAttestationCredential(byte[] aNonceId, byte[] aNonce, int aAttestationType, byte[] aAttestationMeasurement, byte[] aAttestationAssertion) {
      // This runs the default constructor, so the credential type is 3 whatever arguments are
      // given.
      this();
      this.FNonce.setID(aNonceId);
      this.FNonce.setValue(aNonce);
      // Going through the setter makes an out-of-range type throw before the arrays are stored.
      this.setAttestationType(aAttestationType);
      this.FAttestationMeasurement = SBBufferUtils.cloneArray(aAttestationMeasurement);
      this.FAttestationAssertion = SBBufferUtils.cloneArray(aAttestationAssertion);
   }

   @Override
   public void Destroy() {
      // freeAndNil works on an array slot, so the field is reassigned from that slot afterwards to
      // take whatever the call left there.
      Object obj[] = new Object[] { FNonce };
      SBUtils.freeAndNil(obj);
      this.FNonce = (TElKMIPNonce) obj[0];
      super.Destroy();
   }

   @Override
   public void assign(TElKMIPCredential Value) {
      if (!(Value instanceof TElKMIPAttestationCredential)) {
         throw new EElKMIPError("Invalid type cast");
      }
      else {
         super.assign(Value);
         // The source's nonce is copied into this object's own nonce instead of being shared,
         // since each credential releases its own nonce in Destroy.
         this.FNonce.assign(((TElKMIPAttestationCredential) Value).getNonce());
         // The setter rejects a source whose type is outside 1..3, so assigning from a credential
         // built with the type-only constructor and never given a type (type 0) throws.
         this.setAttestationType(((TElKMIPAttestationCredential) Value).getAttestationType());
         this.setAttestationMeasurement(((TElKMIPAttestationCredential) Value).getAttestationMeasurement());
         this.setAttestationAssertion(((TElKMIPAttestationCredential) Value).getAttestationAssertion());
      }
   }

   @Override
   public void clear() {
      // super.clear is not called, so the credential type set at construction remains for
      // loadFromNode to compare against.
      this.FNonce.clear();
      this.FAttestationType = 0;
      this.FAttestationAssertion = SBUtils.emptyArray();
      this.FAttestationMeasurement = SBUtils.emptyArray();
   }

   public byte[] getAttestationAssertion() {
      return this.FAttestationAssertion;
   }

   public byte[] getAttestationMeasurement() {
      return this.FAttestationMeasurement;
   }

   public int getAttestationType() {
      return this.FAttestationType;
   }

   public TElKMIPNonce getNonce() {
      return this.FNonce;
   }

   @Override
   public boolean isSet() {
      // Measurement and assertion are optional; a set nonce and a type above 0 are enough.
      return (this.FNonce.isSet() && this.FAttestationType > 0);
   }

   @Override
   public void loadFromNode(TElKMIPNode rootNode) {
      if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL)) {
         throw new EElKMIPError("Wrong Tag Name");
      }

      this.clear();
      int Idx = -1;
      int NA = -1;
      int CT = -1;
      // The first pass only records the credential type and the position of the credential-value
      // node; if several value nodes appear, the last one is used.
      for (int i = 0; i < rootNode.getChildNodesCount(); ++i) {
         if (SBBufferUtils.compareContent(rootNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE)) {
            CT = rootNode.getChildNodes(i).getValueAsInteger();
         }

         if (SBBufferUtils.compareContent(rootNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)) {
            NA = i;
         }

      }

      // A missing credential-type child leaves CT at -1, so a credential built with type 3 throws
      // here.
      if (this.FCredentialType != CT || NA <= -1)
      {
         throw new EElKMIPError("Invalid Credential");
      }
      else {
         for (int i = 0; i < rootNode.getChildNodes(NA).getChildNodesCount(); ++i) {
            if (SBBufferUtils.compareContent(rootNode.getChildNodes(NA).getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE)) {
               this.FNonce.loadFromNode(rootNode.getChildNodes(NA).getChildNodes(i));
            }

            if (SBBufferUtils.compareContent(rootNode.getChildNodes(NA).getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE)) {
               // Idx is reused to hold the parsed attestation type.
               Idx = rootNode.getChildNodes(NA).getChildNodes(i).getValueAsInteger();
               // only attestation types 1..3 are accepted
               if (Idx < 1 || Idx > 3) {
                  throw new EElKMIPError("Unknown Attestation Type");
               }

               this.setAttestationType(Idx);
            }

            if (SBBufferUtils.compareContent(rootNode.getChildNodes(NA).getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_MEASUREMENT)) {
               this.FAttestationMeasurement = SBBufferUtils.cloneArray(rootNode.getChildNodes(NA).getChildNodes(i).getValueAsByteArray());
            }

            if (SBBufferUtils.compareContent(rootNode.getChildNodes(NA).getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_ASSERTION)) {
               this.FAttestationAssertion = SBBufferUtils.cloneArray(rootNode.getChildNodes(NA).getChildNodes(i).getValueAsByteArray());
            }

         }

         // Because clear set the type to 0, a value node with no attestation-type child fails
         // here, as does one whose nonce did not load as set.
         if ((this.isSet()) == (false)) {
            throw new EElKMIPError("Invalid Credential");
         }
         else {
            return;
         }
      }
   } /* loadFromNode */

   @Override
   public void saveToNode(TElKMIPNode rootNode) {
      if (!this.isSet()) {
         throw new EElKMIPError("Invalid Credential");
      }

      // Unlike the attribute classes, this method sets the root node's own tag name and tag type
      // before adding children.
      rootNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
      rootNode.setTagType(1);
      rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE), 5, this.FCredentialType, null));
      int NA = rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)));
      // addChildNode(null) returns the index of a new child under the value node, and the nonce
      // writes itself into that child, so the nonce comes first in the value node.
      this.FNonce.saveToNode(rootNode.getChildNodes(NA).getChildNodes(rootNode.getChildNodes(NA).addChildNode(null)));
      rootNode.getChildNodes(NA).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE), 5, this.FAttestationType, null));
      // Null or empty arrays are left out, matching isSet, which does not require them.
      if (this.FAttestationMeasurement != null && this.FAttestationMeasurement.length > 0) {
         rootNode.getChildNodes(NA).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_MEASUREMENT), 8, this.FAttestationMeasurement));
      }

      if (this.FAttestationAssertion != null && this.FAttestationAssertion.length > 0) {
         rootNode.getChildNodes(NA).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_ASSERTION), 8, this.FAttestationAssertion));
      }

   } /* saveToNode */

   public final void setAttestationAssertion(byte[] newValue) {
      this.FAttestationAssertion = SBBufferUtils.cloneArray(newValue);
   }

   public final void setAttestationMeasurement(byte[] newValue) {
      this.FAttestationMeasurement = SBBufferUtils.cloneArray(newValue);
   }

   public final void setAttestationType(int newValue) {
      // The full constructor and assign both depend on this range check, and loadFromNode applies
      // the same range before calling it.
      if (newValue < 1 || newValue > 3) {
         throw new EElKMIPError("Unknown Attestation Type");
      }

      this.FAttestationType = newValue;
   }

}
