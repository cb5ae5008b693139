/*
 * Gathers static helpers that the rest of the program shares: little-endian byte decoding and
 * encoding, reads of bundled resources (every name is turned into "/name.png"), a single-record
 * RMS save and load, parsing of "key=value" tables, word wrapping measured with BitmapFont, image
 * loading into parallel image and size arrays, and a camera matrix. Most methods are static. The
 * few instance methods need an object only for getClass resource lookups, which is why
 * createInstance must run before they are used. The imageLoading flag is the one piece of shared
 * state that carries between calls: it is set elsewhere and read and cleared by loadImage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceUtil {

	public static ResourceUtil instance;
	private static Random random = new Random();
	/**
	 * Read by loadImage only together with GameCanvas.opaqueImages, and reset to false on both of
	 * its return paths, so it applies to a single load.
	 */
	static boolean imageLoading = false;
	
	public static final void createInstance()
	{
		instance = new ResourceUtil();
	}
	
	public static final void releaseInstance()
	{
		instance = null;
	}
	
	/**
	 * Little-endian IEEE bit pattern: bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
	 */
	public static final float readFloat(byte[] data, int start)
	{
		int l = data[start  ] & 0xFF;
		int l1 = (data[start+1] & 0xFF) << 8;
		int l2 = (data[start+2] & 0xFF) << 16;
		int l3 = (data[start+3] & 0xFF) << 24;
	
		return Float.intBitsToFloat(l + l1 + l2 + l3);
	}

	/**
	 * Masking stops sign extension: low byte -1 adds 255, not -1; low 0x34 with high 0x12 gives
	 * 0x1234.
	 */
	public static final int unsignedShort(byte low, byte high)
	{
		return ((high & 0xFF) << 8)
		+ (low & 0xFF);
	}

	public static final int readUnsignedShort(byte[] data, int offset)
	{
		return
		((data[offset+1] & 0xFF) << 8)
		+
		(data[offset] & 0xFF);
	}
	
	/**
	 * Adding the shifted bytes equals OR-ing them because they occupy separate bits; a top byte of
	 * 0x80 or more makes the result negative.
	 */
	public static final int readInt(byte[] data, int offset)
	{
		int val1 = data[offset] & 0xFF;
		int val2 = (data[offset+1] & 0xFF) << 8;
		int val3 = (data[offset+2] & 0xFF) << 16;
		int val4 = (data[offset+3] & 0xFF) << 24;
		return val1 + val2 + val3 + val4;
	}
	
	public final boolean resourceExists(String resource)
	{
		try
		{
			InputStream stream = getClass().getResourceAsStream(resource);
			
			if(stream == null)
				return false;
			
			stream.close();
			stream = null;
			return true;
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	public final byte[] readResource(String resource)
	{
		return readResourceBytes(resource, -1);
	}
	
	/**
	 * Only record 1 is read; an empty store or any exception gives null.
	 */
	public static final byte[] readRecord(String recordID)
	{
		byte[] data = null;

		try
		{		
			RecordStore recordStore = RecordStore.openRecordStore(recordID, true);
			if(recordStore.getNumRecords() > 0)
			{
				data = recordStore.getRecord(1);
				recordStore.closeRecordStore();
			}
			else
			{
				System.out.println("ERROR: can't get data from rms");
				recordStore.closeRecordStore();
				data = null;
			}
			recordStore = null;
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return data;
	}
	
	public static final boolean loadImage(Image[] images,int[][] glyphSizes,int imageNum,String imgName)
	{
		// A name such as "hud" resolves to "/hud.png", and the fallback below cuts off "png" to
		// try "/hud.jpg".
		String imgPathPNG = resourcePath(imgName);
	
		try
		{
			Image img = null;
			try{
				img = Loader.loadImage(imgPathPNG);
			}catch (Exception e) {
				// fall back to a JPEG with the same name
				img = Image.createImage(imgPathPNG.substring(0, imgPathPNG.length() - 3) + "jpg");
			}
			
			if(ResourceUtil.imageLoading && GameCanvas.opaqueImages)
			{
				// copy onto a black background so the image has no transparency
				images[imageNum] = Image.createImage(img.getWidth(), img.getHeight());
				Graphics g = images[imageNum].getGraphics();

	        	g.setColor(0x00000000);
	        	g.fillRect(0, 0, img.getWidth(), img.getHeight());
	        	g.drawImage(img,0,0,Graphics.TOP|Graphics.LEFT);
	        }
	        else
	        	images[imageNum] = img;
			
			img = null;

			// Each size row holds width, height, two zeroed slots, then column and row counts that
			// start at 0 so normalizeSize leaves the full size.
			if(glyphSizes[imageNum] == null)
				glyphSizes[imageNum] = new int[6];
			try {
				glyphSizes[imageNum][0] = images[imageNum].getWidth();
				glyphSizes[imageNum][1] = images[imageNum].getHeight();
			} catch (Exception e) {
				glyphSizes[imageNum][0] = 0;
				glyphSizes[imageNum][1] = 0;
			}
		
			glyphSizes[imageNum][2] = 0;
			glyphSizes[imageNum][3] = 0;
			glyphSizes[imageNum][4] = 0;//cols
			glyphSizes[imageNum][5] = 0;//rows
		}
		catch (IOException e) 
		{
			images[imageNum] = null;
			ResourceUtil.imageLoading = false;
			return false;
		}
		ResourceUtil.imageLoading = false;
		return true;
	}
	
	public static String readText(String name){
		return Loader.instance.readText(name);
	}
	
	/**
	 * A '\n' ends a row, while '=' or '\r' ends a field. Text after the last '=' on a line without
	 * '\r' is dropped, so "a=b\r\nc=d" gives {{"a","b"},{"c"}}, and a trailing "\n" adds a final
	 * row with no fields.
	 */
	public static String[][] readTable(String name)
	{
		String text = readText(name);
		char[] chars = text.toCharArray();
		
		// Sized by character count, since a row has no more fields than that and there is no more
		// than one row more than there are line feeds.
		String[][] rows = new String[chars.length + 1][];
		rows[0] = new String[chars.length];
		
		int row = 0;
		int field = 0;
		int fieldStart = 0;
		int[] fieldCounts = new int[chars.length + 1];
		
		for(int i = 0;i < chars.length;i++)
		{
			if((chars[i] == '=')||(chars[i] == '\r'))
			{
				rows[row][field] = new String();
				for(int j = fieldStart;j < i;j++)
				{
					rows[row][field] = rows[row][field] + chars[j];
				}
				fieldStart = i + 1;
				field ++;
			}
			if(chars[i] == '\n')
			{
				fieldCounts[row] = field;
				row++;
				field = 0;
				rows[row] = new String[chars.length];
				fieldStart = i + 1;
			}
		}
		
		// Records the last row's field count even when the text does not end in '\n', and row++
		// turns the index into a count.
		fieldCounts[row] = field;
		row ++;
		String[][] table =new String[row][];
		for(int i = 0;i < row;i++)
		{
			table[i] =  new String[fieldCounts[i]];
			System.arraycopy(rows[i], 0, table[i], 0, fieldCounts[i]);
		}
 
		return table;
	}
	
	final byte[] readResourceBytes(String resource,int size)
	{
		byte[] _data = null;
		String imgPathPNG = resourcePath(resource);
		// A negative size means "measure it"; a missing or empty resource then gives null.
		if(size < 0)
			size = resourceLength(imgPathPNG);
		
		if(size <= 0)
			return null;
		
		try
		{
			// The class lookup only picks the read path: where it resolves, a looping read is
			// used, otherwise it throws and readFully is used.
			Class.forName("com.nokia.mid.ui.FullCanvas");
			_data = readStreamBytes(imgPathPNG, size);
		}
		catch(Exception e)
		{
			// If readFully fails, the size-byte buffer is still returned with whatever it holds.
			byte[] data = new byte[size];
			try
			{
				InputStream inputstream = getClass().getResourceAsStream(imgPathPNG);
				new DataInputStream(inputstream).readFully(data);
				inputstream.close();
				inputstream = null;
				_data = data;
				data = null;
			}
			catch(Exception e_1)
			{ 
				_data = data;
				data = null;
			}
		}
		
		return _data;
	}
	
	private int resourceLength(String resource)
	{
		// Starts at -1 because the loop also counts the final read that returns -1; a 3-byte
		// resource makes four reads and gives 3.
		int len = -1;
		int i = 0;
		try
		{
			InputStream stream = getClass().getResourceAsStream(resource);
			if(stream == null)
				return -1;
			
			while(i != -1)
			{
				i = stream.read();
				len++;
			}
			
			stream.close();
			stream = null;
		}
		catch(Exception e)
		{
			len = -1;
		}
		return len;
	}
	
	private static String resourcePath(String name)
	{
		// Every name read through this class gets a .png suffix, whatever the file holds.
		return "/" + name + ".png";
	}
	
	private final byte[] readStreamBytes(String imgPathPNG,int len)
	{
		byte[] localData = new byte[len];
		InputStream stream = null;
		
		try
		{
			stream = getClass().getResourceAsStream(imgPathPNG);
			if(stream == null)
			{
				// A missing resource yields a zero-filled buffer of the requested length.
				return localData;
			}
				
			DataInputStream dataStream = new DataInputStream(stream);
			if(dataStream != null)
			{
				int itemRead = 0;
				int offset = 0;
				// read may return fewer bytes than asked, so the loop keeps reading until the
				// buffer is full or the stream ends.
				do
				{
					itemRead = dataStream.read(localData, offset, localData.length-offset);
					offset += itemRead;
				}
				while (itemRead != -1 && offset < localData.length);
				dataStream.close();
				dataStream = null;
			}
		}
		catch (Exception e)
		{
		}
		return localData;
	}
	
	static final int randomInt(int maxValue)
	{
		// The signed remainder lies in (-maxValue, maxValue) and abs folds it into 0..maxValue-1,
		// e.g. -7 % 5 = -2 gives 2; maxValue must not be 0, since % then throws.
		return Math.abs(random.nextInt() % maxValue);
	}
	
	public static final void normalizeSize(int[][] glyphSizes,int imageNum)
	{
		// Turns the full image size into one cell's size, e.g. 128 wide with 4 columns gives 32;
		// calling it again divides again.
		if(glyphSizes[imageNum][4] != 0)
			glyphSizes[imageNum][0] = glyphSizes[imageNum][0] / glyphSizes[imageNum][4];
		
		if(glyphSizes[imageNum][5] != 0)
			glyphSizes[imageNum][1] = glyphSizes[imageNum][1] / glyphSizes[imageNum][5];
	}
	
	public static final void normalizeRange(int[][] glyphSizes,int imageNumLeft,int imageNumRight)
	{
		// imageNumRight is exclusive.
		for(int i = imageNumLeft;i < imageNumRight;i++)
			normalizeSize(glyphSizes, i);
	}
	
	public static final void writeInt(int value, byte[] buffer, int offset)
	{
		// Inverse of readInt: 0x01020304 is written as 04 03 02 01.
		int b4 = (value >> 24) & 0xFF;
		int b3 = (value >> 16) & 0xFF;
		int b2 = (value >> 8) & 0xFF;
		int b1 = value & 0xFF;
		
		buffer[offset]   = (byte)b1;
		buffer[offset+1] = (byte)b2;
		buffer[offset+2] = (byte)b3;
		buffer[offset+3] = (byte)b4;
	}
	
	public static final void writeRecord(String recordID,byte[] data)
	{
		if(data == null)
			return;
		
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore(recordID, true);
			if(recordStore.getNumRecords() > 0)
			{
				// The whole store is deleted and recreated, so the new data becomes the only
				// record and is the one readRecord fetches.
				recordStore.closeRecordStore();
				String[] stores = RecordStore.listRecordStores();
				if(stores != null)
					RecordStore.deleteRecordStore(recordID);
				recordStore = RecordStore.openRecordStore(recordID, true);
			}
			recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
			recordStore = null;
		}
		catch (Exception e)
		{
			// a store left open would stop the next save from deleting it
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception e_1)
			{
			}
		}
	}
	
	// fast inverse square root approximation
	private static float inverseSqrt(float value)
	{
		float xHalf = 0.5F * value;
		int i = Float.floatToIntBits(value);
		// For 1.0 the bits 0x3F800000 give an estimate of about 0.966, and the single Newton step
		// below lifts it to about 0.998.
		i = 0x5F3759D5 - (i >> 1);
		value = Float.intBitsToFloat(i);
		value = value * (1.5F - (xHalf * value * value));
		return value;
	}
	
	public static final void buildViewMatrix(float[] matrix, float eyeX, float eyeY, float eyeZ, float lookAtX, float lookAtY, float lookAtZ, float upX, float upY, float upZ)
	{
		float lookX = (lookAtX - eyeX);
		float lookY = (lookAtY - eyeY);
		float lookZ = (lookAtZ - eyeZ);
		
		// Forward is the unit vector from the eye to the target, so eye and target must differ.
		float inv = inverseSqrt((lookX * lookX) + (lookZ * lookZ) + (lookY * lookY) );
		
		float forwardX = lookX * inv;
		float forwardY = lookY * inv;
		float forwardZ = lookZ * inv;
		
		// Right is forward × up; up must not be parallel to forward, or this cross product is zero
		// before it is normalized.
		float crossX = (forwardY * upZ) - (forwardZ * upY);
		float crossY = (forwardZ * upX) - (forwardX * upZ);
		float crossZ = (forwardX * upY) - (forwardY * upX);
		
		inv = inverseSqrt((crossX * crossX) + (crossY * crossY) + (crossZ * crossZ) );
		
		float rightX = crossX * inv;
		float rightY = crossY * inv;
		float rightZ = crossZ * inv;
		
		// Right × forward gives an up vector that is perpendicular to both, even when the given up
		// was not.
		float cameraUpX = (rightY * forwardZ) - (rightZ * forwardY);
		float cameraUpY = (rightZ * forwardX) - (rightX * forwardZ);
		float cameraUpZ = (rightX * forwardY) - (rightY * forwardX);
		
		// Row-major, with columns 0-2 holding right, camera up and negated forward, and column 3
		// holding the eye position.
		matrix[0 ] = rightX; matrix[1 ] = cameraUpX; matrix[2 ] = -forwardX; matrix[3 ] = eyeX;
		matrix[4 ] = rightY; matrix[5 ] = cameraUpY; matrix[6 ] = -forwardY; matrix[7 ] = eyeY;
		matrix[8 ] = rightZ; matrix[9 ] = cameraUpZ; matrix[10] = -forwardZ; matrix[11] = eyeZ;
		matrix[12] = 0     ; matrix[13] = 0     ; matrix[14] = 0     ; matrix[15] =  1;
	}
	
	static final String[] wrapText(String text, BitmapFont font, int width, boolean force)
	{
		int textLength = text.length();
		int linewidth = 0;//width of line so far
		int lineStart = 0;//index of line start
		int wStart = 0;//index of word start
		int wLength = 0;//width of word so far
		int newlineStart = 0;//index after the last line break
		int lineCount = 0;
		int lineChars = 0;//characters since line start
		// At most one line per character, plus the last one, which the fake '\n' one step past the
		// end flushes.
		String[] strs = new String[textLength + 1];
		for(int c = 0; c < textLength + 1; c ++)
		{
			char cs;
			if(c < textLength)
				cs = text.charAt(c);
			else
				cs = '\n';
			int cw = font.charAdvance(cs);
			if(cs != '\n' && cs != '\r')
			{
				linewidth += cw;
				wLength += cw;
			}
			if(cs == '\n' || cs == '\r')
			{
				wStart = c;
				// A width beyond the limit and cs set to '\n' below make every break character
				// flush the line.
				linewidth = width + 1;
				wLength = 0;
				if(c < textLength)
				{
					// treat "\r\n" and "\n\r" as a single line break
					char t;
					// For "ab\r\ncd", c goes from 2 to 4, newlineStart becomes 4, and c-- offsets
					// the loop's c++, so 'c' is read next.
					if(++c < textLength && ((t = text.charAt(c)) == '\n' ||
							t == '\r') && t != cs)
						c++;
					newlineStart = c;
					c--;
				}
				else
					newlineStart = textLength;
				cs = '\n';
			}
			else if(cs == ' ')
			{
				wStart = c + 1;
				wLength = 0;
			}

			if(linewidth > width && force || cs == '\n')
			{
				String tempStr;
				// No space since the line began means a word wider than the line, so the line is
				// cut just before the current character.
				if(wStart == lineStart && lineChars > 0)
				{
					wStart = lineStart + lineChars;
					// the glyph that overflowed starts the new line
					wLength = cw;
				}
				if(wStart > lineStart)
					tempStr = text.substring(lineStart, wStart);
				else
					tempStr = "";
				lineStart = wStart;
				if(lineStart < newlineStart)
					lineStart = newlineStart;
				wStart = lineStart;
				// The partial word carried onto the new line keeps its width and character count.
				linewidth = wLength;
				lineChars = c - wStart + 1;
				if(tempStr != null && tempStr.length() > 0)
				{
					while(tempStr.length() > 0 && tempStr.charAt(tempStr.length() - 1) == ' ')
					{
						tempStr = tempStr.substring(0, tempStr.length() - 1);
					}
				}
				strs[lineCount++] = tempStr;
			}
			else
				lineChars++;
		}

		String[] wrappedStr = new String[lineCount];
		System.arraycopy(strs, 0, wrappedStr, 0, lineCount);
		strs = null;
		
		return wrappedStr;
	}
}
