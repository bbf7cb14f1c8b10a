/*
 * Shows a member's profile and lets them edit it. The presenter hands over a ProfileModel through
 * setUserData, which fills the header and the form fields. The save/edit action switches between
 * view and edit mode. editModeToggle enables the editable fields, swaps the visible view groups
 * and installs pickers and focus handlers. A second press validates the form and passes an updated
 * user model to the presenter. A new picture goes through a permission check, a camera-or-gallery
 * chooser, EXIF rotation and a presenter upload, and ends in uploadImageComplete.
 */
package com.welbenia.dynacare.account.profile

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.Address
import com.welbenia.dynacare.account.Membership
import com.welbenia.dynacare.account.ProfileModel
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils
import com.welbenia.utils.setUnderlineColor
import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.fragment_profile.view.*
import java.io.File
import java.io.InputStream

class ProfileFragment : BaseFragment(), ProfileContract.View {
    override fun getPageStringKey(): String {
        return "profile_main"
    }

    /**
     * Current mode. The save/edit action sets it to true, and only the OK button of the success
     * dialog sets it back to false, so a failed update leaves the form in edit mode.
     */
    private var isEditMode = false
    private lateinit var presenter: ProfileContract.Presenter
    /**
     * Fields that editModeToggle enables and underlines together. The phone, birth date and
     * combined address fields are not in it. onViewCreated rebuilds the list and onDestroyView
     * empties it.
     */
    private lateinit var editListArray: ArrayList<FlashEditText>

    /**
     * Kept from the last setUserData call so that editModeToggle can decide whether to show the
     * expiry row again when leaving edit mode.
     */
    private var membership: Membership? = null
    /**
     * Request code checked in onRequestPermissionsResult. The request it tags asks for both
     * storage and camera.
     */
    private val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 222

    /**
     * Values written to the model's language field. Any stored language other than fr is shown as
     * English.
     */
    private val EN_KEY = "en"
    private val FR_KEY = "fr"

    /**
     * Values written to the model's gender field. Anything other than female, null included, is
     * shown and saved as male.
     */
    private val MALE_KEY = "male"
    private val FEMALE_KEY = "female"

