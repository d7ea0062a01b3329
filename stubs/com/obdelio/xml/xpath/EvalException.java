// Stand-in for the editor's XPath evaluation error.
package com.obdelio.xml.xpath;

public final class EvalException extends Exception
{
    public EvalException(String message)
    {
        super(message);
    }
}
