/*
 * Supplies auto-completion choices for format attributes by walking the whole document tree on
 * every request. It collects outputFormat values from every element and defaultFormat values from
 * structure elements only. Values are split on ';', trimmed, deduplicated through a HashSet and
 * sorted. createChoices wraps the resulting array in minimal or simple choices. allowAnyValue and
 * allowWhitespace tell the attribute editor that free text is accepted but whitespace is not.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.guiutil.AutoCompletion;
import com.obdelio.util.StringUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.cmd.attribute.SetAttribute;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * ChoiceFactory that provides auto-completion choices for the
 * @defaultFormat and @outputFormat attributes. Each time the factory is asked
 * to create a set of choices, it scans the document containing the
 * attribute and collects all possible choices.
 */
public final class FormatChoicesFactory
    implements SetAttribute.ChoicesFactory, Constants
{
    /**
     * true lets the user enter values that are not among the collected choices, such as a combined
     * list.
     */
    public boolean allowAnyValue()
    {
        // Do allow "foo;bar".

        return true;
    }

    public boolean allowWhitespace()
    {
        return false;
    }

    public AutoCompletion.Choices createChoices(Element elem,
                                                Name attName, boolean minimal)
    {
        Document document = elem.getDocument();

        // With no owning document there is nothing to scan, so null is returned instead of an
        // empty choice set.
        if (document == null) { // Single element actually
            return null;
        } else {
            String[] formats = collectFormats(document);

            if (minimal) {
                return new AutoCompletion.MinimalChoices(formats);
            } else {
                return new AutoCompletion.SimpleChoices(formats);
            }
        }
    }

    // Static -------------------------------------------------------------

    public static String[] collectFormats(Document document)
    {
        return collectFormats(document.getRootElement());
    }

    /**
     * For example, outputFormat=" html; pdf" on one element and defaultFormat="pdf" on a structure
     * produce the set {html, pdf}, returned sorted as [html, pdf]. An empty set gives a
     * zero-length array, and sorting is skipped when there are fewer than two values.
     */
    public static String[] collectFormats(Element rootElem)
    {
        HashSet<String> formatSet = new HashSet<String>();
        collectFormats(rootElem, formatSet);

        int nfound = formatSet.size();
        String[] formats = new String[nfound];
        formatSet.toArray(formats);

        if (nfound > 1) {
            Arrays.sort(formats);
        }

        return formats;
    }

    /**
     * A pre-order recursive walk over element children only, so recursion depth equals the element
     * nesting depth.
     */
    private static void collectFormats(Element elem, Set<String> formatSet)
    {
        doCollectFormats(elem, OUTPUTFORMAT_ATTR, formatSet);

        if (elem.getName() == STRUCTURE_ELEM) {
            doCollectFormats(elem, DEFAULTFORMAT_ATTR, formatSet);
        }

        for (Node child = elem.getFirstChild(); child != null;
             child = child.getNextSibling()) {
            if (child.getType() == Node.Type.ELEMENT) {
                collectFormats((Element) child, formatSet);
            }
        }
    }

    private static void doCollectFormats(Element elem, Name attName,
                                         Set<String> formatSet)
    {
        String s = elem.getAttribute(attName); // Raw to preserve ';'

        if (s != null) {
            // Pieces that are empty after trimming, such as those produced by ";;" or a trailing
            // ';', are dropped.
            String[] formats = StringUtil.split(s, ';');
            for (String format : formats) {
                if ((format = format.trim()).length() > 0) {
                    formatSet.add(format);
                }
            }
        }
    }
}
