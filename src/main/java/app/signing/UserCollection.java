/*
 * Keeps a list of UserCredentials and uses the LockableList hooks to enforce optional unique user
 * names. The hooks also point each stored entry's userSource back at this collection and tell
 * registered EventNotifier listeners about changes. Listeners are called only while modified is
 * true. Kind 1 carries the item index after an append or insert. Kind 2 carries index -1 and the
 * user name before a removal. Kind 0 carries index -1 and an empty name after a clear or copy.
 * exportTo writes the users into a TElUniversalUsers.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElUniversalUsers;

public final class UserCollection extends LockableList {
    /**
     * Gates every listener notification; setModified toggles it.
     */
    public boolean modified = false;
    public ArrayList listeners = new ArrayList();
    /**
     * When true, adding or inserting a user whose name matches a stored one raises an error.
     */
    public boolean uniqueNames = false;
    public final boolean initialized;

    /**
     * Returns the first index whose user name equals name under stringEquals with its true flag,
     * or -1 when none matches or the list is empty.
     */
    public final int findUserIndex(final String name) {
        final int n = this.items.size();

        if (n - 1 >= 0) {
            final int n2 = n + 0;
            int n3 = 0;

            do {
                final int n4 = n3++;
                if (SBStrUtils.stringEquals(this.getUser(n4).user.getName(), name, true)) {
                    return n4;
                }
            } while (n3 != n2);
        }

        return -1;
    }

    /**
     * Turning the flag on first compares every pair of stored names and raises an error on the
     * first match, leaving the flag unchanged. Turning it off, or setting the current value, needs
     * no check.
     */
    public final void setUniqueNames(final boolean uniqueNames) {
        if (this.uniqueNames != uniqueNames) {
            if (uniqueNames) {
                final int n = this.items.size();
                // Pairs exist only with two or more items. For names A, B, A, the outer index runs
                // 0 and 1 and the inner index from one past it to the end, so pair 0 and 2 raises
                // the error.
                if (n - 2 >= 0) {
                    final int n2 = n + -1;
                    int n3 = 0;

                    do {
                        final int n4 = n3++;
                        final int n5 = n4 + 1;
                        final int count = this.items.size();
                        final int n6 = n5;
                        if (n5 <= count - 1) {
                            int n7 = n6;

                            do {
                                final int n8 = n7++;
                                if (SBStrUtils.stringEquals(this.getUser(n4).user.getName(), this.getUser(n8).user.getName(), true)) {
                                    ValueUtils.throwHexError(0x100004, "Collection already contains non-unique names");
                                    throw null;
                                }
                            } while (n7 != count);
                        }

                        // Stops once the outer index reaches n - 2, the last one with a later item
                        // to compare.
                        if (n5 == n2) {
                            break;
                        }

                        n3 = n6;
                    } while (true);
                }
            }

            this.uniqueNames = uniqueNames;
        }
    }

    public final void setModified(final boolean b) {
        this.modified = b;
    }

    public final UserCredentials getUser(final int n) {
        return (UserCredentials) this.items.get(n);
    }

    @Override
    public final void beforeRemove(final Object o) {
        // Ignores objects that are not UserCredentials; otherwise sends kind 2 with the removed
        // name.
        if (this.modified && o instanceof UserCredentials) {
            final String name = ((UserCredentials) o).user.getName();
            final int n = this.listeners.size();
            if (n - 1 >= 0) {
                final int n2 = n + 0;
                int n3 = 0;

                do {
                    ((EventNotifier) this.listeners.get(n3++)).onEvent(this, -1, name, 2);
                } while (n3 != n2);
            }
        }
    }

    @Override
    public final void afterClear() {
        if (this.modified) {
            final int n = this.listeners.size();
            if (n - 1 >= 0) {
                final int n2 = n + 0;
                int n3 = 0;

                do {
                    ((EventNotifier) this.listeners.get(n3++)).onEvent(this, -1, "", 0);
                } while (n3 != n2);
            }
        }
    }

    @Override
    public final void afterCopy() {
        final int n = this.items.size();
        if (n - 1 >= 0) {
            final int n2 = n + 0;
            int n3 = 0;

            do {
                // Copied entries are re-pointed at this collection.
                this.getUser(n3++).userSource = this;
            } while (n3 != n2);
        }

        if (this.modified) {
            final int n4 = this.listeners.size();
            if (n4 - 1 >= 0) {
                final int n5 = n4 + 0;
                int n6 = 0;

                do {
                    ((EventNotifier) this.listeners.get(n6++)).onEvent(this, -1, "", 0);
                } while (n6 != n5);
            }
        }
    }

    @Override
    public final void beforeInsert(final Object o) {
        // With unique names on, the new user's name is checked against every stored one, and a
        // match raises an error before insertion.
        if (this.uniqueNames) {
            final int n = this.items.size();
            if (n - 1 >= 0) {
                final int n2 = n + 0;
                int n3 = 0;

                do {
                    if (SBStrUtils.stringEquals(((o instanceof UserCredentials) ? ((UserCredentials) o) : null).user.getName(), this.getUser(n3++).user.getName(), true)) {
                        ValueUtils.throwHexError(0x100004, "The user with this name already exists");
                        throw null;
                    }
                } while (n3 != n2);
            }
        }
    }

    @Override
    public final void afterInsertAt(final int userSource) {
        // The int parameter is the new item's position, passed on to listeners.
        this.getUser(userSource).userSource = this;
        if (this.modified) {
            final int n = this.listeners.size();
            if (n - 1 >= 0) {
                final int n2 = n + 0;
                int n3 = 0;

                do {
                    ((EventNotifier) this.listeners.get(n3++)).onEvent(this, userSource, "", 1);
                } while (n3 != n2);
            }
        }
    }

    @Override
    public final void afterAppend(final int userSource, final Object o) {
        this.getUser(userSource).userSource = this;
        if (this.modified) {
            final int n = this.listeners.size();
            if (n - 1 >= 0) {
                final int n2 = n + 0;
                int n3 = 0;

                do {
                    ((EventNotifier) this.listeners.get(n3++)).onEvent(this, userSource, "", 1);
                } while (n3 != n2);
            }
        }
    }

    @Override
    public final LockableList createEmpty() {
        return new UserCollection();
    }

    @Override
    public final void copyFrom(final LockableList v) {
        // Only another UserCollection can be copied from; the base class does the copying.
        if (!(v instanceof UserCollection)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }

        super.copyFrom(v);
    }

    public final void addListener(final EventNotifier eventNotifier) {
        // Recreates the listener list if it was set to null.
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }

        this.listeners.add(eventNotifier);
    }

    @Override
    public final void beforeAdd(final Object o) {
        // Same unique-name check as beforeInsert, applied to appended users.
        if (this.uniqueNames) {
            final int n = this.items.size();
            if (n - 1 >= 0) {
                final int n2 = n + 0;
                int n3 = 0;

                do {
                    if (SBStrUtils.stringEquals(((o instanceof UserCredentials) ? ((UserCredentials) o) : null).user.getName(), this.getUser(n3++).user.getName(), true)) {
                        ValueUtils.throwHexError(0x100004, "The user with this name already exists");
                        throw null;
                    }
                } while (n3 != n2);
            }
        }
    }

    @Override
    public final void beforeRemoveAt(final int n) {
        if (this.modified) {
            // The name is read before removal so listeners can still be given it.
            final String name = this.getUser(n).user.getName();
            final int n2 = this.listeners.size();
            if (n2 - 1 >= 0) {
                final int n3 = n2 + 0;
                int n4 = 0;

                do {
                    ((EventNotifier) this.listeners.get(n4++)).onEvent(this, -1, name, 2);
                } while (n4 != n3);
            }
        }
    }

    /**
     * Sets the target's unique-name flag, clears it, then adds the clone_2 result of each user in
     * collection order.
     */
    public final void exportTo(final TElUniversalUsers telUniversalUsers) {
        telUniversalUsers.setUniqueUsernames(this.uniqueNames);
        telUniversalUsers.clear();
        final int n = this.items.size();
        if (n - 1 >= 0) {
            final int n2 = n + 0;
            int n3 = 0;

            do {
                telUniversalUsers.addUser(this.getUser(n3++).user.clone_2());
            } while (n3 != n2);
        }
    }

    public UserCollection() {
        this.initialized = true;
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }
}
