package com.soltelio.mumblexmas.CC;

import java.io.File;

/**
 * App-specific file helpers.
 */
public class C_F_App {

    /** A new uniquely named JPEG file for the finished picture, under the FileProvider's external path. */
    public static File getOutputStickerMediaFile() {
        return C_F.newPicturesFile("STICKERS_");
    }
}
