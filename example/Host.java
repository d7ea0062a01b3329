// The example host: does the editor's part, and no more, for the plug-in's public classes.
// Routes (DOC is an XML file; ELEMENT_POINTER is like /1/3/2, counting element children from 1):
//   invoke CLASS.METHOD DOC ARGS...      a process command's invoke item, run in DOC's directory
//   command CLASS DOC [ELEMENT_POINTER [PARAMETER...]] [-param NAME=VALUE]...
//                                        selects the element, runs the command, saves DOC if changed
//   docset DOC                           the document set that the TopicSetFactory makes of DOC
//   choices DOC ELEMENT_POINTER ATTRIBUTE  the FormatChoicesFactory's choices for the attribute
//   style DOC FUNCTION [NAMES...]        the StyleSheetExtension's FUNCTION over each element
//   resourceuri DOC ATTRIBUTE            ResourceInfo.getResourceURI of each such attribute
import com.obdelio.guiutil.AutoCompletion;
import com.obdelio.util.Console;
import com.obdelio.util.FileUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.load.LoadDocument;
import com.obdelio.xml.load.LoadError;
import com.obdelio.xml.load.LoadErrorImpl;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;
import com.obdelio.xml.save.DocumentWriter;
import com.obdelio.xml.xpath.NodeIterator;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleSheet;
import com.obdelio.xmledit.stylesheet.StyleValue;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.cmd.process.ProcessCommand;
import com.obdelio.xmleditapp.cmd.process.TransformItem;
import com.obdelio.xmleditapp.config.CommandInfo;
import com.obdelio.xmleditapp.config.Configuration;
import com.obdelio.xmleditapp.docset.DocumentSet;
import com.obdelio.xmleditapp.kit.App;
import com.obdelio.xmleditext.assembly.FormatChoicesFactory;
import com.obdelio.xmleditext.assembly.ResourceInfo;
import com.obdelio.xmleditext.assembly.StyleSheetExtension;
import com.obdelio.xmleditext.assembly.TopicSetFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * Every route first loads DOC and opens it in an App view, under a configuration holding one
 * process command. It then dispatches on the route word and writes what it finds to standard
 * output. Exit status 2 marks a usage error, and status 1 marks a document that failed to load or
 * an invoked method that threw.
 */
public final class Host
{
    /** The console of the editor: each message on standard output. */
    static final Console CONSOLE = (message, type) -> System.out.println(type + ": " + message);

    public static void main(String[] args)
        throws Exception
    {
        // Two arguments are the fewest any route takes: the route word and, for docset, the
        // document.
        if (args.length < 2)
        {
            System.err.println("usage: Host invoke|command|docset|choices|style|resourceuri DOC ... (see Host.java)");
            System.exit(2);
        }

        // -param NAME=VALUE options become the parameters of the configuration's transform.
        List<String> rest = new ArrayList<String>();
        List<String> params = new ArrayList<String>();
        for (int i = 0; i < args.length; ++i)
        {
            // A -param is taken out only when the route is command and a value follows it. For any
            // other route, or as the last argument, it stays in rest as an ordinary word.
            if ("-param".equals(args[i]) && i + 1 < args.length && "command".equals(args[0]))
            {
                // The split is at the first '=' only, so -param a=b=c gives name a and value b=c,
                // and -param a gives an empty value.
                String[] pair = args[++i].split("=", 2);
                // params holds names and values alternately, and is handed as one flat array to
                // the TransformItem below.
                params.addAll(Arrays.asList(pair[0], (pair.length > 1) ? pair[1] : ""));
            }
            else
                rest.add(args[i]);
        }

        // Index 0 is never taken out as a -param, because the check above requires args[0] to be
        // command, so rest[0] is always the route.
        String route = rest.get(0);
        boolean invoke = "invoke".equals(route) || "command".equals(route);
        // invoke and command put CLASS.METHOD or CLASS before DOC, so DOC is rest[2] there and
        // rest[1] elsewhere. The path is made absolute so that getParentFile in invoke yields a
        // directory even for a bare file name.
        File docFile = new File(rest.get(invoke ? 2 : 1)).getAbsoluteFile();
        // open has already printed why loading failed.
        Document doc = open(docFile);
        if (doc == null)
            System.exit(1);

        // One CommandInfo, stored under the key command, wraps a ProcessCommand whose single
        // TransformItem carries the -param pairs.
        Configuration config = new Configuration(null);
        config.put("command", new CommandInfo(new CommandInfo.Entry(new ProcessCommand(
            new TransformItem(params.toArray(new String[0]))))));
        // The view ties doc to this configuration; afterwards only the command route uses it.
        DocumentView view = new App().open(doc, config);

        switch (route)
        {
          case "invoke":
              // The words after DOC go to the method unchanged, as its args array.
              invoke(rest.get(1), rest.subList(3, rest.size()).toArray(new String[0]), docFile, doc);
              break;
          case "command":
              // rest is passed whole: command reads the element pointer at rest[3] and parameter
              // words from rest[4] on.
              command(rest.get(1), rest, view, docFile);
              break;
          case "docset":
              DocumentSet docSet = documentSet(doc);
              if (docSet == null)
                  System.out.println("no document set");
              else
              {
                  System.out.println("specification: " + docSet.getSpecificationURL());
                  URL[] members = docSet.getMemberURLs();
                  // Sorting by external form makes the printed order independent of the order in
                  // which the set returns its members.
                  Arrays.sort(members, (u1, u2) -> u1.toExternalForm().compareTo(u2.toExternalForm()));
                  for (URL member : members)
                      System.out.println("member: " + member);
              }
              break;
          case "choices":
              // The attribute is named with no namespace, and the element is found by its pointer,
              // so a bad pointer throws before any choice is printed.
              AutoCompletion.Choices choices = new FormatChoicesFactory().createChoices(
                  elementAt(doc, rest.get(2)), Name.get(Namespace.NONE, rest.get(3)), false);
              for (String choice : choices.choices)
                  System.out.println(choice);
              break;
          case "style":
              style(doc, rest.get(2), rest.subList(3, rest.size()));
              break;
          case "resourceuri":
              Name attName = Name.get(Namespace.NONE, rest.get(2));
              // Elements are visited in document order. Each one carrying the attribute prints its
              // pointer, its raw value and the URI that ResourceInfo resolves from an iterator
              // over that one attribute node.
              for (Element elem : elements(doc.getRootElement(), new ArrayList<Element>()))
              {
                  if (elem.hasAttribute(attName))
                      System.out.println(pointer(elem) + " " + attName + "=" + elem.getAttribute(attName) + ": \"" +
                          ResourceInfo.getResourceURI(new NodeIterator(attribute(elem, attName))) + "\"");
              }
              break;
          // An unknown route is reported only after DOC has loaded, since loading happens before
          // the switch.
          default:
              System.err.println("unknown route: " + route);
              System.exit(2);
        }
    }

