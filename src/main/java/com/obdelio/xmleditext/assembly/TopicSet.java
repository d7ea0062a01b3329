/*
 * Collects the URLs of the topics referenced by an assembly. update runs the assembly through an
 * AppProcessor, using any saved output selection and the profile from the opened document's
 * configuration, then walks the processed DOM and gathers each element's xml:base URL without its
 * fragment. memberURLSet and memberURLs are replaced together, and only when processing returns a
 * document; before the first successful update both are empty.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.domutil.ConsoleHelper2;
import com.obdelio.domutil.DOMUtil;
import com.obdelio.util.Console;
import com.obdelio.util.FileUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xmleditapp.cmd.validate.CheckDocThread;
import com.obdelio.xmleditapp.config.Configuration;
import com.obdelio.xmleditapp.docset.DocumentSetBase;
import com.obdelio.xmleditapp.kit.App;
import com.obdelio.xmleditapp.kit.OpenedDocument;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A TopicSet object represents the set of topics that appear in an
 * assembly.
 **/
public final class TopicSet extends DocumentSetBase
{
    ///////////////////////////////////////////////////////////////////////

    private final Document assembly;
    private final URL assemblyURL;
    private Set<URL> memberURLSet;
    /**
     * Array form of memberURLSet, rebuilt from it by update so both hold the same URLs.
     */
    private URL[] memberURLs;

    ///////////////////////////////////////////////////////////////////////

    /**
     * Constructs and returns a TopicSet.
     *
     * @param assembly the assembly for which to construct a TopicSet.
     **/
    TopicSet(Document assembly)
    {
        this.assembly = assembly;
        assemblyURL = assembly.getSourceURL();
        memberURLSet = new HashSet<URL> ();
        memberURLs = URLUtil.EMPTY_LIST;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public URL getSpecificationURL()
    {
        return assemblyURL;
    }

    /**
     * Returns the set of URLs of the topics that appear in this assembly.
     **/
    public Set<URL> getMemberURLSet()
    {
        return memberURLSet;
    }

    /**
     * Returns the URLs of the topics that appear in this assembly.
     **/
    public URL[] getMemberURLs()
    {
        return memberURLs;
    }

    /**
     * Updates the topic set, and returns true if the update succeeded.
     **/
    public boolean update(Console console)
    {
        // May be null, in which case doUpdate leaves the processor's struct id and output format
        // unset; otherwise index 0 is the struct id and index 1 the output format.
        String[] selectedOutput = SelectOutput.loadSelectedOutput(assemblyURL);
        String[] profile = getProfile(assembly);

        org.w3c.dom.Document assemblyDoc = null;
        // Any exception is reported on the console as an error and leaves assemblyDoc null, so
        // update returns false and the previous members stay in place.
        try {
            assemblyDoc = doUpdate(assemblyURL, selectedOutput, profile,
                                   console);
        } catch (Exception e) {
            console.showMessage(ThrowableUtil.reason(e),
                                Console.MessageType.ERROR);
        }

        if (assemblyDoc == null)
            return false;

        // A fresh set is built rather than clearing the old one, so a set returned earlier by
        // getMemberURLSet is not modified.
        memberURLSet = new HashSet<URL> ();
        addMemberURLs(assemblyDoc.getDocumentElement(), memberURLSet);
        // With an empty set, toArray returns the EMPTY_LIST array itself, since a zero-length
        // array already fits.
        memberURLs = memberURLSet.toArray(URLUtil.EMPTY_LIST);

        return true;
    }

    /**
     * Returns null when the assembly has no app, no opened document or no configuration; doUpdate
     * passes that null straight to setProfile.
     */
    private static String[] getProfile(Document assembly)
    {
        App app = App.getApp(assembly);
        if (app == null)
            return null;

        OpenedDocument openedDocument = app.getOpenedDocument(assembly);
        if (openedDocument == null)
            return null;

        Configuration configuration = openedDocument.getConfiguration();
        if (configuration == null)
            return null;

        return CheckAssembly.getProfile(assembly, configuration);
    }

    private static org.w3c.dom.Document
        doUpdate(URL assemblyURL, String[] selectedOutput, String[] profile,
                 Console console)
        throws IOException
    {
        ConsoleHelper2 helper = new ConsoleHelper2(console);
        helper.setVerbosity(Console.MessageType.INFO);

        AppProcessor processor = new AppProcessor(helper);
        if (selectedOutput != null) {
            processor.setProcessedStructId(selectedOutput[0]);
            processor.setOutputFormat(selectedOutput[1]);
        }
        processor.setProfile(profile);

        // The processed output is written to a temporary HTML file; only the DOM returned by
        // process is used to find members.
        File mainFile = CheckDocThread.getTmpFile(assemblyURL, "html");
        return processor.process(assemblyURL, FileUtil.fileToURL(mainFile));
    }

    /**
     * Walks the element tree depth first and adds one URL per element that has a non-empty
     * xml:base attribute.
     */
    private static void addMemberURLs(Element element, Set<URL> memberURLSet)
    {
        for (Node n = element.getFirstChild(); n != null;
             n = n.getNextSibling()) {
             if (n.getNodeType() == Node.ELEMENT_NODE) {
                 Element child = (Element) n;

                 String baseAttr = DOMUtil.getNonEmptyAttribute(child,
                                     "http://www.w3.org/XML/1998/namespace",
                                     "base");
                 if (baseAttr != null) {
                     URL url = null;
                     try {
                         url = URLUtil.createURL(baseAttr);
                     } catch (MalformedURLException ignored) {
                     }

                     // If the attribute cannot be made into a URL by itself, it is resolved
                     // against the parent's base URL; e.g., t.xml#s under a parent base of
                     // file:/a/b.xml gives file:/a/t.xml#s.
                     if (url == null) {
                         Node parent = child.getParentNode();
                         if (parent != null) {
                             URL parentURL = DOMUtil.getBaseURL(parent);
                             if (parentURL != null) {
                                 try {
                                     url = URLUtil.createURL(parentURL,
                                                             baseAttr);
                                 } catch (MalformedURLException ignored) {
                                 }
                             }
                         }
                     }

                     if (url != null) {
                         // Dropping the fragment makes references to different parts of one topic
                         // collapse into a single set entry, e.g., file:/a/t.xml#s becomes
                         // file:/a/t.xml.
                         if (url.getRef() != null) {
                             // strip fragment
                             url = URLUtil.setRawFragment(url, null);
                         }
                         memberURLSet.add(url);
                     }
                 }

                 // Recursion happens for every element child, whether or not it had xml:base, so
                 // nested topic references are found too.
                 addMemberURLs(child, memberURLSet);
             }
        }
    }
}
