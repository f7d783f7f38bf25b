// Stand-in for ParallaxPagerTransformer (com.xgc1986.parallaxPagerTransformer): not the original, only what the app calls.
// While a page scrolls, its child view with the given id is shifted against the scroll so it moves slower than the page.
package com.xgc1986.parallaxPagerTransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private final int id;
    private float speed = 0.5f;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(id);
        if (parallaxView == null) return;
        if (position > -1 && position < 1) {
            parallaxView.setTranslationX(-position * page.getWidth() * speed);
        } else {
            parallaxView.setTranslationX(0);
        }
    }
}
