// Stand-in for the editor's comment node.
package com.obdelio.xml.doc;

public final class Comment extends Node
{
    private final String text;

    public Comment(String text)
    {
        this.text = text;
    }

    public Type getType()
    {
        return Type.COMMENT;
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
