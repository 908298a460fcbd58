/*
 * Keeps an owned list of OTP user records and moves them to and from an XML stream. add stores
 * what clone_2 returns and loadFromStream stores the objects the factory builds, while clear,
 * remove and Destroy free what the list holds, so the storage owns every entry it contains. On
 * load, each top-level element named USER in any letter case becomes a user through its Type
 * attribute and FOTPUserFactory. saveToStream writes one USER element per entry and lets that user
 * fill it.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOTPUserStorage extends TSBBaseObject
{
    ArrayList FList = new ArrayList();
    TElOTPUserFactory FOTPUserFactory = new TElOTPUserFactory();

    @Override
    public void Destroy() {
        // clear must run while FList still exists, because it reads the items through it and frees
        // them.
        clear();
        Object[] tempVar = {FList};
        SBUtils.freeAndNil(tempVar);
        FList = (ArrayList) tempVar[0];
        Object[] tempVar1 = {FOTPUserFactory};
        SBUtils.freeAndNil(tempVar1);
        FOTPUserFactory = (TElOTPUserFactory) tempVar1[0];
        super.Destroy();
    }

    /**
     * Two entries match only when both the user ID and the class name are equal, so users of
     * different types may share an ID. The first match wins and -1 means none; userData must not
     * be null.
     */
    public final int indexOf(TElOTPUser userData) {
        int result;
        int i;
        String userId;
        String userClass;

        userId = userData.FUserID;
        userClass = TElOTPUser.getName(userData.getClass());

        result = -1;
        for (i = 0; i <= getCount()-1; i++)  {
            int itemIndex = i;
            if (((TElOTPUser)(FList.getItem(itemIndex))).FUserID.equals(userId) &&
                TElOTPUser.getName(((TElOTPUser)(FList.getItem(i))).getClass()).equals(userClass)) {
                result = i;
                return result;
            }
        }

        return result;
    }

    public final void add(TElOTPUser userData) {
        if (userData != null) {
            // A null argument is ignored. Otherwise the list keeps what clone_2 returns, and clear
            // or remove later frees that object, not the one passed in.
            FList.add(userData.clone_2());
        }
    }

    public final void clear() {
        while (FList.getCount() > 0) {
            // Each item leaves the list before it is freed, so the list never holds a freed
            // object.
            TElOTPUser itemToDelete = (TElOTPUser)FList.getItem(0);
            FList.removeAt(0);

            if (itemToDelete != null) {
                Object[] tempVar = {itemToDelete};
                SBUtils.freeAndNil(tempVar);
                itemToDelete = (TElOTPUser) tempVar[0];
            }
        }
    }

    public final int getCount() {
        int result;
        result = FList.getCount();
        return result;
    }

    public final TElOTPUser getUser(int index) {
        TElOTPUser result;
        if (FList.getCount() <= index) {
            result = null;
        }
        else {
            result = (TElOTPUser)(FList.getItem(index));
        }
        return result;
    }

    public final void loadFromStream(TElStream stream) {
        TElXMLDOMDocument doc;

        int i;
        TElXMLDOMNode userNode;
        String userTypeStr;
        TElOTPUser userObject;
        doc = new TElXMLDOMDocument();
        try {
            doc.loadFromStream(stream);
            for (i = 0; i < doc.getChildNodes().getLength(); i++)  {
                userNode = doc.getChildNodes().getItem(i);
                // The name is upper-cased before the compare, so "user" and "User" also qualify;
                // other nodes are skipped.
                if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(userNode.getNodeName()), "USER")) {
                    userTypeStr = ((TElXMLDOMElement)(userNode)).getAttribute("Type");
                    userObject = FOTPUserFactory.createInstance(userTypeStr);
                    // A Type the factory does not map yields null and the element is skipped
                    // without error. Loaded users are added as built and appended after any
                    // entries already held.
                    if (userObject != null) {
                        userObject.loadFromXML(userNode);
                        FList.add(userObject);
                    }
                }
            }
        }
        finally {
            Object[] tempVar = {doc};
            // The document is freed even when parsing or a user's loadFromXML throws; users added
            // before the failure stay in the list.
            SBUtils.freeAndNil(tempVar);
            doc = (TElXMLDOMDocument) tempVar[0];
        }
    }

    public final void remove(int index) {
        TElOTPUser userToDelete;
        if (FList.getCount() > index) {
            userToDelete = (TElOTPUser)(FList.getItem(index));
            FList.removeAt(index);

            if (userToDelete != null) {
                Object[] tempVar = {userToDelete};
                SBUtils.freeAndNil(tempVar);
                userToDelete = (TElOTPUser) tempVar[0];
            }
        }
    }

    public final void saveToStream(TElStream stream) {

        TElXMLDOMDocument doc;
        TElXMLDOMNode userNode;
        int i;

        doc = new TElXMLDOMDocument();
        try  {
            for (i = 0; i <= FList.getCount()-1; i++)  {
                // Each entry is appended directly to the document, matching the top-level scan in
                // loadFromStream.
                userNode = doc.appendChild(doc.createElement("USER"));
                ((TElOTPUser)(FList.getItem(i))).saveToXML(userNode);
            }
            doc.saveToStream(stream);
        }
        finally {
            Object[] tempVar = {doc};
            SBUtils.freeAndNil(tempVar);
            doc = (TElXMLDOMDocument) tempVar[0];
        }
    }

}
