/*
 * Lets the user replace either of two stored security questions and its answer, one panel at a
 * time. The presenter supplies the picker choices and the current pair; setQuestionData fills both
 * question fields and keeps each stored answer. A click on a collapsed question field expands its
 * answer panel, and a further click or focus opens the picker, whose callback records the chosen
 * key, text and index in fields both panels share. A save button validates its panel, writes into
 * the matching entry of the received list and submits the list; success reloads the pair, failure
 * offers leaving the screen.
 */
package com.welbenia.dynacare.account.settings.newsequrityquestions

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.constraintlayout.widget.Group
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.SecurityQuestionDialogueModel
import com.welbenia.dynacare.account.SecurityQuestionModel
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SetEditTextwithId
import com.welbenia.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

class NewSecurityQuestionsFragment : BaseFragment(), NewSecurityQuestionContract.View {

    /**
     * Choices shown by both pickers; set by the presenter and passed unchanged to
     * Utils.showSecurityQuestUsTopicList, so it is still null if a picker opens before
     * setQuestionListData has run.
     */
    var securityQuestListReceived: ArrayList<SecurityQuestionDialogueModel>? = null
    private lateinit var presenter: NewSecurityQuestionContract.Presenter
    /**
     * Stored answers for entries 0 and 1. Each one prefills its own answer field when that panel
     * expands, and each submit handler compares its typed answer against the other question's
     * stored answer.
     */
    private var first_answer_from_server: String? = null
    private var second_answer_from_server: String? = null
    /**
     * The user's current pair, read by index 0 and 1. The prepare methods edit this same list in
     * place and submit it, so it must hold at least two entries.
     */
    var securityQuestSetReceived: ArrayList<SecurityQuestionModel>? = null
    /**
     * Key and text of the last picker choice, shared by both panels. For a custom question, the
     * typed question replaces the text at submit time, and question_picked_index says which panel
     * these values belong to.
     */
    private var question_key_to_send: String? = null
    private var question_value_to_send: String? = null
    // The question (0 or 1) whose picker supplied question_key_to_send and question_value_to_send.
    private var question_picked_index: Int? = null
    /**
     * Untrimmed answer text of the panel being saved. Each submit handler sets it right before
     * calling its prepare method.
     */
    private var answer_to_send: String? = null

    /**
     * Only stored here; it is read again each time a picker opens.
     */
    override fun setQuestionListData(data: ArrayList<SecurityQuestionDialogueModel>?) {
        securityQuestListReceived = data
    }


