/*
 * Holds the fields of an XML Encryption 1.1 DerivedKey element: a key derivation method, optional
 * Id, Type and Recipient attributes, derived and master key names, and the symmetric key material
 * that derivation fills. loadFromXML reads a DerivedKey element into these fields and picks
 * ConcatKDF or PBKDF2 from the Algorithm attribute; saveToXML writes them back and skips empty
 * strings. derive asks the current derivation method for key bytes and stores them in the key
 * material. Instances come from the constructors or from the static create methods, which call
 * create__fpcvirtualclassmethod__ on a given class through MethodPointer invokers. Destroy frees
 * the key material and the derivation method held at that moment.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoDerivedKeyData extends TElXMLKeyInfoData {
    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLKeyInfoDerivedKeyData create(Class classRef,  boolean aOwnStrings) {
        CreateBoolInvoker classReference;
        CreateBoolInvoker result;
        classReference = new CreateBoolInvoker();
        // The lookup signature starts with a Class parameter, matching
        // create__fpcvirtualclassmethod__, while invoke below passes only aOwnStrings.
        result = new CreateBoolInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
        ((MethodPointer) result).fpcDeepCopy(classReference);
        return classReference.invoke(aOwnStrings);
    }

    public static TElXMLKeyInfoDerivedKeyData create(Class classRef,  boolean aOwnStrings,  TElCustomCryptoProviderManager aCryptoProviderManager,  TElCustomCryptoProvider aCryptoProvider) {
        CreateBoolProvidersInvoker classReference;
        CreateBoolProvidersInvoker result;
        classReference = new CreateBoolProvidersInvoker();
        // Works like the one-argument create, but the signature and invoke call also carry the
        // provider manager and provider.
        result = new CreateBoolProvidersInvoker(classRef,
                        "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class,
                                TElCustomCryptoProvider.class});
        ((MethodPointer) result).fpcDeepCopy(classReference);
        return classReference.invoke(aOwnStrings, aCryptoProviderManager, aCryptoProvider);
    }

    public static TElXMLKeyInfoDerivedKeyData create__fpcvirtualclassmethod__(Class classRef,  boolean aOwnStrings) {
        TElXMLKeyInfoDerivedKeyData result;
        // classRef is not used here; the object is always of this exact class.
        result = new TElXMLKeyInfoDerivedKeyData(aOwnStrings);
        return result;
    }

    public static TElXMLKeyInfoDerivedKeyData create__fpcvirtualclassmethod__(Class classRef,  boolean aOwnStrings,  TElCustomCryptoProviderManager aCryptoProviderManager,  TElCustomCryptoProvider aCryptoProvider) {
        TElXMLKeyInfoDerivedKeyData result;
        result = new TElXMLKeyInfoDerivedKeyData(aOwnStrings, aCryptoProviderManager, aCryptoProvider);
        return result;
    }

    /**
     * Receives the derived key bytes in derive and the IV in generateIV; Destroy frees whichever
     * object is held at that time.
     */
    protected TElSymmetricKeyMaterial FKey;
    /**
     * Freed in Destroy and in setKeyDerivationMethod; derive only accepts ConcatKDF or PBKDF2
     * instances.
     */
    protected TElXMLKeyInfoKeyDerivationMethod FKeyDerivationMethod;
    /**
     * All five string fields start as SBXMLDefs.EmptyXMLString in the argument-taking
     * constructors, and saveToXML omits any that are empty.
     */
    protected String FDerivedKeyName;
    protected String FMasterKeyName;
    protected String FRecipient;
    protected String FId;
    protected String FType;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field null, so derive throws the unsupported-method error and saveToXML fails
     * at the derivation method child until a method and key are set.
     */
    public TElXMLKeyInfoDerivedKeyData() {
        super();
    }

    public TElXMLKeyInfoDerivedKeyData(boolean aOwnStrings) {
        super(aOwnStrings);
        FKey = new TElSymmetricKeyMaterial(null);
        // ConcatKDF is the default, so derive works before any loadFromXML or
        // setKeyDerivationMethod call.
        FKeyDerivationMethod = new TElXMLKeyInfoConcatKDFDerivationMethod();
        FDerivedKeyName = SBXMLDefs.EmptyXMLString;
        FMasterKeyName = SBXMLDefs.EmptyXMLString;
        FRecipient = SBXMLDefs.EmptyXMLString;
        FId = SBXMLDefs.EmptyXMLString;
        FType = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLKeyInfoDerivedKeyData(boolean aOwnStrings,  TElCustomCryptoProviderManager aCryptoProviderManager,  TElCustomCryptoProvider aCryptoProvider) {
        super(aOwnStrings, aCryptoProviderManager, aCryptoProvider);
        // The key material gets the same provider manager and provider as this object.
        FKey = new TElSymmetricKeyMaterial(aCryptoProviderManager, aCryptoProvider);
        FKeyDerivationMethod = new TElXMLKeyInfoConcatKDFDerivationMethod();
        FDerivedKeyName = SBXMLDefs.EmptyXMLString;
        FMasterKeyName = SBXMLDefs.EmptyXMLString;
        FRecipient = SBXMLDefs.EmptyXMLString;
        FId = SBXMLDefs.EmptyXMLString;
        FType = SBXMLDefs.EmptyXMLString;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // freeAndNil takes a one-element array so it can clear the slot; copying tempObj0[0] back
        // stores that result in the field.
        Object[] tempObj0 = {FKey};
        SBUtils.freeAndNil(tempObj0);
        FKey = (TElSymmetricKeyMaterial) tempObj0[0];
        Object[] tempObj1 = {FKeyDerivationMethod};
        SBUtils.freeAndNil(tempObj1);
        FKeyDerivationMethod = (TElXMLKeyInfoKeyDerivationMethod) tempObj1[0];
        // Each string is passed through releaseString in a one-element array and the result is
        // copied back, the same pattern as the objects above.
        String[] tempVar0 = new String[1];
        ArrayHelper.initialize(tempVar0, 0);
        tempVar0[0] = FDerivedKeyName;
        SBUtils.releaseString(tempVar0);
        FDerivedKeyName = tempVar0[0];
        String[] tempVar1 = new String[1];
        ArrayHelper.initialize(tempVar1, 0);
        tempVar1[0] = FMasterKeyName;
        SBUtils.releaseString(tempVar1);
        FMasterKeyName = tempVar1[0];
        String[] tempVar2 = new String[1];
        ArrayHelper.initialize(tempVar2, 0);
        tempVar2[0] = FRecipient;
        SBUtils.releaseString(tempVar2);
        FRecipient = tempVar2[0];
        String[] tempVar3 = new String[1];
        ArrayHelper.initialize(tempVar3, 0);
        tempVar3[0] = FId;
        SBUtils.releaseString(tempVar3);
        FId = tempVar3[0];
        String[] tempVar4 = new String[1];
        ArrayHelper.initialize(tempVar4, 0);
        tempVar4[0] = FType;
        SBUtils.releaseString(tempVar4);
        FType = tempVar4[0];
        // The base class is torn down only after this class's own fields.
        super.Destroy();
    }

    public final void derive( byte[] aSharedInfo,  int aKeySize) {
        // instanceof also admits subclasses of the two methods; a null method fails both tests and
        // reaches the exception instead of a NullPointerException.
        if ((FKeyDerivationMethod instanceof TElXMLKeyInfoConcatKDFDerivationMethod) || (FKeyDerivationMethod instanceof TElXMLKeyInfoPBKDF2DerivationMethod)) {
            // The derived bytes replace any key already held by FKey; aKeySize and aSharedInfo
            // pass through unchanged.
            FKey.setKey(FKeyDerivationMethod.derive(aSharedInfo, aKeySize));
        } else {
            throw new EElXMLError(726042, "Specified key derivation method is not supported");
        }
    }

    public final void generateIV( int aSize) {
        // The IV comes from the key material itself and does not depend on derive.
        FKey.generateIV(aSize);
    }

    public String getAType() {
        return FType;
    }

    public String getDerivedKeyName() {
        return FDerivedKeyName;
    }

    public String getId() {
        return FId;
    }

    public TElSymmetricKeyMaterial getKey() {
        return FKey;
    }

    public TElXMLKeyInfoKeyDerivationMethod getKeyDerivationMethod() {
        return FKeyDerivationMethod;
    }

    public String getMasterKeyName() {
        return FMasterKeyName;
    }

    public String getRecipient() {
        return FRecipient;
    }

    @Override
    public void loadFromXML( TElXMLDOMNode aSourceNode) {
        TElXMLDOMNode node;
        if (aSourceNode == null) {
            throw new EElXMLError(725003, "No XML element available.");
        }

        // The namespace test passes if either the URI or the prefix matches, so an element
        // xenc11:DerivedKey bound to another URI is still accepted; the local name must be
        // DerivedKey.
        if (!(aSourceNode instanceof TElXMLDOMElement) || ((ArrayHelper.compare(aSourceNode.getLocalName(), "DerivedKey") != 0) || ((ArrayHelper.compare(aSourceNode.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#") != 0) && (ArrayHelper.compare(aSourceNode.getPrefix(), "xenc11") != 0)))) {
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "DerivedKey");
        }

        TElXMLDOMElement elem = (TElXMLDOMElement) (aSourceNode);
        // The three attributes are read on every load, replacing earlier values.
        FId = elem.getAttribStrings("Id");
        FType = elem.getAttribStrings("Type");
        FRecipient = elem.getAttribStrings("Recipient");
        node = aSourceNode.getFirstChild();
        while (node != null) {
            // only element nodes in the xenc11 namespace are processed
            if (node.getNodeType() == 1) {
                // Element children outside xenc11 are skipped, but an unknown local name inside it
                // throws.
                if ((ArrayHelper.compare(node.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#") == 0) || (ArrayHelper.compare(node.getPrefix(), "xenc11") == 0)) {
                    if (ArrayHelper.compare(node.getLocalName(), "KeyDerivationMethod") == 0) {
                        elem = (TElXMLDOMElement) (node);
                        String alg = elem.getAttribStrings("Algorithm");
                        TElXMLKeyInfoKeyDerivationMethod kdf = null;
                        // Only the exact ConcatKDF or pbkdf2 Algorithm URIs are accepted; any
                        // other value throws before FKeyDerivationMethod changes.
                        if (SBStrUtils.stringEquals(alg, "http://www.w3.org/2009/xmlenc11#ConcatKDF")) {
                            kdf = new TElXMLKeyInfoConcatKDFDerivationMethod();
                        } else if (SBStrUtils.stringEquals(alg, "http://www.w3.org/2009/xmlenc11#pbkdf2")) {
                            kdf = new TElXMLKeyInfoPBKDF2DerivationMethod();
                        } else

                            throw new EElXMLError(725009, "Invalid XML element.");

                        // A later KeyDerivationMethod child replaces an earlier one; the
                        // assignment is direct, so the previous method is not passed to freeAndNil
                        // as setKeyDerivationMethod does.
                        FKeyDerivationMethod = kdf;
                        FKeyDerivationMethod.loadFromXML(elem);
                    } else if (ArrayHelper.compare(node.getLocalName(), "DerivedKeyName") == 0) {
                        elem = (TElXMLDOMElement) (node);
                        // If the name element occurs more than once, the last text content wins;
                        // the same holds for MasterKeyName.
                        FDerivedKeyName = elem.getTextContent();
                    } else if (ArrayHelper.compare(node.getLocalName(), "MasterKeyName") == 0) {
                        elem = (TElXMLDOMElement) (node);
                        FMasterKeyName = elem.getTextContent();
                    } else

                        throw new EElXMLError(725009, "Invalid XML element.");
                }
            }

            // Text and comment children fall through to here without being checked.
            node = node.getNextSibling();
        }
    }

    @Override
    public TElXMLDOMNode saveToXML( TElXMLDOMDocument aDestDocument,  TElXMLCustomFormatter aFormatter) {
        TElXMLDOMNode result;
        TElXMLDOMElement elem;
        if (aDestDocument == null) {
            throw new EElXMLError(725002, "No XML document available.");
        }

        // The element gets the xenc11 URI, and addPrefixes then binds the xenc11 prefix on it so
        // loadFromXML accepts the output.
        result = aDestDocument.createElementNS("http://www.w3.org/2009/xmlenc11#", "DerivedKey");
        SBXMLUtils.addPrefixes(((TElXMLDOMElement) result), "xenc11", "http://www.w3.org/2009/xmlenc11#");
        // A null or zero-length value omits the attribute; Type and Recipient follow the same
        // rule.
        if ((FId== null ? 0 : FId.length()) > 0) {
            ((TElXMLDOMElement) result).setAttribute("Id", FId);
        }

        if ((FType== null ? 0 : FType.length()) > 0) {
            ((TElXMLDOMElement) result).setAttribute("Type", FType);
        }

        if ((FRecipient== null ? 0 : FRecipient.length()) > 0) {
            ((TElXMLDOMElement) result).setAttribute("Recipient", FRecipient);
        }

        // The derivation method child is always written and comes first, so children appear as
        // KeyDerivationMethod, DerivedKeyName, MasterKeyName.
        result.appendChild(FKeyDerivationMethod.saveToXML(aDestDocument, aFormatter));
        // stringIsEmpty decides here, unlike the length checks used for the attributes.
        if (!(SBStrUtils.stringIsEmpty(FDerivedKeyName))) {
            elem = aDestDocument.createElementNS("http://www.w3.org/2009/xmlenc11#", "DerivedKeyName");
            elem.setTextContent(FDerivedKeyName);
            result.appendChild(elem);
        }

        if (!(SBStrUtils.stringIsEmpty(FMasterKeyName))) {
            elem = aDestDocument.createElementNS("http://www.w3.org/2009/xmlenc11#", "MasterKeyName");
            elem.setTextContent(FMasterKeyName);
            result.appendChild(elem);
        }

        return result;
    }

    public void setAType( String Value) {
        FType = Value;
    }

    public void setDerivedKeyName( String Value) {
        FDerivedKeyName = Value;
    }

    public void setId( String Value) {
        FId = Value;
    }

    /**
     * The previous key material is replaced without being freed; Destroy frees only the object
     * held at that time.
     */
    public void setKey( TElSymmetricKeyMaterial Value) {
        FKey = Value;
    }

    public final void setKeyDerivationMethod( TElXMLKeyInfoKeyDerivationMethod Value) {
        // The old method is freed before the new one is stored, so this object owns only the
        // method passed in.
        if (FKeyDerivationMethod != null) {
            Object[] tempObj001 = {FKeyDerivationMethod};
            SBUtils.freeAndNil(tempObj001);
            FKeyDerivationMethod = (TElXMLKeyInfoKeyDerivationMethod) tempObj001[0];
        }

        FKeyDerivationMethod = Value;
    }

    public void setMasterKeyName( String Value) {
        FMasterKeyName = Value;
    }

    public void setRecipient( String Value) {
        FRecipient = Value;
    }

    /**
     * Typed invoker for the one-argument factory; MethodPointer performs the reflective call.
     */
    public static final class CreateBoolInvoker extends MethodPointer {

        public CreateBoolInvoker() {
            super();
        }

        public CreateBoolInvoker(Object pReceiver,  String pMethodName,  Class[] pParamTypes) {
            super(pReceiver, pMethodName, pParamTypes);
        }

        public CreateBoolInvoker(ClassTypeDescriptor pClass) {
            super(pClass);
        }

        public final TElXMLKeyInfoDerivedKeyData invoke( boolean aOwnStrings) {
            // The boolean is boxed into an Object array and the untyped result is cast back to
            // this class.
            return (TElXMLKeyInfoDerivedKeyData) invokeObjectFunc(new Object[]{aOwnStrings});
        }

    }

    /**
     * Typed invoker for the factory that also takes the crypto provider manager and provider.
     */
    public static final class CreateBoolProvidersInvoker extends MethodPointer {

        public CreateBoolProvidersInvoker() {
            super();
        }

        public CreateBoolProvidersInvoker(Object pReceiver,  String pMethodName,  Class[] pParamTypes) {
            super(pReceiver, pMethodName, pParamTypes);
        }

        public CreateBoolProvidersInvoker(ClassTypeDescriptor pClass) {
            super(pClass);
        }

        public final TElXMLKeyInfoDerivedKeyData invoke( boolean aOwnStrings,  TElCustomCryptoProviderManager aCryptoProviderManager,  TElCustomCryptoProvider aCryptoProvider) {
            // The three arguments go through in declaration order, matching the Class array built
            // in the second create.
            return (TElXMLKeyInfoDerivedKeyData) invokeObjectFunc(new Object[]{aOwnStrings, aCryptoProviderManager, aCryptoProvider});
        }

    }

}
