/*
 * Holds one CMC control attribute with four parts: a body part path, a list of integer certificate
 * references, a replace flag and a certificate template. loadFromBuffer parses an ASN.1 buffer
 * into these fields, and saveToBuffer writes them back in the same order. getOID reports the OID
 * held in SB_CMC_OID_MOD_CERT_TEMPLATE. Destroy frees the path and template objects before the
 * base cleanup. create lets the caller pick a class whose static create__fpcvirtualclassmethod__
 * builds the instance.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElModCertificationRequestAttribute extends TElControlAttribute {
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object target, String name, Class[] parameterTypes) {
			super(target, name, parameterTypes);
		}

		public CreateInvoker() {
		}

		public final TElModCertificationRequestAttribute invoke() {
			return (TElModCertificationRequestAttribute)invokeObjectFunc(new Object[0]);
		}
	}

	// Dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElModCertificationRequestAttribute create(Class c) {
		TElModCertificationRequestAttribute.CreateInvoker inv = new TElModCertificationRequestAttribute.CreateInvoker();
		// Binds an invoker to the static create__fpcvirtualclassmethod__(Class) found on c, copies
		// that setup into inv through fpcDeepCopy, then calls it with no arguments.
		new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(inv);
		return inv.invoke();
	}
	public static TElModCertificationRequestAttribute create__fpcvirtualclassmethod__(Class c) { 
		return new TElModCertificationRequestAttribute();
	}

    static {
      fpc_init_typed_consts_helper();
    }

	public TElModCertificationRequestAttribute() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}
    /**
     * All four fields start filled: an empty path, no references, replace set to true and an empty
     * template, so saveToBuffer has an object to write for each part even before any load.
     */
    TElBodyPartPath FPKIDataReference = new TElBodyPartPath();
    int[] FCertReferences = new int[0];
    boolean FReplace = true;
    TElCertTemplate FCertTemplate = new TElCertTemplate();
  
    @Override
    public void Destroy() {
      // freeAndNil takes a one-element holder so it can clear the slot; the field is then read
      // back from the holder.
      Object[] Dt0 = {FPKIDataReference};
      SBUtils.freeAndNil(Dt0);
      FPKIDataReference = (TElBodyPartPath)Dt0[0];
      Object[] Dt1 = {FCertTemplate};
      SBUtils.freeAndNil(Dt1);
      FCertTemplate = (TElCertTemplate)Dt1[0];
      super.Destroy(); 
    }
  
    @Override
    public void loadFromBuffer(byte[] buffer, int length, int offset) { 
      TElASN1ConstrainedTag tmp1 = TElASN1ConstrainedTag.createInstance();
      try
      {
        // The buffer must decode to exactly one top-level tag; zero or several top-level elements
        // are rejected as corrupted.
        if (!tmp1.loadFromBuffer(buffer, length, offset) || (tmp1.getCount() != 1))
        { 
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        } 
        TElASN1ConstrainedTag tmp2 = (TElASN1ConstrainedTag)tmp1.getField(0);
        // That tag must be a SEQUENCE (0x30) of exactly four parts in fixed order: SEQUENCE,
        // SEQUENCE, BOOLEAN (tag 1), SEQUENCE; any other shape throws before any field is
        // replaced.
        if (!tmp2.checkType((byte)48, true) || (tmp2.getCount() != 4) || !tmp2.getField(0).checkType((byte)48, true) || !tmp2.getField(1).checkType((byte)48, true) || !tmp2.getField(2).checkType((byte)1, false) || !tmp2.getField(3).checkType((byte)48, true))
        { 
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        } 
        FPKIDataReference = new TElBodyPartPath();
        FPKIDataReference.loadFromTag(tmp2.getField(0));
        TElASN1ConstrainedTag tmp3 = (TElASN1ConstrainedTag)tmp2.getField(1);
        // Resizes the reference array to the element count of the second sequence, so an empty
        // sequence yields an empty array.
        FCertReferences = (int[])ArrayHelper.setLength(FCertReferences, new int[tmp3.getCount()], false, true);
        for (int i = 1; i <= tmp3.getCount(); i++)
        { 
          TElASN1SimpleTag tmp4 = (TElASN1SimpleTag)tmp3.getField(i - 1);
          // Each element must be an INTEGER (tag 2); for example, a sequence holding the INTEGERs
          // 3 and 7 gives FCertReferences {3, 7}.
          if (!tmp4.checkType((byte)2, false))
          { 
            throw new EElCertificateRequestError("Control attribute values is corrupted");
          } 
          FCertReferences[i - 1] = SBASN1Tree.asn1ReadInteger(tmp4);
        } 
        FReplace = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)tmp2.getField(2));
        TElASN1ConstrainedTag tmp6 = (TElASN1ConstrainedTag)tmp2.getField(3);
        FCertTemplate = new TElCertTemplate();
        FCertTemplate.loadFromTag(tmp6);
      }
      finally
      {
          // The parsed tree is freed whether parsing succeeded or threw.
          Object[] Dt0 = {tmp1};
          SBUtils.freeAndNil(Dt0);
          tmp1 = (TElASN1ConstrainedTag)Dt0[0];
      }
    }
  
    @Override
    public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size) {
      boolean result;
      TElASN1ConstrainedTag tmp1 = TElASN1ConstrainedTag.createInstance();
      try
      {
        // The four parts are written in the order loadFromBuffer checks for: path, reference
        // sequence, boolean, template.
        tmp1.setTagId((byte)48);
        // addField(true) appends a constructed child and returns its index; no tag id is set here,
        // and the child is handed straight to FPKIDataReference.saveToTag.
        TElASN1ConstrainedTag tmp2 = (TElASN1ConstrainedTag)tmp1.getField(tmp1.addField(true));
        FPKIDataReference.saveToTag(tmp2);
        tmp2 = (TElASN1ConstrainedTag)tmp1.getField(tmp1.addField(true));
        tmp2.setTagId((byte)48);
        // A null reference array counts as empty and produces an empty SEQUENCE.
        for (int i = 1; i <= ((null != FCertReferences) ? FCertReferences.length : 0); i++)
        { 
          SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)tmp2.getField(tmp2.addField(false)), FCertReferences[i - 1]);
        } 
        SBASN1Tree.asn1WriteBoolean((TElASN1SimpleTag)tmp1.getField(tmp1.addField(false)), FReplace);
        tmp2 = (TElASN1ConstrainedTag)tmp1.getField(tmp1.addField(true));
        FCertTemplate.saveToTag(tmp2);
        result = tmp1.saveToBuffer(buffer, offset, size);
      }
      finally
      {
          Object[] Dt0 = {tmp1};
          SBUtils.freeAndNil(Dt0);
          tmp1 = (TElASN1ConstrainedTag)Dt0[0];
      }
      return result;
    }
  
    @Override
    public byte[] getOID() {
      byte[] result;
      result = TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_MOD_CERT_TEMPLATE);
      return result;
    }
  
    /**
     * There is no setter for the path; callers change it through the returned object.
     */
    public final TElBodyPartPath getPKIDataReference() {
      TElBodyPartPath result;
      result = FPKIDataReference;
      return result;
    }
  
    /**
     * Returns the stored array itself, not a copy, unlike setCertReferences, which stores the
     * result of cloneArray.
     */
    public final int[] getCertReferences() {
      int[] result;
      result = FCertReferences;
      return result;
    }
  
    public final void setCertReferences(int[] value) {
      FCertReferences = SBBufferUtils.cloneArray(value);
    }
  
    public final boolean getReplace() {
      boolean result;
      result = FReplace;
      return result;
    }
  
    public final void setReplace(boolean value) {
      FReplace = value;
    }
  
    public final TElCertTemplate getCertTemplate() {
      TElCertTemplate result;
      result = FCertTemplate;
      return result;
    }
}
