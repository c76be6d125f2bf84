/*
 * Reads a binary task table from a class resource into the tasks array. The table is a big-endian
 * int count followed by entries, each an id byte, a type byte and a payload whose shape depends on
 * the type. Nothing marks where an entry ends, so each case must read its fields in exactly the
 * file's order. After the payload, flag is reset to -1, except for type 11, which keeps byteA in
 * flag, and for unknown types.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 任务列表加载 */
final public class TaskLoader {

	/** 任务列表 */
	public TaskEntry[] tasks;		//任务数组
	public int index = 0;
	
	public int[][] dialogRows;
	public byte missionId;
		
	/**
	 * loadTasks never assigns these; they keep -99 and -1 until other code sets them.
	 */
	public int killCount = -99;
	public byte killMap = -1;
	public int killMonsterType = -1;

	public final void loadTasks(String path) {
		// A missing resource yields null here; wrapping it succeeds, but the first readInt throws
		// NullPointerException, which the IOException handler below does not catch.
		InputStream inputStream = this.getClass().getResourceAsStream(path);
		/** 数据输入流 */
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		
		try {
			// A negative count throws NegativeArraySizeException, also uncaught; a count of 0
			// gives an empty array and nothing more is read.
			tasks = new TaskEntry[dataInputStream.readInt()];
			System.out.println("任务数量!~" + tasks.length);
			/** 循环任务列表 */
			int i;
			// Each pass reads one entry; a short stream throws EOFException mid-loop, leaving the
			// current entry partly filled and later slots null.
			for (i = 0; i < tasks.length; i++) {
				tasks[i] = new TaskEntry();
				tasks[i].id = dataInputStream.readByte();
				tasks[i].type = dataInputStream.readByte();
				switch (tasks[i].type) {
					// Types 96, 95, 0, 24, 27, 23, 35 and 22 share this one-byte payload.
					case 96: {
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					case 95: {
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					// Payload of 6 bytes, two bytes then a 4-byte int: 01 02 00 00 00 0A gives
					// byteA=1, byteB=2, intA=10.
					case 97: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						break;
					}
					// Unlike the other three-byte cases, the first byte goes to byteC, not byteA.
					case 16: {
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						break;
					}
					case 0: {
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					// Int first, then two bytes; the read order, not the field names, fixes the
					// layout, so reordering these lines shifts every later entry.
					case 2: {
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						break;
					}
					case 1: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						break;
					}
					case 6: {
						// No payload; the common reset after the switch sets -1 again anyway.
						tasks[i].flag = -1;
						break;
					}
					case 3: {
						// Three ints then four bytes: 16 payload bytes, so with id and type the
						// entry spans 18.
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						tasks[i].intC = dataInputStream.readInt();
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].byteD = dataInputStream.readByte();
						break;
					}
					case 5: {
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						break;
					}
					// Types 37 and 98 both carry just one int.
					case 37: {
						tasks[i].intA = dataInputStream.readInt();
						break;
					}
					case 4: {
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					case 98: {
						tasks[i].intA = dataInputStream.readInt();
						break;
					}
					case 28: {
						// Bytes first, int last; type 26 below has the same shape without byteC
						// and byteD.
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].byteD = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						break;
					}
					case 26: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						break;
					}
					// Types 30, 33, 20, 12, 17, 7 and 8 all read three bytes into byteA, byteB and
					// byteC, in that order.
					case 30: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						break;
					}
					// Types 13 and 9 share this layout: two bytes, then two ints (10 bytes).
					case 13: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						break;
					}
					case 31: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						break;
					}
					case 7: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						break;
					}
					// Ints and bytes alternate, 20 payload bytes in all: int, byte, int, byte,
					// int, byte, int, byte.
					case 18: {
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].intB = dataInputStream.readInt();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].intC = dataInputStream.readInt();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].intD = dataInputStream.readInt();
						tasks[i].byteD = dataInputStream.readByte();
						break;
					}
					case 33: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						break;
					}
					// Four bytes then four ints: the same 20 bytes as type 18, in a different
					// order.
					case 32: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].byteD = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						tasks[i].intC = dataInputStream.readInt();
						tasks[i].intD = dataInputStream.readInt();
						break;
					}
					// One byte then four ints (17 bytes); type 15 below is the same with two ints.
					case 19: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						tasks[i].intC = dataInputStream.readInt();
						tasks[i].intD = dataInputStream.readInt();
						break;
					}
					case 15: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						break;
					}
					case 20: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						break;
					}
					// Type 36 reads a byte then an int, while types 4 and 21 read the int first.
					case 36: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						break;
					}
					case 34: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].byteD = dataInputStream.readByte();
						break;
					}
					// No payload: the next entry's id is the very next byte.
					case 99: {

						break;
					}
					case 12: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						break;
					}
					case 17: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						break;
					}
					case 24: {
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					case 27: {
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					case 23: {
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					case 35: {
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					case 29: {
						tasks[i].flag = -1;
						break;
					}
					case 25: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].byteD = dataInputStream.readByte();
						tasks[i].intB = dataInputStream.readInt();
						tasks[i].intC = dataInputStream.readInt();
						break;
					}
					// The same 20-byte size as types 18 and 32, ordered two bytes, four ints, two
					// bytes.
					case 11: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						tasks[i].intC = dataInputStream.readInt();
						tasks[i].intD = dataInputStream.readInt();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].byteD = dataInputStream.readByte();
						// The first payload byte is copied into flag, and continue skips the reset
						// to -1, so this value survives.
						tasks[i].flag = tasks[i].byteA;
						// 保留flag，不重置为-1
						continue;
					}
					case 21: {
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					case 8: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						break;
					}
					case 9: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].intA = dataInputStream.readInt();
						tasks[i].intB = dataInputStream.readInt();
						break;
					}
					case 10: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						break;
					}
					case 14: {
						tasks[i].byteA = dataInputStream.readByte();
						tasks[i].byteB = dataInputStream.readByte();
						tasks[i].byteC = dataInputStream.readByte();
						tasks[i].byteD = dataInputStream.readByte();
						break;
					}
					case 22: {
						tasks[i].byteA = dataInputStream.readByte();
						break;
					}
					// An unknown type reads no payload, so any payload bytes it had are read as
					// the next entry's id and type; flag keeps the value the new TaskEntry started
					// with.
					default: {
						// 未知类型不重置flag
						continue;
					}
				}
				// Reached by every listed type except 11, so whatever flag held, those entries end
				// with -1.
				tasks[i].flag = -1;
			}
			// Reached only when every entry was read without an exception.
			dataInputStream.close();
		} catch (IOException e) {
			// Errors are printed, not rethrown, so callers get no failure signal and may find
			// tasks partly filled.
			e.printStackTrace();
		}
	}
}
