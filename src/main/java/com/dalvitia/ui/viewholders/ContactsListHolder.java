/*
 * Finds the pane, name text and select checkbox of one contact row once, so a recycled row is
 * refilled without searching its views again.
 */
package com.dalvitia.ui.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvitia.R;

public class ContactsListHolder extends BaseViewHolder {

    public View lvPane;
    public TextView tvName;
    public CheckBox chkSelect;

    public ContactsListHolder(View rootView) {
        lvPane = rootView.findViewById(R.id.lv_pane);
        tvName = (TextView)rootView.findViewById(R.id.tv_name);
        chkSelect = (CheckBox)rootView.findViewById(R.id.chk_select);
    }
}
