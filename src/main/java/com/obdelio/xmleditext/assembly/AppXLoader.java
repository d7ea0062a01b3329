/*
 * Parses an XML document with LoadDocument into the application's own document model, reports load
 * errors and warnings on the console, then rebuilds the document as a W3C DOM. load does the
 * parsing and logging. toW3CDOMDocument creates the DOM document with its doctype and root
 * element, and toW3CDOM recursively copies attributes and child nodes. An element with a known
 * source URL and line/column receives a NodeLocation under the user-data key NODE_LOCATION. That
 * NodeLocation includes an element pointer when LoaderImpl's static adding-element-pointer flag is
 * on. elementPointer reads the parent's NODE_LOCATION, so each parent must be converted before its
 * children.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.DOMUtil;
import com.obdelio.domutil.Loader;
import com.obdelio.domutil.LoaderImpl;
import com.obdelio.domutil.NodeLocation;
import com.obdelio.util.Console;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Comment;
import com.obdelio.xml.doc.DocumentTypeDeclaration;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.load.DocumentLoader;
import com.obdelio.xml.load.LoadDocument;
import com.obdelio.xml.load.LoadError;
import com.obdelio.xml.load.LoadErrorImpl;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.save.DocumentWriter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
   A Loader that delegates to LoadDocument.
*/
final class AppXLoader implements Loader
{
    public final ConsoleHelper console;

    private EntityResolver entityResolver;

    public AppXLoader(ConsoleHelper console)
    {
        this.console = console;
    }

    public void setConsole(Console console)
    {
    }

    public ConsoleHelper getConsole()
    {
        return console;
    }

    public void setEntityResolver(EntityResolver entityResolver)
    {
        this.entityResolver = entityResolver;
    }

    public EntityResolver getEntityResolver()
    {
        return entityResolver;
    }

    public Document load(InputStream in, URL documentURL)
        throws IOException
    {
        // The stream is buffered, and the system id is set so that relative references in the
        // document resolve against its URL.
        BufferedInputStream din = new BufferedInputStream(in, 65535);
        InputSource input = new InputSource(din);
        
        if (documentURL != null)
            input.setSystemId(documentURL.toExternalForm());

        ArrayList<LoadError> errors = new ArrayList<LoadError>();
        ArrayList<LoadError> warnings = new ArrayList<LoadError>();

        int options = 3;

        com.obdelio.xml.doc.Document doc;

        try {
            // Problems that do not stop the parse are collected into errors and warnings. Only SAX
            // exceptions end the load, and they are rethrown as IOException with the original
            // exception as cause.
            doc = LoadDocument.load(input, options, console, errors, warnings);
        }
        catch (SAXParseException e)
        {
            throw new IOException(DocumentLoader.format(e), e);
        }
        catch (SAXException e)
        {
            throw new IOException(ThrowableUtil.reason(e), e);
        }

        // Errors and warnings are reported but do not stop the load. The formatter's second
        // argument is false for errors and true for warnings.
        for (LoadError error: errors)
        {
            console.error(LoadErrorImpl.format(error, false));
        }
        
        for (LoadError warning: warnings)
        {
            console.warning(LoadErrorImpl.format(warning, true));
        }

        // Runs on the loaded document before conversion, so any attributes it adds are copied into
        // the DOM like any others.
        DocumentWriter.addXMLBase(doc, true);
        return toW3CDOMDocument(doc, LoaderImpl.isAddingElementPointer());
    }

    // ------------------------------------------------------------------
    // Conversion of a document loaded by LoadDocument into its W3C DOM
    // counterpart.
    // ------------------------------------------------------------------

    private static final Document toW3CDOMDocument(
        com.obdelio.xml.doc.Document doc, boolean addElementPointer)
    {
        DOMImplementation domImpl = DOMUtil.getDOMImplementation();

        // Document type.

        DocumentTypeDeclaration docTypeDecl = doc.getDocumentTypeDeclaration();
        Element rootElem = doc.getRootElement();

        DocumentType docType = null;

        // A DOM doctype is created only when the source declared one; otherwise createDocument
        // receives null.
        if (docTypeDecl != null)
        {
            docType = domImpl.createDocumentType(docTypeDecl.rootElementName, 
                                                 docTypeDecl.publicId, 
                                                 docTypeDecl.systemId);
        }

        // Document.

        org.w3c.dom.Document w3cDoc = 
            domImpl.createDocument(nsURI(rootElem), qName(rootElem), docType);

        // Prepopulate w3cDoc with doc contents.

        toW3CDOM(w3cDoc, rootElem, w3cDoc.getDocumentElement(), addElementPointer);

        // Document URL.

        URL docURL = doc.getSourceURL();

        if (docURL != null)
            w3cDoc.setDocumentURI(docURL.toExternalForm());

        return w3cDoc;
    }

