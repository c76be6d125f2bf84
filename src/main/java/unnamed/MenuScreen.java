/*
 * Runs the game's front end as a phase machine: a timed logo sequence with a music on/off choice,
 * an UploadScreen step, the title page, a main menu whose selection wraps over nine entries, and
 * the option, help, text, notice and exit pages that hang off it. The inherited init moves between
 * phases, calling setUpPhase before loadPhase, and releaseUnusedImages then compares the old and
 * new image id lists. Keys arrive in keyDown and are handled once by onKeyDown; onPointerPressed
 * turns touches into the same key codes. tick advances per-phase counters, mostly scrollY, and
 * draw paints from them. Shared state is the inherited phase, scrollY, frameCount, menuIndex and
 * textLines, plus the app's image caches, button table and battleScene, which also runs the
 * options and help pages. Starting a game reads record 0 of the bundled role and skill tables into
 * a fresh player and applies the first script task.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Title and main menu screen. A phase number picks what loadPhase loads, what setUpPhase sets
 * up, what onKeyDown does with a key, what draw draws and what tick advances. Phases 50
 * to 56 form the logo sequence, 98 and 99 are the entry prompts, and 0 to 10 are the title and
 * menu pages.
 */
public final class MenuScreen extends Scene {
    /**
     * selector marks the current menu row through its action index, and banner is painted on the
     * title and menu pages; both are created lazily in loadPhase and kept across phases, since
     * neither releaseUnusedImages nor release clears them.
     */
    private AnimatedSprite selector, banner;

    /**
     * Only keyDown is set here; all phase state waits for setUpPhase and loadPhase through init.
     */
    public MenuScreen() {
        // -99 is the "no key pending" value that onKeyDown checks for and restores.
        this.keyDown = -99;
    }

