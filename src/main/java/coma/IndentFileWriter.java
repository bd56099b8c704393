/*
 * Opens a FileOutputStream from a file name (with an optional append flag), a File or a
 * FileDescriptor, and hands it to IndentOutputStreamWriter, so every string written is indented.
 * The name constructors overwrite the file unless append is true.
 */
package coma;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

/* indenting writer on top of a FileOutputStream */

class IndentFileWriter extends IndentOutputStreamWriter
{
	public IndentFileWriter(String fileName) throws IOException
	{
		super (new FileOutputStream(fileName));
	}

	public IndentFileWriter(String fileName, boolean append) throws IOException
	{
		super (new FileOutputStream(fileName, append));
	}

	public IndentFileWriter(File file) throws IOException
	{
		super (new FileOutputStream(file));
	}

	public IndentFileWriter(FileDescriptor fd) throws IOException
	{
		super (new FileOutputStream(fd));
	}
}
