/*
 * Replacement of MagicIndicator's IPagerNavigator, written from this app's calls: what a MagicIndicator
 * hands page events to (CommonNavigator in MainActivity, CircleNavigator in GuideActivity).
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called when set on a MagicIndicator: build the views. */
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
