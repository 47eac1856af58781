/*
 * Builds one tab per status source. The WhatsApp tab is added unconditionally, and each other
 * WhatsApp variant gets a tab only when its .Statuses folder exists. The names feed a
 * TitlePagerAdapter whose pages are child fragments. A button launches WhatsApp when its launch
 * intent can be resolved.
 */
package app.mystatus.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.AlnoLix.statussaver.status.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.main.TitlePagerAdapter;
import app.social.SocialApi;

public class StatusFragment extends Fragment {

    Context context;
    boolean loaded=false;
    ViewPager viewPager;
    TabLayout tabLayout;
    TitlePagerAdapter pagerAdapter;
    List<String> statusFolders;

    public StatusFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the tabs once per view, on its first start. The loaded flag keeps later onStart calls
     * from adding duplicate folder names; onCreateView clears it along with creating statusFolders.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!loaded) {
            String external = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(external + "/WhatsApp/Media/.Statuses/");

            // Added without an existence check, so at least one tab always exists.
            statusFolders.add(SocialApi.whatsAppName);

            String external1 = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file1 = new File(external1 + "/WhatsApp Business/Media/.Statuses/");
            // Tabs follow the order of these checks. With only the Business and GB folders
            // present, the tabs are whatsAppName, waBusinessName and gbWhatsAppName.
            if (file1.exists())
                statusFolders.add(SocialApi.waBusinessName);

            String external2 = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file2 = new File(external2 + "/parallel_lite/0/WhatsApp/Media/.Statuses/");
            if (file2.exists())
                statusFolders.add(SocialApi.parallelLiteName);

            String external3 = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file3 = new File(external3 + "/parallel_intl/0/WhatsApp/Media/.Statuses/");
            if (file3.exists())
                statusFolders.add(SocialApi.parallelLiteLabel);

            String external4 = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file4 = new File(external4+ "/GBWhatsApp/Media/.Statuses/");
            if (file4.exists())
                statusFolders.add(SocialApi.gbWhatsAppName);

            String external5 = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file5 = new File(external5+ "/DualApp/WhatsApp/Media/.Statuses/");
            if (file5.exists())
                statusFolders.add(SocialApi.dualWhatsAppLabel);

            // An absolute path outside the external storage root, checked as written.
            File file6 = new File("/storage/emulated/999/WhatsApp/Media/.Statuses/");
            if (file6.exists())
                statusFolders.add(SocialApi.dualWhatsAppName);

            // The pages are this fragment's children, so they live and die with its view.
            pagerAdapter = new TitlePagerAdapter(getChildFragmentManager(), statusFolders);
            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager takes the tab titles from the adapter, so it must come after
            // setAdapter.
            tabLayout.setupWithViewPager(viewPager);
            loaded=true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            // Kept for the click listener, which uses it to reach the package manager and start
            // WhatsApp.
            this.context = context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        // Keeps five pages on each side of the current one alive, so switching between nearby tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(5);
        // Created here so that onStart, which runs after onCreateView, can append to it; a new
        // view gets its tabs and adapter anew.
        statusFolders = new ArrayList<>();
        loaded = false;
        view.findViewById(R.id.wa).setOnClickListener(new WhatsAppClickListener());
        return view;
    }





    class WhatsAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Intent launchIntent = null;
            try {
                // getLaunchIntentForPackage gives null when the package is absent or has no
                // launcher entry, and then the tap does nothing. A failed launch is caught and
                // dropped.
                launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                if (launchIntent != null) {
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);//null pointer check in case package name was not found
                    context.startActivity(launchIntent);
                }

            } catch (ActivityNotFoundException e) {
            }

        }
    }
}
