/*
 * A map hazard that either fires projectiles at the player or hurts the player on contact, with
 * its animation loaded from the "/other" resource set and anchored at the bottom-centre of its
 * box. Each update either adds a Missile to gameMap.rangedShots while the animation is on step 1
 * and turns to face the player once a cycle finishes, or tests the sprite against the player and
 * applies damage. Draw repositions the sprite against the camera, paints it and advances its
 * frame, so the animation only moves on while it is drawn. Both paths read the player through
 * Scene.app.battleScene.gameMap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DamageEffect implements DepthSprite {
    public AnimatedSprite sprite;
    public AnimatedSprite auxSprite;
    public short typeId;
    public int spriteId;
    public int trapId;
    private byte startAction;
    private byte auxSpriteId;
    private byte auxAction;
    public short x;
    public short y;
    public short width;
    public short height;
    private short centerX;
    private short anchorY;
    private byte facing;

    public DamageEffect(short params, byte startAction, short x, short y, short width, short height, byte auxSpriteId, byte auxAction) {
        // Params packs the /other sprite and the trap id as spriteId*100+trapId, e.g. 1203 gives sprite 12 and trap 3.
        typeId = params;
        spriteId = params / 100;
        trapId = params % 100;
        this.startAction = startAction;
        this.auxSpriteId = auxSpriteId;
        this.auxAction = auxAction;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The anchor is the bottom-centre of the box; for example x=10, width=20, y=5, height=30
        // gives centerX 20 and anchorY 35.
        centerX = (short) (this.x + this.width / 2);
        anchorY = (short) (this.y + this.height);
        // A negative auxSpriteId means no aux animation; update uses the same test to choose between
        // shooting and touch damage.
        if (this.auxSpriteId >= 0) {
            try {
                FrameData fd = ResourceLoader.load("/other", false, this.auxSpriteId);
                auxSprite = new AnimatedSprite(fd, 0, 0);
                auxSprite.setAction(this.auxAction);
                auxSprite.setStep(0);
            } catch (Exception ex) {
                System.out.println("加载伤害物附带动画载资源出错...");
            }
        }

        try {
            FrameData fd = ResourceLoader.load("/other", false, (byte) spriteId);
            sprite = new AnimatedSprite(fd, 0, 0);
            // Offsets are screen positions (world minus camera). Setting one here gives the sprite
            // a position before its first draw, which update compares with the player's offset.
            sprite.setOffset(centerX - Scene.app.battleScene.gameMap.cameraX, anchorY - Scene.app.battleScene.gameMap.cameraY);
            sprite.setAction(this.startAction);
            sprite.setStep(0);
        } catch (Exception ex) {
            System.out.println("伤害物加载资源出错...");
        }
        facing = GameConstants.FACE_LEFT;
    }

    /**
     * Builds its sprites by copying already loaded ones through the AnimatedSprite copy
     * constructor instead of loading resources.
     */
    public DamageEffect(AnimatedSprite spr, AnimatedSprite aux, short params, byte startAction, short x, short y, short width, short height, byte auxSpriteId, byte auxAction) {
        typeId = params;
        spriteId = params / 100;
        trapId = params % 100;
        this.startAction = startAction;
        this.auxSpriteId = auxSpriteId;
        this.auxAction = auxAction;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        centerX = (short) (this.x + this.width / 2);
        anchorY = (short) (this.y + this.height);
        if (this.auxSpriteId >= 0) {
            System.out.println("加载伤害物附带动画...");
            auxSprite = new AnimatedSprite(aux);
            auxSprite.setAction(this.auxAction);
            auxSprite.setStep(0);
        }
        sprite = new AnimatedSprite(spr);
        spr.setOffset(centerX - Scene.app.battleScene.gameMap.cameraX, anchorY - Scene.app.battleScene.gameMap.cameraY);
        sprite.setAction(startAction);
        sprite.setStep(0);
        facing = GameConstants.FACE_LEFT;
    }

    public final void update(GameMap gameMap, AnimatedSprite playerSprite) {
        if (auxSpriteId >= 0) {
            // The stepCount guard skips single-step actions. A missile is created on every update
            // call that finds the sprite on step 1.
            if (sprite.getStepCount() > 1 && sprite.getStep() == 1) {
                Missile proj = null;
                int[] frameRect = sprite.getFrameRect(1);
                // The shot starts at the horizontal centre of frame 1's rectangle, shifted by
                // cameraX; for example rect x=40 and width=16 with cameraX=100 gives 148.
                int shotX = frameRect[0] + gameMap.cameraX + frameRect[2] / 2;
                if (facing == GameConstants.FACE_LEFT) {
                    proj = new Missile(auxSprite, facing, shotX, y, auxAction, false);
                } else if (facing == GameConstants.FACE_RIGHT) {
                    proj = new Missile(auxSprite, facing, shotX, y, auxAction, false);
                }
                // The projectile carries the damage and whether the hit is a heavy one.
                boolean isHit = CombatMath.rollHit(null, gameMap.player);
                proj.damage = CombatMath.trapDamage(isHit, gameMap.player);
                proj.heavy = isHit;
                gameMap.rangedShots.addElement(proj);
            }
            // Facing only changes after a full cycle, so the sprite never flips mid-shot. Equal
            // offsets keep the current facing. Direction 1 goes with FACE_RIGHT and 0 with
            // FACE_LEFT.
            if (sprite.isFinished()) {
                if (playerSprite.getOffsetX() > sprite.getOffsetX()) {
                    facing = GameConstants.FACE_RIGHT;
                    sprite.setDirection((byte) 1);
                    if (auxSpriteId >= 0) {
                        auxSprite.setDirection((byte) 1);
                    }
                } else if (playerSprite.getOffsetX() < sprite.getOffsetX()) {
                    facing = GameConstants.FACE_LEFT;
                    sprite.setDirection((byte) 0);
                    if (auxSpriteId >= 0) {
                        auxSprite.setDirection((byte) 0);
                    }
                }
            }
        } else {
            // Contact damage is skipped while the player's moveState is 7 or 12.
            if (Scene.app.battleScene.gameMap.player.moveState != 7) {
                if (sprite.collidesWith(Scene.app.battleScene.gameMap.player.sprite, 0, 1)) {
                    if (Scene.app.battleScene.gameMap.player.moveState != 12) {
                        boolean isHit = CombatMath.rollHit(null, gameMap.player);
                        int damage = CombatMath.trapDamage(isHit, gameMap.player);
                        Scene.app.battleScene.gameMap.player.applyDamage(damage, isHit);
                    }
                }
            }
        }
    }

    /**
     * Depth is the top edge y, not the anchorY used for drawing.
     */
    public final int getDepth() {
        return y;
    }

    public final void draw(Graphics g, int offsetX, int offsetY) {
        // The step and finished state read by update only change through the nextFrame call here.
        sprite.setOffset(centerX - offsetX, anchorY - offsetY);
        sprite.paint(g);
        sprite.nextFrame();
    }
}
