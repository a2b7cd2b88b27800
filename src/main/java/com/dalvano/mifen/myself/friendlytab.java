/*
 * Hosts the friend-list tab inside a tabbed activity, with a header button that opens a small menu
 * for adding friends, handling friend requests or managing friend groups. The name and image
 * extras the activity was started with are kept only to forward them to the friend-group screen.
 * The menu popup is built on the first tap and reused afterwards, and each tap on the button
 * toggles it.
 */
package com.dalvano.mifen.myself;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cysazo.mefans.R;
import com.dalvano.fragment.ui.IndicatorFragmentActivity2;
import com.dalvano.mifen.myself.FriendGroup.MyFriendGroupActivity;

import java.util.List;

public class friendlytab extends IndicatorFragmentActivity2 {
    private LinearLayout mBackImg;
    private RelativeLayout mDealFriendApply;
    private PopupWindow mPopWindow;
    private String name;
    private String image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myself_friendly_tab);
        // Either extra is null if the caller did not supply it; both are passed on unchanged.
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("image");
        init();
        start();
    }
    
    @Override
    protected int supplyTabs(List<TabInfo> tabs
    ) {
        // Registers a single tab whose page is FriendListFragment, labelled with the friend-list
        // string.
        tabs.add(new TabInfo(0,getString(R.string.friendlist), false,FriendListFragment.class,0));
        return 0;
    }
    
    public void init(){
        mBackImg = (LinearLayout) findViewById(R.id.myorder_setback);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mDealFriendApply= (RelativeLayout) findViewById(R.id.deal_friend_apply);
        mDealFriendApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is built lazily on the first tap and cached, so later taps reuse the
                // same window and its listeners.
                if (mPopWindow == null) {
                    View contentView = LayoutInflater.from(friendlytab.this).inflate(R.layout.item_popwindow_friend, null);
                    mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A background drawable together with setOutsideTouchable below lets a touch
                    // outside the popup close it.
                    mPopWindow.setBackgroundDrawable(new BitmapDrawable());
                    contentView.findViewById(R.id.add_friend).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(friendlytab.this,AddFriendActivity.class));
                            // Each menu entry closes the popup after launching its screen, so the
                            // menu is not still open on return.
                            mPopWindow.dismiss();
                        }
                    });
                    contentView.findViewById(R.id.friend_active).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(friendlytab.this,DealFriendApplyActivity.class));
                            mPopWindow.dismiss();
                        }
                    });
                    contentView.findViewById(R.id.friend_group).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(friendlytab.this,MyFriendGroupActivity.class);
                            // The name and image received in onCreate are forwarded to the group
                            // screen under the same keys.
                            intent.putExtra("name",name);
                            intent.putExtra("image",image);
                            startActivity(intent);
                            mPopWindow.dismiss();
                        }
                    });
                }
                mPopWindow.setOutsideTouchable(true);
                // Tapping the button again while the menu is open closes it instead of showing it
                // a second time.
                if (mPopWindow.isShowing()){
                    mPopWindow.dismiss();
                }else {
                    // Anchored below the tapped button and shifted 20 pixels to the right.
                    mPopWindow.showAsDropDown(view,20,0);
                }
            }
        });
    }
}
