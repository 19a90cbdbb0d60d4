package com.st.components.swing;

import com.teamdev.jxbrowser.engine.Engine;

import java.nio.file.Paths;

/** Stand-in of the host's browser engine holder: one engine for the process. */
public class JxBrowserEngine {
  private static JxBrowserEngine instance;
  public Engine browserEngine;

  private JxBrowserEngine(String appUserDir) {
    browserEngine = new Engine(Paths.get(appUserDir, "jxbrowser", "data"));
  }

  public static synchronized JxBrowserEngine getInstance(int mode, String appUserDir) {
    if (instance == null) {
      instance = new JxBrowserEngine(appUserDir);
    }
    return instance;
  }

  /** @return the engine's start error, null when it started */
  public String getBrowerErrorInitiation() {
    return null;
  }
}
