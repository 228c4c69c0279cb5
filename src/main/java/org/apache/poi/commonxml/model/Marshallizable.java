/*
 * Contract for writing an input of type T to an output stream; writing may abort with
 * ForceCloseException.
 */
package org.apache.poi.commonxml.model;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;

public interface Marshallizable<T>
{
	void marshall(T input, OutputStream dataOutputStream) throws IOException, ClassNotFoundException, ForceCloseException;
}