    /**
     * Fills the two question fields from entries 0 and 1 and keeps their answers for prefilling; a
     * list with fewer than two entries makes get(1) throw. Writing both fields replaces any
     * question text a picker put there.
     */
    override fun setQuestionData(data: ArrayList<SecurityQuestionModel>?) {
        securityQuestSetReceived = data
        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first)
            .setText(securityQuestSetReceived?.get(0)?.questionValue)
        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second)
            .setText(securityQuestSetReceived?.get(1)?.questionValue)
        first_answer_from_server = securityQuestSetReceived?.get(0)?.answerValue
        second_answer_from_server = securityQuestSetReceived?.get(1)?.answerValue
        // Ends the progress indicator shown in onViewCreated.
        hideProgressBar()
    }

    /**
     * The screen's notice for a failed API call: the same try-again dialog as a failed save.
     */
    override fun showDialog() {
        onRequestFailed(Exception())
    }


    /**
     * Hides the indicator, logs an error event and shows a dialog whose positive action pops this
     * fragment off the back stack, so confirming the try-again prompt leaves this screen.
     */
    override fun onRequestFailed(exception: Exception) {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.ERROR_EVENT,
            "Error Event",
            "we failed to get api result"
        )
        val onTryAgain = DialogInterface.OnClickListener { _, _ ->
            findNavController().popBackStack()
        }
        showDialog(
            "",
            FlashClient.getString(getString(R.string.tryAgain))
                ?: getString(R.string.tryAgain),
            FlashClient.getString(getString(R.string.yes))
                ?: getString(R.string.yes),
            "",
            onTryAgain
        )
    }


    /**
     * Runs after a save. It asks the presenter for the pair again, logs the change and shows a
     * confirmation that cannot be dismissed without OK. OK collapses whichever answer panel is
     * still open, clearing that panel's errors before collapsing it.
     */
    override fun onRequestSuccess() {
        presenter.getQuestionDataFromServer()
        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.TASK_EVENT,
            " My Account",
            "account_settings_securityquestionchanged"
        )
        hideProgressBar()
        // context!! throws if the fragment is detached when this result arrives.
        val alert = AlertDialog.Builder(context!!)
            .setTitle("")
            .setMessage(
                FlashClient.getString(getString(R.string.changesecurity_success))
                    ?: getString(R.string.changesecurity_success)
            )
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (requireView().findViewById<LinearLayout>(R.id.security_ques_first_ans_layout)
                        .visibility == View.VISIBLE
                ) {
                    resetFirstQuesErrAlertOnCancel()
                    onSelectFirstQuestCancel()
                }

                if (requireView().findViewById<LinearLayout>(R.id.security_ques_sec_ans_layout)
                        .visibility == View.VISIBLE
                ) {
                    resetSecondQuesErrAlertOnCancel()
                    onSelectSecondQuestCancel()
                }
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.TASK_EVENT,
                    " My Account",
                    "account_settings_security"
                )
            }
            .show()
        // The button is looked up only after show(), when the dialog has created its buttons.
        // setCancelable(false) keeps Back from closing the dialog without OK.
        val positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setTextColor(ContextCompat.getColor(context!!, R.color.turquoise_blue_two))
        alert.setCancelable(false)
    }

    /**
     * Fixed key identifying this page.
     */
    override fun getPageStringKey(): String {
        return "setting_new_security_question"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_security_questions, container, false)
    }

    /**
     * The presenter is built here, before onResume calls subscribe on it, so the lateinit field is
     * set in time. The indicator stays up until one of the presenter callbacks hides it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = NewSecurityQuestionPresenter(this)
        showProgressBar()
        initUI()
    }


    override fun onResume() {
        super.onResume()
        presenter.subscribe()

    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    /**
     * Trims the shared account header down to this screen's title and gives both question fields
     * the pencil icon of the collapsed state. It then wires every listener; the icon switches to
     * an arrow when a panel expands and back to the pencil when it collapses.
     */
    private fun initUI() {
        requireView().findViewById<View>(R.id.new_security_ques_header_layout)
            .findViewById<CircleImageView>(R.id.account_header_photo).visibility = View.GONE

        requireView().findViewById<Group>(R.id.profile_header_edit_mode_group).visibility =
            View.GONE

        requireView().findViewById<View>(R.id.new_security_ques_header_layout)
            .findViewById<FlashTextView>(R.id.account_header_expiry).visibility = View.GONE

        requireView().findViewById<View>(R.id.new_security_ques_header_layout)
            .findViewById<TextView>(R.id.account_header_expiry_text).visibility = View.GONE

        requireView().findViewById<View>(R.id.new_security_ques_header_layout)
            .findViewById<FlashTextView>(R.id.change_security_ques_title).visibility = View.VISIBLE

        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second)
            .setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context!!, R.drawable.ic_edit_pencil),
                null
            )

        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first)
            .setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context!!, R.drawable.ic_edit_pencil),
                null
            )

        // A click on a collapsed first question expands its answer panel, prefilled with the
        // stored answer. A click while the panel is expanded opens the picker instead. The second
        // panel's errors are cleared either way.
        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first)
            .setOnClickListener {
                resetSecondQuesErrAlertOnCancel()
                if (requireView().findViewById<LinearLayout>(R.id.security_ques_first_ans_layout)
                        .visibility == View.VISIBLE
                ) {
                    onSelectTopicForQuesFirst()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.security_ques_first_ans_layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text)
                        .setText(first_answer_from_server)
                    requireView().findViewById<FlashTextView>(R.id.req_field_prompt_first).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context!!, R.drawable.ic_below_arrow),
                            null
                        )
                }
            }

        // Same click handling for question 1, clearing the first panel's errors instead.
        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second)
            .setOnClickListener {
                resetFirstQuesErrAlertOnCancel()
                if (requireView().findViewById<LinearLayout>(R.id.security_ques_sec_ans_layout)
                        .visibility == View.VISIBLE
                ) {
                    onSelectTopicForQuesSecond()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.security_ques_sec_ans_layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text)
                        .setText(second_answer_from_server)
                    requireView().findViewById<FlashTextView>(R.id.req_field_prompt_sec).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context!!, R.drawable.ic_below_arrow),
                            null
                        )

                }
            }

        // Gaining focus opens the picker at once, even while the panel is collapsed; the picker
        // callback then expands the panel itself.
        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    resetSecondQuesErrAlertOnCancel()
                    onSelectTopicForQuesFirst()
                }
            }
        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    resetFirstQuesErrAlertOnCancel()
                    onSelectTopicForQuesSecond()
                }
            }

        // Collapses the first panel, emptying its answer and errors, and asks the presenter for
        // the pair again. hideProgressBar runs right after that call returns.
        requireView().findViewById<FlashButton>(R.id.sec_cancel_first).setOnClickListener {
            showProgressBar()
            resetFirstQuesErrAlertOnCancel()
            onSelectFirstQuestCancel()
            presenter.getQuestionDataFromServer()
            hideProgressBar()
        }
        requireView().findViewById<FlashButton>(R.id.sec_cancel_second).setOnClickListener {
            showProgressBar()
            resetSecondQuesErrAlertOnCancel()
            onSelectSecondQuestCancel()
            presenter.getQuestionDataFromServer()
            hideProgressBar()
        }
        // Each save button validates only its own panel.
        requireView().findViewById<FlashButton>(R.id.sec_save_changes_first).setOnClickListener {
            handleFirstQuestionSubmit()
        }

        requireView().findViewById<FlashButton>(R.id.sec_save_changes_second).setOnClickListener {
            handleSecondQuestionSubmit()
        }
    }

    /**
     * Validates the second panel and submits only when every check passes. Empty fields and
     * repeated questions add to errorCount, while special-character checks return Booleans that
     * also block the submit. Several errors can show at once: an empty answer and a repeated
     * question each add one, giving errorCount 2.
     */
    private fun handleSecondQuestionSubmit() {
        var errorCount = 0
        var isAnswerSimilar = false
        var hasSpecialCharacter = false
        var hasSpecialCharacterInQues = false
        val answerSecond =
            requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text).text.toString()
        // An answer equal to the other question's answer skips the answer validation
        if (answerSecond.trim() == first_answer_from_server) {
            isAnswerSimilar = true
        }
        if (!isAnswerSimilar) {
            if (requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text).text.toString().isEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.sec_second_answer_layout).error =
                    FlashClient.getString(getString(R.string.new_sec_ques_answer))
                        ?: getString(R.string.new_sec_ques_answer)
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.new_sec_ques_answer))
                        ?: getString(R.string.new_sec_ques_answer)
                )
                errorCount++
            } else {
                requireView().findViewById<TextInputLayout>(R.id.sec_second_answer_layout).isErrorEnabled = false
                // The text, the layout and a message go to Utils.isContainingSpecialCharacters;
                // only its Boolean result is used here.
                hasSpecialCharacter = Utils.isContainingSpecialCharacters(
                    requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text).text.toString(),
                    requireView().findViewById<TextInputLayout>(R.id.sec_second_answer_layout),
                    FlashClient.getString(getString(R.string.new_sec_ques_special_characters))
                        ?: getString(R.string.new_sec_ques_special_characters)
                )
            }
        }


        // This layout becomes visible only when the picker returned customQuestToShow for this
        // question, so the typed question is checked instead of the picked one.
        if (requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).visibility == View.VISIBLE) {
            // Both sides are trimmed, so typing "Pet name" here while the first field reads "Pet
            // name " fails. This check runs before the empty check, so an empty own question next
            // to an empty first field reports the same-question error.
            if (requireView().findViewById<FlashEditText>(R.id.sec_second_own_quest_text).text.toString()
                    .trim() == requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first).text.toString()
                    .trim()
            ) {
                requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).error =
                    FlashClient.getString(getString(R.string.new_sec_ques_same_ques))
                        ?: getString(R.string.new_sec_ques_same_ques)
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.new_sec_ques_same_ques))
                        ?: getString(R.string.new_sec_ques_same_ques)
                )
                errorCount++
            } else if (requireView().findViewById<FlashEditText>(R.id.sec_second_own_quest_text).text.toString()
                    .isEmpty()
            ) {
                requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).error =
                    FlashClient.getString(getString(R.string.new_sec_ques_own_ques))
                        ?: getString(R.string.new_sec_ques_own_ques)
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.new_sec_ques_own_ques))
                        ?: getString(R.string.new_sec_ques_own_ques)
                )
                errorCount++
            } else {
                requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).isErrorEnabled = false
                // The typed question overrides the picker's text; question_key_to_send keeps the
                // picked key. The last picker choice is what made this layout visible, so
                // question_picked_index is already 1.
                question_value_to_send =
                    requireView().findViewById<FlashEditText>(R.id.sec_second_own_quest_text).text.toString()
                        .trim()
                hasSpecialCharacterInQues = Utils.isContainingSpecialCharacters(
                    requireView().findViewById<FlashEditText>(R.id.sec_second_own_quest_text).text.toString(),
                    requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout),
                    FlashClient.getString(getString(R.string.new_sec_ques_special_characters_ques))
                        ?: getString(R.string.new_sec_ques_special_characters_ques)
                )
            }

            // A special character in either the answer or the typed question blocks the save.
            if (errorCount == 0 && !hasSpecialCharacter && !hasSpecialCharacterInQues) {
                answer_to_send =
                    requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text).text.toString()
                prepareSecondQuestionPostModel()
            }


        } else {
            // With a listed question, the picked text must differ from the first question's text,
            // comparing what the two fields show after trimming.
            if (requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second).text.toString().trim() == requireView().findViewById<TextInputEditText>(
                    R.id.contact_select_topic_text_first
                ).text.toString().trim()
            ) {
                requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout_second).error =
                    FlashClient.getString(getString(R.string.new_sec_ques_same_ques))
                        ?: getString(R.string.new_sec_ques_same_ques)
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.new_sec_ques_same_ques))
                        ?: getString(R.string.new_sec_ques_same_ques)
                )
                errorCount++
            } else {
                requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout_second).isErrorEnabled =
                    false
            }
            // The question came from the list, so only the answer's special-character result
            // matters here.
            if (errorCount == 0 && !hasSpecialCharacter) {
                answer_to_send =
                    requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text).text.toString()
                prepareSecondQuestionPostModel()
            }

        }

    }

    /**
     * Same checks as handleSecondQuestionSubmit, for question 0. The typed answer is compared with
     * the second stored answer, and the question with the second question field.
     */
    private fun handleFirstQuestionSubmit() {
        var errorCount = 0
        var isAnswerSimilar = false
        var hasSpecialCharacter = false
        var hasSpecialCharacterInQuesFirst = false
        val answerFirst =
            requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text).text.toString()
        // An answer equal to the other question's answer skips the answer validation
        if (answerFirst.trim() == second_answer_from_server) {
            isAnswerSimilar = true
        }
        if (!isAnswerSimilar) {
            if (requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text).text.toString()
                    .isEmpty()
            ) {
                requireView().findViewById<TextInputLayout>(R.id.sec_first_answer_layout).error =
                    FlashClient.getString(getString(R.string.new_sec_ques_answer))
                        ?: getString(R.string.new_sec_ques_answer)
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.new_sec_ques_answer))
                        ?: getString(R.string.new_sec_ques_answer)
                )
                errorCount++
            } else {
                requireView().findViewById<TextInputLayout>(R.id.sec_first_answer_layout).isErrorEnabled = false
                hasSpecialCharacter = Utils.isContainingSpecialCharacters(
                    requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text).text.toString(),
                    requireView().findViewById<TextInputLayout>(R.id.sec_first_answer_layout),
                    FlashClient.getString(getString(R.string.new_sec_ques_special_characters))
                        ?: getString(R.string.new_sec_ques_special_characters)
                )
            }

        }

        // Visible only after the first picker returned a custom choice, so question_picked_index
        // is 0 when the typed question is stored below.
        if (requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).visibility == View.VISIBLE) {
            if (requireView().findViewById<FlashEditText>(R.id.sec_first_own_quest_text).text.toString()
                    .trim() == requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second).text.toString()
                    .trim()
            ) {
                requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).error =
                    FlashClient.getString(getString(R.string.new_sec_ques_same_ques))
                        ?: getString(R.string.new_sec_ques_same_ques)
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.new_sec_ques_same_ques))
                        ?: getString(R.string.new_sec_ques_same_ques)
                )
                errorCount++
            } else if (requireView().findViewById<FlashEditText>(R.id.sec_first_own_quest_text).text.toString()
                    .isEmpty()
            ) {
                requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).error =
                    FlashClient.getString(getString(R.string.new_sec_ques_own_ques))
                        ?: getString(R.string.new_sec_ques_own_ques)
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.new_sec_ques_own_ques))
                        ?: getString(R.string.new_sec_ques_own_ques)
                )
                errorCount++
            } else {
                requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).isErrorEnabled = false
                // Replaces the picked text with the typed question while keeping the picked key.
                question_value_to_send =
                    requireView().findViewById<FlashEditText>(R.id.sec_first_own_quest_text).text.toString()
                        .trim()
                hasSpecialCharacterInQuesFirst = Utils.isContainingSpecialCharacters(
                    requireView().findViewById<FlashEditText>(R.id.sec_first_own_quest_text).text.toString(),
                    requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout),
                    FlashClient.getString(getString(R.string.new_sec_ques_special_characters_ques))
                        ?: getString(R.string.new_sec_ques_special_characters_ques)
                )
            }

            if (errorCount == 0 && !hasSpecialCharacter && !hasSpecialCharacterInQuesFirst) {
                answer_to_send =
                    requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text).text.toString()
                prepareFirstQuestionPostModel()
            }


        } else {
            // A listed first question must differ from the second field's text after trimming.
            if (requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first).text.toString().trim() == requireView().findViewById<TextInputEditText>(
                    R.id.contact_select_topic_text_second
                ).text.toString().trim()
            ) {
                requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout_first).error =
                    FlashClient.getString(getString(R.string.new_sec_ques_same_ques))
                        ?: getString(R.string.new_sec_ques_same_ques)
                analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.new_sec_ques_same_ques))
                        ?: getString(R.string.new_sec_ques_same_ques)
                )
                errorCount++
            } else {
                requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout_first).isErrorEnabled =
                    false
            }
            if (errorCount == 0 && !hasSpecialCharacter) {
                answer_to_send =
                    requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text).text.toString()
                prepareFirstQuestionPostModel()
            }

        }


    }


    /**
     * Writes the saved answer, and the picked key and text if the first picker supplied them, into
     * entry 0; entry 1 goes out as received. securityQuestionSetToSend is the same list object as
     * securityQuestSetReceived, not a copy, so the received pair changes too, and each fallback
     * reads the value being replaced and leaves it unchanged.
     */
    private fun prepareFirstQuestionPostModel() {
        // Both onRequestSuccess and onRequestFailed hide this indicator.
        showProgressBar()
        val securityQuestionSetToSend = securityQuestSetReceived
        // Only the first entry is updated; unset values fall back to the received ones
        for (i in 0..1) {
            if (i == 0) {
                securityQuestionSetToSend?.get(i)?.answerValue =
                    answer_to_send ?: securityQuestSetReceived?.get(i)?.answerValue
                // question_key_to_send and question_value_to_send are fields shared by both
                // questions; they are used only when the first question's picker supplied them,
                // otherwise the received key and text are kept.
                securityQuestionSetToSend?.get(i)?.questionKey =
                    question_key_to_send?.takeIf { question_picked_index == i } ?: securityQuestSetReceived?.get(i)?.questionKey
                securityQuestionSetToSend?.get(i)?.questionValue =
                    question_value_to_send?.takeIf { question_picked_index == i } ?: securityQuestSetReceived?.get(i)?.questionValue
            }
        }
        // The ?. calls skip a null list, so a missing pair only throws here.
        presenter.submitSecurityQuestion(securityQuestionSetToSend!!)

    }

    /**
     * Same as prepareFirstQuestionPostModel, but for entry 1, leaving entry 0 as received.
     */
    private fun prepareSecondQuestionPostModel() {
        showProgressBar()
        val securityQuestionSetToSend = securityQuestSetReceived
        // Only the second entry is updated; unset values fall back to the received ones
        for (i in 0..1) {
            if (i == 1) {
                // Index 1 must exist; with fewer than two entries get throws, and a null list
                // throws at the submit below.
                securityQuestionSetToSend?.get(i)?.answerValue =
                    answer_to_send ?: securityQuestSetReceived?.get(i)?.answerValue
                securityQuestionSetToSend?.get(i)?.questionKey =
                    question_key_to_send?.takeIf { question_picked_index == i } ?: securityQuestSetReceived?.get(i)?.questionKey
                securityQuestionSetToSend?.get(i)?.questionValue =
                    question_value_to_send?.takeIf { question_picked_index == i } ?: securityQuestSetReceived?.get(i)?.questionValue
            }
        }
        presenter.submitSecurityQuestion(securityQuestionSetToSend!!)
    }

    /**
     * Returns the first panel to its collapsed state: prompt hidden, pencil icon back,
     * own-question field emptied and hidden, answer panel hidden and its answer emptied. The
     * question field's text is not touched; the cancel button follows this with
     * getQuestionDataFromServer.
     */
    private fun onSelectFirstQuestCancel() {
        requireView().findViewById<FlashTextView>(R.id.req_field_prompt_first).visibility = View.GONE
        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first).setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(context!!, R.drawable.ic_edit_pencil),
            null
        )
        // The own-question text is emptied only while its layout shows.
        if (requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).visibility == View.VISIBLE) {
            requireView().findViewById<FlashEditText>(R.id.sec_first_own_quest_text).setText("")
            requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).visibility =
                View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.security_ques_first_ans_layout).visibility =
            View.GONE
        requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text).setText("")
    }

    /**
     * Same collapse for the second panel; both pickers and the success dialog also call it.
     */
    private fun onSelectSecondQuestCancel() {
        requireView().findViewById<FlashTextView>(R.id.req_field_prompt_sec).visibility =
            View.GONE
        requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second).setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(context!!, R.drawable.ic_edit_pencil),
            null
        )

        if (requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).visibility == View.VISIBLE) {
            requireView().findViewById<FlashEditText>(R.id.sec_second_own_quest_text).setText("")
            requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).visibility =
                View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.security_ques_sec_ans_layout).visibility =
            View.GONE
        requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text).setText("")
    }


    /**
     * Opens the question picker on a freshly inflated dialog view. Every state change for question
     * 0 happens in the callback below.
     */
    private fun onSelectTopicForQuesFirst() {

        Utils.showSecurityQuestUsTopicList(
            securityQuestListReceived,
            context!!,
            layoutInflater.inflate(R.layout.view_securty_question_dialog, null),
            object : SetEditTextwithId {
                // stringValue becomes the question text, keyValue the key to submit, and
                // customQuestToShow decides whether the own-question field appears.
                override fun onSetEditTextWithId(
                    stringValue: String,
                    customQuestToShow: Boolean,
                    keyValue: String
                ) {
                    requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first)
                        .setText(stringValue)
                    // A new question makes the old answer stale, so the field is emptied rather
                    // than left holding the stored answer.
                    requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text)
                        .text?.clear()
                    requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_first)
                        .setHint(
                            FlashClient.getString(getString(R.string.contact_selector_empty_string))
                                ?: getString(R.string.contact_selector_empty_string)
                        )
                    if (customQuestToShow) {
                        requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).visibility =
                            View.GONE
                    }
                    // Moves focus to the field that needs input next: the own-question field for a
                    // custom choice, the answer field otherwise.
                    resetAnsFirstFocus(customQuestToShow)

                    // Choosing a first question collapses the second panel so only one question is
                    // edited at a time, and shows the first answer panel, which is still collapsed
                    // when focus opened the picker.
                    onSelectSecondQuestCancel()
                    requireView().findViewById<LinearLayout>(R.id.security_ques_first_ans_layout)
                        .visibility = View.VISIBLE
                    // Stored trimmed. Index 0 makes prepareFirstQuestionPostModel use these
                    // values, while prepareSecondQuestionPostModel ignores them and keeps the
                    // received entry.
                    question_key_to_send = keyValue.trim()
                    question_value_to_send = stringValue.trim()
                    question_picked_index = 0

                }
            })
    }

    /**
     * Picker for question 1; every state change happens in the callback.
     */
    private fun onSelectTopicForQuesSecond() {
        Utils.showSecurityQuestUsTopicList(
            securityQuestListReceived,
            context!!,
            layoutInflater.inflate(R.layout.view_securty_question_dialog, null),
            object : SetEditTextwithId {
                override fun onSetEditTextWithId(
                    stringValue: String,
                    customQuestToShow: Boolean,
                    keyValue: String
                ) {
                    requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second)
                        .setText(stringValue)
                    requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text)
                        .text?.clear()
                    requireView().findViewById<TextInputEditText>(R.id.contact_select_topic_text_second)
                        .setHint(
                            FlashClient.getString(getString(R.string.contact_selector_empty_string))
                                ?: getString(R.string.contact_selector_empty_string)
                        )
                    if (customQuestToShow) {
                        requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).visibility =
                            View.GONE
                    }
                    // Focus is set before the first panel collapses. Collapsing empties the first
                    // panel's answer and own question, so one picker choice never leaves both
                    // panels open.
                    resetAnsSecondFocus(customQuestToShow)
                    onSelectFirstQuestCancel()
                    requireView().findViewById<LinearLayout>(R.id.security_ques_sec_ans_layout)
                        .visibility = View.VISIBLE
                    // Overwrites any key and text the first picker left; with index 1, only entry
                    // 1 of a later submit uses them.
                    question_key_to_send = keyValue.trim()
                    question_value_to_send = stringValue.trim()
                    question_picked_index = 1
                }
            })
    }

    /**
     * Removes shown errors from the first panel; setting isErrorEnabled to false takes the error
     * text off each layout. The handlers call it when the user turns to the second question,
     * cancels or confirms a save.
     */
    private fun resetFirstQuesErrAlertOnCancel() {
        if (requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).visibility == View.VISIBLE) {
            requireView().findViewById<TextInputLayout>(R.id.sec_first_own_quest_layout).isErrorEnabled =
                false
        }
        requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout_first).isErrorEnabled =
            false
        requireView().findViewById<TextInputLayout>(R.id.sec_first_answer_layout).isErrorEnabled =
            false
    }

    /**
     * Same error clearing for the second panel.
     */
    private fun resetSecondQuesErrAlertOnCancel() {
        if (requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).visibility == View.VISIBLE) {
            requireView().findViewById<TextInputLayout>(R.id.sec_second_own_quest_layout).isErrorEnabled =
                false
        }
        requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout_second).isErrorEnabled =
            false
        requireView().findViewById<TextInputLayout>(R.id.sec_second_answer_layout).isErrorEnabled =
            false
    }
    /**
     * Called after a picker choice for question 1 so the cursor lands where input is needed next.
     */
    private fun resetAnsSecondFocus(customQuestToShow: Boolean) {
        if (customQuestToShow) {
            requireView().findViewById<FlashEditText>(R.id.sec_second_own_quest_text).requestFocus()
        } else {
            requireView().findViewById<FlashEditText>(R.id.sec_second_answer_text).requestFocus()
        }
    }

    /**
     * Same focus choice for question 0.
     */
    private fun resetAnsFirstFocus(customQuestToShow: Boolean) {
        if (customQuestToShow) {
            requireView().findViewById<FlashEditText>(R.id.sec_first_own_quest_text).requestFocus()

        } else {
            requireView().findViewById<FlashEditText>(R.id.sec_first_answer_text).requestFocus()
        }
    }
}
