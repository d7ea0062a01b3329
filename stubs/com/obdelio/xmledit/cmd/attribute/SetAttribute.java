// Stand-in for the editor's attribute editing command: here, only its choices factory type.
package com.obdelio.xmledit.cmd.attribute;

import com.obdelio.guiutil.AutoCompletion;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;

public final class SetAttribute
{
    private SetAttribute()
    {
    }

    /** Gives the values offered for an attribute. */
    public interface ChoicesFactory
    {
        boolean allowAnyValue();

        boolean allowWhitespace();

        AutoCompletion.Choices createChoices(Element elem, Name attName, boolean minimal);
    }
}
