/*
 * Checks that the first screen after the start screens is the main menu list, running from New
 * game down to Help.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

   @Test
   public void theStartScreensLeadToTheMainMenu() throws Exception {
      Phone.start();
      // afterStart is set only by the first Phone.start in the JVM.
      List menu = (List) Phone.afterStart;
      assertEquals("Main menu", menu.getTitle());
      assertEquals("New game", menu.getString(0));
      assertEquals("Help", menu.getString(menu.size() - 1));
   }
}
