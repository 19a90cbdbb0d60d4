package com.st.microxplorer.mcufinder.db;

/** Stand-in of the host's database file: a name in a folder, path plus sub-path. */
public class DbFile {
  private final String name;
  private String path = "";
  private String subPath = "";

  public DbFile(String name) {
    this.name = name;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setSubPath(String subPath) {
    this.subPath = subPath;
  }

  /** @return the folder of the file named {@link #name}: path plus sub-path */
  public String getFullPath() {
    return path + subPath;
  }
}
