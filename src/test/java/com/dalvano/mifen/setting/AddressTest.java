/*
 * Exercises the shipping-address screens against the test server: the MyAddress list, the
 * newaddress and editaddress forms, and the address picker. Forms are built from the intents the
 * list starts, filled by typing, and given a region through a dialog of three lists. Results are
 * checked both in freshly built list rows and in the server's copy from getMemberAddress. One test
 * makes the server unreachable and checks that forms stay open with failure toasts.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.ShopTest;
import com.dalvano.mifei.user.MemberAdress;
import com.dalvano.mifen.http.APP_url;

import net.sf.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest extends ShopTest {

    /** Picks province, city and district in the region dialog. */
    private void pickRegion(Activity form, int pro, int city, int area) {
        // Clicking the region field opens the dialog, and the picks are made on the latest dialog.
        click(form, R.id.setting_editaddres_quyudialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Province, city and area are picked in that order, each by position, which also serves as
        // the item id. For example, (2, 0, 1) gives the region text that add() asserts.
        for (int[] step : new int[][]{{R.id.quyu_province, pro}, {R.id.quyu_city, city}, {R.id.quyu_area, area}}) {
            ListView list = (ListView) dialog.findViewById(step[0]);
            list.performItemClick(null, step[1], step[1]);
        }
    }

    private void fill(Activity form, String name, String phone, String detail) {
        type(form, R.id.edit_address_name, name);
        type(form, R.id.edit_address_cellphone, phone);
        type(form, R.id.xiangxidizhi, detail);
    }

    private MyAddress openList() throws Exception {
        // The list is opened with the intent the main tab's "收货地址" entry starts.
        return Robolectric.buildActivity(MyAddress.class, openFromMainTab("收货地址")).setup().get();
    }

    private ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.setting_address_list);
    }

    private JSONArray serverAddresses() throws Exception {
        // The token is read from prefs on each call, so the addresses belong to the member now
        // logged in.
        return new APP_url().getMemberAddress(prefs().getString("logintoken", null)).getJSONArray("data");
    }

    /** Adds an address through MyAddress -> newaddress (new addresses start as default; the switch turns that off). */
    private void add(MyAddress my, String name, boolean isDefault) throws Exception {
        click(my, R.id.newaddress);
        // The form is built from the intent MyAddress started, so it gets exactly the extras the
        // list passes.
        newaddress form = Robolectric.buildActivity(newaddress.class, shadowOf(my).getNextStartedActivity()).setup().get();
        fill(form, name, "13900000001", "天府大道1号");
        type(form, R.id.youbian, "200030");
        pickRegion(form, 2, 0, 1);
        assertEquals("四川省 成都市 武侯区", ((TextView) form.findViewById(R.id.address)).getText().toString());
        if (!isDefault) {
            click(form, R.id.switch_btn);
        }
        click(form, R.id.save_address_btn);
        // Waiting for the form to finish is the sign that the save was accepted; failed saves
        // leave it open (see the unreachable-server test).
        waitFor(form::isFinishing);
    }

    @Test
    public void twoAddressesListWithTheSecondAsDefault() throws Exception {
        login("13800000004", "secret1");
        MyAddress my = openList();
        add(my, "张三", false);
        add(my, "李四", true);
        // A new MyAddress built without an intent reloads from the server, so it shows both saved
        // addresses rather than the list kept by the first one.
        MyAddress again = Robolectric.buildActivity(MyAddress.class).setup().get();
        waitFor(() -> list(again).getAdapter() != null && list(again).getAdapter().getCount() == 2);
        View first = list(again).getAdapter().getView(0, null, list(again));
        View second = list(again).getAdapter().getView(1, null, list(again));
        // Only the address saved with the switch left on shows the default marker.
        assertEquals(View.GONE, first.findViewById(R.id.address_default).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.address_default).getVisibility());
        assertEquals("四川省成都市武侯区天府大道1号", ((TextView) second.findViewById(R.id.address_text)).getText().toString());
    }

    /** Adds 张三's address through the list and returns the intent its edit button starts. */
    private Intent editOfAnAddedAddress(MyAddress my) throws Exception {
        add(my, "张三", true);
        MyAddress again = Robolectric.buildActivity(MyAddress.class).setup().get();
        waitFor(() -> list(again).getAdapter() != null && list(again).getAdapter().getCount() == 1);
        list(again).getAdapter().getView(0, null, list(again)).findViewById(R.id.address_edit).performClick();
        // The intent is read from the application's shadow, so it is found whichever context the
        // row's click handler used to start it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void editChangesTheServersCopyAndDeleteRemovesIt() throws Exception {
        login("13800000004", "secret1");
        Intent edit = editOfAnAddedAddress(openList());
        assertEquals("张三", ((MemberAdress) edit.getSerializableExtra("address")).getName());

        editaddress form = Robolectric.buildActivity(editaddress.class, edit).setup().get();
        // The edit form is filled from the passed address, including the zip code typed when
        // adding.
        assertEquals("200030", ((TextView) form.findViewById(R.id.youbian)).getText().toString());
        type(form, R.id.edit_address_name, "王五");
        click(form, R.id.save_address_btn);
        waitFor(() -> serverAddresses().getJSONObject(0).getString("receiver").equals("王五"));
        // Changing only the name leaves the stored zip code as it was.
        assertEquals("200030", serverAddresses().getJSONObject(0).getString("zipCode"));

        // A second form is built from the same intent for the delete, because the first one may
        // already be finishing after its save.
        editaddress again2 = Robolectric.buildActivity(editaddress.class, edit).setup().get();
        click(again2, R.id.delete_adress);
        waitForToast("删除成功");
        waitFor(() -> serverAddresses().isEmpty());
    }

    @Test
    public void formsStayOpenWhenTheServerDoesNotKeepTheChange() throws Exception {
        login("13800000004", "secret1");
        MyAddress my = openList();
        // Both the edit and create intents are taken while the server still answers, because
        // getting them needs a saved address.
        Intent edit = editOfAnAddedAddress(my);
        click(my, R.id.newaddress);
        Intent create = shadowOf(my).getNextStartedActivity();

        serverUnreachable();
        newaddress form = Robolectric.buildActivity(newaddress.class, create).setup().get();
        fill(form, "李四", "13900000001", "天府大道2号");
        pickRegion(form, 2, 0, 1);
        click(form, R.id.save_address_btn);
        waitForToast("保存失败，请重试");
        // On a failed save or delete, each form only toasts and stays open, so the typed input
        // survives a retry.
        assertTrue(!form.isFinishing());
        editaddress change = Robolectric.buildActivity(editaddress.class, edit).setup().get();
        type(change, R.id.edit_address_name, "王五");
        click(change, R.id.save_address_btn);
        waitForToast("保存失败，请重试");
        assertTrue(!change.isFinishing());
        click(change, R.id.delete_adress);
        waitForToast("删除失败，请重试");
        assertTrue(!change.isFinishing());
    }

    @Test
    public void pickerReturnsTheTappedAddress() throws Exception {
        login("13800000004", "secret1");
        add(openList(), "张三", true);
        address picker = Robolectric.buildActivity(address.class).setup().get();
        waitFor(() -> list(picker).getAdapter() != null && list(picker).getAdapter().getCount() == 1);
        // Tapping a row in the picker finishes it with a result instead of starting an activity.
        list(picker).getAdapter().getView(0, null, list(picker)).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("张三", result.getStringExtra(address.KEY_USER));
        assertEquals("13900000001", result.getStringExtra(address.KEY_USER_PHONE));
        // The result carries the whole MemberAdress. Its province code is the one for the region
        // picked in add(), the same code placeOrder sends.
        assertEquals("510000", ((MemberAdress) result.getSerializableExtra(address.MEMBERADDRESS)).getProCode());
    }

    @Test
    public void eachInputCheckGivesItsToastInOrder() throws Exception {
        login("13800000004", "secret1");
        newaddress form = Robolectric.buildActivity(newaddress.class).setup().get();
        // Each save exposes the next failing check: empty phone, no region, no name, no detail,
        // and then the 10-digit phone typed earlier.
        click(form, R.id.save_address_btn);
        assertEquals("手机号不能为空", latestToast());
        type(form, R.id.edit_address_cellphone, "1390000000");
        click(form, R.id.save_address_btn);
        assertEquals("请选择地址", latestToast());
        pickRegion(form, 0, 0, 0);
        click(form, R.id.save_address_btn);
        assertEquals("请填写姓名", latestToast());
        type(form, R.id.edit_address_name, "张三");
        click(form, R.id.save_address_btn);
        assertEquals("请填写详细地址", latestToast());
        type(form, R.id.xiangxidizhi, "建国路1号");
        click(form, R.id.save_address_btn);
        assertEquals("手机号不正确", latestToast());
        // None of the refused saves reached the server.
        assertTrue(serverAddresses().isEmpty());
    }

    @Test
    public void addressesNeedALogin() throws Exception {
        openList();
        waitForToast("您还未登录，请登录后选择收货地址");
    }
}
