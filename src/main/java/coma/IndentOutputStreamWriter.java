/*
 * Writes strings to a stream, putting the current number of spaces before each write(String). The
 * count moves by a step of 5 by default and never drops below zero.
 */
package coma;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/* OutputStreamWriter that prefixes each written string with the current indentation */

class IndentOutputStreamWriter extends OutputStreamWriter
{
	private int indent = 0;
	private int indStep = 5;
	
	IndentOutputStreamWriter(OutputStream s) throws IOException
	{
		super(s);
	}
	
	private void indent() throws IOException
	{
		// This calls the inherited write(int), not the overridden write(String), so the padding
		// itself is not indented.
		for (int i = 0; i < indent; i++)
			this.write(' ');
	}

	public void setIndentIncrement(int step)
	{
		indStep = step;
	}

	public int getIndentIncrement()
	{
		return indStep;
	}

    @Override
    public void write(String s) throws IOException
    {
    	indent(); super.write(s);
    }

    public void indentInc()
    {
    	indent += indStep;
    }
    
    public void indentDec()
    {
    	indent -= indStep;
    	if (indent < 0) indent = 0;
    }

    /**
     * With the default step, writeI at level 0 writes unindented, and the next write starts 5
     * spaces in. writeD is the reverse: it writes at the current level, then steps back.
     */
    public void writeI(String s) throws IOException
    {
    	indent();
    	super.write(s);
    	indentInc();
    }

    public void writeD(String s) throws IOException
    {
    	indent();
    	super.write(s);
    	indentDec();
    }
    
}
