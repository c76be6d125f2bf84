package unnamed;

/**
 * Fixed values shared by the scenes and the actors. Facing values are the ones Actor.setFacing
 * maps: FACE_LEFT draws the sprite as it is, FACE_RIGHT mirrors it.
 */
public final class GameConstants {
    public static final byte FACE_LEFT = 3;
    /**
     * Boss.updateFacing leaves any facing value other than these two unchanged.
     */
    public static final byte FACE_RIGHT = 4;
    // Pixel height of one line of MatrixFont text; ten lines fit the 208 px about panel.
    public static final int lineHeight = 16;
    // Ticks a floating damage number lives; drawNumberBounce gives each digit three of them.
    public static final int DAMAGE_TEXT_TICKS = 9;
    // The device screen; the 240x320 game area is centred in it.
    public static final int screenWidth = 240;
    /**
     * The same 240x320 view that GameMap.moveCamera keeps inside the map.
     */
    public static final int screenHeight = 320;
    // Milliseconds per frame of the game loop.
    public static final int frameDelay = 50;
    public static final String storeName = "unnamedsave";
    public static final int textMargin = 40;
    public static final int screenX = 0;
    public static final int softKeyWidth = 32;
    // Missile speed unit: 4 steps across, 1 or 2 up per tick.
    public static final int step = 2;
    public static final int WALK_SPEED = 2;
    public static final int HURT_SLIDE_SPEED = 3;
    public static final int DEATH_SLIDE_SPEED = 2;
    public static final byte defaultAnimState = 1;
    public static final int IDLE_TIMER = 10;
    public static final byte DIRECTION_DEFAULT = 0;
}
