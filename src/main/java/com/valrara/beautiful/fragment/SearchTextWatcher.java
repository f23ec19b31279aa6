/*
 * Drives SearchFragment's live search. Each text change stores the trimmed keyword, swaps between
 * the hot-search and result layouts, and forwards the keyword to whichever list fragment
 * currentFragment holds.
 */
package com.valrara.beautiful.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchTextWatcher implements TextWatcher {
    final SearchFragment fragment;

    SearchTextWatcher(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Because of the trim, input of only spaces counts as empty, so "  " keeps the hot layout
        // visible and sends an empty keyword.
        fragment.searchKeyword = s.toString().trim();
        // The two visibility lines are exact opposites, so exactly one of the layouts is shown at
        // a time.
        fragment.searchHotLayout.setVisibility(TextUtils.isEmpty(fragment.searchKeyword) ? View.VISIBLE : View.GONE);
        fragment.searchListLayout.setVisibility(!TextUtils.isEmpty(fragment.searchKeyword) ? View.VISIBLE : View.GONE);
        if (fragment.currentFragment != null) {
            // Dispatch is by runtime type. currentFragment must be one of these four types,
            // because anything that is not a forum, video or questions list is cast to
            // CaseListFragment. Questions lists take the keyword through searchKeyword rather than
            // search.
            if (fragment.currentFragment instanceof ForumListFragment) {
                ((ForumListFragment) fragment.currentFragment).search(fragment.searchKeyword);
            } else if (fragment.currentFragment instanceof VideoListFragment) {
                ((VideoListFragment) fragment.currentFragment).search(fragment.searchKeyword);
            } else if (fragment.currentFragment instanceof QuestionsListFragment) {
                ((QuestionsListFragment) fragment.currentFragment).searchKeyword(fragment.searchKeyword);
            } else {
                ((CaseListFragment) fragment.currentFragment).search(fragment.searchKeyword);
            }
            // An implicitly shown keyboard is hidden only when a list page exists; with no focused
            // view a null token is passed.
            InputMethodManager imm = (InputMethodManager) fragment.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.hostActivity.getCurrentFocus() == null ? null : fragment.hostActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
