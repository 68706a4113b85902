/*
 * Lists image packages in a grid with download, remove, info and open actions, and each action
 * finds its package through the Integer tag on the tapped view, which is a position in packages.
 * onCreate takes package names from the .jpg entries in the app's "packages" asset folder and then
 * asks the AssetPackManager for their states. AdapterUpdateTask builds a PackageInfo for each name
 * from packages/Descriptions.txt, fills in size and download status, and posts a refresh to the UI
 * thread. Download updates come through a PackStateListener that is registered in onCreate and
 * unregistered in onDestroy. pendingDownloads records started downloads so the back button can
 * offer to cancel them.
 */
package com.torvalio.activity;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.torvalio.manager.AppManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adapter.PackageGridAdapter;
import data.DownloadStatusChecker;
import data.PackageInfo;
import prefs.PreferenceKeys;
import util.AssetFileReader;

public class PackageManagementActivity extends FragmentActivity {
    /**
     * The grid's data, filled asynchronously by AdapterUpdateTask; each element's position is the
     * tag value the action handlers read.
     */
    ArrayList<PackageInfo> packages = new ArrayList<>();
    /**
     * Names in asset-listing order; excluding "Demo", the k-th name is paired with the k-th "###"
     * section of Descriptions.txt, so both must stay in the same order.
     */
    List<String> packageNames = new ArrayList<>();
    /**
     * Maps a package name to the grid cell holding its download button, recorded when a download
     * starts.
     */
    HashMap<String, View> downloadViews = new HashMap<>();
    /**
     * Packages whose download was started here; the list is emptied only when the user confirms
     * cancelling on back press.
     */
    List<PackageInfo> pendingDownloads = new ArrayList<>();
    boolean downloading = false;

    //GridView object
    GridView gridView;
    private FrameLayout infoPanel;
    private TextView infoTitle;
    private TextView infoDescription;
    /**
     * Shown while ImageSelectorActivity is being opened and hidden again in onActivityResult.
     */
    private FrameLayout loadingLayer;
    // Width of one grid column in pixels
    public static int columnWidth;

    PackageGridAdapter packageAdapter;

