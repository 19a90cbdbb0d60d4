/*
 * Holds only the output tab's visibility flag; IDE mode means mode 2.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcufinder.db.McuFinderGlobals;

import javax.swing.JPanel;

/** Stand-in of the host's main panel. */
public class MainPanel extends JPanel {
  private boolean outputTabVisible = true;

  public boolean isOutputTabVisible() {
    return outputTabVisible;
  }

  public void setOutputTabVisible(boolean visible) {
    outputTabVisible = visible;
  }

  public static boolean isIdeMode() {
    return McuFinderGlobals.getMode() == 2;
  }
}
