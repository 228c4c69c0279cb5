/*
 * A search dialog that sits over the Quickword page view. It takes the search text, asks
 * PageControl to highlight matches, and lets the user step through results with the prev and next
 * buttons. searchedText is null until a search has run, and any edit to the text sets it back to
 * null. Touches below the text field go to PageControl, and trackball motion scrolls the page
 * while the field is not focused. The constructor marks the PageControl search as active;
 * dismissing the dialog clears the highlight and marks the search as inactive again.
 */
package com.qo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.PageControl;
import com.qo.android.quickword.Quickword;
import com.qo.android.utils.FeatureHelper;

public class SearchBar extends Dialog {
	private ImageButton prevBtn, nextBtn;	
	private ImageButton searchBtn;
	private EditText txtField;
	/**
	 * The last text passed to highlightSearchedText, or null while no search matches the current
	 * field content; the prev and next buttons do nothing while it is null.
	 */
	private String searchedText;
	private PageControl pControl;
	/**
	 * Screen height in pixels not covered by PageControl. dispatchTouchEvent uses it to tell
	 * touches on the search bar from touches on the page.
	 */
	private final int toolbarHeight;
	private boolean showNextPrev = false;
	/**
	 * Set when the field takes focus or the keyboard is shown, and cleared when the keyboard is
	 * hidden by a search or a drag.
	 */
	private boolean keyboardShown = false;

