/*
 * Prepares the document check for assemblies. Before a check, it looks up a profile of attribute
 * name-value pairs in the active configuration's process commands and lets the user confirm, edit
 * or decline it. It then stores the profile, together with the document's selected structure and
 * output format, in a State. createCheckDocState creates that State and initCheckDocState fills
 * it; CheckAssemblyDialog later reads it to start a CheckAssemblyThread. A profile is a flat array
 * that alternates names and values.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.guiutil.Alert;
import com.obdelio.guiutil.DialogUtil;
import com.obdelio.guiutil.IconResource;
import com.obdelio.util.StringList;
import com.obdelio.util.StringUtil;
import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Document;
import com.obdelio.xmledit.view.DocumentPane;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.cmd.macro.MacroCommandUtil;
import com.obdelio.xmleditapp.cmd.process.ProcessCommand;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItem;
import com.obdelio.xmleditapp.cmd.process.TransformItem;
import com.obdelio.xmleditapp.cmd.validate.CheckDoc;
import com.obdelio.xmleditapp.cmd.validate.CheckDocDialog;
import com.obdelio.xmleditapp.cmd.validate.CheckDocThread;
import com.obdelio.xmleditapp.config.CommandInfo;
import com.obdelio.xmleditapp.config.Configuration;
import com.obdelio.xmleditapp.kit.App;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class CheckAssembly extends CheckDoc
{
    /**
     * selectedOutput holds the structure id at index 0 and the output format at index 1. profile
     * alternates names and values and is null when no profile applies.
     */
    public static final class State extends CheckDoc.State
    {
        public String[] selectedOutput;
        public String[] profile;
    }

    // ---

    protected State createCheckDocState()
    {
        return new State();
    }

    /**
     * Returns false only when the user cancels the profile dialog or the edited profile cannot be
     * parsed. A missing profile, a declined one and one edited down to blank lines are all stored
     * as null.
     */
    protected boolean initCheckDocState(DocumentView docView)
    {
        State state = (State) this.state;
        
        String[] profile = getProfile(docView);

        if (profile != null && profile.length > 0)
        {
            profile = confirmApplyProfile(docView, profile);

            if (profile == null)
                return false;
        }

        if (profile != null && profile.length == 0)
            profile = null;

        state.profile = profile;

        state.selectedOutput = 
            SelectOutput.loadSelectedOutput(docView.getDocument().getSourceURL());

        return true;
    }

    /**
     * A profile is looked up only when this view is the app's active view and an active
     * configuration exists; otherwise the result is null.
     */
    private static String[] getProfile(DocumentView docView)
    {
        App app = App.getApp(docView);

        if (app == null)
            return null;

        if (app.getActiveDocumentView() != docView)
            return null;

        Configuration config = app.getActiveConfiguration();

        if (config == null)
            return null;

        return getProfile(docView.getDocument(), config); 
    }

    /**
       @return a name-value pairs or null.
    */
    static String[] getProfile(Document doc,
                               Configuration config)
    {
        CommandInfo commandInfo = (CommandInfo) config.get("command");

        if (commandInfo == null)
            return null; // no command.

        // The document URL, the temporary directory and the configuration URL are filled into
        // varValues so they can be substituted into the transform parameters.
        String[] varValues = 
            new String[MacroCommandUtil.VAR_NAMES.length];

        MacroCommandUtil.setVariables(doc.getSourceURL(), 
                                      CheckDocThread.getTmpDir(),
                                      config.getURL(),
                                      varValues);

        String[] profile = null;

        CommandInfo.Entry[] commands = commandInfo.getEntries();

        for (CommandInfo.Entry command: commands)
        {
            ProcessCommand processCommand = command.processCommand;

            if (processCommand == null)
                continue;

            // Only transform items are inspected. The method returns as soon as one item yields a
            // profile parameter, so later transforms are ignored.
            for (ProcessCommandItem item: processCommand.getItems())
            {
                if (!(item instanceof TransformItem))
                    continue;

                TransformItem transformItem = (TransformItem) item;

                // Parameters come back as a flat array alternating names and values, or as null.
                String[] parameters = transformItem.substituteParameters(null, null,
                                                                         varValues,
                                                                         doc);

                if (parameters == null)
                    continue;

                for (int i = 0; i < parameters.length; i += 2)
                {
                    // Names starting with "profile." are kept with that prefix removed; for
                    // example {"profile.os", "linux", "use.id", "1"} yields {"os", "linux"}.
                    if (parameters[i].startsWith("profile."))
                    {
                        if (profile == null)
                        {
                            profile = new String[2];
                            profile[0] = parameters[i].substring("profile.".length());
                            profile[1] = parameters[i+1];
                        }
                        else
                        {
                            profile = StringList.append(profile,
                                                        parameters[i].substring("profile.".length())); // name
                            profile = StringList.append(profile, parameters[i+1]); // value
                        }
                    }
                }

                if (profile != null)
                    return profile;
            }
        }

        return profile;
    }

    /**
       @return name-value pairs if the profile is to be applied, an empty
       array if it is not to be applied, null on cancellation or when the
       edited profile cannot be parsed.
    */
    private static String[] confirmApplyProfile(DocumentView docView,
                                                String[] profile)
    {
        // Shows each pair as a name=value line in an editable text area inside a Yes/No/Cancel
        // dialog.
        StringBuilder msgExtra = new StringBuilder();
        
        for (int i = 0; i < profile.length; i += 2)
        {
            if (i > 0)
                msgExtra.append('\n');

            msgExtra.append(profile[i]); // name
            msgExtra.append('=');
            msgExtra.append(profile[i+1]); // value
        }

        String msg = Msg.msg("confirmApplyProfile");

        Object[] content = 
            Alert.createTextContent(msg, msgExtra.toString(),
                                    false, // not read-only
                                    5, 60);

        // The text area is reached through the scroll pane at index 1 of the content, so the
        // edited text can be read back after the dialog closes.
        JScrollPane scrollPane = (JScrollPane) content[1];
        JTextArea textArea = (JTextArea) scrollPane.getViewport().getView();
        textArea.setEditable(true);

        DocumentPane docPane = docView.getPanel();

        int rc = JOptionPane.showConfirmDialog
            (DialogUtil.getDialogAnchor(docPane), 
             // Object message
             content,
             // String title
             Alert.CONFIRM_LABEL,
             // int optionType
             JOptionPane.YES_NO_CANCEL_OPTION,
             // int messageType
             JOptionPane.QUESTION_MESSAGE,
             // Icon icon
             new IconResource(Alert.class, "question.png"));
        
        String[] confirmedProfile;

        switch (rc)
        {
          // A parse failure is reported to the user and then returns null, which initCheckDocState
          // treats the same as Cancel.
          case JOptionPane.YES_OPTION:
            // User accepts the possibly edited profile.

            confirmedProfile = parseProfile(textArea.getText());

            if (confirmedProfile == null)
            {
                Alert.showError(docPane, 
                                Msg.msg("cannotParseProfile", 
                                        "[ attribute_name '=' attribute_value NEW_LINE+ ]*"));
            }
            
            break;

          case JOptionPane.NO_OPTION:
            // User does NOT want to apply the profile.

            confirmedProfile = StringList.EMPTY_LIST;
            break;

          // Any other result, including closing the dialog, counts as Cancel.
          default:
            // User hit Cancel.

            confirmedProfile = null;
            break;
        }

        return confirmedProfile;
    }

    /**
     * Each non-blank line must have the form name=value, where the name before the first '=' is an
     * XML name. The value is the rest of the line, trimmed, so "a = b=c" gives the name "a" and
     * the value "b=c". A single bad line makes the whole result null. Text made only of blank
     * lines gives an empty array.
     */
    private static String[] parseProfile(String text)
    {
        ArrayList<String> profile = new ArrayList<String>();

        String[] lines = StringUtil.split(text, '\n');
        
        for (String line: lines)
        {
            line = line.trim();
            
            if (line.length() == 0)
                continue;

            int sep = line.indexOf('=');

            if (sep < 0)
                return null; // failure

            String name = line.substring(0, sep).trim();

            if (!XMLText.isName(name))
                return null; // failure

            String value = line.substring(sep+1).trim();
            
            profile.add(name);
            profile.add(value);
        }

        return profile.toArray(StringUtil.EMPTY_LIST);
    }

    protected CheckDocDialog createCheckDocDialog(DocumentPane docPane)
    {
        return new CheckAssemblyDialog(docPane);
    }
}