    /** Loads file as the editor opens a document, or returns null after printing why. */
    static Document open(File file)
    {
        // The loader fills both lists, but only the errors are printed here.
        ArrayList<LoadError> errors = new ArrayList<LoadError>();
        ArrayList<LoadError> warnings = new ArrayList<LoadError>();
        try (InputStream in = new FileInputStream(file))
        {
            InputSource input = new InputSource(in);
            // The system id gives the parser the file's URL, against which relative references in
            // the document resolve.
            input.setSystemId(FileUtil.fileToURL(file).toExternalForm());
            Document doc = LoadDocument.load(input, 0, CONSOLE, errors, warnings);
            for (LoadError error : errors)
                CONSOLE.showMessage(LoadErrorImpl.format(error, false), Console.MessageType.ERROR);
            // The document is returned even after errors were printed; null comes back only when
            // loading threw.
            return doc;
        }
        catch (Exception e)
        {
            CONSOLE.showMessage(file + ": " + e.getMessage(), Console.MessageType.ERROR);
            return null;
        }
    }

    /** Runs a process command's invoke item: CLASS.METHOD(args, base directory, console, document). */
    static void invoke(String classAndMethod, String[] args, File docFile, Document doc)
        throws Exception
    {
        // The method name follows the last dot, so a.b.C.run splits into class a.b.C and method
        // run.
        int dot = classAndMethod.lastIndexOf('.');
        // getMethod finds only a public method with exactly this parameter list, and invoking it
        // with a null target requires it to be static.
        Method method = Class.forName(classAndMethod.substring(0, dot)).getMethod(
            classAndMethod.substring(dot + 1), String[].class, File.class, Console.class, Document.class);
        try
        {
            // The base directory passed is the one holding DOC.
            method.invoke(null, args, docFile.getParentFile(), CONSOLE, doc);
            System.out.println("done");
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown by the method arrives wrapped, and its cause's message is
            // printed.
            System.out.println("failed: " + e.getCause().getMessage());
            System.exit(1);
        }
    }

    /** Selects the element at the pointer, runs the command if it applies, saves the document if changed. */
    static void command(String className, List<String> rest, DocumentView view, File docFile)
        throws Exception
    {
        Document doc = view.getDocument();
        // documentSet is called for its effect of storing the set on the document, so the command
        // finds it there; the returned set is not used.
        if (isAssembly(doc))
            documentSet(doc); // The editor's master document.
        // With no pointer, SELECTED keeps whatever the view already had.
        if (rest.size() > 3)
            view.getMarkManager().set("SELECTED", elementAt(doc, rest.get(3)));
        // Parameter words are joined with single spaces, so "a b" given as one word or as two
        // gives the same parameter; with no words, null is passed.
        String parameter = (rest.size() > 4) ? String.join(" ", rest.subList(4, rest.size())) : null;

        RecordableCommand command =
            (RecordableCommand) Class.forName(className).getDeclaredConstructor().newInstance();
        // execute runs only after prepare returns true, and both get the same view, parameter and
        // trailing zeros.
        if (!command.prepare(view, parameter, 0, 0))
        {
            System.out.println("command not applicable here");
            return;
        }
        Object result = command.execute(view, parameter, 0, 0);
        System.out.println((result == RecordableCommand.EXECUTION_FAILED) ? "command did nothing" : "command done");
        // Only a modified document is written, and it goes back to the file it was loaded from.
        if (doc.isModified())
        {
            DocumentWriter.save(doc, docFile);
            System.out.println("saved " + docFile);
        }
    }

