/*
 * Copies or converts the external files referenced by DocBook imagedata, textdata, audiodata and
 * videodata elements and by SVG image elements into a directory next to the output file, then
 * rewrites the referencing attribute to the new relative path. process(Document, ...) must be
 * called first because it sets the per-run state: the resource path and directory, the allowed
 * image extensions and the URL-to-path map. The recursive element walk and processResource read
 * that state. An image whose extension is not allowed is converted with the first converter a
 * toolkit offers for an allowed extension; any other file is copied. Afterwards every xml:base
 * attribute is removed from the tree.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.DOMUtil;
import com.obdelio.util.FileUtil;
import com.obdelio.util.ObjectUtil;
import com.obdelio.util.StringList;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URIComponent;
import com.obdelio.util.URLUtil;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xmledit.imagetoolkit.ImageConverter;
import com.obdelio.xmledit.imagetoolkit.ImageToolkit;
import com.obdelio.xmledit.imagetoolkit.ImageToolkits;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Retrieve and normalize the images and other external resources
 * referenced by a master document. An external resource can be a
 * simple text file, an audio or a video file, an image file or a whole
 * XML document (like an SVG image).
 * <p>
 * Image conversion depends on the image toolkits available at run time.
 */
final class ResourceProcessor
{
    /**
     * Receives the info messages for each copy or conversion and the warnings for invalid or
     * unprocessable references.
     */
    public final ConsoleHelper console;

    public ResourceProcessor(ConsoleHelper console)
    {
        this.console = console;
    }

    public void process(
        Document doc, String dirname, String[] imageExtensions, File outFile)
        throws IOException
    {
        resourcePath = dirname;
        // A null array lets images keep any extension; see checkExtension.
        this.imageExtensions = imageExtensions;

        // dirname is taken relative to the output file's parent directory. It is canonicalized and
        // created if missing, and an existing directory is reused.
        resourceDir = new File(outFile.getParentFile(), dirname);
        resourceDir = resourceDir.getCanonicalFile();

        if(!resourceDir.isDirectory())
            FileUtil.checkedMkdirs(resourceDir);

        // The map is recreated on each run, so paths from a previous document are never reused.
        urlToPath = new HashMap<URL, String>();

        Element root = doc.getDocumentElement();
        process(root);

        // Remove all @xml:base attributes.

        removeXMLBase(root);
    }

    private void process(Element elem)
        throws IOException
    {
        String ns = elem.getNamespaceURI();
        String name = elem.getLocalName();

        // i advances by 6 because RESOURCE_SPEC_COUNT is the total number of strings (5 rows of 6
        // columns = 30), not the row count. Only the first matching row is applied, after which
        // the loop breaks.
        for(int i=0; i < RESOURCE_SPEC_COUNT; i += 6)
        {
            // A row matches when the local name equals column 2 and the namespace URI equals
            // column 1. For example, an SVG image element matches the row at i = 6.
            if(!name.equals(RESOURCE_SPECS[i + 2]) ||
                !ObjectUtil.equals(ns, RESOURCE_SPECS[i + 1]))
                continue;

            // Here: got an element to process.

            ns = RESOURCE_SPECS[i + 3];
            name = RESOURCE_SPECS[i + 4];

            // Columns 3 and 4 name the attribute that holds the path. A null result means there is
            // nothing to process for this element.
            String sourcePath = DOMUtil.getNonEmptyAttribute(elem, ns, name);

            if(sourcePath != null)
            {
                URL sourceURL = null;
                try
                {
                    sourceURL = XMLCatalogs.resolveURI(sourcePath, null);
                }
                catch(MalformedURLException e)
                {
                }

                if(sourceURL == null)
                {
                    try
                    {
                        // The path is resolved against the element's base URL as returned by
                        // DOMUtil.getBaseURL.
                        sourceURL = URLUtil.createURL(
                            DOMUtil.getBaseURL(elem), sourcePath);
                    }
                    catch(MalformedURLException e)
                    {
                    }

                    // name switches to the qualified name (for example xlink:href). That name is
                    // used both in the warning and in setAttributeNS, so the rewritten attribute
                    // keeps its prefix.
                    name = RESOURCE_SPECS[i + 5];

                    if(sourceURL == null)
                    {
                        console.warning(elem, Msg.msg(
                            "invalidAttribute", sourcePath, name));
                    }
                    else
                    {
                        String targetPath = processResource(
                            elem, sourceURL, RESOURCE_SPECS[i]);

                        if(targetPath == null)
                        {
                            console.warning(elem, Msg.msg(
                                "cannotProcessResource",
                                URLUtil.toLabel(sourceURL)));
                        }
                        else
                        {
                            // The attribute is rewritten only when the path changed. A text
                            // resource gets its absolute URL here.
                            if(!targetPath.equals(sourcePath))
                                elem.setAttributeNS(ns, name, targetPath);
                        }
                    }
                }
            }

            break;
        }

        // Children are visited whether or not this element matched, so resource elements are found
        // at any depth.
        for(Node subnode=elem.getFirstChild();
            subnode!=null; subnode=subnode.getNextSibling())
        {
            if(subnode.getNodeType() != Node.ELEMENT_NODE)
                continue;

            process((Element)subnode);
        }
    }

