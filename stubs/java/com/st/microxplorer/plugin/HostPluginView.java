/*
 * Subclasses implement only getName and getSpecificTask; the rest are empty or return null or
 * false.
 */
package com.st.microxplorer.plugin;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JTabbedPane;

/** Stand-in host's own plug-ins: no UI, they answer calls only. */
public abstract class HostPluginView extends PluginView {
  public void addToToolBar(IPluginToolBar toolbar) {
  }

  public void addToMenuBar(IPluginMenuBar menu) {
  }

  public void addToRibbonBar(IPluginRibbonBar ribbon) {
  }

  public void addToOutputTab(JTabbedPane outputTab) {
  }

  public Component getUI() {
    return null;
  }

  public void saveConfig(String fileName) {
  }

  public void loadConfig(String fileName) {
  }

  public void activatePlugin() {
  }

  public void deactivatePlugin() {
  }

  public boolean generateTextReport(PrintWriter writer) {
    return false;
  }

  public void skipToError(String error) {
  }

  public void resize() {
  }
}
