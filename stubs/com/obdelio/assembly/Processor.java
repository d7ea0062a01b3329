// Stand-in for the maker's assembly processor: realizes a DocBook 5.1 assembly.
package com.obdelio.assembly;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.DOMUtil;
import com.obdelio.domutil.Loader;
import com.obdelio.domutil.LoaderImpl;
import com.obdelio.domutil.Resolver;
import com.obdelio.domutil.SaveDocument;
import com.obdelio.util.Console;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Processor
{
    private static final String DOCBOOK = "http://docbook.org/ns/docbook";
    private static final String XML = "http://www.w3.org/XML/1998/namespace";
    private static final List<String> TITLES = Arrays.asList("title", "titleabbrev", "subtitle");

    protected ConsoleHelper console;
    private Resolver resolver;
    private String processedStructId;
    private String outputFormat;
    private String[] profile;
    private boolean checkRealizedDocument;

    // The state of one process call.
    private Loader loader;
    private HashMap<String, Document> loaded;
    private HashMap<String, Element> resources;
    private String format;
    private Document realized;

    public Processor(Console console)
    {
        this.console = (console instanceof ConsoleHelper) ? (ConsoleHelper) console
            : new ConsoleHelper(console);
    }

    public void setResolver(Resolver resolver)
    {
        this.resolver = resolver;
    }

    protected Loader createDocumentLoader()
    {
        return new LoaderImpl(false, console);
    }

    /** Takes the options at the start of args; returns the index of the first argument left. */
    public int configure(String[] args)
        throws IllegalArgumentException
    {
        List<String> profileList = new ArrayList<String>();
        int i = 0;
        loop: for ( ; i < args.length; ++i)
        {
            switch (args[i])
            {
              case "-struct":
                  setProcessedStructId(value(args, ++i, "-struct"));
                  break;
              case "-format":
                  setOutputFormat(value(args, ++i, "-format"));
                  break;
              case "-check":
                  setCheckRealizedDocument(true);
                  break;
              case "-profile":
                  profileList.add(value(args, ++i, "-profile"));
                  profileList.add(value(args, ++i, "-profile"));
                  break;
              case "-v":
                  console.setVerbosity(Console.MessageType.INFO);
                  break;
              case "-vv":
                  console.setVerbosity(Console.MessageType.VERBOSE);
                  break;
              case "-vvv":
                  console.setVerbosity(Console.MessageType.DEBUG);
                  break;
              default:
                  break loop;
            }
        }
        if (!profileList.isEmpty())
            setProfile(profileList.toArray(new String[0]));
        return i;
    }

    private static String value(String[] args, int i, String option)
    {
        if (i >= args.length)
            throw new IllegalArgumentException("Option \"" + option + "\" lacks a value.");
        return args[i];
    }

    /** A null id keeps the one set before (realize sets the selected output after the options). */
    public void setProcessedStructId(String id)
    {
        if (id != null)
            processedStructId = id;
    }

    /** A null format keeps the one set before. */
    public void setOutputFormat(String format)
    {
        if (format != null)
            outputFormat = format;
    }

    public void setProfile(String[] namesAndValues)
    {
        profile = namesAndValues;
    }

    public void setCheckRealizedDocument(boolean check)
    {
        checkRealizedDocument = check;
    }

    /** The realized document, or null after reporting why on the console. */
    public Document process(URL assembly, URL output)
        throws IOException
    {
        loader = createDocumentLoader();
        if (resolver != null)
            loader.setEntityResolver(resolver.getEntityResolver());
        loaded = new HashMap<String, Document>();
        resources = new HashMap<String, Element>();
        try
        {
            Element structure = null;
            for (Element elem : elements(load(assembly).getDocumentElement()))
            {
                String id = elem.getAttributeNS(XML, "id");
                if (isDocBook(elem, "resource"))
                    resources.put(id, elem);
                else if (structure == null && isDocBook(elem, "structure") &&
                         (processedStructId == null || processedStructId.equals(id)))
                    structure = elem;
            }
            if (structure == null)
                throw new IOException((processedStructId == null) ? "The assembly has no structure."
                                      : "Unknown structure \"" + processedStructId + "\".");

            format = (outputFormat != null) ? outputFormat : attribute(structure, "defaultformat");
            console.verbose("Realizing structure \"" + structure.getAttributeNS(XML, "id") +
                            "\" for format \"" + format + "\"...");
            realized = DOMUtil.getDOMImplementation().createDocument(null, null, null);
            realize(structure, realized);
            Element root = realized.getDocumentElement();
            if (!root.hasAttribute("version"))
                root.setAttribute("version", "5.1");

            if (profile != null)
                applyProfile(root);
            return (checkRealizedDocument && !check(root)) ? null : realized;
        }
        catch (IOException e)
        {
            console.error(ThrowableUtil.reason(e));
            return null;
        }
        finally
        {
            loaded = null;
            resources = null;
            realized = null;
        }
    }

    /** Appends to parent what module (a structure or a module) gives, then its child modules. */
    private void realize(Element module, Node parent)
        throws IOException
    {
        String formats = attribute(module, "outputformat");
        if (format != null && formats != null && !contains(formats, format))
            return;

        String renderAs = attribute(module, "renderas");
        String ref = attribute(module, "resourceref");
        Node target;
        if (ref == null)
        {
            if (renderAs == null)
                throw new IOException(where(module) + "A module without resourceref lacks renderas.");
            target = parent.appendChild(realized.createElementNS(DOCBOOK, renderAs));
            for (Element child : children(module))
            {
                if (TITLES.contains(child.getLocalName()))
                    target.appendChild(realized.importNode(child, true));
            }
        }
        else
        {
            Element source = resource(module, ref);
            String base = DOMUtil.getBaseURL(source).toExternalForm();
            Element elem = (Element) realized.importNode(source, true);
            if (renderAs != null)
                elem = (Element) realized.renameNode(elem, DOCBOOK, renderAs);
            if ("true".equals(attribute(module, "omittitles")))
            {
                for (Element child : children(elem))
                {
                    if (TITLES.contains(child.getLocalName()))
                        elem.removeChild(child);
                }
            }

            if ("true".equals(attribute(module, "contentonly")))
            {
                for (Node child = elem.getFirstChild(); child != null; child = elem.getFirstChild())
                {
                    if (child instanceof Element)
                        ((Element) child).setAttributeNS(XML, "xml:base", base);
                    parent.appendChild(child);
                }
                target = parent;
            }
            else
            {
                elem.setAttributeNS(XML, "xml:base", base);
                target = parent.appendChild(elem);
            }
        }

        for (Element child : children(module))
        {
            if (isDocBook(child, "module"))
                realize(child, target);
        }
    }

    /** The element that the resource named ref designates: a document, or its #id element. */
    private Element resource(Element module, String ref)
        throws IOException
    {
        Element resource = resources.get(ref);
        if (resource == null)
            throw new IOException(where(module) + "Unknown resource \"" + ref + "\".");
        String href = attribute(resource, "href");
        if (href == null)
            throw new IOException(where(resource) + "Resource \"" + ref + "\" has no href.");

        URL url = new URL(DOMUtil.getBaseURL(resource), href);
        String mapped = (resolver == null) ? null : resolver.resolveURI(url.toExternalForm());
        if (mapped != null)
            url = new URL(mapped);
        String fragment = url.getRef();
        Element root = load(URLUtil.setRawFragment(url, null)).getDocumentElement();
        if (fragment == null)
            return root;

        for (Element elem : elements(root))
        {
            if (fragment.equals(elem.getAttributeNS(XML, "id")))
                return elem;
        }
        throw new IOException(where(resource) + "\"" + URLUtil.toLabel(url) +
                              "\": no element has xml:id \"" + fragment + "\".");
    }

    private Document load(URL url)
        throws IOException
    {
        Document doc = loaded.get(url.toExternalForm());
        if (doc == null)
        {
            console.verbose("Loading \"" + URLUtil.toLabel(url) + "\"...");
            try (InputStream in = url.openStream())
            {
                doc = loader.load(in, url);
            }
            loaded.put(url.toExternalForm(), doc);
        }
        return doc;
    }

    /** Removes each element whose profiling attribute lacks the profile's value. */
    private void applyProfile(Element root)
    {
        for (Element elem : elements(root))
        {
            for (int i = 0; i + 1 < profile.length && elem != root; i += 2)
            {
                if (elem.hasAttribute(profile[i]) && !contains(elem.getAttribute(profile[i]), profile[i + 1]))
                {
                    elem.getParentNode().removeChild(elem);
                    break;
                }
            }
        }
    }

    /** Reports each xml:id used twice and each linkend naming no xml:id; true when none. */
    private boolean check(Element root)
    {
        List<Element> all = elements(root);
        Set<String> ids = new HashSet<String>();
        boolean valid = true;
        for (Element elem : all)
        {
            String id = attribute(elem, XML, "id");
            if (id != null && !ids.add(id))
            {
                console.error(where(elem) + "Duplicate xml:id \"" + id + "\".");
                valid = false;
            }
        }
        for (Element elem : all)
        {
            String linkend = attribute(elem, "linkend");
            if (linkend != null && !ids.contains(linkend))
            {
                console.error(where(elem) + "linkend \"" + linkend + "\" names no xml:id.");
                valid = false;
            }
        }
        return valid;
    }

    public void saveRealizedDoc(Document doc, File file)
        throws IOException
    {
        SaveDocument.save(doc, file);
    }

    // ---

    private static boolean contains(String list, String value)
    {
        return Arrays.asList(list.trim().split("\\s*;\\s*")).contains(value);
    }

    private static boolean isDocBook(Element elem, String localName)
    {
        return DOCBOOK.equals(elem.getNamespaceURI()) && localName.equals(elem.getLocalName());
    }

    private static String attribute(Element elem, String localName)
    {
        return attribute(elem, null, localName);
    }

    private static String attribute(Element elem, String namespace, String localName)
    {
        return DOMUtil.getNonEmptyAttribute(elem, namespace, localName);
    }

    /** The location of elem followed by ": ", or "" when it has none. */
    private static String where(Element elem)
    {
        Object location = elem.getUserData("NODE_LOCATION");
        return (location == null) ? "" : location + ": ";
    }

    private static List<Element> children(Element parent)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
                list.add((Element) child);
        }
        return list;
    }

    /** root and its descendant elements, in document order. */
    private static List<Element> elements(Element root)
    {
        List<Element> list = new ArrayList<Element>();
        list.add(root);
        NodeList nodes = root.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < nodes.getLength(); ++i)
            list.add((Element) nodes.item(i));
        return list;
    }
}
