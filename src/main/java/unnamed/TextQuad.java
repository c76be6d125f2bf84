package unnamed;

// Four-line text bundle used by UI.
public final class TextQuad {
   // Primary line of text.
   public String firstLine = "";

   // Secondary line of text.
   public String secondLine = "";

   // Tertiary line of text.
   public String thirdLine = "";

   // Quaternary line of text.
   public String fourthLine = "";
}
