/*
 * Shows a three-tab pager for chat, call/video and SMS screens, and starts the location service
 * each time its view is built. onCreateView inflates the shared pager layout and attaches a
 * ViewPagerAdapter that uses the child fragment manager. It then links the TabLayout, so the tab
 * labels come from getPageTitle. The adapter makes a fresh page fragment for each position when
 * the pager asks for one.
 */
package ru.lormera.sos112ru.wrtc.ui.viewpage;

import android.content.Context;
import android.content.Intent;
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

import ru.lormera.sos112ru.wrtc.LocationService;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.ui.call112.CallFragment;
import ru.lormera.sos112ru.wrtc.ui.call112.ChatCallFragment112;
import ru.lormera.sos112ru.wrtc.ui.objects.SmsFragment;

public class ChatFragmentActivityCall112 extends Fragment {

    private static final String TAG = ChatFragmentActivityCall112.class.getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    public ChatFragmentActivityCall112() {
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

        // Initializing the ViewPager Object
        viewPager = root.findViewById(R.id.viewpager);

        // Initializing the ViewPagerAdapter
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // Attaching the adapter to the ViewPager
        viewPager.setAdapter(viewPagerAdapter);

        // Initializing the TabLayout
        tabLayout = root.findViewById(R.id.tab_layout);
        // Must run after setAdapter, because the TabLayout builds one tab per adapter page at this
        // point and reads each label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // requireActivity throws IllegalStateException when the fragment is not attached, where
        // getActivity would return null.
        Context context = requireActivity();

        Intent intent = new Intent(context, LocationService.class);
        // Runs on every view creation, for example on each return from the back stack. A repeated
        // startService call sends another start intent to a service that is already running rather
        // than creating a second instance.
        context.startService(intent);
        Log.d(TAG, "LocationService: ");

        return root;
    }

    /**
     * Page fragments are created through the child fragment manager, so they belong to this
     * fragment. FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved
     * state, so getItem must return a new instance each time it is called.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Log.d(TAG, "Обновление вкладок приложения: " + i);
            // Position 0 is chats, 1 is call/video and 2 is SMS, and getPageTitle uses the same
            // order.
            switch (i) {
                case 0:
                    return new ChatCallFragment112();
                case 1:
                    return new CallFragment();
                case 2:
                    return new SmsFragment();
            }
            // Reached only for positions outside 0..2, which the pager does not request while
            // getCount returns 3.
            return null;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Чаты";
                case 1:
                    return "Звонок/Видео";
                case 2:
                    return "SMS";
            }
            return null;
        }
    }
}
