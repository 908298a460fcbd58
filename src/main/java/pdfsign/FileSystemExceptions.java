package pdfsign;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

/**
 * Static factories for java.nio.file exceptions; each returns a new instance and throws nothing
 * itself.
 */
public final class FileSystemExceptions {

    public static void touch() {}

    public static void touch1() {}

    public static void touch2() {}

    /**
     * maybePath becomes the exception's file; the other file and the reason stay null.
     */
    public static FileSystemException createFileSystemException(String maybePath) {
        return new FileSystemException(maybePath);
    }

    public static FileSystemException createFileSystemExceptionWithPaths(String maybePath,
                                                                         String p2,
                                                                         String message) {
        return new FileSystemException(maybePath, p2, message);
    }

    public static FileSystemLoopException createFileSystemLoopException(String maybePath) {
        return new FileSystemLoopException(maybePath);
    }

    public static NoSuchFileException createNoSuchFileException(String maybePath,
                                                                String p2,
                                                                String message) {
        return new NoSuchFileException(maybePath, p2, message);
    }
}