    private static final void toW3CDOM(org.w3c.dom.Document w3cDoc,
                                       Element xmlElem, org.w3c.dom.Element w3cElem,
                                       boolean addElementPointer)
    {
        URL elemURL = xmlElem.getSourceURL();
        int[] lineColumn = 
            (int[]) xmlElem.getProperty(
                com.obdelio.xml.doc.Constants.LINE_COLUMN_PROPERTY);
            
        if (elemURL != null && lineColumn != null)
        {
            String elementPointer = null;

            if (addElementPointer)
                elementPointer = elementPointer(xmlElem, w3cElem);
                
            // Stored before the children are visited, because elementPointer reads this
            // NODE_LOCATION when it computes each child's pointer.
            w3cElem.setUserData("NODE_LOCATION", 
                                new NodeLocation(elemURL.toExternalForm(),
                                                 lineColumn[0],
                                                 lineColumn[1],
                                                 elementPointer),
                                DOMUtil.COPY_USER_DATA);
        }

        Iterator<Attribute> attributes = xmlElem.getAttributes();

        while (attributes.hasNext())
        {
            Attribute xmlAtt = attributes.next();

            String nsURI = nsURI(xmlAtt.name, xmlElem);
            String qName = qName(xmlAtt.name, xmlElem);
            String value = xmlAtt.value;

            // An attribute with no namespace is passed a null URI, which is how setAttributeNS
            // denotes no namespace.
            w3cElem.setAttributeNS(nsURI, qName, value);
        }

        for (Node xmlNode = xmlElem.getFirstChild();
             xmlNode != null;
             xmlNode = xmlNode.getNextSibling())
        {
            // Text, comments, processing instructions and elements are copied in document order;
            // every other node type is dropped.
            switch (xmlNode.getType())
            {
              case TEXT:
              {
                  String value = ((Text) xmlNode).getText();
                  w3cElem.appendChild(w3cDoc.createTextNode(value));
                  break;
              }
              case COMMENT:
              {
                  String value = ((Comment) xmlNode).getText();
                  w3cElem.appendChild(w3cDoc.createComment(value));
                  break;
              }
              case PROCESSING_INSTRUCTION:
              {
                  ProcessingInstruction pi = 
                      (ProcessingInstruction) xmlNode;
                  String target = pi.getTarget();
                  String text = pi.getText();

                  w3cElem.appendChild(w3cDoc.createProcessingInstruction(target, 
                                                                      text));
                  break;
              }
              case ELEMENT:
              {
                  Element xmlChild = (Element) xmlNode;
                  org.w3c.dom.Element w3cChild =
                      w3cDoc.createElementNS(nsURI(xmlChild), qName(xmlChild));

                  // The child is appended before the recursion so that DOMUtil.getParentElement
                  // can find this element when the child's pointer is computed.
                  w3cElem.appendChild(w3cChild);
                  toW3CDOM(w3cDoc, xmlChild, w3cChild, addElementPointer);

                  break;
              }
              default:
                  break;
            }
        }
    }

    /**
     * Builds a path of 1-based element indexes starting with "/1" for the root. For example, the
     * second element child of the root's third element child gets "/1/3/2". Returns null when the
     * parent has no stored pointer, such as a parent that lacked a source URL or line/column data,
     * and that null then carries down to every descendant.
     */
    private static String elementPointer(Element xmlElem,
                                         org.w3c.dom.Element w3cElem)
    {
        Element xmlParent = xmlElem.getParentElement();

        if (xmlParent == null)
        {
            // The root element always has "/1" as its element pointer.
            return "/1";
        }

        String parentElementPointer = null;

        org.w3c.dom.Element w3cParent = DOMUtil.getParentElement(w3cElem);

        if (w3cParent != null)
        {
            NodeLocation nodeLocation = 
                (NodeLocation) w3cParent.getUserData("NODE_LOCATION");

            if (nodeLocation != null) 
                parentElementPointer = nodeLocation.elementPointer;
        }

        if (parentElementPointer == null)
            return null;

        // Compute the 1-based index of the element among its element
        // siblings.

        int index = 1;

        Node xmlChild = xmlParent.getFirstChild();

        // Only element siblings are counted, so text, comments or processing instructions between
        // elements do not shift the index.
        for ( ; xmlChild != null; xmlChild = xmlChild.getNextSibling())
        {
            if (xmlChild.getType() == Node.Type.ELEMENT)
            {
                if (xmlChild == xmlElem)
                    break;

                ++index;
            }
        }

        StringBuilder buf = new StringBuilder();
        buf.append(parentElementPointer);
        buf.append('/');
        buf.append(Integer.toString(index));

        return buf.toString();
    }

    // ---

    private static final String nsURI(Element elem)
    {
        Namespace xmlNS = elem.getNamespace();
        // Namespace.NONE maps to null, the DOM's value for no namespace.
        return (xmlNS == Namespace.NONE) ? null : xmlNS.uri;
    }

    private static final String qName(Element elem)
    {
        // Element names are formatted with false and the element itself as context; attribute
        // names use true and their owning element.
        return elem.getName().format(false, elem);
    }

    // ---

    private static final String nsURI(Name attName, Element parent)
    {
        Namespace xmlNS = attName.namespace;
        return (xmlNS == Namespace.NONE) ? null : xmlNS.uri;
    }

    private static final String qName(Name attName, Element parent)
    {
        return attName.format(true, parent);
    }
}
