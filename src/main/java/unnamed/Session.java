package unnamed;

/**
 * Sign-in form of the platform's screens: a name entry and a second entry, which SubmitThread
 * sends through Submitter.
 */
public final class Session {
    /**
     * Both entries are created with the form, so they start non-null.
     */
    public Hotspot nameEntry = new Hotspot();
    public Hotspot extraEntry = new Hotspot();
}
