/*
 * Checks, under Robolectric, how Parser.parseStickers merges sections of JSON item lists into one
 * StickersData: which image it must pick, which stickers it must keep and in what order, which
 * sections it must skip, and what it returns when there are no sections.
 */
package com.soltelio.mumblexmas;

import com.soltelio.mumblexmas.CC.Parser;
import com.soltelio.mumblexmas.Data.Section;
import com.soltelio.mumblexmas.Data.StickersData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void imageStickerOrderAndSectionsNotYetAvailable() {
        // Section times here are in seconds. The test expects a time an hour ahead to keep section
        // 2 (and its s9) out, while -1 and the past 1500000000 keep sections 1 and 4 in.
        long future = System.currentTimeMillis() / 1000 + 3600;
        ArrayList<Section> sections = new ArrayList<>(Arrays.asList(
                new Section(1, "[{\"type\":\"sticker\",\"url\":\"s1\"},{\"type\":\"image\",\"url\":\"home\"},"
                        + "{\"type\":\"image\",\"url\":\"other\"},{\"type\":\"sticker\",\"url\":\"s2\"}]", -1),
                new Section(2, "[{\"type\":\"image\",\"url\":\"later\"},{\"type\":\"sticker\",\"url\":\"s9\"}]", future),
                new Section(3, "not json", -1),
                new Section(4, "[{\"type\":\"sticker\",\"url\":\"s3\"}]", 1500000000L)));

        StickersData data = Parser.parseStickers(sections);

        // Only the first image is expected: section 1 holds home and then other, so home wins.
        // Section 3's bad JSON must not stop section 4's s3 from being read.
        assertEquals("home", data.getImage());
        assertEquals(Arrays.asList("s1", "s2", "s3"), data.getStickers());
    }

    @Test
    public void noSectionsGiveNoImageAndNoStickers() {
        StickersData data = Parser.parseStickers(new ArrayList<Section>());
        assertNull(data.getImage());
        assertTrue(data.getStickers().isEmpty());
    }
}
