/*
 * Drives the export, share and e-mail flows end to end under Robolectric against the local server
 * from StandInServer. Each test logs in through the server API and seeds account, folder, group
 * and card rows backed by small generated JPEGs. It then launches screens, clicks through dialogs,
 * and checks toasts, written files, started intents and PDF text. VIP state is switched on the
 * server with makeVip partway through a test, so the same clicks are seen first refused and then
 * allowed. The accountId and groups fields carry state from logIn into folder and group within one
 * test, so logIn must run before them.
 */
package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.LoginActivity;
import com.rallarex.idverification.hz.activity.SetActivity;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Folder;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.query.FolderDaoHelper;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.view.ModelTypeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import backend.StandInServer;
import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Export (images, XML, Excel), PDF with watermark, e-mail and QQ/WeChat share, and their VIP gates. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * The account is registered on the server and stored locally under this number. makeVip and
     * lastSmsCode are keyed by it.
     */
    private static final String PHONE = "13712345678";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the local account row, set by logIn. Until logIn runs it is 0, and folder and group
     * would link their rows to that.
     */
    private long accountId;
    /**
     * Gives each new group the next value of its fourth constructor argument: 1 for the first
     * group, 2 for the second. JUnit builds a new instance per test, so it restarts at 0.
     */
    private int groups;

    @Before
    public void setUp() throws Exception {
        // The server is up before AppStart.settle so that any start-up calls can reach it.
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // One storage folder for the process, as on a device: the app keeps the first test's in Constants
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.externalStorageDir));
        AppStart.settle();
        // Marks the first-run and main-guide flags as seen, so AppStart.launch is not diverted
        // through them.
        PreferenceStore.putBoolean(app, "isFirst", false);
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        // Granting every permission in Constants.permissions up front keeps runtime prompts out of
        // the flows.
        shadowOf(app).grantPermissions(Constants.permissions);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees DEFAULT_PORT for the next setUp.
        StandInServer.stop();
    }

    /** Main screen, non-VIP: the export is refused; VIP: images, one XML per card and the Excel sheet. */
    @Test
    public void exportFromMainScreen() throws Exception {
        logIn();
        card(group("G1", 0L));
        Activity main = AppStart.launch();
        ((RecyclerView) main.findViewById(R.id.recycle)).getChildAt(0).performLongClick();
        // This first click is made while the account is not VIP, so the export toast refusal is
        // expected.
        main.findViewById(R.id.downLoadBtn).performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.VIP_export_function), ShadowToast.getTextOfLatestToast());

        // VIP is granted on the server without relaunching the screen, so the test expects the
        // status to be asked for again on the next click.
        StandInServer.makeVip(PHONE, 30);
        main.findViewById(R.id.downLoadBtn).performClick();
        AppStart.settle();
        // Ticks all three export kinds, then confirms. The OK button must come last or the export
        // would run with fewer kinds chosen.
        for (int id : new int[]{R.id.layout_export_picture, R.id.layout_export_xml, R.id.layout_export_excel, R.id.btn_export_ok}) {
            dialogView(main, id).performClick();
        }
        AppStart.settle();
        // Images and the XML go into the subfolder "0" of this path, and the Excel file sits at
        // its top level. Both the XML and the Excel file are named with today's date from
        // AppUtils.
        File out = new File(Constants.externalStorageDir + "/DCIM/Camera/");
        assertEquals(app.getString(R.string.saveTo) + out.getPath() + "/", ShadowToast.getTextOfLatestToast());
        // card() wrote its images under these names, so the export is expected to keep the source
        // file names.
        for (String name : new String[]{"WintoneIdcard_1.jpg", "WintoneIdcard_2.jpg", "HeaderIdcard_1.jpg"}) {
            assertTrue(name, new File(out, "0/" + name).length() > 0);
        }
        String date = AppUtils.getInstance(app).getCurrentDate();
        String xml = new String(Files.readAllBytes(new File(out, "0/recogResult_" + date + ".xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("Name=\"张三\"") && xml.contains("Address=\"北京市东城区一号\"")
                && xml.contains("PeopleNumber=\"11010119900102001X\"") && xml.contains("IssuingAuthority=\"北京市公安局\""));
        Sheet sheet = Workbook.getWorkbook(new File(out, "Excel_" + date + ".xls")).getSheet(0);
        // Row 0 is the header, and column 5 there is the ID-number title. Row 1 holds the card's
        // fields in the order of the row array, so column 5 of row 1 is 11010119900102001X.
        assertEquals(app.getString(R.string.peopleNumber), sheet.getCell(5, 0).getContents());
        String[] row = {"张三", "男", "汉", "1990-01-02", "北京市东城区一号", "11010119900102001X", "北京市公安局", "2010.01.01-2030.01.01"};
        for (int c = 0; c < row.length; c++) {
            assertEquals(row[c], sheet.getCell(c, 1).getContents());
        }
    }

    /** Watermark set in the settings; details screen: an empty group has nothing to share, nothing chosen asks for a choice, a full group is e-mailed as a stamped PDF. */
    @Test
    public void watermarkedPdfByMailFromDetailsScreen() throws Exception {
        // The third settings row (index 2) is expected to open the watermark screen as the next
        // started activity.
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        ((RecyclerView) set.findViewById(R.id.recyclerview_set)).getChildAt(2).performClick();
        AppCompatActivity water = (AppCompatActivity) open(shadowOf(app).getNextStartedActivity());
        ((EditText) water.findViewById(R.id.et_waterMark)).setText("仅供核验");
        // Leaving through the action bar's custom back button must return to SetActivity. The
        // typed text shows up later on every page of the PDF.
        water.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_back).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        logIn();
        StandInServer.makeVip(PHONE, 30);
        // One folder holds two groups: G1 with one card and G2 with none. Tapping the folder on
        // the main screen lists them on the details screen.
        long folder = folder();
        card(group("G1", folder));
        group("G2", folder);
        Activity main = AppStart.launch();
        ((RecyclerView) main.findViewById(R.id.recycle)).getChildAt(0).performClick();
        Activity details = open(shadowOf(app).getNextStartedActivity());
        RecyclerView groups = details.findViewById(R.id.recycle);
        // A long press selects row 1, which is expected to be the empty G2. Sharing it therefore
        // reports that there is nothing to share.
        groups.getChildAt(1).performLongClick();
        details.findViewById(R.id.ItemLong_shareBtn).performClick();
        AppStart.settle();
        ((ModelTypeDialog) ShadowDialog.getLatestDialog()).getCopyModelLayout().performClick();
        dialogView(details, R.id.layout_share_qq).performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.noshareContent), ShadowToast.getTextOfLatestToast());

        // Tapping row 1 again clears the selection, so the same share path now asks for a choice
        // instead.
        groups.getChildAt(1).performClick();
        details.findViewById(R.id.ItemLong_shareBtn).performClick();
        AppStart.settle();
        ((ModelTypeDialog) ShadowDialog.getLatestDialog()).getCopyModelLayout().performClick();
        dialogView(details, R.id.layout_share_qq).performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        // Row 0 (G1, the card's group) is selected and sent by e-mail. The copy layout then builds
        // the PDF before the chooser starts.
        groups.getChildAt(0).performClick();
        details.findViewById(R.id.ItemLong_emailBtn).performClick();
        AppStart.settle();
        ((ModelTypeDialog) ShadowDialog.getLatestDialog()).getCopyModelLayout().performClick();
        // Here settle hands back the last started intent, which the test treats as the e-mail
        // chooser. Its EXTRA_INTENT is the send intent carrying the PDF.
        Intent chooser = AppStart.settle();
        assertEquals("请选择邮件类应用", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Uri pdf = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI goes through the app's FileProvider under the export path. The same file
        // is then read straight from Constants.appDirectory.
        assertEquals("content://com.rallarex.idverification.fileprovider/export/IdcardVerification1.pdf", pdf.toString());
        PdfReader reader = new PdfReader(Constants.appDirectory + "IdcardVerification1.pdf");
        // The single card is expected to fill two pages in the copy layout, and each one must
        // carry the watermark typed earlier.
        assertEquals(2, reader.getNumberOfPages());
        for (int page = 1; page <= 2; page++) {
            assertTrue(PdfTextExtractor.getTextFromPage(reader, page).contains("仅供核验"));
        }
    }

    /** Result screen of a saved card, non-VIP: share refused; VIP: whole-page PDF sent to WeChat through the FileProvider. */
    @Test
    public void shareToWeChatFromResultScreen() throws Exception {
        logIn();
        card(group("G1", 0L));
        Activity main = AppStart.launch();
        ((RecyclerView) main.findViewById(R.id.recycle)).getChildAt(0).performClick();
        Activity details = open(shadowOf(app).getNextStartedActivity());
        ((RecyclerView) details.findViewById(R.id.recycle)).getChildAt(0).performClick();
        Activity result = open(shadowOf(app).getNextStartedActivity());
        result.findViewById(R.id.btn_result_show_set).performClick();
        dialogView(result, R.id.linear_share_function).performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.VIP_share_function), ShadowToast.getTextOfLatestToast());

        StandInServer.makeVip(PHONE, 30);
        result.findViewById(R.id.btn_result_show_set).performClick();
        dialogView(result, R.id.linear_share_function).performClick();
        AppStart.settle();
        ((ModelTypeDialog) ShadowDialog.getLatestDialog()).getWholePageModeLayout().performClick();
        dialogView(result, R.id.layout_share_wechat).performClick();
        Intent send = AppStart.settle().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent names its target activity explicitly, so the component is compared as
        // package/class text.
        assertEquals("com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().flattenToString());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.rallarex.idverification.fileprovider/export/IdcardVerification1.pdf", pdf.toString());
        PdfReader reader = new PdfReader(Constants.appDirectory + "IdcardVerification1.pdf");
        assertEquals(3, reader.getNumberOfPages());
        // This test never sets a watermark, so page 1 must not contain the text set in the other
        // test.
        assertFalse(PdfTextExtractor.getTextFromPage(reader, 1).contains("仅供核验"));
    }

    /** With the server out of reach the login fails: export, e-mail and share on the details and result screens do nothing, and no task crashes. */
    @Test
    public void failedLoginCrashesNothing() throws Exception {
        logIn();
        card(group("G1", 0L));
        Activity main = AppStart.launch();
        ((RecyclerView) main.findViewById(R.id.recycle)).getChildAt(0).performClick();
        // The details intent is kept so the same screen can be opened a second time below.
        Intent toDetails = shadowOf(app).getNextStartedActivity();
        ((RecyclerView) open(toDetails).findViewById(R.id.recycle)).getChildAt(0).performClick();
        Activity result = open(shadowOf(app).getNextStartedActivity());
        // A second details screen is built from the same intent for the long-press actions,
        // because the first was used only to reach the result screen.
        Activity details = open(toDetails);
        ((RecyclerView) details.findViewById(R.id.recycle)).getChildAt(0).performLongClick();
        // The server is stopped only after the screens exist, so only the actions' own server
        // calls fail.
        StandInServer.stop();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from background threads are collected instead of ending the run. The
        // earlier handler is restored in finally so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (int id : new int[]{R.id.ItemLong_downLoadBtn, R.id.ItemLong_emailBtn, R.id.ItemLong_shareBtn}) {
                details.findViewById(id).performClick();
                AppStart.settle();
            }
            for (int id : new int[]{R.id.linear_share_function, R.id.linear_email_function}) {
                result.findViewById(R.id.btn_result_show_set).performClick();
                dialogView(result, id).performClick();
                AppStart.settle();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
        // No layout dialog may appear, which shows that each action stopped before the PDF step.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ModelTypeDialog);
    }

    /** Copy layout (ratio 0), two cards with a portrait front and no back: each card gets its own page. */
    @Test
    public void portraitFrontsWithoutBackGetAPageEach() throws Exception {
        logIn();
        StandInServer.makeVip(PHONE, 30);
        long group = group("G1", folder());
        // Two cards share one group. Each has a 270×428 front (taller than wide), an empty back
        // path, and sort values 1 and 2.
        for (int i = 1; i <= 2; i++) {
            File front = new File(app.getFilesDir(), "portrait_" + i + ".jpg");
            ImageIO.write(new BufferedImage(270, 428, BufferedImage.TYPE_INT_RGB), "jpg", front);
            IdcardDaoHelper.insertIdcard(new Idcard(null, "G1", "张三", "男", "汉", "1990-01-02", "北京市东城区一号", "11010119900102001X",
                    "北京市公安局", "2010.01.01-2030.01.01", null, null, null, null, front.getPath(), "", "", "", i, "", false, group, null, null));
        }
        Activity main = AppStart.launch();
        ((RecyclerView) main.findViewById(R.id.recycle)).getChildAt(0).performClick();
        Activity details = open(shadowOf(app).getNextStartedActivity());
        ((RecyclerView) details.findViewById(R.id.recycle)).getChildAt(0).performLongClick();
        details.findViewById(R.id.ItemLong_emailBtn).performClick();
        AppStart.settle();
        ((ModelTypeDialog) ShadowDialog.getLatestDialog()).getCopyModelLayout().performClick();
        AppStart.settle();
        // With portrait fronts and no backs, each card gets a page of its own: two cards, two
        // pages.
        assertEquals(2, new PdfReader(Constants.appDirectory + "IdcardVerification1.pdf").getNumberOfPages());
    }

    /** A visitor (not logged in) gets the VIP-only toasts on the main screen without asking the server. */
    @Test
    public void visitorIsRefusedOnMainScreen() throws Exception {
        card(group("G1", 0L));
        // Without logIn no account is stored, so launch lands on LoginActivity.
        // onVisitorsLoginClick is called directly with a null view.
        Activity login = AppStart.launch();
        ((LoginActivity) login).onVisitorsLoginClick(null);
        Activity main = open(AppStart.settle());
        AppStart.settle();
        // There is no settle before the export and share asserts, so those refusals must come at
        // once, without a server call.
        main.findViewById(R.id.downLoadBtn).performClick();
        assertEquals(app.getString(R.string.VIP_export_function), ShadowToast.getTextOfLatestToast());
        ((RecyclerView) main.findViewById(R.id.recycle)).getChildAt(0).performLongClick();
        main.findViewById(R.id.shareBtn).performClick();
        assertEquals(app.getString(R.string.VIP_share_function), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.emailBtn).performClick();
        // E-mail is the one action here whose toast is only checked after settle.
        AppStart.settle();
        assertEquals(app.getString(R.string.VIP_email_function), ShadowToast.getTextOfLatestToast());
    }

    /** A registered account, stored as logged in (prefs and local row). */
    private void logIn() {
        // sendSms returns a flag that register needs. lastSmsCode reads the code the server issued
        // for this number.
        String flag = ApiUtils.getInstance(app).sendSms(PHONE, "3").getData().flag;
        ApiUtils.getInstance(app).register(PHONE, "abc12345", "", StandInServer.lastSmsCode(PHONE), flag);
        AccountDaoHelper.insertAccount(new Account(null, PHONE, "abc12345", null, null, null, 1, null, 0, 0, 0, null, null, 10001L));
        // Taking the first row's id relies on the account table being empty before this insert.
        accountId = AccountDaoHelper.loadAllAccounts().get(0).getId();
        PreferenceStore.putString(app, "account", PHONE);
        PreferenceStore.putString(app, "accountPassword", "abc12345");
    }

    private long folder() {
        Folder folder = new Folder(null, accountId, "F1", "2024-01-01");
        FolderDaoHelper.insertFolder(folder);
        // greenDAO sets the key on the entity when it inserts it, so the new id can be read back
        // from the object.
        return folder.getId();
    }

    private long group(String name, long folderId) {
        // The date is fixed test data. ++groups gives 1, then 2, for groups created in this order.
        Group group = new Group(null, name, "2024-01-01", ++groups, "", accountId, folderId);
        GroupDaoHelper.insertGroup(group);
        return group.getId();
    }

    /** One card with small real front, back and face images. */
    private void card(long groupId) throws Exception {
        // Each of the three images is written as a real JPEG, so the exports and PDFs can decode
        // them.
        File dir = new File(app.getFilesDir(), "IdVerification");
        dir.mkdirs();
        String[] paths = new String[3];
        String[] names = {"WintoneIdcard_1.jpg", "WintoneIdcard_2.jpg", "HeaderIdcard_1.jpg"};
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, names[i]);
            // The first two images are 428×270 landscape card sides. The third is a 120×150 face
            // image.
            ImageIO.write(new BufferedImage(i < 2 ? 428 : 120, i < 2 ? 270 : 150, BufferedImage.TYPE_INT_RGB), "jpg", file);
            paths[i] = file.getPath();
        }
        // The paths go in as front, back, an empty slot, then face, with sort value 1 and the
        // given group id.
        IdcardDaoHelper.insertIdcard(new Idcard(null, "G1", "张三", "男", "汉", "1990-01-02", "北京市东城区一号", "11010119900102001X",
                "北京市公安局", "2010.01.01-2030.01.01", null, null, null, null, paths[0], paths[1], "", paths[2], 1, "", false, groupId, null, null));
    }

    private static Activity open(Intent intent) throws Exception {
        // Loads the activity class named in the intent's component and builds it with that intent.
        // setup takes it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The view with this id in the activity's open NiceDialog. */
    private static View dialogView(Activity activity, int id) {
        // Idling the main looper first lets a dialog shown by a posted action attach before the
        // search.
        ShadowLooper.idleMainLooper();
        // Checks every fragment of the activity and looks in the dialog of any DialogFragment that
        // is showing one. It fails the test if no dialog holds the id.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            View view = fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    ? ((DialogFragment) fragment).getDialog().findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }
}
