/*
 * Demonstrates the library outside a JSF request: it builds messages by id with a link, a generic
 * message from a text link map and an exception message, printing each, then feeds a progress
 * logger two tasks and prints its overall progress and each task's entries.
 */
package com.welvoza.logging;

import com.google.common.collect.Maps;
import com.welvoza.logging.loggers.CockpitProgressLogger;
import com.welvoza.logging.model.MessageLink;

import io.promind.logging.ICockpitProgressLogger;
import io.promind.logging.ILogEntry;
import io.promind.logging.model.LogEntry;

import java.io.IOException;
import java.util.Map;

import javax.faces.application.FacesMessage;

/**
 * The README's example: messages and progress, run outside a JSF request.
 */
public class Example {

  public static void main(String[] args) {
    MessageLink order = new MessageLink("/orders/42", "order 42");
    print(CockpitLogging.addInfo("APP0000001", "order", order, "42", "ann"));
    print(CockpitLogging.addWarning("APP0000002", "order", order, "42"));
    // This form returns nothing: its message shows in the log alone.
    CockpitLogging.addError("APP0000003", "order", order, "42", "no stock");
    Map<String, String> links = Maps.newHashMap();
    links.put("ticket", "T-7");
    print(CockpitLogging.addGenericMessage(FacesMessage.SEVERITY_INFO,
        "Opened [#ticket#]", "Follow [#ticket#]", links));
    print(CockpitLogging.addException(new IllegalStateException(
        "save failed", new IOException("disk full")), new Example()));

    ICockpitProgressLogger progress = new CockpitProgressLogger();
    progress.addTask("import", "Import orders");
    progress.addTask("check", "Check stock");
    // Entries are filed under the task with the same id, so "Read file" and "Stored 10 orders"
    // list under "Import orders".
    progress.logProgress("import", 25, new LogEntry("Read file"));
    progress.logProgress("import", 50, new LogEntry("Stored 10 orders"));
    progress.logProgress("check", 100, new LogEntry("All in stock"));
    // Per the progress test, getProgress reports the last value logged, so this prints 100.
    System.out.println("Progress: " + progress.getProgress());
    for (ILogEntry task : progress.getHistory()) {
      System.out.println(task.getTitle());
      for (ILogEntry entry : task.getChildEntries()) {
        System.out.println("  " + entry.getTitle());
      }
    }
  }

  private static void print(FacesMessage message) {
    // Severity, summary and detail on one line, split by bars.
    System.out.println(message.getSeverity() + " | " + message.getSummary()
        + " | " + message.getDetail());
  }

}
