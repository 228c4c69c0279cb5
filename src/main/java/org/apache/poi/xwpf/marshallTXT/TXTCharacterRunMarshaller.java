/*
 * Writes a character run's text straight to the output stream, with no separators or formatting.
 */
package org.apache.poi.xwpf.marshallTXT;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.wpf.ICharacterRun;

public class TXTCharacterRunMarshaller extends XPOIBaseMarshaller<ICharacterRun>
{
	public TXTCharacterRunMarshaller()
	{
	}

	public void marshall(ICharacterRun run, OutputStream os) throws IOException, ClassNotFoundException
	{
		// Runs without text add nothing; getBytes() uses the platform default charset.
		if (run.getText() != null)
			os.write(run.getText().getBytes());
	}
}
