/*
 * Checks the indenting writer and the parser wrapper used for the configuration file.
 */
package coma;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;

/* The writer and the reader under the configuration file. */
public class XmlFilesTest
{
	@Test
	public void indentsEachWriteAndNeverBelowZero() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IndentOutputStreamWriter w = new IndentOutputStreamWriter(out);
		w.setIndentIncrement(2);
		w.writeI("a\n");
		// writeI and writeD write at the current indent and only then raise or lower it, and a
		// decrease at 0 stays at 0.
		w.writeD("b\n");
		w.indentDec();
		w.write("c\n");
		w.indentInc();
		w.write("d\n");
		w.close();
		assertEquals("a\n  b\nc\n  d\n", out.toString("UTF-8"));
	}

	@Test
	public void xmlProcessorWithoutAContentHandlerParsesNothing() throws Exception
	{
		XmlProcessor xp = new XmlProcessor(new InputSource(new StringReader("not xml")));
		// With no content handler set, parsing text that is not XML still returns without error.
		xp.parse();
		assertNull(xp.getContentHandler());
	}
}
