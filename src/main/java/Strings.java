/**
 * The texts of the game in every language. An id is an index into a language's table; the
 * message ids double as the notice ids Hud.drawNotice draws.
 */
public final class Strings {

   /**
    * Each id is an index into one language row of TEXTS, so every row must keep this order; id 0
    * picks "Main menu" in English and "Hauptmenü" in German.
    */
   public static final int TITLE = 0;
   public static final int RESET = 1;
   public static final int BACK = 2;
   public static final int CONTINUE = 3;
   public static final int NEW_GAME = 4;
   public static final int HIGH_SCORES = 5;
   /**
    * OPTIONS, id 6, picks the "Instructions" entry and SOUND, id 8, the "Settings" entry, so a
    * menu shows those texts under these constants.
    */
   public static final int OPTIONS = 6;
   public static final int INFO = 7;
   public static final int SOUND = 8;
   public static final int SOUND_ON = 9;
   public static final int SOUND_OFF = 10;
   public static final int VIBRATION_ON = 11;
   public static final int VIBRATION_OFF = 12;
   public static final int LANGUAGE = 13;
   public static final int HELP = 14;
   public static final int INFO_OVERVIEW = 15;
   public static final int INFO_PAGE_FIRST = 16;
   public static final int INFO_PAGE_SECOND = 17;
   /**
    * The two long texts sit under the two headings: the controls text at 18 goes with FIRST_TOPIC
    * at 20, and the scoring text at 19 with SECOND_TOPIC at 21.
    */
   public static final int FIRST_TOPIC_TEXT = 18;
   public static final int SECOND_TOPIC_TEXT = 19;
   public static final int FIRST_TOPIC = 20;
   public static final int SECOND_TOPIC = 21;
   public static final int HELP_TEXT = 22;
   public static final int PLAYER = 23;
   public static final int OK = 24;
   public static final int NAME_LABEL = 25;
   public static final int NAME_PROMPT = 26;
   public static final int loadingText = 27;
   /**
    * The servant and enemy names end in a space, so a key or number appended after them reads
    * apart from the word.
    */
   public static final int SERVANT_NAME = 28;
   public static final int PRINCESS_NAME = 29;
   public static final int ENEMY_NAME = 30;
   /**
    * Messages 35 to 39 carry '\n' where getLines breaks them into the lines of a box; the banners
    * from 31 to 34 are single lines.
    */
   public static final int END_MESSAGE = 31;
   public static final int RESCUE_MESSAGE = 32;
   public static final int RELOAD_MESSAGE = 33;
   public static final int STAGE_CLEAR_MESSAGE = 34;
   public static final int BLOCKED_MESSAGE = 35;
   public static final int TOO_CLOSE_MESSAGE = 36;
   public static final int OUT_OF_REACH_MESSAGE = 37;
   public static final int firstIconNotice = 38;
   public static final int secondIconNotice = 39;
   public static final int extraNotice = 40;
   /**
    * INFO_TEXT, 41, is the highest id, so each row of TEXTS holds 42 entries; a new id goes after
    * it and needs an entry in every language.
    */
   public static final int INFO_TEXT = 41;

   // The princess's name is drawn as a plain label, an enemy's name with its spawn key as a code.
   public static final int plainLabelText = PRINCESS_NAME;
   public static final int codeLabelText = ENEMY_NAME;

   /**
    * Each alias is the same int as its message, so it indexes TEXTS directly; statusNotice is 36,
    * which getLines turns into "Too close" and "to shoot!".
    */
   public static final int bannerNotice = END_MESSAGE;
   public static final int doubleBannerNotice = RESCUE_MESSAGE;
   public static final int blinkingBannerNotice = RELOAD_MESSAGE;
   public static final int splitBannerNotice = STAGE_CLEAR_MESSAGE;
   public static final int messageNotice = BLOCKED_MESSAGE;
   public static final int statusNotice = TOO_CLOSE_MESSAGE;
   public static final int infoNotice = OUT_OF_REACH_MESSAGE;

   /** Every servant's name ends in its spawn key "9", which marks its label. */
   public static final String labelMarker = "9";

