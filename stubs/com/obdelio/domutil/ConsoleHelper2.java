// Stand-in for the maker's DOM utilities: the ConsoleHelper that the editor's code creates.
package com.obdelio.domutil;

import com.obdelio.util.Console;

public final class ConsoleHelper2 extends ConsoleHelper
{
    public ConsoleHelper2(Console console)
    {
        super(console);
    }
}
