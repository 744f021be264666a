package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.activity.ResultShowActivity;
import com.rallarex.idverification.hz.activity.ShowDetailsPictureActivity;
import com.rallarex.idverification.hz.activity.camera.CameraActivity;
import com.rallarex.idverification.hz.activity.camera.CameraFragment;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.model.CameraRecogResult;
import com.rallarex.idverification.hz.model.DataParamsPosition;
import com.rallarex.idverification.hz.utils.IdCardValidator;
import com.rallarex.idverification.hz.view.ModelTypeDialog;
import com.rallarex.idverification.hz.view.RetakeTypeDialog;
import com.rallarex.idverification.hz.view.cardui.views.CardUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import kernal.idcard.android.RecogService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Recog.DecodeFileWithFormat.class)
public class ResultScreenTest {
    private Application app;
    private File front, back, face;

    @Before
    public void setUp() throws Exception {
        app = Recog.start();
        front = Recog.jpeg("front.jpg", Recog.FRONT);
        back = Recog.jpeg("back.jpg", Recog.BACK);
        face = Recog.jpeg("face.jpg", "a face");
        ShowDetailsPictureActivity.sourceFlag = 0; // as the main and details screens' camera buttons set it
    }

    @After
    public void close() {
        Recog.end();
    }

    /** The camera's result: both cards, the fields in the editable list; the check button refuses a wrong ID number; save stores the edited fields as a card in a new group, then the main screen. */
    @Test
    public void editedFieldsAreSavedInANewGroup() throws Exception {
        ResultShowActivity screen = open(fromCamera(front, back, face));
        EditText name = field(screen, 0), number = field(screen, 1);
        assertEquals("张三", name.getText().toString());
        number.setText("110101199003070012");
        screen.findViewById(R.id.btn_show_result_idVerification).performClick();
        assertEquals(app.getString(R.string.phoneNumber_format_error), ShadowToast.getTextOfLatestToast());
        number.setText("110101199003070011");
        name.setText("李四");
        screen.findViewById(R.id.btn_result_show_save).performClick();

        Idcard card = IdcardDaoHelper.queryIdcards(20, String.valueOf(GroupDaoHelper.queryGroups(4, null, "0").get(0).getId())).get(0);
        assertEquals("李四", card.getPersonName());
        assertEquals("110101199003070011", card.getPersonNumber());
        assertEquals("北京市公安局东城分局", card.getIssuingAuthority());
        assertEquals(front.getPath() + back.getPath() + face.getPath(), card.getOriginalHeadFace() + card.getOriginalNationalFace() + card.getOriginalHeader());
        assertEquals(app.getString(R.string.addFolder), GroupDaoHelper.queryGroups(4, null, "0").get(0).getName());
        assertEquals(RallarexMainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A capture with no back: its placeholder card offers scan or import; from the gallery a PNG is refused, a front is refused for the back, a refused licence shows the SDK's error, then the back photo fills the back. Back then discards the capture's files. */
    @Test
    public void missingBackIsImportedFromTheGallery() throws Exception {
        ResultShowActivity screen = open(fromCamera(front, null, null));
        ((CardUI) screen.findViewById(R.id.cardsview)).getChildAt(1).performClick();
        ((ModelTypeDialog) ShadowDialog.getLatestDialog()).getWholePageModeLayout().performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        pick(screen, pick, Recog.png("photo.png"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.noSupport_pictureFormat)));
        pick(screen, pick, Recog.jpeg("front2.jpg", Recog.FRONT));
        assertEquals(app.getString(R.string.please_import_idcardNational), ShadowToast.getTextOfLatestToast());
        RecogService.authorise(false);
        pick(screen, pick, back);
        assertEquals(app.getString(R.string.exception1) + "-1", ShadowToast.getTextOfLatestToast());
        RecogService.authorise(true);
        pick(screen, pick, back);
        CameraRecogResult result = Recog.field(screen, "recogResult");
        File cut = new File(result.getIdcardNationalPath());
        assertTrue(cut.isFile());
        assertTrue(((List<?>) Recog.field(screen, "idcardInfoValues")).contains("北京市公安局东城分局"));

        screen.findViewById(R.id.btn_result_show_back).performClick();
        assertFalse(front.exists() || cut.exists());
        assertEquals(CameraActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A saved card opened from its group's details screen: retake its back; the camera, in add mode, passes over a front and takes the back; only the back is replaced, its old file deleted. Back keeps the card's files; save updates the card, which stays verified. */
    @Test
    public void retakeReplacesOnlyTheBackOfASavedCard() throws Exception {
        Group group = new Group(null, "张三", "2024-01-01", 1, front.getPath(), 0L, 0L);
        GroupDaoHelper.insertGroup(group);
        Idcard card = new Idcard(null, "张三", "张三", "男", "汉", "1990-03-07", "北京市东城区", "110101199003070011", "北京市公安局东城分局",
                "2010.01.01-2030.01.01", null, null, null, null, front.getPath(), back.getPath(), null, face.getPath(), 1, "2024-01-01", true, group.getId(), front.getPath(), null);
        IdcardDaoHelper.insertIdcard(card);
        ShowDetailsPictureActivity details = Robolectric.buildActivity(ShowDetailsPictureActivity.class, detailsIntent()).setup().get();
        ((RecyclerView) details.findViewById(R.id.recycle)).getChildAt(0).performClick();
        ResultShowActivity screen = open(next());
        screen.findViewById(R.id.btn_result_show_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_retake_function).performClick();
        ((RetakeTypeDialog) ShadowDialog.getLatestDialog()).getNationalHeaderLayout().performClick();

        CameraFragment camera = Recog.camera(next());
        assertNull(Recog.feed(camera.controller.camera, Recog.FRONT));
        Intent retaken = Recog.feed(camera.controller.camera, Recog.BACK.replace("2030", "2040"));
        assertFalse(back.exists());
        open(retaken).findViewById(R.id.btn_result_show_back).performClick();
        assertEquals(ShowDetailsPictureActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(front.exists() && face.exists());

        open(retaken).findViewById(R.id.btn_result_show_save).performClick();
        Idcard saved = IdcardDaoHelper.queryIdcards(20, String.valueOf(group.getId())).get(0);
        assertEquals("2010.01.01-2040.01.01", saved.getLimitsTime());
        assertTrue(saved.isVerified());
        assertEquals(front.getPath(), saved.getOriginalHeadFace());
        assertTrue(new File(saved.getOriginalNationalFace()).isFile());
        assertEquals(ShowDetailsPictureActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A new capture made from a group's details screen, its face retaken through the retake menu: the check button refuses a one-letter name; save adds the card to that group and reopens its details. */
    @Test
    public void newCaptureFromAGroupIsSavedThere() throws Exception {
        Group group = new Group(null, "证件", "2024-01-01", 1, front.getPath(), 0L, 0L);
        GroupDaoHelper.insertGroup(group);
        ShowDetailsPictureActivity details = Robolectric.buildActivity(ShowDetailsPictureActivity.class, detailsIntent()).setup().get();
        Recog.menu(details, 0);
        CameraFragment camera = Recog.camera(next());
        Recog.feed(camera.controller.camera, Recog.FRONT);
        Recog.click(camera.getActivity(), R.string.overOpera);
        ResultShowActivity screen = open(next());
        screen.findViewById(R.id.btn_result_show_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_retake_face).performClick();

        Intent toCamera = next();
        assertEquals("ShowDetailsPictureActivity", toCamera.getStringExtra("fromFlag"));
        camera = Recog.camera(toCamera);
        Recog.click(camera.getActivity(), R.string.face);
        ((View) Recog.field(camera, "captureButton")).performClick();
        screen = open(Recog.feed(camera.controller.camera, "a face"));
        field(screen, 0).setText("李");
        screen.findViewById(R.id.btn_show_result_idVerification).performClick();
        assertEquals(app.getString(R.string.name_format_error), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_result_show_save).performClick();

        Idcard card = IdcardDaoHelper.queryIdcards(20, String.valueOf(group.getId())).get(0);
        assertEquals("李", card.getPersonName());
        assertTrue(new File(card.getOriginalHeadFace()).isFile());
        assertTrue(new File(card.getOriginalHeader()).getName().startsWith("face_"));
        assertEquals(ShowDetailsPictureActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A 15-digit number (no check digit) of a birth in 1945 is upgraded with the year 1945, not 2045. */
    @Test
    public void fifteenDigitNumberOfAnEarlyBirthIsUpgradedTo1945() {
        assertEquals("110101194501020014", IdCardValidator.upgradeTo18Digits("110101450102001"));
    }

    private ResultShowActivity open(Intent intent) {
        return Robolectric.buildActivity(ResultShowActivity.class, intent).setup().get();
    }

    private Intent next() throws Exception {
        return AppStart.settle();
    }

    /** The details screen of the first item of the main screen's list, as the main screen opens it. */
    private Intent detailsIntent() {
        DataParamsPosition position = new DataParamsPosition();
        position.setFirstPageItemPosition(0);
        return new Intent(app, ShowDetailsPictureActivity.class).putExtra("DataParamsPosition", position);
    }

    /** What the camera's finish hands the result screen when opened from the main screen: the shots' paths and both sides' fields. */
    private Intent fromCamera(File front, File back, File face) {
        CameraRecogResult result = new CameraRecogResult();
        result.setIdcardHeaderPath(front.getPath());
        result.setIdcardHeaderGetFieldName(new String[]{"", "姓名", "性别", "民族", "出生", "住址", "公民身份号码"});
        result.setIdcardHeaderGetRecogResult(new String[]{"", "张三", "男", "汉", "1990-03-07", "北京市东城区", "110101199003070011"});
        result.setIdcardNationalGetFieldName(new String[]{"", "签发机关", "有效期限"});
        result.setIdcardNationalGetRecogResult(back == null ? new String[]{"", "", ""} : new String[]{"", "北京市公安局东城分局", "2010.01.01-2030.01.01"});
        result.setIdcardNationalPath(back == null ? null : back.getPath());
        result.setFacepicPath(face == null ? null : face.getPath());
        return new Intent(app, ResultShowActivity.class).putExtra("cameraRecogResult", result).putExtra("fromFlag", "fromRallarexMainActivity");
    }

    /** The value box of the field list's row. */
    private static EditText field(Activity screen, int row) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerview_show_idcardinfos)).getChildAt(row).findViewById(R.id.item_info_value);
    }

    private void pick(Activity screen, Intent pick, File photo) throws Exception {
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppStart.settle();
    }
}
