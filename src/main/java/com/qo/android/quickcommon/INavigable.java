package com.qo.android.quickcommon;

/**
 * An activity whose document can be walked by number, used by GoToDialog. Numbers are 1-based.
 */
public interface INavigable
{
    void goTo(int number);

    int getMaxNavigationNumber();

    /**
     * 0 for pages, 1 for slides; any other value leaves the go-to dialog without a title.
     */
    int getNavigationType();
}
