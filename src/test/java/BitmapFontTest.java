/*
 * Checks the shipped font's metrics, where each glyph lands for a given anchor, and how
 * ResourceUtil.wrapText breaks text against the font's widths. Drawing goes onto a black 60x30
 * image, so a glyph cell is found by its white pixels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The shipped font: cells 6 wide and 8 high, advancing 7, on a white sheet. */
public class BitmapFontTest extends GameTest {
    private BitmapFont font;

    @Before
    public void load() {
        font = BitmapFont.create();
    }

    /**
     * Masks off the alpha byte so that only the red, green and blue channels are compared with
     * white.
     */
    private static boolean white(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return (pixel[0] & 0xFFFFFF) == 0xFFFFFF;
    }

    /** The cell 6x8 at (left, top) is white and the pixels just past it are not. */
    private static void assertCell(Image image, int left, int top) {
        // Two opposite corners must be white and the pixel just left, right and below must not,
        // which pins the cell to exactly 6x8.
        assertTrue(white(image, left, top));
        assertTrue(white(image, left + 5, top + 7));
        assertFalse(white(image, left - 1, top));
        assertFalse(white(image, left + 6, top));
        assertFalse(white(image, left, top + 8));
    }

    @Test
    public void metricsComeFromTheShippedFile() {
        assertEquals(7, font.charAdvance('a'));
        assertEquals(0, font.charAdvance('\n'));
        // The space advances 7 like the letters, so three characters give 3 * 7 = 21.
        assertEquals(21, font.stringWidth("A b"));
        assertEquals(9, font.lineHeight());
    }

    @Test
    public void drawStringPutsEachGlyphWhereTheAnchorSays() {
        Image image = Image.createImage(60, 30);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 60, 30);
        font.drawString(g, "AB", 2, 3, Graphics.LEFT | Graphics.TOP);
        assertCell(image, 2, 3);
        // B starts one advance of 7 after A: 2 + 7 = 9.
        assertCell(image, 9, 3);
        font.drawText(g, "xAx", 1, 1, 30, 3, Graphics.HCENTER | Graphics.TOP);
        assertCell(image, 27, 3);
        font.drawString(g, "A", 60, 30, Graphics.RIGHT | Graphics.BOTTOM);
        // Right and bottom anchors subtract the advance and the line height, not the cell size: 60
        // - 7 = 53 and 30 - 9 = 21.
        assertCell(image, 53, 21);
    }

    private void assertWrap(String text, int width, boolean force, String[] lines) {
        assertArrayEquals(lines, ResourceUtil.wrapText(text, font, width, force));
    }

    @Test
    public void wrapTextSplitsAtSpacesBreaksAndMidWord() {
        // Width 35 holds five advances, so "ab cd" (35) fits and " ef" goes to the next line.
        assertWrap("ab cd ef", 35, true, new String[] {"ab cd", "ef"});
        assertWrap("ab\r\ncd\n\ref", 70, true, new String[] {"ab", "cd", "ef"});
        // With the flag false the text stays one line even though it is wider than 35.
        assertWrap("ab cd ef", 35, false, new String[] {"ab cd ef"});
        // Width 70 holds ten characters, so a word with no space is cut after the tenth.
        assertWrap("abcdefghijk", 70, true, new String[] {"abcdefghij", "k"});
        assertWrap("ab abcdefghijklmnop", 35, true, new String[] {"ab", "abcde", "fghij", "klmno", "p"});
        assertWrap("", 35, true, new String[] {""});
        // A lone break yields two empty lines, and empty text still yields one.
        assertWrap("\n", 35, true, new String[] {"", ""});
    }
}
