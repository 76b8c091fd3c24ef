package com.soltelio.mumblexmas.Data;

import java.util.ArrayList;

/**
 * The home screen's image URL and the sticker URLs of the block.
 */
public class StickersData {

    private String image;
    private ArrayList<String> stickers;

    public StickersData(String image, ArrayList<String> stickers) {
        this.image = image;
        this.stickers = stickers;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<String> getStickers() {
        return stickers;
    }
}
