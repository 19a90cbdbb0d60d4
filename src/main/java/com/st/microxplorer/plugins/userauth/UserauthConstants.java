package com.st.microxplorer.plugins.userauth;

import java.io.File;

/**
 * Constants of the User Authentication Manager plugin
 */
public class UserauthConstants {
  /**
   * folder of the ini files, inside the application's user folder
   */
  public static final String INI_FILE_URL = File.separator + "plugins" + File.separator + "userauth" + File.separator;
}
