/*
 * Lets the user review an item identified by the "subid" intent extra, with text, a star rating
 * and up to three pictures chosen through ImageSelector. onActivityResult takes the chosen paths
 * and shows them as thumbnails with Picasso. A background task then downsamples each picture in
 * getimage, applies JPEG quality compression, scales it in reduce and Base64-encodes it into
 * pictureString. The submit button stays disabled until that task finishes. Clicking it passes the
 * id, rating, trimmed text and pictureString to postMark, which posts them with the stored login
 * token and closes the screen only when the reply has a true "status".
 */
package com.dalvano.mifen.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.DensityUtils;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;
import com.dalvano.mifen.http.APP_url;

import io.techery.properratingbar.ProperRatingBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class GoodsCommentActivity extends Activity {


    private APP_url mApp = new APP_url();

    private EditText mCommmetContext;

    private RelativeLayout mCenterLayout;

    private RelativeLayout mTitleLayout;

    private RelativeLayout mBottomLayout;

    private LinearLayout comment_camera_layout;

    /**
     * Taken from the "subid" extra, 0 when the extra is absent, and sent to the server as a
     * decimal string.
     */
    private int id;

    /**
     * Holds the picker's current selection; it is handed to ImageConfig as the preselected list
     * and replaced with each picker result.
     */
    private ArrayList<String> path = new ArrayList<>();

    public static final int REQUEST_CODE = 1000;

    /**
     * 评分的ratingbar
     */
    private ProperRatingBar mMiaoShuRatingBar;

    private SharedPreferences sp;

    /**
     * One Base64 string per decodable picture, written by the background encoder and read by the
     * submit click; it stays null if no pictures were ever picked, and null is then passed to the
     * server call.
     */
    private String[] pictureString;

    private ImageView mCameraImageView;
    private Dialog dialog;

    /**
     * Kept across activity recreation through the saved instance state bundle.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);

        // The token is read from this file under the key "logintoken" on each request.
        sp = getSharedPreferences("token&refreshtoken", Activity.MODE_PRIVATE);

        id = getIntent().getIntExtra("subid", 0);

        // Order matters only loosely: the submit listener set up in initBottomWidget reads the
        // text field and rating bar assigned in initCenterLayout, which works because clicks can
        // only arrive after onCreate returns.
        initTitleWidget();
        initBottomWidget();
        initCenterLayout();
    }

    /**
     * 初始化配置
     */
    private ImageConfig initConfigImage(ArrayList<String> path, int requestCode) {
        // The picker allows at most three pictures, and photos taken with the camera go under
        // "/ImageSelector/Pictures".
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                // PicassoLoader 可用自己用的缓存库
                new PicassoLoader())
                // 状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.blue))
                // 标题的背景颜色
                .titleBgColor(getResources().getColor(R.color.blue))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                // 标题颜色
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启多选
                .mutiSelect()
                // 多选时的最大数量
                .mutiSelectMaxSize(3)
                // 已选择的图片路径
                .pathList(path)
                // 拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")

                .requestCode(requestCode)
                .build();
        if (!imageConfig.getPathList().isEmpty()) {
            GoodsCommentActivity.this.path.clear();
        }

        return imageConfig;
    }

    /**
     * 打开图片选择
     */
    private void startPickerImager(ImageConfig imageConfig) {
        // Before the picker opens, any earlier selection is dropped when the config reports paths;
        // onActivityResult fills the list again from the result.
        if (!imageConfig.getPathList().isEmpty()) {
            GoodsCommentActivity.this.path.clear();
        }

        ImageSelector.open(GoodsCommentActivity.this, imageConfig);   // 开启图片选择器
    }

    /**
     * 初始化底部控件
     */
    private void initBottomWidget() {
        mBottomLayout = (RelativeLayout) findViewById(R.id.comment_bottom);

        mBottomLayout.findViewById(R.id.commit_commment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = mCommmetContext.getText().toString().trim();
                int rating = mMiaoShuRatingBar.getRating();

                // The trimmed text needs at least 6 characters, so "abcde" is rejected with a
                // toast while "abcdef" is sent.
                if (comment.length() > 5) {
                    // The dialog is kept in a field so postMark's onPostExecute can dismiss it.
                    dialog = ProgressUtil.showProgress(GoodsCommentActivity.this);
                    Logs.e("pictureString------" + pictureString);
                    postMark(id + "", rating, comment, pictureString);
                } else {
                    Toast.makeText(GoodsCommentActivity.this, "评论必须大于5个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * 提交评论
     */
    public void postMark(final String subId,
                         final int markone,
                         final String contnent,
                         final String[] image) {
        // A ParseException or IOException is printed and leaves the result null, which
        // onPostExecute reports as a failed submission.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject mark = null;
                try {
                    mark = mApp.commentByPost(sp.getString("logintoken", null),
                            subId, markone + "", contnent, image);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return mark;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject data = (JSONObject) o;
                dialog.dismiss();

                // Success requires both a non-null reply and a true "status"; otherwise the screen
                // stays open for another try.
                if (data != null && data.getBoolean("status")) {
                    Toast.makeText(GoodsCommentActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                    GoodsCommentActivity.this.finish();
                } else {
                    Toast.makeText(GoodsCommentActivity.this, "提交服务器失败", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

    /**
     * 初始化中心布局
     */
    private void initCenterLayout() {
        mCenterLayout = (RelativeLayout) findViewById(R.id.publish_comment);

        mCommmetContext = (EditText) mCenterLayout.findViewById(R.id.comment_edit);
        initLoadPicture();
        initRatingBar();
    }

    /**
     * 初始化评分控件
     */
    private void initRatingBar() {
        LinearLayout miaoRatingBar = (LinearLayout) mCenterLayout.findViewById(R.id.comment_seekbar);
        mMiaoShuRatingBar = (ProperRatingBar) miaoRatingBar.findViewById(R.id.seekbar_miaoshu);

    }

    /**
     * 上传图片
     */
    private void initLoadPicture() {
        comment_camera_layout = (LinearLayout) mCenterLayout.findViewById(R.id.comment_camera);

        mCameraImageView = (ImageView) findViewById(R.id.pulish_comment_picture);

        // The config is built once here from the current path list and reused on every click of
        // the camera image.
        final ImageConfig imageConfig = initConfigImage(path, REQUEST_CODE);

        mCameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsCommentActivity.this.startPickerImager(imageConfig);
            }
        });

    }


    /**
     * 初始化头部控件
     */
    private void initTitleWidget() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.comment_title_layout);

        mTitleLayout.findViewById(R.id.commment_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsCommentActivity.this.finish();
            }
        });


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value is used only when filePath is still empty at restore time.
        if (TextUtils.isEmpty(filePath)) {
            filePath = savedInstanceState.getString("filePath");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the picker started with REQUEST_CODE is handled; cancelled
        // or empty results leave the current selection and thumbnails as they are.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {

            // 获取选择的图片路径
            List<String> pathList = data.getStringArrayListExtra("select_result");
            GoodsCommentActivity.this.path.clear();
            GoodsCommentActivity.this.path.addAll(pathList);
            int pathListSize = pathList.size();

            List<ImageView> imageViewList = new ArrayList<ImageView>();
            // Old thumbnails are removed and one 50dp square ImageView with 10px margins is added
            // per path, so the view list matches pathList by index for the Picasso loop below.
            if (pathListSize > 0 && pathList != null) {
                comment_camera_layout.removeAllViews();
                for (int i = 0; i < pathListSize; i++) {
                    ImageView imageView = new ImageView(GoodsCommentActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            DensityUtils.dp2px(GoodsCommentActivity.this, 50),
                            DensityUtils.dp2px(GoodsCommentActivity.this, 50));
                    lp.setMargins(10, 10, 10, 10);
                    imageView.setLayoutParams(lp);
                    comment_camera_layout.addView(imageView, i);
                    imageViewList.add(imageView);
                }

            }

            // Each file is loaded by Picasso into the ImageView at the same index, resized to
            // 720x720 for display.
            List<File> fileList = getFileList(pathList);
            for (int i = 0, size = fileList.size(); i < size; i++) {
                Picasso.with(GoodsCommentActivity.this).load(fileList.get(i))
                        .resize(720, 720).into(imageViewList.get(i));
            }

            // Decoding, scaling and Base64 encoding run off the main thread; submitting waits
            // until they are done.
            final List<File> files = fileList;
            final View commit = mBottomLayout.findViewById(R.id.commit_commment);
            commit.setEnabled(false);
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    List<Bitmap> bitmap = getBitmapList(files);
                    sendImageToServer(bitmap);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Re-enabling only here ensures that a submit click sees the pictureString
                    // built from this selection.
                    commit.setEnabled(true);
                }
            }.execute();
        }

    }

    /**
     * 解析fullPathFile的List,变成Bitmap的集合
     */
    private List<Bitmap> getBitmapList(List<File> fileList) {
        List<Bitmap> bitmapList = new ArrayList<>();

        // An empty file list yields an empty bitmap list, and sendImageToServer then stores an
        // empty array.
        if (fileList.size() <= 0 || fileList == null) {
            return bitmapList;
        }

        Bitmap bitmap = null;
        Bitmap rBitmap = null;
        int count = fileList.size();
        for (int i = 0; i < count; i++) {
            // Files that cannot be decoded are skipped, so the result can be shorter than the
            // selection, though it keeps the selection's order.
            bitmap = getimage(fileList.get(i).getAbsolutePath());
            if (bitmap == null) {
                continue;
            }
            // With isAdjust false, each axis is scaled separately: a 750x500 bitmap gives scaleX
            // 0.96 and scaleY 1.44 and comes out 720x720.
            rBitmap = reduce(bitmap, 720, 720, false);
            if (rBitmap != null) {
                bitmapList.add(rBitmap);
                bitmap = null;
                rBitmap = null;
            }
        }
        return bitmapList;
    }


    /**
     * 压缩图片
     */
    private Bitmap getimage(String srcPath) {
        // The first decode reads only the size. The second decodes pixels with inSampleSize, which
        // the decoder rounds down to a power of two. Example: 3000x2000 gives be = 3000 / 480 = 6,
        // decoded as 4, so 750x500. Portrait 2000x3000 gives be = 3000 / 800 = 3, decoded as 2.
        // Square images take the width branch.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Pictures no larger than 480 wide and 800 high keep be = 1 and are decoded at full size;
        // for example, 480x800 is not subsampled.
        if (w >= h && w > ww) {// 如果宽度大（或正方形）的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // 无法解码的文件返回 null，由调用处跳过
        return bitmap == null ? null : compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    /**
     * Re-encodes as JPEG, lowering quality by 10 per pass, until the integer KB size is at most
     * 100 (up to 103423 bytes) or quality 0 has been tried. The first pass inside the loop repeats
     * quality 100. The JPEG is then decoded back, so the returned Bitmap has the same pixel size
     * and only the quality loss carries over.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 压缩图片，长&宽
     *
     * @param isAdjust   是否去调整宽&高比例
     */
    public Bitmap reduce(Bitmap b, int destWidth, int destHeight, boolean isAdjust) {
        // Bitmaps strictly smaller than the target on both axes are returned unchanged; for
        // example, 700x719 passes through, while 720x500 is scaled.
        if (b.getWidth() < destWidth && b.getHeight() < destHeight) {
            return b;
        }
        // 缩放图片的尺寸
        float scaleX = new BigDecimal(destWidth).divide(new BigDecimal(b.getWidth()), 4, BigDecimal.ROUND_DOWN).floatValue();
        float scaleY = new BigDecimal(destHeight).divide(new BigDecimal(b.getHeight()), 4, BigDecimal.ROUND_DOWN).floatValue();
        // With isAdjust true, the smaller of the two factors is used for both axes, which
        // preserves the aspect ratio; for example, 1000x2000 gets 0.36 on both axes.
        if (isAdjust) {
            // 宽高统一使用较小的缩放比例
            if (!(scaleX < scaleY)) {
                scaleX = scaleY;
            }
            scaleY = scaleX;
        }
        // 产生缩放后的Bitmap对象
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // The filter flag set to true makes Android apply bilinear filtering while scaling.
        Bitmap resizeBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        return resizeBitmap;
    }

    /**
     * Builds one File per path in the same order without checking that the file exists; a missing
     * file then fails at decode time and is skipped.
     */
    private List<File> getFileList(List<String> pathList) {

        List<File> fileList = new ArrayList<>();
        fileList.clear();
        for (String path : pathList) {
            File file = new File(path);
            fileList.add(file);
        }

        return fileList;

    }

    /**
     * 将选择的图片转换成网络格式，以便上传至服务端
     */
    private void sendImageToServer(List<Bitmap> bitmap) {


        if (bitmap != null) {
            // The array is replaced rather than merged, so only the latest selection is uploaded.
            pictureString = new String[bitmap.size()];

            for (int i = 0; i < bitmap.size(); i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 85 for this format.
                bitmap.get(i).compress(Bitmap.CompressFormat.PNG, 85, baos);
                // Base64.DEFAULT inserts a line break every 76 output characters, so each string
                // contains newlines.
                byte[] encoded = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                pictureString[i] = new String(encoded);
            }

        }
    }


}
