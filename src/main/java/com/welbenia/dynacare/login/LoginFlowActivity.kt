/*
 * Hosts the login navigation flow in the fragment_loginflow layout and calls restartKoin on the
 * application at each creation; the cast needs applicationContext to be a MainApplication or it
 * throws.
 */
package com.welbenia.dynacare.login

import android.os.Bundle
import androidx.navigation.findNavController
import com.welbenia.dynacare.R
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.MainApplication

class LoginFlowActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_loginflow)
        (applicationContext as MainApplication).restartKoin()
    }

    override fun onSupportNavigateUp(): Boolean {
        findNavController(R.id.loginFlowHostFrag).navigateUp()
        // Returns false whether or not navigateUp actually moved back in the graph.
        return false
    }
}