    static boolean isAssembly(Document doc)
    {
        // Names are compared by reference, as everywhere in this file where a Name is matched.
        return doc.getRootElement().getName() == Name.get(Namespace.DOCBOOK, "assembly");
    }

    /** The document set of a master document, kept in its DOCUMENT_SET_PROPERTY. */
    static DocumentSet documentSet(Document doc)
    {
        // Each call creates a new set. Whatever the factory returns, null included, is both stored
        // and returned, and the docset route prints "no document set" for null.
        DocumentSet docSet = new TopicSetFactory().createDocumentSet(doc, CONSOLE);
        doc.putProperty(com.obdelio.xmleditapp.docset.Constants.DOCUMENT_SET_PROPERTY, docSet);
        return docSet;
    }

    /** Prints FUNCTION(names, element, factory) of the style sheet extension for each element. */
    static void style(Document doc, String function, List<String> names)
        throws Exception
    {
        // The style sheet declares only the db and xlink prefixes; the factory built on it is
        // passed to each extension call.
        StyledViewFactory factory = new StyledViewFactory(new StyleSheet(
            new PrefixEntry("db", Namespace.DOCBOOK), new PrefixEntry("xlink", Namespace.XLINK)));
        StyleSheetExtension extension = new StyleSheetExtension(new String[0], factory);
        // FUNCTION must be a public method with exactly this signature, otherwise getMethod throws
        // NoSuchMethodException.
        Method method = StyleSheetExtension.class.getMethod(function, StyleValue[].class, Node.class,
                                                            StyledViewFactory.class);
        // Each NAME becomes an identifier StyleValue, in the order given.
        StyleValue[] nameValues = new StyleValue[names.size()];
        for (int i = 0; i < nameValues.length; ++i)
            nameValues[i] = StyleValue.createIdentifier(names.get(i));

        for (Element elem : elements(doc.getRootElement(), new ArrayList<Element>()))
        {
            Object value = method.invoke(extension, nameValues, elem, factory);
            // Null results and results with empty text are skipped, so only elements for which the
            // function yields something are printed.
            if (value != null && value.toString().length() > 0)
                System.out.println(pointer(elem) + " " + elem.getName().localPart + ": " + value);
        }
    }

    /**
     * Returns the attribute node compared by reference on its name, or null when elem has none.
     * The resourceuri route checks hasAttribute first, so it never gets null.
     */
    static com.obdelio.xml.doc.Attribute attribute(Element elem, Name name)
    {
        for (var it = elem.getAttributes(); it.hasNext(); )
        {
            com.obdelio.xml.doc.Attribute att = it.next();
            if (att.name == name)
                return att;
        }
        return null;
    }

    /** The elements of the tree of elem, in document order. */
    static List<Element> elements(Element elem, List<Element> list)
    {
        // Pre-order recursion: the element itself, then the subtree of each element child,
        // skipping text and other nodes. The given list is filled and returned, so callers pass a
        // fresh one.
        list.add(elem);
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
                elements((Element) child, list);
        }
        return list;
    }

    /** The element that a pointer such as /1/3/2 designates. */
    static Element elementAt(Document doc, String pointer)
    {
        // substring(1) drops the leading slash, so /1/3/2 gives steps 1, 3 and 2. The first step
        // is never read, since any value there means the root.
        String[] steps = pointer.substring(1).split("/");
        Element elem = doc.getRootElement();
        for (int i = 1; i < steps.length; ++i)
        {
            // index counts down over element children only: for step 3, the third element child
            // brings it to 0 and stops the loop, and text between elements is not counted.
            int index = Integer.parseInt(steps[i]);
            Node child = elem.getFirstChild();
            for (; child != null; child = child.getNextSibling())
            {
                if (child instanceof Element && --index == 0)
                    break;
            }
            // Running off the end means the parent has fewer element children than the step asks
            // for. A step of 0 or less never reaches 0 by decrement, so it ends here too.
            if (child == null)
                throw new IllegalArgumentException("no element at " + pointer);
            elem = (Element) child;
        }
        return elem;
    }

    /**
     * Inverse of elementAt: counts the element siblings before elem, starting from 1, and appends
     * that count to the parent's pointer. The root is /1, and the second element child of the
     * root's third element child gives /1/3/2.
     */
    static String pointer(Element elem)
    {
        Element parent = elem.getParentElement();
        if (parent == null)
            return "/1";
        int index = 1;
        for (Node child = parent.getFirstChild(); child != elem; child = child.getNextSibling())
        {
            if (child instanceof Element)
                ++index;
        }
        return pointer(parent) + "/" + index;
    }
}
