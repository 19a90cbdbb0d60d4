package com.st.microxplorer.mcufinder.db;

import com.st.microxplorer.mcufinder.gui.WebAppUi;

import java.io.File;

/** Stand-in of the host's globals: the mode (setting mx.mode: 0 programmer, 1 stand-alone, 2 IDE). */
public class McuFinderGlobals {
  public static int getMode() {
    return Integer.getInteger("mx.mode", 1);
  }

  public static String getApplicationUserDir() {
    return System.getProperty("user.home") + File.separator + ".stm32cubemx";
  }

  public static String getReact1PAthFromIDE() {
    return WebAppUi.class.getResource("/db/plugins/mcufinder/reactClient1/index.html").toString();
  }
}
