/*
 * Holds the X.509 parts of an XML-DSig KeyInfo (issuer/serial pairs, subject names, subject key
 * identifiers, certificates and a CRL) and converts them to and from a ds:X509Data element.
 * loadFromXML clears the lists and refills them from the element's children, recording in a bit
 * mask which kinds it found. saveToXML writes only the kinds whose bit is set in that mask. update
 * rebuilds the issuer/serial, subject-name and SKI lists from the certificate or the certificate
 * storage, so it must run after either is set if the saved lists should match them. Certificates
 * sit in one field or, once there are several, in a storage; wherever both are set, the storage
 * wins.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoX509Data extends TElXMLKeyInfoAsymmetricData {
   
        /**
         * Bit mask of what saveToXML writes: 1 issuer serials, 2 SKIs, 4 subject names, 8
         * certificates, 16 CRL. A value of zero makes saveToXML return null.
         */
        protected short FIncludeDataParams;
        /**
         * Only stored and returned by this class.
         */
        protected boolean FIncludeKeyValue;
        /**
         * Holds TElXMLIssuerSerial items owned by this object; clearIssuerSerials frees each one.
         */
        protected ArrayList FIssuerSerials;
        /**
         * Holds TElRelativeDistinguishedName items, freed by clearSubjectRDNs.
         */
        protected ArrayList FSubjectRDNs;
        /**
         * Raw subject key identifier bytes, one entry per SKI.
         */
        protected TElByteArrayList FSKIs;
        /**
         * Decoded CRL bytes; an empty array means no CRL.
         */
        protected byte[] FCRLData;
        /**
         * Pushed into every issuer serial just before saveToXML appends it.
         */
        protected boolean FHexSerialNumber;
        /**
         * Single certificate; once loadFromXML meets a second certificate, this one moves into
         * FCertStorage.
         */
        protected TElX509Certificate FCertificate;
        protected TElCustomCertStorage FCertStorage;
        /**
         * Only reset to null in this class.
         */
        protected TElXMLKeyInfoData FGeneratedKeyValue;

        static {
            fpc_init_typed_consts_helper();
        }

        // Dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name.
        public static TElXMLKeyInfoX509Data create(Class cls, boolean AOwnResources) {
            // The method looked up by name is copied into an empty invoker, which then calls it
            // with the argument and casts the result to this type.
            CreateInvoker invoker = new CreateInvoker();
            new CreateInvoker(cls, "create__fpcvirtualclassmethod__",
                    new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
            return invoker.invoke(AOwnResources);
        }

        /**
         * Ignores cls and always builds this class.
         */
        public static TElXMLKeyInfoX509Data create__fpcvirtualclassmethod__(Class cls, boolean AOwnResources) {
            return new TElXMLKeyInfoX509Data(AOwnResources);
        }

        public TElXMLKeyInfoX509Data(boolean AOwnResources) {
            super(AOwnResources);
            // 13 is 1|4|8, so a fresh object writes issuer serials, subject names and
            // certificates, but no SKIs or CRL.
            FIncludeDataParams = 13;
            FIncludeKeyValue = true;
            FHexSerialNumber = false;
            FCertificate =  null;
            FCertStorage =  null;
            FGeneratedKeyValue = null;
            FIssuerSerials = new ArrayList();
            FSubjectRDNs = new ArrayList();
            FSKIs = new TElByteArrayList();
            // Empty rather than null, so getCRLData and the length check in saveToXML see zero
            // bytes.
            FCRLData = new byte[0];
        }

        public TElXMLKeyInfoX509Data(boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider) {
            super(AOwnResources, ACryptoProviderManager, ACryptoProvider);
            FIncludeDataParams = 13;
            FIncludeKeyValue = true;
            FHexSerialNumber = false;
            FCertificate =  null;
            FCertStorage =  null;
            FGeneratedKeyValue = null;
            FIssuerSerials = new ArrayList();
            FSubjectRDNs = new ArrayList();
            FSKIs = new TElByteArrayList();
            FCRLData = new byte[0];
        }

        /**
         * Sets up no fields: the lists stay null and the mask stays zero.
         */
        public TElXMLKeyInfoX509Data() {
        }

        // Dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name.
        public static TElXMLKeyInfoX509Data create(Class cls, boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider) {
            CreateWithProviderInvoker invoker = new CreateWithProviderInvoker();
            new CreateWithProviderInvoker(cls, "create__fpcvirtualclassmethod__",
                    new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class,
                    TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
            return invoker.invoke(AOwnResources, ACryptoProviderManager, ACryptoProvider);
        }

        public static TElXMLKeyInfoX509Data create__fpcvirtualclassmethod__(Class cls, boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider) {
            return new TElXMLKeyInfoX509Data(AOwnResources, ACryptoProviderManager, ACryptoProvider);
        }


	/**
	 * Empty; run once from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper() {
	}


        @Override
        public void Destroy() {
            // When resources are not owned, the certificate and storage references are only
            // dropped, not freed.
            if (!getOwnResources()) {
                FCertificate = null;
                FCertStorage = null;
            } else {
                // The one-slot array lets freeAndNil hand back the cleared reference, which is
                // then written into the field.
                Object[] certRef = {FCertificate};
                SBUtils.freeAndNil(certRef);
                FCertificate = (TElX509Certificate) certRef[0];
                Object[] storageRef = {FCertStorage};
                SBUtils.freeAndNil(storageRef);
                FCertStorage = (TElCustomCertStorage) storageRef[0];
            }

            // The list's items are freed first, then the list itself; the same order follows for
            // subject RDNs. SKIs are byte arrays, so that list is freed directly.
            clearIssuerSerials();
            Object[] serialsRef = {FIssuerSerials};
            SBUtils.freeAndNil(serialsRef);
            FIssuerSerials = (ArrayList) serialsRef[0];
            clearSubjectRDNs();
            Object[] rdnsRef = {FSubjectRDNs};
            SBUtils.freeAndNil(rdnsRef);
            FSubjectRDNs = (ArrayList) rdnsRef[0];
            Object[] skisRef = {FSKIs};
            SBUtils.freeAndNil(skisRef);
            FSKIs = (TElByteArrayList) skisRef[0];
            // The CRL buffer goes through a one-slot array so releaseArray can reset the field
            // through it.
            byte[][] crlRef = new byte[1][];
            ArrayHelper.initByteArrays(crlRef, 0);
            crlRef[0] = FCRLData;
            SBUtils.releaseArray(crlRef);
            FCRLData = crlRef[0];
            FGeneratedKeyValue = null;
            super.Destroy();
        }

        /**
         * Leaves the certificate, the storage and the mask as they are; only the derived lists,
         * the CRL and the generated key value are reset.
         */
        public final void clear() {
            clearIssuerSerials();
            clearSubjectRDNs();
            FSKIs.clear();
            FCRLData = new byte[0];
            FGeneratedKeyValue = null;
        }

        public final void clearIssuerSerials() {
            // Each item is freed and its slot nulled before the list is emptied.
            for (int i = 0; i <= FIssuerSerials.getCount() - 1; ++i) {
                ((TElXMLIssuerSerial) FIssuerSerials.getItem(i)).Free();
                FIssuerSerials.setItem(i, null);
            }
            FIssuerSerials.clear();
        }

        public final void clearSubjectRDNs() {
            for (int i = 0; i <= FSubjectRDNs.getCount() - 1; ++i) {
                ((TElRelativeDistinguishedName) FSubjectRDNs.getItem(i)).Free();
                FSubjectRDNs.setItem(i, null);
            }
            FSubjectRDNs.clear();
        }

        public byte[] getCRLData() {
            return FCRLData;
        }

        public TElCustomCertStorage getCertStorage() {
            return FCertStorage;
        }

        public TElX509Certificate getCertificate() {
            return FCertificate;
        }

        public TElXMLKeyInfoData getGeneratedKeyValue() {
            return FGeneratedKeyValue;
        }

        public boolean getHexSerialNumber() {
            return FHexSerialNumber;
        }

        public short getIncludeDataParams() {
            return FIncludeDataParams;
        }

        public boolean getIncludeKeyValue() {
            return FIncludeKeyValue;
        }

        public final TElRelativeDistinguishedName getIssuerRDN(int Index) {
            // Valid indexes run from 0 to count-1. With two issuer serials, index 2 or -1 throws.
            if ((Index < 0) || (getIssuerSerialCount() <= Index)) {
                throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
            }

            return (((TElXMLIssuerSerial) FIssuerSerials.getItem(Index))).getIssuerRDN();
        }

        public final int getIssuerSerialCount() {
            return FIssuerSerials.getCount();
        }

        public final byte[] getSKI(int Index) {
            // Same bounds rule as getIssuerRDN, against the SKI count.
            if ((Index < 0) || (getSKICount() <= Index)) {
                throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
            }

            return FSKIs.getItem(Index);
        }

        public final int getSKICount() {
            return FSKIs.getCount();
        }

        public final byte[] getSerialNumber(int Index) {
            // Checked against the issuer-serial count, because serial numbers live inside the same
            // entries as issuer names.
            if ((Index < 0) || (getIssuerSerialCount() <= Index)) {
                throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
            }

            return (((TElXMLIssuerSerial) FIssuerSerials.getItem(Index))).getSerialNumber();
        }

        public final TElRelativeDistinguishedName getSubjectRDN(int Index) {
            if ((Index < 0) || (getSubjectRDNCount() <= Index)) {
                throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
            }

            return (TElRelativeDistinguishedName) FSubjectRDNs.getItem(Index);
        }

        public final int getSubjectRDNCount() {
            return FSubjectRDNs.getCount();
        }

        @Override
        public void loadFromXML(TElXMLDOMNode AElem) {
            TElXMLIssuerSerial IssuerSerial;
            TElRelativeDistinguishedName SubjectRDN;
            byte[] ASKI = new byte[0];
            // clear runs before the checks, so a rejected element still leaves the lists empty.
            clear();
            if (AElem == null) {
                throw new EElXMLError(725003, "No XML element available.");
            }

            // The node must be a DOM element with local name X509Data and must be either in the
            // XML-DSig namespace or prefixed "ds".
            if ((!(AElem instanceof TElXMLDOMElement)) || (!AElem.getLocalName().equals("X509Data")) || (!(AElem.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || AElem.getPrefix().equals("ds")))) {
                throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "X509Data");
            }

            // The mask is rebuilt from what this element holds. For example, an X509IssuerSerial
            // child plus an X509Certificate child give 1|8 = 9.
            FIncludeDataParams = 0;

            try {
            TElXMLDOMNode localNode = AElem.getFirstChild();
            while ((localNode != null)) {
                // Node type 1 is a DOM element node. Text, comments and elements outside the
                // namespace (and without the ds prefix) are skipped.
                if ((localNode.getNodeType() == 1) && (localNode.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || localNode.getPrefix().equals("ds"))) {
                        if (localNode.getLocalName().equals("X509IssuerSerial")) {
                            IssuerSerial = new TElXMLIssuerSerial();
                            IssuerSerial.loadFromXML((TElXMLDOMElement)localNode);
                            // An entry is kept only if its issuer name has at least one entry or
                            // its serial is non-empty; otherwise it is freed and bit 1 is not set
                            // by it.
                            if ((((IssuerSerial.getIssuerRDN().getCount() > 0) || ((IssuerSerial.getSerialNumber() != null) && (IssuerSerial.getSerialNumber().length > 0))))) {
                                FIssuerSerials.add_2(IssuerSerial);
                                FIncludeDataParams |= 1;
                            } else {
                                SBUtils.freeAndNil(new Object[]{IssuerSerial});
                            }
                        } else if (localNode.getLocalName().equals("X509SubjectName")) {
                            SubjectRDN = new TElRelativeDistinguishedName();
                            // The element's text is trimmed and parsed into the RDN; a parse that
                            // yields no entries is discarded.
                            SBXMLSec.extractRDN(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)localNode)), SubjectRDN);
                            if ((SubjectRDN.getCount() > 0)) {
                                FSubjectRDNs.add_2(SubjectRDN);
                                FIncludeDataParams |= 4;
                            } else {
                                SBUtils.freeAndNil(new Object[]{SubjectRDN});
                            }
                        } else if (localNode.getLocalName().equals("X509SKI")) {
                            // The text is base64-decoded; an empty result adds nothing and leaves
                            // bit 2 alone.
                            ASKI = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)localNode));
                            if ((ASKI != null) && (ASKI.length > 0)) {
                                FSKIs.add(ASKI);
                                FIncludeDataParams |= 2;
                            }
                        } else if (!localNode.getLocalName().equals("X509Certificate")) {
                            if (localNode.getLocalName().equals("X509CRL")) {
                                // A later X509CRL replaces an earlier one. Bit 16 is set even when
                                // the decoded data is empty, but saveToXML then writes no CRL
                                // element.
                                FCRLData = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)localNode));
                                FIncludeDataParams |= 16;
                            }
                        } else {
                            // The certificate bytes are decoded into the same scratch buffer used
                            // for SKIs.
                            ASKI = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)localNode));
                            if ((ASKI != null) && (ASKI.length > 0)) {
                                TElX509Certificate cert = new TElX509Certificate(null);
                                cert.setCryptoProviderManager(FCryptoProviderManager);
                                try {
                                // If parsing throws, the new certificate is freed and the error
                                // propagates with bit 8 unset for it.
                                cert.loadFromBuffer(ASKI, 0, (ASKI != null) ? ASKI.length : 0);
                                FIncludeDataParams |= 8;
                                } catch (Throwable e) {
                                	SBUtils.freeAndNil(new Object[]{cert});
                                	throw e;
                                }
                                // After loading certificates from XML, this object owns them, so
                                // Destroy frees them.
                                FOwnResources = true;
                                // A single certificate is kept directly; further ones move everything into a storage.
                                if ((FCertificate == null)) {
                                    if ((FCertStorage == null)) {
                                        FCertificate = cert;
                                        }
                                    else {
                                        FCertStorage.add(cert, true);
                                        SBUtils.freeAndNil(new Object[]{cert});
                                    }
                                    }
                                else {
                                    // Trace: the first certificate lands in FCertificate. The
                                    // second creates a storage, moves the first one into it and
                                    // clears the field, then adds itself. A third finds
                                    // FCertificate null and the storage set, so it takes the
                                    // branch above.
                                    if ((FCertStorage == null)) {
                                        FCertStorage = new TElMemoryCertStorage(null);
                                        FCertStorage.setCryptoProviderManager(FCryptoProviderManager);
                                    }
                                    FCertStorage.add(FCertificate, true);
                                    Object[] certRef = {FCertificate};
                                    SBUtils.freeAndNil(certRef);
                                    FCertificate = (TElX509Certificate) certRef[0];
                                    // After cert is handed to the storage, the local instance is
                                    // freed.
                                    FCertStorage.add(cert, true);
                                    SBUtils.freeAndNil(new Object[]{cert});
                                }
                                }
                        }
                }

                // Advances to the next sibling, so only direct children are examined.
                localNode = localNode.getNextSibling();
            }
            }
            finally
            {
            	// Releases the last decoded buffer on both normal exit and error.
            	byte[][] skiRef = new byte[1][];
            	ArrayHelper.initByteArrays(skiRef, 0);
            	skiRef[0] = ASKI;
            	SBUtils.releaseArray(skiRef);
            }
        }

        @Override
        public TElXMLDOMNode saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter) {
            TElXMLDOMElement elem;
            TElXMLDOMElement elemSKI;
            TElXMLDOMElement elemSName;
            TElXMLDOMElement elemCert;
            byte[] cert = new byte[0];
            TElXMLDOMElement elemData;
            String strb64 = "";
            try {
                if (ADocument == null) {
                    throw new EElXMLError(725002, "No XML document available.");
                }

                // With a zero mask no element is created and null is returned.
                if ((FIncludeDataParams != 0)) {
                    elemData = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509Data");
                    try {
                        if ((getIncludeDataParams() & 1) > 0) {
                            int i = 0;
                            for (int stop = FIssuerSerials.getCount() - 1; i <= stop; ++i) {
                                (((TElXMLIssuerSerial) FIssuerSerials.getItem(i))).setHexSerialNumber(getHexSerialNumber());
                                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, elemData, (TElXMLIssuerSerial) FIssuerSerials.getItem(i), ADocument);
                            }
                        }

                        if ((getIncludeDataParams() & 2) > 0) {
                            int i = 0;
                            for (int stop = FSKIs.getCount() - 1; i <= stop; ++i) {
                                elemSKI = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509SKI");
                                // Each SKI is written as base64 text in its own X509SKI element,
                                // in list order.
                                strb64 = SBXMLUtils.convertToBase64String(FSKIs.getItem(i));
                                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, elemData, elemSKI, strb64, (short) 1);
                            }
                        }

                        if ((getIncludeDataParams() & 4) > 0) {
                            int i = 0;
                            for (int stop = FSubjectRDNs.getCount() - 1; i <= stop; ++i) {
                                elemSName = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509SubjectName");
                                // Subject names are written as RDN text produced by formatRDN.
                                strb64 = SBXMLSec.formatRDN((TElRelativeDistinguishedName) FSubjectRDNs.getItem(i));
                                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, elemData, elemSName, strb64, (short) 0);
                            }
                        }

                        if ((getIncludeDataParams() & 8) > 0) {
                            // With a storage set, every storage certificate is written and the
                            // single field is ignored; without one, the single certificate is
                            // written if present.
                            if (FCertStorage == null) {
                                if (FCertificate != null) {
                                    elemCert = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
                                    // The scratch buffer is sized to the certificate, then the
                                    // binary is copied in, so the base64 covers exactly
                                    // getCertificateSize bytes.
                                    cert = (byte[]) ArrayHelper.resizeArray(cert, new byte[getCertificate().getCertificateSize()], false, true);
                                    SBBufferUtils.sbMove(getCertificate().getCertificateBinary(), 0, cert, 0, getCertificate().getCertificateSize());
                                    strb64 = SBXMLUtils.convertToBase64String(cert);
                                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, elemData, elemCert, strb64, (short) 1);
                                }
                            }
                            else {
                                int j = 0;
                                for (int stop = FCertStorage.getCount() - 1; j <= stop; ++j) {
                                    elemCert = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
                                    // The buffer is resized for each certificate, since sizes
                                    // differ between storage entries.
                                    cert = (byte[]) ArrayHelper.resizeArray(cert, new byte[FCertStorage.getCertificate(j).getCertificateSize()], false, true);
                                    SBBufferUtils.sbMove(FCertStorage.getCertificate(j).getCertificateBinary(), 0, cert, 0, FCertStorage.getCertificate(j).getCertificateSize());
                                    strb64 = SBXMLUtils.convertToBase64String(cert);
                                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, elemData, elemCert, strb64, (short) 1);
                                }
                            }

                        }

                        if ((getIncludeDataParams() & 16) > 0) {
                            byte[] locCRLData = getCRLData();
                            // A null or empty CRL produces no element, even with bit 16 set.
                            if ((locCRLData != null) && (locCRLData.length > 0)) {
                                elem = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509CRL");
                                strb64 = SBXMLUtils.convertToBase64String(FCRLData);
                                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, elemData, elem, strb64, (short) 1);
                            }

                        }

                    } finally {
                        // The scratch certificate buffer and base64 string are released whether or
                        // not an append threw.
                        byte[][] certRef = new byte[1][];
                        ArrayHelper.initByteArrays(certRef, 0);
                        certRef[0] = cert;
                        SBUtils.releaseArray(certRef);
                        String[] strRef = new String[1];
                        ArrayHelper.initStrings(strRef, 0);
                        strRef[0] = strb64;
                        SBUtils.releaseString(strRef);
                    }
                } else {
                    elemData = null;
                }

                return elemData;
            } catch (Throwable e) {
            	// Any throwable passes through unchanged via rethrow.
            	throw rethrow(e);
            }
        }

        /**
         * Only stores the reference; call update to rebuild the issuer, subject and SKI lists from
         * it.
         */
        public void setCertStorage(TElCustomCertStorage Value) {
            FCertStorage = Value;
        }

        /**
         * Only stores the reference; the previous certificate is not freed here.
         */
        public void setCertificate(TElX509Certificate Value) {
            FCertificate = Value;
        }

        public void setHexSerialNumber(boolean Value) {
            FHexSerialNumber = Value;
        }

        /**
         * Takes the bit values listed for FIncludeDataParams, for example 1|2 to write only issuer
         * serials and SKIs.
         */
        public void setIncludeDataParams(short Value) {
            FIncludeDataParams = Value;
        }

        public void setIncludeKeyValue(boolean Value) {
            FIncludeKeyValue = Value;
        }

        public final void update() {
            TElXMLIssuerSerial issuerSerial;
            TElRelativeDistinguishedName nameRDN;
            // clear runs first, so the lists reflect only the current certificate or storage.
            clear();
            if (FCertStorage == null) {
                if (FCertificate != null) {
                    issuerSerial = new TElXMLIssuerSerial();
                    // The certificate's issuer name is assigned into the serial's own RDN, and the
                    // serial number is cloned.
                    issuerSerial.getIssuerRDN().assign(getCertificate().getIssuerRDN());
                    issuerSerial.setSerialNumber(SBBufferUtils.cloneArray(getCertificate().getSerialNumber()));
                    FIssuerSerials.add_2(issuerSerial);
                    nameRDN = new TElRelativeDistinguishedName();
                    nameRDN.assign(getCertificate().getSubjectRDN());
                    FSubjectRDNs.add_2(nameRDN);
                    // An SKI entry is added only when bit 2 of the included-extensions value is
                    // set; otherwise this certificate contributes no SKI.
                    if (((getCertificate().getExtensions().getIncluded() & 2) > 0)) {
                        FSKIs.add(getCertificate().getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                    }

                }

            }
            else {
                // With a storage, a set certificate must be one of its entries; otherwise this
                // throws after clear, leaving the lists empty.
                if ((FCertificate != null) && (FCertStorage.indexOf(FCertificate) < 0)) {
                    throw new EElXMLSecurityError(725762, "Signing Certificate not present in the Certificate Storage");
                }

                int i = 0;
                // One issuer serial and one subject name per storage certificate, in storage
                // order.
                for (int stop = FCertStorage.getCount() - 1; i <= stop; ++i) {
                    issuerSerial = new TElXMLIssuerSerial();
                    issuerSerial.getIssuerRDN().assign(FCertStorage.getCertificate(i).getIssuerRDN());
                    issuerSerial.setSerialNumber(SBBufferUtils.cloneArray(FCertStorage.getCertificate(i).getSerialNumber()));
                    FIssuerSerials.add_2(issuerSerial);
                    nameRDN = new TElRelativeDistinguishedName();
                    nameRDN.assign(FCertStorage.getCertificate(i).getSubjectRDN());
                    FSubjectRDNs.add_2(nameRDN);
                    if (((FCertStorage.getCertificate(i).getExtensions().getIncluded() & 2) > 0)) {
                        FSKIs.add(FCertStorage.getCertificate(i).getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                    }

                }
            }

        }

        // Rethrows any throwable unchanged without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

          /**
           * Used by the one-argument create to call the creator method with just the ownership
           * flag.
           */
          public static final class CreateInvoker extends VirtualClassMethodInvoker {

            public CreateInvoker(MethodRecord aMethodRecord) {
                super(aMethodRecord);
            }

            public CreateInvoker(Object aTarget, String aMethodName, Class[] aArgTypes) {
                super(aTarget, aMethodName, aArgTypes);
            }

            public CreateInvoker() {
            }

            public final TElXMLKeyInfoX509Data invoke(boolean AOwnResources) {
                // The flag is boxed into the argument array, and the result is cast back to this
                // type.
                return (TElXMLKeyInfoX509Data) invokeObjectFunc(new Object[]{AOwnResources});
            }
        }
        /**
         * Same pattern as CreateInvoker, carrying the crypto provider manager and provider as
         * well.
         */
        public static final class CreateWithProviderInvoker extends VirtualClassMethodInvoker {

            public CreateWithProviderInvoker(MethodRecord aMethodRecord) {
                super(aMethodRecord);
            }

            public CreateWithProviderInvoker(Object aTarget, String aMethodName, Class[] aArgTypes) {
                super(aTarget, aMethodName, aArgTypes);
            }

            public CreateWithProviderInvoker() {
            }

            public final TElXMLKeyInfoX509Data invoke(boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider) {
                // The arguments are passed in the order of the Class array given when the method
                // is looked up.
                return (TElXMLKeyInfoX509Data) invokeObjectFunc(new Object[]{AOwnResources, ACryptoProviderManager, ACryptoProvider});
            }
        }
}