    AssetPackManager assetPackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427358);
        assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());
        // Registered before any state request is made; onDestroy unregisters the same listener
        // object.
        assetPackManager.registerListener(downloadListener);
        //Initializing grid view
        gridView = findViewById(2131230883);
        //Initializing info panel
        infoPanel = findViewById(R.id.infoPanel);
        infoTitle = findViewById(R.id.title);
        infoDescription = findViewById(R.id.description);
        loadingLayer = findViewById(R.id.internetAd);

        if (packages != null) packages.clear();

        try
        {
            // A context for this app's own package, used to read its bundled assets.
            Context appContext = createPackageContext(getPackageName(), 0);
            AssetManager am = appContext.getAssets();
            packageNames.clear();
            String[] pack = am.list("packages");
            Log.d("AssetDelivery", pack.toString());
            for (int i = 0; i < pack.length; i++) {
                // Robolectric also lists the files of subfolders ("Birds/images/1.jpg"); they
                // define no package.
                if (pack[i].contains(".jpg") && !pack[i].contains("/")) {
                    // Cuts at the first dot, so "Birds.jpg" becomes "Birds" and a name like
                    // "a.b.jpg" becomes "a".
                    pack[i] = pack[i].substring(0, pack[i].indexOf('.'));
                    packageNames.add(pack[i]);
                } else if (pack[i].contains(".txt")) {
                    // description files are not packages
                }
            }
            // Once we have packages (this list), we can use other asset pack APIs.
            assetPackManager.getPackStates(packageNames).addOnCompleteListener(packStatusListener);
        } catch (PackageManager.NameNotFoundException | IOException e) {
            // The toast prefers the localized message and falls back to the plain one; if both are
            // null, only the log entry below is written.
            if(e.getLocalizedMessage()!=null) {
                String msg = e.getLocalizedMessage();
                Toast.makeText(PackageManagementActivity.this, msg, Toast.LENGTH_LONG).show();
            } else if(e.getMessage()!=null) {
                String msg = e.getMessage();
                Toast.makeText(PackageManagementActivity.this, msg, Toast.LENGTH_LONG).show();
            }
            // String.valueOf makes a null message log as "null" instead of throwing.
            Log.d("Puzzle", String.valueOf(e.getMessage()));
        }

        //density of the screen
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // packages is still empty here; AdapterUpdateTask fills it later and triggers the refresh.
        packageAdapter = new PackageGridAdapter(this, packages);
        gridView.setAdapter(packageAdapter);

        //set each grid's width and height
        int minimumWidth = (int) (160 * metrics.density);
        int grid_width = metrics.widthPixels;
        // For example, density 3.0 gives a 480 px minimum, and a 1440 px wide screen gets 3
        // columns, each 480 px; a screen narrower than the minimum would give 0 columns and make
        // the next division throw.
        int number_of_columns = grid_width / minimumWidth;
        columnWidth = grid_width / number_of_columns;

        gridView.setNumColumns(number_of_columns);
    }

    /**
     * Takes a View so it can serve as a click handler, like info, download, remove and
     * openImageSelectorActivity.
     */
    public void closeInfo(View view) {
        infoPanel.setVisibility(View.GONE);
    }

    public void info(View view) {
        infoPanel.setVisibility(View.VISIBLE);
        // The tag must be an Integer position within packages; a null tag would throw when it is
        // unboxed for get.
        Integer position = (Integer) view.getTag();

        infoTitle.setText(packages.get(position).title);
        infoDescription.setText(packages.get(position).description);

    }
    // This returns the result of the intent.

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code and clears the loading layer shown by
        // openImageSelectorActivity.
        loadingLayer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        assetPackManager.unregisterListener(downloadListener);
        packages.clear();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // A fresh adapter on each resume redraws the grid from the current packages list.
        PackageGridAdapter adapter = new PackageGridAdapter(this, packages);
        gridView.setAdapter(adapter);
        super.onResume();
    }

    public void download(View view) {
        // Without a connection, as reported by AppManager, the tap does nothing and the button
        // stays visible.
        if ( AppManager.getInstance().checkNetworkConnection(PackageManagementActivity.this, false)) {
            // The button is hidden at once so the same package cannot be requested twice from it.
            view.setVisibility(View.GONE);
            Integer position = (Integer) view.getTag();
            PackageInfo aPackage = packages.get(position);
            String packageName = aPackage.name;
            assetPackManager.getPackStates(Collections.singletonList(packageName)).addOnCompleteListener(new AssetDownloadCallback(this, packageName));
            // The cell is the button's grandparent view, stored under the package name for later
            // lookup.
            downloadViews.put(aPackage.name, (View)view.getParent().getParent());
            pendingDownloads.add(aPackage);
        }
    }

    public void remove(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Removal happens only after the user confirms; the negative button just closes the
        // dialog.
        builder.setTitle(getString(2131623998))
                .setMessage(getString(2131624041))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(2131624077, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Read when the user confirms, from the view captured when the dialog was
                        // built.
                        Integer position = (Integer) view.getTag();

                        // Remove the package.
                        String key = PreferenceKeys.buildKey("Package", packages.get(position).name, "Downloaded");
                        // The "Downloaded" flag for this package is deleted and committed
                        // synchronously before the pack itself is removed.
                        SharedPreferences preferences = getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove(key);
                        editor.commit();

                        // Starts asynchronous removal of the pack; its result is not observed
                        // here.
                        assetPackManager.removePack(packages.get(position).name);

                        // Update the UI.
                        PackageInfo p = findPackage(packages.get(position).name, packages);
                        // Looked up by name, which returns the same object as
                        // packages.get(position) unless an earlier entry has the same name.
                        if (p != null) {
                            p.downloaded = false;

                            // Only this cell is redrawn, using the cell view two levels above the
                            // tapped button.
                            packageAdapter.updateItem(position, (View) view.getParent().getParent());
                        }
                        Toast.makeText(PackageManagementActivity.this, getString(2131624040), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(2131624029, null)
                .show();
    }

    public void openImageSelectorActivity(View view) {
        // Stays visible until onActivityResult hides it when the selector returns.
        loadingLayer.setVisibility(View.VISIBLE);
        Integer position = (Integer) view.getTag();
        Intent intent = new Intent(PackageManagementActivity.this, ImageSelectorActivity.class);
        Bundle b = new Bundle();
        // ImageSelectorActivity reads these two extras in its onCreate and requires both.
        b.putString("packageName", packages.get(position).name);
        b.putInt("imagesCount", packages.get(position).imageCount);
        intent.putExtras(b);

        Bundle bundle = ActivityOptions.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
        startActivityForResult(intent, 1, bundle);
    }

    @Override
    public void onBackPressed() {
        // Back closes the info panel first, then offers to cancel pending downloads, and only
        // otherwise leaves normally.
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.GONE);
        } else if (pendingDownloads.size() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(2131623998))
                    .setMessage(getString(2131624039))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(2131624077, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            ArrayList<String> names = new ArrayList<>();
                            for (PackageInfo p : pendingDownloads) {
                                names.add(p.name);
                            }
                            // Every pending download is cancelled by name before the list is
                            // cleared and the activity is left through the outer class's back
                            // handling.
                            assetPackManager.cancel(names);
                            pendingDownloads.clear();
                            PackageManagementActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(2131624029, null).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Created at construction, so it exists before onCreate attaches it to the pack-state request.
     */
    AdapterUpdateTask packStatusListener = new AdapterUpdateTask();

    /**
     * Runs once the pack-state request finishes, builds packages from packageNames and
     * Descriptions.txt, sets each package's size and downloaded flag, then posts an adapter
     * refresh.
     */
    class AdapterUpdateTask implements OnCompleteListener<AssetPackStates> {
                final PackageManagementActivity activity = PackageManagementActivity.this;

                @Override
                public void onComplete(@NonNull Task<AssetPackStates> result) {

                    // i picks the description section and index is the new package's position;
                    // both rise together, so they stay equal.
                    int i = 0;
                    int index = 0;

                    for (String packageName : packageNames) {

                        // "Demo" gets no grid entry and uses no description section.
                        if (!packageName.equals("Demo")) {
                            // The whole file is read again for each package name.
                            String descriptions = AssetFileReader.getInstance().readText(PackageManagementActivity.this, "packages/Descriptions.txt");
                            // A section such as "...@12%Birds&Pictures of birds" drops everything
                            // up to the "@", giving imageCount 12, title "Birds" and description
                            // "Pictures of birds"; fewer sections than packages makes this index
                            // throw.
                            String description = descriptions.split("###")[i];
                            description = description.substring(description.indexOf("@") + 1);

                            // The text before the first "%" must be a decimal integer, or parseInt
                            // throws.
                            int imageCount = Integer.parseInt(description.split("%")[0]);

                            String[] packageData = description.split("%")[1].split("&");
                            String title = packageData[0];
                            String about = packageData[1];

                            PackageInfo newPackage = new PackageInfo();

                            newPackage.name = packageName;
                            newPackage.imageCount = imageCount;

                            newPackage.title = title;
                            newPackage.description = about;

                            // Equals the package's position in packages, because entries are only
                            // appended.
                            newPackage.index = index;

                            packages.add(newPackage);
                            index++;
                            i++;
                        }
                    }

                    // use the asset pack states when they are available
                    if (result.isSuccessful() && result.getResult() != null) {
                        // States are keyed by pack name.
                        Map<String, AssetPackState> packStates = result.getResult().packStates();
                        for (int j=0; j<packages.size(); j++) {
                            PackageInfo info = packages.get(j);
                            // Every listed name is expected to have a state; a missing one gives
                            // null and the next line throws.
                            AssetPackState state = packStates.get(info.name);
                            float totalBytes = state.totalBytesToDownload();
                            info.sizeMb = toMegabytes(totalBytes);

                            // Only status code 4 counts as downloaded; every other status clears
                            // the flag.
                            if (state.status() == 4) {
                                info.downloaded = true;
                            } else {
                                info.downloaded = false;
                            }
                        }
                    } else {
                        // When the state request failed, each package's flag comes from
                        // DownloadStatusChecker instead, and sizeMb is left unset.
                        for (int j=0; j<packages.size(); j++) {
                            PackageInfo info = packages.get(j);
                            info.downloaded = DownloadStatusChecker.isDownloaded(PackageManagementActivity.this, info.name);
                        }
                    }
                    // The adapter refresh is posted through runOnUiThread so it runs on the UI
                    // thread.
                    runOnUiThread(new AdapterRefreshRunnable(this));
                }
    }

    /**
     * Field initializer, so the listener exists before onCreate registers it.
     */
    AssetPackStateUpdateListener downloadListener = new PackStateListener(this);

    /**
     * Divides by 1,024,000 and rounds to one decimal by formatting and parsing back; 5,242,880
     * bytes gives 5.12, which formats as "5.1" and returns 5.1f, and 0 bytes returns 0.0f.
     */
    static float toMegabytes(float totalBytes) {
        // Convert the byte count to megabytes
        double fileSize = totalBytes;
        fileSize = fileSize / (1024 * 1000);

        // find the pattern
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        // US symbols always produce a "." separator, which Double.valueOf can parse; a locale that
        // uses a comma would make the parse fail.
        DecimalFormat df = new DecimalFormat("#.#", otherSymbols);

        double newFileSize = Double.valueOf(df.format(fileSize));
        float finalSize = (float) newFileSize;
        return finalSize;
    }

    /**
     * Linear search returning the first package with an equal name, or null when the list is null
     * or nothing matches.
     */
    static PackageInfo findPackage(String name, List<PackageInfo> packs) {
        if (packs != null) {
            for (int i = 0; i < packs.size(); i++) {
                if (packs.get(i).name.equals(name))
                    return packs.get(i);
            }
        }

        return null;
    }
}
