// Stand-in for the editor's CSS style sheet: here, only its @namespace prefixes.
package com.obdelio.xmledit.stylesheet;

import com.obdelio.xml.name.PrefixEntry;

public final class StyleSheet
{
    public final PrefixEntry[] namespacePrefixes;

    public StyleSheet(PrefixEntry... namespacePrefixes)
    {
        this.namespacePrefixes = namespacePrefixes;
    }
}
