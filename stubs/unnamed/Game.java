package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the remote game-community service: no network, state kept in memory. It starts
 * offline; initialize() takes it online and opens a session. It records the settings, the pages
 * opened and the scores and codes sent, and answers {"0"} only when online ({"-1"} otherwise).
 */
public final class Game {
    /** The service's own screen state (not the game's player). */
    public static final class UiState {
        public int state;
    }

    public static UiState player = new UiState();
    /** Screen stack of the service's own screens; slot 1 holds a popup such as TitleBar. */
    public static BaseScreen[] screens = new BaseScreen[2];

    public static int appId;
    public static String contentId;
    /** Kept as given, never decoded. */
    public static String appKey;
    public static int softKeySelect;
    public static int softKeyCancel;

    private static volatile boolean session;
    /** Scores sent by request/requestWith, as Integer. */
    public static Vector scores = new Vector();
    /** Codes sent by submit. */
    public static Vector codes = new Vector();
    public static int communityOpens;
    public static int defaultOpens;
    public static OpenListener openListener;
    public static int menuReturns;
    public static int repaints;

    public static void init(int id, String content, String key) {
        appId = id;
        contentId = content;
        appKey = key;
    }

    public static void setSoftKeys(int select, int cancel) {
        softKeySelect = select;
        softKeyCancel = cancel;
    }

    /** Goes online and opens a session. */
    public static void initialize() {
        Platform.initialized = true;
        session = true;
        Platform.connected = true;
    }

    public static boolean hasSession() {
        return session;
    }

    public static void release() {
        session = false;
    }

    public static String[] request(int points) {
        scores.addElement(new Integer(points));
        return answer();
    }

    public static String[] requestWith(int points, String extra) {
        scores.addElement(new Integer(points));
        return answer();
    }

    public static String[] submit(String code) {
        codes.addElement(code);
        return answer();
    }

    /** Opens the community pages; the listener is kept with the request. */
    public static void open(MIDlet midlet, OpenListener listener) {
        communityOpens++;
        openListener = listener;
    }

    public static void openDefault(MIDlet midlet) {
        defaultOpens++;
    }

    /** Closes the service's popup and goes back to its menu screen. */
    public static void returnToMenu() {
        screens[1] = null;
        menuReturns++;
    }

    public static void requestRepaint() {
        repaints++;
    }

    static String[] answer() {
        if (Platform.connected) {
            return new String[] { "0" };
        }
        return new String[] { "-1" };
    }
}
