package unnamed;

/**
 * The skill table of bin/skill.bin, one entry per skill id, filled by GameCanvas.loadSkills;
 * arrays are null until assigned.
 */
public final class SkillTable {

	/**
	 * Every array is indexed by skill id; the two nested ones hold one inner array per skill.
	 */
	public static int[][] regions;

	public static byte[] damageTypes;

	public static int[] skillPowers;

	public static int[] mpCosts;

	public static byte[] flags;

	public static int[] widths;

	public static int[] heights;

	public static byte[] effectKinds;

	public static byte[] modes;

	public static int[] values;

	public static int[][] ranges;

	public static byte[] states;
}
