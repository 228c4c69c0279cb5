/*
 * Adds nothing, so table properties expose only the spacing inherited from IBlockProperties.
 */
package org.apache.poi.wpf;

public interface ITableProperties extends IBlockProperties
{
}
