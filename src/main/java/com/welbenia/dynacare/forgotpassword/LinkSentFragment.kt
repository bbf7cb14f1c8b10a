package com.welbenia.dynacare.forgotpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.R
import com.welbenia.flash.FlashButton
import com.welbenia.utils.BaseFragment

/**
 * Last step of the forgot-password flow: tells the user that the reset link was sent to their
 * email, with a button back to the login screen.
 */
class LinkSentFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_link_sent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pops the forgot-password screens, so Back from the login screen does not return here.
        view.findViewById<FlashButton>(R.id.link_sent_back_btn).setOnClickListener {
            // With inclusive false, loginFragment stays and only the screens above it are removed;
            // if loginFragment is not on the stack, nothing is popped.
            findNavController().popBackStack(R.id.loginFragment, false)
        }
    }

    /**
     * Key for this page, handed to BaseFragment.
     */
    override fun getPageStringKey(): String {
        return "link_sent"
    }
}
