// Stand-in for the editor's CSS style values: lists, functions, strings and identifiers.
package com.obdelio.xmledit.stylesheet;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;

public final class StyleValue
{
    private enum Type { LIST, FUNCTION, STRING, IDENTIFIER }

    private final Type type;
    /** A string's or identifier's text, a function's name. */
    private final String text;
    /** The items of a list, the arguments of a function. */
    public StyleValue[] list;

    private StyleValue(Type type, String text, StyleValue[] list)
    {
        this.type = type;
        this.text = text;
        this.list = list;
    }

    public static StyleValue createList(StyleValue[] items)
    {
        return new StyleValue(Type.LIST, null, items);
    }

    public static StyleValue createFunction(String name, StyleValue[] args)
    {
        return new StyleValue(Type.FUNCTION, name, args);
    }

    public static StyleValue createString(String s)
    {
        return new StyleValue(Type.STRING, s, null);
    }

    public static StyleValue createIdentifier(String s)
    {
        return new StyleValue(Type.IDENTIFIER, s, null);
    }

    /**
     * The name that this string or identifier gives, "prefix|local" (or "prefix:local") with a
     * prefix of the style sheet or "xml"; null when it gives none.
     */
    public Name nameValue(Element elem, StyleSheet styleSheet)
    {
        if (type != Type.STRING && type != Type.IDENTIFIER)
            return null;
        int sep = Math.max(text.indexOf('|'), text.indexOf(':'));
        if (sep < 0)
            return Name.get(Namespace.NONE, text);

        String prefix = text.substring(0, sep);
        String localPart = text.substring(sep + 1);
        if ("xml".equals(prefix))
            return Name.get(Namespace.XML, localPart);
        for (PrefixEntry entry : styleSheet.namespacePrefixes)
        {
            if (entry.prefix.equals(prefix))
                return Name.get(entry.namespace, localPart);
        }
        return null;
    }

    /** This value in CSS syntax. */
    public String toString()
    {
        switch (type)
        {
          case STRING:
              return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
          case IDENTIFIER:
              return text;
          default:
              StringBuilder buf = new StringBuilder();
              if (type == Type.FUNCTION)
                  buf.append(text).append('(');
              for (int i = 0; i < list.length; ++i)
                  buf.append((i == 0) ? "" : (type == Type.FUNCTION) ? ", " : " ").append(list[i]);
              return (type == Type.FUNCTION) ? buf.append(')').toString() : buf.toString();
        }
    }
}
