/*
 * Abstract base that re-declares convert as abstract, so each subclass must implement the
 * conversion.
 */
package org.apache.poi.commonxml.marshall;

import java.io.IOException;

import org.apache.poi.commonxml.model.Convertable;

public abstract class BaseConverter<T> implements Convertable<T>
{
	@Override
	public abstract void convert(T input) throws IOException, ClassNotFoundException;
}
