// Stand-in for the editor's styled view factory: the style sheet that style functions run under.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.stylesheet.StyleSheet;

public final class StyledViewFactory
{
    private final StyleSheet styleSheet;

    public StyledViewFactory(StyleSheet styleSheet)
    {
        this.styleSheet = styleSheet;
    }

    public StyleSheet getStyleSheet()
    {
        return styleSheet;
    }

    /**
     * Declares that styles depend on the child elements {namespace}localName. No view is
     * restyled here, so this does nothing.
     */
    public void addDependency(Namespace namespace, String localName, Name attribute, String value)
    {
    }
}
