/*
 * Binds one contact row in the multi-contact picker: it shows the name and selection state,
 * toggles the selection on a tap and then asks the picker activity to refresh its controls.
 */
package com.dalvitia.ui.viewbinders;

import android.app.Activity;
import android.view.View;

import com.dalvitia.GSAMultiContactsPickerActivity;
import com.dalvitia.R;
import com.dalvitia.model.ContactsItem;
import com.dalvitia.ui.viewholders.BaseViewHolder;
import com.dalvitia.ui.viewholders.ContactsListHolder;

public class ContactsListBinder extends ViewBinder<ContactsItem> {

	private GSAMultiContactsPickerActivity mActivity;
	
	public ContactsListBinder(GSAMultiContactsPickerActivity activity) {
		super(R.layout.listitem_contacts);
		
		mActivity = activity;
	}

	@Override
	public BaseViewHolder createViewHolder(View convertView) {
		return new ContactsListHolder(convertView);
	}

	@Override
	public void bindView(final ContactsItem entity, int position, int groupPos, View convertView, Activity act) {
		
		final ContactsListHolder holder;
		
        // A recycled view supplies its holder through its tag; otherwise a holder is created from
        // the view.
        if(convertView.getTag() != null) {
            holder = (ContactsListHolder) convertView.getTag();
        } else {
            holder = (ContactsListHolder) createViewHolder(convertView);
        }

        holder.tvName.setText(entity.getName());
        holder.chkSelect.setChecked(entity.isSelected());
        
        holder.lvPane.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The checkbox is flipped first and its new state is copied into the item, so the
				// model matches the screen before refreshControls reads it.
				holder.chkSelect.setChecked(!holder.chkSelect.isChecked());
				
				entity.setSelected(holder.chkSelect.isChecked());
				
				mActivity.refreshControls();
			}
		});
	}

}
