/*
 * Holds a tree of named directory sections, each with a multi-valued property map, and reads and
 * writes it as line-based text: BEGIN:/END: blocks and name;attr=value:value property lines.
 * loadFromStream unfolds continuation lines, splits each at its first colon and fills the root and
 * its child sections, then requires a single acceptable VERSION value. doCheckHeaderAndFooter and
 * doCheckVersion return false here, so loading succeeds only through overrides that accept the
 * input. save walks the tree recursively, optionally limited by the FInclude path list, and the
 * file, stream and string variants all route through loadFromStream and saveToStream.
 */
package obnorix.DAV;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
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
     * Child sections in insertion order; Destroy frees every entry, so a section added here is
     * owned by this one from then on.
     */
    protected ArrayList FChildren;
    /**
     * Maps a property name to the list of all properties sharing that name; one name can carry
     * several values, which is why lookups return lists.
     */
    protected TElDictionary FMap;
    /**
     * Optional filter for save: empty means everything is written, otherwise entries are
     * C:-prefixed section paths or P:-prefixed property paths as produced by getFullPath and
     * getPropertyNamesEx.
     */
    protected TElStringList FInclude;
    protected String FName;
    /**
     * Walked upward by getFullPathEx and by END handling in loadFromStream; null for the root.
     */
    protected TElDirInfo FParent;
    /**
     * When set (the default), save gives the object it is called on a fresh GUID in UID whenever
     * getPropertyValue("UID") yields an empty string, that is, no UID, several UIDs or an empty
     * one.
     */
    protected boolean FGenerateUID;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The new child's parent link points here, so its full paths include this section's name.
     */
    public final TElDirInfo addSection(String name) {
        TElDirInfo info;
        info = new TElDirInfo();
        info.setName(name);
        info.setParent(this);
        this.FChildren.add_2(info);
        return info;
    }

    /**
     * Unlike the overload above, the parent link is left untouched, so the section's full paths
     * reflect whatever parent it already has; it still becomes owned and freed by this section's
     * Destroy.
     */
    public final void addSection(TElDirInfo section) {
        this.FChildren.add_2(section);
    }

    /**
     * save uses this to tell whether the include list names individual properties under a section;
     * if so, naming the section alone no longer pulls in all its properties. Example: list
     * ["C:/VCARD","P:/VCARD/TEL"] with prefix "P:/VCARD/" returns true.
     */
    public final static boolean hasChildren(VCardScope fsc, String baseFullPath, TElStringList list) {
        {
            int tempVar1 = 0;
            int tempVar2 = list.getCount() - 1;
            for (int i = tempVar1; i <= tempVar2; i++) {
                if (SBStrUtils.stringStartsWith(list.getString(i), baseFullPath)) {
                    return true;
                }

            }

        }
        return false;
    }

    /**
     * Builds an invoker for the given class and the method name create__fpcvirtualclassmethod__,
     * copies it into r and calls it, so the object returned comes from that class's version of the
     * method.
     */
    public static TElDirInfo create(Class cls) {
        CreateInvoker r = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(r);
        return r.invoke();
    }

    public static TElDirInfo create__fpcvirtualclassmethod__(Class cls) {
        return new TElDirInfo();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Children are freed first, then the include list, child list and property map; each field
     * goes through a one-element array and is reassigned from it, so it picks up whatever
     * freeAndNil left in the slot.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void Destroy() {
        int tempVar1 = 0;
        int tempVar2 = this.FChildren.getCount() - 1;
        for (int i = tempVar1; i <= tempVar2; i++) {
            ((TElDirInfo)this.FChildren.getItem(i)).Free();
        }

        Object[] includeRef = {this.FInclude};
        SBUtils.freeAndNil(includeRef);
        this.FInclude = (TElStringList)includeRef[0];
        Object[] childrenRef = {this.FChildren};
        SBUtils.freeAndNil(childrenRef);
        this.FChildren = (ArrayList)childrenRef[0];
        Object[] mapRef = {this.FMap};
        SBUtils.freeAndNil(mapRef);
        this.FMap = (TElDictionary)mapRef[0];
        super.Destroy();
    }

    /**
     * Earlier values with the same name are kept; a name not yet in the map gets a new list.
     */
    public final void addProperty(TElDirInfoProperty prop) {
        TElDirInfoPropertiesList props;
        props = (TElDirInfoPropertiesList)this.FMap.getItem(prop.getName());
        if (props == null) {
            props = new TElDirInfoPropertiesList();
            props.add(prop);
            this.FMap.add(prop.getName(), props);
        }
         else {
            props.add(prop);
        }

    }

    /**
     * Hook for subclasses, given the first and last raw input lines; returning false here makes
     * loadFromStream reject every input as "Wrong vCard format".
     */
    public boolean doCheckHeaderAndFooter(String headerString, String footerString) {
        return false;
    }

    /**
     * Hook for subclasses, given the single VERSION value; returning false here makes
     * loadFromStream end with "Wrong vCard version".
     */
    public boolean doCheckVersion(String version) {
        return false;
    }

    /**
     * This "C:" form is what save compares against section entries in FInclude; e.g. root VCARD
     * with child X gives "C:/VCARD/X".
     */
    public final String getFullPath() {
        String result;
        result = "";
        result += "C:";
        result += this.getFullPathEx();
        return result;
    }

    /**
     * Walks parent links up to the root, prepending "/" and each non-empty name, so unnamed
     * sections add nothing and a lone unnamed section yields an empty string.
     */
    public final String getFullPathEx() {
        String result;
        TElDirInfo cur;
        result = SBStrUtils.EmptyString;
        cur = this;
        while (cur != null) {
            if ((cur.getName() != null) && (cur.getName().length() > 0)) {
                result = "/" + cur.getName() + result;
            }

            cur = cur.getParent();
        }


        return result;
    }

    public boolean getGenerateUID() {
        return this.FGenerateUID;
    }

    public TElStringList getInclude() {
        return this.FInclude;
    }

    public String getName() {
        return this.FName;
    }

    public TElDirInfo getParent() {
        return this.FParent;
    }

    /**
     * Returns null when no property has that name.
     */
    public final TElDirInfoPropertiesList getProperty(String propertyName) {
        return (TElDirInfoPropertiesList)this.FMap.getItem(propertyName);
    }

    public final int getPropertyCount() {
        return this.FMap.getCount();
    }

    /**
     * Keys come out in the map's index order, one per distinct name rather than one per value.
     */
    public final String [ ] getPropertyNames() {
        String [ ] result;
        result = new String [0];
        result = new String [getPropertyCount()];
        {
            int tempVar1 = 0;
            int tempVar2 = this.FMap.getCount() - 1;
            for (int i = tempVar1; i <= tempVar2; i++) {
                result[i] = this.FMap.getStringKeys(i);
            }

        }
        return result;
    }

    /**
     * Same order as getPropertyNames, each key qualified as "P:" + section path + "/" + name; e.g.
     * TEL in /VCARD/X gives "P:/VCARD/X/TEL". save indexes both arrays with the same i, relying on
     * this shared order.
     */
    public final String [ ] getPropertyNamesEx() {
        String [ ] result;
        String baseFullPath;
        result = new String [0];
        result = new String [getPropertyCount()];
        baseFullPath = getFullPathEx();
        {
            int tempVar1 = 0;
            int tempVar2 = this.FMap.getCount() - 1;
            for (int i = tempVar1; i <= tempVar2; i++) {
                result[i] = "P:" + baseFullPath + "/" + this.FMap.getStringKeys(i);
            }

        }
        String [ ] baseFullPathRef = {baseFullPath};
        SBUtils.releaseString(baseFullPathRef);
        return result;
    }

    /**
     * A value comes back only when the list reports itself single; a missing property and a name
     * with several values both give an empty string.
     */
    public final String getPropertyValue(String propName) {
        String result;
        TElDirInfoPropertiesList prop;
        result = SBStrUtils.EmptyString;
        prop = getProperty(propName);
        if (prop != null) {
            if (prop.getIsSingle()) {
                result = prop.getSingleProperty().getValue();
            }

        }

        return result;
    }

    /**
     * Out-of-range indexes return null instead of failing.
     */
    public final TElDirInfo getSection(int index) {
        TElDirInfo result;
        result = null;
        if ((index >= 0) && (getSectionCount() > index)) {
            result = (TElDirInfo)this.FChildren.getItem(index);
        }

        return result;
    }

    public final int getSectionCount() {
        return this.FChildren.getCount();
    }

    /**
     * For a name not yet present, only index 0 is accepted and starts a fresh list; any other
     * index raises error code 3. For an existing name the property goes into that name's list at
     * index.
     */
    public final void insertProperty(int index, TElDirInfoProperty prop) {
        TElDirInfoPropertiesList props;
        props = (TElDirInfoPropertiesList)this.FMap.getItem(prop.getName());
        if (props == null) {
            if (index == 0) {
                props = new TElDirInfoPropertiesList();
                props.add(prop);
                this.FMap.add(prop.getName(), props);
            }
             else {
                String e1Message;
                e1Message = "Can not insert an item to empty list";
                throw new EElVCardCalError(3, e1Message);
            }

        }
         else {
            props.insert(index, prop);
        }

    }

    /**
     * The file stream is freed even when parsing throws.
     */
    public final void loadFromFile(String filename) {
        TElFileStream fs;
        fs = new TElFileStream(filename, 66);
        try
        {
            this.loadFromStream(fs);
        }
        finally {
            Object[] fsRef = {fs};
            SBUtils.freeAndNil(fsRef);
            fs = (TElFileStream)fsRef[0];
        }
    }

    /**
     * Parses into this object, which becomes the root: cur receives property lines and parent
     * remembers where END returns to. Existing sections and properties are not cleared first, so
     * loading into a used object adds to it.
     */
    public final void loadFromStream(TElStream stream) {
        TElDirInfo parent, cur;
        String l;
        String [ ] parts;
        TElStringList sl;
        int i;
        // true until the outermost BEGIN has been read
        boolean first;
        parent = null;
        l = "";
        parts = new String [0];
        sl = new TElStringList();
        cur = null;
        try
        {
            sl.loadFromStream(stream);
            // At least two lines are needed, and the first and last must pass
            // doCheckHeaderAndFooter; otherwise nothing is parsed and error 2 is raised.
            if ((sl.getCount() >= 2) && (doCheckHeaderAndFooter(sl.getString(0), sl.getString(sl.getCount() - 1)))) {
                i = 0;
                first = true;
                parent = null;
                while (!((sl.getCount() - 1) < i)) {
                    l = sl.getString(i);
                    i++;
                    // Each following line that starts with a space continues the current one and
                    // is appended minus its first character; e.g. "NOTE:ab" followed by " cd"
                    // becomes "NOTE:abcd". An empty or null line stops the unfolding.
                    while (!(((sl.getCount() - 1) < i) || (sl.getString(i) == null) || (sl.getString(i).length() <= 0) || ((sl.getString(i)).charAt(0) != 32))) {
                        l = l + SBStrUtils.stringSubstring(sl.getString(i), 2);
                        i++;
                    }

                    // Every logical line must contain a colon and so split into exactly two parts;
                    // any other line raises error 2.
                    parts = split(l);
                    if ((parts != null) && (parts.length == 2)) {
                        if (SBStrUtils.stringEquals(parts[0], (String)("BEGIN"))) {
                            // The first BEGIN names this object itself and makes it the root by
                            // clearing its parent.
                            if (first) {
                                cur = this;
                                this.setParent(null);
                                this.setName(parts[1]);
                                parent = null;
                                first = false;
                            }
                             else {
                                // Every later BEGIN creates a child of this root, not of the
                                // current section, so nested blocks all land one level below the
                                // root.
                                cur = new TElDirInfo();
                                cur.setParent(this);
                                cur.setName(parts[1]);
                                this.FChildren.add_2(cur);
                                parent = this;
                            }

                        }
                         else if (SBStrUtils.stringEquals(parts[0], (String)("END"))) {
                            // After a child's END the current section is the root again and parent
                            // becomes the root's parent, null; after the root's END the current
                            // section is null.
                            cur = parent;
                            if (parent != null) {
                                parent = parent.getParent();
                            }

                        }
                         else {
                            TElDirInfoProperty __prop;
                            __prop = new TElDirInfoProperty();
                            try
                            {
                                __prop.setValue(parts[1]);
                                // With no ';' or a ';' at position 1, the whole left part is the
                                // name; otherwise the first piece is the name and each later piece
                                // must be exactly name=value. Example: "TEL;TYPE=HOME" gives name
                                // TEL with attribute TYPE=HOME, while "X;A=b=c" splits into three
                                // pieces and is rejected.
                                if (SBStrUtils.stringIndexOf(parts[0], ';') <= 1) {
                                    __prop.setName(parts[0]);
                                }
                                 else {
                                    int k;
                                    TElDirInfoAttribute attr;
                                    String [ ] attributes = SBStrUtils.stringSplit(parts[0], ';');
                                    __prop.setName(attributes[0]);
                                    {
                                        int tempVar1 = 1;
                                        int tempVar2 = attributes.length - 1;
                                        for (k = tempVar1; k <= tempVar2; k++) {
                                            String [ ] attrParts = SBStrUtils.stringSplit(attributes[k], '=');
                                            if ((attrParts == null) || (attrParts.length != 2)) {
                                                throw new EElVCardCalError(2, "Wrong vCard format");
                                            }

                                            attr = new TElDirInfoAttribute();
                                            attr.setName(attrParts[0]);
                                            attr.setValue(attrParts[1]);
                                            __prop.addAttribute(attr);
                                        }

                                    }
                                }

                                TElDirInfoPropertiesList props;
                                // The property goes into the section last opened by BEGIN, with
                                // the same append-or-create rule as addProperty.
                                props = (TElDirInfoPropertiesList)cur.FMap.getItem(__prop.getName());
                                if (props == null) {
                                    props = new TElDirInfoPropertiesList();
                                    props.add(__prop);
                                    cur.FMap.add(__prop.getName(), props);
                                }
                                 else {
                                    props.add(__prop);
                                }

                            }
                            catch (Throwable e) {
                                // The property is freed only when something failed before it was
                                // stored, and the exception is rethrown unchanged.
                                Object[] propRef = {__prop};
                                SBUtils.freeAndNil(propRef);
                                __prop = (TElDirInfoProperty)propRef[0];
                                throw e;
                            }
                        }

                    }
                     else {
                        throw new EElVCardCalError(2, "Wrong vCard format");
                    }

                }


                // Only the root's VERSION is checked, after all lines are read: it must exist,
                // have exactly one value and pass doCheckVersion, else error 1. Sections and
                // properties read so far stay in place when this throws.
                TElDirInfoPropertiesList versionProps = getProperty("VERSION");
                if (versionProps == null) {
                    throw new EElVCardCalError(1, "Wrong vCard version");
                }
                 else if ((versionProps.getSubPropertyCount() != 1) || (!doCheckVersion(versionProps.getSubProperty(0).getValue()))) {
                    throw new EElVCardCalError(1, "Wrong vCard version");
                }

            }
             else {
                throw new EElVCardCalError(2, "Wrong vCard format");
            }

        }
        finally {
            // The line list is freed whether parsing succeeded or threw.
            Object[] slRef = {sl};
            SBUtils.freeAndNil(slRef);
            sl = (TElStringList)slRef[0];
        }
    }

    /**
     * The text is encoded as UTF-8 into a memory stream, rewound so loadFromStream starts at the
     * first byte; the byte buffer is released before parsing.
     */
    public final void loadFromString(String value) {
        TElMemoryStream ms;
        byte[] buf = null;
        ms = new TElMemoryStream();
        try
        {
            buf = SBStrUtils.strToUTF8(value);
            ms.write(buf, 0, buf == null ? 0 : buf.length);
            ms.setPosition(0);
            byte[][] bufRef = {buf};
            SBUtils.releaseArray(bufRef);
            buf = bufRef[0];
            this.loadFromStream(ms);
        }
        finally {
            Object[] msRef = {ms};
            SBUtils.freeAndNil(msRef);
            ms = (TElMemoryStream)msRef[0];
        }
    }

    /**
     * Afterwards the property's name holds only this one value.
     */
    public final void removeAndAddProperty(TElDirInfoProperty prop) {
        this.removeProperty(prop.getName());
        this.addProperty(prop);
    }

    public final void removeProperty(String name) {
        this.FMap.remove(name);
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public final void removeSection(int index) {
        if ((index >= 0) && (getSectionCount() > index)) {
            this.FChildren.removeAt(index);
        }

    }

    /**
     * Writes section and, recursively, its included children as BEGIN, property and END lines.
     * Filtering and UID generation always use this object's FInclude and FGenerateUID, whichever
     * section is being written.
     */
    public final void save(TElDirInfo section, TElStringList strings) {
        VCardScope fs;
        String baseFullPath;
        String [ ] propertyNames;
        String [ ] propertyNamesEx;
        int i;
        int j;
        boolean baseIncluded;
        TElDirInfoProperty prop;
        fs = new VCardScope();
        propertyNames = new String [0];
        propertyNamesEx = new String [0];
        // Debug output only when a dumper exists and its level ordinal is non-zero.
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVCommon", "SBVCard", "TElDirInfo", "Save", "Di Name: " + section.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVCommon", "SBVCard", "TElDirInfo", "Save", "Di FullPath: " + section.getFullPath());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVCommon", "SBVCard", "TElDirInfo", "Save", "Di FullPathEx: " + section.getFullPathEx());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVCommon", "SBVCard", "TElDirInfo", "Save", "Di PropertyCount: " + SBStrUtils.intToStr(section.getPropertyCount()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVCommon", "SBVCard", "TElDirInfo", "Save", "Di SectionCount: " + SBStrUtils.intToStr(section.getSectionCount()));
            }

        }

        // The UID check targets this object, not section, so each recursive call re-checks the
        // object that started the save.
        if (this.FGenerateUID) {
            if (SBStrUtils.stringEquals(this.getPropertyValue("UID"), (String)(SBStrUtils.EmptyString))) {
                this.setPropertyValue("UID", SBUtils.generateGUID());
            }

        }

        strings.add("BEGIN:" + section.getName());
        propertyNames = section.getPropertyNames();
        propertyNamesEx = section.getPropertyNamesEx();
        baseFullPath = section.getFullPath();
        // A section listed by its C: path includes all its properties, unless FInclude also lists
        // some P: path below it; then only the listed properties are written. Example: FInclude
        // ["C:/VCARD","P:/VCARD/FN"] writes only FN under VCARD.
        baseIncluded = this.FInclude.indexOf(baseFullPath) >= 0;
        if (baseIncluded) {
            if (hasChildren(fs, "P:" + section.getFullPathEx() + "/", this.FInclude)) {
                baseIncluded = false;
            }

        }

        {
            int tempVar1 = 0;
            int tempVar2 = (propertyNames != null ? propertyNames.length : 0) - 1;
            for (i = tempVar1; i <= tempVar2; i++) {
                // An empty FInclude writes every property; each value of a chosen name becomes one
                // "fullname:value" line.
                if (((this.FInclude.getCount() == 0) || (this.FInclude.indexOf(propertyNamesEx[i]) >= 0)) || (baseIncluded)) {
                    {
                        int tempVar3 = 0;
                        int tempVar4 = section.getProperty(propertyNames[i]).getSubPropertyCount() - 1;
                        for (j = tempVar3; j <= tempVar4; j++) {
                            prop = section.getProperty(propertyNames[i]).getSubProperty(j);
                            strings.add(prop.getFullName() + ":" + prop.getValue());
                        }

                    }
                }

            }

        }
        {
            int tempVar5 = 0;
            int tempVar6 = section.getSectionCount() - 1;
            for (i = tempVar5; i <= tempVar6; i++) {
                // A child is written only when FInclude is empty or lists the child's own C: path;
                // an unlisted child is skipped with everything below it, even if deeper paths are
                // listed.
                if ((this.FInclude.getCount() == 0) || (this.FInclude.indexOf((section.getSection(i)).getFullPath()) >= 0)) {
                    this.save(section.getSection(i), strings);
                }

            }

        }
        strings.add("END:" + section.getName());
    }

    /**
     * The file stream is freed even when saving throws.
     */
    public final void saveToFile(String filename) {
        TElFileStream fs;
        fs = new TElFileStream(filename, 65);
        try
        {
            this.saveToStream(fs);
        }
        finally {
            Object[] fsRef = {fs};
            SBUtils.freeAndNil(fsRef);
            fs = (TElFileStream)fsRef[0];
        }
    }

    public final void saveToStream(TElStream stream) {
        TElStringList sl;
        sl = new TElStringList();
        try
        {
            // This object is written as the outermost section.
            this.save(this, sl);
            sl.saveToStream(stream);
        }
        finally {
            Object[] slRef = {sl};
            SBUtils.freeAndNil(slRef);
            sl = (TElStringList)slRef[0];
        }
    }

    /**
     * Saves into memory, rewinds, reads the whole stream back and decodes it as UTF-8.
     */
    public final String saveToString() {
        String result;
        TElMemoryStream ms;
        byte [ ] buf;
        result = SBStrUtils.EmptyString;
        buf = new byte [0];
        ms = new TElMemoryStream();
        try
        {
            this.saveToStream(ms);
            ms.setPosition(0);
            buf = new byte [(int)SBStreams.streamSize(ms)];
            ms.read(buf, 0, buf == null ? 0 : buf.length);
            result = SBStrUtils.utf8ToStr(buf);
        }
        finally {
            Object[] msRef = {ms};
            SBUtils.freeAndNil(msRef);
            ms = (TElMemoryStream)msRef[0];
        }
        return result;
    }

    /**
     * Searches only direct children and returns the first whose name matches, or null.
     */
    public final TElDirInfo sectionByName(String name) {
        TElDirInfo result;
        result = null;
        {
            int tempVar1 = 0;
            int tempVar2 = this.FChildren.getCount() - 1;
            for (int i = tempVar1; i <= tempVar2; i++) {
                if (SBStrUtils.stringEquals(((TElDirInfo)this.FChildren.getItem(i)).getName(), name)) {
                    result = (TElDirInfo)this.FChildren.getItem(i);
                    return result;
                }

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
     * The new property has no attributes and replaces every existing value of that name.
     */
    public final void setPropertyValue(String propName, String value) {
        TElDirInfoProperty prop;
        prop = new TElDirInfoProperty();
        prop.setName(propName);
        prop.setValue(value);
        this.removeAndAddProperty(prop);
    }

    /**
     * Splits at the first colon only, so the value may contain more colons. Positions are 1-based
     * and an index of 0 or less means no colon, giving an empty array. Example: "BEGIN:VCARD" has
     * its colon at 6 and yields "BEGIN" and "VCARD".
     */
    public final String [ ] split(String str) {
        String [ ] result;
        int pos;
        result = new String [0];
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVCommon", "SBVCard", "TElDirInfo", "Split", "S: " + str);
        }

        pos = SBStrUtils.stringIndexOf(str, ':');
        if (pos <= 0) {
            result = new String [0];
        }
         else {
            result = new String [2];
            result[0] = SBStrUtils.stringSubstring(str, 1, pos - 1);
            result[1] = SBStrUtils.stringSubstring(str, pos + 1);
        }

        return result;
    }

    /**
     * New sections start unnamed, parentless and empty, with UID generation on.
     */
    @SuppressWarnings("deprecation")
    public TElDirInfo() {
        super();
        this.FChildren = new ArrayList();
        this.FMap = new TElDictionary();
        this.FInclude = new TElStringList();
        this.FName = SBStrUtils.EmptyString;
        this.FParent = null;
        this.FGenerateUID = true;
    }

    /**
     * Used by create to call the class-level factory and cast its result to TElDirInfo.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord method) {
            super(method);
        }

        public CreateInvoker(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateInvoker() {
        }

        public final TElDirInfo invoke()  {
            return (TElDirInfo)invokeObjectFunc(new Object [] {});
        }

    }

    /**
     * Produces the same text as saveToString, including any UID generation and include filtering
     * that save applies.
     */
    @Override
    public String toString() {
        TElMemoryStream ms = new TElMemoryStream();
        try {
            saveToStream(ms);
            ms.setPosition(0);
            byte[] buf = new byte[(int) (SBStreams.streamSize(ms))];
            ms.read(buf, 0, buf == null ? 0 : buf.length);
            return SBStrUtils.utf8ToStr(buf);
        } finally {
            Object[] msRef = {ms};
            SBUtils.freeAndNil(msRef);
            ms = (TElMemoryStream)msRef[0];
        }
    }
}
