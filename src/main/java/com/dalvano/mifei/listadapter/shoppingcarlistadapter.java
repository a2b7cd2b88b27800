/*
 * Backs a shopping-cart ListView in which each row shows one GoodsInfo with a tick box, quantity
 * picker, promotion label, delete button and an optional gift, and reports user actions to the
 * host through InfoCallBack. Tick state is stored in the "checktype" preferences under
 * "shoppingcar" plus the cart item id and mirrored in checkedGoodsList. Each tick by the user is
 * also sent to the server with the login token read from the "token&refreshtoken" preferences. The
 * host drives select-all and clear-all through the CarItemCallBack returned by getBack, which sets
 * ischeck or isAllcheck and redraws. getView then applies those flags while binding is true, so
 * restoring rows sends nothing to the server. Gift lookups run in an AsyncTask and hand the built
 * Goods list back through setGoodsList.
 */
package com.dalvano.mifei.listadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.main.shoppingcar;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.shopping.commodity_info;
import com.dalvano.model.GiftInfo;
import com.dalvano.model.Goods;
import com.dalvano.model.PromotInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;


public class shoppingcarlistadapter extends BaseAdapter {
    private static HashMap<Integer, Boolean> isSelected;
    private ArrayAdapter<String> adapter;
    private ArrayList<GoodsInfo> mGoodsInfo;// 购物车中所有商品的集合
    private Context context;
    private ArrayList<PromotInfo> list;// 活动集合
    /**
     * When true, every row drawn is ticked and checkedGoodsList becomes a copy of the whole cart;
     * set only through the isCheck callback and cleared by any tick from the user.
     */
    private boolean ischeck = false;
    InfoCallBack infoCallBack;
    private int index = -1;// 默认值为-1,没有选项被选中

    private View.OnClickListener itemsOnClick;

    private String proItem;

    private int totalCount;//选中商品的总数量

    /**
     * When true, every row drawn is cleared and null is reported as the selection; set through
     * isAllNoCheck, and cleared by isCheck or by a tick from the user.
     */
    private boolean isAllcheck = false;
    /** True while getView sets a row's box from the stored state, which sends nothing to the server. */
    private boolean binding = false;
    private ArrayList<String> itemList = new ArrayList<String>();
    /**
     * Server client shared by the gift lookup and the tick request; both calls pass the token from
     * sp1.
     */
    APP_url mApp = new APP_url();

    /**
     * Opened in init; holds one boolean per cart item id, written through editor and committed on
     * each tick change.
     */
    private SharedPreferences sp;
    SharedPreferences.Editor editor;



    private SharedPreferences sp1;
    private int giftId ;

    /**
     * Hands the host the callback that switches select-all and clear-all; the two flags are reset
     * against each other so only one applies at a time.
     */
    public shoppingcar.CarItemCallBack getBack() {
        return back;
    }

    /**
     * Each method changes adapter state and then calls notifyDataSetChanged, so getView reapplies
     * the flags to every visible row.
     */
    private  shoppingcar.CarItemCallBack back = new shoppingcar.CarItemCallBack() {
        @Override
        public void isCheck(Boolean flag) {
            ischeck = flag;
            isAllcheck = false;
            notifyDataSetChanged();
        }

        @Override
        public void isAllNoCheck(Boolean stutas) {
            isAllcheck = stutas;
            ischeck = false;
            notifyDataSetChanged();
        }

        @Override
        public void getgiftId(int id) {
            giftId =id;
            notifyDataSetChanged();
        }
    };

    /**
     * Replaces the promotion list and redraws.
     */
    public void setProData(ArrayList<PromotInfo> list ){
        this. list =list;
        notifyDataSetChanged();
    }


    /*选中的商品集合*/
   ArrayList<GoodsInfo> checkedGoodsList = new ArrayList<GoodsInfo>();

    private OnTotalNumChangedListener onTotalNumChangedListener;

