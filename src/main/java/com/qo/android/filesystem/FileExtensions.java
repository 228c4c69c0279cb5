/*
 * Loads the file extension lists for each document kind from string-array resources found by name
 * through ResourceHelper, and exposes them through getters. The archive and browseable lists are
 * loaded only when FeatureHelper reports the zip feature; otherwise they are empty lists, so
 * callers can test membership without null checks. wordAllExtensions joins the word and text
 * lists. The protected no-argument constructor leaves every list null for subclasses or
 * same-package code to fill.
 */
package com.qo.android.filesystem;

import android.content.Context;

import com.qo.android.base.ResourceHelper;
import com.qo.android.utils.FeatureHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class FileExtensions
{
    protected ArrayList<String> wordExtensions = null;
    protected ArrayList<String> wordAllExtensions = null;
    protected ArrayList<String> excelExtensions = null;
    protected ArrayList<String> pointExtensions = null;
    protected ArrayList<String> pdfExtensions = null;
    protected ArrayList<String> txtExtensions = null;
    protected ArrayList<String> archiveExtensions = null;
    protected ArrayList<String> browseableExtensions = null;
    protected ArrayList<String> knownExtensions = null;
    protected ArrayList<String> openExtensions = null;
    
    protected FileExtensions() {}
    
    public FileExtensions(Context context) 
    {
        String[] array = context.getResources().getStringArray(ResourceHelper.getArrayId("wordExtensions"));
        // Copying into a new ArrayList makes the list resizable, since Arrays.asList returns a
        // fixed-size view of the array.
        wordExtensions = new ArrayList<String>(Arrays.asList(array));
        array = context.getResources().getStringArray(ResourceHelper.getArrayId("excelExtensions"));
        excelExtensions = new ArrayList<String>(Arrays.asList(array));
        array = context.getResources().getStringArray(ResourceHelper.getArrayId("pointExtensions"));
        pointExtensions = new ArrayList<String>(Arrays.asList(array));
        array = context.getResources().getStringArray(ResourceHelper.getArrayId("pdfExtensions"));
        pdfExtensions = new ArrayList<String>(Arrays.asList(array));
        array = context.getResources().getStringArray(ResourceHelper.getArrayId("txtExtensions"));
        txtExtensions = new ArrayList<String>(Arrays.asList(array));
        if (FeatureHelper.hasZipKnown())
        {
            array = context.getResources().getStringArray(ResourceHelper.getArrayId("archiveExtensions"));
            archiveExtensions = new ArrayList<String>(Arrays.asList(array));
            array = context.getResources().getStringArray(ResourceHelper.getArrayId("browseExtensions"));
            browseableExtensions = new ArrayList<String>(Arrays.asList(array));
        }
        else
        {
            archiveExtensions = new ArrayList<String>();
            browseableExtensions = new ArrayList<String>();                
        }
        array = context.getResources().getStringArray(ResourceHelper.getArrayId("knownExtensions"));
        knownExtensions = new ArrayList<String>(Arrays.asList(array));
        array = context.getResources().getStringArray(ResourceHelper.getArrayId("openExtensions"));
        openExtensions = new ArrayList<String>(Arrays.asList(array));
        
        // Built only after both source lists are loaded: a copy of the word list followed by the
        // text list, duplicates kept; for example word {a, b} and text {c} give {a, b, c}.
        wordAllExtensions = new ArrayList<String>(wordExtensions);
        wordAllExtensions.addAll(txtExtensions);
    }

    /**
     * Each getter returns the internal list itself, so a change made by one caller is seen by
     * every other user of this instance.
     */
    public ArrayList<String> getWordExtensions()
    {
        return wordExtensions;
    }

    public ArrayList<String> getWordAllExtensions()
    {
        return wordAllExtensions;
    }

    public ArrayList<String> getExcelExtensions()
    {
        return excelExtensions;
    }

    public ArrayList<String> getPointExtensions()
    {
        return pointExtensions;
    }

    public ArrayList<String> getPdfExtensions()
    {
        return pdfExtensions;
    }

    public ArrayList<String> getTxtExtensions()
    {
        return txtExtensions;
    }

    public ArrayList<String> getArchiveExtensions()
    {
        return archiveExtensions;
    }

    public ArrayList<String> getBrowseableExtensions()
    {
        return browseableExtensions;
    }

    public ArrayList<String> getKnownExtensions()
    {
        return knownExtensions;
    }
    
    public ArrayList<String> getOpenExtensions()
    {
        return openExtensions;
    }
}
