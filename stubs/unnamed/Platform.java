package unnamed;

/**
 * Stand-in for the remote game-community service (connection state): no network, state kept in
 * memory. It starts offline; Game.initialize() takes it online.
 */
public final class Platform {
    static volatile boolean connected;
    static volatile boolean initialized;

    public static boolean isConnected() {
        return connected;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
