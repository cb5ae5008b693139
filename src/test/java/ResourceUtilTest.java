/*
 * Covers ResourceUtil's packaged resources, record stores, image loading into slots, the size
 * table, little-endian fields, the view matrix and random numbers. Each test runs with the
 * instance that Loader.init creates.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ResourceUtilTest extends GameTest {
    @Test
    public void readsPackagedResources() {
        // resourceExists takes a full path, while readResource and readText take a bare name.
        assertTrue(ResourceUtil.instance.resourceExists("/fnt.png"));
        assertFalse(ResourceUtil.instance.resourceExists("/none.png"));
        byte[] metrics = ResourceUtil.instance.readResource("cf");
        assertEquals(128 * 6, metrics.length);
        assertEquals(8, metrics[6]);
        // A missing resource reads as null rather than throwing.
        assertNull(ResourceUtil.instance.readResource("none"));
        // readText keeps the CRLF line ends; readTable splits each line at '=' into a pair.
        assertEquals("a=1\r\nb=2\r\n", ResourceUtil.readText("table"));
        String[][] table = ResourceUtil.readTable("table");
        assertArrayEquals(new String[] {"a", "1"}, table[0]);
        assertArrayEquals(new String[] {"b", "2"}, table[1]);
    }

    @Test
    public void recordsAreKeptAsRecordOneAndReplaced() throws Exception {
        // A store that was never written reads as null.
        assertNull(ResourceUtil.readRecord("empty"));
        ResourceUtil.writeRecord("save", new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, ResourceUtil.readRecord("save"));
        // Writing again replaces the data, and the store still holds a single record.
        ResourceUtil.writeRecord("save", new byte[] {3});
        assertArrayEquals(new byte[] {3}, ResourceUtil.readRecord("save"));
        RecordStore store = RecordStore.openRecordStore("save", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void loadImageFillsTheSlotAndItsSizes() {
        Image[] images = new Image[2];
        // Slot 0's sizes start as 9s to show they are overwritten; slot 1 starts null and gets an
        // array.
        int[][] sizes = {{9, 9, 9, 9, 9, 9}, null};
        assertTrue(ResourceUtil.loadImage(images, sizes, 0, "fnt"));
        assertFalse(images[0].isMutable());
        // The image's width 128 and height 80 go into the first two entries and the rest are
        // zeroed.
        assertArrayEquals(new int[] {128, 80, 0, 0, 0, 0}, sizes[0]);
        // With opaqueImages set the loaded image is mutable, and imageLoading is cleared once the
        // load ends.
        GameCanvas.opaqueImages = true;
        ResourceUtil.imageLoading = true;
        assertTrue(ResourceUtil.loadImage(images, sizes, 1, "fnt"));
        GameCanvas.opaqueImages = false;
        assertTrue(images[1].isMutable());
        assertFalse(ResourceUtil.imageLoading);
        assertEquals(80, sizes[1][1]);
        // A missing image returns false and clears the slot to null.
        assertFalse(ResourceUtil.loadImage(images, sizes, 1, "none"));
        assertNull(images[1]);
    }

    @Test
    public void normalizeDividesByColsAndRows() {
        // Width and height are divided by the counts in entries 4 and 5: 128 / 4 = 32 and 80 / 2 =
        // 40; a row with zero counts is left as it is.
        int[][] sizes = {{128, 80, 0, 0, 4, 2}, {128, 80, 0, 0, 0, 0}};
        ResourceUtil.normalizeRange(sizes, 0, 2);
        assertArrayEquals(new int[] {32, 40, 0, 0, 4, 2}, sizes[0]);
        assertArrayEquals(new int[] {128, 80, 0, 0, 0, 0}, sizes[1]);
    }

    @Test
    public void littleEndianFields() {
        byte[] buffer = new byte[5];
        ResourceUtil.writeInt(-2, buffer, 1);
        assertEquals(-2, ResourceUtil.readInt(buffer, 1));
        // Bytes run least significant first: 01 00 00 80 reads as 0x80000001.
        assertEquals(0x80000001, ResourceUtil.readInt(new byte[] {1, 0, 0, (byte) 0x80}, 0));
        // The high byte 0xFF is not sign-extended, so the result is 0xFF34, not negative.
        assertEquals(0xFF34, ResourceUtil.readUnsignedShort(new byte[] {0x34, (byte) 0xFF}, 0));
        assertEquals(0xFF34, ResourceUtil.unsignedShort((byte) 0x34, (byte) 0xFF));
        // The bytes form the IEEE 754 pattern 0x3FC00000, which is 1.5.
        assertEquals(1.5f, ResourceUtil.readFloat(new byte[] {0, 0, (byte) 0xC0, 0x3F}, 0), 0.0f);
    }

    @Test
    public void buildViewMatrixLookingDownMinusZ() {
        float[] matrix = new float[16];
        // Eye (1, 2, 3), target one unit along -z and up +y keep the axes as identity and put the
        // eye in the fourth column.
        ResourceUtil.buildViewMatrix(matrix, 1, 2, 3, 1, 2, 2, 0, 1, 0);
        float[] expected = {1, 0, 0, 1, 0, 1, 0, 2, 0, 0, 1, 3, 0, 0, 0, 1};
        assertArrayEquals(expected, matrix, 0.01f);
    }

    @Test
    public void randomIntStaysBelowMax() {
        boolean[] seen = new boolean[3];
        // An index of 3 or more would throw, and 300 draws must reach each of 0, 1 and 2.
        for (int i = 0; i < 300; i++) {
            seen[ResourceUtil.randomInt(3)] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }
}
