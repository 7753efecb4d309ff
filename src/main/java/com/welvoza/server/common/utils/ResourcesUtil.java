package com.welvoza.server.common.utils;

import java.util.ResourceBundle;

/**
 * Reads texts from the library's message bundle, CockpitMessages.properties.
 */
public class ResourcesUtil {

  private static final ResourcesUtil instance = new ResourcesUtil();

  private final ResourceBundle bundle =
      ResourceBundle.getBundle("CockpitMessages");

  public static ResourcesUtil getInstance() {
    return instance;
  }

  /**
   * Gives the text of the key, or the key itself when the bundle has none.
   */
  public String getProperty(String key) {
    return bundle.containsKey(key) ? bundle.getString(key) : key;
  }

}
