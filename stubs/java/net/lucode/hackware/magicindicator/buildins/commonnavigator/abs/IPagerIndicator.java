/*
 * Replacement of MagicIndicator's IPagerIndicator, written from this app's calls: the optional mark drawn
 * under the titles of a CommonNavigator (MainActivity's adapter gives none). A View implementing it is laid
 * over the titles and gets the page events.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
