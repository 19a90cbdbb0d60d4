package com.st.microxplorer.plugin;

/** Stand-in of the host's plug-in bar interface. */
public interface IPluginMenuBar {
}
