package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

public abstract class TElXAdESProcessor extends TSBBaseObject
{
    protected short FXAdESVersion = 1;
    protected short FXAdESForm = 1;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected TElXMLDOMElement FSignedInfoElement = null;
    protected TElXMLDOMElement FSignatureValueElement = null;
    protected TElXMLKeyInfo FKeyInfo = null;
    protected TElXMLReferenceList FReferences = null;
    protected Object FObjects = null;

    /**
     * Appends to the caller's list and does nothing when no qualifying properties exist.
     * Revocation values are read from form 7 up and revocation references from form 5 up. Values
     * come first, then references, then the validation data of archive timestamps for version 4
     * and above.
     */
    public void extractAllOCSPResponses(ArrayList AOCSPResponses) {
		final OcspExtractionState state = new OcspExtractionState();
		state.self = this;
		state.OCSPResponses = AOCSPResponses;
		if (FQualifyingProperties != null) {
			if (SBXMLAdES.xAdESFormGreaterOrEqual(state.self.FXAdESForm, (short) 7)) {
				// Attribute revocation values need version 3 or higher, while attribute revocation
				// references need any version but 1.
				addRevocationValues(state, state.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
				if (state.self.FXAdESVersion >= 3)
					addRevocationValues(state, state.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
			}
			if (SBXMLAdES.xAdESFormGreaterOrEqual(state.self.FXAdESForm, (short) 5)) {
				addRevocationRefs(state, state.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (state.self.FXAdESVersion != 1)
					addRevocationRefs(state, state.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}
			if (state.self.FXAdESVersion >= 4) {
				TElXMLTimeStampValidationDataList LArchiveTimestampDataList = state.self.getTimeStampValidationDataList();
				// The count minus one is the last index, so an empty list skips the do-while
				// entirely.
				int tempVar = LArchiveTimestampDataList.getCount() - 1;
				if (tempVar >= 0) {
					int I = -1;
					do {
						++I;
						addRevocationValues(state, LArchiveTimestampDataList.getTimeStampValidationData(I).getRevocationValues());
					} while (!(tempVar <= I));
				}
			}
		}
    }

    /**
     * Builds the node set a new timestamp covers from the bit flags in ObjectSet. Bit 2 adds the
     * reference properties, 0x40 adds the V2 reference properties and bit 4 adds counter
     * signatures, timestamps and values. With version 4, 0x20 also adds validation data and V141
     * archive timestamps. Bit 1 adds signature timestamps, and its signature elements are placed
     * at the head of the result.
     */
    public final TElXMLNodeSet getUnsignedObjectsForTimestamping(TElXMLUnsignedSignatureProperties Props, TElXMLGenericTimestamp NewTimestamp, int ObjectSet) {
        TElXMLNodeSet result = null;
        int LNewTimestampElementPos;
        int I;
        TElXMLDOMNode LNode;
        ArrayList LNodes;
        TElXMLNodeSet LNodeSet;
        // only elements placed before the new timestamp are collected
        if (NewTimestamp == null || NewTimestamp.getXMLElement() == null)
            LNewTimestampElementPos = java.lang.Integer.MAX_VALUE;
        else
            LNewTimestampElementPos = NewTimestamp.getXMLElement().getRelativeIndex();
        LNodes = new obnorix.Base.ArrayList();
        // ObjectSet equal to 1 collects no signature timestamps; it only prepends SignatureValue
        // below.
        if ((ObjectSet & 1) > 0 && ObjectSet > 1) {
            int tempVar = Props.getSignatureTimestamps().getCount() - 1;
            if (tempVar >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getSignatureTimestamps().getTimestamp(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar > I);
            }
        }
        if ((ObjectSet & 2) > 0) {
            LNode = Props.getCompleteCertificateRefs().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            LNode = Props.getCompleteRevocationRefs().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            if (FXAdESVersion != 1) {
                LNode = Props.getAttributeCertificateRefs().getXMLElement();
                if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                    LNodes.add_2(LNode);
                LNode = Props.getAttributeRevocationRefs().getXMLElement();
                if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                    LNodes.add_2(LNode);
            }
        }
        if ((ObjectSet & 0x40) > 0) {
            LNode = Props.getCompleteCertificateRefsV2().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            // With both bits 2 and 0x40 set, these two elements would already be in the list, so
            // indexOf keeps them from being added twice.
            LNode = Props.getCompleteRevocationRefs().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos) {
                if (LNodes.indexOf(LNode) < 0)
                    LNodes.add_2(LNode);
            }
            LNode = Props.getAttributeCertificateRefsV2().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            LNode = Props.getAttributeRevocationRefs().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos) {
                if (LNodes.indexOf(LNode) < 0)
                    LNodes.add_2(LNode);
            }
        }
        if ((ObjectSet & 4) > 0) {
            int tempVar2 = Props.getCounterSignatures().getCount() - 1;
            if (tempVar2 >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getCounterSignatures().getCounterSignature(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar2 > I);
            }
            int tempVar3 = Props.getSigAndRefsTimestamps().getCount() - 1;
            if (tempVar3 >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getSigAndRefsTimestamps().getTimestamp(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar3 > I);
            }
            int tempVar4 = Props.getRefsOnlyTimestamps().getCount() - 1;
            if (tempVar4 >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getRefsOnlyTimestamps().getTimestamp(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar4 > I);
            }
            if (FXAdESVersion == 4) {
                int tempVar5 = Props.getSigAndRefsTimestampsV2().getCount() - 1;
                if (tempVar5 >= 0) {
                    I = -1;
                    do {
                        ++I;
                        LNode = Props.getSigAndRefsTimestampsV2().getTimestamp(I).getXMLElement();
                        if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                            LNodes.add_2(LNode);
                    } while (tempVar5 > I);
                }
                int tempVar6 = Props.getRefsOnlyTimestampsV2().getCount() - 1;
                if (tempVar6 >= 0) {
                    I = -1;
                    do {
                        ++I;
                        LNode = Props.getRefsOnlyTimestampsV2().getTimestamp(I).getXMLElement();
                        if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                            LNodes.add_2(LNode);
                    } while (tempVar6 > I);
                }
            }
            LNode = Props.getCertificateValues().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            LNode = Props.getRevocationValues().getXMLElement();
            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                LNodes.add_2(LNode);
            if (FXAdESVersion == 3 || FXAdESVersion == 4) {
                LNode = Props.getAttrAuthoritiesCertValues().getXMLElement();
                if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                    LNodes.add_2(LNode);
                LNode = Props.getAttributeRevocationValues().getXMLElement();
                if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                    LNodes.add_2(LNode);
            }
            int tempVar7 = Props.getArchiveTimestamps().getCount() - 1;
            if (tempVar7 >= 0) {
                I = -1;
                do {
                    ++I;
                    LNode = Props.getArchiveTimestamps().getTimestamp(I).getXMLElement();
                    if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                        LNodes.add_2(LNode);
                } while (tempVar7 > I);
            }
            if (FXAdESVersion == 4) {
                if ((ObjectSet & 0x20) > 0) {
                    int tempVar8 = Props.getTimeStampValidationDataList().getCount() - 1;
                    if (tempVar8 >= 0) {
                        I = -1;
                        do {
                            ++I;
                            LNode = Props.getTimeStampValidationDataList().getTimeStampValidationData(I).getXMLElement();
                            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                                LNodes.add_2(LNode);
                        } while (tempVar8 > I);
                    }
                    int tempVar9 = Props.getArchiveTimestampsV141().getCount() - 1;
                    if (tempVar9 >= 0) {
                        I = -1;
                        do {
                            ++I;
                            LNode = Props.getArchiveTimestampsV141().getTimestamp(I).getXMLElement();
                            if (LNode != null && LNode.getRelativeIndex() < LNewTimestampElementPos)
                                LNodes.add_2(LNode);
                        } while (tempVar9 > I);
                    }
                }
            }
        }
        // Collection order follows property type, not position, so sorting restores document order
        // before the node set is built.
        Collections.sort(LNodes, new TXMLElementSortByRelativeIndex());
        LNodeSet = new TElXMLNodeSet(false);
        int tempVar10 = LNodes.getCount() - 1;
        if (tempVar10 >= 0) {
            I = -1;
            do {
                LNodeSet.add((TElXMLDOMElement)(LNodes.getItem(++I)));
            } while (tempVar10 > I);
        }
        // The one-element array lets freeAndNil replace the reference, and LNodes is read back
        // from it.
        Object[] tempArr = new Object[] { LNodes };
        SBUtils.freeAndNil(tempArr);
        LNodes = (ArrayList)tempArr[0];
        // The full signature head is added only when bits 1, 2 and 4 are all set. Otherwise bit 1
        // alone decides whether SignatureValue leads.
        if ((ObjectSet & 7) != 7) {
        	if ((ObjectSet & 1) > 0)
        		LNodeSet.insert(0, FSignatureValueElement);
        } else {
            // Fixed positions put SignedInfo, SignatureValue and KeyInfo ahead of the sorted
            // unsigned properties.
            LNodeSet.insert(0, FSignedInfoElement);
            if (FXAdESVersion != 1) {
                LNodeSet.insert(1, FSignatureValueElement);
                if (FKeyInfo != null && FKeyInfo.getXMLElement() != null)
                    LNodeSet.insert(2, FKeyInfo.getXMLElement());
                TElXMLObjectList tempObj;
                if (!(FObjects instanceof TElXMLObjectList))
                	tempObj = null;
                else
                	tempObj = (TElXMLObjectList) FObjects;
                // objects other than the qualifying properties container that no reference covers
                int tempVar11 = tempObj.getCount() - 1;
                if (tempVar11 >= 0) {
                    I = -1;
                    nextObject:
                    do {
                        ++I;
                        // The Object that wraps the qualifying properties is always left out.
                        if (tempObj.getObject(I).getXMLElement() == FQualifyingProperties.getXMLElement().getParentNode())
                            continue;
                        // With version 4 and bit 0x20, objects are kept even when a reference
                        // covers them. Otherwise an object is dropped if a reference points at its
                        // node or if the reference URI is "#" plus its ID, for example ID "obj1"
                        // and URI "#obj1". An empty ID never matches.
                        if (FXAdESVersion != 4 || (ObjectSet & 0x20) <= 0) {
                            int tempVar12 = FReferences.getCount() - 1;
                            if (tempVar12 >= 0) {
	                        	int I2 = -1;
	                        	do {
	                     			++I2;
	                     			if (tempObj.getObject(I).getXMLElement() == FReferences.getReference(I2).getURINode())
	                     				continue nextObject;
	                     			if (tempObj.getObject(I).getID() != null && tempObj.getObject(I).getID().length() > 0
	                     					&& FReferences.getReference(I2).getURI().equals("#".concat(tempObj.getObject(I).getID())))
	                     				continue nextObject;
	                     		} while (!(tempVar12 <= I2));
                            }
                        }
                        LNodeSet.add(tempObj.getObject(I).getXMLElement());
                    } while (tempVar11 > I);
                }
            } else {
                // Each insert at index 1 pushes the earlier one back, so the final order is
                // SignedInfo, SignedSignatureProperties, SignedDataObjectProperties,
                // SignatureValue, followed by the collected nodes.
                LNodeSet.insert(1, FSignatureValueElement);
                if (FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement() != null) {
                    LNodeSet.insert(1, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement());
                }
                if (FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement() != null) {
                    LNodeSet.insert(1, FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement());
                }
            }
        }
        result = LNodeSet;
        return result;
    }

    /**
     * Looks up the issuer of certificate by matching the subject RDN to its issuer RDN. The result
     * is null unless doCertificateNeeded fills the slot.
     */
    public final TElX509Certificate handleCACertificateNeeded(DestructibleObject sender, TElX509Certificate certificate)   {
        TElX509Certificate result = null;
        TElCertificateLookup LLookup;
        LLookup = new TElCertificateLookup(null);
        try {
            LLookup.setCriteria(2);
            LLookup.setOptions((short) 3);
            LLookup.getSubjectRDN().assign(certificate.getIssuerRDN());
            // issuer is looked up by the authority key identifier when present
            if ((certificate.getExtensions().getIncluded() & 1) == 1) {
                LLookup.setCriteria(LLookup.getCriteria() + 128);
                LLookup.setSubjectKeyIdentifier(certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
            }
            TElX509Certificate[] tempArr = new TElX509Certificate[] { result };
            doCertificateNeeded(LLookup, tempArr);
            result = tempArr[0];
        } finally {
            // The lookup is released even if the callback throws.
            Object[] tempArr2 = new Object[] { LLookup };
            SBUtils.freeAndNil(tempArr2);
            LLookup = (TElCertificateLookup)tempArr2[0];
        }
        return result;
    }

    /**
     * Preconditions: Signer must be a TElXMLSigner that does not use this processor, and the form
     * must not exceed 7. The synchronous path returns null, and the asynchronous path returns the
     * async state.
     */
    public final TElDCAsyncState internalAddCounterSignature(TElXMLProcessor Signer, TElXMLCustomFormatter Formatter, boolean AaSync, TElDCParameters DCParams, byte[] UnsignedBytes) {
    	TElDCAsyncState result;
    	TElXMLSigner LTempSigner;
    	TElXMLCounterSignature LNewCS;
    	String LUri;
    	String LId;
    	TElXMLDOMElement LElement;
    	TElXMLDOMNode LChild;
    	TElXMLDOMElement LBeforeElement;
    	TSBObject LOutput;
    	int I;

    	result = null;
    	LOutput = new TSBObject();
    	if (!(Signer instanceof TElXMLSigner))
			throw new EElXMLAdESError(726287, "Signer processor expected");
		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		ensureUnsignedSignatureProperties(Formatter);
		LTempSigner = (TElXMLSigner)Signer;
		if (LTempSigner.getXAdESProcessor() == this)
			throw new EElXMLAdESError(724996, "Invalid signer processor argument");
		// resolve local references of the counter signature against this signature's document
		int tempVar = LTempSigner.getReferences().getCount() - 1;
		for (I = 0; I <= tempVar; I++)
    	{
    		TElXMLReference LReference = LTempSigner.getReferences().getReference(I);
    		// Only references with no resolved node and no digest are resolved here; references
    		// that already carry a digest are left as they are.
    		if (!LReference.isURIResolved() && (LReference.getDigestValue() == null || (LReference.getDigestValue().length<=0)))
    		{
    			LUri = LReference.getURI();
    			String[] tempId = new String[1];
    			boolean LIsLocal = SBXMLUtils.extractIdFromLocalURI(LUri, tempId);
    			LId = tempId[0];
    			// The ID is searched only under the parent of SignatureValue. If nothing is found
    			// there, the reference stays unresolved.
    			if (LIsLocal && LId != null && LId.length()>0 && FSignatureValueElement != null && FSignatureValueElement.getParentNode() instanceof TElXMLDOMElement)
    				LElement = SBXMLUtils.findElementById((TElXMLDOMElement)FSignatureValueElement.getParentNode(), LId);
    			else
    				LElement = null;
    			if (LElement != null)
    			{
    				LReference.setURINode(LElement);
    				LReference.updateDigestValue();
    			}
    		}
    	}
    	// Finds the first element child that is not CounterSignature, SignaturePolicyStore or
    	// TimeStampValidationData. The new counter signature goes before that element, after any
    	// of those kinds. If there is no such element, it is appended.
    	LChild = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
    	if (LChild != null)
		{
			LChild = LChild.getFirstChild();
			while (LChild != null)
			{
				if (LChild.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && !(LChild.getLocalName().equals("CounterSignature") 
						|| LChild.getLocalName().equals("SignaturePolicyStore") 
						|| LChild.getLocalName().equals("TimeStampValidationData")))
					break;
				LChild = LChild.getNextSibling();
			}
		}
		if (LChild != null)
			LBeforeElement = (TElXMLDOMElement)LChild;
		else
			LBeforeElement = null;
		LNewCS = new TElXMLCounterSignature(FXAdESVersion);
		try
		{
			if (LBeforeElement == null)
				appendUnsignedSignatureProperty(LNewCS, Formatter);
			else
				insertBeforeUnsignedSignatureProperty(LNewCS, LBeforeElement, Formatter);
			LChild = LNewCS.getXMLElement();
			try
			{
				LTempSigner.setSignatureType((short) 4);
				if (LTempSigner.getSignature().getSignedInfo().getCanonicalizationMethod() == null
	    				|| (LTempSigner.getSignature().getSignedInfo().getCanonicalizationMethod().length() <= 0))
				if (!AaSync)
					LTempSigner.generateSignature();
				else
					LTempSigner.generateSignatureAsync();
				if (!AaSync)
				{
					// The new CounterSignature element is copied into LOutput, which receives the
					// saved counter signature.
					TSBObject.assign((Object) LChild).fpcDeepCopy(LOutput);
					LTempSigner.save(LOutput);
				}
				else
				{
					TSBObject.assign((Object) LChild).fpcDeepCopy(LOutput);
					result = LTempSigner.initiateAsyncSign(DCParams, LOutput, UnsignedBytes);
				}
			}
			catch (Throwable e)
			{
				// On any failure, the inserted CounterSignature element is removed before
				// rethrowing, so the document does not keep an incomplete one.
				FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement().removeChild(LChild);
				throw e;
			}
		}
		finally
		{
			// LNewCS is released on success and on failure alike.
			Object[] tempArr = new Object[] { LNewCS };
			SBUtils.freeAndNil(tempArr);
			LNewCS = (TElXMLCounterSignature)tempArr[0];
		}
		// Only reached on success; it rebuilds the property objects from the changed XML.
		reloadUnsignedSignatureProperties();
		return result;
    }

    public TElXAdESProcessor(DestructibleObject sender) {}

    /**
     * A null or empty storage is a no-op, and the form check is not reached in that case.
     * Certificates are added to any already held in the values.
     */
    public final void addAttrAuthoritiesCertValues(TElCustomCertStorage Storage, TElXMLCustomFormatter Formatter) {
        TElXMLCertificateValues LValues;
        TElXMLDOMElement LBeforeElement;
        int I;
        if (Storage != null && Storage.getCount() != 0) {
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            ensureUnsignedSignatureProperties(Formatter);
            LValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues();
            int tempVar = Storage.getCount() - 1;
            if (tempVar >= 0) {
                I = -1;
                do {
                    ++I;
                    LValues.getEncapsulatedX509Certificates().addCertificate(Storage.getCertificate(I), FXAdESVersion);
                } while (tempVar > I);
            }
            if (LValues.getXMLElement() == null) {
                // a new element goes before the attribute revocation values, if those exist
                LBeforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
                if (LBeforeElement == null)
                    appendUnsignedSignatureProperty(LValues, Formatter);
                else
                    insertBeforeUnsignedSignatureProperty(LValues, LBeforeElement, Formatter);
            } else {
                // If the element already exists, it is replaced so the XML shows the added
                // certificates.
                replaceUnsignedSignatureProperty(LValues, Formatter);
            }
            reloadUnsignedSignatureProperties();
        }
    }
}
