package com.st.microxplorer.mcufinder.gui;

/** Stand-in of the host's web application view: the anchor of its page resource. */
public class WebAppUi {
}
