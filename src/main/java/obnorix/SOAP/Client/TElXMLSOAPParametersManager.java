/*
 * Keeps a registry of parameter classes. Each entry is a name, a namespace URI and a class, stored
 * at the same index in three parallel lists. The constructor registers eight built-in parameter
 * classes with empty name and namespace. add appends entries, removeAt and clearParams remove
 * them, and the indexed getters read one back. Each method that changes the lists applies the same
 * step to all three, so that an index refers to the same entry in each.
 */
package obnorix.SOAP.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.SBXMLDefs;

public class TElXMLSOAPParametersManager extends DestructibleObject {
    TElStringList FParamNames = new TElStringList();
    TElStringList FParamNamespaceURIs = new TElStringList();
    ArrayList FParamClasses = new ArrayList();

    public TElXMLSOAPParametersManager() {
        // The lists keep registration order: the compound class comes first and the base64 binary
        // class last, each with an empty name and namespace.
        this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPCompoundParameter.class);
        this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPStringParameter.class);
        this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPBooleanParameter.class);
        this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPDoubleParameter.class);
        this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPInt64Parameter.class);
        this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPIntegerParameter.class);
        this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPDateTimeParameter.class);
        this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPBase64BinaryParameter.class);
    }

    @Override
    public void Destroy() {
        // Entries are cleared before the lists are freed, and each freeAndNil result is stored
        // back into its field.
        this.clearParams();
        Object[] ParamClassesRef = {this.FParamClasses};
        SBUtils.freeAndNil(ParamClassesRef);
        this.FParamClasses = (ArrayList) ParamClassesRef[0];
        Object[] ParamNamespaceURIsRef = {this.FParamNamespaceURIs};
        SBUtils.freeAndNil(ParamNamespaceURIsRef);
        this.FParamNamespaceURIs = (TElStringList) ParamNamespaceURIsRef[0];
        Object[] ParamNamesRef = {this.FParamNames};
        SBUtils.freeAndNil(ParamNamesRef);
        this.FParamNames = (TElStringList) ParamNamesRef[0];
        super.Destroy();
    }

    public final void add(Class<? extends TElXMLSOAPCustomParameter> lAParamClass) {
        // A null class is ignored; any other class is registered with an empty name and namespace.
        if (lAParamClass != null) {
            this.add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, lAParamClass);
        }

    }

    public final void add(String lAParamName, String lAParamNamespaceURI, Class<? extends TElXMLSOAPCustomParameter> lAParamClass) {
        // A null class adds nothing to any list, which keeps the three lists the same length.
        if (lAParamClass != null) {
            this.FParamNames.add(lAParamName);
            this.FParamNamespaceURIs.add(lAParamNamespaceURI);
            this.FParamClasses.add(lAParamClass);
        }

    }

    public final void clearParams() {
        this.FParamNames.clear();
        this.FParamNamespaceURIs.clear();
        this.FParamClasses.clear();
    }

    public final int getCount() {
        return this.FParamClasses.getCount();
    }

    public final Class getParamClass(int aIndex) {
        // Valid indices run from 0 to getCount() minus one. With only the eight built-in entries,
        // index 8 throws EElXMLSOAPParameterError with 8 in the message.
        if (aIndex >= 0 && this.FParamClasses.getCount() > aIndex) {
            return (Class) this.FParamClasses.getItem(aIndex);
        } else {
            throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", new Object[]{aIndex});
        }
    }

    public final Class getParamClasses(int Index) {
        return this.getParamClass(Index);
    }

    public final String getParamName(int aIndex) {
        if (aIndex >= 0 && this.FParamNames.getCount() > aIndex) {
            return this.FParamNames.getString(aIndex);
        } else {
            throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", new Object[]{aIndex});
        }
    }

    public final String getParamNames(int Index) {
        return this.getParamName(Index);
    }

    public final String getParamNamespaceURI(int aIndex) {
        if (aIndex >= 0 && this.FParamNamespaceURIs.getCount() > aIndex) {
            return this.FParamNamespaceURIs.getString(aIndex);
        } else {
            throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", new Object[]{aIndex});
        }
    }

    public final String getParamNamespaceURIs(int Index) {
        return this.getParamNamespaceURI(Index);
    }

    public final void removeAt(int lAIndex) {
        // A negative index is ignored; any other index is removed from all three lists in the same
        // order that add fills them.
        if (lAIndex >= 0) {
            this.FParamNames.removeAt(lAIndex);
            this.FParamNamespaceURIs.removeAt(lAIndex);
            this.FParamClasses.removeAt(lAIndex);
        }

    }

    static {
        initTypedConstants();
    }

    public static void initTypedConstants() {
    }
}
