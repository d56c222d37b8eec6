/*
 * Builds the main menu and its sound, language, scores, options, info and help screens, and
 * handles the commands from all of them in commandAction. commandAction turns the selected row of
 * any list into a fixed option number from 0 to 10. It does this by undoing the row shifts caused
 * by hidden entries when continue, sound, vibration or language support is absent, and
 * handleOption then runs that option. buildMainMenu must run before the other builders, because it
 * creates the commands they attach. Most sub screens are created anew each time they are shown.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * The MenuController class generates and manages the multilingual main menu
 * and its sub screens. Game actions are passed on to MainMIDlet.java when an
 * option is selected.
 */
public final class MenuController implements CommandListener {

  // Main midlet handle
  private MainMIDlet midlet;

  /**
   * Has a blank label and no branch in commandAction; it is added next to backCommand on the
   * forms.
   */
  private Command spacerCommand;
  private Command backCommand;
  private Command mainCommand;
  /**
   * Recreated in the current language on every buildMainMenu call, so commandAction's identity
   * checks match the most recent build.
   */
  private Command resetCommand;

  public List mainMenu;
  private List soundMenu;
  private List languageMenu;

  private List optionsMenu;
  private List infoMenu;
  private Form rankingMenu;
  private Form instructionsMenu;
  private Form aboutMenu;

  /**
   * When true, the sound, vibration and language rows go into soundMenu behind one Sound row of
   * the main menu; when false they sit directly in mainMenu, and commandAction accounts for both
   * layouts.
   */
  private boolean extendedMenu = true;

  /**
   * Row of the language entry in whichever list holds it, used to highlight that row again when
   * leaving the language menu.
   */
  private int languageItemIndex;

  public MenuController(MainMIDlet midlet) {
    this.midlet = midlet;
  }

  /**
   * Builds the main menu. The strings of the current language and the
   * supported features decide what we present to the user.
   */
  public final void buildMainMenu() {
    Capabilities caps = Capabilities.getInstance();
    mainMenu = new List(Strings.get(midlet.language, Strings.TITLE), Choice.IMPLICIT);
    mainMenu.setCommandListener(this);
    /* Remove the commands of a previous build of the menus */
    if (spacerCommand != null) {
      mainMenu.removeCommand(spacerCommand);
    }
    if (backCommand != null) {
      mainMenu.removeCommand(backCommand);
    }
    if (resetCommand != null) {
      mainMenu.removeCommand(resetCommand);
    }
    if (soundMenu != null) {
      if (backCommand != null) {
        soundMenu.removeCommand(backCommand);
      }
      if (resetCommand != null) {
        soundMenu.removeCommand(resetCommand);
      }
    }
    if (languageMenu != null) {
      if (backCommand != null) {
        languageMenu.removeCommand(backCommand);
      }
      if (resetCommand != null) {
        languageMenu.removeCommand(resetCommand);
      }
    }

    // Used both as the language for Strings lookups and as the position of the current language in
    // the getLanguages array.
    int l = midlet.language;
    /* Create some commands for the locale selected. */
    spacerCommand = new Command(" ", Command.OK, 1);
    resetCommand = new Command(Strings.get(l, Strings.RESET),
                               Command.OK, 1);
    backCommand = new Command(Strings.get(l, Strings.BACK),
                              Command.OK, 1);
    mainCommand = new Command(Strings.get(l, Strings.TITLE),
                              Command.OK, 1);


    // Continue is listed first only when supported, and commandAction shifts indices by one when
    // it is absent, so Continue keeps option number 0.
    if (caps.hasContinue()) {
      mainMenu.append(Strings.get(l, Strings.CONTINUE), null);
    }
    mainMenu.append(Strings.get(l, Strings.NEW_GAME), null);
    mainMenu.append(Strings.get(l, Strings.HIGH_SCORES), null);
    mainMenu.append(Strings.get(l, Strings.OPTIONS), null);
    mainMenu.append(Strings.get(l, Strings.INFO), null);

    List subMenu;
    // subMenu receives the settings rows: soundMenu in the extended layout, otherwise the main
    // menu itself, between Info and Help.
    if (extendedMenu) {
      mainMenu.append(Strings.get(l, Strings.SOUND), null);
      soundMenu = new List(Strings.
                         get(l, Strings.SOUND),
                         Choice.IMPLICIT);
      soundMenu.setCommandListener(this);
      soundMenu.addCommand(backCommand);
      subMenu = soundMenu;
    }
    else {
      subMenu = mainMenu;
    }
    if (MainMIDlet.soundSupported) {
      subMenu.append(Strings.get(l, midlet.soundEnabled ? Strings.SOUND_ON : Strings.SOUND_OFF), null);
    }
    if (MainMIDlet.vibrationSupported) {
      subMenu.append(Strings.get(l, midlet.vibrationEnabled ? Strings.VIBRATION_ON : Strings.VIBRATION_OFF), null);
    }
    if (MainMIDlet.languageSupported) {
      String languages[] = Strings.getLanguages(l);
      subMenu.append(Strings.get(l, Strings.LANGUAGE) +
                             ": " + languages[l], null);
      // Taken right after the append, so it is the last row at this point; in the non-extended
      // layout Help is appended after it.
      languageItemIndex = subMenu.size() - 1;
    }

    mainMenu.append(Strings.get(l, Strings.HELP), null);
    mainMenu.addCommand(resetCommand);

  }

