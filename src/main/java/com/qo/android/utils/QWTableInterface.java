/*
 * Adds no members to ITable; it only names that contract in this package.
 */
package com.qo.android.utils;

import org.apache.poi.wpf.ITable;

public interface QWTableInterface extends ITable
{
    
}
