package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world scene (GameCanvas.battleScene): holds the map, the item bag and the missions, ticks
 * and draws the map's objects (phase 104), and serves the options page (phase 35) and the help
 * page that MenuScreen shows. Walking, fighting and the script are not written here yet.
 */
public final class GameScreen extends BaseScreen2 {

	/** A skill's screen effect (Player.setWeapon): kind from TableData.layers, frames left. */
	public static final class ScreenEffect {
		public byte kind;
		public int duration;
	}

	public GameMap gameMap;
	/** The item bag (Equipment), the one RecordStoreSaveData saves. */
	public Vector inventory = new Vector();
	/** Active missions and side missions (TaskLoader). */
	public Vector missions = new Vector();
	public Vector sideMissions = new Vector();
	public Vector eventLog = new Vector();
	public Vector visitedList = new Vector();
	public Vector pendingDrops = new Vector();
	public int missionIndex;
	/** The level-up animation Player.draw plays while its effectMode is 1. */
	public AnimatedSprite2 bubble;
	public ScreenEffect weaponEffect = new ScreenEffect();
	public int selectorState;
	public int menuTimer;
	public byte pendingAction;
	private int messageItem;

	public GameScreen() {
		this.bubble = loadMenu("/menu", 1);
	}

	/** Makes phase b current, as MenuScreen does. */
	public final void onKeyPressed(byte b) {
		this.phase = b;
	}

	public final void onEnter() {
		// Nothing is held per phase: LoadingScene loads and clears the map's resources.
	}

	public final void onKeyReleased(byte b) {
		// The world has no touch areas; the menu's ones are dropped when it starts.
		if (b == 104) {
			app.buttons = null;
		}
	}

	public final void onKeyHold(byte b) {
		if (b == 104) {
			this.messageTimer = 0;
			this.weaponEffect.duration = 0;
		}
	}

	public final void update() {
		// Leaving for the loading scene releases nothing: it clears the map's lists itself.
	}

	/** Tick: in the world the monsters roam and the timers of the effect and the message run. */
	public final void paint() {
		if (this.phase != 104) {
			return;
		}
		for (int i = 0; i < this.gameMap.monsters.size(); ++i) {
			((Monster2) this.gameMap.monsters.elementAt(i)).update(this.gameMap);
		}
		if (this.weaponEffect.duration > 0) {
			--this.weaponEffect.duration;
		}
		if (this.messageTimer > 0) {
			--this.messageTimer;
		}
	}

	/** Draws the world: the back layers, the map's objects in depth order, the front layers, the message. */
	public final void onExit() {
		if (this.phase != 104) {
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		this.gameMap.drawLayer(graphics, this.gameMap.backSprites);
		this.gameMap.drawLayer(graphics, this.gameMap.midSprites);
		this.gameMap.drawLayer(graphics, this.gameMap.animSprites);
		Vector all = new Vector();
		all.addElement(this.gameMap.player);
		Vector[] lists = { this.gameMap.monsters, this.gameMap.minions, this.gameMap.npcs, this.gameMap.plates, this.gameMap.obstacles, this.gameMap.overlays, this.gameMap.traps, this.gameMap.pickups, this.gameMap.drops, this.gameMap.interactables, this.gameMap.rangedShots };
		for (int l = 0; l < lists.length; ++l) {
			for (int i = 0; i < lists[l].size(); ++i) {
				// Insertion by depth, so lower objects paint over higher ones.
				DepthSprite s = (DepthSprite) lists[l].elementAt(i);
				int k = all.size();
				while (k > 0 && ((DepthSprite) all.elementAt(k - 1)).getDepth() > s.getDepth()) {
					--k;
				}
				all.insertElementAt(s, k);
			}
		}
		for (int i = 0; i < all.size(); ++i) {
			((DepthSprite) all.elementAt(i)).draw(graphics, this.gameMap.cameraX, this.gameMap.cameraY);
		}
		this.gameMap.drawLayer(graphics, this.gameMap.frontSprites);
		this.gameMap.drawLayer(graphics, this.gameMap.topSprites);
		if (this.messageTimer > 0) {
			MatrixFont.getInstance().drawText(graphics, Equipment.attrTable[this.messageItem], 240 / 2, 40, 16645881, 10119237, 17, 1);
		}
	}

	/** A pressed key waits in pendingAction until it is released. */
	public final void onScene() {
		this.pendingAction = (byte) this.leftKey;
	}

	public final void onLoad() {
		this.pendingAction = 0;
	}

	/** A touch counts as select. */
	public final void onSave() {
		this.leftKey = 53;
		onScene();
	}

	public final void onReset() {
		onLoad();
	}

	/** Puts an item taken off the player back into the bag. */
	public final void unequip(Equipment item) {
		this.inventory.addElement(item);
	}

	/** Shows the name of item itemIndex for 20 ticks; type 2 is "item returned to the bag". */
	public final void showMessage(int type, int itemIndex) {
		this.messageItem = itemIndex;
		this.messageTimer = 20;
	}

	/** Going back to the menu: the bag, the missions and the logs start empty for the next game. */
	public final void loadItems() {
		this.inventory.removeAllElements();
		this.missions.removeAllElements();
		this.sideMissions.removeAllElements();
		this.eventLog.removeAllElements();
		this.visitedList.removeAllElements();
		this.pendingDrops.removeAllElements();
		this.missionIndex = 0;
	}

	/**
	 * Options page: scrollY 0 is music on (subMenu action 7), 1 is off (action 6). Each move or
	 * select key flips it, and the music starts or stops at once.
	 */
	public final void handleOptionKey() {
		switch (this.leftKey) {
			case 50:
			case 52:
			case 53:
			case 54:
			case 56:
				if (this.scrollY == 0) {
					this.scrollY = 1;
					subMenu.setAction(6);
					app.musicOn = false;
					app.musicPlayer.stop();
				} else {
					this.scrollY = 0;
					subMenu.setAction(7);
					app.musicOn = true;
					app.playMusic(-1);
					app.startMusic();
				}
				break;
		}
	}

	public final void drawOptions() {
		if (subMenu != null) {
			subMenu.paint(graphics);
			subMenu.nextFrame();
		}
	}

	/** Help page: 2 scrolls up, 8 and 5 scroll down, within the wrapped text in tileData[0]. */
	public final void handleHelpKey() {
		switch (this.leftKey) {
			case 50:
				if (this.scrollY > 0) {
					--this.scrollY;
				}
				break;
			case 53:
			case 56:
				if (this.scrollY < this.tileData[0].length - 10) {
					++this.scrollY;
				}
				break;
		}
	}

	/** Draws the help panel and up to 10 lines of tileData[0] from scrollY, as MenuScreen's phase 5. */
	public final void drawHelp() {
		centerAt(176, 208);
		if (subMenu != null) {
			subMenu.paint(graphics);
			subMenu.nextFrame();
		}
		for (int i = this.scrollY; i < this.scrollY + 10 && i < this.tileData[0].length; ++i) {
			MatrixFont.getInstance().drawText(graphics, this.tileData[0][i], 240 / 2, this.originY + 47 + (i - this.scrollY) * GameConstants.lineHeight, 0, 10119237, 17, 1);
		}
	}
}
