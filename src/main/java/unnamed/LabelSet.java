package unnamed;

// Label bundle of three strings.
public final class LabelSet {
   // Main label text.
   public String label;

   // Hint text.
   public String hint;

   // Tag text.
   public String tag;
}