   /**
    * The first index is the language code, 0 for English and 1 for German, as LANGUAGES lists
    * them; a row shorter than the highest id makes get throw for the ids it lacks.
    */
   private static final String[][] TEXTS = {
      {
         "Main menu",
         "Reset",
         "Back",
         "Continue",
         "New game",
         "High scores",
         "Instructions",
         "Info",
         "Settings",
         "Sound: on",
         "Sound: off",
         "Vibration: on",
         "Vibration: off",
         "Language",
         "Help",
         "Overview",
         "Training: shooting",
         "Training: blade",
         "LEFT and RIGHT aim at the enemies, FIRE shoots. Hold UP to raise your shield, press DOWN "
               + "to duck behind cover and reload. The keys 2, 8 and 5 work as well.",
         "Every hit on an enemy gives 100 points, every hit on a servant or the princess costs "
               + "200. If the princess falls, the game is over.",
         "Controls",
         "Scoring",
         "Clear every wave before the time runs out. Your health falls with every shot that "
               + "reaches you; the shield and cover keep you safe. Back leaves the game, Continue "
               + "resumes it.",
         "Player",
         "OK",
         "Name",
         "A new high score! Your name:",
         "Loading",
         "Servant ",
         "Princess",
         "Enemy ",
         "GAME OVER",
         "PRINCESS RESCUED",
         "RELOAD",
         "STAGE CLEAR",
         "You cannot raise\nthe shield now",
         "Too close\nto shoot!",
         "Out of reach",
         "The way turns\nleft ahead.\nPress a key.",
         "The way turns\nright ahead.\nPress a key.",
         "Well done!",
         "The princess has been taken to the castle. Fight your way through seven stages, "
               + "spare her servants and bring her home.",
      },
      {
         "Hauptmenü",
         "Löschen",
         "Zurück",
         "Weiter",
         "Neues Spiel",
         "Bestenliste",
         "Anleitung",
         "Info",
         "Einstellungen",
         "Ton: an",
         "Ton: aus",
         "Vibration: an",
         "Vibration: aus",
         "Sprache",
         "Hilfe",
         "Überblick",
         "Training: Schießen",
         "Training: Klinge",
         "LINKS und RECHTS zielen auf die Gegner, FEUER schießt. Halte OBEN für den Schild, "
               + "drücke UNTEN, um in Deckung zu gehen und nachzuladen. Die Tasten 2, 8 und 5 gehen "
               + "auch.",
         "Jeder Treffer auf einen Gegner bringt 100 Punkte, jeder Treffer auf einen Diener oder die "
               + "Prinzessin kostet 200. Fällt die Prinzessin, ist das Spiel aus.",
         "Steuerung",
         "Punkte",
         "Besiege jede Welle, bevor die Zeit abläuft. Jeder Schuss, der dich trifft, kostet "
               + "Gesundheit; Schild und Deckung schützen dich. Zurück verlässt das Spiel, Weiter "
               + "setzt es fort.",
         "Spieler",
         "OK",
         "Name",
         "Neuer Rekord! Dein Name:",
         "Lädt",
         "Diener ",
         "Prinzessin",
         "Gegner ",
         "SPIEL AUS",
         "PRINZESSIN GERETTET",
         "NACHLADEN",
         "STUFE GESCHAFFT",
         "Der Schild geht\njetzt nicht",
         "Zu nah\nzum Schießen!",
         "Außer Reichweite",
         "Der Weg biegt\nnach links ab.\nTaste drücken.",
         "Der Weg biegt\nnach rechts ab.\nTaste drücken.",
         "Gut gemacht!",
         "Die Prinzessin wurde in die Burg verschleppt. Kämpfe dich durch sieben Stufen, "
               + "verschone ihre Diener und bring sie heim.",
      },
   };

   /**
    * LANGUAGES[shown][code]: the row is the language the names are written in and the column the
    * language named, so getLanguages(1)[0] is "Englisch". It needs as many rows as TEXTS has.
    */
   private static final String[][] LANGUAGES = { { "English", "German" }, { "Englisch", "Deutsch" } };

   /** TUTORIAL_TEXTS[language][lesson][hint] holds the lines of one hint box. */
   public static final String[][][][] TUTORIAL_TEXTS = {
      {
         { { "Training 1:", "the enemy", "walks in." }, { "Press FIRE", "to shoot." },
            { "Hold UP to raise", "your shield." }, { "Press DOWN to duck", "and reload." } },
         { { "Training 2:", "your blade", "reaches close foes." }, { "Wait until the foe", "is near, then FIRE." } },
         { { "Training 3:", "throwing charges." }, { "Supplies! Press", "FIRE to take them." },
            { "Hold FIRE to charge,", "let go to throw." }, { "The longer you hold,", "the farther it flies." } },
      },
      {
         { { "Training 1:", "der Gegner", "kommt." }, { "Drücke FEUER", "zum Schießen." },
            { "Halte OBEN für", "den Schild." }, { "Drücke UNTEN zum", "Ducken und Laden." } },
         { { "Training 2:", "die Klinge trifft", "nahe Gegner." }, { "Warte, bis der Gegner", "nah ist, dann FEUER." } },
         { { "Training 3:", "Ladungen werfen." }, { "Vorräte! Drücke", "FEUER zum Nehmen." },
            { "Halte FEUER zum Laden,", "lass los zum Werfen." }, { "Je länger du hältst,", "desto weiter fliegt sie." } },
      },
   };

   /**
    * No range check: a language or id outside the tables throws ArrayIndexOutOfBoundsException.
    */
   public static String get(int language, int id) {
      return TEXTS[language][id];
   }

   /** The names of all languages, written in the given one, in the order of their codes. */
   public static String[] getLanguages(int language) {
      // Hands back the array held in LANGUAGES itself, not a copy, so a caller that writes into it
      // changes the table.
      return LANGUAGES[language];
   }

   /** The lines of a message box in the current language. */
   public static String[] getLines(int notice) {
      // The language comes from the running MainMIDlet, which startApp sets; before that
      // getInstance gives null and this throws a NullPointerException.
      String text = get(MainMIDlet.getInstance().language, notice);
      // There is one line more than there are '\n' characters: "The way turns\nleft ahead.\nPress
      // a key." counts 3.
      int count = 1;
      for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
         count++;
      }
      String[] lines = new String[count];
      // start is the first character of the next line; each pass cuts up to the next '\n' and
      // jumps past it.
      int start = 0;
      for (int line = 0; line < count; line++) {
         int end = text.indexOf('\n', start);
         // The last line has no '\n' after it and runs to the end, so a text ending in '\n' gets
         // an empty last line and a text without any is its own single line.
         if (end < 0) {
            end = text.length();
         }
         // For "Too close\nto shoot!" the first pass finds '\n' at 9 and takes "Too close", with
         // start becoming 10; the second finds none and takes "to shoot!".
         lines[line] = text.substring(start, end);
         start = end + 1;
      }
      return lines;
   }
}
