import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The GameStorage class keeps the high scores and the sound and vibration
 * settings in the RMS database and asks the player's name for a new score.
 */
public final class GameStorage {

  private RecordStore recordStore;

  /** The record id of the sound enabled flag */
  private final int soundRecordId;
  /** The record id of the vibration enabled flag */
  private final int vibrationRecordId;

  private boolean pendingEdit=true;

  private MainMIDlet midlet;

  /**
   * Constructor.
   * A high scores datastore is opened.
   */
  public GameStorage(MainMIDlet midlet) {
    this.midlet = midlet;
    recordStore = openStore();
    // Records 1 to 5 hold the scores and 6 and 7 the two settings, in the order openStore adds
    // them to a new store.
    soundRecordId = 6;
    vibrationRecordId = 7;
  }

  public final boolean isReadOnly() {
    return false;
  }

  /**
   * Open the datastore for reading and writing.
   */
  private RecordStore openStore() {
    if (recordStore != null) {
      return recordStore;
    }
    try {
      // Opening without create first tells an existing store from a new one, so defaults are
      // written only once.
      recordStore = RecordStore.openRecordStore("VAKASLN3D", false);
    }
    catch (Exception ex1) {
      // If opening failed, create it below
      recordStore = null;
    }
    try {
      if (recordStore == null) {
        recordStore = RecordStore.openRecordStore("VAKASLN3D", true);
        for (int i = 1; i <= 5; i++) {
          String init = Strings.get(midlet.language, Strings.PLAYER) +
                                " " + i;
          // A score record is the name, a NUL, then the points as text.
          init = init + '\0' + "0";
          byte[] record = toBytes(init);
          recordStore.addRecord(record, 0, record.length);
        }
        // Store the current sound and vibration settings
        byte[] record = toBytes(midlet.soundEnabled ? "1" : "0");
        recordStore.addRecord(record, 0, record.length);
        record = toBytes(midlet.vibrationEnabled ? "1" : "0");
        recordStore.addRecord(record, 0, record.length);
      }
    }
    catch (Exception ex1) {
      // On any failure the store is null; callers then throw inside their try blocks and fall back
      // to defaults.
      recordStore = null;
    }
    return recordStore;
  }

  /**
   * Return the status of the sound.
   *
   * @return boolean
   */
  public final boolean isSoundEnabled() {
    recordStore = openStore();
    try {
      byte[] settings = recordStore.getRecord(soundRecordId);
      int settingsValue = Integer.parseInt(fromBytes(settings));
      if (settingsValue == 1) {
        return true;
      }
      return false;
    }
    catch (Exception ex2) {
      // A missing or unparsable record reads as disabled.
      return false;
    }
  }

  public final boolean isVibrationEnabled() {
    recordStore = openStore();
    try {
      byte[] settings = recordStore.getRecord(vibrationRecordId);
      int settingsValue = Integer.parseInt(fromBytes(settings));
      if (settingsValue == 1) {
        return true;
      }
      return false;
    }
    catch (Exception ex2) {
      return false;
    }
  }

  /**
   * Store the sound state.
   *
   * @param enabled boolean
   **/
  public final void setSoundEnabled(boolean enabled) {
    recordStore = openStore();
    String setStr;
    if (enabled) {
      setStr = "1";
    }
    else {
      setStr = "0";
    }
    try {
      byte[] record = toBytes(setStr);
      recordStore.setRecord(soundRecordId, record, 0, record.length);
    }
    catch (Exception ex2) {
      return;
    }
  }

  public final void setVibrationEnabled(boolean enabled) {
    recordStore = openStore();
    String setStr;
    if (enabled) {
      setStr = "1";
    }
    else {
      setStr = "0";
    }
    try {
      byte[] record = toBytes(setStr);
      recordStore.setRecord(vibrationRecordId, record, 0, record.length);
    }
    catch (Exception ex2) {
      return;
    }
  }

  public final boolean isHighScore(final int points) {

    // Compare with the last entry of the list.
    recordStore = openStore();
    try {
      byte[] record = recordStore.getRecord(5);
      ScoreEntry lastEntry = new ScoreEntry(record);
      // A new score qualifies when the fifth, lowest entry does not beat it.
      if (!lastEntry.beats(points)) {
        return true;
      }
      return false;
    }
    catch (Exception ex) {
       return false;
    }
  }

