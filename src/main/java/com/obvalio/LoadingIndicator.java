/*
 * Positions itself while being measured, by writing the x and y of its layout params.
 */
package com.obvalio;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/** The spinner shown while a web window loads a page, kept at the centre of that window. */
final class LoadingIndicator extends ProgressBar {
    private final ObvaLioWebWindow m_Window;

    LoadingIndicator(ObvaLioWebWindow window, Context context) {
        super(context);
        m_Window = window;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
        // Recomputed on every measure: for a window 480 wide, scrolled 0, with an indicator 48
        // wide, x = 0 + (480 - 48) / 2 = 216. Adding the scroll keeps it over the visible middle;
        // the cast requires an AbsoluteLayout parent.
        params.x = m_Window.getScrollX() + (m_Window.getWidth() - getMeasuredWidth()) / 2;
        params.y = m_Window.getScrollY() + (m_Window.getHeight() - getMeasuredHeight()) / 2;
    }
}
