package unnamed;

// Wrapper for a single text string.
public final class TextHolder {
   // Stored text value for the holder.
   public String text = "";
}
