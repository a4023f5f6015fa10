/*
 * Shows events, tasks and assignments tabs when the stored tasks flag is "1", or only the
 * assignments tab otherwise, and titles each tab with a count from the "ah_firebase" preferences.
 * onCreateView loads the flag and the counts into fields before attaching the adapter.
 * ViewPagerAdapter reads those fields in getCount, getItem and getPageTitle. The starting tab is
 * restored from the stored "item" key.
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
import ru.lormera.sos112ru.wrtc.ui.objects.AssignmentFragment;
import ru.lormera.sos112ru.wrtc.ui.objects.EventsFragment;
import ru.lormera.sos112ru.wrtc.ui.objects.TasksFragment;

public class FragmentActivityEvent extends Fragment {

    private static final String TAG = FragmentActivityEvent.class.getSimpleName();
    /**
     * Assigned only in onCreateView, before the adapter is created. The adapter calls equals on
     * it, so it must be set by the time any page is requested.
     */
    private String tasks;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private String size_object = "";
    private  String size_tasks;
    private  String size_assignment;
    private String item = "0";

    public FragmentActivityEvent() {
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

        // "1" turns on the three-tab layout; any other value, including the empty default, leaves
        // only assignments.
        tasks =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("tasks", "");
        Log.d(TAG,"tasks: " + tasks);

        size_object =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("size_object", "");
        Log.d(TAG,"size_object: " + size_object);

        size_tasks =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("size_tasks", "");
        Log.d(TAG,"size_tasks: " + size_tasks);

        size_assignment =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("size_assignment", "");
        Log.d(TAG,"size_assignment: " + size_assignment);

        // Falls back to the first tab when no tab has been stored yet
        String item =  getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("item", "0");
        Log.d(TAG,"item: " + item);

        // The stored value must be decimal text, or Integer.valueOf throws NumberFormatException
        // and view creation fails. For example, "2" gives 2.
        Integer items = Integer.valueOf(item);

        // Initializing the ViewPager Object
        viewPager = root.findViewById(R.id.viewpager);

        // Initializing the ViewPagerAdapter
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // Attaching the adapter to the ViewPager
        viewPager.setAdapter(viewPagerAdapter);

        // ViewPager clamps an index past the last page: a stored 2 while tasks is not "1" (one
        // page) opens page 0. This is set before setupWithViewPager so the selected tab matches
        // the page.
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
            // With the flag the order is events, tasks, assignments; without it only assignments,
            // at position 0. getCount and getPageTitle follow the same split.
            if (tasks.equals("1")) {
                switch (i) {
                    case 0:
                        return new EventsFragment();
                    case 1:
                        return new TasksFragment();
                    case 2:
                        return new AssignmentFragment();
                }
            }
            else {
                switch (i) {
                    case 0:
                        // AssignmentFragment is position 0 here but position 2 in the full layout.
                        // A stored tab index therefore points to different pages in the two modes.
                        return new AssignmentFragment();
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // For example, "1" gives 3 pages and "" gives 1.
            if (tasks.equals("1")) {
                return 3;
            }
            else {
                return 1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (tasks.equals("1")) {
                switch (position) {
                    case 0:
                        // Counts are appended unchanged; with size_object "" the title is "Событий
                        // " with a trailing space.
                        return "Событий " + size_object;
                    case 1:
                        return "Заданий " + size_tasks;
                    case 2:
                        return "Поручений " + size_assignment;
                }
            }
            else {
                switch (position) {
                    case 0:
                        return "Поручений " + size_assignment;
                }
            }

            // Reached only for positions outside the current count.
            return null;
        }
    }


}
