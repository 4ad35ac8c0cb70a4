package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import cn.dranoren.app.tnwy.adapter.ForumAdapter;
import cn.dranoren.app.tnwy.bean.ForumBean;
import cn.dranoren.app.tnwy.bean.ForumDetailBean;
import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.http.RequestListener;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.property.ForumDetailActivity;
import cn.dranoren.app.tnwy.property.PhotoAlbumActivity;
import cn.dranoren.app.tnwy.property.PublishForumActivity;
import cn.dranoren.app.tnwy.util.DisplayUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forum jobs of the Property tab: browse the three pages, read and comment, publish with photos, delete. */
public class ForumJobsTest extends AppTestBase {
	/**
	 * The phone of the second seed user, whose community topics and comments the browse and read
	 * tests depend on.
	 */
	private static final String FANG = "13700000000";

	/** The home page after logging in, on the Property tab. */
	private static ActivityController<HomePageActivity> propertyTab(String phone) throws Exception {
		// setup() runs create, start and resume. The controller is returned so that a test can
		// pause and resume the home page later.
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, login(phone, PASSWORD)).setup();
		click(home.get(), R.id.tab2_layout);
		return home;
	}

	private static ViewPager pager(Activity home) {
		return (ViewPager) home.findViewById(R.id.vp_property);
	}

	private static PullToRefreshListView listOf(Activity home, int page) {
		// Relies on getItem returning the fragment already attached to the pager, since the
		// fragment's view is read.
		Fragment f = ((FragmentPagerAdapter) pager(home).getAdapter()).getItem(page);
		return (PullToRefreshListView) f.getView().findViewById(R.id.lv_remind);
	}

	private static List<ForumBean.ListEntity> rows(PullToRefreshListView lv) {
		// The header row makes the list's adapter a HeaderViewListAdapter, so it is unwrapped to
		// reach the ForumAdapter.
		ForumAdapter a = (ForumAdapter) ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<ForumBean.ListEntity> out = new ArrayList<ForumBean.ListEntity>();
		for (int i = 0; i < a.getCount(); i++)
			out.add((ForumBean.ListEntity) a.getItem(i));
		return out;
	}

	private static List<String> titles(PullToRefreshListView lv) {
		List<String> out = new ArrayList<String>();
		for (ForumBean.ListEntity e : rows(lv))
			out.add(e.getTitle());
		return out;
	}

	private static void waitRows(final PullToRefreshListView lv) throws Exception {
		waitFor("forum rows", new Callable<Boolean>() {
			public Boolean call() {
				return !rows(lv).isEmpty();
			}
		});
	}

	/** Posts topics for the logged-in user through the app's own request, as the publish screen sends it. */
	private static void postTopics(Activity a, String prefix, int n) throws Exception {
		// A one-element array so the anonymous listener can count finished requests.
		final int[] done = new int[1];
		RequestListener l = new RequestListener() {
			public void result(String result, boolean success, int request) {
				// Fails the test from inside the callback when a post is refused, with the
				// server's reply as the message.
				assertTrue(result, success);
				done[0]++;
			}

			public void conflict() {
			}
		};
		for (int i = 0; i < n; i++)
			RequestMethod.adddiscuss(a, l, user().getUserInfo().getUid(), user().getUserInfo().getUsertoken(), prefix + i, "内容" + i, "",
					user().getUserInfo().getCommunity());
		final int want = n;
		// The requests are asynchronous, so the test waits until all n callbacks have arrived.
		waitFor("posted topics", new Callable<Boolean>() {
			public Boolean call() {
				return done[0] == want;
			}
		});
	}

	private static int indexOf(PullToRefreshListView lv, String title) {
		int i = titles(lv).indexOf(title);
		// On failure the message lists every title on the page.
		assertTrue(title + " in " + titles(lv), i >= 0);
		return i;
	}

	/** Taps a row (the list's header row comes first) and opens the detail screen it starts. */
	private static ForumDetailActivity open(Activity home, PullToRefreshListView lv, int row, ShadowActivity.IntentForResult[] started) {
		// Position row + 1 skips the header row, while the row index itself is passed as the id.
		lv.getRefreshableView().performItemClick(null, row + 1, row);
		// The started intent is kept so that the detail screen's result can be delivered back to
		// the home page later.
		started[0] = shadowOf(home).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ForumDetailActivity.class, started[0].intent).setup().get();
	}

	private static List<ForumDetailBean.CommentEntity> comments(Activity detail) {
		ListView lv = (ListView) detail.findViewById(R.id.lv_comment);
		List<ForumDetailBean.CommentEntity> out = new ArrayList<ForumDetailBean.CommentEntity>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add((ForumDetailBean.CommentEntity) lv.getAdapter().getItem(i));
		return out;
	}

	/** Where the tab indicator's slide ends (x). */
	private static float lineEnd(Activity home) {
		// Samples the indicator's animation at its full duration, starting from time 0, and reads
		// the X translation of the resulting matrix. It throws if no animation is set.
		Animation a = home.findViewById(R.id.iv_line).getAnimation();
		a.initialize(1, 1, 1, 1);
		Transformation t = new Transformation();
		a.setStartTime(0);
		a.getTransformation(a.getDuration(), t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(s);
		return b.toString();
	}

	/** Taps the grid's add tile and one entry of the photo dialog; returns what that entry started for result. */
	private static ShadowActivity.IntentForResult addPhoto(Activity publish, int entry) {
		GridView grid = (GridView) publish.findViewById(R.id.photo_gridview);
		// The add tile is the last item of the grid.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		// Idles the main looper so that the photo dialog is showing before its entry is clicked.
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return shadowOf(publish).getNextStartedActivityForResult();
	}

	@Test
	public void browseAllMineJoinedWithPaging() throws Exception {
		HomePageActivity home = propertyTab(FANG).get();
		// Eleven new topics are newer than the seed, so the first page of 10 consists only of
		// them.
		postTopics(home, "分页话题", 11);
		PullToRefreshListView all = listOf(home, 0);
		waitRows(all);
		// pull down: the first 10 of the community, newest first
		pull(all.getRefreshableView(), true);
		assertEquals(10, rows(all).size());
		assertTrue(titles(all).get(0).startsWith("分页话题"));
		// pull up until a page adds nothing: every topic of my community once, none of another
		int before;
		do {
			before = rows(all).size();
			pull(all.getRefreshableView(), false);
		} while (rows(all).size() > before);
		List<String> t = titles(all);
		assertEquals(t.size(), new HashSet<String>(t).size());
		assertTrue(t.contains("周末有一起带娃去公园的吗") && t.contains("小区东门路灯坏了") && t.contains("分页话题0"));
		assertFalse(t.contains("车库积水"));

		// the tab moves the pager; page 1 holds only my topics
		tick(home, R.id.rb_repair);
		assertEquals(1, pager(home).getCurrentItem());
		PullToRefreshListView mine = listOf(home, 1);
		pull(mine.getRefreshableView(), true);
		for (ForumBean.ListEntity e : rows(mine))
			assertEquals("王芳", e.getUsername());
		// This user has just posted 11 topics, so page 1 of my topics is full at 10.
		assertEquals(10, rows(mine).size());

		// The indicator is a third of the screen wide: tab 1 ends its slide at one third and tab 2
		// at two thirds, within 1 px.
		int third = DisplayUtil.getDisplayMetrics(home).widthPixels / 3;
		assertEquals(third, lineEnd(home), 1);
		// swiping the pager checks the tab and slides the line under it; page 2 = topics I commented on
		pager(home).setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) home.findViewById(R.id.rb_participate)).isChecked());
		assertEquals(2 * third, lineEnd(home), 1);
		PullToRefreshListView joined = listOf(home, 2);
		waitRows(joined);
		assertTrue(titles(joined).containsAll(Arrays.asList("周末有一起带娃去公园的吗", "小区东门路灯坏了")));
		assertFalse(titles(joined).contains("推荐一家靠谱的家电维修"));
		pager(home).setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) home.findViewById(R.id.rb_payment)).isChecked());
		assertEquals(0, lineEnd(home), 1);
		// page 0 was two away, so its list is built anew: from the first page again
		PullToRefreshListView again = listOf(home, 0);
		waitRows(again);
		// The rebuilt list must match the first 10 titles collected before.
		assertEquals(t.subList(0, 10), titles(again));
	}

	@Test
	public void readTopicAndComment() throws Exception {
		HomePageActivity home = propertyTab(FANG).get();
		pager(home).setCurrentItem(2);
		PullToRefreshListView joined = listOf(home, 2);
		waitRows(joined);
		int row = indexOf(joined, "周末有一起带娃去公园的吗");
		// The comment count is a string; it is parsed so the test can check the increment later.
		int count = Integer.parseInt(rows(joined).get(row).getComments());
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		final ForumDetailActivity detail = open(home, joined, row, started);
		assertEquals("王芳", text(detail, R.id.tv_name));
		assertFalse(text(detail, R.id.tv_time).isEmpty());
		waitFor("the topic's text, picture and comments", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the topic's single picture and at least its two seeded comments are
				// shown.
				return ((LinearLayout) detail.findViewById(R.id.ll_photo)).getChildCount() == 1 && comments(detail).size() >= 2;
			}
		});
		assertEquals("周六上午想带孩子去湖滨公园，有一起的邻居吗？", text(detail, R.id.tv_content));
		assertEquals("好的，九点见！", comments(detail).get(1).getContent());

		// Three characters plus 197 makes exactly 200, the largest reply accepted
		// (titleLengthAndTheCaps shows 201 refused).
		final String reply = "一起去" + repeat("好", 197);
		type(detail, R.id.et_reply, reply);
		final int n = comments(detail).size();
		tick(detail, R.id.tv_reply);
		waitFor("the comment shown", new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail).size() == n + 1;
			}
		});
		assertEquals(reply, comments(detail).get(n).getContent());
		assertEquals("王芳", comments(detail).get(n).getUsername());
		// The input is cleared once the comment has been sent.
		assertEquals("", text(detail, R.id.et_reply));

		// back on the list, the row's count follows
		detail.finish();
		// Delivers the detail screen's result code and intent to the home page as if it had
		// returned, which is how the row's count gets updated.
		shadowOf(home).receiveResult(started[0].intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(String.valueOf(count + 1), rows(joined).get(row).getComments());
		// the server keeps it: opening the topic again lists it
		final ForumDetailActivity again = open(home, joined, row, started);
		waitFor("the stored comment", new Callable<Boolean>() {
			public Boolean call() {
				return comments(again).size() == n + 1 && reply.equals(comments(again).get(n).getContent());
			}
		});
	}

	@Test
	public void publishWithPhotosShowsFirstOnMyTopics() throws Exception {
		ActivityController<HomePageActivity> c = propertyTab(PHONE);
		HomePageActivity home = c.get();
		PullToRefreshListView mine = listOf(home, 1);
		waitRows(mine);
		// the title bar's button opens the publish screen
		home.findViewById(R.id.ll_title_right).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PublishForumActivity.class.getName(), next.getComponent().getClassName());
		// Pausing and stopping the home page here lets the later restart and resume act as a real
		// return from the publish screen.
		c.pause().stop();
		PublishForumActivity publish = Robolectric.buildActivity(PublishForumActivity.class, next).setup().get();
		type(publish, R.id.et_title, "修路灯");
		type(publish, R.id.et_content, "东门路灯请尽快修好");

		// three photos from the album, the fourth from the camera
		ShadowActivity.IntentForResult album = addPhoto(publish, R.id.tv_picPhoto);
		assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// The album is opened with request code 1; the camera uses 18.
		assertEquals(1, album.requestCode);
		ArrayList<String> picked = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			picked.add(picture(new File(publish.getCacheDir(), "album" + i + ".png"), 0x3366cc + i).getAbsolutePath());
		shadowOf(publish).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", picked));
		// the device's media scanner, which the platform asks about file:// camera targets
		media();
		ShadowActivity.IntentForResult camera = addPhoto(publish, R.id.tv_takePhoto);
		assertEquals(18, camera.requestCode);
		// The camera target comes from EXTRA_OUTPUT. The test writes the file there itself, then
		// returns RESULT_OK with no data, as a camera does.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()), 0xcc6633);
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// four photos, and the add tile is gone
		assertEquals(4, ((GridView) publish.findViewById(R.id.photo_gridview)).getAdapter().getCount());

		tick(publish, R.id.btn_publish);
		waitForToast("发布成功");
		assertTrue(publish.isFinishing());

		// back on the tab: the sticky event puts the new topic first on "my topics", once
		c.restart().resume();
		ShadowLooper.idleMainLooper();
		ForumBean.ListEntity top = rows(mine).get(0);
		assertEquals("修路灯", top.getTitle());
		assertEquals("张伟", top.getUsername());
		// A second pause and resume must not add the topic again, so it appears exactly once.
		c.pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(1, Collections.frequency(titles(mine), "修路灯"));

		// opened, it shows the four photos as served by the stand-in
		final ForumDetailActivity detail = open(home, mine, 0, new ShadowActivity.IntentForResult[1]);
		waitFor("four photos", new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) detail.findViewById(R.id.ll_photo)).getChildCount() == 4;
			}
		});
		assertEquals("东门路灯请尽快修好", text(detail, R.id.tv_content));
	}

	@Test
	public void deleteMyTopicByLongPress() throws Exception {
		HomePageActivity home = propertyTab(PHONE).get();
		postTopics(home, "待删除", 1);
		tick(home, R.id.rb_repair);
		PullToRefreshListView mine = listOf(home, 1);
		pull(mine.getRefreshableView(), true);
		int row = indexOf(mine, "待删除0");
		ListView lv = mine.getRefreshableView();
		// The long-click listener is called directly at position row + 1, past the header.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row + 1, row);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确认删除?", ((TextView) ask.findViewById(R.id.tv_dialog_message)).getText().toString());
		ask.findViewById(R.id.btn_dialog_ok).performClick();
		waitForToast("删除成功");
		assertFalse(titles(mine).contains("待删除0"));
		// Refreshing from the server proves the deletion was stored, not only removed from the
		// adapter.
		pull(mine.getRefreshableView(), true);
		assertFalse(titles(mine).contains("待删除0"));
	}

	@Test
	public void titleLengthAndTheCaps() throws Exception {
		// title: trimmed, at least 3 characters; then the text is needed
		PublishForumActivity publish = Robolectric.buildActivity(PublishForumActivity.class).setup().get();
		// Each case is title, content and expected toast. " ab " trims to 2 characters, below the
		// minimum of 3, and a single space counts as no content.
		String[][] cases = { { "", "x", "请输入标题" }, { " ab ", "x", "标题长度为3-30字" }, { "abc", " ", "请输入内容" } };
		for (String[] k : cases) {
			type(publish, R.id.et_title, k[0]);
			type(publish, R.id.et_content, k[1]);
			tick(publish, R.id.btn_publish);
			assertEquals(k[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(publish.isFinishing());
		// the text stops at 200 characters while typing
		EditText content = (EditText) publish.findViewById(R.id.et_content);
		content.setText("");
		// Inserts 201 characters one at a time at the cursor. The field stops at 200, and the
		// counter reads 200/200.
		for (int i = 0; i < 201; i++)
			content.getText().insert(content.getSelectionEnd(), "字");
		assertEquals(200, content.length());
		assertEquals("200/200", text(publish, R.id.tv_length));

		// a comment is refused past 200 characters, and nothing is sent for a blank one
		Intent open = new Intent().putExtra("forumBean", firstJoined());
		final ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, open).setup().get();
		waitFor("comments", new Callable<Boolean>() {
			public Boolean call() {
				return !comments(detail).isEmpty();
			}
		});
		int n = comments(detail).size();
		// Any request would show a new wait dialog, so if the same dialog is still the latest
		// afterwards, nothing was sent.
		Dialog shown = ShadowDialog.getLatestDialog();
		// 201 characters, one past the cap, is refused with a toast.
		type(detail, R.id.et_reply, repeat("长", 201));
		tick(detail, R.id.tv_reply);
		assertEquals("回复内容不能超过200字符", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(detail, R.id.et_reply, "   ");
		tick(detail, R.id.tv_reply);
		// A blank reply gives no toast at all.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertSame("no request, no wait dialog", shown, ShadowDialog.getLatestDialog());
		assertEquals(n, comments(detail).size());
	}

	/** The first topic on 王芳's "joined" page, as the list hands it to the detail screen. */
	private static ForumBean.ListEntity firstJoined() throws Exception {
		HomePageActivity home = propertyTab(FANG).get();
		pager(home).setCurrentItem(2);
		PullToRefreshListView joined = listOf(home, 2);
		waitRows(joined);
		ForumBean.ListEntity e = rows(joined).get(0);
		assertNotNull(e.getDiscuss_id());
		return e;
	}

	/** One picture's upload fails: both stay in the grid; without the broken one the next try uploads afresh, and the post holds just that picture. */
	@Test
	public void failedUploadKeepsPicturesForAnotherTry() throws Exception {
		login(PHONE, PASSWORD);
		final PublishForumActivity publish = Robolectric.buildActivity(PublishForumActivity.class).setup().get();
		type(publish, R.id.et_title, "重发的图");
		type(publish, R.id.et_content, "第一次有张图没传上");
		ShadowActivity.IntentForResult album = addPhoto(publish, R.id.tv_picPhoto);
		ArrayList<String> picked = new ArrayList<String>();
		for (int i = 0; i < 2; i++)
			picked.add(picture(new File(publish.getCacheDir(), "retry" + i + ".png"), 0x33cc66 + i).getAbsolutePath());
		shadowOf(publish).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", picked));
		GridView grid = (GridView) publish.findViewById(R.id.photo_gridview);
		// the second picture's file is gone by the time it is sent
		assertTrue(new File((String) grid.getAdapter().getItem(1)).delete());
		tick(publish, R.id.btn_publish);
		waitForToast("发布失败,请稍后再试");
		// fileCount is read reflectively. It reaches 1 once the surviving picture's upload has
		// finished.
		waitFor("the other upload", () -> (Integer) ReflectionHelpers.getField(publish, "fileCount") == 1);
		// Three items: both pictures plus the add tile.
		assertEquals(3, grid.getAdapter().getCount());
		// row() from the base class returns the grid's view at that position. Its delete icon
		// removes the broken picture before the second try.
		row(grid, 1).findViewById(R.id.iv_delete).performClick();
		tick(publish, R.id.btn_publish);
		waitForToast("发布成功");
		// Reads page 1 of my topics in community 1 and counts the pictures on the new post.
		// pictures stays -1 if the post is missing, so the assertion fails.
		JSONArray mine = new JSONObject(api("wuye/discusslist&community=1&type=2&page=1")).getJSONArray("list");
		int pictures = -1;
		for (int i = 0; i < mine.length(); i++)
			if ("重发的图".equals(mine.getJSONObject(i).getString("title")))
				pictures = mine.getJSONObject(i).getJSONArray("pictures").length();
		assertEquals(1, pictures);
	}
}
