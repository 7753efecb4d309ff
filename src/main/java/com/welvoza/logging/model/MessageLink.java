package com.welvoza.logging.model;

/**
 * A link that replaces a "[#name#]" placeholder in a message text.
 */
public class MessageLink {

  private final String linkUrl;
  private final String linkLabel;

  public MessageLink(String linkUrl, String linkLabel) {
    this.linkUrl = linkUrl;
    this.linkLabel = linkLabel;
  }

  public String getLinkUrl() {
    return linkUrl;
  }

  public String getLinkLabel() {
    return linkLabel;
  }

}
