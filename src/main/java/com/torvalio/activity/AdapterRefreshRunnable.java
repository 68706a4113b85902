/*
 * Refreshes the activity's package grid by telling the adapter its data changed, then setting the
 * same adapter on the grid view again.
 */
package com.torvalio.activity;

class AdapterRefreshRunnable implements Runnable {
    final PackageManagementActivity.AdapterUpdateTask holder;

    AdapterRefreshRunnable(PackageManagementActivity.AdapterUpdateTask task) {
        holder = task;
    }

    @Override
    public void run() {
        holder.activity.packageAdapter.notifyDataSetChanged();
        holder.activity.gridView.setAdapter(holder.activity.packageAdapter);
    }
}
