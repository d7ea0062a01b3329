// Stand-in for the editor's text node.
package com.obdelio.xml.doc;

public final class Text extends Node
{
    private final String text;

    public Text(String text)
    {
        this.text = text;
    }

    public Type getType()
    {
        return Type.TEXT;
    }

    public String getText()
    {
        return text;
    }

    public String data()
    {
        return text;
    }
}
