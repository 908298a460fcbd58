/*
 * Numbers four TAR error kinds, 1 to 4: corrupted header size, header, ustar size and checksum.
 */
package obnorix.Base;

/*
 * Errors specific to Tar files
 */
public final class SBTarEntities{

    public static final int TAR_ERROR_HEADERSIZE_CORRUPTED = 1;
    
    public static final int TAR_ERROR_HEADER_CORRUPTED = 2;
    
    public static final int TAR_ERROR_USTARSIZE_CORRUPTED = 3;
    
    public static final int TAR_ERROR_CHECKSUM_CORRUPTED = 4;
}
