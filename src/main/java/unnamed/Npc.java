/*
 * Models a scene character placed in a rectangular span and drawn from an animated sprite, with an
 * optional overlay animation drawn above it. Its type index selects the resource type and a range
 * of talk rows from shared static tables. The mode value sets whether the character is drawn
 * (active) and whether it is a walker. Positions are kept in map coordinates; each draw converts
 * them to screen coordinates using the camera passed in. The anchor's y value is also the depth
 * that getDepth reports.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Npc extends Anchored implements DepthSprite {
    public static int[][] frameTable;
    /**
     * Indexed by typeIndex; the loading constructor reads npcTypes, firstTalkRows and
     * lastTalkRows, so these must be filled before any Npc is built that way.
     */
    public static byte[] npcTypes;
    public static int[] lineStarts;
    public static int[] lineEnds;
    public static int[] firstTalkRows;
    public static int[] lastTalkRows;
    public int firstTalkRow;
    public int lastTalkRow;
    public short typeIndex;
    public byte mode;
    public short left;
    public short top;
    public short spanWidth;
    public short spanHeight;
    /**
     * Set only for modes above 1, by initWalkBounds; otherwise they stay 0.
     */
    public short leftBound;
    public short rightBound;
    /**
     * Map coordinates of the bottom-middle of the span; sprite offsets are these minus the camera
     * position.
     */
    public short anchorX;
    public short anchorY;
    /**
     * Rectangle of frame box 1; entry 3 also lifts the overlay above the anchor when drawing.
     */
    private int[] frameInfo;
    public boolean active;
    public boolean walker;
    public byte animState;
    /**
     * Action number for the overlay sprite; any negative value means no overlay is drawn.
     */
    public byte overlayIndex = -1;

    public Npc(short typeIndex, byte mode, short left, short top, short spanWidth, short spanHeight) {
        this.typeIndex = typeIndex;
        this.firstTalkRow = firstTalkRows[this.typeIndex];
        this.lastTalkRow = lastTalkRows[this.typeIndex];
        this.mode = mode;
        // Mode 0 is hidden, 1 is shown, 2 is a hidden walker and 3 a shown walker; any other value
        // leaves both flags false.
        if (mode == 1) {
            this.active = true;
            this.walker = false;
        } else if (mode == 0) {
            this.active = false;
            this.walker = false;
        } else if (mode == 2) {
            this.active = false;
            this.walker = true;
        } else if (mode == 3) {
            this.active = true;
            this.walker = true;
        }

        this.left = left;
        this.top = top;
        this.spanWidth = spanWidth;
        this.spanHeight = spanHeight;
        // The anchor is the span's horizontal middle, spanHeight below its top; e.g. left 100,
        // spanWidth 60, spanHeight 20, top 40 gives (130, 60).
        this.anchorX = (short)(this.left + this.spanWidth / 2);
        this.anchorY = (short)(this.top + this.spanHeight);

        // If loading fails only a message is printed and sprite stays unset, so the getFrameRect
        // call below then throws.
        byte npcType = npcTypes[this.typeIndex];
        FrameData frameData;
        try {
            frameData = ResourceLoader.load("/npc", false, npcType);
            this.sprite = new AnimatedSprite(frameData, 0, 0);
            // This raw map offset is temporary; it is replaced by the camera-relative offset once
            // the frame size is known.
            this.sprite.setOffset(this.anchorX, this.anchorY);
            if (this.mode == 1) {
                this.sprite.setAction(0);
            } else if (this.mode == 0) {
                this.sprite.setAction(0);
            } else if (this.mode == 2) {
                // Walkers also get direction 0 and the default animation state; modes 0 and 1 only
                // set action 0.
                this.sprite.setAction(0);
                this.sprite.setDirection((byte)0);
                this.animState = GameConstants.defaultAnimState;
            } else if (this.mode == 3) {
                this.sprite.setAction(0);
                this.sprite.setDirection((byte)0);
                this.animState = GameConstants.defaultAnimState;
            }

            this.sprite.setStep(0);
        } catch (Exception e) {
            System.out.println("NPC加载资源出错...");
        }

        System.out.println(new StringBuffer("加载的NPC是").append(npcTypes[this.typeIndex]).toString());
        // Box 1 (the body box) supplies the drawn width and height; entries 2 and 3 are width and
        // height.
        this.frameInfo = this.sprite.getFrameRect(1);
        this.frameW = this.frameInfo[2];
        this.frameH = this.frameInfo[3];
        // Screen offset is anchor minus the battle map camera; e.g. anchor (130, 60) with camera
        // (100, 0) gives (30, 60).
        this.sprite.setOffset(this.anchorX - Scene.app.battleScene.gameMap.cameraX, this.anchorY - Scene.app.battleScene.gameMap.cameraY);
        this.overlaySprite = new AnimatedSprite(Scene.overlayTemplate);
        // Only walker modes 2 and 3, or larger values, get walking bounds.
        if (mode > 1) {
            initWalkBounds();
        }
    }

    // walking NPCs stay inside the span, half a frame away from each edge
    private void initWalkBounds() {
        // E.g. left 100, spanWidth 60 and frame width 20 give leftBound 110 and rightBound 150.
        this.leftBound = (short)(this.left + this.frameInfo[2] / 2);
        this.rightBound = (short)(this.left + this.spanWidth - this.frameInfo[2] / 2);
        // Sets the same camera-relative offset the constructors have just applied.
        this.sprite.setOffset(this.anchorX - Scene.app.battleScene.gameMap.cameraX, this.anchorY - Scene.app.battleScene.gameMap.cameraY);
    }

    /**
     * Builds from an existing sprite instead of loading one. Actions, direction and positions are
     * applied to the copy kept in sprite; source is left as it is.
     */
    public Npc(AnimatedSprite source, short typeIndex, byte mode, short left, short top, short spanWidth, short spanHeight) {
        this.typeIndex = typeIndex;
        this.mode = mode;
        if (mode == 1) {
            this.active = true;
        } else if (mode == 0) {
            this.active = false;
        } else if (mode == 2) {
            this.active = false;
        } else if (mode == 3) {
            this.active = true;
        }

        this.left = left;
        this.top = top;
        this.spanWidth = spanWidth;
        this.spanHeight = spanHeight;
        this.anchorX = (short)(this.left + this.spanWidth / 2);
        this.anchorY = (short)(this.top + this.spanHeight);
        // A new sprite built from source, so later action and offset changes go to this one.
        this.sprite = new AnimatedSprite(source);
        this.sprite.setOffset(this.anchorX, this.anchorY);
        if (mode == 1) {
            this.sprite.setAction(0);
        } else if (mode == 0) {
            this.sprite.setAction(0);
        } else if (mode == 2) {
            // Unlike the loading constructor, walkers built here start on action 1.
            this.sprite.setAction(1);
            this.sprite.setDirection((byte)0);
            this.animState = GameConstants.defaultAnimState;
        } else if (mode == 3) {
            this.sprite.setAction(1);
            this.sprite.setDirection((byte)0);
            this.animState = GameConstants.defaultAnimState;
        }

        this.sprite.setStep(0);
        // Relies on source having a box 1 in its current frame, as the loading constructor does.
        this.frameInfo = this.sprite.getFrameRect(1);
        this.frameW = this.frameInfo[2];
        this.frameH = this.frameInfo[3];
        this.sprite.setOffset(this.anchorX - Scene.app.battleScene.gameMap.cameraX, this.anchorY - Scene.app.battleScene.gameMap.cameraY);
        this.overlaySprite = new AnimatedSprite(Scene.overlayTemplate);
        if (mode > 1) {
            initWalkBounds();
        }
    }

    public final int getDepth() {
        // The bottom edge of the span; a larger anchorY means a deeper position.
        return this.anchorY;
    }

    public final void draw(Graphics graphics, int cameraX, int cameraY) {
        // Hidden characters are neither painted nor advanced, so their animation pauses.
        if (this.active) {
            this.sprite.setOffset(this.anchorX - cameraX, this.anchorY - cameraY);
            this.sprite.paint(graphics);
            // The frame advances once per draw, so animation speed follows the draw rate.
            this.sprite.nextFrame();
            if (this.overlayIndex >= 0) {
                // setAction is called only when the requested overlay differs from the current
                // one.
                if (this.overlaySprite.getAction() != this.overlayIndex) {
                    this.overlaySprite.setAction(this.overlayIndex);
                }

                // The overlay sits one body height above the anchor; e.g. anchorY 60, height 40
                // and cameraY 0 place it at y 20.
                this.overlaySprite.setOffset(this.anchorX - cameraX, this.anchorY - cameraY - this.frameInfo[3]);
                this.overlaySprite.paint(graphics);
                this.overlaySprite.nextFrame();
            }

        }
    }
}
