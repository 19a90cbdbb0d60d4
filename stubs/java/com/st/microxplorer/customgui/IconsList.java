package com.st.microxplorer.customgui;

import java.awt.Image;
import java.awt.image.BufferedImage;

/** Stand-in of the host's icon list: blank images. */
public enum IconsList {
  InfoLightBlue;

  public Image getImage(int size) {
    return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
  }
}
