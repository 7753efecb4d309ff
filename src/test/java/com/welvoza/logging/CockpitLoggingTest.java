/*
 * Tests CockpitLogging's static message helpers against a mocked FacesContext and captured console
 * output. A helper sets a mock as the current context to stand for a JSF request, and an
 * after-each hook clears it, so each test starts outside a request. Queued messages are read back
 * with a Mockito captor, and log lines by swapping System.out and System.err for one buffer.
 * Expected texts come from the CockpitMessages bundle by message id, with "[#name#]" placeholders
 * filled from link maps or MessageLink objects.
 */
package com.welvoza.logging;

import static javax.faces.application.FacesMessage.SEVERITY_ERROR;
import static javax.faces.application.FacesMessage.SEVERITY_FATAL;
import static javax.faces.application.FacesMessage.SEVERITY_INFO;
import static javax.faces.application.FacesMessage.SEVERITY_WARN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import com.google.common.collect.Maps;
import com.welvoza.logging.model.MessageLink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class CockpitLoggingTest {

  /**
   * Most log lines are expected under CockpitLogging's class name; the exception test expects the
   * caller's class instead.
   */
  private static final String LOGGER = CockpitLogging.class.getName();
  private static final String NL = System.lineSeparator();
  private static final MessageLink ORDER = new MessageLink("/o/42", "o42");
  /**
   * The anchor a MessageLink becomes: its URL as href, a ui-link class, its label as text.
   */
  private static final String ORDER_LINK =
      "<a href=\"/o/42\" class=\"ui-link\">o42</a>";

  /** Sets the current FacesContext, as a JSF request does. */
  abstract static class Request extends FacesContext {
    /**
     * setCurrentInstance is protected in FacesContext, so only a subclass can call it; passing
     * null clears the current context.
     */
    static void enter(FacesContext context) {
      setCurrentInstance(context);
    }
  }

  @AfterEach
  void leaveRequest() {
    // The current context is held per thread, so a mock left set would make later tests run as if
    // inside a request.
    Request.enter(null);
  }

  private static FacesContext request() {
    FacesContext context = mock(FacesContext.class);
    Request.enter(context);
    return context;
  }

  private static List<FacesMessage> queued(FacesContext context) {
    ArgumentCaptor<FacesMessage> messages =
        ArgumentCaptor.forClass(FacesMessage.class);
    // atLeast(0) lets the check pass with no calls, and the captor collects each message added
    // with a null client id, in call order.
    verify(context, atLeast(0)).addMessage(isNull(), messages.capture());
    return messages.getAllValues();
  }

  /** What the action writes to System.out and System.err. */
  private static String printed(Runnable action) {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream capture = new PrintStream(bytes, true);
    System.setOut(capture);
    System.setErr(capture);
    try {
      action.run();
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return bytes.toString();
  }

  @Test
  void addMessageQueuesInRequestAndAlwaysReturnsIt() {
    FacesContext context = request();
    FacesMessage message = new FacesMessage(SEVERITY_INFO, "saved", null);
    // The same message object comes back and goes to the context with a null client id, which
    // makes it a global message.
    assertSame(message, CockpitLogging.addMessage(message));
    verify(context).addMessage(null, message);

    // Once the context throws, the message must still be returned, and the failure is logged as an
    // ERROR line naming the summary "late" and the exception message "closed".
    doThrow(new IllegalStateException("closed")).when(context)
        .addMessage(any(), any());
    FacesMessage failed = new FacesMessage(SEVERITY_WARN, "late", "d");
    String log = printed(() -> assertSame(failed,
        CockpitLogging.addMessage(failed)));
    assertTrue(log.contains("ERROR " + LOGGER
        + " - Exception: late - Exception: closed" + NL), log);
  }

  @Test
  void addMessageOutsideRequestLogsAtSeverityLevel() {
    // With no current context nothing is queued; each message is logged at a level chosen from its
    // severity, and FATAL logs as ERROR.
    String log = printed(() -> {
      CockpitLogging.addMessage(new FacesMessage(SEVERITY_INFO, "i", " "));
      CockpitLogging.addMessage(new FacesMessage(SEVERITY_WARN, "w", "d"));
      CockpitLogging.addMessage(new FacesMessage(SEVERITY_ERROR, "e", ""));
      CockpitLogging.addMessage(new FacesMessage(SEVERITY_FATAL, "f", ""));
    });
    assertTrue(log.contains("INFO " + LOGGER + " - i" + NL), log);
    // A detail is appended in parentheses only when it has text: "d" gives "(d)", while " " and ""
    // are left out.
    assertTrue(log.contains("WARN " + LOGGER + " - w (d)" + NL), log);
    assertTrue(log.contains("ERROR " + LOGGER + " - e" + NL), log);
    assertTrue(log.contains("ERROR " + LOGGER + " - f" + NL), log);
  }

  @Test
  void addGenericMessageReplacesLinks() {
    // Keys name placeholders; each value becomes the label "Link T-7" of an anchor to a fixed URL.
    Map<String, String> links = Maps.newHashMap();
    links.put("t", "T-7");
    String link = "<a href=\"http://www.vendor.example\">Link T-7</a>";
    FacesMessage message = CockpitLogging.addGenericMessage(SEVERITY_WARN,
        "See [#t#] and [#t#]", "In [#t#] [#x#]", links);
    assertEquals(SEVERITY_WARN, message.getSeverity());
    // Every occurrence of [#t#] is replaced, while [#x#], which has no key, stays as written.
    assertEquals("See " + link + " and " + link, message.getSummary());
    assertEquals("In " + link + " [#x#]", message.getDetail());

    // Null summary and detail stay null, and the overload without a link map leaves placeholders
    // untouched.
    message = CockpitLogging.addGenericMessage(SEVERITY_INFO, null, null,
        links);
    assertNull(message.getSummary());
    assertNull(message.getDetail());
    assertEquals("See [#t#]", CockpitLogging
        .addGenericMessage(SEVERITY_INFO, "See [#t#]", "").getSummary());
  }

  @Test
  void messagesByIdAreFormattedFromTheBundle() {
    // The summary is the id, a colon and the id's bundle text formatted with the arguments; the
    // detail is a second formatted text, here using "ann".
    FacesMessage info = CockpitLogging.addInfo("APP0000001", "42", "ann");
    assertEquals(SEVERITY_INFO, info.getSeverity());
    assertEquals("APP0000001: Order 42 saved, see [#order#]",
        info.getSummary());
    assertEquals("Saved by ann in [#order#]", info.getDetail());

    FacesMessage warning = CockpitLogging.addWarning("APP0000002", "7");
    assertEquals(SEVERITY_WARN, warning.getSeverity());
    assertEquals("APP0000002: Order 7 is late", warning.getSummary());
    // An id with no detail text gives an empty detail, not null.
    assertEquals("", warning.getDetail());

    assertEquals(SEVERITY_ERROR,
        CockpitLogging.addError("APP0000002", "7").getSeverity());
    assertEquals(SEVERITY_FATAL,
        CockpitLogging.addFatal("APP0000002", "7").getSeverity());
    assertEquals(SEVERITY_FATAL, CockpitLogging
        .addFatalConfigurationIssue("APP0000002", "7").getSeverity());

    FacesMessage unknown = CockpitLogging.addInfo("NOPE0001", "x");
    // An id missing from the bundle falls back to the id itself, so the summary repeats it.
    assertEquals("NOPE0001: NOPE0001", unknown.getSummary());
    assertEquals("", unknown.getDetail());
    // With fewer arguments than %s slots, the text comes back unformatted instead of failing.
    assertEquals("APP0000003: Order %s failed: %s",
        CockpitLogging.addError("APP0000003", "7").getSummary());
  }

  @Test
  void messagesByIdReplaceLinks() {
    // A placeholder name with a MessageLink fills [#order#] in both summary and detail with the
    // link's anchor.
    FacesMessage info =
        CockpitLogging.addInfo("APP0000001", "order", ORDER, "42", "ann");
    assertEquals("APP0000001: Order 42 saved, see " + ORDER_LINK,
        info.getSummary());
    assertEquals("Saved by ann in " + ORDER_LINK, info.getDetail());
    assertTrue(CockpitLogging.addWarning("APP0000001", "order", ORDER, "42",
        "ann").getSummary().endsWith(ORDER_LINK));
    // A null link leaves the placeholder as it was; the cast picks the MessageLink overload.
    assertTrue(CockpitLogging.addWarning("APP0000001", "order",
        (MessageLink) null, "42", "ann").getSummary().endsWith("[#order#]"));

    FacesContext context = request();
    CockpitLogging.addError("APP0000001", "order", ORDER, "42", "ann");
    Map<String, MessageLink> links = Maps.newHashMap();
    links.put("order", ORDER);
    CockpitLogging.addInfo("APP0000001", links, "42", "ann");
    // In call order: index 0 is the error, index 1 the info from the map overload, both with the
    // texts of the addInfo call above.
    List<FacesMessage> messages = queued(context);
    assertEquals(SEVERITY_ERROR, messages.get(0).getSeverity());
    assertEquals(SEVERITY_INFO, messages.get(1).getSeverity());
    for (FacesMessage message : messages) {
      assertEquals(info.getSummary(), message.getSummary());
      assertEquals(info.getDetail(), message.getDetail());
    }
  }

  @Test
  void addExceptionGivesFatalMessageAndLogsUnderCaller() {
    Exception withCause =
        new IllegalStateException("save failed", new IOException("disk"));
    FacesMessage[] messages = new FacesMessage[3];
    String log = printed(() -> {
      // Summary is SYS0000002's text with the exception's message; detail is "Cause: " plus the
      // cause's message, or the exception's own message when it has no cause, as for "io".
      messages[0] = CockpitLogging.addException(withCause, this);
      messages[1] = CockpitLogging.addException(new IOException("io"), null);
      // Given an id and arguments, the summary comes from that bundle text with "7" and "gone" in
      // its slots, still FATAL.
      messages[2] = CockpitLogging.addException(withCause, this,
          "APP0000003", "7", "gone");
    });
    for (FacesMessage message : messages) {
      assertEquals(SEVERITY_FATAL, message.getSeverity());
    }
    assertEquals("SYS0000002: An unexpected error occurred: save failed",
        messages[0].getSummary());
    assertEquals("Cause: disk", messages[0].getDetail());
    assertEquals("Cause: io", messages[1].getDetail());
    assertEquals("APP0000003: Order 7 failed: gone", messages[2].getSummary());
    // The stack trace is logged under the caller's class; with a null caller the CockpitLogging
    // logger is used.
    assertTrue(log.contains("ERROR " + getClass().getName() + " - Exception"
        + NL + "java.lang.IllegalStateException: save failed"), log);
    assertTrue(log.contains("ERROR " + LOGGER + " - Exception" + NL
        + "java.io.IOException: io"), log);
  }

  @Test
  void createMessageNeitherQueuesNorLogs() {
    FacesContext context = request();
    Map<String, MessageLink> links = Maps.newHashMap();
    links.put("order", ORDER);
    String log = printed(() -> {
      // createMessage builds the same texts as addInfo but with the given severity, and neither
      // queues nor prints.
      FacesMessage message = CockpitLogging.createMessage(SEVERITY_WARN,
          "APP0000001", links, "42", "ann");
      assertEquals(SEVERITY_WARN, message.getSeverity());
      assertEquals("APP0000001: Order 42 saved, see " + ORDER_LINK,
          message.getSummary());
      // With false, getMessageText returns the detail text alone, links filled in.
      assertEquals("Saved by ann in " + ORDER_LINK, CockpitLogging
          .getMessageText(false, "APP0000001", links, "42", "ann"));
    });
    assertEquals("", log);
    verifyNoInteractions(context);
  }

  @Test
  void traceAndErrorPrintTheirStrings() {
    // Each call prints its arguments in list form, so trace("a", "b") gives "[a, b]".
    assertEquals("[a, b]" + NL + "[c]" + NL, printed(() -> {
      CockpitLogging.trace("a", "b");
      CockpitLogging.error("c");
    }));
  }

}