  /**
   * Needs backCommand from buildMainMenu. The rows follow the order of getLanguages, so row i
   * selects language i, and the current language is preselected.
   */
  public final void buildLanguageMenu() {
    int l = midlet.language;
    if (MainMIDlet.languageSupported) {
      String languages[] = Strings.getLanguages(l);
      languageMenu = new List(Strings.get(l, Strings.LANGUAGE), List.IMPLICIT);
      languageMenu.setCommandListener(this);
      for (int i = 0; i < languages.length; i++) {
        languageMenu.append(languages[i], null);
      }
      languageMenu.addCommand(backCommand);
      languageMenu.setSelectedIndex(l, true);
    }
  }

  /**
   * Maps an info menu row to an action: row 0 shows the info screen, and rows 1 to 4 start lessons
   * 0 to 3.
   */
  public final void handleAction(int action) {
    switch (action) {
      case 0:
        midlet.showInfo();
        return;
      case 1:
        midlet.startLesson(0);
        return;
      case 2:
        midlet.startLesson(1);
        return;
      case 3:
        midlet.startLesson(2);
        return;
      case 4:
        midlet.startLesson(3);
        return;
    }
  }

  public final void showInfoMenu() {
    // Let's setup the info menu.
    int l = midlet.language;
    infoMenu = new List(Strings.
                        get(l, Strings.INFO),
                        Choice.IMPLICIT);
    infoMenu.setCommandListener(this);
    infoMenu.append(Strings.get(l, Strings.INFO_OVERVIEW), null);
    infoMenu.append(Strings.get(l, Strings.INFO_PAGE_FIRST), null);
    infoMenu.append(Strings.get(l, Strings.INFO_PAGE_SECOND), null);
    infoMenu.addCommand(backCommand);
    Display.getDisplay(midlet).setCurrent(infoMenu);
  }

