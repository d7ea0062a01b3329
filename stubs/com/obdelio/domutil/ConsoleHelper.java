// Stand-in for the maker's DOM utilities: a Console that passes on the messages of a verbosity.
package com.obdelio.domutil;

import com.obdelio.util.Console;

import org.w3c.dom.Element;

public class ConsoleHelper implements Console
{
    private final Console console;
    private MessageType verbosity = MessageType.WARNING;

    public ConsoleHelper(Console console)
    {
        this.console = console;
    }

    /** Messages of a type after verbosity (ERROR, WARNING, INFO, VERBOSE, DEBUG) are dropped. */
    public void setVerbosity(MessageType verbosity)
    {
        this.verbosity = verbosity;
    }

    public void showMessage(String message, MessageType messageType)
    {
        if (console != null && messageType.compareTo(verbosity) <= 0)
            console.showMessage(message, messageType);
    }

    public void error(String message)
    {
        showMessage(message, MessageType.ERROR);
    }

    public void warning(String message)
    {
        showMessage(message, MessageType.WARNING);
    }

    /** A warning about elem, after its location when it has one. */
    public void warning(Element elem, String message)
    {
        Object location = elem.getUserData("NODE_LOCATION");
        warning((location == null) ? message : location + ": " + message);
    }

    public void info(String message)
    {
        showMessage(message, MessageType.INFO);
    }

    public void verbose(String message)
    {
        showMessage(message, MessageType.VERBOSE);
    }
}
