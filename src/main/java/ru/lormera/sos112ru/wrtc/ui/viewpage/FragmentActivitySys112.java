/*
 * Shows operational, important and thermal-point tabs when the stored emergency flag is "1", or
 * only the important tab otherwise, and titles each tab with a count from the "ah_firebase"
 * preferences. onCreateView loads the flag and the counts into fields before attaching the
 * adapter, because ViewPagerAdapter reads them in getCount, getItem and getPageTitle. The starting
 * tab comes from the "itemSys" key, not the "item" key that the event pager reads.
 */
package ru.lormera.sos112ru.wrtc.ui.viewpage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.ui.objects.Sys112Fragment;
import ru.lormera.sos112ru.wrtc.ui.objects.Sys112FragmentOperational;
import ru.lormera.sos112ru.wrtc.ui.objects.Sys112FragmentTermo;

public class FragmentActivitySys112 extends Fragment {

    private static final String TAG = FragmentActivitySys112.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * "1" turns on the three-tab layout; any other value, including the empty default, leaves one
     * tab.
     */
    private String emergency = "";
    private String size_operational;
    private String size_termo;
    private String size_sys112;
    private String item = "0";


    public FragmentActivitySys112() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activity_main, container, false);

        // Read before setAdapter, because attaching the adapter calls getCount, which checks this
        // field.
        emergency =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("emergency", "");
        Log.d(TAG,"emergency: " + emergency);

        size_operational =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("size_operational", "");
        Log.d(TAG,"size_operational: " + size_operational);

        size_termo =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("size_termo", "");
        Log.d(TAG,"size_termo: " + size_termo);

        size_sys112 =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("size_sys112", "");
        Log.d(TAG,"size_sys112: " + size_sys112);

        // Falls back to the first tab when no tab has been stored yet
        String item =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("itemSys", "0");
        Log.d(TAG,"itemSys: " + item);

        // itemSys must be decimal text, or Integer.valueOf throws NumberFormatException. The
        // default "0" selects the first tab.
        Integer items = Integer.valueOf(item);

        // Initializing the ViewPager Object
        viewPager = root.findViewById(R.id.viewpager);

        // Initializing the ViewPagerAdapter
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // Attaching the adapter to the ViewPager
        viewPager.setAdapter(viewPagerAdapter);

        // ViewPager clamps an index past the last page. A stored 2 while emergency is not "1" (one
        // page) opens page 0, which is then the important tab rather than the thermal one. This is
        // set before setupWithViewPager so the selected tab matches the page.
        viewPager.setCurrentItem(items);

        // Initializing the TabLayout
        tabLayout = root.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        return root;
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(@NonNull FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // With the flag the order is operational, important, thermal; without it, important
            // moves to position 0. getCount and getPageTitle must follow the same split.
            if (emergency.equals("1")) {
                switch (i) {
                    case 0:
                        return new Sys112FragmentOperational();
                    case 1:
                        return new Sys112Fragment();
                    case 2:
                        return new Sys112FragmentTermo();
                }
            }
            else {
                switch (i) {
                    case 0:
                        return new Sys112Fragment();
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // For example, "1" gives 3 pages and "" gives 1.
            if (emergency.equals("1")) {
                return 3;
            }
            else {
                return 1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (emergency.equals("1")) {
                switch (position) {
                    case 0:
                        // Titles pair with getItem by position: position 0 shows size_operational,
                        // so size_operational "7" gives "Событий 7".
                        return "Событий " + size_operational;
                    case 1:
                        return "Важных " + size_sys112;
                    case 2:
                        return "Термоточек " + size_termo;
                }
            }
            else {
                switch (position) {
                    case 0:
                        return "Важных " + size_sys112;
                }
            }

            // Reached only for positions outside the current count.
            return null;
        }
    }


}
