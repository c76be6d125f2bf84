/*
 * Keeps an int, starting at -99, and returns only its low byte; the context is unused.
 */
package unnamed;

public final class ValueHolder {
    private int value = -99;

    public ValueHolder(GameContext context) {
    }

    public final void setValue(int value) {
        this.value = value;
    }

    /**
     * The cast keeps the low 8 bits; e.g. a stored 300 returns 44.
     */
    public final byte getValue() {
        return (byte)this.value;
    }
}