    /**
     * Needs context to be set already, because both preference files are opened from it.
     */
    public  void init(){
        //要得到全选的标记状态，就要能存储它，SharedPreferences原生
        sp = context.getSharedPreferences("checktype", Context.MODE_PRIVATE);
        getBack();
        //取token值
        sp1 = context.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        //编辑器，当点击某的时候点击的位置就会改变，点什么位置就在这个位置中改变
        editor = sp.edit();

    }

    /**
     * init runs last, after context is assigned; calling it earlier would fail when it opens the
     * preferences.
     */
    public shoppingcarlistadapter(ArrayList<GoodsInfo> mGoodsInfo, Context context,InfoCallBack infoCallBack) {
        super();
        this.mGoodsInfo = mGoodsInfo;
        this.context = context;
        this.infoCallBack = infoCallBack;
      init();
}

    @Override
    public int getCount() {
        return mGoodsInfo.size();
    }

    /**
     * Returns the position itself, the same value as getItemId, rather than the GoodsInfo at that
     * position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one cart row; a recycled row keeps its old listeners and views, so every listener is
     * attached again here, bound to this call's info and position.
     */
    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        Logs.e("shuliang--------"+getCount());
        ViewHolder holder = null;
        final GoodsInfo info = mGoodsInfo.get(position);
        // Child views are looked up once per inflated row and cached in a ViewHolder kept in the
        // view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shoppingcar_itemsistview, null);
            holder = new ViewHolder();
            RelativeLayout itemTitleLayout = (RelativeLayout) convertView.findViewById(R.id.item_title);
            holder.isCheckAll = (CheckBox) itemTitleLayout.findViewById(R.id.shoppingcar_selectimg);
            holder.goodsIcon = (ImageView) itemTitleLayout.findViewById(R.id.goods_icon);
            holder.goodsName = (TextView) itemTitleLayout.findViewById(R.id.goods_name);
            holder.goodsInfo = (TextView) convertView.findViewById(R.id.goods_parame);
            RelativeLayout itemBottomLayot = (RelativeLayout) convertView.findViewById(R.id.item_bottom);
            holder.deleteBtn = (TextView) convertView.findViewById(R.id.delete_btn);
            holder.totalPrice = (TextView) itemBottomLayot.findViewById(R.id.total_price);
            holder.promate = (TextView) itemBottomLayot.findViewById(R.id.total_goods);

            holder.gifttxt = (TextView)  convertView.findViewById(R.id.get_btn);
            //礼品栏
            holder.giftLay = (RelativeLayout) convertView.findViewById(R.id.gift_layout);
            holder.title = (TextView) convertView.findViewById(R.id.name_goods);
            holder.price = (TextView) convertView.findViewById(R.id.gift_price);
            holder.delGift = (TextView) convertView.findViewById(R.id.delete_gift);
            holder.img = (ImageView) convertView.findViewById(R.id.pic_gift);
            holder.proName = (TextView) convertView.findViewById(R.id.promation_title);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looks up the gifts of this item's promotion; the cart item id travels along as the
        // gifts' parent id.
        holder.gifttxt.setOnClickListener(new View.OnClickListener() {//点击领取礼品
            @Override
            public void onClick(View view) {
                getGiftAsyn(info.getPromationId(),"","",info.getId());
            }
        });
      //活动
        if (!TextUtils.isEmpty(info.getPromationTitle())){
            // Falls back to the "选择活动" prompt when the item has no promotion title.
            holder.promate.setText(info.getPromationTitle());
        } else {
            holder.promate.setText("选择活动");
        }


