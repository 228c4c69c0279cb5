/*
 * Contract for converting an input of type T; failures surface as checked exceptions.
 */
package org.apache.poi.commonxml.model;

import java.io.IOException;

public interface Convertable<T>
{
	void convert(T input) throws IOException, ClassNotFoundException;
}
