/*
 * Robolectric tests of the album screens. They cover choosing a company and tag, paging the album
 * grid, posting an album with photos from the camera or the gallery, the photo viewer with its
 * context menu, and comments. Robolectric only records which screen a screen starts, so each test
 * reads that intent and starts it through PortalTestBase, then calls idle so background loads
 * finish. Images from AsynImageLoader are awaited through the ITVDownloadStatus tag set on their
 * ImageView. MediaScanner stands in for the MediaStore provider on the camera path. One test
 * counts, on a local socket, how often a failing image is requested.
 */
package com.velridex.android.mms.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velridex.android.base.util.AsynImageLoader;
import com.velridex.android.mms.portal.activity.ITVCompanySelectorActivity;
import com.velridex.android.mms.portal.activity.ITVDepartmentSelectorActivity;
import com.velridex.android.mms.portal.activity.ITVYgfcActivity;
import com.velridex.android.mms.portal.activity.ITVYgfcCommentActivity;
import com.velridex.android.mms.portal.activity.ITVYgfcPostActivity;
import com.velridex.android.mms.portal.activity.ITVYgfcPostCommentActivity;
import com.velridex.android.mms.portal.activity.ITVYgfcViewPhotoActivity;
import com.velridex.android.mms.portal.activity.UploadImageActivity;
import com.velridex.android.mms.portal.business.ITVDownloadStatus;
import com.velridex.android.mms.portal.business.YgfcBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AlbumTest extends PortalTestBase {

    /**
     * Starts the album grid directly rather than through the selectors; the tag argument goes into
     * the departId extra, and idle lets the first page load.
     */
    private Activity albums(String companyId, String tag) {
        Intent intent = new Intent(app, ITVYgfcActivity.class);
        intent.putExtra("companyId", companyId);
        intent.putExtra("departId", tag);
        Activity albums = start(ITVYgfcActivity.class, intent);
        idle();
        return albums;
    }

    private static int count(AdapterView<?> view) {
        return view.getAdapter().getCount();
    }

    @Test
    public void companyThenTagOpensTheirAlbums() throws Exception {
        // The company list holds three entries, the first company's first tag is 营业厅风采, and that
        // tag's first album is 解放碑营业厅开业. Rows are read by calling getView with no view to reuse,
        // which builds a fresh row as the list itself would.
        Activity companies = openFromHome(home("13300000001", "123456"), ITVCompanySelectorActivity.class);
        ListView list = companies.findViewById(R.id.lv_apps);
        assertEquals(3, count(list));
        tap(list, 0);
        Activity tags = next(companies);
        assertTrue(tags instanceof ITVDepartmentSelectorActivity);
        list = tags.findViewById(R.id.lv_apps);
        assertEquals("营业厅风采", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title1)).getText());
        tap(list, 0);
        Activity albums = next(tags);
        idle();
        GridView grid = albums.findViewById(R.id.gv_ygfc);
        assertEquals("解放碑营业厅开业", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_view_title)).getText());
    }

    /** Makes the grid's view at that position, as the grid does, and waits for its image. */
    private static ImageView loadedImage(GridView grid, int position) throws Exception {
        final ImageView icon = grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_view_icon);
        // await evaluates the lambda again on each check, so the tag's status is reread until the
        // loader has marked it done.
        await(() -> "done".equals(((ITVDownloadStatus) icon.getTag()).getStatus()));
        return icon;
    }

    @Test
    public void albumsPageSixAtATimeWithTheirCovers() throws Exception {
        // Tag 2 of company 1 holds seven albums: six on the first page and one on the second. Next
        // is hidden on the second page, so there is no third page, and prev is hidden on the
        // first. The first- and last-page buttons return to 6 and 1, and tapping the lone album
        // starts ITVYgfcViewPhotoActivity with its name.
        home("13300000001", "123456");
        Activity albums = albums("1", "2");
        GridView grid = albums.findViewById(R.id.gv_ygfc);
        assertEquals(6, count(grid));
        assertEquals(View.GONE, albums.findViewById(R.id.tv_prev).getVisibility());
        assertTrue(loadedImage(grid, 0).getDrawable() instanceof BitmapDrawable);

        albums.findViewById(R.id.tv_next).performClick();
        idle();
        assertEquals(1, count(grid));
        assertEquals(View.GONE, albums.findViewById(R.id.tv_next).getVisibility());
        albums.findViewById(R.id.tv_pageFrist).performClick();
        idle();
        assertEquals(6, count(grid));
        albums.findViewById(R.id.tv_last).performClick();
        idle();
        assertEquals(1, count(grid));

        tap(grid, 0);
        Intent photos = shadowOf(albums).getNextStartedActivity();
        assertEquals(ITVYgfcViewPhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("装维现场1", photos.getStringExtra("infoName"));
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Missing parent folders are created first; try-with-resources closes the stream even if
        // the write throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A PNG as the camera or the gallery gives it. */
    private static byte[] photo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG, so the upload screen can decode it into a preview; PNG is lossless
        // and ignores the quality value of 100.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * The device's media scanner, which Android asks to turn the camera's file:// output into a
     * content uri for apps that target an old SDK: here it hands the file uri back.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens UploadImageActivity from the post screen's button; returns it with its request. */
    private Activity uploadScreen(Activity post, int button) {
        // The provider and mounted external storage are in place before the click. Robolectric
        // records the start instead of performing it, so the upload screen is started here from
        // the intent the post screen asked a result for.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        post.findViewById(button).performClick();
        return start(UploadImageActivity.class, shadowOf(post).getNextStartedActivityForResult().intent);
    }

    /** Takes a photo with the camera (the test writes the file the camera was asked for) and uploads it. */
    private Activity uploadFromCamera(Activity upload, byte[] bytes, String description) throws Exception {
        // The camera request is already pending once UploadImageActivity is created, so no click
        // is needed to reach it. The photo reaches the screen only through the file at
        // EXTRA_OUTPUT, so the result intent is empty. Writing empty bytes there gives a camera
        // that saved nothing.
        IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), bytes);
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        type(upload, R.id.et_des, description);
        upload.findViewById(R.id.bt_upimg).performClick();
        idle();
        return upload;
    }

    private static void confirm(int button) {
        // Idles afterwards so whatever the button set off, such as a request or a finish, has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private Activity postScreen(Activity albums) {
        // The post screen is started from the intent the album grid's post button recorded, then
        // idles so its own load completes.
        albums.findViewById(R.id.btn_fbzt).performClick();
        Activity post = start(ITVYgfcPostActivity.class, shadowOf(albums).getNextStartedActivity());
        idle();
        return post;
    }

    @Test
    public void postedAlbumAppearsAndCanBeDeleted() throws Exception {
        // Tag 3 of company 1 is used for posting; after the post its list holds exactly the one
        // new album.
        home("13300000001", "123456");
        Activity albums = albums("1", "3");
        Activity post = postScreen(albums);
        Activity upload = uploadFromCamera(uploadScreen(post, R.id.btn_paizsc), photo(), "门店外景");
        assertNotNull(((ImageView) upload.findViewById(R.id.iv_photo)).getDrawable());
        // Confirming the success dialog finishes the upload screen with a result that carries the
        // typed description as name.
        assertEquals("上传成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(upload.isFinishing());
        Intent result = shadowOf(upload).getResultIntent();
        assertEquals("门店外景", result.getStringExtra("name"));

        // The upload result is handed to the post screen by hand, and the post screen then shows
        // one photo. The title contains an apostrophe, and the album list later shows it
        // unchanged.
        shadowOf(post).receiveResult(new Intent(post, UploadImageActivity.class), Activity.RESULT_OK, result);
        assertEquals(1, count((GridView) post.findViewById(R.id.gv_ygfc)));
        type(post, R.id.et_zhut, "新店'开业");
        post.findViewById(R.id.btn_fbzt_submit).performClick();
        idle();
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());

        albums = albums("1", "3");
        GridView grid = albums.findViewById(R.id.gv_ygfc);
        assertEquals(1, count(grid));
        assertEquals("新店'开业", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_view_title)).getText());
        assertTrue(loadedImage(grid, 0).getDrawable() instanceof BitmapDrawable);

        final View first = grid.getAdapter().getView(0, null, grid);
        // Deleting needs the menu info a long press would supply. This item with id 1 reports
        // position 0 of the grid, and after idle the grid is empty.
        albums.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(first, 0, 0);
            }
        });
        idle();
        assertEquals(0, count(grid));
    }

    @Test
    public void postNeedsTitleAndPhotoAndTheRightToPost() throws Exception {
        home("13300000001", "123456");
        Activity post = postScreen(albums("1", "3"));
        // Submitting is refused with a toast, first for an empty title and then for a title with
        // no photo.
        post.findViewById(R.id.btn_fbzt_submit).performClick();
        assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());
        type(post, R.id.et_zhut, "没有照片");
        post.findViewById(R.id.btn_fbzt_submit).performClick();
        assertEquals("至少上传一张图片!", ShadowToast.getTextOfLatestToast());

        File local = new File(app.getCacheDir(), "local.png");
        write(local, photo());
        // Fakes what UploadImageActivity returns: the path, name and record extras the post screen
        // reads, pointing at a PNG written to the cache folder. Tapping that photo and confirming
        // removes it again without closing the screen.
        Intent uploaded = new Intent().putExtra("path", local.getPath()).putExtra("name", "本地").putExtra("record", "1");
        post.findViewById(R.id.btn_paizsc).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, uploaded);
        GridView grid = post.findViewById(R.id.gv_ygfc);
        assertEquals(1, count(grid));
        tap(grid, 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(grid));
        assertFalse(post.isFinishing());

        // 李四 belongs to another company
        home("13300000002", "654321");
        // Opening the post screen as 13300000002 brings up a refusal dialog, and confirming it
        // closes the screen.
        post = postScreen(albums("1", "3"));
        assertEquals("您的帐号无权进行此操作。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(post.isFinishing());
    }

    @Test
    public void pickedImageUploadsAndAFailedUploadOffersRetry() throws Exception {
        home("13300000001", "123456");
        Activity post = postScreen(albums("1", "3"));
        Activity upload = uploadScreen(post, R.id.btn_bengdsc);
        // Gallery path: the picked content uri is backed by a PNG stream in the shadow content
        // resolver. After the upload, the path in the result names a file that exists, so the
        // picked image was stored as a local file.
        IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) upload.findViewById(R.id.iv_photo)).getDrawable());
        upload.findViewById(R.id.bt_upimg).performClick();
        idle();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(shadowOf(upload).getResultIntent().getStringExtra("path")).exists());

        // the camera came back without writing its file: the stand-in gets an empty photo
        upload = uploadFromCamera(uploadScreen(post, R.id.btn_paizsc), new byte[0], "空");
        // With empty bytes the upload fails. The failure dialog's positive button is 重试, and its
        // negative button closes the screen.
        ShadowAlertDialog failed = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("上传失败!", failed.getMessage().toString());
        assertEquals("重试", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(upload.isFinishing());
    }

    /** Opens the first album of the company's first tag from its album list. */
    private Activity firstAlbum() throws Exception {
        // Company 1, tag 1 is the album used by the photo and comment tests.
        home("13300000001", "123456");
        Activity albums = albums("1", "1");
        tap((GridView) albums.findViewById(R.id.gv_ygfc), 0);
        Activity photos = start(ITVYgfcViewPhotoActivity.class, shadowOf(albums).getNextStartedActivity());
        idle();
        return photos;
    }

    @Test
    public void leavingAlbumsOrPhotosBeforeTheyArriveIsNoCrash() throws Exception {
        home("13300000001", "123456");
        // Each screen is created and destroyed before idle lets its load finish, so the reply
        // arrives after destroy; the test passes if nothing is thrown. The photo screen's intent
        // comes from tapping the first album.
        Intent list = new Intent(app, ITVYgfcActivity.class).putExtra("companyId", "1").putExtra("departId", "1");
        Robolectric.buildActivity(ITVYgfcActivity.class, list).create().destroy();
        idle();
        Activity albums = albums("1", "1");
        tap((GridView) albums.findViewById(R.id.gv_ygfc), 0);
        Robolectric.buildActivity(ITVYgfcViewPhotoActivity.class, shadowOf(albums).getNextStartedActivity())
                .create().destroy();
        idle();
    }

    @Test
    public void anImageWhoseServerDropsTheConnectionIsNotFetchedAgainAndAgain() throws Exception {
        // Port 0 lets the system pick a free port. The thread accepts each connection, closes it
        // at once and counts it, and it ends when closing the server makes accept throw.
        try (ServerSocket server = new ServerSocket(0)) {
            AtomicInteger connections = new AtomicInteger();
            new Thread(() -> {
                try {
                    while (true) {
                        server.accept().close();
                        connections.incrementAndGet();
                    }
                } catch (Exception closed) {
                }
            }).start();
            new AsynImageLoader(MmsPortalApplication.getApp().getHttpClient()).showImageAsyn(new SoftReference<ImageView>(
                    new ImageView(app)), "http://127.0.0.1:" + server.getLocalPort() + "/a.png", R.drawable.bg_loding);
            // Once four connections have come in, about 300 ms more of sleeps and idle passes give
            // the loader time to ask again; the count staying at 4 shows it does not.
            await(() -> connections.get() >= 4);
            for (int i = 0; i < 30; i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals(4, connections.get()); // one request, tried again three times by the http client
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void albumShowsItsPhotosAndTheirMenu() throws Exception {
        Activity photos = firstAlbum();
        // The album has at least two photos, and the first is described 门头. The test waits for the
        // first large image to load, then next moves the gallery to position 1, described 大厅.
        Gallery gallery = photos.findViewById(R.id.gallery);
        int before = count(gallery);
        assertTrue(before >= 2);
        assertEquals("门头", text(photos, R.id.tv_detail));
        await(() -> "done".equals(((ITVDownloadStatus) photos.findViewById(R.id.iv_img).getTag()).getStatus()));
        photos.findViewById(R.id.bth_next).performClick();
        idle();
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals("大厅", text(photos, R.id.tv_detail));

        // Menu item 2 answers 设置成功!. Afterwards the album's path, read again from the portal,
        // equals that of its second photo, the selected 大厅, so the selected photo became the
        // album's cover. Item 1 then removes the selected photo, leaving one fewer in the gallery.
        photos.onContextItemSelected(new RoboMenuItem(2));
        idle();
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        YgfcBean album = MmsPortalApplication.getApp().getYgfcByPage("1", "1", "0", "1", "6").getResult().get(0);
        YgfcBean hall = MmsPortalApplication.getApp().getYgfcByPage("1", "1", String.valueOf(album.getInfoId()), "1", "6").getResult().get(1);
        assertEquals(hall.getInfoPath(), album.getInfoPath());

        photos.onContextItemSelected(new RoboMenuItem(1));
        idle();
        assertEquals(before - 1, count(gallery));

        // Adding photos reuses ITVYgfcPostActivity, started for a result with the album's infoId
        // as batchNo so the photos join this album.
        photos.findViewById(R.id.btn_upload_img).performClick();
        Intent more = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(ITVYgfcPostActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(String.valueOf(album.getInfoId()), more.getStringExtra("batchNo"));
    }

    @Test
    public void commentsAreListedPostedAndCounted() throws Exception {
        Activity photos = firstAlbum();
        // The comment list is started for a result so that its new count can flow back to the
        // photo screen; its first row's author is 李四.
        photos.findViewById(R.id.btn_chakpl).performClick();
        Intent toComments = shadowOf(photos).getNextStartedActivityForResult().intent;
        Activity comments = start(ITVYgfcCommentActivity.class, toComments);
        idle();
        ListView list = comments.findViewById(R.id.lv_comments);
        int before = count(list);
        assertEquals("李四:", ((Map<?, ?>) list.getAdapter().getItem(0)).get("item_record_title"));

        comments.findViewById(R.id.btn_fbpinl).performClick();
        Intent toPost = shadowOf(comments).getNextStartedActivityForResult().intent;
        Activity post = start(ITVYgfcPostCommentActivity.class, toPost);
        // With empty content, publishing moves focus to the field and shows no new dialog, which
        // the test takes to mean nothing was sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        post.findViewById(R.id.btn_fbzt).performClick();
        assertTrue(post.findViewById(R.id.et_content).isFocused());
        assertEquals("nothing was sent", dialogs, ShadowDialog.getShownDialogs().size());
        type(post, R.id.et_content, "不错");
        post.findViewById(R.id.btn_fbzt).performClick();
        idle();
        assertEquals("评论成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Closing the success dialog with its neutral button leaves a result whose commentNum is
        // one more than the list held.
        confirm(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(before + 1, shadowOf(post).getResultIntent().getIntExtra("commentNum", 0));

        // Results are passed back by hand at each level: the comment list grows by one, and the
        // count returned on back lands in the photo screen's label. With 3 comments before, the
        // label reads (4条评论).
        shadowOf(comments).receiveResult(toPost, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        idle();
        assertEquals(before + 1, count(list));
        comments.onBackPressed();
        shadowOf(photos).receiveResult(toComments, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals("(" + (before + 1) + "条评论)", text(photos, R.id.tv_comment));
    }
}