    /**
     * Runs when leaving a phase. previousImageIds holds the image ids loaded for the previous phase. Any id
     * the new phase loaded again is set to -1 so it is not treated as leftover, and then the
     * phase-specific images or menus are dropped.
     */
    public final void releaseUnusedImages() {
        // previousPhase -1 (the scene entered afresh) discards the previous list entirely instead of comparing it.
        if (this.previousPhase == -1) {
            this.previousImageIds = null;
        } else if (this.previousImageIds != null) {
            // For each old id the inner loop scans the new list. Example: leaving 53 for 54, old
            // {8, 9, 10, 4, 5} against new {4, 5} becomes {8, 9, 10, -1, -1}, so only 8, 9 and 10
            // remain marked as leftover.
            for (int i = 0; i < this.previousImageIds.length; ++i) {
                for (int j = 0; j < this.imageIds.length; ++j) {
                    if (this.previousImageIds[i] == this.imageIds[j]) {
                        // One match is enough, so the break skips the rest of the new list; a
                        // duplicate id in the new list changes nothing.
                        this.previousImageIds[i] = -1;
                        break;
                    }
                }
            }
        }
        // Keyed on the phase being left. The releases below are fixed per phase and do not read
        // previousImageIds, so the marking above does not change which slots are nulled here.
        switch (previousPhase) {
            case 0:
                break;
            case 1:
                app.menuImages[32] = null;
                break;
            case 3:
                subMenu = null;
                break;
            case 4:
                subMenu = null;
                break;
            case 5:
                subMenu = null;
                break;
            case 50:
                break;
            case 51:
                // Leaving 51 for 52 drops images 0 and 1, which 50 and 51 drew; phase 52 draws
                // only 2, 3, 6 and 7.
                releaseImages(app.uiImages, new int[]{0, 1});
                break;
            case 52:
                // Leaving 52 drops 6 and 7, used only by its sliding row; 2 and 3 stay because
                // phase 53 draws them again.
                releaseImages(app.uiImages, new int[]{6, 7});
                break;
            case 53:
                // Leaving 53 drops the flicker frames 8, 9 and 10; phase 54 draws only 2, 3, 4 and
                // 5.
                releaseImages(app.uiImages, new int[]{8, 9, 10});
                break;
            case 54:
                // Leaving 54 clears slots 0 to 10 of uiImages in one pass; tick moves 54 on to 98,
                // which in this class draws through UploadScreen.render rather than uiImages.
                releaseImages(app.uiImages, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
                break;
            case 55:
                break;
            case 56:
                break;
        }
    }

    /**
     * Sets up state for newPhase; Scene.init calls it before loadPhase loads the images. buildButtons runs first so the
     * touch buttons for newPhase exist before any state below is read.
     */
    public final void setUpPhase(byte newPhase) {
        buildButtons(newPhase);
        switch (newPhase) {
            case 0: {
                // Entering the title resets musicStarted, replaces the GameMap, and loadRoles
                // builds a new player before collection is requested.
                app.musicStarted = false;
                sceneId = 1;
                app.battleScene.gameMap = new GameMap();
                // loadRoles also reads a script task, so currentMap, the spawn values and
                // dialogIndex are already filled in when the title appears.
                loadRoles();
                System.gc();
                app.musicId = 1;
                // With musicOn set, the title music is loaded to loop and started before the
                // title appears. The same pair is repeated for phase 99.
                if (app.musicOn) app.playMusic(-1);
                if (app.musicOn) app.startMusic();
                // scrollY and frameCount restart at 0 so the title's blink and frame count begin
                // fresh, and savedMenuIndex 0 makes phase 1 open with the first entry highlighted.
                scrollY = 0;
                frameCount = 0;
                savedMenuIndex = 0;
                break;
            }
            case 1: {
                scrollY = 0;
                frameCount = 0;
                if (app.musicOn) app.startMusic();
                // savedMenuIndex holds the entry chosen before leaving the menu. Copying it back restores
                // the highlight on return.
                menuIndex = savedMenuIndex;
                break;
            }
            case 2: {
                // scrollY is the timer for the no-save notice: draw shows the notice while it is
                // below 20 and tick returns to phase 1 when it reaches 20.
                scrollY = 0;
                break;
            }

            case 3: {
                // The shared subMenu is built lazily at screen centre (120, 160). Phases 3,
                // 4 and 5 all reuse one instance, and releaseUnusedImages nulls it when leaving them.
                if (subMenu == null) {
                    subMenu = loadSprite("/menu", 0);
                    subMenu.setOffset(240 / 2, 320 / 2);
                }
                app.battleScene.scrollY = 0;
                // The action and battleScene.scrollY depend on musicOn, so the options page opens
                // in one of two layouts.
                if (!app.musicOn) {
                    subMenu.setAction(6);
                    app.battleScene.scrollY = 1;
                } else {
                    subMenu.setAction(7);
                    app.battleScene.scrollY = 0;
                }
                // The options page runs inside battleScene: its phase 35 is set up and assigned
                // here, and for phase 3 this screen passes keys, ticks, key releases and drawing
                // on to battleScene.
                app.battleScene.setUpPhase((byte) 35);
                app.battleScene.phase = 35;
                break;
            }
            case 52: {
                // Each timed logo phase resets scrollY here because tick compares it with that
                // phase's end count: 15 for 50 and 52, 22 for 53, 10 for 54 and 30 for 55.
                scrollY = 0;
                break;
            }
            case 53: {
                scrollY = 0;
                break;
            }
            case 50: {
                scrollY = 0;
                // Phase 50 opens the logo sequence; musicId 0 is set and playMusic(1) is called
                // whether or not musicOn is set.
                app.musicId = 0;
                app.playMusic(1);
                break;
            }
            case 54: {
                scrollY = 0;
                break;
            }
            case 55: {
                scrollY = 0;
                break;
            }
            case 98: {
                // Phase 98 starts UploadScreen's connection check; draw then renders UploadScreen
                // every frame and enters phase 0 once it reports finished.
                UploadScreen.getInstance().checkConnection();
                break;
            }
            case 99: {
                // musicOn still holds its earlier value here; the -6 or -7 choice made in this
                // prompt only takes effect when phase 0 is set up.
                app.musicId = 1;
                if (app.musicOn) app.playMusic(-1);
                if (app.musicOn) app.startMusic();
                break;
            }
            case 4: {
                if (subMenu == null) {
                    subMenu = loadSprite("/menu", 0);
                    subMenu.setOffset(240 / 2, 320 / 2);
                }
                // Action 8 is the subMenu layout for phase 4, whose keys and drawing go to
                // battleScene's help methods.
                subMenu.setAction(8);
                app.battleScene.scrollY = 0;
                // One slot is enough because only texts[44] is wrapped for this page.
                app.battleScene.allocateTextLines(1);
                // Text is wrapped to 140 px into battleScene's textLines. Phase 5 wraps into
                // this screen's own buffer instead.
                app.battleScene.textLines[0] = MatrixFont.getInstance().splitLines(texts[44], 140);
                break;
            }
            case 5: {
                if (subMenu == null) {
                    subMenu = loadSprite("/menu", 0);
                    subMenu.setOffset(240 / 2, 320 / 2);
                }
                subMenu.setAction(9);
                // scrollY is the first visible line of the text page, so it starts at the top;
                // onKeyDown moves it and draw shows ten lines from it.
                scrollY = 0;
                allocateTextLines(1);
                textLines[0] = MatrixFont.getInstance().splitLines(texts[42], 140);
                break;
            }
            case 8: {
                scrollY = 0;
                allocateTextLines(1);
                // Phase 8 wraps texts[43] to 150 px instead of 140; draw shows every line at once
                // with drawLines, without scrolling, for the 20 ticks of the notice.
                textLines[0] = MatrixFont.getInstance().splitLines(texts[43], 150);
                break;
            }
            // These phases need no state here; their buttons come from buildButtons and any images
            // from loadPhase.
            case 6:
            case 7:
            case 9:
            case 51: {
                break;
            }
        }
    }

    /**
     * Loads the resources for newPhase and makes it current. The old id list moves to previousImageIds
     * before imageIds is replaced, so releaseUnusedImages can compare the two lists.
     */
    public final void loadPhase(byte newPhase) {
        // previousPhase -1 means the scene is entered afresh, so nothing is kept for comparison.
        // Phases that assign no new list (2, 6, 8, 9) leave imageIds and previousImageIds naming
        // the same array, so releaseUnusedImages matches each entry against itself and marks it
        // -1.
        if (this.previousPhase == -1) {
            this.imageIds = null;
        } else {
            this.previousImageIds = null;
            this.previousImageIds = this.imageIds;
        }
        switch (newPhase) {
            case 0: {
                // Title images come from the menu set; the banner sprite is shared with phase 1
                // and built only the first time.
                this.imageIds = new int[]{13, 30, 31, 19, 14};
                loadImages(app.menuImages, this.imageIds, "menu");
                if (this.banner == null) {
                    this.banner = loadSprite("/menu", 7);
                    this.banner.setAction(0);
                    this.banner.setOffset(240 / 2, 320 / 2);
                }
                // Phase 0 loads from two sets. imageIds ends up naming only the last set loaded.
                this.imageIds = new int[1];
                // A fresh int[1] holds a single 0, so only image 0 of the often set is loaded into
                // numberImages.
                loadImages(app.numberImages, this.imageIds, "often");
                break;
            }
            case 50: {
                // int[1] names id 0, the picture phase 50 draws at the top-left; phase 51 adds 1
                // and draws 0 and 1 together.
                this.imageIds = new int[1];
                loadImages(app.uiImages, this.imageIds, "logomenu");
                break;
            }
            case 51: {
                this.imageIds = new int[]{1};
                loadImages(app.uiImages, this.imageIds, "logomenu");
                break;
            }
            case 52: {
                // Each logo phase loads the ids it adds: 52 draws 2, 3, 6 and 7, 53 adds flicker
                // frames 8 to 10 and the settled 4 and 5, and 54 requests 4 and 5 again.
                this.imageIds = new int[]{2, 3, 6, 7};
                loadImages(app.uiImages, this.imageIds, "logomenu");
                break;
            }
            case 53: {
                this.imageIds = new int[]{8, 9, 10, 4, 5};
                loadImages(app.uiImages, this.imageIds, "logomenu");
                break;
            }
            case 54: {
                this.imageIds = new int[]{4, 5};
                loadImages(app.uiImages, this.imageIds, "logomenu");
                break;
            }
            case 55: {
                // Phase 55 draws image 10 alone; 56 then loads 0 and 1 for its centred picture and
                // bottom strip.
                this.imageIds = new int[]{10};
                loadImages(app.uiImages, this.imageIds, "logomenu");
                break;
            }
            case 56: {
                this.imageIds = new int[]{0, 1};
                loadImages(app.uiImages, this.imageIds, "logomenu");
                break;
            }
            case 1: {
                // Menu slot 28 loaded here is also drawn centred behind the text of phases 2 and
                // 8, which load nothing themselves.
                this.imageIds = new int[]{13, 25, 26, 27, 28, 29, 30, 31, 19, 14};
                loadImages(app.menuImages, this.imageIds, "menu");
                // The selector and banner are built once and kept across visits. Only the
                // selector's action is refreshed, so the highlight follows menuIndex.
                if (this.selector == null) {
                    this.selector = loadSprite("/menu", 2);
                    this.selector.setAction(0);
                    this.selector.setOffset(240 / 2, 305);
                }
                if (this.banner == null) {
                    this.banner = loadSprite("/menu", 7);
                    this.banner.setAction(0);
                    this.banner.setOffset(240 / 2, 320 / 2);
                }
                this.selector.setAction(menuIndex);
                break;
            }
            case 7: {
                // Phase 7 loads one image, menu slot 32, which draw places at the top of the
                // screen.
                this.imageIds = new int[]{32};
                loadImages(app.menuImages, this.imageIds, "menu");
                break;
            }
            // These phases draw only text, UploadScreen output or images an earlier phase already
            // loaded.
            case 2:
            case 6:
            case 8:
            case 9: {
                break;
            }
        }
        // phase is assigned last, after every image for the new phase has been requested.
        this.phase = newPhase;
    }

    /**
     * Rebuilds the touch button table for newPhase. Phases with no case here keep the previous
     * table.
     */
    public final void buildButtons(byte newPhase) {
        switch (newPhase) {
            // Phases 0 and 2 keep whatever table was built last; coming from phase 1 that is the
            // eight menu rows.
            case 0: {
                break;
            }
            case 1: {
                app.buttons = null;
                app.buttons = new Button[8];
                // There are 8 menu rows, each 78x16 at x 101 with 23 px spacing. Row k starts at y
                // = 71 + 23k, so row 7 is at y 232. Touches on these rows are not read in onPointerPressed;
                // phase 1 takes any touch as select.
                app.buttons[0] = new Button(101, 71, 78, 16);
                app.buttons[1] = new Button(101, 71 + 23, 78, 16);
                app.buttons[2] = new Button(101, 71 + 23 * 2, 78, 16);
                app.buttons[3] = new Button(101, 71 + 23 * 3, 78, 16);
                app.buttons[4] = new Button(101, 71 + 23 * 4, 78, 16);
                app.buttons[5] = new Button(101, 71 + 23 * 5, 78, 16);
                app.buttons[6] = new Button(101, 71 + 23 * 6, 78, 16);
                app.buttons[7] = new Button(101, 71 + 23 * 7, 78, 16);
                break;
            }
            case 2: {
                break;
            }
            case 3: {

                app.buttons = null;
                app.buttons = new Button[1];
                // One 40x30 area in the bottom-right corner at (200, 290); onPointerPressed sends
                // -7 for a touch inside it and a phase-specific key for any other touch.
                app.buttons[0] = new Button(240 - 40, 320 - 30, 40, 30);
                break;
            }
            case 4: {

                app.buttons = null;
                app.buttons = new Button[1];
                app.buttons[0] = new Button(240 - 40, 320 - 30, 40, 30);
                break;
            }
            case 5: {

                app.buttons = null;
                app.buttons = new Button[1];
                app.buttons[0] = new Button(240 - 40, 320 - 30, 40, 30);
                break;
            }
            case 6: {

                app.buttons = null;
                app.buttons = new Button[2];
                // Two corner areas. Index 0 is bottom-left and index 1 is bottom-right, and onPointerPressed
                // depends on that order.
                app.buttons[0] = new Button(0, 320 - 30, 40, 30);
                app.buttons[1] = new Button(240 - 40, 320 - 30, 40, 30);
                break;
            }
            case 7: {

                app.buttons = null;
                app.buttons = new Button[2];
                app.buttons[0] = new Button(0, 320 - 30, 40, 30);
                app.buttons[1] = new Button(240 - 40, 320 - 30, 40, 30);
                break;
            }
            case 98:
            case 9:
            case 10:
            case 99: {

                app.buttons = null;
                app.buttons = new Button[2];
                // Same corner pair as phases 6 and 7: bottom-left at (0, 290) sends -6 and
                // bottom-right at (200, 290) sends -7.
                app.buttons[0] = new Button(0, 320 - 30, 40, 30);
                app.buttons[1] = new Button(240 - 40, 320 - 30, 40, 30);
                break;
            }
            case 51: {

                app.buttons = null;
                app.buttons = new Button[2];
                // Phases 51 and 56 reuse the corner pair so the music choice can be made by touch
                // as well as by key.
                app.buttons[0] = new Button(0, 320 - 30, 40, 30);
                app.buttons[1] = new Button(240 - 40, 320 - 30, 40, 30);
                break;
            }
            case 56: {

                app.buttons = null;
                app.buttons = new Button[2];
                app.buttons[0] = new Button(0, 320 - 30, 40, 30);
                app.buttons[1] = new Button(240 - 40, 320 - 30, 40, 30);
                break;
            }
        }
    }

    /**
     * Handles the one pending key in keyDown for the current phase, then clears it to -99. A key
     * is therefore acted on at most once, and nothing happens when none is pending.
     */
    public final void onKeyDown() {

        if (keyDown != -99) {
            switch (phase) {
                case 0: {
                    // Any key leaves the title. menuIndex is reset here, and phase 1's setUpPhase
                    // then copies savedMenuIndex, 0 after the title's setup, over it.
                    this.menuIndex = 0;

                    init(phase, (byte) 1);
                    break;
                }
                case 1: {
                    // In phase 1, 53 selects, 54 and 56 move down and 52 and 50 move up.
                    switch (keyDown) {
                        case 53: {

                            this.savedMenuIndex = this.menuIndex;
                            if (this.menuIndex == 0) {
                                // Entry 0 starts a new game: the script restarts at task 0, the
                                // scene and map ids are reset, and loadRoles rebuilds the player
                                // and reads task 0 before the loading scene switches away.
                                script.index = 0;
                                app.battleScene.selectorState = 0;
                                sceneId = 1;
                                currentMap = 0;
                                // The five equipment slot ids are cleared and the player hidden
                                // before a new game. loadRoles then rebuilds the player
                                // anyway.
                                app.battleScene.gameMap.player.weaponId = -1;
                                app.battleScene.gameMap.player.accessoryId = -1;
                                app.battleScene.gameMap.player.charmId = -1;
                                app.battleScene.gameMap.player.ringId = -1;
                                app.battleScene.gameMap.player.badgeId = -1;
                                app.battleScene.gameMap.player.visible = false;
                                loadRoles();
                                // selectorState is 0 while the player is rebuilt and 1 afterwards;
                                // introTimer 17 goes with a new game, while loading a save uses 0.
                                app.battleScene.selectorState = 1;
                                app.battleScene.introTimer = 17;

                                app.loadingScene.switchScreen(this, (byte) 3, (byte) 104);
                            } else if (this.menuIndex == 1) {
                                // Entry 1 with saved data loads it and takes the same loading
                                // switch as a new game; without data it shows the phase 2 notice,
                                // which tick returns to the menu after 20 ticks.
                                if (RecordStoreSaveData.hasSavedData()) {
                                    app.battleScene.selectorState = 0;

                                    RecordStoreSaveData.loadGame();
                                    app.loadingScene.scrollY = 0;
                                    app.battleScene.selectorState = 0;

                                    app.battleScene.introTimer = 0;
                                    app.loadingScene.switchScreen(this, (byte) 3, (byte) 104);
                                } else {
                                   init(phase, (byte) 2);
                                    break;
                                }
                            } else if (this.menuIndex == 2) {

                                // Entry 2 stays on the menu after app.openUrl; entries 3 and 4
                                // open UploadScreen pages as phases 9 and 10, which UploadScreen
                                // drives until draw sees it finished.
                                app.openUrl();
                            } else if (this.menuIndex == 3) {
                                UploadScreen.getInstance().openPlatform();
                                init(phase, (byte) 9);
                            } else if (this.menuIndex == 4) {
                                UploadScreen.getInstance().openDefaultPage();
                                init(phase, (byte) 10);
                            } else if (this.menuIndex == 5) {
                                // Entries 5 to 8 open the options page, the help page, the
                                // scrolling text page and the phase 6 prompt whose -6 key calls
                                // exitGame.
                                init(phase, (byte) 3);
                            } else if (this.menuIndex == 6) {
                                init(phase, (byte) 4);
                            } else if (this.menuIndex == 7) {
                                init(phase, (byte) 5);
                            } else if (this.menuIndex == 8) {
                                init(phase, (byte) 6);
                            }
                            break;
                        }
                        case 54:
                        case 56: {
                            // Adding 10 and taking % 9 steps forward one entry and wraps: 3
                            // becomes 13 % 9 = 4, and 8 becomes 18 % 9 = 0. frameCount restarts so
                            // tick counts again from the move.
                            this.menuIndex = (byte) ((this.menuIndex + 10) % 9);
                            this.frameCount = 0;
                            this.selector.setAction(this.menuIndex);
                            break;
                        }
                        case 52:
                        case 50: {
                            // Adding 8 is one step back modulo 9 without going negative: 0 becomes
                            // 8 % 9 = 8, and 5 becomes 13 % 9 = 4.
                            this.menuIndex = (byte) ((this.menuIndex + 8) % 9);
                            this.frameCount = 0;
                            this.selector.setAction(this.menuIndex);
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    switch (keyDown) {
                        // -7 leaves the page. Every other key is passed to battleScene's option
                        // handler.
                        case -7: {
                            init(phase, (byte) 1);
                            break;
                        }
                        default: {
                            // battleScene reads its own keyDown field, so the code is copied
                            // across before handleOptionKey runs.
                            app.battleScene.keyDown = keyDown;
                            app.battleScene.handleOptionKey();
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    // The help page does the same with handleHelpKey, using an if instead of a
                    // switch.
                    if (keyDown != -7) {
                        app.battleScene.keyDown = keyDown;
                        app.battleScene.handleHelpKey();
                    } else init(phase, (byte) 1);
                    break;
                }
                case 5: {
                    switch (keyDown) {
                        case -7: {
                            init(phase, (byte) 1);
                            break;
                        }
                        case -1:
                        case 50: {
                            if (this.scrollY > 0) {
                                --this.scrollY;
                            }
                            break;
                        }
                        case -5:
                        case 53:
                        case -2:
                        case 56: {
                            // This assumes phase 5 filled textLines[0] in setUpPhase. If the text is
                            // 10 lines or fewer, the bound is 0 or less and no scrolling happens.
                            if (this.scrollY < this.textLines[0].length - 10) {
                                ++this.scrollY;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    switch (keyDown) {
                        case -6: {
                            // In phase 6, -6 calls app.exitGame and -7 returns to the menu. In
                            // phase 7 they call app.openUrl and app.exitGame.
                            app.exitGame();
                            break;
                        }
                        case -7: {
                            init(phase, (byte) 1);
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    switch (keyDown) {
                        case -6: {
                            app.openUrl();
                            break;
                        }
                        case -7: {

                            app.exitGame();
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    switch (keyDown) {
                        case -7: {
                            init(phase, (byte) 1);
                            break;
                        }
                    }
                    break;
                }
                case 9:
                case 10: {
                    // UploadScreen takes every key on these pages; leaving phase 9 or 10 happens
                    // in draw, not here.
                    UploadScreen.getInstance().handleKey(keyDown);
                    break;
                }
                case 2: {
                    switch (keyDown) {
                        case -7: {
                            init(phase, (byte) 1);
                            break;
                        }
                    }
                    break;
                }
                // In the entry prompt, -6 sets musicOn and -7 clears it. Both go on to phase 0,
                // where musicOn then decides what the title does.
                case 99: {
                    switch (keyDown) {
                        case -6: {

                            app.musicOn = true;
                            init(phase, (byte) 0);
                            break;
                        }
                        case -7: {

                            app.musicOn = false;
                            init(phase, (byte) 0);
                            break;
                        }
                    }
                    break;
                }
                // Here -6 also calls app.startMusic, which -7 does not. Both then continue the logo
                // sequence at phase 52.
                case 51: {
                    switch (keyDown) {
                        case -6: {
                            app.musicOn = true;
                            app.startMusic();
                            init(phase, (byte) 52);
                            break;
                        }
                        case -7: {
                            app.musicOn = false;
                            init(phase, (byte) 52);
                            break;
                        }
                    }
                    break;
                }
                case 56: {
                    switch (keyDown) {
                        case -6: {
                            app.musicOn = true;
                            app.startMusic();
                            init(phase, (byte) 52);
                            break;
                        }
                        case -7: {
                            app.musicOn = false;
                            init(phase, (byte) 52);
                            break;
                        }
                    }
                    break;
                }
                case 98: {
                    // Any key in phase 98 sets musicStarted before UploadScreen handles it; phase
                    // 0's setUpPhase clears it again.
                    app.musicStarted = true;
                    UploadScreen.getInstance().handleKey(keyDown);
                }
            }
        }
        keyDown = -99;
    }

    /**
     * Clears the released-key slot to the -99 "none" value. battleScene.onKeyUp runs only while the
     * options page (phase 3) is active.
     */
    public final void onKeyUp() {
        // heldKey is cleared on every release in every phase; only the call below depends on the
        // phase.
        keyUp = -99;
        app.battleScene.heldKey = 0;
        if (phase == 3) {
            app.battleScene.onKeyUp();
        }
    }

    /**
     * Paints the current phase. Phases 9, 10 and 98 also call init from here when UploadScreen
     * reports finished, so those moves happen during drawing rather than in tick.
     */
    public final void draw() {

        switch (phase) {
            case 0: {
                if(banner!=null) {
                    // nextFrame runs once per draw, so the banner's animation follows the draw
                    // rate, not tick.
                    banner.paint(graphics);
                    banner.nextFrame();
                }
                // scrollY cycles from 0 to 100 in tick. Drawing only while scrollY % 4 < 2 blinks
                // the prompt: 2 ticks on, 2 ticks off.
                if (this.scrollY % 4 < 2) {
                    MatrixFont.getInstance().drawText(graphics, texts[41], 240 / 2, 295, 16645881, 10119237, 17, 1);
                }
                break;
            }
            case 1: {
                // Phases 1, 2, 3, 4, 5 and 8 all paint the banner and selector first and their own
                // content on top.
                drawMenus();
                break;
            }
            case 4: {
                drawMenus();
                app.battleScene.drawHelp();
                break;
            }
            case 3: {
                drawMenus();
                app.battleScene.drawOptions();
                break;
            }
            case 5: {
                drawMenus();
                centerAt(176, 208);
                if (subMenu != null) {
                    subMenu.paint(graphics);
                    subMenu.nextFrame();
                    // Draws up to 10 wrapped lines starting at scrollY, each
                    // GameConstants.lineHeight apart, beginning 47 px below originY. The i < length
                    // check handles short text.
                    for (int i = this.scrollY; i < this.scrollY + 10; ++i) {
                        if (i < textLines[0].length) {
                            MatrixFont.getInstance().drawText(graphics, textLines[0][i], 240 / 2,
                                    originY + 47 + (i - this.scrollY) * GameConstants.lineHeight, 0, 10119237, 17, 1);
                        }
                    }
                }
                break;
            }
            case 8: {
                drawMenus();
                // The notice is drawn only while tick's counter is below 20. At 20, tick returns
                // to phase 1.
                if (this.scrollY < 20) {
                    centerAt(240, 22);
                    graphics.drawImage(app.menuImages[28], 240 / 2, 320 / 2, 3);
                    // drawLines draws every wrapped line of texts[43] from originY + 5; this page
                    // has no scroll offset.
                    MatrixFont.getInstance().drawLines(graphics, textLines[0], 240 / 2,
                            originY + 5, 16645881, 10119237, 17, 1);
                }
                break;
            }
            case 2: {
                drawMenus();
                if (this.scrollY < 20) {
                    centerAt(240, 22);
                    graphics.drawImage(app.menuImages[28], 240 / 2, 320 / 2, 3);
                    MatrixFont.getInstance().drawText(graphics, texts[39], 240 / 2, originY + 5, 16645881, 10119237, 17, 1);
                }
                break;
            }
            case 7: {
                graphics.drawImage(app.menuImages[32], 240 / 2, 0, 17);
                break;
            }
            case 6: {

                // texts[40] sits at screen centre, texts[8] at the bottom-left and texts[9]
                // softKeyWidth from the right edge, over the two corner buttons; phase 99 uses the
                // same layout with texts[7].
                MatrixFont.getInstance().drawText(graphics, texts[40], 240 / 2, 320 / 2, 16645881, 10119237, 17, 1);
                MatrixFont.getInstance().drawText(graphics, texts[8], 0, 320 - GameConstants.lineHeight, 16645881, 10119237, 20, 1);
                MatrixFont.getInstance().drawText(graphics, texts[9], 240 - GameConstants.softKeyWidth, 320 - GameConstants.lineHeight, 16645881, 10119237, 20, 1);
                break;
            }
            case 9:
            case 10: {
                UploadScreen.getInstance().render(graphics);
                if (UploadScreen.getInstance().isFinished()) {
                    init(phase, (byte) 1);
                }
                break;
            }
            case 50: {
                // Each logo phase except 55 first fills the whole 240x320 area with colour 0; 55
                // draws image 10 over whatever is already there.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(app.uiImages[0], 0, 0, 20);
                break;
            }
            case 51: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(app.uiImages[0], 0, 0, 20);
                // Image 1 sits flush with the bottom edge because its height is subtracted from
                // 320.
                graphics.drawImage(app.uiImages[1], 0, 320 - app.uiImages[1].getHeight(),
                        20);
                break;
            }
            case 52: {

                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Images are centred by halving the leftover space: an image 100 px wide gets x =
                // (240 - 100) / 2 = 70.
                graphics.drawImage(app.uiImages[2], (240 - app.uiImages[2].getWidth()) / 2,
                        (320 - app.uiImages[2].getHeight()) / 2, 20);
                // The clip is 153 px wide, three 51 px columns starting 51 px left of centre, and
                // 51 px tall from image 3's centred top, so the row drawn next is cut off as it
                // slides down.
                graphics.setClip((240 - app.uiImages[3].getWidth()) / 2 - 51,
                        (320 - app.uiImages[3].getHeight()) / 2, 153,
                        51);
                // The row moves 3 px down per step of scrollY, reaching 45 px at scrollY 15 when
                // tick moves on; images 3, 6 and 7 fill the left, centre and right columns.
                graphics.drawImage(app.uiImages[3], (240 - app.uiImages[3].getWidth()) / 2 - 51,
                        (320 - app.uiImages[3].getHeight()) / 2 + this.scrollY * 3, 20);
                graphics.drawImage(app.uiImages[6], (240 - app.uiImages[6].getWidth()) / 2,
                        (320 - app.uiImages[6].getHeight()) / 2 + this.scrollY * 3, 20);
                graphics.drawImage(app.uiImages[7], (240 - app.uiImages[7].getWidth()) / 2 + 51,
                        (320 - app.uiImages[7].getHeight()) / 2 + this.scrollY * 3, 20);
                break;
            }
            case 53: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(app.uiImages[2], (240 - app.uiImages[2].getWidth()) / 2,
                        (320 - app.uiImages[2].getHeight()) / 2, 20);
                // Phase 53 settles three columns one after another: the centre shows image 3 from
                // scrollY 6, the left shows 4 from 11 and the right shows 5 from 16, each
                // flickering through frames 8 to 10 until then.
                if (this.scrollY > 10) {
                    graphics.drawImage(app.uiImages[4], (240 - app.uiImages[4].getWidth()) / 2 - 51,
                            (320 - app.uiImages[4].getHeight()) / 2, 20);
                } else if (this.scrollY % 2 == 0) {
                    // Until it settles, the left column alternates 9 and 10 by parity, placed one
                    // image width plus 1 px left of centre.
                    graphics.drawImage(app.uiImages[9], (240 - app.uiImages[9].getWidth()) / 2 - app.uiImages[9].getWidth() - 1,
                            (320 - app.uiImages[9].getHeight()) / 2, 20);
                } else {
                    graphics.drawImage(app.uiImages[10], (240 - app.uiImages[10].getWidth()) / 2 - app.uiImages[10].getWidth() - 1,
                            (320 - app.uiImages[10].getHeight()) / 2, 20);
                }
                if (this.scrollY > 5) {
                    graphics.drawImage(app.uiImages[3], (240 - app.uiImages[3].getWidth()) / 2,
                            (320 - app.uiImages[3].getHeight()) / 2, 20);
                } else if (this.scrollY % 3 == 0) {
                    // The centre cycles 8, 9, 10 as scrollY % 3 gives 0, 1, 2; at scrollY 4 that
                    // is image 9.
                    graphics.drawImage(app.uiImages[8], (240 - app.uiImages[8].getWidth()) / 2,
                            (320 - app.uiImages[8].getHeight()) / 2, 20);
                } else if (this.scrollY % 3 == 1) {
                    graphics.drawImage(app.uiImages[9], (240 - app.uiImages[9].getWidth()) / 2,
                            (320 - app.uiImages[9].getHeight()) / 2, 20);
                } else {
                    graphics.drawImage(app.uiImages[10], (240 - app.uiImages[10].getWidth()) / 2,
                            (320 - app.uiImages[10].getHeight()) / 2, 20);
                }
                if (this.scrollY > 15) {
                    graphics.drawImage(app.uiImages[5], (240 - app.uiImages[5].getWidth()) / 2 + 51,
                            (320 - app.uiImages[5].getHeight()) / 2, 20);
                } else if (this.scrollY % 2 == 0) {
                    // The right column alternates in the opposite order to the left, 10 on even
                    // and 9 on odd, so the two sides show different frames at each step.
                    graphics.drawImage(app.uiImages[10], (240 - app.uiImages[10].getWidth()) / 2 + app.uiImages[10].getWidth() + 1,
                            (320 - app.uiImages[10].getHeight()) / 2, 20);
                } else {
                    graphics.drawImage(app.uiImages[9], (240 - app.uiImages[9].getWidth()) / 2 + app.uiImages[9].getWidth() + 1,
                            (320 - app.uiImages[9].getHeight()) / 2, 20);
                }
                break;
            }
            case 54: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Phase 54 holds the settled layout 53 ends on, images 4, 3 and 5 across the three
                // columns, for the ticks tick counts.
                graphics.drawImage(app.uiImages[2], (240 - app.uiImages[2].getWidth()) / 2,
                        (320 - app.uiImages[2].getHeight()) / 2, 20);
                graphics.drawImage(app.uiImages[4], (240 - app.uiImages[4].getWidth()) / 2 - 51,
                        (320 - app.uiImages[4].getHeight()) / 2, 20);
                graphics.drawImage(app.uiImages[3], (240 - app.uiImages[3].getWidth()) / 2,
                        (320 - app.uiImages[3].getHeight()) / 2, 20);
                graphics.drawImage(app.uiImages[5], (240 - app.uiImages[5].getWidth()) / 2 + 51,
                        (320 - app.uiImages[5].getHeight()) / 2, 20);
                break;
            }
            case 55: {
                graphics.drawImage(app.uiImages[10], 120, 160, 3);
                break;
            }
            case 56: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Image 0 is centred here, where phase 51 drew it at the top-left; both phases
                // wait for -6 or -7.
                graphics.drawImage(app.uiImages[0], (240 - app.uiImages[0].getWidth()) / 2,
                        (320 - app.uiImages[0].getHeight()) / 2, 20);
                graphics.drawImage(app.uiImages[1], 0, 320 - app.uiImages[1].getHeight(),
                        20);
                break;
            }
            case 98: {
                UploadScreen.getInstance().render(graphics);
                if (UploadScreen.getInstance().isFinished()) {
                    // Phase 98 moves to the title once UploadScreen is finished.
                    init(phase, (byte) 0);
                }
                break;
            }
            case 99: {
                MatrixFont.getInstance().drawText(graphics, texts[7], 240 / 2, 320 / 2, 16645881, 10119237, 17, 1);
                MatrixFont.getInstance().drawText(graphics, texts[8], 0, 320 - GameConstants.lineHeight, 16645881, 10119237, 20, 1);
                MatrixFont.getInstance().drawText(graphics, texts[9], 240 - GameConstants.softKeyWidth, 320 - GameConstants.lineHeight, 16645881, 10119237, 20, 1);
                break;
            }

        }
    }

    /**
     * Shared background of the menu pages: banner first, selector on top. Either may still be null
     * if the phase that builds it has not been loaded, hence the checks.
     */
    private void drawMenus() {
        if(this.banner!=null) {
            this.banner.paint(graphics);
            this.banner.nextFrame();
        }
        if(this.selector!=null) {
            this.selector.paint(graphics);
            this.selector.nextFrame();
        }
    }

    /**
     * Advances per-phase counters. Timed phases count scrollY up to a limit and call init on the
     * next tick, so each lasts limit + 1 ticks; phases 51, 56 and 99 wait for input, and tick does
     * nothing there.
     */
    public final void tick() {
        switch (phase) {
            case 0: {
                // Wraps from 100 to 0 so the blink in draw repeats indefinitely. frameCount
                // stops at 10.
                if (this.scrollY < 100) {
                    ++this.scrollY;
                } else {
                    this.scrollY = 0;
                }
                if (this.frameCount < 10) {
                    ++this.frameCount;
                    break;
                }
                break;
            }
            case 1: {
                // Phase 1 keeps the same 0 to 100 cycle and frameCount cap as the title.
                if (this.scrollY < 100) {
                    ++this.scrollY;
                } else {
                    this.scrollY = 0;
                }
                if (this.frameCount < 10) {
                    ++this.frameCount;
                    break;
                }
                break;
            }
            case 7: {
                break;
            }
            case 6: {
                break;
            }
            case 2: {
                if (this.scrollY < 20) {
                    ++this.scrollY;
                    break;
                }
                init(phase, (byte) 1);
                break;
            }
            case 3: {
                // The options page's timing belongs to battleScene.
                app.battleScene.tick();
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                break;
            }
            case 8: {
                if (this.scrollY < 20) {
                    ++this.scrollY;
                    break;
                }
                init(phase, (byte) 1);
                break;
            }
            case 9:
            case 10: {
                break;
            }
            case 50: {
                // Logo timing: 50 lasts 16 ticks, then 51 waits for a key; 52 lasts 16, 53 lasts
                // 23 and 54 lasts 11 before 98 takes over. 55 lasts 31 ticks before the wait in
                // 56, whose keys rejoin the sequence at 52.
                if (this.scrollY < 15) {
                    ++this.scrollY;
                    break;
                }
                init(phase, (byte) 51);
                break;
            }
            case 51: {
                break;
            }
            case 52: {
                if (this.scrollY < 15) {
                    ++this.scrollY;
                    break;
                }
                init(phase, (byte) 53);
                break;
            }
            case 53: {
                if (this.scrollY < 22) {
                    ++this.scrollY;
                    break;
                }
                init(phase, (byte) 54);
                break;
            }
            case 54: {
                if (this.scrollY < 10) {
                    ++this.scrollY;
                    break;
                }
                init(phase, (byte) 98);
                break;
            }
            case 55: {
                if (this.scrollY < 30) {
                    ++this.scrollY;
                    break;
                }
                init(phase, (byte) 56);
                break;
            }
            case 56: {
                break;
            }
            case 99: {
                break;
            }
        }
    }

    /**
     * Drops the battleScene textLines and every image slot in all four caches, then asks for garbage
     * collection. Any phase drawn afterwards must load its images again first.
     */
    public final void release() {
        app.battleScene.textLines = null;
        for (int i = 0; i < app.menuImages.length; ++i) {
            app.menuImages[i] = null;
        }
        for (int i = 0; i < app.digitImages.length; ++i) {
            app.digitImages[i] = null;
        }
        for (int i = 0; i < app.uiImages.length; ++i) {
            app.uiImages[i] = null;
        }
        for (int i = 0; i < app.numberImages.length; ++i) {
            app.numberImages[i] = null;
        }
        System.gc();
    }

    /**
     * Turns a touch at (touchX, touchY) into a key code and sends it through onKeyDown, so
     * touches and keys share one path. Points outside 240x320 are ignored. The coordinates are
     * reset to -1 afterwards so a touch is used at most once.
     */
    public final void onPointerPressed() {
        // 240 and 320 themselves pass this check; only negative or larger values are rejected, and
        // then the coordinates are not reset.
        if (touchX < 0 || touchY < 0 ||
                touchX > 240 || touchY > 320) {
            return;
        }
        switch (phase) {
            case 0:
            case 1:
            case 2: {
                // In the title, menu and notice phases, any touch counts as select (53).
                keyDown = 53;

                onKeyDown();
                break;
            }
            case 3: {
                // Options page: the corner button sends -7 to leave, and any other touch sends 54,
                // which reaches battleScene's option handler as a key.
                if (app.buttons[0].contains(touchX, touchY)) {

                    keyDown = -7;
                    onKeyDown();
                } else {
                    keyDown = 54;

                    onKeyDown();
                }
                break;
            }
            case 5:
            case 4: {
                // Help and text pages: outside the corner a touch is 53, which in phase 5 scrolls
                // down one line and in phase 4 goes to handleHelpKey.
                if (app.buttons[0].contains(touchX, touchY)) {

                    keyDown = -7;
                    onKeyDown();
                } else {
                    keyDown = 53;

                    onKeyDown();
                }
                break;
            }
            case 6: {

                // The left corner sends -6 and the right corner -7; a touch in neither area sends
                // nothing.
                if (app.buttons[0].contains(touchX, touchY)) {

                    keyDown = -6;
                    onKeyDown();
                } else if (app.buttons[1].contains(touchX, touchY)) {

                    keyDown = -7;
                    onKeyDown();
                }
                break;
            }
            case 7: {

                if (app.buttons[0].contains(touchX, touchY)) {

                    keyDown = -6;
                    onKeyDown();
                } else if (app.buttons[1].contains(touchX, touchY)) {

                    keyDown = -7;
                    onKeyDown();
                }
                break;
            }
            case 51:
            case 56: {
                if (app.buttons[0].contains(touchX, touchY)) {

                    keyDown = -6;
                    onKeyDown();
                } else if (app.buttons[1].contains(touchX, touchY)) {

                    keyDown = -7;
                    onKeyDown();
                }
                break;
            }
            case 9:
            case 10:
            case 98: {
                // For the UploadScreen phases the corner keys reach UploadScreen.handleKey through
                // onKeyDown, and in phase 98 they also set musicStarted.
                if (app.buttons[0].contains(touchX, touchY)) {
                    keyDown = -6;
                    onKeyDown();
                } else if (app.buttons[1].contains(touchX, touchY)) {
                    keyDown = -7;
                    onKeyDown();
                }
                break;
            }
            case 99: {
                if (app.buttons[0].contains(touchX, touchY)) {

                    keyDown = -6;
                    onKeyDown();
                } else if (app.buttons[1].contains(touchX, touchY)) {
                    keyDown = -7;
                    onKeyDown();
                }
                break;
            }
        }
        touchX = -1;
        touchY = -1;
    }

    public final void onPointerReleased() {
        // A touch release is handled like a key release, clearing keyUp and heldKey.
        onKeyUp();
    }

    /**
     * Builds a fresh GameMap and player for a new game from record 0 of /bin/role.bin, then gives
     * the player its skills and applies the first script task to the scene's map, spawn and flag
     * fields.
     */
    public final void loadRoles() {
        sceneId = 1;
        app.battleScene.gameMap = new GameMap();
        // All tables are sized by the leading count. Every record is read, but only index 0 feeds
        // the player stats, while the full frame table is handed to frameTable.
        int count = 0;
        int[][] frames = null;
        byte[] roleTypes = null;
        int[] levels = null;
        byte[] ranks = null;
        int[] attacks = null;
        int[] defenses = null;
        int[] magicAttacks = null;
        int[] magicDefenses = null;
        int[] agilities = null;
        int[] hitRates = null;
        int[] dodgeRates = null;
        int[] hps = null;
        int[] mps = null;
        int[] hpGrowths = null;
        int[] mpGrowths = null;
        int[] attackGrowths = null;
        int[] defenseGrowths = null;
        int[] magicAttackGrowths = null;
        int[] magicDefenseGrowths = null;
        int[] agilityGrowths = null;
        int[] hitRateGrowths = null;
        int[] dodgeRateGrowths = null;
        // Record layout: a count, then for each record a frame count with that many ints, then the
        // role type as a byte, the level as an int, the rank as a byte, and 18 ints for the stats
        // and growths in the order they are read below. Reading any other layout shifts every
        // later field.
        InputStream resourceAsStream = getClass().getResourceAsStream("/bin/role.bin");
        DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        try {
            count = 0;
            // count is assigned inside the size expression, so frames and every table after it
            // share one length.
            frames = new int[count = dataInputStream.readInt()][];
            roleTypes = new byte[count];
            levels = new int[count];
            ranks = new byte[count];
            attacks = new int[count];
            defenses = new int[count];
            magicAttacks = new int[count];
            magicDefenses = new int[count];
            agilities = new int[count];
            hitRates = new int[count];
            dodgeRates = new int[count];
            hps = new int[count];
            mps = new int[count];
            hpGrowths = new int[count];
            mpGrowths = new int[count];
            attackGrowths = new int[count];
            defenseGrowths = new int[count];
            magicAttackGrowths = new int[count];
            magicDefenseGrowths = new int[count];
            agilityGrowths = new int[count];
            hitRateGrowths = new int[count];
            dodgeRateGrowths = new int[count];
            for (int i = 0; i < count; ++i) {
                int length = dataInputStream.readInt();
                frames[i] = new int[length];
                // A frame count of 0 gives an empty array, and the role type byte follows at once.
                for (int j = 0; j < length; ++j) {
                    frames[i][j] = dataInputStream.readInt();
                }
                roleTypes[i] = dataInputStream.readByte();
                levels[i] = dataInputStream.readInt();
                ranks[i] = dataInputStream.readByte();
                attacks[i] = dataInputStream.readInt();
                defenses[i] = dataInputStream.readInt();
                magicAttacks[i] = dataInputStream.readInt();
                magicDefenses[i] = dataInputStream.readInt();
                agilities[i] = dataInputStream.readInt();
                hitRates[i] = dataInputStream.readInt();
                dodgeRates[i] = dataInputStream.readInt();
                hps[i] = dataInputStream.readInt();
                mps[i] = dataInputStream.readInt();
                hpGrowths[i] = dataInputStream.readInt();
                mpGrowths[i] = dataInputStream.readInt();
                attackGrowths[i] = dataInputStream.readInt();
                defenseGrowths[i] = dataInputStream.readInt();
                magicAttackGrowths[i] = dataInputStream.readInt();
                magicDefenseGrowths[i] = dataInputStream.readInt();
                agilityGrowths[i] = dataInputStream.readInt();
                hitRateGrowths[i] = dataInputStream.readInt();
                dodgeRateGrowths[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
            resourceAsStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The player's type comes from record 0's role byte; hp starts at its maximum and current
        // MP equals max MP.
        app.battleScene.gameMap.player = new Player(roleTypes[0]);
        app.battleScene.gameMap.player.frameTable = frames;
        app.battleScene.gameMap.player.hp = hps[0];
        app.battleScene.gameMap.player.maxHp = hps[0];
        app.battleScene.gameMap.player.maxMp = mps[0];
        app.battleScene.gameMap.player.currentMp = mps[0];
        System.out.println(" ---------------- MP:"+app.battleScene.gameMap.player.maxMp);
        app.battleScene.gameMap.player.level = levels[0];
        app.battleScene.gameMap.player.rank = ranks[0];
        app.battleScene.gameMap.player.attack = attacks[0];
        app.battleScene.gameMap.player.defense = defenses[0];
        app.battleScene.gameMap.player.magicAttack = magicAttacks[0];
        app.battleScene.gameMap.player.magicDefense = magicDefenses[0];
        app.battleScene.gameMap.player.agility = agilities[0];
        app.battleScene.gameMap.player.hitRate = hitRates[0];
        app.battleScene.gameMap.player.dodgeRate = dodgeRates[0];
        // Experience and gold start at 0, and expNeeded is derived from the starting level by
        // CombatMath.expForLevel.
        app.battleScene.gameMap.player.expPoints = 0;
        app.battleScene.gameMap.player.gold = 0;
        app.battleScene.gameMap.player.hpGrowth = hpGrowths[0];
        app.battleScene.gameMap.player.mpGrowth = mpGrowths[0];
        app.battleScene.gameMap.player.attackGrowth = attackGrowths[0];
        app.battleScene.gameMap.player.defenseGrowth = defenseGrowths[0];
        app.battleScene.gameMap.player.magicAttackGrowth = magicAttackGrowths[0];
        app.battleScene.gameMap.player.magicDefenseGrowth = magicDefenseGrowths[0];
        app.battleScene.gameMap.player.agilityGrowth = agilityGrowths[0];
        app.battleScene.gameMap.player.hitRateGrowth = hitRateGrowths[0];
        app.battleScene.gameMap.player.dodgeRateGrowth = dodgeRateGrowths[0];
        app.battleScene.gameMap.player.expNeeded = CombatMath.expForLevel(app.battleScene.gameMap.player.level);
        // loadSkills writes skillIds on the player, so it must run after the player is built
        // above.
        loadSkills();
        script.loadTasks("/bin/mainMission.bin");
        // The first script entry sets up the opening map, spawn place, facing, music and flags. The index is
        // advanced afterwards so that entry is not run twice.
        dialogIndex = script.tasks[script.index].id;
        loadDialog();
        System.out.println("执行第一条脚本切换地图");
        currentMap = script.tasks[script.index].intA;
        spawnX = script.tasks[script.index].intB;
        spawnY = script.tasks[script.index].intC;
        spawnFacing = script.tasks[script.index].byteA;
        spawnMusic = script.tasks[script.index].byteB;
        vibrate = script.tasks[script.index].byteC;
        tutorial = script.tasks[script.index].byteD;
        ++script.index;
    }

    /**
     * Reads /bin/skilllep.bin: a count, then for each record a role byte, a level int, a size int
     * and that many skill ids.
     */
    private void loadSkills() {
        byte[] roleIds = null;
        int[] levels = null;
        int[] sizes = null;
        int count = 0;
        int[][] skillTable = null;
        InputStream resourceAsStream = this.getClass().getResourceAsStream("/bin/skilllep.bin");
        DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        try {
            count = 0;
            roleIds = new byte[count = dataInputStream.readInt()];
            levels = new int[count];
            sizes = new int[count];
            skillTable = new int[count][];
            for (int i = 0; i < count; ++i) {
                roleIds[i] = dataInputStream.readByte();
                levels[i] = dataInputStream.readInt();
                sizes[i] = dataInputStream.readInt();
                skillTable[i] = new int[sizes[i]];
                for (int j = 0; j < sizes[i]; ++j) {
                    skillTable[i][j] = dataInputStream.readInt();
                }
            }
            dataInputStream.close();
            resourceAsStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // the last entry for role 0 at level 0 wins
        int selected = 0;
        // Example: records (role 0, level 0), (1, 0) and (0, 0) give selected 2; with no match it
        // stays 0 and record 0's list is used.
        for (int i = 0; i < count; ++i) {
            if (roleIds[i] == 0 && levels[i] == 0) {
                selected = i;
            }
        }
        // The row is assigned directly, so the player shares that array with skillTable.
        app.battleScene.gameMap.player.skillIds = skillTable[selected];
    }
}
