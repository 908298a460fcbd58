/*
 * Manages a user attribute whose subpackets live in FPacket and whose JPEG images are wrapped in
 * TElPGPJpegImage objects in FJpegImages, each wrapper linked to its subpacket through
 * FUserAttrSubpacket. addImage and removeImage change both lists together, while synchronizeImages
 * rebuilds the wrappers from the subpackets, as assign does after copying the packet. Destroy
 * frees the wrappers before the packet and the list.
 */
package obnorix.PGP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElPGPUserAttr extends TElPGPCustomUser {
    
    protected TElPGPUserAttrEntity FPacket;
    
    protected ArrayList FJpegImages;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPGPUserAttr() {
        super();
        this.FPacket = new TElPGPUserAttrEntity();
        this.FJpegImages = new ArrayList();
    }

    public final int addImage(TElPGPJpegImage image) {
        // Works on a copy, so the caller keeps ownership of the image passed in.
        TElPGPJpegImage img2 = new TElPGPJpegImage();
        img2.assign(image);
        TElPGPUserAttrImageSubpacket imageSubpacket = new TElPGPUserAttrImageSubpacket();
        imageSubpacket.setHeaderVersion((byte) 1);
        imageSubpacket.setSubpacketType((byte) 1);
        imageSubpacket.setImageFormat((byte) 1);
        // The subpacket is given the copy's JPEG data, and the copy keeps a link to the subpacket
        // so removeImage can find it later.
        imageSubpacket.setImageData(img2.FJpegData);
        img2.FUserAttrSubpacket = imageSubpacket;
        int result = this.FJpegImages.add_2(img2);
        this.FPacket.getSubpackets().add_2(imageSubpacket);
        return result;
    }

    public final void clearImages() {
        // Removes index 0 repeatedly so that each image's subpacket is removed from FPacket as
        // well.
        while (this.imageCount() > 0) {
            this.removeImage(0);
        }
    }

    public final void clearJpegImages() {
        int lastIndex = this.FJpegImages.getCount() - 1;
        if (lastIndex >= 0) {
            int idx = -1;
            do {
                idx++;
                // Frees only the wrappers; the subpackets in FPacket are left in place.
                if (this.FJpegImages.getItem(idx) != null) {
                    ((TElPGPJpegImage) this.FJpegImages.getItem(idx)).Free();
                    this.FJpegImages.setItem(idx, null);
                }
            } while (lastIndex > idx);
        }
        this.FJpegImages.clear();
    }

    @Override
    public void Destroy() {
        this.clearJpegImages();
        Object[] packetRef = new Object[]{this.FPacket};
        SBUtils.freeAndNil(packetRef);
        this.FPacket = (TElPGPUserAttrEntity) packetRef[0];
        Object[] jpegImagesRef = new Object[]{this.FJpegImages};
        SBUtils.freeAndNil(jpegImagesRef);
        this.FJpegImages = (ArrayList) jpegImagesRef[0];
        super.Destroy();
    }

    @Override
    public void assign(TElPGPCustomUser source) {
        super.assign(source);
        if (!(source instanceof TElPGPUserAttr)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        // Copies the packet first, then rebuilds the wrappers so they refer to this object's own
        // subpackets.
        this.FPacket.assign(((TElPGPUserAttr) source).FPacket);
        this.synchronizeImages();
    }

    @Override
    public void assignTo(TElPGPCustomUser dest) {
        super.assignTo(dest);
        if (!(dest instanceof TElPGPUserAttr)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPUserAttr) dest).assign(this);
    }

    @Override
    public boolean compare(TElPGPCustomUser value) {
        if (value instanceof TElPGPUserAttr) {
            // Needs equal subpacket counts and then checks that each of this object's subpackets
            // matches some subpacket of the other, in any order. Two empty attributes compare
            // equal, and any other user type compares unequal.
            if (((TElPGPUserAttr) value).FPacket.getSubpackets().getCount()
                    == this.FPacket.getSubpackets().getCount()) {
                int lastIndex = this.FPacket.getSubpackets().getCount() - 1;
                if (lastIndex >= 0) {
                    int i = -1;
                    do {
                        i++;
                        int otherLastIndex = ((TElPGPUserAttr) value).FPacket.getSubpackets().getCount() - 1;
                        if (otherLastIndex < 0) {
                            return false;
                        }
                        int j = -1;
                        do {
                            j++;
                            if (((TElPGPUserAttrSubpacket) this.FPacket.getSubpackets().getItem(i))
                                    .compare((TElPGPUserAttrSubpacket) ((TElPGPUserAttr) value).FPacket
                                            .getSubpackets().getItem(j))) {
                                break;
                            }
                            // Reaching the other's last subpacket without a match means this
                            // subpacket has no counterpart.
                            if (otherLastIndex <= j) {
                                return false;
                            }
                        } while (true);
                    } while (lastIndex > i);
                    return true;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public final TElPGPJpegImage getImage(int index) {
        // An index outside 0..count-1 returns null instead of throwing.
        if (index >= 0 && this.FJpegImages.getCount() > index) {
            return (TElPGPJpegImage) this.FJpegImages.getItem(index);
        }
        return null;
    }

    public TElPGPTrust getTrust() {
        return this.FTrust;
    }

    public final int imageCount() {
        return this.FJpegImages.getCount();
    }

    @Override
    public boolean isValidSignature(TElPGPSignature value) {
        // Accepts any signature without examining it.
        return true;
    }

    public final boolean removeImage(int index) {
        if (index >= 0 && this.FJpegImages.getCount() > index) {
            // Finds the subpacket by reference; if it is no longer in FPacket, nothing is removed
            // and the result is false.
            int packetIndex = this.FPacket.getSubpackets()
                    .indexOf(this.getImage(index).FUserAttrSubpacket);
            if (packetIndex >= 0) {
                ((TElPGPUserAttrSubpacket) this.FPacket.getSubpackets().getItem(packetIndex))
                        .Free();
                this.FPacket.getSubpackets().removeAt(packetIndex);
                this.getImage(index).Free();
                this.FJpegImages.removeAt(index);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Copies into the existing wrapper and leaves the subpacket list alone; an out-of-range index
     * is ignored.
     */
    public final void setImage(int index, TElPGPJpegImage value) {
        if (index >= 0 && this.FJpegImages.getCount() > index) {
            ((TElPGPJpegImage) this.FJpegImages.getItem(index)).assign(value);
        }
    }

    public final void synchronizeImages() {
        this.clearJpegImages();
        int lastIndex = this.FPacket.getSubpackets().getCount() - 1;
        if (lastIndex >= 0) {
            int i = -1;
            do {
                i++;
                // Every subpacket is cast to TElPGPUserAttrImageSubpacket, and only those with
                // subpacket type 1 and image format 1 get a wrapper.
                if ((((TElPGPUserAttrImageSubpacket) this.FPacket.getSubpackets().getItem(i))
                            .getSubpacketType() & 255) == 1
                        && (((TElPGPUserAttrImageSubpacket) this.FPacket.getSubpackets().getItem(i))
                                .getImageFormat() & 255) == 1) {
                    TElPGPJpegImage image = new TElPGPJpegImage(
                            (TElPGPUserAttrImageSubpacket) this.FPacket.getSubpackets().getItem(i));
                    this.FJpegImages.add_2(image);
                }
            } while (lastIndex > i);
        }
    }

    public static TElPGPUserAttr create(Class cls) {
      TElPGPUserAttr.Creator creator = new TElPGPUserAttr.Creator();
      TElPGPUserAttr.Creator virtualMethodImpl = new TElPGPUserAttr.Creator(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      virtualMethodImpl.fpcDeepCopy(creator);
      return creator.invoke();
    }

    public static TElPGPUserAttr create__fpcvirtualclassmethod__(Class cls) {
      return new TElPGPUserAttr();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static final class Creator extends VirtualClassMethodInvoker {
       public Creator(MethodRecord record) {
          super(record);
       }

       public Creator(Object target, String methodName, Class<?>[] parameterTypes) {
          super(target, methodName, parameterTypes);
       }

       public Creator() {
       }

       public final TElPGPUserAttr invoke() {
          return (TElPGPUserAttr)this.invokeObjectFunc(new Object[0]);
       }
    }
}
