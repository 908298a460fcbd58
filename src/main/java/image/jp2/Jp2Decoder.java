package image.jp2;

import support.BoxReader;
import support.Logger;
import support.ParameterList;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import header.ComponentInfo;
import codestream.TileDump;

import codestream.HeaderDecoder;
import codestream.ImageDecoder;

import decoder.ImageLayout;

import entropy.DefaultParameters;
import entropy.DecodeSettings;

import component.ComponentDecoder;

import resolution.ResolutionSelector;

import roi.RoiScaler;

import imagedata.ImageSource;

import output.PostProcessor;

public abstract class Jp2Decoder {

    /**
     * Walks the JP2 boxes to find the codestream, then chains header, ROI, component, resolution
     * and output stages into a Bitmap.
     */
    public static Bitmap decode(ByteArrayInputStream input) throws IOException {

        // Try to read file as JP2
        BoxReader reader = new BoxReader(input);

        // Set up list of parameters for this image.
        ParameterList cmdLineParams =
                new ParameterList();
        String[][] paramInfo;

        // Construct an array of default parameters.
        Vector defaultParams = new Vector<>();

        // Add DefaultParameters entries to defaultParams
        {
            // Every group is added from its last row to its first, so the vector holds each table
            // in reverse.
            for (int i = 1; i >= 0; i--) {
                defaultParams.addElement(DefaultParameters.values[i]);
            }
        }

        // Add RoiScaler parameters to defaultParams
        {
            for (int i = 0; i >= 0; i--) {
                defaultParams.addElement(RoiScaler.values[i]);
            }
        }

        // Add color space parameters to defaultParams
        if ((paramInfo = colorspace.ColorSpaceOptions.options) != null) {
            for (int i = (paramInfo.length) - 1; i >= 0; i--) {
                defaultParams.addElement(paramInfo[i]);
            }
        }

        // Add standard parameters to defaultParams
        {
            for (int i = 19; i >= 0; i--) {
                defaultParams.addElement(decoder.DefaultParams.values[i]);
            }
        }

        // Column 0 of each row is the parameter name and column 3 its default; no other column is
        // read here.
        paramInfo = new String[defaultParams.size()][4];

        // Transfer parameter vector to parameter array.
        for (int i = paramInfo.length - 1; i >= 0; i--) {
            paramInfo[i] = (String[]) defaultParams.elementAt(i);
        }
        // Turn paramInfo into a ParameterList
        for (int i = paramInfo.length - 1; i >= 0; i--) {
            // Rows with a null default are left out of the list.
            if (paramInfo[i][3] != null)
                cmdLineParams.put(paramInfo[i][0], paramInfo[i][3]);
        }

        ParameterList defaults = new ParameterList(cmdLineParams);


        int off = 0;
        Vector codeStreams; // Offsets of the codestream boxes

        try {
            reader.seek(off);
            boolean stop = false;
            boolean headFound = false;
            codeStreams = null;
            Vector codeStreamLengths = null;

            while (!stop) {
                // Read in box Length and the box type.
                int boxStart = reader.pos;
                int boxLen = reader.readInt();
                // A box ending exactly at the file length is the last one. The loop stops after
                // handling it instead of seeking past the end.
                if (boxStart + boxLen == reader.length()) {
                    // if true, it means that this is the last box in the file
                    stop = true;
                }

                int type = reader.readInt();

                // Determine how far to move the file pointer and do
                // it.  If boxLen == 0, the box extends to the end of file.
                // If boxLen == 1, then the next 8 bytes contain the actual
                // box length.
                if (boxLen == 0) {
                    // Length 0 means the box runs to the end of the file. The value stored here no
                    // longer counts the 8 header bytes already read.
                    boxLen = reader.length() - reader.pos;
                    stop = true;
                } else if (boxLen == 1) {
                    // Extended 8-byte box lengths are not supported. The reader is finished before
                    // failing.
                    reader.finish();
                    throw new IOException("File too long.");
                }

                switch (type) {
                    case 1785737832: // JP2 header box
                        // Only one header box is allowed, and it must come before any codestream
                        // box.
                        if (headFound) {
                            throw new Error("Invalid JP2 file: Multiple JP2Header boxes found");
                        } else if (boxLen == 0) {
                            throw new Error("Zero-length of JP2Header Box");
                        }
                        headFound = true;
                        break;
                    case 1785737827: // contiguous codestream box
                        if (!headFound) {
                            throw new Error("Invalid JP2 file: JP2Header box not found before Contiguous codestream box ");
                        }

                        // Store the codestream length and offset.
                        int coff = reader.pos;
                        if (codeStreams == null) {
                            codeStreams = new Vector<>();
                        }
                        codeStreams.addElement(new Integer(coff));
                        int len = boxLen;
                        if (codeStreamLengths == null) {
                            codeStreamLengths = new Vector<>();
                        }
                        codeStreamLengths.addElement(new Integer(len));
                        break;
                    case 1685074537:
                    case 1969843814:
                    case 1970628964:
                    case 2020437024:
                        // Recognized boxes that are not needed here
                        break;
                    default:
                        // Unknown boxes are logged at level 2 and skipped, not rejected.
                        Logger.getInstance().log(2, "Unknown box-type: 0x" + Integer.toHexString(type));
                        break;
                }

                if (!stop) {
                    reader.seek(boxStart + boxLen);
                }
            }
        } catch (EOFException e) {
            // Running out of data before the last box is reported as a missing codestream.
            throw new Error("EOF reached before finding Contiguous Codestream Box");
        }

        if (codeStreams == null || codeStreams.size() == 0) {
            throw new Error(
                    "Invalid JP2 file: Contiguous codestream box missing");
        }
        reader.seek(((Integer) codeStreams.elementAt(0)).intValue());

        int nc;

        // Create tile dump
        TileDump tileDump = new TileDump();
        // Parse codestream header(s)
        HeaderDecoder hd = new HeaderDecoder(reader, defaults, tileDump);

        ImageLayout tl = hd.imageLayout;


        nc = hd.numComps;
        int[] cbit = new int[nc];
        for (int c = 0; c < nc; c++) {
            ComponentInfo info = hd.headerInfo.componentInfo;
            // Bit depths are derived once from the stored depth codes and cached
            if (info.bitDepths == null) {
                info.bitDepths = new int[info.componentCount];
                for (int k = 0; k < info.componentCount; k++) {
                    // The low 7 bits hold depth minus one: code 7 gives 8 bits, and 0x87 also
                    // gives 8 because the top bit is masked off.
                    info.bitDepths[k] = (info.depthCodes[k] & 0x7f) + 1;
                }
            }
            cbit[c] = info.bitDepths[c];
        }

        boolean cdstrInfo = defaults.has("cdstr_info");
        defaults.set('B', ParameterList.toText(null));

        ImageDecoder imgDecoder = new ImageDecoder(tileDump, hd, tl, reader, defaults, cdstrInfo);

        defaults.set('C', ParameterList.toText(DefaultParameters.values));

        DecodeSettings decSpec = new DecodeSettings(imgDecoder, hd.imageLayout,
                defaults.has("Cer"), defaults.has("Cverber"), defaults.getInt("m_quit"));

        defaults.set('R', ParameterList.toText(RoiScaler.values));

        RoiScaler rois;
        // The ROI mask is used only when Rno_roi is unset and the layout supplies a mask.
        // Otherwise scaling runs with no mask.
        if (defaults.getString("Rno_roi") == null && tl.roiMask != null) {
            rois = new RoiScaler(decSpec, tl.roiMask);
        } else {
            rois = new RoiScaler(decSpec, null);
        }

        ComponentDecoder postCompDecoder = new ComponentDecoder(rois, cbit, tl);
        ResolutionSelector resolutionSelector = new ResolutionSelector(postCompDecoder, tl);
        int i = imgDecoder.resolutionLevel;
        // Checked before assignment, so the selector never receives a negative level.
        if (i < 0) {
            throw new IllegalArgumentException("Resolution level index cannot be negative.");
        }
        resolutionSelector.level = i;

        ImageSource imageSource = new ImageSource(resolutionSelector);

        PostProcessor imgRaw = new PostProcessor(imageSource, tl, cbit, defaults);

        return new ResourceHolder(imgRaw).toBitmap();
    }
}
