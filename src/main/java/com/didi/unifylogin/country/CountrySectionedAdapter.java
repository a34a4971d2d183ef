/*
 * Shows country sections in one flat ListView, where each section takes one header row followed by
 * its country rows. getView, getItemViewType and getItemId turn a flat position into a section and
 * an offset within it by walking the section sizes in order. getSectionForPosition and
 * getPositionInSectionForPosition memoize their answer per position, and the section sizes,
 * section count and total count are memoized too. All of these stay valid only until
 * notifyDataSetChanged or notifyDataSetInvalidated clears them, so a list passed to
 * setCountrySections needs one of those calls before it is shown.
 */
package com.didi.unifylogin.country;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.net.pojo.response.CountryListResponse;

import java.util.ArrayList;
import java.util.List;

public class CountrySectionedAdapter extends BaseAdapter {

    List<CountrySectionData> countrySections = new ArrayList<>();

    private static final int VIEW_TYPE_COUNT = 2;
    private static int HEADER_VIEW_TYPE = 1;
    private static int ITEM_VIEW_TYPE = 0;

    Context context;

    public CountrySectionedAdapter(List<CountrySectionData> countrySections, Context context) {
        this.countrySections = countrySections;
        this.context = context;
    }

    /**
     * Replaces the list without clearing the cached counts or position mappings, so a notify call
     * must follow before the new list is displayed.
     */
    public CountrySectionedAdapter setCountrySections(List<CountrySectionData> countrySections) {
        this.countrySections = countrySections;
        return this;
    }

    public int getCountForSection(int section) {
        return countrySections.get(section).countryRules.size();
    }

