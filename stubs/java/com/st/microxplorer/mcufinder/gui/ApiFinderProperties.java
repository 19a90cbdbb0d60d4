package com.st.microxplorer.mcufinder.gui;

/** Stand-in of the host's properties: the database folder (setting mx.dbpath). */
public class ApiFinderProperties {
  public static String getDbPath() {
    return System.getProperty("mx.dbpath", "stubs/db");
  }
}