    /**
     * @param resource defines the kind of the resource.
     *
     * @return the new path of the resource (its URL for a text resource)
     * or null if the resource has no base name.
     */
    private String processResource(Element elem, URL src, String resource)
        throws IOException
    {
        // Text resources are not copied; the resolved absolute URL is returned and stored in the
        // attribute.
        if("text".equals(resource))
            return src.toExternalForm();

        // Keyed by source URL, so a file referenced several times is written once and every
        // reference gets the same path.
        String dst = urlToPath.get(src);
        if(dst != null)
            return dst;

        // A null return makes the caller warn with cannotProcessResource.
        String srcBaseName = URLUtil.getBaseName(src);
        if(srcBaseName == null)
            return null;

        File dstFile = null;

        // Different URLs can have the same basename. So, try joinBaseName(i)
        // for i=0, 1, ...

        String baseName = FileUtil.setExtension(srcBaseName, null);
        String extension = FileUtil.getExtension(srcBaseName);
        // This call must come before the name loop because it may replace the extension, for
        // example svg becoming png. It also sets imageConverter, which is read below.
        extension = checkExtension(extension, resource);

        // With baseName logo and extension png, the candidates are logo.png, logo-2.png,
        // logo-3.png and so on, and the first name that is not an existing file is taken. Files
        // left by an earlier run in the same directory therefore also push the suffix up.
        for(int i=0; i<1000; ++i)
        {
            String fileName = joinBaseName(baseName, i, extension);
            dst = joinPath(resourcePath, fileName);
            dstFile = new File(resourceDir, fileName);

            if(!dstFile.isFile())
                break;
        }

        if(imageConverter == null)
            copyResource(src, dstFile, console);
        else
            convertImage(imageConverter, src, dstFile, console);

        // Turns the file path into a URI path, for example res\logo.png becomes res/logo.png on
        // Windows.
        if(File.separatorChar != '/' && dst.indexOf(File.separatorChar) >= 0)
            dst = dst.replace(File.separatorChar, '/');

        dst = URIComponent.quoteFullPath(dst);

        urlToPath.put(src, dst);
        return dst;
    }

    /**
     * The directory name as given by the caller, used to build the relative paths written into
     * attributes; null means the bare file name.
     */
    private String resourcePath;
    private String[] imageExtensions;

    // We write all resource files below resourceDir.

    private File resourceDir;

    /**
     * Maps resource URLs to their new paths.
     */
    private HashMap<URL, String> urlToPath;

    /**
     * Refers only to the resource currently being processed. null means the file is copied
     * unchanged.
     */
    private ImageConverter imageConverter;

    /**
     * Only image resources are checked, and only when an allowed-extension list exists. An
     * extension already in the list (compared case-insensitively, so PNG matches png) is kept as
     * it is.
     */
    private String checkExtension(String extension, String resource)
        throws IOException
    {
        // Reset so that a converter chosen for an earlier resource is never applied to this one.
        this.imageConverter = null;

        if("image".equals(resource) && imageExtensions != null &&
            !StringList.containsIgnoreCase(imageExtensions, extension))
        {
            String origExtension = extension;

            final ImageToolkit[] toolkits = ImageToolkits.getAll();

            // The dummy files only carry extensions so that toolkits can tell whether they
            // convert, for example, x.svg to y.png. They are not read or written.
            final File dummySrc = new File("x." + extension);

            // Find an ImageConverter capable of converting to one of the
            // allowed extensions.

            final int extCount = imageExtensions.length;

            // Allowed extensions are tried in list order, and for each one every toolkit in turn.
            // The first converter found decides the target extension.
            for(int i=0; i<extCount; ++i)
            {
                String ext = imageExtensions[i];
                File dummyDst = new File("y." + ext);

                for(ImageToolkit toolkit : toolkits)
                {
                    ImageConverter converter =
                        toolkit.getImageConverter(dummySrc, dummyDst);

                    if(converter != null)
                    {
                        this.imageConverter = converter;
                        return ext;
                    }
                }
            }

            // If no converter exists, the original extension is kept and the file will be copied
            // unconverted.
            return origExtension;
        }
        else
            return extension;
    }

