package unnamed;

import java.util.Vector;

/**
 * Stand-in for the remote game-community service (sign-in form): no network, state kept in
 * memory. It records each name and second field sent and answers {"0"} only when online.
 */
public final class Submitter {
    /** Each sent form as String[] { name, extra }. */
    public static Vector forms = new Vector();

    public static String[] submit(String name, String extra) {
        forms.addElement(new String[] { name, extra });
        return Game.answer();
    }
}
