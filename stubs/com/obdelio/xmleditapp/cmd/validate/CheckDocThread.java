// Stand-in for the editor's check thread base, and its temporary files.
package com.obdelio.xmleditapp.cmd.validate;

import com.obdelio.util.FileUtil;
import com.obdelio.util.URLUtil;

import java.io.File;
import java.net.URL;

public abstract class CheckDocThread extends Thread
{
    protected final URL docURL;
    protected final CheckDocDialog dialog;

    public CheckDocThread(String name, URL docURL, CheckDocDialog dialog)
    {
        super(name);
        this.docURL = docURL;
        this.dialog = dialog;
    }

    /** The directory of temporary files, created when needed. */
    public static File getTmpDir()
    {
        File dir = new File(System.getProperty("java.io.tmpdir"), "xmledit-" + System.getProperty("user.name"));
        dir.mkdirs();
        return dir;
    }

    /** A temporary file named after the document, with extension. */
    public static File getTmpFile(URL docURL, String extension)
    {
        String name = URLUtil.getBaseName(docURL);
        return new File(getTmpDir(), FileUtil.setExtension((name == null) ? "doc" : name, extension));
    }
}
