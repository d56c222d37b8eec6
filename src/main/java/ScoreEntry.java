/**
 * One high score as GameStorage keeps it: the name in UTF-8, a NUL, then the points as text.
 */
public final class ScoreEntry {

   public String name;

   public int points;

   public ScoreEntry(String name, int points) {
      this.name = name;
      this.points = points;
   }

   /** A record without a NUL or with points that are no number throws, and callers treat it as unreadable. */
   public ScoreEntry(byte[] record) {
      String text = GameStorage.fromBytes(record);
      // Only the first NUL splits, so a name that itself holds a NUL leaves text after it that
      // parseInt rejects.
      int separator = text.indexOf('\0');
      name = text.substring(0, separator);
      points = Integer.parseInt(text.substring(separator + 1));
   }

   public byte[] toBytes() {
      // The points are written as decimal text: "ZED" with 400 points becomes "ZED", a NUL, then
      // "400".
      return GameStorage.toBytes(name + '\0' + points);
   }

   /** True when this entry holds at least the given points, so they would not enter below it. */
   public boolean beats(int points) {
      return this.points >= points;
   }

   /** A missing entry ranks below every score; equal points keep the older entry first. */
   public boolean ranksAbove(ScoreEntry other) {
      return other == null || points > other.points;
   }
}
