// Stand-in for the editor's process command: a sequence of items.
package com.obdelio.xmleditapp.cmd.process;

public final class ProcessCommand
{
    private final ProcessCommandItem[] items;

    public ProcessCommand(ProcessCommandItem... items)
    {
        this.items = items;
    }

    public ProcessCommandItem[] getItems()
    {
        return items;
    }
}
