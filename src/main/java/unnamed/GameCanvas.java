/*
 * Full-screen MIDP canvas that loads every game data table from binary resources, holds the active
 * Scene and runs the frame loop. The constructor sets Scene.app and loads the font. It then fills
 * static arrays on Equipment, Npc, Merchant, BusinessBgData, Monster, Chest and SkillTable,
 * creates the music player and three scenes, configures UploadScreen and Game, and makes the menu
 * scene current. After startGame, run ticks the scene and repaints until gameThread stops matching
 * the loop thread. paint draws the scene into a centred 240x320 area, and input events go to the
 * scene. While paused, any key or touch resumes instead.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends Canvas implements Runnable

{
    /**
     * The loop in run continues only while this equals the thread running it, so replacing or
     * nulling it ends the loop at its next check.
     */
    private Thread gameThread;
    private GameMidlet midlet;
    /**
     * Current scene that receives draw, tick and input calls; starts as startScene.
     */
    public Scene scene;
    public Image[] uiImages;
    public Image[] menuImages;
    public Image[] numberImages;
    public Image[] digitImages;
    public MenuScreen startScene;
    public LoadingScene loadingScene;                               
    public GameScreen battleScene; 
    public MusicPlayer musicPlayer; 
    /**
     * Selects the tune that playMusic loads, as /music/<id>.mid; the initial 0 gives /music/0.mid.
     */
    public byte musicId;            
    /**
     * Gates both stopping music in pauseGame and restarting it in resumeGame.
     */
    public boolean musicOn;        
    /**
     * resumeGame restarts music only while this is false.
     */
    public boolean musicStarted;   
    public Button[] buttons;   
    /**
     * While true, run skips scene.tick, paint draws a single text instead of the scene, and key or
     * touch presses call resumeGame rather than reaching the scene.
     */
    private boolean paused;        
    
    public GameCanvas(GameMidlet midlet)

    {
    	this.musicStarted = false;
        this.setFullScreenMode(true);
        
        this.paused = false;
        this.midlet = midlet;
        // Set before any scene or table is created, since code reached from here can read
        // Scene.app.
        Scene.app = this;
        MatrixFont.getInstance().loadFont("bin/font");
        // These image arrays are only allocated here, with every slot left null.
        this.uiImages = new Image[11];
        this.numberImages = new Image[10];
        this.menuImages = new Image[60];
        this.digitImages = new Image[10];
        this.loadItems();
        // Each loader is followed by System.gc, which asks the VM to collect before the next
        // table's arrays are allocated.
        System.gc();
        this.loadNpcs();
        System.gc();
        this.loadBusinesses();
        System.gc();
        this.loadShopStock();
        System.gc();
        this.loadMonsters();
        System.gc();
        this.loadBoxes();
        System.gc();
        System.gc();
        this.loadSkills();
        System.gc();
        // The player is only created here; nothing plays until playMusic and startMusic are
        // called.
        this.musicId = 0;
        this.musicPlayer = new MusicPlayer();
        this.loadingScene = new LoadingScene();
        this.startScene = new MenuScreen();
        this.battleScene = new GameScreen();
        // paint reads Scene.texts[41] while paused, so this matrix needs at least 42 rows.
        Scene.texts = MatrixFont.getInstance().loadMatrix("bin/tip");
        Scene.dialogLines = MatrixFont.getInstance().loadMatrix("bin/dialo");
        // Loaded only when not already set, so an existing template is kept.
        if (Scene.overlayTemplate == null) {
            Scene.overlayTemplate = Scene.loadSprite("/other", 0);
        }
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // Set up the upload/billing screen and its service settings
        UploadScreen.getInstance();
        String firstText = "6klUf2/Bij3kFQyAsrA8uAxPkbQ=";
        String secondText = "000000000000";
        int n = 10987;
        // Passes the numeric id and both strings unchanged to Game.init, before UploadScreen is
        // given its data and key codes.
        Game.init(n, secondText, firstText);
        // Five ints paired by index with the five code strings below; index 0 stays 0 because new
        // int arrays start zeroed.
        final int[] values = new int[5];
        values[1] = 200;
        values[2] = 400;
        values[3] = 600;
        values[4] = 800;
        UploadScreen.getInstance().setData(values, new String[] { "2781", "2782", "2783", "2784", "2785" });
        UploadScreen.getInstance();
        // The same -6 and -7 pair is handed to Game.setSoftKeys just below, so both use the same
        // select and cancel codes.
        UploadScreen.keySelect = -6;
        UploadScreen.keyCancel = -7;
        Game.setSoftKeys(-6, -7);
        UploadScreen.getInstance().font = Font.getDefaultFont();
        UploadScreen.getInstance().lineHeight = UploadScreen.getInstance().font.getHeight();
        // Fixed at 240x320, the same size as the game area that paint centres.
        UploadScreen.getInstance().screenWidth = 240;
        UploadScreen.getInstance().screenHeight = 320;
        UploadScreen.getInstance().midlet = this.midlet;
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // The menu scene is current and initialised before startGame runs the loop, so the first
        // tick and paint already have a scene.
        this.scene = this.startScene;
        this.scene.init((byte)(-1), (byte)50);
    }
    
    /**
     * Reads /bin/skill.bin as an int count followed by that many records. Each record has an
     * int-prefixed regions list, a byte, two ints, a byte, two ints, two bytes, an int and an
     * int-prefixed ranges list. The states entry is not read but set to 0. The fields must be read
     * in exactly this order. On an IOException the trace is printed, and rows after the failure
     * stay unset.
     */
    private void loadSkills() {
        InputStream openStream = null;
        try {
            openStream = this.getClass().getResourceAsStream("/bin/skill.bin");
            final DataInputStream in = new DataInputStream(openStream);
            int count = in.readInt();
            SkillTable.regions = new int[count][];
            SkillTable.damageTypes = new byte[count];
            SkillTable.skillPowers = new int[count];
            SkillTable.mpCosts = new int[count];
            SkillTable.flags = new byte[count];
            SkillTable.widths = new int[count];
            SkillTable.heights = new int[count];
            SkillTable.effectKinds = new byte[count];
            SkillTable.modes = new byte[count];
            SkillTable.values = new int[count];
            SkillTable.ranges = new int[count][];
            SkillTable.states = new byte[count];
            // A zero length prefix gives an empty inner array, and no ints are read for it.
            for (int i = 0; i < count; ++i) {
                int length = in.readInt();
                SkillTable.regions[i] = new int[length];
                for (int l = 0; l < length; ++l) {
                    SkillTable.regions[i][l] = in.readInt();
                }
                SkillTable.damageTypes[i] = in.readByte();
                SkillTable.skillPowers[i] = in.readInt();
                SkillTable.mpCosts[i] = in.readInt();
                SkillTable.flags[i] = in.readByte();
                SkillTable.widths[i] = in.readInt();
                SkillTable.heights[i] = in.readInt();
                SkillTable.effectKinds[i] = in.readByte();
                SkillTable.modes[i] = in.readByte();
                SkillTable.values[i] = in.readInt();
                length = in.readInt();
                SkillTable.ranges[i] = new int[length];
                for (int l = 0; l < length; ++l) {
                    SkillTable.ranges[i][l] = in.readInt();
                }
                SkillTable.states[i] = 0;
            }
            in.close();
            openStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads /bin/box.bin as an int count followed by records, each a sprite byte and then four
     * (int item id, byte count) pairs. Scene.openedChests is recreated with one zeroed slot per
     * chest, so a call resets every chest to unopened.
     */
    private void loadBoxes() {
        InputStream openStream = null;
        try {
            openStream = this.getClass().getResourceAsStream("/bin/box.bin");
            final DataInputStream in = new DataInputStream(openStream);
            final int count = in.readInt();
            Chest.spriteIds = new byte[count];
            Chest.item1Ids = new int[count];
            Chest.item1Counts = new byte[count];
            Chest.item2Ids = new int[count];
            Chest.item2Counts = new byte[count];
            Chest.item3Ids = new int[count];
            Chest.item3Counts = new byte[count];
            Chest.item4Ids = new int[count];
            Chest.item4Counts = new byte[count];
            Scene.openedChests = new byte[count];
            for (int i = 0; i < count; ++i) {
                Scene.openedChests[i] = 0;
                Chest.spriteIds[i] = in.readByte();
                Chest.item1Ids[i] = in.readInt();
                Chest.item1Counts[i] = in.readByte();
                Chest.item2Ids[i] = in.readInt();
                Chest.item2Counts[i] = in.readByte();
                Chest.item3Ids[i] = in.readInt();
                Chest.item3Counts[i] = in.readByte();
                Chest.item4Ids[i] = in.readInt();
                Chest.item4Counts[i] = in.readByte();
            }
            in.close();
            openStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads /bin/monster.bin as an int count followed by records. Each record has an int-prefixed
     * skill list, an npc index byte and thirteen ints from level through drop. Then come a flag
     * byte, a drop item int, a drop chance byte, a cost int and a type byte. Every table is sized
     * to the count before any record is read.
     */
    private void loadMonsters() {
        InputStream openStream = null;
        try {
            openStream = this.getClass().getResourceAsStream("/bin/monster.bin");
            final DataInputStream in = new DataInputStream(openStream);
            final int count = in.readInt();
            Monster.skillTable = new int[count][];
            Monster.npcIndexes = new byte[count];
            Monster.levelTable = new int[count];
            Monster.attackTable = new int[count];
            Monster.defenseTable = new int[count];
            Monster.magicAttackTable = new int[count];
            Monster.magicDefenseTable = new int[count];
            Monster.agilityTable = new int[count];
            Monster.hitRateTable = new int[count];
            Monster.dodgeRateTable = new int[count];
            Monster.hpTable = new int[count];
            Monster.mpTable = new int[count];
            Monster.expTable = new int[count];
            Monster.goldTable = new int[count];
            Monster.dropTable = new int[count];
            Monster.flagTable = new byte[count];
            Monster.dropItemTable = new int[count];
            Monster.dropChanceTable = new byte[count];
            Monster.costTable = new int[count];
            Monster.typeTable = new byte[count];
            for (int i = 0; i < count; ++i) {
                final int length = in.readInt();
                Monster.skillTable[i] = new int[length];
                for (int l = 0; l < length; ++l) {
                    Monster.skillTable[i][l] = in.readInt();
                }
                Monster.npcIndexes[i] = in.readByte();
                Monster.levelTable[i] = in.readInt();
                Monster.attackTable[i] = in.readInt();
                Monster.defenseTable[i] = in.readInt();
                Monster.magicAttackTable[i] = in.readInt();
                Monster.magicDefenseTable[i] = in.readInt();
                Monster.agilityTable[i] = in.readInt();
                Monster.hitRateTable[i] = in.readInt();
                Monster.dodgeRateTable[i] = in.readInt();
                Monster.hpTable[i] = in.readInt();
                Monster.mpTable[i] = in.readInt();
                Monster.expTable[i] = in.readInt();
                Monster.goldTable[i] = in.readInt();
                Monster.dropTable[i] = in.readInt();
                Monster.flagTable[i] = in.readByte();
                Monster.dropItemTable[i] = in.readInt();
                Monster.dropChanceTable[i] = in.readByte();
                Monster.costTable[i] = in.readInt();
                Monster.typeTable[i] = in.readByte();
            }
            in.close();
            openStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the shop stock: an int count, then per merchant type an int length and that many item
     * ids. Rows may differ in length.
     */
    private void loadShopStock() {
        InputStream openStream = null;
        try {
            openStream = this.getClass().getResourceAsStream("/bin/businessbg.bin");
            final DataInputStream in = new DataInputStream(openStream);
            final int count = in.readInt();
            // Only the outer array is sized up front; each row is allocated once its own length
            // has been read.
            BusinessBgData.stockItemIds = new int[count][];
            for (int i = 0; i < count; ++i) {
                final int length = in.readInt();
                BusinessBgData.stockItemIds[i] = new int[length];
                for (int l = 0; l < length; ++l) {
                    BusinessBgData.stockItemIds[i][l] = in.readInt();
                }
            }
            in.close();
            openStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads /bin/business.bin as an int count followed by records. Each record has an int-prefixed
     * frame list, a type byte, six ints for the line and talk-row bounds and two frame flag bytes.
     * The first five fields follow the same layout that loadNpcs reads.
     */
    private void loadBusinesses() {
        InputStream openStream = null;
        try {
            openStream = this.getClass().getResourceAsStream("/bin/business.bin");
            final DataInputStream in = new DataInputStream(openStream);
            final int count = in.readInt();
            Merchant.npcFrames = new int[count][];
            Merchant.npcTypes = new byte[count];
            Merchant.lineStarts = new int[count];
            Merchant.lineEnds = new int[count];
            Merchant.firstTalkRows = new int[count];
            Merchant.lastTalkRows = new int[count];
            Merchant.extraLineStarts = new int[count];
            Merchant.extraLineEnds = new int[count];
            Merchant.frameFlagsI = new byte[count];
            Merchant.frameFlagsJ = new byte[count];
            for (int i = 0; i < count; ++i) {
                final int length = in.readInt();
                Merchant.npcFrames[i] = new int[length];
                for (int l = 0; l < length; ++l) {
                    Merchant.npcFrames[i][l] = in.readInt();
                }
                Merchant.npcTypes[i] = in.readByte();
                Merchant.lineStarts[i] = in.readInt();
                Merchant.lineEnds[i] = in.readInt();
                Merchant.firstTalkRows[i] = in.readInt();
                Merchant.lastTalkRows[i] = in.readInt();
                Merchant.extraLineStarts[i] = in.readInt();
                Merchant.extraLineEnds[i] = in.readInt();
                Merchant.frameFlagsI[i] = in.readByte();
                Merchant.frameFlagsJ[i] = in.readByte();
            }
            in.close();
            openStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads /bin/npc.bin as an int count followed by records, each an int-prefixed frame list, a
     * type byte and four ints for the line and talk-row bounds.
     */
    private void loadNpcs() {
        InputStream openStream = null;
        try {
            openStream = this.getClass().getResourceAsStream("/bin/npc.bin");
            final DataInputStream in = new DataInputStream(openStream);
            final int count = in.readInt();
            Npc.frameTable = new int[count][];
            Npc.npcTypes = new byte[count];
            Npc.lineStarts = new int[count];
            Npc.lineEnds = new int[count];
            Npc.firstTalkRows = new int[count];
            Npc.lastTalkRows = new int[count];
            for (int i = 0; i < count; ++i) {
                final int length = in.readInt();
                Npc.frameTable[i] = new int[length];
                for (int l = 0; l < length; ++l) {
                    Npc.frameTable[i][l] = in.readInt();
                }
                Npc.npcTypes[i] = in.readByte();
                Npc.lineStarts[i] = in.readInt();
                Npc.lineEnds[i] = in.readInt();
                Npc.firstTalkRows[i] = in.readInt();
                Npc.lastTalkRows[i] = in.readInt();
            }
            in.close();
            openStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads item records: an int-prefixed name text, two bytes, nine ints, a boolean, a
     * short, then an int-prefixed stat list. Both lists carry their own length, so records vary in
     * size.
     */
    private void loadItems() {
        System.out.println("加载物品!");
        InputStream openStream = null;
        try {
            openStream = this.getClass().getResourceAsStream("/bin/item.bin");
            final DataInputStream in = new DataInputStream(openStream);
            final int count = in.readInt();
            // Names are stored as int arrays read from the file, not as Strings.
            Equipment.nameTexts = new int[count][];
            Equipment.iconIndexes = new byte[count];
            Equipment.kindTable = new byte[count];
            Equipment.baseAtk = new int[count];
            Equipment.baseDef = new int[count];
            Equipment.baseMagicAttack = new int[count];
            Equipment.baseMagicDefense = new int[count];
            Equipment.baseAgility = new int[count];
            Equipment.baseHitRate = new int[count];
            Equipment.baseDodgeRate = new int[count];
            Equipment.baseMaxHp = new int[count];
            Equipment.baseMaxMp = new int[count];
            Equipment.flagTable = new boolean[count];
            Equipment.prices = new short[count];
            Equipment.statTable = new int[count][];
            for (int i = 0; i < count; ++i) {
                final int nameLength = in.readInt();
                Equipment.nameTexts[i] = new int[nameLength];
                for (int l = 0; l < nameLength; ++l) {
                    Equipment.nameTexts[i][l] = in.readInt();
                }
                Equipment.iconIndexes[i] = in.readByte();
                Equipment.kindTable[i] = in.readByte();
                Equipment.baseAtk[i] = in.readInt();
                Equipment.baseDef[i] = in.readInt();
                Equipment.baseMagicAttack[i] = in.readInt();
                Equipment.baseMagicDefense[i] = in.readInt();
                Equipment.baseAgility[i] = in.readInt();
                Equipment.baseHitRate[i] = in.readInt();
                Equipment.baseDodgeRate[i] = in.readInt();
                Equipment.baseMaxHp[i] = in.readInt();
                Equipment.baseMaxMp[i] = in.readInt();
                Equipment.flagTable[i] = in.readBoolean();
                Equipment.prices[i] = in.readShort();
                final int statLength = in.readInt();
                Equipment.statTable[i] = new int[statLength];
                for (int l = 0; l < statLength; ++l) {
                    Equipment.statTable[i][l] = in.readInt();
                }
            }
            in.close();
            openStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stops the current player, then builds a new MIDI player for /music/<musicId>.mid, realizing
     * and prefetching it and setting its loop count. With -1, as resumeGame passes, MMAPI loops
     * indefinitely. It does not start playback, so startMusic must follow. IOException and
     * MediaException are printed and leave whatever player was assigned.
     */
    public final void playMusic(final int loopCount) {
        this.musicPlayer.stop();
        final InputStream resourceAsStream = this.musicPlayer.getClass()
                .getResourceAsStream(new StringBuffer("/music/").append(this.musicId).append(".mid").toString());
        try {
            this.musicPlayer.player = Manager.createPlayer(resourceAsStream, "audio/midi");
            this.musicPlayer.player.realize();
            this.musicPlayer.player.prefetch();
            this.musicPlayer.player.setLoopCount(loopCount);
            // The stream is closed only after prefetch, once the player has taken in the data.
            resourceAsStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (MediaException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts the player that the last playMusic call assigned, so it must follow playMusic.
     */
    public final void startMusic() {
        try {
            this.musicPlayer.player.start();
        }
        catch (MediaException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Clears the whole screen black, then shifts the origin and clips to a 240x320 game area. On a
     * 480x800 screen the offset is (120, 240). Math.abs keeps the shift positive on smaller
     * screens too, so 176x208 gives (32, 56).
     */
    protected final void paint(final Graphics graphics) {
        final int screenWidth = GameConstants.screenWidth;
        final int screenHeight = GameConstants.screenHeight;
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Center the 240x320 game area on the screen
        graphics.translate(Math.abs(screenWidth - 240) / 2, Math.abs(screenHeight - 320) / 2);
        graphics.setClip(0, 0, 240, 320);
        // Scene code reaches the Graphics through this static field, which is set only for the
        // span of this paint call and cleared afterwards.
        Scene.graphics = graphics;
        if (!this.paused) {
            this.scene.draw();
        }
        else {
            // Draws the pause text at the centre of the game area (120, 160), using anchor 17,
            // which is HCENTER plus TOP.
            MatrixFont.getInstance().drawText(graphics, Scene.texts[41], 120, 160, 16645881, 10119237, 17, 1);
        }
        Scene.graphics = null;
    }
    
    protected final void keyPressed(final int keyCode) {
        if (!this.paused) {
            // The key code is stored before onKeyDown, so the handler can read it.
            this.scene.setKeyDown(keyCode);
            this.scene.onKeyDown();
        }
        else {
            // While paused, the press is consumed to resume the game and does not reach the scene.
            this.resumeGame();
        }
    }
    
    protected final void keyReleased(final int keyCode) {
        if (!this.paused) {
            this.scene.setKeyUp(keyCode);
            this.scene.onKeyUp();
        }
    }
    
    protected final void pointerPressed(final int x, final int y) {
        if (!this.paused) {
            // Subtracts the same offset that paint applies, so the scene gets game-area
            // coordinates. On a 480x800 screen a tap at (130, 250) becomes (10, 10).
            this.scene.setTouchPoint(x - Math.abs(GameConstants.screenWidth - 240) / 2, y - Math.abs(GameConstants.screenHeight - 320) / 2);
            this.scene.onPointerPressed();
        }
        else {
            this.resumeGame();
        }
    }
    
    protected final void pointerReleased(final int x, final int y) {
        if (!this.paused) {
            // No coordinates are passed on release.
            this.scene.onPointerReleased();
        }
    }
    
    public final void run() {
        // Each pass compares the current thread with gameThread, so stopGame or a later startGame
        // ends this loop after its current frame.
        for (Thread currentThread = Thread.currentThread(); currentThread == this.gameThread; currentThread = Thread.currentThread())
 {
            final long frameStart = System.currentTimeMillis();
            if (!this.paused) {
                this.scene.tick();
            }
            // repaint is requested even while paused, so the pause text keeps being drawn.
            this.repaint();
            final long elapsed = System.currentTimeMillis() - frameStart;
            // An extra 10 ms sleep is added whenever free heap drops below 10240 bytes.
            if (Runtime.getRuntime().freeMemory() < 10240L) {
                try {
                    Thread.sleep(10L);
                }
                catch (Exception ex) {}
            }
            try {
                // Sleeps for the rest of the frame budget. If frameDelay were 80 and the frame
                // took 30 ms, it sleeps 50 ms. An overrunning frame still sleeps 10 ms.
                if (elapsed < GameConstants.frameDelay) {
                    Thread.sleep(GameConstants.frameDelay - elapsed);
                }
                else {
                    Thread.sleep(10L);
                }
            }
            catch (Exception ex) {}
        }
    }
    
    public final void exitGame() {
        try {
            // Passes true to destroyApp, making destruction unconditional; a
            // MIDletStateChangeException is only printed.
            this.midlet.destroyApp(true);
        }
        catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Asks the platform through platformRequest to open a fixed address; any exception is printed.
     */
    public final void openUrl() {
        String url =  "http://wap.portal.example/gamecms/go/jpgd?cpId=000000&contentId=000000000000";
    	try 
    	{
    		this.midlet.platformRequest(url);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
		}

    }
    
    /**
     * Only sets the flag and stops music; the loop thread keeps running and repainting the pause
     * text.
     */
    public final void pauseGame() {
        System.out.println("暂停游戏!~");
        this.paused = true;
        if (this.musicOn) {
            this.musicPlayer.stop();
        }
    }
    
    public final void startGame() {
        System.out.println("开始游戏!~");
        // Makes a new thread each call. Because gameThread is replaced, any earlier loop thread
        // sees the mismatch and exits.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }
    
    /**
     * Ends the loop: run stops once gameThread is no longer its thread. Music stops with it.
     */
    public final void stopGame() {
        this.gameThread = null;
        this.musicPlayer.stop();
    }
    
    private void resumeGame() {
        System.out.println("继续游戏!~");
        // Does nothing unless paused.
        if (this.paused) {
            // Music restarts, looping indefinitely, only when it is enabled and musicStarted is
            // false.
            if (this.musicOn && !this.musicStarted) {
                this.playMusic(-1);
                this.startMusic();
            }
            this.paused = false;
        }
    }
    
    /**
     * MIDP calls this when the canvas is hidden. The game pauses only if not already paused, so
     * pauseGame and its music stop do not run twice.
     */
    protected final void hideNotify() {
        if (!this.paused) {
            this.pauseGame();
        }
    }
}
