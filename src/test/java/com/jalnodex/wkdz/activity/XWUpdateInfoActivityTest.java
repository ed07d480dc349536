/*
 * Tests the profile editing screen end to end against the test server. It covers stored
 * preferences shown before the profile arrives, nickname, sex and age editing, avatar capture with
 * a crop step, saving and its checks, failures with the network off, and QQ and WeChat binding.
 * Every screen comes from build, which wipes preferences and signs in one user with a given login
 * way. open then waits for the profile response. The camera, album and crop apps are played by the
 * test, which reads the started intents, writes pictures to the requested uris and feeds results
 * back.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.LocalDate;

/**
 * Native graphics mode makes bitmaps really encode and decode, which the avatar size check needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XWUpdateInfoActivityTest extends ServerTest {

    /**
     * Clearing every preference first keeps values from an earlier test or user out. The returned
     * controller has not created the screen yet, so a test can stop between create and resume.
     */
    private static ActivityController<XWUpdateInfoActivity> build(String uid, String mobile, String loginWay) {
        Context app = RuntimeEnvironment.getApplication();
        AppPreference.cleanPreference(app);
        AppPreference.setUserId(app, uid);
        AppPreference.setUserMobile(app, mobile);
        AppPreference.setUserLoginWay(app, loginWay);
        return Robolectric.buildActivity(XWUpdateInfoActivity.class);
    }

    /** Opens the page and waits for the server's profile. */
    private static XWUpdateInfoActivity open(String uid, String loginWay) throws Exception {
        XWUpdateInfoActivity activity = build(uid, null, loginWay).setup().get();
        // Preferences were wiped in build, so the stored age stays null until the profile response
        // is saved; a non-null age marks the load finished.
        waitFor(() -> AppPreference.getUserAge(activity) != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs the work the click posted to the main looper before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a 2400x1600 picture to the file uri, or to the file a media store uri stands for. */
    private static void writeImage(Uri uri) throws Exception {
        // A media store uri made by MediaStoreApp carries the file path in its path query, while a
        // file uri carries it as its own path.
        String path = uri.getQueryParameter("path");
        FileOutputStream out = new FileOutputStream(path != null ? path : uri.getPath());
        // 2400 by 1600 is four times the 600 by 400 the avatar test expects after cropping, in
        // both sides, so the check shows the screen scaled the picture and kept its 3:2 shape.
        Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Plays the crop app: writes its picture where asked (input null: in place) and hands the result back. */
    private static File crop(XWUpdateInfoActivity activity, Uri expectedInput) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // After a camera photo the crop reads and writes the same uri. After an album pick its
        // input is the picked uri instead.
        assertEquals(expectedInput == null ? output : expectedInput, crop.intent.getData());
        writeImage(output);
        // The result carries no data intent, so the screen must find the cropped picture at the
        // output uri it chose.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return new File(output.getPath());
    }

    @Test
    public void openShowsStoredDataThenTheServersProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<XWUpdateInfoActivity> controller = build("10002", "13800000002", "mobile").create();
        XWUpdateInfoActivity activity = controller.get();
        // After create alone, the nickname shows the user id, sex and age show the choose prompt,
        // the mobile comes from preferences, and both binding rows offer to bind.
        assertEquals("10002", text(activity, R.id.tvnickname));
        assertEquals("请选择", text(activity, R.id.tvsex));
        assertEquals("请选择", text(activity, R.id.tvage));
        assertEquals("13800000002", text(activity, R.id.tvmobile));
        assertEquals("绑定", text(activity, R.id.tvwx));
        assertEquals("绑定", text(activity, R.id.tvqq));

        // Once the screen resumes, the server's profile replaces the nickname and is also stored
        // under the mobile login way. An age of 0 from the server is shown as 0.
        controller.start().resume().visible();
        waitFor(() -> "小李".equals(text(activity, R.id.tvnickname)));
        assertEquals("小李", AppPreference.getUserNickname(app, "mobile"));
        assertEquals("0", text(activity, R.id.tvage));
    }

    @Test
    public void nicknameEditorReturnsTheNewName() throws Exception {
        XWUpdateInfoActivity activity = open("10002", "mobile");
        click(activity, R.id.nickname);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(XWEditNickNameActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The current nickname goes to the editor as an extra, and the editor fills its field with
        // it.
        assertEquals("小李", edit.intent.getStringExtra("nickname"));

        XWEditNickNameActivity editor = Robolectric.buildActivity(XWEditNickNameActivity.class, edit.intent).setup().get();
        EditText name = (EditText) editor.findViewById(R.id.writename);
        assertEquals("小李", name.getText().toString());
        // Spaces around the name are trimmed on save. The editor's result is handed back by hand,
        // because Robolectric does not pass results between activities by itself.
        name.setText(" 李四 ");
        click(editor, R.id.tvsave);
        assertTrue(editor.isFinishing());
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("李四", text(activity, R.id.tvnickname));
    }

    @Test
    public void sexAndAgeChoosersShowTheChoice() throws Exception {
        XWUpdateInfoActivity activity = open("10002", "mobile");
        click(activity, R.id.sex);
        Dialog sex = ShadowDialog.getLatestDialog();
        RadioButton male = (RadioButton) sex.findViewById(R.id.rb_male);
        RadioButton female = (RadioButton) sex.findViewById(R.id.rb_female);
        // Male starts checked, and the two radio buttons exclude each other. Tapping a label text
        // also checks its button.
        assertTrue(male.isChecked());
        female.performClick();
        assertFalse(male.isChecked());
        sex.findViewById(R.id.tv_male).performClick();
        assertTrue(male.isChecked());
        assertFalse(female.isChecked());
        sex.findViewById(R.id.tv_female).performClick();
        sex.findViewById(R.id.btn_confirm).performClick();
        assertFalse(sex.isShowing());
        assertEquals("女", text(activity, R.id.tvsex));

        click(activity, R.id.age);
        Dialog age = ShadowDialog.getLatestDialog();
        DatePicker picker = (DatePicker) age.findViewById(R.id.dpPicker);
        LocalDate today = LocalDate.now();
        // A birth date in next year would give a negative age, so the change is refused with a
        // toast at once.
        picker.updateDate(today.getYear() + 1, 0, 1);
        assertEquals("年龄不能小于0岁", ShadowToast.getTextOfLatestToast());
        // Thirty years and two months back counts as 30 whole years; the extra months do not round
        // up.
        LocalDate birth = today.minusYears(30).minusMonths(2);
        picker.updateDate(birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth());
        age.findViewById(R.id.btn_confirm).performClick();
        assertEquals("30", text(activity, R.id.tvage));

        // Confirming without touching the date keeps 30, so the picker reopens on the date chosen
        // before.
        click(activity, R.id.age);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("30", text(activity, R.id.tvage));
    }

    /** The system's media store: gives the camera's output file a content uri. */
    public static class MediaStoreApp extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The file path is encoded into the path query, and writeImage reads it back from
            // there. The other overrides do nothing.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file?path=" + Uri.encode(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarFromTheCameraIsCroppedScaledAndShown() throws Exception {
        // Registering the provider under the media store authority sends calls for that authority
        // to MediaStoreApp.
        Robolectric.setupContentProvider(MediaStoreApp.class, MediaStore.AUTHORITY);
        XWUpdateInfoActivity activity = open("10002", "mobile");
        click(activity, R.id.setavatar);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_open_camera).performClick();
        // Choosing the camera closes the sheet before the camera intent starts.
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // A cancelled camera result must not start the crop step.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        writeImage(photo);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Decoding bounds only reads the size without loading pixels. The 2400 by 1600 photo must
        // come back as 600 by 400, so the screen rewrote the crop output scaled down.
        File cropped = crop(activity, null);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(cropped);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        assertEquals(600, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
        // The avatar view gets a drawable once the picture has loaded.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.avatar)).getDrawable() != null);
    }

    @Test
    public void saveSendsTheFieldsAndThePicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        XWUpdateInfoActivity activity = open("10001", "mobile");
        // With nothing changed yet, save shows no toast.
        click(activity, R.id.tvsave);
        assertNull(ShadowToast.getLatestToast());

        click(activity, R.id.nickname);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The editor's result is faked directly with a new nickname extra instead of running the
        // editor.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("nickname", "王五"));
        click(activity, R.id.sex);
        // Confirming the sex dialog unchanged keeps its preset choice, which the reopened screen
        // later shows as male.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        click(activity, R.id.setavatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_img).performClick();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Any media uri can be the album pick. The crop step gets it as input, and the picture is
        // written to the crop's output.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop(activity, picked);

        click(activity, R.id.tvsave);
        waitFor(() -> "更新资料成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save broadcasts a refresh whose url extra is the portal page for uid 10001,
        // followed by more query parameters.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.xwan.persional.refresh", refresh.getAction());
        assertTrue(refresh.getStringExtra("url").startsWith("http://a.portal.example/index/index.html?uid=10001&"));

        // Reopening wipes preferences and loads the profile again. The name, sex and avatar shown
        // therefore come from the server, and the avatar url ends in uid, underscore, a number and
        // .jpg.
        XWUpdateInfoActivity again = open("10001", "mobile");
        assertEquals("王五", text(again, R.id.tvnickname));
        assertEquals("男", text(again, R.id.tvsex));
        String avatar = AppPreference.getUserAvatar(app, "mobile");
        assertNotNull(avatar);
        assertTrue(avatar, avatar.matches("http://.*/upload/10001_\\d+\\.jpg"));
    }

    @Test
    public void saveRefusesAnEmptyNicknameOrUnchosenSex() throws Exception {
        XWUpdateInfoActivity activity = open("10003", "mobile");
        // The screen shows the user id in place of a nickname, yet save still reports the nickname
        // as empty, so that text is not taken as a name.
        assertEquals("10003", text(activity, R.id.tvnickname));
        click(activity, R.id.sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        click(activity, R.id.tvsave);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // A fresh screen again, where a name is given but the sex is left unchosen.
        activity = open("10003", "mobile");
        click(activity, R.id.nickname);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("nickname", "小赵"));
        click(activity, R.id.tvsave);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        // Waiting 300 ms and idling again shows that no later toast follows the refusal and no
        // refresh broadcast is sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        // offline(true) makes every request fail. The finally block turns it off again so later
        // tests reach the server.
        offline(true);
        try {
            XWUpdateInfoActivity activity = build("10003", null, "mobile").setup().get();
            // The private mLoadDialog field is read so its visibility can be checked after each
            // failure.
            Dialog loading = ReflectionHelpers.getField(activity, "mLoadDialog");
            // The profile load fails with one toast, and each later failure adds one, so the count
            // tells which request has failed.
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            assertFalse(loading.isShowing());

            click(activity, R.id.bindqq);
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertFalse(loading.isShowing());

            // Marking QQ as bound turns the tap into the unbind confirm, so this time the unbind
            // request fails.
            AppPreference.setBinding(activity, "QQ", true);
            click(activity, R.id.bindqq);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> "网络出错啦!".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(loading.isShowing());

            click(activity, R.id.nickname);
            ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("nickname", "小赵"));
            click(activity, R.id.sex);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            click(activity, R.id.tvsave);
            waitFor(() -> "更新资料失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(loading.isShowing());
        } finally {
            offline(false);
        }
    }

    @Test
    public void bindAndUnbindQQAndWeChat() throws Exception {
        XWUpdateInfoActivity activity = open("10003", "mobile");
        // For user 10003 the first tap binds QQ, and the row then offers to unbind.
        click(activity, R.id.bindqq);
        waitFor(() -> "解除绑定".equals(text(activity, R.id.tvqq)));
        assertEquals("绑定QQ成功", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.bindqq);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要解绑QQ吗?", ((TextView) confirm.findViewById(R.id.tv_tips)).getText().toString());
        // Cancel in the confirm dialog closes it without sending anything.
        confirm.findViewById(R.id.btn_cancle).performClick();
        assertFalse(confirm.isShowing());
        click(activity, R.id.bindqq);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "绑定".equals(text(activity, R.id.tvqq)));
        assertEquals("解除QQ绑定成功", ShadowToast.getTextOfLatestToast());
        // Unbinding also clears the stored QQ binding flag.
        assertFalse(AppPreference.getBinding(activity, "QQ"));

        click(activity, R.id.bindwx);
        waitFor(() -> "解除绑定".equals(text(activity, R.id.tvwx)));

        // When signed in through WeChat, the WeChat row shows bound, and tapping it gives the
        // refusal toast instead of unbinding.
        XWUpdateInfoActivity byWeChat = open("10003", "wechat");
        assertEquals("解除绑定", text(byWeChat, R.id.tvwx));
        click(byWeChat, R.id.bindwx);
        assertEquals("当前微信登录-不能解除微信绑定", ShadowToast.getTextOfLatestToast());

        // For user 10002 the WeChat bind request fails with the network on, and the row still
        // offers to bind.
        XWUpdateInfoActivity other = open("10002", "mobile");
        click(other, R.id.bindwx);
        waitFor(() -> "绑定微信失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("绑定", text(other, R.id.tvwx));
    }
}
