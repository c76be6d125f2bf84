package unnamed;

/**
 * One script record of a mission file, filled by TaskLoader.loadTasks: id and type, then the
 * payload bytes in byteA..byteD and ints in intA..intD. flag is the condition subtype of a type-11
 * record and -1 for every other command.
 */
public final class TaskEntry {

	public byte id;
	public byte type;
	public byte byteA;
	public byte byteB;
	public byte byteC;
	public byte byteD;
	public int intA;
	public int intB;
	public int intC;
	public int intD;
	/**
	 * The -1 default stands for every record that is not of type 11.
	 */
	public byte flag = -1;

	public TaskEntry() {
	}
}