	public SearchBar(Quickword act, final PageControl pControl, CharSequence title) {
		super(act, ResourceHelper.getStyleId("Theme_SearchBar"));
		setOwnerActivity(act);
		this.pControl = pControl;
		// Paired with setSearchActive(false) in the dismiss listener, so PageControl knows for the
		// dialog's lifetime that a search is open.
		pControl.setSearchActive(true);

		// Window features must be requested before setContentView; Android refuses a feature
		// request once content has been added.
		if (FeatureHelper.hasFileTypeIconInProperties()) {
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			if (!FeatureHelper.hasNoIndeterminateProgress()) {
				requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			}
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(ResourceHelper.getLayoutId("dlg_search"));
		
		if (FeatureHelper.hasFileTypeIconInProperties()) {
			setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, ResourceHelper.getDrawableId("qo"));
			setTitle(title);
		}

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface di) {
				searchedText = null;
				pControl.clearHighlight();
				pControl.setSearchActive(false);
				if (pControl.getPageNumberCtrl().isShown()) {
					// show the page with "page n/m" text
					pControl.showPageNumberAbove();
					pControl.postInvalidate();
				}
				dismiss();
			};
		});
		
		// A zero colour gives a fully transparent window background, so only the layout's own
		// views are drawn over the page.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Uses PageControl's height at construction time. Example: a 800 px display, zero padding
		// and a 700 px PageControl give a toolbarHeight of 100.
		toolbarHeight = dm.heightPixels - pControl.getPaddingTop() - pControl.getPaddingBottom() - pControl.getHeight();
		
		txtField = (EditText) findViewById(ResourceHelper.getViewId("dlg_search_edit_field"));
		searchBtn = (ImageButton) findViewById(ResourceHelper.getViewId("dlg_search_ok_button"));

		prevBtn = (ImageButton) findViewById(ResourceHelper.getViewId("dlg_search_prev"));
		nextBtn = (ImageButton) findViewById(ResourceHelper.getViewId("dlg_search_next"));
		prevBtn.setLongClickable(false);
		nextBtn.setLongClickable(false);
		// hide next/prev by default
		prevBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);

		prevBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (searchedText != null) {
					// ignore the next-prev click until a search has been done
					// search in prev direction

					startSearch(true, false); // show previous search result
					nextBtn.clearFocus();
					nextBtn.setPressed(false);
					nextBtn.setSelected(false);
					nextBtn.postInvalidate();
				}
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (searchedText != null) {
					startSearch(true, true); // show next search result
					prevBtn.clearFocus();
					prevBtn.setPressed(false);
					prevBtn.setSelected(false);
					prevBtn.postInvalidate();
				}
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSearch(false, true);
			}
		});
		// Starts disabled because the field is empty; afterTextChanged enables it once the field
		// holds at least one character.
		disableButton(searchBtn);

		txtField.addTextChangedListener(new TextWatcher() {
			// Any edit makes the old results stale, so the dialog returns to the single search
			// button until a new search runs.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// when text changed, hide next/prev

				searchedText = null; // reset search result

				// hide next/prev
				prevBtn.setVisibility(View.GONE);
				nextBtn.setVisibility(View.GONE);
				searchBtn.setVisibility(View.VISIBLE);

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable e) {
				if (e.length() == 0) {
					disableButton(searchBtn);
				} else {
					enableButton(searchBtn);
				}
			}
		});

		
		// Returns false in every case, so the dialog's own key handling still runs after these
		// actions.
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
				// Handle Key Events
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (FeatureHelper.dismissKeyboardAndDialogOnBackInSearchBar()) {
						dismiss();
					}
					break;
				case KeyEvent.KEYCODE_ENTER:
					// Enter searches only when the search button is visible and enabled: the field
					// is not empty and the dialog is not in prev/next mode or mid-search.
					if (searchBtn.getVisibility() == View.VISIBLE && searchBtn.isEnabled()) {
						startSearch(false, true);
					}
					break;
				case KeyEvent.KEYCODE_SEARCH:
					dismiss();
					break;
				}
				return false;
			}

			
		});
	}

	/**
	 * The search button passes (false, true), prev passes (true, false) and next passes (true,
	 * true). Empty text hides the keyboard and returns true without searching, and searchedText
	 * keeps its old value. The method returns false only when pControl is null.
	 */
	public boolean startSearch(boolean justFocusOn, boolean forth) {
		keyboardShown = false; 
		DialogFactory.hideKeyboard(txtField, getWindow());
		String text = txtField.getText().toString();
		if (pControl == null || text == null) {
			return false;

		} else if (text.length() > 0) {
			// cursor stay in edit field;
			startProgress();
			pControl.highlightSearchedText(text, justFocusOn, forth);

			searchedText = text;
		}
		return true;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		// When the search bar has no menu, the Menu key is consumed here and never reaches the
		// dialog's default handling.
		if (!FeatureHelper.hasMenuInSearchBar() && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (keyboardShown) {
				keyboardShown = true;
				DialogFactory.showkeyb(txtField);
			}
				
			return true;
		} else
			return super.dispatchKeyEvent(event);
	}

	// disable button
	private void disableButton(ImageButton button) {
		button.setEnabled(false);
	}

	// enable button
	public void enableButton(ImageButton button) {
		button.setEnabled(true);
	}

	// show only next and prev buttons
	public void showNextPrev() {
		prevBtn.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);
		searchBtn.setVisibility(View.GONE);
	}

	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// In prev/next mode the menu is rebuilt from the search menu; otherwise the owner activity
		// prepares it as it would for its own menu.
		if (!showNextPrev) {
			Activity act = getOwnerActivity();
			act.onPrepareOptionsMenu(menu);
		} else {
			menu.clear();
			onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureID, MenuItem item) {
		// Find only closes the dialog and reports the item as not handled. Change view closes the
		// dialog and then forwards the item. Every other item goes straight to the owner activity.
		if (item.getItemId() == ResourceHelper.getMenuItemId("menu_quickword_find")) {
			dismiss();
			return false;
		} else if (item.getItemId() == ResourceHelper.getMenuItemId("menu_quickword_change_view")) {
			dismiss();
			return getOwnerActivity().onOptionsItemSelected(item);
		} else
			return getOwnerActivity().onOptionsItemSelected(item);
	}

	public void onOptionsMenuClosed(Menu menu) {

		// Only when the search bar has its own menu does closing it leave prev/next mode and reach
		// the base implementation.
		if (FeatureHelper.hasMenuInSearchBar()) {
			if (showNextPrev) {
				showNextPrev = false;
			}
			super.onOptionsMenuClosed(menu);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ok;
		if (!showNextPrev) {
			ok = getOwnerActivity().onCreateOptionsMenu(menu);
		} else {

			MenuInflater inflater = getOwnerActivity().getMenuInflater();
			inflater.inflate(ResourceHelper.getLayoutId("search_menu"), menu);
			ok = true;
		}
		return ok;
	}

	public void startProgress() {
		disableButton(searchBtn);
		txtField.requestFocus();
		// -1 here and -2 in stopProgress are the platform's values for showing and hiding the
		// indeterminate progress feature requested in the constructor.
		getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, -1);
	}

	/**
	 * Called from outside this dialog once a search finishes; it undoes startProgress and makes
	 * prev and next focusable again.
	 */
	public void stopProgress() {
		getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, -2);
		enableButton(searchBtn);
		prevBtn.setFocusable(true);
		nextBtn.setFocusable(true);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			keyboardShown = false; 
			DialogFactory.hideKeyboard(txtField, getWindow());
		}
		// Example with toolbarHeight 100 and a 50 px field: y=160 gives 60 > 55, so the touch goes
		// to the page and true is returned; y=150 gives 50, so the field takes focus.
		if (ev.getY() - toolbarHeight > txtField.getHeight() + 5) {
			txtField.clearFocus();
			txtField.setFocusable(false);
			txtField.setFocusableInTouchMode(false);
			pControl.dispatchTouchEventForSearch(ev);
			prevBtn.clearFocus();
			prevBtn.setSelected(false);
			nextBtn.setSelected(false);
			nextBtn.clearFocus();
			prevBtn.setPressed(false);
			nextBtn.setPressed(false);
			prevBtn.setFocusable(false);
			nextBtn.setFocusable(false);
			prevBtn.postInvalidate();
			nextBtn.postInvalidate();
		} else {
			txtField.setFocusable(true);
			txtField.setFocusableInTouchMode(true);
			txtField.requestFocus();
			keyboardShown = true;

			
			
			// A drag inside the search bar area clears the prev/next state and is reported as
			// unhandled instead of reaching the dialog's views.
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				prevBtn.clearFocus();
				nextBtn.clearFocus();
				prevBtn.setSelected(false);
				nextBtn.setSelected(false);
				prevBtn.setFocusable(false);
				nextBtn.setFocusable(false);
				prevBtn.postInvalidate();
				nextBtn.postInvalidate();

				return false;
			} else
				return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		if (!txtField.isFocused()) {
			// Any y of zero or below scrolls up. The event is reported as unhandled, so only
			// PageControl reacts while the field lacks focus.
			if (ev.getY() > 0) {
				pControl.scrollDown();
			} else {
				pControl.scrollUp();
			}
			return false;
		} 
		return super.dispatchTrackballEvent(ev);
	}

	@Override
	public void show() {
		// Moves the page number indicator below the bar while searching; the dismiss listener
		// moves it back above.
		DialogFactory.invokeSIP(getWindow());
		super.show();
		txtField.requestFocus();
		if (pControl.getPageNumberCtrl().isShown()) {
			// show the page with "page n/m" text
			pControl.showPageNumberBelow();
			pControl.postInvalidate();
		}
		keyboardShown = true;
		DialogFactory.showkeyb(txtField);
	}
	
	public boolean isShown() {
		return isShowing();
	}
	
	/**
	 * Returns the text field's height, not the dialog window's.
	 */
	public int getHeight() {
		return txtField.getHeight();
	}
	
}
