/*
 * Home screen that lists puzzle image packages and shows the thumbnails of the chosen one, with
 * locked images unlocked by watching a rewarded ad. loadPackages lists the .jpg entries under the
 * packages asset folder and asks the asset pack manager for their states. When that request
 * completes, FragmentTask rebuilds packageItems with Demo first, followed by each non-Demo package
 * that DownloadStatusChecker reports as downloaded, and hands off to UiRefreshTask on the UI
 * thread. loadImages fills imageItems for selectedPackage and calls setupImageGrid, while
 * setupPackageList rebinds and scrolls the package list. Ad objects live in static AdManager
 * fields, which the callbacks here fill, clear and reload.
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
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import adapters.ImageAdapter;
import adapters.PackageAdapter;
import ads.AdManager;
import ads.ImageUnlockStore;
import data.DownloadStatusChecker;
import data.ImageItem;
import data.PackageInfo;
import rating.PromptHelper;
import util.AssetFileReader;
import util.DeviceUtils;
import util.PuzzleModes;

/**
 * The fragment casts its activity to HomeActivity in several places, so it must be hosted by a
 * HomeActivity.
 */
public class HomeFragment extends Fragment {

    /**
     * Written by setupImageGrid each time the grid is rebuilt; it is static, so it holds the width
     * from the most recent layout of any instance.
     */
    public static int columnWidth;
    ArrayList<ImageItem> imageItems = new ArrayList<>();
    ArrayList<PackageInfo> packageItems = new ArrayList<>();
    /**
     * Package names taken from the asset listing, in listing order; FragmentTask reads them by
     * position to match entries in Descriptions.txt.
     */
    List<String> packageNames = new ArrayList<>();
    PackageAdapter packageAdapter;
    ImageAdapter imageAdapter;
    AssetPackManager assetPackManager;
    private RecyclerView imageGrid, packageList;
    /**
     * pendingImageIndex is the 1-based number of the locked image awaiting a reward, or -1 when
     * none is pending; imageCount is the number of thumbnails for selectedPackage.
     */
    private int pendingImageIndex = -1, imageCount = 0;
    /**
     * Name of the package whose images are shown; it is changed by package clicks, stored
     * selections, the Demo default and the fallback in loadImages.
     */
    private String selectedPackage = "Demo";
    /**
     * Counted in loadPackages and read by addDemoPackage inside the completion callback, so it
     * must be set before that callback runs.
     */
    private int demoImageCount = 0;
    RelativeLayout adsLayout, adFreeLayout;

    /**
     * One listener instance is reused for every getPackStates request made by loadPackages.
     */
    private FragmentTask packageLoadCallback = new FragmentTask();

    /**
     * Completion listener for the pack-state query; it appends to packageItems, which loadPackages
     * cleared beforehand.
     */
    class FragmentTask implements OnCompleteListener<AssetPackStates> {
        final HomeFragment homeFragment = HomeFragment.this;

