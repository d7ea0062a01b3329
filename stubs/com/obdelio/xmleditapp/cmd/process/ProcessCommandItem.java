// Stand-in for the editor's process command item base.
package com.obdelio.xmleditapp.cmd.process;

public abstract class ProcessCommandItem
{
}
