package unnamed;

// Text and flags describing an item entry.
public final class ItemInfo {
   // Primary item title.
   public String title = "";

   // Secondary line of text.
   public String subtitle = "";

   // Numeric level value.
   public int level;

   // Enabled flag.
   public boolean enabled;

   // Long-form description text.
   public String description = "";
}
