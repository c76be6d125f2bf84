package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads sprite files into FrameData.
 *
 * A sprite file is /<folder>/<id>.spr, read with DataInputStream:
 *   byte imageCount, byte variantCount;
 *   variantCount x imageCount short: image ids, the images being /<folder>/<imageId>.png
 *     (variant 0 is the normal look, the others are alternative looks);
 *   short frameCount; each frame:
 *     byte partCount; each part 7 short: image, srcX, srcY, w, h, x, y;
 *     byte boxCount (at least 2); each box 4 short: x, y, w, h (box 0 collision, box 1 body);
 *     part and box x, y are relative to the anchor (the sprite's offset);
 *   short actionCount; each action:
 *     byte stepCount; each step: short frame, byte ticks.
 * The boolean every caller passes (always false) is not part of the format and is not used.
 */
public final class ResourceLoader {

	public static FrameData load(String folder, boolean unused, int id) throws IOException {
		return loadVariant(folder, unused, id, 0);
	}

	public static FrameData loadVariant(String folder, boolean unused, int id, int variant) throws IOException {
		// A missing file makes getResourceAsStream return null, so the first read throws and no
		// FrameData is returned.
		DataInputStream in = new DataInputStream(ResourceLoader.class.getResourceAsStream(folder + "/" + id + ".spr"));
		FrameData fd = new FrameData();
		// The counts are signed bytes, so at most 127 images or variants.
		int imageCount = in.readByte();
		int variantCount = in.readByte();
		// The ids of every variant are read to keep the stream in step, but only the chosen
		// variant's images are loaded; variant must be below variantCount.
		short[][] imageIds = new short[variantCount][imageCount];
		for (int v = 0; v < variantCount; v++) {
			for (int i = 0; i < imageCount; i++) {
				imageIds[v][i] = in.readShort();
			}
		}
		fd.images = new Image[imageCount];
		for (int i = 0; i < imageCount; i++) {
			fd.images[i] = Image.createImage(folder + "/" + imageIds[variant][i] + ".png");
		}
		// frameCount and actionCount are signed shorts.
		int frameCount = in.readShort();
		fd.parts = new short[frameCount][];
		fd.boxes = new short[frameCount][];
		for (int f = 0; f < frameCount; f++) {
			// A frame of 3 parts and 2 boxes takes 1 + 42 + 1 + 16 = 60 bytes: 2 bytes per short,
			// 7 shorts per part and 4 per box.
			fd.parts[f] = new short[in.readByte() * 7];
			for (int i = 0; i < fd.parts[f].length; i++) {
				fd.parts[f][i] = in.readShort();
			}
			fd.boxes[f] = new short[in.readByte() * 4];
			for (int i = 0; i < fd.boxes[f].length; i++) {
				fd.boxes[f][i] = in.readShort();
			}
		}
		int actionCount = in.readShort();
		fd.stepFrames = new short[actionCount][];
		fd.stepTicks = new byte[actionCount][];
		for (int a = 0; a < actionCount; a++) {
			int stepCount = in.readByte();
			fd.stepFrames[a] = new short[stepCount];
			fd.stepTicks[a] = new byte[stepCount];
			for (int s = 0; s < stepCount; s++) {
				fd.stepFrames[a][s] = in.readShort();
				fd.stepTicks[a][s] = in.readByte();
			}
		}
		in.close();
		return fd;
	}
}