  /**
   * Here we handle selections and commands coming from the menus.
   *
   * @param c Command
   * @param s Displayable
   */
  public final void commandAction(Command c, Displayable s) {
    Capabilities caps = Capabilities.getInstance();
    // Fired by selecting a row in any of the IMPLICIT lists that use this listener.
    if(c == List.SELECT_COMMAND) {
      int index;
      index = ((List)s).getSelectedIndex();
      // Normalizes every list to a layout where Continue is option 0; without Continue, New game
      // at row 0 becomes 1.
      if(!caps.hasContinue()) {
        // Let's move it by one if the first entry isn't shown.
        index++;
      }
      if(s == mainMenu) {
        // Row 5 is the Sound row that opens soundMenu, and the only later row is Help, so 6
        // becomes 8.
        if(extendedMenu) {
          if(index == 5) {
            Display.getDisplay(midlet).setCurrent(soundMenu);
            return;
          }
          else if(index > 5) {
            index = index + 2;
          }
        }
        else {
          // Each unsupported setting shifts the rows after it up by one. For example, with no
          // sound support but vibration and language support, rows 5, 6 and 7 become 6, 7 and 8.
          if(!MainMIDlet.soundSupported && index >= 5) {
            index++;
          }
          if(!MainMIDlet.vibrationSupported && index >= 6) {
            index++;
          }
          if(!MainMIDlet.languageSupported && index >= 7) {
            index++;
          }
          // The language row opens the language list rather than running an option.
          if(index == 7) {
            Display.getDisplay(midlet).setCurrent(languageMenu);
            return;
          }
        }
      }
      else if(s == soundMenu && soundMenu != null) {
        // The submenu starts at option 5. Because index was already raised by one when Continue is
        // absent, the offset is 4 in that case, so row 0 maps to 5 either way.
        index = index + (caps.hasContinue() ? 5 : 4);
        if(!MainMIDlet.soundSupported && index >= 5) {
          index++;
        }
        if(!MainMIDlet.vibrationSupported && index >= 6) {
          index++;
        }
        // The language row of the submenu leads to the language list.
        if(index == 7) {
          Display.getDisplay(midlet).setCurrent(languageMenu);
          return;
        }
      }
      else if(s == languageMenu && languageMenu != null) {
        // Every language row maps to option 7, which takes up the selected language.
        index = 7;
      }
      else if(s == optionsMenu) {
        // The options and info lists go through handleOption's options 9 and 10, which read the
        // selected row of the list themselves.
        index = 9;
      }
      else if(s == infoMenu) {
        index = 10;
      }
      handleOption(index);
    }
    else if(c == backCommand) {
      if(s == soundMenu) {
        Display.getDisplay(midlet).setCurrent(mainMenu);
      }
      else if(s == languageMenu) {
        // If soundMenu isn't there, language menu came from mainMenu
        // therefore we have to return to mainMenu and highlight the language
        // menu so that user knows which option to select to get out from it
        if(soundMenu != null) {
          // Re-highlights the language row, so returning lands on the entry that opened the
          // language list.
          soundMenu.setSelectedIndex(languageItemIndex, true);
          Display.getDisplay(midlet).setCurrent(soundMenu);
        }
        else {
          //ok it must have came from mainMenu
          mainMenu.setSelectedIndex(languageItemIndex, true);
          Display.getDisplay(midlet).setCurrent(mainMenu);
        }

      }
      else if(s == rankingMenu || s == optionsMenu || s == aboutMenu) {
        Display.getDisplay(midlet).setCurrent(mainMenu);
      }
      else if(s == instructionsMenu) {
        // Leaving a topic text returns to a rebuilt options list instead of the main menu.
        showOptions();
      }
      else if(s == infoMenu) {
        Display.getDisplay(midlet).setCurrent(mainMenu);
      }
    }
    else if(c == mainCommand) {
      Display.getDisplay(midlet).setCurrent(mainMenu);
    }
    else if(c == resetCommand) {
      midlet.onReset();
    }
  }

  /**
   * Show current rankings.
   */
  public final void showScores() {
    String scores[][];
    // Each row shows the rank, the zero padded score and the name, for example "1. 00120 "
    // followed by the name.
    scores = midlet.gameStorage.loadScores();
    rankingMenu = new Form(Strings.
                           get(midlet.language, Strings.HIGH_SCORES));
    for(int i = 0; i < scores.length; i++) {
      rankingMenu.append( (i + 1) + ". " + scores[i][1] + " ");
      rankingMenu.append(scores[i][0]);
      rankingMenu.append("\n");
    }
    // The back command returns to the main menu; showBackOnly can swap these commands later.
    rankingMenu.addCommand(spacerCommand);
    rankingMenu.addCommand(backCommand);
    rankingMenu.setCommandListener(this);
    Display.getDisplay(midlet).setCurrent(rankingMenu);
  }

  /**
   * Replaces the spacer and back commands of the ranking form with the main
   * menu command.
   */
  public final void showBackOnly() {
    // Needs showScores to have run, because it changes the form that showScores created.
    rankingMenu.removeCommand(spacerCommand);
    rankingMenu.removeCommand(backCommand);
    rankingMenu.addCommand(mainCommand);
  }

