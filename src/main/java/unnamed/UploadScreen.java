/*
 * Drives a score-upload screen as a state machine shared by handleKey and render. setPoints enters
 * the prompt state 1 and keys move between states. In the waiting states, render both draws the
 * screen and polls Platform.isConnected to move on. State 99 ends the screen, as isFinished
 * reports. Connection and upload work runs on new threads that are handed this instance, and state
 * 3 shows result 1 or 2.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class UploadScreen {

	public MIDlet midlet;
	private byte state;
	/**
	 * One shared instance, created on the first getInstance call.
	 */
	private static UploadScreen instance;
	public int[] thresholds;
	public String[] codes;
	/**
	 * Stays -1 until set elsewhere; state 3 only draws a message for 1 or 2.
	 */
	public byte result;
	private int points;
	public Font font;
	public int lineHeight;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Both key codes are static and are 0 until assigned; handleKey compares against them.
	 */
	public static int keySelect;
	public static int keyCancel;
	/**
	 * Cycles 0 to 14 in the waiting states to pick one, two or three trailing dots.
	 */
	private int animTick;

	public UploadScreen() {
		result = -1;
		animTick = 0;
	}

	public static UploadScreen getInstance() {
		if (instance == null)
			instance = new UploadScreen();
		return instance;
	}

	/**
	 * Thresholds are copied so later changes to the caller's array don't alter them, but codes
	 * keep the caller's array.
	 */
	public final void setData(int[] newThresholds, String[] newCodes) {
		// A null newThresholds throws here, before codes is touched.
		thresholds = new int[newThresholds.length];
		for (int i = 0; i < newThresholds.length; i++)
			thresholds[i] = newThresholds[i];
		codes = newCodes;
	}

	private void startConnecting() {
		DelayTask delayTask = new DelayTask(this);
		(new Thread(delayTask)).start();
	}

	public final void checkConnection() {
		// Only an offline check changes state, to the connect prompt 5; when online the state is
		// left as it is.
		if (!Platform.isConnected())
			state = 5;
	}

	public final void openPlatform() {
		if (!Platform.isConnected()) {
			state = 7;
			return;
		} else {
			OpenListener listener = new OpenListener();
			Game.open(midlet, listener);
			// The screen finishes as soon as Game.open returns, whatever the listener later
			// receives.
			state = 99;
			return;
		}
	}

	public final void openDefaultPage() {
		// Offline goes to prompt 9; online opens the page without changing state.
		if (!Platform.isConnected())
			state = 9;
		else {
			Game.openDefault(midlet);
		}
	}

	public final void setPoints(int newPoints) {
		state = 1;
		points = newPoints;
	}

	public final void handleKey(int keyCode) {
		// States without a case, such as 2 and 99, ignore keys.
		switch (state) {
		default:
			break;

		case 1:
			handleSelect(keyCode);
			break;

		case 3:
			if (keyCode == keyCancel)
				state = 99;
			break;

		case 5:
			if (keyCode == keyCancel)
				state = 99;
			else if (keyCode == keySelect) {
				// Resetting animTick starts the dots animation from one dot.
				animTick = 0;
				state = 6;
				startConnecting();
			}
			break;

		case 6:
			if (keyCode == keyCancel)
				state = 99;
			break;

		case 7:
			if (keyCode == keyCancel)
				state = 99;
			else if (keyCode == keySelect) {
				animTick = 0;
				state = 8;
				// Unlike state 5, this prompt calls Game.open right away, connected or not, and
				// waits in state 8 for the connection.
				if (!Platform.isConnected())
					startConnecting();
				OpenListener listener = new OpenListener();
				Game.open(midlet, listener);
			}
			break;

		case 8:
			if (keyCode == keyCancel)
				state = 99;
			break;

		case 9:
			if (keyCode == keyCancel)
				state = 99;
			else if (keyCode == keySelect) {
				animTick = 0;
				state = 10;
				ConnectTask connectTask = new ConnectTask(this);
				(new Thread(connectTask)).start();
			}
			break;

		case 10:
			if (keyCode == keyCancel)
				state = 99;
			break;

		case 11:
			if (keyCode == keyCancel)
				state = 99;
			else if (keyCode == keySelect) {
				animTick = 0;
				state = 12;
				// State 12 waits for a connection, and render then retries the upload through
				// handleSelect.
				if (!Platform.isConnected())
					startConnecting();
			}
			break;

		case 12:
			if (keyCode == keyCancel)
				state = 99;
			break;
		}
	}

	/**
	 * Select starts the query and, when thresholds and codes are both set, the scan task too, then
	 * leaves state 3 to show the result; offline it goes to state 11 first.
	 */
	private void handleSelect(int keyCode) {
		if (keyCode == keySelect) {
			if (!Platform.isConnected())
				state = 11;
			else {
				state = 2;
				QueryTask queryTask = new QueryTask(this, points);
				(new Thread(queryTask)).start();
				// Scan task is skipped when thresholds or codes are unset; the message is only
				// printed to the console.
				if (thresholds == null || codes == null) {
					System.out.println("\u8BF7\u8BBE\u7F6E\u5177\u4F53\u6210\u5C31\u4FE1\u606F!~");
				} else {
					state = 2;
					ScanTask scanTask = new ScanTask(this, points);
					(new Thread(scanTask)).start();
				}
				// State 2 never outlasts this call, so the result screen appears at once, showing
				// only its back label until result turns 1 or 2.
				state = 3;
			}
		} else if (keyCode == keyCancel)
			state = 99;
	}

	public final boolean isFinished() {
		return state == 99;
	}

	public final void render(Graphics g) {
		if (state == 1) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setFont(font);
			g.setColor(0xffffff);
			g.drawString((new StringBuffer("\u5F53\u524D\u79EF\u5206")).append(points).append(",").toString(), 0,
					lineHeight, 20);
			g.drawString("\u662F\u5426\u4E0A\u4F20\u6210\u7EE9\uFF1F", 0, lineHeight << 1, 20);
			g.drawString("\u9009\u62E9 \u662F \u63D0\u4EA4\u6210\u7EE9", 0, lineHeight * 3,
					20);
			g.drawString("\u9009\u62E9 \u5426 \u8FD4\u56DE\u6E38\u620F", 0, lineHeight << 2,
					20);
			g.drawString("\u662F", 0, screenHeight - lineHeight, 20);
			// Anchor 40 is bottom-right, pinning this label to the lower right corner; the 20
			// above is top-left.
			g.drawString("\u5426", screenWidth, screenHeight, 40);
		} else if (state == 2) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setFont(font);
			g.setColor(0xffffff);
			// Anchor 17 centres the text horizontally with its top at mid-screen.
			g.drawString("\u6570\u636E\u53D1\u9001\u4E2D...", screenWidth / 2, screenHeight / 2, 17);
		} else if (state == 3) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setFont(font);
			g.setColor(0xffffff);
			if (result == 1)
				g.drawString("\u79EF\u5206\u4E0A\u4F20\u6210\u529F", 0, lineHeight, 20);
			else if (result == 2)
				g.drawString("\u79EF\u5206\u4E0A\u4F20\u5931\u8D25", 0, lineHeight, 20);
			g.drawString("\u8FD4\u56DE", screenWidth, screenHeight, 40);
		} else if (state == 5 || state == 7 || state == 9 || state == 11) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString("\u662F\u5426\u8054\u7F51?", screenWidth / 2, screenHeight / 2 - 15, 17);
			g.drawString("\u786E\u8BA4", 0, screenHeight - lineHeight, 20);
			g.drawString("\u8FD4\u56DE", screenWidth, screenHeight, 40);
		} else if (state == 6) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			animTick++;
			// E.g. animTick 4 shows one dot, 7 shows two and 12 shows three; each render advances
			// it once.
			animTick %= 15;
			g.setColor(0xffffff);
			if (animTick < 5)
				g.drawString("\u8054\u7F51\u4E2D.", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			else if (animTick < 10)
				g.drawString("\u8054\u7F51\u4E2D..", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			else
				g.drawString("\u8054\u7F51\u4E2D...", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			// Polled on every frame: once connected, the screen finishes.
			if (Platform.isConnected())
				state = 99;
		} else if (state == 12) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			animTick++;
			animTick %= 15;
			g.setColor(0xffffff);
			if (animTick < 5)
				g.drawString("\u8054\u7F51\u4E2D.", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			else if (animTick < 10)
				g.drawString("\u8054\u7F51\u4E2D..", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			else
				g.drawString("\u8054\u7F51\u4E2D...", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			// once connected, continue with the upload as if select had been pressed
			if (Platform.isConnected())
				handleSelect(keySelect);
		} else if (state == 8) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			animTick++;
			animTick %= 15;
			g.setColor(0xffffff);
			if (animTick < 5)
				g.drawString("\u8054\u7F51\u4E2D.", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			else if (animTick < 10)
				g.drawString("\u8054\u7F51\u4E2D..", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			else
				g.drawString("\u8054\u7F51\u4E2D...", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			// Reached after Game.open in state 7; finishes once connected.
			if (Platform.isConnected())
				state = 99;
		} else if (state == 10) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			animTick++;
			animTick %= 15;
			g.setColor(0xffffff);
			if (animTick < 5)
				g.drawString("\u8054\u7F51\u4E2D.", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			else if (animTick < 10)
				g.drawString("\u8054\u7F51\u4E2D..", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			else
				g.drawString("\u8054\u7F51\u4E2D...", screenWidth / 2 - 40, screenHeight / 2 - 15,
						20);
			// Waits while ConnectTask's thread runs; finishes once connected.
			if (Platform.isConnected())
				state = 99;
		}
	}
}
