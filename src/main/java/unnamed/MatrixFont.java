package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MatrixFont {
	private static MatrixFont instance;

	private int dataSize, rows, cols;
	private int glyphCount;

	private String charset = "";

	private int narrowWidth;
	private int[] widths;

	private int[] glyphData; // all glyph pixel bitmaps concatenated
	private int[] currentGlyph;
	private int glyphBytes;

	public static MatrixFont getInstance() {
		if (instance == null) {
			instance = new MatrixFont();
		}
		return instance;
	}

	// Load .kdmf font bitmap file: header (rows, cols, glyph count, charset,
	// widths) + pixel data, one byte per 8 horizontal pixels
	public final void loadFont(String filename) {
		try {
			InputStream is = getClass().getResourceAsStream("/" + filename + ".kdmf");
			DataInputStream dis = new DataInputStream(is);
			rows = is.read();
			// Cols is a count of bytes per glyph row, each holding 8 pixels, so a glyph is cols*8
			// pixels wide.
			cols = is.read();

			glyphBytes = rows * cols;
			currentGlyph = new int[glyphBytes];

			int high = is.read();
			int low = is.read();
			// Glyph count is stored big-endian in two unsigned bytes, e.g. 0x01,0x2C gives 300
			// glyphs.
			glyphCount = (high << 8) + low;

			dataSize = glyphCount * rows * cols;

			for (int i = 0; i < glyphCount; i++) {
				// Each charset entry is a 2-byte big-endian char, and its position in the string
				// is the glyph index used everywhere else.
				char c = dis.readChar();
				charset += c;
			}

			narrowWidth = is.read();

			widths = new int[2];

			for (int i = 0; i < 2; i++)
				widths[i] = is.read();

			// Pixel data is read one byte at a time, so a file ending early leaves -1 entries and
			// no exception.
			glyphData = new int[dataSize];

			for (int i = 0; i < glyphData.length; i++)
				glyphData[i] = is.read();

			System.out.println("load MatrixFontData Succeed!");
			is.close();
			dis.close();
		} catch (Exception e) {
			System.out.println("[loadFontData]:font file is not exist!!!");
			e.printStackTrace();
		}
	}

	public final void drawLines(Graphics g, int[][] textArray, int x, int y, int color1, int color2, int alignment, int alpha) {
		for (int i = 0; i < textArray.length; i++)
			drawRun(g, textArray[i], x, y + i * GameConstants.lineHeight, color1, alignment);
	}

	public final void drawText(Graphics g, int[] textArray, int x, int y, int color1, int color2, int alignment, int alpha) {
		drawRun(g, textArray, x, y, color1, alignment);
	}

	private void drawRun(Graphics g, int[] textArray, int x, int y, int color1, int alignment) {
		g.setColor(color1);
		int length = textArray.length;
		int offset = 0;
		int sw = measure(textArray);
		if ((alignment & 8) != 0)// right
			x -= sw;
		if ((alignment & 32) != 0)// bottom
			y -= widths[1];
		if ((alignment & 1) != 0)// horizontal center
			x -= (sw >> 1);
		if ((alignment & 2) != 0)// vertical center
			y -= (widths[1] >> 1);
		else if ((alignment & 64) != 0)// baseline
			y -= (widths[1] >> 1);

		for (int i = 0; i < length; i++) {
			selectGlyph(textArray[i]);
			// Glyph indexes below 75 advance by narrowWidth, all others by widths[0]; measure and
			// wrapLines use the same split so widths agree.
			if (textArray[i] < 75) {// narrow glyph
				drawGlyph(g, x + offset, y);
				offset += narrowWidth;
			} else {// wide glyph
				drawGlyph(g, x + offset, y);
				offset += widths[0];
			}
		}
	}

	// draw the currently selected glyph/text
	private void drawGlyph(Graphics g, int x, int y) {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				for (int k = 0; k < 8; k++) {
					// Bit 7 is the leftmost pixel: mask 128>>k tests pixel k of this byte.
					if ((currentGlyph[i * cols + j] & (128 >> k)) != 0) {
						g.drawLine(x + (j << 3) + k, y + i, x + (j << 3) + k, y + i);
					}
				}
			}
		}
	}

	// select the indexed/id glyph/text
	private void selectGlyph(int index) {
		if (index == -1) {
			// Index -1 (a char not in the charset) draws the last glyph in the font.
			System.arraycopy(glyphData, (glyphCount - 1) * glyphBytes, currentGlyph, 0, glyphBytes);
		} else {
			System.arraycopy(glyphData, index * glyphBytes, currentGlyph, 0, glyphBytes);
		}
	}

	// get index/id of the glyph/text in the charset
	public final int indexOf(char ch) {
		return charset.indexOf(ch);
	}

	// measure the width by glyph array information
	public final int measure(int[] textArray) {
		int width = 0;
		for (int i : textArray) {
			if (i < 75) {// narrow glyph
				width += narrowWidth;
			} else {// wide glyph
				width += widths[0];
			}
		}
		return width;
	}

	public final int[][] loadMatrix(String fileName) {
		int[][] matrix = null;
		InputStream is = getClass().getResourceAsStream("/" + fileName + ".bin");
		DataInputStream dis = new DataInputStream(is);
		try {
			matrix = new int[dis.readInt()][];
			for (int i = 0; i < matrix.length; i++) {
				matrix[i] = new int[dis.readInt()];
				for (int j = 0; j < matrix[i].length; j++)
					matrix[i][j] = dis.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matrix;
	}

	// split the text at each backslash-n glyph sequence, then wrap lines wider than clipWidth
	public final int[][] splitLines(int[] text, int clipWidth) {
		int temp[] = null;
		int length = 0;
		int char1 = -1;
		int tempCounter = -1;
		Vector vector = new Vector();
		for (int i = 0; i < text.length; i++) {
			char1 = text[i];
			// A line ends at an 'n' glyph right after a '\' glyph; length-1 drops the backslash,
			// and tempCounter holds the previous glyph.
			if (char1 == indexOf('n') && tempCounter == indexOf('\\')) {
				temp = new int[length - 1];
				System.arraycopy(text, i - length, temp, 0, temp.length);
				vector.addElement(temp);
				length = 0;
			} else
				length++;
			tempCounter = char1;
		}

		// Text after the last backslash-n sequence is never added, so input without one yields no
		// lines.
		int result[][] = new int[vector.size()][];
		for (int i = 0; i < vector.size(); i++) {
			result[i] = (int[]) vector.elementAt(i);
		}
		vector.removeAllElements();

		int width = clipWidth;
		int temp2[][] = null;
		int w = 0;
		if (result.length > 0) {
			for (int i = 0; i < result.length; i++) {
				w = measure(result[i]);
				if (w > width) {// need to clip
					temp2 = wrapLines(result[i], clipWidth);
					for (int j = 0; j < temp2.length; j++)
						vector.addElement(temp2[j]);

				} else {
					vector.addElement(result[i]);
				}

			}
		}

		// transfer the vector to array and return
		result = new int[vector.size()][];
		for (int i = 0; i < vector.size(); i++) {
			result[i] = (int[]) vector.elementAt(i);
		}
		vector.removeAllElements();
		return result;
	}

	// split line in order not to exceeding clipWidth
	public final int[][] wrapLines(int[] text, int clipWidth) {
		int width = clipWidth;
		int[][] rlt = null;
		int counter = 0;// index into text
		int temp = 0; // glyphs in the current line
		Vector vector = new Vector();
		int w = 0;
		while (counter < text.length) {
			int tempChar = text[counter];
			int d = (tempChar < 75) ? narrowWidth : widths[0];
			// The glyph that overflows is not consumed: counter stays put and it starts the next
			// line.
			if ((w += d) > width) {
				int[] r = new int[temp];
				System.arraycopy(text, counter - temp, r, 0, r.length);
				vector.addElement(r);
				w = 0;
				temp = 0;
				continue;
			}
			// The last glyph flushes the current line including itself, e.g. 5 glyphs that fit
			// give one array of temp+1 = 5.
			if (counter == text.length - 1) {
				int[] r = new int[temp + 1];
				System.arraycopy(text, counter - temp, r, 0, r.length);
				vector.addElement(r);
			}
			counter++;
			temp++;
		}
		rlt = new int[vector.size()][];
		for (int i = 0; i < vector.size(); i++) {
			rlt[i] = (int[]) vector.elementAt(i);
		}
		return rlt;
	}
}
