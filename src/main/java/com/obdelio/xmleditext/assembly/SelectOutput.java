/*
 * Editor command that lets the user choose a structure id and an output for the document being
 * edited, and remembers that choice per document URL in the preferences. prepare enables the
 * command only for documents with a source URL. doExecute loads the remembered choice, shows an
 * OutputSelector, stores the result, and resets the masterDocumentControl table when the document
 * set's specification URL is this document's URL. The preference is a flat string list of triples
 * (URL, structId, output), with "-" standing for null, most recent first.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.util.ArrayUtil;
import com.obdelio.util.Preferences;
import com.obdelio.util.StringUtil;
import com.obdelio.util.URLUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.docset.DocumentSet;

import java.net.MalformedURLException;
import java.net.URL;

public final class SelectOutput extends RecordableCommand
{
    public boolean prepare(
        DocumentView docv, String parameter, int startOffset, int endOffset)
    {
        Document doc = docv.getDocument();
        // A source URL is required because it is the key under which the choice is stored.
        return (doc != null && doc.getSourceURL() != null);
    }

    protected Object doExecute(
        DocumentView docv, String parameter, int startOffset, int endOffset)
    {
        Document doc = docv.getDocument();
        URL specificationURL = doc.getSourceURL();

        // selectedOutput is {structId, output}; either may be null.
        String[] selectedOutput = loadSelectedOutput(specificationURL);

        selectedOutput = new OutputSelector(docv.getPanel()).selectOutput(selectedOutput, doc);
        // A null result from the selector means the dialog was cancelled; nothing is stored and
        // the command fails.
        if(selectedOutput == null)
            return EXECUTION_FAILED;

        storeSelectedOutput(specificationURL, selectedOutput);

        DocumentSet docSet = (DocumentSet)doc.getProperty(
            com.obdelio.xmleditapp.docset.Constants.DOCUMENT_SET_PROPERTY);

        // Reset the masterDocumentControl table if possible.

        if(docSet != null &&
            docSet.getSpecificationURL().equals(specificationURL))
        {
            docv.executeCommand(
                "masterDocumentControl", "reset", startOffset, endOffset);
        }

        return null;
    }

    public static String[] loadSelectedOutput(URL specificationURL)
    {
        // Without a stored entry, both the structure id and the output are null.
        String[] selectedOutput = new String[] {null, null};

        Preferences prefs = Preferences.getPreferences();
        String[] selectedOutputs = prefs.getStrings(
            "assembly.selectedOutputs", null);

        if(selectedOutputs != null)
        {
            int index = indexOf(selectedOutputs, specificationURL);

            if(index >= 0)
            {
                // index points at the URL string, so index + 1 is the structId and index + 2 is
                // the output. Blank or "-" maps back to null.
                String structId = selectedOutputs[index + 1].trim();

                if(structId.length() == 0 || "-".equals(structId))
                    structId = null;

                String output = selectedOutputs[index + 2].trim();

                if(output.length() == 0 || "-".equals(output))
                    output = null;

                selectedOutput = new String[] {structId, output};
            }
        }

        return selectedOutput;
    }

    private static int indexOf(String[] strs, URL url)
    {
        // Only complete triples are scanned; for example, a length of 8 gives count 6 and the two
        // trailing strings are ignored. Stored URLs that cannot be parsed are skipped.
        final int count = (strs.length/3)*3;

        for(int i=0; i<count; i += 3)
        {
            try
            {
                URL storedURL = URLUtil.createURL(strs[i]);

                if(storedURL.equals(url))
                    return i;
            }
            catch(MalformedURLException e) // ignored
            {
            }
        }

        return -1;
    }

    // Stores the structure and output selected for a document. Managed as
    // a LRU list where the most recently used entry comes first.

    public static void storeSelectedOutput(URL specificationURL, String[] selectedOutput)
    {
        Preferences prefs = Preferences.getPreferences();

        String[] selectedOutputs = prefs.getStrings(
            "assembly.selectedOutputs", StringUtil.EMPTY_LIST);
        // selectedOutputs: uriRef1, structId1, output1, uriRef2, ...

        int index = indexOf(selectedOutputs, specificationURL);

        // The list kept before inserting the new triple is capped at 57 strings (19 triples), so
        // at most 60 strings (20 triples) are stored.
        final int maxSize = 57; // 19 entries

        if(index >= 0)
        {
            // Remove the specificationURL entry.

            selectedOutputs = (String[]) ArrayUtil.removeAt(
                selectedOutputs, index, 3);
        }

        // When both values are null, the old entry is removed and not re-added, which forgets the
        // document.
        if(selectedOutput[0] != null || selectedOutput[1] != null)
        {
            if(selectedOutputs.length > maxSize)
            {
                // Remove the least recently used entries.

                int entryCount = selectedOutputs.length - maxSize;

                // Trims from the end, where the least recently used triples are.
                selectedOutputs = (String[]) ArrayUtil.removeAt(
                    selectedOutputs, selectedOutputs.length - entryCount,
                    entryCount);
            }

            String structId = "-";
            if(selectedOutput[0] != null)
            {
                structId = selectedOutput[0].trim();
                if(structId.length() == 0)
                    structId = "-";
            }

            String output = "-";
            if(selectedOutput[1] != null)
            {
                output = selectedOutput[1].trim();
                if(output.length() == 0)
                    output = "-";
            }

            // Inserted at index 0, so this document becomes the most recently used entry.
            selectedOutputs = (String[]) ArrayUtil.insert(
                selectedOutputs, 0, new String[]{
                    specificationURL.toExternalForm(), structId, output});
        }

        // An empty list removes the preference key rather than storing an empty value.
        if(selectedOutputs.length == 0)
            prefs.remove("assembly.selectedOutputs");
        else
            prefs.putStrings("assembly.selectedOutputs", selectedOutputs);
    }
}
