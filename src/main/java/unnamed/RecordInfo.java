package unnamed;

// Record summary holding text fields and one numeric value.
public final class RecordInfo {
   // Record name.
   public String name;

   // Short code label.
   public String code = "";

   // Numeric value of the record.
   public int count;

   // Path text.
   public String path;

   // Tip text.
   public String tip = "";

   // Note text.
   public String note = "";

   // Icon identifier.
   public String icon;
}
