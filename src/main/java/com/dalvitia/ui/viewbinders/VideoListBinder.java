/*
 * Binds a video row, changing style and behavior according to the type of fragment that owns the
 * binder. Inbox rows get bold text and a colored background for highlighted or selected items,
 * plus a long press that selects the item. Rows in NiceFragment hide the time, and rows outside
 * the Inbox get a transparent background. A tap plays the video through the fragment unless the
 * Inbox consumes the tap or the video is a highlighted surprise card. The like button toggles the
 * item and saves it to the table matching the list it belongs to.
 */
package com.dalvitia.ui.viewbinders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dalvitia.R;
import com.dalvitia.fragments.BaseFragment;
import com.dalvitia.fragments.InboxFragment;
import com.dalvitia.fragments.NiceFragment;
import com.dalvitia.fragments.SentFragment;
import com.dalvitia.model.VideoItem;
import com.dalvitia.model.VideoSettingInfo;
import com.dalvitia.ui.viewholders.BaseViewHolder;
import com.dalvitia.ui.viewholders.VideoListHolder;
import com.dalvitia.utils.TimeHelper;

import java.io.File;

public class VideoListBinder extends ViewBinder<VideoItem> {
	
	/**
	 * The concrete type of this fragment decides the styling and click behavior below.
	 */
	private BaseFragment mFragment;
	
	public VideoListBinder(BaseFragment fragment) {
		super(R.layout.listitem_video);
		
		mFragment = fragment;
		
	}

	@Override
	public BaseViewHolder createViewHolder(View convertView) {
		return new VideoListHolder(convertView);
	}

	@Override
	public void bindView(final VideoItem entity, int position, int groupPos, View convertView, Activity act) {
		final VideoListHolder holder;
		
        if(convertView.getTag() != null) {
            holder = (VideoListHolder) convertView.getTag();
        } else {
            holder = (VideoListHolder) createViewHolder(convertView);
        }
        
        File thumbFile = new File(entity.getThumbnailFilePath());
        // A missing or empty thumbnail hides the play mark and puts the placeholder back on a
        // recycled row.
        if(entity.getThumbnailFilePath().isEmpty() || thumbFile == null || !thumbFile.exists())
        {
        	holder.ivThumb.setImageResource(R.drawable.thumb_placeholder);
        	holder.ivPlayMark.setVisibility(View.GONE);
        }
        else
        {
        	// The thumbnail is loaded straight from the file path, parsed as a URI.
        	holder.ivThumb.setImageURI(Uri.parse(entity.getThumbnailFilePath()));
        	holder.ivPlayMark.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(entity.getName());
        holder.tvSubject.setText(entity.getSubjectForDisplay());
        if(mFragment instanceof InboxFragment)
        {
            // Highlighted Inbox items are drawn bold; an item that is not highlighted resets a
            // recycled row to normal weight.
            if (entity.isHighlighted())
            {
                holder.tvName.setTypeface(null, Typeface.BOLD);
                holder.tvSubject.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                holder.tvName.setTypeface(null, Typeface.NORMAL);
                holder.tvSubject.setTypeface(null, Typeface.NORMAL);
            }
        }
        if(mFragment instanceof NiceFragment)
        {
        	holder.tvCommTime.setVisibility(View.GONE);
        }
        else
        	holder.tvCommTime.setVisibility(View.VISIBLE);
        	
        // The time text is filled in even when the view is hidden.
        holder.tvCommTime.setText(TimeHelper.getDiffTimeString(entity.getCommTime()));
        holder.ibLiked.setImageResource(entity.isLiked()?R.drawable.liked:R.drawable.like);
        
        // Selected takes precedence over highlighted, which takes precedence over normal; a
        // selected and highlighted item shows the selected color.
        if(mFragment instanceof InboxFragment)
        {
	        if(entity.isSelected())
	        {
	        	holder.lvPane.setBackgroundColor(mFragment.getResources().getColor(R.color.colorListItemSelected));
	        }
	        else
	        {
            if (entity.isHighlighted())
                holder.lvPane.setBackgroundColor(mFragment.getResources().getColor(R.color.colorListItemHighlighted));
            else
                holder.lvPane.setBackgroundColor(mFragment.getResources().getColor(R.color.colorListItemNormal));
	        }
        }
        else
        {
	        	holder.lvPane.setBackgroundColor(Color.TRANSPARENT);
        }
        
        holder.lvPane.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				boolean bPlay = true;
                // When releaseItem returns true the tap is used up in the Inbox and no video is
                // played.
                if(mFragment instanceof  InboxFragment) {
                    InboxFragment inboxFragment = (InboxFragment)mFragment;
                    bPlay = !inboxFragment.releaseItem();
                    if(bPlay)
                    {
                        // Card type 5 videos stay locked until the sender's set time
                        if(entity.getCardType() == VideoSettingInfo.TYPE_SURPRISE && entity.isHighlighted()) {
                            Toast.makeText(mFragment.getHomeActivity(), "You can't see this video before sender set time!", Toast.LENGTH_LONG).show();
                            bPlay = false;
                        }
                    }
                }
                
                if(bPlay)
                	mFragment.setPreviewVideoItem(entity, false);
                
			}
		});
        
        if(mFragment instanceof InboxFragment)
        {
	        // Returning true consumes the long press, so the click listener does not also fire.
	        holder.lvPane.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					((InboxFragment) mFragment).setSelectedItem(entity);
						
					return true;
				}
			});
        }
        
        holder.ibLiked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				entity.reverseLiked();
				
				// Only the icon is updated in place, without rebinding the whole row.
				holder.ibLiked.setImageResource(entity.isLiked()?R.drawable.liked:R.drawable.like);
				
				String tableName = "Inbox";
				// An item equal to one in SentFragment's list is written to "Sent" and any other
				// item to "Inbox"; the loop stops at the first match.
				for(VideoItem item: SentFragment.getVideoList()) {
					if(item.isEqual(entity)) {
						tableName = "Sent";
						break;
					}
				}
				mFragment.getHomeActivity().getDBHelper().updateVideo(tableName, entity);
			}
		});
        
        
	}

}
