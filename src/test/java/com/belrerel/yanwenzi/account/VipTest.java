/*
 * Checks the VIP purchase screens against the stub server. A guest tapping to buy on either screen
 * ends at LoginActivity: directly on OpenVipActivity2, and through a LoginDialog on
 * OpenVipActivity. A signed-in user must bind a valid payment phone before the purchase web page
 * opens. Buying the advanced tier fails payment and leaves the VIP status at 0.
 */
package com.belrerel.yanwenzi.account;

import static com.belrerel.yanwenzi.account.Acct.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.LoginActivity;
import com.belrerel.yanwenzi.business.activity.main.OpenVipActivity;
import com.belrerel.yanwenzi.business.activity.main.OpenVipActivity2;
import com.belrerel.yanwenzi.business.activity.main.WebActivity;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.view.AdvanceVipDialog;
import com.belrerel.yanwenzi.business.view.BindPayPhoneNumberDialog;
import com.belrerel.yanwenzi.business.view.LoginDialog;
import com.belrerel.yanwenzi.common.config.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The VIP screens: a guest is sent to log in, a payment phone is bound, a purchase is not paid. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

	@Before
	public void server() {
		TestSupport.reset();
	}

	@Test
	public void aGuestIsSentToLogIn() {
		OpenVipActivity2 a = Robolectric.buildActivity(OpenVipActivity2.class).setup().get();
		// With no user signed in, the open button goes straight to LoginActivity.
		a.findViewById(R.id.iv_open_vip).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

		OpenVipActivity tiers = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
		tiers.findViewById(R.id.ll_primary_vip).performClick();
		// The tier screen shows a LoginDialog instead, and its confirm leads to LoginActivity.
		Dialog d = dialog();
		assertTrue(d instanceof LoginDialog);
		d.findViewById(R.id.btn_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), next(tiers).getComponent().getClassName());
	}

	@Test
	public void aPaymentPhoneIsCheckedThenBoundAndThePurchasePageOpens() {
		String email = email();
		String id = newUser(email, "pass123");
		login(id, email);
		OpenVipActivity2 a = Robolectric.buildActivity(OpenVipActivity2.class).setup().get();
		a.findViewById(R.id.iv_open_vip).performClick();
		Dialog d = dialog();
		assertTrue(d instanceof BindPayPhoneNumberDialog);
		int mark = mark();
		// A five-digit number fails the local format check with a toast. No bindPayPhone request
		// follows the mark.
		type(d.getWindow().getDecorView(), R.id.et_phone_number, "12345");
		d.findViewById(R.id.btn_confirm).performClick();
		assertEquals("输入的手机号码格式不合法！", toast());
		assertNull(since(mark, "/api/bindPayPhone.do"));

		// A valid eleven-digit number is bound on the server. The screen then finishes and opens
		// WebActivity at OPEN_VIP_URL.
		type(d.getWindow().getDecorView(), R.id.et_phone_number, "13800138000");
		d.findViewById(R.id.btn_confirm).performClick();
		waitFor(a::isFinishing);
		Intent web = next(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ApiConfig.OPEN_VIP_URL, web.getStringExtra("web_loading_url"));
		assertEquals("13800138000", StubServer.find("users", "id", id).get("phone"));
	}

	@Test
	public void aPurchaseGoesToThePaymentStandInAndStaysUnpaid() {
		String email = email();
		login(newUser(email, "pass123"), email);
		OpenVipActivity a = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
		a.findViewById(R.id.ll_advance_vip).performClick();
		// Tapping the advanced tier switches the benefits text as well as opening its dialog.
		assertEquals("高级会员权益", ((TextView) a.findViewById(R.id.tv_member_benefits)).getText().toString());
		Dialog d = dialog();
		assertTrue(d instanceof AdvanceVipDialog);
		d.findViewById(R.id.btn_confirm).performClick();
		// After the payment-failed toast, the dialog is hidden and is still the latest dialog, and
		// the local user stays at VIP status 0.
		waitFor(() -> "支付失败！".equals(toast()));
		assertFalse(d.isShowing());
		assertSame(d, dialog());
		assertEquals(0, UserStatsDao.getInstance().getUser().getVipStatus());
	}
}
