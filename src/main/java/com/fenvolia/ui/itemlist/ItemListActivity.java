/*
 * Base screen that loads a list of items, shows them in a RecyclerView through an adapter built by
 * the subclass, and opens a bottom-sheet action menu when an item is picked. Subclasses supply
 * queryItems, createAdapter and getItemTitle, and switch behaviour through hooks such as
 * isLoadingWithDialog, isRefreshEnabled, isAddEnabled and isHelpEnabled. onResume calls loadData,
 * which queries items either in a NoResultTask with a wait dialog or on the main thread; showItems
 * then rebuilds the adapter. The scroll position is saved to SharedPrefs on pause and on refresh,
 * and is restored after each display, keyed by the concrete class name.
 */
package com.fenvolia.ui.itemlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.NoResultTask;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.InfoDialog;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.common.dialogs.WaitDialog;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common8.activity.MenuDispatcher;
import com.fenvolia.common8.activity.MenuItemAction;
import com.fenvolia.adapter.ArrayRecyclerAdapter;
import com.fenvolia.ui.R;
import com.fenvolia.ui.itemlist.bottomsheet.BottomSheetAdapter;
import com.fenvolia.ui.itemlist.bottomsheet.BottomSheetOption;
import com.fenvolia.ui.itemlist.bottomsheet.OptionList;

import java.util.ArrayList;

/**
 * TItems is the list type that queryItems and fetchItems return and createAdapter receives, so a
 * subclass fixes one collection type for all three.
 */
public abstract class ItemListActivity<TItems extends ArrayList<TItem>, TItem, TAdapter extends ArrayRecyclerAdapter, TViewHolder extends RecyclerView.ViewHolder> extends AppCompatActivity {
    View bottomSheetView;
    BottomSheetBehavior<View> bottomSheet;
    private LinearLayoutManager layoutManager;
    /**
     * Set to this instance in onCreate; the anonymous callbacks and ScrollPositionHolder use it as
     * their Context.
     */
    protected ItemListActivity activity;
    private RecyclerView recyclerView;
    private TAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built lazily by getMenuHelper and reset to null by invalidateOptionsMenu, so the next menu
     * callback rebuilds it through createMenuHelper.
     */
    private MenuDispatcher menuHelper;

    /**
     * Created lazily through getScrollPosition, but onPause, loadData and showItems read the field
     * directly, so they rely on onCreate having assigned it.
     */
    private ScrollPositionHolder scrollPosition;

