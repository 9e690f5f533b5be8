// Stand-in for FancyShowCaseView (not served by any registry): the shape of the highlight around the target view.
package me.toptas.fancyshowcase;

public enum FocusShape {
    ROUNDED_RECTANGLE
}
