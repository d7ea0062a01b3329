// Stand-in for the editor's auto-completion: here, only the choices it is given.
package com.obdelio.guiutil;

public final class AutoCompletion
{
    private AutoCompletion()
    {
    }

    public static abstract class Choices
    {
        public final String[] choices;

        protected Choices(String[] choices)
        {
            this.choices = choices;
        }
    }

    /** Choices offered when the field is small. */
    public static final class MinimalChoices extends Choices
    {
        public MinimalChoices(String[] choices)
        {
            super(choices);
        }
    }

    public static final class SimpleChoices extends Choices
    {
        public SimpleChoices(String[] choices)
        {
            super(choices);
        }
    }
}
