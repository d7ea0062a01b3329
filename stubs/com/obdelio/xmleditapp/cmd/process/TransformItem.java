// Stand-in for the editor's transform item of a process command: here, only its parameters.
package com.obdelio.xmleditapp.cmd.process;

import com.obdelio.xml.doc.Document;
import com.obdelio.xmleditapp.cmd.macro.MacroCommandUtil;

public final class TransformItem extends ProcessCommandItem
{
    /** Name, value pairs. */
    private final String[] parameters;

    public TransformItem(String[] parameters)
    {
        this.parameters = parameters;
    }

    /**
     * The parameter name, value pairs, each value with its variables (MacroCommandUtil.VAR_NAMES,
     * then extraVarNames) replaced by their values; null when there is none.
     */
    public String[] substituteParameters(String[] extraVarNames, String[] extraVarValues,
                                         String[] varValues, Document doc)
    {
        if (parameters.length == 0)
            return null;
        String[] substituted = parameters.clone();
        for (int i = 1; i < substituted.length; i += 2)
        {
            substituted[i] = MacroCommandUtil.substitute(substituted[i], MacroCommandUtil.VAR_NAMES, varValues);
            if (extraVarNames != null)
                substituted[i] = MacroCommandUtil.substitute(substituted[i], extraVarNames, extraVarValues);
        }
        return substituted;
    }
}