    /**
     * i = 0 gives logo.png and i = 1 gives logo-2.png. A null extension produces no dot.
     */
    private static String joinBaseName(String baseName, int i, String extension)
    {
        StringBuilder buf = new StringBuilder(baseName);
        if(i > 0)
            buf.append('-').append(Integer.toString(1 + i));
        if(extension != null)
            buf.append('.').append(extension);

        return buf.toString();
    }

    /**
     * A separator is added only if dirname does not already end with one; a null dirname returns
     * filename alone.
     */
    private static String joinPath(String dirname, String filename)
    {
        if(dirname != null)
        {
            StringBuilder buf = new StringBuilder(dirname);
            if(!dirname.endsWith(File.separator)) // OK even on Windows
                buf.append(File.separatorChar);
            buf.append(filename);

            return buf.toString();
        }
        else
            return filename;
    }

    private static void copyResource(
        URL srcURL, File dstFile, ConsoleHelper console)
        throws IOException
    {
        console.info(Msg.msg(
            "copyingResource", URLUtil.toLabel(srcURL), dstFile));

        FileUtil.copyFile(srcURL, dstFile);
    }

    private static void convertImage(ImageConverter converter,
        URL srcImageURL, File dstImageFile, ConsoleHelper console)
        throws IOException
    {
        console.info(Msg.msg(
            "convertingImage", URLUtil.toLabel(srcImageURL), dstImageFile));

        // The converter works on a local file. A URL that is not a file is first downloaded to a
        // temporary file in the destination directory with the same extension, and that file is
        // deleted in the finally block.
        File srcImageFile = URLUtil.urlToFile(srcImageURL);
        boolean removeTemp = false;

        try
        {
            if(srcImageFile == null)
            {
                String ext = URLUtil.getExtension(srcImageURL);
                srcImageFile = File.createTempFile(
                    "__RP", "." + ext, dstImageFile.getParentFile());
                removeTemp = true;

                FileUtil.copyFile(srcImageURL, srcImageFile);
            }

            converter.convertImage(srcImageFile, dstImageFile,
                StringList.EMPTY_LIST, console);
        }
        catch(Exception e)
        {
            // Any failure, including one from the download, is rethrown as an IOException naming
            // the source, the destination and the reason.
            throw new IOException(Msg.msg(
                "cannotConvertImage", URLUtil.toLabel(srcImageURL),
                dstImageFile, ThrowableUtil.reason(e)));
        }
        finally
        {
            if(removeTemp && srcImageFile != null)
                srcImageFile.delete();
        }
    }

//--------------------------------------------------------------------------

/**
 * Columns = {resource,
 *  element namespace, element localName,
 *  attribute namespace, attribute localName, attribute QName}
 */
private static final String RESOURCE_SPECS[] = {
    "image", Namespace.DOCBOOK.uri, "imagedata", null,      "fileref", "fileref",
    "image", Namespace.SVG.uri,     "image",     Namespace.XLINK.uri, "href", "xlink:href",
    "text",  Namespace.DOCBOOK.uri, "textdata",  null,      "fileref", "fileref",
    "audio", Namespace.DOCBOOK.uri, "audiodata", null,      "fileref", "fileref",
    "video", Namespace.DOCBOOK.uri, "videodata", null,      "fileref", "fileref"
};

/**
 * Holds 30, the length of the flat table, which is why the loop in process steps by 6.
 */
private static final int RESOURCE_SPEC_COUNT = RESOURCE_SPECS.length;

/**
 * Removes xml:base from this element and, recursively, from every descendant element.
 */
private static void removeXMLBase(Element elem)
{
    elem.removeAttributeNS("http://www.w3.org/XML/1998/namespace", "base");

    for(Node subNode=elem.getFirstChild();
        subNode!=null; subNode=subNode.getNextSibling())
    {
        if(subNode.getNodeType() != Node.ELEMENT_NODE)
            continue;

        removeXMLBase((Element)subNode);
    }
}

}
