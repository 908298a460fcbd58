/*
 * Keeps a user entry's list of owned TElPGPSignature objects plus a trust record and a read-only
 * flag. addSignature merges: if an existing signature compares equal to the new one, that entry is
 * updated in place and its index returned; otherwise a copy is appended, so the caller keeps its
 * own object. update feeds another entry's signatures through the same merge. Removing and
 * clearing call Free on a signature before dropping it from the list. compare and isValidSignature
 * are overridable hooks: compare returns false here and isValidSignature accepts everything.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElPGPCustomUser extends DestructibleObject {

    public final void clearLists() {
        clearSignatures();
    }

    public final void clearSignatures() {
        int i;

        i = 0;
        // Starting at -1 and incrementing before the body visits indices 0 to count-1. An empty
        // list skips the loop.
        int i__1 = FSignatures.getCount() - 1;
        i = -1;

        while (i < i__1) {
            i++;
            
            {
                ((TElPGPSignature) FSignatures.getItem(i)).Free();
            }
        }

        FSignatures.clear();
    }

    public final boolean removeSignature(TElPGPSignature Item) {
        boolean Result = false;
        // If indexOf yields a negative index, the range check in removeSignature(int) makes this
        // return false.
        Result = removeSignature(FSignatures.indexOf(Item));
        return Result;
    }

    public final boolean getRevoked() {
        boolean Result = false;
        int i;

        i = 0;
        int i__1 = getSignatureCount() - 1;
        i = -1;

        while (i < i__1) {
            i++;
            
            {
                // The first user-revocation signature found stops the scan.
                if (getSignature(i).isUserRevocation()) {
                    Result = true;
                    break;
                }
            }
        }

        return Result;
    }

    public final TElPGPSignature getSignature(int Index) {
        TElPGPSignature Result = null;
        // An out-of-range index returns null instead of failing.
        Result = (Index >= 0 && FSignatures.getCount() > Index) ? (TElPGPSignature) FSignatures.getItem(Index) : null;
        return Result;
    }

    public final int getSignatureCount() {
        int Result = 0;
        Result = FSignatures.getCount();
        return Result;
    }

    public void update(TElPGPCustomUser OldEntry) {
        int i;

        i = 0;
        int i__1 = OldEntry.FSignatures.getCount() - 1;
        i = -1;

        while (i < i__1) {
            i++;
            
            {
                // Each old signature goes through addSignature, so signatures already present are
                // updated and new ones are appended as copies.
                addSignature(OldEntry.getSignature(i));
            }
        }

        // Trust is taken from the old entry only when its flags are nonzero, so an empty trust
        // record never overwrites the current one.
        if (((OldEntry.FTrust.FTrust.getFlags()) != 0)) {
            FTrust.assign(OldEntry.FTrust);
        }
    }

    public final static class CreateInvoker extends VirtualClassMethodInvoker {

        public CreateInvoker(MethodRecord r) {
            super(r);
        }

        public CreateInvoker(Object object, String methodName, Class[] args) {
            super(object, methodName, args);
        }

        public CreateInvoker() {
            super();
        }

        public final TElPGPCustomUser invoke() {
            return (TElPGPCustomUser) invokeObjectFunc(new Object[0]);
        }

    }

    public static TElPGPCustomUser create__fpcvirtualclassmethod__(Class c) {
        return new TElPGPCustomUser();
    }

    public static TElPGPCustomUser create(Class c) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return (TElPGPCustomUser) invoker.invoke();
    }

    protected ArrayList FSignatures = new ArrayList();
    protected TElPGPTrust FTrust = new TElPGPTrust();
    protected boolean FReadOnly = false;

    public final int addSignature(TElPGPSignature Item) {
        int Result = 0;
        int i;
        TElPGPSignature newSignature;

        Result = -1;
        // A rejected signature returns -1 and leaves the list unchanged.
        if (!isValidSignature(Item)) {
            return Result;
        }

        i = 0;
        int i__1 = FSignatures.getCount() - 1;
        i = -1;

        while (i < i__1) {
            i++;
            
            {
                // The first stored signature that compares equal takes the update, and its index
                // is returned.
                if (Item.compare(getSignature(i))) {
                    getSignature(i).update(Item);
                    Result = i;
                    return Result;
                }
            }
        }

        newSignature = new TElPGPSignature();
        // The list stores its own copy, which clearSignatures and removeSignature later free.
        newSignature.assign(Item);
        Result = FSignatures.add_2(newSignature);
        return Result;
    }

    public void assign(TElPGPCustomUser Source) {
        int i;

        if (!(Source instanceof TElPGPCustomUser)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        i = 0;
        // Copies are appended to any signatures this entry already holds, without the
        // compare-based merge that addSignature does.
        int i__1 = Source.FSignatures.getCount() - 1;
        i = -1;

        while (i < i__1) {
            i++;
            
            {
                TElPGPSignature tmp0 = new TElPGPSignature();
                tmp0.assign((TElPGPSignature) (Source.FSignatures.getItem(i)));
                FSignatures.add_2(tmp0);
            }
        }

        FTrust.assign(Source.FTrust);
        FReadOnly = Source.FReadOnly;
    }

    public void assignTo(TElPGPCustomUser Dest) {
        if (!(Dest instanceof TElPGPCustomUser)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        ((TElPGPCustomUser) Dest).assign(this);
    }

    @Override
    public void Destroy() {
        // Signatures are freed before the list that holds them is released.
        clearLists();

        Object[] temp0 = new Object[]{FSignatures};
        SBUtils.freeAndNil((Object[]) temp0);
        FSignatures = (ArrayList) temp0[0];

        Object[] temp1 = new Object[]{FTrust};
        SBUtils.freeAndNil((Object[]) temp1);
        FTrust = (TElPGPTrust) temp1[0];
        super.Destroy();
    }

    public boolean compare(TElPGPCustomUser Source) {
        boolean Result = false;
        Result = false;
        return Result;
    }

    public boolean isValidSignature(TElPGPSignature Signature) {
        boolean Result = false;
        Result = true;
        return Result;
    }

    public final boolean removeSignature(int Index) {
        boolean Result = false;
        Result = ((Index >= 0) && (FSignatures.getCount() > Index));
        if (Result) {
            // Only a non-null entry is freed, but the slot is removed in either case.
            if (FSignatures.getItem(Index) != null) {
                ((TElPGPSignature) FSignatures.getItem(Index)).Free();
            }
            FSignatures.removeAt(Index);
        }

        return Result;
    }

    public TElPGPCustomUser() {
    }

}
