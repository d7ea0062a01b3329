// Stand-in for the maker's transclusion processor: replaces XInclude elements by what they point to.
package com.obdelio.transproc;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.DOMUtil;
import com.obdelio.domutil.LoaderImpl;
import com.obdelio.util.Console;
import com.obdelio.util.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Processor
{
    private static final String XINCLUDE = "http://www.w3.org/2001/XInclude";
    private static final String XML = "http://www.w3.org/XML/1998/namespace";

    private final ConsoleHelper console;

    public Processor(Console console)
    {
        this.console = (console instanceof ConsoleHelper) ? (ConsoleHelper) console
            : new ConsoleHelper(console);
    }

    public ConsoleHelper getConsole()
    {
        return console;
    }

    /** Replaces each XInclude element of doc; null when there is none, TRUE once done. */
    public Boolean process(Document doc)
        throws IOException
    {
        return transclude(doc) ? Boolean.TRUE : null;
    }

    /** Replaces the XInclude elements below node; whether there was one. */
    private boolean transclude(Node node)
        throws IOException
    {
        boolean found = false;
        Node child = node.getFirstChild();
        while (child != null)
        {
            Node next = child.getNextSibling();
            if (XINCLUDE.equals(child.getNamespaceURI()) && "include".equals(child.getLocalName()))
            {
                include((Element) child);
                found = true;
            }
            else if (child instanceof Element && transclude(child))
                found = true;
            child = next;
        }
        return found;
    }

    private void include(Element include)
        throws IOException
    {
        URL base = DOMUtil.getBaseURL(include);
        String href = include.getAttribute("href");
        URL url = (base == null) ? new URL(href) : new URL(base, href);
        Document doc = include.getOwnerDocument();
        Node replacement;

        if ("text".equals(include.getAttribute("parse")))
        {
            try (InputStream in = url.openStream())
            {
                replacement = doc.createTextNode(new String(in.readAllBytes(), "UTF-8"));
            }
        }
        else
        {
            String xpointer = DOMUtil.getNonEmptyAttribute(include, null, "xpointer");
            Document included;
            try (InputStream in = url.openStream())
            {
                included = new LoaderImpl(false, console).load(in, url);
            }
            Element target = (xpointer == null) ? included.getDocumentElement()
                : findId(included.getDocumentElement(), xpointer);
            if (target == null)
                throw new IOException(url + ": no element has xml:id \"" + xpointer + "\"");

            transclude(target);

            URL targetBase = DOMUtil.getBaseURL(target);
            Element copy = (Element) doc.importNode(target, true);
            if (base == null)
                copy.setAttributeNS(XML, "xml:base", targetBase.toExternalForm());
            else if (!targetBase.toExternalForm().equals(base.toExternalForm()))
                copy.setAttributeNS(XML, "xml:base", URLUtil.getRawRelativePath(targetBase, base));
            replacement = copy;
        }
        console.verbose(url + " included");
        include.getParentNode().replaceChild(replacement, include);
    }

    private static Element findId(Element elem, String id)
    {
        if (id.equals(elem.getAttributeNS(XML, "id")))
            return elem;
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            Element found = (child instanceof Element) ? findId((Element) child, id) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
