package unnamed;

/**
 * Base of the map figures drawn at an anchor point (Merchant, Npc): the body sprite, the icon
 * sprite drawn above the head, the drawn frame size and the dialog lines taken from Scene.dialogLines.
 */
public abstract class Anchored {

	public AnimatedSprite sprite;
	public AnimatedSprite overlaySprite;
	public int frameW;
	public int frameH;
	/**
	 * One int array per dialog line, taken from Scene.dialogLines.
	 */
	public int[][] talkLines;
}
