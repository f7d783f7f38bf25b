/*
 * Animates the opening and closing of groups in an expandable list. While a group animates, the
 * adapter reports a single child: a view that draws the group's real children stacked and clipped
 * to a height that a ValueAnimator moves between zero and their total. The list and adapter share
 * the map of running animations keyed by group position, plus the adapter's back reference to the
 * list set in setAdapter. When the animation ends, its entry is removed and a collapsing group is
 * collapsed for real.
 */
package usa.radio.fpcradio.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

//---an ExpandableListView whose groups can open and close with their children growing/shrinking in height---
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Only an AnimatedExpandableListAdapter gets the back reference it needs to finish a
        // collapse. With any other adapter, the animated methods fall back to a plain expand and
        // collapse.
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
            this.adapter.listView = this;
        } else {
            this.adapter = null;
        }
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        if (adapter == null || !isGroupVisible(groupPosition)) {
            return expandGroup(groupPosition);
        }
        // The animation must be registered before expandGroup, so that when the list asks for the
        // group's children the adapter already reports the single animated child.
        adapter.startAnimation(groupPosition, true);
        boolean expanded = expandGroup(groupPosition);
        adapter.notifyDataSetChanged();
        return expanded;
    }

    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (adapter == null || !isGroupExpanded(groupPosition) || !isGroupVisible(groupPosition)) {
            return collapseGroup(groupPosition);
        }
        //---the group stays expanded until its children have shrunk to nothing---
        adapter.startAnimation(groupPosition, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    //---only a group shown on screen (with room below it) needs an animation---
    private boolean isGroupVisible(int groupPosition) {
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        // The comparison is strict, so a group on the last visible row opens or closes without
        // animation.
        return flatPosition >= getFirstVisiblePosition() && flatPosition < getLastVisiblePosition();
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private static final int CHILD_TYPE_REAL = 0;
        private static final int CHILD_TYPE_DUMMY = 1;

        /**
         * Maps a group position to its running animation. The presence of an entry is what
         * switches getChildrenCount, getChildType and getChildView into the animated mode.
         */
        private final SparseArray<GroupAnimation> animations = new SparseArray<GroupAnimation>();
        private AnimatedExpandableListView listView;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        private void startAnimation(int groupPosition, boolean expanding) {
            // A running animator for the same group is cancelled and its entry replaced. The new
            // animator is created lazily on the next getChildView call.
            GroupAnimation animation = animations.get(groupPosition);
            if (animation != null && animation.animator != null) {
                animation.animator.cancel();
            }
            GroupAnimation groupAnimation = new GroupAnimation();
            groupAnimation.expanding = expanding;
            animations.put(groupPosition, groupAnimation);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            if (animations.get(groupPosition) != null) {
                return 1;
            }
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return animations.get(groupPosition) != null ? CHILD_TYPE_DUMMY : CHILD_TYPE_REAL;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final GroupAnimation animation = animations.get(groupPosition);
            if (animation == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            //---one view drawing all the real children, cut to the animated height---
            DummyView dummyView = convertView instanceof DummyView ? (DummyView) convertView : new DummyView(parent.getContext());
            dummyView.clearViews();
            int width = parent.getWidth();
            // Before the parent is laid out its height is 0, so there is no cap. Otherwise
            // building stops once the children fill the visible height: with an 800 pixel list and
            // 100 pixel children, only 8 of 20 are built and the animation runs between 0 and 800.
            int maxHeight = parent.getHeight() > 0 ? parent.getHeight() : Integer.MAX_VALUE;
            int totalHeight = 0;
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count && totalHeight < maxHeight; i++) {
                View child = getRealChildView(groupPosition, i, i == count - 1, null, parent);
                int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                // A fixed layout height is measured exactly. Any other height, such as wrap or
                // match parent, is measured unbounded at its natural size.
                if (child.getLayoutParams() != null && child.getLayoutParams().height > 0) {
                    heightSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);
                }
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                dummyView.addView(child);
                totalHeight += child.getMeasuredHeight();
            }

            // Only the first call for an animation builds the animator, and later calls reuse it
            // and take the current height. Expanding starts at 0, and collapsing starts at the
            // total height.
            if (animation.animator == null) {
                animation.height = animation.expanding ? 0 : totalHeight;
                animation.animator = ValueAnimator.ofInt(animation.height, animation.expanding ? totalHeight : 0);
                animation.animator.setDuration(ANIMATION_DURATION);
                animation.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        animation.height = (Integer) valueAnimator.getAnimatedValue();
                        if (animation.view != null) {
                            // The height goes to the latest DummyView returned for the group, so
                            // the update still lands when the list has swapped views.
                            animation.view.getLayoutParams().height = animation.height;
                            animation.view.requestLayout();
                        }
                    }
                });
                animation.animator.addListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // A cancelled animator, or one whose entry was replaced by a newer
                        // animation, must not remove that newer entry or collapse the group.
                        if (cancelled || animations.get(groupPosition) != animation) {
                            return;
                        }
                        animations.remove(groupPosition);
                        if (!animation.expanding && listView != null) {
                            // The deferred collapse from collapseGroupWithAnimation takes effect
                            // here.
                            listView.collapseGroup(groupPosition);
                        }
                        notifyDataSetChanged();
                    }
                });
                animation.animator.start();
            }

            // The dummy's height is the current animated height, so the list gives it exactly that
            // much room.
            dummyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, animation.height));
            animation.view = dummyView;
            return dummyView;
        }
    }

    private static class GroupAnimation {
        boolean expanding;
        int height;
        ValueAnimator animator;
        View view;
    }

    private static class DummyView extends View {
        private final ArrayList<View> views = new ArrayList<View>();

        DummyView(Context context) {
            super(context);
        }

        void clearViews() {
            views.clear();
        }

        void addView(View view) {
            views.add(view);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Clipping to the dummy's current height cuts off the children that do not fit yet.
            // Each translate moves down by the last child's height, so the children draw stacked.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View view : views) {
                view.draw(canvas);
                canvas.translate(0, view.getHeight());
            }
            canvas.restore();
        }
    }
}