    /**
     * File the camera writes to. When a result carries no data Uri, onActivityResult reads this
     * file instead.
     */
    private var tempImageFile: File? = null
    /**
     * Request code for the image chooser result.
     */
    private val PICK_IMAGE = 111

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is created and subscribed each time the view is created, and unsubscribed
        // in onStop.
        presenter = ProfilePresenter()
        presenter.subscribe(this)
        // Pattern used throughout: the resource string is the FlashClient lookup key, and the
        // resource text itself is shown when the lookup returns null.
        val title = FlashClient.getString(getString(R.string.toolbar_profile)) ?: getString(R.string.toolbar_profile)
        setupProfileToolbar(title, false)
        // Order does not matter. editModeToggle only iterates the list to set each field's enabled
        // state and underline color.
        editListArray = arrayListOf(
                profile_street_number_edit,
                profile_street_name_edit,
                profile_unit_edit,

                profile_city_edit,
                profile_province_edit,
                profile_postal_code_edit,

                profile_language_edit,
                profile_gender_edit,

                profile_first_name_edit,
                profile_middle_name_edit,
                profile_last_name_edit
        )
        setOnSaveEditClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the destroyed views. onViewCreated fills the list again.
        editListArray.clear()
    }

    override fun onSaveEditClicked() {
        // Logged on every press, whether the press enters edit mode or saves.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, " My Account", "account_myprofile_edit")
        // validateForm runs only in edit mode. If the input is invalid in edit mode, control falls
        // into the else branch, which reapplies edit mode and leaves the errors from validateForm
        // on screen.
        if (isEditMode && validateForm()) {
            updateProfile()
        } else {
            isEditMode = true
            editModeToggle(isEditMode)
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    /**
     * Records an error analytics event only. Nothing is shown to the user.
     */
    override fun showDialog() {
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
    }

    /**
     * Shows the profile-exists title and message, then logs the same error event as showDialog.
     */
    override fun showProfile405Dialog() {
        val title = FlashClient.getString(getString(R.string.myprofile_edit_profile_exists_title)) ?: getString(R.string.myprofile_edit_profile_exists_title)
        val message = FlashClient.getString(getString(R.string.myprofile_edit_profile_exists)) ?: getString(R.string.myprofile_edit_profile_exists)
        showDialog(title, message)
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")

    }

    override fun setUserData(data: ProfileModel) {
        // Data can arrive after the fragment is detached or its view is gone. Both checks return
        // early, so the view lookups below are not reached.
        if (!isAdded)
            return
        if (profile_header_edit_mode_group == null )
            return

        val userModel = data.userModel
        membership = data.membership
        // Restores the view-mode groups and hides the edit notes. isEditMode and the enabled state
        // of the fields are not changed here.
        profile_header_edit_mode_group.visibility = View.VISIBLE
        profile_edit_show_group.visibility = View.GONE
        profile_edit_hide_group.visibility = View.VISIBLE


        profile_edit_notes.visibility = View.GONE

        profile_header_layout.account_header_name.text = getString(R.string.my_account_name_string, userModel?.firstName, userModel?.middleName, userModel?.lastName)
        profile_header_layout.account_header_email_text.text = userModel?.email
        profile_header_layout.account_header_pin_text.text = userModel?.PIN

        // The expiry row shows only for a non-empty expiry date. A null membership hides it.
        if (!membership?.expiryDate.isNullOrEmpty()) {
            profile_header_layout.account_header_expiry.visibility = View.VISIBLE
            profile_header_layout.account_header_expiry_text.visibility = View.VISIBLE
            profile_header_layout.account_header_expiry_text.text = Utils.formatDateToUiUse(membership?.expiryDate)
        } else {
            profile_header_layout.account_header_expiry.visibility = View.GONE
            profile_header_layout.account_header_expiry_text.visibility = View.GONE

        }

        profile_birth_date_edit.setText(Utils.formatDateToUiDOBuse(userModel?.birthDate))


        // The unit prefix is built only when aptNumber is non-empty. For example, aptNumber 12
        // gives "12 - ", while an empty or null value gives "". The prefix goes into the address
        // format string along with the street number and name.
        val unitText = if (!userModel?.address?.aptNumber.isNullOrEmpty()) "${userModel?.address?.aptNumber} - "
                else ""

        profile_first_name_edit.setText(userModel?.firstName)
        profile_middle_name_edit.setText(userModel?.middleName)
        profile_last_name_edit.setText(userModel?.lastName)

        profile_address_edit.setText(getString(R.string.my_profile_address_fields_number, unitText, userModel?.address?.streetNumber, userModel?.address?.streetName))
        profile_city_edit.setText(userModel?.address?.city)

        // The model stores a province code, which Utils.getProvinceName turns into a display name.
        // updateProfile maps the name back with Utils.getProviceCode. A null province is passed as
        // an empty string.
        val provinceNameValue=Utils.getProvinceName(context!!, userModel?.address?.province ?: "")
        profile_province_edit.setText(provinceNameValue)
        profile_postal_code_edit.setText(userModel?.address?.postalCode)
        profile_home_phone_edit.setText(Utils.formatPhoneNumberForUiPurpose(userModel?.homePhoneNumber))
        profile_cell_phone_edit.setText(Utils.formatPhoneNumberForUiPurpose(userModel?.cellPhoneNumber))
        // The match is case-insensitive: a stored FR or fr shows the French label, and any other
        // value, null included, shows English.
        val languageValue=if ((userModel?.language?.toLowerCase() ?: "") == FR_KEY)  FlashClient.getString(getString(R.string.french))?:getString(R.string.french)
            else FlashClient.getString(getString(R.string.enlgish))?:getString(R.string.enlgish)
        profile_language_edit.setText(languageValue)
        // Gender uses the same mapping: only female, in any case, shows the female label.
        val genderValue=if ((userModel?.gender?.toLowerCase() ?: "") == FEMALE_KEY) FlashClient.getString(getString(R.string.female))?:getString(R.string.female) else
        FlashClient.getString(getString(R.string.male))?:getString(R.string.male)
        profile_gender_edit.setText( genderValue)
        // The separate street and unit fields hold the same parts that the combined address text
        // above joins together.
        profile_street_number_edit.setText(userModel?.address?.streetNumber)
        profile_street_name_edit.setText(userModel?.address?.streetName)
        profile_unit_edit.setText(userModel?.address?.aptNumber ?: null)

        // The photo and edit icon change only when the Base64 picture decodes to a bitmap. With no
        // picture, the pencil-circle icon is shown.
        if (!userModel.picture.isNullOrEmpty()) {
            val bitmap = Utils.fromBase64ToBitmap(userModel.picture, account_header_photo)
            if (bitmap != null) {
                account_header_photo.setImageBitmap(bitmap)
                account_header_edit.setImageResource(R.drawable.ic_edit)
            }
        } else {
            account_header_edit.setImageResource(R.drawable.ic_edit_pencil_clircle)
        }

    }

    override fun profileEditComplete() {
        analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_myprofile_editsucess")
        // The dialog cannot be dismissed except by OK, and OK's handler is the only place that
        // leaves edit mode.
        val dialog = AlertDialog.Builder(context!!)
                .setTitle("")
                .setMessage(FlashClient.getString(getString(R.string.myprofile_success))?:getString(R.string.myprofile_success))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    isEditMode = false
                    editModeToggle(isEditMode)
                }
                .show()
        // getButton is called after show() because AlertDialog creates its buttons only when it is
        // shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context!!, R.color.turquoise_blue_two))
        dialog.setCancelable(false)
    }

    private fun editModeToggle(isEdit: Boolean) {

        // Everything below depends only on isEdit, so calling again with the same value reapplies
        // the same state.
        account_header_edit.visibility = if (isEdit) View.VISIBLE else View.GONE

        profile_header_edit_mode_group.visibility = if (isEdit) View.GONE else View.VISIBLE

        if (isEdit) {
            // Edit mode marks the fields checked in validateForm with an asterisk: province,
            // postal code, first and last name. Leaving edit mode resets only the province and
            // postal code hints.
            profile_province_layout.hint = (FlashClient.getString(getString(R.string.my_profile_province)) ?: getString(R.string.my_profile_province)) + "*"
            profile_postal_code_layout.hint = (FlashClient.getString(getString(R.string.my_profile_postal_code)) ?: getString(R.string.my_profile_postal_code)) + "*"
            profile_first_name_layout.hint = (FlashClient.getString(getString(R.string.my_profile_first_name)) ?: getString(R.string.my_profile_first_name)) + "*"
            profile_last_name_layout.hint = (FlashClient.getString(getString(R.string.my_profile_last_name)) ?: getString(R.string.my_profile_last_name)) + "*"
            account_header_expiry.visibility = View.GONE
            account_header_expiry_text.visibility = View.GONE
            // The phone fields are not in editListArray, so in edit mode their layouts show a
            // not-editable message in the error slot.
            profile_home_phone_layout.error = FlashClient.getString(resources.getString(R.string.phone_not_editable))
            profile_cell_phone_layout.error = FlashClient.getString(resources.getString(R.string.phone_not_editable))
        } else {
            profile_province_layout.hint = FlashClient.getString(getString(R.string.my_profile_province)) ?: getString(R.string.my_profile_province)
            profile_postal_code_layout.hint = FlashClient.getString(getString(R.string.my_profile_postal_code)) ?: getString(R.string.my_profile_postal_code)

            // Restores the expiry row from the membership saved by setUserData.
            if (!membership?.expiryDate.isNullOrEmpty()) {
                account_header_expiry.visibility = View.VISIBLE
                account_header_expiry_text.visibility = View.VISIBLE
            } else {
                account_header_expiry.visibility = View.GONE
                account_header_expiry_text.visibility = View.GONE

            }
        }

        profile_edit_hide_group.visibility = if (isEdit) View.GONE else View.VISIBLE

        profile_edit_show_group.visibility = if (isEdit) View.VISIBLE else View.GONE

        profile_edit_notes.visibility = if (isEdit) View.VISIBLE else View.GONE

        // Enables each listed field and colors its underline: turquoise when editable, white
        // otherwise.
        editListArray.forEach { it.setEnabled(isEdit)
            setUnderlineColor(it, if (isEdit) R.color.turquoise_blue else R.color.white) }

        // These listeners are set on every toggle. A view holds one focus listener, so each call
        // replaces the previous one rather than adding another. The name fields are trimmed both
        // when they gain focus and when they lose it.
        profile_first_name_edit.setOnFocusChangeListener { view, isFocused ->
            val textValue = profile_first_name_edit.text.toString().trim()
            if (isFocused) {
                profile_first_name_edit.setText(textValue)
            } else {
                profile_first_name_edit.setText(textValue)
                view.clearFocus()
            }
        }

        profile_middle_name_edit.setOnFocusChangeListener { view, isFocused ->
            val textValue = profile_middle_name_edit.text.toString().trim()
            if (isFocused) {
                profile_middle_name_edit.setText(textValue)
            } else {
                profile_middle_name_edit.setText(textValue)
                view.clearFocus()
            }
        }

        profile_last_name_edit.setOnFocusChangeListener { view, isFocused ->
            val textValue = profile_last_name_edit.text.toString().trim()
            if (isFocused) {
                profile_last_name_edit.setText(textValue)
            } else {
                profile_last_name_edit.setText(textValue)
                view.clearFocus()
            }
        }

        // The province picker opens on both click and focus. The first tap gives the field focus,
        // and taps on an already focused field fire the click listener.
        profile_province_edit.setOnClickListener {
            onProvinceClicked(it as EditText)

        }
        profile_province_edit.setOnFocusChangeListener { view, isFocused ->
            if (isFocused) {
                onProvinceClicked(view as EditText)
            } else {
                view.clearFocus()
            }
        }

        // The option labels are rebuilt each time the field gains focus. The chosen label is
        // written into the field, and updateProfile later maps it back to a stored key.
        profile_gender_edit.setOnFocusChangeListener { view, isFocused ->
            val listData = arrayOf(FlashClient.getString(getString(R.string.profile_gender_male))?:getString(R.string.profile_gender_male), FlashClient.getString(getString(R.string.profile_gender_female))?:getString(R.string.profile_gender_female))
            if (isFocused) {
                showList(view as EditText, listData)
            } else {
                view.clearFocus()
            }
        }
        profile_language_edit.setOnFocusChangeListener { view, isFocused ->
            val listData = arrayOf(FlashClient.getString(getString(R.string.profile_lang_eng))?:getString(R.string.profile_lang_eng), FlashClient.getString(getString(R.string.profile_lang_french))?:getString(R.string.profile_lang_french))
            if (isFocused) {
                showList(view as EditText, listData)
            } else {
                view.clearFocus()
            }
        }

        // Runs on every toggle, including when leaving edit mode.
        Utils.initPostalCodeChecks(profile_postal_code_edit, profile_postal_code_layout)

        // Both photo handlers capture isEdit from the latest toggle, since each toggle replaces
        // them. In view mode a tap does nothing.
        account_header_edit.setOnClickListener {
            if (isEdit)
                askPermission()
        }

        account_header_photo.setOnClickListener {
            if (isEdit)
                askPermission()
        }

        val title = FlashClient.getString(getString(R.string.toolbar_profile)) ?: getString(R.string.toolbar_profile)
        setupProfileToolbar(title, isEdit)
    }

    private fun askPermission() {
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // is 0 only when storage and camera are both granted. For example, granted plus denied
        // gives -1, which triggers the request.
        val permissionCheck = (ContextCompat.checkSelfPermission(activity as BaseActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(activity as BaseActivity, Manifest.permission.CAMERA))

        if (permissionCheck != 0) {
            // The fragment's requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        } else {
            chooseImage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // Only the first result, for READ_EXTERNAL_STORAGE, decides whether the chooser opens.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseImage()
            }
        }
    }

    private fun chooseImage() {
        // The chooser offers gallery pickers for any image type, with the camera intent added as
        // an extra choice.
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT, null).apply {
            type = "image/*"
        }
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera is told to write its photo to temp.jpg in the external storage root. The same
        // File is read back in onActivityResult.
        tempImageFile = File(Environment.getExternalStorageDirectory(), "temp.jpg")
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile))
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.apply {
            putExtra(Intent.EXTRA_INTENT, galleryIntent)
            putExtra(Intent.EXTRA_TITLE, "Select from:")
            putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Intent>(cameraIntent))
        }
        startActivityForResult(chooserIntent, PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes, and cancelled choosers, are ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // A gallery pick returns a content Uri in data. With no data Uri, the camera file is
            // read.
            val imageUri = data?.data ?: Uri.fromFile(tempImageFile)
            val inputStream = context?.contentResolver?.openInputStream(imageUri)
            // use closes the first stream after decoding. A null stream or an undecodable image
            // means no upload and no progress bar.
            inputStream?.use { imageStream ->
                val bitmap = BitmapFactory.decodeStream(imageStream)
                bitmap?.let {
                    // decodeStream has read imageStream to its end, so on SDK above 23 the EXIF
                    // reader gets a fresh stream of the same Uri, read from the start.
                    val rotatedBitmap = context!!.contentResolver.openInputStream(imageUri)!!.use { exifStream -> handleRotate(it, imageUri, exifStream) }
                    // The progress bar shown here is hidden in uploadImageComplete.
                    presenter.uploadImage(rotatedBitmap)
                    showProgressBar()
                }
            }
        }
    }

    // Turns the bitmap upright according to its EXIF orientation tag.
    private fun handleRotate(bitmap: Bitmap, uri: Uri, inputStream: InputStream): Bitmap {
        // SDK_INT above M means 24 or higher. Below that, EXIF data is read from the Uri's path,
        // which for the camera's file Uri is the temp file path.
        val exif = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) ExifInterface(inputStream) else ExifInterface(uri.path)
        // A missing tag gives the default 0, which falls to the else branch and returns the bitmap
        // unchanged. Flipped or transposed orientations are also returned unchanged.
        val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitmap, 90)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitmap, 180)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitmap, 270)
            else -> bitmap
        }
    }

    /**
     * The matrix rotates clockwise by the given angle; for example, 90 turns a 4000x3000 bitmap
     * into 3000x4000. The final true argument turns on filtering for the resampled pixels.
     */
    private fun rotateImage(source: Bitmap, angle: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                matrix, true)
    }


    private fun showList(view: EditText, list: Array<String>) {
        // Hides any keyboard the focused field opened before the list is shown.
        hideKeyBoard()
        showPicker(list, view)
    }

    private fun onProvinceClicked(view: EditText) {
        // The picker lists the province names from the values of Utils.returnProvinceHashMap, in
        // that map's iteration order.
        val list = Utils.returnProvinceHashMap(context!!).values
        val pickerList: Array<String> = ArrayList(list).toTypedArray()
        showPicker(pickerList, view)
    }

    /**
     * Picking a value writes it into the field. Both picking and the dialog's button listener call
     * resetFocus.
     */
    private fun showPicker(pickerList: Array<String>, view: EditText) {
        Utils.showPicker(context!!, pickerList,
                object : SetEditText {
                    override fun onSetEditText(value: String) {
                        view.setText(value)
                        resetFocus()
                    }
                },
                DialogInterface.OnClickListener { dialog, which ->
                    resetFocus()
                }
        )
    }

    /**
     * Every check runs even after a failure, so all invalid fields show their errors at once. The
     * result is false if any check failed.
     */
    private fun validateForm(): Boolean {
        var result = true

        // An empty postal code shows the empty message. Otherwise the trimmed text must pass
        // Utils.isPostalValid. The name checks are the only ones that are not sent to analytics.
        if (profile_postal_code_edit.text.isNullOrEmpty()) {
            profile_postal_code_layout.isErrorEnabled = true
            profile_postal_code_layout.error = FlashClient.getString(getString(R.string.postal_code_empty))?:getString(R.string.postal_code_empty)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.postal_code_empty))?:getString(R.string.postal_code_empty))
            result = false
        } else {
            if (Utils.isPostalValid(profile_postal_code_edit.text.toString().trim())) {
                profile_postal_code_layout.isErrorEnabled = false
            } else {
                profile_postal_code_layout.isErrorEnabled = true
                profile_postal_code_layout.error = FlashClient.getString(getString(R.string.postal_code_not_valid))?:getString(R.string.postal_code_not_valid)
                analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.postal_code_not_valid))?:getString(R.string.postal_code_not_valid))
                result = false
            }
        }

        // Province, gender and language fail only when empty, so whitespace counts as filled.
        // Their pickers are what fill them.
        if (profile_province_edit.text.isNullOrEmpty()) {
            profile_province_layout.isErrorEnabled = true
            profile_province_layout.error = FlashClient.getString(getString(R.string.province_empty))?:getString(R.string.province_empty)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.province_empty))?:getString(R.string.province_empty))
            result = false
        } else {
            profile_province_layout.isErrorEnabled = false
        }


        if (profile_gender_edit.text.isNullOrEmpty()) {
            profile_gender_layout.isErrorEnabled = true
            profile_gender_layout.error = FlashClient.getString(getString(R.string.gender_empty))?:getString(R.string.gender_empty)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.gender_empty))?:getString(R.string.gender_empty))
            result = false
        } else {
            profile_gender_layout.isErrorEnabled = false
        }

        if (profile_language_edit.text.isNullOrEmpty()) {
            profile_language_layout.isErrorEnabled = true
            profile_language_layout.error = FlashClient.getString(getString(R.string.language_empty))?:getString(R.string.language_empty)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.language_empty))?:getString(R.string.language_empty))
            result = false
        } else {
            profile_language_layout.isErrorEnabled = false
        }



        // Names are trimmed before the check, so a name made only of spaces fails. Middle name has
        // no check.
        if (profile_first_name_edit.text.toString().trim().isEmpty()) {
            profile_first_name_layout.isErrorEnabled = true
            profile_first_name_layout.error = FlashClient.getString(getString(R.string.myprofile_edit_fieldnotfilled))?:getString(R.string.myprofile_edit_fieldnotfilled)
            result = false
        } else {
            profile_first_name_layout.isErrorEnabled = false
        }
        if (profile_last_name_edit.text.toString().trim().isEmpty()) {
            profile_last_name_layout.isErrorEnabled = true
            profile_last_name_layout.error = FlashClient.getString(getString(R.string.myprofile_edit_fieldnotfilled))?:getString(R.string.myprofile_edit_fieldnotfilled)
            result = false
        } else {
            profile_last_name_layout.isErrorEnabled = false
        }

        return result
    }

    /**
     * Moving focus to root lets the same field gain focus again on the next tap, which reopens its
     * picker.
     */
    private fun resetFocus() {
        hideKeyBoard()
        root.requestFocus()
    }

    private fun updateProfile() {
        // Taking focus first makes the focused field lose focus and run its focus-lost handler,
        // such as trimming a name field, before the text is read.
        root.requestFocus()
        // Changes are applied to the result of copy() on the presenter's model. If the presenter
        // has no model, nothing is sent.
        val model = presenter.getUserModel()?.copy()
        if (model != null) {
            val languageLabel = profile_language_edit.text.toString().trim()
            // Display labels map back to stored keys case-insensitively. Text equal to the French
            // label saves fr and anything else saves en; gender works the same way with female and
            // male.
            val language = if (languageLabel.toLowerCase() == (FlashClient.getString(getString(R.string.french))?:getString(R.string.french)).toLowerCase()) FR_KEY else EN_KEY
            model.language = language
            val gender = if (profile_gender_edit.text.toString().trim().toLowerCase() == (FlashClient.getString(getString(R.string.female))?:getString(R.string.female)).toLowerCase()) FEMALE_KEY else MALE_KEY
            model.gender = gender
            model.firstName = profile_first_name_edit.text.toString().trim()
            model.middleName = profile_middle_name_edit.text.toString().trim()
            model.lastName = profile_last_name_edit.text.toString().trim()

            val streetName = profile_street_name_edit.text.toString().trim()
            val streetNumber = profile_street_number_edit.text.toString().trim()
            val unit = profile_unit_edit.text.toString().trim()
            val postal = profile_postal_code_edit.text.toString().trim()
            val city = profile_city_edit.text.toString().trim()
            val province = profile_province_edit.text.toString().trim()
            // Turns the province display name back into a code, the reverse of the lookup in
            // setUserData.
            val provinceCode = Utils.getProviceCode(context!!, province.trim())
            // Address takes street number, unit, street name, city, province code and postal code,
            // in that order. The unit may be an empty string.
            val address = Address(streetNumber, unit, streetName, city, provinceCode, postal)
            model.address = address
            presenter.updateUser(model)
        }
    }

    /**
     * Called after the upload started in onActivityResult. It shows the returned bitmap, hides the
     * progress bar and confirms with a dialog that only OK can close.
     */
    override fun uploadImageComplete(bitmap: Bitmap) {
        account_header_photo.setImageBitmap(bitmap)
        hideProgressBar()
        val message=FlashClient.getString(getString(R.string.myprofile_pic_success))?:getString(R.string.myprofile_pic_success)
        val title=FlashClient.getString(getString(R.string.success))?:getString(R.string.success)


        val dialog = AlertDialog.Builder(context!!)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context!!, R.color.turquoise_blue_two))
        dialog.setCancelable(false)
    }

}