  /**
   * Row 0 of the options list shows the first topic text and any other row shows the second.
   */
  public final void showMessage(int selectedIndex) {
    instructionsMenu = new Form(Strings.
                         get(midlet.language, Strings.OPTIONS));
    if(selectedIndex == 0) {
      instructionsMenu.append(Strings.get(midlet.language, Strings.FIRST_TOPIC_TEXT));
    }
    else {
      instructionsMenu.append(Strings.get(midlet.language, Strings.SECOND_TOPIC_TEXT));
    }
    instructionsMenu.addCommand(spacerCommand);
    instructionsMenu.addCommand(backCommand);
    instructionsMenu.setCommandListener(this);
    Display.getDisplay(midlet).setCurrent(instructionsMenu);
  }

  public final void showOptions() {
    optionsMenu = new List(Strings.
                           get(midlet.language, Strings.OPTIONS),
                           Choice.IMPLICIT);
    optionsMenu.append(Strings.get(midlet.language, Strings.FIRST_TOPIC), null);
    optionsMenu.append(Strings.get(midlet.language, Strings.SECOND_TOPIC), null);
    optionsMenu.addCommand(backCommand);
    optionsMenu.setCommandListener(this);
    Display.getDisplay(midlet).setCurrent(optionsMenu);
  }

  public final void showHelp() {
    aboutMenu = new Form(Strings.
                                get(midlet.language, Strings.HELP));
    aboutMenu.append(Strings.get(midlet.language, Strings.HELP_TEXT));
    aboutMenu.addCommand(spacerCommand);
    aboutMenu.addCommand(backCommand);
    aboutMenu.setCommandListener(this);
    Display.getDisplay(midlet).setCurrent(aboutMenu);
  }

  /**
   * Performs the action of a menu option.
   *
   * @param option int
   */
  private void handleOption(final int option) {
    List subMenu = null;
    int i;
    switch(option) {
      case 0:
        midlet.continueGame();
        break;
      case 1:
        midlet.newGame();
        break;
      case 2:
        showScores();
        break;
      case 3:
        showOptions();
        break;
      case 4:
        showInfoMenu();
        break;
      case 6:
        // Toggles the setting, then rewrites the label of the selected row of the list on screen,
        // which is the list the selection came from.
        midlet.setVibrationEnabled(!midlet.vibrationEnabled);
        subMenu = (List)Display.getDisplay(midlet).getCurrent();
        i = subMenu.getSelectedIndex();
        subMenu.set(i, Strings.
                    get(midlet.language, midlet.vibrationEnabled ? Strings.VIBRATION_ON : Strings.VIBRATION_OFF), null);
        // A short vibration demonstrates the new setting. A separate thread stops it after one
        // second, so the sleep does not block the thread that delivers commands.
        if(midlet.vibrationEnabled) {
          SoundManager.vibrate();
          new Thread(new Runnable() {
            public final void run() {
              try {
                Thread.sleep(1000);
              }
              catch (Exception ex) {
              }
              SoundManager.stopVibrate();
            }
          }).start();
        }
        break;
      case 5:
        midlet.setSoundEnabled(!midlet.soundEnabled);
        subMenu = (List)Display.getDisplay(midlet).getCurrent();
        i = subMenu.getSelectedIndex();
        subMenu.set(i, Strings.
                    get(midlet.language, midlet.soundEnabled ? Strings.SOUND_ON : Strings.SOUND_OFF), null);
        break;
      case 7:
        // The selected row of the language list becomes the language, and both menus are rebuilt
        // so their texts and commands use it.
        midlet.language = languageMenu.getSelectedIndex();
        buildMainMenu();
        buildLanguageMenu();
        Display.getDisplay(midlet).setCurrent(mainMenu);
        break;
      case 8:
        showHelp();
        break;
      case 9:
        showMessage(optionsMenu.getSelectedIndex());
        break;
      case 10:
        handleAction(infoMenu.getSelectedIndex());
        break;
      // Options with no case, such as numbers above 10, do nothing.
      default:;
    }
  }

  public final boolean isSkippable() {
    return false;
  }

}
