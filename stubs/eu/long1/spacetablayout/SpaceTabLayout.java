// Stand-in for the SpaceTabLayout tab bar (not served here): a small working tab bar. The layout
// gives it one labelled child view per page; initialize(pager, fragmentManager, fragments) puts the
// fragments in the pager and makes a click on each child switch the pager to its page. A click on
// tab one also calls the listener given to setTabOneOnClickListener.
package eu.long1.spacetablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class SpaceTabLayout extends LinearLayout {

    private View.OnClickListener tabOneListener;

    public SpaceTabLayout(Context context) {
        super(context);
    }

    public SpaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(final ViewPager pager, FragmentManager fragmentManager, final List<Fragment> fragments) {
        pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        for (int i = 0; i < getChildCount(); i++) {
            final int page = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                    if (page == 0 && tabOneListener != null) {
                        tabOneListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setTabOneOnClickListener(View.OnClickListener listener) {
        this.tabOneListener = listener;
    }
}
