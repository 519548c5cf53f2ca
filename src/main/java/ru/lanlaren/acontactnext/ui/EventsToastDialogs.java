/*
 * Builds the themed events dialog view and the ActivityLock that times its display, then returns
 * that lock to the caller. The same lock is set as the tag of the header, the scroll view, the
 * buttons and each message, and the listeners read it from the tag when they fire. Touching the
 * header or the list, or pressing the lock button, holds the timer; lifting the finger or
 * unlocking releases it, and the lock icon is switched to match. With caption 1 the items form a
 * hints page: the help button swaps the last child with the rest, and next and previous buttons
 * page through it. Any other caption hides the bottom navigation panel.
 */
package ru.lanlaren.acontactnext.ui;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.files.ActionListener;
import app.model.EventRecord;
import app.settings.ContactUtils;
import app.ui.ActivityLock;
import app.ui.EventsToast;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class EventsToastDialogs {
	public static ActivityLock createDialog(final Activity a,final int caption, final ActionListener listener, Object t, String title_text, String subtitle_text, boolean useHint, final EventRecord[] items, long group_id, View.OnClickListener onActionButtonClickListener, View.OnClickListener onItemActionClickListener,View.OnClickListener onItemClickListener,final boolean markAsRead,int subsystems_page) {
    	// Content descriptions are set only when ContactUtils reports accessibility as enabled.
    	// The per-item action buttons below follow the same rule.
    	final boolean fAndroid_N=ContactUtils.isAccessibilityEnabled(a);
    	LayoutInflater inflater=a.getLayoutInflater();
        // The decor view is passed for layout parameters only; false keeps the inflated view from
        // being attached here.
        final View view = inflater.inflate(R.layout.view_toast_events_list_items_dialog, (ViewGroup) a.getWindow().getDecorView(), false);
        view.setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());
        final ImageButton btnAction = view.findViewById(R.id.btnAction);
        final ImageButton btnLock = view.findViewById(R.id.btnLock);
        final ImageButton btnHelp = view.findViewById(R.id.btnHelp);
        final ImageButton btnNext = view.findViewById(R.id.btnNext);
        final ImageButton btnPrev = view.findViewById(R.id.btnPrev);
        final ImageButton btnHints = view.findViewById(R.id.btnHints);
        final ImageButton btnClose = view.findViewById(R.id.btnClose);
        
        if (fAndroid_N) {
        	btnAction.setContentDescription(ContactUtils.htmlToText(a.getString(R.string.animated_hints_tips_subsystem_1)));
        	btnLock.setContentDescription(ContactUtils.htmlToText(a.getString(R.string.animated_hints_tips_subsystem_2)));
        	btnHelp.setContentDescription(ContactUtils.htmlToText(a.getString(R.string.animated_hints_tips_subsystem_3)));
        	btnNext.setContentDescription(ContactUtils.htmlToText(a.getString(R.string.animated_hints_tips_subsystem_4)));
        	btnPrev.setContentDescription(ContactUtils.htmlToText(a.getString(R.string.animated_hints_tips_subsystem_5)));
        	btnHints.setContentDescription(ContactUtils.htmlToText(a.getString(R.string.animated_hints_tips_subsystem_6)));
        	btnClose.setContentDescription(ContactUtils.htmlToText(a.getString(R.string.animated_hints_tips_subsystem_7)));
        }
        
		int tintColor= myApplication.defaultTheme.iconColor;
		btnAction.clearColorFilter();
		btnAction.setColorFilter(tintColor);
		tintColor= myApplication.defaultTheme.iconColor;
		btnLock.clearColorFilter();
		btnLock.setColorFilter(tintColor);
		tintColor= myApplication.defaultTheme.iconColor;
		btnHelp.clearColorFilter();
		btnHelp.setColorFilter(tintColor);
		tintColor= myApplication.defaultTheme.iconColor;
		btnNext.clearColorFilter();
		btnNext.setColorFilter(tintColor);
		// The previous button alone starts with the inactive tint, matching a list that opens at
		// its top.
		tintColor= myApplication.defaultTheme.inactiveIconColor;
		btnPrev.clearColorFilter();
		btnPrev.setColorFilter(tintColor);
		tintColor= myApplication.defaultTheme.iconColor;
		btnHints.clearColorFilter();
		btnHints.setColorFilter(tintColor);
		tintColor= myApplication.defaultTheme.iconColor;
		btnClose.clearColorFilter();
		btnClose.setColorFilter(tintColor);
		
		btnAction.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
		btnLock.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
		btnHelp.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
		btnNext.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
		btnPrev.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
		btnHints.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
		btnClose.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
		
		view.findViewById(R.id.separatorBtnAction).setBackgroundColor(myApplication.defaultTheme.separatorColor);
		view.findViewById(R.id.separator).setBackgroundColor(myApplication.defaultTheme.separatorColor);
		view.findViewById(R.id.separatorHeader).setBackgroundColor(myApplication.defaultTheme.separatorColor);
        
        btnAction.setOnClickListener(onActionButtonClickListener);
        
		final TextView title = view.findViewById(R.id.txtTitle);
		title.setText(title_text);
		title.setTextColor(myApplication.defaultTheme.titleColor);
		final TextView subtitle = view.findViewById(R.id.txtSubTitle);
		// subtitle_text must not be null. An empty subtitle removes its row with GONE instead of
		// leaving blank space.
		if (subtitle_text.length() > 0) {
			subtitle.setText(subtitle_text);
			subtitle.setTextColor(myApplication.defaultTheme.subtitleColor);
		} else {
			subtitle.setVisibility(View.GONE);
		}
		
		// A negative subsystems_page hides the hints button.
		if (subsystems_page >= 0) {
			btnHints.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v1) {
						ActivityLock locker=(ActivityLock)v1.getTag();
						if (MainActivity.actionPanel!=null) {
							// Puts this dialog on hold, with the locked icon, before the current
							// panel is replaced.
							if (locker.isShowing && !locker.isHeld) {
								locker.holdTimer();
								btnLock.setImageResource(R.drawable.ic_lock_white_48dp);
							}
							if (MainActivity.actionPanel.isShowing) MainActivity.actionPanel.hide();
							// The right side reads every argument from the current panel before
							// the field is reassigned. The new EventsToast therefore reuses its
							// activity, parent view, listener, target, items, page and animation
							// flag.
							MainActivity.actionPanel=new EventsToast(MainActivity.actionPanel.activity,MainActivity.actionPanel.parentView,MainActivity.actionPanel.actionListener,MainActivity.actionPanel.targetObject,MainActivity.actionPanel.items,MainActivity.actionPanel.page,MainActivity.actionPanel.animated);
							MainActivity.actionPanel.show();
			            }
					}
				});
		} else btnHints.setVisibility(View.GONE);
        
        final LinearLayout llItems = view.findViewById(R.id.llItems);
		
        // With caption 1 and markAsRead, close runs the same listener as the action button. In
        // every other case it hides the lock, but only while it is showing.
        btnClose.setOnClickListener(caption!=1||!markAsRead?new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLock locker=(ActivityLock)v.getTag();
                    if (locker.isShowing) locker.hide(false);
                }
            }:onActionButtonClickListener);
        
        btnLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    ActivityLock locker=(ActivityLock)v1.getTag();
                    if (locker.isShowing) {
                    	// An unheld lock gets cancelHide and the locked icon. A held lock has
                    	// isCancelled cleared before releaseTimer, so later touch releases are no
                    	// longer blocked, and then shows the open icon.
                    	if(!locker.isHeld) {
	                        locker.cancelHide();
	                        btnLock.setImageResource(R.drawable.ic_lock_white_48dp);
                    	} else {
	                        locker.isCancelled=false;
	                        locker.releaseTimer();
	                        btnLock.setImageResource(R.drawable.ic_lock_open_white_48dp);
                        }
                    }
                }
            });
		view.findViewById(R.id.tooltipsHeader).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v,MotionEvent event) {
				// Each case returns true only when it changed the hold state; otherwise false lets
				// the event go on to other handlers.
				int action=     event.getActionMasked();
				switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:{
						ActivityLock locker=(ActivityLock)v.getTag();
						if (locker!=null && locker.isShowing && !locker.isHeld) {
							btnLock.setImageResource(R.drawable.ic_lock_white_48dp);
							locker.holdTimer();
							return true;
						}
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						ActivityLock locker=(ActivityLock)v.getTag();
						if (locker!=null && locker.isShowing && locker.isHeld) {							
							// While isCancelled is set, lifting the finger leaves the hold in
							// place.
							if(!locker.isCancelled) {
								btnLock.setImageResource(R.drawable.ic_lock_open_white_48dp);
								locker.releaseTimer();
								return true;
							}
						}
						break;
					}
				}
				return false;
			}
        });
		// Touching the item list holds and releases the timer in the same way as the header.
		final AGScrollView llItemsScrollView=view.findViewById(R.id.llItemsScrollView);
		llItemsScrollView.setOnTouchDownListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ActivityLock locker=(ActivityLock)v.getTag();
					if(locker!=null && locker.isShowing && !locker.isHeld) {
						btnLock.setImageResource(R.drawable.ic_lock_white_48dp);
						locker.holdTimer();
					}
				}
			});
      llItemsScrollView.setOnTouchUpListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ActivityLock locker=(ActivityLock)v.getTag();
                    if(locker!=null && locker.isShowing && locker.isHeld) {
                        if(!locker.isCancelled) {
                            btnLock.setImageResource(R.drawable.ic_lock_open_white_48dp);
                            locker.releaseTimer();
                        }
                    }
                }
            });
		// The listeners above were built before this lock existed. They reach it through the tags
		// set next, not by capturing it.
		ActivityLock locker = new ActivityLock(a, view, listener, t, true);

		view.findViewById(R.id.tooltipsHeader).setTag(locker);
		view.findViewById(R.id.llItemsScrollView).setTag(locker);
		btnAction.setTag(locker);
		btnClose.setTag(locker);
		btnLock.setTag(locker);
		btnHints.setTag(locker);
        locker.token = group_id;
		llItems.setTag(locker);
		
		final int listItemLayoutRes;
		// Caption 1 selects the hints item layout; any other value uses the event item layout.
		if (caption==1){
			 listItemLayoutRes=R.layout.view_toast_events_list_dialog_item_hints_layout;
		} else {
			 listItemLayoutRes= R.layout.view_toast_events_list_items_dialog_item_layout; 
		}
        final int count =items.length ;
        int item_id = 0;
        for (final EventRecord i : items) {
            View listItem = a.getLayoutInflater().inflate(listItemLayoutRes, null);
            llItems.addView(listItem);
            listItem.findViewById(R.id.separator).setBackgroundColor(myApplication.defaultTheme.separatorColor);
            
            final TextView message = listItem.findViewById(R.id.txtMessage);
            message.setTextColor(myApplication.defaultTheme.messageColor);
			String ui_text;
			if (caption==1) {
				// The blank-line pair is first swapped for a placeholder so the next replace does
				// not double it. For example "a<br>b<br>\n<br>c" becomes
				// "a<br><br>b<br><br><br>c".
				String new_text=i.address.replace("<br>\n<br>","<br2>").replace("<br>","<br><br>").replace("<br2>","<br><br><br>");
				// The last two items (item_id of count-2 or more) get three extra breaks; with 5
				// items these are items 3 and 4.
				ui_text="<h3>"+i.title+"</h3>"+
					new_text+"<br>"+(item_id>=count-2?"<br><br><br>":"");
			} else
				ui_text=
					"<b>"+i.title+"</b>"+(useHint?" ("+i.text+")":"")+"<br>"+i.address.replace("\n","<br><br>");
    		message.setText(Html.fromHtml(ui_text));
            // Link taps open the link through ContactUtils.openLink. The second callback restarts
            // the timer and reads the lock from the message tag, which is assigned on the next
            // line.
            ContactUtils.linkifyText(message
            ,new CallbackClickSpan.StringCallback() {
					public void accept(String value) {
						ContactUtils.openLink(a, value, 0);
					}
				},new CallbackClickSpan.StringCallback() {
					public void accept(String value) {
						ActivityLock locker=(ActivityLock)message.getTag();
						locker.restartTimer();
					}
				}
			);				
            message.setTag(locker);
            // Without an item listener, a tap only restarts the timer of a showing lock. With one,
            // the item's record becomes its tag so the shared listener can tell which item was
            // tapped.
            if(onItemClickListener==null) {
                listItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
							Object tag=message.getTag();
							if (tag==null) return;
                            if (tag instanceof ActivityLock) {
                                ActivityLock locker=(ActivityLock)tag;
                                if(locker.isShowing)
                                    locker.restartTimer();
                            }
						}
					});
            } else {
                listItem.setTag(i);
                listItem.setOnClickListener(onItemClickListener);
            }
            final ImageButton btnItemAction = listItem.findViewById(R.id.btnAction);
            btnItemAction.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
			if (fAndroid_N) btnItemAction.setContentDescription(ContactUtils.htmlToText(a.getString(R.string.animated_hints_tips_subsystem_8)));
		
			final int color=myApplication.defaultTheme.iconColor;
			if(color!=-1){
				btnItemAction.clearColorFilter();
				btnItemAction.setColorFilter(color);
			}
			
            // Records whose flag is false switch to the check-circle icon; the others keep the
            // layout's image.
            if(!i.flag) {
                btnItemAction.setImageResource(R.drawable.ic_check_circle_white_36dp);
			}    
            // The record tag lets the shared onItemActionClickListener find which item's button
            // was pressed.
            btnItemAction.setTag(i);
            btnItemAction.setOnClickListener(onItemActionClickListener);
			// In hints mode, markAsRead or a zero timestamp removes the action button and
			// separator. A zero timestamp also hides the whole item.
			if (caption==1
			&&(i.timestamp==0||markAsRead))   {
				btnItemAction.setVisibility(View.GONE);
				listItem.findViewById(R.id.separator).setVisibility(View.GONE);
				if (i.timestamp==0) listItem.setVisibility(View.GONE);
           }
		   // item_id counts records rendered so far, for the last-two padding check above.
		   item_id++;
        }
		if (caption==1) {
			btnHelp.setTag(locker);
			btnHelp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ActivityLock tag=(ActivityLock)v.getTag();
						if (tag!=null) tag.restartTimer();
						int count=llItems.getChildCount();
						// At least two children are needed: the last child is the alternate page
						// and the earlier ones the list. flag true means the last child is
						// showing, so this click switches back to the list and restores the action
						// button and its separator.
						if (count>=2) {
							int last=count-1;
							// switches between the last child and the other items
							boolean flag=(llItems.getChildAt(last).getVisibility()==View.VISIBLE);
							if (flag) btnAction.setVisibility(View.VISIBLE); else btnAction.setVisibility(View.GONE);
							if (flag) view.findViewById(R.id.separatorBtnAction).setVisibility(View.VISIBLE); else view.findViewById(R.id.separatorBtnAction).setVisibility(View.GONE);
							int visibility_count=0;
							// items[index] is matched to child index, as the item loop adds one
							// child per record in order. With markAsRead only records whose flag
							// is true reappear and are counted; flags true, false, true give
							// visibility_count 2.
							for (int index=0;index<last;index++) {					
								if (flag) {
									if ((!markAsRead) || (items[index].flag)) {
										llItems.getChildAt(index).setVisibility(View.VISIBLE);
										visibility_count++;
									}
								} else {
									llItems.getChildAt(index).setVisibility(View.GONE);
								}
							}
							llItems.getChildAt(last).setVisibility(flag?View.GONE:View.VISIBLE);
							// The list returns to its top after every switch.
							llItemsScrollView.scrollTo(0,0);
							if (count>=3) {
								int prev_available,next_available;
								if (flag) {
									// When the list comes back, the navigation buttons show if
									// markAsRead is off or more than one item is visible. Previous
									// is tinted active if the first child's top is negative. Next
									// is tinted active if the child before last starts below zero
									// and ends past the scroll view's height.
									if ((!markAsRead)||(visibility_count>1)) {
										btnNext.setVisibility(View.VISIBLE);
										btnPrev.setVisibility(View.VISIBLE);
										prev_available=llItems.getChildAt(0).getTop()<0?1:0;
										next_available=llItems.getChildAt(count-2).getTop()>0?1:0;	
										next_available=llItems.getChildAt(count-2).getBottom()>llItemsScrollView.getHeight()?next_available:0;											
										int tintColor=prev_available!=0?myApplication.defaultTheme.iconColor:myApplication.defaultTheme.inactiveIconColor;
										btnPrev.clearColorFilter();
										btnPrev.setColorFilter(tintColor);
										tintColor=next_available!=0?myApplication.defaultTheme.iconColor:myApplication.defaultTheme.inactiveIconColor;
										btnNext.clearColorFilter();
										btnNext.setColorFilter(tintColor);
									}
								} else { 
									btnNext.setVisibility(View.GONE);
									btnPrev.setVisibility(View.GONE);
								}
							}
						}
					}
				});
			// With fewer than three children the navigation buttons are hidden.
			if (llItems.getChildCount()<3) {
				btnNext.setVisibility(View.GONE);
				btnPrev.setVisibility(View.GONE);	   
			} else {
				btnNext.setTag(locker);
				btnNext.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityLock tag=(ActivityLock)v.getTag();
							if (tag!=null) tag.restartTimer();
							// Scans every child but the last for the first top below the scroll
							// position and scrolls to it. For example, tops 0, 120 and 260 with
							// scrollY 130 scroll to 260; if no top is greater, nothing moves.
							int scroll_y=llItemsScrollView.getScrollY();					
							final int count=llItems.getChildCount();
							int top=-1;
							for (int i=0;i<count-1;i++) {
								top=llItems.getChildAt(i).getTop();
								if (top>scroll_y) break;
							}
							if (top>scroll_y) llItemsScrollView.scrollTo(0,top);
						}
					});
				tintColor= myApplication.defaultTheme.iconColor;
				btnNext.clearColorFilter();
				btnNext.setColorFilter(tintColor);

				btnPrev.setTag(locker);
				btnPrev.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityLock tag=(ActivityLock)v.getTag();
							if (tag!=null) tag.restartTimer();
							// Scans backwards from the child before last for the first top above
							// scrollY. For example, tops 0, 120 and 260 with scrollY 260 scroll to
							// 120. If none is above, top ends as the first child's top, used when
							// it is zero or more.
							int scroll_y=llItemsScrollView.getScrollY();					
							int count=llItems.getChildCount();
							int top=-1;
							String tmp=scroll_y+", ";
							for (int i=count-2;i>=0;i--) {
									top=llItems.getChildAt(i).getTop();		
									tmp+=top+", ";
									if (top<scroll_y) break;
								}
							if (top>=0) llItemsScrollView.scrollTo(0,top);
						}
					});
				llItemsScrollView.setOnScrollChangedListener(new AGScrollView.OnScrollChangedListener(){
						private boolean enabled=true;
						private boolean active=false;
						public void onScrollChanged(View scrollView,int x,int y,int oldX,int oldY) {
							// enabled blocks re-entry while the tints are recomputed and is set
							// back to true afterwards.
							if (enabled) {
								enabled=false; 
								int prev_available,next_available; 
								final int count=llItems.getChildCount();
								int top=llItems.getChildAt(0).getTop();
								prev_available=top<0?1:0;
								// Next is active when the last child's top is above zero and its
								// bottom lies past the visible bottom, height plus y. For example,
								// height 500, y 200 and bottom 900 give 900 > 700, so it is
								// active.
								top=llItems.getChildAt(count-1).getTop();
								next_available=top>0?1:0;
								top=llItems.getChildAt(count-1).getBottom();
								next_available=top>scrollView.getHeight()+y?next_available:0;
								int tintColor=prev_available!=0?myApplication.defaultTheme.iconColor:myApplication.defaultTheme.inactiveIconColor;
								btnPrev.clearColorFilter();
								btnPrev.setColorFilter(tintColor);
								tintColor=next_available!=0?myApplication.defaultTheme.iconColor:myApplication.defaultTheme.inactiveIconColor;
								btnNext.clearColorFilter();
								btnNext.setColorFilter(tintColor);
								enabled=true;
							}
						}
					});
			}
		}
		else view.findViewById(R.id.bottomNavigationPanel).setVisibility(View.GONE);
        // The returned lock is the one shared through every view tag.
        return locker;
    }
}
