package unnamed;

// Record metadata of text fields and one numeric value.
public final class RecordMeta {
   // Title text.
   public String title;

   // Summary text.
   public String summary;

   // Notes text.
   public String notes = "";

   // Author text.
   public String author = "";

   // Source text.
   public String source = "";

   // Numeric rank value.
   public int rank;
}