        @Override
        public void onComplete(@NonNull Task<AssetPackStates> task) {
            // Demo is added first, so it always sits at index 0; loadImages depends on that
            // position for its fallback.
            addDemoPackage(HomeFragment.this);

            boolean isDownloaded;
            // pos gives list indices to shown packages, starting at 1 after Demo; packageCount is
            // the index of the next entry in Descriptions.txt.
            int pos = 1, packageCount = 0;

            // Download status comes from DownloadStatusChecker, not from the task's result.
            for (String currPackageName : packageNames) {
                isDownloaded = DownloadStatusChecker.isDownloaded(getActivity(), currPackageName);

                if (!currPackageName.equals("Demo") && isDownloaded) {
                    PackageInfo i = new PackageInfo();
                    String[] descriptions = AssetFileReader.getInstance().readText(getActivity(), "packages/Descriptions.txt").split("###");
                    // Entries are separated by "###", and each entry reads
                    // prefix@count%title&description, with the prefix dropped. For example,
                    // "x@12%Forest&Tall trees" gives imageCount 12, title "Forest" and description
                    // "Tall trees".
                    String currentPackage = descriptions[packageCount++].substring(descriptions[packageCount - 1].indexOf("@") + 1);
                    String[] d1 = currentPackage.split("%");
                    int imageCount = Integer.parseInt(d1[0]);
                    currentPackage = d1[1];
                    d1 = currentPackage.split("&");
                    String title = d1[0];
                    String desc = d1[1];

                    i.name = currPackageName;
                    i.imageCount = imageCount;
                    i.title = title;
                    i.description = desc;
                    i.available = true;
                    // Only shown packages advance pos, so indices have no gaps even when packages
                    // are skipped.
                    i.index = pos++;
                    i.selected = DownloadStatusChecker.isSelected(getActivity(), currPackageName);
                    // When more than one package reports selected, the last one in the loop wins
                    // selectedPackage.
                    if (i.selected)
                        selectedPackage = i.name;

                    packageItems.add(i);
                } else if (!isDownloaded && !currPackageName.equals("Demo")) {
                    // Skipped packages still use up a description entry, so entry n stays matched
                    // to the n-th non-Demo name. Without this step, one missing download would
                    // shift every later package onto the wrong description.
                    packageCount++;
                }
            }

            // The fragment may have been detached by the time the query completes, in which case
            // the UI refresh is skipped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(
                        // update the lists on the UI thread
                        new UiRefreshTask(this));
            }
        }
    }

    /**
     * Clears all selections, then marks the clicked package, saves its name under
     * "Selected_Package" and reloads the packages.
     */
    PackageAdapter.OnItemClickListener packageClickListener = new PackageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // clear package selections
            for (PackageInfo i : packageItems) {
                i.selected = false;
            }

            // select the clicked package
            PackageInfo item;
            // Guards against a click arriving while the list is empty, because loadPackages clears
            // it and refills it only later.
            if (packageItems.size() > 0) {
                item = packageItems.get(position);
                // The preferences file is opened with a null name, the same way addDemoPackage
                // reads it; commit writes synchronously, before the reload below starts.
                SharedPreferences.Editor editor = getActivity().getApplicationContext()
                        .getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
                editor.putString("Selected_Package", item.name);
                editor.commit();

                item.selected = true;
                selectedPackage = item.name;

                // The rebuild throws away the item objects marked here, so the selectedPackage
                // field carries the choice into loadImages.
                loadPackages();
            }

        }
    };

    /**
     * Unlocked images open the puzzle; for locked ones the user is offered a rewarded ad, or a
     * load is started if no ad is ready.
     */
    ImageAdapter.OnItemClickListener imageClickListener = new ImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {

            // Adapter positions are 0-based while image numbers are 1-based; for example, position
            // 0 is image 1.
            int clickedImageIndex = position + 1;
            if (ImageUnlockStore.isUnlocked(getActivity(), selectedPackage, clickedImageIndex)) {
                Intent intent = new Intent(getActivity(), ImagePuzzle.class);
                String mode = PuzzleModes.label(((HomeActivity) getActivity()).puzzleMode);
                Bundle extras = new Bundle();
                extras.putString("mode", mode);
                extras.putInt("imageNum", clickedImageIndex);
                extras.putString("packageName", selectedPackage);
                // The total image count of the package goes to the puzzle screen along with the
                // chosen image number.
                extras.putInt("imagesCount", imageCount);
                intent.putExtras(extras);

                Bundle options = ActivityOptions.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                // Request code 1 is the value onActivityResult checks before showing an
                // interstitial.
                HomeFragment.this.startActivityForResult(intent, 1, options);
            } else {
                // Recorded before any ad is shown so that rewardEarnedListener knows which image
                // to unlock.
                pendingImageIndex = clickedImageIndex;
                if (AdManager.rewardedAd != null) {
                    AlertDialog.Builder builder;
                    // The Material alert theme is used only on Lollipop and later; earlier
                    // versions get the default dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(getActivity());
                    }
                    builder.setTitle(getResources().getString(R.string.app_dialog_rv_ad_title))
                            .setMessage(getResources().getString(R.string.app_dialog_rv_ad_desc))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    RewardedAd rewardedAd = AdManager.rewardedAd;
                                    // Checked again because the static ad may have been shown and
                                    // cleared between opening the dialog and tapping yes.
                                    if (rewardedAd != null) {
                                        rewardedAd.show(getActivity(), rewardEarnedListener);
                                    } else {
                                        Log.d("Puzzle", "The Video ad wasn't ready yet.");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                } else{
                    // With no ad ready, a load is started and the user is told; they must tap the
                    // image again once the ad has loaded.
                    AdManager.getInstance(getActivity()).loadRewardedAd(getActivity(), rewardedLoadCallback);
                    String toast = getResources().getString(R.string.toast_ad_not_loaded);
                    Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    //region Ad management
    public InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // The loaded ad is stored where AdManager.showInterstitialAd can reach it, and this
            // fragment's callback is attached to report its display.
            AdManager.interstitialAd = interstitialAd;
            AdManager.interstitialAd.setFullScreenContentCallback(interstitialFullScreenCallback);
            Log.i("Puzzle", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.i("Puzzle", loadAdError.getMessage());
            // A failed load leaves the slot empty and starts no retry here; the next load request
            // comes from onCreate.
            AdManager.interstitialAd = null;
        }
    };
    /**
     * Full-screen events of the interstitial; only the shown event changes state.
     */
    public FullScreenContentCallback interstitialFullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Log.d("Puzzle", "The ad was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.d("Puzzle", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            // A shown interstitial is cleared so the same ad object is never shown twice.
            AdManager.interstitialAd = null;
            Log.d("Puzzle", "The ad was shown.");
        }
    };
    /**
     * Fills AdManager's rewarded slot; the image click handler reads that slot to decide whether
     * to offer the dialog.
     */
    public RewardedAdLoadCallback rewardedLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            // This fragment's full-screen callback is attached so that show and dismiss events
            // clear the slot and reload it.
            AdManager.rewardedAd = ad;
            AdManager.rewardedAd.setFullScreenContentCallback(rewardedFullScreenCallback);
            Log.d("Puzzle", "onAdFailedToLoad");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.d("Puzzle", loadAdError.getMessage());
            AdManager.rewardedAd = null;
            // Each failure starts another load straight away, with no delay and no limit on
            // attempts.
            AdManager.getInstance(getActivity()).loadRewardedAd(getActivity(), rewardedLoadCallback);
        }
    };
    public FullScreenContentCallback rewardedFullScreenCallback = new FullScreenContentCallback() {
        // Dismissal clears pendingImageIndex, so a reward must reach rewardEarnedListener before
        // this point to unlock anything; a reload is also requested.
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            pendingImageIndex = -1;
            AdManager.getInstance(getActivity()).loadRewardedAd(getActivity(), rewardedLoadCallback);
            Log.d("Puzzle", "The ad was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.d("Puzzle", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            // The rewarded slot is emptied as soon as the ad is shown, and a replacement load
            // begins right away.
            AdManager.rewardedAd = null;
            AdManager.getInstance(getActivity()).loadRewardedAd(getActivity(), rewardedLoadCallback);
            Log.d("Puzzle", "The ad was shown.");
        }
    };
    /**
     * Unlocks the pending image of selectedPackage once the reward is granted.
     */
    OnUserEarnedRewardListener rewardEarnedListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem item) {
            // The guard skips the unlock when nothing is pending (-1), such as after dismissal has
            // already cleared the index.
            if (pendingImageIndex > 0) {
                ImageUnlockStore.unlock(getActivity(), selectedPackage, pendingImageIndex);
                pendingImageIndex = -1;
            }
        }
    };

    /**
     * Runs when the puzzle screen returns. A rating prompt takes priority, and an interstitial is
     * shown only when no prompt appeared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        PromptHelper pm = new PromptHelper(getActivity());
        pm.configure(3, 1, 3, 7);

        // showPromptIfDue returns true when it showed a prompt, so the user never gets both a
        // prompt and an ad on the same return.
        if (!pm.showPromptIfDue()) {
            // Only returns from puzzles launched by the image click (request code 1) lead to an
            // interstitial.
            if (requestCode == 1) {
                AdManager.getInstance(getActivity()).showInterstitialAd(getActivity());
            }
        }
    }

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from the application context, so it does not hold on to the activity.
        assetPackManager = AssetPackManagerFactory.getInstance(getActivity().getApplicationContext());

        // Both ad kinds are preloaded at creation, so they can be ready by the first click.
        AdManager.getInstance(getActivity()).loadInterstitialAd(getActivity(), interstitialLoadCallback);
        AdManager.getInstance(getActivity()).loadRewardedAd(getActivity(), rewardedLoadCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        rootView.setTag("Puzzle");

        ((HomeActivity) getActivity()).privacyIcon = rootView.findViewById(R.id.imageView);

        adsLayout = rootView.findViewById(R.id.AdsLayout);
        adFreeLayout = rootView.findViewById(R.id.adFreeLayout);

        // Tablets hide the ads layout and show the ad-free layout in its place.
        if (DeviceUtils.isTablet(getActivity())) {
            adsLayout.setVisibility(View.GONE);
            adFreeLayout.setVisibility(View.VISIBLE);
        }
        // Setup the grids
        imageGrid = rootView.findViewById(R.id.sampleImageGrid);
        packageList = rootView.findViewById(R.id.packages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        packageList.setLayoutManager(layoutManager);

        // A one-column placeholder; setupImageGrid replaces it with a layout manager sized for the
        // screen.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        imageGrid.setLayoutManager(gridLayoutManager);

        // Setup the adapter
        packageAdapter = new PackageAdapter(getActivity(), packageItems);
        packageAdapter.setOnItemClickListener(packageClickListener);
        packageList.setAdapter(packageAdapter);

        // The adapter gets the current selectedPackage here and is updated again on each grid
        // rebuild.
        imageAdapter = new ImageAdapter(getActivity(), imageItems, selectedPackage);
        imageAdapter.setOnItemClickListener(imageClickListener);
        imageAdapter.setSelectedPackage(selectedPackage);
        imageGrid.setAdapter(imageAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        packageList.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The package list is rebuilt on every resume, including each return from a puzzle.
        loadPackages();
    }

    /**
     * Obtain the index of selectedPackageName from the Arraylist of packageItems, or -1 if it is not there
     *
     * @param searchItem the selectedPackageName name
     * @return the index of the selectedPackageName name in the Arraylist
     */

    private int indexOfPackage(String searchItem, List<PackageInfo> packages) {

        if (packages == null) {
            return -1;
        }

        // Linear search that returns the first matching name. For example, "Sea" in [Demo, Forest,
        // Sea] gives 2; a name that is not present gives -1.
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).name.equals(searchItem)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * List the packages in the assets and query their state from the asset pack manager
     */
    private void loadPackages() {
        // Clearing here means each completed query starts from an empty list before Demo is added.
        if (packageItems != null) {
            packageItems.clear();
        }

        try {
            // Assets are read through a package context created for this app's own package name,
            // which is why NameNotFoundException must be handled.
            AssetManager am = getActivity().createPackageContext(getActivity().getPackageName(), 0).getAssets();

            // list all packageNames names from packages folder
            packageNames.clear();
            // The listing holds entries directly under packages; only the .jpg entries are used to
            // define package names.
            String packages[] = am.list("packages");
            Log.d("AssetDelivery", packages.toString());

            for (int i = 0; i < packages.length; i++) {
                // Only .jpg files in packages define a package, named by the text before the first
                // dot. For example "Forest.jpg" gives "Forest". Text files are skipped.
                // Robolectric also lists the files of subfolders ("Forest/images/1.jpg"); they
                // define no package.
                if (packages[i].contains(".jpg") && !packages[i].contains("/")) {
                    packages[i] = packages[i].substring(0, packages[i].indexOf('.'));
                    packageNames.add(packages[i]);
                } else if (packages[i].contains(".txt")) {
                    // do nothing
                }
            }

            // look up the listed packages through the asset pack manager
            assetPackManager.getPackStates(packageNames).addOnCompleteListener(packageLoadCallback);
            // Demo's count is the number of files in its thumbs folder; for example, 9 files give
            // 9 images.
            demoImageCount = am.list("packages/Demo/thumbs").length;
        } catch (PackageManager.NameNotFoundException | IOException ex) {
            // On failure the user sees whichever message is available, and packageItems stays
            // empty until a later load succeeds.
            if (ex.getLocalizedMessage() != null) {
                Toast.makeText(getActivity(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            } else if (ex.getMessage() != null) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            Log.d("Puzzle", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Builds the Demo entry at index 0, using the demo image count from the last loadPackages
     * call.
     */
    static void addDemoPackage(HomeFragment fragment) {
        PackageInfo packs = new PackageInfo();
        packs.name = "Demo";
        packs.title = "Demo";
        packs.imageCount = fragment.demoImageCount;
        packs.available = true;

        Context context = fragment.getActivity();
        // The flag is true only when a package name has been stored; with no context or no stored
        // choice, the default "None" applies.
        boolean selectedDemoPackFlag = (context != null && context.getApplicationContext() != null && !context.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE)
                .getString("Selected_Package", "None").equals("None"));
        if (selectedDemoPackFlag)
            packs.selected = DownloadStatusChecker.isSelected(fragment.getActivity(), "Demo");
        else {
            // With no stored choice, Demo is selected by default and becomes the package whose
            // images are shown.
            packs.selected = true;
            fragment.selectedPackage = packs.name;
        }
        packs.index = 0;
        fragment.packageItems.add(packs);
    }

    /**
     * Rebinds the package list after packageItems has been rebuilt and scrolls to the selected
     * package.
     */
    static void setupPackageList(HomeFragment fragment) {
        fragment.packageList.getWidth();

        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
        fragment.packageList.setLayoutManager(layoutManager);

        fragment.packageAdapter.notifyDataSetChanged();
        fragment.packageList.setAdapter(fragment.packageAdapter);

        // The position is looked up by name in the rebuilt list, so it follows the new order of
        // the items.
        int selectedPackInd = fragment.indexOfPackage(fragment.selectedPackage, fragment.packageItems);
        // Scroll list to show the selected package
        fragment.packageList.scrollToPosition(selectedPackInd);
        Log.d("Scroll", String.valueOf(selectedPackInd));
    }

    /**
     * Chooses the column count from the thumbnail size, publishes columnWidth and rebinds the
     * image adapter.
     */
    private void setupImageGrid() {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Columns are sized for 120 dp thumbnails. For example, density 2.0 on a 1080 px wide
        // screen gives 240 px thumbnails, 4 columns and columnWidth = 270 px.
        int thumbSizeInPx = (int) (metrics.density * 120.0F);
        int numCol = metrics.widthPixels / thumbSizeInPx;

        columnWidth = (metrics.widthPixels / numCol);

        // Once the grid has been laid out, its own width replaces the screen width. For example, a
        // 1000 px grid with 240 px thumbnails gives 4 columns and columnWidth = 250.
        if (imageGrid.getWidth() > 0) {
            numCol = imageGrid.getWidth() / thumbSizeInPx;
            columnWidth = (imageGrid.getWidth() / numCol);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), numCol);
        imageGrid.setLayoutManager(layoutManager);

        imageAdapter.setSelectedPackage(selectedPackage);
        imageAdapter.notifyDataSetChanged();
        imageGrid.setAdapter(imageAdapter);
    }

    /**
     * Builds one thumbnail item per image of selectedPackage and then rebuilds the grid.
     */
    static void loadImages(HomeFragment fragment) {
        try {
            AssetManager am = fragment.getActivity().createPackageContext(fragment.getActivity().getPackageName(), 0).getAssets();
            // The index is found before imageCount is set; for a non-Demo package that is not in
            // the list, imageCount keeps its old value until the fallback below.
            int selectedPackIndex = fragment.indexOfPackage(fragment.selectedPackage, fragment.packageItems);
            // Demo's count comes from its thumbs folder each time; other packages use the count
            // parsed from Descriptions.txt.
            if (fragment.selectedPackage.equals("Demo")) {
                fragment.imageCount = am.list("packages/" + fragment.selectedPackage + "/thumbs").length;
            } else {
                if (selectedPackIndex != -1) {
                    fragment.imageCount = fragment.packageItems.get(selectedPackIndex).imageCount;
                }
            }

            fragment.imageItems.clear();

            // An unknown selection falls back to Demo at index 0, which requires packageItems to
            // be non-empty with Demo first, as addDemoPackage arranges.
            if (selectedPackIndex == -1) {
                fragment.selectedPackage = "Demo";
                fragment.packageItems.get(0).selected = true;
                if (fragment.selectedPackage.equals("Demo")) {
                    fragment.imageCount = fragment.packageItems.get(0).imageCount;
                }
            } else {
                // A stored selection of a package that is gone leaves the shown package unmarked.
                fragment.packageItems.get(selectedPackIndex).selected = true;
            }

            // create one thumbnail item per image of the selected package
            for (int i = 0; i < fragment.imageCount; i++) {
                // Items are numbered 1 to imageCount, matching the 1-based image numbers used by
                // the click handler.
                ImageItem item = new ImageItem();
                item.packageName = fragment.selectedPackage;
                item.folder = "thumbs";
                item.imageNumber = i + 1;

                fragment.imageItems.add(item);
            }

            // The grid is rebuilt only after imageItems has been refilled, so the adapter refresh
            // shows the new items.
            fragment.setupImageGrid();

        } catch (PackageManager.NameNotFoundException nnf) {
            // A failure is only logged; the grid keeps its previous binding.
            Log.d("Puzzle", nnf.getMessage());
        } catch (IOException ie) {
            Log.d("Puzzle", ie.getMessage());
        }
    }
}
