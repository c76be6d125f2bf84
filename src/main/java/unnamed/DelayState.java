/*
 * Closing with result 1 sets player state 3; any other result blocks the closing thread for 600
 * ms.
 */
package unnamed;

final class DelayState extends DialogScreen {
	
	@Override
	final public void onClose() {
		if (this.result == 1) {
			Game.player.state = 3;
		} else {
			try {
				Thread.sleep(600L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
