/*
 * Binds after-sale progress records to list rows and handles each row's action button. Every row
 * shows the service number, goods name, status and application time. Rows with status "审核通过" open
 * LogisticInfoInputActivity directly. Other rows open a dialog with three entries: a cancel entry,
 * confirmed through CustomDialog and then reported to the owner's callback by record id; an entry
 * that opens CommentServiceActivity; and a logistics entry. The dialog field is shared between
 * showDialog and dialogCancal, so confirming a cancellation can also close the progress dialog.
 */
package com.dalvano.mifen.order.AfterSaleService.shouhou;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.utils.CustomDialog;

import java.util.ArrayList;

public class QueryProgressAdapter extends BaseAdapter{
	private ArrayList<QueryProgressModel> list;
	private Context context;
	/**
	 * Holds the progress dialog opened last; each showDialog call replaces it, and dialogCancal
	 * dismisses it after a confirmed cancel.
	 */
	private Dialog dialog;
	private  CustomServiceCallBack callBack;
	/**
	 * Contract for the owner of the adapter; getcancalId receives the id of a record whose
	 * cancellation the user has confirmed.
	 */
	public interface CustomServiceCallBack {
       public void getcancalId(int id);
       public void getOverId(int id);
    }
	
	public QueryProgressAdapter(Context context,CustomServiceCallBack callBack) {
		super();
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * Keeps the given list itself and redraws the list; getCount and getItem read from it, so it
	 * must be set before the list is shown.
	 */
	public void setData(ArrayList<QueryProgressModel> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		
		// Fetched once per bind so both click listeners below capture the model of this row.
		final QueryProgressModel queryProgressModel = (QueryProgressModel) getItem(position);
		ViewHolder viewHolder = null;
		// A reused row keeps its ViewHolder in the tag, so the findViewById lookups run only when
		// a row view is first inflated.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_query_progress, null,false);
			viewHolder.fuwudanhao = (TextView) convertView.findViewById(R.id.fuwudanhao);
			viewHolder.goods_name_query = (TextView) convertView.findViewById(R.id.goods_name_query);
			viewHolder.zhuangtai = (TextView) convertView.findViewById(R.id.zhuangtai);
			viewHolder.shenqingshjian = (TextView) convertView.findViewById(R.id.shenqingshjian);
			viewHolder.yijiejue = (Button) convertView.findViewById(R.id.is_deal_it_btn);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A row whose status is "审核通过" gets the "填写物流" label, every other row the layout's label,
		// also when the row is reused. The label must be set before the check below, which picks the
		// listener from it.
		if(queryProgressModel.getZhuangtai().equals("审核通过")){
			viewHolder.yijiejue.setText("填写物流");
		}else{
			viewHolder.yijiejue.setText("处理进度");
		}
		//按钮的点击事件 
		if(viewHolder.yijiejue.getText().toString().equals("填写物流")){
			viewHolder.yijiejue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,LogisticInfoInputActivity.class);
					// The new-task flag lets startActivity work when the stored context is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The whole record travels as a Serializable extra under "model", which is why
					// QueryProgressModel implements Serializable.
					intent.putExtra("model", queryProgressModel);
					context.startActivity(intent);
				}
			});
		}else{
			viewHolder.yijiejue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks the item up again at click time from the current list, so after
					// setData swaps lists the click acts on the new item at this position.
					QueryProgressModel clickedModel= (QueryProgressModel) getItem(position);
					showDialog(clickedModel);
				}
			});
		}
		viewHolder.fuwudanhao.setText("服务单号："+queryProgressModel.getFuwudanhao());
		viewHolder.goods_name_query.setText(queryProgressModel.getGoodsNameQuery());
		viewHolder.zhuangtai.setText("状态："+queryProgressModel.getZhuangtai());
		// Every "T" in the time string becomes a space, so a value such as "10T12:00" shows as "10
		// 12:00".
		viewHolder.shenqingshjian.setText("申请时间："+queryProgressModel.getShenqingshjian().replace("T", " "));
		
		
		return convertView;
	}
	
	class ViewHolder{
		TextView fuwudanhao;
		TextView goods_name_query;
		TextView zhuangtai;
		TextView shenqingshjian;
		Button yijiejue;
	}

	 /**
		 * 显示弹出框
		 */
		 private void showDialog(final QueryProgressModel queryPM) {
			  // A new Dialog is built on every click, with its own listeners bound to the clicked
			  // record.
			  dialog = new Dialog(context);
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		     View dialogv = LayoutInflater.from(context).inflate(R.layout.dialog_isnot_deal, null, false);
		     
		     View cancal = dialogv.findViewById(R.id.cancel_btn);
		     cancal.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		     View quxiao= dialogv.findViewById(R.id.quxiao);
		     //取消按钮的点击事件
		     quxiao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // Only opens the confirmation; the progress dialog stays open until the user
                    // confirms.
                    dialogCancal(queryPM.getId());
				}
			});
		        View isyijingjiejue = dialogv.findViewById(R.id.yijingjiejue);
		        isyijingjiejue.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,CommentServiceActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("model", queryPM);
						context.startActivity(intent);
				      
					}
				});
				
		        TextView txt = (TextView) dialogv.findViewById(R.id.tianxiewuliu);
		        String returnNo = queryPM.getReturnNo();
		        // When returnNo is "0702" the logistics entry is hidden; its listener is still set
		        // below but a GONE view takes no clicks.
		        if (returnNo.equals("0702")){
                    txt.setVisibility(View.GONE);
                }
		        
		        //填写物流按钮的点击事件
		        txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,LogisticInfoInputActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("model", queryPM);
						context.startActivity(intent);
					}
				});
		 
		      dialog.setContentView(dialogv);
		      dialog.show();
	}


	/**
	 * A confirm calls the callback with the id, then closes both the confirmation and the progress
	 * dialog held in the dialog field. A decline closes only the confirmation and leaves the
	 * progress dialog open.
	 */
	protected void dialogCancal(final int id) {

	       final CustomDialog confirmDialog = new CustomDialog(context);
           confirmDialog.setMessageText("确认删除吗？");
           confirmDialog.show();
           confirmDialog.setOnPositiveListener(new OnClickListener() {

               @Override
               public void onClick(View v) {
                   //删除操作
                   callBack.getcancalId(id);
                   confirmDialog.dismiss();
                   dialog.dismiss();
               }
           });
           confirmDialog.setOnNegativeListener(new OnClickListener() {

               @Override
               public void onClick(View v) {
                   confirmDialog.dismiss();
               }
           });
    }


}
