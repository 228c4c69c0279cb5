/*
 * Abstract base for marshallers of T. getBytes turns an int into the bytes of its decimal text in
 * the platform charset, so 42 gives the bytes of "42".
 */
package org.apache.poi.commonxml.marshall;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.model.Marshallizable;

public abstract class XPOIBaseMarshaller<T> implements Marshallizable<T>
{
	public byte[] getBytes(int number)
	{
		return (number + "").getBytes();
	}
	
	@Override
	public abstract void marshall(T input, OutputStream dataOutputStream) throws IOException, ClassNotFoundException, ForceCloseException;
}
