package unnamed;

/**
 * One object record of a map file (GameMap.loadMap). type picks the class LoadingScene builds:
 * 0 Npc, 1 Merchant, 2 Monster, 3 Boss, 4 DamageEffect, 7 Chest, 8/29/30 Obstacle,
 * 9 Interactable; id, kind, the box and the two params go to that class's constructor.
 */
public final class MapObjectDef {
	public byte type;
	public short id;
	public byte kind;
	/**
	 * The box in map pixels; Obstacle and Interactable anchor their sprite at its bottom centre.
	 */
	public short x, y, width, height;
	public byte auxSpriteId, auxAction;
}
