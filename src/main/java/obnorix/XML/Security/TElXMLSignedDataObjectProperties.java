/*
 * Models an XAdES-style SignedDataObjectProperties element that holds commitment type indications,
 * data object formats, two optional timestamp lists and an Id, and converts them to and from a DOM
 * element. The versioned constructors choose the timestamp list class from the version: 1 gives
 * TElXMLTimestampList, 2 gives the v1_2_2 list, and 3 or 4 give the generic list. Any other
 * version leaves both timestamp lists null, so clear, isEmpty and saveToXML check them before use.
 * loadFromXML fills the lists from child elements, saveToXML writes them back, and Destroy frees
 * the owned lists.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

// ============================= SignedDataObjectProperties element ===================================== //
public class TElXMLSignedDataObjectProperties extends TElXMLAdESElement {
    /**
     * Owned by this object and freed in Destroy; only the versioned constructors create it, and
     * the no-argument constructor leaves it null.
     */
    protected TElXMLCommitmentTypeIndicationList FCommitmentTypeIndications;
	protected TElXMLDataObjectFormatList FDataObjectFormats;
	/**
	 * Null when the version is outside 1..4, since no switch branch creates a list for those
	 * versions.
	 */
	protected TElXMLCustomTimestampList FAllDataObjectsTimestamps;
	protected TElXMLCustomTimestampList FIndividualDataObjectsTimestamps;
	/**
	 * Value of the Id attribute; a null or empty value means saveToXML writes no Id.
	 */
	protected String FID;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Uses the fixed element name SignedDataObjectProperties, with mapping off.
	 */
	public TElXMLSignedDataObjectProperties(short iVersion) {
		super(iVersion,"SignedDataObjectProperties",false);
        FCommitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
        FDataObjectFormats = new TElXMLDataObjectFormatList();
        // Versions below 1 skip the switch and keep null timestamp lists; for example iVersion 3
        // gives 3 - 1 = 2 and selects the generic lists.
        if (iVersion >= 0x0001) {
            switch (iVersion - 1) {
                case 0:
                    FAllDataObjectsTimestamps = new TElXMLTimestampList();
                    FIndividualDataObjectsTimestamps = new TElXMLTimestampList();
                    break;
				case 1:
					FAllDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
					FIndividualDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
					break;
                case 2:
                case 3:
                    FAllDataObjectsTimestamps = new TElXMLGenericTimestampList();
                    FIndividualDataObjectsTimestamps = new TElXMLGenericTimestampList();
                    break;
                default:
                    // other versions have no timestamp lists
			}
        }
		FID = SBXMLDefs.EmptyXMLString;
	}

	/**
	 * Same setup as the one-argument constructor, but with a caller-chosen element name.
	 */
	public TElXMLSignedDataObjectProperties(short iVersion, String aName) {
		super(iVersion, aName, false);
        FCommitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
        FDataObjectFormats = new TElXMLDataObjectFormatList();
        if (iVersion >= 0x0001) {
            switch (iVersion - 1) {
                case 0:
                    FAllDataObjectsTimestamps = new TElXMLTimestampList();
                    FIndividualDataObjectsTimestamps = new TElXMLTimestampList();
                    break;
                case 1:
                    FAllDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
                    FIndividualDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
                    break;
                case 2:
                case 3:
                    FAllDataObjectsTimestamps = new TElXMLGenericTimestampList();
                    FIndividualDataObjectsTimestamps = new TElXMLGenericTimestampList();
                    break;
                default:
                    // other versions have no timestamp lists
            }
        }
        FID = SBXMLDefs.EmptyXMLString;
	}

	/**
	 * Same setup again, with the name and the mapped flag passed through to the base class.
	 */
	public TElXMLSignedDataObjectProperties(short iVersion, String aName, boolean bMapped) {
		super(iVersion, aName, bMapped);
        FCommitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
        FDataObjectFormats = new TElXMLDataObjectFormatList();
        if (iVersion >= 0x0001) {
            switch (iVersion - 1) {
                case 0:
                    FAllDataObjectsTimestamps = new TElXMLTimestampList();
                    FIndividualDataObjectsTimestamps = new TElXMLTimestampList();
                    break;
                case 1:
                    FAllDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
                    FIndividualDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
                    break;
                case 2:
                case 3:
                    FAllDataObjectsTimestamps = new TElXMLGenericTimestampList();
                    FIndividualDataObjectsTimestamps = new TElXMLGenericTimestampList();
                    break;
                default:
                    // other versions have no timestamp lists
            }
        }
        FID = SBXMLDefs.EmptyXMLString;
	}

	/**
	 * Leaves every field unset; the lists are built only by the versioned constructors.
	 */
	public TElXMLSignedDataObjectProperties() {
        super();
    }

	public static void fpc_init_typed_consts_helper() {
	}

    @Override
	public void Destroy() {
		// Each field is wrapped in a one-element array so freeAndNil can write back through it,
		// and the array slot is then copied back into the field.
		Object[] oIndications = {FCommitmentTypeIndications};
		SBUtils.freeAndNil(oIndications);
		FCommitmentTypeIndications = (TElXMLCommitmentTypeIndicationList) oIndications[0];
		Object[] oFormats = {FDataObjectFormats};
		SBUtils.freeAndNil(oFormats);
		FDataObjectFormats = (TElXMLDataObjectFormatList) oFormats[0];
		Object[] oAllTimestamps = {FAllDataObjectsTimestamps};
		SBUtils.freeAndNil(oAllTimestamps);
		FAllDataObjectsTimestamps = (TElXMLCustomTimestampList) oAllTimestamps[0];
		Object[] oIndividualTimestamps = {FIndividualDataObjectsTimestamps};
		SBUtils.freeAndNil(oIndividualTimestamps);
		FIndividualDataObjectsTimestamps = (TElXMLCustomTimestampList) oIndividualTimestamps[0];
		String[] sID = new String[1];
		ArrayHelper.initStringArray(sID, 0);
		sID[0] = FID;
		SBUtils.releaseString(sID);
		FID = sID[0];
		// The base class is destroyed only after the owned lists and the Id have been released.
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement SourceObject) {
		// Copying from another element is not supported; every call throws.
		throw new EElXMLAdESError("Not implemented");
	}

	@Override
	public void clear() {
		// Resets the Id to empty and empties each list, keeping the list objects themselves; the
		// timestamp lists are null-checked because they may not exist for this version.
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		FCommitmentTypeIndications.clear();
		FDataObjectFormats.clear();
		if (FAllDataObjectsTimestamps != null) FAllDataObjectsTimestamps.clear();
		if (FIndividualDataObjectsTimestamps != null) FIndividualDataObjectsTimestamps.clear();
	}

	@Override
	public TElXMLAdESElement createInstance(short aVersion) {
		// Builds the new element with the default name and mapping off, whatever name this
		// instance has.
		return new TElXMLSignedDataObjectProperties(aVersion);
	}

	public TElXMLCustomTimestampList getAllDataObjectsTimestamps() {
		return FAllDataObjectsTimestamps;
	}

	public TElXMLCommitmentTypeIndicationList getCommitmentTypeIndications() {
		return FCommitmentTypeIndications;
	}

	public TElXMLDataObjectFormatList getDataObjectFormats() {
		return FDataObjectFormats;
	}

	public String getID() {
		return FID;
	}

	public TElXMLCustomTimestampList getIndividualDataObjectsTimestamps() {
		return FIndividualDataObjectsTimestamps;
	}

    @Override
	public boolean isEmpty() {
		// Returns true only when every list count is zero and the Id is null or empty; a missing
		// timestamp list counts as empty.
		return (FCommitmentTypeIndications.getCount() == 0) && ((FID == null) || FID.length() == 0) && (FDataObjectFormats.getCount() == 0) && ((FAllDataObjectsTimestamps == null) || (FAllDataObjectsTimestamps.getCount() == 0)) && ((FIndividualDataObjectsTimestamps == null) || (FIndividualDataObjectsTimestamps.getCount() == 0));
	}

    @Override
	public void loadFromXML(TElXMLDOMElement aElement) {
        TElXMLDOMNode p;
        String sLocalName;
        TElXMLCommitmentTypeIndication oIndication;
        TElXMLDataObjectFormat oFormat;

        super.loadFromXML(aElement);
        sLocalName = "";
		// For version 1 the Id attribute is ignored and the Id is cleared; every other version
		// reads it.
		if (FVersion != 0x0001) {
			FID = aElement.getAttribStrings("Id");
		} else {
			FID = "";
		}
		try {
			// Children are visited in document order, and only element nodes are handled, so text
			// and whitespace nodes are skipped.
			p = aElement.getFirstChild();
			while (p != null) {
				// 1 = element node
				if (p.getNodeType() == 1) {
					// The local name is lowercased, so tags match without regard to case or
					// namespace prefix.
					sLocalName = SBStrUtils.stringToLowerInvariant(p.getLocalName());
					if (sLocalName.equals("commitmenttypeindication")) {
						oIndication = new TElXMLCommitmentTypeIndication(FVersion);
						// If loading or adding fails, the new indication is freed and the error is
						// rethrown; items loaded from earlier siblings stay in the lists.
						try {
							oIndication.loadFromXML((TElXMLDOMElement)p);
							FCommitmentTypeIndications.add(oIndication);
						} catch (java.lang.Throwable t) {
							Object[] oIndicationRef = {oIndication};
							SBUtils.freeAndNil(oIndicationRef);
							oIndication = (TElXMLCommitmentTypeIndication) oIndicationRef[0];
							throw t;
						}
					} else if (sLocalName.equals("dataobjectformat")) {
						// Uses the same pattern as indications: the format is freed on failure and
						// the error is rethrown.
						oFormat = new TElXMLDataObjectFormat(FVersion);
                        try {
                            oFormat.loadFromXML((TElXMLDOMElement)p);
                            FDataObjectFormats.add(oFormat);
                        } catch (java.lang.Throwable t) {
                            Object[] oFormatRef = {oFormat};
                            SBUtils.freeAndNil(oFormatRef);
                            oFormat = (TElXMLDataObjectFormat) oFormatRef[0];
                            throw t;
                        }
					} else if (sLocalName.equals("alldataobjectstimestamp")) {
						// The list for this version is passed in with the tag name that
						// loadTimestamp receives.
						SBXMLAdES.loadTimestamp(FAllDataObjectsTimestamps, (TElXMLDOMElement)p, FVersion, "AllDataObjectsTimeStamp");
					} else if (sLocalName.equals("individualdataobjectstimestamp")) {
						SBXMLAdES.loadTimestamp(FIndividualDataObjectsTimestamps, (TElXMLDOMElement)p, FVersion, "IndividualDataObjectsTimeStamp");
					} else {
						// Any other child element stops the load with error code 725012 and the
						// node name.
						throw new EElXMLAdESError(725012, "Unexpected XML element: %s", p.getNodeName());
					}
				}
				p = p.getNextSibling();
			}
		} finally {
            // Releases the lowercased name even when the loop above throws.
            String[] sLocalNameRef = new String[1];
            ArrayHelper.initStringArray(sLocalNameRef, 0);
            sLocalNameRef[0] = sLocalName;
            SBUtils.releaseString(sLocalNameRef);
        }
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	static public TElXMLSignedDataObjectProperties create(Class context, short iVersion, String aName, boolean bMapped) {
		// An empty invoker receives a deep copy of an invoker bound to the context class, the
		// create__fpcvirtualclassmethod__ name and its parameter types, and is then called with
		// the constructor arguments.
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(context, "create__fpcvirtualclassmethod__",
			new Class<?>[] {Class.class, short.class, String.class, boolean.class})
			.fpcDeepCopy(invoker);
		return invoker.invoke(iVersion, aName, bMapped);
	}

	static public TElXMLSignedDataObjectProperties create__fpcvirtualclassmethod__(Class context, short iVersion, String aName, boolean bMapped) {
		// Always builds this class with the three-argument constructor, without using context.
		return new TElXMLSignedDataObjectProperties(iVersion, aName, bMapped);
	}

    @Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
		TElXMLDOMElement oRes;
        int i, cnt;

        // The base class creates the element, and the children are appended under it.
        oRes = super.saveToXML(aDocument, aFormatter);
		if (FID != null && FID.length() > 0) {
            oRes.setAttribStrings("Id", FID);
        }
        // cnt is the last index, and the do-while runs i from 0 to cnt; for a count of 2, cnt is 1
        // and i takes 0 then 1, while a count of 0 gives -1 and the loop is skipped.
        cnt = FDataObjectFormats.getCount() - 1;
		if (cnt >= 0) {
			i = -1;
			do {
				i++;
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, oRes, FDataObjectFormats.getDataObjectFormat(i), aDocument);
			} while (i != cnt);
		}
        // Indications are written after formats, whatever order they had in the loaded XML.
        cnt = FCommitmentTypeIndications.getCount() - 1;
		if (cnt >= 0) {
			i = -1;
			do {
				i++;
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, oRes, FCommitmentTypeIndications.getCommitmentTypeIndication(i), aDocument);
			} while (i != cnt);
		}
        if (FAllDataObjectsTimestamps != null) {
            cnt = FAllDataObjectsTimestamps.getCount() - 1;
		    if (cnt >= 0) {
			    i = -1;
			    do {
				    i++;
                    // FName on the stored timestamp is overwritten before the append, so it is
                    // written with this tag whatever name it had before.
                    FAllDataObjectsTimestamps.getTimestamp(i).FName = "AllDataObjectsTimeStamp";
				    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, oRes, FAllDataObjectsTimestamps.getTimestamp(i), aDocument);
			    } while (i != cnt);
		    }
        }
        if (FIndividualDataObjectsTimestamps != null) {
            cnt = FIndividualDataObjectsTimestamps.getCount() - 1;
		    if (cnt >= 0) {
			    i = -1;
			    do {
				    i++;
                    // As above, each individual timestamp is renamed before it is written.
                    FIndividualDataObjectsTimestamps.getTimestamp(i).FName = "IndividualDataObjectsTimeStamp";
				    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, oRes, FIndividualDataObjectsTimestamps.getTimestamp(i), aDocument);
			    } while (i != cnt);
		    }
        }
		return oRes;
	}

	/**
	 * Passing null or an empty string means saveToXML writes no Id attribute.
	 */
	public final void setID(String Value) {
		FID = Value;
	}

	// ---------------------- Virtual constructors ---------------------------------------

    static public final class CreateInvoker extends VirtualClassMethodInvoker {
        public final TElXMLSignedDataObjectProperties invoke(short winit_iVersion, String winit_aName, boolean winit_bMapped) {
            // Packs the three arguments into an Object array for invokeObjectFunc and casts the
            // result to this class.
            return (TElXMLSignedDataObjectProperties) this.invokeObjectFunc(new Object[]{winit_iVersion, winit_aName, winit_bMapped});
        }

        public CreateInvoker() {
            super();
        }

        public CreateInvoker(MethodRecord baseRecord) {
            super(baseRecord);
        }

        /**
         * Binds the invoker to the context, the method name and the parameter type list used to
         * look up the method.
         */
        public CreateInvoker(Object Context, String MethodName, Class<?>[] Types) {
            super(Context, MethodName, Types);
        }
    }
}