    /**
     * Binds one country row, where position is the index inside the section and not the flat list
     * position. A recycled view is reused without checks, which works because getViewTypeCount and
     * getItemViewType keep header and item views in separate pools.
     */
    public View getItemView(int section, int position, View view, ViewGroup parent) {
        if (view == null) {
            view = ((LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.login_unify_view_country_list_item, null);
        }

        TextView tvCountryName = view.findViewById(R.id.tv_country_name);
        TextView tvCountryCode = view.findViewById(R.id.area_code);
        CountrySectionData csd = countrySections.get(section);
        CountryListResponse.CountryRule item = csd.countryRules.get(position);
        tvCountryCode.setText(item.calling_code);
        tvCountryName.setText(item.name);

        // Only the row whose country_id equals the current default country gets the highlight
        // color. Both branches set both text views, so a recycled row never keeps the color of the
        // row it showed before.
        if (CountryManager.getIns().getDefCountry().country_id == item.country_id) {
            tvCountryName.setTextColor(Color.parseColor("#FF6435"));
            tvCountryCode.setTextColor(Color.parseColor("#FF6435"));
        } else {
            tvCountryName.setTextColor(Color.parseColor("#1A1A1A"));
            tvCountryCode.setTextColor(Color.parseColor("#1A1A1A"));
        }

        View view_item_divider = view.findViewById(R.id.item_divider);
        // The last row of a section hides its divider because the next flat row is the following
        // section's header.
        if ((csd.countryRules.size() - 1) == position) {
            view_item_divider.setVisibility(View.GONE);
        } else {
            view_item_divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        if (view == null) {
            view = ((LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.login_unify_view_country_list_item_header, null);
        }
        // Only single-character letters are upper-cased; longer labels are shown as stored.
        String headerText = String.valueOf(countrySections.get(section).letter);
        if (headerText.length() == 1) {
            headerText = headerText.toUpperCase();
        }
        ((TextView)view.findViewById(R.id.textItem)).setText(headerText);
        return view;
    }

    /**
     * Returns the flat position of the header of the first section whose letter matches the
     * argument, ignoring case, or -1 if none does. Each earlier section adds its row count plus
     * one for its header. With sections A (2 rows) and B (3 rows), "b" gives 0 + 2 + 1 = 3. The
     * argument must not be null.
     */
    public int getSectionLetterIndex(String letter) {
        int position = 0;
        for (int i = 0; i < countrySections.size(); i++) {
            if (TextUtils.equals(letter.toLowerCase(), String.valueOf(countrySections.get(i).letter).toLowerCase())) {
                return position;
            }
            position += (countrySections.get(i).countryRules.size() + 1);
        }
        return -1;
    }

    /**
     * Caches keyed by flat position (section index, offset within the section) and by section
     * index (row count), all emptied by the notify overrides below.
     */
    private SparseArray<Integer> mSectionCache = new SparseArray<Integer>();
    private SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();
    private SparseArray<Integer> mSectionCountCache = new SparseArray<Integer>();

    @Override
    public void notifyDataSetChanged() {
        mSectionCache.clear();
        mSectionPositionCache.clear();
        mSectionCountCache.clear();
        mCount = -1;
        mSectionCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mSectionCache.clear();
        mSectionPositionCache.clear();
        mSectionCountCache.clear();
        mCount = -1;
        mSectionCount = -1;
        super.notifyDataSetInvalidated();
    }

    /**
     * Total flat row count, where -1 means it has not been computed since the last notify call.
     */
    private int mCount = -1;

    @Override
    public final int getCount() {
        int result;
        if (mCount >= 0) {
            result = mCount;
        } else {
            // Each section adds its rows plus one header. With A (2) and B (3) this is 3 + 4 = 7,
            // and the sum is then kept in mCount.
            result = 0;
            for (int i = 0; i < internalGetSectionCount(); i++) {
                result += internalGetCountForSection(i) + 1; // Add the
                // section
                // header
            }
            mCount = result;
        }
        return result;
    }

    @Override
    public final Object getItem(int position) {
        return countrySections.get(getSectionForPosition(position)).countryRules.get(getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        long id = -1;
        // Header rows have no country, so their flat position is used as the id; country rows use
        // their country_id.
        if (isSectionHeader(position)) {
            id = position; // Careful of potential conflict!!
        } else {
            CountryListResponse.CountryRule countryRule =  countrySections.get(getSectionForPosition(position)).countryRules.get(getPositionInSectionForPosition(position));
            if (null != countryRule) {
                id = countryRule.country_id;
            }
        }
        return id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (isSectionHeader(position)) {
            result = getSectionHeaderView(getSectionForPosition(position),
                    convertView, parent);
        } else {
            result = getItemView(getSectionForPosition(position),
                    getPositionInSectionForPosition(position), convertView,
                    parent);
        }
        return result;
    }

    public final int getItemViewType(int pos) {
        int result;
        if (isSectionHeader(pos)) {
            result = HEADER_VIEW_TYPE;
        } else {
            result = ITEM_VIEW_TYPE;
        }
        return result;
    }

    @Override
    public final int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Finds the section whose span from its start up to start + rows + 1 holds the position. With
     * A (2) and B (3), A spans 0 to 2 and B spans 3 to 6, so position 4 gives 1. A position past
     * the last section returns 0 and is not cached.
     */
    public final int getSectionForPosition(int position) {
        Integer cachedSection = mSectionCache.get(position);
        if (cachedSection != null) {
            return cachedSection;
        }

        int sectionStart = 0;
        for (int i = 0; i < internalGetSectionCount(); i++) {
            int sectionEnd = sectionStart + internalGetCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                mSectionCache.put(position, i);
                return i;
            }

            sectionStart = sectionEnd;
        }

        return 0;
    }

    public int getPositionInSectionForPosition(int position) {
        Integer cachedPosition = mSectionPositionCache.get(position);
        if (cachedPosition != null) {
            return cachedPosition;
        }

        int sectionStart = 0;
        for (int i = 0; i < internalGetSectionCount(); i++) {
            int sectionEnd = sectionStart + internalGetCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                // Subtracting one more for the header makes the first country row 0 and the header
                // itself -1. For position 4 above this is 4 - 3 - 1 = 0.
                int sectionPosition = position - sectionStart - 1;
                mSectionPositionCache.put(position, sectionPosition);
                return sectionPosition;
            }

            sectionStart = sectionEnd;
        }

        return 0;
    }

    /**
     * True only when the position equals some section's start position. The result is not cached,
     * so each call walks the sections again.
     */
    public final boolean isSectionHeader(int position) {
        int sectionStart = 0;
        for (int i = 0; i < internalGetSectionCount(); i++) {
            if (position == sectionStart) {
                return true;
            } else if (position < sectionStart) {
                return false;
            }

            sectionStart += internalGetCountForSection(i) + 1;
        }

        return false;
    }

    private int internalGetCountForSection(int section) {
        Integer cachedCount = mSectionCountCache.get(section);
        if (cachedCount != null) {
            return cachedCount;
        }

        int count = getCountForSection(section);

        mSectionCountCache.put(section, count);

        return count;
    }

    private int mSectionCount = -1;

    /**
     * The section count is read once from the list and reused until a notify call resets it to -1.
     */
    private int internalGetSectionCount() {
        if (mSectionCount >= 0) {
            return mSectionCount;
        } else {
            mSectionCount = countrySections.size();
            return mSectionCount;
        }
    }
}
