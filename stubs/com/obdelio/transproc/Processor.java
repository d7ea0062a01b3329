// Stand-in for the maker's transclusion processor.
package com.obdelio.transproc;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.util.Console;

import java.io.IOException;

import org.w3c.dom.Document;

public final class Processor
{
    private final ConsoleHelper console;

    public Processor(Console console)
    {
        this.console = (console instanceof ConsoleHelper) ? (ConsoleHelper) console
            : new ConsoleHelper(console);
    }

    public ConsoleHelper getConsole()
    {
        return console;
    }

    /** TODO(issue 4): transclusion. */
    public Boolean process(Document doc)
        throws IOException
    {
        return null;
    }
}
