/*
 * All methods are abstract; getName is the key PluginManage registers each plug-in under.
 */
package com.st.microxplorer.plugin;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JTabbedPane;

/** Stand-in of the host's plug-in base class. */
public abstract class PluginView {
  public abstract void addToToolBar(IPluginToolBar toolbar);

  public abstract void addToMenuBar(IPluginMenuBar menu);

  public abstract void addToRibbonBar(IPluginRibbonBar ribbon);

  public abstract void addToOutputTab(JTabbedPane outputTab);

  public abstract String getName();

  public abstract Component getUI();

  public abstract void saveConfig(String fileName);

  public abstract void loadConfig(String fileName);

  public abstract void activatePlugin();

  public abstract void deactivatePlugin();

  public abstract boolean generateTextReport(PrintWriter writer);

  public abstract void skipToError(String error);

  public abstract Object getSpecificTask(int action, Object param);

  public abstract void resize();
}
