/*
 * Loads the native signing library into the JVM at most once per flag state. loadLib checks the
 * shared initialized flag, then under the class lock removes leftover temp copies, tries to copy
 * the bundled library for the detected OS and architecture out of the classpath into a temp file
 * and load it, and only if that fails tries four name and call combinations on the system library
 * path. Success is recorded both in the volatile flag here and in Base.JNI, and either one counts
 * as loaded.
 */
package obnorix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.JNI;

public class JNIExtractor {
    private static final String[] libraryNames = { "sbbjni", "libsbbjni" };
    /**
     * Volatile so the unlocked check in loadLib sees a true written by another thread inside the
     * lock.
     */
    private static volatile boolean initialized = false;
    /**
     * Matches the "SBBJNI" prefix given to createTempFile, so deleteTempFiles finds copies left by
     * earlier runs.
     */
    private static final FilenameFilter tempFileFilter = new FilenameFilter() {
        public boolean accept(File parent, String name) {
            return name.startsWith("SBBJNI");
        }
    };

    /**
     * Extracts library from the jar file to a temp directory.
     * @return absolute temp library path
     */
    private static String extractLibrary() throws IOException {

        // A null from any of these lookups makes extraction return null, which loadExtracted
        // treats as not loaded; detectArch throws instead, and that throw is caught in
        // loadExtracted.
        String osName = detectOs();
        String archName = detectArch();
		String[] names = getLibraryNames(osName);
        if (osName == null || archName == null || names == null) {
            return null;
        }

        String libPrefix = names[0];
        String libSuffix = names[1];

        // Example: OS "Windows" with a 64-bit data model gives /jni/Windows/x64/sbbjni.dll; the
        // leading slash resolves from the classpath root.
        String libPath = "/jni/" + osName + "/" + archName + "/" + libPrefix + libSuffix ;
        InputStream in = JNIExtractor.class.getResourceAsStream(libPath);
        if (in == null) {
            return null;
        }

        File tempDir = getTempDir();
        // createTempFile adds a generated unique part between prefix and suffix, so separate
        // processes get separate files while the platform extension is kept.
        File temp = File.createTempFile("SBBJNI", names[1], tempDir);

        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buf = new byte[10240];
            // Copies until read returns -1; a read of 0 writes nothing and loops again.
            while (true) {
                int read = in.read(buf);
                if (read > 0) {
                    out.write(buf, 0, read);
                }
                if (read == -1) {
                    break;
                }
            }
        } finally {
            // The finally block closes both streams even when a write throws.
            out.close();
            in.close();
        }
        return temp.getAbsolutePath();
    }

    /**
     * Returns standard pair of (library name, library extension).
     * @param osName normalized OS name
     * @return pair of (library name, library extension)
     */
    private static String[] getLibraryNames(String osName) {
        if ("Windows".equals(osName)) {
            return newNamePair("sbbjni", ".dll");
        }
        if ("Linux".equals(osName)) {
            return newNamePair("libsbbjni", ".so");
        }
        if ("macOS".equals(osName)) {
            return newNamePair("libsbbjni", ".so");
        }
        if ("Android".equals(osName)) {
            return newNamePair("libsbbjni", ".so");
        }
        return null;
    }

    private static String[] newNamePair(String lib, String ext) {
        return new String[] { lib, ext };
    }

    /**
     * Retrieves normalized OS name
     * @return normalized OS name
     */
    private static String detectOs() {
        String osName = System.getProperty("os.name");
        if (osName == null) {
            return null;
        }
        String lower = osName.toLowerCase();
        // Substring tests on the lowercased name, tried in this order; the first match wins.
        if (lower.indexOf("win") >= 0) {
            return "Windows";
        } else if (lower.indexOf("mac") >= 0) {
            return "macOS";
        } else if (lower.indexOf("nix") >= 0 || lower.indexOf("nux") >= 0 || lower.indexOf("aix") > 0 ) {
			// For Unix-like names the VM decides: a VM name containing "dalvik" or a vendor
			// containing "android" gives Android, otherwise Linux.
			String vmName = System.getProperty("java.vm.name").toLowerCase();
			String vmVendor = System.getProperty("java.vm.vendor").toLowerCase();
			boolean isAndroid = (vmName != null & vmName.indexOf("dalvik") >= 0);
			isAndroid = isAndroid | (vmVendor != null & vmVendor.indexOf("android") >= 0);
            return isAndroid ? "Android" : "Linux";
        }
        return null;
    }

    /**
     * Retrieves normalized architecture
     * @return normalized architecture
     */
    private static String detectArch() {
        // The Sun data-model property wins, with the IBM bitmode property as its default; any
        // value other than "64", such as "32", maps to x86.
        String dataModel = System.getProperty("sun.arch.data.model", System.getProperty("com.ibm.vm.bitmode"));
        if (dataModel != null) {
            return "64".equals(dataModel) ? "x64" : "x86";
        }
        String archName = System.getProperty("os.arch");
        // 32-bit patterns are tested before 64-bit ones, so an os.arch value containing both "32"
        // and "64" yields x86.
        if (archName.equals("x86") || archName.equals("i386") || archName.equals("i686") || archName.indexOf("32") >= 0) {
            return "x86";
        }
        if (archName.equals("x86_64") || archName.equals("arch64") || archName.equals("amd64") || archName.indexOf("64") >= 0) {
            return "x64";
        }
        throw new RuntimeException("unsupported JNI architecture");
    }

    /**
     * Folder to place extracted libraries to.
     * @return temp folder
     */
    private static File getTempDir() {
        // Extraction and cleanup both use this folder, so cleanup sees the files extraction
        // created.
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * Removes previously extracted library files from the temp folder.
     */
    private static void deleteTempFiles() {
        File tempDir = getTempDir();
        // listFiles returns null when the folder cannot be listed, hence the check; delete results
        // are not checked, so a file that cannot be removed just stays.
        File[] tempFiles = tempDir.listFiles(tempFileFilter);
        if (tempFiles != null) {
            for (File temp : tempFiles) {
                if (temp.isFile()) {
                    temp.delete();
                }
            }
        }
    }

    /**
     * Extracts the JNI library and loads it.
     */
    private static boolean loadExtracted() {
        try {
            String path = extractLibrary();
            if (path != null) {
                // Flags are set only after System.load returns; any Throwable, including a link
                // error, leaves initialized false.
                System.load(path);
				initialized = true;
				obnorix.Base.JNI.setInitialized(true);
            }
        } catch (Throwable e) {
        }
        return initialized;
    }

	/**
	 * Loads JNI library directly from the system path using alternative names.
	 */
	private static boolean loadFromSystemPath() {
		// Attempts run in order loadLibrary("sbbjni"), load("sbbjni"), loadLibrary("libsbbjni"),
		// load("libsbbjni"), stopping at the first success; at i = 4 the default case returns
		// false.
		for (int i = 0; !initialized; i++) {
            try {
                switch (i) {
                case 0:
                    System.loadLibrary(libraryNames[0]);
                    break;
                case 1:
                    System.load(libraryNames[0]);
                    break;
                case 2:
                    System.loadLibrary(libraryNames[1]);
                    break;
                case 3:
                    System.load(libraryNames[1]);
                    break;
                default:
                    return false;
                }
                initialized = true;
				obnorix.Base.JNI.setInitialized(true);
            } catch (Throwable e) {
            }
        }
		return initialized;
	}

	/**
     * Checks if SBBJNI library is loaded.
     */
    public static boolean isInitialized() {
        // A true in either flag counts, so a library recorded as loaded through Base.JNI skips
        // loading here.
        return initialized ||  obnorix.Base.JNI.isInitialized();
    }

    /**
     * Extracts library to the temp folder and loads it into the JVM.
     */
    public static void loadLib() {
        // The test outside the lock avoids synchronizing once the library is loaded.
        if (!isInitialized()) {
            synchronized (JNIExtractor.class) {
                // Cleanup runs before extraction so the copy about to be created is not deleted.
                deleteTempFiles();
				// First try to load extracted library.
				if (!loadExtracted()) {
					// Load directly from the system path using alternative names.
					loadFromSystemPath();
                }
            }
        }
    }

}
