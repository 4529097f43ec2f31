/*
 * Posts a funword through WriteActivity and reads it back from the user's works. Sending is
 * refused with a toast, first without text and then without a category. With text, category and
 * tag set, the send closes the screen, and the repository then lists exactly one work, at status
 * 0.
 */
package com.belrerel.yanwenzi.community;

import static com.belrerel.yanwenzi.community.Community.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.Spinner;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.api2.FunwordRepository;
import com.belrerel.yanwenzi.business.activity.funword.WriteActivity;
import com.belrerel.yanwenzi.business.model.FunwordModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Writing a funword: it goes to review and shows among my works with its state. */
@RunWith(RobolectricTestRunner.class)
public class WriteTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	@Test
	public void aNewTextIsSubmittedForReview() {
		String me = login("7501");
		WriteActivity a = Robolectric.buildActivity(WriteActivity.class).setup().get();
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写内容", toast());
		((EditText) a.findViewById(R.id.write_content)).setText("我的第一个段子 (๑•̀ㅂ•́)و✧");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("为段子选个分类吧~", toast());

		((Spinner) a.findViewById(R.id.sp_category)).setSelection(2);
		waitFor(() -> true);
		((EditText) a.findViewById(R.id.ed_tag)).setText("日常");
		a.findViewById(R.id.btn_send).performClick();
		waitFor(a::isFinishing);
		// Fetches page 1 with up to 20 works; only the new one should be there.
		List<FunwordModel> works = FunwordRepository.getInstance().getUserFunwords(me, 20, 1);
		assertEquals(1, works.size());
		assertEquals("我的第一个段子 (๑•̀ㅂ•́)و✧", works.get(0).getContent());
		assertEquals(0, works.get(0).getStatus());
		assertEquals("卖萌", row("funwords", works.get(0).getId()).get("type"));
	}
}
