/*
 * Edits the profile opened from the Account tab and checks what the server keeps: a saved edit, a
 * refused postal code and an uploaded photo. Each test enters edit mode through the toolbar
 * button, later saves through the same button, and waits for the success dialog before reading the
 * server's user record. The photo test registers MediaScanner under the media store authority. It
 * answers the app's chooser with a JPEG tagged for rotation and decodes the uploaded picture to
 * check its size.
 */
package com.welbenia.dynacare.account

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.profile.ProfileFragment
import java.io.File
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ProfileFragmentTest : AccountTestBase() {

    /**
     * A getter, so each read gets the server's current record, including the changes a save made.
     */
    private val user get() = server.state.account(LAB_USER)!!.user

    /** Opens My profile from the Account tab with the user's data shown, and taps Edit. */
    private fun openProfileInEditMode() {
        assertTrue(openFromAccount(R.id.account_profile_button) is ProfileFragment)
        // Waiting for the seed first name means the server's data has filled the form before any
        // field is changed.
        waitFor("the profile") { text(R.id.profile_first_name_edit) == "Alex" }
        // The same toolbar button enters edit mode here and saves the form later.
        tap(activity.findViewById<View>(R.id.toolbar_save_btn))
        assertTrue(view<EditText>(R.id.profile_first_name_edit).isEnabled)
    }

    @Test
    fun anEditedProfileIsSavedOnTheServer() {
        openProfileInEditMode()
        assertEquals("Ontario", text(R.id.profile_province_edit))
        type(R.id.profile_first_name_edit, "Alexandra")
        type(R.id.profile_city_edit, "Gatineau")
        tap(view(R.id.profile_province_edit))
        // The province field opens a list dialog; the name picked here is stored on the server as
        // its short code, as checked below.
        pick("Quebec", ShadowAlertDialog.getLatestAlertDialog().listView)
        type(R.id.profile_postal_code_edit, "J8X 3X7")

        tap(activity.findViewById<View>(R.id.toolbar_save_btn))
        waitForDialog(string(R.string.myprofile_success))

        assertEquals("Alexandra", user.get("firstName").asString)
        val address = user.getAsJsonObject("address")
        assertEquals("Gatineau", address.get("city").asString)
        assertEquals("QC", address.get("province").asString)
        assertEquals("J8X 3X7", address.get("postalCode").asString)
    }

    @Test
    fun aBadPostalCodeIsRefused() {
        openProfileInEditMode()
        type(R.id.profile_postal_code_edit, "12345")
        tap(activity.findViewById<View>(R.id.toolbar_save_btn))

        // The error shows on the field's layout, and the server's postal code keeps its seed
        // value, so the refused form was never sent.
        assertEquals(string(R.string.postal_code_not_valid), view<TextInputLayout>(R.id.profile_postal_code_layout).error)
        assertEquals("K1P 5K7", user.getAsJsonObject("address").get("postalCode").asString)
    }

    /**
     * The device's media scanner, as far as the system asks it when the camera's output file goes
     * out in the picker intent of an app targeting SDK 28: the content address of the file.
     */
    class MediaScanner : ContentProvider() {
        /**
         * Any method asked gets the same content address back; the other operations return null or
         * zero.
         */
        override fun call(method: String, arg: String?, extras: Bundle?) =
            Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1")) }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aNewPhotoIsUploadedAndTheServerReturnsIt() {
        // Registered before the screen opens, so it is in place when the picker intent is built.
        Robolectric.setupContentProvider(MediaScanner::class.java, MediaStore.AUTHORITY)
        openProfileInEditMode()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        tap(view(R.id.account_header_edit))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)

        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg")
        // A 40 by 30 image tagged rotate-90 must arrive turned upright, which makes it 30 wide and
        // 40 high.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
        // Delivered as the chooser's result with a file address as its data, the way a picked
        // image comes back.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitForDialog(string(R.string.myprofile_pic_success))

        // The server keeps the picture as Base64. Decoding only the bounds reads its size without
        // building the bitmap.
        val uploaded = Base64.getDecoder().decode(user.get("picture").asString)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size, options)
        assertEquals("the photo is turned upright by its EXIF tag", 30 to 40, options.outWidth to options.outHeight)
    }
}
