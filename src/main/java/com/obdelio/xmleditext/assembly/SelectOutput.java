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
        // The source URL is the key under which the selection is stored, so the command requires
        // one.
        return (doc != null && doc.getSourceURL() != null);
    }

    protected Object doExecute(
        DocumentView docv, String parameter, int startOffset, int endOffset)
    {
        Document doc = docv.getDocument();
        URL specificationURL = doc.getSourceURL();

        // array is {processor, output}; either may be null.
        String[] array = loadSelectedOutput(specificationURL);

        array = new OutputSelector(docv.getPanel()).selectOutput(array, doc);
        // A null result ends the command without storing anything.
        if(array == null)
            return EXECUTION_FAILED;

        storeSelectedOutput(specificationURL, array);

        DocumentSet docSet = (DocumentSet)doc.getProperty(
            com.obdelio.xmleditapp.docset.Constants.DOCUMENT_SET_PROPERTY);

        // Reset the masterDocumentControl table if possible.

        if(docSet != null &&
            docSet.getSpecificationURL().equals(specificationURL))
        {
            // The reset happens only when this document is the specification of its document set.
            docv.executeCommand(
                "masterDocumentControl", "reset", startOffset, endOffset);
        }

        return null;
    }

    public static String[] loadSelectedOutput(URL specificationURL)
    {
        // Both values default to null when no entry exists for the URL.
        String[] array = new String[] {null, null};

        Preferences prefs = Preferences.getPreferences();
        String[] selectedOutputs = prefs.getStrings(
            "assembly.selectedOutputs", null);

        if(selectedOutputs != null)
        {
            int index = indexOf(selectedOutputs, specificationURL);

            if(index >= 0)
            {
                // A blank value or "-" reads as null, matching storeSelectedOutput, which writes
                // "-" for null.
                String processor = selectedOutputs[index + 1].trim();

                if(processor.length() == 0 || "-".equals(processor))
                    processor = null;

                String output = selectedOutputs[index + 2].trim();

                if(output.length() == 0 || "-".equals(output))
                    output = null;

                array = new String[] {processor, output};
            }
        }

        return array;
    }

    private static int indexOf(String[] strs, URL url)
    {
        // The count is rounded down to whole triples, so an incomplete trailing triple is ignored;
        // for example, 7 strings give 6.
        final int count = (strs.length/3)*3;

        for(int i=0; i<count; i += 3)
        {
            try
            {
                // Stored entries whose URL cannot be parsed are skipped.
                URL tmp = URLUtil.createURL(strs[i]);

                if(tmp.equals(url))
                    return i;
            }
            catch(MalformedURLException e) // ignored
            {
            }
        }

        return -1;
    }

    // Stores the processor and output selected for a document. Managed as
    // a LRU list where the most recently used entry comes first.

    public static void storeSelectedOutput(URL specificationURL, String[] array)
    {
        Preferences prefs = Preferences.getPreferences();

        String[] selectedOutputs = prefs.getStrings(
            "assembly.selectedOutputs", StringUtil.EMPTY_LIST);
        // selectedOutputs: uriRef1, processor1, output1, uriRef2, ...

        int index = indexOf(selectedOutputs, specificationURL);

        // 57 strings = 19 entries of 3 strings each.
        final int maxSize = 57; // 19 entries

        if(index >= 0)
        {
            // Remove the specificationURL entry.

            selectedOutputs = (String[]) ArrayUtil.removeAt(
                selectedOutputs, index, 3);
        }

        // When both values are null, the entry is only removed and not re-added.
        if(array[0] != null || array[1] != null)
        {
            // The list is trimmed before the insert, so it ends with at most 57 + 3 = 60 strings,
            // which is 20 entries.
            if(selectedOutputs.length > maxSize)
            {
                // Remove the least recently used entries.

                int entryCount = selectedOutputs.length - maxSize;

                selectedOutputs = (String[]) ArrayUtil.removeAt(
                    selectedOutputs, selectedOutputs.length - entryCount,
                    entryCount);
            }

            String processor = "-";
            if(array[0] != null)
            {
                processor = array[0].trim();
                if(processor.length() == 0)
                    processor = "-";
            }

            String output = "-";
            if(array[1] != null)
            {
                output = array[1].trim();
                if(output.length() == 0)
                    output = "-";
            }

            selectedOutputs = (String[]) ArrayUtil.insert(
                selectedOutputs, 0, new String[]{
                    specificationURL.toExternalForm(), processor, output});
        }

        // An empty list removes the preference key instead of storing an empty value.
        if(selectedOutputs.length == 0)
            prefs.remove("assembly.selectedOutputs");
        else
            prefs.putStrings("assembly.selectedOutputs", selectedOutputs);
    }
}
