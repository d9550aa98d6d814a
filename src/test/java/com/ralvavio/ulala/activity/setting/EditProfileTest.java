package com.ralvavio.ulala.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.LoadingDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import static com.ralvavio.ulala.TestSupport.backendUser;
import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.click;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.next;
import static com.ralvavio.ulala.TestSupport.profileOf;
import static com.ralvavio.ulala.TestSupport.shown;
import static com.ralvavio.ulala.TestSupport.shownToast;
import static com.ralvavio.ulala.TestSupport.text;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Editing the own profile from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void eachEditedFieldShowsOnTheProfileAndInTheBackend() throws Exception {
        JsonObject login = logIn("nickName=Edith");
        UActivity home = Robolectric.buildActivity(UActivity.class).setup().get();
        View profile = profileOf(home);
        assertEquals("Edith", text(profile, R.id.text_username));

        click(profile.findViewById(R.id.edit));
        EditMainActivity edit = next(home, EditMainActivity.class);
        assertEquals("Edith", text(edit, R.id.tv_nick));

        save(edit, R.id.tv_nick, EditNameActivity.class, R.id.edit_nick, "Edna");
        assertEquals("Edna", text(edit, R.id.tv_nick));
        save(edit, R.id.tv_age, AgeActivity.class, R.id.edit_age, "31");
        assertEquals("31", text(edit, R.id.tv_age));
        save(edit, R.id.tv_hometown, EditHomeTownActivity.class, R.id.edit_hometown, "Lyon");
        assertEquals("Lyon", text(edit, R.id.tv_hometown));
        save(edit, R.id.tv_job, EditJobActivity.class, R.id.edit_job, "Baker");
        assertEquals("Baker", text(edit, R.id.tv_job));

        click((View) edit.findViewById(R.id.iv_gender).getParent());
        EditGenderActivity gender = next(edit, EditGenderActivity.class);
        click(gender.findViewById(R.id.genderman));
        click(gender.findViewById(R.id.save));
        waitFor(gender::isFinishing, 5000);
        assertEquals(R.drawable.global_male, resourceOf(edit, R.id.iv_gender));

        // the signature is edited from the profile itself
        click(profile.findViewById(R.id.signature));
        EditSignatureActivity signature = next(home, EditSignatureActivity.class);
        ((TextView) signature.findViewById(R.id.edit_signature)).setText("Bread\nand butter");
        assertEquals("Breadand butter", text(signature, R.id.edit_signature));
        assertEquals("15/180", text(signature, R.id.edit_num_indicator));
        // typing inside the text keeps the cursor where the typing is
        EditText input = (EditText) signature.findViewById(R.id.edit_signature);
        input.setSelection(5);
        input.getText().insert(5, "s");
        assertEquals(6, input.getSelectionStart());
        input.getText().delete(5, 6);
        click(signature.findViewById(R.id.save));
        waitFor(signature::isFinishing, 5000);

        // the avatar: album, crop, upload to the storage stand-in, then the new key to the backend
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String oldHead = AppUtils.getUserInfo(app).getHeadImgUrl();
        cropAvatar(edit, 2400, 1600);
        waitFor(() -> !oldHead.equals(AppUtils.getUserInfo(app).getHeadImgUrl()), 10000);

        // the profile tab has followed every change, and the backend holds them
        assertEquals("Edna", text(profile, R.id.text_username));
        assertEquals("Breadand butter", text(profile, R.id.signature));
        assertEquals(R.drawable.ic_userinfo_male, resourceOf(profile, R.id.img_gender));
        JsonObject user = backendUser(login);
        assertEquals("Edna", user.get("nickName").getAsString());
        assertEquals(31, user.get("age").getAsInt());
        assertEquals(1, user.get("sex").getAsInt());
        assertEquals("Lyon", user.get("addressStr").getAsString());
        assertEquals("Baker", user.get("workStr").getAsString());
        assertEquals("Breadand butter", user.get("signature").getAsString());
        assertEquals(AppUtils.getUserInfo(app).getHeadImgUrl(), user.get("headImgUrl").getAsString());
        assertNotEquals(oldHead, user.get("headImgUrl").getAsString());
        // a camera-sized photo is sent scaled down to fit 1024 pixels
        BufferedImage sent = ImageIO.read(new URL(user.get("headImgUrl").getAsString()));
        assertEquals(1024, sent.getWidth());
        assertEquals(683, sent.getHeight());
    }

    @Test
    public void anAvatarThatIsNotSavedClosesTheLoadingDialog() throws Exception {
        logIn("nickName=Edith");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String oldHead = AppUtils.getUserInfo(app).getHeadImgUrl();
        EditMainActivity edit = Robolectric.buildActivity(EditMainActivity.class).setup().get();
        for (String refused : new String[] {"/qiniu/token", "/user-info/update"}) {
            call("/test/refuse?path=" + refused, null);
            cropAvatar(edit, 48, 48);
            assertNotNull(shown(LoadingDialog.class));
            waitFor(() -> shown(LoadingDialog.class) == null, 10000);
            assertEquals("Busy, try again later", shownToast(app));
        }

        Zone zone = ServerConfig.uploadZone;
        ServerConfig.uploadZone = new Zone(new ServiceAddress("http://127.0.0.1:1"), new ServiceAddress("http://127.0.0.1:1"));
        try {
            edit = Robolectric.buildActivity(EditMainActivity.class).setup().get();
        } finally {
            ServerConfig.uploadZone = zone;
        }
        cropAvatar(edit, 48, 48);
        assertNotNull(shown(LoadingDialog.class));
        waitFor(() -> shown(LoadingDialog.class) == null, 20000);
        assertEquals(oldHead, AppUtils.getUserInfo(app).getHeadImgUrl());
    }

    @Test
    public void anEmptyNameIsNotSentAndABlankOneIsRefused() throws Exception {
        JsonObject login = logIn("nickName=Edith");
        EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class).setup().get();
        TextView input = (TextView) name.findViewById(R.id.edit_nick);
        assertEquals("Edith", input.getText().toString());

        input.setText("");
        click(name.findViewById(R.id.save));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(name.isFinishing());

        input.setText("   ");
        click(name.findViewById(R.id.save));
        waitFor(() -> shownToast(name) != null, 5000);
        assertFalse(name.isFinishing());
        assertEquals("Edith", AppUtils.getUserInfo(app).getNickName());
        assertEquals("Edith", backendUser(login).get("nickName").getAsString());
    }

    /** Picks a photo for the avatar from the album and hands back a crop of the given size. */
    private void cropAvatar(EditMainActivity edit, int width, int height) throws Exception {
        click((View) edit.findViewById(R.id.iv_avator).getParent());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
    }

    /** Opens a one-field editor from its row on the edit screen, saves a value and waits until it closes. */
    private static void save(EditMainActivity edit, int row, Class<? extends Activity> editor, int input, String value)
            throws Exception {
        click((View) edit.findViewById(row).getParent());
        Activity screen = next(edit, editor);
        ((TextView) screen.findViewById(input)).setText(value);
        click(screen.findViewById(R.id.save));
        waitFor(screen::isFinishing, 5000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resourceOf(Activity a, int id) {
        return resourceOf(a.getWindow().getDecorView(), id);
    }

    private static int resourceOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
