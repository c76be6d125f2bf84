package unnamed;

/**
 * The rows of /bin/businessbg.bin: per merchant type the item ids its shop sells, filled by
 * GameCanvas.loadShopStock.
 */
public final class BusinessBgData {

	/**
	 * Stays null until it is filled. Rows are indexed by merchant type.
	 */
	public static int[][] stockItemIds;
}