  // The score is saved under the name entered.
  public final void showNameEntry(final int score) {
    // Create the name entry screen
    final Command command = new Command(Strings.get(midlet.language, Strings.OK), Command.OK, 0);
    final TextField field = new TextField(Strings.get(midlet.language, Strings.NAME_LABEL),
                                            "", 5, TextField.ANY);
    final Form form = new Form("");
    // Reset for each form so the OK command is added once, on the first edit of the field.
    pendingEdit = true;
    form.append(Strings.get(midlet.language, Strings.NAME_PROMPT));
    form.append(field);
    Display.getDisplay(midlet).setCurrentItem(field);
    form.setItemStateListener(new ItemStateListener() {
      public final void itemStateChanged(Item item) {
        if (pendingEdit && item == field) {
          form.addCommand(command);
          pendingEdit = false;
        }
      }
    });
    form.setCommandListener(new CommandListener() {
      public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == command && disp == form) {
          String name = field.getString();
          saveScore(name, score);
          midlet.onNameEntered();
        }
      }
    });
    // Display the form
    Display.getDisplay(midlet).setCurrent(form);
  }

  /**
   * Save a new score.
   *
   * @param name String
   * @param points int
   */
  public final void saveScore(final String name, final int points) {
    ScoreEntry scoreEntry;
    scoreEntry = new ScoreEntry(name, points);
    // Load the old values
    ScoreEntry[] scoreEntries;
    scoreEntries = new ScoreEntry[5];
    recordStore = openStore();
    for (int i = 1; i <= 5; i++) {
      try {
        byte[] record = recordStore.getRecord(i);
        scoreEntries[i - 1] = new ScoreEntry(record);
      }
      catch (Exception ex3) {
        // A failed read stops loading; remaining slots stay null and the writes below fail on them
        // and return.
        break;
      }
    }
    // Find the first entry the new score ranks above
    for (int i = 0; i < 5; i++) {
      if (scoreEntry.ranksAbove(scoreEntries[i])) {
        // Move the lower entries down by one
        for (int j = scoreEntries.length - 1; j > i; j--) {
          scoreEntries[j] = scoreEntries[j - 1];
        }
        // Set the new one.
        scoreEntries[i] = scoreEntry;
        break;
      }
    }
    // List changed, save it.
    for (int i = 1; i <= 5; i++) {
      try {
        byte[] record = scoreEntries[i - 1].toBytes();
        recordStore.setRecord(i, record, 0, record.length);
      }
      catch (Exception ex6) {
        return;
      }
    }
  }

  /**
   * Load the stored names and padded scores.
   *
   * @return String[][]
   */
  public final String[][] loadScores() {
    String[][] strScores = new String[5][2];

    try {
      ScoreEntry scoreEntry;
      for (int i = 1; i <= 5; i++) {
        // Reads the store field directly without openStore; a failure leaves later rows null.
        byte[] record = recordStore.getRecord(i);
        scoreEntry = new ScoreEntry(record);
        strScores[i - 1][0] = scoreEntry.name;
        strScores[i - 1][1] = padScore(scoreEntry.points);
      }
    }
    catch (Exception ex3) {
    }
    return strScores;
  }

  /**
   * Convert an integer into a string so that it has length of 5 characters
   * by adding 0:s if needed. E.g. 9 == "00009".
   *
   * @param points int
   * @return String
   */
  public final String padScore(int points) {
    String strPoints = "" + points;
    // Example: 123 becomes "00123"; values of five or more digits are left as they are.
    while (strPoints.length() < 5) {
      strPoints = "0" + strPoints;
    }
    return strPoints;
  }

  /**
   * For RMS support
   *
   * @param text String
   * @return byte[]
   */
  public static final byte[] toBytes(String text) {
    byte[] bytes = null;
    try {
      // UTF-8 keeps names readable across devices; the default encoding is the fallback if it is
      // unavailable.
      bytes = text.getBytes("UTF-8");
    }
    catch (Exception ex3) {
      bytes = text.getBytes();
    }
    return bytes;
  }

  public static final String fromBytes(byte[] bytes) {
    try {
      return new String(bytes, "UTF-8");
    }
    catch (Exception ex) {
      return new String(bytes);
    }
  }
}