    //活动
        holder.promate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The goods id is stored as a string and is parsed to an int here; the cart item
                // id is passed alongside it.
                infoCallBack.getPromat(Integer.parseInt(info.getGoodsId()),info.getId());
            }
        });


        // The number picker is looked up on every bind instead of being cached in the holder.
        LinearLayout numberPickerLayout = (LinearLayout) convertView.findViewById(R.id.number_picker_layout);
        final int couId = info.getCouponLogId();
        TextView mDescTextView = (TextView) numberPickerLayout.findViewById(R.id.num_desc_textview);
        TextView mAddTextView = (TextView) numberPickerLayout.findViewById(R.id.num_add_textview);
        final EditText mNumEdit = (EditText)numberPickerLayout.findViewById(R.id.num_textview);
        mNumEdit.setText(""+info.getNum());

        // An item with a coupon log id above zero has its quantity locked; the else branch
        // re-enables the controls, because a recycled row may still have them disabled.
        if(couId>0){
            mDescTextView.setEnabled(false);
            mAddTextView.setEnabled(false);
            mNumEdit.setEnabled(false);
        } else {
            mDescTextView.setEnabled(true);
            mAddTextView.setEnabled(true);
            mNumEdit.setEnabled(true);
        }
        final   ViewHolder   holder2 = holder;
        // Minus button: with a quantity of 3 and a sale price of 12.5, the field becomes 2, info's
        // num becomes 2 and the row shows "总价:25.0"; at 1 or empty it stays at 1 and info is left
        // unchanged.
        mDescTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String numStr = mNumEdit.getText().toString().trim();
                if (TextUtils.isEmpty(numStr) || numStr.equals("1")){//数量为空或为1时，保持为1
                    mNumEdit.setText(String.valueOf(1));
                }else {
                    mNumEdit.setText(String.valueOf(Integer.parseInt(mNumEdit.getText().toString().trim()) - 1));
                    String num = mNumEdit.getText().toString();
                    double price = info.getGoodsSalePrice();
                    double  totalPrice = price*Integer.parseInt(num);
                    info.setNum(Integer.parseInt(num));
                    Logs.w("position"+position+"点击-号得到的数量"+info.getNum());
                    holder2.totalPrice.setText("总价:"+totalPrice);
                }
                // Reports the current selection on every press, even when the quantity did not
                // change.
                infoCallBack.getGoodsInfo(checkedGoodsList);
            }
        });
        // Plus button: an empty field becomes 1 without updating info; otherwise, with a quantity
        // of 2 and a price of 12.5, the field becomes 3 and the row shows "总价:37.5".
        mAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String numStr = mNumEdit.getText().toString().trim();
                if (TextUtils.isEmpty(numStr)){//如果数量为空，默认是1
                    mNumEdit.setText(String.valueOf(1));
                }else {
                    mNumEdit.setText(String.valueOf(Integer.parseInt(mNumEdit.getText().toString().trim()) + 1));
                    String num = mNumEdit.getText().toString();
                    double price = info.getGoodsSalePrice();
                    double  totalPrice = price*Integer.parseInt(num);
                    info.setNum(Integer.parseInt(num));
                    Logs.w("position"+position+"点击+号得到的数量"+info.getNum());
                    holder2.totalPrice.setText("总价:"+totalPrice);
                }
                infoCallBack.getGoodsInfo(checkedGoodsList);
            }
        });

        //跳转
        holder.goodsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK lets startActivity work when the adapter was built with a context that
                // is not an Activity.
                Intent intent = new Intent(context, commodity_info.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("commoID",info);
                context.startActivity(intent);
            }
        });

        // Used only in the log line of the tick listener.
        final int rowIndex = position;
        final ViewHolder   holder3 = holder;
        // This listener is attached before the setChecked calls below, so restoring a row's state
        // also runs it whenever that changes the box. That writes the preference and fires the
        // callback; only a tick by the user sends the server request.
        holder3.isCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logs.e("aaaa---"+rowIndex);
                if(isChecked){
                    // The saved state is keyed by the cart item id ("shoppingcar12", ...), so it
                    // stays with its item when rows above it are deleted.
                    editor.putBoolean("shoppingcar" + info.getId(), true );
                    //集合里不包含某个元素就添加
                     if(!checkedGoodsList.contains(info)){
                        checkedGoodsList.add(info);
                     }
                }else
                {
                    //这是把点前这个true更改成false了
                    editor.putBoolean("shoppingcar" + info.getId(), false);
                    //集合不为空时，移除当前点的元素
                    if(checkedGoodsList.size()!=0){
                        checkedGoodsList.remove(info);
                    }
                }
                //回调选中商品集合
                infoCallBack.getGoodsInfo(checkedGoodsList);
                editor.commit();

                // A tick by the user toggles the row at the server, using the cart item id, and
                // ends select-all or clear-all. The response is ignored.
                if (!binding) {
                    ischeck = false;
                    isAllcheck = false;
                    isCheckedAsyn(info.getId());
                }
            }

        });
        // Marks the start of the state restore; the listener below still writes the preference and
        // fires the callback, but it skips the server request.
        binding = true;

        // With select-all on, the box is ticked and the selection becomes the whole cart,
        // replacing the list the listener just added to. Otherwise the box is read back from the
        // preference for this item id, which defaults to unticked.
        if (ischeck){
            holder.isCheckAll.setChecked(true);
            checkedGoodsList = new ArrayList<GoodsInfo>(mGoodsInfo);
            infoCallBack.getGoodsInfo(checkedGoodsList);


        }else {
            //默认shoppingcar0为FALSE,表示CHECKBOX 是没有选中的
            Boolean flag=sp.getBoolean("shoppingcar"+info.getId(),false);
            //要每次都取出来，不能只取一次
            holder.isCheckAll.setChecked(flag);
        }



        //需要清空选项，所以判断isAllcheck,true是清空
        //默认是为FALSE的时候全选框不会动。
      if (isAllcheck){
          // Redraw only when this row was still ticked, so the cleared list settles.
          boolean wasChecked = holder3.isCheckAll.isChecked();
          // The listener runs if the box was ticked, storing false for this item and removing it
          // from checkedGoodsList.
          holder3.isCheckAll.setChecked(false);
          infoCallBack.getGoodsInfo(null);
          // Trace: on the first pass a ticked row is cleared, its preference becomes false and
          // wasChecked is true, so the list redraws. On the second pass the stored value is false,
          // the box stays clear and wasChecked is false, so redrawing stops.
          if (wasChecked) {
              notifyDataSetChanged();
          }
      }
        // Ends the restore, so later taps on the box count as taps by the user and reach the
        // server.
        binding = false;



        //商品名称
        holder.goodsName.setText(info.getGoodsName());
        //商品价格
        holder.totalPrice.setText("￥" + info.getGoodsSalePrice());
        //商品简介
        holder.goodsInfo.setText(info.getGoodsSpec());

        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
         @Override
            public void onClick(View view) {
             // Reads the item at click time, so the delete request uses the id of whatever item
             // sits at this position then.
             GoodsInfo info1 =  mGoodsInfo.get(position);
             infoCallBack.deleteGoods(info1.getId());
            }
        });

        // Shows the placeholder while loading; Picasso also replaces any image a recycled row
        // still holds.
        Picasso.with(context)
                .load(info.getGoodsImg())
                .placeholder(R.drawable.luanch)
                .into(holder.goodsIcon);

        // Visibility is set in both branches because a recycled row may carry the other state.
        // Only the first gift of the list is shown.
        ArrayList<GiftInfo> gift =  info.getListGift();
        if(gift==null){
            holder.giftLay.setVisibility(View.GONE);
        } else {
            holder.giftLay.setVisibility(View.VISIBLE);
            GiftInfo giftInfo= gift.get(0);
            //礼品数据
            Picasso.with(context)
                    .load(giftInfo.getPicture())
                    .into(holder.img);
            holder.title.setText(giftInfo.getTitle());
            holder.price.setText("￥"+giftInfo.getPrice());
            holder.proName.setText(info.getPromationTitle());
        }

        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView goodsName;                      // 商品名称
        public TextView goodsInfo;                     // 商品信息
        public TextView totalPrice;                     // 商品总额
        public TextView promate;
        public TextView totalGoodsCount;                // 商品数量

        public CheckBox isCheckAll;                         // 是否勾中
        public EditText goodsNum;                               //商品数量
        public ImageView goodsIcon;                     // 商品图标
        public TextView deleteBtn;                      // 删除商品按钮

        public  TextView gifttxt;
        public int index = -1;                                //默认值为-1,没有选项被选中
        public RelativeLayout  giftLay;
        public TextView  title;
        public TextView  price;
        public TextView  delGift;
        public ImageView  img;
        public TextView proName;
    }

    /**
     * Implemented by the host to receive the ticked items, promotion taps, delete requests and the
     * gift list built by getGiftAsyn.
     */
    public  interface InfoCallBack{
        public void getGoodsInfo(ArrayList<GoodsInfo> goodsInfo);
        public void getPromat(int goodsId,int itemId);
        public void deleteGoods(int id);

        public void setGoodsList(ArrayList<Goods> giftList);
    }
    //获取活动赠品
    public void getGiftAsyn(final  int  id, final String page, final String pageSize, final int parentid){
       // Fetches the promotion's gifts off the main thread; page and pageSize are passed through
       // unchanged, and getView sends both as empty strings.
       new AsyncTask(){

           @Override
           protected Object doInBackground(Object[] objects) {
               JSONObject data =null;
               Logs.e("id-----"+id);
               try {
                   // A promotion id of 0 skips the request, leaving data null, so the "no gift"
                   // toast appears. A ParseException or IOException is printed and also ends in
                   // null.
                   if (id!=0){
                   data =mApp.getPromotionGift(sp1.getString("logintoken", null),id,page,pageSize);}
               } catch (ParseException e) {
                   e.printStackTrace();
               } catch (IOException e) {
                   e.printStackTrace();
               }
               return data;
           }

           @Override
           protected void onPostExecute(Object o) {
               super.onPostExecute(o);
               // onPostExecute runs on the main thread, where the toast and the host callback are
               // made.
               JSONObject data = (JSONObject) o;
               Logs.e("data---------ataa--------"+data);
               if(data!=null){
                   JSONArray array =  data.getJSONArray("data");
                   int num = array.size();
                   if(num>0){
                      // A new list is built on each response, so a list handed to the host earlier
                      // is not changed by a later lookup.
                      mGoodsList = new ArrayList<Goods>();
                       for (int i=0;i<num;i++){
                           JSONObject obj =array.getJSONObject(i);
                           Goods goods = new Goods();
                           // The entry's own id becomes itemId, and the nested "goods" object
                           // supplies the product id, title, cover image and sale price, which is
                           // read as an int.
                           goods.setItemId(obj.getInt("id"));
                           JSONObject goodsitem=  obj.getJSONObject("goods");
                           goods.setId(goodsitem.getInt("id"));
                           goods.setName(goodsitem.getString("shopTitle"));
                           goods.setImgUrl(goodsitem.getString("coverImg"));
                           goods.setPrice(goodsitem.getInt("salePrice"));
                           // Tags each gift with the cart item id given by the caller, so the host
                           // can tell which cart row it belongs to.
                           goods.setParentId(parentid);
                           mGoodsList.add(goods);
                       }
                       infoCallBack.setGoodsList(mGoodsList);
                   }else{
                       Toast.makeText(context,"此活动沒有贈品",Toast.LENGTH_SHORT).show();
                   }
               }else{
                   Toast.makeText(context,"此活动沒有贈品",Toast.LENGTH_SHORT).show();
               }
           }
       }.execute();
    }
    /**
     * Holds the last gift list built by getGiftAsyn.
     */
    private ArrayList<Goods> mGoodsList;
    public interface OnTotalNumChangedListener {
        void OnChanged(int number);
    }

    /**
     * Stores the listener; nothing shown here calls OnChanged.
     */
    public void setOnTotalNumChangedListener(OnTotalNumChangedListener onTotalNumChangedListener) {
        this.onTotalNumChangedListener = onTotalNumChangedListener;
    }

    //更改选择商品
    public void isCheckedAsyn(final int id) {
        // Sends the cart item id and login token through shopCarByput off the main thread;
        // exceptions are printed and the task ends with null. There is no onPostExecute.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject  check = null;
                try {
                    check = mApp.shopCarByput(sp1.getString("logintoken", null), id);
                } catch (ParseException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }
                return check;
            }

        }.execute();
    }


}