    protected ScrollPositionHolder getScrollPosition() {
        if (scrollPosition == null)
            scrollPosition = new ScrollPositionHolder();
        return scrollPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any findViewById so the layout from getLayoutId, or from an overriding
        // initContentView, is in place; that layout must contain listViewFences and bottom_sheet.
        initContentView();
        activity = this;
        recyclerView = (RecyclerView) findViewById(R.id.listViewFences);
        bottomSheetView = findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException unless bottom_sheet is a child
        // of a CoordinatorLayout and carries a BottomSheetBehavior.
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSmoothScrollbarEnabled(isSmoothScrollEnabled());
        scrollPosition = getScrollPosition();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The swipe layout is optional: without swipe_refresh_layout there is no pull-to-refresh,
        // and setRefreshing assumes the view exists.
        if (swipeRefreshLayout != null) {
            if (isRefreshEnabled()) {
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                new NoResultTask() {
                                    @Override
                                    protected void doNoResult() {
                                        // Refresh reads through fetchItems and saves the current
                                        // scroll before showItems. showItems' restoreScroll then
                                        // returns to the row the user was on, not an older stored
                                        // one.
                                        try {
                                            TItems items = fetchItems();
                                            getScrollPosition().saveScroll();
                                            showItems(items);
                                        } finally {
                                            // In finally so the spinner stops even when fetchItems
                                            // or showItems throws.
                                            setRefreshing(false);
                                        }
                                    }
                                };
                            }
                        }
                );
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
        if (shouldShowInfoOnStart()) {
            // The key joins a fixed prefix with the concrete class name, so each subclass screen
            // keeps its own first-start record.
            Util.runOnce(activity, getInfoKey(), new Runnable() {
                @Override
                public void run() {
                    showInfoDialog(true);
                }
            });
        }
        // The divider follows the layout manager's orientation, which is vertical for this default
        // LinearLayoutManager.
        if (hasItemDivider()) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        }
    }

    protected boolean hasItemDivider() {
        return false;
    }

    protected void initContentView() {
        setContentView(getLayoutId());
    }

    private String getInfoKey() {
        return "showinfoonstartr" + this.getClass().getName();
    }


    /**
     * remindUser is true only on the start-up path; the help menu passes false, so reopening the
     * info never queues the follow-up tip.
     */
    private void showInfoDialog(boolean remindUser) {
        InfoDialog infoDialog = new InfoDialog(this, "About this Screen", null, getDialogOwner());
        if (remindUser)
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The tip uses one fixed key that does not include the class name, so every
                    // subclass screen shares it.
                    Util.runOnce(activity, "reminduserthathecancheckdialoginfoadatotedr", new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.showMessage(activity, "Info Always Available", "You can always click the (i) icon on the top right over there to find out more about this screen.\n\nJust FYI ;)");
                        }
                    });
                }
            });
        infoDialog.show();
    }

    protected Object getDialogOwner() {
        return this;
    }

    /**
     * Defaults to the same switch as isLoadingWithDialog, so screens that load with a wait dialog
     * also get pull-to-refresh unless they override this.
     */
    protected boolean isRefreshEnabled() {
        return isLoadingWithDialog();
    }

    /**
     * Posts to the main thread because it is reached from the refresh task's body, and
     * SwipeRefreshLayout has to be updated on the UI thread.
     */
    protected void setRefreshing(final boolean refreshing) {
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Hook used only by swipe refresh; by default refresh and loadData read from the same
     * queryItems source.
     */
    protected TItems fetchItems() {
        return queryItems();
    }

    protected boolean isSmoothScrollEnabled() {
        return true;
    }

    /**
     * Subclasses override this to add options; calling super keeps the Delete entry, which is
     * added only when isDeleteEnabled returns true.
     */
    protected void addItemActions(OptionList<TItem> options) {
        if (isDeleteEnabled())
            options.add(new BottomSheetOption<TItem>(R.drawable.delete_circle, R.string.delete, new Callback<TItem>() {
                @Override
                public void run(TItem item) {
                    onItemDeleted(item);
                }
            }));
    }

    /**
     * Does nothing by default, so Delete has no effect until a subclass overrides this.
     */
    protected void onItemDeleted(TItem item) {

    }

    private OptionList<TItem> createActionList() {
        OptionList<TItem> options = new OptionList<>();
        addItemActions(options);
        return options;
    }

    protected boolean isDeleteEnabled() {
        return true;
    }

    /**
     * Builds a fresh bottom-sheet dialog on each call. The options come from createActionList and
     * are narrowed to those whose accepts(item) returns true for this item.
     */
    public void showItemMenu(final TItem item, String title) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_activity_adapter_options, null);
        TextView dialogHeader = (TextView) dialogView.findViewById(R.id.dialog_header);
        dialogHeader.setText(title);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        final RecyclerView menu = (RecyclerView) dialogView.findViewById(R.id.device_menu);
        menu.setLayoutManager(new LinearLayoutManager(activity));
        final OptionList<TItem> options = createActionList();
        final OptionList<TItem> visibleOptions = new OptionList<>(CollectionUtils.filter(options, new ThrowingFunction<BottomSheetOption<TItem>, Boolean>() {
            @Override
            public Boolean call(BottomSheetOption<TItem> action) throws Exception{
                return action.accepts(item);
            }
        }));
        menu.setAdapter(new BottomSheetAdapter<>(this, visibleOptions, menu, new Callback<BottomSheetOption<TItem>>() {
            @Override
            public void run(BottomSheetOption<TItem> selectedItem) {
                final Callback<TItem> action = selectedItem.getAction();
                // Background options run on a new plain Thread, so their action must not touch
                // views directly; other options run on the thread that delivers the selection.
                if (selectedItem.isRunInBackground()) {
                    new Thread() {
                        @Override
                        public void run() {
                            action.run(item);
                        }
                    }.start();
                } else {
                    action.run(item);
                }
                // The dialog closes right after the action starts, without waiting for a
                // background action to finish.
                if (dialog != null)
                    dialog.dismiss();
            }
        }));
        dialog.show();
    }

    protected abstract String getItemTitle(TItem item);

    /**
     * Dropping the dispatcher makes the next menu callback rebuild it, so changes in what
     * configureMenu or the hooks produce take effect.
     */
    @Override
    public void invalidateOptionsMenu() {
        menuHelper = null;
        super.invalidateOptionsMenu();
    }

    private MenuDispatcher getMenuHelper() {
        if (menuHelper == null) {
            this.menuHelper = createMenuHelper();
        }
        return menuHelper;
    }

    protected boolean isAddEnabled() {
        return true;
    }

    protected int getAddIcon() {
        return ResourceIds.Drawables.content_new_dark;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dispatcher handles the item, and the call still goes on to the superclass, whose
        // result is returned.
        getMenuHelper().dispatchItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource comes from the dispatcher, which createMenuHelper builds with
        // getAdapterMenuId.
        getMenuInflater().inflate(getMenuHelper().getMenuId(), menu);
        getMenuHelper().dispatchMenuCreated(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each registered MenuItemAction gets to adjust its item every time the menu is prepared.
        for (MenuItemAction menuItem : getMenuHelper().getItems()) {
            menuItem.prepare(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Registers the add action first and the help action second, then passes the dispatcher to
     * configureMenu so subclasses can append their own items.
     */
    protected MenuDispatcher createMenuHelper() {
        MenuDispatcher menuDispatcher = new MenuDispatcher(
                getAdapterMenuId(),
                new MenuItemAction(R.id.config_add, new Callback<MenuItem>() {
                    @Override
                    public void run(MenuItem menuItem) {
                        onAddSelected(menuItem);
                    }

                    public void onAddSelected(MenuItem menuItem) {
                        onAddClicked();
                    }
                },
                        new Callback<MenuItem>() {
                            @Override
                            public void run(MenuItem menuItem) {
                                updateAddItem(menuItem);
                            }

                            private void updateAddItem(MenuItem menuItem) {
                                if (menuItem == null)
                                    return;

                                // When add is disabled the item is hidden rather than greyed out;
                                // when it is enabled, setEnabled here always receives true.
                                if (isAddEnabled()) {
                                    menuItem.setIcon(getAddIcon());
                                    menuItem.setEnabled(isAddEnabled());
                                } else {
                                    menuItem.setVisible(false);
                                }
                            }
                        }
                )
        );
        menuDispatcher.addItems(new MenuItemAction(R.id.config_help, new Callback<MenuItem>() {
            @Override
            public void run(MenuItem menuItem) {
                onHelpSelected(menuItem);
            }

            public void onHelpSelected(MenuItem menuItem) {
                showInfoDialog(false);
            }
        }, new Callback<MenuItem>() {
            @Override
            public void run(MenuItem menuItem) {
                updateHelpItem(menuItem);
            }

            private void updateHelpItem(MenuItem menuItem) {
                if (menuItem == null)
                    return;
                // Help defaults to disabled, so the info icon stays hidden unless a subclass
                // overrides isHelpEnabled.
                if (isHelpEnabled()) {
                    menuItem.setIcon(R.drawable.info);
                    menuItem.setEnabled(isHelpEnabled());
                } else {
                    menuItem.setVisible(false);
                }
            }
        }));

        configureMenu(menuDispatcher);

        return menuDispatcher;
    }

    protected boolean isHelpEnabled() {
        return false;
    }

    protected boolean shouldShowInfoOnStart() {
        return false;
    }

    /**
     * Hook called after the add and help actions are registered; the default adds nothing.
     */
    protected void configureMenu(MenuDispatcher menuDispatcher) {

    }

    protected int getAdapterMenuId() {
        return R.menu.activity_adapter;
    }

    protected void onAddClicked() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause lets the position survive leaving the screen; the showItems that follows
        // onResume's loadData restores it.
        scrollPosition.saveScroll();
    }

    protected abstract TAdapter createAdapter(ItemListActivity activity, TItems items, RecyclerView recyclerView, Callback<TItem> callback);

    protected abstract TItems queryItems();

    /**
     * Holds one first-visible row and its pixel offset, and mirrors them to SharedPrefs as Gson
     * JSON so they outlive the activity instance.
     */
    protected class ScrollPositionHolder {
        public int position;
        public int offset;

        public ScrollPositionHolder() {
        }

        /**
         * Reloads from SharedPrefs before scrolling, so a stored value overrides the in-memory
         * one. With nothing stored, the current fields are used, which are 0 and 0 for a new
         * holder.
         */
        public void restoreScroll() {
            loadSavedPosition();
            layoutManager.scrollToPositionWithOffset(position, offset);
        }

        public void saveScroll() {
            // read current position
            int position = layoutManager.findFirstVisibleItemPosition();

            // and offset
            int offset = 0;
            // With no child views, for example an empty list, the offset stays 0.
            View v = recyclerView.getChildAt(0);
            if (v != null) {
                // compensate for padding
                offset = v.getTop() - recyclerView.getPaddingTop();
            }
            // Example: a first child whose top is at 40 px with 16 px top padding gives offset 24,
            // and restoreScroll later places that row 24 px down again. Every save writes straight
            // to SharedPrefs.
            updatePosition(position, offset);
        }

        private void loadSavedPosition() {
            final String savedPosition = SharedPrefs.getString2(activity, getPreferenceKey());
            if (savedPosition != null) {
                // Only position and offset are copied from the parsed object; the key is the
                // concrete class name plus a suffix, so subclass screens keep separate positions.
                ScrollPositionHolder data = JsonHelper.getGson().fromJson(savedPosition, ScrollPositionHolder.class);
                this.position = data.position;
                this.offset = data.offset;
            }
        }

        private void updatePosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
            savePosition();
        }

        private void savePosition() {
            // Serialises this holder with Gson and overwrites any earlier entry under the same
            // key.
            SharedPrefs.putString(activity, getPreferenceKey(), JsonHelper.getGson().toJson(this));
        }

        private String getPreferenceKey() {
            return ItemListActivity.this.getClass().getName() + ":savedposition";
        }
    }

    /**
     * Public entry point for reloading; it runs the same path as onResume.
     */
    public void refreshItems() {
        loadData();
    }

    protected int getLayoutId() {
        return R.layout.activity_adapter;
    }

    protected boolean isLoadingWithDialog() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Both branches end in display on the main thread. The dialog branch runs queryItems inside a
     * NoResultTask, while the other branch queries on the main thread itself.
     */
    protected void loadData() {
        final Callback<TItems> callback = new Callback<TItems>() {
            @Override
            public void run(TItems items) {
                display(items);
            }

            private void display(TItems items) {
                showItems(items);
                scrollPosition.restoreScroll();
            }
        };

        if (isLoadingWithDialog()) {
            new NoResultTask() {
                @Override
                protected void doNoResult() {
                    // The wait dialog is dismissed in the posted runnable together with display,
                    // so it stays up until the items are ready.
                    final WaitDialog waitDialog = WaitDialog.showWait(ItemListActivity.this, getLoadingMessage());
                    final TItems items = queryItems();
                    new MainThreadRunner().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.dismiss();
                            callback.run(items);
                        }
                    });
                }
            };
        } else {
            new MainThreadRunner().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.run(queryItems());
                }
            });
        }
    }


    protected String getLoadingMessage() {
        return "Getting items...";
    }

    /**
     * Creates a new adapter on each call instead of updating the old one, and restores the scroll
     * right after attaching it. An item click opens showItemMenu with a title such as "Actions for
     * Home..." when getItemTitle returns "Home".
     */
    protected void showItems(final TItems items) {
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adapter = createAdapter(activity, items, recyclerView, new Callback<TItem>() {
                    @Override
                    public void run(TItem item) {
                        showItemMenu(item, "Actions for " + getItemTitle(item) + "...");
                    }
                });
                recyclerView.setAdapter(adapter);
                scrollPosition.restoreScroll();
            }
        });
    }
}
