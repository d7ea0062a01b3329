package com.obdelio.xmleditext.assembly;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.view.DocumentView;

import java.awt.Component;
import java.net.URL;

/** TODO(issue 7). */
final class EditModuleDialog
{
    public static final class Info
    {
        public String resourceRef;
        public boolean omitTitles, contentOnly;
        public URL newResourceURL;
        public Name renderAs;
        public String defaultFormat;

        static Info fromElement(Element elem)
        {
            return new Info();
        }
    }

    public EditModuleDialog(Component parent, String title, boolean isStructure)
    {
    }

    public Info editModule(Info info, DocumentView view)
    {
        return null;
    }
}
