/*
 * Finds DocBook resource elements in an assembled document and packages each one's xml:id, trimmed
 * href, resolved URL and element into a ResourceInfo. A resource can be found by an id read from
 * an attribute of a source element (findReferenced, then find), by its resolved URL, or all at
 * once (getAll). getTitle takes a filled info, loads the document at its URL through
 * DocumentCache, and adds the element name and title text. In every lookup an id or href that is
 * null, blank or the literal "???" counts as absent. XPath, URL and loading errors are swallowed
 * and reported as null, false or an empty result.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.util.URIComponent;
import com.obdelio.util.URLUtil;
import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.load.DocumentCache;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xml.xpath.EvalException;
import com.obdelio.xml.xpath.NodeIterator;
import com.obdelio.xml.xpath.XPathUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities regarding resource elements.
 */
public final class ResourceInfo implements Constants
{
    /**
     * The public fields are written by find or parseResource only after every check has passed;
     * documentName and documentTitle stay null until getTitle succeeds.
     */
    public String id;
    public String href;
    public URL url;

    /**
     * The element that carries the matching xml:id and the href.
     */
    public Element resource;

    /**
     * Name of the loaded document's root, or of the element named by the URL fragment, whose title
     * was read.
     */
    public Name documentName;
    public String documentTitle;

    /**
     * Find the resource referenced by an attribute of named name of
     * (source document) element elem.
     *
     * @return the referenced resource or null if not found.
     */
    public static ResourceInfo findReferenced(Element elem, Name name)
    {
        // The fresh info is returned only when the lookup succeeds, so callers receive either a
        // filled object or null.
        ResourceInfo info = new ResourceInfo();

        if(findReferenced(elem, name, info))
            return info;

        return null;
    }

    /**
     * Find the resource referenced by an attribute of named name of
     * (source document) element elem.
     *
     * @return true if found.
     */
    public static boolean findReferenced(
        Element elem, Name name, ResourceInfo info)
    {
        // The attribute's value is used as the xml:id of a resource element in the element's own
        // document.
        String id = elem.getAttribute(name);

        if(id != null)
        {
            id = id.trim();

            if(id.length() != 0 && !"???".equals(id))
            {
                Document srcDoc = elem.getDocument();

                // An element that is not attached to a document cannot be looked up, so the method
                // returns false.
                if(srcDoc != null)
                    return find(id, srcDoc, info);
            }
        }

        return false;
    }

    /**
     * Find the resource with identifier id in the assembled document
     * doc.
     *
     * @return the found resource or null if no such resource could be found.
     */
    public static ResourceInfo find(String id, Document doc)
    {
        ResourceInfo info = new ResourceInfo();

        if(find(id, doc, info))
            return info;

        return null;
    }

