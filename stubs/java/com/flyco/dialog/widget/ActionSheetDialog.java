// Stand-in for FlycoDialog's ActionSheetDialog (not served by any registry): a small working replacement, a dialog
// whose content is a ListView (built in code) of the items; a row click calls the OnOperItemClickL set at that time.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog extends Dialog {
    private OnOperItemClickL onOperItemClickL;

    /** animateView is accepted and not used: this stand-in has no animation. */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        // Only the item list is built here; FlycoDialog's sheet also shows a title and a cancel
        // button.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onOperItemClickL != null) {
                onOperItemClickL.onOperItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }
}
