package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The current map: its size, the five image layers and the object records of /map/<id>.bin, the
 * camera, the player, and the lists of live objects that LoadingScene builds from the records.
 *
 * Map file (DataInputStream): int width, int height (pixels); then the layers front, anim, mid,
 * top, back, each an int row count and per row 4 ints {x, y, image id in folder "jianzhu", frame
 * count} (an anim image is a strip of that many equal frames side by side; other layers use 1);
 * then an int object count and per object byte type, short id, byte kind, short x, y, width,
 * height, byte auxSpriteId, auxAction.
 */
public final class GameMap {
	public Player player;
	public int cameraX, cameraY;
	public int mapWidth, mapHeight;
	public MapObjectDef[] objects;
	public Image[] tileImages;
	public int[][] frontLayer, animLayer, midLayer, topLayer, backLayer;
	private Sprite[] animations;
	public long lastRegenTime;
	public Npc talkingNpc;
	public Vector npcs = new Vector();
	public Vector bosses = new Vector();
	public Vector monsters = new Vector();
	public Vector merchants = new Vector();
	public Vector obstacles = new Vector();
	public Vector overlays = new Vector();
	public Vector traps = new Vector();
	public Vector chests = new Vector();
	public Vector drops = new Vector();
	public Vector interactables = new Vector();
	public Vector rangedShots = new Vector();
	public Vector artilleryShots = new Vector();
	public Vector skillBursts = new Vector();
	public Vector skillShots = new Vector();

	public final void loadMap(int mapId) {
		try {
			InputStream in = getClass().getResourceAsStream("/map/" + mapId + ".bin");
			DataInputStream dis = new DataInputStream(in);
			mapWidth = dis.readInt();
			mapHeight = dis.readInt();
			// The layers must be read in file order: front, anim, mid, top, back.
			frontLayer = readLayer(dis);
			animLayer = readLayer(dis);
			midLayer = readLayer(dis);
			topLayer = readLayer(dis);
			backLayer = readLayer(dis);
			// Each object record is 14 bytes: 1 + 2 + 1 + 4 * 2 + 1 + 1.
			objects = new MapObjectDef[dis.readInt()];
			for (int i = 0; i < objects.length; i++) {
				MapObjectDef o = new MapObjectDef();
				o.type = dis.readByte();
				o.id = dis.readShort();
				o.kind = dis.readByte();
				o.x = dis.readShort();
				o.y = dis.readShort();
				o.width = dis.readShort();
				o.height = dis.readShort();
				o.auxSpriteId = dis.readByte();
				o.auxAction = dis.readByte();
				objects[i] = o;
			}
			dis.close();
			in.close();
		} catch (IOException ex) {
			// On a read error, the fields already read stay set and the rest keep their earlier
			// values.
			ex.printStackTrace();
		}
	}

	private static int[][] readLayer(DataInputStream dis) throws IOException {
		// Each row has four ints: x, y, image id and frame count.
		int[][] layer = new int[dis.readInt()][4];
		for (int i = 0; i < layer.length; i++) {
			for (int j = 0; j < 4; j++) {
				layer[i][j] = dis.readInt();
			}
		}
		return layer;
	}

	/**
	 * Cuts each anim row's image (loaded into tileImages just before) into its frames.
	 */
	public final void rebuildAnimations() {
		animations = new Sprite[animLayer.length];
		for (int i = 0; i < animLayer.length; i++) {
			Image img = tileImages[animLayer[i][2]];
			// Frame width is the image width divided by the frame count, so a 96 px strip of 3
			// frames gives 32 px frames. The count must be at least 1.
			animations[i] = new Sprite(img, img.getWidth() / animLayer[i][3], img.getHeight());
		}
	}

	/**
	 * Draws one layer at the camera offset; the rows of animLayer show their next frame on each
	 * call.
	 */
	public final void drawLayer(Graphics g, int[][] layer) {
		for (int i = 0; i < layer.length; i++) {
			// This is an identity test: only the animLayer array itself is animated, not an array
			// with equal content.
			if (layer == animLayer) {
				animations[i].setPosition(layer[i][0] - cameraX, layer[i][1] - cameraY);
				animations[i].paint(g);
				animations[i].nextFrame();
			} else {
				g.drawImage(tileImages[layer[i][2]], layer[i][0] - cameraX, layer[i][1] - cameraY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Puts the player into a state: 0 (standing) when LoadingScene starts a map other than map 0,
	 * a monster's hit 4, or 18 again while already in 18.
	 */
	public final void applyPlayerState(byte state, Player p) {
		p.setState(state);
	}

	/**
	 * A collision test: true when the actor's anchor (bottom centre) left the map or stands in the
	 * box of an obstacle of type 8, so its last step must be undone (Monster and the player).
	 */
	public final boolean isBlocked(Actor actor) {
		// The right and bottom edges lie outside the map, so x equal to mapWidth counts as
		// blocked.
		if (actor.x < 0 || actor.y < 0 || actor.x >= mapWidth || actor.y >= mapHeight) {
			return true;
		}
		for (int i = 0; i < obstacles.size(); i++) {
			Obstacle o = (Obstacle) obstacles.elementAt(i);
			// The 1x1 anchor box blocks when o.x <= x < o.x + width, and the same for y.
			if (o.type == 8 && rectsOverlap(actor.x, actor.y, 1, 1, o.x, o.y, o.width, o.height)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the camera toward the view LoadingScene places (the player 160 px from the left edge
	 * facing left, 80 px facing right, 106 px from the top), at most 8 px a tick across, and keeps
	 * the 240x320 view inside the map.
	 */
	public final void moveCamera() {
		// dx is the gap between the camera and its target for the current facing.
		int dx = player.x - (player.facing == GameConstants.FACE_LEFT ? 160 : 80) - cameraX;
		// A target 20 px to the right moves the camera 8 px this tick. A map narrower than 240 px
		// keeps the camera at 0.
		cameraX = Math.max(0, Math.min(mapWidth - 240, cameraX + Math.max(-8, Math.min(8, dx))));
		// Vertical movement has no step limit, so the camera jumps straight to the player's
		// height.
		cameraY = Math.max(0, Math.min(mapHeight - 320, player.y - 106));
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Edges are exclusive, so boxes that only touch do not overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
