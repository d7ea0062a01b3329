// Stand-in for the editor's XPath engine: only the forms //p:name, //p:name[@p:att] and //@p:name,
// over the whole document of the context node, in document order; anything else throws.
package com.obdelio.xml.xpath;

import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class XPathUtil
{
    private static final Pattern FORM = Pattern.compile(
        "//(@)?(?:([\\w.-]+):)?([\\w.-]+)(?:\\[@(?:([\\w.-]+):)?([\\w.-]+)\\])?");

    private XPathUtil()
    {
    }

    public static XNode[] evalAsNodeSet(String expr, Node context)
        throws EvalException
    {
        return evalAsNodeSet(expr, null, context, null);
    }

    public static XNode[] evalAsNodeSet(String expr, PrefixEntry[] prefixes, Node context,
                                        Map<String, Object> variables)
        throws EvalException
    {
        Matcher m = FORM.matcher(expr.trim());
        if (!m.matches() || (m.group(1) != null && m.group(5) != null))
            throw new EvalException("unsupported XPath expression: " + expr);

        boolean attribute = (m.group(1) != null);
        Name name = Name.get(namespace(m.group(2), prefixes), m.group(3));
        Name required = (m.group(5) == null) ? null
            : Name.get(namespace(m.group(4), prefixes), m.group(5));

        Element root = (context instanceof Element) ? (Element) context : null;
        if (root == null || context.getDocument() != null)
            root = context.getDocument().getRootElement();
        while (root.getParentElement() != null)
            root = root.getParentElement();

        ArrayList<XNode> found = new ArrayList<XNode>();
        collect(root, attribute, name, required, found);
        return found.toArray(new XNode[0]);
    }

    private static Namespace namespace(String prefix, PrefixEntry[] prefixes)
        throws EvalException
    {
        if (prefix == null)
            return Namespace.NONE;
        if ("xml".equals(prefix))
            return Namespace.XML;
        if (prefixes != null)
        {
            for (PrefixEntry entry : prefixes)
            {
                if (entry.prefix.equals(prefix))
                    return entry.namespace;
            }
        }
        throw new EvalException("undeclared prefix: " + prefix);
    }

    private static void collect(Element elem, boolean attribute, Name name, Name required,
                                ArrayList<XNode> found)
    {
        if (attribute)
        {
            for (Iterator<Attribute> it = elem.getAttributes(); it.hasNext(); )
            {
                Attribute att = it.next();
                if (att.name == name)
                    found.add(att);
            }
        }
        else if (elem.getName() == name && (required == null || elem.hasAttribute(required)))
        {
            found.add(elem);
        }

        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
                collect((Element) child, attribute, name, required, found);
        }
    }
}
