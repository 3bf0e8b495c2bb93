/*
 * Draws a scrollable row of text tabs kept in step with a ViewPager. setViewPager registers a page
 * listener and builds the tabs through notifyDataSetChanged. The listener's callbacks update
 * currentPosition, currentPositionOffset and selectedPosition, restyle the tabs, scroll the strip
 * so the current tab stays in view, and invalidate. onDraw reads that shared state to place the
 * sliding indicator. Each setter changes one style value and then either restyles the tabs or only
 * redraws.
 */
package com.ixneria.hapshopping.userdefinedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneria.hapshopping.R;

/**
 * A row of text tabs for a ViewPager, one per page, titled by the adapter's getPageTitle. A tap
 * on a tab shows its page; while the pages are swiped, an indicator under the tabs follows them
 * and the selected tab's text takes the selected colour. A thin underline runs below all tabs,
 * and dividers separate them.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private LinearLayout tabsContainer;
    private ViewPager pager;
    private final PageListener pageListener = new PageListener();

    /**
     * Number of tab views in tabsContainer, set by notifyDataSetChanged; when it is 0, scrolling
     * and drawing do nothing.
     */
    private int tabCount;
    /** The page at the left of the current scroll, and how far (0..1) the next page has come in. */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Page whose tab gets the selected text colour. It changes only in onPageSelected or on a
     * rebuild, not during a swipe.
     */
    private int selectedPosition = 0;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor;

    private boolean shouldExpand = false;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    /**
     * Distance in px kept to the left of the tab being scrolled to, so that the tab before it
     * stays partly visible.
     */
    private int scrollOffset;
    private int tabTextSize;
    private int tabBackgroundResId = 0;

    /**
     * Last value that scrollToChild passed to scrollTo, kept so repeated scrolls to the same place
     * are skipped.
     */
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets tabsContainer stretch to the full width when the tabs are narrower than the strip,
        // which the shouldExpand weights rely on.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the indicator, underline and
        // dividers are all drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes are given in dp (text in sp) and converted to pixels for this display; for
        // example, 3 dp at density 2 gives an indicator 6 px high.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        selectedTabTextColor = getResources().getColor(R.color.colorMain);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager must already have an adapter, because notifyDataSetChanged reads its count and
        // titles.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        selectedPosition = currentPosition;
        updateTabStyles();
        // Tab positions are known only after layout, so the first scroll to the current tab waits
        // for the next global layout; the listener then removes itself so it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollToChild(currentPosition, 0);
            }
        });
    }

    /**
     * position is captured for each tab, so a tap selects the page with that tab's index.
     */
    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab);
    }

    /**
     * Applies the current sizes, colours, background and expand mode to every tab.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (shouldExpand) {
                // Width 0 with weight 1 splits the strip's width equally among the tabs, and their
                // side padding is dropped.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                tab.setPadding(0, 0, 0, 0);
            } else {
                tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                tab.setPadding(tabPadding, 0, tabPadding, 0);
            }
            tab.setBackgroundResource(tabBackgroundResId);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // The first tab at rest scrolls to 0, and any other place is shifted left by scrollOffset.
        // For example, a tab with left 300 px, offset 0 and scrollOffset 104 px gives scrollX 196.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // isInEditMode skips drawing in the layout editor; with no tabs there is no child to
        // measure.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        // indicator under the current tab, sliding towards the next one while scrolling
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // The last page has no next tab, so its indicator does not slide.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of the two tabs' edges by the scroll fraction. For example, offset 0.25
            // with the current tab at 0..100 and the next at 100..260 gives an indicator from 25
            // to 140.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // underline across all tabs
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // dividers between the tabs
        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of each tab except the last, inset by dividerPadding from
        // the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The scroll offset is the swiped fraction of the current tab's width, so the strip
            // moves with the pages; for example, 0.5 on a 200 px tab scrolls 100 px past its left
            // edge.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When a swipe ends, the strip snaps to the selected page's tab with no fractional
                // offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            selectedPosition = position;
            updateTabStyles();
            invalidate();
        }
    }

    /**
     * Settings that change tab layout or text call updateTabStyles, while those used only in
     * onDraw just invalidate.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * Heights are in pixels, not dp.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    /**
     * The size is in pixels and is applied with COMPLEX_UNIT_PX, not as sp.
     */
    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTabTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
