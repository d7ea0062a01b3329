// Stand-in for the editor's error of a process command item.
package com.obdelio.xmleditapp.cmd.process;

public final class ProcessCommandItemException extends Exception
{
    public ProcessCommandItemException(String message)
    {
        super(message);
    }
}