    /**
     * Find the resource with identifier id in the assembled document
     * doc.
     *
     * @return true if found.
     */
    public static boolean find(String id, Document doc, ResourceInfo info)
    {
        if(id != null)
        {
            id = id.trim();

            if(id.length() != 0 && !"???".equals(id))
            {
                Element root = doc.getRootElement();

                // The search stops at the first element carrying this xml:id. If that element is
                // not a resource, the lookup fails instead of searching further.
                Element res = findElementById(root, id);
                if(res != null && res.getName() == RESOURCE_ELEM)
                {
                    String href = res.getAttribute(HREF_ATTR);
                    if(href != null)
                    {
                        href = href.trim();

                        if(href.length() != 0 && !"???".equals(href))
                        {
                            URL url = null;
                            try
                            {
                                // The href is resolved with XMLCatalogs.resolveURI against the
                                // resource element's base URL. A MalformedURLException leaves url
                                // null, so the method returns false.
                                url = XMLCatalogs.resolveURI(
                                    href, res.getBaseURL());
                            }
                            catch(MalformedURLException e)
                            {
                            }

                            if(url == null)
                                return false;

                            // No field of info is touched until resolution has succeeded.
                            info.resource = res;
                            info.id = id;
                            info.href = href;
                            info.url = url;

                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Depth-first preorder search that checks the element itself and then each child subtree in
     * order, skipping non-element children. The first match in document order is returned.
     */
    private static Element findElementById(Element elem, String id)
    {
        if(id.equals(elem.getAttribute(Name.XML_ID)))
            return elem;

        for(Node subnode=elem.getFirstChild();
            subnode!=null; subnode=subnode.getNextSibling())
        {
            if(subnode.getType() != Node.Type.ELEMENT)
                continue;

            Element res = findElementById((Element)subnode, id);
            if(res != null)
                return res;
        }

        return null;
    }

    /**
     * Loads the DocBook document referenced by info.url and sets
     * info.documentName and info.documentTitle.
     *
     * @return true on success.
     */
    public static boolean getTitle(ResourceInfo info)
    {
        if(info.url == null)
            return false;

        // For a URL such as book.xml#ch1, the fragment is stripped to load book.xml, and ch1 is
        // then looked up by xml:id inside it.
        String fragmentId = URLUtil.getFragment(info.url);

        URL docURL = info.url;
        if(fragmentId != null)
            docURL = URLUtil.setFragment(info.url, null);

        Document doc = null;
        try
        {
            // An IOException is ignored and leaves doc null, so getTitle returns false.
            doc = DocumentCache.getCache().get(docURL);
        }
        catch(IOException e)
        {
        }

        if(doc == null)
            return false;

        Element root = doc.getRootElement();

        // Only documents whose root is in the DocBook namespace are accepted.
        if(root.getNamespace() != Namespace.DOCBOOK)
            return false;

        Element elem = root;

        if(fragmentId != null)
        {
            elem = findElementById(root, fragmentId);
            if(elem == null)
                return false;
        }

        // The title is the first title element in document order at or below elem. It does not
        // have to be a direct child of elem.
        Element title = findElementByName(elem, TITLE_ELEM);
        if(title == null)
            return false;

        String titleText = title.getAllText(true /* add space */);
        if(titleText == null)
            return false;

        // If fragmentId == null then elem == root.
        info.documentName = elem.getName();
        info.documentTitle = titleText;

        return true;
    }

    /**
     * Same preorder walk as findElementById, but matching on the element name.
     */
    private static Element findElementByName(Element elem, Name name)
    {
        if(elem.getName() == name)
            return elem;

        for(Node subnode=elem.getFirstChild();
            subnode!=null; subnode=subnode.getNextSibling())
        {
            if(subnode.getType() != Node.Type.ELEMENT)
                continue;

            Element res = findElementByName((Element)subnode, name);
            if(res != null)
                return res;
        }

        return null;
    }

//--------------------------------------------------------------------------

    public static ResourceInfo find(URL href, Document doc)
    {
        // Scans every db:resource that has an href, in document order, and returns the first whose
        // resolved URL equals the given URL. Resources without a usable xml:id are skipped because
        // parseResource rejects them.
        XNode[] nodes = null;
        try
        {
            nodes = XPathUtil.evalAsNodeSet(
                "//db:resource[@href]", DOCBOOK_PREFIXES, doc, null);
        }
        catch(Exception e) // Ignored
        {
        }

        if(nodes != null)
        {
            for(XNode n : nodes)
            {
                ResourceInfo info = parseResource((Element)n);
                // parseResource never returns an info with a null url, so equals can be called
                // directly.
                if(info != null && info.url.equals(href))
                    return info;
            }
        }

        return null;
    }

    /**
     * Applies the same id and href checks as find, but takes the id from this element's own
     * xml:id. It returns a new info or null.
     */
    private static ResourceInfo parseResource(Element res)
    {
        String id = res.getAttribute(Name.XML_ID);
        if(id != null)
        {
            id = id.trim();

            if(id.length() != 0 && !"???".equals(id))
            {
                String href = res.getAttribute(HREF_ATTR);
                if(href != null)
                {
                    href = href.trim();

                    if(href.length() != 0 && !"???".equals(href))
                    {
                        URL url = null;
                        try
                        {
                            url = XMLCatalogs.resolveURI(
                                href, res.getBaseURL());
                        }
                        catch(MalformedURLException e)
                        {
                        }

                        if(url == null)
                            return null;

                        ResourceInfo info = new ResourceInfo();

                        info.resource = res;
                        info.id = id;
                        info.href = href;
                        info.url = url;

                        return info;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the accepted resources in document order. If XPath evaluation fails, the result is
     * an empty array rather than null.
     */
    public static ResourceInfo[] getAll(Document doc)
    {
        XNode[] nodes = null;
        try
        {
            nodes = XPathUtil.evalAsNodeSet(
                "//db:resource[@href]", DOCBOOK_PREFIXES, doc, null);
        }
        catch(Exception e) // Ignored
        {
        }

        List<ResourceInfo> list = new ArrayList<ResourceInfo>();

        if(nodes != null)
        {
            for(XNode n : nodes)
            {
                ResourceInfo info = parseResource((Element)n);
                if(info != null)
                    list.add(info);
            }
        }

        ResourceInfo[] array = new ResourceInfo[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Derives an xml:id from the URL's base name without its extension; for example
     * .../img/logo.png gives "logo" after XMLText.checkId. If "logo" is already used as an xml:id
     * in doc, the candidates logo-2, logo-3 and so on are tried in turn, and the first unused one
     * is returned.
     */
    public static String createId(URL href, Document doc)
    {
        // "id" is used when the URL has no base name.
        String base = "id";
        {
            String name = URLUtil.getBaseName(href);
            if(name != null)
            {
                name = URIComponent.setRawExtension(name, null);
                base = XMLText.checkId(name);
            }
        }

        XNode[] nodes = null;
        try
        {
            // The set collects data() of every xml:id attribute in the document. If evaluation
            // fails, base is returned without a uniqueness check.
            nodes = XPathUtil.evalAsNodeSet("//@xml:id", doc);
        }
        catch(Exception e) // Ignored
        {
        }

        if(nodes != null)
        {
            Set<Object> allValues = new HashSet<Object>();

            for(XNode n : nodes)
                allValues.add(n.data());

            if(allValues.contains(base)) // Make it unique.
            {
                StringBuilder buf = new StringBuilder(base);

                // Suffixes start at 2, so the first alternative is base-2. The loop covers i from
                // 0 to 99, which gives suffixes 2 to 101.
                final int idStart = 2;
                buf.append('-');
                int baseLen = buf.length();

                for(int i=0; i<100; ++i)
                {
                    buf.setLength(baseLen);

                    buf.append(Integer.toString(i + idStart));
                    String id = buf.toString();

                    if(!allValues.contains(id))
                    {
                        base = id;
                        break;
                    }
                }
            }
        }

        return base;
    }

    /**
     * Only the first node of the iterator is read. The method returns the resolved URL of the
     * resource referenced by that attribute, "" when the attribute references no resolvable
     * resource, and null when there is no node or the node is not an attribute.
     */
    public static String getResourceURI(NodeIterator it)
    {
        XNode node = null;
        try
        {
            // An EvalException is treated like an empty iterator.
            node = it.next();
        }
        catch(EvalException e) // Ignored
        {
        }

        if(node != null && node instanceof Attribute)
        {
            // Resolve the resource referenced by this attribute.

            Attribute attr = (Attribute)node;

            ResourceInfo info = new ResourceInfo();
            if(findReferenced(attr.element, attr.name, info))
                return info.url.toExternalForm();
            else
                return "";
        }

        // No node or not an attribute: not handled.

        return null;
    }
}
