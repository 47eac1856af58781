/*
 * Builds the settings screen: it inflates the layout, may load a native ad into a shared
 * container, restores two switches and a purchase flag from package-named preferences, and wires
 * buttons for a privacy page, rating, sharing, clearing the cache and opening a chat with an
 * unsaved number. The country spinner is filled from a string array and preselected from the SIM
 * or locale country. Its listener keeps countryCode as the digits of the shown entry, which both
 * chat listeners put in front of the typed number. The service switch writes its state to
 * preferences and starts or stops FileObserverService, and the next onCreateView reads that state
 * back. context is set in onAttach and cleared in onDestroy, and the code that uses it expects to
 * run between those two calls.
 */
package app.mystatus.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.ads2.AdPrefs;
import app.ads.FbNativeAdLoader;
import app.ads.NativeAdLoader;

import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.push.FileObserverService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {
    public EditText phoneInput;
    public Spinner countryPicker;
    public ImageView unsavedChatButton, businessChatButton;
    public Context context;
    /**
     * Holds only the digits of the country entry shown in the spinner, with no plus sign. It stays
     * empty until CountrySelectedListener first runs, and both chat listeners refuse to go on
     * while it is empty.
     */
    public String countryCode = "";
    public CardView purchaseCard;
    public SharedPreferences prefs;
    public Switch serviceSwitch;
    public Switch adsSwitch;
    /**
     * Read from preferences in onCreateView; when true, the purchase card is hidden.
     */
    public boolean isPurchased = false;
    public LinearLayout cacheLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        phoneInput = v.findViewById(R.id.editText);
        countryPicker = v.findViewById(R.id.countryCodePicker);
        unsavedChatButton = v.findViewById(R.id.button);
        businessChatButton = v.findViewById(R.id.buttonB);
        TextView txtInapp = v.findViewById(R.id.ip_tit);
        cacheLayout = v.findViewById(R.id.lin_cache);
        TextView txtDescInapp = v.findViewById(R.id.ip_descr);
        TextView txtPriceInapp = v.findViewById(R.id.ip_price);
        purchaseCard = v.findViewById(R.id.ip_card);
        serviceSwitch = v.findViewById(R.id.switch_background);
        adsSwitch = v.findViewById(R.id.switch_opt);
        adContainer = v.findViewById(R.id.fl_ad_setting);
        // Ads load only when the stored show flag equals "true", ignoring case; any other value
        // skips the whole block and loads nothing into adContainer.
        if (AdPrefs.getAdShowFlag(getActivity()).equalsIgnoreCase("true")) {
            // The load order decides which ad loader is tried first and whether it may fall back
            String adsLoadOrder = AdPrefs.getAdShowSequence(context);
            switch (adsLoadOrder) {
                // Orders 1 and 2 make one final attempt with a single loader, while orders 3 and 4
                // allow a second attempt after a failure, as described on the two loader methods;
                // an unknown order loads nothing.
                case "1":
                    loadAdMobNativeAd(true);
                    break;
                case "2":
                    loadFacebookNativeAd(true);
                    break;
                case "3":
                    loadAdMobNativeAd(false);
                    break;
                case "4":
                    loadFacebookNativeAd(false);
                    break;
                case "5":
                    // An even ad count picks the AdMob loader and an odd one the Facebook loader;
                    // every load attempt raises the count, so this alternates between the two on
                    // successive views.
                    if (AdPrefs.getAdCount(getActivity()) % 2 == 0) {
                        loadAdMobNativeAd(false);
                    } else {
                        loadFacebookNativeAd(false);
                    }
                    break;
                // Uses the same alternation as order 5, but each pick is a final attempt with no
                // second try.
                case "6":
                    if (AdPrefs.getAdCount(getActivity()) % 2 == 0) {
                        loadAdMobNativeAd(true);
                    } else {
                        loadFacebookNativeAd(true);
                    }
                    break;
                default:
                    break;
            }
        }

        // The preferences file is named after the package; this one instance serves the purchase
        // flag, both switches and the service toggle.
        prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        isPurchased = prefs.getBoolean(context.getString(R.string.purchase_key),
                false);
        v.findViewById(R.id.priv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.privacy_policy_link)));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
        v.findViewById(R.id.rate_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String s = getString(R.string.rate_us_link) + getActivity().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        v.findViewById(R.id.share_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareLink = getResources().getString(R.string.share_link) + getActivity().getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                startActivity(Intent.createChooser(sendIntent, "Share link!"));
            }
        });
        cacheLayout.setOnClickListener(new CacheClearListener());

        // The two arrays are indexed in parallel: the position found among the names picks the
        // entry from the codes, so both arrays must keep the same order and length.
        String[] countryCodes = getResources().getStringArray(R.array.countrycode);
        String[] countryIds = getResources().getStringArray(R.array.countryname);
        List<String> countryIdList = Arrays.asList(countryIds);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty SIM country falls back to the locale's country. An ISO value such as "in" is
        // upper-cased to "IN" before the lookup.
        String countryID = tm.getSimCountryIso();
        if (countryID.length() == 0)
            countryID = getResources().getConfiguration().locale.getCountry();
        // Position 0 is used when the country is not in the name array.
        int pos = 0;
        if (countryIdList.contains(countryID.toUpperCase())) {
            pos = countryIdList.indexOf(countryID.toUpperCase());
        }
        // The listener is attached before the adapter and the selection are set, so the initial
        // selection can fill countryCode without a tap.
        countryPicker.setOnItemSelectedListener(new CountrySelectedListener());
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spinner_item, countryCodes);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        countryPicker.setAdapter(adapter);
        // pos is applied only when some country was found, even one missing from the list; with
        // both the SIM and locale country empty, the first entry is selected.
        if (countryID.length() != 0) {
            countryPicker.setSelection(pos);
            String code = countryCodes[pos];
            char[] charArray = code.toCharArray();
            String cf = "";
            for (char c : charArray) {
                if (Character.isDigit(c))
                    cf += c;
            }
        } else {
            countryPicker.setSelection(0);
        }
        unsavedChatButton.setOnClickListener(new UnsavedChatListener());
        businessChatButton.setOnClickListener(new BusinessChatListener());
        // A purchase recorded in preferences hides the card; nothing here shows it again.
        if (isPurchased) {
            purchaseCard.setVisibility(View.GONE);
        }
        String manufacturer = Build.MANUFACTURER;
        // A missing "service" value counts as off.
        if (prefs.getString("service", "off").equals("on")) {
            serviceSwitch.setChecked(true);
        } else {
            serviceSwitch.setChecked(false);
        }
        String downloadString = prefs.getString("download", "no");
        if (prefs.getBoolean("opt_ads", false)) {
            adsSwitch.setChecked(true);
        } else {
            adsSwitch.setChecked(false);
        }
        // The listener is attached only after the saved state is applied, so restoring the switch
        // does not start or stop the service.
        serviceSwitch.setOnCheckedChangeListener(new ServiceToggleListener());
        // Attached after restoring, as for the service switch; the choice is stored for the next load.
        adsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("opt_ads", isChecked).apply();
            }
        });
        if (getActivity().getIntent().getExtras() != null) {
            Log.v("tagsas", "fvhehgivhrtg");
        }
        return v;
    }

    /**
     * Deletes a file, or a directory after its contents depth first, and returns true only if
     * everything was deleted. The walk stops at the first child that fails, leaving the rest in
     * place, and returns false. A null or nonexistent path also returns false, and an empty
     * directory is deleted directly.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                final boolean success = deleteRecursive(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            // Every child is gone by this point, which the delete needs, since File.delete does
            // not remove a non-empty directory.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * This is the one view both ad loaders draw into; onCreateView sets it before any load starts.
     */
    public FrameLayout adContainer;

    /**
     * With lastAttempt false, a failed load retries this loader once with lastAttempt true, so
     * there are at most two attempts; with lastAttempt true a failure is final.
     */
    public final void loadFacebookNativeAd(boolean lastAttempt) {
        FbNativeAdLoader nativeAdLoader = new FbNativeAdLoader(getActivity(), adContainer, new FbNativeAdLoader.FailureCallback() {
            @Override
            public void onAdFailed() {
                if (!lastAttempt)
                    loadFacebookNativeAd(true);
            }
        });
        nativeAdLoader.loadAd();
        // The count rises as soon as a load starts, before its outcome is known, so failed
        // attempts are counted as well.
        AdPrefs.incrementAdCount(getActivity());
    }

    /**
     * A failure here never retries this loader: with lastAttempt false it falls back to one
     * Facebook attempt, and with lastAttempt true nothing further is tried.
     */
    public final void loadAdMobNativeAd(boolean lastAttempt) {
        NativeAdLoader nativeAdLoader = new NativeAdLoader(getActivity(), adContainer, new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onAdFailed() {
                if (!lastAttempt)
                    loadFacebookNativeAd(true);
            }
        });
        nativeAdLoader.loadAd();
        // The count rises here too. For example, with order 5 and a count of 4, AdMob is tried and
        // the count becomes 5; if it fails, the Facebook fallback makes it 6, so the next view
        // picks AdMob again.
        AdPrefs.incrementAdCount(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 is checked. Any result other than RESULT_OK, a cancel included, is
        // logged as an error, and nothing else changes.
        if (requestCode == 11 && resultCode != Activity.RESULT_OK) {
            Log.e(logTag, "onActivityResult: app download failed");
        }
    }

    /**
     * Opens a chat with a number not saved in contacts by launching the fixed conversation
     * activity named in the component.
     */
    public class UnsavedChatListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PackageManager packageManager = context.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String phoneNumber = phoneInput.getText().toString();
            String completeNumber = countryCode + phoneNumber;
            // The checks run in order: missing country, then an empty number, then a typed number
            // over 15 characters. Only the typed part is measured, not the country digits in front
            // of it.
            if (countryCode.length() == 0)
                Toast.makeText(context, context.getString(R.string.select_country),
                        Toast.LENGTH_SHORT).show();
            else {
                if (phoneNumber.length() == 0)
                    phoneInput.setError(getString(R.string.description));
                else if (phoneNumber.length() > 15)
                    phoneInput.setError(getString(R.string.error));
                else {
                    // If the target app or activity is not installed, startActivity throws, and
                    // the catch shows a toast instead of crashing.
                    try {
                        Intent chatIntent = new Intent(Intent.ACTION_MAIN);
                        chatIntent.setComponent(new ComponentName("com.whatsapp",
                                "com.whatsapp.Conversation"));
                        // stripSeparators drops separators such as spaces and dashes. Country "91"
                        // and typed "98765-43210" give "919876543210" before the fixed suffix is
                        // appended.
                        chatIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(completeNumber) + "@s.whatsapp.net");
                        startActivity(chatIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.avail_whatsapp),
                                Toast.LENGTH_SHORT).show();

                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("Button", "UnSaved Open");
                }
            }
        }
    }

    /**
     * Repeats UnsavedChatListener step for step, except for the package named in the component.
     */
    public class BusinessChatListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PackageManager packageManager = context.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String phoneNumber = phoneInput.getText().toString();
            String completeNumber = countryCode + phoneNumber;
            if (countryCode.length() == 0)
                Toast.makeText(context, context.getString(R.string.select_country),
                        Toast.LENGTH_SHORT).show();
            else {
                if (phoneNumber.length() == 0)
                    phoneInput.setError(getString(R.string.description));
                else if (phoneNumber.length() > 15)
                    phoneInput.setError(getString(R.string.error));
                else {
                    try {
                        Intent chatIntent = new Intent(Intent.ACTION_MAIN);
                        chatIntent.setComponent(new ComponentName("com.whatsapp.w4b",
                                "com.whatsapp.Conversation"));
                        chatIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(completeNumber) + "@s.whatsapp.net");
                        startActivity(chatIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.avail_whatsapp),
                                Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    }

    public class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the spinner's first child, the view showing the current selection, rather than
            // the adapter item at position. If that view is not laid out yet, the call returns
            // null and countryCode keeps its previous value.
            TextView textView = (TextView) parent.getChildAt(0);
            if (textView != null) {
                String code = textView.getText().toString();
                // countryCode is reset before each parse so a new selection never adds to the old
                // digits; an entry "+44" becomes "44".
                countryCode = "";
                char[] charArray = code.toCharArray();
                for (char c : charArray) {
                    if (Character.isDigit(c))
                        countryCode += c;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class ServiceToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Intent i;
            // In both branches the state is saved before the service call, so the next
            // onCreateView shows the switch the way the user left it.
            if (isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("service", "on");
                editor.apply();
                i = new Intent(context, FileObserverService.class);
                // The start branch and the stop branch each set their own action string on the
                // intent sent to FileObserverService.
                i.setAction("foregroundservice.action.startforeground");
                context.startService(i);

                Bundle bundle = new Bundle();
                bundle.putString("Button", "Service On");
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("service", "off");
                editor.apply();
                i = new Intent(context, FileObserverService.class);
                i.setAction("foregroundservice.action.stopforeground");
                context.stopService(i);
                Bundle bundle = new Bundle();
                bundle.putString("Button", "Service Off");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any non-null argument passes this check, so context is set on each attach.
        if (context instanceof Context)
            this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped on destroy so the fragment no longer holds the host once it is gone.
        context = null;
    }

    public String logTag = "_setting_fragment_";
    /**
     * It is set the first time the page becomes visible and never reset, so the page-view block
     * runs once per fragment instance.
     */
    public boolean pageViewLogged = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("ASD", "Setting Visible to user" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!pageViewLogged) {
                pageViewLogged = true;
                Bundle params = new Bundle();
                params.putString("Page", "Settings Frag");
            }
        }
    }

    public class CacheClearListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The cache directory itself is removed too once its contents are. The boolean
                // result is ignored, so the toast below shows whether or not everything was
                // deleted.
                deleteRecursive(context.getCacheDir());
            } catch (Exception e) {
                // clearing the cache is best effort
            }
            Toast.makeText(context, context.getString(R.string.cache_clred),
                    Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Clear Cache");
        }
    }
}
