package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Holds the one music player; GameCanvas.playMusic creates it and startMusic starts it.
 */
public final class MusicPlayer {

	public Player player;

	public MusicPlayer() {
	}

	/** Stops and closes the current player, if any, and forgets it. */
	public void stop() {
		if (player == null) {
			return;
		}
		try {
			// A MediaException from stop is only printed, so close and the reset to null still
			// run.
			player.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		player.close();
		// With the field cleared, a second stop call returns at once.
		player = null;
	}
}
