/*
 * Holds user-management messages, two of them format patterns for file errors and the rest fixed
 * text about locking, creating, saving and loading users.
 */
package obnorix.Base;

public final class SBUsers{
    /**
     * The %s placeholder takes the file name, so the pattern needs one argument when formatted.
     */
    public static final String rsCannotOpenFile = "Cannot open file \"%s\"";
    public static final String rsCannotCreateFile = "Cannot create file \"%s\"";

    public static final String SCannotEditUser = "Lock user with TElUsers.LockUser before editing";
    public static final String SCannotCreateNewUser = "Can not create new user. Use OnCreateNewUser to create proper user class";
    public static final String SUserExists = "User already exists";
    public static final String SInvalidUserClass = "Invalid user class";
    public static final String SCanNotSaveUsers = "Can not save users data. FilePassword not set";
    public static final String SCanNotLoadUsers = "Can not load users data. FilePassword not set";
    public static final String SInvalidUserFile = "Invalid users file";
}
