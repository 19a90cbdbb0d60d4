package com.st.microxplorer.mcufinder.gui;

import java.io.File;

import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;

/** Stand-in of the host's web utilities: proxy status (setting mx.proxystatus, 1 = no proxy or a good one). */
public class WebUtils {
  public static int checkProxyStatus(JPanel panel, boolean silent) {
    return Integer.getInteger("mx.proxystatus", 1);
  }

  public static void cleanProfileFolder(String path) {
    FileUtils.deleteQuietly(new File(path));
  }

  public static void cleanProfileFolderWindows(String path, String profilesPath) {
    cleanProfileFolder(path);
  }
}
