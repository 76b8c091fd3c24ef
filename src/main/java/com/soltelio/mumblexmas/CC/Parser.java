package com.soltelio.mumblexmas.CC;

import com.soltelio.mumblexmas.Data.Section;
import com.soltelio.mumblexmas.Data.StickersData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a block's sections into the home image and the sticker URLs.
 */
public class Parser {

    /**
     * A section's elements are objects {"type": "image" or "sticker", "url": ...}. The image is the
     * first "image" element's URL, the stickers are the "sticker" URLs in order. Sections whose
     * available_at (Unix seconds, -1 for always) lies in the future, or that cannot be read, are
     * left out.
     */
    public static StickersData parseStickers(ArrayList<Section> sections) {
        String image = null;
        ArrayList<String> stickers = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;

        if (sections != null) {
            for (Section section : sections) {
                if (section.getAvailable_at() > now) {
                    continue;
                }
                try {
                    JSONArray elements = new JSONArray(section.getjElements());
                    for (int i = 0; i < elements.length(); i++) {
                        JSONObject element = elements.getJSONObject(i);
                        if (!C_F.isJSONOk(element, "url")) {
                            continue;
                        }
                        String type = element.optString("type");
                        if (type.equals("image") && image == null) {
                            image = element.getString("url");
                        } else if (type.equals("sticker")) {
                            stickers.add(element.getString("url"));
                        }
                    }
                } catch (JSONException e) {
                    C_F.doLogging("unreadable section " + section.getId() + ": " + e);
                }
            }
        }
        return new StickersData(image, stickers);
    }
}
