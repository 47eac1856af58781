/*
 * Tilts each ViewPager page about its bottom-center point by its offset.
 */
package app.social;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        view.setPivotX(0.5f*pageWidth);
        view.setPivotY(pageHeight);
        // Rotates 18.75° per page: position 1 gives 18.75°, position -0.5 gives -9.375°.
        view.setRotation(position * -15f*-1.25f);


    }
}
