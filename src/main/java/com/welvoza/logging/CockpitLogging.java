/*
 * Turns message ids and format arguments into FacesMessage objects, then records each one both in
 * the current JSF request and in the SLF4J log. Message text comes from ResourcesUtil properties:
 * the id gives the summary and the id plus "_detail" gives the detail. Both are run through
 * String.format with the caller's strings, and "[#name#]" placeholders are then swapped for HTML
 * anchors. The add* helpers build a message through createMessage or directly and pass it to
 * addMessage, which queues it when a FacesContext exists and logs it at a level matching its
 * severity.
 */
package com.welvoza.logging;

import com.welvoza.logging.model.MessageLink;
import com.welvoza.server.common.utils.ResourcesUtil;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.MissingFormatArgumentException;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CockpitLogging {

  private static final Logger log = LoggerFactory.getLogger(CockpitLogging.class);

  /**
   * Always reports trace as disabled, so any check on it yields false.
   */
  public static boolean isTraceEnabled() {
    return false;
  }

  /**
   * Prints the arguments as one bracketed list to standard output rather than through the SLF4J
   * logger.
   */
  public static void trace(String... strings) {
    System.out.println(Arrays.toString(strings));
  }

  public static void error(String... strings) {
    System.out.println(Arrays.toString(strings));
  }

  /**
   * 
   * Adds a Message to the Message Queue
   * 
   */
  public static FacesMessage addMessage(FacesMessage message) {
    // messageText keeps the bare summary for the failure log below, while messageTextComplete
    // appends the detail in parentheses, e.g. summary "Saved" and detail "3 rows" log as "Saved (3
    // rows)".
    String messageText = message.getSummary();
    String messageTextComplete = message.getSummary();
    if (StringUtils.isNotBlank(message.getDetail())) {
      messageTextComplete =
          messageTextComplete + " (" + message.getDetail() + ")";
    }
    try {
      // Outside a JSF request there is no FacesContext, so the message is only logged; the null
      // client id makes it a global message rather than one tied to a component.
      if (FacesContext.getCurrentInstance() != null) {
        FacesContext.getCurrentInstance().addMessage(null, message);
      }
      if (message.getSeverity().equals(FacesMessage.SEVERITY_INFO)) {
        log.info(messageTextComplete);
      } else if (message.getSeverity().equals(FacesMessage.SEVERITY_WARN)) {
        log.warn(messageTextComplete);
      } else if (message.getSeverity().equals(FacesMessage.SEVERITY_ERROR)) {
        log.error(messageTextComplete);
      } else if (message.getSeverity().equals(FacesMessage.SEVERITY_FATAL)) {
        log.error(messageTextComplete);
      }
    } catch (Exception e) {
      // Any exception while queuing or logging is caught and logged with the summary, so the
      // caller still gets the message back.
      log.error("Exception: {}", messageText + " - Exception: " + e.getMessage(),
          e);
    }
    return message;
  }

  public static FacesMessage addGenericMessage(FacesMessage.Severity severity,
      String messageTitle, String messageDetail,
      Map<String, String> replaceLinks) {

    // Replace 'Links' in template real link
    if (replaceLinks != null) {
      // Each key K becomes the placeholder "[#K#]", and every occurrence in title and detail is
      // replaced by an anchor labelled "Link " plus the entry's value; a null map leaves both
      // texts unchanged.
      for (Map.Entry<String, String> replaceLink : replaceLinks.entrySet()) {
        String searchPattern = "[#" + replaceLink.getKey() + "#]";
        String targetLink = "<a href=\"http://www.vendor.example\">Link "
            + replaceLink.getValue() + "</a>";
        if (StringUtils.contains(messageTitle, searchPattern)) {
          messageTitle = StringUtils.replace(messageTitle, searchPattern,
              targetLink);
        }
        if (StringUtils.contains(messageDetail, searchPattern)) {
          messageDetail = StringUtils.replace(messageDetail, searchPattern,
              targetLink);
        }
      }
    }

    FacesMessage message =
        new FacesMessage(severity, messageTitle, messageDetail);
    addMessage(message);

    return message;
  }

  public static FacesMessage addGenericMessage(FacesMessage.Severity severity,
      String messageTitle, String messageDetail) {

    return addGenericMessage(severity, messageTitle, messageDetail, null);
  }

  /**
   * Builds the same FATAL message, with no links, as addFatal.
   */
  public static FacesMessage addFatalConfigurationIssue(String messageId,
      String... strings) {
    return addMessage(createMessage(FacesMessage.SEVERITY_FATAL, messageId,
        null, strings));
  }

  public static FacesMessage addFatal(String messageId, String... strings) {
    return addMessage(createMessage(FacesMessage.SEVERITY_FATAL, messageId,
        null, strings));
  }

  public static FacesMessage addException(Throwable e, Object object) {
    return addException(e, object, null);
  }

  /**
   * With a blank messageId the fatal message uses id "SYS0000002" with the exception message plus
   * either the cause's message or the localized message as format arguments; otherwise the given
   * id and strings are used.
   */
  public static FacesMessage addException(Throwable e, Object object,
      String messageId, String... strings) {
    FacesMessage message = null;
    if (StringUtils.isBlank(messageId)) {
      if (e.getCause() != null) {
        message =
            addFatal("SYS0000002", e.getMessage(), e.getCause().getMessage());
      } else {
        message =
            addFatal("SYS0000002", e.getMessage(), e.getLocalizedMessage());
      }
    } else {
      message = addFatal(messageId, strings);
    }

    // This local logger shadows the static field so the stack trace is attributed to the caller
    // object's class, or to this class when object is null.
    Logger log;
    if (object != null) {
      log = LoggerFactory.getLogger(object.getClass());
    } else {
      log = LoggerFactory.getLogger(CockpitLogging.class);
    }
    log.error("Exception", e);
    return message;
  }

  public static FacesMessage addError(String messageId, String... strings) {
    return addMessage(createMessage(FacesMessage.SEVERITY_ERROR, messageId,
        null, strings));
  }

  public static FacesMessage addWarning(String messageId,
      String linkVariableName, MessageLink replaceLink, String... strings) {

    // A null replaceLink yields a null map, which getMessageText treats as having no placeholders;
    // linkVariableName is the placeholder name without the "[#" and "#]" markers.
    Map<String, MessageLink> messageLinks = null;
    if (replaceLink != null) {
      messageLinks = Maps.newHashMap();
      messageLinks.put(linkVariableName, replaceLink);
    }

    return addMessage(createMessage(FacesMessage.SEVERITY_WARN, messageId,
        messageLinks, strings));
  }

  public static FacesMessage addWarning(String messageId, String... strings) {
    return addMessage(createMessage(FacesMessage.SEVERITY_WARN, messageId, null,
        strings));
  }

  public static FacesMessage addInfo(String messageId, String... strings) {
    return addMessage(createMessage(FacesMessage.SEVERITY_INFO, messageId, null,
        strings));
  }

  public static FacesMessage addInfo(String messageId, String linkVariableName,
      MessageLink replaceLink, String... strings) {

    Map<String, MessageLink> messageLinks = null;
    if (replaceLink != null) {
      messageLinks = Maps.newHashMap();
      messageLinks.put(linkVariableName, replaceLink);
    }

    return addMessage(createMessage(FacesMessage.SEVERITY_INFO, messageId,
        messageLinks, strings));
  }

  public static void addInfo(String messageId,
      Map<String, MessageLink> replaceLinks, String... strings) {
    addMessage(createMessage(FacesMessage.SEVERITY_INFO, messageId,
        replaceLinks, strings));
  }

  public static void addError(String messageId, String linkVariableName,
      MessageLink replaceLink, String... strings) {

    Map<String, MessageLink> messageLinks = null;
    if (replaceLink != null) {
      messageLinks = Maps.newHashMap();
      messageLinks.put(linkVariableName, replaceLink);
    }

    addMessage(createMessage(FacesMessage.SEVERITY_ERROR, messageId,
        messageLinks, strings));
  }

  public static String getMessageText(boolean shortMessage, String messageId,
      Map<String, MessageLink> replaceLinks, String... strings) {
    ResourcesUtil resourceUtil = ResourcesUtil.getInstance();
    // The summary is "id: property" when a ResourcesUtil instance exists, else just the id; a
    // MissingFormatArgumentException is swallowed and leaves the text unformatted, while other
    // format errors propagate.
    String messageShort = (resourceUtil != null
        ? (messageId + ": " + resourceUtil.getProperty(messageId))
        : messageId);
    try {
      messageShort = String.format(messageShort, (Object[]) strings);
    } catch (MissingFormatArgumentException e) {

    }
    String messageLong = (resourceUtil != null
        ? resourceUtil.getProperty(messageId + "_detail") : "");
    try {
      messageLong = String.format(messageLong, (Object[]) strings);
    } catch (MissingFormatArgumentException e) {

    }

    // Without ResourcesUtil the summary equals the id and is rebuilt as "##id##." plus one "%s"
    // per argument, e.g. id "E1" with args "a","b" gives "##E1##. a b".
    if (messageShort.equals(messageId)) {
      messageShort = "##" + messageId + "##.";
      if (strings != null && strings.length > 0) {
        for (int i = 1; i <= strings.length; i++) {
          messageShort = messageShort + " %s";
        }
      }
      messageShort = String.format(messageShort, (Object[]) strings);
    }
    // A detail equal to its own key "id_detail" is treated as absent and cleared.
    if (messageLong.equals(messageId + "_detail")) {
      messageLong = "";
    }

    // A detail identical to the summary is dropped so the message does not show the same text
    // twice.
    if (StringUtils.equals(messageShort, messageLong)) {
      messageLong = "";
    }

    // Replace 'Links' in template real link
    if (replaceLinks != null) {
      for (Map.Entry<String, MessageLink> replaceLink : replaceLinks
          .entrySet()) {
        String searchPattern = "[#" + replaceLink.getKey() + "#]";
        // Unlike addGenericMessage, the anchor takes its URL and label from the MessageLink and
        // carries the ui-link class.
        String targetLink = "<a href=\""
            + replaceLink.getValue().getLinkUrl() + "\" class=\"ui-link\">"
            + replaceLink.getValue().getLinkLabel() + "</a>";
        if (StringUtils.contains(messageShort, searchPattern)) {
          messageShort = StringUtils.replace(messageShort, searchPattern,
              targetLink);
        }
        if (StringUtils.contains(messageLong, searchPattern)) {
          messageLong = StringUtils.replace(messageLong, searchPattern,
              targetLink);
        }
      }
    }

    // Both texts are always computed and the flag only chooses which one is returned.
    if (shortMessage) {
      return messageShort;
    } else {
      return messageLong;
    }
  }

  public static FacesMessage createMessage(
      FacesMessage.Severity severity, String messageId,
      Map<String, MessageLink> replaceLinks, String... strings) {
    // The two calls repeat the lookup, formatting and link replacement separately; the detail may
    // come back empty.
    String messageShort = getMessageText(true, messageId, replaceLinks,
        strings);
    String messageLong = getMessageText(false, messageId, replaceLinks,
        strings);

    return new FacesMessage(severity, messageShort, messageLong);
  }

}
