/*
 * Static helpers that build, but never throw, java.nio.file exceptions; the three touch methods
 * have empty bodies and do nothing.
 */
package pdfsign;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final class FileSystemExceptions {

    public static void touch() {}

    public static void touch1() {}

    public static void touch2() {}

    /**
     * The given file becomes the exception's file; the other file and the reason stay null.
     */
    public static FileSystemException createFileSystemException(String file) {
        return new FileSystemException(file);
    }

    /**
     * The message joins the parts as file, then " -> other" if other is non-null, then ": reason"
     * if reason is non-null, e.g. ("a", "b", "denied") gives "a -> b: denied".
     */
    public static FileSystemException createFileSystemExceptionWithPaths(String file,
                                                                         String other,
                                                                         String message) {
        return new FileSystemException(file, other, message);
    }

    /**
     * Takes only the file; other and reason stay null.
     */
    public static FileSystemLoopException createFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    /**
     * Same three-part message format as the FileSystemException factory above.
     */
    public static NoSuchFileException createNoSuchFileException(String file,
                                                                String other,
                                                                String message) {
        return new NoSuchFileException(file, other, message);
    }
}
