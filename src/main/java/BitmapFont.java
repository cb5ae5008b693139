/*
 * Draws text from one font image by clipping the graphics to each glyph's cell and drawing the
 * whole image shifted so that glyph lands in the cell. The constructor reads six metric bytes per
 * glyph through Loader and then loads the image. glyphIndex turns a character into a column of
 * those metrics, and charAdvance, the width methods and alignOffset all go through it, so measured
 * and drawn widths agree. drawText turns the anchor into an offset from the substring's width and
 * the line height, then draws characters left to right, each advancing by its width plus
 * charSpacing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	Image fontImage;
	/**
	 * Indexed [metric][glyph]: rows 0 and 1 are the glyph's top-left corner inside fontImage, row
	 * 2 its width, row 3 its height, row 4 a horizontal draw offset, and row 5 how far the glyph's
	 * bottom sits above the baseline.
	 */
	short[][] glyphMetrics;
	int charSpacing, lineSpacing;
	String fontSuffix;
	/**
	 * Starts at 127 and is raised to the number of six-byte records when the metrics data holds
	 * more; glyphIndex sends codes at or past it to glyph 0.
	 */
	int glyphCount;
	String fileSuffix;
	// extra glyph offsets for characters from 0xC0 on
	final byte[] charMap =
	{
			0, 4, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 10, 0, 0, 0, 0, 0, 12, 0, 0, 2, 0, 0, 0, 16, 0, 3, 17, 0,
			1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 10, 0, 0, 0, 0, 0, 12, 0, 0, 2, 0, 0, 0, 16, 0, 3, 17, 1, 0,
			0, 0, 5, 5, 19, 19, 20, 20, 0, 0, 0, 0, 6, 6, 7, 7, 0, 0, 0, 0, 0, 0, 0, 0, 21, 21, 9, 9, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 22, 22,
			23, 23, 0, 0, 11, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 13, 13, 24, 24, 0, 0, 0, 0, 14, 14,
			0, 0, 15, 15, 0, 0, 0, 0, 0, 0, 0, 0, 27, 27, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 25, 26, 26, 18, 18, 0, 0,
			0
	};


	public BitmapFont()
	{
		fontSuffix = "";
		fileSuffix = "";
		glyphCount = 127;
		charSpacing = 1;
		lineSpacing = 1;
		if (glyphMetrics == null){loadMetrics();}
		if (fontImage == null){loadFont();}
	}

	/**
	 * Returns {dx, dy}, with each anchor bit tested on its own; for HCENTER and a width of 41, dx
	 * is -(41>>1) = -20.
	 */
	private final int[] alignOffset(String s, int anchor, int start, int len)
	{
		int[] moves = new int[2];
		int height = lineHeight();
		int width = substringWidth(s, start, len);

		if ((anchor & Graphics.BOTTOM) > 0){moves[1] -= height;}
		if ((anchor & Graphics.VCENTER) > 0){moves[1] -= (height >> 1);}
		if ((anchor & Graphics.RIGHT) > 0){moves[0] -= width;}
		if ((anchor & Graphics.HCENTER) > 0){moves[0] -= (width >> 1);}

		return moves;
	}

	/**
	 * Line breaks advance 0, so they add nothing to stringWidth, substringWidth or the drawing
	 * position.
	 */
	public final int charAdvance(char ch)
	{
		int advance = charSpacing + this.glyphMetrics[2][glyphIndex(ch)];
		if (ch == '\n' || ch == '\r'){advance = 0;}
		return advance;
	}

	private final void loadMetrics()
	{
		byte[] data = Loader.instance.readBytes("cf" + fileSuffix,-1);

		// Records are stored glyph by glyph, six signed bytes each; 900 bytes give 150 glyphs,
		// while 762 bytes give 127, which leaves glyphCount unchanged.
		int metricsLength = data.length / 6;
		if (this.glyphCount < metricsLength){this.glyphCount = metricsLength;}
		glyphMetrics = new short[6][this.glyphCount+2];
		
		int d = 0;
		for (int g=0; g < this.glyphCount; g++)
		{
			for (int m=0; m < 6; m++)
			{
				this.glyphMetrics[m][g] = data[d];
				d++;
			}
			// Image coordinates are read as unsigned 0..255; the other four metrics stay signed.
			if (glyphMetrics[0][g] < 0){glyphMetrics[0][g] += 256;}
			if (glyphMetrics[1][g] < 0){glyphMetrics[1][g] += 256;}
			if (d >= data.length){break;}
		}
		// Glyph 0 holds code 32, the space; if it has no width, it takes the width of glyph 0x10,
		// which is code 48, '0'.
		if (glyphMetrics[2][0] == 0)
			glyphMetrics[2][0] = glyphMetrics[2][0x10];
		
		// A zero height makes drawChar skip glyph 0, so a space and every unmapped character
		// render as a blank advance.
		this.glyphMetrics[3][0] = 0;
		
		data = null;
	}

	private final void loadFont()
	{
		try
		{
			fontImage = Loader.loadImage("/fnt" + fontSuffix + ".png");
		}
		catch (Exception e)
		{
		}
	}

	private int drawChar(Graphics g, char ch, int x, int y)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int glyphIndex = this.glyphIndex(ch);
		int left = x + this.glyphMetrics[4][glyphIndex];
		// y is the baseline: the glyph's bottom edge ends up at y minus row 5.
		int top = y - (this.glyphMetrics[5][glyphIndex] + this.glyphMetrics[3][glyphIndex]);
		int width = this.glyphMetrics[2][glyphIndex];
		int height = this.glyphMetrics[3][glyphIndex];
		int clipLeft = left;
		int clipTop = top;
		
		// limit the clip to the glyph's cell inside the current clip
		if (clipLeft < clipX)
		{
			// Trims the cell to the current clip, e.g. a cell at left 5 with width 8 against clipX
			// 8 becomes left 8 with width 5.
			width -= clipX - clipLeft;
			clipLeft = clipX;
		}
		if (clipTop < clipY)
		{
			height -= clipY - clipTop;
			clipTop = clipY;
		}
		if (clipLeft + width > clipX + clipWidth)
		{
			width = clipX + clipWidth - clipLeft;
		}
		if (clipTop + height > clipY + clipHeight)
		{
			height = clipY + clipHeight - clipTop;
		}

		if (width > 0 && height > 0)
		{
			g.setClip(clipLeft, clipTop,width,height);
			g.drawImage(this.fontImage, left - this.glyphMetrics[0][glyphIndex], top - this.glyphMetrics[1][glyphIndex], Graphics.LEFT|Graphics.TOP);
		}

		// The caller's clip comes back even when nothing was drawn, so the next glyph starts from
		// the full clip area.
		g.setClip(clipX,clipY,clipWidth,clipHeight);
		return this.charAdvance(ch);
	}
	public final void drawString(Graphics g, String string, int x, int y, int anchor){drawText(g, string, 0, string.length(), x, y, anchor);}
	public final void drawText(Graphics g, String string, int start, int length, int x, int y, int anchor)
	{
		int xOff = x;
		// Moves y from the top of the line to the baseline, so with a TOP anchor the glyphs hang
		// below y.
		int yOff = y + this.lineHeight() - this.lineSpacing;
		int[] movement = alignOffset(string, anchor, start, length);
		xOff += movement[0];
		yOff += movement[1];
		for (int i=start; i < start + length; i++)
		{
			xOff += this.drawChar(g, string.charAt(i), xOff, yOff);
		}
	}
	public static BitmapFont create()
		{return new BitmapFont();}
	/**
	 * Measured on code 0x0426, which glyphIndex traces as 0x426-0x350 = 0xD6, then -0x60 = 0x76,
	 * then -32 = glyph 86.
	 */
	public final int lineHeight()
		{return  this.lineSpacing + this.glyphMetrics[3][this.glyphIndex(0x0426)];}

	// maps a character code to its glyph index
	private int glyphIndex(int code)
	{
		int c = code;
		if (c == 946){c = 0xdf;}
		// The charMap check comes first, so codes from 0xC0 that fall inside the table skip the
		// glyphCount check and the folding below.
		if (c >= 0xc0 && c - 0xc0 < this.charMap.length)
			{ return 100 + this.charMap[c - 0xc0]; }
		// Codes above 0x350 shift down, so 0x410..0x44F land on 0xC0..0xFF; the next lines fold
		// those and a..z onto the same glyphs as their other-case forms, so 'a' (97) gives 65-32 =
		// 33, the same as 'A'.
		if (c > 0x350){c -= 0x350;}
		if (c >= 97 && c<= 122){c -=32;}
		else if (c >= 0xc0 && c <= 0xdf){c -=0x60;}
		else if (c >= 0xe0 && c <= 0xff){c -=0x80;}
		c -= 32;
		if (c < 0 || c >= this.glyphCount){c = 0;}
		return c;
	}

	/**
	 * The sum includes charSpacing after the last character; for multi-line text it is the total
	 * of all lines.
	 */
	public final int stringWidth(String text)
	{
		int width = 0;
		int len = text.length();
		for (int i=0; i < len; i++){width += this.charAdvance(text.charAt(i));}
		return width;
	}

	private int substringWidth(String text, int offset, int length)
	{
		int width = 0;
		for (int i=0; i < length; i++){width += this.charAdvance(text.charAt(i + offset));}
		return width;
	}
}
