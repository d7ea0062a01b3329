package com.obdelio.xmleditext.assembly;

import com.obdelio.xml.doc.Document;

import java.awt.Component;

/** TODO(issue 6). */
final class OutputSelector
{
    public OutputSelector(Component parent)
    {
    }

    public String[] selectOutput(String[] selected, Document doc)
    {
        return null;
    }
}
