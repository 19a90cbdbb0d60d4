package com.st.components.swing;

/** Stand-in of the host's GUI utilities: the operating system, from os.name. */
public class GuiUtils {
  public static class DesktopApi {
    public enum Os {
      WINDOWS, OTHER;

      public boolean isWindows() {
        return this == WINDOWS;
      }
    }

    public static Os getOs() {
      return System.getProperty("os.name").toLowerCase().contains("win") ? Os.WINDOWS : Os.OTHER;
    }
  }
}
