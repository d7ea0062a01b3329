// Stand-in for the editor's binding of a prefix to a namespace ("" for the default namespace).
package com.obdelio.xml.name;

public final class PrefixEntry
{
    public final String prefix;
    public final Namespace namespace;

    public PrefixEntry(String prefix, Namespace namespace)
    {
        this.prefix = prefix;
        this.namespace = namespace;
    }
}
