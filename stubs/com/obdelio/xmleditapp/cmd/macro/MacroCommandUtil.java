// Stand-in for the editor's macro variables: %D the document's URL, %W the temporary directory,
// %C the configuration's URL.
package com.obdelio.xmleditapp.cmd.macro;

import java.io.File;
import java.net.URL;

public final class MacroCommandUtil
{
    public static final String[] VAR_NAMES = {"%D", "%W", "%C"};

    private MacroCommandUtil()
    {
    }

    public static void setVariables(URL docURL, File tmpDir, URL configURL, String[] varValues)
    {
        varValues[0] = (docURL == null) ? "" : docURL.toExternalForm();
        varValues[1] = (tmpDir == null) ? "" : tmpDir.getPath();
        varValues[2] = (configURL == null) ? "" : configURL.toExternalForm();
    }

    /** s with each of varNames replaced by its value. */
    public static String substitute(String s, String[] varNames, String[] varValues)
    {
        for (int i = 0; i < varNames.length; ++i)
        {
            if (varValues[i] != null)
                s = s.replace(varNames[i], varValues[i]);
        }
        return s;
    }
}
