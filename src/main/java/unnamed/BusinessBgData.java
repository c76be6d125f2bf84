package unnamed;

/**
 * The rows of /bin/businessbg.bin, one int list per row, filled by
 * GameCanvas.loadBusinessBackgrounds.
 */
public final class BusinessBgData {

	public static int[][] backgroundRows;
}
