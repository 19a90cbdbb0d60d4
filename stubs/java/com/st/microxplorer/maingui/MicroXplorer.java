/*
 * getIMainFrame lazily builds one shared window; startHost shows it, logs system events, then
 * registers and activates three plug-ins by name, and main passes each non-blank input line to the
 * command manager until end of input.
 */
package com.st.microxplorer.maingui;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.analytics.AnalyticsPlugin;
import com.st.microxplorer.plugins.updater.Updater;
import com.st.microxplorer.plugins.userauth.UserAuth;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JFrame;

/**
 * Stand-in of the host application: its main window, and the start, which loads the UserAuth plug-in
 * and runs the typed command lines.
 */
public class MicroXplorer {
  private static MicroXplorer mainFrame;
  private final MainPanel mainPanel = new MainPanel();
  private final JFrame rootFrame = new JFrame("Host application");

  private MicroXplorer() {
    rootFrame.add(mainPanel);
    rootFrame.setSize(400, 300);
    rootFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }

  public static synchronized MicroXplorer getIMainFrame() {
    if (mainFrame == null) {
      mainFrame = new MicroXplorer();
    }
    return mainFrame;
  }

  public MainPanel getMainPanel() {
    return mainPanel;
  }

  public JFrame getRootFrame() {
    return rootFrame;
  }

  /** Opens the main window, registers and activates the plug-ins. */
  public static void startHost() {
    getIMainFrame().rootFrame.setVisible(true);
    MxSystem.getMxSystem().addPropertyChangeListener(
        evt -> System.out.println("Event " + evt.getPropertyName() + ": " + evt.getNewValue()));
    PluginManage.register(new Updater());
    PluginManage.register(new AnalyticsPlugin());
    PluginManage.register(new UserAuth());
    for (String name : new String[] {"Updater", "AnalyticsPlugin", "UserAuth"}) {
      PluginManage.getPlugin(name).activatePlugin();
    }
  }

  public static void main(String[] args) throws Exception {
    startHost();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    System.out.println("Type a command (login <email> <password> <y|n>, logout, login_with_gui):");
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      if (!line.isBlank()) {
        CommandLineManager.run(line);
      }
    }
    System.exit(0);
  }
}
