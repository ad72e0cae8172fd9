// Stand-in for VerticalViewPager's DefaultTransformer: moves each page up and down instead of sideways.
package me.kaelaela.verticalviewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DefaultTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Cancel the pager's horizontal offset and put the same offset on the vertical axis.
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
        page.setAlpha(position <= -1 || position >= 1 ? 0f : 1f);
    }
}
