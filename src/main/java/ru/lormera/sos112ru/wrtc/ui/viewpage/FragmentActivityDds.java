/*
 * Shows a service tab, plus an emergency tab when the stored dds_service flag is "1", and labels
 * each tab with a count read from preferences. onCreateView loads three strings from the
 * "ah_firebase" preferences into fields before it attaches the adapter. The inner ViewPagerAdapter
 * reads those fields in getCount, getItem and getPageTitle. The pager always opens on the first
 * tab.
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
import ru.lormera.sos112ru.wrtc.ui.dds.DdsEmergencyFragment;
import ru.lormera.sos112ru.wrtc.ui.dds.DdsServiceFragment;

public class FragmentActivityDds extends Fragment {

    private static final String TAG = FragmentActivityDds.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Any value other than "1", including the empty default, limits the pager to the single
     * service tab.
     */
    private String dds_service = "";
    /**
     * Appended to the tab title unchanged; when the key is missing, the title ends in a bare
     * trailing space.
     */
    private String size_dds = "";
    private String size_dds_emergency = "";
    private String item = "0";


    public FragmentActivityDds() {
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

        // These reads must come before setAdapter, because the adapter asks the fields for its
        // count and titles as soon as it is attached. getActivity returns null when the fragment
        // is detached, so this call needs an attached fragment.
        dds_service =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("dds_service", "");
        Log.d(TAG,"dds_service: " + dds_service);

        size_dds =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("size_dds", "");
        Log.d(TAG,"size_dds: " + size_dds);

        size_dds_emergency =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("size_dds_emergency", "");
        Log.d(TAG,"size_dds_emergency: " + size_dds_emergency);

        // item is the constant "0", so items is 0 and the pager starts on the service tab.
        Integer items = Integer.valueOf(item);


        // Initializing the ViewPager Object
        viewPager = root.findViewById(R.id.viewpager);

        // Initializing the ViewPagerAdapter
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // Attaching the adapter to the ViewPager
        viewPager.setAdapter(viewPagerAdapter);

        // Set before setupWithViewPager so that the TabLayout selects the tab matching the pager's
        // current page.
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
            // With flag "1", position 0 is service and position 1 is emergency; otherwise only
            // position 0 exists. getCount and getPageTitle repeat this split and must stay in step
            // with it.
            if (dds_service.equals("1")) {
                switch (i) {
                    case 0:
                        return new DdsServiceFragment();
                    case 1:
                        return new DdsEmergencyFragment();
                }
            }
            else {
                switch (i) {
                    case 0:
                        return new DdsServiceFragment();
                }
            }
            return null;
        }


        @Override
        public int getCount() {
            // For example, dds_service "1" gives 2 tabs, while "" or "0" gives 1.
            if (dds_service.equals("1")) {
                return 2;
            }
            else {
                return 1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (dds_service.equals("1")) {
                switch (position) {
                    case 0:
                        // With size_dds "5" the title reads "Сервисные 5".
                        return "Сервисные " + size_dds;
                    case 1:
                        return "Специальные " + size_dds_emergency;
                }
            }
            else {
                switch (position) {
                    case 0:
                        return "Сервисные " + size_dds;
                }
            }
            // Reached only for positions outside the current count.
            return null;
        }
    }
}
