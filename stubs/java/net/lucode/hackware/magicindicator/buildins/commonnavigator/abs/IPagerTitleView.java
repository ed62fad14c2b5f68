/*
 * Replacement of MagicIndicator's IPagerTitleView, written from this app's calls: a title of a
 * CommonNavigator, told when it is selected or deselected and how far it is entered or left while the
 * selection moves (1 = fully).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
