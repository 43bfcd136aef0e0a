package com.evdavex.stable.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePagerAdapter extends PagerAdapter
{
	private final DataSetObservable dataSetObservable = new DataSetObservable();
    private DataSetObserver viewPagerObserver;

    public abstract int getCount();

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The same object that was returned by
     * {@link #instantiateItem(ViewGroup, int)}.
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * By default each position occupies one full page.
     */
    public float getPageWidth(int position) {
        return 1f;
    }

    /**
     * This forwards to the deprecated View overload, so subclasses that override either signature
     * are still called.
     */
    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }
    @Deprecated
    public void startUpdate(View container) {
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }
    @Deprecated
    public void finishUpdate(View container) {
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * This forwards to the deprecated View overload, not to the abstract ViewGroup one.
     */
    public void destroyItemCompat(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }
    @Deprecated
    public void destroyItem(View container, int position, Object object) {
    }
    
    public void registerDataSetObserver(DataSetObserver observer) {
        this.dataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.dataSetObservable.unregisterObserver(observer);
    }
    
    public int getItemPosition(Object object) {
        return -1;
    }
    
    /**
     * The pager observer is notified first, under the lock shared with setViewPagerObserver.
     * Registered observers are notified after the lock is released.
     */
    public void notifyDataSetChanged() {
        // The ViewPager watches the PagerAdapter through its own observer.
        super.notifyDataSetChanged();
        synchronized(this) {
            if(this.viewPagerObserver != null) {
                this.viewPagerObserver.onChanged();
            }
        }

        this.dataSetObservable.notifyChanged();
    }

    /**
     * Package-private so only the owning pager in this package can attach itself. Passing null
     * detaches it.
     */
    void setViewPagerObserver(DataSetObserver observer) {
        synchronized(this) {
            this.viewPagerObserver = observer;
        }
    }
}
