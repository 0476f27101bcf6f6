package com.fenvolia.ui.itemlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.fenvolia.adapter.ArrayRecyclerAdapter;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

    public static class Names extends ArrayList<String> {
    }

    public static class NamesAdapter extends ArrayRecyclerAdapter<RecyclerView.ViewHolder, Names, String> {
        NamesAdapter(Activity activity, Names items, RecyclerView recyclerView, Callback<String> callback) {
            super(activity, items, recyclerView, callback);
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View view) {
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, String item) {
            ((TextView) holder.itemView).setText(item);
        }
    }

    /**
     * A list screen over a list of names kept in memory.
     */
    public static class NamesActivity extends ItemListActivity<Names, String, NamesAdapter, RecyclerView.ViewHolder> {
        final Names names = new Names();

        @Override
        protected Names queryItems() {
            Names copy = new Names();
            copy.addAll(names);
            return copy;
        }

        @Override
        protected String getItemTitle(String item) {
            return item;
        }

        @Override
        protected NamesAdapter createAdapter(ItemListActivity activity, Names items, RecyclerView recyclerView, Callback<String> callback) {
            return new NamesAdapter(activity, items, recyclerView, callback);
        }

        @Override
        protected void onItemDeleted(String item) {
            names.remove(item);
            refreshItems();
        }

        @Override
        protected void onAddClicked() {
            names.add("new");
            refreshItems();
        }
    }

    private static NamesActivity start(String... names) {
        ActivityController<NamesActivity> controller = Robolectric.buildActivity(NamesActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.get().names.addAll(Arrays.asList(names));
        return controller.setup().get();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static ArrayList<String> shown(NamesActivity activity) {
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.listViewFences));
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void tappingAnItemOffersDeleteInTheBottomSheet() {
        NamesActivity activity = start("first", "second");
        assertEquals(Arrays.asList("first", "second"), shown(activity));

        laidOut((RecyclerView) activity.findViewById(R.id.listViewFences)).getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Actions for first...", ((TextView) sheet.findViewById(R.id.dialog_header)).getText().toString());
        RecyclerView options = laidOut((RecyclerView) sheet.findViewById(R.id.device_menu));
        assertEquals(1, options.getChildCount());
        View delete = options.getChildAt(0);
        assertEquals("Delete", ((TextView) delete.findViewById(R.id.textViewName)).getText().toString());

        delete.performClick();
        assertFalse(sheet.isShowing());
        assertEquals(Arrays.asList("second"), activity.names);
        assertEquals(Arrays.asList("second"), shown(activity));
    }

    @Test
    public void theAddMenuItemReachesOnAddClickedAndTheHelpItemIsHidden() {
        NamesActivity activity = start();
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.config_help).isVisible());
        assertTrue(menu.findItem(R.id.config_add).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.config_add));
        assertEquals(Arrays.asList("new"), shown(activity));
    }
}
