/*
 * Loads a fixed list of MIDI resources into one media player each at construction and plays them
 * by index, one at a time: starting a sound first stops the previous one. The constructor also
 * stores the midlet and the shared instance in static fields, so getInstance, vibrate and
 * stopVibrate depend on a manager having been built. Failures while loading, playing or vibrating
 * are swallowed, and the affected sound or vibration is skipped.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {

  /**
   * Static so the static vibrate methods can read vibrationEnabled; only the constructor sets it.
   */
  private static MainMIDlet midlet;

  private final String[] soundFiles = {
    "splash.mid",
    "laser.mid",
    "hit.mid",
    "lexip.mid",
    "intermezzo2.mid",
    "timeralert.mid",
    "levelcleared.mid",
    "alienshield.mid",
    "grenade.mid",
    "punch.mid",
  };


  /**
   * The constructor indexes soundFiles with this count, so it must not exceed that array's length.
   */
  private static int soundCount = 10;
  private Player[] players;
  private int currentSound;
  private static SoundManager instance;

  public static final SoundManager getInstance() {
    return instance;
  }

  public SoundManager(MainMIDlet midlet) {
    this.midlet = midlet;
    players = new Player[soundCount];

    for (int i = 0; i < soundCount; i++) {
      InputStream sndStream = getClass().getResourceAsStream(soundFiles[i]);
      try {
        String sfilename = soundFiles[i];
        String stype = "audio";
        // The content type comes from the file extension; any other extension keeps the generic
        // "audio".
        if(sfilename.endsWith(".mid")) {
          stype = "audio/midi";
        }
        else if(sfilename.endsWith(".wav")) {
          stype = "audio/x-wav";
        }
        else if(sfilename.endsWith(".mp3")) {
          stype = "audio/mpeg";
        }
        // A missing resource or unsupported type lands in the catch and leaves this slot null;
        // play and stop then skip it.
        players[i] = Manager.createPlayer(sndStream, stype);
        players[i].setLoopCount(1);
        players[i].realize();
      }
      catch (Exception ex) {
        players[i] = null;
      }
      if (players[i] != null) {
        try {
          // The volume is set only on players that reached the realized state; a missing
          // VolumeControl ends in the ignored catch.
          if (players[i].getState() != Player.UNREALIZED && players[i].getState() != Player.CLOSED) {
            VolumeControl volume;
            volume = (VolumeControl)players[i].
                     getControl("VolumeControl");
            volume.setLevel(100);
          }
        }
        catch (Exception ex) {

        }
      }
    }    // for i
    instance = this;
  } //SoundManager

  public final void play(int index) {
    play(index, 1);
  }

  public final void play(int index, int loopCount) {
    // Out-of-range indices and a disabled sound setting make the call a no-op.
    if (index < 0 || index >= players.length || !midlet.soundEnabled) {
      return;
    }
    // On game screens 6 and 7 only sounds 0 and 4 play while the mode is set
    if (index != 4 && index != 0 && GameScreen.getInstance().mode != 0 && (GameScreen.getInstance().state == 6 || GameScreen.getInstance().state == 7)) {
      return;
    }
    // Stops the previous sound so at most one of these players runs; currentSound starts at 0.
    stop(currentSound);
    try {
      if (players[index] != null) {
        players[index].realize();
        players[index].setLoopCount(loopCount);
        // A player stopped before its end would resume there; each play starts from the beginning.
        players[index].setMediaTime(0);
        players[index].start();
      }
    }
    catch (Exception ex) {

    }
    // Recorded even when the slot is null, so the next play stops this index.
    currentSound = index;
  }

  public final void stopAll() {
    for (int i = 0; i < soundCount; i++) {
      stop(i);
    }
  }

  public final void stop(int index) {
    if (index < 0 || index >= players.length) {
      return;
    }
    if (players[index] != null) {
      try {
        players[index].stop();
      }
      catch (Exception ex) {

      }
    }
  }

  public static final void vibrate() {
    if(!midlet.vibrationEnabled) {
      return;
    }
    try {
      // Requests vibration at level 50 for 1500 ms; the menu's demo thread stops it after 1000 ms.
      DeviceControl.startVibra(50, 1500);
    }
    catch (Exception ex) {

    }

  }

  public static final void stopVibrate() {
    if(!midlet.vibrationEnabled) {
      return;
    }
    try {
      DeviceControl.stopVibra();
    }
    catch (Exception ex) {

    }

  }

}
