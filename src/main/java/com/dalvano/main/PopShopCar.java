/*
 * Shows a popup list of promotion titles and reports the tapped title to the caller. The
 * constructor inflates the layout and makes the popup full width, wrap height, focusable and
 * transparent. It copies each PromotInfo title into itemList, which an ArrayAdapter displays. A
 * tap passes the title string to DismissPopshop.getPopItem. Showing the popup is left to the
 * caller.
 */
package com.dalvano.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.PromotInfo;

import java.util.ArrayList;

public class PopShopCar extends PopupWindow implements View.OnClickListener{
    private View mMenuView;
    private Context mContext;
    private SharedPreferences sp;
    private DismissPopshop mDismissPop;
    private ArrayList<String> itemList = new ArrayList<String>();
    private ArrayList<PromotInfo> itList;


    APP_url mApp = new APP_url();

    public PopShopCar(Activity context, DismissPopshop dismissPop,ArrayList<PromotInfo> list) {
        super(context);
        this.mContext=context;
        // The list is read only once below, so later changes to it do not reach the popup.
        this.itList =list;
        this.mDismissPop=dismissPop;
        sp = context.getSharedPreferences("token&refreshtoken",Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.shopcar_pop_layout, null);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Alpha 0 hides the default popup background, so only the inflated layout is drawn.
        this.getBackground().setAlpha(0);
        mListview = (ListView)mMenuView.findViewById(R.id.shop_item);

        itemList.clear();
        // A null list gives an empty popup rather than an error.
        if(itList!=null){
            for(int i=0;i<itList.size();i++){
                itemList.add(itList.get(i).getTitle());
            }
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,R.layout.item_array,itemList);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

              // Only the title string is passed on, so two promotions with the same title cannot
              // be told apart by the receiver.
              String item = adapter.getItem(position);
                Logs.e("item-------" + item);
                // The popup is not dismissed here; closing it is left to the callback.
                mDismissPop.getPopItem(item);
            }
        });
    }

    private ListView mListview;

    @Override
    public void onClick(View v) {
    }

    /**
     * Callback from the popup to its owner; within this class only getPopItem is invoked.
     */
    public interface DismissPopshop{
        public void isDismiss(Boolean flag);
        public void getPopItem(String item);

    }
}
