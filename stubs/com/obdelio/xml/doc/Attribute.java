// Stand-in for the editor's attribute.
package com.obdelio.xml.doc;

import com.obdelio.xml.name.Name;

public final class Attribute implements XNode
{
    public final Name name;
    public final String value;
    public final Element element;

    public Attribute(Name name, String value, Element element)
    {
        this.name = name;
        this.value = value;
        this.element = element;
    }

    public String data()
    {
        return value;
    }
}
