/*
 * Models a vCard-style directory tree in which each node has a name, a parent link, owned child
 * sections and properties grouped by name. It reads and writes the line format delimited by BEGIN:
 * and END:. Loading unfolds continuation lines, splits each line at the first colon and fills
 * nodes and properties. The header/footer and version checks are hooks whose base versions return
 * false, so only subclasses that override them can load anything. Saving walks the tree
 * recursively, filtered by Include entries that match the "C:" section paths from getFullPath and
 * the "P:" property paths from getPropertyNamesEx. The file and string variants all go through
 * loadFromStream and saveToStream.
 */
package obnorix.DAVCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDirInfo extends TSBBaseObject {
    /**
     * Returns true as soon as any Include entry starts with path, and false when none does or the
     * list is empty. save passes "P:<section path>/", so a true result means some property of that
     * section is listed on its own. The do-while body runs exactly once.
     */
    public static final boolean hasChildren(SaveContext ctx, String path, TElStringList includeList) {
        boolean result = true;
        do {
            for (int fpcloop = 0, loopto = includeList.getCount() - 1, i = fpcloop; i <= loopto; i++) {
                if (SBStrUtils.stringStartsWith(includeList.getString(i), path))
                    return result;
            }
            result = false;
        } while (!(true));
        return result;
    }

    /**
     * Resolves create__fpcvirtualclassmethod__ on AClass by name and argument types and invokes
     * it. A subclass that declares its own static method of that name therefore decides what gets
     * built.
     */
    public static TElDirInfo create(Class AClass) {
        CreateDirInfoMethod func = new CreateDirInfoMethod();
        new CreateDirInfoMethod(AClass,
                "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).fpcDeepCopy(func);
        return func.invoke();

    }

    public static TElDirInfo create__fpcvirtualclassmethod__(Class AClass)  {
        return new TElDirInfo();
    }


    /**
     * Child sections owned by this node. Destroy frees each one, but removeSection only drops the
     * reference.
     */
    protected ArrayList FChildren;
    /**
     * Maps each property name to a TElDirInfoPropertiesList holding every value stored under that
     * name.
     */
    protected TElDictionary FMap;
    /**
     * Path filter read by save: "C:..." entries select sections and "P:.../NAME" entries select
     * properties. An empty list writes everything.
     */
    protected TElStringList FInclude;
    protected String FName;
    protected TElDirInfo FParent;
    /**
     * Defaults to true, which lets save add a UID when none is set.
     */
    protected boolean FGenerateUID;

    public TElDirInfo() {
        this.FChildren = new ArrayList();
        this.FMap = new TElDictionary();
        this.FInclude = new TElStringList();
        this.FName = SBStrUtils.EmptyString;
        this.FParent = null;
        this.FGenerateUID = true;
    }

    /**
     * Frees every child first, while FChildren still holds the references; each child's Destroy
     * recurses into its own subtree. Only then are the lists and the map freed.
     */
    @Override
    public void Destroy() {
        Object[] parentObject;
        Object[] childrenObject;
        Object[] mapObject;

        for (int fpcloop = 0, loopto = FChildren.getCount() - 1, i = fpcloop; i <= loopto; i++) {
            ((TElDirInfo) FChildren.getItem(i)).Free();
        }
        parentObject = new Object[]{this.FInclude};
        SBUtils.freeAndNil(parentObject);
        this.FInclude = (TElStringList) parentObject[0];
        childrenObject = new Object[]{FChildren};
        SBUtils.freeAndNil(childrenObject);
        FChildren = (ArrayList) childrenObject[0];
        mapObject = new Object[]{FMap};
        SBUtils.freeAndNil(mapObject);
        FMap = (TElDictionary) mapObject[0];
        super.Destroy();

    }

    /**
     * A repeated name does not replace the earlier value; it appends to the same list. For
     * example, two TEL properties give one list with two entries.
     */
    public final void addProperty(TElDirInfoProperty AProperty) {
        TElDirInfoPropertiesList I;

        I = (TElDirInfoPropertiesList) FMap.getItem(AProperty.getName());
        if (I == null) {
            I = new TElDirInfoPropertiesList();
            I.add(AProperty);
            FMap.add(AProperty.getName(), I);
        } else {
            I.add(AProperty);
        }

    }

    /**
     * Creates the child with its parent link already set, so its getFullPathEx includes this
     * node's path.
     */
    public final TElDirInfo addSection(String AName) {
        TElDirInfo result;
        result = new TElDirInfo();
        result.setName(AName);
        result.setParent(this);
        FChildren.add_2(result);
        return result;

    }

    /**
     * Appends Section as given without touching its parent link, so its paths follow whatever
     * parent it already has.
     */
    public final void addSection(TElDirInfo Section) {

        FChildren.add_2(Section);

    }

    /**
     * Hook that receives the first and last stream lines. Returning false makes loadFromStream
     * throw error 2.
     */
    public boolean doCheckHeaderAndFooter(String AHeader, String AFooter) {
        return false;
    }

    /**
     * Hook that receives the single VERSION value of the root. Returning false makes
     * loadFromStream throw error 1.
     */
    public boolean doCheckVersion(String VersionText) {
        return false;
    }

    /**
     * Prefixes the slash path with "C:"; for example, a section X under root VCARD gives
     * "C:/VCARD/X". This is the form save looks up in Include.
     */
    public final String getFullPath() {
        String result;
        String[] fpcTmpStr = new String[1];
        result = "";

        fpcTmpStr[0] = result;
        ArrayHelper.concat(fpcTmpStr, "C:", getFullPathEx());
        result = fpcTmpStr[0];
        return result;

    }

    /**
     * Walks parent links up to the root, prepending "/"+name at each step. Nameless nodes add
     * nothing. Example: root VCARD with child X gives "/VCARD/X", and a lone nameless node gives
     * an empty string.
     */
    public final String getFullPathEx() {
        String result;
        TElDirInfo CurrentSection;
        String[] fpcTmpStr = new String[1];

        result = SBStrUtils.EmptyString;
        CurrentSection = this;
        while (CurrentSection != null) {

            {
                if ((CurrentSection.getName() == null ? 0 : CurrentSection.getName().length()) > 0) {

                    fpcTmpStr[0] = result;
                    ArrayHelper.concatArray(fpcTmpStr, new String[]{"/", CurrentSection.getName(), result});
                    result = fpcTmpStr[0];
                }
            }
            CurrentSection = CurrentSection.getParent();
        }

        return result;

    }

    public boolean getGenerateUID() {
        return FGenerateUID;
    }

    public TElStringList getInclude() {
        return FInclude;
    }

    public String getName() {
        return FName;
    }

    public TElDirInfo getParent() {
        return FParent;
    }

    public final TElDirInfoPropertiesList getProperty(String AName) {
        return (TElDirInfoPropertiesList) FMap.getItem(AName);

    }

    public final int getPropertyCount() {
        return FMap.getCount();

    }

    /**
     * Lists the dictionary keys in index order; getPropertyNamesEx returns the same order, so save
     * can use index J in both arrays.
     */
    public final String[] getPropertyNames() {
        String[] result;
        result = new String[0];

        result = (String[]) ArrayHelper.resize(result, new String[FMap.getCount()], false, true);
        for (int fpcloop = 0, loopto = FMap.getCount() - 1, i = fpcloop; i <= loopto; i++)
            result[i] = FMap.getStringKeys(i);
        return result;
    }

    /**
     * Builds each entry as "P:"+path+"/"+name; for example, TEL in section X under VCARD becomes
     * "P:/VCARD/X/TEL".
     */
    public final String[] getPropertyNamesEx() {
        String[] result;

        String ThisPath;
        String[] fpcTmpStr = new String[1];
        result = new String[0];

        result = (String[]) ArrayHelper.resize(result, new String[FMap.getCount()], false, true);
        ThisPath = getFullPathEx();
        for (int fpcloop = 0, loopto = FMap.getCount() - 1, i = fpcloop; i <= loopto; i++) {

            fpcTmpStr[0] = result[i];
            ArrayHelper.concatArray(fpcTmpStr, new String[]{"P:", ThisPath, "/", FMap.getStringKeys(i)});
            result[i] = fpcTmpStr[0];
        }
        fpcTmpStr[0] = ThisPath;
        SBUtils.releaseString(fpcTmpStr);
        return result;
    }

    /**
     * Returns a value only when the name's list is single. A missing name and a name with several
     * values both give the empty string.
     */
    public final String getPropertyValue(String APropertyName) {
        String result;
        TElDirInfoPropertiesList PropList;

        PropList = getProperty(APropertyName);
        if ((PropList != null) && (PropList.getIsSingle())) {
            result = PropList.getSingleProperty().getValue();
        } else {
            result = SBStrUtils.EmptyString;
        }
        return result;

    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public final TElDirInfo getSection(int Index) {
        TElDirInfo result;

        if ((Index < 0) || (FChildren.getCount() <= Index)) {
            result = null;
        } else {
            result = (TElDirInfo) FChildren.getItem(Index);
        }
        return result;

    }

    public final int getSectionCount() {
        return FChildren.getCount();

    }

    /**
     * With no list for the name, only index 0 is allowed and a new list is created; any other
     * index throws error 3. An existing list delegates the position to its insert.
     */
    public final void insertProperty(int Index,
                                     TElDirInfoProperty AProperty) {
        TElDirInfoPropertiesList I;

        I = (TElDirInfoPropertiesList) FMap.getItem(AProperty.getName());
        if (I == null) {
            if (Index != 0) {
                throw new EElVCardCalError(3, "Can not insert an item to empty list");
            }
            I = new TElDirInfoPropertiesList();
            I.add(AProperty);
            FMap.add(AProperty.getName(), I);
        } else {
            I.insert(Index, AProperty);
        }

    }

    /**
     * Opens the file with mode 66 and frees the stream in finally, even when parsing throws.
     */
    public final void loadFromFile(String FileName) {
        TElFileStream S;

        S = new TElFileStream(FileName, 66);
        try {
            loadFromStream(S);
        } finally {

            Object[] sObject = new Object[]{S};
            SBUtils.freeAndNil(sObject);
            S = (TElFileStream) sObject[0];

        }

    }

    /**
     * Needs at least two lines, accepted by doCheckHeaderAndFooter, before parsing begins. Each
     * line must split into exactly two tokens, and the root must end up with exactly one VERSION
     * value that doCheckVersion accepts. Any failure throws EElVCardCalError, and the temporary
     * line list is freed either way.
     */
    public final void loadFromStream(TElStream S) {
        String Text;
        String[] Tokens;
        String[] Names;
        String[] Values;
        String[] fpcTmpStr = new String[1];

        TElStringList ST;
        int I;
        TElDirInfoProperty Property;
        TElDirInfoAttribute Attribute;
        TElDirInfoPropertiesList VersionList;
        int J;
        boolean First;
        TElDirInfo Current;
        TElDirInfo CurrentParent;

        Tokens = new String[0];
        Names = new String[0];
        Values = new String[0];

        ST = new TElStringList();
        try {
            ST.loadFromStream(S);
            if ((ST.getCount() < 2)
                    || (!doCheckHeaderAndFooter(ST.getString(0), ST.getString(ST.getCount() - 1)))) {
                throw new EElVCardCalError(2, "Wrong vCard format");
            }

            Current = null;
            I = 0;
            First = true;
            CurrentParent = null;
            while (I <= ST.getCount() - 1) {
                Text = ST.getString(I);

                // lines starting with a space continue the previous line
                J = I + 1;
                while ((J <= ST.getCount() - 1)
                        && ((ST.getString(J) == null ? 0 : ST.getString(J).length()) > 0)
                        && (ST.getString(J).charAt(0) == ' ')) {
                    fpcTmpStr[0] = Text;
                    ArrayHelper.concat(fpcTmpStr, Text, SBStrUtils.stringSubstring(ST.getString(J), 2));
                    Text = fpcTmpStr[0];
                    J = J + 1;
                }
                I = J - 1;
                // Text with no colon gives an empty array and is rejected; a value containing more
                // colons still gives two tokens, because only the first colon splits.
                Tokens = split(Text);
                if (((Tokens != null ? Tokens.length : 0)) != 2) {
                    throw new EElVCardCalError(2, "Wrong vCard format");
                }

                // The first BEGIN names this object and makes it Current. Every later BEGIN adds a
                // new section directly to this object's children and makes that section Current.
                if ((SBStrUtils.stringEquals(Tokens[0], "BEGIN"))) {
                    if (!First) {
                        Current = new TElDirInfo();
                        Current.setParent(this);
                        Current.setName(Tokens[1]);
                        FChildren.add_2(Current);
                        CurrentParent = this;
                    } else {
                        setParent(null);
                        setName(Tokens[1]);
                        CurrentParent = null;
                        Current = this;
                        First = false;
                    }
                } else if ((SBStrUtils.stringEquals(Tokens[0], "END"))) {
                    if (CurrentParent == null) {
                        Current = CurrentParent;
                    } else {
                        Current = CurrentParent;
                        CurrentParent = CurrentParent.getParent();
                    }
                } else {
                    // Example: "TEL;TYPE=home:123" gives value "123", name "TEL" and one attribute
                    // TYPE=home. An attribute piece without exactly one "=" split into two parts
                    // throws error 2.
                    Property = new TElDirInfoProperty();
                    try {
                        Property.setValue(Tokens[1]);

                        // A name whose semicolon index is 1 or less (no semicolon, or one at the
                        // start) is kept whole as the property name.
                        if (SBStrUtils.stringIndexOf(Tokens[0], ';') <= 1) {
                            Property.setName(Tokens[0]);
                        } else {
                            Names = SBStrUtils.stringSplit(Tokens[0], ';');
                            Property.setName(Names[0]);
                            for (int fpcloop = 0, loopto = (Names != null ? Names.length : 0) - 1, K = fpcloop + 1; K <= loopto; K++) {
                                Values = SBStrUtils.stringSplit(Names[K], '=');

                                if (((Values != null ? Values.length : 0)) != 2) {
                                    throw new EElVCardCalError(2, "Wrong vCard format");
                                }
                                Attribute = new TElDirInfoAttribute();
                                Attribute.setName(Values[0]);
                                Attribute.setValue(Values[1]);
                                Property.addAttribute(Attribute);

                            }
                        }
                        Current.addProperty(Property);
                    } catch (Throwable e) {

                        Object[] propertyObject = new Object[]{Property};
                        SBUtils.freeAndNil(propertyObject);
                        Property = (TElDirInfoProperty) propertyObject[0];
                        throw e;

                    }
                }

                I = I + 1;
            }

            // The check reads only this root's properties, so a VERSION line inside a child
            // section does not count.
            VersionList = getProperty("VERSION");
            if ((VersionList == null)
                    || (VersionList.getSubPropertyCount() != 1)
                    || (!doCheckVersion(VersionList.getSubProperty(0).getValue()))) {
                throw new EElVCardCalError(1, "Wrong vCard version");
            }

        } finally {

            Object[] sTObject = new Object[]{ST};
            SBUtils.freeAndNil(sTObject);
            ST = (TElStringList) sTObject[0];

        }

    }

    /**
     * Encodes the text as UTF-8 into a memory stream and rewinds it to position 0; without the
     * rewind, loadFromStream would start reading at the end.
     */
    public final void loadFromString(String S) {
        TElMemoryStream Stream;
        byte[] Bytes;

        Stream = new TElMemoryStream();
        try {
            Bytes = SBStrUtils.strToUTF8(S);
            Stream.write(Bytes, 0, (Bytes != null ? Bytes.length : 0));
            Stream.setPosition(0);
            byte[][] bytesObject = new byte[][]{Bytes};
            SBUtils.releaseArray(bytesObject);
            loadFromStream(Stream);
        } finally {

            Object[] streamObject = new Object[]{Stream};
            SBUtils.freeAndNil(streamObject);
            Stream = (TElMemoryStream) streamObject[0];

        }

    }

    /**
     * Drops every existing value under the name, so the property ends up with only AProperty.
     */
    public final void removeAndAddProperty(TElDirInfoProperty AProperty) {

        removeProperty(AProperty.getName());
        addProperty(AProperty);

    }

    public final void removeProperty(String AName) {

        FMap.remove(AName);

    }

    public final void removeSection(int Index) {

        if ((Index < 0) || (FChildren.getCount() <= Index)) {
            return;
        }
        FChildren.removeAt(Index);

    }

    /**
     * Appends the BEGIN line, the selected properties, the selected child sections recursively and
     * the END line of Current to ST. It uses this object's Include list at every depth.
     */
    public final void save(TElDirInfo Current, TElStringList ST) {
        String[] FNames;
        String[] FNamesEx;
        boolean ShouldIncludeProperty;
        String EffectivePath;
        String T;
        String CurrentPath;
        TElDirInfoPropertiesList PropList;
        TSBDumperDetailLevel OldDumpLevel;
        String[] fpcTmpStr = new String[1];

        SaveContext ctx = new SaveContext();
        FNames = new String[0];
        FNamesEx = new String[0];

        // DUMPER_CODE_BEGIN

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            // Writes debug trace lines about Current only when a dumper exists and its level
            // ordinal is nonzero.
            OldDumpLevel = TSBDumperDetailLevel.ddlDebug;
            fpcTmpStr[0] = "";
            ArrayHelper.concat(fpcTmpStr, "Di Name: ", Current.getName());
            T = fpcTmpStr[0];
            SBDumper.Dumper.writeString(OldDumpLevel, "DAVCommon", "SBVCard", "TElDirInfo", "Save", T);
            fpcTmpStr[0] = "";
            ArrayHelper.concat(fpcTmpStr, "Di FullPath: ", Current.getFullPath());
            T = fpcTmpStr[0];
            SBDumper.Dumper.writeString(OldDumpLevel, "DAVCommon", "SBVCard", "TElDirInfo", "Save", T);
            fpcTmpStr[0] = "";
            ArrayHelper.concat(fpcTmpStr, "Di FullPathEx: ", Current.getFullPathEx());
            T = fpcTmpStr[0];
            SBDumper.Dumper.writeString(OldDumpLevel, "DAVCommon", "SBVCard", "TElDirInfo", "Save", T);
            fpcTmpStr[0] = "";
            ArrayHelper.concat(fpcTmpStr, "Di PropertyCount: ", SBStrUtils.intToStr(Current.getPropertyCount()));
            T = fpcTmpStr[0];
            SBDumper.Dumper.writeString(OldDumpLevel, "DAVCommon", "SBVCard", "TElDirInfo", "Save", T);
            fpcTmpStr[0] = "";
            ArrayHelper.concat(fpcTmpStr, "Di SectionCount: ", SBStrUtils.intToStr(Current.getSectionCount()));
            T = fpcTmpStr[0];
            SBDumper.Dumper.writeString(OldDumpLevel, "DAVCommon", "SBVCard", "TElDirInfo", "Save", T);
        }

        // DUMPER_CODE_END

        if ((FGenerateUID) && (SBStrUtils.stringEquals(getPropertyValue("UID"), SBStrUtils.EmptyString))) {
            // Reads and sets the UID of this object, not of Current, so at each recursion level
            // only this object's UID is generated when missing.
            setPropertyValue("UID", SBUtils.generateGUID());
        }

        fpcTmpStr[0] = "";
        ArrayHelper.concat(fpcTmpStr, "BEGIN:", Current.getName());
        T = fpcTmpStr[0];
        ST.add(T);
        FNames = Current.getPropertyNames();
        FNamesEx = Current.getPropertyNamesEx();
        EffectivePath = Current.getFullPath();

        fpcTmpStr[0] = "";
        ArrayHelper.concatArray(fpcTmpStr, new String[]{"P:", Current.getFullPathEx(), "/"});
        CurrentPath = fpcTmpStr[0];
        // Writes all properties of Current when its "C:" path is listed and no Include entry
        // targets one of its properties. For example, Include {"C:/VCARD"} writes all root
        // properties, but adding "P:/VCARD/TEL" limits the output to TEL.
        ShouldIncludeProperty = (FInclude.indexOf(EffectivePath) >= 0) && (!hasChildren(ctx, CurrentPath, FInclude));
        for (int fpcloop = 0, loopto = (FNames != null ? FNames.length : 0) - 1, J = fpcloop; J <= loopto; J++) {

            if (FInclude.getCount() == 0
                    || FInclude.indexOf(FNamesEx[J])
                    >= 0
                    || ShouldIncludeProperty) {

                // Writes each value stored under the name as its full name (which may carry
                // attributes), a colon and the value.
                PropList = Current.getProperty(FNames[J]);
                for (int fpcloop2 = 0, loopto2 = PropList.getSubPropertyCount() - 1, K = fpcloop2; K <= loopto2; K++) {

                    fpcTmpStr[0] = "";
                    ArrayHelper.concatArray(fpcTmpStr, new String[]{PropList.getSubProperty(K).getFullName(), ":", PropList.getSubProperty(K).getValue()});
                    T = fpcTmpStr[0];
                    ST.add(T);
                }
            }
        }

        // With a non-empty Include, a child section and its whole subtree are skipped unless the
        // section's own "C:" path is listed.
        for (int fpcloop = 0, loopto = Current.getSectionCount() - 1, I = fpcloop; I <= loopto; I++) {
            EffectivePath = Current.getSection(I).getFullPath();
            if ((FInclude.getCount() == 0)
                    || (FInclude.indexOf(EffectivePath) >= 0)) {
                save(Current.getSection(I), ST);
            }
        }

        fpcTmpStr[0] = "";
        ArrayHelper.concat(fpcTmpStr, "END:", Current.getName());
        T = fpcTmpStr[0];
        ST.add(T);

    }

    /**
     * Opens the file with mode 65 and frees the stream in finally, even when saving throws.
     */
    public final void saveToFile(String FileName) {
        TElFileStream S;

        S = new TElFileStream(FileName, 65);
        try {
            saveToStream(S);
        } finally {

            Object[] sObject = new Object[]{S};
            SBUtils.freeAndNil(sObject);
            S = (TElFileStream) sObject[0];

        }

    }

    /**
     * Builds all lines in memory first and writes them only after save finishes, so a failure in
     * save writes nothing to S.
     */
    public final void saveToStream(TElStream S) {
        TElStringList ST;

        ST = new TElStringList();
        try {
            save(this, ST);
            ST.saveToStream(S);
        } finally {

            Object[] sTObject = new Object[]{ST};
            SBUtils.freeAndNil(sTObject);
            ST = (TElStringList) sTObject[0];

        }

    }

    /**
     * Serialises into a memory stream, rewinds it, reads its full length into a byte array and
     * decodes it as UTF-8.
     */
    public final String saveToString() {
        String result;
        TElMemoryStream Writer;
        byte[] Bytes;

        Bytes = new byte[0];
        Writer = new TElMemoryStream();
        try {
            saveToStream(Writer);
            Writer.setPosition(0);
            Bytes = (byte[]) ArrayHelper.resize(Bytes, new byte[(int) Writer.getLength()], false, true);
            Writer.read(Bytes, 0, (Bytes != null ? Bytes.length : 0));
            result = SBStrUtils.utf8ToStr(Bytes);
        } finally {

            Object[] writerObject = new Object[]{Writer};
            SBUtils.freeAndNil(writerObject);
            Writer = (TElMemoryStream) writerObject[0];

        }
        return result;

    }

    /**
     * Returns the first child whose name matches, or null when there is none.
     */
    public final TElDirInfo sectionByName(String AName) {
        TElDirInfo result;

        result = null;
        for (int fpcloop = 0, loopto = FChildren.getCount() - 1, I = fpcloop; I <= loopto; I++) {

            if ((SBStrUtils.stringEquals(((TElDirInfo) FChildren.getItem(I)).getName(), AName))) {
                result = (TElDirInfo) FChildren.getItem(I);
                break;
            }
        }

        return result;

    }

    public void setGenerateUID(boolean value) {
        this.FGenerateUID = value;
    }

    public void setName(String value) {
        this.FName = value;
    }

    public void setParent(TElDirInfo value) {
        this.FParent = value;
    }

    /**
     * Replaces every value under the name with one new property, after which getPropertyValue can
     * return it as a single value.
     */
    public final void setPropertyValue(String APropertyName, String AValue) {
        TElDirInfoProperty AProperty;
        AProperty = new TElDirInfoProperty();
        AProperty.setName(APropertyName);
        AProperty.setValue(AValue);
        removeAndAddProperty(AProperty);

    }

    /**
     * Returns two tokens, split at the first colon, or an empty array when no colon is found at a
     * positive index.
     */
    public final String[] split(String S) {
        String[] result;
        int P;
        String[] fpcTmpStr = new String[1];

        result = new String[0];

        if (SBDumper.Dumper != null) {
            if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {

                fpcTmpStr[0] = "";
                ArrayHelper.concat(fpcTmpStr, "S: ", S);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVCommon", "SBVCard", "TElDirInfo", "Split", fpcTmpStr[0]);
            }
        }

        // Example: "VERSION:3.0" gives P at the colon, Tokens[0] "VERSION" and Tokens[1] "3.0".
        P = SBStrUtils.stringIndexOf(S, ':');
        if (P <= 0) {
            result = new String[0];
        } else {
            result = (String[]) ArrayHelper.resize(result, new String[2], false, true);
            result[0] = SBStrUtils.stringSubstring(S, 1, P - 1);
            result[1] = SBStrUtils.stringSubstring(S, P + 1);
        }
        return result;

    }

    /**
     * Does the same work as saveToString, so converting the object to a string also runs save,
     * including UID generation when it is enabled.
     */
    @Override
    public String toString() {
        String result;
        TElMemoryStream Writer;
        byte[] Bytes;

        Bytes = new byte[0];
        Writer = new TElMemoryStream();
        try {
            saveToStream(Writer);
            Writer.setPosition(0);
            Bytes = (byte[]) ArrayHelper.resize(Bytes, new byte[(int) Writer.getLength()], false, true);
            Writer.read(Bytes, 0, (Bytes != null ? Bytes.length : 0));
            result = SBStrUtils.utf8ToStr(Bytes);
        } finally {

            Object[] writerObject = new Object[]{Writer};
            SBUtils.freeAndNil(writerObject);
            Writer = (TElMemoryStream) writerObject[0];

        }
        return result;

    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Method pointer that calls a no-argument factory and casts its result to TElDirInfo; create
     * uses it.
     */
    public static final class CreateDirInfoMethod extends MethodPointer {
        public CreateDirInfoMethod() {
        }

        public CreateDirInfoMethod(Object data, String methodName, Class[] argTypes) {
            super(data, methodName, argTypes);
        }

        public CreateDirInfoMethod(ClassTypeDescriptor typeDesc) {
            super(typeDesc);
        }

        public final TElDirInfo invoke() {
            return (TElDirInfo) invokeObjectFunc(new Object[0]);
        }
    }
    static{
        fpc_init_typed_consts_helper();

    }
}
