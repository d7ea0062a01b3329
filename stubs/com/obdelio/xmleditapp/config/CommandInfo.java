// Stand-in for the editor's configured commands.
package com.obdelio.xmleditapp.config;

import com.obdelio.xmleditapp.cmd.process.ProcessCommand;

public final class CommandInfo
{
    public static final class Entry
    {
        public final ProcessCommand processCommand;

        public Entry(ProcessCommand processCommand)
        {
            this.processCommand = processCommand;
        }
    }

    private final Entry[] entries;

    public CommandInfo(Entry... entries)
    {
        this.entries = entries;
    }

    public Entry[] getEntries()
    {
        return entries;
    }
}
