/*
 * Runnable that calls HomeFragment.setupPackageList and then HomeFragment.loadImages on the
 * fragment held by the given FragmentTask, in that order.
 */
package com.torvalio.activity;

class UiRefreshTask implements Runnable {
    final HomeFragment.FragmentTask fragmentTask;

    UiRefreshTask(HomeFragment.FragmentTask task) {
        this.fragmentTask = task;
    }

    @Override
    public void run() {
        HomeFragment.setupPackageList(fragmentTask.homeFragment);
        //Load the package images
        HomeFragment.loadImages(fragmentTask.homeFragment);
    }
}
