package com.qo.android.am.pdflib.app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.LinkAction;
import com.qo.android.am.pdflib.pdf.LinkDest;
import com.qo.android.am.pdflib.pdf.LinkGoTo;
import com.qo.android.am.pdflib.pdf.OutlineItem;
import com.qo.android.base.ResourceHelper;

import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Shows the PDF outline as a flat list where a node's children sit directly below it. Finishing
 * with RESULT_OK returns the chosen row's cookie and its one-based page number.
 */
public class BookmarksScreen extends ListActivity {

    public static final String EXTRA_COOKIE = "cookie";
    public static final String EXTRA_PAGE_NUM = "page_num";

    private static final int MENU_GO_TO = Menu.FIRST;
    private static final int MENU_COLLAPSE = Menu.FIRST + 1;
    private static final int MENU_EXPAND = Menu.FIRST + 2;

    /**
     * Must be set before this activity starts, because onCreate reads the outline from it.
     */
    public static CpdfRender pdfRender;

    public class BookmarksAdapter extends ArrayAdapter<BookmarkItem> {

        private Context ctx;

        public BookmarksAdapter(Context context) {
            super(context, ResourceHelper.getLayoutId("cer_bookmark_row"));
            this.ctx = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(ctx);
                v = vi.inflate(ResourceHelper.getLayoutId("cer_bookmark_row"), null);
            } else {
                v = convertView;
            }

            BookmarkItem item = this.getItem(position);
            ImageView iconView = (ImageView) v.findViewById(ResourceHelper.getViewId("cer_icon"));
            if (item.expanded) {
                iconView.setImageResource(ResourceHelper.getDrawableId("cer_ic_list_collapse"));
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setImageResource(ResourceHelper.getDrawableId("cer_ic_list_expand"));
                // INVISIBLE rather than GONE keeps the icon's space, so leaf rows keep the same
                // text offset as expandable ones.
                iconView.setVisibility(item.oi.hasKids() ? View.VISIBLE : View.INVISIBLE);
            }
            // Indents 16 pixels per level, so a level-2 row gets 32.
            iconView.setPadding(item.level * 16, 0, 0, 0);
            TextView txtV = (TextView) v.findViewById(ResourceHelper.getViewId("cer_name"));
            txtV.setText(item.oi.getTitle());

