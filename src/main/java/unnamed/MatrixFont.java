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
	private int[] wideGlyphSize;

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

			wideGlyphSize = new int[2];

			for (int i = 0; i < 2; i++)
				wideGlyphSize[i] = is.read();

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

	public final void drawLines(Graphics g, int[][] textArray, int x, int y, int textColor, int bgColor, int alignment, int alpha) {
		for (int i = 0; i < textArray.length; i++)
			drawRun(g, textArray[i], x, y + i * GameConstants.lineHeight, textColor, alignment);
	}

	public final void drawText(Graphics g, int[] textArray, int x, int y, int textColor, int bgColor, int alignment, int alpha) {
		drawRun(g, textArray, x, y, textColor, alignment);
	}

	private void drawRun(Graphics g, int[] textArray, int x, int y, int color, int alignment) {
		g.setColor(color);
		int length = textArray.length;
		int offset = 0;
		int textWidth = measure(textArray);
		if ((alignment & 8) != 0)// right
			x -= textWidth;
		if ((alignment & 32) != 0)// bottom
			y -= wideGlyphSize[1];
		if ((alignment & 1) != 0)// horizontal center
			x -= (textWidth >> 1);
		if ((alignment & 2) != 0)// vertical center
			y -= (wideGlyphSize[1] >> 1);
		else if ((alignment & 64) != 0)// baseline
			y -= (wideGlyphSize[1] >> 1);

		for (int i = 0; i < length; i++) {
			selectGlyph(textArray[i]);
			// Glyph indexes below 75 advance by narrowWidth, all others by wideGlyphSize[0]; measure and
			// wrapLines use the same split so widths agree.
			if (textArray[i] < 75) {// narrow glyph
				drawGlyph(g, x + offset, y);
				offset += narrowWidth;
			} else {// wide glyph
				drawGlyph(g, x + offset, y);
				offset += wideGlyphSize[0];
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
				width += wideGlyphSize[0];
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
		int line[] = null;
		int lineLength = 0;
		int glyph = -1;
		int previousGlyph = -1;
		Vector vector = new Vector();
		for (int i = 0; i < text.length; i++) {
			glyph = text[i];
			// A line ends at an 'n' glyph right after a '\' glyph; lineLength-1 drops the backslash.
			if (glyph == indexOf('n') && previousGlyph == indexOf('\\')) {
				line = new int[lineLength - 1];
				System.arraycopy(text, i - lineLength, line, 0, line.length);
				vector.addElement(line);
				lineLength = 0;
			} else
				lineLength++;
			previousGlyph = glyph;
		}

		// Text after the last backslash-n sequence is never added, so input without one yields no
		// lines.
		int result[][] = new int[vector.size()][];
		for (int i = 0; i < vector.size(); i++) {
			result[i] = (int[]) vector.elementAt(i);
		}
		vector.removeAllElements();

		int width = clipWidth;
		int wrapped[][] = null;
		int lineWidth = 0;
		if (result.length > 0) {
			for (int i = 0; i < result.length; i++) {
				lineWidth = measure(result[i]);
				if (lineWidth > width) {// need to clip
					wrapped = wrapLines(result[i], clipWidth);
					for (int j = 0; j < wrapped.length; j++)
						vector.addElement(wrapped[j]);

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
		int[][] lines = null;
		int pos = 0;// index into text
		int lineLength = 0; // glyphs in the current line
		Vector vector = new Vector();
		int lineWidth = 0;
		while (pos < text.length) {
			int glyph = text[pos];
			int advance = (glyph < 75) ? narrowWidth : wideGlyphSize[0];
			// The glyph that overflows is not consumed: pos stays put and it starts the next
			// line.
			if ((lineWidth += advance) > width) {
				int[] line = new int[lineLength];
				System.arraycopy(text, pos - lineLength, line, 0, line.length);
				vector.addElement(line);
				lineWidth = 0;
				lineLength = 0;
				continue;
			}
			// The last glyph flushes the current line including itself, e.g. 5 glyphs that fit
			// give one array of lineLength+1 = 5.
			if (pos == text.length - 1) {
				int[] line = new int[lineLength + 1];
				System.arraycopy(text, pos - lineLength, line, 0, line.length);
				vector.addElement(line);
			}
			pos++;
			lineLength++;
		}
		lines = new int[vector.size()][];
		for (int i = 0; i < vector.size(); i++) {
			lines[i] = (int[]) vector.elementAt(i);
		}
		return lines;
	}
}
