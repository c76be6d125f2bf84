package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: creates the GameCanvas once, shows it and runs its loop. GameCanvas reaches back
 * through destroyApp (exitGame) and platformRequest (openUrl).
 */
public final class GameMidlet extends MIDlet {

	private GameCanvas canvas;

	protected void startApp() throws MIDletStateChangeException {
		// startApp runs again after every pause, so the canvas and its loop are made on the first
		// call only; later calls only show it again.
		if (canvas == null) {
			canvas = new GameCanvas(this);
			canvas.startGame();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		canvas.pauseGame();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		canvas.stopGame();
		notifyDestroyed();
	}
}
