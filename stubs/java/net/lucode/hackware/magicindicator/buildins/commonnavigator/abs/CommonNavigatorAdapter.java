/*
 * Replacement of MagicIndicator's CommonNavigatorAdapter, written from this app's calls (MainActivity):
 * the number of titles, the title view of each index and the indicator (may be null).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
