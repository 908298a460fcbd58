/*
 * Holds three plain values for a stored object, an index, a kind and a type, with no checks or
 * links between them.
 */
package obnorix.KMIPServer;

import obnorix.Base.TSBBaseObject;

public class TElKMIPStorageObject extends TSBBaseObject 
{
    int FObjectIndex; 
    short FObjectKind; 
    int FObjectType; 
    /**
     * Calls an empty helper and sets nothing.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    public int getObjectIndex(){return FObjectIndex;}public void setObjectIndex( int value ){FObjectIndex = value;}
    public short getObjectKind(){return FObjectKind;}public void setObjectKind( short value ){FObjectKind = value;}
    public int getObjectType(){return FObjectType;}public void setObjectType( int value ){FObjectType = value;}
}