            return v;
        }

    }

    /**
     * The cookie is the path of child indices from the root joined by "|". For example "2|0|3" is
     * the fourth child of the first child of the third top-level item.
     */
    private class BookmarkItem {

        public OutlineItem oi;
        public int level; // indentation level, 0-based
        public boolean expanded; // false if expandable and collapsed
        String cookie;

        public BookmarkItem(OutlineItem oi, String cookie, int level) {
            this.oi = oi;
            this.cookie = cookie;
            this.level = level;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(ResourceHelper.getLayoutId("cer_bookmarks"));

        BookmarksAdapter adapter = new BookmarksAdapter(this);
        setListAdapter(adapter);
        registerForContextMenu(getListView());

        expand(null);

        // Reopens the tree along a saved cookie. It assumes the outline has the same shape as when
        // the cookie was made.
        String cookie = getIntent().getStringExtra(EXTRA_COOKIE);
        if (cookie != null) {
            String[] parts = Pattern.compile("[|]").split(cookie);
            // At this point only top-level rows exist, so the first index is also the list
            // position.
            int pos = Integer.parseInt(parts[0]);
            for (int i = 1; i < parts.length; ++i) {
                // Children are inserted right after their parent, so child k of the row at pos
                // lands at pos + k + 1. For "2|0|3", pos goes 2, then 3, then 7.
                expand(adapter.getItem(pos));
                pos += Integer.parseInt(parts[i]) + 1;
            }
            setSelection(pos);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BookmarkItem item = ((BookmarksAdapter) getListAdapter()).getItem(position);
        // A collapsed parent expands, a leaf navigates, and an expanded row collapses.
        if (!item.expanded) {
            if (item.oi.hasKids()) {
                expand(item);
            } else {
                goTo(item);
            }
        } else if (item.expanded) {
            collapse(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo data = (AdapterView.AdapterContextMenuInfo) menuInfo;
        BookmarkItem item = ((BookmarksAdapter) getListAdapter()).getItem(data.position);

        menu.setHeaderTitle(item.oi.getTitle());
        menu.add(0, MENU_GO_TO, 0, ResourceHelper.getStringId("cer_menu_go_to"));
        if (item.expanded) {
            menu.add(0, MENU_COLLAPSE, 0, ResourceHelper.getStringId("cer_menu_collapse"));
        } else if (item.oi.hasKids()) {
            menu.add(0, MENU_EXPAND, 0, ResourceHelper.getStringId("cer_menu_expand"));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo data = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        BookmarkItem item = ((BookmarksAdapter) getListAdapter()).getItem(data.position);
        switch (menuItem.getItemId()) {
            case MENU_GO_TO:
                goTo(item);
                break;
            case MENU_COLLAPSE:
                collapse(item);
                break;
            case MENU_EXPAND:
                expand(item);
                break;
        }
        return true;
    }

    private void expand(BookmarkItem item) {
        BookmarksAdapter bookmarksAdapter = (BookmarksAdapter) getListAdapter();
        if (item == null) {
            int i = 0;
            Vector outline = pdfRender.getOutline();
            if (outline != null) {
                for (Enumeration e = outline.elements(); e.hasMoreElements(); ++i) {
                    bookmarksAdapter.add(new BookmarkItem((OutlineItem) e.nextElement(),
                            Integer.toString(i), 0));
                }
            }
        } else {
            // Children go in at ++pos, so they stay in outline order directly below the parent.
            int pos = bookmarksAdapter.getPosition(item);
            String cookie = item.cookie + "|";
            int level = item.level + 1;
            int i = 0;
            // The kids are read only between open() and close() on the outline item.
            item.oi.open();
            for (Enumeration e = item.oi.getKids().elements(); e.hasMoreElements(); ++i) {
                bookmarksAdapter.insert(
                        new BookmarkItem((OutlineItem) e.nextElement(), cookie + Integer.toString(i), level),
                        ++pos);
            }
            item.oi.close();
            item.expanded = true;
        }
    }

    /**
     * Removes every following row deeper than this one, including the rows of expanded
     * grandchildren. Stops at the first row of the same or a shallower level.
     */
    private void collapse(BookmarkItem item) {
        BookmarksAdapter bookmarksAdapter = (BookmarksAdapter) getListAdapter();
        int pos = bookmarksAdapter.getPosition(item);
        for (int i = pos + 1; i < bookmarksAdapter.getCount(); ++i) {
            BookmarkItem cur = bookmarksAdapter.getItem(i);
            if (cur.level <= item.level) {
                break;
            }
            bookmarksAdapter.remove(cur); // next item will occupy same position
            // Stepping back keeps i on the row that shifted into the removed slot.
            --i;
        }
        item.expanded = false;
    }

    private void goTo(BookmarkItem item) {
        int pageNum = getPageNum(item);
        // Zero means no destination could be resolved, and the screen then stays open.
        if (pageNum > 0) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_COOKIE, item.cookie);
            intent.putExtra(EXTRA_PAGE_NUM, pageNum);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    // returned page number is one-based
    private int getPageNum(BookmarkItem item) {
        // With no item given, the list's selected row is used; with no selection the result is 0.
        if (item == null) {
            int pos = getSelectedItemPosition();
            item = pos != ListView.INVALID_POSITION ? ((BookmarksAdapter) getListAdapter()).getItem(
                    pos) : null;
        }

        LinkDest dest = null;
        if (item != null) {
            LinkAction action = item.oi.getAction();
            // kind 1 is a go-to action
            if (action.getKind() == 1) {
                LinkGoTo goTo = (LinkGoTo) action;
                dest = goTo.getDest();
                // When the go-to action has no direct destination, its named destination is looked
                // up through the renderer.
                if (dest == null) {
                    String namedDest = goTo.getNamedDest();
                    if (namedDest != null) {
                        dest = pdfRender.findDest(namedDest);
                    }
                }
            }
        }

        if (dest != null) {
            if (dest.isPageRef()) {
                // A page reference is turned into a page number by the renderer.
                return pdfRender.findPage(dest.getPageRef());
            } else {
                return dest.getPageNum();
            }
        }
        // Zero stands for "no page".
        return 0;
    }

}
